/*
 * The confirm button hands every marker tracked in the activity's visibility map back to the
 * caller and closes the map. Each Marker becomes a LocationMarker in a LinkedList. That list is
 * sent as the "intent_markers" extra with the current camera zoom as "intent_zoom", under
 * RESULT_OK. MapActivity.onCreate reads the same zoom key when it is started again with received
 * markers.
 */
package com.ralretra.util.geolocation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.ralretra.commons.util.Log;

import java.util.LinkedList;

final class ConfirmButtonListener implements View.OnClickListener {
	final MapActivity outer;

	ConfirmButtonListener(final MapActivity outer) {
		this.outer = outer;
	}

	@Override
	public final void onClick(View v) {

		// build the marker data to be sent in an Intent
		Intent markerIntent = new Intent();
		Bundle bundle = new Bundle();
		LinkedList<LocationMarker> list = new LinkedList<LocationMarker>();
		for (Marker m : this.outer.markerVisibility.keySet()) {
			list.add(new LocationMarker(m));
		}
		markerIntent.putExtra("intent_markers", list);
		markerIntent.putExtra("intent_zoom", this.outer.map.getCameraPosition().zoom);
		this.outer.setResult(Activity.RESULT_OK, markerIntent);
		Log.d("xxxA maps zoom on finish=" + this.outer.map.getCameraPosition().zoom);
		this.outer.finish();
	}
	
}
