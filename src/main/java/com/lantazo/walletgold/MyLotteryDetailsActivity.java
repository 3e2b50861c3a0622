/*
 * Shows the details of one lottery or event the user holds tickets for, and pages in the user's
 * tickets for it from the server. onCreate reads the Lottery, winner list and colour from the
 * intent extras, builds the views, fills the header and sends the first ticket-list request.
 * Replies with action 3211 arrive in onReceivedMessage, are matched against the packet id held in
 * packetTracker, parsed and appended to the adapter on the UI thread, and the reply's "nxtPvt"
 * value becomes the token for the next page. Scrolling near the end asks for another page only
 * while loadingMore is false; the flag clears once every sequence part of a reply has arrived or
 * the server reports failure.
 */
package com.lantazo.walletgold;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.walletgold.adapters.LotteryTicketAdapter;
import com.lantazo.walletgold.model.Lottery;
import com.lantazo.walletgold.model.LotteryWinner;
import com.lantazo.walletgold.parser.LotteryUtils;
import com.lantazo.walletgold.requests.WalletRequestSender;
import app.ui.common.ImageLoader;
import com.lantazo.widgets.CircleImageView;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

public class MyLotteryDetailsActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    private String TAG = "MyLotteryDetailsActivity";


    private ImageView backButton;
    private ImageView moreOptionButton;
    public TextView titleText;
    private RelativeLayout topLayout;
    private ProgressBar progressBar;


    private CircleImageView lotteryImage;
    private TextView purchaseTime;
    private TextView drawDate;
    private TextView drawDateText;
    private TextView itemTitle;
    private TextView drawStatusMessage;
    private Button viewResultButton;
    private int drawColorCode;

    private RecyclerView ticketList;
    private RelativeLayout ticketListLayout;
    private LotteryTicketAdapter ticketAdapter;
    private int itemCount;
    private int lastVisiblePosition;

    private CountDownTimer countDownTimer;
    private Lottery lotteryDto;
    private SequenceTracker packetTracker = new SequenceTracker();
    /**
     * Handed to LotteryUtils with every reply and kept for the whole life of the activity, so
     * whatever the parser stores here is shared across pages.
     */
    private HashMap<String, Lottery> lotteryCache = new HashMap<>();
    private ArrayList<LotteryWinner> winningList = new ArrayList<>();

    /**
     * Starts at 0 for the first page and is replaced by "nxtPvt" from each successful reply;
     * optLong yields 0 when that key is absent.
     */
    private long nextPageToken = 0;
    /**
     * With 20 rows loaded, a last visible position of 17 gives 20 <= 17 + 3 and loads the next
     * page, while position 16 gives 20 <= 19 and does not.
     */
    private int loadThreshold = 3;
    /**
     * Set when a page request goes out and cleared when the whole reply has arrived or failed, so
     * repeated scroll events do not send duplicate page requests.
     */
    private boolean loadingMore = false;

    /**
     * The same array is used to register in onCreate and to unregister in onDestroy, and
     * onReceivedMessage acts only on 3211.
     */
    private int[] actionCodes = {3211};

    /**
     * Each extra is read only when present, so the defaults remain otherwise: lotteryDto null, an
     * empty winningList and a colour of 0. It must run before initViews, because the adapter is
     * built from winningList and the lottery id.
     */
    private void readIntentExtras() {
        if (getIntent().hasExtra("lottery_dto")) {
            lotteryDto = (Lottery) getIntent().getSerializableExtra("lottery_dto");
        }
        if (getIntent().hasExtra("my_winning_list")) {
            winningList = (ArrayList<LotteryWinner>) getIntent().getSerializableExtra("my_winning_list");
        }
        if (getIntent().hasExtra("draw_color_code")) {
            drawColorCode = getIntent().getIntExtra("draw_color_code", 0);
        }
    }

    /**
     * Packet callbacks may arrive off the main thread, so the view change is posted to the UI
     * thread. Cancelling the timer stops its onFinish from hiding the spinner later;
     * countDownTimer is created in initViews, so this must not run before it.
     */
    private void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                countDownTimer.cancel();
            }
        });
    }

    private void setupActionBar() {
        backButton = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.actionbar_title);
        titleText.setText(R.string.gold_coin_my_lottery_details);
        moreOptionButton = (ImageView) findViewById(R.id.walletMoreOptionIV);
        moreOptionButton.setImageResource(R.drawable.ic_bookmark);
        // INVISIBLE rather than GONE keeps the button's space, so the title layout does not shift.
        moreOptionButton.setVisibility(View.INVISIBLE);
    }

    private void initViews() {
        topLayout = (RelativeLayout) findViewById(R.id.relative_top);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        lotteryImage = (CircleImageView) findViewById(R.id.lotteryPageImg);

        drawStatusMessage = (TextView) findViewById(R.id.txt_draw_status_msg);
        itemTitle = (TextView) findViewById(R.id.txt_item_title);
        drawDate = (TextView) findViewById(R.id.draw_date);
        viewResultButton = (Button) findViewById(R.id.txt_view_result);
        purchaseTime = (TextView) findViewById(R.id.txt_purchase_time);
        purchaseTime.setVisibility(View.GONE);
        drawDateText = (TextView) findViewById(R.id.draw_date_txt_view);
        ticketListLayout = (RelativeLayout) findViewById(R.id.relative_ticket_list);
        ticketList = (RecyclerView) findViewById(R.id.recyclerMyLotteryList);
        ticketList.setHasFixedSize(true);
        final CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this,
                RecyclerView.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(false);
        ticketList.setLayoutManager(layoutManager);
        // Stays 0 when no Lottery was passed in.
        long lotteryId = 0;
        if (lotteryDto != null) {
            lotteryId = lotteryDto.getLotteryId();
        }

        ticketAdapter = new LotteryTicketAdapter(this, winningList, lotteryId);
        if (lotteryDto != null) {
            ticketAdapter.setTicketBaseUrl(lotteryDto.getTicketBaseURL(), lotteryDto.getEventType());
        }
        ticketList.setAdapter(ticketAdapter);

        ticketList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                itemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                // onScrolled fires many times during one fling, so this flag is what keeps one
                // page request in flight at a time. Sequence state is reset before each request so
                // parts of an older reply are not counted toward the new one.
                if (!loadingMore) {
                    if (itemCount <= (lastVisiblePosition + loadThreshold)) {
                        packetTracker.resetSequencesWithPacketId();
                        requestTicketList();
                    }
                }
            }
        });

        // Acts as a 20-second timeout for the spinner: ticks every 5 seconds do nothing, and
        // onFinish hides the spinner if no reply has called hideProgress first.
        countDownTimer = new CountDownTimer(20000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }
        };


        viewResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrizeDetailsActivity.startPrizeDetailsActivity(MyLotteryDetailsActivity.this, lotteryDto.getPageId(), lotteryDto.getLotteryId(), lotteryDto.getEventType());
            }
        });

        // The spinner and its timeout start here, before onCreate sends the first request.
        progressBar.setVisibility(View.VISIBLE);
        countDownTimer.start();

        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileLauncher.startMainProfile(MyLotteryDetailsActivity.this, lotteryDto.getPageId(), lotteryDto.getProfileType());
            }
        });

    }


    /**
     * Returns early without a Lottery, leaving the layout's default texts. Appending "" turns each
     * value into a String, so a null value shows as the text "null".
     */
    private void populateDetails() {
        if (lotteryDto == null) {
            return;
        }
        itemTitle.setText(lotteryDto.getName() + "");
        ShareHelper.debugLog(TAG, "pro img " + lotteryDto.getProfileImage());
        if (lotteryDto.getProfileImage() != null && lotteryDto.getProfileImage().length() > 0) {
            ImageLoader.loadRatioImage(lotteryDto.getProfileImage(), lotteryImage);
        }
        purchaseTime.setVisibility(View.GONE);

        // Each field has its own try block, so a failure while formatting the draw date still lets
        // the unique id be shown. The draw date string is parsed as HTML.
        try {
            drawDate.setText(Html.fromHtml(lotteryDto.getFormatedDrawDate() + ""));
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
        try {
            drawDateText.setText(lotteryDto.getLotteryUniqueID() + "");
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }

        // Event type 41 maps status 0, 1 and 2 to upcoming, ended and ongoing; type 40 maps 0 and
        // 1 to not drawn and drawn. Any other status leaves the message text as it was, and any
        // other event type hides the message.
        if (lotteryDto.getEventType() == 41) {
            if (lotteryDto.getDrawStatus() == 0) {
                drawStatusMessage.setText(R.string.event_status_upcoming);
            } else if (lotteryDto.getDrawStatus() == 1) {
                drawStatusMessage.setText(R.string.event_status_ended);
            } else if (lotteryDto.getDrawStatus() == 2) {
                drawStatusMessage.setText(R.string.event_status_ongoing);
            }
        } else if (lotteryDto.getEventType() == 40) {
            if (lotteryDto.getDrawStatus() == 0) {
                drawStatusMessage.setText(R.string.lottery_status_not_drawn);
            } else if (lotteryDto.getDrawStatus() == 1) {
                drawStatusMessage.setText(R.string.lottery_status_drawn);
            }
        } else {
            drawStatusMessage.setVisibility(View.GONE);
        }

        // Only the paint of these three drawable kinds can be recoloured here; any other
        // background keeps its own colour.
        Drawable drawable = drawDate.getBackground();
        if (drawable instanceof ShapeDrawable) {
            Paint paint = ((ShapeDrawable) drawable).getPaint();
            paint.setColor(drawColorCode);
        } else if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(drawColorCode);
        } else if (drawable instanceof ColorDrawable) {
            ((ColorDrawable) drawable).setColor(drawColorCode);
        }
    }


    /**
     * The extra keys must match those in readIntentExtras; the Lottery and the winner list travel
     * as Serializable extras.
     */
    public static void startMyLotteryDetailsActivity(Activity context, Lottery lotteryDto, ArrayList<LotteryWinner> winningList, int drawColorCode) {
        Intent intent = new Intent(context, MyLotteryDetailsActivity.class);
        intent.putExtra("my_winning_list", winningList);
        intent.putExtra("lottery_dto", lotteryDto);
        intent.putExtra("draw_color_code", drawColorCode);
        context.startActivity(intent);
    }

    /**
     * Clears both the flag and the sequence state so the next scroll can start a fresh page
     * request.
     */
    private void resetLoadingMore() {
        loadingMore = false;
        packetTracker.resetSequencesWithPacketId();
    }

    /**
     * Without a Lottery nothing is sent. When offline a toast is shown and loadingMore stays
     * false, so a later scroll tries again. The returned packet id is stored so replies to any
     * earlier request are ignored.
     */
    private void requestTicketList() {
        if (lotteryDto == null) {
            return;
        }
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        loadingMore = true;
        packetTracker.setPacketId(WalletRequestSender.sendMyLotteryTicketListDetailsRequest(lotteryDto.getLotteryId(), nextPageToken));
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.actionbar_back_selectionIV) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_lottery_details);
        // The listener is registered before the first request is sent, so its reply cannot arrive
        // unheard.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        readIntentExtras();
        setupActionBar();
        initViews();
        populateDetails();
        // First page, sent with nextPageToken 0.
        requestTicketList();
    }

    @Override
    public void onLocalDataReceived(int i, Object o) {

    }

    @Override
    protected void onDestroy() {
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
        // Unregistering stops later replies from reaching this finished activity.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
    }

    /**
     * The spinner is hidden before the packet id check, so even a reply to an older request hides
     * it. The parse and the token update run on the calling thread; adapter and view changes are
     * posted to the UI thread. Any exception, such as a missing success key, is logged and the
     * reply is dropped.
     */
    @Override
    public void onReceivedMessage(final Packet packet) {
        try {
            final JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            jsonObject.optBoolean(ApiKeys.success, false);

            if (action == 3211) {
                hideProgress();
                if (!packetTracker.getPacketId().equals(packet.getClientPacketID())) {
                    ShareHelper.debugLog(TAG, "RETURNED");
                    return;
                }

                if (jsonObject.getBoolean(ApiKeys.success)) {
                    final ArrayList<Lottery> newItems = LotteryUtils.parseMyLotteryListByTransactionID(jsonObject, lotteryCache);
                    nextPageToken = jsonObject.optLong("nxtPvt");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A reply without a sequence counts as "1/1", a single complete part.
                            String SEQ = jsonObject.optString(ApiKeys.sequence, "1/1");
                            ShareHelper.debugLog(TAG, "SEQ " + SEQ);
                            packetTracker.processSequenceWithPacketId(packet.getClientPacketID(), SEQ);

                            // A reply split as "1/2" then "2/2" keeps loadingMore set until the
                            // second part is processed, and only then may a scroll request the
                            // next page.
                            if (packetTracker.checkIfAllSequenceAvailableWithPackedId()) {
                                resetLoadingMore();
                            }

                            // An empty batch hides the list only when the adapter holds no rows at
                            // all, so earlier pages stay visible.
                            if (newItems.size() > 0) {
                                // Sorting uses Lottery's natural order and covers only this
                                // batch; earlier rows in the adapter are not re-sorted.
                                Collections.sort(newItems);
                                ShareHelper.debugLog(TAG, "new items " + newItems.size());
                                ticketAdapter.setAddItems(newItems);
                                ticketList.setVisibility(View.VISIBLE);
                            } else if (ticketAdapter.getItemCount() == 0) {
                                ticketList.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    // On failure only the loading state is cleared; rows already shown stay, and
                    // the token is left unchanged so the same page is asked for again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resetLoadingMore();
                        }
                    });
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }
}
