/*
 * Turns SIP call events, which arrive as Android broadcasts, into call-manager updates, and turns
 * call-manager callbacks into activities, audio broadcasts and service calls. Four instance
 * receivers are registered in attachSipManager and unregistered in shutdown. Each reads a call id
 * and values from intent extras and passes a CallAction, one of the inner handler classes, to
 * handleCallStateChange for that id. Two static receivers reach the shared instance through the
 * application's sipManager: one posts a phone-state task, and the other builds a call object for a
 * new incoming id. Operations such as answer, hold, DTMF and transfer cast the SipCall2 argument
 * and delegate to the call object or to the SIP service.
 */
package com.ralretra.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.notification.push.PushNotificationActivity;
import com.ralretra.util.NotificationHelper;
import com.jalvatra.media.audio.AudioController;

import java.util.Calendar;

public final class SipCallsManager extends AbstractSipCallsManager {
    
	/**
	 * Handles CALLSTATE_CHANGED broadcasts. Bundle.getInt returns 0 for a missing key, so an
	 * absent extra becomes id, state or status 0 rather than an error.
	 */
	private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context ctx, Intent intent) {
			final int id = intent.getExtras().getInt("EXTRA_CALL_ID");
			final int pjsipState = intent.getExtras().getInt("EXTRA_CALLSTATE");
			final int status = intent.getExtras().getInt("EXTRA_STATUS");
			final String info = intent.getExtras().getString("EXTRA_STATUS_INFO");
			Log.v("SipCallsManager: CallstateReceiver: id=" + id + " state=" + pjsipState + " status=" + status + " " + info);
			// The handler only carries the values. The call is looked up by id and changed when
			// the CallAction is applied.
			handleCallStateChange(id, new CallStateHandler(pjsipState, status, info));
		}
	};

	/**
	 * Handles MEDIASTATE_CHANGED broadcasts and hands the audio media state to
	 * AudioMediaStateHandler.
	 */
	private BroadcastReceiver mediaStateReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context ctx, Intent intent) {
			final int id = intent.getExtras().getInt("EXTRA_CALL_ID");
			final int audioMediaState = intent.getExtras().getInt("EXTRA_AUDIO_MEDIA_STATE");
			handleCallStateChange(id, new AudioMediaStateHandler(audioMediaState));
		}
	};

	/**
	 * Handles VIDEOMODE_CHANGED broadcasts. The int extra is the value that VideoMediaStateHandler
	 * stores as the call's media state.
	 */
	private BroadcastReceiver videoModeReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context ctx, Intent intent) {
			final int id = intent.getExtras().getInt("EXTRA_CALL_ID");
			final int isVideoRequested = intent.getExtras().getInt("EXTRA_IS_VIDEO_CALL_REQUESTED");
			handleCallStateChange(id, new VideoMediaStateHandler(isVideoRequested));
		}
	};

	/**
	 * Handles remote video offers. It carries no value, so the handler can only refresh the call.
	 */
	private BroadcastReceiver incomingVideoOfferReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context ctx, Intent intent) {
			final int id = intent.getExtras().getInt("EXTRA_CALL_ID");
			handleCallStateChange(id, new RemoteVideoOfferHandler());
		}
	};
	
	private Context context;
	/**
	 * Stays 0 until attachSipManager sets it, so getMaxCallsCount reports 0 before attach.
	 */
	private int maxCallsCount = 0;

    /**
     * Static so the manifest can declare it. It finds the running manager through the application
     * object and does its work on that manager's executor, not in onReceive.
     */
    public static class PhoneStateChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final AbstractSipCallsManager cm = (SipCallsManager) ((SipManager) VippieApplication.getInstance().sipManager).callsManager;
            // If no call manager exists yet, the phone-state change is dropped.
            if (cm != null) {
                try {
                    cm.executor.post(new PhoneStateTask(cm));
                } catch (Exception e) {
                    Log.w("AbstractSipCallsManager notifyGsmCallStateChange error: " + e);
                }
            }
        }
    }

    /**
     * Creates the call object for a new incoming SIP call from the broadcast's id, URI and video
     * flag.
     */
    public static class IncommingCallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final int callId = intent.getExtras().getInt("EXTRA_CALL_ID");
            final String number = intent.getExtras().getString("EXTRA_URI");
            final boolean isVideoRequested = intent.getExtras().getBoolean("EXTRA_IS_VIDEO_CALL_REQUESTED");
            Log.v("SipCallsManager: IncommingCallReceiver: id = " + callId + " uri = " + number + " isVideoRequested = " + isVideoRequested);
            final SipCallsManager cm = (SipCallsManager) ((SipManager) VippieApplication.getInstance().sipManager).callsManager;
            // The raw URI is first passed through formatInternalNumber and then formatCallerId
            // before parsing. Id 0 is only a placeholder here, because the real id is set on the
            // next line.
            final SipCall call = (SipCall) cm.newCall(SipUri.parse(SipServersManager.formatCallerId(SipServersManager.formatInternalNumber(number))), 0, isVideoRequested);
            call.setCallId(callId);
            call.notifyReason(2);
            try {
                cm.handleIncomingCall(call);
            } catch (CallManager.CallManagerException e) {
                Log.w("IncomingCallReceiver error scheduling incoming call: " + e);
            }
        }
    }
	
	protected SipCallsManager(final Context context) {
		super();
		Log.i("SipCallsManager.create()");
		this.context = context;
	}

    @Override
    protected final AbstractSipCall newCall(final SipUri uri, final int id, final boolean isVideoRequested) {
        // Offnet and voicemail numbers get a PjSipCall and everything else gets a SipCall, both
        // built from the same URI, id and video flag.
        return SipServersManager.isOffnetOrVoicemailNumber(uri.toString()) ? new PjSipCall(uri, id, isVideoRequested) : new SipCall(uri, id, isVideoRequested);
    }

    @Override
    protected final void attachSipManager(SipManager2 sipManager) {
        super.attachSipManager(sipManager);
        // Up to this point getMaxCallsCount returns 0.
        maxCallsCount = 4;
		
		// Each receiver is registered in its own try, so a failure for one (for example, a second
		// attach) is logged and the others are still registered. The action strings must match
		// those the broadcasts are sent with.
		try{
			context.registerReceiver(callStateReceiver,
					new IntentFilter("com.ralretra.connect.CALLSTATE_CHANGED"));
		}
		catch (Exception ex){
			Log.w("Error registering callStateReceiver - already registered?" + ex);
		}
		
		try{
			context.registerReceiver(videoModeReceiver,
					new IntentFilter("com.ralretra.connect.VIDEOMODE_CHANGED"));
		}
		catch (Exception ex){
			Log.w("Error registering videoModeReceiver - already registered?" + ex);
		}
		
		try{
			context.registerReceiver(incomingVideoOfferReceiver,
					new IntentFilter("com.ralretra.connect.INTENT_REMOTE_VIDEO_OFFER"));
		}
		catch(Exception ex){
			Log.w("Error registering incomingVideoOfferReceiver - already registered?" + ex);
		}

		try {
			context.registerReceiver(mediaStateReceiver,
					new IntentFilter("com.ralretra.connect.MEDIASTATE_CHANGED"));
		} catch (Exception ex) {
			Log.w("Error registering mediaStateReceiver - already registered?" + ex);
		}

    }

    @Override
    protected final void shutdown() {
    	// The superclass shutdown runs before the receivers are removed.
    	// Context.unregisterReceiver throws for a receiver that is not registered, and that case
    	// is caught per receiver, so one failure does not stop the rest.
    	super.shutdown();
		try {
			context.unregisterReceiver(callStateReceiver);
		}catch (Exception ex){
			Log.w("SipCallsManager error while unregistering receiver: " + ex);
		}
		
		try {
			context.unregisterReceiver(videoModeReceiver);
		}catch (Exception ex){
			Log.w("SipCallsManager error while unregistering receiver: " + ex);
		}
		
		try {
			context.unregisterReceiver(incomingVideoOfferReceiver);
		}catch (Exception ex){
			Log.w("SipCallsManager error while unregistering receiver: " + ex);
		}

		try {
			context.unregisterReceiver(mediaStateReceiver);
		}catch (Exception ex){
			Log.w("SipCallsManager error while unregistering receiver: " + ex);
		}
    }

    @Override
    public final int getMaxCallsCount() {
    	return maxCallsCount;
    }

	@Override
	public final int getGsmState() {
		// Maps the telephony call state to 1 for ringing, 2 for off-hook and 0 for idle. Any other
		// value also yields 0.
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		switch (tm.getCallState()) {
		case TelephonyManager.CALL_STATE_RINGING:
			return 1;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			return 2;
		case TelephonyManager.CALL_STATE_IDLE:
			return 0;
		}
		return 0;
	}

	/**
	 * Same action as onOutgoingCall but with REORDER_TO_FRONT instead of CLEAR_TOP and no call
	 * extras. It brings an existing call screen forward without saying which call it shows.
	 */
	public static Intent outgoingCallIntent() {
		final Intent isOnGsmCallIntent = new Intent("com.ralretra.connect.ACTION_SIP_OUTGOING_CALL");
		isOnGsmCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		return isOnGsmCallIntent;
	}

    @Override
    protected final void onOutgoingCall(SipCall2 call) {
    	// NEW_TASK is needed because context may not be an Activity. The activity is started
    	// before the superclass hook runs.
    	final Intent i = new Intent("com.ralretra.connect.ACTION_SIP_OUTGOING_CALL");
    	i.setFlags(
    			Intent.FLAG_ACTIVITY_NEW_TASK |
    			Intent.FLAG_ACTIVITY_CLEAR_TOP |
    			Intent.FLAG_ACTIVITY_NO_ANIMATION);
    	putCallExtras(call, i);
    	context.startActivity(i);
		super.onOutgoingCall(call);
	}

	@Override
	protected final void onIncomingCall(SipCall2 call) {
		// Switches audio to in-call mode before the incoming-call screen is shown.
		AudioController.sendBroadcast(context, new Intent(AudioController.IN_CALL_ACTION));
    	final Intent i = new Intent("com.ralretra.connect.ACTION_SIP_INCOMING_CALL");
    	i.setFlags(
    			Intent.FLAG_ACTIVITY_NEW_TASK | 
    			Intent.FLAG_ACTIVITY_CLEAR_TOP |
    			Intent.FLAG_ACTIVITY_NO_ANIMATION);
    	putCallExtras(call, i);
    	context.startActivity(i);
		super.onIncomingCall(call);
	}
	
	/**
	 * Copies the call's id, remote URI, direction, state and video flag into the intent. Every
	 * call passed here must be a SipCall, or the cast throws ClassCastException.
	 */
	private static void putCallExtras(final SipCall2 call, final Intent intent) {
    	intent.putExtra("EXTRA_CALL_ID", ((SipCall) call).callId);
    	intent.putExtra("EXTRA_CALL_URI", ((SipCall) call).getRemoteUri());
    	intent.putExtra("EXTRA_CALL_TYPE", ((SipCall) call).direction);
    	intent.putExtra("EXTRA_CALL_STATE", ((SipCall) call).state);
    	intent.putExtra("EXTRA_CALL_VIDEO", ((SipCall) call).isVideo());
	}

	@Override
	protected final void onCallEnded(final AbstractSipCall call) {
		// Puts audio back into normal mode before the superclass ends the call.
		AudioController.sendBroadcast(context, new Intent(AudioController.NORMAL_ACTION));
		super.onCallEnded(call);
	}

    @Override
    protected final int startCall(final SipCall2 call) throws SipCall2.CallException {
    	final SipCall c = (SipCall) call;
    	// Audio goes to in-call mode before dialing, even if makeCall then fails.
    	AudioController.sendBroadcast(context, new Intent(AudioController.IN_CALL_ACTION));
    	int id = -1;
    	try {
    		Log.d("SipCallsManager making " + c);
    		// Any exception from makeCall is wrapped in a CallException. A returned id below 0 is
    		// also a failure: for example, -1 throws "id < 0", while 0 is accepted and returned.
    		id = c.makeCall();
    		Log.i("SipCallsManager - makeCall - assigned call id: " + c);
    	} catch (Exception e) {
    		throw new SipCall2.CallException(e);
    	}
    	if (id >= 0) {
    		return id;
    	} else {
    		throw new SipCall2.CallException("PJSipCall: id < 0");
    	}
    }

    @Override
    protected final void answerCall(final SipCall2 call, final boolean isVideoRequested) throws SipCall2.CallException {
    	final AbstractSipCall c = (AbstractSipCall) call;
    	// Answering a call that is already confirmed is a logged no-op, so a repeated answer does
    	// not reach the SIP layer twice.
    	if (c.isConfirmed()) {
    		Log.w("SipCallsManager call accept ignored, already accepted: " + call);
    	} else {
    		c.answer(isVideoRequested);
    	}
    }
    
    @Override
    protected final void endCallOnSip(final SipCall2 call) throws SipCall2.CallException {
    	((AbstractSipCall) call).hangup();
    }
    
    @Override
    protected final void setHoldOnSip(final SipCall2 call, boolean hold) throws SipCall2.CallException {
		((AbstractSipCall) call).setHold(hold);
    }
    
    @Override
    protected final void sendDtmfTone(final SipCall2 call, final String dtmf2) throws SipCall2.CallException {
    	((AbstractSipCall) call).sendDtmf(dtmf2);
    }

	@Override
	protected final void setVideoOnSip(SipCall2 call) throws SipCall2.CallException {
		((AbstractSipCall) call).toggleVideo();
	}

	@Override
	protected final void blindTransfer(SipCall2 call, SipUri uri) throws SipCall2.CallException {
		((AbstractSipCall) call).transfer(uri);
	}

	@Override
	protected final void attendedTransfer(SipCall2 call1, SipCall2 call2) throws SipCall2.CallException {
		try {
			// Transfers by the two SIP call ids through the remote service. A RemoteException
			// becomes a CallException so callers see one failure type.
			SipManager.getService().transferCalls(((AbstractSipCall) call1).callId, ((AbstractSipCall) call2).callId);
		} catch (RemoteException e) {
			throw new SipCall2.CallException(e);
		}
	}

	@Override
	protected final void rejectCall(final SipCall2 call) {
		// The three steps run independently. A failed service reject or call-log write is only
		// logged, and the missed-call notification is shown in every case.
		final int id = ((AbstractSipCall) call).callId;
		Log.d("SipCallsManager - rejecting call: " + id);
		try {
			SipManager.getService().rejectCall(id);
			Log.d("SipCallsManager - call rejected: " + id);
		} catch (Exception e) {
			Log.w("SipCallsManager - call reject error! " + e);
		}
		final SipUri uri = call.getRemoteUri();
		Log.d("SipCallsManager - saving call to call log: " + uri);
		try {
			// Records the rejected call in recents with the current time and the constants 2 and
			// 0, as passed.
			VippieApplication.getRecentsManager().addCall(uri, 2, 0, Calendar.getInstance().getTime());
		} catch (Exception e) {
			Log.e("SipCallsManager - error saving to call log: " + e);
		}
		NotificationHelper.showMissedCallNotification(context, call.getRemoteUri().displayName);
	}
	
	@Override
	public final String getCallInfo(final SipCall2 call) throws CallManager.CallManagerException {
		// Uses the call's display name as its info text.
		return ((AbstractSipCall) call).getDisplayName();
	}
	
	/**
	 * Applies a call-state broadcast to the call. The broadcast's state goes to notifyReason and
	 * its status goes to setPjsipState, in that order, before any status-specific action.
	 */
	private final class CallStateHandler implements CallAction {
		private int pjsipState;
		private int status;
		private String info;
		
		public CallStateHandler(final int pjsipState, final int status, final String info) {
			super();
			this.pjsipState = pjsipState;
			this.status = status;
			this.info = info;
		}

		@Override
		public final void apply(final SipCall2 call) {
			Log.v(String.format("SipCallsManager: handleStateChange call:%s pjsipState=%s status:%d info:%s", call, SipCall.stateName2(pjsipState), status, info));
			final SipCall c = (SipCall) call;
			c.notifyReason(pjsipState);
			c.setPjsipState(status);
			// Status 402 opens PushNotificationActivity. The only difference between the two
			// branches is the notification type extra.
			switch (status){
				case 402:
					// Calls to country code 1 (North America) and international calls get different notifications
					String countryPrefix = PhoneNumberUtils.countryCodeOf("+" + PhoneNumberUtils.keepDialDigits(call.getRemoteUri().user));
					Intent intent;
		        	if (countryPrefix.equals("1")) {
		        		//NA Call
		        		intent = new Intent(VippieApplication.getAppContext(), PushNotificationActivity.class);
						// NEW_TASK is required because the application context is not an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction("ACTION_PUSH_NOTIFICATION_INTENT");
						intent.putExtra("push_notification_type", 7);
						VippieApplication.getAppContext().startActivity(intent);
		        		
		        	} else {
		        		//International Call
		        		intent = new Intent(VippieApplication.getAppContext(), PushNotificationActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction("ACTION_PUSH_NOTIFICATION_INTENT");
						intent.putExtra("push_notification_type", 4);
						VippieApplication.getAppContext().startActivity(intent);
		        	}
		        	break;
			}
		}
	}

	/**
	 * Only marks the call as updated, so any observers can react to the remote video offer.
	 */
	private final class RemoteVideoOfferHandler implements CallAction {
		@Override
		public final void apply(final SipCall2 call) {
			((SipCall) call).notifyUpdated();
			Log.v(String.format("SipCallsManager: handleRemoteVideoOffer call:%s", call));
		}
	}
	
	/**
	 * Stores the audio media state on the call with setReason. The switch below only picks a log
	 * label.
	 */
	private final class AudioMediaStateHandler implements CallAction {
		
		public AudioMediaStateHandler(final int mediaState) {
			super();
			this.mediaState = mediaState;
		}

		private int mediaState;

		@Override
		public final void apply(final SipCall2 call) {
			((SipCall) call).setReason(mediaState);
			String state = "";
			// Values 0 to 4 get names. Any other value is logged with an empty label and is still
			// stored.
			switch (mediaState) {
			case 0:
				state = "NONE";
				break;
			case 1:
				state = "ACTIVE";
				break;
			case 2:
				state = "LOCAL_HOLD";
				break;
			case 3:
				state = "REMOTE_HOLD";
				break;
			case 4:
				state = "ERROR";
				break;
			}
			Log.v(String.format("SipCallsManager: handleAudioMediaStateChange call:%s (Audio = %s)", call, state));
		}
	};

	/**
	 * Stores the value from the video-mode broadcast as the call's media state, using the same 0
	 * to 4 log labels as the audio handler.
	 */
	private final class VideoMediaStateHandler implements CallAction {
		
		public VideoMediaStateHandler(final int mediaState) {
			super();
			this.mediaState = mediaState;
		}

		private int mediaState;

		@Override
		public final void apply(final SipCall2 call) {
			((SipCall) call).setMediaState(mediaState);
			String state = "";
			// A value outside 0 to 4 is still passed to setMediaState and is logged with an empty
			// label.
			switch (mediaState) {
			case 0:
				state = "NONE";
				break;
			case 1:
				state = "ACTIVE";
				break;
			case 2:
				state = "LOCAL_HOLD";
				break;
			case 3:
				state = "REMOTE_HOLD";
				break;
			case 4:
				state = "ERROR";
				break;
			}
			Log.v(String.format("SipCallsManager: handleVideoMediaStateChange call:%s (Video = %s)", call, state));
		}
	}
	
}
