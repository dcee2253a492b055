/*
 * Sends one HTTP request with an optional form body and returns its body, Date and Expires headers
 * and status code. post asks the overridable createRequest for the request, which is a POST by
 * default. It stores the request in the request field so the overridable addAuthorizationHeader
 * can add Basic credentials. It then attaches identification headers and the form entity, executes
 * the request on a fresh client from createClient, and shuts that client's connection manager down
 * afterwards. A non-200 status raises an exception, while transport and protocol failures are
 * logged and give an empty result.
 */
package com.ralretra.networking.http;

import android.os.Build;
import android.util.Base64;

import com.ralretra.commons.util.Log;
import com.ralretra.registration.DeviceUdid;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class FastPostHttp {
	
	/**
	 * Holds one response. date and expires are empty strings when the header was absent, and
	 * statusCode stays 0 when no response arrived.
	 */
	public static final class Response2 {
		public final String body;
		public final String date;
		public final String expires;
		public final int statusCode;

		public Response2(final String body, final String date, final String expires, final int statusCode) {
			this.body = body;
			this.date = date;
			this.expires = expires;
			this.statusCode = statusCode;
		}

	}

    /**
     * Written by post and read by addAuthorizationHeader, so one instance must not run two posts
     * at the same time.
     */
    protected HttpRequestBase request = null;

    private boolean keepAlive = true;

    /**
     * Returns only the body, and throws just as post does on a non-200 status.
     */
    public final String postForBody(final List<NameValuePair> parametres, final String url) throws Exception {
        Response2 response = post(parametres, url);

        return response.body;
    }

    public final Response2 post(final List<NameValuePair> parametres, final String url) throws Exception {
        // These defaults are returned when nothing is sent or execution fails; for example, an
        // IOException from execute leaves the body empty and the code 0.
        String res = "";

        String date = "";
        String expires = "";

        int code = 0;

        // A failure to build the request is only logged; when request is null, nothing is sent and
        // the defaults are returned.
        try {
            request = createRequest(url);
        } catch(Exception e) {
            Log.e(e);
        }

        // A new client is made for each call and shut down in the finally block, so connections
        // are never reused across posts.
        DefaultHttpClient httpClient = createClient();

        if (request != null) {
            String agent = ClientInfo.userAgent();
            // setHeader replaces any User-Agent already on the request, while addHeader appends
            // the two device headers.
            request.setHeader("User-Agent", agent);
            request.addHeader("X-VIPPIE-DEVICE-NAME", Build.MODEL);
            request.addHeader("X-VIPPIE-DEVICE-ID", DeviceUdid.generateUdid());
            // Must follow createRequest, because the hook writes into the request field set there.
            addAuthorizationHeader();

            // Only entity-enclosing requests carry the form. An HttpDelete from
            // AuthenticatedDeleteHttp is not entity-enclosing, so it drops the parameters, and
            // null parameters send no body.
            if (parametres != null && request instanceof HttpEntityEnclosingRequestBase) {
                try {
                    ((HttpEntityEnclosingRequestBase) request).setEntity(new UrlEncodedFormEntity(parametres, HTTP.UTF_8));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            try {
                // Logs the method and URI of every request this client sends.
                httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
                    @Override
                    public void process(HttpRequest request, HttpContext context)
                            throws HttpException, IOException {
                        Log.d("RequestInterceptor Method: "
                                + request.getRequestLine().getMethod() + " Uri: "
                                + request.getRequestLine().getUri());
                    }
                });

                HttpResponse response = httpClient.execute(request);

                StringBuilder headersLog = new StringBuilder();

                // A missing Date or Expires header gives an empty string; a header that is found
                // is also appended to headersLog.
                date = readHeaderValue("Date", headersLog, response);
                expires = readHeaderValue("Expires", headersLog, response);

                Log.e("FastPostHttp response headers "  + headersLog.toString());

                code = response.getStatusLine().getStatusCode();

                // Only 200 counts as success. Any other code, such as 404, raises a plain
                // Exception that none of the catch blocks below match, so it leaves post after the
                // finally block runs.
                if (code == HttpStatus.SC_OK) {
                    final HttpEntity entity = response.getEntity();
                    final Header charsetHeader = response.getFirstHeader("charset");
                    // The charset comes from a response header literally named charset, otherwise
                    // UTF-8; a response without an entity yields an empty body.
                    final String charset = (charsetHeader == null) ? HTTP.UTF_8 : charsetHeader.getValue();
                    res = (entity == null) ? "" : EntityUtils.toString(entity, charset);
                } else {
                    throw new Exception("WA Http error" + code);
                }
            }
            catch (HttpResponseException e) {
                // These catches log and swallow the error, and the result keeps any fields already
                // set; a failed body read after a 200 therefore returns code 200 with an empty
                // body.
                Log.e("FastPostHttp HttpResponseException ", e);
            }
            catch (ClientProtocolException e) {
                Log.e("FastPostHttp ClientProtocolException ", e);
            }
            catch (IOException e) {
                Log.e("FastPostHttp IOException ", e);
            }
            finally {
                // Closes this call's connections whether execute succeeded, failed or threw.
                httpClient.getConnectionManager().shutdown();
            }
        }

        return new Response2(res, date, expires, code);
    }

    protected HttpRequestBase createRequest(String url) {
        return new HttpPost(url);
    }

    /**
     * Reads the first header with the given name, returning an empty string when it is absent.
     */
    private static String readHeaderValue(final String headerName, final StringBuilder headersLog, final HttpResponse response) {
        String res = "";

        Header header = response.getFirstHeader(headerName);

        if (header != null) {
            headersLog.append(header.toString()).append("\n");
            res = header.getValue();
        }

        return res;
    }

    /**
     * Sets fixed credentials; AuthenticatedFastPostHttp overrides this with the stored user's. It
     * relies on post having set request first.
     */
    protected void addAuthorizationHeader() {
        request.setHeader("Authorization", "Basic " + Base64.encodeToString("and:PASSWORD_PLACEHOLDER".getBytes(), Base64.NO_WRAP));
    }

    /**
     * Builds an HTTP/1.1 client with a UTF-8 content charset and 30-second connect and read
     * timeouts. A thread-safe connection manager serves http on port 80 and https on 443 through
     * the default SSL socket factory.
     */
    public static DefaultHttpClient createClient() {

        DefaultHttpClient httpClient = null;

        try {

            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            BasicHttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            HttpConnectionParams.setConnectionTimeout(params, 30000);
            HttpConnectionParams.setSoTimeout(params, 30000);

            final SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            final ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);

            httpClient = new DefaultHttpClient(manager, params);

        } catch(Exception e) {
            // On any setup failure this falls back to a plain DefaultHttpClient, which has none of
            // the timeouts or schemes set above.
            httpClient = new DefaultHttpClient();
        }

        return httpClient;
    }


}
