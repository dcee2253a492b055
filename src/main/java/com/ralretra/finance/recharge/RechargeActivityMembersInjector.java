/*
 * Instances are made only through the static create factory. Each injectMembers call asks the
 * provider again, so whether instances are shared depends on the provider.
 */
package com.ralretra.finance.recharge;

import com.ralretra.sip.SipManager2;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Dagger members injector that sets sipManager on a RechargeActivity from the provider.
 */
public final class RechargeActivityMembersInjector implements MembersInjector<RechargeActivity> {
  private final Provider<SipManager2> serviceProvider;
  
  private RechargeActivityMembersInjector(Provider<SipManager2> provider)
  {
    // This check runs only when assertions are enabled.
    assert (provider != null);
    this.serviceProvider = provider;
  }

  public static MembersInjector<RechargeActivity> create(Provider<SipManager2> provider)
  {
    return new RechargeActivityMembersInjector(provider);
  }

  @Override
  public final void injectMembers(RechargeActivity instance)
  {
    // A null target is rejected before the provider is consulted.
    if (instance == null)
      throw new NullPointerException("Cannot inject members into a null reference");
    instance.sipManager = this.serviceProvider.get();
  }
}
