package com.norvavo.android.logic;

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
import com.norvavo.android.ui.FeedbackActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SdkServer;

/**
 * The host asks for feedback in context ("<package>/feedback", its own title, no screenshot): the
 * SDK's feedback screen opens with that title and the feedback reaches the server without an attachment.
 */
@RunWith(RobolectricTestRunner.class)
public class ContextualFeedbackTest {

    @Test
    public void hostAsksForFeedback() throws Exception {
        ExampleActivity host = SdkHost.loggedIn();
        host.sendBroadcast(new Intent(host.getPackageName() + "/feedback")
                .putExtra("TITLE", "How was the call?").putExtra("SCREENSHOT", false));
        SdkHost.settle(100);
        FeedbackActivity feedback = (FeedbackActivity) SdkHost.openNext();
        assertEquals("How was the call?", feedback.getTitle().toString());
        assertEquals(View.GONE, feedback.findViewById(R.id.applause_feedback_preview_fragment).getVisibility());

        ((EditText) feedback.findViewById(R.id.applause_feedback_message)).setText("Clear sound");
        View stars = feedback.findViewById(R.id.applause_feedback_rating_bar);
        long now = SystemClock.uptimeMillis();
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, stars.getWidth() - 1, 5, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, stars.getWidth() - 1, 5, 0));
        assertTrue(shadowOf(feedback).clickMenuItem(R.id.applause_report_send_action));

        SdkHost.await("feedback sent", () -> !SdkHost.sent("FEEDBACK").isEmpty());
        JSONObject sent = SdkHost.sent("FEEDBACK").get(0);
        assertEquals("Clear sound", sent.getString("message"));
        assertEquals(5, sent.getInt("rating"));
        assertEquals(0, sent.getInt("num_attachments"));
        assertTrue(SdkServer.uploads().isEmpty());
    }
}
