/*
 * Describes one HTTP call for HttpRequestTask: the URL, a method code, an optional POST body, and
 * a parser that turns the response text into an HttpActionResult. HttpRequestTask builds a request
 * only for the GET and POST constants.
 */
package com.ralretra.networking.http;

import org.apache.http.entity.StringEntity;

public interface HttpAction2 {
    public void setParams(String[] params);

    public HttpActionResult parse(String response);

    public String getUrl();

    public StringEntity getBody();

    public int getMethod();

    public final static class HttpMethod {
        public static final int GET = 1;
        public static final int POST = 2;

        protected HttpMethod() {
        }
    }
}
