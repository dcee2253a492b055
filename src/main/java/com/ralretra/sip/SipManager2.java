/*
 * Central contract for the SIP side: registration, opening and stopping the stack, call start
 * helpers, and URI normalization. It also gives access to the call, message, presence, siplink,
 * codec, server, contacts, avatar and attachment managers. SipManagerListener receives connection,
 * registration and manager-change events.
 */
package com.ralretra.sip;

import android.content.Context;

import com.ralretra.VippieApplication;
import com.ralretra.contacts.Contact;
import com.ralretra.contacts.avatar.AvatarManager;
import com.ralretra.messages.SipMessage;
import com.ralretra.messages.attachment.AttachmentManager;
import com.ralretra.util.Uri;

public interface SipManager2 {
	
	interface SipManagerListener {
		void onConnected();
		void onDisconnected();
		void onRegistered();
		void onUnregistered();
		/**
		 * Reports both the new and the previous status with a reason.
		 */
		void onRegistrationStatusChanged(int newStatus, int previousStatus, String reason);
		void onManagerChanged(SipManager2 manager2);
		}

	final class SipManagerException extends Exception {
		public SipManagerException(Throwable t) {
			super(t);
		}
	}

	void register() throws SipManagerException;
	void unregister() throws SipManagerException;
	void networkChanged() throws SipManagerException;

	void checkForPendingPushMessages();
	void open(boolean fromPush) throws SipManagerException;
	SiplinkManager2 getSiplinkManager();
	void applyAccounts();
	
	boolean isPushCallEnded();
	
	boolean isRegistered();
	boolean isActive();
	
	ContactPresenceManager getContactPresenceManager();
	PresenceManager getPresenceManager();
	
	CallManager getCallManager();
	MessageSender getMessageSender();

	void addListener(SipManagerListener listener);
	void removeListener(SipManagerListener contactRegistrar);

	/**
	 * Several methods turn a URI into a normalized, resolved, canonical or display form;
	 * resolveUri takes a flag that chooses whether to normalize.
	 */
	SipUri normalizeUri(SipUri uri);
	void setDefaultUri(SipUri username);
	SipUri resolveUri(SipUri uri, boolean normalize);
	SipUri canonicalize(SipUri uri);
	
	
	public SipUri formatUri(SipUri uri);


	void startCall(Context context, SipUri uri);

	void startVideoCall(Context context, SipUri uri, int type);

	void startCallType(Context context, SipUri uri, int type);

	void stop();

	void openUri(Context context, Uri payload);

	void openUriType(Context context, Uri payload, int type);

	CodecList getCodecList();
	CallControls getMediaManager();
	SipServersManager getServersManager();
	
	SipContactsSyncManager getContactsManager();
	void clearPushCallEnded(); 
	void openContact(Context baseContext, Contact contact);
	
	AvatarManager getAvatarManager();
	AttachmentManager getAttachmentManager();
	boolean isStartedFromPush();

	/**
	 * Stores a group event of this user (e.g. leaving or creating group {@code address}, the group
	 * id) in the group's thread, the way incoming group events are stored.
	 */
	static void showNotification(String address, String text, GroupChatMessage.Type type) {
		// The address is parsed with Long.parseLong, so a non-numeric group id throws
		// NumberFormatException. The message is stamped with the current time.
		VippieApplication.getMessagesManager().saveMessage(
				SipMessage.createSipWithSubject(type, Long.parseLong(address), text, new java.util.Date(), -1, "", ""), false);
	}
}
