/*
 * Shows, in a drag-to-dismiss panel, the people who shared a status or a media item, loading them
 * from the server one page at a time. onCreate reads the ids from the launching intent, registers
 * for packet replies and sends the first request through requestShareList. Replies reach
 * onReceivedMessage off the UI thread; matching ones are parsed into profiles and passed to
 * updateUILikeList on the UI thread, which merges them without duplicates and refreshes
 * ShareListAdapter. The "more" link sends the next request using the pagination id saved from the
 * last complete reply, and onTouch lets the user drag the panel down to close it.
 */
package com.lantazo.newsfeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.baseclasses.Profile;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.likecomment.LikeFragment;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.FriendUtils;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.UserRoleLoader;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.widgets.ProfileImageView;

import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens both for server packets whose action is in actionCodes and for touches on the root
 * layout, which drive the drag-to-close gesture.
 */
public class BookShareListActivity extends LocalizedActivity implements PacketListener, View.OnTouchListener {

    /**
     * Exactly one target is chosen: a null contentId means the list is for the status itself,
     * otherwise for the media item contentId within statusId.
     */
    String statusId;
    String contentId;
    /**
     * Server-side share count taken from the intent; it decides whether the "more" link is
     * offered, by comparison with how many profiles are loaded.
     */
    long totalShares = 0L;
    /**
     * Holds the userTableIds already in shareProfiles, so a profile that comes back in two replies
     * is listed only once.
     */
    Set<Long> shareUserIds;
    /**
     * Backing list for ShareListAdapter; it only grows, in arrival order, and is changed only in
     * updateUILikeList.
     */
    ArrayList<BasicProfile> shareProfiles;
    private RecyclerView recyclerView;
    ShareListAdapter adapter;
    private LinearLayoutManager layoutManager;
    TextView moreTextView;
    RelativeLayout topLayout;
    ImageButton closeButton;
    /**
     * Client packet id of the latest request; only replies carrying this id may move pagination
     * forward.
     */
    private String pendingPacketId;
    /**
     * Null until a complete reply supplies "npuuid"; each request sends the current value, so null
     * asks for the first page.
     */
    private String paginationId = null;
    /**
     * Collects the sequence tags of a multi-packet reply so the pagination id is adopted only once
     * every part has arrived.
     */
    private SequenceTracker sequenceTracker;
    private UserRoleDto roleDto = new UserRoleDto();
    private RelativeLayout rootLayout;
    /**
     * The same array is passed to add and remove the packet listener, so any code handled in
     * onReceivedMessage must be listed here too.
     */
    private int[] actionCodes = {115, 250, 24, 127, 327, 129, 329, 128, 328};
    private int screenHeight;
    private int dragOffset;
    int firstTouchY;
    private ProgressBar progressBar;
    /**
     * Bottom margin of the panel at ACTION_DOWN, restored whenever the drag ends or moves back
     * above its start.
     */
    private int savedBottomMargin = 0;
    private String logTag = "BookShareListActivity";


