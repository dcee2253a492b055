package com.norvavo.android.ui;

import com.norvavo.android.R;
import com.norvavo.android.inject.DaggerInjector;

/**
 * Title of the problem report.
 */
public class ProblemTitleFragment extends ProblemTextFragment {

    @Override
    void inject() {
        DaggerInjector.get().inject(this);
    }

    @Override
    int getLabelRes() {
        return R.string.applause_problem_title_label;
    }

    @Override
    String getBugText() {
        return bug.getTitle();
    }

    @Override
    void setBugText(String text) {
        bug.setTitle(text);
    }
}
