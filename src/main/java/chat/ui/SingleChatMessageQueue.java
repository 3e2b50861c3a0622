package chat.ui;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lantazo.messenger.activity.ChatParentActivity;
import com.lantazo.messenger.activity.SingleFriendChatActivity;
import com.lantazo.messenger.groupchat.activity.GroupChatActivity;
import app.groupchat.adapter.MessageAdapter;
import androidx.recyclerview.widget.RecyclerView;
import com.lantazo.messenger.common.ChatMessageFactory;
import com.lantazo.messenger.common.ChatMessageItem;
import com.lantazo.messenger.common.EmoticonMessageHelper;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.messenger.common.chatitem.MessageViewCreatorBase;
import com.lantazo.messenger.multimedia.MultimediaSender;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AndroidAppUtils;

import app.chat.ChatConstants;
import app.chat.ChatUtils;
import chat.message.ChatMessageDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

public class SingleChatMessageQueue {

    private static String TAG = "SingleChatAddRemoveMessageQueue";
    private static SingleChatMessageQueue instance;
    // The open chat screen, one-to-one or group, and its list adapter.
    ChatParentActivity chatActivity;
    RecyclerView.Adapter<?> adapter;

    Vector<ChatMessageItem> messages;

    QueueWorker worker = null;
    Queue<ChatMessageItem> addQueue;
    Queue<ChatMessageItem> removeQueue;
    Queue<ChatMessageItem> historyQueue;
    Queue<ChatMessageItem> secretDeleteQueue;
    ArrayList<ChatMessageItem> pendingUpdates;
    private ChatMessageItem unreadAnchor = null;

    private SingleChatMessageQueue() {
        addQueue = new LinkedList<>();
        removeQueue = new LinkedList<>();
        historyQueue = new LinkedList<>();
        pendingUpdates = new ArrayList<>();
        secretDeleteQueue = new LinkedList<>();
    }

    private void updateMessagePositions() {
        if (chatActivity == null) {
            return;
        }
        try {
            int last_seen_position = ChatMessageFactory.getLastSeenPosition(messages);
            int last_delivered_position = ChatMessageFactory.getLastDeliveredPosition(messages, last_seen_position);
            int pos = 0;
            for (ChatMessageItem chatMessageItem : messages) {
                chatMessageItem.setPosition_on_adapter(pos);
                chatMessageItem.getmMessageContent().setPosition_on_adapter(pos);
                chatMessageItem.setLast_seen_postion(last_seen_position);
                chatMessageItem.setLast_delivered_postion(last_delivered_position);
                if (chatMessageItem.getmMessageContent().isUserSendar()) {
                    MessageViewFactory.setMessageStatus(chatMessageItem, messages.size());

                }
                pos++;
            }
        } catch (Exception ex) {
            ShareHelper.printStackTrace(TAG, ex);
        }
    }

    private void startWorker(int from) {
        // Read once: the worker and the UI thread clear the field when a pass ends, which can
        // happen between the check and its use.
        QueueWorker current = this.worker;
        if (current == null) {
            synchronized (QueueWorker.class) {
                this.worker = new QueueWorker();
                this.worker.start();
            }
        } else if (!current.isRunning() && current.getState() == Thread.State.NEW) {
            current.start();
        }
    }

    public static SingleChatMessageQueue getInstance() {
        if (instance == null) {
            instance = new SingleChatMessageQueue();
        }
        return instance;
    }

    public void add(ChatMessageItem itm) {
        if (addQueue != null && messages != null) {
            addQueue.add(itm);
        }
    }

    public void addDeletedSecret(ChatMessageItem itm) {
        if (secretDeleteQueue != null && messages != null) {
            secretDeleteQueue.add(itm);
        }
    }

    public void addHistory(ChatMessageItem itm) {
        if (historyQueue != null && messages != null) {
            for (ChatMessageItem item : historyQueue) {
                if (item.getMessageDTO().getMessageDate() == itm.getMessageDTO().getMessageDate()) {
                    return;
                }
            }
            historyQueue.add(itm);
        }
    }

