/*
 * Base activity that reports its screens and lifecycle to analytics. On creation it prepares the
 * window, the Tag Manager handles and the shared GtmLayerProxy. On each resume it sends a Google
 * Analytics screen view named after the concrete class, plus an optional Tag Manager screen name
 * from getScreenName. Foreground state is flagged to VippieApplication around resume and pause,
 * and the Facebook app-event logger is activated and deactivated in the same pair. Subclasses push
 * clicks and screen names through the proxy, which onCreate must have set first.
 */
package com.ralretra;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.ralretra.commons.util.Log;
import com.ralretra.tagmanager.ContainerHolderStore;
import com.ralretra.tagmanager.GtmLayerProxy;
import com.ralretra.util.StringUtils;

public class TrackedActivity extends FragmentActivity {

    private final FinishRequestHelper lifecycle = new FinishRequestHelper();

    private ListenerSet pauseTracker = new ListenerSet();

    public GtmLayerProxy gtmProxy;

    private Container container;

    private DataLayer dataLayer;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        try {
            // When ContainerHolderStore holds no container holder yet, this call throws; the
            // exception is logged and container stays null.
            container = ContainerHolderStore.containerHolder.getContainer();
        } catch (Exception e) {
            Log.d("GTM Container is null");
        }
        dataLayer = TagManager.getInstance(this).getDataLayer();
        gtmProxy = GtmLayerProxy.getInstance(getApplicationContext());
        getWindow().setFormat(PixelFormat.RGBA_8888);
        lifecycle.register(this);
    }



    @Override
    protected void onResume() {
        VippieApplication.scheduleForeground(true);
        super.onResume();
        AppEventsLogger.activateApp(this);

        try {
            // Any Throwable from the tracker is caught, so an analytics failure is only logged and
            // resume carries on.
            Tracker tracker = VippieApplication.getAnalyticsTracker();
            tracker.setScreenName(getClass().getName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Throwable e) {
            Log.e("VippieFragmentActivity", e);
        }

        final String screenLabel = getScreenName();
        // Subclasses opt in by overriding getScreenName; the default null pushes nothing.
        if (!StringUtils.isNull(screenLabel)) {
            pushScreenName(screenLabel);
        }

    }

    /** Method for pushing screen name event */
    public final void pushScreenName(final String screenName) {
        // The proxy skips a name equal to the last one pushed by any screen, because every caller
        // shares one instance.
        gtmProxy.pushScreenName(screenName);
    }

    /** Method for getting screen name constant */
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void onDestroy() {
        lifecycle.unregister();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);

        // Do all listeners registered
        if (isFinishing()) {
            pauseTracker.notifyListeners();
        }
        VippieApplication.scheduleForeground(false);

    }

    public final void pushClick(final String element) {
        gtmProxy.pushClick(element);
    }

}
