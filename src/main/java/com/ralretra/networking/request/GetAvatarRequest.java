/*
 * Fetches an avatar image at a requested size. The stored credentials, the "get" action, the
 * avatar id, width and height go into an ordered multipart map, which is passed to getAvatar with
 * the authorization header.
 */
package com.ralretra.networking.request;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MediaType;

import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class GetAvatarRequest extends BaseRequest {

    Call<ResponseBody> call;
    public String avatarId;
    /**
     * Sent as decimal text; if left unset they stay 0 and are sent as "0".
     */
    public int width, height;

    /**
     * No context and no dialog; execute only builds and enqueues the call.
     */
    public GetAvatarRequest() {
        super(null, false);
    }

    @Override
    protected final void executeRequest(final ResultListener resultListener) {
        String authToken = getSettings().getClientAuthorizationHeader();
        LinkedHashMap<String, RequestBody> data = new LinkedHashMap<>();

        call = avatarService.getAvatar(authToken, data); //Call is created before the parts are added and rebuilt below
        data.put("l", RequestBody.create(MediaType.parse("text/plain"), getSettings().getUserName()));
        data.put("p", RequestBody.create(MediaType.parse("text/plain"), getSettings().getPassword()));
        data.put("a", RequestBody.create(MediaType.parse("text/plain"), "get"));
        // avatarId must be set before execute, because it is turned into a text part here.
        data.put("av", RequestBody.create(MediaType.parse("text/plain"), avatarId));
        data.put("w", RequestBody.create(MediaType.parse("text/plain"), Integer.toString(width)));
        data.put("h", RequestBody.create(MediaType.parse("text/plain"), Integer.toString(height)));
        // This call is built after the map is complete, and it is the one enqueued.
        call = avatarService.getAvatar(authToken, data);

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
