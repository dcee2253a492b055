/*
 * Hosts the app's main screen: a three-page pager (contacts, messages, dialpad) with a slide-out
 * menu drawer, plus startup work such as the hello request, SIP registration and loading DID
 * numbers. onCreate builds the helper objects, pager, tab strip and drawer, then chooses the start
 * tab from the intent or the saved last tab. Screen-tracking state lives in
 * CurrentScreenController, DispatchFlags and PendingScreenState. The page listener, the drawer
 * callbacks, setMenuOpen and the lifecycle methods all read and change that shared state.
 * Connectivity callbacks show or dismiss a "no internet" snackbar while the activity is between
 * onResume and onPause.
 */
package com.ralretra.ui.tabs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.ralretra.BaseActionBarActivity;
import com.ralretra.ContextLabelProvider;
import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.contacts.ContactsFragment;
import com.ralretra.contacts.ContactsFragmentActivity;
import com.ralretra.dialer.DialerFragment2;
import com.ralretra.finance.did.Country;
import com.ralretra.finance.did.DidArea;
import com.ralretra.finance.did.DidEntry;
import com.ralretra.finance.did.DidNumber;
import com.ralretra.finance.did.DidOfferProvider;
import com.ralretra.finance.did.DidOfferView;
import com.ralretra.finance.did.NpaRange;
import com.ralretra.messages.MessageThreadsFragment;
import com.ralretra.networking.request.HelloRequest;
import com.ralretra.networking.request.ResultListener;
import com.ralretra.settings.AppSettings;
import com.ralretra.tagmanager.GtmLayerProxy;
import com.ralretra.ui.astuetz.PagerSlidingTabStrip;
import com.ralretra.util.DeviceInfo;
import com.ralretra.util.NativeActionInterceptor;
import com.ralretra.util.ShareActionHelper;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import retrofit2.Response;

/**
 * Registers itself as the connectivity listener only between onResume and onPause, so onConnected
 * and onDisconnected arrive only while it is in the foreground.
 */
public class TabsFragmentActivity extends BaseActionBarActivity implements VippieApplication.ConnectivityHelper.ConnectionListener {


    /**
     * Holds a Tab.index value; selectTabFromIntent reads it back and maps it with Tab.fromIndex.
     */
    private static final String START_TAB_EXTRA = "start_tab_extra";
    /**
     * A true value makes the next back press switch to the dialpad once instead of leaving the
     * activity.
     */
    private static final String BACK_TO_SUBTAB_EXTRA = "back_to_tab_dialpad_extra";

    /**
     * Returns the same intent with the tab's pager index added, for example 1 for TAB_MESSAGES.
     */
    public static Intent createStartTabIntent(Tab tab, Intent intent) {
        return intent.putExtra(START_TAB_EXTRA, tab.index);
    }

    /**
     * Returns the same intent, marked so that onBackPressed returns to the dialpad.
     */
    public static Intent createBackToDialpadIntent(Intent intent) {
        return intent.putExtra(BACK_TO_SUBTAB_EXTRA, true);
    }


    /**
     * Reports the current screen once after each onStart or onPause has set the pending flag, then
     * clears the flag, so later calls return null until it is set again. The null check on
     * screenNavigator covers calls made before onCreate has built the helper objects.
     */
    @Override
    protected final String getScreenName() {
        if (screenNavigator != null && pendingScreenState.pending) {
            pendingScreenState.pending = false;
            return currentScreenController.getCurrentScreen();
        }
        return null;
    }

    private TabPagerAdapter pagerAdapter;


    private ActionBar actionBar;
    public ViewPager viewPager;



    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private View drawerView;

    /**
     * Each index is the tab's pager position and its slot in tabKeys and in the adapter arrays, so
     * all four orderings have to stay the same.
     */
    public enum Tab {
        TAB_CONTACTS(0),
        TAB_MESSAGES(1),
        TAB_DIALPAD(2);

        public int index;

        Tab(int tabId) {
            index = tabId;
        }

        /**
         * Scans the three tabs for a matching index. For example 1 gives TAB_MESSAGES, while an
         * unknown value such as 5 or -1 falls back to DeviceInfo.defaultTab instead of failing.
         */
        public static Tab fromIndex(int index) {
            List<Tab> tabList = new ArrayList<Tab>();
            tabList.add(TAB_CONTACTS);
            tabList.add(TAB_MESSAGES);
            tabList.add(TAB_DIALPAD);

            for(int i = 0; i < tabList.size(); i++){
                if (tabList.get(i).index == index) {
                    return tabList.get(i);
                }
            }

            return DeviceInfo.defaultTab;
        }

    }

