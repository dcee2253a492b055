// Stand-in for the Facebook SDK's AppEventsLogger, which can't send app events from here. It keeps
// the events it was given ("fb_mobile_activate_app" / "fb_mobile_deactivate_app" with the screen's
// class name), in order, so a run or a test can read them.
package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {

    private static final List<String> events = new ArrayList<String>();

    public static void activateApp(Context context) {
        log("fb_mobile_activate_app " + context.getClass().getName());
    }

    public static void deactivateApp(Context context) {
        log("fb_mobile_deactivate_app " + context.getClass().getName());
    }

    private static synchronized void log(String event) {
        events.add(event);
    }

    /** Stand-in only: the events logged so far, oldest first. */
    public static synchronized List<String> getLoggedEvents() {
        return new ArrayList<String>(events);
    }
}
