/*
 * Decides, for a chat partner, whether a block-related prompt must be shown, and shows it.
 * generateBlockPanel reads block state from ChatUtils, the friend profile from UserHelper and an
 * anonymous-chat preference. It then picks one of three prompts: an anonymous-chat dialog, an
 * unblock dialog, or a throttled toast saying the other side has blocked the user. The unblock
 * dialog's confirm button goes through applyBlockToggle, which sends a server request for friends
 * and hands every other case to applyNonFriendBlock. All dialogs and strings use the Activity
 * given to the constructor.
 */
package com.lantazo.messenger.recent;

import android.app.Activity;
import android.view.View;

import com.lantazo.baseclasses.Profile;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.NetworkUtils;

import app.friends.UserHelper;
import app.friends.RequestSender;
import app.chat.ChatUtils;

public class BlockPanelHelper {

    private Activity activity;

    public BlockPanelHelper(Activity context) {
        activity = context;
    }

    /**
     * The friend path is taken only when the acting sender is the logged-in user's own table id, a
     * profile exists and the user is a friend. The request then flips the profile's block value: 0
     * is sent as 1, and any other value as 0. When offline, nothing is sent and no message is
     * shown. Every other case, including a null profile, is handled as a non-friend.
     */
    private void applyBlockToggle(boolean isfullBlock, Profile ringContactProfileDTO, long userId, String fullName, long myTableId) {
        if (myTableId == UserHelper.getInstance(App.getContext()).getUserTableId() && ringContactProfileDTO != null &&
                UserHelper.getInstance(App.getContext()).isFriend(userId)) {
            if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                RequestSender.sendBlockUnblockRequest("ChatUserAccess", ringContactProfileDTO.getBlockValue() == 0 ? 1 : 0, new long[]{ringContactProfileDTO.getUserTableId()}, myTableId);
            }
        } else {
            applyNonFriendBlock(isfullBlock, userId, fullName, myTableId);
        }
    }

    /**
     * A false flag blocks the contact and needs a connection; a true flag unblocks with no network
     * check. From the unblock dialog the flag is always true, so that path only unblocks.
     */
    private void applyNonFriendBlock(boolean isfullBlock, long myFriendId, String fullName, long currentSender) {
        if (!isfullBlock) {
            if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                ChatUtils.blockNonFriend(myFriendId, fullName, null, currentSender);
            }
        } else {
            ChatUtils.unblockNonFriend(myFriendId, currentSender);
        }
    }

    @SuppressWarnings({"UnusedParameters", "WeakerAccess", "UnusedReturnValue"})
    public boolean generateBlockPanel(long myfriendId, String fullName, long currentSender) {
        boolean isBlockedByMe = ChatUtils.isFullBlockByMe(myfriendId, currentSender);
        boolean isBlockedByFriend = ChatUtils.isBlockByFriend(myfriendId, currentSender);
        boolean shouldBlock = true;
        // The preference defaults to 1 when unset; any other stored value turns on the
        // anonymous-chat prompt.
        boolean shouldAnonBlock = PrefsManager.getInt("prefanochatacs", 1) != 1;
        Profile ringContactProfileDTO = UserHelper.getInstance(App.getContext()).getFriendProfile(myfriendId);
        if (ringContactProfileDTO == null) {
            if (shouldAnonBlock) {
                showAnonymousChatBlockDialog(fullName);
                return shouldBlock;
            } else if (isBlockedByMe) {
                showUnblockDialog(isBlockedByMe, false, myfriendId, fullName, ringContactProfileDTO, currentSender);
                return shouldBlock;
            } else if (isBlockedByFriend) {
                showBlockedByFriendDialog();
                return shouldBlock;
            }
        } else if (UserHelper.getInstance(App.getContext()).isFriend(myfriendId)) {
            // For friends the profile's own fields decide, and 0 in either field counts as blocked
            // by the user; ChatUtils's full-block result is not consulted in this branch.
            boolean isChatBlockedByMe = ringContactProfileDTO.getChatAccess() == 0;
            boolean isFullBlockedByMe = ringContactProfileDTO.getBlockValue() == 0;
            if (isFullBlockedByMe || isChatBlockedByMe) {
                showUnblockDialog(isFullBlockedByMe, isChatBlockedByMe, myfriendId, fullName, ringContactProfileDTO, currentSender);
                return shouldBlock;
            } else if (isBlockedByFriend) {
                showBlockedByFriendDialog();
                return shouldBlock;
            }
        } else {
            if (shouldAnonBlock) {
                showAnonymousChatBlockDialog(fullName);
                return shouldBlock;
            } else if (isBlockedByMe) {
                showUnblockDialog(isBlockedByMe, false, myfriendId, fullName, ringContactProfileDTO, currentSender);
                return shouldBlock;
            } else if (isBlockedByFriend) {
                showBlockedByFriendDialog();
                return shouldBlock;
            }
        }
        return false;
    }

    @SuppressWarnings("WeakerAccess")
    public void showAnonymousChatBlockDialog(String fullName) {
        String bodyText = activity.getResources().getString(R.string.anonymous_chat_block_message);
        String titleText = activity.getResources().getString(R.string.anonymous_chat_block_title);
        View.OnClickListener onCancel = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        };
        View.OnClickListener onOk = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming sends a toggle-settings update for the ChatUserAccess setting;
                // cancelling does nothing.
                RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS("ChatUserAccess", 10, 1);
            }
        };

        DialogUtils.showDialogWithDoubleBtn(activity, titleText, bodyText,
                activity.getResources().getString(R.string.cancel),
                activity.getResources().getString(R.string.ok),
                onCancel, onOk, false);
    }

    public void showBlockedByFriendDialog() {
        ThrottledToast.show(App.getContext(), activity.getResources().getString(R.string.block_by_friend_text));
    }

    @SuppressWarnings("WeakerAccess")
    public void showUnblockDialog(final boolean isFullBlockedByMe,
                                  boolean isChatBlockedByMe,
                                  final long userIdentity,
                                  String fullName,
                                  final Profile ringContactProfileDTO,
                                  final long currentSender) {
        // A full block takes precedence over a chat-only block; if neither flag is set, title and
        // body stay null.
        String titleText = null, bodyText = null;
        if (isFullBlockedByMe) {
            bodyText = String.format(activity.getResources().getString(R.string.unblock_chat_dialog_body), fullName);
            titleText = String.format(activity.getResources().getString(R.string.unblock_chat_dialog_title), fullName);
        } else if (isChatBlockedByMe) {
            bodyText = String.format(activity.getResources().getString(R.string.unblock_chat_access_dialog_body), fullName);
            titleText = activity.getResources().getString(R.string.unblock_chat_access_title);
        }
        View.OnClickListener onCancel = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        };
        View.OnClickListener onUnblock = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat-only branch dereferences the profile; only the friend branch of
                // generateBlockPanel passes that flag as true, and there the profile is non-null.
                if (isFullBlockedByMe) {
                    applyBlockToggle(isFullBlockedByMe, ringContactProfileDTO, userIdentity, fullName, currentSender);
                } else if (isChatBlockedByMe) {
                    ChatUtils.unblockOnlyChatAccess(ringContactProfileDTO.getUserTableId(), currentSender);
                }

            }
        };

        DialogUtils.showDialogWithDoubleBtn(activity, titleText, bodyText,
                activity.getResources().getString(R.string.cancel),
                activity.getResources().getString(R.string.unblock_text),
                onCancel, onUnblock, false);

    }
}
