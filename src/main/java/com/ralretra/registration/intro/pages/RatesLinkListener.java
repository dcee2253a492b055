/*
 * Opens the intro_rates_link string as a URI with an ACTION_VIEW intent, so a viewer for that link
 * is started. It reads the fragment's activity field, which RatesFragment sets in
 * onActivityCreated before attaching this listener.
 */
package com.ralretra.registration.intro.pages;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ralretra.connect.R;

// **************************************************************************************************
/**
 * <p>Code: RatesLinkListener.java</p>
 */
final class RatesLinkListener implements View.OnClickListener {

    final RatesFragment fragment;

    RatesLinkListener(final RatesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        // The link text comes from resources, and the activity field must already be set.
        Uri uri = Uri.parse(this.fragment.activity.getString(R.string.intro_rates_link));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        this.fragment.activity.startActivity(intent);
    }

}
