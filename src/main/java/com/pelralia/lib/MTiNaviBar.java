/*
 * A black title bar with a left button, a centred title and a right button, inflated from a layout
 * that is looked up by name. The constructor fills all three from custom XML attributes. Both
 * public button setters route through SetButton, which picks a background by type and shows either
 * an icon or a text label. It then calls RealignTitle, which gives both side buttons the same
 * width so the title stays centred. HTML titles take effect only when SetHtmlTitle(true) is called
 * before SetTitle.
 */
package com.pelralia.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class MTiNaviBar extends LinearLayout {
	private TextView txtvLeft, txtvRight, txtvTitle;
	private boolean bHtmlTitle;
	public static final int
		TYPE_NORMAL=0, TYPE_BLUE=1, TYPE_HIGHLIGHT=2;

	public MTiNaviBar(Context _cntx, AttributeSet _attr) {
		super(_cntx, _attr);

		LayoutInflater.from(_cntx).inflate(com.pelralia.lib.MTUtil.GetIdentifier(_cntx, "mt_inavi_bar", "layout"), this);
		setBackgroundColor(0xFF000000);

		// The inflated layout must have a TableLayout as its first child, and that table's first
		// row must hold three TextViews in the order left button, title, right button.
		android.widget.TableLayout tlay = (android.widget.TableLayout)getChildAt(0);
		android.widget.TableRow trow = (android.widget.TableRow)tlay.getChildAt(0);

		txtvLeft = (TextView)trow.getChildAt(0);
		txtvLeft.setId(1);
		txtvRight = (TextView)trow.getChildAt(2);
		txtvRight.setId(2);
		txtvTitle = (TextView)trow.getChildAt(1);
		txtvTitle.setSelected(true);

		bHtmlTitle = false;

		TypedArray a = com.pelralia.lib.MTUtil.GetTypedArray(_cntx, _attr, "MTiNaviBar");

		if (a != null) {
			// bHtmlTitle is still false here, so an XML title is always shown as plain text.
			// Attribute indices are 6 for the title, 0/1/2 for the left icon, label and type, and
			// 3/4/5 for the right ones. A default of -1 means no background change and no icon.
			SetTitle(a.getString(6));
			SetButton(txtvLeft, a.getInt(2, -1), a.getResourceId(0, -1), a.getString(1), null, true);
			SetButton(txtvRight, a.getInt(5, -1), a.getResourceId(3, -1), a.getString(4), null, true);

			a.recycle();
		}
	}

	private void SetButton(TextView _txtv, int _iType, int _idIcon, String _sTitle, View.OnClickListener _hdlr, boolean _bVisible) {
		String s = "";

		// A type outside 0..2, such as the -1 attribute default, leaves s empty, so the existing
		// background is kept.
		switch (_iType) {
		case MTiNaviBar.TYPE_NORMAL:
			s = "mt_ibutn";
			break;
		case MTiNaviBar.TYPE_BLUE:
			s = "mt_ibutn_blue";
			break;
		case MTiNaviBar.TYPE_HIGHLIGHT:
			s = "mt_ibutn_highlight";
			break;
		}

		if (s.length() > 0)
			_txtv.setBackgroundResource(MTUtil.GetIdentifier(getContext(), s, "drawable"));

		// An icon wins over a label. With no icon and a null or empty label the button stays
		// INVISIBLE, which keeps its space so the title does not shift.
		int i = View.INVISIBLE;

		if (_idIcon > 0) {
			_txtv.setCompoundDrawablesWithIntrinsicBounds(_idIcon, 0, 0, 0);
			_txtv.setText("");

			if (_bVisible)
				i = View.VISIBLE;
		} else if (_sTitle != null) {
			_txtv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			_txtv.setText(_sTitle);

			if (_bVisible && _sTitle.length() > 0)
				i = View.VISIBLE;
		}

		// A null handler leaves any earlier listener in place.
		if (_hdlr != null)
			_txtv.setOnClickListener(_hdlr);

		_txtv.setPadding(10, 0, 10, 0);
		_txtv.setSelected(true);
		_txtv.setVisibility(i);

		RealignTitle();
	}

	public TextView LeftButton() {
		return txtvLeft;
	}

	/**
	 * Widens the narrower side button to match the wider one and never shrinks either. For
	 * example, left 80 and right 120 sets left to 120. Before layout both widths are 0 and nothing
	 * changes, which is why RealignTitleDelayed retries 100 ms later.
	 */
	public void RealignTitle() {
		int l = txtvLeft.getWidth();
		int r = txtvRight.getWidth();

		if (l > r)
			txtvRight.setWidth(l);
		else if (r > l)
			txtvLeft.setWidth(r);
	}

	public void RealignTitleDelayed() {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				RealignTitle();
			}
		}, 100);
	}

	public TextView RightButton() {
		return txtvRight;
	}

	public void SetHtmlTitle(boolean _bHtmlTitle) {
		bHtmlTitle = _bHtmlTitle;
	}

	public void SetLeftButton(int _iType, int _idIcon, String _sTitle, View.OnClickListener _hdlr, boolean _bVisible) {
		SetButton(txtvLeft, _iType, _idIcon, _sTitle, _hdlr, _bVisible);
	}

	public void SetLeftButtonVisible(boolean _bVisible) {
		txtvLeft.setVisibility(_bVisible ? View.VISIBLE : View.INVISIBLE);
	}

	public void SetRightButton(int _iType, int _idIcon, String _sTitle, View.OnClickListener _hdlr, boolean _bVisible) {
		SetButton(txtvRight, _iType, _idIcon, _sTitle, _hdlr, _bVisible);
	}

	public void SetRightButtonVisible(boolean _bVisible) {
		txtvRight.setVisibility(_bVisible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * A null title is ignored. The HTML flag is read at each call.
	 */
	public void SetTitle(String _sTitle) {
		if (_sTitle != null)
			txtvTitle.setText(bHtmlTitle ? Html.fromHtml(_sTitle) : _sTitle);
	}

	public TextView TitleView() {
		return txtvTitle;
	}
}
