/*
 * Shows the chat logs stored for one sender in a RecyclerView, newest first, and hands an optional
 * forward payload to the RecentChatAdapter that draws them. A caller first stores a forward type,
 * payload and sender id through one of the setForward methods. onStart then loads the logs on a
 * background thread, sorts and filters them, and switches to the UI thread to show either the list
 * or an empty view. The adapter is built on the first non-empty load, and only then is the stored
 * payload passed to it; later loads just replace its data, so the setters must run before that
 * first load.
 */
package com.lantazo.messenger.recent;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;

import app.chat.database.ChatDatabase;
import chat.message.ChatMessageDTO;
import com.lantazo.messenger.chatlog.ChatLogDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import app.chat.ChatConstants;

public class ChatLogFragment extends VisibleHintFragment implements View.OnClickListener {

    /**
     * Replaced as a whole on the UI thread by each load; it is never edited in place.
     */
    private ArrayList<ChatLogDto> chatLogs;
    RecyclerView chatLogRecyclerView;
    RecyclerView noChatRecyclerView;
    LinearLayout emptyView;
    LinearLayoutManager layoutManager;

    RecentChatAdapter adapter = null;
    /**
     * Stays 0 until a setter runs; notifyAdapter compares it with ChatConstants values, and
     * loadChatLogs compares it with 3.
     */
    private int forwardType = 0;
    long senderId;
    private ChatMessageDTO forwardMessage;
    /**
     * Starts empty so the size check in notifyAdapter works when no image paths were given; the
     * setter swaps in the caller's list itself.
     */
    private ArrayList<String> forwardImagePaths = new ArrayList<>();
    private String forwardText;

    MediaDTO forwardMediaDTO;
    ImageDto forwardFeedItem;
    private String forwardLink;

