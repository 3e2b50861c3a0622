/*
 * Loads pages of videos through RequestSender and shows them in a RecyclerView via
 * YoutubeSearchAdapter, fetching more as the user scrolls. Each request stores its client packet
 * id in requestId. onReceivedMessage is registered with PacketQueueProcessor for actions 57 and 58
 * while the view exists, and accepts only replies whose id matches. An empty searchKey requests
 * the main list and any other key requests search results, with nextPageToken from the reply
 * carrying the paging. View changes are posted with runOnUiThread, and action-57 results also go
 * into a static cache that doSearch("") restores without a request.
 */
package com.lantazo.messenger.youtube;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.ringidvideos.model.VideoItem;
import com.lantazo.ringidvideos.util.ImageLoader;
import com.lantazo.utils.ApiKeys;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;

import java.util.ArrayList;

import org.json.JSONObject;

public class YoutubeSearchFragment extends Fragment implements PacketListener {
    private Activity activity;
    private YoutubeSearchAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RelativeLayout progressView;

    private ArrayList<VideoItem> videos = new ArrayList<>();
    private boolean loading;
    /**
     * With visibleThreshold 1, the next page loads once the last visible row is within one of the
     * end. For example, with 20 rows and row 19 visible, 20 - 1 <= 19 holds.
     */
    int totalItemCount, visibleThreshold = 1, lastVisiblePosition;

    /**
     * Stops scroll loads until doSearch with a different query resets it.
     */
    private boolean endReached = false;
    private String searchKey = "";
    /**
     * Restored into searchKey when a search returns "No data found".
     */
    private String previousSearchKey = "";
    private String nextPageToken = "";
    private String requestId = "";

    /**
     * Static, so it is shared by every instance and guarded with synchronized. It holds only
     * action-57 results, without duplicate video ids.
     */
    private static ArrayList<VideoItem> cachedVideos = new ArrayList<>();

    private int[] searchActions = {57, 58};


    public YoutubeSearchFragment() {
        // activity is still null at construction. initUI replaces this adapter with one built
        // after attach.
        adapter = new YoutubeSearchAdapter(activity, videos, "");
    }

    private void requestVideos() {
        // The page token goes with either request. The value 4 is passed through as is.
        if (searchKey.isEmpty()) {
            requestId = RequestSender.mainViralVideos("YoutubeSearchFragment", nextPageToken);
        } else {
            requestId = RequestSender.searchViralVideos("YoutubeSearchFragment", nextPageToken, 4, searchKey);
        }
    }

