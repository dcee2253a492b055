/*
 * Shows the current calls either in a single-call layout or in a list, choosing between them on
 * every refresh by how many calls the inherited calls array holds. start() looks up the views the
 * first time it runs, refreshes, and animates the chosen view in; stop() animates it out, and
 * setCalls refreshes only while active. Each row, or the single layout, is bound by
 * CallEntryBinder: status text from the call state, the formatted remote user, an avatar, and a
 * CallOperationsSelector that shows the first applicable of four button sets. List avatars go
 * through an ImageCache subclass that asks the retriever on a miss and redraws the list when a
 * bitmap arrives. The single layout's avatar is loaded straight into its ImageView.
 */
package com.ralretra.dialer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.contacts.AvatarRetriever;
import com.ralretra.contacts.ContactDisplayProvider;
import com.ralretra.contacts.DisplayNameProvider;
import com.ralretra.contacts.ImageCache;
import com.ralretra.contacts.avatar2.AvatarUpdaterFactory;
import com.ralretra.dialer.widget.IncomingCallOperations;
import com.ralretra.sip.CallControls;
import com.ralretra.sip.CallManager;
import com.ralretra.sip.SipCall2;
import com.ralretra.ui.HideAnimationListener;
import com.ralretra.ui.ShowAnimationListener;

import java.util.ArrayList;

/**
 * Controller for the calls list view
 */
public final class CallsListView extends CallSelector {
	/**
	 * Set on the first start(); guards the one-time view lookups, and animateVisibility does
	 * nothing until it is true.
	 */
	private boolean initialized;
	private View singleCallView;
	private ListView callsList;
	private CallsAdapter callsAdapter;
	private SingleCallAdapter singleCallAdapter;
	private IncomingCallOperations screenLockOperations;
	/**
	 * Whichever of the single layout or the list refreshCalls last made visible; it stays null
	 * until a refresh sees at least one call, so no animation runs before then.
	 */
	private View visibleView;
	Activity activity;
	AvatarRetriever contactImageLoader;
	Handler handler;

	/**
	 * Both adapters are built here, but no views are looked up until start().
	 */
	public CallsListView(Activity activ, CallManager callManager, CallControls callControls, AvatarRetriever contactProvider, Handler handler) {
		activity = activ;
		contactImageLoader = contactProvider;
		this.handler = handler;
		callsAdapter = new CallsAdapter(activ, callManager, callControls, contactProvider, activity, handler);
		singleCallAdapter = new SingleCallAdapter(activ, callManager, callControls);
	}

	@Override
	public void start() {
		// start() does nothing while already active, so repeated calls neither refresh again nor
		// replay the grow animation.
		if (!active) {
			Log.d("ContentViewCallsList onShow");
			super.start();
			if (!initialized) {
				initialized = true;
				singleCallView = activity.findViewById(R.id.single_call);
				callsList = (ListView) activity.findViewById(R.id.calls_list);
				callsList.setAdapter(callsAdapter);
				screenLockOperations = (IncomingCallOperations) activity.findViewById(R.id.active_call_screenlock_incoming_call_operations);
			}
			// Refreshing before animating makes visibleView point at the view that matches the
			// current call count.
			refreshCalls();
			animateVisibility(true);
		}
	}

	@Override
	public void stop() {
		// Only an active controller animates out; the last bound calls are left in the views.
		if (active) {
			Log.d("ContentViewCallsList onHide");
			super.stop();
			animateVisibility(false);
		}
	}

	@SuppressWarnings("deprecation")
	private void animateVisibility(boolean visible) {
		if (initialized && visibleView != null) {
			int newVisibility = visible ? View.VISIBLE : View.GONE;
			int resourceId = visible ? R.anim.grow_from_top : R.anim.shrink_to_top;
			Animation growFromTop = AnimationUtils.loadAnimation(activity, resourceId);
			// The listener keeps this captured view, so a later refresh that changes visibleView
			// does not redirect a running animation.
			final View toFade = visibleView;
			growFromTop.setFillAfter(true);
			switch (newVisibility) {
			case View.GONE:
			case View.INVISIBLE:
				growFromTop.setAnimationListener(new HideAnimationListener(toFade));
				toFade.startAnimation(growFromTop);
				break;
			case View.VISIBLE:
			default:
				growFromTop.setAnimationListener(new ShowAnimationListener(toFade));
				toFade.startAnimation(growFromTop);
				break;
			}
		}
	}

