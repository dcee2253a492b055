/*
 * Runs a chat screen. It builds the message list, the input bar, the emoticon picker and the
 * attachment popup, loads a conversation's messages on a background thread, and sends text, media
 * and location messages through MessageSender2. Subclasses supply the adapter, addresses, message
 * type and contacts helper through the abstract methods. Loads go through requestReload, which
 * merges overlapping requests using the loading and reloadPending flags. The loader thread fills
 * messages and posts to MessagesHandler, which hands them to the adapter on the UI thread. Adapter
 * refreshes are held back while the user drags the list and are replayed once it stops.
 */
package com.ralretra.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.ralretra.BaseFragmentActivity;
import com.ralretra.TrackedListFragment;
import com.ralretra.VippieApplication;
import com.ralretra.commons.DeviceInfo;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.messages.attachment.AttachmentListener;
import com.ralretra.messages.attachment.AttachmentManager;
import com.ralretra.messages.attachment.AudioRecordActivity;
import com.ralretra.messages.attachment.ImageCaptureFragmentActivity;
import com.ralretra.messages.items.AttachmentHolder;
import com.ralretra.messages.items.MessageItem;
import com.ralretra.messages.outgoing.AttachmentInfo;
import com.ralretra.messages.outgoing.OutgoingMessage;
import com.ralretra.messages.widget.BaseMessageAdapter;
import com.ralretra.messages.widget.EmotIconPicker;
import com.ralretra.messages.widget.HorizontalEmotIconsPicker;
import com.ralretra.sip.CallControls;
import com.ralretra.sip.SipContactsSyncManager;
import com.ralretra.sip.SipManager2;
import com.ralretra.sip.SipMessageListener;
import com.ralretra.sip.SipUri;
import com.ralretra.ui.widget.DefocusableEditText;
import com.ralretra.ui.widget.TypingIndicator;
import com.ralretra.util.StorageUtils;
import com.ralretra.util.StringUtils;
import com.ralretra.util.camera.CropImageActivityNew;
import com.ralretra.util.geolocation.LocationMarker;
import com.ralretra.util.geolocation.LocationReceiver;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;

