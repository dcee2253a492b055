/*
 * A list adapter that shows every call except the current one. Plain calls appear as an avatar
 * with a formatted number; a conference appears as a nested list whose member rows use the same
 * plain-call renderer. Avatars come from an ImageCache subclass. A cache miss asks contactsManager
 * to load the image, and when it arrives notifyDataSetChanged redraws the rows. The calls and
 * currentCall fields are set directly from package code, and the count assumes the current call is
 * one of the array entries.
 */
package com.ralretra.dialer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretra.connect.R;
import com.ralretra.contacts.AvatarRetriever;
import com.ralretra.contacts.ContactDisplayProvider;
import com.ralretra.contacts.DisplayNameProvider;
import com.ralretra.contacts.ImageCache;
import com.ralretra.contacts.avatar2.AvatarUpdaterFactory;
import com.ralretra.sip.AbstractSipCall;
import com.ralretra.sip.CallControls;
import com.ralretra.sip.CallManager;
import com.ralretra.sip.Conference;
import com.ralretra.sip.SipCall2;
import com.ralretra.ui.widget.LinearListView;

public final class TopCallsAdapter extends BaseAdapter {
	/**
	 * An array length of zero or null gives an empty list. Otherwise the list has one row fewer
	 * than the array, for the current call.
	 */
	SipCall2[] calls;
	SipCall2 currentCall;

	private CallControls uiHelper;
	private LayoutInflater inflater;
	private CallManager sipService;

	/**
	 * Left non-private and stored in a field so the nested conference adapter can render its
	 * member rows with it.
	 */
	final RowRenderer sipRenderer = new SipCallRenderer();
	private final AvatarLoadListener avatarListener = new AvatarLoadListener();
	private ContactDisplayProvider nameFormatter = new DisplayNameProvider();
	private final RowRenderer conferenceRenderer = new ConferenceCallRenderer();
	private AvatarRetriever contactsManager;
	private Activity activity;
	private Handler handler;
	private Context context;

	final class ConferenceCallRenderer implements RowRenderer {
		private final class ConferenceViewHolder {
			public LinearListView listView;
			public ConferenceCallsAdapter adapter;
		}

		private final class ConferenceCallsAdapter extends BaseAdapter {
			Conference call;

			public final int getCount() {
				// A holder whose conference has not been set yet reports no rows.
				return call != null ? call.getCallCount() : 0;
			}

			public final Object getItem(final int position) {
				return call.getCall(position);
			}

			public final long getItemId(final int position) {
				return 0;
			}

			public final View getView(final int position, final View convertView, final ViewGroup parent) {
				AbstractSipCall item = call.getCall(position);
				return sipRenderer.render(item, convertView);
			}
		}

		public final View render(final SipCall2 call, final View recycledView) {
			View view = recycledView;
			ConferenceViewHolder holder;
			// The adapter has only the default single view type, so convertView may come from a
			// plain-call row. A mismatched tag forces a fresh inflate.
			if (view == null || !(view.getTag() instanceof ConferenceViewHolder)) {
				view = inflater.inflate(R.layout.new_calling_top_calls_conference_call_entry, null);
				holder = new ConferenceViewHolder();
				view.setTag(holder);
			} else {
				holder = (ConferenceViewHolder) view.getTag();
			}
			Conference conferenceCall = (Conference) call;

			// The nested list and its adapter are created once for each inflated view; recycling
			// later only swaps the conference and refreshes.
			if (holder.listView == null) {
				holder.listView = (LinearListView) view.findViewById(R.id.conference_calls_list);
				holder.adapter = new ConferenceCallsAdapter();
				holder.listView.setAdapter(holder.adapter);

			}
			holder.adapter.call = conferenceCall;
			// The nested list redraws because the same adapter may now hold a different
			// conference.
			holder.adapter.notifyDataSetChanged();

			return view;
		}
	}

	interface RowRenderer {
		View render(final SipCall2 item, final View recycledView);
	}

	private final class SipCallRenderer implements RowRenderer {
		private final class SipCallViewHolder {
			public TextView uriView;
			public ImageView avatarView;
		}

		public final View render(final SipCall2 item, final View recycledView) {
			View view = recycledView;
			SipCallViewHolder holder;
			if (view == null || !(view.getTag() instanceof SipCallViewHolder)) {
				view = inflater.inflate(R.layout.new_calling_top_calls_sip_call_entry, null);
				holder = new SipCallViewHolder();
				view.setTag(holder);
			} else {
				holder = (SipCallViewHolder) view.getTag();
			}

			if (holder.avatarView == null) {
				holder.avatarView = (ImageView) view.findViewById(R.id.call_avatar);
			}
			// The avatar is looked up by the remote user part, and whatever the cache holds is
			// given to the updater; a later load triggers a redraw that repeats this lookup.
			String number = item.getRemoteUri().user;
			Bitmap avatar = avatarListener.get(number);
			AvatarUpdaterFactory.create().setAvatar(holder.avatarView, avatar);

			if (holder.uriView == null) {
				holder.uriView = (TextView) view.findViewById(R.id.call_uri);
			}

			String remoteNumber = item.getRemoteUri().user;
			// A call with no user part shows an empty label instead of keeping the recycled row's
			// old number.
			if (remoteNumber != null) {
				holder.uriView.setText(nameFormatter.formatNumber(remoteNumber));
			} else {
				holder.uriView.setText("");
			}

			return view;
		}
	}

	public TopCallsAdapter(final Context context, final CallManager sipService, final CallControls uiHelper, final AvatarRetriever contactsManager, final Activity activity,
			final Handler handler) {
		this.inflater = LayoutInflater.from(context);
		this.sipService = sipService;
		this.uiHelper = uiHelper;
		this.contactsManager = contactsManager;
		this.activity = activity;
		this.handler = handler;
		this.context = context;
	}

	public final int getCount() {
		// For example, calls [A, B] with current A give a count of 1; a single call that is the
		// current one gives 0.
		if (calls == null || calls.length == 0) {
			return 0;
		} else {
			return calls.length - 1;
		}
	}

	/**
	 * Maps a row to an array index by stepping past the current call when it sits at or before that index.
	 * For example, with calls [A, B, C] and current B, row 0 gives A and row 1 gives C.
	 */
	public final Object getItem(final int position0) {
		int position = position0;
		// the current call is not listed, so skip over it
		for (int i = 0; i <= position0; i++) {
			if (calls[i] == currentCall) {
				position++;
				break;
			}
		}
		return calls[position];
	}

	public final long getItemId(final int position) {
		return 0;
	}

	public final View getView(final int position0, final View convertView, final ViewGroup parent) {
		SipCall2 item = (SipCall2) getItem(position0);

		RowRenderer renderer;
		// The conference flag selects the renderer; both renderers check the recycled view's tag,
		// so either may receive the other's view.
		if (item.isConference()) {
			renderer = conferenceRenderer;
		} else {
			renderer = sipRenderer;
		}

		return renderer.render(item, convertView);
	}

	private final class AvatarLoadListener extends ImageCache {
		@Override
		public final synchronized void onAvatarLoaded(final String uri, final Bitmap avatar) {
			super.onAvatarLoaded(uri, avatar);
			TopCallsAdapter.this.notifyDataSetChanged();
		}

		@Override
		public final void onMissing(final String uri) {
			super.onMissing(uri);
			// A miss starts a load with this listener as the callback, along with the activity and
			// handler; the result comes back through onAvatarLoaded.
			contactsManager.load(uri, this, activity, handler);
		}
	}
}
