/*
 * Keeps the app's in-memory list of voice messages, merges incoming XML payloads into it, and
 * places voicemail and greeting calls through SipManager2. Message types follow VoiceMessage: 0
 * new, 1 unheard, 2 heard. Every path that changes a type through setVoicemailType, or adds
 * messages, calls notifyListeners so registered views can refresh. The constructor needs
 * sipManager to be injected before it reads it. It also copies sipManager into the static
 * sharedSipManager, which callGreeting relies on, so callGreeting works only after some instance
 * has been constructed.
 */
package com.ralretra.voicemail;

import android.content.Context;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.networking.http.AuthenticatedDeleteHttp;
import com.ralretra.networking.http.FastPostHttp;
import com.ralretra.recents.CallLogImpl;
import com.ralretra.sip.SipManager2;
import com.ralretra.sip.SipUri;
import com.ralretra.sip.SiplinkManager2;
import com.ralretra.voicemail.VoicemailParser.VoiceMessage;

import java.util.ArrayList;

/**
 * 
 * Voicemail manager
 * 
 */
public final class VoicemailManager
{

	private static VoicemailManager instance;
	static SipManager2              sharedSipManager;

	private ArrayList<VoicemailListener> listeners;

	public static VoicemailManager getInstance()
	{
		// Sync block (thread safe Singleton)
		synchronized (CallLogImpl.class)
		{

			if (instance == null)
			{
				instance = new VoicemailManager();
			}
		}
		return instance;
	}

	public ArrayList< VoiceMessage > voicemails = new ArrayList< VoiceMessage >();


	SiplinkManager2 siplinkManager;

	SipManager2 sipManager;

	public VoicemailManager()
	{
		// Injection must come first because it sets sipManager, which the next two lines read.
		VippieApplication.getInstance().components.inject( this );
		sharedSipManager = sipManager;
		siplinkManager = sipManager.getSiplinkManager();
		listeners = new ArrayList<VoicemailListener>();
	}

	public static ArrayList< VoiceMessage > filterNewAndUnheard( final ArrayList< VoiceMessage > vmList )
	{
		// Returns the same message objects, not copies, in their original order. An empty input
		// gives an empty list.
		final ArrayList< VoiceMessage > newList = new ArrayList< VoicemailParser.VoiceMessage >();
		for ( int i = 0; i < vmList.size(); i++ )
		{
			if ( vmList.get( i ).type == 0
				|| vmList.get( i ).type == 1 )
				newList.add( vmList.get( i ) );
		}
		return newList;
	}

	public final ArrayList< VoiceMessage > getVoicemailsByCaller( final String number )
	{
		final ArrayList< VoiceMessage > vmList = new ArrayList< VoicemailParser.VoiceMessage >();
		for ( int i = 0; i < voicemails.size(); i++ )
		{
			// Matches the given number exactly against displayName, not against from. The number
			// must not be null.
			if ( number.equals( voicemails.get( i ).displayName ) )
				vmList.add( voicemails.get( i ) );
		}

		return vmList;
	}

	/**
	 * Each count method scans the whole list and counts one type value: 1 here, 2 in countSaved, 0
	 * in countNew.
	 */
	public final int countUnheard()
	{
		int count = 0;
		for ( int i = 0; i < voicemails.size(); i++ )
		{
			if ( voicemails.get( i ).type == 1 )
				count++;
		}

		return count;
	}

	public final int countSaved()
	{
		int count = 0;
		for ( int i = 0; i < voicemails.size(); i++ )
		{
			if ( voicemails.get( i ).type == 2 )
				count++;
		}

		return count;
	}

	public final int countNew()
	{
		int count = 0;
		for ( int i = 0; i < voicemails.size(); i++ )
		{
			if ( voicemails.get( i ).type == 0 )
				count++;
		}

		return count;
	}

	/**
	 * Changes only the first message with this id, and notifies listeners only when such a message
	 * is found.
	 */
	private void setVoicemailType( final String id, final int type )
	{
		for ( int i = 0; i < voicemails.size(); i++ )
		{
			if ( voicemails.get( i ).messageId.equals( id ) )
			{
				voicemails.get( i ).type = type;
				notifyListeners();
				break;
			}
		}
	}

	public final void callVoicemail(final Context context, final String id)
	{
		// Builds the voicemail URI by adding the message id to a fixed prefix. The URI is recycled
		// once the call has started, and the message is then set to type 2 locally.
		SipUri voicemailUri = SipUri.parseWithHost("950msg" + id, context.getString(R.string.call_voicemail_displayname));
		sipManager.startCallType( context, voicemailUri, 1 );
		voicemailUri.recycle();
		setVoicemailType( id, 2 );
	}

