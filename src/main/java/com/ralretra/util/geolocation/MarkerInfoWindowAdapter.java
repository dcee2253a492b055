/*
 * Supplies one layout, inflated once in the constructor, as the whole info window for every
 * marker, filling its title and address from the marker's title and snippet. Because getInfoWindow
 * returns a view, getInfoContents is not used. The map renders the view when the window is shown,
 * so new text appears only after it is shown again.
 */
package com.ralretra.util.geolocation;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.ralretra.connect.R;

final class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	final MapActivity outer;

	private final FrameLayout infoView;

	MarkerInfoWindowAdapter(MapActivity o) {
		this.outer = o;
		infoView = (FrameLayout) this.outer.getLayoutInflater().inflate(R.layout.map_marker, null);
	}

	@Override
	public final View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public final View getInfoWindow(Marker marker) {

		TextView titleTv = ((TextView) infoView.findViewById(R.id.map_title));
		TextView addressTv = ((TextView) infoView.findViewById(R.id.map_address));
		String title = marker.getTitle();

		// A null title or snippet clears that field (setText(null) shows ""), since the view is
		// shared between markers.
		titleTv.setText(title);
		String snippet = marker.getSnippet();
		addressTv.setText(snippet);
		return infoView;
	}
	
}
