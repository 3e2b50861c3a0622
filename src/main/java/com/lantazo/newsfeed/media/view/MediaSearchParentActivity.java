/*
 * Runs the media search screen. A toolbar search box sends keyword requests after a short pause in
 * typing; suggestion replies arrive as packets and fill a list in the recycler. Submitting a
 * keyword, or picking a suggestion or history entry, records it in MediaSearchHistory, switches to
 * the four-tab pager and, 300 ms later, broadcasts the keyword as local event 6012. The screen
 * moves between three states: the root suggestion scroll (recent and trending), the suggestion
 * recycler, and the tabs with the pager. searchKeyword and searchResults are shared between the UI
 * thread and packet callbacks, and every change to searchResults synchronizes on the activity.
 * onCreate must run initData, initToolbar and then setupViewPager, because each one reads fields
 * the previous one sets.
 */
package com.lantazo.newsfeed.media.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.FacebookSdk;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.newsfeed.media2.MediaSuggestionAdapter;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.videoplayer.MediaRequests;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.downloader.DownloadManager;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.UserRoleLoader;
import app.chat.ChatUtils;
import app.friends.UserHelper;
import app.messages.Packet;
import actions.PacketQueueProcessor;
import actions.PacketListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens for its own toolbar clicks, incoming packets and local events, pager page changes, and
 * taps and long presses on suggestion rows.
 */
public class MediaSearchParentActivity extends BaseToolbarActivity implements View.OnClickListener, PacketListener, ViewPager.OnPageChangeListener, MediaSuggestionAdapter.ItemClickListener, MediaSuggestionAdapter.ItemLongClickListener {
    public static int defaultOffscreenLimit = 2;
    private String logTag = "MediaSearchParentActivity";
    /**
     * The same array is used to register in onCreate and to unregister in onDestroy. Of these
     * codes, onReceivedMessage acts on 277, 281 and 258, and onLocalDataReceived acts on 6010 and
     * 5010.
     */
    private int[] actionCodes = new int[]{277, 261, 262, 281, 258, 5010, 6010};
    /**
     * Maps a pager position to a tab index; onPageSelected reads it, so the pager must not have
     * more pages than this array has entries.
     */
    private int[] tabIndexes = new int[]{0, 1, 2, 3};

    public static String SEARCH_PARAM_KEY = "searchPrm";
    public static String DOWNLOAD_LISTENER_KEY = "simpleDownloadListener";
    /**
     * Passed unchanged as the notifyType argument of every keyword search request.
     */
    private int searchRequestType = 4;
    public SimpleDownloadMediaEventListener mediaActionProcessor;
    private String searchKeyword = "";
    /**
     * Created on the thread that builds the activity. It runs the search delay, the delayed 6012
     * broadcast and the keyboard hiding. scheduleKeywordSearch calls
     * removeCallbacksAndMessages(null), which also cancels any of the other two that are still
     * pending.
     */
    final Handler handler = new Handler();
    /**
     * Maps a search type to a tab position; initData fills keys 0 to 3 with the same values.
     * selectTab unboxes the looked-up value, so a type that is not a key throws a
     * NullPointerException.
     */
    private final HashMap<Integer, Integer> tabPositions = new HashMap<>();
    /**
     * Keys 1 to 3 are reset to empty strings in initData and again on every back press.
     */
    private LinkedHashMap<Integer, String> tabQueries = new LinkedHashMap<>();

    private ArrayList<MediaDTO> trendingList;
    private ArrayList<MediaDTO> recentHistory;
    private MediaSearchHistory searchHistory;
    private MediaSearchRootFragment rootFragment;

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FragmentTabAdapter pagerAdapter;

    private ScrollView suggestionScroll;
    private LinearLayout searchHolderLayout;

    private EditText searchEditText;
    private SearchView searchView;
    private TextView titleView;
    private LinearLayout backSelectionLayout;
    private RecyclerView suggestionRecycler;
    private MediaSuggestionAdapter mediaAdapter;

