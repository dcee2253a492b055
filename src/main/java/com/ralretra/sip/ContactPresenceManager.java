/*
 * Contract for tracking and publishing presence for the local user and contacts. It extends the
 * contacts-change and SIP-manager listener interfaces so it can react to both. Per-user state is
 * returned as PresenceInfo, which starts with status 3 and empty text and note.
 */
package com.ralretra.sip;

import com.ralretra.connect.R;
import com.ralretra.contacts.ContactsManager;

public interface ContactPresenceManager extends ContactsManager.ContactsChangeListener, SipManager2.SipManagerListener {
	/**
	 * Callbacks for a full refresh or for one user's presence or note change.
	 */
	interface ContactPresenceListener {
		void onRefresh();
		void onPresenceChanged(SipUri localUser, int presence, String descrioption);
		void onNoteChanged(SipUri localUser, String text);
	}
	void setPresence(int presence, String text, String note);
	void clearPresence();
	PresenceInfo getPresenceOf(SipUri localUser);
	PresenceInfo getOwnPresence();
	void publishPresence();
	void addListener(ContactPresenceListener contactPresenceListener);
	void removeListener(ContactPresenceListener contactPresenceListener);
	void requestLastActive(SipUri uri);
	void subscribeAll();

	class PresenceInfo {
		public String name;
		public int status = 3;
		public String text = "";
		public String note = "";
		
		protected void setStatus(int status) {
			this.status = status;
		}
	
		protected void setText(String text) {
			this.text = text;
		}
		
		protected void setNote(String note) {
			this.note = note;
		}
		
		@Override
		public String toString() {
			return String.format("Presence: %d Text: %s", status, text);
		}
		
		/**
		 * Status 2 maps to the online icon and 6 to the push icon; every other value, including
		 * the default 3, maps to the offline icon.
		 */
		public int getIconResource() {
			switch (status) {
			case 2: {
				return R.drawable.ic_online;
			}
			case 6: {
			    return R.drawable.ic_status_push;
			}
			default: 
				return R.drawable.ic_offline;
			} 
		}
	}
}
