package com.ralretra.finance.listener;

// Base class for objects holding a single listener
public abstract class ListenerHolder {
    protected Listener listener;

    /**
     * Holds at most one listener, and setting a new one replaces the old one.
     */
    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    public final void clearListener() {
        listener = null;
    }

    public final void resetListener() {
        listener = null;
    }
}
