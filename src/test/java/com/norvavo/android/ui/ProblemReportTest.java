package com.norvavo.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.norvavo.android.R;
import com.norvavo.android.dialog.report.ReportDialog;
import com.norvavo.android.example.SdkDialogs;
import com.norvavo.android.executors.ImageExecutor;
import com.norvavo.android.example.SdkHost;
import com.norvavo.android.model.ImageAttachmentModel;
import com.norvavo.android.ui.operations.AddAttachmentOperationsImpl;
import com.norvavo.android.ui.overlay.OverlayView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.SdkServer;

/**
 * The tester reports a problem from the report notification: title, severity, two steps, expected
 * and actual result, and the app's screenshot marked with the editor's pen and blurred; the report
 * reaches the server and the marked screenshot is uploaded. A third step typed and wiped before the
 * screenshot editor opens is gone when the report comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ProblemReportTest {

    @Test
    public void problemWithStepsAndMarkedScreenshot() throws Exception {
        SdkHost.loggedIn();
        SdkHost.tapReportNotification();
        ReportDialog chooser = SdkDialogs.await(ReportDialog.class);
        assertTrue(chooser.findViewById(R.id.applause_report_problem_btn).performClick());
        ActivityController<? extends Activity> screen = SdkHost.openNextScreen();
        ProblemActivity problem = (ProblemActivity) screen.get();

        assertTrue(shadowOf(problem).clickMenuItem(R.id.applause_report_send_action));
        assertEquals(problem.getString(R.string.applause_problem_toast_no_title), ShadowToast.getTextOfLatestToast());
        assertFalse(problem.isFinishing());

        type(problem, R.id.applause_problem_title_fragment, "Send does nothing");
        ((SeekBar) problem.findViewById(R.id.applause_problem_severity_seekbar)).setProgress(2);
        ViewGroup steps = problem.findViewById(R.id.applause_steps_container);
        ((EditText) steps.getChildAt(0).findViewById(R.id.applause_problem_action_performed_edittext)).setText("Open a chat");
        ((EditText) steps.getChildAt(1).findViewById(R.id.applause_problem_action_performed_edittext)).setText("Tap send");
        // a third step typed and wiped again
        EditText third = steps.getChildAt(2).findViewById(R.id.applause_problem_action_performed_edittext);
        third.setText("Wait");
        third.setText("");
        type(problem, R.id.applause_problem_expected_result_fragment, "The message goes");
        type(problem, R.id.applause_problem_actual_result_fragment, "Nothing happens");

        SdkHost.await("screenshot listed", () -> find(problem.getWindow().getDecorView(), ScreenshotElementView.class) != null
                && find(problem.getWindow().getDecorView(), ScreenshotElementView.class).findViewById(R.id.applause_screenshot_container).hasOnClickListeners());
        assertTrue(find(problem.getWindow().getDecorView(), ScreenshotElementView.class).findViewById(R.id.applause_screenshot_container).performClick());
        Intent edit = shadowOf(problem).peekNextStartedActivityForResult().intent;
        screen.pause().stop();
        ScreenshotEditorActivity editor = Robolectric.buildActivity(ScreenshotEditorActivity.class, edit)
                .setup().visible().windowFocusChanged(true).get();
        OverlayView overlay = editor.findViewById(R.id.applause_overlay);
        SdkHost.await("screenshot in the editor", overlay::isScreenshotSet);
        assertTrue(editor.findViewById(R.id.applause_editor_brush_action).performClick());
        stroke(overlay, 0.2f);
        assertTrue(editor.findViewById(R.id.applause_editor_blur_action).performClick());
        stroke(overlay, 0.6f);
        assertTrue(shadowOf(editor).clickMenuItem(R.id.applause_editor_save_action));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        ImageAttachmentModel marked = result.getParcelableExtra(AddAttachmentOperationsImpl.EXTRA_ATTACHMENT);
        assertNotNull(marked.getOverlayPath());
        shadowOf(problem).receiveResult(edit, Activity.RESULT_OK, result);
        screen.restart().resume();
        // back on the report: the two steps and the empty entry row, the wiped step gone
        assertEquals(3, steps.getChildCount());
        assertEquals("Tap send", ((EditText) steps.getChildAt(1).findViewById(R.id.applause_problem_action_performed_edittext)).getText().toString());
        assertEquals("", ((EditText) steps.getChildAt(2).findViewById(R.id.applause_problem_action_performed_edittext)).getText().toString());
        // the editor writes the overlay on the SDK's image thread
        ImageExecutor.EXECUTOR.submit(() -> { }).get();
        assertTrue(new File(marked.getOverlayPath()).length() > 0);

        assertTrue(shadowOf(problem).clickMenuItem(R.id.applause_report_send_action));
        assertTrue(problem.isFinishing());
        SdkHost.await("problem sent", () -> !SdkHost.sent("PROBLEM").isEmpty() && !SdkServer.uploads().isEmpty());
        JSONObject sent = SdkHost.sent("PROBLEM").get(0);
        JSONObject details = sent.getJSONObject("details");
        assertEquals("Send does nothing", details.getString("title"));
        assertEquals("high", details.getString("severity"));
        assertTrue(details.getString("action"), details.getString("action").contains("Open a chat"));
        assertTrue(details.getString("action"), details.getString("action").contains("Tap send"));
        assertEquals("The message goes", details.getString("expected_results"));
        assertEquals("Nothing happens", details.getString("actual_results"));
        assertEquals(1, sent.getInt("num_attachments"));
        assertTrue(SdkServer.uploads().containsKey("upload/" + sent.getString("issue_id") + "/0"));
    }

    static void type(Activity activity, int fragmentId, String text) {
        Fragment fragment = activity.getFragmentManager().findFragmentById(fragmentId);
        ((EditText) fragment.getView().findViewById(R.id.applause_problem_text_edittext)).setText(text);
    }

    static void stroke(View view, float atHeight) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() * atHeight;
        float[][] points = {{view.getWidth() * 0.2f, y}, {view.getWidth() * 0.5f, y + 20}, {view.getWidth() * 0.8f, y}};
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, points[1][0], points[1][1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, points[2][0], points[2][1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, points[2][0], points[2][1], 0));
    }

    static <T extends View> T find(View view, Class<T> kind) {
        if (kind.isInstance(view) && view.isShown()) {
            return kind.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
