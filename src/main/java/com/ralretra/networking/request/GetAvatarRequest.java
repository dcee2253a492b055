package com.ralretra.networking.request;

import e.aa;
import e.ac;
import e.u;

import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches one avatar image. Set avatarId, width and height first. It never shows a dialog.
 */
public final class GetAvatarRequest extends BaseRequest {

    Call<ac> call;
    public String avatarId;
    public int width, height;

    public GetAvatarRequest() {
        super(null, false);
    }

    @Override
    protected final void executeRequest(final ResultListener resultListener) {
        String authToken = getSettings().getCertificatePath();
        // LinkedHashMap keeps the insertion order, so the parts go out as l, p, a, av, w, h.
        LinkedHashMap<String, aa> data = new LinkedHashMap<>();

        call = avatarService.getAvatar(authToken, data); //Call is created before the parts are added and rebuilt below
        data.put("l", aa.create(u.a("text/plain"), getSettings().getContactUri()));
        data.put("p", aa.create(u.a("text/plain"), getSettings().getVoicemailNumber()));
        data.put("a", aa.create(u.a("text/plain"), "get"));
        data.put("av", aa.create(u.a("text/plain"), avatarId));
        // Sizes go out as decimal text, so a width of 128 becomes "128".
        data.put("w", aa.create(u.a("text/plain"), Integer.toString(width)));
        data.put("h", aa.create(u.a("text/plain"), Integer.toString(height)));
        call = avatarService.getAvatar(authToken, data);

        call.enqueue(new Callback<ac>() {
            @Override
            public final void onResponse(Call<ac> call, Response<ac> response) {
                handleResponse(resultListener, response);
            }

            @Override
            public final void onFailure(Call<ac> call, Throwable t) {
                handleError(resultListener, t);
            }
        });

    }
}
