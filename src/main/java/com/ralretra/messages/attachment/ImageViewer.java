/*
 * Full-screen activity that shows either a contact's photo or an image file passed as a URI
 * string. Callers fill the intent with putUriExtra or putContactExtra, and onCreate tries the
 * contact first. Otherwise it decodes the file once, only to learn its size.
 * updateLayoutForOrientation then sizes the ImageView to the screen's width in portrait or its
 * height in landscape and hands the URI to the shared image loader. onConfigurationChanged repeats
 * this after measuring the screen again, and contact photos that load later reach the view through
 * ImageCallback on the main thread.
 */
package com.ralretra.messages.attachment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralretra.BaseActionBarActivity;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.contacts.Contact;
import com.ralretra.messages.items.AttachmentRow;
import com.ralretra.util.BitmapCallbacks;

/**
 * Shows an image file or a contact's avatar full screen.
 * Any touch closes the viewer.
 */
public class ImageViewer extends BaseActionBarActivity {

    private Contact contact;
    private ImageView imageView;
    private Bitmap bitmap;
    private Uri uri;
    private LinearLayout containerLayout;
    private int screenWidth, screenHeight, imageHeight, imageWidth;
    /**
     * Static flag set in onCreate and cleared in onDestroy, and read through isVisible.
     */
    private static boolean sVisible = false;

    protected com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    /**
     * Callback for the image load.
     */
    private final ImageCallback callback = new ImageCallback();
    /**
     * Created with the field initializers on the thread that constructs the activity, so posted
     * runnables run on that thread.
     */
    private Handler handler = new Handler();

    public static void putUriExtra(Intent intent, String uri) {
        intent.putExtra("extra_uri", uri);
    }

    /**
     * Only the id travels in the intent; onCreate looks the contact up again.
     */
    public static void putContactExtra(Intent intent, Contact contact) {
        intent.putExtra("extra_contact_id", contact.getId());
    }

    /**
     * Receives the loaded photo on the loader's thread and posts itself, so the ImageView is set
     * on the handler's thread.
     */
    private final class ImageCallback implements BitmapCallbacks.BitmapCallback<Contact.Entry>, Runnable {
        /**
         * Set by onPause when the activity is finishing, so bitmaps that arrive later are dropped.
         */
        boolean finishing;
        private Bitmap pendingBitmap;

        @Override
        public final void onBitmapLoaded(final Bitmap bitmap) {
            if (!finishing) {
                if (bitmap != null) {
                    pendingBitmap = bitmap;
                    handler.post(this);
                }
            }
        }

        @Override
        public final void run() {
            // pendingBitmap holds only the latest bitmap when several arrive before this runs.
            bitmap = pendingBitmap;

            if (pendingBitmap != null)
                imageView.setImageBitmap(bitmap);
            Log.e("Bitmap exist in callback");

        }
    }

    @Override
    protected void onPause() {
        if (isFinishing()) {
            callback.finishing = true;
        }
        super.onPause();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sVisible = true;
        setContentView(R.layout.image_viewer);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        this.imageView = (ImageView) findViewById(com.ralretra.mjsip.R.id.image);
        containerLayout = (LinearLayout) findViewById(R.id.layout);

        String uriStr = getIntent().getStringExtra("extra_uri");
        if (uriStr != null) {
            uri = Uri.parse(uriStr);
        }
        // Without a contact id extra the lookup uses -1.
        contact = contactsManager.findContactById(getIntent().getLongExtra("extra_contact_id", -1), true);

        // This must run after containerLayout is found, since updateScreenSize measures only when
        // it is non-null.
        updateScreenSize();

        if (contact != null) {
            Contact.Entry phone = contact.getDefaultEntry();

            // Falls back to the first entry when there is no default one.
            if (phone == null && contact.getEntries().size() > 0) {
                phone = contact.getEntries().get(0);
            }

            setActionBarTitle(contact.getName());

            if (phone != null) {
                Log.v("ContactInfoActivity load avatar for phone: " + phone.uri);

                // A bitmap returned here is shown at once; otherwise the callback delivers it
                // later.
                Bitmap bitmap = contactsManager.loadPhoto(phone, callback);

                if (bitmap != null) {
                    this.bitmap = bitmap;
                    imageView.setImageBitmap(this.bitmap);
                }
            }

        } else {

            // The full decode is used only for the dimensions and is recycled at once; the image
            // loader displays the file afterwards.
            bitmap = uri != null ? BitmapFactory.decodeFile(uri.getPath()) : null;
            boolean bitmapAvailable = false;

            if (bitmap != null) {
                bitmapAvailable = true;
            }

            if (bitmapAvailable) {
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
                bitmap.recycle();
            }

            if (bitmapAvailable) {
                updateLayoutForOrientation(this.getResources().getConfiguration().orientation);
            } else {
                // A missing or undecodable file closes the viewer after a short notice.
                Toast.makeText(this, R.string.image_not_ready, Toast.LENGTH_SHORT)
                        .show();
                finish();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        sVisible = false;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * API 13 and above use Display.getSize; older versions use the width and height getters.
     */
    private void updateScreenSize() {
        if (containerLayout != null) {

            int sdk = Build.VERSION.SDK_INT;

            if (sdk >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                screenWidth = size.x;
                screenHeight = size.y;
            } else {
                screenWidth = getWindowManager().getDefaultDisplay().getWidth();
                screenHeight = getWindowManager().getDefaultDisplay().getHeight();
            }
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {

        // update layout in new orientation
        updateScreenSize();
        // The screen size is refreshed first so the layout uses the new dimensions.
        updateLayoutForOrientation(newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Update layout in landscape/portrait orientation
     *
     * @param orientation orientation select for view update
     */
    private void updateLayoutForOrientation(int orientation) {

        // For example, an 800x600 image has a ratio of 0.75. In landscape with a 720-pixel screen
        // height the view becomes 960x720, and in portrait with a 1080-pixel width it becomes
        // 1080x810. With no known image size, as on the contact path, nothing is resized or
        // loaded.
        double aspectRatio;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            if (imageView != null && screenHeight > 0 && imageWidth > 0 && imageHeight > 0) {
                aspectRatio = (double) imageHeight / (double) imageWidth;

                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.width = (int) ((double) screenHeight / aspectRatio);
                layoutParams.height = screenHeight;
                imageView.setLayoutParams(layoutParams);
                loadImage(uri);
            }
            Log.d("Orientation: Landscape");
        } else {
            if (imageView != null && screenWidth > 0 && imageWidth > 0 && imageHeight > 0) {

                aspectRatio = (float) imageHeight / (float) imageWidth;

                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.width = screenWidth;
                layoutParams.height = (int) ((float) screenWidth * (float) aspectRatio);
                imageView.setLayoutParams(layoutParams);
                loadImage(uri);
            }

            Log.d("Orientation: Portrait");
        }
        imageView.invalidate();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // One gesture delivers several events, so finish is called only once.
        if (!isFinishing()) {
            finish();
        }
        return super.onTouchEvent(event);
    }


    /**
     * Uses the shared display options of attachment rows; a null URI shows nothing.
     */
    private void loadImage(Uri localUri) {
        Log.d("xxx start inJustDecodeBounds");
        if (localUri != null) {
            String uriString = localUri.toString();
            imageLoader.displayImage(uriString, imageView, AttachmentRow.displayOptions);
        }
    }


    public static boolean isVisible() {
        return sVisible;
    }

    @Override
    public final String getTitleText() {
        return getString(R.string.image_viewer);
    }
}
