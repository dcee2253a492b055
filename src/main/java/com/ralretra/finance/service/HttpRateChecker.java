/*
 * Looks up call and SMS rates for a phone number over HTTP and reports them to registered
 * listeners. checkRate builds an HttpRequestTask whose createAction picks the ResellerCheckRate
 * action, whose buildRequest posts the number with the user's credentials, and whose onResult
 * parses the JSON reply into a RateInfo sent to every listener. The listener set is the only state
 * kept between calls.
 */
package com.ralretra.finance.service;

import android.util.Base64;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.networking.http.ClientInfo;
import com.ralretra.networking.http.HttpAction;
import com.ralretra.networking.http.HttpAction2;
import com.ralretra.networking.http.HttpActionResult;
import com.ralretra.networking.http.HttpRequestTask;
import com.ralretra.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

final public class HttpRateChecker implements RateChecker {

    /**
     * Copy-on-write set: duplicates are ignored, and notifications iterate a snapshot.
     */
    private CopyOnWriteArraySet<RateListener> listeners;

    public HttpRateChecker() {
        listeners = new CopyOnWriteArraySet<>();
    }

    @Override
    public final void addListener(RateListener rateListener) {
        if (rateListener != null) {
            listeners.add(rateListener);
        }
    }

    @Override
    public final void removeListener(RateListener rateListener) {
        if (rateListener != null) {
            listeners.remove(rateListener);
        }
    }

    @Override
    public final void checkRate(final String number) {
        Log.d("VippieHttpCheckRate: check for number=" + number);
        // execute runs the task; the anonymous subclass supplies the action, the request and the
        // result handling.
        new HttpRequestTask() {

            @Override
            public HttpAction2 createAction() {
                return HttpAction.ResellerCheckRate;
            }

            @Override
            public void onResult(HttpActionResult result) {
                // Results whose status is not OK produce no callback at all.
                if (HttpActionResult.ResultStatus.OK.equals(result.status)
                    && result != null) {
                    try {
                        Log.e("VippieHttpCheckRate: ws response: " + result.strings[0]);
                        JSONObject json = new JSONObject(result.strings[0]);

                        // Fields absent from the reply stay empty strings:
                        // {"cr":{"r":"0.05","d":"60"}} yields callRate "0.05", duration "60" and
                        // smsRate "".
                        String duration = "", callRate = "", smsRate = "";
                        // getJSONObject throws JSONException if "cr" is present but not an object,
                        // and then no listener is called.
                        if (json.has("cr")) {
                            JSONObject cr = json.getJSONObject("cr");
                            if (cr.has("r")) {
                                callRate = cr.getString("r");
                            }
                            if (cr.has("d")) {
                                duration = cr.getString("d");
                            }
                        }

                        if (json.has("sr")) {
                            JSONObject sr = json.getJSONObject("sr");
                            if (sr.has("r")) {
                                smsRate = sr.getString("r");
                            }
                        }

                        RateInfo info = new RateInfo(duration, callRate, smsRate, number);
                        for (RateListener rateListener : listeners) {
                            rateListener.onRateInfo(info);
                        }

                    } catch (JSONException e) {
                        Log.e("VippieHttpCheckRate: error parsing json from response",
                            e);
                    } catch (Exception e) {
                        Log.e("VippieHttpCheckRate: error parsing response", e);
                    }
                }
            }

            @Override
            public HttpRequestBase buildRequest(HttpAction2 action) {
                // The action's URL is escaped before use, and every request is a POST.
                HttpPost request = new HttpPost(StringUtils.escapeUrl(action.getUrl()));
                String userAgent = ClientInfo.userAgent();

                // The Authorization header carries fixed Basic credentials, Base64-encoded without
                // line breaks as the Basic scheme expects.
                String encodedPassword = Base64.encodeToString(String
                    .format("%s:%s", "and", "PASSWORD_PLACEHOLDER")
                    .getBytes(), Base64.NO_WRAP);

                // Basic auth
                request.setHeader("Authorization", "Basic " + encodedPassword);
                request.setHeader("User-Agent", userAgent);

                // Form fields: n is the number being checked, l the stored user name and p the
                // stored password, sent as a UTF-8 url-encoded body.
                List<NameValuePair> values = new ArrayList<>(1);
                values.add(new BasicNameValuePair("n", number));
                values.add(new BasicNameValuePair("l", VippieApplication
                    .getSettings().getUserName()));
                values.add(new BasicNameValuePair("p", VippieApplication
                    .getSettings().getPassword()));

                try {
                    // If encoding fails, the stack trace is printed and the request goes out
                    // without a body.
                    request.setEntity(new UrlEncodedFormEntity(values, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                return request;
            }
        }.execute();
    }
}
