package com.ralretra.util.init;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.tagmanager.ContainerHolderStore;

/**
 * Start-up work of the tracking side: the tag manager's data layer is set up for the
 * application before any screen pushes to it, and its container is loaded (the default one that
 * ships as a raw resource until a newer one is had); once loaded it reaches ContainerHolderStore.
 */
public final class AppInitializer {
    private static final String CONTAINER_ID = "GTM-DEFAULT";

    private final VippieApplication application;

    public AppInitializer(VippieApplication application) {
        this.application = application;
    }

    public void init() {
        Log.v("AppInitializer.init()");
        TagManager tagManager = TagManager.getInstance(application);
        tagManager.getDataLayer();
        tagManager.loadContainerPreferNonDefault(CONTAINER_ID, R.raw.gtm_default_container)
                .setResultCallback(new ResultCallback<ContainerHolder>() {
                    @Override
                    public void onResult(ContainerHolder containerHolder) {
                        ContainerHolderStore.containerHolder = containerHolder;
                    }
                });
    }
}
