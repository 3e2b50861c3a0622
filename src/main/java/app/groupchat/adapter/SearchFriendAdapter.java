/*
 * Lists friend search results with each friend's online state, device and status text. Status
 * arrives through addUserStatus (from JSON) or addUserStatusFromFriend and is stored in three
 * concurrent maps keyed by user table id. onBindViewHolder reads those maps by each profile's id.
 * The text markers "2" and "40" are turned into the localized "online" and "do not disturb"
 * strings at bind time. Unless showAll is set, only the first five profiles are shown, and the
 * signed-in user's row is labelled as "you".
 */
package app.groupchat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.widgets.ProfileImageView;

import app.chat.ChatHelper;
import app.chat.ChatUtils;

import app.friends.UserHelper;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendAdapter extends RecyclerView.Adapter<SearchFriendAdapter.SearchFriendViewHolder> {

    /**
     * Status codes seen here: 2 shows the device icon, 40 shows the do-not-disturb icon, and any
     * other value hides the icon.
     */
    private Map<Long, Integer> statusCodes;
    private Map<Long, Integer> deviceTypes;
    private Map<Long, String> statusTexts;
    private ArrayList<Profile> profiles;
    private boolean showAll = false;

    private OnItemClickListener listener;

    public SearchFriendAdapter(ArrayList<Profile> profiles, OnItemClickListener listener) {
        this.profiles = profiles;
        this.statusCodes = new ConcurrentHashMap<>();
        this.deviceTypes = new ConcurrentHashMap<>();
        this.statusTexts = new ConcurrentHashMap<>();
        this.listener = listener;
    }

    /**
     * Reads the keys in order, and a missing or non-integer key throws and stops the reading
     * early. Later fields then keep their defaults. "mood" is optional. The entry is still stored,
     * and if "futId" is missing it goes under id 0.
     */
    public void addUserStatus(JSONObject jsonObject) {
        // Defaults used when reading stops early: device 0, status 3 and empty text.
        Integer isMode = null;
        Integer device = 0;
        long tableID = 0;
        Integer status = 3;
        String text = "";

        try {
            // optLong yields 0 when the key is absent, so this line never throws.
            text = ChatUtils.getLastONlineTime(jsonObject.optLong(ApiKeys.lot));
            tableID = jsonObject.getLong("futId");
            status = jsonObject.getInt(ApiKeys.personalSyncCode);
            isMode = jsonObject.has("mood") ? jsonObject.getInt("mood") : null;
            device = jsonObject.getInt(ApiKeys.device);
            // The last-online text becomes the "2" marker only if every earlier read succeeded. If
            // device is missing, status stays 2 but the text stays the last-online value.
            if (status == 2) {
                text = "2";
            }
        } catch (JSONException e) {

        }

        // a "do not disturb" mood overrides the sync status
        if (isMode != null && isMode == 2) {
            // Example: a JSON object with futId 7, sync code 2, mood 2 and device 1 stores status
            // 40 and text "40", so the row shows the do-not-disturb icon and string.
            status = 40;
            text = "40";
        }

        statusCodes.put(tableID, status);
        deviceTypes.put(tableID, device);
        statusTexts.put(tableID, text);
        // Every update redraws the list.
        notifyDataSetChanged();
    }

    public void addUserStatusFromFriend(long userTableId, int status, int deviceType, String lot) {

        // ConcurrentHashMap rejects null values, so a null text is stored as empty.
        if (lot == null) {
            lot = "";
        }
        statusCodes.put(userTableId, status);
        deviceTypes.put(userTableId, deviceType);
        statusTexts.put(userTableId, lot);
        // Redraws only once the map holds at least as many ids as there are profiles. Example:
        // with 8 profiles, the first 7 distinct ids are stored silently and the 8th triggers the
        // redraw.
        if(statusCodes.size()>=profiles.size()){
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Example: with 7 profiles this returns 5, or 7 when showAll is set; with 3 it returns 3.
        if (showAll) {
            return profiles.size();
        }
        if (profiles.size() > 5) {
            return 5;
        }
        return profiles.size();
    }

    /**
     * Does not redraw by itself; the count changes on the next refresh.
     */
    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    @Override
    public void onBindViewHolder(final SearchFriendViewHolder holder, final int position) {
        Profile profile = profiles.get(position);
        // Recycled holders may have hidden the id line, so each bind starts it visible.
        holder.uidView.setVisibility(View.VISIBLE);
        String imagePathForUpdate = "";
        String nameForUpdate = "";
        String displayName= null;
        String profileImage= "";
        long userTableId = profile.getUserTableId();
        // The signed-in user's row shows the "you" string with their own name, their own image
        // path, and no id line.
        if (userTableId == UserHelper.getInstance(App.getContext()).getUserTableId()) {
            nameForUpdate = UserHelper.getInstance(App.getContext()).getUserProfile().getFullName();
            displayName = App.getContext().getString(R.string.you) + "(" + nameForUpdate+ ")";
            holder.nameView.setText(displayName);
            imagePathForUpdate = UserHelper.getInstance(App.getContext()).getUserProfile().getImagePath();
            holder.uidView.setVisibility(View.GONE);

        }else if (profile.getFullName() != null) {

            nameForUpdate = profile.getFullName();
            displayName = nameForUpdate;
            holder.nameView.setText(displayName);

        }else {
            holder.nameView.setText("");
        }


        // Falls back to the profile's image when the signed-in user's path is null or empty, and
        // for every other row.
        if (imagePathForUpdate == null || imagePathForUpdate.equals("")) {
            profileImage = profile.getProfileImageWithProperCheck();
        } else {
            profileImage = imagePathForUpdate;
        }

        ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), holder.avatarView, profileImage,
                nameForUpdate ,profile.getProfileColor());
        Integer status = statusCodes.get(userTableId);
        Integer deviceType = deviceTypes.get(userTableId);
        String lot = statusTexts.get(userTableId);
        // A missing entry means no status has arrived for this id, so the text line is hidden.
        if (lot != null) {
            if (lot.equals("2")) {
                lot = App.getContext().getString(R.string.online);
            } else if (lot.equals("40")) {
                lot = App.getContext().getString(R.string.do_not_distrub);
            }
        } else {
            lot = "";
        }
        if(lot.length()>0) {
           holder.idView.setVisibility(View.VISIBLE);
           holder.idView.setText(lot);

        }else {
            holder.idView.setVisibility(View.GONE);
        }

        if (status != null) {
            holder.statusIcon.setVisibility(View.VISIBLE);
            if (status == 40) {
                holder.statusIcon.setImageResource(R.drawable.mood_icon_dnd);
            } else if (status == 2) {
                if(deviceType!=null)
                    ChatHelper.showDeviceFrom(deviceType,holder.statusIcon);
            } else if (status == 3) {
                holder.statusIcon.setVisibility(View.GONE);
            } else {
                holder.statusIcon.setVisibility(View.GONE);
            }
        }else {
            holder.statusIcon.setVisibility(View.GONE);
        }
        String uId = profile.getUserIdentity();
        if (uId != null && uId.length() > 0) {
            holder.uidView.setText(Profile.getNonProfileFormatedUid(uId));
        }else {
            holder.uidView.setVisibility(View.GONE);
        }


        // The listener gets the position captured at bind time.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnItemClick(holder.rootView, position);
            }
        });

    }

    @Override
    public SearchFriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_friend_item, parent, false);
        return new SearchFriendViewHolder(itemView);
    }

    /**
     * Hides the row's checkbox because this list has no selection.
     */
    protected class SearchFriendViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView nameView;
        ProfileImageView avatarView;
        TextView idView;
        TextView uidView;
        ImageView statusIcon;

        public SearchFriendViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.name_tv);
            avatarView = (ProfileImageView) itemView.findViewById(R.id.contacts_profileImageView);
            idView = (TextView) itemView.findViewById(R.id.id_tv);
            uidView = (TextView) itemView.findViewById(R.id.uid_tv);
            statusIcon = (ImageView) itemView.findViewById(R.id.right_image);
            itemView.findViewById(R.id.checkBox1).setVisibility(View.GONE);
        }
    }

    /**
     * Receives the tapped row view and the position it was bound at.
     */
    public interface OnItemClickListener {
        public void OnItemClick(View v, int position);
    }

}
