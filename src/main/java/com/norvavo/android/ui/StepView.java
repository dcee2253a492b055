/*
 * An editable row for one reproduction step, showing its one-based number, a text field and an
 * add-after button. setPosition must run after inflation because it writes into views found in
 * onFinishInflate; it also switches the hint between the first step and later ones. The add-after
 * button calls StepsTextWatcher.UiOperations with this row's position, and updateAddButton asks a
 * StepsAdapter whether that button should show. Focus changes on the text field recolor the number
 * label and are forwarded to the listener registered through setOnFocusChangeListener.
 */
package com.norvavo.android.ui;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvavo.android.R;

public class StepView extends FrameLayout implements View.OnFocusChangeListener {

    /**
     * Stays -1 until setPosition is called. It is zero-based, while the label shows position + 1.
     */
    int position = -1;

    StepsTextWatcher.UiOperations uiOperations;

    TextView textView;
    EditText editText;

    TextView addAfterButton;

    OnFocusChangeListener listener;

    int labelColor;
    int labelFocusedColor;

    public StepView(Context context) {
        super(context);
    }

    public StepView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
        // Example: position 0 shows label 1 and the first-step hint; position 2 shows label 3 and
        // the follow-up hint.
        this.textView.setText(String.valueOf(position + 1));

        if (position == 0) {
            editText.setHint(R.string.applause_problem_action_performed_label);
        } else {
            editText.setHint(R.string.applause_problem_action_performed_hint_more);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        editText = (EditText) findViewById(R.id.applause_problem_action_performed_edittext);
        textView = (TextView) findViewById(R.id.applause_problem_action_performed_position);
        addAfterButton = (TextView) findViewById(R.id.applause_problem_action_performed_add_after);
        addAfterButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                onAddAfterButtonClicked();
            }
        });

        // Both colors are read once after inflation, and onFocusChange switches between them.
        this.labelColor = getResources().getColor(R.color.applause_report_problem_label_color);
        this.labelFocusedColor = getResources().getColor(R.color.applause_report_problem_label_color_focused);
    }

    private void onAddAfterButtonClicked() {
        // uiOperations must be set through setUiOperations before the button can be clicked.
        uiOperations.addStepAfter(getPosition());
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void removeTextChangedListener(TextWatcher watcher) {
        editText.removeTextChangedListener(watcher);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void showAddAfterButton(boolean show) {
        addAfterButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Overridden so the listener is stored here and the EditText, not this frame, reports focus.
     * This view then relays each change after updating the label color.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener focusChangeListener) {
        this.listener = focusChangeListener;

        editText.setOnFocusChangeListener(this);
    }

    public void updateAddButton(StepsAdapter adapter) {
        // The button is hidden when this is the last row, when the next row's text is empty, or
        // when this row is empty. Example: with two saved actions the adapter has three rows. Row
        // 1 hides its button because row 2 is the empty editable row, while row 0 shows it if rows
        // 0 and 1 both have text.
        if (adapter.isLast(getPosition()) ||
                adapter.isEmpty(getPosition() + 1) ||
                TextUtils.isEmpty(getText())) {
            showAddAfterButton(false);
        } else {
            showAddAfterButton(true);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        textView.setTextColor(hasFocus ? labelFocusedColor : labelColor);
        if (listener != null) {
            listener.onFocusChange(v, hasFocus);
        }
    }

    public void setUiOperations(StepsTextWatcher.UiOperations uiOperations) {
        this.uiOperations = uiOperations;
    }
}
