package com.ralretra.contacts.avatar;

import static com.ralretra.mjsip.shadows.ServiceHost.settleUntil;
import static com.ralretra.contacts.ContactsFragmentTest.addPhoneContact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.provider.MediaStore;

import com.ralretra.Launch;
import com.ralretra.VippieApplication;
import com.ralretra.accounts.profile.MyProfileActivity;
import com.ralretra.connect.R;
import com.ralretra.ui.tabs.TabsFragmentActivity;
import com.ralretra.util.StorageUtils;
import com.ralretra.util.camera.CropImageActivityNew;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.WebApiServer;

/**
 * Avatars: after registration the changed avatars are checked and the thumbnails fetched and cached;
 * the own avatar taken with the camera is cropped and uploaded
 * from My profile, and deleted there.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {

    @Test
    public void avatarsAreFetchedAndTheOwnUploadedAndDeleted() throws Exception {
        Launch.contactsProvider();
        Launch.webApi();
        WebApiServer.Account bob = WebApiServer.addAccount("48600100300", "pw", "48", "600100300");
        bob.avatar = jpeg();
        bob.avatarStamp = "2026-01-01T10:00:00";
        addPhoneContact("Bob Stone", "+48600100300");
        TabsFragmentActivity tabs = Launch.registeredTabs();
        File thumbnail = new File(StorageUtils.resolvePath("avatars/") + "48600100300_thumbnail.jpg");
        // the file is written first, then the app records it (on a background task)
        settleUntil(() -> thumbnail.exists() && !"null".equals(
                VippieApplication.getInstance().sipManager.getAvatarManager().getThumbnailFilename("48600100300")));

        tabs.setMenuOpen(true);
        tabs.findViewById(R.id.more_top_up_click_receiver).performClick();
        MyProfileActivity profile = (MyProfileActivity) Launch.openNext();
        takeCroppedPhoto(profile, profile.findViewById(R.id.avatar_image));
        settleUntil(() -> WebApiServer.account("alice").avatar != null && !"".equals(WebApiServer.account("alice").avatarStamp));
        String uploaded = WebApiServer.account("alice").avatarStamp;
        assertNotEquals("", uploaded);

        profile.findViewById(R.id.avatar_image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // delete
        settleUntil(() -> WebApiServer.account("alice").avatar == null);
    }

    /** Taps the avatar, takes a photo with the camera (a small JPEG) and saves it cropped: the screen gets it back. */
    public static void takeCroppedPhoto(Activity screen, View avatar) throws Exception {
        avatar.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // the camera
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (FileOutputStream photo = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            photo.write(jpeg());
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        CropImageActivityNew cropper = (CropImageActivityNew) Launch.openNext();
        cropper.findViewById(R.id.crop_image_save).performClick();
        shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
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
