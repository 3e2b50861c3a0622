/*
 * Shows the user's active chat groups as a two-column grid that can be filtered by group name,
 * with a popup menu on each item for settings, notifications and leaving. Groups flow from
 * GroupStore.getAllActiveGroups through filterGroups into filteredGroups, and updateAdapter then
 * copies them into displayedGroups, the very list GroupAdapter holds, before notifying the
 * adapter. The activity registers with PacketQueueProcessor for action type 6020 in onCreate and
 * unregisters in onDestroy, and each such event reloads the unfiltered list. Leaving runs through
 * leaveGroup: a non-owner's leave request is sent at once, while an owner first goes through
 * AddOwnerActivity, and the request is sent from onActivityResult.
 */
package com.lantazo.messenger.groupchat.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.imsdk.MemberDTO;
import com.lantazo.messenger.chatlog.ChatLogDto;
import com.lantazo.messenger.common.EmoticonMessageHelper;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ringagent.R;
import com.lantazo.stickermarket.bottomswiper.SwipeRefreshLayoutBottom;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.widgets.CircleImageView;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.database.ChatDatabase;
import app.chat.database.GroupStore;
import app.chat.groupevent.GroupInfo;
import app.chat.groupevent.MemberType;
import app.prefs.ChatSettings;
import app.chat.ChatHistoryRequests;
import app.chat.ChatLauncher;
import app.chat.ChatUrls;
import app.chat.ChatUtils;
import app.messages.Packet;
import app.friends.UserHelper;

import java.util.ArrayList;
import app.chat.ChatManager;

