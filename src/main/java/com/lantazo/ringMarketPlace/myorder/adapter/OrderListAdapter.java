/*
 * Shows a list of market orders as expandable cards, each holding a nested item list, an optional
 * delivery progress list and a status-driven action button. Orders enter through addItems and are
 * replaced in place through isAvailableThenUpdate, which notifies only the affected row. Each bind
 * builds fresh nested adapters, fills text and visibility from the order, then attaches click
 * handlers that notify the optional listener before opening the detail, payment, confirm or
 * feedback screen. The expanded flag lives on the adapter, so every row reads and writes the same
 * value.
 */
package com.lantazo.ringMarketPlace.myorder.adapter;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringMarketPlace.barcode.MarketOrder;
import com.lantazo.ringMarketPlace.barcode.OrderSummary;
import com.lantazo.ringMarketPlace.buy.presentation.MarketPaymentActivity;
import com.lantazo.ringMarketPlace.myorder.OrderConfirmActivity;
import com.lantazo.ringMarketPlace.myorder.OrderDetailsActivity;
import com.lantazo.ringMarketPlace.myorder.OrderFeedbackActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;

import java.util.ArrayList;

public class OrderListAdapter extends RecyclerView.Adapter {

    /**
     * Owned list backing every row; starts empty and only grows or has entries replaced, never
     * removed.
     */
    private ArrayList<MarketOrder> orders;
    /**
     * Used as the context for inflating, resources and colours, and as the launcher for every
     * screen this adapter opens.
     */
    private AppCompatActivity activity;
    /**
     * May be null; every use is guarded, and it is also handed to each nested item adapter.
     */
    private OrderListAdapter2.OrderSelectListener listener;
    /**
     * One flag for the whole adapter: toggling it on one card changes the state later cards read
     * when they are bound.
     */
    private boolean expanded = false;

    private boolean compact;
    /**
     * Set only in the constructor, so a row never switches mode; this is why the non-delivery
     * branch of updateUI need not reset the bold text and colours.
     */
    private boolean deliveryMode = false;

    public OrderListAdapter(AppCompatActivity activity, OrderListAdapter2.OrderSelectListener listener, boolean compact, boolean deliveryMode) {
        this.activity = activity;
        this.listener = listener;
        orders = new ArrayList<>();
        this.compact = compact;
        this.deliveryMode = deliveryMode;
        int width = AppUtils.ScreenInfo.getInstance(activity).realWidth;
    }


    /**
     * Appends after the current end and announces only the new range, so existing rows keep their
     * views.
     */
    public void addItems(ArrayList<MarketOrder> items) {
        int oldSize = orders.size();
        orders.addAll(items);
        notifyItemRangeInserted(oldSize, items.size());
        // The old last row is rebound because updateUI hides the bottom border only on the last
        // position; once new rows follow it, it needs a border.
        if (oldSize > 0) notifyItemChanged(oldSize - 1);
    }


    @Override
    public int getItemCount() {
        return orders.size();
    }


