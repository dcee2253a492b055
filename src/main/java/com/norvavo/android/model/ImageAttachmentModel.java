/*
 * Screenshot or video attachment stored on disk. It keeps paths to the original capture, an
 * optional drawn overlay and a merged image, plus the owning issue id and type and an upload URL.
 * merge writes a new file next to the screenshot, combining it with the overlay or copying it as
 * is. mergeOverlay instead writes the combination over the screenshot itself. The model is passed
 * between Android components as a Parcelable, and equality depends only on the screenshot path.
 */
package com.norvavo.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.util.BitmapUtils;
import com.norvavo.android.util.Files;
import com.norvavo.android.util.Protocol;

import java.io.File;

public class ImageAttachmentModel extends BaseModel implements Parcelable {

    private String issueId;
    private String screenshotPath;
    private String overlayPath;
    private String mergedPath;
    private String uploadUrl;
    private Protocol.MC.MessageType issueType;

    /**
     * Shadows BaseModel.Type inside this class, which is why getModelType names BaseModel.Type in
     * full.
     */
    public enum Type {IMAGE, VIDEO}

    public ImageAttachmentModel(String screenshotPath, String overlayPath) {
        this.screenshotPath = screenshotPath;
        this.overlayPath = overlayPath;
    }

    public ImageAttachmentModel(String screenshotPath) {
        this.screenshotPath = screenshotPath;
    }

    public ImageAttachmentModel() {
    }

    @Override
    public BaseModel.Type getModelType() {
        return BaseModel.Type.ATTACHMENT;
    }

    public void deleteFiles() {
        Files.safeDelete(screenshotPath);
        Files.safeDelete(overlayPath);
        Files.safeDelete(mergedPath);
    }

    public int getFileSize() {
        // Size in bytes of the merged file, or 0 when no merged path is set; File.length also
        // gives 0 for a missing file.
        return TextUtils.isEmpty(mergedPath) ? 0 : (int) new File(mergedPath).length();
    }

    public Type getType() {
        // screenshotPath must be non-null; "clip.mp4" gives VIDEO and "shot.png" gives IMAGE, and
        // the check is case-sensitive, so "CLIP.MP4" gives IMAGE.
        return screenshotPath.endsWith(".mp4") ? Type.VIDEO : Type.IMAGE;
    }

    public boolean hasOverlay() {
        // Only null counts as no overlay; an empty path still counts as one.
        return overlayPath != null;
    }

    public String getIssueId() {
        return issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public String getScreenshotPath() {
        return screenshotPath;
    }

    public void setScreenshotPath(String screenshotPath) {
        this.screenshotPath = screenshotPath;
    }

    public String getOverlayPath() {
        return overlayPath;
    }

    public void setOverlayPath(String overlayPath) {
        this.overlayPath = overlayPath;
    }

    public String getMergedPath() {
        return mergedPath;
    }

    public void setMergedPath(String mergedPath) {
        this.mergedPath = mergedPath;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public File getScreenshotFile() {
        return (screenshotPath != null) ? new File(screenshotPath) : null;
    }

    public File getOverlayFile() {
        return (overlayPath != null) ? new File(overlayPath) : null;
    }

    // Writes screenshot (merged with overlay, if any) to a new file and returns it; videos are returned unchanged
    public File merge() {
        File mergedFile;
        // Videos, recognised by the same .mp4 suffix as getType, are returned as the original file
        // with nothing written.
        if (screenshotPath.endsWith(".mp4")) {
            mergedFile = new File(screenshotPath);
        } else {
            File screenshotFile = getScreenshotFile();
            // The merged file goes in the screenshot's folder under a name from
            // Files.createRandomMergedName, so the screenshot itself is kept.
            mergedFile = new File(screenshotFile.getParent(), Files.createRandomMergedName());
            if (hasOverlay()) {
                File overlayFile = new File(overlayPath);
                BitmapUtils bitmapUtils = DaggerInjector.get().getBitmapUtils();
                bitmapUtils.writeBitmap(bitmapUtils.mergeBitmaps(overlayFile, screenshotFile), mergedFile);
            } else {
                Files.copy(screenshotFile, mergedFile);
            }
        }
        // The returned file is not stored in mergedPath; a caller that needs it there must call
        // setMergedPath.
        return mergedFile;
    }

    // Merges overlay into screenshot (overrides screenshot with merged image) and returns whether it was written
    public boolean mergeOverlay() {
        boolean res = false;
        if (hasOverlay()) {
            File screenshotFile = getScreenshotFile();
            File overlayFile = new File(overlayPath);
            BitmapUtils bitmapUtils = DaggerInjector.get().getBitmapUtils();
            // Overwrites the original screenshot, so the unmerged capture is lost; without an
            // overlay nothing is written and false is returned.
            res = bitmapUtils.writeBitmap(bitmapUtils.mergeBitmaps(overlayFile, screenshotFile), screenshotFile);
        }
        return res;
    }

    public Protocol.MC.MessageType getIssueType() {
        return issueType;
    }

    public void setIssueType(String type) {
        this.issueType = Protocol.MC.MessageType.fromString(type);
    }

    public void setIssueType(Protocol.MC.MessageType type) {
        this.issueType = type;
    }

    //region Parcelable methods
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(issueId);
        dest.writeString(screenshotPath);
        dest.writeString(overlayPath);
        dest.writeString(mergedPath);
        dest.writeString(uploadUrl);
        // A null issueType is written as -1, since an ordinal cannot hold null.
        dest.writeInt(issueType == null ? -1 : issueType.ordinal());
        dest.writeLong(timestamp);
        dest.writeLong(rowId);
    }

    /**
     * Reads fields in the exact order writeToParcel writes them, so a change to either side must
     * be matched in the other.
     */
    protected ImageAttachmentModel(Parcel in) {
        issueId = in.readString();
        screenshotPath = in.readString();
        overlayPath = in.readString();
        mergedPath = in.readString();
        uploadUrl = in.readString();
        int tmpIssueType = in.readInt();
        // Ordinals follow MessageType's declaration order, so reordering that enum would change
        // which type a parcel restores.
        this.issueType = tmpIssueType == -1 ? null : Protocol.MC.MessageType.values()[tmpIssueType];
        timestamp = in.readLong();
        rowId = in.readLong();
    }

    public static final Creator<ImageAttachmentModel> CREATOR = new Creator<ImageAttachmentModel>() {
        @Override
        public ImageAttachmentModel createFromParcel(Parcel source) {
            return new ImageAttachmentModel(source);
        }

        @Override
        public ImageAttachmentModel[] newArray(int size) {
            return new ImageAttachmentModel[size];
        }
    };
    //endregion

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        ImageAttachmentModel that = (ImageAttachmentModel) obj;
        // Two attachments are equal when their screenshot paths match or both are null; hashCode
        // agrees by hashing the same path.
        if (getScreenshotPath() != null) {
            return getScreenshotPath().equals(that.getScreenshotPath());

        } else {
            return that.getScreenshotPath() == null;
        }
    }

    @Override
    public int hashCode() {
        return getScreenshotPath() != null ? getScreenshotPath().hashCode() : 0;
    }
}
