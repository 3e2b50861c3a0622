/*
 * Shows a searchable three-column grid of country names that arrive asynchronously as packets.
 * onCreate registers for two action codes, then requestCountries sends either a live-stream or a
 * channel country request, depending on whether the launch intent carried the isLive extra. Each
 * successful reply is parsed on the thread that delivers the packet. It is then appended on the UI
 * thread to allCountries and, where it matches the current query, to filteredCountries, which is
 * the list the adapter is built on. Typing rebuilds filteredCountries from allCountries, and
 * collapsing the search restores the full list.
 */
package com.lantazo.live.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.channel.utils.ChannelRequests;
import com.lantazo.live.services.model.LiveStreamingParser;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomGridLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.localization.LocalizedActivity;

import app.messages.Packet;
import actions.PacketQueueProcessor;
import actions.PacketListener;
import app.live.request.LiveStreamRequests;
import live.home.adapter.CountryAdapter;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;

public class CountryRegionActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {
    public static String TAG = "CountryRegionActivity";

    private RecyclerView countryRecyclerView;
    private CountryAdapter adapter;
    /**
     * The list shown in the grid; it changes in place and is followed by refreshAdapter.
     * allCountries keeps every name received so that a search can be redone from it.
     */
    private ArrayList<String> filteredCountries;
    private ArrayList<String> allCountries;
    /**
     * Passed to the parser with every reply and cleared before each request, so it lasts for a
     * single round of requests.
     */
    private HashSet<String> seenCountryNames;
    private View noDataView;
    private TextView titleText;

    private SearchView searchView;
    private LinearLayout searchLayout;
    private LinearLayout showSearchButtonLayout;

    /**
     * The same two codes that onReceivedMessage checks; the listener is registered with them in
     * onCreate and removed with them in onDestroy.
     */
    private int[] actionCodes = {
            2056,
            2067
    };
    private boolean isLive = false;

