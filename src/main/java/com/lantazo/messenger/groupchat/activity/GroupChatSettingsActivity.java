/*
 * Shows and edits the settings of one group chat, whose id arrives as the "tid" intent extra.
 * onCreate reads the group's name, photo and owner from GroupStore, binds the views, loads the
 * chat-background grid and splits the present members into an admin list and a participant list.
 * Member changes are sent through ChatManager or ChatHistoryRequests and are not applied to the
 * lists here; chat events and status packets that come back refresh the lists, title or photo on
 * the UI thread. The static requestMode is set before the image bottom sheet opens, and the sheet,
 * the camera launch and onActivityResult read it to decide whether a picked image becomes the chat
 * background or the group photo. Both event listeners are registered in onCreate and removed in
 * onDestroy.
 */
package com.lantazo.messenger.groupchat.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.lantazo.baseclasses.Profile;
import com.lantazo.imsdk.MemberDTO;
import com.lantazo.messenger.bottomsheet.BottomSheet;
import com.lantazo.messenger.chatsetting.BackgroundAdapter;
import com.lantazo.messenger.chatsetting.BackgroundOptionListener;
import com.lantazo.messenger.chatsetting.ChatBackgroundItem;
import com.lantazo.messenger.chatsetting.MediaHistoryActivity;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.messenger.multimedia.CustomImageGalleryActivity;
import com.lantazo.ring.App;
import com.lantazo.ring.ui.FileUploader;
import com.lantazo.ring.ui.HttpParser;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PermissionUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.database.ChatDatabase;
import app.chat.database.GroupStore;
import app.groupchat.adapter.SearchFriendAdapter;
import app.chat.groupevent.GroupInfo;
import app.chat.groupevent.MemberType;
import chat.message.ChatMessageDTO;
import chat.message.ChatReceiveListener;
import app.prefs.ChatSettings;
import app.chat.ChatEventListener;
import app.chat.ChatHistoryRequests;
import app.chat.ChatUrls;
import app.chat.ChatUtils;
import app.chat.GroupFavoriteChatDialog;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.chat.ChatManager;

/**
 * Each interface is served by one part of the class: view clicks by onClick, BackgroundAdapter
 * callbacks by moreBackgorundOption and setBackgroundOption, chat events by onChatReceive, server
 * packets by onReceivedMessage, and the two switches by onCheckedChanged.
 */
