package com.ralretra;

import com.ralretra.tagmanager.GtmLayerProxy;

import java.util.HashMap;

/**
 * Pushes a named event with no values to the GTM data layer.
 */
public final class Analytics {

    public static void trackEvent(final String event) {
        GtmLayerProxy.getInstance(VippieApplication.getAppContext()).pushGtmEvent(event, new HashMap<String, Object>());
    }
}