    /**
     * Without either id there is nothing to query, so the activity closes before registering any
     * listener or inflating views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_share_list_layout);
        Intent intent = getIntent();
        this.roleDto = UserRoleLoader.loadRoleIdFromIntent(roleDto, intent);
        statusId = intent.getStringExtra("extStatusId");
        contentId = intent.getStringExtra("extContentId");
        totalShares = intent.getLongExtra("extTotalShares", 0);
        ShareHelper.debugLog(logTag, "statusId " + statusId + " | contentId " + contentId + " | totalLikes " + totalShares);
        if (statusId == null && contentId == null) {
            finish();
            return;
        }
        // Registered before the first request is sent, so the reply to it cannot arrive unheard;
        // onDestroy removes it with the same codes.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        screenHeight = AppUtils.ScreenInfo.getInstance(this).realHeight;
        rootLayout = (RelativeLayout) findViewById(R.id.book_share_RL);
        rootLayout.setOnTouchListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.share_recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.share_comment_progressbar);
        progressBar.setVisibility(View.GONE);
        layoutManager = new LinearLayoutManager(BookShareListActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        moreTextView = (TextView) findViewById(R.id.book_share_more_textView);
        topLayout = (RelativeLayout) findViewById(R.id.book_share_top_RLayout);
        closeButton = (ImageButton) findViewById(R.id.book_share_btnCross);
        sequenceTracker = new SequenceTracker();
        shareProfiles = new ArrayList<>();
        shareUserIds = new HashSet<>();
        adapter = new ShareListAdapter(BookShareListActivity.this);
        recyclerView.setAdapter(adapter);

        // The endless-scroll hook does nothing here; further pages are requested only through the
        // "more" link.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int totalItemsCount) {
            }
        });

        // Initial state before any reply: the link is offered only when the intent reports more
        // than 10 shares; updateLoadMoreVisibility takes over once data or an error arrives.
        if (totalShares > 10) {
            moreTextView.setVisibility(View.VISIBLE);
        } else {
            moreTextView.setVisibility(View.GONE);
        }
        // Checks the network itself, so a tap while offline leaves the link visible and shows no
        // progress bar; otherwise the link is swapped for the spinner until the reply lands.
        moreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    AppUtils.checkNetworkToast(App.getContext());
                    return;
                }
                moreTextView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                requestShareList();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        requestShareList();
    }

    /**
     * Picks the status or the media request from contentId and stores the returned packet id for
     * matching replies. The sequence tracker is cleared after each send, so parts left over from
     * an earlier request cannot complete the new one.
     */
    private void requestShareList() {
        if (NetworkUtils.isConnectedToInternet(App.getContext())) {
            if (contentId == null) {
                pendingPacketId = RequestSender.sendShareListForStatusRequest(statusId, 2, 10, paginationId,
                        roleDto.getRoleId());
                sequenceTracker.resetSequences();
                ShareHelper.debugLog(logTag, "one");
            } else {
                pendingPacketId = RequestSender.sendShareListForMediaRequest(statusId, contentId, 2, 10, paginationId,
                        roleDto.getRoleId());
                sequenceTracker.resetSequences();
                ShareHelper.debugLog(logTag, "two");
            }
        } else {
            AppUtils.checkNetworkToast(App.getContext());
            ShareHelper.debugLog(logTag, "three");
        }
    }

    /**
     * Hides the spinner and offers the link only when fewer profiles are loaded than totalShares
     * and the caller reports success; for example 10 loaded of 25 keeps it visible, 25 of 25 hides
     * it.
     */
    private void updateLoadMoreVisibility(boolean isDataLoaded) {
        progressBar.setVisibility(View.GONE);
        if (shareProfiles.size() < totalShares && isDataLoaded) {
            moreTextView.setVisibility(View.VISIBLE);
            ShareHelper.debugLog(logTag, "I am visible " + shareProfiles.size());
        } else {
            moreTextView.setVisibility(View.GONE);
            ShareHelper.debugLog(logTag, "I am gone");
        }
    }

    /**
     * Delegates to LikeFragment.showShareListFragment with the same arguments; it does not itself
     * start this activity.
     */
    public static void startActivityForStatusShareList(Activity activityContext, String statusId, long totalShare, UserRoleDto roleDto) {
        LikeFragment.showShareListFragment(activityContext,  statusId,  totalShare,  roleDto);

    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
    }

    private void toast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLocalDataReceived(int actionID, Object data) {

    }

