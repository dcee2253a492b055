// Stand-in for the phone's media store (the MediaStore provider, authority "media"), which
// Robolectric lacks: the pictures the gallery shares from, each a file on this machine under a
// content URI (content://media/external/images/media/ID). A run adds a picture with addPicture; a
// query of its URI answers its file path (_data), name and MIME type (a video's for an .mp4 file). Set up with
// Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY).
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaProvider extends ContentProvider {

    private static final List<File> pictures = new ArrayList<>();

    /** Adds a picture file and answers the content URI the gallery shares it under. */
    public static synchronized Uri addPicture(File file) {
        pictures.add(file);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pictures.size());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String[] columns = projection != null ? projection
                : new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE};
        MatrixCursor cursor = new MatrixCursor(columns);
        File file = picture(uri);
        if (file != null) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = MediaStore.Images.Media.DATA.equals(columns[i]) ? file.getPath()
                        : MediaStore.Images.Media.DISPLAY_NAME.equals(columns[i]) ? file.getName()
                        : MediaStore.Images.Media.MIME_TYPE.equals(columns[i]) ? getType(uri) : null;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public synchronized String getType(Uri uri) {
        File file = picture(uri);
        return file == null ? null : file.getName().endsWith(".png") ? "image/png"
                : file.getName().endsWith(".mp4") ? "video/mp4" : "image/jpeg";
    }

    private static File picture(Uri uri) {
        long id;
        try {
            id = ContentUris.parseId(uri);
        } catch (RuntimeException e) {
            return null;
        }
        return id >= 1 && id <= pictures.size() ? pictures.get((int) id - 1) : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
