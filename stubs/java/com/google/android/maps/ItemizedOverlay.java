/* Stand-in for the Google Maps v1 add-on (not served by any registry): keeps the items that
 * populate() reads and hands a tap on an item to onTap; draws nothing. */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> {
	private final Drawable drawDefaultMarker;
	private final ArrayList<Item> aItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable _drawDefaultMarker) { drawDefaultMarker = _drawDefaultMarker; }

	protected abstract Item createItem(int _iIndex);

	public abstract int size();

	protected final void populate() {
		aItems.clear();
		for (int i = 0; i < size(); i++)
			aItems.add(createItem(i));
	}

	public Item getItem(int _iIndex) { return aItems.get(_iIndex); }

	protected boolean onTap(int _iIndex) { return false; }

	protected static Drawable boundCenterBottom(Drawable _draw) {
		if (_draw != null)
			_draw.setBounds(-_draw.getIntrinsicWidth() / 2, -_draw.getIntrinsicHeight(), _draw.getIntrinsicWidth() - _draw.getIntrinsicWidth() / 2, 0);
		return _draw;
	}
}
