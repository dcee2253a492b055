package com.norvavo.android.conditions.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills the injected fields of BluetoothConditionWatcher after the BroadcastReceiver supertype's
 * fields.
 */
public final class BluetoothConditionWatcher$$MembersInjector implements MembersInjector<BluetoothConditionWatcher> {
  private final MembersInjector<BroadcastReceiver> supertypeInjector;
  private final Provider<Context> contextProvider;

  public BluetoothConditionWatcher$$MembersInjector(
      MembersInjector<BroadcastReceiver> supertypeInjector,
      Provider<Context> contextProvider) {
    // These checks run only when assertions are enabled; otherwise a null provider fails later, in
    // injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override public final void injectMembers(BluetoothConditionWatcher instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    // Supertype members are injected before the context of this class.
    supertypeInjector.injectMembers(instance);
    instance.context = contextProvider.get();
  }

  public static MembersInjector<BluetoothConditionWatcher> create(
      MembersInjector<BroadcastReceiver> supertypeInjector,
      Provider<Context> contextProvider) {
    return new BluetoothConditionWatcher$$MembersInjector(supertypeInjector, contextProvider);
  }
}
