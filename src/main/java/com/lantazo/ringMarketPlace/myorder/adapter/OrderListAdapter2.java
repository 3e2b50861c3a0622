/*
 * Shows a user's orders in a RecyclerView as one flat list of entries, where each entry's type
 * picks a header row (order id and time), a product row, or a footer row with an action button.
 * addOrderItems appends to or replaces the entries, and getItemCount can cap a limited list at two
 * rows until setExpendedState marks it expanded. onCreateViewHolder and onBindViewHolder dispatch
 * on the same type numbers, so a holder always meets the entry class it expects. Product rows open
 * the order's details, and the footer button's label, colour and target depend on the order
 * status, leading to payment, feedback or receipt confirmation. Before each of these navigations
 * the optional OrderSelectListener is told which order was tapped.
 */
package com.lantazo.ringMarketPlace.myorder.adapter;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringMarketPlace.barcode.MarketOrder;
import com.lantazo.ringMarketPlace.barcode.OrderSummary;
import com.lantazo.ringMarketPlace.buy.presentation.MarketPaymentActivity;
import com.lantazo.ringMarketPlace.myorder.OrderConfirmActivity;
import com.lantazo.ringMarketPlace.myorder.OrderDetailsActivity;
import com.lantazo.ringMarketPlace.myorder.OrderFeedbackActivity;
import com.lantazo.ringMarketPlace.myorder.model.BasicOrderInfo;
import com.lantazo.ringMarketPlace.myorder.model.OrderEntry;
import com.lantazo.ringMarketPlace.myorder.model.OrderInfoSnapshot;
import com.lantazo.ringMarketPlace.myorder.model.OrderItem;
import com.lantazo.ringagent.R;
import com.lantazo.utils.MediaHelper;
import com.lantazo.utils.AppUtils.ScreenInfo;

import java.util.ArrayList;

/**
 * The adapter is declared with the raw type, so each holder is cast to one of the three private
 * holder classes according to the view type.
 */
public class OrderListAdapter2 extends RecyclerView.Adapter {

    private AppCompatActivity activity;
    private ArrayList<OrderEntry> items;
    /**
     * Starts false, so a limited list opens collapsed at two rows.
     */
    private boolean expanded = false;
    /**
     * Fixed at construction; when false, expanded has no effect on the row count.
     */
    private boolean showLimited;
    private OrderSelectListener listener;

    /**
     * Called with the tapped row's order just before the adapter starts the next activity, from
     * both product rows and footer buttons.
     */
    public interface OrderSelectListener {
        void onSelectOrder(MarketOrder order);
    }



    public OrderListAdapter2(AppCompatActivity activity, OrderSelectListener listener, boolean showLimited) {
        this.activity = activity;
        this.listener = listener;
        items = new ArrayList<>();
        int screenWidth = ScreenInfo.getInstance(activity).realWidth;
        this.showLimited = showLimited;
    }

    /**
     * On reset the old entries are cleared and the whole list is reported changed, then the batch
     * is reported as inserted from 0. Example: 3 entries and 4 new ones without reset give
     * notifyItemRangeInserted(3, 4). Inside this method, items.size() is the size of the new
     * batch, not of the stored list.
     */
    public void addOrderItems(ArrayList<OrderItem> items, boolean reset) {
        if (reset) {
            this.items.clear();
            notifyDataSetChanged();
        }
        int startIndex = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(startIndex, items.size());

    }


