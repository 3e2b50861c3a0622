/*
 * Shows one agent order passed in through the intent and lets the agent complete payment for it,
 * cancel it, or chat with the person who placed it. onCreate registers the screen as a packet
 * listener, reads the order, binds the views and sends the first requests. Server replies arrive
 * in onReceivedMessage, which keeps only packets whose client packet id matches an id stored in
 * one of the packet-id fields. The handler then updates the shared order or item list and calls
 * bindOrderDetails again. Nearly every step branches on isServiceOrder, because service orders and
 * marketplace orders use different request helpers and different reply actions. The listener is
 * removed in onDestroy with the same action array it was registered with.
 */
package com.lantazo.ringagent.activities;

import android.app.Activity;
import android.app.Dialog;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.MarketplacePackets;
import com.lantazo.ringagent.R;
import com.lantazo.ringagent.adapter.ProductOrderAdapter;
import com.lantazo.ringagent.model.AgentOrder;
import com.lantazo.ringagent.model.OrderItem;
import com.lantazo.ringagent.request.AgentRequests;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.DialogUtils.DoubleButtonListener;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.payment.model.PaymentGateway;
import com.lantazo.wallet.request.WalletRequests;
import com.lantazo.wallet.transaction.TransactionType;
import com.lantazo.widgets.ProfileImageView;

import com.bumptech.glide.Glide;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.ChatLauncher;
import app.friends.RequestSender;
import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives clicks on its own buttons and packet replies from PacketQueueProcessor; all state
 * belongs to the single order held in the order field.
 */
