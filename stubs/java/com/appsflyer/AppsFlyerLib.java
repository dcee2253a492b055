// Stand-in for the AppsFlyer attribution SDK (AppsFlyerLib), which can't run here. It keeps the key
// it was started with and every event tracked, in order, so a run or a test can read them.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey;

    private final List<Event> events = new ArrayList<Event>();

    /** One tracked event: its name and its values. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public synchronized void startTracking(Application application, String key) {
        devKey = key;
    }

    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> values = eventValues == null
                ? new HashMap<String, Object>() : new HashMap<String, Object>(eventValues);
        events.add(new Event(eventName, Collections.unmodifiableMap(values)));
    }

    /** Stand-in only: the key given to startTracking, or null before it. */
    public synchronized String getDevKey() {
        return devKey;
    }

    /** Stand-in only: the events tracked so far, oldest first. */
    public synchronized List<Event> getEvents() {
        return new ArrayList<Event>(events);
    }
}
