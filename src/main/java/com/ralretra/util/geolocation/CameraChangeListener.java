/*
 * Camera-move listener that MapActivity.onCreate installs in marker mode; it holds the activity
 * and does nothing when the camera changes.
 */
package com.ralretra.util.geolocation;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

final class CameraChangeListener implements GoogleMap.OnCameraChangeListener {
	final MapActivity outer;

	CameraChangeListener(MapActivity o) {
		this.outer = o;
	}

	@Override
	public final void onCameraChange(CameraPosition pos) {
	}
}
