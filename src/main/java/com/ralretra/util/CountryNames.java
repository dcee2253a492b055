/*
 * Finds a country name by code in the countries_list string array, which is loaded once at
 * construction.
 */
package com.ralretra.util;

import android.content.Context;

import java.util.Locale;

import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;

public final class CountryNames {

	private Context context;
	private String[] countries;
	
	public CountryNames(Context context) {
		this.context = context;
		countries = context.getResources().getStringArray(R.array.countries_list);
	}
	
	public final String getCountryName(String countryCode) {
		String countryName = "";
		for(int i=0;i<countries.length;i++) {
			String row = countries[i];
			// The code is upper-cased and bracketed, and the first row that contains it wins; with
			// no match the result is empty.
			String codeSegment = "[" + countryCode.toUpperCase(Locale.ROOT) + "]";
			if (row.contains(codeSegment)) {
				countryName = parseName(row);
				break;
			}
		}
		return countryName;
	}
	
	private static String parseName(String row) {
		String name = "";
		try {
			// Cuts before the character that precedes "(", so a row like "Name (x) [AB]" gives
			// "Name"; with no "(" the index is -2 and the name stays empty.
			int firstSpaceIndex = row.indexOf("(") - 1;
			if (firstSpaceIndex > 0) {
				name = row.substring(0, firstSpaceIndex);
			}
		} catch (Exception e) {
			Log.e("Error getting country name from row", e);
		}
		return name;
	}
	
}
