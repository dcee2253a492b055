package com.ralretra.sip;

public interface SipConnectionListener {

	/**
	 * Called when uac state changes.
	 * @param primary new account state.
	 */
	void onStatus(String primary);
	
	/**
	 * Called when service goes down.
	 */
	void onClosed();
}