    /**
     * Runs on the packet thread: JSON is parsed here and every view change is posted with
     * runOnUiThread. Any JSONException, such as a missing key, drops the whole packet after
     * logging it.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            ShareHelper.debugLog(logTag, packet.getAction() + " :: " + packet.getJsonObject().toString());
            JSONObject object = packet.getJsonObject();
            switch (packet.getAction()) {
                // Accepted only when the reply's feed id equals statusId and this screen was
                // opened for a status, not a media item; replies for other posts are ignored.
                case 115: {
                    if (object.getBoolean(ApiKeys.success)) {
                        if (object.getString(ApiKeys.newsFeedId).equals(statusId) && contentId == null) {
                            final ArrayList<BasicProfile> profiles = new ArrayList<BasicProfile>();
                            String packetPaginationId = object.optString("npuuid", null);
                            if (object.has("shares")) {
                                JSONArray arrJson = object.getJSONArray("shares");
                                for (int i = 0; i < arrJson.length(); i++) {
                                    BasicProfile bProfile = BasicProfile.getBasicProfileFromJson(arrJson.getJSONObject(i));
                                    profiles.add(bProfile);
                                }
                            }
                            // Profiles from any matching reply are shown, but the next-page id
                            // advances only for the reply to the latest request and only once all
                            // its sequence parts have arrived.
                            if (packet.getClientPacketID() != null) {
                                if (packet.getClientPacketID().equals(pendingPacketId)) {
                                    sequenceTracker.processSequence(object.getString(ApiKeys.sequence));
                                    if (sequenceTracker.checkIfAllSequenceAvailable()) {
                                        paginationId = packetPaginationId;
                                    }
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
                        // On failure the server message, if any, is toasted; an rc of 18 hides the
                        // "more" link, while any other rc (0 when absent) re-offers it if profiles
                        // remain.
                        final String msg = object.has("mg") ? object.getString("mg") : null;
                        final int rc = object.optInt("rc", 0);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                updateLoadMoreVisibility(rc != 18 ? true : false);
                                if (msg != null) {
                                    toast(msg);
                                }
                            }
                        });
                    }
                    break;
                }
                // Media counterpart of the branch above: both the feed id and "cntntId" must
                // match, and a missing "cntntId" throws and discards the packet.
                case 250: {
                    if (object.getBoolean(ApiKeys.success)) {

                        String packetStatusId = object.getString(ApiKeys.newsFeedId);
                        String packetContentId = object.getString("cntntId");
                        if (packetStatusId.equals(statusId) && packetContentId.equals(contentId)) {
                            final ArrayList<BasicProfile> profiles = new ArrayList<BasicProfile>();
                            String packetPaginationId = object.optString("npuuid", null);
                            if (object.has("shares")) {
                                JSONArray arrJson = object.getJSONArray("shares");
                                for (int i = 0; i < arrJson.length(); i++) {
                                    BasicProfile bProfile = BasicProfile.getBasicProfileFromJson(arrJson.getJSONObject(i));
                                    profiles.add(bProfile);
                                }
                            }
                            if (packet.getClientPacketID() != null) {
                                if (packet.getClientPacketID().equals(pendingPacketId)) {
                                    sequenceTracker.processSequence(object.getString(ApiKeys.sequence));
                                    if (sequenceTracker.checkIfAllSequenceAvailable()) {
                                        paginationId = packetPaginationId;
                                    }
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
                        final String msg = object.has("mg") ? object.getString("mg") : null;
                        final int rc = object.optInt("rc", 0);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                updateLoadMoreVisibility(rc != 18 ? true : false);
                                if (msg != null) {
                                    toast(msg);
                                }
                            }
                        });
                    }
                    break;
                }
                // These actions only trigger a redraw of the list, so rows are rebound and re-read
                // friendship state from UserHelper.
                case 24:
                case 127:
                case 128:
                case 129:
                case 327:
                case 328:
                case 329: {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    break;
                }
                default:
                    break;
            }
        } catch (JSONException e) {
            ShareHelper.debugLog(logTag, "Exception->" + e);
        }
    }

    /**
     * Drag-to-dismiss on the root layout, which assumes its parent gives it
     * FrameLayout.LayoutParams. Returning true consumes every touch event that reaches the root
     * layout.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY() * 2;

        switch (event.getAction() & 0xFF) {
            case MotionEvent.ACTION_DOWN:
                FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                ShareHelper.errorLog("ERROR", " ACTION_DOWN " + event.getRawY() + " bottomMargin " + lParams.bottomMargin);
                dragOffset = Y - lParams.topMargin;
                // The raw screen Y at touch-down is the reference; during a move topMargin equals
                // how far the finger has travelled since then.
                firstTouchY = (int) event.getRawY();
                savedBottomMargin = lParams.bottomMargin;
                break;

            case MotionEvent.ACTION_UP:
                // Set Dialog Back To Original Position
                lParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                // Releasing at half the screen height or lower closes the screen; otherwise the
                // panel snaps back fully opaque with its saved bottom margin.
                if (lParams.topMargin >= screenHeight / 2) {
                    finish();
                } else {
                    view.setAlpha(1);
                    lParams.topMargin = 0;
                    lParams.bottomMargin = savedBottomMargin;
                    view.setLayoutParams(lParams);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                dragOffset = (int) Math.abs(event.getY() + dragOffset);
                layoutParams.topMargin = (int) event.getRawY() - firstTouchY;

                ShareHelper.errorLog("ERROR", " YY " + event.getRawY() + " firstY " + firstTouchY + " topMargin " + layoutParams.topMargin
                        + " _yDelta " + (firstTouchY - event.getRawY()));
                // Dragging down fades the panel linearly: with a 2000 px screen a 500 px drag
                // gives alpha 1 - 500/2000*2 = 0.5, reaching 0 at half the screen. Setting
                // bottomMargin to minus topMargin shifts the panel instead of shrinking it.
                if (layoutParams.topMargin > 0) {
                    view.setAlpha((float) layoutParams.topMargin / screenHeight * -2f + 1);
                    layoutParams.bottomMargin = -layoutParams.topMargin;
                    view.setLayoutParams(layoutParams);
                } else {
                    view.setAlpha(1);
                    layoutParams.topMargin = 0;
                    layoutParams.bottomMargin = savedBottomMargin;
                    view.setLayoutParams(layoutParams);
                }
                break;
        }
        return true;
    }

    /**
     * Must run on the UI thread since it touches views; callers post it through runOnUiThread. A
     * profile whose userTableId is already in shareUserIds is skipped, so the list keeps the first
     * copy it received.
     */
    public synchronized void updateUILikeList(ArrayList<BasicProfile> profiles) {
        for (int i = 0; i < profiles.size(); i++) {
            if (!shareUserIds.contains(profiles.get(i).getUserTableId())) {
                shareUserIds.add(profiles.get(i).getUserTableId());
                shareProfiles.add(profiles.get(i));
            }
        }
        recyclerView.scrollToPosition(shareUserIds.size());
        adapter.notifyDataSetChanged();
        // Called with true, so the link reappears whenever fewer profiles are held than
        // totalShares.
        updateLoadMoreVisibility(true);
    }

