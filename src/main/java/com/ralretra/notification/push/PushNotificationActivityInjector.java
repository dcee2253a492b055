/*
 * Sets the sipService field of a PushNotificationActivity from a Provider, calling get() once for
 * each injectMembers call. The constructor is private, so instances come only from create.
 */
package com.ralretra.notification.push;

import dagger.MembersInjector;
import com.ralretra.sip.SipManager2;

import javax.inject.Provider;

public final class PushNotificationActivityInjector implements MembersInjector {
	private final Provider<SipManager2> provider;

	@Override
	@SuppressWarnings("all")
	public final void injectMembers(final Object target) {
		PushNotificationActivity targetTyped = (PushNotificationActivity) target;
		if (targetTyped == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		}
		targetTyped.sipService = provider.get();
	}

	private PushNotificationActivityInjector(Provider<SipManager2> sipServiceProvider) {
		// The assert runs only when assertions are enabled; otherwise a null provider fails at the
		// first injection.
		assert sipServiceProvider != null;
		provider = sipServiceProvider;
	}

	@SuppressWarnings("all")
	public static MembersInjector<PushNotificationActivity> create(Provider<SipManager2> sipServiceProvider) {
		return new PushNotificationActivityInjector(sipServiceProvider);
	}
}
