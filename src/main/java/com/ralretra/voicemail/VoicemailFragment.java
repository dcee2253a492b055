/*
 * Shows the voicemail messages of one mailbox as a list. The mailbox is chosen by the activity
 * intent's "type" extra: 2 selects old messages and 4 selects new and unheard ones. onCreateView
 * sets the title and the empty-list text. onResume rebuilds the list from the manager's shared
 * voicemails list, and for mailbox 4 it then moves type-0 messages to type 1. Tapping a row starts
 * a voicemail call. The edit menu toggles the adapter's delete mode, and editMode keeps that
 * choice so each rebuild restores it.
 */
package com.ralretra.voicemail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretra.TrackedListFragment;
import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.voicemail.VoicemailParser.VoiceMessage;

import java.util.ArrayList;

public final class VoicemailFragment extends TrackedListFragment
{
	private ArrayList<VoicemailParser.VoiceMessage>	voicemails				= new ArrayList<VoicemailParser.VoiceMessage>();
	private Context									context;
	boolean											editMode				= false;
	int												mailboxType;				// 2: old messages, 4: new and unheard
	private TextView								emptyMessageView;

	@Override
	public final View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState )
	{
		final View view = inflater.inflate( R.layout.voicemail_list, container, false );
		context = getActivity();
		emptyMessageView = (TextView) view.findViewById( R.id.voicemail_list_empty_msg );

		// Defaults to 2 when the extra is absent. Any value other than 2 or 4 leaves the title and
		// empty text unset and, in reloadVoicemails, keeps only messages whose type equals that
		// value.
		mailboxType = getActivity().getIntent().getIntExtra( "type", 2 );
		switch ( mailboxType )
		{
			case 2:
				setTitleRes( R.string.voicemail_old_messages );
				break;
			case 4:
				setTitleRes( R.string.voicemail_new_unheard_messages );
				break;
		}

		switch ( mailboxType )
		{
			case 2:
				emptyMessageView.setText( context.getString( R.string.voicemail_old_none ) );
				break;
			case 4:
				emptyMessageView.setText( context.getString( R.string.voicemail_new_none ) );
				break;
		}

		setHasOptionsMenu( true );
		return view;
	}

	@Override
	public final void onResume()
	{
		// The list is rebuilt before markAsUnheard so that it receives the current mailbox-4
		// messages. Those are the same objects as in the manager's list, so their type changes
		// show there as well.
		reloadVoicemails();

		if ( mailboxType == 4 )
			VippieApplication.getVoicemailManager().markAsUnheard( voicemails );

		super.onResume();
	}

	/**
	 * Builds a fresh filtered list and a new adapter on each call. It runs on every resume and
	 * after each removal.
	 */
	final void reloadVoicemails()
	{
		// Get all voicemails
		VoicemailManager voicemailManager = VippieApplication.getVoicemailManager();
		ArrayList<VoiceMessage> allVoicemails = voicemailManager.voicemails;
		ArrayList<VoiceMessage> voicemailsToShow = new ArrayList<VoicemailParser.VoiceMessage>();

		// 4 is not a stored message type; it selects types 0 and 1 through filterNewAndUnheard.
		// Any other mailbox is an exact match, e.g. mailbox 2 keeps only messages whose type is 2.
		if ( mailboxType == 4 )
			voicemailsToShow = VoicemailManager.filterNewAndUnheard( allVoicemails );
		else
		{
			for ( int i = 0; i < allVoicemails.size(); i++ )
			{
				if ( allVoicemails.get( i ).type == mailboxType )
				{
					voicemailsToShow.add( allVoicemails.get( i ) );
				}
			}
		}

		// Fill up the list with the correct voicemails
		voicemails = voicemailsToShow;

		// The adapter and onListItemClick share the same list, so a row position indexes the same
		// message in both.
		adapter = new VoicemailListAdapter(context, voicemails, new VoicemailRemoveListener()
		{

			@Override
			public final void onRemoveRequested( final String voicemailId )
			{
				try
				{
					VoicemailManager vipManager = VippieApplication.getVoicemailManager();
					try
					{
						// A non-numeric id throws here, and the inner catch logs it. The list is
						// still reloaded afterwards.
						final int parsedId = Integer.parseInt( voicemailId );
						vipManager.siplinkManager.deleteVoiceMailMessage( parsedId );
						// Only the first entry with a matching id is removed from the manager's
						// list, and listeners are notified only when one is found.
						for ( int i = 0; i < vipManager.voicemails.size(); i++ )
						{
							if ( vipManager.voicemails.get( i ).messageId.equals( voicemailId ) )
							{
								vipManager.voicemails.remove( i );
								vipManager.notifyListeners();
								break;
							}
						}
					}
					catch ( final Exception ex )
					{
						Log.e( "Error deleting voicemail ", ex );
					}
					reloadVoicemails();
				}
				catch ( final Exception ex )
				{
					Log.e( "Error deleting voicemail ", ex );
				}
			}
		} );
		setListAdapter( adapter );
		// Reapplies the stored mode, so a reload after a delete keeps the list in delete mode.
		adapter.setDeleteMode( editMode );
	}

	private VoicemailListAdapter adapter;

	@Override
	public final void onListItemClick( final ListView l, final View v, final int position, final long id )
	{
		final String voicemailID = voicemails.get( position ).messageId;
		final Context context = this.context;

		VippieApplication.getVoicemailManager().callVoicemail(context, voicemailID);
	}

	@Override
	public final String labelFor(Context context) {
		return null;
	}
	
	/**
	 * Edit menu
	 */
	@Override
	public final void onCreateOptionsMenu( final Menu menu, final MenuInflater inflater )
	{
		inflater.inflate( R.menu.voicemail_edit, menu );
		super.onCreateOptionsMenu( menu, inflater );
	}

	@Override
	public final boolean onOptionsItemSelected( final MenuItem item )
	{
		switch ( item.getItemId() )
		{
			case R.id.action_voicemail_edit:
			{
				if (adapter != null) {
					// Does nothing before the first reloadVoicemails has created an adapter.
					// editMode copies the new state so later reloads keep it.
					adapter.setDeleteMode(! adapter.deleteMode);
					editMode = adapter.deleteMode;
				}
				break;
			}
		}
		return super.onOptionsItemSelected( item );
	}
}
