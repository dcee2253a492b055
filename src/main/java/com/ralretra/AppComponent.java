/*
 * Declares one members-injection method per injectable type: a caller passes an object it has
 * already created, and the implementation fills that object's injected members. Each overload
 * takes a distinct parameter type, so Java picks the overload at compile time from the argument's
 * static type, not its runtime class. DaggerAppComponent backs every overload with its own
 * injector. Each injector receives some of the shared SIP manager, contacts repository, phone
 * caller and Context providers.
 */
package com.ralretra;

import com.ralretra.component.AppComponents;
import com.ralretra.contacts.AvatarRetriever;
import com.ralretra.contacts.ContactInfoActivity;
import com.ralretra.contacts.ContactInfoAdapter;
import com.ralretra.contacts.ContactListAdapter;
import com.ralretra.contacts.ContactsFragment;
import com.ralretra.contacts.DisplayNameProvider;
import com.ralretra.contacts.GroupChatContactPicker;
import com.ralretra.contacts.avatar.AvatarManager;
import com.ralretra.contacts.phonebook.PhoneBookAddHandler;
import com.ralretra.contacts.search.UserAddActivity;
import com.ralretra.contacts.search.UserSearch;
import com.ralretra.dialer.AccountStatusIcon;
import com.ralretra.dialer.BaseCallingActivity;
import com.ralretra.dialer.BaseDialerActivity;
import com.ralretra.dialer.CallTypeChooseActivity;
import com.ralretra.dialer.DialerFragment;
import com.ralretra.dialer.NativeCallmodeActivity;
import com.ralretra.dialer.ServiceCallFloatingWidget;
import com.ralretra.dialer.widget.CallWidget;
import com.ralretra.finance.recharge.RechargeActivity;
import com.ralretra.inject.ContactsHolder;
import com.ralretra.inject.PreferenceStateResolver;
import com.ralretra.inject.SecondContactsHolder;
import com.ralretra.inject.VippieSipState;
import com.ralretra.messages.MessageThreadsFragment;
import com.ralretra.messages.BaseMessagesFragment;
import com.ralretra.messages.adapters.GroupMemberAdapter;
import com.ralretra.messages.groupchat.ContactMember;
import com.ralretra.messages.items.AttachmentRow;
import com.ralretra.messages.sending.AttachmentTask;
import com.ralretra.messages.widget.BaseMessageAdapter;
import com.ralretra.messages.widget.GroupChatDrawer;
import com.ralretra.messages.widget.MessageThreadsAdapter;
import com.ralretra.notification.push.PushNotificationActivity;
import com.ralretra.notification.push.VippiePushReceiver;
import com.ralretra.notification.push.widget.PushNotificationContent;
import com.ralretra.recents.CallsLogAdapter;
import com.ralretra.recents.CallsLogCursorAdapter;
import com.ralretra.recents.CallsLogFragment;
import com.ralretra.recents.CallsLogFragment2;
import com.ralretra.recents.VoicemailListAdapter;
import com.ralretra.registration.number.ChangeNumberFragment;
import com.ralretra.settings.SettingsActivity;
import com.ralretra.sip.AbstractSipCall;
import com.ralretra.sip.SipContactsSyncManager;
import com.ralretra.sip.SipMessagesManager;
import com.ralretra.ui.tabs.MoreMenuFragment;
import com.ralretra.util.NativeActionInterceptor;
import com.ralretra.voicemail.VoicemailManager;

public interface AppComponent {

    /**
     * The application object's injector is given both the SIP manager and the contacts repository
     * providers.
     */
    void inject(VippieApplication vippieApplication);

    void inject(VoicemailManager voicemailManager);

    /**
     * CallsLogFragment and CallsLogFragment2 have separate overloads and separate injectors. Both
     * injectors get the SIP manager and the contacts repository.
     */
    void inject(CallsLogFragment fragment);

    void inject(ContactListAdapter adapter);

    void inject(ContactInfoAdapter adapter);

