/*
 * Shows the bonus top-up web page in a WebView and refreshes the balance when the screen is
 * destroyed. Pages may open popup windows, which BonusChromeClient stacks as child WebViews inside
 * webView; back presses and window closes act on the last child. BonusWebViewClient closes the
 * screen on any URL containing "#exit" and records load errors in errorOccurred, which blocks back
 * navigation until the next onResume.
 */
package com.ralretra.finance.balance.bonus;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralretra.BaseActivity;
import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.networking.ServerUrls;
import com.ralretra.finance.balance.BalanceManager;

public class BonusGetActivity extends BaseActivity {

	protected WebView webView;
	private boolean errorOccurred;
	private CookieSyncManager cookieSyncManager;
	private Context context;
	ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		errorOccurred = false;

		// Window features must be requested before setContentView, which is why this call comes
		// first.
		getWindow().requestFeature(
				Window.FEATURE_PROGRESS);

		setContentView(R.layout.webview_popup);

		context = this;

		// Cookies are enabled here and again for every popup, so the pages can set cookies.
		cookieSyncManager = CookieSyncManager
				.createInstance(BonusGetActivity.this);
		cookieSyncManager.startSync();
		CookieManager.getInstance().setAcceptCookie(true);
		
		webView = (WebView) findViewById(R.id.web_view_screen);
		progressBar = (ProgressBar) findViewById(R.id.web_progress_bar);

		webView.setWebViewClient(new BonusWebViewClient());
		webView.setWebChromeClient(new BonusChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		// These two settings let page scripts open windows, which are routed to
		// BonusChromeClient.onCreateWindow.
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setAppCacheEnabled(false);
		
		ImageView closeScreen = (ImageView) findViewById(R.id.message_notification_close_btn);
        closeScreen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
        
        TextView windowTitle = (TextView) findViewById(R.id.call_status);
        windowTitle.setText(R.string.account_get_more_title);
        
        String url = ServerUrls.resolve(getString(R.string.account_bonus_get_more));
		// The page is requested with a POST that has no body.
		webView.postUrl(url, null);
	}
 
	@Override
	protected void onResume() {
		super.onResume();
		errorOccurred = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// RESET makes the balance manager fetch the balance again; without a manager nothing is
		// refreshed.
		BalanceManager balanceManager = VippieApplication.getCommonsManager().getBalanceManager();
        if (balanceManager != null) {
            balanceManager.performAction(BalanceManager.BalanceAction.RESET);
        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Targets the most recently opened popup; getChildAt returns null when there are no
        // children, and a non-WebView child makes the cast throw, so both cases fall back to the
        // main view.
        WebView mo = null;
        try {
            mo = (WebView) webView.getChildAt(webView.getChildCount() - 1);
        } catch (Throwable t) {
            Log.e("BonusGetActivity onKeyDown ",t);
        }
        if (mo == null) {
            mo = webView;
        }
        boolean res = false;
        // Back steps through that view's history unless a load error occurred; otherwise the
        // default key handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) &&
                mo != null && mo.canGoBack() && (!errorOccurred)) {
            mo.goBack();
            res = true;
        }else{
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    final class BonusChromeClient extends WebChromeClient {
        @Override
        public final boolean onCreateWindow(WebView view, boolean dialog,
				boolean userGesture, Message resultMsg) {
            
            cookieSyncManager.startSync();
			CookieManager.getInstance().setAcceptCookie(true);

            // The popup shares this chrome client, so popups it opens in turn also stack under
            // webView.
            WebView newWebView = new WebView(BonusGetActivity.this);
            newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            newWebView.getSettings().setSupportMultipleWindows(true);
            newWebView.getSettings().setJavaScriptEnabled(true);
            newWebView.setWebChromeClient(this);
            newWebView.setWebViewClient(new BonusWebViewClient());
            
            webView.addView(newWebView);
            // Handing the new view back through the transport and sending the message lets the
            // WebView load the popup's content into it.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }
        
        @Override
        public final void onCloseWindow(WebView window) {
            // Removes the most recently added popup view.
            webView.removeViewAt(webView.getChildCount() - 1);
        }

        @Override
        public final void onProgressChanged(WebView view, int progress) {
            BonusGetActivity mActivity = BonusGetActivity.this;

            // The bar reappears when a new load starts after it was hidden, and hides again at
            // 100.
            if (progress < 100 && mActivity.progressBar.getVisibility() == View.GONE) {
                mActivity.progressBar.setVisibility(View.VISIBLE);
            }

            mActivity.progressBar.setProgress(progress);
            if (progress == 100) {
                mActivity.progressBar.setVisibility(View.GONE);
            }
        }
	}
    
	private final class BonusWebViewClient extends WebViewClient {

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true stops the WebView from loading the exit URL; any other URL loads in
            // place.
            if (url.contains("#exit")) {
                finish();
                return true;
            }

            return false;
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
            errorOccurred = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

		@Override
	    public final void onPageFinished(WebView view, String url) {

			Log.d("w onPagefinished poszedl url: " + url);

			// Exit URLs can also arrive as finished pages; any other page has its html innerHTML,
			// wrapped in head tags, passed to window.cpjs.onPageLoaded.
			if (url.contains("#exit")) {
                finish();
            }else{
				view.loadUrl("javascript:window.cpjs.onPageLoaded('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			}
	    }
        
    }
}