	@Override
	public void setCalls(SipCall2[] calls, SipCall2 call) {
		super.setCalls(calls, call);
		if (active) {
			refreshCalls();
		}
	}

	private void refreshCalls() {
		// Two or more calls use the list and one call uses the single layout; for example, 3 calls
		// show the list, and 1 call binds calls[0] into the single layout. With zero calls neither
		// branch runs, so views and visibleView keep their previous state.
		if (calls.length > 1) {
			// one single entry is handled by single call layout !
			callsAdapter.calls = calls;
			callsAdapter.notifyDataSetChanged();
			singleCallView.setVisibility(View.GONE);
			callsList.setVisibility(View.VISIBLE);
			visibleView = callsList;
		} else if (calls.length > 0) {
			singleCallView.setVisibility(View.VISIBLE);
			callsList.setVisibility(View.GONE);
			singleCallAdapter.bind(calls[0], singleCallView);
			visibleView = singleCallView;
		}
		// The lock-screen incoming controls are hidden on every refresh, but only when the lookup
		// in start() found them.
		if (screenLockOperations != null) {
			screenLockOperations.setVisibility(View.GONE);
		}
	}

	/**
	 * List adapter whose rows are recycled; each row view carries its EntryHolder as its tag.
	 */
	private static final class CallsAdapter extends BaseAdapter {
		/**
		 * The ImageCache handed to entryBinder; its callbacks reach the enclosing adapter to
		 * redraw rows.
		 */
		private final AvatarCallback operationsHolder = new AvatarCallback();
		private LayoutInflater inflater;
		private final CallEntryBinder entryBinder;
		SipCall2[] calls;
		private CallManager callManager;
		private CallControls callControls;
		private AvatarRetriever contactImageLoader;
		private Activity activity;
		private Handler handler;

		public CallsAdapter(Context context, CallManager callManager, CallControls callControls, AvatarRetriever imageLoader, Activity activ, Handler handler) {
			super();
			inflater = LayoutInflater.from(context);
			this.callManager = callManager;
			this.callControls = callControls;
			contactImageLoader = imageLoader;
			activity = activ;
			this.handler = handler;
			entryBinder = new CallEntryBinder(context, callManager, callControls, operationsHolder);
		}

		/**
		 * Avatar cache for list rows: a loaded bitmap is stored by super, and then the whole list
		 * is redrawn, so getView rebinds and loadAvatar reads the new bitmap from the cache.
		 */
		private final class AvatarCallback extends ImageCache {
			@Override
			public synchronized void onAvatarLoaded(String uri, Bitmap bitmap) {
				super.onAvatarLoaded(uri, bitmap);
				notifyDataSetChanged();
			}

			@Override
			public void onMissing(String uri) {
				super.onMissing(uri);
				// Passes this cache to the loader, so a loaded bitmap is expected to come back
				// through onAvatarLoaded above.
				contactImageLoader.load(uri, this, activity, handler);
			}
		}

