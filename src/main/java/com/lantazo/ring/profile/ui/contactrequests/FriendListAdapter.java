/*
 * Backs a ListView of friend rows built from a list of user ids. For each row getView reuses a
 * tagged ViewHolder, looks up the Profile for that id through UserHelper, and shows either its
 * name and image or a placeholder, then makes the image open that user's profile through
 * ProfileLauncher. The adapter keeps the caller's id list itself, so later changes to it are read
 * by the next getCount and getView calls.
 */
package com.lantazo.ring.profile.ui.contactrequests;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.friends.UserHelper;

import com.lantazo.baseclasses.Profile;
import com.lantazo.customview.utils.TextViewUtils;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.widgets.ProfileImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class FriendListAdapter  extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * May be null, in which case getCount reports no rows.
     */
    private ArrayList<Long> friendIds;

    public FriendListAdapter(Activity a, ArrayList<Long> arrayList) {

        activity = a;
        friendIds = arrayList;

        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {

        if(friendIds != null){
            return friendIds.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int arg0) {

        return arg0;
    }

    @Override
    public long getItemId(int arg0) {

        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row inflates the layout and stores its child views in a ViewHolder kept as the
        // tag; a reused row reads them back from the tag.
        if(convertView==null)
        {
            holder=new ViewHolder();
            convertView = inflater.inflate(R.layout.book_like_single_item, null);

            holder.nameView = (TextView)convertView.findViewById(R.id.book_like_name);
            holder.numberView = (TextView)convertView.findViewById(R.id.book_like_number);
            holder.imageView = (ProfileImageView)convertView.findViewById(R.id.book_like_image);
            holder.friendIcon = (ImageView)convertView.findViewById(R.id.book_like_isFriend);
            holder.friendCountView = (TextView)convertView.findViewById(R.id.contact_friend_total_friend);
            holder.divider = convertView.findViewById(R.id.friend_diviver);

            convertView.setTag(holder);
        }
        else
            holder=(ViewHolder)convertView.getTag();

        // Colors and visibilities are set on every call because a reused row may still carry the
        // state of the friend it showed before.
        holder.nameView.setTextColor(activity.getResources().getColor(R.color.friend_profile_Name_color));
        holder.friendCountView.setTextColor(activity.getResources().getColor(R.color.friend_profile_Name_color));

        holder.numberView.setVisibility(View.GONE);
        holder.friendIcon.setVisibility(View.VISIBLE);

        final long friendId = friendIds.get(position);

        Profile friendProfile = UserHelper.getInstance(activity).getFriendProfile(friendId);

        // When no profile comes back for the id, the row shows "Not Available", an empty image
        // path, the color from getProperProfileColor(0L, null) and a visible "0 friend" count.
        if(friendProfile!=null) {

            holder.nameView.setText(TextViewUtils.getLeftToRightFormattedString(friendProfile.getFullName()));
            ProfileImageUtils.setImageFromProfile(Glide.with(activity), holder.imageView,
                    friendProfile.getProfileImagePathCrop(), friendProfile.getFullName(), friendProfile.getProfileColor());
            holder.friendCountView.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        }
        else{

            holder.nameView.setText("Not Available");
            ProfileImageUtils.setImageFromProfile(Glide.with(activity), holder.imageView, "",
                    "Not Available", Profile.getProperProfileColor(0L, null));
            holder.friendCountView.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.friendCountView.setText("0 friend");
        }

        // A new listener is set on each bind, so a reused row opens the profile of its current id,
        // captured in friendId.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ProfileLauncher.startMainProfile(activity, friendId);

            }
        });

        return convertView;
    }

    private class ViewHolder{

        private TextView nameView;
        private TextView numberView;
        private ProfileImageView imageView;
        private ImageView friendIcon;
        private TextView friendCountView;
        private View divider;
    }

}
