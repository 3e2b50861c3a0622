/*
 * Shows a compact profile screen for one user, identified by the utId and friendId extras, with
 * friendship, block, permission and contact actions. onCreate subscribes this instance to
 * PacketQueueProcessor for actionIds and to ActivityListenerRegistry for extraActionIds, binds
 * views and reads extras, then initProfile loads the stored profile, fills the toolbar and body,
 * and asks the server for presence. Server replies arrive in onReceivedMessage and
 * onReceivedAction; they replace the shared profile field and post UI refreshes through
 * runOnUiThread. Button clicks and switch changes send requests through RequestSender or
 * ChatUtils, whose replies come back through the same listeners, and onDestroy unsubscribes with
 * the same two arrays.
 */
package com.lantazo.ring.profile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.lantazo.baseclasses.Profile;
import com.lantazo.newsfeed.ReportActivity;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.SplashScreen;
import com.lantazo.ring.ui.AddFriendTabFragmentActivity;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.ringme.FriendUtils;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.voicecall.CallStarter;
import com.lantazo.widgets.ProfileImageView;

import app.friends.RequestSender;
import app.friends.UserHelper;
import app.chat.ChatLauncher;
import app.chat.ChatUtils;
import app.chat.listener.ActivityListenerRegistry;
import app.chat.listener.ActivityListenerRegistry.ActionListener;
import app.chat.listener.StickerItem;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.CommonPacketAttributes;
import app.messages.Packet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One instance serves as the click listener for every button, the checked-change listener for the
 * three permission switches and the packet and action listener, so each callback tells its sources
 * apart by view id or action type.
 */
public class ShortProfile extends BaseToolbarActivity implements OnClickListener, PacketListener, OnCheckedChangeListener, ActionListener {

    /**
     * Keys of the extras read in readIntentExtras; they are public and not final, so other code
     * can pass or even reassign them.
     */
    public static String KEY_FRIEND_ID = "friendId";
    public static String KEY_UT_ID = "utId";

    /*
     * =================================================================
     * Activity Members
     * =================================================================
     */

    // ui members
    private LinearLayout actionBarBackLayout;
    private ImageButton callButton, chatButton, videoCallButton;
    private Button removeRequestButton, acceptRequestButton, cancelRequestButton, unfriendButton, addFriendButton, blockButton, reportButton;
    private LinearLayout permissionLayout;
    private ImageView presenceStatus;
    /**
     * Formatted text built from the lot value of an action 199 packet, shown in presenceText
     * whenever the user is not shown as online or in do-not-disturb.
     */
    String lastOnlineTime;
    private CheckBox favoriteCheck;

    // data members
    private boolean isFromPush = false;
    /**
     * Action types this screen subscribes to; onReceivedMessage handles 128, 328, 127, 129, 327,
     * 329, 204, 199, 243 and 82 as JSON packets and 24 as a binary packet. The same array object
     * is passed to removeActionReceiveListener in onDestroy, so a change here applies to both
     * calls.
     */
    private int[] actionIds = new int[] {127, 328, 243, 244, 128, 444, 445, 82, 327, 129, 199, 204, 329, 24};
    /**
     * Action type delivered through ActivityListenerRegistry; onReceivedAction treats its payload
     * as a StickerItem that carries friend and block state.
     */
    private int[] extraActionIds = new int[] {1023};

    // class members
    private ProgressBar progressBar;
    private RelativeLayout contentLayout;
    private TextView nameText, ringIdText, mutualFriendText, presenceText, permissionText;
    private ProfileImageView profileImage;
    private SwitchCompat callSwitch, chatSwitch, feedSwitch;
    /**
     * friendId keys the stored-profile lookup in loadFriendProfile, while utId is the numeric id
     * sent in server requests and matched against replies.
     */
    private String friendId;
    private long utId;
    /**
     * Null until a stored profile is found or a 204 reply arrives; refreshProfileUI uses null to
     * show the progress bar and request details, and several handlers check it before use.
     */
    private Profile profile;
    private String contactName;
    /**
     * Set from the mfc field of an action 199 packet; 0 until then, which makes the mutual-friend
     * text inert to clicks.
     */
    private int mutualFriendCount = 0;
    /**
     * Set from the mood field of an action 199 packet; the value 2 makes the presence display show
     * do-not-disturb ahead of any online state.
     */
    private int moodValue = 0;

    // toolbar members
    private Toolbar actionBarToolbar;
    /**
     * Set when the user agrees to cancel a request before blocking; the next 128 or 328 reply for
     * this user clears it and sends the block, so the block goes out only after the cancel is
     * answered.
     */
    private boolean isBlockPending = false;
    /**
     * Set to this in onCreate and used as the context for the report and mutual-friend screens.
     */
    private Activity activity;

    /**
     * Inflates the custom toolbar and binds the views that live in it; must run before
     * setupProfileViews, which writes to nameText and favoriteCheck and sets the back listener.
     */
    private void initActionBarViews() {
        actionBarToolbar = setupCustomActionBar(ShortProfile.this, R.layout.short_profile_actionbar_layout);
        actionBarBackLayout = actionBarToolbar.findViewById(R.id.actionbar_back_selection_layout);
        favoriteCheck = actionBarToolbar.findViewById(R.id.friend_picker_fav_cb);
        presenceText = actionBarToolbar.findViewById(R.id.presence_status_tv);
        nameText = actionBarToolbar.findViewById(R.id.friendName);
        presenceStatus = actionBarToolbar.findViewById(R.id.presence_status);

    }

