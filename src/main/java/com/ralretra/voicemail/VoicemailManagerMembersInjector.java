package com.ralretra.voicemail;

import com.ralretra.sip.SipManager2;

/**
 * Sets sipManager on a VoicemailManager from the provider. The VoicemailManager constructor reads
 * it immediately after injection.
 */
public final class VoicemailManagerMembersInjector
		implements
			b.a_2
{
	@Override
	public final void a( final Object instance )
	{
		final VoicemailManager voicemailManager = (VoicemailManager) instance;
		// A null target is rejected before the provider is touched.
		if ( voicemailManager == null )
		{
			throw new NullPointerException( "Cannot inject members into a null reference" );
		}
		voicemailManager.sipManager = sipManagerProvider.a();
	}

	private final d.a.a_2<SipManager2> sipManagerProvider;

	private VoicemailManagerMembersInjector( final d.a.a_2<SipManager2> sipManagerProvider )
	{
		assert sipManagerProvider != null;
		this.sipManagerProvider = sipManagerProvider;
	}

	public static b.a_2<VoicemailManager> create( final d.a.a_2<SipManager2> sipManagerProvider )
	{
		return new VoicemailManagerMembersInjector( sipManagerProvider );
	}
}
