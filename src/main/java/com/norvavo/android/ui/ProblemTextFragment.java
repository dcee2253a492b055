package com.norvavo.android.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norvavo.android.R;
import com.norvavo.android.dialog.LoginDialogLabelWatcher;
import com.norvavo.android.model.BugModel;

/**
 * One text field of the problem report (title, expected or actual result), written to the bug as
 * it is typed.
 */
public abstract class ProblemTextFragment extends Fragment implements TextWatcher {

    BugModel bug;

    EditText editText;
    MagicLabel label;

    abstract int getLabelRes();

    abstract String getBugText();

    abstract void setBugText(String text);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inject();
    }

    abstract void inject();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.applause_problem_text_fragment, container, false);
        label = (MagicLabel) view.findViewById(R.id.applause_problem_text_label);
        label.setText(getLabelRes());
        editText = (EditText) view.findViewById(R.id.applause_problem_text_edittext);
        editText.setHint(getLabelRes());
        // The three text fragments share a layout, so their ids repeat; the text is restored from
        // the bug in onResume instead.
        editText.setSaveEnabled(false);
        editText.addTextChangedListener(new LoginDialogLabelWatcher(label));
        editText.addTextChangedListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bug may have been sent or cleared while this screen was away.
        if (!getBugText().equals(editText.getText().toString())) {
            editText.setText(getBugText());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        setBugText(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
