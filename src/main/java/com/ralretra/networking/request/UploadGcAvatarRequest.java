/*
 * Uploads a group avatar. The user name, password, the "uploadAvatar" action and the caller's
 * metadata become text parts, and the file at filePath is sent as a JPEG part through
 * sendGCAvatar, which is given no authorization header.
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

public final class UploadGcAvatarRequest extends BaseRequest {

    Call<String> call;
    public String filePath;
    /**
     * Sent as it is in the "pm" part; it must be set before execute.
     */
    public String gcMetadata;

    @Override
    protected final void executeRequest(final ResultListener resultListener) {
        getSettings().getClientAuthorizationHeader();
        LinkedHashMap<String, RequestBody> data = new LinkedHashMap<>();

        data.put("l", RequestBody.create(MediaType.parse("text/plain"), getSettings().getUserName()));
        data.put("p", RequestBody.create(MediaType.parse("text/plain"), getSettings().getPassword()));
        data.put("gm", RequestBody.create(MediaType.parse("text/plain"), "uploadAvatar"));
        data.put("pm", RequestBody.create(MediaType.parse("text/plain"), gcMetadata));

        // filePath must be non-null; if the file is absent, the error goes through handleError,
        // which hides any dialog, and no call is made.
        File file = new File(filePath);
        if (!file.exists()) {
            handleError(resultListener, new FileNotFoundException("Couldn't find file to "
                    + "upload"));
            return;
        }

        // Uses the same fixed file name and image/jpeg type as the personal avatar upload.
        MultipartBody.Part avatar = MultipartBody.Part.createFormData("datafile", "VippieAvatar123.jpg",
                        RequestBody.create(MediaType.parse("image/jpeg"), file));

        call = avatarService.sendGCAvatar(data, avatar);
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
