/*
 * Fills a FeedbackActivity's injectable members for Dagger. It injects those of ReportActivity
 * first through the supplied supertype injector, then sets the feedback model from its provider.
 * create is the factory that builds one from those two dependencies.
 */
package com.norvavo.android.ui;

import com.norvavo.android.model.FeedbackModel;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class FeedbackActivity$$MembersInjector implements MembersInjector<FeedbackActivity> {
  private final MembersInjector<ReportActivity> supertypeInjector;
  private final Provider<FeedbackModel> feedbackProvider;

  public FeedbackActivity$$MembersInjector(
      MembersInjector<ReportActivity> supertypeInjector,
      Provider<FeedbackModel> feedbackProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert feedbackProvider != null;
    this.feedbackProvider = feedbackProvider;
  }

  @Override
  public final void injectMembers(FeedbackActivity instance) {
    // A null instance fails here with a NullPointerException, before the supertype injector is
    // reached.
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.feedback = feedbackProvider.get();
  }

  public static MembersInjector<FeedbackActivity> create(
      MembersInjector<ReportActivity> supertypeInjector,
      Provider<FeedbackModel> feedbackProvider) {
    return new FeedbackActivity$$MembersInjector(supertypeInjector, feedbackProvider);
  }
}
