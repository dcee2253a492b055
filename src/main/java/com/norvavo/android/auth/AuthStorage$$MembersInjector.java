/*
 * Fills AuthStorage's package-private preferencesStore field from a PreferencesStore provider,
 * following Dagger's MembersInjector contract.
 */
package com.norvavo.android.auth;

import com.norvavo.android.ui.util.PreferencesStore;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AuthStorage$$MembersInjector implements MembersInjector<AuthStorage> {
  private final Provider<PreferencesStore> preferencesStoreProvider;

  public AuthStorage$$MembersInjector(Provider<PreferencesStore> preferencesStoreProvider) {  
    // This null check runs only when Java assertions are enabled.
    assert preferencesStoreProvider != null;
    this.preferencesStoreProvider = preferencesStoreProvider;
  }

  /**
   * Rejects a null instance with NullPointerException; otherwise it asks the provider on each
   * injection, so whether instances share a store depends on the provider.
   */
  @Override public final void injectMembers(AuthStorage instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }  
    instance.preferencesStore = preferencesStoreProvider.get();
  }

  public static MembersInjector<AuthStorage> create(Provider<PreferencesStore> preferencesStoreProvider) {  
    return new AuthStorage$$MembersInjector(preferencesStoreProvider);
  }
}
