/*
 * Sends the edited profile fields with the stored credentials to setProfile and formats the birth
 * date with a year-month-day pattern; no dialog is shown.
 */
package com.ralretra.networking.request;

import android.content.Context;

import com.ralretra.accounts.profile.UserProfile;
import com.ralretra.util.DateFormatter;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class SetProfileRequest extends BaseRequest {

    /**
     * Static, so one formatter instance is shared by every request of this type.
     */
    private final static DateFormatter dateFormat = new DateFormatter("yyyy-MM-dd");
    /**
     * Must be set before execute; each of its fields is read when the call is built.
     */
    public UserProfile profile;

    public SetProfileRequest(Context context) {
        // Passes false, so even with a context execute shows no dialog.
        super(context, false);
    }

    @Override
    protected final void executeRequest(final ResultListener resultListener) {
        String authToken = getSettings().getClientAuthorizationHeader();
        // After the credentials the arguments are the names, email, country, city, gender,
        // timezone, formatted birth date and promo flag.
        Call<ResponseBody> call = purchaseService.setProfile(authToken, getSettings().getUserName(),
                getSettings().getPassword(), profile.firstName, profile.lastName, profile.email,
                        profile.country, profile.city, profile.gender, profile.timezone,
                dateFormat.formatDate(profile.birthDate), profile.promoFlag);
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
