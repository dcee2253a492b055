/*
 * Fills the injectable fields of a LoginDialog instance. injectMembers first runs the
 * ApplauseDialog-level injector on the instance, then sets appInfo, sdkProperties and loginHandler
 * from their providers. The static create method builds the same injector as the constructor.
 */
package com.norvavo.android.dialog;

import com.norvavo.android.common.AppInfo;
import com.norvavo.android.common.SdkProperties;
import com.norvavo.android.session.QaLoginHandler;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class LoginDialog$$MembersInjector implements MembersInjector<LoginDialog> {
  private final MembersInjector<ApplauseDialog> supertypeInjector;
  private final Provider<AppInfo> appInfoProvider;
  private final Provider<SdkProperties> sdkPropertiesProvider;
  private final Provider<QaLoginHandler> loginHandlerProvider;

  public LoginDialog$$MembersInjector(MembersInjector<ApplauseDialog> supertypeInjector,
      Provider<AppInfo> appInfoProvider, Provider<SdkProperties> sdkPropertiesProvider,
      Provider<QaLoginHandler> loginHandlerProvider) {  
    // A null argument is caught here only when Java assertions are enabled.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert appInfoProvider != null;
    this.appInfoProvider = appInfoProvider;
    assert sdkPropertiesProvider != null;
    this.sdkPropertiesProvider = sdkPropertiesProvider;
    assert loginHandlerProvider != null;
    this.loginHandlerProvider = loginHandlerProvider;
  }

  /**
   * A null instance throws immediately, so no provider is queried.
   */
  @Override public final void injectMembers(LoginDialog instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    // Inherited fields are filled before the subclass fields, so both levels are populated when
    // this call returns.
    supertypeInjector.injectMembers(instance);
    // Each injection calls get() again; sharing depends on the provider's binding.
    instance.appInfo = appInfoProvider.get();
    instance.sdkProperties = sdkPropertiesProvider.get();
    instance.loginHandler = loginHandlerProvider.get();
  }  public static MembersInjector<LoginDialog> create(MembersInjector<ApplauseDialog> supertypeInjector,
      Provider<AppInfo> appInfoProvider, Provider<SdkProperties> sdkPropertiesProvider,
      Provider<QaLoginHandler> loginHandlerProvider
  ) {  return new LoginDialog$$MembersInjector(supertypeInjector, appInfoProvider, sdkPropertiesProvider, loginHandlerProvider);
  }
}
