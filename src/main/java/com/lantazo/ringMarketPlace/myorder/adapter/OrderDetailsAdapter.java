/*
 * Shows one order's details as a RecyclerView list with three row kinds: a header (type 1) with
 * order id, status, action buttons and a live countdown; product rows (type 2); and a footer (type
 * 3) with the cost summary, cashback due-payment and a referral-code entry. getItemViewType
 * returns each entry's own type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the entry to the model class for that type. The holders read the
 * adapter-wide flags shouldShowRefer, fromCashbackPayment and timerVisible while binding or
 * ticking, so those flags must be set before binding; of their setters, only setShouldShowRefer
 * triggers a rebind. The header registers with TickScheduler and redraws its reminder once per
 * tick on the UI thread until time runs out or the timer flag is cleared. Button actions start
 * other activities or the payment SDK, or send MyOrderManager requests whose callbacks post their
 * results back to the UI thread.
 */
package com.lantazo.ringMarketPlace.myorder.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.messenger.helpdesc.HelpDescActivity;
import com.lantazo.newsfeed.timer.TickObserver;
import com.lantazo.newsfeed.timer.TickScheduler;
import com.lantazo.ring.App;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.MarketOrder;
import com.lantazo.ringMarketPlace.barcode.OrderStatus;
import com.lantazo.ringMarketPlace.barcode.OrderSummary;
import com.lantazo.ringMarketPlace.buy.presentation.MarketPaymentActivity;
import com.lantazo.ringMarketPlace.shipping.model.ShippingAddress;
import com.lantazo.ringMarketPlace.myorder.AgentInfoDetailActivity;
import com.lantazo.ringMarketPlace.myorder.OrderAddressSetActivity;
import com.lantazo.ringMarketPlace.myorder.OrderConfirmActivity;
import com.lantazo.ringMarketPlace.myorder.OrderFeedbackActivity;
import com.lantazo.ringMarketPlace.myorder.model.BasicOrderInfo;
import com.lantazo.ringMarketPlace.myorder.model.OrderCostCalculator;
import com.lantazo.ringMarketPlace.myorder.model.OrderEntry;
import com.lantazo.ringMarketPlace.myorder.model.OrderInfoSnapshot;
import com.lantazo.ringMarketPlace.myorder.model.OrderItem;
import com.lantazo.ringMarketPlace.myorder.callback.MyOrderApi;
import com.lantazo.ringMarketPlace.myorder.callback.MyOrderManager;
import com.lantazo.ringMarketPlace.productDetail.view.MarketProductDetailsActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.MediaHelper;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.payment.PaymentSdkLauncher;
import com.lantazo.wallet.payment.checkout.PaymentCompleteListener;
import com.lantazo.wallet.payment.model.PaymentResult;
import com.lantazo.wallet.transaction.TransactionType;
import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the entries in display order and the activity used for inflating views, reading resources,
 * showing dialogs and starting screens. Entries are only appended or merged in place here; nothing
 * in this adapter removes them.
 */
