/*
 * Creates DisableAppDialog objects: get() builds one from the provided Context, then runs the
 * members injector on it before returning it.
 */
package com.norvavo.android.dialog;

import android.content.Context;

import dagger.internal.Factory;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class DisableAppDialog$$Factory implements Factory<DisableAppDialog> {  
  private final MembersInjector<DisableAppDialog> membersInjector;

  private final Provider<Context> contextProvider;

  public DisableAppDialog$$Factory(MembersInjector<DisableAppDialog> membersInjector,
      Provider<Context> contextProvider) {  
    // These null checks apply only when Java assertions are enabled.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  /**
   * Every call returns a new dialog. Injected fields are set only after the constructor returns,
   * so the constructor cannot use them.
   */
  @Override public final DisableAppDialog get() {  
    DisableAppDialog instance =
    new DisableAppDialog(contextProvider.get());
    membersInjector.injectMembers(instance);
    return instance;
  }  public static Factory<DisableAppDialog> create(MembersInjector<DisableAppDialog> membersInjector,
      Provider<Context> contextProvider
  ) {  return new DisableAppDialog$$Factory(membersInjector, contextProvider);
  }
}
