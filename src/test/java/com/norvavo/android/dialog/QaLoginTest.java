package com.norvavo.android.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavo.android.Applause;
import com.norvavo.android.R;
import com.norvavo.android.example.SdkDialogs;
import com.norvavo.android.example.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SdkServer;

/** The tester logs in through the SDK's login dialog: a wrong password is refused, the right one opens a session. */
@RunWith(RobolectricTestRunner.class)
public class QaLoginTest {

    @Test
    public void wrongPasswordThenRight() throws Exception {
        SdkHost.start(Applause.Mode.QA);
        PasswordLoginDialog dialog = SdkDialogs.await(PasswordLoginDialog.class);
        View button = dialog.findViewById(R.id.applause_login_button);
        ((EditText) dialog.findViewById(R.id.applause_login_email)).setText(SdkHost.USER);
        assertFalse(button.isEnabled());
        ((EditText) dialog.findViewById(R.id.applause_login_password)).setText("guessed");
        assertTrue(button.performClick());
        View error = dialog.findViewById(R.id.applause_login_error_container);
        SdkHost.await("login refused", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(dialog.getContext().getString(R.string.applause_login_error_BAD_CREDENTIALS),
                ((TextView) dialog.findViewById(R.id.applause_login_error_text)).getText().toString());
        assertTrue(SdkServer.sessions().isEmpty());

        ((EditText) dialog.findViewById(R.id.applause_login_password)).setText(SdkHost.PASSWORD);
        assertTrue(button.performClick());
        SdkHost.await("logged in", () -> !SdkServer.sessions(SdkHost.USER).isEmpty());
        SdkHost.await("dialog gone", () -> SdkDialogs.showing() == null);
        assertEquals("QA_MODE", SdkServer.sessions(SdkHost.USER).get(0).mode);
    }
}