    /**
     * Binds the body views and wires them to this instance; it must run before readIntentExtras
     * and initProfile because both lead to refreshProfileUI, which sets visibility on these
     * fields. The mutual-friend text and report button start hidden until a count arrives or the
     * status calls for them.
     */
    private void initViews() {
        mutualFriendText = (TextView) findViewById(R.id.tv_mutual_friend);
        mutualFriendText.setVisibility(View.GONE);
        mutualFriendText.setOnClickListener(this);
        profileImage = findViewById(R.id.short_profile_pro_image);
        ringIdText = findViewById(R.id.tv_ringno);
        callSwitch = findViewById(R.id.myCallSwitch);
        chatSwitch = findViewById(R.id.myChatSwitch);
        feedSwitch = findViewById(R.id.myfeedSwitch);
        callSwitch.setOnCheckedChangeListener(this);
        chatSwitch.setOnCheckedChangeListener(this);
        feedSwitch.setOnCheckedChangeListener(this);

        cancelRequestButton = findViewById(R.id.cancel_request_btn);
        acceptRequestButton = findViewById(R.id.accept_request_btn);
        removeRequestButton = findViewById(R.id.remove_request);
        unfriendButton = findViewById(R.id.unfriend_btn);
        reportButton = findViewById(R.id.report_user);
        reportButton.setVisibility(View.GONE);
        addFriendButton = findViewById(R.id.add_friend_btn);
        blockButton = findViewById(R.id.block_btn);
        permissionLayout = findViewById(R.id.permission_setings_layout);
        callButton = findViewById(R.id.btn_call);
        chatButton = findViewById(R.id.btn_chat);
        videoCallButton = findViewById(R.id.btn_viedo_call);
        // TextView.setTextSize(float) takes scaled pixels, so this sets the profile image's name
        // text to 35sp.
        profileImage.getNameTV().setTextSize(35f);
        permissionText = (TextView) findViewById(R.id.tv_friends_permission);
        contentLayout = findViewById(R.id.content);
        progressBar = findViewById(R.id.pb);

        OnClickListener clickListener = this;
        cancelRequestButton.setOnClickListener(clickListener);
        acceptRequestButton.setOnClickListener(clickListener);
        removeRequestButton.setOnClickListener(clickListener);
        addFriendButton.setOnClickListener(clickListener);
        blockButton.setOnClickListener(clickListener);
        callButton.setOnClickListener(clickListener);
        chatButton.setOnClickListener(clickListener);
        videoCallButton.setOnClickListener(clickListener);
        profileImage.setOnClickListener(clickListener);
        unfriendButton.setOnClickListener(clickListener);
        reportButton.setOnClickListener(clickListener);
    }

