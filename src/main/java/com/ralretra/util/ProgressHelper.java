/*
 * Shows one cancelable "please wait" dialog over an activity and hides it now or after a delay.
 * Every public method only posts a runnable to handler, so the dialog work runs in call order on
 * the thread whose Looper created the helper. A delayed hide is message 0: scheduleHideProgress
 * queues it, showProgress and hideProgress remove it, and handleMessage turns it into
 * hideProgress.
 */
package com.ralretra.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;

///Helper class to show progress and prevent progress overlaping
public final class ProgressHelper {
    ProgressDialog progressDialog;
    Activity activity;

    public ProgressHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Created with the no-argument constructor, so the helper must be built on a thread that has a
     * Looper, normally the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message m) {
            switch (m.what) {
                case 0:
                    hideProgress();
                    break;
            }
        }
    };


    public final synchronized void showProgress() {

        handler.post(new Runnable() {

            @Override
            public final void run() {
                // Skips a finishing activity and never stacks a second dialog over one that is
                // showing.
                if (!activity.isFinishing() && (progressDialog == null ||
                        !progressDialog.isShowing())) {
                    Log.d("xxx mProgressDialog show"
                    );
                    progressDialog = ProgressDialog.show(activity, "",
                            activity.getString(R.string.please_wait));
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(true);
                }
                // Removed even when no dialog was shown, so a show after scheduleHideProgress
                // cancels that pending hide.
                handler.removeMessages(0);
            }
        });
    }

    public final synchronized    void scheduleHideProgress() {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                // Restarts the delay, so repeated calls hide the dialog 1000 ms after the last
                // one.
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0,1000l);
            }

        });
    }

    public final synchronized void hideProgress() {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                // Does nothing when no dialog is showing; an exception from dismiss is logged and
                // ignored.
                if (progressDialog != null && progressDialog.isShowing()) {
                    handler.removeMessages(0);
                    Log.d("xxx mProgressDialog shuting down"
                    );
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        Log.w("Dupnelo cos w dissmiss", e);
                    }

                }
            }
        });
    }

}
