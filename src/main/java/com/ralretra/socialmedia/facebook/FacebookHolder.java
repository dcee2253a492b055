/*
 * Wraps one FacebookSession, which FacebookUtility creates around its own session.
 */
package com.ralretra.socialmedia.facebook;

public final class FacebookHolder {
    FacebookSession session;

    public FacebookHolder(FacebookSession facebookSession) {
        this.session = facebookSession;
    }
}
