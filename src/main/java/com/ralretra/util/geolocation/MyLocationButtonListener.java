/*
 * The my-location button hides the keyboard and re-arms MapActivity's one-shot location listener,
 * so the next fix zooms there and, in marker mode, places a marker.
 */
package com.ralretra.util.geolocation;

import android.view.View;

final class MyLocationButtonListener implements View.OnClickListener {
	final MapActivity outer;

	MyLocationButtonListener(MapActivity o) {
		this.outer = o;
	}

	@Override
	public final void onClick(View v) {
		this.outer.hideKeyboard();
		this.outer.map.setOnMyLocationChangeListener(this.outer);
		this.outer.map.setMyLocationEnabled(true);

	}

}
