package com.norvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvavo.android.example.SdkHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The host crashes with an uncaught exception: the SDK stores the crash, and the next start (the
 * tester still logged in) sends it to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void crashIsSentOnTheNextStart() throws Exception {
        SdkHost.loggedIn();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom");
        }, "HostWorker");
        worker.start();
        worker.join();
        SdkHost.settle(500);
        assertTrue(SdkHost.sent("CRASH").isEmpty());

        SdkHost.nextStart();
        SdkHost.await("crash sent", () -> !SdkHost.sent("CRASH").isEmpty());
        JSONObject crash = SdkHost.sent("CRASH").get(0);
        assertEquals("java.lang.IllegalStateException -> boom", crash.getString("message"));
        assertTrue(crash.getJSONObject("debug_info").getString("stacktrace").contains("CrashReportTest"));
    }
}
