package com.norvavo.android.conditions.location;

import android.location.LocationManager;

import com.norvavo.android.config.Configuration;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills the configuration and location manager of GpsLocationCondition; it has no supertype
 * injector.
 */
public final class GpsLocationCondition$$MembersInjector implements MembersInjector<GpsLocationCondition> {
  private final Provider<Configuration> configurationProvider;
  private final Provider<LocationManager> locationManagerProvider;

  public GpsLocationCondition$$MembersInjector(
      Provider<Configuration> configurationProvider,
      Provider<LocationManager> locationManagerProvider) {
    // These checks run only when assertions are enabled; a null provider otherwise fails in
    // injectMembers.
    assert configurationProvider != null;
    this.configurationProvider = configurationProvider;
    assert locationManagerProvider != null;
    this.locationManagerProvider = locationManagerProvider;
  }

  @Override public final void injectMembers(GpsLocationCondition instance) {
    // A null instance is rejected before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    instance.configuration = configurationProvider.get();
    instance.locationManager = locationManagerProvider.get();
  }

  public static MembersInjector<GpsLocationCondition> create(
      Provider<Configuration> configurationProvider,
      Provider<LocationManager> locationManagerProvider) {
    return new GpsLocationCondition$$MembersInjector(configurationProvider, locationManagerProvider);
  }
}
