package com.norvavo.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for screenshots, overlays and merged attachments.
 */
public final class Files {

    static final String MERGED_PREFIX = "merged_";
    static final String OVERLAY_SUFFIX = "_overlay.png";

    private Files() { }

    /**
     * Deletes the file at the path if there is one; null paths and failures are ignored.
     */
    public static boolean safeDelete(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    public static String createRandomMergedName() {
        return MERGED_PREFIX + Strings.randomString() + ".png";
    }

    /**
     * The overlay file sits next to its screenshot; a fresh name is drawn each time.
     */
    public static File createOverlayFile(String screenshotPath) {
        File screenshot = new File(screenshotPath);
        String name = screenshot.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        return new File(screenshot.getParentFile(), base + "_" + Strings.randomString() + OVERLAY_SUFFIX);
    }

    public static boolean copy(File source, File destination) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(destination);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
