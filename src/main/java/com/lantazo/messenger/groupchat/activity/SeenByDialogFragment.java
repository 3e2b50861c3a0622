/*
 * A full-screen dialog that shows who has seen one group message, when it was delivered, and a
 * preview of the message. onCreateView reads the group id, packet id and a fallback time from the
 * arguments, registers for chat events and asks ChatManager for the seen list. Each matching event
 * replaces the shared members list and redraws it on the UI thread. onStart fills in the delivered
 * time and the preview, and the listener is removed on dismiss or destroy.
 */
package com.lantazo.messenger.groupchat.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.imsdk.MemberDTO;
import com.lantazo.messenger.common.ChatMessageItem;
import com.lantazo.messenger.common.LinearLayoutManager;
import com.lantazo.messenger.customview.RingCustomListView;
import com.lantazo.ring.DateUtils;
import com.lantazo.ringagent.R;

import app.chat.database.GroupStore;
import app.groupchat.adapter.MemberSearchAdapter;
import app.groupchat.adapter.MessageAdapter;
import app.chat.ChatEventListener;
import app.chat.ChatInfoDao;
import app.chat.ChatUtils;
import app.chat.MessageStatusTimes;
import chat.message.ChatMessageDTO;
import chat.message.ChatReceiveListener;
import app.prefs.ChatSettings;

import java.util.ArrayList;
import java.util.Vector;
import app.chat.ChatManager;

/**
 * Besides showing the dialog, the caller must supply arguments with "packet_id", "friendId" and
 * "timeout", and should call setMesageBridge before onStart if a message preview is wanted.
 */
public class SeenByDialogFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ChatReceiveListener {
    private SwipeRefreshLayout swipeRefresh;

    TextView deliveredTimeTv;
    TextView seenByCountTv;
    TextView noSeenByTv;
    RelativeLayout infoLayout;
    RingCustomListView memberListView;
    RecyclerView photoGalleryView;
    MessageAdapter photoAdapter;
    ImageView chatBgView;
    MemberSearchAdapter memberAdapter;

    /**
     * Created in onCreateView and never replaced afterwards, because the member adapter keeps this
     * same list object.
     */
    ArrayList<MemberDTO> members;

    long friendId;
    String packetId;
    long timeout;
    NestedScrollView scrollView;
    ChatInfoDao chatStatusHelper;
    GroupStore presentMembersHelper;
    GroupChatActivity groupChatActivity;
    ChatMessageItem messageBridge;

    private void bindViews(View view) {
        deliveredTimeTv = view.findViewById(R.id.tv_delivered_time);
        infoLayout = view.findViewById(R.id.rr_info_layout);
        photoGalleryView = view.findViewById(R.id.photo_gallery_rec);
        scrollView = view.findViewById(R.id.root_nested_scroller);
        chatBgView = view.findViewById(R.id.imgParentBg);
        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        view.findViewById(R.id.actionBar_backBtn).setOnClickListener(this);

        // The overlay is brought to front with a click listener so it takes touches; onClick acts
        // only on the back button, so a tap on it does nothing.
        view.findViewById(R.id.fakeView).setVisibility(View.VISIBLE);
        view.findViewById(R.id.fakeView).bringToFront();
        view.findViewById(R.id.fakeView).setOnClickListener(this);
        seenByCountTv = view.findViewById(R.id.tv_seen_mem);
        // groupChatActivity must already be set by onAttach, which the fragment lifecycle calls
        // before onCreateView.
        seenByCountTv.setText(groupChatActivity.getString(R.string.chat_seen_by));
        noSeenByTv = view.findViewById(R.id.tv_no_seen_by_contact);
        memberListView = view.findViewById(R.id.lv_member);
        memberListView.setOnItemClickListener(this);
    }

