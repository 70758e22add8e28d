/*
 * Supplies an expandable list with two levels of strings, rendered as plain TextViews built in
 * code. Groups come from a_Group, and each group's children come from the list at the same
 * position in a_Children. Lookups on a null list or a bad position return null or 0 instead of
 * throwing. A null group is drawn with zero height, and a null child is drawn as empty text. A
 * recycled row is reused only when its view id matches the kind of row being drawn.
 */
package com.pelralia.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

public class MTListAdapter extends BaseExpandableListAdapter {
	/**
	 * These ids are set on the rows so a recycled view can be told apart. Group and child rows use
	 * different values, so a child row is never rebound as a group row.
	 */
	protected static final int	TAG_LIST_CHILD					= 1200;
	protected static final int	TAG_LIST_GROUP					= 1100;
	protected Context			cntx_Parent;
	private int					iChildHeight, iGroupHeight;
	private boolean				bSelectChild;
	private int					idChildBG, idGroupBG;
	private List<Object>		a_Group;
	private List<List<Object>>	a_Children;

	public MTListAdapter(final Context _cntx, final List<Object> _aGroup,
			final List<List<Object>> _aChildren, final boolean _bChildSelectable) {
		this.cntx_Parent = _cntx;
		this.idGroupBG = MTUtil.GetIdentifier(_cntx,
				"mt_rect_80gradient_noframe_selected",
				"drawable");
		// Group rows always use the same drawable; child rows pick one of two drawables depending
		// on whether children are selectable.
		this.idChildBG = MTUtil.GetIdentifier(_cntx,
				(_bChildSelectable ? "mt_rect_80gradient_ffsilver"
						: "mt_rect_80gradient_ffsilver_normal"), "drawable");
		// Both heights start at 40 and are passed to TextView.setHeight, which takes pixels.
		this.iGroupHeight = 40;
		this.iChildHeight = 40;
		this.bSelectChild = _bChildSelectable;
		SetSourceList(_aGroup, _aChildren);
	}

	@Override
	public Object getGroup(final int _iGroupPosition) {
		Object oResult = null;
		try {
			// Both a null list and a bad position end up here and yield null.
			oResult = this.a_Group.get(_iGroupPosition);
		} catch (IndexOutOfBoundsException _e) {
			_e.printStackTrace();
		} catch (NullPointerException _e) {
			_e.printStackTrace();
		}
		return oResult;
	}

	@Override
	public int getGroupCount() {
		return (this.a_Group == null) ? 0 : this.a_Group.size();
	}

	@Override
	public long getGroupId(final int _iGroupPosition) {
		// Ids are simply positions, which is why hasStableIds returns false.
		return _iGroupPosition;
	}

	@Override
	public View getGroupView(final int _iGroupPosition, final boolean _bExpand,
			final View _viewConvert, final ViewGroup _parent) {
		TextView txtvResult;
		// A view is rebuilt when there is no convert view or its id shows it is not a group row.
		if (_viewConvert == null || _viewConvert.getId() != TAG_LIST_GROUP) {
			txtvResult = new TextView(this.cntx_Parent);
			txtvResult.setBackgroundResource(this.idGroupBG);
			txtvResult.setGravity(Gravity.CENTER_VERTICAL);
			txtvResult.setId(TAG_LIST_GROUP);
			txtvResult.setPadding(10, 0, 10, 0);
			txtvResult.setShadowLayer(0.2F, 0.0F, -1.0F, Color.WHITE);
			txtvResult.setTextColor(0xFF606060);
			txtvResult.setTextSize(18.0F);
			txtvResult.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		} else {
			txtvResult = (TextView) _viewConvert;
		}
		if (txtvResult != null) {
			// Group entries must be Strings or null; any other type throws ClassCastException.
			final String sGroup = (String) getGroup(_iGroupPosition);
			if(sGroup == null) {
				txtvResult.setHeight(0);
				txtvResult.setText("");
			} else {
				// The height is applied on every bind, so SetGroupHeight also takes effect on
				// recycled group rows.
				txtvResult.setHeight(this.iGroupHeight);
				txtvResult.setText(sGroup);
			}
		}
		return txtvResult;
	}

	@Override
	public Object getChild(final int _iGroupPosition, final int _iChildPosition) {
		Object oResult = null;
		try {
			// Returns null when the group's list is missing, the child position is out of range,
			// or either list is null.
			oResult = this.a_Children.get(_iGroupPosition).get(_iChildPosition);
		} catch (IndexOutOfBoundsException _e) {
			_e.printStackTrace();
		} catch (NullPointerException _e) {
			_e.printStackTrace();
		}
		return oResult;
	}

	@Override
	public int getChildrenCount(final int _iGroupPosition) {
		int iResult = 0;
		try {
			iResult = this.a_Children.get(_iGroupPosition).size();
		} catch (IndexOutOfBoundsException _e) {
			_e.printStackTrace();
		} catch (NullPointerException _e) {
			_e.printStackTrace();
		}
		return iResult;
	}

	@Override
	public long getChildId(final int _iGroupPosition, final int _iChildPosition) {
		return _iChildPosition;
	}

	@Override
	public View getChildView(final int _iGroupPosition,
			final int _iChildPosition, final boolean _bLastChild,
			final View _viewConvert, final ViewGroup _parent) {
		TextView txtvResult;
		if (_viewConvert == null || _viewConvert.getId() != TAG_LIST_CHILD) {
			txtvResult = new TextView(this.cntx_Parent);
			txtvResult.setBackgroundResource(this.idChildBG);
			txtvResult.setGravity(Gravity.CENTER_VERTICAL);
			// The child height is set only when the row is created, so SetChildHeight reaches only
			// rows built after the call; SetBackground behaves the same way for both row kinds.
			txtvResult.setHeight(this.iChildHeight);
			txtvResult.setId(TAG_LIST_CHILD);
			txtvResult.setPadding(10, 0, 10, 0);
			txtvResult.setTextColor(0xFF404040);
			txtvResult.setTextSize(18.0F);
			txtvResult.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		} else {
			txtvResult = (TextView) _viewConvert;
		}
		if (txtvResult != null) {
			String sChild = (String) getChild(_iGroupPosition, _iChildPosition);
			if (sChild == null) {
				sChild = "";
			}
			txtvResult.setText(sChild);
		}
		return txtvResult;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(final int _iGroupPosition,
			final int _iChildPosition) {
		// One flag covers all children, as chosen in the constructor.
		return this.bSelectChild;
	}

	public int ChildHeight() {
		return this.iChildHeight;
	}

	public int GroupHeight() {
		return this.iGroupHeight;
	}

	public void SetBackground(final int _idGroupBG, final int _idChildBG) {
		this.idGroupBG = _idGroupBG;
		this.idChildBG = _idChildBG;
	}

	public void SetChildHeight(final int _iChildHeight) {
		this.iChildHeight = _iChildHeight;
	}

	public void SetGroupHeight(final int _iGroupHeight) {
		this.iGroupHeight = _iGroupHeight;
	}

	public void SetSourceList(final List<Object> _aGroup,
			final List<List<Object>> _aChildren) {
		// The lists are kept by reference, not copied, so later changes the caller makes to them
		// appear in the adapter's results.
		this.a_Group = _aGroup;
		this.a_Children = _aChildren;
	}
}
