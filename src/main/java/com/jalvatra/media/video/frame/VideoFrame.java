/*
 * Mutable holder pairing a frame buffer with its width and height; the buffer reference is stored
 * as given.
 */
package com.jalvatra.media.video.frame;

import java.nio.ByteBuffer;

public final class VideoFrame {
    public ByteBuffer buffer;
    public int width;
    public int height;
    public VideoFrame (ByteBuffer buffer, int width, int height) {
        this.buffer = buffer;
        this.width = width;
        this.height = height;
    }
}