public class GroupChatSettingsActivity extends LocalizedActivity implements View.OnClickListener, BackgroundOptionListener, ChatReceiveListener, PacketListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Both adapters are rebuilt by showAdmin and showParticipant on every popuLateList call. They
     * stay null until their list has had at least one member, which is why onReceivedMessage
     * checks them for null.
     */
    SearchFriendAdapter participantAdapter, adminAdapter;
    LinearLayoutManager participantLayoutManager, adminLayoutManager;
    /**
     * Records whether the background grid is expanded past its collapsed size of four. The
     * show-all click flips it, and loadChatBackgrounds sets it back to false whenever it collapses
     * the grid.
     */
    boolean showAllBackground = false;
    TextView groupNameView, participantLabel, adminLabel, addPhotoView;
    ImageView progressImage;
    AnimationDrawable loadingAnimation;
    /**
     * Both lists are replaced as new lists on every popuLateList call. Their combined size decides
     * whether the leave button opens its confirmation dialog.
     */
    ArrayList<Profile> participantProfiles;
    ArrayList<Profile> adminProfiles;
    /**
     * creatorName stays "" when the group has no owner row, and setGroupName then formats that
     * empty name into the header. setGroupProfileImage calls trim() on groupImageUrl, so it must
     * be set before that method runs.
     */
    String groupName, groupImageUrl, creatorName = "", chatBackgroundId = "";
    private TextView addAdminsView, showParticipantsView, showAdminsView, moreBackgroundView, showAllBgView, creatorNameView;
    private ImageView nameEditIcon, groupImageView;
    private ArrayList<ChatBackgroundItem> backgroundList;
    private BackgroundAdapter backgroundAdapter;
    private RecyclerView participantsRecycler;
    private RecyclerView adminsRecycler;
    private RecyclerView backgroundGrid;
    private CollapsingToolbarLayout collapsingToolbar;
    private SwitchCompat imageSaveSwitch, notificationSwitch;
    /**
     * Comes from the "tid" extra, and a value of 0 makes onCreate finish at once. Every store
     * query, settings key and outgoing group message in this class is tagged with this id.
     */
    private long groupId;
    /**
     * Set only by popuLateList, and only when the current user is among the present members;
     * otherwise it keeps its default of 0. Renaming and the change-name and change-photo menu
     * items require a value at or above the ADMIN type.
     */
    private int currentUserStatus;
    private Menu optionsMenu;
    private ChatDatabase chatDatabase;
    /**
     * createCameraImageUri fills these two fields just before the camera starts. onActivityResult
     * later reads cameraImagePath for request codes 1113 and 1116, so the path must survive until
     * the camera returns.
     */
    private Uri cameraImageUri;
    private long currentUserId;
    private String cameraImagePath;
    /**
     * Created in onCreate and shared by the background download task and the group photo upload.
     * onPause dismisses it if it is still showing.
     */
    private ProgressDialog progressDialog;

    /**
     * The same array is passed both when registering with PacketQueueProcessor and when
     * unregistering, so the two calls must stay in step. onReceivedMessage acts only on 336.
     */
    private int[] actionIds = {336, 136};

    /**
     * Calls setGroupName and setGroupProfileImage, so onCreate must fill groupName, groupImageUrl
     * and creatorName before calling it. It also sets currentUserId, which popuLateList and the
     * member-menu methods read later.
     */
    private void initViews() {
        addPhotoView = (TextView) findViewById(R.id.add_photo);
        participantsRecycler = (RecyclerView) findViewById(R.id.rv_participants);
        adminsRecycler = (RecyclerView) findViewById(R.id.rv_admins);
        groupNameView = (TextView) findViewById(R.id.tv_group_name);
        nameEditIcon = (ImageView) findViewById(R.id.name_edit_icon);
        groupImageView = findViewById(R.id.userImage_second);
        participantLabel = findViewById(R.id.tv_participant);
        adminLabel = findViewById(R.id.tv_admins);
        addAdminsView = findViewById(R.id.tv_add_admins);
        showAdminsView = findViewById(R.id.tv_show_admins);
        showParticipantsView = findViewById(R.id.tv_show_participants);
        moreBackgroundView = findViewById(R.id.tv_more_background);
        showAllBgView = findViewById(R.id.tv_show_all_bg);
        creatorNameView = findViewById(R.id.tv_creator_name);
        showAdminsView.setOnClickListener(this);
        showParticipantsView.setOnClickListener(this);
        showAllBgView.setOnClickListener(this);
        moreBackgroundView.setOnClickListener(this);
        progressImage = (ImageView) findViewById(R.id.pr_image_dowloading);
        findViewById(R.id.tv_show_media).setOnClickListener(this);

        backgroundGrid = (RecyclerView) findViewById(R.id.chatGridView);
        // Four columns match the collapsed display count of four that loadChatBackgrounds and the
        // show-all toggle use.
        backgroundGrid.setLayoutManager(new GridLayoutManager(this, 4));

        currentUserId = UserHelper.getInstance(App.getContext()).getUserTableId();

        // This runs before onCreate assigns collapsingToolbar, so setGroupName looks the toolbar
        // layout up itself when the field is still null.
        setGroupName();
        setGroupProfileImage();

        imageSaveSwitch = (SwitchCompat) findViewById(R.id.switch_view_image_save);
        imageSaveSwitch.setOnCheckedChangeListener(this);
        groupImageView.setOnClickListener(this);

        // The stored per-group value is applied after the listener is attached. onCheckedChanged
        // ignores changes that do not come from a press, so this setup does not write the value
        // back.
        setSwitchState(imageSaveSwitch, ChatSettings.isImageSaveCheckedByUId(groupId));
        findViewById(R.id.leave_btn).setOnClickListener(this);
        findViewById(R.id.tv_add_participants).setOnClickListener(this);
        findViewById(R.id.tv_show_fav_chat).setOnClickListener(this);

        notificationSwitch = (SwitchCompat) findViewById(R.id.switch_view_notification);
        notificationSwitch.setOnCheckedChangeListener(this);

        setSwitchState(notificationSwitch, ChatSettings.isNotificationCheckedByUId(groupId));
        // A current user with no member row is treated as a plain MEMBER, which hides the
        // add-admins action.
        GroupStore groupStore = new GroupStore();
        int userStatus = MemberType.MEMBER.getType();
        MemberDTO me_as_participant = groupStore.getGroupMemberByUserId(
                groupId,
                currentUserId
        );
        if (me_as_participant != null) {
            userStatus = me_as_participant.getStatus();
        }
        updateAddAdminVisibility(userStatus);
    }

    /**
     * Sends a single MemberDTO with ADMIN status for the chosen profile. The local lists are not
     * changed here; they are rebuilt only when a matching chat event reaches onChatReceive. When
     * offline it shows a toast and sends nothing.
     */
    private void makeAdmin(final Profile profile) {
        if (NetworkUtils.isConnectedToInternet(getApplicationContext())) {
            MemberDTO memberDTO = new MemberDTO();
            memberDTO.setMemberIdentity(profile.getUserTableId());
            memberDTO.setStatus(MemberType.ADMIN.getType());
            memberDTO.setFullName(profile.getFullName());
            ArrayList<MemberDTO> finalList = new ArrayList<MemberDTO>();
            finalList.add(memberDTO);
            ChatHistoryRequests.sendMemberChangedToAdminStatusPacket(getApplicationContext(), finalList, groupId);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.check_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates the adapter on the first call and reuses it afterwards, giving it the current list
     * each time. displayCount limits how many items it shows; for example, with ten backgrounds a
     * collapsed grid gets 4 and the expanded grid gets 10.
     */
    private void refreshBackgroundGrid(int displayCount) {
        if (backgroundAdapter == null) {
            backgroundAdapter = new BackgroundAdapter(this, this, groupId);
            backgroundAdapter.setAdapterData(backgroundList);
            backgroundAdapter.setDisplayCount(displayCount);
            backgroundGrid.setAdapter(backgroundAdapter);
        } else {
            backgroundAdapter.setAdapterData(backgroundList);
            backgroundAdapter.setDisplayCount(displayCount);
            backgroundAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Expects a JSON object with a success flag and a "chatBgImageList" array whose entries hold
     * "id" and "name". Each entry becomes a ChatBackgroundItem whose URL uses the device
     * resolution and "thumb" prefixed to the name (name "a.jpg" gives "thumba.jpg"), and the item
     * is registered through ChatUtils. A null body or a missing key throws inside the try and
     * stops the loop; items already registered stay registered.
     */
    private void parseChatBackgrounds(String responseBody) {
        try {
            JSONObject responseObject = new JSONObject(responseBody);
            boolean isSuccess = responseObject.getBoolean(ApiKeys.SUCCESS_KEY);
            if (isSuccess) {
                JSONArray elements = responseObject.getJSONArray("chatBgImageList");
                int objSize = elements.length();
                for (int i = 0; i < objSize; i++) {
                    JSONObject jsonObject = elements.getJSONObject(i);
                    int id = jsonObject.getInt("id");
                    String name = jsonObject.getString("name");
                    ChatBackgroundItem bgItem = new ChatBackgroundItem();
                    bgItem.setId(id);
                    bgItem.setName(name);
                    bgItem.setFullurl(ChatUrls.getChatBgFullUrl("d2/" + ChatUtils.getDeviceResolution(), "thumb" + name));
                    ChatUtils.addChatUserBackground(bgItem);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * onPreExecute shows the shared progress dialog on the UI thread, doInBackground downloads and
     * parses the list off it, and onPostExecute dismisses the dialog and rebuilds the grid from
     * the database. A failed download is swallowed, so the grid is still reloaded with whatever
     * the database holds.
     */
    private class LoadChatBackgroundsTask extends AsyncTask<Void, Void, Void> {
        private String responseBody;

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getResources().getString(R.string.getting_image));
            progressDialog.setCancelable(true);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String url = ChatUrls.CHATBGIMAGE_URL();
                responseBody = HttpParser.sendHttpReq(url);
                parseChatBackgrounds(responseBody);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            loadChatBackgrounds();
        }
    }

    /**
     * The output URI is created before launch so that cameraImagePath is ready when the result
     * arrives. requestMode 1 (group photo) uses 1116, which onActivityResult compresses and
     * uploads; any other mode uses 1113, which becomes the chat background.
     */
    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraImageUri = createCameraImageUri();
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        int requestCode = requestMode == 1 ? 1116 : 1113;
        startActivityForResult(cameraIntent, requestCode);
    }

    /**
     * Demotes the profile by sending a member entry with MEMBER status, plus a system message
     * built from localized strings and the member's full name. As with makeAdmin, the lists change
     * only when the resulting event comes back.
     */
    private void removeAdmin(final Profile profile) {
        if (NetworkUtils.isConnectedToInternet(getApplicationContext())) {
            ArrayList<MemberDTO> memberDTOList = new ArrayList<>();
            MemberDTO memberDTO = new MemberDTO();
            memberDTO.setMemberIdentity(profile.getUserTableId());
            memberDTO.setStatus(MemberType.MEMBER.getType());
            memberDTOList.add(memberDTO);
            ChatMessageDTO messageDTO = new ChatMessageDTO();
            messageDTO.setUserId(currentUserId);
            messageDTO.setMemberDTOList(memberDTOList);
            messageDTO.setMessage(getResources().getString(R.string.group_chat_you_removed) + " " + profile.getFullName() + " " + getResources().getString(R.string.group_chat_from_admin));
            messageDTO.setTagId(groupId);
            ChatManager.getInstance().changeGroupMemberStatus(messageDTO);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.check_network), Toast.LENGTH_SHORT).show();
        }
    }

    private void setSwitchState(SwitchCompat view, boolean isChecked) {
        view.setChecked(isChecked);
    }

    /**
     * The file name carries a timestamp from ChatUtils, so each capture gets its own file.
     * FileProvider.getUriForFile throws IllegalArgumentException if the authority string does not
     * match a declared provider or the directory is not covered by that provider's paths.
     */
    private Uri createCameraImageUri() {
        File file = new File(ChatUtils.chatFileSaveDirectory("/ringID_images") +
                "/Image" + ChatUtils.getTakePhotoDateTime() + ".jpg");
        Uri imageUri = FileProvider.getUriForFile(this, "com.lantazo.ringagent.provider", file);
        cameraImagePath = file.getAbsolutePath();
        return imageUri;
    }

    /**
     * Any type value at or above ADMIN's shows the action and attaches the click listener.
     * Otherwise the view becomes INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    private void updateAddAdminVisibility(int userMemberType) {
        if (userMemberType >= MemberType.ADMIN.getType()) {
            addAdminsView.setVisibility(View.VISIBLE);
            addAdminsView.setOnClickListener(this);
        } else {
            addAdminsView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * adminAdapter must be non-null here. The show-admins view is made visible only by showAdmin,
     * after it has created the adapter.
     */
    private void showAllAdmins() {
        synchronized (adminAdapter) {
            adminAdapter.setShowAll(true);
            adminAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same precondition as showAllAdmins: the show-participants view is made visible only after
     * participantAdapter has been created.
     */
    private void showAllParticipants() {
        synchronized (participantAdapter) {
            participantAdapter.setShowAll(true);
            participantAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Decides between doing nothing, opening the profile, or a bottom sheet whose items depend on
     * the caller's role. Example: an ADMIN tapping another admin gets the profile. An ADMIN
     * tapping itself in the admin list gets a sheet with only "remove from admin" among the role
     * items. A plain member tapping a participant they added gets a sheet with only "remove from
     * chat".
     */
    private void showMemberMenu(final Profile profile, boolean isParticipant) {
        int userType;
        boolean isMe = false;
        if (profile.getUserTableId() == currentUserId) {
            isMe = true;
        }
        GroupStore groupStore = new GroupStore();
        MemberDTO meAsMember = groupStore.getGroupMemberByUserId(
                groupId,
                currentUserId
        );
        // Without a member row for the current user there is no role to decide on, so no menu is
        // shown.
        if (meAsMember == null) {
            return;
        }
        userType = meAsMember.getStatus();

        if (isMe && userType == MemberType.OWNER.getType()) {
            return;
        }

        if (userType == MemberType.MEMBER.getType()) {
            if (isMe) {
                return;
            }
            // a plain member may only manage people he added himself
            MemberDTO hisAsMember = groupStore.getGroupMemberByUserId(
                    groupId,
                    profile.getUserTableId()
            );
            if (hisAsMember != null) {
                if (hisAsMember.getAddedBy() != currentUserId) {
                    openProfile(profile);
                    return;
                }
            }
        }

        // Entries in the admin list can be managed only by the owner, or by the user themselves;
        // anyone else only views the profile.
        if (!isParticipant && userType != MemberType.OWNER.getType() && !isMe) {
            openProfile(profile);
            return;
        }
        BottomSheet.BottomSheetBuilder bottomSheetBuilder = new BottomSheet.BottomSheetBuilder(this);
        bottomSheetBuilder.sheet(R.menu.menu_group_chat_settings);
        bottomSheetBuilder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.view_profile:
                        openProfile(profile);
                        break;
                    case R.id.add_as_admin:
                        makeAdmin(profile);
                        break;
                    case R.id.remove_from_admin:
                        removeAdmin(profile);
                        break;
                    case R.id.remove_from_chat:
                        removeParticipant(profile);
                        break;
                }
            }
        });
        BottomSheet menu = bottomSheetBuilder.build();
        // Hides "view profile" when the current user taps their own entry.
        if (isMe) {
            menu.getMenu().findItem(R.id.view_profile).setVisible(false);
        }
        if (userType == MemberType.OWNER.getType()) {
            if (isParticipant) {
                menu.getMenu().findItem(R.id.add_as_admin).setVisible(true);
                menu.getMenu().findItem(R.id.remove_from_admin).setVisible(false);
            } else {
                menu.getMenu().findItem(R.id.add_as_admin).setVisible(false);
                menu.getMenu().findItem(R.id.remove_from_admin).setVisible(true);
            }
        } else if (userType == MemberType.ADMIN.getType()) {
            if (isParticipant) {
                menu.getMenu().findItem(R.id.add_as_admin).setVisible(true);
                menu.getMenu().findItem(R.id.remove_from_admin).setVisible(false);
            } else if (isMe) {
                menu.getMenu().findItem(R.id.add_as_admin).setVisible(false);
                menu.getMenu().findItem(R.id.remove_from_admin).setVisible(true);
            }
        }
        // Admins and above can remove anyone but themselves. Everyone else can remove only a
        // member whose addedBy equals their own id, and never gets "add as admin".
        if (userType >= MemberType.ADMIN.getType() && !isMe) {
            menu.getMenu().findItem(R.id.remove_from_chat).setVisible(true);
        } else {
            MemberDTO hisAsMember = groupStore.getGroupMemberByUserId(
                    groupId,
                    profile.getUserTableId()
            );
            if (hisAsMember != null) {
                if (hisAsMember.getAddedBy() == currentUserId && !isMe) {
                    menu.getMenu().findItem(R.id.remove_from_chat).setVisible(true);
                } else {
                    menu.getMenu().findItem(R.id.remove_from_chat).setVisible(false);
                }
            } else {
                menu.getMenu().findItem(R.id.remove_from_chat).setVisible(false);
            }
            menu.getMenu().findItem(R.id.add_as_admin).setVisible(false);
            // Keeps "remove from admin" visible when the tapped entry is the current user, so an
            // admin can step down.
            if (!isMe) {
                menu.getMenu().findItem(R.id.remove_from_admin).setVisible(false);
            }
        }
        menu.show();
    }

    /**
     * Reads the selected background id and the stored list for this group from the database. A
     * list of more than four is collapsed to four with the show-all toggle visible; for example
     * seven items show four, while three items show all three and the toggle is hidden.
     */
    private void loadChatBackgrounds() {
        chatBackgroundId = ChatSettings.getChatBg(groupId);
        backgroundList = new ArrayList<>();
        backgroundList = chatDatabase.getChatBgFromDB(groupId, chatBackgroundId);

        if (backgroundList.size() > 4) {
            refreshBackgroundGrid(4);
            showAllBackground = false;
            showAllBgView.setVisibility(View.VISIBLE);
            showAllBgView.setText(getString(R.string.chat_show_all_background));
        } else {
            refreshBackgroundGrid(backgroundList.size());
            showAllBgView.setVisibility(View.GONE);
        }
    }

    /**
     * An owner leaving must first choose a successor. Result code 1034 brings control back to
     * onActivityResult, which sends the leave request and closes this screen.
     */
    private void openAddOwner() {
        Intent intent = new Intent(getApplicationContext(), AddOwnerActivity.class);
        intent.putExtra("tid", groupId);
        intent.putExtra("contactName", groupName);
        startActivityForResult(intent, 1034);
    }

    private void openProfile(Profile profile) {
        ChatUtils.openFriendProfile(this, profile);
    }

    /**
     * The dialog cannot be cancelled by a back press and starts with the current name. The text
     * watcher only warns once the text reaches 100 characters and does not cut it. The title is
     * updated later, through onChatReceive, and not directly here.
     */
    public void ChangeGroupName() {
        final View dialogView = ((LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.edit_group_name_dialog, (ViewGroup) null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GroupChatSettingsActivity.this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(dialogView);
        final EditText renameEt = (EditText) dialogView.findViewById(R.id.editGroupName);
        Button okBtn = (Button) dialogView.findViewById(R.id.dialogOkBtn);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.dialogCancelBtn);
        final AlertDialog dialog = alertDialogBuilder.create();
        renameEt.setText(groupName);
        renameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() >= 100) {
                    AppUtils.toast(App.getContext(),
                            getString(R.string.chat_exceed_character_text));
                }
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                    String name = renameEt.getText().toString().trim();
                    // The name is trimmed before comparing, so "  Team " for a group named "Team"
                    // counts as unchanged and opens the error dialog instead of sending.
                    if (!name.equals(groupName) && !name.equals("")) {
                        ChatMessageDTO message = new ChatMessageDTO();
                        message.setUserId(UserHelper.getInstance(App.getContext()).getUserTableId());
                        message.setTagId(groupId);
                        message.setTagName(name);
                        message.setMessage(getResources().getString(R.string.group_chat_you_capital) + " " +
                                getResources().getString(R.string.group_chat_rename) + " " + name);
                        // Type 21 is sent for a rename. onChatReceive treats any message type
                        // other than 22 on actions 46 and 47 as a new name.
                        message.setMessageType(21);
                        ChatManager.getInstance().changeGroupName(message);
                    } else {
                        addProperName();
                    }
                    dialog.dismiss();
                } else {
                    Toast.makeText(App.getContext(),
                            getResources().getString(R.string.check_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Events for other groups are dropped. popuLateList rebuilds the recyclers, so it is posted to
     * the UI thread.
     */
    public void CheckAndUpdateUi(final ChatMessageDTO message) {
        if (message.getTagId() != groupId) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                popuLateList();
            }
        });
    }

    public void addProperName() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.error));
        dialog.setMessage(getString(R.string.rename_group_name));
        dialog.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        dialog.show();
    }

    /**
     * Reads currentUserStatus, so popuLateList must already have run. The inline edit icon and
     * add-photo view are always hidden here, which leaves the menu items and the name-view click
     * as the ways to rename or change the photo.
     */
    public void handleAddButton() {
        MenuItem changeNameItem = optionsMenu.findItem(R.id.action_change_name);
        MenuItem changePhotoItem = optionsMenu.findItem(R.id.action_change_photo);
        nameEditIcon.setVisibility(View.GONE);
        addPhotoView.setVisibility(View.GONE);
        if (currentUserStatus >= MemberType.ADMIN.getType()) {
            changeNameItem.setVisible(true);
            changePhotoItem.setVisible(true);
        } else {
            changeNameItem.setVisible(false);
            changePhotoItem.setVisible(false);
        }
    }

    /**
     * requestMode must already be set when this runs. Mode 0 lets "more backgrounds" start the
     * download task, and gallery and camera results go to background codes; mode 1 sends them to
     * group photo codes. isModify hides the download option, which is how the photo flow hides it.
     */
    @Override
    public void moreBackgorundOption(String title, boolean isModify) {
        BottomSheet.BottomSheetBuilder bottomSheetBuilder = new BottomSheet.BottomSheetBuilder(this);
        bottomSheetBuilder.sheet(R.menu.menu_chat_more_dialog);
        bottomSheetBuilder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.item_more_background:
                        if (requestMode == 0) {
                            // From API 11 the task is given the thread-pool executor so it does
                            // not wait behind other AsyncTasks on the default serial executor.
                            if (Build.VERSION.SDK_INT >= 11) {
                                LoadChatBackgroundsTask bkgLoader = new LoadChatBackgroundsTask();
                                bkgLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                LoadChatBackgroundsTask bkgLoader = new LoadChatBackgroundsTask();
                                bkgLoader.execute();
                            }
                        }
                        break;
                    case R.id.item_choose_existing:
                        // If the permission is missing it is requested with code 5 and the gallery
                        // is not opened on this tap.
                        if (!PermissionUtils.check_READ_EXTERNAL_STORAGE_Permission(GroupChatSettingsActivity.this)) {
                            ActivityCompat.requestPermissions(GroupChatSettingsActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
                            return;
                        }
                        boolean isSdCardPresent = AppUtils.checkMemoryCardAvailability();
                        if (isSdCardPresent) {
                            Intent in = new Intent(GroupChatSettingsActivity.this, CustomImageGalleryActivity.class);
                            in.putExtra("friendId", groupId);
                            // The request code also goes into the "clssId" extra: 1115 for a
                            // background, 1117 for a group photo.
                            if (requestMode == 0) {
                                in.putExtra("clssId", 1115);
                                startActivityForResult(in, 1115);
                            } else {
                                in.putExtra("clssId", 1117);
                                startActivityForResult(in, 1117);
                            }
                            overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
                        } else {
                            ThrottledToast.show(App.getContext(), App.getContext().getResources().getString(R.string.memory_card_need));
                        }
                        break;
                    case R.id.item_take_photo:
                        // Camera permission is requested with code 2, and the camera does not open
                        // on this tap.
                        if (!PermissionUtils.check_CAMERA_Permission(GroupChatSettingsActivity.this)) {
                            ActivityCompat.requestPermissions(GroupChatSettingsActivity.this, new String[]{Manifest.permission.CAMERA}, 2);
                            return;
                        }
                        openCamera();
                        break;
                }
            }
        });

        BottomSheet sheet = bottomSheetBuilder.build();
        if (isModify) {
            sheet.getMenu().findItem(R.id.item_more_background).setVisible(false);
        } else {
            sheet.getMenu().findItem(R.id.item_more_background).setVisible(true);
        }
        sheet.show();
    }

    /**
     * Only RESULT_OK results are handled. Codes 1113 and 1115 set a chat background and report
     * RESULT_OK to the caller. Codes 1116 and 1117 upload a new group photo, from the camera and
     * the gallery. Code 1034 means an owner has chosen a successor and can now leave.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1113) {
                ChatUtils.updateChatBackground(groupId, "file://" + cameraImagePath);
                loadChatBackgrounds();
                setResult(RESULT_OK, new Intent());
                ChatUtils.addPictureToGallery(App.getContext(), cameraImagePath);
            } else if (requestCode == 1116) {
                startTransferingFile(ChatUtils.getCompressImagePathForUpload(cameraImagePath));
            } else if (requestCode == 1117) {
                String url = intent.getStringExtra("imgPaths");
                startTransferingFile(url);
            } else if (requestCode == 1034) {
                // true is passed only on this owner path; a non-owner leaving from the leave
                // button passes false.
                ChatHistoryRequests.sendLeaveRequestToChatServer(
                        groupId,
                        true
                );
                Intent resultIntent = new Intent();
                resultIntent.putExtra("m_leave_info", true);

                setResult(RESULT_OK, resultIntent);
                finish();
            } else if (requestCode == 1115) {
                loadChatBackgrounds();
                setResult(RESULT_OK, new Intent());
            }

        }
    }

    /**
     * Actions 51 and 53 to 56 rebuild both member lists for this group. Actions 46 and 47 update
     * either the photo (message type 22, as sent by startTransferingFile) or the title (any other
     * type, such as 21 from a rename).
     */
    @Override
    public void onChatReceive(int action, final ChatMessageDTO messageDTO) {
        switch (action) {
            case 51:
            case 53:
            case 54:
            case 55:
            case 56:
                CheckAndUpdateUi(messageDTO);
                break;
            case 46:
            case 47:
                if (messageDTO.getTagId() != groupId) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (messageDTO.getMessageType() == 22) {
                            groupImageUrl = messageDTO.getGroupPictureUrl();
                            setGroupProfileImage();
                        } else {
                            groupName = messageDTO.getTagName();
                            setGroupName();
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onLocalDataReceived(int dataType, Object value) {

    }

    /**
     * isPressed filters out the setChecked calls made in initViews, so only a change made by the
     * user is saved for this group.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!buttonView.isPressed()) {
            return;
        }
        switch (buttonView.getId()) {
            case R.id.switch_view_image_save:
                ChatSettings.saveImageCheckByUId(groupId, isChecked);
                setSwitchState(imageSaveSwitch, isChecked);
                break;
            case R.id.switch_view_notification:
                ChatSettings.saveNotificationCheckByUId(groupId, isChecked);
                setSwitchState(notificationSwitch, isChecked);
                break;
        }
    }

    /**
     * Static, so its value is shared by every instance of this screen. 0 means the image flow sets
     * a chat background and 1 means it sets the group photo. Each entry point sets it right before
     * opening the bottom sheet.
     */
    public static int requestMode;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_photo:
                requestMode = 1;
                moreBackgorundOption(getResources().getString(R.string.group_change_photo), true);
                break;
            case R.id.name_edit_icon:
            case R.id.tv_group_name:
                if (currentUserStatus >= MemberType.ADMIN.getType()) {
                    ChangeGroupName();
                }
                break;
            case R.id.userImage_second:
                // The image dialog opens only when a photo URL longer than one character exists.
                if (!TextUtils.isEmpty(groupImageUrl) && groupImageUrl.length() > 1) {
                    showProfileImageOnCLick();
                }
                break;
            case R.id.tv_show_participants:
                showAllParticipants();
                showParticipantsView.setVisibility(View.GONE);
                break;
            case R.id.tv_show_admins:
                showAllAdmins();
                showAdminsView.setVisibility(View.GONE);
                break;
            case R.id.tv_show_all_bg:
                // Flips between the full list and the first four, and swaps the label to match.
                // The flag is flipped after the grid is redrawn, so it then describes the new
                // state.
                if (!showAllBackground) {
                    refreshBackgroundGrid(backgroundList.size());
                    showAllBgView.setText(getString(R.string.chat_less_more_background));
                } else {
                    refreshBackgroundGrid(4);
                    showAllBgView.setText(getString(R.string.chat_show_all_background));
                }
                showAllBackground = !showAllBackground;
                break;
            case R.id.tv_more_background:
                requestMode = 0;
                moreBackgorundOption(getResources().getString(R.string.more_background), false);
                break;
            case R.id.tv_add_participants:
                if (NetworkUtils.isConnectedToInternet(getApplicationContext())) {
                    Intent addGroupChatMemberActivityIntent = new Intent(getApplicationContext(), AddGroupChatMemberActivity.class);
                    addGroupChatMemberActivityIntent.putExtra("tid", groupId);
                    addGroupChatMemberActivityIntent.putExtra("contactName", groupName);
                    startActivity(addGroupChatMemberActivityIntent);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.check_network), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_add_admins:
                if (NetworkUtils.isConnectedToInternet(getApplicationContext())) {
                    Intent addAdminsActivityIntent = new Intent(getApplicationContext(), AddAdminsActivity.class);
                    addAdminsActivityIntent.putExtra("tid", groupId);
                    addAdminsActivityIntent.putExtra("contactName", groupName);
                    startActivity(addAdminsActivityIntent);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.check_network), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_show_media: {
                Intent mediaHistoryActivity = new Intent(this, MediaHistoryActivity.class);
                mediaHistoryActivity.putExtra("CallingFrom", true);
                mediaHistoryActivity.putExtra("friendId", groupId);
                mediaHistoryActivity.putExtra("contactName", groupName);
                mediaHistoryActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mediaHistoryActivity);
                overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
            }
            break;
            // The confirmation appears only when more than one member is listed in total; with a
            // single listed member this tap does nothing. On "yes" the role is read again: an
            // owner is sent to pick a successor first, and anyone else leaves at once and returns
            // "m_leave_info" to the caller.
            case R.id.leave_btn: {
                final View.OnClickListener yesBtnClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (NetworkUtils.isConnectedToInternet(getApplicationContext())) {
                                long currentUserId = UserHelper.getInstance(GroupChatSettingsActivity.this.getApplicationContext()).getUserTableId();
                                GroupStore groupStore = new GroupStore();
                                MemberDTO me_as_participant = groupStore.getGroupMemberByUserId(groupId,
                                        currentUserId);
                                if (me_as_participant == null) {
                                    return;
                                }
                                int userType = me_as_participant.getStatus();
                                if (userType == MemberType.OWNER.getType()) {
                                    openAddOwner();
                                } else {
                                    ChatHistoryRequests.sendLeaveRequestToChatServer(
                                            groupId,
                                            false
                                    );
                                    Intent resultIntent = new Intent();
                                    resultIntent.putExtra("m_leave_info", true);

                                    setResult(RESULT_OK, resultIntent);
                                    finish();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), getApplicationContext().getResources().
                                        getString(R.string.check_network), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                View.OnClickListener noBtnClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                };

                if (adminProfiles.size() + participantProfiles.size() > 1) {
                    DialogUtils.showDialogWithDoubleBtn(this, getString(R.string.group_chat),
                            getString(R.string.want_to_leave_group), "" + getString(R.string.yes),
                            "" + getString(R.string.no), yesBtnClick, noBtnClick, true);
                }
            }
            break;
            case R.id.tv_show_fav_chat: {
                GroupFavoriteChatDialog dialogFragment = new GroupFavoriteChatDialog();
                Bundle arg = new Bundle();
                arg.putLong("tid", groupId);
                arg.putLong("current_sender", currentUserId);
                dialogFragment.setArguments(arg);
                dialogFragment.show(getSupportFragmentManager(), null);
            }
            break;
            default:
                break;
        }
    }

    /**
     * The progress dialog and both listeners are set up before the group id is checked. When the
     * id is 0 the activity finishes early, and onDestroy still removes those listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_background);
        progressDialog = new ProgressDialog(this);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        ChatEventListener.getInstance().addActionReceiveListener(this);

        GroupStore groupStore = new GroupStore();
        groupId = getIntent().getLongExtra("tid", 0);
        if (groupId != 0) {
            // The owner's profile supplies creatorName. setGroupName reads it from initViews, so
            // it must be set before initViews runs.
            GroupInfo groupInfo = groupStore.getGroupByTagId(groupId);
            groupName = groupInfo.getTgn();
            groupImageUrl = groupInfo.getProfileImgUrl();
            MemberDTO owner = groupStore.getGroupOwner(groupId);
            if (owner != null) {
                Profile creator = ChatUtils.getFriendProfileForImage(
                        owner.getMemberIdentity(),
                        owner.getFullName(),
                        owner.getRingId() + ""
                );
                creatorName = creator.getFullName();
            }
        } else {
            Toast.makeText(this, getString(R.string.chat_screen_error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        initViews();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(2131230950);

        collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        // The database must be assigned before loadChatBackgrounds runs, because that method reads
        // the stored backgrounds from it.
        chatDatabase = ChatDatabase.getChatSmsDatabaseInstance();

        //Load chat background
        chatBackgroundId = ChatSettings.getChatBg(groupId);
        ChatUtils.addChatUserBackground(chatBackgroundId);
        loadChatBackgrounds();

        // Fills the lists and currentUserStatus, which onCreateOptionsMenu later uses through
        // handleAddButton.
        popuLateList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.group_chat_settings_menu, menu);
        optionsMenu = menu;
        handleAddButton();
        return true;
    }

    /**
     * Removes both listeners, using the same actionIds as registration, so no callbacks reach the
     * destroyed screen. Nulling the adapter only drops this screen's reference to it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (backgroundAdapter != null) {
            backgroundAdapter = null;
        }
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        ChatEventListener.getInstance().removeActionReceiveListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_change_name:
                if (currentUserStatus >= MemberType.ADMIN.getType()) {
                    ChangeGroupName();
                }
                return true;
            case R.id.action_change_photo:
                // Same entry into the photo flow as the add-photo view: set mode 1, then open the
                // sheet with the download option hidden.
                requestMode = 1;
                moreBackgorundOption(getResources().getString(R.string.group_change_photo), true);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the dialog when the screen goes to the background, so it is not left attached
        // to a paused window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Reads "futId" before looking at the action, so a packet without it raises JSONException and
     * is ignored. For action 336 the stored name is updated when the sender has no local profile
     * and a first name is present. The packet is then routed to the participant adapter for a
     * MEMBER and to the admin adapter for any other status.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        JSONObject data = packet.getJsonObject();
        final int actionID = packet.getAction();
        try {
            final long userId = data.getLong("futId");
            switch (actionID) {
                case 336: {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GroupStore groupStore = new GroupStore();
                            MemberDTO memberDTO = groupStore.getGroupMemberByUserId(groupId, userId);
                            if (data.has(ApiKeys.FRIEND_FNAME_KEY)) {
                                try {
                                    if (!UserHelper.getInstance(App.getContext()).hasProfile(data.getLong("futId"))) {
                                        groupStore.updateMemberName(data.getLong("futId"), data.getString(ApiKeys.FRIEND_FNAME_KEY));
                                    }
                                } catch (Exception ex) {
                                }
                            }
                            if (memberDTO != null) {
                                if (memberDTO.getStatus() == MemberType.MEMBER.getType()) {
                                    if (participantAdapter != null) {
                                        participantAdapter.addUserStatus(data);
                                    }
                                } else {
                                    if (adminAdapter != null) {
                                        adminAdapter.addUserStatus(data);
                                    }
                                }
                            }
                        }
                    });
                }
                break;
            }
        } catch (NumberFormatException | JSONException ex) {
        }

    }

    /**
     * Each present member goes to the participant list when its status is MEMBER and to the admin
     * list otherwise, which includes the owner. The current user's entry is labelled "you" and
     * sets currentUserStatus. Example: me as ADMIN, A as MEMBER and B as OWNER gives admins [You,
     * B] and participants [A], shown as counts (2) and (1). A status request is then sent for
     * every member listed.
     */
    public void popuLateList() {
        GroupStore groupStore = new GroupStore();
        ArrayList<MemberDTO> allMembers =
                groupStore.getAllPresentMembersOfGroup(groupId);

        participantProfiles = new ArrayList<>();
        adminProfiles = new ArrayList<>();

        for (int i = 0; i < allMembers.size(); i++) {
            MemberDTO current = allMembers.get(i);
            if (UserHelper.getInstance(App.getContext())
                    .getUserTableId() == current.getMemberIdentity()) {
                currentUserStatus = current.getStatus();
                Profile me = new Profile();
                me.setUserTableId(current.getMemberIdentity());
                me.setUserIdentity("" + current.getRingId());
                me.setFirstName(getString(R.string.you));
                if (current.getStatus() == MemberType.MEMBER.getType()) {
                    participantProfiles.add(me);
                } else {
                    adminProfiles.add(me);
                }
            } else {
                if (current.getStatus() == MemberType.MEMBER.getType()) {
                    participantProfiles.add(ChatUtils.getFriendProfileForImage(
                            current.getMemberIdentity()
                            , current.getFullName(),
                            current.getRingId() + ""));
                } else {
                    adminProfiles.add(ChatUtils.getFriendProfileForImage(
                            current.getMemberIdentity()
                            , current.getFullName(),
                            current.getRingId() + ""));
                }
            }
        }
        showAdmin();
        showParticipant();
        int userType = MemberType.MEMBER.getType();
        MemberDTO me_as_member = groupStore.getGroupMemberByUserId(
                groupId,
                currentUserId
        );
        if (me_as_member != null) {
            userType = me_as_member.getStatus();
        }
        updateAddAdminVisibility(userType);
        RequestSender.sendFriendStatusRequestToAuth(
                allMembers,
                groupId);
    }

    /**
     * Sends a removal for one member id with the REMOVED message type and a localized system
     * message. The list refreshes when the resulting chat event arrives.
     */
    public void removeParticipant(final Profile profile) {
        final long id = profile.getUserTableId();
        if (NetworkUtils.isConnectedToInternet(getApplicationContext())) {
            ArrayList<Long> temp = new ArrayList<Long>();
            temp.add(id);
            ChatMessageDTO dto = new ChatMessageDTO();
            dto.setUserId(currentUserId);
            dto.setMemberIDList(temp);
            dto.setTagId(groupId);
            dto.setMessage(App.getContext().getResources().getString(R.string.group_chat_you_removed) + " " + profile.getFullName() + " " +
                    App.getContext().getResources().getString(R.string.group_chat_from_this_group));
            dto.setMessageType(MemberType.REMOVED.getType());
            ChatManager.getInstance().removeGroupMembers(dto);
        } else {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.check_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called back by the background adapter after a choice; returns RESULT_OK to the caller and
     * closes this screen.
     */
    @Override
    public void setBackgroundOption() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    public void setGroupName() {
        // The layout is looked up here because initViews calls this method before onCreate has
        // assigned collapsingToolbar.
        if (collapsingToolbar == null) {
            collapsingToolbar =
                    (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        }
        collapsingToolbar.setTitle(groupName);
        creatorNameView.setText(String.format(getResources()
                .getString(R.string.group_created_by), creatorName));
        creatorNameView.setShadowLayer(2, 0, 0, Color.BLACK);
    }

    /**
     * A blank URL after trimming loads nothing and leaves the image view as it is. Otherwise the
     * spinner's background, which the cast requires to be an AnimationDrawable, is started. The
     * Glide listener stops it on success and on failure, and returning false lets Glide still
     * apply its normal result to the target. DiskCacheStrategy.ALL caches both the source and the
     * resized image.
     */
    public void setGroupProfileImage() {
        if (!groupImageUrl.trim().equals("")) {
            loadingAnimation = (AnimationDrawable) progressImage.getBackground();
            final String url = ChatUrls.FETCH_Group_BASEURL() + groupImageUrl;
            progressImage.setVisibility(View.VISIBLE);
            if (progressImage != null) {
                progressImage.setVisibility(View.VISIBLE);
            }

            if (loadingAnimation != null && !loadingAnimation.isRunning()) {
                loadingAnimation.start();
            }
            DrawableTypeRequest<String> requestBuilder = Glide.with(App.getContext()).load(url);
            requestBuilder.listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean isFirstResource) {
                    if (progressImage != null) {
                        progressImage.setVisibility(View.GONE);
                    }
                    if (loadingAnimation != null && loadingAnimation.isRunning()) {
                        loadingAnimation.stop();
                        loadingAnimation = null;
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    if (progressImage != null) {
                        progressImage.setVisibility(View.GONE);
                    }
                    if (loadingAnimation != null && loadingAnimation.isRunning()) {
                        loadingAnimation.stop();
                        loadingAnimation = null;
                    }
                    groupImageView.setImageDrawable(resource.getCurrent());
                    return false;
                }
            });
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
            requestBuilder.into(groupImageView);
        }
    }

    /**
     * The adapter and its layout manager are rebuilt on every call. The show-all link appears only
     * above five entries, so 7 admins show it and 5 do not. With no admins the recycler's adapter
     * is cleared.
     */
    public void showAdmin() {
        adminLabel.setText(getString(R.string.group_admins) + "(" + adminProfiles.size() + ")");
        int adminSize = adminProfiles.size();
        if (adminSize > 0) {
            adminAdapter = new SearchFriendAdapter(adminProfiles, new SearchFriendAdapter.OnItemClickListener() {
                @Override
                public void OnItemClick(View v, int position) {
                    showMemberMenu(adminProfiles.get(position), false);
                }
            });
            adminsRecycler.setAdapter(adminAdapter);
            adminLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            adminLayoutManager.setAutoMeasureEnabled(true);
            adminsRecycler.setLayoutManager(adminLayoutManager);
            if (adminSize > 5) {
                showAdminsView.setVisibility(View.VISIBLE);
            } else {
                showAdminsView.setVisibility(View.GONE);
            }
            adminAdapter.notifyDataSetChanged();
        } else {
            showAdminsView.setVisibility(View.GONE);
            adminsRecycler.setAdapter(null);
        }
    }

    /**
     * Mirrors showAdmin for participants: the label shows the count, the show-all link appears
     * only above five entries, and an empty list clears the recycler's adapter.
     */
    public void showParticipant() {
        participantLabel.setText(getString(R.string.group_participant) + "(" + participantProfiles.size() + ")");
        int participantSize = participantProfiles.size();

        if (participantSize > 0) {
            participantAdapter = new SearchFriendAdapter(participantProfiles, new SearchFriendAdapter.OnItemClickListener() {
                @Override
                public void OnItemClick(View v, int position) {
                    showMemberMenu(participantProfiles.get(position), true);
                }
            });
            participantsRecycler.setAdapter(participantAdapter);
            participantLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            participantLayoutManager.setAutoMeasureEnabled(true);
            participantsRecycler.setLayoutManager(participantLayoutManager);
            if (participantSize > 5) {
                showParticipantsView.setVisibility(View.VISIBLE);
            } else {
                showParticipantsView.setVisibility(View.GONE);
            }
            participantAdapter.notifyDataSetChanged();
        } else {
            showParticipantsView.setVisibility(View.GONE);
            participantsRecycler.setAdapter(null);
        }
    }

    /**
     * Shows the full group photo in a borderless dialog; any touch on the image closes it.
     */
    public void showProfileImageOnCLick() {
        final Dialog imageDialog = new Dialog(this);
        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        imageDialog.setContentView(R.layout.one_imageview);
        ImageView closeiv = (ImageView) imageDialog.findViewById(R.id.pop_image);
        closeiv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                imageDialog.dismiss();
                return true;
            }
        });

        String myUrl = ChatUrls.FETCH_Group_BASEURL() + groupImageUrl;

        ChatUtils.displayImage(myUrl, true, false, closeiv);

        imageDialog.show();

    }

    /**
     * A missing connection or an empty path (for example an empty result from compression) stops
     * with a toast before the dialog appears. The upload runs on a new thread and the response is
     * handled on the UI thread. A successful reply's image URL is sent as a type 22 group picture
     * change, and the photo is redrawn only when that event comes back through onChatReceive.
     */
    public void startTransferingFile(final String filePath) {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }

        if (filePath.length() == 0) {
            Toast.makeText(App.getContext(), getResources().getString(R.string.group_change_photo_failed), Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog.setMessage(getString(R.string.uploading_image));
        progressDialog.setCancelable(true);
        progressDialog.show();

        new Thread(new Runnable() {
            public void run() {
                if (filePath.length() > 0) {
                    try {
                        String url = ChatUrls.getGroupProfileUploadImageUrl();
                        String responseBody = FileUploader.uploadGroupImage(url, filePath);
                        // A reply that is not valid JSON throws here and lands in the outer catch,
                        // which shows the failure toast and dismisses the dialog on the UI thread.
                        final JSONObject obj = new JSONObject(responseBody);

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    boolean success = obj.getBoolean(ApiKeys.SUCCESS_KEY);
                                    if (!obj.toString().equals("")) {
                                        if (success) {
                                            // Connectivity is checked again, because the upload
                                            // may have taken long enough for the network to drop
                                            // before the change message is sent.
                                            if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                                                String url = obj.getString(ApiKeys.IMAGE_URL_KEY).trim();
                                                ChatMessageDTO message = new ChatMessageDTO();
                                                message.setUserId(UserHelper.getInstance(App.getContext()).getUserTableId());
                                                message.setTagId(groupId);
                                                message.setGroupPictureUrl(url);
                                                message.setMessage(getResources().getString(R.string.group_chat_you_capital) + " " +
                                                        getResources().getString(R.string.group_chat_change_cuver));
                                                message.setMessageType(22);
                                                ChatManager.getInstance().changeGroupPicture(message);
                                            } else {
                                                Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(App.getContext(), getResources().getString(R.string.group_change_photo_failed), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(App.getContext(), getResources().getString(R.string.group_change_photo_failed), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(App.getContext(), getResources().getString(R.string.group_change_photo_failed), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    } catch (final Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(App.getContext(), getResources().getString(R.string.group_change_photo_failed), Toast.LENGTH_SHORT).show();
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    }
                }
            }
        }).start();
    }
}
