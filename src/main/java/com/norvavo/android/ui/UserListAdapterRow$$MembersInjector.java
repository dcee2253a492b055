/*
 * Injects a UserListAdapterRow by first running the injector for its LinearLayout supertype, then
 * setting its imageLoader field from a Provider of LocalAsyncImageLoader.
 */
package com.norvavo.android.ui;

import android.widget.LinearLayout;

import com.norvavo.android.ui.util.LocalAsyncImageLoader;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class UserListAdapterRow$$MembersInjector implements MembersInjector<UserListAdapterRow> {
  private final MembersInjector<LinearLayout> supertypeInjector;
  private final Provider<LocalAsyncImageLoader> imageLoaderProvider;

  public UserListAdapterRow$$MembersInjector(MembersInjector<LinearLayout> supertypeInjector,
      Provider<LocalAsyncImageLoader> imageLoaderProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert imageLoaderProvider != null;
    this.imageLoaderProvider = imageLoaderProvider;
  }

  @Override public final void injectMembers(UserListAdapterRow instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    // Supertype members are injected before the subclass field, so the LinearLayout part is filled
    // first.
    supertypeInjector.injectMembers(instance);
    // Takes a value from the provider on each call. The direct assignment requires imageLoader to
    // stay non-private.
    instance.imageLoader = imageLoaderProvider.get();
  }

  public static MembersInjector<UserListAdapterRow> create(
      MembersInjector<LinearLayout> supertypeInjector,
      Provider<LocalAsyncImageLoader> imageLoaderProvider) {  
    return new UserListAdapterRow$$MembersInjector(supertypeInjector, imageLoaderProvider);
  }
}