    @Override
    public int getItemCount() {
        // While collapsed, a limited list shows only its first two entries
        if (items.size() < 2) {
            // Fewer than two entries are always shown in full, whatever the flags; for example,
            // one entry gives a count of 1.
            return items.size();
        } else if (showLimited & (!expanded)) {
            return 2;
        } else {
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's own type chooses both the layout and the cast, so the types must line up: 1
        // for BasicOrderInfo, 2 for OrderItem and 3 for OrderInfoSnapshot.
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            OrderEntry item = items.get(position);
            // The type is read again from the entry, not from the holder; an entry whose type is
            // not 1, 2 or 3 leaves the recycled holder's content unchanged.
            switch (item.getType()) {
                case 1:
                    ((HeaderViewHolder) holder).updateUI((BasicOrderInfo) item);
                    break;
                case 2:
                    ((ItemViewHolder) holder).updateUI((OrderItem) item, position);
                    break;
                case 3:
                    ((FooterViewHolder) holder).updateUI((OrderInfoSnapshot) item, position);
                    break;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each type number inflates its own layout, and these numbers must match the cases in
        // onBindViewHolder.
        switch (viewType) {
            case 1:
                View headerView = LayoutInflater.from(activity).inflate(R.layout.my_order_header_item, parent, false);
                return new HeaderViewHolder(headerView);
            case 2:
                View itemView = LayoutInflater.from(activity).inflate(R.layout.my_order_list_single_item, parent, false);
                return new ItemViewHolder(itemView);
            case 3:
                View bodyView = LayoutInflater.from(activity).inflate(R.layout.my_order_footer_item, parent, false);
                return new FooterViewHolder(bodyView);
        }
        return null;
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView orderIdView, orderDateView;

        protected HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            orderIdView = itemView.findViewById(R.id.order_id);
            orderDateView = itemView.findViewById(R.id.order_date);
        }

        /**
         * Fills the header from the entry's MarketOrder: the order id and its preformatted order
         * time.
         */
        public void updateUI(BasicOrderInfo item) {
            MarketOrder order = item.getOrderInfo();
            orderDateView.setText(order.getFormattedOrderTime());
            orderIdView.setText(order.getOrderId());
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView productNameView, priceView, totalAmountView, quantityView, productColorView;
        private ImageView imageView;
        private View itemView;
        private View borderView;

        protected ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            productNameView = itemView.findViewById(R.id.product_name);
            productColorView = itemView.findViewById(R.id.product_color);
            priceView = itemView.findViewById(R.id.current_price);
            quantityView = itemView.findViewById(R.id.quantity);
            borderView = itemView.findViewById(R.id.borderView);
            totalAmountView = itemView.findViewById(R.id.total_amount);
            imageView = itemView.findViewById(R.id.product_img);
        }

        /**
         * Binds one product row and rewires its click, because a recycled holder may still carry
         * another order's data.
         */
        public void updateUI(final OrderItem item, int position) {
            MediaHelper.setImage(activity, imageView, MarketUtils.getProductCropImage(item.getImageUrlWithoutPrefix()),
                    R.drawable.default_cover_image);
            // Logs the image view's layout width and height on every bind; this has no effect on
            // the display.
            ShareHelper.errorLog("", "width " + imageView.getLayoutParams().width + " height " + imageView.getLayoutParams().height);
            productNameView.setText(item.getProductName());

            // The colour line is removed from the layout (GONE) when the item has no colour. It is
            // set back to VISIBLE otherwise, because a recycled holder may have hidden it.
            if (!TextUtils.isEmpty(item.getProductColor())) {
                productColorView.setVisibility(View.VISIBLE);
                productColorView.setText(item.getProductColor());
            } else {
                productColorView.setVisibility(View.GONE);
            }

            // Currency and price are joined with no separator; for example "USD" and "12.50" show
            // as "USD12.50".
            priceView.setText(item.getCurrency()
                    + item.getNewPriceInStr());
            // A new listener is set on every bind, so a tap always refers to the item this holder
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional; the details screen opens whether or not one is
                    // set.
                    if (listener != null) {
                        listener.onSelectOrder(item.getOrderInfo());
                    }
                    OrderDetailsActivity.start(activity, item.getOrderInfo());
                }
            });
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        private Button confirmButton;
        private View borderView;

        protected FooterViewHolder(@NonNull View itemView) {
            super(itemView);
            confirmButton = itemView.findViewById(R.id.confirm_or_feedbackBtn);
            borderView = itemView.findViewById(R.id.borderView);
        }

