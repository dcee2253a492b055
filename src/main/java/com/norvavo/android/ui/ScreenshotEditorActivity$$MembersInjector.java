/*
 * Fills the injected fields of a screenshot editor activity from four providers handed to the
 * constructor or the static factory. injectMembers first runs the Activity-level injector and then
 * sets the navigation center, bitmap utilities and image loader fields, each from a fresh
 * Provider.get() call.
 */
package com.norvavo.android.ui;

import android.app.Activity;

import com.norvavo.android.navigation.NavigationCenter;
import com.norvavo.android.ui.util.LocalAsyncImageLoader;
import com.norvavo.android.util.BitmapUtils;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ScreenshotEditorActivity$$MembersInjector implements MembersInjector<ScreenshotEditorActivity> {
  private final MembersInjector<Activity> supertypeInjector;
  private final Provider<NavigationCenter> navigationCenterProvider;
  private final Provider<BitmapUtils> bitmapUtilsProvider;
  private final Provider<LocalAsyncImageLoader> imageLoaderProvider;

  public ScreenshotEditorActivity$$MembersInjector(MembersInjector<Activity> supertypeInjector,
      Provider<NavigationCenter> navigationCenterProvider,
      Provider<BitmapUtils> bitmapUtilsProvider,
      Provider<LocalAsyncImageLoader> imageLoaderProvider) {
    // These asserts run only when assertions are enabled, so otherwise a null provider shows up
    // later as a NullPointerException inside injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert navigationCenterProvider != null;
    this.navigationCenterProvider = navigationCenterProvider;
    assert bitmapUtilsProvider != null;
    this.bitmapUtilsProvider = bitmapUtilsProvider;
    assert imageLoaderProvider != null;
    this.imageLoaderProvider = imageLoaderProvider;
  }

  @Override public final void injectMembers(ScreenshotEditorActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    // Supertype members are filled before this class's own fields, so any Activity-level injection
    // is already in place when the three subclass fields are assigned.
    supertypeInjector.injectMembers(instance);
    instance.navigationCenter = navigationCenterProvider.get();
    instance.bitmapUtils = bitmapUtilsProvider.get();
    instance.imageLoader = imageLoaderProvider.get();
  }

  public static MembersInjector<ScreenshotEditorActivity> create(
      MembersInjector<Activity> supertypeInjector,
      Provider<NavigationCenter> navigationCenterProvider,
      Provider<BitmapUtils> bitmapUtilsProvider,
      Provider<LocalAsyncImageLoader> imageLoaderProvider) {
    return new ScreenshotEditorActivity$$MembersInjector(supertypeInjector, navigationCenterProvider,
    bitmapUtilsProvider, imageLoaderProvider);
  }
}
