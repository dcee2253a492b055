package com.ralretra.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.ralretra.Launch;
import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import standin.WebApiServer;

/**
 * Feedback from Help in the drawer menu: with no e-mail in the profile the app asks for one and
 * saves it on the web API (no error shown), then the e-mail to support opens with the text typed.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void theFeedbackMailOpensWithTheTextTyped() throws Exception {
        Launch.contactsProvider();
        TabsFragmentActivity tabs = Launch.registeredTabs();
        tabs.setMenuOpen(true);
        tabs.findViewById(R.id.more_help_click_receiver).performClick();
        HelpActivity help = (HelpActivity) Launch.openNext();
        shadowOf(help.getListView()).performItemClick(1);
        FeedbackActivity feedback = (FeedbackActivity) Launch.openNext();

        ((EditText) feedback.findViewById(R.id.feedback_text)).setText("Calls drop after a minute & more");
        feedback.findViewById(R.id.feedback_send).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(ask).getView()).setText("alice@example.com");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 200 && app.peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            ServiceHost.settle();
        }
        Intent mail = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        Uri uri = mail.getData();
        assertEquals("mailto", uri.getScheme());
        assertTrue(uri.toString(), uri.getSchemeSpecificPart().startsWith(feedback.getString(R.string.support_email) + "?"));
        assertEquals("Calls drop after a minute & more", Uri.parse("x://y?" + uri.getEncodedQuery()).getQueryParameter("body"));
        assertEquals("alice@example.com", WebApiServer.account("alice").email);
        assertEquals("alice@example.com", VippieApplication.getSettings().getAppSettings().getSetting("my_profile_email").value);
        ServiceHost.settle();
        assertFalse(ShadowToast.showedToast(feedback.getString(R.string.feedback_email_sent_error))); // it was saved
    }
}
