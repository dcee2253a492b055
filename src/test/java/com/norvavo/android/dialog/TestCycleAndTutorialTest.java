package com.norvavo.android.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.LinearLayout;

import com.norvavo.android.R;
import com.norvavo.android.dialog.tutorial.TutorialDialog;
import com.norvavo.android.example.ExampleActivity;
import com.norvavo.android.example.SdkDialogs;
import com.norvavo.android.example.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SdkServer;

/**
 * The server offers two test cycles and asks for the tutorial: after login the tester picks a
 * cycle, then the tutorial shows until the tester closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class TestCycleAndTutorialTest {

    @Test
    public void cycleChoiceThenTutorial() throws Exception {
        SdkHost.server();
        SdkServer.App app = SdkServer.addApp(ExampleActivity.QA_KEY);
        app.testCycles.put(7L, "Release 7");
        app.testCycles.put(8L, "Release 8");
        app.showTutorial = true;
        SdkHost.loggedIn(true);

        TestCycleDialog cycles = SdkDialogs.await(TestCycleDialog.class);
        LinearLayout choices = cycles.findViewById(R.id.applause_test_cycle_container);
        assertEquals(2, choices.getChildCount());
        assertEquals("Release 8", ((Button) choices.getChildAt(1)).getText().toString());
        assertTrue(choices.getChildAt(1).performClick());

        TutorialDialog tutorial = SdkDialogs.await(TutorialDialog.class);
        assertTrue(tutorial.findViewById(R.id.applause_generic_dialog_positive_btn).performClick());
        SdkHost.await("tutorial closed", () -> SdkDialogs.showing() == null);
    }
}
