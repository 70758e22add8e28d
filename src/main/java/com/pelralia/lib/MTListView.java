package com.pelralia.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MTListView extends FrameLayout {
	
	private boolean bDelayedRefresh;
	/** Tells whether the user is dragging items to reorder them */
	protected boolean bDragging;
	private boolean bResetScrollPosition;
	/** Tells whether the user is scrolling this list view */
	protected boolean bScrolling;
	protected int iDragPosition;
	protected MTListAdapter listAdapter;
	protected Object o_Drag;
	/**
	 * Private use only
	 */
	private Runnable rnblRefresh = new Runnable() {
		
		@Override
		public void run() {
			
			// Passes bScrolling as the user-action flag, so callers set it before posting this
			// runnable.
			Refresh(MTListView.this.bScrolling);
		}
	};
	/** Text view for empty list */
	protected TextView txtvEmpty;
	
	public MTListView(Context _cntx, AttributeSet _attr) {
		
		super(_cntx, _attr);
		
		txtvEmpty = new TextView(_cntx);
		txtvEmpty.setBackgroundResource(MTUtil.GetIdentifier(_cntx, "mt_rect_80gradient_ffsilver_normal", "drawable"));
		txtvEmpty.setGravity(Gravity.CENTER);
		txtvEmpty.setPadding(10, 10, 10, 10);
		txtvEmpty.setShadowLayer(0.2f, 0f, 1.0f, 0xffffffff);
		txtvEmpty.setText(MTUtil.GetIdentifier(_cntx, "_NoRecord", "string"));
		txtvEmpty.setTextColor(0xff404040);
		txtvEmpty.setTextSize(16f);
		txtvEmpty.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		addView(txtvEmpty, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		listView = new ExpandableListView(_cntx);
		listView.setChildDivider(null);
		listView.setDivider(null);
		listView.setDividerHeight(-1);
		// The list shows txtvEmpty in its place while the adapter is empty.
		listView.setEmptyView(txtvEmpty);
		listView.setGroupIndicator(null);
		listView.setHorizontalScrollBarEnabled(false);
		listView.setScrollingCacheEnabled(false);
		listView.setScrollbarFadingEnabled(true);
		listView.setSelector(android.R.color.transparent);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setVerticalScrollBarEnabled(true);
		addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		aGroup = new ArrayList<Object>();
		aChildren = new ArrayList<List<Object>>();
		
		TypedArray typedArray = MTUtil.GetTypedArray(_cntx, _attr, "MTListView");
		if (typedArray != null) {
			// With no resource given this is 0, which clears the default background.
			txtvEmpty.setBackgroundResource(typedArray.getResourceId(0, 0));
			// Padding is set again because setting a background can replace it with the drawable's
			// padding.
			txtvEmpty.setPadding(10, 10, 10, 10);

			String s = typedArray.getString(1);
			if (s != null) {
				txtvEmpty.setText(s);
			}
			typedArray.recycle();
		}
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScroll(AbsListView _view, int _iFirstVisibleItem, int _iVisibleItemCount, int _iTotalItemCount) {
			}
			
			@Override
			public void onScrollStateChanged(AbsListView _view, int _iScrollState) {
				
				// Any state other than idle (0) counts as scrolling.
				bScrolling = _iScrollState != SCROLL_STATE_IDLE;
			}
		});
		
		listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View _view, MotionEvent _evnt) {
				
				boolean bConsumed = false;
				if (bDragging) {
					// While dragging, every touch is consumed so the list neither scrolls nor
					// fires child clicks.
					bConsumed = true;
					
					// Coordinates are relative to the list view, so pointToPosition gives a flat
					// position where 0 is the first group header.
					int x = (int)_evnt.getX();
					int y = (int)_evnt.getY();
					int iItem = listView.pointToPosition(x, y);
					try {
						// Only the children of the first group can be reordered by dragging.
						List<Object> aChild = aChildren.get(0);
						switch (_evnt.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// Flat positions are one ahead of child indexes because of the group
							// header, so touching flat position 3 picks child 2.
							iDragPosition = (iItem > 0) ? iItem - 1 : 0;
							o_Drag = aChild.get(iDragPosition);
							break;
						case MotionEvent.ACTION_MOVE:
							if (iItem != AdapterView.INVALID_POSITION) {
								boolean b = false;
								// At the top or bottom visible row, the target moves one step
								// further and the list is scrolled below, so dragging to an edge
								// keeps the list moving.
								if (iItem == listView.getFirstVisiblePosition()) {
									if (iItem > 0) {
										--iItem;
										b = true;
									}
								}
								else if (iItem == listView.getLastVisiblePosition()) {
									if (iItem < aChild.size()) {
										++iItem;
										b = true;
									}
								}
								try {
									// Removing and re-inserting the held item moves it, and
									// iDragPosition follows it so the next move starts from its
									// new index. Rows below the first group's children put it last.
									aChild.remove(iDragPosition);
									iItem = Math.min((iItem > 0) ? iItem - 1 : 0, aChild.size());
									aChild.add(iItem, o_Drag);
									iDragPosition = iItem;
									listAdapter.notifyDataSetChanged();

									if (b) {
										listView.setSelection(iItem);
									}
								}
								catch (IllegalArgumentException _e) {
									_e.printStackTrace();
								}
								catch (IndexOutOfBoundsException _e) {
									_e.printStackTrace();
								}
								catch (UnsupportedOperationException _e) {
									_e.printStackTrace();
								}
							}
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							if (o_Drag != null) {
								o_Drag = null;
								listAdapter.notifyDataSetChanged();
							}
							break;
						}
					}
					catch (IndexOutOfBoundsException _e) {
						_e.printStackTrace();
					}
				}
				return bConsumed;
			}
		});
	}
	
	/** Holds the child data of this list view */
	protected List<List<Object>> aChildren;
	public List<List<Object>> Children() {
		
		return aChildren;
	}
	
	/** Clear all data of this list view */
	public void ClearData() {
		
		try {
			aGroup.clear();
			aChildren.clear();
		}
		catch (UnsupportedOperationException _e) {
			_e.printStackTrace();
		}
	}
	
	/** Schedules a refresh after a short delay, unless one is already pending */
	public void DelayedRefresh() {
		
		// The flag makes repeated calls within the 500 ms window produce a single refresh; Refresh
		// clears it.
		if (!bDelayedRefresh) {
			bDelayedRefresh = true;
			listView.postDelayed(rnblRefresh, 500L);
		}
	}
	
	/** Returns the item in {@link #aChildren} at position {@link #iDragPosition} */
	public Object DragItem() {
		
		return o_Drag;
	}
	
	/** Provides access to the empty view */
	public TextView EmptyTextView() {
		
		return txtvEmpty;
	}
	
	/** Holds the group data of this list view */
	protected List<Object> aGroup;
	public List<Object> Group() {
		
		return aGroup;
	}
	
	public void Init(MTListAdapter _listAdapter, ExpandableListView.OnChildClickListener _onChildClickListener) {
		
		listAdapter = _listAdapter;
		listView.setAdapter(listAdapter);
		listView.setOnChildClickListener(_onChildClickListener);
	}
	
	/** Tells whether the user is dragging items to reorder them */
	public boolean IsDragging() {
		
		return bDragging;
	}
	
	/** Tells whether the user is scrolling this list view */
	public boolean IsScrolling() {
		
		return bScrolling;
	}
	
	/** Provide access to the list adapter */
	public MTListAdapter ListAdapter() {
		
		return listAdapter;
	}
	
	protected ExpandableListView listView;
	public ExpandableListView ListView() {
		
		return listView;
	}
	
	/**
	 * If there are any groups expand all of them instead of the default collapse all.
	 * @param _bUserAction Tells whether this refresh is due to user action
	 */
	public void Refresh(boolean _bUserAction) {
		
		bDelayedRefresh = false;
		
		// Init must have been called first, since this uses listAdapter.
		listAdapter.notifyDataSetChanged();
		
		// Only groups that have children are expanded; empty groups keep their current state.
		for (int i = 0; i < aGroup.size(); i++) {
			if (listAdapter.getChildrenCount(i) > 0) {
				listView.expandGroup(i);
			}
		}
		
		bScrolling = _bUserAction;
		// One-shot: ResetScrollPosition applies to the next refresh only.
		if (bResetScrollPosition) {
			bResetScrollPosition = false;
			
			listView.setSelection(0);
		}
	}
	
	public void RefreshOnUiThread(Activity _acty, boolean _bUserAction) {
		
		// Set before posting because the runnable reads bScrolling when it runs.
		bScrolling = _bUserAction;
		_acty.runOnUiThread(rnblRefresh);
	}

	public void ResetScrollPosition() {
		
		bResetScrollPosition = true;
	}
	
	/** Set whether to allow user dragging or not */
	public void SetDrag(boolean _bDrag) {
		
		bDragging = _bDrag;
	}
	
	/** Set the height of this list view */
	public void SetHeight(int _iHeight) {
		
		// Needs layout params, so the view must already be inflated or added to a parent.
		ViewGroup.LayoutParams layp = getLayoutParams();
		layp.height = _iHeight;
		requestLayout();
	}
}
