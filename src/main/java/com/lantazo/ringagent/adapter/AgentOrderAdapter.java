/*
 * Shows agent orders as one card per order, bound from an AgentOrder and the optional profile of
 * the user who placed it. The list passed to the constructor is kept by reference, so removeAll,
 * removeItem and setAddItems change the caller's list too. Tapping a card goes to the
 * OrderItemListener, while the chat button opens a one-to-one chat with the ordering user directly
 * through ChatLauncher. There is no header, so adapter positions match list indices.
 */
package com.lantazo.ringagent.adapter;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.ringagent.model.AgentOrder;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.widgets.ProfileImageView;

import app.chat.ChatLauncher;
import app.friends.UserHelper;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AgentOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared with the caller; getItemCount reads its size directly, so it must not be null.
     */
    private ArrayList<AgentOrder> orders;
    private OrderItemListener listener;
    private Activity activity;

    public AgentOrderAdapter(Activity activity, ArrayList<AgentOrder> orders, OrderItemListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.orders = orders;

    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ((OrderViewHolder) holder).updateUI(orders.get(position), position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.agent_order_list_layout, parent, false);
        return new OrderViewHolder(view);
    }

    private class OrderViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView orderIdText,  orderPlaceDateText, orderPriceText, orderStatusText, orderByNameText, orderByRingIdText;
        private ProfileImageView profileImage;
        private LinearLayout orderByHolder;
        private Button chatButton;
        private RecyclerView orderItemList;
        public OrderViewHolder(View view) {
            super(view);
            this.rootView = view;
            orderIdText = view.findViewById(R.id.oder_txt);
            orderPlaceDateText = view.findViewById(R.id.order_place_date);
            orderPriceText = view.findViewById(R.id.order_price);
            orderStatusText = view.findViewById(R.id.order_status);
            orderByHolder = view.findViewById(R.id.linear_order_by_holder);
            chatButton = view.findViewById(R.id.btn_chat);
            orderByNameText = view.findViewById(R.id.order_by_name);
            orderByRingIdText = view.findViewById(R.id.order_by_ringid);
            profileImage = view.findViewById(R.id.profile_img);
            orderItemList = view.findViewById(R.id.orderItemList);
            orderItemList.setVisibility(View.GONE);
        }

        /**
         * Records the bind position on the order itself through setPosition, so the model carries
         * the index of the row it was last shown in.
         */
        public void updateUI(final AgentOrder order, int pos) {
            order.setPosition(pos);
            final Profile profile = order.getOrderByUserProfile();
            // Without an ordering profile the order-by block is hidden; with one, it shows that
            // user's avatar, first name and formatted id.
            if (profile != null) {
                orderByHolder.setVisibility(View.VISIBLE);
                ProfileImageUtils.setImageFromProfile(Glide.with(activity), profileImage, profile.getImagePath().trim(), profile.getFullName(), profile.getProfileColor(), profile.getUpdateTime());
                orderByNameText.setText(profile.getFirstName());
                orderByRingIdText.setText(profile.getFormatedUId());
            } else {
                orderByHolder.setVisibility(View.GONE);
            }

            // The click does nothing when the profile is null; otherwise it starts a single chat,
            // passing the profile's table id, name and type along with UserHelper's own table id.
            chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (profile != null) {
                        ChatLauncher.startSingleFriendChatActivity(activity, profile.getUserTableId(), profile.getFullName(), false, false, UserHelper.getInstance(App.getContext()).getUserTableId(), profile.getProfileType());

                    }
                }
            });

            // Service orders show their numeric getId as text; other orders show the getOrderId
            // string.
            if (order.isServiceOrder()) {
                orderIdText.setText(order.getId() + "");
            } else {
                orderIdText.setText(order.getOrderId());
            }

            // The date line is the order_date label, a space, then getCreatedTime as returned; the
            // price line is total cost, a space, then currency.
            orderPlaceDateText.setText(App.getContext().getString(R.string.order_date) + " " + order.getCreatedTime());
            orderPriceText.setText(order.getTotalCost() + " " + order.getCurrency());
            orderStatusText.setText(order.getStatusText());

            // The status colour is set only on API 23 and up; there both branches set a colour, so
            // a recycled row does not keep red from a cancelled order, and the match ignores case.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(order.getStatusText().equalsIgnoreCase("Canceled")){
                    orderStatusText.setTextColor(activity.getColor(R.color.red));
                }else {
                    orderStatusText.setTextColor(activity.getColor(R.color.black));
                }

            }

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(order);
                }
            });
        }
    }

    /**
     * Clears the shared list and redraws all rows.
     */
    public void removeAll() {
        orders.clear();
        notifyDataSetChanged();
    }

    /**
     * Scans for an order whose getId equals the given order's, removes it and notifies that index;
     * any exception thrown during the scan is caught and discarded.
     */
    public void removeItem(AgentOrder orderItem) {
        try {
            if (orders != null && orders.size() > 0) {
                for (int i = 0; i < orders.size(); i++) {
                    if (orders.get(i).getId() == orderItem.getId()) {
                        orders.remove(orderItem);
                        notifyItemRemoved(i);
                    }
                }

            }
        } catch (Exception e) {
        }

    }

    /**
     * Appends at the end; with no header, the first new position equals the old count. Example: 8
     * orders plus 3 new ones notifies positions 8 through 10.
     */
    public void setAddItems(ArrayList<AgentOrder> items) {
        int old = getItemCount();
        orders.addAll(items);
        notifyItemRangeInserted(old, items.size());
    }
    /**
     * Only card taps reach this listener; chat is handled inside the adapter.
     */
    public interface OrderItemListener {
        void onItemClick(AgentOrder orderItem);
    }
}
