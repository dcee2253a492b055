package com.norvavo.android.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvavo.android.R;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.model.BugModel;
import com.norvavo.android.protocol.model.Severity;

/**
 * Severity of the problem report, picked on a four-step seek bar from LOW to CRITICAL.
 */
public class ProblemSeverityFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    BugModel bug;

    SeekBar seekBar;
    TextView severityText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DaggerInjector.get().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.applause_problem_severity_fragment, container, false);
        seekBar = (SeekBar) view.findViewById(R.id.applause_problem_severity_seekbar);
        severityText = (TextView) view.findViewById(R.id.applause_problem_severity_text);
        seekBar.setMax(Severity.values().length - 1);
        seekBar.setOnSeekBarChangeListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        seekBar.setProgress(bug.getSeverity().getValue());
        showSeverity(bug.getSeverity());
    }

    void showSeverity(Severity severity) {
        severityText.setText(severity.getLabelRes());
        severityText.setTextColor(severity.getTextColor());
        seekBar.setProgressDrawable(severity.getProgressDrawable());
        seekBar.setThumb(severity.getThumbDrawable());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Severity severity = Severity.fromInt(progress);
        bug.setSeverity(severity);
        showSeverity(severity);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
