package com.lantazo.messenger.chatlog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.imsdk.ConversationDTO;
import com.lantazo.messenger.bottomsheet.BottomSheet;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.NewProfileRecycle;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.HomeActivity;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.voicecall.CallStarter;
import com.lantazo.widgets.CircleImageView;
import com.lantazo.widgets.ProfileImageView;

import app.chat.database.ChatDatabase;
import app.chat.database.GroupStore;
import app.chat.groupevent.GroupInfo;
import app.chat.ChatHelper;
import app.chat.ChatLauncher;
import app.chat.ChatManager;
import app.chat.ChatUrls;
import app.chat.ChatUtils;
import app.friends.UserHelper;
import app.userpage.UserPageFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;
import com.bumptech.glide.Glide;

/**
 * Adapter for the chat log list. Outside page mode, index 0 holds the header item and index 1 the
 * ads item, so chat rows start at index 2. In page mode every item is a chat row. Selection is
 * tracked by display name id, not by position.
 */
public class ChatLogListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ChatLogSelectionListener {

    private ArrayList<ChatLogItem> items;
    Activity activity;
    private ChatDatabase chatSmsDatabase;
    ChatLogAdapterListener fetchMoreListener;
    long userTableId;

    private ArrayList<Long> selectedIds;
    public boolean allSelected;
    public boolean inSelectionMode;
    private ProgressDialog progressDialog = null;
    /**
     * Typing events keyed by display name id. The map is concurrent because callers reach it
     * through getTypingDTOMap while binding reads it. Binding drops entries older than 3000 ms.
     */
    private ConcurrentHashMap<Long, ChatLogDto> typingDtoMap = new ConcurrentHashMap<>();

    private boolean isPageMode = false;

    boolean isBlockedByMe = false;
    boolean isMarkedRead = false;

    public ChatLogListAdapter(Activity activity, ChatLogAdapterListener fetchMoreListener, long userTableId, boolean isPageMode) {
        this.activity = activity;
        items = new ArrayList<>();
        this.fetchMoreListener = fetchMoreListener;
        selectedIds = new ArrayList<>();
        this.userTableId = userTableId;
        this.isPageMode = isPageMode;
        // The header must be added before the ads item. addAdsItem inserts at index 1, which
        // throws IndexOutOfBoundsException on an empty list.
        if (!isPageMode) {
            addHeaderItem();
            addAdsItem();
        }

        chatSmsDatabase = ChatDatabase.getChatSmsDatabaseInstance();
    }

    private void addAdsItem() {
        ChatLogItemType3 typeImage = new ChatLogItemType3();
        // This is the fixed slot right after the header. updateItemWithPosition relies on chat
        // rows starting at index 2.
        items.add(1, typeImage);
    }

    private void addHeaderItem() {
        DefaultChatLogItem headerDtoItem = new DefaultChatLogItem();
        items.add(headerDtoItem);
    }