		@Override
		public int getCount() {
			// Before the first refresh assigns calls, the list reports zero rows.
			return calls != null ? calls.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return calls[position];
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EntryHolder holder;
			// A new row is inflated without a parent and gets a fresh holder as its tag; a
			// recycled row reuses its holder, whose view references bindEntry has already filled.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.new_calling_calls_list_entry, null);
				holder = new EntryHolder();
				convertView.setTag(holder);
			} else {
				holder = (EntryHolder) convertView.getTag();
			}
			SipCall2 call = calls[position];
			entryBinder.bindEntry(call, convertView, holder);
			return convertView;
		}
	}

	/**
	 * Inner, non-static class so that loadAvatar can use the outer activity, handler and
	 * retriever. It passes a null ImageCache, so the base loadAvatar that reads that cache is
	 * replaced below.
	 */
	private final class SingleCallAdapter extends CallEntryBinder {
		/**
		 * One holder for the one layout, so the view lookups in bindEntry happen only on the first
		 * bind.
		 */
		private EntryHolder entryHolder = new EntryHolder();

		public SingleCallAdapter(Context context, CallManager callManager, CallControls callControls) {
			super(context, callManager, callControls, null);
		}

		public void bind(SipCall2 call, View layout) {
			super.bindEntry(call, layout, entryHolder);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void loadAvatar(String uri, EntryHolder entry) {
			try {
				entry.avatar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.avatar_bg_circle));
				contactImageLoader.load(uri, null, entry.avatar, activity, handler);
			} catch (Exception e) {
				Log.w("ContentViewCallsList error loading avatar: " + e);
			}
		}
	}

	/**
	 * Fills a call entry layout. It is shared by list rows and the single layout, which differ
	 * only in how loadAvatar gets the picture.
	 */
	private static class CallEntryBinder {
		private Context context;
		private CallManager callManager;
		private CallControls callControls;
		private ImageCache avatarLoader;
		private ContactDisplayProvider uriFormatter = new DisplayNameProvider();

		public CallEntryBinder(Context ctx, CallManager callManager, CallControls callControls, ImageCache avatLoader) {
			context = ctx;
			avatarLoader = avatLoader;
			this.callManager = callManager;
			this.callControls = callControls;
		}

		/**
		 * Each holder field is looked up only while it is null, so a reused holder skips
		 * findViewById. Status text: state 1 reads incoming; 2 reads connecting or dialing by
		 * direction; 3 reads incoming or outgoing; 5 reads failed when the failure code is above
		 * 0, else disconnected. Any other state only logs, and the text already on the view stays.
		 */
		public void bindEntry(SipCall2 call, View layout, EntryHolder entry) {
			if (entry.status == null) {
				entry.status = (TextView) layout.findViewById(R.id.call_status);
			}
			switch (call.getCallState()) {
			case 1:
				entry.status.setText(R.string.call_state_incoming);
				break;
			case 2:
				if (call.isIncomingCall()) {
					entry.status.setText(R.string.call_state_connecting);
				} else {
					entry.status.setText(R.string.call_state_dialing);
				}
				break;
			case 3:
				if (call.isIncomingCall()) {
					entry.status.setText(R.string.call_state_incoming);
				} else {
					entry.status.setText(R.string.call_state_outgoing);
				}
				break;
			case 5:
				if (call.getFailureCode() > 0) {
					entry.status.setText(R.string.call_state_failed);
				} else {
					entry.status.setText(R.string.call_state_disconnected);
				}
				break;
			default:
				Log.w("ContentViewCallsList updateCallStatus: unsupported status: " + call);
				break;
			}
			if (entry.uri == null) {
				entry.uri = (TextView) layout.findViewById(R.id.call_uri);
			}
			// The same remote user string is the key used to load the avatar below.
			entry.uri.setText(uriFormatter.formatNumber(call.getRemoteUri().user));
			if (entry.avatar == null) {
				entry.avatar = (ImageView) layout.findViewById(R.id.call_avatar);
			}
			loadAvatar(call.getRemoteUri().user, entry);
			if (entry.operations == null) {
				// The selector is created once per holder and tied to this layout's buttons.
				entry.operations = new CallOperationsSelector(layout, callManager, callControls);
			}
			entry.operations.updateOperations(call);
		}

		/**
		 * Default loading: whatever the cache returns for this user is handed to the avatar
		 * updater for the entry's ImageView.
		 */
		protected void loadAvatar(String uri, EntryHolder entry) {
			Bitmap bitmap = avatarLoader.get(uri);
			AvatarUpdaterFactory.create().setAvatar(entry.avatar, bitmap);
		}
	}

	/**
	 * View references for one entry layout, filled lazily by bindEntry.
	 */
	private static final class EntryHolder {
		public CallOperationsSelector operations;
		public TextView status;
		public TextView uri;
		public ImageView avatar;
	}

	private static final class CallOperationsSelector {
		private final ArrayList<CallOperation> operations = new ArrayList<CallOperation>();

		/**
		 * Example of the priority order: an incoming call takes IncomingCallOperation. An outgoing
		 * call with failure code 3 takes AcceptCloseOperation. A live outgoing call with code 0 in
		 * state 2 takes OutgoingCallOperation. An outgoing call in state 5 with code 0 matches
		 * none of these and falls to RetryCallOperation.
		 */
		public CallOperationsSelector(View layout, CallManager callManager, CallControls callControls) {
			operations.add(new IncomingCallOperation(layout, callManager, callControls));
			operations.add(new AcceptCloseOperation(layout, callManager, callControls));
			operations.add(new OutgoingCallOperation(layout, callManager, callControls));
			operations.add(new RetryCallOperation(layout, callManager, callControls));
		}

		/**
		 * The first applicable operation wins, so list order is priority order. Every candidate
		 * but the winner is hidden inside the loop; the winner is shown after it, so a button
		 * it shares with a hidden candidate (the accept and end buttons are looked up by the same
		 * ids in two operations) ends up visible.
		 */
		public void updateOperations(SipCall2 call) {
			// the simplest way to search is sequentially:
			// first operation capable of handling 'call' will provide its view
			CallOperation currentOperations = null;
			for (CallOperation candidate : operations) {
				// After a match, later candidates are hidden even if they would also apply.
				if (currentOperations == null && candidate.isApplicable(call)) {
					currentOperations = candidate;
				} else {
					candidate.setOperationsVisibility(View.GONE);
				}
			}
			if (currentOperations != null) {
				Log.v("ContentViewCallsList current operations: " + currentOperations);
				currentOperations.setOperationsVisibility(View.VISIBLE);
				// The visibility is set before binding, so a per-call visibility set inside
				// bindCall (the video accept button) takes effect last.
				currentOperations.perform(call);
			}
		}

	}

	/**
	 * Answer with audio, answer with video, or reject an incoming call.
	 */
	private static final class IncomingCallOperation extends CallOperation {
		private View view;
		private ImageButton rejectButton;
		private ImageButton acceptButton;
		private ImageButton acceptVideoButton;

		public IncomingCallOperation(View layout, CallManager callManager, CallControls callControls) {
			super(callManager, callControls);
			view = layout;
		}

		@Override
		protected View[] createViews() {
			View layout = view;
			acceptButton = (ImageButton) layout.findViewById(R.id.call_incoming_accept);
			acceptVideoButton = (ImageButton) layout.findViewById(R.id.call_incoming_accept_video);
			rejectButton = (ImageButton) layout.findViewById(R.id.call_incoming_reject);
			return new View[] { acceptButton, acceptVideoButton, rejectButton };
		}

		@Override
		protected void bindCall(final SipCall2 call) {
			acceptButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						callManager.answer(call, false);
					} catch (Exception e) {
						Log.w("ContentViewCallsList error accepting call: " + e);
					}
				}
			});
			// The video accept button is shown only for video calls; INVISIBLE keeps its space in
			// the layout.
			acceptVideoButton.setVisibility(call.isVideo() ? View.VISIBLE : View.INVISIBLE);
			acceptVideoButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						callManager.answer(call, true);
					} catch (Exception e) {
						Log.w("ContentViewCallsList error accepting video call: " + e);
					}
				}
			});
			rejectButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						callManager.hangup(call);
					} catch (Exception e) {
						Log.w("ContentViewCallsList error accepting call: " + e);
					}
				}
			});
		}

		@Override
		protected boolean isApplicable(SipCall2 call) {
			return call.isIncomingCall();
		}
	}

	/**
	 * For an outgoing call that failed: the accept button (same id as the incoming accept) hangs
	 * up the failed call and then dials the same remote URI with the same video flag, while close
	 * only hangs up.
	 */
	private static final class AcceptCloseOperation extends CallOperation {
		private View view;
		private ImageButton acceptButton;
		private ImageButton closeButton;

		public AcceptCloseOperation(View layout, CallManager callManager, CallControls callControls) {
			super(callManager, callControls);
			view = layout;
		}

		@Override
		protected View[] createViews() {
			View layout = view;
			acceptButton = (ImageButton) layout.findViewById(R.id.call_incoming_accept);
			closeButton = (ImageButton) layout.findViewById(R.id.call_outgoing_close);
			return new View[] { acceptButton, closeButton };
		}

		@Override
		protected void bindCall(final SipCall2 call) {
			acceptButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						callManager.hangup(call);
						callManager.dial(call.getRemoteUri(), call.isVideo());
					} catch (Exception e) {
						Log.w("ContentViewCallsList error retrying call: " + e);
					}
				}
			});
			closeButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						callManager.hangup(call);
					} catch (Exception e) {
						Log.w("ContentViewCallsList error closing call: " + e);
					}
				}

			});
		}

		@Override
		protected boolean isApplicable(SipCall2 call) {
			// Takes priority over OutgoingCallOperation, which would also match a failed outgoing
			// call that is not yet in state 5.
			return call.isOutgoingCall() && call.getFailureCode() > 0;
		}
	}

	/**
	 * Mic mute, speaker and end buttons for a live outgoing call.
	 */
	private static final class OutgoingCallOperation extends CallOperation {
		private View view;
		private ImageButton micButton;
		private ImageButton speakerButton;
		private ImageButton endButton;

		public OutgoingCallOperation(View layout, CallManager callManager, CallControls callControls) {
			super(callManager, callControls);
			view = layout;
		}

		@Override
		protected View[] createViews() {
			View layout = view;
			micButton = (ImageButton) layout.findViewById(R.id.call_outgoing_toggle_mic);
			speakerButton = (ImageButton) layout.findViewById(R.id.call_outgoing_toggle_speaker);
			endButton = (ImageButton) layout.findViewById(R.id.call_outgoing_end);
			// With no call yet, the mic icon is set for the unmuted case until the first toggle;
			// the speaker icon reflects the current speakerphone state.
			updateMicButton(null);
			updateSpeakerButton();
			return new View[] { micButton, speakerButton, endButton };
		}

		@Override
		protected void bindCall(final SipCall2 call) {
			micButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (call != null) {
							// Mute is toggled per call id, and the icon is then re-read from the
							// controls, not from newMute.
							boolean newMute = !callControls.isCallMuted(call.getCallId());
							callControls.setCallMuted(call.getCallId(), newMute);
							updateMicButton(call);
						}
					} catch (Exception e) {
						Log.w("ContentViewCallsList error toggling mic mute: " + e);
					}
				}
			});
			speakerButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Speakerphone is one shared setting, not a per-call one.
						callControls.setSpeakerphoneOn(!callControls.isSpeakerphoneOn());
						updateSpeakerButton();
					} catch (Exception e) {
						Log.w("ContentViewCallsList error toggling speaker: " + e);
					}
				}
			});
			endButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						callManager.hangup(call);
					} catch (Exception e) {
						Log.w("ContentViewCallsList error ending call: " + e);
					}
				}
			});
		}

		void updateMicButton(SipCall2 call) {
			// Not muted, or no call: the mic_off drawable; muted: the mic drawable.
			int resourceId = !(call != null && callControls.isCallMuted(call.getCallId())) ? R.drawable.button_calling_toggle_mic_off : R.drawable.button_calling_toggle_mic;
			micButton.setImageResource(resourceId);
		}

		void updateSpeakerButton() {
			// Speaker on gives the speaker_off drawable; off gives the speaker drawable.
			int resourceId = callControls.isSpeakerphoneOn() ? R.drawable.button_calling_toggle_speaker_off : R.drawable.button_calling_toggle_speaker;
			speakerButton.setImageResource(resourceId);
		}

		@Override
		protected boolean isApplicable(SipCall2 call) {
			// Calls in state 5 are excluded and fall through to RetryCallOperation.
			return call.isOutgoingCall() && call.getCallState() != 5;
		}

	}

	/**
	 * Fallback with only an end button, which hangs up the call.
	 */
	private static final class RetryCallOperation extends CallOperation {
		private ImageButton endButton;
		private View view;

		public RetryCallOperation(View layout, CallManager callManager, CallControls callControls) {
			super(callManager, callControls);
			view = layout;
		}

		@Override
		protected View[] createViews() {
			View layout = view;
			endButton = (ImageButton) layout.findViewById(R.id.call_outgoing_end);
			return new View[] { endButton };
		}

		@Override
		protected void bindCall(final SipCall2 call) {
			endButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						callManager.hangup(call);
					} catch (Exception e) {
						Log.w("ContentViewCallsList error retrying call: " + e);
					}
				}
			});
		}

		@Override
		protected boolean isApplicable(SipCall2 call) {
			// Always true, so it takes every call that no earlier operation claimed; for that
			// reason it must stay last in the selector's list.
			return true;
		}
	}

	/**
	 * Base for one button set: its views are created once, on the first perform or
	 * setOperationsVisibility, and then cached. Before bindCall runs, perform calls ensureViews so
	 * that the subclass's createViews has already assigned the button fields.
	 */
	private static abstract class CallOperation {
		private View[] operationViews;
		CallManager callManager;
		CallControls callControls;

		public CallOperation(CallManager callManager, CallControls callControls) {
			this.callManager = callManager;
			this.callControls = callControls;
		}

		protected abstract View[] createViews();

		protected abstract void bindCall(SipCall2 call);

		protected abstract boolean isApplicable(SipCall2 call);

		/**
		 * bindCall replaces the click listeners on each call, so the buttons always act on the
		 * call bound last.
		 */
		public void perform(SipCall2 call) {
			ensureViews();
			bindCall(call);
		}

		public void setOperationsVisibility(int visibility) {
			ensureViews();
			for (View view : operationViews) {
				view.setVisibility(visibility);
			}
		}

		private void ensureViews() {
			if (operationViews == null) {
				operationViews = createViews();
			}
		}

	}

}
