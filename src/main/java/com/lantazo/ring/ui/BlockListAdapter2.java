/*
 * Backs a list of profiles where each row has a checkbox and the list can be narrowed by a name
 * search. The adapter keeps two lists: allProfiles holds every profile, and displayedProfiles
 * holds the rows currently shown. NameFilter builds a filtered list from a snapshot of
 * allProfiles, and publishResults copies that result into displayedProfiles and refreshes the
 * view. getView binds each row from the profile's selected flag and passes checkbox toggles to
 * FriendActionListener as add or remove calls.
 */
package com.lantazo.ring.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.widgets.ProfileImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class BlockListAdapter2 extends BaseAdapter implements Filterable {

    /**
     * Callback for checkbox toggles in getView, receiving the row's user table id together with
     * its profile.
     */
    public interface FriendActionListener{
        void addFriend(long userTableId, Profile profile);
        void removeFriend(long userTableId, Profile profile);
    }

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Unfiltered source that every filter pass reads; it is only replaced through
     * setContactListAdapterData.
     */
    private List<Profile> allProfiles;
    /**
     * Rows the list actually shows; publishResults clears it and refills it in place.
     */
    public List<Profile> displayedProfiles;
    private NameFilter filter;

    private FriendActionListener listener;

    public BlockListAdapter2(Activity activity, List<Profile> connectedProfiles, FriendActionListener listener) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        allProfiles = new ArrayList<>();
        displayedProfiles = new ArrayList<>();

        this.listener = listener;
        // Both lists copy the entries of the given list, so later adds or removes on the caller's
        // list do not change them.
        allProfiles.addAll(connectedProfiles);
        displayedProfiles.addAll(connectedProfiles);

        getFilter();

    }

    @Override
    public int getCount() {
        // Recreates an empty list if the field was set to null, so the count is 0 instead of a
        // NullPointerException.
        if (displayedProfiles == null) {
            displayedProfiles = new ArrayList<>();
        }
        return displayedProfiles.size();
    }

    @Override
    public Object getItem(int location) {
        return displayedProfiles.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so the same profile gets a different id after
        // filtering.
        return position;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new NameFilter();
        }
        return filter;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // New rows are inflated once and their views are cached in a ViewHolder tagged on the row;
        // recycled rows reuse that holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.block_list_item, null, false);
            holder = new ViewHolder();
            holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.rngAllItemRL1);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.friend_picker_select_cb);
            holder.avatar = (ProfileImageView) convertView.findViewById(R.id.rngAllItemUserImage);
            holder.nameText = (TextView) convertView.findViewById(R.id.rngAllItemUserName);
            holder.unblockButton = (Button) convertView.findViewById(R.id.btn_unblock);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Profile profile = displayedProfiles.get(position);

        if (profile.getFullName() != null) {
            holder.nameText.setText(profile.getFullName());
        } else {
            holder.nameText.setText("");
        }

        // The unblock button is always hidden and the checkbox is always shown.
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.unblockButton.setVisibility(View.GONE);

        // Disabled while restoring the checked state so a recycled listener ignores the change
        holder.checkBox.setEnabled(false);

        // The background follows the selection: orange-tinted when selected, white otherwise.
        if (profile.isSelected()) {

            holder.checkBox.setChecked(true);
            holder.rowLayout.setBackgroundResource(R.color.rng_orange_with_white);

        } else {
            holder.checkBox.setChecked(false);
            holder.rowLayout.setBackgroundResource(R.color.rng_white);
        }
        holder.checkBox.setEnabled(true);

        // Each bind replaces the previous listener with one that holds this position's profile. A
        // toggle updates the profile's selected flag before calling the listener, so a later
        // rebind shows the same state.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (holder.checkBox.isEnabled()) {

                    if (isChecked) {
                        profile.setSelected(true);
                        listener.addFriend(profile.getUserTableId(), profile);
                        holder.rowLayout.setBackgroundResource(R.color.rng_orange_with_white);
                    } else {
                        profile.setSelected(false);
                        listener.removeFriend(profile.getUserTableId(), profile);
                        holder.rowLayout.setBackgroundResource(R.color.rng_white);
                    }
                }

            }
        });

        // Trimming the image path means the profile must have a non-null image path.
        ProfileImageUtils.setImageFromProfile(Glide.with(activity), holder.avatar, profile.getImagePath().trim(), profile.getFullName(), profile.getProfileColor());

        return convertView;
    }

    public void setContactListAdapterData(List<Profile> connectedProfiles) {
        // Uses the same lock that the filter holds while copying allProfiles, so a filter pass
        // never sees a half-replaced list. This method does not notify the list view itself.
        synchronized (this) {
            allProfiles.clear();
            displayedProfiles.clear();

            allProfiles.addAll(connectedProfiles);
            displayedProfiles.addAll(connectedProfiles);
        }

    }

    private class NameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence filterString) {
            // Both the query and each name are lowercased, so the match is a case-insensitive
            // substring test; for example, "an" matches "Anna".
            String filterableString = filterString == null ? null : filterString.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // A null or empty query returns every profile.
            if (filterableString != null && filterableString.toString().length() > 0) {
                ArrayList<Profile> filteredItems = new ArrayList<Profile>();

                ArrayList<Profile> tempProfiles = new ArrayList<>();
                // Copies allProfiles under the lock and then scans the copy without holding it.
                synchronized (BlockListAdapter2.this) {
                    tempProfiles.addAll(allProfiles);
                }

                for (int i = 0, l = tempProfiles.size(); i < l; i++) {
                    Profile contact = tempProfiles.get(i);

                    // A profile with a null name never matches a non-empty query.
                    if (contact.getFullName() != null && contact.getFullName().toLowerCase().contains(filterableString)) {
                        filteredItems.add(contact);
                    }
                }

                results.count = filteredItems.size();
                results.values = filteredItems;
            } else {
                synchronized (BlockListAdapter2.this) {
                    // Returns allProfiles itself, not a copy; publishResults only reads from it.
                    results.values = BlockListAdapter2.this.allProfiles;
                    results.count = allProfiles.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence filterString, FilterResults results) {
            // Refills displayedProfiles in place instead of assigning a new list, then tells the
            // view to redraw.
            displayedProfiles.clear();
            displayedProfiles.addAll((ArrayList<Profile>) results.values);
            notifyDataSetChanged();
        }
    }

    private static class ViewHolder {

        TextView nameText;
        ProfileImageView avatar;
        CheckBox checkBox;
        RelativeLayout rowLayout;
        Button unblockButton;

    }
}
