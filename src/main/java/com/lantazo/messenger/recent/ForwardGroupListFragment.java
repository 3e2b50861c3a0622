/*
 * Lists the active groups from GroupStore as forward targets inside a ChatForwardActivity, with a
 * local name filter. onCreateView loads the groups once. performLocalSearch filters them into
 * filteredGroups, and updateDisplayedGroups copies that into the list the adapter holds by
 * reference. Tapping a row for a shared chat message adds the group to, or removes it from, the
 * host's selection list. For other forward types a tap asks for confirmation and then forwards the
 * stored payload by starting the chat screen, hands a ChatTarget to the host, or opens the group
 * chat. The adapter casts hostActivity to ChatForwardActivity, so that must be the host.
 */
package com.lantazo.messenger.recent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.widgets.ProfileImageView;


import app.chat.ChatLauncher;
import app.chat.ChatUrls;
import app.chat.ChatUtils;
import app.chat.database.GroupStore;
import app.chat.groupevent.GroupInfo;
import chat.message.ChatMessageDTO;
import chat.message.ChatReceiveListener;
import chat.ui.ChatTarget;

import java.util.ArrayList;
import app.chat.ChatConstants;
import com.bumptech.glide.Glide;

public class ForwardGroupListFragment extends VisibleHintFragment implements ChatReceiveListener, View.OnClickListener {

    /**
     * This instance's host activity. It is reassigned on each onCreateView.
     */
    Activity hostActivity;

    /**
     * allGroups is the snapshot taken in onCreateView and filteredGroups is the current search
     * result. displayedGroups is the very list the adapter renders, so it is changed in place and
     * never reassigned.
     */
    private RecyclerView recyclerView;
    private GroupListAdapter adapter;
    private ArrayList<GroupInfo> displayedGroups;
    private ArrayList<GroupInfo> filteredGroups;
    private ArrayList<GroupInfo> allGroups;
    GroupStore groupDatabase;

    View rootView;
    /**
     * Stays 0 until a setter runs. The row click listener reads these forward fields when a row is
     * tapped, so a setter called after the view exists still takes effect.
     */
    int forwardType = 0;
    ChatMessageDTO forwardMessage;
    MediaDTO forwardMediaDTO;
    ImageDto forwardFeedItem;
    long senderId;
    String forwardLink;
    ArrayList<String> forwardImagePaths = new ArrayList<>();
    String forwardText;

    private LinearLayoutManager layoutManager;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public ForwardGroupListFragment() {

    }

    /**
     * Copies the current filter result into the adapter's list and refreshes on the UI thread. It
     * calls getActivity() directly, so it must only run while the fragment is attached.
     */
    private void updateDisplayedGroups() {
        // Clearing and refilling keeps the same list instance, which GroupListAdapter still points
        // to.
        displayedGroups.clear();
        if (filteredGroups.size() > 0) {
            displayedGroups.addAll(filteredGroups);
        }

        // Posted to the UI thread, because RecyclerView adapter notifications must run there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onVisible() {
        // An empty query resets the filter to every group each time the fragment becomes visible;
        // before this the adapter list is empty.
        String query = "";
        performLocalSearch(query);
    }

    @Override
    protected void onInvisible() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onChatReceive(int type, ChatMessageDTO message) {
    }

    /**
     * Rebuilds filteredGroups from allGroups. A null or empty query keeps all groups. Otherwise a
     * group is kept when its lowercased name contains the lowercased query.
     * Does nothing before onCreateView, while filteredGroups is still null.
     */
    public void performLocalSearch(String query) {
        // filteredGroups is created in onCreateView, so calls made before then are ignored.
        if (filteredGroups != null) {
            if (filteredGroups.size() > 0) filteredGroups.clear();
            if (TextUtils.isEmpty(query)) filteredGroups.addAll(allGroups);
            else {
                for (int i = 0; i < allGroups.size(); i++) {
                    // The match is case-insensitive and works on substrings; the query "Fam" keeps
                    // a group named "My Family", because "my family" contains "fam".
                    if (allGroups.get(i).getTgn().toLowerCase().contains(query.toLowerCase()))
                        filteredGroups.add(allGroups.get(i));
                }
            }
            updateDisplayedGroups();
        }
    }

    public void removePadding() {
        if (recyclerView != null) {
            recyclerView.setPadding(0, 0, 0, 0);
        }
    }

    public void setForwardGiftMessageIfNecessary(int messageType, long senderId) {
        forwardType = messageType;
        this.senderId = senderId;

    }

