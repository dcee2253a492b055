package com.norvavo.android.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvavo.android.Applause;
import com.norvavo.android.dialog.PasswordLoginDialog;
import com.norvavo.android.example.SdkDialogs;
import com.norvavo.android.example.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SdkServer;

/** A host starts a QA session: the SDK identifies the app with its server and, with no tester known yet, asks for a login. */
@RunWith(RobolectricTestRunner.class)
public class QaSessionStartTest {

    @Test
    public void identifiesAndAsksForLogin() throws Exception {
        SdkHost.start(Applause.Mode.QA);
        SdkDialogs.await(PasswordLoginDialog.class);
        assertEquals(1, SdkServer.identifies());
        assertTrue(SdkServer.sessions().isEmpty());
    }
}
