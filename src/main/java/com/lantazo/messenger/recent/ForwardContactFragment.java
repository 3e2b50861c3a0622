/*
 * Shows a searchable contact list inside a forwarding screen and turns a tap on a contact into a
 * forward of whatever content the host activity set beforehand. performLocalSearch filters the
 * full contact list from UserHelper into searchResults, and updateAdapter copies them into
 * displayedContacts, the same list the adapter renders. The host calls one of the setForward…
 * methods first, which stores forwardType, senderId and a payload. On tap, the nested click
 * listener either toggles a contact in a multi-select list kept by the host ChatForwardActivity,
 * or asks for confirmation and then opens a chat or hands a ChatTarget to the host. Every cast of
 * activity assumes the host is a ChatForwardActivity.
 */
package com.lantazo.messenger.recent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lantazo.baseclasses.Profile;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.ContactItem;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.widgets.ProfileImageView;

import chat.message.ChatMessageDTO;
import chat.message.ChatReceiveListener;
import chat.ui.ChatTarget;
import app.chat.ChatUtils;
import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.HashMap;
import app.chat.ChatConstants;
import com.bumptech.glide.Glide;

/**
 * The chat-receive, click and page-change callbacks declared by these interfaces all have empty
 * bodies here; the list reacts only through onVisible and the nested adapter's listeners.
 */
