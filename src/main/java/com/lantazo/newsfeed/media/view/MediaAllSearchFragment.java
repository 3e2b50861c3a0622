/*
 * Shows a combined media search for one keyword, grouped into songs, albums and tags. A new
 * keyword arrives as local action 6012, which clears the old results and sends a search request.
 * Packets with action 278 that echo the current keyword are parsed into three maps, each holding
 * at most three entries, and showResults then rebuilds the adapter on the UI thread. The packet
 * listener is registered only between onResume and onPause, while the DownloadManager observer
 * stays attached from onCreate to onDestroy and refreshes single rows. Tapping a row opens
 * MediaSeeAllActivity for that row's suggestion type and the current keyword.
 */
package com.lantazo.newsfeed.media.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.lantazo.ring.videoplayer.MediaRequests;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.UserRoleLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

public class MediaAllSearchFragment extends VisibleHintFragment implements Observer, PacketListener, MediaSearchItemAdapter.MediaItemClickListener{

    private Activity activity;
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private MediaSearchItemAdapter mediaAdapter;
    private TextView noDataView;
    /**
     * Starts empty, so performSearch sends nothing until action 6012 supplies a keyword. It is
     * also what incoming 278 replies are matched against.
     */
    private String searchKeyword = "";
    /**
     * Keyed by media id, album id and tag name. Keys drop duplicates across several replies, and
     * LinkedHashMap keeps arrival order, which is the order rows are shown.
     */
    private LinkedHashMap<String, MediaDTO> songResults, albumResults, tagResults;
    /**
     * Comes from the arguments set by newInstance, or is a new default listener when none was
     * passed, so the adapter always gets a non-null listener.
     */
    private SimpleDownloadMediaEventListener mediaContext;

    /**
     * Replaced in onCreate by the role loaded from the arguments. Its role id goes into every
     * search request, and the object is passed on when a row is tapped.
     */
    private UserRoleDto userRole = new UserRoleDto();
    /**
     * Action 278 is handled in onReceivedMessage and 6012 in onLocalDataReceived. The same array
     * is used to register and unregister, so both calls cover the same actions.
     */
    private int[] actionIds =  {278, 6012};

    public MediaAllSearchFragment() {
        new Handler();
    }

    /**
     * Empties the adapter and all three maps before a new keyword is searched. Without this, old
     * entries would fill the three-entry cap and block the new results, and rows from the old
     * keyword would be merged with the new ones. The null checks make it a no-op before
     * onCreateView has run.
     */
    private synchronized void clearResults(){
        if(noDataView != null){
            progressBar.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        }
        if(mediaAdapter != null){
            mediaAdapter.clearData();
            albumResults.clear();
            songResults.clear();
            tagResults.clear();
        }
    }

    /**
     * Does not return results itself. Without a connection it only shows a toast, and with an
     * empty keyword it does nothing. Otherwise it shows the progress bar, hides the no-data text
     * and sends the request with the keyword and the role id.
     */
    private void performSearch(){
        if(NetworkUtils.isConnectedToInternet(App.getContext())){
            if(!TextUtils.isEmpty(searchKeyword)){
                if(progressBar.getVisibility() == View.GONE){
                    progressBar.setVisibility(View.VISIBLE);
                }
                if(noDataView.getVisibility() == View.VISIBLE){
                    noDataView.setVisibility(View.GONE);
                }
                MediaRequests.sendMediaContentSearchRequest("MediaAllSearchFragment", 0, searchKeyword, 0,
                        MediaSearchParentActivity.defaultOffscreenLimit, 20, userRole.getRoleId());
            }
        }else{
            AppUtils.checkNetworkToast(App.getContext());
        }
    }

