/*
 * Shows a paged list of received gift items and lets the user select some of them and either cash
 * them out or go on to shipping. Loads are sent through MarketplacePackets, and replies come back
 * through PacketQueueProcessor into onReceivedMessage. There, action 4157 replies are matched
 * against the client packet id held by packetSequencer, parsed into receivedLogMap and appended to
 * the adapter on the UI thread. A CountDownTimer bounds each load, and refreshEmptyState ends it
 * by clearing hasPendingRequest and choosing between the list and the empty view. Successful 4160
 * and 4162 replies remove the listed transaction ids from both the map and the adapter.
 */
package com.lantazo.ringMarketPlace;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.live.services.model.GoldCoinProductReceivedLogDTO;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringMarketPlace.buy.presentation.MarketPackageShippingActivity;
import com.lantazo.ringMarketPlace.repository.SelectionListener;
import com.lantazo.ringMarketPlace.cart.model.CartItem;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AutoStopProgressBar;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.walletgold.parser.LotteryUtils;

import app.friends.UserHelper;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import live.home.adapter.ReceivedGoldCoinProductAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishListPendingGiftFragment extends Fragment implements PacketListener, View.OnClickListener {

    /**
     * Holds the client packet id of the current load request and tracks which sequence parts of
     * its reply have arrived; 4157 replies with any other id are dropped.
     */
    private SequenceTracker packetSequencer;
    private View rootView;
    private RecyclerView recyclerView;
    private ProgressBar viewersProgressBar, loadMoreProgress;
    private CustomLinearLayoutManager layoutManager;
    private EndlessScrollListener scrollListener;
    private CountDownTimer countDownTimer;
    private ReceivedGoldCoinProductAdapter giftLogAdapter;
    /**
     * Keyed by transaction id. It filters duplicate items across reply parts and pages and finds
     * the DTO to remove when a 4160 or 4162 reply lists its id. Every access locks the fragment,
     * because onReceivedMessage fills it before posting to the UI thread while removals run in
     * posted runnables.
     */
    private HashMap<Long, GoldCoinProductReceivedLogDTO> receivedLogMap;
    private TextView getProductText, getCashText, emptyText;
    private Button exploreButton;
    private RelativeLayout listContainer;
    /**
     * True from loadGiftLog until refreshEmptyState. While it is set, onLoadMore asks for no
     * further page, and reply handlers call onFinish only when it is set.
     */
    protected boolean hasPendingRequest;
    private AutoStopProgressBar autoStopProgressBar;
    private TextView selectedCountText;
    private CheckBox selectAllCheckBox;
    /**
     * Set when a 4157 failure reply carries rc 304; once set, it stays set for this fragment
     * instance and onLoadMore stops requesting pages.
     */
    private boolean limitReached;

    /**
     * Client packet id returned by the last cash request; only a 4160 reply carrying this id is
     * acted on.
     */
    private String cashPacketId;
    private Activity activity;
    /**
     * Latest cashbackCharge text from a 4157 reply, shown in the get-cash dialog; it is the empty
     * string until a reply arrives.
     */
    private String cashbackCharge;

    /**
     * These are the only actions onReceivedMessage handles. The listener is registered in
     * onCreateView and removed in onDestroyView.
     */
    protected int[] actionIds = {
            4157,
            4160,
            4162
    };

    public WishListPendingGiftFragment() {
        limitReached = false;
        cashbackCharge = "";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for network checks, toasts, dialogs and the adapter; onAttach runs before
        // onCreateView, so it is set by the time initViews builds the adapter.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle icicle) {
        super.onViewCreated(rootView, icicle);
        rootView = inflater.inflate(R.layout.wish_list_pending_gift_fragment, parent, false);
        // initViews must come before registering the listener and calling loadGiftLog, since both
        // the reply handlers and loadGiftLog use the sequencer, timer and views it creates.
        initViews();
        // Each handler posts its view work through runOnUiThread.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        // Index 0 replaces receivedLogMap and shows the full-screen spinner rather than the
        // load-more one.
        loadGiftLog(0);

        return rootView;
    }

    /**
     * Builds the sequencer, map, views, adapter, scroll listener, timer and progress overlay
     * afresh on each view creation, so state from an earlier view is not carried over.
     */
    private void initViews() {
        packetSequencer = new SequenceTracker();
        receivedLogMap = new HashMap<Long, GoldCoinProductReceivedLogDTO>();
        listContainer = rootView.findViewById(R.id.relative_list_container);
        // The list stays hidden until refreshEmptyState finds at least one item.
        listContainer.setVisibility(View.GONE);
        exploreButton = rootView.findViewById(R.id.btn_explore_received_gifts);

        recyclerView = rootView.findViewById(R.id.rv_gold_coin_sender);
        selectAllCheckBox = rootView.findViewById(R.id.select_all_check_uncheck);
        getCashText = rootView.findViewById(R.id.txt_get_cash);
        getProductText = rootView.findViewById(R.id.txt_get_product);
        // Called after both action texts are looked up, because showHideButton touches them;
        // starting disabled matches an empty selection.
        showHideButton(false);
        selectedCountText = rootView.findViewById(R.id.selected_item_count);

        viewersProgressBar = rootView.findViewById(R.id.viewers_progressBar);
        loadMoreProgress = rootView.findViewById(R.id.load_more_progress);
        emptyText = rootView.findViewById(R.id.no_viewers_text);


        // The callback keeps the select-all box and header counter in step with per-item toggles;
        // the box becomes checked only when the adapter reports every item selected.
        giftLogAdapter = new ReceivedGoldCoinProductAdapter(activity, 2, new SelectionListener() {
            @Override
            public void onSelectionChange(int selectedCount, boolean allSelected) {
                selectAllCheckBox.setChecked(allSelected);
                updateHeaderCounter(selectedCount);

                if (selectedCount > 0) {
                    showHideButton(true);
                } else {
                    showHideButton(false);
                }
            }
        });

        layoutManager = new CustomLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return super.supportsPredictiveItemAnimations();
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(giftLogAdapter);

        getCashText.setOnClickListener(this);
        getProductText.setOnClickListener(this);
        exploreButton.setOnClickListener(this);
        selectAllCheckBox.setOnClickListener(this);

        // Uses the adapter's item count as the next index, so with 20 items shown the request is
        // loadGiftLog(20). It loads only when online, with no reply sequence still open, no limit
        // reached and no request pending; otherwise it calls clearPreviousData instead.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                boolean isConnected = com.lantazo.utils.NetworkUtils.isConnectedToInternet(App.getContext());
                if (isConnected && packetSequencer.isPackedIdReseted() && !limitReached && !hasPendingRequest) {
                    loadGiftLog(giftLogAdapter.getItemCount());
                } else {
                    clearPreviousData();
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // Sets a 15 s timeout with a check every 5 s. If the device goes offline on a tick, the
        // sequence is dropped, the timer stops and onFinish ends the load.
        countDownTimer = new CountDownTimer(15000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    scrollListener.clearPreviousData();
                    packetSequencer.resetSequencesWithPacketId();
                    // cancel stops the timer from calling onFinish itself, so onFinish is called
                    // by hand to still hide the spinners and end the load.
                    cancel();
                    onFinish();
                }
            }

            // This hides the spinners and ends the load through refreshEmptyState. It runs when the
            // 15 s elapse, on going offline, or when a reply handler calls it directly.
            @Override
            public void onFinish() {
                viewersProgressBar.setVisibility(View.GONE);
                // Only the load-more spinner is checked first; the main spinner is hidden
                // unconditionally.
                if (loadMoreProgress.getVisibility() == View.VISIBLE) {
                    loadMoreProgress.setVisibility(View.GONE);
                }
                refreshEmptyState();
            }
        };

        // The overlay is added to the RecyclerView's parent layout and is what setProgressVisible
        // shows while a cash request waits for its 4160 reply; its hide listener does nothing.
        AutoStopProgressBar.generate(getActivity());
        AutoStopProgressBar.addCustomProgressLayout(R.layout.progress_layout, (ViewGroup) recyclerView.getParent());
        autoStopProgressBar = AutoStopProgressBar.setHideListener(new AutoStopProgressBar.HideListener() {
            @Override
            public void hide() {

            }
        });
        setProgressVisible(false);
    }

    @Override
    public void onDestroyView() {
        // Unregistering first stops further replies from reaching handlers that would touch views
        // being torn down.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);

        // Any exception here is swallowed so that super.onDestroyView still runs.
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // A null timer is the signal the posted 4157 runnables check, so replies that land
            // after the view is gone change nothing.
            countDownTimer = null;
            setProgressVisible(false);
        } catch (Exception e) {
        }
        super.onDestroyView();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            switch (packet.getAction()) {
                case 4157: {
                    // A 4157 reply is handled only when it answers the current load and has
                    // giftType 1; replies to older requests or other gift types fall through to
                    // break.
                    if (packet.getClientPacketID().equalsIgnoreCase(packetSequencer.getPacketId()) && jsonObject.optInt("giftType") == 1) {
                        if (!jsonObject.optBoolean(ApiKeys.success)) {

                            // rc defaults to 0 when absent; only 304 marks the limit.
                            int rc = jsonObject.optInt("rc", 0);
                            final String message = jsonObject.optString("mg");
                            if (packet.getClientPacketID().equalsIgnoreCase(packetSequencer.getPacketId())) {
                                getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (countDownTimer == null) {
                                            return;
                                        }
                                        // Resetting the sequence lets onLoadMore pass its
                                        // isPackedIdReseted check again.
                                        packetSequencer.resetSequencesWithPacketId();
                                        if (rc == 304) {
                                            limitReached = true;
                                        }
                                        if (!TextUtils.isEmpty(message)) {
                                            Toast.makeText(App.getContext(), message, Toast.LENGTH_LONG).show();
                                        }
                                        // onFinish already hides the spinners and calls
                                        // refreshEmptyState; refreshEmptyState is called again
                                        // below anyway, so hasPendingRequest ends false on either
                                        // branch.
                                        if (hasPendingRequest) {
                                            countDownTimer.onFinish();
                                        }
                                        countDownTimer.cancel();
                                        refreshEmptyState();
                                    }
                                });
                            }
                            // A failure reply adds no items, so parsing is skipped.
                            return;
                        }

                        if (packet.getClientPacketID().equalsIgnoreCase(packetSequencer.getPacketId())) {
                            // Records this reply part; a reply without a sequence field is
                            // recorded as "1/1".
                            packetSequencer.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.optString(ApiKeys.sequence, "1/1"));
                        }
                        JSONArray array = jsonObject.optJSONArray("gftLst");
                        String currency = "" + jsonObject.optString("curISO");
                        cashbackCharge = "" + jsonObject.optString("cashbackCharge");
                        // Android's org.json returns NaN from optDouble when the key is absent,
                        // and that value is passed on to each DTO.
                        final double goldCoinRate = jsonObject.optDouble("goldCoinRateBdt");
                        final ArrayList<GoldCoinProductReceivedLogDTO> logList = new ArrayList<>();
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.optJSONObject(i);
                                if (obj != null) {
                                    GoldCoinProductReceivedLogDTO dto = GoldCoinProductReceivedLogDTO.parseGoldCoinProductReceivedLogDTO(obj, currency, goldCoinRate);
                                    // New items take the current select-all state, so a page that
                                    // arrives while everything is selected comes in already
                                    // checked.
                                    dto.setChecked(selectAllCheckBox.isChecked());
                                    synchronized (WishListPendingGiftFragment.this) {
                                        // Skips an item whose transaction id is already in the
                                        // map. For example, if a later part repeats id 42, that
                                        // copy never reaches logList or the adapter.
                                        if (receivedLogMap == null || receivedLogMap.containsKey(dto.getTransactionId())) {
                                            continue;
                                        }
                                        receivedLogMap.put(dto.getTransactionId(), dto);
                                    }
                                    logList.add(dto);
                                }
                            }
                        }
                        // Items are appended for every part, but the load ends only once the
                        // sequencer holds all parts. With parts 1/3 and 2/3 the timer keeps
                        // running; on 3/3 it is cancelled and refreshEmptyState runs.
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (countDownTimer == null) {
                                    return;
                                }
                                addLogList(logList);
                                if (packetSequencer.checkIfAllSequenceAvailableWithPackedId()) {
                                    packetSequencer.resetSequencesWithPacketId();
                                    if (hasPendingRequest) {
                                        countDownTimer.onFinish();
                                    }
                                    countDownTimer.cancel();
                                    refreshEmptyState();
                                }
                            }
                        });
                    }
                }
                break;
                case 4160: {
                    // The first runnable hides the overlay and shows the server message whether or
                    // not the reply succeeded; only on success does the second runnable remove the
                    // cashed items.
                    if (packet.getClientPacketID().equalsIgnoreCase(cashPacketId)) {
                        final String mg = jsonObject.optString("mg");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setProgressVisible(false);
                                if (!TextUtils.isEmpty(mg)) {
                                    Toast.makeText(App.getContext(), mg, Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                        if (jsonObject.optBoolean(ApiKeys.success)) {
                            final JSONArray itemIds = jsonObject.optJSONArray("itemIds");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    GoldCoinProductReceivedLogDTO dto;
                                    if (itemIds != null && itemIds.length() > 0) {
                                        for (int i = 0; i < itemIds.length(); i++) {
                                            try {
                                                // Concatenating with "" lets ids sent as JSON
                                                // numbers or strings both parse as long.
                                                long transaction_id = Long.parseLong("" + itemIds.get(i));
                                                synchronized (WishListPendingGiftFragment.this) {
                                                    // Ids that are not in the map, for example ones
                                                    // dropped by a page-0 reload, are skipped.
                                                    if (receivedLogMap.containsKey(transaction_id)) {
                                                        dto = receivedLogMap.get(transaction_id);
                                                        receivedLogMap.remove(transaction_id);
                                                        giftLogAdapter.removeSingleItem(dto);
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                ShareHelper.printStackTrace("WishListPendingGiftFragment", e);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
                break;
                // Unlike 4160, this reply is not matched to any packet id this fragment sent; any
                // successful 4162 removes the listed ids present in the map.
                case 4162: {
                    if (jsonObject.optBoolean(ApiKeys.success)) {
                        final JSONArray itemIds = jsonObject.optJSONArray("itemIds");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GoldCoinProductReceivedLogDTO dto;
                                if (itemIds != null && itemIds.length() > 0) {
                                    for (int i = 0; i < itemIds.length(); i++) {
                                        try {
                                            long transaction_id = Long.parseLong("" + itemIds.get(i));
                                            synchronized (WishListPendingGiftFragment.this) {
                                                if (receivedLogMap.containsKey(transaction_id)) {
                                                    dto = receivedLogMap.get(transaction_id);
                                                    receivedLogMap.remove(transaction_id);
                                                    giftLogAdapter.removeSingleItem(dto);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            ShareHelper.printStackTrace("WishListPendingGiftFragment", e);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
                break;
            }
        } catch (Exception e) {
            // An exception anywhere in the switch is logged and the packet is otherwise ignored.
            ShareHelper.errorLog("WishListPendingGiftFragment", " " + e.toString());
        }
    }

    /**
     * Sends the logged-in user's formatted id with spaces stripped, plus a copy of the selected
     * item ids. It keeps the returned packet id for matching the 4160 reply and shows the overlay
     * until that reply arrives.
     */
    private void requestCashForSelected() {
        if (NetworkUtils.isConnectedToInternet(activity)) {
            cashPacketId = MarketplacePackets.getCashFromWishListReceivedItem(UserHelper.getInstance(App.getContext()).getUserProfile().getFormatedUId().toString().replaceAll(" ", ""),
                    new ArrayList<>(giftLogAdapter.getSelectedItemIdList()));
            setProgressVisible(true);
        } else {
            Toast.makeText(activity, R.string.check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The index is an item offset taken from the adapter's count, not a page number. The user id
     * is the default page's id with spaces stripped when a page exists, and the empty string
     * otherwise.
     */
    private void loadGiftLog(int pageIndex) {
        if (NetworkUtils.isConnectedToInternet(activity)) {
            String uId = "";
            if (UserHelper.getInstance(App.getContext()).getPageHelper().isAnyPageExist()) {
                uId = UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage().getFormatedUId().toString().replaceAll(" ", "");
            }
            String packetId = MarketplacePackets.getGoldCoinSenderLog(uId, pageIndex, 1);
            // The packet id is stored before any reply can arrive, so the 4157 check matches this
            // request and no earlier one.
            packetSequencer.setPacketId(packetId);
            hasPendingRequest = true;
            if (pageIndex == 0) {
                viewersProgressBar.setVisibility(View.VISIBLE);
                synchronized (this) {
                    receivedLogMap = new HashMap<>();
                }
            }
            // The load-more spinner appears only when items are already shown; a first load relies
            // on the main spinner.
            if (giftLogAdapter != null && giftLogAdapter.getItemCount() > 0) {
                loadMoreProgress.setVisibility(View.VISIBLE);
            }
            // The 15 s timeout starts only on the online path; offline, a toast is shown and
            // nothing is marked pending.
            countDownTimer.start();
        } else {
            Toast.makeText(activity, R.string.check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The body is formatted with the total and the cashback charge; only the right-hand Yes button
     * sends the cash request, and No simply closes.
     */
    private void showGetCashDialog(String total, String cashBackCharge) {
        DialogUtils.showDialogWithDoubleBtn(activity, activity.getString(R.string.wish_list_get_cash_dialog_title), String.format(activity.getString(R.string.wish_list_get_cash_dialog_body), total, cashBackCharge), activity.getString(R.string.no), activity.getString(R.string.yes), new DialogUtils.DoubleButtonListener() {
            @Override
            public void onRightButtonClick(View view) {
                requestCashForSelected();
            }

            @Override
            public void onLeftButtonClick(View view) {
            }
        }, true);
    }

    /**
     * Failures from the overlay are logged instead of thrown, so callers such as onDestroyView and
     * reply runnables are not interrupted.
     */
    private void setProgressVisible(boolean isVisible) {
        try {
            if (isVisible) {
                autoStopProgressBar.show();
            } else {
                autoStopProgressBar.hide();
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("WishListPendingGiftFragment", e);
        }
    }

    /**
     * A count of 0 shows the "no" text plus the singular label, 1 shows "1" plus the singular
     * label, and 3 shows "3" plus the plural label. It also enables the action texts only for
     * counts of 1 or more.
     */
    public void updateHeaderCounter(int selectedCount) {
        if (selectedCount < 1) {
            selectedCountText.setText(getText(R.string.no) + " " + getText(R.string.item_selected_txt));
            showHideButton(false);
        } else {
            if (selectedCount == 1) {
                selectedCountText.setText(selectedCount + " " + getText(R.string.item_selected_txt));
            } else {
                selectedCountText.setText(selectedCount + " " + getText(R.string.multiple_item_selected_txt));
            }
            showHideButton(true);
        }

    }


    /**
     * Ends a load whatever path reached it: it clears the pending flag, the scroll listener's
     * paging data and the sequence. It then shows the list if the adapter holds items, or else the
     * empty text and explore button.
     */
    private void refreshEmptyState() {
        hasPendingRequest = false;
        scrollListener.clearPreviousData();
        packetSequencer.resetSequencesWithPacketId();

        if (giftLogAdapter.getItemCount() > 0) {
            emptyText.setVisibility(View.GONE);
            exploreButton.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            exploreButton.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Appends to the adapter. When select-all is checked it reselects every item and recounts, so
     * the header and buttons include the new rows.
     */
    public void addLogList(ArrayList<GoldCoinProductReceivedLogDTO> logList) {
        if (giftLogAdapter != null) {
            giftLogAdapter.setAddItems(logList);
            if (selectAllCheckBox.isChecked()) {
                giftLogAdapter.setAllItemSelectedUnSelected(true);
                int selectedItemCount = giftLogAdapter.getSelectedItemCount();
                updateHeaderCounter(selectedItemCount);

                if (selectedItemCount > 0) {
                    showHideButton(true);
                } else {
                    showHideButton(false);
                }
            }
        }
    }

    @Override
    public void onLocalDataReceived(int actionId, Object object) {
    }

    /**
     * Both action texts share one state: clickable, enabled and fully opaque, or disabled and
     * dimmed to 0.4 alpha.
     */
    public void showHideButton(boolean isButtonEnabled) {
        getProductText.setClickable(isButtonEnabled);
        getProductText.setEnabled(isButtonEnabled);
        if (isButtonEnabled) {
            getProductText.setAlpha(1.0F);
        } else {
            getProductText.setAlpha(0.4F);
        }

        getCashText.setClickable(isButtonEnabled);
        getCashText.setEnabled(isButtonEnabled);
        if (isButtonEnabled) {
            getCashText.setAlpha(1.0F);
        } else {
            getCashText.setAlpha(0.4F);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_explore_received_gifts: {
                // Explore does not navigate here itself; it notifies data listeners of action 4151
                // with an empty payload.
                PacketQueueProcessor.getInstance().notifyDataReceiveListener(4151, "");
            }
            break;
            case R.id.select_all_check_uncheck: {
                if (giftLogAdapter != null) {
                    // The checkbox's new checked state is applied to every item, then the counter
                    // and buttons are recomputed.
                    giftLogAdapter.setAllItemSelectedUnSelected(selectAllCheckBox.isChecked());
                    int selectedItemCount = giftLogAdapter.getSelectedItemCount();
                    updateHeaderCounter(selectedItemCount);

                    if (selectedItemCount > 0) {
                        showHideButton(true);
                    } else {
                        showHideButton(false);
                    }
                }
            }
            break;
            case R.id.txt_get_cash: {
                // A null list shows the selection toast. An empty list skips the loop, so the
                // dialog opens with an empty amount.
                List<GoldCoinProductReceivedLogDTO> mSelectedListDto = giftLogAdapter.getSelectedItemDTOList();
                if (mSelectedListDto == null) {
                    Toast.makeText(App.getContext(), getString(R.string.item_selection_msg), Toast.LENGTH_LONG).show();
                    return;
                }
                double total = 0.0;
                String formattedAmount = "";
                // Sums the prices and formats on the last item. For prices 10.5 and 4.25, the
                // total 14.75 goes to getFormattedAmount with 2, followed by the last item's
                // currency.
                for (int i = 0; i < mSelectedListDto.size(); i++) {
                    total = total + mSelectedListDto.get(i).getProductPrice();
                    if (i == mSelectedListDto.size() - 1) {
                        formattedAmount = LotteryUtils.getFormattedAmount(total, 2) + " " + mSelectedListDto.get(i).getProductCurrency();
                    }
                }

                showGetCashDialog(formattedAmount, cashbackCharge);
            }
            break;
            case R.id.txt_get_product: {
                // Each selected DTO becomes a cart item with quantity 1 and an empty shop name.
                // The transaction id, cast to int, is the item id, the SKU is the product id and
                // the product price is the old price. The list is then handed to the shipping
                // screen.
                List<GoldCoinProductReceivedLogDTO> listDto = giftLogAdapter.getSelectedItemDTOList();
                if (listDto == null) {
                    Toast.makeText(App.getContext(), getString(R.string.item_selection_msg), Toast.LENGTH_LONG).show();
                    return;
                }
                ArrayList<CartItem> cartItemArrayList = new ArrayList<>();
                for (GoldCoinProductReceivedLogDTO logDTO : listDto) {
                    CartItem model = new CartItem();
                    model.setProductName(logDTO.getProductName());
                    model.setItemId((int) logDTO.getTransactionId());
                    model.setQuantity(1);
                    model.setProductId(logDTO.getProductSku());
                    model.setOldPrice(logDTO.getProductPrice());
                    model.setImgUrl(logDTO.getProductImage());
                    model.setCurrency(logDTO.getProductCurrency());
                    model.setShopName("");
                    cartItemArrayList.add(model);
                }
                MarketPackageShippingActivity.startActivity(getActivity(), false, cartItemArrayList, 0, MarketPackageShippingActivity.addressForStore);
            }
            break;
        }
    }
}