    /**
     * Chat events may arrive off the main thread, so both branches post their view changes through
     * runOnUiThread. The list is redrawn only when it has members; an empty result just shows the
     * "no one has seen" text.
     */
    private void refreshEmptyState() {
        if (members.size() > 0) {
            groupChatActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noSeenByTv.setVisibility(View.GONE);
                    memberListView.setVisibility(View.VISIBLE);
                    refreshSeenByList();
                }
            });
        } else {
            groupChatActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noSeenByTv.setVisibility(View.VISIBLE);
                    memberListView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * A null message hides the gallery. Otherwise the message is wrapped in a one-item Vector so
     * MessageAdapter can render it as a single row, and the chat background stored for this group
     * id is loaded behind it, with a white default drawable.
     */
    private void setupPhotoGallery(ChatMessageItem msgDTO) {
        if (msgDTO != null) {
            photoGalleryView.setVisibility(View.VISIBLE);
            Vector<ChatMessageItem> mainMessageList = new Vector<>();
            mainMessageList.add(msgDTO);
            photoAdapter = new MessageAdapter(groupChatActivity);
            photoAdapter.setData(mainMessageList, photoGalleryView, false);
            photoGalleryView.setLayoutManager(new LinearLayoutManager(groupChatActivity));
            photoGalleryView.setAdapter(photoAdapter);
            String bgUrl = ChatSettings.getChatBg(friendId);
            ChatUtils.setImageWithAnimWithBitmap(chatBgView, bgUrl, R.drawable.select_chat_background_white);

        } else {
            photoGalleryView.setVisibility(View.GONE);
        }
    }

    /**
     * Despite the name, afterwards members holds exactly membersList's items; earlier results are
     * never kept. A non-empty list is cleared in place, so the adapter keeps the same object.
     * membersList must not be null, because ArrayList.addAll throws on null.
     */
    private void mergeMembers(ArrayList<MemberDTO> membersList) {
        if (members.size() == 0) {
            members.addAll(membersList);
        } else {
            members.clear();
            members.addAll(membersList);
        }
    }

    /**
     * The adapter is built lazily over members itself, so later calls only need
     * notifyDataSetChanged. Three members give the plural string filled with "3", and one member
     * gives the singular string. This method is reached only when the list is non-empty, so zero
     * never gets here.
     */
    private void refreshSeenByList() {
        if (memberAdapter == null) {
            memberAdapter = new MemberSearchAdapter(members, true);
            memberListView.setAdapter(memberAdapter);
        } else {
            memberAdapter.notifyDataSetChanged();
        }
        String seenMemberCount;
        if (members.size() > 1) {
            seenMemberCount = String.format(groupChatActivity.getResources().getString(R.string.group_seen_by_friends), (members.size()) + "");
        } else {
            seenMemberCount = String.format(groupChatActivity.getResources().getString(R.string.group_seen_by_friend), (members.size()) + "");
        }
        seenByCountTv.setText(seenMemberCount);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        groupChatActivity = (GroupChatActivity) activity;
    }

    @Override
    public void onChatReceive(int action, ChatMessageDTO dto) {
        // Events for other chats reach the same listener, so anything whose tag id is not this
        // group's id is ignored.
        if (dto.getTagId() != friendId) {
            return;
        }
        // 78: seen-by member list for the group message
        if (action == 78) {
            mergeMembers(dto.getMemberDTOList());
            refreshEmptyState();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.actionBar_backBtn) {
            this.dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_chat_info, container, false);
        members = new ArrayList<>();
        ChatEventListener.getInstance().addActionReceiveListener(this);
        // requestFeature is called before bindViews and before the dialog window shows content,
        // because Window does not accept feature requests after content is added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.CENTER);

        bindViews(view);
        Bundle bundle = this.getArguments();
        packetId = bundle.getString("packet_id");
        friendId = bundle.getLong("friendId");
        timeout = bundle.getLong("timeout");
        chatStatusHelper = new ChatInfoDao();
        presentMembersHelper = new GroupStore();

        // The request is asynchronous: its result arrives later through onChatReceive, not as a
        // return value.
        ChatManager.getInstance().getGroupMessageSeenList(friendId, packetId);
        presentMembersHelper.getNoOfPresentMembersOfGroup(friendId);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once rather than when data arrives, and the new list
                // comes back through onChatReceive.
                ChatManager.getInstance().getGroupMessageSeenList(friendId, packetId);
                swipeRefresh.setRefreshing(false);
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed both here and in onDismiss, so events stop as soon as the dialog
        // closes and also when the fragment is destroyed without a dismiss.
        ChatEventListener.getInstance().removeActionReceiveListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ChatEventListener.getInstance().removeActionReceiveListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes members directly, which matches the adapter because the adapter was
        // built over this same list.
        ChatUtils.openFriendProfile(groupChatActivity, members.get(position).getMemberIdentity(), members.get(position).getRingId() + "", members.get(position).getFullName(), 1);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // MATCH_PARENT for both sides makes the dialog window fill the screen.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }

        // A stored delivered time for the packet wins; when none exists, the timeout passed in the
        // arguments is formatted as a date instead.
        MessageStatusTimes times = chatStatusHelper.getChatStatusTime(packetId);
        if (times != null) {
            deliveredTimeTv.setText(times.getDeliveredTimeStr());
        }

        if (times == null) {
            String infoTime = DateUtils.getDate(timeout, "dd MMM yyyy, hh:mm aaa");
            deliveredTimeTv.setText(infoTime);
        }

        setupPhotoGallery(messageBridge);
    }

    public void setMesageBridge(ChatMessageItem messageBridge) {
        this.messageBridge = messageBridge;
    }
}
