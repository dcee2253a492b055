package com.ralretra.registration;

import static com.ralretra.mjsip.shadows.ServiceHost.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.ralretra.Launch;
import com.ralretra.Main;
import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.registration.fragment.SingleActivityRegistration;
import com.ralretra.settings.AppSettings;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.WebApiServer;

/**
 * Google sign-in on Begin for a Google account that no account is linked to: the token goes to
 * social-signin/google, the social registration opens with the Google profile, and the number with
 * its SMS code registers an account linked to that Google account; the tabs send it the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignUpTest {

    @Test
    public void aNewGoogleAccountRegistersThroughTheSocialRegistration() throws Exception {
        Launch.contactsProvider();
        Launch.webApi();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("pl");
        AppSettings settings = VippieApplication.getSettings().getAppSettings();
        settings.getSetting("was_intro").setBoolean(true);
        settings.save();
        Robolectric.buildActivity(Main.class).setup();
        ServiceHost.settle();
        BeginActivity begin = (BeginActivity) Launch.openNext();

        // the Google page, cancelled first: Begin stays usable, with no "Loading..." over it
        begin.findViewById(R.id.begin_sign_google_click_receiver).performClick();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SignInHubActivity page = Robolectric.buildActivity(SignInHubActivity.class, request).setup().get();
        page.findViewById(android.R.id.button2).performClick();
        shadowOf(begin).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        ServiceHost.settle();
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // then the person signs in there, and its answer comes back to Begin
        begin.findViewById(R.id.begin_sign_google_click_receiver).performClick();
        request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        page = Robolectric.buildActivity(SignInHubActivity.class, request).setup().get();
        ((EditText) page.findViewById(android.R.id.text1)).setText("bob@example.com");
        ((EditText) page.findViewById(android.R.id.text2)).setText("Bob Brown");
        page.findViewById(android.R.id.button1).performClick();
        shadowOf(begin).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        SingleActivityRegistration registration = (SingleActivityRegistration) Launch.openNext();
        View social = registration.getSupportFragmentManager().findFragmentById(R.id.single_screen_register_social).getView();
        assertEquals("Bob Brown", ((EditText) social.findViewById(R.id.registration_name_value)).getText().toString());
        assertEquals("bob@example.com", ((EditText) social.findViewById(R.id.registration_email_value)).getText().toString());
        ((EditText) social.findViewById(R.id.registration_phone_number_value)).setText("600500600");
        social.findViewById(R.id.registration_register_button).performClick();
        settleUntil(() -> !WebApiServer.smsSent("48600500600").isEmpty()
                && social.findViewById(R.id.verification_code_value).isShown());

        String code = WebApiServer.smsSent("48600500600").get(0).replaceAll("\\D", "");
        ((EditText) social.findViewById(R.id.verification_code_value)).setText(code);
        social.findViewById(R.id.registration_send_code_button).performClick();
        settleUntil(() -> registration.isFinishing());
        WebApiServer.Account account = WebApiServer.account(settings.getSetting("settings_key_user_name").value);
        assertEquals("48600500600", account.number);
        assertTrue(!account.googleId.isEmpty());
        assertEquals("Bob Brown", settings.getSetting("my_profile_name").value);
        Activity promotion = Launch.openNext();
        assertEquals(PromotionActivity.class, promotion.getClass());

        // on to the tabs, which send the profile typed at registration to the account
        promotion.findViewById(R.id.trial_exit).performClick();
        assertEquals(Main.class, Launch.openNext().getClass());
        assertEquals(TabsFragmentActivity.class, Launch.openNext().getClass());
        settleUntil(() -> "Bob".equals(account.firstName) && "Brown".equals(account.lastName)
                && VippieApplication.getInstance().sipManager.isRegistered());
        assertEquals("bob@example.com", account.email);
    }
}
