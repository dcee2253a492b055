/*
 * Popup variant of the top-up page. It uses the webview_popup layout with a close button, a title
 * and a progress bar driven by the progress hook. When it is destroyed it asks the balance manager
 * to perform its RESET action. Its back key handling checks the main web view's history before
 * deferring to the parent's handling of child windows.
 */
package com.ralretra.finance.recharge;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.finance.balance.BalanceManager;

public class TopUpPopUp extends TopUpActivity {

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the popup opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ImageView closeBtn = (ImageView) findViewById(R.id.message_notification_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = (TextView) findViewById(R.id.call_status);
        titleText.setText(R.string.recharge_title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Looks up the manager at destroy time instead of keeping a reference; a null manager
        // skips the reset.
        final BalanceManager balanceManager = VippieApplication.getCommonsManager().getBalanceManager();
        if (balanceManager != null) {
            balanceManager.performAction(BalanceManager.BalanceAction.RESET);
        }
    }

    @Override
    protected final void initProgressBar() {
        progressBar = (ProgressBar) findViewById(R.id.web_progress_bar);
        super.initProgressBar();
    }

    /**
     * Progress 40 makes a hidden bar visible and sets 40; progress 100 sets 100 and then hides the
     * bar.
     */
    @Override
    protected final void onProgressUpdate(int newProgress) {
        if (newProgress < 100 && progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        progressBar.setProgress(newProgress);
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.webview_popup);
    }

    /**
     * Checks only the main view's history and ignores pageLoadFailed; if the main view can't go
     * back, the parent may still go back inside the newest child window.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("can go back?");
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            Log.e("go back");
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
