package com.norvavo.android.dialog.report;

import android.content.Context;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills the context of a ReportDialogWrapper.
 */
public final class ReportDialogWrapper$$MembersInjector implements MembersInjector<ReportDialogWrapper> {
  private final Provider<Context> contextProvider;

  public ReportDialogWrapper$$MembersInjector(Provider<Context> contextProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override public final void injectMembers(ReportDialogWrapper instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    instance.context = contextProvider.get();
  }

  public static MembersInjector<ReportDialogWrapper> create(Provider<Context> contextProvider) {
    return new ReportDialogWrapper$$MembersInjector(contextProvider);
  }
}
