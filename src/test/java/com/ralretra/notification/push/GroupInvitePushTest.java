package com.ralretra.notification.push;

import static com.ralretra.mjsip.shadows.ServiceHost.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.ralretra.Launch;
import com.ralretra.connect.R;
import com.ralretra.messages.GroupChatFragment;
import com.ralretra.messages.MessagesFragmentActivity;
import com.ralretra.messages.groupchat.ChatState;
import com.ralretra.messages.groupchat.GroupEntityRepository;
import com.ralretra.mjsip.shadows.ServiceHost;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.WebApiServer;

/** Bob makes a group with Alice invited; its invite push opens the push screen, she joins there and the group chat opens. */
@RunWith(RobolectricTestRunner.class)
public class GroupInvitePushTest {

    @Test
    public void inviteJoinedFromItsPushOpensTheGroupChat() throws Exception {
        Launch.contactsProvider();
        Launch.pushService();
        Launch.webApi();
        WebApiServer.addAccount("48600100300", "pw", "48", "600100300");
        Launch.registeredTabs();
        settleUntil(() -> !WebApiServer.account("alice").pushToken.isEmpty());

        // Bob makes a group with Alice in it, through gch.ashx as his app would.
        assertEquals(200, post(WebApiServer.start() + "/gch.ashx", "l", "48600100300", "p", "pw", "gm", "addGroup",
                "pm", "{\"gs\":\"Hiking\",\"dn\":\"Bob\",\"gm\":[{\"l\":\"alice\",\"dn\":\"Alice\"}]}"));
        assertEquals("w", WebApiServer.group(1).members.get("alice")[1]);

        // The invite push opens the push screen with the invite; Alice joins.
        assertTrue(WebApiServer.sendPush("alice",
                Map.of("key", "gc_ng", "gid", "1", "cl", "48600100300", "cdn", "48600100300")));
        ServiceHost.settle();
        Activity push = Launch.openNext();
        assertEquals(PushNotificationActivity.class, push.getClass());
        TextView invite = push.findViewById(R.id.groupchat_text_invite_user);
        settleUntil(() -> invite.getText().toString().contains("600100300"));
        push.findViewById(R.id.push_invite_join).performClick();
        settleUntil(() -> "j".equals(WebApiServer.group(1).members.get("alice")[1]));
        // The invite is kept as joined.
        settleUntil(() -> GroupEntityRepository.getInstance().getStatus(1) == ChatState.GroupChatState.JOINED);

        // The group chat opens.
        ServiceHost.settle();
        Activity chat = Launch.openNext();
        assertEquals(MessagesFragmentActivity.class, chat.getClass());
        assertTrue(((MessagesFragmentActivity) chat).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof GroupChatFragment));
    }

    private static int post(String url, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return connection.getResponseCode();
    }
}
