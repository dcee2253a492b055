package com.ralretra.finance;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralretra.mjsip.shadows.ServiceHost;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.WebApiServer;

/** The money screens' tests: opens the screen the app asked for, and closes it as Android does once it finished. */
public final class Screens {

    private Screens() {
    }

    /** As Launch.openNext, keeping the screen's controller. */
    public static ActivityController<? extends Activity> openNext() throws Exception {
        ServiceHost.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().visible().windowFocusChanged(true);
        ServiceHost.settle();
        return screen;
    }

    /** A screen that finished is paused, stopped and destroyed, and the one under it resumes. */
    public static void closeFinished(ActivityController<? extends Activity> screen, ActivityController<? extends Activity> under) {
        // Android's own finished flag is read
        if (ReflectionHelpers.<Boolean>getField(screen.get(), "mFinished")) {
            screen.pause().stop().destroy();
            if (under != null) {
                under.restart().start().resume();
            }
        }
        ServiceHost.settle();
    }

    /** The web API answers on threads of its own: settles until the condition holds, for up to 30 s. */
    public static void settleUntil(BooleanSupplier condition) throws InterruptedException {
        ServiceHost.settle();
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ServiceHost.settle();
        }
        List<String> requests = WebApiServer.requests();
        assertTrue("last requests " + requests.subList(Math.max(0, requests.size() - 6), requests.size()), condition.getAsBoolean());
    }
}
