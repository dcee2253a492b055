package com.ralretra.util.camera;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.util.camera.image.DecodedImage;
import com.ralretra.util.isseiaoki.simplecropview.CropImageView;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Crops the image given as the intent's data and writes the crop as a JPEG to the Uri in
 * MediaStore.EXTRA_OUTPUT. With "scale" set, the crop is shrunk to fit "outputX" x "outputY".
 * Returns RESULT_OK once written, RESULT_CANCELED otherwise.
 */
public final class CropImageActivityNew extends AppCompatActivity implements View.OnClickListener {

    private CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image_activity);
        cropView = (CropImageView) findViewById(R.id.crop_image_view);
        findViewById(R.id.crop_image_save).setOnClickListener(this);
        findViewById(R.id.crop_image_cancel).setOnClickListener(this);

        Bitmap bitmap = null;
        Uri data = getIntent().getData();
        DecodedImage image = data != null ? ImageManager.getImageList(getContentResolver(), data).getImage(data) : null;
        if (image != null) {
            bitmap = image.getBitmap();
        }
        if (bitmap == null) {
            Toast.makeText(this, R.string.crop_image_error, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int degrees = ExifUtils.orientationToDegrees(image.getOrientation());
        if (degrees != 0) {
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        cropView.setImageBitmap(bitmap);
        cropView.setCropEnabled(true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.crop_image_save && save()) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private boolean save() {
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap cropped = cropView.getCroppedBitmap();
        if (output == null || cropped == null) {
            return false;
        }
        int maxWidth = getIntent().getIntExtra("outputX", 0);
        int maxHeight = getIntent().getIntExtra("outputY", 0);
        if (getIntent().getBooleanExtra("scale", false) && maxWidth > 0 && maxHeight > 0) {
            float ratio = Math.min((float) maxWidth / cropped.getWidth(), (float) maxHeight / cropped.getHeight());
            if (ratio < 1f) {
                cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropped.getWidth() * ratio)),
                        Math.max(1, Math.round(cropped.getHeight() * ratio)), true);
            }
        }
        OutputStream stream = null;
        try {
            stream = getContentResolver().openOutputStream(output);
            return stream != null && cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (IOException e) {
            Log.e("Cannot write cropped image: " + output, e);
            return false;
        } finally {
            StreamUtils.closeQuietly(stream);
        }
    }
}
