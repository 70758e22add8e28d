/*
 * A vertical layout that stacks a page frame and a bar of buttons, ordered by the bar position.
 * The constructor reads styled attributes and builds one TextView per title in a single table row;
 * the tab bar preset overrides most of those attributes. A touch on a button calls
 * SetSelectedIndex, which highlights that button, fires the bar's click listener and posts
 * MTUtil.ShowIntentPage for the Intent stored at that index. SetIntent fills and enables those
 * slots. SetHeight records the total height and caches the bar height, and SetVisibility relies on
 * both values when it resizes the page frame.
 */
package com.pelralia.lib;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class MTButtonBarController extends LinearLayout
{
  /**
   * Values of attribute 14; any value other than BAR_TOP puts the page frame above the bar.
   */
  public static final int BAR_BOTTOM                   = 0;
  public static final int BAR_TOP                      = 1;
  /**
   * Values of attribute 11, used by the icon switches below; ICON_NONE falls to their default
   * case, so no icon is set.
   */
  public static final int ICON_LEFT                    = 1;
  public static final int ICON_NONE                    = 0;
  public static final int ICON_RIGHT                   = 2;
  public static final int ICON_TOP                     = 3;
  /**
   * Values of attribute 22; only TYPE_IOS_TAB_BAR_CONTROLLER is checked in this class.
   */
  public static final int TYPE_GENERIC                 = 0;
  public static final int TYPE_IOS_SEGMENTED_CONTROL   = 1;
  public static final int TYPE_IOS_TAB_BAR_CONTROLLER  = 2;

  /**
   * Stays -1 until the first SetHeight call stores the table's measured height.
   */
  private int         iBarHeight;
  /**
   * Total height given to SetHeight; SetVisibility subtracts the bar height from it again.
   */
  private int         iHeight;
  /**
   * Both indices are updated together in SetSelectedIndex; the previous one is -1 until the first
   * selection.
   */
  private int         iPreviousIndex;
  private int         iSelectedIndex;
  private FrameLayout flayPage;
  private TableLayout tlayBar;
  private TableRow    trowBar;
  /**
   * One slot per button, indexed by the button's position and view id; a null slot leaves that
   * button disabled once SetIntent has run.
   */
  private Intent[]    aIntents;

  public MTButtonBarController(Context _cntx, AttributeSet _attr)
  {
    super(_cntx, _attr);
    setOrientation(VERTICAL);
    
    flayPage = new FrameLayout(_cntx);
    
    // Wraps the table and centers it, so a table narrower than the bar sits in the middle.
    LinearLayout llay = new LinearLayout(_cntx);
    llay.setGravity(Gravity.CENTER);
    
    tlayBar = new TableLayout(_cntx);
    trowBar = new TableRow(_cntx);
    tlayBar.addView(trowBar);
    iBarHeight = -1;
    iPreviousIndex = -1;
    
    // Without attributes, neither the bar nor the page frame is added to this layout.
    TypedArray taty = MTUtil.GetTypedArray(_cntx, _attr, "MTButtonBarController");
    if (taty != null)
    {
      Resources rsrc = getResources();

      int iBarBgId         = taty.getResourceId(2, 0);
      int iFirstBtnBgId    = taty.getResourceId(4, 0);
      int iBtnBgId         = taty.getResourceId(3, 0);
      int iLastBtnBgId     = taty.getResourceId(5, 0);
      int iBtnHeight       = (int)taty.getDimension(10, ViewGroup.LayoutParams.WRAP_CONTENT);
      int iBtnWidth        = (int)taty.getDimension(23, ViewGroup.LayoutParams.WRAP_CONTENT);
      
      // The table gets its own size from attributes 10 and 23 before the same variables are reused
      // for each button's size.
      llay.addView(tlayBar, iBtnWidth, iBtnHeight);
      
      iBtnHeight           = (int)taty.getDimension(6, ViewGroup.LayoutParams.WRAP_CONTENT);
      iBtnWidth            = (int)taty.getDimension(9, ViewGroup.LayoutParams.WRAP_CONTENT);
      int iButtonMargin    = (int)taty.getDimension(7, 0);
      int iBtnPaddingLeft  = (int)taty.getDimension(8, 0);
      // A single padding value is used on all four sides unless the tab bar preset replaces it.
      int iBtnPaddingTop   = iBtnPaddingLeft;
      int iBtnPaddingRight = iBtnPaddingLeft;
      int iBtnPaddingBot   = iBtnPaddingLeft;
      int iBarPadding      = (int)taty.getDimension(13, 0);
      int iShadowColor     = taty.getColor(15, 0);
      float fShadowDX      = taty.getFloat(16, 0.0F);
      float fShadowDY      = taty.getFloat(17, 0.0F);
      float fShadowRadius  = taty.getFloat(18, 0.0F);
      ColorStateList clr   = taty.getColorStateList(19);
      int iTextSize        = (int)taty.getDimension(20, 10);
      // A given text size is in pixels; the default and the tab bar preset are in sp.
      int iTextUnit        = taty.hasValue(20) ? TypedValue.COMPLEX_UNIT_PX : TypedValue.COMPLEX_UNIT_SP;
      // A missing style attribute selects the tab bar preset, so the attributes read above take
      // effect only when another style is given.
      int iStyle           = taty.getInt(22, TYPE_IOS_TAB_BAR_CONTROLLER);
      int iBarPosition     = taty.getInt(14, BAR_BOTTOM);
      int iIconPosition    = taty.getInt(11, ICON_TOP);

      // Use default styles for known predefined styles:
      if (iStyle == TYPE_IOS_TAB_BAR_CONTROLLER)
      {
        iBarBgId          = R.drawable.mt_itabb_bg;
        iFirstBtnBgId     = 0;
        iBtnBgId          = R.drawable.mt_itbtn;
        iLastBtnBgId      = 0;
        // A width of 0 makes the buttons fill their columns and stretch evenly further down.
        iBtnHeight        = 44;
        iBtnWidth         = 0;
        iBtnPaddingLeft   = 4;
        iBtnPaddingTop    = 1;
        iBtnPaddingRight  = 4;
        iBtnPaddingBot    = 0;
        iBarPadding       = 2;
        iShadowColor      = 0;
        fShadowDX         = 0;
        fShadowDY         = 0;
        fShadowRadius     = 0;
        iTextSize         = 10;
        iTextUnit         = TypedValue.COMPLEX_UNIT_SP;
        iBarPosition      = BAR_BOTTOM;
        iIconPosition     = ICON_TOP;
      }

      // The order of the two addView calls alone decides whether the bar is above or below the
      // page frame.
      if (iBarPosition == BAR_TOP)
      {
        addView(llay, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(flayPage, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      }
      else
      {
        addView(flayPage, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(llay, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      }

      // The tab bar preset always uses the library color list and ignores attribute 19.
      if (clr == null || iStyle == TYPE_IOS_TAB_BAR_CONTROLLER)
      {
        clr = rsrc.getColorStateList(R.color.mt_ibutn_color);
      }

      // The background color is set first, so a background resource from attribute 0 replaces it;
      // the default is opaque black.
      llay.setBackgroundColor(taty.getColor(1, 0xff000000));
      int iBgId = taty.getResourceId(0, 0);
      if (iBgId > 0)
      {
        llay.setBackgroundResource(iBgId);
      }
      if (iBarBgId > 0)
      {
        tlayBar.setBackgroundResource(iBarBgId);
      }
      tlayBar.setPadding(iBarPadding, iBarPadding, iBarPadding, iBarPadding);

      // Buttons are built only when attribute 21 supplies titles.
      CharSequence[] saTitle = taty.getTextArray(21);
      if (saTitle != null)
      {
        CharSequence[] saIcon = taty.getTextArray(12);
        String sPackage = _cntx.getPackageName();
        // Shared by all buttons: the view id is the button index, so a press selects it; other
        // actions return false so the view handles them as usual.
        OnTouchListener hdlr = new OnTouchListener()
        {
          public boolean onTouch(View _view, MotionEvent _evnt)
          {
            boolean bResult = true;
            if (_evnt.getAction() == MotionEvent.ACTION_DOWN)
            {
              SetSelectedIndex(_view.getId(), true);
            }
            else bResult = false;
            return bResult;
          }
        };
        
        aIntents = new Intent[saTitle.length];
        int iCount = saTitle.length;
        // For example, with four buttons and width 0, each button fills its column and the table
        // stretches all four columns to share the width.
        if (iBtnWidth == 0)
        {
          iBtnWidth = ViewGroup.LayoutParams.FILL_PARENT;
          tlayBar.setStretchAllColumns(true);
        }
        for (int i=0; i<iCount; i++)
        {
          aIntents[i] = null;
          TextView txtv = new TextView(_cntx);
          txtv.setBackgroundResource(iBtnBgId);
          txtv.setCompoundDrawablePadding(-1);
          txtv.setGravity(Gravity.CENTER);
          txtv.setHeight(iBtnHeight);
          // The id equals the index in aIntents, which lets the touch listener map a view back to
          // its slot.
          txtv.setId(i);
          txtv.setOnTouchListener(hdlr);
          txtv.setPadding(iBtnPaddingLeft, iBtnPaddingTop, iBtnPaddingRight, iBtnPaddingBot);
          txtv.setText(saTitle[i]);
          txtv.setTextColor(clr);
          txtv.setTextSize(iTextUnit, iTextSize);
          txtv.setWidth(iBtnWidth);
          // A color of 0 means no shadow, which the tab bar preset forces.
          if (iShadowColor != 0)
          {
            txtv.setShadowLayer(fShadowRadius, fShadowDX, fShadowDY, iShadowColor);
          }
          
          // An icon name such as "home" is looked up as drawables "home_disabled", "home_normal"
          // and "home_selected" in the app package.
          if (saIcon != null && saIcon[i] != null)
          {
            Drawable drwbDisabled = null, drwbNormal = null, drwbSelected = null;
            // The layout editor skips the state variants and uses only the base drawable id.
            if (!isInEditMode())
            {
              drwbDisabled = GetDrawable(rsrc, rsrc.getIdentifier(saIcon[i]+"_disabled", "drawable", sPackage));
              drwbNormal   = GetDrawable(rsrc, rsrc.getIdentifier(saIcon[i]+"_normal",   "drawable", sPackage));
              drwbSelected = GetDrawable(rsrc, rsrc.getIdentifier(saIcon[i]+"_selected", "drawable", sPackage));
            }
            
            int iDrawableID = rsrc.getIdentifier((String)saIcon[i], "drawable", sPackage);
            // When the normal or selected variant is missing, the base drawable is set by id; an
            // id of 0 sets no icon.
            if (isInEditMode() || drwbNormal == null || drwbSelected == null)
            {
            	switch (iIconPosition)
    					{
	    					case ICON_LEFT:
	    						txtv.setCompoundDrawablesWithIntrinsicBounds(iDrawableID, 0, 0, 0);
	    						break;
	    					case ICON_RIGHT:
	    						txtv.setCompoundDrawablesWithIntrinsicBounds(0, 0, iDrawableID, 0);
	    						break;
	    					case ICON_TOP:
	    						txtv.setCompoundDrawablesWithIntrinsicBounds(0, iDrawableID, 0, 0);
	    						break;
	    					default:
	    						break;
    					}
            }
            else
            {
            	// Without a disabled variant, the base icon is used for the disabled state.
            	if (drwbDisabled == null) drwbDisabled = GetDrawable(rsrc, iDrawableID);
            	StateListDrawable slst = new StateListDrawable();
            	// A StateListDrawable uses the first matching entry, so a disabled button shows
            	// the disabled icon even when it is selected.
            	slst.addState(new int[] { -android.R.attr.state_enabled }, drwbDisabled);
            	slst.addState(new int[] { -android.R.attr.state_selected }, drwbNormal);
            	slst.addState(new int[] { android.R.attr.state_selected }, drwbSelected);
	            switch (iIconPosition)
	  						{
		  						case ICON_LEFT:
		  							txtv.setCompoundDrawablesWithIntrinsicBounds(slst, null, null, null);
		  							break;
		  						case ICON_RIGHT:
		  							txtv.setCompoundDrawablesWithIntrinsicBounds(null, null, slst, null);
		  							break;
		  						case ICON_TOP:
		  							txtv.setCompoundDrawablesWithIntrinsicBounds(null, slst, null, null);
		  							break;
		  						default:
		  							break;
	  						}
	  					}
          }
          // The margin applies to both sides of each button, so neighbours sit two margins apart.
          TableRow.LayoutParams layp = new TableRow.LayoutParams(iBtnWidth, iBtnHeight);
          layp.leftMargin  = iButtonMargin;
          layp.rightMargin = iButtonMargin;
          trowBar.addView(txtv, layp);
        }

        TextView txtv;
        // The first and last backgrounds replace the shared one; with a single button, the last
        // background wins because it is the same view.
        if (iFirstBtnBgId > 0)
        {
          txtv = (TextView)trowBar.getChildAt(0);
          if (txtv != null)
          {
            txtv.setBackgroundResource(iFirstBtnBgId);
          }
        }

        if (iLastBtnBgId > 0)
        {
          txtv = (TextView)trowBar.getChildAt(iCount - 1);
          if (txtv != null)
          {
            txtv.setBackgroundResource(iLastBtnBgId);
          }
        }
      }
      
			// The array is recycled only after every attribute has been read.
			taty.recycle();
    }
  }
  
  /**
   * Returns null for id 0 or for a missing resource, so callers can fall back to the base icon.
   */
  private Drawable GetDrawable(Resources _rsrc, int _iId)
  {
  	Drawable drawResult = null;
  	if (_iId > 0)
  	{
  		try
			{
	  		drawResult = _rsrc.getDrawable(_iId);
			}
			catch (Resources.NotFoundException _e)
			{
				_e.printStackTrace();
			}
  	}
  	return drawResult;
  }
  
  /**
   * Reads the laid-out height, which is 0 before the first layout pass.
   */
  public int ContentHeight()
  {
    return flayPage.getHeight();
  }
  
  /**
   * Returns the first child of the page frame, or null when nothing is shown.
   */
  public View CurrentPage()
  {
    return flayPage.getChildAt(0);
  }

  public FrameLayout PageController()
  {
    return flayPage;
  }
  
  public int PreviousIndex()
  {
    return iPreviousIndex;
  }
  
  public int SelectedIndex()
  {
    return iSelectedIndex;
  }
  
  /**
   * An index with no button makes getChildAt return null, and the call does nothing.
   */
  public void SetEnabled(int _iIndex, boolean _bEnabled)
  {
    TextView txtv = (TextView)trowBar.getChildAt(_iIndex);
    if (txtv != null)
    {
      txtv.setEnabled(_bEnabled);
    }
  }
  
  /**
   * The bar height is cached on the first call only. For example, a height of 800 with a 98-pixel
   * visible bar outside full screen gives the page 702. The context must be an ActivityGroup.
   */
  public void SetHeight(int _iHeight)
  {
    iHeight = _iHeight;
    if (iBarHeight == -1)
    {
      iBarHeight = tlayBar.getMeasuredHeight();
    }
    
    ViewGroup.LayoutParams layp = flayPage.getLayoutParams();
    layp.height = iHeight - ((tlayBar.getVisibility() == VISIBLE && !MTUtil.IsFullScreen((ActivityGroup) getContext())) ? iBarHeight : 0);
        Log.e("MTButtonBarController", "Bar.Visibility="+String.valueOf(tlayBar.getVisibility() == VISIBLE)+", IsFullScreen="+String.valueOf(MTUtil.IsFullScreen((ActivityGroup) getContext()))+", BarHeight="+String.valueOf(iBarHeight)+", PageTop="+String.valueOf(flayPage.getTop())+", PageHeight="+String.valueOf(layp.height));
    flayPage.requestLayout();
  }
  
  /**
   * Indices outside the array are ignored; a null Intent disables the button, and any other Intent
   * is set to single top and enables it.
   */
  public void SetIntent(int _iIndex, Intent _intn)
  {
    if (_iIndex >= 0 && _iIndex < aIntents.length)
    {
      if (_intn != null)
      {
        _intn.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      }
      aIntents[_iIndex] = _intn;
      SetEnabled(_iIndex, _intn != null);
    }
  }
  
  /**
   * The listener is attached to the table, which SetSelectedIndex clicks on every selection.
   */
  public void SetOnClickListener(OnClickListener _hdlr)
  {
    tlayBar.setOnClickListener(_hdlr);
  }
  
  /**
   * An index with no button clears every highlight but leaves both indices unchanged. Choosing the
   * current index again makes the previous index equal to it.
   */
  public void SetSelectedIndex(int _iSelectedIndex, boolean _bUserAction)
  {
    for (int i=0; i<trowBar.getChildCount(); i++)
    {
      TextView txtv = (TextView)trowBar.getChildAt(i);
      if (txtv != null)
      {
        boolean bSelected = false;
        if (i == _iSelectedIndex)
        {
        	bSelected      = true;
          iPreviousIndex = iSelectedIndex;
          iSelectedIndex = i;
        }
        txtv.setSelected(bSelected);
      }
    }
    
    // Notifies the listener from SetOnClickListener after the highlight has changed and before the
    // page is shown.
    tlayBar.performClick();
    if (flayPage != null && aIntents[iSelectedIndex] != null)
    {
      aIntents[iSelectedIndex].putExtra("_UserAction", _bUserAction);
      // Posting runs the page change after the current touch event; the runnable reads
      // iSelectedIndex when it runs, not when it is posted.
      post(new Runnable()
      {
        public void run()
        {
          MTUtil.ShowIntentPage((ActivityGroup) getContext(), flayPage, aIntents[iSelectedIndex]);
        }
      });
    }
  }

  /**
   * Acts only on a change, using iHeight and iBarHeight recorded by SetHeight; unlike SetHeight,
   * it does not check for full screen.
   */
  public void SetVisibility(int _iVisibility)
  {
    if (tlayBar.getVisibility() != _iVisibility)
    {
      tlayBar.setVisibility(_iVisibility);
      
      ViewGroup.LayoutParams layp = flayPage.getLayoutParams();
      layp.height = iHeight - (_iVisibility == VISIBLE ? iBarHeight : 0);
      flayPage.requestLayout();
    }
  }
}
