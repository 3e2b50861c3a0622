/*
 * Shows contact items in a RecyclerView using ContactListRecyclerHelper holders, with the viewer's
 * Profile given both to the helper as its role profile and to each bind call. Items are only
 * appended, through addDataWithNotify, and notifyDtoChange redraws one that is already present.
 * Only view type 1 has a layout and a bind path here.
 */
package com.lantazo.ring.profile.ui.contactrequests;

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

import java.util.ArrayList;

public class CommonContactsAdapter extends RecyclerView.Adapter<ContactListRecyclerHelper.BaseHolder> {

    private final Activity activity;
    private LayoutInflater inflater;
    private ArrayList<ContactItem> items;
    /**
     * Set up in the constructor with the update listener and role profile before any row is
     * created.
     */
    ContactListRecyclerHelper contactHelper;

    private Profile profile;

    public CommonContactsAdapter(Activity activity, Profile profile, UiUpdateListener updateListener) {
        this.activity = activity;
        this.profile = profile;

        contactHelper = new ContactListRecyclerHelper(activity);
        contactHelper.setOnListItemUIUpdateListener(updateListener);
        contactHelper.setRoleProfile(profile);
        inflater = LayoutInflater.from(activity);
        items = new ArrayList<>();
    }

    /**
     * Appends and reports just the new range, e.g. with 10 present and 4 new, positions 10 to 13
     * are reported as inserted.
     */
    public void addDataWithNotify(ArrayList<ContactItem> tempItem) {
        int start = items.size();
        items.addAll(tempItem);

        notifyItemRangeInserted(start, tempItem.size());
    }

    /**
     * Does not replace the stored element; it rebinds the row of the first equal item and returns
     * false when none matches.
     */
    public boolean notifyDtoChange(ContactItem itemChange) {
        int index = items.indexOf(itemChange);
        if (index != -1) {
            notifyItemChanged(index);
            return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(ContactListRecyclerHelper.BaseHolder holder, int position) {


        // Binds by the holder's own type; holders of any type other than 1 are left unbound.
        switch (holder.getHolderType()) {


            case 1:

                ContactItem item = items.get(position);

                ContactListRecyclerHelper.ContactHolder contactHolder = ((ContactListRecyclerHelper.ContactHolder) holder);
                ContactListRecyclerHelper.setContactListDetailsOnlyFollow("ContactsRecyclerAdapter", activity, contactHolder, item.getProfile(), profile,0);

        }

    }

    @Override
    public ContactListRecyclerHelper.BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ContactListRecyclerHelper.BaseHolder holder = null;

        // Any viewType other than 1 returns a null holder.
        switch (viewType) {

            case 1: {
                View itemView = inflater.inflate(R.layout.rng_common_contacts_req_single_item2, parent, false);
                holder = new ContactListRecyclerHelper.ContactHolder(itemView);
            }
            break;

        }

        return holder;
    }

}
