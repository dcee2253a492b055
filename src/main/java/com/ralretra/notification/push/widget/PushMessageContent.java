/*
 * Shows a pushed one-to-one message with sender, time, body and a reply box, and serves as the
 * base for the group chat variant. onFinishInflate binds the optional views and wires them through
 * overridable listener factories, which subclasses replace to change what a tap or send reports.
 * setNotificationContentFromIntent stores the address, body and name from the extras and registers
 * the message id as pending. It then fills the sender and time and picks the body rendering in
 * setMessageView. Finally it plays a ringtone unless play_notification is false and posts a system
 * notification. Clicks read the fields at click time and forward them to the
 * MessageActionListener.
 */
package com.ralretra.notification.push.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.contacts.ContactDisplayProvider;
import com.ralretra.contacts.DisplayNameProvider;
import com.ralretra.messages.EmoticonImageGetter;
import com.ralretra.messages.LinkFormatter;
import com.ralretra.messages.TildeEscaper;
import com.ralretra.messages.TildeMatcher;
import com.ralretra.notification.push.PushTypes;
import com.ralretra.sip.SipServersManager;
import com.ralretra.util.NotificationHelper;

public class PushMessageContent extends PushNotificationContent {

	public PushMessageContent(Context context) {
		super(context);
		this.context = context;
	}

