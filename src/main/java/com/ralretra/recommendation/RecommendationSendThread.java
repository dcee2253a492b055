package com.ralretra.recommendation;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.networking.http.AuthenticatedFastPostHttp;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Background thread that posts one recommendation (t: the kind of value, v: the value) for the
 * logged-in user.
 */
public final class RecommendationSendThread extends Thread {
    final RecommendationProvider provider;
    final List<NameValuePair> parameters;
    final String value;

    public RecommendationSendThread(final RecommendationProvider provider, final List<NameValuePair> parameters, final String value) {
        super();
        this.provider = provider;
        this.parameters = parameters;
        this.value = value;
    }

    @Override
    public final void run() {
        try {
            String response = new AuthenticatedFastPostHttp().postForBody(parameters,
                    VippieApplication.getNameResolver().resolveName(provider.path));
            Log.d("RecommendationProvider: " + value + " response: " + response);
        } catch (final Exception ex) {
            Log.e("RecommendationProvider: error sending recommendation " + value, ex);
        }
    }
}
