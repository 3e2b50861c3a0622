/*
 * Shows a page's profile as a header that slides up over the page's feed, with follow and unfollow
 * buttons and extra sections added to the feed. onCreateView reads the arguments, binds the views
 * and registers for the packet actions in actionCodes. It then sends requests for short details,
 * more-feature items and, for profile type 20, breaking news. The feed list is built only after
 * the header's first layout, so the list can be padded by the measured header height. Replies
 * arrive in onReceivedMessage, which parses the JSON where the packet is delivered and posts every
 * view change with runOnUiThread. The profile field is read by all of these paths, and
 * updateProfileFromJson updates it in place.
 */
package com.lantazo.ring.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.live.services.model.HodgePodgeItem;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.FeedActions;
import com.lantazo.newsfeed.FeedFragmentBase;
import com.lantazo.newsfeed.FeedParser;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.helper.FeedAdapterItem;
import com.lantazo.newsfeed.helper.FeedPivot;
import com.lantazo.newsfeed.helper.PageProfileFeedHeader;
import com.lantazo.newsfeed.media.MediaAlbumListener;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.newsfeed.media2.TrendingMediaAdapter;
import com.lantazo.newsfeed.menu.MenuConfig;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.morefeature.model.MoreFeatureSection;
import com.lantazo.ring.news.portal.NewsPortalItem;
import com.lantazo.ring.profile.ui.listener.ProfileDetailsListener;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ring.profile.ui.UserProfileMediaAlbumListActivity;
import com.lantazo.ring.profile.ui.layoutsForProfile.CustomRecycleviewForProfile;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.MediaHelper;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.UserRoleLoader;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page profile screen: a header that collapses over the page feed, with follow and unfollow,
 * breaking news and more-feature sections, all driven by server packets in actionCodes.
 */
public class PageProfileFragment extends FeedFragmentBase implements View.OnClickListener, ProfileDetailsListener {
    /**
     * Bundle key for the role DTO; newInstance writes it and readArguments reads it back.
     */
    public static String userRoleDtoKey = "user_role_dto";
    /**
     * Bundle key for the media listener, stored as a Serializable; readArguments casts it to
     * SimpleDownloadMediaEventListener.
     */
    public static String mediaListenerKey = "media_listener";
    private String TAG = "PageProfileFragment";
    /**
     * Read when scrolling stops at the top of the list: zero lets swipe-to-refresh turn back on
     * there, and any other value keeps it off.
     */
    int swipeRefreshFlag = 0;
    private CustomRecycleviewForProfile recyclerView2;
    private SimpleDownloadMediaEventListener mediaListener;
    /**
     * Both are set from the KEY_PAGE_PROFILE argument in initProfileFromArguments; closeScreen
     * compares their follow flags to decide whether to return a result.
     */
    private Profile originalProfile, profile;
    /**
     * Starts as a fresh DTO, is replaced by the parcelable argument in readArguments, then is
     * passed through UserRoleLoader in initProfileFromArguments.
     */
    private UserRoleDto userRoleDto = new UserRoleDto();
    private boolean useLeftToRightAnim;
    /**
     * Optional JSON passed in the arguments; requestShortDetailsIfNeeded parses it first and sends
     * a network request only when it is empty or fails to parse.
     */
    private String shortDetailsJson;
    /**
     * Registered in onCreateView and removed in onDestroy with the same array. onReceivedMessage
     * has its own branch for each code except 701, which reaches only the base class.
     */
    private int[] actionCodes = {110, 296, 701, 302, 204, 405};
    private TextView pageNameTV, subCountTV, categoryNameTV, sloganTV;
    private ImageView coverImage, profileImage;
    private RelativeLayout followBtn, unfollowBtn, pageImagesLayout, musicVideosBtn;
    private View toolbarBg, headerContainer;
    private TrendingMediaAdapter breakingNewsAdapter;
    /**
     * Keyed by the feed uuid of each breaking-news item. Insertion order is kept, and a repeated
     * uuid replaces the stored value without moving it. It stays null until
     * initProfileFromArguments creates it.
     */
    private LinkedHashMap<String, NewsPortalItem> breakingNewsMap;
    /**
     * Created once, on the first updateBreakingNewsUI call, so later calls add or remove the same
     * item in feedAdapter.
     */
    private FeedAdapterItem dynamicItemAdapter;
    private PageProfileFeedHeader pageFeedHeader;
    /**
     * Last profile parsed from a short-details userDetails object; updateProfileUI passes it to
     * onProfileDetailsReceived.
     */
    private Profile fetchedProfile;
    /**
     * Client packet id of the more-features request. Replies to action 405 carrying any other id
     * are ignored. It is empty until requestMoreFeatures runs.
     */
    private String moreFeaturePacketId = "";
    /**
     * Running total of vertical scroll deltas, reset to 0 whenever the list is at its top;
     * handleScroll sets the header's topMargin to its negative.
     */
    private int scrollOffset = 0;
    /**
     * Measured once in the first global layout of the header container; both fields stay 0 until
     * then.
     */
    private int headerHeight = 0;
    /**
     * Scroll distance at which the toolbar switches to its solid style: headerHeight minus the
     * action bar height minus 10. For example, 600 − 168 − 10 = 422 pixels.
     */
    private int collapseThreshold = 0;
    /**
     * Pixel height resolved from the theme's actionBarSize attribute; it stays 0 if the theme does
     * not define that attribute.
     */
    private int actionBarHeight;
    private View headerOverlayView;
    /**
     * The header container's own layout params, captured after the first layout; handleScroll
     * changes topMargin on this object and sets it back on the view.
     */
    private RelativeLayout.LayoutParams headerLayoutParams;

