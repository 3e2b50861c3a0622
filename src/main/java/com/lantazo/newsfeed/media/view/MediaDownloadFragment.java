/*
 * Lists the media that DownloadManager holds offline, newest download first, and keeps that list
 * current. Two maps index the shown items, one by media id and one by stream URL. Local action
 * 5010 removes an item by stream URL and 5014 inserts a new one at the top. Packets 272 and 472
 * set view counts by media id, and DownloadManager notifications refresh single rows. The packet
 * listener and the observer stay registered from onCreate to onDestroy, and the list is loaded
 * when the fragment becomes visible while the index is empty.
 */
package com.lantazo.newsfeed.media.view;

import android.app.Activity;
import android.os.Bundle;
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
import com.lantazo.ring.Media.MediaMainActivity;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ApiKeys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

public class MediaDownloadFragment extends VisibleHintFragment implements Observer, PacketListener {
    private View rootView;
    private RecyclerView recyclerView;
    private Activity activity;
    private SimpleDownloadMediaEventListener mediaContext;
    private MediaSearchItemAdapter adapter;
    /**
     * The adapter is the source of the rows; these maps only index them. Every add or remove below
     * updates both maps together, so a lookup by either key finds the same DTO.
     */
    private LinkedHashMap<String, MediaDTO> streamUrlMap, mediaIdMap;
    private TextView noDataView;

    /**
     * 5010 and 5014 arrive through onLocalDataReceived, while 272 and 472 arrive through
     * onReceivedMessage.
     */
    private int[] actionIds =  {5010, 272, 472, 5014};

    /**
     * Sorts by download database id in descending order: the comparator returns 1 when o2's id is
     * larger, which puts o2 first. For example, ids 3, 7, 5 come out as 7, 5, 3. Both maps are
     * then filled, and a repeated key keeps the entry that comes last in sorted order.
     */
    private List<MediaDTO> loadOfflineMedia(){
        List<MediaDTO> dtoList = new ArrayList<MediaDTO>();
        dtoList.addAll(DownloadManager.getInstance().getOfflineMediaMap().values());
        Collections.sort(dtoList, new Comparator<MediaDTO>() {
            @Override
            public int compare(MediaDTO o1, MediaDTO o2) {
                if(o2.getDownloadDbId() > o1.getDownloadDbId()){
                    return 1;
                }
                return -1;
            }
        });
        if(mediaIdMap == null){
            mediaIdMap = new LinkedHashMap<>();
        }
        if(streamUrlMap == null){
            streamUrlMap = new LinkedHashMap<>();
        }
        for(MediaDTO mediaDTO : dtoList){
            mediaIdMap.put(mediaDTO.getMediaId(), mediaDTO);
            streamUrlMap.put(mediaDTO.getStreamUrl(), mediaDTO);
        }
        return dtoList;
    }

