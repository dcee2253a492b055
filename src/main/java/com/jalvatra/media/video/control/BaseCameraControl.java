/*
 * Base for camera controls. It stores the context and a frame listener, passes the preview surface
 * to the CameraPreviewManager singleton, which can start or stop a waiting camera controller, and
 * wraps each rendered frame as a VideoFrame for the listener. Frames rendered while no listener is
 * set are dropped.
 */
package com.jalvatra.media.video.control;

import android.content.Context;
import android.view.SurfaceView;

import com.jalvatra.media.video.VideoRenderer;
import com.jalvatra.media.video.frame.FrameListener;
import com.jalvatra.media.video.frame.VideoFrame;
import com.jalvatra.media.video.camera.CameraPreviewManager;

import java.nio.ByteBuffer;

public abstract class BaseCameraControl implements VideoRenderer, CameraControl {

    protected Context mContext;
    protected FrameListener mVideoRendererListener = null;

    public void release() {
        mVideoRendererListener = null;
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void setVideoRenderListener(FrameListener listener) {
        mVideoRendererListener = listener;
    }

    @Override
    public void setCameraPreview (SurfaceView preview) {
        CameraPreviewManager.getInstance().setPreview(preview);
    }

    @Override
    public void renderVideoFrame (ByteBuffer frame, int width, int height) {
        if (mVideoRendererListener != null) {
            // The buffer is wrapped, not copied, because VideoFrame keeps the same ByteBuffer.
            mVideoRendererListener.onVideoFrame(new VideoFrame(frame, width, height));
        }
    }

}
