/*
 * Shows a group chat's messages as list rows, picking an incoming, outgoing or notification layout
 * for each message and labelling other members' plain-text messages with a display name. The
 * adapter keeps the current group id, which the first non-empty setMessages call takes from the
 * first message. A login-to-name map for that group is rebuilt whenever the group repository
 * reports a change to that group, when contacts change, or when the first messages arrive. Each
 * rebuild calls notifyDataSetChanged, so getView redraws rows with the new names. Status labels
 * only ever move from sending to sent, because group messages never show delivered or read.
 */
package com.ralretra.messages.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralretra.connect.R;
import com.ralretra.contacts.ContactsManager;
import com.ralretra.messages.SipMessage;
import com.ralretra.messages.Message2;
import com.ralretra.messages.items.AttachmentHolder;
import com.ralretra.messages.items.MessageItem;
import com.ralretra.messages.items.notification.GroupNotificationItem;
import com.ralretra.messages.groupchat.ContactMember;
import com.ralretra.messages.groupchat.GroupEntityRepository;
import com.ralretra.messages.groupchat.GroupMember;
import com.ralretra.messages.groupchat.GroupRepository;
import com.ralretra.messages.widget.BaseMessageAdapter;
import com.ralretra.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GroupChatMessageAdapter extends BaseMessageAdapter {

	private HashMap<String, Integer> nameIndexes = new HashMap<String, Integer>();

	/**
	 * -1 means no group is known yet; setMessages sets it, and both listeners compare against it
	 * before doing any work.
	 */
	private long currentGroupId = -1;
	private MessageListener messageListener = new MessageListener();
	private ContactsListener contactListener = new ContactsListener();
	/**
	 * Maps a member login to its contact name. onGroupChanged replaces the whole map, and getView
	 * reads it to label incoming messages.
	 */
	private Map<String, String> addressNames;

	int unreadCount = 0;

	/**
	 * Constructor
	 */
	public GroupChatMessageAdapter(final Context context) {
		super(context);

		// Both listeners end in onGroupChanged, which rebuilds addressNames for currentGroupId.
		// removeListeners drops them when the list goes.
		GroupEntityRepository.getInstance().addListener(this.messageListener);
		contactManager.addListener(contactListener);
		addressNames = new HashMap<String, String>();
	}

	/**
	 * Unregisters both listeners added in the constructor. After this call, group and contact
	 * changes no longer rebuild names or redraw the list.
	 */
	public void removeListeners() {
		GroupEntityRepository.getInstance().removeListener(this.messageListener);
		contactManager.removeListener(contactListener);
	}

	/**
	 * @see com.ralretra.messages.widget.BaseMessageAdapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		// Three types, matching the values 0, 1 and 2 from getItemViewType, so recycled views are
		// only reused within one type.
		return 3;
	}

	/**
	 * @see com.ralretra.messages.widget.BaseMessageAdapter#getItemViewType(int
	 *      )
	 */
	@Override
	public int getItemViewType(final int position) {
		// A null or non-plain-text message gets 2. An own plain-text message gets 1, and a
		// plain-text message from someone else gets 0.
		Message2 message = getMessage(position);
		if (message == null || !message.isPlainText()) {
			return 2;
		}
		if (message.isOwn()) {
			return 1;
		}
		return 0;
	}

	/**
	 * @see com.ralretra.messages.widget.BaseMessageAdapter#getIncomingLayoutId
	 *      ()
	 */
	@Override
	protected int getIncomingLayoutId() {
		return R.layout.groupchat_message_incoming_list_row;
	}

	/**
	 * @see com.ralretra.messages.widget.BaseMessageAdapter#getOutgoingLayoutId
	 *      ()
	 */
	@Override
	protected int getOutgoingLayoutId() {
		return R.layout.groupchat_message_outgoing_list_row;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup container) {

		// Assumes every item is a MessageItem whose message is a SipMessage; any other type throws
		// ClassCastException.
		final MessageItem item = (MessageItem) this.getItem(position);
		final SipMessage m = (SipMessage) item.message;

		View view = null;

		// Only type2 MESSAGE uses the message row with an AttachmentHolder. Every other type uses
		// the notification row.
		switch (m.type2) {
		case MESSAGE:
			AttachmentHolder holder;

			// A recycled view is reused only when its tag already holds an AttachmentHolder.
			// Otherwise the layout chosen by getRowLayoutId for this position is inflated and a
			// new holder is cached as its tag.
			if (convertView == null || !(convertView.getTag() instanceof AttachmentHolder)) {

				int layoutId = getRowLayoutId(position);
				view = inflater.inflate(layoutId, null);

				holder = AttachmentHolder.fromView(view);
				view.setTag(holder);

			} else {
				view = convertView;
				holder = (AttachmentHolder) view.getTag();
			}


			holder.messageContainer.setClickable(false);

			// The image tag and holder.position record which row this view currently shows, since
			// recycled views move between positions.
			holder.image.setTag(position);

			holder.position = position;

			break;

		default:

			// Notification rows get their own layout and a NotificationHolder wrapping the single
			// text view.
			if (convertView == null || !(convertView.getTag() instanceof GroupNotificationItem.NotificationHolder)) {
				view = inflater.inflate(
						R.layout.groupchat_message_notification_row, null);

				GroupNotificationItem.NotificationHolder notificationHolder = new GroupNotificationItem.NotificationHolder();
				notificationHolder.textView = (TextView) view
						.findViewById(R.id.nofification_text);
				view.setTag(notificationHolder);

			} else {
				view = convertView;
				view.getTag();
			}
		}

		bindAttachmentView(view, m);

		// Only plain-text messages get the sender label and status; the label is shown only for
		// messages that are not our own.
		if (m.isPlainText()) {
			AttachmentHolder h = (AttachmentHolder) view.getTag();
			if (!m.isOwn()) {
				if (m.isPlainText()) {

					// If the login "bob" maps to "Bob Smith", the label is formatted with "Bob
					// Smith". If the login is absent or its name is null per StringUtils.isNull,
					// the raw m.address is used instead.
					String contactName = addressNames.get(m.login);
					contactName = StringUtils.isNull(contactName) ? m.address
							: contactName;

					h.address.setText(context.getString(
							R.string.gc_list_row_address, contactName));
					h.address.setVisibility(View.VISIBLE);
				}
			}
			setStatusText(h, m);
			updateStatusIcons(h, m);
		}

		return view;
	}

	@Override
	public void setStatusText(final AttachmentHolder holder,
			final Message2 m) {
		// The date view may be absent from a layout, so it is only filled when found.
		if (holder.date != null) {
			holder.date.setText(formatDate(m));
		}

	};

	@Override
    public void setMessages(final List<Message2> messages) {
        // This must be read before currentGroupId is overwritten, so names are built only on the
        // first non-empty list. An empty list leaves the id at -1, so the next call still counts
        // as new.
        boolean newChat = currentGroupId == -1;
        super.setMessages(messages);
		if (messages.size() > 0) {
    		// The group id comes from the sipId of the first message.
    		currentGroupId = ((SipMessage) messages.get(0)).sipId;
    		if (newChat) {
                messageListener.onGroupChanged(this.currentGroupId);
    		}
        }
	}


    /**
     * sent=true switches the row from sending to sent. sent=false only hides sent, and leaves
     * sending as it was.
     */
    @Override
    public void setSentIcon(AttachmentHolder holder, boolean sent) {
        // Group messages never show the delivered or read labels; sent only switches sending to
        // sent.
        holder.deliveredLabel.setVisibility(View.INVISIBLE);
        holder.readLabel.setVisibility(View.INVISIBLE);
        if (sent) {
            holder.sendingLabel.setVisibility(View.INVISIBLE);
            holder.sentLabel.setVisibility(View.VISIBLE);
        } else {
            holder.sentLabel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setDeliveredIcon(AttachmentHolder holder, boolean delivered) {
        //group messsages cant be read
        holder.deliveredLabel.setVisibility(View.INVISIBLE);
        // Like setSentIcon, the read label is never shown for group messages.
        holder.readLabel.setVisibility(View.INVISIBLE);
        // delivered=false changes nothing beyond hiding the delivered and read labels;
        // delivered=true shows the same sent state as setSentIcon.
        if (delivered) {
            holder.sendingLabel.setVisibility(View.INVISIBLE);
            holder.sentLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Behaves like setDeliveredIcon: read=true shows sent, and read=false leaves sending and sent
     * unchanged.
     */
    @Override
    public void setReadIcon(AttachmentHolder holder, boolean read) {
        holder.deliveredLabel.setVisibility(View.INVISIBLE);
        holder.readLabel.setVisibility(View.INVISIBLE);
        if (read) {
            holder.sendingLabel.setVisibility(View.INVISIBLE);
            holder.sentLabel.setVisibility(View.VISIBLE);
        }
    }

    private final class MessageListener implements GroupRepository.GroupChangeListener {


        private MessageListener() {
        }

        /**
         * @see com.ralretra.messages.groupchat.GroupRepository.GroupChangeListener#onGroupChanged(long)
         */
        @Override
        public void onGroupChanged(long groupId) {
            // Changes to any other group are ignored.
            if (currentGroupId == groupId) {
                List<GroupMember> members = GroupEntityRepository.getInstance().getMembers(groupId);
                // Builds a fresh map sized to the member count and swaps it in whole, with one
                // entry per member login.
                addressNames = new HashMap<String, String>(members.size());
                for (GroupMember member : members) {
                    ContactMember cm = new ContactMember(member);
                    addressNames.put(cm.login, cm.contactName);
                }
                // Redraws the rows so sender labels pick up the new names.
                notifyDataSetChanged();
            }
        }
    }

    private final class ContactsListener implements ContactsManager.ContactsChangeListener {


        private ContactsListener() {
        }

        /**
         * @see com.ralretra.contacts.ContactsManager.ContactsChangeListener#onContactsChanged()
         */
        @Override
        public void onContactsChanged() {
            // A contact change can rename members. The rebuild runs only once a group id is known,
            // and only for the current group.
            if (currentGroupId != -1) {
                messageListener.onGroupChanged(currentGroupId);
            }
        }

    }
}
