package com.ralretra.messages.widget;

import android.widget.RelativeLayout;

import com.ralretra.connect.R;
import com.ralretra.messages.Emoticons;

/**
 * Defines the icon picker for the Messages application. This allows the user to
 * select a predefined icon.
 */
public final class EmotIconPicker extends RelativeLayout
{
	private OnEmotIconPickedListener emotIconPickedListener;

	/**
	 * Clients can register their listeners in order to receive
	 * {@link Emoticons.EmoticonEntry} picked notification.
	 *
	 * @param listener
	 *            the {@link Emoticons.EmoticonEntry} listener
	 */
	public final void setEmotIconPickedListener( final OnEmotIconPickedListener listener )
	{
		// Only one listener is held. A new call replaces the previous one, and null removes it.
		this.emotIconPickedListener = listener;
	}

	protected final int getContentLayoutId()
	{
		// This is the layout resource for the picker's content.
		return R.layout.messages_emot_icons_picker;
	}

	protected EmotIconPicker()
	{
		super( null );
	}

	/**
	 * Listener notified when an emoticon is picked.
	 */
	public static interface OnEmotIconPickedListener
	{
		/**
		 * Receives the emoticon the user picked.
		 */
		public void onEmotIconPicked( final Emoticons.EmoticonEntry emotEntry );
	}
}
