/*
 * A translucent, full-screen dialog that switches between three sections according to messages
 * posted to its handler. Message 0 shows the searching section, 1 the found-vippie section and 2
 * the non-vippie section. Each message updates the title and number text and shows the dialog if
 * it is hidden. The buttons pass the user's choice to the CallTypeListener and then dismiss the
 * dialog. The fields the handler uses are all set in the constructor, so no message should be sent
 * before construction finishes.
 */
package com.ralretra.dialer;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;

/**
 * Dialog that displays a searching message to the user and updates the
 * message based on the result of the search.
 */
public final class BuddyDialog extends Dialog {
	/**
	 * Callbacks fired by the dialog's buttons, each called just before dismiss; onAudioCall is
	 * shared by three buttons.
	 */
	public interface CallTypeListener {
		public void onAudioCall();

		public void onFreeAudioCall();

		public void onFreeVideoCall();

		public void onInvite();
	}

	/**
	 * Created without a Looper, so it handles messages on the thread that built the dialog. Only
	 * what values 0, 1 and 2 do anything; any other value is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public final void handleMessage(final Message msg) {
			switch (msg.what) {
			case 0:
				// wait for search result
				Log.d("BuddyDialog: handling wait for search result");
				titleView.setText(R.string.calling_searching);
				numberView.setText(R.string.dialer_msg_searching_number);
				searchSection.setVisibility(View.VISIBLE);
				vippieSection.setVisibility(View.GONE);
				nonVippieSection.setVisibility(View.GONE);

				if (!isShowing()) {
					BuddyDialog.this.show();
				}
				break;
			case 2:
				// not vippie
				Log.d("BuddyDialog: handling normal number");
				titleView.setText(String.format(context.getString(R.string.calling_found_nonvippie), context.getString(com.ralretra.mjsip.R.string.app_name)));
				// The number is optional; with a null obj the number view keeps whatever it showed
				// before, such as the searching text from message 0.
				if (msg.obj != null) {
					numberView.setText(msg.obj.toString());
				}
				searchSection.setVisibility(View.GONE);
				vippieSection.setVisibility(View.GONE);
				nonVippieSection.setVisibility(View.VISIBLE);

				if (!isShowing()) {
					BuddyDialog.this.show();
				}
				break;
			case 1:
				// found Vippie
				Log.d("BuddyDialog: handling found Vippie");
				titleView.setText(String.format(context.getString(R.string.calling_found_vippie), context.getString(com.ralretra.mjsip.R.string.app_name)));
				numberView.setText(String.format(context.getString(R.string.dialer_msg_number_is_vippie, context.getString(com.ralretra.mjsip.R.string.app_name))));
				searchSection.setVisibility(View.GONE);
				vippieSection.setVisibility(View.VISIBLE);
				nonVippieSection.setVisibility(View.GONE);
				if (!isShowing()) {
					BuddyDialog.this.show();
				}
				break;
			}
		}
	};
	private Context context;
	private CallTypeListener listener;

	/**
	 * The click handlers below capture the constructor's listener argument rather than the field,
	 * so assigning the field later does not change what the buttons call.
	 */
	public BuddyDialog(final Context context, final CallTypeListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.searching_dialog);
		this.context = context;
		this.listener = listener;
		Log.d("init dialog in handler");
		titleView = (TextView) findViewById(R.id.dialog_title_custom);
		searchOutView = (TextView) findViewById(R.id.dialer_msg_search_out);
		numberView = (TextView) findViewById(R.id.dialer_mgs_search_tv);
		titleView.setText(R.string.callmode_dialog_title);
		// The searching-out line is filled with the app name through the string's format argument.
		searchOutView.setText(this.context.getString(R.string.dialer_msg_searching_out, this.context.getText(com.ralretra.mjsip.R.string.app_name)));
		searchSection = (LinearLayout) findViewById(R.id.search_msg_section);
		vippieSection = (LinearLayout) findViewById(R.id.found_vippie_msg_section);
		nonVippieSection = (LinearLayout) findViewById(R.id.non_vippie_msg_section);
		// The close button's id comes from the mjsip R class, not the connect R class used for the
		// other views.
		closeButton = (TextView) findViewById(com.ralretra.mjsip.R.id.search_close_btn);

		((ImageButton) findViewById(R.id.invite_dialog)).setOnClickListener(new View.OnClickListener() {
			public final void onClick(final View v) {
				listener.onInvite();
				BuddyDialog.this.dismiss();
			}
		});

		// A single listener serves the paid-call button and both audio buttons, so all three end
		// in onAudioCall.
		View.OnClickListener callModeListener = new View.OnClickListener() {
			public final void onClick(final View v) {
				listener.onAudioCall();
				BuddyDialog.this.dismiss();
			}
		};

		((ImageButton) findViewById(R.id.paid_call)).setOnClickListener(callModeListener);
		((ImageButton) findViewById(R.id.callmode_dialog_audio)).setOnClickListener(callModeListener);
		((ImageButton) findViewById(R.id.callmode_dialog_audio_vippie)).setOnClickListener(callModeListener);

		((ImageButton) findViewById(R.id.callmode_dialog_freeaudio)).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				listener.onFreeAudioCall();
				BuddyDialog.this.dismiss();
			}
		});
		((ImageButton) findViewById(R.id.callmode_dialog_freevideo)).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				listener.onFreeVideoCall();
				BuddyDialog.this.dismiss();
			}
		});
		// Close Window Button
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				BuddyDialog.this.dismiss();
			}
		});

	}

	/**
	 * The view fields are package-visible and set once in the constructor; the handler writes
	 * through them on every message.
	 */
	TextView titleView;

	TextView searchOutView;
	TextView numberView;

	LinearLayout searchSection;
	LinearLayout vippieSection;
	LinearLayout nonVippieSection;
	TextView closeButton;

	/**
	 * Dropping pending messages after dismissing stops a queued message from reopening the dialog,
	 * because every case calls show() whenever it is not showing.
	 */
	@Override
	public final void dismiss() {
		super.dismiss();
		handler.removeMessages(2);
		handler.removeMessages(1);
		handler.removeMessages(0);
	}
}
