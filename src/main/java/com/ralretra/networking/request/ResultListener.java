/*
 * Receives either the successful Response or an error message string.
 */
package com.ralretra.networking.request;

import retrofit2.Response;

public interface ResultListener {

    void onSuccess(Response<?> response);

    void onFailure(String errorMessage);
}
