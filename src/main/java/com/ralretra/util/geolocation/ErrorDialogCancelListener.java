/*
 * Closes the map activity when the Play services error dialog shown by MapActivity.onCreate is
 * cancelled, because the map was never set up.
 */
package com.ralretra.util.geolocation;

import android.content.DialogInterface;

final class ErrorDialogCancelListener implements DialogInterface.OnCancelListener {
	final MapActivity outer;

	ErrorDialogCancelListener(MapActivity o) {
		this.outer = o;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.outer.finish();
	}
}
