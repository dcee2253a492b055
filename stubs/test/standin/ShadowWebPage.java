// Stand-in for the web engine behind WebView, which Robolectric lacks: postUrl posts the body to
// the URL (on this machine, the web API stand-in's pages), keeps the page it answers and reports it
// loaded to the WebViewClient, as the engine does. openLink follows a link of the page as a tap on
// it would: the WebViewClient is asked first. A test names it in @Config(shadows = ...).
package standin;

import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowWebPage extends ShadowWebView {

    @RealObject
    private WebView view;
    private String pageUrl;
    private String page = "";

    @Implementation
    protected void postUrl(String url, byte[] postData) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(postData == null ? new byte[0] : postData);
        }
        try (InputStream in = connection.getInputStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        pageUrl = url;
        if (getWebViewClient() != null) {
            getWebViewClient().onPageFinished(view, url);
        }
    }

    /** The page last loaded by postUrl. */
    public String getPage() {
        return page;
    }

    /** Follows the page's first link whose text is given, as a tap on it does. */
    public void openLink(String text) throws IOException {
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("<a href=\"([^\"]*)\">" + text + "</a>").matcher(page);
        if (!link.find()) {
            throw new IOException("no link " + text);
        }
        String url = new URL(new URL(pageUrl), link.group(1)).toString();
        if (getWebViewClient() == null || !getWebViewClient().shouldOverrideUrlLoading(view, url)) {
            view.loadUrl(url);
        }
    }
}
