package com.ralretra.voicemail;

import android.os.Handler;
import android.os.Looper;

import com.ralretra.commons.util.Log;

/**
 * Background thread that deletes one message through the HTTP API. The local copy is removed only
 * on status 200.
 */
public final class VoicemailDeleteThread extends Thread
{
	public VoicemailDeleteThread( final VoicemailManager voicemailManager, final String id )
	{
		super();
		this.manager = voicemailManager;
		this.id = id;
	}

	/**
	 * 
	 * @see java.lang.Thread#run()
	 */
	@Override
	public final void run()
	{
		super.run();
		try
		{
			if ( 200 == VoicemailManager.deleteVoicemailByApi( id ) )
			{
				// The list is changed on the main thread, where the screens read and change it.
				new Handler( Looper.getMainLooper() ).post( new Runnable()
				{
					@Override
					public void run()
					{
						// Only the first message with a matching id is removed. If none matches,
						// listeners are not notified.
						for ( int i = 0; i < manager.voicemails.size(); i++ )
						{
							if ( manager.voicemails.get( i ).messageId.equals( id ) )
							{
								manager.voicemails.remove( i );
								manager.notifyListeners();
								return;
							}
						}
					}
				} );
				return;
			}
		}
		catch ( final Exception ex )
		{
			Log.e( "Error deleting voicemail by api, id:  " + id, ex );
		}
	}

	final String id;
	final VoicemailManager manager;
}