    /**
     * Rebuilds the selection from every chat row. Header and ads items fail the cast and are
     * skipped, so outside page mode the selection ends up two smaller than items.size().
     */
    private void selectAll() {
        selectedIds = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            try {
                ChatLogDto chatLog = (ChatLogDto) items.get(i);
                selectedIds.add(chatLog.getDisplayNameId());
            } catch (ClassCastException ignored) {

            }
        }
        allSelected = true;
        inSelectionMode = true;
        notifyDataSetChanged();
        updateToolbarTitle();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Opens the bottom sheet for one row. isBlockedByMe and isMarkedRead are adapter fields that
     * ChatLogMenuListener reads later. They are reset and recomputed each time a sheet opens, so
     * they describe only the most recently opened row.
     */
    private void showItemMenu(final ChatLogDto chatLog, View view, CheckBox box) {
        isBlockedByMe = false;
        isMarkedRead = false;
        BottomSheet.BottomSheetBuilder bottomSheetBuilder = new BottomSheet.BottomSheetBuilder(activity);
        bottomSheetBuilder.sheet(R.menu.chat_log_bottomsheet);
        bottomSheetBuilder.listener(new ChatLogMenuListener(ChatLogListAdapter.this, chatLog, view, box));
        BottomSheet mBottomSheetDialog = bottomSheetBuilder.build();
        // Type 21 rows never show the block entry. Only type 20 rows get the block/unblock toggle.
        if (chatLog.getChatType() == 21) {
            mBottomSheetDialog.getMenu().findItem(R.id.menu_block).setVisible(false);
        } else if (chatLog.getChatType() == 20) {
            if (ChatUtils.isFullBlockByMe(chatLog.getDisplayNameId(), userTableId)) {
                mBottomSheetDialog.getMenu().findItem(R.id.menu_block).setTitle(R.string.unblock_text);
                mBottomSheetDialog.getMenu().findItem(R.id.menu_block).setIcon(R.drawable.ic_unblocked_log);
                isBlockedByMe = true;
            } else {
                mBottomSheetDialog.getMenu().findItem(R.id.menu_block).setTitle(R.string.block_fragment);
                mBottomSheetDialog.getMenu().findItem(R.id.menu_block).setIcon(R.drawable.ic_blocked_log);
                isBlockedByMe = false;
            }
            // Official ids hide the block and more entries, even after the block title was set
            // above.
            if (ChatUtils.isOfficialId(chatLog.getDisplayNameId())) {
                mBottomSheetDialog.getMenu().findItem(R.id.menu_block).setVisible(false);
                mBottomSheetDialog.getMenu().findItem(R.id.menu_more).setVisible(false);
            }
        }
        // A counter entry means the row shows as unread. The item then offers mark_as_read, and
        // isMarkedRead is true.
        if (ChatCounterStore.getInstance().containsKey(userTableId, chatLog.getDisplayNameId())) {
            isMarkedRead = true;
            mBottomSheetDialog.getMenu().findItem(R.id.item_mark_read).setTitle(R.string.mark_as_read);
        } else {
            isMarkedRead = false;
            mBottomSheetDialog.getMenu().findItem(R.id.item_mark_read).setTitle(R.string.mark_as_unread);
        }
        mBottomSheetDialog.show();
    }

