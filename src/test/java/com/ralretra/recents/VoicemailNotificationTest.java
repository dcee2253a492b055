package com.ralretra.recents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.ralretra.Launch;
import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** New voicemail: the server's MWI notify posts a notification with the count; tapping it opens the voicemails and clears it. */
@RunWith(RobolectricTestRunner.class)
public class VoicemailNotificationTest {

    @Test
    public void mwiNotifyPostsTheCountAndOpensTheVoicemails() throws Exception {
        Launch.contactsProvider();
        Launch.registeredTabs();

        ShadowPJSIPWrapper.mwi("Messages-Waiting: yes\r\nVoice-Message: 2/5");
        ServiceHost.settle();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(3);
        assertEquals("2 new voicemails", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        notification.contentIntent.send();

        Activity log = Launch.openNext();
        assertEquals(CallsLogFragmentActivity.class, log.getClass());
        assertTrue(log.findViewById(R.id.call_log_selection_stub).isSelected()); // the voicemail filter
        // Seen, the new voicemails are no longer announced.
        assertNull(shadowOf(manager).getNotification(3));
    }
}
