package com.norvavo.android.ui.util;

import android.view.GestureDetector;

/**
 * Gesture listener whose callbacks all do nothing, so a subclass overrides only the gestures it
 * needs.
 */
public class SimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
}
