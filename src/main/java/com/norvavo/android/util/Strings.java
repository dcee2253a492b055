package com.norvavo.android.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Iterator;
import java.util.UUID;

/**
 * String helpers used across the SDK.
 */
public final class Strings {

    private Strings() { }

    /**
     * A random 32-character hex string, used for issue ids and local session keys.
     */
    public static String randomString() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String join(Collection<String> parts, String separator) {
        StringBuilder sb = new StringBuilder();
        Iterator<String> iterator = parts.iterator();
        while (iterator.hasNext()) {
            sb.append(iterator.next());
            if (iterator.hasNext()) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * Size of the text in UTF-8 bytes; null counts as 0.
     */
    public static int countBytes(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return text.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            return text.length();
        }
    }

    public static String md5Hex(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isEmptyString(String text) {
        return text == null || text.length() == 0;
    }
}
