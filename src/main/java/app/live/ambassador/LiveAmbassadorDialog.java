/*
 * Shows a bottom-anchored product or bundle picker during a live stream and lets the viewer send a
 * wish-list gift, pre-order a ringbit bundle or buy a product, choosing both the list and the
 * purchase flow from the live event type held by LiveStreamingHelper. onActivityCreated builds the
 * views for that type, registers for the action codes in actionCodes, and then sends the first
 * list request. Server replies arrive in onReceivedMessage, which matches each one to its request
 * by client packet id and posts list, balance and result updates to the UI thread. Scroll
 * listeners ask for further pages only while no request is in flight, tracked by isLoading,
 * noMorePages and the SequenceTracker packet ids. Purchases pass through confirmation dialogs and,
 * for event type 46, a payment gateway picker and optional agent selection, and onDismiss cancels
 * the timers and unregisters the listener.
 */
package app.live.ambassador;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.utils.GridSpacingItemDecoration;
import com.lantazo.live.utils.LiveDialogs;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomGridLayoutManager;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringMarketPlace.MarketplacePackets;
import com.lantazo.ringMarketPlace.barcode.MarketCelebrityBasket;
import com.lantazo.ringMarketPlace.barcode.MarketItem;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringMarketPlace.barcode.ProductListRequest;
import com.lantazo.ringMarketPlace.shipping.model.ShippingAddress;
import com.lantazo.ringMarketPlace.cart.model.CartItem;
import com.lantazo.ringMarketPlace.presentation.AgentSelectionActivity;
import com.lantazo.ringMarketPlace.presentation.NewMarketHomeActivity;
import com.lantazo.ringMarketPlace.presentation.adapters.ProductGridAdapter;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.wallet.HomeWalletActivity;
import com.lantazo.wallet.billing.WalletDialogs;
import com.lantazo.wallet.model.BitWalletBundleDTO;
import com.lantazo.wallet.model.CashoutMethod;
import com.lantazo.wallet.model.PaymentGateway;
import com.lantazo.wallet.model.WalletCoinParser;
import com.lantazo.wallet.payment.model.PaymentPurpose;
import com.lantazo.wallet.request.WalletRequests;
import com.lantazo.walletgold.parser.LotteryUtils;

import app.chat.ChatManager;
import app.friends.UserHelper;
import app.gift.BundleSelectListener;
import app.gift.MarketItemSelectListener;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import live.home.adapter.AmbassadorAdapter;
import live.home.adapter.GiveGiftAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements PacketListener so PacketQueueProcessor can deliver server packets for the registered
 * action codes. Only onReceivedMessage does any work; onLocalDataReceived is empty.
 */
public class LiveAmbassadorDialog extends DialogFragment implements PacketListener {
    /**
     * Used as the log tag, and also passed as the first argument of the basket product request.
     */
    public static final String TAG = LiveAmbassadorDialog.class.getSimpleName();

    /**
     * Set in onAttach and cleared in onDetach, so packet handlers check it for null before posting
     * work with runOnUiThread.
     */
    private Activity activity;
    /**
     * Registered with PacketQueueProcessor in onActivityCreated and removed with the same array in
     * onDismiss. Each code here has a case in onReceivedMessage, so a code added here also needs a
     * case there to have any effect.
     */
    protected int[] actionCodes = new int[]{
            4197, 1067, 4185,
            4070,
            3001, 4151,
            4122, 1026,
            4158, 3005,
    };
    /**
     * Kept across onCreateView calls so the layout is inflated, and the dialog window configured,
     * only once per instance.
     */
    private View rootView = null;
    private String wishListPacketId = "";
    /**
     * Key under which the selected bundle is stored in LiveStreamingHelper; the 3005 handler looks
     * the reply up in that map.
     */
    private String ringbitPacketId = "";
    /**
     * Read once when the instance is built. If it is empty, loadDataForType first asks for the
     * user's baskets, and the 4070 reply stores the matching id both here and in
     * LiveStreamingHelper.
     */
    private String basketId = LiveStreamingHelper.getInstance().getAmbassador_BasketId();
    /**
     * One backing list shared with whichever product adapter setupViews creates, so pages are
     * appended here and the adapter only needs notifyDataSetChanged.
     */
    private ArrayList<ProductDto> products = new ArrayList<>();
    private AmbassadorAdapter productAdapter;
    private ProductGridAdapter shopAdapter;
    private RecyclerView productRecyclerView;
    private GridLayoutManager gridLayoutManager;
    private ProductListRequest productRequest = new ProductListRequest();
    private LinearLayout headerLayout;
    private RelativeLayout bottomContainer;
    private Button sendButton;
    /**
     * Set true when a page request is made and false when a successful page reply arrives; the
     * scroll listeners load nothing while it is true.
     */
    private boolean isLoading = false;
    /**
     * Set once a page reply reports failure, which stops all further load-more requests for this
     * dialog.
     */
    private boolean noMorePages = false;
    private TextView noItemText;
    /**
     * Starts at 1 and is overwritten by the currentPage value of each successful page reply before
     * the next request uses it.
     */
    private int currentPage = 1;
    private CustomGridLayoutManager customLayoutManager;
    /**
     * Handed to ProductDto.getProductDtoList with every page so parsing can consult products
     * already seen.
     */
    private HashMap<String, MarketItem> productsById = new HashMap<>();
    private TextView titleText;
    private ProgressBar loadingBar;
    private ProgressBar loadMoreBar;
    private TextView giftNameText;
    private CountDownTimer saleTimer;
    /**
     * Milliseconds left until the sale starts; also the duration given to a new saleTimer and
     * decremented by it on each tick.
     */
    private long remainingTime;
    private TextView timerText;
    private LinearLayout timerLayout;
    private LinearLayout liveGoldCoinHolder, goldCoinHolder;
    private TextView goldCoinText;
    private ProductDto selectedProduct = null;
    /**
     * loadingTimer hides the spinner and purchase progress after at most 15 seconds; pendingTimer
     * is only cancelled and cleared, in stopSaleCountdown.
     */
    private CountDownTimer loadingTimer, pendingTimer;
    private GiveGiftAdapter bundleAdapter;
    private BitWalletBundleDTO selectedBundle = null;
    /**
     * Cached gateway list from the 1067 reply; when it is non-empty proceedWithCashout opens the
     * picker without another request.
     */
    private ArrayList<PaymentGateway> paymentMethods = new ArrayList<>();
    /**
     * These three come from the chatUser object of the 1067 reply and are forwarded to the
     * mega-sale payment option dialog.
     */
    private long paymentUtId = 0;
    private String paymentName = "";
    private int paymentType = 0;
    private ReceivedGoldCoinDialog coinDialog;
    /**
     * basketSequence follows the user-basket request and productSequence the page requests; a new
     * request is sent only when the tracker reports its packet id as reset, which the reply
     * handlers do once every sequence part has arrived.
     */
    private SequenceTracker basketSequence = new SequenceTracker(), productSequence = new SequenceTracker();
    /**
     * 1 for event type 44 and 0 for 42; the 4070 handler picks the basket whose type equals this
     * value.
     */
    private int basketType;
    /**
     * Load more when the last visible position plus this value reaches the item count; with 30
     * items and position 25 visible, 30 <= 30 triggers a request.
     */
    private int loadMoreThreshold = 5;
    private LinearLayout topLayout, messageTypeHolder;
    private ProgressDialog purchaseProgressDialog;
    /**
     * Only when true does a 1067 reply open the payment picker; it is set by the send button for
     * type 46 and cleared in setupViews, so the prefetch in loadDataForType just fills the cache.
     */
    private boolean purchaseRequested;
    private String purchasePacketId = "";
    /**
     * Maps the client packet id of each wish-list send or purchase to its product, so the 4158,
     * 4185 and 4197 handlers react only to replies to requests made here.
     */
    private HashMap<String, ProductDto> pendingPurchases = new HashMap<>();
    /**
     * Sale window in server-synced milliseconds from the 4122 reply; 0 means that bound is not set
     * and is skipped by the send button check.
     */
    private long saleEndTime = 0, saleStartTime = 0, countdownBase;
    /**
     * Holds the gateway chosen in the picker so onActivityResult can still use it after agent
     * selection returns.
     */
    private PaymentGateway selectedGateway = null;

