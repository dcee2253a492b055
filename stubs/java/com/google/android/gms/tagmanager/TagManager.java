// Stand-in for Google Tag Manager's TagManager (play-services-tagmanager), which can't run here:
// one process-wide DataLayer, and the container that loadContainerPreferNonDefault loads. No
// container can be downloaded here, so it is the default container that ships with the app as a
// raw resource: a JSON object of the container's values, key to text.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TagManager {

    private static TagManager instance;

    private final DataLayer dataLayer = new DataLayer();

    private final Context context;

    private TagManager(Context context) {
        this.context = context;
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager(context.getApplicationContext());
        }
        return instance;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    /** Loads the container; with no saved or downloaded one, the default container in the raw resource. */
    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        final Map<String, String> values = new HashMap<String, String>();
        try (InputStream in = context.getResources().openRawResource(defaultContainerResourceId)) {
            JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.getString(key));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("default container " + containerId + " unreadable", e);
        }
        final Container container = new Container(values);
        return new PendingResult<ContainerHolder>(new ContainerHolder() {
            @Override
            public Container getContainer() {
                return container;
            }
        });
    }
}
