package com.ralretra.recents;

import static com.ralretra.dialer.OutgoingCallTest.dial;
import static com.ralretra.dialer.OutgoingCallTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretra.Launch;
import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.contacts.ContactInfoActivity;
import com.ralretra.messages.MessagesFragmentActivity;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The calls log with several calls of each kind and voicemails: the all, missed and voicemail filters, a row's
 * context menu (details, message, delete) and delete all; closed, with the tabs made again, it leaves only the new
 * dialpad listening to the voicemail box.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsLogMenuTest {

    private static final String BOB = "\"Bob\" <sip:int48601234567@localhost>";
    private static final String CAROL = "\"Carol\" <sip:48602222333@localhost>";

    /** The call screen closed and brought the tabs back; the app restarts its registration, which takes it a second. */
    private static void callOver() {
        assertEquals("ACTION_RESTORE", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ServiceHost.settle();
    }

    private static void missed(String from) throws Exception {
        int id = ShadowPJSIPWrapper.incomingCall(from, false);
        ServiceHost.settle();
        Launch.openNext();
        ShadowPJSIPWrapper.remoteHangup(id);
        ServiceHost.settle();
        callOver();
    }

    private static void answered(String from) throws Exception {
        ShadowPJSIPWrapper.incomingCall(from, false);
        ServiceHost.settle();
        Activity screen = Launch.openNext();
        screen.findViewById(R.id.active_main_accept_call).performClick();
        ServiceHost.settle();
        screen.findViewById(R.id.active_main_call_end).performClick();
        ServiceHost.settle();
        callOver();
    }

    private static void dialed(TabsFragmentActivity tabs, String number) throws Exception {
        dial(tabs, number);
        View dialpad = tabs.findViewById(R.id.dialer_dialpad);
        Launch.openNext().findViewById(R.id.active_main_call_end).performClick();
        ServiceHost.settle();
        callOver();
        while (((com.ralretra.dialer.widget.Dialpad) dialpad).getNumber().length() > 0) {
            tap(dialpad.findViewById(R.id.dialpad_btn_bckspace));
        }
    }

    /** The rows shown, each as its name and status (a voicemail row: its sender and "voicemail"). */
    private static List<String> rows(ListView list) {
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.calllog_row_name);
            rows.add(name != null ? name.getText() + " " + ((TextView) row.findViewById(R.id.calllog_row_status)).getText()
                    : ((TextView) row.findViewById(R.id.voicemail_from)).getText() + " voicemail");
        }
        return rows;
    }

    private static void filter(Activity log, int id) {
        log.findViewById(id).performClick();
        ServiceHost.settle();
    }

    /** Long-presses the row and picks the item of its context menu. */
    private static void menu(ListView list, int position, int item) {
        shadowOf(list).populateItems();
        assertTrue(list.getChildAt(position).performLongClick());
        ServiceHost.settle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        String title = list.getContext().getString(item);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                shadowOf(items).performItemClick(i);
                ServiceHost.settle();
                return;
            }
        }
        throw new AssertionError("no " + title);
    }

    @Test
    public void filtersRowMenuAndDeleteAll() throws Exception {
        Launch.contactsProvider();
        TabsFragmentActivity tabs = Launch.registeredTabs();
        missed(BOB);
        missed(BOB);
        answered(CAROL);
        dialed(tabs, "605555666");
        ShadowPJSIPWrapper.incomingMessage("sip:voicemail@localhost", "application/xml", "<?xml version=\"1.0\"?>"
                + "<voicemail_messages>"
                + "<voicemail_message><id>7</id><caller_ani>48601234567</caller_ani><display_name>Bob</display_name>"
                + "<message_type>0</message_type><message_start>2026-12-16 10:00:00</message_start><duration>12</duration></voicemail_message>"
                + "<voicemail_message><id>8</id><caller_ani>48602222333</caller_ani><display_name>Carol</display_name>"
                + "<message_type>0</message_type><message_start>2026-12-16 11:00:00</message_start><duration>5</duration></voicemail_message>"
                + "</voicemail_messages>");
        ServiceHost.settle();

        tabs.viewPager.setCurrentItem(TabsFragmentActivity.Tab.TAB_DIALPAD.index);
        ServiceHost.settle();
        tabs.findViewById(R.id.dialpad_btn_callsLog).performClick();
        ServiceHost.settle();
        Activity log = Launch.openNext();
        ListView list = (ListView) log.findViewById(android.R.id.list);
        List<String> all = List.of("605555666 Outgoing call", "Carol Incoming call", "Bob Missed call(2)",
                "Carol voicemail", "Bob voicemail");
        await(list, all);
        View empty = log.findViewById(R.id.calllog_message); // "No calls yet", shown only without rows
        assertEquals(View.GONE, empty.getVisibility());
        filter(log, R.id.call_log_filter_missed);
        await(list, List.of("Bob Missed call(2)"));
        assertEquals(View.GONE, empty.getVisibility());
        filter(log, R.id.call_log_selection_stub);
        assertEquals(List.of("Carol voicemail", "Bob voicemail"), rows(list));
        filter(log, R.id.call_log_filter_in_out);
        assertEquals(all, rows(list));

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        menu(list, 0, R.string.menu_details);
        Intent details = app.getNextStartedActivity();
        assertEquals(ContactInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1, details.getLongArrayExtra("extra_call_log_ids").length);

        menu(list, 1, R.string.menu_send_msg);
        Intent chat = app.getNextStartedActivity();
        assertEquals(MessagesFragmentActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("48602222333", chat.getStringExtra("EXTRA_LOGIN"));

        menu(list, 2, R.string.menu_delete);
        await(list, List.of("605555666 Outgoing call", "Carol Incoming call", "Bob Missed call",
                "Carol voicemail", "Bob voicemail"));
        menu(list, 2, R.string.menu_delete_all);
        await(list, List.of("605555666 Outgoing call", "Carol Incoming call", "Carol voicemail", "Bob voicemail"));
        assertEquals(2, VippieApplication.getRecentsManager().findByNumber(null).length);

        // The log closed and the tabs made again (a rotation): only the new dialpad listens to the voicemail box.
        ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(log), "controller")).pause().stop().destroy();
        ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(tabs), "controller")).recreate();
        ServiceHost.settle();
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(VippieApplication.getVoicemailManager(), "listeners")).size());
    }

    /** The log reloads on its own thread after a change. */
    private static void await(ListView list, List<String> expected) throws InterruptedException {
        for (int i = 0; i < 200 && !expected.equals(rows(list)); i++) {
            Thread.sleep(25);
            ServiceHost.settle();
        }
        assertEquals(expected, rows(list));
    }
}
