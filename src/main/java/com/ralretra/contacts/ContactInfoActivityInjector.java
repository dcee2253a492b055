/*
 * Dagger members injector for ContactInfoActivity. It fills the fields inherited from the base
 * action-bar activity through that class's static helpers, then sets the activity's own
 * sipService2. The providers are stored and queried again on every injectMembers call.
 */
package com.ralretra.contacts;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.ralretra.BaseActionBarActivityMembersInjector;
import com.ralretra.sip.SipManager2;

public final class ContactInfoActivityInjector
        implements MembersInjector {
  private final Provider<SipManager2> sipProvider;
  private final Provider<ContactsRepository> retrieverProvider;

  @Override
  public final void injectMembers(Object paramObject) {
    ContactInfoActivity localContactInfoActivity = (ContactInfoActivity)paramObject;
    if (localContactInfoActivity == null)
    	throw new NullPointerException("Cannot inject members into a null reference");
	BaseActionBarActivityMembersInjector.injectSipService(localContactInfoActivity, this.sipProvider);
    BaseActionBarActivityMembersInjector.injectContactsProvider(localContactInfoActivity, this.retrieverProvider);
    // A separate get call, so whether this is the same instance as the inherited field depends on
    // how the provider is scoped.
    localContactInfoActivity.sipService2 = ((SipManager2)this.sipProvider.get());
  }

  private ContactInfoActivityInjector(Provider<SipManager2> paramProvider, Provider<ContactsRepository> paramProvider2)
          {
    assert (paramProvider != null);
    // These assertions run only when assertions are enabled; otherwise a null provider is stored
    // and fails later in injectMembers.
    this.sipProvider = paramProvider; assert (paramProvider2 != null);
    this.retrieverProvider = paramProvider2; }

  public static MembersInjector<ContactInfoActivity> create(Provider<SipManager2> paramProvider, Provider<ContactsRepository> paramProvider2)
          {
    return new ContactInfoActivityInjector(paramProvider, paramProvider2);
  }
}
