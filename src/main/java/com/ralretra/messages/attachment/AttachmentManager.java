/*
 * Moves chat attachments between the device and the server over HTTP and tracks transfer progress
 * for each resource. uploadFile posts a local file as a hand-built multipart body through
 * HttpURLConnection. downloadAttachment and downloadFile post a resource id with Apache HttpClient
 * and stream the reply into the attachments directory. All three share progressMap through
 * setProgress, getProgress and updateProgress, and push changes to every registered
 * AttachmentListener through notifyProgress. Static helpers build and parse the "~[ATT ...]"
 * message tags and copy files; an uploaded file's name, without its extension, must parse as a
 * long.
 */
package com.ralretra.messages.attachment;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.networking.http.ClientInfo;
import com.ralretra.settings.SipSettings;
import com.ralretra.util.DateFormatter;
import com.ralretra.util.StorageUtils;
import com.ralretra.util.StringUtils;
import com.ralretra.util.camera.StreamUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * One instance holds the progress state, and the two download methods are synchronized on it, so
 * an instance runs only one download at a time.
 */
public final class AttachmentManager {

    /**
     * Chunk size of 51,200 bytes, used for reading the upload file and for the download copy
     * buffers.
     */
    private static final int BUFFER_SIZE = 50 * 1024;
    /**
     * A new progress value is reported only when it exceeds the stored one by more than this many
     * percentage points.
     */
    private static final int PROGRESS_PRECISION = 5;

    /**
     * Percent values sent to listeners run from 0 to 100; -1 is what getProgress returns for an
     * absent entry, and setProgress takes it as the signal to remove one.
     */
    public static final Integer PROGRESS_COMPLETE = 100;
    public static final Integer PROGRESS_FAILED = -1;
    public static final Integer PROGRESS_NONE = 0;

    /**
     * Groups are: 1 resource id, 2 type, 3 extension (word characters and dots), 4 optional
     * orientation, 5 optional caption. The tag must start with a single "~" not preceded by
     * another one. The caption runs to the first "']", so of the two tags the sender writes (its
     * local one, then the server's) the last one's id and caption are read.
     */
    public static final Pattern ATTACHMENT_PATTERN = Pattern.compile("(?:(?:(?<!~)~{1}\\[ATT RID:\\'(\\d+)\\' type:\\'(\\d+)\\' ext:\\'([\\w\\.]+)\\'(?: or:\\'(\\d+)\\')?(?: caption:\\'(.+?)\\')?\\])+)");

    /**
     * Maps resource id to the last stored percentage; entries are removed rather than set to -1.
     */
    private final HashMap<Long, Integer> progressMap = new HashMap();
    /**
     * Copy-on-write, so notifyProgress iterates a snapshot and listeners may register or
     * unregister during a callback without a ConcurrentModificationException.
     */
    public final CopyOnWriteArraySet<AttachmentListener> listeners = new CopyOnWriteArraySet<AttachmentListener>();
    private Context context;


    public AttachmentManager(Context context) {
        this.context = context;
    }

    /**
     * Each listener runs on the calling thread, which for transfers is the thread doing the
     * network I/O.
     */
    private void notifyProgress(Long id, int progress) {
        for (AttachmentListener listener : this.listeners) {
            listener.onItemChanged(id, progress);
        }
    }

    /**
     * A narrowing cast that refuses to truncate: for example 3,000,000,000 does not survive the
     * round trip and raises IllegalArgumentException.
     */
    private static int toInt(long value) {
        int result = (int) value;
        if ((long) result != value) {
            throw new IllegalArgumentException(value + " cannot be cast to int without changing its value.");
        }
        return result;
    }

