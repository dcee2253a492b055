/*
 * Shows a pushed call as a notification view: after inflation it binds the name label, avatar and
 * action buttons, and setNotificationContentFromIntent fills them from the intent extras and
 * starts a sound. The key extra picks the mode. When PushTypes.PushFlags.isIc accepts the key, the
 * actions row is hidden and ringing starts. Otherwise a ringtone plays, the action row is shown
 * and a missed-call system notification is posted. Button taps forward the stored address and
 * prefixed caller name to the CallActionListener, so both setListener and the intent must be
 * applied before a button is tapped.
 */
package com.ralretra.notification.push.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretra.connect.R;
import com.ralretra.contacts.ContactDisplayProvider;
import com.ralretra.contacts.DisplayNameProvider;
import com.ralretra.notification.push.PushTypes;
import com.ralretra.sip.SipServersManager;
import com.ralretra.util.NotificationHelper;

public class PushCallInfoContent extends PushNotificationContent {

	/**
	 * Used only to post the missed-call notification; every constructor sets it.
	 */
	private Context context;
	
	public PushCallInfoContent(final Context context) {
		super(context);
		this.context = context;
	}

	public PushCallInfoContent(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public PushCallInfoContent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Each method receives the cl extra as the address and the caller name after the plus prefix
	 * was added.
	 */
	public static interface CallActionListener {
		void onCallRequested(String address, String displayName);
		void onVideoCallRequested(String address, String displayName);
		void onFreeSmsRequested(String address, String displayName);
	}

	private ImageView avatarImage;
	private TextView displayNameText;
	private ImageView callImage;
	private TextView detailText;
	private LinearLayout actionsLayout;
	private ImageButton callButton;
	private ImageButton videoCallButton;
	private ImageButton freeSmsButton;
	private CallActionListener listener;
	private String contactAddress;
	private String callerName;	
	private String callId;	
	/**
	 * Turns the prefixed caller name into the text shown in the name label.
	 */
	private ContactDisplayProvider contactResolver = new DisplayNameProvider();

	@Override
	public void onDetachedFromWindow() {
		// Views are looked up again only in onFinishInflate, so these fields stay null until the
		// view is inflated anew.
		super.onDetachedFromWindow();
		avatarImage = null;
		displayNameText = null;
		callImage = null;
		detailText = null;
		actionsLayout = null;
		callButton = null;
		videoCallButton = null;
		freeSmsButton = null;
		listener = null;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		avatarImage = (ImageView) findViewById(R.id.call_avatar);
		displayNameText = (TextView) findViewById(R.id.push_call_info_display_name);
		callImage = (ImageView) findViewById(R.id.push_call_info_call_image);
		actionsLayout = (LinearLayout) findViewById(R.id.push_missied_call_info_actions);
		callButton = (ImageButton) findViewById(R.id.push_missied_call_vippie_call);
		// Each button is optional in the layout; when an id is missing, that action is simply left
		// unbound.
		if (callButton != null) {
			callButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The fields are read at click time, so the values from the latest intent are
					// sent.
					listener.onCallRequested(contactAddress, callerName);
				}
			});
		}
		videoCallButton = (ImageButton) findViewById(R.id.push_missied_call_vippie_video_call);
		if (videoCallButton != null) {
			videoCallButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onVideoCallRequested(contactAddress, callerName);
				}
			});
		}
		freeSmsButton = (ImageButton) findViewById(R.id.push_missied_call_vippie_freesms);
		if (freeSmsButton != null) {
			freeSmsButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onFreeSmsRequested(contactAddress, callerName);
				}
			});
		}
	}

	public void setListener(CallActionListener listener) {
		this.listener = listener;
	}

	@Override
	public void setNotificationContentFromIntent(Intent intent) {
		contactAddress = intent.getStringExtra("cl");
		callId =  intent.getStringExtra("ci");
		callerName = intent.getStringExtra("cdn");
		// The raw extra is kept for the avatar lookup, while the label shows the prefixed,
		// formatted name.
		String plainDisplayName = callerName;
		callerName = SipServersManager.addPlusPrefix(callerName);
		
		final String displayContactName = contactResolver.formatNumber(callerName);
		displayNameText.setText(displayContactName);

		if(PushTypes.PushFlags.isIc(intent.getStringExtra("key"))){
			actionsLayout.setVisibility(View.GONE);
			sip.getMediaManager().startRinging();
		}else{
			sip.getMediaManager().playRingtone();
			actionsLayout.setVisibility(View.VISIBLE);
			
			// The system notification gets the prefixed name, not the raw extra.
			NotificationHelper.showMissedCallNotification(context, callerName);
		}
		loadAvatar(avatarImage, plainDisplayName);
	}

	@Override
	protected int getNotificationLayout() {
		return R.layout.push_notification_call_info_content;
	}

}
