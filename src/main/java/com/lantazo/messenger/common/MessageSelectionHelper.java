/*
 * Drives the multi-select action bar of the one-to-one and group chat screens, and also deletes
 * selected messages, removes items from the display queue and resends failed messages.
 * highlightGroupChat and highlightSingleChat read the activity's pendingMessages list, work out
 * which buttons to show into static fields, apply them to the toolbar views and attach click
 * listeners. Most of those listeners end through resetGroupSelection or resetSingleSelection,
 * which hide the bar, clear ChatConstants.isChatEditing, empty pendingMessages and notify the
 * activity. Selection also lives in each ChatMessageDTO's isSelected flag inside the messages
 * vector, so the flags and pendingMessages must be kept in step. The delete and resend methods
 * check connectivity before calling ChatManager, and they hand changed items to
 * SingleChatMessageQueue for display.
 */
package com.lantazo.messenger.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.chat.database.ChatDatabase;
import app.groupchat.adapter.MessageAdapter;
import app.groupchat.upload.GroupMediaUploader;
import chat.message.ChatMessageDTO;
import chat.ui.ChatAdapter;
import chat.ui.SingleChatMessageQueue;
import app.chat.ChatConstants;
import app.chat.ChatHelper;
import app.chat.ChatInfoDialog;
import app.chat.ChatUtils;
import app.friends.UserHelper;
import com.lantazo.baseclasses.Profile;
import com.lantazo.imsdk.PacketTimeId;
import com.lantazo.messenger.activity.SingleFriendChatActivity;
import com.lantazo.messenger.customview.RingIdEditText;
import com.lantazo.messenger.groupchat.activity.GroupChatActivity;
import com.lantazo.messenger.multimedia.MultimediaSender;
import com.lantazo.messenger.recent.ChatForwardActivity;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ringagent.R;
import com.lantazo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;
import app.chat.ChatManager;

/**
 * Only static members, so nothing is kept per instance. The static visibility fields are rewritten
 * on every highlight call, and the views they drive must be touched on the Android UI thread.
 */
public class MessageSelectionHelper {

    /**
     * Scratch values for highlightSingleChat. Each call resets them to defaults and then narrows
     * them, and they are only read later in that same call.
     */
    private static int singleSelectLayoutVisibility;
    private static int forwardVisibility;
    private static int copyVisibility;
    private static int editVisibility;
    private static int infoVisibility;
    private static int deleteVisibility;
    private static int favoriteVisibility;

    /**
     * Scratch values for highlightGroupChat, handled the same way as the single-chat set above.
     */
    private static int groupSelectLayoutVisibility;
    private static int groupForwardVisibility;
    private static int groupCopyVisibility;
    private static int groupEditVisibility;
    private static int groupInfoVisibility;
    private static int groupDeleteVisibility;
    private static int groupFavoriteVisibility;

    /**
     * The steps run in a fixed order: hide the bar, clear the editing flag, empty pendingMessages,
     * then notify so the activity redraws with no selection. The DTOs' isSelected flags are not
     * cleared here, so callers clear them first, as the forward, copy and back listeners do.
     */
    static void resetGroupSelection(GroupChatActivity groupChatActivity, RelativeLayout rlSelect) {
        rlSelect.setVisibility(View.GONE);
        ChatConstants.isChatEditing = false;
        groupChatActivity.pendingMessages.clear();
        groupChatActivity.notifyChatClassForOperation();
    }

    /**
     * Sorts packet ids into two server lists. With operationType 2, messages sent by the local
     * user go to delete-for-everyone and all others go to delete-for-me. Example, op 2: own text
     * A, friend's text B, own type-16 C with ids [c1, c2] gives everyone=[A, c1, c2] and me=[B];
     * only B is also deleted from the local database and its file removed.
     */
    public static void deleteFriendChat(ArrayList<ChatMessageDTO> messageList, long currentId, long friendId, int operationType) {
        ArrayList<String> deleteForEveryoneList = new ArrayList<>();
        ArrayList<String> deleteForMeList = new ArrayList<>();
        ChatDatabase instance = ChatDatabase.getChatSmsDatabaseInstance();
        for (ChatMessageDTO message : messageList) {
            // Compares the sender with the local user's table id. The UserHelper lookup is
            // repeated for every message.
            if (operationType == 2 && message.getUserId() == UserHelper.getInstance(App.getContext()).getUserTableId()) {
                // A type-16 message stands for several packets, so its whole packet id list is
                // sent instead of its single packet id.
                if (message.getMessageType() == 16) {
                    deleteForEveryoneList.addAll(message.getPacketIdList());
                } else
                    deleteForEveryoneList.add(message.getPacketID());
            } else {
                // Type-16 items on the delete-for-me path only go into the server list. Only other
                // types are removed from the local database and have their media file deleted
                // here.
                if (message.getMessageType() == 16) {
                    deleteForMeList.addAll(message.getPacketIdList());
                } else {
                    instance.deleteFriendChat(message.getPacketID(), currentId, friendId, "deleteFriendChat");
                    deleteForMeList.add(message.getPacketID());
                    MessageViewFactory.deleteFileFromSDCardAndGalley(App.getContext(), message.getMessage());
                }
            }
        }
        // Each non-empty list makes its own server request with its operation code, 2 for everyone
        // and 1 for me. When offline, each of these requests shows its own network toast.
        if (deleteForEveryoneList.size() > 0) {
            deleteFriendChatOnServer(deleteForEveryoneList, currentId, friendId, 2);
        }
        if (deleteForMeList.size() > 0) {
            deleteFriendChatOnServer(deleteForMeList, currentId, friendId, 1);
        }
    }

