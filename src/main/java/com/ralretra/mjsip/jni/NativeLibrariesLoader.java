package com.ralretra.mjsip.jni;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.ralretra.commons.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipFile;

public class NativeLibrariesLoader {
    
    private static final String WEBRTC_LIB_NAME = "libwebrtc_shared.so";
    private static final String PJSIP_LIB_NAME = "libpjsip.so";
    private static final String STL_LIB_NAME = "stlport_shared";
    private static final String ARM_v7_ABI = "armeabi-v7a";
    private static final String ARM_5TE_ABI = "armeabi";
    
    static Context sContext;
    
    /**
     * The context is stored first because loadSharedLibrary needs it to find the APK. If the
     * armeabi-v7a load throws an Exception or an UnsatisfiedLinkError, the armeabi libraries are
     * loaded instead.
     */
    public static void loadLibraries(Context ctx, int androidVersion, boolean forceOldArmLibraries) {
    	sContext = ctx;
    	
        Log.d("NativeLibrariesLoader: loadLibraries()");
        if(androidVersion >= 9 && !forceOldArmLibraries) {
            // API Level 9 = Android 2.3
            try {
                loadSharedLibraries(ARM_v7_ABI);
                Log.d("NativeLibrariesLoader: arm-v7a libraries loaded, NEON supported.");
            } catch (Exception | UnsatisfiedLinkError e) {
                // library was found but was un-able to load, 
                Log.d("NativeLibrariesLoader: arm-v7a library was unable to load. Forced loading arm-v5te libraries");
                loadSharedLibraries(ARM_5TE_ABI);
            }
        } else {
        	loadSharedLibraries(ARM_5TE_ABI);
            Log.d("NativeLibrariesLoader: API level < 9 or NEON not supported! arm-v5te libraries loaded");
        }
    }
    
    /**
     * The STL runtime and jni_helpers come from the standard library path first. Then webrtc, and
     * after it pjsip, are copied out of the APK for the given ABI.
     */
    static void loadSharedLibraries(String abi) {
    	System.loadLibrary(STL_LIB_NAME);
        System.loadLibrary("jni_helpers");
        loadSharedLibrary(WEBRTC_LIB_NAME,abi);
        loadSharedLibrary(PJSIP_LIB_NAME,abi);
    }
    
    public static Object getApplicationContext() {
    	return sContext;
    }
    
    // Extracts the library for the given ABI from the installed APK into the data dir and loads it from there
    public static void loadSharedLibrary(String libName, String abi) {
        try {
            // Failures here, or while copying the APK entry, are logged and thrown as an
            // UnsatisfiedLinkError, as System.load throws one.
            PackageInfo packageInfo = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
            // Each call overwrites any earlier copy at dataDir plus "/" plus the file name.
            String targetPath = packageInfo.applicationInfo.dataDir + "/" + libName;
            ZipFile apkFile;
            try {
                apkFile = new ZipFile(packageInfo.applicationInfo.sourceDir);
            } catch (Exception e) {
                Log.e(e);
                throw new UnsatisfiedLinkError("NativeLibrariesLoader: " + abi + "/" + libName + " not loaded: " + e);
            }
            InputStream inputStream = apkFile.getInputStream(apkFile.getEntry("lib/" + abi + "/" + libName));
            OutputStream outputStream = new FileOutputStream(targetPath);
            byte[] buffer = new byte[8092];
            while (true) {
                int read = inputStream.read(buffer);
                // read returns -1 at end of stream; a 0-byte read is also taken as the end.
                if (read <= 0) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            apkFile.close();
            System.load(targetPath);
        } catch (Exception e) {
            Log.e(e);
            throw new UnsatisfiedLinkError("NativeLibrariesLoader: " + abi + "/" + libName + " not loaded: " + e);
        }
    }


}
