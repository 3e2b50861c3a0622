/*
 * Feeds a ListView with FriendProfile rows, each showing a name, a profile image and an unblock
 * button. The owning screen pushes data in through setContactListAdapterData or setListDataNotify,
 * which copy the map's values into the internal list. getView binds one row per position and
 * reuses recycled views through a holder kept in the view tag. Tapping the image opens that
 * contact's profile; tapping the button asks for confirmation, then sends an unblock request with
 * ownerId and calls back the UnblockListener.
 */
package com.lantazo.ring.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import app.chat.FriendProfile;
import app.friends.RequestSender;
import app.friends.UserHelper;
import com.bumptech.glide.Glide;
import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.widgets.ProfileImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BlockListAdapter extends BaseAdapter {


    /**
     * Row order follows the iteration order of the HashMap last passed in, so rows are not sorted
     * by name or id.
     */
    private List<FriendProfile> contacts;
    private LayoutInflater inflater;
    private Activity activity;
    private UnblockListener unblockListener;
    private UserHelper profileManager;
    /**
     * Passed as the last argument of every unblock request sent from a row.
     */
    private long ownerId;

    public BlockListAdapter(Activity activity, long ownerId, UnblockListener unblockListener) {
        this.activity = activity;
        this.ownerId = ownerId;
        this.unblockListener = unblockListener;
        this.inflater = activity.getLayoutInflater();
        this.contacts = new ArrayList<>();
        profileManager = UserHelper.getInstance(activity);
    }

    @Override
    public int getCount() {
        if (contacts == null) {
            return 0;
        }
        return contacts.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the contact; click handlers read the FriendProfile from
        // the row's button tag instead.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        BlockItemHolder holder;

        FriendProfile contact = contacts.get(position);
        ShareHelper.errorLog("BlockListAdapter", "Unblock setting tag-->" + contact.getUtid());

        // With no recycled view, inflate the row and cache its child views in a holder stored as
        // the view's tag, so later binds skip findViewById.
        if (view == null) {

            view = inflater.inflate(R.layout.block_list_item, null, false);
            holder = new BlockItemHolder();

            holder.unblockButton = (Button) view.findViewById(R.id.btn_unblock);
            holder.nameView = (TextView) view.findViewById(R.id.rngAllItemUserName);
            holder.imageView = (ProfileImageView) view.findViewById(R.id.rngAllItemUserImage);
            view.setTag(holder);

        }
        else {
            holder = (BlockItemHolder) view.getTag();
        }

        String name = contact.getFriendName();
        ShareHelper.debugLog("BlockListAdapter", "name " + contact.getUtid() + " " + name);
        holder.nameView.setText(name + "");

        // Image and color come from UserHelper's cached profile when one exists for this utid;
        // otherwise the color is derived from the utid with an empty second argument and the image
        // path is taken from the contact itself.
        String profileImageUrl = "";
        int color = 0;
        Profile p = profileManager.getFriendProfile(contact.getUtid());
        if (p != null) {
            profileImageUrl = p.getProfileImagePathCrop();
            ShareHelper.errorLog("BlockListAdapter", profileImageUrl);
            color = p.getProfileColor();
        } else {
            color = FriendProfile.getProperProfileColor(contact.getUtid(), "");
            profileImageUrl = contact.getImagePath();
        }


        ProfileImageUtils.setImageFromProfile(Glide.with(activity),holder.imageView,profileImageUrl,name,color);


        // Tags are reset on every bind, so the click handlers on a recycled row always read the
        // contact shown now, not the one the row first held.
        holder.unblockButton.setTag(contact);
        holder.imageView.setTag(contact);

        final BlockItemHolder boundHolder = holder;

        boundHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the contact from the button's tag, which was set to the same object as the
                // image tag.
                FriendProfile chatFriend = (FriendProfile) boundHolder.unblockButton.getTag();
                ProfileLauncher.startMainProfile(activity, chatFriend.getUtid());
            }
        });

        boundHolder.unblockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final FriendProfile chatFriend = (FriendProfile) boundHolder.unblockButton.getTag();

                // The title inserts the contact name shortened through getEllipsizeName(16).
                String dialogTitle = String.format(activity.getResources().getString(R.string.unblock_dialog_title), chatFriend.getEllipsizeName(16));
                String text = activity.getResources().getString(R.string.unblock_friend_text);
                String btn1 = "Yes";
                String btn2 = "Cancel";

                View.OnClickListener onlyButtonOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends a one-element id array, and the listener is notified right after
                        // sending, without waiting for any response.
                        RequestSender.sendBlockUnblockRequest(BlockListAdapter.class.getSimpleName(), 1, new long[]{chatFriend.getUtid()},ownerId);
                        unblockListener.unblockButtonClicked();
                    }
                };
                // The second button has no action of its own and sends nothing.
                View.OnClickListener onlyButtonOnClickListener1 = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                };

                DialogUtils.showDialogWithDoubleBtn(activity, dialogTitle, text, btn1, btn2, onlyButtonOnClickListener, onlyButtonOnClickListener1, false);
            }
        });

        return view;
    }

    /**
     * Appends every value of the map without clearing the list or notifying the view, so calling
     * it twice with the same map gives each contact two rows.
     */
    public void setContactListAdapterData(HashMap<Long, FriendProfile> contactMap) {

        Set set = contactMap.entrySet();
        Iterator itr = set.iterator();
        while (itr.hasNext()) {


            Map.Entry ent = (Map.Entry) itr.next();
            FriendProfile fp = (FriendProfile) ent.getValue();

            contacts.add(fp);
        }
    }

    /**
     * Replaces the list with the map's values and calls notifyDataSetChanged so the ListView
     * redraws; an empty map leaves zero rows.
     */
    public void setListDataNotify(HashMap<Long, FriendProfile> contactMap) {

        contacts.clear();

        Set set = contactMap.entrySet();
        Iterator itr = set.iterator();
        while (itr.hasNext()) {


            Map.Entry ent = (Map.Entry) itr.next();
            FriendProfile fp = (FriendProfile) ent.getValue();

            contacts.add(fp);
        }

        notifyDataSetChanged();
    }

    private static class BlockItemHolder {
        Button unblockButton;
        TextView nameView;
        ProfileImageView imageView;
    }

    /**
     * Called each time a confirmed unblock request has been sent.
     */
    public interface UnblockListener {
        void unblockButtonClicked();
    }
}
