package com.ralretra.messages.attachment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretra.BaseActionBarActivity;
import com.ralretra.connect.R;

import java.io.File;

/**
 * Records a voice message of at most "durationLimit" seconds into "fileSavePath" and returns that
 * file as the result extra "path".
 */
public final class AudioRecordActivity extends BaseActionBarActivity
        implements View.OnClickListener, VoiceRecorder.VoiceRecorderListener {

    private static boolean active;

    private final Handler handler = new Handler();

    private final Runnable limitReached = new Runnable() {
        @Override
        public void run() {
            recorder.stopRecording();
        }
    };

    private VoiceRecorder recorder;
    private String path;
    private int durationLimit;

    private Button recordButton;
    private Button sendButton;
    private TextView statusText;

    /**
     * True while the recorder is in front.
     */
    public static boolean isActive() {
        return active;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_record_activity);

        durationLimit = getIntent().getIntExtra("durationLimit", 30);
        path = getIntent().getStringExtra("fileSavePath");
        recorder = new VoiceRecorder(path);
        recorder.listener = this;

        recordButton = (Button) findViewById(R.id.audio_record_toggle);
        sendButton = (Button) findViewById(R.id.audio_record_send);
        statusText = (TextView) findViewById(R.id.audio_record_status);
        recordButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        findViewById(R.id.audio_record_cancel).setOnClickListener(this);
        onStateChanged(0);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.audio_record_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        active = false;
        handler.removeCallbacks(limitReached);
        recorder.stopRecording();
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.audio_record_toggle) {
            if (recorder.state == 1) {
                recorder.stopRecording();
            } else {
                recorder.startRecording();
                if (recorder.state == 1) {
                    handler.postDelayed(limitReached, durationLimit * 1000L);
                }
            }
        } else if (id == R.id.audio_record_send) {
            recorder.stopRecording();
            if (recorder.outputFile != null && recorder.outputFile.exists()) {
                setResult(RESULT_OK, new Intent().putExtra("path", path));
                finish();
            }
        } else {
            recorder.reset();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onStateChanged(int state) {
        if (state != 1) {
            handler.removeCallbacks(limitReached);
        }
        boolean recorded = recorder.outputFile != null && new File(path).exists();
        recordButton.setText(state == 1 ? R.string.audio_record_stop : R.string.audio_record_start);
        sendButton.setEnabled(state != 1 && recorded);
        statusText.setText(state == 1
                ? getString(R.string.audio_record_recording, durationLimit)
                : recorded ? getString(R.string.audio_record_done, recorder.elapsedSeconds) : "");
    }

    @Override
    public void onError(int error) {
        Toast.makeText(this, R.string.audio_record_error, Toast.LENGTH_SHORT).show();
    }
}
