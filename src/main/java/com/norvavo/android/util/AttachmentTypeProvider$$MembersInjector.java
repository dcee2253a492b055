/*
 * Fills the five package-visible fields of an AttachmentTypeProvider from matching providers:
 * manifest provider, version provider, configuration, context and bootstrap configuration. The
 * constructor stores the providers and checks each for null only when assertions are enabled.
 * create is the static factory for this injector. injectMembers asks every provider once per call,
 * in a fixed order, so the target receives whatever instance each provider yields at that moment.
 */
package com.norvavo.android.util;

import android.content.Context;

import com.norvavo.android.conditions.ManifestProvider;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.protocol.model.BootstrapConfiguration;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AttachmentTypeProvider$$MembersInjector implements MembersInjector<AttachmentTypeProvider> {
  private final Provider<ManifestProvider> manifestProvider;
  private final Provider<VersionProvider> versionProvider;
  private final Provider<Configuration> configurationProvider;
  private final Provider<Context> contextProvider;
  private final Provider<BootstrapConfiguration> bootstrapConfigurationProvider;

  public AttachmentTypeProvider$$MembersInjector(Provider<ManifestProvider> manifestProvider, Provider<VersionProvider> versionProvider, Provider<Configuration> configurationProvider, Provider<Context> contextProvider, Provider<BootstrapConfiguration> bootstrapConfigurationProvider) {
    assert manifestProvider != null;
    this.manifestProvider = manifestProvider;
    assert versionProvider != null;
    this.versionProvider = versionProvider;
    assert configurationProvider != null;
    this.configurationProvider = configurationProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert bootstrapConfigurationProvider != null;
    this.bootstrapConfigurationProvider = bootstrapConfigurationProvider;
  }

  @Override
  public final void injectMembers(AttachmentTypeProvider instance) {
    // A null target throws NullPointerException before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    instance.manifestProvider = manifestProvider.get();
    instance.versionProvider = versionProvider.get();
    // The configuration provider feeds the field named configuration. Every other field's name
    // matches its provider's name.
    instance.configuration = configurationProvider.get();
    instance.context = contextProvider.get();
    instance.bootstrapConfiguration = bootstrapConfigurationProvider.get();
  }

  public static MembersInjector<AttachmentTypeProvider> create(Provider<ManifestProvider> manifestProvider, Provider<VersionProvider> versionProvider, Provider<Configuration> configurationProvider, Provider<Context> contextProvider, Provider<BootstrapConfiguration> bootstrapConfigurationProvider) {
    return new AttachmentTypeProvider$$MembersInjector(manifestProvider, versionProvider, configurationProvider, contextProvider, bootstrapConfigurationProvider);
  }
}
