/*
 * Sets up the shared screen for live-stream discovery. onCreate inflates the discover layout,
 * binds views in initLayout, styles the search box in initSearchLayout and then hands off to the
 * subclass hook onCreateActivity. Two sibling containers, the search holder and the discover
 * holder, are toggled so one is shown in place of the other. showSearchView, querySubmitForSearch,
 * queryTextChangedForSearch and goneSearchLayout move the screen between the title bar and the
 * search bar. searchPosition records who opened search, and the search sequencer is reset whenever
 * the query text changes.
 */
package com.lantazo.live.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.widgets.ProfileImageView;

import actions.PacketListener;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class BaseLiveDiscoverActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    protected FrameLayout backButtonLayout;
    protected RecyclerView mostViewedRecycler;
    protected TextView titleText, broadcasterListText, noDataTextView;
    /**
     * Created while the activity is constructed, so it posts to the looper of the thread building
     * the activity.
     */
    protected Handler handler = new Handler();
    protected ArrayList<String> queries;
    protected LinearLayout searchLayout, searchHolder, discoverHolder;
    protected RecyclerView searchStreamersRecycler;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected ProgressBar searchLoadingProgress;
    protected SearchView searchView;
    /**
     * Set from the argument of showSearchView; goneSearchLayout sets it to -1 when search closes.
     */
    protected int searchPosition;
    protected boolean searching = false;
    protected SequenceTracker searchSequencer = new SequenceTracker();
    protected SequenceTracker mostViewedSequencer = new SequenceTracker();
    protected SequenceTracker liveSequencer = new SequenceTracker();
    protected SequenceTracker profileSequencer = new SequenceTracker();

    public interface ClickCallback {
        void onclick();
    }

    protected CardView goLiveCard;
    protected ProfileImageView profileImage;


    /**
     * Reverses showSearchView: it hides the search bar, restores the title, swaps results back for
     * the discover content and collapses the SearchView. Every view used here is bound in
     * initLayout or initSearchLayout, so both must have run.
     */
    protected void goneSearchLayout() {
        searchLayout.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        searchHolder.setVisibility(View.GONE);
        discoverHolder.setVisibility(View.VISIBLE);
        searchView.onActionViewCollapsed();
        searchPosition = -1;
    }

    /**
     * Binds views from live_discover_activity, so it must run after setContentView. The back
     * button is routed to this activity's onClick, which subclasses supply, and the go-live card
     * starts hidden.
     */
    protected void initLayout() {
        mostViewedRecycler = findViewById(R.id.most_viewed_rv);
        backButtonLayout = findViewById(R.id.discover_back);
        backButtonLayout.setOnClickListener(this);
        titleText = findViewById(R.id.live_title_text);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        searchHolder = findViewById(R.id.search_holder);
        discoverHolder = findViewById(R.id.discover_holder);

        searchLayout = findViewById(R.id.search_layout);
        broadcasterListText = findViewById(R.id.broadcaster_list);
        searchStreamersRecycler = findViewById(R.id.live_search_streamers_rv);
        noDataTextView = findViewById(R.id.noDataView);
        searchLoadingProgress = findViewById(R.id.live_data_loading_search);
        goLiveCard = findViewById(R.id.card_view_go_live);
        profileImage = findViewById(R.id.page_profile_image);
        goLiveCard.setVisibility(View.GONE);
    }

    /**
     * Restyles the SearchView's inner plate, text field and close button by looking them up by
     * child id; the styling relies on the SearchView containing children with these ids.
     */
    protected void initSearchLayout() {
        searchView = findViewById(R.id.liveListSearchView);
        searchView.setQueryHint("ringID / Title / Name");
        View searchPlate = searchView.findViewById(com.facebook.R.id.search_plate);
        searchPlate.setBackgroundResource(R.drawable.media_search_view_bg);
        EditText editText = searchView.findViewById(com.facebook.R.id.search_src_text);
        editText.setTextColor(getResources().getColor(R.color.navigation_bar_text_color));
        editText.setHintTextColor(getResources().getColor(R.color.hint_text_color_new));
        ImageView closeIcon = searchView.findViewById(com.facebook.R.id.search_close_btn);
        closeIcon.setImageResource(R.drawable.clear_img);
        // Leaves the clear button half transparent so it reads as secondary to the text.
        closeIcon.setAlpha(.5f);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling so the exit uses the left-to-right transition.
        ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_discover_activity);
        queries = new ArrayList<>();
        new HashSet<>();
        // Views are bound before the search box is styled and before subclass setup, because both
        // read the bound fields.
        initLayout();
        initSearchLayout();
        // Subclass setup runs last, so it can rely on every view field and the query list already
        // being set.
        onCreateActivity(savedInstanceState);
    }

    protected abstract void onCreateActivity(Bundle savedInstanceState);

    /**
     * On submit, shows the results container in place of the discover content; the search bar
     * itself stays as showSearchView left it.
     */
    protected void querySubmitForSearch() {
        searchHolder.setVisibility(View.VISIBLE);
        discoverHolder.setVisibility(View.GONE);
    }

    /**
     * Each text change hides the old results and shows discover content again until the next
     * submit. Resetting the search sequencer drops the packet state of the previous search, and
     * the refresh spinner is stopped if it exists.
     */
    protected void queryTextChangedForSearch() {
        searchHolder.setVisibility(View.GONE);
        discoverHolder.setVisibility(View.VISIBLE);
        noDataTextView.setVisibility(View.GONE);
        searchSequencer.resetSequencesWithPacketId();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Replaces the title with an expanded search bar and remembers which position opened it, for
     * use until goneSearchLayout resets it to -1.
     */
    protected void showSearchView(int position) {
        titleText.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        searchView.onActionViewExpanded();
        searchPosition = position;
    }
}
