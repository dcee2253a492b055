/*
 * Enqueues a caller-built call that yields a list of version records and forwards success or
 * failure to the listener through the base handlers.
 */
package com.ralretra.networking.request;

import java.util.List;

import com.ralretra.networking.model.VersionInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class AvatarListRequest extends BaseRequest {

    /**
     * Assign before execute; this request builds nothing itself, and a Retrofit Call cannot be
     * enqueued twice.
     */
    public Call<List<VersionInfo>> listCall;
    public String loginName;

    @Override
    protected final void executeRequest(final ResultListener resultListener) {
        listCall.enqueue(new Callback<List<VersionInfo>>() {
            @Override
            public final void onResponse(Call<List<VersionInfo>> call, Response<List<VersionInfo>> response) {
                handleResponse(resultListener, response);
            }

            @Override
            public final void onFailure(Call<List<VersionInfo>> call, Throwable t) {
                handleError(resultListener, t);
            }
        });

    }
}
