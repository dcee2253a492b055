package com.norvavo.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.norvavo.android.R;
import com.norvavo.android.dialog.report.ReportDialog;
import com.norvavo.android.example.SdkDialogs;
import com.norvavo.android.example.SdkHost;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.SdkServer;

/**
 * The tester taps the report notification, picks feedback, rates and writes it: the feedback reaches
 * the server with its rating and the screenshot of the app's screen is uploaded. A second feedback,
 * rated by sliding past the last star, carries the top rating.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void feedbackWithScreenshotAndRating() throws Exception {
        SdkHost.loggedIn();
        SdkHost.tapReportNotification();
        ReportDialog chooser = SdkDialogs.await(ReportDialog.class);
        assertTrue(chooser.findViewById(R.id.applause_report_feedback_btn).performClick());
        FeedbackActivity feedback = (FeedbackActivity) SdkHost.openNext();

        assertTrue(shadowOf(feedback).clickMenuItem(R.id.applause_report_send_action));
        assertEquals(feedback.getString(R.string.applause_feedback_toast_no_message), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.applause_feedback_message)).setText("Lovely app");
        View stars = feedback.findViewById(R.id.applause_feedback_rating_bar);
        float x = stars.getWidth() * 0.7f;
        long now = SystemClock.uptimeMillis();
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
        assertTrue(shadowOf(feedback).clickMenuItem(R.id.applause_report_send_action));
        assertTrue(feedback.isFinishing());

        SdkHost.await("feedback sent", () -> !SdkHost.sent("FEEDBACK").isEmpty() && !SdkServer.uploads().isEmpty());
        JSONObject sent = SdkHost.sent("FEEDBACK").get(0);
        assertEquals("Lovely app", sent.getString("message"));
        assertEquals(4, sent.getInt("rating"));
        assertEquals(1, sent.getInt("num_attachments"));
        Map.Entry<String, byte[]> upload = SdkServer.uploads().entrySet().iterator().next();
        assertEquals("upload/" + sent.getString("issue_id") + "/0", upload.getKey());
        assertTrue(upload.getValue().length > 100);

        // A second feedback, the finger sliding past the last star before it lifts: the rating is the top one.
        SdkHost.tapReportNotification();
        chooser = SdkDialogs.await(ReportDialog.class);
        assertTrue(chooser.findViewById(R.id.applause_report_feedback_btn).performClick());
        FeedbackActivity second = (FeedbackActivity) SdkHost.openNext();
        ((EditText) second.findViewById(R.id.applause_feedback_message)).setText("Even better now");
        stars = second.findViewById(R.id.applause_feedback_rating_bar);
        float past = stars.getWidth() + 40;
        now = SystemClock.uptimeMillis();
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, past, 5, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, past, 5, 0));
        assertTrue(shadowOf(second).clickMenuItem(R.id.applause_report_send_action));
        SdkHost.await("second feedback sent", () -> SdkHost.sent("FEEDBACK").size() > 1);
        assertEquals("Even better now", SdkHost.sent("FEEDBACK").get(1).getString("message"));
        assertEquals(5, SdkHost.sent("FEEDBACK").get(1).getInt("rating"));
    }
}
