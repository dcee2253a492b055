/*
 * Handles the last-active reply for one user. It turns the reply's status and its HTTP Date and
 * Expires headers into a PresenceStatus, stores that in the manager's presences map under the
 * user, and then notifies the manager's listeners. Failures and parse errors are only logged.
 */
package com.ralretra.accounts.presence;

import com.ralretra.accounts.presence2.PresenceStatus;
import com.ralretra.networking.request.ResultListener;
import com.ralretra.sip.SipUri;

import java.text.ParseException;

import org.json.JSONException;

import retrofit2.Response;

final class LastActiveCallback implements ResultListener {
    final WebPresenceManager manager;

    final String user;

    LastActiveCallback(WebPresenceManager manager, String user) {
        this.manager = manager;
        this.user = user;
    }

    @Override
    public void onSuccess(Response<?> result) {

        PresenceStatus presence = (PresenceStatus) result.body();
        com.ralretra.commons.util.Log.d("sendGetLastActive lastActive response " + presence);

        String dateHeader = result.headers().get("Date");
        String expireHeader = result.headers().get("Expires");
        try {
            // Only "online" maps to type 2; "offline", any other text and a null status all map to
            // type 3.
            if ("offline".equals(presence.status)) {
                presence.presenceType = 3;
            } else if ("online".equals(presence.status)) {
                presence.presenceType = 2;
            } else {
                presence.presenceType = 3;
            }
            presence.firstSeen = PresenceStatus.parseDate(dateHeader, false);
            presence.lastChecked = PresenceStatus.parseDate(expireHeader, false);
            // A JSONException or ParseException from any of these parses skips both the store and
            // the notification below.
            presence.lastActive = PresenceStatus.parseDate(presence.lastStatus, true);

            // The store comes before the notification because notifyListeners rebuilds the
            // contact's presence from this map.
            manager.presences.put(user, presence);
            SipUri contact = new SipUri(user, null);
            manager.notifyListeners(contact);

        } catch (JSONException e) {
            com.ralretra.commons.util.Log.e("Getting getLast Active json error ", e);
        } catch (ParseException e) {
            com.ralretra.commons.util.Log.e("Getting getLast Active parse error ", e);
        }
    }

    @Override
    public void onFailure(String errorMessage) {

        com.ralretra.commons.util.Log.d("Getting get Last Active OnFailure error " + errorMessage);
    }
}
