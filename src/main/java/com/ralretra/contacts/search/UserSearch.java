/*
 * Sends a user search to the server and reports the results to a SearchResultsView. search picks a
 * query type from the text; sendSearchQuery posts it on a new thread, parses the JSON array into
 * FoundUser objects, calls the matching view method and then queues avatar downloads on a Handler.
 * The handler runs each download on LooperHolder's looper through the injected SipManager2 and
 * asks the view to refresh after each one.
 */
package com.ralretra.contacts.search;

import android.os.Handler;
import android.os.Message;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.networking.http.FastPostHttp;
import com.ralretra.sip.SipContactsSyncManager;
import com.ralretra.sip.SipManager2;
import com.ralretra.util.EmailValidator;
import com.ralretra.util.LooperHolder;
import com.ralretra.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserSearch {

    SearchResultsView listener;
    /**
     * Message 1 fetches a small thumbnail, 3 fetches the original image and 2 only refreshes; for
     * 1 and 3, obj carries the login.
     */
    private Handler handler = new Handler(new LooperHolder().getLooper()) {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    Log.d("xxx Handler started, downloading temp Avatar");
                    sipManager.getAvatarManager().downloadSmallThumbnail((String) message.obj);
                    Log.d("Shedule View Update!");
                    listener.refresh();
                    break;
                case 2:
                    Log.d("xxx Update View");
                    listener.refresh();
                    break;
                case 3:
                    Log.d("xxx Handler started, downloading Avatar");
                    sipManager.getAvatarManager().downloadOriginal((String) message.obj, null);
                    Log.d("Shedule View Update!");
                    listener.refresh();
                    break;
            }
        }
    };

    public UserSearch(SearchResultsView listener) {
        this.listener = listener;
        // Fills sipManager, which the handler needs before any download message is handled.
        VippieApplication.getInstance().components.inject(this);
    }

    SipManager2 sipManager;

	/**
	 * Email addresses become type em. Otherwise only letters, digits, dot, star and underscore are
	 * kept, and if those are all digits the type is pn: "+34 600-111" filters to "34600111" and is
	 * sent normalized. Anything else, including an empty query, goes as q without filtering.
	 */
	public final void search(String query) {
        String searchType = null;
        if (EmailValidator.isValid(query)) {
            searchType = "em";
        }
        else {
            String filteredQuery = query.replaceAll("[^a-zA-Z0-9.*_]", "");
            if (filteredQuery.matches("\\d+")) {
                searchType = "pn";
            }
            else {
                searchType = "q";
            }
        }
        if ("pn".equals(searchType)) {
            String normalizedNumber = SipContactsSyncManager.normalizeNumber(query);
            sendSearchQuery(normalizedNumber, searchType);
        }
        else {
            sendSearchQuery(query, searchType);
        }

	}

	protected final void sendSearchQuery(final String parameter, final String type) {
        final Thread t;
        t = new Thread() {
			public void run() {
				String endpoint = "/search.ashx";
				List<NameValuePair> postParameters = new ArrayList<NameValuePair>(
						2);
                postParameters.add(new BasicNameValuePair(type, parameter));
				FastPostHttp fp = new FastPostHttp();

				String response = null;
				try {
					// Any failure leaves response null, which the view sees as an empty result.
					response = fp.postForBody(postParameters, VippieApplication.getNameResolver().resolveName(endpoint));

				} catch (Exception e) {
					Log.e("Error deactivating account ", e);
				}

				// The view callbacks run on this worker thread, not on the handler's looper.
				if (StringUtils.isNull(response)) {
					listener.showEmpty();

				} else {
					ArrayList<FoundUser> results = parseFoundUsers(response);
					if ("q".equals(type)) {
						listener.showQueryResults(results);
					} else if ("em".equals(type)) {
						listener.showEmailResults(results);
                    }
					else if ("pn".equals(type)) {
                        listener.showPhoneResults(results);
					}
                    else if ("un".equals(type)) {
						listener.showUsernameResults(results);
					}
					if (results.size() > 0) {
						// Drops thumbnail downloads still queued from an earlier search, then
						// queues one for each result that has an avatar.
						handler.removeMessages(1);

						for (FoundUser user : results) {
							if (user.fileExist && !"-1".equals(user.login)) {

								String login = String.valueOf(user.login);
                                Message m = handler.obtainMessage(1, login);
								handler.sendMessage(m);
							}
						}
					}
					// Single result, download the full avatar
					if (results.size() == 1) {
                        FoundUser user = results.get(0);
						// With a single result, the thumbnail message just queued is removed if it
						// has not been handled yet, and the full image is fetched instead.
						handler.removeMessages(3);
						handler.removeMessages(1);
						if (user.fileExist && !"-1".equals(user.login)) {
							String login = String.valueOf(user.login);
                            Message m = handler.obtainMessage(3, login);
                            handler.sendMessage(m);
						}
					}
				}
				Log.d("Response: \n" + response);
			}
		};
        t.start();
	}

	/**
	 * Entries that fail to parse are skipped; a body that is not a JSON array gives an empty list,
	 * which is still passed to the view.
	 */
	private static ArrayList<FoundUser> parseFoundUsers(String response) {
		ArrayList<FoundUser> results = new ArrayList<FoundUser>();
		try {
            JSONArray altResponse = new JSONArray(response);
			JSONObject o;
            for (int i = 0; i < altResponse.length(); ++i) {
				try {
                    o = altResponse.getJSONObject(i);
                    results.add(new FoundUser(o));
				} catch (Exception e) {
					Log.e("UserSearch: error parsing found user as JsonObject", e);
				}
			}


		} catch (JSONException e) {
			Log.e("UserSearch: error parsing response as JsonArray", e);
		}

		return results;
	}

}
