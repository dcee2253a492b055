package com.ralretra.messages;

import static com.ralretra.mjsip.shadows.ServiceHost.settleUntil;
import static com.ralretra.messages.MessageReceiveTest.layout;
import static com.ralretra.messages.MessageReceiveTest.openFirstThread;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Base64;
import android.widget.ListView;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.ralretra.Launch;
import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;
import com.ralretra.ui.tabs.TabsFragmentActivity;
import com.ralretra.util.geolocation.MapActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A received location shows in the chat, and a tap opens the map screen on its marker and zoom. */
@RunWith(RobolectricTestRunner.class)
public class LocationMessageTest {

    @Test
    public void receivedLocationShowsAndOpensTheMap() throws Exception {
        Launch.contactsProvider();
        TabsFragmentActivity tabs = Launch.registeredTabs();
        String json = "[{\"la\":52.52,\"lo\":13.405,\"d\":\"Alexanderplatz\"},{\"z\":12}]";
        ShadowPJSIPWrapper.incomingMessage("\"4915550100\" <sip:4915550100@localhost>", "text/plain",
                "~[ID:5e6f70]~[LOC J:'" + Base64.encodeToString(json.getBytes("UTF-8"), Base64.NO_WRAP) + "']");
        ServiceHost.settle();
        // Its notification tells a location, not a text.
        Notification notice = shadowOf((NotificationManager) tabs.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        assertEquals("[Location from 4915550100 ]", Arrays.toString(notice.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
        Activity chat = openFirstThread(tabs);

        ListView messages = (ListView) chat.findViewById(android.R.id.list);
        settleUntil(() -> layout(messages).getChildCount() > 0);
        layout(messages).getChildAt(0).findViewById(R.id.messages_message).performClick();
        Activity map = Launch.openNext();
        assertEquals(MapActivity.class, map.getClass());
        CameraPosition camera = ((SupportMapFragment) ((FragmentActivity) map).getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMap().getCameraPosition();
        assertEquals(52.52, camera.target.latitude, 1e-6);
        assertEquals(13.405, camera.target.longitude, 1e-6);
        assertEquals(12f, camera.zoom, 0f);
    }
}