    public void addItem() {
        if (chatActivity == null) {
            worker = null;
            return;
        }
        try {
            final LinearLayoutManager layoutManager = ((LinearLayoutManager) chatActivity.chatRecyclerView.getLayoutManager());

            if (layoutManager == null) {
                worker = null;
                return;
            }

            final int itemCount = layoutManager.getItemCount();
            final int lastVisible = layoutManager.findLastVisibleItemPosition();
            chatActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        try {
                            ArrayList<ChatMessageItem> activeItems = new ArrayList<>();
                            boolean isNewMessage = true;
                            boolean isAdd = false;
                            while (!historyQueue.isEmpty()) {
                                ChatMessageItem item = historyQueue.poll();
                                checkIfPending(item);

                                if (!messages.contains(item)) {
                                    activeItems.add(item);
                                }
                                switch (item.getmOperationTipe()) {
                                    case 1:
                                        messages.add(item);
                                        isAdd = true;
                                        break;
                                    // these operation types also clear the new-message flag
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 8:
                                        messages.add(item);
                                        isNewMessage = false;
                                        isAdd = true;
                                        break;
                                    default:
                                        messages.add(item);
                                        break;
                                }
                            }
                            Collections.sort(messages, new Comparator<ChatMessageItem>() {
                                @Override
                                public int compare(ChatMessageItem lhs, ChatMessageItem rhs) {
                                    if (lhs.getMessageDTO().getMessageDate() < rhs.getMessageDTO().getMessageDate()) {
                                        return -1;
                                    } else if (lhs.getMessageDTO().getMessageDate() > rhs.getMessageDTO().getMessageDate()) {
                                        return 1;
                                    } else {
                                        return 0;
                                    }
                                }
                            });
                            updateUnreadMessage(false, new ChatMessageItem(), false);
                            adapter.notifyDataSetChanged();
                            ChatMessageItem tempP = new ChatMessageItem();
                            tempP.setmOperationTipe(10);
                            SingleChatMessageQueue.getInstance().add(tempP);
                            for (int i = 0; i < activeItems.size(); i++) {
                                ChatMessageItem item = activeItems.get(i);
                                if (item.isNeedtoStartDownload()) {
                                    ChatMessageDTO chatMessageDTO = item.getMessageDTO();
                                    chatActivity.startRedownloading(chatMessageDTO, 0);
                                }
                                if (item.getmMessageContent().isNeedtoStartEmoProcess()) {
                                    EmoticonMessageHelper emoMatch = new EmoticonMessageHelper();
                                    emoMatch.setDownLoadStateLisenar(chatActivity);
                                    emoMatch.downLoadFile(item.getmMessageContent());
                                }
                                if (item.isNeedToAddOnSecret() && chatActivity instanceof SingleFriendChatActivity) {
                                    ((SingleFriendChatActivity) chatActivity).deleteSecrateMessage(item);
                                }
                                if (MultimediaSender.pendingPaths.contains(item.getMessageDTO().getPacketID())) {
                                    MultimediaSender.pendingPaths.remove(item.getMessageDTO().getPacketID());
                                    ChatMessageDTO dto = new ChatMessageDTO();
                                    dto.setUserId(item.getMessageDTO().getFriendId());
                                    dto.setPacketID(item.getMessageDTO().getPacketID());
                                    dto.setNumberOfPacket(0);
                                    dto.setPacketType(-26);
                                    ChatUtils.notfyChatOrConcernedClass(-26, dto);
                                }
                            }
                            if (isAdd) {
                                if (isNewMessage) {
                                    if (lastVisible + 1 >= itemCount) {
                                        if (activeItems.get(activeItems.size() - 1).getMessageDTO().getTimeout() > 0) {
                                            chatActivity.newMessageIndicator.setVisibility(View.VISIBLE);
                                        } else {
                                            chatActivity.sendSeenRequestFromBottom();
                                            scrollToBottom();
                                        }
                                    } else {
                                        chatActivity.newMessageIndicator.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    scrollToBottom();
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    worker = null;
                    startWorker(2);
                }
            });
        } catch (Exception ex) {
            worker = null;
        }
    }

    public void addPendingUpdateList(ChatMessageItem singleChatAdapterItem) {
        if (pendingUpdates != null && messages != null) {
            pendingUpdates.add(singleChatAdapterItem);
        }
    }

    public void addRemovedList(ChatMessageItem item) {
        if (removeQueue != null && messages != null) {
            removeQueue.add(item);
        }
    }

    public void allNotify() {
        if (chatActivity == null) {
            return;
        }
        chatActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                worker = null;
                startWorker(5);
            }
        });
    }

    public void checkIfPending(ChatMessageItem item) {
        for (int i = 0; i < pendingUpdates.size(); i++) {
            ChatMessageItem pending = pendingUpdates.get(i);
            if (item.getMessageDTO().getPacketID().equals(pending.getMessageDTO().getPacketID())) {
                item.setmOperationTipe(pending.getmOperationTipe());
                item.getMessageDTO().setMessageStatus(pending.getMessageDTO().getMessageStatus());
                if (pending.getMessageDTO().getFile_down_status() != -10) {
                    item.getMessageDTO().setFile_down_status(pending.getMessageDTO().getFile_down_status());
                }
                item.createBaseMessage();
                add(item);
                pendingUpdates.remove(i);
                break;
            }
        }
    }

    public synchronized void clear() {
        if (addQueue != null) {
            addQueue.clear();
        }
        if (removeQueue != null) {
            removeQueue.clear();
        }
        if (historyQueue != null) {
            historyQueue.clear();
        }
        if (pendingUpdates != null) {
            pendingUpdates.clear();
        }
        if (secretDeleteQueue != null) {
            secretDeleteQueue.clear();
        }
    }

    public synchronized void destroy() {
        instance = null;
        if (worker != null) {
            worker = null;
        }
    }

    public void removeItem() {
        if (chatActivity == null) {
            return;
        }
        chatActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (adapter != null) {
                    while (!removeQueue.isEmpty()) {
                        ChatMessageItem itm = removeQueue.poll();
                        if (messages.contains(itm)) {
                            updateUnreadMessage(true, itm, false);
                            messages.remove(itm);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    ChatMessageItem tmpItem = new ChatMessageItem();
                    tmpItem.setmOperationTipe(10);
                    SingleChatMessageQueue.getInstance().add(tmpItem);
                }
                worker = null;
                startWorker(2);
            }
        });
    }

    public void removeSecretItem(final int position, final ChatMessageItem item) {
        if (chatActivity == null) {
            return;
        }
        final int firstVisible, lastVisible;
        LinearLayoutManager layoutManager = ((LinearLayoutManager) chatActivity.chatRecyclerView.getLayoutManager());
        firstVisible = layoutManager.findFirstVisibleItemPosition();
        lastVisible = layoutManager.findLastVisibleItemPosition();

        chatActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (chatActivity == null) {
                    return;
                }
                if (adapter != null) {
                    updateUnreadMessage(true, item, false);
                    messages.remove(item);
                    adapter.notifyItemRangeRemoved(position, 1);
                    // the removed position travels in the message type field
                    ChatMessageItem tmp = new ChatMessageItem();
                    ChatMessageDTO dto = new ChatMessageDTO();
                    dto.setMessageType(position);
                    tmp.setMessageDTO(dto);
                    tmp.setmOperationTipe(9);
                    SingleChatMessageQueue.getInstance().add(tmp);
                    String currentActivity = AndroidAppUtils.getCurrentTopActivity(App.getContext());
                    if (!ChatUtils.isKeyguardLocked() &&
                            currentActivity.equalsIgnoreCase(SingleFriendChatActivity.class.getCanonicalName())) {
                        if (position < firstVisible || position > lastVisible) {
                            resetNotifier();
                        } else if (chatActivity.chatRecyclerView.getItemAnimator() == null) {
                            resetNotifier();
                        } else {
                            // a row on screen leaves with the list's animation; the queue goes on after it
                            chatActivity.chatRecyclerView.getItemAnimator().isRunning(new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
                                @Override
                                public void onAnimationsFinished() {
                                    resetNotifier();
                                }
                            });
                        }
                    } else {
                        resetNotifier();
                    }
                }
            }
        });
    }

    public void resetNotifier() {
        worker = null;
        startWorker(1);
    }

    public void setData(Vector<ChatMessageItem> messages) {
        this.messages = messages;
    }

    public void setDataOnStart(long chatId, SingleFriendChatActivity activity, ChatAdapter adapter) {
        this.chatActivity = activity;
        this.adapter = adapter;
    }

    public void setDataOnStart(GroupChatActivity activity, MessageAdapter adapter) {
        this.chatActivity = activity;
        this.adapter = adapter;
    }

    private void scrollToBottom() {
        if (chatActivity instanceof SingleFriendChatActivity) {
            ((SingleFriendChatActivity) chatActivity).scrollMyListViewToBottom();
        } else if (chatActivity instanceof GroupChatActivity) {
            ((GroupChatActivity) chatActivity).scrollMyListViewToBottom();
        }
    }

    public void setUnReadText(MessageViewCreatorBase unreadMessage) {
        if (unreadMessage.getMessageDTO().isUnreadStatred()) {
            unreadMessage.setUnreadVisibility(View.VISIBLE);
            if (unreadMessage.getMessageDTO().getUnreadCount() > 1) {
                unreadMessage.setUnreadMessage(unreadMessage.getMessageDTO().getUnreadCount() + " " + chatActivity.getResources().getString(R.string.multi_unread_text));
            } else if (unreadMessage.getMessageDTO().getUnreadCount() > 0) {
                unreadMessage.setUnreadMessage(unreadMessage.getMessageDTO().getUnreadCount() + " " + chatActivity.getResources().getString(R.string.single_unread_text));
            } else {
                unreadMessage.setUnreadMessage(chatActivity.getResources().getString(R.string.single_unread_text));
            }
        } else {
            unreadMessage.setUnreadVisibility(View.GONE);
        }
    }

    public void setUnreadMessage(ArrayList<ChatMessageItem> activeMessages) {
        if (unreadAnchor != null) {
            unreadAnchor.getMessageDTO().setIsUnreadStatred(false);
        }
        if (activeMessages.size() - 1 >= 0) {
            if (messages != null) {
                if (messages.contains(activeMessages.get(0))) {
                    int position = messages.indexOf(activeMessages.get(0));
                    for (int i = messages.size() - 1; i >= position; i--) {
                        if (messages.get(i).getMessageDTO().getUserId() != 0 && ChatUtils.isOwner(messages.get(i).getMessageDTO().getUserId())) {
                            position = i + 1;
                            break;
                        }
                    }
                    if (position != -1 && position < messages.size()) {
                        messages.get(position).getMessageDTO().setIsUnreadStatred(true);
                        messages.get(position).getMessageDTO().setUnreadCount(messages.size() - position);
                        unreadAnchor = messages.get(position);
                        messages.get(position).setmOperationTipe(6);
                        add(messages.get(position));
                        startProcess();
                    }
                    return;
                } else {
                    return;
                }
            } else {
                return;
            }
        } else {
            return;
        }
    }

    public void startProcess() {
        startWorker(10);
    }

    public boolean updateUnreadMessage(boolean isFromRemove, ChatMessageItem removed, boolean isDelete) {
        if (unreadAnchor != null && messages.contains(unreadAnchor)) {
            int position = messages.indexOf(unreadAnchor);
            if (isFromRemove) {
                if (removed == unreadAnchor) {
                    unreadAnchor.getMessageDTO().setIsUnreadStatred(false);
                    if (position >= 0 && position < messages.size() - 1) {
                        messages.get(position + 1).getMessageDTO().setIsUnreadStatred(true);
                        messages.get(position + 1).getMessageDTO().setUnreadCount(messages.size() - position - 1);
                        unreadAnchor = messages.get(position + 1);
                        setUnReadText(messages.get(position).getmMessageContent());
                        setUnReadText(messages.get(position + 1).getmMessageContent());
                    } else {
                        return false;
                    }
                } else {
                    int removedPosition = messages.indexOf(removed);
                    if (removedPosition > position && removedPosition < messages.size()) {
                        unreadAnchor.getMessageDTO().setUnreadCount(unreadAnchor.getMessageDTO().getUnreadCount() - 1);
                        setUnReadText(messages.get(position).getmMessageContent());
                    } else {
                        return false;
                    }
                }

            } else {
                if (unreadAnchor.getMessageDTO().isUnreadStatred()) {
                    if (isDelete) {
                        for (int i = position; i < messages.size(); i++) {
                            messages.get(i).getMessageDTO().setReadStatus(ChatConstants.pickerSelectedCount);
                        }
                        unreadAnchor.getMessageDTO().setIsUnreadStatred(false);
                        unreadAnchor.getmMessageContent().setUnreadVisibility(View.GONE);
                    } else {
                        String currentActivity = AndroidAppUtils.getCurrentTopActivity(App.getContext());
                        if (currentActivity.equalsIgnoreCase(SingleFriendChatActivity.class.getCanonicalName())) {
                            for (int i = position; i < messages.size(); i++) {
                                messages.get(i).getMessageDTO().setReadStatus(ChatConstants.pickerSelectedCount);
                            }
                            unreadAnchor.getMessageDTO().setIsUnreadStatred(false);
                            unreadAnchor.getmMessageContent().setUnreadVisibility(View.GONE);
                        } else {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public class QueueWorker extends Thread {

        private boolean running = true;

        QueueWorker() {
        }

        public boolean isRunning() {
            return running;
        }

        @Override
        public void run() {
            if (SingleChatMessageQueue.this.addQueue != null && !SingleChatMessageQueue.this.addQueue.isEmpty()) {
                ChatUtils.updateSectionItemFromAdapter(messages);
                while (!SingleChatMessageQueue.this.addQueue.isEmpty()) {
                    try {
                        ChatMessageItem item = SingleChatMessageQueue.this.addQueue.poll();
                        // a row's content is rebuilt under the item's lock, under which the main thread hands a
                        // text built off it (emoMessageGenerated) to the content: else the text can land on the old one
                        switch (item.getmOperationTipe()) {
                            case 4:
                                synchronized (item) { item.createBaseMessage(); }
                                if (item.getmMessageContent().isUserSendar()) {
                                    MessageViewFactory.setMessageStatus(item, messages.size());
                                }
                                break;
                            case 6:
                                synchronized (item) { item.createBaseMessage(); }
                                break;
                            case 11:
                                synchronized (item) { item.createBaseMessage(); }
                                if (item.getmMessageContent().isUserSendar()) {
                                    MessageViewFactory.setMessageStatus(item, messages.size());
                                }
                                break;
                            case 10:
                                for (int i = 0; i < messages.size(); i++) {
                                    setFirstItem(messages, messages.get(i), i);
                                }
                                break;
                            case 9: {
                                int position = item.getMessageDTO().getMessageType();
                                if (position < messages.size()) {
                                    setFirstItem(messages, messages.get(position), position);
                                }
                                break;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                updateMessagePositions();
                allNotify();
            } else if (SingleChatMessageQueue.this.secretDeleteQueue != null && !SingleChatMessageQueue.this.secretDeleteQueue.isEmpty()) {
                try {
                    ChatMessageItem item = SingleChatMessageQueue.this.secretDeleteQueue.poll();
                    if (messages.contains(item)) {
                        int position = messages.indexOf(item);
                        removeSecretItem(position, item);
                    } else {
                        worker = null;
                        startWorker(5);
                    }
                } catch (Exception e) {
                    worker = null;
                    startWorker(5);
                }
            } else if (SingleChatMessageQueue.this.removeQueue != null && removeQueue.size() > 0) {
                removeItem();
            } else if (SingleChatMessageQueue.this.historyQueue != null && historyQueue.size() > 0) {
                addItem();
            } else {
                worker = null;
            }
            running = false;
        }

        public void setFirstItem(Vector<ChatMessageItem> chatAdapterItems, final ChatMessageItem item, int position) {
            if (!ChatUtils.isOwner(item.getMessageDTO().getUserId())) {
                ChatMessageFactory.setFriendFirstItem(chatAdapterItems, item, position);
            } else {
                ChatMessageFactory.setUserFirstItem(chatAdapterItems, item, position);
            }
        }

    }
}
