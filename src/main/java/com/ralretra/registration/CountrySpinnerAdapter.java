/*
 * Adapts the countries_list string-array resource to a Spinner: the drop-down row shows each
 * entry's label and flag, while the closed view binds only the flag. Each entry is expected to end
 * in "[XX]"; that code is lower-cased and used to load "flags/xx.png" from assets. The list is
 * fixed after construction, so observer registration does nothing and every item id is 0.
 * Subclasses can hide flags by overriding showFlags.
 */
package com.ralretra.registration;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CountrySpinnerAdapter implements SpinnerAdapter {
    /**
     * The greedy first ".+" makes the group capture the last bracketed part, e.g. "DE" from
     * "Germany (+49) [DE]".
     */
    private static final Pattern countryPattern = Pattern.compile(".+\\[(.+)\\]");
    public Context context;
    public String[] countries;

    public CountrySpinnerAdapter(Context context) {
        this.context = context;
        try {
            // A missing resource leaves an empty array, so getCount returns 0 and isEmpty is true
            // rather than the spinner failing.
            this.countries = context.getResources().getStringArray(R.array.countries_list);
        } catch (Resources.NotFoundException nfe) {
            Log.w("RegistrationActivity error loading country spiner entries: " + nfe);
            this.countries = new String[0];
        }
    }

    public int getCount() {
        return this.countries.length;
    }

    public Object getItem(int position) {
        return this.countries[position];
    }

    /**
     * Every item reports id 0 and hasStableIds is false, so position is the only identity.
     */
    public long getItemId(int i) {
        return 0;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isEmpty() {
        return getCount() == 0;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Recycles a supplied view; otherwise inflates the drop-down row with no parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.registration_spinner_item, null);
        }
        String item = (String) getItem(position);
        ((TextView) convertView.findViewById(R.id.label)).setText(item);
        bindFlag(convertView, item);
        return convertView;
    }

    /**
     * Inflates the closed layout only when no view is recycled, and sets no label text, only the
     * flag.
     */
    public View getClosedView(int position, View convertView) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.registration_spinner_item_closed, null);
        }
        bindFlag(convertView, (String) getItem(position));
        return convertView;
    }

    /**
     * Spinner calls getView for its collapsed display, so that display uses the closed layout.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        return getClosedView(position, convertView);
    }

    // Extracts the lower-case ISO code from the trailing "[XX]" of an entry
    private static String parseIsoCode(String item) {
        String registerNumber;
        try {
            Matcher m = countryPattern.matcher(item);
            // Returns null when the entry has no bracketed code, which bindFlag treats as having
            // no flag.
            if (m.find()) {
                registerNumber = m.group(1).toLowerCase();
            } else {
                registerNumber = null;
            }
        } catch (Exception e) {
            Log.w("RegistrationActivity error parsing country prefix: " + e);
            registerNumber = null;
        }
        return registerNumber;
    }

    protected boolean showFlags() {
        return true;
    }

    /**
     * With flags on, a missing code or any load failure clears the image to null so a recycled row
     * does not keep another country's flag; with flags off the image view is hidden instead.
     */
    public final void bindFlag(View convertView, String item) {
        String flag = parseIsoCode(item);
        ImageView flagView = (ImageView) convertView.findViewById(R.id.flag);
        if (showFlags()) {
            boolean setFlag = false;
            if (flag != null) {
                try {
                    flagView.setImageBitmap(loadAssetBitmap(String.format("flags/%s.png", new Object[]{flag})));
                    setFlag = true;
                } catch (Throwable e) {
                    Log.w(String.format("RegistrationActivity error loading flag for prefix:%s e:%s", new Object[]{flag, e}));
                }
            }
            if (!setFlag) {
                flagView.setImageBitmap(null);
                return;
            }
            return;
        }
        flagView.setVisibility(View.GONE);
    }

    /**
     * The stream is closed in finally whether decoding returns or throws, and exceptions from
     * closing are ignored.
     */
    private Bitmap loadAssetBitmap(String asset) throws IOException {
        AssetManager am = this.context.getAssets();
        InputStream is = null;
        try {
            is = am.open(asset);
            Bitmap decodeStream = BitmapFactory.decodeStream(is);
            return decodeStream;
        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the text before the first " (", e.g. "Germany" from "Germany (+49) [DE]"; null is
     * returned as is.
     */
    public static String stripCountryName(String rawSelected) {
        if (rawSelected != null) {
            return rawSelected.substring(0, rawSelected.indexOf(" ("));
        }
        return rawSelected;
    }

    public int getViewTypeCount() {
        // One row type, so any recycled view passed back is a row built by this adapter.
        return 1;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
