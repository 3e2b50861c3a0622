/*
 * Shows the owner's conversation list from the local chat database in a RecyclerView, or an
 * empty-state panel with up to five friend suggestions when there are no logs. onCreateView builds
 * the views, loads the first page of 15 logs into chatLogList and calls updateEmptyState, which
 * picks the visible view and pushes chatLogList into the adapter. Chat and packet callbacks do one
 * of three things: patch one matching log in place, change the adapter's shared typing map, or
 * reload the whole page; view changes go through activity.runOnUiThread. Scrolling down to the
 * last item grows the page by five logs, and once every local log is loaded the server is asked
 * for more conversations.
 */
package com.lantazo.messenger.chatlog;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.lantazo.baseclasses.Profile;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ApiKeys;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.database.ChatDatabase;
import chat.message.ChatMessageDTO;
import chat.message.ChatReceiveListener;
import app.prefs.ChatSettings;
import app.prefs.PrefsStore;
import app.chat.ChatHelper;
import app.chat.ChatHistoryRequests;
import app.chat.ChatManager;
import app.chat.ChatUtils;
import app.emoticon.EmoticonDownloader;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.sticker.DefaultShowOnBarEmoticon;
import app.sticker.DefaultStickerHandler;
import app.sticker.StickerUtils;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import app.emoticon.EmoticonManager;

/**
 * Receives chat events, server packets, log updates and adapter fetch requests through the
 * listener interfaces it implements, and routes each of them into chatLogList and the adapter.
 */
