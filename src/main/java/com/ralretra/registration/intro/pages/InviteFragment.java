/*
 * The invite intro page. It inflates intro_invite, keeps its skip and offer buttons and its info
 * text, and fills the text with the app name inserted into an HTML string. In onActivityCreated it
 * stores the host activity, which InviteOfferListener reads, and attaches a skip listener and an
 * offer listener.
 */
package com.ralretra.registration.intro.pages;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretra.BaseFragment;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;

// **************************************************************************************************
/**
 * Intro "invite" page layout handler.</br>
 */
public final class InviteFragment extends BaseFragment {

	/**
	 * Package-visible because InviteOfferListener reads it to load the link string and start the
	 * browsing intent.
	 */
	Activity activity;

    private LinearLayout skipButton;

    private LinearLayout offerButton;

    private TextView infoText;

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The views found here are used in onActivityCreated, so that must run after this method.
        View root = inflater.inflate(R.layout.intro_invite, container, false);

        this.skipButton = (LinearLayout) root.findViewById(R.id.skip);
        this.offerButton = (LinearLayout) root.findViewById(R.id.offer);
        this.infoText = (TextView) root.findViewById(R.id.info_text);

        return root;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        Log.e("Fragment invite activity created");
        this.activity = getActivity();
        // The app name is substituted into intro_invite with String.format, and the result is
        // parsed as HTML so markup in the resource renders.
        this.infoText.setText(Html.fromHtml(String.format(activity.getString(R.string.intro_invite),
                this.activity.getString(com.ralretra.mjsip.R.string.app_name))));
        this.skipButton.setOnClickListener(new InviteSkipListener(this));
        this.offerButton.setOnClickListener(new InviteOfferListener(this));
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getScreenName() {
        android.util.Log.d("TAG","getGTMScreenName ntro_Page_2");
        // The screen name is Intro_Page_2, while getTrackingName below returns null.
        return "Intro_Page_2";
    }
    
    @Override
    public String getTrackingName(final Context context) {
        return null;
    }
    
}
