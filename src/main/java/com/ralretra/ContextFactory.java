/*
 * Dagger factory that returns the AppModule's application as the Context. If that field is null,
 * it throws a NullPointerException with the shown message.
 */
package com.ralretra;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextFactory implements Factory<Context> {
  private final AppModule appModule;

  private ContextFactory(AppModule appModule) {
    // Checked only when assertions are enabled.
    assert appModule != null;
    this.appModule = appModule;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(
        appModule.application, "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(AppModule appModule) {
    return new ContextFactory(appModule);
  }
}
