/*
 * The search button drops any pending debounced search and queues one for the field's current text
 * without delay.
 */
package com.ralretra.util.geolocation;

import android.os.Message;
import android.view.View;

final class SearchButtonListener implements View.OnClickListener {
	final MapActivity outer;

	SearchButtonListener(MapActivity o) {
		this.outer = o;
	}

	@Override
	public final void onClick(View v) {
		this.outer.handler.removeMessages(1);
		Message msg = this.outer.handler.obtainMessage(1, this.outer.searchField.getText());
		this.outer.handler.sendMessageDelayed(msg, 0);
		// Lets GeocodeTask open the drop-down for this result.
		this.outer.suppressDropDown = false;
	}

}
