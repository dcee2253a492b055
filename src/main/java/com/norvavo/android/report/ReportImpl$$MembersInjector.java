package com.norvavo.android.report;

import android.content.Context;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills the context of a ReportImpl.
 */
public final class ReportImpl$$MembersInjector implements MembersInjector<ReportImpl> {
  private final Provider<Context> contextProvider;

  public ReportImpl$$MembersInjector(Provider<Context> contextProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public final void injectMembers(ReportImpl instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    instance.context = contextProvider.get();
  }

  public static MembersInjector<ReportImpl> create(Provider<Context> contextProvider) {
    return new ReportImpl$$MembersInjector(contextProvider);
  }
}
