package com.ralretra.finance.balance;

import static com.ralretra.messages.MessageReceiveTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ralretra.Launch;
import com.ralretra.connect.R;
import com.ralretra.finance.Screens;
import com.ralretra.finance.balance.bonus.BonusGetActivity;
import com.ralretra.finance.recharge.AccountFragmentActivity;
import com.ralretra.mjsip.shadows.ServiceHost;
import com.ralretra.ui.tabs.TabsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import standin.ShadowWebPage;
import standin.WebApiServer;

/**
 * Drawer, My profile, account details: the account's credit and bonus minutes from the server show;
 * the bonus page opens, and once its link back closes it the balance is fetched again: the new
 * credit and bonus minutes show. The dialpad tab shows the credit, fetched again each time the app
 * comes back to the front.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebPage.class)
public class AccountBalanceTest {

    @Test
    public void creditAndBonusesShowAndRefreshAfterTheBonusPage() throws Exception {
        Launch.contactsProvider();
        Launch.webApi();
        WebApiServer.credit("alice", 5);
        TabsFragmentActivity tabs = Launch.registeredTabs();
        tabs.setMenuOpen(true);
        tabs.findViewById(R.id.more_top_up_click_receiver).performClick();
        Activity profile = Launch.openNext();
        profile.findViewById(R.id.account_details_section).performClick();
        ActivityController<? extends Activity> accountScreen = Screens.openNext();
        AccountFragmentActivity account = (AccountFragmentActivity) accountScreen.get();

        TextView balance = (TextView) account.findViewById(R.id.recharge_balance);
        Screens.settleUntil(() -> "$5.00".equals(balance.getText().toString()));
        LinearLayout bonuses = (LinearLayout) account.findViewById(R.id.bonus_items_section);
        assertEquals(0, bonuses.getChildCount());

        account.findViewById(R.id.row_get_more).performClick();
        ActivityController<? extends Activity> bonus = Screens.openNext();
        assertTrue(bonus.get() instanceof BonusGetActivity);
        WebApiServer.credit("alice", 2.5); // what the page gives, as the operator credits it
        WebApiServer.account("alice").bonusMinutes.put("Poland mobile", 30.0);
        accountScreen.pause().stop();
        ShadowWebPage page = Shadow.extract(bonus.get().findViewById(R.id.web_view_screen));
        assertTrue(page.getPage(), page.getPage().contains("Get more minutes"));
        page.openLink("Back to the app");
        Screens.closeFinished(bonus, accountScreen);
        Screens.settleUntil(() -> "$7.50".equals(balance.getText().toString()));
        assertEquals(1, bonuses.getChildCount());
        assertEquals("Poland mobile", ((TextView) bonuses.getChildAt(0).findViewById(R.id.bonus_min_desc)).getText().toString());
        assertTrue(((TextView) bonuses.getChildAt(0).findViewById(R.id.bonus_min_left)).getText().toString().contains("30"));
        account.finish();
        Screens.closeFinished(accountScreen, null);

        tabs.viewPager.setCurrentItem(TabsFragmentActivity.Tab.TAB_DIALPAD.index);
        ServiceHost.settle();
        String credits = tabs.getString(R.string.dialpad_credits) + "\n";
        Screens.settleUntil(() -> texts(tabs.getWindow().getDecorView()).contains(credits + "$7.50"));
        WebApiServer.credit("alice", 1);
        // The user leaves the app and comes back to it.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(tabs);
        instrumentation.callActivityOnStop(tabs);
        ServiceHost.settle();
        instrumentation.callActivityOnRestart(tabs);
        instrumentation.callActivityOnStart(tabs);
        instrumentation.callActivityOnResume(tabs);
        Screens.settleUntil(() -> texts(tabs.getWindow().getDecorView()).contains(credits + "$8.50"));
    }
}
