package com.ralretra.accounts.presence;

import static com.ralretra.mjsip.shadows.ServiceHost.settleUntil;
import static com.ralretra.contacts.ContactsFragmentTest.addPhoneContact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretra.Launch;
import com.ralretra.connect.R;
import com.ralretra.contacts.ContactInfoActivity;
import com.ralretra.contacts.ContactsList;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebApiServer;

/**
 * Presence: the own text status typed in the drawer is published over SIP and sent to the server; a
 * contact who is an app user shows online, with the server's text status and last active, on the
 * contacts list and the contact screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenceTest {

    @Test
    public void ownStatusIsPublishedAndAContactsPresenceShows() throws Exception {
        Launch.contactsProvider();
        Launch.webApi();
        WebApiServer.Account bob = WebApiServer.addAccount("48600100300", "pw", "48", "600100300");
        bob.textStatus = "At lunch";
        bob.lastActive = System.currentTimeMillis();
        addPhoneContact("Bob Stone", "+48600100300");
        TabsFragmentActivity tabs = Launch.registeredTabs();

        tabs.setMenuOpen(true);
        TextView status = tabs.findViewById(R.id.contact_info_status);
        status.setText("In a meeting");
        status.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settleUntil(() -> "In a meeting".equals(WebApiServer.account("alice").textStatus));
        String user = ShadowPJSIPWrapper.accounts().get(0).user;
        Object[] published = ShadowPJSIPWrapper.published(user);
        assertTrue(user, published != null && String.valueOf(published[1]).contains("In a meeting"));
        tabs.setMenuOpen(false);

        tabs.findViewById(R.id.contacts_filter_all).performClick();
        ServiceHost.settle();
        ListView list = ((ContactsList) tabs.findViewById(R.id.contacts_list)).getList();
        settleUntil(() -> list.getAdapter().getCount() == 2); // the contacts load on an AsyncTask's thread
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getItemIdAtPosition(1));
        ServiceHost.settle();
        ContactInfoActivity info = (ContactInfoActivity) Launch.openNext();
        ImageView icon = info.findViewById(R.id.avatar_status_icon);
        settleUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_online);
        settleUntil(() -> "At lunch".equals(((TextView) info.findViewById(R.id.contact_info_status)).getText().toString())); // getBuddyStatus, a call of its own
        assertEquals("At lunch", ((TextView) info.findViewById(R.id.contact_info_status)).getText().toString());
        assertFalse(((TextView) info.findViewById(R.id.contact_info_status_online_date)).getText().toString().isEmpty());
        ImageView rowIcon = list.getAdapter().getView(1, null, list).findViewById(R.id.avatar_status_icon);
        assertEquals(R.drawable.ic_online, shadowOf(rowIcon.getDrawable()).getCreatedFromResId());
    }
}
