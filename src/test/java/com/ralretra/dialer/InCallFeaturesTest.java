package com.ralretra.dialer;

import static com.ralretra.contacts.ContactsFragmentTest.addPhoneContact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretra.Launch;
import com.ralretra.connect.R;
import com.ralretra.contacts.ContactsList;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;
import com.ralretra.mjsip.shadows.ShadowWebRTCWrapper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * In-call features: video on and off with the local preview and the camera switch (media stand-in), a transfer to a
 * number picked from the phone book, a second call added to a picked number, both merged into a conference and split again.
 */
@RunWith(RobolectricTestRunner.class)
public class InCallFeaturesTest {

    /** Taps a button on the screen; a person can only tap it while it is shown and enabled. */
    private static void click(Activity screen, int id) {
        View button = screen.findViewById(id);
        assertTrue(button.isShown() && button.isEnabled());
        button.performClick();
        ServiceHost.settle();
    }

    private static void camera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void videoCameraSwitchTransferSecondCallConferenceAndSplit() throws Exception {
        camera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        Launch.contactsProvider();
        addPhoneContact("Ann Lee", "+48605555666");
        Launch.registeredTabs();
        int id = ShadowPJSIPWrapper.incomingCall("\"Carol\" <sip:48602222333@localhost>", false); // an app user: video is for calls between app users
        ServiceHost.settle();
        Activity screen = Launch.openNext();
        click(screen, R.id.active_main_accept_call);
        ShadowPJSIPWrapper.Call call = ShadowPJSIPWrapper.call(id);
        View video = screen.findViewById(R.id.active_call_video_content);
        View preview = screen.findViewById(R.id.calling_camera_view);
        assertEquals(View.GONE, video.getVisibility());

        click(screen, R.id.active_call_toggle_video);
        assertEquals(ShadowPJSIPWrapper.MEDIA_ACTIVE, call.video);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.VISIBLE, preview.getVisibility());

        boolean front = ShadowWebRTCWrapper.isFrontCamera();
        // With video the controls hide; a tap on the video shows them.
        screen.findViewById(R.id.calling_video_touch_interceptor).performClick();
        ServiceHost.settle();
        click(screen, R.id.active_call_more);
        click(screen, R.id.calling_more_switch_camera);
        assertEquals(!front, ShadowWebRTCWrapper.isFrontCamera());

        // The video button rests 10 s after a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        ServiceHost.settle();
        screen.findViewById(R.id.calling_video_touch_interceptor).performClick();
        ServiceHost.settle();
        click(screen, R.id.active_call_toggle_video);
        assertEquals(ShadowPJSIPWrapper.MEDIA_NONE, call.video);
        assertEquals(View.GONE, preview.getVisibility());

        // Transfer to a number picked from the phone book: the contacts, the contact's screen, its number.
        click(screen, R.id.active_call_more);
        click(screen, R.id.calling_more_transfer);
        Activity picker = Launch.openNext();
        picker.findViewById(R.id.contacts_filter_all).performClick(); // the picker starts on the app users
        ServiceHost.settle();
        ListView contacts = ((ContactsList) picker.findViewById(R.id.contacts_list)).getList();
        for (int i = 0; i < 200 && contacts.getAdapter().getCount() < 2; i++) {
            Thread.sleep(25); // the phone book loads on its own thread
            ServiceHost.settle();
        }
        assertEquals("Ann Lee", ((TextView) contacts.getAdapter().getView(1, null, contacts)
                .findViewById(R.id.contacts_row_name)).getText().toString());
        contacts.performItemClick(contacts.getAdapter().getView(1, null, contacts), 1, contacts.getItemIdAtPosition(1));
        ServiceHost.settle();
        Activity info = Launch.openNext();
        info.findViewById(R.id.contact_int_call).performClick();
        ServiceHost.settle();
        assertTrue(info.isFinishing());
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent,
                shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        ServiceHost.settle();
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ServiceHost.settle();
        assertTrue(call.transferTo, call.transferTo.startsWith("sip:int48605555666@"));
        assertEquals(ShadowPJSIPWrapper.DISCONNECTED, call.state);
        assertEquals("ACTION_RESTORE", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ServiceHost.settle();

        // A second call added from the call screen to a number picked from the phone book, then both merged.
        id = ShadowPJSIPWrapper.incomingCall("\"Carol\" <sip:48602222333@localhost>", false);
        ServiceHost.settle();
        screen = Launch.openNext();
        click(screen, R.id.active_main_accept_call);
        ShadowPJSIPWrapper.Call first = ShadowPJSIPWrapper.call(id);
        click(screen, R.id.active_call_more);
        click(screen, R.id.calling_more_add_call);
        picker = Launch.openNext();
        picker.findViewById(R.id.contacts_filter_all).performClick();
        ServiceHost.settle();
        contacts = ((ContactsList) picker.findViewById(R.id.contacts_list)).getList();
        for (int i = 0; i < 200 && contacts.getAdapter().getCount() < 2; i++) {
            Thread.sleep(25);
            ServiceHost.settle();
        }
        contacts.performItemClick(contacts.getAdapter().getView(1, null, contacts), 1, contacts.getItemIdAtPosition(1));
        ServiceHost.settle();
        info = Launch.openNext();
        info.findViewById(R.id.contact_int_call).performClick();
        ServiceHost.settle();
        assertEquals("com.ralretra.connect.ACTION_SIP_OUTGOING_CALL",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        java.util.List<ShadowPJSIPWrapper.Call> calls = ShadowPJSIPWrapper.calls();
        ShadowPJSIPWrapper.Call second = calls.get(calls.size() - 1);
        assertTrue(second.remote, second.remote.startsWith("sip:int48605555666@"));
        assertEquals(ShadowPJSIPWrapper.CONFIRMED, second.state);
        assertEquals(ShadowPJSIPWrapper.MEDIA_LOCAL_HOLD, first.media); // the first call waits on hold
        click(screen, R.id.active_call_more);
        click(screen, R.id.calling_more_conference);
        assertTrue(first.conference && second.conference);
        assertEquals(ShadowPJSIPWrapper.MEDIA_ACTIVE, first.media);
        assertEquals(screen.getString(R.string.call_state_conference),
                ((TextView) screen.findViewById(R.id.active_call_uri)).getText().toString());

        // Split: the conference button, now selected, takes the calls out again.
        click(screen, R.id.active_call_more);
        assertTrue(screen.findViewById(R.id.calling_more_conference).isSelected());
        click(screen, R.id.calling_more_conference);
        assertTrue(!first.conference && !second.conference);
        assertEquals(ShadowPJSIPWrapper.CONFIRMED, first.state);
        assertEquals(ShadowPJSIPWrapper.CONFIRMED, second.state);
    }
}
