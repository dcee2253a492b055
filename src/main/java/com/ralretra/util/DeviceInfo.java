package com.ralretra.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.contacts.avatar2.AvatarUpdater;
import com.ralretra.mjsip.R;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import java.io.FileInputStream;
import java.io.IOException;

/**
 *  configuration for specific devices
 * 
 */
public final class DeviceInfo {

    public static final class CpuInfo {
        
        /**
         * bogomips, a simple benchmark of processor speed
         */
        public float bogoMips;
        
        /**
         * value of 6 (or greater) indicates armv6 or above 
         */
        public int armVersion;
        
        /**
         * indicates that the device has a neon accelerator
         */
        public boolean hasNeon;

    }

	/**
	 * Google schema URL built from the app name
	 */
	public static final String googleSchemaUrl = "http://schemas.google.com/g/2005#" + VippieApplication.getAppContext().getString(R.string.app_name);

	/**
	 * App's name
	 */
	public static final String appName = VippieApplication.getAppContext().getString(R.string.app_name);
	
	/**
	 * App's title
	 */
	public static final String appTitle = VippieApplication.getAppContext().getString(R.string.app_name);
	
	
	public static final String accountType = null;
	
	/**
	 * Sys log title
	 */
	public static final String syslogTitle = String.format("[%s] Dialer - Sys Log", VippieApplication.getAppContext().getString(R.string.app_name));
	
	public static final String syncAuthority = null;

	/**
	 * The default application tab
	 */
	public static final TabsFragmentActivity.Tab defaultTab = TabsFragmentActivity.Tab.TAB_CONTACTS;
	
	/**
	 * Path to /sdcard
	 */
	public static String sdcardPath = "/sdcard/";

	/**
	 * Loads the class's values and reads the device's own external storage path.
	 */
	public static void init() {
		sdcardPath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}
	
	public static final int contactsSourceId = AvatarUpdater.Mode.GROUP;
	
	/**
	 * Logging enabled device
	 */
	public static boolean isLoggingEnabled(){
	    return true;
	}
	
	/**
	 * Supported device
	 */
	public static boolean isSupportedDevice(){
	    return true;
	}
	
	/*
	 * Integer version of the API.
	 */
    static private int sdkVersion = Integer.parseInt(android.os.Build.VERSION.SDK);

    /*
     * Whether the device manufacturer is Samsung.
     */
    static private boolean isSamsung = android.os.Build.MANUFACTURER.toLowerCase().equals("samsung");
    
    /**
     * Get application version
     */
    public static String getAppVersion() 
    {
        // Stays "" if the package lookup fails.
        String appVersion = "";
        
        try 
        {
            Context ctx = VippieApplication.getAppContext();
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0 );             
            appVersion = pInfo.versionName;
            
        } catch (Exception e) {
            Log.e(e);
        }
        
        return appVersion;
    }
    
    private static CpuInfo cachedCpuInfo = null;    
    
    /**
     * Get CPU information by parsing the contents of /proc/cpuinfo;
     * if the file does not exist or cannot be parsed, the failure is logged
     * 
     * @return the CPU info
     */
    public static CpuInfo getCpuInfo() {
        
        /* Cache after it has been done once */
        if (cachedCpuInfo != null)
            return cachedCpuInfo;
        
        CpuInfo cpuInfo = new CpuInfo();
    
        FileInputStream fis = null;
        
        try {
            
            fis = new FileInputStream("/proc/cpuinfo");
            byte[] buffer = new byte[4096];
            
            // A single read of at most 4096 bytes, so any text beyond that is never searched. On
            // an empty file read returns -1, the String constructor throws, and the outer catch
            // logs it.
            int read = fis.read(buffer);
            
            String cpuInfoContents = new String(buffer, 0, read);
            
            /* Find "ARMvX" */
            int armIndex = cpuInfoContents.indexOf("ARMv");
            if (armIndex >= 0) {
                // Takes the one digit after "ARMv": "ARMv7" gives '7' - '0' = 7.
                cpuInfo.armVersion = cpuInfoContents.charAt(armIndex + 4) - '0';
            }
            
            /* Find "neon" */
            if (cpuInfoContents.indexOf("neon") >= 0) {
                cpuInfo.hasNeon = true;
            }
            
            /* Find "BogoMIPs: 223.39" */
            int bogoMipsIndex = cpuInfoContents.indexOf("BogoMIPS");
            
            if (bogoMipsIndex >= 0) {
            
                try {
                    
                    int colonKeyIndex = cpuInfoContents.indexOf(":", bogoMipsIndex);
                    if (colonKeyIndex >= 0) {
                        
                        // "BogoMIPS : 223.39\n" gives 223.39. With no newline after the colon,
                        // substring throws and the inner catch logs the contents.
                        String strMips = cpuInfoContents.substring(colonKeyIndex + 1, cpuInfoContents.indexOf("\n", colonKeyIndex + 1)).trim();
                        Log.v("MIPS: " + strMips);
                        cpuInfo.bogoMips = Float.parseFloat(strMips);
                    }
                } catch (Exception e) {
                    Log.w("Error while parsing cpu mips: " + e);
                    Log.d("*** CPU INFO ***");
                    Log.d(cpuInfoContents);
                    Log.d("*** CPU INFO ***");
                }
            }           
            
        } catch (Exception e) {
            Log.e(e);
        } finally {
            
            if (fis != null) {
                
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.e(e);
                }
            }
        
        }
        
        /* Cache it */
        cachedCpuInfo = cpuInfo; 
        
        return cachedCpuInfo;
    }
    
}
