package com.ralretra.dialer;

import android.content.Intent;
import android.os.Bundle;

import com.ralretra.connect.R;
import com.ralretra.contacts.AvatarRetriever;
import com.ralretra.sip.SipCall2;

/**
 * The in-call screen behind the outgoing and incoming call intents (and ACTION_GET_NUMBER for a
 * transfer target). It shows the active call with its controls (CallActiveView) or, while no call
 * is active, the list of calls (CallsListView), and follows each call list snapshot.
 */
public class NewCallingActivity extends BaseCallingActivity {

	private final AvatarRetriever avatarRetriever = new AvatarRetriever();

	private CallActiveView activeCallView;
	private CallsListView callsListView;
	private CallSelector shownSelector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_calling);
	}

	/**
	 * The selectors need the call manager and the call controls, which exist from here on. The
	 * first snapshot is posted by the call manager, so it arrives after they are built.
	 */
	@Override
	protected void requestCalls() {
		super.requestCalls();
		activeCallView = new CallActiveView(this, callsManager, callControls, avatarRetriever);
		activeCallView.incomingScreenLock = startedInScreenLock;
		callsListView = new CallsListView(this, callsManager, callControls, avatarRetriever, uiHandler);
	}

	@Override
	protected void onCallsUpdated(SipCall2[] calls, SipCall2 active) {
		if (calls.length == 0) {
			// The last call ended: close and restore the tabs the same way as for an empty first
			// snapshot, which the base has already handled. Only once: more empty snapshots follow
			// until onDestroy.
			if (shownSelector != null) {
				shownSelector.stop();
				shownSelector = null;
				super.onCallsChanged(calls, active);
			}
			return;
		}
		if (activeCallView == null) {
			return;
		}
		activeCallView.setCalls(calls, active);
		callsListView.setCalls(calls, active);

		CallSelector selector = active != null ? activeCallView : callsListView;
		if (selector != shownSelector) {
			if (shownSelector != null) {
				shownSelector.stop();
			}
			shownSelector = selector;
			shownSelector.start();
		}
	}

	@Override
	protected void onCallRemoteVideoOffer(SipCall2 call) {
		super.onCallRemoteVideoOffer(call);
		// Call events come from the call manager's thread; the dialog is shown on the UI thread.
		final SipCall2 offered = call;
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					new VideoOfferDialog(NewCallingActivity.this, offered).show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (activeCallView != null) {
			activeCallView.onActivityResult(requestCode, resultCode, data);
			callsListView.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		if (activeCallView != null) {
			activeCallView.stop();
			activeCallView.clear();
			callsListView.stop();
			callsListView.clear();
		}
		super.onDestroy();
	}
}
