/*
 * Deletes the current user's own avatar by sending the stored header, user name, password and the
 * "del" action. Any HTTP success reaches onSuccess with a String body.
 */
package com.ralretra.networking.request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class DeleteAvatarRequest extends BaseRequest {

    Call<String> call;

    @Override
    protected final void executeRequest(final ResultListener resultListener) {
        String authToken = getSettings().getClientAuthorizationHeader();
        // The no-argument base constructor leaves no context, so no dialog is shown.
        call = avatarService.deleteMyAvatar(authToken, getSettings().getUserName(),
                getSettings().getPassword(), "del");
        call.enqueue(new Callback<String>() {
            @Override
            public final void onResponse(Call<String> call, Response<String> response) {
                handleResponse(resultListener, response);
            }

            @Override
            public final void onFailure(Call<String> call, Throwable t) {
                handleError(resultListener, t);
            }
        });
    }
}
