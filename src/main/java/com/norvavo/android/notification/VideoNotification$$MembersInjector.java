package com.norvavo.android.notification;

import com.norvavo.android.report.video.RecordingSession;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills the BaseNotification members first, then recordingSession.
 */
public final class VideoNotification$$MembersInjector implements MembersInjector<VideoNotification> {
  private final MembersInjector<BaseNotification> supertypeInjector;
  private final Provider<RecordingSession> recordingSessionProvider;

  public VideoNotification$$MembersInjector(MembersInjector<BaseNotification> supertypeInjector, Provider<RecordingSession> recordingSessionProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert recordingSessionProvider != null;
    this.recordingSessionProvider = recordingSessionProvider;
  }

  @Override
  public final void injectMembers(VideoNotification instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.recordingSession = recordingSessionProvider.get();
  }

  public static MembersInjector<VideoNotification> create(MembersInjector<BaseNotification> supertypeInjector, Provider<RecordingSession> recordingSessionProvider) {
    return new VideoNotification$$MembersInjector(supertypeInjector, recordingSessionProvider);
  }
}
