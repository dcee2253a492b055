/*
 * Fills the sipManager field of a VippiePushReceiver from a Provider, calling get() on each
 * injectMembers call. The constructor is private, so instances come only from create.
 */
package com.ralretra.notification.push;

import dagger.MembersInjector;
import com.ralretra.sip.SipManager2;

import javax.inject.Provider;

public final class VippiePushReceiverInjector implements MembersInjector {
	private final Provider<SipManager2> provider;

	@Override
	@SuppressWarnings("all")
	public final void injectMembers(final Object target) {
		// A target of another type fails this cast with ClassCastException before the null check
		// is reached.
		VippiePushReceiver targetTyped = (VippiePushReceiver) target;
		if (targetTyped == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		}
		targetTyped.sipManager = provider.get();
	}

	private VippiePushReceiverInjector(Provider<SipManager2> sipManagerProvider) {
		assert sipManagerProvider != null;
		provider = sipManagerProvider;
	}

	@SuppressWarnings("all")
	public static MembersInjector<VippiePushReceiver> create(Provider<SipManager2> sipManagerProvider) {
		return new VippiePushReceiverInjector(sipManagerProvider);
	}
}
