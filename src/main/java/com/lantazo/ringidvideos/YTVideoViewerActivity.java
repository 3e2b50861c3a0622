/*
 * Hosts a swipeable pager of video pages built from the list in the intent, and grows that list
 * page by page from server answers. The two start methods pack the extras that onCreate reads
 * back. onCreate registers for the server actions, and requestMore sends at most one request at a
 * time, marking it in pendingRequestId. onReceivedMessage matches each answer to that id, keeps
 * only videos not already listed, stores the next page token and appends the videos on the UI
 * thread. onPlayEnd advances the pager, and onDestroy unregisters the listener added in onCreate.
 */
package com.lantazo.ringidvideos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringidvideos.adapters.ViralPagerAdapter;
import com.lantazo.ringidvideos.callback.PlayEndListener;
import com.lantazo.ringidvideos.model.VideoItem;
import com.lantazo.ringidvideos.util.ImageLoader;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.localization.LocalizedActivity;

import org.json.JSONObject;

import java.util.ArrayList;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

/**
 * Plays YouTube videos one page each, swiping between them. Opened with a list and a position, or
 * for one video by id; opened for a page with no video id it plays the viral videos. When
 * loading more is allowed and the last page is reached, the next page of the same list (main
 * viral list, or the search for the category) is requested with the page token.
 */
public class YTVideoViewerActivity extends LocalizedActivity implements PacketListener, PlayEndListener {
    private static final String TAG = "YTVideoViewerActivity";
    private static final String EXTRA_VIDEO_LIST = "extra_video_list";
    private static final String EXTRA_POSITION = "extra_position";
    private static final String EXTRA_PAGE_TOKEN = "extra_page_token";
    private static final String EXTRA_LOAD_MORE = "extra_load_more";
    private static final String EXTRA_CATEGORY = "extra_category";
    private static final String EXTRA_VIRAL_MODE = "extra_viral_mode";
    private static final String EXTRA_ROOM_ID = "extra_room_id";
    private static final String EXTRA_PROFILE = "extra_profile";

    /**
     * Server actions this activity listens for; the same array goes to the add call in onCreate
     * and the remove call in onDestroy, so both name the same set.
     */
    private final int[] viralActions = new int[] { 57, 58 };
    private final ArrayList<VideoItem> videoList = new ArrayList<>();
    private ViewPager viewPager;
    private ViralPagerAdapter adapter;
    /**
     * Token for the next page, sent with each request and replaced by the "pvt" value of each
     * successful answer; "" when there is none.
     */
    private String pageToken = "";
    /**
     * Empty selects the main viral list in requestMore; any other value selects the search for
     * this category.
     */
    private String category = "";
    /**
     * Gate for requestMore: taken from the intent, and cleared for good once an answer fails or
     * carries no further page token.
     */
    private boolean loadMore;
    /**
     * Client packet id of the request in flight, or "" when there is none; it keeps requestMore to
     * one request at a time and lets onReceivedMessage ignore answers to other requests.
     */
    private String pendingRequestId = "";

