/*
 * The rates intro page. It inflates intro_rates and keeps its skip and rates buttons. In
 * onActivityCreated it stores the host activity and attaches RatesSkipListener and
 * RatesLinkListener. The link listener reads the stored activity field, which is set before the
 * listeners are attached.
 */
package com.ralretra.registration.intro.pages;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralretra.BaseFragment;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;

// **************************************************************************************************
/**
 * <p>Code: RatesFragment.java</p>
 */
public final class RatesFragment extends BaseFragment {

    /**
     * Package-visible so RatesLinkListener can load the link string and start the intent from it.
     */
    Activity activity;

    private LinearLayout skipButton;

    private LinearLayout ratesButton;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // attachToRoot is false because the pager's container adds the returned view itself.
        View root = inflater.inflate(R.layout.intro_rates, container, false);

        this.skipButton = (LinearLayout) root.findViewById(R.id.skip);
        this.ratesButton = (LinearLayout) root.findViewById(R.id.rates);

        return root;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        Log.e("Fragment rate activity created");
        // The activity is stored before the listeners are created, because RatesLinkListener
        // depends on this field.
        this.activity = getActivity();
        this.skipButton.setOnClickListener(new RatesSkipListener(this));
        this.ratesButton.setOnClickListener(new RatesLinkListener(this));
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected String getScreenName() {
        // The screen name is Intro_Page_3, while getTrackingName below returns null.
        return "Intro_Page_3";
    }
    
    @Override
    public String getTrackingName(final Context context) {
        return null;
    }
}
