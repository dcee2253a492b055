/*
 * A Dagger members injector that fills the three injected fields of CallTypeChooseActivity from
 * providers. create builds it, and each injectMembers call asks every provider for one instance,
 * in the order caller, SIP client, contacts. A null activity is rejected with NullPointerException
 * before any provider is touched.
 */
package com.ralretra.dialer;

import com.ralretra.PhoneCaller;
import com.ralretra.contacts.ContactsRepository;
import com.ralretra.sip.SipManager2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class CallTypeChooseActivityMembersInjector implements MembersInjector<CallTypeChooseActivity> {
	private final Provider<PhoneCaller> callerProvider;
	private final Provider<ContactsRepository> contactsProvider;
	private final Provider<SipManager2> sipServiceProvider;

	@Override
	public final void injectMembers(final CallTypeChooseActivity instance) {
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		} else {
			instance.callThruDialer = this.callerProvider.get();
			instance.sipClient = this.sipServiceProvider.get();
			instance.contactsManager = this.contactsProvider.get();
			return;
		}
	}

	private CallTypeChooseActivityMembersInjector(final Provider<PhoneCaller> callerProvider, final Provider<SipManager2> sipServiceProvider, final Provider<ContactsRepository> contactsProvider) {
		// These checks run only when assertions are enabled. Otherwise a null provider goes
		// unnoticed until injectMembers calls get on it.
		assert callerProvider != null;
		this.callerProvider = callerProvider;
		assert sipServiceProvider != null;
		this.sipServiceProvider = sipServiceProvider;
		assert contactsProvider != null;
		this.contactsProvider = contactsProvider;
	}

	/**
	 * The SIP provider comes before the contacts provider here, which differs from the field
	 * declaration order, so callers must match this parameter order.
	 */
	public static MembersInjector<CallTypeChooseActivity> create(final Provider<PhoneCaller> callerProvider, final Provider<SipManager2> sipServiceProvider, final Provider<ContactsRepository> contactsProvider) {
		return new CallTypeChooseActivityMembersInjector(callerProvider, sipServiceProvider, contactsProvider);
	}
}
