/*
 * Shows the countries that have international plans as a list with names and flags, and reports a
 * tapped country's code to a CountryPickListener. Attaching shows the progress dialog and calls
 * loadCountries, which fetches a comma-separated ISO list using the stored SIP credentials.
 * onCountriesLoaded stores the codes and sends message 1 to handler3, whose dispatchMessage
 * cancels the dialog and builds the adapter in showCountries. The adapter keeps the countries_list
 * entries whose bracketed code matches a fetched ISO; the same code names the flag asset and is
 * passed to the listener. Subclasses reuse this path by overriding the load, dispatch and display
 * steps.
 */
package com.ralretra.finance.store;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.finance.plans.Plan;
import com.ralretra.networking.AuthRequest;
import com.ralretra.networking.InternationalPlansResponse;
import com.ralretra.networking.NetworkClient;
import com.ralretra.networking.PurchaseNetworkingService;
import com.ralretra.settings.SipSettings;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoreCountryListFragment extends StoreFragment {

    protected CountryListAdapter adapter;

    protected ListView countryListView;

    protected CountryPickListener countryPickListener;

    protected TextView headerView;

    /**
     * Null until a load succeeds; showCountries treats null or empty as a connection error.
     */
    protected String[] countryIsos = null;
    protected List<Plan> plans;

    /**
     * Created with the default constructor, so it runs messages on the thread that built the
     * fragment. It forwards to dispatchMessage so subclasses can add their own message codes.
     */
    protected Handler handler3 = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            StoreCountryListFragment.this.dispatchMessage(msg);
        }
    };

    /**
     * Code 1 means the country codes are ready; other codes are left to subclass overrides.
     */
    protected void dispatchMessage(final Message msg) {
        switch (msg.what) {
        case 1:
            progressDialog.cancel();
            showCountries(msg);
            break;
        }
    }

    @Override
    protected String getScreenName() {
        return "StoreOffersPlans";
    }

    protected void showCountries(final Message msg) {
        if (countryIsos != null && countryIsos.length > 0) {
            adapter = new CountryListAdapter(getActivity(), countryIsos);
            countryListView.setAdapter(adapter);
        } else {
            showConnectionError();
        }
    }

    protected class CountryListAdapter extends BaseAdapter {

        /**
         * One full-match pattern per ISO: "DE" gives ".+\[DE\]", which matches an entry such as
         * "Name [DE]" but not "[DE]" alone, because at least one character must precede the
         * bracket.
         */
        private final String countryPatternFormat = ".+\\[%s\\]";
        /**
         * The greedy lead makes the group capture the contents of the last bracket pair; "Name
         * [DE]" yields "DE".
         */
        private final String countryPatternRegex = ".+\\[(.+)\\]";
        private final Pattern countryPrefixPattern = Pattern.compile(countryPatternRegex);

        private String[] isoCodes;
        private List<String> filteredCountries = new ArrayList<String>();

        protected Context context;

        public CountryListAdapter(final Context context, final String[] isoCodes) {
            this.context = context;
            this.isoCodes = isoCodes;
            filterCountries(this.context);
        }

        /**
         * The outer loop follows the resource, so rows keep the countries_list order rather than
         * the fetched order. Fetched codes with no entry are dropped, and a code repeated in the
         * fetched list adds its country once per repetition. A missing resource is only logged,
         * leaving the list empty.
         */
        protected void filterCountries(final Context context) {
            try {
                final List<Pattern> patterns = new ArrayList<Pattern>();
                for (String iso : isoCodes) {
                    Log.w("StoreCountryListFragment iso: " + iso);
                    patterns.add(Pattern.compile(String.format(countryPatternFormat, iso)));
                }
                final String[] countries = context.getResources().getStringArray(
                        R.array.countries_list);
                for (String country : countries) {
                    for (Pattern p : patterns) {
                        if (p.matcher(country).matches()) {
                            filteredCountries.add(country);
                        }
                    }
                }
                Log.w("StoreCountryListFragment countries list size after filtering: "
                        + filteredCountries.size());
            } catch (Resources.NotFoundException e) {
                Log.w("StoreCountryListFragment error loading country entries: " + e);
            }
        }

        public int getCount() {
            return filteredCountries.size();
        }

        public Object getItem(final int position) {
            return filteredCountries.get(position);
        }

        public long getItemId(final int position) {
            return 0;
        }

        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.store_country_list_row, null);
            }

            final String rowObject = (String) getItem(position);
            final TextView rowText = (TextView) view.findViewById(R.id.label);
            // Only the text before the first "(" is shown; an entry without "(" is shown whole.
            rowText.setText(rowObject.split("\\(")[0]);

            loadFlag(view, rowObject);

            return view;
        }

        /**
         * The asset path is flags/<lowercase code>.png. When there is no code or reading fails,
         * the image is cleared, so a recycled row does not keep the previous country's flag.
         */
        protected void loadFlag(final View parentView, final String countryName) {
            final String countryPrefix = extractCountryPrefix(countryName);
            boolean flagLoaded = false;
            final ImageView flagView = (ImageView) parentView.findViewById(R.id.flag);
            try {
                if (countryPrefix != null) {
                    flagView.setImageBitmap(readFlagBitmap(String.format("flags/%s.png",
                            countryPrefix)));
                    flagLoaded = true;
                }
            } catch (final Throwable e) {
                Log.w(String.format("RegistrationActivity error loading flag for prefix:%s e:%s",
                        countryPrefix, e));
            }

            if (!flagLoaded) {
                flagView.setImageBitmap(null);
            }
        }

        /**
         * The stream is closed in finally whether decoding succeeds or not, and errors from
         * closing are ignored; an error from open still reaches loadFlag.
         */
        private Bitmap readFlagBitmap(final String assetPath) throws IOException {
            final AssetManager assets = context.getAssets();
            InputStream is = null;
            try {
                is = assets.open(assetPath);
                return BitmapFactory.decodeStream(is);
            } finally {
                try {
                    is.close();
                } catch (final Exception e) {
                }
            }
        }

        /**
         * Returns the lowercase bracketed code, so "Name [DE]" gives "de". Returns null when there
         * are no brackets or matching throws, for example on a null entry.
         */
        private String extractCountryPrefix(final String country) {
            String countryPrefix = null;
            try {
                final Matcher countryNameMatcher = countryPrefixPattern.matcher(country);

                if (countryNameMatcher.find()) {
                    countryPrefix = countryNameMatcher.group(1).toLowerCase();
                }
            } catch (final Exception e) {
                Log.w("RegistrationActivity error parsing country prefix: " + e);
            }

            return countryPrefix;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.store_select_country, container, false);
        headerView = (TextView) view.findViewById(R.id.store_country_list_header);
        countryListView = (ListView) view.findViewById(R.id.store_country_list);
        countryListView.setOnItemClickListener(createItemClickListener());
        return view;
    }

    protected AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view,
                    final int position, final long id) {
                if (countryPickListener != null) {
                    // Turns the lowercase code back to uppercase, so "de" becomes "DE". With no
                    // listener set, taps do nothing.
                    final String location = getCountryName(position).toUpperCase();
                    countryPickListener.onCountrySelected(location);
                }
            }
        };
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The dialog shown here is cancelled in dispatchMessage when message 1 arrives.
        progressDialog.show();
        loadCountries();
    }

    @Override
    boolean isBillingEnabled() {
        return false;
    }

    @Override
    public void onPlansLoaded(final List<Plan> plans) {
        this.plans = plans;
        Log.d("StoreCountryListFragment onPlans() plans size: " + this.plans.size());
    }

    protected void loadCountries() {
        final SipSettings settings = VippieApplication.getSettings();
        final AuthRequest authRequest =
                new AuthRequest(settings.getUserName(), settings.getPassword());
        // The request runs asynchronously through Retrofit. A response without a body, or without
        // the plans field, is handled the same way as a network failure.
        NetworkClient.createService(PurchaseNetworkingService.class).getInternationalPlanCountries(
                authRequest).enqueue(new Callback<InternationalPlansResponse>() {
            @Override
            public void onResponse(final Call<InternationalPlansResponse> call,
                    final Response<InternationalPlansResponse> response) {
                final InternationalPlansResponse body = response.body();
                // error responses carry no body
                if (body == null || body.internationalPlans == null) {
                    showConnectionError();
                    return;
                }
                // Splits on exactly ", ": "DE, FR" gives ["DE", "FR"], while "DE,FR" stays one
                // element that matches no country.
                onCountriesLoaded(body.internationalPlans.split(", "));
            }

            @Override
            public void onFailure(final Call<InternationalPlansResponse> call, final Throwable t) {
                Log.d("Error retrofit " + t.getMessage() + " " + t.getCause());
                showConnectionError();
            }
        });
    }

    /**
     * The codes are stored even when the fragment is detached, but the list is only drawn while it
     * is attached.
     */
    protected void onCountriesLoaded(final String[] countryIsos) {
        final boolean foundPlans = countryIsos != null;
        if (foundPlans) {
            this.countryIsos = countryIsos;
            if (isAdded()) {
                handler3.sendMessage(handler3.obtainMessage(1, countryIsos));
            }
        } else {
            showConnectionError();
        }
    }

    /**
     * Returns the row's lowercase code, or "" before an adapter exists.
     */
    public final String getCountryName(final int position) {
        String name = "";
        if (adapter != null) {
            name = adapter.extractCountryPrefix((String) adapter.getItem(position));
        }
        return name;
    }

    public final void setCountryPickListener(final CountryPickListener listener) {
        this.countryPickListener = listener;
    }

    public interface CountryPickListener {

        void onCountrySelected(final String countryIso);
    }
}
