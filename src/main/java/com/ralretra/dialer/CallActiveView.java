/*
 * Drives the in-call screen for one or more SIP calls and keeps it in step with the call list it
 * is given. start inflates a view stub once and binds every panel into small holder objects. After
 * that, updateCallDisplay redraws text, timer, avatar and button states and re-attaches click
 * listeners from selectedCall, and updateVisibleViews picks which panels show for a ringing
 * incoming call, an established call or video. setCalls is the entry point for call updates and
 * only refreshes the screen while the view is active, so start must run before any view field is
 * touched. CallHandler hides the controls a few seconds after video or the dialpad needs them out
 * of the way. Request codes 98 and 99 open a contact picker, and onActivityResult turns a 99
 * result into a transfer of the selected call.
 */
package com.ralretra.dialer;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.contacts.AvatarRetriever;
import com.ralretra.contacts.ContactDisplayProvider;
import com.ralretra.contacts.ContactsFragment;
import com.ralretra.contacts.ContactsFragmentActivity;
import com.ralretra.contacts.DisplayNameProvider;
import com.ralretra.contacts.avatar2.AvatarUpdater;
import com.ralretra.contacts.avatar2.AvatarUpdaterFactory;
import com.ralretra.dialer.widget.CallQualityContent;
import com.ralretra.dialer.widget.CallSrtpContent;
import com.ralretra.dialer.widget.Dialpad;
import com.ralretra.dialer.widget.IncomingCallOperations;
import com.ralretra.dialer.widget.VideoContent;
import com.ralretra.finance.service.RateChecker;
import com.ralretra.messages.MessageIntents;
import com.ralretra.messages.VippieMessageIntents;
import com.ralretra.settings.SipSettings;
import com.ralretra.sip.CallControls;
import com.ralretra.sip.CallManager;
import com.ralretra.sip.Conference;
import com.ralretra.sip.SipCall2;
import com.ralretra.sip.SipInternalCheck;
import com.ralretra.sip.SipUri;
import com.ralretra.ui.HorizontalListView;
import com.ralretra.util.Uri;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

final public class CallActiveView extends CallSelector {
    /**
     * Formats the remote display name before it is written to uriText; conference calls bypass it.
     */
    private ContactDisplayProvider contactFormatter = new DisplayNameProvider();

    Activity activity;
    CallManager callManager;
    CallControls callSettings;
    private AvatarRetriever avatarLoader;

    /**
     * The strip of all current calls along the top; updateCallDisplay overwrites its calls and
     * currentCall fields on every refresh before notifying it.
     */
    private TopCallsAdapter callListAdapter;

    private HorizontalListView topCallsList;

    VideoContent videoContent;
    private ImageView background;

    View infoPanel;
    private ImageView avatar;
    private RelativeLayout avatarContainer;
    private TextView uriText;
    private Chronometer timer;

    private MainButtons mainButtons = new MainButtons();
    private BottomButtons bottomButtons = new BottomButtons();
    OperationButtons operationButtons = new OperationButtons();
    MoreButtons moreButtons = new MoreButtons();
    private IncomingButtons incomingButtons = new IncomingButtons();

    Dialpad dialpad;
    private View dialpadNumberLine;

    private CallQualityContent qualityView;
    private CallSrtpContent srtpView;

    /**
     * Shared with the adapter and the avatar loader; message 1 (MSG_SHOW_HIDE) hides the controls,
     * so a removeMessages(1) call cancels a pending hide.
     */
    CallHandler handler = new CallHandler();
    private DialpadCallback dialpadListener = new DialpadCallback();
    private AdapterView.OnItemClickListener itemClickListener = new CallItemClickListener();

    /**
     * The call most recently passed to setCalls as active. Transfer, the attachment check and the
     * delayed hang-up of a failed held call read this field, while most of the display reads
     * selectedCall.
     */
    SipCall2 activeCall;
    /**
     * Set once the stub is inflated; until then every view field is null, which is why
     * setViewsVisible and setBackgroundVisible return early while it is false.
     */
    private boolean viewsInflated;

    /**
     * When true, an unanswered incoming call shows the screen-lock operations panel instead of the
     * main accept/end buttons; this class reads it but never sets it.
     */
    boolean incomingScreenLock;

    public CallActiveView(Activity activity, CallManager callManager, CallControls callSettings, AvatarRetriever avatarLoader) {
        super();
        this.activity = activity;
        this.avatarLoader = avatarLoader;
        this.callListAdapter = new TopCallsAdapter(activity, callManager, callSettings, avatarLoader, this.activity, this.handler);
        this.callManager = callManager;
        this.callSettings = callSettings;
    }

