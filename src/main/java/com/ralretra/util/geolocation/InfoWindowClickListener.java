package com.ralretra.util.geolocation;

import android.graphics.Point;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;

/**
 * Clicking an info window selects its marker for title editing and scrolls the map so the marker
 * sits below the top edge.
 */
final class InfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {
	final MapActivity outer;

	InfoWindowClickListener(MapActivity o) {
		this.outer = o;
	}

	@Override
	public final void onInfoWindowClick(Marker marker) {
		if (outer.markerVisibility == null) {
			Log.e("Marker shouldn't be null!");
			outer.markerVisibility = outer.new MarkerVisibilityMap<Marker, Boolean>();
		}
		boolean wasInfoWindowVisiable = outer.markerVisibility.get(marker);
		Log.d("MapActivity: wasInfoWindowVisiable: " + wasInfoWindowVisiable);
		// Toggles the recorded visibility; put also enables the confirm button.
		outer.markerVisibility.put(marker, !wasInfoWindowVisiable);
		outer.titleFragment.setSelectedMarker(marker);
		// first get the marker position
		LatLng position = marker.getPosition();
		// get its screen position
		Projection projection = outer.map.getProjection();
		// move the screen position up by the edit mode top margin so that the
		// marker will come a little bit lower than the top when we move
		// the camera
		Point screenPosition = projection.toScreenLocation(position);
		int availableActionBarHeight = outer.getResources().getDimensionPixelSize(
				R.dimen.map_top_margin_for_marker_in_edit_mode);
		// The camera centres on a point above the marker, so the marker lands one margin below the
		// centre. With a 100 px margin and the marker at y=300, the target is y=200.
		screenPosition.y -= availableActionBarHeight;
		LatLng newTarget = projection.fromScreenLocation(screenPosition);
		// With no camera move, no callback would fire, so the keyboard is shown directly.
		if (newTarget.equals(this.outer.map.getCameraPosition().target)) {
			this.outer.titleFragment.showKeyboard();
		} else {
			outer.map.animateCamera(CameraUpdateFactory.newLatLng(newTarget),
					new InfoWindowCameraCallback(this));
		}
	}
}