    /**
     * In group chat only own messages under operationType 2 go to the server, and they are not
     * deleted locally here. Every other message is deleted from the local group table and has its
     * file removed. Unlike the friend version, type-16 packet id lists are not expanded.
     */
    public static void deleteGroupChat(ArrayList<ChatMessageDTO> messageList, long groupId, int operationType) {
        ArrayList<String> ownPacketIds = new ArrayList<>();
        ChatDatabase instance = ChatDatabase.getChatSmsDatabaseInstance();
        for (ChatMessageDTO message : messageList) {
            if (operationType == 2 && message.getUserId() == UserHelper.getInstance(App.getContext()).getUserTableId()) {
                ownPacketIds.add(message.getPacketID());
            } else {
                instance.deleteGroupChat(message.getPacketID(), groupId);
                MessageViewFactory.deleteFileFromSDCardAndGalley(App.getContext(), message.getMessage());
            }
        }
        if (ownPacketIds.size() > 0)
            sendGroupChatDeleteRequest(ownPacketIds, groupId);
    }


    /**
     * Same reset sequence as resetGroupSelection, applied to the one-to-one chat activity.
     */
    private static void resetSingleSelection(SingleFriendChatActivity activity, RelativeLayout rlSelect) {
        rlSelect.setVisibility(View.GONE);
        ChatConstants.isChatEditing = false;
        activity.pendingMessages.clear();
        activity.notifyChatClassForOperation();
    }

    /**
     * When offline, the ids are dropped after a toast and nothing retries them. The caller has
     * already deleted the delete-for-me rows locally either way.
     */
    private static void deleteFriendChatOnServer(ArrayList<String> list, long currentId, long friendId, int operationType) {
        if (NetworkUtils.isConnectedToInternet(App.getContext())) {
            ChatManager.getInstance().deleteFriendChat(currentId, friendId, list, operationType);
        } else {
            ChatUtils.toastShort(App.getContext(), App.getContext().getString(R.string.check_network));
        }

    }

