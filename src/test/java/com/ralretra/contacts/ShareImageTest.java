package com.ralretra.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.ListView;

import com.ralretra.Launch;
import com.ralretra.Main;
import com.ralretra.connect.R;
import com.ralretra.messages.MessagesFragmentActivity;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.ui.tabs.TabsFragmentActivity;
import com.ralretra.util.camera.CropImageActivityNew;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.MediaProvider;
import standin.WebApiServer;

/**
 * A picture shared from the phone's gallery (ACTION_SEND) reaches the app: a contact is picked and
 * their chat opens with the picture, which goes to cropping before it is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareImageTest {

    @Test
    public void aSharedPictureOpensTheChatOfThePickedContact() throws Exception {
        Launch.contactsProvider();
        ContactsFragmentTest.addPhoneContact("Ann Lee", "+15551234567");
        Launch.webApi();
        WebApiServer.addAccount("ann", "pw", "1", "5551234567");
        Launch.registeredTabs();
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getExternalCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);

        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, MediaProvider.addPicture(picture));
        assertEquals(Main.class.getName(), app.getPackageManager().resolveActivity(share, 0).activityInfo.name);
        Robolectric.buildActivity(Main.class, share).setup();
        ServiceHost.settle();
        assertEquals(TabsFragmentActivity.class, Launch.openNext().getClass());
        ContactsFragmentActivity picker = (ContactsFragmentActivity) Launch.openNext();
        ListView list = ((ContactsList) picker.findViewById(R.id.contacts_list)).getList();
        for (int i = 0; i < 200 && list.getAdapter().getCount() < 2; i++) { // the address-book sync finds Ann's account
            Thread.sleep(50);
            ServiceHost.settle();
        }
        assertEquals("Ann Lee", ContactsFragmentTest.rowName(list, 1));

        ContactInfoActivity info = ContactsFragmentTest.openRow(list, 1);
        info.findViewById(R.id.contact_share).performClick();
        ServiceHost.settle();
        MessagesFragmentActivity chat = (MessagesFragmentActivity) Launch.openNext();
        Intent crop = shadowOf(app).getNextStartedActivity();
        assertEquals(CropImageActivityNew.class.getName(), crop.getComponent().getClassName());
        assertEquals(picture.getPath(), crop.getData().getPath());
    }
}
