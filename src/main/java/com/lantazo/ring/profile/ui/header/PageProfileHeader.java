/*
 * Builds the two feed header views for one page profile, adds them to the feed adapter, fills them
 * from the page helper's cached profile and then refreshes them as server packets arrive. The
 * constructor registers for the packet actions in actionCodes, inflates both headers, loads the
 * cached profile, sends a profile request and draws the cover and profile photos.
 * onReceivedMessage parses each reply, updates the shared state (pageProfile, albumId, mediaDto,
 * voteItem, celebrityDto) and posts view changes through runOnUiThread. onClick routes taps to
 * other activities by view id. onResume, onPause and onDestroy re-register the listener, track
 * isPaused and unregister it.
 */
package com.lantazo.ring.profile.ui.header;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.baseclasses.Profile;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.FullImageActivity;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.newsfeed.MyBookActivity;
import com.lantazo.newsfeed.adapters.BookHomeRecyclerAdapter;
import com.lantazo.newsfeed.celebrity.CelebrityProfile;
import com.lantazo.newsfeed.celebrity.CelebrityUserDTO;
import com.lantazo.newsfeed.celebrity.SpecialEventAdapter;
import com.lantazo.newsfeed.helper.HeaderViewItem;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.helper.PrivacyDTO;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.CollectorListActivity;
import com.lantazo.ring.profile.ui.FollowListActivity;
import com.lantazo.ring.profile.ui.NewProfileAboutActivity;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ring.profile.ui.ProfileMediaActivity;
import com.lantazo.ring.profile.ui.ProfileMenuHelper;
import com.lantazo.ring.profile.ui.listener.ProfileDetailsListener;
import com.lantazo.ring.profile.ui.parser.ProfileJsonParser;
import com.lantazo.ring.profile.ui.professions.ProfessionUtils;
import com.lantazo.ring.settings.SettingsParentActivity;
import com.lantazo.ring.ui.LoadUrlActivityNormal;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringMarketPlace.barcode.MarketCelebrityBasket;
import com.lantazo.ringMarketPlace.presentation.MarketCelebrityBasketMainActivity;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.FriendUtils;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.wallet.GiveDonationActivity;
import com.lantazo.walletgold.MyLotteryActivity;
import com.lantazo.walletgold.PrizeDetailsActivity;
import com.lantazo.widgets.ProfileImageView;
import com.lantazo.mediaplayer.RingPlayerManager;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * This class handle profile page header in new profile page
 */
public class PageProfileHeader extends ProfileHeaderBase implements View.OnClickListener, PacketListener {

    private ImageView coverPhotoView;
    private TextView callChargeText;
    private TextView placeNameText;
    private ProfileImageView profileImageView;
    private ProfileImageView feedHeaderImage;
    private TextView aboutPlaceText;
    private TextView followButton;
    private ImageView photosImageView;// images portion bottom of the cover photo
    private ProfileImageView aboutImageView;
    private View newPhotosView;
    private TextView nameText;
    private TextView professionText;
    private TextView ringIdText;
    private TextView headerNameText;
    private TextView followerCountText;
    private TextView collectorText;
    private TextView contributorText;
    private TextView followersCountText;
    private TextView followingCountText;
    private TextView volunteerText;
    private TextView fundDetailText;

    private ImageView verifiedIcon;
    private ImageView myPageIcon;
    private ImageView vipIcon;

    private Button donateButton;
    private Button purchaseButton;
    private TextView myLotteryText;
    private TextView prizeDetailText;

    private TextView categoryText;
    private ImageView nameRightIcon;

    private LinearLayout firstInfoLayout;
    private LinearLayout audioPlayerHolder;
    private RelativeLayout donationHolder;
    private RelativeLayout messageHolder;
    private LinearLayout followingLayout;

    private View headerOverlayView;
    private View ringIdFreeSmsView;
    private View followersLayout;
    private View followingContainer;

    /**
     * Starts as the page helper's cached profile; packet 21 parses into it in place, and packets
     * 63 and 103 replace it with a fresh copy from the helper.
     */
    private Profile pageProfile;
    /**
     * pageUtId is copied from pageId in initData and is the key fetchPageProfile uses; it is 0
     * until then.
     */
    private long pageUtId, pageId;
    /**
     * Assigned false in initData; while false, the write hint is not written, photo taps open
     * settings, and onResume re-sends the profile request.
     */
    private boolean isLoaded;
    /**
     * Passed through to every profile request; the value 1 is the only mode in which the following
     * count is shown.
     */
    private int profileMode;
    private View firstHeaderView, lastHeaderView;
    private ArrayList<String> professions;
    /**
     * Empty until a packet 21 reply carries an albId; packet 97 replies are applied only when
     * their albId equals this value.
     */
    private String albumId = "";
    /**
     * Built only for profile type 6 from the packet 21 reply; packet 2048 updates its vote count
     * and it drives the special event header.
     */
    private CelebrityUserDTO voteItem;
    /**
     * Set only for profile type 10; updateCategoryText reads its category string.
     */
    private CelebrityProfile celebrityDto;
    /**
     * Created on the first updateSpecialEvent call that has a vote item, and reused after that.
     */
    public SpecialEventAdapter.SpecialEventItemViewHolder specialEventHolder;
    private Activity activity;

    /**
     * Packet actions this header listens for; the same array is passed to both add and remove
     * calls so registration and removal match, and every entry has a case in onReceivedMessage.
     */
    private int actionCodes[] = {199, 63, 21, 97, 103, 2048, 41};
    private String sourceTag;
    private ImageView playPauseButton;
    private MediaDTO mediaDto;
    private ProfileDetailsListener listener;
    private UserRoleDto roleDto;
    private BookHomeRecyclerAdapter feedAdapter;
    /**
     * Starts true so the first onResume is treated as a return from pause; with isLoaded false it
     * re-sends the profile and online status requests.
     */
    private boolean isPaused = true;

