/*
 * Gathers one snapshot of telephony facts into a single JSON object that acquire fills and toJson
 * returns. The constructor injects its dependencies, and acquire then runs the fetch steps in a
 * fixed order, each writing keys into the shared telephonyJson. The configured mode decides how
 * much is collected: QA mode adds carrier name, device id, radio medium, SIM state, and, when the
 * SIM is ready and the phone-state permission is granted, SIM serial and provider. Roaming,
 * network type and SIM country are written in every mode.
 */
package com.norvavo.android.conditions.telephony;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.norvavo.android.Applause;
import com.norvavo.android.conditions.ConditionModel;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.protocol.JsonUtils;
import com.norvavo.android.ui.util.PreferencesStore;

import org.json.JSONObject;

public class TelephonyCondition implements ConditionModel  {

    Configuration configuration;

    TelephonyManager telephonyManager;

    PreferencesStore preferencesStore;

    PackageManager packageManager;

    Context context;

    /**
     * Created once per instance and reused by every acquire call, so a repeated acquire writes its
     * keys into this same object.
     */
    JSONObject telephonyJson = new JSONObject();

    public TelephonyCondition(Context context) {
        this.context = context;
        // Injection runs inside the constructor, so the injected fields are set before any fetch
        // method can be called.
        DaggerInjector.get().inject(this);
    }

    /**
     * Fetches few general information about telephony manager, like network operator name, phone roaming and device id
     */
    protected void fetchGeneralInfo() {
        // Only QA mode records the operator name and the stored device id; other modes leave these
        // keys absent.
        if (configuration.mode == Applause.Mode.QA) {
            JsonUtils.safePut(telephonyJson, "carrier", telephonyManager.getNetworkOperatorName());
            JsonUtils.safePut(telephonyJson, "device-id", preferencesStore.getDeviceId());
        }
        JsonUtils.safePut(telephonyJson, "roaming", telephonyManager.isNetworkRoaming());
    }


    /**
     * Retrieve the current device type of radio used by telephony
     */
    private void fetchMedium() {
        int phoneType = telephonyManager.getPhoneType();
        String medium;
        switch (phoneType) {
            case TelephonyManager.PHONE_TYPE_CDMA:
                medium = "CDMA";
                break;
            case TelephonyManager.PHONE_TYPE_GSM:
                medium = "GSM";
                break;
            default:
                // Any other code keeps its raw number, for example PHONE_TYPE_NONE (0) becomes
                // "unidentified (0)".
                medium = "unidentified (" + phoneType + ")";
        }
        JsonUtils.safePut(telephonyJson, "medium", medium);
    }

    /**
     * Retrieve the network type (eg. GPRS, EDGE, UMTS, etc)
     */
    @SuppressWarnings("deprecation")
    private void fetchNetworkType() {
        int networkType = telephonyManager.getNetworkType();
        String type;
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                type = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                type = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                type = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                type = "EVDO_0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                type = "EVDO_A";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                type = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                type = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                type = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                type = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                type = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                type = "unknown";
                break;
            default:
                // Codes not listed above, such as newer radio types, are stored as "unidentified
                // (n)" with the raw number.
                type = "unidentified (" + networkType + ")";
        }
        JsonUtils.safePut(telephonyJson, "network-type", type);
    }


    /**
     * Retrieves info about SIM card
     */
    private void fetchSimCardInfo() {
        JSONObject simCardJson = new JSONObject();
        // The nested object is attached before it is filled; org.json stores the reference, so
        // later puts into simCardJson still appear under "sim".
        JsonUtils.safePut(telephonyJson, "sim", simCardJson);

        if (configuration.mode == Applause.Mode.QA) {
            int simState = fetchSimCardState(simCardJson);
            // Serial and provider are read only when the SIM reports READY; in every other state
            // just "state" and "country" are written.
            if (simState == TelephonyManager.SIM_STATE_READY) {
                fetchReadySimCardInfo(simCardJson);
            }
        }
        // Outside the QA check, so "sim" holds "country" in every mode.
        JsonUtils.safePut(simCardJson,"country", telephonyManager.getSimCountryIso());
    }


    /**
     * Retrieves the state of the default SIM card
     *
     * @param simCardJson JSON object for storing SIM state
     */
    private int fetchSimCardState(JSONObject simCardJson) {
        int simState = telephonyManager.getSimState();
        String state;
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                state = "absent";
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                state = "locked (network PIN required)";
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                state = "locked (PIN required)";
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                state = "locked (PUK required)";
                break;
            case TelephonyManager.SIM_STATE_READY:
                state = "ready";
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                state = "unknown";
                break;
            default:
                state = "unidentified (" + simState + ")";
        }
        JsonUtils.safePut(simCardJson,"state", state);
        // Returns the raw code rather than the label so the caller can compare it with
        // SIM_STATE_READY.
        return simState;
    }

    /**
     * Stores SIM serial number and provider, if READ_PHONE_STATE is granted
     */
    private void fetchReadySimCardInfo(JSONObject simCardJson) {
        // The permission is checked up front, so when it is denied the SIM getters are never
        // called and "id" and "provider" are left out.
        int result = packageManager.checkPermission(
                android.Manifest.permission.READ_PHONE_STATE, context.getPackageName());
        if (result == PackageManager.PERMISSION_GRANTED) {
            String id = telephonyManager.getSimSerialNumber();
            // Builds "name (code)", for example operator name "Carrier" and operator code "12345"
            // give "Carrier (12345)".
            String provider = telephonyManager.getSimOperatorName() + " (" + telephonyManager.getSimOperator() + ")";
            JsonUtils.safePut(simCardJson, "id", id);
            JsonUtils.safePut(simCardJson, "provider", provider);
        }
    }

    @Override
    public void acquire() {
        fetchGeneralInfo();
        // The radio medium is recorded only in QA mode; network type and SIM info below are always
        // collected.
        if (configuration.mode == Applause.Mode.QA) {
            fetchMedium();
        }
        fetchNetworkType();
        fetchSimCardInfo();
    }

    @Override
    public JSONObject toJson() {
        // Returns the live object, not a copy, so a later acquire changes what earlier callers
        // hold.
        return telephonyJson;
    }
}