    public void setForwardImageDTOIfNecessary(int messageType, ImageDto forwardFeedItem, long senderId) {
        forwardType = messageType;
        this.forwardFeedItem = forwardFeedItem;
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

    public void setForwardMediaDTOIfNecessary(int messageType, MediaDTO mediaDTO, long senderId) {
        forwardType = messageType;
        this.forwardMediaDTO = mediaDTO;
        this.senderId = senderId;

    }

    public void setForwardMessageIfNecessary(int messageType, ChatMessageDTO message, long senderId) {
        forwardType = messageType;
        this.forwardMessage = message;
        this.senderId = senderId;

    }

    /**
     * Adds 45 dp as bottom padding, for example 90 px at density 2.0. Padding is cleared again by
     * removePadding.
     */
    public void setPaddingRecyclerView() {
        float density = App.getContext().getResources().getDisplayMetrics().density;
        int dp45 = (int) (45 * density);
        if (recyclerView != null) {
            recyclerView.setPadding(0, 0, 0, dp45);
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_group_list, container, false);

        // The toolbar and the group-chat action inside the inflated layout are hidden, so only the
        // list shows in the host.
        rootView.findViewById(R.id.tool_bar).setVisibility(View.GONE);

        TextView actionGChat = (TextView) rootView.findViewById(R.id.action_group_chat);
        actionGChat.setVisibility(View.GONE);

        hostActivity = (Activity) getActivity();

        groupDatabase = new GroupStore();
        // Groups are read once per view creation; a later search filters this snapshot and does
        // not query again.
        allGroups = groupDatabase.getAllActiveGroups();
        displayedGroups = new ArrayList<>();
        filteredGroups = new ArrayList<>();

        recyclerView = rootView.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(App.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter shares displayedGroups, which stays empty until performLocalSearch fills it.
        adapter = new GroupListAdapter(displayedGroups);
        recyclerView.setAdapter(adapter);
        removePadding();
        return rootView;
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Renders the groups list it was given by reference. It uses its own GroupStore for member
     * counts, while the click handler uses the fragment's store.
     */
    public class GroupListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<GroupInfo> groups;
        private GroupStore groupDatabase;

        public GroupListAdapter(ArrayList<GroupInfo> groups) {
            this.groups = groups;
            this.groupDatabase = new GroupStore();
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            GroupViewHolder viewHolder = (GroupViewHolder) holder;
            final GroupInfo group = groups.get(position);
            // Highlight and checkbox come from GroupInfo.isSelected, so a recycled row always
            // matches the model.
            if (group.isSelected()) {
                viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.chat_log_selected_color));
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.transparent));
                viewHolder.checkBox.setChecked(false);
            }

            viewHolder.nameText.setText(group.getTgn());
            // The member count is read from the database on every bind, and the click handler
            // below uses this same value.
            long noOfPresentMembersOfGroup = groupDatabase.getNoOfPresentMembersOfGroup(group.getTid());
            viewHolder.idText.setText(noOfPresentMembersOfGroup + " " + hostActivity.getResources().getString(R.string.members));

