/*
 * Contract for publishing and refreshing presence, with listeners told of updates and online or
 * offline changes.
 */
package com.ralretra.sip;

public interface PresenceManager {
	interface PresenceUpdateListener {
		void onUpdate();
		void onOnline();
		void onOffline();
	}

	void addListener(PresenceUpdateListener presenceUpdateListener);
	void removeListener(PresenceUpdateListener presenceUpdateListener);
	void publish();
	void refresh();
}
