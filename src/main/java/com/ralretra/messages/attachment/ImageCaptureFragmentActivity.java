/*
 * Collects up to ten image and video attachments from the camera, the video recorder or the
 * gallery, shows them in a thumbnail grid and a swipeable pager with per-item captions, crop and
 * rotate, and returns the list to the caller. Each source is launched with startActivityForResult.
 * onActivityResult then resolves the returned content to file paths. Images go through
 * processImage to be rotated, downscaled and re-saved, and videos are added by URI, gallery ones
 * after being copied. Every addition or removal changes the shared attachments list, after which
 * refreshAttachments or the delete action notifies the grid and rebuilds the pager. Send returns
 * the list, while cancel and back delete the attachment files; the list, capture paths and
 * finishOnCancel survive recreation through saved state.
 */
package com.ralretra.messages.attachment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralretra.BaseActionBarActivity;
import com.ralretra.commons.DeviceInfo;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.messages.BaseMessagesFragment;
import com.ralretra.util.StorageUtils;
import com.ralretra.util.StringUtils;
import com.ralretra.util.camera.image.DecodedImage;
import com.ralretra.util.camera.ExifUtils;
import com.ralretra.util.camera.ImageManager;
import com.ralretra.util.camera.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageCaptureFragmentActivity extends BaseActionBarActivity {
    /**
     * Callbacks handed to ImageRecyclerAdapter, so a thumbnail can move the pager or ask for the
     * photo, video and gallery chooser.
     */
    public static interface AttachmentActions {
        void selectPage(int position);
        void showSourceDialog();
    }

    /**
     * One collected item: a file URI, an editable caption and a type code, where 0 marks an image
     * (set by processImage) and 1 a video (set by addVideo and tested by the pager adapter). It is
     * Parcelable so the list can travel through saved state and the result intent.
     */
    public static class Attachment implements Parcelable {

        /**
         * Reads fields in the same order writeToParcel writes them (uri, caption, type); changing
         * one side without the other corrupts restored lists.
         */
        protected Attachment(Parcel p) {
            uri = (Uri) p.readValue(Uri.class.getClassLoader());
            caption = p.readString();
            type = p.readInt();
        }

        public Attachment(Uri uri, String caption, int type) {
            this.uri = uri;
            this.caption = caption;
            this.type = type;
        }
        public final Uri uri;
        /**
         * The only mutable field; the caption watcher in onCreate overwrites it for the current
         * page as the user types.
         */
        public String caption;
        public final int type;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(uri);
            dest.writeString(caption);
            dest.writeInt(type);
        }

        public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
            public Attachment createFromParcel(Parcel in) {
                return new Attachment(in);
            }

            public Attachment[] newArray(int size) {
                return new Attachment[size];
            }
        };
    }


    /**
     * Read in onCreate: 1 opens the gallery, 2 the photo camera and 3 the video recorder. Any
     * value that is present also sets finishOnCancel.
     */
    private static final String EXTRA_START_TYPE = "start_type";

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Shared by reference with AttachmentPagerAdapter, so in-place adds and removes are seen by
     * the pager; reassigning it after onCreate would leave the adapters on the old list.
     */
    ArrayList<Attachment> attachments = new ArrayList<Attachment>();
    /**
     * Target of the last photo capture; kept in saved state so processImage can still find the
     * file if the activity is recreated while the camera is open.
     */
    private Uri photoPath;
    /**
     * Set only on Nexus devices, where the recorder is given this output URI and the result
     * intent's data is ignored.
     */
    private Uri videoPath;
    private ImageRecyclerAdapter thumbnailAdapter;
    EditText caption;
    ViewPager viewPager;
    private View cropBar;

    private Button cancelButton;
    private Button sendButton;
    private Button cropCancelButton;
    private Button saveButton;

    private AttachmentPagerAdapter pagerAdapter;

    protected com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    /**
     * When true, a cancelled picker or camera ends the activity instead of leaving an empty
     * editor.
     */
    private Boolean finishOnCancel = false;
    /**
     * When true, the first added attachment returns the result at once. It is reread from the
     * intent on each onCreate and not kept in saved state.
     */
    private Boolean pickOne = false;
    /**
     * Scratch state for processImage: built only when the EXIF rotation is non-zero and reset to
     * null right after use, so one image's rotation never carries into the next.
     */
    private Matrix rotationMatrix = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    public static Intent withStartType(Intent intent, int type) {
        return intent.putExtra(EXTRA_START_TYPE, type);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_image_capture);

        sendButton = (Button) findViewById(R.id.send);
        cancelButton = (Button) findViewById(R.id.cancel);
        caption = (EditText) findViewById(R.id.caption);
        cropBar = findViewById(R.id.crop_bar);
        cropCancelButton = (Button) findViewById(R.id.crop_cancel);
        saveButton = (Button) findViewById(R.id.save);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setClipChildren(false);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        Intent intent = getIntent();
        // The picker starts before the rest of the UI is wired; its result comes back later
        // through onActivityResult.
        if (intent.hasExtra(EXTRA_START_TYPE)) {
            switch (intent.getIntExtra(EXTRA_START_TYPE, 0)) {
                case 1:
                    pickFromGallery();
                    break;
                case 2:
                    startImageCapture();
                    break;
                case 3:
                    startVideoCapture();
                    break;
                default:
                    break;
            }
            finishOnCancel = true;
            intent.removeExtra(EXTRA_START_TYPE);
        }

        if (intent.hasExtra("pick_one")) {
            pickOne = intent.getBooleanExtra("pick_one", false);
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnResult();
            }
        });

        caption.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // The guard keeps edits made before any page exists from indexing an empty list.
                if (viewPager.getChildCount() > 0) {
                    int currentItem = viewPager.getCurrentItem();
                    Attachment a = attachments.get(currentItem);
                    a.caption = caption.getText().toString();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        cropCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CropImageFragment fragment = getCurrentFragment();
                // Leaves crop mode by toggling the fragment's crop off and hiding the bar; this is
                // ignored when the page cannot crop.
                if (fragment == null || !fragment.isCropAllowed()) {
                    return;
                }
                fragment.toggleCropWhenReady();
                setCropMode(false);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CropImageFragment fragment = getCurrentFragment();
                if (fragment == null) {
                    return;
                }
                fragment.crop();
                setCropMode(false);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes each attachment's file from disk, then closes without setting a result.
                deleteAttachments();
                finish();
            }
        });

        recyclerView.setHasFixedSize(true);

        layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ThumbnailSpacingDecoration(this));

        // Restore must happen before setupViewPager and the thumbnail adapter are built, because
        // both take the attachments reference when they are created.
        if (savedInstanceState != null) {
            attachments = savedInstanceState.getParcelableArrayList("uris");
            photoPath = savedInstanceState.getParcelable("photo_path");
            videoPath = savedInstanceState.getParcelable("video_path");
        }
        if (savedInstanceState != null) {
            finishOnCancel = savedInstanceState.getBoolean("finish_on_cancel");
        }
        setupViewPager();

        float thumbnailWidth = getThumbnailSize(this);
        thumbnailAdapter = new ImageRecyclerAdapter(attachments, thumbnailWidth, new AttachmentActions() {
            @Override
            public void selectPage(int page) {
                viewPager.setCurrentItem(page);
            }

            @Override
            public void showSourceDialog() {
                AlertDialog.Builder alertadd;
                alertadd = new AlertDialog.Builder(ImageCaptureFragmentActivity.this);
                alertadd.setTitle("Image source");

                // The dialog index maps 0 to photo capture, 1 to video capture and 2 to the
                // gallery, so the item order must match the switch below.
                alertadd.setItems(new CharSequence[]{"Photo",
                        "Video",
                        "Gallery"
                        }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: startImageCapture(); break;
                            case 1: startVideoCapture(); break;
                            case 2: pickFromGallery(); break;
                            default: break;
                        }
                    }
                });
                alertadd.show();

            }
        });
        recyclerView.setAdapter(thumbnailAdapter);
    }

    @Override
    public final String getTitleText() {
        return getString(R.string.image_capture_fragment_title);
    }

    /**
     * Pads each grid cell horizontally by recycler_margin and vertically centres thumbnails within
     * a row of recycler_height.
     */
    public final class ThumbnailSpacingDecoration extends RecyclerView.ItemDecoration {

        private int horizontalMargin;

        private int verticalMargin;

        public ThumbnailSpacingDecoration(Context context) {
            horizontalMargin = context.getResources().getDimensionPixelSize(R.dimen.recycler_margin);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Converts the row height to dp so it can be compared with the dp thumbnail size.
            float heightDp = context.getResources().getDimension(R.dimen.recycler_height) / (displayMetrics.density);
            float delta = heightDp - getThumbnailSize(ImageCaptureFragmentActivity.this);
            // Turns the dp gap back into pixels using xdpi over 160 and halves it for top and
            // bottom. For example, an 80 dp row, a 72 dp thumbnail and xdpi 480 give a delta of 8,
            // times 3 makes 24 px, so 12 px above and below.
            verticalMargin = (int) (Math.round(displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT * delta / 2));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        }
    }

    /**
     * Computes a square thumbnail edge in dp for a four-column grid: the screen width in dp, minus
     * the margins, divided by four, capped at the row height.
     */
    public static float getThumbnailSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float density = activity.getResources().getDisplayMetrics().density;
        float fullWidth = metrics.widthPixels / density;
        float fullMargin = activity.getResources().getDimension(R.dimen.recycler_margin) / density * 4; // 4 - columns count
        float padding = 2; // left, right
        // For example, a 1080 px screen at density 3 is 360 dp. A 4 dp margin gives fullMargin 16,
        // or 32 for both sides, so (360 − 32) / 4 = 82 dp, which an 80 dp row caps to 80.
        float size = (fullWidth - fullMargin * padding) / 4;

        // thumbnails never exceed the recycler height
        float maxHeightDp = activity.getResources().getDimension(R.dimen.recycler_height) / density;
        float thumbnailSize = (size > maxHeightDp) ? maxHeightDp : size;

        return thumbnailSize;
    }

    /**
     * Replaces the page adapter with a fresh one over the current list on every call;
     * refreshAttachments and the delete action call this after each change so the pages match the
     * list.
     */
    private void setupViewPager() {
        boolean updatePager = pagerAdapter != null;
        pagerAdapter = new AttachmentPagerAdapter(getSupportFragmentManager(), attachments);

        if (updatePager) {
            viewPager.setAdapter(null);
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // On each page change, the caption box shows that item's caption and the crop bar
                // follows the new fragment's own crop state, so crop mode does not carry across
                // pages.
                Attachment a = attachments.get(position);
                caption.setText(a.caption);

                CropImageFragment fragment = getCurrentFragment();
                boolean enabled = false;
                if (fragment != null) {
                    enabled = fragment.isCropEnabled();
                }
                setCropMode(enabled);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onCreate.
        outState.putParcelableArrayList("uris", attachments);
        outState.putParcelable("photo_path", photoPath);
        outState.putParcelable("video_path", videoPath);
        outState.putBoolean("finish_on_cancel", finishOnCancel);
        super.onSaveInstanceState(outState);
    }

    /**
     * Hands the whole list, captions included, to the caller under "multi_uris" and closes; unlike
     * the cancel and back paths, the files are kept.
     */
    final void returnResult() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("multi_uris", attachments);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 4 is the gallery, 5 is video capture and 2 is photo capture. A non-OK
        // result closes the activity only when finishOnCancel is set.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4:
                    // A single pick arrives in getData and multiple picks arrive in ClipData on
                    // API 16 and up; both are gathered into one list.
                    List<Uri> uriList = new ArrayList<Uri>();
                    Uri uri = data.getData();
                    if (uri != null) {
                        uriList.add(uri);
                    }
                    if (Build.VERSION.SDK_INT >= 16) {
                        ClipData clipData = data.getClipData();
                        if (clipData != null) {
                            for(int i = 0; i < clipData.getItemCount(); ++i) {
                                uriList.add(clipData.getItemAt(i).getUri());
                            }
                        }
                    }

                    for (Uri dataUri : uriList) {
                        String mime = getContentResolver().getType(dataUri);
                        String dataPath = dataUri.toString();
                        // URIs from the media documents and photos providers are resolved by
                        // StorageUtils.getFilePathFromUri, others by
                        // BaseMessagesFragment.queryDataPath; an empty path or a null MIME type
                        // skips the item.
                        if (dataPath.startsWith("content://com.android.providers.media.documents") || dataPath.startsWith("content://com.google.android.apps.photos.content")) {
                            dataPath = StorageUtils.getFilePathFromUri(this, dataUri);
                        } else {
                            dataPath = BaseMessagesFragment.queryDataPath(this, dataUri);
                        }
                        Uri resultUri = !StringUtils.isNull(dataPath) ? Uri.parse(dataPath) : null;
                        if (resultUri != null && mime != null) {
                            if (mime.startsWith("video")) {
                                // The gallery's file stays the user's: a copy is attached, which
                                // cancel and delete may remove.
                                File copy = new File(StorageUtils.resolvePath("attachments/"),
                                        AttachmentManager.getTimestamp() + "_" + new File(resultUri.getPath()).getName());
                                try {
                                    StorageUtils.copyFile(new File(resultUri.getPath()), copy);
                                    addVideo(Uri.fromFile(copy));
                                } catch (IOException e) {
                                    Log.e("Cannot copy video: " + resultUri, e);
                                }
                            } else if (mime.startsWith("image")) {
                                String imagePathUri = resultUri.getPath();
                                imagePathUri = toFileUri(imagePathUri);
                                Uri path = Uri.parse(imagePathUri);
                                Log.d("Messages attachment path: " + imagePathUri);
                                processImage(path);
                            }
                        }
                    }
                    break;
                case 5:
                    Uri videoUri;
                    // On Nexus devices the recorder wrote to the URI chosen in startVideoCapture.
                    // Elsewhere the path is looked up from the returned URI, and a missing path
                    // adds nothing.
                    if (DeviceInfo.isNexusFamily() && videoPath != null) {
                        videoUri = videoPath;
                    } else {
                        String dataPath = (data != null && data.getData() != null) ? BaseMessagesFragment.queryDataPath(this, data.getData()) : null;
                        videoUri = !StringUtils.isNull(dataPath) ? Uri.parse(dataPath) : null;
                    }
                    if (videoUri != null) {
                        addVideo(videoUri);
                    }
                    break;
                case 2:
                    processImage(photoPath);
                    break;
            }
        } else {
            if (finishOnCancel) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static String toFileUri(String path) {
        return path.startsWith("file://") ? path : "file://" + path;
    }

    final void pickFromGallery() {
        Intent intent = new Intent();
        try {
            // Multiple selection is requested only above API 18; otherwise a single item comes
            // back through getData.
            if (Build.VERSION.SDK_INT > 18) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            // The wildcard type combined with EXTRA_MIME_TYPES limits the picker to images and
            // videos while still letting one request return both.
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Complete action using"), 4);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches the recorder with request code 5 and a 10 second limit. Only Nexus devices get an
     * explicit output URI, which is kept in videoPath for the result.
     */
    protected final void startVideoCapture() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (DeviceInfo.isNexusFamily()) {
            Log.d("MessagesActivity: special case for google Nexus video capture");
            videoPath = BaseMessagesFragment.createVideoUri();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, videoPath);
        }
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        startActivityForResult(intent, 5);
    }

    final void startImageCapture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Every photo is written to the same temporary file, so each capture overwrites the last;
        // processImage deletes the file after re-saving it.
        photoPath = Uri.fromFile(new File(StorageUtils.getRootPath(), "tmp_sms_img.jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoPath);
        try {
            startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the image, applies its EXIF rotation and shrinks it to fit 1280 on the long side and
     * 768 on the short side. It then writes it as a new timestamped file under attachments/ and
     * appends it as a type 0 attachment while fewer than ten exist.
     */
    private void processImage(Uri photoPath) {
        System.gc();
        DecodedImage image = ImageManager.getImageList(this.getContentResolver(), photoPath).getImage(photoPath);
        final int rotation;

        if (image != null) {
            // The rotation is applied before measuring, so a sideways-stored portrait photo is
            // scaled by its upright width and height.
            rotation = ExifUtils.orientationToDegrees(image.getOrientation());
            if (rotation != 0) {
                rotationMatrix = new Matrix();
                rotationMatrix.postRotate(rotation);
            }

            Bitmap sourceBitmap = image.getBitmap();

            if (rotationMatrix != null) {
                sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), rotationMatrix, true);
                rotationMatrix = null;
            }

            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();

            float widthScale;
            float heightScale;
            if (width > height) {
                widthScale = 1280f / width;
                heightScale = 768f / height;
            } else {
                widthScale = 1280f / height;
                heightScale = 768f / width;
            }

            float resizeRatio;
            // The smaller factor is used only when it is below 1, so images are shrunk, never
            // enlarged. For example, 4000 × 3000 gives 0.32 and 0.256 and becomes 1024 × 768, and
            // 3000 × 4000 becomes 768 × 1024. An 800 × 600 image gives 1.6 and 1.28 and keeps its
            // size; the products are truncated to int.
            if (widthScale > heightScale && heightScale < 1) {
                resizeRatio = heightScale;
                width  *= resizeRatio;
                height *= resizeRatio;
            } else if (heightScale > widthScale && widthScale < 1) {
                resizeRatio = widthScale;
                width  *= resizeRatio;
                height *= resizeRatio;
            }

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, true);

            Uri uri = Uri.fromFile(new File(StorageUtils.resolvePath("attachments/"), AttachmentManager.getTimestamp() + ".jpg"));

            if (uri != null) {
                OutputStream stream = null;
                boolean saved = false;
                try {
                    stream = this.getContentResolver().openOutputStream(uri);
                    if (stream != null) {
                        // saved becomes true only when compress succeeds; a null stream or an
                        // IOException leaves it false and nothing is added.
                        saved = scaledBitmap.compress(BaseMessagesFragment.compressFormat, 100, stream);
                    }
                } catch (IOException e) {
                    Log.e("Cannot open file: " + uri, e);
                } finally {
                    StreamUtils.closeQuietly(stream);
                }
                // Ten is the attachment cap; refreshAttachments then updates the grid and pager,
                // or returns at once in pick-one mode.
                if (saved && attachments.size() < 10) {
                    attachments.add(new Attachment(uri, "", 0));
                    refreshAttachments();
                }
            }


            // Frees the scaled bitmap and removes the camera's temporary file; for gallery images
            // that file may not exist.
            scaledBitmap.recycle();
            StorageUtils.deleteFile(StorageUtils.getRootPath() + "tmp_sms_img.jpg");
        }
    }

    /**
     * Adds a video as type 1 by URI without re-encoding, with the same cap of ten.
     */
    private void addVideo(Uri resultUri) {
        if (attachments.size() < 10) {
            attachments.add(new Attachment(resultUri, "", 1));
            refreshAttachments();
        }
    }

    private void refreshAttachments() {
        if (pickOne) {
            returnResult();
        } else {
            // size is the index of the item just added. Index 0 and index 9 (the tenth item) are
            // reported as changed, and any other index as inserted; the pager then moves to that
            // item.
            int size = attachments.size() - 1;
            if (size == 0) {
                thumbnailAdapter.notifyItemChanged(0);
            } else if (attachments.size() == 10) {
                thumbnailAdapter.notifyItemChanged(size);
            } else {
                thumbnailAdapter.notifyItemInserted(size);
            }
            setupViewPager();
            viewPager.setCurrentItem(size);
        }
    }

    /**
     * Whether the crop bar is showing; it follows the fragment on page changes and is flipped by
     * the crop menu item.
     */
    private boolean cropMode;

    private void setCropMode(boolean b) {
        cropMode = b;
        updateCropBarVisibility();
    }
    private void updateCropBarVisibility() {
        if (cropMode) {
            cropBar.setVisibility(View.VISIBLE);
        } else {
            cropBar.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the page adapter for the fragment at the current page, which reuses an existing one or
     * builds it. With no pages it returns null, and every caller checks for that.
     */
    final CropImageFragment getCurrentFragment() {
        AttachmentPagerAdapter adapter = pagerAdapter;
        int currentItem = viewPager.getCurrentItem();
        return pagerAdapter.getCount() > 0 ? (CropImageFragment) adapter.instantiateItem(viewPager, currentItem) : null;
    }

    @Override
    public void onBackPressed() {
        // The superclass handles the back press first, then every attachment file is deleted, as
        // with the cancel button.
        super.onBackPressed();
        deleteAttachments();
    }

    final void deleteAttachments() {
        for (Attachment item : attachments) {
            deleteFile(item);
        }
    }

    /**
     * Deletes the file at the URI's path and only logs the outcome, so a file that is already gone
     * is not treated as an error.
     */
    private static void deleteFile(Attachment item) {
        File f = new File(item.uri.getPath());
        boolean deleted = f.delete();
        Log.i("ImageCaptureActivity: file " + item.uri + " was  removed with result " + deleted);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_capture, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        switch (id) {
            case R.id.image_delete:
                // Removes the current item from the list and from disk, notifies the grid,
                // rebuilds the pager and clamps the page. For example, deleting index 2 of three
                // shows page 1; deleting the only item gives -1, which is clamped to 0.
                if (viewPager.getChildCount() != 0) {
                    int currentItem = viewPager.getCurrentItem();
                    final Attachment removed = attachments.remove(currentItem);
                    deleteFile(removed);
                    thumbnailAdapter.notifyItemRemoved(currentItem);
                    setupViewPager();
                    int nextPage = currentItem;
                    if (nextPage >= pagerAdapter.getCount()) {
                        nextPage--;
                    }
                    if (nextPage < 0) {
                        nextPage = 0;
                    }
                    viewPager.setCurrentItem(nextPage);
                }
                break;
            case R.id.image_rotate:
                CropImageFragment fragment = getCurrentFragment();
                if (fragment != null && fragment.isRotateAllowed()) {
                    fragment.rotate();
                }
                break;
            case R.id.image_crop:
                fragment = getCurrentFragment();
                if (fragment == null || !fragment.isCropAllowed()) {
                    // Reports the item as handled without toggling when the current page cannot
                    // crop.
                    return true;
                }
                fragment.toggleCropWhenReady();
                // Flips crop mode rather than setting it, to match the fragment's own toggle.
                cropMode = !cropMode;
                updateCropBarVisibility();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds one fragment per attachment from the shared list: a video preview for type 1 and a
     * crop fragment for any other type.
     */
    private final class AttachmentPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<Attachment> attachments;

        public AttachmentPagerAdapter(FragmentManager fm, ArrayList<Attachment> attachments) {
            super(fm);
            this.attachments = attachments;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment fragment;
            if (this.getCount() > 0) {
                Attachment a = attachments.get(position);
                if (a.type == 1) {
                    fragment = VideoPreviewFragment.newVideoInstance(a.uri);
                } else {
                    fragment = CropImageFragment.newInstance(a.uri);
                }
            } else {
                fragment = null;
            }
            return fragment;
        }

        @Override
        public final int getCount() {
            return this.attachments.size();
        }
    }
}