    /**
     * Returns the server's response body, or "999" when the transfer throws before any body is
     * read. The file name between the last slash and the last dot becomes the progress id, e.g.
     * ".../1234.jpg" gives 1234. A non-numeric name throws NumberFormatException before the try
     * block, so it reaches the caller and no progress is recorded.
     */
    public final String uploadFile(String filePath, String contactNumber, String fileMimeType) {
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";
        int bytesRead, bytesAvailable, totalBytesRead;
        int bufferSize;
        byte[] buffer;
        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;
        InputStream is = null;
        FileInputStream in = null;
        String response = "";
        String msg = null;
        int resp = -1;
        SipSettings sipSettings = VippieApplication.getSettings();
        Long id = Long.parseLong(getFileNameWithoutExtension(filePath));

        // Storing 0 rather than leaving the entry absent means the first chunk must pass 5% to be
        // reported.
        setProgress(id, PROGRESS_NONE);
        notifyProgress(id, PROGRESS_NONE);
        String fileName = "";

        try {
            fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            final File file = new File(filePath);
            in = new FileInputStream(file);
            bytesAvailable = in.available();

            // The endpoint URL comes from the name resolver.
            connection = (HttpURLConnection) new URL(VippieApplication.getNameResolver().resolveName("/upload.ashx")).openConnection();

            String postData = "";
            // Form fields: "l" carries the account user name and "r" the recipient number,
            // followed by the headers of the file part. The file bytes follow this prefix, and the
            // tail closes the boundary.
            postData += twoHyphens + boundary + lineEnd;
            postData += "Content-Disposition: form-data; name=\"l\"" + lineEnd;
            postData += lineEnd;
            postData += sipSettings.getUserName() + lineEnd;
            postData += twoHyphens + boundary + lineEnd;
            postData += "Content-Disposition: form-data; name=\"r\"" + lineEnd;
            postData += lineEnd;
            postData += contactNumber + lineEnd;
            postData += twoHyphens + boundary + lineEnd;
            postData += "Content-Disposition: attachment; name=\"datafile\"; filename=\"" + fileName + "\"" + lineEnd + "Content-Type: " + fileMimeType + lineEnd;
            postData += lineEnd;
            // Closing delimiter of 13 bytes: CRLF, "--*****--", CRLF.
            final String tail = lineEnd + twoHyphens + boundary + twoHyphens + lineEnd;

            // Fixed-length streaming needs the exact body length, e.g. a 180-byte prefix, a
            // 1,000-byte file and the 13-byte tail give 1,193. Totals beyond Integer.MAX_VALUE
            // make toInt throw, which lands in the catch block.
            final long fixedLengthStreamingMode = postData.getBytes().length + file.length() + tail.getBytes().length;

            connection.setFixedLengthStreamingMode(toInt(fixedLengthStreamingMode));
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setDefaultUseCaches(false);
            // Keep-alive is switched off process-wide for this request and switched back on after
            // the try/catch, on both success and failure.
            System.setProperty("http.keepAlive", "false");
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", ClientInfo.userAgent());

            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            connection.setRequestProperty("Content-Length", String.valueOf(fixedLengthStreamingMode));

            // The Basic credentials are Base64-encoded without line breaks, since a wrapped value
            // would split the header.
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString("USERNAME:PASSWORD".getBytes(), Base64.NO_WRAP));

            // The Connection: close header is only requested above API level 13.
            if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > 13) {
                connection.setRequestProperty("Connection", "close");
            }

            Log.d("AttachmentManager: fixedLength in streming mode set to: " + fixedLengthStreamingMode + "first read available was: " + bytesAvailable);

            // Opening the output stream starts the request, so every header must be set above this
            // point.
            outputStream = new DataOutputStream(connection.getOutputStream());

            outputStream.writeBytes(postData);

            // Read file
            bufferSize = Math.min(bytesAvailable, BUFFER_SIZE);
            buffer = new byte[bufferSize];

            // An empty file reads 0 bytes here and skips the loop, so updateProgress never divides
            // by a zero size.
            bytesRead = in.read(buffer, 0, bufferSize);
            totalBytesRead = 0;
            final long fileSize = file.length();

            // Each chunk is flushed and followed by a yield, so progress updates follow the bytes
            // handed to the connection.
            while (bytesRead > 0) {
                outputStream.write(buffer, 0, bufferSize);
                outputStream.flush();
                Thread.yield();
                totalBytesRead += bytesRead;
                updateProgress(id, fileSize, totalBytesRead);
                bufferSize = Math.min(in.available(), BUFFER_SIZE);
                bytesRead = in.read(buffer, 0, bufferSize);
            }

            // Drop the stored progress and report completion to listeners
            setProgress(id, PROGRESS_FAILED);
            notifyProgress(id, PROGRESS_COMPLETE);

            // The tail goes out only after the file data, matching the length declared above.
            outputStream.writeBytes(tail);

            Log.i("File is written");
            in.close();
            outputStream.flush();
            is = connection.getInputStream();

            // Each byte becomes one char, so multi-byte UTF-8 text in the reply is not decoded as
            // such.
            StringBuffer stringBuffer = new StringBuffer();
            int ch;
            while ((ch = is.read()) != -1) {
                stringBuffer.append((char) ch);
            }
            response = stringBuffer.toString();
            Log.i("Response " + response);

