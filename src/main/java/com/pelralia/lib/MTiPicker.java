/*
 * A wheel-style picker built on an expandable list with one group whose children are the items.
 * The items are padded with null rows above and below so that the first and last real item can
 * reach the selector overlay. Init must run before SetItem, because SetItem fills the group and
 * child lists that Init fetches from the list view. A selection can come from a tap on a row, from
 * scrolling coming to rest, or from SetSelectedIndex. Each of these reports through performClick
 * to the listener passed to Init, which can read SelectedIndex().
 */
package com.pelralia.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MTiPicker extends FrameLayout {
	private LinearLayout llaySelector;
	private MTListView lstvPicker;
	private ExpandableListView.OnChildClickListener hdlrClick;
	private List<Object> a_Group, aItem;
	private List<List<Object>> a_Children;
	private int iItemCount, iSelectedIndex, iRowOffset, iRowCount;

	public MTiPicker(Context _cntx, AttributeSet _attr) {
		super(_cntx, _attr);

		LayoutInflater.from(_cntx).inflate(R.layout.mt_ipicker, this);

		// Child 1 is the selector overlay. Child 0 is a LinearLayout that wraps the MTListView.
		llaySelector = (LinearLayout)getChildAt(1);
		aItem = new ArrayList<Object>();

		lstvPicker = (MTListView)((LinearLayout)getChildAt(0)).getChildAt(0);

		ExpandableListView lstv = lstvPicker.ListView();
		lstv.setVerticalScrollBarEnabled(false);

		hdlrClick = new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView _lstv, View _view, int _iGroupPosition, int _iChildPosition, long _id) {
				// Child positions include the padding rows. For example, with iRowOffset 2 and 3
				// items, children 2..4 map to indices 0..2, and taps on padding rows return false.
				if (_iChildPosition >= iRowOffset && _iChildPosition < iItemCount + iRowOffset) {
					iSelectedIndex = _iChildPosition - iRowOffset;

					// The unpadded index is passed as the child position. The scroll handler uses
					// the same convention: first visible flat row minus the group row.
					_lstv.setSelectedChild(0, iSelectedIndex, true);
					performClick();

					return true;
				}

				return false;
			}
		};

		lstv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView _lstv, int _iFirstVisibleItem, int _iVisibleItemCount, int _iTotalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView _lstv, int _iScrollState) {
				if (_iScrollState == SCROLL_STATE_IDLE) {
			    	// When scrolling stops, the first visible child row becomes the selection and
			    	// the click listener is notified. Flat positions count the group row first.
			    	iSelectedIndex = Math.max(_lstv.getFirstVisiblePosition() - 1, 0);
			    	((ExpandableListView)_lstv).setSelectedChild(0, iSelectedIndex, true);
			    	performClick();
				}
			}
		});

		TypedArray a = MTUtil.GetTypedArray(_cntx, _attr, "MTiPicker");

		if (a != null) {
			// Attribute 0 is the list background and attribute 1 is the selector background. The
			// -1 default fails the > 0 test.
			int i = a.getResourceId(0, -1);

			if (i > 0)
				lstvPicker.setBackgroundResource(i);

			i = a.getResourceId(1, -1);

			if (i > 0)
				llaySelector.setBackgroundResource(i);

			a.recycle();
		}
	}

	public List<Object> Group() {
		return lstvPicker.Group();
	}

	public List<List<Object>> Children() {
		return lstvPicker.Children();
	}

	public void Init(MTListAdapter _listAdapter, int _iRowHeight, int _iRowCount, View.OnClickListener _onClickListener) {
		a_Group = lstvPicker.Group();
		a_Children = lstvPicker.Children();

		if (_listAdapter == null)
			_listAdapter = new MTListAdapter(getContext(), a_Group, a_Children, true);

		lstvPicker.Init(_listAdapter, hdlrClick);
		lstvPicker.ListAdapter().SetBackground(0, 0);

		setOnClickListener(_onClickListener);

		// The height goes to whichever adapter was actually used, including one created above when
		// null was passed.
		if (_iRowHeight > 0)
			_listAdapter.SetChildHeight(_iRowHeight);

		iRowCount = _iRowCount;
		// An iRowCount of 5 gives 2 padding rows on each side. An iRowCount of 4 also gives 2.
		iRowOffset = iRowCount / 2;
	}

	public int SelectedIndex() {
		// The index is clamped only from above, so with no items this returns -1.
		if (iSelectedIndex >= iItemCount)
			iSelectedIndex = iItemCount - 1;

		return iSelectedIndex;
	}

	public void SetItem(List<Object> _aItem, int _iSelectedIndex) {
		iItemCount = _aItem.size();
		iSelectedIndex = _iSelectedIndex;

		try {
			// The same aItem list object is reused and becomes the single child list. For example,
			// [A,B,C] with offset 2 becomes [null,null,A,B,C,null,null].
			aItem.clear();

			for (Object o : _aItem)
				aItem.add(o);

			for (int i=0; i<iRowOffset; i++) {
				aItem.add(0, null);
				aItem.add(null);
			}

			a_Group.clear();
			a_Group.add(null);
			a_Children.clear();
			a_Children.add(aItem);
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (UnsupportedOperationException e2) {
			e2.printStackTrace();
		}

		lstvPicker.Refresh(true);

		// Unlike SetSelectedIndex, this does not call performClick.
		lstvPicker.ListView().setSelectedChild(0, iSelectedIndex, true);
	}

	public void SetSelectedIndex(int _iSelectedIndex) {
		// Setting the current index again does nothing and sends no callback.
		if (iSelectedIndex != _iSelectedIndex) {
			iSelectedIndex = _iSelectedIndex;
			lstvPicker.ListView().setSelectedChild(0, iSelectedIndex, true);
			performClick();
		}
	}
}
