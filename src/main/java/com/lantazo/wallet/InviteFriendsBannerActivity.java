/*
 * Shows three invitation cards (refer, add and follow) and lets the user turn a card into an
 * image, upload it and open a share screen with a link to it. onCreate registers for server
 * replies, binds the views and then asks for the card data and, when a page exists, for the
 * default page's profile. onReceivedMessage fills inviteData from the card reply and the follow
 * card's text from the profile reply. Each card is shown either as an editable template (name, ID
 * and picture over a banner) or as an image already uploaded, depending on whether its data URL is
 * null. Saving a template runs ShareCardTask, which draws the card, writes it to a PNG, uploads
 * it, stores the returned URL and reports it to the server as a new or edited card.
 */
package com.lantazo.wallet;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lantazo.baseclasses.Profile;
import com.lantazo.newsfeed.ImageUploaderService;
import com.lantazo.newsfeed.helper.UploadProgressListener;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.parser.ProfileJsonParser;
import com.lantazo.ringagent.R;
import app.ui.common.ImageLoader;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.activity.InviteFriendWalletActivity;
import com.lantazo.wallet.invite.model.InviteBannerDto;
import com.lantazo.wallet.request.WalletRequests;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.ChatUtils;
import app.messages.Packet;
import app.friends.RequestSender;
import app.friends.UserHelper;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the back button and the three refresh buttons, and receives server packets as
 * a PacketListener. The save buttons get their own anonymous listeners, which are replaced each
 * time a card is set up again.
 */
