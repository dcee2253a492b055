/*
 * Shows a feedback prompt with five face buttons plus OK and Cancel, each routed to one of two
 * shared click handlers. The first three faces and Cancel report onFeedbackSelected. The last two
 * faces and OK report onMarketSelected. Either way the face row is hidden and a redirection
 * message takes its place. Filling from an intent only plays the ringtone; no extras are read.
 */
package com.ralretra.notification.push.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretra.connect.R;

public class PushFeedbackContent extends PushNotificationContent {

	public static interface FeedbackActionListener {
		void onFeedbackSelected();
		void onMarketSelected();
	}

	private Context context;
	
	public PushFeedbackContent(Context context) {
		super(context);
		this.context = context;
	}

	public PushFeedbackContent(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public PushFeedbackContent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	private TextView feedbackText;
	private Button okButton;
	private Button cancelButton;
	private FeedbackActionListener listener;

	private LinearLayout facesRow;
	
	/**
	 * Shared by buttons 1 to 3 and Cancel: it tells the listener first, then swaps the faces for
	 * the feedback redirection text.
	 */
	private OnClickListener feedbackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			listener.onFeedbackSelected();
			String redirectionToFeedback = context.getText(R.string.redirection_to_feedback).toString();
			showFeedbackText(redirectionToFeedback);
		}
	};
	
	private OnClickListener marketClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			listener.onMarketSelected();
			// The market message is a format string whose placeholder receives the application
			// name.
			String redirectionToMarket = String.format(context.getText(R.string.redirection_to_market).toString(), 
													   context.getText(com.ralretra.mjsip.R.string.app_name).toString());
			showFeedbackText(redirectionToMarket);
		}
	};
	
	private ImageButton button1;
	private ImageButton button2;
	private ImageButton button3;
	private ImageButton button4;
	private ImageButton button5;
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		feedbackText = null;
		okButton = null;
		cancelButton = null;
		listener = null;
		feedbackClickListener = null;
		marketClickListener = null;
		button1 = null;
		button2 = null;
		button3 = null;
		button4 = null;
		button5 = null;
	}

	@Override
	protected void onFinishInflate() {
		// The layout must contain every id looked up here, because each result is used without a
		// null check.
		feedbackText = (TextView) findViewById(R.id.push_feedback_txt);
		facesRow = (LinearLayout) findViewById(R.id.faces_row);
		button1 = (ImageButton) findViewById(R.id.ib1);
		button2 = (ImageButton) findViewById(R.id.ib2);
		button3 = (ImageButton) findViewById(R.id.ib3);
		button4 = (ImageButton) findViewById(R.id.ib4);
		button5 = (ImageButton) findViewById(R.id.ib5);
		button1.setOnClickListener(feedbackClickListener);
		button2.setOnClickListener(feedbackClickListener);
		button3.setOnClickListener(feedbackClickListener);
		button4.setOnClickListener(marketClickListener);
		button5.setOnClickListener(marketClickListener);
		okButton = (Button) findViewById(R.id.ok);
		okButton.setOnClickListener(marketClickListener);
		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(feedbackClickListener);
		// The superclass hook runs after the bindings here, unlike the other contents, which call
		// it first.
		super.onFinishInflate();
	}
	
	/**
	 * Hides the face row so the text replaces it; nothing in this class shows the row again.
	 */
	public final void showFeedbackText(String text) {
		facesRow.setVisibility(GONE);
		feedbackText.setText(text);
		feedbackText.setVisibility(VISIBLE);
	}
	
	public void setListener(FeedbackActionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void setNotificationContentFromIntent(Intent intent) {
		// The intent is ignored apart from triggering the ringtone.
		sip.getMediaManager().playRingtone();
	}

	@Override
	protected int getNotificationLayout() {
		return R.layout.push_notification_feedback_content;
	}

}
