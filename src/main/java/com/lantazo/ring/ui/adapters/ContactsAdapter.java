/*
 * Adapts a flat list of contacts and section markers into a RecyclerView with sticky section
 * headers, a fast-scroller label per row, and several row kinds. The constructor and swap pass the
 * raw list through prepareItems, which drops marker entries and stamps each contact with the
 * marker's name and index; the header and section-text callbacks then read those stamped values.
 * onCreateViewHolder and onBindViewHolder dispatch on the same numeric view types, delegating most
 * binding to ContactListRecyclerHelper. swap also rebuilds the sticky-header decoration so it
 * reflects the new data.
 */
package com.lantazo.ring.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ui.ContactListRecyclerHelper;
import com.lantazo.ring.ui.ContactListRecyclerHelper.BaseHolder;
import com.lantazo.ring.ui.ContactListRecyclerHelper.ContactHolder;
import com.lantazo.ring.ui.ContactListRecyclerHelper.HeaderHolder;
import com.lantazo.ring.ui.ContactListRecyclerHelper.RingIdOfficialHolder;
import com.lantazo.ring.ui.ContactListRecyclerHelper.SuggestionListHolder;
import com.lantazo.ring.ui.UiUpdateListener;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.ContactItem;
import com.lantazo.widgets.FastScroller;
import com.lantazo.widgets.StickyHeaderDecoration;

import java.util.ArrayList;

