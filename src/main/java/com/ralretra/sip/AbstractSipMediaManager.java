/*
 * Owns the media engines and listens to a SIP manager. Whenever that manager reports a change, the
 * audio and video engines are reconfigured from the current network type and the saved video
 * settings. The constructor installs the common settings and then builds the engines. attach
 * registers this object as a listener, and detach removes it and drops the manager. The other
 * listener callbacks are final and empty, so subclasses cannot react to them. The camera and
 * renderer calls are forwarded to the video engine.
 */
package com.ralretra.sip;

import android.content.Context;
import android.view.SurfaceView;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.mjsip.CommonSettingsHolder;
import com.ralretra.settings.SipSettings;
import com.jalvatra.media.AppCommonSettings;
import com.jalvatra.media.MediaEngines;
import com.jalvatra.media.MediaEnginesImpl;
import com.jalvatra.media.video.frame.FrameListener;

public abstract class AbstractSipMediaManager implements SipManager2.SipManagerListener, CallControls {

    protected MediaEngines mediaBackend;
    protected SipManager2 manager;

    public AbstractSipMediaManager() {
        Context appContext = VippieApplication.getAppContext();
        CommonSettingsHolder.getInstance().setCommonSettings(new AppCommonSettings());
        mediaBackend = new MediaEnginesImpl(appContext);
    }

    protected void attach(SipManager2 manager) {
        this.manager = manager;
        this.manager.addListener(this);
    }

    /**
     * Needs an earlier attach, since it calls through the stored manager before clearing it.
     */
    protected void detach() {
        this.manager.removeListener(this);
        this.manager = null;
    }

    @Override
    public final void onRegistered() {
    }

    @Override
    public final void onManagerChanged(SipManager2 sipManager2) {
        // One Wi-Fi check feeds both the audio engine and the video engine, so both see the same
        // connection type.
        boolean wifiConnected = VippieApplication.isWifiConnected();
        this.mediaBackend.getAudioEngine().setInternetConnectionInfo(wifiConnected);
        SipSettings sipSettings = VippieApplication.getSettings();
        // True only when the stored camera type equals 2; any other value passes false.
        boolean defaultCamera = sipSettings.getVideoCameraType() == 2;
        SipSettings.IntPair videoSize = sipSettings.getVideoSize();
        int frameRate = sipSettings.getVideoFrameRate();
        int bitrate = sipSettings.getVideoBitrate();
        // The pair's first element goes in as h and its second as w, in that order, to
        // setVideoSettings.
        int h = videoSize.first;
        int w = videoSize.second;
        this.mediaBackend.getVideoEngine().setVideoSettings(h, w, frameRate, bitrate);
        this.mediaBackend.getVideoEngine().setDefaultCamera(defaultCamera);
        this.mediaBackend.getVideoEngine().setDefaultDeviceOrientation(true);
        this.mediaBackend.getVideoEngine().setInternetConnectionType(wifiConnected);
    }

   @Override
   public final void onUnregistered() {
   }

   @Override
   public final void onConnected() {
   }

   @Override
   public final void onRegistrationStatusChanged(int newStatus, int previousStatus, String reason) {
   }

   @Override
   public final void setVideoRendererListener(FrameListener videoRendererListener) {
       // When the engines are null, this logs a warning instead of forwarding the call.
       if (this.mediaBackend != null) {
           this.mediaBackend.getVideoEngine().setVideoRenderListener(videoRendererListener);
       } else {
           Log.w("AbstractSipMediaManager error setting VideoRendererListener, mMediaBackend is null");
       }
   }

   @Override
   public final boolean isCameraSwitchAvailable() {
       return this.mediaBackend.getVideoEngine().isCameraSwitchAvailable();
   }

   @Override
   public final void switchCamera() {
       this.mediaBackend.getVideoEngine().switchCamera();
   }

   @Override
   public final void setCameraPreview(SurfaceView cameraView) {
       if (this.mediaBackend != null) {
           this.mediaBackend.getVideoEngine().setCameraPreview(cameraView);
       } else {
           Log.w("AbstractSipMediaManager error setting CameraPreview, mMediaBackend is null");
       }
   }

}
