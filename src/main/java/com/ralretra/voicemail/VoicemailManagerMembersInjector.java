/*
 * Dagger members injector that sets VoicemailManager's package-private sipManager field from a
 * Provider of SipManager2. It calls the provider once for each injectMembers call. The only way to
 * obtain an instance is through create.
 */
package com.ralretra.voicemail;

import com.ralretra.sip.SipManager2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class VoicemailManagerMembersInjector
		implements
			MembersInjector<VoicemailManager>
{
	@Override
	public final void injectMembers( final VoicemailManager voicemailManager )
	{
		if ( voicemailManager == null )
		{
			throw new NullPointerException( "Cannot inject members into a null reference" );
		}
		voicemailManager.sipManager = sipManagerProvider.get();
	}

	private final Provider<SipManager2> sipManagerProvider;

	private VoicemailManagerMembersInjector( final Provider<SipManager2> sipManagerProvider )
	{
		// Checked only when assertions are enabled.
		assert sipManagerProvider != null;
		this.sipManagerProvider = sipManagerProvider;
	}

	public static MembersInjector<VoicemailManager> create( final Provider<SipManager2> sipManagerProvider )
	{
		return new VoicemailManagerMembersInjector( sipManagerProvider );
	}
}
