/*
 * Shows mixed search results in a RecyclerView with two kinds of row, picked per item by
 * ContactItem.getViewType: type 1 for contacts and type 4 for pages. Binding is handed to
 * ContactListRecyclerHelper, either through a configured helper instance or through its static
 * methods, using the role profile and role type given at construction. The adapter keeps its own
 * copy of the items, and setAllSearch caps the visible count at five.
 */
package com.lantazo.ring.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.ui.ContactListRecyclerHelper;
import com.lantazo.ring.ui.UiUpdateListener;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.ContactItem;
import com.lantazo.utils.AppUtils;

import java.util.ArrayList;

public class GeneralSearchAdapter extends RecyclerView.Adapter<ContactListRecyclerHelper.BaseHolder> {
    private static String tag = "GeneralSearchAdapter";

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Owned copy of the results; later changes to the caller's list do not affect it.
     */
    private ArrayList<ContactItem> items = new ArrayList<>();

    /**
     * When true, getItemCount reports at most five rows.
     */
    private boolean allSearch = false;

    /**
     * Helper instance configured once in the constructor and used for full contact-row binding.
     */
    ContactListRecyclerHelper searchHelper;

    private Profile roleProfile;
    private int roleType;

    public GeneralSearchAdapter(Activity act, ArrayList<ContactItem> searchedContacts, Profile profile, int roleType, UiUpdateListener listener) {
        activity = act;
        // A null list leaves the adapter empty.
        if (searchedContacts != null) items.addAll(searchedContacts);

        this.roleProfile = profile;
        this.roleType = roleType;

        // The listener, option and role profile must be set before the first bind, since the
        // helper uses them when filling rows.
        searchHelper = new ContactListRecyclerHelper(activity);
        searchHelper.setOnListItemUIUpdateListener(listener);
        searchHelper.setOption(3);
        searchHelper.setRoleProfile(profile);

        inflater = LayoutInflater.from(activity);
    }

    /**
     * The index is taken on the calling thread right after the add; the notification is posted to
     * the UI thread.
     */
    public void addItem(Object data) {
        items.add((ContactItem) data);
        final int insertedPos = items.size() - 1;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyItemInserted(insertedPos);
            }
        });
    }

    /**
     * Notifies directly, so this must be called on the UI thread.
     */
    public void addNewItems(ArrayList<ContactItem> tempList) {
        int pos = items.size();
        items.addAll(tempList);
        notifyItemRangeInserted(pos, tempList.size());
    }

    @Override
    public int getItemCount() {
        // For example, 12 items with allSearch set report 5, and 3 items report 3.
        if (items != null)
            if (allSearch) {
                if (items.size() <= 5)
                    return items.size();
                else
                    return 5;
            } else {
                return items.size();
            }
        else
            return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The row kind comes from the item, and onBindViewHolder later reads it back from the
        // holder.
        ContactItem contactItem = items.get(position);
        return contactItem.getViewType();
    }

    public void notifyList(ArrayList<ContactItem> list, boolean isForAllSearch) {
        int notifSize = items.size();
        // The old rows are cleared and reported removed before the new ones are added, so
        // RecyclerView sees a removal followed by an insertion; a null list leaves the adapter
        // empty.
        items.clear();
        if (notifSize > 0) notifyItemRangeRemoved(0, notifSize);

        if (list != null) {
            items.addAll(list);
            notifSize = items.size();
            if (notifSize > 0) notifyItemRangeInserted(0, notifSize);
        }
    }

    public void removeItem(Object data) {
        final int position = items.indexOf(data);
        items.remove(data);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // -1 means the item was absent, so nothing is notified.
                if (position != -1) notifyItemRemoved(position);
            }
        });
    }

    public void setAllSearch(boolean isAll) {
        // Takes effect the next time RecyclerView asks for the item count.
        allSearch = isAll;
    }

    /**
     * Updates only the first row whose profile has this user table id and rebinds it; synchronized
     * on the adapter.
     */
    public synchronized void updateFollowStatus(long followingUtId, boolean isFollow) {
        for (int i = 0; i < items.size(); i++) {
            ContactItem contactItem = items.get(i);
            if (contactItem.getProfile() != null && contactItem.getProfile().getUserTableId() == followingUtId) {
                contactItem.getProfile().setFollowerFlag(isFollow);
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void updateItem(Object data) {
        final int position = items.indexOf(data);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public void onBindViewHolder(ContactListRecyclerHelper.BaseHolder holder, final int position) {
        // The kind is read from the holder, which onCreateViewHolder built for this view type.
        int viewType = holder.getHolderType();
        switch (viewType) {
            case 1: {
                ContactItem contactItem = items.get(position);
                ContactListRecyclerHelper.ContactHolder contactHolder = (ContactListRecyclerHelper.ContactHolder) holder;

                // Full contact details are bound only in the listed app types and only when both
                // the role profile and the row's profile are default users; otherwise just the
                // follow controls are bound.
                if ((AppUtils.isAppTypeRingIdPro() || AppUtils.isAppTypeAgent() || AppUtils.isAppTypeVendor())
                        && (roleProfile.isDefualtUser() && contactItem.getProfile().isDefualtUser())) {
                    searchHelper.setContactListDetails(contactHolder, contactItem, contactItem.getProfile(), position, activity, roleType);
                } else {
                    ContactListRecyclerHelper.setContactListDetailsOnlyFollow(tag,
                            activity, contactHolder, contactItem.getProfile(), roleProfile, roleType);
                }
                break;
            }

            case 4:
                ContactItem contactItem = items.get(position);
                ContactListRecyclerHelper.PageSearchHolder pageSearchHolder = (ContactListRecyclerHelper.PageSearchHolder) holder;
                ContactListRecyclerHelper.bindPageSearchHolderData(tag, activity,
                        pageSearchHolder, contactItem, roleProfile, roleType);
                break;
        }
    }

    @Override
    public ContactListRecyclerHelper.BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 1 or 4 leaves this null.
        ContactListRecyclerHelper.BaseHolder holder = null;
        switch (viewType) {

            case 1: {
                View itemView = inflater.inflate(R.layout.rng_common_contacts_req_single_item2, parent, false);
                holder = new ContactListRecyclerHelper.ContactHolder(itemView);
                break;
            }

            case 4: {
                View itemView = inflater.inflate(R.layout.pages_search_single_item, parent, false);
                holder = new ContactListRecyclerHelper.PageSearchHolder(itemView);
                break;
            }
        }
        return holder;
    }
}
