// Stand-in for Google Tag Manager's Container (play-services-tagmanager): the values of a
// container, which the real SDK downloads and which a run or a test hands in here.
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

public class Container {

    private final Map<String, String> values;

    public Container(Map<String, String> values) {
        this.values = new HashMap<String, String>(values);
    }

    /** The value for key, or "" when the container has none, as the real container answers. */
    public String getString(String key) {
        String value = values.get(key);
        return value != null ? value : "";
    }
}