    @Override
    final public void start() {
        // A second start while active returns here, so inflation, listener binding and the enter
        // animations do not run twice.
        if (active) return;
        Log.d("ContentViewActiveCall onShow");
        super.start();

        // ViewStub.inflate may be called only once because the stub leaves the hierarchy, so the
        // flag keeps later starts from inflating again.
        if (!viewsInflated) {
            viewsInflated = true;

            ViewStub stub = (ViewStub) activity.findViewById(R.id.active_call_stub);
            stub.inflate();

            // top calls list
            topCallsList = (HorizontalListView) activity.findViewById(R.id.top_calls_list);
            topCallsList.setAdapter(callListAdapter);
            topCallsList.setOnItemClickListener(itemClickListener);

            // top info panel
            infoPanel = activity.findViewById(R.id.active_call_info_panel);
            avatar = (ImageView) activity.findViewById(R.id.active_call_avatar);
            avatarContainer = (RelativeLayout) activity.findViewById(R.id.active_call_avatar_container);
            uriText = (TextView) activity.findViewById(R.id.active_call_uri);
            timer = (Chronometer) activity.findViewById(R.id.active_call_time);

            // operation panel
            operationButtons.panel = activity.findViewById(R.id.active_call_operations_panel);
            operationButtons.speakerButton = (ImageView) activity.findViewById(R.id.active_call_toggle_speaker);
            operationButtons.micButton = (ImageView) activity.findViewById(R.id.active_call_toggle_mic);
            operationButtons.holdButton = (ImageView) activity.findViewById(R.id.active_call_toggle_hold);
            operationButtons.videoButton = (ImageView) activity.findViewById(R.id.active_call_toggle_video);

            // bottom panel
            bottomButtons.panel = activity.findViewById(R.id.active_call_bottom_panel);
            bottomButtons.chatButton = (ImageView) activity.findViewById(R.id.active_call_chat);
            bottomButtons.attachmentButton = (ImageView) activity.findViewById(R.id.active_call_attachment);
            bottomButtons.dialpadButton = (ImageView) activity.findViewById(R.id.active_call_dialpad);
            bottomButtons.moreButton = (ImageView) activity.findViewById(R.id.active_call_more);

            // more buttons
            moreButtons.panel = activity.findViewById(R.id.calling_more_buttons_panel);
            moreButtons.addCallButton = (ImageView) activity.findViewById(R.id.calling_more_add_call);
            moreButtons.transferButton = (ImageView) activity.findViewById(R.id.calling_more_transfer);
            moreButtons.conferenceButton = (ImageView) activity.findViewById(R.id.calling_more_conference);
            moreButtons.switchCameraButton = (ImageView) activity.findViewById(R.id.calling_more_switch_camera);

            videoContent = (VideoContent) activity.findViewById(R.id.active_call_video_content);
            // A tap on the video shows the controls again. It first cancels any pending hide so
            // the new 3-second timer is the only one running.
            videoContent.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.removeMessages(1);
                    setViewsVisible(true);
                    handler.scheduleHide(TimeUnit.SECONDS.toMillis(3));
                }
            });

            qualityView = (CallQualityContent) activity.findViewById(R.id.active_call_quality);
            srtpView = (CallSrtpContent) activity.findViewById(R.id.active_call_srtp);
            // The SRTP indicator starts hidden and nothing in this class shows it again.
            srtpView.setVisibility(View.GONE);

            background = (ImageView) activity.findViewById(R.id.active_call_background);

            // main buttons
            mainButtons.panel = activity.findViewById(R.id.calling_main_buttons_panel);
            mainButtons.acceptCallButton = (ImageView) activity.findViewById(R.id.active_main_accept_call);
            mainButtons.acceptCallContainer = (LinearLayout) activity.findViewById(R.id.active_main_accept_call_container);
            mainButtons.acceptVideoButton = (ImageView) activity.findViewById(R.id.active_main_accept_video);
            mainButtons.acceptVideoContainer = (LinearLayout) activity.findViewById(R.id.active_main_accept_video_container);
            mainButtons.callEndButton = (ImageView) activity.findViewById(R.id.active_main_call_end);
            mainButtons.callEndContainer = (LinearLayout) activity.findViewById(R.id.active_main_call_end_container);

            // screenlocker panel
            incomingButtons.panel = activity.findViewById(R.id.active_call_screenlock_incoming_call_operations_panel);
            incomingButtons.operations = (IncomingCallOperations) activity.findViewById(R.id.active_call_screenlock_incoming_call_operations);
            // The screen-lock answer panel starts invisible; updateVisibleViews shows it only for
            // an unanswered incoming call while incomingScreenLock is set.
            incomingButtons.panel.setVisibility(View.INVISIBLE);

            dialpad = (Dialpad) activity.findViewById(R.id.calling_dialpad);
            // Digits-only mode. Each key press reaches DialpadCallback, which sends the last typed
            // character as a tone.
            dialpad.setOnlyDigits(true);
            dialpad.setListener(dialpadListener);
            dialpad.showHideButton();

            dialpadNumberLine = activity.findViewById(R.id.dialpad_number_line_view);
            dialpadNumberLine.setVisibility(View.VISIBLE);
        }

        // The display is refreshed first so listeners and button states exist before visibility is
        // settled; passing true runs the enter animations.
        updateCallDisplay();
        updateVisibleViews(true);
    }

    /**
     * Resets the controls to visible, then hides them again when video is active. For example, a
     * confirmed and connected call sets videoContent VISIBLE, hides the controls and forces the
     * speaker on. A ringing incoming call hides the bottom and operation panels and shows either
     * the screen-lock panel or the accept buttons. Any other selected call shows the bottom panel
     * and hides both accept containers.
     */
    private void updateVisibleViews(boolean show) {
        Log.v("ContentViewActiveCall updateVisibleViews onShow:" + show);

        // Cancels a scheduled hide so the controls made visible next are not hidden by an older
        // timer.
        handler.removeMessages(1);
        setViewsVisible(true);
        setBackgroundVisible(true);

        int visibility;
        boolean videoActive = hasActiveVideo();

        // video visibility
        visibility = videoActive ? View.VISIBLE : View.GONE;
        if (videoContent.getVisibility() != visibility) {
            videoContent.setVisibility(visibility);
        }

        if (videoActive) {
            setViewsVisible(false);
        }

        // Only ever turns the speaker on: the condition holds just when video is active and the
        // speaker is off, and nothing here turns it back off.
        if (videoActive && videoActive != callSettings.isSpeakerphoneOn()) {
            callSettings.setSpeakerphoneOn(videoActive);
            updateSpeakerButton();
        }

        SipCall2 sipCall = selectedCall;
        if (sipCall != null) {
            // A ringing incoming call: not yet confirmed and not held locally.
            if (sipCall.isIncomingCall() && !sipCall.isConfirmed() && !sipCall.isLocalHold()) {
                bottomButtons.panel.setVisibility(View.INVISIBLE);
                operationButtons.panel.setVisibility(View.INVISIBLE);

                if (incomingScreenLock) {
                    bottomButtons.panel.setVisibility(View.INVISIBLE);
                    // Under the screen lock the operation and main panels collapse (GONE) so only
                    // the incoming-call panel takes space.
                    operationButtons.panel.setVisibility(View.GONE);
                    mainButtons.panel.setVisibility(View.GONE);

                    incomingButtons.panel.setVisibility(View.VISIBLE);
                    incomingButtons.operations.setVideoOperationVisible(sipCall.isVideo());
                } else {
                    incomingButtons.panel.setVisibility(View.GONE);
                    updateMainButtons(sipCall);
                }
            } else {
                bottomButtons.panel.setVisibility(View.VISIBLE);
                mainButtons.acceptCallContainer.setVisibility(View.GONE);
                mainButtons.acceptVideoContainer.setVisibility(View.GONE);
                incomingButtons.panel.setVisibility(View.INVISIBLE);
            }

            // The quality monitor is pointed at the selected call on every visibility update, so a
            // selection change moves it to the new call.
            if (qualityView != null) {
                qualityView.startMonitor(sipCall);
            }
        }

        // Enter animations run only from start, because setCalls passes false, and never while
        // video covers the screen.
        if (show && ! videoActive) {
            Animation topCallsListAnim = AnimationUtils.loadAnimation(activity, R.anim.enter_from_left);
            topCallsList.startAnimation(topCallsListAnim);

            Animation backgroundAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
            background.startAnimation(backgroundAnim);

            if (isVideoVisible()) {
                videoContent.startAnimation(backgroundAnim);
            }

            Animation panelAnim = AnimationUtils.loadAnimation(activity, R.anim.enter_from_left);
            avatarContainer.startAnimation(panelAnim);
            // One Animation instance drives the avatar, the info panel and the operations panel,
            // so they slide in together.
            infoPanel.startAnimation(panelAnim);
            operationButtons.panel.startAnimation(panelAnim);
        }
    }

    /**
     * True only when the selected call reports both confirmed and connected; false with no selected
     * call.
     */
    private boolean hasActiveVideo() {
        SipCall2 sipCall = selectedCall;
        return sipCall != null && sipCall.isConfirmed() && sipCall.isConnected();
    }

    final void updateSpeakerButton() {
        // The selected state is inverted: the button shows selected while the speakerphone is off.
        operationButtons.speakerButton.setSelected(!callSettings.isSpeakerphoneOn());
    }

    final void updateMicButton() {
        SipCall2 sipCall = selectedCall;
        // With no selected call the mic button shows as muted.
        boolean muted = sipCall != null ? callSettings.isCallMuted(sipCall.getCallId()) : true;

        operationButtons.micButton.setSelected(muted);
    }

    /**
     * The end container is always shown. The accept container is hidden while the call is confirmed
     * or encrypted. The video accept container is shown only alongside accept, and only when the
     * call is connected or video.
     */
    private void updateMainButtons(SipCall2 sipCall) {
        // Confirmed or outgoing calls show only the end button. An unconfirmed incoming call also
        // shows accept, plus video accept when it is connected or a video call. Every other path
        // falls through to hide video accept.
        if (sipCall.isConfirmed() || sipCall.isOutgoingCall()) {
            mainButtons.callEndContainer.setVisibility(View.VISIBLE);
            mainButtons.acceptCallContainer.setVisibility(View.GONE);
        } else {
            mainButtons.callEndContainer.setVisibility(View.VISIBLE);
            mainButtons.acceptCallContainer.setVisibility(View.VISIBLE);

            if (sipCall.isConnected() ||  sipCall.isVideo()) {
                mainButtons.acceptVideoContainer.setVisibility(View.VISIBLE);
                return;
            }
        }

        mainButtons.acceptVideoContainer.setVisibility(View.GONE);
    }

    private boolean isVideoVisible() {
        return videoContent.getVisibility() == View.VISIBLE;
    }

    @Override
    final public void stop() {
        // Mirrors the guard in start, so stopping twice hides nothing twice and closes no pickers
        // twice.
        if (!active) return;
        Log.d("ContentViewActiveCall onHide");
        super.stop();

        setViewsVisible(false);
        setBackgroundVisible(false);
        // Closes any add-call or transfer picker still open so it cannot deliver a result after
        // the screen is hidden.
        finishCallActivities();
    }

    @Override
    final public void clear() {
        if (qualityView != null) {
            qualityView.stopMonitor();
        }

        // Releases the avatar loader that updateCallDisplay uses on every refresh; clear also
        // stops the quality monitor that updateVisibleViews starts.
        avatarLoader.destroy();
        finishCallActivities();

        super.clear();
    }

    // 98: add call request, 99: transfer request
    private void finishCallActivities() {
        // finishActivity closes an activity this one started for result with that request code;
        // nothing happens if none is open.
        activity.finishActivity(98);
        activity.finishActivity(99);
    }

    /**
     * Called directly and from CallHandler. It uses GONE so hidden controls give up their layout
     * space, and it leaves the bottom panel untouched.
     */
    final void setViewsVisible(boolean visible) {
        if (!viewsInflated) return;

        Log.v("ContentViewActiveCall setViewsVisible: " + visible);

        int visibility = visible ? View.VISIBLE : View.GONE;

        topCallsList.setVisibility(visibility);
        avatar.setVisibility(visibility);
        avatarContainer.setVisibility(visibility);
        infoPanel.setVisibility(visibility);
        operationButtons.panel.setVisibility(visibility);
        mainButtons.panel.setVisibility(visibility);
    }

    private void setBackgroundVisible(boolean visible) {
        if (!viewsInflated) return;

        Log.v("ContentViewActiveCall setBackgroundVisible: " + visible);
        // INVISIBLE rather than GONE keeps the background's layout space while it is hidden.
        background.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    final public void setCalls(SipCall2[] calls, SipCall2 active) {
        // Must be computed before activeCall is overwritten. It is true when there was no previous
        // active call, including when both old and new are null, or when the new one is not equal
        // to the old one.
        boolean activeChanged = !(activeCall != null && activeCall.equals(active));
        activeCall = active;

        super.setCalls(calls, active);

        if (this.active) {
            Log.d(String.format("ContentViewActiveCall onCallsUpdated \ncalls:%s \nactive:%s", Arrays.toString(calls), active));

            updateCallDisplay();

            // A picker opened for the previous call is closed so a transfer result cannot be
            // applied to the newly selected call.
            if (activeChanged) {
                finishCallActivities();
            }

            // false skips the enter animations, which belong to start only.
            updateVisibleViews(false);
        }

        // With exactly one call left that is held locally and has a positive failure code, it is
        // hung up 2 seconds later. This is posted even while the view is inactive.
        if (calls.length == 1) {
            SipCall2 activeLocal = activeCall;
            boolean isPaused = activeLocal != null && activeLocal.isLocalHold() && activeLocal.getFailureCode() > 0;

            if (isPaused) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reads activeCall again when the timer fires, so if setCalls changed it
                        // during the 2 seconds, the call active at that moment is the one hung up.
                        SipCall2 activeLocal = activeCall;
                        if (activeLocal != null) {
                            try {
                                callManager.hangup(activeLocal);
                            } catch (Exception e) {
                                Log.w("ContentViewActiveCall error ending active call: " + e);
                            }
                        }
                    }
                }, 2000);
            }
        }
    }

    /**
     * Returns early with no selected call, leaving the previous display in place. Hang-up, answer
     * and reject listeners capture the call selected at this refresh, while mic, hold, chat and
     * conference-split read selectedCall when clicked. Every refresh replaces all listeners, so
     * only the latest capture is live.
     */
    private void updateCallDisplay() {
        final SipCall2 sipCall = selectedCall;
        if (sipCall == null) return;

        callListAdapter.calls = calls;
        callListAdapter.currentCall = sipCall;
        callListAdapter.notifyDataSetChanged();

        // The video view gets the call only when it is both confirmed and connected; otherwise
        // null.
        SipCall2 videoCall = hasActiveVideo() ? sipCall : null;
        videoContent.setCall(videoCall);

        if (viewsInflated) {
            // main buttons
            mainButtons.callEndButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        callManager.hangup(sipCall);
                    } catch (Exception e) {
                        Log.w("ContentViewActiveCall error ending active call: " + e);
                    }
                }
            });

            mainButtons.acceptCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same answer path as the video button below, with only the video flag
                    // differing.
                    final boolean video = false;
                    try {
                        callManager.answer(sipCall, video);
                    } catch (Exception e) {
                        Log.e(String.format("ContentViewActiveCall error accepting active call (video:%b) - e:%s", video, e));
                    }
                }
            });
            mainButtons.acceptVideoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final boolean video = true;
                    try {
                        callManager.answer(sipCall, video);
                    } catch (Exception e) {
                        Log.e(String.format("ContentViewActiveCall error accepting active call (video:%b) - e:%s", video, e));
                    }
                }
            });

            // screen locker
            incomingButtons.operations.setCallOperationSelectListener(new IncomingCallOperations.OperationSelectListener() {
                @Override
                public void onOperationSelected(View view) {
                    // Only the three known operation ids act; any other view id is ignored.
                    switch (view.getId()) {
                        case R.id.call_operation_answer_audio: {
                            final boolean video = false;
                            try {
                                callManager.answer(sipCall, video);
                            } catch (Exception e) {
                                Log.e(String.format("ContentViewActiveCall error accepting active call (video:%b) - e:%s", video, e));
                            }
                            break;
                        }
                        case R.id.call_operation_answer_video: {
                            final boolean video = true;
                            try {
                                callManager.answer(sipCall, video);
                            } catch (Exception e) {
                                Log.e(String.format("ContentViewActiveCall error accepting active call (video:%b) - e:%s", video, e));
                            }
                            break;
                        }
                        case R.id.call_operation_reject: {
                            try {
                                callManager.hangup(sipCall);
                            } catch (Exception e) {
                                Log.w("ContentViewActiveCall error ending active call: " + e);
                            }
                            break;
                        }
                    }
                }
            });

            boolean isVideoCall = sipCall.isVideo();
            Log.v("ContentViewActiveCall isVideoCall: " + isVideoCall);

            incomingButtons.operations.setVideoOperationVisible(isVideoCall);
            incomingButtons.operations.layoutVideoButton();
            incomingButtons.operations.setCallOperationsVisible(true);

            // The answering arrows follow the video flag, so they show only for video calls.
            incomingButtons.operations.setAnsweringArrowsVisible(isVideoCall);

            // operation buttons
            operationButtons.speakerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Speakerphone state is global in callSettings rather than per call; the
                    // button is redrawn from it right after.
                    boolean speakerEnabled = callSettings.isSpeakerphoneOn();
                    callSettings.setSpeakerphoneOn(!speakerEnabled);
                    updateSpeakerButton();
                }
            });
            operationButtons.micButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SipCall2 sipCall = selectedCall;
                    if (sipCall != null) {
                        // Mute is kept per call id, so switching calls shows each call's own mute
                        // state.
                        boolean muted = !callSettings.isCallMuted(sipCall.getCallId());
                        callSettings.setCallMuted(sipCall.getCallId(), muted);

                        updateMicButton();
                    }
                }
            });
            operationButtons.holdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SipCall2 sipCall = selectedCall;
                    if (sipCall != null) {
                        // Hold is toggled from the call's current state; the button's selected
                        // state is redrawn on the next display refresh.
                        boolean hold = sipCall.isOnHold();
                        try {
                            callManager.setHold(sipCall, !hold);
                        } catch (Exception e) {
                            Log.w("ContentViewActiveCall error call hold: " + e);
                        }
                    }
                }
            });
            bottomButtons.chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideDialpad();

                    Intent intent = MessageIntents.createIntent(activity, selectedCall.getRemoteUri());
                    activity.startActivity(intent);
                }
            });
            bottomButtons.attachmentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideDialpad();

                    // When SipInternalCheck.isInternalCall returns false for activeCall, the
                    // message intent is opened. When it returns true, a long toast built from a
                    // format string and the app name is shown instead.
                    if (!SipInternalCheck.isInternalCall(activeCall)) {
                        Intent sendMessageIntent = VippieMessageIntents.createIntent(activity, selectedCall.getRemoteUri());
                        activity.startActivity(sendMessageIntent);
                    } else {
                        String format = activity.getString(R.string.message_not_vippie);
                        String contactInvited = String.format(format, activity.getString(com.ralretra.mjsip.R.string.app_name));
                        Toast.makeText(activity.getApplicationContext(), contactInvited, 1).show();
                    }
                }
            });
            operationButtons.videoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        SipCall2 sipCall = selectedCall;
                        callManager.toggleVideo(sipCall);

                        // The button stays disabled for 10 seconds after a toggle so repeat taps
                        // do not queue more toggles. A display refresh in between sets enabled
                        // from call state and can end the block sooner.
                        operationButtons.videoButton.setEnabled(false);
                        operationButtons.videoButton.setClickable(false);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (operationButtons.videoButton != null) {
                                    operationButtons.videoButton.setEnabled(true);
                                    operationButtons.videoButton.setClickable(true);
                                }
                            }
                        }, 10000);
                    } catch (Exception e) {
                        Log.w("ContentViewActiveCall error enabling video: " + e);
                    }
                }
            });
            bottomButtons.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDialpad();
                    // The more panel toggles open or closed, and the dialpad is closed first so
                    // both panels never show at once.
                    boolean visible = (moreButtons.panel.getVisibility() == View.VISIBLE);
                    setMoreButtonsVisible(!visible);
                }
            });

            // more buttons
            moreButtons.addCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // REORDER_TO_FRONT brings an existing contacts activity forward instead of
                    // stacking a new one. Request 98 is one of the two codes finishCallActivities
                    // closes.
                    Intent intent = new Intent(activity, ContactsFragmentActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    ContactsFragment.putFilter(intent, 0);
                    ContactsFragment.applyMode(ContactsFragment.ContactMode.PICK_PHONE_NUMBER_FOR_ADD, intent);
                    activity.startActivityForResult(intent, 98);

                    setMoreButtonsVisible(false);
                }
            });
            moreButtons.transferButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The active call is put on hold before the picker opens. If hold fails, the
                    // error is logged and the transfer flow goes on.
                    try {
                        callManager.setHold(activeCall, true);
                    } catch (Exception e) {
                        Log.w("ContentViewActiveCall transfering call, cannot hold active call", e);
                    }

                    // Stored statically so BaseCallingActivity can reach the call being
                    // transferred after the picker returns.
                    BaseCallingActivity.pendingTransferCall = activeCall;

                    Intent intent = new Intent(activity, ContactsFragmentActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    ContactsFragment.putFilter(intent, 0);
                    ContactsFragment.applyMode(ContactsFragment.ContactMode.PICK_PHONE_NUMBER_FOR_TRANSFER, intent);
                    // The request code also travels as an extra so the picker can read it;
                    // onActivityResult handles code 99.
                    intent.putExtra("request_code", 99);
                    activity.startActivityForResult(intent, 99);
                    activity.overridePendingTransition(R.anim.grow_from_bottom, R.anim.shrink_from_bottom);
                    setMoreButtonsVisible(false);
                }
            });
            moreButtons.switchCameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    videoContent.videoController.switchCamera();
                    setMoreButtonsVisible(false);
                }
            });
            bottomButtons.dialpadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleDialpad();
                }
            });
        }

        // uri text
        boolean conference = sipCall.isConference();
        if (conference) {
            // A conference has no single remote party, so a fixed label replaces the number.
            uriText.setText(R.string.call_state_conference);
        } else {
            // The remote URI's display name is shown, looked up as a number. A null name passes
            // through unformatted, and TextView shows null as empty text.
            String number = sipCall.getRemoteUri().displayName;
            String remoteNumber = number != null ? contactFormatter.formatNumber(number) : number;
            uriText.setText(remoteNumber);
        }


        // avatar image
        Log.v("ContentViewActiveCall updating avatar for call: " + sipCall);
        if (sipCall != null) {
            AvatarUpdater avatarUpdater = AvatarUpdaterFactory.create();

            if (sipCall.isConference()) {
                avatarUpdater.clearAvatar(avatar);
            } else {
                try {
                    Uri uri = sipCall.getRemoteUri();
                    String number = uri.displayName;
                    // AvatarCallback carries the number so a late result can be checked against
                    // the call selected by the time it arrives.
                    avatarLoader.load(number, new AvatarCallback(number), avatar, activity, handler);
                } catch (Exception e) {
                    Log.w("ContentViewActiveCall error loading avatar: " + e);
                }
            }
        }

        // Chronometer counts from a base on the elapsedRealtime clock, and the arithmetic treats
        // getStartTime as wall-clock millis. With wall time 1,000,000 and elapsed 400,000, the
        // offset is 600,000; a start of 940,000 then gives a base of 340,000, shown as 60 seconds
        // elapsed.
        Chronometer chronometer = timer;
        if (sipCall.isConfirmed()) {
            chronometer.stop();
            long offset = Calendar.getInstance().getTimeInMillis() - SystemClock.elapsedRealtime();
            chronometer.setBase(sipCall.getStartTime() - offset);
            chronometer.start();
        } else {
            chronometer.stop();
            // States 1, 2, 3 and 5 each map to a status string. Any other state logs a warning and
            // leaves the text unchanged, and the timer is stopped first in every case.
            switch (sipCall.getCallState()) {
                case 1:
                    chronometer.setText(R.string.call_state_incoming);
                    break;
                case 2:
                    chronometer.setText(sipCall.isIncomingCall() ? R.string.call_state_connecting : R.string.call_state_dialing);
                    break;
                case 3:
                    chronometer.setText(sipCall.isIncomingCall() ? R.string.call_state_incoming : R.string.call_state_outgoing);
                    break;
                case 5:
                    // Holds the call's failure code: a positive code shows "failed", zero or less
                    // shows "disconnected".
                    int quality = sipCall.getFailureCode();
                    chronometer.setText(quality > 0 ? R.string.call_state_failed : R.string.call_state_disconnected);
                    break;
                default:
                    Log.w("ContentViewActiveCall updateCallStatus: unsupported status: " + sipCall);
                    break;
            }
        }

        updateSpeakerButton();
        updateMicButton();

        // selectedCall is the same call as sipCall here. Hold can be toggled only once the call is
        // confirmed.
        operationButtons.holdButton.setSelected(selectedCall.isOnHold());
        operationButtons.holdButton.setEnabled(selectedCall.isConfirmed());

        // - chat button - enabled for non-conference calls only
        bottomButtons.chatButton.setEnabled((!sipCall.isConference() && sipCall.isConfirmed()));

        // - attachment button
        bottomButtons.attachmentButton.setEnabled(!sipCall.isConference() && sipCall.isConfirmed());

        // The non-short-circuit & gives the same result as && here; isConfirmed is evaluated either
        // way.
        boolean enableVideoCall = (!sipCall.isConference() && !SipInternalCheck.isInternalCall(sipCall)) & sipCall.isConfirmed();
        operationButtons.videoButton.setEnabled(enableVideoCall);

        // Selected while the call is connected; visibility is reset to VISIBLE on every refresh
        // before the voicemail check below can hide it.
        operationButtons.videoButton.setSelected(sipCall.isConnected());
        operationButtons.videoButton.setVisibility(View.VISIBLE);

        // - more button
        boolean enableMore = sipCall.isConfirmed();
        bottomButtons.moreButton.setEnabled(enableMore);
        if (!enableMore) {
            setMoreButtonsVisible(false);
        }

        // - dialpad button
        bottomButtons.dialpadButton.setEnabled(sipCall.isConfirmed());

        // Cannot send message/video to Voicemail or greeting numbers
        boolean isValidVideoCall = true;
        Uri remoteUri = sipCall.getRemoteUri();
        // Runs after the general enabling so these overrides win for a remote user of exactly
        // "750" or one starting with "950msg". Such a call loses attachment, chat, more and video,
        // whatever was set above.
        if(remoteUri.user.equals("750") || remoteUri.user.startsWith("950msg")) {
            Log.d("ContentViewActiveCall: recognize call as Greeting or Voicemail");
            isValidVideoCall = false;
            bottomButtons.attachmentButton.setEnabled(isValidVideoCall);
            operationButtons.videoButton.setVisibility(View.INVISIBLE);
            bottomButtons.moreButton.setEnabled(isValidVideoCall);
            setMoreButtonsVisible(false);
            bottomButtons.chatButton.setEnabled(isValidVideoCall);
        }

        // main buttons
        updateMainButtons(sipCall);

        // - more buttons
        SipCall2 sipCallLocal = selectedCall;
        // Transfer is enabled only for a selected, non-conference, confirmed call.
        boolean enabled = sipCallLocal != null ? !sipCallLocal.isConference() && sipCallLocal.isConfirmed() : false;
        moreButtons.transferButton.setEnabled(enabled);

        sipCallLocal = selectedCall;
        // && binds tighter than ||, so add-call is hidden when the selected call is connected or
        // when there is more than one call. With two calls it is hidden whatever their state.
        boolean addVisible = !(sipCallLocal != null && sipCallLocal.isConnected() || calls.length > 1);
        moreButtons.addCallButton.setVisibility(addVisible ? View.VISIBLE : View.GONE);

        sipCallLocal = selectedCall;
        // Camera switching needs a connected call and the video controller reporting that a switch
        // is possible.
        boolean switchVisible = sipCallLocal != null && sipCallLocal.isConnected() && videoContent.videoController.isCameraSwitchAvailable();
        moreButtons.switchCameraButton.setVisibility(switchVisible ? View.VISIBLE : View.GONE);
        moreButtons.switchCameraButton.setEnabled(switchVisible);

        // Three states: inside a conference (shown selected, splits it), eligible to merge calls
        // (shown), or neither (hidden and disabled).
        moreButtons.conferenceButton.setEnabled(true);
        sipCallLocal = selectedCall;
        if (sipCallLocal != null && sipCallLocal.isConference()) {
            moreButtons.conferenceButton.setVisibility(View.VISIBLE);
            moreButtons.conferenceButton.setSelected(true);

            moreButtons.conferenceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Casts the call selected at click time, which the branch above found to
                        // be a conference when the listener was attached.
                        callManager.endConference((Conference) selectedCall);
                    } catch (CallManager.CallManagerException e) {
                        Log.w("ContentViewActiveCall ending conference error: " + e);
                    }

                    setMoreButtonsVisible(false);
                }
            });
        } else if (isConferenceEligible()) {
            moreButtons.conferenceButton.setVisibility(View.VISIBLE);
            moreButtons.conferenceButton.setSelected(false);
            moreButtons.conferenceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        callManager.makeConference();
                    } catch (CallManager.CallManagerException e) {
                        Log.w("ContentViewActiveCall make conference error: " + e);
                    }

                    setMoreButtonsVisible(false);
                }
            });
        } else {
            moreButtons.conferenceButton.setVisibility(View.GONE);
            moreButtons.conferenceButton.setEnabled(false);
        }
    }

    @Override
    final public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ContentViewActiveCall onActivityResult:" + data);

        // Only a successful transfer pick (99) is handled; other request codes and cancelled
        // results do nothing here.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 99:
                    try {
                        // A missing uri extra skips the transfer. A null data intent throws inside
                        // the try and is logged.
                        SipUri sipUri = data.getParcelableExtra("uri");
                        Log.d("ContentViewActiveCall transferring call to uri: " + sipUri);
                        if (sipUri != null) {
                            callManager.transferTo(selectedCall, sipUri);
                        }
                    } catch (Exception e) {
                        Log.e("ContentViewActiveCall error transferring call" + e);
                    }
                    break;
            }
        }
    }

    final void setMoreButtonsVisible(boolean visible) {
        if (visible) {
            moreButtons.panel.setVisibility(View.VISIBLE);
        } else {
            moreButtons.panel.setVisibility(View.GONE);
        }
    }

    /**
     * True with at least two confirmed calls and none connected or paused; always false for an empty
     * list.
     */
    private boolean isConferenceEligible() {
        // Despite its name, ringingCalls counts confirmed calls. A call that is both confirmed and
        // connected counts in both totals, so two confirmed calls with one of them connected give
        // false.
        int ringingCalls = 0;
        int connectedCalls = 0;
        for (SipCall2 sipCall : calls) {
            if (sipCall.isConfirmed()) {
                ringingCalls++;
            }
            if (sipCall.isConnected() || sipCall.isPaused()) {
                connectedCalls++;
            }
        }

        return ringingCalls >= 2 && connectedCalls == 0;
    }

    final boolean isDialpadVisible() {
        return dialpad.getVisibility() == View.VISIBLE;
    }

    /**
     * Does nothing if the dialpad is already hidden. Key vibration and tones are turned off, the
     * info panel's bottom padding animates back to its closed value, and with video showing the
     * controls hide again after 3 seconds.
     */
    final public void hideDialpad() {
        if (isDialpadVisible()) {
            dialpad.setVibration(false);
            dialpad.setSounds(false);

            int closedPadding = (int)activity.getResources().getDimension(R.dimen.call_info_panel_bottom_padding);

            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.dialpad_animation);
            dialpad.startAnimation(animation);
            // The animator captures the current padding as its start before the padding is set to
            // the final value just below. Its frames then move the padding from the old value to
            // the new one over 200 ms, ending at the closed value.
            animatePadding(infoPanel, closedPadding);

            dialpad.setVisibility(View.GONE);

            // Top padding is forced to 0 here as in every padding update in this class.
            infoPanel.setPadding(infoPanel.getPaddingLeft(),
                    0,
                    infoPanel.getPaddingRight(),
                    closedPadding);

            if (isVideoVisible()) {
                Log.d("ContentViewActiveCall: schedule hide");
                handler.scheduleHide(TimeUnit.SECONDS.toMillis(3));
            }
        }
    }

    /**
     * The else-if condition always holds when reached. Opening cancels any pending hide so the
     * controls stay while the dialpad is open, and vibration and key tones follow the user
     * settings only while it is open.
     */
    private void toggleDialpad() {
        if (isDialpadVisible()) {
            hideDialpad();
        } else if (!isDialpadVisible()) {
            handler.removeMessages(CallHandler.MSG_SHOW_HIDE);
            dialpad.setVisibility(View.VISIBLE);

            int numpadOpen = (int)activity.getResources().getDimension(R.dimen.call_info_panel_bottom_padding_numpad_opened);

            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.dialpad_animation2);
            dialpad.startAnimation(animation);
            animatePadding(infoPanel, numpadOpen);

            infoPanel.setPadding(infoPanel.getPaddingLeft(),
                    0,
                    infoPanel.getPaddingRight(),
                    numpadOpen);

            SipSettings sipSettings = VippieApplication.getSettings();
            dialpad.setVibration(sipSettings.isVibrationEnabled());
            dialpad.setSounds(sipSettings.isKeytonesEnabled());
        }
    }

    private void animatePadding(final View view, int bottomPadding) {
        // The start value comes from infoPanel rather than view; every caller passes infoPanel, so
        // both are the same.
        ValueAnimator paddingAnimator = ValueAnimator.ofInt(infoPanel.getPaddingBottom(), bottomPadding);
        paddingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                view.setPadding(view.getPaddingLeft(),
                        0,
                        view.getPaddingRight(),
                        (Integer)valueAnimator.getAnimatedValue());
            }
        });
        paddingAnimator.setDuration(200);
        paddingAnimator.start();
    }

    /**
     * One message type drives visibility. arg1 equal to 0 shows the controls and any other value
     * hides them.
     */
    final class CallHandler extends Handler {
        final private static int MSG_SHOW_HIDE = 1;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_HIDE:
                    setViewsVisible(msg.arg1 == 0);
                    break;
            }
        }

        public void scheduleHide(long time) {
            // Passes View.GONE, which is non-zero, as arg1, so the delayed message hides the
            // controls.
            sendMessageDelayed(obtainMessage(MSG_SHOW_HIDE, View.GONE, 0), time);
        }
    }

    /**
     * Holder objects for each group of views. Their fields are filled once in start and stay null
     * until then.
     */
    private final class IncomingButtons {
        public View panel;
        public IncomingCallOperations operations;
    }

    private final class MainButtons {
        public View panel;
        public ImageView acceptCallButton;
        public LinearLayout acceptCallContainer;
        public ImageView acceptVideoButton;
        public LinearLayout acceptVideoContainer;
        public ImageView callEndButton;
        public LinearLayout callEndContainer;
    }

    final class OperationButtons {
        public View panel;
        public ImageView speakerButton;
        public ImageView micButton;
        public ImageView holdButton;
        public ImageView videoButton;
    }

    private final class BottomButtons {
        public View panel;
        public ImageView chatButton;
        public ImageView attachmentButton;
        public ImageView dialpadButton;
        public ImageView moreButton;
    }

    final class MoreButtons {
        public View panel;
        public ImageView addCallButton;
        public ImageView conferenceButton;
        public ImageView transferButton;
        public ImageView switchCameraButton;
    }

    /**
     * Does not change the display itself; it asks callManager to make the tapped call active. A
     * non-call item fails the cast, and the exception is caught and logged.
     */
    private final class CallItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                Object itemClicked = parent.getItemAtPosition(position);
                SipCall2 clickedCall = (SipCall2)itemClicked;
                Log.d("ContentViewActiveCall setting active call: " + clickedCall);
                callManager.setActiveCall(clickedCall);
            } catch (Exception e) {
                Log.w("ContentViewActiveCall set active call error: " + e);
            }
        }
    }

    private final class DialpadCallback implements Dialpad.DialpadListener {

        @Override
        public void onNumberChanged(String number, int type) {
            // Only type 0 sends a tone: the last character of the number so far, so after typing
            // "12#" the tone sent is "#". Other types are ignored.
            if (type == 0) {
                try {
                    int end = number.length();
                    int start = end - 1;
                    String tone = number.substring(start, end);
                    callManager.sendDigits(selectedCall, tone);
                } catch (CallManager.CallManagerException e) {
                    Log.e(e);
                }
            }
        }

        @Override
        public void onHideRequested() {
            // The dialpad is visible when it asks to hide, so toggling here takes the hide path.
            toggleDialpad();
        }

        @Override
        public void onCheckrateResult(RateChecker.RateInfo rateInfo) {

        }

        @Override
        public void onVippieUserFound() {

        }

        @Override
        public void onVoicemailRequested() {

        }

        @Override
        public void onButtonPressed(int id) {

        }
    }

    /**
     * Lets the avatar loader discard a result that no longer matches the screen.
     */
    private final class AvatarCallback implements AvatarRetriever.ValidityChecker {

        private String number;

        public AvatarCallback(String number) {
            this.number = number;
        }

        @Override
        public boolean isValid() {
            SipCall2 sipCall = selectedCall;
            // Valid only while the selected call's display name still equals the number the load
            // started for. If the selection moved from "100" to "200", a late avatar for "100"
            // reports invalid; with no selected call the result is false.
            return sipCall != null ? number.equals(sipCall.getRemoteUri().displayName) : false;
        }
    }
}
