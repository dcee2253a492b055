/*
 * Implements Dagger's MembersInjector for BitmapLoaderRunnable. It keeps one Provider per injected
 * field, and each injectMembers call fills the runnable's bitmapUtils and handler fields from
 * them. BitmapLoaderRunnable's constructor triggers this through DaggerInjector, so both fields
 * are set before run uses them.
 */
package com.norvavo.android.ui.util;

import android.os.Handler;

import com.norvavo.android.util.BitmapUtils;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class BitmapLoaderRunnable$$MembersInjector implements MembersInjector<BitmapLoaderRunnable> {
  private final Provider<BitmapUtils> bitmapUtilsProvider;
  private final Provider<Handler> handlerProvider;

  public BitmapLoaderRunnable$$MembersInjector(Provider<BitmapUtils> bitmapUtilsProvider, Provider<Handler> handlerProvider) {    
    // These asserts are checked only when the JVM has assertions enabled; with them off, a null
    // provider is stored here and fails later at its get() call.
    assert bitmapUtilsProvider != null;
    this.bitmapUtilsProvider = bitmapUtilsProvider;    
    assert handlerProvider != null;
    this.handlerProvider = handlerProvider;
  }

  @Override
  public final void injectMembers(BitmapLoaderRunnable instance) {
    // This check runs whatever the assertion setting, so injecting into null fails at once rather
    // than at the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }    
    instance.bitmapUtils = bitmapUtilsProvider.get();    
    instance.handler = handlerProvider.get();
  }

  public static MembersInjector<BitmapLoaderRunnable> create(Provider<BitmapUtils> bitmapUtilsProvider, Provider<Handler> handlerProvider) {    
    return new BitmapLoaderRunnable$$MembersInjector(bitmapUtilsProvider, handlerProvider);
  }
}
