package com.ralretra.util.init;

import com.google.android.gms.tagmanager.TagManager;
import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;

/**
 * Start-up work of the tracking side: the tag manager's data layer is set up for the
 * application before any screen pushes to it. The container itself reaches
 * ContainerHolderStore when it has been loaded.
 */
public final class AppInitializer {
    private final VippieApplication application;

    public AppInitializer(VippieApplication application) {
        this.application = application;
    }

    public void init() {
        Log.v("AppInitializer.init()");
        TagManager.getInstance(application).getDataLayer();
    }
}
