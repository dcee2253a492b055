/*
 * Shows login and sign-up screens as two swipeable pages with matching action bar tabs. Selecting
 * a tab moves the pager and swiping a page selects the tab, keeping both in step.
 * RegistrationPagerAdapter owns three fragments but exposes two pages, mapping page 1 to either
 * the number or the id sign-up fragment depending on emailMode. Its getItemPosition tells the
 * pager which fragment to drop when that choice changes. A start_tab extra picks the first page
 * shown, and a new intent returns to the login page and hands it the extras.
 */
package com.ralretra.registration.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;

import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.registration.id.LoginFragment;
import com.ralretra.registration.number.RegistrationFragment;
import com.ralretra.ui.CustomTextSpan;

import java.util.ArrayList;

@Deprecated
public class RegistrationActivity extends AppCompatActivity implements
    ModeSwitcher {

  private RegistrationPagerAdapter pagerAdapter;
  ViewPager pager;
  ActionBar actionBar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.registration_main);

    pager = (ViewPager) findViewById(R.id.viewpager);
    pagerAdapter = new RegistrationPagerAdapter(getSupportFragmentManager());
    pager.setAdapter(pagerAdapter);

    actionBar = getSupportActionBar();

    SpannableString appName = new SpannableString(getString(com.ralretra.mjsip.R.string.app_name));
    appName.setSpan(new CustomTextSpan(), 0, appName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    actionBar.setTitle(appName);
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

    // the tab selected listener
    ActionBar.TabListener tabListener = new ActionBar.TabListener() {
      @Override
      public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // update the fragment
        pager.setCurrentItem(tab.getPosition());
      }

      @Override
      public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}
      @Override
      public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}
    };

    // iterate over our fragments and set their name and listeners
    for (int i = 0; i < pagerAdapter.getCount(); i++) {
      SpannableString title = new SpannableString(pagerAdapter.getPageTitle(i));
      title.setSpan(new CustomTextSpan(), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      ActionBar.Tab tab = actionBar.newTab().setText(title).setTabListener(tabListener);
      actionBar.addTab(tab);
    }
    pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        actionBar.setSelectedNavigationItem(position);
      }
    });

    Intent intent = getIntent();
    // A missing or negative value keeps the pager on its default first page.
    int startTab = intent.getIntExtra("start_tab", -1);
    if(startTab >= 0) {
      pager.setCurrentItem(startTab);
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Page 0 is always the LoginFragment, which the cast below relies on.
    pager.setCurrentItem(0, true);
    try {
        // instantiateItem returns the fragment the pager already holds for page 0, or creates one,
        // so the extras reach the login screen. Any failure is only logged.
        LoginFragment login = (LoginFragment) pagerAdapter.instantiateItem(pager, 0);
        login.applyIntentExtras(intent);
    } catch (Exception e) {
        Log.e("RegistrationActivity: uuups, sth went wrong when setting extra", e);
    }
    // Stored so later getIntent calls see the newest extras instead of the launch intent.
    setIntent(intent);
    super.onNewIntent(intent);
    
  } 

  @Override
  public void selectMode(int mode) {
  }

  /**
   * Adapter for the registration activity fragments.
   * */
  private final class RegistrationPagerAdapter extends FragmentStatePagerAdapter {
    int[] titleIds = new int[] { R.string.registration_log_in,
        R.string.registration_sign_up };
    ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    boolean emailMode = false;
    
    public RegistrationPagerAdapter(FragmentManager fm) {
      super(fm);
      // add the fragments
      fragments.add(new LoginFragment());
      fragments.add(new RegistrationFragment());
      fragments.add(new com.ralretra.registration.id.RegistrationFragment());
    }

    /**
     * In emailMode, page 1 is served by the third list entry, the id-based sign-up fragment. Page
     * 0 is unaffected.
     */
    @Override
    public Fragment getItem(int page) {
        if (page == 1 && emailMode) {
            page++;
        }
      return fragments.get(page);
    }

    @Override
    public int getCount() {
      // 2 pages
      return 2;
    }

    /**
     * -1 keeps a fragment where it is and -2 removes it. The number sign-up fragment is dropped in
     * emailMode and the id one otherwise, so flipping emailMode and notifying the adapter swaps
     * what page 1 shows. The login fragment always gets -1.
     */
    @Override
    public int getItemPosition(Object object) {
      int position = -1;
      if (emailMode) {
          if (object instanceof RegistrationFragment) {
              position = -2;
          } else if (object instanceof com.ralretra.registration.id.RegistrationFragment) {
              position = 1;
          }
      } else {
          if (object instanceof com.ralretra.registration.id.RegistrationFragment) {
              position = -2;
          } else if (object instanceof RegistrationFragment) {
              position = 1;
          }
      }
        Log.e("RegistrationActivity: getItemPosition: " + position + " emailMode: " + emailMode);
      return position;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // Indexed by position, so it holds one title for each of the two pages counted by getCount.
      return getString(titleIds[position]);
    }

  }
}
