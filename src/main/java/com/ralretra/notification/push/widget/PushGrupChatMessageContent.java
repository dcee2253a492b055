/*
 * Adapts the message notification view to group chat messages. It fills the inherited fields from
 * the intent, keeps the gid extra as groupId, sets messageType to 2 and posts a group message
 * notification. Its click and send handlers pass groupId where the base view passes the sender
 * address, so body taps and replies refer to the group.
 */
package com.ralretra.notification.push.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.contacts.ContactDisplayProvider;
import com.ralretra.contacts.DisplayNameProvider;
import com.ralretra.sip.SipServersManager;
import com.ralretra.util.NotificationHelper;

public class PushGrupChatMessageContent extends PushMessageContent {

	private String groupId;

	public PushGrupChatMessageContent(final Context context) {
		super(context);
	}

	public PushGrupChatMessageContent(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public PushGrupChatMessageContent(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	private ContactDisplayProvider contactResolver2 = new DisplayNameProvider();

	@Override
	public void setNotificationContentFromIntent(Intent intent) {
		// Set before anything else, so a body tap reports the group type.
		messageType = 2;
		address = intent.getStringExtra("cl");
		messageBody = intent.getStringExtra("message");
		displayName = intent.getStringExtra("cdn");
		groupId = intent.getStringExtra("gid");
		// The key is only forwarded to the group notification here; setMessageView reads it again
		// on its own.
		String category = intent.getStringExtra("key");
		
		final String plainDisplayName = displayName;
		displayName = SipServersManager.addPlusPrefix(displayName);
		final String displayContactName = contactResolver2.formatNumber(displayName);
		// fromText comes from the base class inflation, so this must run after onFinishInflate.
		fromText.setText(displayContactName);
		updateTimestamp();
		setMessageView(intent);
		if (intent.getBooleanExtra("play_notification", true)) {
			sip.getMediaManager().playRingtone();
		}
		loadAvatar(avatarImage, plainDisplayName);
		NotificationHelper.showGroupMessage(VippieApplication.getAppContext(), address, displayName, messageBody, groupId, category, false);
	}

	// click on message body
	@Override
	protected OnClickListener getMessageClickBtnListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The third argument is the group id, not the sender address.
				listener.onMessageClicked(messageType, displayName, groupId);
			}
		};
	}

	// send
	@Override
	protected OnClickListener getMessageSendBtnListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = replyEditText.getText().toString();
				Log.d("GroupChatMesage SEND: address: " + groupId);
				// Replies go to the group id with an empty display name; the sender address is not
				// used.
				listener.onSendReply(groupId, "", msg);
			}
		};
	}

}
