/*
 * Chooses how an API key in the configuration is interpreted and provides Adler-32 checksum
 * helpers. newInstance tries the versioned format, then the standard one, and falls back to an
 * empty key, using the first whose isValid returns true. Callers then call apply on the returned
 * key to change the configuration.
 */
package com.norvavo.android.config.key;

import com.norvavo.android.config.Configuration;

import java.util.zip.Adler32;

public abstract class ApplicationKey {

    Configuration configuration;

    ApplicationKey(Configuration configuration) {
        this.configuration = configuration;
    }

    public static ApplicationKey newInstance(Configuration configuration) {
        ApplicationKey applicationKey;
        // Order matters: a key valid as V1 is never tested against the standard format.
        applicationKey = new ApplicationKeyV1(configuration);
        if (!applicationKey.isValid()) {
            applicationKey = new ApplicationKeyStandard(configuration);
            if (!applicationKey.isValid()) {
                applicationKey = new ApplicationKeyEmpty();
            }
        }
        return applicationKey;
    }

    public abstract boolean isValid();
    public abstract void apply();


    public static long adler32(String str) {
        long value;
        // A null string yields 0, which formats as "0".
        if(str == null)
            value = 0;
        else {
            Adler32 a32 = new Adler32();
            // getBytes() uses the platform default charset, so non-ASCII keys may checksum
            // differently on devices with other defaults.
            byte[] bytes = str.getBytes();
            a32.update(bytes,0,bytes.length);
            value = a32.getValue();
        }
        return value;
    }

    public static String checksumAdler32(String str){
        long value = adler32(str);
        // Hex without leading zeros, for example "a" gives A=98, B=98, value 0x00620062, returned
        // as "620062".
        return Long.toHexString(value);
    }

}
