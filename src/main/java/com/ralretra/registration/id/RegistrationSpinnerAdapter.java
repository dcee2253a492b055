/*
 * Country spinner adapter for the registration screen that shows the closed spinner as a country
 * label plus a flag. It reuses a passed-in row view or inflates
 * registration_spinner_item_closed_label, then fills that row from the country code at the given
 * position.
 */
package com.ralretra.registration.id;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralretra.connect.R;
import com.ralretra.registration.CountrySpinnerAdapter;

public final class RegistrationSpinnerAdapter extends CountrySpinnerAdapter {

	public RegistrationSpinnerAdapter(Context context) {
		super(context);
	}

	private int labelColor = -2;

	@Override
	public final View getClosedView(final int position, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.registration_spinner_item_closed_label, null);
		}
		final String code = this.countries[position];
		TextView text = ((TextView) convertView.findViewById(R.id.label));
		text.setText(stripCountryName(code));

		if (this.labelColor > -2) {
			text.setTextColor(this.labelColor);
		}

		bindFlag(convertView, code);

		return convertView;
	}
}
