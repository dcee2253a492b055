package com.ralretra.ui.tabs;

import com.ralretra.sip.SipManager2;

/**
 * Sets MoreMenuFragment's sipManager from the provider passed to create.
 */
public final class MoreMenuFragment_MembersInjector implements b.a_2<MoreMenuFragment> {
  private final d.a.a_2<SipManager2> sipManagerProvider;

  private MoreMenuFragment_MembersInjector(d.a.a_2<SipManager2> sipManagerProvider) {
    // This check runs only when assertions are enabled.
    assert sipManagerProvider != null;
    this.sipManagerProvider = sipManagerProvider;
  }

  @Override
  public void a(MoreMenuFragment instance) {
    // A null instance is rejected before the provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.sipManager = sipManagerProvider.a();
  }

  public static b.a_2<MoreMenuFragment> create(d.a.a_2<SipManager2> sipManagerProvider) {
    return new MoreMenuFragment_MembersInjector(sipManagerProvider);
  }
}
