package com.ralretra.messages;

import static com.ralretra.mjsip.shadows.ServiceHost.settleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.ralretra.Launch;
import com.ralretra.connect.R;
import com.ralretra.contacts.ContactsFragmentTest;
import com.ralretra.contacts.avatar.AvatarTest;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.ui.tabs.TabsFragmentActivity;
import com.ralretra.util.StorageUtils;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        GroupChatTest.pick(chat, chat.findViewById(R.id.btn_pick_contact), "Bob Stone");
        settleUntil(() -> WebApiServer.group(1) != null && "j".equals(WebApiServer.group(1).members.get("alice")[1]));

        // The drawer's avatar: a photo from the camera, cropped, then uploaded and shown.
        ImageView avatar = chat.findViewById(R.id.gc_drawer).findViewById(R.id.avatar_image);
        AvatarTest.takeCroppedPhoto(chat, avatar);
        settleUntil(() -> WebApiServer.group(1).avatar != null);
        assertArrayEquals(Files.readAllBytes(Paths.get(StorageUtils.resolvePath("avatars/") + "1.jpg")), WebApiServer.group(1).avatar);
        settleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable && shadowOf(avatar.getDrawable()).getCreatedFromResId() <= 0);
    }
}
