package com.ralretra.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.ralretra.Launch;
import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;
import com.ralretra.mjsip.shadows.ShadowWebRTCWrapper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/** In-call features: video on and off with the local preview, and the camera switch, through the media stand-in. */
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
    public void videoOnAndOffWithPreviewAndCameraSwitch() throws Exception {
        camera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        Launch.contactsProvider();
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
    }
}
