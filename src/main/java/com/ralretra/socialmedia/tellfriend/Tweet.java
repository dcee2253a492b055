/*
 * Opens a web view on Twitter's tweet intent page with the invite URL as the prefilled tweet text.
 * The URL comes from the Invite_Twitter_URL container value, or the default invite URL when there
 * is none.
 */
package com.ralretra.socialmedia.tellfriend;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.ralretra.BaseActivity;
import com.ralretra.tagmanager.ContainerValues;
import com.ralretra.connect.R;

public class Tweet extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);

        WebView webview = (WebView) findViewById(R.id.web_view_screen);
        webview.getSettings().setJavaScriptEnabled(true);
        // Without a container the default invite URL is used instead.
        String ownUrl = ContainerValues.getStringOrDefault("Invite_Twitter_URL", TellFriendSender.defaultInviteUrl(this));
        // Uri.encode percent-escapes the invite URL so that its own ? and & characters do not
        // break the text query parameter.
        webview.loadUrl("https://twitter.com/intent/tweet?text=" + Uri.encode(ownUrl));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
