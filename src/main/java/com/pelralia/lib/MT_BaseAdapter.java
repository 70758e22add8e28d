/*
 * Keeps a replaceable list of row objects and a table width, height and title height for
 * subclasses that build the rows. Count, item lookup and ids all come from that list, and building
 * each row view is left to subclasses. RefreshOnUiThread lets code on any thread have the bound
 * view redraw after the list or the sizes change.
 */
package com.pelralia.lib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class MT_BaseAdapter extends BaseAdapter
{
    
    protected final static int TAG_BASE_ITEM = 2200;

    protected Context cntx_Parent;
    protected int iWidth, iHeight; // Габариты таблицы подразумеваемые рисующим
    // списком.
    protected List<Object> a_Item; // Лист очередного набора объектов
    protected int iTitleHeight;

    public MT_BaseAdapter(Context _cntx, List<Object> _aItem, int _iWidth, int _iHeight, int _iTitleHeight)
    {
        super();
        cntx_Parent = _cntx;
        iHeight = _iHeight;
        iWidth = _iWidth;
        SetSourceList(_aItem, _iTitleHeight);
    }

    public int getCount()
    {
        // A null list counts as empty, so the adapter can be created and bound before any data
        // exists.
        return (a_Item == null) ? 0 : a_Item.size();
    }

    /**
     * Returns null instead of throwing when the position is out of range or no list is set; the
     * exception is only printed.
     */
    public Object getItem(int _iPosition)
    {
        Object oResult = null;
        try
        {
            oResult = a_Item.get(_iPosition);
        }
        catch (IndexOutOfBoundsException _e)
        {
            _e.printStackTrace();
        }
        catch (NullPointerException _e)
        {
            _e.printStackTrace();
        }
        return oResult;
    }

    public long getItemId(int _iPosition)
    {
        // The id is the position itself, so ids move with the items whenever the list is reordered
        // or replaced.
        return _iPosition;
    }

    abstract public View getView(int _iPosition, View _vConvert, ViewGroup _vgParent);

    /**
     * notifyDataSetChanged must run on the UI thread, so the call is posted through the given
     * activity's runOnUiThread.
     */
    public void RefreshOnUiThread(Activity _acty)
    {
        _acty.runOnUiThread(new Runnable()
        {
            public void run()
            {
                notifyDataSetChanged();
            }
        });
    }

    public void SetHeight(int _iHeight)
    {
        iHeight = _iHeight;
    }

    public void SetSize(int _iWidth, int _iHeight)
    {
        iHeight = _iHeight;
        iWidth = _iWidth;
    }

    /**
     * Keeps the caller's list object itself, so later edits to that list show up after the next
     * refresh.
     */
    public void SetSourceList(List<Object> _aItem, int _iTitleHeight)
    {
        a_Item = _aItem;
        iTitleHeight = _iTitleHeight;
    }

    public void SetTitleHeight(int _iTitleHeight)
    {
        iTitleHeight = _iTitleHeight;
    }

    public void SetWidth(int _iWidth)
    {
        iWidth = _iWidth;
    }

}
