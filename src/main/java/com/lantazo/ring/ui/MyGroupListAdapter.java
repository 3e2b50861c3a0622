/*
 * Shows the user's groups as rows with a name, a member count and a fixed placeholder icon. A tap
 * on a row becomes a request to add a profile's user to that group. The ids it compares come from
 * static fields on AddFriendtoGroupFromProfile and from ServerUrls, so those must be set before a
 * row is tapped. Taps aimed at the official account only show a toast.
 */
package com.lantazo.ring.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.utils.ServerUrls;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.group.GroupInfo;
import app.friends.RequestSender;

import java.util.ArrayList;

class MyGroupListAdapter extends RecyclerView.Adapter<MyGroupListAdapter.GroupViewHolder> {
    /**
     * Stored by reference, not copied, so the caller's later edits to the list show after a notify
     * call.
     */
    private ArrayList<GroupInfo> groups;
    public Context context;
    class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView groupName;
        TextView memberCount;
        ImageView groupIcon;
        RelativeLayout groupItem;
        public GroupViewHolder(View x) {
            super(x);
            groupName = (TextView) x.findViewById(R.id.groupName);
            memberCount = (TextView) x.findViewById(R.id.noOfMembers);
            groupIcon = (ImageView) x.findViewById(R.id.groupIcon);
            groupItem = (RelativeLayout) x.findViewById(R.id.id_groupitem);
        }
    }
    public MyGroupListAdapter(ArrayList<GroupInfo> groups, Context context) {
        this.context = context;
        this.groups = groups;
    }
    @Override
    public int getItemCount() {
        return groups.size();
    }
    @Override
    public void onBindViewHolder(@NonNull final GroupViewHolder holder, final int position) {
        holder.groupName.setText(groups.get(position).getGroupName());
        // Example: a count of 3 shows as "3 members".
        holder.memberCount.setText(groups.get(position).getMemberCount() + " members");
        // Every row gets the same drawable; no per-group image is loaded.
        holder.groupIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.friend_dummy_male));
        // The listener captures position at bind time, so it uses the row's index from its most
        // recent bind.
        holder.groupItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Both branches send the same add request unless the target is the official
                    // account; the super-admin check only changes what is logged.
                    if (groups.get(position).getSuperAdmin().equalsIgnoreCase(AddFriendtoGroupFromProfile.userIdentity)) {
                        ShareHelper.errorLog("MyGroupListAdapter", "UProfile UtID: " + AddFriendtoGroupFromProfile.userId + " " + AddFriendtoGroupFromProfile.userId + " " + ServerUrls.getRingIdOfficialUtid());
                        // The official account's id gets a toast instead of a request.
                        if (AddFriendtoGroupFromProfile.userId != ServerUrls.getRingIdOfficialUtid()) {
                            RequestSender.addToGroupmember(groups.get(position).getGroupId(), AddFriendtoGroupFromProfile.userId);
                        } else {
                            ShareHelper.toastLong(context, "You cant add this user");
                        }
                        ShareHelper.errorLog("MyGroupListAdapter", " I am if");
                    } else {
                        ShareHelper.errorLog("MyGroupListAdapter", " I am else");
                        if (AddFriendtoGroupFromProfile.userId != ServerUrls.getRingIdOfficialUtid()) {
                            RequestSender.addToGroupmember(groups.get(position).getGroupId(), AddFriendtoGroupFromProfile.userId);
                        } else {
                            ShareHelper.toastLong(context, "You cant add this user");
                        }
                    }
                } catch (Exception e) {
                    ShareHelper.errorLog("MyGroupListAdapter", "Error is:" + e.toString());
                }

            }
        });
    }
    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent so its layout params apply, but not attached, because
        // RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_element, parent, false);
        return new GroupViewHolder(v);
    }
}
