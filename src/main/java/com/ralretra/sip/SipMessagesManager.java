/*
 * Sends and receives SIP text messages together with their delivery and read receipts. Incoming
 * envelopes reach notifyEnvelope, which classes each body by its tag prefix and handles it by
 * type. Chat and group messages are stored and notified. Messages tagged with an ID are answered
 * with a CONF receipt, and outgoing messages are marked delivered or read when a CONF or READ
 * receipt comes back. Outgoing traffic goes through sendSimple and sendEnvelope to the SIP
 * service, which fill in the configured server when a target has no host. The nested broadcast
 * receiver turns service intents into envelope dispatch, sent flags and listener calls.
 */
package com.ralretra.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.messages.Message2;
import com.ralretra.messages.MessageStore;
import com.ralretra.messages.SipMessage;
import com.ralretra.messages.TextMessage;
import com.ralretra.messages.attachment.AttachmentManager;
import com.ralretra.messages.groupchat.ChatState;
import com.ralretra.messages.groupchat.ChatState.GroupChatState;
import com.ralretra.messages.groupchat.GroupChatCallback;
import com.ralretra.messages.groupchat.GroupChatProvider;
import com.ralretra.messages.groupchat.GroupEntityRepository;
import com.ralretra.messages.items.notification.BlankNotificationText;
import com.ralretra.messages.items.notification.GroupDeletedText;
import com.ralretra.messages.items.notification.GroupEventText;
import com.ralretra.messages.items.notification.MemberJoinedText;
import com.ralretra.messages.items.notification.MemberLeftText;
import com.ralretra.messages.items.notification.MembersAddedText;
import com.ralretra.messages.items.notification.MembersRemovedText;
import com.ralretra.messages.items.notification.SubjectChangedText;
import com.ralretra.settings.SettingsStore;
import com.ralretra.sip.MessageSender.MessageEnvelope;
import com.ralretra.util.NotificationHelper;
import com.ralretra.util.StringUtils;
import com.ralretra.util.Uri;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public final class SipMessagesManager extends AbstractSipRequestHandler implements ContactPresenceManager.ContactPresenceListener {
	/**
	 * Copy-on-write set: a listener added twice is kept once, and sendIm iterates over a snapshot,
	 * so a listener may add or remove listeners during a callback.
	 */
	private final CopyOnWriteArraySet<SipMessageListener> listeners = new CopyOnWriteArraySet<SipMessageListener>();
	
	protected SipMessagesManager() {
	}
	
	@Override
	public final void addListener(SipMessageListener listener) {
		// Injection runs on every add, before the listener is stored.
		VippieApplication.getInstance().components.inject(this);
		listeners.add(listener);
	}
	
	@Override
	public final void removeListener(SipMessageListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Refresh, presence and note events are received here and ignored.
	 */
	@Override
	public final void onRefresh() {
	}

	@Override
	public final void onPresenceChanged(SipUri uri, int code, String status) {
	}

	@Override
	public final void onNoteChanged(SipUri uri, String info) {
	}

	@Override
	public final void sendIm(SipUri from, String body) {
		for (SipMessageListener listener : listeners) {
			listener.onMessage(from, body);
		}
	}

	/**
	 * Extract SIP info from a message
	 * @param msg
	 * @return Empty string if not SIP info message
	 */
	public static String extractSipInfo(String msg) {
		String info = "";
		// Returns the text from <?xml through the end of the first </info> after it. For example,
		// headers followed by <?xml version="1.0"?><info>x</info> return the part from <?xml to
		// </info>. The XML must start after index 0, since beg must be above 0. A null msg throws
		// inside the try and yields the empty string.
		try {
			int beg = msg.indexOf("<?xml");
			int end = msg.indexOf("</info>", beg);
			end += "</info>".length();

			if (beg > 0 && end > 0) {
				info = msg.substring(beg, end);
			}
		} catch (Exception e) {
			Log.e("SipMessagesManager: error parsing sipinfo: " + msg, e);
		}
		return info;
	}
	
	@Override
	public final boolean sendSimple(String body, String contentType, SipUri to) {
		boolean sent;
		try {
			// A target without a host gets the configured server. The port is appended only when
			// it is not 5060, so port 5070 gives server:5070.
			if (StringUtils.isBlank(to.host)) {
				SettingsStore settings = VippieApplication.getSettings();
				to = SipUri.withHost(to, settings.getSipPort() == 5060
						? settings.getSipServer() : settings.getSipServer() + ":" + settings.getSipPort());
			}
			// The body goes out as SIP INFO with a trailing CRLF. Any exception counts as not
			// sent.
			sent = SipManager.getService().sendInfo(body + "\r\n", to.getFullUri(), contentType, null);
			Log.d("SipMessagesManager message sent: "+ sent);
		} catch (Exception e) {
			Log.e(e);
			sent = false;
		}
		return sent;
	}
		
	@Override
	public final boolean sendEnvelope(MessageEnvelope message, String id) {
		boolean sent = false;
		try {
			// The envelope's from field carries the destination, and the receipt envelopes built
			// in this class put the recipient there.
			SipUri to = message.from;
			if (StringUtils.isBlank(to.host)) {
				SettingsStore settings = VippieApplication.getSettings();
				to = SipUri.withHost(to, settings.getSipPort() == 5060
						? settings.getSipServer() : settings.getSipServer() + ":" + settings.getSipPort());
			}
			
			sent = SipManager.getService().sendMessage(message.body, to.getFullUri(), message.contentType,
					message.messageId, id);
			Log.d("SipMessagesManager message sent: "+ sent);
			
			// Returns true only if both the service send and the superclass step succeed. The
			// superclass step is skipped when the service send returns false.
			return sent && super.sendEnvelope(message, id);
		} catch (Exception e) {
			Log.e(e);
			sent = false;
		}
		return sent;
	}
	
	/**
	 * fromMessage returns the first type whose prefix appears anywhere in the body, so a group
	 * chat body that also holds ~[ID: is classed as group chat. The empty prefix of UNKNOWN_TYPE
	 * matches every body, so as the last entry it serves as the fallback.
	 */
	public static enum MessageType {
		// Order is important!
		GROUPCHAT_MSG("~[GC"), NORMAL_MSG("~[ID:"), CONFIRMATION_MSG("~[CONF:"), READ_MSG("~[READ:"), UNKNOWN_TYPE("");			

		private String prefix;
		private MessageType(String prefix) {
			this.prefix = prefix;
		}
		
		public static MessageType fromMessage(MessageEnvelope message) {
			String body = message.body;
			for(MessageType type : values()) {
				if( body.indexOf(type.prefix) != -1) {
					return type;
				}
			}
			return UNKNOWN_TYPE;
		}
	}

    @Override
    protected final void notifyEnvelope(final MessageEnvelope message) {
		switch (MessageType.fromMessage(message)) {
		case GROUPCHAT_MSG: {
			// Parses the body into type, group id, members and text. Plain group messages are
			// stored at once, while every other type first reloads the group.
			final GroupChatMessage msg = new GroupChatMessage(message.body);
			switch (msg.type) {
			case MESSAGE:
				String body = Message2.stripConfirmationTag(msg.body);
				AttachmentManager.Attachment attachment = AttachmentManager.Attachment.parseFirst(body);
				MessageStore messageStore = VippieApplication.getMessagesManager();
				// A message without a sender user is neither stored nor notified.
				if (message.from.user != null) {
					messageStore.saveMessage(SipMessage.createSip(msg.type, msg.groupId, message.from.displayName, message.from.user, body, message.date, attachment.type, message.body), false);
					
					ArrayList<String> pending = VippieApplication.getPendingNumbers();
					// An id found in the pending list is stored but not notified. It is then
					// removed from the list, so only this one copy is skipped.
					if(pending != null && pending.contains(message.messageId)){
						Log.i("SipMessagesManager: Message already recieved, ignoring.");
						VippieApplication.removePendingNumber(message.messageId);
					}else{
						NotificationHelper.showGroupMessage(VippieApplication.getAppContext(), message.from.user, message.from.displayName, body, String.valueOf(msg.groupId));
					}
				} 
				break;
			default:            
			// A group event fetches the current group state; the callbacks below store that state
			// and then post the event.
			new GroupChatProvider(new GroupChatCallback() {

				@Override
				public void onGroupLoaded(ChatState group) {
					ChatState oldState = GroupEntityRepository.getInstance().getGroup(msg.groupId);
					// The stored status wins over the fetched one, unless the group is missing
					// locally or marked deleted.
					if (oldState!=null && oldState.status != GroupChatState.DELETED) {//Keep current status unless the group was deleted
						group.status = oldState.status;
					}
					GroupEntityRepository.getInstance().saveGroup(msg.groupId, group);
					postGroupNotification();
				}

				@Override
				public void onEmptyResponse() {}

				@Override
				public void onIdParsed(int code) {
					// Code 444 marks the group deleted and still posts the event text.
					if (code==444) {
						GroupEntityRepository.getInstance().updateStatus(msg.groupId, GroupChatState.DELETED);
						postGroupNotification();
					}
				}

				private void postGroupNotification() {
					Uri from = message.from;
					GroupEventText messageForName=null;
					// Each event type selects the text that is saved into the chat.
					switch (msg.type) {
					case NOTIFICATION_NEW_MEMEBER:
						messageForName = new MembersAddedText(msg.members, msg.groupId);
						break;
					case NOTIFICATION_JOIN_GROUP:
						messageForName = new MemberJoinedText(from.user, msg.groupId);
						break;
					case NOTIFICATION_LEAVE_GROUP:
						messageForName = new MemberLeftText(from.user, msg.groupId);
						break;
					case NOTIFICATION_DELETE_MEMBER:
						messageForName = new MembersRemovedText(msg.members, msg.groupId);
						break;
					case NOTIFICATION_SUBJECT_CHANGE:
						messageForName = new SubjectChangedText();
						break;
					case NOTIFICATION_NEW_GROUP:
						messageForName = new BlankNotificationText();
						break;
					case NOTIFICATION_DELETE_GROUP:
						messageForName = new GroupDeletedText();
						break;
					default:
						break;
					}

					String messageText = messageForName.getText();
					MessageStore messageStore = VippieApplication.getMessagesManager();
					if (message.from.user != null) {
						if (msg.type == GroupChatMessage.Type.NOTIFICATION_NEW_GROUP) {
							int status = GroupEntityRepository.getInstance().getStatus(msg.groupId);
							// An invite is shown, and the status set to invited, only when the
							// user has not joined and the group is not deleted.
							if (status != GroupChatState.JOINED && status != GroupChatState.DELETED) {
								GroupEntityRepository.getInstance().updateStatus(msg.groupId, GroupChatState.INVITED);
								NotificationHelper.showInviteNotification(VippieApplication.getAppContext(), message.from.displayName,String.valueOf(msg.groupId), message.from.user,true);
							}
						}
						if (msg.type == GroupChatMessage.Type.NOTIFICATION_DELETE_GROUP) {
							GroupEntityRepository.getInstance().updateStatus(msg.groupId, GroupChatState.DELETED);
						}
						// Event texts are saved with attachment type -1.
						messageStore.saveMessage(SipMessage.createSip(msg.type, msg.groupId, message.from.displayName, message.from.user, messageText, message.date, -1, message.body), false);
					}
				}
			}).getGroup(msg.groupId);
			}
			break;
		}
		case CONFIRMATION_MSG:
			MessageStore messageStore = VippieApplication.getMessagesManager();
			String body = message.body;
			// The id inside ~[CONF:...] is rebuilt into the confirmation tag to find the outgoing
			// message. An empty id changes nothing.
			String messageId = Message2.extractConfirmationTag(body, "~[CONF:");

			if(!"".equals(messageId)) {
				Log.i("Sip messages manager: confirming outgoing sms: " + body);
				messageStore.markDeliveredByConfirmationId(Message2.createConfirmationTag(messageId));
			}
			break;
		case READ_MSG:
			messageStore = VippieApplication.getMessagesManager();
			body = message.body;
			// Works like the CONF case, except that the matching outgoing message is marked read.
			messageId = Message2.extractConfirmationTag(body, "~[READ:");

			if(!"".equals(messageId)) {
				Log.i("Sip messages manager: confirming read outgoing sms: " + body);
				messageStore.markReadByConfirmationId(Message2.createConfirmationTag(messageId));
			}
			break;
		case NORMAL_MSG: case UNKNOWN_TYPE:
			messageStore = VippieApplication.getMessagesManager();
			// The confirmation tag is stripped from the text that is stored and notified, while
			// the raw body is passed as the last field.
			body = Message2.stripConfirmationTag(message.body);
			AttachmentManager.Attachment attachment = AttachmentManager.Attachment.parseFirst(body);
			// Storing and notifying need a display name. The receipt below is sent regardless of
			// it.
			if (message.from.displayName != null) {
				messageStore.saveMessage(
					TextMessage.createSimple(SipServersManager.addPlusPrefix(message.from.displayName), message.from.user, body, message.date, attachment.type, message.body), false);

				ArrayList<String> pending = VippieApplication.getPendingNumbers();
				if(pending != null && pending.contains(message.messageId)){
					Log.i("SipMessagesManager: Message already recieved, ignoring.");
					VippieApplication.removePendingNumber(message.messageId);
				}else{
					NotificationHelper.showMessageNotification(VippieApplication.getAppContext(),message.from.displayName, body, message.from.user);
				}
			} 
			// A body holding ~[ID:x] is answered with ~[CONF:x], sent to the sender's user at the
			// DNS chosen for its prefix. For example, ~[ID:42] gives ~[CONF:42].
			messageId = Message2.extractConfirmationTag(message.body, "~[ID:");
			if ("".equals(messageId)) {
				// nothing more to do, sms does not request confirmation
				break;
			}

			String response = String.format("~[CONF:%s]", messageId);
			
			// send confirmation for incoming sms 
			String from = message.from.user;
			if (!"".equals(from)) {
				String dns = SipServersManager.getDnsForPrefix(from);
				SipUri sipUri = SipUri.obtain(from, dns, "", "");
				MessageEnvelope confirmEnvelope = new MessageEnvelope("text/plain", sipUri, null, response);

				Log.i("Sip messages manager: confirming incoming sms for: " + sipUri.getDisplayString());
				sendEnvelope(confirmEnvelope, "-1");
			} else {
				Log.e("Sip messages manager: problem confirming incoming sms for: " + message.from);
			}
			break;
		default:
			break;
		}
		// Every type, including group and receipt bodies, is also passed on to the superclass.
		super.notifyEnvelope(message);
    }

	@Override
	public final boolean sendMessage(Message2 message) {
		boolean sent = false;
		String messageId = Message2.extractConfirmationTag(message.header, "~[ID:");
		if (!"".equals(messageId)) {
			String response = String.format("~[READ:%s]", messageId);

			// send read confirmation for incoming sms
			String from = message.address;
			if (!"".equals(from)) {
				SipUri sipUri = SipUri.obtain(from, SipServersManager.getDnsForPrefix(from), "", "");
				MessageEnvelope readEnvelope = new MessageEnvelope("text/plain", sipUri, null, response);

				Log.i("Sip messages manager: confirming read incoming sms for: " + sipUri.getDisplayString());
				sent = sendEnvelope(readEnvelope, "-1");
			} else {
				Log.e("Sip messages manager: problem confirming read incoming sms for: " + message);
			}
		}
		return sent;
	}
	
	@Override
	protected final void dispatchEnvelope(MessageEnvelope message, String id) {
		super.dispatchEnvelope(message, id);
	}
	@Override
	protected final void setManager(SipManager2 session) {
		super.setManager(session);
		
	}
    @Override
    protected final void clearManager() {
        super.clearManager();
    }
    
	/**
	 * Handles the SIP service broadcasts; each intent is checked against all three actions in
	 * turn.
	 */
	public static class MessagesReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ralretra.connect.MESSAGE_RECEIVED".equals(action)) {
				String from = intent.getStringExtra("EXTRA_MESSAGE_FROM");
				String contentType = intent.getStringExtra("EXTRA_CONTENT_TYPE");				
				String body = intent.getStringExtra("EXTRA_MESSAGE_BODY");
				String messageId = intent.getStringExtra("EXTRA_MESSAGE_ID");	
				String s = "form=" + from + " content-type: " + contentType + " body: " + body + " messageId=" + messageId;
				Log.i("SipMessageReceiver Message Received: " + s);

				// A received body is dispatched by content type through the application's SIP
				// manager and is then also handed to the voicemail manager. A null body is
				// dropped.
				if (body != null){
	                MessageEnvelope m = new MessageEnvelope(contentType, SipUri.parse(from), messageId, body);
	                //dispatch message
	                ContentTypeHandler.dispatch(VippieApplication.getInstance().sipManager, m);

					VippieApplication.getVoicemailManager().onVoicemailsReceived(body);
				} else {
					Log.e("SipMessagesManager message droped: body is null");
				}
            }
			
			if ("com.ralretra.connect.MESSAGE_SEND_STATUS".equals(action)) {				
				String to = intent.getStringExtra("EXTRA_MESSAGE_TO");
				String id = intent.getStringExtra("EXTRA_MESSAGE_CONFIRMATION_ID");
				int status = intent.getIntExtra("EXTRA_STATUS", -1);
				MessageStore messageStore = VippieApplication.getMessagesManager();

				// Only a 2xx status marks the message sent. A missing status reads as -1 and marks
				// it not sent.
				if (status >= 200 && status < 300) {
					messageStore.setSentByConfirmationId(id, true);
					Log.d("Sip Messages confirm: " + to);
				} else {
					messageStore.setSentByConfirmationId(id, false);
					Log.d("Sip Messages not confirm: " + to);
				}
			}

			if ("com.ralretra.connect.SIP_INFO_MSG".equals(action)) {
				String msg = intent.getStringExtra("EXTRA_SIP_INFO_BODY");

				// extract sender to create SipUri object
				int beg = msg.indexOf("From: ") + 6;
				int end = msg.indexOf(">", beg);
				SipUri sender = SipUri.parse(msg.substring(beg, end));
				
				String info = extractSipInfo(msg);

				// Only an extracted XML info part reaches the listeners, through sendIm.
				if (!"".equals(info)) {
					VippieApplication.getInstance().sipManager.getMessageSender().sendIm(sender, info);
				}
			}
		}
	}

}
