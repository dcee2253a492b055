package com.ralretra.util.camera;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers for the image code.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * Closes the stream, if any, ignoring a failure to close.
     */
    public static void closeQuietly(final Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