public class InviteFriendsBannerActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    /**
     * Always the same object as this, assigned in onCreate. The anonymous listeners and
     * ShareCardTask use it as the Context for starting activities, reading the user helper and
     * uploading.
     */
    private Activity activity;
    private TextView titleText;
    private ImageView backButton;
    private View referFrame, addFrame, followFrame;
    private View followCellContainer;
    private ProgressBar referProgress, followProgress, addProgress;
    /**
     * The same array instance is passed to both add and remove on PacketQueueProcessor, so
     * registration and removal cover the same codes. Of these codes, only 489 and 21 are handled
     * in onReceivedMessage.
     */
    private int[] actionCodes;
    /**
     * Set once in bindViews. The refer and add cards read the name, ID and picture from it, and so
     * do their share links.
     */
    private Profile userProfile;
    private ImageView referPicture, addPicture, followPicture;
    private ImageView referImage, addImage, followImage;
    private LinearLayout referLayout, addLayout, followLayout;
    private TextView referName, referId;
    private TextView addName, addId;
    private TextView followName, followId, followNumber;
    private LinearLayout cardHolder;
    /**
     * Null unless the user has a page. It is filled in sendServerRequest and supplies the profile
     * type and user table ID for every follow-card share link.
     */
    private Profile defaultPage;
    private Button referSaveButton, addSaveButton, followSaveButton;
    private Button referRefreshButton, addRefreshButton, followRefreshButton;
    /**
     * Null until the first successful card reply or the first finished upload. For each card, a
     * null data URL means no uploaded image is known yet, so the card is shown as a template.
     */
    private InviteBannerDto inviteData;
    /**
     * Each card has its own file, so uploads for different cards never write to the same path.
     * Repeated uploads of one card overwrite its file.
     */
    private String referFilePath, followFilePath, addFilePath;
    private ImageView noDataImage;

    /**
     * The codes are fixed here, before onCreate registers them.
     */
    public InviteFriendsBannerActivity () {
        actionCodes = new int[]{486, 487, 488, 489, 21};
    }

    /**
     * A disabled button is also made unclickable and drawn at 40% opacity, so a running upload
     * looks and acts locked.
     */
    private void setButtonEnabled(Button button, boolean isEnable){
        button.setEnabled(isEnable);
        button.setClickable(isEnable);
        if(isEnable)
            button.setAlpha(1.0f);
        else
            button.setAlpha(.4f);
    }

    /**
     * The image path is URL-encoded, and the profile type and user table ID are appended as plain
     * numbers. With profile type 1 and ID 42, the link ends in "&pType=1&utId=42".
     */
    private String buildShareUrl(String useImage, int profileType, long userTableId){
        String shareUrl = ServerUrls.getWebUrl() + "ringProfile?ogImgUrls="
                + ShareHelper.urlEncode(InviteFriendsBannerActivity.class.getSimpleName(), useImage)
                + "&pType=" + profileType
                + "&utId=" + userTableId;
        ShareHelper.debugLog(InviteFriendsBannerActivity.class.getSimpleName(), "shareUrl: " + shareUrl);
        return shareUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends_banner);
        activity = this;
        // The listener is registered before sendServerRequest sends anything, so no reply can
        // arrive before there is a handler for it. bindViews must also run first, because
        // sendServerRequest may hide followCellContainer.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        bindActionBar();
        bindViews();
        sendServerRequest();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before the activity is torn down, so the queue holds no
        // reference to a destroyed activity.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
    }

    private void bindActionBar(){
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleText = findViewById(R.id.actionbar_title);
        titleText.setText(R.string.invite_friends);
    }

    private void bindViews() {
        // Later code reads userProfile with no null check: the file paths at the end of this
        // method, the ID text and the share links.
        userProfile = UserHelper.getInstance(this).getUserProfile();
        cardHolder = (LinearLayout) findViewById(R.id.all_invitation_card_holder);

        referLayout = (LinearLayout) findViewById(R.id.linear_custom_refer);
        addLayout = (LinearLayout) findViewById(R.id.linear_custom_add);
        followLayout = (LinearLayout) findViewById(R.id.linear_custom_follow);
        referImage = (ImageView) findViewById(R.id.img_refer_fullsize);
        addImage = (ImageView) findViewById(R.id.img_add_fullsize);
        followImage = (ImageView) findViewById(R.id.img_follow_fullsize);

        referSaveButton = (Button) findViewById(R.id.btn_refer_save);
        addSaveButton = (Button) findViewById(R.id.btn_add_save);
        followSaveButton = (Button) findViewById(R.id.btn_follow_save);

        referRefreshButton = (Button) findViewById(R.id.btn_refer_refresh);
        addRefreshButton = (Button) findViewById(R.id.btn_add_refresh);
        followRefreshButton = (Button) findViewById(R.id.btn_follow_refresh);
        referRefreshButton.setOnClickListener(this);
        addRefreshButton.setOnClickListener(this);
        followRefreshButton.setOnClickListener(this);

        noDataImage = (ImageView) findViewById(R.id.no_data_yet);

        referName = (TextView) findViewById(R.id.txt_refer_name);
        referId = (TextView) findViewById(R.id.txt_refer_id);

        addName = (TextView) findViewById(R.id.txt_add_name);
        addId = (TextView) findViewById(R.id.txt_add_id);

        followName = (TextView) findViewById(R.id.txt_follow_name);
        followId = (TextView) findViewById(R.id.txt_follow_id);
        followNumber = (TextView) findViewById(R.id.txt_follow_number);

        referPicture = (ImageView) findViewById(R.id.img_refer_pp);
        addPicture = (ImageView) findViewById(R.id.img_add_pp);
        followPicture = (ImageView) findViewById(R.id.img_follow_pp);

        referFrame = findViewById(R.id.refer_frame_layout);
        addFrame = findViewById(R.id.add_frame_layout);
        followFrame = findViewById(R.id.follow_frame_layout);
        followCellContainer = findViewById(R.id.follow_cell_container);

        referProgress = findViewById(R.id.refer_progress_dialog);
        followProgress = findViewById(R.id.follow_progress_dialog);
        addProgress = findViewById(R.id.add_progress_dialog);

        // card height keeps a fixed ratio to the screen width
        int height =  (int) (getScreenWidthInDPs() * 0.5235);

        // With a screen 1080 pixels wide, 1080 × 0.5235 = 565.38, so all three frames get a height
        // of 565. Because they are the same size, every rendered card bitmap has the same
        // dimensions.
        referFrame.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height));
        addFrame.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height));
        followFrame.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height));

        // The file names are built from the external storage root, a per-card prefix and the
        // formatted user ID.
        referFilePath = Environment.getExternalStorageDirectory()+"/filerefer_"+userProfile.getFormatedUId()+".png";
        followFilePath = Environment.getExternalStorageDirectory()+"/filefollow_"+userProfile.getFormatedUId()+".png";
        addFilePath = Environment.getExternalStorageDirectory()+"/fileadd_"+userProfile.getFormatedUId()+".png";
    }

    /**
     * Copies one card's "url" and "bn" values from the reply's data object into the matching pair
     * of setters: key "1" goes to refer, "3" to add and "2" to follow. If the key's object is
     * missing, the method returns early and leaves earlier values in data untouched. Any other key
     * matches no case and changes nothing.
     */
    private void applyInviteUrls(InviteBannerDto data, String imageKey, JSONObject dataObj) {
        JSONObject someObj = dataObj.optJSONObject(imageKey);
        if(someObj == null)
            return;
        // optString with a null fallback returns null when the key is missing. A missing "url"
        // therefore leaves the card in template mode.
        String dataUrl = someObj.optString("url", null);
        String bannerUrl = someObj.optString("bn", null);
        switch (imageKey) {
            case "1":
                data.setDataReferUrl(dataUrl);
                data.setBannerReferUrl(bannerUrl);
                break;
            case "3":
                data.setDataAddUrl(dataUrl);
                data.setBannerAddUrl(bannerUrl);
                break;
            case "2":
                data.setDataFollowUrl(dataUrl);
                data.setBannerFollowUrl(bannerUrl);
                break;
        }
    }

    /**
     * Chooses between the two ways of showing the add card and wires addSaveButton for that
     * choice. isEdit is only carried into ShareCardTask, where it decides between the edit and the
     * add request.
     */
    private void setAddCard(final String dataAddUrl, String bannerAddUrl, final boolean isEdit) {
        // An empty string still counts as present: the template layout is hidden, but no image is
        // loaded, because of the length check below.
        boolean hasDataAddData = dataAddUrl != null;
        if(hasDataAddData) {
            addLayout.setVisibility(View.GONE);
            if(dataAddUrl != null && dataAddUrl.length() > 0) {
                // Uploaded paths are relative and get the image server base URL in front. Banner
                // URLs, in the template branch, are loaded as given.
                ChatUtils.setImageWithAnimWithBitmap(addImage, ServerUrls.getImageServerBaseUrl() + dataAddUrl, R.drawable.default_cover_image);
            }
            // The URL is captured when the card is set up, so a tap shares straight away, with no
            // permission check and no upload.
            addSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InviteFriendWalletActivity.startActivity(activity, buildShareUrl(dataAddUrl, (userProfile != null) ? userProfile.getProfileType() : 0, userProfile.getUserTableId()));
                }
            });
        } else {
            // In template mode the user's name, ID and cropped picture are laid over the banner,
            // so that drawing the frame in ShareCardTask captures them together.
            addLayout.setVisibility(View.VISIBLE);
            if (bannerAddUrl != null && bannerAddUrl.length() > 0) {
                ChatUtils.setImageWithAnimWithBitmap(addImage, bannerAddUrl, R.drawable.invite_frnd_bg_sample);
            }
            try {
                Profile addProfile = UserHelper.getInstance(activity).getUserProfile();
                addName.setText(addProfile.getFullName());
                String formatedUid = userProfile.getFormatedUId();
                addId.setText("ID: " + formatedUid);
                ImageLoader.loadRatioImage(userProfile.getProfileImagePathCrop().trim(), addPicture);
            } catch (Exception e) {
                ShareHelper.errorLog("InviteFriendsBannerActivity", " setAddContent " + e.toString());
            }
            addSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without read permission, the tap only asks for both storage permissions,
                    // with request code 11. The user has to tap again once permission is granted.
                    if (!checkStoragePermission(InviteFriendsBannerActivity.this)) {
                        ActivityCompat.requestPermissions(InviteFriendsBannerActivity.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
                    } else {
                        // After an upload succeeds, onPostExecute stores the URL in inviteData,
                        // but this listener is not replaced. This check makes later taps share the
                        // stored image instead of uploading again.
                        if(inviteData != null && inviteData.getDataAddUrl() != null) {
                            InviteFriendWalletActivity.startActivity(activity, buildShareUrl(inviteData.getDataAddUrl(), (userProfile != null) ? userProfile.getProfileType() : 0, userProfile.getUserTableId()));
                            return;
                        }
                        // Mode 3 and key "3" both select the add card inside ShareCardTask.
                        new ShareCardTask(addFrame, addFilePath, 3, "3", isEdit).execute();
                    }
                }
            });
        }
    }

    /**
     * Same two-way choice as setAddCard, but the share links take the profile type and ID from
     * defaultPage instead of userProfile.
     */
    private void setFollowCard(final String dataFollowUrl, String bannerFollowUrl, final boolean isEdit) {
        boolean hasDataFollowData = dataFollowUrl != null;
        if(hasDataFollowData) {
            followLayout.setVisibility(View.GONE);
            if(dataFollowUrl != null && dataFollowUrl.length() > 0) {
                ChatUtils.setImageWithAnimWithBitmap(followImage, ServerUrls.getImageServerBaseUrl()+dataFollowUrl, R.drawable.default_cover_image);
            }
            followSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InviteFriendWalletActivity.startActivity(activity, buildShareUrl(dataFollowUrl, (defaultPage != null) ? defaultPage.getProfileType() : 0, defaultPage.getUserTableId()));
                }
            });
        } else {
            // The follow template fills in no name, ID or picture here; those are set when the
            // reply with action 21 for the default page arrives.
            followLayout.setVisibility(View.VISIBLE);
            if (bannerFollowUrl != null && bannerFollowUrl.length() > 0) {
                ChatUtils.setImageWithAnimWithBitmap(followImage, bannerFollowUrl, R.drawable.invite_frnd_bg_sample);
            }
            followSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!checkStoragePermission(InviteFriendsBannerActivity.this)) {
                        // This card asks for permission with request code 12.
                        ActivityCompat.requestPermissions(InviteFriendsBannerActivity.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
                    } else {
                        if(inviteData != null && inviteData.getDataFollowUrl() != null) {
                            InviteFriendWalletActivity.startActivity(activity, buildShareUrl(inviteData.getDataFollowUrl(), (defaultPage != null) ? defaultPage.getProfileType() : 0, defaultPage.getUserTableId()));
                            return;
                        }
                        // Mode 2 and key "2" select the follow card, and mode 2 also makes
                        // onPostExecute build the link from defaultPage.
                        new ShareCardTask(followFrame, followFilePath, 2, "2", isEdit).execute();
                    }
                }
            });
        }
    }

    /**
     * Same two-way choice as setAddCard, applied to the refer card and using userProfile.
     */
    private void setReferCard(final String dataReferUrl, String bannerReferUrl, final boolean isEdit) {
        boolean hasDataReferData = dataReferUrl != null;
        if(hasDataReferData) {
            referLayout.setVisibility(View.GONE);
            if(dataReferUrl != null && dataReferUrl.length() > 0) {
                ChatUtils.setImageWithAnimWithBitmap(referImage, ServerUrls.getImageServerBaseUrl()+dataReferUrl, R.drawable.default_cover_image);
            }
            referSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InviteFriendWalletActivity.startActivity(activity, buildShareUrl(dataReferUrl, (userProfile != null) ? userProfile.getProfileType() : 0, userProfile.getUserTableId()));
                }
            });
        } else {
            referLayout.setVisibility(View.VISIBLE);
            if (bannerReferUrl != null && bannerReferUrl.length() > 0) {
                ChatUtils.setImageWithAnimWithBitmap(referImage, bannerReferUrl, R.drawable.invite_frnd_bg_sample);
            }
            try {
                Profile referProfile = UserHelper.getInstance(this).getUserProfile();
                referName.setText(referProfile.getFullName());
                String formatedUid = userProfile.getFormatedUId();
                referId.setText("ID: " + formatedUid);
                ImageLoader.loadRatioImage(userProfile.getProfileImagePathCrop().trim(), referPicture);
            } catch (Exception e) {
                ShareHelper.errorLog("InviteFriendsBannerActivity", " setReferContent " + e.toString());
            }
            referSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!checkStoragePermission(InviteFriendsBannerActivity.this)) {
                        // activity and InviteFriendsBannerActivity.this are the same object. This
                        // card uses request code 13.
                        ActivityCompat.requestPermissions(InviteFriendsBannerActivity.this.activity, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 13);
                    } else {
                        if(inviteData != null && inviteData.getDataReferUrl() != null) {
                            InviteFriendWalletActivity.startActivity(activity, buildShareUrl(inviteData.getDataReferUrl(), (userProfile != null) ? userProfile.getProfileType() : 0, userProfile.getUserTableId()));
                            return;
                        }
                        // Mode 1 and key "1" select the refer card.
                        new ShareCardTask(referFrame, referFilePath, 1, "1", isEdit).execute();
                    }
                }
            });
        }
    }

    /**
     * isShared true removes the left share icon, which is done while an upload is running. false
     * puts the wallet_social_share icon back next to the label.
     */
    private void setButtonLabel(boolean isShared, Button button, String buttonLabel){
        button.setText(buttonLabel);
        if(isShared)
            button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        else
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wallet_social_share, 0, 0, 0);
    }

    /**
     * Only READ_EXTERNAL_STORAGE is checked, even though callers request both read and write.
     */
    public static boolean checkStoragePermission(Activity activity) {
        // Versions up to 15 are treated as granted without any check.
        if (Build.VERSION.SDK_INT <= 15) {
            return true;
        } else {
            try {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    return false;
                }
            } catch (RuntimeException e) {
                return false;
            }
        }
    }

    /**
     * Writes the bitmap as PNG to path and replaces any file already there. Returns false if the
     * file can't be opened, if compress reports failure, or if an I/O error occurs.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(path);
            // PNG is lossless, so the quality value 100 has no effect. I/O errors are printed and
            // not rethrown; the result tells whether the file was written.
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
            return written;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Without a connection, the method shows a toast and sends nothing. The cards then stay as the
     * layout first shows them.
     */
    private void sendServerRequest() {
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        WalletRequests.sendfetchInvitationCard();
        // Without a page, defaultPage stays null and the whole follow cell is hidden, so its save
        // and refresh buttons can't be reached.
        if(UserHelper.getInstance(activity).getPageHelper().isAnyPageExist()) {
            defaultPage = UserHelper.getInstance(activity).getPageHelper().getDefaultPage();
            // The default page's user table ID is passed in two argument positions.
            // onReceivedMessage matches the reply against this same ID.
            RequestSender.sendProfileRequest(defaultPage.getUserTableId(), false, defaultPage.getProfileType(), defaultPage.getUserTableId());
        } else {
            followCellContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns displayMetrics.widthPixels of the default display, which is a pixel count. It is
     * read once, in bindViews.
     */
    public int getScreenWidthInDPs(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = (displayMetrics.widthPixels);
        ShareHelper.debugLog("InviteFriendsBannerActivity", "DYNAMIC width is " + width);
        return width;
    }

    /**
     * Each refresh turns its card back into a template: the stored data URL is cleared, and the
     * card is rebuilt with isEdit true. The next save of that card then sends an edit request
     * instead of an add request. A refresh does nothing before inviteData exists.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            case R.id.btn_refer_refresh:
                if(inviteData == null)
                    return;
                inviteData.setDataReferUrl(null);
                setReferCard(null, inviteData.getBannerReferUrl(), true);
                break;
            case R.id.btn_add_refresh:
                if(inviteData == null)
                    return;
                inviteData.setDataAddUrl(null);
                setAddCard(null, inviteData.getBannerAddUrl(), true);
                break;
            case R.id.btn_follow_refresh:
                if(inviteData == null)
                    return;
                inviteData.setDataFollowUrl(null);
                setFollowCard(null, inviteData.getBannerFollowUrl(), true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            final JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            ShareHelper.debugLog("InviteFriendsBannerActivity", "onReceivedMessage action = " + action + " json = " + jsonObject.toString());
            switch (action) {
                case 489: {
                    // A missing success key counts as failure.
                    final boolean success = jsonObject.optBoolean(ApiKeys.success, false);
                    if (success) {
                        // An existing inviteData is reused, so a reply that leaves out a card's
                        // key keeps that card's earlier URLs.
                        if(inviteData == null) {
                            inviteData = new InviteBannerDto();
                        }
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        applyInviteUrls(inviteData, "1", dataObj);
                        applyInviteUrls(inviteData, "3", dataObj);
                        applyInviteUrls(inviteData, "2", dataObj);
                    }
                    // success is final so that the Runnable can read it once it runs on the main
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(success) {
                                cardHolder.setVisibility(View.VISIBLE);
                                noDataImage.setVisibility(View.GONE);
                                // Cards built from a server reply use isEdit false, so their first
                                // upload sends an add request.
                                setReferCard(inviteData.getDataReferUrl(), inviteData.getBannerReferUrl(), false);
                                setAddCard(inviteData.getDataAddUrl(), inviteData.getBannerAddUrl(), false);
                                setFollowCard(inviteData.getDataFollowUrl(), inviteData.getBannerFollowUrl(), false);
                            } else {
                                // When the reply fails, the placeholder image replaces the whole
                                // card holder.
                                noDataImage.setVisibility(View.VISIBLE);
                                cardHolder.setVisibility(View.GONE);
                            }
                        }
                    });
                }
                break;
                case 21:
                    try {
                        boolean success = jsonObject.getBoolean(ApiKeys.success);
                        // svcutId is used if present. Otherwise the reply's pDTO.utId is used, and
                        // 0 if there is no pDTO. For example, a reply with no svcutId and
                        // pDTO.utId 77 gives utId 77.
                        long utId = jsonObject.optLong("svcutId", (jsonObject.has("pDTO")) ? jsonObject.getJSONObject("pDTO").optLong("utId") : 0);
                        // Only a reply for the default page updates it. Replies for other profiles
                        // are ignored by the UI code below.
                        final boolean isDefaultPage = utId == defaultPage.getUserTableId();
                        if (success && isDefaultPage) {
                            // The hidden flag is set only when the reply carries isufhdn. Then the
                            // reply is passed with defaultPage to ProfileJsonParser, before the UI
                            // code reads defaultPage's follower count, ID and name.
                            if (jsonObject.has("isufhdn")) {
                                defaultPage.setIsuserHidden(jsonObject.getBoolean("isufhdn"));
                            }
                            ProfileJsonParser.parseMyProfile(activity, jsonObject, defaultPage);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!isDefaultPage)
                                    return;
                                if(success) {
                                    followNumber.setText(defaultPage.getFollowerCount() + " followers");
                                    followId.setText("ID: " + defaultPage.getFormatedUId());
                                    followName.setText(defaultPage.getFullName());
                                    ImageLoader.loadRatioImage(defaultPage.getProfileImagePathCrop().trim(), followPicture);
                                } else {
                                    // A failed reply for the default page hides the follow cell
                                    // entirely.
                                    followCellContainer.setVisibility(View.GONE);
                                }
                            }
                        });
                    } catch (Exception e) {
                        ShareHelper.printStackTrace(InviteFriendsBannerActivity.class.getSimpleName(), e);
                    }
                    break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(InviteFriendsBannerActivity.class.getSimpleName(), e);
        }
    }

    @Override
    public void onLocalDataReceived(int actionType, Object object) {

    }

    /**
     * Draws the view at its current size onto a new ARGB_8888 bitmap. Bitmap.createBitmap rejects
     * a zero width or height, so the view must already be laid out.
     */
    public Bitmap viewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * One upload run for one card. onPreExecute and onPostExecute run on the main thread and
     * doInBackground on a worker thread, as with any AsyncTask. A new instance is created for each
     * tap, because an AsyncTask can be executed only once.
     */
    private class ShareCardTask extends AsyncTask<String, Void, Bitmap> {

        private View cardView;
        private String filePath;
        // 1 = refer card, 2 = follow card, 3 = add card
        private int mode;
        /**
         * The key under which the uploaded URL is sent to the server. Callers pass the same digit
         * as the mode, which matches the keys that applyInviteUrls reads.
         */
        private String jsonKey;
        /**
         * true sends sendEditInvitationCardRequest and false sends sendAddInvitationCardRequest.
         */
        private boolean isEdit;
        /**
         * Stays null when the file write fails. Otherwise it holds whatever uploadSingleImage
         * returned.
         */
        private String uploadedUrl;
        /**
         * Captured in onPreExecute because the view has to be drawn on the main thread.
         * doInBackground only writes the bitmap out.
         */
        private Bitmap cardBitmap;

        private ShareCardTask(View cardView, String filePath, int mode, String jsonKey, boolean isEdit) {
            super();
            this.cardView = cardView;
            this.filePath = filePath;
            this.mode = mode;
            this.jsonKey = jsonKey;
            this.isEdit = isEdit;
        }

        @Override
        protected void onPreExecute() {
            cardBitmap = viewToBitmap(cardView);
            // Disabling both buttons of the card prevents a second upload or a refresh while this
            // run is active. onPostExecute enables them again in every case.
            switch (mode) {
                case 3:
                    setButtonEnabled(addSaveButton, false);
                    setButtonEnabled(addRefreshButton, false);
                    setButtonLabel(true, addSaveButton, getString(R.string.uploading));
                    break;
                case 2:
                    setButtonEnabled(followSaveButton, false);
                    setButtonEnabled(followRefreshButton, false);
                    setButtonLabel(true, followSaveButton, getString(R.string.uploading));
                    break;
                case 1:
                    setButtonEnabled(referSaveButton, false);
                    setButtonEnabled(referRefreshButton, false);
                    setButtonLabel(true, referSaveButton, getString(R.string.uploading));
                    break;
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            // Steps must run in this order: the card drawn in onPreExecute is written to filePath,
            // and the upload reads that file. If the write fails, nothing is uploaded.
            Bitmap bitmap = cardBitmap;
            if (!saveBitmap(bitmap, filePath)) {
                return bitmap;
            }
            ShareHelper.debugLog("InviteFriendsBannerActivity", "pathToStorage :" + filePath);
            // The progress listener only logs percentages. The returned value is all the task
            // keeps.
            uploadedUrl = ImageUploaderService.uploadSingleImage(activity, filePath, new UploadProgressListener() {
                @Override
                public void onUploadProgress(final int percentage) {
                    ShareHelper.debugLog("InviteFriendsBannerActivity", "progress % :" + percentage);
                }
            });
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ShareHelper.debugLog("InviteFriendsBannerActivity", "mUploadedUrl :" + uploadedUrl);

            // A null or empty URL counts as failure: a toast is shown, and neither a share screen
            // nor a server request follows.
            if (uploadedUrl != null && uploadedUrl.length() != 0) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // The request body is a single entry, for example {"3": url} for the add card.
                    jsonObject.put(jsonKey, uploadedUrl);
                } catch (JSONException ignored) {
                }
                // Only the follow card (mode 2) builds its link from defaultPage. The refer and
                // add cards use userProfile.
                if(mode != 2)
                    InviteFriendWalletActivity.startActivity(activity, buildShareUrl(uploadedUrl, (userProfile != null) ? userProfile.getProfileType() : 0, userProfile.getUserTableId()));
                else
                    InviteFriendWalletActivity.startActivity(activity, buildShareUrl(uploadedUrl, (defaultPage != null) ? defaultPage.getProfileType() : 0, defaultPage.getUserTableId()));

                if(isEdit) {
                    WalletRequests.sendEditInvitationCardRequest(jsonObject);
                } else {
                    WalletRequests.sendAddInvitationCardRequest(jsonObject, 1);
                }
            } else {
                Toast.makeText(activity, "Upload failed.", Toast.LENGTH_SHORT).show();
            }

            // An upload can finish before any card reply has succeeded, so inviteData may still
            // need to be created here.
            if(inviteData == null) {
                inviteData = new InviteBannerDto();
            }

            // The result is stored even when it is null. Null keeps the save button in upload
            // mode, so the next tap retries. A URL makes the next tap share that image straight
            // away.
            switch (mode) {
                case 3:
                    inviteData.setDataAddUrl(uploadedUrl);
                    setButtonEnabled(addSaveButton, true);
                    setButtonEnabled(addRefreshButton, true);
                    addProgress.setVisibility(View.GONE);
                    setButtonLabel(false, addSaveButton, getString(R.string.share));
                    break;
                case 2:
                    inviteData.setDataFollowUrl(uploadedUrl);
                    setButtonEnabled(followSaveButton, true);
                    setButtonEnabled(followRefreshButton, true);
                    followProgress.setVisibility(View.GONE);
                    setButtonLabel(false, followSaveButton, getString(R.string.share));
                    break;
                case 1:
                    inviteData.setDataReferUrl(uploadedUrl);
                    setButtonEnabled(referSaveButton, true);
                    setButtonEnabled(referRefreshButton, true);
                    referProgress.setVisibility(View.GONE);
                    setButtonLabel(false, referSaveButton, getString(R.string.share));
                    break;
            }
        }
    }
}
