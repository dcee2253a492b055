package com.norvavo.android.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norvavo.android.Applause;
import com.norvavo.android.example.SdkDialogs;
import com.norvavo.android.example.SdkHost;
import com.norvavo.android.example.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SdkServer;

/** A host starts a market session: the SDK logs in silently, as the anonymous user, and shows nothing. */
@RunWith(RobolectricTestRunner.class)
public class MarketSessionStartTest {

    @Test
    public void logsInAnonymously() throws Exception {
        SdkHost.start(Applause.Mode.MARKET);
        SdkHost.await("market session", () -> !SdkServer.sessions(SdkServer.ANONYMOUS).isEmpty());
        SdkServer.Session session = SdkServer.sessions(SdkServer.ANONYMOUS).get(0);
        assertEquals("MARKET_MODE", session.mode);
        assertEquals(ExampleActivity.MARKET_KEY, session.appKey);
        assertEquals(0, SdkServer.identifies());
        SdkHost.settle(500);
        assertNull(SdkDialogs.showing());
    }
}