public class AgentOrderDeatilsActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    public String logTag = AgentOrderDeatilsActivity.class.getName();
    /**
     * The action codes this screen registers for and later unregisters; onReceivedMessage switches
     * on these values, and the same array must go to both add and remove so the registration is
     * fully undone.
     */
    private int[] actionCodes = {630, 204, 530, 4143, 4198, 4131, 631};

    /**
     * Maps each service-order update packet id to the status it asked for: 2 from
     * sendPaymentRequest and 1 from sendCancelRequest. The 631 reply looks up its packet id here
     * to learn which status to apply locally. Entries are never removed.
     */
    private HashMap<String, Integer> pendingStatusMap = new HashMap<>();

    private TextView orderIdText;
    private TextView orderDateText;
    private TextView orderPriceText;
    private TextView orderStatusText;
    private TextView orderByNameText;
    private TextView orderByRingIdText;
    private TextView paymentMethodText;
    private TextView mobileNoText;

    private LinearLayout paymentCancelHolder;
    private LinearLayout orderByHolder;
    private LinearLayout orderInfoHolder;
    private LinearLayout additionalInfoHolder;

    private ProfileImageView profileImage;
    private Button cancelButton;
    private Button chatButton;
    private Button paymentCompleteButton;
    private ProgressBar progressBar;

    private ImageView actionBarBackIcon;
    private TextView actionBarTitle;

    private RecyclerView itemList;
    /**
     * The adapter holds a reference to items, so the list must be changed in place (clear, add,
     * addAll) and then notified, never replaced with a new list.
     */
    ProductOrderAdapter adapter;
    ArrayList<OrderItem> items;

    /**
     * Created in initViews and started after a payment or cancel request; hideProgress cancels it
     * when the matching reply arrives.
     */
    private CountDownTimer timeoutTimer;
    /**
     * Replaced by a freshly parsed order when a single-item 4198 reply arrives; the list position
     * is carried over from the old object.
     */
    private AgentOrder order;

    /**
     * Client packet ids returned by the request helpers. Replies are compared against them so that
     * packets for other screens or older requests are ignored.
     */
    private String userDetailsPacketId;
    private String orderListPacketId;
    private String cancelPacketId;
    private String paymentPacketId;
    /**
     * Shared by the service-order payment and cancel requests, so only the most recently sent of
     * the two is matched.
     */
    private String serviceOrderPacketId;

    /**
     * Passes the order as a serializable extra under "order_dto", the key readIntentOrder reads
     * back.
     */
    public static void start(Activity activity, AgentOrder order) {
        Intent intent = new Intent(activity, AgentOrderDeatilsActivity.class);
        intent.putExtra("order_dto", order);
        activity.startActivity(intent);
    }

    /**
     * Leaves order unset when the extra is missing; every later step reads order without checking
     * it.
     */
    private void readIntentOrder() {
        Intent intent = getIntent();
        if (intent == null || !intent.hasExtra("order_dto")) {
            return;
        }
        order = (AgentOrder) intent.getSerializableExtra("order_dto");
    }

    /**
     * The order of steps matters. The listener is registered before any request is sent, so no
     * reply can arrive unheard. items exists before initViews hands it to the adapter.
     * readIntentOrder runs before initViews, because initViews ends by calling bindOrderDetails,
     * which reads order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        setContentView(R.layout.activity_agent_order_deatils);
        items = new ArrayList<>();
        readIntentOrder();
        bindActionBar();
        initViews();
        setListeners();
        sendServerRequest();
    }

    /**
     * Wires the back icon to onClick, which finishes the activity, and sets the fixed title.
     */
    private void bindActionBar() {
        actionBarBackIcon = findViewById(R.id.actionbar_back_selectionIV);
        actionBarBackIcon.setOnClickListener(this);
        actionBarTitle = findViewById(R.id.actionbar_title);
        actionBarTitle.setText(R.string.order_request_detail);
    }

    /**
     * The additional-info, order-by and payment/cancel holders start hidden; bindOrderDetails and
     * showOrderByProfile reveal them once the data allows it.
     */
    private void initViews() {
        additionalInfoHolder = findViewById(R.id.linear_additional_info);
        additionalInfoHolder.setVisibility(View.GONE);
        paymentMethodText = findViewById(R.id.txt_payment_method);
        mobileNoText = findViewById(R.id.txt_mobile_no);
        cancelButton = findViewById(R.id.btn_cancel);
        paymentCompleteButton = findViewById(R.id.btn_payment_complete);
        progressBar = findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        orderIdText = findViewById(R.id.oder_txt);
        orderDateText = findViewById(R.id.order_place_date);
        orderPriceText = findViewById(R.id.order_price);
        orderStatusText = findViewById(R.id.order_status);
        paymentCancelHolder = findViewById(R.id.linear_payment_cancel_holder);
        orderByHolder = findViewById(R.id.linear_order_by_holder);
        orderInfoHolder = findViewById(R.id.linear_order_info);
        orderByHolder.setVisibility(View.GONE);
        paymentCancelHolder.setVisibility(View.GONE);

        orderByNameText = findViewById(R.id.order_by_name);
        orderByRingIdText = findViewById(R.id.order_by_ringid);
        profileImage = findViewById(R.id.profile_img);
        chatButton = findViewById(R.id.btn_chat);

        // Hides the progress bar after a timeout or as soon as the connection drops
        timeoutTimer = new CountDownTimer(3000, 1000) {


            @Override
            public void onTick(long l) {
                // Checked on every one-second tick. Calling cancel() here stops further ticks and
                // suppresses onFinish, so the bar is hidden early when the connection drops.
                if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    progressBar.setVisibility(View.GONE);
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }
        };

        itemList = (RecyclerView) findViewById(R.id.orderItemList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        itemList.setLayoutManager(layoutManager);
            // The adapter is created over the shared items list. For service orders the list is
            // filled by bindOrderDetails through buildItemList; for marketplace orders it is
            // filled by the 4131 reply.
            adapter = new ProductOrderAdapter(this, items);
        itemList.setAdapter(adapter);

        adapter.notifyDataSetChanged();
        // Fills the views from the order that came with the intent, before any server reply
        // arrives.
        bindOrderDetails();
    }

    private void setListeners() {
        paymentCompleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
    }

    /**
     * Any exception from unregistering is swallowed so that super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Requests the current state of this single order by id after a successful cancel or payment.
     * The reply is handled in the 4198 case, matched by orderListPacketId. For service orders the
     * fourth argument is 100 when the product type is 100 and 0 otherwise; marketplace orders are
     * requested with the user's own table id.
     */
    private void fetchOrderList() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        if (order.isServiceOrder()) {
            if (order.getProductType() == 100) {
                orderListPacketId = AgentRequests.getAgentServiceOrderList(0, order.getId(), 0, 100, "");
            } else {
                orderListPacketId = AgentRequests.getAgentServiceOrderList(0, order.getId(), 0, 0, "");
            }
        } else {
            orderListPacketId = MarketplacePackets.getAgentOrderList(UserHelper.getInstance(App.getContext()).getUserTableId(), 0, order.getId(), null);
        }
    }

    /**
     * Service orders carry no item list from the server, so two rows are built from the order
     * itself. The first is a header (view type 0) labelled with the service string; the second
     * (view type 1) holds the product name, id, icon and currency, with quantity 1 and the total
     * cost as its price. For example, a total cost of 500 gives the rows [header, item qty 1 price
     * 500]. The list is cleared first, so repeated rebinding never duplicates rows.
     */
    private void buildItemList() {
        items.clear();

        OrderItem headerItem = new OrderItem();
        headerItem.setName(getString(R.string.service));
        headerItem.setViewType(0);
        items.add(headerItem);


        OrderItem item = new OrderItem();
        item.setViewType(1);
        item.setOrder_currency_code(order.getCurrency());
        item.setName(order.getProductName());
        item.setItem_id(order.getProductId());
        item.setQty_ordered(1);
        item.setPrice(order.getTotalCost());
        item.setImage_url(order.getProductIcn());
        items.add(item);

        // Only calls notify when the adapter exists; during onCreate the adapter is already built
        // before bindOrderDetails runs.
        if (adapter != null) {
            adapter.setIsServiceImg(true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Posted with runOnUiThread because it is also called from onReceivedMessage. When already on
     * the UI thread the runnable runs at once. Service orders show their numeric id; marketplace
     * orders show the orderId string.
     */
    private void bindOrderDetails() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (order.isServiceOrder()) {
                    buildItemList();
                    orderIdText.setText(order.getId() + "");
                } else {
                    orderIdText.setText(order.getOrderId());
                }
                orderDateText.setText(App.getContext().getString(R.string.order_date) + " " + order.getCreatedTime());
                orderPriceText.setText(order.getTotalCost() + " " + order.getCurrency());
                orderStatusText.setText(order.getStatusText());

                // The cashout phone and payment-method lines are shown only when both values are
                // non-empty; otherwise the whole block is hidden again, which clears an earlier
                // bind.
                if (!TextUtils.isEmpty(order.getCashoutPhnNumber()) && !TextUtils.isEmpty(order.getCashoutSubPayMtNm())) {
                    additionalInfoHolder.setVisibility(View.VISIBLE);
                    mobileNoText.setText(App.getContext().getString(R.string.mobile_no_cashout) + " " + order.getCashoutPhnNumber());
                    paymentMethodText.setText(App.getContext().getString(R.string.payment_method_cashout) + " " + order.getCashoutSubPayMtNm());
                } else {
                    additionalInfoHolder.setVisibility(View.GONE);
                }

                // Payment and cancel stay available only while the order is still open. For
                // service orders that means status id 0. For marketplace orders it means status
                // text equal to "ordered", ignoring case. A 631 reply sets the status to 1 or 2,
                // so rebinding hides the buttons.
                if (order.isServiceOrder()) {
                    if (order.getStatusId() == 0) {
                        paymentCancelHolder.setVisibility(View.VISIBLE);
                    } else {
                        paymentCancelHolder.setVisibility(View.GONE);
                    }
                } else {
                    if (order.getStatusText().toUpperCase().equalsIgnoreCase("ordered".toUpperCase())) {
                        paymentCancelHolder.setVisibility(View.VISIBLE);
                    } else {
                        paymentCancelHolder.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Does nothing until the 204 reply has stored a profile on the order, so the order-by block
     * stays hidden until then. The image path is trimmed before loading.
     */
    private void showOrderByProfile() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Profile orderByUserProfile = order.getOrderByUserProfile();
                if (orderByUserProfile != null) {
                    orderByHolder.setVisibility(View.VISIBLE);
                    ProfileImageUtils.setImageFromProfile(Glide.with(AgentOrderDeatilsActivity.this), profileImage, orderByUserProfile.getImagePath().trim(), orderByUserProfile.getFullName(), orderByUserProfile.getProfileColor(), orderByUserProfile.getUpdateTime());
                    orderByNameText.setText(orderByUserProfile.getFirstName());
                    orderByRingIdText.setText(orderByUserProfile.getFormatedUId());
                }
            }
        });
    }


    /**
     * Service orders are accepted through a service-order update with status 2 and the text
     * "accepted"; the requested status is recorded for the 631 reply. Marketplace orders are paid
     * through a wallet purchase using the agent-wallet gateway and the store-product purchase
     * type; that reply arrives as 530, matched by paymentPacketId. Offline, the method returns
     * before the progress bar or timer starts.
     */
    private void sendPaymentRequest() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }

        if (order.isServiceOrder()) {
            serviceOrderPacketId = AgentRequests.updateServiceOrderList(2, order.getId(), "accepted");
            pendingStatusMap.put(serviceOrderPacketId, 2);
        } else {
            paymentPacketId = WalletRequests.sendBuyAnyProducts(0,
                    PaymentGateway.AGENT_WALLET.getValue(),
                    TransactionType.PURCHASE_STORE_PRODUCT.getValue(),
                    "Purchase for Marker Product", order.getOrderId(), order.getId(), UserHelper.getInstance(App.getContext()).getUserTableId());
        }
        progressBar.setVisibility(View.VISIBLE);
        timeoutTimer.start();
    }

    /**
     * Service orders are cancelled with status 1 and an empty text; the reply is 631. Marketplace
     * orders use a cancel-order packet whose reply is 4143, matched by cancelPacketId. The
     * progress bar and timer start only after a request has been sent.
     */
    private void sendCancelRequest() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }

        if (order.isServiceOrder()) {
            serviceOrderPacketId = AgentRequests.updateServiceOrderList(1, order.getId(), "");
            pendingStatusMap.put(serviceOrderPacketId, 1);
        } else {
            cancelPacketId = MarketplacePackets.forCancelOrder(order.getOwnerUtid(),
                    order.getOrderId(),
                    UserHelper.getInstance(App.getContext()).getUserTableId(),
                    order.getId());
        }
        progressBar.setVisibility(View.VISIBLE);
        timeoutTimer.start();
    }

    /**
     * Runs once from onCreate. It requests details of the order owner, whose 204 reply fills the
     * order-by block. Marketplace orders also send an order-info request, whose returned id is not
     * stored.
     */
    private void sendServerRequest() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!order.isServiceOrder())
            MarketplacePackets.forOrderInfo(order.getOwnerUtid(), order.getOrderId());
        userDetailsPacketId = RequestSender.sendUserDetailsRequest(order.getOwnerUtid());
    }

    /**
     * Cancels the timer as well as hiding the bar, so a later onFinish or tick cannot act on a
     * reply that has already been handled.
     */
    private void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                }
            }
        });
    }

    /**
     * The success flag is read before dispatch. getBoolean throws when the key is absent, so the
     * outer catch drops such a packet entirely. Each case first checks the client packet id and
     * returns early for packets it did not send.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            ShareHelper.debugLog(logTag, jsonObject.toString());
            final int _action = packet.getAction();
            final boolean success = jsonObject.getBoolean(ApiKeys.success);

            switch (_action) {
                case 204:
                    try {
                        if (!userDetailsPacketId.equals(packet.getClientPacketID())) {
                            return;
                        }
                        // On failure the server's "mg" message, when present, is shown in a
                        // single-button dialog, and no profile is built.
                        if (!success) {
                            final String message = jsonObject.optString("mg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(message)) {
                                        DialogUtils.showDialogWithSingleBtnNoTitle(AgentOrderDeatilsActivity.this, message, getResources().getString(R.string.ok), null, false);
                                    }
                                }
                            });
                            return;
                        }

                        // Builds the order-by profile from the userDetails object. pgOwnr falls
                        // back to utId and pType falls back to 1. For example, a reply with utId
                        // 42 and no pgOwnr gives friendPageOwner 42.
                        JSONObject userDetails = jsonObject.getJSONObject(ApiKeys.userDetails);
                        String fullName = userDetails.optString(ApiKeys.firstName);
                        jsonObject.optString(ApiKeys.sequence, "1/1");
                        long utId = userDetails.optLong("utId");
                        long friendPageOwner = jsonObject.optLong("pgOwnr", utId);
                        String uId = userDetails.optString(ApiKeys.uIU_UNIQUE_IDENTITY, "");
                        int profileType = jsonObject.optInt("pType", 1);
                        String image = userDetails.optString(ApiKeys.profileImage);

                        Profile profile = new Profile();

                        profile.setUserTableId(utId);
                        profile.setFirstName(fullName);
                        profile.setImagePath(image);
                        profile.setProfileType(profileType);
                        profile.setFriendPageOwner(friendPageOwner);
                        profile.setUserIdentity(uId);
                        // Storing the profile on the order lets the chat button and the cashout
                        // confirmation text use it later.
                        order.setOrderByUserProfile(profile);
                        showOrderByProfile();
                    } catch (Exception e) {
                    }
                    break;
                case 4198:
                    if (!packet.getClientPacketID().equalsIgnoreCase(orderListPacketId)) {
                        return;
                    }
                    if (success) {
                        JSONArray itemArray = null;
                        try {
                            itemArray = jsonObject.optJSONArray("items");
                            // The order is replaced only when exactly one item comes back. It
                            // keeps the old list position and is broadcast to data listeners under
                            // 4155. bindOrderDetails still runs for any other count and rebinds
                            // the existing order.
                            if (itemArray != null && itemArray.length() == 1) {
                                AgentOrder ordertemp = AgentOrder.parseAgentOrderDTO(itemArray.getJSONObject(0));
                                ordertemp.setPosition(order.getPosition());
                                order = ordertemp;
                                PacketQueueProcessor.getInstance().notifyDataReceiveListener(4155, order);
                            }
                            bindOrderDetails();
                        } catch (Exception e) {
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }

                    break;
                case 4143:
                    if (!cancelPacketId.equals(packet.getClientPacketID())) {
                        return;
                    }
                    // The progress bar is hidden on both success and failure. Only success
                    // triggers a refetch and hides the action buttons, but the server message is
                    // shown in a dialog either way.
                    hideProgress();
                    final String message = jsonObject.optString("mg", "");
                    if (success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fetchOrderList();
                                paymentCancelHolder.setVisibility(View.GONE);
                            }
                        });
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(message)) {
                                DialogUtils.showDialogWithSingleBtnNoTitle(AgentOrderDeatilsActivity.this, message, getResources().getString(R.string.ok), null, false);
                            }
                        }
                    });
                    break;
                case 530:
                    try {
                        if (!paymentPacketId.equals(packet.getClientPacketID())) {
                            return;
                        }
                        hideProgress();
                        jsonObject.optString("mg");
                        // Read outside the UI runnable so that the gateway check inside it uses
                        // the value from this reply.
                        final int paymentMethodType = jsonObject.optInt(ApiKeys.paymentMethodTypeId);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final String message = jsonObject.optString("mg", "");
                                if (success) {
                                    // On success, a non-empty message is toasted unless the
                                    // reply's gateway is SSL_WIRELESS_BANGLADESH. The order is
                                    // then refetched and the buttons are hidden. The dialog below
                                    // shows the same message in every case.
                                    if (!TextUtils.isEmpty(message) && PaymentGateway.valueOf(paymentMethodType) != PaymentGateway.SSL_WIRELESS_BANGLADESH) {
                                        Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
                                    }
                                    fetchOrderList();
                                    paymentCancelHolder.setVisibility(View.GONE);

                                }
                                if (!TextUtils.isEmpty(message)) {
                                    DialogUtils.showDialogWithSingleBtnNoTitle(AgentOrderDeatilsActivity.this, message, getResources().getString(R.string.ok), null, false);
                                }

                            }
                        });
                    } catch (Exception e) {
                    }
                    break;
                case 631:
                    if (!serviceOrderPacketId.equals(packet.getClientPacketID())) {
                        return;
                    }
                    hideProgress();
                    final String updateMessage = jsonObject.optString("mg", "");
                    // The status applied comes from pendingStatusMap, not from the reply. The
                    // order is updated locally and rebound instead of being refetched; a non-zero
                    // status hides the payment and cancel block through bindOrderDetails.
                    if (success && pendingStatusMap != null && pendingStatusMap.containsKey(serviceOrderPacketId)) {
                        final int statusCode = pendingStatusMap.get(serviceOrderPacketId);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Listeners on 4155 receive the same order object before its
                                // status id is changed on the next lines.
                                PacketQueueProcessor.getInstance().notifyDataReceiveListener(4155, order);
                                if (statusCode == 2) {
                                    order.setStatusId(2);
                                } else if (statusCode == 1) {
                                    order.setStatusId(1);
                                }
                                bindOrderDetails();
                                paymentCancelHolder.setVisibility(View.GONE);
                            }
                        });
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(updateMessage)) {
                                DialogUtils.showDialogWithSingleBtnNoTitle(AgentOrderDeatilsActivity.this, updateMessage, getResources().getString(R.string.ok), null, false);
                            }
                        }
                    });
                    break;
                // This case does not check a packet id. It builds a header row with the product
                // label, then one row per entry in orderDetails.items, each stamped with the
                // order-level currency code. The rows are appended to items on the UI thread, not
                // replacing what is already there.
                case 4131:
                    if (success) {
                        final ArrayList<OrderItem> newItems = new ArrayList<>();
                        OrderItem headerItem = new OrderItem();
                        headerItem.setName(getString(R.string.product));
                        headerItem.setViewType(0);
                        newItems.add(headerItem);

                        JSONObject itemArray = jsonObject.getJSONObject("orderDetails");
                        if (itemArray.has("items")) {
                            JSONArray itemsArray = itemArray.getJSONArray("items");

                            for (int index = 0; index < itemsArray.length(); index++) {

                                OrderItem item = OrderItem.parseOrderItem(itemsArray.getJSONObject(index));

                                item.setOrder_currency_code(itemArray.getString("order_currency_code"));
                                newItems.add(item);

                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    items.addAll(newItems);
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        } else {
                            // A reply whose orderDetails has no "items" key adds nothing to the
                            // list and is only logged.
                            ShareHelper.errorLog(logTag, "No item found.");
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Local data events are ignored by this screen.
     */
    @Override
    public void onLocalDataReceived(final int actionCode, final Object object) {
    }

    /**
     * The id shown in the confirmation texts is worked out up front: the numeric id for service
     * orders, the orderId string for others.
     */
    @Override
    public void onClick(View v) {
        String id = order.isServiceOrder() ? order.getId() + "" : order.getOrderId();

        switch (v.getId()) {
            case R.id.btn_cancel:
                // The right button is "yes" and sends the cancel request; the left button only
                // closes the dialog.
                DoubleButtonListener doubleButtonListener = new DoubleButtonListener() {
                    @Override
                    public void onRightButtonClick(View view) {
                        sendCancelRequest();
                    }

                    @Override
                    public void onLeftButtonClick(View view) {

                    }
                };

                Dialog dialog = DialogUtils.showDialogWithDoubleBtnHtmlFormattedMessage(this, getResources().getString(R.string.cancel_order), getResources().getString(R.string.cancel_order_confirm, id),
                        getResources().getString(R.string.no), getResources().getString(R.string.yes), doubleButtonListener, true);
                dialog.show();
                break;
            case R.id.btn_payment_complete:
                String confitmMessage;
                // Product type 100 uses the cashout confirmation text, which names the amount and
                // the orderer's first name. The name is empty if the 204 reply has not arrived
                // yet. Other types name the amount and the order id. For example, a total cost of
                // 250 is formatted as "250" plus a space and the currency code.
                if (order.getProductType() == 100) {
                    Profile orderByUserProfile = order.getOrderByUserProfile();
                    String firstName = "";
                    if (orderByUserProfile != null) {
                        firstName += orderByUserProfile.getFirstName();
                    }
                    confitmMessage = getResources().getString(R.string.agent_cashout_confirmation_msg, order.getTotalCost() + " " + order.getCurrency(), firstName);
                } else {
                    confitmMessage = getResources().getString(R.string.agent_payment_confirmation_msg, order.getTotalCost() + " " + order.getCurrency(), id);
                }
                // As with cancel, only the right button acts, calling sendPaymentRequest.
                DoubleButtonListener doubleButtonListener1 = new DoubleButtonListener() {
                    @Override
                    public void onRightButtonClick(View view) {
                        sendPaymentRequest();
                    }

                    @Override
                    public void onLeftButtonClick(View view) {

                    }
                };
                Dialog dialog1 = DialogUtils.showDialogWithDoubleBtnHtmlFormattedMessage(this, getResources().getString(R.string.payment_confirmation_title), confitmMessage,
                        getResources().getString(R.string.no), getResources().getString(R.string.yes), doubleButtonListener1, true);

                dialog1.show();

                break;
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            // Chat opens only after the order-by profile has been loaded; before that the click
            // does nothing.
            case R.id.btn_chat:
                Profile profile = order.getOrderByUserProfile();
                if (profile != null) {
                    String receiverName = profile.getFullName();
                    long friendId = profile.getUserTableId();
                    int profileType = profile.getProfileType();
                    ChatLauncher.startSingleFriendChatActivity(this, friendId, receiverName, false, false, UserHelper.getInstance(App.getContext()).getUserTableId(), profileType);
                }
                break;
        }
    }
}
