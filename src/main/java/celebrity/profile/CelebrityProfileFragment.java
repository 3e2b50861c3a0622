/*
 * Shows a page's profile screen inside a fragment: it inflates the layout, binds the header and
 * section views, hides the optional header elements, and sets up a one-tab pager that holds the
 * page's posts. Profile data comes from two sources: a short-details JSON string passed in the
 * arguments, bound at once, and server replies that arrive through the packet queue for the four
 * registered action codes. Each reply is parsed into a CelebrityProfile and bound on the UI thread
 * through bindProfile. The profile field that bindProfile sets gates every click handler and the
 * options sheet. celebUtId and albumId filter the replies that belong to this page. The packet
 * listener is registered in onCreateView and removed in onDestroy with the same code array.
 */
package celebrity.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.lantazo.baseclasses.Profile;
import com.lantazo.messenger.bottomsheet.BottomSheet;
import com.lantazo.mediaplayer.RingPlayerManager;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.newsfeed.celebrity.CelebrityPostsFragment;
import com.lantazo.newsfeed.celebrity.CelebrityProfile;
import com.lantazo.newsfeed.celebrity.RingCelebrityMainActivity;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.FollowListActivity;
import com.lantazo.ring.profile.ui.InviteFriendsFromPageActivity;
import com.lantazo.ring.profile.ui.NewProfileAboutActivity;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ring.profile.ui.ProfileMediaActivity;
import com.lantazo.ring.profile.ui.ProfileMenuHelper;
import com.lantazo.ring.profile.ui.listener.ProfileDetailsListener;
import com.lantazo.ring.profile.ui.parser.ProfileJsonParser;
import com.lantazo.ring.profile.ui.professions.ProfessionUtils;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringMarketPlace.barcode.MarketCelebrityBasket;
import com.lantazo.ringMarketPlace.presentation.MarketCelebrityBasketMainActivity;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.MediaHelper;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.voicecall.CallStarter;
import com.lantazo.widgets.ProfileImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.chat.ChatLauncher;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.lib.page.listener.AppBarStateListener;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click listener for every header and section view, as the receiver of server packets
 * for the codes in actionCodes, and as a profile-details listener for its own bound profile.
 */
public class CelebrityProfileFragment extends VisibleHintFragment implements View.OnClickListener, PacketListener, ProfileDetailsListener {
    /**
     * Stays null until bindProfile runs. Every click case that reads it, and the options sheet,
     * checks it first, so nothing profile-based happens before data arrives.
     */
    public CelebrityProfile celebrityProfile = null;
    /**
     * Holds a copy of the follow flag, set from the latest follow-state reply before the follow
     * buttons are redrawn on the UI thread.
     */
    private boolean following = false;
    /**
     * Stays the empty string when the launcher argument is missing. It is handed to the posts
     * fragment in setupTabs.
     */
    private String celebrityProfileId = "";
    /**
     * Lists the packet actions this fragment receives. onReceivedMessage has one branch for each
     * of the four. onDestroy must pass this same array to unregister.
     */
    private int[] actionCodes = {199, 1063, 204, 97};
    /**
     * Cached in onAttach. It is used for the support action bar, resources, inflating tab views
     * and posting work to the UI thread.
     */
    private AppCompatActivity activity;
    private View rootView;
    /**
     * Defaults to 0 when the argument is absent. Short-details and profile replies are bound only
     * when their "utId" equals this value.
     */
    private long celebUtId;
    private View writePostPanel;
    private View photosRectangle;
    private ImageView photosDefaultImage;
    private View newPhotosPlaceholder;
    private View aboutRectangle;
    private ProfileImageView aboutProfileImage;
    private ImageView coverPhoto;
    private ProfileImageView profilePhoto;
    private TextView nameText;
    private TextView professionText;
    private TextView ringIdText;
    private LinearLayout firstSectionLayout;
    private LinearLayout followingContainer;
    private RelativeLayout followMessageHolder;
    private TextView followUnfollowText; // show this if not following
    private TextView followCountText;
    private TextView followersCountText;
    private TextView followingCountText;
    private TextView aboutPlaceName;
    private TextView aboutPlaceText;
    private View followersLayout;
    private View followingLayout;
    private LinearLayout audioPlayerHolder;
    private ImageView playPauseButton;
    /**
     * Built from each profile reply and passed to the shared player on play. It stays null until
     * such a reply has been handled.
     */
    private MediaDTO mediaDto;
    /**
     * Replaced with a new list on every profile reply, then filled by ProfessionUtils before the
     * profession text is set.
     */
    private ArrayList<String> professions;
    private CollapsingToolbarLayout collapsingToolbar;
    private TextView actionBarTitle;
    private AppBarLayout appBarLayout;
    private ImageView vipIcon;
    private TextView categoryTextActionBar;
    private Toolbar toolbar;
    /**
     * Set from "albId" when a parsed profile carries one. Album replies are matched against it
     * without regard to case.
     */
    private String albumId = "";

