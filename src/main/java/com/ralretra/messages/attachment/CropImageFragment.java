/*
 * Shows one image in a crop view and lets the host rotate it or crop it. The image comes from a
 * "uri" or "bitmap" argument, and each result is written back over the uri's file as PNG. Rotate
 * and crop calls made before the view exists are recorded in rotatePending and cropTogglePending.
 * They are replayed in onViewCreated or once the image finishes loading. Both edits clear the
 * uri's entries from the image loader's memory cache and then go through saveBitmap.
 */
package com.ralretra.messages.attachment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.messages.items.AttachmentRow;
import com.ralretra.util.isseiaoki.simplecropview.CropImageView;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageFragment extends Fragment {

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected Uri imageUri;
    protected Bitmap imageBitmap;
    protected CropImageView cropImageView;
    /**
     * Whether crop mode is on. Only toggleCropEnabled flips it, and each flip is pushed to
     * cropImageView.
     */
    protected boolean cropEnabled = false;
    /**
     * Set when rotate or toggleCropWhenReady runs while cropImageView is still null, and cleared
     * as soon as the deferred action runs.
     */
    private boolean rotatePending, cropTogglePending;

    public boolean isRotateAllowed() {
        return true;
    }

    public boolean isCropAllowed() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The uri takes precedence; the bitmap argument is used only when no uri was passed.
        Bundle args = getArguments();
        imageUri = args.getParcelable("uri");
        imageBitmap = args.getParcelable("bitmap");

        View mainView = inflater.inflate(R.layout.image_fragment, container, false);

        cropImageView = (CropImageView) mainView.findViewById(com.ralretra.mjsip.R.id.image);
        cropImageView.setCropEnabled(cropEnabled);

        if (imageUri != null) {
        // A rotation asked for before the image was shown runs once it has loaded.
        imageLoader.displayImage(imageUri.toString(), cropImageView,
                AttachmentRow.displayOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String uri, View view, Bitmap loaded) {
                        if (rotatePending) {
                            rotatePending = false;
                            rotate();
                        }
                    }
                });
        } else {
            // With no uri there is no load callback, so a pending rotation is left for
            // onViewCreated, which finds the bitmap already set.
            if (imageBitmap != null) {
                cropImageView.setImageBitmap(imageBitmap);
            }
        }

        return mainView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Re-applies the saved mode to the view, because onSaveInstanceState and onDetach switch
        // the view's frame off without changing cropEnabled.
        if (isCropAllowed()) {
            cropImageView.setCropEnabled(cropEnabled);
        }
        if (cropTogglePending) {
            cropTogglePending = false;
            toggleCropEnabled();
        }
        // A pending rotation runs here only if an image is already showing; otherwise the load
        // callback in onCreateView runs it.
        if (rotatePending && cropImageView.getImageBitmap() != null) {
            rotatePending = false;
            rotate();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the view's frame is switched off; cropEnabled keeps its value so onViewCreated can
        // restore it.
        if (isCropAllowed()) {
            cropImageView.setCropEnabled(false);
        }
    }

    @Override
    public void onDetach() {
        if (isCropAllowed()) {
            cropImageView.setCropEnabled(false);
        }
        super.onDetach();
    }

    /**
     * Stores the uri under the "uri" key that onCreateView reads.
     */
    public static CropImageFragment newInstance(Uri uri) {
        CropImageFragment cropImageFragment = new CropImageFragment();

        Bundle args = new Bundle();
        args.putParcelable("uri", uri);

        cropImageFragment.setArguments(args);

        return cropImageFragment;
    }

    public void rotate() {
        if (cropImageView != null) {

            // rotate the view's bitmap by 270 degrees and show the result
            int degrees = CropImageView.RotateDegrees.ROTATE_270D.getValue();
            // createBitmap with this matrix builds a new bitmap with width and height swapped,
            // e.g. 400x300 becomes 300x400; filter=true smooths the resampling.
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap source = cropImageView.getImageBitmap();
            cropImageView.setImageBitmap(Bitmap.createBitmap(source, 0, 0,
                    source.getWidth(), source.getHeight(), matrix, true));
            Bitmap rotatedBitmap = cropImageView.getImageBitmap();

            // The eviction follows the image swap, so later loads of this uri read the rewritten
            // file instead of the cached unrotated pixels.
            if (imageUri != null) {
                MemoryCacheUtil.removeFromCache(imageUri.toString(), imageLoader.getMemoryCache());
            }
            saveBitmap(imageUri, rotatedBitmap);
        } else {
            // With no view yet, the rotation is remembered and replayed after the image loads or
            // in onViewCreated.
            rotatePending = true;
        }
    }

    /**
     * Toggles crop state over the cropImageView, or marks the toggle as
     * pending when cropImageView is not yet initialized
     */
    public void toggleCropWhenReady() {
        if (cropImageView != null) {
            toggleCropEnabled();
        } else {
            cropTogglePending = true;
        }
    }

    public void crop() {
        // A first call only switches the crop frame on. A second call, with the mode on, replaces
        // the image with the framed region, saves it and switches the frame off.
        if (cropEnabled) {
            // Cached entries whose key starts with this file's uri are dropped, so the old pixels
            // are not served for the overwritten file.
            MemoryCacheUtil.removeFromCache(imageUri.toString(), imageLoader.getMemoryCache());

            Bitmap croppedBitmap = cropImageView.getCroppedBitmap();
            cropImageView.setImageBitmap(croppedBitmap);
            saveBitmap(imageUri, croppedBitmap);
        }
        toggleCropEnabled();
    }

    public boolean isCropEnabled() {
        return cropEnabled;
    }

    /**
     * Keeps the field and the view's crop frame in step.
     */
    private void toggleCropEnabled() {
        cropEnabled = !cropEnabled;
        cropImageView.setCropEnabled(cropEnabled);
    }

    /**
     * Overwrites the file at path's file-system path with a PNG; PNG is lossless, so the quality
     * 100 has no effect. Synchronized so that saves on one fragment run one at a time, and
     * failures are only logged.
     */
    private synchronized void saveBitmap(Uri path, Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path.getPath());

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            Log.e("CropImageFragment problem saving bitmap", e);
        } finally {
            // Closing in finally releases the file handle even when compress throws.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                Log.e("CropImageFragment problem saving bitmap", e);
            }
        }
    }
}
