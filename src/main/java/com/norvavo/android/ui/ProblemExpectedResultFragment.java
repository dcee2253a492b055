package com.norvavo.android.ui;

import com.norvavo.android.R;
import com.norvavo.android.inject.DaggerInjector;

/**
 * Expected result of the problem report.
 */
public class ProblemExpectedResultFragment extends ProblemTextFragment {

    @Override
    void inject() {
        DaggerInjector.get().inject(this);
    }

    @Override
    int getLabelRes() {
        return R.string.applause_problem_expected_result_label;
    }

    @Override
    String getBugText() {
        return bug.getExpectedResult();
    }

    @Override
    void setBugText(String text) {
        bug.setExpectedResult(text);
    }
}
