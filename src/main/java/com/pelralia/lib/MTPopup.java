/*
 * Shows a dialog holding a one-column list of menu rows, each built from an MTPopupDB entry as a
 * string resource with an optional left icon, and reports the tapped row to an MTPopupCallback.
 * Callers construct it with an optional title, may call SetColors, then call SetContent, which
 * creates the ListView and its adapter; SetItem reaches the list through that ListView, so it must
 * come after SetContent. Show displays the dialog at the centre or the top of the screen. A tap
 * paints the row in the pressed color and, 200 ms later, passes the row's position and command to
 * the callback and dismisses the dialog.
 */
package com.pelralia.lib;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/* Show light weight popup menu */
/* requirement: MT_BaseAdapter.java */
public class MTPopup extends Dialog
   {
   /**
    * Receives the list position of the tapped row and the command stored in its MTPopupDB; it runs
    * on the view's thread about 200 ms after the tap, just before the dialog is dismissed.
    */
   public interface MTPopupCallback
      {
      public void OnResult (int _iPosition, int _iCommand);
      }
   
   /**
    * Opaque ARGB greys: new rows get the normal color and a tapped row is repainted with the
    * pressed one, unless SetColors supplies others.
    */
   public static final int ITEM_COLOR_NORMAL  =  0xFF808080;
   public static final int ITEM_COLOR_PRESSED =  0xFFAAAAAA;
   /**
    * getView reuses a convert view only when its id equals this value.
    */
   protected static final int TAG_LIST_ITEM   =  1300;
	
   protected Context cntx_Parent;
   protected int iColorNormal;
   protected int iColorPressed;
   protected MTPopupCallback hdlrCallback;
   protected ListView lstvItem;

   /**
    * One menu row: a string resource id for the text, a drawable resource id for the left icon (0
    * draws none and widens the left padding to 10) and the command handed back to the callback. As
    * an inner class it is created through an MTPopup instance.
    */
   public class MTPopupDB
      {
      private int idIcon;
      private int idText;
      private int iCommand;
		
      public MTPopupDB (int _idText, int _idIcon, int _iCommand)
         {
    	  idIcon = _idIcon;
    	  idText = _idText;
    	  iCommand = _iCommand;
         }
      }
	
   /**
    * A null or blank title asks for a window without a title bar; requestWindowFeature has to run
    * before any content is set, which is why it happens here rather than in SetContent.
    */
   public MTPopup (Context _cntx, String _sTitle, MTPopupCallback _callback)
      {
      super (_cntx);
      
      /* parent context */
      cntx_Parent = _cntx;
      hdlrCallback = _callback;
      
      /* default colors */
      iColorNormal = ITEM_COLOR_NORMAL;
      iColorPressed = ITEM_COLOR_PRESSED;
      
      if ((_sTitle != null) && (_sTitle.trim().length() > 0))
         setTitle (_sTitle);
      else
         requestWindowFeature (Window.FEATURE_NO_TITLE);
      }
	
   /**
    * Only rows built after this call get the new normal color, because getView applies it when it
    * creates a TextView; the pressed color is read at each tap.
    */
   public void SetColors (int _iColorNormal, int _iColorPressed)
      {
      iColorNormal = _iColorNormal;
      iColorPressed = _iColorPressed;
      }
		
   /**
    * Replaces the dialog content each time it is called: _aItem should hold MTPopupDB entries (a
    * null entry gives a blank row), and a non-null _sMessage adds a grey header line above the
    * list.
    */
   public void SetContent (String _sMessage, List<Object> _aItem)
      {
      lstvItem = new ListView (cntx_Parent);
      lstvItem.setAdapter (new MT_BaseAdapter (cntx_Parent, _aItem, 0, 0, 0)
         {
         @Override
         public View getView (int _iPosition, View _viewConvert, ViewGroup _parent)
            {
            TextView txtvResult;
            /* recycle previously constructed view */
            if ((_viewConvert != null) && (_viewConvert.getId() == TAG_LIST_ITEM))
               txtvResult = (TextView) _viewConvert;
            else /* construct new view */
               {
               txtvResult = new TextView (cntx_Parent);
               txtvResult.setBackgroundColor (iColorNormal);
               txtvResult.setCompoundDrawablePadding (10);
               txtvResult.setGravity (Gravity.CENTER_VERTICAL);
               // Sizes here are in pixels, except the text size, which setTextSize reads as scaled
               // pixels.
               txtvResult.setMinHeight (40);
               txtvResult.setShadowLayer (0.2f, 0, 1, 0xFF202020);
               txtvResult.setTextColor (0xFFFFFFFF);
               txtvResult.setTextSize (16);
               }
            if (txtvResult != null)
            {
            // An item that is not an MTPopupDB makes this cast throw ClassCastException.
            MTPopupDB pdb = (MTPopupDB) getItem (_iPosition);
            if (pdb == null)
               {
               txtvResult.setCompoundDrawablesWithIntrinsicBounds (0, 0, 0, 0);
               txtvResult.setText ("");
               }
            else
               {
               txtvResult.setCompoundDrawablesWithIntrinsicBounds (pdb.idIcon, 0, 0, 0);
               // With an icon, the 10 px compound padding already separates icon and text, so the
               // left edge padding drops from 10 to 5.
               txtvResult.setPadding ((pdb.idIcon != 0) ? 5 : 10, 5, 5, 5);
               // idText is passed as a resource id, so it must name a string resource.
               txtvResult.setText (pdb.idText);
               }
            }
            return txtvResult;
            }
         });
      lstvItem.setOnItemClickListener (new AdapterView.OnItemClickListener()
         {
         public void onItemClick (AdapterView<?> _lstv, final View _view, final int _iPosition, long _id)
            {
            // Repainting now and deferring the callback lets the pressed color show before the
            // dialog closes.
            _view.setBackgroundColor (iColorPressed);
            MTPopupDB pdb = (MTPopupDB) _lstv.getItemAtPosition (_iPosition);
            if (pdb != null)
               {
               // Copied into finals so the delayed Runnable can read them after this method
               // returns.
               final int i = _iPosition;
               final int j = pdb.iCommand;
               /* handle result after background color updated */
               _view.postDelayed (new Runnable()
                  {
                  public void run()
                     {
                     /* a second tap within the delay finds the popup closed */
                     if (isShowing())
                        {
                        hdlrCallback.OnResult (i, j);
                        dismiss();
                        }
                     }
                  }, 200);
               }
            }
         });
      // Without a message the list is the whole content view.
      if (_sMessage == null)
         setContentView (lstvItem);
      else
         {
         Context cntx = getContext();
         LinearLayout llay = new LinearLayout (cntx);
         llay.setOrientation (LinearLayout.VERTICAL);
            TextView txtv = new TextView (cntx);
            txtv.setBackgroundColor (0xFF333333);
            // Long messages are cut with an ellipsis at the end.
            txtv.setEllipsize (TextUtils.TruncateAt.END);
            txtv.setPadding (5, 0, 5, 5);
            txtv.setText (_sMessage);
            txtv.setTextColor (0xFFE0E0E0);
         llay.addView (txtv);
         llay.addView (lstvItem);
         setContentView (llay);
         }
      }
	
   /* update list contents without replacing listView instance */
   public void SetItem (List<Object> _aItem)
      {
      ((MT_BaseAdapter) lstvItem.getAdapter()).SetSourceList (_aItem, 0);
      }
		
   /**
    * Does nothing while the dialog is visible. _view is only tested for null: null centers the
    * dialog, any view pins it to the top centre. _iWidth becomes the window width, in pixels or a
    * LayoutParams constant such as MATCH_PARENT.
    */
   public void Show (View _view, int _iWidth)
      {
      if (!isShowing())
         {
         WindowManager.LayoutParams layp = getWindow().getAttributes();
         layp.gravity = (_view == null) ? Gravity.CENTER : Gravity.TOP | Gravity.CENTER_HORIZONTAL;
         layp.width = _iWidth;
         show();
         }
      }
   }
