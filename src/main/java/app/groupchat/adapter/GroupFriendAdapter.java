/*
 * Lists friend profiles in a RecyclerView, showing each row's name, avatar and formatted id, and
 * turns a tap into a voice call, a video call or a profile view depending on the mode passed in
 * with the data. Callers hand over a list and a mode through setAdapterData, which copies the
 * profiles into the adapter's own list. onBindViewHolder reads that list, and each click handler
 * reads the shared callMode at tap time. After any tap the RemoveDialogListener is called, so the
 * host can react to the selection.
 */
package app.groupchat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatUtils;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.voicecall.CallStarter;
import com.lantazo.widgets.ProfileImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class GroupFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned by the adapter: setAdapterData copies into it rather than keeping the caller's list,
     * so later edits to the caller's list are not seen here.
     */
    private ArrayList<Profile> profiles;
    private AppCompatActivity activity;
    private RemoveDialogListener removeListener;
    /**
     * Read when a row is clicked, not when it is bound, so a mode set by setAdapterData also
     * applies to rows already on screen.
     */
    private int callMode;

    public GroupFriendAdapter(AppCompatActivity activity, RemoveDialogListener removeListener) {
        this.activity = activity;
        profiles = new ArrayList<Profile>();
        this.removeListener = removeListener;
    }

    private void bindFriendView(TextView nameView, ProfileImageView avatarView, String fullName, String profileUrl, int profileColor) {
        nameView.setText(fullName);
        // Glide is tied to the application context, not the activity, and the name and colour are
        // passed along for the avatar fallback.
        ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), avatarView, profileUrl, fullName, profileColor);
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Uses the holder's current adapter position instead of the position argument, and the
        // click listener later reuses this captured pos to fetch the profile.
        final int pos = holder.getAdapterPosition();
        final long userTableId = profiles.get(pos).getUserTableId();
        final String fullName = profiles.get(pos).getFullName();

        // The cast holds because onCreateViewHolder only ever builds FriendViewHolder rows.
        FriendViewHolder viewHolder = (FriendViewHolder) holder;

        bindFriendView(
                viewHolder.nameView,
                viewHolder.avatarView,
                fullName,
                profiles.get(pos).getImagePath(),
                profiles.get(pos).getProfileColor());

        viewHolder.ringIdView.setText(Profile.getNonProfileFormatedUid(profiles.get(pos).getUserIdentity()));

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1: voice call, 2: video call, otherwise open the friend's profile
                if(callMode==1){
                    CallStarter.startFriendCallActivity(userTableId,fullName,activity);
                }
                else if(callMode==2){
                    CallStarter.startVideoCall(userTableId,fullName,activity);
                }
                else{
                    ChatUtils.openFriendProfile(activity, profiles.get(pos));
                }

                // Runs after every branch, so the host is notified for calls and profile opens
                // alike.
                removeListener.OnRemoveDialog();

            }
        });  
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to parent itself.
        return new FriendViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.group_chat_friend_list, parent, false));
    }

    private static class FriendViewHolder extends RecyclerView.ViewHolder {

        private final ProfileImageView avatarView;
        private final TextView nameView, ringIdView;


        public FriendViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_member_name);
            ringIdView = (TextView) view.findViewById(R.id.tv_grp_member_ring_id);
            avatarView = (ProfileImageView) view.findViewById(R.id.group_member_profile_image);
        }
    }

    /**
     * Replaces the whole list by clear then addAll, so an empty input leaves the adapter with zero
     * rows.
     */
    public void setAdapterData(ArrayList<Profile> _profiles, int callMode) {
        profiles.clear();
        profiles.addAll(_profiles);
        this.callMode=callMode;
    }

    public interface RemoveDialogListener {
        void OnRemoveDialog();
    }

}