    /**
     * Steps run in a fixed order: the headers must be inflated before initData writes names into
     * them, and the packet listener must be registered before initData sends the profile request
     * so the reply is not missed.
     */
    public PageProfileHeader(Fragment fragment, BookHomeRecyclerAdapter feedAdapter,
                             String sourceTag, long pageId, UserRoleDto roleDto,
                             int profileMode, ProfileDetailsListener listener) {
        this.activity = fragment.getActivity();
        this.listener = listener;
        this.feedAdapter = feedAdapter;
        this.sourceTag = sourceTag;
        this.pageId = pageId;
        this.roleDto = roleDto;
        this.profileMode = profileMode;

        // Registered before any request is sent; replies for these actions arrive in
        // onReceivedMessage.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);

        // Adds the first and last header to the adapter, in that order, before any data is shown.
        setupHeaders();
        initData();

        // Both photo updates use the cached profile loaded by initData, so images appear before
        // the server reply.
        updateCoverPhoto();
        updateProfilePhoto();
    }

    /**
     * The category is shown only when a celebrity DTO exists with a non-empty category; otherwise
     * the text is cleared and hidden, so a category from an earlier reply does not stay on screen.
     */
    private void updateCategoryText() {
        if (celebrityDto != null && !TextUtils.isEmpty(celebrityDto.getCategoryString())) {
            categoryText.setText(celebrityDto.getCategoryString());
            categoryText.setVisibility(View.VISIBLE);
        } else {
            categoryText.setText("");
            categoryText.setVisibility(View.GONE);
        }
    }


    /**
     * update coverphoto image
     */
    private synchronized void updateCoverPhoto() {
        // Does nothing until a profile is present; the loaded flag and update time are passed
        // along with the profile to FriendUtils for the cover image.
        if (pageProfile != null) {
            ShareHelper.debugLog("HeaderOwnPage", "updateCoverPhoto " + pageProfile.getCoverImageWithProperCheck());
            FriendUtils.setCoverImageFromPrrofile(App.getContext(), coverPhotoView, pageProfile, isLoaded, pageProfile.getUpdateTime());
        }
    }

    /**
     * Switches the photos tile from the default image to the new photos view.
     */
    private void updateAlbumView(ArrayList<ImageDto> imageList) {
        photosImageView.setVisibility(View.GONE);
        newPhotosView.setVisibility(View.VISIBLE);
    }

    /**
     * update follower count
     */
    private void updateFollowerCount() {
        // Called only from the packet 21 UI runnable, after pageProfile has already been used
        // there; a count of zero or less hides the label.
        long followerCount = pageProfile.getFollowerCount();

        if (followerCount > 0) {
            followerCountText.setVisibility(View.VISIBLE);
            followerCountText.setText(ProfileMenuHelper.getFollowerCountString(followerCount, activity));
        } else {
            followerCountText.setVisibility(View.GONE);
        }
    }

