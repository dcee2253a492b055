/*
 * Base for HTTP requests. Subclasses set connection parameters and read the response, while this
 * class opens the connection and its output stream and copies streams in chunks. connect must run
 * before write or newline, since both use the stream it opens. disconnect closes the stream and
 * then the connection, and connect calls it first so any earlier connection is released.
 */
package com.norvavo.android.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public abstract class AbstractRequest {
  protected static int BUF_SIZE = 16384;

  protected HttpURLConnection connection;
  protected OutputStream os;
  protected UrlWrapper urlWrapper;

  protected AbstractRequest(URL url) {
    this.urlWrapper = new UrlWrapper(url);
  }

  protected void pipe(InputStream is, OutputStream os) throws IOException {
    pipe(is, os, null);
  }

  /* Copies the stream, reporting each written chunk to the callback if given */
  protected void pipe(InputStream is, OutputStream os, FileUploadRequest.FileUploadProgressCallback callback) throws IOException {
    int n;
    byte[] buffer = new byte[BUF_SIZE];
    // The callback gets the size of each chunk written, not a running total. For example, a
    // 40000-byte stream whose reads fill the buffer reports 16384, 16384 and then 7232.
    while ((n = is.read(buffer)) != -1) {
      os.write(buffer, 0, n);
      if (callback != null)
        callback.uploadProgress(n);
    }
    os.flush();
  }

  protected void pipe(Reader reader, Writer writer) throws IOException {
    int n;
    char[] buffer = new char[BUF_SIZE];
    while ((n = reader.read(buffer)) != -1) {
      writer.write(buffer, 0, n);
    }
    writer.flush();
  }

  protected void connect() throws IOException {
    disconnect();
    connection = (HttpURLConnection)urlWrapper.openConnection();
    // Parameters must be applied before getOutputStream, because getting the stream connects, and
    // request settings can no longer be changed after that.
    setConnectionParams();
    os = connection.getOutputStream();
  }

  protected void write(String data) throws IOException {
    // Encodes with the platform default charset.
    os.write(data.getBytes());
  }

  protected void newline() throws IOException {
    write("\r\n");
  }

  protected abstract void setConnectionParams();

  public boolean isValid() {
    // Matches both http and https, in any letter case.
    return urlWrapper.getProtocol().toLowerCase().startsWith("http");
  }

  public void disconnect() throws IOException {
    if (os != null) {
      os.close();
      os = null;
    }

    if (connection != null) {
      connection.disconnect();
      connection = null;
    }
  }

  public abstract String readData() throws IOException;

  public static class UrlWrapper {
    URL url;

    public UrlWrapper(URL url) {
      this.url = url;
    }

    public URLConnection openConnection() throws IOException{
      return url.openConnection();
    }

    public String getProtocol() {
      return url.getProtocol();
    }
  }
}
