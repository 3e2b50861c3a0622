/*
 * Lists the message texts for one occasional event, and each row offers a copy-to-clipboard action
 * and a share action. addEventData merges new messages without duplicates, re-sorts the whole list
 * by WeightedMessage's natural ordering and then refreshes every row, because sorting can move
 * rows that were already shown. Each bind sets fresh click listeners that capture that row's
 * message, so copy and share act on the text shown at bind time.
 */
package com.lantazo.newsfeed.occasionalevents.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.newsfeed.occasionalevents.items.WeightedMessage;
import com.lantazo.ringagent.R;

import java.util.ArrayList;
import java.util.Collections;

public class EventDataAdapter extends RecyclerView.Adapter<EventDataAdapter.EventDataViewHolder> {

    private Context context;
    /**
     * Kept sorted after each addEventData call, and rows are read from it by position during
     * binding.
     */
    private ArrayList<WeightedMessage> events;

    public EventDataAdapter(Context context) {
        this.context = context;
        events = new ArrayList<>();
    }

    public void addEventData(ArrayList<WeightedMessage> events) {
        // Duplicates are judged by WeightedMessage's equals against the list as it grows, so
        // repeats within the incoming batch are dropped as well.
        for (WeightedMessage category : events) {
            if (!this.events.contains(category))
                this.events.add(category);
        }

        // Collections.sort needs WeightedMessage to be Comparable. The sort is stable, so equal
        // messages keep the order in which they were added.
        Collections.sort(this.events);

        // A full refresh is used because sorting can reorder existing rows, which a range
        // insertion would not describe.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public void onBindViewHolder(@NonNull EventDataViewHolder holder, int position) {
        WeightedMessage weightedMessage = events.get(position);
        holder.messageTv.setText(weightedMessage.getMessage());
        holder.copyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Devices below API 11 only have the older android.text.ClipboardManager with
                // setText. Newer ones use ClipData through the android.content version.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(weightedMessage.getMessage());
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData
                            .newPlainText("Copied Text", weightedMessage.getMessage());
                    clipboard.setPrimaryClip(clip);
                }
                // The confirmation toast is shown after either clipboard branch.
                ThrottledToast
                        .show(context, context.getResources().getString(R.string.copied_text));
            }
        });

        holder.sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, weightedMessage.getMessage());
                sendIntent.setType("text/plain");
                // A null title leaves the chooser with the system's default heading.
                Intent shareIntent = Intent.createChooser(sendIntent, null);
                context.startActivity(shareIntent);
            }
        });
    }

    @NonNull
    @Override
    public EventDataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.occasional_event_list_item_layout, parent, false);
        return new EventDataViewHolder(view);
    }

    public class EventDataViewHolder extends RecyclerView.ViewHolder {

        private TextView messageTv;
        private ConstraintLayout copyLayout;
        private ConstraintLayout sendLayout;

        public EventDataViewHolder(@NonNull View itemView) {
            super(itemView);
            messageTv = itemView.findViewById(R.id.message_tv);
            copyLayout = itemView.findViewById(R.id.copy_layout);
            sendLayout = itemView.findViewById(R.id.send_layout);
        }
    }
}