    private List<MediaDTO> mediaList;
    /**
     * Current keyword suggestions, keyed by title followed by media type, kept in arrival order.
     * Each clear and put runs under the activity's monitor, the same lock valuesToList takes.
     */
    private LinkedHashMap<String, MediaDTO> searchResults;
    /**
     * Trending suggestions, keyed by name followed by type. This code does not clear it, so
     * successive trending replies merge into it and a repeated key replaces the earlier entry.
     */
    private LinkedHashMap<String, MediaDTO> suggestionMap;
    /**
     * Created in initData only if it is still null, and cleared whenever the search text becomes
     * empty.
     */
    private LinkedHashMap<Long, MediaDTO> mediaById;

    private MediaSearchItemFragment songsFragment;
    MediaSearchHashFragment tagsFragment;
    MediaSearchAlbumFragment albumsFragment;
    MediaAllSearchFragment allFragment;

    private UserRoleDto userRole = new UserRoleDto();
    private MediaDTO selectedMedia;
    /**
     * Set true in onCreate and onResume and false in onPause. It decides whether toasts are shown
     * and whether result bundles from event 6010 are passed to onActivityResult.
     */
    private boolean isResumed = false;
    /**
     * Taken from DownloadManager in initData; event 5010 removes an entry by its string id.
     */
    private ConcurrentHashMap<String, MediaDTO> offlineMediaMap;

    /**
     * Must run after initData, because setupSearchView builds the suggestion adapter over
     * mediaList, which initData creates.
     */
    private void initToolbar() {
        toolbar = setupCustomActionBar(this, R.layout.media_title_bar_back_layout);
        suggestionRecycler = findViewById(R.id.autoSuggRecyclerView);
        appBarLayout = findViewById(R.id.appBarLayout);

        // View elevation exists only from API level 21, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= 21) {
            appBarLayout.setElevation(0);
        }