    /**
     * Stays null until onCreateOptionsMenu finds the item. The app bar listener checks for null
     * before swapping its icon.
     */
    private MenuItem optionMenuItem;

    private TextView categoryText;
    private TextView volunteerText;
    private TextView fundDetailText;
    private ImageView myPageIcon;
    private ImageView nameRightIcon;
    private Button donateButton;
    private RelativeLayout followMessageDonationHolder;
    private TextView collectorText;
    private TextView contributorText;
    private ImageView verifiedIcon;
    private View chatButton;
    private View callButton;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    public void onAttach(Context context) {
        // Casts the host to AppCompatActivity before super runs, so a host of any other type fails
        // here with a ClassCastException.
        activity = (AppCompatActivity) getActivity();
        super.onAttach(context);
    }

    /**
     * The order matters here. Arguments are read first because setupTabs, reached through initUI,
     * passes both ids to the posts fragment. The views are bound before the short-details JSON is
     * bound into them. The request is sent last, after the listener is registered.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent, so it is not attached here; the returned view is
        // what the fragment shows.
        rootView = inflater.inflate(R.layout.celebrity_profile_fragment,null);
        if (getArguments() != null) {
            // A missing key yields 0 and a missing friend id yields the empty string, so later
            // comparisons run against those defaults.
            celebUtId = getArguments().getLong(ProfileLauncher.KEY_UT_ID, 0);
            celebrityProfileId = getArguments().getString(ProfileLauncher.KEY_FRIEND_ID, "");
            ShareHelper.debugLog("CelebrityProfileFragment", "getArguments() != null worked :) celebUtid " + celebUtId + " celebrityProfileID " + celebrityProfileId);

        }
        ShareHelper.debugLog("CelebrityProfileFragment","Celebrity Profile ID: " + celebrityProfileId);
        // This is required for onCreateOptionsMenu to be called, which is the only place
        // optionMenuItem is assigned.
        setHasOptionsMenu(true);
        initUI();
        bindViews();
        // The listener is registered before requestProfileIfNeeded sends its request, so a reply
        // that arrives quickly still reaches onReceivedMessage.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        setListeners();
        // A cached short-details JSON is bound right away on this thread. When that binding
        // succeeds, celebrityProfile is no longer null and requestProfileIfNeeded sends nothing.
        if (getArguments() != null){
            String shortDetailsJson = getArguments().getString("bundle_extra_short_details_json", null);
            if(shortDetailsJson != null){
                handleShortDetails(shortDetailsJson);
            }
        }
        // Sends the short-details request only when nothing has been bound yet.
        requestProfileIfNeeded();
        return rootView;
    }

    /**
     * The tabs are built only when the layout has a pager. tabLayout is read inside setupTabs, so
     * it is looked up first.
     */
    private void initUI(){
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        if (viewPager != null) {
            setupTabs(viewPager);
        }
    }

    /**
     * Looks up the header views, makes the toolbar the support action bar, sets the starting
     * colours and icons, and hides every optional header element. It finishes by wiring up the
     * lower sections through initSections.
     */
    private void bindViews() {

        toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);

        // After this call, getSupportActionBar returns this toolbar's bar, which the next lines
        // and the app bar listener depend on.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Sets the starting up-indicator. The app bar listener later switches between this
        // drawable and a second one depending on the collapse state.
        activity.getSupportActionBar().setHomeAsUpIndicator(2131230953);

        actionBarTitle = (TextView) findViewById(R.id.actionbar_title);
        actionBarTitle.setTextColor(ContextCompat.getColor(activity, R.color.navigation_bar_text_color));

        vipIcon = (ImageView) findViewById(R.id.img_view_vip);
        // Stays hidden until bindProfile loads a royal-member image or a VIP reply sets a badge.
        vipIcon.setVisibility(View.GONE);

