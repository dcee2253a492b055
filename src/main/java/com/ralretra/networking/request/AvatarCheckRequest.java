/*
 * Checks one login's avatar status. Each run builds a fresh call from the stored header, user
 * name, password, the "check" action and login, then hands the result to the base class.
 */
package com.ralretra.networking.request;

import com.ralretra.networking.AvatarStatus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class AvatarCheckRequest extends BaseRequest {

    /**
     * Login to query; set it before execute, because it is read only when executeRequest builds
     * the call.
     */
    public String login;
    Call<AvatarStatus> call;

    @Override
    protected final void executeRequest(final ResultListener resultListener) {
        String authToken = getSettings().getClientAuthorizationHeader();
        call = avatarService.checkAvatarByLogin(authToken, getSettings().getUserName(),
                        getSettings().getPassword(), "check", login);
        call.enqueue(new Callback<AvatarStatus>() {
            @Override
            public final void onResponse(Call<AvatarStatus> call, Response<AvatarStatus> response) {
                handleResponse(resultListener, response);
            }

            @Override
            public final void onFailure(Call<AvatarStatus> call, Throwable t) {
                handleError(resultListener, t);
            }
        });

    }
}
