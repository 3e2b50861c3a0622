/*
 * Drives a RecyclerView of contact rows, where each row is either a section header or a profile
 * that can expand into a details panel with call, video call, chat, info, add, cancel-request and
 * remove actions. onCreateViewHolder inflates a single layout. onBindViewHolder chooses header or
 * profile mode, bindProfile fills in names, avatars and friendship state, and click listeners
 * route to calls, chat, profile screens, friend-request senders, or a referrer or activity-result
 * hand-off. The expanded row is tracked by shownProfile and shownHolder: toggleProfileDetails
 * flips it, and bindProfile restores it when a recycled view is rebound. The list mutators change
 * friendList on the calling thread and post the matching notify call through
 * activity.runOnUiThread.
 */
package com.lantazo.wallet.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatLauncher;
import app.friends.RequestSender;
import app.friends.UserHelper;
import com.lantazo.baseclasses.Profile;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.FriendSearchActivity;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.ContactItem;
import com.lantazo.ringme.FriendUtils;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.voicecall.CallStarter;
import com.lantazo.widgets.ProfileImageView;
import com.lantazo.wallet.listener.ReferrerSelectedListener;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class FriendSearchAdapter extends RecyclerView.Adapter<FriendSearchAdapter.FriendSearchHolder> {

    private Activity activity;
    /**
     * Backing list; the constructor and notifyList replace it with the caller's own list.
     * getItemCount reports 0 when it is null.
     */
    private ArrayList<ContactItem> friendList = new ArrayList<ContactItem>();
    /**
     * Profile of the row currently showing its details panel, or null when none is. It is matched
     * by user identity rather than position, so it still finds the row after the list changes or
     * views are recycled.
     */
    private Profile shownProfile = null;
    /**
     * Holder currently displaying the expanded panel. It is cleared on collapse and reassigned in
     * bindProfile when the expanded profile is bound into a different holder.
     */
    private FriendSearchHolder shownHolder = null;
    /**
     * Receives the adapter position of a tapped row just before that row's details are toggled.
     */
    private ScrollListener scrollListener;
    /**
     * When set, a tap on a row's visible part delivers the profile here and skips every other tap
     * behaviour.
     */
    private ReferrerSelectedListener referrerSearchListener;
    private ImageDto newsFeedHandler;
    /**
     * Taken from the constructor flag; when true, content rows hide the remove option.
     */
    private boolean hideRemoveOption;
    private MediaDTO mediaDto;

    /**
     * Keeps the caller's list reference itself, so changes made by the caller and by this
     * adapter's mutators act on the same list.
     */
    public FriendSearchAdapter(Activity activity, ArrayList<ContactItem> items, ScrollListener listener, boolean noRemoveOption) {
        this.activity = activity;
        this.friendList = items;
        this.scrollListener = listener;
        this.hideRemoveOption = noRemoveOption;
    }

    @Override
    public int getItemCount() {

        if (friendList != null) {
            return friendList.size();
        } else {
            return 0;
        }
    }

    /**
     * Appends to the end of the list and notifies only that last position. The cast throws
     * ClassCastException if the object is not a ContactItem.
     */
    public void addItem(Object object) {
        friendList.add((ContactItem) object);
        // Captured before posting because the list may grow again before the runnable runs. For
        // example, adding to a 4-item list notifies position 4.
        final int insertedPos = friendList.size() - 1;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyItemInserted(insertedPos);
            }
        });
    }

    /**
     * Swaps in a new list by announcing the removal of every old row and then the insertion of
     * every new row, both starting at position 0. For example, going from old size 5 to new size 3
     * removes positions 0..4, then inserts 0..2.
     */
    public void notifyList(ArrayList<ContactItem> items, boolean isNotify) {
        ShareHelper.debugLog("", "friendList size " + friendList.size());
        // The old size is read before the swap. The insert runnable reads friendList.size() only
        // when it runs, so it sees the new list.
        final int oldSize = friendList.size();
        if (oldSize > 0) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyItemRangeRemoved(0, oldSize);
                }
            });
        }
        this.friendList = items;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyItemRangeInserted(0, friendList.size());
            }
        });
    }

    /**
     * Looks up the index before removing, because indexOf can no longer find the item afterwards.
     * An item that is not in the list gives -1, and no notify is sent.
     */
    public void removeItem(Object item) {
        final int index = friendList.indexOf(item);
        ShareHelper.debugLog("", "remove Item Position" + index);
        friendList.remove(item);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (index != -1)
                    notifyItemRemoved(index);
            }
        });
    }

    public void setReferrerSearchListener(ReferrerSelectedListener referrerSearchListener) {
        this.referrerSearchListener = referrerSearchListener;
    }

    /**
     * Redraws the row holding the item, found through indexOf (equals); the list itself is not
     * changed.
     */
    public void updateItem(Object item) {
        final int index = friendList.indexOf(item);
        ShareHelper.debugLog("", "update Item Position" + index);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(index);
            }
        });
    }

    @Override
    public void onBindViewHolder(final FriendSearchHolder holder, final int position) {

        ContactItem contactItem = friendList.get(position);
        final Profile profile = contactItem.getProfile();

        ShareHelper.debugLog("", "onBindView friendProfile status " + contactItem.getName());

        // A row counts as content only when it has a profile and is flagged as content. Anything
        // else is drawn as a header showing the item's name, with both profile layouts hidden.
        if (profile != null && contactItem.getIsContent()) {

            holder.topLayout.setVisibility(View.GONE);
            holder.headerText.setVisibility(View.GONE);
            if (hideRemoveOption) {
                holder.removeFriendLayout.setVisibility(View.GONE);
            } else {
                holder.removeFriendLayout.setVisibility(View.VISIBLE);
            }

            bindProfile(profile, holder);

        } else {
            holder.topLayout.setVisibility(View.VISIBLE);
            holder.headerText.setVisibility(View.VISIBLE);
            holder.headerText.setText(contactItem.getName());
            holder.visibleLayout.setVisibility(View.GONE);
            holder.hiddenDetailsLayout.setVisibility(View.GONE);
        }

        // search type 1: picking a friend to call
        if (FriendSearchActivity.searchType == 1 && profile != null && profile.getFriendShipStatus() == 1) {
            holder.stateButton.setImageResource(R.drawable.call_log_call_selector);
            holder.stateText.setText(R.string.g_setting_call_header);
            holder.stateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (profile != null) {
                        startCall(profile);
                    }
                }
            });
        } else {
            // Cleared so that a recycled holder does not keep a call listener from an earlier row.
            holder.stateButton.setOnClickListener(null);
        }

        // Order of precedence on a tap: the referrer listener first, then returning the profile
        // together with mediaDto as an activity result, then, only when newsFeedHandler is null,
        // either chat or expand/collapse.
        holder.visibleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (referrerSearchListener != null) {
                    referrerSearchListener.onReferrerSelected(profile);
                } else {
                    if (mediaDto != null) {
                        Intent intent = new Intent();
                        intent.putExtra("FRIEND_PROFILE", profile);
                        intent.putExtra("MEDIA_DTO", mediaDto);
                        // Hands the chosen profile and the media back to whoever started this
                        // activity, then closes it.
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    } else if (newsFeedHandler == null) {
                        // search type 2: picking a friend to message
                        if (profile != null && FriendSearchActivity.searchType == 2 && profile.getFriendShipStatus() == 1) {
                            ChatLauncher.startSingleFriendChatActivity(activity, profile.getUserTableId(), profile.getFullName(), false, false, UserHelper.getInstance(App.getContext()).getUserTableId(), profile.getProfileType());
                        } else {
                            // Uses getAdapterPosition for the scroll because the position captured
                            // at bind time can be stale after inserts or removals.
                            // toggleProfileDetails still receives the bind-time position.
                            scrollListener.scrollList(holder.getAdapterPosition());
                            toggleProfileDetails(holder, profile, position);
                        }
                    }
                }


            }
        });

        // Tapping the expanded panel runs the same toggle, which collapses it again.
        holder.hiddenDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleProfileDetails(holder, profile, position);
            }
        });

        holder.hiddenProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (profile != null) {

                    if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                        ProfileLauncher.startMainProfile(activity,profile.getUserTableId(),profile.getUserIdentity());
                    } else {
                        AppUtils.checkNetworkToast(activity.getApplicationContext());
                    }
                }

            }
        });

        holder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (profile != null) {

                    startCall(profile);
                }
            }
        });

        holder.chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (profile != null) {
                    ChatLauncher.startSingleFriendChatActivity(activity, profile.getUserTableId(), profile.getFullName(), false, false, UserHelper.getInstance(App.getContext()).getUserTableId(), profile.getProfileType());
                }
            }
        });

        holder.videoCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (profile != null) {
                    CallStarter.startVideoCall(profile.getUserTableId(), activity);
                }
            }
        });

        holder.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (profile != null) {

                    if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                        ProfileLauncher.startMainOrShortProfile(activity,profile.getUserTableId(),profile.getUserIdentity(),profile.getFullName());
                    } else {
                        AppUtils.checkNetworkToast(activity.getApplicationContext());
                    }
                }
            }
        });

        // Reads the friendship state fresh from UserHelper at click time rather than from the
        // bound profile. State 2 sends an accept; any other state, including no stored record,
        // sends a new request. Exceptions from the lookup or the send are logged and swallowed, so
        // a failed click does not crash the list.
        holder.addFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (profile != null) {

                    if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                        try {

                            Profile friendProfile = UserHelper.getInstance(App.getContext()).getFriendProfile(profile.getUserTableId());

                            if (friendProfile != null && friendProfile.getFriendShipStatus() == 2) {
                                FriendUtils.sendAcceptUpdateWithUtID("", profile.getUserTableId(), activity);
                            } else {
                                FriendUtils.sendAddFriendUpdate("", profile.getUserTableId(), activity);
                            }
                        } catch (Exception e) {
                            ShareHelper.printStackTrace("", e);
                        }
                    } else {
                        AppUtils.checkNetworkToast(activity.getApplicationContext());
                    }
                }
            }
        });

        // Asks for confirmation first. Connectivity is checked before the dialog is shown and
        // again when Yes is pressed, because the connection can drop while the dialog is open.
        holder.cancelRequestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (profile != null) {

                    if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                        Resources res = activity.getResources();
                        String dialogTitle = res.getString(R.string.cancel_request);
                        String dialogMsg = String.format(res.getString(R.string.cancel_request_text));
                        View.OnClickListener onPositiveButtonListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (NetworkUtils.isConnectedToInternet(activity)) {
                                    RequestSender.sendIgnoreFriendUpdate("", profile.getUserTableId());

                                } else {
                                    ShareHelper.toastShort(activity, activity.getString(R.string.connect_internet));
                                }
                            }
                        };
                        // The No button does nothing beyond whatever dismissal DialogUtils
                        // performs.
                        View.OnClickListener onNegativeButtonListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        };

                        DialogUtils.showDialogWithDoubleBtn(activity, dialogTitle, dialogMsg, "Yes", "No", onPositiveButtonListener, onNegativeButtonListener, false);
                    } else {
                        AppUtils.checkNetworkToast(activity.getApplicationContext());
                    }

                }
            }
        });

        holder.removeFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (profile != null) {

                    if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                        // A bound profile with status 2 gets a confirmation dialog that sends the
                        // same ignore update used by cancel-request. Any other status removes the
                        // row as a suggestion without confirmation.
                        if (profile.getFriendShipStatus() == 2) {
                            Resources res = activity.getResources();
                            String dialogTitle = res.getString(R.string.remove_Friend);
                            String dialogMsg = String.format(res.getString(R.string.remove_friend_text_another));
                            View.OnClickListener onPositiveButtonListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (NetworkUtils.isConnectedToInternet(activity)) {
                                        RequestSender.sendIgnoreFriendUpdate("", profile.getUserTableId());

                                    } else {
                                        ShareHelper.toastShort(activity, activity.getString(R.string.connect_internet));
                                    }
                                }
                            };
                            View.OnClickListener onNegativeButtonListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            };

                            DialogUtils.showDialogWithDoubleBtn(activity, dialogTitle, dialogMsg, "Yes", "No", onPositiveButtonListener, onNegativeButtonListener, false);

                        } else if (profile != null) {
                            if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                                RequestSender.removeSuggestionFriendRequest("", profile.getUserTableId());
                            } else {
                                AppUtils.checkNetworkToast(activity.getApplicationContext());
                            }
                        }
                    } else {
                        AppUtils.checkNetworkToast(activity.getApplicationContext());
                    }

                }

            }
        });

    }

    /**
     * Shared by the state button in call-picking mode and by the call button; a null profile is
     * ignored.
     */
    private void startCall(Profile profile) {
        if (profile != null) {
            CallStarter.startFriendCallActivity(profile.getUserTableId(), profile.getFullName(), activity);
        }
    }

    // Expands the details of the tapped row, or collapses it if it is already the expanded one
    private void toggleProfileDetails(FriendSearchHolder holder, Profile profile, int position) {

        // Looked up by user identity here, whereas bindProfile looks up by user table id.
        Profile friendProfile = UserHelper.getInstance(activity).getFriendProfile(profile.getUserIdentity());

        ShareHelper.debugLog("", "shownProfile " + (shownProfile == null));

        // A matching identity means collapse. shownHolder is the holder for that row, since
        // bindProfile keeps it current, so that holder is restored and both trackers are cleared.
        if (shownProfile != null && shownProfile.getUserIdentity().equals(profile.getUserIdentity())) {
            shownHolder.visibleLayout.setVisibility(View.VISIBLE);
            shownHolder.hiddenDetailsLayout.setVisibility(View.GONE);
            shownProfile = null;
            shownHolder = null;
        } else {
            // Collapses the previously expanded row, if any, before this one takes over, so only
            // one panel is open at a time.
            resetSearchHolder();
            shownProfile = profile;
            shownHolder = holder;
            holder.visibleLayout.setVisibility(View.GONE);
            shownHolder.hiddenDetailsLayout.setVisibility(View.VISIBLE);
            // Sets the state widgets from the stored friend record. Status 1 shows the friend
            // label and hides the request layout, 2 shows the accept option, 3 shows the cancel
            // option, and no record shows not-friend with the request layout. Only the widgets
            // listed in each case are touched; the rest keep what bindProfile set.
            if (friendProfile != null) {
                if (friendProfile.getFriendShipStatus() == 1) {
                    shownHolder.stateButton.setImageResource(2131231478);
                    shownHolder.stateText.setText(R.string.stateFriend);
                    shownHolder.addFriendRequestLayout.setVisibility(View.GONE);
                    shownHolder.mutualFriendText.setVisibility(View.GONE);

                    // In call-picking mode the friend state is replaced by the call icon and
                    // label, matching what onBindViewHolder sets for that mode.
                    if (FriendSearchActivity.searchType == 1) {
                        shownHolder.stateButton.setImageResource(R.drawable.call_log_call_selector);
                        shownHolder.stateText.setText(R.string.g_setting_call_header);
                    }

                } else if (friendProfile.getFriendShipStatus() == 2) {
                    shownHolder.stateButton.setImageResource(2131232059);
                    shownHolder.stateText.setText(R.string.statePending);
                    shownHolder.addFriendRequestLayout.setVisibility(View.VISIBLE);
                    shownHolder.friendIcon.setImageResource(R.drawable.rng_accept_friend_selector);
                    shownHolder.pendingText.setText(activity.getResources().getString(R.string.accept));
                    shownHolder.mutualFriendText.setVisibility(View.GONE);

                } else if (friendProfile.getFriendShipStatus() == 3) {
                    shownHolder.stateButton.setImageResource(2131231956);
                    shownHolder.stateText.setText(R.string.statePending);
                    shownHolder.addFriendRequestLayout.setVisibility(View.GONE);
                    shownHolder.cancelRequestLayout.setVisibility(View.VISIBLE);
                    shownHolder.mutualFriendText.setVisibility(View.GONE);
                }
            } else {
                shownHolder.stateButton.setImageResource(2131230870);
                shownHolder.stateText.setText(R.string.stateNotFriend);
                shownHolder.addFriendRequestLayout.setVisibility(View.VISIBLE);
                shownHolder.mutualFriendText.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public FriendSearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.search_friend_single_item, parent, false);
        return new FriendSearchHolder(view);
    }

    /**
     * Fills a content row: both name fields and both avatars, the formatted id, the expanded or
     * collapsed state, and the friendship widgets.
     */
    private void bindProfile(Profile profile, FriendSearchHolder holder) {

        Profile friendProfile = UserHelper.getInstance(App.getContext()).getFriendProfile(profile.getUserTableId());

        holder.visibleNameText.setText(profile.getFullName());
        holder.hiddenNameText.setText(profile.getFullName());
        holder.ringIdText.setText(profile.getFormatedUId());
        holder.mutualFriendText.setVisibility(View.GONE);

        ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), holder.profileImage, profile.getProfileImagePathCrop(), profile.getFullName(), profile.getProfileColor());
        ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), holder.hiddenProfilePic, profile.getProfileImagePathCrop(), profile.getFullName(), profile.getProfileColor());

        // Reapplies the expanded state when the expanded profile is bound again, possibly into a
        // different recycled holder, and points shownHolder at that holder. Any other profile is
        // shown collapsed.
        if (shownProfile != null && shownProfile.getUserIdentity().equals(profile.getUserIdentity())) {
            holder.visibleLayout.setVisibility(View.GONE);
            holder.hiddenDetailsLayout.setVisibility(View.VISIBLE);
            shownHolder = holder;
        } else {
            holder.visibleLayout.setVisibility(View.VISIBLE);
            holder.hiddenDetailsLayout.setVisibility(View.GONE);
        }

        // Each branch sets cancelRequestLayout explicitly so that a recycled holder cannot keep it
        // from a previous row. A status other than 1, 2 or 3 leaves the state widgets as they
        // were.
        if (friendProfile != null) {

            if (friendProfile.getFriendShipStatus() == 1) {
                holder.stateButton.setImageResource(2131231478);
                holder.stateText.setText(R.string.stateFriend);
                holder.addFriendRequestLayout.setVisibility(View.GONE);
                holder.cancelRequestLayout.setVisibility(View.GONE);
                holder.mutualFriendText.setVisibility(View.GONE);


            } else if (friendProfile.getFriendShipStatus() == 2) {
                holder.stateButton.setImageResource(2131232059);
                holder.stateText.setText(R.string.statePending);
                holder.addFriendRequestLayout.setVisibility(View.VISIBLE);
                holder.friendIcon.setImageResource(R.drawable.rng_accept_friend_selector);
                holder.pendingText.setText(activity.getResources().getString(R.string.accept));
                holder.cancelRequestLayout.setVisibility(View.GONE);
                holder.mutualFriendText.setVisibility(View.GONE);

            } else if (friendProfile.getFriendShipStatus() == 3) {
                holder.stateButton.setImageResource(2131231956);
                holder.stateText.setText(R.string.statePending);
                holder.addFriendRequestLayout.setVisibility(View.GONE);
                holder.cancelRequestLayout.setVisibility(View.VISIBLE);
                holder.mutualFriendText.setVisibility(View.GONE);

            }
        } else {
            holder.stateButton.setImageResource(2131230870);
            holder.stateText.setText(R.string.stateNotFriend);
            // pendingText is reset to the add label here because a status-2 row sets it to the
            // accept label, and the holder may be reused.
            holder.pendingText.setText(activity.getResources().getString(R.string.add_friend));
            holder.addFriendRequestLayout.setVisibility(View.VISIBLE);
            holder.cancelRequestLayout.setVisibility(View.GONE);
            holder.mutualFriendText.setVisibility(View.GONE);
        }
    }

    /**
     * Collapses the holder recorded as expanded and forgets it, leaving shownProfile for the
     * caller to overwrite. Any exception is swallowed.
     */
    private void resetSearchHolder() {

        try {
            if (shownHolder != null) {
                shownHolder.visibleLayout.setVisibility(View.VISIBLE);
                shownHolder.hiddenDetailsLayout.setVisibility(View.GONE);
                shownHolder = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Implemented by the host. It is called with the tapped row's adapter position, which is
     * RecyclerView.NO_POSITION (-1) if the row has already been removed.
     */
    public interface ScrollListener {
        public void scrollList(int position);
    }

    /**
     * Looks up every view of search_friend_single_item once per inflated view, so binding does not
     * search the hierarchy again. The adapter reads and writes these public fields directly.
     */
    public static class FriendSearchHolder extends RecyclerView.ViewHolder {

        public RelativeLayout visibleLayout;
        public LinearLayout hiddenDetailsLayout;
        public ProfileImageView profileImage;
        public ProfileImageView hiddenProfilePic;
        public ImageView stateButton;
        public TextView stateText;
        public TextView visibleNameText;
        public TextView hiddenNameText;
        public TextView ringIdText;
        public ImageButton callButton;
        public ImageButton videoCallButton;
        public ImageButton chatButton;
        public ImageButton infoButton;
        public RelativeLayout addFriendLayout;
        public RelativeLayout removeFriendLayout;
        public RelativeLayout cancelRequestLayout;
        public LinearLayout addFriendRequestLayout;
        public ImageView friendIcon;
        public TextView pendingText;
        public TextView mutualFriendText;
        public TextView headerText;
        public LinearLayout topLayout;

        public FriendSearchHolder(View view) {
            super(view);

            headerText = view.findViewById(R.id.rngPhoneContactheader);
            topLayout = view.findViewById(R.id.topLayout);
            visibleLayout = view.findViewById(R.id.friend_visible_layout);
            hiddenDetailsLayout = view.findViewById(R.id.friend_hidden_details_layout);
            profileImage = view.findViewById(R.id.friend_profile_Image);
            hiddenProfilePic = view.findViewById(R.id.friend_hidden_ProPic);
            stateButton = view.findViewById(R.id.friend_state_Btn);
            stateText = view.findViewById(R.id.friend_state_TV);
            visibleNameText = view.findViewById(R.id.friend_visible_name);
            hiddenNameText = view.findViewById(R.id.friend_hidden_name);
            ringIdText = view.findViewById(R.id.friend_ringID);
            callButton = view.findViewById(R.id.phoneContactCallBtn);
            videoCallButton = view.findViewById(R.id.phoneContactVideoCallBtn);
            chatButton = view.findViewById(R.id.phoneContactChatBtn);
            infoButton = view.findViewById(R.id.phoneContactInfoBtn);
            addFriendLayout = view.findViewById(R.id.rng_all_contacts_req_single_item_add_friend);
            removeFriendLayout = view.findViewById(R.id.rng_all_contacts_req_single_item_remove_friend);
            cancelRequestLayout = view.findViewById(R.id.cancel_request_RL);
            addFriendRequestLayout = view.findViewById(R.id.rngAddFrndReqRL);
            friendIcon = view.findViewById(R.id.frndImgIcon);
            pendingText = view.findViewById(R.id.rngPendingAddFriendTV);
            mutualFriendText = view.findViewById(R.id.mutual_friend_TV);

        }
    }

}
