/*
 * A call that groups member calls. Hold and digit sending are passed to each member, and hangup
 * ends each member and then sets state 5. addCall and removeCall keep the member list and each
 * member's relatedCall link in step, and merging another conference moves all of its members here.
 * A conference starts in state 4 with reason 1, and changes into state 4 are not passed to the
 * superclass handler.
 */
package com.ralretra.sip;

import com.ralretra.commons.util.Log;
import com.ralretra.sip.SipCall2.CallException;
import com.jalvatra.media.audio.quality.CallQualityProvider;

import java.util.LinkedList;
import java.util.List;

public final class Conference extends AbstractSipCall {
	private static final SipUri conferenceUri = new SipUri("Conference", "");
	/**
	 * Set only by removeCall, to the first remaining member, or null once none remain.
	 */
	AbstractSipCall firstCall; 
	List<AbstractSipCall> calls;
	
	public Conference() {
		super(2);
		setState(4);
		setReason(1);
		calls = new LinkedList<AbstractSipCall>();
	}

	@Override
	public final boolean isMultiParty() {
		return true;
	}

	@Override
	public final void updateCallQuality(CallQualityProvider device) {
	}

	/**
	 * Every member is tried even after one fails, and the conference's own hold state is updated
	 * regardless. A single CallException is thrown at the end if any member failed.
	 */
	@Override
	public final void setHold(boolean hold) throws CallException {
		boolean hasError = false;
		for (AbstractSipCall call: calls) {
			try {
				call.setHold(hold);
			} catch (CallException e) {
				Log.e(e);
				hasError = true;
			}
		}
		super.setHold(hold);
		if (hasError) {
			throw new CallException();
		}
	}

	/**
	 * Like setHold, errors are collected so all members receive the digits before one exception is
	 * thrown.
	 */
	@Override
	public final void sendDtmf(String text) throws CallException {
		boolean hasError = false;
		for (AbstractSipCall call: calls) {
			try {
				call.sendDtmf(text);
			} catch (CallException e) {
				Log.e(e);
				hasError = true;
			}
		}
		if (hasError) {
			throw new CallException();
		}
	}

	@Override
	protected final void setConnected(boolean connected) throws CallException {
	}

	@Override
	protected final void onStateChanged(int oldState, int newState) {
		// state 4 of the conference itself is not propagated
		if (newState != 4) {
			super.onStateChanged(oldState, newState);
		}
	}
	
	@Override
	public final SipUri getRemoteUri() {
		return conferenceUri;
	}
	
	@Override
	public final boolean isConnected() {
		return false;
	}
	
	@Override
	public final boolean isPaused() {
		return false;
	}
	
	@Override
	public final boolean isOutgoingCall() {
		return false;
	}
	
	@Override
	public final void answer(boolean video) throws CallException {
		throw new CallException();
	}
	
	@Override
	public final void hangup() throws CallException {
		// Iterates over an array copy so the member list can change during a member's hangup
		// without disturbing the loop.
		for (AbstractSipCall call : calls.toArray(new AbstractSipCall[0])) {
			try {
				call.hangup();
			} catch (CallException e) {
				Log.e(e);
			}
		}
		setState(5);
	}
	
	@Override
	public final void transfer(SipUri destination) throws CallException {
		throw new CallException();
	}
	
	@Override
	public final void joinConference() throws CallException {
	}
	
	@Override
	public final void leaveConference() throws CallException {
	}

	/**
	 * A conference argument is merged by moving its members here and setting it to state 5. A
	 * plain call is appended, linked back and marked connected, and a connection error is only
	 * logged.
	 */
	protected final void addCall(AbstractSipCall call) {
		if (call.isConference()) {
			Conference src = (Conference) call;
			Conference dst = this;
			for (AbstractSipCall child : src.calls) {
				dst.calls.add(child);
				child.relatedCall = dst;
			}
			// Emptying the source keeps each moved call in only one member list.
			src.calls.clear();
			call.setState(5);
		} else {
			calls.add(call);
			call.relatedCall = this;
			try {
				call.setConnected(true);
			} catch (CallException e) {
				Log.e(e);
			}
		}
	}

	protected final void removeCall(AbstractSipCall call) {
		calls.remove(call);
		call.relatedCall = null;
		try {
			// Calls on local hold are not marked disconnected when they leave.
			if (!call.isLocalHold()) {
				call.setConnected(false);
			}
		} catch (CallException e) {
			Log.e(e);
		}
		if (getCallCount() == 0) {
			this.firstCall = null;
		} else {
			this.firstCall = this.getCall(0);
		}
		
	}
	
	public final int getCallCount() {
		return calls.size();
	}
	
	public final AbstractSipCall getCall(int index) {
		return calls.get(index);
	}

	@Override
	public final String toString() {
		StringBuffer buffer = new StringBuffer(64);
		buffer.append("Conference state: ");
		buffer.append(stateName(this.state));
		buffer.append(" calls: ");
		for (AbstractSipCall sipCall : calls) {
			buffer.append(sipCall).append("|");
		}
		return buffer.toString();
	}

	@Override
	public final String getDisplayName() {
		// Joins each member's toString on its own line with a trailing newline, and returns an
		// empty string when there are no members.
		String names = "";
		for (AbstractSipCall sipCall : calls) {
			names = names + sipCall.toString() + "\n";
		}
		return names;
	}
}
