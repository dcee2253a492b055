package com.norvavo.android.conditions.location;

import com.norvavo.android.conditions.ConditionModel;
import com.norvavo.android.protocol.JsonUtils;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Full location snapshot: the last known position ("geo") and the current cell ("cell"), each
 * as its own condition gives it.
 */
public class LocationCondition implements ConditionModel {

    JSONObject jsonObject = new JSONObject();

    @Override
    public void acquire() {
        ConditionModel gps = new GpsLocationCondition();
        gps.acquire();
        copy(gps.toJson());
        ConditionModel cell = new CellLocationCondition();
        cell.acquire();
        copy(cell.toJson());
    }

    private void copy(JSONObject from) {
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JsonUtils.safePut(jsonObject, key, from.opt(key));
        }
    }

    @Override
    public JSONObject toJson() {
        return jsonObject;
    }
}
