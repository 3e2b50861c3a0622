/*
 * Hosts one marketplace "show more" list screen. startActivity checks connectivity and launches it
 * with a title and an action id. onCreate reads both values from the intent, sets up the action
 * bar, and on first creation adds a ProductListFragment that receives the action id as an
 * argument. readIntentExtras must run before initViews, because the title view is filled from the
 * title it reads. On re-creation, the fragment already in the content frame is looked up rather
 * than added again.
 */
package com.lantazo.ringMarketPlace.homeMore.presentation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lantazo.ringagent.R;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;

public class MarketHomeMoreActivity extends LocalizedActivity implements View.OnClickListener {

    /**
     * Request code used with startActivityForResult when launching this screen.
     */
    public static int REQUEST_CODE = 5;
    public static String EXTRA_TITLE = "ext_title";
    /**
     * Key for the intent extra and also for the fragment argument that carries the action id.
     */
    public static String EXTRA_ACTION = "ext_action";
    private Intent intent;
    private int action = 0;
    private String title = "";
    private ImageView searchButton, backButton;
    private TextView titleView;
    private Fragment contentFragment;

    /**
     * Missing extras keep the defaults: an empty title and action 0. For action 0,
     * ProductListFragment.requestPage sends no request.
     */
    private void readIntentExtras() {
        if (intent == null) {
            intent = getIntent();
        }

        if (intent.hasExtra(EXTRA_TITLE)) {
            title = intent.getStringExtra(EXTRA_TITLE);
        }

        if (intent.hasExtra(EXTRA_ACTION)) {
            action = intent.getIntExtra(EXTRA_ACTION, 0);
        }
    }

    private void showFragment(Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_ACTION, action);
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // This uses add, not replace. onCreate calls it only when there is no saved state, because
        // the fragment manager restores the earlier fragment itself and a second add would stack
        // two lists.
        fragmentTransaction.add(R.id.content_frame, fragment);
        fragmentTransaction.commit();
    }

    private void initViews() {
        backButton = findViewById(R.id.actionbar_back_selection_img);
        backButton.setOnClickListener(this);
        searchButton = findViewById(R.id.action_bar_search_img);
        searchButton.setOnClickListener(this);
        // Search is hidden on this screen, and onClick does not handle it.
        searchButton.setVisibility(View.GONE);
        titleView = findViewById(R.id.actionbar_title);
        titleView.setText(title);
    }

    /**
     * Without connectivity, only a short toast is shown and nothing is launched.
     */
    public static void startActivity(Activity activity, String title, int action) {
        if (NetworkUtils.isConnectedToInternet(activity)) {
            Intent intent = new Intent(activity, MarketHomeMoreActivity.class);
            intent.putExtra(EXTRA_ACTION, action);
            intent.putExtra(MarketHomeMoreActivity.EXTRA_TITLE, title);
            // SINGLE_TOP makes Android reuse the instance already on top of the task instead of
            // creating another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivityForResult(intent, REQUEST_CODE);
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_selection_img:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_place_product_list_activity);
        readIntentExtras();
        initViews();
        if (savedInstanceState == null) {
            contentFragment = ProductListFragment.newInstance();
            showFragment(contentFragment);
        } else {
            // Keeps a handle on the restored fragment, so contentFragment is set on both paths.
            contentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        }
    }
}
