/*
 * Fills the injectable members of an AbstractAttachmentsFragment for Dagger. It injects the
 * superclass's members first through the supplied Fragment injector, then sets the
 * imageOperationManager field from its provider. The static create method builds one from those
 * two dependencies.
 */
package com.norvavo.android.ui;

import android.app.Fragment;

import com.norvavo.android.logic.ImageOperationManager;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AbstractAttachmentsFragment$$MembersInjector implements MembersInjector<AbstractAttachmentsFragment> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<ImageOperationManager> imageOperationManagerProvider;

  public AbstractAttachmentsFragment$$MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<ImageOperationManager> imageOperationManagerProvider) {
    // These asserts are checked only when JVM assertions are enabled; otherwise a null argument is
    // stored as is.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert imageOperationManagerProvider != null;
    this.imageOperationManagerProvider = imageOperationManagerProvider;
  }

  @Override
  public final void injectMembers(AbstractAttachmentsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // The provider is asked again on every injection; whether it hands back a shared instance
    // depends on its binding.
    instance.imageOperationManager = imageOperationManagerProvider.get();
  }

  public static MembersInjector<AbstractAttachmentsFragment> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<ImageOperationManager> imageOperationManagerProvider) {
    return new AbstractAttachmentsFragment$$MembersInjector(supertypeInjector, imageOperationManagerProvider);
  }
}
