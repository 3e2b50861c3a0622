/*
 * Builds the two header views placed above a profile feed, fills them with the viewed user's
 * details, and keeps them current as server and local action packets arrive. The constructor
 * inflates both headers and hands them to the feed adapter. It also registers with
 * PacketQueueProcessor for the codes in actionCodes, then binds a profile taken from UserHelper's
 * cache or from the short-details JSON the fragment passed in, and sends follow-up requests.
 * Replies handled in onReceivedMessage update the shared profile, defaultPage, volunteerProfile,
 * friendProfiles and albumId fields and post view refreshes through runOnUiThread. Taps on header
 * views are routed through onClick; onDestroy removes the listener registration, and onResume
 * re-adds it and, after a pause, refreshes the own profile.
 */
package com.lantazo.ring.profile.ui.header;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantazo.baseclasses.Profile;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.FullImageActivity;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.newsfeed.MyBookActivity;
import com.lantazo.newsfeed.adapters.BookHomeRecyclerAdapter;
import com.lantazo.newsfeed.helper.HeaderViewItem;
import com.lantazo.newsfeed.helper.PrivacyDTO;
import com.lantazo.widgets.CircleImageView;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.pageCreation.WelcomeToPageCreateActivity;
import com.lantazo.ring.profile.ui.FollowListActivity;
import com.lantazo.ring.profile.ui.FriendProfileFragment;
import com.lantazo.ring.profile.ui.MutualFriendViewerActivity;
import com.lantazo.ring.profile.ui.NewProfileAboutActivity;
import com.lantazo.ring.profile.ui.NewProfileFriends;
import com.lantazo.ring.profile.ui.NewProfileRecycle;
import com.lantazo.ring.profile.ui.CallChargeBottomSheetFragment;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ring.profile.ui.ProfileMediaActivity;
import com.lantazo.ring.profile.ui.ProfileMenuHelper;
import com.lantazo.ring.profile.ui.UserProfileMediaAlbumListActivity;
import com.lantazo.ring.profile.ui.listener.ProfileDetailsListener;
import com.lantazo.ring.profile.ui.parser.ProfileJsonParser;
import com.lantazo.ring.settings.SettingsParentActivity;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.FriendUtils;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.UserDataParser;
import com.lantazo.voicecall.CallStarter;
import com.lantazo.wallet.GiveGiftActivity;
import com.lantazo.wallet.HomeWalletActivity;
import com.lantazo.widgets.ProfileImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import app.chat.ChatLauncher;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;
import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileHeader extends ProfileHeaderBase implements View.OnClickListener, PacketListener {

    /**
     * Tag for this class's log calls, also passed as the requester tag for the mutual friend
     * request and to Profile parsing.
     */
    private static final String HEADER_PROFILE_TAG = "HeaderPro";

    /**
     * Friends of the viewed user keyed by user table id. On the own profile it starts as a copy of
     * the logged-in user's friend map, and successful action 211 replies merge into it.
     * updateFriendImages reads only its values and needs it to be non-null.
     */
    private HashMap<Long, Profile> friendProfiles;
    /**
     * isFriend is set true by bindProfile when the id is not the logged-in user's, whether or not
     * the two are actually friends; the real relation comes from profile.getFriendShipStatus().
     * paused is set in onPause and cleared by onResume only on the own profile.
     */
    private boolean isFriend, paused;
    private ProfileDetailsListener profileListener;

    private Activity activity;
    // server and local actions this header listens for
    private int[] actionCodes = {199, 63, 204, 95, 21, 97, 211, 118, 82, 243, 127, 327, 1063, 203, 103, 5015, 6036};

    private View headerOverlayView, writePostPanel, followersLayout, followingLayout, myPageLayout, mutualFriendsLayout, volunteerLayout,
            friendsProfileLayout, ownProfileActions, addFriendButton, cancelRequestButton, respondRequestButton, friendsSection, noFriendImage,
            newPhotosDefaultImage, friendCallChargeLayout, nonFriendCallChargeLayout, giftSendButton;
    private FrameLayout giftSendLayout;
    private ImageView photosDefaultImage, coverPhoto, friendshipStatusButton, followUnfollowButton, vipBadge;
    /**
     * albumId starts empty and is set from an albId value in a profile reply. Action 97 replies
     * are matched against it, and a reply without albId compares as noAlbum, so it does not match
     * the empty start value.
     */
    private String userIdentity, albumId = "";
    private Profile profile, volunteerProfile, defaultPage;
    private TextView profileNameText, aboutPlaceNameText, mutualFriendText, totalNumberText, aboutPlaceText,
            followersCountText, followingCountText, myPageNameText, volunteerText, ringIdText, fullNameText, friendCallChargeText, nonFriendCallChargeText;
    /**
     * Slots are filled from index 0, which holds imgTagSecondMember, then imgTagThirdMember, then
     * imgTagFirstMember.
     */
    private CircleImageView[] mutualFriendImages = new CircleImageView[3];
    private ProfileImageView profileImage, headerProfileImage, aboutDefaultImage;
    private BookHomeRecyclerAdapter feedAdapter;
    private long userTableId;
    /**
     * Replaced by the role passed to the constructor; handed on to the full image, media album and
     * photos screens.
     */
    private UserRoleDto roleDto = new UserRoleDto();
    /**
     * Four friend thumbnails, filled by updateFriendImages from index 0 onward.
     */
    private ImageView[] friendImages = new ImageView[4];
    /**
     * giftPermission comes from gftPrmsn in profile replies, defaulting to 25 when the key is
     * absent; 1 hides the gift button, and in action 204 replies 15 does too. volunteerPageCount
     * is the vltrPgCnt total that updateVolunteerInfo turns into text.
     */
    private int giftPermission, volunteerPageCount;
    /**
     * Short-details JSON taken from the fragment; loadShortDetails tries it before asking the
     * server.
     */
    private String profileJson;
    private View firstHeaderView, lastHeaderView;

    /**
     * Order matters here: views must be inflated before bindProfile draws into them, and
     * profileJson must be set before bindProfile, whose loadShortDetails reads it. The listener is
     * registered before any request is sent during binding, so replies to those requests can reach
     * this object.
     */
    public ProfileHeader(FriendProfileFragment fragment, String userIdentity, long userTableId, BookHomeRecyclerAdapter adapter, UserRoleDto userRoleDto, ProfileDetailsListener profileListener) {
        this.activity = fragment.getActivity();
        this.profileListener = profileListener;
        this.userIdentity = userIdentity;
        this.userTableId = userTableId;
        this.roleDto = userRoleDto;
        this.feedAdapter = adapter;
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        initHeaders();
        setupAlphaListener(fragment);
        this.profileJson = fragment.shortDetailsJson;
        bindProfile();

    }

    /**
     * Builds both header views first, then adds them to the adapter in this order, first header
     * before last.
     */
    private void initHeaders() {
        initFirstHeader();
        initLastHeader();
        this.feedAdapter.addFeedHeader(new HeaderViewItem(firstHeaderView));
        this.feedAdapter.addFeedHeader(new HeaderViewItem(lastHeaderView));
    }

    @SuppressLint("InflateParams")
    private void initFirstHeader() {
        // Inflated without a parent, which the SuppressLint covers; the view is attached later
        // through the feed adapter.
        firstHeaderView = activity.getLayoutInflater().inflate(R.layout.new_profile_first_header, null, false);
        vipBadge = (ImageView) firstHeaderView.findViewById(R.id.img_view_vip);
        // The VIP badge starts hidden; only action 199 statuses and royal member images in action
        // 21, 95 or 204 replies make it visible.
        vipBadge.setVisibility(View.GONE);
        profileImage = (ProfileImageView) firstHeaderView.findViewById(R.id.bookHomeProfileImage);
        coverPhoto = (ImageView) firstHeaderView.findViewById(R.id.p_profileCoverPhoto);
        fullNameText = (TextView) firstHeaderView.findViewById(R.id.p_txt_profile_full_big_name);
        ringIdText = (TextView) firstHeaderView.findViewById(R.id.p_txt_ring_id);
        headerOverlayView = firstHeaderView.findViewById(R.id.header_overlay_view);
        friendsProfileLayout = firstHeaderView.findViewById(R.id.p_trFriendsProfile);
        ownProfileActions = firstHeaderView.findViewById(R.id.own_profile_action_container);
        friendshipStatusButton = (ImageView) firstHeaderView.findViewById(R.id.p_ring_id_friendship_status);
        followUnfollowButton = (ImageView) firstHeaderView.findViewById(R.id.p_ring_id_follow_unfollow_btn);
        // Hidden here; updateFollowButton and setFollowingIcon change only its background, not its
        // visibility.
        followUnfollowButton.setVisibility(View.GONE);
        addFriendButton = firstHeaderView.findViewById(R.id.add_friend_btn);
        cancelRequestButton = firstHeaderView.findViewById(R.id.cancel_request_btn);
        respondRequestButton = firstHeaderView.findViewById(R.id.respond_friend_request_btn);

        // The free-call, free-sms, mail and contact-info views are looked up only to attach the
        // shared click handler; onClick tells them apart by view id.
        View p_ring_id_free_call = firstHeaderView.findViewById(R.id.p_ring_id_free_call);
        View freeVideoCall = firstHeaderView.findViewById(R.id.p_ring_id_free_sms);
        View mail = firstHeaderView.findViewById(R.id.p_ring_id_mail);
        View phoneContactInfoBtn = firstHeaderView.findViewById(R.id.phoneContactInfoBtn);

        View p_ring_my_page = firstHeaderView.findViewById(R.id.p_ring_my_page);
        View ll_others_page = firstHeaderView.findViewById(R.id.ll_others_page);
        View p_ring_my_call_charge = firstHeaderView.findViewById(R.id.p_ring_my_call_charge);
        View p_ring_wallet = firstHeaderView.findViewById(R.id.p_ring_wallet);
        View p_ring_more = firstHeaderView.findViewById(R.id.p_ring_more);
        View p_ring_chat = firstHeaderView.findViewById(R.id.p_ring_chat);
        View p_ring_call = firstHeaderView.findViewById(R.id.p_ring_call);
        View p_ring_others_more = firstHeaderView.findViewById(R.id.p_ring_others_more);
        giftSendButton = firstHeaderView.findViewById(R.id.gift_send_btn);
        giftSendLayout = (FrameLayout) firstHeaderView.findViewById(R.id.gift_send_btn_layout);
        profileImage.setOnClickListener(this);
        coverPhoto.setOnClickListener(this);
        friendshipStatusButton.setOnClickListener(this);
        addFriendButton.setOnClickListener(this);
        cancelRequestButton.setOnClickListener(this);
        respondRequestButton.setOnClickListener(this);

        p_ring_id_free_call.setOnClickListener(this);
        freeVideoCall.setOnClickListener(this);
        mail.setOnClickListener(this);
        phoneContactInfoBtn.setOnClickListener(this);
        giftSendButton.setOnClickListener(this);

        p_ring_my_page.setOnClickListener(this);
        ll_others_page.setOnClickListener(this);
        p_ring_chat.setOnClickListener(this);
        p_ring_call.setOnClickListener(this);
        p_ring_my_call_charge.setOnClickListener(this);
        p_ring_wallet.setOnClickListener(this);
        p_ring_more.setOnClickListener(this);
        p_ring_others_more.setOnClickListener(this);
        // Runs before profile is assigned, so the guard inside returns without touching any view;
        // the buttons are set for real once bindProfile or a reply provides a profile.
        updateFriendshipButtons();
    }

    @SuppressLint("InflateParams")
    private void initLastHeader() {
        lastHeaderView = activity.getLayoutInflater().inflate(R.layout.new_profile_last_header, null, false);
        writePostPanel = lastHeaderView.findViewById(R.id.write_post_panel);
        profileNameText = (TextView) lastHeaderView.findViewById(R.id.bookHomeProfileName);
        headerProfileImage = (ProfileImageView) lastHeaderView.findViewById(R.id.feed_update_header_ProfileImage);

        followersLayout = lastHeaderView.findViewById(R.id.ll_followers);
        followersCountText = (TextView) lastHeaderView.findViewById(R.id.pFollowersCount);
        followingLayout = lastHeaderView.findViewById(R.id.ll_following);
        myPageLayout = lastHeaderView.findViewById(R.id.ll_my_page);
        // The followers, following and page rows start hidden; updateFollowingCount and
        // updateDefaultPage show the last two when there is data to show.
        followersLayout.setVisibility(View.GONE);
        followingLayout.setVisibility(View.GONE);
        myPageLayout.setVisibility(View.GONE);
        friendCallChargeLayout = lastHeaderView.findViewById(R.id.ll_friend_call_charge);
        nonFriendCallChargeLayout = lastHeaderView.findViewById(R.id.ll_non_friend_call_charge);
        friendCallChargeText = (TextView) lastHeaderView.findViewById(R.id.friend_call_charge_tv);
        nonFriendCallChargeText = (TextView) lastHeaderView.findViewById(R.id.non_friend_call_charge_tv);
        // Both call charge rows start hidden; updateCallCharges shows each one only on the own
        // profile and only when its text is non-empty.
        friendCallChargeLayout.setVisibility(View.GONE);
        nonFriendCallChargeLayout.setVisibility(View.GONE);
        followingCountText = (TextView) lastHeaderView.findViewById(R.id.pFollowingCount);
        mutualFriendsLayout = lastHeaderView.findViewById(R.id.mId);
        mutualFriendText = (TextView) lastHeaderView.findViewById(R.id.tvMutualFriend);
        totalNumberText = (TextView) lastHeaderView.findViewById(R.id.totalNumber);
        aboutPlaceNameText = (TextView) lastHeaderView.findViewById(R.id.aboutPlaceName);
        aboutPlaceText = (TextView) lastHeaderView.findViewById(R.id.about_place_text);
        myPageNameText = (TextView) lastHeaderView.findViewById(R.id.nplh_my_page_name_tv);

        View musicVediosBtn = lastHeaderView.findViewById(R.id.musicVediosBtn);
        mutualFriendImages[0] = (CircleImageView) lastHeaderView.findViewById(R.id.imgTagSecondMember);
        mutualFriendImages[1] = (CircleImageView) lastHeaderView.findViewById(R.id.imgTagThirdMember);
        mutualFriendImages[2] = (CircleImageView) lastHeaderView.findViewById(R.id.imgTagFirstMember);

        friendImages[0] = (ImageView) lastHeaderView.findViewById(R.id.friends_default_image1);
        friendImages[1] = (ImageView) lastHeaderView.findViewById(R.id.friends_default_image2);
        friendImages[2] = (ImageView) lastHeaderView.findViewById(R.id.friends_default_image3);
        friendImages[3] = (ImageView) lastHeaderView.findViewById(R.id.friends_default_image4);

        View photosSection = lastHeaderView.findViewById(R.id.photosRectangle);
        photosDefaultImage = (ImageView) lastHeaderView.findViewById(R.id.photos_default_image);
        newPhotosDefaultImage = lastHeaderView.findViewById(R.id.new_photos_default_image);
        View aboutRectSection = lastHeaderView.findViewById(R.id.aboutRectangle);
        aboutDefaultImage = (ProfileImageView) lastHeaderView.findViewById(R.id.about_default_image);
        friendsSection = lastHeaderView.findViewById(R.id.friendsRectangle);
        View newFriendsLayout = lastHeaderView.findViewById(R.id.newfriendsRectangle);
        noFriendImage = lastHeaderView.findViewById(R.id.noFriendImage);
        volunteerLayout = lastHeaderView.findViewById(R.id.volunteerDetailsLayout);
        volunteerText = (TextView) lastHeaderView.findViewById(R.id.volunteerTextView);
        volunteerLayout.setOnClickListener(this);
        writePostPanel.setOnClickListener(this);
        followingLayout.setOnClickListener(this);
        mutualFriendsLayout.setOnClickListener(this);
        myPageLayout.setOnClickListener(this);
        musicVediosBtn.setOnClickListener(this);
        photosSection.setOnClickListener(this);
        aboutRectSection.setOnClickListener(this);
        newFriendsLayout.setOnClickListener(this);
        friendCallChargeLayout.setOnClickListener(this);
        nonFriendCallChargeLayout.setOnClickListener(this);
    }

    /**
     * Gives the fragment a callback that fades the overlay as the list scrolls and reports how far
     * down the background should start.
     */
    private void setupAlphaListener(FriendProfileFragment fragment) {
        fragment.setAlphaListener(new FriendProfileFragment.AlphaListener() {
            @Override
            public void alphaValueChange(float alpha) {
                // The overlay's alpha is the inverse of the value given: alpha 0.3 yields 0.7, and
                // alpha 1 makes the overlay fully transparent.
                headerOverlayView.setAlpha(1 - alpha);
            }

            @Override
            public int getMarginToShowBg(int bannerTopMargin) {
                // Before layout the cover height is 0 and the method returns 0. Otherwise the
                // result is the cover height minus the top margin minus 10: a height of 600 with a
                // margin of 100 gives 490.
                int coverHeight = coverPhoto.getHeight();
                return coverHeight > 0 ? (coverHeight - bannerTopMargin - 10) : 0;
            }
        });

    }

    @SuppressLint("UseSparseArrays")
    private void bindProfile() {
        // When the id is not positive or no logged-in profile is cached, profile stays null and
        // isFriend keeps its false default, so the own-profile actions are shown and the null
        // branch below builds an empty Profile for this id.
        if (this.userTableId > 0) {
            if (UserHelper.getInstance(App.getContext()).getUserProfile() != null) {
                if (UserHelper.getInstance(App.getContext()).isMySelf(this.userTableId)) {
                    profile = UserHelper.getInstance(App.getContext()).getUserProfile();
                    isFriend = false;
                    if (UserHelper.getInstance(App.getContext()).getPageHelper().isAnyPageExist()) {
                        defaultPage = UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage();
                    }
                } else {
                    // When this lookup returns null, the profile == null branch below handles the
                    // id.
                    profile = UserHelper.getInstance(App.getContext()).getFriendProfile(userTableId);
                    isFriend = true;
                }
            }
        }

        if (isFriend){
            friendsProfileLayout.setVisibility(View.VISIBLE);
            ownProfileActions.setVisibility(View.GONE);
        } else {
            friendsProfileLayout.setVisibility(View.GONE);
            ownProfileActions.setVisibility(View.VISIBLE);
        }

        if (profile != null) {
            this.userIdentity = profile.getUserIdentity();
            updateCoverImage();
            updateProfileImages();

            if (isFriend) {
                ShareHelper.errorLog(HEADER_PROFILE_TAG, "Profile ISFriend: " + this.userTableId);

                // For an existing friend (status 1) the header is drawn from cache at once and a
                // full profile request is sent; for any other status the short details are loaded,
                // from the fragment's JSON if it parses, else from the server.
                if (profile.getFriendShipStatus() == 1) {
                    updateFriendshipButtons();
                    updateNameAndRingId();
                    RequestSender.sendProfileRequest(this.userTableId, true);
                } else {
                    loadShortDetails();
                }

                RequestSender.sendMutualFriendRequest(HEADER_PROFILE_TAG, this.userTableId);

                try {
                    // A failure to send the contact list request is only logged, so binding
                    // continues with the page row and call charges.
                    RequestSender.sendFriendsContactListReq(this.userTableId, 0);
                } catch (Exception e) {
                    ShareHelper.errorLog(HEADER_PROFILE_TAG, e.getMessage());
                }
            } else {
                // On the own profile the mutual friends row is hidden and the thumbnails come from
                // the logged-in user's friend map, copied into a new HashMap so that later merges
                // into friendProfiles do not change the map UserHelper holds.
                mutualFriendsLayout.setVisibility(View.GONE);
                updateNameAndRingId();
                RequestSender.sendProfileRequest(this.userTableId, false);
                if (friendProfiles == null) {
                    friendProfiles = new HashMap<>();
                }
                if (UserHelper.getInstance(activity).getFriendUtidMap().size() > 0) {
                    friendProfiles = new HashMap<>(UserHelper.getInstance(activity).getFriendUtidMap());
                }
                updateFriendImages();
            }

        } else {
            // With no cached profile, an empty Profile carrying only the id is used, so handlers
            // that compare profile.getUserTableId() with reply ids can match this user before
            // short details arrive.
            ShareHelper.debugLog(HEADER_PROFILE_TAG, "Profile NULL found " + userTableId);
            profile = new Profile();
            profile.setUserTableId(this.userTableId);

            loadShortDetails();

            RequestSender.sendMutualFriendRequest(HEADER_PROFILE_TAG, this.userTableId);
            try {
                RequestSender.sendFriendsContactListReq(this.userTableId, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // These run on every path: the page row shows whatever defaultPage holds by now, including
        // a page parsed from short-details JSON, and call charges appear only on the own profile.
        updateDefaultPage();


        updateCallCharges();
    }


    @Override
    public Profile getProfile() {
        return profile;
    }

    /**
     * Shows the one action button that fits the friendship status and hides the other two; it acts
     * only on another user's profile, so on the own profile nothing changes. Status 1 also shows
     * the write-post panel with a hint ending in the user's first name, the other cases hide that
     * panel, and status values other than 1, 2 and 3 fall to the add-friend case.
     */
    private void updateFriendshipButtons() {
        if (profile != null && isFriend) {
            addFriendButton.setVisibility(View.GONE);
            cancelRequestButton.setVisibility(View.GONE);
            respondRequestButton.setVisibility(View.GONE);

            switch (profile.getFriendShipStatus()) {
                case 3: // outgoing request pending
                    friendshipStatusButton.setBackgroundResource(R.drawable.ic_pending);
                    cancelRequestButton.setVisibility(View.VISIBLE);
                    writePostPanel.setVisibility(View.GONE);
                    break;
                case 2: // respond request
                    friendshipStatusButton.setBackgroundResource(R.drawable.ring_chat_contact_respond_selector);
                    respondRequestButton.setVisibility(View.VISIBLE);
                    writePostPanel.setVisibility(View.GONE);
                    break;
                case 1: // friends
                    // Within status 1 the status icon depends on the block value: 0 gives the
                    // plain friends icon, any other value the blocked friends icon.
                    if (profile.getBlockValue() == 0) {
                        friendshipStatusButton.setBackgroundResource(R.drawable.ring_chat_contact_friends_selector);
                    } else {
                        friendshipStatusButton.setBackgroundResource(R.drawable.ring_chat_contact_friends_block_selector);
                    }
                    writePostPanel.setVisibility(View.VISIBLE);
                    profileNameText.setText(activity.getResources().getString(R.string.write_something_hint_profile) + " " + profile.getFirstName());
                    break;
                default:
                    addFriendButton.setVisibility(View.VISIBLE);
                    friendshipStatusButton.setBackgroundResource(R.drawable.plus_btn_selector);
                    writePostPanel.setVisibility(View.GONE);
                    break;
            }
        }

    }

    /**
     * Falls back to a server short-details request when the fragment gave no JSON or when
     * parseProfileJson returns false.
     */
    private void loadShortDetails() {
        if (!TextUtils.isEmpty(this.profileJson)) {
            if (!parseProfileJson(this.profileJson)) {
                RequestSender.newsPortalShortDetailsRequest(this.userTableId, 1, 0);
            }
        } else {
            RequestSender.newsPortalShortDetailsRequest(this.userTableId, 1, 0);
        }
    }

    /**
     * Returns false on malformed JSON, a missing success key or a false success flag; an exception
     * thrown while applying a valid reply is also caught here and leaves the result false.
     */
    private boolean parseProfileJson(String profileJson) {
        boolean isSuccess = false;
        try {
            JSONObject json = new JSONObject(profileJson);
            isSuccess = applyProfileJson(json);
        } catch (Exception e) {
            ShareHelper.printStackTrace(HEADER_PROFILE_TAG, e);
        }
        return isSuccess;
    }

    /**
     * Applies a profile reply: reads success, and only when the embedded user details belong to
     * userTableId replaces the field profile, reads page and volunteer data, and redraws. It
     * returns the success flag even when the ids differ, so such a reply still counts as parsed
     * and loadShortDetails sends no request.
     */
    private boolean applyProfileJson(JSONObject json) throws JSONException {
        boolean isSuccess = json.getBoolean(ApiKeys.success);
        if (isSuccess) {
            JSONObject userObject = json.getJSONObject(ApiKeys.userDetails);
            Profile profile = Profile.getProfileFromJsonObject(HEADER_PROFILE_TAG, userObject);
            if (profile != null && this.userTableId == profile.getUserTableId()) {
                // Runs only after the user id check, so a svc block in a reply for another user
                // leaves defaultPage alone.
                parsePageProfile(userObject);
                parseVolunteerInfo(userObject);
                // The field is replaced before the block checks, so a blocked reply still leaves
                // the new profile in place for later handlers and clicks.
                this.profile = profile;
                // nmf, when present, sets the common friend count that the mutual friends click
                // case checks.
                if(json.has("nmf")){
                    profile.setCommonFriend(json.getInt("nmf"));
                }
                this.userIdentity = profile.getUserIdentity();

                // A bv or mebv value of 0 shows the matching dialog and returns at once, skipping
                // every view update and the listener call; activity has to be a NewProfileRecycle
                // for the cast to work.
                if (json.has("bv") && json.optInt("bv") == 0) {
                    ((NewProfileRecycle) activity).showBlockDialog();
                    return true;
                } else if (json.has("mebv") && json.optInt("mebv") == 0) {
                    ((NewProfileRecycle) activity).showBlockMeDialog();
                    return true;
                }

                // isufhdn is read with optBoolean, so an absent key sets the hidden flag to false.
                profile.setIsuserHidden(json.optBoolean("isufhdn"));
                // Page and volunteer data were parsed above, so updateDefaultPage and
                // updateVolunteerInfo in this sequence draw the new values.
                updateLocation();
                updateFollowers();
                updateFollowingCount();
                updateFollowButton();
                updateNameAndRingId();
                updateFriendshipButtons();
                updateCoverImage();
                updateProfileImages();
                updateDefaultPage();
                updateVolunteerInfo();
                // The album id is kept so that the later album image reply can be matched to it in
                // action 97.
                if (json.has("albId")) {
                    String albumId = json.getString("albId");
                    this.albumId = albumId;
                    RequestSender.sendAllAlbumImageListRequestWithUtid(this.isFriend, this.userTableId, 0, albumId, "");
                }

                // The listener is told last, after every view reflects the new profile.
                if (this.profileListener != null) {
                    this.profileListener.onProfileDetailsReceived(this.profile);
                }
            }
        }

        return isSuccess;
    }

    /**
     * A count of 0 or less hides the following row; otherwise the row shows text built by
     * ProfileMenuHelper from the count.
     */
    private void updateFollowingCount() {
        final long count = this.profile.getFollowingCount();
        if (count > 0) {
            this.followingLayout.setVisibility(View.VISIBLE);
            followingCountText.setText(ProfileMenuHelper.getFollowingPagesCountString(count, this.activity));
        } else {
            this.followingLayout.setVisibility(View.GONE);
        }
    }

    // intentionally empty: the followers row stays hidden in this header
    private void updateFollowers() {}

    /**
     * Not following gives the follow icon, following gives the following icon; only the background
     * changes.
     */
    private void updateFollowButton() {
        if (!this.profile.isFollowing()) {
            followUnfollowButton.setBackgroundResource(R.drawable.vector_follow);
        } else {
            setFollowingIcon();
        }
    }

    private void setFollowingIcon() {
        followUnfollowButton.setBackgroundResource(R.drawable.vector_following);
    }

    @SuppressLint("SetTextI18n")
    private void updateLocation() {
        // A non-null, non-empty city shows the lives-in label with the city name; otherwise the
        // not-found label shows and the city text is cleared.
        if (this.profile.getCurrentCity() != null && !this.profile.getCurrentCity().equalsIgnoreCase("") && this.profile.getCurrentCity().length() >= 1) {
            this.aboutPlaceText.setText(activity.getResources().getString(R.string.lives_in_txt));
            this.aboutPlaceNameText.setText(profile.getCurrentCity() + "");
        } else {
            this.aboutPlaceText.setText(activity.getResources().getString(R.string.locationnotfound));
            this.aboutPlaceNameText.setText("");
        }
    }

    /**
     * Stores the common friend count on the profile, hides unused slots, writes the count with its
     * singular or plural label, then loads up to three images.
     */
    @SuppressLint("SetTextI18n")
    private void updateMutualFriends(ArrayList<Profile> mutualFriendList, int commonFriend) {
        profile.setCommonFriend(commonFriend);

        // Hides slots from index 2 down to commonFriend but never index 0: commonFriend 1 hides
        // slots 2 and 1, commonFriend 0 hides the same two, and 3 or more hides none.
        for (int i = (mutualFriendImages.length - 1); i >= commonFriend; i--) {
            if (i == 0) {
                break;
            }
            mutualFriendImages[i].setVisibility(View.INVISIBLE);
        }

        // Zero shows the no-mutual-friend text with an empty number, one the number with the
        // singular label, any other value the number with the plural label.
        if (commonFriend == 0) {
            totalNumberText.setText("");
            mutualFriendText.setText(activity.getResources().getString(R.string.no_mutual_friend));
        } else if (commonFriend == 1) {
            totalNumberText.setText(String.valueOf(commonFriend));
            mutualFriendText.setText(activity.getResources().getString(R.string.mutual_friend));
        } else {
            totalNumberText.setText(String.valueOf(commonFriend));
            mutualFriendText.setText(activity.getResources().getString(R.string.mutual_friends));
        }

        Profile mutualFriend;
        int index = 0;
        // Only friends whose image string is longer than one character and whose has-image flag is
        // set take a slot, and each slot used is made visible again before loading.
        for (int i = 0; i < mutualFriendList.size(); i++) {

            if (index >= 3) break;

            mutualFriend = mutualFriendList.get(i);

            if (mutualFriend.getProfileImageWithProperCheck() != null
                    && mutualFriend.getProfileImageWithProperCheck().length() > 1
                    && mutualFriend.isHasImage()) {

                String imageUrl = mutualFriend.getProfileImagePathCrop();

                DrawableRequestBuilder mutualFriendImage = Glide.with(App.getContext()).load(imageUrl);
                mutualFriendImage.thumbnail(0.5f);
                mutualFriendImage.crossFade();
                mutualFriendImage.placeholder(2131232789);
                mutualFriendImage.error(2131232789);
                mutualFriendImage.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
                mutualFriendImages[index].setVisibility(View.VISIBLE);
                mutualFriendImage.into(mutualFriendImages[index]);
                index++;
            }
        }
    }

    /**
     * With an empty map the no-friend image replaces the friends section. Otherwise up to four
     * friends that have an image path and the has-image flag are loaded into the slots; HashMap
     * value order is unspecified, so which friends appear is not fixed.
     */
    private void updateFriendImages() {
        Profile friend;
        int imageCount = 0;

        if (this.friendProfiles.size() > 0) {
            ArrayList<Profile> profiles = new ArrayList<>(this.friendProfiles.values());
            noFriendImage.setVisibility(View.GONE);
            friendsSection.setVisibility(View.VISIBLE);
            for (int i = 0; i < profiles.size(); i++) {
                if (imageCount >= 4) break;
                if (profiles.get(i).getProfileImageWithProperCheck() != null && profiles.get(i).isHasImage()) {
                    friend = profiles.get(i);
                    ShareHelper.errorLog(HEADER_PROFILE_TAG, "SEE -> " + friend.getProfileImageWithProperCheck());
                    DrawableRequestBuilder imageRequestBuilder = Glide.with(App.getContext()).load(friend.getProfileImageWithProperCheck());
                    imageRequestBuilder.thumbnail(0.5f);
                    imageRequestBuilder.crossFade();
                    imageRequestBuilder.placeholder(R.drawable.friend_image_default);
                    imageRequestBuilder.error(R.drawable.friend_image_default);
                    imageRequestBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
                    imageRequestBuilder.into(friendImages[imageCount]);
                    imageCount++;
                }
            }
        } else {
            noFriendImage.setVisibility(View.VISIBLE);
            friendsSection.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the cover through FriendUtils, passing whether this is another user's profile and the
     * update time; synchronized on this object like the image and name draws.
     */
    private synchronized void updateCoverImage() {
        if (profile != null) {
            FriendUtils.setCoverImageFromPrrofile(App.getContext(), coverPhoto, profile, isFriend, profile.getUpdateTime());
        }
    }

    /**
     * Swaps the old photos placeholder for the new one once album images have been parsed.
     */
    private void showPhotos(ArrayList<ImageDto> allImages) {
        photosDefaultImage.setVisibility(View.GONE);
        newPhotosDefaultImage.setVisibility(View.VISIBLE);
    }

    /**
     * Draws the about and main images from the viewed profile using the full and cropped paths,
     * passing name, color and update time along. The third image shows the logged-in user read
     * from UserHelper, so that profile has to be non-null here.
     */
    private synchronized void updateProfileImages() {
        if (profile != null) {
            ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), aboutDefaultImage, profile.getProfileImageWithProperCheck(), profile.getFullName(), profile.getProfileColor(), profile.getUpdateTime());
            ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), profileImage, profile.getProfileImagePathCrop(), profile.getFullName(), profile.getProfileColor(), profile.getUpdateTime());
            Profile user = UserHelper.getInstance(App.getContext()).getUserProfile();
            ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), headerProfileImage, user.getProfileImagePathCrop(), user.getFullName(), user.getProfileColor(), user.getUpdateTime());
        }
    }

    /**
     * Needs a non-null profile. The ID line is written only when the formatted identity is
     * non-null; otherwise its earlier text stays.
     */
    private synchronized void updateNameAndRingId() {
        String fullName;
        String uid = Profile.getNonProfileFormatedUid(profile.getUserIdentity());
        fullName = "" + profile.getFullName();
        fullNameText.setText(fullName);
        if (uid != null) {
            ringIdText.setText(activity.getResources().getString(R.string.profileIDWithRingId, uid));
        }
    }

    /**
     * Shows the page row with the page name when defaultPage is set and hides it otherwise.
     */
    private void updateDefaultPage() {
        if (defaultPage != null) {
            myPageLayout.setVisibility(View.VISIBLE);
            myPageNameText.setText(defaultPage.getFullName());
        } else {
            myPageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hidden without a volunteer profile or with a count of 0 or less. Otherwise the first part
     * names the volunteer page; for a count of 3 a plural string for 2 other pages is appended,
     * while a count of 1 appends nothing.
     */
    private void updateVolunteerInfo() {
        if (volunteerProfile == null || volunteerPageCount <= 0) {
            volunteerLayout.setVisibility(View.GONE);
        } else {
            volunteerLayout.setVisibility(View.VISIBLE);
            Spanned volunteeredPageTextspanned = Html.fromHtml(activity.getResources().getString(R.string.header_pro_volunteer_of, volunteerProfile.getFirstName()));
            Spanned volunteeredOtherPageTextspanned;
            if (volunteerPageCount >= 2) {
                volunteeredOtherPageTextspanned = Html.fromHtml(activity.getResources().getQuantityString(R.plurals.header_pro_volunteer_other_plural, volunteerPageCount - 1, volunteerPageCount - 1));
            } else {
                volunteeredOtherPageTextspanned = Html.fromHtml("");
            }

            final CharSequence concatenatedHTMLString = TextUtils.concat(volunteeredPageTextspanned, volunteeredOtherPageTextspanned);
            volunteerText.setText(concatenatedHTMLString);
        }
    }

    /**
     * Routes taps on the header views by view id. Most cases need a non-null profile, and the
     * own-versus-other choice comes from isFriend.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // On the own profile the profile image opens settings. For another user the full image
            // opens only for a friend, status 1, with a non-empty image id.
            case R.id.bookHomeProfileImage:
                if (!this.isFriend) {
                    Intent settings = new Intent(activity, SettingsParentActivity.class);
                    activity.startActivity(settings);
                } else if (profile != null && profile.getProfileImageId() != null && profile.getProfileImageId().length() > 0) {
                    if (this.profile.getFriendShipStatus() == 1) {
                        ImageDto imgDto = new ImageDto();
                        imgDto.setImageId(profile.getProfileImageId());
                        ArrayList<ImageDto> list = new ArrayList<>();
                        list.add(imgDto);
                        FullImageActivity.startActivity(activity, list, 0, roleDto, this.userTableId);
                    }
                }
                break;
            case R.id.p_profileCoverPhoto:
                // On the own profile the cover also opens settings; for another user it needs only
                // a non-empty cover id, with no friendship check.
                if (!this.isFriend) {
                    Intent settings = new Intent(activity, SettingsParentActivity.class);
                    activity.startActivity(settings);
                } else if (profile != null && profile.getCoverImageId() != null && profile.getCoverImageId().length() > 0) {
                    ImageDto imgDto = new ImageDto();
                    imgDto.setImageId(profile.getCoverImageId());
                    ArrayList<ImageDto> list = new ArrayList<>();
                    list.add(imgDto);
                    FullImageActivity.startActivity(activity, list, 0, roleDto, this.userTableId);
                }
                break;
            // Voice call: someone in the friend cache is called by id alone, anyone else also
            // passes the full name.
            case R.id.p_ring_call:
            case R.id.p_ring_id_free_call:
                if (userTableId > 0 && profile != null) {
                    if (UserHelper.getInstance(activity).isFriend(userTableId)) {
                        CallStarter.startFriendCallActivity(profile.getUserTableId(), activity);
                    } else {
                        CallStarter.startFriendCallActivity(profile.getUserTableId(), profile.getFullName(), activity);
                    }
                }
                break;
            // The p_ring_id_free_sms view opens a chat like the chat button; this case checks the
            // id for non-zero rather than positive.
            case R.id.p_ring_chat:
            case R.id.p_ring_id_free_sms:
                if (userTableId != 0) {
                    if (this.profile != null) {
                        ChatLauncher.startSingleFriendChatActivity(activity, userTableId, profile.getEllipsizedName(), false, false, UserHelper.getInstance(App.getContext()).getUserTableId(), 1);
                    }
                }
                break;
            // The p_ring_id_mail view starts a video call with the viewed user's id and name.
            case R.id.p_ring_id_mail:
                if (userTableId > 0 && profile != null) {
                    CallStarter.startVideoCall(profile.getUserTableId(), profile.getFullName(), activity);
                }
                break;
            case R.id.gift_send_btn:
                if (profile != null) {
                    // Without a connection a toast shows and the method returns before the gift
                    // screen opens.
                    if (!NetworkUtils.isConnectedToInternet(activity)) {
                        ShareHelper.toastShort(activity, activity.getString(R.string.connect_internet));
                        return;
                    }
                    GiveGiftActivity.startActivity(activity, profile.getUserTableId(), profile.getNameTillFirstSpace());
                }
                break;
            case R.id.p_ring_wallet:
                HomeWalletActivity.startActivity(activity);
                break;
            case R.id.p_ring_others_more:
                if (profile != null) {
                    ProfileMenuHelper.bottomSheetedOthersProfileMore(activity, profile);
                }
                break;
            case R.id.p_ring_more:
                ProfileMenuHelper.bottomSheetedOwnProfileMore(activity);
                break;
            // Statuses 1, 2 and 3 open the edit-friendship sheet; any other status opens the
            // add-friend sheet for this id.
            case R.id.p_ring_id_friendship_status:
                if (this.profile != null) {
                    if (profile.getFriendShipStatus() == 1 || profile.getFriendShipStatus() == 2 || profile.getFriendShipStatus() == 3) {
                        ProfileMenuHelper.bottomSheeteditFriendshipDialog(activity, profile);
                    } else {
                        ProfileMenuHelper.bottomSheeteditAddFriend(profile, activity, this.userTableId);
                    }
                }

                break;
            case R.id.add_friend_btn:
                if (this.profile != null) {
                    FriendUtils.sendAddFriendUpdate(HEADER_PROFILE_TAG, profile.getUserTableId(), activity);
                }
                break;
            case R.id.cancel_request_btn:
                if (this.profile != null) {
                    ProfileMenuHelper.processMenuItemClick(R.id.item_cancel_request, activity.getResources(), profile, activity);
                }
                break;
            case R.id.respond_friend_request_btn:
                if (this.profile != null) {
                    ProfileMenuHelper.bottomSheeteditFriendshipDialog(activity, profile);
                }
                break;
            case R.id.write_post_panel:
                if (this.profile != null) {
                    PrivacyDTO privacy = new PrivacyDTO(25);
                    MyBookActivity.startActivityForOtherWallPost(activity, profile, privacy, 1);
                }
                break;
            case R.id.ll_followers:
                if (this.profile != null) {
                    FollowListActivity.startActivity(activity, this.profile, null, true);
                }
                break;
            case R.id.ll_following:
                if (this.profile != null) {
                    FollowListActivity.startActivity(activity, this.profile, null, false);
                }
                break;
            case R.id.mId:
                if (profile != null && profile.getCommonFriend() > 0) {
                    MutualFriendViewerActivity.startActivity(activity, profile.getUserTableId());
                }
                break;
            // Both page rows open defaultPage, or show a no-page toast when none is set.
            case R.id.ll_my_page:
            case R.id.ll_others_page:
                if (this.defaultPage != null) {
                    ProfileLauncher.startMainProfile(activity, defaultPage.getUserTableId(), defaultPage.getUserIdentity(), defaultPage.getFullName(), defaultPage.getProfileType());
                } else {
                    Toast.makeText(activity, R.string.no_page, Toast.LENGTH_LONG).show();
                }
                break;
            // Opens the logged-in user's default page with a UserRoleDto built from 1 and the page
            // id when a page exists; with no page, or a null default page, the page creation
            // screen opens instead.
            case R.id.p_ring_my_page:
                if (this.profile != null) {
                    if (UserHelper.getInstance(App.getContext()).getPageHelper().isAnyPageExist()) {
                        Profile pageProfile = UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage();
                        if (pageProfile != null) {
                            ProfileLauncher.startMainProfileWithRole(activity, pageProfile.getUserTableId(), pageProfile.getUserIdentity(), pageProfile.getFullName(), pageProfile.getProfileType(), new UserRoleDto(1, pageProfile.getUserTableId()), true);
                        } else {
                            WelcomeToPageCreateActivity.startActivity(activity, 0, true);
                        }
                    } else {
                        WelcomeToPageCreateActivity.startActivity(activity, 0, true);
                    }
                }
                break;
            // The media album screen gets the viewed id, this fragment's activity id and the role.
            case R.id.musicVediosBtn:
                if (profile != null) {
                    long userTableId = profile.getUserTableId();
                    ShareHelper.errorLog(HEADER_PROFILE_TAG, "Header utid " + userTableId + " pid ");
                    Intent intent = new Intent(activity, UserProfileMediaAlbumListActivity.class);
                    intent.putExtra(ProfileLauncher.KEY_UT_ID, userTableId);
                    intent.putExtra("WHICH_ACTIVITY", FriendProfileFragment.ACTIVITY_ID);
                    intent.putExtra("extRoleDto", roleDto);
                    activity.startActivity(intent);
                }
                break;
            case R.id.photosRectangle:
                if (profile != null) {
                    Intent photosIntent = new Intent(activity, ProfileMediaActivity.class);
                    photosIntent.putExtra(ProfileLauncher.KEY_UT_ID, profile.getUserTableId());
                    photosIntent.putExtra(ProfileMediaActivity.FUID_KEY, userIdentity);
                    photosIntent.putExtra(ProfileMediaActivity.FND_NAME_KEY, profile.getEllipsizeName(16));
                    photosIntent.putExtra("extRoleDto", roleDto);
                    activity.startActivity(photosIntent);
                }
                break;
            case R.id.aboutRectangle:
                if (profile != null) {
                    NewProfileAboutActivity.startActivity(activity, profile, null);
                }
                break;
            // The friends screen receives whether this is another user's profile plus both the
            // identity and the table id.
            case R.id.newfriendsRectangle:
                if (this.userTableId > 0 && profile != null) {
                    Intent newFriendsIntent = new Intent(activity, NewProfileFriends.class);
                    newFriendsIntent.putExtra("isfriend", isFriend);
                    newFriendsIntent.putExtra(FriendProfileFragment.FRIEND_ID_KEY, userIdentity);
                    newFriendsIntent.putExtra(FriendProfileFragment.UT_ID_KEY, profile.getUserTableId());
                    activity.startActivity(newFriendsIntent);
                }
                break;
            case R.id.volunteerDetailsLayout:
                if (this.volunteerProfile != null) {
                    ProfileLauncher.startMainProfile(activity, volunteerProfile.getUserTableId(), "", volunteerProfile.getFullName(), volunteerProfile.getProfileType());
                }
                break;
            case R.id.phoneContactInfoBtn:
                // Opens the main or short profile for this id with an empty name.
                if (this.userTableId > 0) {
                    ProfileLauncher.startMainOrShortProfile(activity, userTableId, userIdentity, "");
                }
                break;
            case R.id.p_ring_my_call_charge:
                CallChargeBottomSheetFragment.ProfileCallChargeBottomSheetFragment(activity);
                break;
            // Both call charge rows open settings at tab index 2.
            case R.id.ll_non_friend_call_charge:
            case R.id.ll_friend_call_charge:
                SettingsParentActivity.startActivitySpecificTab(activity, 2);
                break;
            default:
                break;
        }
    }

    /**
     * Removes the registration made in the constructor and onResume, using the same action codes.
     */
    @Override
    public void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
    }

    /**
     * Local actions: 6036 reloads the default page from the page helper and 5015 redraws call
     * charges. The page lookup runs only when a page exists, so otherwise defaultPage keeps its
     * old value before the row is redrawn.
     */
    @Override
    public void onLocalDataReceived(int action, Object packet) {
        switch (action) {
            case 6036:
                if (UserHelper.getInstance(App.getContext()).getPageHelper().isAnyPageExist()) {
                    defaultPage = UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage();
                }
                updateDefaultPage();
                break;
            case 5015:
                updateCallCharges();
                break;
            default:
                break;
        }
    }

    /**
     * Handles server replies by action code. Parsing and profile changes run on the delivering
     * thread and view changes are posted with runOnUiThread, except in action 204, where all of
     * the work runs on the UI thread. Each case has its own try and catch, so an exception while
     * parsing stops only that case.
     */
    @Override
    @SuppressLint("UseSparseArrays")

    public void onReceivedMessage(Packet packet) {
        final JSONObject json = packet.getJsonObject();
        final int action = packet.getAction();
        ShareHelper.errorLog(HEADER_PROFILE_TAG, " <action> " + action + " JsonObject : " + json);
        switch (action) {
            case 21:
            case 95:
                try {
                    // forThisUser is true for action 21 on the own profile or when utId equals the
                    // shown id; if utId is missing and the first test fails, getLong throws and
                    // the whole case is skipped.
                    final boolean success = json.getBoolean(ApiKeys.success);
                    final boolean forThisUser = (action == 21 && UserHelper.getInstance(activity).isMySelf(profile.getUserTableId()))
                            || json.getLong("utId") == profile.getUserTableId();
                    if (forThisUser && json.has("isufhdn")) {
                        profile.setIsuserHidden(json.getBoolean("isufhdn"));
                    }
                    if (forThisUser && json.has("albId")) {
                        String albumId = json.getString("albId");
                        this.albumId = albumId;
                        RequestSender.sendAllAlbumImageListRequestWithUtid(this.isFriend, this.userTableId, 0, albumId, "");
                    }
                    // For action 21 on the own profile the reply body is the profile itself; image
                    // path, update time and image id are then copied from the cached own profile.
                    if (action == 21 && UserHelper.getInstance(activity).isMySelf(profile.getUserTableId())) {
                        ProfileJsonParser.parseMyProfile(activity, json, profile);
                        parseVolunteerInfo(json);
                        Profile myProfile = UserHelper.getInstance(activity).getUserProfile();
                        profile.setImagePath(myProfile.getImagePathWithOutPrefix());
                        profile.setUpdateTime(myProfile.getUpdateTime());
                        profile.setProfileImageId(myProfile.getProfileImageId());
                        parsePageProfile(json);
                    } else if (json.getLong("utId") == profile.getUserTableId()){
                        // For another user the details sit under userDetails. The access values
                        // are saved first so that only the ones that changed are written back to
                        // UserHelper's friend cache.
                        int chatAccess = profile.getChatAccess();
                        int callAccess = profile.getCallAccess();
                        int feedAccess = profile.getFeedAccess();

                        JSONObject userDetails = json.getJSONObject(ApiKeys.userDetails);
                        // gftPrmsn defaults to 25 when absent; in this path only the value 1 hides
                        // the gift button.
                        giftPermission = userDetails.optInt("gftPrmsn", 25);
                        ProfileJsonParser.parseMyProfile(activity, userDetails, profile);
                        parseVolunteerInfo(userDetails);
                        parsePageProfile(userDetails);

                        if (profile.getChatAccess() != chatAccess) {
                            UserHelper.getInstance(App.getContext()).changeFriendAccessProperties(7, profile.getChatAccess(), profile.getUserTableId());
                        }
                        if (profile.getCallAccess() != callAccess) {
                            UserHelper.getInstance(App.getContext()).changeFriendAccessProperties(6, profile.getCallAccess(), profile.getUserTableId());
                        }

                        if (profile.getFeedAccess() != feedAccess) {
                            UserHelper.getInstance(App.getContext()).changeFriendAccessProperties(8, profile.getFeedAccess(), profile.getUserTableId());
                        }
                    }
                    ShareHelper.errorLog(HEADER_PROFILE_TAG, "Profile object: " + profile.isuserHidden() + " ");

                    // The UI update reads success and forThisUser captured above; a false success
                    // shows a No data toast instead of any redraw.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            if (success) {
                                // A block value of 0 counts only when the key is present and the
                                // reply is for this user. The cached friend entry is deleted
                                // before the dialog is shown.
                                if (forThisUser && json.has("bv") && json.optInt("bv") == 0) {
                                    UserHelper.getInstance(App.getContext()).deleteFriendProfileWithUtid(userTableId);
                                    ((NewProfileRecycle) activity).showBlockDialog();
                                } else if (forThisUser && json.has("mebv") && json.optInt("mebv") == 0) {
                                    UserHelper.getInstance(App.getContext()).deleteFriendProfileWithUtid(userTableId);
                                    ((NewProfileRecycle) activity).showBlockMeDialog();
                                } else {
                                    if (giftPermission == 1) {
                                        giftSendLayout.setVisibility(View.GONE);
                                    }

                                    updateProfileImages();
                                    updateCoverImage();
                                    updateLocation();
                                    updateFollowers();
                                    updateFollowingCount();

                                    setFollowingIcon();
                                    updateFriendshipButtons();
                                    updateDefaultPage();
                                    updateVolunteerInfo();
                                    if (profileListener != null) {
                                        profileListener.onProfileDetailsReceived(profile);
                                    }

                                    // A royal member image, when set, is loaded into the VIP badge
                                    // from the image server base URL; any exception here is
                                    // ignored.
                                    try {
                                        if (!TextUtils.isEmpty(profile.getRoyalMemberImage())) {
                                            DrawableRequestBuilder friendImage = Glide.with(App.getContext()).load(ServerUrls.getImageServerBaseUrl() + profile.getRoyalMemberImage());
                                            friendImage.dontAnimate();
                                            friendImage.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
                                            friendImage.into(vipBadge);
                                            vipBadge.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            } else {
                                Toast.makeText(activity, "No data!",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception e) {
                    ShareHelper.errorLog(HEADER_PROFILE_TAG, "Json Parse Error - " + e.getMessage());
                }
                break;
            // VIP status for the shown user is applied only when no royal member image is set, so
            // that image keeps precedence. Statuses 2 to 5 each pick a badge drawable and any
            // other value hides the badge; an absent futId reads as 0 and does not match a
            // positive id.
            case 199:
                try {
                    boolean isSuccess = json.getBoolean(ApiKeys.success);
                    long userTableId = json.optLong("futId");

                    if (isSuccess && userTableId == this.profile.getUserTableId() && TextUtils.isEmpty(profile.getRoyalMemberImage())) {
                        final int vipStatus = json.optInt("vipSts");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (vipStatus == 2) {
                                    vipBadge.setImageResource(R.drawable.ic_green_bkg_with_star_new);
                                    vipBadge.setVisibility(View.VISIBLE);
                                } else if (vipStatus == 3) {
                                    vipBadge.setImageResource(R.drawable.ic_yellow_bkg_with_star_new);
                                    vipBadge.setVisibility(View.VISIBLE);
                                } else if (vipStatus == 4) {
                                    vipBadge.setImageResource(R.drawable.ic_red_bkg_with_star_pro);
                                    vipBadge.setVisibility(View.VISIBLE);
                                } else if (vipStatus == 5) {
                                    vipBadge.setImageResource(R.drawable.ic_blue_bkg_with_star_pro);
                                    vipBadge.setVisibility(View.VISIBLE);
                                } else {
                                    vipBadge.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                }
                break;
            // On success for the own profile, profile is reloaded from UserHelper and only the
            // images are redrawn; action 103 below does the same for the cover.
            case 63:
                try {
                    if (json.getBoolean(ApiKeys.success) && UserHelper.getInstance(activity).isMySelf(profile.getUserTableId())) {
                        profile = UserHelper.getInstance(activity).getUserProfile();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateProfileImages();
                            }
                        });
                    }
                } catch (Exception e) {
                    ShareHelper.errorLog(HEADER_PROFILE_TAG, "Json Parse Error - " + e.getMessage());
                }
                break;
            case 103:
                try {
                    if (json.getBoolean(ApiKeys.success) && UserHelper.getInstance(activity).isMySelf(profile.getUserTableId())) {
                        profile = UserHelper.getInstance(activity).getUserProfile();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateCoverImage();
                            }
                        });
                    }
                } catch (Exception e) {
                    ShareHelper.errorLog(HEADER_PROFILE_TAG, "Json Parse Error - " + e.getMessage());
                }
                break;
            case 97:
                try {
                    // The reply must carry the stored album id, compared ignoring case; a missing
                    // albId reads as noAlbum. The parsed images go into SettingsState after its
                    // postsByKey is cleared, and the placeholder swap runs on the UI thread.
                    if (json.optBoolean(ApiKeys.success) && json.optString("albId", "noAlbum").equalsIgnoreCase(this.albumId)) {
                        SettingsState.postsByKey = null;
                        ProfileJsonParser.getAllImagesList(json, null, null);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showPhotos(SettingsState.postList);
                            }
                        });
                    }
                } catch (Exception e) {
                    ShareHelper.errorLog(HEADER_PROFILE_TAG, "Json Parse Error - " + e.getMessage());
                }
                break;
            case 82:
                try {
                    if (json.optBoolean(ApiKeys.success)) {
                        long friendId = json.getLong("utId");
                        if (this.userTableId == friendId && profile != null) {
                            // The new friendship status is copied from the cached friend profile;
                            // if that entry is null the call throws, the error is logged and the
                            // buttons are not redrawn.
                            profile.setFriendShipStatus(UserHelper.getInstance(App.getContext()).getFriendProfile(friendId).getFriendShipStatus());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateFriendshipButtons();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    ShareHelper.errorLog(HEADER_PROFILE_TAG, "Json Parse Error - " + e.getMessage());
                }
                break;

            case 127:
                try {
                    if (json.optBoolean(ApiKeys.success)) {
                        ProfileJsonParser.getAcceptRequest(activity, json, this.userIdentity);
                        // After getAcceptRequest, a reply for the shown id sets status 3 and
                        // computes the follower count from the current profile, then replaces
                        // profile with the cached friend entry and writes the follow flag and
                        // count to it. For a count of 10 while not following, 11 is written; while
                        // following, 10 stays.
                        long futureId = json.optLong("utId", 0);
                        if (futureId > 0 && futureId == this.profile.getUserTableId()) {
                            this.profile.setFriendShipStatus(3);
                            long fFollowerCount = this.profile.getFollowerCount();
                            if (!this.profile.isFollowing()) {
                                fFollowerCount++;
                            }
                            this.profile = UserHelper.getInstance(App.getContext()).getFriendProfile(futureId);
                            this.profile.setFollowerFlag(true);
                            this.profile.setFollowerCount(fFollowerCount);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateFriendshipButtons();
                                    updateFollowButton();
                                    updateFollowers();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    ShareHelper.errorLog(HEADER_PROFILE_TAG, "Json Parse Error - " + e.getMessage());
                }
                break;
            case 327:
                try {
                    if (json.optBoolean(ApiKeys.success) && json.optLong("utId") == this.userTableId) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reloaded on the UI thread. A cache miss keeps the current
                                // profile.
                                Profile cachedProfile = UserHelper.getInstance(App.getContext()).getFriendProfile(userTableId);
                                if (cachedProfile != null) {
                                    profile = cachedProfile;
                                }
                                updateFriendshipButtons();
                            }
                        });
                    }
                } catch (Exception e) {
                    ShareHelper.errorLog(HEADER_PROFILE_TAG, "Json Parse Error - " + e.getMessage());
                }
                break;
            case 118:
                try {
                    boolean isSuccess = json.getBoolean(ApiKeys.success);
                    long toFutureId = json.optLong("futId", 0);
                    int totalMutualFriend;

                    if (isSuccess && this.userTableId == toFutureId) {
                        // transactionRef holds the total mutual count and mfIDs the ids. Ids
                        // missing from the friend cache are dropped, so a total of 5 with two
                        // cached ids shows 5 in the text and only two images.
                        totalMutualFriend = json.getInt(ApiKeys.transactionRef);
                        JSONArray mutualFriendUtIdArray = json.getJSONArray("mfIDs");
                        final ArrayList<Profile> mutualFriendList = new ArrayList<>();
                        Profile mutualFriend;
                        for (int count = 0; count < mutualFriendUtIdArray.length(); count++) {
                            mutualFriend = UserHelper.getInstance(activity).getFriendProfile(mutualFriendUtIdArray.getLong(count));
                            if (mutualFriend != null) {
                                mutualFriendList.add(mutualFriend);
                            }
                        }

                        // Copied into a final local so that the runnable can capture it.
                        final int commonFriend = totalMutualFriend;
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                updateMutualFriends(mutualFriendList, commonFriend);
                            }
                        });
                    } else if (this.userTableId == toFutureId) {
                        // A failed reply for this user resets the row to zero mutual friends.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                updateMutualFriends(new ArrayList<Profile>(), 0);
                            }
                        });
                    }
                } catch (Exception e) {
                    ShareHelper.errorLog(HEADER_PROFILE_TAG, "Json Parse Error - " + e.getMessage());
                }
                break;
            // Updates the hidden flag only; nothing is redrawn.
            case 203:
                try {
                    if (json.getBoolean(ApiKeys.success)) {
                        long hiddenUserId = json.getLong("utId");
                        boolean isHidden = json.getBoolean(ApiKeys.userHidden);
                        if (profile != null && hiddenUserId == profile.getUserTableId()) {
                            profile.setIsuserHidden(isHidden);
                        }
                    }
                } catch (Exception e) {
                    ShareHelper.errorLog(HEADER_PROFILE_TAG, "Json Parse Error - " + e.getMessage());
                }
                break;
            // Permission 15 or 1 hides the gift button when the details are for this id;
            // applyProfileJson then makes its own id check before changing profile.
            case 204:
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject userDetails = json.getJSONObject(ApiKeys.userDetails);
                                Profile detailsProfile = Profile.getProfileFromJsonObject(HEADER_PROFILE_TAG, userDetails);
                                if (detailsProfile != null && detailsProfile.getUserTableId() == userTableId) {
                                    giftPermission = userDetails.optInt("gftPrmsn", 25);
                                    if (giftPermission == 15 || giftPermission == 1) {
                                        giftSendLayout.setVisibility(View.GONE);
                                    }
                                }
                                // A JSONException returns before the VIP badge is loaded, so the
                                // badge is set only after the reply has been applied.
                                applyProfileJson(json);
                            } catch (JSONException e) {
                                ShareHelper.printStackTrace(HEADER_PROFILE_TAG, e);
                                return;
                            }
                            try {
                                if (!TextUtils.isEmpty(profile.getRoyalMemberImage())) {
                                    DrawableRequestBuilder friendImage = Glide.with(App.getContext()).load(ServerUrls.getImageServerBaseUrl() + profile.getRoyalMemberImage());
                                    friendImage.dontAnimate();
                                    friendImage.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
                                    friendImage.into(vipBadge);
                                    vipBadge.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (Exception e) {
                    ShareHelper.errorLog(HEADER_PROFILE_TAG, "Json Parse Error - " + e.getMessage());
                }
                break;
            // A success for the shown id merges the fetched friends into friendProfiles by id, so
            // a friend already present is replaced. Any other reply just redraws what the map
            // already holds, creating the map if needed.
            case 211:
                try {
                    if (json.getBoolean(ApiKeys.success) && json.getLong("utId") == profile.getUserTableId()) {
                        final ArrayList<Profile> friendList = ProfileJsonParser.getFriendContactList(json);
                        ShareHelper.errorLog(HEADER_PROFILE_TAG, "Total friend after fetching:" + friendList.size());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (friendProfiles == null) {
                                    friendProfiles = new HashMap<>();
                                }
                                for (Profile friend : friendList) {
                                    friendProfiles.put(friend.getUserTableId(), friend);
                                }
                                updateFriendImages();
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (friendProfiles == null) {
                                    friendProfiles = new HashMap<>();
                                }
                                updateFriendImages();
                            }
                        });
                    }
                } catch (Exception e) {
                    ShareHelper.errorLog(HEADER_PROFILE_TAG, "Json Parse Error - " + e.getMessage());
                }
                break;
            case 243:
                try {
                    if (json.optBoolean(ApiKeys.success)) {
                        int blockValue = json.getInt("bv");
                        JSONArray futureIdArray = json.getJSONArray("idList");
                        // Each id in idList equal to the shown id takes the new block value, and a
                        // value of 0 asks the server again for short details. The buttons are
                        // redrawn after any successful reply, even one that does not name this
                        // user.
                        for (int idIndex = 0; idIndex < futureIdArray.length(); idIndex++) {
                            long aFutureId = futureIdArray.getLong(idIndex);
                            if (aFutureId == this.userTableId) {
                                this.profile.setBlockValue(blockValue);
                                if (blockValue == 0) {
                                    RequestSender.newsPortalShortDetailsRequest(this.userTableId, 1, 0);
                                }
                            }
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateFriendshipButtons();
                            }
                        });
                    }
                } catch (Exception e) {
                    ShareHelper.errorLog(HEADER_PROFILE_TAG, "Json Parse Error - " + e.getMessage());
                }
                break;
            case 1063:
                try {
                    if (json.optBoolean(ApiKeys.success) & this.profile != null && json.getLong("utId") == this.profile.getUserTableId()) {
                        // Stores the follow flag and follower count for the shown id; an absent
                        // flrc reads as 0.
                        boolean followerFlag = json.optBoolean("follow");
                        long followerCount = json.optLong("flrc");
                        this.profile.setFollowerFlag(followerFlag);
                        this.profile.setFollowerCount(followerCount);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateFollowers();
                                updateFollowButton();
                            }
                        });

                    }
                } catch (Exception e) {
                    ShareHelper.errorLog(HEADER_PROFILE_TAG, "Json Parse Error - " + e.getMessage());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads volunteer page data into volunteerProfile, creating it and zeroing the count on first
     * use. Each field, and vltrPgCnt, is set only when its key is present, so earlier values
     * remain otherwise. Any exception clears both, which hides the volunteer row on the next
     * updateVolunteerInfo.
     */
    private void parseVolunteerInfo(JSONObject json) {
        try {
            if (json.has("vltrPg")) {
                if (volunteerProfile == null) {
                    volunteerProfile = new Profile();
                    volunteerPageCount = 0;
                }
                JSONObject object = json.getJSONObject("vltrPg");
                if (object.has(ApiKeys.firstName)) {
                    volunteerProfile.setFirstName(object.getString(ApiKeys.firstName));
                }
                if (object.has("utId")) {
                    volunteerProfile.setUserTableId(object.getLong("utId"));
                }
                if (object.has("pType")) {
                    volunteerProfile.setProfileType(object.getInt("pType"));
                }

            }
            if (json.has("vltrPgCnt")) {
                volunteerPageCount = json.getInt("vltrPgCnt");
            }
        } catch (Exception e) {
            volunteerProfile = null;
            volunteerPageCount = 0;
            ShareHelper.printStackTrace(HEADER_PROFILE_TAG, e);
        }
    }

    /**
     * Only on the own profile: each row is shown when its text is non-empty. Rows are not hidden
     * here, so a row shown once stays visible after later calls that return empty text.
     */
    private void updateCallCharges() {
        if (!isFriend) {
            Spanned friendCallChargetext = ProfileJsonParser.getCallChargeTextProfile(activity, true);
            if (!TextUtils.isEmpty(friendCallChargetext)) {
                friendCallChargeText.setText(friendCallChargetext);
                friendCallChargeLayout.setVisibility(View.VISIBLE);
            }
            Spanned nonFriendCallChargetext = ProfileJsonParser.getCallChargeTextProfile(activity, false);
            if (!TextUtils.isEmpty(nonFriendCallChargetext)) {
                nonFriendCallChargeText.setText(nonFriendCallChargetext);
                nonFriendCallChargeLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Replaces defaultPage with the page built from svc when that key exists; if building it
     * throws, defaultPage keeps its previous value.
     */
    private void parsePageProfile(JSONObject json) {
        try {
            if (json.has("svc")) {
                defaultPage = UserDataParser.getPageProfileFromService(json.getJSONObject("svc"));
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(HEADER_PROFILE_TAG, e);
        }
    }

    /**
     * Only records the pause; the listener stays registered.
     */
    @Override
    public void onPause() {
        paused = true;
    }

    /**
     * Registers the listener again on each resume. After a pause on the own profile, the own
     * profile and online status are requested again; for another user paused stays true.
     */
    @Override
    public void onResume() {
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        if (paused && !isFriend) {
            paused = false;
            RequestSender.sendProfileRequest(this.userTableId, false);
            RequestSender.sendFriendOnlineOfflineStatus(this.userTableId, 1);
        }
    }
}
