/*
 * Binds group members into RecyclerView rows that show the name, photo, friendship icon and role,
 * and lets an admin expand one row to reach actions for that member. expandedIdentity and
 * selectedHolder together track the single expanded row: changeHiddenLayoutVisibilty updates them
 * on each tap, and onBindViewHolder re-applies them as holders are recycled. Permissions compare
 * the viewer's identity from UserHelper with ringidSuperAdmin and the imaAdmin flag, which callers
 * set through the setters. The edit and remove buttons send RequestSender calls for groupId; a
 * removal must first be confirmed in a dialog and needs a network connection.
 */
package com.lantazo.ring.profile.ui.contactrequests;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.group.GroupMember;
import com.lantazo.ring.ui.group.NewGroupMemberShow;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.FriendUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.widgets.ProfileImageView;

import com.bumptech.glide.Glide;

import app.friends.RequestSender;
import app.friends.UserHelper;

import java.util.ArrayList;

public class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberAdapter.MemberViewHolder> {
    /**
     * Identity of the group's super admin, compared case-insensitively with the identities of
     * members and the viewer.
     */
    public String ringidSuperAdmin;
    public boolean imaAdmin;
    public Activity activity;
    private ArrayList<GroupMember> members;
    /**
     * Identity of the one expanded member, or null when every row is collapsed.
     */
    public String expandedIdentity = null;
    /**
     * Holder that currently shows the expanded panel; onBindViewHolder reassigns it when the
     * expanded member is rebound into a different holder.
     */
    public GroupMemberAdapter.MemberViewHolder selectedHolder;
    private long groupId;

    public GroupMemberAdapter(ArrayList<GroupMember> members, Activity activity, long groupId) {
        this.members = members;
        this.activity = activity;
        this.groupId = groupId;
    }