    public void removePadding() {
        if (chatLogRecyclerView != null) {
            chatLogRecyclerView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Stores no payload, matching the branch in notifyAdapter that passes the adapter only the
     * type and sender id.
     */
    public void setForwardGiftMessageIfNecessary(int messageType, long senderId) {
        forwardType = messageType;
        this.senderId = senderId;

    }

    @Override
    protected void onInvisible() {

    }

    public void setForwardMessageIfNecessary(int messageType, ChatMessageDTO message, long senderId) {
        forwardType = messageType;
        this.forwardMessage = message;
        this.senderId = senderId;

    }

    public void setForwardMediaDTOIfNecessary(int messageType, MediaDTO mediaDTO, long senderId) {
        forwardType = messageType;
        this.forwardMediaDTO = mediaDTO;
        this.senderId = senderId;

    }

    public void setForwardImageVideoMessageFromFeed(int messageType, ArrayList<String> mediaPaths, long senderId, String mediaCaption) {
        this.forwardType = messageType;
        this.forwardImagePaths = mediaPaths;
        this.senderId = senderId;
        this.forwardText = mediaCaption;

    }

    public void setForwardLinkMessageFromFeed(int messageType, String link, long senderId) {
        forwardType = messageType;
        this.forwardLink = link;
        this.senderId = senderId;

    }

    public void setForwardImageDTOIfNecessary(int messageType, ImageDto forwardFeedItem, long senderId) {
        forwardType = messageType;
        this.forwardFeedItem = forwardFeedItem;
        this.senderId = senderId;

    }

    @Override
    public void onClick(View v) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // chatLogs is reset each time a view is created, so it is never null once onStart runs
        // loadChatLogs.
        View rootView = inflater.inflate(R.layout.chat_log_layout, container, false);
        chatLogs = new ArrayList<>();
        initViews(rootView);
        return rootView;
    }

    /**
     * The layout manager is made here, but it is attached in loadChatLogs only when there are logs
     * to show.
     */
    private void initViews(View view) {
        emptyView = view.findViewById(R.id.noDataYet);
        emptyView.setOnClickListener(this);
        chatLogRecyclerView = (RecyclerView) view.findViewById(R.id.chat_log_recy_view);
        noChatRecyclerView = (RecyclerView) view.findViewById(R.id.no_chat_recycleview);
        layoutManager = new LinearLayoutManager(getActivity());
        // Refresh is turned off, so logs reload only from onStart.
        view.findViewById(R.id.swipeRefreshLayout).setEnabled(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onStart() {
        super.onStart();
        loadChatLogs();
    }

    /**
     * Builds the adapter once and refreshes it after that; the payload branches run only on
     * creation.
     */
    private void notifyAdapter() {

        if (adapter != null) {
            adapter.setAdapterData(chatLogs);
            adapter.notifyDataSetChanged();
            // A new view from onCreateView brings a new RecyclerView, while the adapter field
            // outlives it, so the adapter is attached again when it is missing.
            if (chatLogRecyclerView.getAdapter() != adapter) {
                chatLogRecyclerView.setAdapter(adapter);
            }
        } else {
            adapter = new RecentChatAdapter(getActivity());
            // Only one payload is passed. For chatMediaSpanCount the first non-null one wins, in
            // this order: media, feed item, link, then a non-empty list of image paths.
            if (forwardType == ChatConstants.chatMediaColumns && forwardMessage != null) {
                adapter.setForwardSharedMessage(forwardType, forwardMessage, senderId);

            } else if (forwardType == ChatConstants.chatMediaSpanCount) {
                if (forwardMediaDTO != null) {
                    adapter.setForwardMediaMessage(forwardType, forwardMediaDTO, senderId);
                } else if (forwardFeedItem != null) {
                    adapter.setForwardFeedMessage(forwardType, forwardFeedItem, senderId);
                } else if (forwardLink != null) {
                    adapter.setForwardLinkMessageFromFeed(forwardType, forwardLink, senderId);
                } else if (forwardImagePaths.size() > 0) {
                    adapter.setForwardImageVideoMessageFromFeed(forwardType, forwardImagePaths, senderId, forwardText);
                }
            } else if (forwardType == ChatConstants.chatMediaPadding) {
                adapter.setForwardGiftMessageIfNecessary(forwardType, senderId);
            }
            adapter.setAdapterData(chatLogs);
            chatLogRecyclerView.setAdapter(adapter);
        }

    }

    /**
     * Reads the database off the UI thread and posts the result back, so views are only touched on
     * the UI thread.
     */
    private void loadChatLogs() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Queries by senderId, so a setter must store it before onStart runs.
                    final ArrayList<ChatLogDto> logs = ChatDatabase.getChatSmsDatabaseInstance().getAllChatLog(senderId);//all chatLogDtoList with proper senderId

                    // Sorts in descending date order: dates 100, 300 and 200 come out as 300, 200,
                    // 100.
                    Collections.sort(logs, new Comparator<ChatLogDto>() {
                        public int compare(ChatLogDto lhs, ChatLogDto rhs) {
                            if (lhs.getDate() < rhs.getDate()) {
                                return 1;
                            } else if (lhs.getDate() > rhs.getDate()) {
                                return -1;
                            } else {
                                return 0;
                            }
                        }
                    });
                    // When the forward type is 3, entries with chat type 21 are dropped. This is
                    // the chat type that ForwardGroupListFragment gives its group targets.
                    if (forwardType == 3) {
                        Iterator<ChatLogDto> it = logs.iterator();
                        while (it.hasNext()) {
                            ChatLogDto dto = it.next();
                            if (dto.getChatType() == 21) {
                                it.remove();
                            }
                        }
                    }

                    // If the fragment has been detached, getActivity() returns null and the loaded
                    // logs are thrown away.
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chatLogs = logs;
                                if (chatLogs.size() > 0) {
                                    emptyView.setVisibility(View.GONE);
                                    chatLogRecyclerView.setVisibility(View.VISIBLE);
                                    chatLogRecyclerView.setLayoutManager(layoutManager);
                                    notifyAdapter();
                                } else {
                                    chatLogRecyclerView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                    // The empty state gets a three-column grid on the no-chat
                                    // list; no adapter is set on it here.
                                    noChatRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                                    noChatRecyclerView.setHasFixedSize(true);
                                }
                            }
                        });
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts 45 dp to pixels and adds it as bottom padding; at density 2.0 that is 90 px, and at
     * 2.625 it is 118 px after truncation.
     */
    public void setPaddingRecyclerView() {
        float density = App.getContext().getResources().getDisplayMetrics().density;
        int dp45 = (int) (45 * density);
        if (chatLogRecyclerView != null) {
            chatLogRecyclerView.setPadding(0, 0, 0, dp45);
        }
    }

    @Override
    protected void onVisible() {
    }
}
