/*
 * Hosts a SearchFriendFragment and forwards the SearchView text to it. onCreate restyles the
 * search field and passes the optional MEDIA_DTO or IMAGE_DTO extra to the fragment as arguments.
 * It also reads the ADD_FRIEND flag, which selects the search mode. search reaches the fragment
 * through its static instance. Normal mode filters at once and rebuilds the list after a one
 * second pause, while add-friend mode queries the server on every change. The static
 * backBehaviorMode decides whether back closes the screen or clicks searchIcon.
 */
package com.lantazo.ring.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lantazo.newsfeed.ImageDto;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ringagent.R;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.localization.LocalizedActivity;

public class SearchActivity extends LocalizedActivity implements View.OnClickListener {

    public ImageView searchIcon;
    public static boolean searchEnabled;
    public static int backBehaviorMode;
    FragmentManager fragmentManager;
    Toolbar toolbar;
    LinearLayout backButtonLayout;
    SearchView searchView;
    boolean addFriendMode = false;
    private MediaDTO mediaDto;
    private ImageDto imageDto;

    /**
     * Created with the activity on the main thread, so the delayed list rebuild runs on that
     * thread.
     */
    final Handler handler = new Handler();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.debugLog("SearchActivity", " data  SearchActivity " + data);
    }

    private void search(final String query) {
        // Cancels any pending rebuild, so while the user keeps typing only the last query reaches
        // searchListGenerate. Example: typing a and then ab quickly runs search twice, but
        // searchListGenerate runs only once, with ab, one second after the last key.
        handler.removeCallbacksAndMessages(null);
        if (!addFriendMode) {
            if (!TextUtils.isEmpty(query)) {

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (SearchFriendFragment.instance != null)
                            SearchFriendFragment.instance.searchListGenerate(query.toString().toLowerCase().trim());
                    }
                }, 1000);

                if (SearchFriendFragment.instance != null)
                    SearchFriendFragment.instance.search(query.toString().toLowerCase().trim());
            } else {
                // An empty query rebuilds the list with an empty string at once, without the
                // delay.
                SearchFriendFragment.instance.searchListGenerate("");
            }
        } else {
            if (SearchFriendFragment.instance != null) {
                // Add-friend mode has no delay: each change is lower-cased, trimmed and sent to
                // searchFromServerOnly.
                SearchFriendFragment.instance.searchFromServerOnly(query.toString().toLowerCase().trim());
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // Mode 1 turns back into a click on searchIcon, so that view must be set before back is
        // pressed.
        if (backBehaviorMode == 1) {
            searchIcon.performClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity_main);
        toolbar = findViewById(R.id.toolbar);
        if (getIntent().hasExtra("MEDIA_DTO")) {
            mediaDto = (MediaDTO) getIntent().getSerializableExtra("MEDIA_DTO");
            ShareHelper.debugLog("SearchActivity", " mediaDTO " + mediaDto);
        }
        if (getIntent().hasExtra("IMAGE_DTO")) {
            imageDto = (ImageDto) getIntent().getSerializableExtra("IMAGE_DTO");
            ShareHelper.debugLog("SearchActivity", " ImageDTO " + imageDto);
        }
        searchView = findViewById(R.id.searchView1);

        searchView.setQueryHint(getResources().getString(R.string.search_hint));
        //update view
        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.media_search_view_bg);
        EditText searchText = searchView.findViewById(R.id.search_src_text);
        searchText.setTextColor(getResources().getColor(R.color.navigation_bar_text_color));
        searchText.setHintTextColor(getResources().getColor(R.color.hint_text_color_new));

        ImageView searchMagIcon = searchView.findViewById(R.id.search_button);
        //update close icon
        searchView.onActionViewExpanded();
        ImageView searchClose = searchView.findViewById(R.id.search_close_btn);
        searchClose.setImageResource(R.drawable.search_close);
        searchClose.setAlpha(.5f);


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                ShareHelper.errorLog("SearchActivity", "onQueryTextSubmit");
                search(query);
                // Returning false from both callbacks leaves SearchView's default handling in
                // place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                ShareHelper.errorLog("SearchActivity", "onQueryTextChanged");
                search(newText);
                return false;
            }
        });

        // Clears focus after the view was expanded above, so the field shows open but not focused.
        searchView.clearFocus();

        backButtonLayout = (LinearLayout) findViewById(R.id.actionbar_back_selection_layout);

        backButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment = new SearchFriendFragment();

        // If both extras are present, the IMAGE_DTO bundle replaces the MEDIA_DTO one, since
        // setArguments keeps the latest bundle.
        if (mediaDto != null) {
            Bundle args = new Bundle();
            args.putSerializable("MEDIA_DTO", mediaDto);
            fragment.setArguments(args);
        }
        if (imageDto != null) {
            Bundle args = new Bundle();
            args.putSerializable("IMAGE_DTO", imageDto);
            fragment.setArguments(args);
        }
        ft.replace(R.id.searchLayout, fragment, "searchFragment");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Only search reads this flag. A missing key reads as false, which selects the normal
            // local filtering mode.
            addFriendMode = extras.getBoolean("ADD_FRIEND");
        }

        ft.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
