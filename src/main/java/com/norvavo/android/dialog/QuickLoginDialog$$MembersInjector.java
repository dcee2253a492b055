package com.norvavo.android.dialog;

import com.norvavo.android.config.Configuration;
import com.norvavo.android.ui.util.LocalAsyncImageLoader;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills the injected fields of QuickLoginDialog: configuration and localAsyncImageLoader.
 */
public final class QuickLoginDialog$$MembersInjector implements MembersInjector<QuickLoginDialog> {
  private final MembersInjector<LoginDialog> supertypeInjector;
  private final Provider<Configuration> configurationProvider;
  private final Provider<LocalAsyncImageLoader> localAsyncImageLoaderProvider;

  public QuickLoginDialog$$MembersInjector(MembersInjector<LoginDialog> supertypeInjector,
      Provider<Configuration> configurationProvider,
      Provider<LocalAsyncImageLoader> localAsyncImageLoaderProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert configurationProvider != null;
    this.configurationProvider = configurationProvider;
    assert localAsyncImageLoaderProvider != null;
    this.localAsyncImageLoaderProvider = localAsyncImageLoaderProvider;
  }

  @Override public final void injectMembers(QuickLoginDialog instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    // The LoginDialog fields, and through them the ApplauseDialog fields, are filled first.
    supertypeInjector.injectMembers(instance);
    instance.configuration = configurationProvider.get();
    instance.localAsyncImageLoader = localAsyncImageLoaderProvider.get();
  }  public static MembersInjector<QuickLoginDialog> create(MembersInjector<LoginDialog> supertypeInjector,
      Provider<Configuration> configurationProvider,
      Provider<LocalAsyncImageLoader> localAsyncImageLoaderProvider
  ) {  return new QuickLoginDialog$$MembersInjector(supertypeInjector, configurationProvider, localAsyncImageLoaderProvider);
  }
}