    public ConcurrentHashMap<Long, ChatLogDto> getTypingDTOMap() {
        return typingDtoMap;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                v = inflater.inflate(R.layout.chat_log_list_adapter_layout_new, parent, false);
                holder = new ChatLogViewHolder(v);
                return holder;

            case 0:
                v = inflater.inflate(R.layout.chat_log_header, parent, false);
                holder = new HeaderViewHolder(v);
                return holder;

            case 3:
                v = inflater.inflate(R.layout.chat_log_ads, parent, false);
                holder = new AdsViewHolder(v);
                return holder;
        }
        return null;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Only chat rows are bound; header and ads views have no per-position data.
        if (holder.getItemViewType() == 1) {
            int chatSendingType;
            String time;
            final ChatLogViewHolder viewHolder = (ChatLogViewHolder) holder;
            final ChatLogDto chatLog = (ChatLogDto) items.get(position);
            final long id = chatLog.getDisplayNameId();

            viewHolder.checkBox.setTag(position);

            // Holders are recycled, so every branch sets both checkbox state and background.
            // allSelected takes precedence over the id list, and an empty list means no row is
            // selected.
            if (allSelected) {
                setRowSelected(viewHolder.itemView, true, viewHolder.checkBox);
            } else if (selectedIds.size() == 0) {
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.itemView.setBackgroundResource(R.drawable.chat_log_press);
            } else {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                if (selectedIds.contains(id)) {
                    setRowSelected(viewHolder.itemView, true, viewHolder.checkBox);
                } else {
                    setRowSelected(viewHolder.itemView, false, viewHolder.checkBox);
                }
            }

            chatLog.getPacketId();
            chatSendingType = chatLog.getChatSendingType();
            String msg = chatLog.getMessage();
            long time2 = chatLog.getDate();
            time = DateUtils.getShowableCallChatTime(time2);

            viewHolder.timeText.setText(time);
            // Type 20 and 22 rows use the single profile image. Type 21 rows use the group cover
            // and member images through bindGroupRow.
            switch (chatLog.getChatType()) {
                case 20:
                case 22:
                    viewHolder.groupMemberImage.setVisibility(View.GONE);
                    viewHolder.groupLogImage.setVisibility(View.GONE);
                    viewHolder.profileImage.setVisibility(View.VISIBLE);


                    // Counter visibility must be set before the styling below, which reads it to
                    // choose unread or read colours.
                    if (ChatCounterStore.getInstance().containsKey(userTableId, chatLog.getDisplayNameId())) {
                        viewHolder.counterText.setVisibility(View.VISIBLE);
                        viewHolder.counterText.setText("" + ChatCounterStore.getInstance().get(userTableId, id));
                    } else {
                        viewHolder.counterText.setVisibility(View.INVISIBLE);
                    }

                    final Profile profile = ChatHelper.setUserImage(id, viewHolder.nameText, viewHolder.profileImage);

                    // a typing state is shown for 3 seconds after it was received
                    boolean isTyping = false;
                    if (typingDtoMap.containsKey(chatLog.getDisplayNameId())) {
                        ChatLogDto tempdtoo = typingDtoMap.get(chatLog.getDisplayNameId());
                        // For example, a typing event dated 2500 ms ago still shows the typing
                        // text. One dated 3000 ms ago or more is removed from the map, and the
                        // last message shows instead.
                        if (System.currentTimeMillis() - tempdtoo.getDate() < 3000) {
                            isTyping = true;
                        } else {
                            isTyping = false;
                            typingDtoMap.remove(chatLog.getDisplayNameId());
                        }
                    }

                    if (isTyping) {
                        // 101 is passed as the message type for the typing text. bindGroupRow
                        // checks the same value to apply the typing colour.
                        ChatHelper.setFriendLogMessage(viewHolder.messageText,
                                activity.getResources().getString(R.string.typing),
                                101,
                                viewHolder.typeImage, id, userTableId, chatLog.getChatSendingType());
                        viewHolder.typeImage.setImageResource(R.drawable.chat_log_text_sent);
                    } else {
                        if (chatSendingType == 11) {
                            viewHolder.typeImage.setImageResource(R.drawable.chat_log_text_sent);
                            ChatHelper.setFriendLogMessage(viewHolder.messageText, msg,
                                    chatLog.getMessageType(),
                                    viewHolder.typeImage, id, userTableId, chatLog.getChatSendingType());
                        } else {
                            viewHolder.typeImage.setImageResource(R.drawable.chat_log_text_received);
                            ChatHelper.setFriendLogMessage(viewHolder.messageText, msg,
                                    chatLog.getMessageType(),
                                    viewHolder.typeImage, id, userTableId, chatLog.getChatSendingType());

                        }


                        final long finalFriendId = id;
                        // Acts only for message type 16. Call types 4, 5 and 6 start a video call;
                        // any other starts a voice call. In page mode the call is placed from the
                        // default page's id and profile type. Otherwise a contact of profile type
                        // 1 is called directly, and any other type has its id and full name passed
                        // in later arguments.
                        viewHolder.typeImage.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {

                                    String msg = chatLog.getMessage();
                                    int msgType = chatLog.getMessageType();

                                    if (msgType == 16) {
                                        int callType = ChatUtils.getCallTypeInt(msg);
                                        long callId = finalFriendId;
                                        if (isPageMode) {
                                            if (callType == 4 || callType == 6 || callType == 5) {
                                                ShareHelper.debugLog("ChatLogListRecyclerViewAdapter", "i am PAGE videocalling a person");
                                                CallStarter.startVideoCall(callId, "", activity, UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage().getUserTableId(), UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage().getProfileType(), 0, 0);
                                            } else {
                                                ShareHelper.debugLog("ChatLogListRecyclerViewAdapter", "i am PAGE calling a person");
                                                CallStarter.startFriendCallActivity(callId, "", activity, UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage().getUserTableId(), UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage().getProfileType(), 0, 0);
                                            }
                                        } else {
                                            if (profile.getProfileType() == 1) {
                                                if (callType == 4 || callType == 6 || callType == 5) {
                                                    ShareHelper.debugLog("ChatLogListRecyclerViewAdapter", "i am person calling a person");
                                                    CallStarter.startVideoCall(callId, activity);
                                                } else {
                                                    ShareHelper.debugLog("ChatLogListRecyclerViewAdapter", "i am person calling a person");
                                                    CallStarter.startFriendCallActivity(callId, activity);
                                                }
                                            } else {
                                                if (callType == 4 || callType == 6 || callType == 5) {
                                                    ShareHelper.debugLog("ChatLogListRecyclerViewAdapter", "i am person calling a page");
                                                    CallStarter.startVideoCall(0, profile.getFullName(), activity, 0, 0, callId, profile.getProfileType());
                                                } else {
                                                    ShareHelper.debugLog("ChatLogListRecyclerViewAdapter", "i am person calling a page");
                                                    CallStarter.startFriendCallActivity(0, profile.getFullName(), activity, 0, 0, callId, profile.getProfileType());
                                                }
                                            }
                                        }

                                    }
                                } catch (Exception ex) {
                                    ShareHelper.printStackTrace("ChatLogListRecyclerViewAdapter", ex);
                                }
                            }
                        });
                        // This must come after setOnClickListener, which makes the view clickable
                        // again. Rows of other message types must not react to taps.
                        if (chatLog.getMessageType() != 16) {
                            viewHolder.typeImage.setClickable(false);
                        } else {
                            viewHolder.typeImage.setClickable(true);
                        }

                    }
                    // Read or unread style is chosen from the counter visibility set above. For
                    // type 16 rows, only the name colour changes here.
                    if (viewHolder.counterText.getVisibility() == View.VISIBLE) {

                        if (chatLog.getMessageType() != 16) {
                            viewHolder.nameText.setTextColor(ContextCompat.getColor(App.getContext(), R.color.navigation_bar_text_color));
                            viewHolder.messageText.setTextColor(ContextCompat.getColor(App.getContext(), R.color.chat_log_msg_unread_color));
                            viewHolder.timeText.setTextColor(ContextCompat.getColor(App.getContext(), R.color.chat_log_msg_unread_color));
                        } else {
                            viewHolder.nameText.setTextColor(ContextCompat.getColor(App.getContext(), R.color.navigation_bar_text_color));
                        }
                        viewHolder.nameText.setTypeface(viewHolder.messageText.getTypeface(), Typeface.BOLD);
                        viewHolder.messageText.setTypeface(viewHolder.messageText.getTypeface(), Typeface.BOLD);
                    } else {
                        viewHolder.nameText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                        viewHolder.messageText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                        viewHolder.timeText.setTextColor(ContextCompat.getColor(App.getContext(), R.color.chat_log_msg_read_color));
                        viewHolder.nameText.setTextColor(ContextCompat.getColor(App.getContext(), R.color.navigation_bar_text_color));
                        viewHolder.messageText.setTextColor(ContextCompat.getColor(App.getContext(), R.color.chat_log_msg_read_color));
                    }

                    // Applied last so the typing colour overrides the read or unread colour just
                    // set.
                    if (isTyping) {
                        viewHolder.messageText.setTextColor(ContextCompat.getColor(App.getContext(), R.color.ringIDColor));
                    }

                    break;
                case 21:
                    try {
                        // Set before bindGroupRow, which reads counter visibility to pick the
                        // unread style.
                        if (ChatCounterStore.getInstance().containsKey(userTableId, chatLog.getDisplayNameId())) {
                            viewHolder.counterText.setVisibility(View.VISIBLE);
                            viewHolder.counterText.setText("" + ChatCounterStore.getInstance().get(userTableId, id));
                        } else {
                            viewHolder.counterText.setVisibility(View.INVISIBLE);
                        }

                        // Uses the same 3000 ms typing window as single rows. The group row shows
                        // the typing member's name followed by the is_typing text.
                        ChatLogDto dto = typingDtoMap.get(chatLog.getDisplayNameId());
                        if (dto != null) {
                            if (System.currentTimeMillis() - dto.getDate() < 3000) {
                                Profile tempProfile = ChatUtils.getGroupMemberName(dto.getDisplayNameId(), dto.getSenderId());
                                String name = tempProfile.getFullName();
                                name = name + activity.getResources().getString(R.string.is_typing);
                                bindGroupRow(dto.getDisplayNameId(), dto.getSenderId(), name, viewHolder, 101);
                            } else {
                                typingDtoMap.remove(chatLog.getDisplayNameId());
                                bindGroupRow(chatLog.getDisplayNameId(), chatLog.getSenderId(), chatLog.getMessage(), viewHolder, chatLog.getMessageType());
                            }
                        } else {
                            bindGroupRow(chatLog.getDisplayNameId(), chatLog.getSenderId(), chatLog.getMessage(), viewHolder, chatLog.getMessageType());
                        }
                    } catch (Exception e) {

                    }

                    // This runs even when binding above threw, because the exception is caught and
                    // dropped.
                    if (chatSendingType == 11) {
                        viewHolder.typeImage.setImageResource(R.drawable.chat_log_text_sent);
                    } else {
                        viewHolder.typeImage.setImageResource(R.drawable.chat_log_text_received);
                    }
                    // Group rows never start calls. Setting clickable to false keeps a listener
                    // left by an earlier bind of this recycled holder from firing.
                    viewHolder.typeImage.setClickable(false);
                    break;
            }
            final long chatId = id;

            // Outside selection, a tap opens the conversation: a single chat for type 20, a group
            // chat for type 21, and nothing for type 22. In selection mode a tap toggles the row.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!inSelectionMode && !allSelected) {
                        switch (chatLog.getChatType()) {
                            case 20:
                                ChatLauncher.startSingleFriendChatActivity(activity, chatId, viewHolder.nameText.getText().toString(), false, false, userTableId);
                                break;
                            case 21:
                                ChatLauncher.startGroupChatActivity(activity, chatId, false);
                                break;
                        }
                    } else {
                        toggleSelection(chatLog, viewHolder.itemView, viewHolder.checkBox);
                    }

                }
            });

            // Returning true consumes the long press so the click listener does not also run. The
            // menu opens only outside selection mode.
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (!inSelectionMode) {
                        showItemMenu(chatLog, viewHolder.itemView, viewHolder.checkBox);
                    }
                    return true;
                }
            });


        }
    }

    /**
     * Asks before blocking. The profile is looked up once here and reused by the block action. The
     * right-hand listener does nothing; the left-hand one blocks using this adapter's userTableId.
     */
    final void showBlockConfirm(final long userId) {
        final Profile profile = ChatUtils.getFriendProfileForImage(userId, "", "");
        View.OnClickListener rightListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        };
        View.OnClickListener leftListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatUtils.blockNonFriend(profile.getUserTableId(), profile.getFullName(), profile.getImagePath(), userTableId);
            }
        };
        DialogUtils.showNonCancelableDialogWithDoubleBtn(activity,
                String.format(activity.getString(R.string.profile_want_to_block), profile.getFullName()),
                String.format(activity.getString(R.string.profile_block_text), profile.getFullName()),
                activity.getString(R.string.cancel),
                activity.getString(R.string.yes),
                rightListener,
                leftListener, true);
    }

    /**
     * Deletes one conversation in this order: local history, its unread counter, the ChatManager
     * request, then a reload through the listener. Type 21 uses conversation type 4 with a group
     * id; type 20 uses type 3 with a friend id. The reload is posted to the UI thread.
     */
    final void deleteSingleLog(final ChatLogDto chatLog) {
        ConversationDTO convDTO = new ConversationDTO();
        if (chatLog.getChatType() == 21) {
            convDTO.setConversationType(4);
            convDTO.setGroupId(chatLog.getDisplayNameId());

            chatSmsDatabase.deleteTagChatHistory(chatLog.getDisplayNameId());

            ChatCounterStore.getInstance().remove(userTableId, chatLog.getDisplayNameId());
        } else if (chatLog.getChatType() == 20) {
            convDTO.setConversationType(3);
            convDTO.setFriendId(chatLog.getDisplayNameId());

            chatSmsDatabase.deleteFriendChatHistory(chatLog.getDisplayNameId(), userTableId);

            ChatCounterStore.getInstance().remove(userTableId, chatLog.getDisplayNameId());
        }
        ArrayList<ConversationDTO> tempList = new ArrayList<>();
        tempList.add(convDTO);
        ChatManager.getInstance().deleteConversation(tempList, userTableId);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fetchMoreListener.onFetchMoreData();
            }
        });
    }

    @Override
    public void deleteLog() {
        deleteSelectedLogs();
    }

    /**
     * Shows the progress dialog on the calling thread, then does the matching and deleting on a
     * worker thread.
     */
    private void deleteSelectedLogs() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(activity.getString(R.string.deleting_log));
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (selectedIds == null || selectedIds.size() == 0) {
                } else {
                    ArrayList<ConversationDTO> list = new ArrayList<>();

                    ArrayList<Integer> indexList = new ArrayList<>();

                    // Walks items from the end, so indexList holds positions in descending order.
                    // The inner break records each row at most once, even if its id was selected
                    // twice. An id of 0 never matches.
                    for (int i = items.size() - 1; i >= 0; i--) {
                        for (int j = selectedIds.size() - 1; j >= 0; j--) {
                            long id = selectedIds.get(j);
                            try {
                                long tempId = ((ChatLogDto) items.get(i)).getDisplayNameId();
                                if (id != 0 && tempId != 0 && tempId == id) {
                                    indexList.add(i);
                                    break;
                                }
                            } catch (ClassCastException ignored) {
                            }
                        }
                    }


                    for (int index : indexList) {
                        ChatLogDto chatLog = (ChatLogDto) items.get(index);
                        ConversationDTO convDTO = new ConversationDTO();
                        if (chatLog.getChatType() == 21) {
                            convDTO.setConversationType(4);
                            convDTO.setGroupId(chatLog.getDisplayNameId());

                            chatSmsDatabase.deleteTagChatHistory(chatLog.getDisplayNameId());

                            ChatCounterStore.getInstance().remove(userTableId, chatLog.getDisplayNameId());
                            list.add(convDTO);
                        } else if (chatLog.getChatType() == 20) {
                            convDTO.setConversationType(3);
                            convDTO.setFriendId(chatLog.getDisplayNameId());

                            chatSmsDatabase.deleteFriendChatHistory(chatLog.getDisplayNameId(), userTableId);


                            ChatCounterStore.getInstance().remove(userTableId, chatLog.getDisplayNameId());
                            list.add(convDTO);


                        }
                    }

                    // Nothing is sent when no selected id matched a chat row.
                    if (list.size() > 0) {
                        ChatManager.getInstance().deleteConversation(list, userTableId);
                    }
                    selectedIds.clear();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Selection is cleared and data reloaded only if the dialog is still
                        // showing when the worker finishes.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            clearSelection();
                            fetchMoreListener.onFetchMoreData();
                        }
                    }
                });

            }
        }
        ).start();
    }

    /**
     * Leaves selection mode entirely and hides the toolbar delete option.
     */
    private void clearSelection() {
        selectedIds.clear();
        allSelected = false;
        inSelectionMode = false;
        notifyDataSetChanged();
        disableDeleteOption();
    }


    /**
     * The host depends on the listener type. A GroupChatLogFragment listener requires the activity
     * to be a NewProfileRecycle; a MessageChatLogFragment listener requires a HomeActivity. Any
     * other listener changes no toolbar. disableDeleteOption and updateToolbarTitle follow the
     * same rule.
     */
    final void enableDeleteOption() {
        if (fetchMoreListener instanceof GroupChatLogFragment) {
            UserPageFragment fragment = ((NewProfileRecycle) activity).getUserFragment();
            if (fragment != null) {
                fragment.chatLogBar.enableDisableToolbarDeleteOption(this, fragment.mainLayout, fragment.appBar, fragment.toolbar);
            }
        } else if (fetchMoreListener instanceof MessageChatLogFragment) {
            ((HomeActivity) activity).chatLogDelete.enableDisableToolbarDeleteOption(this, ((HomeActivity) activity).mainLayout, ((HomeActivity) activity).appBar, ((HomeActivity) activity).toolbar);
        }
    }

    private void disableDeleteOption() {
        if (fetchMoreListener instanceof GroupChatLogFragment) {
            UserPageFragment fragment = ((NewProfileRecycle) activity).getUserFragment();
            if (fragment != null) {
                fragment.chatLogBar.disableDeleteToolBarOption();
            }
        } else if (fetchMoreListener instanceof MessageChatLogFragment) {
            ((HomeActivity) activity).chatLogDelete.disableDeleteToolBarOption();
        }
    }

    final void toggleSelection(ChatLogDto chatLog, View v, CheckBox box) {
        if (!selectedIds.contains(chatLog.getDisplayNameId())) {
            selectedIds.add(chatLog.getDisplayNameId());
            setRowSelected(v, true, box);
        } else {
            // The id is a long, so it boxes to Long and remove(Object) runs. It removes by value,
            // not by index.
            selectedIds.remove(chatLog.getDisplayNameId());
            setRowSelected(v, false, box);
        }

        // Deselecting the last selected row leaves selection mode.
        if (selectedIds.size() == 0) {
            inSelectionMode = false;
            disableDeleteOption();
        }

        // allSelected holds only when the count equals items.size(), header and ads included.
        if (selectedIds.size() == items.size()) {
            allSelected = true;
        } else {
            allSelected = false;
        }
        updateToolbarTitle();
        notifyDataSetChanged();
    }


    /**
     * Unselecting unchecks the box but leaves it visible. onBindViewHolder hides it once the
     * selection is empty.
     */
    private void setRowSelected(View v, boolean select, CheckBox box) {
        if (select) {
            box.setVisibility(View.VISIBLE);
            v.setBackgroundColor(activity.getResources().getColor(R.color.chat_log_selected_color));
            box.setChecked(true);
        } else {
            v.setBackgroundResource(R.drawable.chat_log_press);
            box.setChecked(false);
        }
    }

    private void updateToolbarTitle() {
        if (fetchMoreListener instanceof GroupChatLogFragment) {
            UserPageFragment mUserFragment = ((NewProfileRecycle) activity).getUserFragment();
            if (mUserFragment != null) {
                mUserFragment.chatLogBar.updateToolBarUI(selectedIds.size());
            }

        } else if (fetchMoreListener instanceof MessageChatLogFragment) {
            ((HomeActivity) activity).chatLogDelete.updateToolBarUI(selectedIds.size());
        }
    }

    /**
     * With a partial selection, select-all selects every chat row. When the count already equals
     * items.size(), it clears instead. With nothing selected and a non-empty list it does nothing.
     * A false argument always clears.
     */
    @Override
    public void isAllSelect(boolean isAllSelect) {
        if (isAllSelect) {

            if (selectedIds.size() != 0 && selectedIds.size() != items.size()) {
                selectAll();
            } else if (selectedIds.size() == items.size()) {
                clearSelection();
            }
        } else {
            clearSelection();
        }
    }

    /**
     * Replaces all rows, re-adding header and ads first outside page mode. This method does not
     * notify the adapter.
     */
    public void setAdapterData(ArrayList<ChatLogDto> tempList) {
        items.clear();
        if (!isPageMode) {
            addHeaderItem();
            addAdsItem();
        }
        items.addAll(tempList);
    }

    /**
     * Binds a group row. The cover image URL is the group base URL plus the stored cover path. The
     * sender image comes from the logged-in user's profile when senderId is that user, and
     * otherwise from the group member profile.
     */
    private void bindGroupRow(long displayNameId, long senderId, String messageText, ChatLogViewHolder viewHolder, int msgType) {
        Profile tempProfile;
        GroupStore groupStore = new GroupStore();

        String image = groupStore.getGroupCoverImage(displayNameId);

        GroupInfo groupInfo = groupStore.getGroupByTagId(displayNameId);

        viewHolder.groupMemberImage.setVisibility(View.VISIBLE);
        viewHolder.groupLogImage.setVisibility(View.VISIBLE);
        viewHolder.profileImage.setVisibility(View.GONE);
        ChatUtils.setImageAsTarget(ChatUrls.FETCH_Group_BASEURL() + image, viewHolder.groupLogImage, R.drawable.group_chat_cover_image);
        if (senderId == UserHelper.getInstance(App.getContext()).getUserTableId()) {
            String name = UserHelper.getInstance(App.getContext()).getUserProfile().getImagePath();
            ProfileImageUtils.setImageFromProfile(
                    Glide.with(App.getContext()), viewHolder.groupMemberImage,
                    name,
                    UserHelper.getInstance(App.getContext()).getUserProfile().getFullName(),
                    UserHelper.getInstance(App.getContext()).getUserProfile().getProfileColor());
        } else {
            tempProfile = ChatUtils.getGroupMemberName(displayNameId, senderId);
            ProfileImageUtils.setImageFromProfile(
                    Glide.with(App.getContext()), viewHolder.groupMemberImage,
                    tempProfile.getProfileImageWithProperCheck(),
                    tempProfile.getFullName(),
                    tempProfile.getProfileColor());

        }
        String groupName = "";
        viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // A null or empty group name falls back to the group_list string.
        if (groupInfo.getTgn() != null && !groupInfo.getTgn().equals("")) {
            groupName = groupInfo.getTgn();
            viewHolder.nameText.setText(groupName);
        } else {
            groupName = activity.getResources().getString(R.string.group_list);
            viewHolder.nameText.setText(groupName);
        }


        viewHolder.messageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        viewHolder.messageText.setText(messageText);

        // Typing text (101) gets only the accent colour and skips the unread and read styling.
        if (msgType == 101) {
            viewHolder.messageText.setTextColor(ContextCompat.getColor(App.getContext(), R.color.ringIDColor));
        } else {
            if (viewHolder.counterText.getVisibility() == View.VISIBLE) {
                viewHolder.timeText.setTextColor(ContextCompat.getColor(App.getContext(), R.color.chat_log_msg_unread_color));
                viewHolder.nameText.setTypeface(viewHolder.messageText.getTypeface(), Typeface.BOLD);
                viewHolder.nameText.setTextColor(ContextCompat.getColor(App.getContext(), R.color.dark_gray));

                viewHolder.messageText.setTextColor(ContextCompat.getColor(App.getContext(), R.color.chat_log_msg_unread_color));
                viewHolder.nameText.setTypeface(viewHolder.messageText.getTypeface(), Typeface.BOLD);
                viewHolder.messageText.setTypeface(viewHolder.messageText.getTypeface(), Typeface.BOLD);
            } else {
                viewHolder.timeText.setTextColor(ContextCompat.getColor(App.getContext(), R.color.chat_log_msg_read_color));
                viewHolder.nameText.setTextColor(ContextCompat.getColor(App.getContext(), R.color.dark_gray));
                viewHolder.messageText.setTextColor(ContextCompat.getColor(App.getContext(), R.color.chat_log_msg_read_color));
                viewHolder.nameText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                viewHolder.messageText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            }
        }
    }

    /**
     * Removes the first element equal to dto and reinserts it at the first chat-row slot: 0 in
     * page mode, 2 otherwise. The list is then sorted newest date first.
     */
    public void updateItemWithPosition(ChatLogDto dto, int position) {

        items.remove(dto);

        if (isPageMode) {
            items.add(0, dto);
        } else {
            items.add(2, dto);
        }

        // Chat rows are ordered by descending date. Any pair involving a header or ads item
        // compares as 0.
        Collections.sort(items, new Comparator<ChatLogItem>() {
            @Override
            public int compare(ChatLogItem o1, ChatLogItem o2) {
                try {
                    ChatLogDto dto1 = (ChatLogDto) o1;
                    ChatLogDto dto2 = (ChatLogDto) o2;
                    if (dto1.getDate() < dto2.getDate()) {
                        return 1;
                    } else if (dto1.getDate() > dto2.getDate()) {
                        return -1;
                    }
                } catch (ClassCastException e) {
                }
                return 0;
            }
        });
        notifyDataSetChanged();

    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

    }

    private static class ChatLogViewHolder extends RecyclerView.ViewHolder {

        public final TextView nameText;
        public final TextView messageText;
        public final TextView counterText;
        public final TextView timeText;
        public final ImageView typeImage;
        public final ProfileImageView profileImage;
        public final ProfileImageView groupMemberImage;
        final CircleImageView groupLogImage;
        private final CheckBox checkBox;

        public ChatLogViewHolder(final View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.userName);
            messageText = itemView.findViewById(R.id.message);
            counterText = itemView.findViewById(R.id.tag_chat_counter);
            timeText = itemView.findViewById(R.id.rngChatHistoryItemTimeText);
            typeImage = itemView.findViewById(R.id.rngChatHistoryTypeImage);
            profileImage = itemView.findViewById(R.id.profile_image);
            groupMemberImage = itemView.findViewById(R.id.group_member_image);
            groupLogImage = itemView.findViewById(R.id.group_log_profile_img);

            checkBox = itemView.findViewById(R.id.checkBox1);
        }
    }

    private static class AdsViewHolder extends RecyclerView.ViewHolder {

        public AdsViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Called after deletes so the host reloads the list.
     */
    public interface ChatLogAdapterListener {
        void onFetchMoreData();
    }
}
