package com.ralretra.recommendation;

/**
 * Tells the web API who recommended the app to this user ("who invited me").
 */
public final class RecommendationProvider {
    /**
     * The web API method, resolved against the server base URL.
     */
    String path = "/rec.ashx";
}