    /**
     * Sorts in place, oldest first. The comparator returns -1, 0 or 1 from explicit comparisons
     * instead of casting a difference of long dates to int, which could overflow. Collections.sort
     * is stable, so messages with equal dates keep their vector order.
     */
    private static void sortByMessageDate(ArrayList<ChatMessageDTO> messageDTOs) {
        Collections.sort(messageDTOs, new Comparator<ChatMessageDTO>() {
            @Override
            public int compare(ChatMessageDTO message1, ChatMessageDTO message2) {
                if (message1.getMessageDate() > message2.getMessageDate()) {
                    return 1;
                } else if (message1.getMessageDate() < message2.getMessageDate()) {
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * Rebuilds the whole bar from scratch for the current pendingMessages. chatMessageDTO is the
     * message just tapped, and it is what info, edit and single-item forward or copy act on. Each
     * call replaces the previous click listeners, because setOnClickListener keeps only one
     * listener per view.
     */
    public static void highlightGroupChat(final Activity activity, final GroupChatActivity groupActivity, final Vector<ChatMessageItem> messages, final RingIdEditText edText, final ChatMessageDTO chatMessageDTO) {
        final int size = groupActivity.pendingMessages.size();
        final RelativeLayout rlNormal = (RelativeLayout) activity.findViewById(R.id.ll_normal);
        // The normal input bar is hidden up front. Case 0 below or a listener's exit path makes it
        // visible again.
        rlNormal.setVisibility(View.INVISIBLE);
        final RelativeLayout rlSelect = (RelativeLayout) activity.findViewById(R.id.rl_select);
        // Raises the selection bar above its siblings in the parent layout so it draws over the
        // normal bar.
        rlSelect.bringToFront();
        final ImageView ivForward = (ImageView) activity.findViewById(R.id.iv_forward);
        final ImageView ivCopy = (ImageView) activity.findViewById(R.id.iv_copy);
        final ImageView ivEdit = (ImageView) activity.findViewById(R.id.iv_edit);
        final TextView tvTotalSelected = (TextView) activity.findViewById(R.id.tv_total_selected);
        final ImageView ivDelete = (ImageView) activity.findViewById(R.id.iv_delete);
        final ImageView ivBack = (ImageView) activity.findViewById(R.id.iv_back_chat);
        final ImageView ivSelectAll = (ImageView) activity.findViewById(R.id.iv_select_all);
        final ImageView ivFav = (ImageView) activity.findViewById(R.id.iv_favorite);
        final ImageView ivInfo = (ImageView) activity.findViewById(R.id.iv_info);

        // Starting state: bar hidden; forward, copy, delete and favorite shown; edit and info
        // hidden. Only case 1 and the default case can reveal the bar, only case 1 can reveal info
        // or edit, and the loop below only hides buttons.
        groupSelectLayoutVisibility = View.GONE;
        groupForwardVisibility = View.VISIBLE;
        groupCopyVisibility = View.VISIBLE;
        groupEditVisibility = View.GONE;
        groupInfoVisibility = View.GONE;
        groupDeleteVisibility = View.VISIBLE;
        groupFavoriteVisibility = View.VISIBLE;

        // The icon depends only on counts: every item in the vector selected gives one drawable,
        // fewer gives the other.
        if (size == messages.size()) {
            ivSelectAll.setImageResource(2131231293);
        } else {
            ivSelectAll.setImageResource(2131230911);
        }

        // The selection count picks the mode: 0 leaves selection mode, 1 allows single-message
        // actions, and more than one allows bulk actions only.
        switch (size) {
            case 0:
                // rlSelect keeps its default GONE here, so only the normal bar shows after this
                // call.
                rlNormal.setVisibility(View.VISIBLE);
                ChatConstants.isChatEditing = false;
                break;

            case 1:
                groupSelectLayoutVisibility = View.VISIBLE;
                ChatConstants.isChatEditing = true;

                int messageStatus = chatMessageDTO.getMessageStatus();
                // Messages with status 100, 102 or 104 get no info button. Any other status shows
                // it for a single selection.
                if (messageStatus == 100 || messageStatus == 102 || messageStatus == 104) {
                    groupInfoVisibility = View.GONE;
                } else {
                    groupInfoVisibility = View.VISIBLE;
                }
                final int messageType = chatMessageDTO.getMessageType();
                // edit only for own messages of type 2 or 3 without timeout, sent within the last hour
                if (chatMessageDTO.getUserId() == UserHelper.getInstance(groupActivity).getUserTableId() && chatMessageDTO.getTimeout() == 0 && (messageType == 2 || messageType == 3) && (ChatManager.getInstance().getCurrentServerSyncedTime() - chatMessageDTO.getMessageDate()) < 3600000L) {
                    // Example: a server-synced time minus message date of 3,540,000 ms (59
                    // minutes) shows edit, while 3,660,000 ms (61 minutes) does not.
                    groupEditVisibility = View.VISIBLE;
                }
                break;

            default:
                // Eleven selected messages hide forward; exactly ten still allow it.
                if (size > 10) {
                    groupForwardVisibility = View.GONE;
                }
                groupSelectLayoutVisibility = View.VISIBLE;
                ChatConstants.isChatEditing = true;
                break;
        }

        // Checks every selected message. Each check can only hide a button, so one unsuitable
        // message removes that action for the whole selection.
        for (ChatMessageDTO message : groupActivity.pendingMessages) {
            int messageType = message.getMessageType();
            switch (messageType) {

                // Type 0 messages cannot be copied, forwarded or favorited, but they can still be
                // deleted.
                case 0:
                    groupCopyVisibility = View.GONE;
                    groupForwardVisibility = View.GONE;
                    groupFavoriteVisibility = View.GONE;
                    break;
                case 2:
                    int packetType = message.getPacketType();
                    // For type 2 messages, packet types 46, 51, 53, 55 and 80 disable forward,
                    // copy, edit and favorite.
                    switch (packetType) {
                        case 46:
                        case 51:
                        case 53:
                        case 55:
                        case 80:

                            groupForwardVisibility = View.GONE;
                            groupCopyVisibility = View.GONE;
                            groupEditVisibility = View.GONE;
                            groupFavoriteVisibility = View.GONE;
                            break;
                        default:
                            break;
                    }
                    break;
                // Types 3 and 5 leave every action that is currently set unchanged.
                case 3:
                case 5:
                    break;
                // Any other message type can still be forwarded but not copied or favorited.
                default:
                    groupCopyVisibility = View.GONE;
                    groupFavoriteVisibility = View.GONE;
                    break;

            }

            // This second check uses the file download status. Status -8 applies to every message
            // type, while the other cases only affect types 7 to 10 and 23.
            int fileDownStatus = message.getFile_down_status();
            switch (fileDownStatus) {
                case -8:
                    groupForwardVisibility = View.GONE;
                    groupCopyVisibility = View.GONE;
                    groupFavoriteVisibility = View.GONE;
                    break;
                // For those file-carrying types, statuses 0, 4, 5, 6 and 15 hide forward only.
                case 0:
                case 4:
                case 5:
                case 6:
                case 15:
                    if ((messageType >= 7 && messageType <= 10) || messageType == 23) {
                        groupForwardVisibility = View.GONE;
                    }
                    break;
                // Statuses 11 to 14 hide delete, forward, copy, edit and info for those types.
                // Favorite is left as it is.
                case 11:
                case 12:
                case 13:
                case 14:
                    if ((messageType >= 7 && messageType <= 10) || messageType == 23) {
                        groupDeleteVisibility = View.GONE;
                        groupForwardVisibility = View.GONE;
                        groupCopyVisibility = View.GONE;
                        groupEditVisibility = View.GONE;
                        groupInfoVisibility = View.GONE;
                    }
                    break;
                default:
                    break;
            }

        }


        // Shows the count captured at the start of the call. The select-all listener refreshes it
        // later.
        tvTotalSelected.setText("" + size);

        // All visibilities are applied together, only after every rule has run, so later rules can
        // override earlier ones.
        rlSelect.setVisibility(groupSelectLayoutVisibility);
        ivForward.setVisibility(groupForwardVisibility);
        ivCopy.setVisibility(groupCopyVisibility);
        ivEdit.setVisibility(groupEditVisibility);
        ivInfo.setVisibility(groupInfoVisibility);
        ivDelete.setVisibility(groupDeleteVisibility);
        ivFav.setVisibility(groupFavoriteVisibility);

        final ClipboardHelper clipboardHelper = new ClipboardHelper(groupActivity);

        ivForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ChatMessageDTO message;
                // With several selected, the selected messages are collected from the vector's
                // isSelected flags, not from pendingMessages. The flags are cleared as each
                // message is collected, and the messages are wrapped in a new DTO whose list is
                // sorted by date. The wrapper takes its tag id from the earliest message.
                if (groupActivity.pendingMessages.size() > 1) {
                    message = new ChatMessageDTO();
                    final ArrayList<ChatMessageDTO> messageSet = new ArrayList<>();
                    for (ChatMessageItem messageItem : messages) {
                        final ChatMessageDTO messageDTO = messageItem.getMessageDTO();
                        if (messageDTO.getIsSelected()) {
                            messageSet.add(messageDTO);
                            messageDTO.setIsSelected(false);
                        }
                    }
                    sortByMessageDate(messageSet);// arrange messages according to their date
                    message.setMessageList(messageSet);
                    message.setTagId(messageSet.get(0).getTagId());

                } else {
                    // A single selection forwards the tapped DTO itself rather than a wrapper.
                    chatMessageDTO.setIsSelected(false);
                    message = chatMessageDTO;
                }
                // Selection is reset before the forward screen starts. Its result comes back to
                // the group activity under request code 1130.
                rlNormal.setVisibility(View.VISIBLE);
                resetGroupSelection(groupActivity, rlSelect);
                Intent intent = new Intent(App.getContext(), ChatForwardActivity.class);
                intent.putExtra(ChatConstants.chatTypeFromKey, ChatConstants.chatMediaColumns);
                intent.putExtra(ChatConstants.chatMessageDtoName, message);
                intent.putExtra("current_sender", UserHelper.getInstance(App.getContext()).getUserTableId());
                groupActivity.startActivityForResult(intent, 1130);
            }
        });

        ivCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Several selected messages are copied as one block, oldest first, one line each:
                // "[day/month hour:minute AM/PM] sender name : text". Type 5 messages contribute
                // only the link pulled out of their text.
                if (groupActivity.pendingMessages.size() > 1) {
                    ArrayList<ChatMessageDTO> list = new ArrayList<>();
                    for (ChatMessageItem messageItem : messages) {
                        if (messageItem.getMessageDTO().getIsSelected())
                            list.add(messageItem.getMessageDTO());
                    }
                    sortByMessageDate(list);// arrange messages according to their date
                    String textToCopy = "";
                    for (ChatMessageDTO messageDTO : list) {
                        messageDTO.setIsSelected(false);
                        // The sender's display name is looked up by the message's group tag id and
                        // user id.
                        final Profile profile = ChatUtils.getGroupMemberName(messageDTO.getTagId(), messageDTO.getUserId());
                        textToCopy = textToCopy + "[" + DateUtils.getDate(messageDTO.getMessageDate(), "dd/MM hh:mm aa") + "] " +
                                profile.getFullName() + " : ";
                        if (messageDTO.getMessageType() == 5) {
                            textToCopy = textToCopy + MessageViewFactory.getOnlyLinkFromMessage(messageDTO.getMessage()) + "\n";
                        } else
                            textToCopy = textToCopy + messageDTO.getMessage() + "\n";
                    }
                    clipboardHelper.putText(textToCopy);
                } else {
                    chatMessageDTO.setIsSelected(false);
                    // A single copy puts only the message text, or only the link for type 5, on
                    // the clipboard, with no time or name prefix.
                    if (chatMessageDTO.getMessageType() == 5) {
                        clipboardHelper.putText(MessageViewFactory.getOnlyLinkFromMessage(chatMessageDTO.getMessage()));
                    } else
                        clipboardHelper.putText(chatMessageDTO.getMessage());
                }
                ThrottledToast.show(App.getContext(), groupActivity.getString(R.string.chat_msg_copy));
                rlNormal.setVisibility(View.VISIBLE);
                resetGroupSelection(groupActivity, rlSelect);
            }
        });

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete is handed to the activity's dialog. Selection is not reset in this
                // listener.
                groupActivity.showDeleteDialog();
            }
        });

        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reachable when edit is shown, which needs exactly one selection. The
                // trimmed text goes into the input and currentMode is set to 2 on the activity.
                chatMessageDTO.setIsSelected(false);
                edText.setTextForEditable(chatMessageDTO.getMessage().trim());
                groupActivity.currentMode = 2;
                rlNormal.setVisibility(View.VISIBLE);
                resetGroupSelection(groupActivity, rlSelect);
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every message's flag is cleared, not only the pending ones, before the shared
                // reset.
                for (ChatMessageItem messageItem : messages) {
                    messageItem.getMessageDTO().setIsSelected(false);
                }
                rlNormal.setVisibility(View.VISIBLE);
                resetGroupSelection(groupActivity, rlSelect);
            }
        });

        final ImageView finalIvSelectAll = ivSelectAll;
        finalIvSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle based on counts. When all messages are already pending, it
                // deselects everything and leaves selection mode.
                if (messages.size() == groupActivity.pendingMessages.size()) {
                    for (ChatMessageItem messageItem : messages) {
                        messageItem.getMessageDTO().setIsSelected(false);
                    }
                    finalIvSelectAll.setImageResource(2131230911);
                    rlNormal.setVisibility(View.VISIBLE);
                    resetGroupSelection(groupActivity, rlSelect);
                } else {
                    for (int i = 0; i < messages.size(); i++) {
                        ChatMessageDTO message = messages.get(i).getMessageDTO();
                        // The contains check stops a message from being added twice, so
                        // pendingMessages ends up holding each message in the vector once.
                        if (!groupActivity.pendingMessages.contains(message)) {
                            groupActivity.pendingMessages.add(message);
                        }
                        message.setIsSelected(true);
                    }
                    finalIvSelectAll.setImageResource(2131231293);
                    tvTotalSelected.setText("" + groupActivity.pendingMessages.size());
                    // After select-all only delete and the bar controls stay visible, because
                    // forward, copy, edit, info and favorite are hidden outright.
                    ivForward.setVisibility(View.GONE);
                    ivCopy.setVisibility(View.GONE);
                    ivEdit.setVisibility(View.GONE);
                    ivInfo.setVisibility(View.GONE);
                    ivFav.setVisibility(View.GONE);

                    groupActivity.notifyChatClassForOperation();
                }
            }
        });

        // Info is handled by a separate listener class that is given the tapped message, both bars
        // and the vector.
        ivInfo.setOnClickListener(new SelectionInfoClickListener(groupActivity, chatMessageDTO, rlNormal, rlSelect, messages));
        ivFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity stores the favorites and clears its selection, then the shared
                // reset hides the bar and empties pendingMessages.
                groupActivity.addAsFavorite();
                Toast.makeText(App.getContext(), "Added to Favorites!", Toast.LENGTH_SHORT).show();
                groupActivity.removeSelection();
                rlNormal.setVisibility(View.VISIBLE);
                resetGroupSelection(groupActivity, rlSelect);
            }
        });
    }

    /**
     * Follows the same pattern as highlightGroupChat, with these differences. Info and edit are
     * only offered when the tapped message's userId equals currentId. Types 16, 19 and 24 have
     * their own rules, and any message with a timeout hides forward, copy and favorite. Info opens
     * ChatInfoDialog directly.
     */
    public static void highlightSingleChat(final Activity activity, final SingleFriendChatActivity singleFriendChatActivity, final Vector<ChatMessageItem> messages, final RingIdEditText edText, final ChatMessageDTO chatMessageDTO, final long currentId) {
        final int size = singleFriendChatActivity.pendingMessages.size();

        final RelativeLayout rlNormal = (RelativeLayout) activity.findViewById(R.id.ll_normal);
        rlNormal.setVisibility(View.INVISIBLE);
        final RelativeLayout rlSelect = (RelativeLayout) activity.findViewById(R.id.rl_select);
        rlSelect.bringToFront();
        final ImageView ivForward = (ImageView) activity.findViewById(R.id.iv_forward);
        final ImageView ivCopy = (ImageView) activity.findViewById(R.id.iv_copy);
        final ImageView ivEdit = (ImageView) activity.findViewById(R.id.iv_edit);
        final TextView tvTotalSelected = (TextView) activity.findViewById(R.id.tv_total_selected);
        final ImageView ivDelete = (ImageView) activity.findViewById(R.id.iv_delete);
        final ImageView ivBack = (ImageView) activity.findViewById(R.id.iv_back_chat);
        final ImageView ivSelectAll = (ImageView) activity.findViewById(R.id.iv_select_all);
        final ImageView ivInfo = (ImageView) activity.findViewById(R.id.iv_info);
        final ImageView ivFav = (ImageView) activity.findViewById(R.id.iv_favorite);


        singleSelectLayoutVisibility = View.GONE;
        forwardVisibility = View.VISIBLE;
        copyVisibility = View.VISIBLE;
        editVisibility = View.GONE;
        infoVisibility = View.GONE;
        deleteVisibility = View.VISIBLE;
        favoriteVisibility = View.VISIBLE;

        if (size == messages.size()) {
            ivSelectAll.setImageResource(2131231293);
        } else {
            ivSelectAll.setImageResource(2131230911);
        }

        switch (size) {
            case 0:
                rlNormal.setVisibility(View.VISIBLE);
                ChatConstants.isChatEditing = false;
                break;

            case 1:
                singleSelectLayoutVisibility = View.VISIBLE;
                ChatConstants.isChatEditing = true;
                // A friend's message selected alone gets neither info nor edit, because both stay
                // at their GONE defaults.
                if (chatMessageDTO.getUserId() == currentId) {
                    int messageStatus = chatMessageDTO.getMessageStatus();
                    if (messageStatus == 100 || messageStatus == 102 || messageStatus == 104) {
                        infoVisibility = View.GONE;
                    } else {
                        infoVisibility = View.VISIBLE;
                    }
                    final int messageType = chatMessageDTO.getMessageType();
                    // edit only for messages of type 2 or 3 without timeout, sent within the last hour
                    if (chatMessageDTO.getTimeout() == 0 && (messageType == 2 || messageType == 3) && (ChatManager.getInstance().getCurrentServerSyncedTime() - chatMessageDTO.getMessageDate()) < 3600000L) {
                        editVisibility = View.VISIBLE;
                    }
                }
                break;

            default:
                if (size > 10) {
                    forwardVisibility = View.GONE;
                }
                singleSelectLayoutVisibility = View.VISIBLE;
                ChatConstants.isChatEditing = true;
                break;
        }

        for (ChatMessageDTO message : singleFriendChatActivity.pendingMessages) {
            int messageType = message.getMessageType();
            switch (messageType) {
                case 0:
                    copyVisibility = View.GONE;
                    forwardVisibility = View.GONE;
                    favoriteVisibility = View.GONE;
                    break;
                case 2:
                case 3:
                case 5:
                    break;
                // Type 16 messages hide info, copy, forward and favorite, leaving delete.
                case 16:
                    infoVisibility = View.GONE;
                    copyVisibility = View.GONE;
                    forwardVisibility = View.GONE;
                    favoriteVisibility = View.GONE;
                    break;
                // Types 19 and 24 hide copy, forward and favorite, but keep info.
                case 19:
                case 24:
                    copyVisibility = View.GONE;
                    forwardVisibility = View.GONE;
                    favoriteVisibility = View.GONE;
                    break;
                default:
                    copyVisibility = View.GONE;
                    favoriteVisibility = View.GONE;
                    break;
            }

            int fileDownStatus = message.getFile_down_status();
            switch (fileDownStatus) {
                case -8:
                    forwardVisibility = View.GONE;
                    copyVisibility = View.GONE;
                    favoriteVisibility = View.GONE;
                    break;
                case 0:
                case 4:
                case 5:
                case 6:
                case 15:
                    if ((messageType >= 7 && messageType <= 10) || messageType == 23) {
                        forwardVisibility = View.GONE;
                    }
                    break;
                case 11:
                case 12:
                case 13:
                case 14:
                    // Unlike the group rule, copy stays as it is here for statuses 11 to 14.
                    if ((messageType >= 7 && messageType <= 10) || messageType == 23) {
                        deleteVisibility = View.GONE;
                        forwardVisibility = View.GONE;
                        editVisibility = View.GONE;
                        infoVisibility = View.GONE;
                    }
                    break;
                default:
                    break;
            }

            // Any selected message with a positive timeout blocks forward, copy and favorite for
            // the whole selection.
            if (message.getTimeout() > 0) {
                forwardVisibility = View.GONE;
                copyVisibility = View.GONE;
                favoriteVisibility = View.GONE;
            }
        }


        tvTotalSelected.setText("" + size);

        rlSelect.setVisibility(singleSelectLayoutVisibility);
        ivForward.setVisibility(forwardVisibility);
        ivCopy.setVisibility(copyVisibility);
        ivEdit.setVisibility(editVisibility);
        ivInfo.setVisibility(infoVisibility);
        ivDelete.setVisibility(deleteVisibility);
        ivFav.setVisibility(favoriteVisibility);

        final ClipboardHelper clipboardHelper = new ClipboardHelper(singleFriendChatActivity);

        ivForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ChatMessageDTO message;
                if (singleFriendChatActivity.pendingMessages.size() > 1) {
                    message = new ChatMessageDTO();
                    final ArrayList<ChatMessageDTO> messageSet = new ArrayList<>();
                    for (ChatMessageItem messageItem : messages) {
                        final ChatMessageDTO messageDTO = messageItem.getMessageDTO();
                        if (messageDTO.getIsSelected()) {
                            messageSet.add(messageDTO);
                            messageDTO.setIsSelected(false);
                        }
                    }
                    sortByMessageDate(messageSet);// arrange messages according to their date

                    message.setMessageList(messageSet);
                    // The wrapper takes userId and friendId from the earliest selected message.
                    message.setUserId(messageSet.get(0).getUserId());
                    message.setFriendId(messageSet.get(0).getFriendId());
                } else {
                    chatMessageDTO.setIsSelected(false);
                    message = chatMessageDTO;
                }
                rlNormal.setVisibility(View.VISIBLE);
                resetSingleSelection(singleFriendChatActivity, rlSelect);
                Intent intent = new Intent(App.getContext(), ChatForwardActivity.class);
                intent.putExtra(ChatConstants.chatTypeFromKey, ChatConstants.chatMediaColumns);
                intent.putExtra(ChatConstants.chatMessageDtoName, message);
                // The sender extra is the currentId passed in, whereas the group version uses the
                // local user's table id.
                intent.putExtra("current_sender", currentId);
                singleFriendChatActivity.startActivityForResult(intent, 1130);
            }
        });

        ivCopy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (singleFriendChatActivity.pendingMessages.size() > 1) {
                    ArrayList<ChatMessageDTO> list = new ArrayList<>();
                    for (ChatMessageItem messageItem : messages) {
                        if (messageItem.getMessageDTO().getIsSelected())
                            list.add(messageItem.getMessageDTO());
                    }
                    sortByMessageDate(list);// arrange messages according to their date
                    String textToCopy = "";
                    for (ChatMessageDTO messageDTO : list) {
                        messageDTO.setIsSelected(false);
                        // The name prefix comes from the friend profile of each message's sender
                        // id.
                        final Profile profile = ChatUtils.getFriendProfileForImage(messageDTO.getUserId(), "", "");
                        textToCopy = textToCopy + "[" + DateUtils.getDate(messageDTO.getMessageDate(), "dd/MM hh:mm aa") + "] " +
                                profile.getFullName() + " : ";
                        if (messageDTO.getMessageType() == 5) {
                            textToCopy = textToCopy + MessageViewFactory.getOnlyLinkFromMessage(messageDTO.getMessage()) + "\n";
                        } else
                            textToCopy = textToCopy + messageDTO.getMessage() + "\n";
                    }
                    clipboardHelper.putText(textToCopy);
                } else {
                    chatMessageDTO.setIsSelected(false);
                    if (chatMessageDTO.getMessageType() == 5) {
                        clipboardHelper.putText(MessageViewFactory.getOnlyLinkFromMessage(chatMessageDTO.getMessage()));
                    } else
                        clipboardHelper.putText(chatMessageDTO.getMessage());
                }
                ThrottledToast.show(App.getContext(), singleFriendChatActivity.getString(R.string.chat_msg_copy));
                rlNormal.setVisibility(View.VISIBLE);
                resetSingleSelection(singleFriendChatActivity, rlSelect);
            }
        });

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleFriendChatActivity.showDeleteDialog();
            }
        });

        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatMessageDTO.setIsSelected(false);
                edText.setTextForEditable(chatMessageDTO.getMessage().trim());
                singleFriendChatActivity.currentMode = 2;
                rlNormal.setVisibility(View.VISIBLE);
                resetSingleSelection(singleFriendChatActivity, rlSelect);
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (ChatMessageItem messageItem : messages) {
                    messageItem.getMessageDTO().setIsSelected(false);
                }
                rlNormal.setVisibility(View.VISIBLE);
                resetSingleSelection(singleFriendChatActivity, rlSelect);
            }
        });

        final ImageView finalIvSelectAll = ivSelectAll;
        finalIvSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messages.size() == singleFriendChatActivity.pendingMessages.size()) {
                    for (ChatMessageItem messageItem : messages) {
                        messageItem.getMessageDTO().setIsSelected(false);
                    }
                    finalIvSelectAll.setImageResource(2131230911);
                    rlNormal.setVisibility(View.VISIBLE);
                    resetSingleSelection(singleFriendChatActivity, rlSelect);
                } else {
                    for (int i = 0; i < messages.size(); i++) {
                        ChatMessageDTO message = messages.get(i).getMessageDTO();
                        if (!singleFriendChatActivity.pendingMessages.contains(message)) {
                            singleFriendChatActivity.pendingMessages.add(message);
                        }
                        message.setIsSelected(true);
                    }
                    finalIvSelectAll.setImageResource(2131231293);
                    tvTotalSelected.setText("" + singleFriendChatActivity.pendingMessages.size());
                    ivForward.setVisibility(View.GONE);
                    ivCopy.setVisibility(View.GONE);
                    ivEdit.setVisibility(View.GONE);
                    ivInfo.setVisibility(View.GONE);
                    ivFav.setVisibility(View.GONE);

                    singleFriendChatActivity.notifyChatClassForOperation();
                }
            }
        });

        ivInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is removed before the dialog opens. The bundle key "timeout"
                // carries the message date.
                singleFriendChatActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        singleFriendChatActivity.removeSelection();
                        final ChatInfoDialog chatInfoDialog = new ChatInfoDialog();
                        final Bundle bundle = new Bundle();
                        bundle.putLong("friendId", chatMessageDTO.getFriendId());
                        bundle.putLong("timeout", chatMessageDTO.getMessageDate());
                        bundle.putString("packet_id", chatMessageDTO.getPacketID());
                        chatInfoDialog.setArguments(bundle);
                        for (ChatMessageItem messageItem : messages) {
                            // Matches by reference, so the item is only attached when the vector
                            // holds this same DTO object. Otherwise the dialog gets only its
                            // arguments.
                            if (messageItem.getMessageDTO() == chatMessageDTO) {
                                chatInfoDialog.setMessageDTO(messageItem);
                                break;
                            }
                        }
                        chatInfoDialog.show(singleFriendChatActivity.getSupportFragmentManager(), null);
                    }
                });
            }
        });

        ivFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleFriendChatActivity.addAsFavorite();
                Toast.makeText(App.getContext(), "Added to Favorites!", Toast.LENGTH_SHORT).show();
                singleFriendChatActivity.removeSelection();
                rlNormal.setVisibility(View.VISIBLE);
                resetSingleSelection(singleFriendChatActivity, rlSelect);
            }
        });
    }

    /**
     * Scans from the end and stops at the first item whose packet id matches, so only the latest
     * occurrence is handled. A null vector does nothing, and items without a packet id are
     * skipped.
     */
    public static void removeMessageFromVectorAndNotify(Vector<ChatMessageItem> messageItems, String
            packetId, boolean isSingleChat) {
        if (messageItems != null) {
            for (int index = messageItems.size() - 1; index >= 0; index--) {
                ChatMessageDTO tempMessage = messageItems.get(index).getMessageDTO();
                if (tempMessage.getPacketID() != null && tempMessage.getPacketID().equals(packetId)) {
                    // Operation type 2 marks the item for removal before it is queued and queue
                    // processing is started.
                    messageItems.get(index).setmOperationTipe(2);
                    if (isSingleChat) {
                        SingleChatMessageQueue.getInstance().addRemovedList(messageItems.get(index));
                        SingleChatMessageQueue.getInstance().startProcess();
                    } else {
                        SingleChatMessageQueue.getInstance().addRemovedList(messageItems.get(index));
                        SingleChatMessageQueue.getInstance().startProcess();
                    }
                    break;
                }
            }
        }
    }

    public static void resendImage(ChatMessageDTO messageDTO, Vector<ChatMessageItem> messages, SingleFriendChatActivity
            activity, ChatAdapter adapter, long userId, long friendId) {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            ThrottledToast.showShort(App.getContext(), R.string.check_network);
            return;
        }

        // Searches from the newest item backward. If nothing matches, itemPosition ends at -1 and
        // the block below is skipped.
        int itemPosition = messages.size() - 1;
        for (; itemPosition >= 0; itemPosition--) {
            if (messages.get(itemPosition).getMessageDTO().getPacketID().equals(messageDTO.getPacketID())) {
                break;
            }
        }
        if (itemPosition >= 0 && itemPosition < messages.size()) {
            // The order matters: the old row is deleted and the old item queued for removal under
            // the old packet id before a new id and time are set. The DTO is then stored again and
            // queued as a history add with operation type 3, so it reappears at its new date.
            ChatDatabase.getChatSmsDatabaseInstance().deleteFriendChat(messageDTO.getPacketID(), userId, friendId, "resendImage");
            SingleChatMessageQueue.getInstance().addRemovedList(messages.get(itemPosition));
            PacketTimeId id = ChatManager.getInstance().generatePacketId(friendId);
            messageDTO.setPacketID(id.getPacketId());
            messageDTO.setMessageDate(id.getTime1970());
            messages.get(itemPosition).setMessageDTO(messageDTO);
            ChatDatabase.getChatSmsDatabaseInstance().addFriendHistory(messages.get(itemPosition).getMessageDTO(), friendId);
            messages.get(itemPosition).setmOperationTipe(3);
            SingleChatMessageQueue.getInstance().addHistory(messages.get(itemPosition));

            // Sending only happens when the message's userId equals userId. Otherwise only the
            // id, date and list position change.
            if (messageDTO.getUserId() == userId) {
                // Types 7, 8, 9, 10 and 23 use the file branches below. Other types are marked 102
                // and resent directly: type 5 as a link through the activity, everything else as
                // chat text.
                if (messageDTO.getMessageType() != 7 && messageDTO.getMessageType() != 10 && messageDTO.getMessageType() != 23 && messageDTO.getMessageType() != 8 && messageDTO.getMessageType() != 9) {
                    messageDTO.setMessageStatus(102);
                    SingleChatMessageQueue.getInstance().startProcess();
                    if (messageDTO.getMessageType() == 5) {
                        activity.resendLink(MessageViewFactory.getOnlyLinkFromMessage(messageDTO.getMessage()), messageDTO);
                    } else
                        ChatHelper.sendSingleChatToServer(messageDTO, friendId);
                } else if (messageDTO.getFile_down_status() != 6 && messageDTO.getFile_down_status() != 16) {
                    if (messageDTO.getMessageStatus() == 100 || messageDTO.getMessageStatus() == 104) {
                        ChatHelper.sendSingleChatToServer(ChatUtils.generateServerSendingForwardMessageFriendChat(messageDTO), friendId);
                        messageDTO.setMessageStatus(102);
                        SingleChatMessageQueue.getInstance().startProcess();
                    }
                } else {
                    // File statuses 6 and 16 re-upload the file. The message is then set to file
                    // status 14 and message status 102, and the queue is restarted so the change
                    // is shown.
                    Toast.makeText(App.getContext(), App.getContext().getString(R.string.start_resanding), Toast.LENGTH_LONG).show();
                    MultimediaSender sender = new MultimediaSender();
                    sender.resendFile(messageDTO, userId, friendId);
                    messageDTO.setFile_down_status(14);
                    messageDTO.setMessageStatus(102);
                    SingleChatMessageQueue.getInstance().startProcess();
                }
            }
        }
    }

    /**
     * When offline, the ids are dropped after a toast and no request is made.
     */
    public static void sendGroupChatDeleteRequest(ArrayList<String> messageList, long roomId) {
        if (NetworkUtils.isConnectedToInternet(App.getContext())) {
            ChatManager.getInstance().deleteGroupChatMessage(roomId, messageList);
        } else {
            ChatUtils.toastShort(App.getContext(), App.getContext().getString(R.string.check_network));
        }
    }

    /**
     * Group counterpart of the friend resend. The new packet id is generated without a friend id,
     * the sender is checked against the local user's table id, and the adapter is refreshed here
     * directly instead of only through the queue.
     */
    public static void resendImage(ChatMessageDTO messageDTO, Vector<ChatMessageItem> messages, GroupChatActivity
            activity, MessageAdapter adapter, long groupId) {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            ThrottledToast.showShort(App.getContext(), R.string.check_network);
            return;
        }

        int itemPosition = messages.size() - 1;
        for (; itemPosition >= 0; itemPosition--) {
            if (messages.get(itemPosition).getMessageDTO().getPacketID().equals(messageDTO.getPacketID())) {
                break;
            }
        }

        if (itemPosition >= 0 && itemPosition < messages.size()) {
            ChatDatabase.getChatSmsDatabaseInstance().deleteGroupChat(messageDTO.getPacketID(), groupId);
            SingleChatMessageQueue.getInstance().addRemovedList(messages.get(itemPosition));

            // The old group row was deleted under the old id, so the new id and time are set only
            // after that delete.
            PacketTimeId id = ChatManager.getInstance().generatePacketId();
            messageDTO.setPacketID(id.getPacketId());
            messageDTO.setMessageDate(id.getTime1970());

            messages.get(itemPosition).setMessageDTO(messageDTO);
            ChatDatabase.getChatSmsDatabaseInstance().addGroupHistory(messages.get(itemPosition).getMessageDTO());
            messages.get(itemPosition).setmOperationTipe(3);
            SingleChatMessageQueue.getInstance().addHistory(messages.get(itemPosition));

            if (messageDTO.getUserId() == UserHelper.getInstance(App.getContext()).getUserTableId()) {
                if (messageDTO.getMessageType() != 7 && messageDTO.getMessageType() != 23 && messageDTO.getMessageType() != 10 && messageDTO.getMessageType() != 8 && messageDTO.getMessageType() != 9) {
                    messageDTO.setMessageStatus(102);
                    // Rebuilds the item's base message from the updated DTO and refreshes that one
                    // row so status 102 shows before the resend.
                    messages.get(itemPosition).createBaseMessage();
                    adapter.notifyItemChanged(itemPosition);
                    if (messageDTO.getMessageType() == 5) {
                        activity.resendLink(MessageViewFactory.getOnlyLinkFromMessage(messageDTO.getMessage()), messageDTO);
                    } else
                        ChatHelper.sendGroupChatToServer(messageDTO);
                } else if (messageDTO.getFile_down_status() != 6 && messageDTO.getFile_down_status() != 16) {
                    if (messageDTO.getMessageStatus() == 100 || messageDTO.getMessageStatus() == 104) {
                        // Status 100 or 104 sends a forward-style copy through the activity, while
                        // the stored DTO itself is marked 102.
                        ChatMessageDTO message = ChatUtils.generateServerSendingForwardMessageGroupChat(messageDTO);
                        messageDTO.setMessageStatus(102);
                        activity.sendChatToServer(message);
                        SingleChatMessageQueue.getInstance().startProcess();
                    }
                } else {
                    Toast.makeText(App.getContext(), App.getContext().getString(R.string.start_resanding), Toast.LENGTH_LONG).show();
                    GroupMediaUploader sender = new GroupMediaUploader();
                    // The uploader is given the activity, vector and adapter along with the
                    // message. Afterwards the item is rebuilt and the whole list refreshed with
                    // file status 14 and message status 102.
                    sender.resendFile(activity, messages, groupId, adapter, messageDTO);
                    messageDTO.setFile_down_status(14);
                    messageDTO.setMessageStatus(102);
                    messages.get(itemPosition).createBaseMessage();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
