package com.norvavo.android.notification;

import dagger.internal.Factory;
import dagger.MembersInjector;

/**
 * Builds a new VideoNotification on every get() and injects its fields.
 */
public final class VideoNotification$$Factory implements Factory<VideoNotification> {
  private final MembersInjector<VideoNotification> membersInjector;

  public VideoNotification$$Factory(MembersInjector<VideoNotification> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public final VideoNotification get() {
    VideoNotification instance = new VideoNotification();
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<VideoNotification> create(MembersInjector<VideoNotification> membersInjector) {
    return new VideoNotification$$Factory(membersInjector);
  }
}
