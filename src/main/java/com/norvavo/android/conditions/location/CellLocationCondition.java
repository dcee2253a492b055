package com.norvavo.android.conditions.location;

import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.norvavo.android.Applause;
import com.norvavo.android.conditions.ConditionModel;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.log.LibLog;
import com.norvavo.android.protocol.JsonUtils;

import org.json.JSONObject;

/**
 * Describes the current GSM or CDMA cell. The cell is written only in QA mode; otherwise toJson
 * stays empty.
 */
public class CellLocationCondition implements ConditionModel {

    private static final String TAG = CellLocationCondition.class.getSimpleName();

    TelephonyManager telephonyManager;

    Configuration configuration;

    JSONObject jsonObject = new JSONObject();
    CellLocation cellLocation;

    public CellLocationCondition() {
        DaggerInjector.get().inject(this);
    }

    public CellLocationCondition(CellLocation cellLocation) {
        // this() runs injection first, so the supplied location is set on an already injected
        // instance.
        this();
        this.cellLocation = cellLocation;
    }

    CellLocation fetchCellLocation() {
        try {
            return telephonyManager.getCellLocation();
        } catch (SecurityException e) {
            // Without the location permission this returns null, and acquire() then writes
            // nothing.
            LibLog.w(TAG, "Permission denied for fetching last know cell location (ACCESS_COARSE_LOCATION)");
        }
        return null;
    }

    private void formatCellLocation(CellLocation location) {
        if (location != null) {
            JSONObject cell = new JSONObject();
            // Any other CellLocation subtype yields a cell object with no fields.
            if (location instanceof GsmCellLocation) {
                GsmCellLocation gsmCellLocation = (GsmCellLocation) location;
                JsonUtils.safePut(cell, "type", "gsm");
                JsonUtils.safePut(cell, "cell-id", gsmCellLocation.getCid());
                JsonUtils.safePut(cell, "location-area-code", gsmCellLocation.getLac());
                JsonUtils.safePut(cell, "primary-scrambling-code", gsmCellLocation.getPsc());
            } else if (location instanceof CdmaCellLocation) {
                CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) location;
                JsonUtils.safePut(cell, "type", "cdma");
                JsonUtils.safePut(cell, "base-station-id", cdmaCellLocation.getBaseStationId());
                JsonUtils.safePut(cell, "base-station-lat", cdmaCellLocation.getBaseStationLatitude());
                JsonUtils.safePut(cell, "base-station-lng", cdmaCellLocation.getBaseStationLongitude());
                JsonUtils.safePut(cell, "network-id", cdmaCellLocation.getNetworkId());
                JsonUtils.safePut(cell, "system-id", cdmaCellLocation.getSystemId());
            }

            // Outside QA mode the cell is built but not stored.
            if (configuration.mode == Applause.Mode.QA) {
                JsonUtils.safePut(jsonObject, "cell", cell);
            }
        }
    }

    @Override
    public void acquire() {
        // A location passed to the constructor is used as it is; otherwise the last known cell is
        // queried.
        if (cellLocation == null) {
            cellLocation = fetchCellLocation();
        }
        formatCellLocation(cellLocation);
    }

    @Override
    public JSONObject toJson() {
        return jsonObject;
    }

}
