/*
 * Dagger members injector that fills AttachmentTask.messageService, calling the provider's get
 * once per injected task. The constructor is private, so create is the only way to build one. A
 * null instance raises NullPointerException.
 */
package com.ralretra.messages.sending;

import com.ralretra.sip.SipManager2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AttachmentTaskMembersInjector implements MembersInjector<AttachmentTask> {
  private final Provider<SipManager2> sipServiceProvider;

  @Override
  public void injectMembers(AttachmentTask instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.messageService = sipServiceProvider.get();
  }

  private AttachmentTaskMembersInjector(Provider<SipManager2> sipServiceProvider) {  
    assert sipServiceProvider != null;
    this.sipServiceProvider = sipServiceProvider;
  }

  public static MembersInjector<AttachmentTask> create(Provider<SipManager2> sipServiceProvider) {  
    return new AttachmentTaskMembersInjector(sipServiceProvider);
  }
}
