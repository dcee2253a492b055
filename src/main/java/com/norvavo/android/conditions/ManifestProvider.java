package com.norvavo.android.conditions;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the host app holds a permission, so features that need one can be left out.
 */
public class ManifestProvider {

    Context context;

    public ManifestProvider(Context context) {
        this.context = context;
    }

    public boolean hasPermission(String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }
}
