/*
 * A chat-screen strip that pairs a secret-chat timer bar with an add/block panel and a set of
 * block-state dialogs for one conversation partner. The host must call setFakeView (activity,
 * overlay views, listener) and setUserData before anything else runs, because the dialogs, packet
 * replies and switch handler all read activity, userTableId, roleId and friendProfile.
 * generateBlockPanel recomputes the block flags and opens at most one dialog. Dialog buttons send
 * requests through RequestSender or ChatUtils, and the server replies arrive in onReceivedMessage
 * on the packet thread, which posts back to the UI thread to refresh the flags and the panel. The
 * listener registered at construction stays in place until onDestroy is called.
 */
package com.lantazo.messenger.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.imsdk.FriendInformation;
import com.lantazo.messenger.activity.SingleFriendChatActivity;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AndroidAppUtils;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PrefsManager;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import chat.message.SessionState;
import app.chat.ChatUtils;
import app.friends.RequestSender;
import app.live.ambassador.ReportDialogFragment;
import app.messages.Packet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.chat.ChatConstants;
import app.chat.ChatManager;
import app.friends.UserHelper;

/**
 * Handles its own button clicks and the overlay taps through View.OnClickListener, and receives
 * server replies for the actions in actionIds through PacketListener.
 */
public class NonFriendDialogAndSecretBar extends LinearLayout implements View.OnClickListener, PacketListener {

    RelativeLayout blockPanel;
    Button addButton, blockButton;
    /**
     * Starts empty and changes only through updateUserData; it is passed unchanged to
     * blockNonFriend.
     */
    String userIdentifier = "";
    private TimePickerHorizontal timePicker;
    private RelativeLayout secretBarLayout;
    private SwitchCompat secretSwitch;
    private TextView secretChatLabel;
    TextView blockByFriendText;
    /**
     * Together with the next three flags this feeds isChatBlock. It is recomputed in
     * generateBlockPanel and also set directly from action 243 replies.
     */
    private boolean isFullBlockedByMe;
    private boolean isBlockedByFriendFlag;
    /**
     * skipBlockCheck comes from setUserData and makes generateBlockPanel skip all recomputation.
     * isChatAccessBlocked is recomputed only for friends. isAnonymousChatBlocked is set only on
     * the anonymous-profile path, so once true it stays true until a successful action 216 reply
     * clears it.
     */
    private boolean skipBlockCheck, isChatAccessBlocked, isAnonymousChatBlocked;
    /**
     * roleId is compared with UserHelper's own user table id to choose the friend block path in
     * toggleBlock and the anonymous-chat check in generateBlockPanel.
     */
    long userTableId, roleId;
    String userName;
    /**
     * Holds the last dialog from showUnblockDialog or showAnonymousChatBlockDialog so that the
     * next one, or generateBlockPanel, can dismiss it first and only one of them is on screen at a
     * time.
     */
    Dialog dialog;
    Activity activity;
    RelativeLayout fakeTabView;
    RelativeLayout fakeToolbarView;
    Profile friendProfile;
    /**
     * Set only by setFakeView and called on every switch change, so setFakeView has to run before
     * the switch is toggled.
     */
    private VisibilityListener visibilityListener;

    // block/unblock friend, toggle settings, contact access update
    private int[] actionIds = {243, 216, 82};

    /**
     * Used for XML inflation. initViews registers the packet listener as soon as the view is
     * built.
     */
    public NonFriendDialogAndSecretBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public interface VisibilityListener {
        void onInvisible();

        void onVisible();
    }

