/*
 * Shows the hashtag results of a media search in a paged list, with the search type set to 3. The
 * arguments supply the download listener, the query and the role, and actions 278 and 6012 are
 * handled only between onResume and onPause. onVisible asks for the first page when nothing is
 * loaded, and scrolling asks for more with the loaded count as the offset. Each 278 reply for the
 * current query with suggestion 3 adds the hashtags not yet in itemMap. A 6012 query change clears
 * the map, the paging data and the adapter, so the next visible call starts again.
 */
package com.lantazo.newsfeed.media.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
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

public class MediaSearchHashFragment extends VisibleHintFragment implements PacketListener {


    /**
     * Current search text. It starts empty, is replaced from the arguments and by action 6012, and
     * is compared, trimmed, with the query in each reply.
     */
    private String query = "";
    private View rootView;
    private TextView noDataText;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Log tag, also sent as the tag of first-page requests.
     */
    private String tag = "MediaSearchHashFragment";
    private Activity activity;
    private ProgressBar progressBar;
    /**
     * Hashtags shown so far, keyed by name in insertion order. The map's size is the load-more
     * offset, and names already present are dropped.
     */
    private LinkedHashMap<String, MediaDTO> itemMap;
    private MediaSearchItemAdapter adapter;
    /**
     * Search type sent with each request; onCreate sets it to 3, and replies are accepted only
     * with the same suggestion value.
     */
    private int typeCode;
    private EndlessScrollListener scrollListener;
    private SimpleDownloadMediaEventListener mediaData;
    private UserRoleDto roleDto = new UserRoleDto();
    private int[] actions = {278, 6012};
    private void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.search_recyclerView);
        noDataText = rootView.findViewById(R.id.media_search_NoDataTV);
        // The message starts hidden and appears only when a reply finds nothing.
        noDataText.setVisibility(View.GONE);
        layoutManager = new CustomLinearLayoutManager(getActivity(), CustomLinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        progressBar = rootView.findViewById(R.id.progressbar_media);

        // rootView is kept after the first inflate, so the RecyclerView found here is the one the
        // adapter was first attached to, and the adapter with its loaded hashtags is built only
        // once.
        if (adapter == null) {
            adapter = new MediaSearchItemAdapter(getActivity(), mediaData, new ArrayList<>(), 3);
            adapter.setFragmentType(MediaSearchItemAdapter.DOWNLOAD_FRAGMENT_TYPE);
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(adapter);
        }
        // Load-more sends its request directly, tagged with EndlessScrollListener.TAG, with offset
        // itemMap.size() and fetch type 10; for example, after a first page of 20 the offset is
        // 20. This path shows no spinner and makes no connection check.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // Runs only after a first page, so the first page always comes from onVisible.
                if (!itemMap.isEmpty()) {
                    MediaRequests.sendMediaContentSearchRequest(EndlessScrollListener.TAG, typeCode, query, itemMap.size(), MediaSearchParentActivity.defaultOffscreenLimit, 10, roleDto.getRoleId());
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void showHashtags(ArrayList<MediaDTO> hashtags) {
        noDataText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        adapter.addItems(hashtags);
    }

    /**
     * Puts the listener, the query and the role into the arguments, which onCreate reads back when
     * the fragment is created or re-created.
     */
    public static MediaSearchHashFragment newInstance(SimpleDownloadMediaEventListener listener, String query,UserRoleDto userRoleDto) {
        MediaSearchHashFragment fragment = new MediaSearchHashFragment();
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
        activity = this.getActivity();
        itemMap = new LinkedHashMap<>();
        // Type 3 is fixed here before any request can be sent.
        typeCode = 3;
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
        // The root is inflated from media_recent_fragment_layout only once and then reused on
        // later onCreateView calls.
        if (rootView == null) {
            rootView = (RelativeLayout) inflater.inflate(R.layout.media_recent_fragment_layout, container, false);
        }
        initViews(rootView);
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {
        try {
            ShareHelper.debugLog(tag, " local Action " + action);
            // Action 6012 carries the new query as a String. A different query replaces the
            // current one and clears the results, while an equal query keeps them. A null current
            // query is never replaced.
            if (action == 6012) {
                String query = (String) object;
                if (this.query != null) {
                    if (!this.query.equals(query)) {
                        this.query = query;
                        clearResults();
                    }

                }
            }
        } catch (Exception e) {
            ShareHelper.errorLog(tag, e.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            int action = packet.getAction();
            JSONObject jsonObject = packet.getJsonObject();
            if (action == 278) {
                if (jsonObject.has(ApiKeys.success)) {
                    boolean success = jsonObject.getBoolean(ApiKeys.success);
                    // This local query is the one returned in the reply; this.query is the one
                    // currently shown.
                    String query = jsonObject.getString(ApiKeys.schedulePeriod);
                    int suggesion = jsonObject.getInt(ApiKeys.suggestion);
                    // A page is accepted only on success with suggestion 3, and only when the
                    // current query equals the returned query string, both trimmed, which drops
                    // responses for older queries.
                    if (success && this.query.trim().equals(query.trim()) && suggesion == 3) {
                        // Each hashtag name is read from ApiKeys.secretKey; a missing key throws,
                        // and the reply is abandoned in the catch below.
                        JSONArray hashtags = jsonObject.getJSONArray(ApiKeys.suggestionNote);
                        ArrayList<MediaDTO> hashtagDtos = new ArrayList<>();
                        for (int i = 0; i < hashtags.length(); i++) {
                            JSONObject hashtagJsonObj = hashtags.getJSONObject(i);
                            String hashtag = hashtagJsonObj.getString(ApiKeys.secretKey);
                            // The DTO type is the suggestion value, here always 3.
                            MediaDTO dto = new MediaDTO(suggesion);
                            dto.setHashTagName(hashtag);
                            dto.setMediaPrivacy(25);
                            // Names already listed are skipped; for example, after #a and #b, a
                            // page with #b and #c adds only #c.
                            if (!itemMap.containsKey(dto.getHashTagName())) {
                                itemMap.put(dto.getHashTagName(), dto);
                                hashtagDtos.add(dto);
                            }
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only new hashtags are shown, and the spinner is hidden inside
                                // showHashtags.
                                if (hashtagDtos != null && hashtagDtos.size() > 0 && suggesion == 3) {

                                    showHashtags(hashtagDtos);
                                }
                            }
                        });
                    } else {
                        // Reached on failure, on a reply for another query or on another
                        // suggestion. The empty message, labelled with the tag string, appears
                        // only when nothing is listed and the suggestion is 3.
                        String q = jsonObject.getString(ApiKeys.schedulePeriod);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                if (itemMap != null && itemMap.size() == 0) {
                                    if (suggesion == 3) {
                                        setEmptyView(q, getActivity().getResources().getString(R.string.tag));
                                    }
                                }
                            }
                        });
                    }

                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, matching the removal in onPause.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);
    }

    /**
     * Resets the tab for a new query: hides the spinner and the message, empties the map, clears
     * the paging data and clears the adapter. Because the map is then empty, the next onVisible
     * requests the first page again.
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

    @Override
    protected void onVisible() {
        // The first page is requested, with fetch type 20, only when nothing is loaded yet.
        if (itemMap != null && itemMap.size() == 0) {
            requestPage(20);
        }
    }

    /**
     * Sends a first-page request with offset 0, page size defaultOffscreenLimit, type 3 and the
     * given fetch type, showing the spinner and hiding the message. An empty query sends nothing,
     * and with no connection only a network toast is shown.
     */
    private void requestPage(int mediaFetchingType) {
        if (NetworkUtils.isConnectedToInternet(App.getContext())) {
            if (!TextUtils.isEmpty(query)) {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (noDataText.getVisibility() == View.VISIBLE) {
                    noDataText.setVisibility(View.GONE);
                }

                MediaRequests.sendMediaContentSearchRequest(tag, typeCode, query, 0, MediaSearchParentActivity.defaultOffscreenLimit, mediaFetchingType, roleDto.getRoleId());
            }
        } else {
            AppUtils.checkNetworkToast(App.getContext());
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
