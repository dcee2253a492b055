/*
 * Handles a pick from the address drop-down. The Address is taken from the adapter's list at the
 * clicked index, and its formatted text becomes lastQuery. The camera then animates to it at zoom
 * 15, and SuggestionCameraCallback places the marker when the move ends.
 */
package com.ralretra.util.geolocation;

import android.location.Address;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

final class SuggestionItemClickListener implements AdapterView.OnItemClickListener {
	final MapActivity outer;

	SuggestionItemClickListener(MapActivity outer) {
		this.outer = outer;
	}

	@Override
	public final void onItemClick(AdapterView<?> av, View v, int index, long id) {
		this.outer.hideKeyboard();
		Address address = this.outer.addressAdapter.addresses.get(index);
		this.outer.lastQuery = this.outer.addressAdapter.formatAddress(index);
		LatLng target = new LatLng(address.getLatitude(), address.getLongitude());
		CameraPosition targetPosition = new CameraPosition.Builder().target(target)
				.zoom(15.0F).build();
		this.outer.searchField.clearFocus();
		this.outer.map.animateCamera(CameraUpdateFactory.newCameraPosition(targetPosition),
				new SuggestionCameraCallback(this, target));
		// Makes any geocode result that arrives later close the drop-down instead of reopening it.
		this.outer.suppressDropDown = true;
		this.outer.searchField.dismissDropDown();
	}
}
