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
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.logic.ContextualFeedbackReceiver;
import com.norvavo.android.model.FeedbackModel;

/**
 * Message and star rating of the feedback, written to the feedback model as they change.
 */
public class FeedbackDescriptionFragment extends Fragment implements TextWatcher, ApplauseRatingBar.OnRatingChangeListener {

    FeedbackModel feedback;

    EditText messageEditText;
    ApplauseRatingBar ratingBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DaggerInjector.get().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.applause_feedback_description_fragment, container, false);
        messageEditText = (EditText) view.findViewById(R.id.applause_feedback_message);
        ratingBar = (ApplauseRatingBar) view.findViewById(R.id.applause_feedback_rating_bar);
        // A contextual feedback request may bring its own hint for the message.
        String hint = getActivity().getIntent().getStringExtra(ContextualFeedbackReceiver.HINT);
        if (hint != null) {
            messageEditText.setHint(hint);
        }
        messageEditText.addTextChangedListener(this);
        ratingBar.setOnRatingBarChangeListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!feedback.getFeedback().equals(messageEditText.getText().toString())) {
            messageEditText.setText(feedback.getFeedback());
        }
        ratingBar.setRating(feedback.getRating());
    }

    @Override
    public void onRatingChanged(int rating) {
        feedback.setRating(rating);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        feedback.setFeedback(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
