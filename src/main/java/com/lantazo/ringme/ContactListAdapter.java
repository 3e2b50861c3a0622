/*
 * Binds a list of ContactItem rows to a list view and turns taps on a row into calls, chats,
 * profile lookups or invite selection. getView inflates or reuses a row, caches its views in a
 * ViewHolder and picks the header or contact layout for each item; tagListeners then attaches
 * click handlers bound to that item. Invite selection is kept on each ContactItem and mirrored
 * into static state on PhoneContactsFragment (counter, multi-select bar, label) and
 * InviteFromPhoneContactsActivity (a separator-terminated string of numbers). The item flag,
 * counter and string must therefore change together. resetContactHolder collapses the one row
 * whose hidden action layout is open.
 */
package com.lantazo.ringme;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.InviteFromPhoneContactsActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.newsfeed.FeedActions;
import com.lantazo.voicecall.CallStarter;

import app.chat.ChatLauncher;
import app.friends.UserHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ContactListAdapter
extends BaseAdapter {
    public Activity activity;
    /**
     * Holds the caller's list itself, as given to setContactListAdapterData, not a copy;
     * getContactListAdapterData hands back that same list.
     */
    private ArrayList<ContactItem> contactItems;
    private LayoutInflater inflater;
    /**
     * Points to the row whose hidden layout is expanded, so resetContactHolder can collapse it
     * without searching the list; it is set in getView when a row's item equals selectedItem.
     */
    private ViewHolder selectedHolder = null;
    private ContactItem selectedItem = null;

    public ContactListAdapter(Activity activity, int listType, ContactListener contactListener) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.contactItems = new ArrayList<>();
        AnimationUtils.loadAnimation(activity, R.anim.rng_slide_in_left);
        AnimationUtils.loadAnimation(activity, R.anim.rng_slide_out_right);
    }

    /**
     * Loads the bitmap through the content resolver. A null URI, a missing file or any IOException
     * all fall back to the default contact picture, so a row never keeps a stale image from its
     * previous use.
     */
    private void setImageFromUri(Activity activity, View view, ImageView imageView, String imageUri) {
        if (imageUri != null) {
            try {
                imageView.setImageBitmap(MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.parse(imageUri)));
                return;
            }
            catch (FileNotFoundException fileNotFoundException) {
                imageView.setImageResource(R.drawable.defaultcontactpic);
                return;
            }
            catch (IOException iOException) {
                imageView.setImageResource(R.drawable.defaultcontactpic);
                return;
            }
        }
        imageView.setImageResource(R.drawable.defaultcontactpic);
    }

    public ArrayList<ContactItem> getContactListAdapterData() {
        return this.contactItems;
    }

    @Override
    public int getCount() {
        // A null list, for example from setContactListAdapterData(null), is replaced by an empty
        // one, so the count is 0 rather than a crash.
        if (this.contactItems == null) {
            this.contactItems = new ArrayList<>();
        }
        return this.contactItems.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView;
        final ViewHolder holder;
        // A new row is inflated only when there is no view to reuse. Views are looked up once and
        // kept in a ViewHolder stored as the row's tag, so reused rows skip findViewById.
        if (convertView == null) {
            itemView = this.inflater.inflate(R.layout.rng_phone_contact_single_item, null, false);
            holder = new ViewHolder();
            holder.visiblePart = (RelativeLayout) itemView.findViewById(R.id.rngPhoneContactVisiblePart);
            holder.headerText = (TextView) itemView.findViewById(R.id.rngPhoneContactheader);
            holder.headerLine = (LinearLayout) itemView.findViewById(R.id.rngPhoneContactheaderLine);
            holder.hiddenLayout = (LinearLayout) itemView.findViewById(R.id.rngPhoneContactHiddenLayout);
            holder.contentLayout = (LinearLayout) itemView.findViewById(R.id.rngPhoneContactContent);
            holder.profileImage = (ImageView) itemView.findViewById(R.id.rngPhoneContactImage);
            holder.userNameText = (TextView) itemView.findViewById(R.id.rngPhoneContactItemUserName);
            holder.userMobileText = (TextView) itemView.findViewById(R.id.rngPhoneContactItemUserMobile);
            holder.ringInfoImage = (ImageView) itemView.findViewById(R.id.rngPhoneContactItemUserRingInfo);
            holder.callButton = (ImageButton) itemView.findViewById(R.id.phoneContactCallBtn);
            holder.videoCallButton = (ImageButton) itemView.findViewById(R.id.phoneContactVideoCallBtn);
            holder.chatButton = (ImageButton) itemView.findViewById(R.id.phoneContactChatBtn);
            holder.infoButton = (ImageButton) itemView.findViewById(R.id.phoneContactInfoBtn);
            holder.checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            holder.videoCallButton.setImageResource(R.drawable.r_video_call_bg);
            // New rows start with the action layout hidden; reused rows get their visibility set
            // again further down.
            holder.hiddenLayout.setVisibility(View.GONE);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            itemView = convertView;
        }
        final ContactItem contactItem = this.contactItems.get(position);
        // Header rows show only the header text and line; contact rows hide them and show the
        // content layout.
        if (contactItem.getIsContent()) {
            holder.headerText.setVisibility(View.GONE);
            holder.headerLine.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.VISIBLE);
            if (contactItem.getName() != null) {
                holder.userNameText.setText(contactItem.getName());
            } else {
                holder.userNameText.setText("");
            }
            // Every branch sets visibility explicitly because rows are reused: a row left expanded
            // for one item would otherwise stay open for another.
            if (this.selectedItem != null && this.selectedItem.equals(contactItem)) {
                holder.hiddenLayout.setVisibility(View.VISIBLE);
                this.selectedHolder = holder;
            } else {
                holder.hiddenLayout.setVisibility(View.GONE);
            }
            // There are three cases. No profile and no RingInfo shows an invite checkbox. No
            // profile with RingInfo shows an arrow and no checkbox. A profile shows an arrow, uses
            // the profile image and hides the mobile number.
            if (contactItem.getProfile() == null) {
                if (contactItem.getRingInfo() == null) {
                    holder.ringInfoImage.setVisibility(View.GONE);
                    holder.ringInfoImage.setImageResource(R.drawable.invite_button_selector);
                    holder.checkBox.setVisibility(View.VISIBLE);
                    // The checkbox is set from the item's own invite flag on every bind, since a
                    // reused row may still show the previous item's state.
                    if (contactItem.isSelectedForInvite()) {
                        ShareHelper.errorLog("PhoneContactListAdapter", "true " + contactItem.getName());
                        holder.checkBox.setChecked(true);
                    } else {
                        ShareHelper.errorLog("PhoneContactListAdapter", "false " + contactItem.getName());
                        holder.checkBox.setChecked(false);
                    }
                } else {
                    holder.ringInfoImage.setImageResource(R.drawable.rightarrow);
                    holder.checkBox.setVisibility(View.GONE);
                    holder.ringInfoImage.setVisibility(View.VISIBLE);
                }
                this.setImageFromUri(this.activity, convertView, holder.profileImage, contactItem.getImage_uri());
                holder.userMobileText.setVisibility(View.VISIBLE);
                holder.userMobileText.setText(contactItem.getMobileNo());
            } else {
                holder.ringInfoImage.setImageResource(R.drawable.rightarrow);
                holder.ringInfoImage.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
                FriendUtils.setImageFromProfile(convertView, holder.profileImage, "", contactItem.getProfile().getProfileImageWithProperCheck(), this.activity);
                holder.userMobileText.setVisibility(View.GONE);
                holder.userMobileText.setText("");
            }
            // Listeners are attached again on every bind, so each handler captures the item now
            // shown in the row and not one bound earlier to the same view.
            tagListeners(position, holder, contactItem);
        } else {
            holder.headerText.setVisibility(View.VISIBLE);
            holder.headerLine.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.GONE);
            holder.headerText.setText(contactItem.getName());
        }
        return itemView;
    }

    private void tagListeners(final int position, final ViewHolder holder, final ContactItem contactItem) {
        holder.ringInfoImage.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Only items without RingInfo open SMS sharing to their mobile number; for other
                // items the tap is ignored.
                if (contactItem.getRingInfo() != null) return;
                ShareHelper.SHAREONMEDIA(ContactListAdapter.this.activity, null, ShareHelper.SHARE_SMS, contactItem.getMobileNo());
            }
        });
        holder.callButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                if (contactItem.getProfile() != null) {
                    // Calls and chats start only for a profile whose friendship status is 1. Any
                    // other status, or no profile at all, shows a toast instead.
                    if (contactItem.getProfile().getFriendShipStatus() == 1) {
                        CallStarter.startFriendCallActivity(contactItem.getProfile().getUserTableId(), contactItem.getProfile().getFullName(), ContactListAdapter.this.activity);
                    } else {
                        FeedActions.toast(ContactListAdapter.this.activity, "This user is not your friend yet.");
                    }
                } else {
                    FeedActions.toast(ContactListAdapter.this.activity, "This user does not use ringID yet.");
                }
            }
        });
        holder.chatButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                if (contactItem.getProfile() != null) {
                    if (contactItem.getProfile().getFriendShipStatus() == 1) {
                        ChatLauncher.startSingleFriendChatActivity(ContactListAdapter.this.activity, contactItem.getProfile().getUserTableId(), contactItem.getProfile().getFullName(), false, false, UserHelper.getInstance(App.getContext()).getUserTableId(), contactItem.getProfile().getProfileType());
                    } else {
                        FeedActions.toast(ContactListAdapter.this.activity, "This user is not your friend yet.");
                    }
                } else {
                    FeedActions.toast(ContactListAdapter.this.activity, "This user does not use ringID yet.");
                }
            }
        });
        holder.videoCallButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Only starts a video call when a profile exists; without one the tap does nothing
                // and shows no message.
                if (contactItem.getProfile() != null) {
                    CallStarter.startVideoCall(contactItem.getProfile().getUserTableId(), ContactListAdapter.this.activity);
                }
            }
        });
        holder.infoButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Collapses any expanded row first, whatever happens next. The friend lookup then
                // runs only for profile items when the device is online; otherwise it shows the
                // network-check toast (duration 0, a short toast).
                ContactListAdapter.this.resetContactHolder();
                if (contactItem.getProfile() != null) {
                    if (NetworkUtils.isConnectedToInternet(ContactListAdapter.this.activity)) {
                        UserHelper.getInstance(ContactListAdapter.this.activity).isFriend(contactItem.getProfile().getUserIdentity());
                    } else {
                        Toast.makeText(ContactListAdapter.this.activity, R.string.check_network, 0).show();
                    }
                }
            }
        });
        holder.visiblePart.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Items with RingInfo cannot be picked for invite; for all other items a tap
                // toggles the invite flag.
                if (contactItem.getRingInfo() != null) {
                    return;
                }
                // Reads the item at this position from the current list, which is the bound item
                // unless the list was replaced after binding.
                if (!ContactListAdapter.this.contactItems.get(position).isSelectedForInvite()) {
                    // Selecting adds one to the shared counter. The multi-select bar is shown if
                    // it was hidden, and the label reads "Select items" at 0, else, for example,
                    // "3 item selected"; both visibility branches write the same label.
                    PhoneContactsFragment.selectedCount = 1 + PhoneContactsFragment.selectedCount;
                    if (PhoneContactsFragment.multiSelectContainer.getVisibility() == View.VISIBLE) {
                        if (PhoneContactsFragment.selectedCount == 0) {
                            PhoneContactsFragment.itemCountText.setText("Select items");
                        } else {
                            PhoneContactsFragment.itemCountText.setText(PhoneContactsFragment.selectedCount + " item selected");
                        }
                    } else {
                        PhoneContactsFragment.multiSelectContainer.setVisibility(View.VISIBLE);
                        if (PhoneContactsFragment.selectedCount == 0) {
                            PhoneContactsFragment.itemCountText.setText("Select items");
                        } else {
                            PhoneContactsFragment.itemCountText.setText(PhoneContactsFragment.selectedCount + " item selected");
                        }
                    }
                    ContactListAdapter.this.contactItems.get(position).setIsSelectedForInvite(true);
                    holder.checkBox.setChecked(true);
                    // Append the number to the separator-terminated invite list
                    if (InviteFromPhoneContactsActivity.selectedNumbers.equalsIgnoreCase("")) {
                        InviteFromPhoneContactsActivity.selectedNumbers = ContactListAdapter.this.contactItems.get(position).getMobileNo() + InviteFromPhoneContactsActivity.numberSeparator;
                    } else if (InviteFromPhoneContactsActivity.selectedNumbers.lastIndexOf(InviteFromPhoneContactsActivity.numberSeparator + "") != InviteFromPhoneContactsActivity.selectedNumbers.length() - 1) {
                        InviteFromPhoneContactsActivity.selectedNumbers = InviteFromPhoneContactsActivity.selectedNumbers + ";";
                        InviteFromPhoneContactsActivity.selectedNumbers = InviteFromPhoneContactsActivity.selectedNumbers + ContactListAdapter.this.contactItems.get(position).getMobileNo() + InviteFromPhoneContactsActivity.numberSeparator;
                    } else {
                        InviteFromPhoneContactsActivity.selectedNumbers = InviteFromPhoneContactsActivity.selectedNumbers + ContactListAdapter.this.contactItems.get(position).getMobileNo() + InviteFromPhoneContactsActivity.numberSeparator;
                    }
                } else {
                    // Deselecting subtracts one from the counter and updates the bar and label the
                    // same way as selecting does.
                    PhoneContactsFragment.selectedCount = PhoneContactsFragment.selectedCount - 1;
                    if (PhoneContactsFragment.multiSelectContainer.getVisibility() == View.VISIBLE) {
                        if (PhoneContactsFragment.selectedCount == 0) {
                            PhoneContactsFragment.itemCountText.setText("Select items");
                        } else {
                            PhoneContactsFragment.itemCountText.setText(PhoneContactsFragment.selectedCount + " item selected");
                        }
                    } else {
                        PhoneContactsFragment.multiSelectContainer.setVisibility(View.VISIBLE);
                        if (PhoneContactsFragment.selectedCount == 0) {
                            PhoneContactsFragment.itemCountText.setText("Select items");
                        } else {
                            PhoneContactsFragment.itemCountText.setText(PhoneContactsFragment.selectedCount + " item selected");
                        }
                    }
                    ContactListAdapter.this.contactItems.get(position).setIsSelectedForInvite(false);
                    holder.checkBox.setChecked(false);
                    // Remove the whole entry; a doubled separator left in the list is collapsed
                    if (!InviteFromPhoneContactsActivity.selectedNumbers.equalsIgnoreCase("")) {
                        // Example: removing 222 from "111S222S333S" matches the whole entry "S222S"
                        // against the list with a leading S, giving "111S333S".
                        InviteFromPhoneContactsActivity.selectedNumbers = (InviteFromPhoneContactsActivity.numberSeparator + InviteFromPhoneContactsActivity.selectedNumbers).replace(InviteFromPhoneContactsActivity.numberSeparator + ContactListAdapter.this.contactItems.get(position).getMobileNo() + InviteFromPhoneContactsActivity.numberSeparator, InviteFromPhoneContactsActivity.numberSeparator + "").substring(1);
                        InviteFromPhoneContactsActivity.selectedNumbers = InviteFromPhoneContactsActivity.selectedNumbers.replace(InviteFromPhoneContactsActivity.numberSeparator + InviteFromPhoneContactsActivity.numberSeparator, InviteFromPhoneContactsActivity.numberSeparator + "");
                    }
                }
            }
        });
        // A long press only reveals the multi-select bar. It returns true in both cases, so the
        // event is consumed and no click follows it.
        holder.visiblePart.setOnLongClickListener(new View.OnLongClickListener(){

            @Override
            public boolean onLongClick(View view) {
                if (PhoneContactsFragment.multiSelectContainer.getVisibility() == View.VISIBLE) {
                    return true;
                }
                PhoneContactsFragment.multiSelectContainer.setVisibility(View.VISIBLE);
                return true;
            }
        });
    }

    /**
     * Hides the hidden layout of the one remembered row and forgets it; with nothing remembered it
     * does nothing. Any exception thrown while hiding is swallowed.
     */
    public void resetContactHolder() {
        try {
            if (this.selectedHolder != null) {
                this.selectedHolder.hiddenLayout.setVisibility(View.GONE);
                this.selectedHolder = null;
                return;
            }
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Stores the list reference without refreshing the view; the caller calls notifyDataSetChanged
     * when rows should redraw.
     */
    public void setContactListAdapterData(ArrayList<ContactItem> arrayList) {
        this.contactItems = arrayList;
    }

    /**
     * Clears the invite flag on every item, then refreshes so rebound rows show unchecked boxes.
     * It leaves PhoneContactsFragment.selectedCount and
     * InviteFromPhoneContactsActivity.selectedNumbers as they are, and any exception ends the loop
     * silently.
     */
    public void unCheckedAllItem() {
        try {
            int i;
            for (i = 0; i < this.contactItems.size(); ++i) {
                this.contactItems.get(i).setIsSelectedForInvite(false);
            }
            this.notifyDataSetChanged();
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    public static interface ContactListener {
        void FriendStatusChanged(ContactItem contact);

        void ContactSelectionChange(boolean selected, ContactItem item);
    }

    /**
     * Views of one inflated row, found once in getView and kept as that row's tag for reuse.
     */
    private static class ViewHolder {
        CheckBox checkBox;
        LinearLayout contentLayout;
        ImageButton callButton;
        ImageButton chatButton;
        TextView headerText;
        LinearLayout headerLine;
        LinearLayout hiddenLayout;
        ImageButton infoButton;
        ImageView profileImage;
        ImageView ringInfoImage;
        TextView userMobileText;
        TextView userNameText;
        RelativeLayout visiblePart;
        ImageButton videoCallButton;

        private ViewHolder() {
        }
    }

}
