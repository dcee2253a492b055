package com.ralretra.accounts.profile;

import static com.ralretra.mjsip.shadows.ServiceHost.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralretra.Launch;
import com.ralretra.accounts.profile.dialogs.PasswordDialog;
import com.ralretra.accounts.profile.dialogs.VippieIdDialog;
import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.settings.SettingsActivity;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WebApiServer;

/**
 * My profile from the drawer: the server's profile shows; the app ID is set once (one in use is
 * refused); a password is set, a wrong old one refused, then changed; the details edited are saved
 * to the server when the screen is left; the caller ID is chosen in the settings from the account's
 * numbers.
 */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    @Test
    public void profileLoadsAndItsFieldsAreSaved() throws Exception {
        Launch.contactsProvider();
        Launch.webApi();
        WebApiServer.Account alice = WebApiServer.account("alice");
        alice.firstName = "Alice";
        alice.lastName = "Smith";
        alice.email = "alice@example.com";
        WebApiServer.addAccount("48600100300", "pw", "48", "600100300").appId = "taken";
        alice.dids.add(new String[] {"48221234567", "PL", "2027-01-01", "a"});
        TabsFragmentActivity tabs = Launch.registeredTabs();
        tabs.setMenuOpen(true);
        tabs.findViewById(R.id.more_top_up_click_receiver).performClick();
        ActivityController<MyProfileActivity> controller = open(MyProfileActivity.class);
        MyProfileActivity profile = controller.get();
        TextView password = profile.findViewById(R.id.profile_password_val);
        settleUntil(() -> password.hasOnClickListeners());
        assertEquals("Alice Smith", ((TextView) profile.findViewById(R.id.profile_name_val)).getText().toString());
        assertEquals("alice@example.com", ((TextView) profile.findViewById(R.id.profile_email_val)).getText().toString());

        TextView appId = profile.findViewById(R.id.profile_vippie_id_val);
        appId.performClick();
        VippieIdDialog idDialog = (VippieIdDialog) ShadowDialog.getLatestDialog();
        idDialog.input.setText("Taken");
        idDialog.okButton.performClick();
        settleUntil(() -> profile.getString(R.string.set_username_already_in_use_please_choose_another)
                .equals(idDialog.hintView.getText().toString()));
        idDialog.input.setText("alice.w");
        idDialog.okButton.performClick();
        settleUntil(() -> "alice.w".equals(appId.getText().toString()));
        assertEquals("alice.w", alice.appId);
        assertTrue(!appId.hasOnClickListeners());

        password.performClick();
        passwords(null, "abcdef", "abcdef");
        settleUntil(() -> "******".equals(password.getText().toString()));
        assertEquals("abcdef", alice.userPassword);
        password.performClick();
        passwords("wrong1", "ghijkl", "ghijkl");
        settleUntil(() -> profile.getString(R.string.password_wrong_old_pass).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("abcdef", alice.userPassword);
        password.performClick();
        passwords("abcdef", "ghijkl", "ghijkl");
        settleUntil(() -> profile.getString(R.string.password_changed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("ghijkl", alice.userPassword);

        profile.findViewById(R.id.profile_details_section).performClick();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        DetailsActivity details = open(DetailsActivity.class).get();
        ((EditText) details.findViewById(R.id.profile_first_name_val)).setText("Alicia");
        ((EditText) details.findViewById(R.id.profile_city_val)).setText("Krakow");
        Spinner country = details.findViewById(R.id.details_country_spiner);
        for (int i = 0; i < country.getCount(); i++) {
            if (country.getItemAtPosition(i).toString().contains("[DE]")) {
                country.setSelection(i);
            }
        }
        ServiceHost.settle();
        details.findViewById(R.id.profile_birthday_val).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1990, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        details.finish();
        ServiceHost.settle();
        shadowOf(profile).receiveResult(request, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        controller.pause().stop().destroy();
        settleUntil(() -> "Alicia".equals(alice.firstName));
        assertEquals("Krakow", alice.city);
        assertEquals("DE", alice.country);
        assertEquals("1990-05-17", alice.birthday);
        assertEquals("Smith", alice.lastName);

        // The birthday deleted on the details screen is no longer the server's.
        tabs.setMenuOpen(true);
        tabs.findViewById(R.id.more_top_up_click_receiver).performClick();
        ActivityController<MyProfileActivity> again = open(MyProfileActivity.class);
        TextView againPassword = again.get().findViewById(R.id.profile_password_val);
        settleUntil(() -> againPassword.hasOnClickListeners());
        again.get().findViewById(R.id.profile_details_section).performClick();
        request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        details = open(DetailsActivity.class).get();
        details.findViewById(R.id.profile_birthday_val).performClick();
        date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        details.finish();
        ServiceHost.settle();
        shadowOf(again.get()).receiveResult(request, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        again.pause().stop().destroy();
        settleUntil(() -> !"1990-05-17".equals(alice.birthday));

        tabs.setMenuOpen(true);
        tabs.findViewById(R.id.more_settings_click_receiver).performClick();
        SettingsActivity settings = (SettingsActivity) Launch.openNext();
        ListView list = settings.getListView();
        Preference chooser = settings.findPreference("settings_screen_display_name_chooser");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == chooser) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
            }
        }
        ServiceHost.settle();
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        UserDidNumberActivity numbers = open(UserDidNumberActivity.class).get();
        RadioGroup group = (RadioGroup) ((LinearLayout) numbers.findViewById(R.id.radiogroup_holder)).getChildAt(0);
        settleUntil(() -> group.getChildCount() >= 2);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (((RadioButton) group.getChildAt(i)).getText().toString().contains("48221234567")) {
                group.getChildAt(i).performClick();
            }
        }
        numbers.finish();
        shadowOf(settings).receiveResult(pick, shadowOf(numbers).getResultCode(), shadowOf(numbers).getResultIntent());
        ServiceHost.settle();
        assertEquals("48221234567", settings.getPreferenceScreen().getSharedPreferences().getString("settings_key_display_name", ""));
    }

    /** Fills the password dialog that the click opened (old null: the dialog that sets the first one) and confirms it. */
    private static void passwords(String old, String fresh, String confirm) {
        PasswordDialog dialog = (PasswordDialog) ShadowDialog.getLatestDialog();
        assertEquals(old != null, dialog.findViewById(R.id.set_password_old_password_section).getVisibility() == View.VISIBLE);
        if (old != null) {
            ((EditText) dialog.findViewById(R.id.enter_old_password)).setText(old);
        }
        ((EditText) dialog.findViewById(R.id.enter_password)).setText(fresh);
        ((EditText) dialog.findViewById(R.id.confirm_password)).setText(confirm);
        dialog.okButton.performClick();
        ServiceHost.settle();
    }

    /** Opens the activity the app started last, as Launch.openNext does, keeping its controller. */
    private static <T extends Activity> ActivityController<T> open(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup().visible().windowFocusChanged(true);
        ServiceHost.settle();
        return controller;
    }
}