    /**
     * Created in onCreate before setMenuOpen and selectTabFromIntent run, because both methods
     * depend on it.
     */
    ScreenNavigator screenNavigator;

    /**
     * Always reports the menu label, whichever tab is showing; callers use it when the drawer
     * opens.
     */
    final class ScreenNavigator {
        public final void navigateToCurrentScreen() {
            trackScreen(GtmLayerProxy.ScreenLabels.menu);
        }
    }

    // Set on resume to skip tracking of the next screen change
    public final class DispatchFlags {
        boolean skipNextSelection = false;
    }
    DispatchFlags dispatchFlags;

    /**
     * Keeps the label of the visible tab apart from the menu flag, so closing the drawer brings
     * back the tab label that was current before it opened.
     */
    public final class CurrentScreenController {
        String currentScreen = "";
        boolean menuOpen = false;

        /**
         * While the menu is open this returns the menu label, so comparisons against a tab label
         * made while the drawer is open never match.
         */
        public final String getCurrentScreen() {
            return menuOpen ? GtmLayerProxy.ScreenLabels.menu : currentScreen;
        }

        public final void setCurrentScreen(String screen) {
            Log.d("CurrentScreenController" + " current screen: " + screen);
            currentScreen = screen;
        }

        public final void markMenuOpened() {
            Log.d("CurrentScreenController" + " current screen: " + GtmLayerProxy.ScreenLabels.menu + " behind " + currentScreen);
            menuOpen = true;
        }

        public final void markMenuClosed() {
            Log.d("CurrentScreenController" + " meunu closed now current screen: "  + currentScreen);
            menuOpen = false;
        }
    }
    CurrentScreenController currentScreenController;



    /**
     * Set by onStart and onPause, and cleared by getScreenName once it has reported the screen.
     */
    private final class PendingScreenState {
        boolean pending = false;
    }
    private PendingScreenState pendingScreenState;


    public PagerSlidingTabStrip tabStrip;

    MoreMenuFragment drawerFragment;

    /**
     * Labels by pager position: 0 contacts, 1 messages, 2 dialer. The pager and Tab have three
     * positions, so selectTab and onPageSelected index only the first three entries.
     */
    String[] tabKeys = {GtmLayerProxy.ScreenLabels.contactsLists, GtmLayerProxy.ScreenLabels.messages, GtmLayerProxy.ScreenLabels.dialer, GtmLayerProxy.ScreenLabels.menu};

    private DidOfferProvider screenLoader;

    /**
     * Uses the no-argument Handler, which binds to the looper of the thread that builds the
     * activity, so the dialogs and the runnable posted from showNumbers run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            // msg.obj must be a String; it is shown on its own line after the dialog message.
            switch (msg.what) {
                // Obligatory case: the positive button opens the store page, and the negative
                // button exits the application and finishes this activity.
                case 0: {
                    final String param = (String) msg.obj;
                    AlertDialog.Builder alert = new AlertDialog.Builder(TabsFragmentActivity.this);

                    alert.setTitle(R.string.hello_title_obligatory);
                    alert.setMessage(getString(R.string.hello_message_obligatory) + "\n" + param);
                    alert.setPositiveButton(getText(R.string.hello_update), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse("market://details?id=" + "com.example.softphone"));
                            startActivity(marketIntent);
                        }
                    });
                    alert.setNegativeButton(getText(R.string.hello_exit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            VippieApplication.getInstance().exit(false);
                            finish();
                        }
                    });
                    AlertDialog dlg = alert.create();
                    // Back and outside touches cannot dismiss this dialog, so the user has to
                    // choose one of the two buttons.
                    dlg.setCancelable(false);
                    dlg.setCanceledOnTouchOutside(false);
                    dlg.show();
                    break;
                }
                // Optional case: this dialog stays cancelable, and its negative button only closes
                // it.
                case 1: {
                    final String param = (String) msg.obj;
                    AlertDialog.Builder alert = new AlertDialog.Builder(TabsFragmentActivity.this);

                    alert.setTitle(R.string.hello_title_optional);
                    alert.setMessage(getString(R.string.hello_message_optional) + "\n" + param);
                    alert.setPositiveButton(getText(R.string.hello_update), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse("market://details?id=" + "com.example.softphone"));
                            startActivity(marketIntent);
                        }
                    });
                    alert.setNegativeButton(getText(R.string.hello_do_not_update), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    AlertDialog dlg = alert.create();
                    dlg.show();
                    break;
                }
            }
        }
    };
    private Context context;


    /**
     * Creates the three fragments once in its constructor and always hands back those same
     * instances, so updateActionBarForCurrentTab can cast them to ContextLabelProvider.
     */
    private final class TabPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider  {