	public PushMessageContent(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public PushMessageContent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	/**
	 * The callerNumber parameters receive the address field here, or the group id in the group
	 * chat variant.
	 */
	public interface MessageActionListener {
		void onReplyClicked();
		void onMessageClicked(int messageType, String displayContactName, String callerNumber);
		void onSendReply(String callerNumber, String displayContactName, String msg);
		void onCallClicked(String callerNumber, String displayContactName);
		void onVideoCallClicked(String callerNumber, String displayContactName);
	}

	protected Context context;
	protected ImageView avatarImage;
	private TextView headerText;
	protected TextView fromText;
	protected TextView bodyText;
	protected String messageBody;
	protected TextView timeText;
	protected EditText replyEditText;
	protected ImageButton replyButton;
	private ImageButton callButton;
	private ImageButton videoCallButton;
	
	protected MessageActionListener listener;
	protected String address;
	private ImageView attachmentIcon;
	protected String displayName;
	private String messageId;
	
	/**
	 * 0 for a plain message; the group chat variant sets 2 before filling. The value is passed to
	 * onMessageClicked.
	 */
	protected int messageType = 0;
	/**
	 * Taken from the attachment type extra or derived from the key; it is not reset between
	 * intents.
	 */
	private int attachmentType;

	private ContactDisplayProvider contactResolver = new DisplayNameProvider();

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		avatarImage = null;
		headerText = null;
		fromText = null;
		bodyText = null;
		timeText = null;
		replyEditText = null;
		replyButton = null;
		callButton = null;
		videoCallButton = null;
		listener = null;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		avatarImage = (ImageView) findViewById(R.id.call_avatar);
		fromText = (TextView) findViewById(R.id.push_message_notification_from);
		bodyText = (TextView) findViewById(R.id.push_message_notification_message_body);
		if (bodyText != null) {
			// The handler comes from getMessageClickBtnListener, so subclasses decide what a body
			// tap reports.
			bodyText.setOnClickListener(getMessageClickBtnListener());
		}
		attachmentIcon = (ImageView) findViewById(R.id.attachment_icon);
		timeText = (TextView) findViewById(R.id.push_message_notification_time);
		replyEditText = (EditText) findViewById(R.id.push_message_notification_reply_msg_text);

		if (replyEditText != null) {
			replyEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Any text enables the send button, and clearing the box disables it again.
					if (s.length() > 0) {
						if (replyButton != null) {
							replyButton.setEnabled(true);
						}
					} else {
						updateReplyButtonState();
					}
				}
			});
			// Only a tap on the reply box is reported; typing is not.
			replyEditText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onReplyClicked();
				}
			});
		}
		replyButton = (ImageButton) findViewById(R.id.push_message_notification_reply_btn);
		if (replyButton != null) {
			replyButton.setOnClickListener(getMessageSendBtnListener());
		}
		callButton = (ImageButton) findViewById(R.id.push_message_vippie_call);
		if (callButton != null) {
			callButton.setOnClickListener(getCallBtnListener());
		}
		videoCallButton = (ImageButton) findViewById(R.id.push_message_video_call);
		if (videoCallButton != null) {
			videoCallButton.setOnClickListener(getVideoCallBtnListener());
		}
		
		// The send button starts disabled until text is typed.
		updateReplyButtonState();
	}

	protected OnClickListener getMessageClickBtnListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onMessageClicked(messageType, displayName, address);
			}
		};
	}

	// send
	protected OnClickListener getMessageSendBtnListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the box contents as typed; the box is not cleared here.
				String msg = replyEditText.getText().toString();
				Log.d("Mesage SEND: address: " + address + " displayname: " + displayName);
				listener.onSendReply(address, displayName, msg);
			}
		};
	}

	protected OnClickListener getCallBtnListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCallClicked(address, displayName);
			}
		};
	}
	
	protected OnClickListener getVideoCallBtnListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onVideoCallClicked(address, displayName);
			}
		};
	}
	
	private void updateReplyButtonState() {
		if (replyButton != null) {
			replyButton.setEnabled(false);
		}
	}

	public void setListener(MessageActionListener listener) {
		this.listener = listener;
	}

	@Override
	public void setNotificationContentFromIntent(Intent intent) {

		address = intent.getStringExtra("cl");
		messageBody = intent.getStringExtra("message");
		messageId = intent.getStringExtra("id");
		String category = intent.getStringExtra("key");
		
		if(messageId != null) {
			// Only a present id is registered as pending with the application.
			VippieApplication.addPendingNumber(messageId);
		}
			
		displayName = intent.getStringExtra("cdn");
		// A missing name becomes the empty string before prefixing and formatting.
		if (displayName == null) {
			displayName = "";
		}

		// The avatar is looked up by the raw name, while the label and the notification use the
		// prefixed one.
		final String plainDisplayName = displayName;
		displayName = SipServersManager.addPlusPrefix(displayName);

		final String displayContactName = contactResolver.formatNumber(displayName);
		fromText.setText(displayContactName);

		updateTimestamp();
		setMessageView(intent);

		// The ringtone plays unless the intent explicitly sets play_notification to false.
		if (intent.getBooleanExtra("play_notification", true)) {
			sip.getMediaManager().playRingtone();
		}

		loadAvatar(avatarImage, plainDisplayName);
		NotificationHelper.showMessageNotification(VippieApplication.getAppContext(), displayName, messageBody, address, category, false);
	}

	protected void setMessageView(final Intent intent) {
		// An intent without an action carries the type directly, with a default of -1. A push
		// intent derives the type from the key, using the gc table when the key contains gc. Any
		// other action keeps the previous attachmentType.
		if (intent.getAction() == null) {
			attachmentType = intent.getIntExtra("extra_message_att_type", -1);
		} else if (intent.getAction().equals("ACTION_PUSH_NOTIFICATION_INTENT")) {
			String category = intent.getStringExtra("key");
			if(category.contains("gc")){
				attachmentType = PushTypes.GcPushTypes.gcTypeOf(category);
			} else {
				attachmentType = PushTypes.LegacyPushTypes.legacyTypeOf(category);
			}
		}

		// 0 (image), 1 (video), 2 (audio) and 3 (location) each show an icon and a fixed label
		// instead of the body. -1 shows the map label when the body starts with the location
		// marker; otherwise it falls through to the text path, as does any other value.
		switch (attachmentType) {
		case 0:
			if (attachmentIcon != null) {
				attachmentIcon.setVisibility(View.VISIBLE);
				attachmentIcon.setImageResource(R.drawable.att_conv_image);
			}
			bodyText.setText(context.getString(R.string.image_attachment));
			break;
		case 2:
			if (attachmentIcon != null) {
				attachmentIcon.setVisibility(View.VISIBLE);
				attachmentIcon.setImageResource(R.drawable.att_conv_music);
			}
			bodyText.setText(context.getString(R.string.audio_attachment));
			break;
		case 1:
			if (attachmentIcon != null) {
				attachmentIcon.setVisibility(View.VISIBLE);
				attachmentIcon.setImageResource(R.drawable.att_conv_movie);
			}
			bodyText.setText(context.getString(R.string.video_attachment));
			break;
		case 3:
			showMapAttachment();
			break;
		case -1:
			if (messageBody.startsWith("~[LOC J:'"))  {
				showMapAttachment();
				break;
			}
		default:
			if (attachmentIcon != null) {
				attachmentIcon.setVisibility(View.GONE);
			}
			// A body that still contains tilde markup shows an unsupported notice; any other body
			// is unescaped, linkified and rendered as HTML with emoticon images.
			if (TildeMatcher.containsTilde(messageBody)) {
				bodyText.setText(R.string.messages_unsupported_operation);
			} else {	
				String text = LinkFormatter.linkify(TildeEscaper.unescape(messageBody));
				bodyText.setText(Html.fromHtml(text, new EmoticonImageGetter(context), null));
			}
			break;
		}
	}
	
	/**
	 * Used both for type 3 and for a -1 body that starts with the location marker.
	 */
	private void showMapAttachment() {
		if (attachmentIcon != null) {
			attachmentIcon.setVisibility(View.VISIBLE);
			attachmentIcon.setImageResource(R.drawable.att_conv_map);
		}
		bodyText.setText(context.getString(R.string.msg_threads_gps_thumbnail));
	}

	protected final void updateTimestamp() {
		Time time = new Time();
		time.setToNow();
		// Shows the local time at which the view is filled, in 24-hour form with two digits each,
		// so 9:05 becomes 09:05.
		timeText.setText(String.format("%02d:%02d", time.hour, time.minute));
		timeText.setVisibility(VISIBLE);
	}

	@Override
	protected int getNotificationLayout() {
		return R.layout.push_notification_message_content;
	}

}
