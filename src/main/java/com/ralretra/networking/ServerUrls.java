package com.ralretra.networking;

/**
 * The one setting that points the servers the app calls elsewhere. Unset, every URL stays as the
 * code gives it. Set the system property "com.ralretra.server.url" to a base such as
 * "http://127.0.0.1:8080" and each server URL becomes that base followed by the URL's host and
 * path: "https://api.phone-service.example/did.ashx" is then
 * "http://127.0.0.1:8080/api.phone-service.example/did.ashx", so one stand-in tells the servers
 * apart by the first path segment.
 */
public final class ServerUrls {

    public static final String PROPERTY = "com.ralretra.server.url";

    private ServerUrls() {
    }

    public static String resolve(final String url) {
        final String server = System.getProperty(PROPERTY);
        if (server == null || server.length() == 0) {
            return url;
        }
        final int scheme = url.indexOf("://");
        final String hostAndPath = scheme < 0 ? url : url.substring(scheme + 3);
        return (server.endsWith("/") ? server : server + "/") + hostAndPath;
    }
}
