/*
 * Receives each rendered video frame as a VideoFrame.
 */
package com.jalvatra.media.video.frame;

public interface FrameListener {
    void onVideoFrame (VideoFrame frame);
}