    /**
     * Finds the first order with the same order id, swaps in the new object and refreshes that
     * row; an order whose id is not present is ignored rather than added.
     */
    public void isAvailableThenUpdate(MarketOrder order) {
        for (int i = 0; i < orders.size(); i++) {
            MarketOrder mo = orders.get(i);
            if (mo.getOrderId().equals(order.getOrderId())) {
                orders.set(i, order);
                // Runs after the set, so the lookup in updateItem finds the new object at the
                // index just replaced.
                updateItem(order);
                break;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder == null) return;

        final MarketOrder order = orders.get(position);
        final OrderViewHolder orderViewHolder = (OrderViewHolder) viewHolder;
        orderViewHolder.updateUI(order, position);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(activity).inflate(R.layout.expandable_order_item_layout, viewGroup, false);
        return new OrderViewHolder(view);
    }

    /**
     * Locates the row through MarketOrder equality rather than order id; the payload variant of
     * notifyItemChanged still ends in a full onBindViewHolder here, because no payload-aware bind
     * override exists.
     */
    public void updateItem(MarketOrder order) {
        if (orders.contains(order)) {
            int index = orders.indexOf(order);
            notifyItemChanged(index, order);
        }

    }

    /**
     * Holds the views of one order card; all state it reads beyond its own views comes from the
     * enclosing adapter's fields.
     */
    private class OrderViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private RecyclerView itemsRecycler;
        private RecyclerView.LayoutManager itemsLayoutManager;
        private OrderListAdapter2 itemsAdapter;
        private RecyclerView.LayoutManager deliveryLayoutManager;
        private DeliveryProgressListAdapter deliveryAdapter;
        private TextView orderIdText;
        private TextView dateText;
        private TextView costTitleText;
        private TextView timeTitleText;
        private Button actionButton;
        private View borderView;
        private TextView totalAmountText;
        private TextView quantityText;
        private RelativeLayout expandLayout;
        private RelativeLayout expandedLayout;
        private ImageView expandIcon;
        private ImageView expandedIcon;
        private TextView remainingText;

        private LinearLayout footerLayout;
        private RecyclerView deliveryRecycler;

        protected OrderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            itemsRecycler = itemView.findViewById(R.id.order_items_recycler);
            deliveryRecycler = itemView.findViewById(R.id.order_items_delivery_info);
            orderIdText = itemView.findViewById(R.id.order_id);
            dateText = itemView.findViewById(R.id.order_date);
            costTitleText = itemView.findViewById(R.id.cost_title);
            timeTitleText = itemView.findViewById(R.id.time_title);
            actionButton = itemView.findViewById(R.id.confirm_or_feedbackBtn);
            borderView = itemView.findViewById(R.id.borderView);
            totalAmountText = itemView.findViewById(R.id.total_amount);
            quantityText = itemView.findViewById(R.id.quantity);
            expandLayout = itemView.findViewById(R.id.expand_layout);
            expandedLayout = itemView.findViewById(R.id.expanded_layout);
            expandIcon = itemView.findViewById(R.id.order_items_expand);
            expandedIcon = itemView.findViewById(R.id.order_items_expanded);
            remainingText = itemView.findViewById(R.id.order_items_remaining);
            footerLayout = itemView.findViewById(R.id.order_footer_layout);
        }

