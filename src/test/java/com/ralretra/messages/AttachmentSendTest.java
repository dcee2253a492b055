package com.ralretra.messages;

import static com.ralretra.messages.MessageReceiveTest.layout;
import static com.ralretra.messages.MessageReceiveTest.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralretra.Launch;
import com.ralretra.connect.R;
import com.ralretra.messages.attachment.AttachmentManager;
import com.ralretra.messages.attachment.ImageCaptureFragmentActivity;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.MediaProvider;
import standin.WebApiServer;

/** Sending an image: picked from the gallery through the chat's attach button, it is uploaded and its server id goes out over SIP. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentSendTest {

    @Test
    public void pickedImageIsUploadedAndSentWithItsRemoteId() throws Exception {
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
        tabs.tabStrip.getTabsContainer().getChildAt(TabsFragmentActivity.Tab.TAB_MESSAGES.index).performClick();
        ListView threads = (ListView) tabs.findViewById(R.id.messages_threads_list);
        settleUntil(() -> layout(threads).getChildCount() > 1);
        threads.performItemClick(threads.getChildAt(1), 1, threads.getItemIdAtPosition(1));
        Activity chat = Launch.openNext();

        // The attach button, then the gallery in its popup: the picker screen asks the gallery for a picture.
        chat.findViewById(R.id.btn_messages_attachment).performClick();
        ServiceHost.settle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.messages_attachment_gallery).performClick();
        Intent pickerStart = shadowOf(chat).peekNextStartedActivityForResult().intent;
        // Not shown: the host's ImageView cannot decode a file URI (its ImageDecoder lacks the file form), so the
        // thumbnail strip is never laid out.
        Activity picker = Robolectric.buildActivity(ImageCaptureFragmentActivity.class, shadowOf(app).getNextStartedActivity())
                .create().start().postCreate(null).resume().get();
        Intent gallery = shadowOf(picker).getNextStartedActivity();
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(MediaProvider.addPicture(picture)));
        ServiceHost.settle();
        picker.findViewById(R.id.send).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(chat).receiveResult(pickerStart, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Uploaded, then sent over SIP with the id the server gave it.
        settleUntil(() -> ShadowPJSIPWrapper.sent().stream().anyMatch(m -> m.body.contains("~[ATT")));
        String body = ShadowPJSIPWrapper.sent().stream().filter(m -> m.body.contains("~[ATT")).findFirst().get().body;
        Matcher tag = Pattern.compile("RID:'(\\d+)' type:'0' ext:'.jpg'").matcher(body);
        long remote = -1;
        while (tag.find()) {
            remote = Long.parseLong(tag.group(1));
        }
        assertTrue(body, WebApiServer.file(remote) != null);
        assertEquals(remote, AttachmentManager.Attachment.parseFirst(body).resourceId);
    }
}
