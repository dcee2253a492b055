// Stand-in for the Facebook SDK's Profile: the signed-in account's public profile. The stand-in
// has no profile pictures, so getProfilePictureUri answers null.
package com.facebook;

import android.net.Uri;

public final class Profile {

    private static Profile current;

    private final String id;

    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static synchronized Profile getCurrentProfile() {
        return current;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return null;
    }

    @Override
    public String toString() {
        return "Profile{" + id + ", " + name + "}";
    }
}
