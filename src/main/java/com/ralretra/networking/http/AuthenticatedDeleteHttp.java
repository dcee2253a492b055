/*
 * Sends the same authenticated request as its parent, but as an HTTP DELETE, by overriding only
 * the request factory.
 */
package com.ralretra.networking.http;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpRequestBase;

public final class AuthenticatedDeleteHttp extends AuthenticatedFastPostHttp {

    @Override
    protected final HttpRequestBase createRequest(String url) {
        return new HttpDelete(url);
    }
}
