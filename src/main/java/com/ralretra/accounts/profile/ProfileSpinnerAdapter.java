/*
 * Shows a country spinner for the profile screen. It overrides only the closed (collapsed) view,
 * which uses its own layout. That view's label gets the stripCountryName text of the selected
 * entry, and bindFlag is applied to the same view.
 */
package com.ralretra.accounts.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralretra.connect.R;
import com.ralretra.registration.CountrySpinnerAdapter;

public final class ProfileSpinnerAdapter extends CountrySpinnerAdapter {

	public ProfileSpinnerAdapter(Context context) {
		super(context);
	}

	@Override
	public final View getClosedView(int position, View closedView) {
		// A view passed in is reused; only a null one is inflated, so the profile layout must have
		// a view with id label.
		if (closedView == null) {
			LayoutInflater li = LayoutInflater.from(context);
			closedView = li.inflate(R.layout.registration_spinner_item_profile, null);
		}
		final String country = countries[position];
		final TextView label = (TextView) closedView.findViewById(R.id.label);
		label.setText(stripCountryName(country));
		bindFlag(closedView, country);
		return closedView;
	}
}