            // The status code and message are only logged below; the caller sees just the body.
            resp = connection.getResponseCode();
            msg = connection.getResponseMessage();
            connection.disconnect();

            outputStream.close();

            is.close();

        } catch (Throwable t) {

            Log.e("Attachment manager: error sending file to WA ", t);
            // Listeners receive PROGRESS_COMPLETE here, as on success; the returned body is what
            // tells the two outcomes apart.
            setProgress(id, PROGRESS_FAILED);
            notifyProgress(id, PROGRESS_COMPLETE);

            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(outputStream);
            StreamUtils.closeQuietly(is);
            if (connection != null)
                connection.disconnect();
            // A body read before the failure is kept; only an empty one becomes "999".
            if (StringUtils.isNull(response)) {
                response = "999";
            }
        }

        System.setProperty("http.keepAlive", "true");

        Log.d("FileManager: send file response: " + msg + " code: " + resp + "filename was: " + fileName);

        return response;
    }

    /**
     * Returns null without a request when progressMap already holds 100 for this id. Returns
     * "error" when the request itself fails, "200" on an OK status (even if saving the body then
     * fails), and null for any other status. Width and height must both be positive to request a
     * thumbnail, which is saved under a "thumb_" prefix.
     */
    public final synchronized String downloadAttachment(String contactNumber, long fileId, int thumbnailWidth, int thumbnalHeight, String fileMimeType) {
        String response = null;
        String filePrefix = "";

        if (getProgress(fileId) == PROGRESS_COMPLETE) {
            return response;
        }

        HttpClient client = new DefaultHttpClient();
        HttpPost request = new HttpPost(VippieApplication.getNameResolver().resolveName("/download.ashx"));
        request.setHeader("Authorization", "Basic " + Base64.encodeToString("USERNAME:PASSWORD".getBytes(), Base64.NO_WRAP));
        request.setHeader("User-Agent", ClientInfo.userAgent());

        MultipartEntity multipartEntity = new MultipartEntity();

        try {

            // Parts are UTF-8 text: "id" is the resource id and "l" the contact number.
            multipartEntity.addPart("id", new StringBody(String.valueOf(fileId), "text/plain", Charset.forName("UTF-8")));
            multipartEntity.addPart("l", new StringBody(contactNumber, "text/plain", Charset.forName("UTF-8")));

            if (thumbnailWidth > 0 && thumbnalHeight > 0) {
                multipartEntity.addPart("w", new StringBody(String.valueOf(thumbnailWidth), "text/plain", Charset.forName("UTF-8")));
                multipartEntity.addPart("h", new StringBody(String.valueOf(thumbnalHeight), "text/plain", Charset.forName("UTF-8")));
                filePrefix = "thumb_";
            }

        } catch (UnsupportedEncodingException e1) {
            // The exception is only logged; the request then goes out with whatever parts were
            // already added.
            e1.printStackTrace();
        }

        request.setEntity(multipartEntity);

        HttpResponse httpResponse = null;

        try {
            httpResponse = client.execute(request);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            // The connection manager is shut down on every exit path, including these early
            // returns.
            client.getConnectionManager().shutdown();
            return "error";
        } catch (IOException e) {
            e.printStackTrace();
            client.getConnectionManager().shutdown();
            return "error";
        }

        Log.d("File get response from httpResponse: " + httpResponse.getStatusLine().getStatusCode());

        // Only status 200 saves the body, and the code is compared as text.
        if (httpResponse != null && "200".equals(String.valueOf(httpResponse.getStatusLine().getStatusCode()))) {
            response = String.valueOf(httpResponse.getStatusLine().getStatusCode());

            // The suffix is appended exactly as given, e.g. prefix "thumb_", id 42 and ".png" give
            // "thumb_42.png" inside the attachments directory.
            final String fileName = StorageUtils.resolvePath("attachments/") + filePrefix + fileId + fileMimeType;
            final File file = new File(fileName);
            OutputStream outputStream = null;
            InputStream inputStream = null;
            try {

                long file_size;
                int total = 0;
                int count;

                outputStream = new FileOutputStream(file);
                inputStream = httpResponse.getEntity().getContent();

                // This length is the denominator of the percentage computed in updateProgress.
                file_size = httpResponse.getEntity().getContentLength();

                final byte[] buffer = new byte[BUFFER_SIZE];
                while ((count = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, count);
                    total += count;
                    updateProgress(fileId, file_size, total);
                }

                // Storing 100 is what makes a later call for this id return early.
                setProgress(fileId, PROGRESS_COMPLETE);
                notifyProgress(fileId, PROGRESS_COMPLETE);

                outputStream.close();
                inputStream.close();

            } catch (final Throwable e) {
                Log.e("AttachmentManager error downloading file", e);
                StreamUtils.closeQuietly(outputStream);
                StreamUtils.closeQuietly(inputStream);
                // The partial file is deleted so no truncated file is left under the final name;
                // listeners are not notified on this path.
                if (file.exists()) {
                    file.delete();
                }
                setProgress(fileId, PROGRESS_FAILED);
            }
        } else {
            response = null;
        }

        client.getConnectionManager().shutdown();
        return response;
    }

    /**
     * Sends the same request as downloadAttachment, without thumbnail parts or the early return
     * for completed ids. The body is saved as the id followed by type, and the method returns
     * "200", "error" or null as downloadAttachment does.
     */
    public final synchronized String downloadFile(String contactNumber, long fileId, String type) {
        String responseCode = null;

        HttpClient client = new DefaultHttpClient();
        HttpPost request = new HttpPost(VippieApplication.getNameResolver().resolveName("/download.ashx"));
        request.setHeader("Authorization", "Basic " + Base64.encodeToString("USERNAME:PASSWORD".getBytes(), Base64.NO_WRAP));
        request.setHeader("User-Agent", ClientInfo.userAgent());

        MultipartEntity multipartEntity = new MultipartEntity();

        try {

            multipartEntity.addPart("id", new StringBody(String.valueOf(fileId), "text/plain", Charset.forName("UTF-8")));
            multipartEntity.addPart("l", new StringBody(contactNumber, "text/plain", Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        request.setEntity(multipartEntity);

        HttpResponse httpResponse = null;

        try {
            httpResponse = client.execute(request);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            client.getConnectionManager().shutdown();
            return "error";
        } catch (IOException e) {
            e.printStackTrace();
            client.getConnectionManager().shutdown();
            return "error";
        }

        Log.d("File get response from httpResponse: " + httpResponse.getStatusLine().getStatusCode() + " file: " + fileId + "" + type);

        if (httpResponse != null && "200".equals(String.valueOf(httpResponse.getStatusLine().getStatusCode()))) {
            responseCode = String.valueOf(httpResponse.getStatusLine().getStatusCode());

            final String fileName = StorageUtils.resolvePath("attachments/") + fileId + type;
            final File file = new File(fileName);
            OutputStream outputStream = null;
            InputStream inputStream = null;
            try {

                long file_size;
                int total = 0;
                int count;
                outputStream = new FileOutputStream(file);
                inputStream = httpResponse.getEntity().getContent();

                file_size = httpResponse.getEntity().getContentLength();

                final byte[] buffer = new byte[BUFFER_SIZE];
                while ((count = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, count);
                    total += count;
                    updateProgress(fileId, file_size, total);
                }

                // Unlike downloadAttachment, the entry is removed after success, so getProgress
                // returns -1 and a repeat call downloads again.
                setProgress(fileId, PROGRESS_FAILED);
                notifyProgress(fileId, PROGRESS_COMPLETE);

                outputStream.close();
                inputStream.close();

            } catch (final Throwable e) {
                Log.e("AttachmentManager error downloading file", e);
                StreamUtils.closeQuietly(outputStream);
                StreamUtils.closeQuietly(inputStream);
                if (file.exists()) {
                    file.delete();
                }
                setProgress(fileId, PROGRESS_FAILED);
            }
        } else {
            responseCode = null;
        }

        client.getConnectionManager().shutdown();

        return responseCode;
    }

    /**
     * Computes the percentage of totalSize done, e.g. 30,000 of 200,000 bytes gives 15. With 0
     * stored, 15 is more than 5 points up, so listeners get 15 and it is stored; a later 18 (3
     * points up) is skipped. Listeners are notified before the map is updated.
     */
    private void updateProgress(long fileId, long totalSize, int bytesReaten) {
        int progress = toInt((bytesReaten * 100L) / totalSize);
        if (progress - getProgress(fileId) > PROGRESS_PRECISION) {
            notifyProgress(fileId, progress);
            setProgress(fileId, progress);
        }
    }

    /**
     * Orientation is always written as 0. The caption goes in verbatim and is read back by the
     * caption group of ATTACHMENT_PATTERN. For example, (42, 1, "jpg", null) gives "~[ATT
     * RID:'42' type:'1' ext:'jpg' or:'0']".
     */
    public static String buildAttachmentTag(long id, int type, String extention, String text) {

        Log.d("AttachmentData setting attachement orientation to : 0");

        if (!StringUtils.isNull(text)) {
            return String.format("~[ATT RID:'%d' type:'%d' ext:'%s' or:'%d' caption:'%s']", id, type, extention, 0, text);
        } else {
            return String.format("~[ATT RID:'%d' type:'%d' ext:'%s' or:'%d']", id, type, extention, 0);
        }
    }

    /**
     * Absent ids yield PROGRESS_FAILED.
     */
    public final Integer getProgress(Long id) {
        Integer progress = this.progressMap.get(id);
        return progress == null ? PROGRESS_FAILED : progress;
    }

    /**
     * Holder for the fields of one parsed attachment tag.
     */
    public final static class Attachment {
        public long resourceId;
        public int type;
        public String extension;
        public String caption = "";
        public int orientation;

        private Attachment(long resourceId, int type, String extension, int orientation, String caption) {
            this.resourceId = resourceId;
            this.type = type;
            this.extension = extension;
            this.orientation = orientation;
            this.caption = caption;
        }

        /**
         * Returns one entry per match, or an empty array when nothing matches. A match whose RID
         * overflows long or whose type overflows int is logged and skipped, and the other matches
         * are kept. Orientation defaults to 0 when absent, and caption is null when the tag has
         * none, replacing the field's empty-string default.
         */
        public static Attachment[] parseAll(String attachmentsString) {
            final Matcher matcher = ATTACHMENT_PATTERN.matcher(attachmentsString);
            final ArrayList<Attachment> list = new ArrayList<Attachment>(5);
            while (matcher.find()) {
                    try {
                        long resourceId = Long.parseLong(matcher.group(1));
                        int type = Integer.parseInt(matcher.group(2));
                        String extension = matcher.group(3);
                        final String orientationGroup = matcher.group(4);
                        int orientation = 0;
                        if (!StringUtils.isNull(orientationGroup)) {
                            orientation = Integer.parseInt(orientationGroup);
                        }

                        String caption = matcher.group(5);
                        list.add(new Attachment(resourceId, type, extension, orientation, caption));
                    } catch (final NumberFormatException e) {
                        Log.e("AttachmentManager error parsing attachments: " + attachmentsString, e);
                    }
            }
            final Attachment[] result = new Attachment[list.size()];
            list.toArray(result);
            return result;
        }

        /**
         * Never returns null: when nothing matches it gives a placeholder with resourceId and type
         * -1 and an empty extension and caption.
         */
        public static Attachment parseFirst(String attachmentsString) {
            final Attachment[] attachments = parseAll(attachmentsString);
            return attachments.length > 0 ? attachments[0] : new Attachment(-1, -1, "", 0, "");
        }
    }

    /**
     * PROGRESS_FAILED removes the key instead of storing -1; getProgress reads an absent key back
     * as -1 anyway.
     */
    private void setProgress(long resourceId, Integer progress) {
        if (progress == PROGRESS_FAILED) {
            this.progressMap.remove(resourceId);
        } else {
            this.progressMap.put(resourceId, progress);
        }
    }

    /**
     * Returns false on any exception after closing both streams quietly. The output file is opened
     * only after the input opens, so a missing source leaves the destination untouched.
     */
    public static Boolean copyFile(String inputPath, String outputPath) {

        InputStream in = null;
        OutputStream out = null;

        try {
            in = new FileInputStream(inputPath);
            out = new FileOutputStream(outputPath);

            copyStream(in, out);
            in.close();

            out.flush();
            out.close();

        } catch (Exception e) {
            Log.e("AttachmentManager: " + e.getMessage());
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(out);
            return false;
        }

        return true;
    }

    /**
     * Copies in 1 KB steps until end of stream; closing the streams is left to the caller.
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Digits in year, day, month, hour, minute, second, millisecond order, 17 characters in all.
     */
    public static String getTimestamp() {

        Calendar cal = Calendar.getInstance();

        DateFormatter formatter = new DateFormatter("yyyyddMMHHmmssSSS");

        return formatter.formatDate(cal.getTime());
    }

    /**
     * Returns the text between the last "/" and the last "."; a name with no dot throws
     * StringIndexOutOfBoundsException.
     */
    public static String getFileNameWithoutExtension(String filePath) {
        return filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
    }

}
