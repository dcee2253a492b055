package com.norvavo.android.example;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;

import com.norvavo.android.Applause;
import com.norvavo.android.R;
import com.norvavo.android.dialog.LoginDialog;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.dialog.PasswordLoginDialog;
import com.norvavo.android.util.ApplauseThreadFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import standin.SdkServer;

/**
 * Starts the example host for the tests as a person would: the SDK's server (the stand-in) knows
 * the example's app keys and its tester, and the host's activity opens. The SDK keeps its state in
 * statics, so each test class that uses it holds one test.
 */
public final class SdkHost {

    public static final String USER = "tess@qa.example";
    public static final String PASSWORD = "tested";

    private static boolean serverUp;
    private static ActivityController<ExampleActivity> current;

    private SdkHost() {
    }

    /** The server with the example's two app keys and its tester, then the host's activity in the given mode. */
    public static ExampleActivity start(Applause.Mode mode) throws Exception {
        return start(mode, false);
    }

    /** The same, for a host that has its testers report against test cycles when uTest is set. */
    public static ExampleActivity start(Applause.Mode mode, boolean uTest) throws Exception {
        server();
        device();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class).putExtra("mode", mode.name())
                .putExtra("utest", uTest);
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class, intent).create();
        assertTrue(controller.get().started);
        // the SDK starts on a thread of its own; on a device the activity's window is up long before
        // it is done, so the host's resume comes after it here too
        ApplauseThreadFactory.applauseExecutor.submit(() -> { }).get();
        current = controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
        return current.get();
    }

    public static void server() throws Exception {
        if (!serverUp) {
            serverUp = true;
            SdkServer.start();
            SdkServer.addApp(ExampleActivity.QA_KEY);
            SdkServer.addApp(ExampleActivity.MARKET_KEY);
            SdkServer.addUser(USER, PASSWORD, "Tess");
        }
    }

    /**
     * The app's next start (in QA mode unless told): the process is gone, so the SDK starts afresh from what it stored
     * (its settings and database); the old screen ends, and what outlives it in a Robolectric test's
     * process (the started flag, the old SDK's activity callbacks) goes as with the process.
     */
    public static ExampleActivity nextStart() throws Exception {
        return nextStart(Applause.Mode.QA);
    }

    public static ExampleActivity nextStart(Applause.Mode mode) throws Exception {
        current.pause().stop().destroy();
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(ReflectionHelpers.getField(
                DaggerInjector.get().getNavigationCenter(), "lifecycleMonitor"));
        ReflectionHelpers.setStaticField(Applause.class, "started", false);
        return start(mode);
    }

    /** The host in QA mode with the tester logged in through the SDK's login dialog. */
    public static ExampleActivity loggedIn() throws Exception {
        return loggedIn(false);
    }

    public static ExampleActivity loggedIn(boolean uTest) throws Exception {
        ExampleActivity activity = start(Applause.Mode.QA, uTest);
        PasswordLoginDialog dialog = SdkDialogs.await(PasswordLoginDialog.class);
        ((EditText) dialog.findViewById(R.id.applause_login_email)).setText(USER);
        ((EditText) dialog.findViewById(R.id.applause_login_password)).setText(PASSWORD);
        assertTrue(dialog.findViewById(R.id.applause_login_button).performClick());
        await("logged in", () -> !SdkServer.sessions(USER).isEmpty() && !(SdkDialogs.showing() instanceof LoginDialog));
        return activity;
    }

    /** The tester taps the SDK's report notification. */
    public static void tapReportNotification() throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        await("report notification", () -> manager.getActiveNotifications().length > 0);
        manager.getActiveNotifications()[0].getNotification().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the activity the SDK asked for last, as Android would. */
    public static Activity openNext() throws Exception {
        return openNextScreen().get();
    }

    /** As openNext, with the controller that takes the screen to the background and back. */
    public static ActivityController<? extends Activity> openNextScreen() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        ActivityController<? extends Activity> opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().visible().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    /** The data of each message of the type the tester's sessions sent. */
    public static List<JSONObject> sent(String type) {
        List<JSONObject> found = new ArrayList<>();
        for (SdkServer.Session session : SdkServer.sessions(USER)) {
            found.addAll(session.messages(type));
        }
        return found;
    }

    /** The device has an accelerometer and is on Wi-Fi, as a device reports it (type name and all). */
    static void device() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setDhcpInfo(new DhcpInfo());
    }

    /** Lets the SDK's threads and the main looper run until the condition holds (20 s at most). */
    public static void await(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("waited for: " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Lets the SDK's threads and the main looper run for a while. */
    public static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
