/*
 * Sends the buyPlan request in the background while a "please wait" dialog blocks the screen. It
 * reuses GetPlanTask's parameters, which carry the plan id. onPreExecute shows the dialog;
 * notifyResult closes it and sorts the server's reply into onSuccess or onError.
 */
package com.ralretra.finance.plans.tasks;

import android.app.ProgressDialog;
import android.content.Context;

import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.util.StringUtils;

public class BuyPlanTask extends GetPlanTask {
    private ProgressDialog progressDialog;
    private Context context;

    @Override
    protected void onPostExecute(Object o) {
        notifyResult((String) o);
    }

    public BuyPlanTask(PlanCallback callback, int planId, Context context) {
        super(callback, planId);
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgressDialog();
    }

    public void showProgressDialog() {
        progressDialog = ProgressDialog.show(this.context, null, this.context.getString(R.string.please_wait));
    }

    @Override
    protected String getMethodName() {
        return "buyPlan";
    }

    @Override
    protected final void notifyResult(String s){
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        String res = s;
        if (StringUtils.isNull(s)) {
            // A result that StringUtils.isNull flags becomes "999", and the digit test below sends
            // that to onError.
            res = "999";
        }
        Log.d("xxxA Buy result is =" + res);

        if (callback != null) {
            // numeric codes and "http<status>" results are reported as errors
            if (res.matches("\\d+") || res.matches("http\\d+")) {
                // Unlike PlanTask, this ignores the failed flag and decides only by the text. For
                // example, "001", "999" and "http404" go to onError, while any other reply goes to
                // onSuccess.
                callback.onError(res);
            } else {
                callback.onSuccess(res);
            }
        }
    }
}
