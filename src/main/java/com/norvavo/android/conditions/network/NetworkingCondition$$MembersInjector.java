/*
 * A Dagger members injector that fills the package-visible configuration and manifestProvider
 * fields of a NetworkingCondition from the two providers it is built with.
 */
package com.norvavo.android.conditions.network;

import com.norvavo.android.conditions.ManifestProvider;
import com.norvavo.android.config.Configuration;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class NetworkingCondition$$MembersInjector implements MembersInjector<NetworkingCondition> {
  private final Provider<Configuration> configurationProvider;
  private final Provider<ManifestProvider> manifestProvider;

  public NetworkingCondition$$MembersInjector(Provider<Configuration> configurationProvider, Provider<ManifestProvider> manifestProvider) {
    // These asserts check anything only when the JVM runs with assertions enabled.
    assert configurationProvider != null;
    this.configurationProvider = configurationProvider;
    assert manifestProvider != null;
    this.manifestProvider = manifestProvider;
  }

  @Override
  public final void injectMembers(NetworkingCondition instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    } else {
      // Each provider is queried on every injection, so whether instances are shared depends on
      // the provider's binding.
      instance.configuration = this.configurationProvider.get();
      instance.manifestProvider = this.manifestProvider.get();
    }
  }

  public static MembersInjector<NetworkingCondition> create(Provider<Configuration> configurationProvider, Provider<ManifestProvider> manifestProvider) {
    return new NetworkingCondition$$MembersInjector(configurationProvider, manifestProvider);
  }
}
