/*
 * Runs one HTTP call described by an HttpAction2 and returns an HttpActionResult, either as an
 * AsyncTask or synchronously through runSync. A subclass supplies createAction and onResult.
 * executeRequest builds the GET or POST, opens a fresh client with the stored user name and
 * password, and sends Basic credentials up front through AuthInterceptor. It reads the body and
 * lets the action parse it on status 200; any other status or any exception becomes a FAIL result
 * instead of propagating. On the AsyncTask path, onPostExecute dismisses the progress dialog, if
 * one was shown, before calling onResult.
 */
package com.ralretra.networking.http;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.util.GlobalDialog;
import com.ralretra.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public abstract class HttpRequestTask extends AsyncTask {

    /**
     * Guards both showing the dialog in onPreExecute and dismissing it in onPostExecute; while it
     * is false, no dialog is created.
     */
    private boolean showProgress = false;

    /**
     * Created in onPreExecute; the null check there keeps a second call from showing a second
     * dialog.
     */
    private ProgressDialogHolder progressHolder = null;

    @Override
    protected Object doInBackground(final Object[] params) {
        return executeRequest();
    }

    @Override
    protected void onPostExecute(final Object output) {
        HttpActionResult result = (HttpActionResult) output;
        // A failure to dismiss is logged and swallowed, so onResult below is still reached.
        if (showProgress && progressHolder != null && progressHolder.dialog != null) {
            try {
                progressHolder.dialog.dismiss();
            } catch (Exception e) {
                Log.w("Dismissing log progress dialog failed");
            }
        }
        onResult(result);
    }

    @Override
    protected void onPreExecute() {
        if (showProgress && progressHolder == null) {
            progressHolder = new ProgressDialogHolder();
            GlobalDialog.show(progressHolder);
        }
    }

    public abstract HttpAction2 createAction();

    public abstract void onResult(HttpActionResult result);

    private HttpActionResult executeRequest() {
         HttpActionResult result = null;
         DefaultHttpClient httpclient = null;
         try {
            HttpAction2 action = createAction();
            HttpRequestBase request = buildRequest(action);

            Log.d("Building http request " + request);
            // Each call gets a new client, and the finally block shuts its connection manager
            // down, so no client is shared between requests.
            httpclient = FastPostHttp.createClient();

            CredentialsProvider credProvider = httpclient.getCredentialsProvider();
            // A null host and port -1 form HttpClient's any-host, any-port scope, so these
            // credentials match whatever host the URL points to.
            AuthScope authScope = new AuthScope(null, -1);
            String username = VippieApplication.getSettings().getUserName();
            String password = VippieApplication.getSettings().getPassword();

            UsernamePasswordCredentials creds = new UsernamePasswordCredentials(username, password);
            credProvider.setCredentials(authScope , creds);
            // Index 0 puts this interceptor ahead of the client's other request interceptors, so
            // Basic auth is attached on the first send rather than after a 401 challenge.
            httpclient.addRequestInterceptor(new AuthInterceptor() , 0);

            HttpResponse response = httpclient.execute(request);
            int status = response.getStatusLine().getStatusCode();
            // The body is read for every status, so the log line below shows it even when the call
            // failed.
            String resultLine = readResponseBody(response);

            Log.v(String.format("HttpAction Url:%s|Status:%s|Response:%s", action.getUrl(), status, resultLine));
            // Only 200 reaches action.parse; a 201 or 204, for example, becomes FAIL with the
            // http_connection_failed message.
            switch (status) {
                case HttpStatus.SC_OK:
                    result = action.parse(resultLine);
                    break;
                default:
                    result = new HttpActionResult(HttpActionResult.ResultStatus.FAIL, R.string.http_connection_failed, null);
                    break;
            }
        } catch (IllegalStateException e) {
            Log.w("Http: Problem with Http connection", e);
            result = new HttpActionResult(HttpActionResult.ResultStatus.FAIL,  "Problems with connection to server", e);
        } catch (IOException e) {
            Log.w("Http: Problem with parsing IOStreams", e);
            result = new HttpActionResult(HttpActionResult.ResultStatus.FAIL,  "Problems with connection to server", e);
        } catch (Exception e) {
            Log.e("Http: Unknow error", e);
            result = new HttpActionResult(HttpActionResult.ResultStatus.FAIL, "Unknown error", e);
        } finally {
            // httpclient stays null if createAction or buildRequest threw, and then there is
            // nothing to shut down.
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }

        return result;
    }

    /**
     * Runs task synchronously
     */
    public final HttpActionResult runSync() {
        // Runs on the caller's thread; onPostExecute is not called here, so onResult is not
        // invoked and the caller uses the returned result directly.
        onPreExecute();
        return executeRequest();
    }

    public HttpRequestBase buildRequest(HttpAction2 action) {
        try {
            HttpRequestBase request = null;
            // A method code other than GET or POST falls through to default, and the method
            // returns null.
            switch (action.getMethod()) {
                case HttpAction2.HttpMethod.GET: {
                    request = new HttpGet(StringUtils.escapeUrl(action.getUrl()));
                    break;
                }
                case HttpAction2.HttpMethod.POST: {
                    HttpPost post = new HttpPost(StringUtils.escapeUrl(action.getUrl()));
                    // A POST whose action returns no body is sent with no entity.
                    if (action.getBody() != null) {
                        post.setEntity(action.getBody());
                    }
                    request = post;
                    break;
                }
                default:
                    break;
            }
            return request;
        } catch (Exception e) {
            Log.w("HttpRequestAsyncTask Cannot parse url", e);
            throw new IllegalStateException(e);
        }
    }

    private static String readResponseBody(HttpResponse response) throws IOException {
        InputStream httpIn = response.getEntity().getContent();
        StringBuffer sb = new StringBuffer();
        BufferedReader bin = new BufferedReader(new InputStreamReader(httpIn));
        try {
            String line = null;
            // readLine drops line breaks, so a body of "a\nb" comes back as "ab"; the reader
            // decodes with the platform default charset.
            while ((line = bin.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } finally {
            bin.close();
        }
    }

    /**
     * Hands GlobalDialog a lazily built progress dialog and keeps it, so onPostExecute can dismiss
     * that same instance.
     */
    private final class ProgressDialogHolder implements GlobalDialog.DialogCreator {
        ProgressDialog dialog;

        @Override
        public final Dialog create(final Context context) {
            // Repeated create calls return the first dialog instead of building another; it is not
            // cancelable, so it stays up until code dismisses it.
            if (dialog == null) {
                dialog = new ProgressDialog(context);
                dialog.setMessage(context.getString(R.string.http_connecting));
                dialog.setCancelable(false);
            }
            return dialog;
        }
    }

    /**
     * Sets Basic auth on the target auth state before sending, but only when no scheme is chosen
     * yet and the provider holds credentials for the target host and port.
     */
    final class AuthInterceptor implements HttpRequestInterceptor {
        public final void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
            Log.d("RequestInterceptor " + request);
            // These string keys are the HttpClient context attributes for the target auth state,
            // the credentials provider and the target host.
            AuthState authState = (AuthState) context.getAttribute("http.auth.target-scope");
            CredentialsProvider credsProvider = (CredentialsProvider) context.getAttribute("http.auth.credentials-provider");
            HttpHost targetHost = (HttpHost) context.getAttribute("http.target_host");
            if (authState.getAuthScheme() == null) {
                Credentials creds = credsProvider.getCredentials(new AuthScope(targetHost.getHostName(), targetHost.getPort()));
                // With the any-host scope set in executeRequest, this lookup finds the stored
                // credentials for every host.
                if (creds != null) {
                    authState.setAuthScheme(new BasicScheme());
                    authState.setCredentials(creds);
                }
            }
        }
    }
}