public abstract class BaseMessagesFragment extends TrackedListFragment implements
		View.OnClickListener, AttachmentListener, MessageStore.MessageListener,
		EmotIconPicker.OnEmotIconPickedListener, MessageSender2.ActionListener, SipMessageListener {

	/**
	 * Stores the chat name under the EXTRA_ADDRESS key of the launching intent.
	 */
	public static void putAddressExtra(Intent intent, String chatName) {
		intent.putExtra("EXTRA_ADDRESS", chatName);
	}

	public static void putMessagesType(Intent intent, int type) {
		intent.putExtra("MESSAGES_TYPE", type);
	}

    public static void putLoginExtra(Intent intent, String loginValue) {
        intent.putExtra("EXTRA_LOGIN", loginValue);
    }

	/**
	 * handlePickedContacts reads this flag and restarts registration when it is true.
	 */
	public static void putFromPushExtra(Intent intent, boolean isFromPush) {
		intent.putExtra("EXTRA_FROM_PUSH", isFromPush);
	}

	/**
	 * Static, so it is shared by every instance. handleShareIntent and the gallery result set it,
	 * and cropImage passes it to the crop screen.
	 */
	protected static Uri attachmentUri;

	protected static Uri pendingUri;

    public static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    /**
     * Set in onResume and cleared in onPause, so it tells whether any messages fragment is
     * currently resumed.
     */
    private static boolean active;

	protected Handler handler;

	protected com.ralretra.contacts.ContactsRepository contactSource;

	/**
	 * Posted by MessagesHandler to scroll to the newest row. It is kept so onDestroyView can
	 * cancel a scroll that has not run yet.
	 */
	private Runnable scrollRunnable;

	/**
	 * Shared with the PauseOnScrollListener wrapper set in onActivityCreated. It toggles
	 * uiVisible, which decides whether adapter refreshes run or are deferred.
	 */
	private ScrollListener scrollListener = new ScrollListener();

	private final ResendListener resendListener = new ResendListener();

	private final SipAddressListener sipAddressListener = new SipAddressListener();

    protected SipManager2 sipService;

	protected MessageStore messageStore;

	/**
	 * Recipient's SIP or phone address
	 */
	protected String address;

	/**
	 * UI fields
	 */
	protected View rootView;

	protected RelativeLayout bottomBar;

	protected EditText messageInput;

	private FrameLayout messageView;

	private TextView messageText;

	protected ImageButton sendButton;

	protected ImageButton attachmentButton;

	protected ImageView messageTypeIcon;

	protected PopupWindow attachmentPopup;

	protected com.ralretra.contacts.NumberInputPanel contacts;

	protected TitleViewHolder titleBar;

	private View titleView;

	TypingIndicator typingIndicator;

	LinearLayout typingLayout;

	private RelativeLayout typingFooter;

	private HorizontalEmotIconsPicker emotPicker;

	private ImageButton emotToggleButton;

	/**
	 * Data
	 */
	private Intent activityIntent;

	private boolean attachmentEnabled;

	/**
	 * Replaced wholesale by the loader thread in SipAddressListener, then read on the UI thread by
	 * MessagesHandler once message 0 arrives.
	 */
	protected List<Message2> messages;

	/**
	 * True while a load started by requestReload has not been delivered yet. Guarded by the
	 * fragment's monitor.
	 */
	private boolean loading;

	/**
	 * Records that a reload was requested while a load was running. MessagesHandler starts it once
	 * the running load finishes.
	 */
	private boolean reloadPending;

	boolean emotPending = false;

	private boolean handled = false;

	/**
	 * Adapter/other
	 */
	BaseMessageAdapter adapter;

	protected Context context;

	public static boolean isActive() {
        return active;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		// Injection runs before any view exists, because bindViews and onResume use sipService,
		// which this class never assigns itself.
		VippieApplication.getInstance().components.inject(this);
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(getLayoutResId(), container, false);

        // context must be set before bindViews, which passes it to TitleViewHolder.
        context = getActivity();

		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Creates the handler and sender before views are bound, since the listeners attached in
        // bindViews reach them later.
        initControllers();
        bindViews(view);

        // Kept for onActivityCreated, which reads picked contacts and the push flag from it.
        activityIntent = getActivity().getIntent();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Must exist before handlePickedContacts, which may call contacts.onContactsPicked.
		contacts = createContactsHelper();

		handlePickedContacts(activityIntent);

		// Restores the emoticon picker's visibility and any draft text if the state bundle holds
		// them.
		if (savedInstanceState != null) {
			boolean emotVisible = savedInstanceState.getBoolean("saved_emot_state", false);
			if (emotVisible) setEmotPickerVisible(true);

			String msg = savedInstanceState.getString("saved_msg");
			if (!StringUtils.isNull(msg)) {
                messageInput.setText(msg);
            }
		}

        registerForContextMenu(getListView());

        getListView().setOnTouchListener(
            new View.OnTouchListener() {

				// Tapping the list drops input focus and hides the keyboard, and closes the
				// emoticon picker. Returning false lets the list still scroll and take clicks.
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					if (messageInput.hasFocus() && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
						messageInput.clearFocus();
						hideKeyboard();
					}

					if (isEmotPickerShown()) {
						setEmotPickerVisible(false);
					}

					return false;
				}
            }
        );

		// This replaces the listener set in onViewCreated. The wrapper pauses image loading during
		// flings and still forwards scroll states to scrollListener, so deferred refreshes keep
		// working.
		getListView().setOnScrollListener(new com.nostra13.universalimageloader.core.assist.PauseOnScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(),
                false, true, scrollListener));

        super.onActivityCreated(savedInstanceState);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The typing footer is added before setListAdapter, because ListView requires footers to
		// be attached before the adapter on older platform versions.
		getListView().addFooterView(typingFooter);
		getListView().setOnScrollListener(scrollListener);

		adapter = createAdapter();
		setListAdapter(adapter);
		super.onViewCreated(view, savedInstanceState);
	}

	protected abstract BaseMessageAdapter createAdapter();

    // controllers

	protected void initControllers() {
		// Creates the handler on the thread running onCreateView, the UI thread. Its posts
		// therefore reach the adapter and views there.
		handler = new MessagesHandler();

		messageSender = new MessageSender2();
		messageSender.listener = this;

		// Starts visible so the first load refreshes the adapter at once instead of being
		// deferred.
		uiVisible = true;

		messageStore = VippieApplication.getMessagesManager();
	}

    @Override
	public void onResume() {
		super.onResume();

        // Listener registration here is undone in onPause. The reload runs only when an address is
        // known, because loadMessages needs one.
        clearNotification();

		sipService.getMessageSender().addListener(this);
		messageStore.addListener(this);
		active = true;

        if (hasAddress()) {
            requestReload();
        }

		updateActionBar();
	}

    @Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// Reports the context-menu opening to the tag-manager data layer.
		TagManager.getInstance(getActivity()).getDataLayer().push("Click", DataLayer.mapOf("Element", "ContextMenu"));

		AdapterView.AdapterContextMenuInfo info;

        try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			Log.e(e);
			return;
		}

		// Menu item ids used by onContextItemSelected: 0 calls, 1 resends, 2 deletes, 4 copies to
		// the clipboard. Calls are offered only for message types 0 and 2.
		Message2 message = ((MessageItem) adapter.getItem(info.position)).message;

		if (message.type == 0 || message.type == 2) {
			menu.add(0, 0, 0, R.string.menu_call);
		}

		// -1 marks a plain text message without attachment
		if (message.attachmentType == -1) {
			if (message.isOwn() && getMessageType() == 0) {
				menu.add(0, 1, 0, R.string.menu_resend);
			}
			menu.add(0, 4, 0, R.string.menu_copy_to_clipboard);
		}

		menu.add(0, 2, 0, R.string.menu_delete);
	}

	protected void clearNotification() {
		// The notification is keyed by the user part of the conversation's SIP URI. Nothing is
		// cleared while there is no address.
		String sipName = hasAddress() ? getSipUri().user : null;
		if (sipName != null) {
			com.ralretra.util.NotificationHelper.clearMessageNotification(getActivity(), sipName);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		// Context-menu selections are dispatched to every fragment, so only the one visible to the
		// user acts on them.
		if (info != null && getUserVisibleHint()) {
			Message2 message = ((MessageItem) adapter.getItem(info.position)).message;

			switch (item.getItemId()) {
			case 4:
				Log.d("MessagesActivity: ContextMenu: Delete");
				ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				// The body is unescaped with TildeEscaper before it goes to the clipboard, so the
				// copy is plain text.
				clipboard.setText(TildeEscaper.unescape(message.body));
				return true;
			case 0:
				Log.d("MessagesActivity: ContextMenu: Call");
				String login = message.login;
				// Logins starting with "int" only set the default URI instead of placing a call.
				// The pooled SipUri is recycled once either path has used it.
				if (getLocalAddress() != null && !StringUtils.isNull(login)) {
					SipUri sipUri = SipUri.obtain(login, "", getLocalAddress(), "");
					if (login.startsWith("int")) {
						getActivity();
						sipService.setDefaultUri(sipUri);
					} else {
						sipService.startCall(getActivity(), sipUri);
					}
					sipUri.recycle();
				}
				return true;
			case 1:
				Log.d("MessagesActivity: ContextMenu: Resend");
				// Only starts address routing. The actual resend happens in
				// ResendListener.onChatNameChanged, and onStateChanged re-stores the message after
				// it goes out.
				resendListener.setResendMessage(message);
				return true;
			case 2:
				Log.d("MessagesActivity: ContextMenu: Delete");
				long id = message.id;
				try {
					// Failures are logged and swallowed. The list refreshes only through the
					// message store's own change notifications.
					VippieApplication.getMessagesManager().deleteMessageById(message.type, id);
				} catch (Exception e) {
					Log.e(e);
				}
				return true;
			default:
				break;
			}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Every id must exist in the menu, because the result of findItem is used without a null
	 * check.
	 */
	protected static void setMenuItemsVisible(int[] items, Menu menu, boolean visible) {
		for (int i = 0; i < items.length; i++) {
			menu.findItem(items[i]).setVisible(visible);
		}
	}

	protected void handlePickedContacts(Intent data) {
        boolean fromPush = data.getBooleanExtra("EXTRA_FROM_PUSH", false);
		if (fromPush) {
			VippieApplication.restartRegistration();
		}

		// Only a non-empty picked list reaches the contacts helper, so an intent with no or zero
		// picks leaves the recipients untouched.
		ArrayList<?> picked = data.getParcelableArrayListExtra("key_multiple_contacts_picked");
		boolean hasExtraContacts = picked != null && picked.size() > 0;

        if (hasExtraContacts) {
			Log.d("BaseMessagesFragment hasExtraContacts!");
            contacts.onContactsPicked(data);
            refreshContacts();
		}
	}

	private boolean uiVisible;

	private boolean refreshDeferred;

    protected MessageSender2 messageSender;

	protected abstract int getMessageType();

	/**
	 * False for both null and "" addresses. Reloads, notification clearing and the action bar
	 * state all branch on this.
	 */
	protected final boolean hasAddress() {
		return address != null && address.length() > 0;
	}

    @Override
	public void onPause() {
		// Mirrors onResume: the sender and store listeners are dropped, so no updates arrive while
		// paused.
		sipService.getMessageSender().removeListener(this);
		messageStore.removeListener(this);
		super.onPause();

        active = false;
		com.ralretra.util.NotificationHelper.clearCurrentConversation();
	}

	@Override
	public void onDestroyView() {
		getListView().setOnScrollListener(null);
		// Cancels any pending scroll-to-bottom so it cannot touch the list after the view is gone.
		getListView().removeCallbacks(scrollRunnable);
        scrollListener = null;

        super.onDestroyView();
	}

	@Override
	public void onDestroy() {
        Log.d("MessagesActivity: onDestroy");

		dismissAttachmentPopup();
		// Removes the progress listener that bindViews added to the attachment manager.
		sipService.getAttachmentManager().listeners.remove(this);
        super.onDestroy();

		// Clears the image loader's memory cache when the screen goes away.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
    }

	protected void dismissAttachmentPopup() {
		if (attachmentPopup != null && attachmentPopup.isShowing()) {
			attachmentPopup.dismiss();
		}
	}

	// view stuff

	protected int getLayoutResId() {
		return R.layout.messages;
	}

	protected void bindViews(View root) {
		rootView = root.findViewById(R.id.messages_layout);

		bottomBar = (RelativeLayout) root.findViewById(R.id.messages_bottom_bar);

		messageInput = (DefocusableEditText) root.findViewById(R.id.edt_message_content);

		sendButton = (ImageButton) root.findViewById(R.id.btn_message_send);
		sendButton.setOnClickListener(this);

		messageTypeIcon = (ImageView) root
				.findViewById(R.id.btn_message_type);

		attachmentButton = (ImageButton) root
				.findViewById(R.id.btn_messages_attachment);
		attachmentButton.setOnClickListener(this);

		messageText = (TextView) root.findViewById(R.id.messages_message);

		messageView = (FrameLayout) root.findViewById(R.id.messages_message_view);

		emotPicker = (HorizontalEmotIconsPicker) root.findViewById(R.id.emot_icons_picker);
		emotPicker.setEmotIconPickedListener(this);

		emotToggleButton = (ImageButton) root.findViewById(R.id.btn_message_toggle_emot_icons_picker);
		emotToggleButton.setOnClickListener(this);
		emotToggleButton.setVisibility(View.GONE);
		setEmotIconState(false);

		// bottomBar is reassigned here to the main panel. showAttachmentPopup anchors the popup to
		// the bounds of this panel.
		bottomBar = (RelativeLayout) root.findViewById(R.id.main_panel);
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT);
		titleView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_activity_title_messages, null);
		ActionBar actionBar = BaseFragmentActivity.getTitleBar(getActivity());
        actionBar.setCustomView(titleView, layoutParams);
        actionBar.setDisplayShowCustomEnabled(true);

        // Built after the custom title view is installed in the action bar, so it holds that view.
        titleBar = new TitleViewHolder(titleView, context);

        // The controller enables the send button from the fields it watches. updateActionBar adds
        // or removes the number field depending on whether an address exists.
        sendButtonController = new FieldsFilledEnabler(sendButton);
		sendButtonController.watch(messageInput);

        // Inflated here but attached as a list footer in onViewCreated. The typing layout starts
        // hidden.
        typingFooter = (RelativeLayout) LayoutInflater.from(getActivity()).
                inflate(R.layout.messages_typing_latout, null);
        typingIndicator = (TypingIndicator) typingFooter.findViewById(R.id.messages_typing_indicator);
        typingLayout = (LinearLayout)  typingFooter.findViewById(R.id.messages_typing_layout_gone_visible);
        typingLayout.setVisibility(View.GONE);

		// Makes this fragment receive attachment progress through onItemChanged. onDestroy removes
		// it again.
		sipService.getAttachmentManager().listeners.add(this);

		messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

		    @Override
		    public final void onFocusChange(View v, boolean hasFocus) {

		    	// The typing flag makes setTyping fire only on focus transitions: once on gaining
		    	// focus, once on losing it.
		    	if ((!typing) && hasFocus) {
		    		Log.d("MessagesActivity: start typing");
					typing = true;
					setTyping(true);
		    	} else if (typing && (!hasFocus)) {
		    		Log.d("MessagesActivity: stop typing");
					typing = false;
					setTyping(false);
		    	}
		    }
		});

		messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

		    @Override
		    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;

		        // Both the Send and the Done keyboard actions go through the send button's click
		        // path, so they follow the same connectivity check.
		        if (actionId == EditorInfo.IME_ACTION_SEND) {
		        	sendButton.performClick();
		            handled = true;
		        }

		        if (actionId == EditorInfo.IME_ACTION_DONE) {
		        	sendButton.performClick();
		            handled = true;
		        }

		        return handled;
		    }
		});

		setAttachmentIcon(true);

        messageInput.addTextChangedListener(new TextWatcher() {
		    @Override
		    public final void onTextChanged(CharSequence s, int start, int before, int count) {
		    }

		    @Override
		    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }

		    @Override
		    public final void afterTextChanged(Editable editable) {
		    	// An empty draft shows the attachment button and hides send. Any text reverses
		    	// that, so only one of the two is ever visible.
		    	if (editable.length() == 0) {
					sendButton.setVisibility(View.GONE);
		    		attachmentButton.setVisibility(View.VISIBLE);
		    	} else {
		    		sendButton.setVisibility(View.VISIBLE);
		    		attachmentButton.setVisibility(View.GONE);
		    	}
		    }
		});

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                private boolean keyboardVisible;

				@Override
				public final void onGlobalLayout() {
					// Treats a gap of more than 170 pixels between the window root and this layout
					// as an open keyboard. For example, a root of 1920 and a layout of 1200 give
					// 720, which counts as visible.
					int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
					Log.d("MessagesActivity onGlobalLayout called, heightDiff: " + heightDiff);

					// keyboardVisible still holds the previous pass's value here. A popup shown
					// while the keyboard was open is rebuilt at the new bar position, but only for
					// connected Vippie numbers.
					if (attachmentPopup != null && attachmentPopup.isShowing() && keyboardVisible) {
						SipContactsSyncManager manager = sipService.getContactsManager();

						if (isConnected() && manager.isVippieNumber(address)) {
							attachmentPopup.dismiss();
							showAttachmentPopup(context, rootView);
						}
	                }

					if (heightDiff > 170) {
                        keyboardVisible = true;
					} else {
                        keyboardVisible = false;
					}
	           }
           });
	}

	/**
	 * The shared stream URI is resolved to a file path through the media store. If that yields an
	 * empty URI, the intent's data is used instead, and either result goes to the crop screen.
	 */
	protected final void handleShareIntent(Intent activityIntent2) {
		Uri attachmentPath = (Uri) activityIntent2.getParcelableExtra(Intent.EXTRA_STREAM);
		if (attachmentPath != null) {
			String stringUri = ImageCaptureFragmentActivity.toFileUri(getAttachmentPath(attachmentPath));
			attachmentUri = Uri.parse(stringUri);
			if(StringUtils.isNull(attachmentUri.toString())) {
				attachmentUri = activityIntent2.getData();
			}

			Log.d("Messages attachment path: " + attachmentUri.getPath());

			cropImage();
		}
	}

    @Override
	public void onClick(View control) {
		if (control == sendButton) {
			// Nothing is sent while offline; isConnected shows the toast. The input is cleared
			// only after dispatch.
			if (isConnected()) {
				String message = messageInput.getText().toString();
				messageSender.dispatch(new OutgoingMessage(message, getSipUri(), OutgoingMessage.MessageKind.TEXT,
						getMessageType()), getAccountId(), false);
				messageInput.setText("");
				CallControls mediaService = sipService.getMediaManager();
				if (null != mediaService) {
					mediaService.playSentSmsSound();
				}
			}
        } else if (control == emotToggleButton) {
			setEmotPickerVisible(!isEmotPickerShown());
		} else if (control == attachmentButton) {
			onAttachmentRequested();
		}
	}

	@Override
	public void onThreadChanged(int messageType) {
		requestReload();
	}

	/**
	 * Empty hook. Subclasses decide what the attachment button does, for example showing the
	 * attachment popup.
	 */
	protected void onAttachmentRequested() {
	}

	protected int getAttachmentLayoutId() {
		return R.layout.messages_attachment_popup;
	}

	protected PopupWindow createAttachmentPopup(View view) {
		return new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
						getResources().getDimensionPixelOffset(R.dimen.bars_height));
	}

	/**
	 * Inflates a fresh popup on every call and replaces attachmentPopup. Start types passed to
	 * openAttachmentPicker are 1 for the gallery, 2 for the camera and 3 for video.
	 */
	protected final void showAttachmentPopup(Context ctx, View rootView) {
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(getAttachmentLayoutId(), null);

		attachmentPopup = createAttachmentPopup(view);

		TextView galleryBtn = (TextView)view.findViewById(R.id.messages_attachment_gallery);
		ImageView recordAudioBtn = (ImageView) view.findViewById(R.id.messages_attachment_record_audio);
		TextView cameraBtn = (TextView)view.findViewById(R.id.messages_attachment_photo);
		TextView recordVideoBtn = (TextView)view.findViewById(R.id.messages_attachment_record_video);

		ImageButton sendLocationBtn = (ImageButton) view.findViewById(R.id.messages_attachment_send_locations);
		View sendLocationLine = (View) view.findViewById(R.id.messages_attachment_send_locations_line);

        sendLocationBtn.setVisibility(View.GONE);
        sendLocationLine.setVisibility(View.GONE);

		galleryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				Log.d("Attachment: gallery");
				openAttachmentPicker(Integer.valueOf(1));
                dismissPopup();
			}
		});

        // When the launching intent set EXTRA_ATTACHMENT, the audio and video buttons only show a
        // not-allowed toast.
        if (!attachmentEnabled) {
			recordAudioBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					Log.d("Attachment: audio");
					Intent intent = new Intent(getActivity(), AudioRecordActivity.class);
					// Recording is capped by the durationLimit extra of 30 and saved under a
					// timestamped .3gp name. Request code 0 sends it as audio in onActivityResult.
					intent.putExtra("durationLimit", 30);
					File file = new File(StorageUtils.resolvePath("attachments/"),
							AttachmentManager.getTimestamp() + ".3gp");
					intent.putExtra("fileSavePath", Uri.fromFile(file).getPath());
					startActivityForResult(intent, 0);
                    dismissPopup();
				}
			});

			recordVideoBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					Log.d("Attachment: video");
					openAttachmentPicker(Integer.valueOf(3));
                    dismissPopup();
				}
			});
		} else {
			View.OnClickListener toast = new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					Toast.makeText(context, R.string.message_att_not_allowed, Toast.LENGTH_SHORT).show();
				}
			};
            recordAudioBtn.setOnClickListener(toast);
            recordVideoBtn.setOnClickListener(toast);
		}

		cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
			public final void onClick(View view) {
                Log.d("Attachment: foto");
				openAttachmentPicker(Integer.valueOf(2));
                dismissPopup();
			}
		});

        PopupWindow popup = this.attachmentPopup;
        popup.setFocusable(true);
        popup.setTouchable(true) ;
        popup.setAnimationStyle(R.style.attachments_animation);
        // A background drawable is set, together with outside touches, so touches outside the
        // popup reach the interceptor below and dismiss it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
		this.attachmentPopup.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public final boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dismissPopup();
				}
				return false;
			}
		});

        this.attachmentPopup.setOnDismissListener(createDismissListener());

        // The popup is placed one bar height above the top edge of the bottom bar. For a bar top
        // at 1700 and a bars_height of 120, the popup's y is 1580.
        Rect rect = new Rect();
        bottomBar.getGlobalVisibleRect(rect);
        int startY = rect.top;
        int offset = ctx.getResources().getDimensionPixelOffset(R.dimen.bars_height);

        setAttachmentIcon(false);
		this.attachmentPopup.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, startY - offset);
	}

    protected void dismissPopup() {
        attachmentPopup.dismiss();
    }

	protected abstract void setTyping(boolean isTyping);

    /**
     * The dismiss listener restores the enabled attachment icon that showAttachmentPopup greyed
     * out.
     */
    protected PopupWindow.OnDismissListener createDismissListener() {
        return new PopupWindow.OnDismissListener() {
            @Override
            public final void onDismiss() {
                setAttachmentIcon(true);
            }
        };
    }

    private void setAttachmentIcon(boolean showMessageSend) {
        int drawableId = showMessageSend ? R.drawable.ic_attachment : R.drawable.ic_attachment_disabled;
        attachmentButton.setImageResource(drawableId);
    }

	protected final void readAttachmentExtra(Intent activityIntent) {
		if (activityIntent != null) {
			// A true extra opens the attachment flow. It is posted to rootView so it runs on a
			// later UI-loop pass rather than inside the caller.
			attachmentEnabled = activityIntent.getBooleanExtra("EXTRA_ATTACHMENT", false);

			if (attachmentEnabled) {
				rootView.post(new Runnable() {
					@Override
					public final void run() {
						onAttachmentRequested();
					}
				});
			}
		}
	}

	protected final void removeThread() {
		try {
			// Deletes only the message in the last adapter row. With an empty adapter the index is
			// -1, and the resulting exception is caught and logged.
			MessageItem lastMsg = (MessageItem) adapter.getItem(adapter.getCount() - 1);
			Message2 message = lastMsg.message;
			if(!StringUtils.isNull(address)) {
				VippieApplication.getMessagesManager().deleteMessage(message.type, message);
			}
		} catch (Exception e1) {
			Log.e("MessagesActivity: error removing thread", e1);
		}
	}

	private void setEmotPickerVisible(boolean visible) {
		emotPicker.setVisibility(visible ? View.VISIBLE : View.GONE);
		setEmotIconState(visible);
	}

	/**
	 * A selected picker shows the "off" icon, so the button always offers the opposite action.
	 */
	private void setEmotIconState(boolean selected) {
		int resId = selected ? R.drawable.ic_emot_picker_off : R.drawable.ic_emot_picker_on;
		emotToggleButton.setImageResource(resId);
	}

	protected void showLoading() {
		setMessageViewVisible(true);
		messageText.setVisibility(View.VISIBLE);
		messageText.setText(R.string.msg_loading);
	}

	/**
	 * A null text hides the whole message view. Any other text shows it, including an empty
	 * string.
	 */
	protected void showMessageText(String message) {
		if (message == null) {
			setMessageViewVisible(false);
			messageText.setVisibility(View.GONE);
		} else {
			setMessageViewVisible(true);
			messageText.setVisibility(View.VISIBLE);
		}

		messageText.setText(message);
	}

	private void setMessageViewVisible(boolean visible) {
		if (visible) {
			messageView.setVisibility(View.VISIBLE);
		} else {
			messageView.setVisibility(View.GONE);
		}
	}

	protected final void setListVisibility(int visible) {
		getListView().setVisibility(visible);
	}

	// Message handling

	protected boolean typing;

    @Override
    public final void onEmotIconPicked(Emoticons.EmoticonEntry emotEntry) {
		Log.v("MessagesActivity onEmotIconPicked: " + emotEntry);
		// Selection ends may come in either order, so min and max give the range. An emoticon
		// tapped with just a cursor, where start equals end, is inserted there followed by a
		// space.
		int start = messageInput.getSelectionStart();
		int end = messageInput.getSelectionEnd();
		String text = emotEntry.text + " ";
		messageInput.getText().replace(Math.min(start, end), Math.max(start, end), text, 0, text.length());
	}

	private boolean isEmotPickerShown() {
		return emotPicker.getVisibility() == View.VISIBLE;
	}

    protected abstract void updateList();

    private final class ScrollListener implements AbsListView.OnScrollListener {
		@Override
		public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public final void onScrollStateChanged(AbsListView view, int scrollState) {
			// Dragging sets uiVisible to false so refreshes are deferred. Returning to idle
			// replays any deferred refresh; fling states change nothing.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                setUiVisible(false);
            }

			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                setUiVisible(true);
            }
        }
    }

	/**
	 * Synchronized with refreshAdapter, so a refresh deferred from another thread is not lost
	 * between checking and setting the flag.
	 */
	private synchronized void setUiVisible(boolean show) {
		uiVisible = show;
		if (uiVisible && refreshDeferred) {
			refreshAdapter(false);
		}
	}

	/**
	 * forceRefresh skips the deferral. MessagesHandler uses it after a load so new messages show
	 * even during a drag.
	 */
	private synchronized void refreshAdapter(boolean forceRefresh) {
		if (forceRefresh || uiVisible) {
			refreshDeferred = false;
			adapter.notifyDataSetChanged();
		} else {
			refreshDeferred = true;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(attachmentPopup != null) attachmentPopup.dismiss();
		super.onConfigurationChanged(newConfig);
	}

	private final class ResendListener implements ChatEventListener {

		/**
		 * ResendListener relies on address routing: setResendMessage routes the conversation
		 * address and the router calls back on one of the two handlers below.
		 */
		private final AddressRouter resolver = new AddressRouter();

		synchronized public void setResendMessage(Message2 msg) {
			message = msg;
			AddressRouter.route(toSipAddress(address), this);
		}

		Message2 message;

        @Override
        public final void onChatNameChanged(String loadId) {
			String message = this.message.body;
			String confirmationTag = this.message.getConfirmationId();
			// The resent body is the confirmation id followed by the original text, while the tag
			// itself travels separately to sendTextMessage.
			String body = this.message.confirmationId + message;
			// Without SIP registration nothing is sent; once a resend goes out,
			// onStateChanged re-stores it as sent.
			if (sipService.isRegistered()) {
				Log.v(String.format("Resending SIP message %s", body));
				sendTextMessage(body, confirmationTag);

 				Log.v(String.format("SIP message resent: %b", false));
			} else {
				String errMessage = getResources().getString(R.string.regstate_default_error);
				Toast.makeText(getActivity(), errMessage, Toast.LENGTH_LONG).show();
			}
		}

        @Override
        public final void onChatOwnerChanged(String loadId) {
			// A resend whose address cannot be resolved is only logged, and the message stays
			// unsent.
			Log.e("MessagesActivity - unresolved address: " + loadId);
		}
	}

    protected abstract void refreshContacts();

    /**
     * Message codes: 0 delivers a finished load, 1 updates one changed message, 2 replays a
     * deferred refresh. Each code is ignored once the fragment is detached, except 2.
     */
    protected class MessagesHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (isAdded()) {
					// Compares counts before the new list is set. A longer list means something
					// was added, and that triggers the scroll to the end below.
					boolean elementAdded = adapter.getCount() < messages.size();

					adapter.setMessages(messages);

					// Clearing loading before checking reloadPending lets a request that arrived
					// mid-load start a new load now, instead of being dropped.
					synchronized (BaseMessagesFragment.this) {
						loading = false;
					}

					synchronized (BaseMessagesFragment.this) {
						if (reloadPending) {
							requestReload();
						}
					}

					if (isAdded()) {
						updateList();
					}
					refreshAdapter(true);

					if(elementAdded) {
 						scrollRunnable = new Runnable() {
							@Override
							public final void run() {
								if (!getActivity().isFinishing()) {
									getListView().setSelection(getListView().getCount() - 1);
								}
							}
						};
						// Waits 500 ms so the list has laid out the new rows before it scrolls to
						// the last one, the typing footer included.
						getListView().postDelayed(scrollRunnable, 500);
					}
				}
				break;
			case 1:
				if (isAdded()) {
					Message2 message = (Message2) msg.obj;
					if (message != null) {
						adapter.updateMessage(message);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 2:
				refreshAdapter(false);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * New attachments pass false as the dispatch's third argument, while resends through
	 * sendTextMessage pass true.
	 */
	private void sendAttachment(String attachmentPath, int type) {
		AttachmentInfo info = new AttachmentInfo(attachmentPath, getSipUri(), type, getMessageType());
		messageSender.dispatch(info, getAccountId(), false);
	}

	protected final void sendTextMessage(String message, String confirmId) {
		OutgoingMessage message2send = new OutgoingMessage(message, getSipUri(), OutgoingMessage.MessageKind.TEXT,
                getMessageType(), confirmId);
		messageSender.dispatch(message2send, getAccountId(), true);
	}

	protected final void callAddress(String address) {
		if (getLocalAddress() != null && !StringUtils.isNull(address)) {
			SipUri sipUri = SipUri.obtain(address, "", getLocalAddress(), "");
			if (address.startsWith("int")) {
				getActivity();
				sipService.setDefaultUri(sipUri);
			} else {
				// Starts a call of type 1, while the context-menu call path uses startCall. Logins
				// starting with "int" again only set the default URI.
				sipService.startCallType(getActivity(), sipUri, 1);
			}
			sipUri.recycle();
		}
	}

	abstract protected SipUri getSipUri();

	abstract public String getLocalAddress();

	public final String getAttachmentPath(Uri data) {
		return queryDataPath(getActivity(), data);
	}

	// Attachment handling

    public static String queryDataPath(Activity activity, Uri data) {
		// Returns "" on any failure, for example a URI without a DATA column. Callers test the
		// result with StringUtils.isNull.
		String attachmentPath = "";
		Cursor cursor = null;
        try {
			Log.d("MessagesActivity: checking attachment path: " + data);
			String[] projection = {MediaStore.Images.Media.DATA};
			cursor = activity.managedQuery(data, projection, null, null, null);
			// The cursor is detached from activity management, so closing it in the finally block
			// belongs to this method alone.
			activity.stopManagingCursor(cursor);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			attachmentPath = cursor.getString(column_index);
			Log.d("MessagesActivity: checking attachment path resutl : " + attachmentPath);
		} catch (Exception e1) {
			Log.e("MessagesActivity: error obtaining attachment path ", e1);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return attachmentPath;
	}

	protected final void openAttachmentPicker(Integer message) {
		Intent i = new Intent(getActivity(), ImageCaptureFragmentActivity.class);
		if (message != null) {
			i = ImageCaptureFragmentActivity.withStartType(i, message.intValue());
		}

        // Every picker start type uses request code 9, so results return through the
        // multi-attachment branch of onActivityResult.
        startActivityForResult(i, 9);
	}

	// Activity stuff

	private Uri cameraUri;

	private Uri cropUri;

    /**
     * Called from the message store possibly off the UI thread. Posting code 1 to the handler
     * moves the adapter update onto the UI thread.
     */
    @Override
    public final void onMessageChanged(Message2 message) {
		Message msg = handler.obtainMessage(1, message);
		handler.sendMessage(msg);
	}

	protected void updateActionBar() {

		// Without an address, the contacts number field also gates the send button. Once an
		// address exists, only the message text does.
		if (hasAddress()) {
            sendButtonController.unwatch(contacts.getNumberField());
			getActivity().supportInvalidateOptionsMenu();
		} else {
            sendButtonController.watch(contacts.getNumberField());
			getActivity().supportInvalidateOptionsMenu();
		}

		titleBar.setTitle(getSubtitle());
	}

	protected abstract String getSubtitle();

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than OK are ignored entirely, and super is then not called either.
		if (resultCode == Activity.RESULT_OK) {
			Uri uri;
			switch (requestCode) {
			case 0:
				String path = data.getStringExtra("path");
				Log.d("Message activity result code: " + requestCode
						+ "data: " + path);
				sendAttachment(path, OutgoingMessage.MessageKind.AUDIO);
				break;

			case 2:
				cropImage();
				break;

			case 3: // gallery
				uri = data.getData();
				String location = null;
				String data2 = uri.toString();
				// URIs from the documents provider or the photos app are used as they are. Other
				// URIs are resolved to file paths, and an unresolved path shows a toast and stops.
				if (data2.startsWith("content://com.android.providers.media.documents")
					|| data2.startsWith("content://com.google.android.apps.photos.content")) {
					location = data2;
				} else {
					String attachmentPath = getAttachmentPath(uri);
					if(StringUtils.isNull(attachmentPath)) {
						Toast.makeText(context, getString(R.string.wrong_image_provider), Toast.LENGTH_SHORT).show();
						break;
					}
					location = ImageCaptureFragmentActivity.toFileUri(attachmentPath);
				}
				attachmentUri = Uri.parse(location);
				if (StringUtils.isNull(attachmentUri.toString())) {
					attachmentUri = data.getData();
				}

				Log.d("Messages attachment path: "
						+ attachmentUri.getPath());
				cropImage();
				break;

			case 6:
				// cropUri was set by cropImage before it launched the crop with request code 6, so
				// the cropped file is sent as an image.
				Uri cropUri = this.cropUri;
				Log.d("ChatMessageActivity: On crop from camera result");
				sendAttachment(cropUri.getPath(),
						OutgoingMessage.MessageKind.IMAGE);
				break;
			case 5:
				String attachmentPath;
				// On Nexus devices the camera's own output URI is used when present, otherwise the
				// returned data URI is resolved through the media store.
				if (DeviceInfo.isNexusFamily() && cameraUri != null) {
					attachmentPath = cameraUri.getPath();
				} else {
					attachmentPath = getAttachmentPath(data.getData());
				}

				Log.d("BaseMessage activity result code: " + requestCode
						+ "data: " + attachmentPath);
				if (!StringUtils.isNull(attachmentPath)) {
					sendAttachment(attachmentPath, OutgoingMessage.MessageKind.VIDEO);
				} else {
					Toast.makeText(context, "Error getting attachment path", Toast.LENGTH_SHORT).show();
				}
				break;
            case 9: // multi
                if (data != null) {
                    ArrayList<ImageCaptureFragmentActivity.Attachment> attachments = data.getParcelableArrayListExtra("multi_uris");
                    for (ImageCaptureFragmentActivity.Attachment at : attachments) {
                        int messageKind = 0;
                        // Attachment type 0 maps to an image and 1 to a video. Any other type
                        // leaves messageKind at 0 and is skipped.
                        switch (at.type) {
                            case 0:
                                messageKind = OutgoingMessage.MessageKind.IMAGE;
                                break;
                            case 1:
                                messageKind = OutgoingMessage.MessageKind.VIDEO;
                                break;
                            default:
                                messageKind = 0;
                        }
                        if (messageKind != 0) {
                            String filePath = at.uri.getPath();
                            String caption = at.caption;
                            AttachmentInfo info = new AttachmentInfo(filePath, getSipUri(), messageKind, getMessageType());
                            info.context = context;
                            info.name = caption;
                            messageSender.dispatch(info, getAccountId(), false);
                        }
                    }
                }
                break;
			case 8:
				Bundle b = data.getExtras();
				// Location markers and zoom are turned into JSON, encoded, and sent as one
				// LOCATIONINFO message. An encoding failure is only logged.
				java.util.List<LocationMarker> markers = (java.util.List<LocationMarker>) b.get("intent_markers");
				float zoom = b.getFloat("intent_zoom");
				JSONArray dataJson = LocationReceiver.buildLocationJson(
						markers, zoom);

				String dataB64;
				try {
					dataB64 = LocationReceiver.encodeLocations(dataJson);
					OutgoingMessage m = new OutgoingMessage(dataB64, getSipUri(), OutgoingMessage.MessageKind.LOCATIONINFO, getMessageType());
					messageSender.dispatch(m, getAccountId(), false);
				} catch (UnsupportedEncodingException e) {
					Log.e("BaseMessageActivity cannot encode JSON location to base64");
				}

				break;

			default:
				boolean contactsPicked = false;
				// Request code 10001 is the contacts picker. It returns early, so
				// super.onActivityResult is not called for it.
				if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
					contacts.onContactsPicked(data);
					contactsPicked = true;
				}
				if (contactsPicked) {
					refreshContacts();
					return;
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Creates the helper that handles contacts picked for this conversation.
	 */
	public abstract com.ralretra.contacts.NumberInputPanel createContactsHelper();

    /**
     * The raw address takes precedence. Otherwise a non-null address is normalised by toSipAddress
     * first, and with neither nothing loads.
     */
    protected final void loadMessages(boolean resend) {
		if (!StringUtils.isNull(getRawAddress())) {
			sipAddressListener.loadAddress(getRawAddress(), resend);
		} else if (address != null) {
			String adr = toSipAddress(address);
			sipAddressListener.loadAddress(adr, resend);
		}
	}

	/**
	 * Returns the recipient's raw address; when it is empty, messages are
	 * loaded for {@link #address} instead.
	 */
	protected abstract String getRawAddress();

	abstract public int getAccountId();

	/**
	 * Only message type 0 gets the scheme. For example, "user@host" becomes "sip:user@host", while
	 * "sip:user@host" and other types are returned unchanged.
	 */
	private String toSipAddress(String address) {
		switch (getMessageType()) {
			case 0:
				if (!address.startsWith(String.format("%s:", "sip"))) {
					address = String.format("%s:%s", "sip", address);
				}
				break;
			default:
				break;
		}
		return address;
	}

	private final class SipAddressListener implements ChatEventListener {

		private final AddressRouter resolver = new AddressRouter();

		private boolean sendAsSip;

		/**
		 * Synchronized so the sendAsSip flag and the routing request stay paired when loads race.
		 */
		synchronized public void loadAddress(String address, boolean sendAsSip) {
			this.sendAsSip = sendAsSip;
			AddressRouter.route(address, this);
		}

		@Override
		public final void onChatNameChanged(final String s) {
			Log.d("MessagesActivity handle as sip address");
			final int type = getMessageType();
			// Shows the loading text only when the load was asked for with true. requestReload
			// always passes false.
			if (sendAsSip) {
				showLoading();
			}
			new Thread() {
				@Override
				public void run() {
					Vector<Message2> msgs = messageStore.loadMessages(type, s);
					// The list is built on the loader thread and published by the handler message.
					// The read-marking loop runs after that post, on the same list.
					messages = new ArrayList<Message2>(msgs.size());
					for (Message2 m : msgs) {
						messages.add(m);
					}

					handler.sendEmptyMessage(0);
					for(Message2 m : messages) {
						// After the list is shown, received messages not yet read get a read
						// confirmation; once it is sent, or when they carry no "~[ID:" tag, they
						// are marked read and stored.
						if(m.getDirection() == 0 && !m.isRead() && (sipService.getMessageSender().sendMessage(m) || "".equals(Message2.extractConfirmationTag(m.header, "~[ID:")))) {
							m.markRead();
							messageStore.updateMessage(m);
						}
					}
				}
			}.start();
		}

        @Override
        public final void onChatOwnerChanged(String recipient) {
			Log.e("MessagesActivity - unresolved address: " + recipient);
		}
	}

	protected final void showKeyboard() {
		try {
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		} catch (Exception e1) {
			Log.e("Problem showing keyboard, will not show", e1);
		}
	}

	/**
	 * The toast is posted through the UI handler, so this check may run off the UI thread. It
	 * returns false without retrying.
	 */
	protected final boolean isConnected() {
        boolean connected = VippieApplication.isInternetAvailable();

        if (!connected) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    Toast.makeText(context,
                            context.getText(R.string.registration_problem_with_internet_connection),
                            Toast.LENGTH_LONG).show();
                }
            });
        }

		return connected;
	}

	/**
	 * Writes the crop to a new timestamped .jpg under attachments/ and remembers it in cropUri for
	 * request code 6. The output is requested at 1280 by 768 with a 16:9 aspect extra and scaling
	 * on.
	 */
	private void cropImage() {
		System.gc();
		Intent i = new Intent(getActivity(), CropImageActivityNew.class);
		i.setDataAndType(attachmentUri, "image/jpeg");

		i.putExtra("outputX", 1280);
		i.putExtra("outputY", 768);
		i.putExtra("aspectX", 16);
		i.putExtra("aspectY", 9);
		i.putExtra("scale", true);

		File file = new File(StorageUtils.resolvePath("attachments/"), AttachmentManager.getTimestamp() + ".jpg");
		cropUri = Uri.fromFile(file);
		i.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);

		startActivityForResult(i, 6);
	}

	/**
	 * Returns null when the SMW_VIDEO folder under public Movies can neither be found nor created.
	 * Otherwise it returns a URI named VID_ plus a yyyyMMdd_HHmmss timestamp plus .mp4.
	 */
	public static Uri createVideoUri() {
		Uri uri = null;
		if (Environment.getExternalStorageState() != null) {
			File storeFolder = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
					"SMW_VIDEO");
			if (!storeFolder.exists() && !storeFolder.mkdirs()) {
				Log.d("MessageAttachment failed to create directory");
			} else {
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
						.format(new Date());
				uri = Uri.fromFile(new File(storeFolder.getPath()
						+ File.separator + "VID_" + timeStamp + ".mp4"));
			}
		}
		return uri;
	}

	@Override
	public void onMessage(SipUri from, String content) {

	}

	@Override
    public final void onItemChanged(final Long messageId, final int progressVal) {
		BaseMessageAdapter adapter = this.adapter;
		int count = adapter.getCount();

		if (count > 0) {
			Log.d("zzz onProgressChanged: adapterCount" + count);

			// The position is found on the caller's thread, then checked against the visible range
			// on the UI thread. The child index is the position minus the first visible one:
			// positions 12 and 10 give child 2.
			final int msgPos = adapter.findMessagePosition(messageId);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
					final int firstPositionInList = getListView().getFirstVisiblePosition();
					final int lastPositionInList = getListView().getLastVisiblePosition();
					Log.d(String.format("first visible pos %d,  last %d, index %d, progressVal: %d", firstPositionInList,
                            lastPositionInList, msgPos, progressVal));
					if (firstPositionInList <= msgPos && lastPositionInList >= msgPos) {
						Log.d("zzz w zakresie!");
						// A completed transfer refreshes the whole adapter. Other values just show
						// the row's progress bar and set its progress.
						if (progressVal == AttachmentManager.PROGRESS_COMPLETE.intValue()) {
                            BaseMessagesFragment.this.adapter.notifyDataSetChanged();
						} else {
							View view = getListView().getChildAt(msgPos - firstPositionInList);
                            AttachmentHolder holder = (AttachmentHolder) view.getTag();

							final ProgressBar progressBar = holder.progressBar;
							progressBar.setVisibility(View.VISIBLE);
							progressBar.setProgress(progressVal);
						}
					} else {
						Log.d("zzz poza zakresem");
					}
                }
			});
		}
	}

	@Override
	public final String labelFor(Context context) {
		return "";
	}

    @Override
	public final void onStateChanged(boolean sent) {
		// Once the resend went out, the resent message is marked sent, re-dated, stored
		// and the list reloaded.
		Message2 resendMsg = resendListener.message;
		if (resendMsg != null && sent) {
			resendMsg.setSent(true);
			resendMsg.date = Calendar.getInstance().getTime();
			messageStore.updateMessage(resendMsg);
            requestReload();
		}
	}

   /**
    * Either starts a load or marks one pending. For example, three calls during one load start a
    * single follow-up load when MessagesHandler clears loading.
    */
   private synchronized void requestReload() {
       if (loading) {
		    reloadPending = true;
	    } else {
		    loading = true;
		    reloadPending = false;
		    loadMessages(false);
	    }
    }

    protected FieldsFilledEnabler sendButtonController;

}
