package com.ralretra.mjsip.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for loading the native SIP and media libraries (libpjsip, libwebrtc and their helpers),
 * which can't be had here: a Robolectric shadow of com.ralretra.mjsip.jni.NativeLibrariesLoader
 * whose loading does nothing. NativeLibrariesLoader.loadLibraries still keeps the context; the
 * natives themselves are ShadowPJSIPWrapper and ShadowWebRTCWrapper. Named in
 * src/test/resources/robolectric.properties.
 */
@Implements(className = "com.ralretra.mjsip.jni.NativeLibrariesLoader")
public class ShadowNativeLibrariesLoader {

    @Implementation
    protected static void loadSharedLibraries(String abi) {
    }

    @Implementation
    protected static void loadSharedLibrary(String libName, String abi) {
    }
}
