/*
 * Dagger members injector that sets an AttachmentRow's sipService from a provider, and rejects a
 * null target before doing so.
 */
package com.ralretra.messages.items;

import com.ralretra.sip.SipManager2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AttachmentRowInjector implements MembersInjector<AttachmentRow> {
  private final Provider<SipManager2> provider;

  @Override
  public void injectMembers(AttachmentRow attachmentRow) {
    if (attachmentRow == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called once per injected row, so whether rows share one SipManager2 depends on the
    // provider's scope.
    attachmentRow.sipService = provider.get();
  }

  private AttachmentRowInjector(Provider<SipManager2> sipServiceProvider) {
    assert sipServiceProvider != null;
    provider = sipServiceProvider;
  }

  public static MembersInjector<AttachmentRow> create(
      Provider<SipManager2> sipServiceProvider) {
    return new AttachmentRowInjector(sipServiceProvider);  }
}
