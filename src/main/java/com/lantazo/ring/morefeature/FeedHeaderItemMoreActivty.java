/*
 * Shows a grid of feed header items handed over by the caller, and closes itself on a back tap or
 * on a local event. startFeedHeaderItemMoreActivity puts the list into an intent extra and
 * launches the screen with a right-to-left transition. onCreate then registers for local events,
 * reads the list back from the intent, sets up the action bar and builds a three-column grid
 * pager. The listener added in onCreate is removed in onDestroy with the same action id array.
 */
package com.lantazo.ring.morefeature;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lantazo.newsfeed.adapters.FeedViewTypes;
import com.lantazo.newsfeed.FeedHeaderItem;
import com.lantazo.recycleviewPager.RecyclerViewPager;
import com.lantazo.ring.ui.CustomGridLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import java.util.ArrayList;

public class FeedHeaderItemMoreActivty extends LocalizedActivity implements View.OnClickListener, PacketListener {
    public String logTag = "FeedHeaderItemMoreActivty";
    private ImageView backButton;
    private ImageView moreOptionView;
    private TextView titleView;
    private RecyclerViewPager feedPager;
    private ArrayList<FeedHeaderItem> headerItems = new ArrayList<>();
    private FeedViewTypes headerAdapter;
    private int columnCount = 3;
    private CustomGridLayoutManager gridLayoutManager;
    /**
     * Action ids this screen listens for through PacketQueueProcessor; add and remove both pass
     * this same array, so they stay in step.
     */
    private int[] actionIds = {6011};

    public FeedHeaderItemMoreActivty() {
    }

    /**
     * Replaces headerItems with the list stored under the extra key. If the intent or the extra is
     * missing, the empty list from the field initializer stays, and setupPager adds nothing. The
     * key string must match the one written by startFeedHeaderItemMoreActivity.
     */
    private void loadItemsFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("extra_feed_header_item_array")) {
                headerItems = (ArrayList<FeedHeaderItem>) getIntent().getSerializableExtra("extra_feed_header_item_array");
            }
        }

    }

    private void initActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);

        titleView = findViewById(R.id.actionbar_title);
        titleView.setText(R.string.more_screen_title);
        moreOptionView = findViewById(R.id.walletMoreOptionIV);
        moreOptionView.setImageResource(R.drawable.notification_more_option);
        // The icon is assigned but hidden; INVISIBLE still takes layout space, so the title keeps
        // its position.
        moreOptionView.setVisibility(View.INVISIBLE);

    }

    /**
     * Must run after loadItemsFromIntent because it reads headerItems.
     */
    private void setupPager() {
        feedPager = findViewById(R.id.hodgePodgePagerRecycle);
        headerAdapter = new FeedViewTypes(this, columnCount);
        headerAdapter.setIsGridList(true);
        // The layout manager and the minimum height are set only when no manager exists yet. The
        // span count is a literal 3, separate from the columnCount given to the adapter, so both
        // must be changed together.
        if (gridLayoutManager == null) {

            gridLayoutManager = new CustomGridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);

            feedPager.setMinimumHeight(AppUtils.dpToPx(80));
        }
        gridLayoutManager.setSmoothScrollbarEnabled(false);
        feedPager.setLayoutManager(gridLayoutManager);
        feedPager.setAdapter(headerAdapter);

        if (headerItems.size() > 0) {
            headerAdapter.addItems(headerItems);
        }
    }

    /**
     * With FLAG_ACTIVITY_SINGLE_TOP, a launch while this activity is already on top reuses that
     * instance, so onCreate and loadItemsFromIntent do not run again for that launch.
     */
    public static void startFeedHeaderItemMoreActivity(Activity activity, ArrayList<FeedHeaderItem> headerItems) {
        Intent intent = new Intent(activity, FeedHeaderItemMoreActivty.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra_feed_header_item_array", headerItems);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    @Override
    public void onClick(View v) {
        // Both ids close the screen; any other clicked view is ignored.
        int viewID = v.getId();
        switch (viewID) {
            case R.id.actionbar_back_selectionIV:
            case R.id.go_back_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_header_item_more_activty);
        // Registered before the views are built, so a local event with the listed key can close
        // the screen at any point while it exists.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        loadItemsFromIntent();
        initActionBar();
        setupPager();

    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int key, Object object) {
        // Key 6011 finishes the activity; an exception from finish is swallowed, and other keys
        // are ignored.
        switch (key) {
            case 6011:
                try {
                    finish();
                } catch (Exception e) {
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Server packets need no handling on this screen.
     */
    @Override
    public void onReceivedMessage(Packet packet) {

    }
}
