package com.ralretra;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Every get() builds a new NativePhoneCaller on the provided Context; the component scopes it.
 */
public final class PhoneCallerFactory implements Factory<PhoneCaller> {
  private final AppModule2 module;
  private final Provider<Context> contextProvider;

  private PhoneCallerFactory(AppModule2 module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public PhoneCaller get() {
    return Preconditions.checkNotNull(
        new NativePhoneCaller(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PhoneCaller> create(AppModule2 module, Provider<Context> contextProvider) {
    return new PhoneCallerFactory(module, contextProvider);
  }
}
