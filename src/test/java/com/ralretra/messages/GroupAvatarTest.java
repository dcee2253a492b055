package com.ralretra.messages;

import static com.ralretra.mjsip.shadows.ServiceHost.settleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretra.Launch;
import com.ralretra.connect.R;
import com.ralretra.contacts.ContactsFragmentTest;
import com.ralretra.contacts.ContactsList;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.ui.tabs.TabsFragmentActivity;
import com.ralretra.util.StorageUtils;
import com.ralretra.util.camera.CropImageActivityNew;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.WebApiServer;

/** A group made from a picked contact gets an avatar from its drawer: taken, cropped, kept by the server and shown. */
@RunWith(RobolectricTestRunner.class)
public class GroupAvatarTest {

    @Test
    public void groupAvatarIsUploadedAndShown() throws Exception {
        Launch.contactsProvider();
        Launch.webApi();
        WebApiServer.addAccount("48600100300", "pw", "48", "600100300");
        ContactsFragmentTest.addPhoneContact("Bob Stone", "+48600100300");
        TabsFragmentActivity tabs = Launch.registeredTabs();
        tabs.tabStrip.getTabsContainer().getChildAt(TabsFragmentActivity.Tab.TAB_MESSAGES.index).performClick();
        ServiceHost.settle();
        shadowOf(tabs).clickMenuItem(R.id.action_threads_new_group);
        Activity chat = Launch.openNext();

        // Bob is picked: the group is made with him.
        chat.findViewById(R.id.btn_pick_contact).performClick();
        ServiceHost.settle();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity picker = Launch.openNext();
        ListView list = ((ContactsList) picker.findViewById(R.id.contacts_list)).getList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.contacts_row_name);
            if (name != null && "Bob Stone".equals(name.getText().toString())) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
            }
        }
        picker.findViewById(R.id.contacts_invite_container).performClick();
        ServiceHost.settle();
        shadowOf(chat).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settleUntil(() -> WebApiServer.group(1) != null && "j".equals(WebApiServer.group(1).members.get("alice")[1]));

        // The drawer's avatar: a photo from the camera, cropped, then uploaded and shown.
        ImageView avatar = chat.findViewById(R.id.gc_drawer).findViewById(R.id.avatar_image);
        avatar.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // the camera
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (FileOutputStream photo = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            photo.write(jpeg());
        }
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        CropImageActivityNew cropper = (CropImageActivityNew) Launch.openNext();
        cropper.findViewById(R.id.crop_image_save).performClick();
        shadowOf(chat).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        settleUntil(() -> WebApiServer.group(1).avatar != null);
        assertArrayEquals(Files.readAllBytes(Paths.get(StorageUtils.resolvePath("avatars/") + "1.jpg")), WebApiServer.group(1).avatar);
        settleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable && shadowOf(avatar.getDrawable()).getCreatedFromResId() <= 0);
    }

    /** A small JPEG picture. */
    private static byte[] jpeg() throws Exception {
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xff0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
