/*
 * Dagger members injector that sets the package-private sipService field of AccountStatusIcon from
 * a SipManager2 provider. create builds the injector, and injectMembers is called with each
 * instance to fill.
 */
package com.ralretra.dialer;

import com.ralretra.sip.SipManager2;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * {@link MembersInjector} implementation for {@link AccountStatusIcon}.
 */
public final class AccountStatusIconMembersInjector implements
		MembersInjector<AccountStatusIcon> {

	private final Provider<SipManager2> sipProvider;

	private AccountStatusIconMembersInjector(
			Provider<SipManager2> sipProvider) {
		assert sipProvider != null;
		this.sipProvider = sipProvider;
	}

	@Override
	public void injectMembers(AccountStatusIcon instance) {
		// Rejecting null first gives a clear message instead of a bare dereference failure.
		if (instance == null) {
			throw new NullPointerException(
					"Cannot inject members into a null reference");
		}
		instance.sipService = sipProvider.get();
	}

	public static MembersInjector<AccountStatusIcon> create(
			Provider<SipManager2> sipProvider) {
		return new AccountStatusIconMembersInjector(sipProvider);
	}
}
