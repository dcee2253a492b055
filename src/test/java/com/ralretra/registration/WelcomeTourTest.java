package com.ralretra.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralretra.Launch;
import com.ralretra.Main;
import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.mjsip.shadows.ServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The welcome tour on a fresh install: three pages with the default container's texts, Agree on the last opens Begin. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTourTest {

    @Test
    public void theTourShowsTheContainerTextsAndAgreeOpensBegin() throws Exception {
        Launch.contactsProvider();
        Launch.webApi();
        Robolectric.buildActivity(Main.class).setup();
        ServiceHost.settle();
        WelcomeActivity welcome = (WelcomeActivity) Launch.openNext();

        ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_pager);
        String[] headings = {"All your devices", "Free calls to the US", "Cheap international calls"};
        assertEquals(3, pager.getAdapter().getCount());
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page, false);
            ServiceHost.settle();
            View shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
            assertEquals(headings[page], ((TextView) shown.findViewById(R.id.welcome_text_primary)).getText().toString());
            assertTrue(((TextView) shown.findViewById(R.id.welcome_text_secondary)).getText().length() > 0);
        }
        View agree = welcome.findViewById(R.id.welcome_agree);
        assertEquals(View.VISIBLE, agree.getVisibility());
        assertEquals(View.INVISIBLE, welcome.findViewById(R.id.welcome_skip).getVisibility());

        agree.performClick();
        assertEquals(BeginActivity.class, Launch.openNext().getClass());
        assertEquals("true", VippieApplication.getSettings().getAppSettings().getSetting("was_intro").value);
    }
}
