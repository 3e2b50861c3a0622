/*
 * A settings screen for a one-to-one chat. onCreate reads the friend id, sender id and device
 * status from the launching intent, then fills the per-friend switches from ChatSettings, the
 * background grid from the chat database and a two-row participant list, and sets which of the
 * block, report and chat-access controls are visible. User actions either write straight to
 * ChatSettings or call ChatUtils helpers for block, unblock and background changes. A background
 * task downloads more backgrounds and then reloads the grid. Packets for two action ids,
 * registered in onCreate and removed in onDestroy, refresh the chat-access switch and the block
 * button.
 */
package com.lantazo.messenger.chatsetting;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.lantazo.baseclasses.Profile;
import com.lantazo.messenger.bottomsheet.BottomSheet;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.messenger.groupchat.activity.CreateNewGroupChatActivity;
import com.lantazo.messenger.multimedia.CustomImageGalleryActivity;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.HttpParser;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PermissionUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.ChatConstants;
import app.chat.ChatUrls;
import app.chat.ChatUtils;
import app.chat.FavoriteChatDialog;
import app.chat.database.ChatDatabase;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.groupchat.adapter.SearchFriendAdapter;
import app.live.ambassador.ReportDialogFragment;
import app.messages.Packet;
import app.prefs.ChatSettings;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as its own click, checked-change, item-click, background-option and packet
 * listener, so each callback must switch on the view id, menu id or packet action to tell its
 * sources apart.
 */
