package com.ralretra.messages;

import static com.ralretra.mjsip.shadows.ServiceHost.settleUntil;
import static com.ralretra.messages.MessageReceiveTest.layout;
import static com.ralretra.messages.MessageReceiveTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretra.Launch;
import com.ralretra.connect.R;
import com.ralretra.contacts.ContactsFragmentTest;
import com.ralretra.contacts.ContactsList;
import com.ralretra.messages.groupchat.GroupEntityRepository;
import com.ralretra.messages.groupchat.GroupMember;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

import standin.WebApiServer;

/** A group made from picked contacts gets a subject, sends and receives messages, adds and removes a member, makes and drops an admin, and is left; its event lines show. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    @Test
    public void createSubjectMessagesMembersAdminsAndLeave() throws Exception {
        Launch.contactsProvider();
        Launch.webApi();
        WebApiServer.addAccount("48600100300", "pw", "48", "600100300");
        WebApiServer.addAccount("48600100400", "pw", "48", "600100400");
        ContactsFragmentTest.addPhoneContact("Bob Stone", "+48600100300");
        ContactsFragmentTest.addPhoneContact("Carol Moss", "+48600100400");
        WebApiServer.addAccount("48600100500", "pw", "48", "600100500");
        ContactsFragmentTest.addPhoneContact("Dan Roe", "+48600100500");
        TabsFragmentActivity tabs = Launch.registeredTabs();
        tabs.tabStrip.getTabsContainer().getChildAt(TabsFragmentActivity.Tab.TAB_MESSAGES.index).performClick();
        ServiceHost.settle();
        shadowOf(tabs).clickMenuItem(R.id.action_threads_new_group);
        Activity chat = Launch.openNext();

        // Bob and Carol are picked: the group is made with them.
        pick(chat, chat.findViewById(R.id.btn_pick_contact), "Bob Stone", "Carol Moss");
        settleUntil(() -> WebApiServer.group(1) != null && WebApiServer.group(1).members.size() == 3); // the server adds them after the group
        assertEquals("[alice, 48600100300, 48600100400]", WebApiServer.group(1).members.keySet().toString());

        // The subject is set from the drawer; the server's notice shows as an event line.
        View drawer = chat.findViewById(R.id.gc_drawer);
        settleUntil(() -> texts(drawer).contains("Bob Stone"));
        chat.findViewById(R.id.gc_change_name_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.set_gc_subject_et)).setText("Hiking");
        dialog.findViewById(R.id.base_dialog_ok).performClick();
        settleUntil(() -> "Hiking".equals(WebApiServer.group(1).subject));
        ListView messages = (ListView) chat.findViewById(android.R.id.list);
        String changed = chat.getString(R.string.gc_notification_subject);
        settleUntil(() -> texts(layout(messages)).contains(changed));

        // A message goes to the group by HTTP; Bob's answer comes over SIP.
        ((EditText) chat.findViewById(R.id.edt_message_content)).setText("Saturday?");
        chat.findViewById(R.id.btn_message_send).performClick();
        settleUntil(() -> texts(layout(messages)).contains("Saturday?"));
        settleUntil(() -> !WebApiServer.group(1).messages.isEmpty()); // sent by HTTP on an AsyncTask's thread
        String[] sent = WebApiServer.group(1).messages.get(0);
        assertEquals("alice", sent[0]);
        assertTrue(sent[1], sent[1].contains("Saturday?"));
        ShadowPJSIPWrapper.incomingMessage("\"Bob\" <sip:48600100300@localhost>", "text/plain",
                "~[GC M:'MG' GID:1 MID:90]Count me in");
        settleUntil(() -> texts(layout(messages)).contains("Count me in"));
        // His smile shows as an image in the group's preview on the messages tab too.
        ShadowPJSIPWrapper.incomingMessage("\"Bob\" <sip:48600100300@localhost>", "text/plain",
                "~[GC M:'MG' GID:1 MID:91]See you :-)");
        settleUntil(() -> texts(layout(messages)).contains("See you"));
        ListView threads = (ListView) tabs.findViewById(R.id.messages_threads_list);
        settleUntil(() -> texts(layout(threads)).contains("See you"));
        CharSequence preview = ((TextView) threads.getChildAt(1).findViewById(R.id.messages_threads_list_row_thumbnail)).getText();
        assertTrue(preview.toString(), preview instanceof Spanned
                && ((Spanned) preview).getSpans(0, preview.length(), ImageSpan.class).length == 1);

        // Dan is added from the drawer, then removed from his row's menu; each change shows as a line.
        pick(chat, chat.findViewById(R.id.gc_add_member_icon), "Dan Roe");
        settleUntil(() -> WebApiServer.group(1).members.containsKey("48600100500"));
        String added = String.format(chat.getString(R.string.gc_notification_added), "Dan Roe");
        settleUntil(() -> texts(layout(messages)).contains(added));
        ListView participants = (ListView) chat.findViewById(R.id.gc_drawer_list);
        settleUntil(() -> texts(layout(participants)).contains("Dan Roe"));
        rowMenu(chat, participants, "Dan Roe", R.string.gc_menu_delete_user);
        ServiceHost.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_ok).performClick();
        settleUntil(() -> "d".equals(WebApiServer.group(1).members.get("48600100500")[1]));
        String removed = String.format(chat.getString(R.string.gc_notification_deleted), "Dan Roe");
        settleUntil(() -> texts(layout(messages)).contains(removed));

        // Carol is made an admin, then dropped again, from her row's menu.
        rowMenu(chat, participants, "Carol Moss", R.string.gc_menu_add_admin);
        settleUntil(() -> WebApiServer.group(1).admins.contains("48600100400"));
        settleUntil(() -> isAdmin(participants, "48600100400"));
        rowMenu(chat, participants, "Carol Moss", R.string.gc_menu_del_admin);
        settleUntil(() -> !WebApiServer.group(1).admins.contains("48600100400"));

        // Meanwhile Alice has lost her admin right on the server: her next change is refused, and its progress goes.
        synchronized (WebApiServer.class) {
            WebApiServer.group(1).admins.remove("alice");
        }
        rowMenu(chat, participants, "Carol Moss", R.string.gc_menu_delete_user);
        ServiceHost.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_ok).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        settleUntil(() -> !progress.isShowing());
        assertEquals("w", WebApiServer.group(1).members.get("48600100400")[1]);

        // Alice leaves: the group says so and she is no longer a member.
        chat.findViewById(R.id.gc_action_btn_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_ok).performClick();
        settleUntil(() -> "l".equals(WebApiServer.group(1).members.get("alice")[1]));
        settleUntil(() -> texts(layout(messages)).contains(chat.getString(R.string.gc_notification_group_leave)));

        // Closing the chat lets go of its list: neither the group nor the contacts store still tells it of changes.
        Object adapter = ((HeaderViewListAdapter) messages.getAdapter()).getWrappedAdapter();
        ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(chat), "controller")).pause().stop().destroy();
        assertFalse(((Set<?>) ReflectionHelpers.getField(GroupEntityRepository.getInstance(), "listeners"))
                .contains(ReflectionHelpers.getField(adapter, "messageListener")));
        assertFalse(((Set<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(adapter, "contactManager"), "listeners"))
                .contains(ReflectionHelpers.getField(adapter, "contactListener")));
    }

    private static boolean isAdmin(ListView participants, String login) {
        for (int i = 0; i < participants.getAdapter().getCount(); i++) {
            GroupMember member = (GroupMember) participants.getAdapter().getItem(i);
            if (login.equals(member.login)) {
                return member.admin;
            }
        }
        return false;
    }

    /** Opens the menu of the participant's row in the drawer and picks the item with that label. */
    private static void rowMenu(Activity chat, ListView participants, String name, int label) {
        int row = 0;
        while (!texts(layout(participants).getChildAt(row)).contains(name)) {
            row++;
        }
        participants.showContextMenuForChild(participants.getChildAt(row));
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int item = -1;
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getItemAtPosition(i).toString().equals(chat.getString(label))) {
                item = i;
            }
        }
        menu.performItemClick(null, item, item);
    }

    /** Picks the named contacts on the picker that the button opens, and hands them back to the chat. */
    static void pick(Activity chat, View button, String... names) throws Exception {
        button.performClick();
        ServiceHost.settle();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity picker = Launch.openNext();
        settleUntil(() -> ((ContactsList) picker.findViewById(R.id.contacts_list)).getList().getCount() > names.length); // loaded on an AsyncTask's thread
        tapRows(picker, names);
        picker.findViewById(R.id.contacts_invite_container).performClick();
        ServiceHost.settle();
        shadowOf(chat).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ServiceHost.settle();
    }

    /** Taps the picker's rows of these names. */
    static void tapRows(Activity picker, String... names) {
        ListView list = ((ContactsList) picker.findViewById(R.id.contacts_list)).getList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.contacts_row_name);
            if (name != null && java.util.Arrays.asList(names).contains(name.getText().toString())) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
            }
        }
    }
}
