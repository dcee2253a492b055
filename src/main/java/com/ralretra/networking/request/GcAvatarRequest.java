/*
 * Downloads a group avatar. executeRequest fills an ordered multipart map with the user name,
 * password, the "downloadAvatar" action and a JSON part holding userId, then sends it through
 * getGCAvatar. On success the raw body is passed on to the listener.
 */
package com.ralretra.networking.request;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MediaType;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class GcAvatarRequest extends BaseRequest {

    Call<ResponseBody> call;
    /**
     * Placed under "id" in the JSON part: "42" gives {"id":"42"}, while null leaves the object
     * empty as "{}".
     */
    public String userId;

    @Override
    protected final void executeRequest(final ResultListener resultListener) {
        String authToken = getSettings().getClientAuthorizationHeader();
        // Insertion order is kept, so the parts are listed in the order they are put.
        LinkedHashMap<String, RequestBody> data = new LinkedHashMap<>();

        call = avatarService.getAvatar(authToken, data); //Call is created before the parts are added and rebuilt below
        data.put("l", RequestBody.create(MediaType.parse("text/plain"), getSettings().getUserName()));
        data.put("p", RequestBody.create(MediaType.parse("text/plain"), getSettings().getPassword()));
        data.put("gm", RequestBody.create(MediaType.parse("text/plain"), "downloadAvatar"));
        JSONObject wObject = new JSONObject();
        try {
            wObject.put("id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data.put("pm", RequestBody.create(MediaType.parse("text/plain"), wObject.toString()));

        // Only this call is enqueued, and it carries the fully filled map.
        call = avatarService.getGCAvatar(data);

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
