package com.ralretra.contacts.search;

import android.content.ContentValues;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.networking.http.FastPostHttp;
import com.ralretra.sip.SipContactsSyncManager;
import com.ralretra.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server whether a number belongs to a Vippie user and remembers the
 * found user in the database. Runs the request on its own thread.
 */
public final class NumberLookupThread extends Thread {
    final NumberLookup lookup;
    final String rawNumber;

    public NumberLookupThread(NumberLookup lookup, String rawNumber) {
        super();
        this.lookup = lookup;
        this.rawNumber = rawNumber;
    }

    @Override
    public final void run() {
        // Once started, every listener callback runs on this worker thread, not the UI thread.
        lookup.listener.onSearchStarted();
        List<NameValuePair> data = new ArrayList<NameValuePair>(2);
        // Keeps only digits and dots, e.g. "+1 (555) 123-4567" becomes "15551234567".
        String searchedNumber = rawNumber.replaceAll("[^0-9.]", "");
        Log.d("check isVippie for number: " + searchedNumber);
        data.add(new BasicNameValuePair("pn", searchedNumber));
        FastPostHttp http = new FastPostHttp();
        String responseBody = null;
        try {
            responseBody = http.postForBody(data, VippieApplication.getNameResolver().resolveName("/search.ashx"));
            // An empty body and an empty JSON array both mean no match.
            if (StringUtils.isNull(responseBody) || responseBody.equals("[]")) {
                Log.d("xxx number is not Vippie");
                lookup.listener.onNotFound(rawNumber);
            }
            else {
                Log.d("xxx getting Vippie login ");
                JSONArray ja = new JSONArray(responseBody);
                // Only the first user in the array is used.
                JSONObject jo = ja.getJSONObject(0);
                FoundUser user = new FoundUser(jo);
                // When the server returns no phone number, the searched number is kept, so the
                // cache row and the listener still get one.
                if ("".equals(user.phoneNumber)) {
                    user.phoneNumber = rawNumber;
                }
                lookup.listener.onUserFound(user);
                ContentValues values = new ContentValues();
                // Stored normalized so findVippieUser, which normalizes its input, can find it.
                values.put("number", SipContactsSyncManager.normalizeNumber(user.phoneNumber));
                values.put("sip_user", user.login);
                lookup.database.db.insert("check_number_for_vippie", null, values);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Called on every path, including network and parse failures, so listeners can always
            // leave their in-progress state.
            lookup.listener.onSearchFinished();
        }
        Log.d("Response for check number is in Vippie: \n" + responseBody);
    }
}
