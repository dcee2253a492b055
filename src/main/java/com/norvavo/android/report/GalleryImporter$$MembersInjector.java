package com.norvavo.android.report;

import android.content.Context;
import android.os.Handler;

import com.norvavo.android.model.BugModel;
import com.norvavo.android.util.BitmapUtils;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills the handler, bug, bitmapUtils and context of a GalleryImporter.
 */
public final class GalleryImporter$$MembersInjector implements MembersInjector<GalleryImporter> {
  private final Provider<Handler> handlerProvider;
  private final Provider<BugModel> bugProvider;
  private final Provider<BitmapUtils> bitmapUtilsProvider;
  private final Provider<Context> contextProvider;

  public GalleryImporter$$MembersInjector(Provider<Handler> handlerProvider, Provider<BugModel> bugProvider, Provider<BitmapUtils> bitmapUtilsProvider, Provider<Context> contextProvider) {
    assert handlerProvider != null;
    this.handlerProvider = handlerProvider;
    assert bugProvider != null;
    this.bugProvider = bugProvider;
    assert bitmapUtilsProvider != null;
    this.bitmapUtilsProvider = bitmapUtilsProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public final void injectMembers(GalleryImporter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    instance.handler = handlerProvider.get();
    instance.bug = bugProvider.get();
    instance.bitmapUtils = bitmapUtilsProvider.get();
    instance.context = contextProvider.get();
  }

  public static MembersInjector<GalleryImporter> create(Provider<Handler> handlerProvider, Provider<BugModel> bugProvider, Provider<BitmapUtils> bitmapUtilsProvider, Provider<Context> contextProvider) {
    return new GalleryImporter$$MembersInjector(handlerProvider, bugProvider, bitmapUtilsProvider, contextProvider);
  }
}
