/*
 * Places an outgoing call through the SIP service's dialNumber and keeps the call id that the
 * service returns.
 */
package com.ralretra.sip;

import com.ralretra.commons.util.Log;

public final class PjSipCall extends SipCall {
	protected PjSipCall(SipUri uri, int statusCode, boolean incomming) {
		super(uri, statusCode, incomming);
	}
	
	@Override
	public final int makeCall() throws CallException {
		try {
			Log.d("SipCall making " + this.toString());
			int id = SipManager.getService().dialNumber(getRemoteUri().getFullUri(), isVideo(), true);
			// The id is stored before the sign check, so a negative id stays set. Service
			// exceptions are wrapped in CallException, and the id < 0 exception is thrown outside
			// the try.
			setCallId(id);
			Log.i("SipCall - makeCall - assigned call id: " + id);			
			if (id >= 0) {
				return id;
			}
		} catch (Exception e) {
			throw new CallException(e);
		}
		
		throw new CallException("PJSipCall: id < 0");
	}
}
