package com.norvavo.android.ui;

import android.app.Fragment;

import com.norvavo.android.model.FeedbackModel;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Injects FeedbackDescriptionFragment. The Fragment members go in first, then the feedback model.
 */
public final class FeedbackDescriptionFragment$$MembersInjector implements MembersInjector<FeedbackDescriptionFragment> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<FeedbackModel> feedbackProvider;

  public FeedbackDescriptionFragment$$MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<FeedbackModel> feedbackProvider) {
    // These asserts only run when the JVM has assertions enabled.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert feedbackProvider != null;
    this.feedbackProvider = feedbackProvider;
  }

  @Override
  public final void injectMembers(FeedbackDescriptionFragment instance) {
    // A null fragment fails immediately instead of partway through injection.
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // The bug model is taken from the provider once per injection.
    instance.feedback = feedbackProvider.get();
  }

  public static MembersInjector<FeedbackDescriptionFragment> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<FeedbackModel> feedbackProvider) {
    return new FeedbackDescriptionFragment$$MembersInjector(supertypeInjector, feedbackProvider);
  }
}
