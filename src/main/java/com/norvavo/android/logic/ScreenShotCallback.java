/*
 * Receives the path of a taken screenshot. NULL ignores it, for callers that need no callback.
 */
package com.norvavo.android.logic;

public interface ScreenShotCallback {

    final static ScreenShotCallback NULL = new ScreenShotCallback() {
        @Override
        public final void screenShotTaken(String screenShotPath) {
        }
    };

    void screenShotTaken(String screenShotPath);
}
