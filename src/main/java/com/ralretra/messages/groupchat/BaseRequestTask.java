/*
 * Runs one group-chat HTTP request off the UI thread. The request parameters come from the
 * subclass's buildParams and are posted with an authenticated POST to the address resolved for
 * "/gch.ashx". The body then comes back on the UI thread in onPostExecute. A body that
 * StringUtils.isNull accepts goes to onResponse, and any other result goes to onEmptyResponse.
 */
package com.ralretra.messages.groupchat;

import android.os.AsyncTask;

import com.ralretra.VippieApplication;
import com.ralretra.networking.http.AuthenticatedFastPostHttp;
import com.ralretra.util.StringUtils;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Class BaseRequestTask implementation using AsyncTask
 */
public abstract class BaseRequestTask extends AsyncTask<Void, Void, String> {
    @Override
    protected String doInBackground(Void... params) {
        return fetchResponse();
    }

    @Override
    protected void onPostExecute(String postExecuteStr) {
        if (!StringUtils.isNull(postExecuteStr)) {
            onResponse(postExecuteStr);
        } else {
            onEmptyResponse();
        }
    }

    private String fetchResponse() {
        final AuthenticatedFastPostHttp authenticatedFastPostHttp = new AuthenticatedFastPostHttp();
        // Any exception thrown while posting, including one thrown by buildParams, is printed and
        // leaves this initial value as the result.
        String response = "";
        try {
            // buildParams is called here, on the background thread, so subclass implementations
            // must not touch UI state.
            response = authenticatedFastPostHttp.postForBody(buildParams(), VippieApplication.getNameResolver().resolveName("/gch.ashx"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }

    /**
     * Building up custom http request params
     *
     * @return List<NameValuePair> params
     */
    abstract List<NameValuePair> buildParams();

    /**
     * Callback with the server response
     *
     * @param response the response body
     */
    abstract void onResponse(String response);

    /**
     * Callback with blank response
     */
    abstract void onEmptyResponse();
}