public class ContactsAdapter extends RecyclerView.Adapter<BaseHolder>
        implements StickyHeaderAdapter<ContactsAdapter.HeaderViewHolder>, FastScroller.SectionTextProvider {
    private final Activity activity;
    private final RecyclerView recyclerView;
    /**
     * Helper that binds contact rows; it receives the UI update listener from the constructor.
     */
    ContactListRecyclerHelper contactAdapter;
    /**
     * The decoration currently attached to recyclerView, kept so swap can remove it before adding
     * a replacement.
     */
    StickyHeaderDecoration headerDecoration;
    private LayoutInflater inflater;
    private ArrayList<ContactItem> items;
    private ArrayList<ContactItem> contacts;
    /**
     * Count shown in the top header row; set through setTotalFriend and read only by
     * getFriendCountText.
     */
    private int totalFriend = 0;

    public ContactsAdapter(final ArrayList<ContactItem> items, final Activity activity, RecyclerView recyclerView, UiUpdateListener listener) {
        this.activity = activity;
        this.contactAdapter = new ContactListRecyclerHelper(activity);
        this.contactAdapter.setOnListItemUIUpdateListener(listener);
        this.recyclerView = recyclerView;
        this.items = prepareItems(items);
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Picks one of three strings by count: zero uses the no-friend text, exactly one and larger
     * counts pass the number as a format argument to their own strings.
     */
    private String getFriendCountText() {
        String friendText;
        if (totalFriend == 0) {
            friendText = activity.getResources().getString(R.string.no_friend);
        } else if (totalFriend == 1) {
            friendText = activity.getResources().getString(R.string.one_friend, totalFriend);
        } else {
            friendText = activity.getResources().getString(R.string.more_friend, totalFriend);
        }
        return friendText;
    }

    /**
     * The id stamped by prepareItems; rows sharing an id share one sticky header.
     */
    @Override
    public long getHeaderId(int position) {
        return items.get(position).getHeaderId();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    /**
     * Fast-scroller label: the section name stamped by prepareItems.
     */
    @Override
    public String getTextForPosition(int position) {
        return items.get(position).getHeaderTag();
    }

    public ArrayList<ContactItem> prepareItems(ArrayList<ContactItem> items) {
        ArrayList<ContactItem> contactItems = new ArrayList<>();
        ContactItem item;
        String headerTag = "";
        int headerId = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getIsContent()) {
                item = items.get(i);
                item.setHeaderTag(headerTag);
                item.setHeaderId(headerId);
                contactItems.add(item);
            } else {
                headerTag = items.get(i).getName();
                headerId = i;
            }

        }
        return contactItems;
    }

    public void setTotalFriend(int totalFriend) {
        this.totalFriend = totalFriend;
    }

    /**
     * Refills the existing list in place when there is one, then notifies the whole data set
     * changed.
     */
    public void swap(ArrayList<ContactItem> items) {
        if (this.items != null) {
            this.items.clear();
            this.items.addAll(prepareItems(items));
        } else this.items = prepareItems(items);
        notifyDataSetChanged();
        // The check uses the size of the raw input, markers included, not of the prepared list.
        if (items.size() > 0) {
            // The old decoration is removed first so two sticky-header decorations are never
            // stacked on the view.
            if (headerDecoration != null) {
                recyclerView.removeItemDecoration(headerDecoration);
            }
            headerDecoration = new StickyHeaderDecoration(this);
            // Inserted at decoration index 0 so it is placed before any other decorations.
            recyclerView.addItemDecoration(headerDecoration, 0);
        }

    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
        // view type 3 is the top header row
        if (items.get(position).getViewType() == 3) {
            // A zero-by-zero layout collapses the sticky header for sections whose first row is
            // the top header.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
            holder.headerLayout.setLayoutParams(params);
        } else {
            // Other sections hide the friend count, which only the top header row shows.
            if (holder.countView.getVisibility() != View.GONE) {
                holder.countView.setVisibility(View.GONE);
            }
        }
        holder.titleView.setText(items.get(position).getHeaderTag());
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, final int position) {

        long time = System.currentTimeMillis();

        // Dispatches on the holder's type rather than on the item at position; only type 1 reads
        // items.get(position).
        switch (holder.getHolderType()) {
            case 5:
                SuggestionListHolder suggestionListHolder = (SuggestionListHolder) holder;
                ContactListRecyclerHelper.bindContactIncomingListHolderData(activity, inflater, contacts, suggestionListHolder);
                break;
            case 2:
                RingIdOfficialHolder ringIdOfficialHolder = (RingIdOfficialHolder) holder;
                ContactListRecyclerHelper.bindRingIdOfficialHolderData(activity, (RingIdOfficialHolder) holder);
                break;
            case 1:
                ContactItem contactItem = items.get(position);
                ContactHolder contactHolder = (ContactHolder) holder;
                contactAdapter.setContactListDetails(contactHolder, contactItem, contactItem.getProfile(), position, activity, 0);
                break;
            case 3:
                HeaderHolder headerHolder = (HeaderHolder) holder;
                // The top header row shows the text built from totalFriend, so setTotalFriend must
                // be called before binding for the count to appear.
                headerHolder.friendCountText.setText(getFriendCountText());
                break;
        }
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        final View view = inflater.inflate(R.layout.contacts_header, parent, false);

        return new HeaderViewHolder(view);
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHolder holder = null;
        View view;
        // View types other than 1, 2, 3 and 5 leave holder null.
        switch (viewType) {
            case 2:
                view = inflater.inflate(R.layout.home_ring_id_official_footer_view, parent, false);
                holder = new RingIdOfficialHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.rng_common_contacts_req_single_item2, parent, false);
                holder = new ContactHolder(view);
                break;
            case 5:
                view = inflater.inflate(R.layout.rng_home_contact_incoming_list_layout, parent, false);
                holder = new SuggestionListHolder(view);
                break;
            case 3:
                view = inflater.inflate(R.layout.contact_top_header, parent, false);

                holder = new HeaderHolder(view);

                break;
        }
        return holder;
    }

    /**
     * Holds views from the contacts_header layout, looked up by id once when the holder is
     * created.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView, countView;
        public final LinearLayout headerLayout;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerLayout = itemView.findViewById(R.id.linear_header);
            titleView = itemView.findViewById(R.id.header_title);
            countView = itemView.findViewById(R.id.header_friend_count);
        }
    }
}
