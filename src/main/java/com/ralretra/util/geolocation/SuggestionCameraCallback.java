/*
 * Camera callback used by SuggestionItemClickListener: when the move to a chosen address finishes,
 * addNewMarker places a marker there, replacing all markers; a cancelled move places none.
 */
package com.ralretra.util.geolocation;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

final class SuggestionCameraCallback implements GoogleMap.CancelableCallback {
	final SuggestionItemClickListener owner;
	final LatLng target;

	SuggestionCameraCallback(final SuggestionItemClickListener owner, final LatLng target) {
		this.owner = owner;
		this.target = target;
		
	}

	@Override
	public final void onFinish() {
		this.owner.outer.addNewMarker(this.target);
	}

	@Override
	public final void onCancel() { }
}