    void inject(ContactInfoActivity activity);

    void inject(CallsLogFragment2 fragment);

    void inject(UserAddActivity activity);

    /**
     * The chat fragment and the thread list fragment below use different injector classes with the
     * same two providers.
     */
    void inject(BaseMessagesFragment fragment);

    void inject(MessageThreadsFragment fragment);

    void inject(NativeActionInterceptor nativeActionInterceptor);

    /**
     * One of four types whose injector also receives the phone caller provider.
     */
    void inject(NativeCallmodeActivity nativeCallmodeActivity);

    void inject(BaseDialerActivity baseDialerActivity);

    void inject(DialerFragment dialerFragment);

    void inject(CallTypeChooseActivity callTypeChooseActivity);

    /**
     * Its injector gets only the SIP manager provider.
     */
    void inject(BaseCallingActivity baseActivity);

    void inject(PushNotificationActivity pushNotificationActivity);

    void inject(VippiePushReceiver vippiePushReceiver);

    void inject(CallsLogAdapter callsLogAdapter);

    void inject(CallsLogCursorAdapter callsLogCursorAdapter);

    void inject(ContactsFragment contactsFragment);

    void inject(PushNotificationContent pushNotificationContent);

    /**
     * Its injector gets only the SIP manager.
     */
    void inject(UserSearch userSearch);

    void inject(BaseMessageAdapter baseMessageAdapter);

    void inject(MessageThreadsAdapter messageThreadsAdapter);

    void inject(PreferenceStateResolver preferenceStateResolver);

    void inject(VippieSipState vippieSipState);

    void inject(SettingsActivity settingsActivity);

    void inject(GroupChatContactPicker groupChatContactPicker);

    void inject(ChangeNumberFragment changeNumberFragment);

    void inject(CallWidget callWidget);

    void inject(AccountStatusIcon accountStatusIcon);

    /**
     * Matched for any argument whose declared type is BaseActionBarActivity. Its injector gets the
     * SIP manager and the contacts repository.
     */
    void inject(BaseActionBarActivity baseActionBarActivity);

    void inject(VoicemailListAdapter voicemailListAdapter);

    void inject(RechargeActivity rechargeActivity);

    /**
     * Fully qualified because com.ralretra.recents.VoicemailListAdapter is imported under the
     * same simple name. The two overloads are separate and use different injectors.
     */
    void inject(com.ralretra.voicemail.VoicemailListAdapter voicemailListAdapter);

    /**
     * Its injector gets only the SIP manager.
     */
    void inject(AppComponents appComponents);

    void inject(GroupMemberAdapter groupMemberAdapter);

    void inject(AttachmentTask attachmentTask);

    void inject(AttachmentRow attachmentRow);

    void inject(SipMessagesManager sipMessagesManager);

    void inject(MoreMenuFragment moreMenuFragment);

    void inject(AbstractSipCall abstractSipCall);

    /**
     * Nested loader type; its injector is given only the contacts repository.
     */
    void inject(ContactsFragment.ContactEntryLoader contactEntryLoader);

    void inject(PhoneBookAddHandler phoneBookAddHandler);

    void inject(SipContactsSyncManager sipContactsSyncManager);

    void inject(SecondContactsHolder secondContactsHolder);

    void inject(GroupChatDrawer groupChatDrawer);

    void inject(ContactMember contactMember);

    void inject(ContactsHolder contactsHolder);

    /**
     * The only overload whose injector also receives the Context provider, alongside the contacts
     * repository.
     */
    void inject(DisplayNameProvider displayNameProvider);

    /**
     * Fills the task's contacts repository, which run() uses.
     */
    void inject(AvatarRetriever.AvatarTask avatarTask);

    /**
     * Its injector gets the contacts repository and not the SIP manager.
     */
    void inject(ServiceCallFloatingWidget serviceCallFloatingWidget);

    /**
     * Its injector is given the contacts repository alone.
     */
    void inject(AvatarManager avatarManager);

}
