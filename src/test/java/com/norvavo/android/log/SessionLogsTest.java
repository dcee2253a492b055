package com.norvavo.android.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norvavo.android.Log;
import com.norvavo.android.example.SdkHost;
import com.norvavo.android.example.ExampleActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The host logs through the SDK's Log and the charger is plugged in: once enough is stored, the
 * session's packet brings the logs and the power condition to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionLogsTest {

    @Test
    public void logsAndConditionsReachTheServer() throws Exception {
        ExampleActivity host = SdkHost.loggedIn();
        host.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        SdkHost.settle(200);
        for (int i = 0; i < 200; i++) {
            Log.i("Example", "step " + i);
        }
        SdkHost.await("packet with logs", () -> SdkHost.sent("LOG").size() >= 199);

        List<JSONObject> logs = SdkHost.sent("LOG");
        JSONObject first = logs.get(0);
        assertEquals("Example", first.getString("tag"));
        assertEquals("step 0", first.getString("message"));
        assertEquals("INFO", first.getString("level").toUpperCase());
        List<JSONObject> conditions = SdkHost.sent("CONDITION");
        assertEquals(1, conditions.size());
        assertTrue(conditions.get(0).toString(), conditions.get(0).getJSONObject("condition").has("power"));
    }
}
