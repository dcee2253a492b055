/*
 * Fills the five dependency fields of a Session from their providers: the API response cache,
 * packet uploader, database interface, auth storage and database executor. Each call to
 * injectMembers asks every provider for a value again, so whether instances are shared depends on
 * how the providers are bound.
 */
package com.norvavo.android.session;

import com.norvavo.android.auth.AuthStorage;
import com.norvavo.android.db.DbInterface;
import com.norvavo.android.executors.DatabaseExecutor;
import com.norvavo.android.protocol.ApiResponseCache;
import com.norvavo.android.session.packet.PacketUploader;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class Session$$MembersInjector implements MembersInjector<Session> {
  private final Provider<ApiResponseCache> apiResponseCacheProvider;
  private final Provider<PacketUploader> packetUploaderProvider;
  private final Provider<DbInterface> daoProvider;
  private final Provider<AuthStorage> authStorageProvider;
  private final Provider<DatabaseExecutor> dbExecutorProvider;

  public Session$$MembersInjector(Provider<ApiResponseCache> apiResponseCacheProvider, Provider<PacketUploader> packetUploaderProvider, Provider<DbInterface> daoProvider, Provider<AuthStorage> authStorageProvider, Provider<DatabaseExecutor> dbExecutorProvider) {
    // Asserts only run when assertions are enabled, so a null provider can otherwise be stored and
    // only fail with a NullPointerException when injectMembers calls it.
    assert apiResponseCacheProvider != null;
    this.apiResponseCacheProvider = apiResponseCacheProvider;
    assert packetUploaderProvider != null;
    this.packetUploaderProvider = packetUploaderProvider;
    assert daoProvider != null;
    this.daoProvider = daoProvider;
    assert authStorageProvider != null;
    this.authStorageProvider = authStorageProvider;
    assert dbExecutorProvider != null;
    this.dbExecutorProvider = dbExecutorProvider;
  }

  @Override
  public final void injectMembers(Session instance) {
    // A null target is rejected before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    // Fields are assigned directly, so they must stay non-private in Session for this class to
    // compile.
    instance.apiResponseCache = apiResponseCacheProvider.get();
    instance.packetUploader = packetUploaderProvider.get();
    instance.dao = daoProvider.get();
    instance.authStorage = authStorageProvider.get();
    instance.dbExecutor = dbExecutorProvider.get();
  }

  public static MembersInjector<Session> create(Provider<ApiResponseCache> apiResponseCacheProvider, Provider<PacketUploader> packetUploaderProvider, Provider<DbInterface> daoProvider, Provider<AuthStorage> authStorageProvider, Provider<DatabaseExecutor> dbExecutorProvider) {
    return new Session$$MembersInjector(apiResponseCacheProvider, packetUploaderProvider, daoProvider, authStorageProvider, dbExecutorProvider);
  }
}
