/*
 * Supplies an UploadNotification by delegating to the module's no-argument
 * provideUploadNotification on each get, rejecting null.
 */
package com.norvavo.android.inject;

import com.norvavo.android.notification.UploadNotification;

import dagger.internal.Factory;

public final class DaggerModule$$ProvideUploadNotificationFactory implements Factory<UploadNotification> {
  private final DaggerModule module;

  public DaggerModule$$ProvideUploadNotificationFactory(DaggerModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public UploadNotification get() {
    // No dependencies are passed in; the module alone decides what object comes back, and this
    // class keeps no reference to it after returning.
    UploadNotification provided = module.provideUploadNotification();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<UploadNotification> create(DaggerModule module) {
    return new DaggerModule$$ProvideUploadNotificationFactory(module);
  }
}