    /**
     * Takes no arguments; everything the dialog needs is read from LiveStreamingHelper singletons
     * when its views are set up.
     */
    public static LiveAmbassadorDialog newInstance() {
        return new LiveAmbassadorDialog();
    }


    /**
     * Redraws whichever product adapter exists, hides both spinners and shows the empty text when
     * the shared product list has no items. Called after every page reply and when no basket is
     * found.
     */
    private void refreshLists() {
        if(productAdapter != null){
            productAdapter.notifyDataSetChanged();
        }

        if(shopAdapter != null){
            shopAdapter.notifyDataSetChanged();
        }

        stopLoading();

        loadMoreBar.setVisibility(View.GONE);

        // An empty list after a reply shows noItemText, whose wording loadDataForType has already
        // set for the event type.
        if(products.size() <= 0){
            noItemText.setVisibility(View.VISIBLE);
        }else{
            noItemText.setVisibility(View.GONE);
        }
    }

    /**
     * Bundle counterpart of refreshLists; it replaces the adapter data rather than appending, and
     * expects a non-null list because size() is called on it.
     */
    private void showBundles(ArrayList<BitWalletBundleDTO> dtos){
        if(bundleAdapter != null){
            bundleAdapter.setAdapterData(dtos);
        }

        stopLoading();

        loadMoreBar.setVisibility(View.GONE);

        if(dtos.size() <= 0){
            noItemText.setVisibility(View.VISIBLE);
        }else{
            noItemText.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new non-cancelable spinner dialog on each call; it is closed by
     * dismissPurchaseProgress, reached through stopLoading or the loadingTimer.
     */
    private void showPurchaseProgress() {
        try {
            if(activity != null) {
                purchaseProgressDialog = new ProgressDialog(activity);
                purchaseProgressDialog.setCancelable(false);
                purchaseProgressDialog.setMessage(App.getContext().getString(R.string.purchase_process_ongoing));
                purchaseProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                purchaseProgressDialog.setIndeterminateDrawable(App.getContext().getResources().getDrawable(R.drawable.ringprogress));
                if(purchaseProgressDialog != null && !purchaseProgressDialog.isShowing()) {
                    purchaseProgressDialog.show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Cancels any earlier saleTimer so only one countdown runs, then ticks every second for
     * remainingTime milliseconds and makes the timer views visible. onFinish zeroes remainingTime
     * and hides the views.
     */
    private void startSaleCountdown() {
        try {
            if (saleTimer != null) {
                saleTimer.cancel();
            }
            saleTimer = new CountDownTimer(remainingTime, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Keeps the displayed value from going negative: with 1500 left the first tick
                    // leaves 500 and the next one shows 0.
                    if (remainingTime >= 1000) {
                        remainingTime -= 1000;
                    } else {
                        remainingTime = 0;
                    }

                    formatCountdown(remainingTime, timerText);

                }

                public void onFinish() {
                    // Code to execute when the countdown is finished
                    remainingTime = 0;
                    timerText.setVisibility(View.GONE);
                    timerLayout.setVisibility(View.GONE);
                }
            }.start();

            timerLayout.setVisibility(View.VISIBLE);
            timerText.setVisibility(View.VISIBLE);

        } catch (Exception e) {
        }
    }

    /**
     * Shows the viewer balance cached in LiveStreamingHelper; the 1026, 4158 and 3005 handlers
     * update that cache first and then call this.
     */
    private void updateGoldCoinText() {
        double goldCoin = LiveStreamingHelper.getInstance().getViewerGoldCoin();
        goldCoinText.setText(LotteryUtils.getFormattedAmount(goldCoin) + "");
    }

    /**
     * Splits millis into whole days and hours using 86400000 and 3600000, then divides the rest by
     * SettingsState.refreshIntervalMillis for the minute field and by 1000 for seconds. Hours,
     * minutes and seconds are zero-padded to two digits.
     */
    private void formatCountdown(long millis, TextView timerText) {
        try {
            // For 90000000 ms this gives 1 day, leaving 3600000 which becomes 1 hour and nothing
            // more, shown with the singular "day" prefix.
            int days = (int) (millis / 86400000L);
            int hours = (int) ((millis - days * 86400000L) / 3600000L);
            int minutes = (int) ((millis - days * 86400000L - hours * 3600000L) / SettingsState.refreshIntervalMillis);
            int seconds = (int) ((millis - days * 86400000L - hours * 3600000L - (long) minutes * SettingsState.refreshIntervalMillis) / 1000);

            String timerString;
            // No day prefix when under one day, "day" for exactly one and "days" otherwise.
            if (days == 0) {
                timerString = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
            } else if (days == 1) {
                timerString = days + " day " + String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
            } else {
                timerString = days + " days " + String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
            }
            timerText.setText(timerString + "");
        } catch (Exception e) {

        }

    }

    /**
     * Hides the timer views only when a sale timer exists, and nulls both timers so a later
     * startSaleCountdown begins fresh.
     */
    private void stopSaleCountdown() {
        try {

            if (pendingTimer != null) {
                pendingTimer.cancel();
                pendingTimer = null;
            }

            if (saleTimer != null) {
                timerLayout.setVisibility(View.GONE);
                timerText.setVisibility(View.GONE);
                saleTimer.cancel();
                saleTimer = null;
            }

        } catch (Exception e) {

        }
    }

    /**
     * Calling onFinish directly does the same hiding as a natural timer end, and cancel then stops
     * it from firing again. Exceptions are swallowed, for example when called before the views
     * have been bound.
     */
    private void stopLoading() {
        try {
            loadingBar.setVisibility(View.GONE);

            dismissPurchaseProgress();

            if (loadingTimer != null) {
                loadingTimer.onFinish();
                loadingTimer.cancel();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Safe to call repeatedly: nothing happens unless the progress dialog exists and is showing.
     */
    private void dismissPurchaseProgress() {
        if (purchaseProgressDialog != null && purchaseProgressDialog.isShowing()) {
            purchaseProgressDialog.dismiss();
        }
    }

    /**
     * Requires a selected product. With a cached gateway list it opens the picker at once;
     * otherwise it requests the list, and the 1067 reply opens the picker because the send button
     * has already set purchaseRequested.
     */
    private void proceedWithCashout() {
        if (selectedProduct == null) {
            ThrottledToast.show(activity, R.string.wish_list_send_message);
            return;
        }

        if (paymentMethods != null && paymentMethods.size() > 0) {
            showCashoutTypes(selectedProduct, paymentMethods, paymentUtId, paymentName, paymentType);

        } else {
            WalletRequests.sendGetPaymentMethodListRequest(PaymentPurpose.MEGASALE_PURCHASE.getValue());
        }
    }

    /**
     * Pre-orders the selected ringbit bundle paid with gold coin, after a selection check, the OTP
     * check and a balance check, and only once the user confirms.
     */
    private void buyRingBit() {
        if (selectedBundle == null) {
            ThrottledToast.show(activity, R.string.wish_list_send_message);
            return;
        }

        // A status of 1 or 2 stops the purchase here; LiveUtils is given the activity and handles
        // any prompt itself.
        int status = LiveUtils.checkOTPVerification(getActivity());
        if (status == 2 || status == 1) {
            return;
        }

        // A zero or negative balance shows the not-enough-coin alert instead of the confirmation
        // dialog.
        if (LiveStreamingHelper.getInstance().getViewerGoldCoin() <= 0) {
            LiveDialogs.getNotEnoughGoldCoinAlert(activity, getResources().getString(R.string.not_enough_coin), LiveStreamingHelper.getInstance().getViewerGoldCoin());
            return;
        }

        // The confirmation text shows the discounted price followed by a fixed " USD" label.
        String body_msg = String.format(activity.getString(R.string.ringbit_bundle_body_msg), selectedBundle.getDiscountedPrice() + " USD");
        DialogUtils.showDialogWithDoubleBtn(activity, activity.getString(R.string.ringbit_bundle_title_confirmation),
                body_msg,
                activity.getString(R.string.no),
                activity.getString(R.string.yes),
                new DialogUtils.DoubleButtonListener() {

                    @Override
                    public void onRightButtonClick(View v) {
                        long utId;

                        // A publisher pays from their own user table id; a viewer uses the own id
                        // stored in LiveStreamingHelper.
                        if(LiveStreamingHelper.getInstance().isIam_Publisher()) {
                            utId = UserHelper.getInstance(App.getContext()).getUserTableId();
                        }else{
                            utId = LiveStreamingHelper.getInstance().getOwn_id();
                        }

                        // The empty string and the GOLD_COIN gateway value go into the pre-order
                        // request. Its packet id is then mapped to the bundle in
                        // LiveStreamingHelper, which is how the 3005 reply is recognised.
                        ringbitPacketId = WalletRequests.sendPreOrderRingBitRequest(selectedBundle.getBitAmount(), "",
                                com.lantazo.wallet.payment.model.PaymentGateway.GOLD_COIN.getValue(), utId);

                        LiveStreamingHelper.getInstance().setRingbitPacketHashMap(ringbitPacketId, selectedBundle);

                    }

                    @Override
                    public void onLeftButtonClick(View v) {
                    }
                }, true);
    }

    /**
     * Sends the selected product to the streamer's wish list after a selection check, the OTP
     * check and a gold coin balance check, once the user confirms.
     */
    private void buyWishListItem() {
        if (selectedProduct == null) {
            ThrottledToast.show(activity, R.string.wish_list_send_message);
            return;
        }

        int status = LiveUtils.checkOTPVerification(getActivity());
        if (status == 2 || status == 1) {
            return;
        }

        if (LiveStreamingHelper.getInstance().getViewerGoldCoin() <= 0) {
            LiveDialogs.getNotEnoughGoldCoinAlert(activity, getResources().getString(R.string.not_enough_coin), LiveStreamingHelper.getInstance().getViewerGoldCoin());
            return;
        }

        // Price text is the product's new price string followed by its currency code.
        String body_msg = String.format(activity.getString(R.string.wish_list_send_body_msg), selectedProduct.getNewPriceInStr() + " " + selectedProduct.getCurrency());
        DialogUtils.showDialogWithDoubleBtn(activity, activity.getString(R.string.wish_list_send_title),
                body_msg,
                activity.getString(R.string.no),
                activity.getString(R.string.yes),
                new DialogUtils.DoubleButtonListener() {

                    @Override
                    public void onRightButtonClick(View v) {
                        Profile profile = UserHelper.getInstance(App.getContext()).getUserProfile();
                        // The product is tagged with the stream's utId as recipient before it is
                        // sent.
                        selectedProduct.setWishListReceipantID(LiveStreamingHelper.getInstance().getUtId());
                        String nonProfileFormatedUidWithOutSpace = Profile.getNonProfileFormatedUidWithOutSpace(LiveStreamingHelper.getInstance().getRingID());

                        long utId;

                        if(LiveStreamingHelper.getInstance().isIam_Publisher()) {
                            utId = UserHelper.getInstance(App.getContext()).getUserTableId();
                        }else{
                            utId = LiveStreamingHelper.getInstance().getOwn_id();
                        }

                        // Both ring ids have spaces removed before sending; the sender is
                        // identified by table id, formatted id and the payer utId chosen just
                        // above.
                        wishListPacketId = MarketplacePackets.sendWishListProduct_New(selectedProduct, profile.getUserTableId(), nonProfileFormatedUidWithOutSpace,
                                profile.getFormatedUId().toString().replaceAll(" ", ""), utId);

                        // Registers the request so the 4158 reply with this packet id updates the
                        // balance and closes the dialog.
                        pendingPurchases.put(wishListPacketId, selectedProduct);
                    }

                    @Override
                    public void onLeftButtonClick(View v) {
                    }
                }, true);
    }

    /**
     * Returns the cached view after the first call. Window settings (no title, bottom gravity,
     * transparent background, full size, animation) are applied only on first inflation.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (activity == null) {
            activity = getActivity();
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.live_ambassador_dialog_layout, container, false);
            // requestFeature must run before the dialog content is installed, which is why it
            // comes here rather than in onResume.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        return rootView;
    }

    /**
     * Generic lookup inside rootView; it relies on onCreateView having run first, so it is only
     * used from onActivityCreated onwards.
     */
    private <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Clearing the reference makes late packet handlers return early instead of posting to a
     * detached activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    /**
     * Marks loading even when the request is skipped because an earlier page is still outstanding;
     * the page number comes from currentPage, and the constant 2 and basketType are passed through
     * to the packet builder.
     */
    private void requestBasketProducts(String basketId, String lastProductId, int pageSize){
        isLoading = true;
        ShareHelper.debugLog(TAG, "requesting for basket products list  " + pageSize + " " + basketId);
        // Only one product request may be in flight: the packet id is replaced only after the
        // previous reply set has completed and been reset.
        if (productSequence.isPackedIdReseted()) {
            productSequence.setPacketId(MarketplacePackets.getBusketProductList(TAG, 0, basketId, lastProductId, currentPage, pageSize, 2, basketType));
        }
    }

    /**
     * Uses the shared productRequest prepared in loadDataForType, with the last loaded product id
     * as cursor; null cursor asks for the first page.
     */
    private void requestFilteredProducts(String lastProductId, int pageSize, int sortType){
        isLoading = true;
        ShareHelper.debugLog(TAG, "requesting for Filter  products list " + lastProductId + " " + pageSize);
        if (productSequence.isPackedIdReseted()) {
            productSequence.setPacketId(MarketplacePackets.getProductList(productRequest, lastProductId, pageSize, sortType));
        }
    }

    /**
     * Finds the shared top-level views and wires their click handlers; called by setupViews before
     * anything else touches these views.
     */
    private void bindViews() {
        topLayout = findView(R.id.top_linear_layout);
        giftNameText = findView(R.id.txt_gift_name);
        sendButton = findView(R.id.gift_send);
        // The send button starts disabled and half transparent until an item is selected, and is
        // returned to this state after each successful purchase.
        sendButton.setEnabled(false);
        sendButton.setAlpha((float) (0.5));
        goldCoinText = findView(R.id.live_gold_coin_text);
        goldCoinHolder = findView(R.id.gold_coin_holder);
        bottomContainer = findView(R.id.bottom_send_wishlist_container);
        bottomContainer.setVisibility(View.GONE);

        // Tapping outside the sheet stops the spinner and sale countdown before closing, so
        // neither timer is left running.
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopLoading();
                stopSaleCountdown();
                dismiss();
            }
        });

        goldCoinHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeWalletActivity.startActivity(activity);
            }
        });

        // Dispatches by event type: 44 sends to the wish list, 45 buys a bundle, and 46 buys a
        // product, but only inside the sale window.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(LiveStreamingHelper.getInstance().getLiveEventType() == 44) {
                    buyWishListItem();
                }else if(LiveStreamingHelper.getInstance().getLiveEventType() == 46){
                    long time = ChatManager.getInstance().getCurrentServerSyncedTime();

                    // Compares both bounds with server-synced time; a bound of 0 is treated as
                    // absent, so with both at 0 the purchase always proceeds.
                    if(saleStartTime > 0 && saleStartTime > time){
                        String error = App.getContext().getResources().getString(R.string.event_is_not_started_yet);
                        if(activity != null){
                            DialogUtils.showDialogWithSingleBtnNoTitle(activity, error, App.getContext().getResources().getString(R.string.ok), null, true);
                        }
                    }else if(saleEndTime > 0  && saleEndTime < time){
                        String error = App.getContext().getResources().getString(R.string.event_is_not_ongoing_now);
                        if(activity != null){
                            DialogUtils.showDialogWithSingleBtnNoTitle(activity, error, App.getContext().getResources().getString(R.string.ok), null, true);
                        }
                    }else {
                        // Set before proceedWithCashout so that, if the gateway list must be
                        // fetched first, its reply will open the picker.
                        purchaseRequested = true;
                        proceedWithCashout();
                    }
                }else if(LiveStreamingHelper.getInstance().getLiveEventType() == 45){
                    buyRingBit();
                }
            }
        });
    }

    /**
     * Builds the list for the current event type: a two-column product grid with load-more for 44
     * and 46, a three-column bundle grid for 45, and an ambassador grid with load-more for every
     * other type.
     */
    private void setupViews() {
        purchaseRequested = false;
        bindViews();

        // Hides the loading indicators after 15 seconds, or early when the connection is lost
        loadingTimer = new CountDownTimer(15000, 5000) {
            @Override
            public void onTick(long l) {

                // Checked every 5 seconds; losing the connection hides the spinner and progress
                // early and cancels the timer, so onFinish does not run afterwards.
                if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    try {
                        loadingBar.setVisibility(View.GONE);
                        dismissPurchaseProgress();
                        cancel();
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFinish() {
                try {
                    loadingBar.setVisibility(View.GONE);
                    dismissPurchaseProgress();
                } catch (Exception e) {
                }
            }
        };

        timerLayout = findView(R.id.linear_timer_view);
        headerLayout = findView(R.id.header_layout);
        timerText = findView(R.id.txt_view_timer);
        liveGoldCoinHolder = findView(R.id.live_streaming_gold_coin_holder);
        titleText = findView(R.id.dialog_title);
        noItemText = findView(R.id.no_item_found);
        loadingBar = findView(R.id.progess_bar);
        // The spinner is shown and the 15-second timer started before any request, so the spinner
        // disappears even if no reply ever comes.
        loadingBar.setVisibility(View.VISIBLE);
        loadingTimer.start();
        loadMoreBar = findView(R.id.progress_bar_more);
        productRecyclerView = findView(R.id.product_recycle_view);

        // Opens the received gold coin dialog unless one is already attached, so repeated taps
        // don't stack copies.
        liveGoldCoinHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (coinDialog != null) {
                        if (coinDialog.isAdded()) {
                            return;
                        }
                    }

                    coinDialog = new ReceivedGoldCoinDialog();
                    coinDialog.show(activity.getFragmentManager(), null);

                } catch (Exception e) {
                    ShareHelper.errorLog(TAG, "" + e.toString());
                }

            }
        });

        if (LiveStreamingHelper.getInstance().getLiveEventType() == 44 ||
                LiveStreamingHelper.getInstance().getLiveEventType() == 46) {

            if(LiveStreamingHelper.getInstance().getLiveEventType() == 44) {
                sendButton.setText(activity.getResources().getString(R.string.send));
            }else if(LiveStreamingHelper.getInstance().getLiveEventType() == 46){
                sendButton.setText(activity.getResources().getString(R.string.buy));

                headerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewMarketHomeActivity.startForMegaSale(activity, LiveStreamingHelper.getInstance().getPackageId(), false);
                    }
                });
            }



            // Types 44 and 46 share the two-column CustomGridLayoutManager and ProductGridAdapter
            // over the shared products list.
            customLayoutManager = new CustomGridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
            productRecyclerView.setLayoutManager(customLayoutManager);
            shopAdapter = new ProductGridAdapter(products, getActivity(), false);
            // The publisher of a type 46 stream gets no selection listener, so the send button
            // stays disabled for them.
            if(!(LiveStreamingHelper.getInstance().getLiveEventType() == 46 && LiveStreamingHelper.getInstance().isIam_Publisher())){
                shopAdapter.setProductSelectListener(new MarketItemSelectListener() {
                    @Override
                    public void onItemSelected(ProductDto product) {
                        if (product != null) {
                            selectedProduct = product;

                            giftNameText.setText(product.getProductName());

                            // Buying is enabled only for a product with a positive stock limit, in
                            // stock and with product status 1; anything else leaves the name shown
                            // but the button disabled.
                            if ((product.getStockLimit() > 0 && product.isInStcok()) && product.getProductStatus() == 1) {
                                sendButton.setEnabled(true);
                                sendButton.setAlpha((float) (1));
                            } else {
                                sendButton.setEnabled(false);
                                sendButton.setAlpha((float) (0.5));
                            }
                        }
                    }
                });
            }

            productRecyclerView.setAdapter(shopAdapter);

            productRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Loads only when idle, scrolling down and more pages may exist.
                    if (!isLoading && dy > 0 && !noMorePages) {
                        if (customLayoutManager.getItemCount() <= customLayoutManager.findLastVisibleItemPosition() + loadMoreThreshold) {

                            loadMoreBar.setVisibility(View.VISIBLE);

                            if(LiveStreamingHelper.getInstance().getLiveEventType() == 46){
                                // The last loaded product id is the cursor: type 46 asks for 30
                                // filtered products with sort type 2, type 44 for 5 basket
                                // products.
                                requestFilteredProducts(products.get(products.size() - 1).getProductId(), 30, 2);
                            }else{
                                requestBasketProducts(basketId, products.get(products.size() - 1).getProductId(), 5);
                            }

                            ShareHelper.debugLog(TAG, "loadMoreData Called......");
                        }
                    }
                }
            });

        } else if (LiveStreamingHelper.getInstance().getLiveEventType() == 45) {
            // Type 45 lists ringbit bundles, so the live gold coin holder is hidden and the button
            // reads purchase.
            sendButton.setText(activity.getResources().getString(R.string.purchase));
            liveGoldCoinHolder.setVisibility(View.GONE);

            customLayoutManager = new CustomGridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
            productRecyclerView.setLayoutManager(customLayoutManager);
            // Selecting a bundle shows its bit amount with a " ringbit" suffix and enables the
            // button; a null bundle disables it.
            bundleAdapter = new GiveGiftAdapter(getActivity(), new BundleSelectListener() {
                @Override
                public void onItemSelected(BitWalletBundleDTO bundle) {
                    if (bundle != null) {
                        selectedBundle = bundle;
                        giftNameText.setText(selectedBundle.getBitAmount() + " ringbit");

                        if (selectedBundle != null) {
                            sendButton.setEnabled(true);
                            sendButton.setAlpha((float) (1));
                        } else {
                            sendButton.setEnabled(false);
                            sendButton.setAlpha((float) (0.5));
                        }
                    } else {
                        sendButton.setEnabled(false);
                        sendButton.setAlpha((float) (0.5));
                    }
                }
            });
            productRecyclerView.setAdapter(bundleAdapter);
        } else {
            gridLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
            productRecyclerView.setLayoutManager(gridLayoutManager);
            // Each cell gets half of the screen width minus 150 px; on a 1080 px wide screen that
            // is (1080 - 150) / 2 = 465 px.
            int width = (Resources.getSystem().getDisplayMetrics().widthPixels - 150) / 2;
            productAdapter = new AmbassadorAdapter(getActivity(), width, products);
            productRecyclerView.setAdapter(productAdapter);
            productRecyclerView.addItemDecoration(new GridSpacingItemDecoration());

            productRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (!isLoading && dy > 0 && !noMorePages) {
                        if (gridLayoutManager.getItemCount() <= gridLayoutManager.findLastVisibleItemPosition() + loadMoreThreshold) {

                            // Only 42 and 43 page here, 42 from the basket and 43 from the
                            // filtered list, 5 items at a time; other types never load more.
                            if (LiveStreamingHelper.getInstance().getLiveEventType() == 42) {
                                loadMoreBar.setVisibility(View.VISIBLE);
                                requestBasketProducts(basketId, products.get(products.size() - 1).getProductId(), 5);
                            } else if (LiveStreamingHelper.getInstance().getLiveEventType() == 43) {
                                loadMoreBar.setVisibility(View.VISIBLE);
                                requestFilteredProducts(products.get(products.size() - 1).getProductId(), 5, 2);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns false with a toast when offline. The product id sent is always selectedProduct's, so
     * selectedProduct must still be set; agentUserId is 0 unless an agent was picked.
     */
    private boolean purchaseProduct(ArrayList<CartItem> cartItems, ShippingAddress shippingAddress, PaymentGateway gateway, long agentUserId) {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return false;
        }

        purchasePacketId = MarketplacePackets.purchaseDirectProductWithPayment(true, cartItems, selectedProduct.getProductId(),
                UserHelper.getInstance(App.getContext()).getUserTableId(), 2, shippingAddress, LiveStreamingHelper.getInstance().getUtId(),
                gateway.getGatewayType(), agentUserId);

        // Registers the purchase so the 4185 or 4197 reply with this packet id closes the dialog.
        pendingPurchases.put(purchasePacketId, selectedProduct);

        // Shows the blocking progress dialog and restarts the 15-second timer, which dismisses it
        // if no reply arrives in time.
        if (loadingTimer != null) {
            showPurchaseProgress();
            loadingTimer.start();
        }

        return true;
    }

    /**
     * Returns false with a toast when offline; otherwise requests pre-order bundles for the
     * currency code, answered by the 3001 reply.
     */
    private boolean requestBundleList(String currencyCode) {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return false;
        }


        WalletRequests.getBitWalletPreOrderBundleList(currencyCode);

        return true;
    }

    /**
     * Sends the first request for the current event type and sets the title and empty-list text;
     * an unknown type shows a toast and closes the dialog.
     */
    private void loadDataForType() {
        ShareHelper.debugLog(TAG, "productType " + LiveStreamingHelper.getInstance().getLiveEventType());

        // Event types: 42 ambassador basket, 43 store collections, 44 wish list, 45 ringbit bundles, 46 mega sale
        switch (LiveStreamingHelper.getInstance().getLiveEventType()) {
            // Wish list: basket type 1, the gold coin bar is visible, and the first 30 basket
            // products are requested.
            case 44: {
                basketType = 1;

                bottomContainer.setVisibility(View.VISIBLE);
                updateGoldCoinText();

                // With no known basket id, the user's baskets are requested first and the 4070
                // reply requests the products of the basket matching basketType.
                if(basketId != null && basketId.length() > 0){
                    requestBasketProducts(basketId, null, 30);
                }else {
                    ShareHelper.debugLog(TAG, "requesting for basket id ");
                    if (basketSequence.isPackedIdReseted()) {
                        basketSequence.setPacketId(MarketplacePackets.forUserBasket(LiveStreamingHelper.getInstance().getUtId()));
                    }
                }

                titleText.setText(getResources().getString(R.string.wish_list));
                noItemText.setText(getResources().getString(R.string.wishlist_no_data));
            }
            break;
            case 45: {
                titleText.setText(getResources().getString(R.string.ringbit));
                noItemText.setText(getResources().getString(R.string.ringbit_bundle_list_no_data));
                updateGoldCoinText();
                bottomContainer.setVisibility(View.VISIBLE);
                // The currency code is fixed to "usd", which matches the USD label used in the
                // bundle confirmation text.
                requestBundleList("usd");
            }
            break;
            // The mega sale bottom bar is hidden for the publisher, who cannot buy; both gold coin
            // holders are hidden for everyone.
            case 46: {
                if(LiveStreamingHelper.getInstance().isIam_Publisher()) {
                    bottomContainer.setVisibility(View.GONE);
                }else{
                    bottomContainer.setVisibility(View.VISIBLE);
                }

                liveGoldCoinHolder.setVisibility(View.GONE);
                goldCoinHolder.setVisibility(View.GONE);

                // Filters by the stream's package id as category with shop id -1; type 43 does the
                // reverse with the shop id and category -1.
                productRequest.setAction(4122);
                productRequest.setShopOrBrandId(-1);
                productRequest.setCategoryId(LiveStreamingHelper.getInstance().getPackageId());
                productRequest.setPageNumber(currentPage);

                requestFilteredProducts(null, 30, 2);

                if(LiveStreamingHelper.getInstance().getLiveEventDTO() != null) {
                    String eventName = LiveStreamingHelper.getInstance().getLiveEventDTO().getName();
                    if(!TextUtils.isEmpty(eventName)) {
                        titleText.setText(eventName + "");
                    }
                }
                noItemText.setText(getResources().getString(R.string.discount_no_product));
                // Prefetches the gateway list; purchaseRequested is still false here, so the reply
                // only fills the cache for a later send.
                WalletRequests.sendGetPaymentMethodListRequest(PaymentPurpose.MEGASALE_PURCHASE.getValue());
            }
            break;
            // Ambassador basket: same flow as the wish list but with basket type 0 and no gold
            // coin bar.
            case 42: {
                basketType = 0;

                if(basketId != null && basketId.length() > 0){
                    requestBasketProducts(basketId, null, 30);
                }else {
                    ShareHelper.debugLog(TAG, "requesting for basket id ");
                    if (basketSequence.isPackedIdReseted()) {
                        basketSequence.setPacketId(MarketplacePackets.forUserBasket(LiveStreamingHelper.getInstance().getUtId()));
                    }
                }

                titleText.setText(getResources().getString(R.string.ambassador));
                noItemText.setText(getResources().getString(R.string.ambassador_no_data));
            }
            break;
            // Store collections: filtered products for the publisher's shop, 30 per first page,
            // titled with the publisher's name.
            case 43: {

                productRequest.setAction(4122);
                productRequest.setShopOrBrandId(LiveStreamingHelper.getInstance().getShopId());
                productRequest.setCategoryId(-1);
                productRequest.setPageNumber(currentPage);

                requestFilteredProducts(null, 30, 2);

                titleText.setText(LiveStreamingHelper.getInstance().getPublisherName() + "'s " + getResources().getString(R.string.collections));
                noItemText.setText(getResources().getString(R.string.store_no_data));
            }
            break;
            // Any other type has nothing to show, so the dialog closes straight away.
            default:
                ThrottledToast.showShort(getActivity(), getResources().getString(R.string.no_product_available));
                dismiss();
                break;
        }
    }

    /**
     * Order matters: views and adapters must exist before replies arrive, and the listener is
     * registered before loadDataForType sends requests so no reply is missed.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews();
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        loadDataForType();
    }

    /**
     * Continues a mega sale purchase after AgentSelectionActivity, started with request code 13
     * from the gateway picker.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 13) {
            if (resultCode == -1) { // Activity.RESULT_OK
                // The selected agent arrives as a serialized Profile extra; its user table id
                // becomes agentUserId in the purchase request.
                Profile agent = (Profile) data.getSerializableExtra(AgentSelectionActivity.EXTRA_SELECTED_AGENT);

                ShareHelper.debugLog(TAG, "selected agent name " + agent.getFullName());

                // Without a stored gateway nothing is sent; with one, a single-item cart with
                // quantity 1 is built from the selected product.
                if (selectedGateway != null) {
                    CartItem cartItem = new CartItem();
                    cartItem.setProductId( selectedProduct.getProductId());
                    cartItem.setProductName( selectedProduct.getProductName());
                    cartItem.setShopId( selectedProduct.getShopInfo().getId() );
                    cartItem.setShopName( selectedProduct.getShopInfo().getName() );
                    cartItem.setDiscount( selectedProduct.getDiscount());
                    cartItem.setDiscountUnit( selectedProduct.getDiscountUnit().getValue());
                    cartItem.setOldPrice( selectedProduct.getOldPrice());
                    cartItem.setCurrency( selectedProduct.getCurrency());
                    cartItem.setImgUrl( selectedProduct.getImageUrlWithoutPrefix());
                    cartItem.setItemId( selectedProduct.getItemId());
                    cartItem.setQuantity(1);

                    ArrayList<CartItem> items = new ArrayList<>();
                    items.add(cartItem);

                    // Shipping uses the user's own name and phone with "freeshipping", the same
                    // values as the non-agent path in showCashoutTypes.
                    ShippingAddress shippingAddress = new ShippingAddress();
                    Profile profile = UserHelper.getInstance(App.getContext()).getUserProfile();
                    shippingAddress.setContactName("" + profile.getFullName());
                    shippingAddress.setShippingMethod("freeshipping");
                    shippingAddress.setMobile("" + profile.getMobilePhone());
                    shippingAddress.setDialingCode("" + profile.getMobileDialingCode());

                    purchaseProduct(items, shippingAddress, selectedGateway, agent.getUserTableId());
                }

            }
            // A cancelled selection is only logged; the product stays selected, so the user can
            // press the button again.
            if (resultCode == 0) { //Activity.RESULT_CANCELED
                ShareHelper.debugLog(TAG, "result canceled");
            }

        }
    }

    /**
     * Keeps the attaching activity for dialogs, toasts and runOnUiThread.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    /**
     * Tears down everything this dialog started: the coin dialog if showing, the spinner and
     * progress, both sale timers and the packet listener registration.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (coinDialog != null && coinDialog.isAdded() && coinDialog.isVisible()) {
            coinDialog.dismiss();
        }

        stopLoading();

        stopSaleCountdown();

        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDismiss(dialog);
    }

    /**
     * Handles every action code registered in actionCodes. Replies are matched to their request by
     * client packet id where one was recorded, and UI changes are posted with runOnUiThread. Any
     * exception is logged and the packet is dropped.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            final JSONObject json = packet.getJsonObject();
            ShareHelper.debugLog(TAG, packet.getAction() + " data == " + packet.toString());

            switch (packet.getAction()) {
                // basket product page
                case 4151: {
                    // Ignores pages for other requests, and any page once the activity is gone.
                    if(!productSequence.getPacketId().equals(packet.getClientPacketID()) || activity == null ) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A reply without a sequence field is treated as the single part
                                // "1/1", so the tracker resets at once and the next page may be
                                // requested.
                                String sequence = json.optString(ApiKeys.sequence, "1/1");
                                ShareHelper.debugLog(TAG, "SEQ " + sequence);
                                productSequence.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
                                if (productSequence.checkIfAllSequenceAvailableWithPackedId()) {
                                    productSequence.resetSequencesWithPacketId();
                                }

                                boolean success = json.optBoolean(ApiKeys.success);
                                if (success) {
                                    // The server's page number replaces currentPage before the
                                    // next request is made.
                                    currentPage = json.optInt("currentPage");

                                    isLoading = false;
                                    loadMoreBar.setVisibility(View.GONE);
                                    JSONArray array = json.getJSONArray("items");
                                    // Items are parsed into DTOs, appended to the shared list and
                                    // also stored in LiveStreamingHelper's product map.
                                    ArrayList<ProductDto> productList = ProductDto.getProductDtoList(array, productsById, true);
                                    if (productList != null && productList.size() > 0) {
                                        products.addAll(productList);
                                        LiveStreamingHelper.getInstance().setProductDtoInMap(productList);
                                    }

                                    ShareHelper.debugLog(TAG, "productList " + products.size());

                                    refreshLists();
                                } else {
                                    // A failed page ends paging for this dialog; isLoading stays
                                    // true, so the scroll listeners stop as well.
                                    noMorePages = true;
                                    refreshLists();
                                }
                            } catch (Exception e) {
                                ShareHelper.errorLog(TAG, "GET_BASKET_PRODUCTS " + e.toString());
                            }
                        }
                    });
                }
                break;
                // filtered product page, may carry the sale window
                case 4122: {
                    // Same packet id check as 4151; this reply also serves the first page of type
                    // 46, which may carry the sale window.
                    if(!productSequence.getPacketId().equals(packet.getClientPacketID()) || activity == null ) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String sequence = json.optString(ApiKeys.sequence, "1/1");
                                ShareHelper.debugLog(TAG, "SEQ " + sequence);
                                productSequence.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
                                if (productSequence.checkIfAllSequenceAvailableWithPackedId()) {
                                    productSequence.resetSequencesWithPacketId();

                                    // Once every part has arrived, the sale window and countdown
                                    // state are cleared, so a reply without sale times leaves no
                                    // stale window behind.
                                    remainingTime = 0l;
                                    countdownBase = 0;
                                    saleStartTime = 0;
                                    saleEndTime = 0;

                                    if(json.has("saleStartTime") || json.has("saleEndTime")){
                                        saleStartTime = json.optLong("saleStartTime", 0l);
                                        saleEndTime = json.optLong("saleEndTime", 0l);
                                        long time = ChatManager.getInstance().getCurrentServerSyncedTime();
                                        try {
                                            // Counts down only when the sale starts in the future:
                                            // with start 60000 ms after server time, remainingTime
                                            // becomes 60000 and a one-minute countdown starts.
                                            if(saleStartTime > 0 && saleStartTime > time){
                                                remainingTime = saleStartTime - time;
                                            }

                                            if(remainingTime > 0) {
                                                startSaleCountdown();
                                            }
                                        }catch (Exception e) {

                                        }
                                    }
                                }

                                boolean success = json.optBoolean(ApiKeys.success);
                                if (success) {
                                    currentPage = json.optInt("currentPage");

                                    // The returned page number is copied into productRequest as
                                    // well, because the filtered request reads its page from
                                    // there.
                                    if(productRequest != null && currentPage > 0){
                                        productRequest.setPageNumber( currentPage );
                                    }

                                    isLoading = false;
                                    loadMoreBar.setVisibility(View.GONE);
                                    JSONArray array = json.getJSONArray("items");
                                    ArrayList<ProductDto> productList = ProductDto.getProductDtoList(array, productsById, true);
                                    if (productList != null && productList.size() > 0) {
                                        products.addAll(productList);
                                        LiveStreamingHelper.getInstance().setProductDtoInMap(productList);
                                    }

                                    ShareHelper.debugLog(TAG, "productList " + products.size());

                                    refreshLists();
                                } else {
                                    noMorePages = true;
                                    refreshLists();
                                }
                            } catch (Exception e) {
                                ShareHelper.errorLog(TAG, "GET_BASKET_PRODUCTS " + e.toString());
                            }
                        }
                    });
                }
                break;
                // ringbit bundle list
                case 3001: {
                    // Bundles are built from the ocash, ocoin, coin and cash fields of each entry
                    // in the "bundle" array.
                    if (json.optBoolean(ApiKeys.success)) {
                        ArrayList<BitWalletBundleDTO> bundles = new ArrayList<>();
                        JSONArray list = json.getJSONArray("bundle");
                        for(int i=0; i < list.length(); i++){
                            JSONObject object = list.getJSONObject(i);
                            BitWalletBundleDTO bundle = new BitWalletBundleDTO();
                            bundle.setOriginalPrice(object.getDouble("ocash"));
                            bundle.setOriginalBitAmount(object.getDouble("ocoin"));
                            bundle.setBitAmount(object.getDouble("coin"));
                            bundle.setDiscountedPrice(object.getDouble("cash"));
                            bundles.add(bundle);
                        }

                        // Sorted by bit amount, smallest first, before being handed to the
                        // adapter.
                        Collections.sort(bundles, new Comparator<BitWalletBundleDTO>() {
                            @Override
                            public int compare(BitWalletBundleDTO dtoObj1, BitWalletBundleDTO dtoObj2) {
                                return (int) (dtoObj1.getBitAmount() - dtoObj2.getBitAmount());
                            }
                        });

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showBundles(bundles);

                            }
                        });
                    }
                }
                break;
                // gold coin balance
                case 1026: {
                    // Stores the gold coin value from the information object and shows it, both on
                    // the UI thread.
                    if (json.optBoolean(ApiKeys.success)) {
                        JSONObject data = json.getJSONObject(ApiKeys.information);
                        final double coin = data.optDouble(ApiKeys.goldCoin);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LiveStreamingHelper.getInstance().setViewerGoldCoin(coin);
                                updateGoldCoinText();
                            }
                        });
                    }
                }
                break;
                // payment method list
                case 1067: {
                    if (activity == null) {
                        return;
                    }

                    // This reply reports success under "sucs", not the success key used by the
                    // other replies.
                    if (json.optBoolean("sucs")) {
                        WalletCoinParser parser = new WalletCoinParser();
                        paymentMethods = parser.parsePaymentMethodList(json);

                        if (paymentMethods.size() > 0) {
                            // The list is always cached, but the picker opens only when the user
                            // has already pressed buy.
                            if (purchaseRequested)
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The optional chatUser object supplies the utId, name and
                                        // pType values passed to the payment option dialog.
                                        if (json.has(ApiKeys.chatUser)) {
                                            JSONObject object2 = json.optJSONObject(ApiKeys.chatUser);
                                            if (object2 != null) {
                                                paymentUtId = object2.optLong("utId");
                                                paymentName = object2.optString("nm");
                                                paymentType = object2.optInt("pType");
                                            }
                                        }
                                        showCashoutTypes(selectedProduct, paymentMethods, paymentUtId, paymentName, paymentType);
                                    }
                                });
                        }

                    }
                }
                break;
                // product purchase result
                case 4185:
                // Both purchase result codes are handled the same way: the spinner always stops,
                // and only success clears the selection, disables the button and closes the
                // dialog.
                case 4197: {
                    if (pendingPurchases.containsKey(packet.getClientPacketID()) && activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopLoading();
                                if (json.optBoolean(ApiKeys.success)) {
                                    selectedProduct = null;
                                    shopAdapter.removeItemSelected();
                                    sendButton.setAlpha((float) (0.5));
                                    sendButton.setEnabled(false);

                                    try {
                                        dismiss();
                                    } catch (Exception e) {
                                        ShareHelper.printStackTrace(TAG, e);
                                    }
                                }
                            }
                        });
                    }


                }
                break;
                // wish list product sent, returns the remaining coin amount
                case 4158: {
                    // The reply must match a wish-list send recorded in pendingPurchases;
                    // coinAmount is taken as the viewer's new gold coin balance.
                    if (!pendingPurchases.containsKey(packet.getClientPacketID()) || activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (json.optBoolean(ApiKeys.success)) {
                                double coin = json.optDouble("coinAmount");
                                LiveStreamingHelper.getInstance().setViewerGoldCoin(coin);
                                updateGoldCoinText();
                                selectedProduct = null;
                                shopAdapter.removeItemSelected();
                                sendButton.setAlpha((float) (0.5));
                                sendButton.setEnabled(false);

                                try {
                                    dismiss();
                                } catch (Exception e) {
                                    ShareHelper.printStackTrace(TAG, e);
                                }
                            }
                        }
                    });
                }
                break;
                // ringbit purchase result
                case 3005: {
                    // Recognised through the packet id to bundle map stored in LiveStreamingHelper
                    // by buyRingBit.
                    if (LiveStreamingHelper.getInstance().getRingbitPacketHashMap(packet.getClientPacketID()) != null && activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (json.optBoolean(ApiKeys.success)) {
                                    // The balance is updated only when the reply includes curBlnc;
                                    // success still clears the bundle selection and closes the
                                    // dialog.
                                    if(json.has("curBlnc")){
                                        double coin = json.optDouble("curBlnc");
                                        LiveStreamingHelper.getInstance().setViewerGoldCoin(coin);
                                        updateGoldCoinText();
                                    }

                                    selectedBundle = null;
                                    bundleAdapter.removeItemSelected();
                                    sendButton.setAlpha((float) (0.5));
                                    sendButton.setEnabled(false);

                                    try {
                                        dismiss();
                                    } catch (Exception e) {
                                        ShareHelper.printStackTrace(TAG, e);
                                    }
                                }
                            }
                        });
                    }
                }
                break;
                // user basket list
                case 4070:{
                    // Only the reply to the request made in loadDataForType is processed.
                    if(!basketSequence.getPacketId().equals(packet.getClientPacketID()) || activity == null ) return;

                    if(json.optBoolean(ApiKeys.success)){
                        JSONArray list = json.optJSONArray("lst");
                        if(list != null && list.length() > 0){
                            ArrayList<MarketCelebrityBasket> basketList = MarketCelebrityBasket.getMarketCelebrityBasketDtoList(list);
                            if(basketList != null && basketList.size() > 0) {
                                for(int i=0; i<basketList.size(); i++){
                                    // Every basket whose type equals basketType becomes the
                                    // current basket id and triggers a 30-item product request;
                                    // the product request only goes out while productSequence is
                                    // reset.
                                    if(basketList.get(i).getBasketType() == basketType) {
                                        LiveStreamingHelper.getInstance().setAmbassador_BasketId(basketList.get(i).getId());
                                        basketId = LiveStreamingHelper.getInstance().getAmbassador_BasketId();
                                        requestBasketProducts(basketId, null, 30);
                                    }
                                }
                            }else{
                                // No usable basket leaves the product list empty, and refreshLists
                                // then shows the empty text.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshLists();
                                    }
                                });
                            }

                            // The basket tracker is advanced only for a non-empty list; once all
                            // parts have arrived it is reset.
                            String sequence = json.optString(ApiKeys.sequence, "1/1");
                            ShareHelper.debugLog(TAG, "SEQ " + sequence);
                            basketSequence.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
                            if (basketSequence.checkIfAllSequenceAvailableWithPackedId()) {
                                basketSequence.resetSequencesWithPacketId();
                            }

                            ShareHelper.debugLog(TAG, " " + basketList.size() );
                        }
                    }else{
                        // A failed basket lookup still refreshes, so the spinner is hidden and the
                        // empty text shown.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshLists();
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.errorLog(TAG, " " + e.toString());
        }
    }

    /**
     * Re-applies the full-screen window layout on every resume; the display metrics are read but
     * not used afterwards, and any exception is swallowed.
     */
    @Override
    public void onResume() {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Intentionally empty; this dialog reacts only to server packets.
     */
    @Override
    public void onLocalDataReceived(int actionID, Object data) {
    }

    /**
     * Opens the mega sale payment option dialog for the product. Choosing the agent wallet starts
     * agent selection and resumes in onActivityResult; any other gateway goes through the OTP
     * check and a confirmation, then purchaseProduct with agent id 0.
     */
    public void showCashoutTypes(final ProductDto product, final ArrayList<PaymentGateway> paymentMethods, long utID, final String name, int pTYpe) {
        try {
            // Cleared first so onActivityResult cannot reuse a gateway chosen in an earlier
            // picker.
            selectedGateway = null;
            WalletDialogs.CashoutCallback callback = new WalletDialogs.CashoutCallback() {
                @Override
                public void onSelectionPaymentGateWay(final PaymentGateway gateway) {

                    if (activity != null && gateway != null) {
                        selectedGateway = gateway;

                        // The agent wallet needs an agent first, so request code 13 is used here
                        // and checked in onActivityResult.
                        if (gateway.getGatewayType() == com.lantazo.wallet.payment.model.PaymentGateway.AGENT_WALLET.getValue()) {
                            Intent intent = new Intent(activity, AgentSelectionActivity.class);
                            startActivityForResult(intent, 13);
                        } else {
                            try {
                                if (activity == null) {
                                    return;
                                }

                                // A status of 1 or 2 stops the purchase before the confirmation
                                // dialog is shown.
                                int status = LiveUtils.checkOTPVerification(activity);
                                if (status == 2 || status == 1) {
                                    return;
                                }

                                // The confirmation text is filled with the price and currency,
                                // then the gateway's display name.
                                String body_msg = String.format(App.getContext().getString(R.string.purchase_product_with_payment_type_body_msg), product.getNewPriceInStr() +
                                        " " + product.getCurrency(), gateway.getGatewayName());
                                DialogUtils.showDialogWithDoubleBtn(activity, App.getContext().getString(R.string.ringbit_bundle_title_confirmation),
                                        body_msg,
                                        App.getContext().getString(R.string.no),
                                        App.getContext().getString(R.string.yes),
                                        new DialogUtils.DoubleButtonListener() {

                                            @Override
                                            public void onRightButtonClick(View v) {
                                                CartItem cartItem = new CartItem();
                                                cartItem.setProductId(product.getProductId());
                                                cartItem.setProductName(product.getProductName());
                                                cartItem.setShopId(product.getShopInfo().getId());
                                                cartItem.setShopName(product.getShopInfo().getName());
                                                cartItem.setDiscount(product.getDiscount());
                                                cartItem.setDiscountUnit(product.getDiscountUnit().getValue());
                                                cartItem.setOldPrice(product.getOldPrice());
                                                cartItem.setCurrency(product.getCurrency());
                                                cartItem.setImgUrl(product.getImageUrlWithoutPrefix());
                                                cartItem.setItemId(product.getItemId());
                                                cartItem.setQuantity(1);

                                                ArrayList<CartItem> items = new ArrayList<>();
                                                items.add(cartItem);

                                                ShippingAddress shippingAddress = new ShippingAddress();
                                                Profile profile = UserHelper.getInstance(App.getContext()).getUserProfile();
                                                shippingAddress.setContactName("" + profile.getFullName());
                                                shippingAddress.setShippingMethod("freeshipping");
                                                shippingAddress.setMobile("" + profile.getMobilePhone());
                                                shippingAddress.setDialingCode("" + profile.getMobileDialingCode());

                                                // The gateway chosen in the picker is passed
                                                // through, and 0 as agentUserId because no agent is
                                                // involved.
                                                purchaseProduct(items, shippingAddress, gateway, 0);

                                            }

                                            @Override
                                            public void onLeftButtonClick(View v) {
                                            }
                                        }, false);
                            } catch (Exception e) {

                            }
                        }

                    }

                }

                @Override
                public Activity getActivityContext() {
                    return null;
                }

                @Override
                public void send(CashoutMethod navigationItemModel) {

                }
            };

            // The utID, name and pTYpe values come from the cached chatUser fields of the 1067
            // reply, along with the gateway list; any error in building or showing the dialog is
            // swallowed.
            Dialog dialog = WalletDialogs.showMegaSALEPaymentOption(activity, utID, name, pTYpe, callback, paymentMethods);
            dialog.show();

        } catch (Exception e) {

        }
    }
}
