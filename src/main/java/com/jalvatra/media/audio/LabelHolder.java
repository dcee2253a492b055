/*
 * Holds a single label string, set once in the constructor.
 */
package com.jalvatra.media.audio;

public final class LabelHolder {
    String label;

    public LabelHolder(String label) {
        this.label = label;
    }
}