        /**
         * Every fragment added here must be both a Fragment and a ContextLabelProvider, because
         * getItem and updateActionBarForCurrentTab cast it to each type.
         */
        ArrayList<ContextLabelProvider> fragments = new ArrayList<ContextLabelProvider>();
        String[] titles = new String[]{"Contacts", "Messages", "Dialpad "};
        int[] icons = new int[] {R.drawable.contacts_tab_selector, R.drawable.messages_tab_selector, R.drawable.callslog_tab_selector};

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            fragments.add(new ContactsFragment());
            fragments.add(new MessageThreadsFragment());
            fragments.add(new DialerFragment2());
        }

        @Override
        public final Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        /**
         * Fixed at 3, which must match the sizes of fragments, titles and icons, or getItem and
         * the tab strip index past the end.
         */
        @Override
        public final int getCount() {
            return 3;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public final int getPageIconResId(int position) {
            return icons[position];
        }

    }

    private boolean backToDialpad = false;

    /**
     * The order matters: the helper objects, pager adapter and drawerFragment must exist before
     * setMenuOpen and selectTabFromIntent, which use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("TabsActivity.OnCreate");
        context = this;

        VippieApplication.initServices();
        VippieApplication.setAppRunning(true);

        // Without the closing flag, a hello request goes out first and registration starts on both
        // success and failure. With the flag set, registration starts only when sipService reports
        // it is not registered.
        if (!VippieApplication.isClosing()) {
            HelloRequest request = new HelloRequest();
            request.execute(new ResultListener() {
                @Override
                public void onSuccess(Response<?> response) {
                    String responseString = "";
                    // If reading the body throws, the response is logged as an empty string and
                    // registration still goes ahead.
                    try {
                        responseString = ((ResponseBody) response.body()).string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Log.d("HELLO response " + responseString);
                    // Sets the flag after a successful hello, so a later onCreate takes the else
                    // branch and skips the request.
                    VippieApplication.setClosing(true);
                    VippieApplication.startSipRegistration();
                }

                @Override
                public void onFailure(String error) {
                    VippieApplication.startSipRegistration();
                }
            });
        } else {
            if (!sipService.isRegistered()) {
                Log.d("DialerTabsFragmentActivity.onCreate register is triggered");
                VippieApplication.startSipRegistration();
            }
        }

        // Runs before the layout is set. A share intent opens the contact picker straight away,
        // and a call intent is passed to NativeActionInterceptor.
        handleShareIntent(getIntent());
        handleDeepLinkIntent(getIntent());

        Boolean.parseBoolean(VippieApplication.getSettings().getAppSettings().getSetting("feedback_request_shown").value);

        Log.d("DialerTabsFragmentActivity: OnCreate end");
        setContentView(R.layout.drawer_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setupActionBar();


        viewPager = (ViewPager) findViewById(R.id.viewpager);
        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.tabs_fragment_activity_coordinator_layout);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        screenNavigator = new ScreenNavigator();
        pendingScreenState = new PendingScreenState();
        dispatchFlags = new DispatchFlags();
        currentScreenController = new CurrentScreenController();
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // With three pages and a limit of 2, every page stays within range of the current one, so
        // all three fragments stay attached.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);

        actionBar = getSupportActionBar();
        SpannableString spannableString = new SpannableString(getString(com.ralretra.mjsip.R.string.app_name));
        // Applies the custom span to the whole app name, from 0 to its length.
        spannableString.setSpan(new com.ralretra.ui.CustomTextSpan(), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        actionBar.setTitle(spannableString);

        tabStrip.setViewPager(viewPager);


        drawerView = findViewById(R.id.left_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // These callbacks fire only once the drawer has settled, after setMenuOpen has already
        // changed the screen state on its own.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            // Called when a drawer has settled in a completely closed state.
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                updateActionBarForCurrentTab();

                DispatchFlags flags = dispatchFlags;
                Log.d("ScreensDispatcher onMenuClosed");
                currentScreenController.markMenuClosed();
                // A skip flag set by onResume is used up here: this close is not tracked, and
                // later closes are tracked again.
                if (flags.skipNextSelection) {
                    flags.skipNextSelection = false;
                } else {
                    trackScreen(currentScreenController.getCurrentScreen());
                }

            }

            // Called when a drawer has settled in a completely open state.
            @Override
            public void onDrawerOpened(View drawerView)
            {
                // Highlights the drawer entry for the visible page before recording the menu as
                // the current screen.
                final int index = viewPager.getCurrentItem();
                drawerFragment.selectTab(Tab.fromIndex(index));
                super.onDrawerOpened(drawerView);

                Log.d("ScreensDispatcher onMenuOpened");

                screenNavigator.navigateToCurrentScreen();
                currentScreenController.markMenuOpened();
            }
        };

        drawerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // key events are not consumed
                return false;
            }
        });
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerListener(drawerToggle);


        // Fragment and view initialization
        drawerFragment = new MoreMenuFragment();
        // The fragment is attached with an asynchronous commit. Its selectTab method is called
        // soon after through selectTabFromIntent and updateActionBarForCurrentTab.
        getSupportFragmentManager().beginTransaction().replace(R.id.left_drawer, drawerFragment).commit();

        // The drawer opens on launch unless the intent carries SHOW_MENU set to false; a restored
        // activity starts with it closed.
        boolean showDrawerMenu = savedInstanceState == null && getIntent().getBooleanExtra("SHOW_MENU", true);
        if (showDrawerMenu) {
            setMenuOpen(true);
        }

        // Runs after setMenuOpen, so when the drawer opens on launch the screen label is already
        // set to the start tab behind the menu.
        selectTabFromIntent(getIntent());

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public final void onPageSelected(int position) {

                String tabLabel = tabKeys[position];

                DispatchFlags flags = dispatchFlags;
                Log.d("ScreensDispatcher onScreenFromViewPager " + tabLabel);
                // The skip flag is only read here, not cleared. After onResume sets it, page
                // changes stay untracked until a drawer close clears it.
                if (!flags.skipNextSelection) {
                    String currentScreen = currentScreenController.getCurrentScreen();

                    // While the menu is open, getCurrentScreen returns the menu label, so any page
                    // change counts as different and is tracked under the menu label.
                    if (!currentScreen.equals(tabLabel)) {
                        currentScreenController.setCurrentScreen(tabLabel);
                        trackScreen(currentScreenController.getCurrentScreen());
                    }
                    currentScreenController.setCurrentScreen(tabLabel);
                }
            }


            @Override
            public void onPageScrollStateChanged(int var) {

            }
        });

        // Of all the view callbacks, only showNumbers does anything; the rest are left empty.
        screenLoader = new DidOfferProvider(context, new DidOfferView() {
            @Override
            public void showProgress() {

            }

            @Override
            public void hideProgress() {

            }

            @Override
            public void showCountries(TreeMap<String, Country[]> countriesByName) {
            }

            @Override
            public void showRanges(List<NpaRange> ranges) {

            }

            @Override
            public void showPlans(List<DidEntry> plans) {

            }

            @Override
            public void showAreas(ArrayList<DidArea> areas) {
            }

            @Override
            public void showNumbers(final ArrayList<DidNumber> numbers) {
                // The loop is posted to the activity's handler, so the settings write and
                // applyAccounts run on that handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (DidNumber number : numbers) {
                            // Every "US" entry overwrites the same setting and calls applyAccounts
                            // again. With two US numbers, the second one's phoneNumber is what
                            // stays saved.
                            if (number.countryName.equals("US")) {
                                AppSettings appSettings = VippieApplication.getSettings().getAppSettings();
                                appSettings.getSetting("settings_key_display_name_us").value = number.phoneNumber;
                                appSettings.save();

                                sipService.applyAccounts();
                            }
                        }
                    }
                });
            }

            @Override
            public void onNumberBought(DidNumber number) {

            }

            @Override
            public void onNumberCancelled() {

            }

            @Override
            public void onBuyError(String reason) {
            }

            @Override
            public void onFailure() {
            }
        });
        screenLoader.loadDidNumbers();
    }

    /**
     * Opens the contact list in share-pick mode with filter 1 and copies the shared stream across;
     * intents that are not shares are ignored.
     */
    private void handleShareIntent(Intent intent) {
        if (ShareActionHelper.isShareIntent(intent)) {
            Intent contactIntent = new Intent(this, ContactsFragmentActivity.class);

            ContactsFragment.applyMode(ContactsFragment.ContactMode.PICK_PHONE_NUMBER_FOR_SHARE, contactIntent);
            ContactsFragment.putFilter(contactIntent, 1);
            ShareActionHelper.copyShareStream(intent, contactIntent);

            startActivity(contactIntent);

        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("TabsActivity.onNewIntent");
        super.onNewIntent(intent);

        // Unlike onCreate, this handles the deep link before the share. selectTabFromIntent also
        // resets backToDialpad from the new intent.
        handleDeepLinkIntent(intent);
        handleShareIntent(intent);
        selectTabFromIntent(intent);
        Log.d("TabsActivity.onNewIntent end");
    }


    private void selectTabFromIntent(Intent intent) {
        // With no START_TAB_EXTRA, the tab comes from the settings' last selected tab; an
        // out-of-range value falls back through Tab.fromIndex.
        int selectedTab =
            intent.getIntExtra(START_TAB_EXTRA, VippieApplication.getSettings().getLastSelectedTab());

        // The flag is overwritten on every intent, so an intent without the extra clears an
        // earlier request.
        backToDialpad = intent.getBooleanExtra(BACK_TO_SUBTAB_EXTRA, false);

        selectTab(Tab.fromIndex(selectedTab));
    }

    private void selectTab(Tab tab) {
        int tabIndex = tab.index;

        String tabLabel = tabKeys[tabIndex];

        Log.d("ScreensDispatcher onScreenFromDrawer " + tabLabel);

        // The label is set before the pager moves. With the menu closed, a page callback for the
        // same tab then finds it already current and does not track it twice.
        currentScreenController.setCurrentScreen(tabLabel);
        viewPager.setCurrentItem(tabIndex);
        Log.d("Setting current screeen to " + currentScreenController.getCurrentScreen());
        updateActionBarForCurrentTab();

        // Stores the index under last_tab_selected and saves the settings on every selection,
        // including the one made at startup.
        AppSettings appsettings = VippieApplication.getSettings().getAppSettings();
        appsettings.getSetting("last_tab_selected").setInt(tabIndex);
        appsettings.save();
    }

    /**
     * Reads the label from the fragment on the visible page. It flags options menus, rebuilds the
     * action bar menu and keeps the drawer's highlighted tab in step.
     */
    final void updateActionBarForCurrentTab() {
        final int index = viewPager.getCurrentItem();
        // getItem returns the adapter's own fragment instance, so the ContextLabelProvider cast
        // below depends on the list built in the adapter constructor.
        Fragment cf = pagerAdapter.getItem(index);
        String tabLabel = ((ContextLabelProvider) cf).labelFor(this);

        cf.setHasOptionsMenu(true);
        getSupportActionBar().setTitle(tabLabel);
        supportInvalidateOptionsMenu();
        drawerFragment.selectTab(Tab.fromIndex(index));
    }

    /**
     * A null intent is skipped. Only call actions that carry data are handled: the URI is decoded
     * into pendingNumber and the interceptor's handler receives message 7.
     */
    private void handleDeepLinkIntent(Intent intent) {
        // Get intent action and data
        if (intent != null) {
            NativeActionInterceptor helper = new NativeActionInterceptor(this);

            String action = intent.getAction();
            Uri data = intent.getData();

            if (NativeActionInterceptor.isCallAction(action) && data != null) {
                helper.pendingNumber = Uri.decode(data.toString());
                helper.handler.sendEmptyMessage(7);
            }
        }

    }

    /**
     * Clearing the listener stops connectivity callbacks from reaching the activity while it is
     * paused. Setting pending lets getScreenName report the screen again.
     */
    @Override
    protected void onPause() {
        android.util.Log.d(TabsFragmentActivity.class.getSimpleName(), "onPause");
        super.onPause();

        VippieApplication.getConnectivityHelper().listener = null;


        PendingScreenState state = pendingScreenState;
        Log.d("ScreensDispatcher onPause");
        state.pending = true;

    }

    @Override
    protected void onStop() {
        Log.d("TabsFragmentActivity onStop");
        super.onStop();

    }


    /**
     * Sets pending again so the first getScreenName call after a restart reports the screen.
     */
    @Override
    protected void onStart() {
        Log.d("TabsFragmentActivity onStart");
        super.onStart();

        pendingScreenState.pending = true;
    }

    /**
     * Reregistering and then passing isConnected() to notifyConnectivity reports the connection
     * state that stood at resume.
     */
    @Override
    protected void onResume() {
        Log.d("TabsFragmentActivity onResume");
        super.onResume();

        VippieApplication.ConnectivityHelper connectionHelper = VippieApplication.getConnectivityHelper();
        connectionHelper.listener = this;
        connectionHelper.notifyConnectivity(connectionHelper.isConnected());

        Log.d("ScreensDispatcher onResume");
        DispatchFlags flags = dispatchFlags;
        final String currentScreen = currentScreenController.getCurrentScreen();
        // If the menu was on screen at resume, no skip is set, so the next drawer close is
        // tracked.
        if (!currentScreen.equals(GtmLayerProxy.ScreenLabels.menu)) {
            flags.skipNextSelection = true;
        }

    }


    public void nop(View view) {
        // intentionally empty
    }

    public void forceCrash(View view) {
        throw new RuntimeException("This is a crash");
    }

    private Snackbar noInternetSnackbar;
    private CoordinatorLayout coordinatorLayout;


    /**
     * Dismisses only the snackbar made by the most recent disconnect, if there is one.
     */
    @Override
    public final void onConnected() {
        if (noInternetSnackbar != null) {
            noInternetSnackbar.dismiss();
        }
    }

    /**
     * Makes a new indefinite snackbar on every disconnect and replaces the field, so an earlier
     * snackbar that was never dismissed is no longer referenced here.
     */
    @Override
    public final void onDisconnected() {
        noInternetSnackbar = Snackbar.make(coordinatorLayout, getString(R.string.no_internet_connection), Snackbar.LENGTH_INDEFINITE);

        noInternetSnackbar.getView().setClickable(false);
        noInternetSnackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.transparent_black));
        // Sets the alpha to 200 out of 255, leaving the black background partly see-through; the
        // snackbar view does not take clicks.
        noInternetSnackbar.getView().getBackground().setAlpha(200);

