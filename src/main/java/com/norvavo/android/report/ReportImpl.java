package com.norvavo.android.report;

import android.content.Context;

import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.model.BugModel;
import com.norvavo.android.model.FeedbackModel;
import com.norvavo.android.model.ImageAttachmentModel;
import com.norvavo.android.ui.FeedbackActivity;
import com.norvavo.android.ui.ProblemActivity;

/**
 * Puts the screenshot into the report and opens its screen. A problem report collects screenshots
 * up to its limit; feedback keeps only the latest one.
 */
public class ReportImpl implements ReportInterface {

    Context context;

    public ReportImpl() {
        DaggerInjector.get().inject(this);
    }

    @Override
    public void reportProblem(String screenshotPath) {
        BugModel bug = DaggerInjector.get().getBug();
        if (screenshotPath != null && bug.isBelowLimit()) {
            bug.addAttachment(new ImageAttachmentModel(screenshotPath));
        }
        ProblemActivity.start(context);
    }

    @Override
    public void sendFeedback(String screenshotPath) {
        FeedbackModel feedback = DaggerInjector.get().getFeedback();
        if (screenshotPath != null) {
            feedback.clearAttachments();
            feedback.addAttachment(new ImageAttachmentModel(screenshotPath));
        }
        FeedbackActivity.start(context);
    }
}