public class ChatLogFragment extends VisibleHintFragment implements ChatReceiveListener, View.OnClickListener,
        ChatLogListAdapter.ChatLogAdapterListener, PacketListener, ChatLogUpdateListener {

    LinearLayout noChatLayout;
    ShowChatHeaderWithGroup headerView;
    TextView noChatTextView;
    /**
     * Non-null only while the one-second typing refresh is scheduled; it is cancelled and nulled
     * by the task itself once the typing map is empty, and by onInvisible.
     */
    private Timer typingTimer;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeRefreshLayout swipeRefreshLayoutNoData;
    /**
     * Holds the last positive vertical scroll delta; loading more logs sets it to -1, so the next
     * load needs a fresh downward scroll.
     */
    private int lastScrollDy;
    RecyclerView chatLogRecyclerView, noChatRecyclerView;
    LinearLayoutManager linearLayoutManager;
    ChatLogListAdapter chatLogAdapter = null;
    NoChatAdapter noChatAdapter = null;
    /**
     * Number of logs requested from the database: 0 before the first load, raised to 15 by
     * loadChatLogs, grown by 5 in loadMoreLogs and capped at the database total.
     */
    int loadedLogCount = 0;
    /**
     * Chooses the empty-state variant and is passed to the adapter; when true, loadMoreLogs may
     * also store the log total in preferences.
     */
    protected boolean showAllLogs = false;
    protected Activity activity;
    /**
     * Incoming DTOs whose owner id is nonzero and differs from this value are ignored; an owner id
     * of 0 is always accepted.
     */
    protected long ownerId;
    /**
     * Handed to the adapter by reference. A full reload reassigns it, a paged load merges into it
     * and re-sorts it newest first, and the find methods mutate its entries in place.
     */
    private ArrayList<ChatLogDto> chatLogList = new ArrayList<>();
    /**
     * Set in onCreateView before the first load; loadChatLogs, loadMoreLogs, the find methods and
     * the packet handlers all read it.
     */
    private ChatDatabase chatSmsDatabase;

    // Refreshes the typing indicators every second until no one is typing.
    private synchronized void startTypingTimer() {
        // Only one timer exists at a time; typing events that arrive while it runs only update the
        // map, which the running task picks up.
        if (typingTimer == null) {
            typingTimer = new Timer();
            // The first tick runs at once (delay 0), then every 1000 ms, on the Timer's own
            // background thread.
            typingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (chatLogAdapter != null) {
                        // The redraw is posted to the UI thread because Timer tasks do not run
                        // there; the final tick still redraws once before the timer stops.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (chatLogAdapter != null) {
                                    chatLogAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        // The empty check and the cancel hold the same fragment lock as
                        // startTypingTimer, so a concurrent start sees either the old timer still
                        // set or null, and never a half-cleared state.
                        synchronized (ChatLogFragment.this) {
                            if (chatLogAdapter.getTypingDTOMap().size() < 1) {
                                if (typingTimer != null) {
                                    typingTimer.cancel();
                                    typingTimer = null;
                                }
                            }
                        }
                    }
                }
            }, 0, 1000);
        }
    }

    /**
     * Touches views, so every caller runs it on the UI thread or posts it there; the from argument
     * only feeds the log line. With logs, the empty panel and header are hidden and the adapter is
     * refreshed or created. With none and showAllLogs false, friend suggestions are shown, or a
     * no-chat text when there are no friends to suggest. With showAllLogs true, only the text is
     * shown and the header stays hidden.
     */
    private void updateEmptyState(String from) {
        ShareHelper.infoLog("ChatLogFragment", "noChatViewGone>>>noChatViewGone:" + showAllLogs + ":log size:" + chatLogList.size() + ":from:" + from);
        if (chatLogList.size() > 0) {
            noChatLayout.setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);
            chatLogRecyclerView.setVisibility(View.VISIBLE);

            ShareHelper.errorLog("ChatLogFragment", "logListDataHeader notifyAdapterItemChanged");
            notifyAdapter();
        } else {
            chatLogRecyclerView.setVisibility(View.GONE);
            if (!showAllLogs) {
                headerView.setVisibility(View.VISIBLE);
                noChatLayout.setVisibility(View.VISIBLE);
                ArrayList<FriendChatItem> dtoList = buildNoChatFriendList();
                ShareHelper.debugLog("ChatLogFragment", "dtoList list" + dtoList.size());
                if (dtoList.size() > 0) {
                    noChatRecyclerView.setVisibility(View.VISIBLE);
                    // An empty FriendChatItem is appended after the real friends; for example,
                    // three suggested friends give four adapter items.
                    dtoList.add(new FriendChatItem());
                    // A new NoChatAdapter is built on every empty-state pass rather than reused.
                    noChatAdapter = new NoChatAdapter(activity, ownerId);
                    noChatAdapter.setAdapterData(dtoList);
                    noChatRecyclerView.setAdapter(noChatAdapter);
                } else {
                    noChatTextView.setText(activity.getResources().getString(R.string.no_chat_log_without_text));
                }
            } else {
                headerView.setVisibility(View.GONE);
                noChatLayout.setVisibility(View.VISIBLE);
                noChatTextView.setText(activity.getResources().getString(R.string.no_chat_log_without_text));
            }
        }
    }

    /**
     * Starts an emoticon download only when the manager's list is already non-empty, and installs
     * the default remote stickers whenever the preference under defaultStickerKey is false or
     * absent.
     */
    private void downloadEmoticonsAndStickers() {
        if (EmoticonManager.getInstance().getEmoticonList().size() > 0) {
            EmoticonDownloader emoticonObj = new EmoticonDownloader();
            emoticonObj.downloadEmoticonFromServer("ChatLogFragment");
        }
        if (!PrefsStore.getBoolean(StickerUtils.defaultStickerKey, false)) {
            new DefaultStickerHandler(App.getContext(), true).setDefaultRemoteSticker();
        }
    }

    /**
     * Both onAttach overloads store the host; this one casts the Context, so the host must be an
     * Activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Action 1029 patches or reloads a friend conversation and 1030 a group one, both through the
     * update-path lookup by packet id. Other actions are ignored, and any exception thrown while
     * handling is caught and dropped.
     */
    @Override
    public void onChatLogUpdate(int action, ChatMessageDTO logUpdateDTO) {
        try {
            if (activity.isFinishing()) {
                return;
            }
            switch (action) {
                case 1029:
                    handleFriendChatLogUpdate(logUpdateDTO, false);
                    break;
                case 1030:
                    handleGroupChatLogUpdate(logUpdateDTO, false);
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dispatches chat events by action code: 5 and 6 add or remove a typing entry keyed by user
     * id, 62 and 63 do the same keyed by group tag id, 19 runs the received-path friend update,
     * 113 redraws the list, and -114 shows a short snackbar. The owner check runs here for -115,
     * 5, 6 and -114, inside handleFriendChatLogUpdate for 19, and not at all for 62, 63 and 113.
     */
    @Override
    public void onChatReceive(int action, ChatMessageDTO dto) {
        if (activity.isFinishing()) {
            return;
        }
        if (dto == null) return;
        switch (action) {
            case -115:
                // Action -115 only goes through the owner check and then does nothing more.
                if (dto.getOwnerId() != 0 && dto.getOwnerId() != ownerId) return;
                break;
            case 5:
                if (dto.getOwnerId() != 0 && dto.getOwnerId() != ownerId) return;
                if (chatLogAdapter != null) {
                    long senderId = dto.getUserId();
                    ConcurrentHashMap<Long, ChatLogDto> typingMap = chatLogAdapter.getTypingDTOMap();
                    if (typingMap.containsKey(senderId)) {
                        // A repeated typing event from the same sender only refreshes the
                        // timestamp, so the map holds at most one entry per user id.
                        typingMap.get(senderId).setDate(System.currentTimeMillis());
                    } else {
                        ChatLogDto typingStatusDTO = new ChatLogDto();
                        typingStatusDTO.setDisplayNameId(senderId);
                        typingStatusDTO.setDate(System.currentTimeMillis());
                        typingMap.put(senderId, typingStatusDTO);
                    }
                    startTypingTimer();
                }
                break;
            case 62:
                if (chatLogAdapter != null) {
                    long groupId = dto.getTagId();
                    ConcurrentHashMap<Long, ChatLogDto> typingMap = chatLogAdapter.getTypingDTOMap();
                    if (typingMap.containsKey(groupId)) {
                        ChatLogDto dtoTyping = typingMap.get(groupId);
                        dtoTyping.setDate(System.currentTimeMillis());
                        // A group entry keeps the latest typer as senderId; for example, two
                        // members typing in group 9 share the single entry keyed 9, and it holds
                        // whoever typed last.
                        dtoTyping.setSenderId(dto.getUserId());
                    } else {
                        ChatLogDto dtoTyping = new ChatLogDto();
                        dtoTyping.setDisplayNameId(groupId);
                        dtoTyping.setSenderId(dto.getUserId());
                        dtoTyping.setDate(System.currentTimeMillis());
                        typingMap.put(groupId, dtoTyping);
                    }
                    startTypingTimer();
                }
                break;
            case 6:
                if (dto.getOwnerId() != 0 && dto.getOwnerId() != ownerId) {
                    return;
                }
                if (chatLogAdapter != null) {
                    // The timer notices an empty map at its next tick and stops itself.
                    chatLogAdapter.getTypingDTOMap().remove(dto.getUserId());
                }
                break;
            case 63:
                if (chatLogAdapter != null) {
                    // Removal uses the tag id, the same key action 62 used to add the entry.
                    chatLogAdapter.getTypingDTOMap().remove(dto.getTagId());
                }
                break;
            case 19:
                handleFriendChatLogUpdate(dto, true);
                break;
            case 113:
                onlyNotify();
                break;
            case -114:
                if (dto.getOwnerId() != 0 && dto.getOwnerId() != ownerId) return;
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Visibility is checked when the posted runnable runs on the UI
                                // thread, not when the event arrived; failures while showing the
                                // snackbar are dropped.
                                if (isResumedAndVisible()) {
                                    Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.no_more_conv), Snackbar.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ShareHelper.infoLog("ChatLogFragment", "onCreateView");
        // Falls back to getActivity when neither onAttach overload has stored the host.
        if (activity == null) {
            activity = getActivity();
        }
        // Inflated with a null parent and attachToRoot false; the fragment attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.chat_log_layout, null, false);
        initViews(view);

        // Must be set before loadChatLogs below, which queries it.
        chatSmsDatabase = ChatDatabase.getChatSmsDatabaseInstance();
        ChatUtils.addDefaultBackgroundToDb(ChatSettings.loadDefaultChatBg());
        downloadEmoticonsAndStickers();

        if (!StickerUtils.defaultStickerReset) {
            DefaultShowOnBarEmoticon defaultShowOnBarEmoticon = new DefaultShowOnBarEmoticon(App.getContext());
            defaultShowOnBarEmoticon.setDefaultShowOnBarEmoticon();
        }
        // loadedLogCount is still 0 here, so loadChatLogs raises it to 15 for the first page; a
        // failure in the load or the view update is dropped and leaves the views as initViews set
        // them up.
        try {
            loadChatLogs(false, ownerId);
            updateEmptyState("onCreateView");
        } catch (Exception e) {
        }
        try {
            // updateFileFailedMessage runs on a plain new thread that is not tied to the
            // fragment's lifecycle.
            new Thread() {
                public void run() {
                    ShareHelper.debugLog("ChatLogFragment", "updateFileFailedMessage>>>starting");
                    MessageViewFactory.updateFileFailedMessage();
                }
            }.start();
        } catch (Exception ex) {
        }
        // Leaves the page size at 15 whatever happened in the load above.
        loadedLogCount = 15;
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Adapter callback: rereads the current page size from scratch on the caller's thread (the
     * page does not grow), then posts the view update.
     */
    @Override
    public void onFetchMoreData() {
        loadChatLogs(false, ownerId);
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        updateEmptyState("onFetchMoreData");
                    }
                }
            });
        }
    }

    @Override
    protected void onInvisible() {
        // Leaving the tab drops every typing entry and redraws, so no indicator from before stays
        // on screen; a later typing event still restarts the timer while the fragment is hidden.
        if (chatLogAdapter != null) {
            chatLogAdapter.getTypingDTOMap().clear();
            chatLogAdapter.notifyDataSetChanged();
        }
        if (typingTimer != null) {
            typingTimer.cancel();
            typingTimer = null;
        }
    }

    @Override
    public void onLocalDataReceived(int action, Object value) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Action 328 requests a user's details only when that user has a local chat log for this
     * owner; action 204 carries user details and redraws the list when that user has a log.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        if (activity.isFinishing()) {
            return;
        }
        JSONObject jObject = packet.getJsonObject();
        switch (packet.getAction()) {
            case 328:
                long utId = jObject.optLong("utId");
                if (utId != 0) {
                    if (chatSmsDatabase.isExistChatLog(utId, ownerId)) {
                        RequestSender.sendUserDetailsRequest(utId);
                    }
                }
                break;
            case 204:
                try {
                    JSONObject ob = jObject.getJSONObject(ApiKeys.USER_DETAILS);
                    // Reuses the utId declared in case 328, since all cases of a switch share one
                    // scope; a parse failure is dropped and nothing is redrawn.
                    utId = ob.optLong("utId");
                    boolean isUpdate = chatSmsDatabase.isExistChatLog(utId, ownerId);
                    if (isUpdate) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!activity.isFinishing()) {
                                    if (chatLogAdapter != null) {
                                        chatLogAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reselecting the tab scrolls to position 0, the newest log given the date sort, and reports
     * the click as handled.
     */
    @Override
    public boolean onSelectedTabClicked() {
        if (chatLogRecyclerView != null) {
            linearLayoutManager.scrollToPosition(0);
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onVisible() {
        try {
            // Clears the owner's leftover counters only when the store holds any; errors are
            // dropped, so the redraw below still runs.
            if (ChatCounterStore.getInstance().size(ownerId) > 0) {
                ChatCounterStore.getInstance().clearGarbageCounter(ownerId);
            }
        } catch (Exception ex) {
        }
        if (chatLogAdapter != null) {
            chatLogAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts notifyAdapter to the UI thread; nothing happens while no activity is stored.
     */
    public void onlyNotify() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        notifyAdapter();
                    }
                }
            });
        }
    }

    /**
     * The adapter is created on the first call and only rebound after that; the rebind is needed
     * because a full reload in loadChatLogs puts a different list object into chatLogList.
     */
    private void notifyAdapter() {
        if (chatLogAdapter != null) {
            chatLogAdapter.setAdapterData(chatLogList);
            chatLogAdapter.notifyDataSetChanged();
        } else {
            chatLogAdapter = new ChatLogListAdapter(activity, this, ownerId, showAllLogs);
            chatLogAdapter.setAdapterData(chatLogList);
            chatLogRecyclerView.setAdapter(chatLogAdapter);
        }
    }

    /**
     * Reads the newest loadedLogCount logs for the owner. With isAddViewMove false, the list
     * becomes the query result. With true, each row replaces the entry with the same display-name
     * id or is appended, so entries missing from the result stay. Any exception is dropped and the
     * view is not touched. The ownerId parameter shadows the field, and every caller passes the
     * field.
     */
    private void loadChatLogs(boolean isAddViewMove, long ownerId) {
        try {
            // Force first load to page size.
            if (loadedLogCount < 15) {
                loadedLogCount = 15;
            }
            ArrayList<ChatLogDto> logList = chatSmsDatabase.getAllChatLog(loadedLogCount, ownerId);
            if (isAddViewMove) {
                for (ChatLogDto chatLogDto : logList) {
                    if (!replaceExistingLog(chatLogDto)) {
                        chatLogList.add(chatLogDto);
                    }
                }
            } else {
                chatLogList = new ArrayList<>();
                chatLogList = logList;
            }
            // Larger dates come first; for example, dates 300, 100, 200 sort to 300, 200, 100, so
            // position 0 is always the newest after a load.
            Collections.sort(chatLogList, new Comparator<ChatLogDto>() {
                @Override
                public int compare(ChatLogDto chatLogDto1, ChatLogDto chatLogDto2) {
                    if (chatLogDto1.getDate() < chatLogDto2.getDate()) {
                        return 1;
                    } else if (chatLogDto1.getDate() > chatLogDto2.getDate()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Rereads the current page on the caller's thread and posts only the view update; the fallback
     * whenever one entry cannot be patched.
     */
    private void reloadAllChatLogs() {
        loadChatLogs(false, ownerId);
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        updateEmptyState("fetchAllChatLogUiThread");
                    }
                }
            });
        }
    }

    /**
     * Patches one friend conversation in place when it can be matched and otherwise reloads the
     * page; a null packet id always reloads. With isRecieved, an entry matches only if the DTO
     * contains that entry's packet id. Otherwise an entry matches on user or friend id alone and
     * is refreshed from the row stored under the DTO's packet id.
     */
    private void handleFriendChatLogUpdate(ChatMessageDTO dto, boolean isRecieved) {
        if (dto.getOwnerId() != 0 && dto.getOwnerId() != ownerId) {
            return;
        }
        if (dto.getPacketID() == null) {
            ShareHelper.debugLog("DELETE_CALL_LOG", "friendChatLogUpdate>>>fetchAllChatLogUiThread 1");
            reloadAllChatLogs();
            return;
        }
        ChatLogDto chatLogDto;
        if (isRecieved) {
            chatLogDto = findExistingLogByUser(dto.getUserId(), dto.getFriendId(), dto);
        } else {
            chatLogDto = findLogByUserAndPacket(dto.getUserId(), dto.getFriendId(), dto.getPacketID());
        }
        if (chatLogDto != null) {
            final ChatLogDto updatedLog = chatLogDto;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!activity.isFinishing()) {
                            // The matched object already sits in chatLogList with its fields
                            // updated; the adapter receives it with position 0, and any exception
                            // here, including one from a missing adapter, is dropped.
                            chatLogAdapter.updateItemWithPosition(updatedLog, 0);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            ShareHelper.debugLog("DELETE_CALL_LOG", "friendChatLogUpdate>>>fetchAllChatLogUiThread 2");
            reloadAllChatLogs();
        }
    }

    /**
     * Walks the friend id map in its key order and keeps profiles with friendship status 1 and a
     * contact type other than 3. The cap is checked before each lookup, so at most five friends
     * are added however many qualify.
     */
    private ArrayList<FriendChatItem> buildNoChatFriendList() {
        ArrayList<FriendChatItem> friendChatItemList = new ArrayList<>();
        for (long utId : UserHelper.getInstance(App.getContext()).getFriendUtidMap().keySet()) {
            if (friendChatItemList.size() >= 5) {
                break;
            }
            Profile profile = UserHelper.getInstance(App.getContext()).getFriendProfile(utId);
            if (profile.getFriendShipStatus() == 1 && profile.getContactType() != 3) {
                FriendChatItem friendChatItem = new FriendChatItem();
                friendChatItem.setFriendId(profile.getUserTableId());
                friendChatItem.setName(profile.getFullName());
                friendChatItem.setImagePath(profile.getProfileImagePathCrop());
                friendChatItem.setProfileColor(profile.getProfileColor());
                friendChatItemList.add(friendChatItem);
            }
        }
        return friendChatItemList;
    }

    /**
     * Group counterpart of handleFriendChatLogUpdate, keyed by the tag id, with the same null
     * packet id reload and the same fallback; onChatLogUpdate always passes false, so from there
     * only the tag-and-packet lookup runs.
     */
    private void handleGroupChatLogUpdate(ChatMessageDTO dto, boolean checkExistDeleteLog) {
        if (dto.getOwnerId() != 0 && dto.getOwnerId() != ownerId) {
            return;
        }
        if (dto.getPacketID() == null) {
            ShareHelper.debugLog("DELETE_CALL_LOG", "friendChatLogUpdate>>>fetchAllChatLogUiThread 1");
            reloadAllChatLogs();
            return;
        }
        ChatLogDto chatLogDto;
        if (checkExistDeleteLog) {
            chatLogDto = findExistingLogByTag(dto.getTagId(), dto);
        } else {
            chatLogDto = findLogByTagAndPacket(dto.getTagId(), dto.getPacketID());
        }
        if (chatLogDto != null) {
            final ChatLogDto updatedLog = chatLogDto;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!activity.isFinishing()) {
                            chatLogAdapter.updateItemWithPosition(updatedLog, 0);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            reloadAllChatLogs();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Gives the log list a vertical LinearLayoutManager and the friend suggestions a three-column
     * grid, then wires scroll paging and the two pull-to-refresh handlers.
     */
    private void initViews(View view) {
        noChatLayout = (LinearLayout) view.findViewById(R.id.noDataYet);
        noChatTextView = (TextView) view.findViewById(R.id.noChatYetTxt);
        headerView = (ShowChatHeaderWithGroup) view.findViewById(R.id.show_group_list);
        noChatLayout.setOnClickListener(this);
        chatLogRecyclerView = (RecyclerView) view.findViewById(R.id.chat_log_recy_view);
        noChatRecyclerView = (RecyclerView) view.findViewById(R.id.no_chat_recycleview);

        linearLayoutManager = new LinearLayoutManager(activity);
        chatLogRecyclerView.setLayoutManager(linearLayoutManager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            chatLogRecyclerView.setNestedScrollingEnabled(true);
        }
        noChatRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        noChatRecyclerView.setHasFixedSize(true);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        swipeRefreshLayoutNoData = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayoutNoData);
        swipeRefreshLayoutNoData.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        // Paging starts when the scroll state changes with the last item fully visible and the
        // stored dy positive. For example, a downward fling to the end stores dy 40, the next
        // state change sees 40 > 0 and loads, and a later state change at the same spot sees -1
        // and does nothing.
        chatLogRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                boolean allowLoad = false;
                if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == (chatLogRecyclerView.getAdapter().getItemCount() - 1)) {
                    allowLoad = true;
                }
                if (ChatLogFragment.this.isResumedAndVisible() && allowLoad) {
                    if (lastScrollDy > 0) {
                        lastScrollDy = -1;
                        loadMoreLogs();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    lastScrollDy = dy;
                }
            }
        });
        // Asks the server to sync conversations and broadcasts action 6030 with no payload, then
        // hides the spinner at once without waiting for a reply.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ChatHistoryRequests.sendSyncConversationRequest(ownerId);
                PacketQueueProcessor.getInstance().notifyDataReceiveListener(6030, null);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // The empty-state refresh requests the conversation list only while resumed and visible;
        // the spinner is stopped right away in either case.
        swipeRefreshLayoutNoData.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isResumedAndVisible()) {
                    ChatManager.getInstance().getConversationList("ChatLogFragment", ownerId);
                }
                swipeRefreshLayoutNoData.setRefreshing(false);
            }
        });
    }

    /**
     * Linear search by display-name id; only the first match is replaced, and the method then
     * returns true.
     */
    private boolean replaceExistingLog(ChatLogDto chatLogDto) {
        for (int i = 0; i < chatLogList.size(); i++) {
            if (chatLogList.get(i).getDisplayNameId() == chatLogDto.getDisplayNameId()) {
                chatLogList.set(i, chatLogDto);
                return true;
            }
        }
        return false;
    }

    /*
    * logDao exist on chat_log table and message exist on chat delete exist
    * */
    private ChatLogDto findExistingLogByUser(long userId, long friendId, ChatMessageDTO dto) {
        // Takes the first entry whose display-name id equals either id and keeps looking when the
        // DTO does not contain that entry's packet id. A match is refreshed from the database row
        // for its own packet id when that row exists. Null means no match, which makes the caller
        // reload.
        for (int i = 0; i < chatLogList.size(); i++) {
            if (chatLogList.get(i).getDisplayNameId() == userId || chatLogList.get(i).getDisplayNameId() == friendId) {
                ChatLogDto chatLogDto = chatLogList.get(i);
                String packetId = chatLogDto.getPacketId();
                if (ChatHelper.isContain(dto, packetId)) {
                    ShareHelper.debugLog("CHAT_LOG_FRAGMENT", "isExistDeletedLog  exist");
                    ChatLogDto logUpdateDTO = chatSmsDatabase.getChatLogByPacketId(packetId);
                    if (logUpdateDTO != null) {
                        chatLogDto.updateLogDto(logUpdateDTO);
                    }
                    return chatLogDto;
                }

            }
        }
        return null;
    }

    /**
     * Same check as the user version, but matching only the group tag id.
     */
    private ChatLogDto findExistingLogByTag(long tagId, ChatMessageDTO dto) {
        for (int i = 0; i < chatLogList.size(); i++) {
            if (chatLogList.get(i).getDisplayNameId() == tagId) {
                ChatLogDto chatLogDto = chatLogList.get(i);
                String packetId = chatLogDto.getPacketId();
                if (ChatHelper.isContain(dto, packetId)) {
                    ChatLogDto logUpdateDTO = chatSmsDatabase.getChatLogByPacketId(packetId);
                    if (logUpdateDTO != null) {
                        chatLogDto.updateLogDto(logUpdateDTO);
                    }
                    return chatLogDto;
                }

            }
        }
        return null;
    }

    /**
     * Returns the first entry for either id, refreshed from the row stored under the incoming
     * packet id; when no such row exists the entry is returned unchanged, so the caller still
     * patches instead of reloading.
     */
    private ChatLogDto findLogByUserAndPacket(long userId, long friendId, String packetId) {
        for (int i = 0; i < chatLogList.size(); i++) {
            if (chatLogList.get(i).getDisplayNameId() == userId || chatLogList.get(i).getDisplayNameId() == friendId) {
                ChatLogDto chatLogDto = chatLogList.get(i);
                ChatLogDto logUpdateDTO = chatSmsDatabase.getChatLogByPacketId(packetId);
                if (logUpdateDTO != null) {
                    chatLogDto.updateLogDto(logUpdateDTO);
                }
                return chatLogDto;
            }
        }
        return null;
    }

    /**
     * Group form: the first entry with the tag id, refreshed from the incoming packet's row when
     * that row exists.
     */
    private ChatLogDto findLogByTagAndPacket(long tagId, String packetId) {
        for (int i = 0; i < chatLogList.size(); i++) {
            if (chatLogList.get(i).getDisplayNameId() == tagId) {
                ChatLogDto chatLogDto = chatLogList.get(i);
                ChatLogDto logUpdateDTO = chatSmsDatabase.getChatLogByPacketId(packetId);
                if (logUpdateDTO != null) {
                    chatLogDto.updateLogDto(logUpdateDTO);
                }
                return chatLogDto;
            }
        }
        return null;
    }

    /**
     * Runs only while resumed and visible, from the scroll listener on the UI thread, so the count
     * query and the merge run there too. The page grows by five and is capped at the database
     * total; for example, with 32 logs stored, 30 loaded becomes 32 and 20 loaded becomes 25.
     */
    private void loadMoreLogs() {
        if (this.isResumedAndVisible()) {
            int chatLogCount = chatSmsDatabase.getChatLogCount(ownerId);
            if (showAllLogs) {
                int conversationLimit = MessageViewFactory.getConversationLimit(ownerId);
                if (conversationLimit == 0) {
                    // Only with showAllLogs and a conversation limit of 0 is the current total
                    // stored under l_c_count_page.
                    PrefsStore.putInt("l_c_count_page", chatLogCount);
                }

            }
            if (loadedLogCount + 5 > chatLogCount) {
                loadedLogCount = chatLogCount;
            } else {
                loadedLogCount += 5;
            }

            // Once every local log is covered, the last local rows are merged in and the server is
            // asked for more conversations. The throttle key combines owner and total, e.g. "7_32",
            // so a changed total allows a new request.
            if (loadedLogCount == chatLogCount) {
                if (!ThrottledToast.isRecentRequested(ownerId + "_" + chatLogCount)) {
                    // need to fetch more logs
                    ChatManager.getInstance().getConversationList("ChatLogFragment", ownerId);
                }
                loadChatLogs(true, ownerId);
                updateEmptyState("swipeRefreshLayout");
                return;
            }

            // Below the total, the larger page is merged with isAddViewMove true, which keeps the
            // entries already in the list before the view updates.
            loadChatLogs(true, ownerId);
            updateEmptyState("swipeRefreshLayout");
        }
    }
}
