/*
 * Uploads the user's avatar. The credentials and the "add" action go into an ordered map of text
 * parts, the file at filePath becomes a JPEG part, and both are sent with the authorization
 * header.
 */
package com.ralretra.networking.request;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class UploadAvatarRequest extends BaseRequest {

    Call<String> call;
    /**
     * Must be a non-null path; if the file is missing, the run ends without a network call.
     */
    public String filePath;

    @Override
    protected final void executeRequest(final ResultListener resultListener) {
        String authToken = getSettings().getClientAuthorizationHeader();
        LinkedHashMap<String, RequestBody> data = new LinkedHashMap<>();

        data.put("l", RequestBody.create(MediaType.parse("text/plain"), getSettings().getUserName()));
        data.put("p", RequestBody.create(MediaType.parse("text/plain"), getSettings().getPassword()));
        data.put("a", RequestBody.create(MediaType.parse("text/plain"), "add"));

        File file = new File(filePath);
        if (!file.exists()) {
            // Reports through handleError, which hides any dialog, and then returns, so no call is
            // built.
            handleError(resultListener, new FileNotFoundException("Couldn't find file to" + " upload"));
            return;
        }
        // The part's file name stays fixed whatever filePath names, and the bytes are sent as
        // image/jpeg.
        MultipartBody.Part avatar = MultipartBody.Part.createFormData("datafile", "VippieAvatar123.jpg",
                        RequestBody.create(MediaType.parse("image/jpeg"), file));

        call = avatarService.sendAvatar(authToken, data, avatar);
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
