package com.norvavo.android.conditions.location;

import android.location.LocationManager;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.norvavo.android.conditions.ManifestProvider;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills the four collaborators of LocationConditionWatcher; it has no supertype injector.
 */
public final class LocationConditionWatcher$$MembersInjector implements MembersInjector<LocationConditionWatcher> {
  private final Provider<LocationManager> locationManagerProvider;
  private final Provider<TelephonyManager> telephonyManagerProvider;
  private final Provider<ManifestProvider> manifestProvider;
  private final Provider<Handler> handlerProvider;

  public LocationConditionWatcher$$MembersInjector(
      Provider<LocationManager> locationManagerProvider,
      Provider<TelephonyManager> telephonyManagerProvider,
      Provider<ManifestProvider> manifestProvider,
      Provider<Handler> handlerProvider) {
    // These checks run only when assertions are enabled; a null provider otherwise fails in
    // injectMembers.
    assert locationManagerProvider != null;
    this.locationManagerProvider = locationManagerProvider;
    assert telephonyManagerProvider != null;
    this.telephonyManagerProvider = telephonyManagerProvider;
    assert manifestProvider != null;
    this.manifestProvider = manifestProvider;
    assert handlerProvider != null;
    this.handlerProvider = handlerProvider;
  }

  @Override public final void injectMembers(LocationConditionWatcher instance) {
    // A null instance is rejected before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    instance.locationManager = locationManagerProvider.get();
    instance.telephonyManager = telephonyManagerProvider.get();
    instance.manifestProvider = manifestProvider.get();
    // The handler decides which thread runs registerRunnable and receives location updates.
    instance.handler = handlerProvider.get();
  }

  public static MembersInjector<LocationConditionWatcher> create(
      Provider<LocationManager> locationManagerProvider,
      Provider<TelephonyManager> telephonyManagerProvider,
      Provider<ManifestProvider> manifestProvider,
      Provider<Handler> handlerProvider) {
    return new LocationConditionWatcher$$MembersInjector(locationManagerProvider, telephonyManagerProvider, manifestProvider, handlerProvider);
  }
}
