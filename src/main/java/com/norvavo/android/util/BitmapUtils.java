package com.norvavo.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;

import com.norvavo.android.R;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.log.LibLog;
import com.norvavo.android.report.BitmapCompressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Class handling reading Bitmaps from files, websites, and providing methods to write & edit them
 */
public class BitmapUtils {
    // General constants
    private static final String TAG = BitmapUtils.class.getSimpleName();
    private Context context;

    /**
     * Retrieve an instance of BitmapUtils
     * @param context Caller's Context
     * @return Instance of {@link BitmapUtils}
     */
    public static BitmapUtils newInstance(Context context) {
        return new BitmapUtils(context);
    }

    /**
     * Private BitmapUtils constructor
     * @param context Caller's Context
     */
    private BitmapUtils(Context context) {
        this.context = context;
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect; any exception gives false, and the
     * stream is closed in every case.
     */
    public boolean writeBitmap(Bitmap bitmap, File file) {
        FileOutputStream output = null;

        boolean ret = false;
        try {
            output = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            ret = true;
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * Maps the EXIF orientation to 90, 180 or 270; any other value, a missing tag or an unreadable
     * file gives 0.
     */
    int readExifRotation(File file) {
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch(IOException e) {
            // ignore
        }
        return rotation;
    }

    /**
     * Decodes bounds only, so no pixel memory is used. Taller than wide gives 7, anything else
     * gives 6, including squares and files that cannot be decoded.
     */
    public int getScreenOrientationForBitmap(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        if (options.outWidth < options.outHeight) {
            // portrait
            return 7;
        } else {
            // landscape
            return 6;
        }
    }

    /**
     * Landscape bitmaps get the portrait screen size swapped; squares keep portrait. Example:
     * screen 1080x1920 with bitmap 4000x3000 gives 1920x1080.
     */
    public Point getBitmapSizeForPhoto(Bitmap bitmap) {
        Point portraitScreenSize = DaggerInjector.get().getScreenSizePortrait();
        Point bitmapSize = new Point();
        if (bitmap.getWidth() > bitmap.getHeight()) {
            bitmapSize.set(portraitScreenSize.y, portraitScreenSize.x);
        } else {
            bitmapSize.set(portraitScreenSize.x, portraitScreenSize.y);
        }
        return bitmapSize;
    }

    /**
     * bitmap must not be null: sizing runs before the try block, so null throws instead of
     * returning false.
     */
    boolean safeCopyAndTrim(Bitmap bitmap, File target, int rotationRequiredToEnsurePortrait) {
        boolean ret = false;
        Point size = getBitmapSizeForPhoto(bitmap);
        LibLog.d(TAG, "Screen portrait size "+size.x+"x"+size.y);
        // The smaller ratio fits the whole bitmap inside the target. Example: target 1920x1080,
        // bitmap 4000x3000 gives min(0.48, 0.36) = 0.36, drawn at 1440x1080.
        float aspect = Math.min((float)size.x / bitmap.getWidth(), (float)size.y / bitmap.getHeight());
        LibLog.d(TAG, "Ratio "+aspect);
        float portaitWidth = bitmap.getWidth() * aspect;
        float portaitHeight = bitmap.getHeight() * aspect;
        // Centres the scaled image; in the example tx = (1920 - 1440) / 2 = 240 and ty = 0, and
        // the margins stay white.
        float tx = (size.x - portaitWidth) / 2;
        float ty = (size.y - portaitHeight) / 2;
        LibLog.d(TAG, "Translation "+tx+"x"+ty);
        try {
            // RGB_565 keeps no alpha, so transparent parts of the source come out white from the
            // fill below.
            Bitmap target1 = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(target1);
            canvas.drawColor(Color.WHITE);
            canvas.translate(tx, ty);
            canvas.scale(aspect, aspect);
            canvas.drawBitmap(bitmap, 0, 0, null);
            // The source is recycled here, so callers must not use it afterwards; if something
            // throws earlier it is left unrecycled.
            bitmap.recycle();


            ret = BitmapCompressor.rotateAndCompress(target, rotationRequiredToEnsurePortrait, target1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public boolean copyAndTrim(String filePathOrUri, File target) {
        Uri uri = Uri.parse(filePathOrUri);
        // No scheme means a plain file path; anything else goes through java.net.URL, which throws
        // for schemes it does not know, and false is returned.
        if(uri.getScheme() == null) {
            return copyAndTrim(new File(uri.toString()), target);
        } else {
            return copyAndTrim(uri, target);
        }
    }

    public boolean copyAndTrim(Uri source, File target) {
        boolean ret = false;
        InputStream input = null;
        try {
            URL url = new URL(source.toString());
            input = url.openStream();
            // Rotation is 0 because EXIF is not read from streamed sources.
            ret = safeCopyAndTrim(decode(input), target, 0);
        } catch(Exception e) {
            LibLog.e(TAG, "Cannot import "+source);
        } finally {
            if(input != null) {
                try {
                    input.close();
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * Copies the contents of one Bitmap file to another Bitmap file, adding a border
     * @param source File with the Bitmap data to be copied
     * @param target File to be written
     * @return True if succeeded, false if failed
     */
    public boolean copyAndTrim(File source, File target) {
        boolean ret = false;
        // A missing or empty file reports length 0 and returns false without decoding.
        if(source.length() > 0) {
            Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
            if (bitmap != null) {
                ret = safeCopyAndTrim(bitmap, target, readExifRotation(source));
            }
        }
        return ret;
    }

    /**
     * baseFile is the base and overlayFile is drawn over it from the top-left; the result is a
     * mutable ARGB_8888 copy and both decoded inputs are recycled.
     */
    public Bitmap mergeBitmaps(File overlayFile, File baseFile) {
        Bitmap base = BitmapFactory.decodeFile(baseFile.getAbsolutePath());
        Bitmap mutable = base.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap overlay = BitmapFactory.decodeFile(overlayFile.getAbsolutePath());
        Canvas canvas = new Canvas(mutable);
        canvas.drawBitmap(overlay, 0, 0, new Paint());
        base.recycle();
        overlay.recycle();
        return mutable;
    }

    /**
     * Get a Bitmap from the filePath provided
     * @param filePath The location of the file to be converted
     * @return {@link Bitmap} if successful, null if unsuccessful
     */
    public Bitmap decode(String filePath) {
        Bitmap bitmap = null;

        try {
            if (filePath != null) {
                bitmap = BitmapFactory.decodeFile(filePath);
            }
        } catch (Exception e) {} // decodeFile returns null if the file cannot be parsed

        return bitmap;
    }

    /**
     * Get a Bitmap from a resource file
     * @param resId ID of the resource containing the Bitmap data
     * @return {@link Bitmap} if successful, null if unsuccessful
     */
    public Bitmap decode(int resId) {
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        } catch (Exception e) {} // decodeResource returns null if the resource cannot be parsed

        return bitmap;
    }

    /**
     * Create a Bitmap from the provided InputStream
     * @param is Input stream to be read
     * @return {@link Bitmap} if successful, null if unsuccessful
     */
    public Bitmap decode(InputStream is) {
        Bitmap bitmap = null;

        try {
            if (is != null) {
                bitmap = BitmapFactory.decodeStream(is);
            }
        } catch (Exception e) {} // decodeStream returns null if the input stream cannot be correctly decoded

        return bitmap;
    }

    /**
     * Create a scaled version of the provided Bitmap
     * @param bitmap Scale the Bitmap according to what the content size should be
     * @return {@link Bitmap} if successful, null if unsuccessful
     */
    private Bitmap scale(Bitmap bitmap) {
        Bitmap croppedBitmap = null;

        try {
            // Keeps the aspect ratio at a fixed height. Example: height 200 on a 1080x1920 bitmap
            // gives scale 0.104 and width 112 after truncation.
            float desiredHeight = context.getResources().getDimension(R.dimen.applause_screenshot_height);
            float scale = desiredHeight / bitmap.getHeight();
            int desiredWidth = (int) (scale * bitmap.getWidth());

            croppedBitmap = Bitmap.createScaledBitmap(bitmap, desiredWidth, (int) desiredHeight, true);
        } catch (Exception e) { } // null is returned if the bitmap cannot be scaled

        return croppedBitmap;
    }

    /**
     * Scale the Bitmap at the provided file to the screenshot height
     * @param filePath File path of the Bitmap to be scaled
     * @return {@link Bitmap} if successful, null if unsuccessful
     */
    public Bitmap decodeScaled(String filePath) {
        Bitmap bitmap = decode(filePath);
        if (bitmap == null) return null;
        // scale returns null on failure, and then null is returned; the unscaled source is
        // recycled either way.
        Bitmap scaled = scale(bitmap);
        bitmap.recycle();
        return scaled;
    }

    /**
     * Create a thumbnail of the video at the provided path, scaled to the screenshot height
     * @param videoUri Path of the video
     * @return {@link Bitmap} if successful, null if unsuccessful
     */
    @SuppressWarnings("deprecation")
    public Bitmap decodeVideo(String videoUri) {
        // kind 2: full screen thumbnail
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoUri, 2);
        if (bitmap == null) return null;
        Bitmap scaled = scale(bitmap);
        bitmap.recycle();
        return scaled;
    }
}
