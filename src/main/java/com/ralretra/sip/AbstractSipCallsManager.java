/*
 * Keeps the list of SIP calls and conferences, tracks which entry is active, and turns call events
 * into notifications for CallManager listeners, while a subclass supplies the SIP work through
 * abstract methods. Public operations such as dial, hangup, makeConference and handleIncomingCall
 * wrap their work in Runnables handed to the CallExecutor, and the handle* methods are the steps
 * those tasks or the executor run. Call state changes arrive through sipListener, which is
 * attached to calls and conferences and dispatches to onCallStarted, onCallConfirmed and
 * onCallEnded. Changes to calls or the active entry are reported through notifyCallsChanged, which
 * sends listeners an array copy of calls with activeCall. attachSipManager provides the SIP
 * manager that media control needs, and shutdown ends all calls and detaches it.
 */
package com.ralretra.sip;

import android.os.Handler;
import android.telephony.TelephonyManager;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.sip.SipCall2.CallException;
import com.ralretra.util.NotificationHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class AbstractSipCallsManager implements CallManager {
	
	/**
	 * Kept in a final field so that shutdown removes from the SipManager2 the same listener object
	 * that attachSipManager added.
	 */
	private final SipManager2.SipManagerListener registrationListener = new RegistrationListener();
	
	/**
	 * Null until attachSipManager runs and again after shutdown; getSipManager throws while it is
	 * null.
	 */
	private SipManager2 sipManager;
	/**
	 * Copy-on-write set: each notification loop iterates a snapshot, so a listener may add or
	 * remove listeners while being notified, and adding the same listener twice has no effect.
	 */
	CopyOnWriteArraySet<CallManager.CallListener> listeners;
	/**
	 * Holds top-level entries only, meaning plain calls and conferences; calls joined into a
	 * conference are taken out of this list and put back when the conference ends.
	 */
	List<AbstractSipCall> calls;
	/**
	 * Open conferences; each one is also present as an entry in calls.
	 */
	private List<Conference> conferences;
	
	/**
	 * Current active entry, which may be a conference, or null when there is none; set by
	 * handleSetActiveCall and cleared by shutdown.
	 */
	SipCall2 activeCall;
	
	/**
	 * Receives the posted tasks and the per-call operations; it is reset on each attachSipManager
	 * and stopped by shutdown.
	 */
	CallExecutor executor;
	
	/**
	 * Action for handleCallStateChange that forces a call into state 5, the value this class
	 * treats as ended in addCall, hangup and sipListener.
	 */
	protected static final class EndedStateSetter implements CallAction {
		private int state;
		
		public EndedStateSetter() {
			this.state = 5;
		}
		@Override
		public final void apply(final SipCall2 call) {
			Log.v(String.format("AbstractSipCallsManager: handleStateChange call:%s state=%s", call, AbstractSipCall.stateName(state)));
			((AbstractSipCall) call).setState(state);
		}
	}
	
	/**
	 * Set as the listener of dialed calls, added incoming calls and new conferences. Each callback
	 * forwards to a manager method that posts or runs the matching work.
	 */
	AbstractSipCall.CallListener sipListener = new AbstractSipCall.CallListener() {
		@Override
		public final void onCallStateChanged(AbstractSipCall call, int oldState, int newState) {
			Log.v(String.format("AbstractSipCallsManager onStateChanged %s->%s call:%s", AbstractSipCall.stateName(oldState), AbstractSipCall.stateName(newState), call));

			// Dispatches on the call's current state field rather than on newState; 3 and 4
			// refresh the call notification, 5 hides it, and any other state is ignored.
			switch (call.state) {
				case 3: {
					NotificationHelper.showCallNotification(VippieApplication.getAppContext(), call);
					onCallStarted(call);
					break;
				}
				case 4: {
                    NotificationHelper.showCallNotification(VippieApplication.getAppContext(), call);
					onCallConfirmed(call);
					break;
				}
				case 5: {
					NotificationHelper.hideCallNotification(VippieApplication.getAppContext());
					onCallEnded(call);
					break;
				}
                default:
                    break;
			}
		}
		@Override
		public final void onCallReasonChanged(AbstractSipCall call, int mediaState) {
			onMediaState(call, mediaState);
		}
		@Override
		public final void onCallStatusChanged(AbstractSipCall call, int mode) {
			onCallVideoMode(call, mode);
		}
		@Override
		public final void onCallAdded(AbstractSipCall call) {
			onCallRemoteVideoOffer(call);
		}
		@Override
		public final void onCallMessage(AbstractSipCall call, String digits) {
			onCallDTFM(call, digits);
		}
	};
	
	
	
	/**
	 * No SIP manager is attached yet, so media calls fail and are only logged until
	 * attachSipManager runs.
	 */
	protected AbstractSipCallsManager() {
		this.listeners = new CopyOnWriteArraySet<CallManager.CallListener>();
		this.calls = new LinkedList<AbstractSipCall>();
		this.conferences = new LinkedList<Conference>();
		
		executor = new CallExecutor(this);
	}
	
	@Override
	public final void addListener(final CallManager.CallListener observer) {
		listeners.add(observer);
	}
	
	@Override
	public final void removeListener(final CallManager.CallListener observer) {
		listeners.remove(observer);
	}
	
	protected final void removeCall(final AbstractSipCall call) {
		Log.v("AbstractSipCallsManager removing call: " + call);
		calls.remove(call);
	}
	
	/**
	 * The executor is reset before the manager is switched, and then the registration listener is
	 * added so that a loss of registration ends every call.
	 */
	protected void attachSipManager(final SipManager2 manager) {
		executor.reset();
		sipManager = manager;
		sipManager.addListener(registrationListener);
	}
	
	protected void shutdown() {
		// Detaching first; a missing manager is logged and shutdown continues.
		try {
			getSipManager().removeListener(registrationListener);
		} catch (final Exception e) {
			Log.w("AbstractSipCallsManager close: SipManager is null", e);
		}
		Log.w("AbstractSipCallsManager ending and removing all calls");
		// Calls are copied to an array before the list is cleared so that each one can still be
		// ended on SIP; activeCall is cleared without notifying listeners.
		SipCall2[] calls2 = new SipCall2[calls.size()];
		calls.toArray(calls2);
		calls.clear();
		activeCall = null;
		for (final SipCall2 call : calls2) {
			handleEndCall(call);
		}
		// The manager is dropped only after every call has been ended, and then the executor
		// stops.
		sipManager = null;
		executor.stop();
	}
	
	// for subclasses
	protected final SipManager2 getSipManager() throws Exception {
		// Throws instead of returning null; each caller shown catches the exception and logs a
		// missing manager.
		if (sipManager == null) {
			throw new Exception("SipManager is null sorry");
		} else {
			return sipManager;
		}
		
	}
	
	@Override
	public final void dial(final SipUri uri, final boolean video) throws CallManagerException {
		// Errors inside the posted task are only logged, so the caller sees an exception only when
		// posting itself fails. createCall returns null when a GSM call is in progress or adding
		// fails, and then nothing is started.
		try {
			executor.post(new Runnable() {
				@Override
				public final void run() {
					try {
						final AbstractSipCall call = createCall(uri, video);
						if (call != null) {
							onOutgoingCall(call);
							notifyCallsChanged();
							// Listeners hear of the call before the executor starts it.
							executor.start(call);
						}
					} catch (final Exception e) {
						Log.w("AbstractSipCallsManager makeCall error: " + e);
					}
				}
			});
		} catch (final Exception e) {
			throw new CallManagerException(e);
		}
	}
	
	/**
	 * Enforces one entry per remote URI. Example: with a maximum of 2 and two live calls to other
	 * URIs, a third call throws; a new call to a URI whose old entry is in state 5 replaces that
	 * entry and skips the count check, so the size stays the same.
	 */
	protected final void addCall(final AbstractSipCall call) throws CallManagerException {
		Log.d("AbstractSipCallsManager adding call: " + call);
		executor.trace("addCall");
		final SipUri uri = call.getRemoteUri();
		final SipCall2 existing = findCallByUri(uri);
		if (existing != null) {
			final boolean ended = existing.getCallState() == 5;
			if (ended) {
				Log.v("AbstractSipCallsManager detected existing call with the same uri but it can be removed");
				calls.remove(existing);
				Log.v("AbstractSipCallsManager removed existing call: " + existing);
			} else {
				throw new CallManagerException(String.format("Call with uri %s already exists!", uri));
			}
		} else {
			executor.trace("isMaximumCallsCountReached");
			boolean maximumnCallCountReached = calls.size() >= getMaxCallsCount();
			if (maximumnCallCountReached) {
				throw new CallManagerException("Maximum calls count reached!");
			}
		}
		calls.add(call);
		Log.v("AbstractSipCallsManager added call: " + call);
	}
	
	/**
	 * Returns the first entry whose remote URI equals uri, or null when none matches.
	 */
	private SipCall2 findCallByUri(final SipUri uri) {
		SipCall2 result = null;
		executor.trace("getCallByUri");
		for (final AbstractSipCall call : calls) {
			if (call.getRemoteUri().equals(uri)) {
				result = call;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Matches on the user part only, so calls to the same user at different hosts count as one;
	 * handleIncomingCall uses it, passing the manager in explicitly.
	 */
	static SipCall2 findCallByUser(AbstractSipCallsManager self, final SipUri uri) {
		SipCall2 result = null;
		self.executor.trace("getCallByUser");
		final String user = uri.user;
		for (final AbstractSipCall call : self.calls) {
			if (call.getRemoteUri().user.equals(user)) {
				result = call;
				break;
			}
		}
		return result;
	}

	@Override
	public final void answer(final SipCall2 call, final boolean video) throws CallManagerException {
		Log.d(String.format("AbstractSipCallsManager acceptCall:%s", call));
		// Delegates to the executor, and any failure it throws is wrapped in CallManagerException;
		// setHold and toggleVideo follow the same pattern.
		try {
			executor.acceptCall(call, video);
		} catch (final Exception e) {
			throw new CallManagerException(e);
		}
	}

	@Override
	public final void hangup(final SipCall2 call) throws CallManagerException {
		Log.d(String.format("AbstractSipCallsManager endCall:%s", call));
		try {
			executor.post(new Runnable() {
				@Override
				public final void run() {
					// A call already in state 5 only needs removing. Otherwise the ended state is
					// queued through handleCallStateChange, which also notifies listeners, and the
					// executor ends the call on SIP.
					boolean ended = call.getCallState() == 5;
					if (ended) {
						Log.v("AbstractSipCallsManager ending already ended call");
						removeCall((AbstractSipCall) call);
						notifyCallsChanged();
					} else {
						handleCallStateChange(call.getCallId(), new EndedStateSetter());
						executor.endCall(call);
					}
				}
			});
		} catch (final Exception e) {
			throw new CallManagerException(e);
		}
	}

	@Override
	public final void setHold(final SipCall2 call, final boolean hold) throws CallManagerException {
		Log.d(String.format("AbstractSipCallsManager setCallHold:%s hold:%b", call, hold));
		try {
			executor.setHold(call, hold);
		} catch (final Exception e) {
			throw new CallManagerException(e);
		}
	}

	@Override
	public final void toggleVideo(final SipCall2 call) throws CallManagerException {
		Log.d(String.format("AbstractSipCallsManager toggleVideoStream:%s", call));
		try {
			executor.toggleVideo(call);
		} catch (final Exception e) {
			throw new CallManagerException(e);
		}
	}

	@Override
	public final void sendDigits(SipCall2 call, String digits) throws CallManagerException {
		Log.d(String.format("AbstractSipCallsManager sendDTMF call:%s", call));
		try {
			// Failures to find the call thread or to send the message are logged by the inner
			// catch, so the caller gets no exception for them.
			try {
				// handled on the thread of the call's uri
				final Handler handler = executor.getCallThread(call.getRemoteUri()).getHandler();
				// Message 6 carries the call and the digits as an Object array.
				handler.sendMessage(handler.obtainMessage(6, new Object[]{call, digits}));
			} catch (final Exception e) {
				Log.e("AsynCallsManagerExecutor: sendDTMF", e);
			}
		} catch (final Exception e) {
			throw new CallManagerException(e);
		}
	}

	@Override
	public final void setActiveCall(final SipCall2 activeCall) throws CallManagerException {
		Log.d(String.format("AbstractSipCallsManager setActiveCall call:%s", activeCall));
		try {
			executor.post(new Runnable() {
				@Override
				public final void run() {
					handleSetActiveCall(activeCall);
					notifyCallsChanged();
				}
			});
		} catch (final Exception e) {
			throw new CallManagerException(e);
		}
	}

	protected final void handleSetActiveCall(SipCall2 activeCall) {
		Log.d("AbstractSipCallsManager handleSetActiveCall: " + activeCall);
		executor.trace("handleSetActiveCall");
		// A null argument always clears the active entry and notifies listeners. A non-null one
		// takes effect only if it is a different entry that is in calls; conference members are
		// not in calls, so making one of them active is ignored.
		boolean active = this.activeCall == activeCall;
		boolean exists = activeCall != null && calls.contains(activeCall);
		if (activeCall == null) {
			this.activeCall = null;
			onActiveCallChanged(null);
		} else if (activeCall != null && !active && exists) {
			// The field is set before holdOtherCalls because that method checks whether
			// this.activeCall is confirmed.
			this.activeCall = activeCall;
			holdOtherCalls(activeCall);
			onActiveCallChanged((AbstractSipCall) activeCall);
		}
	}

	/**
	 * Acts only when the current active call field is confirmed. Every other call is put on hold and the
	 * given call is unmuted. A failure on one call is logged and the loop goes on.
	 */
	final void holdOtherCalls(SipCall2 activeCall) {
		boolean ringing = this.activeCall != null && this.activeCall.isConfirmed();
		if (ringing) {
			// Only top-level entries are held; a conference is held as one entry and its members
			// are not touched.
			for (final AbstractSipCall call : this.calls) {
				boolean shouldHold = call != activeCall;
				if (shouldHold) {
					try {
						call.setHold(true);
					} catch (final Exception e) {
						Log.w(String.format("AbstractSipCallsManager set call:%s hold:true error:%s ", call, e));
					}
				}
			}
			try {
				((AbstractSipCall) activeCall).setHold(false);
			} catch (final Exception e) {
				Log.w(String.format("AbstractSipCallsManager set active call:%s hold:false error:%s ", activeCall, e));
			}
		}
	}

	protected abstract void attendedTransfer(SipCall2 call1, SipCall2 call2) throws CallException;
	protected abstract void blindTransfer(SipCall2 call, SipUri uri) throws CallException;

	@Override
	public final void transferTo(SipCall2 call, SipUri uri) throws CallManagerException {
		Log.d(String.format("AbstractSipCallsManager transferCall call:%s uri:%s", call, uri));
		try {
			// Same logging as sendDigits; message 7 carries the call and the target URI.
			try {
				// handled on the thread of the call's uri
				final Handler handler = executor.getCallThread(call.getRemoteUri()).getHandler();
				handler.sendMessage(handler.obtainMessage(7, new Object[]{call, uri}));
			} catch (final Exception e) {
				Log.e("AsynCallsManagerExecutor: transferCall", e);
			}
		} catch (final Exception e) {
			throw new CallManagerException(e);
		}
	}

	@Override
	public final void makeConference() throws CallManagerException {
		Log.d(String.format("AbstractSipCallsManager makeConerence"));
		try {
			executor.post(new Runnable() {
				@Override
				public final void run() {
					// Only confirmed calls are joined. At least two are needed.
					List<SipCall2> reasons = new LinkedList<SipCall2>();
					for (final SipCall2 call : calls) {
						if (call.isConfirmed()) {
							reasons.add(call);
						}
					}
					Log.d("AbstractSipCallsManager makeConference: " + reasons.toString());
					if (reasons.size() < 2) {
						Log.w("Conference can be created with at least 2 calls");
					} else {
						executor.trace("handleMakeConference");
						final Conference conference = new Conference();
						// The conference reports its state changes through the same sipListener as
						// plain calls.
						conference.listener = sipListener;
						AbstractSipCall firstCall = null;
						// Every entry is unheld, not only the joined ones, and the active entry is
						// remembered as firstCall. Example: calls [A active and confirmed, B
						// confirmed, C not confirmed] become [C, conference(A, B)] with firstCall
						// A, and C is unheld too.
						for (final AbstractSipCall call : calls) {
							try {
								call.setHold(false);
							} catch (final CallException e) {
								Log.e(e);
							}
							if (activeCall == call) {
								firstCall = call;
							}
						}
						for (final SipCall2 reason : reasons) {
							final AbstractSipCall call = (AbstractSipCall)reason;
							calls.remove(call);
							conference.addCall(call);
						}
						// firstCall is null when no entry was active; handleEndConference returns
						// it as the next active call.
						conference.firstCall = firstCall;
						calls.add(conference);
						
						conferences.add(conference);
						onConferenceStart(conference);
						// The new conference is in calls and differs from the old active entry, so
						// handleSetActiveCall switches to it.
						handleSetActiveCall(conference);
						notifyCallsChanged();
					}
				}
			});
		} catch (final Exception e) {
			throw new CallManagerException(e);
		}
	}
	
	@Override
	public final void endConference(final Conference conference) throws CallManagerException {
		try {
			executor.post(new Runnable() {
				@Override
				public final void run() {
					// handleEndConference returns firstCall only if the conference was active;
					// otherwise the first entry of calls becomes active, or null when calls is
					// empty. Example: with calls [X, conference(M1, M2)] and the conference
					// inactive, calls becomes [X, M1, M2] and X is chosen.
					SipCall2 newActiveCall = handleEndConference(conference);
					
					if (newActiveCall != null) {
						handleSetActiveCall(newActiveCall);
					} else {
						int callsCount;
						executor.trace("getCallsCount");
						int remotesCount = calls != null ? calls.size() : 0;
						callsCount = remotesCount;
						if (callsCount > 0) {
							try {
								executor.trace("getCall");
								AbstractSipCall call2;
								final List<AbstractSipCall> list = calls;
								call2 = list.get(0);
								newActiveCall = call2;
							} catch (final Exception e) {
								Log.w("AbstractSipCallsManager: updating call error: " + e);
							}
						}
						handleSetActiveCall(newActiveCall);
					}
				}
			});
		} catch (final Exception e) {
			throw new CallManagerException(e);
		}
	}
	
	/**
	 * onConferenceEnd fires before the members are moved. Members other than the new active call
	 * are put on hold and appended to the end of calls.
	 */
	final SipCall2 handleEndConference(final Conference conference) {
		Log.d("AbstractSipCallsManager endConference: " + conference);
		
		SipCall2 result = null;
		executor.trace("handleEndConference");
		onConferenceEnd(conference);
		AbstractSipCall newActiveCall = null;
		// activeCall is not changed here; the caller passes the result to handleSetActiveCall.
		if (activeCall == conference) {
			newActiveCall = conference.firstCall;
		}
		// Members are copied first because removeCall changes conference.calls during the loop.
		final Object[] copy = conference.calls.toArray();
		// Detached so that the conference's own state changes no longer reach sipListener.
		conference.listener = null;
		calls.remove(conference);
		for (final Object item : copy) {
			final AbstractSipCall call = (AbstractSipCall) item;
			final boolean active = call == newActiveCall;
			if (!active) {
				try {
					call.setHold(true);
				} catch (final CallException e) {
					Log.e(e);
				}
			}
			conference.removeCall(call);
			calls.add(call);
		}
		conferences.remove(conference);
		notifyCallsChanged();
		Log.v("AbstractSipCallsManager active call taken from conference: " + newActiveCall);
		result = newActiveCall;
		return result;
	}
	
	/**
	 * Reports an outgoing call to each listener through onCallStarted; dial calls it before the
	 * executor starts the call.
	 */
	protected void onOutgoingCall(final SipCall2 call) {
		executor.trace("onOutgoingCall");
		for (final CallManager.CallListener observer : listeners) {
			observer.onCallStarted(call);
		}
	}
	
	protected void onIncomingCall(final SipCall2 call) {
		executor.trace("onIncomingCall");
		for (final CallManager.CallListener observer : listeners) {
			observer.onCallEnded(call);
		}
		try {
			final CallControls cc = getSipManager().getMediaManager();
			
			// handleIncomingCall adds the new call to calls before this runs, so a size above 1
			// means another entry exists. Example: one call in progress plus the new one gives 2,
			// so the phone vibrates instead of ringing.
			boolean changedToActiveConference = calls.size() > 1;
			
			if (changedToActiveConference) {
				cc.startVibrating();
			} else {
				cc.startRinging();
			}
		} catch (final Exception e) {
			Log.w("AbstractSipCallsManager onIncomingCall: SipManager is null", e);
		}
	}
	
	protected final void onCallStarted(final AbstractSipCall call) {
		// Outgoing calls start the dialing tone at once, and the onCallRinging notification to
		// listeners is posted as a separate task.
		if (call.isOutgoingCall()) {
			try {
				getSipManager().getMediaManager().startDialing();
			} catch (final Exception e) {
				Log.w("AbstractSipCallsManager onOutgoingCall: SipManager is null", e);
			}
		}
		
		executor.post(new Runnable() {
			@Override
			public final void run() {
				for (final CallManager.CallListener observer : listeners) {
					observer.onCallRinging(call);
				}
			}
		});

	}
	
	protected void onCallEnded(final AbstractSipCall call) {
		Log.d(String.format("AbstractSipCallsManager onCallEnded:%s", call));
		try {
			executor.post(new Runnable() {
				@Override
				public final void run() {
									// After handleEndedCall, the same fallback as endConference
									// picks the first entry of calls or clears the active entry,
									// and listeners are then always notified.
									SipCall2 newActiveCall = handleEndedCall((AbstractSipCall) call);
									
									if (newActiveCall != null) {
										handleSetActiveCall(newActiveCall);
									} else {
										int callsCount;
										executor.trace("getCallsCount");
										int remotesCount = calls != null ? calls.size() : 0;
										callsCount = remotesCount;
										if (callsCount > 0) {
											try {
												executor.trace("getCall");
												AbstractSipCall call2;
												final List<AbstractSipCall> list = calls;
												call2 = list.get(0);
												newActiveCall = call2;
											} catch (final Exception e) {
												Log.w("AbstractSipCallsManager: updating call error: " + e);
											}
										}
										handleSetActiveCall(newActiveCall);
									}
									
									notifyCallsChanged();
				}
			});
		} catch (final Exception e) {
			Log.w("AbstractSipCallsManager error onCallEnded: " + e);
		}
	}

	final SipCall2 handleEndedCall(final AbstractSipCall call) {
		try {
			// sipManager is read directly, so when it is null a NullPointerException is thrown and
			// the catch logs it.
			final CallControls cc = sipManager.getMediaManager();
			cc.stopRinging();
			cc.stopVibrating();
			cc.stopDialing();
		} catch (final Exception e) {
			Log.w("AbstractSipCallsManager handleEndedCall: SipManager is null", e);
		}

		SipCall2 result = null;
		
		// An entry with relatedCall set is treated as a conference member, and relatedCall is cast
		// to Conference.
		boolean conferenceFlag = call.relatedCall != null;
		
		if (conferenceFlag) {
			SipCall2 tempActiveCall = null;
			Conference conference = (Conference) call.relatedCall;
			
			for (final CallManager.CallListener observer : listeners) {
				observer.onCallFailed(call);
			}
			if (conference != null) {
				conference.removeCall(call);
				// ending conference
				boolean noCallsLeft = conference.getCallCount() <= 1;
				if (noCallsLeft) {
					tempActiveCall = handleEndConference(conference);
				}
			}
			result = tempActiveCall;
		} else {
			// A plain call is removed only when its failure code is 0 or it is incoming, so an
			// outgoing call with a nonzero failure code stays in calls. Plain calls return null,
			// so the caller picks the next active entry.
			if (call.getFailureCode() == 0 || call.isIncomingCall()) {
				removeCall((AbstractSipCall) call);
			}
			
			for (final CallManager.CallListener observer : listeners) {
				observer.onCallFailed(call);
			}
		}
		return result;
	}
	
	/**
	 * Reports the new active entry, or null, to each listener through onCallHeld.
	 */
	private void onActiveCallChanged(final AbstractSipCall call) {
		Log.d(String.format("AbstractSipCallsManager onActiveCallChanged:%s", call));
		for (final CallManager.CallListener observer : listeners) {
			observer.onCallHeld(call);
		}
	}
	
	private void onConferenceStart(final Conference conference) {
		Log.d(String.format("AbstractSipCallsManager onConferenceStart:%s", conference));
		for (final CallManager.CallListener observer : listeners) {
			observer.onConferenceAdded(conference);
		}
	}
	
	private void onConferenceEnd(final Conference conference) {
		Log.d(String.format("AbstractSipCallsManager onConferenceEnd:%s", conference));
		for (final CallManager.CallListener observer : listeners) {
			observer.onConferenceRemoved(conference);
		}
	}
	
	protected abstract AbstractSipCall newCall(SipUri uri, int direction, boolean video);
	
	/**
	 * Returns null when a GSM call is in progress or when newCall or addCall throws; if addCall
	 * throws, the new call is not kept.
	 */
	final AbstractSipCall createCall(final SipUri uri, boolean video) {
		AbstractSipCall result = null;
		try {
			Log.d(String.format("AbstractSipCallsManager: create call: %s", uri.getFullUri()));
			
			boolean gsmCallInProgress = isGsmCallInProgress();
			if (gsmCallInProgress) {
				Log.w("AbstractSipCallsManager: call create failed, GSM call in progress");
			} else {
				Log.d("AbstractSipCallsManager creating call: " + uri);
				executor.trace("createCallAndAdd");
				// Dialed calls are created with direction 1, and the listener is attached before
				// addCall.
				final AbstractSipCall call = newCall(uri, 1, video);
				call.listener = sipListener;
				addCall(call);
				result = call;
			}
		} catch (final Exception e) {
			Log.w("AbstractSipCallsManager: create call error: " + e);
		}
		return result;
	}
	
	protected final int handleMakeCall(final SipCall2 call) {
		int callId;
		try {
			Log.d(String.format("AbstractSipCallsManager: handleMakeCall: %s", call.getRemoteUri().getFullUri()));
			
			// startCall returns -1 when the call could not start, and only another id schedules
			// making the call active. A thrown exception ends the call on SIP and also returns -1;
			// a plain -1 leaves the call as it is.
			callId = startCall(call);
				
				if (callId != -1) {
					executor.post(new Runnable() {
						@Override
						public final void run() {
							handleSetActiveCall(call);
						}
					});
				}
		} catch (final Exception e) {
			Log.w("AbstractSipCallsManager make call error: " + e);
			try {
				handleEndCall(call);
			} catch (final Exception e2) {
				Log.w("AbstractSipCallsManager end call error: " + e);
			}
			callId = -1;
		}
		return callId;
	}
	
	protected final void handleEndCall(final SipCall2 call) {
		Log.d("AbstractSipCallsManager handleEndCall: " + call);
		try {
			endCallOnSip(call);
		} catch (final Exception e) {
			Log.w("AbstractSipCallsManager end call error: " + e);
		}
	}
	
	protected final void handleAcceptCall(final SipCall2 call, final boolean accept) {
		Log.d("AbstractSipCallsManager handleAcceptCall: " + call);
		try {
			// A failed answer queues the ended state; local sounds are stopped whether the answer
			// succeeded or not.
			answerCall(call, accept);
		} catch (final Exception e) {
			Log.w("AbstractSipCallsManager handleAcceptCall error: " + e);
			handleCallStateChange(call.getCallId(), new EndedStateSetter());
		}
		try {
			final CallControls cc = getSipManager().getMediaManager();
			cc.stopRinging();
			cc.stopVibrating();
			cc.stopDialing();
		} catch (final Exception e) {
			Log.w("AbstractSipCallsManager handleAcceptCall: SipManager is null", e);
		}
	}
	
	/**
	 * Unholding is refused while a GSM call is active; holding always goes through. Errors from
	 * setHold2 are only logged.
	 */
	protected final void handleSetCallHold(final SipCall2 call, final boolean hold) {
		Log.d(String.format("AbstractSipCallsManager - handleSetCallHold hold: %b call: %s", hold, call));
		if (!hold && isGsmCallInProgress()) {
			Log.w("AbstractSipCallsManager Unholding calls while gsm call is in progress is blocked!");
		} else {
			try {
				setHoldOnSip(call, hold);
			} catch (final Exception e) {
				Log.w(String.format("AbstractSipCallsManager set call:%s hold:%b error:%s ", call, hold, e));
			}
		}
	}
	
	abstract protected int getGsmState();
	abstract protected int getMaxCallsCount();
	abstract protected int startCall(SipCall2 call) throws CallException;
	abstract protected void endCallOnSip(SipCall2 call) throws CallException;
	abstract protected void setHoldOnSip(SipCall2 call, boolean hold) throws CallException;
	abstract protected void answerCall(SipCall2 call, boolean accept) throws CallException;
	abstract protected void rejectCall(SipCall2 call);
	
	boolean isGsmCallInProgress() {
		// Any value other than TelephonyManager.CALL_STATE_IDLE counts as a GSM call in progress.
		return this.getGsmState() != TelephonyManager.CALL_STATE_IDLE;
	}
	
	protected final void handleSendDTMF(final SipCall2 call, String digits) {
		Log.d(String.format("AbstractSipCallsManager - handleSendDTFM digits: %s call: %s", digits, call));
		try {
			// Errors from the subclass are only logged, never passed to the caller.
			sendDtmfTone(call, digits);
		} catch (final Exception e) {
			Log.w("AbstractSipCallsManager send dtmf error: " + e);
		}
	}
	protected abstract void sendDtmfTone(SipCall2 call, String digits) throws CallException;
	
	
	protected final void handleSetCallVideo(final SipCall2 call) {
		Log.d(String.format("AbstractSipCallsManager - handleSetCallVideo call: %s", call));
		try {
			setVideoOnSip(call);
		} catch (final Exception e) {
			Log.w("AbstractSipCallsManager set video error: " + e);
		}
	}
	
	abstract protected void setVideoOnSip(SipCall2 call) throws CallException;
	
	
	protected final void handleTransferCall(final SipCall2 call, final SipUri uri) {
		Log.d(String.format("AbstractSipCallsManager - handleTransferCall uri: %s call: %s", uri, call));
		executor.trace("handleTransferCall");
		// Listeners get onCallRedirected only if blindTransfer returned without throwing; any
		// failure is logged.
		try {
            blindTransfer(call, uri);
			Log.d(String.format("AbstractSipCallsManager onCallTransferred:%s uri:%s", call, uri));
			for (final CallManager.CallListener observer : listeners) {
				observer.onCallRedirected(call, uri);
			}
		} catch (final Exception e) {
			Log.w("AbstractSipCallsManager transfer call error: " + e);
		}
	}
	
	protected final void handleAttendedTransfer(SipCall2 call1, SipCall2 call2) {
		Log.d(String.format("AbstractSipCallsManager - handleTransferCall call1: %s call2: %s", call1, call2));
		executor.trace("handleTransferCall");
		try {
            // Listeners get onCallReplaced only if attendedTransfer succeeds.
            attendedTransfer(call1, call2);
            Log.d(String.format("AbstractSipCallsManager onCallTransferred:%s call2:%s", call1, call2));
            for (final CallManager.CallListener observer : listeners) {
                observer.onCallReplaced(call1, call2);
            }
		} catch (final Exception e) {
			Log.w("AbstractSipCallsManager transfer call error: " + e);
		}
	}
	
	void onMediaState(AbstractSipCall call, final int mediaState) {
		Log.d(String.format("AbstractSipCallsManager onMediaState:%s mediaState:%d", call, mediaState));
		// This method and the event methods below each log and post a small task object carrying
		// the call and its value; the task does the listener or media work.
		executor.post(new MediaStateTask(this, mediaState, call));
	}
	
	void onCallDTFM(AbstractSipCall call, final String digits) {
		Log.d(String.format("AbstractSipCallsManager onCallDTFM:%s digits:%s", call, digits));
		executor.post(new DtmfTask(this, call, digits));
	}
	
	void onCallVideoMode(AbstractSipCall call, final int videoMediaState) {
		Log.d(String.format("AbstractSipCallsManager onCallVideoMode:%s videoMediaState:%d", call, videoMediaState));
		executor.post(new VideoModeTask(this, call, videoMediaState));
	}
	
	void onCallRemoteVideoOffer(AbstractSipCall call) {
		Log.d(String.format("AbstractSipCallsManager onCallRemoteVideoOffer:%s ", call));
		executor.post(new RemoteVideoOfferTask(this, call));
	}
	
	void onCallConfirmed(final AbstractSipCall call) {
		Log.d(String.format("AbstractSipCallsManager onCallConfirmed:%s", call));
		
		// Unlike the other event methods, a failure to post is caught and logged here.
		try {
			executor.post(new CallConfirmedTask(this, call));
		} catch (final Exception e) {
			Log.w("AbstractSipCallsManager error onCallConfirmed: ", e);
		}
	}

	@Override
	public final void handleIncomingCall(final AbstractSipCall call) throws CallManagerException {
		try {
			executor.post(new Runnable() {
				@Override
				public final void run() {
					Log.d("AbstractSipCallsManager scheduling handle of incoming call: " + String.valueOf(call));
					
					SipCall2 existingCall = null;
					
					// The call is rejected outright while a GSM call is in progress or when the
					// caller's URI equals the app's own SIP URI.
					if (isGsmCallInProgress()) {
						Log.w("AbstractSipCallsManager - incoming call: GSM call in progress... rejecting");
						rejectCall(call);
					} else if (call.getRemoteUri().equals(VippieApplication.getSettings().getSipUri())) {
						Log.w("AbstractSipCallsManager - incoming call: call on own uri... rejecting");
						rejectCall(call);
					} else {
						// When the call is ready to start, any existing entry from the same user
						// is handled as ended and ended on SIP before the new call is added.
						if (call.isReadyToStart()) {
							final SipUri uri = call.getRemoteUri();
							existingCall = findCallByUser(AbstractSipCallsManager.this, uri);
							Log.w("AbstractSipCallsManager incoming call canReplaceExisting:true existing: " + existingCall);
							if (existingCall != null) {
								handleEndedCall((AbstractSipCall) existingCall);
								executor.endCall(existingCall);
							}
						}
						try {
							addCall(call);
							// Unlike createCall, the listener is attached only after the call was
							// added, so a call that cannot be added is never given sipListener.
							call.listener = sipListener;
						} catch (final CallManagerException e2) {
							Log.w("AbstractSipCallsManager - incoming call could not be added... rejecting: " + e2);
							rejectCall(call);
							return;
						}
						
						// Only reached when addCall succeeded, so the call is in calls.
						handleSetActiveCall(call);
						notifyCallsChanged();
						onIncomingCall(call);
					}
				}
			});
		} catch (final Exception e) {
			// The posting failure is not passed on as the cause.
			throw new CallManagerException();
		}
	}
	
	@Override
	public final void requestCallsSnapshot(final CallManager.CallListener observer) throws CallManagerException {
		
		try {
			executor.post(new Runnable() {
				@Override
				public final void run() {
					executor.trace("notifyOnCallsChanged");
					// Only the requesting observer gets this snapshot: an array copy of calls with
					// the current active entry.
					SipCall2[] c = new SipCall2[calls.size()];
					calls.toArray(c);
					observer.onCallListChanged(c, activeCall);
				}
			});
		} catch (final Exception e) {
			throw new CallManagerException(e);
		}
	}
	
	
	protected final void notifyCallsChanged() {
		Log.d("AbstractSipCallsManager notifying that calls have changed");
		executor.trace("notifyOnCallsChanged");
		// All listeners share one array copy for each notification.
		SipCall2[] c = new SipCall2[calls.size()];
		calls.toArray(c);
		for (final CallManager.CallListener observer : listeners) {
			observer.onCallListChanged(c, activeCall);
		}
	}
	
	private final class RegistrationListener implements SipManager2.SipManagerListener {
		@Override
		public final void onRegistered() {}
		@Override
		public final void onManagerChanged(SipManager2 newManager) {}
		@Override
		public final void onUnregistered() {}
		@Override
		public final void onConnected() {}
		@Override
		public final void onRegistrationStatusChanged(int newStatus, int previousStatus, String reason) {
			// Calls are ended only on a move into status 0 from another status, so repeated status
			// 0 updates do nothing. Each call is ended through hangup, working from a snapshot
			// array.
			if (newStatus == 0 && previousStatus != 0) {
				Log.d("AbstractSipCallsManager registration lost - ending all calls...");
				try {
					executor.post(new Runnable() {
						@Override
						public final void run() {
							
							SipCall2[] c = new SipCall2[calls.size()];
							calls.toArray(c);
							
							for (final SipCall2 call : c) {
								try {
									hangup(call);
								} catch (final Exception e) {
									Log.w("AbstractSipCallsManager error ending call: " + call);
								}
							}
						}
					});
				} catch (final Exception e) {
					Log.w("AbstractSipCallsManager error while shceduling all calls end");
				}
			}
		}
		@Override
		public final void onDisconnected() {}
	}
	
	/**
	 * Plain calls and conference members are matched on their callId field.
	 * Listeners are notified even when nothing matched.
	 */
	protected final void handleCallStateChange(final int callId, final CallAction handler) {
		executor.post(new Runnable() {
			@Override
			public final void run() {
				AbstractSipCall result = null;
				// same as find by call id
		for (AbstractSipCall call : calls) {
			if (call instanceof Conference) {
				final Conference conference = (Conference) call;
				int callCount = conference.getCallCount();
				boolean callFound = false;
				for (int i=0; i<callCount; i++) {
					call = conference.getCall(i);
					if(call.callId == callId) {
						result = call;
						callFound = true;
						break;
					}
				}
				if (callFound) {
					break;
				}
			} else if(call.callId == callId) {
				result = call;
				break;
			}
		}
				if (result != null) {
					try {
						handler.apply(result);
					} catch (final Exception e) {
						Log.e(String.format("AbstractSipCallsManager call state change handling error handler:%s", handler), e);
					}
				} else {
					Log.w(String.format("AbstractSipCallsManager call state change handling error: call with id:%d not found", callId));
				}
				notifyCallsChanged();
			}
		});
	}
	
	/**
	 * Action that handleCallStateChange applies to the call it found; any exception it throws is
	 * logged, not passed on.
	 */
	public interface CallAction {
		void apply(final SipCall2 call);
	}
}
