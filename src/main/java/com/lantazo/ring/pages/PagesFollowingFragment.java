/*
 * Lists the pages the user follows, loading them in batches of 25 as the list scrolls and dropping
 * a page when an unfollow result for it arrives. The fragment listens to two packet actions from
 * onCreate to onDestroy, which is longer than its view lives. Parsed pages go into an
 * insertion-ordered map keyed by page id that removes duplicates, and each list update hands the
 * adapter the map's full contents. Becoming visible resets the scroll listener and requests the
 * first batch from offset 0, and list responses are applied only while isVisibleToUser is true.
 */
package com.lantazo.ring.pages;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.news.portal.NewsPortalDto;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.AppConstants;
import com.lantazo.utils.NetworkUtils;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PagesFollowingFragment extends VisibleHintFragment implements PacketListener {

    private RecyclerView recyclerView;
    private PagesFollowingAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ArrayList<NewsPortalDto> followedPages;
    /**
     * Holds every page received so far, and its size is the offset for the next load. Synchronized
     * because packet parsing and UI runnables both use it.
     */
    private Map<Long, NewsPortalDto> pagesById;
    private EndlessScrollListener scrollListener;
    /**
     * Set true in onVisible after the first request, and false on pause or when hidden; list
     * responses are dropped while it is false.
     */
    private boolean isVisibleToUser;
    private TextView noMediaText;
    private final int[] subscriptionActions = new int[]{299, 296};

    private Activity activity;


    public PagesFollowingFragment(Activity activity, Context context) {
        this.activity = activity;
    }

    /**
     * Uses opt getters, so a missing field gets the opt default instead of throwing. Only a
     * missing npList or a non-object entry throws; that is logged and the pages parsed before it
     * are kept. A page id already in the map is skipped, so repeated batches never add duplicate
     * rows.
     */
    private void parsePages(JSONObject jobj, ArrayList<NewsPortalDto> list) {
        try {
            JSONArray jsonArray = jobj.getJSONArray("npList");
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                NewsPortalDto mediaPages = new NewsPortalDto();
                mediaPages.setPageId(jsonObject.optLong("pId"));
                mediaPages.setUtid(jsonObject.optLong("utId"));
                mediaPages.setFriendId(jsonObject.optString(AppConstants.UNIQUE_USER_ID));
                mediaPages.setNameofNewsPortal(jsonObject.optString(AppConstants.FIRST_NAME));
                mediaPages.setNumberOfFollowers(jsonObject.optLong("subCount"));
                mediaPages.setNewsImagePath(jsonObject.optString(AppConstants.PROFILE_IMAGE));
                mediaPages.setNpSlogan(jsonObject.optString("nPslgn"));
                mediaPages.setSubscribed(jsonObject.optBoolean("subsc"));
                if (!pagesById.containsKey(mediaPages.getPageId())) {
                    pagesById.put(mediaPages.getPageId(), mediaPages);
                    list.add(mediaPages);
                }

                ShareHelper.debugLog("PagesFollowingFragment", "MediaPage FriendID " + pagesById.size());

            }

        } catch (Exception e) {
            ShareHelper.errorLog("PagesFollowingFragment", e.toString());

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than with the view, which pairs it with the removal in
        // onDestroy.
        PacketQueueProcessor.getInstance().addActionReceiveListener(subscriptionActions, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pages_following_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        followedPages = new ArrayList<>();
        pagesById = Collections.synchronizedMap(new LinkedHashMap<Long, NewsPortalDto>());
        new ArrayList<>();

        isVisibleToUser = false;
        noMediaText = (TextView) view.findViewById(R.id.no_media_page_TV);

        adapter = new PagesFollowingAdapter(followedPages,getActivity(),getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // The number of distinct pages held is the offset, so with 25 pages loaded the next
        // request starts at 25. Nothing is sent while offline.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {

                if (NetworkUtils.isConnectedToInternet(App.getContext())) {

                    RequestSender.getMyNewsPortal(2, "", pagesById.size(), 25, "");
                }
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        return view;
    }

    @Override
    public void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(subscriptionActions, this);
        super.onDestroy();
    }

    @Override
    protected void onInvisible() {
        isVisibleToUser = false;
    }


    @Override
    public void onPause() {
        super.onPause();
        isVisibleToUser = false;
    }

    @Override
    public void onReceivedMessage(final Packet packet) {
        try {
            final JSONObject jobj = packet.getJsonObject();
            switch (packet.getAction()) {
                // unfollow result: drop the page from the list
                case 296:
                    if (jobj.getBoolean(AppConstants.SUCCESS)) {
                        final long uId = jobj.getLong("utId");
                        final int type = jobj.getInt("pType");
                        // Acts only when the page is in the map and the type is 25; any subscType
                        // other than 1 is ignored.
                        if (pagesById != null && pagesById.containsKey(uId) && type == 25) {
                            final NewsPortalDto dto = pagesById.get(uId);
                            int subscType = jobj.getInt("subscType");
                            if (subscType == 1) {

                                // The shared static flag is set on the packet thread before the UI
                                // update is posted.
                                SettingsState.isCelebrityLoading = true;

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The map and the adapter both drop the page inside one UI
                                        // runnable, and the empty message appears once the last
                                        // page is gone.
                                        pagesById.remove(uId);
                                        // The toast appears only while the fragment is visible,
                                        // but the page is removed either way.
                                        if (isVisible()) {
                                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.unfollow_successful), Toast.LENGTH_SHORT).show();
                                        }

                                        adapter.removeItem(dto);
                                        if (pagesById.size() == 0) {
                                            noMediaText.setVisibility(View.VISIBLE);
                                        }


                                    }

                                });
                            }
                        }
                    }

                    break;
                // list of followed pages
                case 299:
                    // Responses that arrive while hidden are dropped entirely, including the
                    // empty-state update.
                    if (isVisibleToUser) {
                        // subscType stays 0 when absent, which fails the check below and takes the
                        // else path.
                        int subscType = 0;
                        if(jobj.has("subscType")){
                             subscType = jobj.getInt("subscType");
                        }

                        ShareHelper.errorLog("PagesFollowingFragment", "subcType: Follow  " + subscType);
                        int type = jobj.getInt("pType");
                        if (jobj.getBoolean(AppConstants.SUCCESS) && subscType == 2 && type == 25) {
                            final ArrayList<NewsPortalDto> list = new ArrayList<>();
                            // Adds the new pages to pagesById; the list filled here is not handed
                            // to the adapter.
                            parsePages(jobj, list);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Copies the map's values on the UI thread, so the adapter
                                    // gets every page gathered so far, in arrival order.
                                    final ArrayList<NewsPortalDto> list = new ArrayList<>(pagesById.values());
                                    adapter.notifyAddall(list);
                                    if (list.size() == 0) {
                                        noMediaText.setVisibility(View.VISIBLE);
                                    } else {
                                        noMediaText.setVisibility(View.GONE);
                                    }
                                }
                            });

                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On failure or another subscType the list stays as it is, and
                                    // the empty message shows only when nothing has been loaded.
                                    if (pagesById.size() == 0) {
                                        noMediaText.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            ShareHelper.errorLog("PagesFollowingFragment", "Error : " + e.toString());
        }
    }

    @Override
    public void onLocalDataReceived(int actionType, Object data) {

    }

    @Override
    protected void onVisible() {
        // Reset before the offset-0 request so endless scrolling starts counting again. The map is
        // not cleared, so pages already held are skipped when the first batch returns.
        if (scrollListener != null) {
            scrollListener.clearPreviousData();
        }
        RequestSender.getMyNewsPortal(2, "", 0, 25, "");
        // Set after the request is sent; the response is handled on the packet thread, which
        // checks this flag.
        isVisibleToUser = true;
    }
}
