// Stand-in for Google Tag Manager's DataLayer (play-services-tagmanager), which can't run here.
// It keeps every push, in order, so that a run or a test can read what the app pushed, and merges
// them into one model that get(key) reads, as the real data layer does.
package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLayer {

    public static final String EVENT_KEY = "event";

    private final Map<String, Object> model = new HashMap<String, Object>();

    private final List<Map<String, Object>> pushes = new ArrayList<Map<String, Object>>();

    DataLayer() {
    }

    /** Builds a map from alternating keys and values. */
    public static Map<String, Object> mapOf(Object... objects) {
        if (objects.length % 2 != 0) {
            throw new IllegalArgumentException("expected an even number of arguments");
        }
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < objects.length; i += 2) {
            if (!(objects[i] instanceof String)) {
                throw new IllegalArgumentException("key is not a string: " + objects[i]);
            }
            map.put((String) objects[i], objects[i + 1]);
        }
        return map;
    }

    public void push(String key, Object value) {
        push(mapOf(key, value));
    }

    public synchronized void push(Map<String, Object> update) {
        Map<String, Object> copy = new HashMap<String, Object>(update);
        pushes.add(Collections.unmodifiableMap(copy));
        model.putAll(copy);
    }

    public void pushEvent(String eventName, Map<String, Object> update) {
        Map<String, Object> map = new HashMap<String, Object>(update);
        map.put(EVENT_KEY, eventName);
        push(map);
    }

    public synchronized Object get(String key) {
        return model.get(key);
    }

    /** Stand-in only: every push so far, oldest first. */
    public synchronized List<Map<String, Object>> getPushes() {
        return new ArrayList<Map<String, Object>>(pushes);
    }
}
