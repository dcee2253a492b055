package com.ralretra.messages;

import static com.ralretra.mjsip.shadows.ServiceHost.settleUntil;
import static com.ralretra.messages.MessageReceiveTest.layout;
import static com.ralretra.messages.MessageReceiveTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretra.Launch;
import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The messages tab lists the threads (unread bold, last message, filter); in a chat the typing
 * indicator goes both ways, emoticons render, a failed message is resent and its states follow the
 * peer's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageThreadsAndChatStatesTest {

    private static final String BOB = "\"4915550100\" <sip:4915550100@localhost>";

    @Test
    public void threadsListFilterTypingEmoticonsResendAndStates() throws Exception {
        Launch.contactsProvider();
        TabsFragmentActivity tabs = Launch.registeredTabs();
        ShadowPJSIPWrapper.incomingMessage("\"4915550177\" <sip:carol@localhost>", "text/plain", "Lunch?");
        ServiceHost.settle();
        ShadowPJSIPWrapper.incomingMessage(BOB, "text/plain", "Hi Alice :-)");
        ServiceHost.settle();

        tabs.tabStrip.getTabsContainer().getChildAt(TabsFragmentActivity.Tab.TAB_MESSAGES.index).performClick();
        ServiceHost.settle();
        ListView threads = (ListView) tabs.findViewById(R.id.messages_threads_list);
        settleUntil(() -> layout(threads).getChildCount() == 3);
        // Each thread with its last message, unread in bold.
        int bob = texts(threads.getChildAt(1)).contains("Hi Alice") ? 1 : 2;
        int carol = 3 - bob;
        TextView bobName = (TextView) threads.getChildAt(bob).findViewById(R.id.messages_threads_list_row_address);
        assertTrue(texts(threads.getChildAt(bob)), texts(threads.getChildAt(bob)).contains("Hi Alice"));
        assertTrue(texts(threads.getChildAt(carol)).contains("Lunch?"));
        assertEquals(Typeface.BOLD, bobName.getTypeface().getStyle() & Typeface.BOLD);

        // The filter keeps the threads whose name starts with the text typed.
        tabs.findViewById(R.id.action_search).performClick();
        ServiceHost.settle();
        SearchView search = find(tabs.getWindow().getDecorView(), SearchView.class);
        String carolName = ((TextView) threads.getChildAt(carol).findViewById(R.id.messages_threads_list_row_address))
                .getText().toString().toLowerCase();
        search.setQuery(carolName, false);
        settleUntil(() -> layout(threads).getChildCount() == 2);
        assertTrue(texts(threads.getChildAt(1)).contains("Lunch?"));
        search.setQuery("", false);
        settleUntil(() -> layout(threads).getChildCount() == 3);

        threads.performItemClick(threads.getChildAt(bob), bob, threads.getItemIdAtPosition(bob));
        Activity chat = Launch.openNext();
        ListView messages = (ListView) chat.findViewById(android.R.id.list);
        settleUntil(() -> texts(layout(messages)).contains("Hi Alice"));
        // The emoticon is drawn as an image.
        TextView bubble = (TextView) messages.getChildAt(0).findViewById(R.id.messages_list_row_text);
        assertEquals(1, ((Spanned) bubble.getText()).getSpans(0, bubble.length(), ImageSpan.class).length);

        // Bob types: the indicator shows, and goes when he stops.
        View typing = chat.findViewById(R.id.messages_typing_layout_gone_visible);
        ShadowPJSIPWrapper.incomingInfo(info("start"));
        ServiceHost.settle();
        assertEquals(View.VISIBLE, typing.getVisibility());
        ShadowPJSIPWrapper.incomingInfo(info("stop"));
        ServiceHost.settle();
        assertEquals(View.GONE, typing.getVisibility());

        // Alice types: Bob is told.
        int before = ShadowPJSIPWrapper.sent().size();
        EditText input = (EditText) chat.findViewById(R.id.edt_message_content);
        input.requestFocus();
        ServiceHost.settle();
        ShadowPJSIPWrapper.Message typed = ShadowPJSIPWrapper.sent().get(before);
        assertEquals("info/typing+xml", typed.contentType);
        assertTrue(typed.body.contains("<typing_state>start</typing_state>"));

        // The stack can't deliver: the message shows the send error.
        ShadowPJSIPWrapper.setMessageStatus("4915550100", 503);
        input.setText("Are you there?");
        chat.findViewById(R.id.btn_message_send).performClick();
        ServiceHost.settle();
        settleUntil(() -> texts(lastRow(messages)).contains(chat.getString(R.string.send_error))); // the chat reloads on a thread of its own
        View row = lastRow(messages);
        assertTrue(texts(row), texts(row).contains(chat.getString(R.string.send_error)));

        // Resent from the context menu, it goes out.
        ShadowPJSIPWrapper.setMessageStatus("4915550100", 200);
        before = ShadowPJSIPWrapper.sent().size();
        row.performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        int resend = -1;
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemAtPosition(i).toString().equals(chat.getString(R.string.menu_resend))) {
                resend = i;
            }
        }
        items.performItemClick(null, resend, resend);
        ServiceHost.settle();
        assertEquals(before + 1, ShadowPJSIPWrapper.sent().size());
        ShadowPJSIPWrapper.Message resent = ShadowPJSIPWrapper.sent().get(ShadowPJSIPWrapper.sent().size() - 1);
        assertTrue(resent.body, resent.body.matches("~\\[ID:\\w+\\]Are you there\\?\\s*"));
        settleUntil(() -> lastRow(messages).findViewById(R.id.messages_message_sent).getVisibility() == View.VISIBLE);

        // Bob's phone confirms delivery, then reading.
        String id = resent.body.substring("~[ID:".length(), resent.body.indexOf(']'));
        ShadowPJSIPWrapper.incomingMessage(BOB, "text/plain", "~[CONF:" + id + "]");
        ServiceHost.settle();
        settleUntil(() -> lastRow(messages).findViewById(R.id.messages_message_delivered).getVisibility() == View.VISIBLE);
        ShadowPJSIPWrapper.incomingMessage(BOB, "text/plain", "~[READ:" + id + "]");
        ServiceHost.settle();
        settleUntil(() -> lastRow(messages).findViewById(R.id.messages_message_read).getVisibility() == View.VISIBLE);
    }

    private static String info(String state) {
        return "INFO sip:alice@localhost SIP/2.0\r\nFrom: " + BOB + ";tag=7\r\nTo: <sip:alice@localhost>\r\n"
                + "Content-Type: info/typing+xml\r\n\r\n<?xml version=\"1.0\" encoding=\"UTF-8\"?><info><typing_state>"
                + state + "</typing_state></info>";
    }

    private static View lastRow(ListView messages) {
        layout(messages);
        for (int i = messages.getChildCount() - 1; i >= 0; i--) {
            if (messages.getChildAt(i).findViewById(R.id.messages_list_row_text) != null) {
                return messages.getChildAt(i);
            }
        }
        throw new AssertionError("no message row");
    }

    private static <V> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                V found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
