package com.norvavo.android.session.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvavo.android.Applause;
import com.norvavo.android.Log;
import com.norvavo.android.example.SdkHost;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SdkServer;

/**
 * In market mode the SDK sends only sessions that crashed, on the next start: a quiet session's
 * logs are dropped unsent, a crashed session goes with its logs.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketCrashOnlyTest {

    @Test
    public void onlyCrashedSessionsAreSent() throws Exception {
        SdkHost.start(Applause.Mode.MARKET);
        SdkHost.await("market session", () -> SdkServer.sessions(SdkServer.ANONYMOUS).size() == 1);
        Log.i("Example", "quiet run");
        SdkHost.settle(300);

        SdkHost.nextStart(Applause.Mode.MARKET);
        SdkHost.await("second session", () -> SdkServer.sessions(SdkServer.ANONYMOUS).size() == 2);
        Log.i("Example", "before the crash");
        Thread worker = new Thread(() -> {
            throw new IllegalArgumentException("bad input");
        }, "HostWorker");
        worker.start();
        worker.join();
        SdkHost.settle(300);
        assertTrue(sent("CRASH").isEmpty());

        SdkHost.nextStart(Applause.Mode.MARKET);
        SdkHost.await("crash sent", () -> !sent("CRASH").isEmpty());
        assertEquals("java.lang.IllegalArgumentException -> bad input", sent("CRASH").get(0).getString("message"));
        SdkHost.settle(300);
        List<String> logs = new ArrayList<>();
        for (JSONObject log : sent("LOG")) {
            logs.add(log.getString("message"));
        }
        assertTrue(logs.toString(), logs.contains("before the crash"));
        assertTrue(logs.toString(), !logs.contains("quiet run"));
    }

    static List<JSONObject> sent(String type) {
        List<JSONObject> found = new ArrayList<>();
        for (SdkServer.Session session : SdkServer.sessions(SdkServer.ANONYMOUS)) {
            found.addAll(session.messages(type));
        }
        return found;
    }
}