    private void setupViews(View view){
        recyclerView = view.findViewById(R.id.search_recyclerView);
        noDataView = view.findViewById(R.id.media_search_NoDataTV);
        layoutManager = new CustomLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        progressBar = view.findViewById(R.id.progressbar_media);
        progressBar.setVisibility(View.GONE);

        // Hides the soft keyboard as soon as the list is touched. Returning false leaves the event
        // unconsumed, so scrolling and row clicks still work.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                AppUtils.hideKeyboardFromWindow(activity, recyclerView);
                return false;
            }
        });
        // The adapter is created only once and set on each new list view. Its emptiness is what
        // onVisible uses to decide whether to search.
        if(mediaAdapter == null){
            mediaAdapter = new MediaSearchItemAdapter(activity, mediaContext, new ArrayList<>(), 0);
            mediaAdapter.setItemClickListener(this);
        }
        recyclerView.setAdapter(mediaAdapter);
        recyclerView.setItemAnimator(null);
    }

    /**
     * Appends a header row (view type 5) and then the items for each non-empty map, in the order
     * songs, albums, tags. The header's suggestion type (1, 2, 3) is what onItemClick forwards.
     * For example, 2 songs, no albums and 3 tags add 1+2 and then 1+3 rows, 7 rows in all. The
     * adapter is cleared first, so earlier rows are not listed twice.
     */
    private synchronized void showResults(){
        noDataView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        mediaAdapter.clearData();
        ArrayList<MediaDTO> dtoList = new ArrayList<>();
        if(songResults.size() > 0){
            ArrayList<MediaDTO> sectionItems = new ArrayList<>();
            MediaDTO dto = new MediaDTO();
            dto.setMediaViewType(5);
            dto.setTitle("Songs");
            dto.setSearachSuggestionType(1);
            sectionItems.add(dto);
            sectionItems.addAll(songResults.values());
            dtoList.addAll(sectionItems);
            mediaAdapter.addItems(sectionItems);
        }

        if(albumResults.size() > 0){
            ArrayList<MediaDTO> sectionItems = new ArrayList<>();
            MediaDTO dto = new MediaDTO();
            dto.setMediaViewType(5);
            dto.setTitle("Albums");
            dto.setSearachSuggestionType(2);
            sectionItems.add(dto);
            sectionItems.addAll(albumResults.values());
            dtoList.addAll(sectionItems);
            mediaAdapter.addItems(sectionItems);
        }

        if(tagResults.size() > 0){
            ArrayList<MediaDTO> sectionItems = new ArrayList<>();
            MediaDTO dto = new MediaDTO();
            dto.setMediaViewType(5);
            dto.setTitle("Tags");
            dto.setSearachSuggestionType(3);
            sectionItems.add(dto);
            sectionItems.addAll(tagResults.values());
            dtoList.addAll(sectionItems);
            mediaAdapter.addItems(sectionItems);
        }

    }

    /**
     * Both values are read back in onCreate. "extRoleDto" is the same key onItemClick uses to pass
     * the role to MediaSeeAllActivity.
     */
    public static MediaAllSearchFragment newInstance(SimpleDownloadMediaEventListener mediaContext, UserRoleDto userRoleDto) {
        MediaAllSearchFragment fragment = new MediaAllSearchFragment();
        Bundle args = new Bundle();
        args.putSerializable(MediaSearchParentActivity.DOWNLOAD_LISTENER_KEY, mediaContext);
        args.putParcelable("extRoleDto", userRoleDto);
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
        // Observed from onCreate until onDestroy, so download changes keep reaching update even
        // while the fragment is paused.
        DownloadManager.getInstance().addObserver(this);
        // Created before any view exists, so the packet handlers and clearResults can use them
        // without a null check.
        songResults = new LinkedHashMap<>();
        albumResults = new LinkedHashMap<>();
        tagResults = new LinkedHashMap<>();
        activity = getActivity();
        if (getArguments() != null) {
            // UserRoleLoader builds the role from the argument bundle, starting from the default
            // object above.
            userRole = UserRoleLoader.loadRoleIdFromBundle(userRole, getArguments());
            mediaContext = (SimpleDownloadMediaEventListener) getArguments().getSerializable(MediaSearchParentActivity.DOWNLOAD_LISTENER_KEY);
        }
        if (mediaContext == null) {
            mediaContext = new SimpleDownloadMediaEventListener();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_media_all_search, container, false);
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DownloadManager.getInstance().deleteObserver(this);
    }

    @Override
    protected void onVisible() {
        ShareHelper.errorLog("MediaAllSearchFragment","onVisible All");
        if(mediaAdapter != null){
            if(mediaAdapter.getItemCount() == 0){
                performSearch();
            }
        }
    }

    @Override
    protected void onInvisible() {

    }

    @Override
    public void onItemClick(MediaDTO mediaDTO, int position) {
        Intent intent = new Intent(activity, MediaSeeAllActivity.class);
        intent.putExtra(MediaSeeAllActivity.SUGG_TYPE_EXTRA, mediaDTO.getSearachSuggestionType());
        intent.putExtra(MediaSeeAllActivity.SEARCH_PARAM_EXTRA, searchKeyword);
        intent.putExtra("extRoleDto", userRole);
        startActivity(intent);
    }

    @Override
    public void onLocalDataReceived(int actionType, Object data) {
        try{
            ShareHelper.debugLog("MediaAllSearchFragment"," local Action "+actionType);
            switch (actionType) {
                // The payload must be a String. Any other type throws ClassCastException, which
                // the catch below logs. Sending the same keyword again changes nothing, so a
                // repeated broadcast does not wipe a list that is already shown.
                case 6012:{
                    String keyword = (String)data;
                    if(searchKeyword != null && !searchKeyword.equals(keyword)){
                        searchKeyword = keyword;
                        clearResults();
                        performSearch();
                    }
                }
                break;
            }

        }catch (Exception e){
            ShareHelper.errorLog("MediaAllSearchFragment", e.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds,this);
    }

    @Override
    public synchronized void onReceivedMessage(final Packet packet) {
        try {
            int action = packet.getAction();
            final JSONObject jsonObject = packet.getJsonObject();
            switch (action) {
                case 278: {
                    if(jsonObject.has(ApiKeys.success)){
                        boolean success = jsonObject.getBoolean(ApiKeys.success);
                        // getString and getInt throw when a key is missing. The exception skips
                        // the rest of the packet and is logged by the outer catch.
                        final String schedulePeriod = jsonObject.getString(ApiKeys.schedulePeriod);
                        final int suggestion = jsonObject.getInt(ApiKeys.suggestion);
                        // Replies for an earlier keyword are dropped here, because the echoed
                        // schedulePeriod must equal the current keyword, ignoring case. A reply
                        // with a non-zero suggestion code goes to the else branch instead.
                        if (success && this.searchKeyword.equalsIgnoreCase(schedulePeriod) && suggestion == 0) {
                            if(jsonObject.has("mdaLst")) {
                                JSONArray slListArray = jsonObject.getJSONArray("mdaLst");
                                for (int i = 0; i < slListArray.length(); i++) {
                                    JSONObject SlJson = slListArray.getJSONObject(i);
                                    MediaDTO mediaDTO = MediaRequests.processMediaContentJSON(SlJson);
                                    mediaDTO.setMediaViewType(1);
                                    mediaDTO.setMediaPrivacy(25);
                                    // Keeps at most three songs: the check passes while the map
                                    // holds 0, 1 or 2 entries. If a reply lists five new ids, the
                                    // first three are kept. An id already stored from an earlier
                                    // reply for the same keyword is skipped.
                                    if(songResults != null && !songResults.containsKey(mediaDTO.getMediaId()) && songResults.size() <= 2){
                                        songResults.put(mediaDTO.getMediaId(), mediaDTO);
                                    }
                                }
                            }
                            // Albums are built field by field from short keys. "albId" is read
                            // with getString, so an album without it aborts the rest of the
                            // packet, while the other fields default through opt calls.
                            if(jsonObject.has(ApiKeys.albumListShort)){
                                JSONArray slListArray = jsonObject.getJSONArray(ApiKeys.albumListShort);
                                for (int i = 0; i < slListArray.length(); i++) {
                                    JSONObject SlJson = slListArray.getJSONObject(i);
                                    MediaDTO mediaDTO = new MediaDTO();
                                    mediaDTO.setAlbumId(SlJson.getString("albId"));
                                    mediaDTO.setMediaType(SlJson.optInt("mdaT"));
                                    mediaDTO.setTotalMediaCount(SlJson.optInt(ApiKeys.messageCount));
                                    mediaDTO.setTitle(SlJson.optString("albn"));
                                    mediaDTO.setAlbumName(SlJson.optString("albn"));
                                    mediaDTO.setUtid(SlJson.optLong("utId"));
                                    mediaDTO.setThumbImageUrl(SlJson.optString("imgURL"));
                                    mediaDTO.setThumbImageHeight(SlJson.optInt("tih"));
                                    mediaDTO.setThumbImageWidth(SlJson.optInt("tiw"));
                                    mediaDTO.setMediaPrivacy(SlJson.optInt("pvc"));
                                    mediaDTO.setMediaViewType(2);
                                    mediaDTO.setMediaPrivacy(25);
                                    // Same cap of three as for songs, keyed by album id.
                                    if(albumResults != null && !albumResults.containsKey(mediaDTO.getAlbumId()) && albumResults.size() <= 2){
                                        albumResults.put(mediaDTO.getAlbumId(), mediaDTO);
                                    }
                                }
                            }
                            // Each tag's name is taken from the value under ApiKeys.secretKey, and
                            // its count from ApiKeys.mediaCode, which defaults to 0.
                            if(jsonObject.has(ApiKeys.suggestionNote)){
                                JSONArray slListArray = jsonObject.getJSONArray(ApiKeys.suggestionNote);
                                for (int i = 0; i < slListArray.length(); i++) {
                                    JSONObject SlJson = slListArray.getJSONObject(i);
                                    String secretKey = SlJson.getString(ApiKeys.secretKey);
                                    int mediaCode = SlJson.optInt(ApiKeys.mediaCode);
                                    MediaDTO mediaDTO = new MediaDTO();
                                    mediaDTO.setTotalMediaCount(mediaCode);
                                    mediaDTO.setTitle(secretKey);
                                    mediaDTO.setHashTagName(secretKey);
                                    mediaDTO.setMediaViewType(3);
                                    mediaDTO.setMediaPrivacy(25);
                                    // Same cap of three, keyed by tag name, so the same tag is
                                    // listed only once.
                                    if (tagResults != null && tagResults.size() <= 2 && !tagResults.containsKey(mediaDTO.getHashTagName())) {
                                        tagResults.put(mediaDTO.getHashTagName(), mediaDTO);
                                    }
                                }
                            }
                            // getActivity() returns null once the fragment is detached; the
                            // resulting NullPointerException is caught below and the reply is
                            // lost.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The empty view uses the keyword echoed in the reply.
                                    // Otherwise all three sections are rebuilt from the maps, so a
                                    // reply that adds one tag still redraws every row.
                                    if (songResults != null && songResults.size() == 0 &&
                                            albumResults != null && albumResults.size() == 0 &&
                                            tagResults != null && tagResults.size() == 0) {
                                        setEmptyView(schedulePeriod, getResources().getString(R.string.saved_media));
                                    } else {
                                        showResults();
                                    }
                                    ShareHelper.debugLog("MediaAllSearchFragment"," song Size "+songResults.size()+
                                            " Album Size  "+albumResults.size()+" Hash Size "+tagResults.size());
                                }
                            });
                        }else {
                            // For the current keyword only, hides the progress bar. The no-data message is shown only when
                            // suggestion is 0 and nothing has been collected, so an earlier result
                            // list is left in place.
                            final String period = jsonObject.getString(ApiKeys.schedulePeriod);
                            final int suggestionCode = jsonObject.getInt(ApiKeys.suggestion);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(!period.equalsIgnoreCase(searchKeyword)) return;
                                    progressBar.setVisibility(View.GONE);
                                    if(suggestionCode == 0 && songResults.size() == 0 &&
                                            albumResults.size() == 0 &&
                                            tagResults.size() == 0){
                                        setEmptyView(period, getResources().getString(R.string.saved_media));
                                    }
                                }
                            });
                        }
                    }

                }
                break;

            }
        } catch (Exception e) {
            ShareHelper.errorLog("MediaAllSearchFragment", e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds,this);
    }

    /**
     * Fills the no_data_found format with the title first and the encoded keyword second, renders
     * it as HTML and hides the progress bar.
     */
    public void setEmptyView(String keyword, String title){
        noDataView.setVisibility(View.VISIBLE);
        // The keyword is shown as plain text, not as markup
        String safeKeyword = keyword == null ? null : TextUtils.htmlEncode(keyword);
        noDataView.setText(Html.fromHtml(String.format(getString(R.string.no_data_found), title, safeKeyword)));
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void update(final Observable observable, final Object data) {
        // isAdded() skips updates that arrive while the fragment is not attached. The data must be
        // a MediaDTO, and the adapter matches it to its row.
        if(observable instanceof DownloadManager && isAdded() && data instanceof MediaDTO){
            final MediaDTO mediaDto = (MediaDTO) data;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mediaAdapter.updateItem(mediaDto);
                }
            });

        }
    }
}