        categoryTextActionBar = (TextView) findViewById(R.id.actionbar_txt_category);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // The collapsing layout's own title is kept empty and transparent when expanded. The
        // visible title is the separate actionBarTitle text view.
        collapsingToolbar.setTitle("");
        collapsingToolbar.setCollapsedTitleGravity(Gravity.CENTER);
        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(android.R.color.white));
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        coverPhoto = (ImageView) findViewById(R.id.p_profileCoverPhoto);
        profilePhoto = (ProfileImageView) findViewById(R.id.p_profilePhoto);

        chatButton = findViewById(R.id.p_ring_id_free_sms);
        callButton = findViewById(R.id.p_ring_id_page_call);

        followUnfollowText = (TextView) findViewById(R.id.followUnfollowTV);
        nameText = (TextView) findViewById(R.id.lpfh_name);
        professionText = (TextView) findViewById(R.id.txt_profession);
        ringIdText = (TextView) findViewById(R.id.txt_ringID_no);
        followCountText = (TextView) findViewById(R.id.lpfh_followCount_TV);

        audioPlayerHolder = (LinearLayout) findViewById(R.id.audio_player_holder);
        playPauseButton = (ImageView) findViewById(R.id.play_pause_btn);
        playPauseButton.setOnClickListener(this);
        // The starting play/pause icon reflects whether the shared player is in its resume state
        // when the view is created. onClick flips it on each press.
        if (RingPlayerManager.getPlayer() != null && RingPlayerManager.getPlayer().isResume()) {
            playPauseButton.setImageResource(2131232699);
        }else{
            playPauseButton.setImageResource(2131232730);
        }

        verifiedIcon = (ImageView) findViewById(R.id.lpfh_verified_icon);
        myPageIcon = (ImageView) findViewById(R.id.lpfh_my_page_icon);

        categoryText = (TextView) findViewById(R.id.lpfh_category_TV);

        followingContainer = (LinearLayout) findViewById(R.id.lpfh_following_LL);

        volunteerText = (TextView) findViewById(R.id.lpfh_volunteer_TV);
        fundDetailText = (TextView) findViewById(R.id.lpfh_fund_detail_TV);

        nameRightIcon = (ImageView) findViewById(R.id.lpfh_name_right_icon);

        donateButton = (Button) findViewById(R.id.lpfh_donate_TV);

        followMessageDonationHolder = (RelativeLayout) findViewById(R.id.lpfh_follow_message_donation_holder_RL);
        followMessageHolder = (RelativeLayout) findViewById(R.id.lpfh_follow_message_holder_RL);

        collectorText = (TextView) findViewById(R.id.lpfh_colletor_TV);
        contributorText = (TextView) findViewById(R.id.lpfh_contributor_TV);

        // All optional header elements start hidden. bindProfile reveals the page icon and
        // category, and the follow state shows either the following container or the follow text.
        // The remaining elements are never shown by this class.
        myPageIcon.setVisibility(View.GONE);
        categoryText.setVisibility(View.GONE);
        followingContainer.setVisibility(View.GONE);
        followUnfollowText.setVisibility(View.GONE);
        volunteerText.setVisibility(View.GONE);
        fundDetailText.setVisibility(View.GONE);
        nameRightIcon.setVisibility(View.GONE);
        donateButton.setVisibility(View.GONE);
        collectorText.setVisibility(View.GONE);
        contributorText.setVisibility(View.GONE);

        initSections();
    }

    /**
     * Returns null on any parse failure, and both callers check for that before binding. If the
     * JSON has "albId", the value is stored in albumId before the album request is sent, so the
     * matching reply with action 97 can be recognised.
     */
    private CelebrityProfile parseCelebrityProfile(JSONObject jsnObj) {
        CelebrityProfile celebrityProfile;
        try {
            // The helper builds the profile from the JSON for this page's utId. Any exception it
            // throws lands in the catch below.
            celebrityProfile = ProfileMenuHelper.getCelebrityProfileDto("CelebrityProfileFragment", jsnObj, celebUtId);

            //check for albumId
            if (jsnObj.has("albId")) {
                albumId = jsnObj.getString("albId");
                RequestSender.sendAllAlbumImageListRequestWithUtid(true, celebUtId, 0, albumId, "");
            }

        } catch (Exception e) {
            celebrityProfile = null;
            ShareHelper.errorLog("CelebrityProfileFragment", e.toString());
        }
        return celebrityProfile;
    }

    /**
     * Binds a short-details JSON only when "success" is true and its "utId" equals celebUtId. For
     * example, utId 42 while celebUtId is 7 is ignored. A missing "success" or "utId" key throws
     * in getBoolean or getLong, and the error is logged without binding anything.
     */
    private void handleShortDetails(String celebrityString) {
        try {
            JSONObject jsnObj = new JSONObject(celebrityString);
            boolean sucs = jsnObj.getBoolean(ApiKeys.success);
            long userTableId = jsnObj.getLong("utId");
            boolean isUnfollow = jsnObj.optBoolean("isufhdn");

            if (sucs && celebUtId == userTableId) {
                CelebrityProfile profile = parseCelebrityProfile(jsnObj);

                if (profile != null) {
                    bindProfile(profile);
                }
            }
        } catch (Exception ex) {
            ShareHelper.printStackTrace("CelebrityProfileFragment", ex);
        }
    }

    /**
     * When offline, it shows the network toast whether or not a profile is bound. When online, it
     * sends the short-details request only if no profile has been bound yet.
     */
    private void requestProfileIfNeeded() {
        if (NetworkUtils.isConnectedToInternet(App.getContext())) {
            if (celebrityProfile == null) {
                RequestSender.newsPortalShortDetailsRequest(celebUtId, 10, 0L);
            }
        } else {
            AppUtils.checkNetworkToast(App.getContext());
        }
    }

    /**
     * Profile-dependent clicks all go through onClick. The app bar listener swaps icons and the
     * title colour as the header collapses.
     */
    private void setListeners() {
        followUnfollowText.setOnClickListener(this);
        followCountText.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        callButton.setOnClickListener(this);

        // The listener reports the app bar state. Only the collapsed state gets the collapsed
        // styling; every other state, including partly scrolled, gets the expanded styling.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.COLLAPSED) {
                    activity.getSupportActionBar().setHomeAsUpIndicator(2131230949);
                    actionBarTitle.setTextColor(ContextCompat.getColor(activity, R.color.navigation_bar_text_color));
                    // The options item exists only after onCreateOptionsMenu has run, so the icon
                    // swap is skipped before that.
                    if (optionMenuItem != null) {
                        optionMenuItem.setIcon(2131232780);
                    }
                } else {
                    activity.getSupportActionBar().setHomeAsUpIndicator(2131230953);

                    actionBarTitle.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    if (optionMenuItem != null) {
                        optionMenuItem.setIcon(2131232781);
                    }

                }
            }
        });
    }



    /**
     * Looks up the counts, location, photos and about sections. It shows the music section but
     * hides two of its children, hides the new-friends section, the write-post panel and the first
     * section layout, and routes section clicks to onClick.
     */
    private void initSections() {
        writePostPanel = findViewById(R.id.write_post_panel);
        firstSectionLayout = (LinearLayout) findViewById(R.id.nplh_first_LL);
        followersLayout = findViewById(R.id.ll_followers);
        followersCountText = (TextView) findViewById(R.id.pFollowersCount);
        followingLayout = findViewById(R.id.ll_following);
        followingCountText = (TextView) findViewById(R.id.pFollowingCount);

        aboutPlaceName = (TextView) findViewById(R.id.aboutPlaceName);
        aboutPlaceText = (TextView) findViewById(R.id.about_place_text);
        photosRectangle = findViewById(R.id.photosRectangle);
        photosDefaultImage = (ImageView) findViewById(R.id.photos_default_image);
        newPhotosPlaceholder = findViewById(R.id.new_photos_default_image);
        aboutRectangle = findViewById(R.id.aboutRectangle);
        aboutProfileImage = (ProfileImageView) findViewById(R.id.about_default_image);

        // The music section is forced visible. Tapping it opens the market basket for the bound
        // page in onClick.
        final View musicLayout = findViewById(R.id.musicRectangle);
        musicLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.mId).setVisibility(View.GONE);
        findViewById(R.id.musicVediosBtn).setVisibility(View.GONE);

        //disable unwanted sections
        findViewById(R.id.newfriendsRectangle).setVisibility(View.GONE);
        writePostPanel.setVisibility(View.GONE);

        //set click listeners
        writePostPanel.setOnClickListener(this);
        followersLayout.setOnClickListener(this);
        followingLayout.setOnClickListener(this);
        musicLayout.setOnClickListener(this);
        photosRectangle.setOnClickListener(this);
        aboutRectangle.setOnClickListener(this);

        // This is hidden after the listeners are attached. The followers and following rows inside
        // it remain clickable only if the layout shows them elsewhere.
        firstSectionLayout.setVisibility(View.GONE);

    }

    /**
     * Adds a single "Posts" page and hides the tab strip, so the pager simply shows the posts
     * fragment. Custom tab views are set after setupWithViewPager, because that call rebuilds the
     * tabs from the adapter's titles.
     */
    private void setupTabs(ViewPager viewPager) {
        ProfilePagerAdapter adapter = new ProfilePagerAdapter(getChildFragmentManager());
        adapter.addFragment(CelebrityPostsFragment.newInstance(celebrityProfileId, celebUtId), "Posts");

        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.GONE);

        // With one fragment this runs once, for position 0.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.getTabView(i));
        }
    }

    /**
     * Keeps fragments and titles in two lists at matching indexes. addFragment must add to both,
     * since getItem and getPageTitle index them by the same position.
     */
    public class ProfilePagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public ProfilePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Inflates one custom tab per position. Every tab but the last shows a divider. With a
         * single fragment, position 0 is not less than 0, so the divider is invisible.
         */
        public View getTabView(int position) {
            View view = LayoutInflater.from(activity).inflate(R.layout.media_custom_tab, null);
            TextView tabData = (TextView) view.findViewById(R.id.media_custom_text);
            tabData.setText(titles.get(position));
            if (position < fragments.size() - 1) {
                view.findViewById(R.id.searchTabDivider).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.searchTabDivider).setVisibility(View.INVISIBLE);
            }

            return view;
        }
    }


    /**
     * Builds the options bottom sheet from a menu resource. The sheet is shown only when a profile
     * is bound, so the click handlers below run with celebrityProfile set. The unfollow item is
     * visible only while the page is followed.
     */
    private void showOptionsSheet() {

        BottomSheet.BottomSheetBuilder bottomSheetBuilder = new BottomSheet.BottomSheetBuilder(activity);

        bottomSheetBuilder.sheet(R.menu.bottomsheet_option_menu);
        bottomSheetBuilder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.item_invite_frends:
                        // Copies the page's identity, table id, type and first name into a plain
                        // Profile for the invite screen.
                        Profile profile = new Profile();
                        profile.setUserIdentity(celebrityProfile.getUserIdentity());
                        profile.setUserTableId(celebrityProfile.getUserTableId());
                        profile.setProfileType(celebrityProfile.getProfileType());
                        profile.setFirstName(celebrityProfile.getFirstName());

                        InviteFriendsFromPageActivity.startInviteFriendActivity(activity, profile);
                        break;

                    // Checks connectivity first and returns after a toast when offline. The
                    // confirmation dialog that the helper opens handles the unfollow itself. When
                    // the page is not followed, only a toast is shown.
                    case R.id.item_unfollow:
                        if (celebrityProfile != null) {
                            if (!NetworkUtils.isConnectedToInternet(getActivity())) {
                                ShareHelper.toastShort(getActivity(), getString(R.string.connect_internet));
                                return;
                            }

                            if (celebrityProfile.isFollowing()) {
                                ProfileImageUtils.showUnfollowDialogForCelebrity(getActivity(), celebUtId, celebrityProfile.getFullName());

                            } else {
                                Toast.makeText(getActivity(), "You have already unfollowed", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                }
            }
        });

        BottomSheet sheet = bottomSheetBuilder.build();

        if (celebrityProfile != null) {

            if (celebrityProfile.isFollowing()) {
                sheet.getMenu().findItem(R.id.item_unfollow).setVisible(true);
            } else {
                sheet.getMenu().findItem(R.id.item_unfollow).setVisible(false);
            }

            sheet.show();
        }
    }

    /**
     * Called on the UI thread after an album reply. It swaps the default photos image for the
     * new-photos placeholder.
     */
    private void showAlbumImages(final ArrayList<ImageDto> images) {
        photosDefaultImage.setVisibility(View.GONE);
        newPhotosPlaceholder.setVisibility(View.VISIBLE);
    }

    /**
     * Both follower views are hidden when the count is 0 or less. For example, 1500 sets the
     * section text to "1500", while the header text is formatted by ProfileMenuHelper.
     */
    private void updateFollowerCount(CelebrityProfile celebrityProfile) {
        long followerCount = celebrityProfile.getFollowerCount();
        if (followerCount > 0) {
            followersLayout.setVisibility(View.VISIBLE);
            followersCountText.setText(String.valueOf(followerCount));
        } else {
            followersLayout.setVisibility(View.GONE);
        }
        if (followerCount > 0) {
            followCountText.setVisibility(View.VISIBLE);
            followCountText.setText(ProfileMenuHelper.getFollowerCountString(followerCount, activity));
        } else {
            followCountText.setVisibility(View.GONE);
        }
    }

    /**
     * The following row is shown only for a count above 0, with the raw number as its text.
     */
    private void updateFollowingCount(CelebrityProfile celebrityProfile) {
        long followingCount = celebrityProfile.getFollowingCount();
        if (followingCount > 0) {
            followingLayout.setVisibility(View.VISIBLE);
            followingCountText.setText(String.valueOf(followingCount));
        } else {
            followingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Exactly one of the two views is visible: the following container when followed, the follow
     * text otherwise.
     */
    private void updateFollowButtons(boolean following) {

        if (following) { // Following Hone ke pore

            followingContainer.setVisibility(View.VISIBLE);
            followUnfollowText.setVisibility(View.GONE);

        } else { // Following Hone ke age

            followingContainer.setVisibility(View.GONE);
            followUnfollowText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty formatted city and country shows the "location not found" string with a blank place
     * name. Otherwise it shows the "lives in" string followed by the place.
     */
    @SuppressLint("SetTextI18n")
    private void updateLocation(CelebrityProfile celebrityProfile) {
        if (TextUtils.isEmpty(celebrityProfile.getFormattedCityCountryText())) {
            aboutPlaceText.setText(activity.getResources().getString(R.string.locationnotfound));
            aboutPlaceName.setText("");
        } else {
            aboutPlaceText.setText(activity.getResources().getString(R.string.lives_in));
            aboutPlaceName.setText("" + celebrityProfile.getFormattedCityCountryText());
        }
    }



    /**
     * Dispatches server replies by action code. View changes are posted through runOnUiThread. Any
     * exception is logged by the outer catch; the VIP branch has its own catch that discards
     * errors. Until a profile is bound, the 199 and 1063 branches stop in these catches because
     * they read celebrityProfile.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        JSONObject jobj;
        try {
            int action = packet.getAction();
            jobj = packet.getJsonObject();
            // The VIP badge is applied only for the bound page owner's futId, and only when the
            // profile has no royal-member image, since bindProfile already loads that image into
            // the same view. Statuses 2 to 5 each set their own drawable; any other status hides
            // the badge.
            if (action == 199) {
                // failures while updating the VIP badge are silently ignored
                try {
                    boolean sucs = jobj.getBoolean(ApiKeys.success);
                    long userTableId = jobj.optLong("futId");

                    if (sucs && userTableId == celebrityProfile.getPageOwnerUtId()) {
                        if (TextUtils.isEmpty(celebrityProfile.getRoyalMemberImage())) {
                            final int vipStatus = jobj.optInt("vipSts");

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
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
                    }
                } catch (Exception ignore) {
                }
            } else if (action == 204) {
                // A full profile reply is accepted only on success and when its utId matches this
                // page. Professions and streaming media are parsed before the profile, which is
                // then bound on the UI thread.
                boolean sucs = jobj.getBoolean(ApiKeys.success);
                long userTableId = jobj.getLong("utId");
                boolean isUnfollow = jobj.optBoolean("isufhdn");

                if (sucs && celebUtId == userTableId) {
                    professions = new ArrayList<>();
                    ProfessionUtils.parsePageProfessions(jobj, professions);
                    mediaDto = ProfessionUtils.getMediaDtoForAudioStreaming(jobj);

                    // Parsing can also send the album request when the reply carries "albId".
                    CelebrityProfile celebrityProfileResult = parseCelebrityProfile(jobj);

                    if (celebrityProfileResult != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // bindProfile runs first, so by the media call below,
                                // celebrityProfile already refers to this result.
                                bindProfile(celebrityProfileResult);
                                // Asks the server for the online or offline status of the page
                                // owner.
                                RequestSender.sendFriendOnlineOfflineStatus(celebrityProfileResult.getPageOwnerUtId(), 1);
                                ProfessionUtils.updateProfessionText(professionText, professions);
                                ProfessionUtils.setMediaPlayerData(audioPlayerHolder, mediaDto, celebrityProfile == null ? null : celebrityProfile);

                            }
                        });
                    }
                }
            } else if (action == 97) {
                // Album replies are matched on "albId", which falls back to "noAlbum" when absent.
                // For example, an unset albumId of "" does not match "noAlbum". The matching
                // images are parsed into the static SettingsState lists after postsByKey is
                // cleared, and the UI then reads SettingsState.postList.
                if (jobj.optBoolean(ApiKeys.success)) {
                    String ablum_id = jobj.optString("albId", "noAlbum");
                    if (ablum_id.equalsIgnoreCase(albumId)) {
                        SettingsState.postsByKey = null;
                        ProfileJsonParser.getAllImagesList(jobj, null, null);

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAlbumImages(SettingsState.postList);
                            }
                        });
                    }
                }
            } else if (action == 1063) {
                // Follow-state replies update both follower flags of the bound profile from
                // "follow" when the utId matches. They then mirror the result into following, set
                // the main activity's static reloadPending flag and redraw the follow buttons.
                boolean sucs = jobj.getBoolean(ApiKeys.success);

                if (sucs) {
                    long userTableId = jobj.getLong("utId");
                    if (userTableId == celebrityProfile.getUserTableId()) {
                        ShareHelper.errorLog("CelebrityProfileFragment", "Sucs value: " + sucs + "UserTableId" + userTableId);
                        celebrityProfile.setIsFollower(jobj.getBoolean("follow"));
                        celebrityProfile.setFollowerFlag(jobj.getBoolean("follow"));
                        following = celebrityProfile.isFollowing();

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RingCelebrityMainActivity.reloadPending = true;
                                updateFollowButtons(following);
                            }
                        });
                    }
                }
            }
        } catch (Exception ex) {
            ShareHelper.printStackTrace("CelebrityProfileFragment", ex);
        }
    }

    /**
     * Must run on the UI thread; its callers are onCreateView and runOnUiThread blocks. It stores
     * the profile first, so the click handlers and later replies see it. It then fills the names,
     * images, badge, follow views, counts, location and verified icon, and enables chat or call by
     * flag.
     */
    private void bindProfile(final CelebrityProfile celebrityProfile) {
        this.celebrityProfile = celebrityProfile;

        // The action bar title uses only the name up to the first space, inside a formatted page
        // string.
        actionBarTitle.setText(activity.getResources().getString(R.string.nameWithPage, celebrityProfile.getNameTillFirstSpace()));
        nameText.setText(celebrityProfile.getFullName());
        ringIdText.setText(activity.getResources().getString(R.string.pageIDWithPageId, this.celebrityProfile.getFormatedUId()));

        myPageIcon.setVisibility(View.VISIBLE);
        categoryTextActionBar.setText("");
        categoryTextActionBar.setVisibility(View.GONE);

        if (TextUtils.isEmpty(celebrityProfile.getCategoryString())) {
            categoryText.setText("");
            categoryText.setVisibility(View.GONE);
        } else {
            categoryText.setText(celebrityProfile.getCategoryString());
            categoryText.setVisibility(View.VISIBLE);
        }


        // The about section and the header photo use different image paths from the same profile.
        // Name, colour and update time are passed along with each path.
        ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), aboutProfileImage,
                celebrityProfile.getProfileImageWithProperCheck(), celebrityProfile.getFullName(), celebrityProfile.getProfileColor(), celebrityProfile.getUpdateTime());
        ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), profilePhoto, celebrityProfile.getProfileImagePathCrop(),
                celebrityProfile.getFullName(), celebrityProfile.getProfileColor(), celebrityProfile.getUpdateTime());

        MediaHelper.setImage(App.getContext(), coverPhoto, celebrityProfile.getCoverImagePathCrop(), false, 10, false);

        try {
            // A royal-member image is loaded from the image server base URL plus its relative
            // path, without animation and with all variants cached on disk. Any failure here is
            // discarded, so the rest of the binding still runs.
            if (!TextUtils.isEmpty(this.celebrityProfile.getRoyalMemberImage())) {
                DrawableRequestBuilder request = Glide.with(App.getContext()).load(ServerUrls.getImageServerBaseUrl() + celebrityProfile.getRoyalMemberImage());
                request.dontAnimate();
                request.diskCacheStrategy(DiskCacheStrategy.ALL);
                request.into(vipIcon);
                vipIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignore) {
        }
        updateFollowButtons(celebrityProfile.isFollowing());
        updateFollowerCount(celebrityProfile);
        updateFollowingCount(celebrityProfile);
        updateLocation(celebrityProfile);
        updateVerifiedIcon(celebrityProfile.getVerificationStatus());
        onProfileDetailsReceived(this.celebrityProfile);

        // Chat is enabled only when the flag is exactly 1. Any other value disables it and dims it
        // to 0.4 alpha.
        if (celebrityProfile.getChatEnabled() == 1) {
            chatButton.setEnabled(true);
        } else {
            chatButton.setEnabled(false);
            chatButton.setAlpha(0.4f);
        }

        // The call button follows the same rule: 1 enables it; anything else disables it at 0.4
        // alpha.
        if (celebrityProfile.getCallEnabled() == 1) {
            callButton.setEnabled(true);
        } else {
            callButton.setEnabled(false);
            callButton.setAlpha(0.4f);
        }
    }

    /**
     * Only status 1 shows the verified icon. Both 0 and any other value hide it.
     */
    private void updateVerifiedIcon(int verificationStatus) {
        if (verificationStatus == 1) {
            verifiedIcon.setVisibility(View.VISIBLE);
        } else if (verificationStatus == 0) {
            verifiedIcon.setVisibility(View.GONE);
        } else {
            verifiedIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProfileDetailsReceived(Profile profile) {
        ShareHelper.debugLog("CelebrityProfileFragment", "onProfileDetailsReceived worked " + profile.getUserTableId() + " " + profile.getUserIdentity() + " " + profile.getFullName() + " " + profile.getProfileType());
    }

    /**
     * Looks up views in the inflated root only. It is valid only after onCreateView has set
     * rootView.
     */
    private View findViewById(int id) {
        return rootView.findViewById(id);
    }


    @Override
    public void onLocalDataReceived(int i, Object o) {

    }


    /**
     * Every profile-based case does nothing until a profile is bound. The follow and play cases
     * change state, and the rest open other screens for this page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionBar_backBtn:
                activity.onBackPressed();
                break;
            // Requires a connection and sends a follow request only when the page is not already
            // followed. The new state arrives later as a 1063 reply, which redraws the buttons.
            case R.id.followUnfollowTV:
                if (celebrityProfile != null) {
                    if (!NetworkUtils.isConnectedToInternet(getActivity())) {
                        ShareHelper.toastShort(getActivity(), getString(R.string.connect_internet));
                        return;
                    }

                    if (!celebrityProfile.isFollowing()) {
                        RequestSender.FOLLOW_UNFOLLOW_CELEBRITY(true, celebUtId);

                    } else {
                        Toast.makeText(getActivity(), getString(R.string.already_following), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Both the followers row and the header follow count open the follow list with true.
            // The following row opens it with false.
            case R.id.ll_followers:
            case R.id.lpfh_followCount_TV:
                if (celebrityProfile != null) {
                    FollowListActivity.startActivity(getActivity(), celebrityProfile, null, true);
                }
                break;
            case R.id.ll_following:
                if (celebrityProfile != null) {
                    FollowListActivity.startActivity(getActivity(), celebrityProfile, null, false);
                }
                break;
            // Opens the market basket for this page with its table id and its cover image path.
            case R.id.musicRectangle:
                if (celebrityProfile != null) {
                    MarketCelebrityBasket celebrityBasket = new MarketCelebrityBasket();
                    celebrityBasket.setUtId(celebrityProfile.getUserTableId());
                    celebrityBasket.setImgUrl(celebrityProfile.getCoverImagePathWithOutPrefix());
                    MarketCelebrityBasketMainActivity.start(activity, celebrityBasket);
                }
                break;
            case R.id.photosRectangle:
                if (celebrityProfile != null) {
                    // The page owner's utId goes under the user-table key and the page's own table
                    // id under the page key, together with identity, shortened name, image path
                    // and a new UserRoleDto.
                    Intent intent = new Intent(getActivity(), ProfileMediaActivity.class);
                    intent.putExtra(ProfileLauncher.KEY_UT_ID, celebrityProfile.getPageOwnerUtId());
                    intent.putExtra(ProfileLauncher.KEY_PAGE_ID, celebrityProfile.getUserTableId());
                    intent.putExtra(ProfileMediaActivity.FUID_KEY, celebrityProfile.getUserIdentity());
                    intent.putExtra(ProfileMediaActivity.FND_NAME_KEY, celebrityProfile.getEllipsizedName());
                    intent.putExtra(ProfileMediaActivity.PROFILE_IMAGE_URL_KEY, celebrityProfile.getImagePathWithOutPrefix());

                    UserRoleDto userRoleDto = new UserRoleDto();
                    intent.putExtra("extRoleDto", userRoleDto);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.aboutRectangle:
                if (celebrityProfile != null) {
                    NewProfileAboutActivity.startActivity(getActivity(), celebrityProfile, null);
                }
                break;
            case R.id.p_ring_id_free_sms:
                if (celebrityProfile != null) {
                    // Starts a single chat with this page's utId, passing the signed-in user's own
                    // table id from UserHelper.
                    ChatLauncher.startSingleFriendChatActivity(activity, celebUtId, celebrityProfile.getFullName(), true, false,
                            UserHelper.getInstance(App.getContext()).getUserTableId(), celebrityProfile.getProfileType());
                }
                break;
            case R.id.p_ring_id_page_call:
                if (celebrityProfile != null) {
                    ShareHelper.debugLog("CelebrityProfileFragment", "i am person calling a PAGE");
                    // Starts a call to the page using its table id and profile type.
                    CallStarter.startFriendCallActivity(0L, celebrityProfile.getFullName(),  activity,  0L, 0,  celebrityProfile.getUserTableId(), celebrityProfile.getProfileType());
                }
                break;
            case R.id.play_pause_btn:
                // The icon is flipped from the player's state before start is called. mediaDto is
                // still null if no full profile reply has been handled.
                if (RingPlayerManager.getPlayer() != null && RingPlayerManager.getPlayer().isResume()) {
                    playPauseButton.setImageResource(2131232730);
                }else{
                    playPauseButton.setImageResource(2131232699);
                }
                RingPlayerManager.start(activity,mediaDto);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Uses the same actionCodes array as the registration in onCreateView, so all four actions
        // are released.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This method only looks up the item. If the menu lacks it, setVisible throws, the error
        // is printed, and optionMenuItem stays null.
        try {
            optionMenuItem = menu.findItem(R.id.item_option);
            optionMenuItem.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The options item opens the sheet and returns false. The home item goes back and returns
        // true. Other items are passed to super.
        switch (item.getItemId()) {
            case R.id.item_option:
                showOptionsSheet();
                return false;
            case android.R.id.home:
                activity.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onInvisible() {
    }

    @Override
    protected void onVisible() {
    }

}
