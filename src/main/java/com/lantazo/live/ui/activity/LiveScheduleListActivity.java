/*
 * Lists the current user's live schedule dates in a paged RecyclerView and keeps the list in step
 * with schedule packets. onCreate registers for the actions in actionIds, sends the first page
 * request and shows a progress dialog that hides itself after ten seconds if no reply comes.
 * Action 2058 appends a page of timestamps and sets the paging cursor, 2057 adds one new date,
 * 2059 moves a date to a new time and 2065 removes one. scheduleDateMap, keyed by UTC timestamp,
 * prevents duplicate dates, while scheduleDates is the list the adapter shows.
 */
package com.lantazo.live.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.lantazo.live.services.model.LiveScheduleDateDto;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.UserHelper;
import app.live.request.LiveStreamRequests;
import app.messages.Packet;
import live.home.adapter.LiveScheduleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveScheduleListActivity extends LocalizedActivity implements
        View.OnClickListener, PacketListener {

    private Context context;
    private RecyclerView scheduleRecyclerView;
    private LiveScheduleAdapter scheduleAdapter;

    /**
     * Backing list shared with the adapter; it is only modified in place.
     */
    private ArrayList<LiveScheduleDateDto> scheduleDates = new ArrayList<>();
    /**
     * Mirrors scheduleDates by timestamp for duplicate checks. Edits and deletes update this map
     * while the adapter is asked to update its own rows.
     */
    private Map<Long, LiveScheduleDateDto> scheduleDateMap = new HashMap<>();
    private Handler handler = new Handler();

    private RelativeLayout noDataViewHolder;
    private FloatingActionButton addScheduleButton;
    private Toolbar toolbar;
    private LinearLayout goBackLayout;

    private ProgressDialog progressDialog;

    private LinearLayoutManager layoutManager;
    /**
     * True from sending a page request until hideProgress runs, which is the only place it is
     * cleared. While it is set, scrolling sends no further request.
     */
    private boolean isLoading;
    /**
     * Set only from a 2058 reply. It is true when the reply carries "pvtid", and false when the
     * reply lacks it or fails with rc 18.
     */
    private boolean hasMorePages;
    private int visibleItemCount, lastVisiblePosition;

    private int[] actionIds = new int[]{2058,
            2055,
            2057,
            2059, 2065};

    private long userTableId = UserHelper.getInstance(this).getUserTableId();
    /**
     * Paging cursor sent with each page request: 0 for the first page, then the last "pvtid"
     * received.
     */
    private long pvtId = 0;
    /**
     * How close to the end of the list scrolling may get before the next page is requested.
     */
    private int prefetchThreshold = 2;

    /**
     * Clears the loading flag even when no dialog is showing; any exception from dismissing is
     * ignored.
     */
    private void hideProgress() {
        try {
            isLoading = false;
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    private void setupViews() {

        addScheduleButton = (FloatingActionButton) findViewById(R.id.add_schedule);
        addScheduleButton.setOnClickListener(this);

        goBackLayout = (LinearLayout) findViewById(R.id.go_back);
        goBackLayout.setOnClickListener(this);

        noDataViewHolder = (RelativeLayout) findViewById(R.id.no_data_view_holder);
        noDataViewHolder.setVisibility(View.GONE);

        scheduleRecyclerView = (RecyclerView) findViewById(R.id.scheduleRecyclerView);
        layoutManager = new CustomLinearLayoutManager(context, RecyclerView.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(false);
        scheduleRecyclerView.setHasFixedSize(true);
        scheduleRecyclerView.setLayoutManager(layoutManager);

        scheduleRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Despite its name, visibleItemCount holds the adapter's total item count.
                visibleItemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                // Requests the next page when the last visible position is within
                // prefetchThreshold of the end. With 10 items and last visible position 8, 10 <= 8
                // + 2 holds and a request is sent; at position 7 it does not. A list of one item
                // never pages, and nothing is sent while offline.
                if (hasMorePages && visibleItemCount > 1 && !isLoading
                        && visibleItemCount <= (lastVisiblePosition + prefetchThreshold)
                        && NetworkUtils.isConnectedToInternet(context)) {
                    LiveStreamRequests.sendUserLiveScheduleListRequest(2, pvtId, 10, userTableId);
                    isLoading = true;
                }
            }
        });
    }

    /**
     * Creates the adapter on the first call and only notifies it afterwards. Only the 2058 handler
     * calls this, so the RecyclerView has no adapter until the first 2058 reply.
     */
    private void refreshScheduleList() {
        updateNoDataView();

        if (scheduleAdapter == null) {
            scheduleAdapter = new LiveScheduleAdapter(scheduleDates, this);
            scheduleRecyclerView.setAdapter(scheduleAdapter);
        } else {
            scheduleAdapter.notifyDataSetChanged();
        }
    }

    private void updateNoDataView() {
        if (scheduleDates.size() > 0) {
            noDataViewHolder.setVisibility(View.GONE);
        } else {
            noDataViewHolder.setVisibility(View.VISIBLE);
        }
    }

    private void showProgress() {

        // Only one dialog is shown at a time. The back key can cancel it, but touching outside
        // cannot.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(context,
                    getString(R.string.loading_data),
                    getString(R.string.please_wait), true, false);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.add_schedule: {
                CreateLiveScheduleActivity.startLiveCreateScheduleActivity(this,
                        false, 0, 0);
            }
            break;

            case R.id.go_back: {
                finish();
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_live_schedule);
        toolbar = (Toolbar) findViewById(R.id.schedule_toolbar);

        context = this;

        setSupportActionBar(toolbar);

        // Registering before the first request means its reply is not missed. onDestroy removes
        // the registration and any pending handler callbacks.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);

        // Set before sending so the scroll listener cannot issue a second first-page request.
        isLoading = true;
        LiveStreamRequests.sendUserLiveScheduleListRequest(2, pvtId, 10, userTableId);

        showProgress();

        // Fallback for when no 2058 reply arrives within ten seconds: the dialog is dismissed,
        // isLoading is cleared, and the empty view is shown if there are still no dates.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                updateNoDataView();
            }
        }, 1000 * 10);

        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onReceivedMessage(Packet packet) {

        final JSONObject data = packet.getJsonObject();

        switch (packet.getAction()) {
            case 2057: {
                if (data.optBoolean(ApiKeys.success)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long timestamp = data.optLong(ApiKeys.timestamp);

                            // A missing or non-positive timestamp is ignored, as is one already in
                            // the map.
                            if (timestamp > 0) {
                                LiveScheduleDateDto dateDto = new LiveScheduleDateDto();
                                dateDto.setUtcTime(timestamp);

                                if (scheduleDateMap != null
                                        && !scheduleDateMap
                                        .containsKey(timestamp)) {

                                    scheduleDateMap.put(timestamp, dateDto);
                                    scheduleDates.add(dateDto);

                                    // This runnable is already on the UI thread, so the nested
                                    // post only delays the view refresh until the current runnable
                                    // finishes.
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            updateNoDataView();

                                            if (scheduleAdapter != null) {
                                                scheduleAdapter.notifyDataSetChanged();
                                            }

                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }
            break;

            case 2058: {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                // The whole reply is handled inside one UI-thread runnable, so the map, the list
                // and the paging fields change only on that thread.
                if (data.optBoolean(ApiKeys.success)) {

                    try {
                        JSONArray tms = data.getJSONArray("tms");

                        // A reply without "pvtid" marks the last page and leaves the old cursor in
                        // place.
                        if (data.has("pvtid")) {
                            hasMorePages = true;
                            pvtId = data.optLong("pvtid");
                        } else {
                            hasMorePages = false;
                        }

                        for (int i = 0; i < tms.length(); i++) {

                            // Each "tms" entry is read as a Long. Timestamps already in the map
                            // are skipped, so a page that overlaps earlier ones adds only new
                            // dates.
                            long timestamp = (Long) tms.get(i);

                            LiveScheduleDateDto dateDto = new LiveScheduleDateDto();
                            dateDto.setUtcTime(timestamp);

                            if (!scheduleDateMap.containsKey(timestamp)) {
                                scheduleDateMap.put(timestamp, dateDto);
                                scheduleDates.add(dateDto);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    int rc = data.optInt("rc");

                    // Only rc 18 stops paging on failure. Any other failure code leaves
                    // hasMorePages unchanged, so later scrolling can request the page again.
                    if (rc == 18) {
                        hasMorePages = false;
                    }
                }

                // Runs for success and failure alike. It dismisses the dialog and clears isLoading
                // before the list and empty view are refreshed.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        hideProgress();
                        refreshScheduleList();
                    }
                });
                    }
                });
            }
            break;

            case 2065: {
                if (data.optBoolean(ApiKeys.success, false)) {
                    final long timestamp = data.optLong(ApiKeys.timestamp);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Only the map entry is removed here; removing the row from
                            // scheduleDates is left to the adapter's updateUIAfterDeleteSchedule.
                            scheduleDateMap.remove(timestamp);
                            if (scheduleAdapter != null) {
                                scheduleAdapter.updateUIAfterDeleteSchedule(timestamp);
                            }
                        }
                    });
                }
            }
            break;
            case 2059: {

                if (data.optBoolean(ApiKeys.success)) {

                    final long timestamp = data.optLong(ApiKeys.timestamp);
                    final long updatedTime = data.optLong("ut");

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // Moves the existing object to the new time "ut" without changing its
                            // stored UTC time; the adapter gets both times to update its rows. If
                            // the old time is unknown, the map is left unchanged.
                            LiveScheduleDateDto editedDto = scheduleDateMap.remove(timestamp);
                            if (editedDto != null) {
                                scheduleDateMap.put(updatedTime, editedDto);
                            }
                            if (scheduleAdapter != null) {
                                scheduleAdapter.updateUI(timestamp, updatedTime);
                            }
                        }
                    });
                } else {
                    data.optInt("rc");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Shows the server's "mg" message, or the fixed text when it is
                            // missing.
                            String msg = data.optString("mg", "Fail to edit schedule time.");
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
            break;
        }
    }

    @Override
    public void onLocalDataReceived(int actionId, Object object) {
    }

}
