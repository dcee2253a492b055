/*
 * Welcome screen subclass whose final skipIntro only finishes the activity passed in, which may
 * differ from this one.
 */
package com.ralretra.settings;

import android.app.Activity;

import com.ralretra.registration.WelcomeActivity;

public class WelcomeActivitySettings extends WelcomeActivity {
    @Override
    public final void skipIntro(Activity activity) {
        activity.finish();
    }
}
