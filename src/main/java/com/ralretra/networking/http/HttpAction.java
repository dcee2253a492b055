/*
 * Defines each server call as an enum constant that supplies its URL, HTTP method and request
 * body, plus a parser that turns the response text into an HttpActionResult. Inputs go in through
 * setParams, and several constants need it to run before getBody; Balance needs getUrl to run
 * before getMethod and getBody. Enum constants are single shared instances, so fields such as
 * entity, url, hasQuery, login and password carry the last caller's values to every later caller.
 * Parsers that read JSON or XML turn malformed input into a FAIL result instead of throwing.
 */
package com.ralretra.networking.http;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.networking.ServerUrls;
import com.ralretra.settings.SettingsStore;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Each constant's private fields live as long as the process and are shared by all threads that
 * use the constant.
 */
public enum HttpAction implements HttpAction2 {

    /**
     * Fetches a payment nonce by GET; setParams ignores its arguments and only prepares an empty
     * body.
     */
    GooglePaymentId {

        @Override
        public String getUrl() {
            return ServerUrls.resolve(String.format("%s%s", "https://web.provider.example/OnlineShop", "/android.start"));
        }

        @Override
        public int getMethod() {
            return HttpMethod.GET;
        }

        // Stays null until setParams first runs, so getBody returns null before that.
        private StringEntity entity;

        // Needs status "0" and a non-empty nonce. {"status":"0","nonce":"n1"} gives OK with ["n1"]
        // and {"status":"0"} gives FAIL. Any other status gives FAIL, with the missing-transaction
        // string resource passed as the result's code.
        @Override
        public HttpActionResult parse(String html) {

            HttpActionResult res = null;

            try {

                JSONObject jb = new JSONObject(html);

                String method = GooglePaymentId.name();
                String status = jb.optString("status");
                String message = jb.optString("message");

                // optString returns an empty string for a missing key, so a response without
                // status is treated as a failure.
                if ("0".equals(status)) {
                    Log.d(String.format("HttpAction.%s Status: %s, Message: %s", method, status, message));
                    res = new HttpActionResult(HttpActionResult.ResultStatus.OK, new String[0]);

                } else {
                    Log.w(String.format("HttpAction.%s Status: %s, Message: %s", method, status, message));
                    res = new HttpActionResult(HttpActionResult.ResultStatus.FAIL, R.string.billing_missing_transaction_id, null);
                }

                if (HttpActionResult.ResultStatus.OK.equals(res.status)) {

                    String nonce = jb.optString("nonce");

                    // A missing nonce also reads as an empty string, so the emptiness test is what
                    // turns that case into FAIL.
                    if (nonce != null & !"".equals(nonce)) {
                        res = new HttpActionResult(HttpActionResult.ResultStatus.OK, new String[]{nonce});
                    } else {
                        res = new HttpActionResult(HttpActionResult.ResultStatus.FAIL, R.string.billing_missing_transaction_id, null);
                    }

                }

            } catch (JSONException e) {
                Log.e("HTTP: Problem with parsing json reqest", e);
                // Text that is not a JSON object ends here as FAIL, with the exception attached.
                res = new HttpActionResult(HttpActionResult.ResultStatus.FAIL, "HTTP: Problem with parsing json reqest", e);
            }

            return res;

        }

        @Override
        public void setParams(String[] params) {
            try {
                entity = new StringEntity("");
            } catch (UnsupportedEncodingException e) {
                Log.e(e);
            }
        }

        @Override
        public StringEntity getBody() {
            return entity;
        }


    },
    /**
     * Posts the purchase's plain and encrypted data as a JSON body; parse accepts any response
     * body as OK and returns it unchanged.
     */
    GooglePaymentFinalize {

        private StringEntity entity;

        @Override
        public String getUrl() {
            return ServerUrls.resolve(String.format("%s%s", "https://web.provider.example/OnlineShop", "/android.finalize"));
        }

        @Override
        public int getMethod() {
            return HttpMethod.POST;
        }

        @Override
        public HttpActionResult parse(String html) {
            return new HttpActionResult(HttpActionResult.ResultStatus.OK, new String[]{html});
        }

        @Override
        public void setParams(String[] params) {

            // params needs at least two elements, plain data first and then encrypted data; fewer
            // throws ArrayIndexOutOfBoundsException.
            String plainData = params[0];
            String encryptedData = params[1];

            JSONObject jb = new JSONObject();

            try {
                jb.put("plainData", plainData);
                jb.put("encryptedData", encryptedData);
                // If building the JSON or the entity fails, only a log line is written and entity
                // keeps its earlier value, which is null on first use.
                entity = new StringEntity(jb.toString());

            } catch (JSONException e) {
                Log.e("HttpAction.FinalizeTranaction: Problems with creating JSON object", e);

            } catch (UnsupportedEncodingException e) {
                Log.e(e);
            }

        }

        @Override
        public StringEntity getBody() {
            return entity;
        }

    },