    /**
     * Reads shareProfiles from the enclosing activity directly, so it must only be notified after
     * that list changes on the UI thread.
     */
    private class ShareListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ShareListAdapter(Context c) {
            LayoutInflater.from(c);
        }

        @Override
        public int getItemCount() {
            if (shareProfiles != null) {
                return shareProfiles.size();
            }
            return 0;
        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ShareItemViewHolder viewHolder = (ShareItemViewHolder) holder;
            BasicProfile profile = shareProfiles.get(position);
            final long userTableId = profile.getUserTableId();
            String fullName = profile.getFullName();
            String imageUrl = profile.getProfileImageCrop();

            viewHolder.holderLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ProfileLauncher.startMainProfile(BookShareListActivity.this, userTableId, null);
                }
            });
            viewHolder.totalFriendsText.setVisibility(View.GONE);
            // Starts at 4 so a user with no local profile falls through to the add-friend branch
            // below; the user's own row sets 0 and hides the icon.
            int friendShipStatus = 4;

            if (UserHelper.getInstance(BookShareListActivity.this.getApplicationContext()).isMySelf(userTableId)) {
                Profile mySelf = UserHelper.getInstance(BookShareListActivity.this).getUserProfile();
                friendShipStatus = 0;
                ProfileImageUtils.setImageFromProfile(Glide.with(BookShareListActivity.this), viewHolder.profileImage,
                        mySelf.getProfileImagePathCrop(), mySelf.getFullName(), mySelf.getProfileColor());
            } else if (UserHelper.getInstance(BookShareListActivity.this.getApplicationContext()).hasProfile(userTableId)) {
                Profile profi = UserHelper.getInstance(BookShareListActivity.this).getFriendProfile(userTableId);
                friendShipStatus = profi.getFriendShipStatus();
                ProfileImageUtils.setImageFromProfile(Glide.with(BookShareListActivity.this), viewHolder.profileImage,
                        profi.getProfileImagePathCrop(), profi.getFullName(), profi.getProfileColor());
            } else {
                ProfileImageUtils.setImageFromProfile(Glide.with(BookShareListActivity.this), viewHolder.profileImage,
                        imageUrl, fullName, Profile.getProperProfileColor(userTableId, null));
            }
            viewHolder.nameText.setText(fullName);
            // Cleared first because view holders are recycled; otherwise a non-friend row could
            // show the id left by an earlier friend row.
            viewHolder.ringIdText.setText("");
            if(UserHelper.getInstance(BookShareListActivity.this.getApplicationContext()).isFriend(userTableId)){
                if(UserHelper.getInstance(BookShareListActivity.this.getApplicationContext()).getFriendProfile(userTableId).getUserIdentity()!=null){
                    viewHolder.ringIdText.setText(UserHelper.getInstance(BookShareListActivity.this.getApplicationContext()).getFriendProfile(userTableId).getUserIdentity());
                }
            }

            if (friendShipStatus == 0) {
                viewHolder.friendIcon.setVisibility(View.GONE);
            } else if (friendShipStatus == 1)// pending
            {
                viewHolder.friendIcon.setVisibility(View.VISIBLE);
                viewHolder.friendIcon.setImageResource(R.drawable.rng_add_send);
                viewHolder.friendIcon.setClickable(false);
            } else if (friendShipStatus == 2)// accept request
            {
                viewHolder.friendIcon.setVisibility(View.VISIBLE);
                viewHolder.friendIcon.setImageResource(R.drawable.rng_add_accept);
                viewHolder.friendIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (NetworkUtils.isConnectedToInternet(BookShareListActivity.this.getApplicationContext())) {
                            RequestSender.acceptFriend(logTag, userTableId);
                        } else {
                            toast(getResources().getString(R.string.check_network));
                        }
                    }
                });

            } else if (friendShipStatus == 3)// request ignore
            {
                viewHolder.friendIcon.setVisibility(View.VISIBLE);
                viewHolder.friendIcon.setImageResource(R.drawable.rng_add_ignore);
                viewHolder.friendIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        RequestSender.sendIgnoreFriendUpdate(logTag, userTableId);

                    }
                });

            } else
            {
                viewHolder.friendIcon.setVisibility(View.VISIBLE);
                viewHolder.friendIcon.setImageResource(R.drawable.rng_add_friend);
                viewHolder.friendIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (NetworkUtils.isConnectedToInternet(BookShareListActivity.this.getApplicationContext())) {
                            try {
                                // The confirmation dialog handles the actual request; any
                                // exception it throws is swallowed so the list stays usable.
                                FriendUtils.showFriendAddConfirmDialog(logTag, BookShareListActivity.this, userTableId);
                            } catch (Exception e) {
                            }
                        } else {
                            toast(getResources().getString(R.string.check_network));
                        }

                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_share_single_item, parent, false);
            return new ShareItemViewHolder(v);
        }


        /**
         * Uses the row position as its id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Looks up each row's views once at creation so binding does not search the layout again.
     */
    public static class ShareItemViewHolder extends RecyclerView.ViewHolder {
        public ProfileImageView profileImage;
        public TextView nameText;
        public TextView ringIdText;
        public TextView totalFriendsText;
        public ImageView friendIcon;
        public RelativeLayout holderLayout;

        public ShareItemViewHolder(View itemView) {

            super(itemView);
            holderLayout = (RelativeLayout) itemView.findViewById(R.id.share_relative_holder);
            profileImage = (ProfileImageView) itemView.findViewById(R.id.book_share_image);
            friendIcon = (ImageView) itemView.findViewById(R.id.book_share_isFriend);
            totalFriendsText = (TextView) itemView.findViewById(R.id.contact_friend_total_friend);
            nameText = (TextView) itemView.findViewById(R.id.book_share_name);
            ringIdText = (TextView) itemView.findViewById(R.id.book_share_ring_id);
        }
    }

}
