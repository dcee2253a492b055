package com.norvavo.android.protocol;

import com.norvavo.android.util.Network;

import java.io.IOException;

import org.json.JSONObject;

public interface NetworkInterface {
    /**
     * username and password may be null. ApiAdapter passes null for every call except login.
     */
    JSONObject sendRequest(String url, String requestBody, String username, String password) throws IOException;

    /**
     * Sends each request through a new Network instance; IOExceptions are passed on to the caller.
     */
    NetworkInterface SIMPLE_NETWORK_INTERFACE = new NetworkInterface() {
        @Override
        public final JSONObject sendRequest(String url, String requestBody, String username, String password) throws IOException {
            return new Network().sendRequest(url, requestBody, username, password);
        }
    };
}
