/*
 * Camera callback used by InfoWindowClickListener: once the map finishes moving to the tapped
 * marker, the title editor's keyboard is shown, and a cancelled move does nothing.
 */
package com.ralretra.util.geolocation;

import com.google.android.gms.maps.GoogleMap;

final class InfoWindowCameraCallback implements GoogleMap.CancelableCallback {
	final InfoWindowClickListener owner;

	InfoWindowCameraCallback(InfoWindowClickListener o) {
		this.owner = o;
	}

	@Override
	public final void onFinish() {
		this.owner.outer.titleFragment.showKeyboard();
	}

	@Override
	public final void onCancel() {
	}
}
