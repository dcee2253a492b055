/*
 * Opens the intro_offer_link string as a URI with an ACTION_VIEW intent, so whichever app handles
 * that URI shows it. It relies on the fragment's activity field, which onActivityCreated sets just
 * before attaching this listener.
 */
package com.ralretra.registration.intro.pages;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ralretra.connect.R;

// **************************************************************************************************
/**
 * <p>Code: InviteOfferListener.java</p>
 */
final class InviteOfferListener implements View.OnClickListener {

    final InviteFragment fragment;

    InviteOfferListener(final InviteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        // The link text comes from resources, and the fragment's activity field must already be
        // set.
        Uri uri = Uri.parse(this.fragment.activity.getString(R.string.intro_offer_link));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        this.fragment.activity.startActivity(intent);
    }

}
