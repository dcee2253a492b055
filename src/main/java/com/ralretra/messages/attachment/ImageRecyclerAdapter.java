/*
 * Supplies square thumbnail cells for the attachments list, followed by one trailing add cell,
 * with at most ten cells in all. Cell size is thumbnailDp converted to pixels for the screen
 * density. Tapping a thumbnail asks the listener to select that attachment's page by its current
 * index in the list. Tapping the add cell asks the listener to show the source dialog. The list is
 * kept by reference, so changes the owner makes to it appear on the next bind.
 */
package com.ralretra.messages.attachment;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Video.Thumbnails;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;

import java.util.ArrayList;

public final class ImageRecyclerAdapter extends RecyclerView.Adapter {

    ArrayList<ImageCaptureFragmentActivity.Attachment> attachments;
    ImageCaptureFragmentActivity.AttachmentActions listener;

    private float thumbnailDp;

    public ImageRecyclerAdapter(ArrayList<ImageCaptureFragmentActivity.Attachment> attachments,
            float thumbnailDp, ImageCaptureFragmentActivity.AttachmentActions listener) {
        this.attachments = attachments;
        this.thumbnailDp = thumbnailDp;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
            int i) {
        View v =
                LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.image_recycler_thumbnail, viewGroup, false);
        ThumbnailViewHolder holder = new ThumbnailViewHolder(v);

        final DisplayMetrics metrics =
                viewGroup.getContext().getResources().getDisplayMetrics();
        // dp to px uses densityDpi/160 as the scale: 480 dpi and 64 dp give 3 × 64 = 192 px,
        // truncated by the int cast.
        final int pixels =
                (int) (metrics.densityDpi / 160f * this.thumbnailDp);

        // Width and height use the same value, so every cell is square.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pixels, pixels);
        holder.imageView.setLayoutParams(params);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final ThumbnailViewHolder holder = (ThumbnailViewHolder) viewHolder;
        // Positions below size show attachments. The position just past the end is the add cell,
        // which exists only while there are fewer than ten attachments.
        if (i < attachments.size()) {
            holder.attachment = attachments.get(i);
            // type 1 marks a video attachment
            if (holder.attachment.type == 1) {
                // Decodes a frame synchronously during bind, using the uri's path as a file path;
                // a null result means no frame could be made and a placeholder is shown instead.
                Bitmap thumb =
                        ThumbnailUtils.createVideoThumbnail(
                                holder.attachment.uri.getPath(),
                                Thumbnails.MINI_KIND);
                if (thumb == null) {
                    holder.imageView.setImageResource(R.drawable.bck_video_play);
                    Log.e("ImageRecyclerAdapter: I'm to stupid to create video thumbnail");
                } else {
                    holder.imageView.setImageBitmap(thumb);
                }
            } else {
                holder.imageView.setImageURI(holder.attachment.uri);
            }
            // Clears the background, because a recycled holder may still carry the add cell's
            // rounded frame.
            holder.imageView.setBackgroundColor(holder.imageView.getContext()
                    .getResources().getColor(R.color.transparent));
            holder.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The index is looked up at click time rather than capturing i, so it stays
                    // right if items moved after binding; -1, meaning the item is gone, is
                    // ignored.
                    int index =
                            ImageRecyclerAdapter.this.attachments
                                    .indexOf(holder.attachment);
                    if (index >= 0) {
                        ImageRecyclerAdapter.this.listener.selectPage(index);
                    }
                }
            });
        } else {
            holder.imageView.setImageResource(R.drawable.btn_pick_blue);
            holder.imageView
                    .setBackgroundResource(R.drawable.frame_rounded_black_white_bg);

            holder.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ImageRecyclerAdapter.this.listener.showSourceDialog();
                }
            });
        }
    }

    @Override
    public final int getItemCount() {
        // Attachments plus the add cell, capped at ten: 3 attachments give 4 cells, while 12 give
        // 10 cells and no add cell.
        return Math.min(attachments.size() + 1, 10);
    }

    /**
     * Caches the thumbnail view and the attachment last bound to it, which the click handler uses
     * for its index lookup.
     */
    public static final class ThumbnailViewHolder
            extends
                RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageCaptureFragmentActivity.Attachment attachment;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(com.ralretra.mjsip.R.id.image);
        }
    }
}