    /**
     * Puts the role DTO and the media listener in the arguments bundle. readArguments reads them
     * back, and a listener that is not a SimpleDownloadMediaEventListener is dropped by the catch
     * there, leaving mediaListener null.
     */
    public static PageProfileFragment newInstance(UserRoleDto userRoleDto, MediaAlbumListener mediaListener) {
        PageProfileFragment fragment = new PageProfileFragment();
        Bundle args = new Bundle();
        args.putParcelable(userRoleDtoKey, userRoleDto);
        args.putSerializable(mediaListenerKey, mediaListener);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Local data is ignored here; all updates come through onReceivedMessage.
     */
    @Override
    public void onLocalDataReceived(int actionType, Object object) {
    }

    @Override
    public int getFeedPivotType() {
        return 0;
    }

    /**
     * The header is added only when the factory returns one; the 405 branch later fills it and
     * skips filling when it is null.
     */
    private void setupFeedHeader() {
        pageFeedHeader = PageProfileFeedHeader.getPageProfileFeedHeader(activity);

        if (pageFeedHeader != null)
            feedAdapter.addFeedHeader(pageFeedHeader);
    }

    /**
     * Created only for profile type 20 in initProfileFromArguments; updateBreakingNewsUI feeds it
     * and wraps it in dynamicItemAdapter.
     */
    private void initBreakingNewsAdapter() {
        breakingNewsAdapter = new TrendingMediaAdapter(activity, 1, userRoleDto);
    }

    /**
     * Runs after initProfileFromArguments, so profile is already set. The button appears only for
     * type 20 and opens the album list with the page's user table id, its owner id and the role
     * DTO.
     */
    private void setupMusicVideosButton() {
        if (profile != null && profile.getProfileType() == 20) {
            musicVideosBtn.setVisibility(View.VISIBLE);
            musicVideosBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, UserProfileMediaAlbumListActivity.class);
                    intent.putExtra(ProfileLauncher.KEY_UT_ID, profile.getUserTableId());
                    intent.putExtra(ProfileLauncher.KEY_PAGE_ID, profile.getPageOwnerUtId());
                    intent.putExtra("extRoleDto", userRoleDto);
                    startActivity(intent);
                }
            });
        } else
            musicVideosBtn.setVisibility(View.GONE);
    }

    /**
     * Called from the one-shot layout listener in setupToolbar, so the feed list, its scroll
     * handling and the feed header exist only after the header is measured. initBase must run
     * first because it creates the feedAdapter and recyclerView used in the following lines. The
     * cast expects the layout's list view to be a CustomRecycleviewForProfile.
     */
    private void initRecycler() {
        ShareHelper.debugLog(TAG, "Aise initPosVars");
        initBase(TAG, this, R.id.swipeTorefresh, R.id.recycle_page_feed, mediaListener, false, false);
        feedAdapter.setPageId(profile.getUserTableId());
        recyclerView2 = (CustomRecycleviewForProfile) recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Update the header position based on dy
                handleScroll(dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the idle state is handled. At the very top, swipe-to-refresh is enabled
                // when swipeRefreshFlag is 0; anywhere lower it is disabled, so a downward drag
                // scrolls the list instead of starting a refresh.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (!recyclerView.canScrollVertically(-1)) {
                            //top reached
                            ShareHelper.errorLog(TAG, "Hello if");
                            if (swipeRefreshFlag == 0)
                                swipeRefresh.setEnabled(true);
                            else
                                swipeRefresh.setEnabled(false);
                        } else {
                            //not reached
                            ShareHelper.errorLog(TAG, "Hello I am else");
                            swipeRefresh.setEnabled(false);
                        }
                        break;
                }
            }
        });
        // Must follow initBase, because setupFeedHeader adds the header to feedAdapter.
        setupFeedHeader();
    }

    /**
     * Must run before setupMusicVideosButton and any updateProfileUI call, both of which use these
     * views. The music-videos button starts hidden until the profile type is known.
     */
    private void findViews() {

        pageNameTV = (TextView) rootView.findViewById(R.id.page_Name_TV);
        coverImage = (ImageView) rootView.findViewById(R.id.page_cover_img);
        profileImage = (ImageView) rootView.findViewById(R.id.page_pro_img);
        categoryNameTV = (TextView) rootView.findViewById(R.id.page_cat_name_TV);
        subCountTV = (TextView) rootView.findViewById(R.id.page_sub_count_TV);
        sloganTV = (TextView) rootView.findViewById(R.id.page_slogan_TV);
        musicVideosBtn = (RelativeLayout) rootView.findViewById(R.id.musicVediosBtn);
        musicVideosBtn.setVisibility(View.GONE);
        unfollowBtn = (RelativeLayout) rootView.findViewById(R.id.pageUnfollowBtn);
        followBtn = (RelativeLayout) rootView.findViewById(R.id.pageFollowBtn);
        pageImagesLayout = (RelativeLayout) rootView.findViewById(R.id.page_imgs_RL);
        headerOverlayView = rootView.findViewById(R.id.header_overlay_view);

    }

    /**
     * Resolves the action bar height, wires the back button, and defers list creation until the
     * header container has its real size.
     */
    private void setupToolbar() {
        TypedValue tv = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        rootView.findViewById(R.id.tb_back_btn).setOnClickListener(this);
        toolbarBg = rootView.findViewById(R.id.toolbar_bg);

        headerContainer = rootView.findViewById(R.id.header_container);

        // Removing the listener as its first step makes this a one-shot. Later layouts would
        // otherwise call initRecycler again, adding another scroll listener and another feed
        // header.
        headerContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from Jelly Bean on; older versions use
                // the deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    headerContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    headerContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                headerHeight = headerContainer.getHeight();
                collapseThreshold = headerHeight - actionBarHeight - 10;

                initRecycler();
                // The header overlays the list, so top padding equal to its height makes the first
                // feed item start just below it.
                recyclerView2.setPadding(0, headerHeight, 0, 0);

                headerLayoutParams = (RelativeLayout.LayoutParams) headerContainer.getLayoutParams();
                recyclerView2.setBackGroundChildView(headerContainer);
            }
        });
    }

    /**
     * Builds a breaking-news item from one entry of brNPFeeds. Both pId and utId write the page
     * id, so a positive utId overrides pId. The uuid is read with getString; if it is missing, the
     * exception is caught and the item comes back with only the fields set before that point. The
     * other fields fall back to opt defaults: empty text, 0 or false.
     */
    private NewsPortalItem parsePageFromJson(JSONObject jObjData) {
        NewsPortalItem pageData = new NewsPortalItem();
        try {
            if (jObjData.has("pId") && jObjData.getLong("pId") > 0)
                pageData.setPageId(jObjData.getLong("pId"));
            if (jObjData.has("utId") && jObjData.getLong("utId") > 0)
                pageData.setPageId(jObjData.getLong("utId"));
            pageData.setPageFeedId(jObjData.getString("uuid"));
            pageData.setPageProfileImage(jObjData.optString(ApiKeys.profileImage));
            pageData.setPageShortDsCrtn(jObjData.optString("nSDctn"));
            pageData.setPageName(jObjData.optString("nTtl"));
            pageData.setSubCount(jObjData.optLong("subCount"));
            pageData.setSubscribed(jObjData.optBoolean("subsc"));
            pageData.setPageTitle(jObjData.optString("pttl"));
        } catch (Exception e) {
            ShareHelper.errorLog(TAG, e.toString());
        }

        return pageData;
    }

    /**
     * A failed response returns false with nothing changed. A successful response for another page
     * or profile type, or one that arrives while profile is null, returns true without touching
     * the UI; for example, profile utId 5 type 20 with a reply for utId 6 counts as handled. When
     * userDetails is missing, a JSONException reaches the caller. Touches views, so callers run it
     * on the UI thread.
     */
    private boolean updateProfileFromJson(JSONObject jsonObject)
            throws JSONException {
        boolean success = jsonObject.getBoolean(ApiKeys.success);
        if (success) {
            int pType = jsonObject.getInt("pType");
            long utId = jsonObject.optLong("utId");
            if (profile == null
                    || (profile.getUserTableId() != utId || profile
                    .getProfileType() != pType)) {
                return success;
            }
            JSONObject userDetails = jsonObject
                    .getJSONObject(ApiKeys.userDetails);
            // npDTO is optional. Without it, the profile keeps its fields, but fetchedProfile and
            // the UI are still refreshed below.
            if (userDetails.has("npDTO")) {
                JSONObject npDto = userDetails.getJSONObject("npDTO");
                if (profile != null) {
                    profile.setFirstName(npDto.optString(ApiKeys.firstName));
                    profile.setImagePath(npDto
                            .optString(ApiKeys.profileImage));
                    profile.setCoverImagePath(npDto
                            .optString(ApiKeys.coverImage));
                    profile.setFollowerCount(npDto.optInt("subCount"));
                    profile.setFollowerFlag(npDto.optBoolean("subsc"));
                    profile.setSlogan(npDto.optString("nPslgn"));
                    // The category flag comes from the top-level object, not from npDTO; onClick
                    // uses it to choose between the category dialog and a direct follow.
                    profile.setLoadCatForFollowUnfollow(jsonObject.optBoolean("ldCatFlUfl"));
                }
            }

            try {
                // If parsing fails, the previous fetchedProfile is kept.
                fetchedProfile = Profile.getProfileFromJsonObject(TAG, userDetails);
            } catch (Exception ex) {
                ShareHelper.printStackTrace(TAG, ex);
            }

            updateProfileUI();
        }
        return success;
    }

    /**
     * Any exception, including malformed JSON or a missing userDetails object, becomes false,
     * which makes the caller fall back to a network request.
     */
    private boolean parseShortDetails(String stringToParse) {
        try {
            return updateProfileFromJson(new JSONObject(
                    stringToParse));
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
            return false;
        }
    }

    /**
     * The stored JSON is parsed first. The request goes out only when that JSON is empty or not
     * usable. When offline, a network toast is shown instead and nothing is sent.
     */
    private void requestShortDetailsIfNeeded() {

        if (TextUtils.isEmpty(shortDetailsJson) || !parseShortDetails(shortDetailsJson)) {
            if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                RequestSender.newsPortalShortDetailsRequest(profile.getUserTableId(),
                        profile.getProfileType(), userRoleDto.getRoleId());
            } else
                AppUtils.checkNetworkToast(App.getContext());
        }
    }

    /**
     * Sent only for type 20 and only while the map exists and is still empty, so entries already
     * received are not requested again here.
     */
    private void requestBreakingNewsIfNeeded() {
        if (breakingNewsMap != null && breakingNewsMap.size() == 0 && profile != null && profile.getProfileType() == 20) {
            RequestSender.sendBreakingNewsFeedRequest(15, profile.getUserTableId());
        }
    }

    /**
     * The returned packet id is kept so onReceivedMessage can ignore 405 replies meant for other
     * requests.
     */
    private void requestMoreFeatures() {
        moreFeaturePacketId = RequestSender.moreFeatureRequestWithSubCat(TAG, 405, 0L, profile.getUserTableId());
    }

    private void setFollowClickListeners() {
        followBtn.setOnClickListener(this);
        unfollowBtn.setOnClickListener(this);
    }

    /**
     * Shows exactly one of the follow and unfollow buttons, based on isFollowing, then fills the
     * text fields and images from profile.
     */
    private void updateProfileUI() {
        if (profile != null) {
            if (profile.isFollowing()) {
                followBtn.setVisibility(View.GONE);
                unfollowBtn.setVisibility(View.VISIBLE);
            } else {
                followBtn.setVisibility(View.VISIBLE);
                unfollowBtn.setVisibility(View.GONE);
            }
            // Counts of 0 or 1 are shown raw with the singular label. Larger counts go through
            // FeedActions.coolFormat with the plural label.
            if (profile.getFollowerCount() <= 1)
                subCountTV.setText(profile.getFollowerCount() + " " + App.getContext().getString(R.string.follower_single));
            else
                subCountTV.setText(FeedActions.coolFormat(profile.getFollowerCount(), 0) + " " + App.getContext().getString(R.string.follower_multiple));

            pageNameTV.setText(profile.getFirstName());

            // INVISIBLE rather than GONE keeps the space of empty category and slogan fields, so
            // the rest of the header does not shift.
            if (TextUtils.isEmpty(profile.getCategoryName())) {
                categoryNameTV.setVisibility(View.INVISIBLE);
            } else {
                categoryNameTV.setVisibility(View.VISIBLE);
                categoryNameTV.setText("" + profile.getCategoryName());
                // Selected state is set on the category field after its text; marquee scrolling of
                // a TextView depends on that state.
                categoryNameTV.setSelected(true);
            }

            if (TextUtils.isEmpty(profile.getSlogan())) {
                sloganTV.setVisibility(View.INVISIBLE);
            } else {
                sloganTV.setVisibility(View.VISIBLE);
                sloganTV.setText(profile.getSlogan());
            }

            MediaHelper.setImage(this, profileImage,
                    profile.getProfileImagePathCrop(), true,
                    profile.getProfileType(), true);
            MediaHelper.setImage(this, coverImage,
                    profile.getCoverImagePathCrop(), false,
                    profile.getProfileType(), false);
        }

        // Runs even when profile is null, so a fetched profile is still reported.
        if (fetchedProfile != null) {
            onProfileDetailsReceived(fetchedProfile);
        }
    }

    /**
     * Moves the header with the list and fades the overlay. Scrolling down while the header is not
     * fully hidden sets topMargin to −scrollOffset. Below collapseThreshold, the overlay alpha is
     * 1 − (threshold − offset) / threshold; with threshold 422 and offset 211, that is 1 − 0.5 =
     * 0.5. At or past the threshold, the toolbar gets the solid navigation colours.
     */
    private void handleScroll(int dy) {
        scrollOffset += dy;

        // Resets drift: when the list reports offset 0, the summed deltas are discarded, so the
        // header returns exactly to margin 0.
        if (recyclerView2.computeVerticalScrollOffset() == 0)
            scrollOffset = 0;

        // Once topMargin reaches −headerHeight, further downward scrolling leaves the header where
        // it is.
        if (headerLayoutParams.topMargin > -headerHeight && dy > 0) {
            headerLayoutParams.topMargin = -scrollOffset;
            headerContainer.setLayoutParams(headerLayoutParams);

            if (scrollOffset >= collapseThreshold) {
                toolbarBg.setVisibility(View.VISIBLE);
                toolbarBg.setBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.navigation_bar_color));
                // The back button also gets a different icon and the gray selector to match the
                // solid toolbar.
                pageNameTV.setTextColor(ContextCompat.getColor(activity, R.color.navigation_bar_text_color));

                ((ImageView) rootView.findViewById(R.id.tb_back_btn)).setImageResource(2131230949);
                ((ImageView) rootView.findViewById(R.id.tb_back_btn)).setBackgroundResource(R.drawable.rng_gray_selector);
            } else {
                float alpha = (collapseThreshold - (float) scrollOffset) / (float) collapseThreshold;
                headerOverlayView.setAlpha(1f - alpha);
            }
        } else if (dy < 0) {
            // On upward scrolls, the header follows only while the offset is within its height.
            // Once back under the threshold, the toolbar returns to the title-bar background and
            // white text, and the overlay fades with the same formula.
            if (scrollOffset <= headerHeight) {
                headerLayoutParams.topMargin = -scrollOffset;
                headerContainer.setLayoutParams(headerLayoutParams);

                if (scrollOffset <= collapseThreshold) {
                    toolbarBg.setVisibility(View.VISIBLE);
                    toolbarBg.setBackgroundResource(R.drawable.titlebar_bg);
                    pageNameTV.setTextColor(ContextCompat.getColor(App.getContext(), R.color.white));
                    ((ImageView) rootView.findViewById(R.id.tb_back_btn)).setImageResource(2131230953);
                    ((ImageView) rootView.findViewById(R.id.tb_back_btn)).setBackgroundResource(R.drawable.trns_white_selector);
                    float alpha = (collapseThreshold - (float) scrollOffset) / (float) collapseThreshold;
                    headerOverlayView.setAlpha(1f - alpha);
                }
            }
        }
    }

    /**
     * A result carrying profile is set only when its follow flag differs from originalProfile's.
     * The screen then closes with the slide-out transition or a plain finish.
     */
    private void closeScreen() {
        if (profile != null && originalProfile != null && originalProfile.isFollowing() != profile.isFollowing()) {
            //we are sending the profile in result, only if follow status changes
            Intent i = new Intent();
            i.putExtra(ProfileLauncher.KEY_PAGE_PROFILE, profile);
            activity.setResult(Activity.RESULT_OK, i);
        }

        if (useLeftToRightAnim)
            ActivityHelper.stopAnim(activity, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
        else
            activity.finish();
    }

    /**
     * Any exception is swallowed, so userRoleDto and mediaListener keep whatever values they had.
     */
    private void readArguments() {
        if (getArguments() != null) {
            try {
                userRoleDto = getArguments().getParcelable(userRoleDtoKey);
                mediaListener = (SimpleDownloadMediaEventListener) getArguments().getSerializable(mediaListenerKey);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Order matters: the role DTO is loaded before the profile so onClick and the requests have a
     * role id. The slide animation defaults to true when the key is absent. If profile is missing,
     * the getProfileType call throws and the catch logs it; breakingNewsMap has already been
     * created by then.
     */
    private void initProfileFromArguments() {
        try {
            userRoleDto = UserRoleLoader.loadRoleIdFromBundle(userRoleDto, getArguments());
            profile = (Profile) getArguments().getSerializable(ProfileLauncher.KEY_PAGE_PROFILE);
            shortDetailsJson = getArguments().getString("bundle_extra_short_details_json", null);
            if (getArguments().containsKey(ProfileLauncher.KEY_PROFILE_SLIDE_ANIM)) {
                useLeftToRightAnim = getArguments().getBoolean(ProfileLauncher.KEY_PROFILE_SLIDE_ANIM, true);
            } else {
                useLeftToRightAnim = true;
            }

            try {
                originalProfile = profile;
            } catch (Exception e) {
            }
            breakingNewsMap = new LinkedHashMap<>();
            if (profile.getProfileType() == 20) {
                initBreakingNewsAdapter();
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);

        }
    }

    /**
     * Not an override of a Fragment method; the host must call it so that back presses go through
     * closeScreen.
     */
    public void onBackPressed() {
        closeScreen();
    }

    /**
     * Follow requires a connection. Types 20 and 7 always follow directly. Other types show the
     * category dialog only when the last short-details response set the category flag. Unfollow is
     * handed to the dialog helper without a connection check here.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tb_back_btn:
                closeScreen();
                break;
            case R.id.pageFollowBtn:
                if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                    if (profile.getProfileType() == 20 || profile.getProfileType() == 7) {
                        RequestSender.sendNewsportalFollowCatagoryIds(TAG, null, null, profile.getUserTableId(), 2, profile.getProfileType(), userRoleDto.getRoleId());
                    } else {
                        if (profile.isLoadCatForFollowUnfollow()) {
                            new PageCategoryListDialog(profile, HomeFeed.MODE_MULTI, userRoleDto).show(activity.getFragmentManager(), "PAGE_CAT_LIST");
                        } else {
                            RequestSender.sendNewsportalFollowCatagoryIds(TAG, null, null, profile.getUserTableId(), 2, profile.getProfileType(), userRoleDto.getRoleId());
                        }
                    }
                } else
                    AppUtils.checkNetworkToast(App.getContext());

                break;
            case R.id.pageUnfollowBtn:
                ProfileImageUtils.showUnfollowDialogForNewsAndMusicPage(TAG, activity, profile.getFirstName(), profile.getUserTableId(), profile.getProfileType(), userRoleDto.getRoleId());
                break;

        }
    }

    /**
     * Listener registration comes before any request, so replies cannot arrive unheard.
     * readArguments must precede initProfileFromArguments, which passes userRoleDto to
     * UserRoleLoader. The feed list itself is built later, in the layout callback set up by
     * setupToolbar.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ShareHelper.infoLog("PageProfileFragment : onCreateView");

        rootView = inflater.inflate(R.layout.page_profile_fragment, container, false);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);

        readArguments();
        findViews();

        initProfileFromArguments();
        setupMusicVideosButton();
        setFollowClickListeners();

        setupToolbar();

        requestShortDetailsIfNeeded();
        requestMoreFeatures();
        requestBreakingNewsIfNeeded();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregisters with the same actionCodes array used in onCreateView, before the base class
        // tears down.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onProfileDetailsReceived(final Profile profile) {
        ShareHelper.debugLog(TAG, "onProfileDetailsReceived worked "
                + profile.getUserTableId() + " "
                + profile.getUserIdentity() + " " + profile.getFullName()
                + " " + profile.getProfileType());


    }

    @Override
    public void onReceivedMessage(Packet packet) {
        // Parsing runs where the packet is delivered; every view change below is posted with
        // runOnUiThread.
        ShareHelper.errorLog(TAG, "action = " + packet.getAction() + " ====" + packet.getJsonObject().toString());

        try {
            final JSONObject jsonObject = packet.getJsonObject();
            final int action = packet.getAction();
            switch (action) {

                // The whole update runs on the UI thread because updateProfileFromJson finishes
                // with updateProfileUI.
                case 204: {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                updateProfileFromJson(jsonObject);
                            } catch (JSONException e) {
                                ShareHelper.printStackTrace(TAG, e);
                            }
                        }
                    });
                    break;
                }

                // Feed page for this wall. A reply is used only on success and when wOnrId matches
                // the page's user table id. Items are parsed only when a sequence string is
                // present. A reply without one still reaches the rc 18 check below.
                case 110: {
                    final ArrayList<HomeFeed> feeds = new ArrayList<>();
                    try {
                        if (jsonObject.getBoolean(ApiKeys.success)) {
                            long wallOwnerId = jsonObject.getLong("wOnrId");
                            if (profile.getUserTableId() == wallOwnerId) {
                                UUID statusUUID;
                                int sequenceType = jsonObject.optInt(ApiKeys.scale, 2);
                                if (!TextUtils.isEmpty(jsonObject.optString(ApiKeys.sequence, ""))) {

                                    JSONArray jArNewsFeedObj = jsonObject.getJSONArray(ApiKeys.newsFeedList);

                                    for (int j = 0; j < jArNewsFeedObj.length(); j++) {
                                        JSONObject jObj = jArNewsFeedObj
                                                .getJSONObject(j);

                                        statusUUID = null;

                                        HomeFeed hf = FeedParser.getFeedFromJson(TAG, jObj);

                                        if (hf != null) {
                                            statusUUID = hf.getStUUID();

                                            // For a shared post, the pivot is the first sharer's
                                            // status id, not the post's own id.
                                            if (hf.getWhoshared() != null && hf.getWhoshared().size() > 0) {
                                                statusUUID = hf.getWhoshared().get(0).getStUUID();
                                            }

                                            feeds.add(hf);
                                        } else {
                                            // An item that fails to parse still yields its status
                                            // id, so paging can move past it.
                                            statusUUID = FeedParser.getStatusIdOnlyFromJson(TAG, jObj);
                                            ShareHelper.debugLog(TAG, "onRec hf = null | statusUUID " + statusUUID);
                                        }

                                        if (statusUUID != null) {
                                            setFallBackFeedPivot(statusUUID);
                                        }

                                    }

                                    UUID npuuid;
                                    if (jsonObject.has("npuuid")) {
                                        npuuid = UUID.fromString(jsonObject
                                                .getString("npuuid"));
                                    } else {
                                        npuuid = null;
                                    }
                                    // Scale 1 goes to refreshSequence and any other scale (default
                                    // 2) to footerSequence. A missing npuuid is passed as 0L.
                                    if (npuuid == null) {
                                        ShareHelper.errorLog(TAG, "missing npuuid at action " + action);

                                        if (sequenceType == 1) {
                                            refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.getString(ApiKeys.sequence), 0L);
                                        } else {
                                            footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.getString(ApiKeys.sequence), 0L);
                                        }
                                    } else {
                                        if (sequenceType == 1) {
                                            refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.getString(ApiKeys.sequence), npuuid);
                                        } else {
                                            footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.getString(ApiKeys.sequence), npuuid);
                                        }

                                    }
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {

                                                callOnrefreshComplete();
                                                hideAllFooter();
                                                updateUI(feeds, sequenceType);
                                            } catch (Exception e) {
                                                ShareHelper.printStackTrace(TAG, e);
                                            }
                                        }
                                    });
                                }
                                // rc 18 on a footer (scale 2) reply means the base class's
                                // no-more-data state.
                                if (jsonObject.has("rc") && jsonObject.getInt("rc") == 18 && sequenceType == 2) {
                                    updateUIOnNoMoreData();
                                }
                            } else {
                                ShareHelper.errorLog(TAG, "at pid mile naaaaiii :( ");
                            }
                        } else {
                            // On failure, the matching sequence is marked unsuccessful. rc 18
                            // shows the no-more-feed footer; any other failure hides the footers
                            // and toasts mg, but only for this wall and a non-empty message.
                            if (packet.getClientPacketID().equals(refreshSequence.getPacketId())) {
                                refreshSequence.setSuccessFalse();
                            }

                            if (jsonObject.has("rc") && jsonObject.getInt("rc") == 18) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            showNoMoreFeedFooter();
                                            callOnrefreshComplete();
                                        } catch (Exception e) {
                                        }
                                    }
                                });

                            } else {
                                if (packet.getClientPacketID().equals(footerSequence.getPacketId())) {
                                    footerSequence.setSuccessFalse();
                                }
                                final String mg = jsonObject.has("mg") ? jsonObject.getString("mg") : "";
                                final long wOnrId = jsonObject.has("wOnrId") ? jsonObject.getLong("wOnrId") : 0;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {

                                            hideAllFooter();
                                            callOnrefreshComplete();
                                            if (profile.getUserTableId() == wOnrId && mg.length() > 0) {
                                                toast(mg);
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                });
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    break;
                }

                // The early return also skips the base class for 405 packets from other requests;
                // matching replies fall through to it after this branch.
                case 405: {
                    if (!moreFeaturePacketId.equalsIgnoreCase(packet.getClientPacketID())) {
                        return;
                    }
                    try {
                        if (jsonObject.optBoolean(ApiKeys.success)) {
                            final ArrayList<MoreFeatureSection> items = new ArrayList<MoreFeatureSection>();
                            if (jsonObject.has("featured")) {
                                // Sections are added in the order featured, rect, circle, with
                                // view types 5, 1 and 0. The cast expects a TreeMap, so each
                                // section's items follow ascending integer keys.
                                MenuConfig data = HodgePodgeItem.convertJsonToData(jsonObject, "featured", 4);
                                Map<Integer, HodgePodgeItem> treeMap = (TreeMap<Integer, HodgePodgeItem>) data.getHodgePodgeItemMap();
                                ArrayList<HodgePodgeItem> featuredItems = new ArrayList<HodgePodgeItem>(treeMap.values());
                                if (featuredItems.size() > 0) {
                                    MoreFeatureSection item = new MoreFeatureSection();
                                    item.setViewType(5);
                                    item.setHodgePodgeItemArrayList(featuredItems);
                                    items.add(item);
                                }
                            }
                            if (jsonObject.has("rect")) {
                                MenuConfig data = HodgePodgeItem.convertJsonToData(jsonObject, "rect", 3);
                                Map<Integer, HodgePodgeItem> treeMap = (TreeMap<Integer, HodgePodgeItem>) data.getHodgePodgeItemMap();
                                ArrayList<HodgePodgeItem> rectangleItems = new ArrayList<HodgePodgeItem>(treeMap.values());
                                if (rectangleItems.size() > 0) {
                                    MoreFeatureSection item = new MoreFeatureSection();
                                    item.setViewType(1);
                                    item.setHodgePodgeItemArrayList(rectangleItems);
                                    items.add(item);
                                }
                            }
                            // Unlike the other two, a circle section is added even when it has no
                            // items.
                            if (jsonObject.has("circle")) {
                                MenuConfig data = HodgePodgeItem.convertJsonToData(jsonObject, "circle", 2);
                                Map<Integer, HodgePodgeItem> treeMap = (TreeMap<Integer, HodgePodgeItem>) data.getHodgePodgeItemMap();
                                ArrayList<HodgePodgeItem> circleItems = new ArrayList<HodgePodgeItem>(treeMap.values());
                                MoreFeatureSection item = new MoreFeatureSection();
                                item.setViewType(0);
                                item.setHodgePodgeItemArrayList(circleItems);
                                items.add(item);
                            }

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Skipped when the feed header was never created; the header
                                    // is built only after the first layout, so a reply that
                                    // arrives earlier is dropped here.
                                    if (items.size() > 0 && pageFeedHeader != null) {
                                        pageFeedHeader.addPageFeedHeaderItem(items);
                                    }
                                }
                            });


                        }
                    } catch (Exception e) {
                        ShareHelper.errorLog(TAG, e.toString());
                    }
                    break;
                }

                // Breaking news: entries accumulate in breakingNewsMap across replies, and the
                // same uuid replaces its earlier entry. The whole map is then shown on the UI
                // thread.
                case 302: {
                    try {
                        if (jsonObject.getBoolean(ApiKeys.success)) {

                            JSONArray jArPageDetails = jsonObject.getJSONArray("brNPFeeds");

                            for (int i = 0; i < jArPageDetails.length(); i++) {

                                JSONObject jObjData = jArPageDetails.getJSONObject(i);
                                NewsPortalItem pageData = parsePageFromJson(jObjData);
                                breakingNewsMap.put(pageData.getPageFeedId(), pageData);

                            }

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        hideAllFooter();
                                        callOnrefreshComplete();
                                        updateBreakingNewsUI(breakingNewsMap);
                                    } catch (Exception e) {
                                        ShareHelper.printStackTrace(TAG, e);
                                    }
                                }
                            });
                        }
                    } catch (Exception ex) {
                        ShareHelper.printStackTrace(TAG, ex);

                    }
                    break;
                }

                // Follow or unfollow reply. pType, utId and msg are required; if any is missing,
                // the exception is caught and no toast appears. A success for this page shows msg
                // and requests fresh short details, so counts and buttons update through
                // updateProfileFromJson.
                case 296: {
                    try {
                        boolean success = jsonObject.getBoolean(ApiKeys.success);
                        final int pType = jsonObject.getInt("pType");
                        final long utId = jsonObject.getLong("utId");
                        final String msg = jsonObject.getString("msg");
                        if (success && profile != null && utId == profile.getUserTableId()
                                && profile.getProfileType() == pType) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(App.getContext(), "" + msg, Toast.LENGTH_SHORT).show();
                                    if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                                        RequestSender.newsPortalShortDetailsRequest(profile.getUserTableId(), pType, userRoleDto.getRoleId());
                                    } else
                                        AppUtils.checkNetworkToast(activity);
                                }
                            });
                        } else {
                            // Any other case, including success for a different page, toasts msg
                            // when present.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (jsonObject.has("msg")) {

                                        try {
                                            final String msg = "" + jsonObject.getString("msg");
                                            Toast.makeText(activity, "" + msg, Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            });

                        }
                    } catch (Exception e) {
                        ShareHelper.printStackTrace(TAG, e);

                    }
                    break;
                }

            }
        } catch (Exception e1) {
            ShareHelper.printStackTrace(TAG, e1);
        }
        // Actions fully handled above are not passed on to the base class
        int receivedAction = packet.getAction();
        // Actions 405, 701 and any others still reach the base class.
        if (receivedAction != 110 && receivedAction != 204 && receivedAction != 296 && receivedAction != 302)
            super.onReceivedMessage(packet);
    }


    @Override
    public String sendProperFeedRequest(FeedPivot feedPivot, int feedScale, int sequenceType) {
        return RequestSender.sendSingleNewsPortalFeedRequest(true, feedPivot, profile.getUserTableId(), profile.getPageOwnerUtId(), 2, profile.getProfileType());
    }

    /**
     * Rebuilds the list from the map in insertion order. An empty map leaves the adapter's
     * previous data in place. The dynamic item is added while the adapter has items and removed
     * otherwise. The returned position goes to updateScrollPositionIfPositionInUp. It needs
     * breakingNewsAdapter, which is created only for profile type 20.
     */
    public void updateBreakingNewsUI(Map<String, NewsPortalItem> breakingNewsMap) {
        ArrayList<NewsPortalItem> list = new ArrayList<>(breakingNewsMap.values());

        ShareHelper.debugLog(TAG, "Breaking News size " + list.size());

        if (list.size() > 0) {
            breakingNewsAdapter.setDataToNotify(list);
        }

        if (dynamicItemAdapter == null)
            dynamicItemAdapter = new FeedAdapterItem(0, 2, breakingNewsAdapter, -2);

        if (breakingNewsAdapter.getItemCount() > 0) {
            ShareHelper.debugLog(TAG, "updateTrendingFeedUI mMediaTrendingAdpater.getItemCount()");
            int position = feedAdapter.addDynamicItemWithNotifyChanged(dynamicItemAdapter);
            updateScrollPositionIfPositionInUp(position);
        } else {
            feedAdapter.removeDynamicItemWithNotify(dynamicItemAdapter);
        }
    }
}
