package com.ralretra.messages.items;

import com.ralretra.sip.SipManager2;

/**
 * Each call reads the provider again and assigns the result to sipService.
 */
public final class AttachmentRowInjector implements b.a_2 {
  private final d.a.a_2<SipManager2> provider;

  @Override
  public void a(Object instance) {
    AttachmentRow attachmentRow = (AttachmentRow) instance;
    // Casting null succeeds, so this check still catches a null instance.
    if (attachmentRow == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    attachmentRow.sipService = provider.a();
  }

  private AttachmentRowInjector(d.a.a_2<SipManager2> sipServiceProvider) {
    // The assert only runs when assertions are enabled. Otherwise a null provider fails at the
    // first injection.
    assert sipServiceProvider != null;
    provider = sipServiceProvider;
  }

  public static b.a_2<AttachmentRow> create(
      d.a.a_2<SipManager2> sipServiceProvider) {
    return new AttachmentRowInjector(sipServiceProvider);  }
}
