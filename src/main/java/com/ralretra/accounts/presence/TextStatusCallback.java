/*
 * Logs the reply to a text-status update: on success the whole body is read as a string and
 * logged, while an IOException on reading or a request failure is logged as an error.
 */
package com.ralretra.accounts.presence;

import com.ralretra.networking.request.ResultListener;

import okhttp3.ResponseBody;

import java.io.IOException;

import retrofit2.Response;

final class TextStatusCallback implements ResultListener {
    final WebPresenceManager manager;

    TextStatusCallback(WebPresenceManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(Response<?> result) {
        try {
            // string() reads the whole body into memory and closes it.
            ResponseBody resp = (ResponseBody) result.body();
            com.ralretra.commons.util.Log.d("WebPresence set text status response: " + resp.string());
        } catch (IOException e) {
            com.ralretra.commons.util.Log.e("Web presence response error", e);
        }
    }

    @Override
    public void onFailure(String errorMessage) {
        com.ralretra.commons.util.Log.e("Web presence response error " + errorMessage);
    }
}
