/*
 * A long press places a marker at the pressed point through MapActivity.placeMarkerAt, like a tap;
 * onResume installs it in marker mode and onPause removes it.
 */
package com.ralretra.util.geolocation;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

final class MapLongClickListener implements GoogleMap.OnMapLongClickListener {
	final MapActivity outer;

	MapLongClickListener(MapActivity o) {
		this.outer = o;
	}

	@Override
	public final void onMapLongClick(LatLng point) {

		this.outer.placeMarkerAt(point);
	}
}
