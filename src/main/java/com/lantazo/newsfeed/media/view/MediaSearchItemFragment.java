/*
 * Shows paged media search results for one search text in a list. Search requests go out through
 * MediaRequests when the fragment becomes visible with no results and when scrolling reaches the
 * end. Responses with action 278 come back through the packet queue, which the fragment listens to
 * only between onResume and onPause. Each response is checked against the current text, merged
 * with the download state from DownloadManager, de-duplicated by media id in results, and appended
 * to the adapter on the UI thread. Action 6012 delivers new search text and clears everything
 * shown. As a DownloadManager observer, from onCreate to onDestroy, it refreshes single items when
 * their download state changes.
 */
package com.lantazo.newsfeed.media.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.downloader.DownloadManager;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.newsfeed.media2.MediaSearchItemAdapter;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ring.videoplayer.MediaRequests;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.UserRoleLoader;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

public class MediaSearchItemFragment extends VisibleHintFragment implements Observer, PacketListener {

    private Activity activity;
    private String searchText = "";
    private LinearLayoutManager layoutManager;
    /**
     * Actions registered with the packet queue in onResume and removed in onPause;
     * onReceivedMessage and onLocalDataReceived act only on these ids.
     */
    private int[] receivedActions = new int[]{278, 6012};
    private MediaSearchItemAdapter adapter;
    private View rootView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private EndlessScrollListener scrollListener;
    private SimpleDownloadMediaEventListener searchParams;
    private int searchType;
    private TextView noDataView;
    /**
     * Every result received for the current text, keyed by media id; its size is the offset of the
     * next page request and the test for whether a first search is still needed.
     */
    private TreeMap<String, MediaDTO> results;
    /**
     * Download state keyed by stream URL, copied into matching search results.
     */
    private ConcurrentHashMap<String, MediaDTO> offlineMediaMap;
    private UserRoleDto userRole = new UserRoleDto();

    /**
     * Resets the list, the paging state and the no-data message without sending a new request; the
     * next search starts at offset 0 because results is emptied. The null checks allow calls
     * before the view exists.
     */
    private void clearResults() {
        if (noDataView != null) {
            progressBar.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        }
        if (results != null) {
            results.clear();
        }
        if (scrollListener != null) {
            scrollListener.clearPreviousData();
        }
        if (adapter != null) {
            adapter.clearData();
        }

    }

