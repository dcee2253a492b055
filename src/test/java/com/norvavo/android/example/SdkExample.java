package com.norvavo.android.example;

import android.app.Dialog;
import android.view.ViewGroup;

import com.norvavo.android.Applause;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.SdkServer;

/**
 * The example host (README): starts the SDK's server stand-in with the example's app keys and tester,
 * opens the host's activity, which starts an SDK session in QA mode (or market mode with
 * -Dsdk.mode=MARKET), and prints what the SDK did: the calls its server received, the sessions it
 * opened and the dialog it shows. Not a test of its own: surefire runs it only when asked for with
 * -Dtest=SdkExample.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void start() throws Exception {
        Applause.Mode mode = Applause.Mode.valueOf(System.getProperty("sdk.mode", "QA"));
        SdkHost.server();
        System.out.println("SDK server stand-in: " + System.getProperty(SdkServer.PROPERTY));
        ExampleActivity activity = SdkHost.start(mode);
        System.out.println(activity.status.getText());
        SdkHost.settle(3000);
        System.out.println("Server received: " + SdkServer.requests());
        for (SdkServer.Session session : SdkServer.sessions()) {
            System.out.println("Session " + session.key + " of " + session.email + " (" + session.mode + "), packets: " + session.packets);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            ViewGroup content = dialog.findViewById(android.R.id.content);
            System.out.println("SDK dialog: " + content.getChildAt(0).getClass().getName());
        }
    }
}
