/*
 * Shows the recently used media list, built from the search history stored under
 * MediaSearchHistory.recentMediaKey and matched against the download manager's offline map so that
 * each entry carries its download state. onCreate subscribes to the packet queue, DownloadManager
 * and MediaSearchHistory. onCreateView picks the download listener and builds the list, and
 * onVisible reloads the list while it is still empty. History changes arrive through
 * updateObserver, which moves or inserts an entry, and download changes arrive through update,
 * which refreshes one row. The items list and itemMap hold the same DTOs, and every adapter change
 * is posted to the UI thread.
 */
package com.lantazo.newsfeed.media.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.downloader.DownloadManager;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.newsfeed.media2.MediaSearchItemAdapter;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.Media.MediaMainActivity;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.widgets.SpaceItemDecoration;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

public class MediaRecentFragment extends VisibleHintFragment implements View.OnClickListener, Observer, PacketListener, MediaSearchHistory.HistoryObserver {

    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Backing list handed to the adapter. initViews and onVisible replace it with the loaded
     * history, or with an empty list when there is none, so it is not null once initViews has run.
     */
    private ArrayList<MediaDTO> items;
    private Activity activity;
    private MediaSearchItemAdapter adapter;
    /**
     * Index of the shown DTOs by stream URL, which updateObserver uses to find the entry to
     * replace. loadRecentHistory and updateObserver fill it, and it is only recreated in
     * initViews.
     */
    private HashMap<String, MediaDTO> itemMap;
    private TextView noDataText;
    /**
     * Empty action list that is passed to the packet queue when registering in onCreate and when
     * unregistering in onDestroy; the same array instance is used both times.
     */
    private int sizes[] = {};


    /**
     * Download event sink handed to the adapter; onCreateView sets it before initViews builds the
     * adapter.
     */
    private SimpleDownloadMediaEventListener mediaData;

    @Override
    public void onClick(View v) {

    }


    /**
     * Loads the recent list and, for each DTO, copies the download fields from the offline entry
     * with the same stream URL, or sets state -1 when there is no such entry, then indexes the DTO
     * in itemMap. The DTOs are changed in place and the same list is returned, or null when there
     * is no history. itemMap must exist before this runs.
     */
    private List<MediaDTO> loadRecentHistory() {
        List<MediaDTO> recentItemList = MediaSearchHistory.getInstance().getRecentSearchHistoryList(MediaSearchHistory.recentMediaKey);
        ConcurrentHashMap<String, MediaDTO> offlineMap = DownloadManager.getInstance().getOfflineMediaMap();
        if (recentItemList != null) {
            for (MediaDTO dto : recentItemList) {
                if (offlineMap.containsKey(dto.getStreamUrl())) {
                    dto.updateDownloadVars(offlineMap.get(dto.getStreamUrl()));
                } else {
                    dto.setDownloadState(-1);
                }
                itemMap.put(dto.getStreamUrl(), dto);
            }
        }
        return recentItemList;
    }

