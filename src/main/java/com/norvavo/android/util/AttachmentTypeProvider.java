/*
 * Builds the list of attachment types in a fixed order. Screenshot is always first. Camera is
 * added when the device has a camera and manifestProvider reports the read-external-storage
 * permission. Video is added on Lollipop or later when configuration.withUTest is false and the
 * bootstrap video bitrate is positive. Gallery is added whenever that storage permission is
 * reported. The fields are injected in the constructor before any call.
 */
package com.norvavo.android.util;

import android.Manifest;
import android.content.Context;

import com.norvavo.android.conditions.ManifestProvider;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.protocol.model.BootstrapConfiguration;
import com.norvavo.android.report.AttachmentType;

import java.util.ArrayList;

// Provides information about allowed attachment types based on current configuration and build
public class AttachmentTypeProvider {
    Context context;
    Configuration configuration;
    VersionProvider versionProvider;
    ManifestProvider manifestProvider;
    BootstrapConfiguration bootstrapConfiguration;

    public AttachmentTypeProvider() {
        DaggerInjector.get().inject(this);
    }

    public ArrayList<AttachmentType> getSupportedTypes() {
        // A fresh list is built on every call, so callers may change it without affecting later
        // results.
        ArrayList<AttachmentType> types = new ArrayList<AttachmentType>();
        types.add(AttachmentType.SCREENSHOT);

        if (DaggerInjector.get().getHasCamera() && manifestProvider.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            types.add(AttachmentType.CAMERA);
        }

        if (versionProvider.isAtLeastLollipop() && !configuration.withUTest && bootstrapConfiguration.getVideoBitrate() > 0) {
            types.add(AttachmentType.VIDEO);
        }

        if (manifestProvider.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            types.add(AttachmentType.GALLERY);
        }

        return types;
    }
}
