/*
 * Shows a scrollable list of the users who liked a status, a comment, an image or a media item,
 * and closes when swiped down. onCreate reads the target ids from the launching Intent and
 * registers for packet actions. It then sends the first like-fetch request through RequestSender.
 * Replies arrive in onReceivedMessage, are parsed into Profile objects and posted to the UI
 * thread, where updateUILikeList merges them without duplicates. Scrolling near the end of the
 * list fetches the next page until totalLikes rows are shown. LikeAdapter binds each liker's
 * avatar, name and a friend-action icon chosen from UserHelper's stored data.
 */
package com.lantazo.newsfeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.model.UserRoleDto;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ring.videoplayer.RingVideoPlayerActivity;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.FriendUtils;
import com.lantazo.utils.AppConstants;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.UserRoleLoader;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.widgets.ProfileImageView;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;
import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookLikeActivity extends LocalizedActivity implements PacketListener, View.OnTouchListener {

    /**
     * Tag passed to the debug and error logs here, and also to the RequestSender friend calls made
     * from a row.
     */
    public static String TAG = "BookLikeActivity";

    private RelativeLayout rootLayout;
    /**
     * Target ids read from the Intent; which of them are null picks the request branch in
     * loadLikes.
     */
    String statusId, contentId, commentId, imageId, mediaId;
    int feedType;
    private RecyclerView recyclerView;
    /**
     * Sorted set of user table ids already shown, used both to drop duplicate likers and to take
     * the paging cursor in getPagingUserId.
     */
    TreeSet<Long> likeUserIds;
    /**
     * Likers in the order they arrived; this list is the adapter's data and grows only through
     * updateUILikeList.
     */
    ArrayList<Profile> likeProfiles;
    private ProgressBar progressBar, loadMoreProgressBar;
    private LinearLayoutManager layoutManager;
    private Activity activity;
    private int itemCount;
    private int lastVisiblePosition;
    /**
     * True while a request is in flight, so the scroll listener does not send a second page
     * request; a reply or an offline check resets it.
     */
    private boolean loading;
    TextView moreTextView;

    int touchStartY;
    RelativeLayout topLayout;
    ImageButton closeButton;
    /**
     * totalLikes comes from the Intent and caps paging: no more pages are requested once the
     * adapter holds that many rows.
     */
    int totalLikes = 0, actType, sourceActivity = 0;
    private int dragOffset;
    /**
     * Real screen height in pixels; onTouch uses it for the fade rate and for the half-screen
     * dismiss threshold.
     */
    private int screenHeight;
    LikeAdapter likeAdapter;
    /**
     * Bottom margin the sheet had when the finger went down, restored whenever a drag snaps back.
     */
    private int savedBottomMargin = 0;
    Bitmap loadingBitmap;
    /**
     * Number of rows from the end at which the next page is requested.
     */
    private int loadThreshold = 2;
    /**
     * Counts scroll-triggered page loads; only from the second such load on is the footer spinner
     * shown.
     */
    private int pageCount = 0;
    private UserRoleDto roleDto = new UserRoleDto();

    /**
     * Packet actions this activity receives, registered in onCreate and removed in onDestroy with
     * the same array, so both calls must keep using this one field.
     */
    private int[] actionTypes = {92, 1116, 129, 128, 328, 445, 244, 245, 329, 127, 327, 444, 24};

    @Override
    public void onBackPressed() {
        // overridePendingTransition has to come right after finish so the closing slide-down
        // animation replaces the default one.
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_top_to_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate, since the window takes its theme while the
        // activity is being created.
        setTheme(R.style.BookCommentDialogTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_like_layout);
        overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.stay);
        activity = this;

        int deviceScreenWidth = getResources().getDisplayMetrics().widthPixels;
        int deviceScreenHeight = getResources().getDisplayMetrics().heightPixels;

        Intent intent = getIntent();
        // Fills roleDto from the Intent; its role id goes with every like-fetch request.
        roleDto = UserRoleLoader.loadRoleIdFromIntent(roleDto, intent);

        statusId = intent.getStringExtra("statusId");
        feedType = intent.getIntExtra("extFeedType", 0);
        contentId = intent.getStringExtra("contentId");
        commentId = intent.getStringExtra("commentId");
        totalLikes = intent.getIntExtra("totalLikes", 0);

        ShareHelper.debugLog(TAG, "total likes: " + totalLikes);

        imageId = intent.getStringExtra("imageId");

        mediaId = intent.getStringExtra("mediaId");

        sourceActivity = intent.getIntExtra("whichactivity", 0);

        actType = intent.getIntExtra("actType", 0);

        if (statusId == null && imageId == null && mediaId == null) {
            finish();
        }

        // Registered before any request is sent, so no reply can arrive before this listener
        // exists; onDestroy removes it.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionTypes, this);

        screenHeight = AppUtils.ScreenInfo.getInstance(this).realHeight;
        loadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.stk_loading);

        rootLayout = (RelativeLayout) findViewById(R.id.book_like_RL);
        rootLayout.setOnTouchListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.like_recyclerView);

        progressBar = (ProgressBar) findViewById(R.id.like_comment_progressbar);
        progressBar.setVisibility(View.VISIBLE);

        loadMoreProgressBar = (ProgressBar) findViewById(R.id.like_comment_load_more_progressbar);
        loadMoreProgressBar.setVisibility(View.GONE);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        moreTextView = (TextView) findViewById(R.id.book_like_more_textView);

        moreTextView.setVisibility(View.GONE);
        topLayout = (RelativeLayout) findViewById(R.id.book_like_top_RLayout);
        closeButton = (ImageButton) findViewById(R.id.book_like_btnCross);
        likeProfiles = new ArrayList<>();
        likeUserIds = new TreeSet<>();

        likeAdapter = new LikeAdapter(this);
        recyclerView.setAdapter(likeAdapter);

        // Paging trigger. For example, with 20 rows loaded, the last visible row at position 18
        // and a threshold of 2, 20 <= 18 + 2 holds, so a new page is fetched if totalLikes is
        // above 20 and no request is pending. The itemCount > 1 check keeps an empty or one-row
        // list from paging.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                itemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                if (itemCount > 1 && !loading && itemCount <= (lastVisiblePosition + loadThreshold) && itemCount < totalLikes) {
                    // The first scroll-triggered load leaves the footer spinner hidden; pageCount
                    // is still 0 at that point.
                    if (pageCount > 0) {
                        loadMoreProgressBar.setVisibility(View.VISIBLE);
                    }
                    pageCount++;
                    loadLikes();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_top_to_bottom);
            }
        });

        // A launch from the video player carries the media id in the imageId extra, so it is moved
        // to mediaId here. This has to run before the first loadLikes, which would otherwise take
        // the image branch.
        if (sourceActivity == RingVideoPlayerActivity.activityCode) {
            mediaId = imageId;
            imageId = null;
        }
        loadLikes();
    }

    /**
     * Paging cursor: direction 2 returns the smallest id already loaded, any other value the
     * largest. For ids {5, 9, 12} direction 2 gives 5. An empty set gives 0, which is what the
     * first request sends. Every call in this class passes 2.
     */
    private long getPagingUserId(int direction) {
        if(likeUserIds.isEmpty()) {
            return 0;
        }
        return direction == 2 ? likeUserIds.first() : likeUserIds.last();
    }

    /**
     * Picks one request from which target ids are set and sends it. The branches are tested in
     * order, so a comment id with a status or image id sends a comment-like fetch, and a media id
     * sends a status-like fetch for the media. When offline, each branch only shows a network
     * toast and the check after the chain clears loading and both spinners.
     */
    private void loadLikes() {
        try {
            loading = true;
            // Status likes: only statusId is set, and contentId goes with it as the content id.
            if (commentId == null && imageId == null && mediaId == null && statusId != null) //status like
            {
                if (NetworkUtils.isConnectedToInternet(App.getContext())) {

                    RequestSender.sendStatusLikeFetchRequest(statusId, contentId, feedType, getPagingUserId(2), 2, actType, roleDto.getRoleId());
                } else {
                    AppUtils.checkNetworkToast(App.getContext());
                }
                ShareHelper.debugLog(TAG, "one");
            } else if (commentId != null && imageId == null && mediaId == null && statusId != null) //comment like
            {
                if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                    RequestSender.sendCommentLikeFetchRequest(commentId, getPagingUserId(2), 2, roleDto.getRoleId());
                } else {
                    AppUtils.checkNetworkToast(App.getContext());
                }
                ShareHelper.debugLog(TAG, "two");
            } else if (commentId == null && imageId != null && mediaId == null) // image like
            {
                if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                    RequestSender.sendStatusLikeFetchRequest(statusId, imageId, feedType, getPagingUserId(2), 2, actType, roleDto.getRoleId());
                } else {
                    AppUtils.checkNetworkToast(App.getContext());
                }
                ShareHelper.debugLog(TAG, "three");
            } else if (commentId != null && imageId != null && mediaId == null) //comment like
            {
                if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                    RequestSender.sendCommentLikeFetchRequest(commentId, getPagingUserId(2), 2, roleDto.getRoleId());
                } else {
                    AppUtils.checkNetworkToast(App.getContext());
                }

                ShareHelper.debugLog(TAG, "four");
            } else if (commentId == null && mediaId != null) // media like
            {
                if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                    RequestSender.sendStatusLikeFetchRequest(statusId, mediaId, feedType, getPagingUserId(2), 2, 3, roleDto.getRoleId());
                } else {
                    AppUtils.checkNetworkToast(App.getContext());
                }
            } else if (commentId != null && mediaId != null) // comment like
            {
                if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                    RequestSender.sendCommentLikeFetchRequest(commentId, getPagingUserId(2), 2, roleDto.getRoleId());
                } else {
                    AppUtils.checkNetworkToast(App.getContext());
                }
            }
            // Offline, no reply will come, so loading and the spinners are reset here to let a
            // later scroll try again.
            if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                loading = false;
                progressBar.setVisibility(View.GONE);
                loadMoreProgressBar.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
        }

    }

    private void toast(String string) {
        Toast.makeText(this.getApplicationContext(), string, Toast.LENGTH_LONG).show();
    }


    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionTypes, this);
        super.onDestroy();

    }

    /**
     * Handles replies and update packets. Parsed data is built on the calling thread and handed to
     * runOnUiThread, so views and the adapter's lists change only on the UI thread. A
     * JSONException from any branch, such as a missing key read with getString, getLong or
     * getJSONArray, ends handling of that packet and is only logged.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            ShareHelper.debugLog(TAG, packet.getAction() + " :: " + packet.getJsonObject().toString());

            final JSONObject object = packet.getJsonObject();
            int action = packet.getAction();
            switch (action) {
                case 92:
                    if (object.getBoolean(AppConstants.SUCCESS)) {
                        // When both are present, nfId overrides cntntId. If neither is present,
                        // the empty string matches no target, so the reply is dropped.
                        String feedId = "";
                        if (object.has("cntntId")) {
                            feedId = object.getString("cntntId");
                        }
                        if (object.has("nfId")) {
                            feedId = object.getString("nfId");
                        }

                        // Applied only when this screen shows status or image likes (commentId is
                        // null) and the reply is for the same item, so replies meant for another
                        // screen are ignored.
                        if ((feedId.equals(statusId) || feedId.equals(imageId)) && commentId == null) {
                            final ArrayList<Profile> profiles = new ArrayList<>();
                            // A successful reply without a likes array still goes to
                            // updateUILikeList with an empty list, which clears loading and hides
                            // the spinners.
                            if (object.has(AppConstants.LIKES)) {
                                JSONArray likeArray = object.getJSONArray(AppConstants.LIKES);
                                for (int i = 0; i < likeArray.length(); i++) {
                                    JSONObject likeObject = likeArray.getJSONObject(i);
                                    Profile profile = new Profile();
                                    profile.setFirstName(likeObject.getString(AppConstants.FIRST_NAME));
                                    profile.setUserTableId(likeObject.getLong("utId"));
                                    // A missing profile image URL becomes an empty string rather
                                    // than causing an exception.
                                    profile.setImagePath(likeObject.optString(AppConstants.PROFILE_IMAGE_URL, ""));

                                    profiles.add(profile);
                                }
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateUILikeList(profiles);
                                }
                            });
                        }
                    } else {
                        if (object.has("mg")) {
                            object.getString("mg");
                        }
                        // On a failed reply the spinners are hidden and loading is cleared, so
                        // scrolling can request the page again.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                progressBar.setVisibility(View.GONE);
                                loadMoreProgressBar.setVisibility(View.GONE);
                                loading = false;
                            }
                        });

                    }
                    break;
                case 1116:
                    if (object.getBoolean(AppConstants.SUCCESS)) {
                        // Comment-like replies are applied only when their comment id matches this
                        // screen's commentId. Here the likes array is required, and a missing one
                        // raises JSONException.
                        if (object.getString(AppConstants.COMMENT_ID).equals(commentId)) {

                            JSONArray likeArray = object.getJSONArray(AppConstants.LIKES);
                            final ArrayList<Profile> profiles = new ArrayList<>();
                            for (int i = 0; i < likeArray.length(); i++) {
                                JSONObject likeObject = likeArray.getJSONObject(i);
                                Profile profile = new Profile();
                                profile.setFirstName(likeObject.getString(AppConstants.FIRST_NAME));
                                profile.setUserTableId(likeObject.getLong("utId"));
                                profile.setImagePath(likeObject.optString(AppConstants.PROFILE_IMAGE_URL, ""));
                                profiles.add(profile);
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateUILikeList(profiles);
                                }
                            });
                        }
                    } else {
                        if (object.has("mg")) {
                            // The server message, if any, is shown as a toast before the spinners
                            // are reset.
                            FeedActions.runOnUiToast(this, object.getString("mg"));
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                loadMoreProgressBar.setVisibility(View.GONE);
                                loading = false;
                            }
                        });
                    }
                    break;
                case 1384:
                    if (object.getBoolean(AppConstants.SUCCESS)) {
                        final String feedId = object.getString("nfId");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (feedId.equals(statusId)) {
                                    if (commentId == null) {

                                    }
                                }
                            }
                        });
                    }
                    break;
                case 24:
                case 127:
                case 128:
                case 129:
                case 244:
                case 245:
                case 327:
                case 328:
                case 329:
                case 444:
                case 445:
                    // These actions only rebind the visible rows. onBindViewHolder reads
                    // friendship state from UserHelper on every bind, so icons pick up any change
                    // it holds.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            likeAdapter.notifyDataSetChanged();
                        }
                    });
                    break;
            }

        } catch (JSONException e) {
            ShareHelper.debugLog(TAG, "Exception->" + e);
        }
    }

    // Dragging the sheet down fades it out; releasing past half the screen height closes it
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw coordinates are in screen space, so the drag distance does not shift as the view
        // itself moves.
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY() * 2;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The cast assumes the touched view sits in a FrameLayout; a different parent
                // would raise ClassCastException.
                FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams)
                        v.getLayoutParams();


                ShareHelper.errorLog("ERROR", " ACTION_DOWN " + event.getRawY() + " bottomMargin " + lParams.bottomMargin);

                dragOffset = Y - lParams.topMargin;
                // Start of the drag in raw screen Y; MOVE measures the sheet's offset from this.
                touchStartY = (int) event.getRawY();
                savedBottomMargin = lParams.bottomMargin;
                break;
            case MotionEvent.ACTION_UP:

                lParams = (FrameLayout.LayoutParams)
                        v.getLayoutParams();
                // Releasing with the top margin at or past half the screen height closes the
                // activity. For example, on a 2000-pixel screen a release after a 1000-pixel drag
                // finishes and a 600-pixel drag snaps back.
                if (lParams.topMargin >= screenHeight / 2) {
                    finish();
                } else {
                    v.setAlpha(1f);
                    lParams.topMargin = 0;
                    lParams.bottomMargin = savedBottomMargin;
                    v.setLayoutParams(lParams);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:

                float alpha = 1;
                lParams = (FrameLayout.LayoutParams)
                        v.getLayoutParams();
                dragOffset = (int) Math.abs(event.getY() + dragOffset);
                // The top margin follows the finger: dragging 300 pixels down gives a top margin
                // of 300.
                lParams.topMargin = (int) event.getRawY() - touchStartY;

                ShareHelper.errorLog("ERROR", " YY " + event.getRawY() + " firstY " + touchStartY + " topMargin " + lParams.topMargin + " _yDelta " + (touchStartY - event.getRawY()));
                // A downward drag moves the sheet down and fades it at twice the drag fraction. On
                // a 2000-pixel screen a 500-pixel drag gives alpha 1 - 2 * 0.25 = 0.5, and at 1000
                // pixels the sheet is fully transparent. The bottom margin is set to minus the top
                // margin so the sheet keeps its height while it moves.
                if (lParams.topMargin > 0) {
                    alpha = (lParams.topMargin / (float) screenHeight);

                    v.setAlpha((1 - (alpha * 2)));
                    lParams.bottomMargin = -lParams.topMargin;
                    v.setLayoutParams(lParams);
                } else {
                    // An upward drag is clamped back to the resting position, so the sheet never
                    // moves above its start.
                    v.setAlpha(1f);
                    lParams.topMargin = 0;
                    lParams.bottomMargin = savedBottomMargin;
                    v.setLayoutParams(lParams);
                }

                break;
        }

        // Consuming every event makes sure the later MOVE and UP events of the same gesture reach
        // this listener.
        return true;
    }

    /**
     * Merges a page of likers, keeping only user ids not seen before. For example, with ids {3, 7}
     * loaded and incoming ids [7, 9], only 9 is added and the list grows from 2 to 3 rows.
     * Clearing loading here lets the scroll listener ask for the next page. It is synchronized and
     * called from runOnUiThread.
     */
    public synchronized void updateUILikeList(ArrayList<Profile> likerList) {
        loading = false;
        for (int i = 0; i < likerList.size(); i++) {
            if (!likeUserIds.contains(likerList.get(i).getUserTableId())) {
                likeUserIds.add(likerList.get(i).getUserTableId());
                likeProfiles.add(likerList.get(i));
            }
        }
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
        if (loadMoreProgressBar.getVisibility() == View.VISIBLE) {
            loadMoreProgressBar.setVisibility(View.GONE);
        }
        // Scrolls toward the end of the merged list.
        recyclerView.scrollToPosition(likeUserIds.size());
        likeAdapter.notifyDataSetChanged();

        ShareHelper.debugLog(TAG, "totalLikes : " + totalLikes + " likeArrayList.size(): " + likeProfiles.size());
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {

    }

    private class LikeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public LikeAdapter(Context context) {
            LayoutInflater mInflater;
            mInflater = LayoutInflater.from(context);

        }

        @Override
        public int getItemCount() {
            // The null check lets the adapter report zero rows if it is asked before likeProfiles
            // is created.
            return likeProfiles != null ? likeProfiles.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LikeViewHolder likeViewHolder = (LikeViewHolder) holder;
            // Friendship state that picks the icon below: 0 for the current user, the stored value
            // for a profile UserHelper holds, and 4, which reaches the default add-friend case,
            // for anyone else.
            int friendShipStatus = 0;

            Profile profile = likeProfiles.get(position);
            final long userTableId = profile.getUserTableId();
            final String firstName = profile.getFirstName();
            String profileImage = profile.getProfileImagePathCrop();

            // Tapping a row opens that user's main profile by user table id.
            likeViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProfileLauncher.startMainProfile(BookLikeActivity.this, userTableId, null);
                }
            });

            likeViewHolder.totalFriendsText.setVisibility(View.GONE);

            // The avatar source depends on what UserHelper knows: the current user's own stored
            // profile, a stored profile for this id, or else the image path, first name and an
            // id-derived color from the like reply.
            if (UserHelper.getInstance(BookLikeActivity.this.getApplicationContext()).isMySelf(userTableId)) {
                ShareHelper.debugLog(TAG, "hoise");
                friendShipStatus = 0;
                Profile storedProfile = UserHelper.getInstance(BookLikeActivity.this.getApplicationContext()).getUserProfile();
                ProfileImageUtils.setImageFromProfile(com.bumptech.glide.Glide.with(activity), likeViewHolder.profileImage, storedProfile.getProfileImagePathCrop(), storedProfile.getFullName(), storedProfile.getProfileColor());

            } else if (UserHelper.getInstance(BookLikeActivity.this.getApplicationContext()).hasProfile(userTableId)) {
                Profile storedProfile = UserHelper.getInstance(BookLikeActivity.this.getApplicationContext()).getFriendProfile(userTableId);
                friendShipStatus = storedProfile.getFriendShipStatus();
                ProfileImageUtils.setImageFromProfile(com.bumptech.glide.Glide.with(activity), likeViewHolder.profileImage, storedProfile.getProfileImagePathCrop(), storedProfile.getFullName(), storedProfile.getProfileColor());

            } else {
                friendShipStatus = 4;
                ProfileImageUtils.setImageFromProfile(com.bumptech.glide.Glide.with(activity), likeViewHolder.profileImage, profileImage, firstName, Profile.getProperProfileColor(userTableId, null));
            }
            // The name always comes from the like reply, even when a stored profile supplied the
            // avatar.
            likeViewHolder.nameText.setText(firstName);
            // The identity line is filled only for friends with a stored identity. Otherwise it is
            // set to an empty string, so a recycled row does not keep the previous user's text.
            if (UserHelper.getInstance(BookLikeActivity.this.getApplicationContext()).isFriend(userTableId) && UserHelper.getInstance(BookLikeActivity.this.getApplicationContext()).getFriendProfile(userTableId).getUserIdentity() != null) {
                likeViewHolder.ringIdText.setText(UserHelper.getInstance(BookLikeActivity.this.getApplicationContext()).getFriendProfile(userTableId).getUserIdentity());
            } else {
                likeViewHolder.ringIdText.setText("");
            }
            // While shareTypeCopyLink is 8, the friend icon and follow text are hidden for every
            // row, whatever the friendship state.
            if (ShareHelper.shareTypeCopyLink == 8) {
                likeViewHolder.friendIcon.setVisibility(View.GONE);
                likeViewHolder.followText.setVisibility(View.GONE);
            } else {
                likeViewHolder.friendIcon.setVisibility(View.VISIBLE);

                switch (friendShipStatus) {
                    case 0:
                        likeViewHolder.friendIcon.setVisibility(View.GONE);
                        break;
                    case 1:
                        likeViewHolder.friendIcon.setVisibility(View.VISIBLE);
                        likeViewHolder.friendIcon.setImageResource(R.drawable.rng_friends);
                        likeViewHolder.friendIcon.setClickable(false);
                        break;
                    case 2:
                        likeViewHolder.friendIcon.setVisibility(View.VISIBLE);
                        likeViewHolder.friendIcon.setImageResource(R.drawable.rng_accept_friend);
                        // Sends the accept request only when online; otherwise it shows a network
                        // toast.
                        likeViewHolder.friendIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (NetworkUtils.isConnectedToInternet(BookLikeActivity.this.getApplicationContext())) {
                                    RequestSender.acceptFriend(TAG, userTableId);
                                } else {
                                    toast(getResources().getString(R.string.check_network));
                                }
                            }
                        });
                        break;
                    case 3:
                        likeViewHolder.friendIcon.setVisibility(View.VISIBLE);
                        likeViewHolder.friendIcon.setImageResource(R.drawable.rng_ignore_friend);
                        likeViewHolder.friendIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Sends the ignore update without first checking the network.
                                RequestSender.sendIgnoreFriendUpdate(TAG, userTableId);
                            }
                        });
                        break;
                    default:
                        likeViewHolder.friendIcon.setVisibility(View.VISIBLE);
                        likeViewHolder.friendIcon.setImageResource(R.drawable.rng_add_friend);
                        likeViewHolder.friendIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (NetworkUtils.isConnectedToInternet(BookLikeActivity.this.getApplicationContext())) {
                                    try {
                                        // Opens the add-friend confirmation dialog; any exception
                                        // it throws is caught here.
                                        FriendUtils.showFriendAddConfirmDialog(TAG, BookLikeActivity.this, userTableId);
                                    } catch (Exception ex) {
                                    }
                                } else {
                                    toast(getResources().getString(R.string.check_network));
                                }
                            }
                        });
                        break;
                }
            }

        }

        @Override
        public LikeViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View view = inflater.inflate(R.layout.book_like_single_item, viewGroup, false);
            return new LikeViewHolder(view);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    /**
     * Holds one row's views, found once when the holder is created so binding does not look them
     * up again.
     */
    public static class LikeViewHolder extends RecyclerView.ViewHolder {
        public ImageView friendIcon;
        public ProfileImageView profileImage;
        public TextView nameText, ringIdText, totalFriendsText, followText;
        public RelativeLayout container;

        public LikeViewHolder(View rootView) {
            super(rootView);
            container = (RelativeLayout) rootView.findViewById(R.id.relative_holder);
            profileImage = (ProfileImageView) rootView.findViewById(R.id.book_like_image);
            friendIcon = (ImageView) rootView.findViewById(R.id.book_like_isFriend);
            totalFriendsText = (TextView) rootView.findViewById(R.id.contact_friend_total_friend);
            nameText = (TextView) rootView.findViewById(R.id.book_like_name);
            ringIdText = (TextView) rootView.findViewById(R.id.book_like_ring_id);
            followText = (TextView) rootView.findViewById(R.id.like_follow_text);
        }
    }

}
