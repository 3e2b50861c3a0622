/*
 * Runs the account deactivation screen. onCreate registers for server replies 321 and 316,
 * collects the groups the current user owns, hides every panel and, if online, asks the server for
 * a deactivation warning. A successful 321 reply is parsed into friends, channels and reasons,
 * which are then drawn on the UI thread. The reason the user picks is stored, and a verified
 * result for request 1001 or 1002 sends the deactivation request with it. A 316 reply either signs
 * the user out or shows the server's message.
 */
package com.lantazo.ring.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.database.GroupStore;
import app.chat.groupevent.GroupInfo;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;
import com.bumptech.glide.Glide;
import com.lantazo.baseclasses.Profile;
import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.imsdk.MemberDTO;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.settings.deactivate.DeactivateReportAdapter;
import com.lantazo.ring.ui.LogoutActivity;
import com.lantazo.ring.settings.reason.DeactivateReason;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.helper.ScrollLessLinearLayout;
import com.lantazo.widgets.ProfileImageView;
import com.lantazo.widgets.RectProfileImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows what deactivation would cut off (friends, channels) and collects a reason. It is a packet
 * listener for the ids in actionIds and a reason listener for the adapter it creates.
 */
public class AccountDeactivateActivity extends LocalizedActivity implements android.view.View.OnClickListener, PacketListener,
        DeactivateReportAdapter.OnReasonSelectedListener{
    private String logTag = "AccountDeactivateActivity";

    private ImageView backImageView;
    public TextView titleView;

    // 321: deactivate warning action, 316: deactivate
    private int[] actionIds = {321, 316};

    private RecyclerView recyclerView;
    private DeactivateReportAdapter reasonAdapter;

    private LinearLayout friendsPanel;
    private LinearLayout channelPanel;
    private LinearLayout groupPanel;

    private TextView friendsNotContactView;
    private TextView friendsDetailsView;
    private TextView channelNotContactView;
    private TextView channelDetailsView;

    private ArrayList<ProfileImageView> friendImageViews;
    private ArrayList<RectProfileImageView> channelImageViews;

    private ArrayList<Profile> friendProfiles;
    private ArrayList<DeactivateReason> deactivateReasons;
    private ArrayList<ChannelDTO> channels;

    /**
     * Built anew in loadOwnedGroups and used there to read the active groups and their owners.
     */
    private GroupStore groupManager;

    private ArrayList<GroupInfo> activeGroups;
    private ArrayList<GroupInfo> ownedGroups;

    /**
     * Stays -1 until the adapter reports a pick, and is sent to the server as it stands, so a
     * verified result with no pick sends -1.
     */
    private int selectedReason = -1;

    /**
     * Keeps the active groups whose owner's identity equals the current user's table id. A group
     * whose owner lookup returns null is skipped, and an empty store leaves ownedGroups empty.
     */
    private void loadOwnedGroups() {
        ownedGroups = new ArrayList<>();
        groupManager = new GroupStore();
        activeGroups = groupManager.getAllActiveGroups();

        for (int i = 0; i < activeGroups.size(); i++) {
            long groupId = activeGroups.get(i).getTid();
            MemberDTO groupOwner = groupManager.getGroupOwner(groupId);
            if (groupOwner != null) {
                ShareHelper.debugLog(logTag, "getUserGroupList == " + activeGroups.get(i).getTgn() + " "+
                groupOwner.getMemberIdentity() + " == " + UserHelper.getInstance(this).getUserTableId());
                if (groupOwner.getMemberIdentity() == UserHelper.getInstance(this).getUserTableId()) {
                    ShareHelper.debugLog(logTag, " SAME owner found ++ ");
                    ownedGroups.add(activeGroups.get(i));
                }
            }
        }
    }

    /**
     * Needs channelImageViews to exist already, which is why onCreate creates that list before
     * initViews runs. The five slots start hidden, and updateChannelList reveals only as many as
     * there are channels.
     */
    private void initChannelViews() {
        channelImageViews.add((RectProfileImageView) findViewById(R.id.user_channel_IV_1));
        channelImageViews.add((RectProfileImageView) findViewById(R.id.user_channel_IV_2));
        channelImageViews.add((RectProfileImageView) findViewById(R.id.user_channel_IV_3));
        channelImageViews.add((RectProfileImageView) findViewById(R.id.user_channel_IV_4));
        channelImageViews.add((RectProfileImageView) findViewById(R.id.user_channel_IV_5));

        for(int i = 0; i < channelImageViews.size(); i++){
            channelImageViews.get(i).setVisibility(View.GONE);
        }
    }

    private void initActionBar() {
        backImageView = findViewById(R.id.actionbar_back_selectionIV);
        backImageView.setOnClickListener(this);

        titleView = findViewById(R.id.actionbar_title);
        titleView.setText(R.string.deactivate_acc);
    }

    /**
     * Everything starts hidden and is revealed only by updateFriendList and updateChannelList once
     * a 321 reply arrives. The group panel is not shown by any code here.
     */
    private void initViews() {
        initActionBar();
        friendsPanel = findViewById(R.id.user_frnd_panel_LL);
        channelPanel = findViewById(R.id.user_channel_panel_LL);
        groupPanel = findViewById(R.id.user_grp_panel_LL);

        friendsPanel.setVisibility(View.GONE);
        channelPanel.setVisibility(View.GONE);
        groupPanel.setVisibility(View.GONE);

        friendsNotContactView = findViewById(R.id.deact_frnds_TV);
        friendsDetailsView = findViewById(R.id.deact_frnds_details_TV);
        channelNotContactView = findViewById(R.id.deact_channel_TV);
        channelDetailsView = findViewById(R.id.deact_channel_details_TV);
        recyclerView = findViewById(R.id.deactivate_rv);
        // Scrolling of the reason list itself is turned off through the ScrollLessLinearLayout
        // flag.
        ScrollLessLinearLayout linearLayout = new ScrollLessLinearLayout(this, RecyclerView.VERTICAL, false);
        linearLayout.setScrollEnabled(false);
        recyclerView.setLayoutManager(linearLayout);

        // Unlike the channel list, the friend image list is created here, so calling initViews
        // twice would drop any earlier views.
        friendImageViews = new ArrayList<>();
        friendImageViews.add((ProfileImageView) findViewById(R.id.user_frnd_IV_1));
        friendImageViews.add((ProfileImageView) findViewById(R.id.user_frnd_IV_2));
        friendImageViews.add((ProfileImageView) findViewById(R.id.user_frnd_IV_3));
        friendImageViews.add((ProfileImageView) findViewById(R.id.user_frnd_IV_4));
        friendImageViews.add((ProfileImageView) findViewById(R.id.user_frnd_IV_5));

        for(int i = 0; i < friendImageViews.size(); i++){
            friendImageViews.get(i).setVisibility(View.GONE);
        }

        initChannelViews();
    }

    /**
     * When offline, no request goes out, so no 321 reply arrives: the panels stay hidden and no
     * reasons are listed.
     */
    private void sendDeactivateWarning() {
        if (!NetworkUtils.isConnectedToInternet(this)) {
            return;
        }

        RequestSender.sendAccountDeactivateWarningRequest();
    }

    /**
     * Shows at most five channels, one per image slot, and leaves the panel hidden when the reply
     * had none.
     */
    private void updateChannelList(){
        if(channels.size() <= 0) return;

        channelPanel.setVisibility(View.VISIBLE);

        for(int i = 0; i < channels.size() && i < channelImageViews.size(); i++){
            channelImageViews.get(i).setVisibility(View.VISIBLE);

            ChannelDTO channelDTO = channels.get(i);
            ShareHelper.debugLog(logTag,"updateChannelList == " + channelDTO.getChannelTitle()+" "+channelDTO.getChannelDescription()+" "+channelDTO.getChannelId());
            // Spaces in the server's image path become %20 before it is put after the image server
            // base URL, so a path with "a b.png" becomes "a%20b.png".
            String profileImgUrl = ServerUrls.getImageServerBaseUrl() + channelDTO.getProfileImageUrl().replaceAll(" ", "%20");
            ShareHelper.debugLog(logTag, " updateChannelList = profileImgUrl = "+profileImgUrl+" "+channelDTO.getProfileImageUrl());
            // The placeholder colour and time come from the owner id and creation time, which the
            // 321 parser never sets, so they hold whatever ChannelDTO starts with.
            ProfileImageUtils.setRectImageFromProfile(Glide.with(this), channelImageViews.get(i), profileImgUrl,
                    channelDTO.getChannelTitle(), Profile.getProperProfileColor(channelDTO.getChannelOwnerId(), ""), channelDTO.getCreationTime());
        }
    }

    private void setupReasonAdapter(){
        reasonAdapter = new DeactivateReportAdapter(this, deactivateReasons, this);
        recyclerView.setAdapter(reasonAdapter);
    }

    /**
     * Two modes, chosen by totalFriends. At 5 or more, the first pass shows only slot 0 as a "+N"
     * badge drawn with a blank Profile's colour and breaks, so no names are listed and frndSize
     * stays 0. Below 5, each received profile gets a slot and its first name. For example, with 3
     * friends and profiles A and B, the text becomes "A, B and " and the detail count is 3 - 2 =
     * 1.
     */
    private void updateFriendList(int totalFriends){
        if(totalFriends <= 0) return;

        friendsPanel.setVisibility(View.VISIBLE);

        StringBuilder str = new StringBuilder();
        int frndSize = 0;
        Profile tempProfileDTO = new Profile();
        // The bound is inclusive, so that the badge check can run even when the profile list is
        // empty. The extra pass then exits at the size check below.
        for(frndSize = 0; frndSize <= friendProfiles.size(); frndSize++){
            if(totalFriends >= 5){
                friendImageViews.get(frndSize).setVisibility(View.VISIBLE);
                ProfileImageUtils.showCountWithProfileImage(Glide.with(this), friendImageViews.get(frndSize), "", "+"+(totalFriends-frndSize),
                        tempProfileDTO.getProfileColor(), tempProfileDTO.getUpdateTime());
                break;
            }

            // Ends the name loop once every received profile has been placed, leaving frndSize
            // equal to the number shown.
            if(frndSize >= friendProfiles.size()) break;

            friendImageViews.get(frndSize).setVisibility(View.VISIBLE);
            tempProfileDTO = friendProfiles.get(frndSize);
            str.append(tempProfileDTO.getFirstName());

            // A comma goes after every name but the last, and " and " goes after the last, so the
            // count that follows reads as the remaining friends.
            if(friendProfiles.size() > frndSize + 1){
                str.append(", ");
            }else if(friendProfiles.size() == frndSize + 1 ){
                str.append(" and ");
            }

            ProfileImageUtils.setImageFromProfile(Glide.with(this), friendImageViews.get(frndSize), tempProfileDTO.getImagePath().trim(),
                    tempProfileDTO.getFullName(), tempProfileDTO.getProfileColor(), tempProfileDTO.getUpdateTime());
        }

        friendsNotContactView.setText(getString(R.string.deact_friend_not_contact, totalFriends));

        // Friends not named in the text. When the badge path ran, this is the whole total, because
        // frndSize stayed 0.
        int newFrnd = totalFriends - frndSize;
        // Picks the plural message for more than one remaining friend, and the singular one for 1
        // or fewer, including 0.
        if(newFrnd > 1)
            friendsDetailsView.setText(str + " " + newFrnd + " " + getString(R.string.deact_frnds_details_msg));
        else
            friendsDetailsView.setText(str + " " + newFrnd + " " + getString(R.string.deact_frnd_details_msg));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ShareHelper.debugLog(logTag, " onActivityResult -- " + requestCode + " res " + resultCode);
        // Request codes 1001 and 1002 are handled alike. A deactivation request goes out only on
        // RESULT_OK, with a non-null intent whose "returnISVerified" extra is true. Any other
        // outcome does nothing.
        switch (requestCode) {
            case 1001:
            case 1002:
                if (resultCode == RESULT_OK) {
                    if (intent != null) {
                        boolean returnResult = intent.getBooleanExtra("returnISVerified", false);
                        ShareHelper.debugLog(logTag, "onActivityResult == RETURN_EXTRA_IS_VERIFIED " + returnResult);

                        if (returnResult) {
                            {
                                RequestSender.sendAccountDeactivateRequest(selectedReason, 0);
                            }
                        }
                    }
                }
                break;

        }
    }


    @Override
    public void onClick(View v) {
        // Only the action bar back image is handled, and it just closes the screen.
        switch (v.getId()) {
            case R.id.actionbar_back_selectionIV: {
                this.finish();
                break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acc_deactivate_activity);
        // Registered before the warning request is sent, so the 321 reply cannot arrive before
        // there is a listener. onDestroy removes it with the same ids.
        PacketQueueProcessor.getInstance().addActionReceiveListener(this.actionIds, this);

        // Has to exist before initViews, because initChannelViews adds to it without creating it.
        channelImageViews = new ArrayList<>();

        loadOwnedGroups();
        ShareHelper.debugLog(logTag, "mActiveGroups == " + activeGroups.size());

        initViews();
        // Runs after initViews, so the panels and slots are in place and hidden before any reply
        // can try to fill them.
        sendDeactivateWarning();
    }


    @Override
    public void onReceivedMessage(Packet packet) {
        // Parsing runs on the thread that delivers the packet, and all view changes are posted
        // with runOnUiThread. A missing array key or a non-object array entry throws, and the
        // catch below only logs it, so nothing on screen changes.
        JSONObject jObj = packet.getJsonObject();
        int action = packet.getAction();

        try {
            ShareHelper.debugLog(logTag, "deact jsonObject " + packet.getJsonObject().toString());

            // A 321 reply without success=true changes nothing.
            switch (action) {
                case 316: {
                    // The account is closed: the user is signed out with the server's message.
                    // A refusal only shows its message.
                    final String message = jObj.optString("mg", "");
                    // optBoolean gives false when the key is missing, so a reply without the flag
                    // is treated as a refusal.
                    final boolean closed = jObj.optBoolean(ApiKeys.success);
                    // Both outcomes touch views or start an activity, so they run on the UI
                    // thread. A refusal with an empty message shows nothing.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (closed)
                                LogoutActivity.startLogoutActivity(AccountDeactivateActivity.this, 5, message);
                            else if (message.length() > 0)
                                Toast.makeText(AccountDeactivateActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    });
                    break;
                }
                case 321: {
                    // Only this flag gates the parsing, and a missing flag reads as false.
                    boolean success = jObj.optBoolean(ApiKeys.success);
                    if (success) {
                        ShareHelper.debugLog(logTag, "ACTION_DEACTIVATE_WARNING +++");

                        // The friend, channel and reason lists are replaced, not appended to, so a
                        // repeated reply shows only the latest data.
                        JSONArray frndArr = jObj.getJSONArray(ApiKeys.friends);
                        friendProfiles = new ArrayList<>();

                        for (int i = 0; i < frndArr.length(); i++) {
                            JSONObject jObjectFrnd = (JSONObject) frndArr.get(i);
                            Profile profile = new Profile();

                            profile.setUserTableId(jObjectFrnd.optLong("utId"));
                            profile.setUserIdentity(jObjectFrnd.optString(ApiKeys.uniqueUserId));
                            profile.setFirstName(jObjectFrnd.optString(ApiKeys.firstName));
                            profile.setImagePath(jObjectFrnd.optString(ApiKeys.profileImage));

                            friendProfiles.add(profile);
                        }

                        // The server's total can exceed the number of profiles sent.
                        // updateFriendList uses the gap as the count of friends not named.
                        final int totalFriends = jObj.optInt(ApiKeys.totalFriends);

                        ShareHelper.debugLog(logTag, "mFrndsProfileList = " + friendProfiles.size() + " totalFrnds " + totalFriends);

                        JSONArray channelArr = jObj.getJSONArray(ApiKeys.channelList);
                        channels = new ArrayList<>();

                        for (int i = 0; i < channelArr.length(); i++) {
                            ChannelDTO channelDTO = new ChannelDTO();
                            JSONObject jObjChannel = (JSONObject) channelArr.get(i);

                            channelDTO.setChannelId(jObjChannel.optString(ApiKeys.channelId));
                            channelDTO.setChannelTitle(jObjChannel.optString(ApiKeys.title));
                            channelDTO.setProfileImageUrl(jObjChannel.optString(ApiKeys.profileImageKey));

                            channels.add(channelDTO);
                        }

                        // Read only for logging. The channel panel is sized from the parsed list,
                        // not from this total.
                        final int totalChannels = jObj.optInt(ApiKeys.totalChannels);

                        ShareHelper.debugLog(logTag, "mChannelList = " + channels.size() + " totalChannels " + totalChannels);

                        // Each reason keeps its item id, which is what onReasonSelected later
                        // receives and what the deactivation request sends.
                        JSONArray reasonArr = jObj.getJSONArray(ApiKeys.reasons);
                        deactivateReasons = new ArrayList<>();

                        for (int i = 0; i < reasonArr.length(); i++) {
                            DeactivateReason deactivateReason = new DeactivateReason();
                            JSONObject jObjReason = (JSONObject) reasonArr.get(i);

                            deactivateReason.setDeactivateId(jObjReason.optInt(ApiKeys.itemId));
                            deactivateReason.setDeactivateTitle(jObjReason.optString(ApiKeys.descriptionShort));

                            deactivateReasons.add(deactivateReason);
                        }

                        ShareHelper.debugLog(logTag, "deactivateReportDTOs = " + deactivateReasons.size());

                        // The adapter is built before the friend and channel panels are filled.
                        // These lists are read here, after the packet thread has finished
                        // replacing them.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setupReasonAdapter();
                                updateFriendList(totalFriends);
                                updateChannelList();
                            }
                        });
                    }

                    break;
                }
            }
        } catch (Exception e) {
            // Any parse or cast failure ends here. The error is logged, and the screen keeps
            // whatever it showed before.
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the processor from delivering 321 or 316 replies to a finished screen.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(this.actionIds, this);

    }

    @Override
    public void onReasonSelected(int reasonId) {
        // Overwritten on each pick, so only the last reason chosen is sent.
        selectedReason = reasonId;
        ShareHelper.debugLog(logTag, "onReasonSelected == " + reasonId);
    }

    /**
     * Local data events need no handling on this screen.
     */
    @Override
    public void onLocalDataReceived(int actionId, Object data) {

    }
}
