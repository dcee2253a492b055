/*
 * Preference-screen base that registers with FinishRequestHelper for its lifetime and toggles the
 * Facebook app-event logger on resume and pause. On each resume it also pushes an optional screen
 * name from getScreenName to the shared GtmLayerProxy. Unlike the other tracked activities, it
 * sends no Google Analytics screen view and does not flag foreground state.
 */
package com.ralretra;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.facebook.appevents.AppEventsLogger;
import com.ralretra.tagmanager.GtmLayerProxy;
import com.ralretra.util.StringUtils;

public class TrackedPreferenceActivity extends PreferenceActivity {

    private final FinishRequestHelper lifecycle = new FinishRequestHelper();

    private ListenerSet pauseTracker = new ListenerSet();

    private GtmLayerProxy gtmProxy;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The proxy is obtained in onCreate, which runs before any onResume push.
        gtmProxy = GtmLayerProxy.getInstance(getApplicationContext());
        lifecycle.register(this);
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {

        lifecycle.unregister();
        super.onDestroy();

    }

    /** {@inheritDoc} */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /** {@inheritDoc} */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        final String screenLabel = getScreenName();
        if (!StringUtils.isNull(screenLabel)) {
            pushScreenName(screenLabel);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Do all listeners registered
        if (isFinishing()) {
            pauseTracker.notifyListeners();
        }
        AppEventsLogger.deactivateApp(this);
    }

    /** Method for pushing screen name event */
    public final void pushScreenName(final String screenName) {
        // Null names are dropped here as well, so direct callers cannot push a null screen name.
        if (screenName != null) {
            gtmProxy.pushScreenName(screenName);
        }
    }

    /** Method for getting screen name constant */
    protected String getScreenName() {
        return null;
    }

}