        /**
         * Replaces the button's click handler on each bind so that the handler uses this row's
         * snapshot.
         */
        private void setupClickListener(OrderInfoSnapshot snapshot) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The status is read when the button is clicked, not when the row is bound.
                    // Statuses without a case here, including UNKNOWN, leave the click with no
                    // action.
                    switch (snapshot.getOrderInfo().getStatus()) {
                        case PROCESSING:
                            MarketOrder order = snapshot.getOrderInfo();
                            if (null != listener) {
                                listener.onSelectOrder(order);
                            }
                            // The payment screen receives a summary with the order's total cost
                            // and its id.
                            OrderSummary sammary = new OrderSummary();
                            sammary.setAmount(order.getOrderCostSummary().getTotalCost());
                            sammary.setOrderId(order.getOrderId());
                            MarketPaymentActivity.startActivity(activity, sammary);
                            break;
                        case SHIPMENT_RECEIVED:
                            //Feedback part
                            if (null != listener) {
                                listener.onSelectOrder(snapshot.getOrderInfo());
                            }
                            // Feedback is opened for all items of the order, not for one product.
                            OrderFeedbackActivity.start(activity, snapshot.getOrderInfo().getOrderItems());
                            break;
                        case ON_SHIPMENT:
                        case SHIPMENT_COMPLETED:
                            if (null != listener) {
                                listener.onSelectOrder(snapshot.getOrderInfo());
                            }
                            // Both shipment states lead to the same receipt confirmation screen,
                            // again with the whole order's items.
                            OrderConfirmActivity.start(activity, snapshot.getOrderInfo().getOrderItems());
                            break;
                    }
                }
            });
        }

        /**
         * Sets the divider and the button's look for the order's status, then attaches the
         * matching click handler; this order of steps keeps the label and the action in step.
         */
        public void updateUI(OrderInfoSnapshot item, int position) {
            OrderInfoSnapshot snapshot = (OrderInfoSnapshot) item;
            // The button is made visible again first, because a previous bind of this recycled
            // holder may have hidden it.
            confirmButton.setVisibility(View.VISIBLE);
            // The divider is hidden only on the last row shown. With 5 rows it is position 4; with
            // a collapsed limited list it is position 1, because getItemCount returns 2.
            if (position == getItemCount() - 1) {
                borderView.setVisibility(View.GONE);
            } else {
                borderView.setVisibility(View.VISIBLE);
            }
            // PROCESSING gets a solid red "pay now" button. The received and shipment states get a
            // gray rounded button with red text. Every other status hides the button, except
            // UNKNOWN with text.
            switch (snapshot.getOrderInfo().getStatus()) {
                case PROCESSING:
                    confirmButton.setText(activity.getResources().getString(R.string.pay_now));
                    confirmButton.setBackgroundColor(activity.getResources().getColor(R.color.red));
                    confirmButton.setTextColor(activity.getResources().getColor(R.color.white));
                    confirmButton.setTypeface(confirmButton.getTypeface(), Typeface.NORMAL);
                    break;
                case SHIPMENT_RECEIVED:
                    confirmButton.setText(activity.getResources().getString(R.string.leave_feedback));
                    confirmButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.rng_btn_round_corner_gray_bg));
                    confirmButton.setTextColor(activity.getResources().getColor(R.color.red));
                    confirmButton.setTypeface(confirmButton.getTypeface(), Typeface.NORMAL);
                    break;
                case ON_SHIPMENT:
                case SHIPMENT_COMPLETED:
                    confirmButton.setText(activity.getResources().getString(R.string.confirm_product_received));
                    confirmButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.rng_btn_round_corner_gray_bg));
                    confirmButton.setTextColor(activity.getResources().getColor(R.color.red));
                    confirmButton.setTypeface(confirmButton.getTypeface(), Typeface.NORMAL);
                    break;
                case UNKNOWN:
                    // For UNKNOWN, the order's own status text becomes the label when it is
                    // non-empty; with no text the button is hidden.
                    if (!TextUtils.isEmpty(snapshot.getOrderInfo().getStatusText())) {
                        confirmButton.setText(snapshot.getOrderInfo().getStatusText());
                        confirmButton.setBackgroundColor(activity.getResources().getColor(R.color.red));
                        confirmButton.setTextColor(activity.getResources().getColor(R.color.white));
                        confirmButton.setTypeface(confirmButton.getTypeface(), Typeface.NORMAL);
                    } else {
                        confirmButton.setTypeface(confirmButton.getTypeface(), Typeface.NORMAL);
                        confirmButton.setVisibility(View.GONE);
                    }
                    break;
                case PICKING_LIST:
                case WAITING_PICK_UP:
                case PACKING_LIST:
                case PAYMENT_REVIEW:
                case DISPUTE:
                case PAYMENT_COMPLETE:
                case PAYMENT_INCOMPLETE:
                case COMPLETED:
                case CANCEL:
                case RETURNED:
                default:
                    confirmButton.setTypeface(confirmButton.getTypeface(), Typeface.NORMAL);
                    confirmButton.setVisibility(View.GONE);
                    break;
            }
            setupClickListener(snapshot);
        }
    }

    /**
     * getItemCount reads this flag, so with showLimited set it switches the count between two and
     * the full list.
     */
    public void setExpendedState(boolean state) {
        this.expanded = state;
    }
}
