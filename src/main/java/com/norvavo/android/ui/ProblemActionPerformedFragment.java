/*
 * Edits the bug's list of performed actions as a column of step views, one per adapter item.
 * refreshViews reconciles the container with the steps adapter: it reuses existing children, adds
 * missing ones and removes extras. Step views call back through UiOperations to add or remove
 * steps and to report focus. A floating label above the steps follows the first step's text and
 * changes colour with focus.
 */
package com.norvavo.android.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norvavo.android.R;
import com.norvavo.android.dialog.LoginDialogLabelWatcher;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.model.BugModel;

public class ProblemActionPerformedFragment extends Fragment implements StepsTextWatcher.UiOperations {

    int labelColor;
    int labelFocusedColor;
    LinearLayout stepsContainer;
    MagicLabel label;
    LoginDialogLabelWatcher labelWatcher;

    BugModel bug;
    StepsAdapter stepsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DaggerInjector.get().inject(this);
        stepsAdapter = new StepsAdapter();
        labelColor = getResources().getColor(R.color.applause_report_problem_label_color);
        labelFocusedColor = getResources().getColor(R.color.applause_report_problem_label_color_focused);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.applause_problem_action_performed_fragment, container, false);
        stepsContainer = (LinearLayout) view.findViewById(R.id.applause_steps_container);
        label = (MagicLabel) view.findViewById(R.id.applause_problem_action_performed_label);
        labelWatcher = new LoginDialogLabelWatcher(label);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Empty actions are dropped before each refresh, so the rebuilt list starts without blank
        // steps.
        bug.cleanupEmptyActionsPerformed();
        refreshViews();
    }

    @Override
    public void refreshViews() {
        for (int pos = 0; pos < stepsAdapter.getCount(); pos++) {
            View stepView = stepsContainer.getChildAt(pos);
            StepView s = (StepView) stepsAdapter.getView(pos, stepView, stepsContainer);
            s.setUiOperations(this);
            // The label watcher is removed from every step and put back only on the first, so it
            // is never attached twice and always follows whichever view is first now.
            s.removeTextChangedListener(labelWatcher);
            if (pos == 0) {
                s.addTextChangedListener(labelWatcher);
            }
            if (stepView == null) {
                // Only newly created views get a StepsTextWatcher, since reused children received
                // one when they were created.
                StepsTextWatcher.attach(s, stepsAdapter, this);
                stepsContainer.addView(s, pos);
            }
            s.updateAddButton(stepsAdapter);
        }
        // Example: with four children and two adapter items, removeViews(2, 2) drops the last two.
        int surplus = stepsContainer.getChildCount() - stepsAdapter.getCount();
        if (surplus > 0) {
            stepsContainer.removeViews(stepsAdapter.getCount(), surplus);
        }

        // The label is shown only when the first action has text and the label is still invisible.
        if (bug.getActionsCount() > 0 && !TextUtils.isEmpty(bug.getAction(0)) && label.getVisibility() == View.INVISIBLE) {
            label.show();
        }
    }

    @Override
    public void removeViewAt(int pos) {
        stepsContainer.removeViewAt(pos);
    }

    @Override
    public void propagateFocus(boolean isFocused) {
        label.setTextColor(isFocused ? labelFocusedColor : labelColor);
    }

    @Override
    public void addStepAfter(int pos) {
        /**
         * insert an empty action right after the given step
         */
        bug.addAction(pos + 1, "");
        refreshViews();
    }
}
