/*
 * Supplies the step rows for a bug's action list: one row per stored action plus one trailing row
 * for a new entry. The injected BugModel is the only source of row text. getView reuses a
 * passed-in StepView, sets its position and overwrites its text only when it differs from the
 * stored action.
 */
package com.norvavo.android.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvavo.android.R;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.model.BugModel;

/**
 * Adapter which creates views for bug action steps.
 */
public class StepsAdapter {
    LayoutInflater layoutInflater;

    BugModel bug;

    public StepsAdapter() {
        DaggerInjector.get().inject(this);
    }

    public int getCount() {
        // All previous actions plus one editable action
        return bug.getActionsCount() + 1;
    }

    public boolean isEmpty(int position) {
        return TextUtils.isEmpty(getItem(position));
    }

    String getItem(int position) {
        // Positions at or past the stored count return null, which isEmpty treats as empty, so the
        // trailing editable row always counts as empty.
        return position < bug.getActionsCount() ? bug.getAction(position) : null;
    }

    public boolean isLast(int position) {
        // Example: with 2 stored actions getCount is 3, and only position 2 is last.
        return position == getCount() - 1;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        StepView stepView = (StepView) view;
        if (stepView == null) {
            stepView = (StepView) layoutInflater.inflate(R.layout.applause_problem_action_performed_step, viewGroup, false);
        }

        stepView.setPosition(position);

        // The trailing row gets no text here, so a reused view keeps whatever text it already
        // held.
        if (position < bug.getActionsCount()) {
            String bugAction = bug.getAction(position);
            if (!stepView.getText().equals(bugAction)) {
                stepView.setText(bugAction);
            }
        }

        return stepView;
    }
}