    /**
     * Posts a JSON body of userId and purchaseToken and reads back a status and a message.
     */
    AmazonPayment {

        private StringEntity entity;

        @Override
        public String getUrl() {
            return ServerUrls.resolve(String.format("%s%s", "https://web.provider.example/OnlineShop", "Amazon.finalize"));
        }

        @Override
        public int getMethod() {
            return HttpMethod.POST;
        }

        // Both keys are required, because getString throws on a missing key, which gives FAIL.
        // Status "0" gives OK with [message]; any other status, for example
        // {"status":"3","message":"m"}, gives VERIFICATION_FAIL carrying "m".
        @Override
        public HttpActionResult parse(String html) {

            HttpActionResult res = null;

            try {

                JSONObject jb = new JSONObject(html);

                String status = jb.getString("status");

                String message = jb.getString("message");

                if ("0".equals(status)) {
                    res = new HttpActionResult(HttpActionResult.ResultStatus.OK, new String[]{message});

                } else {
                    res = new HttpActionResult(HttpActionResult.ResultStatus.VERIFICATION_FAIL, message, null);
                }

            } catch (JSONException e) {
                Log.e("HTTP: Problem with parsing json reqest", e);
                res = new HttpActionResult(HttpActionResult.ResultStatus.FAIL, "HTTP: Problem with parsing json reqest", e);
            }

            return res;

        }

        @Override
        public void setParams(String[] params) {

            // params[0] is the user id and params[1] the purchase token; fewer than two elements
            // throws.
            String userId = params[0];
            String purchaseToken = params[1];

            JSONObject jb = new JSONObject();

            try {

                jb.put("purchaseToken", purchaseToken);
                jb.put("userId", userId);

                entity = new StringEntity(jb.toString());

            } catch (JSONException e) {
                Log.e("HttpAction.FinalizeTranaction: Problems with creating JSON object", e);

            } catch (UnsupportedEncodingException e) {
                Log.e(e);
            }

        }

        @Override
        public org.apache.http.entity.StringEntity getBody() {
            return entity;
        }

    },
	/**
	 * Builds the URL from a stored template. getUrl also sets hasQuery, which picks either a GET
	 * with no body or a form POST, so it must run before getMethod and getBody.
	 */
	Balance {
		private String url;
		// Stays false until getUrl runs, so calling getMethod earlier yields POST.
		private boolean hasQuery = false;

		@Override
		public String getUrl() {

            SettingsStore settings = VippieApplication.getSettings();
            String login = settings.getUserName();
            String pass = settings.getPassword();

            url = settings.getAppSettings().getSetting("settings_key_balance_url").value;

            // Checked on the template before substitution, so a '?' inside the user name or
            // password cannot switch the method.
            hasQuery = url.contains("?");

            // Every @user@ token is replaced; for example, a template ending
            // "?u=@user@&p=@password@" with user 100 becomes "?u=100&p=" followed by the password.
            url = url.replace("@user@", login);
            // the logged copy keeps the password out of the log
            String loggedUrl = url.replace("@password@", "***");
            url = url.replace("@password@", pass);

            Log.d("HTTPAction " + loggedUrl);

            return url;
		}

		@Override
		public int getMethod() {
			return hasQuery ? HttpMethod.GET : HttpMethod.POST;
		}

		@Override
		public HttpActionResult parse(String html) {
			return new HttpActionResult(HttpActionResult.ResultStatus.OK, new String[]{html});
		}
	
		@Override
        public StringEntity getBody() {
			// Without a query string, the balance request goes as a form POST of pin, which is the
			// user name, and f=getClientBalance.
			if (!hasQuery) {
				String pin = VippieApplication.getSettings().getUserName();
				List<NameValuePair> pairs = new ArrayList<>(2);
				pairs.add(new BasicNameValuePair("pin", pin));
				pairs.add(new BasicNameValuePair("f", "getClientBalance"));
				try {
					return new UrlEncodedFormEntity(pairs);
				} catch (UnsupportedEncodingException ex) {
					Log.e("Cannot create Entity", ex);
				}
			}
			// Null for the GET case or when the form entity cannot be built.
			return null;
		}

        @Override
        public void setParams(String[] params) {

        }
    },
    /**
     * Posts with no body and ignores parameters, returning the raw response as OK.
     */
    ResellerBalance{

        @Override
        public String getUrl() {

            return ServerUrls.resolve("https://api.provider.example//balance.ashx");
        }

        @Override
        public int getMethod() {
            return HttpAction2.HttpMethod.POST;
        }

        @Override
        public HttpActionResult parse(String html) {

            return new HttpActionResult(HttpActionResult.ResultStatus.OK, new String[]{html});
        }

        @Override
        public org.apache.http.entity.StringEntity getBody() {
            return null;
        }

        @Override
        public void setParams(String[] params) {

        }
    },
    /**
     * Same shape as ResellerBalance, but against the rates path.
     */
    ResellerCheckRate{

        @Override
        public String getUrl() {

            return ServerUrls.resolve("https://api.provider.example//rates.ashx");
        }

        @Override
        public int getMethod() {
            return HttpAction2.HttpMethod.POST;
        }

        @Override
        public HttpActionResult parse(String html) {

            return new HttpActionResult(HttpActionResult.ResultStatus.OK, new String[]{html});
        }

        @Override
        public org.apache.http.entity.StringEntity getBody() {
            return null;
        }

        @Override
        public void setParams(String[] params) {

        }
    },
	CheckRate {
        private String url = "";

        @Override
        public String getUrl() {
            return this.url;
        }

        @Override
        public int getMethod() {
            return HttpMethod.GET;
        }

        // For example, "destination=UK;rate=0.02;" gives ["UK","0.02"]; a missing key leaves null
        // in its slot, and the status is still OK.
        @Override
        public HttpActionResult parse(String html) {
            // body holds "destination=...;" and "rate=...;" pairs
            String destination = substringBetween(html, "destination=", ";");
            String rate = substringBetween(html, "rate=", ";");
            return new HttpActionResult(HttpActionResult.ResultStatus.OK, new String[]{destination, rate});
        }

        @Override
        public void setParams(String... params) {
        }

        @Override
        public StringEntity getBody() {
            return null;
        }
    },

