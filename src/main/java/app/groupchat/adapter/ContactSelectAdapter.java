/*
 * Shows contacts in a checkbox list and tracks which ones the user picks, for building a group or
 * sharing contacts. The selection lives in three lists kept in step: selectedIds (user table ids),
 * selectedFlags (one flag per row, parallel to profiles) and selectedProfiles, which the callback
 * receives whenever it changes. Call the constructor, then setAdapterData, before any row binds,
 * because binding reads selectedFlags by row position. Tapping a row adds or removes that contact.
 * Existing group members cannot be removed, and outside group mode at most 10 contacts can be
 * picked.
 */
package app.groupchat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.imsdk.MemberDTO;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.widgets.FastScroller;
import com.lantazo.widgets.ProfileImageView;

import app.chat.ChatUtils;
import app.chat.listener.MemberListListener;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ContactSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScroller.SectionTextProvider {

    /**
     * Row data, replaced by reference in setAdapterData; empty until then, so the list shows no
     * rows.
     */
    private ArrayList<Profile> profiles;
    private ArrayList<MemberDTO> memberDtos;
    private ArrayList<Boolean> selectedFlags;
    private ArrayList<Long> selectedIds;
    private ArrayList<Profile> selectedProfiles;
    /**
     * Ids of existing members, filled from memberDtos; a tapped row whose user table id is here
     * cannot be unselected.
     */
    private ArrayList<Long> memberUserIds;
    private MemberListListener callback;
    /**
     * Defaults to true; when false the "added" label is hidden and the 10-contact limit applies.
     */
    private boolean isGroupMode = true;

    public ContactSelectAdapter(ArrayList<Long> selectedIds, MemberListListener callback, ArrayList<MemberDTO> memberDTOS) {
        // Every list starts empty; selectedIds and memberDtos are then replaced by the arguments.
        initLists();
        // ArrayList.clone makes a shallow copy, so taps change this adapter's list and not the
        // caller's.
        this.selectedIds = (ArrayList<Long>) selectedIds.clone();
        this.callback = callback;
        this.memberDtos = memberDTOS;
    }

    /**
     * Includes ids passed to the constructor, not only ids picked in this list.
     */
    private int getSelectedCount() {
        return selectedIds.size();
    }

    private void initLists() {
        selectedIds = new ArrayList<>();
        memberDtos = new ArrayList<>();
        profiles = new ArrayList<>();
        selectedFlags = new ArrayList<>();
        selectedProfiles = new ArrayList<>();
        memberUserIds = new ArrayList<>();


    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_member_list, parent, false);
        return new ContactViewHolder(view);
    }


    /**
     * Returns the live internal list, so later taps show up in it.
     */
    public ArrayList<Long> getMSelectedIdList() {
        return selectedIds;
    }

    @Override
    public String getTextForPosition(int position) {
        // The fast-scroller label is the first character of the full name. An empty name gives an
        // empty label, and a null name throws here.
        String fullName = profiles.get(position).getFullName();
        return fullName.isEmpty() ? "" : fullName.substring(0, 1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ContactViewHolder mHolder = (ContactViewHolder) holder;
        // The click handler reads the position back from this tag when the row is tapped.
        mHolder.itemView.setTag(position);
        ShareHelper.debugLog("GROUP_LOG", "onBindViewHolder onClick>>>>" + selectedFlags.get(position) + ":position:" + position);
        if (selectedFlags.get(position)) {
            mHolder.checkBox.setChecked(true);
        } else {
            mHolder.checkBox.setChecked(false);
        }

        // The "added" label follows the row's flag only in group mode.
        if (isGroupMode) {
            if (selectedFlags.get(position))
                mHolder.addedView.setVisibility(View.VISIBLE);
            else
                mHolder.addedView.setVisibility(View.GONE);
        } else {
            mHolder.addedView.setVisibility(View.GONE);
        }

        Profile profile = profiles.get(position);
        mHolder.nameView.setText(profile.getFullName());
        mHolder.ringIdView.setText(Profile.getNonProfileFormatedUid(profile.getUserIdentity()));

        ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), mHolder.imageView, profile.getProfileImageWithProperCheck(), profile.getFullName(), profile.getProfileColor());

        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag();


                // A checked box means the row is already selected, so this tap removes it; an
                // unchecked box means the tap adds it.
                boolean isChecked = mHolder.checkBox.isChecked();
                ShareHelper.debugLog("GROUP_LOG", "onClick>>>>" + selectedFlags.get(position) + ":isChecked:" + isChecked);
                if (isChecked) {
                    // existing group members cannot be unselected
                    if (memberUserIds.contains(profiles.get(position).getUserTableId())) {
                        Toast.makeText(App.getContext(), R.string.group_member_remove, Toast.LENGTH_SHORT).show();
                        mHolder.checkBox.setChecked(true);
                    } else {
                        // The id is boxed, so this removes the first matching value rather than an
                        // index.
                        selectedIds.remove(profiles.get(position).getUserTableId());
                        selectedProfiles.remove(profiles.get(position));
                        if (callback != null) {
                            callback.addMemBer(selectedProfiles, "OnCheckedChangeListener else");
                        }
                        // Removing and reinserting at the same index replaces the flag and keeps
                        // selectedFlags the same length as profiles.
                        selectedFlags.remove(position);
                        selectedFlags.add(position, false);
                        notifyDataSetChanged();
                        callback.setCount(getSelectedCount());
                    }


                } else {
                    // Example: with 10 ids already selected, the eleventh tap shows the limit
                    // message with 10 filled into the string resource and selects nothing.
                    if (!isGroupMode && selectedIds.size() >= 10) {
                        String toastMsg = App.getContext().getResources().getString(R.string.share_contact_limit);
                        String formattedStr = String.format(toastMsg, 10);
                        Toast.makeText(App.getContext(), formattedStr, Toast.LENGTH_SHORT).show();
                    } else {
                        selectedIds.add(profiles.get(position).getUserTableId());
                        selectedProfiles.add(profiles.get(position));
                        if (callback != null) {
                            callback.addMemBer(selectedProfiles, "OnCheckedChangeListener");
                        }
                        selectedFlags.remove(position);
                        selectedFlags.add(position, true);
                        callback.setCount(getSelectedCount());
                    }
                    // Runs whether the add succeeded or was refused, so every row redraws from
                    // selectedFlags.
                    notifyDataSetChanged();
                }

            }
        });

    }

    public void setAdapterData(ArrayList<Profile> profiles, boolean setSecondAdapterData) {
        this.profiles = profiles;

        // Rebuilds one flag per profile from selectedIds. Example: if ids {4, 9} are selected and
        // the profiles have ids 9, 2, 4, the flags are true, false, true.
        selectedFlags.clear();
        for (int i = 0; i < this.profiles.size(); i++) {
            if (selectedIds.contains(this.profiles.get(i).getUserTableId()))
                selectedFlags.add(true);
            else
                selectedFlags.add(false);
        }
        // Each call with false appends the members again, so memberUserIds and selectedProfiles
        // gain duplicate entries when it runs more than once.
        if (!setSecondAdapterData) {
            for (MemberDTO dto : memberDtos) {
                // A member's identity is stored here and later compared with a row's user table
                // id.
                memberUserIds.add(dto.getMemberIdentity());
                Profile profile = ChatUtils.getFriendProfileForImage(dto.getMemberIdentity(), dto.getFullName(), dto.getRingId() + "");
                selectedProfiles.add(profile);
            }
            callback.addMemBer(selectedProfiles, "setContactListAdapterData");

        }


    }

    public void setIsForGroup(boolean isForGroup) {
        this.isGroupMode = isForGroup;
    }

    /**
     * Holds the row views from group_chat_member_list so they are looked up once per holder.
     */
    private static class ContactViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final TextView ringIdView;
        private final TextView addedView;
        private final ProfileImageView imageView;
        private final CheckBox checkBox;

        public ContactViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_grp_member_name);
            ringIdView = itemView.findViewById(R.id.tv_grp_member_ring_id);
            addedView = itemView.findViewById(R.id.tv_grp_member_added);
            imageView = itemView.findViewById(R.id.profile_image_grp_member);
            checkBox = itemView.findViewById(R.id.chk_member);
        }
    }
}
