/*
 * List activity that registers with FinishRequestHelper for its whole lifetime. On each resume and
 * pause it flags foreground state to VippieApplication and toggles the Facebook app-event logger;
 * the onStart and onStop overrides only call super.
 */
package com.ralretra;

import android.app.ListActivity;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

public class TrackedListActivity extends ListActivity {

    private final FinishRequestHelper lifecycle = new FinishRequestHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycle.register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        VippieApplication.scheduleForeground(true);

    }

    @Override
    protected void onPause() {
        // Foreground is cleared before super.onPause, the reverse of onResume, where it is set
        // after super.
        VippieApplication.scheduleForeground(false);
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycle.unregister();
        super.onDestroy();
    }
}