	Login {
		@Override
		public String getUrl() {
			String url = "";
			return url;
		}

		@Override
		public int getMethod() {
			return HttpMethod.GET;
		}

        // Reads the first address, port, new_tunnel_port and sip_new_tunnel_remote_port elements
        // from the XML body; any parse error gives FAIL.
        @Override
        public HttpActionResult parse(String html) {
            HttpActionResult res = null;
            try {
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(html));

                Document doc = db.parse(is);
                NodeList nl = doc.getElementsByTagName("address");
                String serverAddress = null;

                if (nl.getLength() > 0) {
                    serverAddress = nl.item(0).getTextContent();
                }

                nl = doc.getElementsByTagName("port");
                String serverPort = null;

                if (nl.getLength() > 0) {
                    serverPort = nl.item(0).getTextContent();
                }

                nl = doc.getElementsByTagName("new_tunnel_port");
                String newTunnelPort = null;

                if (nl.getLength() > 0) {
                    newTunnelPort = nl.item(0).getTextContent();
                }

                nl = doc.getElementsByTagName("sip_new_tunnel_remote_port");
                String sipNewTunnelPort = null;

                if (nl.getLength() > 0) {
                    sipNewTunnelPort = nl.item(0).getTextContent();
                }

                // Only address and port are required; the two tunnel ports may be null in the
                // returned four-element array, in that order.
                if (serverAddress != null && serverPort != null ) {
                    Log.d(String.format("HttpResponseBodyFromXmlParser: Server address corectly parsed from http response: %s:%s", serverAddress, serverPort));
                    res = new HttpActionResult(HttpActionResult.ResultStatus.OK, new String[]{serverAddress, serverPort, newTunnelPort, sipNewTunnelPort});
                } else {
                    Log.d("HttpResponseBodyFromXmlParser: Parsed Xml from server doesnt contains server address");
                    res = new HttpActionResult(HttpActionResult.ResultStatus.FAIL, "HttpResponseBodyFromXmlParser: Parsed Xml from server doesnt contains server address", new IllegalArgumentException("HttpResponseBodyFromXmlParser: Parsed Xml from server doesnt contains server address"));
                }
            } catch (Exception e) {
                Log.e("HttpResponseBodyFromXmlParser: Problems with parsing Xml from http response", e);
                res = new HttpActionResult(HttpActionResult.ResultStatus.FAIL, "HttpResponseBodyFromXmlParser: Problems with parsing Xml from http response", e);
            }
            return res;
        }

