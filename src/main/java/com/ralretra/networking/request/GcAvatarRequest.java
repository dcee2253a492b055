package com.ralretra.networking.request;

import e.aa;
import e.ac;
import e.u;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Downloads the avatar for userId through the GC service, using method name and JSON params parts.
 */
public final class GcAvatarRequest extends BaseRequest {

    Call<ac> call;
    public String userId;

    @Override
    protected final void executeRequest(final ResultListener resultListener) {
        String authToken = getSettings().getCertificatePath();
        LinkedHashMap<String, aa> data = new LinkedHashMap<>();

        call = avatarService.getAvatar(authToken, data); //Call is created before the parts are added and rebuilt below
        data.put("l", aa.create(u.a("text/plain"), getSettings().getContactUri()));
        data.put("p", aa.create(u.a("text/plain"), getSettings().getVoicemailNumber()));
        data.put("gm", aa.create(u.a("text/plain"), "downloadAvatar"));
        // With userId "42" the pm part is {"id":"42"}. A null userId removes the key, so "{}" is
        // sent.
        JSONObject wObject = new JSONObject();
        try {
            wObject.put("id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data.put("pm", aa.create(u.a("text/plain"), wObject.toString()));

        // This endpoint gets only the parts map. No auth token argument is passed.
        call = avatarService.getGCAvatar(data);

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
