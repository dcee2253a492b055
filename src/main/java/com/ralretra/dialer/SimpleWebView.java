package com.ralretra.dialer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralretra.VippieApplication;
import com.ralretra.connect.R;

/**
 * Shows one web page (terms, EULA, privacy) inside the app. By default the page belongs to the
 * registered scope and is shown only to a logged-in user; screens reached before registration
 * call disableRegisteredScope.
 */
public class SimpleWebView extends Activity {

    private static final String EXTRA_URI = "extra_uri";
    private static final String EXTRA_ZOOM = "extra_zoom";
    private static final String EXTRA_REGISTERED_SCOPE = "extra_registered_scope";

    public static void putUriExtra(final Intent intent, final String uri) {
        intent.putExtra(EXTRA_URI, uri);
    }

    public static void enableZoom(final Intent intent) {
        intent.putExtra(EXTRA_ZOOM, true);
    }

    public static void disableRegisteredScope(final Intent intent) {
        intent.putExtra(EXTRA_REGISTERED_SCOPE, false);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (intent.getBooleanExtra(EXTRA_REGISTERED_SCOPE, true)
                && !VippieApplication.getSettings().wasRegistered()) {
            finish();
            return;
        }
        setContentView(R.layout.web_view);
        final WebView webView = (WebView) findViewById(R.id.web_view_screen);
        webView.setWebViewClient(new WebViewClient());
        final boolean zoom = intent.getBooleanExtra(EXTRA_ZOOM, false);
        webView.getSettings().setSupportZoom(zoom);
        webView.getSettings().setBuiltInZoomControls(zoom);
        final String uri = intent.getStringExtra(EXTRA_URI);
        if (uri != null) {
            webView.loadUrl(uri);
        }
    }
}
