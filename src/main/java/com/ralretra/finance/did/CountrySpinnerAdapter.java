/*
 * Spinner adapter listing countries from an offers map, each row showing a localized country name
 * and a flag image loaded from assets. The constructor copies the map into a TreeMap ordered by
 * localized name and snapshots its keys into an array, which getCount and getItem index by
 * position. Both the closed and the drop-down views go through bindView, which resolves the key's
 * name and flag. Data-set observers are not kept, so the list is fixed once built.
 */
package com.ralretra.finance.did;

import android.content.Context;
import android.content.res.AssetManager;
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
import com.ralretra.util.CountryNames;

import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.TreeMap;

public class CountrySpinnerAdapter implements SpinnerAdapter {

    protected Context      context;
    /**
     * Keyed by the map key and ordered by the name CountryNames gives for it; the subclass reads
     * it directly.
     */
    protected TreeMap<String, Country[]> countriesByName;
    /**
     * Snapshot of countriesByName's keys in sorted order; spinner position i is keys[i].
     */
    protected String[]     keys;
    private   CountryNames countryNames;

    public CountrySpinnerAdapter(Context context, TreeMap<String, Country[]> countryMap) {
        this.context = context;
        countryNames = new CountryNames(context);
        // countryNames must be set first because the comparator calls it on every insert. Two keys
        // whose names compare equal are one entry to this map, so putAll keeps one key with the
        // last value given for it.
        countriesByName = new TreeMap<>(
                (s1, s2) -> countryNames.getCountryName(s1).compareTo(countryNames.getCountryName(s2)));
        countriesByName.putAll(countryMap);
        keys = new String[countriesByName.size()];
        countriesByName.keySet()
                       .toArray(keys);
    }

    public final TreeMap<String, Country[]> getCountries() {
        return countriesByName;
    }

    @Override
    public int getCount() {
        if (keys == null) {
            return 0;
        }
        return keys.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the map key, not a Country; bindView casts it to String.
        return keys[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        return createClosedView(position, convertView);
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        View view;

        if (convertView == null) {
            view = LayoutInflater.from(context)
                                 .inflate(R.layout.did_spiner_droped, null);
        } else {
            view = convertView;
        }

        bindView(position, view);

        return view;

    }

    protected View createClosedView(final int position, final View convertView) {
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(context)
                                 .inflate(R.layout.did_spiner_closed, null);
        } else {
            view = convertView;
        }
        bindView(position, view);
        return view;
    }

    /**
     * countryId is used as a spinner position. Sets the text to the localized name and tries to
     * show the lower-cased key's flag asset; any failure is logged and clears the image so a
     * recycled view does not keep an old flag. A null key leaves the text empty and the flag
     * untouched.
     */
    private void bindView(int countryId, final View view) {
        String text = "";
        String tag = (String) getItem(countryId);
        if (tag != null) {
            text = countryNames.getCountryName(tag);

            ImageView flag = (ImageView) view.findViewById(R.id.flag);
            flag.setVisibility(View.VISIBLE);
            // load the flag image
            boolean flagLoaded = false;
            if (tag != null) {
                try {
                    // For example the key "DE" loads flags/de.png.
                    tag = tag.toLowerCase();
                    Bitmap image = loadFlag(String.format("flags/%s.png", tag));
                    flag.setImageBitmap(image);
                    flagLoaded = true;
                } catch (Throwable t) {
                    Log.w(String.format("RegistrationActivity error loading flag for prefix:%s e:%s", tag, t));
                }
            }

            if (!flagLoaded) {
                flag.setImageBitmap(null);
            }
        }

        TextView countryName = (TextView) view.findViewById(R.id.did_spiner_text);
        countryName.setText(text);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return this.getCount() == 0;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    /**
     * Decodes an asset image; BitmapFactory returns null for undecodable data, an open failure
     * reaches the caller as IOException, and close errors are swallowed.
     */
    private Bitmap loadFlag(String imageName) throws IOException {
        AssetManager assets = context.getAssets();

        InputStream buffer = null;
        try {
            buffer = assets.open(imageName);
            Bitmap bitmap = BitmapFactory.decodeStream(buffer);
            return bitmap;
        } finally {
            try {
                buffer.close();
            } catch (Exception e) {
            }
        }
    }
}