    public static void startActivityForCountry(Activity mActivity, boolean isLive, ArrayList<String> allCountries) {
        Intent countryIntent =  new Intent(mActivity, CountryRegionActivity.class);
        countryIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Only the presence of this extra matters, because onCreate tests it with hasExtra and
        // ignores its value.
        if (isLive) {
            countryIntent.putExtra("isLive", "VAR_IS_LIVE");
        }
        countryIntent.putExtra("cnty", allCountries);
        ActivityHelper.startAnim(mActivity, countryIntent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    private void requestCountries() {
        // Clearing these before the request stops names from an earlier round from mixing with the
        // new reply.
        filteredCountries.clear();
        seenCountryNames.clear();

        if (isLive) {
            LiveStreamRequests.sendCountryRequest(200);
        } else {
            ChannelRequests.getChannelCountries(200);
        }
    }

    public void checkNoData() {
        // A null adapter counts as empty, so the no-data view shows before initLayout has run and
        // whenever a search matches nothing.
        if (adapter == null || adapter.getItemCount() <= 0) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.discover_back:
                // While the search bar is open, the back control first closes it and restores the
                // full list, and only a second press leaves the screen.
                if (this.searchLayout.getVisibility() == View.VISIBLE) {
                    goneSearchLayout();
                } else {
                    ActivityHelper.stopAnim(CountryRegionActivity.this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
                }
                break;
            case R.id.show_search_layout:
                expandSearch();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_region_activity);

        // Registering before requestCountries means the listener is already in place when the
        // reply arrives.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        filteredCountries = new ArrayList<>();
        allCountries = new ArrayList<>();
        seenCountryNames = new HashSet<>();
        // isLive must be set before initLayout, which passes it to the adapter, and before
        // requestCountries, which uses it to choose the request.
        isLive = getIntent().hasExtra("isLive");

        initLayout();
        requestCountries();
        // Right after the request the lists are still empty, so the no-data view is visible until
        // a reply fills them.
        checkNoData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Because the back key is consumed here, the default back handling does not run for it. An
        // open search collapses first; otherwise the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (searchLayout.getVisibility() == View.VISIBLE) {
                goneSearchLayout();
            } else finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            if (action == 2056 || action == 2067) {
                // Replies that fail or lack "cntrs" add nothing but still reach the refresh below,
                // so the no-data view is re-evaluated.
                if (jsonObject.getBoolean(ApiKeys.KEY_SUCCESS) && jsonObject.has("cntrs")) {
                    final ArrayList<String> countryList = LiveStreamingParser.parseCountryList(jsonObject, seenCountryNames);
                    if (countryList != null && countryList.size() > 0) {
                        // Both lists grow together on the UI thread, so clearing a search can
                        // rebuild filteredCountries from allCountries. New names are shown only
                        // if they match the current search text.
                        this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                allCountries.addAll(countryList);
                                // The current query is read when this runs on the UI thread. For
                                // example, with the query "ra", an incoming "Brazil" is added to
                                // both lists, while "Chile" is added only to allCountries.
                                String searchText = searchView.getQuery().toString().toLowerCase();
                                for (String country : countryList) {
                                    if (country.toLowerCase().contains(searchText)) {
                                        filteredCountries.add(country);
                                    }
                                }
                            }
                        });
                    }
                }
                // Posted after the add runnable, so the UI thread runs it second and the adapter
                // is notified after the new names are in place.
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshAdapter();
                    }
                });
            }
        } catch (Exception e) {
            // Any parse or JSON error is logged and dropped, so that reply leaves the lists
            // unchanged.
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    @Override
    public void onLocalDataReceived(int i, Object o) {

    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        checkNoData();
    }

    private void expandSearch() {
        this.searchLayout.setVisibility(View.VISIBLE);
        this.titleText.setVisibility(View.GONE);
        this.showSearchButtonLayout.setVisibility(View.GONE);
        this.searchView.onActionViewExpanded();
    }

    private void goneSearchLayout() {
        this.searchLayout.setVisibility(View.GONE);
        this.titleText.setVisibility(View.VISIBLE);
        this.showSearchButtonLayout.setVisibility(View.VISIBLE);
        this.searchView.onActionViewCollapsed();
        // Restores every name received so far, whatever filter was active.
        this.filteredCountries.clear();
        this.filteredCountries.addAll(this.allCountries);
        refreshAdapter();
    }

    private void initLayout() {

        showSearchButtonLayout = (LinearLayout) findViewById(R.id.show_search_layout);
        showSearchButtonLayout.setOnClickListener(this);
        searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        searchView = (SearchView) findViewById(R.id.liveListSearchView);
        searchView.setQueryHint("Country Name");
        // The search plate, text field and close button are looked up by the facebook R ids; their
        // ids must match the views inside this SearchView for these casts and calls to succeed.
        searchView.findViewById(com.facebook.R.id.search_plate).setBackgroundResource(R.drawable.media_search_view_bg);
        EditText searchEditText = (EditText) searchView.findViewById(com.facebook.R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.navigation_bar_text_color));
        searchEditText.setHintTextColor(getResources().getColor(R.color.hint_text_color_new));
        ImageView close = (ImageView) searchView.findViewById(com.facebook.R.id.search_close_btn);
        close.setImageResource(R.drawable.search_cancel_bg);
        close.setAlpha(0.5f);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change starts again from allCountries, so deleting characters widens the
                // result as well as narrowing it.
                filteredCountries.clear();
                if (newText.isEmpty()) {
                    filteredCountries.addAll(allCountries);
                } else {
                    String searchText = newText.toLowerCase();
                    // Matching ignores case; for example, "IND" lowers to "ind" and keeps "India"
                    // and "Indonesia" but drops "Iran".
                    for (String country : allCountries) {
                        String tempLower = country.toLowerCase();
                        if (tempLower.contains(searchText) || tempLower.startsWith(searchText) || tempLower.endsWith(searchText)) {
                            filteredCountries.add(country);
                        }
                    }
                }

                refreshAdapter();
                return true;
            }
        });
        noDataView = findViewById(R.id.noDataView);
        findViewById(R.id.discover_back).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.live_title_text);

        titleText.setText(getResources().getString(R.string.country_region));

        countryRecyclerView = (RecyclerView) findViewById(R.id.most_viewed_rv);
        // The adapter is handed filteredCountries; the activity only edits that list in place and
        // then calls notifyDataSetChanged, and never gives the adapter a new list.
        adapter = new CountryAdapter(this, filteredCountries, 0, isLive);

        countryRecyclerView.setHasFixedSize(true);

        // The grid has three columns of country names.
        CustomGridLayoutManager mLayoutManager = new CustomGridLayoutManager(CountryRegionActivity.this, 3);
        countryRecyclerView.setLayoutManager(mLayoutManager);
        countryRecyclerView.setAdapter(adapter);
    }
}
