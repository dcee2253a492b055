/*
 * Screen where the user writes feedback, picks a rating and may attach a screenshot, built on
 * ReportActivity's layout, title, theme and menu hooks. Intent extras can make it contextual: take
 * a screenshot on open, set the title and add tags. Sending checks the message and the rating,
 * puts a copy of the model into the session and clears the model; going back or clearing the
 * report also discards it. The checkbox fragment drives the preview's visibility through
 * showPreview, and that visibility decides whether the attachment is included.
 */
package com.norvavo.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.norvavo.android.R;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.logic.ScreenShotCallback;
import com.norvavo.android.model.FeedbackModel;
import com.norvavo.android.model.ImageAttachmentModel;

public class FeedbackActivity extends ReportActivity implements ScreenShotCallback, FeedbackAttachScreenshotFragment.Toggle {

    public static final String TAG = FeedbackActivity.class.getSimpleName();

    public static void start(Context context) {
        startActivity(context, ActivityWrapper.getFeedbackActivityClass(context));
    }

    public static void startWithExtras(Context context, Bundle extras) {
        startActivity(context, ActivityWrapper.getFeedbackActivityClass(context), extras);
    }

    View previewFragment;
    View attachScreenshotToggleFragment;

    @Override
    int getLayoutId() {
        return R.layout.applause_feedback;
    }

    @Override
    int getTitleId() {
        return R.string.applause_feedback_header_title;
    }

    @Override
    int getThemeId() {
        return R.style.applause_feedback_theme;
    }

    @Override
    int getMenuId() {
        return R.menu.applause_feedback_menu;
    }

    /**
     * Injected in onCreate; it stays null when the injector was not ready and the activity
     * finishes at once.
     */
    FeedbackModel feedback;

    @Override
    void clearReport() {
        feedback.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //injector is not ready, just finish the activity as we have nothing to do here.
        if (!DaggerInjector.isReady()) {
            finish();
        } else {
            DaggerInjector.get().inject(this);
            previewFragment = findViewById(R.id.applause_feedback_preview_fragment);
            attachScreenshotToggleFragment = findViewById(R.id.applause_feedback_attach_screenshot_fragment);
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            if (extras == null) {
                extras = new Bundle();
            }

            // The other extras are read only when the CONTEXTUAL_FEEDBACK key is present, whatever
            // its value.
            if (extras.containsKey("CONTEXTUAL_FEEDBACK")) {
                // A missing SCREENSHOT extra counts as true, so contextual feedback takes a
                // screenshot unless told not to.
                if (extras.getBoolean("SCREENSHOT", true)) {
                    DaggerInjector.get().getScreenshotHelper().takeScreenshotImpl(this);
                } else {
                    // Without a screenshot, both the preview and the attach checkbox are hidden.
                    showPreview(false);
                    attachScreenshotToggleFragment.setVisibility(View.GONE);
                }
                if (extras.containsKey("TITLE")) {
                    setTitle(extras.getString("TITLE"));
                }
                if (extras.containsKey("TAGS")) {
                    feedback.addTags(extras.getStringArray("TAGS"));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        feedback.clear();
        super.onBackPressed();
    }

    @Override
    void sendReport() {
        // A message of only whitespace counts as empty, and the rating is checked only once the
        // message passes.
        if (TextUtils.isEmpty(feedback.getFeedback().trim())) {
            Toast.makeText(FeedbackActivity.this, R.string.applause_feedback_toast_no_message, Toast.LENGTH_LONG).show();
        } else if (feedback.getRating() == 0) {
            Toast.makeText(FeedbackActivity.this, R.string.applause_feedback_toast_no_rating, Toast.LENGTH_LONG).show();
        } else {
            // The attachment is included only while the preview is showing, which the checkbox
            // controls.
            feedback.setIncludeAttachment(previewFragment.getVisibility() == View.VISIBLE);
            // A clone goes into the session because the shared model is cleared right after.
            DaggerInjector.get().getSession().put((FeedbackModel) feedback.clone());
            Log.e(TAG, "session dispatched");
            feedback.clear();
            finish();
        }
    }

    @Override
    public void showPreview(boolean shouldShow) {
        previewFragment.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void screenShotTaken(final String screenshotPath) {
        ImageAttachmentModel screenshot = new ImageAttachmentModel(screenshotPath);
        // Earlier attachments are dropped, so the model holds only the newest screenshot.
        feedback.clearAttachments();
        feedback.addAttachment(screenshot);
    }
}
