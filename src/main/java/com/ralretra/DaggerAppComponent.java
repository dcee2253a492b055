/*
 * Implements AppComponent in two stages. First, initialize turns the builder's modules into four
 * cached providers: Context, SIP manager, contacts repository and phone caller. It then builds one
 * MembersInjector per injectable type, each given a fixed subset of those providers, and each
 * inject overload forwards its argument to that injector. DoubleCheck makes each provider create
 * its object at most once, so all injectors of one component share the same SIP manager, contacts
 * repository, phone caller and Context. All wiring runs in the constructor, so every field is set
 * before any inject call.
 */
package com.ralretra;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import com.ralretra.component.AppComponents;
import com.ralretra.component.AppComponentsInjector;
import com.ralretra.contacts.AvatarRetriever;
import com.ralretra.contacts.AvatarTaskMembersInjector;
import com.ralretra.contacts.ContactInfoActivity;
import com.ralretra.contacts.ContactInfoActivityInjector;
import com.ralretra.contacts.ContactInfoAdapter;
import com.ralretra.contacts.ContactListAdapter;
import com.ralretra.contacts.ContactListAdapter_MembersInjector;
import com.ralretra.contacts.ContactsFragment;
import com.ralretra.contacts.ContactsFragmentHolderInjector;
import com.ralretra.contacts.ContactsFragmentInjector;
import com.ralretra.contacts.ContactsModule;
import com.ralretra.contacts.ContactsModuleProvider;
import com.ralretra.contacts.ContactsRepository;
import com.ralretra.contacts.DisplayNameProvider;
import com.ralretra.contacts.DisplayNameProviderInjector;
import com.ralretra.contacts.GroupChatContactPicker;
import com.ralretra.contacts.GroupChatContactPickerInjector;
import com.ralretra.contacts.SipServiceMembersInjector;
import com.ralretra.contacts.avatar.AvatarManager;
import com.ralretra.contacts.avatar.AvatarManagerMembersInjector;
import com.ralretra.contacts.phonebook.PhoneBookAddHandler;
import com.ralretra.contacts.phonebook.PhoneBookAddHandlerMembersInjector;
import com.ralretra.contacts.search.UserAddActivity;
import com.ralretra.contacts.search.UserAddActivityInjector;
import com.ralretra.contacts.search.UserSearch;
import com.ralretra.contacts.search.UserSearchInjector;
import com.ralretra.dialer.AccountStatusIcon;
import com.ralretra.dialer.AccountStatusIconMembersInjector;
import com.ralretra.dialer.BaseCallingActivity;
import com.ralretra.dialer.BaseCallingActivityInjector;
import com.ralretra.dialer.BaseDialerActivity;
import com.ralretra.dialer.BaseDialerActivityInjector;
import com.ralretra.dialer.CallTypeChooseActivity;
import com.ralretra.dialer.CallTypeChooseActivityMembersInjector;
import com.ralretra.dialer.DialerFragment;
import com.ralretra.dialer.DialerFragmentInjector;
import com.ralretra.dialer.NativeCallmodeActivity;
import com.ralretra.dialer.NativeCallmodeActivityInjector;
import com.ralretra.dialer.ServiceCallFloatingWidget;
import com.ralretra.dialer.ServiceCallFloatingWidgetInjector;
import com.ralretra.dialer.widget.CallWidget;
import com.ralretra.dialer.widget.CallWidgetMembersInjector;
import com.ralretra.finance.recharge.RechargeActivity;
import com.ralretra.finance.recharge.RechargeActivityMembersInjector;
import com.ralretra.inject.ContactsHolder;
import com.ralretra.inject.ContactsHolderMembersInjector;
import com.ralretra.inject.PreferenceStateResolver;
import com.ralretra.inject.PreferenceStateResolverMembersInjector;
import com.ralretra.inject.SecondContactsHolder;
import com.ralretra.inject.SecondContactsHolderMembersInjector;
import com.ralretra.inject.SipContactsHolder;
import com.ralretra.inject.SipContactsHolderMembersInjector;
import com.ralretra.inject.VippieSipState;
import com.ralretra.inject.VippieSipStateMembersInjector;
import com.ralretra.messages.BaseMessagesFragment;
import com.ralretra.messages.ChatMembersInjector;
import com.ralretra.messages.MessageThreadsFragment;
import com.ralretra.messages.MessagesMembersInjector;
import com.ralretra.messages.adapters.GroupMemberAdapter;
import com.ralretra.messages.adapters.GroupMemberAdapterInjector;
import com.ralretra.messages.groupchat.ContactMember;
import com.ralretra.messages.groupchat.ContactMemberInjector;
import com.ralretra.messages.items.AttachmentRow;
import com.ralretra.messages.items.AttachmentRowInjector;
import com.ralretra.messages.sending.AttachmentTask;
import com.ralretra.messages.sending.AttachmentTaskMembersInjector;
import com.ralretra.messages.widget.BaseMessageAdapter;
import com.ralretra.messages.widget.BaseMessageAdapter_MembersInjector;
import com.ralretra.messages.widget.GroupChatDrawer;
import com.ralretra.messages.widget.GroupChatDrawer_MembersInjector;
import com.ralretra.messages.widget.MessageThreadsAdapter;
import com.ralretra.messages.widget.MessageThreadsAdapter_MembersInjector;
import com.ralretra.notification.push.PushNotificationActivity;
import com.ralretra.notification.push.PushNotificationActivityInjector;
import com.ralretra.notification.push.VippiePushReceiver;
import com.ralretra.notification.push.VippiePushReceiverInjector;
import com.ralretra.notification.push.widget.PushNotificationContent;
import com.ralretra.notification.push.widget.PushNotificationContentMembersInjector;
import com.ralretra.recents.CallsLogAdapter;
import com.ralretra.recents.CallsLogAdapterMembersInjector;
import com.ralretra.recents.CallsLogCursorAdapter;
import com.ralretra.recents.CallsLogCursorAdapterMembersInjector;
import com.ralretra.recents.CallsLogFragment;
import com.ralretra.recents.CallsLogFragment2;
import com.ralretra.recents.CallsLogFragment_MembersInjector;
import com.ralretra.recents.CallsLogFragment_MembersInjector2;
import com.ralretra.recents.VoicemailListAdapter;
import com.ralretra.recents.VoicemailListAdapter_MembersInjector;
import com.ralretra.registration.number.ChangeNumberFragment;
import com.ralretra.registration.number.ChangeNumberFragmentMembersInjector;
import com.ralretra.settings.SettingsActivity;
import com.ralretra.settings.SettingsActivityMembersInjector;
import com.ralretra.sip.AbstractSipCall;
import com.ralretra.sip.ContactsInjector;
import com.ralretra.sip.SipContactsSyncManager;
import com.ralretra.sip.SipManager2;
import com.ralretra.sip.SipManagerFactory;
import com.ralretra.sip.SipMembersInjector;
import com.ralretra.sip.SipMessagesManager;
import com.ralretra.sip.SipMessagesManagerInjector;
import com.ralretra.sip.SipModule;
import com.ralretra.sip.SipPresenceManager;
import com.ralretra.sip.SipPresenceManagerInjector;
import com.ralretra.ui.tabs.MoreMenuFragment;
import com.ralretra.ui.tabs.MoreMenuFragment_MembersInjector;
import com.ralretra.util.NativeActionInterceptor;
import com.ralretra.util.NativeActionInterceptorInjector;
import com.ralretra.util.ShareActionHelper;
import com.ralretra.util.SipInjector;
import com.ralretra.voicemail.VoicemailManager;
import com.ralretra.voicemail.VoicemailManagerMembersInjector;
import com.ralretra.voicemail.VoicemailListAdapterMembersInjector;
import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Cached Context. It is read by the SIP manager and phone caller factories and by the
   * display-name injector.
   */
  private Provider<Context> contextProvider;

  /**
   * Cached SIP manager, built from the SIP module and the Context on the first get. Most injectors
   * receive this same provider.
   */
  private Provider<SipManager2> sipManagerProvider;

  /**
   * Cached contacts repository, built from the contacts module alone. Every injector that is given
   * it shares the one instance.
   */
  private Provider<ContactsRepository> contactsRepositoryProvider;

  /**
   * Receives both the SIP manager and the contacts repository providers.
   */
  private MembersInjector<VippieApplication> vippieApplicationInjector;

  /**
   * Receives only the SIP manager provider.
   */
  private MembersInjector<VoicemailManager> voicemailManagerInjector;

  private MembersInjector<CallsLogFragment> callsLogFragmentInjector;

  private MembersInjector<ContactListAdapter> contactListAdapterInjector;

  /**
   * Built by SipServiceMembersInjector with only the SIP manager. The contact info activity's
   * injector, by contrast, also gets the contacts repository.
   */
  private MembersInjector<ContactInfoAdapter> contactInfoAdapterInjector;

  private MembersInjector<ContactInfoActivity> contactInfoActivityInjector;

  /**
   * Separate from callsLogFragmentInjector and built by a different injector class, though it gets
   * the same two providers.
   */
  private MembersInjector<CallsLogFragment2> callsLogFragment2Injector;

  private MembersInjector<UserAddActivity> userAddActivityInjector;

  private MembersInjector<BaseMessagesFragment> baseMessagesFragmentInjector;

  private MembersInjector<MessageThreadsFragment> messageThreadsFragmentInjector;

  private MembersInjector<NativeActionInterceptor> nativeActionInterceptorInjector;

  /**
   * Cached phone caller, built from the second app module and the Context. Only four injectors
   * receive it: native call-mode, dialer activity, dialer fragment and call-type chooser.
   */
  private Provider<PhoneCaller> phoneCallerProvider;

  private MembersInjector<NativeCallmodeActivity> nativeCallmodeActivityInjector;

  private MembersInjector<BaseDialerActivity> baseDialerActivityInjector;

  private MembersInjector<DialerFragment> dialerFragmentInjector;

  private MembersInjector<CallTypeChooseActivity> callTypeChooseActivityInjector;

  private MembersInjector<BaseCallingActivity> baseCallingActivityInjector;

  private MembersInjector<PushNotificationActivity> pushNotificationActivityInjector;

  private MembersInjector<VippiePushReceiver> vippiePushReceiverInjector;

  private MembersInjector<CallsLogAdapter> callsLogAdapterInjector;

  private MembersInjector<CallsLogCursorAdapter> callsLogCursorAdapterInjector;

  private MembersInjector<ContactsFragment> contactsFragmentInjector;

  private MembersInjector<PushNotificationContent> pushNotificationContentInjector;

  private MembersInjector<UserSearch> userSearchInjector;

  private MembersInjector<BaseMessageAdapter> baseMessageAdapterInjector;

  private MembersInjector<ShareActionHelper> shareActionHelperInjector;

  private MembersInjector<MessageThreadsAdapter> messageThreadsAdapterInjector;

  private MembersInjector<SipContactsHolder> sipContactsHolderInjector;

  private MembersInjector<PreferenceStateResolver> preferenceStateResolverInjector;

  private MembersInjector<VippieSipState> vippieSipStateInjector;

  private MembersInjector<SettingsActivity> settingsActivityInjector;

  private MembersInjector<GroupChatContactPicker> groupChatContactPickerInjector;

  private MembersInjector<ChangeNumberFragment> changeNumberFragmentInjector;

  private MembersInjector<CallWidget> callWidgetInjector;

  private MembersInjector<AccountStatusIcon> accountStatusIconInjector;

  /**
   * Used for arguments whose static type is BaseActionBarActivity. It gets the SIP manager and the
   * contacts repository.
   */
  private MembersInjector<BaseActionBarActivity> baseActionBarActivityInjector;

  /**
   * Injector for com.ralretra.recents.VoicemailListAdapter. The voicemail package type uses
   * voicemailListAdapterInjector.
   */
  private MembersInjector<VoicemailListAdapter> recentsVoicemailListAdapterInjector;

  private MembersInjector<RechargeActivity> rechargeActivityInjector;

  /**
   * Gets the SIP manager and the contacts repository, like its recents namesake, but through a
   * different injector class.
   */
  private MembersInjector<com.ralretra.voicemail.VoicemailListAdapter> voicemailListAdapterInjector;

  private MembersInjector<AppComponents> appComponentsInjector;

  private MembersInjector<GroupMemberAdapter> groupMemberAdapterInjector;

  private MembersInjector<AttachmentTask> attachmentTaskInjector;

  private MembersInjector<AttachmentRow> attachmentRowInjector;

  private MembersInjector<SipMessagesManager> sipMessagesManagerInjector;

  private MembersInjector<SipPresenceManager> sipPresenceManagerInjector;

  private MembersInjector<MoreMenuFragment> moreMenuFragmentInjector;

  private MembersInjector<AbstractSipCall> abstractSipCallInjector;

  /**
   * For the nested loader type; given only the contacts repository.
   */
  private MembersInjector<ContactsFragment.ContactEntryLoader> contactEntryLoaderInjector;

  private MembersInjector<PhoneBookAddHandler> phoneBookAddHandlerInjector;

  private MembersInjector<SipContactsSyncManager> sipContactsSyncManagerInjector;

  private MembersInjector<SecondContactsHolder> secondContactsHolderInjector;

  private MembersInjector<GroupChatDrawer> groupChatDrawerInjector;

  private MembersInjector<ContactMember> contactMemberInjector;

  private MembersInjector<ContactsHolder> contactsHolderInjector;

  /**
   * The only injector that receives the Context provider, alongside the contacts repository.
   */
  private MembersInjector<DisplayNameProvider> displayNameProviderInjector;

  private MembersInjector<AvatarRetriever.AvatarTask> avatarTaskInjector;

  private MembersInjector<ServiceCallFloatingWidget> serviceCallFloatingWidgetInjector;

  /**
   * Given only the contacts repository, like the avatar task injector.
   */
  private MembersInjector<AvatarManager> avatarManagerInjector;

  /**
   * Package-private entry point. The byte argument only gives it a signature distinct from the
   * private constructor it delegates to.
   */
  DaggerAppComponent(Builder builder, byte ignored) {
    this(builder);
  }

  /**
   * The assert runs only with assertions enabled. Every field is filled by initialize before the
   * constructor returns.
   */
  private DaggerAppComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * Returns a fresh Builder. The Builder's own constructor is private, so this is the way to
   * obtain one.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Step order is required here. Each create call receives a provider field's current value, so
   * contextProvider, sipManagerProvider, contactsRepositoryProvider and phoneCallerProvider must
   * be assigned before any line that passes them. Otherwise that factory or injector would hold
   * null.
   */
  private void initialize(final Builder builder) {
    // Comes first because the SIP manager factory, the phone caller factory and the display-name
    // injector are all given this provider.
    this.contextProvider = DoubleCheck.provider(ContextFactory.create(builder.appModule));
    // DoubleCheck.provider calls the wrapped factory on the first get only and returns that same
    // instance afterwards. It locks so that concurrent first calls still yield one SIP manager.
    this.sipManagerProvider =
        DoubleCheck.provider(SipManagerFactory.create(builder.sipModule, contextProvider));
    // Needs no other provider, so it only has to precede the first injector that takes it.
    this.contactsRepositoryProvider =
        DoubleCheck.provider(ContactsModuleProvider.create(builder.contactsModule));
    // From here on, each line builds one injector from provider fields already assigned above.
    this.vippieApplicationInjector = VippieApplicationMembersInjector
      .create(sipManagerProvider, contactsRepositoryProvider);
    this.voicemailManagerInjector  = VoicemailManagerMembersInjector
      .create(sipManagerProvider);
    this.callsLogFragmentInjector = CallsLogFragment_MembersInjector
        .create(sipManagerProvider, contactsRepositoryProvider);
    this.contactListAdapterInjector = ContactListAdapter_MembersInjector
        .create(sipManagerProvider, contactsRepositoryProvider);
    this.contactInfoAdapterInjector = SipServiceMembersInjector
        .create(sipManagerProvider);
    this.contactInfoActivityInjector = ContactInfoActivityInjector
        .create(sipManagerProvider, contactsRepositoryProvider);
    this.callsLogFragment2Injector = CallsLogFragment_MembersInjector2
        .create(sipManagerProvider, contactsRepositoryProvider);
    this.userAddActivityInjector = UserAddActivityInjector.create(sipManagerProvider, contactsRepositoryProvider);
    this.baseMessagesFragmentInjector = ChatMembersInjector.create(sipManagerProvider, contactsRepositoryProvider);
    this.messageThreadsFragmentInjector = MessagesMembersInjector
        .create(sipManagerProvider, contactsRepositoryProvider);
    this.nativeActionInterceptorInjector = NativeActionInterceptorInjector.create(sipManagerProvider);
    // Assigned mid-way: none of the injectors above take it, and the four that do all come after
    // this line.
    this.phoneCallerProvider =
        DoubleCheck.provider(PhoneCallerFactory.create(builder.appModule2, contextProvider));
    this.nativeCallmodeActivityInjector =
        NativeCallmodeActivityInjector.create(
                sipManagerProvider, phoneCallerProvider, contactsRepositoryProvider);
    // Argument order differs from the call-mode line above: the phone caller comes first.
    this.baseDialerActivityInjector = BaseDialerActivityInjector.create(
      phoneCallerProvider, sipManagerProvider, contactsRepositoryProvider);
    // Gets the phone caller but not the contacts repository.
    this.dialerFragmentInjector = DialerFragmentInjector.create(sipManagerProvider, phoneCallerProvider);
    this.callTypeChooseActivityInjector = CallTypeChooseActivityMembersInjector.create(
      phoneCallerProvider, sipManagerProvider, contactsRepositoryProvider);
    this.baseCallingActivityInjector = BaseCallingActivityInjector.create(sipManagerProvider);
    this.pushNotificationActivityInjector = PushNotificationActivityInjector.create(sipManagerProvider);
    this.vippiePushReceiverInjector = VippiePushReceiverInjector.create(sipManagerProvider);
    this.callsLogAdapterInjector = CallsLogAdapterMembersInjector
        .create(sipManagerProvider, contactsRepositoryProvider);
    this.callsLogCursorAdapterInjector = CallsLogCursorAdapterMembersInjector
        .create(sipManagerProvider, contactsRepositoryProvider);
    this.contactsFragmentInjector = ContactsFragmentInjector.create(sipManagerProvider, contactsRepositoryProvider);
    this.pushNotificationContentInjector = PushNotificationContentMembersInjector
        .create(sipManagerProvider, contactsRepositoryProvider);
    this.userSearchInjector = UserSearchInjector.create(sipManagerProvider);
    this.baseMessageAdapterInjector = BaseMessageAdapter_MembersInjector
        .create(sipManagerProvider, contactsRepositoryProvider);
    this.shareActionHelperInjector = SipInjector.create(sipManagerProvider);
    this.messageThreadsAdapterInjector = MessageThreadsAdapter_MembersInjector
        .create(sipManagerProvider, contactsRepositoryProvider);
    this.sipContactsHolderInjector = SipContactsHolderMembersInjector
        .create(sipManagerProvider, contactsRepositoryProvider);
    this.preferenceStateResolverInjector = PreferenceStateResolverMembersInjector
        .create(sipManagerProvider);
    this.vippieSipStateInjector = VippieSipStateMembersInjector.create(sipManagerProvider);
    this.settingsActivityInjector = SettingsActivityMembersInjector.create(sipManagerProvider);
    this.groupChatContactPickerInjector = GroupChatContactPickerInjector.create(sipManagerProvider);
    this.changeNumberFragmentInjector = ChangeNumberFragmentMembersInjector.create(sipManagerProvider);
    this.callWidgetInjector  = CallWidgetMembersInjector
      .create(sipManagerProvider, contactsRepositoryProvider);
    this.accountStatusIconInjector = AccountStatusIconMembersInjector.create(sipManagerProvider);
    this.baseActionBarActivityInjector = BaseActionBarActivityMembersInjector.create(
      sipManagerProvider, contactsRepositoryProvider);
    this.recentsVoicemailListAdapterInjector = VoicemailListAdapter_MembersInjector
        .create(sipManagerProvider, contactsRepositoryProvider);
    this.rechargeActivityInjector  = RechargeActivityMembersInjector
      .create(sipManagerProvider);
    // Injector for the com.ralretra.voicemail adapter. The recents adapter is handled by
    // recentsVoicemailListAdapterInjector above.
    this.voicemailListAdapterInjector = VoicemailListAdapterMembersInjector.create(
      sipManagerProvider, contactsRepositoryProvider);
    this.appComponentsInjector = AppComponentsInjector.create(sipManagerProvider);
    this.groupMemberAdapterInjector = GroupMemberAdapterInjector.create(
      sipManagerProvider, contactsRepositoryProvider);
    this.attachmentTaskInjector = AttachmentTaskMembersInjector
        .create(sipManagerProvider);
    this.attachmentRowInjector = AttachmentRowInjector.create(sipManagerProvider);
    this.sipMessagesManagerInjector = SipMessagesManagerInjector.create(sipManagerProvider);
    this.sipPresenceManagerInjector = SipPresenceManagerInjector
        .create(sipManagerProvider, contactsRepositoryProvider);
    this.moreMenuFragmentInjector = MoreMenuFragment_MembersInjector
        .create(sipManagerProvider);
    this.abstractSipCallInjector = SipMembersInjector.create(sipManagerProvider);
    // From here to the end, every injector is given the contacts repository and none gets the SIP
    // manager.
    this.contactEntryLoaderInjector = ContactsFragmentHolderInjector
        .create(contactsRepositoryProvider);
    this.phoneBookAddHandlerInjector = PhoneBookAddHandlerMembersInjector
        .create(contactsRepositoryProvider);
    this.sipContactsSyncManagerInjector = ContactsInjector.create(contactsRepositoryProvider);
    this.secondContactsHolderInjector = SecondContactsHolderMembersInjector
        .create(contactsRepositoryProvider);
    this.groupChatDrawerInjector = GroupChatDrawer_MembersInjector
        .create(contactsRepositoryProvider);
    this.contactMemberInjector = ContactMemberInjector.create(contactsRepositoryProvider);
    this.contactsHolderInjector = ContactsHolderMembersInjector.create(contactsRepositoryProvider);
    // Argument order is contacts repository, then Context.
    this.displayNameProviderInjector = DisplayNameProviderInjector
        .create(contactsRepositoryProvider, contextProvider);
    this.avatarTaskInjector = AvatarTaskMembersInjector.create(contactsRepositoryProvider);
    this.serviceCallFloatingWidgetInjector = ServiceCallFloatingWidgetInjector
      .create(contactsRepositoryProvider);
    this.avatarManagerInjector = AvatarManagerMembersInjector.create(contactsRepositoryProvider);
  }

  /**
   * Java selects this overload at compile time from the argument's static type. The application
   * then gets its members through an injector holding the shared SIP manager and contacts
   * repository.
   */
  @Override
  public void inject(VippieApplication vippieApplication) {
    vippieApplicationInjector.injectMembers(vippieApplication);
  }

  @Override
  public void inject(VoicemailManager voicemailManager) {
    voicemailManagerInjector.injectMembers(voicemailManager);
  }

  /**
   * Chosen when the argument's static type is CallsLogFragment; CallsLogFragment2 has its own
   * overload and injector.
   */
  @Override
  public void inject(CallsLogFragment fragment) {
    callsLogFragmentInjector.injectMembers(fragment);
  }

  @Override
  public void inject(ContactListAdapter adapter) {
    contactListAdapterInjector.injectMembers(adapter);
  }

  /**
   * Adapter members come from the SIP-only injector, while the contact info activity below also
   * gets the contacts repository.
   */
  @Override
  public void inject(ContactInfoAdapter adapter) {
    contactInfoAdapterInjector.injectMembers(adapter);
  }

  @Override
  public void inject(ContactInfoActivity activity) {
    contactInfoActivityInjector.injectMembers(activity);
  }

  @Override
  public void inject(CallsLogFragment2 fragment) {
    callsLogFragment2Injector.injectMembers(fragment);
  }

  @Override
  public void inject(UserAddActivity activity) {
    userAddActivityInjector.injectMembers(activity);
  }

  /**
   * The chat fragment and the thread list fragment below use different injector classes with the
   * same two providers.
   */
  @Override
  public void inject(BaseMessagesFragment fragment) {
    baseMessagesFragmentInjector.injectMembers(fragment);
  }

  @Override
  public void inject(MessageThreadsFragment fragment) {
    messageThreadsFragmentInjector.injectMembers(fragment);
  }

  @Override
  public void inject(NativeActionInterceptor nativeActionInterceptor) {
    nativeActionInterceptorInjector.injectMembers(nativeActionInterceptor);
  }

  /**
   * One of four overloads whose injector also receives the cached phone caller.
   */
  @Override
  public void inject(NativeCallmodeActivity nativeCallmodeActivity) {
    nativeCallmodeActivityInjector.injectMembers(nativeCallmodeActivity);
  }

  @Override
  public void inject(BaseDialerActivity baseDialerActivity) {
    baseDialerActivityInjector.injectMembers(baseDialerActivity);
  }

  /**
   * Dialer fragment members come from the SIP manager and the phone caller only.
   */
  @Override
  public void inject(DialerFragment dialerFragment) {
    dialerFragmentInjector.injectMembers(dialerFragment);
  }

  @Override
  public void inject(CallTypeChooseActivity callTypeChooseActivity) {
    callTypeChooseActivityInjector.injectMembers(callTypeChooseActivity);
  }

  @Override
  public void inject(BaseCallingActivity baseActivity) {
    baseCallingActivityInjector.injectMembers(baseActivity);
  }

  @Override
  public void inject(PushNotificationActivity pushNotificationActivity) {
    pushNotificationActivityInjector.injectMembers(pushNotificationActivity);
  }

  /**
   * The push receiver's injector is given only the SIP manager.
   */
  @Override
  public void inject(VippiePushReceiver vippiePushReceiver) {
    vippiePushReceiverInjector.injectMembers(vippiePushReceiver);
  }

  @Override
  public void inject(CallsLogAdapter callsLogAdapter) {
    callsLogAdapterInjector.injectMembers(callsLogAdapter);
  }

  @Override
  public void inject(CallsLogCursorAdapter callsLogCursorAdapter) {
    callsLogCursorAdapterInjector.injectMembers(callsLogCursorAdapter);
  }

  @Override
  public void inject(ContactsFragment contactsFragment) {
    contactsFragmentInjector.injectMembers(contactsFragment);
  }

  @Override
  public void inject(PushNotificationContent pushNotificationContent) {
    pushNotificationContentInjector.injectMembers(pushNotificationContent);
  }

  @Override
  public void inject(UserSearch userSearch) {
    userSearchInjector.injectMembers(userSearch);
  }

  /**
   * Message adapters receive both shared providers through this injector.
   */
  @Override
  public void inject(BaseMessageAdapter baseMessageAdapter) {
    baseMessageAdapterInjector.injectMembers(baseMessageAdapter);
  }

  @Override
  public void inject(MessageThreadsAdapter messageThreadsAdapter) {
    messageThreadsAdapterInjector.injectMembers(messageThreadsAdapter);
  }

  @Override
  public void inject(PreferenceStateResolver preferenceStateResolver) {
    preferenceStateResolverInjector.injectMembers(preferenceStateResolver);
  }

  @Override
  public void inject(VippieSipState vippieSipState) {
    vippieSipStateInjector.injectMembers(vippieSipState);
  }

  @Override
  public void inject(SettingsActivity settingsActivity) {
    settingsActivityInjector.injectMembers(settingsActivity);
  }

  @Override
  public void inject(GroupChatContactPicker groupChatContactPicker) {
    groupChatContactPickerInjector.injectMembers(groupChatContactPicker);
  }

  @Override
  public void inject(ChangeNumberFragment changeNumberFragment) {
    changeNumberFragmentInjector.injectMembers(changeNumberFragment);
  }

  @Override
  public void inject(CallWidget callWidget) {
    callWidgetInjector.injectMembers(callWidget);
  }

  @Override
  public void inject(AccountStatusIcon accountStatusIcon) {
    accountStatusIconInjector.injectMembers(accountStatusIcon);
  }

  /**
   * Any argument whose declared type is BaseActionBarActivity lands here, whatever its runtime
   * class.
   */
  @Override
  public void inject(BaseActionBarActivity baseActionBarActivity) {
    baseActionBarActivityInjector.injectMembers(baseActionBarActivity);
  }

  /**
   * Chosen for the recents adapter type. It uses the same providers as the voicemail package
   * overload below, but through a different injector class.
   */
  @Override
  public void inject(VoicemailListAdapter voicemailListAdapter) {
    recentsVoicemailListAdapterInjector.injectMembers(voicemailListAdapter);
  }

  @Override
  public void inject(RechargeActivity rechargeActivity) {
    rechargeActivityInjector.injectMembers(rechargeActivity);
  }

  @Override
  public void inject(com.ralretra.voicemail.VoicemailListAdapter voicemailListAdapter) {
    voicemailListAdapterInjector.injectMembers(voicemailListAdapter);
  }

  @Override
  public void inject(AppComponents appComponents) {
    appComponentsInjector.injectMembers(appComponents);
  }

  @Override
  public void inject(GroupMemberAdapter groupMemberAdapter) {
    groupMemberAdapterInjector.injectMembers(groupMemberAdapter);
  }

  @Override
  public void inject(AttachmentTask attachmentTask) {
    attachmentTaskInjector.injectMembers(attachmentTask);
  }
  /**
   * Attachment rows, like attachment tasks, get only the SIP manager.
   */
  @Override
  public void inject(AttachmentRow row) {
    attachmentRowInjector.injectMembers(row);
  }

  @Override
  public void inject(SipMessagesManager sipMessagesManager) {
    sipMessagesManagerInjector.injectMembers(sipMessagesManager);
  }

  @Override
  public void inject(MoreMenuFragment moreMenuFragment) {
    moreMenuFragmentInjector.injectMembers(moreMenuFragment);
  }

  @Override
  public void inject(AbstractSipCall abstractSipCall) {
    abstractSipCallInjector.injectMembers(abstractSipCall);
  }

  /**
   * The nested loader receives only the contacts repository.
   */
  @Override
  public void inject(ContactsFragment.ContactEntryLoader contactEntryLoader) {
    contactEntryLoaderInjector.injectMembers(contactEntryLoader);
  }

  @Override
  public void inject(PhoneBookAddHandler phoneBookAddHandler) {
    phoneBookAddHandlerInjector.injectMembers(phoneBookAddHandler);
  }

  @Override
  public void inject(SipContactsSyncManager sipContactsSyncManager) {
    sipContactsSyncManagerInjector.injectMembers(sipContactsSyncManager);
  }

  @Override
  public void inject(SecondContactsHolder secondContactsHolder) {
    secondContactsHolderInjector.injectMembers(secondContactsHolder);
  }

  @Override
  public void inject(GroupChatDrawer groupChatDrawer) {
    groupChatDrawerInjector.injectMembers(groupChatDrawer);
  }

  @Override
  public void inject(ContactMember contactMember) {
    contactMemberInjector.injectMembers(contactMember);
  }

  @Override
  public void inject(ContactsHolder contactsHolder) {
    contactsHolderInjector.injectMembers(contactsHolder);
  }

  /**
   * Members are drawn from the contacts repository and the cached Context.
   */
  @Override
  public void inject(DisplayNameProvider displayNameProvider) {
    displayNameProviderInjector.injectMembers(displayNameProvider);
  }

  @Override
  public void inject(AvatarRetriever.AvatarTask avatarTask) {
    avatarTaskInjector.injectMembers(avatarTask);
  }

  @Override
  public void inject(ServiceCallFloatingWidget serviceCallFloatingWidget) {
    serviceCallFloatingWidgetInjector.injectMembers(serviceCallFloatingWidget);
  }

  @Override
  public void inject(AvatarManager avatarManager) {
    // Avatar manager members come from the contacts repository alone.
    avatarManagerInjector.injectMembers(avatarManager);
  }

  /**
   * Carries the four modules that initialize reads once, at construction. Reassigning a field
   * afterwards does not change an existing component. The fields are package-private, so code in
   * this package sets them directly.
   */
  public static final class Builder {
    /**
     * Feeds the Context factory.
     */
    AppModule appModule;
    /**
     * Feeds the SIP manager factory.
     */
    SipModule sipModule;
    /**
     * Feeds the contacts repository provider.
     */
    ContactsModule contactsModule;
    /**
     * Feeds the phone caller factory, together with the Context.
     */
    AppModule2 appModule2;

    private Builder() {
    }
  }
}