    private void initUI(View view) {
        recyclerView = view.findViewById(R.id.rv_youtube_videos);
        progressView = view.findViewById(R.id.progressRing);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        // A new adapter is made on each view creation over the same videos list, so rows survive a
        // view rebuild.
        adapter = new YoutubeSearchAdapter(activity, videos, "");
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolling can trigger a load.
                if (dy > 0) //check for scroll down
                {
                    totalItemCount = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                    // The loading flag keeps a second request from starting while one is pending.
                    if (!loading && !endReached) {
                        if ((totalItemCount - visibleThreshold) <= (lastVisiblePosition)) {
                            loadNextPage();
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // The first page for the current searchKey is requested whenever the view is created.
        loadNextPage();
    }

    public void doSearch(String query) {
        // An identical query is ignored. query must be non-null.
        if (!query.equals(searchKey)) {
            endReached = false;
            previousSearchKey = searchKey;
            searchKey = query;
            // Clearing the token makes the new query start from its first page.
            nextPageToken = "";

            // An empty query with a filled cache is served locally. Clearing requestId makes any
            // reply still in flight fail the id check.
            if (searchKey.isEmpty() && !cachedVideos.isEmpty()) {
                if(videos==null)
                    videos = new ArrayList<>();
                requestId = "";
                videos.clear();
                synchronized (cachedVideos) {
                    videos.addAll(cachedVideos);
                }
                if (adapter == null)
                    adapter = new YoutubeSearchAdapter(activity, videos, searchKey);
                adapter.notifyDataSetChanged();
                adapter.setmSearchToken(searchKey);
            } else {
                loadNextPage();
            }
        }
    }

    /**
     * Clears the loading flag and hides the spinner. progressView must exist by then.
     */
    void hideProgress() {
        loading = false;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    void loadNextPage() {
        loading = true;
        // The spinner is skipped if the view is not built yet, but the request is still sent.
        if (progressView != null)
            progressView.setVisibility(View.VISIBLE);
        requestVideos();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.youtube_search_layout, container, false);
        // Registration follows the view's lifetime and is undone in onDestroyView, so no replies
        // arrive once the view is gone.
        PacketQueueProcessor.getInstance().addActionReceiveListener(searchActions, this);
        initUI(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(searchActions, this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onReceivedMessage(Packet p) {
        try {
            int action = p.getAction();
            int checkByte = p.getCheckByte();
            // Packets with a checkByte above 1 are skipped entirely, including the hideProgress
            // call.
            if (checkByte <= 1) {
                JSONObject jsonObject = p.getJsonObject();
                if (action == 57 || action == 58) {
                    // Replies to any request other than the latest one are dropped.
                    if (p.getClientPacketID().equals(requestId)) {
                        if (jsonObject.getBoolean(ApiKeys.success)) {
                            // schPm names the query a reply belongs to. If it equals the adapter's
                            // token, the page is appended. If not, the list is replaced and
                            // scrolled to the top. For example, with the adapter on "cats", a
                            // reply for "dogs" replaces the rows.
                            String token = jsonObject.has("schPm") ? jsonObject.getString("schPm") : "";
                            final ArrayList<VideoItem> results = ImageLoader.parseYTVideoDTOList_SERVER(jsonObject, videos);
                            if(jsonObject.has("pvt"))
                                nextPageToken = jsonObject.getString("pvt");
                            else
                                nextPageToken = "";
                            if (results.size() > 0) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (token.equals(adapter.getmSearchToken())) {
                                            adapter.addItems(results);
                                            adapter.updateNextPageToken(nextPageToken);
                                        } else {
                                            videos.clear();
                                            videos.addAll(results);
                                            adapter.notifyDataSetChanged();
                                            adapter.setmSearchToken(token);
                                            recyclerView.scrollToPosition(0);
                                        }
                                        progressView.setVisibility(View.GONE);
                                    }
                                });

                                // Only action-57 results are cached, and isExist keeps each video
                                // id in the cache once.
                                if (action == 57) { // caching videos
                                    synchronized (cachedVideos) {
                                        for (int i = 0; i < results.size(); i++) {
                                            if (!ImageLoader.isExist(results.get(i).getVideoID(), cachedVideos))
                                                cachedVideos.add(results.get(i));
                                        }
                                    }
                                }
                            }
                        } else {
                            // A "No data found" reply ends scroll loading and puts the previous
                            // key back. For example, after "cats" and then an empty search for
                            // "xyzq", searchKey returns to "cats", so calling doSearch("xyzq")
                            // again sends a new request.
                            if (jsonObject.has("mg") && jsonObject.getString("mg").equalsIgnoreCase("No data found")) {
                                endReached = true;
                                searchKey = previousSearchKey;
                            }

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressView.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }
                // Runs for every packet that passes the checkByte test, matched or not, so loading
                // is cleared even by a reply to another request.
                hideProgress();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Empties the list and the token, so the next reply replaces the rows instead of appending.
     */
    public void onSearchTextCleared(){
        adapter.removeAllItems();
        adapter.setmSearchToken("");
    }

    /**
     * Sets the key without loading or resetting the page token. A later doSearch with the same
     * text is then ignored.
     */
    public void setSearchKey(String key){
        searchKey = key;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

}
