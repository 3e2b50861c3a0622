/*
 * Fills a ListView of chat or group members and works out each row's name, avatar and second line
 * from the best source available, reusing rows through a holder stored in the view tag. For each
 * member, getView checks in order whether it is the signed-in user, a member with a stored friend
 * profile, or an unknown member. Unknown members get a temporary Profile for the default colour.
 * Their name comes from GroupStore in group mode, or from the MemberDTO itself otherwise. The
 * groupMode flag set at construction also decides whether the second line shows last-seen time or
 * the formatted id.
 */
package app.groupchat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.chat.database.GroupStore;
import app.chat.ChatUtils;
import app.friends.UserHelper;

import com.lantazo.baseclasses.Profile;
import com.lantazo.imsdk.MemberDTO;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.widgets.ProfileImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MemberSearchAdapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference, so changes the caller makes show up on the next
     * redraw.
     */
    ArrayList<MemberDTO> members;
    GroupStore nameResolver;
    private boolean groupMode;

    public MemberSearchAdapter(ArrayList<MemberDTO> chatObj,boolean groupMode) {
        this.members = chatObj;
        this.groupMode = groupMode;
        this.nameResolver = new GroupStore();
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the MemberDTO, so callers must look the
        // member up in members themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MemberViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(App.getContext()).inflate(R.layout.search_friend_item, parent, false);
            holder = new MemberViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
            holder.avatarView = (ProfileImageView) convertView.findViewById(R.id.contacts_profileImageView);
            holder.idView = (TextView) convertView.findViewById(R.id.id_tv);

            // Hidden only at inflation, and recycled rows keep it GONE because nothing here shows
            // it again.
            CheckBox checkBox=(CheckBox) convertView.findViewById(R.id.checkBox1);
            checkBox.setVisibility(View.GONE);

            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }

        MemberDTO obj=members.get(position);

        // An unknown member keeps the empty image path, so the avatar falls back to name and
        // colour. For an unknown member in group mode, idStr stays null.
        String name = "", profileImage = "";
        long uid=obj.getMemberIdentity();
        int profileColor = 0;
        String idStr = null;

        // When the member's id equals the signed-in user's table id, the row reads "You (" + full
        // name + ")" and takes its image, colour and id from the user's own profile.
        if (uid== UserHelper.getInstance(App.getContext()).getUserTableId()) {
            name = UserHelper.getInstance(App.getContext()).getUserProfile().getFullName();
            holder.nameView.setText("You (" + name + ")");
            profileImage=UserHelper.getInstance(App.getContext()).getUserProfile().getImagePath();
            profileColor=UserHelper.getInstance(App.getContext()).getUserProfile().getProfileColor();
            idStr = Profile.getNonProfileFormatedUid(UserHelper.getInstance(App.getContext()).getUserIdentity());

        } else{
            if(UserHelper.getInstance(App.getContext()).hasProfile(uid)) {
                profileImage=UserHelper.getInstance(App.getContext()).getFriendProfile(uid).getImagePath();
                profileColor=UserHelper.getInstance(App.getContext()).getFriendProfile(uid).getProfileColor();
                idStr = Profile.getNonProfileFormatedUid(UserHelper.getInstance(App.getContext()).getFriendProfile(uid).getUserIdentity());
                name=UserHelper.getInstance(App.getContext()).getFriendProfile(uid).getFullName();
            }else{
                // a temporary profile only supplies the default color for this member
                Profile p = new Profile();
                p.setUserTableId(uid);
                profileColor=p.getProfileColor();
                // In group mode no id string is produced for an unknown member. Outside group mode
                // the DTO supplies both the name and the ring id, which is turned into a String by
                // appending an empty string.
                if(groupMode){
                    name=nameResolver.getGroupMemberNameByUTId(uid);
                }else{
                    name=obj.getFullName();
                    idStr = Profile.getNonProfileFormatedUid(obj.getRingId()+"");
                }
            }
            // Only the non-self branches reach this line, because the self branch has already set
            // its "You (...)" label.
            holder.nameView.setText(name);
        }

        ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), holder.avatarView, profileImage, name, profileColor);


        // in group mode the id row shows the last seen time instead of the id
        if(groupMode){
            // A seen time of 0 hides the line. Visibility is set on both paths because a recycled
            // row may carry the other state.
            if (obj.getSeenTime() == 0) {
                holder.idView.setText("");
                holder.idView.setVisibility(View.GONE);
            } else {
                holder.idView.setVisibility(View.VISIBLE);
                String timeString = ChatUtils.getLastONlineTime(obj.getSeenTime());
                holder.idView.setText(timeString);
            }
        }else{
            // Outside group mode the id line is hidden when no formatted id was produced, and
            // shown again otherwise, for the same recycling reason.
            if(idStr==null) {
                holder.idView.setVisibility(View.GONE);
            } else {
                holder.idView.setVisibility(View.VISIBLE);
                holder.idView.setText(idStr);
            }
        }

        return convertView;
    }



    private static class MemberViewHolder {
        TextView nameView;
        ProfileImageView avatarView;
        TextView idView;
    }

}
