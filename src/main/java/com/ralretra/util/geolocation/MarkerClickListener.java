/*
 * Tapping a marker selects it in the title editor and records it as shown, which enables the
 * confirm button. It starts an address lookup when the snippet is empty. Returning false keeps the
 * map's default centring and info window.
 */
package com.ralretra.util.geolocation;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.ralretra.util.StringUtils;

final class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
	final MapActivity outer;

	MarkerClickListener(MapActivity o) {
		this.outer = o;
	}

	@Override
	public final boolean onMarkerClick(Marker marker) {
		outer.titleFragment.setSelectedMarker(marker);
		outer.markerVisibility.put(marker, true);
		if (StringUtils.isNull(marker.getSnippet())) {
			outer.loadMarkerAddress(marker);
		}
		return false;
	}
}