        // show the snackbar through the snackbar manager
        noInternetSnackbar.show();
    }



    /**
     * The drawer toggle gets the item first, so the home icon opens or closes the drawer before
     * other handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Syncs the toggle after the activity is restored, so the indicator matches whether the drawer
     * is open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The screen state changes at once, before the drawer animation. The drawer callbacks then
     * update it again when the drawer settles open or closed.
     */
    public final void setMenuOpen(boolean open) {

        if (open) {
            screenNavigator.navigateToCurrentScreen();
            currentScreenController.markMenuOpened();
        } else {
            currentScreenController.markMenuClosed();
        }

        if (open) {
            drawerLayout.openDrawer(drawerView);
        } else {
            drawerLayout.closeDrawer(drawerView);
        }
    }


    @Override
    public void onBackPressed() {
        Log.i("DialerTabsFragmentActivity: back pressed");
        // With the drawer open, back saves the name and status in the drawer fragment and closes
        // the drawer through the fragment's tabsActivity.
        if (drawerLayout.isDrawerOpen(drawerView)) {
            drawerFragment.saveName();
            drawerFragment.saveStatus();
            drawerFragment.tabsActivity.setMenuOpen(false);
        } else {
            // The dialpad request is used up by one back press. After that, back leaves the
            // activity through the normal path.
            if (backToDialpad) {
                backToDialpad = false;
                selectTab(Tab.TAB_DIALPAD);
                return;
            }
            super.onBackPressed();
        }
    }

    /**
     * Turns the drawer indicator off before the base class tears the activity down.
     */
    @Override
    public void onDestroy() {
        Log.d("TabsActivity.onDestroy");
        drawerToggle.setDrawerIndicatorEnabled(false);
        super.onDestroy();
    }


    /**
     * Returns null, so the base class gets no title text from this activity; the tab fragments'
     * labels set the action bar title instead.
     */
    @Override
    public final String getTitleText() {
        return null;
    }

    /**
     * Saves the flag under the same SHOW_MENU key that onCreate reads from the intent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

        Log.d("TabsFragmentActivity onSaveInstanceState()");
        // the drawer starts closed when the activity is restored
        outState.putBoolean("SHOW_MENU", false);
    }


}