    /**
     * When roleId equals UserHelper's table id and the partner is a friend with a loaded profile,
     * sends a friend block request with the value flipped from the profile's block value: 0
     * becomes 1, and any other value becomes 0. In every other case it falls through to the
     * non-friend path in blockOrUnblock.
     */
    private void toggleBlock() {
        if (roleId == UserHelper.getInstance(App.getContext()).getUserTableId()) {
            if (this.friendProfile != null && UserHelper.getInstance(App.getContext()).isFriend(this.userTableId)) {
                if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                    RequestSender.sendBlockUnblockRequest("NonFriendDialogAndSecretBar", friendProfile.getBlockValue() == 0 ? 1 : 0, new long[]{friendProfile.getUserTableId()}, roleId);
                }
                // The method returns here even when offline and no request was sent, so a friend
                // in this role never reaches blockOrUnblock.
                return;
            }
        }
        blockOrUnblock();
    }

    /**
     * If not fully blocked, it looks up a friend profile. A friend with friendship status 3 gets a
     * confirmation before an ignore-friend update is sent; anyone else is blocked as a non-friend.
     * If already fully blocked, it unblocks. Each network branch shows a toast instead when
     * offline.
     */
    private void blockOrUnblock() {
        boolean isFriend;
        if (!isFullBlockedByMe) {
            Profile profile = UserHelper.getInstance(App.getContext()).getFriendProfile(userTableId);
            isFriend = profile != null;

            if (isFriend && profile.getFriendShipStatus() == 3) {
                String message = activity.getResources().getString(R.string.cancel_friend_blocking_stage);
                View.OnClickListener onClickListenerYes = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                            RequestSender.sendIgnoreFriendUpdate("NonFriendDialogAndSecretBar", friendProfile.getUserTableId());
                        } else {
                            AppUtils.checkNetworkToast(App.getContext());
                        }
                    }
                };
                // The No button only closes the dialog.
                View.OnClickListener onClickListenerNO = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                };

                DialogUtils.showDialogWithDoubleBtnNoTitle(App.getContext(), message, activity.getResources().getString(R.string.no), activity.getResources().getString(R.string.yes),
                        onClickListenerNO, onClickListenerYes, false);
                return;
            } else {
                if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                    ChatUtils.blockNonFriend(userTableId, userName, userIdentifier, roleId);
                } else {
                    ThrottledToast.show(App.getContext(), App.getContext().getString(R.string.connect_internet));
                }
            }

        } else {
            if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                ChatUtils.unblockNonFriend(userTableId, roleId);
            } else {
                ThrottledToast.show(App.getContext(), App.getContext().getString(R.string.connect_internet));
            }
        }
    }

    private void initViews() {
        // The listener is registered before inflation, so replies can arrive as soon as the view
        // exists. It is removed only in onDestroy, because onDetachedFromWindow does not do it.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);

        // Inflates the layout into this LinearLayout itself, so the findViewById calls below
        // search the inflated children.
        LinearLayout.inflate(getContext(), R.layout.new_chat_non_frnd_secret_bar, this);
        secretBarLayout = (RelativeLayout) findViewById(R.id.secret_bar);
        RelativeLayout timePickerHorozontal = (RelativeLayout) findViewById(R.id.timePicker_horozontal);
        ImageView secretImage = (ImageView) findViewById(R.id.secretImage);
        RecyclerView visualTimer = (RecyclerView) findViewById(R.id.timer_horizontal_secet);
        secretSwitch = (SwitchCompat) findViewById(R.id.switch_view_secret_chat);
        secretChatLabel = (TextView) findViewById(R.id.secretChat);
        blockPanel = (RelativeLayout) findViewById(R.id.blockPannel);
        blockByFriendText = (TextView) findViewById(R.id.block_by_friend_text);
        addButton = (Button) findViewById(R.id.addBtn);
        blockButton = (Button) findViewById(R.id.blockBtn);
        addButton.setOnClickListener(this);
        blockButton.setOnClickListener(this);
        ImageView closeBtn = (ImageView) findViewById(R.id.close_popup);
        closeBtn.setOnClickListener(this);

        // The timer wraps the horizontal picker, the secret icon and the timer RecyclerView. At
        // construction init and then setIsFirstTime are called in this order, and getSecretTime
        // later reads from it.
        timePicker = new TimePickerHorizontal(getContext(), timePickerHorozontal, secretImage, visualTimer);

        timePicker.init();

        timePicker.setIsFirstTime();


        // This listener and setSecretBarVisible/Invisible call each other, but CompoundButton only
        // notifies when the checked state actually changes, so a call that sets the value it
        // already holds does not loop.
        secretSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setSecretBarVisible();
                    visibilityListener.onVisible();
                } else {
                    setSecretBarInvisible();
                    visibilityListener.onInvisible();
                }
            }
        });
    }

    /**
     * If ChatManager already has this partner registered, the toolbar is refreshed only when the
     * host is SingleFriendChatActivity and the friend status is 2. Otherwise, when online, a chat
     * auth request is sent. Offline it shows a short toast, and any exception from the request is
     * dropped.
     */
    private void checkFriendChatAccess() {
        if (ChatManager.getInstance().isRegisterFriend(userTableId, roleId)) {
            if (activity instanceof SingleFriendChatActivity) {
                SingleFriendChatActivity singleFriendChatActivity = (SingleFriendChatActivity) activity;
                FriendInformation fi = ChatManager.getInstance().getFriendInformation(userTableId, roleId);
                if (fi != null && fi.getFriendStatus() == 2) {
                    singleFriendChatActivity.updateToolbar(SessionState.sessionStatus, 2, 1, fi.getFriendDeviceType());
                }
            }
        } else {
            try {
                if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    ThrottledToast.showShort(App.getContext(), R.string.check_network);
                    return;
                }
                ChatUtils.sendAuthReguestForFriendChat(userTableId, "NonFriendDialogAndSecretBar",   roleId);
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * In the page-chat header context the body uses the page message. Otherwise it uses the
     * profile block text formatted with userName. Yes blocks as a non-friend, and Cancel does
     * nothing.
     */
    private void showBlockConfirmDialog(boolean isPageChatHeader) {
        String incorrectBlockMessage = String.format(activity.getString(R.string.profile_block_text), userName);
        String blockMessage = isPageChatHeader ? activity.getString(R.string.page_chat_block_message) : incorrectBlockMessage;
        View.OnClickListener cancelListener = new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
        View.OnClickListener okListener = new OnClickListener() {
            @Override
            public void onClick(View btn) {
                ChatUtils.blockNonFriend(userTableId, userName, userIdentifier, roleId);
            }
        };
        Activity fragmentActivity = activity;
        DialogUtils.showNonCancelableDialogWithDoubleBtn(fragmentActivity, String.format(fragmentActivity.getString(R.string.profile_want_to_block), userName), blockMessage,
                activity.getString(R.string.cancel), activity.getString(R.string.yes), cancelListener, okListener, true);
    }

    /**
     * Unblocking happens at once without confirmation, while blocking always goes through
     * showBlockConfirmDialog.
     */
    private void handleBlockClick(boolean isUnblock, boolean isPageChatHeader) {
        if (isUnblock) {
            ChatUtils.unblockNonFriend(userTableId, roleId);
        } else {
            showBlockConfirmDialog(isPageChatHeader);
        }
    }

    /**
     * Shows the panel and labels the button Unblock when either a full block or a chat-access
     * block is set. Otherwise the label is Block.
     */
    private void updateBlockButton() {
        blockPanel.setVisibility(VISIBLE);
        if (isFullBlockedByMe || isChatAccessBlocked) {
            blockButton.setText(getContext().getString(R.string.unblock_text));
        } else {
            blockButton.setText(getContext().getString(R.string.block_fragment));

        }
    }

    /**
     * Needs the overlays from setFakeView. Showing brings both to the front. Hiding checks only
     * the tab overlay and then hides both, so the two are kept shown or hidden together.
     */
    private void setVisibilityFakeBar(boolean isVisible) {
        if (isVisible) {
            fakeTabView.setVisibility(VISIBLE);
            fakeTabView.bringToFront();
            fakeToolbarView.setVisibility(VISIBLE);
            fakeToolbarView.bringToFront();

        } else {
            if (fakeTabView.getVisibility() == VISIBLE) {
                fakeTabView.setVisibility(GONE);
                fakeToolbarView.setVisibility(GONE);
            }
        }
    }


    // public methods

    public void closeAddBlockPanel() {
        // Hides the panel only if it is currently visible; closeAddFriendPanel below hides it
        // unconditionally.
        if (blockPanel.getVisibility() == VISIBLE) {
            blockPanel.setVisibility(GONE);
        }
    }

    public void closeAddFriendPanel() {
        blockPanel.setVisibility(GONE);
    }

    /**
     * Dismisses any open dialog and closes the panel, then, unless skipped or forced, reloads the
     * profile and block flags and opens one dialog. For example, a friend with chat access 0 who
     * is not fully blocked sets isChatAccessBlocked, which leads to showUnblockDialog and its
     * chat-access text.
     */
    public void generateBlockPanel(final String action, boolean forceUnblock) {
        closeAddBlockPanel();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (!skipBlockCheck && !forceUnblock) {

            // The branches below read friendProfile without a null check, so this lookup is
            // expected to return a profile for the partner.
            friendProfile = ChatUtils.getFriendProfileForImage(userTableId, userName, "");

            isFullBlockedByMe = ChatUtils.isFullBlockByMe(userTableId, roleId);
            isBlockedByFriendFlag = ChatUtils.isBlockByFriend(userTableId, roleId);

            boolean isFriend = UserHelper.getInstance(App.getContext()).isFriend(userTableId);
            if (isFriend) {
                // A chat access value of 0 counts as blocked, and any other value clears the flag.
                isChatAccessBlocked = friendProfile.getChatAccess() == 0;
            } else {
                if (roleId == UserHelper.getInstance(App.getContext()).getUserTableId()) {
                    if (friendProfile.getProfileType() == 1) {
                        // The preference defaults to 1 when unset, and any value other than 1
                        // counts as blocked. For example, a stored 0 gives isAnonymousChatBlocked
                        // = true.
                        int anonymousChatAccess = PrefsManager.getInt("prefanochatacs", 1);
                        isAnonymousChatBlocked = anonymousChatAccess != 1;
                        // The panel button is refreshed here only when UserHelper holds no profile
                        // for this id.
                        if (!UserHelper.getInstance(App.getContext()).hasProfile(userTableId)) {
                            updateBlockButton();
                        }
                    }
                }

            }

            // Opens at most one dialog, in this priority: a block by me or a chat-access block,
            // then a block by the friend, then an anonymous-chat block.
            if (isFullBlockedByMe || isChatAccessBlocked) {
                showUnblockDialog("generateBlockPanel");
            } else if (isBlockedByFriendFlag) {
                showBlockedByFriendDialog();
            } else if (isAnonymousChatBlocked) {
                showAnonymousChatBlockDialog();
            }
        }
    }

    /**
     * Returns whatever value the timer currently holds.
     */
    public int getSecretTime() {
        return timePicker.getTime();
    }

    public void goneSecretChatBar() {
        if (secretBarLayout.getVisibility() == VISIBLE) {
            secretBarLayout.setVisibility(GONE);
        }
    }

    /**
     * Unchecking fires the switch listener when the switch was checked, which greys out the bar
     * and calls onInvisible.
     */
    public void hideSecretView() {
        secretSwitch.setChecked(false);
        timePicker.removeFakeView(false);
    }

    public boolean isBlockedByFriend() {
        return isBlockedByFriendFlag;
    }

    /**
     * True if any of the four block flags is set, whether it came from a recomputation or a direct
     * setter.
     */
    public boolean isChatBlock() {
        return isFullBlockedByMe || isBlockedByFriendFlag || isChatAccessBlocked || isAnonymousChatBlocked;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addBtn:
                RequestSender.sendFriendRequest("NonFriendDialogAndSecretBar", friendProfile.getUserTableId());
                break;
            case R.id.close_popup:
                closeAddFriendPanel();
                break;
            case R.id.blockBtn:
                // A chat-access block without a full block is lifted directly, with no
                // confirmation. Otherwise the full-block flag decides between an immediate unblock
                // and the confirmation dialog.
                if (!isFullBlockedByMe && isChatAccessBlocked) {
                    ChatUtils.unblockOnlyChatAccess(friendProfile.getUserTableId(), roleId);
                } else {
                    handleBlockClick(isFullBlockedByMe, false);
                }
                break;
            // Tapping either overlay finishes the host. The cast expects the view's context to be
            // a SingleFriendChatActivity.
            case R.id.tab_fake_view:
            case R.id.toolbar_fake_view:
                ((SingleFriendChatActivity) getContext()).finish();
                break;
        }
    }

    /**
     * The host must call this to unregister from PacketQueueProcessor.
     */
    public void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onLocalDataReceived(int i, Object o) {

    }


    @Override
    public void onReceivedMessage(final Packet packet) {
        JSONObject json = packet.getJsonObject();
        switch (packet.getAction()) {
            case 243: {
                try {
                    if (json.getBoolean(ApiKeys.success)) {
                        JSONArray idList = json.getJSONArray("idList");
                        // Only the first id in idList is compared with this partner.
                        final long blockedUserId = idList.getLong(0);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (blockedUserId == userTableId) {
                                    // The shared mute flag is set whether the outcome is a block
                                    // or an unblock.
                                    ChatConstants.isChatMuted = true;
                                    // The flag and label come from the stored block state in
                                    // ChatUtils, not from the reply itself.
                                    if (ChatUtils.isNonFriendBlockByMe(blockedUserId, roleId)) {
                                        blockButton.setText(getContext().getResources().getString(R.string.unblock_text));
                                        isFullBlockedByMe = true;
                                    } else {
                                        isFullBlockedByMe = false;
                                        blockButton.setText(getContext().getResources().getString(R.string.block_fragment));
                                    }

                                    // Unless skipBlockCheck is set, generateBlockPanel recomputes
                                    // isFullBlockedByMe from ChatUtils.isFullBlockByMe, replacing
                                    // the value just set.
                                    generateBlockPanel("ACTION_BLOCK_UNBLOCK_FRIEND", false);
                                    checkFriendChatAccess();
                                    setVisibilityFakeBar(false);
                                }
                            }
                        });

                    }

                } catch (Exception e) {
                }
                break;
            }
            case 216: {
                try {
                    // Any successful reply clears the anonymous flag without checking the user id.
                    // Chat access is rechecked only when the partner is not fully blocked.
                    if (json.getBoolean(ApiKeys.success)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isAnonymousChatBlocked = false;
                                generateBlockPanel("TYPE_ACTION_UPDATE_TOGGLE_SETTINGS", false);
                                if (!isFullBlockedByMe) {
                                    checkFriendChatAccess();
                                }
                            }
                        });
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                break;
            }
            case 82:
            {
                try {
                    // Acts only on a success with sn 7 whose utId matches this partner. The flag
                    // is cleared here on the packet thread before the UI work is posted.
                    if (json.getBoolean(ApiKeys.success) && json.getInt("sn") == 7 && json.getLong("utId") == userTableId) {
                        ChatConstants.isChatMuted = true;
                        isChatAccessBlocked = false;
                        UserHelper.getInstance(getContext()).getFriendProfile(userTableId);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                generateBlockPanel("TYPE_ACTION_UPDATE_CONTACT_ACCESS", false);
                                checkFriendChatAccess();
                                setVisibilityFakeBar(false);
                            }
                        });
                    }
                } catch (JSONException jSon) {

                }
            }
        }
    }

    /**
     * Builds a popup with Report and Block/Unblock options. The block label follows
     * isFullBlockedByMe. Block goes through handleBlockClick in page-chat header mode, and Report
     * opens ReportDialogFragment with the partner's ids and profile type, which needs the host to
     * be a FragmentActivity.
     */
    public void openReportBlockPopUp(View view) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.chat_report_block_popup_view, null);
        final TextView chatRetryText = (TextView) popupView.findViewById(R.id.report_text);
        final TextView chatDeleteText = (TextView) popupView.findViewById(R.id.block_text);
        chatRetryText.setOnClickListener(this);
        if (isFullBlockedByMe) {
            chatDeleteText.setText(getContext().getString(R.string.unblock_text));
        } else {
            chatDeleteText.setText(getContext().getString(R.string.block_fragment));
        }

        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        final PopupWindow popup = new PopupWindow(popupView, width, height);
        // A background drawable is set along with outside-touchable and focusable so that a tap
        // outside dismisses the popup.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Point p = new Point();
        p.x = location[0];
        p.y = location[1];
        // The popup is placed at a fixed offset from the top-right of the anchor's window, not at
        // the anchor's own position.
        popup.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, 0, 100);

        OnClickListener l = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.block_text:
                        popup.dismiss();
                        handleBlockClick(isFullBlockedByMe, true);
                        break;
                    case R.id.report_text:
                        popup.dismiss();
                        ReportDialogFragment dialog = new ReportDialogFragment();
                        Bundle args = new Bundle();
                        args.putLong("utId", userTableId);
                        args.putLong("roleId", roleId);
                        args.putInt("profileType", friendProfile.getProfileType());
                        dialog.setArguments(args);
                        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), null);
                        break;
                    default:
                        break;
                }
            }
        };

        // These calls replace the listener set on report_text earlier, so both options are handled
        // by l and not by this view's onClick.
        popupView.findViewById(R.id.report_text).setOnClickListener(l);
        popupView.findViewById(R.id.block_text).setOnClickListener(l);
    }

    /**
     * Reverses showBlockedByFriendDialog. It hides the notice, shows the panel again only when
     * there is no profile, and hides the overlays. The secret bar is not restored here.
     */
    public void removeBlockByFriendDialog() {
        if (blockByFriendText.getVisibility() == VISIBLE) {
            blockByFriendText.setVisibility(GONE);
        }
        if (friendProfile == null) {
            blockPanel.setVisibility(VISIBLE);
        }
        setVisibilityFakeBar(false);
    }


    /**
     * Must run before any packet reply, dialog button or switch change, since all of those use
     * activity, the overlays or the listener.
     */
    public void setFakeView(Activity act, RelativeLayout tabFakeView, RelativeLayout toolbarFakeView, VisibilityListener visibilityListener) {
        activity = act;
        fakeTabView = tabFakeView;
        fakeToolbarView = toolbarFakeView;
        this.visibilityListener = visibilityListener;

        fakeTabView.setOnClickListener(this);
        fakeToolbarView.setOnClickListener(this);
    }

    /**
     * Only stores the flag. The UI changes when generateBlockPanel or a dialog method runs.
     */
    public void setIsBlockedByFriend(boolean isBlockedByFriend) {
        isBlockedByFriendFlag = isBlockedByFriend;
    }

    /**
     * setChecked keeps the switch in step when this is called directly. When it is called from the
     * switch listener, the state already matches and no event fires.
     */
    public void setSecretBarInvisible() {
        secretChatLabel.setTextColor(getResources().getColor(R.color.write_post_text_color));
        timePicker.setEnable(false);
        secretSwitch.setChecked(false);
    }

    public void setSecretBarVisible() {
        secretChatLabel.setTextColor(Color.WHITE);
        timePicker.setEnable(true);
        secretSwitch.setChecked(true);
    }


    /**
     * The profile is looked up once here. Passing isSkip as true makes generateBlockPanel skip
     * every block check.
     */
    public void setUserData(long utId, String uName, boolean isSkip, long roleId) {
        this.roleId = roleId;
        userTableId = utId;
        userName = uName;
        skipBlockCheck = isSkip;
        friendProfile = UserHelper.getInstance(App.getContext()).getFriendProfile(userTableId);
    }


    public void showAddFriendPanel() {
        blockPanel.setVisibility(VISIBLE);
    }

    /**
     * Cancel shows the overlays so the chat stays covered. OK sends a toggle-settings request with
     * 10 and 1, and a successful action 216 reply then clears isAnonymousChatBlocked.
     */
    public void showAnonymousChatBlockDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        String message = getContext().getResources().getString(R.string.anonymous_chat_block_message);
        String title = getContext().getResources().getString(R.string.anonymous_chat_block_title);
        DialogUtils.DoubleButtonListener l = new DialogUtils.DoubleButtonListener() {
            @Override
            public void onLeftButtonClick(View v) {
                setVisibilityFakeBar(true);
            }

            @Override
            public void onRightButtonClick(View v) {
                RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS("NonFriendDialogAndSecretBar", 10, 1);
            }
        };
        dialog = DialogUtils.showDialogWithDoubleBtn(getContext(), title, message, getContext().getString(R.string.cancel),
                getContext().getString(R.string.ok), l, false);
    }


    /**
     * Hides the secret bar and shows the notice. The toast appears only when the top activity's
     * class name equals SingleFriendChatActivity's canonical name.
     */
    public void showBlockedByFriendDialog() {
        secretBarLayout.setVisibility(GONE);
        blockByFriendText.setVisibility(VISIBLE);
        if (friendProfile == null) {
            blockPanel.setVisibility(GONE);
        }
        if (AndroidAppUtils.getCurrentTopActivity(App.getContext()).equals(SingleFriendChatActivity.class.getCanonicalName())) {
            ThrottledToast.showShort(getContext(), getResources().getString(R.string.block_by_friend_text));
        }
        setVisibilityFakeBar(true);
    }

    /**
     * Checking the switch fires its listener when it was unchecked, which calls
     * setSecretBarVisible and onVisible.
     */
    public void showSecretView() {
        secretChatLabel.setTextColor(Color.WHITE);
        secretSwitch.setChecked(true);
        timePicker.removeFakeView(true);
    }


    /**
     * With a full block, the title and body name the user and the right button calls toggleBlock.
     * Otherwise the chat-access text is shown and OK lifts only the chat access. Cancel shows the
     * overlays.
     */
    public void showUnblockDialog(String action) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        String message;
        String title;
        String okBtnText;
        if (isFullBlockedByMe) {
            message = String.format(getContext().getResources().getString(R.string.unblock_chat_dialog_body), userName);
            title = String.format(getContext().getResources().getString(R.string.unblock_chat_dialog_title), userName);
            okBtnText = getContext().getString(R.string.unblock_text);
        } else {
            message = String.format(getContext().getResources().getString(R.string.unblock_chat_access_dialog_body), userName);
            title = getContext().getResources().getString(R.string.unblock_chat_access_title);
            okBtnText = getContext().getString(R.string.ok);
        }
        DialogUtils.DoubleButtonListener l = new DialogUtils.DoubleButtonListener() {
            @Override
            public void onLeftButtonClick(View v) {
                setVisibilityFakeBar(true);
            }

            @Override
            public void onRightButtonClick(View v) {
                if (isFullBlockedByMe) {
                    toggleBlock();
                } else if (isChatAccessBlocked) {
                    ChatUtils.unblockOnlyChatAccess(friendProfile.getUserTableId(), roleId);
                }
            }
        };
        dialog = DialogUtils.showDialogWithDoubleBtn(getContext(), title, message, getContext().getString(R.string.cancel), okBtnText, l, false);
    }

    /**
     * Acts only while the bar is hidden. If the bar is already visible, the call leaves both the
     * bar and the timer position unchanged.
     */
    public void updateScrollPosition(int position, boolean showTimer) {
        if (secretBarLayout.getVisibility() != VISIBLE) {
            secretBarLayout.setVisibility(VISIBLE);
            timePicker.updateScrollPosition(position, showTimer);
        }

    }

    /**
     * Changes only the name and identifier; userTableId and friendProfile stay as setUserData left
     * them.
     */
    public void updateUserData(String uName, String nonFriendIdentifier) {
        userName = uName;
        userIdentifier = nonFriendIdentifier;
    }


}
