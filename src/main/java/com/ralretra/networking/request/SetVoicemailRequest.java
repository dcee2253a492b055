/*
 * Saves voicemail settings. The mode text is parsed to an int and sent with the email and the
 * stored credentials, and a progress dialog is shown meanwhile.
 */
package com.ralretra.networking.request;

import android.content.Context;

import com.ralretra.voicemail.VoicemailSettingsManager;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class SetVoicemailRequest extends BaseRequest {

    /**
     * Must be set before execute, with a numeric mode and a non-null email.
     */
    public VoicemailSettingsManager.VoicemailSettings voicemailSettings;
    Call<ResponseBody> call;

    public SetVoicemailRequest(Context context) {
        super(context, true);
    }

    @Override
    protected final void executeRequest(final ResultListener resultListener) {
        String authToken = getSettings().getClientAuthorizationHeader();
        call = settingsService.setVoicemailSettings(authToken, getSettings().getUserName(),
                getSettings().getPassword(),
                Integer.parseInt(voicemailSettings.mode),
                voicemailSettings.email.isEmpty() ? "NULL" : voicemailSettings.email);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                handleResponse(resultListener, response);
            }

            @Override
            public final void onFailure(Call<ResponseBody> call, Throwable t) {
                handleError(resultListener, t);
            }
        });
    }
}
