/*
 * Posts tasks, sends payload strings and hands calls to an executor.
 */
package com.ralretra.sip;

public interface SipTaskRunner {
	void post(Runnable task);

	void send(String payload);
	
	void handleCall(SipCall2 call);
}
