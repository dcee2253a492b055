/*
 * Works like the single-avatar check, but the service returns a list of statuses. Credentials are
 * read from the settings at execute time, so a settings object passed to setSettings beforehand is
 * the one used.
 */
package com.ralretra.networking.request;

import java.util.List;

import com.ralretra.networking.AvatarStatus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class AvatarsCheckRequest extends BaseRequest {

    /**
     * Sent with the "check" action; it is read only when executeRequest builds the call.
     */
    public String login;
    Call<List<AvatarStatus>> call;

    @Override
    protected final void executeRequest(final ResultListener resultListener) {
        String authToken = getSettings().getClientAuthorizationHeader();
        call = avatarService.checkAvatars(authToken, getSettings().getUserName(),
                        getSettings().getPassword(), "check", login);
        call.enqueue(new Callback<List<AvatarStatus>>() {
            @Override
            public final void onResponse(Call<List<AvatarStatus>> call, Response<List<AvatarStatus>> response) {
                handleResponse(resultListener, response);
            }

            @Override
            public final void onFailure(Call<List<AvatarStatus>> call, Throwable t) {
                handleError(resultListener, t);
            }
        });

    }
}
