package com.norvavo.android.conditions.location;

import android.Manifest;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.norvavo.android.conditions.ConditionModel;
import com.norvavo.android.conditions.ManifestProvider;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.log.LibLog;
import com.norvavo.android.protocol.JsonUtils;
import com.norvavo.android.protocol.model.BootstrapConfiguration;

import org.json.JSONObject;

/**
 * Sends a location condition whenever the network or GPS provider reports a position, or the cell
 * changes.
 */
public class LocationConditionWatcher {

    private static final String TAG = LocationConditionWatcher.class.getSimpleName();

    LocationManager locationManager;

    TelephonyManager telephonyManager;

    ManifestProvider manifestProvider;

    Handler handler;

    /**
     * Posted to the injected handler, so updates are requested from that handler's thread and
     * delivered on its Looper.
     */
    Runnable registerRunnable = new Runnable() {
        @Override
        public void run() {
            // A provider is only requested if it exists and ACCESS_FINE_LOCATION is granted;
            // otherwise only a warning is logged.
            if (manifestProvider.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) && hasProvider(LocationManager.NETWORK_PROVIDER)) {
                // 300 s * 1000 = 300000 ms between updates; the minimum distance of 0 leaves only
                // time as the throttle.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_MIN_UPDATE_TIME * 1000, 0, locationListener);
            } else {
                LibLog.w(TAG, "network Permission denied for requesting location updates (ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION)");
            }
            if (hasProvider(LocationManager.GPS_PROVIDER) && manifestProvider.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_MIN_UPDATE_TIME * 1000, 0, locationListener);
            } else {
                LibLog.w(TAG, "gps Permission denied for requesting location updates (ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION)");
            }
        }
    };

    // Minimum interval between location updates, in seconds
    final static int LOCATION_MIN_UPDATE_TIME = 300;

    public LocationConditionWatcher() {
        DaggerInjector.get().inject(this);
    }

    public void hook() {
        handler.post(registerRunnable);
        // Cell updates need ACCESS_COARSE_LOCATION; without it only location provider updates may
        // arrive.
        if (manifestProvider.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CELL_LOCATION);
        } else {
            LibLog.w(TAG, "Permission denied for requesting cell location updates (ACCESS_COARSE_LOCATION)");
        }
    }

    /**
     * getAllProviders lists disabled providers too, so this checks presence, not whether the
     * provider is enabled.
     */
    boolean hasProvider(String provider) {
        return locationManager.getAllProviders().contains(provider);
    }

    /**
     * Stops both the location listener and the cell listener registered by hook().
     */
    public void unhook() {
        locationManager.removeUpdates(locationListener);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The reported location is passed in, so acquire() formats it without querying
            // providers.
            ConditionModel locationCondition = new GpsLocationCondition(location);
            locationCondition.acquire();
            sendLocation(locationCondition);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCellLocationChanged(CellLocation location) {
            // The new cell is passed in, so acquire() formats it without querying the telephony
            // manager.
            ConditionModel locationCondition = new CellLocationCondition(location);
            locationCondition.acquire();
            sendLocation(locationCondition);
        }
    };

    /**
     * Each update is sent on its own under "location", with the LOCATION filter.
     */
    void sendLocation(ConditionModel locationCondition) {
        JSONObject conditions = new JSONObject();
        JsonUtils.safePut(conditions, "location", locationCondition.toJson());
        DaggerInjector.get().getAbstractClient().putCondition(conditions, BootstrapConfiguration.Filter.LOCATION);
    }

}