public class ForwardContactFragment extends VisibleHintFragment implements ChatReceiveListener, View.OnClickListener,
        ViewPager.OnPageChangeListener {
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;

    Activity activity;
    /**
     * Starts at 0 and is overwritten by every setter; the click and dialog logic compare it with
     * ChatConstants values and with 3 to pick a branch.
     */
    int forwardType = 0;
    /**
     * The payload fields below are read by the dialog listener, which tries them in a fixed order:
     * media, image, link, then image paths.
     */
    ChatMessageDTO forwardMessage;
    MediaDTO forwardMedia;
    ImageDto forwardImage;
    long senderId;
    String forwardLink;
    String forwardCaption;
    /**
     * Starts as an empty list, so the dialog's size() check finds an empty list when no setter has
     * replaced it.
     */
    ArrayList<String> forwardImagePaths = new ArrayList<>();
    /**
     * Created in setupRecyclerView over displayedContacts, so that list must be changed in place
     * and never reassigned.
     */
    private ForwardContactAdapter adapter;
    private HashMap<Long, ContactItem> contactsById;
    private ArrayList<ContactItem> searchResults;
    /**
     * Rebuilt by updateAdapter as searchResults followed by the values of contactsById, in that
     * order.
     */
    private ArrayList<ContactItem> displayedContacts;

    /**
     * An empty query makes performLocalSearch keep every contact whose getIsContent() is true, so
     * each time the page becomes visible the full list is shown again.
     */
    @Override
    protected void onVisible() {
        performLocalSearch("");
    }

    @Override
    protected void onInvisible() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.activity_search, container, false);
        setupRecyclerView(view);
        return view;
    }

    /**
     * Clears the forward-selection flag on every displayed contact, so a later list built from
     * these ContactItem objects does not start with stale checks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (displayedContacts != null) {
            for (ContactItem contact : displayedContacts) {
                contact.setIsSelectedForForward(false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onChatReceive(int type, ChatMessageDTO chatMessageDTO) {

    }

    /**
     * Builds all three collections before the adapter, because the adapter keeps the
     * displayedContacts reference and performLocalSearch does nothing while searchResults is still
     * null.
     */
    private void setupRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        displayedContacts = new ArrayList<>();
        searchResults = new ArrayList<>();
        contactsById = new HashMap<>();
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ForwardContactAdapter(displayedContacts, getActivity());
        recyclerView.setAdapter(adapter);
        removePadding();
    }

    /**
     * Clears and refills displayedContacts in place, then posts notifyDataSetChanged to the UI
     * thread, so it can be called from any thread; when the fragment is detached the lists still
     * change but no redraw is posted.
     */
    private void updateAdapter() {
        displayedContacts.clear();
        if (searchResults.size() > 0) {
            displayedContacts.addAll(searchResults);
        }
        if (contactsById.size() > 0) {
            displayedContacts.addAll(contactsById.values());
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * A null or empty query keeps every content contact. Otherwise a contact is kept only if it is
     * content and one of its profile's full name, current city, mobile phone, user identity or
     * email, lowercased, contains the query. For example, query "ali" matches a full name "Alice",
     * because "alice" contains "ali".
     */
    public void performLocalSearch(final String searchString) {
        // Before onCreateView has run, searchResults is null, so the call returns without
        // searching.
        if (searchResults != null) {
            if (searchResults.size() > 0) {
                searchResults.clear();
            }

            // Each call reads the whole contact list again from UserHelper.
            ArrayList<ContactItem> contactList = UserHelper.getInstance(App.getContext()).getFriendListHelper().getFullContactList();

            if (TextUtils.isEmpty(searchString)) {
                for (int i = 0; i < contactList.size(); i++) {
                    if (contactList.get(i).getIsContent()) {
                        searchResults.add(contactList.get(i));
                    }
                }
            } else {
                for (int i = 0; i < contactList.size(); i++) {
                    if (contactList.get(i).getIsContent() && (contactList.get(i).getProfile().getFullName().toLowerCase().contains(searchString) || contactList.get(i).getProfile().getCurrentCity().toLowerCase().contains(searchString)
                            || contactList.get(i).getProfile().getMobilePhone().toLowerCase().contains(searchString) || contactList.get(i).getProfile().getUserIdentity().toLowerCase().contains(searchString)
                            || contactList.get(i).getProfile().getEmail().toLowerCase().contains(searchString))) {

                        searchResults.add(contactList.get(i));
                    }
                }
            }

            updateAdapter();
        }

    }

    /**
     * Resets the bottom padding that setPaddingRecyclerView adds for the footer.
     */
    public void removePadding() {
        if (recyclerView != null) {
            recyclerView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Each setter overwrites forwardType and senderId but leaves payloads from earlier calls in
     * place, and those are still checked in order by the dialog listener.
     */
    public void setForwardGiftMessageIfNecessary(int forwarding, long currentSender) {
        this.forwardType = forwarding;
        this.senderId = currentSender;
    }

    public void setForwardImageDTOIfNecessary(int forwarding, ImageDto imageDto, long currentSender) {
        this.forwardType = forwarding;
        this.forwardImage = imageDto;
        this.senderId = currentSender;
    }

    /**
     * Keeps the caller's list reference and caption; both are passed on as intent extras when the
     * confirm button is pressed.
     */
    public void setForwardImageVideoMessageFromFeed(int forwardingMessage, ArrayList<String> forwardImagePaths, long currentSender, String caption) {
        this.forwardType = forwardingMessage;
        this.forwardImagePaths = forwardImagePaths;
        this.senderId = currentSender;
        this.forwardCaption = caption;
    }

    public void setForwardLinkMessageFromFeed(int forwardingMessage, String forwardLink, long currentSender) {
        this.forwardType = forwardingMessage;
        this.forwardLink = forwardLink;
        this.senderId = currentSender;
    }

    public void setForwardMediaDTOIfNecessary(int forwarding, MediaDTO mediaDTO, long currentSender) {
        this.forwardType = forwarding;
        this.forwardMedia = mediaDTO;
        this.senderId = currentSender;
    }

    public void setForwardMessageIfNecessary(int forwarding, ChatMessageDTO messageDTO, long currentSender) {
        this.forwardType = forwarding;
        this.forwardMessage = messageDTO;
        this.senderId = currentSender;
    }

    /**
     * Converts 45 dp to pixels using screen density; at density 2.0 this is 90 px of bottom
     * padding, keeping the last rows above the send footer.
     */
    public void setPaddingRecyclerView() {
        int dph = (int) (45f * App.getContext().getResources().getDisplayMetrics().density);
        if (recyclerView != null) {
            recyclerView.setPadding(0, 0, 0, dph);
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Renders the shared displayedContacts list and reports selection changes to the host
     * activity's footer.
     */
    public class ForwardContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Activity activity;
        private ArrayList<ContactItem> items;

        public ForwardContactAdapter(ArrayList<ContactItem> items, Activity activity) {
            this.items = items;
            this.activity = activity;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Uses UserHelper's stored friend profile for the row's user id when one exists, otherwise
         * the contact's own profile. The row background and checkbox follow the result of the
         * no-argument setIsSelectedForForward(). The click listener captures this bind position
         * for its later notifyItemChanged calls.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            ContactViewHolder viewHolder = (ContactViewHolder) holder;
            Profile profile;
            if (UserHelper.getInstance(App.getContext()).hasProfile(items.get(position).getProfile().getUserTableId())) {
                profile = UserHelper.getInstance(App.getContext()).getFriendProfile(items.get(position).getProfile().getUserTableId());
            } else {
                profile = items.get(position).getProfile();
            }
            ContactItem contactItem = items.get(position);
            if (contactItem.setIsSelectedForForward()) {
                viewHolder.root.setBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.chat_log_selected_color));
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.root.setBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.transparent));
                viewHolder.checkBox.setChecked(false);
            }

            viewHolder.nameText.setText(profile.getFullName());
            viewHolder.idText.setText(profile.getFormatedUId());
            viewHolder.root.setOnClickListener(new ForwardItemClickListener(profile, contactItem, position));
            ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), viewHolder.profileImage, profile.getProfileImagePathCrop(),
                    profile.getFullName(), profile.getProfileColor());

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_friend_item, parent, false);
            return new ContactViewHolder(view);
        }

        /**
         * Updates the host's selected-target list to match the contact's current flag, then
         * rebuilds the footer label. Names are prepended while the list is walked, so targets A,
         * B, C show as "C, B, A".
         */
        public void showForwardSendLayout(ContactItem contactItem) {
            ArrayList<ChatTarget> forwardDTOList = ((ChatForwardActivity) ForwardContactFragment.this.activity).getSelectedForwardDTOList();
            LinearLayout sendFooterLayout = ((ChatForwardActivity) ForwardContactFragment.this.activity).forwardLayout;
            // The footer is made visible on the first call and is never set back to GONE here; it
            // is only slid out of view.
            if (sendFooterLayout.getVisibility() == View.GONE) {
                sendFooterLayout.setVisibility(View.VISIBLE);
            }
            Profile profile = contactItem.getProfile();
            String selectedNames = "";
            if (contactItem.setIsSelectedForForward()) {
                ChatTarget chatTarget = new ChatTarget();
                chatTarget.setReceiverId(profile.getUserTableId());
                chatTarget.setChatType(20);
                // The display name comes from ChatUtils' profile lookup for the receiver id, not
                // from the tapped contact's profile.
                Profile targetProfile = ChatUtils.getFriendProfileForImage(chatTarget.getReceiverId(), "", "");
                chatTarget.setDisplayName(targetProfile.getFullName());
                forwardDTOList.add(chatTarget);
                for (ChatTarget target : forwardDTOList) {
                    if (selectedNames.length() > 0) {
                        selectedNames = target.getDisplayName() + ", " + selectedNames;
                    } else {
                        selectedNames = target.getDisplayName();
                    }
                }
            } else {
                // The matching target is removed only after the loop, because removing from the
                // list while iterating over it would throw ConcurrentModificationException; if no
                // id matches, remove(null) leaves the list unchanged.
                ChatTarget removingTarget = null;
                for (ChatTarget target : forwardDTOList) {
                    if (target.getReceiverId() == profile.getUserTableId()) {
                        removingTarget = target;
                    } else {
                        if (selectedNames.length() > 0) {
                            selectedNames = target.getDisplayName() + ", " + selectedNames;
                        } else {
                            selectedNames = target.getDisplayName();
                        }
                    }
                }
                forwardDTOList.remove(removingTarget);
            }
            ((ChatForwardActivity) ForwardContactFragment.this.activity).sendLabel.setText(selectedNames.trim());
            // With zero targets the footer slides down by its own height and padding is cleared;
            // with exactly one it slides back to 0 and padding is added; with more it is left as
            // it is.
            int size = forwardDTOList.size();
            if (size == 0) {
                ((ChatForwardActivity) ForwardContactFragment.this.activity).removePadding();
                //remove footer layout
                sendFooterLayout.animate().translationY(sendFooterLayout.getHeight());

            } else if (size == 1) {
                //update footer layout
                sendFooterLayout.animate().translationY(0);
                ((ChatForwardActivity) ForwardContactFragment.this.activity).setPaddingRecyclerView();

            }
        }

        /**
         * Caches the row's views once per inflated row so binding only sets values.
         */
        public class ContactViewHolder extends RecyclerView.ViewHolder {
            public final TextView nameText;
            public final TextView idText;
            public final ProfileImageView profileImage;
            public final View root;
            private final CheckBox checkBox;

            public ContactViewHolder(View view) {
                super(view);
                nameText = view.findViewById(R.id.name_tv);
                idText = view.findViewById(R.id.id_tv);
                profileImage = view.findViewById(R.id.contacts_profileImageView);
                root = view;
                checkBox = view.findViewById(R.id.checkBox1);
            }
        }

        /**
         * Holds the profile, contact and position from bind time, so a tap acts on the row as it
         * was when last bound.
         */
        public class ForwardItemClickListener implements View.OnClickListener {
            final Profile profile;
            final ContactItem contactItem;
            final int position;

            ForwardItemClickListener(Profile profile, ContactItem contactItem, int position) {
                this.profile = profile;
                this.contactItem = contactItem;
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // The block check runs first; when generateBlockPanel returns true the tap does
                // nothing more.
                BlockPanelHelper blockPanelHelper = new BlockPanelHelper(ForwardContactFragment.this.activity);
                boolean isBlocked = blockPanelHelper.generateBlockPanel(profile.getUserTableId(), profile.getFullName(), senderId);
                if (!isBlocked) {
                    // Multi-select mode applies only when forwardType equals chatMediaColumns and
                    // a chat message was set; every other case goes to the single-recipient
                    // confirm dialog.
                    if (forwardType == ChatConstants.chatMediaColumns &&
                            forwardMessage != null) {
                        // A tap on an already selected contact always deselects it, with no limit
                        // or duplicate check.
                        if (contactItem.setIsSelectedForForward()) {
                            contactItem.setIsSelectedForForward(false);
                            notifyItemChanged(position);
                            showForwardSendLayout(contactItem);
                        } else {
                            // At most five targets can be selected; the sixth tap only shows a
                            // toast. A user id already in the host's list is also refused, which
                            // catches the same user selected from another list.
                            if (((ChatForwardActivity) ForwardContactFragment.this.activity).getSelectedForwardDTOList().size() >= 5) {
                                String multiForwardLimitString = String.format(ForwardContactFragment.this.activity.getString(R.string.chat_forward_limit), 5);
                                Toast.makeText(App.getContext(), multiForwardLimitString, Toast.LENGTH_SHORT).show();
                            } else if (((ChatForwardActivity) ForwardContactFragment.this.activity).checkIsSelectedForForward(profile.getUserTableId())) {
                                Toast.makeText(App.getContext(), getString(R.string.already_selected), Toast.LENGTH_SHORT).show();
                            } else {
                                contactItem.setIsSelectedForForward(true);
                                notifyItemChanged(position);
                                showForwardSendLayout(contactItem);
                            }
                        }
                    } else {
                        // Marks the row selected at once so it shows checked while the dialog is
                        // open; the dialog's No button clears it again.
                        contactItem.setIsSelectedForForward(true);
                        notifyItemChanged(position);
                        String dialogHeader = ForwardContactFragment.this.activity.getResources().getString(R.string.media_sendTo_friend);
                        // The dialog header defaults to the media text, is replaced for type 3
                        // with the gift text, and for chatMediaPadding with the shared-media text.
                        if (forwardType == 3) {
                            dialogHeader = ForwardContactFragment.this.activity.getResources().getString(R.string.gift_sendTo_friend);
                        } else if (forwardType == ChatConstants.chatMediaPadding) {
                            dialogHeader = ForwardContactFragment.this.activity.getResources().getString(R.string.shared_media_sendTo_friend);
                        }
                        String dialogMessage = String.format(ForwardContactFragment.this.activity.getResources().getString(R.string.chat_forward_to), profile.getFullName());
                        ForwardDialogListener listener = new ForwardDialogListener();
                        DialogUtils.showDialogWithDoubleBtn(ForwardContactFragment.this.activity, dialogHeader, dialogMessage, ForwardContactFragment.this.activity.getString(R.string.no), ForwardContactFragment.this.activity.getString(R.string.yes), listener, false);
                    }
                }

            }

            /**
             * Handles the confirm dialog for the single-recipient path, using the enclosing
             * listener's profile, contact and position.
             */
            class ForwardDialogListener implements DialogUtils.DoubleButtonListener {

                ForwardDialogListener() {
                }

                @Override
                public void onLeftButtonClick(View v) {
                    // Undoes the selection made before the dialog opened and redraws just that
                    // row.
                    contactItem.setIsSelectedForForward(false);
                    notifyItemChanged(position);
                }

                @Override
                public void onRightButtonClick(View v) {
                    // For chatMediaSpanCount, the first payload present among media, image, link
                    // and non-empty image paths is sent. Each branch puts the same chat extras
                    // plus its own payload key, opens the chat with this contact and finishes the
                    // host. If none is present, nothing happens and the row stays selected.
                    if (forwardType == ChatConstants.chatMediaSpanCount) {
                        if (forwardMedia != null) {
                            Intent intent = new Intent();
                            intent.putExtra(ChatConstants.chatTypeFromKey, forwardType);
                            intent.putExtra("CallingFrom", ChatConstants.chatMessageViewMode);
                            intent.putExtra(ChatConstants.mediaDtoName, forwardMedia);
                            intent.putExtra("friendId", profile.getUserTableId());
                            intent.putExtra("contactName", profile.getFullName());
                            intent.putExtra("current_sender", senderId);
                            ChatUtils.startChatActivity(ForwardContactFragment.this.activity, intent, senderId);
                            ForwardContactFragment.this.activity.finish();
                        } else if (forwardImage != null) {
                            Intent intent = new Intent();
                            intent.putExtra(ChatConstants.chatTypeFromKey, forwardType);
                            intent.putExtra("CallingFrom", ChatConstants.chatMessageViewMode);
                            intent.putExtra(ChatConstants.imageDtoName, forwardImage);
                            intent.putExtra("friendId", profile.getUserTableId());
                            intent.putExtra("contactName", profile.getFullName());
                            intent.putExtra("current_sender", senderId);
                            ChatUtils.startChatActivity(ForwardContactFragment.this.activity, intent, senderId);
                            ForwardContactFragment.this.activity.finish();
                        } else if (forwardLink != null) {
                            Intent intent = new Intent();
                            intent.putExtra(ChatConstants.chatTypeFromKey, forwardType);
                            intent.putExtra("CallingFrom", ChatConstants.chatMessageViewMode);
                            intent.putExtra(ChatConstants.linkMessageType, forwardLink);
                            intent.putExtra("friendId", profile.getUserTableId());
                            intent.putExtra("contactName", profile.getFullName());
                            intent.putExtra("current_sender", senderId);
                            ChatUtils.startChatActivity(ForwardContactFragment.this.activity, intent, senderId);
                            ForwardContactFragment.this.activity.finish();
                        } else if (forwardImagePaths.size() > 0) {
                            Intent intent = new Intent();
                            intent.putExtra(ChatConstants.chatTypeFromKey, forwardType);
                            intent.putExtra("CallingFrom", ChatConstants.chatMessageViewMode);
                            intent.putExtra(ChatConstants.imageVideoPostType, forwardImagePaths);
                            intent.putExtra(ChatConstants.imageVideoCaptionKey, forwardCaption);
                            intent.putExtra("friendId", profile.getUserTableId());
                            intent.putExtra("contactName", profile.getFullName());
                            intent.putExtra("current_sender", senderId);
                            ChatUtils.startChatActivity(ForwardContactFragment.this.activity, intent, senderId);
                            ForwardContactFragment.this.activity.finish();
                        }
                    } else if (forwardType == 3 || forwardType == ChatConstants.chatMediaPadding) {
                        // For type 3 or chatMediaPadding no chat is opened here; a single
                        // ChatTarget with chat type 20 is built from the contact and passed to the
                        // host's sendFromHeader.
                        ChatTarget target = new ChatTarget();
                        target.setChatType(20);
                        target.setReceiverId(contactItem.getProfile().getUserTableId());
                        target.setDisplayName(contactItem.getProfile().getFullName());
                        ((ChatForwardActivity) ForwardContactFragment.this.activity).sendFromHeader(target);
                    }
                }
            }

        }

    }
}
