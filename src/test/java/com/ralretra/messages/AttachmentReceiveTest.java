package com.ralretra.messages;

import static com.ralretra.mjsip.shadows.ServiceHost.settleUntil;
import static com.ralretra.messages.MessageReceiveTest.layout;
import static com.ralretra.messages.MessageReceiveTest.openFirstThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretra.Launch;
import com.ralretra.connect.R;
import com.ralretra.messages.attachment.ImageViewer;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.mjsip.shadows.ShadowPJSIPWrapper;
import com.ralretra.ui.tabs.TabsFragmentActivity;
import com.ralretra.util.StorageUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebApiServer;

/** A received image with a caption: the chat downloads it (download.ashx), shows it with the caption, and a tap opens it in the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentReceiveTest {

    @Test
    public void receivedImageIsDownloadedShownAndOpens() throws Exception {
        Launch.contactsProvider();
        TabsFragmentActivity tabs = Launch.registeredTabs();
        BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(10, 10, 0xff0000);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(picture, "jpg", jpeg);
        long id = WebApiServer.storeFile("4915550100", "alice", jpeg.toByteArray());

        ShadowPJSIPWrapper.incomingMessage("\"4915550100\" <sip:4915550100@localhost>", "text/plain",
                "~[ID:3c4d5e]~[ATT RID:'1700000000' type:'0' ext:'.jpg' or:'0' caption:'Beach']" // the sender's own tag
                        + "~[ATT RID:'" + id + "' type:'0' ext:'.jpg' or:'0' caption:'Beach']"); // then the server's
        ServiceHost.settle();
        Activity chat = openFirstThread(tabs);

        // Shown, the image is fetched from the server.
        ListView messages = (ListView) chat.findViewById(android.R.id.list);
        File file = new File(StorageUtils.resolvePath("attachments/") + id + ".jpg");
        settleUntil(() -> layout(messages).getChildCount() > 0 && file.exists() && file.length() == jpeg.size());
        assertTrue(Arrays.equals(jpeg.toByteArray(), Files.readAllBytes(file.toPath())));
        assertEquals("Beach", ((TextView) messages.getChildAt(0).findViewById(R.id.messages_list_row_caption)).getText().toString());
        settleUntil(() -> {
            layout(messages);
            ImageView image = (ImageView) messages.getChildAt(0).findViewById(R.id.messages_list_row_attachment_img);
            return image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable;
        });
        // Once bound to the downloaded file, a tap opens it in the viewer.
        Intent[] viewer = new Intent[1];
        settleUntil(() -> {
            layout(messages).getChildAt(0).findViewById(R.id.messages_message).performClick();
            viewer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return viewer[0] != null;
        });
        assertEquals(ImageViewer.class.getName(), viewer[0].getComponent().getClassName());
    }
}
