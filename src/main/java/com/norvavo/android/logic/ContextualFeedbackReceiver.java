package com.norvavo.android.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.ui.FeedbackActivity;

public class ContextualFeedbackReceiver extends BroadcastReceiver {
    public static final boolean ATTACH_SCREENSHOT_BY_DEFAULT = true;

    public static final String CONTEXTUAL_FEEDBACK = "CONTEXTUAL_FEEDBACK";
    public static final String SCREENSHOT = "SCREENSHOT";
    public static final String TAGS = "TAGS";
    public static final String HINT = "HINT";
    public static final String TITLE = "TITLE";

    // Appended to the package name to build the action this receiver listens for.
    public static final String METHOD = "/feedback";

    Context context;

    public ContextualFeedbackReceiver() {
        DaggerInjector.get().inject(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = buildBundle(intent);
        FeedbackActivity.startWithExtras(context, bundle);
    }

    Bundle buildBundle(Intent intentThatLaunchedApplause) {
        // Create bundle to pass to FeedbackActivity as extras
        Bundle extras;

        // Guarantee a non-null bundle
        if (intentThatLaunchedApplause.getExtras() == null) {
            extras = new Bundle();
        } else {
            extras = intentThatLaunchedApplause.getExtras();
        }

        extras.putBoolean(CONTEXTUAL_FEEDBACK, true);

        return extras;
    }

    /**
     * Helper to build up the IntentFilter from the package name followed by "/feedback".
     * @return The Intent filter you can use for register.
     */
    IntentFilter getIntentFilter() {
        return new IntentFilter(context.getPackageName() + METHOD);
    }

    /**
     * Registers this receiver with the injected Context.
     */
    public void register() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, getIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, getIntentFilter());
        }
    }
}
