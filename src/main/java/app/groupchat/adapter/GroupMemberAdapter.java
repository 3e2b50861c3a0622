/*
 * Lists the members chosen for a group, each with a name and an avatar, and passes row taps back
 * to the screen. setAdapterData copies the given profiles into the adapter's own list.
 * onBindViewHolder draws each profile through bindMember, sends close-button taps to the
 * OnRemoveMemberListener, and opens the tapped member's profile using the stored activity.
 */
package app.groupchat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.widgets.ProfileImageView;

import app.chat.ChatUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class GroupMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned by the adapter: setAdapterData copies into it, so later changes to the caller's list
     * do not show here.
     */
    private ArrayList<Profile> members;
    private AppCompatActivity activity;
    private OnRemoveMemberListener removeListener;

    public GroupMemberAdapter(AppCompatActivity activity, OnRemoveMemberListener removeListener) {
        this.activity = activity;
        this.members = new ArrayList<>();
        this.removeListener = removeListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_group_member, parent, false);
        return new GroupMemberViewHolder(view);
    }

    /**
     * Sets the name text and loads the avatar with Glide on the application context; the name and
     * colour are also handed to the image helper along with the path.
     */
    private void bindMember(TextView name, ProfileImageView avatar, String memberName, String imagePath, int profileColor) {
        name.setText(memberName);
        ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), avatar, imagePath, memberName,profileColor);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    /**
     * Does not notify the RecyclerView, so the new rows appear only after the adapter is notified.
     */
    public void setAdapterData(ArrayList<Profile> members) {
        this.members.clear();
        this.members.addAll(members);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        GroupMemberViewHolder finalHolder = (GroupMemberViewHolder) holder;
        bindMember(finalHolder.nameView, finalHolder.profileImageView,
                members.get(position).getFullName(), members.get(position).getImagePath(),members.get(position).getProfileColor());
        finalHolder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback carries no arguments, so the row or member behind the tap is not
                // passed along.
                removeListener.OnRemoveMember();
            }
        });
        finalHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the profile of the member at the position this row was bound with.
                ChatUtils.openFriendProfile(activity, members.get(position));
            }
        });
    }

    /**
     * Implemented by the owning screen to react to a close-button tap on any row.
     */
    public interface OnRemoveMemberListener {
        public void OnRemoveMember();
    }

    private static class GroupMemberViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final ProfileImageView profileImageView;
        private final ImageView closeButton;

        public GroupMemberViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.text_view_name_group_member);
            profileImageView = itemView.findViewById(R.id.profile_image_view_create_group_member);
            closeButton = itemView.findViewById(R.id.image_view_close);
        }
    }
}
