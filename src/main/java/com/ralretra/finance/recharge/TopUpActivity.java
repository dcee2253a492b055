/*
 * Hosts a web view that POSTs the user name to the top-up page with JavaScript, popup windows and
 * cookies enabled. Popups the page opens become child WebViews inside the main view and are
 * removed when they close. The back key walks the history of the newest child. Any page whose URL
 * contains "#exit" closes the activity. Subclasses change the layout, the progress bar setup and
 * the progress handling through three protected hooks that onCreate and ChromeClient call.
 */
package com.ralretra.finance.recharge;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralretra.BaseActivity;
import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.networking.ServerUrls;

import org.apache.http.util.EncodingUtils;

public class TopUpActivity extends BaseActivity {

    private CookieSyncManager cookieSync;
    protected WebView webView;
    /**
     * Set by any load error and reset in onCreate and onResume; while it is set, the back key
     * leaves web history alone.
     */
    private boolean pageLoadFailed;
    private Context hostContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageLoadFailed = false;
        // Android requires requestFeature before content is added, so this must stay ahead of
        // setContentLayout.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        // The layout the hook supplies must contain web_view_screen, or the lookup below finds
        // nothing.
        setContentLayout();
        hostContext = this;

        cookieSync = CookieSyncManager.createInstance(this);
        cookieSync.startSync();
        CookieManager.getInstance().setAcceptCookie(true);
        webView = (WebView) findViewById(R.id.web_view_screen);
        // Runs after the content view is set, so an override can look up its own views here.
        initProgressBar();

        webView.setWebViewClient(new PageViewClient());
        webView.setWebChromeClient(new ChromeClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        final JsBridge jsBridge = new JsBridge();
        // Exposed to page scripts as window.cpjs, the name that the script injected in
        // onPageFinished calls.
        webView.addJavascriptInterface(jsBridge, "cpjs");
        webView.getSettings().setAppCacheEnabled(false);
        // Builds the form body "l=<encoded user name>"; a name like "a b" becomes "l=a%20b".
        final StringBuilder sb = new StringBuilder();
        sb.append("l").append("=").append(Uri.encode(VippieApplication.getSettings()
                .getUserName()));
        final byte[] postData = EncodingUtils
                .getBytes(sb.toString(), "UTF-8");
        webView.postUrl(ServerUrls.resolve("https://payments.example/VUP/topup"), postData);
    }

    protected void initProgressBar() {
        // nothing yet
    }

    protected void setContentLayout() {
        setContentView(R.layout.web_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageLoadFailed = false;
    }

    final class ChromeClient extends WebChromeClient {

        public ChromeClient()
        {
            super();
        }

        /**
         * Creates the requested popup as a child of the main web view and hands it back through
         * the transport message; returning true reports that a window was created. Reusing this
         * client means nested popups are also added to the main view.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture,
                Message resultMsg) {
            cookieSync.startSync();
            CookieManager.getInstance().setAcceptCookie(true);

                WebView newWebView = new WebView(TopUpActivity.this);

                newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                newWebView.getSettings().setSupportMultipleWindows(true);
                newWebView.getSettings().setJavaScriptEnabled(true);
                newWebView.setWebChromeClient(this);
                newWebView.setWebViewClient(new PageViewClient());
                webView.addView(newWebView);

                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
                // Removes the window being closed from the children of webView.
                webView.removeView(window);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            onProgressUpdate(newProgress);
        }
    }

    /**
     * Receives progress from 0 to 100 from ChromeClient; this base version ignores it.
     */
    protected void onProgressUpdate(int newProgress) {
        // nothing yet
    }

    private final class PageViewClient extends WebViewClient {

        /**
         * Finishes the activity and consumes the URL only when it contains "#exit", such as
         * ".../done#exit"; every other URL loads in the same view.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean finish = url.contains("#exit");
            if(finish){
                finish();
            }
            return finish;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String url) {
            pageLoadFailed = true;
            super.onReceivedError(view, errorCode, description, url);
        }

        /**
         * Checks "#exit" here as well, for pages that finish loading without passing through
         * shouldOverrideUrlLoading.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("w onPagefinished poszedl url: "+url);
            if(url.contains("#exit")){
                finish();
            }else {
                // Sends the page's html inner HTML, wrapped in head tags, to the bridge, which
                // only logs it.
                view.loadUrl("javascript:window.cpjs.onPageLoaded('<head>'+" + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
        }
    }

    /**
     * Only the annotated method can be called from page scripts.
     */
    public final class JsBridge {
        JsBridge() {
        }

        /**
         * Called by the script injected on page load with the page's head.
         */
        @android.webkit.JavascriptInterface
        public void onPageLoaded(final String head) {
            Log.d("TopUpActivity page loaded: " + head);
        }
    }

    /**
     * Picks the newest child window. With no children, getChildAt(-1) returns null, and a child
     * that isn't a WebView throws in the cast; both cases fall back to the main view.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        WebView lastWindow;
        try {
             lastWindow = (WebView) webView.getChildAt(webView.getChildCount() - 1);
        }catch(Throwable t){
            Log.e("TopUpActivity onKeyDown ", t);
            lastWindow = null;
        }

        if(lastWindow==null){
            lastWindow = this.webView;
        }

        // Goes back only when that window has history and no load has failed; otherwise the key
        // gets default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && lastWindow.canGoBack() && !pageLoadFailed) {
            lastWindow.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
