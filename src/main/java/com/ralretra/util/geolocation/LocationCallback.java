/*
 * Callback interface that receives each location fix delivered by LocationReceiver.
 */
package com.ralretra.util.geolocation;

import android.location.Location;

public interface LocationCallback {

    void onLocationReceived(Location location);

}
