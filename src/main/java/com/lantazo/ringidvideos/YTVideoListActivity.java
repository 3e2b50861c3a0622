/*
 * Shows a paged, scrollable list of viral videos, either a general feed or search results, which
 * it requests through RequestSender and receives asynchronously as packets with actions 57 and 58.
 * onCreate registers the packet listener, reads the intent extras into viewType, then sets up the
 * header, the list and, for view types 1 and 2, the search box; this order matters because the
 * search setup calls showProgress and requestVideos, which use views looked up in
 * setupRecyclerView. Each request stores its client packet id in pendingRequestId, and only a
 * response carrying that id is added to the list. The page token from each response is sent with
 * the next request when the list is scrolled near its end. When a child started with request code
 * 130 returns a link, the activity passes it on as its own result and finishes.
 */
package com.lantazo.ringidvideos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringidvideos.model.VideoItem;
import com.lantazo.ringidvideos.adapters.VideoListAdapter;
import com.lantazo.ringidvideos.util.ApiKeyProvider;
import com.lantazo.ringidvideos.util.ImageLoader;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class YTVideoListActivity extends LocalizedActivity implements PacketListener {
    /**
     * Used as the log tag and also passed to every RequestSender call.
     */
    public String logTag = YTVideoListActivity.class.getSimpleName();
    static {
        ApiKeyProvider.getApiKey();
    }
    private FrameLayout discoverBackLayout;
    private ArrayList<VideoItem> videoList;
    private RecyclerView recyclerView;
    private VideoListAdapter adapter;
    private SearchView searchView;
    private LinearLayoutManager layoutManager;
    /**
     * Set by refreshItems and cleared by every packet that passes the check-byte test, so at most
     * one scroll-triggered request is outstanding at a time.
     */
    private boolean isLoading;
    private FrameLayout progressLayout;
    private LinearLayout defaultLoadingView;
    private LinearLayout hiddenView,searchLayout;
    private TextView titleText;
    private ImageView searchImageView;
    /**
     * Holds the client packet id of the most recent request; responses with any other id are
     * dropped, so results from an earlier query cannot be mixed into the current list.
     */
    private String pendingRequestId = "";
    /**
     * An empty token asks for the first page; afterwards it holds the "pvt" value from the last
     * accepted response.
     */
    private String pageToken = "";
    private String searchQuery = "";
    /**
     * Set when a response has no "pvt"; it is cleared again only when a new non-empty query is
     * submitted.
     */
    private boolean isLastPage = false;
    /**
     * The number of rows from the end at which the next page is requested, e.g. with 20 items and
     * the last visible row at position 15, 20 <= 15 + 5 triggers a load.
     */
    int loadThreshold = 5;
    int totalItemCount,lastVisiblePosition;
    /**
     * Created with the activity on the main thread, so the delayed hide in showProgress runs on
     * the UI thread.
     */
    final Handler handler = new Handler();
    private boolean hasSearchExtra = false;
    private String initialSearchValue = "";
    private int viewType = 0; //0: general, 1: opened from search, 2: viral picker view
    /**
     * Passed to the adapter; for view type 2 it is forced to true in setupRecyclerView, whatever
     * the intent said.
     */
    private boolean isPickerView = false;
    public static String SEARCH_VALUE_EXTRA = "EXTRA_SEARCH_VALUE";
    public static String VIEW_TYPE_EXTRA = "EXTRA_VIEW_TYPE";
    public static String IS_PICKER_VIEW_EXTRA = "EXTRA_IS_PICKER_VIEW";
    /**
     * The packet actions this activity listens for; the same array is used to unregister in
     * onDestroy.
     */
    private int[] viralActions = new int[]{57,58};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ytvideo_list);
        // Registered before any request is sent, so no response arrives while the activity is not
        // yet listening.
        PacketQueueProcessor.getInstance().addActionReceiveListener(viralActions, this);
        readIntentExtras();
        setupHeader();
        setupRecyclerView();
        configureViewByType();
    }

    /**
     * viewType defaults to 0 when the extra is absent. The search word and picker flag are read
     * only for view type 1; type 2 gets its picker flag later in setupRecyclerView.
     */
    private void readIntentExtras() {
        if(getIntent().hasExtra(VIEW_TYPE_EXTRA)) {
            viewType = getIntent().getIntExtra(VIEW_TYPE_EXTRA, 0);
        }
        if(viewType == 1) {
            if(getIntent().hasExtra(SEARCH_VALUE_EXTRA)) {
                initialSearchValue = getIntent().getStringExtra(SEARCH_VALUE_EXTRA);
                hasSearchExtra = true;
            }

            if(getIntent().hasExtra(IS_PICKER_VIEW_EXTRA)) {
                isPickerView = getIntent().getBooleanExtra(IS_PICKER_VIEW_EXTRA, false);
            }
        }
    }

    /**
     * For view type 1 with a search word, the word becomes the hint and a search for it starts at
     * once; type 2 clears hasSearchExtra so that requestVideos falls back to the main feed.
     */
    private void setupSearchView() {
        searchView = (SearchView) findViewById(R.id.viralSearchView);
        String searchHintString = getResources().getString(R.string.search);
        if(viewType == 1 && hasSearchExtra) {
            searchView.setQueryHint(initialSearchValue);
            searchView.setFocusable(true);
        } else if(viewType == 2) {
            hasSearchExtra = false;
            searchView.setQueryHint(searchHintString);
        } else {
            searchView.setQueryHint(searchHintString);
            searchView.setFocusable(true);
        }

        // Looks up the SearchView's internal plate, search button, text field and close button by
        // id in order to restyle them and attach the close handler.
        searchView.findViewById(com.facebook.R.id.search_plate)
                .setBackgroundResource(R.drawable.media_search_view_bg);
        ImageView searchButton = (ImageView) searchView.findViewById(com.facebook.R.id.search_button);
        searchButton.setVisibility(View.GONE);
        EditText searchEditText = (EditText) searchView.findViewById(com.facebook.R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.navigation_bar_text_color));
        searchEditText.setHintTextColor(getResources().getColor(R.color.hint_text_color_new));
        // Keeps the SearchView expanded with its text field showing instead of collapsing to an
        // icon.
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The progress overlay shows even for an empty query, but only a non-empty query
                // resets paging, rebuilds the list through setupRecyclerView (which replaces
                // videoList and the adapter) and sends a request.
                showProgress();
                if(!TextUtils.isEmpty(query)) {
                    searchQuery = query;
                    pageToken = "";
                    isLastPage = false;
                    setupRecyclerView();
                    requestVideos();
                }
                // Returning false leaves the SearchView free to run its own default submit
                // handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        ImageView searchCloseButton = (ImageView) searchView.findViewById(com.facebook.R.id.search_close_btn);
        searchCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the text and swaps in an empty list; searchQuery, pageToken and
                // isLastPage keep their current values and no request is sent.
                searchView.setQuery("", false);
                setupRecyclerView();
            }
        });
        searchView.clearFocus();
        // A search word that is present but empty shows the overlay without sending any request.
        if(hasSearchExtra) {
            showProgress();
            if (!TextUtils.isEmpty(initialSearchValue)) {
                searchQuery = initialSearchValue;
                setupRecyclerView();
                requestVideos();
            }
        }
        if(hasSearchExtra) {
            // Any exception while hiding the keyboard is ignored, so the search that has just
            // started is not interrupted.
            try {
                hideSoftKeyboard();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Opens the general feed (view type 0) with the FLAG_ACTIVITY_NEW_TASK flag and a
     * right-to-left transition.
     */
    public static void startActivityForVirals(Activity activity){
        Intent intent = new Intent(activity, YTVideoListActivity.class);
        intent.putExtra(VIEW_TYPE_EXTRA, 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    /**
     * Opens the picker (view type 2) for a result; request code 130 is the code onActivityResult
     * checks.
     */
    public static void startViralActivityForResult(Activity activity){
        Intent intent = new Intent(activity, YTVideoListActivity.class);
        intent.putExtra(VIEW_TYPE_EXTRA, 2);
        activity.startActivityForResult(intent, 130);
    }

    /**
     * A null searchWord turns into the text "null" here, so the check passes and a null extra is
     * stored; only an empty word skips the extra. In picker mode the activity is started for
     * result 130 so that a chosen link can come back to the caller.
     */
    public static void startViralActivityFromSearch(Activity activity, boolean isFromSearch,String searchWord,boolean isPickerView){
        Intent intent = new Intent(activity, YTVideoListActivity.class);
        intent.putExtra(VIEW_TYPE_EXTRA, 1);
        intent.putExtra(IS_PICKER_VIEW_EXTRA, isPickerView);
        if((""+searchWord).length()>0){
            intent.putExtra(SEARCH_VALUE_EXTRA, searchWord);
        }
        if(isPickerView) {
            activity.startActivityForResult(intent, 130);
        } else{
            ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
        }
    }

    /**
     * Same as the overload above, but it never sets the picker flag and always starts with the
     * transition animation.
     */
    public static void startViralActivityFromSearch(Activity activity, boolean isFromSearch,String searchWord){
        Intent intent = new Intent(activity, YTVideoListActivity.class);
        intent.putExtra(VIEW_TYPE_EXTRA, 1);
        if((""+searchWord).length()>0){
            intent.putExtra(SEARCH_VALUE_EXTRA, searchWord);
        }
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    /**
     * View types 0 and 2 show a title and a search icon, while type 1 shows the search box
     * instead. The icon opens a new type 1 instance with an empty word and the current
     * isPickerView, which by click time is already true for type 2, so picked links chain back
     * through onActivityResult.
     */
    private void setupHeader() {
        discoverBackLayout = (FrameLayout) findViewById(R.id.discover_back);
        discoverBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YTVideoListActivity.this.onBackPressed();
            }
        });
        searchLayout = (LinearLayout)findViewById(R.id.search_layout) ;
        titleText = (TextView)findViewById(R.id.live_title_text) ;
        searchImageView = (ImageView) findViewById(R.id.search_image_view);



        if(viewType == 0) {
            searchLayout.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(getString(R.string.viral));
            searchImageView.setVisibility(View.VISIBLE);

        }else if(viewType == 1){
            searchLayout.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            searchImageView.setVisibility(View.GONE);
        }else if(viewType == 2){
            titleText.setText(getString(R.string.youtube_viral));
            searchLayout.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            searchImageView.setVisibility(View.VISIBLE);
        }
        searchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startViralActivityFromSearch(YTVideoListActivity.this,true,"",isPickerView);
            }
        });


    }


    /**
     * Runs in onCreate and again on every new search or close click. Each call replaces videoList,
     * the layout manager and the adapter, and adds another scroll listener to the same
     * RecyclerView. The adapter gets the current pageToken and searchQuery; view type 1 maps to
     * adapter type 2 and the other types map to 0.
     */
    private void setupRecyclerView() {
        new HashMap<>();
        defaultLoadingView = findViewById(R.id.default_loading_view);
        progressLayout = findViewById(R.id.progress_FL);

        recyclerView = findViewById(R.id.popular_videos_rv);
        hiddenView = (LinearLayout) findViewById(R.id.linear_hidden_view);
        videoList = new ArrayList<>();
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        int defaultViewType = 0;
        if(viewType == 1) {
            defaultViewType = 2;
        } else if(viewType == 0) {
            defaultViewType = 0;
        } else if(viewType == 2) {
            isPickerView = true;
        }
        adapter = new VideoListAdapter(this, videoList, pageToken,defaultViewType,searchQuery, isPickerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // Needs no request in flight, a further page available, and the last visible row
                // within loadThreshold rows of the end.
                if (!isLoading && !isLastPage && totalItemCount <= (lastVisiblePosition + loadThreshold)) {
                    refreshItems();

                }
            }
        });

    }

    /**
     * Search queries equal to "Music", "Funny" or "Gaming" (ignoring case) are sent with search
     * type 4 and all others with 2. In view type 2, hasSearchExtra is false after setupSearchView,
     * so this branch requests the main feed with the current page token, even after a typed query.
     */
    private void requestVideos() {
        if(viewType == 0) {
            pendingRequestId = RequestSender.mainViralVideos(logTag, pageToken);
        } else if(viewType == 1) {
            if(searchQuery.equalsIgnoreCase("Music") || searchQuery.equalsIgnoreCase("Funny") || searchQuery.equalsIgnoreCase("Gaming")) {
                pendingRequestId = RequestSender.searchViralVideos(logTag, pageToken, 4,searchQuery);
            } else {
                pendingRequestId = RequestSender.searchViralVideos(logTag, pageToken, 2,searchQuery);
            }
        } else if(viewType == 2) {
            if(hasSearchExtra) {
                if(searchQuery.equalsIgnoreCase("Music") || searchQuery.equalsIgnoreCase("Funny") || searchQuery.equalsIgnoreCase("Gaming")) {
                    pendingRequestId = RequestSender.searchViralVideos(logTag, pageToken, 4,searchQuery);
                } else {
                    pendingRequestId = RequestSender.searchViralVideos(logTag, pageToken, 2,searchQuery);
                }
            } else {
                pendingRequestId = RequestSender.mainViralVideos(logTag, pageToken);
            }
        }

        // The loading view appears after every request and is hidden only by the response handler.
        defaultLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the overlay for at most two seconds; removing pending callbacks first restarts the
     * timer, so an earlier call cannot hide it too soon.
     */
    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(progressLayout.getVisibility() == View.VISIBLE) {
                    progressLayout.setVisibility(View.GONE);
                }
            }
        }, 2000);
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            ArrayList<VideoItem> tempList = new ArrayList<>();
            int pa = packet.getAction();
            int rspn = packet.getCheckByte();
            if (rspn > 1) {
                return;
            }
            ShareHelper.errorLog(logTag, "<onReceived> "+ packet.getJsonObject().toString());
            ShareHelper.errorLog(logTag, "client packetid " + packet.getClientPacketID());
            JSONObject jsonObject = packet.getJsonObject();
            // Runs before the request id is compared, so a response to an older request also
            // allows the next scroll-triggered load.
            resetLoadingFlag();
            switch (pa) {
                case 57:
                case 58: {
                    String reqId = packet.getClientPacketID();
                    if (reqId.equals(pendingRequestId)) {
                        if(jsonObject.getBoolean(ApiKeys.success)) {
                            tempList = ImageLoader.parseYTVideoDTOList_SERVER(jsonObject, videoList);
                            // If "pvt" is missing, the token is cleared and no further page is
                            // requested on scroll.
                            if(jsonObject.has("pvt")) {
                                pageToken = jsonObject.getString("pvt");
                            } else {
                                pageToken = "";
                                isLastPage = true;
                            }
                            // An empty page only hides the loading view.
                            if(tempList.size()>0){
                                final ArrayList<VideoItem> finalTempList = tempList;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        defaultLoadingView.setVisibility(View.GONE);
                                        ShareHelper.debugLog(logTag, "array size " + finalTempList.size());
                                        // The adapter is normally present because
                                        // setupRecyclerView always creates one; the other branch
                                        // builds a new adapter from the new page and then adds
                                        // videoList to it.
                                        if(adapter != null) {
                                            adapter.setAddItems(finalTempList);
                                            ShareHelper.debugLog(logTag, "adapter not null ");
                                            adapter.updateNextPageToken(pageToken);
                                        } else {
                                            ShareHelper.debugLog(logTag, "adapter null ");
                                            int defaultViewType = 0;
                                            boolean isPickerView = false;
                                            if(viewType == 0) {
                                                defaultViewType = 0;
                                            } else if(viewType == 1) {
                                                defaultViewType = 2;
                                            } else if(viewType == 2) {
                                                defaultViewType = 0;
                                                isPickerView = true;
                                            }
                                            adapter = new VideoListAdapter(YTVideoListActivity.this, finalTempList, pageToken,defaultViewType,searchQuery,isPickerView);
                                            adapter.setAddItems(videoList);
                                            recyclerView.setAdapter(adapter);
                                        }
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        defaultLoadingView.setVisibility(View.GONE);
                                    }
                                });
                            }
                        } else {
                            // A response that is not successful only hides the loading view;
                            // pageToken and isLastPage are unchanged, so the next scroll can retry
                            // the same page.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    defaultLoadingView.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }
                break;
            }
        } catch (Exception ex) {
            ShareHelper.printStackTrace(logTag, ex);
        }
    }

    @Override
    public void onLocalDataReceived(int pa, Object obj) {

    }

    /**
     * Sets the flag before sending so that further scroll events do not send duplicate page
     * requests before the response arrives.
     */
    void refreshItems() {
        isLoading = true;
        requestVideos();
    }

    void resetLoadingFlag(){
        isLoading = false;
    }

    @Override
    protected void onDestroy() {
        // Uses the same action array as the registration in onCreate.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(viralActions, this);
        super.onDestroy();
    }

    /**
     * Does nothing when no view has focus, because the window token is taken from the focused
     * view.
     */
    public void hideSoftKeyboard() {
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Must run after setupRecyclerView, since it uses hiddenView and may call setupSearchView.
     * INVISIBLE keeps the view's space in types 0 and 2, while GONE removes it in type 1.
     */
    private void configureViewByType() {
        if(viewType == 0) {
            hiddenView.setVisibility(View.INVISIBLE);
        } else if(viewType == 1) {
            hiddenView.setVisibility(View.GONE);
            setupSearchView();
        } else if(viewType == 2) {
            hiddenView.setVisibility(View.INVISIBLE);
            setupSearchView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 130 is the request code used by the picker start methods and by the header search icon
        // in picker mode; a result without the link extra leaves this activity open.
        if(requestCode == 130) {
            if(data != null) {
                if(data.hasExtra("key_result_viral_link")) {
                    String result = data.getStringExtra("key_result_viral_link");

                    ShareHelper.debugLog(logTag, "VIRAL result is : " + result);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("key_result_viral_link", result);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }

            }
        }
    }
}
