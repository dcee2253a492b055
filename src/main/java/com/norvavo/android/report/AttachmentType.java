package com.norvavo.android.report;

import com.norvavo.android.inject.DaggerInjector;

/**
 * The sources an attachment can come from.
 */
public enum AttachmentType {
    SCREENSHOT,
    CAMERA,
    VIDEO,
    GALLERY;

    /**
     * Whether this build, configuration and device offer the type (see AttachmentTypeProvider).
     */
    public static boolean isSupported(AttachmentType type) {
        return DaggerInjector.get().getSupportedAttachmentTypes().contains(type);
    }
}
