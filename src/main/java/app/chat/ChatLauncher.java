/*
 * Builds Intents for the one-to-one and group chat screens, or starts those screens straight from
 * a calling Activity with a right-to-left slide transition, and shows two dialogs: a group member
 * list and a bottom sheet for a favorited message. The one-to-one methods skip a zero friend id
 * and, when ChatUtils.isOwner is true for it, either return null or show a toast instead of
 * starting anything; the group methods pass any tid through unchecked. Every method is static and
 * no state is kept between calls. The extras are keyed by string literals repeated in each method,
 * so a renamed key has to be changed in every copy.
 */
package app.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.messenger.activity.SingleFriendChatActivity;
import com.lantazo.messenger.bottomsheet.BottomSheet2;
import com.lantazo.messenger.common.ClipboardHelper;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.messenger.groupchat.activity.GroupChatActivity;
import com.lantazo.messenger.multimedia.ImageDisplayInfo;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.voicecall.notification.CallNotificationManager;

import actions.PacketQueueProcessor;
import app.chat.database.GroupStore;
import app.friends.UserHelper;
import app.groupchat.adapter.GroupFriendAdapter;
import chat.message.ChatMessageDTO;

import java.util.ArrayList;

/**
 * This class is responsible of starting various chat related activity from other part of the app.
 */
