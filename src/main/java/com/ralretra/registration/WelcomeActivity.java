/*
 * Shows a swipeable intro of three pages with headings and subheadings from ContainerValues and
 * fixed drawables, with a tab strip of page indicators. Each page is an IntroFragment built from
 * an arguments Bundle, so the framework can recreate it. The skip and agree buttons end the intro
 * the same way: skipIntro sets was_intro, saves settings and opens BeginActivity. Every page
 * change reports a screen name such as "Intro_Page_1", and page 0 is reported on create. Pressing
 * back goes to Main with key_extra set to 1 instead.
 */
package com.ralretra.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretra.Analytics;
import com.ralretra.Main;
import com.ralretra.TrackedActivity;
import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.settings.AppSettings;
import com.ralretra.tagmanager.ContainerValues;
import com.ralretra.ui.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WelcomeActivity extends TrackedActivity {
    private ViewPager pager;
    private TextView agreeButton;
    private TextView skipButton;
    private IntroPagerAdapter pagerAdapter;
    /**
     * Bundle keys shared by newIntroFragment, which writes them, and IntroFragment, which reads
     * them.
     */
    private static String extraMain = "extra_main";
    private static String extraSecondary = "extra_secondary";
    private static String extraIdImage = "extra_id_image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_welcome);
        this.agreeButton = (TextView) findViewById(R.id.welcome_agree);
        // Agree and skip both call skipIntro; they differ only in which one is visible.
        this.agreeButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                WelcomeActivity.this.skipIntro(WelcomeActivity.this);
            }
        });
        this.skipButton = (TextView) findViewById(R.id.welcome_skip);
        this.skipButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                WelcomeActivity.this.skipIntro(WelcomeActivity.this);
            }
        });
        this.pager = (ViewPager) findViewById(R.id.welcome_pager);
        this.pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager(), this);
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Runs on every scroll frame with the page at the left edge, so with three pages the
            // agree button appears once position reaches 2 and swaps back as soon as the user
            // drags toward page 1.
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Only the last page shows the agree button instead of skip
                if (position == WelcomeActivity.this.pagerAdapter.getCount() - 1) {
                    WelcomeActivity.this.agreeButton.setVisibility(View.VISIBLE);
                    WelcomeActivity.this.skipButton.setVisibility(View.INVISIBLE);
                    return;
                }
                WelcomeActivity.this.agreeButton.setVisibility(View.INVISIBLE);
                WelcomeActivity.this.skipButton.setVisibility(View.VISIBLE);
            }

            public final void onPageSelected(int position) {
                // Reports one screen name per selected page, e.g. "Intro_Page_2" for the third
                // page.
                WelcomeActivity.this.pushScreenName(WelcomeActivity.introPageName(position));
            }

            public final void onPageScrollStateChanged(int state) {
            }
        });
        ((PagerSlidingTabStrip) findViewById(R.id.tabs)).setViewPager(this.pager);
        // The initial page does not trigger onPageSelected, so its screen name is pushed here.
        pushScreenName(introPageName(0));
    }

    public static String introPageName(int page) {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.US, "Intro_Page_%d", new Object[]{Integer.valueOf(page)});
    }

    public void onBackPressed() {
        // The default back handling runs first, then Main is started with key_extra set to 1 and
        // this activity is finished as well.
        super.onBackPressed();
        Intent intent = new Intent(this, Main.class);
        intent.addFlags(67108864);
        intent.putExtra("key_extra", 1);
        startActivity(intent);
        finish();
    }

    /**
     * Casts the argument to WelcomeActivity, so callers must pass this activity type. was_intro is
     * saved before BeginActivity starts, and finishing keeps the intro off the back stack.
     */
    public void skipIntro(Activity activity) {
        Log.d("SKIP skip clicked");
        Analytics.trackEvent("Skip");
        WelcomeActivity act = (WelcomeActivity) activity;
        AppSettings db = VippieApplication.getSettings().getAppSettings();
        db.getSetting("was_intro").setBoolean(true);
        db.save();
        Intent intent = new Intent(act, BeginActivity.class);
        act.startActivity(intent);
        act.finish();
    }

    /**
     * Public and static with the default constructor so the fragment manager can recreate it; its
     * texts and image come only from the arguments.
     */
    public static final class IntroFragment extends Fragment {
        private TextView primaryText;
        private TextView secondaryText;
        private ImageView imageView;

        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View container2 = inflater.inflate(R.layout.welcome_fragment, container, false);
            this.primaryText = (TextView) container2.findViewById(R.id.welcome_text_primary);
            this.secondaryText = (TextView) container2.findViewById(R.id.welcome_text_secondary);
            this.imageView = (ImageView) container2.findViewById(com.ralretra.mjsip.R.id.image);
            this.primaryText.setText(getArguments().getString(WelcomeActivity.extraMain));
            this.secondaryText.setText(getArguments().getString(WelcomeActivity.extraSecondary));
            this.imageView.setImageResource(getArguments().getInt(WelcomeActivity.extraIdImage));
            return container2;
        }
    }

    /**
     * All three fragments are created once in the constructor; getCount follows that list size,
     * and the same instance is returned for each position.
     */
    private final class IntroPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
        private List<IntroFragment> fragments = new ArrayList();
        private Context context;

        public IntroPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
            this.fragments.add(IntroPagerAdapter.newIntroFragment(ContainerValues.getString("Intro_Heading_1"),
                    ContainerValues.getString("Intro_SubHeading_1"), R.drawable.slide1_devices));
            this.fragments.add(IntroPagerAdapter.newIntroFragment(ContainerValues.getString("Intro_Heading_2"),
                    ContainerValues.getString("Intro_SubHeading_2"), R.drawable.slide2_calling_us));
            this.fragments.add(IntroPagerAdapter.newIntroFragment(ContainerValues.getString("Intro_Heading_3"),
                    ContainerValues.getString("Intro_SubHeading_3"), R.drawable.slide3_international));
        }

        private static IntroFragment newIntroFragment(String primaryText, String secondaryText, int resourceId) {
            // Texts and drawable id go into arguments rather than fields so they survive fragment
            // recreation.
            Bundle bundle = new Bundle();
            bundle.putString(WelcomeActivity.extraMain, primaryText);
            bundle.putString(WelcomeActivity.extraSecondary, secondaryText);
            bundle.putInt(WelcomeActivity.extraIdImage, resourceId);
            IntroFragment page = new IntroFragment();
            page.setArguments(bundle);
            return page;
        }

        public final int getCount() {
            return this.fragments.size();
        }

        public final Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public final int getPageIconResId(int position) {
            // Every tab gets the same drawable regardless of position.
            return R.drawable.welcome_indicator_selector;
        }
    }
}
