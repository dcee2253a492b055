/*
 * Dialog shown for a remote video offer, with accept and reject buttons. Accept casts the owning
 * activity to NewCallingActivity and toggles video on its active call through the activity's call
 * manager, logging any failure. Both buttons then dismiss the dialog.
 */
package com.ralretra.dialer;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.sip.SipCall2;
import com.ralretra.ui.BaseDialog;

public final class VideoOfferDialog extends BaseDialog {
	Activity activity;
	SipCall2 call;

	public VideoOfferDialog(Activity activity, SipCall2 call) {
		super(activity);
		this.activity = activity;
		this.call = call;

		setTitleResource(R.string.remote_video_offer_title_text);
		final View view = inflate(R.layout.new_calling_video_offer_dialog);
		final TextView videoAcceptButton = (TextView) view
				.findViewById(R.id.remote_video_offer_video_accept);
		videoAcceptButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The cast throws ClassCastException unless the dialog was built with a
				// NewCallingActivity, and since it sits outside the try block that error is not
				// logged here.
				NewCallingActivity ncActivity = (NewCallingActivity) VideoOfferDialog.this.activity;
				try {
					ncActivity.callsManager.toggleVideo(ncActivity.activeCall);
				} catch (Exception e) {
					Log.e(e);
				}
				// Dismiss runs whether or not toggling threw an Exception.
				VideoOfferDialog.this.dismiss();
			}
		});
		final TextView videoRejectButton = (TextView) view
				.findViewById(R.id.remote_video_offer_video_reject);
		videoRejectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoOfferDialog.this.dismiss();
			}
		});
		view.findViewById(R.id.remote_video_offer_call_avatar);

	}
}
