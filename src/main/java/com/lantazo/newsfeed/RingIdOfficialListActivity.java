/*
 * Lists the special chat contacts held by the friend list helper, each with name, profile image
 * and a button that opens a one-to-one chat. onCreate sets the toolbar title from ServerUrls,
 * fetches the contact list and hands that same list reference to the inner ContactListAdapter
 * before attaching it to the ListView. Rows are recycled through a ContactViewHolder kept in each
 * view's tag.
 */
package com.lantazo.newsfeed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.ringme.ContactItem;
import com.lantazo.utils.ActionBarUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.widgets.ProfileImageView;

import app.chat.ChatLauncher;
import app.friends.FriendListProcessor;
import app.friends.UserHelper;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class RingIdOfficialListActivity extends BaseToolbarActivity {

    Toolbar toolbar;
    FriendListProcessor friendListHelper;
    ArrayList<ContactItem> contacts;
    ContactListAdapter contactAdapter;
    ListView contactListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_id_official_list);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ActionBarUtils.setupCustomActionBar(this, toolbar, ServerUrls.getRingIdOfficialName());

        friendListHelper = UserHelper.getInstance(App.getContext()).getFriendListHelper();
        // This empty list is replaced at once by the helper's result; if that result is null,
        // getCount reports no rows.
        contacts = new ArrayList<>();
        contacts = friendListHelper.getSpecialContactListForChat();
        contactListView = (ListView) findViewById(R.id.official_listview);
        contactAdapter = new ContactListAdapter(this);
        // Set before setAdapter, so no change notification is needed for the first draw.
        contactAdapter.setContactListAdapterData(contacts);
        contactListView.setAdapter(contactAdapter);


    }

    /**
     * Shows the shared contact list without copying it, so later changes to that list appear only
     * after the adapter is redrawn.
     */
    public class ContactListAdapter extends BaseAdapter {

        private Activity activity;
        private LayoutInflater inflater;
        private ArrayList<ContactItem> contacts;

        public ContactListAdapter(Activity a) {
            this.activity = a;
            inflater = activity.getLayoutInflater();
            contacts = new ArrayList<ContactItem>();
        }

        public void setContactListAdapterData(ArrayList<ContactItem> contacts) {
            // Stores the reference as given, including null.
            this.contacts = contacts;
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
            // Returns the position itself, not the contact, the same value getItemId gives.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            // Position i must be below contacts.size(), which holds because getCount returns that
            // size.
            final ContactItem contact = contacts.get(i);
            final ContactViewHolder contactViewHolder;

            // A new row is inflated only when no recycled view is offered; otherwise the holder is
            // read back from the tag.
            if (view == null) {

                view = inflater.inflate(R.layout.official_contact_item_layout, null, false);
                contactViewHolder = new ContactViewHolder();
                contactViewHolder.nameText = (TextView) view.findViewById(R.id.rngAllItemUserName);
                contactViewHolder.profileImage = (ProfileImageView) view.findViewById(R.id.rngAllItemUserImage);
                contactViewHolder.callButton = (ImageButton) view.findViewById(R.id.call_btn);
                view.setTag(contactViewHolder);
            } else {
                contactViewHolder = (ContactViewHolder) view.getTag();
            }

            contactViewHolder.nameText.setText(contact.getName());
            // The image path is trimmed before use, and the full name and profile color are passed
            // along with it.
            ProfileImageUtils.setImageFromProfile(Glide.with(activity), contactViewHolder.profileImage,
                    contact.getProfile().getImagePath().trim(),
                    contact.getProfile().getFullName(),
                    contact.getProfile().getProfileColor());

            // Set on every bind so a recycled row's button opens the chat for the contact now
            // shown.
            contactViewHolder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the contact has no user identity, the tap does nothing.
                    if(contact.getProfile().getUserIdentity()!=null)
                    {
                        ShareHelper.errorLog("SearchContactListAdapter",contact.getProfile().getUserIdentity());
                        // Passes the contact's table id and profile type together with the current
                        // user's table id from UserHelper.
                        ChatLauncher.startSingleFriendChatActivity(RingIdOfficialListActivity.this, contact.getProfile().getUserTableId(), contact.getName(), false, false, UserHelper.getInstance(App.getContext()).getUserTableId(),contact.getProfile().getProfileType());

                    }
                }
            });

            return view;
        }


    }

    /**
     * Holds one row's views so getView skips findViewById on recycled rows.
     */
    public static class ContactViewHolder {
        ProfileImageView profileImage;
        TextView nameText;
        ImageButton callButton;
    }

}