public class SingleChatSettingsActivity extends LocalizedActivity implements PacketListener, View.OnClickListener, BackgroundOptionListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    /**
     * TAG is also passed as an argument to ChatSettings.isSecretTimerVisible and
     * RequestSender.sendIgnoreFriendUpdate, so changing it changes what those calls receive, not
     * just a label.
     */
    public static String TAG = "SingleChatSettingsActivity";
    private ImageView coverImage;
    TextView secretVisibleText;
    TextView participantCountText;
    TextView addParticipantText;
    Button blockButton;
    Button reportButton;
    LinearLayoutManager participantLayoutManager;
    SearchFriendAdapter participantAdapter;
    View divider;
    private CollapsingToolbarLayout collapsingToolbar;
    String friendName;
    /**
     * The empty default only lasts until onCreate, which overwrites it with the intent extra;
     * getStringExtra returns null when that extra is absent.
     */
    String friendImagePath = "";
    Profile friendProfile;
    /**
     * deviceStatus, deviceFrom and deviceMood come from intent extras that default to 0;
     * popuLateList may rewrite deviceStatus before passing it to the participant adapter.
     */
    int deviceStatus;
    int deviceFrom = 0;
    int deviceMood;
    private BackgroundAdapter chatBgAdapter;
    private RecyclerView chatGridView, participantRecycler;
    private TextView showAllBgText, moreBgText;
    /**
     * friendId defaults to 0 when the intent has no extra; currentSender defaults to the logged-in
     * user's table id but may be one of the user's page ids, which several branches test with
     * isMyPage or isMyPageId.
     */
    private long friendId, currentSender;
    /**
     * Created once in onCreate and shared by LoadChatBackgroundTask, which shows and dismisses it,
     * and onPause, which dismisses it when the screen leaves the foreground.
     */
    private ProgressDialog progressDialog;
    String chatBgPath = "";
    private ArrayList<ChatBackgroundItem> chatBgList;
    /**
     * createImageUri sets both fields together: the content Uri goes to the camera app and the
     * file path is what onActivityResult later stores; the path is also saved in the instance
     * state so it survives recreation while the camera is open.
     */
    private Uri cameraImageUri;
    private String cameraImagePath;
    /**
     * False means the grid shows the collapsed four items; the show-all click flips it, and
     * loadChatBackgrounds resets it to false whenever there are more than four items.
     */
    boolean showAllBackground = false;
    private SwitchCompat imageSaveSwitch, secretVisibleSwitch, notificationSwitch, chatAccessSwitch;
    private ChatDatabase chatSmsDatabase;
    String lastOnline = "";
    /**
     * The same array instance is used to add and to remove this listener, and onReceivedMessage
     * has one case for each of its two ids.
     */
    private int[] actionIds = new int[]{82, 243};
    /**
     * Filled by popuLateList with the friend first and the current user or page second; click
     * handlers index into it by adapter position.
     */
    ArrayList<Profile> participants;
    /**
     * These two labels are assigned only in the non-friend branch of updateBlockState, and the
     * packet handler for action 243 reads them when relabelling the block button.
     */
    String unblockText;
    String blockText;

    /**
     * The divider, label and switch for secret-timer visibility always hide together, so no stray
     * divider is left behind.
     */
    private void hideSecretViews(){
        divider.setVisibility(View.GONE);
        secretVisibleText.setVisibility(View.GONE);
        secretVisibleSwitch.setVisibility(View.GONE);
    }

    /**
     * Must run after friendId has been read from the intent, because the last three calls read
     * ChatSettings by that id. Listeners are attached before the initial setSwitchChecked calls;
     * this works because onCheckedChanged ignores changes when the switch is not pressed, so
     * loading saved values does not write them back.
     */
    private void initViews() {
        divider = findViewById(R.id.div_2);
        secretVisibleText = findViewById(R.id.tv_secret_visible);
        coverImage = findViewById(R.id.userImage_second);
        addParticipantText = (TextView) findViewById(R.id.tv_add_participant);
        blockButton = (Button) findViewById(R.id.block_btn);
        reportButton = (Button) findViewById(R.id.btn_report);
        reportButton.setVisibility(View.GONE);
        reportButton.setOnClickListener(this);
        participantCountText = (TextView) findViewById(R.id.tv_participant);
        participantRecycler = (RecyclerView) findViewById(R.id.rv_participants);
        addParticipantText.setOnClickListener(this);
        blockButton.setOnClickListener(this);

        moreBgText = (TextView) findViewById(R.id.tv_more_background);
        showAllBgText = (TextView) findViewById(R.id.tv_show_all_bg);
        moreBgText.setOnClickListener(this);
        showAllBgText.setOnClickListener(this);

        chatGridView = (RecyclerView) findViewById(R.id.chatGridView);
        // Four columns, matching the four items loadChatBackgrounds shows in the collapsed state.
        chatGridView.setLayoutManager(new GridLayoutManager(this, 4));

        imageSaveSwitch = findViewById(R.id.switch_view_image_save);
        imageSaveSwitch.setOnCheckedChangeListener(this);
        secretVisibleSwitch = findViewById(R.id.switch_view_secret_visible);
        secretVisibleSwitch.setOnCheckedChangeListener(this);
        notificationSwitch = findViewById(R.id.switch_view_notification);
        notificationSwitch.setOnCheckedChangeListener(this);
        chatAccessSwitch = findViewById(R.id.switch_view_chat_access);
        chatAccessSwitch.setOnCheckedChangeListener(this);


        findViewById(R.id.tv_show_media).setOnClickListener(this);
        findViewById(R.id.tv_show_fav_chat).setOnClickListener(this);

        // chatAccessSwitch is not set here; updateBlockState sets it from the friend profile.
        setSwitchChecked(imageSaveSwitch, ChatSettings.isImageSaveCheckedByUId(friendId));
        setSwitchChecked(secretVisibleSwitch, ChatSettings.isSecretTimerVisible(friendId, TAG));
        setSwitchChecked(notificationSwitch, ChatSettings.isNotificationCheckedByUId(friendId));
    }

    /**
     * Builds the adapter on the first call and reuses it afterwards, replacing its data and
     * refreshing. The limit is how many items of chatBgList the grid shows: with ten items, a
     * limit of 4 shows the first four and a limit of 10 shows all.
     */
    private void showChatBackgrounds(int limit) {
        if (chatBgAdapter == null) {
            chatBgAdapter = new BackgroundAdapter(this, this, friendId);
            chatBgAdapter.setAdapterData(chatBgList);
            chatBgAdapter.setDisplayCount(limit);
            chatGridView.setAdapter(chatBgAdapter);
        } else {
            chatBgAdapter.setAdapterData(chatBgList);
            chatBgAdapter.setDisplayCount(limit);
            chatBgAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Tapping the row whose user table id equals currentSender does nothing, so the user's own row
     * does not open a profile.
     */
    private void openProfile(Profile item) {
        if (item.getUserTableId() == currentSender) return;
        ChatUtils.openFriendProfile(this, item);
    }

    /**
     * Runs on the background thread of LoadChatBackgroundTask and returns nothing; results reach
     * the screen only through ChatUtils.addChatUserBackground, after which onPostExecute reloads
     * the list from the database. Nothing is added unless success is true. An entry named "a.jpg"
     * gets the full url built from the resolution folder and "thumba.jpg". Any JSON error ends the
     * loop quietly, and items added before it stay added.
     */
    private void parseChatBackgrounds(String decryptedText) {
        try {
            JSONObject bgImageObject = new JSONObject(decryptedText);
            boolean success = bgImageObject.getBoolean(ApiKeys.success);
            if (success) {
                JSONArray bgImageArray = bgImageObject.getJSONArray("chatBgImageList");
                for (int i = 0; i < bgImageArray.length(); i++) {
                    JSONObject bgObj = bgImageArray.getJSONObject(i);
                    int id = bgObj.getInt("id");
                    String url = bgObj.getString("name");
                    ChatBackgroundItem item = new ChatBackgroundItem();
                    item.setId(id);
                    item.setName(url);
                    item.setFullurl(ChatUrls.getChatBgFullUrl("d2/" + ChatUtils.getDeviceResolution(), "thumb" + url));
                    ChatUtils.addChatUserBackground(item);
                }

            }

        } catch (Exception e) {
        }
    }

    /**
     * Request code 1113 is the one onActivityResult matches to save the photo as the background;
     * createImageUri must run first because it also sets cameraImagePath.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraImageUri = createImageUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(intent,
                1113);
    }

    /**
     * The add-participant control can be visible only when shareTypeContacts equals 8; even then
     * it becomes INVISIBLE, which keeps its space, and the chat-access row is removed when
     * currentSender is one of the user's pages or the friend's profile type is not 1.
     * friendProfile must be non-null here. onCreate calls this after updateBlockState, so a GONE
     * set here overrides a VISIBLE set there.
     */
    private void updateChatAccessVisibility() {
        if (8 == ShareHelper.shareTypeContacts) {
            if (ChatUtils.isMyPageId(currentSender) || (friendProfile.getProfileType() != 1)) {
                findViewById(R.id.chat_access_layer).setVisibility(View.GONE);
                addParticipantText.setVisibility(View.INVISIBLE);
                return;
            } else {
                addParticipantText.setVisibility(View.VISIBLE);
            }

        } else {
            addParticipantText.setVisibility(View.INVISIBLE);
        }
    }

    private void setSwitchChecked(SwitchCompat switchCompat, boolean isChecked) {
        switchCompat.setChecked(isChecked);
    }

    /**
     * The name is the "/ringID_images" save directory plus "Image", the capture time and ".jpg".
     * Only the path and Uri are made here; the camera app writes the file.
     * FileProvider.getUriForFile requires the authority string to match a FileProvider declared in
     * the app manifest.
     */
    private Uri createImageUri() {
        File file = new File(ChatUtils.chatFileSaveDirectory("/ringID_images") + "/Image" + ChatUtils.getTakePhotoDateTime() + ".jpg");
        Uri contentUri = FileProvider.getUriForFile(this, "com.lantazo.ringagent.provider", file);
        cameraImagePath = file.getAbsolutePath();
        return contentUri;
    }

    /**
     * The dialog cannot be dismissed by tapping outside it; cancel does nothing and yes calls
     * blockNonFriend. The button label is not changed here; it changes when the action 243 packet
     * arrives or updateBlockState runs again.
     */
    private void showBlockDialog() {
        View.OnClickListener cancelTask = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
        View.OnClickListener yesTask = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatUtils.blockNonFriend(friendId, friendName, friendImagePath, currentSender);
            }
        };
        DialogUtils.showNonCancelableDialogWithDoubleBtn(this,
                String.format(getString(R.string.profile_want_to_block), friendName),
                String.format(getString(R.string.profile_block_text), friendName)
                , getString(R.string.cancel),
                getString(R.string.yes),
                cancelTask,
                yesTask, true);
    }

    /**
     * Unblocking happens at once with no prompt, while blocking always goes through the
     * confirmation dialog.
     */
    private void toggleBlock(boolean isBlocked) {
        if (isBlocked) ChatUtils.unblockNonFriend(friendId, currentSender);
        else showBlockDialog();
    }

    /**
     * Passes the background currently chosen for this friend to the database query, which returns
     * the list the grid displays. With six items the grid shows four and the show-all toggle
     * appears with its show-all text; with three items all three show and the toggle is hidden.
     */
    private void loadChatBackgrounds() {
        chatBgList = new ArrayList<>();
        chatBgPath = ChatSettings.getChatBg(friendId);
        chatBgList = chatSmsDatabase.getChatBgFromDB(friendId, chatBgPath);

        if (chatBgList.size() > 4) {
            showChatBackgrounds(4);
            showAllBackground = false;
            showAllBgText.setVisibility(View.VISIBLE);
            showAllBgText.setText(getString(R.string.chat_show_all_background));
        } else {
            showChatBackgrounds(chatBgList.size());
            showAllBgText.setVisibility(View.GONE);
        }
    }



    /**
     * Chooses one of three layouts. If the current sender is the logged-in user and the friend is
     * a friend, the chat-access row shows its saved value and the block button hides; contact type
     * 3 also hides the row and the secret views. Profile type 2 hides the row, the block button
     * and the secret views. Every other case shows the block or unblock button, shows the report
     * button unless the sender is one of the user's pages, and hides the chat-access row and the
     * secret views.
     */
    private void updateBlockState() {
        if (currentSender == UserHelper.getInstance(App.getContext()).getUserTableId()
                && UserHelper.getInstance(App.getContext()).isFriend(friendId)){
            findViewById(R.id.chat_access_layer).setVisibility(View.VISIBLE);
            Profile profile = UserHelper.getInstance(App.getContext()).getFriendProfile(friendId);
            if (profile.getContactType() == 3){
                findViewById(R.id.chat_access_layer).setVisibility(View.GONE);
                blockButton.setVisibility(View.GONE);
                hideSecretViews();
            } else {
                setSwitchChecked(chatAccessSwitch, profile.getChatAccess() == 1);
                blockButton.setVisibility(View.GONE);
            }
        }
       else if (friendProfile != null && friendProfile.getProfileType() == 2) {
            findViewById(R.id.chat_access_layer).setVisibility(View.GONE);
            blockButton.setVisibility(View.GONE);
            hideSecretViews();
            return;
        } else {
            if (ChatUtils.isMyPageId(currentSender))
                reportButton.setVisibility(View.GONE);
            else
                reportButton.setVisibility(View.VISIBLE);

            blockButton.setVisibility(View.VISIBLE);
            // Read from application resources and kept in fields so the action 243 handler can
            // relabel the button without running this method again.
            unblockText = App.getContext().getResources().getString(R.string.unblock_text);
            blockText = App.getContext().getResources().getString(R.string.block_fragment);

            if (ChatUtils.isNonFriendBlockByMe(friendId, currentSender)) {
                blockButton.setText(unblockText);
                XmlResourceParser xpp = getResources().getXml(R.xml.unblock_text_color);

                try {
                    // If the colour list fails to parse, the exception is swallowed and the button
                    // keeps its previous text colour.
                    ColorStateList colorStateList = ColorStateList.createFromXml(getResources(), xpp);
                    blockButton.setTextColor(colorStateList);
                } catch (Exception e) {
                }
                blockButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            } else {

                blockButton.setText(blockText);
                try {
                    XmlResourceParser xpp = getResources().getXml(R.xml.block_text_color);
                    ColorStateList colorStateList = ColorStateList.createFromXml(getResources(), xpp);
                    blockButton.setTextColor(colorStateList);
                } catch (Exception e) {
                }
                // The left icon is given as a literal drawable resource id, the same value the
                // action 243 handler sets; the unblocked state clears all four icons instead.
                blockButton.setCompoundDrawablesWithIntrinsicBounds(2131230986, 0, 0, 0);
            }

            findViewById(R.id.chat_access_layer).setVisibility(View.GONE);
            hideSecretViews();
        }
    }
    /**
     * The custom ViewTarget shows the default cover while loading and when loading fails, and on
     * success shows the drawable's current frame. Glide.with gets the application context, so the
     * request follows the application's lifecycle rather than this activity's.
     * DiskCacheStrategy.SOURCE caches the downloaded original.
     */
    private void loadCoverImage() {

        ViewTarget<ImageView, GlideDrawable> transformation = new ViewTarget<ImageView, GlideDrawable>(coverImage) {

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                coverImage.setImageResource(R.drawable.default_cover_image);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                coverImage.setImageResource(R.drawable.default_cover_image);
            }

            @Override
            public void onResourceReady(final GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                coverImage.setImageDrawable(resource.getCurrent());
            }
        };

        try {
            Glide.with(App.getContext())
                    .load(ChatUtils.getUrlWithBase(friendProfile.getProfileImagePathCrop()))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(transformation);
        } catch (Exception e) {
        }
    }

    /**
     * The bottom sheet passes the chosen menu item id as which. When a permission is missing, the
     * request is made and the action stops, so the option has to be chosen again after the
     * permission is granted. Picking from the gallery uses request code 1115, which is also sent
     * as "clssId", and onActivityResult reloads the grid for it.
     */
    @Override
    public void moreBackgorundOption(String status, boolean isChatBg) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.item_take_photo:
                        if (!PermissionUtils.check_CAMERA_Permission(SingleChatSettingsActivity.this)) {
                            ActivityCompat.requestPermissions(SingleChatSettingsActivity.this, new String[]{Manifest.permission.CAMERA},
                                    2);
                            return;
                        }
                        openCamera();
                        break;
                    case R.id.item_choose_existing:
                        if (!PermissionUtils.check_READ_EXTERNAL_STORAGE_Permission(SingleChatSettingsActivity.this)) {
                            ActivityCompat.requestPermissions(SingleChatSettingsActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    5);
                            return;
                        }
                        if (AppUtils.checkMemoryCardAvailability()) {
                            Intent intent_1 = new Intent(SingleChatSettingsActivity.this, CustomImageGalleryActivity.class);
                            intent_1.putExtra("friendId", friendId);
                            intent_1.putExtra("clssId", 1115);
                            startActivityForResult(intent_1, 1115);
                            overridePendingTransition(R.anim.slide_in_right_activity,
                                    R.anim.slide_out_left_activity);
                        } else {
                            ThrottledToast.show(App.getContext(), App.getContext()
                                    .getResources().getString(R.string.memory_card_need));
                        }

                        break;
                    case R.id.item_more_background:
                        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                            ThrottledToast.showShort(App.getContext(), R.string.check_network);
                            return;
                        }
                        // Running on THREAD_POOL_EXECUTOR keeps the download from waiting behind
                        // other AsyncTasks on the serial executor; the plain execute branch
                        // applies only below API 11.
                        if (Build.VERSION.SDK_INT >= 11) {
                            new LoadChatBackgroundTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new LoadChatBackgroundTask().execute();
                        }
                        break;
                }
            }
        };

        BottomSheet.BottomSheetBuilder dialog = new BottomSheet.BottomSheetBuilder(this);
        dialog.sheet(R.menu.menu_chat_more_dialog);
        dialog.listener(listener);
        dialog.build().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            if (1113 == requestCode) {
                ChatUtils.updateChatBackground(friendId, "file://" + cameraImagePath);
                loadChatBackgrounds();
                setResult(RESULT_OK, new Intent());
                ChatUtils.addPictureToGallery(App.getContext(), cameraImagePath);
            } else if (1115 == requestCode) {
                loadChatBackgrounds();
                setResult(RESULT_OK, new Intent());
            }

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The isPressed check limits this to user taps, so the setChecked calls from initViews,
        // updateBlockState and the packet handler save nothing and make no network calls.
        if (buttonView.isPressed()) {
            switch (buttonView.getId()) {
                case R.id.switch_view_chat_access:
                    if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                        ThrottledToast.showShort(App.getContext(), R.string.check_network);
                        return;
                    }
                    // Checked means chat access is allowed, so it calls unblockOnlyChatAccess;
                    // unchecked calls blockOnlyChatAccess with the friend's name and image path.
                    if (isChecked) ChatUtils.unblockOnlyChatAccess(friendId, currentSender);
                    else ChatUtils.blockOnlyChatAccess(friendId,friendName,friendImagePath,currentSender );

                    setSwitchChecked(chatAccessSwitch, isChecked);

                    break;
                case R.id.switch_view_image_save:

                    ChatSettings.saveImageCheckByUId(friendId, isChecked);
                    setSwitchChecked(imageSaveSwitch, isChecked);
                    break;
                case R.id.switch_view_notification:

                    ChatSettings.saveNotificationCheckByUId(friendId, isChecked);
                    setSwitchChecked(notificationSwitch, isChecked);
                    break;
                case R.id.switch_view_secret_visible:

                    ChatSettings.saveSecretTimerVisibility(friendId, isChecked);
                    setSwitchChecked(secretVisibleSwitch, isChecked);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Group creation opens only for an existing friend profile whose contact type is not
            // 3; otherwise a toast explains why not. Its result code 500 is not handled in
            // onActivityResult.
            case R.id.tv_add_participant: {
                Profile userProfile = UserHelper.getInstance(App.getContext()).getFriendProfile(friendId);
                if (userProfile != null && UserHelper.getInstance(App.getContext()).isFriend(friendId) && userProfile.getContactType() != 3) {
                    Intent intent = new Intent(this, CreateNewGroupChatActivity.class);
                    intent.putExtra("friendId", friendId);
                    startActivityForResult(intent, 500);
                    overridePendingTransition(R.anim.slide_in_right_activity,
                            R.anim.slide_out_left_activity);
                } else {
                    Toast.makeText(this, App.getContext().getString(R.string.group_creation), Toast.LENGTH_SHORT).show();
                }

                return;
            }
            case R.id.btn_report: {
                ReportDialogFragment dialog = new ReportDialogFragment();
                Bundle bundle = new Bundle();
                // The report dialog gets the friend id, the sending role (user or page) and the
                // friend's profile type; friendProfile must be non-null here.
                bundle.putLong("utId", friendId);
                bundle.putLong("roleId", currentSender);
                bundle.putInt("profileType", friendProfile.getProfileType());
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), null);

                return;
            }

            // An existing block by the current sender is removed at once. Otherwise a friend
            // profile with friendship status 3 gets its own confirmation, whose yes sends an
            // ignore-friend update when online or shows the network toast. Every other case goes
            // to the block confirmation.
            case R.id.block_btn:{
                if (ChatUtils.isNonFriendBlockByMe(friendId, currentSender)) {
                    toggleBlock(true);
                } else {
                    Profile profile = UserHelper.getInstance(App.getContext()).getFriendProfile(friendId);
                    if (profile != null && profile.getFriendShipStatus() == 3) {
                        String msg = getString(R.string.cancel_friend_blocking_stage);
                        View.OnClickListener yes = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                                    RequestSender.sendIgnoreFriendUpdate(TAG, friendId);
                                } else AppUtils.checkNetworkToast(App.getContext());
                            }
                        };
                        View.OnClickListener no = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        };

                        DialogUtils.showDialogWithDoubleBtnNoTitle(this, msg,
                                getString(R.string.no)
                                , getString(R.string.yes),
                                no,
                                yes, false);

                    } else {
                        toggleBlock(false);
                    }
                }
                break;
            }

            case R.id.tv_more_background: {
                moreBackgorundOption(App.getContext().getString(R.string.more_background), false);
                break;
            }
            // Toggles between all items and the collapsed four: with seven backgrounds the first
            // tap shows seven and switches the label to the show-less text, and the next tap goes
            // back to four.
            case R.id.tv_show_all_bg: {
                if (!showAllBackground) {
                    showChatBackgrounds(chatBgList.size());
                    showAllBgText.setText(getString(R.string.chat_less_more_background));
                } else {
                    showChatBackgrounds(4);
                    showAllBgText.setText(getString(R.string.chat_show_all_background));
                }
                showAllBackground = !showAllBackground;
                break;
            }
            case R.id.tv_show_media: {
                Intent intent = new Intent(this, MediaHistoryActivity.class);
                intent.putExtra("CallingFrom", false);
                intent.putExtra("friendId", friendId);
                intent.putExtra("contactName", friendName);
                intent.putExtra("current_sender", currentSender);
                // FLAG_ACTIVITY_CLEAR_TOP reuses a MediaHistoryActivity already on the back stack,
                // finishing the activities above it, instead of stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right_activity,
                        R.anim.slide_out_left_activity);
                break;
            }
            case R.id.tv_show_fav_chat: {
                FavoriteChatDialog favoriteChatDialog = new FavoriteChatDialog();
                Bundle bundle = new Bundle();
                bundle.putLong("friendId", friendId);
                bundle.putLong("current_sender", currentSender);
                favoriteChatDialog.setArguments(bundle);
                favoriteChatDialog.show(getSupportFragmentManager(), null);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera path is restored first, so a camera result delivered after the activity is
        // recreated still finds the file.
        if (savedInstanceState != null) {
            cameraImagePath = savedInstanceState.getString("cameraImagePath");
        }

        setContentView(R.layout.background_layout);

        // Registered before any view exists, so a packet that arrives before initViews finishes
        // would reach handlers that touch views not yet assigned.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        progressDialog = new ProgressDialog(this);
        friendId = getIntent().getLongExtra("friendId", 0L);
        currentSender = getIntent().getLongExtra("current_sender", UserHelper.getInstance(App.getContext()).getUserTableId());
        friendName = getIntent().getStringExtra("friend_name");
        friendImagePath = getIntent().getStringExtra("friend_imagepath");
        deviceFrom = getIntent().getIntExtra("device_from", 0);
        deviceStatus = getIntent().getIntExtra("device_status", 0);
        lastOnline = getIntent().getStringExtra("last_online");
        deviceMood = getIntent().getIntExtra("device_mood", 0);

        // Intent extras are read before this call because initViews loads the saved switch states
        // by friendId.
        initViews();

        // friendProfile is needed by popuLateList, updateBlockState, loadCoverImage and
        // updateChatAccessVisibility, so it must be set before they run.
        friendProfile = ChatUtils.getFriendProfileForImage(friendId, friendName, "");

        Toolbar toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The up indicator is given as a literal drawable resource id.
        actionBar.setHomeAsUpIndicator(2131230950);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(friendName + "");

        chatSmsDatabase = ChatDatabase.getChatSmsDatabaseInstance();
        chatBgPath = ChatSettings.getChatBg(friendId);
        // The saved background path is handed to ChatUtils before loadChatBackgrounds queries the
        // database with it.
        ChatUtils.addChatUserBackground(chatBgPath);

        loadChatBackgrounds();
        popuLateList();
        // updateBlockState runs before updateChatAccessVisibility so that the latter's decision to
        // hide the chat-access row is the one that remains.
        updateBlockState();
        loadCoverImage();
        updateChatAccessVisibility();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dropping the adapter reference releases it along with the activity; the listener must be
        // removed with the same actionIds array used to add it.
        if (chatBgAdapter != null) {
            chatBgAdapter = null;
        }

        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
    }

    /**
     * Adapter views are not wired to this listener in the shown code, and unlike openProfile it
     * opens any row, including the user's own.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChatUtils.openFriendProfile(this, participants.get(position));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera output path across recreation; onCreate reads it back under the same
        // key.
        outState.putString("cameraImagePath", cameraImagePath);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here prevents the dialog from staying attached while the activity is not in
        // front; onPostExecute checks isShowing, so a later dismiss there does no harm.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        // View updates in both cases are posted with runOnUiThread rather than made directly in
        // this callback.
        JSONObject jsonObj = packet.getJsonObject();
        final int action = packet.getAction();
        switch (action) {
            case 82: {
                try {
                    // Only a successful packet with sn 7 for this screen's friend matters; packets
                    // for other users are ignored.
                    if (jsonObj.getBoolean(ApiKeys.success) && jsonObj.getInt("sn") == 7) {
                        long utId = jsonObj.getLong("utId");
                        if (utId == friendId) {

                            // isChatMuted is a shared static flag in ChatConstants, so setting it
                            // here is visible outside this screen.
                            ChatConstants.isChatMuted = true;
                            // The profile is read before posting, and this local shadows the
                            // friendProfile field; the switch shows access as on only when
                            // getChatAccess is 1.
                            final Profile friendProfile = UserHelper.getInstance(App.getContext()).getFriendProfile(friendId);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                  setSwitchChecked(chatAccessSwitch, friendProfile.getChatAccess() == 1);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {

                }
                break;
            }
            case 243: {

                try {
                    JSONObject dataobj = jsonObj;
                    JSONArray array = dataobj.getJSONArray("idList");
                    // Only the first id of idList is checked; an empty list makes getLong(0)
                    // throw, which is caught, and nothing changes.
                    final long firendId = array.getLong(0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (firendId == friendId) {
                                ChatConstants.isChatMuted = true;
                                // Applies the same label, colour and icon choice as the non-friend
                                // branch of updateBlockState, reusing the labels that method
                                // stored.
                                if (ChatUtils.isNonFriendBlockByMe(friendId, currentSender)) {

                                    blockButton.setText(unblockText);
                                    XmlResourceParser xpp = getResources().getXml(R.xml.unblock_text_color);

                                    try {
                                        ColorStateList colorStateList = ColorStateList.createFromXml(getResources(), xpp);
                                        blockButton.setTextColor(colorStateList);
                                    } catch (Exception e) {
                                    }
                                    blockButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                } else {

                                    blockButton.setText(blockText);
                                    try {
                                        XmlResourceParser xpp = getResources().getXml(R.xml.block_text_color);
                                        ColorStateList colorStateList = ColorStateList.createFromXml(getResources(), xpp);
                                        blockButton.setTextColor(colorStateList);
                                    } catch (Exception e) {
                                    }
                                    blockButton.setCompoundDrawablesWithIntrinsicBounds(2131230986, 0, 0, 0);

                                }

                            }
                        }
                    });
                } catch (Exception e1) {
                }
                break;
            }
        }
    }

    @Override
    public void onLocalDataReceived(int dataType, Object dataResponse) {

    }

    /**
     * A non-static inner task that uses this activity's progressDialog, parseChatBackgrounds and
     * loadChatBackgrounds. onPostExecute reloads the grid whether the download succeeded or not,
     * because failures are swallowed in doInBackground.
     */
    private class LoadChatBackgroundTask extends AsyncTask<Void, Void, Void> {

        private String responseJson;

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getResources().getString(R.string.getting_image));
            // The dialog can be cancelled with back, which only hides it; the download keeps
            // running and the grid still reloads when it ends.
            progressDialog.setCancelable(true);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                this.responseJson = HttpParser.sendHttpReq(ChatUrls
                        .CHATBGIMAGE_URL());
                parseChatBackgrounds(responseJson);
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            loadChatBackgrounds();
        }
    }

    /**
     * Builds exactly two rows: the friend profile from onCreate, then a new Profile for the
     * current side, named from the "you" string plus the page's full name in brackets when
     * currentSender is one of the user's pages. The local friendProfile shadows the field after
     * the field's value has been added. The count text reads participantsLabel followed by 2 and a
     * closing parenthesis.
     */
    public void popuLateList() {
        participants = new ArrayList<>();
        participants.add(friendProfile);
        Profile friendProfile = new Profile();
        if (UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(currentSender)) {
            friendProfile.setUserTableId(currentSender);
            friendProfile.setFirstName(getString(R.string.you) + "(" + UserHelper.getInstance(App.getContext()).getPageHelper().getPageProfile(currentSender).getFullName() + ")");
        } else {
            friendProfile.setUserTableId(UserHelper.getInstance(App.getContext()).getUserTableId());
            friendProfile.setFirstName("" + getString(R.string.you));
        }
        participants.add(friendProfile);
        participantCountText.setText(participantsLabel + participants.size() + ")");
        if (participants.size() > 0) {
            participantAdapter = new SearchFriendAdapter(participants, new SearchFriendAdapter.OnItemClickListener() {
                @Override
                public void OnItemClick(View v, int position) {
                    openProfile(participants.get(position));
                }
            });
            participantRecycler.setAdapter(participantAdapter);
            participantLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            participantRecycler.setLayoutManager(participantLayoutManager);

            // A device status of 2 forces the last-online text to "2"; a mood of 2 then overrides
            // both, so status 2 with mood 2 ends as status 40 and text "40".
            if (deviceStatus == 2) {
                lastOnline = "2";
            }
            if (deviceMood == 2) {
                deviceStatus = 40;
                lastOnline = "40";
            }

            // The logged-in user's own row always gets the fixed status 2, source 2 and text "2",
            // while the friend's row gets the values from the intent as adjusted above.
            participantAdapter.addUserStatusFromFriend(UserHelper.getInstance(App.getContext()).getUserTableId(), 2, 2, "2");
            participantAdapter.addUserStatusFromFriend(friendId, deviceStatus, deviceFrom, lastOnline);
        } else if (participants.size() == 0) {
            participantRecycler.setAdapter(null);
        }
    }

    @Override
    public void setBackgroundOption() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * A field initialiser, so it runs when the activity object is constructed, before onCreate,
     * and takes the string from the application context's resources rather than from this
     * activity's.
     */
    final String participantsLabel = App.getContext().getResources().getString(R.string.participants) + " (";
}