            // The avatar URL is the group base URL plus the group's image path. The name and a
            // color derived from the tid are passed along with it.
            ProfileImageUtils.setImageFromProfile(Glide.with(hostActivity),
                    viewHolder.avatarView,
                    ChatUrls.FETCH_Group_BASEURL() + group.getProfileImgUrl(),
                    group.getTgn(), Profile.getProperProfileColor(group.getTid(), ""));
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group is looked up again by tid in the fragment's store, so the flag
                    // comes from stored data and not from this GroupInfo. When getIsActive()
                    // equals 1, the tap only shows the group_left message.
                    if (ForwardGroupListFragment.this.groupDatabase.getGroupByTagId(group.getTid()).getIsActive() == 1) {
                        Toast.makeText(hostActivity.getApplicationContext(),
                                getResources().getString(R.string.group_left), Toast.LENGTH_SHORT).show();

                    } else if (noOfPresentMembersOfGroup < 2) {
                        Toast.makeText(hostActivity.getApplicationContext(),
                                getResources().getString(R.string.group_minimum_member), Toast.LENGTH_SHORT).show();
                    } else {
                        // Multi-select is used only for a chatMediaColumns forward with a message
                        // set. Every other case sends to a single group after a confirmation
                        // dialog.
                        if (forwardType == ChatConstants.chatMediaColumns && forwardMessage != null) {
                            // The flag is flipped before showForwardSendLayout, because that
                            // method reads it to decide whether to add or remove the group.
                            if (group.isSelected()) {
                                group.setSelected(false);
                                notifyItemChanged(position);
                                showForwardSendLayout(group);
                            } else {
                                // At most 5 targets: with 5 already in the host's list, a sixth
                                // tap only shows the limit message.
                                if (((ChatForwardActivity) hostActivity).getSelectedForwardDTOList().size() >= 5) {
                                    String toast_text = String.format(hostActivity.getString(R.string.chat_forward_limit), 5);
                                    Toast.makeText(App.getContext(), toast_text, Toast.LENGTH_SHORT).show();
                                } else {
                                    // When the host already holds this tid, the group is not added
                                    // a second time.
                                    boolean isSelected = ((ChatForwardActivity) hostActivity).checkIsSelectedForForward(group.getTid());
                                    if (isSelected) {
                                        Toast.makeText(App.getContext(), getString(R.string.already_selected), Toast.LENGTH_SHORT).show();
                                    } else {
                                        group.setSelected(true);
                                        notifyItemChanged(position);
                                        showForwardSendLayout(group);
                                    }
                                }
                            }

                        } else {
                            // The row is marked selected before the dialog so it shows
                            // highlighted; the "no" button clears it again.
                            group.setSelected(true);
                            notifyItemChanged(position);
                            String title = hostActivity.getResources().getString(R.string.media_sendTo_friend);
                            // Type 3 and chatMediaPadding get their own titles; every other type
                            // keeps the media_sendTo_friend title.
                            if (forwardType == 3) {
                                title = hostActivity.getResources().getString(R.string.gift_sendTo_friend);
                            } else if (forwardType == ChatConstants.chatMediaPadding) {
                                title = hostActivity.getResources().getString(R.string.shared_media_sendTo_friend);
                            }
                            String message = String.format(hostActivity.getResources().getString(R.string.chat_forward_to), group.getTgn());
                            DialogUtils.DoubleButtonListener listener = new DialogUtils.DoubleButtonListener() {
                                @Override
                                public void onLeftButtonClick(View view) {
                                    group.setSelected(false);
                                    notifyItemChanged(position);
                                }

                                @Override
                                public void onRightButtonClick(View view) {
                                    // For chatMediaSpanCount the first payload present is sent:
                                    // media, feed item, link, then image paths with caption. If
                                    // none is set, confirming does nothing more.
                                    if (forwardType == ChatConstants.chatMediaSpanCount) {
                                        if (forwardMediaDTO != null) {
                                            Intent intent = new Intent();
                                            intent.putExtra(ChatConstants.chatTypeFromKey, forwardType);
                                            intent.putExtra("CallingFrom", ChatConstants.chatListOrder);
                                            intent.putExtra("tid", group.getTid());
                                            intent.putExtra(ChatConstants.mediaDtoName, forwardMediaDTO);
                                            intent.putExtra("current_sender", senderId);
                                            ChatUtils.startChatActivity(getActivity(), intent, senderId);
                                            // The host is finished right after the chat screen
                                            // starts, so the picker is not left under it.
                                            hostActivity.finish();
                                        } else if (forwardFeedItem != null) {
                                            Intent intent = new Intent();
                                            intent.putExtra(ChatConstants.chatTypeFromKey, forwardType);
                                            intent.putExtra("CallingFrom", ChatConstants.chatListOrder);
                                            intent.putExtra("tid", group.getTid());
                                            intent.putExtra(ChatConstants.imageDtoName, forwardFeedItem);
                                            intent.putExtra("current_sender", senderId);
                                            ChatUtils.startChatActivity(getActivity(), intent, senderId);
                                            hostActivity.finish();
                                        } else if (forwardLink != null) {
                                            Intent intent = new Intent();
                                            intent.putExtra(ChatConstants.chatTypeFromKey, forwardType);
                                            intent.putExtra("CallingFrom", ChatConstants.chatListOrder);
                                            intent.putExtra("tid", group.getTid());
                                            intent.putExtra(ChatConstants.linkMessageType, forwardLink);
                                            intent.putExtra("current_sender", senderId);
                                            ChatUtils.startChatActivity(getActivity(), intent, senderId);
                                            hostActivity.finish();
                                        } else if (forwardImagePaths.size() > 0) {
                                            Intent intent = new Intent();
                                            intent.putExtra(ChatConstants.chatTypeFromKey, forwardType);
                                            intent.putExtra("CallingFrom", ChatConstants.chatListOrder);
                                            intent.putExtra("tid", group.getTid());
                                            intent.putExtra(ChatConstants.imageVideoPostType, forwardImagePaths);
                                            intent.putExtra(ChatConstants.imageVideoCaptionKey, forwardText);
                                            intent.putExtra("current_sender", senderId);
                                            ChatUtils.startChatActivity(getActivity(), intent, senderId);
                                            hostActivity.finish();
                                        }
                                    } else if (forwardType == ChatConstants.chatMediaPadding || forwardType == 3) {
                                        // Type 3 and chatMediaPadding forwards do not open a chat
                                        // here; they build a target with chat type 21 for this
                                        // group and hand it to the host's sendFromHeader.
                                        ChatTarget target = new ChatTarget();
                                        target.setChatType(21);
                                        target.setReceiverId(group.getTid());
                                        target.setDisplayName(group.getTgn());

                                        ((ChatForwardActivity) hostActivity).sendFromHeader(target);
                                    } else {
                                        ChatLauncher.startGroupChatActivity(hostActivity, group.getTid(), false);
                                    }
                                }
                            };
                            DialogUtils.showDialogWithDoubleBtn(hostActivity, title, message, hostActivity.getString(R.string.no), hostActivity.getString(R.string.yes), listener, false);
                        }
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row uses the search_single_item layout; the holder looks up its views once.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_single_item, parent, false);
            return new GroupViewHolder(v);
        }

        public class GroupViewHolder extends RecyclerView.ViewHolder {
            public final TextView nameText;
            public final TextView idText;
            public final ProfileImageView avatarView;
            /**
             * Holds the same view as RecyclerView.ViewHolder.itemView, which it hides.
             */
            public final View itemView;
            private final CheckBox checkBox;

            public GroupViewHolder(View itemView) {
                super(itemView);
                this.nameText = itemView.findViewById(R.id.name_tv);
                this.idText = itemView.findViewById(R.id.id_tv);
                this.avatarView = itemView.findViewById(R.id.contacts_profileImageView);
                this.itemView = itemView;
                this.checkBox = itemView.findViewById(R.id.checkBox1);

            }
        }

        /**
         * Keeps the host's selection list and its label in step with one group whose selected flag
         * has just been changed.
         */
        public void showForwardSendLayout(final GroupInfo group) {
            ArrayList<ChatTarget> selectedForwardDTOList = ((ChatForwardActivity) hostActivity).getSelectedForwardDTOList();
            LinearLayout forwardLayout = ((ChatForwardActivity) hostActivity).forwardLayout;
            if (forwardLayout.getVisibility() == View.GONE) {
                forwardLayout.setVisibility(View.VISIBLE);
            }
            // Despite its name, date collects display names, each one put in front of the last
            // with ", "; a list of A, B, C gives the label "C, B, A".
            String date = "";
            ChatTarget tobeRemoved = null;
            if (group.isSelected()) {
                ChatTarget target = new ChatTarget();
                target.setReceiverId(group.getTid());
                target.setChatType(21);
                // A group with a null or empty name is shown with the group_list string.
                target.setDisplayName((group.getTgn() != null && !group.getTgn().equals("")) ? group.getTgn() :
                        hostActivity.getResources().getString(R.string.group_list));
                // No duplicate check here; the limit test and checkIsSelectedForForward run before
                // this is reached.
                selectedForwardDTOList.add(target);
                for (ChatTarget item : selectedForwardDTOList) {
                    if (date.length() > 0) {
                        date = item.getDisplayName() + ", " + date;
                    } else {
                        date = item.getDisplayName();
                    }
                }
            } else {
                // The match is only remembered during the loop and removed afterwards, because
                // removing from an ArrayList inside a for-each throws
                // ConcurrentModificationException. If no tid matches, remove(null) changes
                // nothing.
                for (ChatTarget item : selectedForwardDTOList) {
                    if (item.getReceiverId() == group.getTid()) {
                        tobeRemoved = item;
                    } else {
                        if (date.length() > 0) {
                            date = item.getDisplayName() + ", " + date;
                        } else {
                            date = item.getDisplayName();
                        }
                    }
                }
                selectedForwardDTOList.remove(tobeRemoved);
            }
            ((ChatForwardActivity) hostActivity).sendLabel.setText(date.trim());
            // Only the 0 and 1 sizes move the panel. At 0 it slides down by its own height and
            // padding is removed; at 1 it slides back to 0 and the list gets bottom padding.
            // Picking the first group shows the panel, and clearing it hides the panel again.
            int size = selectedForwardDTOList.size();
            if (size == 0) {
                ((ChatForwardActivity) hostActivity).removePadding();
                forwardLayout.animate().translationY(forwardLayout.getHeight());
            } else if (size == 1) {
                forwardLayout.animate().translationY(0);
                ((ChatForwardActivity) hostActivity).setPaddingRecyclerView();
            }
        }
    }
}