public class OrderDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private AppCompatActivity activity;
    /**
     * Each entry's getType() selects its holder, and the entry must be the matching model class:
     * BasicOrderInfo for 1, OrderItem for 2, OrderInfoSnapshot for 3. Otherwise the cast in
     * onBindViewHolder throws.
     */
    private ArrayList<OrderEntry> items;
    /**
     * Checked on every header tick. Once it is false, the next tick unregisters the header from
     * TickScheduler and the countdown stops.
     */
    private boolean timerVisible = false;
    /**
     * When true, header binding hides the header's top and bottom sections.
     */
    private boolean fromCashbackPayment = false;
    /**
     * Read by every footer bind to show or hide the referral section.
     */
    private boolean shouldShowRefer = false;
    /**
     * Receives the trimmed referral code when the footer's submit button is pressed with non-empty
     * input.
     */
    private ReferListener listener;


    /**
     * Callback for a referral code entered in the footer; the string is already trimmed and never
     * empty.
     */
    public interface ReferListener{
        void onReferSubmit(String string);
    }

    public OrderDetailsAdapter(AppCompatActivity activity) {
        this.activity = activity;
        this.items = new ArrayList<>();
    }

    /**
     * Turns the order's status text into a label by replacing each underscore with a space and
     * upper-casing the result, so "payment_incomplete" becomes "PAYMENT INCOMPLETE". Used by
     * product rows when an item has no status message of its own.
     */
    private String formatStatus(MarketOrder order) {
        String text = "" + order.getStatusText().replace("_", " ");
        return text.toUpperCase();
    }

    /**
     * Appends after the current rows and reports only the new range. For example, with 3 rows and
     * 2 added, the call is notifyItemRangeInserted(3, 2). An empty list adds nothing and notifies
     * a range of zero items.
     */
    public void addItems(ArrayList<OrderEntry> arrayList) {
        int length = this.items.size();
        this.items.addAll(arrayList);
        notifyItemRangeInserted(length, arrayList.size());
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.items.get(position).getType();
    }

    /**
     * For each incoming entry, finds the first existing entry with the same type and order id,
     * merges the new data into it with update(), and asks for a rebind of that row. Incoming
     * entries with no match are dropped rather than added. Because matching uses only type and
     * order id, when several existing rows share both, only the first of them is updated.
     */
    public void isAvailableThenUpdate(ArrayList<OrderEntry> arrayList) {
        int index = 0;
        OrderEntry entry;
        OrderEntry item;
        while (index < arrayList.size()) {
            entry = arrayList.get(index);
            for (int i = 0; i < this.items.size(); ++i) {
                item = this.items.get(i);
                if (entry.getType() != item.getType()
                        || !item.getOrderInfo().getOrderId().equals(entry.getOrderInfo().getOrderId())) continue;
                item.update(entry);
                this.updateItem(item);
                break;
            }
            ++index;
        }
    }

    /**
     * Binding dispatches on the entry type, not the holder class, so the entry and holder types
     * must agree as they do when onCreateViewHolder built the holder from the same getItemViewType
     * value. A null holder is skipped.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        OrderEntry item = this.items.get(position);
        if (viewHolder != null) {
            switch (item.getType()) {
                case 1: {
                    ((HeaderViewHolder) viewHolder).updateUI((BasicOrderInfo) item);
                    break;
                }
                case 2: {
                    ((ProductViewHolder) viewHolder).updateUI((OrderItem) item);
                    break;
                }
                case 3: {
                    ((FooterViewHolder) viewHolder).updateUI((OrderInfoSnapshot) item, this.activity);
                    break;
                }
            }
        }
    }

    /**
     * Types 1, 2 and 3 inflate the header, product and footer layouts without attaching them to
     * the parent, leaving RecyclerView to add them. Any other type produces no holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch(viewType) {
            case 1:
                viewHolder = new HeaderViewHolder(LayoutInflater.from(this.activity).inflate(
                        R.layout.order_details_header, viewGroup, false));
                break;
            case 2:
                viewHolder = new ProductViewHolder(LayoutInflater.from(this.activity).inflate(
                        R.layout.order_details_product, viewGroup, false));
                break;
            case 3:
                viewHolder = new FooterViewHolder(LayoutInflater.from(this.activity).inflate(
                        R.layout.order_details_footer, viewGroup, false));
                break;
            default:
                viewHolder = null;
                break;
        }
        return viewHolder;
    }

    /**
     * Only stores the flag; rows already bound keep their layout until they are bound again.
     */
    public void setFromCashbackPaymentView(boolean fromCashbackPayment) {
        this.fromCashbackPayment = fromCashbackPayment;
    }

    public void setListener(ReferListener listener){
        this.listener = listener;
    }

    /**
     * Calls notifyDataSetChanged so any footer on screen rebinds and shows or hides its referral
     * section straight away.
     */
    public void setShouldShowRefer(boolean bool){
        shouldShowRefer = bool;
        notifyDataSetChanged();
    }

    /**
     * Takes effect on the next tick. Turning it off unregisters the header from the scheduler, and
     * turning it back on does not restart the timer until the header is bound again.
     */
    public void timerVisibility(boolean visible) {
        this.timerVisible = visible;
    }

    /**
     * Finds the row by equals(), so the argument must be the stored entry or equal to it, and
     * passes the entry as the change payload. Since only the two-argument onBindViewHolder is
     * overridden, the row is rebound in full. Entries not in the list are ignored.
     */
    public void updateItem(OrderEntry orderEntry) {
        if (this.items.contains(orderEntry)) {
            this.notifyItemChanged(this.items.indexOf(orderEntry), orderEntry);
        }
    }

    /**
     * Fills the shipping dialog's name and address views from the given address. With a null
     * address, both views keep their layout text.
     */
    private void bindShippingInfo(ShippingAddress shippingAddress, Dialog dialog) {
        TextView buyerNameText = (TextView) dialog.findViewById(R.id.buyer_name);
        TextView addressText = (TextView) dialog.findViewById(R.id.shipping_address);
        if (shippingAddress != null) {
            String text = "Name: " + shippingAddress.getFirstName();
            // The last name is appended only when it is non-empty and differs from the first name
            // ignoring case. First "Ana", last "ana" gives "Name: Ana"; first "Ana", last "Roy"
            // gives "Name: Ana Roy".
            text = !TextUtils.isEmpty(shippingAddress.getLastName()) && !shippingAddress.getFirstName().equalsIgnoreCase(shippingAddress.getLastName()) ? text + " " + shippingAddress.getLastName() : text;
            buyerNameText.setText(text);
            addressText.setText("");
            // Builds an HTML block from apartment, street, state, upazila, city and country in
            // that order, adding each one only when it is non-null and non-empty and ending each
            // with a line break. With only street "S" and city "C" set, the text is "S<br>C<br>".
            // The text, address and partial variables take turns holding the running result.
            String address = "";
            if (!TextUtils.isEmpty(shippingAddress.getApartment())) {
                address = shippingAddress.getApartment() + "<br>";
            }
            text = address;
            if (shippingAddress.getStreet() != null) {
                text = address;
                if (shippingAddress.getStreet().length() > 0) {
                    text = address + shippingAddress.getStreet() + "<br>";
                }
            }
            String partial = text;
            if (shippingAddress.getState() != null) {
                partial = text;
                if (shippingAddress.getState().length() > 0) {
                    partial = text + shippingAddress.getState() + "<br>";
                }
            }
            address = partial;
            if (shippingAddress.getUpazila() != null) {
                address = partial;
                if (shippingAddress.getUpazila().length() > 0) {
                    address = partial + shippingAddress.getUpazila() + "<br>";
                }
            }
            partial = address;
            if (shippingAddress.getCity() != null) {
                partial = address;
                if (shippingAddress.getCity().length() > 0) {
                    partial = address + shippingAddress.getCity() + "<br>";
                }
            }
            text = partial;
            if (shippingAddress.getCountry() != null) {
                text = partial;
                if (shippingAddress.getCountry().length() > 0) {
                    text = partial + shippingAddress.getCountry() + "<br>";
                }
            }
            // A ring id of zero is treated as absent; any other value adds a final labelled line.
            // The finished string is rendered with Html.fromHtml so the line breaks show.
            text = shippingAddress.getRingId() != 0 ? text + "ringID: " + shippingAddress.getRingId() + "<br>" : text;
            addressText.setText(Html.fromHtml(text));
        }
    }

    /**
     * Builds a new cancelable dialog on every call, fills it, and closes it from its back button.
     * A null address shows no dialog.
     */
    private void showShippingDialog(ShippingAddress shippingAddress) {
        if (shippingAddress == null) {
            return;
        }
        Dialog dialog = new Dialog((Context) this.activity, R.style.Theme_BookFullImageDialogActivity);
        dialog.requestWindowFeature(1);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.shipping_info_layout);
        dialog.setCancelable(true);
        this.bindShippingInfo(shippingAddress, dialog);
        dialog.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Footer row: the cost summary, the cashback due-amount section with its checkout button, and
     * the referral-code input.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {

        private TextView orderItemsText;
        private TextView subtotalText;
        private TextView totalCostText;
        private TextView shippingCostText;
        private TextView discountAmountText;
        private TextView discountTitleText;
        private RelativeLayout cashbackSection;
        private TextView cashbackBalanceText;
        private TextView dueAmountText;
        private Button checkoutButton;
        private LinearLayout referSection;
        private EditText referCodeInput;
        private Button submitButton;

        /**
         * The cashback and referral sections start hidden; updateUI decides whether they are
         * shown.
         */
        protected FooterViewHolder(View view) {
            super(view);
            this.orderItemsText = (TextView) view.findViewById(R.id.order_items);
            this.subtotalText = (TextView) view.findViewById(R.id.subtotal);
            this.totalCostText = (TextView) view.findViewById(R.id.total_cost);
            this.shippingCostText = (TextView) view.findViewById(R.id.shipping_cost);
            discountAmountText = (TextView) view.findViewById(R.id.discount_amount);
            discountTitleText = (TextView) view.findViewById(R.id.discount_title);
            cashbackSection = (RelativeLayout) view.findViewById(R.id.relative_cashback_section);
            cashbackSection.setVisibility(View.GONE);
            cashbackBalanceText = (TextView) view.findViewById(R.id.cashback_balance_cost);
            dueAmountText = (TextView) view.findViewById(R.id.due_amount);
            checkoutButton = (Button) view.findViewById(R.id.btn_checkout);
            referSection = (LinearLayout) view.findViewById(R.id.linear_refer_section);
            referSection.setVisibility(View.GONE);
            referCodeInput = (EditText)view.findViewById(R.id.edt_txt_refer_code);
            submitButton = (Button) view.findViewById(R.id.btn_submit);
        }

        /**
         * Sets the referral section's visibility from the adapter flag, fills the cost lines from
         * the order's cost summary, and wires the submit button. The context passed in is the
         * adapter's activity.
         */
        public void updateUI(OrderInfoSnapshot orderInfoSnapshot,final Context context) {
            if(shouldShowRefer){
                referSection.setVisibility(View.VISIBLE);
            }else {
                referSection.setVisibility(View.GONE);
            }
            // When the order has no cost summary, every cost line keeps its earlier text,
            // including text from a previous bind of a recycled holder.
            OrderCostCalculator cost = orderInfoSnapshot.getOrderInfo().getOrderCostSummary();
            if (cost != null) {
                // The item count is the size of the order's item list, inserted into the format
                // string resource.
                this.orderItemsText.setText(String.format(activity.getResources().getString(R.string.order_summary_with_item), orderInfoSnapshot.getOrderInfo().getOrderItems().size()));
                this.subtotalText.setText(cost.getCurrency() + " " + cost.getSubTotal());
                this.totalCostText.setText(cost.getCurrency() + " " + cost.getTotalCost());
                this.shippingCostText.setText(cost.getCurrency() + " " + cost.getShippingCost());
                // Amounts are shown as currency, a space, then the value. The discount row and its
                // percentage title are filled and made visible only when the discount is above
                // zero.
                if (cost.getDiscountAmount() > 0) {
                    discountAmountText.setText(cost.getCurrency() + " " + cost.getDiscountAmount());
                    discountTitleText.setText(context.getString(R.string.discount, cost.getDiscountPercentage() + "%"));
                    discountAmountText.setVisibility(View.VISIBLE);
                    discountTitleText.setVisibility(View.VISIBLE);
                }

                // The cashback section appears only while payment is incomplete and some cashback
                // balance is being deducted. It then shows the deduction and the remaining due
                // amount, and its checkout button pays the due amount rather than the total.
                if (cost.getCashbackBalaceDeduction()>0 && orderInfoSnapshot.getOrderInfo().getStatus() == OrderStatus.PAYMENT_INCOMPLETE) {
                    cashbackSection.setVisibility(View.VISIBLE);
                    cashbackBalanceText.setText(cost.getCurrency() + " " + cost.getCashbackBalaceDeduction());
                    dueAmountText.setText(cost.getCurrency() + " " + cost.getDueAmount());
                    totalCostText.setTextColor(context.getResources().getColor(R.color.black));


                    // The checkout listener is attached only in this branch, and it captures this
                    // bind's order and cost summary.
                    checkoutButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the payment SDK screen for this order id and due amount as a
                            // marketplace payment with the default transaction type.
                            PaymentSdkLauncher.openSslSDKPaymentScreen(context, true, orderInfoSnapshot.getOrderInfo().getOrderId(),
                                    cost.getDueAmount(), WalletUtils.PaymentType.MARKET_PLACE_PAYMENT,
                                    TransactionType.DEFAULT, new PaymentCompleteListener() {
                                        @Override
                                        public void onFailure(WalletException e) {

                                        }

                                        @Override
                                        public void onSuccess(PaymentResult paymentResult) {

                                        }
                                    });
                        }
                    });
                } else {
                    cashbackSection.setVisibility(View.GONE);
                }
            }

            // The input is trimmed before both the check and the callback, so whitespace-only text
            // counts as empty and shows the prompt toast instead.
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!TextUtils.isEmpty(referCodeInput.getText().toString().trim())){
                        listener.onReferSubmit(referCodeInput.getText().toString().trim());
                    }else {
                        Toast.makeText(App.getContext(), R.string.enter_referral_code,Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Header row: it shows the order id, date, seller, status, cashback terms and a
     * status-dependent action button, runs the validity countdown as a TickScheduler observer, and
     * receives the result of the cancel-order request.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder implements TickObserver, View.OnClickListener, MyOrderApi.CancelOrderListener {

        private TextView orderIdText;
        private TextView orderDateText;
        private TextView orderStatusText;
        private TextView reminderText;
        /**
         * Rebuilt from the order's validity target when a bind has time info. It is the Runnable
         * that refreshCountdown posts to the UI thread on each tick.
         */
        private CountdownTicker countdownTicker;
        /**
         * Set on every bind from the order status. The ticker reuses prefixHtml and refundHtml
         * around the countdown each second, so the reminder keeps the wording chosen at bind time.
         */
        private String refundHtml = "";
        private String prefixHtml = "";
        /**
         * Status text chosen during binding. It is shown only when the order carries no status
         * message of its own.
         */
        private String statusLabel = "";
        private BasicOrderInfo basicOrderInfo;
        private TextView agentInfoText;
        private Button confirmButton;
        private Button cancelButton;
        private View agentLine;
        private LinearLayout cashbackTermsLayout;
        private LinearLayout topView;
        private LinearLayout bottomView;
        private TextView termsText;
        private TextView deliveryInfoText;
        private TextView contactSellerText;
        private TextView sellerNameText;


        protected HeaderViewHolder(View view) {
            super(view);
            this.orderIdText = (TextView) view.findViewById(R.id.order_id);
            this.orderDateText = (TextView) view.findViewById(R.id.order_date);
            this.orderStatusText = (TextView) view.findViewById(R.id.order_status);
            this.orderStatusText.setInputType(8192);
            this.reminderText = (TextView) view.findViewById(R.id.reminder_timerTV);
            this.agentInfoText = (TextView) view.findViewById(R.id.agent_info);
            this.agentInfoText.setVisibility(View.GONE);
            this.agentLine = view.findViewById(R.id.view_agent_line);
            this.agentLine.setVisibility(View.GONE);
            this.confirmButton = (Button) view.findViewById(R.id.confirm_or_feedbackBtn);
            this.cancelButton = (Button) view.findViewById(R.id.cancel_order_Btn);
            cashbackTermsLayout = (LinearLayout) view.findViewById(R.id.linear_cashback_terms_condition);
            topView = (LinearLayout) view.findViewById(R.id.linear_top_view);
            bottomView = (LinearLayout) view.findViewById(R.id.linear_bottom_view);
            termsText = (TextView) view.findViewById(R.id.txtview_info);
            deliveryInfoText = (TextView) view.findViewById(R.id.delivery_info);
            contactSellerText = (TextView) view.findViewById(R.id.contact_seller);
            sellerNameText = (TextView) view.findViewById(R.id.seller_name);


            deliveryInfoText.setOnClickListener(this);
            contactSellerText.setOnClickListener(this);
            sellerNameText.setOnClickListener(this);
            confirmButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            agentInfoText.setOnClickListener(this);
        }

        /**
         * Splits a duration in milliseconds into whole days, hours, minutes and seconds and leaves
         * out the larger units while they are zero. For example, 90061000 ms gives 1 day,
         * remainder 3661000 gives 1 hour, remainder 61000 gives 1 minute and remainder 1000 gives
         * 1 second, producing "1 days 1 hours 1 minutes 1 seconds". Values under one second,
         * including zero and negatives, give an empty string.
         */
        private String formatCountdown(long milliseconds) {
            long day = milliseconds / TimeUnit.DAYS.toMillis(1);
            long remaining = milliseconds % TimeUnit.DAYS.toMillis(1);
            long hour = remaining / TimeUnit.HOURS.toMillis(1);
            remaining = remaining % TimeUnit.HOURS.toMillis(1);
            long minute = remaining / TimeUnit.MINUTES.toMillis(1);
            remaining = remaining % TimeUnit.MINUTES.toMillis(1);
            long second = remaining / TimeUnit.SECONDS.toMillis(1);
            String text = "";
            if (day > 0)
                text = day + " days " + hour % 24 + " hours " + minute % 60 + " minutes " + second % 60 + " seconds";
            else if (hour > 0)
                text = hour % 24 + " hours " + minute % 60 + " minutes " + second % 60 + " seconds";
            else if (minute > 0)
                text = minute % 60 + " minutes " + second % 60 + " seconds";
            else if (second > 0)
                text = second % 60 + " seconds";

            return text;
        }

        /**
         * Tick callbacks may arrive on another thread, so the view update is posted to the
         * activity's UI thread.
         */
        private void refreshCountdown() {
            activity.runOnUiThread(countdownTicker);
        }

        /**
         * A single handler for all six clickable views, telling them apart by view id and acting
         * on the order from the most recent bind.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.delivery_info:
                    showShippingDialog(basicOrderInfo.getOrderInfo().getShippingAddress());
                    break;
                case R.id.contact_seller:
                    // Opens the shop's profile only when an order, its shop info and a positive
                    // shop id are all present; otherwise shows a no-data toast.
                    if (this.basicOrderInfo.getOrderInfo() != null && this.basicOrderInfo.getOrderInfo().getShopInfo() != null && this.basicOrderInfo.getOrderInfo().getShopInfo().getId() > 0) {
                        ProfileLauncher.startMainProfile(activity, 0L, "" + this.basicOrderInfo.getOrderInfo().getShopInfo().getId());
                    } else {
                        Toast.makeText(App.getContext(), R.string.no_live_data_found, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.seller_name:
                    if (this.basicOrderInfo.getOrderInfo().getShopInfo() != null) {
                        ProfileLauncher.startMainProfile(activity, 0L, "" + this.basicOrderInfo.getOrderInfo().getShopInfo().getId());
                    }
                    break;
                case R.id.agent_info:
                    AgentInfoDetailActivity.start(activity, this.basicOrderInfo.getOrderInfo().getAgentUtId());
                    break;
                // Sends a cancel request for this order on behalf of the current user. This holder
                // receives the outcome through onSuccessCancel or onError.
                case R.id.cancel_order_Btn:
                    new MyOrderManager(new int[]{4143})
                            .cancelMyOrder(UserHelper.getInstance(App.getContext()).getUserTableId(),
                                    this.basicOrderInfo.getOrderInfo().getOrderId(), this);
                    break;
                // The action depends on the status: processing opens payment for the total cost,
                // shipment received opens feedback, payment complete opens address entry, and any
                // status strictly between payment complete and shipment received opens delivery
                // confirmation. Other statuses do nothing.
                case R.id.confirm_or_feedbackBtn:
                    MarketOrder order = this.basicOrderInfo.getOrderInfo();
                    if (order.getStatus() == OrderStatus.PROCESSING) {
                        OrderSummary orderSummary = new OrderSummary();
                        orderSummary.setAmount(order.getOrderCostSummary().getTotalCost());
                        orderSummary.setOrderId(order.getOrderId());
                        MarketPaymentActivity.startActivity(activity, orderSummary);
                    } else if (order.getStatus() == OrderStatus.SHIPMENT_RECEIVED) {
                        OrderFeedbackActivity.start(activity, order.getOrderItems());
                    } else if (order.getStatus() == OrderStatus.PAYMENT_COMPLETE) {
                        // The address screen needs the order id as a long, so it must be numeric
                        // text or Long.parseLong throws NumberFormatException.
                        OrderAddressSetActivity.startActivity(activity, order.getShippingAddress(), Long.parseLong(order.getOrderId()));
                    } else if (order.getStatus().getValue() > OrderStatus.PAYMENT_COMPLETE.getValue() &&
                            order.getStatus().getValue() < OrderStatus.SHIPMENT_RECEIVED.getValue()) {
                        OrderConfirmActivity.start(activity, order.getOrderItems());
                    }
                    break;
            }
        }

        /**
         * Shows the server's error message; the Toast is posted to the UI thread because the
         * callback thread is not fixed here.
         */
        @Override
        public void onError(MarketException e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, e.getServerMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * On a successful cancel, shows the message and closes the hosting activity so the details
         * screen goes away. Both steps run on the UI thread.
         */
        @Override
        public void onSuccessCancel(final String msg) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    activity.finish();
                }
            });
        }

        /**
         * Called by TickScheduler at the rate set by getInterval. It redraws the countdown while
         * the timer flag is on and otherwise unregisters this holder.
         */
        @Override
        public void onTick() {
            if (timerVisible) {
                refreshCountdown();
            } else {
                TickScheduler.removeObserver(this);
            }
        }

        /**
         * Binds the header from the order. A null order leaves every view as it was. Button style,
         * visibility and the status strings are reset on each bind before the status branches run,
         * so a recycled holder never keeps the previous order's action.
         */
        public void updateUI(BasicOrderInfo basicOrderInfo) {
            this.basicOrderInfo = basicOrderInfo;
            MarketOrder marketOrder = basicOrderInfo.getOrderInfo();
            if (marketOrder != null) {
                // The ticker is created again on every bind that has time info, so a recycled
                // holder counts down from the current order's target.
                if (this.countdownTicker == null || marketOrder.getTimeInfo() != null) {
                    if (marketOrder.getTimeInfo() != null) {
                        this.countdownTicker = new CountdownTicker(marketOrder.getValidUntil());
                    }
                }

                if (marketOrder.getAgentUtId() > 0) {
                    agentInfoText.setVisibility(View.VISIBLE);
                    agentLine.setVisibility(View.VISIBLE);
                } else {
                    agentInfoText.setVisibility(View.GONE);
                    agentLine.setVisibility(View.GONE);
                }

                // In the cashback payment view, the top and bottom sections are hidden and only
                // the middle part of the header stays visible.
                if (fromCashbackPayment) {
                    topView.setVisibility(View.GONE);
                    bottomView.setVisibility(View.GONE);
                } else {
                    topView.setVisibility(View.VISIBLE);
                    bottomView.setVisibility(View.VISIBLE);
                }

                // Cashback terms are HTML from the order. They are shown only while payment is
                // incomplete and the terms are non-empty.
                if (!TextUtils.isEmpty(marketOrder.getCashBackTermsCondition()) && marketOrder.getStatus() == OrderStatus.PAYMENT_INCOMPLETE) {
                    cashbackTermsLayout.setVisibility(View.VISIBLE);
                    termsText.setText(Html.fromHtml(marketOrder.getCashBackTermsCondition()));
                } else {
                    cashbackTermsLayout.setVisibility(View.GONE);
                }

                if (marketOrder.getTimeInfo() != null) {
                    orderDateText.setText(activity.getResources().getString(R.string.order_date) + " " + marketOrder.getFormattedOrderTime());
                }

                orderIdText.setText(activity.getResources().getString(R.string.order_id) + " " + marketOrder.getOrderId());

                if (marketOrder.getShopInfo() != null) {
                    sellerNameText.setText(activity.getResources().getString(R.string.seller) + ": "+marketOrder.getShopInfo().getName());
                }

                // Every status starts from the same gray, red-text, normal-weight button with both
                // buttons hidden. The payment-complete and processing branches then restyle it as
                // a bold white-on-red button.
                confirmButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.rng_btn_round_corner_gray_bg));
                confirmButton.setTextColor(activity.getResources().getColor(R.color.red));
                confirmButton.setTypeface(confirmButton.getTypeface(), Typeface.NORMAL);
                cancelButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
                this.statusLabel = formatStatus(marketOrder);
                this.prefixHtml = "";
                this.refundHtml = "";
                // Only one branch applies. PAYMENT_INCOMPLETE shows only the cancel button, and
                // statuses not listed here keep the label made by formatStatus.
                if (marketOrder.getStatus() == OrderStatus.SHIPMENT_RECEIVED) {
                    confirmButton.setText(activity.getResources().getString(R.string.leave_feedback));
                    confirmButton.setVisibility(View.VISIBLE);
                    this.prefixHtml = "<font color='#333333'> In </font>";
                    this.refundHtml = "<font color='#333333'>" + activity.getResources().getString(R.string.leave_feedback_msg) + "</font>";
                    this.statusLabel = activity.getResources().getString(R.string.finished_msg);
                } else if (marketOrder.getStatus() == OrderStatus.PAYMENT_INCOMPLETE) {
                    cancelButton.setVisibility(View.VISIBLE);
                } else if (marketOrder.getStatus() == OrderStatus.PAYMENT_COMPLETE) {
                    confirmButton.setText(activity.getResources().getString(R.string.set_delivery_address));
                    confirmButton.setVisibility(View.VISIBLE);
                    confirmButton.setBackgroundColor(activity.getResources().getColor(R.color.red));
                    confirmButton.setTextColor(activity.getResources().getColor(R.color.white));
                    confirmButton.setTypeface(confirmButton.getTypeface(), Typeface.BOLD);
                } else if (marketOrder.getStatus() == OrderStatus.PROCESSING) {
                    confirmButton.setText(activity.getResources().getString(R.string.pay_now));
                    confirmButton.setVisibility(View.VISIBLE);
                    this.prefixHtml = "<font color='#333333'>" + activity.getResources().getString(R.string.without_payment_msg) + "</font>";
                    this.statusLabel = activity.getResources().getString(R.string.payment_incomplete_msg);

                    confirmButton.setBackgroundColor(activity.getResources().getColor(R.color.red));
                    confirmButton.setTextColor(activity.getResources().getColor(R.color.white));
                    confirmButton.setTypeface(confirmButton.getTypeface(), Typeface.BOLD);
                } else if (marketOrder.getStatus() == OrderStatus.PICKING_LIST || marketOrder.getStatus() == OrderStatus.PACKING_LIST) {
                    this.statusLabel = activity.getResources().getString(R.string.waiting_shipment);
                } else if (marketOrder.getStatus() == OrderStatus.WAITING_PICK_UP) {
                    this.statusLabel = activity.getResources().getString(R.string.waiting_pick_up);
                } else if (marketOrder.getStatus().getValue() == OrderStatus.ON_SHIPMENT.getValue() || marketOrder.getStatus().getValue() == OrderStatus.SHIPMENT_COMPLETED.getValue()) {
                    confirmButton.setText(activity.getResources().getString(R.string.confirm_product_received));
                    confirmButton.setVisibility(View.VISIBLE);
                    String protectionMsg = activity.getResources().getString(R.string.purchase_protection_msg);
                    this.prefixHtml = "<font color='#333333'> In </font>";
                    this.refundHtml = "<font color='#333333'>" + protectionMsg + "</font>";
                    this.statusLabel = activity.getResources().getString(R.string.order_shipped_msg);
                }

                // A non-empty status message from the order takes priority over the label computed
                // above.
                if (TextUtils.isEmpty(marketOrder.getStatusMsg())) {
                    orderStatusText.setText(this.statusLabel);

                } else {
                    orderStatusText.setText(marketOrder.getStatusMsg());
                }

                // The reminder appears only for orders with a positive validity time and time
                // info. Its first text is drawn immediately from the full validity target, wrapped
                // in the status prefix and the note below it.
                if (marketOrder.getValidityTime() > 0 && marketOrder.getTimeInfo() != null) {
                    String reminderHtml = " " + formatCountdown(marketOrder.getValidUntil());
                    reminderHtml = this.prefixHtml + reminderHtml + "<br>" + this.refundHtml;
                    reminderText.setText(Html.fromHtml(reminderHtml));
                    // The isStarted check stops a rebind from registering the same holder twice.
                    if (!TickScheduler.isStarted(this)) {
                        TickScheduler.start(this);
                    }
                }
            }
        }

        /**
         * One tick per 1000 ms. CountdownTicker also advances by 1000 ms per run, so the two
         * values have to change together.
         */
        @Override
        public long getInterval() {
            return 1000;
        }

        /**
         * Counts down by advancing its own elapsed counter by a fixed step on each run instead of
         * reading the clock, so the text moves one second per tick from when the ticker was
         * created.
         */
        private class CountdownTicker implements Runnable {

            private long targetTime;
            /**
             * Starts at zero and grows by 1000 on each run.
             */
            private long elapsedMillis;

            public CountdownTicker(long targetTime) {
                this.targetTime = targetTime;
            }

            /**
             * With a target of 5000, the first run shows "4 seconds" and later runs show 3, 2 and
             * 1. The run where remaining reaches 0 unregisters the header, and the text stays at
             * "1 seconds".
             */
            @Override
            public void run() {
                elapsedMillis = elapsedMillis + 1000;
                long remaining = targetTime - elapsedMillis;
                if (remaining > 0) {
                    String dayText = " " + formatCountdown(remaining);
                    String html = prefixHtml + dayText + "<br>" + refundHtml;
                    reminderText.setText(Html.fromHtml(html));
                } else {
                    TickScheduler.removeObserver(HeaderViewHolder.this);
                }
            }
        }
    }

    /**
     * Product row: shows one order item's image, title, price and quantity, and status. The image
     * opens the product's page. The dispute button is hidden on each bind but keeps a listener
     * that asks for the special contact and, on success, opens the help desk.
     */
    private class ProductViewHolder extends RecyclerView.ViewHolder implements MyOrderApi.SpecialContactListener {
        private TextView productTitleText;
        private TextView currentPriceText;
        private ImageView productImage;
        private Button disputeButton;
        private TextView productStatusText;

        protected ProductViewHolder(View view) {
            super(view);
            this.productTitleText = (TextView) view.findViewById(R.id.product_title);
            this.currentPriceText = (TextView) view.findViewById(R.id.current_price);
            this.productImage = (ImageView) view.findViewById(R.id.product_image);
            this.disputeButton = (Button) view.findViewById(R.id.open_dispute);
            this.productStatusText = (TextView) view.findViewById(R.id.product_status);
        }

        /**
         * The status line is shown only for item status values above 2. It uses the item's own
         * status message when present and otherwise the formatted order status, rendered as HTML
         * with separately colored label and value.
         */
        private void bindStatus(OrderItem orderItem) {
            if (orderItem.getStatus().getValue() > 2) {
                this.productStatusText.setVisibility(View.VISIBLE);
                String statusHtml = "<font color='#969696'> Status: </font><font color='#e6e6e6'>" + (!TextUtils.isEmpty(orderItem.getStatusMsg()) ? orderItem.getStatusMsg() : OrderDetailsAdapter.this.formatStatus(orderItem.getOrderInfo())) + "</font>";
                this.productStatusText.setText(Html.fromHtml(statusHtml));
            } else {
                this.productStatusText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onError(MarketException e) {
        }

        /**
         * The returned contact details are not used; success only opens the help desk screen.
         */
        @Override
        public void onSuccessSpecialContact(String contact, long contactId, boolean available) {
            HelpDescActivity.startActivity(OrderDetailsAdapter.this.activity);
        }

        public void updateUI(final OrderItem orderItem) {
            // Loads the cropped product image, with the default cover shown as a placeholder or
            // fallback.
            MediaHelper.setImage(OrderDetailsAdapter.this.activity, this.productImage, MarketUtils.getProductCropImage(orderItem.getImageUrlWithoutPrefix()), R.drawable.default_cover_image);
            this.productTitleText.setText(orderItem.getProductName());
            this.bindStatus(orderItem);
            this.disputeButton.setVisibility(View.GONE);
            // The parts are joined with no spaces, so currency "USD", price "10" and quantity 2
            // show as "USD10x2".
            this.currentPriceText.setText(orderItem.getCurrency() + orderItem.getNewPriceInStr() + "x" + orderItem.getQuantity());
            this.disputeButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    // Requests the special contact; the answer arrives in onSuccessSpecialContact
                    // or onError on this holder.
                    new MyOrderManager(new int[]{30}).getSpecialContact(ProductViewHolder.this);
                }
            });
            // The listener captures this bind's item, and a recycled holder replaces it on the
            // next bind.
            this.productImage.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view){
                    MarketProductDetailsActivity.start(OrderDetailsAdapter.this.activity, orderItem);
                }
            });
        }
    }

}
