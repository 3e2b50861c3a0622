/*
 * Hosts a search box over a PagesListFragment for one page type and shows toasts for successful
 * follow replies. onCreate registers for action 296, reads the page type and an optional title
 * from the intent, sets up the back button and search view, then finds or adds the fragment. Each
 * query change, or a non-empty submit, calls the fragment's searchPage and shows a progress
 * overlay for one second. A profile returned through ProfileLauncher is passed to the fragment's
 * updateSearchListUI, and toasts appear only between onResume and onPause.
 */
package com.lantazo.ring.pages;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.utils.JsonKeys;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import org.json.JSONObject;

public class PagesListSearchActivity extends LocalizedActivity implements PacketListener {
    /**
     * Intent key for an optional title, used in the hint of service type pages when it is not
     * empty.
     */
    public static String pageNameExtraKey = "pageProfileName";
    /**
     * Static and shared by all instances; passed as the filter only when onCreate creates a new
     * fragment.
     */
    public static int initialFilter = -1;

    private SearchView searchView;
    private LinearLayout backLayout;
    private int pageType;
    PagesListFragment pageListFragment;
    FrameLayout progressLayout;
    private String searchTitle = "";

    /**
     * Picks the label for the search hint: five fixed page types map to string resources, service
     * type pages use the intent title or else BasicProfile's type name, and any other type gives
     * an empty string. Example: pageType 20 gives the ring_music_page string.
     */
    private String getPageTypeLabel() {
        if (pageType == 15) {
            return getResources().getString(R.string.ring_newsportal);
        } else if (pageType == 7) {
            return getResources().getString(R.string.ring_sports);
        } else if (pageType == 10) {
            return getResources().getString(R.string.celebrity);
        } else if (pageType == 20) {
            return getResources().getString(R.string.ring_music_page);
        } else if (pageType == 35) {
            return getResources().getString(R.string.ring_media_page);
        } else if (BasicProfile.isServiceTypePage(pageType)) {
            if (!TextUtils.isEmpty(searchTitle)) {
                return searchTitle;
            } else {
                return BasicProfile.getPageTypeName(pageType);
            }
        }
        return "";
    }

    private void initBackButton() {
        backLayout = findViewById(R.id.back_LL);
        progressLayout = findViewById(R.id.progress_FL);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initSearchView() {
        searchView = findViewById(R.id.pages_search_view);
        // The label is formatted into the hint, so pageType and searchTitle must already be read,
        // as onCreate does before calling this.
        String hint = String.format(getResources().getString(R.string.pages_search_hint), getPageTypeLabel());
        searchView.setQueryHint(hint);
        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.media_search_view_bg);
        ImageView searchBtn = searchView.findViewById(R.id.search_button);
        searchBtn.setVisibility(View.GONE);

        EditText etSearch = searchView.findViewById(R.id.search_src_text);
        etSearch.setTextColor(getResources().getColor(R.color.navigation_bar_text_color));
        etSearch.setHintTextColor(getResources().getColor(R.color.hint_text_color_new));
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submit ignores empty text, while onQueryTextChange searches on every change,
                // including cleared text; returning false leaves the default handling in place.
                if (!TextUtils.isEmpty(s)) {
                    showSearchProgress();
                    pageListFragment.searchPage(s);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                showSearchProgress();
                pageListFragment.searchPage(s);
                return false;
            }
        });
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing through setQuery with submit false still reaches onQueryTextChange with
                // empty text, which runs a fresh search.
                searchView.setQuery("", false);
            }
        });
        searchView.clearFocus();
    }

    final Handler handler = new Handler();

    private void showSearchProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        // Dropping pending callbacks restarts the timer on every search call, so the overlay hides
        // 1000 ms after the last call rather than the first.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressLayout.getVisibility() == View.VISIBLE)
                    progressLayout.setVisibility(View.GONE);
            }
        }, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_PROFILE results with data are handled; a missing profile extra is ignored.
        if (requestCode == ProfileLauncher.REQUEST_PROFILE && data != null) {
            Profile profile = (Profile) data.getSerializableExtra(ProfileLauncher.KEY_PAGE_PROFILE);
            if (profile != null) {
                pageListFragment.updateSearchListUI(profile);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pages_list_search_activity);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);
        pageType = getIntent().getIntExtra(PagesListFragment.PAGE_TYPE_ARG, -1);

        try {
            if (getIntent().hasExtra(pageNameExtraKey)) {
                searchTitle = getIntent().getStringExtra(pageNameExtraKey);
            }
        } catch (Exception ex) {
        }

        initBackButton();
        initSearchView();

        // Reuses a fragment the manager restored after recreation and adds a new one only on a
        // fresh start, so two lists never stack in the holder.
        pageListFragment = (PagesListFragment) getSupportFragmentManager().findFragmentById(R.id.page_list_holder);
        if (pageListFragment == null) {
            pageListFragment = PagesListFragment.newInstance(pageType, initialFilter);
            getSupportFragmentManager().beginTransaction().add(R.id.page_list_holder, pageListFragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
        super.onDestroy();
    }

    /**
     * Toasts are shown only while this is true; onPause clears it and onResume sets it again.
     */
    private boolean isVisible = true;

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            final JSONObject jsonObject = packet.getJsonObject();
            switch (packet.getAction()) {

                case 296:
                    // Only successful replies are handled; a missing msg or subscription type
                    // throws into the empty catch and the reply is dropped without a toast.
                    if (jsonObject.has(JsonKeys.success) && jsonObject.getBoolean(JsonKeys.success)) {
                        String msg = jsonObject.getString("msg");
                        jsonObject.getInt(JsonKeys.subscriptionType);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isVisible) {
                                    Toast.makeText(PagesListSearchActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                    break;
            }
        } catch (Exception ex) {
        }
    }

    private int[] actions = new int[]{
            296,
    };

    @Override
    public void onLocalDataReceived(int messageType, Object object) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }
}
