/*
 * Reads the current voicemail settings from the settings service with the stored header, user name
 * and password. The parsed object arrives inside the Response passed to onSuccess.
 */
package com.ralretra.networking.request;

import android.content.Context;

import com.ralretra.networking.VoicemailSettings;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class VoicemailSettingsRequest extends BaseRequest {

    Call<VoicemailSettings> call;

    /**
     * Passes true, so a non-null context shows the please-wait dialog until either callback runs.
     */
    public VoicemailSettingsRequest(Context context) {
        super(context, true);
    }

    @Override
    protected final void executeRequest(final ResultListener resultListener) {
        String authToken = getSettings().getClientAuthorizationHeader();
        // A new Call is built on each execute from the settings that are current at that moment.
        call = settingsService.getVoicemailSettings(authToken, getSettings().getUserName(),
                getSettings().getPassword());
        call.enqueue(new Callback<VoicemailSettings>() {
            @Override
            public final void onResponse(Call<VoicemailSettings> call, Response<VoicemailSettings> response) {
                handleResponse(resultListener, response);
            }

            @Override
            public final void onFailure(Call<VoicemailSettings> call, Throwable t) {
                handleError(resultListener, t);
            }
        });
    }
}
