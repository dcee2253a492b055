package com.ralretra.tagmanager;

import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * ContainerHolderStore to keep the container holder instance.
 *
 */
public final class ContainerHolderStore {

    /**
     * Null until assigned. Readers must check for null or catch the failure.
     */
    public static ContainerHolder containerHolder;

}
