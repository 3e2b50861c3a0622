/*
 * Shows agent work orders in a RecyclerView, one card per order, and passes chat, cancel and
 * whole-card taps to an OrderActionListener supplied by the caller. The adapter keeps the caller's
 * list by reference, so the caller owns its contents. onCreateViewHolder inflates the same card
 * layout for every row. onBindViewHolder hands each order and its position to
 * OrderHolder.updateUI, which fills the text, starts both image loads and rebinds the click
 * listeners. Each order given to a callback has had its position stored by updateUI during
 * binding.
 */
package com.lantazo.ringagent.adapter;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringagent.model.AgentWorkOrder;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.widgets.ProfileImageView;

import java.util.ArrayList;

public class AgentOrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stored as given and not copied, so edits the caller makes reach the screen only after a
     * notify call on this adapter.
     */
    private ArrayList<AgentWorkOrder> orders;
    private Activity activity;
    /**
     * Called with no null check on every tap, so it must be non-null before any row is tapped.
     */
    private OrderActionListener listener;

    public AgentOrderListAdapter(Activity activity, ArrayList<AgentWorkOrder> orders, OrderActionListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.orders = orders;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * The cast holds because onCreateViewHolder builds nothing but OrderHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((OrderHolder) holder).updateUI(orders.get(position), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because there is one row kind; attachToRoot is false because
        // RecyclerView attaches the view itself.
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pending_investment_layout, parent, false);
        return new OrderHolder(inflatedView);
    }

    /**
     * Looks up its views once when created; updateUI refills them on every bind.
     */
    private class OrderHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView orderIdText, placeDateText, priceText, statusText, orderByNameText, contactTitleText, orderByRingIdText;
        public TextView productNameText, productPriceText, productDiscountText, productQuantityText, subTotalText;
        private ProfileImageView profileImage;
        private Button chatButton, cancelButton;
        public ImageView productImage;

        public OrderHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            orderIdText = itemView.findViewById(R.id.oder_txt);
            placeDateText = itemView.findViewById(R.id.order_place_date);
            priceText = itemView.findViewById(R.id.order_price);
            statusText = itemView.findViewById(R.id.order_status);
            orderByNameText = itemView.findViewById(R.id.order_by_name);
            orderByRingIdText = itemView.findViewById(R.id.order_by_ringid);
            profileImage = itemView.findViewById(R.id.profile_img);
            chatButton = itemView.findViewById(R.id.btn_chat);
            productNameText = itemView.findViewById(R.id.product_name);
            productPriceText = itemView.findViewById(R.id.product_price);
            productDiscountText = itemView.findViewById(R.id.product_discount);
            productQuantityText = itemView.findViewById(R.id.product_quantity);
            subTotalText = itemView.findViewById(R.id.sub_total_amount);
            productImage = itemView.findViewById(R.id.product_image);
            contactTitleText = itemView.findViewById(R.id.txt_contact_title);
            // The contact title is the same for every order, so it is set once here rather than on
            // each bind.
            contactTitleText.setText(App.getContext().getString(R.string.agent_info));
            cancelButton = itemView.findViewById(R.id.btn_cancel_order);
            // The cancel button is shown here and updateUI never hides it, so it is visible on
            // every card.
            cancelButton.setVisibility(View.VISIBLE);
        }

        public void updateUI(final AgentWorkOrder order, int pos) {
            // Stores the adapter position on the shared list item, so callbacks that receive only
            // the order can tell which row it came from.
            order.setPosition(pos);
            // Listeners are replaced on every bind so that a recycled holder reports the order it
            // shows now, not an earlier one.
            chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onChatClick(order);
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCancelClick(order);
                }
            });

            // Service orders show their numeric id, turned into text by concatenation; other
            // orders show their order-id string.
            if (order.isServiceOrder())
                orderIdText.setText("" + order.getId());
            else
                orderIdText.setText(order.getOrderId());


            placeDateText.setText(App.getContext().getString(R.string.order_date) + " " + order.getCreatedTime());
            priceText.setText(order.getTotalCost() + " " + order.getCurrency());
            statusText.setText(order.getStatusText());
            productNameText.setText(order.getProductName());
            // Unit price and subtotal get the same arguments, because the quantity is fixed at
            // one: a total cost of 250.0 is formatted identically in both fields, with " X 1"
            // between them.
            productPriceText.setText(activity.getString(R.string.product_price_format, order.getCurrency(), order.getTotalCost()));
            productQuantityText.setText(" X 1");
            subTotalText.setText(activity.getString(R.string.product_price_format, order.getCurrency(), order.getTotalCost() * (double) 1));

            ShareHelper.debugLog("AgentOrderListAdapter", "img 1 " + ServerUrls.getImageServerBaseUrl() + order.getProductIcn());
            app.chat.ChatUtils.setImageWithAnimWithBitmap(productImage, ServerUrls.getImageServerBaseUrl() + order.getProductIcn(), R.drawable.default_cover_image);
            // Both image URLs are built by putting the image server base URL in front of the
            // relative path stored on the order.
            ShareHelper.debugLog("AgentOrderListAdapter", "img 2 " + ServerUrls.getImageServerBaseUrl() + order.getAgentProPic());
            // The agent picture path is trimmed before it is joined, so surrounding whitespace
            // stays out of the URL; the agent name and a color derived from the agent id are
            // passed along with it.
            ProfileImageUtils.setImageFromProfile(com.bumptech.glide.Glide.with(activity), profileImage, ServerUrls.getImageServerBaseUrl() + order.getAgentProPic().trim(), order.getAgentName(), Profile.getProperProfileColor(order.getAgentId(), ""), 0);

            orderByNameText.setText(order.getAgentName());
            orderByRingIdText.setText(Profile.getNonProfileFormatedUid(order.getAgentRingId()));

            // Context.getColor needs API 23. On older versions this block is skipped, and the
            // status text keeps whatever color the holder already had.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only the text "Canceled", compared ignoring case, is drawn red; any other status
                // text is drawn black.
                if (order.getStatusText().equalsIgnoreCase("Canceled"))
                    statusText.setTextColor(activity.getColor(R.color.red));
                else statusText.setTextColor(activity.getColor(R.color.black));
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(order);
                }
            });
        }
    }

    /**
     * Implemented by the hosting screen. Each method receives the bound order, whose position was
     * set during binding.
     */
    public interface OrderActionListener {
        void onChatClick(AgentWorkOrder details);

        void onCancelClick(AgentWorkOrder details);

        void onItemClick(AgentWorkOrder details);
    }

}
