package com.norvavo.android.ui;

import com.norvavo.android.R;
import com.norvavo.android.inject.DaggerInjector;

/**
 * Actual result of the problem report.
 */
public class ProblemActualResultFragment extends ProblemTextFragment {

    @Override
    void inject() {
        DaggerInjector.get().inject(this);
    }

    @Override
    int getLabelRes() {
        return R.string.applause_problem_actual_result_label;
    }

    @Override
    String getBugText() {
        return bug.getActualResult();
    }

    @Override
    void setBugText(String text) {
        bug.setActualResult(text);
    }
}
