// Stand-in for Google Play services' App Indexing API, which can't reach Google from here. It
// keeps the actions started and not yet ended, so a run or a test can read what is being viewed.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public final class AppIndex {

    public static final Api<Object> API = new Api<Object>("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }

    public static final class AppIndexApi {

        private final List<Action> started = new ArrayList<Action>();

        public synchronized void start(GoogleApiClient client, Action action) {
            started.add(action);
        }

        /** Ends the started action for the same page and type. */
        public synchronized void end(GoogleApiClient client, Action action) {
            for (int i = 0; i < started.size(); i++) {
                Action a = started.get(i);
                if (a.type.equals(action.type) && String.valueOf(a.object.url).equals(String.valueOf(action.object.url))) {
                    started.remove(i);
                    return;
                }
            }
        }

        /** Stand-in only: the actions started and not ended, oldest first. */
        public synchronized List<Action> getStarted() {
            return new ArrayList<Action>(started);
        }
    }
}
