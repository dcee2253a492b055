/*
 * Fills the four dependency fields of a PacketUploader from providers: the executor that runs
 * upload passes, the database interface, the API client and the preferences store. The static
 * create method wraps the constructor, so the injector can be built from the providers alone.
 */
package com.norvavo.android.session.packet;

import com.norvavo.android.db.DbInterface;
import com.norvavo.android.executors.NetworkExecutor;
import com.norvavo.android.protocol.ApiInterface;
import com.norvavo.android.ui.util.PreferencesStore;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PacketUploader$$MembersInjector implements MembersInjector<PacketUploader> {
  private final Provider<NetworkExecutor> executorServiceProvider;
  private final Provider<DbInterface> daoProvider;
  private final Provider<ApiInterface> apiInterfaceProvider;
  private final Provider<PreferencesStore> preferencesStoreProvider;

  public PacketUploader$$MembersInjector(Provider<NetworkExecutor> executorServiceProvider, Provider<DbInterface> daoProvider, Provider<ApiInterface> apiInterfaceProvider, Provider<PreferencesStore> preferencesStoreProvider) {
    // These checks run only with assertions enabled; otherwise a null provider is kept and fails
    // later, on its first get call.
    assert executorServiceProvider != null;
    this.executorServiceProvider = executorServiceProvider;
    assert daoProvider != null;
    this.daoProvider = daoProvider;
    assert apiInterfaceProvider != null;
    this.apiInterfaceProvider = apiInterfaceProvider;
    assert preferencesStoreProvider != null;
    this.preferencesStoreProvider = preferencesStoreProvider;
  }

  @Override
  public final void injectMembers(PacketUploader instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    // Fields are assigned directly, so they must stay non-private in PacketUploader. A subclass
    // instance such as ProductionPacketUploader is accepted too, since the parameter is the base
    // type.
    instance.executorService = executorServiceProvider.get();
    instance.dao = daoProvider.get();
    instance.apiInterface = apiInterfaceProvider.get();
    instance.preferencesStore = preferencesStoreProvider.get();
  }

  public static MembersInjector<PacketUploader> create(Provider<NetworkExecutor> executorServiceProvider, Provider<DbInterface> daoProvider, Provider<ApiInterface> apiInterfaceProvider, Provider<PreferencesStore> preferencesStoreProvider) {
    return new PacketUploader$$MembersInjector(executorServiceProvider, daoProvider, apiInterfaceProvider, preferencesStoreProvider);
  }
}