    /**
     * Fills the toolbar name from the profile, or from the contactName extra when no profile is
     * loaded, and shows the favorite box only for friendShipStatus 1. It also installs the back
     * and favorite listeners, and it runs again after a 204 reply, which replaces both listeners
     * with new ones.
     */
    private void setupProfileViews() {
        if (profile == null) {
            nameText.setText(contactName);
            favoriteCheck.setVisibility(View.GONE);
        } else {
            nameText.setText(profile.getFullName());
            if (profile.getFriendShipStatus() == 1) {
                favoriteCheck.setVisibility(View.VISIBLE);
            } else {
                favoriteCheck.setVisibility(View.GONE);
            }
            // On the first call the favorite listener below is not yet attached, so this only sets
            // the box; on a later call the earlier listener is attached and runs if the checked
            // state actually changes.
            if (profile.getIsFavorite() == 1) {
                favoriteCheck.setChecked(true);
            } else {
                favoriteCheck.setChecked(false);
            }
        }

        // back function
        actionBarBackLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When this activity is the only one in its task, back opens the friend tabs
                // screen before finishing instead of just closing; for example 3 incoming requests
                // put TAB_POSITION 2 in the intent, while 0 adds no extra and the default tab
                // opens.
                if (isTaskRoot()) {
                    int friendListCount = FriendUtils.getIncomingFriendListCount();
                    Intent intent = new Intent(ShortProfile.this, AddFriendTabFragmentActivity.class);
                    if (friendListCount > 0) {
                        intent.putExtra("TAB_POSITION", 2);
                    }
                    startActivity(intent);
                }
                finish();
            }
        });

        favoriteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The box is visible only when a profile with status 1 exists, and the change
                // updates both the in-memory flag and the favorites kept by UserHelper.
                if (favoriteCheck.isEnabled()) {
                    if (isChecked) {
                        profile.setIsFavorite(1);
                        UserHelper.getInstance(getApplicationContext()).addFriendToFavorite(profile.getUserIdentity());
                    } else {
                        profile.setIsFavorite(0);
                        UserHelper.getInstance(getApplicationContext()).deleteFriendFromFavorite(profile.getUserIdentity());
                    }
                }
            }
        });
    }

    /**
     * A bv of 1 gives the block label, the block color list and a left icon; any other value gives
     * the unblock label, the unblock color list and no icon. The label set here is what onClick
     * compares to choose between confirming and acting directly, and s only appears in the debug
     * log.
     */
    private void updateBlockButton(Button blockButton, int bv, String s) {
        ShareHelper.debugLog("ShortProfile", "updateBlockButton>>" + s + ":blockValue:" + bv);

        if (bv == 1) {
            blockButton.setText(getString(R.string.block_txt));

            XmlResourceParser xrp = getResources().getXml(R.xml.block_text_color);
            try {
                // If reading the color list throws, the exception is ignored and the button keeps
                // its previous text color.
                ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
                blockButton.setTextColor(csl);
            } catch (Exception ignored) {
            }

            // The left icon is given as a raw resource id; the zeros leave the top, right and
            // bottom positions without a drawable.
            blockButton.setCompoundDrawablesWithIntrinsicBounds(2131230986, 0, 0, 0);
        } else {


            XmlResourceParser xrp = getResources().getXml(R.xml.unblock_text_color);
            blockButton.setText(getString(R.string.unblock_text));
            try {
                ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
                blockButton.setTextColor(csl);
            } catch (Exception ignored) {
            }
            blockButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Inverts the block state into the bv that updateBlockButton expects: fully blocked by me
     * gives 0 and the unblock label, otherwise 1 and the block label.
     */
    private void updateBlockButtonUI(long uTableId) {
        if (ChatUtils.isFullBlockByMe(uTableId, 0L)) {
            ShareHelper.debugLog("ShortProfile", "updateBlockButtonUI isBlockByMe");
            updateBlockButton(blockButton, 0, "updateBlockButtonUI");
        } else {
            updateBlockButton(blockButton, 1, "updateBlockButtonUI else");
        }
    }

    /**
     * Each switch is disabled while its checked state is set, so onCheckedChanged, which acts only
     * on enabled buttons, ignores these programmatic changes and sends no toggle request back.
     * Re-enabling afterwards lets later user taps through. An access value of 0 unchecks a switch
     * and any other value checks it.
     */
    private void applyPermissions(Profile profile) {

        if (profile == null) {
            return;
        }
        callSwitch.setEnabled(false);

        if (profile.getCallAccess() == 0) {
            callSwitch.setChecked(false);
        } else {
            callSwitch.setChecked(true);
        }
        callSwitch.setEnabled(true);

        chatSwitch.setEnabled(false);
        if (profile.getChatAccess() == 0) {
            chatSwitch.setChecked(false);
        } else {
            chatSwitch.setChecked(true);
        }
        chatSwitch.setEnabled(true);

        feedSwitch.setEnabled(false);
        if (profile.getFeedAccess() == 0) {
            feedSwitch.setChecked(false);
        } else {
            feedSwitch.setChecked(true);
        }
        feedSwitch.setEnabled(true);
    }

    /**
     * Called from the packet handler, so the text update is posted to the UI thread. A count of 0
     * or less shows the no-mutual-friend text, 1 gives "1 " plus the singular string, and 5 gives
     * "5 " plus the plural string; any exception in the update is swallowed.
     */
    private void updateMutualFriendText() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (mutualFriendCount < 1) {
                        mutualFriendText.setText(getResources().getString(R.string.no_mutual_friend));
                    } else if (mutualFriendCount == 1) {
                        mutualFriendText.setText(mutualFriendCount + " " + getResources().getString(R.string.mutual_friend));
                    } else {
                        mutualFriendText.setText(mutualFriendCount + " " + getResources().getString(R.string.mutual_friends));
                    }
                    mutualFriendText.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * With a profile it hides the progress bar and picks the action buttons from friendShipStatus:
     * 1 shows unfriend, block and the permission switches, 2 shows accept, remove, block and
     * report, and 3 shows cancel and block. Other status values leave the previous visibility.
     * Without a profile it requests user details, answered as action 204, and shows the progress
     * bar instead of the content.
     */
    private void refreshProfileUI() {

        if (profile != null) {

            ShareHelper.errorLog("ShortProfile", profile.toString());
            progressBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);

            String ringMeNumber = profile.getFormatedUId();

            ringIdText.setText(ringMeNumber);
            int friendShipStatus = profile.getFriendShipStatus();
            String name = profile.getFullName();
            // The permission explanation is formatted with the profile's full name as its single
            // argument.
            permissionText.setText(String.format(getString(R.string.suggession_text1_short_profile), (name)));

            if (friendShipStatus == 1) {
                acceptRequestButton.setVisibility(View.GONE);
                unfriendButton.setVisibility(View.VISIBLE);
                removeRequestButton.setVisibility(View.GONE);
                addFriendButton.setVisibility(View.GONE);
                blockButton.setVisibility(View.VISIBLE);
                reportButton.setVisibility(View.GONE);
                cancelRequestButton.setVisibility(View.GONE);
                permissionLayout.setVisibility(View.VISIBLE);

                applyPermissions(profile);

            } else if (friendShipStatus == 2) {
                acceptRequestButton.setVisibility(View.VISIBLE);
                unfriendButton.setVisibility(View.GONE);
                removeRequestButton.setVisibility(View.VISIBLE);
                addFriendButton.setVisibility(View.GONE);
                blockButton.setVisibility(View.VISIBLE);
                reportButton.setVisibility(View.VISIBLE);
                cancelRequestButton.setVisibility(View.GONE);
                permissionLayout.setVisibility(View.GONE);

            } else if (friendShipStatus == 3) {
                acceptRequestButton.setVisibility(View.GONE);
                unfriendButton.setVisibility(View.GONE);
                removeRequestButton.setVisibility(View.GONE);
                addFriendButton.setVisibility(View.GONE);
                reportButton.setVisibility(View.GONE);
                blockButton.setVisibility(View.VISIBLE);
                cancelRequestButton.setVisibility(View.VISIBLE);
                permissionLayout.setVisibility(View.GONE);
            }

            // Runs after the status switch so it overrides it: a user with no entry in UserHelper
            // gets only add friend and block, whatever status the profile object holds.
            if (!UserHelper.getInstance(this).hasProfile(profile.getUserIdentity())) {
                ShareHelper.errorLog("ShortProfile", "Profile Map e nai!!!!!");
                acceptRequestButton.setVisibility(View.GONE);
                unfriendButton.setVisibility(View.GONE);
                removeRequestButton.setVisibility(View.GONE);
                addFriendButton.setVisibility(View.VISIBLE);
                blockButton.setVisibility(View.VISIBLE);
                reportButton.setVisibility(View.GONE);
                cancelRequestButton.setVisibility(View.GONE);
                permissionLayout.setVisibility(View.GONE);
            }

            // trim is called directly on the crop path, so the profile must carry a non-null path
            // here; the name, color and update time are passed along for the image view.
            ProfileImageUtils.setImageFromProfile(com.bumptech.glide.Glide.with(getApplicationContext()), profileImage, profile.getProfileImagePathCrop().trim(), profile.getFullName(), profile.getProfileColor(), profile.getUpdateTime());

            // The block label is set last from ChatUtils' block state, not from the friendship
            // branch above.
            updateBlockButtonUI(profile.getUserTableId());

        } else {
            ShareHelper.debugLog("ShortProfile", "Profile Friendship status: " + null);
            // The reply is handled under action 204, which accepts it only when its utId equals
            // this utId.
            RequestSender.sendUserDetailsRequest(utId);
            contentLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Users without a stored entry, or with status 2 or 3, go through handleBlockAction and
     * ChatUtils; a friend instead gets a block or unblock request through RequestSender. The two
     * inner branches send the same request and differ only in the block value they start from.
     */
    private void toggleBlock() {
        if (profile != null) {
            if (!UserHelper.getInstance(ShortProfile.this).hasProfile(profile.getUserIdentity())) {
                handleBlockAction();
            }
            // incoming or outgoing request
            else if (profile.getFriendShipStatus() == 2 ||
                            profile.getFriendShipStatus() == 3) {
                handleBlockAction();
            } else {
                getResources();
                if (profile.getBlockValue() == 0) {
                    if (NetworkUtils.isConnectedToInternet(getApplicationContext())) {
                        // The flag sent is the opposite of the current block value: 0 sends 1, and
                        // 1 sends 0 from the branch below; the id array holds this single user and
                        // the last argument is passed as 0L.
                        RequestSender.sendBlockUnblockRequest("ShortProfile",
                                                              (profile.getBlockValue() == 0) ? 1 : 0,
                                                              new long[]{profile.getUserTableId()}, 0L);
                    } else {
                        ShareHelper.toastShort(getApplicationContext(), getString(R.string.connect_internet));
                    }
                } else {
                    if (NetworkUtils.isConnectedToInternet(getApplicationContext())) {
                        RequestSender.sendBlockUnblockRequest("ShortProfile",
                                                              (profile.getBlockValue() == 0) ? 1 : 0,
                                                              new long[]{profile.getUserTableId()}, 0L);
                    } else {
                        ShareHelper.toastShort(getApplicationContext(), getString(R.string.connect_internet));
                    }
                }
            }
        }
    }

    /**
     * Called only from toggleBlock after its null check, so profile is set here. Fully blocked
     * users are unblocked; otherwise a stored status of 3 first asks to cancel that request and
     * defers the block, and any other case blocks at once.
     */
    private void handleBlockAction() {
        if (ChatUtils.isFullBlockByMe(profile.getUserTableId(), 0L)) {
            // unblock
            if (NetworkUtils.isConnectedToInternet(getApplicationContext())) {
                ChatUtils.unblockNonFriend(profile.getUserTableId(), 0L);
            } else {
                ShareHelper.toastShort(getApplicationContext(), getString(R.string.connect_internet));
            }
        } else {
            // a pending request has to be cancelled before blocking
            Profile tempProfile = UserHelper.getInstance(App.getContext()).getFriendProfile(profile.getUserTableId());
            // The status is read from the entry UserHelper stores for this table id, not from the
            // in-memory profile; no stored entry leads straight to the block branch.
            if (tempProfile != null && tempProfile.getFriendShipStatus() == 3) {
                String message = getString(R.string.cancel_friend_blocking_stage);
                View.OnClickListener onPositiveClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                            // The flag is set before sending so the 128 or 328 reply to this
                            // cancel finds it and sends blockNonFriend.
                            isBlockPending = true;
                            RequestSender.sendIgnoreFriendUpdate("ShortProfile", profile.getUserTableId());
                        } else {
                            AppUtils.checkNetworkToast(getApplicationContext());
                        }
                    }
                };
                View.OnClickListener onNegativeClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                };

                // The no text is paired with the negative listener, which does nothing, and the
                // yes text with the positive listener; the final false is passed through
                // unchanged.
                DialogUtils.showDialogWithDoubleBtnNoTitle(this,
                                                           message,
                                                           getString(R.string.no),
                                                           getString(R.string.yes),
                                                           onNegativeClick,
                                                           onPositiveClick,
                                                           false);

            } else {
                // block
                if (NetworkUtils.isConnectedToInternet(getApplicationContext())) {
                    ChatUtils.blockNonFriend(profile.getUserTableId(), profile.getFullName(),
                                             profile.getImagePathWithOutPrefix(), 0L);
                } else {
                    ShareHelper.toastShort(getApplicationContext(), getString(R.string.connect_internet));
                }
            }
        }
    }

    /**
     * Confirmation shown only when the button carries the block label; its yes button runs
     * toggleBlock, and cancel does nothing. Without a profile both formatted strings receive an
     * empty name.
     */
    private void showBlockDialog() {
        View.OnClickListener negativeClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        View.OnClickListener positiveClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBlock();
            }
        };
        String name = "";
        if (profile != null) {
            name = profile.getFullName();
        }

        // The dialog is built through the non-cancelable helper with the title and body each
        // formatted with the name; the last argument true is passed as is.
        DialogUtils.showNonCancelableDialogWithDoubleBtn(this,
                                                         String.format(getString(R.string.profile_want_to_block), name),
                                                         String.format(getString(R.string.profile_block_text), name),
                                                         getString(R.string.cancel),
                                                         getString(R.string.yes),
                                                         negativeClick,
                                                         positiveClick,
                                                         true);
    }

    /**
     * Intent without extras finishes the activity and returns early. Missing keys leave the fields
     * as they were, so when onNewIntent calls this, any extra the new intent lacks keeps the value
     * from the earlier intent, isFromPush included.
     */
    private void readIntentExtras(Intent intent) {
        if (intent.getExtras() == null) {
            finish();
            return;
        }
        if (intent.getExtras().containsKey(KEY_FRIEND_ID)) {
            this.friendId = intent.getExtras().getString(KEY_FRIEND_ID);
        }
        if (intent.getExtras().containsKey(KEY_UT_ID)) {
            this.utId = intent.getExtras().getLong(KEY_UT_ID);
        }
        if (intent.getExtras().containsKey("contactName")) {
            this.contactName = intent.getExtras().getString("contactName");
        }
        if (intent.getExtras().containsKey("is_comesfrom_push")) {
            isFromPush = intent.getExtras().getBoolean("is_comesfrom_push");
        }
    }

    /**
     * Skipped when utId is 0 or less; action 199 packets carry the presence, mood and
     * mutual-friend fields this screen shows, and the second argument is passed as 1.
     */
    private void requestOnlineStatus() {
        if (utId > 0) {
            RequestSender.sendFriendOnlineOfflineStatusWithMutual(utId, 1);
        }
    }

    /**
     * The utId check guards the load, but the lookup itself is keyed by friendId, so both extras
     * are needed for a stored profile to load; otherwise profile keeps its current value.
     */
    private void loadFriendProfile() {
        if (utId > 0) {
            profile = UserHelper.getInstance(getApplicationContext()).getFriendProfile(friendId);
        }
    }

    /*
     * =================================================================
     * Initialization methods
     * =================================================================
     */
    private void initProfile() {
        // Order matters: the profile must be loaded before setupProfileViews reads its name and
        // favorite flag, and refreshProfileUI then either shows it or sends the details request
        // before presence is requested.
        loadFriendProfile();

        setupProfileViews();
        refreshProfileUI();
        requestOnlineStatus();

    }

    /**
     * Used by both the cancel and the remove buttons; the ignore update is sent only for status 2
     * or 3 and only while connected, and the same request is also used for unfriending and for the
     * cancel-before-block flow.
     */
    private void ignoreFriendRequest() {
        if (profile != null) {
            if (NetworkUtils.isConnectedToInternet(getApplicationContext())) {
                if (profile.getFriendShipStatus() == 2 || //
                        profile.getFriendShipStatus() == 3) {
                    RequestSender.sendIgnoreFriendUpdate("ShortProfile", profile.getUserTableId());
                }
            } else {
                AppUtils.checkNetworkToast(getApplicationContext());
            }
        }
    }

    /*
     * =================================================================
     * Button click and UI related Methods
     * =================================================================
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The enabled check drops changes made by applyPermissions. Setting numbers are 6 for
        // call, 7 for chat and 8 for feed, each with 1 when checked and 0 when not, so unchecking
        // chat sends (7, 0, table id). Any exception while building the request is swallowed, so a
        // toggle made without a loaded profile sends nothing.
        if (buttonView.isEnabled()) {
            try {
                int viewID = buttonView.getId();

                switch (viewID) {
                    case R.id.myCallSwitch:
                        if (isChecked) {
                            RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS_CONTACTS("ShortProfile", 6, 1, profile.getUserTableId());
                        } else {
                            RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS_CONTACTS("ShortProfile", 6, 0, profile.getUserTableId());
                        }
                        break;
                    case R.id.myChatSwitch:
                        ShareHelper.errorLog("ShortProfile", "Chat SWITCH");
                        if (isChecked) {
                            RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS_CONTACTS("ShortProfile", 7, 1, profile.getUserTableId());
                        } else {
                            RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS_CONTACTS("ShortProfile", 7, 0, profile.getUserTableId());
                        }
                        break;
                    case R.id.myfeedSwitch:
                        ShareHelper.errorLog("ShortProfile", "Feed SWITCH");
                        if (isChecked) {
                            RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS_CONTACTS("ShortProfile", 8, 1, profile.getUserTableId());
                        } else {
                            RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS_CONTACTS("ShortProfile", 8, 0, profile.getUserTableId());
                        }
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches every button and view click wired in initViews by view id; most cases fall
        // back to the extras when no profile is loaded.
        switch (view.getId()) {
            case R.id.cancel_request_btn:
                ignoreFriendRequest();
                break;
            case R.id.accept_request_btn:
                // Accepting uses utId from the extras rather than the profile's table id.
                FriendUtils.sendAcceptUpdateWithUtID("ShortProfile", utId, this);
                break;
            case R.id.add_friend_btn:

                // When the user is fully blocked by me, a dialog offers to unblock instead of
                // sending a request. The Yes label is attached to the negative button and No to
                // the positive one, so Yes runs unblockNonFriend and No does nothing; no friend
                // request is sent on this path.
                if (ChatUtils.isFullBlockByMe(profile.getUserTableId(), 0L)) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    if (profile != null) {
                        alertDialog.setTitle(profile.getFullName() + " is blocked");
                        alertDialog.setMessage(
                                String.format("You have blocked " + profile.getFullName() + " earlier. Completing this action will unblock " + profile.getFullName() + ", Do you want to continue?",
                                        ""));
                        alertDialog.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ChatUtils.unblockNonFriend(profile.getUserTableId(), 0L);
                            }
                        });
                        alertDialog.setPositiveButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.create().show();
                    }
                } else {
                    // sends request
                    RequestSender.sendFriendRequest("ShortProfile", profile.getUserTableId());
                }

                break;
            case R.id.block_btn:
                // The current label is the state: the block label opens the confirmation dialog
                // first, while the unblock label toggles at once without confirming.
                if (blockButton.getText().equals(getString(R.string.block_txt))) {
                    showBlockDialog();
                } else {
                    toggleBlock();
                }

                break;
            case R.id.btn_call:

                // A friend is called by table id alone, a loaded non-friend also passes the full
                // name, and without a profile the call uses utId and the contactName extra.
                if (profile != null) {
                    if (UserHelper.getInstance(ShortProfile.this).isFriend(profile.getUserTableId())) {
                        CallStarter.startFriendCallActivity(profile.getUserTableId(), this);
                    } else {
                        CallStarter.startFriendCallActivity(profile.getUserTableId(), profile.getFullName(), this);
                    }
                } else {
                    CallStarter.startFriendCallActivity(utId, contactName, this);
                }

                break;
            case R.id.btn_chat:
                // Without a profile the chat opens with the name shown in the toolbar and a
                // profile type of 1; both paths pass isFromPush and the signed-in user's table id
                // from UserHelper.
                if (profile != null) {
                    ChatLauncher.startSingleFriendChatActivity(this, profile.getUserTableId(),
                                                                profile.getFullName(), false, isFromPush,
                                                                UserHelper.getInstance(App.getContext()).getUserTableId(), profile.getProfileType());
                } else {
                    ChatLauncher.startSingleFriendChatActivity(this, utId,
                                                                nameText.getText()
                                                                        .toString(), false, isFromPush,
                                                                UserHelper.getInstance(App.getContext()).getUserTableId(), 1);
                }

                break;
            case R.id.btn_viedo_call:
                // Same three-way choice as the voice call: friend by id, loaded non-friend with
                // the name, otherwise utId and contactName.
                if (profile != null) {
                    if (UserHelper.getInstance(ShortProfile.this).isFriend(profile.getUserTableId())) {
                        CallStarter.startVideoCall(profile.getUserTableId(), this);
                    } else {
                        CallStarter.startVideoCall(profile.getUserTableId(), profile.getFullName(), this);
                    }
                } else {
                    CallStarter.startVideoCall(utId, contactName, this);
                }
                break;
            case R.id.remove_request:
                ignoreFriendRequest();
                break;
            case R.id.unfriend_btn:
                if (profile != null) {
                    // Asks before unfriending, naming the user through getEllipsizeName(16); Yes
                    // sends the same ignore update that cancel and remove use, after a
                    // connectivity check, and No does nothing.
                    DialogUtils.showDialogWithDoubleBtn(this,
                                                        getResources().getString(R.string.remove_Friend),
                                                        String.format(
                                                                getResources().getString(R.string.remove_friend_text),
                                                                profile.getEllipsizeName(16)), "Yes", "No",
                                                        new OnClickListener() {

                                                            @Override
                                                            public void onClick(View v) {
                                                                // call for
                                                                // remove
                                                                if (NetworkUtils.isConnectedToInternet(ShortProfile.this)) {
                                                                    RequestSender.sendIgnoreFriendUpdate("ShortProfile", profile.getUserTableId());
                                                                } else {
                                                                    ShareHelper.toastShort(ShortProfile.this, getString(R.string.connect_internet));
                                                                }
                                                            }
                                                        }, new OnClickListener() {

                                                            @Override
                                                            public void onClick(View v) {
                                                            }
                                                        }, false);
                }
                break;
            case R.id.report_user:
                // Report opens with type 1 and the utId from the extras.
                ReportActivity.startActivityForReport(activity, 1, utId);
                break;
            case R.id.short_profile_pro_image:

                if (profile != null) {
                    // Opens the full profile only when one is loaded, passing utId and the
                    // profile's user identity.
                    ProfileLauncher.startMainProfile(this, utId, profile.getUserIdentity());
                }
                break;
            case R.id.tv_mutual_friend:
                // The text is visible even for a count of 0, but the viewer opens only when at
                // least one mutual friend was reported.
                if (mutualFriendCount > 0) {
                    MutualFriendViewerActivity.startActivity(activity, utId);

                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_profile);
        activity = this;
        ShareHelper.errorLog("ShortProfile", "On Create");
        // Listeners are registered before any request is sent, so replies to the details and
        // presence requests cannot arrive unheard.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        ActivityListenerRegistry.getInstence().addActionReceiveListener(extraActionIds, this);
        initActionBarViews();
        initViews();
        readIntentExtras(getIntent());
        // For a push launch, resetSettingsIfLoggedin decides: true sends a live status of 2 and
        // loads the profile, false starts the splash screen and loads nothing.
        if (isFromPush) {
            if (UserHelper.resetSettingsIfLoggedin(getApplicationContext())) {
                RequestSender.sendLiveStatus(2);
                initProfile();
            } else {
                SplashScreen.startActivityIfNotLoggedIn(this);
            }
        } else {
            initProfile();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters with the same array objects used in onCreate so neither dispatcher keeps a
        // reference to this finished activity.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        ActivityListenerRegistry.getInstence().removeActionReceiveListener(extraActionIds, this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ShareHelper.errorLog("ShortProfile", "On new INTENT");

        // Reuses this instance for a new intent: views stay bound, the extras overwrite the fields
        // they contain, and the same push check and initProfile sequence runs again, reinstalling
        // the toolbar listeners.
        readIntentExtras(intent);
        if (isFromPush) {
            if (UserHelper.resetSettingsIfLoggedin(getApplicationContext())) {
                RequestSender.sendLiveStatus(2);
                initProfile();
            } else {
                SplashScreen.startActivityIfNotLoggedIn(this);
            }
        } else {
            initProfile();
        }
    }

    /**
     * Handles action 1023 only. The event is compared with the loaded profile's table id, so a
     * profile must be loaded when it arrives. A friend takes its label from the profile's block
     * value, a blocked non-friend gets the unblock label and any other non-friend the block label.
     */
    @Override
    public void onReceivedAction(int actionType, final Object e) {
        switch (actionType) {
            case 1023:
                final StickerItem stickerItem = (StickerItem) e;
                if (stickerItem.getFriendUtId() == profile.getUserTableId()) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ShareHelper.debugLog("ShortProfile", "ShortProfileonReceivedAction>> notify" + e);
                            if (stickerItem.isFriend()) {
                                updateBlockButton(blockButton, profile.getBlockValue(), "onReceivedAction");
                            } else if (stickerItem.isBlock()) {
                                updateBlockButton(blockButton, 0, "onReceivedAction non friend");
                            } else {
                                updateBlockButton(blockButton, 1, "onReceivedAction non friend");
                            }
                        }
                    });
                }
                break;
        }
    }

    /*
     * =================================================================
     * Async call back listeners
     * =================================================================
     */
    @Override
    public void onLocalDataReceived(int actionType, Object e) {
    }

    @Override
    public void onClickMultimedia(int type, Object feedObject) {

    }

    /**
     * A check byte of 0 or 1 means a JSON body, handled per action type below; larger values carry
     * binary attributes. The success flag is read first for every JSON action, so a body without
     * it throws JSONException and nothing further is handled for that packet.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onReceivedMessage(Packet packet) {

        int packetActionType = packet.getAction();
        int checkByte = packet.getCheckByte();

        if (checkByte <= 1) {
            JSONObject dataObject = packet.getJsonObject();

            try {
                boolean success = dataObject.getBoolean(ApiKeys.success);
                ShareHelper.errorLog("ShortProfile", packet.getJsonObject().toString());
                switch (packetActionType) {
                    case 128:
                    case 328:
                        // optLong returns 0 when utId is missing, and the > 0 test then skips the
                        // packet.
                        final long friendUtId = dataObject.optLong("utId", 0);
                        if (profile != null && friendUtId > 0 && friendUtId == profile.getUserTableId()) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    refreshProfileUI();
                                }
                            });

                            // The cancel this flag waited for has now been answered for this user,
                            // so the deferred block is sent from the current thread while the
                            // refresh is posted to the UI thread.
                            if (isBlockPending) {
                                isBlockPending = false;
                                ChatUtils.blockNonFriend(profile.getUserTableId(),
                                                         profile.getFullName(),
                                                         profile.getImagePathWithOutPrefix(),
                                                         0L);
                            }

                        }
                        break;
                    case 127:
                    case 129:
                    case 327:
                    case 329:
                        // On success with this user's utId the profile is reloaded from UserHelper
                        // and the screen refreshed; if the store has no entry, profile becomes
                        // null and no refresh is posted.
                        if (success) {
                            long responseUtId = dataObject.optLong("utId", 0);
                            if (responseUtId > 0 && responseUtId == this.utId) {
                                profile = UserHelper.getInstance(App.getContext()).getFriendProfile(responseUtId);
                                if (profile != null) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            refreshProfileUI();
                                        }
                                    });
                                }
                            }

                        } else {
                            // Failure bodies must hold mg, rc and utId, or getString, getInt and
                            // getLong throw and handling stops. For this user, mg is shown as a
                            // toast, and an rc of 36 also closes the screen.
                            String rb = dataObject.getString("mg");
                            final String mg = rb;
                            final int rc = dataObject.getInt("rc");
                            long utd = dataObject.getLong("utId");
                            if (utd == utId) {
                                if (rc == 36) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            ShareHelper.toastShort(ShortProfile.this, mg);
                                            finish();
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            ShareHelper.toastShort(ShortProfile.this, mg);
                                        }
                                    });
                                }


                            }
                        }
                        break;
                    case 204:
                        if (success) {
                            // Builds a Profile from the user details object and accepts it only
                            // when the reply's utId equals this utId, so a reply for another user
                            // leaves the screen unchanged.
                            JSONObject udtObject = dataObject.getJSONObject(ApiKeys.userDetails);
                            Profile bestProfile = Profile.getProfileFromJsonObject("ShortProfile", udtObject);

                            long searchedUtID = dataObject.optLong("utId", 0);

                            if (bestProfile != null && searchedUtID == utId) {
                                this.profile = bestProfile;
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            // Hides the progress bar before setupProfileViews and
                                            // refreshProfileUI redraw the toolbar and body with
                                            // the new profile.
                                            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        } catch (Exception e) {
                                        }
                                        setupProfileViews();
                                        refreshProfileUI();
                                    }
                                });
                            }
                        }
                        break;
                    case 199:
                        // Presence packets name the user in futId, and optLong gives 0 when it is
                        // missing.
                        final long utid = dataObject.optLong("futId");
                        if (utid == utId) {
                            final String presenceStatus = dataObject.getString(ApiKeys.personalSyncCode);
                            // The device field is optional and becomes an empty string, which
                            // matches none of the icon choices below; lot falls back to 0 through
                            // optLong.
                            final String deviceType = dataObject.has(ApiKeys.device) ? dataObject.getString(ApiKeys.device) : "";
                            long lastOnlineTime = dataObject.optLong(ApiKeys.lot);

                            this.lastOnlineTime = ChatUtils.getLastONlineTime(lastOnlineTime);

                            if (dataObject.has("mood")) {
                                moodValue = dataObject.getInt("mood");
                            }
                            // updateMutualFriendText posts its own UI work, so it is called
                            // directly from this thread.
                            if (dataObject.has("mfc")) {
                                mutualFriendCount = dataObject.getInt("mfc");
                                updateMutualFriendText();
                            }

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Precedence: a mood of 2 shows do-not-disturb first;
                                    // otherwise a presence string equal to
                                    // SettingsState.defaultPageSize as text shows online with an
                                    // icon chosen by device values "1" to "6", and other device
                                    // values keep the previous icon. All remaining cases show the
                                    // last-online text and hide the icon.
                                    if (moodValue == 2) {
                                        ShortProfile.this.presenceStatus.setVisibility(View.VISIBLE);
                                        ShortProfile.this.presenceText.setText(R.string.doNotdisturb);
                                        ShortProfile.this.presenceStatus.setVisibility(View.VISIBLE);
                                        ShortProfile.this.presenceStatus.setImageResource(2131231586);
                                    } else if (presenceStatus.equals("" + SettingsState.defaultPageSize)) {
                                        ShortProfile.this.presenceText.setVisibility(View.VISIBLE);
                                        ShortProfile.this.presenceText.setText(R.string.online);
                                        ShortProfile.this.presenceStatus.setVisibility(View.VISIBLE);
                                        if (ShortProfile.this.presenceStatus != null) {
                                            if (deviceType.equals("1")) {
                                                ShortProfile.this.presenceStatus.setImageResource(2131231567);
                                            } else if (deviceType.equals("2")) {
                                                ShortProfile.this.presenceStatus.setImageResource(2131230921);
                                            } else if (deviceType.equals("3")) {
                                                ShortProfile.this.presenceStatus.setImageResource(2131230928);
                                            } else if (deviceType.equals("4")) {
                                                ShortProfile.this.presenceStatus.setImageResource(2131233553);
                                            } else if (deviceType.equals("5")) {
                                                ShortProfile.this.presenceStatus.setImageResource(2131233533);
                                            } else if (deviceType.equals("6")) {
                                                ShortProfile.this.presenceStatus.setImageResource(2131230946);
                                            }

                                        }
                                    } else if (presenceStatus == "3 ") {
                                        ShortProfile.this.presenceText.setVisibility(View.VISIBLE);
                                        ShortProfile.this.presenceText.setText(ShortProfile.this.lastOnlineTime);
                                        ShortProfile.this.presenceStatus.setVisibility(View.GONE);
                                        ShortProfile.this.presenceStatus.setImageResource(2131230946);
                                    } else {
                                        ShortProfile.this.presenceText.setVisibility(View.VISIBLE);
                                        ShortProfile.this.presenceText.setText(ShortProfile.this.lastOnlineTime);
                                        ShortProfile.this.presenceStatus.setVisibility(View.GONE);
                                        ShortProfile.this.presenceStatus.setImageResource(2131230946);
                                    }
                                }
                            });

                        }
                        break;
                    case 243:
                        if (success) {
                            // Only the first id in idList is used, and bv gives the new block
                            // value.
                            JSONArray idList = dataObject.getJSONArray("idList");
                            final int blockValue = dataObject.getInt("bv");
                            final long fUtid = idList.getLong(0);
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // The block label is refreshed only when the id is this user;
                                    // updateBlockButtonUI reads the block state from ChatUtils,
                                    // not from bv.
                                    if (fUtid == utId) {
                                        updateBlockButtonUI(fUtid);
                                    }
                                    // a reset block value reloads the stored profile
                                    if (blockValue == 0) {
                                        profile = UserHelper.getInstance(App.getContext()).getFriendProfile(fUtid);
                                        refreshProfileUI();
                                    }
                                }
                            });
                        }

                        break;
                    case 82:
                        if (success) {
                            // sn and sv are read but not used below; the handler relies on the
                            // access values already held in the in-memory profile.
                            int serverToggleSetting = dataObject.getInt("sn");
                            int serverToggleSettingValue = dataObject.getInt("sv");
                            final long fUtid = dataObject.getLong("utId");
                            if (fUtid == utId) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // When call, chat and feed access are all 0, the stored
                                        // profile is deleted, so the hasProfile check in
                                        // refreshProfileUI switches the screen to the add-friend
                                        // layout; the block label is then set from the profile's
                                        // block value.
                                        if (profile.getCallAccess() == 0 //
                                                && profile.getChatAccess() == 0 //
                                                && profile.getFeedAccess() == 0) {
                                            UserHelper.getInstance(App.getContext()).deleteFriendProfileWithUtid(utId);
                                            refreshProfileUI();
                                        }
                                        updateBlockButton(blockButton, profile.getBlockValue(), "TYPE_ACTION_UPDATE_CONTACT_ACCESS");
                                    }
                                });
                            }
                        }
                }
            } catch (JSONException e) {
                // Any missing required field ends handling of that packet here after the stack
                // trace is printed, skipping the remaining steps of its case.
                e.printStackTrace();
            }
        } else {
            CommonPacketAttributes cpa = packet.getCommonPacketAttributes();
            switch (packetActionType) {

                case 24:
                    // Binary action 24 matches this screen when the first contact's user id equals
                    // utId; the profile is then reloaded by table id and the refresh is posted,
                    // provided one was already loaded.
                    if (cpa.isHasContactList()) {
                        List<CommonPacketAttributes> contacts = cpa.getContactList();
                        if (contacts != null && contacts.size() > 0) {
                            CommonPacketAttributes tempCpa = contacts.get(0);
                            if (tempCpa != null && tempCpa.isHasUserID() && tempCpa.getUserID() == utId) {
                                if (profile != null) {
                                    profile = UserHelper.getInstance(App.getContext()).getFriendProfile(profile.getUserTableId());
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            refreshProfileUI();
                                        }
                                    });

                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Only logs; the profile is not reloaded on resume and changes arrive through the packet
     * listeners instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ShareHelper.errorLog("ShortProfile", "On Resume");
    }
}
