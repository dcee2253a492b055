package com.norvavo.android.ui;

import com.norvavo.android.model.BugModel;
import com.norvavo.android.ui.util.SmallBitmapCache;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Injects ProblemActivity. The ReportActivity members go in first, then the bitmap cache and the
 * bug model.
 */
public final class ProblemActivity$$MembersInjector implements MembersInjector<ProblemActivity> {
  private final MembersInjector<ReportActivity> supertypeInjector;
  private final Provider<SmallBitmapCache> bitmapCacheProvider;
  private final Provider<BugModel> bugProvider;

  public ProblemActivity$$MembersInjector(
      MembersInjector<ReportActivity> supertypeInjector,
      Provider<SmallBitmapCache> bitmapCacheProvider,
      Provider<BugModel> bugProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert bitmapCacheProvider != null;
    this.bitmapCacheProvider = bitmapCacheProvider;
    assert bugProvider != null;
    this.bugProvider = bugProvider;
  }

  @Override
  public final void injectMembers(ProblemActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.bitmapCache = bitmapCacheProvider.get();
    instance.bug = bugProvider.get();
  }

  public static MembersInjector<ProblemActivity> create(
      MembersInjector<ReportActivity> supertypeInjector,
      Provider<SmallBitmapCache> bitmapCacheProvider,
      Provider<BugModel> bugProvider) {
    return new ProblemActivity$$MembersInjector(supertypeInjector, bitmapCacheProvider, bugProvider);
  }
}
