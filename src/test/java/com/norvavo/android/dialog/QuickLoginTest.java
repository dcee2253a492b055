package com.norvavo.android.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.norvavo.android.R;
import com.norvavo.android.dialog.report.ReportDialog;
import com.norvavo.android.example.SdkDialogs;
import com.norvavo.android.example.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SdkServer;

/**
 * The tester logs out in the report dialog's settings; on the next start the server names the
 * tester for this device, and a tap on the name logs in without a password.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickLoginTest {

    @Test
    public void logOutThenQuickLogin() throws Exception {
        SdkHost.loggedIn();
        SdkHost.tapReportNotification();
        ReportDialog chooser = SdkDialogs.await(ReportDialog.class);
        assertTrue(chooser.findViewById(R.id.applause_report_settings_btn).performClick());
        assertTrue(chooser.findViewById(R.id.applause_settings_logout).performClick());
        SdkDialogs.await(PasswordLoginDialog.class);

        SdkHost.nextStart();
        QuickLoginDialog quick = SdkDialogs.await(QuickLoginDialog.class);
        ViewGroup users = quick.findViewById(R.id.applause_login_users_container);
        assertEquals(1, users.getChildCount());
        assertTrue(users.getChildAt(0).performClick());
        SdkHost.await("logged in again", () -> SdkServer.sessions(SdkHost.USER).size() == 2 && SdkDialogs.showing() == null);
    }
}
