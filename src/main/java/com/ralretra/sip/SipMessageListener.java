/*
 * Receives an incoming message as sender URI and body text.
 */
package com.ralretra.sip;

public interface SipMessageListener {
	void onMessage(SipUri from, String body);
}
