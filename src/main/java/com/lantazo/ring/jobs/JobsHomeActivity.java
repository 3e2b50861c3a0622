/*
 * Runs a jobs home screen that shows a grid of job categories, a video ad card, a countdown to the
 * end of a free-registration period and a training-manual card. onCreate registers the activity
 * with PacketQueueProcessor for three action codes, builds the views and calls loadData, which
 * sends the category, info and manual requests through JobRequests. Replies arrive in
 * onReceivedMessage, which parses the JSON into fields and hands view work to helpers that wrap it
 * in runOnUiThread. The fields it fills (ad data, remainingMillis, timer title, manual URLs) are
 * read later by those helpers, by the countdown and by onClick. onDestroy unregisters the listener
 * with the same codes.
 */
package com.lantazo.ring.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.agent.timer.TimerViewUpdater;
import com.lantazo.ring.jobs.adapter.JobListAdapter;
import com.lantazo.ring.jobs.model.JobItem;
import com.lantazo.ring.ui.LoadUrlActivityNormal;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobsHomeActivity extends LocalizedActivity implements PacketListener, View.OnClickListener {

    private ImageView actionBarBackImage;
    private TextView actionBarTitle;
    private RecyclerView categoryRecycler;
    private JobListAdapter jobCategoryAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private String extraTitle;
    private ProgressBar progressBar;
    private TextView noDataText;

    /**
     * Set to true just before the category request is sent, so further calls to
     * fetchProfessionList send nothing more.
     */
    private boolean isLoading = false;

    private CardView adsCardView;
    private TextView adsTitleText;
    private TextView durationText;
    private ImageView adsThumbImage;
    /**
     * Copied from the ad thumbnail's layout params in initViews and passed to Glide's override in
     * showAdsVideo.
     */
    private int thumbWidth;
    private int thumbHeight;
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left in the countdown. The 4516 reply sets it to endDate minus the current
     * time, or 0 when there is no endDate, and each tick subtracts tickInterval.
     */
    private long remainingMillis;
    private LinearLayout jobTimerLayout;

    private String timerTitle;
    private String adsThumbUrl;
    private String adsVideoUrl;
    private String adsTitle;
    private int adsDuration;

    private TextView timerTitleText;

    private TextView daysText;
    private TextView hoursText;
    private TextView minutesText;
    private TextView secondsText;
    private String videoUrl;
    private String instructionUrl;

    private Button instructionButton;
    private Button playButton;
    private CardView trainingManualCard;
    private CardView categoryCard;

    /**
     * onActivityResult acts only on results that carry this request code.
     */
    public static int jobRequestCode = 1000;

    {
        // Instance initializer: it runs for every instance before the constructor body and builds
        // a SequenceTracker without keeping a reference to it.
        new SequenceTracker();
    }

    /**
     * The same array is passed to both addActionReceiveListener and removeActionReceiveListener,
     * so registration and removal match. onReceivedMessage has one case for each of these codes.
     */
    private int[] actionCodes = {4502, 4516, 4528};
    private long tickInterval = 1000;

    /**
     * Nulls the field after cancelling, so a later startTimer sees no stale timer. Any exception
     * is swallowed.
     */
    private void cancelTimer() {
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        } catch (Exception e) {
        }
    }

    private void startTimer() {
        try {
            // The countdown runs only when more than one tick is left. At 1500 ms the layout is
            // shown and a timer starts. At 800 ms it is hidden and the field is zeroed.
            if (remainingMillis > tickInterval) {
                jobTimerLayout.setVisibility(View.VISIBLE);

                // showTimerTitle can call startTimer again after initViews has. Cancelling the old
                // timer stops two timers from both decrementing remainingMillis.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingMillis, tickInterval) {
                    @Override
                    public void onTick(long msUntilFinished) {
                        // Subtracts a fixed step instead of using msUntilFinished, so the field
                        // stays the one value that startTimer reads on a restart. From 2500 the
                        // display shows 1500. The next tick leaves 500, which takes the else
                        // branch.
                        remainingMillis -= tickInterval;
                        if (remainingMillis > tickInterval) {
                            TimerViewUpdater.updateTimerViewDoubleDays(remainingMillis, daysText, hoursText, minutesText, secondsText);
                        } else {
                            // Once one tick or less is left, the timer is cancelled and the layout
                            // hidden without waiting for onFinish.
                            cancelTimer();
                            jobTimerLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Hides the layout only if the field has also run down, which matches the
                        // check in onTick.
                        if (remainingMillis <= tickInterval) {
                            jobTimerLayout.setVisibility(View.GONE);
                        }
                    }
                };
                countDownTimer.start();
            } else {
                cancelTimer();
                jobTimerLayout.setVisibility(View.GONE);
                remainingMillis = 0;
            }
        } catch (Exception e) {
        }
    }

    /**
     * If the extra is absent, extraTitle stays null and initActionBar keeps the layout's own
     * title.
     */
    private void readIntentExtras() {
        if (getIntent() != null && getIntent().hasExtra("extraTitle")) {
            extraTitle = getIntent().getStringExtra("extraTitle");
        }
    }

    private void initActionBar() {
        actionBarTitle = findViewById(R.id.actionbar_title);
        actionBarBackImage = findViewById(R.id.actionbar_back_selectionIV);
        actionBarBackImage.setOnClickListener(this);

        if (!TextUtils.isEmpty(extraTitle)) {
            actionBarTitle.setText(extraTitle);
        }
    }

    /**
     * Puts the title under the same "extraTitle" key that readIntentExtras reads.
     */
    public static void start(Activity activity, String extraTitle) {
        Intent intent = new Intent(activity, JobsHomeActivity.class);
        intent.putExtra("extraTitle", extraTitle);
        activity.startActivity(intent);
    }

    /**
     * The adapter is recreated on each call, but the three-column grid layout manager and the 80
     * dp minimum height are set only the first time. On the onCreate path remainingMillis is still
     * 0 when startTimer runs at the end, so the timer layout starts hidden.
     */
    void initViews() {
        categoryRecycler = findViewById(R.id.available_jobcategory_recycler);

        jobCategoryAdapter = new JobListAdapter(this);

        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(this, 3);
            categoryRecycler.setMinimumHeight(AppUtils.dpToPx(80));
        }
        categoryRecycler.setLayoutManager(layoutManager);
        categoryRecycler.setAdapter(jobCategoryAdapter);

        progressBar = findViewById(com.facebook.R.id.progress_bar);
        noDataText = findViewById(R.id.no_data_tv);

        jobTimerLayout = findViewById(R.id.job_timer);
        adsThumbImage = findViewById(R.id.ads_thumb_iv);
        // the thumbnail is loaded at the size its view is laid out with
        thumbWidth = adsThumbImage.getLayoutParams().width;
        thumbHeight = adsThumbImage.getLayoutParams().height;
        timerTitleText = findViewById(R.id.job_timer_title);
        daysText = findViewById(R.id.days_tv);
        hoursText = findViewById(R.id.hours_tv);
        minutesText = findViewById(R.id.minutes_tv);
        secondsText = findViewById(R.id.second_tv);
        adsTitleText = findViewById(R.id.ads_title_tv);
        durationText = findViewById(R.id.duration_tv);

        adsCardView = findViewById(R.id.job_video_ads_cardview);
        adsCardView.setOnClickListener(this);

        instructionButton = findViewById(R.id.btn_instruction);
        instructionButton.setOnClickListener(this);

        playButton = findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);
        trainingManualCard = findViewById(R.id.training_manual_view);
        categoryCard = findViewById(R.id.available_jobcategory_cardview);
        startTimer();
    }

    /**
     * Without a connection this shows a toast and sends nothing. Otherwise it sends the adapter's
     * current item count with the request.
     */
    void fetchProfessionList() {
        if (!NetworkUtils.isConnectedToInternet(JobsHomeActivity.this)) {
            Toast.makeText(JobsHomeActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isLoading) {
            isLoading = true;
            showProgress(true);
            JobRequests.fetchProfessionListRequest(jobCategoryAdapter.getItemCount());
        }
    }

    /**
     * Shows the spinner and sends three requests. Each reply handler in onReceivedMessage calls
     * showProgress(false), so the first reply to arrive hides the spinner.
     */
    void loadData() {
        if (!NetworkUtils.isConnectedToInternet(JobsHomeActivity.this)) {
            Toast.makeText(JobsHomeActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
        } else {
            showProgress(true);
            JobRequests.getAboutInfo();
            JobRequests.getJobTrainingManual();
            fetchProfessionList();
        }
    }

    /**
     * Appends the batch through addJobList and then picks the card or the no-data text from the
     * adapter's total count, not from the batch size. onReceivedMessage calls it, so the view work
     * is posted to the UI thread.
     */
    void showJobList(final ArrayList<JobItem> jobs) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                jobCategoryAdapter.addJobList(jobs);
                if (jobCategoryAdapter.getItemCount() == 0) {
                    categoryCard.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                } else {
                    categoryCard.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.GONE);
                }
            }
        });
    }

    void showProgress(final boolean isVisible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isVisible) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * An empty ad video URL hides the card. Otherwise the title, the formatted duration and the
     * thumbnail are filled in before the card is shown.
     */
    void showAdsVideo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.isEmpty(adsVideoUrl)) {
                        adsCardView.setVisibility(View.GONE);
                    } else {
                        adsTitleText.setText(adsTitle);
                        durationText.setText(DateUtils.getDuration(adsDuration));

                        // Two Glide requests for the same URL. The second is the one loaded into
                        // the view, with the first as its thumbnail, sized to the view's layout
                        // dimensions. Errors in this block are swallowed.
                        DrawableTypeRequest<String> thumbnailRequest = Glide.with(JobsHomeActivity.this).load(adsThumbUrl);
                        DrawableRequestBuilder thumbnailRequestFinal;
                        thumbnailRequestFinal = Glide.with(JobsHomeActivity.this).load(adsThumbUrl);
                        thumbnailRequestFinal.thumbnail(thumbnailRequest);
                        thumbnailRequestFinal.override(thumbWidth, thumbHeight);
                        thumbnailRequestFinal.into(adsThumbImage);

                        adsCardView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Sets the title and restarts the countdown from the remainingMillis that the 4516 reply just
     * computed.
     */
    void showTimerTitle() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timerTitleText.setText(timerTitle);
                startTimer();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == jobRequestCode && data != null) {
            final JobItem item = (JobItem) data.getSerializableExtra(JobItem.class.getName());
            if (item != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        jobCategoryAdapter.changeJobStatusRegistered(item);
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each card or button opens LoadUrlActivityNormal with its own title and URL.
        switch (v.getId()) {
            case R.id.actionbar_back_selectionIV: {
                finish();
            }
            break;

            case R.id.job_video_ads_cardview: {
                LoadUrlActivityNormal.startActivity(JobsHomeActivity.this, adsTitle, adsVideoUrl);
            }
            break;

            // The instruction and play buttons show a "coming soon" dialog when their URL is
            // empty, which is the case until a 4528 reply fills it in.
            case R.id.btn_instruction: {
                if (!TextUtils.isEmpty(instructionUrl)) {
                    LoadUrlActivityNormal.startActivity(JobsHomeActivity.this, getResources().getString(R.string.instruction_txt), instructionUrl);
                } else {
                    DialogUtils.showDialogWithSingleBtnNoTitle(this, getResources().getString(R.string.coming_soon), "", null, true);
                }
            }
            break;

            case R.id.btn_play: {
                if (!TextUtils.isEmpty(videoUrl)) {
                    LoadUrlActivityNormal.startActivity(JobsHomeActivity.this, getResources().getString(R.string.video), videoUrl);
                } else {
                    DialogUtils.showDialogWithSingleBtnNoTitle(this, getResources().getString(R.string.coming_soon), "", null, true);
                }
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobs_home);
        // The listener is added before loadData sends any request, so no reply arrives before the
        // activity is registered.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);

        readIntentExtras();
        initActionBar();
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, using the same code array as in onCreate.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int action, Object data) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        // Any exception in the switch is caught silently. If getJSONArray finds no "items", for
        // example, the code skips both showJobList and showProgress(false) for that reply.
        try {
            JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            switch (action) {
                case 4502: {
                    ArrayList<JobItem> jobItems = new ArrayList<>();
                    // A reply without success still passes an empty list to showJobList. The
                    // no-data text then appears if the adapter holds nothing.
                    if (jsonObject.optBoolean(ApiKeys.success)) {
                        JSONArray array = jsonObject.getJSONArray("items");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            JobItem item = new JobItem();
                            item.setId(object.optInt(ApiKeys.entryId));
                            item.setName(object.optString("nm"));
                            item.setDescription(object.optString(ApiKeys.description));
                            item.setIconUrl(object.optString("iconUrl"));
                            item.setWeight(object.optInt("wgt"));
                            jobItems.add(item);
                        }

                        // Marks as registered each job whose id appears in "regProf". The inner
                        // loop stops at the first match, and ids not in this batch are ignored.
                        // With items 3, 7 and 9 and regProf [7], only item 7 is flagged.
                        JSONArray registeredJobArray = jsonObject.optJSONArray("regProf");
                        if (registeredJobArray != null) {
                            for (int index = 0; index < registeredJobArray.length(); index++) {
                                for (int index2 = 0; index2 < array.length(); index2++) {
                                    if (jobItems.get(index2).getId() == registeredJobArray.getInt(index)) {
                                        jobItems.get(index2).setRegistered(true);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    showJobList(jobItems);
                    showProgress(false);
                }
                break;
                case 4516: {
                    // The ad and timer views are updated only on success, but the spinner is
                    // hidden either way.
                    if (jsonObject.optBoolean(ApiKeys.success)) {
                        JSONObject adsObj = jsonObject.optJSONObject("advVdoInfo");
                        if (adsObj != null) {
                            adsTitle = adsObj.optString("ttl");
                            adsVideoUrl = adsObj.optString("vdoUrl");
                            adsThumbUrl = adsObj.optString("thmbUrl");
                            adsDuration = adsObj.optInt("drtn");
                        }
                        JSONObject headerObj = jsonObject.optJSONObject("freeRegInfo");
                        if (headerObj != null) {
                            // endDate is read as epoch milliseconds and turned into time
                            // remaining. An endDate 90000 ms after now gives 90000, and a past
                            // date gives a negative value that startTimer hides. A missing endDate
                            // stays 0, which startTimer also hides.
                            remainingMillis = headerObj.optLong("endDate");
                            if (remainingMillis != 0) {
                                remainingMillis = remainingMillis - System.currentTimeMillis();
                            }
                            timerTitle = headerObj.optString("ttl");
                        }
                        showAdsVideo();
                        showTimerTitle();
                    }
                    showProgress(false);
                }
                break;

                case 4528: {
                    // The spinner is hidden before the check. On success the manual card is shown
                    // even if "trnMnl" is absent, in which case both buttons fall back to the
                    // "coming soon" dialog.
                    boolean isAllFieldFilled = jsonObject.optBoolean(ApiKeys.success);
                    showProgress(false);
                    if (isAllFieldFilled) {
                        JSONObject traningManualObject = jsonObject.optJSONObject("trnMnl");
                        if (traningManualObject != null) {
                            videoUrl = traningManualObject.optString("vdoUrl");
                            instructionUrl = traningManualObject.optString("webUrl");
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                trainingManualCard.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
                break;
            }
        } catch (Exception ex) {
        }
    }
}
