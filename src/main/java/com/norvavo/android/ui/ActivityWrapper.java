package com.norvavo.android.ui;

import android.app.Activity;
import android.content.Context;

/**
 * Resolves which activity classes the SDK starts for its screens.
 */
public class ActivityWrapper {

    public static Class<? extends Activity> getFeedbackActivityClass(Context context) {
        return FeedbackActivity.class;
    }

    public static Class<? extends Activity> getProblemActivityClass(Context context) {
        return ProblemActivity.class;
    }

    public static Class<? extends Activity> getScreenshotEditorActivityClass(Context context) {
        return ScreenshotEditorActivity.class;
    }
}
