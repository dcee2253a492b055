/*
 * Fetches the user profile with the stored header, user name and password, and shows a
 * profile-specific message in the progress dialog in place of the base text.
 */
package com.ralretra.networking.request;

import android.app.ProgressDialog;
import android.content.Context;

import com.ralretra.accounts.profile.UserProfile;
import com.ralretra.connect.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ProfileRequest extends BaseRequest {

    /**
     * showDialog defaults to true, so a dialog appears whenever the context is non-null.
     */
    public ProfileRequest(Context context) {
        super(context);
    }

    @Override
    protected final void executeRequest(final ResultListener resultListener) {
        String authToken = getSettings().getClientAuthorizationHeader();
        Call<UserProfile> call = purchaseService.getProfile(authToken, getSettings().getUserName(),
                        getSettings().getPassword());
        call.enqueue(new Callback<UserProfile>() {
            @Override
            public final void onResponse(Call<UserProfile> call, Response<UserProfile> response) {
                handleResponse(resultListener, response);
            }

            @Override
            public final void onFailure(Call<UserProfile> call, Throwable t) {
                handleError(resultListener, t);
            }
        });
    }

    @Override
    protected final void showProgress() {
        if (showDialog && context != null) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.profile_progress_message));
            dialog.show();
        }
    }
}