public class ChatLauncher {
    /**
     * Returns null, not an Intent, when friendId is zero or ChatUtils.isOwner(friendId) is true,
     * so callers must check the result before starting it. It is built on the application context,
     * so it can be started from outside an Activity; "is_special" is always false here.
     */
    public static Intent getSingleFriendChatStartIntent(long friendId, String contactName, boolean isComesFromPush, long logedinUserId) {
        Intent intent = null;
        if (friendId != 0) {
            if (ChatUtils.isOwner(friendId)) {
                // intent is still null at this point, so this is the null return for the owner
                // case.
                return intent;
            }
            intent = new Intent(App.getContext(), SingleFriendChatActivity.class);
            intent.putExtra("friendId", friendId);
            intent.putExtra("contactName", contactName);
            intent.putExtra("is_special", false);
            intent.putExtra("is_comesfrom_push", isComesFromPush);
            intent.putExtra("current_sender", logedinUserId);
            // Android requires NEW_TASK when an activity is started from a non-Activity context
            // such as the application context used above; CLEAR_TOP finishes any activities
            // stacked above an existing chat screen in that task so it comes back to the top.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    /**
     * Same checks and extras as getSingleFriendChatStartIntent, plus "profile_type"; it also
     * returns null for a zero or owner friend id.
     */
    public static Intent getSingleFriendChatStartIntentFromPush(long friendId, String contactName, boolean isComesFromPush, long logedinUserId, int profile_type) {
        Intent intent = null;
        if (friendId != 0) {
            if (ChatUtils.isOwner(friendId)) {
                return intent;
            }
            intent = new Intent(App.getContext(), SingleFriendChatActivity.class);
            intent.putExtra("friendId", friendId);
            intent.putExtra("contactName", contactName);
            intent.putExtra("is_special", false);
            intent.putExtra("is_comesfrom_push", isComesFromPush);
            intent.putExtra("current_sender", logedinUserId);
            intent.putExtra("profile_type", profile_type);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    /**
     * Same as getSingleFriendChatStartIntent but built on the given context, with
     * CallNotificationManager.messageFromNotiServiceKey set to 2, the only extra that sets this
     * intent apart from the others.
     */
    public static Intent getSingleFriendChatStartIntentFromCall(Context context, long friendId, String contactName, boolean isComesFromPush, long logedinUserId) {
        Intent intent = null;
        if (friendId != 0) {
            if (ChatUtils.isOwner(friendId)) {
                return intent;
            }
            intent = new Intent(context, SingleFriendChatActivity.class);
            intent.putExtra("friendId", friendId);
            intent.putExtra("contactName", contactName);
            intent.putExtra("is_special", false);
            intent.putExtra("is_comesfrom_push", isComesFromPush);
            intent.putExtra("current_sender", logedinUserId);
            intent.putExtra(CallNotificationManager.messageFromNotiServiceKey, 2);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    /**
     * Returns null only when tid is zero; unlike the one-to-one builders it does no owner check.
     * Besides the tid and push flag it carries the server port, IP and server time exactly as
     * passed in.
     */
    public static Intent getGroupChatIntent(long tid, boolean isComesFromPush, int serverPort, String ip, long serverTime) {
        Intent intent = null;
        if (tid != 0) {
            intent = new Intent(App.getContext(), GroupChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("tid", tid);
            intent.putExtra("is_comesfrom_push", isComesFromPush);
            intent.putExtra("server_port", serverPort);
            intent.putExtra("server_ip", ip);
            intent.putExtra("server_time", serverTime);
        }
        return intent;
    }

    /**
     * Starts the one-to-one chat directly; does nothing when activity is null or friendId is zero,
     * and shows the R.string.chat_own toast instead of starting when ChatUtils.isOwner(friendId)
     * is true.
     */
    public static void startSingleFriendChatActivity(Activity activity, long friendId, String contactName, boolean isSpecial, boolean isCommesfrompush, long logedinUserId) {
        if (activity != null && friendId != 0) {
            if (ChatUtils.isOwner(friendId)) {
                Toast.makeText(activity, R.string.chat_own, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(activity, SingleFriendChatActivity.class);
            intent.putExtra("friendId", friendId);
            intent.putExtra("contactName", contactName);
            intent.putExtra("is_special", isSpecial);
            intent.putExtra("is_comesfrom_push", isCommesfrompush);
            intent.putExtra("current_sender", logedinUserId);
            // REORDER_TO_FRONT brings an already running chat screen to the front of its task
            // instead of creating a second copy, without finishing the activities above it as
            // CLEAR_TOP would.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
            // Has to run right after startActivity so the slide animation applies to this
            // transition.
            activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
        }
    }

    /**
     * Opens the one-to-one chat carrying images or videos to send: status goes under
     * ChatConstants.chatTypeFromKey and the list under ChatConstants.imageVideoArrayPostType. The
     * null, zero and owner guards match startSingleFriendChatActivity; the push and special flags
     * are fixed to false.
     */
    public static void startFriendChatFromImageVideoShare(Activity activity, long friendId, String contactName, int status, ArrayList<ImageDisplayInfo> list, long logedinUserId) {
        if (activity != null && friendId != 0) {
            if (ChatUtils.isOwner(friendId)) {
                Toast.makeText(activity, R.string.chat_own, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(activity, SingleFriendChatActivity.class);

            intent.putExtra("friendId", friendId);
            intent.putExtra("contactName", contactName);
            intent.putExtra("is_special", false);
            intent.putExtra("is_comesfrom_push", false);
            intent.putExtra("current_sender", logedinUserId);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra(ChatConstants.chatTypeFromKey, status);
            intent.putExtra(ChatConstants.imageVideoArrayPostType, list);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);

        }
    }

    /**
     * Forwarding variant: the message to forward is put under ChatConstants.chatMessageDtoName and
     * status under chatTypeFromKey; guards and flags match startSingleFriendChatActivity.
     */
    public static void startSingleFriendChatActivityForForward(Activity activity, long friendId, String contactName, boolean isSpecial, boolean isCommesfrompush, int status, ChatMessageDTO chatMessageDTO, long logedinUserId) {
        if (activity != null && friendId != 0) {
            if (ChatUtils.isOwner(friendId)) {
                Toast.makeText(activity, R.string.chat_own, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(activity, SingleFriendChatActivity.class);

            intent.putExtra("friendId", friendId);
            intent.putExtra("contactName", contactName);
            intent.putExtra("is_special", isSpecial);
            intent.putExtra("is_comesfrom_push", isCommesfrompush);
            intent.putExtra("current_sender", logedinUserId);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            intent.putExtra(ChatConstants.chatTypeFromKey, status);
            intent.putExtra(ChatConstants.chatMessageDtoName, chatMessageDTO);

            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
        }
    }

    /**
     * Overload of startSingleFriendChatActivity that adds "profile_type"; guards, flags and
     * transition are the same.
     */
    public static void startSingleFriendChatActivity(Activity activity, long friendId, String contactName, boolean isSpecial, boolean isCommesfrompush, long logedinUserId, int profileType) {
        if (activity != null && friendId != 0) {
            if (ChatUtils.isOwner(friendId)) {
                Toast.makeText(activity, R.string.chat_own, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(activity, SingleFriendChatActivity.class);
            intent.putExtra("friendId", friendId);
            intent.putExtra("profile_type", profileType);
            intent.putExtra("contactName", contactName);
            intent.putExtra("is_special", isSpecial);
            intent.putExtra("is_comesfrom_push", isCommesfrompush);
            intent.putExtra("current_sender", logedinUserId);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
        }
    }

    /**
     * activity must be non-null here, since only friendId is checked before it is used. NEW_TASK
     * with CLEAR_TOP replaces REORDER_TO_FRONT, so if a chat screen already exists in the task the
     * activities above it are finished.
     */
    public static void startSingleFriendChatFromPopUp(Activity activity, long friendId, String contactName, boolean isCommesfrompush, long logedinUserId) {
        if (friendId != 0) {
            if (ChatUtils.isOwner(friendId)) {
                Toast.makeText(activity, R.string.chat_own, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(activity, SingleFriendChatActivity.class);
            intent.putExtra("friendId", friendId);
            intent.putExtra("contactName", contactName);
            intent.putExtra("is_special", false);
            intent.putExtra("is_comesfrom_push", isCommesfrompush);
            intent.putExtra("current_sender", logedinUserId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
        }
    }

    /**
     * Starts the group chat with no check on tid or activity, so activity must be non-null; any
     * tid, including zero, is passed through.
     */
    public static void startGroupChatActivity(Activity activity, long tid, boolean isComesFromPush) {
        Intent intent = new Intent(activity, GroupChatActivity.class);
        intent.putExtra("tid", tid);
        intent.putExtra("is_comesfrom_push", isComesFromPush);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }

    /**
     * Opens a one-to-one chat to send shared media, with chatTypeFromKey set to
     * ChatConstants.chatMediaPadding and the list under "imgPaths", a different key from the one
     * startFriendChatFromImageVideoShare uses. There is no zero or owner check on mUserTableId,
     * and the sender id is read from UserHelper rather than passed in.
     */
    public static void startChatActivityForSharedMedia(Activity activity, long mUserTableId, String from, ArrayList<ImageDisplayInfo> list) {
        Intent intent = new Intent(App.getContext(), SingleFriendChatActivity.class);
        intent.putExtra("friendId", mUserTableId);
        intent.putExtra("contactName", from);
        intent.putExtra(ChatConstants.chatTypeFromKey, ChatConstants.chatMediaPadding);
        intent.putExtra("is_special", false);
        intent.putExtra("is_comesfrom_push", false);
        intent.putExtra("imgPaths", list);
        intent.putExtra("current_sender", UserHelper.getInstance(activity).getUserTableId());
        // With NEW_TASK and CLEAR_TOP an existing chat screen in the task is reused and the
        // activities above it are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }

    /**
     * Starts the group screen at once with the same server extras as getGroupChatIntent, but with
     * no tid check and with NEW_TASK added to CLEAR_TOP.
     */
    public static void startGroupChatFromPopup(Activity activity, long tid, boolean isComesFromPush, int serverPort, String ip, long serverTime) {
        Intent intent = new Intent(activity, GroupChatActivity.class);
        intent.putExtra("tid", tid);
        intent.putExtra("is_comesfrom_push", isComesFromPush);
        intent.putExtra("server_port", serverPort);
        intent.putExtra("server_ip", ip);
        intent.putExtra("server_time", serverTime);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }

    /**
     * Group counterpart of startSingleFriendChatActivityForForward, with the same two forwarding
     * extras but no tid or owner check.
     */
    public static void startGroupChatActivityForForward(Activity activity, long tid, boolean isComesFromPush, int status, ChatMessageDTO chatMessageDTO) {
        Intent intent = new Intent(activity, GroupChatActivity.class);
        intent.putExtra("tid", tid);
        intent.putExtra("is_comesfrom_push", isComesFromPush);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(ChatConstants.chatTypeFromKey, status);
        intent.putExtra(ChatConstants.chatMessageDtoName, chatMessageDTO);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }

    /**
     * Group counterpart of startFriendChatFromImageVideoShare; groupId goes under "tid" and the
     * push flag is fixed to false.
     */
    public static void startGroupChatFromImageVideoShare(Activity activity, long groupId, int status, ArrayList<ImageDisplayInfo> list) {
        Intent intent = new Intent(activity, GroupChatActivity.class);
        intent.putExtra("tid", groupId);
        intent.putExtra("is_comesfrom_push", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(ChatConstants.chatTypeFromKey, status);
        intent.putExtra(ChatConstants.imageVideoArrayPostType, list);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }

    /**
     * Show group friends dialog
     *
     * @param activity         the activity
     * @param tid              the group tid
     * @param callMode         the call mode
     * @param participantsName the participants Name to display
     */
    public static void showGroupFriendsDialog(final AppCompatActivity activity, long tid, int callMode, String participantsName) {
        final Dialog dialog = new Dialog(activity);
        // Android requires window features to be requested before content is set, so this call has
        // to stay ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.group_friendlist_dialog);
        // The dialog is shown before its list is loaded and filled; the lookups below work because
        // the layout is already set.
        dialog.show();

        // Reads the group's present members from GroupStore on the calling thread and converts
        // them to Profile objects for the adapter.
        ArrayList<Profile> list = MessageViewFactory.GetFrndListFromDb(new GroupStore().getAllPresentMembersOfGroup(tid));

        RecyclerView mRecyclerView = dialog.findViewById(R.id.group_member_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        // The adapter gets a callback that closes this dialog, so an action taken on a member row
        // can dismiss the whole list.
        GroupFriendAdapter mAdapter = new GroupFriendAdapter(activity, new GroupFriendAdapter.RemoveDialogListener() {
            @Override
            public void OnRemoveDialog() {
                dialog.dismiss();
            }
        });
        // callMode is handed to the adapter together with the member list.
        mAdapter.setAdapterData(list, callMode);
        mRecyclerView.setAdapter(mAdapter);

        // findViewById returns null if the layout lacks an id, so dialog_title, im_close and
        // group_member_recycler_view must all exist in group_friendlist_dialog.
        TextView title = dialog.findViewById(R.id.dialog_title);
        title.setText(participantsName);
        ImageView close = dialog.findViewById(R.id.im_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon and the adapter callback both dismiss this same dialog;
                // setCancelable(true) also lets the back key or an outside tap close it.
                dialog.dismiss();
            }
        });
    }

    /**
     * Show fav message view dialog.
     *
     * @param activity  the activity
     * @param text      the text
     * @param messageId the message id
     */
    public static void showFavMessageViewDialog(final Activity activity, final String text, final String messageId) {
        BottomSheet2.BottomSheetBuilder builder = new BottomSheet2.BottomSheetBuilder(activity);
        builder.sheet(R.menu.chat_favorite_menu);

        builder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is compared with item ids from R.menu.chat_favorite_menu; any other id
                // falls through without action.
                switch (which) {
                    case R.id.item_linkify_copy:
                        // Copying leaves the sheet open; only the unfavorite branch dismisses it
                        // here.
                        new ClipboardHelper(activity).putText(text);
                        ThrottledToast.show(App.getContext(), activity.getResources().getString(R.string.copied_text));
                        break;

                    case R.id.item_unfavorite:
                        // Hands the message id to the data-receive listeners of
                        // PacketQueueProcessor with code 6021; the removal itself is left to
                        // whoever listens.
                        PacketQueueProcessor.getInstance().notifyDataReceiveListener(6021, messageId);
                        dialog.dismiss();
                        break;
                }
            }
        });
        BottomSheet2 bottomSheet2 = builder.build();
        String linkifyTitle = activity.getResources().getString(R.string.title_linkify);
        // Text longer than 50 characters is cut to its first 47 plus "...", so the inserted part
        // never exceeds 50 characters: a 60-character message becomes 47 characters and "...",
        // while one of exactly 50 is shown whole. text must be non-null since length() is called
        // on it.
        linkifyTitle = String.format(linkifyTitle, (text.length() > 50 ? text.substring(0, 47) + "..." : text));
        // The formatted title is parsed with Html.fromHtml, so markup in R.string.title_linkify is
        // rendered in the title item of the sheet.
        bottomSheet2.getMenu().findItem(R.id.item_title_linkify).setTitle(Html.fromHtml(linkifyTitle));
        bottomSheet2.show();
    }
}
