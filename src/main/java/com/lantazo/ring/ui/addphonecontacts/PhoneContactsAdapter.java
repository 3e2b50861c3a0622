/*
 * Backs the phone contact list with two row types: plain contacts with a checkbox the user toggles
 * to build a selection of numbers, and contacts flagged isRingUser, drawn by
 * ContactListRecyclerHelper from a Profile built on each bind. The selection lives in
 * selectedNumbers, keyed by phone number, so it survives list swaps through changeDataSet; the
 * owner reads and clears it through getSelection. After each tap, updateVisibility reports only
 * changes between an empty and a non-empty selection through VisibilityListener.
 */
package com.lantazo.ring.ui.addphonecontacts;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.ui.ContactListRecyclerHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.ContactItem;
import com.lantazo.ringme.FriendUtils;
import com.lantazo.widgets.ProfileImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class PhoneContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    /**
     * Starts as a copy of the given collection and is replaced wholesale by changeDataSet.
     */
    private ArrayList<PhoneContact> items;
    private HashSet<String> selectedNumbers;
    private final VisibilityListener visibilityListener;
    /**
     * The last value reported to the listener, so repeated taps do not send the same state again.
     */
    private boolean selectionVisible;
    private final ContactListRecyclerHelper contactRenderer;


    public PhoneContactsAdapter(Activity activity, Collection<PhoneContact> items, VisibilityListener visibilityListener) {
        this.activity = activity;
        this.items = new ArrayList<>(items);
        this.visibilityListener = visibilityListener;
        this.contactRenderer = new ContactListRecyclerHelper(activity);
        this.contactRenderer.setOption(2);
        selectedNumbers = new HashSet<>();
    }

    /**
     * Reports only transitions: empty to non-empty sends true, and non-empty to empty sends false.
     * With a null listener the flag is never changed and nothing is reported.
     */
    private void updateVisibility() {
        if (selectedNumbers.size() > 0 && !selectionVisible) {
            if (visibilityListener != null) {
                selectionVisible = Boolean.TRUE;
                visibilityListener.visibilityChanged(Boolean.TRUE);
            }
        }
        if (selectedNumbers.isEmpty() && selectionVisible) {
            if (visibilityListener != null) {
                this.selectionVisible = Boolean.FALSE;
                visibilityListener.visibilityChanged(Boolean.FALSE);
            }
        }
    }


    public interface VisibilityListener {
        void visibilityChanged(boolean visible);
    }

    /**
     * Only swaps the list reference; the caller must notify the adapter, as search does with
     * notifyDataSetChanged.
     */
    public void changeDataSet(ArrayList<PhoneContact> items) {
        this.items = items;
    }

    public PhoneContact getItem(int position) {
        // A position past the end gives null instead of throwing, so callers such as
        // queueVisiblePending null-check the result.
        if (position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        PhoneContact pc = getItem(position);
        // Type 1 for contacts flagged isRingUser and type 0 otherwise; onCreateViewHolder picks
        // the layout from this value.
        if (pc.isRingUser) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns the live set, not a copy, so the caller's clear empties the selection directly.
     */
    public HashSet<String> getSelection() {
        return this.selectedNumbers;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final PhoneContact contact = getItem(position);
        if (holder instanceof ContactViewHolder) {

            final ContactViewHolder viewHolder = (ContactViewHolder) holder;

            viewHolder.nameText.setText(contact.displayName);
            viewHolder.avatar.setColorWithName(FriendUtils.getFirstChOfAllFullName(contact.displayName), contact.syncCount);
            viewHolder.ringIdText.setText(contact.phoneNumber);
            // The listener captures the contact bound here. It toggles that number in the
            // selection, ticks or unticks the box to match, and then reports any change in
            // emptiness.
            viewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedNumbers.contains(contact.phoneNumber)) {
                        selectedNumbers.remove(contact.phoneNumber);
                        viewHolder.checkBox.setChecked(Boolean.FALSE);
                    } else {
                        selectedNumbers.add(contact.phoneNumber);
                        viewHolder.checkBox.setChecked(Boolean.TRUE);
                    }
                    updateVisibility();
                }
            });

            // Holders are recycled, so the checkbox is set from the selection on every bind
            // instead of keeping a previous row's state.
            if (selectedNumbers.contains(contact.phoneNumber)) {
                viewHolder.checkBox.setChecked(Boolean.TRUE);
            } else {
                viewHolder.checkBox.setChecked(Boolean.FALSE);
            }

        } else {
            // Registered-user rows are drawn without a selection checkbox, so they cannot be added
            // to the invite selection here.
            Profile profile = new Profile();
            profile.setUserTableId(contact.utId);
            profile.setUserIdentity(contact.uId);
            profile.setImagePath(contact.profileImageLink);
            profile.setFirstName(contact.ringIdName);
            profile.setPhoneContactName(contact.displayName);
            profile.setMobilePhone(contact.phoneNumber);
            ContactItem contactItem = new ContactItem(null, profile.getFullName(), profile.getMobilePhone(), profile.getImagePath(), Boolean.FALSE, profile, false);
            ContactListRecyclerHelper.ContactHolder holder1 = (ContactListRecyclerHelper.ContactHolder) holder;
            contactRenderer.setContactListDetails(holder1, contactItem, contactItem.getProfile(),
                    position, activity, 0);

        }

        // The position tag is read back by the fragment's queueVisiblePending to find which
        // contacts are on screen.
        holder.itemView.setTag(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 inflates the checkbox row that ContactViewHolder binds. Any other type gets
        // the shared contact row and a ContactListRecyclerHelper.ContactHolder.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.add_phone_contact_item, parent, false);
            return new ContactViewHolder(v);
        }
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rng_common_contacts_req_single_item2, parent, false);
        return new ContactListRecyclerHelper.ContactHolder(v);

    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public ProfileImageView avatar;
        public TextView nameText;
        public TextView ringIdText;
        public CheckBox checkBox;

        public ContactViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            avatar = itemView.findViewById(R.id.rngAllItemUserImage);
            nameText = itemView.findViewById(R.id.rngAllItemUserName);
            ringIdText = itemView.findViewById(R.id.rngAllItemUserRingId);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }


}
