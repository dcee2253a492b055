/*
 * Fills the crop fragment's place for a video. It plays the "uri" argument in a VideoView and
 * turns rotate, crop and the crop toggle into no-ops, reporting crop and rotate as not allowed.
 * Its onCreateView never calls the parent's, so no crop view is created. The parent's
 * onViewCreated still runs, but with both pending flags left false and crop disallowed it does
 * nothing.
 */
package com.ralretra.messages.attachment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ralretra.connect.R;

public final class VideoPreviewFragment extends CropImageFragment {

    private VideoView videoView;
    private MediaController mediaController;

    public VideoPreviewFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        Bundle args = getArguments();
        imageUri = args.getParcelable("uri");

        View mainView =
                inflater.inflate(R.layout.video_fragment, container, false);

        videoView = (VideoView) mainView.findViewById(R.id.video);

        return mainView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        videoView.setVideoURI(imageUri);
        // seekTo takes milliseconds, so the video is positioned 100 ms in before any playback.
        videoView.seekTo(100);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Hides a controller left from an earlier prepare before a new one replaces it.
                if (mediaController != null) {
                    mediaController.hide();
                }

                mediaController = new MediaController(getActivity());
                mediaController.setMediaPlayer(videoView);
                videoView.setMediaController(mediaController);
            }
        });
    }

    public static CropImageFragment newVideoInstance(Uri videoUri) {
        CropImageFragment cropImageFragment = new VideoPreviewFragment();

        Bundle args = new Bundle();
        args.putParcelable("uri", videoUri);

        cropImageFragment.setArguments(args);

        return cropImageFragment;
    }

    @Override
    public boolean isRotateAllowed() {
        return false;
    }

    /**
     * Returning false keeps the inherited onViewCreated, onSaveInstanceState and onDetach from
     * touching cropImageView, which this class never creates.
     */
    @Override
    public boolean isCropAllowed() {
        return false;
    }

    @Override
    public void rotate() {
    };

    @Override
    public void toggleCropWhenReady() {
    };

    @Override
    public void crop() {
    };

    @Override
    public boolean isCropEnabled() {
        return false;
    }
}
