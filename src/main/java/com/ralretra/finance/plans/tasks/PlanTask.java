/*
 * Base class for plan requests. doInBackground builds the parameter list and posts it,
 * authenticated, to the resolved "/pl.ashx" path. onPostExecute then passes the returned string to
 * notifyResult on the UI thread. Subclasses supply the method name and may add parameters. The
 * failed flag is set during the background request and read later in notifyResult.
 */
package com.ralretra.finance.plans.tasks;

import android.os.AsyncTask;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.networking.http.AuthenticatedFastPostHttp;
import com.ralretra.networking.http.FastPostHttp;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class PlanTask extends AsyncTask {

    protected PlanCallback callback;

    private boolean failed;

    public PlanTask(PlanCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return performRequest();
    }

    @Override
    protected void onPostExecute(Object o) {
        notifyResult((String) o);
    }

    protected List<NameValuePair> buildParams() {
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        // Every request sends "m", which names the server method taken from the subclass.
        params.add(new BasicNameValuePair("m", getMethodName()));
        return params;
    }

    protected abstract String getMethodName();

    protected String performRequest() {
        Log.i("PlansAsyncTask start doInBackground()");
        FastPostHttp poster = new AuthenticatedFastPostHttp();
        List<NameValuePair> params = buildParams();
        String res;
        if (params == null) {
            // "001" stands for parameters that could not be built; it is reported as an error
            // without any network call.
            res = "001";
            failed = true;
        } else {
            // Starting from "" means an exception thrown by post leaves an empty result. failed is
            // not set true on that path, but the empty string still goes to onError.
            res = "";
            try {
                FastPostHttp.Response2 resp = poster.post(params, VippieApplication.getNameResolver().resolveName("/pl.ashx"));
                // A non-200 status turns into text; for example, status 404 gives "http404".
                res = resp.statusCode == 200 ? resp.body : "http" + resp.statusCode;
                failed = resp.statusCode != 200;
            } catch (Exception e) {
                Log.e(e);
            }
        }
        return res;
    }

    /**
     * Base rule: a non-empty string is success; an empty one or an error code is an error. s must be non-null.
     */
    protected void notifyResult(String s){
        if (callback != null) {
            // Both tests are needed, because failed covers "001" and non-200 statuses while the
            // empty check covers an exception thrown during the post.
            if (!failed && !s.equals("")) {
                callback.onSuccess(s);
            } else {
                callback.onError(s);
            }
        }
    }
}
