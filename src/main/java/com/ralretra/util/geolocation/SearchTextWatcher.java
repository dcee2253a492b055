/*
 * Debounces typing in the search field. Text longer than two characters that differs from
 * lastQuery schedules a geocode (message 1) 700 ms later, replacing any pending one. Shorter text,
 * or text equal to lastQuery, closes the drop-down and clears the adapter.
 */
package com.ralretra.util.geolocation;

import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;

import com.ralretra.commons.util.Log;

final class SearchTextWatcher implements TextWatcher {
	final MapActivity outer;

	SearchTextWatcher(MapActivity o) {
		this.outer = o;
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) { }

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override
	public final void afterTextChanged(Editable s) {
		Log.d("xxx afterTextChanged");
		// "ab" has length 2 and only clears; "abc" schedules a search unless it equals the last
		// picked suggestion.
		if ((s.length() > 2) && !s.toString().equals(this.outer.lastQuery)) {
			this.outer.handler.removeMessages(1);
			Message msg = this.outer.handler.obtainMessage(1, s);
			this.outer.handler.sendMessageDelayed(msg, 700L);
			this.outer.suppressDropDown = false;
		} else {
			this.outer.searchField.dismissDropDown();
			this.outer.addressAdapter.clear();
		}
		
	}
}
