/*
 * Members injector that sets GroupChatContactPicker's sipService from its provider on each
 * injectMembers call; onContactsPicked depends on that field. A null target throws
 * NullPointerException.
 */
package com.ralretra.contacts;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.ralretra.sip.SipManager2;

public final class GroupChatContactPickerInjector
        implements MembersInjector {
  private final Provider<SipManager2> sipProvider;

  @Override
  public final void injectMembers(Object paramObject) {
    GroupChatContactPicker localGroupChatContactPicker = (GroupChatContactPicker)paramObject;
    if (localGroupChatContactPicker == null)
      throw new NullPointerException("Cannot inject members into a null reference");
    localGroupChatContactPicker.sipService = ((SipManager2)this.sipProvider.get());
  }

  private GroupChatContactPickerInjector(Provider<SipManager2> paramProvider)
          {
    assert (paramProvider != null);
    this.sipProvider = paramProvider; }

  public static MembersInjector<GroupChatContactPicker> create(Provider<SipManager2> paramProvider) {
    return new GroupChatContactPickerInjector(paramProvider);
  }
}