    @Override
    public void updateObserver(MediaDTO item, int type) {
        // Ignores items without a stream URL, and calls that arrive before initViews has built the
        // map and the adapter.
        if (!TextUtils.isEmpty(item.getStreamUrl()) && itemMap != null && adapter != null) {
            // An entry already shown under the same URL is first removed from both the list and
            // the adapter, so a repeated history item moves instead of appearing twice.
            if (itemMap.containsKey(item.getStreamUrl())) {
                MediaDTO toBeRemoved = itemMap.get(item.getStreamUrl());
                items.remove(toBeRemoved);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.removeItem(toBeRemoved);
                    }
                });
            }

            if (!TextUtils.isEmpty(item.getStreamUrl())) {
                itemMap.put(item.getStreamUrl(), item);
                // type is used as the insert position, so it must lie between 0 and items.size();
                // for example, 0 puts the item on top. The list changes on the calling thread,
                // while the adapter change is posted to the UI thread.
                items.add(type, item);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hides the empty-list message once an item arrives.
                        if (noDataText.getVisibility() == View.VISIBLE) {
                            noDataText.setVisibility(View.GONE);
                        }
                        adapter.addItem(item, type);
                    }
                });
            }
        }
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {

    }

    private void initViews(View rootView) {
        items = new ArrayList<>();
        itemMap = new HashMap<>();
        recyclerView = rootView.findViewById(R.id.search_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // No item animator is set, so adapter removals and insertions appear without animation.
        recyclerView.setItemAnimator(null);
        // The cast requires the history list to be an ArrayList or null; a null result becomes an
        // empty list just below.
        items = (ArrayList<MediaDTO>) loadRecentHistory();
        if (items == null) {
            items = new ArrayList<>();
        }
        // The "no recent item" text is shown when the history is empty and hidden otherwise.
        if (items == null || items.size() <= 0) {
            noDataText.setVisibility(View.VISIBLE);
        } else {
            noDataText.setVisibility(View.GONE);
        }
        // The adapter is built over this same items list, with mode 1 and the playlist fragment
        // type.
        adapter = new MediaSearchItemAdapter(activity, mediaData, items, 1);
        adapter.setFragmentType(MediaSearchItemAdapter.PLAYLIST_FRAGMENT_TYPE);
        recyclerView.addItemDecoration(new SpaceItemDecoration(activity));
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept for resources in onCreateView and for UI-thread posts. onAttach runs before
        // onCreate and onCreateView, so the field is set by the time they use it.
        this.activity = activity;
        ShareHelper.errorLog("MediaRecentFragment", "isMain Activity " + (this.activity instanceof MediaMainActivity));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These subscriptions last from creation to destruction, not only while the fragment is
        // visible.
        PacketQueueProcessor.getInstance().addActionReceiveListener(sizes,this);
        DownloadManager.getInstance().addObserver(MediaRecentFragment.this);
        MediaSearchHistory.getInstance().addObserver(MediaRecentFragment.this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.media_recent_fragment_layout, container, false);
        noDataText = (TextView) rootView.findViewById(R.id.media_search_NoDataTV);
        // noDataText must be found here before initViews, which sets its visibility.
        noDataText.setText(activity.getResources().getString(R.string.no_recent_item_found));

        // Inside MediaMainActivity, that activity's feedHandler receives download events; any
        // other host gets a new SimpleDownloadMediaEventListener.
        if (getActivity() instanceof MediaMainActivity) {
            mediaData = ((MediaMainActivity) getActivity()).feedHandler;
        } else {
            mediaData = new SimpleDownloadMediaEventListener();
        }

        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        DownloadManager.getInstance().deleteObserver(MediaRecentFragment.this);
        PacketQueueProcessor.getInstance().removeActionReceiveListener(sizes,this);
        super.onDestroy();
    }

    @Override
    protected void onVisible() {
        if (adapter != null) {
            // Reloads only when the list is empty, for example when the history was empty at
            // creation. A list that already has items is left alone here and is updated through
            // updateObserver.
            if (items.size() == 0) {
                items = (ArrayList<MediaDTO>) loadRecentHistory();
                if (items == null) {
                    items = new ArrayList<>();
                }
                if (items.size() > 0) {
                    // The adapter is cleared before the reloaded items are added, so rows are not
                    // doubled.
                    adapter.clearData();
                    adapter.addItems(items);
                    noDataText.setVisibility(View.GONE);
                } else {
                    noDataText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onInvisible() {

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            // Only reads the action; no action is handled, and any exception is logged.
            packet.getAction();
        } catch (Exception e) {
            ShareHelper.printStackTrace("MediaRecentFragment", e);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void update(Observable observable, Object o) {
        // Only DownloadManager notifications that carry a MediaDTO are handled. The row update
        // runs on the UI thread and is skipped while there is no adapter.
        if (observable instanceof DownloadManager) {
            if (o instanceof MediaDTO) {
                MediaDTO dto = (MediaDTO) o;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.updateItem(dto);
                        }
                    }
                });
            }
        }
    }
}
