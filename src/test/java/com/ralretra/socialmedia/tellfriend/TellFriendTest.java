package com.ralretra.socialmedia.tellfriend;

import static com.ralretra.mjsip.shadows.ServiceHost.settleUntil;
import static com.ralretra.contacts.ContactsFragmentTest.addPhoneContact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;
import com.ralretra.Launch;
import com.ralretra.connect.R;
import com.ralretra.tagmanager.ContainerValues;
import com.ralretra.contacts.ContactsFragmentActivity;
import com.ralretra.contacts.ContactsList;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebApiServer;

/**
 * Tell a friend from the drawer: the SMS invite goes to a number picked from the contacts (the picker lists the app users), e-mail,
 * Facebook, Twitter and Google+ carry the invite, and "who invited me" sends the recommendation of
 * the app user picked.
 */
@RunWith(RobolectricTestRunner.class)
public class TellFriendTest {

    @Test
    public void invitesCarryTheTextAndTheInviterIsSent() throws Exception {
        Launch.contactsProvider();
        Launch.webApi();
        WebApiServer.addAccount("48600100300", "pw", "48", "600100300");
        addPhoneContact("Bob Stone", "+48600100300");
        TabsFragmentActivity tabs = Launch.registeredTabs();
        tabs.setMenuOpen(true);
        tabs.findViewById(R.id.more_tell_friends_click_receiver).performClick();
        TellFriendActivity tell = (TellFriendActivity) Launch.openNext();
        String url = tell.getString(R.string.tell_friend_invite_url);

        tell.findViewById(R.id.tell_sms_container).performClick();
        pick(tell, "Bob Stone"); // the picker lists the app users
        Intent sms = next();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+48600100300", sms.getDataString().replace(" ", ""));
        assertTrue(sms.getStringExtra("sms_body").contains(url));

        tell.findViewById(R.id.tell_mail_container).performClick();
        Intent mail = next();
        assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:") && android.net.Uri.decode(mail.getDataString()).contains("body=" + tell.getString(R.string.tell_friend_invite_text, tell.getString(com.ralretra.mjsip.R.string.app_name), url)));

        tell.findViewById(R.id.tell_facebook_container).performClick();
        String shared = ContainerValues.getString("Invite_Facebook_URL"); // the tag manager container's invite page
        assertEquals(shared, ShareDialog.getShared().get(0).getContentUrl().toString());
        tell.findViewById(R.id.tell_twitter_container).performClick();
        assertEquals(Tweet.class.getName(), next().getComponent().getClassName());
        tell.findViewById(R.id.tell_google_container).performClick();
        Intent plus = next();
        assertEquals(Intent.ACTION_SEND, plus.getAction());
        assertTrue(plus.getStringExtra(Intent.EXTRA_TEXT).contains(shared));

        tell.findViewById(R.id.tell_who_invites).performClick();
        pick(tell, "Bob Stone");
        settleUntil(() -> "48600100300".equals(WebApiServer.account("alice").invitedBy));
    }

    /** Picks the contact by its name on the picker the click opened, and hands its result back. */
    private static void pick(Activity caller, String name) throws Exception {
        ServiceHost.settle();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        ContactsFragmentActivity picker = (ContactsFragmentActivity) Launch.openNext();
        ListView list = ((ContactsList) picker.findViewById(R.id.contacts_list)).getList();
        settleUntil(() -> list.getAdapter().getCount() == 2); // the contacts load on an AsyncTask's thread
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.contacts_row_name);
            if (row != null && name.equals(row.getText().toString())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
            }
        }
        ServiceHost.settle();
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ServiceHost.settle();
    }

    private static Intent next() {
        ServiceHost.settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
