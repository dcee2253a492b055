/*
 * Shows the intro pager and ends the intro. The page count is capped at one, so only the first
 * page of altFragments is shown. Touches on the pager go to a GestureDetector, and a fast leftward
 * fling on the last page calls finishIntro after 200 ms. The back key and each page's skip button
 * call finishIntro too. finishIntro stores was_intro as true in the app settings, writes them out,
 * starts Main and finishes this activity.
 */
package com.ralretra.registration.intro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ralretra.Main;
import com.ralretra.TrackedActivity;
import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.registration.intro.pages.FreeCallFragment;
import com.ralretra.registration.intro.pages.InviteFragment;
import com.ralretra.registration.intro.pages.RatesFragment;
import com.ralretra.registration.intro.pages2.IntroFirstPage;
import com.ralretra.registration.intro.pages2.IntroSecondPage;
import com.ralretra.registration.intro.pages2.IntroThirdPage;
import com.ralretra.settings.AppSettings;

// **************************************************************************************************
/**
 * <p>Code: IntroActivity.java</p>
 */
public class IntroActivity extends TrackedActivity {

    /**
     * Created with the activity, so the delayed finishIntro posted in onFling runs on the thread
     * that built the activity.
     */
    private Handler handler = new Handler();

    public ViewPager viewPager;

    public IntroPagerAdapter pagerAdapter;


    /**
     * The minimum leftward travel in pixels, measured from the fling's first to its last touch
     * point, that counts as a swipe.
     */
    final int swipeMinDistance = 120;

    /**
     * A fling that drifts vertically by more than this many pixels is ignored.
     */
    final int swipeMaxOffset = 250;

    /**
     * The minimum horizontal fling speed, in pixels per second as reported by GestureDetector.
     */
    final int swipeMinVelocity = 200;


    /**
     * <p>Code: IntroPagerAdapter.java</p>
     */
    public final class IntroPagerAdapter extends FragmentPagerAdapter {

        /**
         * Only this array's length is read, and only as an input to getCount.
         */
        Fragment[] fragments = new Fragment[] {
                new FreeCallFragment(),
                new InviteFragment(),
                new RatesFragment(),
        };

        /**
         * These are the pages the pager actually displays, looked up by index in getItem.
         */
        Fragment[] altFragments = new Fragment[] {
                new IntroFirstPage(),
                new IntroSecondPage(),
                new IntroThirdPage(),
       };
 

        /**
         * Constructs IntroPagerAdapter.
         *
         * @param fm
         */
        public IntroPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int index) {
        	// The pager asks only for indices below getCount, which is one, so only IntroFirstPage
        	// is returned.
        	return 	this.altFragments[index];

        }

        @Override
        public int getCount() {
        	// Math.min(3, 1) gives 1, so the pager holds a single page whatever the array lengths
        	// are.
        	return Math.min(this.fragments.length, 1);
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        android.util.Log.d("TAG", "onCreate IntroActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_main);
        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        this.pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        // The detector gets every pager touch through the OnTouchListener below and acts only on
        // onFling.
        final GestureDetector gdt = new GestureDetector(IntroActivity.this, new GestureDetector.SimpleOnGestureListener() {
            /**
             * {@inheritDoc}
             */
            @Override
            public boolean onDown(final MotionEvent e) {
                // Reporting the down event as handled lets the detector track the gesture that
                // follows, which it needs before a fling can be recognised.
                return true;
            }

            /**
             * {@inheritDoc}
             * */
            @Override
            public boolean onDoubleTap(final MotionEvent e) {
                return super.onDoubleTap(e);
            }

            /**
             * {@inheritDoc}
             * */
            @Override
            public void onLongPress(final MotionEvent e) {
                super.onLongPress(e);
            }

            /**
             * {@inheritDoc}
             * */
            @Override
            public boolean onSingleTapConfirmed(final MotionEvent e) {
                return super.onSingleTapConfirmed(e);
            }
            @Override
            public boolean onFling (final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
                try {
                    // For example, a fling from y=100 to y=400 moves 300 pixels vertically, which
                    // exceeds 250, so it is rejected before any horizontal check.
                    if (Math.abs(e1.getY() - e2.getY()) > IntroActivity.this.swipeMaxOffset) {
                        return false;
                    }
                    // The start x minus the end x is positive for a right-to-left swipe, so 600 to
                    // 400 gives 200, which passes the 120 minimum when the speed is over 200.
                    if(e1.getX() - e2.getX() > IntroActivity.this.swipeMinDistance && Math.abs(velocityX) > IntroActivity.this.swipeMinVelocity) {
                        Log.d("current Item: " + IntroActivity.this.viewPager.getCurrentItem()
                                + "childCount: " + IntroActivity.this.viewPager.getChildCount());

                        // With a count of one, page 0 satisfies 0 + 1 == 1, so any qualifying
                        // fling on the first page ends the intro.
                        if (IntroActivity.this.viewPager.getCurrentItem() + 1 == IntroActivity.this.pagerAdapter.getCount()) {
                            // The 200 ms delay defers finishIntro instead of calling it inside the
                            // touch callback.
                            IntroActivity.this.handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    IntroActivity.this.finishIntro();
                                }
                            }, 200);
                        }
                    }
                } catch (Exception e) {
                    Log.e("Intro Fling exception: ", e);
                }
                // The fling is always reported as unhandled, including after an exception, which
                // is only logged.
                return false;
            }
        });

        this.viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // The detector's return value decides whether the pager's own touch handling is
                // skipped for this event.
                return gdt.onTouchEvent(event);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not simply close the activity: it goes through finishIntro, so the intro is
        // marked as seen and Main is opened.
        finishIntro();
    }


    /**
     * Skips or finishes intro.
     */
    public final void finishIntro() {
        AppSettings appSettings = VippieApplication.getSettings().getAppSettings();
        // The flag is set and written to file before Main starts, so the setting is saved by the
        // time the intro closes.
        appSettings.getSetting("was_intro").setBoolean(true);
        appSettings.writeToFile();
        Intent intent = new Intent(this, Main.class);
        IntroActivity.this.startActivity(intent);
        // This activity is closed so Main replaces it instead of sitting on top of it.
        finish();
    }
}
