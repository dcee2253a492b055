/*
 * Declares a final class with no fields or methods.
 */
package com.jalvatra.media;

public final class MediaUtils {

}