    /**
     * Sends nothing when the text is empty; without a connection, only a toast is shown.
     */
    private void searchMedia(int searchPosition) {
        if (NetworkUtils.isConnectedToInternet(App.getContext())) {
            if (!TextUtils.isEmpty(searchText)) {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (noDataView.getVisibility() == View.VISIBLE) {
                    noDataView.setVisibility(View.GONE);
                }
                // results.size() is the offset, so after 20 results the next request starts at 20;
                // searchPosition is passed through unchanged.
                MediaRequests.sendMediaContentSearchRequest("MediaSearchItemFragment", searchType, searchText, results.size(),
                        MediaSearchParentActivity.defaultOffscreenLimit, searchPosition, userRole.getRoleId());
            }
        } else {
            AppUtils.checkNetworkToast(App.getContext());
        }

    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.search_recyclerView);
        noDataView = view.findViewById(R.id.media_search_NoDataTV);
        noDataView.setVisibility(View.GONE);
        layoutManager = new CustomLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        progressBar = view.findViewById(R.id.progressbar_media);
        progressBar.setVisibility(View.GONE);
        // Returning false leaves the touch event to the RecyclerView, so scrolling still works
        // after the keyboard is hidden.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUtils.hideKeyboardFromWindow(getActivity(), recyclerView);
                return false;
            }
        });

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int totalItemsCount) {

                // Load-more runs only after a first page exists, so the first page always comes
                // from onVisible.
                if (!results.isEmpty()) {
                    searchMedia(10);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // The adapter and rootView outlive view recreation, so items already shown are kept when
        // the view is built again.
        if (adapter == null) {
            adapter = new MediaSearchItemAdapter(activity, searchParams, new ArrayList<>(), 1);
            adapter.setFragmentType(MediaSearchItemAdapter.DOWNLOAD_FRAGMENT_TYPE);
            adapter.setFragmentOtherAlbum(true);
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(null);

        }

    }

    private void showResults(ArrayList<MediaDTO> dtoList) {
        if (noDataView.getVisibility() == View.VISIBLE) {
            noDataView.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
        adapter.addItems(dtoList);
    }

    /**
     * The listener must be Serializable to travel in the Bundle; onCreate reads back the same
     * three keys.
     */
    public static MediaSearchItemFragment newInstance(SimpleDownloadMediaEventListener listener, String searchParam, UserRoleDto userRoleDto) {
        MediaSearchItemFragment fragment = new MediaSearchItemFragment();
        Bundle args = new Bundle();
        args.putSerializable(MediaSearchParentActivity.DOWNLOAD_LISTENER_KEY, listener);
        args.putParcelable("extRoleDto", userRoleDto);
        args.putString(MediaSearchParentActivity.SEARCH_PARAM_KEY, searchParam);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with deleteObserver in onDestroy, so download updates reach this fragment for its
        // whole life.
        DownloadManager.getInstance().addObserver(this);
        activity = getActivity();
        searchType = 1;
        results = new TreeMap<String, MediaDTO>();
        // Falls back to an empty map so the lookups in onReceivedMessage never run on null.
        offlineMediaMap = DownloadManager.getInstance().getOfflineMediaMap();
        if (offlineMediaMap == null) {
            offlineMediaMap = new ConcurrentHashMap<>();
        }
        // Without arguments the search text stays empty and searchMedia sends nothing.
        if (getArguments() != null) {
            searchParams = (SimpleDownloadMediaEventListener) getArguments().getSerializable(MediaSearchParentActivity.DOWNLOAD_LISTENER_KEY);
            searchText = getArguments().getString(MediaSearchParentActivity.SEARCH_PARAM_KEY);
            userRole = UserRoleLoader.loadRoleIdFromBundle(userRole, getArguments());

        }
        if (searchParams == null) {
            searchParams = new SimpleDownloadMediaEventListener();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = (RelativeLayout) inflater.inflate(R.layout.media_recent_fragment_layout, container, false);
        }
        initViews(rootView);

        return rootView;

    }

    @Override
    public void onDestroy() {
        DownloadManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * When action 6012 brings a different text, the old results are dropped; the next search runs
     * on load-more or on becoming visible again.
     */
    @Override
    public void onLocalDataReceived(int actionId, Object object) {
        try {
            ShareHelper.debugLog("MediaSearchItemFragment", " local Action " + actionId);
            if (actionId == 6012) {
                String changedText = (String) object;
                if (searchText != null && !searchText.equals(changedText)) {
                    searchText = changedText;
                    clearResults();
                }

            }
        } catch (Exception e) {
            ShareHelper.errorLog("MediaSearchItemFragment", e.toString());
        }

    }


    @Override
    public void onPause() {
        ShareHelper.debugLog("MediaSearchItemFragment", "MediaSearch onPause");
        // Removal here and addition in onResume mean responses arriving while paused are not
        // handled.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(receivedActions, MediaSearchItemFragment.this);
        super.onPause();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            int action = packet.getAction();
            final JSONObject jsonObject = packet.getJsonObject();
            // Responses without a success field are ignored entirely.
            if (action == 278 && jsonObject.has(ApiKeys.success)) {
                final boolean success = jsonObject.getBoolean(ApiKeys.success);
                final String period = jsonObject.getString(ApiKeys.schedulePeriod);
                // Any missing field throws a JSONException, which the catch below logs and
                // swallows, so a malformed response changes nothing.
                final int suggestion = jsonObject.getInt(ApiKeys.suggestion);
                // Results are kept only while the current search text equals the returned period,
                // both trimmed, which drops responses for older queries.
                if (success && !TextUtils.isEmpty(searchText) && searchText.trim().equals(period.trim()) && suggestion == 1) {
                    JSONArray mdaArray = jsonObject.getJSONArray("mdaLst");
                    final ArrayList<MediaDTO> dtoList = new ArrayList<>();
                    for (int i = 0; i < mdaArray.length(); i++) {
                        JSONObject jsonMedia = mdaArray.getJSONObject(i);
                        final MediaDTO dto = MediaRequests.processMediaContentJSON(jsonMedia);
                        dto.setMediaPrivacy(25);
                        // A result that is already downloaded or downloading takes its download
                        // state from the offline entry with the same stream URL.
                        if (offlineMediaMap.containsKey(dto.getStreamUrl())) {
                            MediaDTO existingDownloadDTO = offlineMediaMap.get(dto.getStreamUrl());
                            dto.updateDownloadVars(existingDownloadDTO);
                        }
                        // Overlapping pages cannot show an item twice: only ids not yet in results
                        // are added to dtoList.
                        if (results != null && !results.containsKey(dto.getMediaId())) {
                            results.put(dto.getMediaId(), dto);
                            dtoList.add(dto);
                        }
                    }
                    // Parsing runs off the UI thread, so adapter changes are posted to it; a page
                    // where every item was a duplicate adds nothing.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dtoList != null && dtoList.size() > 0 && suggestion == 1) {
                                MediaSearchItemFragment.this.showResults(dtoList);
                            }
                        }
                    });
                } else {
                    // A failed, stale or non-suggestion response hides the spinner but keeps
                    // results already shown.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            // The no-data message appears only if nothing at all has been received
                            // for this text.
                            if (results != null && results.size() == 0 && suggestion == 1) {
                                setEmptyView(period, MediaSearchItemFragment.this.getResources().getString(R.string.song));
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            ShareHelper.errorLog("MediaSearchItemFragment", e.toString());
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        ShareHelper.debugLog("MediaSearchItemFragment", "OPU  onResume  Called ");
        PacketQueueProcessor.getInstance().addActionReceiveListener(receivedActions, MediaSearchItemFragment.this);
    }

    @Override
    protected void onInvisible() {
    }

    @Override
    protected void onVisible() {
        // Returning to the fragment does not search again once results exist.
        if (results != null && results.size() == 0) {
            searchMedia(20);
        }
    }

    public void setEmptyView(String period, String name) {
        progressBar.setVisibility(View.GONE);
        // The format string takes the item kind first and the searched text second; the result is
        // rendered as HTML.
        String str = String.format(this.getString(R.string.no_data_found), name, period);
        noDataView.setText(Html.fromHtml(str));
        noDataView.setVisibility(View.VISIBLE);
    }

    @Override
    public void update(Observable observable, final Object data) {

        if (observable instanceof DownloadManager) {

            // isAdded skips updates while detached; the adapter change is posted to the UI thread
            // because the DownloadManager may notify from another thread.
            if (isAdded() && data instanceof MediaDTO) {
                final MediaDTO media = (MediaDTO) data;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.updateItem(media);
                    }
                });
            }
        }
    }
}
