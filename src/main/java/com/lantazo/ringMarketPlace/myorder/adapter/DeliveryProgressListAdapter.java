/*
 * Shows an order's delivery events as a vertical timeline in a RecyclerView. Events are appended
 * through setAddItems, which notifies only the inserted range. getItemViewType gives the first row
 * view type 1, which onCreateViewHolder inflates with the special layout, and gives every later
 * row the normal layout. onBindViewHolder fills status, date and time in either holder. It styles
 * the last row as the current step, with a refresh icon, gray status and no connector below, and
 * each earlier row as done, with a check icon, green status and the connector shown.
 */
package com.lantazo.ringMarketPlace.myorder.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.barcode.OrderEvent;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class DeliveryProgressListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Events in display order; created empty in the constructor and only grown by setAddItems.
     */
    private ArrayList<OrderEvent> items;
    private static String TAG = "DeliveryProgressListAdapter";
    /**
     * Used to resolve color resources while binding rows.
     */
    private Activity activity;

    public DeliveryProgressListAdapter(Activity activity) {
        this.activity = activity;
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        ShareHelper.debugLog(TAG, "Size is " + items.size());
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Both branches do the same work on different holder classes; the class follows the view
        // type chosen for the position, so only position 0 takes this branch.
        if (holder instanceof DeliveryProgressSpecialViewHolder) {
            OrderEvent orderEvent = items.get(position);
            DeliveryProgressSpecialViewHolder specialViewHolder = (DeliveryProgressSpecialViewHolder) holder;
            specialViewHolder.txtStatus.setText("" + orderEvent.getOrderStatus());
            // A positive creation time is formatted with the day-month-year pattern and a 12-hour
            // clock pattern; zero or a negative value falls back to the date and time strings the
            // event already carries.
            if (orderEvent.getCreationTime() > 0) {
                specialViewHolder.txtDate.setText("" + DateUtils.getFormatedTime(orderEvent.getCreationTime(), "dd MMM yyyy"));
                specialViewHolder.txtTime.setText("" + DateUtils.getFormatedTime(orderEvent.getCreationTime(), "hh:mm a"));
            } else {
                specialViewHolder.txtDate.setText("" + orderEvent.getFormatedDate());
                specialViewHolder.txtTime.setText("" + orderEvent.getFormatedTime());
            }


            // The last event is the newest step reached, so it gets the in-progress look and drops
            // the line that would lead on to a next step. With a single event, position 0 is both
            // the special row and the last row, so it takes this styling too.
            if (position == items.size() - 1) {
                specialViewHolder.bottomLine.setVisibility(View.GONE);
                specialViewHolder.centerImage.setImageResource(R.drawable.ic_refresh_white_24dp);
                specialViewHolder.txtStatus.setTextColor(ContextCompat.getColor(activity, R.color.dark_gray));
            } else {
                // Every style property is set in both branches because holders are recycled and
                // would otherwise keep the last-row look from an earlier bind.
                specialViewHolder.bottomLine.setVisibility(View.VISIBLE);
                specialViewHolder.centerImage.setImageResource(R.drawable.ic_check_white_24dp);
                specialViewHolder.txtStatus.setTextColor(ContextCompat.getColor(activity, R.color.green_following_button));
            }

        } else {
            OrderEvent orderEvent = items.get(position);
            DeliveryProgressNormalViewHolder normalViewHolder = (DeliveryProgressNormalViewHolder) holder;

            normalViewHolder.txtStatus.setText("" + orderEvent.getOrderStatus());
            if (orderEvent.getCreationTime() > 0) {
                normalViewHolder.txtDate.setText("" + DateUtils.getFormatedTime(orderEvent.getCreationTime(), "dd MMM yyyy"));
                normalViewHolder.txtTime.setText("" + DateUtils.getFormatedTime(orderEvent.getCreationTime(), "hh:mm a"));
            } else {
                normalViewHolder.txtDate.setText("" + orderEvent.getFormatedDate());
                normalViewHolder.txtTime.setText("" + orderEvent.getFormatedTime());
            }

            if (position == items.size() - 1) {
                normalViewHolder.bottomLine.setVisibility(View.GONE);
                normalViewHolder.centerImage.setImageResource(R.drawable.ic_refresh_white_24dp);
                normalViewHolder.txtStatus.setTextColor(ContextCompat.getColor(activity, R.color.dark_gray));
            } else {
                normalViewHolder.bottomLine.setVisibility(View.VISIBLE);
                normalViewHolder.centerImage.setImageResource(R.drawable.ic_check_white_24dp);
                normalViewHolder.txtStatus.setTextColor(ContextCompat.getColor(activity, R.color.green_following_button));
            }

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // getItemViewType returns 1 only for position 0; any other value uses the normal layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.delivery_progress_special_layout, viewGroup, false);
            return new DeliveryProgressSpecialViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.delivery_progress_normal_layout, viewGroup, false);
            return new DeliveryProgressNormalViewHolder(view);
        }
    }

    /**
     * Appends events after the current ones and notifies just the new range, e.g. 3 existing plus
     * 2 new inserts positions 3 and 4. events must not be null, since both addAll and size are
     * called on it.
     */
    public void setAddItems(ArrayList<OrderEvent> events) {
        int oldSize = getItemCount();
        this.items.addAll(events);
        notifyItemRangeInserted(oldSize, events.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row uses the special layout; all others use type 2.
        if (position == 0)
            return 1;
        else
            return 2;
    }

    /**
     * Holds the views of one normal row; onBindViewHolder reads its fields directly through the
     * outer class.
     */
    public class DeliveryProgressNormalViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView txtDate;
        private TextView txtTime;
        private TextView txtStatus;
        private ImageView topLine;
        private ImageView bottomLine;
        private ImageView centerImage;

        public DeliveryProgressNormalViewHolder(View view) {
            super(view);
            this.itemView = view;
            txtDate = (TextView) itemView.findViewById(R.id.txt_date);
            txtTime = (TextView) itemView.findViewById(R.id.txt_time);
            txtStatus = (TextView) itemView.findViewById(R.id.txt_status);
            topLine = (ImageView) itemView.findViewById(R.id.top_line);
            bottomLine = (ImageView) itemView.findViewById(R.id.bottom_line);
            centerImage = (ImageView) itemView.findViewById(R.id.img_center);
            // The connector starts hidden; onBindViewHolder sets its final visibility for each
            // position.
            bottomLine.setVisibility(View.GONE);
        }
    }

    /**
     * Does the same view lookups as the normal holder, but for the special layout used at position
     * 0, so both layouts need the same view ids or findViewById returns null for the missing ones.
     */
    public class DeliveryProgressSpecialViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView txtDate;
        private TextView txtTime;
        private TextView txtStatus;
        private ImageView topLine;
        private ImageView bottomLine;
        private ImageView centerImage;

        public DeliveryProgressSpecialViewHolder(View view) {
            super(view);
            this.itemView = view;
            txtDate = (TextView) itemView.findViewById(R.id.txt_date);
            txtTime = (TextView) itemView.findViewById(R.id.txt_time);
            txtStatus = (TextView) itemView.findViewById(R.id.txt_status);
            topLine = (ImageView) itemView.findViewById(R.id.top_line);
            bottomLine = (ImageView) itemView.findViewById(R.id.bottom_line);
            centerImage = (ImageView) itemView.findViewById(R.id.img_center);
            bottomLine.setVisibility(View.GONE);
        }
    }
}
