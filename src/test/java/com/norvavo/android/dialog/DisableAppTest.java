package com.norvavo.android.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.norvavo.android.Applause;
import com.norvavo.android.R;
import com.norvavo.android.example.ExampleActivity;
import com.norvavo.android.example.SdkDialogs;
import com.norvavo.android.example.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import standin.SdkServer;

/** The server has disabled the app's build: the SDK says so, and closing the notice ends the app. */
@RunWith(RobolectricTestRunner.class)
public class DisableAppTest {

    @Test
    public void disabledBuildEndsTheApp() throws Exception {
        SdkHost.server();
        SdkServer.addApp(ExampleActivity.QA_KEY).permission = "NONE";
        SdkHost.start(Applause.Mode.QA);
        DisableAppDialog notice = SdkDialogs.await(DisableAppDialog.class);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(notice.findViewById(R.id.applause_generic_dialog_positive_btn).performClick());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(SdkServer.sessions().isEmpty());
    }
}
