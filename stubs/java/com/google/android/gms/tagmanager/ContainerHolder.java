// Stand-in for Google Tag Manager's ContainerHolder (play-services-tagmanager).
package com.google.android.gms.tagmanager;

public interface ContainerHolder {

    Container getContainer();
}