        /**
         * Rebound on every updateUI so the click always acts on the order currently shown, not the
         * one the recycled view first held.
         */
        private void bindAction(final MarketOrder order) {
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The statuses that do nothing here match those whose button updateUI hides;
                    // UNKNOWN can still show a button with status text, and tapping it does
                    // nothing.
                    switch (order.getStatus()) {
                        case UNKNOWN:
                        case DISPUTE:
                        case CANCEL:
                        case PAYMENT_INCOMPLETE:
                        case COMPLETED:
                        case PAYMENT_COMPLETE:
                        case PAYMENT_REVIEW:
                        case RETURNED:
                        case PICKING_LIST:
                        case PACKING_LIST:
                        case WAITING_PICK_UP: {
                            break;
                        }
                        // Pending payment: the summary carries only the total cost and order id
                        // into the payment screen.
                        case PROCESSING: {
                            if (listener != null) {
                                listener.onSelectOrder(order);
                            }

                            OrderSummary orderSummary = new OrderSummary();
                            orderSummary.setAmount(order.getOrderCostSummary().getTotalCost());
                            orderSummary.setOrderId(order.getOrderId());

                            MarketPaymentActivity.startActivity(activity, orderSummary);
                            break;
                        }

                        // Received orders go to feedback with their item list.
                        case SHIPMENT_RECEIVED: {
                            if (listener != null) {
                                listener.onSelectOrder(order);
                            }

                            OrderFeedbackActivity.start(activity, order.getOrderItems());

                            break;
                        }
                        // Orders in or past shipment go to the receipt confirmation screen with
                        // their item list.
                        case ON_SHIPMENT:
                        case SHIPMENT_COMPLETED: {
                            if (listener != null) {
                                listener.onSelectOrder(order);
                            }

                            OrderConfirmActivity.start(activity, order.getOrderItems());

                            break;
                        }
                        default:
                            break;
                    }
                }
            });
        }

        /**
         * Both indicators are hidden first so exactly one is visible afterwards, chosen by the
         * shared expanded flag.
         */
        private void showRemainingItems(MarketOrder order) {
            expandLayout.setVisibility(View.GONE);
            expandedLayout.setVisibility(View.GONE);
            if (expanded) {
                expandedLayout.setVisibility(View.VISIBLE);
            } else {
                // The hint counts items beyond the first two, e.g. an order with 5 items formats
                // "3" into the display_order_items string.
                String text = String.format(borderView.getContext().getString(R.string.display_order_items), "" + (order.getTotalItemCount() - 2));
                remainingText.setText(text);
                expandLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Called for every bind, including recycled holders, so each view property that any branch
         * changes is set again here.
         */
        public void updateUI(final MarketOrder order, int position) {

            // A new nested adapter and layout manager per bind keep a recycled card from showing
            // the previous order's items.
            itemsAdapter = new OrderListAdapter2(activity, listener, compact);
            itemsLayoutManager = new LinearLayoutManager(activity);
            itemsRecycler.setLayoutManager(itemsLayoutManager);
            itemsAdapter.addOrderItems(order.getOrderItems(), true);
            itemsAdapter.setExpendedState(expanded);
            itemsRecycler.setAdapter(itemsAdapter);

            dateText.setText(order.getFormattedOrderTime());
            orderIdText.setText(order.getOrderId());

            // Delivery mode swaps the date and footer for a delivery progress list built from the
            // order's delivery info, and makes the order id and cost title bold in the brand
            // colour.
            if (deliveryMode) {
                timeTitleText.setVisibility(View.GONE);
                dateText.setVisibility(View.GONE);
                orderIdText.setTextColor(ContextCompat.getColor(activity, R.color.ringIDColor));
                orderIdText.setTypeface(null, Typeface.BOLD);
                costTitleText.setTextColor(ContextCompat.getColor(activity, R.color.ringIDColor));
                costTitleText.setTypeface(null, Typeface.BOLD);
                deliveryAdapter = new DeliveryProgressListAdapter(activity);
                deliveryLayoutManager = new LinearLayoutManager(activity);
                deliveryRecycler.setLayoutManager(deliveryLayoutManager);
                deliveryRecycler.setAdapter(deliveryAdapter);
                deliveryAdapter.setAddItems(order.getDeliveryInfoArrayList());
                deliveryRecycler.setVisibility(View.VISIBLE);
                footerLayout.setVisibility(View.GONE);
            } else {
                timeTitleText.setVisibility(View.VISIBLE);
                dateText.setVisibility(View.VISIBLE);
                deliveryRecycler.setVisibility(View.GONE);
                footerLayout.setVisibility(View.VISIBLE);
            }

            // Tapping anywhere on the card notifies the listener and opens the order's details.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSelectOrder(order);
                    }
                    OrderDetailsActivity.start(activity, order);
                }
            });

            // The currency is joined straight onto the float total with no separator, e.g. "BDT"
            // and 1250.0 give "BDT1250.0".
            totalAmountText.setText(order.getOrderCostSummary().getCurrency() + order.getOrderCostSummary().getTotalCost());
            quantityText.setText("" + order.getTotalItemCount());

            // Reset before the count check so a recycled card for an order with two or fewer items
            // shows neither expand indicator.
            expandLayout.setVisibility(View.GONE);
            expandedLayout.setVisibility(View.GONE);

            // Expand controls are shown and wired only when there are more than two items.
            if (order.getTotalItemCount() > 2) {
                showRemainingItems(order);
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toggle flips the shared flag, but only this card's nested list and
                        // indicator are refreshed at once; other cards show the new state when
                        // they are next bound.
                        expanded = !expanded;
                        itemsAdapter.setExpendedState(expanded);
                        itemsAdapter.notifyDataSetChanged();
                        showRemainingItems(order);
                    }
                };

                expandIcon.setOnClickListener(clickListener);
                expandedIcon.setOnClickListener(clickListener);
            }


            // Made visible before the status switch because a recycled holder may carry a button
            // hidden by a previous order.
            actionButton.setVisibility(View.VISIBLE);
            // Every row except the last shows a bottom divider, and delivery mode never does.
            if (position != orders.size() - 1 && !deliveryMode) {
                borderView.setVisibility(View.VISIBLE);
            } else {
                borderView.setVisibility(View.GONE);
            }

            switch (order.getStatus()) {
                // An unknown status shows the button only when the order carries its own non-empty
                // status text, styled like the pay button.
                case UNKNOWN: {
                    if (!TextUtils.isEmpty(order.getStatusText())) {
                        actionButton.setText(order.getStatusText());
                        actionButton.setBackgroundColor(activity.getResources().getColor(R.color.red));
                        actionButton.setTextColor(activity.getResources().getColor(R.color.white));
                        actionButton.setTypeface(actionButton.getTypeface(), Typeface.NORMAL);
                    } else {
                        actionButton.setTypeface(actionButton.getTypeface(), Typeface.NORMAL);
                        actionButton.setVisibility(View.GONE);
                        break;
                    }
                    break;
                }
                // Closed, reviewed or warehouse-stage orders have no action, so the button is
                // hidden.
                case DISPUTE:
                case PAYMENT_INCOMPLETE:
                case CANCEL:
                case COMPLETED:
                case PAYMENT_COMPLETE:
                case PAYMENT_REVIEW:
                case RETURNED:
                case PICKING_LIST:
                case PACKING_LIST:
                case WAITING_PICK_UP: {
                    actionButton.setTypeface(actionButton.getTypeface(), Typeface.NORMAL);
                    actionButton.setVisibility(View.GONE);
                    break;
                }
                case PROCESSING: {
                    actionButton.setText(activity.getResources().getString(R.string.pay_now));
                    actionButton.setBackgroundColor(activity.getResources().getColor(R.color.red));
                    actionButton.setTextColor(activity.getResources().getColor(R.color.white));
                    actionButton.setTypeface(actionButton.getTypeface(), Typeface.NORMAL);

                    break;
                }
                // Shipped orders get a grey rounded button with red text asking to confirm
                // receipt.
                case ON_SHIPMENT:
                case SHIPMENT_COMPLETED: {
                    actionButton.setText(activity.getResources().getString(R.string.confirm_product_received));
                    actionButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.rng_btn_round_corner_gray_bg));
                    actionButton.setTextColor(activity.getResources().getColor(R.color.red));
                    actionButton.setTypeface(actionButton.getTypeface(), Typeface.NORMAL);
                    break;
                }

                case SHIPMENT_RECEIVED: {
                    actionButton.setText(activity.getResources().getString(R.string.leave_feedback));
                    actionButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.rng_btn_round_corner_gray_bg));
                    actionButton.setTextColor(activity.getResources().getColor(R.color.red));
                    actionButton.setTypeface(actionButton.getTypeface(), Typeface.NORMAL);
                    break;
                }
                default: {
                    actionButton.setTypeface(actionButton.getTypeface(), Typeface.NORMAL);
                    actionButton.setVisibility(View.GONE);
                    break;
                }
            }

            // Bound after the switch; the click handler branches on status again, so the label and
            // the action stay in step.
            bindAction(order);
        }
    }
}
