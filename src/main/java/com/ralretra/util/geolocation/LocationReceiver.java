/*
 * Receives location fixes by broadcast and passes each one to the registered callbacks, and
 * converts marker lists to and from a Base64 JSON message text. The constructor registers the
 * instance with the application context for its own action, so constructing it is enough to start
 * receiving. Each received fix posts message 0, whose handler calls removeUpdates on the stored
 * pending intent. The static helpers work apart from the receiver: buildLocationJson produces the
 * array that encodeLocations wraps, and decodeLocations reverses both steps.
 */
package com.ralretra.util.geolocation;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocationReceiver extends BroadcastReceiver {

    /**
     * Broadcast action this receiver filters for; an intent sent with it must carry the fix under
     * LocationManager.KEY_LOCATION_CHANGED.
     */
    private final String action = "com.ralretra.geolocation.LocationReceived";
    public Handler handler;

    private LocationManager locationManager;
    private PendingIntent locationIntent;
    private Criteria criteria;

    public LinkedList<LocationCallback> listeners;
    public CopyOnWriteArrayList<String> recentMessages;

    public LocationReceiver() {
        // Message 0 is the only handled code and stops location updates for locationIntent;
        // returning false also lets the Handler's own handleMessage run.
        this.handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                case 0:
                    locationManager.removeUpdates(locationIntent);
                    break;
                }

                return false;
            }
        });

        this.locationManager = (LocationManager) VippieApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        this.listeners = new LinkedList<LocationCallback>();

        this.criteria = new Criteria();
        this.criteria.setAccuracy(Criteria.ACCURACY_FINE);

        this.recentMessages = new CopyOnWriteArrayList<String>();

        // From API 33 the receiver is registered as not exported, so broadcasts from other apps
        // are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            VippieApplication.getAppContext().registerReceiver(this, new IntentFilter(this.action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            VippieApplication.getAppContext().registerReceiver(this, new IntentFilter(this.action));
        }
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final Location location = (Location) intent.getExtras().get(LocationManager.KEY_LOCATION_CHANGED);

        // Dropping any queued message 0 before sending a new one keeps at most one stop request
        // pending, however many fixes arrive.
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);

        Log.d("Geolocation onLocationReceived:" + location);

        // Callbacks run in list order on the receiver's thread; listeners is a plain LinkedList,
        // so a callback must not add or remove listeners during this loop.
        if (listeners != null) {
            for (LocationCallback listener : listeners) {
                listener.onLocationReceived(location);
            }
        }
    }


    /**
     * Serialises the array to text, takes its UTF-8 bytes and Base64-encodes them without line
     * breaks, then wraps the result; Base64 text abc becomes the message ~[LOC J:'abc'].
     */
    public static String encodeLocations(JSONArray jsonArray) throws UnsupportedEncodingException {
        final String jsonString = jsonArray.toString();

        final String base64 = Base64.encodeToString(jsonString.getBytes("UTF-8"), Base64.NO_WRAP);

        return "~[LOC J:'" + base64 + "']";
    }

    /**
     * Returns a two-element array: a LinkedList of LocationMarker, then the zoom as a boxed Float.
     * A message without the ~[LOC J:' prefix yields an empty list and zoom 0.
     */
    public static Object[] decodeLocations(String msg) throws JSONException {
        JSONArray array;
        LinkedList<LocationMarker> markers = new LinkedList<LocationMarker>();
        float zoom = 0;

        if (msg.startsWith("~[LOC J:'")) {
            // Drops the prefix and the last two characters, the closing quote and bracket; for
            // ~[LOC J:'abc'] this leaves abc.
            final String base64 = msg.substring("~[LOC J:'".length(), msg.length() - 2);

            final String decodedBase64 = new String(Base64.decode(base64, Base64.NO_WRAP));

            Log.d("xxxA Map is " + decodedBase64);

            array = new JSONArray(decodedBase64);
            for (int i = 0; i < array.length(); ++i) {
                final JSONObject entry = array.getJSONObject(i);
                // An entry with z only sets the zoom, a later one overwriting an earlier one. Any
                // other entry must have numeric lo and la or getDouble throws JSONException, and a
                // missing d leaves the title empty.
                if (entry.has("z")) {
                    zoom = (float) entry.getDouble("z");
                } else {
                    String title = "";
                    if (entry.has("d")) {
                        title = entry.getString("d");
                    }

                    markers.add(new LocationMarker(entry.getDouble("lo"), entry.getDouble("la"), title));
                }
            }
        }

        return new Object[] { markers, zoom };
    }

    /**
     * Writes one object per marker with la, lo and d, then a final object holding only z, the
     * layout decodeLocations reads back; returns null if any put fails.
     */
    public static JSONArray buildLocationJson(List<LocationMarker> markers, float zoom) {
        JSONArray array = new JSONArray();

        try {
            for (LocationMarker marker : markers) {
                JSONObject json = new JSONObject();
                json.put("la", marker.latitude);
                json.put("lo", marker.longitude);
                json.put("d",  marker.title);
                array.put(json);
            }

            JSONObject json = new JSONObject();
            json.put("z", zoom);
            array.put(json);

        } catch (JSONException e) {
            Log.e("Error when creatin JSONArray from location markers", e);
            return null;
        }

        Log.d("LocationMessage in JSON FORAMT = " + array.toString());
        return array;
    }
}