    private void setupViews(View rootView) {
        // Reset on every new view so the index starts as empty as the new adapter. This empty
        // index is what makes onVisible load the list again.
        mediaIdMap = new LinkedHashMap<>();
        streamUrlMap = new LinkedHashMap<>();
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        noDataView = rootView.findViewById(R.id.no_data_found_TV);
        recyclerView.setHasFixedSize(true);

        // Starts with no items; rows are added by refreshOfflineList and by action 5014.
        adapter = new MediaSearchItemAdapter(activity, mediaContext, new ArrayList<>(), 1);
        adapter.setFragmentType(MediaSearchItemAdapter.STICKER_FRAGMENT_TYPE);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);

    }

    /**
     * Appends to the adapter without clearing it first. Both callers call it only while mediaIdMap
     * is empty, so rows are not listed twice. An empty result shows the no-data text and leaves
     * the adapter unchanged.
     */
    private void refreshOfflineList(){
        if(adapter != null){
            List<MediaDTO> dtoList = loadOfflineMedia();
            if(dtoList.size() == 0){
                noDataView.setVisibility(View.VISIBLE);
            }else {
                noDataView.setVisibility(View.GONE);
                adapter.addItems(dtoList);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here rather than in onResume, so count updates and add or remove events are
        // still applied while the fragment is paused.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds,this);
        DownloadManager.getInstance().addObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.media_download_fragment_layout, container, false);
        activity = getActivity();
        // Inside MediaMainActivity, the activity's feedHandler handles row events; anywhere else a
        // default listener is used.
        if (activity instanceof MediaMainActivity) {
            mediaContext = ((MediaMainActivity) activity).feedHandler;
        } else {
            mediaContext = new SimpleDownloadMediaEventListener();
        }
        setupViews(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds,this);
        DownloadManager.getInstance().deleteObserver(this);
    }

    @Override
    public void onLocalDataReceived(final int actionType, final Object data) {
        try{
            switch (actionType) {
                // The payload is the stream URL of a removed download. Unknown URLs are ignored. A
                // known one is removed from both maps and from the adapter, and the no-data text
                // appears once the last row is gone.
                case 5010:{
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String streamUrl = (String) data;
                            if(streamUrlMap != null && streamUrlMap.containsKey(streamUrl)){
                                MediaDTO mediaDto = streamUrlMap.get(streamUrl);
                                mediaIdMap.remove(mediaDto.getMediaId());
                                streamUrlMap.remove(streamUrl);
                                if(adapter != null){
                                    adapter.removeItem(mediaDto);
                                }
                                if(adapter.getItemCount() == 0){
                                    noDataView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });

                }
                break;
                // A URL that is already indexed is ignored. If nothing has been loaded yet, the
                // stored offline list is loaded first. The new item then goes to position 0, which
                // matches the newest-first order.
                case 5014:{
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MediaDTO mediaDTO = (MediaDTO) data;
                            String streamUrl = mediaDTO.getStreamUrl();
                            if(streamUrlMap != null && !streamUrlMap.containsKey(streamUrl)){
                                if(mediaIdMap.size() == 0){
                                    refreshOfflineList();
                                }
                                mediaIdMap.put(mediaDTO.getMediaId(), mediaDTO);
                                streamUrlMap.put(mediaDTO.getStreamUrl(), mediaDTO);
                                if(adapter != null){
                                    if(noDataView.getVisibility() == View.VISIBLE){
                                        noDataView.setVisibility(View.GONE);
                                    }
                                    adapter.addItem(mediaDTO, 0);
                                }
                            }

                        }
                    });
                }
                break;
            }

        }catch (Exception e){
            ShareHelper.printStackTrace("MediaDownloadFragment", e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onReceivedMessage(final Packet packet) {
        try {
            int action = packet.getAction();
            final JSONObject jsonObject = packet.getJsonObject();
            switch (action) {
                case 272: {
                    try {
                        // "loc" becomes the item's total view count. Only items already indexed by
                        // media id are updated, and the lookup and row refresh run on the UI thread.
                        if (jsonObject.getBoolean(ApiKeys.success)) {
                            final String mediaId = jsonObject.getString("cntntId");
                            final int played = jsonObject.getInt("loc");
                            if (mediaIdMap != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mediaIdMap.containsKey(mediaId)) {
                                            MediaDTO mediaDto = mediaIdMap.get(mediaId);
                                            mediaDto.setTotalViews(played);
                                            adapter.updateItem(mediaDto);
                                        }
                                    }
                                });
                            }
                        } else {
                            jsonObject.has("mg");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

                // Handled the same way as 272: "loc" becomes the total view count of an item
                // already indexed by media id, and the change is applied on the UI thread.
                case 472: {
                    try {

                        if (jsonObject.getBoolean(ApiKeys.success)) {
                            final String mediaId = jsonObject.getString("cntntId");
                            final int lc = jsonObject.getInt("loc");
                            if (mediaIdMap != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mediaIdMap.containsKey(mediaId)) {
                                            MediaDTO mediaDto = mediaIdMap.get(mediaId);
                                            mediaDto.setTotalViews(lc);
                                            adapter.updateItem(mediaDto);
                                        }
                                    }
                                });
                            }
                        } else {
                            jsonObject.has("mg");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onVisible() {
        if(mediaIdMap != null && mediaIdMap.size() == 0){
            refreshOfflineList();
        }
    }

    @Override
    protected void onInvisible() {

    }

    @Override
    public void update(Observable observable, final Object data) {
        // Only MediaDTO notifications from DownloadManager are applied. The row change is posted
        // to the UI thread, and the adapter check covers the time before a view exists.
        if(observable instanceof DownloadManager && data instanceof MediaDTO){
            final MediaDTO mediaDto = (MediaDTO) data;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(adapter != null){
                        adapter.updateItem(mediaDto);
                    }
                }
            });
        }
    }
}
