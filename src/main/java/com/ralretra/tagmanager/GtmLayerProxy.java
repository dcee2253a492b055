/*
 * Wraps the Tag Manager data layer behind one shared instance. Screen views, clicks, social logins
 * and generic events go through pushEvent, while transactions are pushed as a complete map that
 * carries its own event key. Screen-name pushes are compared against the last name pushed by any
 * caller and skipped when equal. A static table maps settings-screen keys to the labels used for
 * them.
 */
package com.ralretra.tagmanager;

import android.content.Context;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.ralretra.registration.DeviceUdid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Facilitates pushing new labels into GTM.
 *
 */
public final class GtmLayerProxy {
    /** List for screens labels by screen names. */
    public static final Map<String, String> screenLabels = new HashMap<String, String>() {{
        // Filled once at class initialization with the ScreenLabels values current at that moment;
        // reassigning a ScreenLabels field later does not change this map.
        put("settings_screen_feedback_and_support", ScreenLabels.settingsSupport);
        put("settings_screen_eula", ScreenLabels.supportEula);
        put("settings_screen_faq", ScreenLabels.supportFaq);
        put("settings_screen_contact_us", ScreenLabels.supportContact);
        put("settings_screen_voicemail", ScreenLabels.voicemail);
        put("settings_screen_display_name_chooser", ScreenLabels.displayName);
        put("settings_screen_system", ScreenLabels.systemSettings);
        put("settings_screen_audio", ScreenLabels.sound);
        put("settings_screen_privacy", ScreenLabels.privacy);
        put("settings_screen_privacy_policy", ScreenLabels.supportPrivacy);
    }};

    /** Labels for the screens */
    public static final class ScreenLabels {
        /**
         * These fields are public and non-final, so any code can change a label; screenLabels
         * keeps the values it read at initialization.
         */
        public static String settingsSupport = "Settings Support";

        public static String supportEula = "SettingsSupportEULA";

        public static String supportFaq = "SettingsSupportFAQ";

        public static String supportContact = "SettingsSupportContact";

        public static String voicemail = "SettingsVoicemail";

        public static String systemSettings = "SystemSettings";

        public static String sound = "SettingsSound";

        public static String privacy = "SettingsPrivacy";

        public static String supportPrivacy = "SettingsSupportPrivacy";

        public static String displayName = "SettingsDisplayName";

        public static String contactsLists = "ContactsLists";

        public static String messages = "Massages";

        public static String dialer = "Dialer";

        public static String menu = "Menu";
    }

    private DataLayer dataLayer;

    private static GtmLayerProxy instance;

    /** Last pushed screen name, repeated pushes of it are skipped */
    private String lastScreenName = "";

    /** Constructor. */
    private GtmLayerProxy(Context applicationContext) {
        // Only the data layer is kept from the context.
        dataLayer = TagManager.getInstance(applicationContext).getDataLayer();
    }

    public static String getScreenLabel(String screenName) {
        // Returns null for a key that is not in screenLabels.
        return screenLabels.get(screenName);
    }

    public static GtmLayerProxy getInstance(Context context) {
        // Created from the first caller's context; later calls return the same instance, whatever
        // context they pass.
        if (instance == null) {
            instance = new GtmLayerProxy(context);
        }
        return instance;
    }

    public final void pushSocialLogin(final String socialNet) {
        // Pushes a Login event whose map holds Event = Click and the given SocialNet.
        pushGtmEvent("Login", DataLayer.mapOf("Event",
            "Click", "SocialNet", socialNet));
    }

    /**
     * Push generic click with a element param
     * @param element for the click
     */
    public final void pushClick(final String element) {
        pushGtmEvent("Click", DataLayer.mapOf("Element", element));

    }

    /**
     * Push event for screen view
     * @param screenName for the view
     */
    public final void pushScreenName(final String screenName) {
        // The empty initial value lets the first non-empty name through; after that, a name equal
        // to the previous push is dropped, so pushing A, A, B sends A then B.
        if (!lastScreenName.equals(screenName)) {
            com.ralretra.commons.util.Log.d("GTMLayerProxy push screeen name " + screenName);
            pushRawEvent("ScreenView", DataLayer.mapOf("ScreenName", screenName));
            lastScreenName = screenName;
        }
    }

    public final void pushTransaction(final String sku, final String category, final String value) {

        // The transaction id is the device id, a hyphen and the current epoch seconds; at
        // 1,234,567 ms the suffix is 1234.
        String uuid = DeviceUdid.generateUdid() + "-" + Long.valueOf(System.currentTimeMillis() / 1000L).toString();

        com.ralretra.commons.util.Log.d("GTMLayerProxy pushTransaction " + uuid);

        List<Map<String, Object>> l = new ArrayList<>();
        Map<String, Object> p = new HashMap<>();
        p.put("name", sku);
        p.put("sku", sku); // same as name
        p.put("category", category);
        p.put("price", value);
        // One product line with quantity 1 in USD, priced at value, which is also the transaction
        // total below.
        p.put("currency", "USD");
        p.put("quantity", "1");

        l.add(p);
        Map<String, Object> pushMap = DataLayer.mapOf("event", "Transaction", "transactionId", uuid,
            "transactionAffiliation", "In-app Store", "transactionTotal", value, "transactionTax", "0.00",
            "transactionShipping", "0.00", "transactionCurrency", "USD", "transactionProducts", l);
        com.ralretra.commons.util.Log.d("GTMLayerProxy after pushTransaction " + pushMap.get("transactionId"));
        // Uses push, not pushEvent, since the map already sets its own event key.
        dataLayer.push(pushMap);

    }

    /**
     * Logs and pushes an event to the data layer
     * @param category event name
     * @param eventLabel event values
     */
    public final void pushGtmEvent(String category, final Map<String, Object> eventLabel) {
        com.ralretra.commons.util.Log.d("GTMLayerProxy pushGTMEvent " + category + " " + eventLabel);
        // Same as pushRawEvent apart from the debug log line.
        pushRawEvent(category, eventLabel);
    }

    private void pushRawEvent(final String category, final Map<String, Object> eventLabel) {
        // DataLayer.pushEvent pushes the map with the category added as its event key.
        this.dataLayer.pushEvent(category, eventLabel);
    }
}
