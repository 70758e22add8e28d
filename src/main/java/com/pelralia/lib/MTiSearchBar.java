/*
 * An EditText styled as a search field, with a search icon on the left and a search action on the
 * keyboard. A clear icon appears on the right only while the text is non-empty.
 */
package com.pelralia.lib;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

public class MTiSearchBar extends EditText {

	public MTiSearchBar(Context _cntx, AttributeSet _attr) {
		super(_cntx, _attr);

		setBackgroundResource(R.drawable.mt_isrcb_bg);
		setCompoundDrawablePadding(10);
		setCompoundDrawablesWithIntrinsicBounds(R.drawable.mt_isrcb_search, 0, 0, 0);
		setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		setInputType(EditorInfo.TYPE_CLASS_TEXT);
		setPadding(5, 0, 5, 0);

		addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable _edit) {
			}

			public void beforeTextChanged(CharSequence _s, int _iStart, int _iCount, int _iAfter) {
			}

			public void onTextChanged(CharSequence _s, int _iStart, int _iBefore, int _iCount) {
				// All four drawables are set on every call, so the left icon is reapplied. Passing
				// 0 on the right removes the clear icon when the text is empty.
				setCompoundDrawablesWithIntrinsicBounds(R.drawable.mt_isrcb_search, 0, (_s.length() == 0) ? 0 : R.drawable.mt_isrcb_clear, 0);
            }
		});

		// A touch on the rightmost 25 pixels (the clear icon) empties the field
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View _view, MotionEvent _evnt) {
				// Only ACTION_DOWN is tested. Returning true consumes that touch, and every other
				// touch falls through to normal EditText handling.
				if (_evnt.getAction() == MotionEvent.ACTION_DOWN) {
					int x = (int)_evnt.getX();
					int w = _view.getWidth();

					// For example, a width of 300 matches x from 276 to 299. The region is tested
					// whether or not the clear icon is showing.
					if (x > w - 25 && x < w) {
						setText("");
						return true;
					}
				}

				return false;
			}
		});
	}
}
