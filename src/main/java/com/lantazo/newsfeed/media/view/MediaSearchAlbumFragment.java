/*
 * Shows the album results of a media search in a paged list. onCreate reads the download listener,
 * the query and the role from the arguments. The fragment registers for actions 278 and 6012 on
 * resume and drops them on pause, so replies are handled only while it is resumed. When the tab
 * becomes visible with nothing loaded, it requests the first page, and scrolling asks for more
 * once a page is shown. Each 278 reply for the current query with suggestion type 2 becomes album
 * DTOs, deduplicated by album id and appended, while a 6012 query change clears everything so the
 * next visible call starts over.
 */
package com.lantazo.newsfeed.media.view;

import android.app.Activity;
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
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaSearchAlbumFragment extends VisibleHintFragment implements PacketListener {
    /**
     * Current search text. It starts empty, is replaced from the arguments and by action 6012, and
     * is compared, trimmed, with the query in each reply.
     */
    private String query = "";
    private RecyclerView recyclerView;
    private MediaSearchItemAdapter adapter;
    private LinearLayoutManager layoutManager;
    private View rootView;
    private ProgressBar progressBar;
    private TextView noDataText;
    /**
     * Albums shown so far, keyed by album id. Insertion order is kept, and the map's size is the
     * offset sent for the next page.
     */
    private LinkedHashMap<String, MediaDTO> itemMap;
    private SimpleDownloadMediaEventListener mediaData;
    private EndlessScrollListener scrollListener;
    private Activity activity;
    /**
     * Packet actions this tab listens to: 278 carries the search pages handled in
     * onReceivedMessage, and 6012 carries a new query string.
     */
    private int[] actions = {278, 6012};
    private UserRoleDto roleDto = new UserRoleDto();

    /**
     * Resets the tab for a new query: hides the spinner and the message, empties the map, clears
     * the scroll listener's paging data and clears the adapter. Because the map is then empty, the
     * next onVisible requests the first page again.
     */
    private void clearResults() {
        if (noDataText != null) {
            progressBar.setVisibility(View.GONE);
            noDataText.setVisibility(View.GONE);
        }
        if (itemMap != null) {
            itemMap.clear();
        }
        if (scrollListener != null) {
            scrollListener.clearPreviousData();
        }
        if (adapter != null) {
            adapter.clearData();
        }
    }

    /**
     * Sends a search request of type 2 with offset itemMap.size() and page size
     * MediaSearchParentActivity.defaultOffscreenLimit; for example, after 20 albums the offset is
     * 20. The fetch type is 20 for the first page and 10 for more. An empty query sends nothing,
     * and with no connection only a network toast is shown.
     */
    private void requestPage(int mediaFetchingType) {
        if (NetworkUtils.isConnectedToInternet(App.getContext())) {
            if (!TextUtils.isEmpty(query)) {
                // While a request is pending, the spinner shows and the empty message is hidden.
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if(noDataText.getVisibility() == View.VISIBLE){
                    noDataText.setVisibility(View.GONE);
                }
                MediaRequests.sendMediaContentSearchRequest("MediaSearchAlbumFragment", 2, query, itemMap.size(), MediaSearchParentActivity.defaultOffscreenLimit, mediaFetchingType, roleDto.getRoleId());
            }
        } else {
            AppUtils.checkNetworkToast(App.getContext());

        }
    }

    private void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.search_recyclerView);
        noDataText = rootView.findViewById(R.id.media_search_NoDataTV);
        layoutManager = new CustomLinearLayoutManager(getActivity(), CustomLinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        progressBar = rootView.findViewById(R.id.progressbar_media);
        progressBar.setVisibility(View.GONE);


        // Hides the keyboard on any touch of the list; returning false leaves the touch free to
        // scroll the list.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUtils.hideKeyboardFromWindow(getActivity(), recyclerView);
                return false;
            }
        });

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // More pages are asked for only after a first page has filled the map, so the
                // first page always comes from onVisible.
                if (!itemMap.isEmpty()) {
                    requestPage(10);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // The adapter is kept across view re-creation, so a rebuilt view still shows the albums
        // already loaded.
        if (adapter == null) {
            adapter = new MediaSearchItemAdapter(getActivity(), mediaData, new ArrayList<>(), 2);
            adapter.setFragmentType(MediaSearchItemAdapter.DOWNLOAD_FRAGMENT_TYPE);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);

    }

    /**
     * Appends only the albums that were new in one reply; it is called on the UI thread.
     */
    private void showAlbums(ArrayList<MediaDTO> albums) {
        noDataText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        adapter.addItems(albums);
    }

    /**
     * Puts the listener, the query and the role into the arguments, which onCreate reads back;
     * fragment arguments are kept when the fragment is re-created.
     */
    public static MediaSearchAlbumFragment newInstance(SimpleDownloadMediaEventListener listener, String query, UserRoleDto userRoleDto) {
        MediaSearchAlbumFragment fragment = new MediaSearchAlbumFragment();
        Bundle args = new Bundle();
        args.putSerializable(MediaSearchParentActivity.DOWNLOAD_LISTENER_KEY, listener);
        args.putString(MediaSearchParentActivity.SEARCH_PARAM_KEY, query);
        args.putParcelable("extRoleDto", userRoleDto);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the host activity for the runOnUiThread calls made when replies arrive.
        activity = this.getActivity();
        itemMap = new LinkedHashMap<>();
        if (getArguments() != null) {
            mediaData = (SimpleDownloadMediaEventListener) getArguments().getSerializable(MediaSearchParentActivity.DOWNLOAD_LISTENER_KEY);
            query = getArguments().getString(MediaSearchParentActivity.SEARCH_PARAM_KEY);
            roleDto = UserRoleLoader.loadRoleIdFromBundle(roleDto, getArguments());
        }
        // Without a listener argument, a new default listener is used, so the adapter always
        // receives one.
        if (mediaData == null) {
            mediaData = new SimpleDownloadMediaEventListener();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast requires the root of fragment_media_search_album to be a RelativeLayout.
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_media_search_album, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {
        try {
            ShareHelper.debugLog("MediaSearchAlbumFragment", " local Action " + action);
            // Action 6012 carries the new query as a String. A different query replaces the
            // current one and clears the results, while an equal query keeps them. A null current
            // query is never replaced. A non-String object ends in the logged exception.
            if(action == 6012){
                String query = (String) object;
                if(this.query != null) {
                    if(!this.query.equals(query)){
                        this.query = query;
                        clearResults();
                    }

                }
            }
        } catch (Exception e) {
            ShareHelper.errorLog("MediaSearchAlbumFragment", e.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the registration made in onResume.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actions,this);
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            int action = packet.getAction();
            JSONObject jsonObject = packet.getJsonObject();
            // A page is accepted only on success with suggestion type 2, and only when the current
            // query equals the returned query string, both trimmed, which drops responses for older
            // queries.
            if (action == 278) {
                if (jsonObject.has(ApiKeys.success)) {
                    boolean success = jsonObject.getBoolean(ApiKeys.success);
                    // The reply's query is read from ApiKeys.schedulePeriod and its type from
                    // ApiKeys.suggestion; a missing key throws, and the reply ends in the log
                    // below.
                    String searchquery = jsonObject.getString(ApiKeys.schedulePeriod);
                    int suggestionType = jsonObject.getInt(ApiKeys.suggestion);
                    if (success && query.trim().equals(searchquery.trim()) && suggestionType == 2) {
                        JSONArray albums = jsonObject.getJSONArray(ApiKeys.albumListShort);
                        ArrayList<MediaDTO> albumDtos = new ArrayList<>();
                        // Each album becomes a DTO of its mdaT type. Optional fields fall back to
                        // 0 or an empty string through the opt calls, but a missing albId throws
                        // and drops the rest of the page.
                        for (int i = 0; i < albums.length(); i++) {
                            JSONObject albumJsonobj = albums.getJSONObject(i);
                            int mdaT = albumJsonobj.optInt("mdaT");
                            MediaDTO dto = new MediaDTO(mdaT);
                            dto.setAlbumId(albumJsonobj.getString("albId"));
                            dto.setTotalMediaCount(albumJsonobj.optInt(ApiKeys.messageCount));
                            dto.setAlbumName(albumJsonobj.optString("albn"));
                            dto.setUtid(albumJsonobj.optLong("utId"));
                            dto.setThumbImageUrl(albumJsonobj.optString("imgURL"));
                            dto.setThumbImageHeight(albumJsonobj.optInt("tih"));
                            dto.setThumbImageWidth(albumJsonobj.optInt("tiw"));
                            dto.setMediaPrivacy(albumJsonobj.optInt("pvc"));
                            dto.setSearachSuggestionType(suggestionType);
                            // Search results are marked 25, the value the adapter reads to offer
                            // download and add-to-album, as in the other search tabs.
                            dto.setMediaPrivacy(25);
                            // Albums already in itemMap are skipped, so an overlapping page adds
                            // only new ids; for example, after ids a and b, a page with b and c
                            // adds only c.
                            if (!itemMap.containsKey(dto.getAlbumId())) {
                                itemMap.put(dto.getAlbumId(), dto);
                                albumDtos.add(dto);
                            }
                        }
                        // The spinner is hidden even when every album in the reply was a
                        // duplicate.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                if (albumDtos.size() > 0
                                        && suggestionType == 2) {
                                    showAlbums(albumDtos);
                                }
                            }
                        });
                    } else {
                        // Reached on failure, on a reply for another query or on another
                        // suggestion type. The empty message appears only when nothing is listed
                        // and the type is 2, so a list that is already shown stays.
                        String q = jsonObject.getString(ApiKeys.schedulePeriod);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                if (itemMap != null && itemMap.size() == 0) {
                                    if (suggestionType == 2) {
                                        setEmptyView(q, getResources().getString(R.string.album));
                                    }
                                }
                            }
                        });
                    }

                }
            }
        } catch (Exception e) {
            ShareHelper.errorLog("MediaSearchAlbumFragment", e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, matching the removal in onPause.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions,this);
    }

    @Override
    protected void onVisible() {
        // The first page is requested, with fetch type 20, only when nothing is loaded yet.
        if (itemMap != null && itemMap.size() == 0) {
            requestPage(20);
        }
    }

    @Override
    protected void onInvisible() {

    }
    /**
     * Fills the no_data_found template with the type label first and the query second, then shows
     * the result as HTML.
     */
    public void setEmptyView(String query, String type) {
        progressBar.setVisibility(View.GONE);
        // the query is escaped so that it is shown as plain text inside the HTML message
        String safeQuery = query == null ? null : TextUtils.htmlEncode(query);
        noDataText.setText(Html.fromHtml(String.format(getString(R.string.no_data_found), type, safeQuery)));
        noDataText.setVisibility(View.VISIBLE);
    }
}
