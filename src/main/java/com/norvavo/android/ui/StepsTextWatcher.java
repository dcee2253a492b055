/*
 * Keeps editable step rows in sync with the bug's list of actions. attach registers one watcher as
 * both the text and focus listener of a StepView. After each edit or loss of focus, it adds,
 * updates or removes the matching action in the injected BugModel, then asks the UiOperations
 * container to refresh or remove views. The position is read from the view on every call rather
 * than stored.
 */
package com.norvavo.android.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.model.BugModel;

public class StepsTextWatcher implements TextWatcher, View.OnFocusChangeListener {
    StepView stepView;
    StepsAdapter stepsAdapter;
    UiOperations stepsContainer;

    BugModel bug;

    private StepsTextWatcher(StepView layout, StepsAdapter stepsAdapter, UiOperations stepsContainer) {
        this.stepView = layout;
        this.stepsAdapter = stepsAdapter;
        this.stepsContainer = stepsContainer;

        // Injection happens before the listeners are registered, so bug is set before any callback
        // can read it.
        DaggerInjector.get().inject(this);
        layout.addTextChangedListener(this);
        layout.setOnFocusChangeListener(this);
    }

    public static StepsTextWatcher attach(StepView layout, StepsAdapter stepsAdapter, UiOperations stepsContainer) {
        return new StepsTextWatcher(layout, stepsAdapter, stepsContainer);
    }

    int getPosition() {
        return stepView.getPosition();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Typing into the last row appends a new action. If that makes the action count exceed
        // this position, the check below writes the same text at this position as well.
        if (stepsAdapter.isLast(getPosition()) && TextUtils.isEmpty(s) == false) {
            bug.addAction(s.toString());
            stepsContainer.refreshViews();
        }
        if (getPosition() < bug.getActionsCount()) {
            bug.setAction(getPosition(), s.toString());
        }

        // Refreshes when the row turns blank or gets its first character, for example typing "a"
        // into an empty field, which is when it flips between empty and filled.
        if (TextUtils.isEmpty(s) || s.length() == 1) {
            stepsContainer.refreshViews();
        }
        stepView.updateAddButton(stepsAdapter);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A non-last row that loses focus while its action is blank is deleted from both the bug
        // and the container.
        if (hasFocus == false && stepsAdapter.isLast(getPosition()) == false && TextUtils.isEmpty(bug.getAction(getPosition()))) {
            bug.removeAction(getPosition());
            stepsContainer.removeViewAt(getPosition());
            stepsContainer.refreshViews();
        }
        stepsContainer.propagateFocus(hasFocus);
    }

    public interface UiOperations {
        public void addStepAfter(int position);

        public void removeViewAt(int position);

        public void refreshViews();

        public void propagateFocus(boolean hasFocus);
    }
}
