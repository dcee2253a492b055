package com.norvavo.android.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.norvavo.android.R;
import com.norvavo.android.example.ExampleActivity;
import com.norvavo.android.example.SdkHost;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.ui.FeedbackActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SdkServer;

/**
 * The server asks for v2 uploads: the feedback's screenshot goes through the attachment call
 * (its metadata first) and is then PUT where that call said.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentUploadV2Test {

    @Test
    public void screenshotGoesThroughTheAttachmentCall() throws Exception {
        SdkHost.server();
        SdkServer.addApp(ExampleActivity.QA_KEY).apiV2Uploads = true;
        ExampleActivity host = SdkHost.loggedIn();
        host.sendBroadcast(new Intent(host.getPackageName() + "/feedback"));
        SdkHost.settle(100);
        FeedbackActivity feedback = (FeedbackActivity) SdkHost.openNext();
        SdkHost.await("screenshot attached", () -> DaggerInjector.get().getFeedback().getAttachmentsCount() > 0); // written on the SDK's image thread

        ((EditText) feedback.findViewById(R.id.applause_feedback_message)).setText("Nice screen");
        View stars = feedback.findViewById(R.id.applause_feedback_rating_bar);
        long now = SystemClock.uptimeMillis();
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 5, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 5, 0));
        assertTrue(shadowOf(feedback).clickMenuItem(R.id.applause_report_send_action));

        SdkHost.await("screenshot uploaded", () -> !SdkServer.uploads().isEmpty());
        JSONObject sent = SdkHost.sent("FEEDBACK").get(0);
        assertEquals(1, sent.getInt("rating"));
        assertEquals(1, sent.getInt("num_attachments"));
        assertTrue(SdkServer.requests().contains("api/v2/attachments/upload/"));
        byte[] file = SdkServer.uploads().get("upload/" + sent.getString("issue_id") + "/0");
        assertTrue(file.length > 100);
        // the raw screenshot (a JPEG), not a multipart body
        assertEquals((byte) 0xFF, file[0]);
        assertEquals((byte) 0xD8, file[1]);
    }
}