    /**
     * Tapping the expanded member's row collapses it and clears both fields. Tapping any other row
     * collapses the previous holder through resetSearchHolder and then expands this one. Example:
     * with A expanded, a tap on B hides A's panel and sets expandedIdentity to B. This relies on
     * selectedHolder being set whenever expandedIdentity is.
     */
    public synchronized void changeHiddenLayoutVisibilty(GroupMemberAdapter.MemberViewHolder holder, String userIdentity) {
        if (expandedIdentity != null && expandedIdentity.equalsIgnoreCase(userIdentity)) {
            selectedHolder.visibleLayout.setVisibility(View.VISIBLE);
            selectedHolder.invisibleLayout.setVisibility(View.GONE);
            expandedIdentity = null;
            selectedHolder = null;
        } else {
            resetSearchHolder();
            expandedIdentity = userIdentity;
            selectedHolder = holder;
            holder.invisibleLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public String getRingidSuperAdmin() {
        return ringidSuperAdmin;
    }

    public boolean isImaADmin(){
        return imaAdmin;
    }

    /**
     * Only hides the panel; the caller replaces or clears expandedIdentity.
     */
    public void resetSearchHolder() {
        if (selectedHolder != null) {
            selectedHolder.visibleLayout.setVisibility(View.VISIBLE);
            selectedHolder.invisibleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the contents of the held list in place and keeps the same list reference; no change
     * notification is sent here.
     */
    public void setDataofMemberList(ArrayList<GroupMember> members) {
        if (this.members != null && this.members.size() > 0) {
            this.members.clear();
        }
        this.members.addAll(members);
    }

    public void setImaADmin(boolean imaADmin){
        this.imaAdmin = imaADmin;
    }

    public void setRingidSuperAdmin(String ringidSuperAdmin) {
        this.ringidSuperAdmin = ringidSuperAdmin;
    }

    /**
     * Fills a recycled holder for one member. The click listeners are created on every bind so
     * that each one captures this row's member and holder.
     */
    @Override
    public void onBindViewHolder(GroupMemberAdapter.MemberViewHolder holder, int position) {
        GroupMember member = members.get(position);
        if (member != null) {
            Profile profile = new Profile();
            holder.nameText.setText(member.getFullName());
            holder.contactNameText.setText(member.getFullName());

            String imagesrc = member.getUrlImage();
            String imagePath = "";
            // Only a non-empty URL goes through Profile.setImagePath; otherwise an empty path is
            // passed along with the first name and the colour.
            if (imagesrc != null && !imagesrc.equalsIgnoreCase("")) {
                profile.setImagePath(imagesrc);
                imagePath = profile.getImagePath();
            }
            int bgColor = Profile.getProperProfileColor(member.getUtId(), member.getUserIdentity());
            ProfileImageUtils.setImageFromProfile(Glide.with(activity), holder.profileImage,
                    imagePath, member.getFirstName(), bgColor);

            // Three cases: the viewer's own row hides the friend icon; a member with a stored
            // profile gets an icon chosen by friendship status and no click action; anyone else
            // gets an add-friend icon that sends a friend update for the member's table id.
            if (UserHelper.getInstance(activity).isMySelf(member.getUserIdentity())) {
                holder.friendIcon.setVisibility(View.GONE);
            } else if (UserHelper.getInstance(activity).hasProfile(member.getUserIdentity())) {
                holder.friendIcon.setVisibility(View.VISIBLE);
                Profile present_profile = UserHelper.getInstance(activity).getFriendProfile(member.getUserIdentity());
                holder.friendIcon.setOnClickListener(null);
                // Status values other than 1, 2 and 3 leave whatever icons the recycled holder
                // already showed.
                if (present_profile.getFriendShipStatus() == 1) {
                    holder.friendIcon.setImageResource(R.drawable.default_add_user);
                    holder.ringInfoIcon.setImageResource(R.drawable.default_add_user);
                } else if (present_profile.getFriendShipStatus() == 3) {
                    holder.friendIcon.setImageResource(R.drawable.rng_friend_icon2);
                    holder.ringInfoIcon.setImageResource(R.drawable.rng_friend_icon2);
                } else if (present_profile.getFriendShipStatus() == 2) {
                    holder.friendIcon.setImageResource(R.drawable.rng_fr_req_sent);
                    holder.ringInfoIcon.setImageResource(R.drawable.rng_fr_req_sent);
                }
            } else {
                holder.friendIcon.setImageResource(R.drawable.rng_add_friend);
                holder.friendIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FriendUtils.sendAddFriendUpdate("", member.getUserTableId(), activity);
                    }
                });
                holder.ringInfoIcon.setImageResource(R.drawable.rng_add_friend);
            }

            // The role label checks NewGroupMemberShow.superAdminIdentity, not ringidSuperAdmin,
            // and for the super admin the edit button background is left as it was.
            if (member.getUserIdentity().equalsIgnoreCase(NewGroupMemberShow.superAdminIdentity)) {
                holder.typeLabel.setText("Super Admin");
            } else {
                if (member.getAdmin()) {
                    holder.typeLabel.setText("Admin");
                    holder.editButton.setBackgroundResource(R.drawable.group_cancel_admin);
                } else {
                    holder.editButton.setBackgroundResource(R.drawable.group_admin_button);
                    holder.typeLabel.setText("Member");
                }
            }
            // The viewer's identity, read once per bind and captured by the click listeners below.
            final String userIdentity = UserHelper.getInstance(activity).getUserIdentity();

            // Holders are recycled, so the panel is shown only for the member that is expanded.
            boolean expanded = expandedIdentity != null && expandedIdentity.equalsIgnoreCase(member.getUserIdentity());
            holder.invisibleLayout.setVisibility(expanded ? View.VISIBLE : View.GONE);
            if (expanded) {
                selectedHolder = holder;
            }

            // Rows expand only when the viewer is the super admin or an admin and the member is
            // neither the viewer nor the super admin. Example: an admin viewing a plain member
            // gets the toggle, but on their own row or the super admin's row both listeners are
            // cleared.
            if ((userIdentity.equalsIgnoreCase(getRingidSuperAdmin())|| isImaADmin()) && !(userIdentity.equalsIgnoreCase(member.getUserIdentity()) || member.getUserIdentity().equalsIgnoreCase(getRingidSuperAdmin()))) {
                holder.visibleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeHiddenLayoutVisibilty(holder, member.getUserIdentity());
                    }
                });
                holder.invisibleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the open panel hides it directly and leaves expandedIdentity and
                        // selectedHolder unchanged.
                        if (holder.invisibleLayout.getVisibility() == View.VISIBLE) {
                            holder.invisibleLayout.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                holder.visibleLayout.setOnClickListener(null);
                holder.invisibleLayout.setOnClickListener(null);
            }

            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the super admin can send the admin change, and anyone else gets a
                    // toast. Exceptions from the request are ignored.
                    if (userIdentity.equalsIgnoreCase(getRingidSuperAdmin())) {
                        try {

                            RequestSender.changeAdminRequest(member, groupId);
                        } catch (Exception e) {
                        }
                    } else {
                        ShareHelper.toastShort(activity.getApplicationContext(), "Sorry you are not super admin");
                    }
                }
            });

            holder.leaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Plain members get no response. An admin who is not the super admin is
                    // stopped with a toast when the target is also an admin.
                    if (userIdentity.equalsIgnoreCase(getRingidSuperAdmin()) || isImaADmin()) {

                        if (!userIdentity.equalsIgnoreCase(getRingidSuperAdmin()) && member.getAdmin()) {
                            ShareHelper.toastShort(activity.getApplicationContext(), activity.getResources().getString(R.string.not_super_admin));
                            return;
                        }

                        String msgToShow = activity.getResources().getString(R.string.remove_member);
                        String msgPrompt = activity.getResources().getString(R.string.remove_member_message);
                        msgPrompt += " " + member.getFirstName();

                        View.OnClickListener onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The removal request is sent only when a network connection is
                                // present; otherwise a toast asks the user to connect.
                                if (NetworkUtils.isConnectedToInternet(activity)) {
                                    try {
                                        RequestSender.remove_member(member.getUserTableId(), groupId);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    ShareHelper.toastShort(activity, activity.getString(R.string.connect_internet));
                                }
                            }
                        };
                        // Its body is empty, so choosing No sends nothing.
                        View.OnClickListener cancelClick = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        };
                        DialogUtils.showDialogWithDoubleBtn(activity, msgToShow, msgPrompt, "Yes", "No", onClickListener, cancelClick, false);
                    }
                }
            });
        }

    }


    @Override
    public GroupMemberAdapter.MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mainHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_myfeed_expandlist_child_member_item, parent, false);
        return new GroupMemberAdapter.MemberViewHolder(mainHolder);
    }

    /**
     * Holds the row's views, looked up once by id from book_myfeed_expandlist_child_member_item.
     * visibleLayout takes the expand tap, and invisibleLayout is the panel that is toggled open.
     */
    public static class MemberViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout visibleLayout;
        public RelativeLayout invisibleLayout;

        TextView typeLabel;
        public ProfileImageView profileImage;
        public TextView nameText;
        public TextView contactNameText;
        public ImageView friendIcon;
        public ImageView ringInfoIcon;
        public ImageView leaveButton;
        public ImageView editButton;


        public MemberViewHolder(View view) {
            super(view);
            profileImage = (ProfileImageView) view.findViewById(R.id.book_group_member_image);
            nameText = (TextView) view.findViewById(R.id.book_group_member_name);
            friendIcon = (ImageView) view.findViewById(R.id.book_group_isFriend);
            typeLabel = (TextView) view.findViewById(R.id.book_group_member_type);
            leaveButton = (ImageView) view.findViewById(R.id.menu_leave_group);
            editButton = (ImageView) view.findViewById(R.id.menu_edit_group);
            ringInfoIcon = (ImageView) view.findViewById(R.id.rngGroupHolderRingInfo);
            contactNameText = (TextView) view.findViewById(R.id.rngGroupHolderContactItemUserName);
            invisibleLayout = (RelativeLayout) view.findViewById(R.id.book_group_member_invisible_LR);
            visibleLayout = (RelativeLayout) view.findViewById(R.id.book_group_member_visible_LR);
        }


    }
}
