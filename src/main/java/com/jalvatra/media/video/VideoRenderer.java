/*
 * Accepts one video frame at a time as bytes plus its size.
 */
package com.jalvatra.media.video;

import java.nio.ByteBuffer;

public interface VideoRenderer {
    void renderVideoFrame (ByteBuffer frame, int width, int height);
}
