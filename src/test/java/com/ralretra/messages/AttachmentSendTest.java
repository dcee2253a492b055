package com.ralretra.messages;

import static com.ralretra.mjsip.shadows.ServiceHost.settleUntil;
import static com.ralretra.messages.MessageReceiveTest.openFirstThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.ralretra.Launch;
import com.ralretra.connect.R;
import com.ralretra.messages.attachment.AttachmentManager;
import com.ralretra.messages.attachment.ImageCaptureFragmentActivity;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.MediaProvider;
import standin.WebApiServer;

/** Sending attachments: an image from the gallery, a video from the camera and a recorded voice message, through the chat's attach button, are uploaded and their server ids go out over SIP. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentSendTest {

    @Test
    public void imageVideoAndAudioAreUploadedAndSentWithTheirRemoteIds() throws Exception {
        Launch.contactsProvider();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        TabsFragmentActivity tabs = Launch.registeredTabs();
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getExternalCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShadowPJSIPWrapper.incomingMessage("\"4915550100\" <sip:4915550100@localhost>", "text/plain", "Hi Alice");
        ServiceHost.settle();
        Activity chat = openFirstThread(tabs);

        // The gallery in the attach button's popup: the picker screen asks the gallery, which answers the picture.
        attach(chat, R.id.messages_attachment_gallery, new Intent().setData(MediaProvider.addPicture(picture)));
        long image = sentRemoteId("type:'0' ext:'.jpg'");
        assertEquals(64, javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(WebApiServer.file(image))).getWidth());

        // A video from the camera, the same way.
        File clip = new File(app.getExternalCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        long clipId = ContentUris.parseId(MediaProvider.addPicture(clip));
        attach(chat, R.id.messages_attachment_record_video,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clipId)));
        long video = sentRemoteId("type:'1' ext:'.mp4'");
        assertTrue(Arrays.equals(Files.readAllBytes(clip.toPath()), WebApiServer.file(video)));

        // A recorded voice message: record, stop, send (the host's recorder writes nothing: the test writes the take).
        chat.findViewById(R.id.btn_messages_attachment).performClick();
        ServiceHost.settle();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.messages_attachment_record_audio).performClick();
        Intent recorderStart = shadowOf(chat).peekNextStartedActivityForResult().intent;
        Activity recorder = Launch.openNext();
        recorder.findViewById(R.id.audio_record_toggle).performClick();
        byte[] take = "#!AMR\n voice".getBytes("UTF-8");
        Files.write(new File(recorderStart.getStringExtra("fileSavePath")).toPath(), take);
        recorder.findViewById(R.id.audio_record_toggle).performClick();
        assertTrue(recorder.findViewById(R.id.audio_record_send).isEnabled());
        recorder.findViewById(R.id.audio_record_send).performClick();
        shadowOf(chat).receiveResult(recorderStart, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        assertTrue(Arrays.equals(take, WebApiServer.file(sentRemoteId("type:'2' ext:'.mp4'"))));

        // The video picked from the gallery, then Back on the picker screen: the gallery keeps its file.
        openPicker(chat, R.id.messages_attachment_gallery, new Intent().setData(MediaProvider.addPicture(clip))).onBackPressed();
        assertTrue(clip.exists());
    }

    /** Taps the attach button and a button in its popup; the capture app the picker screen starts answers with data, then Send. */
    private static void attach(Activity chat, int button, Intent answer) throws Exception {
        Activity picker = openPicker(chat, button, answer);
        picker.findViewById(R.id.send).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(chat).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps the attach button and a button in its popup, and opens the picker screen; the capture app it starts answers with data. */
    private static Activity openPicker(Activity chat, int button, Intent answer) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        chat.findViewById(R.id.btn_messages_attachment).performClick();
        ServiceHost.settle();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        // Not shown: the host's ImageView cannot decode a file URI (its ImageDecoder lacks the file form), so the
        // thumbnail strip is never laid out.
        Activity picker = Robolectric.buildActivity(ImageCaptureFragmentActivity.class, shadowOf(app).getNextStartedActivity())
                .create().start().postCreate(null).resume().get();
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, answer);
        ServiceHost.settle();
        return picker;
    }

    /** The id in the last attachment tag of the SIP message that carries one of this kind: the one receivers read. */
    private static long sentRemoteId(String kind) throws Exception {
        settleUntil(() -> ShadowPJSIPWrapper.sent().stream().anyMatch(m -> m.body.contains(kind)));
        String body = ShadowPJSIPWrapper.sent().stream().filter(m -> m.body.contains(kind)).findFirst().get().body;
        AttachmentManager.Attachment read = AttachmentManager.Attachment.parseFirst(body);
        assertEquals(body, kind, "type:'" + read.type + "' ext:'" + read.extension + "'");
        assertTrue(body, WebApiServer.file(read.resourceId) != null);
        return read.resourceId;
    }
}