public class GroupChatListActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    private GroupAdapter adapter;
    private GroupStore groupStore;
    private LinearLayout mainView;
    /**
     * displayedGroups is the same list object handed to GroupAdapter, so it is only changed in
     * place with clear and add; reassigning it would leave the adapter showing the old list.
     * filteredGroups holds the result of the last filterGroups call.
     */
    private ArrayList<GroupInfo> displayedGroups, filteredGroups;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Size of the active-group list read by the last filterGroups call; it is only used as that
     * method's loop bound.
     */
    private int groupCount;
    /**
     * Static reference to the most recently created instance, used as the context when a grid item
     * opens a chat or its popup menu.
     */
    private static Activity instance;
    private SearchView searchView;
    private EditText searchEditText;
    /**
     * The same array is passed to both addActionReceiveListener and removeActionReceiveListener,
     * so registration and removal cover the same action types.
     */
    private int[] actionTypes = { 6020 };
    private SwipeRefreshLayoutBottom swipeRefreshLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionTypes,this);
        setContentView(R.layout.activity_group_list);
        instance = this;
        setupSearchView();
        groupStore = new GroupStore();
        mainView = (LinearLayout) findViewById(R.id.mainView);
        displayedGroups = new ArrayList<>();
        filteredGroups = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayoutBottom) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        // Pulling at the bottom of the list asks ChatManager for the user's groups, passing 2. The
        // spinner is switched off at once rather than when that request finishes.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutBottom.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ChatManager.getInstance().getMyGroup(2);
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Two items per row.
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts empty. The filterGroups("") call below fills displayedGroups with
        // every active group.
        adapter = new GroupAdapter(displayedGroups);
        recyclerView.setAdapter(adapter);
        filterGroups("");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionTypes,this);
        // Cleared only while it still points at this activity, so destroying an older instance
        // does not wipe the reference held by a newer one.
        if (instance == this) {
            instance = null;
        }
    }
    @Override
    public void onLocalDataReceived(int actionType, Object message) {
        // Only 6020 is registered. The list is rebuilt with an empty search word, so any active
        // filter is dropped even though the search box keeps its text.
        if (actionType == 6020)
            filterGroups("");
    }

    @Override
    public void onReceivedMessage(Packet packet) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Moves focus to the main layout so the search text field is not focused when the screen
        // comes back.
        mainView.requestFocus();
    }

    /**
     * Styles the search box, hides its search icon and expands it permanently with
     * onActionViewExpanded, so the text field is always shown. It also routes the back and
     * create-group buttons to onClick.
     */
    private void setupSearchView() {
        searchView = (SearchView) findViewById(R.id.global_searchView);
        searchView.findViewById(com.facebook.R.id.search_plate).setBackgroundResource(R.drawable.media_search_view_bg);
        ImageView searchIcon = (ImageView) searchView.findViewById(com.facebook.R.id.search_button);
        searchIcon.setVisibility(View.GONE);
        findViewById(R.id.global_search_back_iv).setOnClickListener(this);
        findViewById(R.id.action_group_chat).setOnClickListener(this);
        searchView.setQueryHint(getString(R.string.group_hint));
        searchEditText = (EditText) searchView.findViewById(com.facebook.R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.navigation_bar_text_color));
        searchEditText.setHintTextColor(getResources().getColor((R.color.hint_text_color_new)));
        searchView.setFocusable(false);
        searchView.clearFocus();
        searchView.onActionViewExpanded();
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cursor only becomes visible after the user taps the field.
                searchEditText.setCursorVisible(true);
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change to the text filters the list again. Returning false leaves
                // SearchView's default handling in place.
                filterGroups(newText);
                return false;
            }
        });

        ImageView searchClose = (ImageView) searchView.findViewById(com.facebook.R.id.search_close_btn);
        searchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button empties the text, then refills displayedGroups directly from
                // the store without going through filteredGroups, refreshes the grid and hides the
                // keyboard.
                searchEditText.setText("");
                ArrayList<GroupInfo> allGroupsData = groupStore.getAllActiveGroups();
                displayedGroups.clear();
                for (int i = 0; i < allGroupsData.size(); i++) {
                    displayedGroups.add(allGroupsData.get(i));
                }
                adapter.notifyDataSetChanged();
                AppUtils.hideKeyboardFromWindow(GroupChatListActivity.this, searchView);
            }
        });
    }

    /**
     * Keeps the groups whose name (getTgn) contains the search word, ignoring case; a null or
     * empty word keeps every group. For example, "fam" keeps "Family Trip" and "My FAMILY" but not
     * "Work". Store order is kept, and updateAdapter publishes the result.
     */
    private void filterGroups(String searchWord) {
        filteredGroups.clear();
        ArrayList<GroupInfo> allGroups = groupStore.getAllActiveGroups();
        groupCount = allGroups.size();
        if (TextUtils.isEmpty(searchWord)) {
            for (int i = 0; i < groupCount; i++) {
                filteredGroups.add(allGroups.get(i));
            }
        } else {
            for (int i = 0; i < groupCount; i++) {
                if (allGroups.get(i).getTgn().toLowerCase().contains(searchWord.toLowerCase())) {
                    this.filteredGroups.add(allGroups.get(i));
                }
            }
        }
        updateAdapter();
    }

    /**
     * Builds a short member line from the members present in the group: 0 members hides the view;
     * 1 gives "Ann"; 2 gives "Ann & Bob"; 3 gives "Ann, Bob & Cy"; 5 gives "Ann, Bob, Cy + 2",
     * since members past the third are only counted. It queries the store on every bind.
     */
    private void bindMemberNames(TextView membersView, long groupId) {
        GroupStore groupStore = new GroupStore();
        ArrayList<Profile> members = MessageViewFactory.GetFrndListFromDb(groupStore.getAllPresentMembersOfGroup(groupId));
        String members_name = "";

        if (members.size() == 0) {
            membersView.setVisibility(View.GONE);
            members_name = "";
        } else if (members.size() == 1) {
            membersView.setVisibility(View.VISIBLE);
            members_name = members.get(0).getFirstName();
        } else if (members.size() == 2) {
            membersView.setVisibility(View.VISIBLE);
            members_name = members.get(0).getFirstName() + " & " + members.get(1).getFirstName();
        } else if (members.size() == 3) {
            membersView.setVisibility(View.VISIBLE);
            members_name = members.get(0).getFirstName() + ", " + members.get(1).getFirstName() + " & " + members.get(2).getFirstName();
        } else {
            membersView.setVisibility(View.VISIBLE);
            members_name = members.get(0).getFirstName() + ", " + members.get(1).getFirstName() + ", " + members.get(2).getFirstName() + " + " + (members.size() - 3);
        }
        membersView.setText(members_name);
    }

    /**
     * Non-static inner class, so binding can call the activity's bindMemberNames, showPopup and
     * getResources.
     */
    public class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<GroupInfo> groups;
        private ChatDatabase chatDatabase;

        GroupAdapter(ArrayList<GroupInfo> groups) {
            // Keeps the caller's list rather than a copy; the activity's edits to displayedGroups
            // are what the adapter shows.
            this.groups = groups;
            new GroupStore();
            chatDatabase = ChatDatabase.getChatSmsDatabaseInstance();
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            GroupViewHolder holder = (GroupViewHolder) viewHolder;

            final GroupInfo groupInfo = groups.get(position);
            // Only the first entry of the returned log is used, as the message shown on the card.
            ArrayList<ChatLogDto> chatLogDtoArrayList = chatDatabase.getGroupChatLogById(1, groupInfo.getTid());
            holder.nameView.setText(groupInfo.getTgn());
            ChatUtils.setImageAsTarget(ChatUrls.FETCH_Group_BASEURL() + groupInfo.getProfileImgUrl(), holder.groupImageView, R.drawable.group_chat_cover_image);
            // Holders are recycled. Without this reset, the camera icon set for message type 4
            // would stay on whichever group reuses the view.
            holder.lastMessageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            // With no chat log, the card shows a prompt instead of a time, a sender image and a
            // message preview.
            if (chatLogDtoArrayList.isEmpty()) {
                holder.timeView.setText("");
                holder.lastSenderImageView.setVisibility(View.GONE);
                holder.lastMessageView.setText("Click to start chat");

            } else {
                ChatLogDto dto = chatLogDtoArrayList.get(0);
                holder.lastSenderImageView.setVisibility(View.VISIBLE);
                holder.timeView.setText(DateUtils.getTimeAgo(dto.getDate()));
                setLastMessageText(dto, holder.lastMessageView);
                // A message from the current user shows the user's own profile image. Any other
                // sender's image comes from ChatUtils.getFriendProfileForImage.
                if (dto.getSenderId() == UserHelper.getInstance(App.getContext()).getUserTableId()) {
                    ChatUtils.setImageAsTarget(UserHelper.getInstance(App.getContext()).getUserProfile().getImagePath(), holder.lastSenderImageView, R.drawable.default_profile_image_select);
                } else {
                    Profile profile = ChatUtils.getFriendProfileForImage(dto.getSenderId(), "", "");
                    ChatUtils.setImageAsTarget(profile.getProfileImageCropWithProperCheck(), holder.lastSenderImageView, R.drawable.default_profile_image_select);
                }

            }

            bindMemberNames(holder.membersView, groupInfo.getTid());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both click handlers use the static instance as the Activity, to open the
                    // group chat or to anchor the menu on the options view.
                    ChatLauncher.startGroupChatActivity(instance, groupInfo.getTid(), false);
                }
            });
            holder.optionsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopup(instance, holder.optionsView, groupInfo);
                }
            });

        }

        /**
         * Chooses the preview by message type. The text is cut to 128 characters first, so a
         * 300-character message shows only its first 128. Only types 2, 4, 3, 5 and 24 use that
         * text; 19, 25 and 26 show fixed HTML strings; 18 builds a log line from the display-name
         * id; anything else shows the generic message string.
         */
        private void setLastMessageText(ChatLogDto dto, TextView lastMessageView) {
            String description = dto.getMessage();
            int messageType = dto.getMessageType();
            if (dto != null) {
                if (description.length() > 128) {
                    description = description.substring(0, 128);
                }

                switch (messageType) {
                    case 19:
                        lastMessageView.setText(Html.fromHtml(getResources().getString(R.string.gift_message)));
                        break;
                    case 23: {
                        // Type 23 shows the sent or the received string depending on whether the
                        // sending type equals 10.
                        if (dto.getChatSendingType() == 10) {
                            lastMessageView.setText(getResources().getString(R.string.sent_gif));
                        } else {
                            lastMessageView.setText(getResources().getString(R.string.received_gif));
                        }
                    }
                    break;

                    case 2: {
                        lastMessageView.setText(MessageViewFactory.replaceToHtmlForText(description));
                    }
                    break;
                    case 4:
                        // Type 4 is the only case that puts an icon beside the text, which is why
                        // onBindViewHolder clears compound drawables before calling this.
                        lastMessageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.camera_icon_sm, 0, 0, 0);
                        lastMessageView.setText(description);
                        break;
                    case 3:
                    case 5:
                    case 24:
                        lastMessageView.setText(EmoticonMessageHelper.convertStringToEditableWithEmoticon(description, (int) lastMessageView.getTextSize()));
                        break;
                    case 25: {
                        lastMessageView.setText(Html.fromHtml(getResources().getString(R.string.tenor_message_log)));
                    }
                    break;
                    case 26: {
                        lastMessageView.setText(Html.fromHtml(getResources().getString(R.string.youtube_message_log)));
                    }
                    break;
                    case 18:
                        lastMessageView.setText(Html.fromHtml(ChatUtils.getFriendShipMessageLog(dto.getDisplayNameId())));
                        break;

                    default:
                        lastMessageView.setText(getResources().getString(R.string.message));
                }

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.group_grid_prev, viewGroup, false);
            return new GroupViewHolder(view);
        }

        /**
         * Looks up the item's views once per inflated layout, so binding only sets their contents.
         */
        public class GroupViewHolder extends RecyclerView.ViewHolder {

            TextView nameView, timeView, lastMessageView, membersView, optionsView;
            CircleImageView groupImageView, lastSenderImageView;
            View itemView;

            public GroupViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.name_tv);
                timeView = (TextView) itemView.findViewById(R.id.time_tv);
                lastMessageView = (TextView) itemView.findViewById(R.id.last_message_details);
                membersView = (TextView) itemView.findViewById(R.id.members_name);
                groupImageView = (CircleImageView) itemView.findViewById(R.id.group_log_profile_img);
                lastSenderImageView = (CircleImageView) itemView.findViewById(R.id.last_messenger_profile_img);
                optionsView = (TextView) itemView.findViewById(R.id.optionsTv);
                this.itemView = itemView;
            }
        }
    }


    private void updateAdapter() {
        // Replaces the shown list in place with the filtered one. The notification goes through
        // runOnUiThread, which runs it at once when the caller is already on the UI thread.
        displayedGroups.clear();
        if (filteredGroups.size() > 0)
            displayedGroups.addAll(filteredGroups);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1034 is the AddOwnerActivity screen opened by openAddOwnerActivity. Once it
        // returns OK with a positive "tid", the leave request is sent. The default of -1 skips the
        // request when the extra is missing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1034) {
                long groupId = data.getLongExtra("tid", -1);
                if (groupId > 0) {
                    ChatHistoryRequests.sendLeaveRequestToChatServer(groupId, true);
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        // The back arrow closes this screen. The create button opens CreateNewGroupChatActivity
        // with a slide animation.
        switch (v.getId()) {
            case R.id.global_search_back_iv:
                this.finish();
                break;
            case R.id.action_group_chat:
                startActivity(new Intent(GroupChatListActivity.this, CreateNewGroupChatActivity.class));
                overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
                break;
        }
    }

    // An owner has to hand the group to another member before leaving it.
    private void leaveGroup(long groupId, String groupName) {
        // Needs a connection; offline, only a toast is shown. The current user's membership row
        // decides the path, and if it is missing nothing happens.
        if (NetworkUtils.isConnectedToInternet(this)) {
            long mfriendId = UserHelper.getInstance(getApplicationContext()).getUserTableId();
            MemberDTO memberDTO = new GroupStore().getGroupMemberByUserId(groupId, mfriendId);
            if (memberDTO == null) {
                return;
            }
            // Membership status is compared with MemberType.OWNER's type value.
            if (memberDTO.getStatus() != MemberType.OWNER.getType()) {
                ChatHistoryRequests.sendLeaveRequestToChatServer(groupId, true);
            } else {
                openAddOwnerActivity(groupId, groupName);
            }
        } else {
            Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.check_network), Toast.LENGTH_SHORT).show();
        }
    }

    private void openAddOwnerActivity(long gid, String groupName) {
        // Passes the group id as "tid" and the name as "contactName". Request code 1034 sends the
        // result back to onActivityResult, which then sends the leave request.
        Intent intent = new Intent(getApplicationContext(), AddOwnerActivity.class);
        intent.putExtra("tid", gid);
        intent.putExtra("contactName", groupName);
        startActivityForResult(intent, 1034);
    }


    /**
     * Inflates the item menu and shows it as a popup beside the anchor, then wires the
     * notification switch and the three menu rows. The popup is measured before being shown so its
     * size can be used to place it.
     */
    public void showPopup(final Activity context, View anchor, final GroupInfo group) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.group_item_menu_layout, null);
        final View rootView = view.findViewById(R.id.root_view);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);
        // Focusable, so the popup window takes input focus while it is open.
        popupWindow.setFocusable(true);

        int popUpFlow;
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int rootViewWidth = rootView.getMeasuredWidth();
        int rootViewHeight = rootView.getMeasuredHeight();

        // Uses the full display size from the system resources to decide whether the menu fits
        // below the anchor.
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

        int xPos;

        // If the anchor sits nearer the left edge than the menu is wide, the menu's left edge goes
        // at the anchor's centre; otherwise its right edge does. Example: menu 300 px wide, anchor
        // 40 px wide at left 600: xPos = 600 + 20 - 300 = 320, so the right edge lands at 620, the
        // anchor's centre.
        if (anchorRect.left < rootViewWidth) {
            xPos = anchorRect.right - (anchor.getWidth() / 2);
        } else {
            xPos = anchorRect.left + (anchor.getWidth() / 2) - rootViewWidth;
        }
        int yPos;

        // Open the menu upwards when it would not fit below the anchor.
        if (anchorRect.bottom + rootViewHeight > screenHeight) {
            // Example: screen 1920 px high, anchor top 1800 and height 40, menu 400 px high. Since
            // 1840 + 400 > 1920, yPos = 1800 + 20 - 400 - 10 = 1410, so the menu ends 10 px above
            // the anchor's centre.
            popUpFlow = 1;
            yPos = anchorRect.top + anchor.getHeight() / 2 - rootViewHeight - 10;
        } else {
            popUpFlow = 0;
            yPos = anchorRect.top + anchor.getHeight() / 2 + 10;
        }

        // The animation matches the direction chosen above.
        popupWindow.setAnimationStyle(popUpFlow == 1 ? R.style.group_menu_pop_up : R.style.group_menu_pop_down);

        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);

        // One listener serves all three menu rows, told apart by view id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.group_more:
                        new GroupStore();
                        // Opens the settings screen for this group with request code 1017, started
                        // from the passed activity, then closes the menu.
                        Intent intent = new Intent(context, GroupChatSettingsActivity.class);
                        intent.putExtra("tid", group.getTid());
                        context.startActivityForResult(intent, 1017);
                        context.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
                        popupWindow.dismiss();
                        break;
                    case R.id.group_leave:
                        View.OnClickListener cancelListener = new View.OnClickListener() {
                            public void onClick(View view) {
                            }
                        };
                        View.OnClickListener leaveListener = new View.OnClickListener() {
                            public void onClick(View view) {
                                try {
                                    leaveGroup(group.getTid(), group.getTgn());
                                    popupWindow.dismiss();

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }
                        };
                        // Asks for confirmation first. Only the Yes button calls leaveGroup and
                        // closes the menu, and any exception it throws is printed rather than
                        // propagated.
                        DialogUtils.showDialogWithDoubleBtn(GroupChatListActivity.this, getString(R.string.group_chat), getString(R.string.want_to_leave_delete_group), getString(R.string.yes) + "",
                                getString(R.string.no) + "", leaveListener, cancelListener, true);
                        break;
                    case R.id.group_cancel:
                        popupWindow.dismiss();
                        break;
                }
            }
        };

        SwitchCompat notiSwitch = view.findViewById(R.id.group_noti_switch);
        // The switch shows the saved notification setting for this group and saves it again, keyed
        // by group id, each time it is toggled.
        notiSwitch.setChecked(ChatSettings.isNotificationCheckedByUId(group.getTid()));
        notiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                ChatSettings.saveNotificationCheckByUId(group.getTid(), isChecked);
            }
        });
        view.findViewById(R.id.group_cancel).setOnClickListener(onClickListener);
        view.findViewById(R.id.group_more).setOnClickListener(onClickListener);
        view.findViewById(R.id.group_leave).setOnClickListener(onClickListener);
    }
}
