/*
 * Serializable map point holding longitude, latitude and a title, built either from a map Marker's
 * position and title or from raw coordinates; every constructor takes longitude before latitude.
 */
package com.ralretra.util.geolocation;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.Serializable;

public final class LocationMarker implements Serializable {

    public double longitude;
    public double latitude;
    String title;

    private LocationMarker(LatLng latLng, String title) {
        this(latLng.longitude, latLng.latitude, title);
    }

    public LocationMarker(Marker marker) {
        this(marker.getPosition(), marker.getTitle());
    }

    public LocationMarker(double longitude, double latitude, String title) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.title = title;
    }

}