    public static void startVideoViewerActivity(Activity activity, ArrayList<VideoItem> videoList, int position, String nextPageToken,
            boolean loadMore, String category, boolean isViralMode) {
        Intent intent = new Intent(activity, YTVideoViewerActivity.class);
        // The list is copied before it goes into the intent, so later changes to the caller's list
        // do not reach the extra.
        intent.putExtra(EXTRA_VIDEO_LIST, new ArrayList<>(videoList));
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_PAGE_TOKEN, nextPageToken);
        intent.putExtra(EXTRA_LOAD_MORE, loadMore);
        intent.putExtra(EXTRA_CATEGORY, category);
        intent.putExtra(EXTRA_VIRAL_MODE, isViralMode);
        activity.startActivity(intent);
    }

    /**
     * One video by its id; with an empty id, the viral videos shown for the page (roomId, profile).
     */
    public static void startVideoViewerActivityForSingleItem(String videoId, Activity activity, long roomId, BasicProfile profile) {
        Intent intent = new Intent(activity, YTVideoViewerActivity.class);
        ArrayList<VideoItem> list = new ArrayList<>();
        if (!TextUtils.isEmpty(videoId)) {
            VideoItem item = new VideoItem();
            item.setVideoID(videoId);
            list.add(item);
        } else {
            // No id means no item: the list goes out empty with loadMore set, so onCreate finds an
            // empty list and requests the first page at once.
            intent.putExtra(EXTRA_LOAD_MORE, true);
        }
        intent.putExtra(EXTRA_VIDEO_LIST, list);
        intent.putExtra(EXTRA_ROOM_ID, roomId);
        intent.putExtra(EXTRA_PROFILE, profile);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Unchecked cast; both start methods write this extra as an ArrayList of VideoItem, and it
        // is null when the activity was started without it.
        ArrayList<VideoItem> list = (ArrayList<VideoItem>) intent.getSerializableExtra(EXTRA_VIDEO_LIST);
        if (list != null) {
            videoList.addAll(list);
        }
        // Missing strings become "", so the isEmpty checks in requestMore and onReceivedMessage
        // need no null test.
        pageToken = intent.getStringExtra(EXTRA_PAGE_TOKEN) != null ? intent.getStringExtra(EXTRA_PAGE_TOKEN) : "";
        category = intent.getStringExtra(EXTRA_CATEGORY) != null ? intent.getStringExtra(EXTRA_CATEGORY) : "";
        loadMore = intent.getBooleanExtra(EXTRA_LOAD_MORE, false);

        viewPager = new ViewPager(this);
        // Fragment pages are added into the pager by its view id, so a pager built in code needs
        // one.
        viewPager.setId(View.generateViewId());
        setContentView(viewPager);
        // The adapter is given the activity's own videoList instance and this activity as its
        // PlayEndListener.
        adapter = new ViralPagerAdapter(getSupportFragmentManager(), videoList, this);
        viewPager.setAdapter(adapter);
        int position = intent.getIntExtra(EXTRA_POSITION, 0);
        // An out-of-range position, such as 5 for a 3-item list or any position with an empty
        // list, is ignored, and the pager stays on page 0.
        if (position >= 0 && position < videoList.size()) {
            viewPager.setCurrentItem(position, false);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Reaching the last page, e.g. page 9 of 10 items, asks for the next page;
                // requestMore drops the call itself when loading is off or a request is pending.
                if (position == videoList.size() - 1) {
                    requestMore();
                }
            }
        });

        // Registered before the first request below, so its answer cannot arrive while nothing is
        // listening.
        PacketQueueProcessor.getInstance().addActionReceiveListener(viralActions, this);
        // An empty start list, as from the single-item opener with no id, gets its first page
        // straight away, since no page selection will fire.
        if (videoList.isEmpty()) {
            requestMore();
        }
    }

    private void requestMore() {
        // Returns without sending when loading is off or an answer is still awaited; a send only
        // sets pendingRequestId, and the answer comes back through onReceivedMessage.
        if (!loadMore || !TextUtils.isEmpty(pendingRequestId)) {
            return;
        }
        if (TextUtils.isEmpty(category)) {
            pendingRequestId = RequestSender.mainViralVideos(TAG, pageToken);
        } else {
            pendingRequestId = RequestSender.searchViralVideos(TAG, pageToken, 4, category);
        }
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            // Answers to any other request, and packets whose check byte is above 1, are dropped
            // here without touching pendingRequestId.
            if (packet.getCheckByte() > 1 || !packet.getClientPacketID().equals(pendingRequestId)) {
                return;
            }
            // Cleared before the answer is read, so a parse failure below still leaves requestMore
            // free to try again.
            pendingRequestId = "";
            JSONObject jsonObject = packet.getJsonObject();
            if (!jsonObject.getBoolean(ApiKeys.success)) {
                loadMore = false;
                return;
            }
            // Filtered against the current list, so videos already shown and repeats within the
            // answer are left out.
            final ArrayList<VideoItem> more = ImageLoader.parseYTVideoDTOList_SERVER(jsonObject, videoList);
            pageToken = jsonObject.optString("pvt", "");
            // Without a further page token there is nothing more to ask for.
            if (TextUtils.isEmpty(pageToken)) {
                loadMore = false;
            }
            // The list behind the adapter is changed only on the UI thread, and the adapter is
            // told of the change right after.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoList.addAll(more);
                    adapter.setAddItems(videoList);
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    @Override
    public void onLocalDataReceived(int callFor, Object object) {
    }

    /**
     * A finished video moves on to the next one.
     */
    @Override
    public void onPlayEnd() {
        // On the last page it stays put; e.g. with 10 items, page 9 does not move.
        if (viewPager.getCurrentItem() < videoList.size() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the same actions and listener registered in onCreate, so the processor stops
        // calling into a destroyed activity.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(viralActions, this);
        super.onDestroy();
    }
}