	public final void onVoicemailsReceived( final String data )
	{
		// Only payloads containing a closing voicemail_message tag are handled. If the
		// voicemail_messages tag is absent, an empty string is parsed.
		if ( data.contains( "</voicemail_message>" ) )
		{
			final int jsonStartIndex = data.indexOf( "<voicemail_messages>" );
			String GSONstr = "";
			if ( jsonStartIndex >= 0 )
			{
				// Drops any text that comes before the voicemail_messages element, so the parser
				// sees only the XML.
				GSONstr = data.substring( jsonStartIndex );
				Log.i( "SipMessagesManager: " + data );
			}
			final VoicemailParser parser = new VoicemailParser();
			if ( parser.parse( GSONstr ) )
			{
				final ArrayList< VoiceMessage > vmList = parser.voiceMessages;

				// Merges by id. Each incoming message whose id already exists only updates that
				// message's type and is taken out of vmList, so only unseen ids remain. For
				// example, existing ids {5,7} and incoming ids {7,9} update 7 and append 9.
				// Type-only updates do not notify listeners.
				for ( int i = 0; i < voicemails.size(); i++ )
				{
					for ( int j = 0; j < vmList.size(); j++ )
					{
						if ( vmList.get( j ).messageId.equals( voicemails.get( i ).messageId ) )
						{
							// we already have it, only update its type
							voicemails.get( i ).type = vmList.get( j ).type;
							vmList.remove( j );
						}
					}
				}

				if ( vmList.size() > 0 )
				{
					voicemails.addAll( vmList );
					notifyListeners();
					// Mark the new voicemails as unheard
					final int updateCount = markAsUnheard( voicemails );
					Log.d( "VoicemailManager: setting new voicemial as unheared, count: " + updateCount );
				}
			}
		}
	}

	public interface VoicemailListener
	{
		public void onVoicemailChanged();
	}

	public static void callGreeting(final Context context)
	{

		SipUri greetingUri = SipUri.parseWithHost("750", context.getString(R.string.call_greeting_displayname));
		sharedSipManager.startCallType( context, greetingUri, 1 );
		greetingUri.recycle();
	}

	/**
	 * For each type-0 message, this reports the change to the server through siplink and then sets
	 * type 1 locally. A SiplinkException is logged and the local change still happens. A
	 * non-numeric id throws NumberFormatException out of this method. Listeners are notified once
	 * per changed message.
	 */
	public final int markAsUnheard( final ArrayList< VoiceMessage > allVoicemails )
	{
		int count = 0;
		for ( final VoiceMessage voicemail : allVoicemails )
		{
			if ( voicemail.type == 0 )
			{
				final String vmID = voicemail.messageId;
				try
				{
					siplinkManager.setVoiceMailMessageType( Integer.parseInt(vmID) );
				}
				catch ( final SiplinkManager2.SiplinkException e )
				{
					Log.e("VoicemailList error setting as unheared");
				}

				setVoicemailType( vmID, 1 );
				count++;
			}
		}

		return count;
	}

	public final void addListener( final VoicemailListener listener )
	{
		listeners.add( listener );
	}

	public final void removeListener( final VoicemailListener listener )
	{
		listeners.remove( listener );
	}

	/**
	 * Deletes the message through the HTTP API on a background thread.
	 */
	public final void remove( final String id )
	{
		new VoicemailDeleteThread( this, id ).start();
	}

	final void notifyListeners()
	{
		Log.d( "VoicemailManagerListener onChange" );
		// Calls listeners in the order they were added, on the caller's thread.
		for ( int i = 0; i < listeners.size(); i++ )
		{
			listeners.get( i ).onVoicemailChanged();
		}
	}

	/**
	 * Resolves a "voicemail/<id>" address, sends an authenticated DELETE, and returns its status
	 * code. Any exception is logged, and the response created beforehand is returned, so the
	 * caller sees 0.
	 */
	static int deleteVoicemailByApi( final String id ) {
		AuthenticatedDeleteHttp paa = null;
		String url = "";
		FastPostHttp.Response2 response = new FastPostHttp.Response2( "", "", "", 0 );
		try
		{
			url = VippieApplication.getNameResolver().resolveName("voicemail/" + id );
			paa = new AuthenticatedDeleteHttp();
			response = paa.post( null, url );
		}
		catch ( final Exception ex )
		{
			Log.e( "Voicemail api delete id: " + id + " error: ", ex );
		}
		return response.statusCode;
	}
}