		@Override
        public StringEntity getBody() {
			return null;
		}

        @Override
        public void setParams(String[] params) {
        }
	},

    CallThru {
        @Override
        public String getUrl() {
            return "";
        }

        // Returns any body, including an empty one, unchanged as OK.
        @Override
        public HttpActionResult parse(String html) {

            return new HttpActionResult(HttpActionResult.ResultStatus.OK, new String[]{html});
        }

        @Override
        public StringEntity getBody() {
            return null;
        }

        @Override
        public void setParams(String[] params) {

        }

        @Override
        public int getMethod() {
            return HttpMethod.GET;
        }
    },

    COMMON_GET{
        private String url;

        @Override
        public String getUrl() {
            return this.url;
        }

        @Override
        public int getMethod() {
            return HttpMethod.GET;
        }

        // Like CallThru, passes the raw body back unchanged as OK.
        @Override
        public HttpActionResult parse(String html) {
            return new HttpActionResult(HttpActionResult.ResultStatus.OK, new String[]{html});
        }

        @Override
        public void setParams(String... params) {
        }

        @Override
        public StringEntity getBody() {
            return null;
        }
    },

    /**
     * Exchanges a login and password for the pair the server returns under keys l and p; setParams
     * must run before getBody, because the body is built from the stored fields.
     */
    RegisterLoginPass {
        private String login;
        private String password;

        @Override
        public String getUrl() {
            return VippieApplication.getNameResolver().resolveName("/authorize.ashx");
        }

        @Override
        public int getMethod() {
            return HttpMethod.POST;
        }

        // {"l":"a","p":"b"} gives OK with ["a","b"]; an empty l or p gives VERIFICATION_FAIL; a
        // missing key or non-JSON text gives FAIL.
        public HttpActionResult parse(String html) {

            HttpActionResult res = null;

            try {

                JSONObject jb = new JSONObject(html);

                String l = jb.getString("l");
                String p = jb.getString("p");

                if (!"".equals(l) && !"".equals(p)) {
                    res = new HttpActionResult(HttpActionResult.ResultStatus.OK, new String[]{l, p});
                } else {
                    res = new HttpActionResult(HttpActionResult.ResultStatus.VERIFICATION_FAIL, "Incorrect user/pass", null);
                }

            } catch (JSONException e) {
                Log.e("HTTP: Problem with parsing json reqest", e);
                res = new HttpActionResult(HttpActionResult.ResultStatus.FAIL, "HTTP: Problem with parsing json reqest", e);
            }

            return res;
        }

        // Stores params[0] as login and params[1] as password; fewer than two elements throws.
        public void setParams(String[] params) {
            login = params[0];
            password = params[1];
        }

        public StringEntity getBody() {

            // Sent as form fields un and up; before any setParams call, both values are null.
            List<NameValuePair> pairs = new ArrayList<>(2);

            pairs.add(new BasicNameValuePair("un", login));
            pairs.add(new BasicNameValuePair("up", password));

            UrlEncodedFormEntity entity = null;
            try {
                entity = new UrlEncodedFormEntity(pairs);
            } catch (UnsupportedEncodingException e) {
                Log.e("Cannot create Entity", e);
            }
            return entity;
        }
    };

    /**
     * Returns the text after the first occurrence of open, up to the next close found from that
     * point, or null when open is absent or no close follows it. For example, ("rate=0.02;",
     * "rate=", ";") finds start 0 and end 9 and returns characters 5 to 8, "0.02".
     */
    private static String substringBetween(String str, String open, String close) {
        int start = str.indexOf(open);
        if (start >= 0) {
            int end = str.indexOf(close, start);
            if (end >= start + open.length()) {
                return str.substring(start + open.length(), end);
            }
        }
        return null;
    }
}
