package com.ralretra.registration;

import static com.ralretra.mjsip.shadows.ServiceHost.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.facebook.FacebookActivity;
import com.ralretra.Launch;
import com.ralretra.Main;
import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.settings.AppSettings;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebApiServer;

/**
 * Facebook sign-in on Begin for a Facebook account that the operator linked to alice's account: the
 * token goes to social-signin/facebook, alice's credentials and profile number are stored and the
 * tabs open with SIP registered.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {

    @Test
    public void aLinkedFacebookAccountLogsIn() throws Exception {
        Launch.contactsProvider();
        Launch.webApi();
        // the sign-in page's id for an account typed on it (see standin.AccountPageActivity)
        WebApiServer.account("alice").facebookId = Long.toString("alice@example.com".toLowerCase(Locale.ROOT).hashCode() & 0xffffffffL);
        AppSettings settings = VippieApplication.getSettings().getAppSettings();
        settings.getSetting("was_intro").setBoolean(true);
        settings.save();
        Robolectric.buildActivity(Main.class).setup();
        ServiceHost.settle();
        BeginActivity begin = (BeginActivity) Launch.openNext();

        begin.findViewById(R.id.begin_sign_facebook_click_receiver).performClick();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FacebookActivity page = Robolectric.buildActivity(FacebookActivity.class, request).setup().get();
        ((EditText) page.findViewById(android.R.id.text1)).setText("alice@example.com");
        page.findViewById(android.R.id.button1).performClick();
        shadowOf(begin).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        AppSettings stored = VippieApplication.getSettings().getAppSettings();
        assertEquals("alice", stored.getSetting("settings_key_user_name").value);
        assertEquals("secret", stored.getSetting("settings_key_password").value);
        assertEquals("48600100200", stored.getSetting("settings_key_registration_username").value);
        assertEquals(Main.class, Launch.openNext().getClass());
        assertTrue(Launch.openNext() instanceof TabsFragmentActivity);
        settleUntil(() -> VippieApplication.getInstance().sipManager.isRegistered());
    }
}
