package com.ralretra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.networking.ServerUrls;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the launcher Main under Robolectric with the stand-ins, follows
 * the activity it opens, prints it and writes its picture to target/start.png. Not a test of its
 * own: surefire runs it only when asked for with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Launch.webApi();
        System.out.println("Web API stand-in: " + System.getProperty(ServerUrls.PROPERTY));
        Activity main = Robolectric.buildActivity(Main.class).setup().get();
        ServiceHost.settle();
        if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
            System.out.println("Main opened nothing (finished: " + main.isFinishing() + ")");
            return;
        }
        Activity opened = Launch.openNext();
        System.out.println("Opened: " + opened.getClass().getName());
        View root = opened.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }
}