        titleView = toolbar.findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.search));
        titleView.setVisibility(View.GONE);
        backSelectionLayout = toolbar.findViewById(R.id.actionbar_back_selection_LL);
        backSelectionLayout.setOnClickListener(this);
        suggestionScroll = findViewById(R.id.searchSuggestionSV);
        setupSearchView();

        // A touch on the suggestion list hides the cursor and the keyboard. Returning false leaves
        // the event unconsumed, so scrolling and row clicks still work.
        suggestionRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchEditText.setCursorVisible(false);
                AppUtils.hideKeyboardFromWindow(MediaSearchParentActivity.this, searchView);
                return false;
            }
        });

    }

    /**
     * Must run after initData, because the four fragments it adds are created there.
     */
    private void setupViewPager() {
        viewPager = findViewById(R.id.mediaSearchViewPager);
        tabLayout = findViewById(R.id.mediaSearchTabLayout);

        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        // Tabs are added in the order All, Songs, Albums, Tags. These become positions 0 to 3,
        // which is what tabPositions and selectTab(0) rely on.
        pagerAdapter.addFragment(allFragment, "All");
        pagerAdapter.addFragment(songsFragment, getString(R.string.media_search_songs));
        pagerAdapter.addFragment(albumsFragment, getString(R.string.media_search_albums));
        pagerAdapter.addFragment(tagsFragment, getString(R.string.media_search_tags));

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
        // With four pages, a limit of 4 keeps every page alive, so switching tabs never destroys
        // and rebuilds a fragment.
        viewPager.setOffscreenPageLimit(4);

        // Custom tab views are set after setupWithViewPager, because that call rebuilds the tabs
        // from the adapter's titles and would drop views set earlier.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(pagerAdapter.getTabView(i));
        }
        // The pager starts hidden; onCreate then shows the root suggestion scroll.
        showTabLayout(false);
    }

    /**
     * The cast requires the history store to return an ArrayList; any other List type throws a
     * ClassCastException here.
     */
    private void showRecentSearches() {
        recentHistory = (ArrayList<MediaDTO>) searchHistory.getRecentSearchHistoryList(MediaSearchHistory.searchHistoryKey);
        mediaAdapter.setDataToNotify(recentHistory);
        suggestionRecycler.scrollToPosition(0);
    }

    /**
     * Hides the plain title bar and shows the search holder in its place.
     */
    private void setupSearchView() {
        LinearLayout searchLayoutBar = (LinearLayout) toolbar.findViewById(R.id.actioBar_titleRL);
        searchLayoutBar.setVisibility(View.GONE);

        searchView = toolbar.findViewById(R.id.mediaSearchView);
        searchHolderLayout = toolbar.findViewById(R.id.mediaSearchHolderLL);
        searchHolderLayout.setVisibility(View.VISIBLE);
        View plate = searchView.findViewById(com.facebook.R.id.search_plate);
        plate.setBackgroundResource(R.drawable.media_search_view_bg);

        ImageView searchMagImage = (ImageView) searchView.findViewById(com.facebook.R.id.search_button);
        searchMagImage.setVisibility(View.GONE);

        searchView.setQueryHint(getString(R.string.media_search_hint));
        searchEditText = (EditText) searchView.findViewById(com.facebook.R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.navigation_bar_text_color));
        searchEditText.setHintTextColor(getResources().getColor(R.color.hint_text_color_new));
        searchEditText.setCursorVisible(false);

        // Expanding the search view keeps it open as a text field rather than a collapsed icon.
        // The keyboard is hidden straight away, so the screen opens without it.
        searchView.onActionViewExpanded();
        AppUtils.hideKeyboardFromWindow(this, searchView);

        setupRecycler(suggestionRecycler);

        // A tap on the text field switches to the suggestion recycler. An empty field shows recent
        // history, with old results dropped first; otherwise the current text is applied again
        // without submitting.
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = searchEditText.getText().toString();
                ShareHelper.debugLog(logTag, " text " + text);
                showTabLayout(false);
                searchEditText.setCursorVisible(true);
                showKeyboard(searchEditText);

                if (TextUtils.isEmpty(text)) {
                    synchronized (MediaSearchParentActivity.this) {
                        searchResults.clear();
                    }
                    showRecentSearches();
                } else {
                    searchView.setQuery(text, false);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                ShareHelper.debugLog(logTag, "searchKeyword newText " + newText);
                if (!newText.equals("")) {
                    scheduleKeywordSearch(newText);
                } else {
                    handler.removeCallbacksAndMessages(null);
                    searchKeyword = "";
                    scheduleKeywordSearch(newText);
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String newTextSubmit) {
                ShareHelper.debugLog(logTag, "searchKeyword newTextSubmit " + newTextSubmit);
                if (!newTextSubmit.equals("")) {
                    searchKeyword = newTextSubmit;
                }

                MediaDTO recentDTO = new MediaDTO(1);
                recentDTO.setTitle(newTextSubmit);

                selectTab(0);
                searchHistory.addHistoryData(recentDTO, MediaSearchHistory.searchHistoryKey);
                showTabLayout(true);
                postSearchNotification();
                return false;
            }
        });

        // The clear button wipes the results, the keyword and both text holders, then returns to
        // the history list with the keyboard up.
        ImageView closeImageButton = searchView.findViewById(com.facebook.R.id.search_close_btn);
        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                synchronized (MediaSearchParentActivity.this) {
                    searchResults.clear();
                }
                searchKeyword = "";
                searchEditText.setText(searchKeyword);
                searchView.setQuery(searchKeyword, false);

                searchEditText.setCursorVisible(true);
                showTabLayout(false);
                showKeyboard(searchEditText);
                showRecentSearches();
            }
        });
    }

    /**
     * The runnable reads searchKeyword when it runs, not when it is posted, so a keyword change
     * within the 300 ms is what gets broadcast. A keystroke in that window cancels the broadcast
     * through removeCallbacksAndMessages.
     */
    private void postSearchNotification() {
        ShareHelper.debugLog(logTag, "newInstance " + "mSearchKeyword notifyObservers time " + System.currentTimeMillis());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PacketQueueProcessor.getInstance().notifyDataReceiveListener(6012, searchKeyword);
            }
        }, 300);

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        int selectedTab = tabIndexes[i];
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    private void sendSearchRequest(int notifyType, String searchKeyword) {
        // Sends the keyword with the role id loaded from the launch intent in initData.
        MediaRequests.sendMediaSearchRequest(logTag, false, notifyType, searchKeyword, userRole.getRoleId());
    }

    /**
     * The adapter is created once, over the list mediaList pointed to at that moment. Later
     * assignments to mediaList do not reach the adapter, so new data must be passed through
     * setDataToNotify.
     */
    private void setupRecycler(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (mediaAdapter == null) {
            mediaAdapter = new MediaSuggestionAdapter(mediaList);
            mediaAdapter.setRecycleItemClickListener(this);
            mediaAdapter.setRecycleItemLongClickListener(this);
            recyclerView.setAdapter(mediaAdapter);
        }
        mediaAdapter.notifyDataSetChanged();
    }

    /**
     * The dialog cannot be dismissed except by its buttons. Both buttons reload the adapter from
     * the history store; the positive one removes the entry first, so the list shown matches what
     * was stored.
     */
    private void showRemoveHistoryDialog(final MediaDTO dto) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MediaSearchParentActivity.this);
        builder.setTitle(dto.getTitle());
        builder.setMessage(getString(R.string.media_search_history_remove)).setCancelable(false).setPositiveButton(getString(R.string.remove_friend), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                searchHistory.removeHistoryData(dto, MediaSearchHistory.searchHistoryKey);
                ShareHelper.debugLog(logTag, " mSearchHistory " + " " + searchHistory.getRecentSearchHistoryList(MediaSearchHistory.searchHistoryKey).size());
                mediaAdapter.setDataToNotify(searchHistory.getRecentSearchHistoryList(MediaSearchHistory.searchHistoryKey));
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                mediaAdapter.setDataToNotify(searchHistory.getRecentSearchHistoryList(MediaSearchHistory.searchHistoryKey));
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showKeyboard(EditText searchEditText) {
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, as the other handlers
        // here do.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * true shows the root suggestion scroll on its own; false shows the tabs and the pager. The
     * recycler is hidden in both cases.
     */
    private void setSuggestionVisible(boolean visible) {
        if (visible) {
            AppUtils.hideKeyboardFromWindow(this, searchView);
            appBarLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            suggestionRecycler.setVisibility(View.GONE);
            suggestionScroll.setVisibility(View.VISIBLE);
        } else {
            suggestionScroll.setVisibility(View.GONE);
            appBarLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            suggestionRecycler.setVisibility(View.GONE);
        }
    }

    private void selectTab(int type) {
        // Only types that are keys of tabPositions work here; the size check then keeps the
        // position inside the four tabs.
        int selectedTab = tabPositions.get(type);
        if (selectedTab < tabPositions.size()) {
            tabLayout.getTabAt(selectedTab).select();
        }
    }

    /**
     * Copies the values in insertion order, so the order matches the order of the received
     * suggestions. Synchronizing on the activity keeps the copy from interleaving with a put or
     * clear in another block.
     */
    private synchronized List<MediaDTO> valuesToList(LinkedHashMap<String, MediaDTO> map) {
        List<MediaDTO> tempList = new ArrayList<>();
        for (Map.Entry<String, MediaDTO> entry : map.entrySet()) {
            tempList.add(entry.getValue());
        }
        return tempList;
    }

    private void scheduleKeywordSearch(final String keyword) {
        // The 500 ms delay is restarted on each change. For example, typing "a", "ab", "abc" with
        // gaps under 500 ms sends one request, for "abc", 500 ms after the last key. The runnable
        // commits the keyword and drops old results only when it fires.
        if (!keyword.equals("")) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchKeyword = keyword;
                    synchronized (MediaSearchParentActivity.this) {
                        searchResults.clear();
                    }
                    ShareHelper.debugLog(logTag, "mSearchKeyword " + searchKeyword);
                    sendSearchRequest(searchRequestType, searchKeyword);
                }
            }, 500);
        } else if (keyword.equals("")) {
            synchronized (this) {
                searchResults.clear();
            }
            mediaById.clear();
            showRecentSearches();
        }
    }

    /**
     * Matches a case-insensitive substring using the default locale; for example "Rain" keeps
     * "Purple Rain" and "rainbow". Every item must have a non-null title, or this throws a
     * NullPointerException.
     */
    private List<MediaDTO> filterByTitle(List<MediaDTO> list, String title) {
        title = title.toLowerCase();
        List<MediaDTO> temp = new ArrayList<>();
        for (MediaDTO mediaDTO : list) {
            String name = mediaDTO.getTitle().toLowerCase();
            if (name.contains(title)) {
                temp.add(mediaDTO);
            }
        }
        return temp;
    }

    /**
     * Reads mediaActionProcessor, so onCreate must create it before calling this method.
     */
    private void initData() {
        if (getIntent() != null) {
            userRole = UserRoleLoader.loadRoleIdFromIntent(userRole, getIntent());
        }
        searchResults = new LinkedHashMap<>();
        offlineMediaMap = DownloadManager.getInstance().getOfflineMediaMap();

        // These tab entries start as empty strings.
        tabQueries.put(1, "");
        tabQueries.put(2, "");
        tabQueries.put(3, "");

        mediaList = new ArrayList<>();
        trendingList = new ArrayList<>();
        suggestionMap = new LinkedHashMap<>();

        songsFragment = MediaSearchItemFragment.newInstance(mediaActionProcessor, "", userRole);
        tagsFragment = MediaSearchHashFragment.newInstance(mediaActionProcessor, "", userRole);
        albumsFragment = MediaSearchAlbumFragment.newInstance(mediaActionProcessor, "", userRole);
        // Every tab fragment shares the same download listener and user role.
        allFragment = MediaAllSearchFragment.newInstance(mediaActionProcessor, userRole);
        if (mediaById == null) {
            mediaById = new LinkedHashMap<>();
        }

        searchHistory = MediaSearchHistory.getInstance();
        searchHistory.getRecentSearchHistoryList(MediaSearchHistory.searchHistoryKey);

        tabPositions.put(0, 0);
        tabPositions.put(1, 1);
        tabPositions.put(2, 2);
        tabPositions.put(3, 3);

        // The root fragment gets the activity through a static setter; onDestroy clears it again.
        MediaSearchRootFragment.setRecentItemClickListenter(this);
        // The trending request goes out after onCreate has registered the packet listener, so its
        // reply can be handled in the 281 branch.
        MediaRequests.sendTrendingMediaRequest(logTag);
        // Fills the root screen with up to five recent searches before any user input.
        MediaSearchRootFragment.setRecentSearchData(searchHistory.getFiveRecentList());
    }

    /**
     * Shows the tabs even when mediaDTO is null; the rest runs only for a non-null item.
     */
    public void loadDataFormKeyword(MediaDTO mediaDTO) {
        showTabLayout(true);
        String keyword;
        if (mediaDTO != null) {
            keyword = mediaDTO.getTitle();

            // An empty title leaves the text field and searchKeyword unchanged, so the broadcast
            // carries the previous keyword.
            if (keyword.length() > 0) {
                // Items of media type 3 lose their first "#", so "#summer" is searched as
                // "summer". The history still records the item with its original title.
                if (mediaDTO.getMediaType() == 3) {
                    keyword = keyword.replaceFirst("#", "");
                }
                searchEditText.setText(keyword);
                searchEditText.setSelection(searchEditText.length());
                searchKeyword = keyword;
            }
            ShareHelper.debugLog(logTag, "MediaType " + mediaDTO.getMediaType() + " title " + searchKeyword);
            selectTab(0);
            searchHistory.addHistoryData(mediaDTO, MediaSearchHistory.searchHistoryKey);
            postSearchNotification();
        }
    }

    /**
     * Also reached through local event 6010 while the screen is resumed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (AppUtils.facebookCallbackManager != null && FacebookSdk.isFacebookRequestCode(requestCode)) {
            AppUtils.facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // Only successful results that carry an Intent are handled. For codes 1127 and 1126 the
        // user role is added to the Intent before it is passed to the download listener.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 1127 || requestCode == 1126) {
                data.putExtra("extRoleDto", userRole);
                mediaActionProcessor.processOnActivityResult(requestCode, data);
            }

            if (requestCode == 1131) {
                ChatUtils.startChatActivity(this, data, UserHelper.getInstance(App.getContext()).getUserTableId());
            }
        }
    }

    /**
     * From the root suggestion state, back closes the screen. From the tabs or the recycler, it
     * clears the search and returns to the root state with the five most recent searches
     * refreshed.
     */
    @Override
    public void onBackPressed() {
        if (suggestionScroll.getVisibility() == View.VISIBLE) {
            finish();
        } else {
            searchKeyword = "";
            searchEditText.setText("");
            searchEditText.setCursorVisible(false);
            searchView.setQuery(searchKeyword, false);
            setSuggestionVisible(true);
            MediaSearchRootFragment.setRecentSearchData(searchHistory.getFiveRecentList());
        }
        // Both paths reset these tab entries.
        tabQueries.put(1, "");
        tabQueries.put(2, "");
        tabQueries.put(3, "");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_selection_LL:
                // The keyboard is hidden before the transition starts.
                AppUtils.hideKeyboardFromWindow(this, searchView);
                ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_search_parent_layout);
        // Registering before initData means replies to the requests sent there can reach this
        // activity.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        UserHelper.getInstance(App.getContext()).getUserProfile().getUserTableId();
        mediaActionProcessor = new SimpleDownloadMediaEventListener();

        initData();
        initToolbar();
        setupViewPager();
        setSuggestionVisible(true);

        // Set here as well as in onResume, so local events that arrive before the first onResume
        // are still forwarded.
        isResumed = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters with the same code array used in onCreate. Clearing the static listener
        // stops the root fragment from holding this destroyed activity.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        MediaSearchRootFragment.setRecentItemClickListenter(null);
    }

    /**
     * position indexes the list the adapter shows, so this rebuilds that list the same way:
     * results filtered by the keyword, or history when there are no results. If position is out of
     * range, selectedMedia keeps its previous value, which may be null.
     */
    @Override
    public void onItemClick(View v, int position) {
        if (searchResults.size() > 0) {
            mediaList = valuesToList(searchResults);
            List<MediaDTO> tempList = filterByTitle(mediaList, searchKeyword);
            if (position < tempList.size()) {
                selectedMedia = tempList.get(position);
            }
        } else {
            List<MediaDTO> historyList = searchHistory.getRecentSearchHistoryList(MediaSearchHistory.searchHistoryKey);
            if (historyList.size() > 0) {
                selectedMedia = historyList.get(position);
            }
        }
        loadDataFormKeyword(selectedMedia);
    }

    @Override
    public void onItemLongClick(View v, int position) {
        // Long presses act only while the keyword is empty, which is when history rows are shown.
        if (searchKeyword.equals("")) {
            recentHistory = (ArrayList<MediaDTO>) searchHistory.getRecentSearchHistoryList(MediaSearchHistory.searchHistoryKey);
            MediaDTO mediaDTO = recentHistory.get(position);
            showRemoveHistoryDialog(mediaDTO);
        }
    }

    @Override
    public void onLocalDataReceived(int actionType, Object object) {
        // For 6010, the bundle carries a request code, a result code and an Intent under fixed
        // keys. Any cast or lookup failure is logged and the event is dropped.
        switch (actionType) {
            case 6010:
                try {
                    Bundle bundle = (Bundle) object;
                    int requestCode = bundle.getInt("requestCode");
                    int resultCode = bundle.getInt("resultCode");
                    Intent data = bundle.getParcelable("intentData");
                    if (isResumed) {
                        onActivityResult(requestCode, resultCode, data);
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace(logTag, e);
                }
                break;
            case 5010:
                try {
                    // For 5010, only String ids are removed; other payload types are ignored.
                    if (object instanceof String) {
                        String nfID = (String) object;
                        offlineMediaMap.remove(nfID);
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace(logTag, e);
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    /**
     * UI changes are posted through runOnUiThread, so this method works from whatever thread
     * delivers packets.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            int pActionId = packet.getAction();
            JSONObject jsonObject = packet.getJsonObject();
            if (pActionId == 277) {
                if (jsonObject.has(ApiKeys.success) && jsonObject.getBoolean(ApiKeys.success)) {
                    if (jsonObject.has(ApiKeys.schedulePeriod)) {
                        String searchPrm = jsonObject.getString(ApiKeys.schedulePeriod);
                        ShareHelper.debugLog(logTag, "srchPrm " + searchPrm + " " + "mSearchKeyword " + searchKeyword);
                        // When the keyword echoed by the server differs from the current one,
                        // ignoring case, old results are cleared before this reply's entries are
                        // added. Display then filters by the current keyword: with keyword "ab", a
                        // reply for "a" holding "alpha" and "abba" shows only "abba".
                        if (!searchKeyword.equalsIgnoreCase(searchPrm.toLowerCase())) {
                            synchronized (this) {
                                searchResults.clear();
                            }
                        }
                    }
                    JSONArray messages = jsonObject.getJSONArray(ApiKeys.suggestionNote);
                    for (int i = 0; i < messages.length(); i++) {
                        JSONObject suggestion = messages.getJSONObject(i);
                        int suggType = suggestion.getInt(ApiKeys.suggestion);
                        String name = suggestion.getString(ApiKeys.secretKey);
                        MediaDTO searchDTO = new MediaDTO(suggType);
                        searchDTO.setTitle(name);
                        synchronized (this) {
                            // Keys join title and type, so "rain" of type 2 becomes "rain2". A
                            // repeated title of the same type replaces the earlier entry and keeps
                            // its original position.
                            searchResults.put(searchDTO.getTitle() + searchDTO.getMediaType(), searchDTO);
                        }
                    }
                    mediaList = valuesToList(searchResults);
                }
                // The display refresh runs even when the reply reports failure, so the list always
                // reflects the current keyword.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(searchKeyword)) {
                            showRecentSearches();
                        } else {
                            List<MediaDTO> tempList = filterByTitle(mediaList, searchKeyword);
                            mediaAdapter.setDataToNotify(tempList);
                        }
                    }
                });
            }
            if (pActionId == 281) {
                if (jsonObject.has(ApiKeys.success) && jsonObject.getBoolean(ApiKeys.success)) {
                    JSONArray sugessionArray = jsonObject.getJSONArray(ApiKeys.suggestionNote);
                    for (int i = 0; i < sugessionArray.length(); i++) {
                        JSONObject suggestionObj = sugessionArray.getJSONObject(i);
                        int suggType = suggestionObj.getInt(ApiKeys.suggestion);
                        String suggName = suggestionObj.getString(ApiKeys.secretKey);
                        MediaDTO mediaDTO = new MediaDTO(suggType);
                        mediaDTO.setTitle(suggName);
                        ShareHelper.debugLog(logTag, "suggestionName " + suggName);
                        // Names that are empty are skipped, so they never reach the trending list.
                        if (!TextUtils.isEmpty(suggName)) {
                            String name = suggName + suggType;
                            suggestionMap.put(name, mediaDTO);
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The trending list is rebuilt from the whole merged map, in insertion
                            // order, and handed to the root fragment.
                            trendingList = new ArrayList<>(suggestionMap.values());
                            ShareHelper.debugLog(logTag, " Trending List Size " + trendingList.size() + " Map Size " + suggestionMap.size());
                            AppUtils.hideKeyboardFromWindow(MediaSearchParentActivity.this, searchView);
                            MediaSearchRootFragment.setTrendingSearchData(trendingList);
                        }
                    });
                }
            }

            if (pActionId == 258) {
                // A reply without a success key throws here, and the outer catch logs it.
                if (jsonObject.getBoolean(ApiKeys.success)) {
                    String contentId = jsonObject.getString("cntntId");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mediaActionProcessor != null) {
                                // The client packet id lets the listener match this reply to its
                                // own request.
                                mediaActionProcessor.processOnReceive(packet.getClientPacketID(), contentId, getApplicationContext());
                                if (isResumed) {
                                    AppUtils.toast(MediaSearchParentActivity.this, getString(R.string.media_add_to_album_success));
                                }
                            }
                        }
                    });
                } else {
                    // A failure with code 5009 is still passed to the listener, with an empty
                    // content id.
                    if (jsonObject.has("rc") && jsonObject.getInt("rc") == 5009 && mediaActionProcessor != null) {
                        mediaActionProcessor.processOnReceive(packet.getClientPacketID(), "", getApplicationContext());
                    }

                    if (jsonObject.has("mg") && isResumed) {
                        String msg = jsonObject.getString("mg");
                        AppUtils.runOnUIToast(this, msg);
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.errorLog(logTag, e.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    public void onWindowFocusChanged(boolean isfocused) {
        super.onWindowFocusChanged(isfocused);
        // 150 ms after any focus gain or loss, the keyboard is hidden. The empty catch covers the
        // case where no view has focus and getCurrentFocus returns null.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
            }
        }, 150);
    }

    /**
     * true hides the keyboard and shows the tabs and the pager; false shows only the suggestion
     * recycler.
     */
    public void showTabLayout(boolean visible) {

        if (visible) {
            AppUtils.hideKeyboardFromWindow(this, searchView);
            if (suggestionRecycler.getVisibility() == View.VISIBLE) {
                suggestionRecycler.setVisibility(View.GONE);
            }
            setSuggestionVisible(false);
        } else {
            appBarLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            suggestionScroll.setVisibility(View.GONE);
            suggestionRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the same fragment instances that were added, so each tab keeps the fragment created
     * in initData. Every addFragment call must come before setAdapter, because getCount reads the
     * list size.
     */
    class FragmentTabAdapter extends FragmentStatePagerAdapter {
        public final List<Fragment> fragments = new ArrayList<Fragment>();
        private final List<String> tabTitles = new ArrayList<String>();

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            tabTitles.add(title);
        }

        public FragmentTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        public View getTabView(int position) {
            View tabView = LayoutInflater.from(MediaSearchParentActivity.this).inflate(R.layout.media_custom_tab, null);
            TextView tabTitle = (TextView) tabView.findViewById(R.id.media_custom_text);
            tabTitle.setText(getPageTitle(position));
            // Every tab except the last shows a divider; with four tabs, positions 0 to 2 show it
            // and position 3 does not. INVISIBLE, unlike GONE, still reserves the divider's space,
            // so the last tab lays out like the others.
            if (position < tabTitles.size() - 1) {
                tabView.findViewById(R.id.searchTabDivider).setVisibility(View.VISIBLE);
            } else {
                tabView.findViewById(R.id.searchTabDivider).setVisibility(View.INVISIBLE);
            }
            return tabView;
        }
    }
}
