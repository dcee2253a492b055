package com.ralretra.dialer;

import com.ralretra.PhoneCaller;
import com.ralretra.contacts.ContactsRepository;
import com.ralretra.sip.SipService2;

/**
 * Fills the three injected fields of CallTypeChooseActivity, taking one fresh value from each
 * provider per call.
 */
public final class CallTypeChooseActivityMembersInjector implements b.a_2 {
	private final d.a.a_2<PhoneCaller> callerProvider;
	private final d.a.a_2<ContactsRepository> contactsProvider;
	private final d.a.a_2<SipService2> sipServiceProvider;

	@Override
	public final void a(final Object target) {
		CallTypeChooseActivity instance = (CallTypeChooseActivity) target;
		// A null target fails at once with a clear message instead of failing later on a field
		// write.
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		} else {
			instance.callThruDialer = this.callerProvider.a();
			instance.sipClient = this.sipServiceProvider.a();
			instance.contactsManager = this.contactsProvider.a();
			return;
		}
	}

	/**
	 * The parameter order is caller, SIP service, contacts, which differs from the field order.
	 * The asserts only check for null when assertions are enabled.
	 */
	private CallTypeChooseActivityMembersInjector(final d.a.a_2<PhoneCaller> callerProvider, final d.a.a_2<SipService2> sipServiceProvider, final d.a.a_2<ContactsRepository> contactsProvider) {
		assert callerProvider != null;
		this.callerProvider = callerProvider;
		assert sipServiceProvider != null;
		this.sipServiceProvider = sipServiceProvider;
		assert contactsProvider != null;
		this.contactsProvider = contactsProvider;
	}

	public static b.a_2<CallTypeChooseActivity> create(final d.a.a_2<PhoneCaller> callerProvider, final d.a.a_2<SipService2> sipServiceProvider, final d.a.a_2<ContactsRepository> contactsProvider) {
		return new CallTypeChooseActivityMembersInjector(callerProvider, sipServiceProvider, contactsProvider);
	}
}
