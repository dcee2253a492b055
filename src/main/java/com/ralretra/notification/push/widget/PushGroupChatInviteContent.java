/*
 * Handles a pushed group-chat invitation. setNotificationContentFromIntent stores the sender and
 * group id and asks GroupChatProvider for the group. The callback then saves the group, marks it
 * INVITED and fills the invitation text. Join and Decline send a request for the same group with
 * GroupChatFragment.getPhoneNumber() and show a spinner; the callback later records JOINED or
 * FAILED, hides the spinner and informs the InviteActionListener. The callbacks that touch the
 * repository and both click handlers read groupId, so the intent must be applied before any
 * response or tap, and the listener must be set before the first response.
 */
package com.ralretra.notification.push.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.contacts.ContactDisplayProvider;
import com.ralretra.contacts.DisplayNameProvider;
import com.ralretra.messages.GroupChatFragment;
import com.ralretra.messages.groupchat.ChatState;
import com.ralretra.messages.groupchat.GroupChatCallback;
import com.ralretra.messages.groupchat.GroupChatProvider;
import com.ralretra.messages.groupchat.GroupEntityRepository;
import com.ralretra.sip.SipServersManager;
import com.ralretra.util.NotificationHelper;

public class PushGroupChatInviteContent extends PushNotificationContent {

	/**
	 * onInviteHandled receives true only after the group loaded, and false for an empty response
	 * or a parsed id.
	 */
	public static interface InviteActionListener {
		void onInviteHandled(boolean ignored);
		void onInviteJoined(long conversationThreadId);
		void onInviteFailed();
	}

	private ProgressBar progressBar;
	private TextView inviteText;
	private ImageView inviteAvatar;
	private InviteActionListener listener;
	private LinearLayout declineButton;
	private LinearLayout joinButton;
	private String callerNumber;
	private String contactName;
	private String groupId;
	private String inviterName;
	/**
	 * One provider and callback live for the whole view; the repository callbacks convert groupId
	 * again each time, so a non-numeric gid throws NumberFormatException there.
	 */
	private GroupChatProvider inviteManager = new GroupChatProvider(new GroupChatCallback() {

		@Override
		public void onEmptyResponse() {
			// An empty reply and a parsed id both report false and hide the spinner, leaving the
			// invitation text unset.
			listener.onInviteHandled(false);
			PushGroupChatInviteContent.this.setProgressVisible(false);
		}

		@Override
		public void onIdParsed(int successCodeResId) {
			listener.onInviteHandled(false);
			PushGroupChatInviteContent.this.setProgressVisible(false);
		}

		@Override
		public void onGroupLoaded(ChatState group) {
			long gId = Long.valueOf(groupId);
			// The group is saved before its status is set to INVITED, and then the text is filled;
			// the spinner is not touched here.
			GroupEntityRepository.getInstance().saveGroup(gId, group);
			GroupEntityRepository.getInstance().updateStatus(gId, ChatState.GroupChatState.INVITED);
			PushGroupChatInviteContent.this.setInviteContent(group);
			listener.onInviteHandled(true);
		}

		@Override
		public void onGroupJoined() {
			long gId = Long.valueOf(groupId);
			PushGroupChatInviteContent.this.setProgressVisible(false);
			GroupEntityRepository.getInstance().updateStatus(gId, ChatState.GroupChatState.JOINED);
			listener.onInviteJoined(gId);
		}

		@Override
		public void onGroupLeft(String errorMessage) {
			// The group is marked FAILED and onInviteFailed is called; the errorMessage argument
			// is not read.
			long gId = Long.valueOf(groupId);
			PushGroupChatInviteContent.this.setProgressVisible(false);
			GroupEntityRepository.getInstance().updateStatus(gId, ChatState.GroupChatState.FAILED);
			listener.onInviteFailed();
		}

	});
	private ContactDisplayProvider contactResolver = new DisplayNameProvider();

	public PushGroupChatInviteContent(Context context) {
		super(context);
	}

	public PushGroupChatInviteContent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PushGroupChatInviteContent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		progressBar = (ProgressBar) findViewById(R.id.push_invite_progress);
		inviteText = (TextView) findViewById(R.id.groupchat_text_invite_user);
		inviteAvatar = (ImageView) findViewById(R.id.invite_avatar);
		declineButton = (LinearLayout) findViewById(R.id.push_invite_decline);
		joinButton = (LinearLayout) findViewById(R.id.push_invite_join);
		declineButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Decline sends a leave request instead of only closing the view, and the spinner
				// stays up until a callback hides it.
				inviteManager.leaveGroup(Long.parseLong(groupId), GroupChatFragment.getPhoneNumber());
				setProgressVisible(true);
			}
		});
		joinButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				inviteManager.joinGroup(Long.parseLong(groupId), GroupChatFragment.getPhoneNumber());
				setProgressVisible(true);
			}
		});
		// The spinner starts hidden, and getGroup does not show it.
		setProgressVisible(false);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		progressBar = null;
		inviteText = null;
		inviteAvatar = null;
		declineButton = null;
		joinButton = null;
	}

	@Override
	protected int getNotificationLayout() {
		return R.layout.push_notification_invite_content;
	}

	@Override
	public void setNotificationContentFromIntent(Intent intent) {
		callerNumber = intent.getStringExtra("cl");
		contactName = intent.getStringExtra("cdn");
		groupId = intent.getStringExtra("gid");
		// gid must be a decimal long; parseLong throws on null or other text before any request is
		// made.
		long gId = Long.parseLong(groupId);
		inviteManager.getGroup(gId);
	}

	private void setInviteContent(ChatState group) {
		// The raw name is kept for the avatar, while the prefixed, formatted name goes into the
		// text.
		String plainContactName = contactName;
		contactName = SipServersManager.addPlusPrefix(contactName);

		final String contactDisplayName = contactResolver.formatNumber(contactName);

		inviterName = group.inviter;
		int memberCount = group.members.size();
		// gc_invitation_info takes three strings in order: the formatted contact, the inviter from
		// the group, and the member count, so a group of 4 members passes "4".
		String string = String.format(getContext().getString(R.string.gc_invitation_info), contactDisplayName, inviterName, String.valueOf(memberCount));

		// After detach inviteText is null, so a late callback skips the view update but still
		// posts the system notification below.
		if (inviteText != null) {
			inviteText.setText(string);
			loadAvatar(inviteAvatar, plainContactName);
		}
		
		// Posted with the application context and the prefixed contact name.
		NotificationHelper.showInviteNotification(VippieApplication.getAppContext(), contactName, groupId, callerNumber, false);
	}

	private void setProgressVisible(boolean visible) {
		// A null bar is tolerated, so callbacks arriving after detach do nothing here.
		if (progressBar != null) {
			progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setListener(InviteActionListener listener) {
		this.listener = listener;
	}
}
