package com.ralretra.tagmanager;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * Class that acts as a cache and utility for obtaining values from the GTM container.
 *
 */
public final class ContainerValues {

    private static Container container;

    private static void loadContainer() {
        // The first non-null container is cached for the life of the process. Later changes to the
        // holder are not picked up.
        if (container == null) {
            ContainerHolder containerHolder = ContainerHolderStore.containerHolder;
            if (containerHolder != null) {
                container = containerHolder.getContainer();
            }
        }
    }

    /**
     * Returns null while no container is available.
     */
    public static String getString(String key) {
        loadContainer();
        return container != null ? container.getString(key) : null;
    }

    /**
     * Get a String from the container
     * @param key for the container string
     * @param defaultValue in case the container is not ready
     * @return value for the key or defaultValue
     */
    public static String getStringOrDefault(String key, String defaultValue) {
        loadContainer();
        // Only a missing container yields defaultValue. A missing key returns whatever the
        // container gives.
        return container != null ? container.getString(key) : defaultValue;
    }

}
