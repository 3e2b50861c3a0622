/*
 * Binds a mixed list of contact rows, section headers and a loading row to a RecyclerView,
 * choosing each holder type from the ListItem's ItemType. ContactListBinder fills contact rows,
 * headers get their title and the loading row an indeterminate progress bar. A scroll listener set
 * up in the constructor asks the LoadMoreListener for more data as the user nears the end, and
 * setLoaded must be called after each load before the next request can fire. removeItem deletes
 * one contact and also its header when no contact would remain under it.
 */
package com.lantazo.ring.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.ContactItem;
import com.lantazo.ringme.HeaderItem;
import com.lantazo.ringme.ItemType;
import com.lantazo.ringme.ListItem;

import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private LoadMoreListener loadMoreListener;
    private boolean loading;
    private int loadThreshold = 5;
    private int totalItemCount, lastVisiblePosition;

    /**
     * The caller's list is kept by reference, so removeAll and removeItem also change the caller's
     * list, and items the caller adds need a notify call to appear.
     */
    private List<ListItem> items;
    private ContactListBinder contactRowBinder;

    public ContactListAdapter(List<ListItem> items, RecyclerView recyclerView, Activity activity) {

        this.items = items;
        this.activity = activity;

        contactRowBinder = new ContactListBinder(this.activity);

        // Load-more works only with a LinearLayoutManager; any other layout manager gets no scroll
        // listener.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                    // Fires when the last visible row is within loadThreshold of the end: with 20
                    // items and last visible position 15, 20 <= 15 + 5 triggers. loading is set
                    // even with no listener, which blocks further triggers until setLoaded.
                    if (!loading && totalItemCount <= (lastVisiblePosition + loadThreshold)) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal serves as the view type, and onCreateViewHolder maps it back through
        // ItemType.values(), so both rely on the same enum order.
        return items.get(position).getType().ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof ContactListBinder.ContactViewHolder) {

            ContactItem item = (ContactItem) items.get(position);

            ContactListBinder.ContactViewHolder holder = (ContactListBinder.ContactViewHolder) viewHolder;

            // The holder's child views are looked up again on every bind before the row details
            // are filled.
            contactRowBinder.initContactHolder(holder, viewHolder.itemView);

            contactRowBinder.setContactListDetails(viewHolder.itemView, holder, item, item.getProfile(), position, item.getIsContent(), item.getName(), activity);

        } else if (viewHolder instanceof HeaderViewHolder) {

            HeaderItem item = (HeaderItem) items.get(position);
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            headerViewHolder.headerText.setText(item.getHeaderTitle());
        } else if (viewHolder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        switch (ItemType.values()[viewType]) {
            case CONTACT_ITEM:
                View singleContactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rng_common_contacts_req_single_item, parent, false);
                holder = new ContactListBinder.ContactViewHolder(singleContactView);
                break;
            case HEADER:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_header_layout, parent, false);
                holder = new HeaderViewHolder(headerView);
                break;
            case LOADING:
                View loadingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list_progress_layout, parent, false);
                holder = new ProgressViewHolder(loadingView);
                break;
            // Any other ItemType falls back to the contact row layout.
            default:
                View defaultSingleContactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rng_common_contacts_req_single_item, parent, false);
                holder = new ContactListBinder.ContactViewHolder(defaultSingleContactView);
                break;
        }

        return holder;
    }

    public void removeAll() {
        this.items.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes only the first contact whose profile has this user table id; an id with no match
     * changes nothing.
     */
    public void removeItem(long utId) {

        for (int i = 0; i < getItemCount(); i++) {
            if (items.get(i).getType() != ItemType.CONTACT_ITEM) {
                continue;
            }

            ContactItem item = (ContactItem) items.get(i);
            Profile friend = item.getProfile();
            if (friend.getUserTableId() == utId) {

                // Example: in [header, contact, header, contact], removing index 1 finds a header
                // at 0 and another header at 2, so the header and the contact both go and two rows
                // are reported removed.
                int header = i - 1;
                int nextItem = i + 1;
                if (header >= 0 && items.get(header).getType() == ItemType.HEADER) {
                    // a header left without contacts is removed together with the item
                    if (nextItem >= getItemCount() || items.get(nextItem).getType() == ItemType.HEADER) {
                        items.remove(header);
                        // The second remove at the same index takes the contact, which moved into
                        // the header's place after the first remove.
                        items.remove(header);
                        notifyItemRangeRemoved(header, 2);
                        return;
                    }
                }

                items.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * Re-arms the scroll trigger; call it once the requested items have been added.
     */
    public void setLoaded() {
        loading = false;
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.rngPhoneContactheader);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