    /**
     * update following list count when profile mode is 1
     */
    private void updateFollowingCount() {
        // Outside mode 1 the following container stays hidden, as initLastHeader left it; a count
        // of 0 hides it again in mode 1.
        if (profileMode == 1) {
            long followingCount = pageProfile.getFollowingCount();

            if (followingCount > 0) {
                followingContainer.setVisibility(View.VISIBLE);
                followingCountText.setText(String.valueOf(followingCount));
            } else {
                followingContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hide follow info
     */
    @SuppressLint("SetTextI18n")
    private void hideFollowInfo() {
        // Called on every packet 21 update, so the follow button and following layout stay hidden
        // in this header whatever the reply holds.
        followingLayout.setVisibility(View.GONE);
        followButton.setVisibility(View.GONE);
    }

    /**
     * update user location if found from profile
     */
    @SuppressLint("SetTextI18n")
    private void updateLocation() {
        // A city is shown only when it is non-null and non-empty; for example "Paris" gives the
        // label "Lives in " and the place text "Paris", while a null or empty city shows the
        // not-found string and clears the place text.
        if (pageProfile.getCurrentCity() != null && !pageProfile.getCurrentCity().equalsIgnoreCase("") && pageProfile.getCurrentCity().length() >= 1) {
            aboutPlaceText.setText("Lives in ");
            placeNameText.setText("" + pageProfile.getCurrentCity());
        } else {
            aboutPlaceText.setText(activity.getResources().getString(R.string.locationnotfound));
            placeNameText.setText("");
        }
    }


    /**
     * update profile photo
     */
    private synchronized void updateProfilePhoto() {
        // The about tile gets the full checked image path and the first header gets the cropped
        // path, both from pageProfile.
        if (pageProfile != null) {
            ShareHelper.debugLog("HeaderOwnPage", "updateProfilePhoto " + pageProfile.getProfileImageWithProperCheck());
            ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), aboutImageView, pageProfile.getProfileImageWithProperCheck(),
                    pageProfile.getFullName(), pageProfile.getProfileColor(), pageProfile.getUpdateTime());
            ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), profileImageView, pageProfile.getProfileImagePathCrop(),
                    pageProfile.getFullName(), pageProfile.getProfileColor(), pageProfile.getUpdateTime());
            // The feed header image uses a fresh copy from the page helper instead of pageProfile,
            // so it shows whatever the helper currently holds.
            Profile fndProfile = fetchPageProfile();
            ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), feedHeaderImage, fndProfile.getProfileImagePathCrop(),
                    fndProfile.getFullName(), fndProfile.getProfileColor(), fndProfile.getUpdateTime());
        }
    }

    /**
     * Three separate checks by profile type; types other than 5, 40 and 6 leave these views as
     * initFirstHeader set them. Because packet 21 runs this after updatePageHeader, the forced
     * verified icon here wins over the verification status for these types.
     */
    private void updateProfileTypeViews() {
        if (pageProfile != null) {
            if (pageProfile.getProfileType() == 5) {
                verifiedIcon.setVisibility(View.VISIBLE);
                verifiedIcon.setImageResource(2131232686);
                donateButton.setVisibility(View.GONE);
                messageHolder.setVisibility(View.VISIBLE);
                donationHolder.setVisibility(View.VISIBLE);
                collectorText.setVisibility(View.VISIBLE);
                collectorText.setText(ProfileMenuHelper.getCollectorCountString(pageProfile.getCollectorCount(), activity));
                contributorText.setVisibility(View.VISIBLE);
                contributorText.setText(ProfileMenuHelper.getContributorCountString(pageProfile.getContributorCount(), activity));
                // The fund detail link is shown only when the profile has a fund detail URL, which
                // onClick needs to build the page address.
                if (TextUtils.isEmpty(pageProfile.getFundDetailUrl())) {
                    fundDetailText.setVisibility(View.GONE);
                } else {
                    fundDetailText.setVisibility(View.VISIBLE);
                }
                volunteerText.setVisibility(View.GONE);
            }

            // This type hides the donate and purchase buttons and shows the prize detail and
            // lottery links instead.
            if (pageProfile.getProfileType() == 40) {
                verifiedIcon.setVisibility(View.VISIBLE);
                verifiedIcon.setImageResource(2131231893);
                donateButton.setVisibility(View.GONE);
                purchaseButton.setVisibility(View.GONE);
                messageHolder.setVisibility(View.VISIBLE);
                donationHolder.setVisibility(View.VISIBLE);
                fundDetailText.setVisibility(View.GONE);
                prizeDetailText.setVisibility(View.VISIBLE);
                volunteerText.setVisibility(View.GONE);
                myLotteryText.setVisibility(View.VISIBLE);
            }

            // This type only forces the verified icon; its vote data is handled by the special
            // event header.
            if (pageProfile.getProfileType() == 6) {
                verifiedIcon.setVisibility(View.VISIBLE);
                verifiedIcon.setImageResource(2131231893);
            }
        }
    }

    /**
     * Update page profile header views with this profile data
     */
    private synchronized void updatePageHeader() {
        if (pageProfile != null) {

            // Service-type pages get their page-type image as the icon; a royal member image set
            // later in packet 21 replaces it, and packet 199 is ignored for these pages so it
            // cannot change it.
            if (BasicProfile.isServiceTypePage(pageProfile.getProfileType())) {
                vipIcon.setImageResource(BasicProfile.getPageTypeImage(pageProfile.getProfileType()));
                vipIcon.setVisibility(View.VISIBLE);
            } else {
                vipIcon.setVisibility(View.GONE);
            }

            nameText.setText(pageProfile.getFullName());
            // Fills the page id resource string with the profile's formatted id.
            ringIdText.setText(activity.getResources().getString(R.string.pageIDWithPageId, pageProfile.getFormatedUId()));
            myPageIcon.setVisibility(View.VISIBLE);

            // Only status 1 shows the verified icon; any other value hides it.
            if (pageProfile.getVerificationStatus() == 1) {
                verifiedIcon.setVisibility(View.VISIBLE);
            } else if (pageProfile.getVerificationStatus() == 0) {
                verifiedIcon.setVisibility(View.GONE);
            } else {
                verifiedIcon.setVisibility(View.GONE);
            }
        }
    }

    private synchronized void updateWriteHint() {
        // Skipped while isLoaded is false, which is how initData leaves it, so the hint is not
        // written during construction.
        if (pageProfile != null && isLoaded) {
            headerNameText.setText(activity.getResources().getString(R.string.write_something_hint_profile) + " " + pageProfile.getFirstName());
        }
    }

    /**
     * Does nothing until packet 21 has built a vote item for a type 6 page.
     */
    private void updateSpecialEvent() {
        if (voteItem != null) {
            // The holder is inflated and added to the adapter only once, after the two headers
            // from setupHeaders; later calls reuse it, so vote updates never add a second header.
            if (specialEventHolder == null) {
                View view = activity.getLayoutInflater().inflate(R.layout.special_event_single_item, null, false);
                specialEventHolder = new SpecialEventAdapter.SpecialEventItemViewHolder(view);
                HeaderViewItem specialEventHeader = new HeaderViewItem(specialEventHolder.itemView);
                feedAdapter.addFeedHeader(specialEventHeader);
            }
            specialEventHolder.updateUI(voteItem, activity);
            // Removing the click listener and disabling the root leaves the event item
            // display-only inside this header.
            specialEventHolder.rootLayout.setOnClickListener(null);
            specialEventHolder.rootLayout.setEnabled(false);
        }
    }

    @Override
    public Profile getProfile() {
        return pageProfile;
    }

    /**
     * get page profile object from the page helper
     */
    private Profile fetchPageProfile() {
        // Reads the helper on every call, keyed by pageUtId, so callers always get the helper's
        // current copy and not pageProfile.
        return UserHelper.getInstance(App.getContext()).getPageHelper().getPageProfile(pageUtId);
    }

    /**
     * initialized with some basic data for page profile header
     */
    @SuppressLint("UseSparseArrays")
    private void initData() {
        // Must come before fetchPageProfile, which reads pageUtId.
        pageUtId = pageId;
        pageProfile = fetchPageProfile();
        isLoaded = false;
        // pageProfile is used without a null check here, so the page helper must already hold this
        // page; the owner id set here is later sent as the user id when the photos screen is
        // opened.
        pageProfile.setPageOwnerUtId(UserHelper.getInstance(activity).getOwnerUserTableId());
        // Fills the header from cached data right away; the reply to the request below arrives as
        // action 21.
        updateWriteHint();
        updatePageHeader();
        RequestSender.sendProfileRequest(pageId, false, profileMode, pageUtId);
    }

    /**
     * The first header is added before the last, so it sits above it in the feed.
     */
    private void setupHeaders() {
        initFirstHeader();
        initLastHeader();
        feedAdapter.addFeedHeader(new HeaderViewItem(firstHeaderView));
        feedAdapter.addFeedHeader(new HeaderViewItem(lastHeaderView));
    }

    @SuppressLint("InflateParams")
    private void initFirstHeader() {
        // Inflated with no parent because the adapter places the view itself.
        firstHeaderView = activity.getLayoutInflater().inflate(R.layout.live_profile_first_header, null, false);

        vipIcon = firstHeaderView.findViewById(R.id.img_view_vip);
        vipIcon.setVisibility(View.GONE);

        headerOverlayView = firstHeaderView.findViewById(R.id.header_overlay_view);
        profileImageView = firstHeaderView.findViewById(R.id.p_profilePhoto);
        profileImageView.setTextSize(22);
        coverPhotoView = firstHeaderView.findViewById(R.id.p_profileCoverPhoto);
        followButton = firstHeaderView.findViewById(R.id.followUnfollowTV);
        ringIdFreeSmsView = firstHeaderView.findViewById(R.id.p_ring_id_free_sms);
        nameText = firstHeaderView.findViewById(R.id.lpfh_name);
        professionText = firstHeaderView.findViewById(R.id.txt_profession);
        ringIdText = firstHeaderView.findViewById(R.id.txt_ringID_no);
        followerCountText = firstHeaderView.findViewById(R.id.lpfh_followCount_TV);
        audioPlayerHolder = firstHeaderView.findViewById(R.id.audio_player_holder);
        playPauseButton = firstHeaderView.findViewById(R.id.play_pause_btn);
        playPauseButton.setOnClickListener(this);
        // The play button icon reflects the player's state when the header is built; onClick flips
        // it on each tap.
        if (RingPlayerManager.getPlayer() != null && RingPlayerManager.getPlayer().isResume()) {
            playPauseButton.setImageResource(2131232699);
        } else {
            playPauseButton.setImageResource(2131232730);
        }

        verifiedIcon = firstHeaderView.findViewById(R.id.lpfh_verified_icon);
        myPageIcon = firstHeaderView.findViewById(R.id.lpfh_my_page_icon);
        categoryText = firstHeaderView.findViewById(R.id.lpfh_category_TV);
        followingLayout = firstHeaderView.findViewById(R.id.lpfh_following_LL);
        volunteerText = firstHeaderView.findViewById(R.id.lpfh_volunteer_TV);
        fundDetailText = firstHeaderView.findViewById(R.id.lpfh_fund_detail_TV);
        nameRightIcon = firstHeaderView.findViewById(R.id.lpfh_name_right_icon);

        donateButton = firstHeaderView.findViewById(R.id.lpfh_donate_TV);
        purchaseButton = firstHeaderView.findViewById(R.id.lpfh_purchase_TV);
        myLotteryText = firstHeaderView.findViewById(R.id.lpfh_my_lottery_TV);
        prizeDetailText = firstHeaderView.findViewById(R.id.lpfh_prize_detail_TV);
        donationHolder = firstHeaderView.findViewById(R.id.lpfh_follow_message_donation_holder_RL);
        messageHolder = firstHeaderView.findViewById(R.id.lpfh_follow_message_holder_RL);

        collectorText = firstHeaderView.findViewById(R.id.lpfh_colletor_TV);
        collectorText.setVisibility(View.GONE);

        contributorText = firstHeaderView.findViewById(R.id.lpfh_contributor_TV);
        contributorText.setVisibility(View.GONE);

        callChargeText = firstHeaderView.findViewById(R.id.lpfh_call_charge_TV);
        callChargeText.setVisibility(View.GONE);
        // The call charge line is shown only when the parser returns non-empty text; onResume
        // repeats this check while the page is not loaded.
        Spanned callChargeDescription = ProfileJsonParser.getCallChargeText(activity, false);
        if (!TextUtils.isEmpty(callChargeDescription)) {
            callChargeText.setText(callChargeDescription);
            callChargeText.setOnClickListener(this);
            callChargeText.setVisibility(View.VISIBLE);
        }

        // Every type-specific view starts hidden; updatePageHeader and updateProfileTypeViews
        // reveal the ones each profile needs after the reply arrives.
        verifiedIcon.setVisibility(View.GONE);
        myPageIcon.setVisibility(View.GONE);

        categoryText.setVisibility(View.GONE);

        followingLayout.setVisibility(View.GONE);
        followButton.setVisibility(View.GONE);

        volunteerText.setVisibility(View.GONE);
        fundDetailText.setVisibility(View.GONE);
        nameRightIcon.setVisibility(View.GONE);

        donateButton.setVisibility(View.GONE);
        collectorText.setVisibility(View.GONE);
        contributorText.setVisibility(View.GONE);
        donationHolder.setVisibility(View.GONE);
        messageHolder.setVisibility(View.GONE);


        // All of these taps go to onClick, which tells them apart by view id.
        profileImageView.setOnClickListener(this);
        coverPhotoView.setOnClickListener(this);
        followButton.setOnClickListener(this);
        followerCountText.setOnClickListener(this);
        volunteerText.setOnClickListener(this);
        fundDetailText.setOnClickListener(this);
        donateButton.setOnClickListener(this);
        collectorText.setOnClickListener(this);
        contributorText.setOnClickListener(this);
        purchaseButton.setOnClickListener(this);
        myLotteryText.setOnClickListener(this);
        prizeDetailText.setOnClickListener(this);
    }

    @SuppressLint("InflateParams")
    private void initLastHeader() {
        // Inflated with no parent, as the adapter places it; several sections are hidden below so
        // only photos, about and music tiles remain.
        lastHeaderView = activity.getLayoutInflater().inflate(R.layout.new_profile_last_header, null, false);
        View writePostPanel = lastHeaderView.findViewById(R.id.write_post_panel);
        headerNameText = lastHeaderView.findViewById(R.id.bookHomeProfileName);
        feedHeaderImage = lastHeaderView.findViewById(R.id.feed_update_header_ProfileImage);

        firstInfoLayout = lastHeaderView.findViewById(R.id.nplh_first_LL);
        followersLayout = lastHeaderView.findViewById(R.id.ll_followers);
        followersCountText = lastHeaderView.findViewById(R.id.pFollowersCount);

        followingContainer = lastHeaderView.findViewById(R.id.ll_following);
        followingCountText = lastHeaderView.findViewById(R.id.pFollowingCount);
        // Both counters start hidden; only updateFollowingCount can show the following container,
        // and only in mode 1.
        followersLayout.setVisibility(View.GONE);
        followingContainer.setVisibility(View.GONE);

        placeNameText = lastHeaderView.findViewById(R.id.aboutPlaceName);
        aboutPlaceText = lastHeaderView.findViewById(R.id.about_place_text);

        View photosRectangle = lastHeaderView.findViewById(R.id.photosRectangle);
        photosImageView = lastHeaderView.findViewById(R.id.photos_default_image);
        newPhotosView = lastHeaderView.findViewById(R.id.new_photos_default_image);

        View aboutRectangle = lastHeaderView.findViewById(R.id.aboutRectangle);
        aboutImageView = lastHeaderView.findViewById(R.id.about_default_image);

        View musicRectangle = lastHeaderView.findViewById(R.id.musicRectangle);
        musicRectangle.setVisibility(View.VISIBLE);
        lastHeaderView.findViewById(R.id.mId).setVisibility(View.GONE);

        lastHeaderView.findViewById(R.id.musicVediosBtn).setVisibility(View.GONE);

        lastHeaderView.findViewById(R.id.newfriendsRectangle).setVisibility(View.GONE);

        writePostPanel.setVisibility(View.GONE);

        writePostPanel.setOnClickListener(this);
        followersLayout.setOnClickListener(this);
        followingContainer.setOnClickListener(this);
        musicRectangle.setOnClickListener(this);
        photosRectangle.setOnClickListener(this);
        aboutRectangle.setOnClickListener(this);
        firstInfoLayout.setVisibility(View.GONE);

    }


    @Override
    public void onLocalDataReceived(int what, Object data) {

    }

    @Override
    public void onClick(View view) {
        // Each case opens another screen or toggles playback; most cases need a loaded pageProfile
        // and do nothing without one.
        switch (view.getId()) {
            case R.id.lpfh_colletor_TV: {
                if (pageProfile != null) {
                    // Network-gated cases toast the connect message and return without opening
                    // anything.
                    if (!NetworkUtils.isConnectedToInternet(activity)) {
                        ShareHelper.toastShort(activity, activity.getString(R.string.connect_internet));
                        return;
                    }
                    // Mode 0 lists collectors; the contributor case below opens the same screen
                    // with mode 1.
                    CollectorListActivity.startActivity(activity, pageProfile, 0, null);
                }
            }
            break;
            case R.id.ll_followers:
            case R.id.lpfh_followCount_TV: {
                if (pageProfile != null) {
                    // Both the follower label and the followers tile open the list with true; the
                    // following tile passes false. Each passes pageProfile and a fresh helper
                    // copy.
                    FollowListActivity.startActivity(activity, pageProfile, fetchPageProfile(), true);
                }
            }
            break;
            case R.id.ll_following: {
                if (pageProfile != null) {
                    FollowListActivity.startActivity(activity, pageProfile, fetchPageProfile(), false);
                }
            }
            break;
            case R.id.musicRectangle: {
                if (pageProfile != null) {
                    long pageOwnerID = pageProfile.getPageOwnerUtId();
                    long pageUDid = pageProfile.getUserTableId();

                    // The basket carries the page's user table id and checked profile image into
                    // the marketplace screen.
                    MarketCelebrityBasket marketCelebrityBasket = new MarketCelebrityBasket();
                    marketCelebrityBasket.setUtId(pageUDid);
                    marketCelebrityBasket.setImgUrl(pageProfile.getProfileImageWithProperCheck());

                    MarketCelebrityBasketMainActivity.start(activity, marketCelebrityBasket);
                }
            }
            break;
            case R.id.p_profilePhoto: {
                // Until the page is loaded, tapping a photo opens the page's settings instead of
                // the image viewer.
                if (!isLoaded) {
                    SettingsParentActivity.startActivity(activity, pageUtId);

                    break;
                }
                // The profile image opens full screen only when it has a non-empty id and the
                // friendship status is 1; the cover photo below needs only a non-empty id.
                if (pageProfile != null && pageProfile.getProfileImageId() != null && pageProfile.getProfileImageId().length() > 0 &&
                        pageProfile.getFriendShipStatus() == 1) {
                    ImageDto image = new ImageDto();
                    image.setImageId(pageProfile.getProfileImageId());
                    UserRoleDto bookDTO = new UserRoleDto();
                    bookDTO.setRoleId(pageUtId);
                    ArrayList<ImageDto> list = new ArrayList<>();
                    list.add(image);
                    FullImageActivity.startActivity(activity, list, 0, bookDTO, pageId);
                }
            }
            break;

            case R.id.p_profileCoverPhoto: {
                if (!isLoaded) {

                    SettingsParentActivity.startActivity(activity, pageUtId);

                    break;
                }
                if (pageProfile != null && pageProfile.getCoverImageId() != null && pageProfile.getCoverImageId().length() > 0) {
                    ImageDto image = new ImageDto();
                    image.setImageId(pageProfile.getCoverImageId());
                    UserRoleDto bookDTO = new UserRoleDto();
                    bookDTO.setRoleId(pageUtId);
                    ArrayList<ImageDto> list = new ArrayList<>();
                    list.add(image);
                    FullImageActivity.startActivity(activity, list, 0, bookDTO, pageId);
                }
            }
            break;

            case R.id.lpfh_my_lottery_TV: {
                if (pageProfile != null) {
                    if (!NetworkUtils.isConnectedToInternet(activity)) {
                        ShareHelper.toastShort(activity, activity.getString(R.string.connect_internet));
                        return;
                    }
                    MyLotteryActivity.startMyLotteryActivity(activity);
                }
            }
            break;
            case R.id.lpfh_prize_detail_TV: {
                if (pageProfile != null) {
                    if (!NetworkUtils.isConnectedToInternet(activity)) {
                        ShareHelper.toastShort(activity, activity.getString(R.string.connect_internet));
                        return;
                    }
                    PrizeDetailsActivity.startPrizeDetailsActivity(activity, pageProfile.getUserTableId(), 0L, 0);
                }
            }
            break;
            case R.id.lpfh_contributor_TV: {
                if (pageProfile != null) {
                    if (!NetworkUtils.isConnectedToInternet(activity)) {
                        ShareHelper.toastShort(activity, activity.getString(R.string.connect_internet));
                        return;
                    }
                    CollectorListActivity.startActivity(activity, pageProfile, 1, null);
                }
            }
            break;
            case R.id.lpfh_donate_TV: {
                if (pageProfile != null) {
                    if (!NetworkUtils.isConnectedToInternet(activity)) {
                        ShareHelper.toastShort(activity, activity.getString(R.string.connect_internet));
                        return;
                    }
                    GiveDonationActivity.startActivity(activity, pageProfile.getUserTableId(), pageProfile.getFullName());
                }
            }
            break;
            case R.id.lpfh_purchase_TV: {
                if (pageProfile != null) {
                    if (!NetworkUtils.isConnectedToInternet(activity)) {
                        ShareHelper.toastShort(activity, activity.getString(R.string.connect_internet));
                        return;
                    }
                }
            }
            break;
            case R.id.lpfh_fund_detail_TV: {
                if (pageProfile != null) {
                    if (!NetworkUtils.isConnectedToInternet(activity)) {
                        ShareHelper.toastShort(activity, activity.getString(R.string.connect_internet));
                        return;
                    }
                    // The fund detail address is built from the page's fund URL, the viewer's user
                    // table id and the page's user table id.
                    LoadUrlActivityNormal.startActivity(activity, activity.getResources().getString(R.string.lpfh_fund_details),
                            ProfileMenuHelper.getFundDetailUrl(pageProfile.getFundDetailUrl(), UserHelper.getInstance(activity).getUserTableId(), pageProfile.getUserTableId()));
                }
            }
            break;
            case R.id.lpfh_call_charge_TV: {
                SettingsParentActivity.startActivitySpecificTab(activity, 2);
            }
            break;
            case R.id.photosRectangle:
                // Needs a positive pageId as well as a profile; the intent carries the owner id
                // set in initData as the user id and the page's id as the page id.
                if (pageId > 0 && pageProfile != null) {
                    ShareHelper.debugLog("HeaderOwnPage", "OPening ProfileMediaActivity : ");
                    Intent intent = new Intent(activity, ProfileMediaActivity.class);
                    intent.putExtra(ProfileLauncher.KEY_UT_ID, pageProfile.getPageOwnerUtId());
                    intent.putExtra(ProfileLauncher.KEY_PAGE_ID, pageProfile.getUserTableId());
                    intent.putExtra(ProfileMediaActivity.FUID_KEY, sourceTag);
                    intent.putExtra(ProfileMediaActivity.FND_NAME_KEY, pageProfile.getEllipsizeName(16));
                    intent.putExtra(ProfileMediaActivity.PROFILE_IMAGE_URL_KEY, pageProfile.getImagePathWithOutPrefix());
                    intent.putExtra("extRoleDto", roleDto);
                    activity.startActivity(intent);
                }
                break;

            case R.id.aboutRectangle:
                if (null != pageProfile) {
                    NewProfileAboutActivity.startActivity(activity, pageProfile, fetchPageProfile());
                }
                break;

            case R.id.write_post_panel:
                if (pageProfile != null) {
                    MyBookActivity.startActivityForOtherWallPost(activity, pageProfile, new PrivacyDTO(), 1);
                }
                break;

            case R.id.play_pause_btn:
                // The icon is flipped from the player's state before start is called; start
                // receives mediaDto, which stays null until a packet 21 reply supplies it.
                if (RingPlayerManager.getPlayer() != null && RingPlayerManager.getPlayer().isResume()) {
                    playPauseButton.setImageResource(2131232730);
                } else {
                    playPauseButton.setImageResource(2131232699);
                }
                RingPlayerManager.start(activity, mediaDto);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Uses the same action array as registration so every action is removed.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
    }

    @Override
    public void onPause() {
        // Read by onResume to decide on re-requests and by the 2048 handler to suppress toasts
        // while paused.
        isPaused = true;
    }

    @SuppressLint("UseSparseArrays")
    @Override
    public void onReceivedMessage(Packet packet) {
        // Every view change below is posted with runOnUiThread; parsing and state updates happen
        // on the calling thread.
        JSONObject jsonObject = packet.getJsonObject();
        int action = packet.getAction();

        ShareHelper.errorLog("HeaderOwnPage", " <action> " + action + " JsonObject : " + jsonObject);

        switch (action) {
            // Album images reply: applied only on success and only for the album id stored from
            // the last packet 21 reply.
            case 97:
                try {
                    boolean isSuccess = jsonObject.optBoolean(ApiKeys.success);
                    if (isSuccess) {
                        // A reply without albId compares as "noAlbum", so it is applied only if
                        // albumId holds that exact text.
                        String albumId = jsonObject.optString("albId", "noAlbum");
                        if (albumId.equalsIgnoreCase(this.albumId)) {
                            // The shared post cache is cleared before the parser refills the image
                            // list.
                            SettingsState.postsByKey = null;
                            ProfileJsonParser.getAllImagesList(jsonObject, null, null);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateAlbumView(SettingsState.postList);
                                }
                            });
                        }
                    }
                } catch (Exception ex) {
                    ShareHelper.errorLog("HeaderOwnPage", "Json Parse Error - " + ex.getMessage());
                }
                break;
            case 21:
                try {
                    // getBoolean throws when success is missing, which the outer catch logs. The
                    // page id comes from svcutId, else from pDTO.utId, else 0; for example a reply
                    // with no svcutId and pDTO.utId 42 is accepted for a page whose user table id
                    // is 42.
                    boolean isSuccess = jsonObject.getBoolean(ApiKeys.success);
                    long nu = 0;
                    long friendUtId = jsonObject.optLong("svcutId", jsonObject.has("pDTO") ? jsonObject.getJSONObject("pDTO").optLong("utId") : nu);
                    if (isSuccess && friendUtId == pageProfile.getUserTableId()) {

                        if (jsonObject.has("isufhdn")) {
                            pageProfile.setIsuserHidden(jsonObject.getBoolean("isufhdn"));
                        }

                        // albumId is stored before the album request is sent, so the matching
                        // action 97 reply passes its album check.
                        if (jsonObject.has("albId")) {
                            String albumId = jsonObject.getString("albId");
                            this.albumId = albumId;
                            RequestSender.sendAllAlbumImageListRequestWithUtid(isLoaded, pageId, 0, albumId, "", pageUtId);
                        }
                        // Parses into pageProfile in place; the image path, update time and image
                        // id are then overwritten with the helper's copy below.
                        ProfileJsonParser.parseMyProfile(activity, jsonObject, pageProfile);

                        // A new list each reply, so professions from an earlier reply do not
                        // remain.
                        professions = new ArrayList<>();
                        ProfessionUtils.parsePageProfessions(jsonObject, professions);
                        mediaDto = ProfessionUtils.getMediaDtoForAudioStreaming(jsonObject);

                        Profile updatedProfile = fetchPageProfile();
                        pageProfile.setImagePath(updatedProfile.getImagePathWithOutPrefix());
                        pageProfile.setUpdateTime(updatedProfile.getUpdateTime());
                        pageProfile.setProfileImageId(updatedProfile.getProfileImageId());
                        // Kept in its own try so a failure while building the celebrity or vote
                        // data still lets the view update below run.
                        try {
                            if (pageProfile.getProfileType() == 10) {
                                celebrityDto = ProfileMenuHelper.getCelebrityProfileDto("HeaderOwnPage", jsonObject, pageId);
                            }
                            if (pageProfile.getProfileType() == 6) {
                                CelebrityUserDTO dto = new CelebrityUserDTO();
                                dto.setUtId(pageProfile.getUserTableId());
                                dto.setName(pageProfile.getFullName());
                                dto.setProfileImgUrl(pageProfile.getImagePathWithOutPrefix());
                                dto.setTotalVote(jsonObject.optLong("vote"));
                                dto.voteByMe(jsonObject.optInt("isVoted"));
                                dto.setHomeCity(jsonObject.optString("hc"));
                                voteItem = dto;
                            }
                        } catch (Exception ex) {
                            ShareHelper.printStackTrace("HeaderOwnPage", ex);
                        }
                        ShareHelper.errorLog("HeaderOwnPage", "Profile object: " + pageProfile.isuserHidden() + " ");

                        // updatePageHeader must run before updateProfileTypeViews so the
                        // type-specific verified icon wins, and the royal image is loaded after
                        // both so it replaces the page-type icon; the listener is told last, after
                        // all views are set.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateProfilePhoto();
                                updateCoverPhoto();
                                updateLocation();
                                updateFollowerCount();
                                updateFollowingCount();
                                hideFollowInfo();
                                updatePageHeader();
                                ProfessionUtils.updateProfessionText(professionText, professions);
                                ProfessionUtils.setMediaPlayerData(audioPlayerHolder, mediaDto, pageProfile);
                                updateCategoryText();
                                updateProfileTypeViews();
                                updateSpecialEvent();
                                try {
                                    // The royal member image is loaded from the image server base
                                    // URL plus the profile's path; failures here are swallowed so
                                    // the listener is still notified.
                                    if (!TextUtils.isEmpty(pageProfile.getRoyalMemberImage())) {
                                        DrawableRequestBuilder requestBuilder = Glide.with(App.getContext()).load(ServerUrls.getImageServerBaseUrl() + pageProfile.getRoyalMemberImage());
                                        requestBuilder.dontAnimate();
                                        requestBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
                                        requestBuilder.into(vipIcon);
                                        vipIcon.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception ex) {
                                }
                                if (listener != null) {
                                    listener.onProfileDetailsReceived(pageProfile);
                                }
                            }
                        });
                    }
                } catch (Exception ex) {
                    ShareHelper.errorLog("HeaderOwnPage", "Json Parse Error - " + ex.getMessage());
                }
                break;
            // Cover photo change: the owner id comes from svcutId, falling back to wOnrId when it
            // is 0, and only this page's change replaces pageProfile and redraws the cover.
            case 103:
                try {
                    boolean isSuccess = jsonObject.getBoolean(ApiKeys.success);
                    long svcUtId = jsonObject.optLong("svcutId", 0L);
                    if (svcUtId == 0) {
                        svcUtId = jsonObject.optLong("wOnrId", 0L);
                    }
                    if (isSuccess && svcUtId == pageProfile.getUserTableId()) {
                        pageProfile = fetchPageProfile();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateCoverPhoto();
                            }
                        });
                    }
                } catch (Exception ex) {
                    ShareHelper.errorLog("HeaderOwnPage", "Json Parse Error - " + ex.getMessage());
                }
                break;
            // Profile photo change: same id fallback as action 103, but it redraws the profile
            // photos instead of the cover.
            case 63:
                try {
                    boolean isSuccess = jsonObject.getBoolean(ApiKeys.success);
                    long svcUtId = jsonObject.optLong("svcutId", 0L);
                    if (svcUtId == 0) {
                        svcUtId = jsonObject.optLong("wOnrId", 0L);
                    }
                    if (isSuccess && svcUtId == pageProfile.getUserTableId()) {
                        pageProfile = fetchPageProfile();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateProfilePhoto();
                            }
                        });
                    }
                } catch (Exception ex) {
                    ShareHelper.errorLog("HeaderOwnPage", "Json Parse Error - " + ex.getMessage());
                }
                break;
            // Ignored for service-type pages, whose icon comes from their page type; otherwise
            // applied only when futId is the viewer's own id and the page has no royal member
            // image. Errors are silently dropped.
            case 199:
                try {
                    boolean isSuccess = jsonObject.getBoolean(ApiKeys.success);
                    long utId = jsonObject.optLong("futId");
                    if (BasicProfile.isServiceTypePage(pageProfile.getProfileType())) {
                        return;
                    }
                    if (isSuccess && utId == UserHelper.getInstance(App.getContext()).getUserTableId()
                            && TextUtils.isEmpty(pageProfile.getRoyalMemberImage())) {
                        final int vipStatus = jsonObject.optInt("vipSts");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Statuses 2 to 5 each set their own icon; any other status hides
                                // it.
                                if (vipStatus == 2) {
                                    vipIcon.setImageResource(2131232823);
                                    vipIcon.setVisibility(View.VISIBLE);
                                } else if (vipStatus == 3) {
                                    vipIcon.setImageResource(2131232824);
                                    vipIcon.setVisibility(View.VISIBLE);
                                } else if (vipStatus == 4) {
                                    vipIcon.setImageResource(2131232788);
                                    vipIcon.setVisibility(View.VISIBLE);
                                } else if (vipStatus == 5) {
                                    vipIcon.setImageResource(2131232787);
                                    vipIcon.setVisibility(View.VISIBLE);
                                } else {
                                    vipIcon.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                }
                break;
            // Vote update: applied only when a vote item exists and the reply's utId equals
            // pageId. A failed reply takes its message from msg, falling back to mg, and toasts it
            // only while not paused.
            case 2048:
                try {
                    boolean isSuccess = jsonObject.getBoolean(ApiKeys.success);
                    if (isSuccess) {
                        final long utId = jsonObject.getLong("utId");
                        final long voteCount = jsonObject.getLong("vote");
                        final int voted = jsonObject.getInt("isVoted");
                        if (voteItem != null && utId == pageId) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    voteItem.setTotalVote(voteCount);
                                    voteItem.voteByMe(voted);
                                    updateSpecialEvent();
                                }
                            });
                        }
                    } else {
                        final String message = jsonObject.optString("msg", jsonObject.optString("mg", ""));
                        if (!TextUtils.isEmpty(message) && !isPaused) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ShareHelper.toastShort(activity, message);
                                }
                            });
                        }
                    }
                } catch (Exception ex) {
                    ShareHelper.errorLog("HeaderOwnPage", "Json Parse Error - " + ex.getMessage());
                }
                break;
        }
    }

    @Override
    public void onResume() {
        // Registered again on every resume, matching the removal in onDestroy.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        // Re-requests only when returning from pause with the page still not loaded; for example
        // the first resume after construction, with isPaused true and isLoaded false, sends the
        // profile request again along with the online status request.
        if (isPaused) {
            if (!isLoaded) {
                RequestSender.sendProfileRequest(pageId, false, profileMode, pageUtId);
                RequestSender.sendFriendOnlineOfflineStatus(UserHelper.getInstance(App.getContext()).getUserTableId(), 1);
            }
        }
        isPaused = false;
        // While not loaded, the call charge text is read again, so a description that becomes
        // available later is shown on resume.
        if (!isLoaded) {
            Spanned callChargeDescription = ProfileJsonParser.getCallChargeText(activity, false);
            if (!TextUtils.isEmpty(callChargeDescription)) {
                callChargeText.setText(callChargeDescription);
                callChargeText.setOnClickListener(this);
                callChargeText.setVisibility(View.VISIBLE);
            }
        }
    }
}
