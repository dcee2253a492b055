/*
 * The free-call intro page. It inflates intro_free_call and keeps its tweet, face and skip buttons
 * and its info text. Once the activity exists, it creates a TellFriendSender and fills the info
 * text with the app name inserted into an HTML string. It then attaches one listener class to each
 * button. The buttons get listeners only in onActivityCreated, so they do nothing before that
 * runs.
 */
package com.ralretra.registration.intro.pages;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretra.BaseFragment;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.socialmedia.tellfriend.TellFriendSender;

// **************************************************************************************************
/**
 * <p>Code: FreeCallFragment.java</p>
 */
public final class FreeCallFragment extends BaseFragment {

    private Activity activity;

    private ImageButton tweetButton;

    private ImageButton faceButton;

    private LinearLayout skipButton;

    private TextView infoText;

    /**
     * Stays null until onActivityCreated finds a host activity, and the tweet and face listeners
     * call it directly.
     */
    TellFriendSender tellFriend = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // attachToRoot is false because the pager's container adds the returned view itself.
        View root = inflater.inflate(R.layout.intro_free_call, container, false);

        this.tweetButton = (ImageButton) root.findViewById(R.id.tweet);
        this.faceButton = (ImageButton) root.findViewById(R.id.face);
        this.skipButton = (LinearLayout) root.findViewById(R.id.skip);
        this.infoText = (TextView) root.findViewById(R.id.info_text);

        return root;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        Log.e("Fragment call activity created");
        this.activity = getActivity();
        // The sender needs the host activity, so it is created only when getActivity returned one.
        if (this.activity != null)
            this.tellFriend = new TellFriendSender(this.activity);
        // The app_name string from the mjsip resources is substituted into intro_free_calls with
        // String.format, and the result is parsed as HTML so markup in the resource renders.
        this.infoText.setText(Html.fromHtml(String.format(this.activity.getString(R.string.intro_free_calls),
                this.activity.getString(com.ralretra.mjsip.R.string.app_name))));
        this.tweetButton.setOnClickListener(new FreeCallTweetListener(this));
        this.faceButton.setOnClickListener(new FreeCallFaceListener(this));
        this.skipButton.setOnClickListener(new FreeCallSkipListener(this));
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected String getScreenName() {
        Log.d("Get Screen name");
        // This screen name and the tracking name below are the same string.
        return "Intro_Page_1";
    }

    @Override
    public String getTrackingName(final Context context) {
        return "Intro_Page_1";
    }
}
