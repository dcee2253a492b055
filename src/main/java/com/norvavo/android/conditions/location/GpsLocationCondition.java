package com.norvavo.android.conditions.location;

import android.location.Location;
import android.location.LocationManager;

import com.norvavo.android.Applause;
import com.norvavo.android.conditions.ConditionModel;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.log.LibLog;
import com.norvavo.android.protocol.JsonUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Describes a device location under "geo". Precise coordinates, altitude and accuracy are given
 * only in QA mode.
 */
public class GpsLocationCondition implements ConditionModel {

    private static final String TAG = GpsLocationCondition.class.getSimpleName();

    Configuration configuration;

    LocationManager locationManager;

    JSONObject jsonObject = new JSONObject();
    Location location = null;

    public GpsLocationCondition() {
        // Injection sets configuration and locationManager, which formatGeoLocation and
        // fetchGeoLocation need.
        DaggerInjector.get().inject(this);
    }

    public GpsLocationCondition(Location location) {
        this();
        this.location = location;
    }

    void formatGeoLocation(Location location) {
        if (location != null) {
            JSONObject geo = new JSONObject();
            // "geo" is attached before it is filled; a null location leaves jsonObject empty.
            JsonUtils.safePut(jsonObject, "geo", geo);
            if (configuration.mode == Applause.Mode.QA) {
                JsonUtils.safePut(geo, "latitude", location.getLatitude());
                JsonUtils.safePut(geo, "longitude", location.getLongitude());
                if (location.hasAltitude()) {
                    JsonUtils.safePut(geo, "altitude", location.getAltitude());
                }
                if (location.hasAccuracy()) {
                    JSONObject accuracy = new JSONObject();
                    JsonUtils.safePut(accuracy, "horizontal", location.getAccuracy());
                    JsonUtils.safePut(accuracy, "vertical", location.getAccuracy());
                    JsonUtils.safePut(geo, "accuracy", accuracy);
                }
            } else {
                // Outside QA mode only a coarse position is reported
                long latitude = (long)
                        (Math.round(location.getLatitude() * 1000d) / 1000l);
                // Long division truncates to whole degrees. For example, 52.2297 becomes
                // round(52229.7) = 52230, then 52230 / 1000 = 52; -52.2297 gives -52.
                long longitude = (long)
                        (Math.round(location.getLongitude() * 1000d) / 1000l);
                JsonUtils.safePut(geo, "latitude", latitude);
                JsonUtils.safePut(geo, "longitude", longitude);
            }
        }
    }

    Location fetchGeoLocation() {
        try {
            final List<String> providers = locationManager.getProviders(true);
            // Enabled providers are tried from last to first, and the first non-null last known
            // location wins.
            for (int i = providers.size() - 1; i >= 0; i--) {
                Location l = locationManager.getLastKnownLocation(providers.get(i));
                if (l != null) return l;
            }
        } catch (SecurityException e) {
            LibLog.w(TAG, "Permission denied for fetching last known GPS location (ACCESS_FINE_LOCATION)");
        }
        return null;
    }

    @Override
    public void acquire() {
        // A location given to the constructor is used as it is and never replaced by a query.
        if (location == null) {
            location = fetchGeoLocation();
        }
        formatGeoLocation(location);
    }

    @Override
    public JSONObject toJson() {
        return jsonObject;
    }

}
