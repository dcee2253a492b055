package com.norvavo.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.norvavo.android.R;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.model.BugModel;
import com.norvavo.android.ui.util.SmallBitmapCache;

/**
 * Problem report form: title, severity, steps, expected and actual result, and up to
 * BugModel.ATTACHMENTS_LIMIT attachments.
 */
public class ProblemActivity extends ReportActivity {

    public static final String TAG = ProblemActivity.class.getSimpleName();

    public static void start(Context context) {
        startActivity(context, ActivityWrapper.getProblemActivityClass(context));
    }

    SmallBitmapCache bitmapCache;

    BugModel bug;

    @Override
    int getLayoutId() {
        return R.layout.applause_problem;
    }

    @Override
    int getTitleId() {
        return R.string.applause_problem_header_title;
    }

    @Override
    int getThemeId() {
        return R.style.applause_feedback_theme;
    }

    @Override
    int getMenuId() {
        return R.menu.applause_feedback_menu;
    }

    @Override
    void clearReport() {
        bug.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //injector is not ready, just finish the activity as we have nothing to do here.
        if (!DaggerInjector.isReady()) {
            finish();
        } else {
            DaggerInjector.get().inject(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Thumbnails of this report's attachments are not needed once the form is gone.
        if (bitmapCache != null) {
            bitmapCache.evictAll();
        }
        super.onDestroy();
    }

    @Override
    void sendReport() {
        if (TextUtils.isEmpty(bug.getTitle().trim())) {
            Toast.makeText(ProblemActivity.this, R.string.applause_problem_toast_no_title, Toast.LENGTH_LONG).show();
        } else {
            bug.cleanupEmptyActionsPerformed();
            // A clone is queued in the session, then the live model is cleared for the next
            // report.
            DaggerInjector.get().getSession().put((BugModel) bug.clone());
            bug.clear();
            finish();
        }
    }
}
