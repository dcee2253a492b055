package com.norvavo.android.logic;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Tells the attachment screens that an import (gallery, camera, screenshot) has changed the
 * report's attachments, so that they rebuild their lists. Importers may finish on any thread;
 * callbacks run on the thread that calls notifyImageOperationFinished.
 */
public class ImageOperationManager {

    public interface Callback {
        void onImageOperationFinished();
    }

    final Set<Callback> callbacks = new LinkedHashSet<Callback>();

    /**
     * Registering the same callback twice keeps one registration.
     */
    public synchronized void register(Callback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    public synchronized void unregister(Callback callback) {
        callbacks.remove(callback);
    }

    public void notifyImageOperationFinished() {
        Callback[] snapshot;
        synchronized (this) {
            snapshot = callbacks.toArray(new Callback[callbacks.size()]);
        }
        for (Callback callback : snapshot) {
            callback.onImageOperationFinished();
        }
    }
}
