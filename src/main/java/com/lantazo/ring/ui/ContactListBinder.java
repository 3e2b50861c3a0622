/*
 * Binds rows of a RecyclerView contact list. initContactHolder looks up a row's child views once
 * into a ContactViewHolder, and setContactListDetails fills that holder and wires its click
 * handlers. A row is either a section header or a contact. A contact is drawn from the friend
 * record UserHelper holds for the profile's user table id, with a branch for each of friendship
 * status 2, 3 and 1. When no record exists, the passed profile is drawn with add and remove
 * actions. Each contact row has a collapsed layout (itemLayout) and an expanded action layout
 * (friendItemLayout). The binder keeps one selected profile and its holder, and selectContact and
 * clearSelection swap the two layouts as rows are tapped.
 */
package com.lantazo.ring.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.customview.utils.TextViewUtils;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.widgets.CircleImageView;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.ContactItem;
import com.lantazo.ringme.FriendUtils;
import com.lantazo.ringme.FriendsDatabaseFacade;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.voicecall.CallStarter;
import com.lantazo.widgets.ProfileImageView;

import app.chat.ChatLauncher;
import app.friends.RequestSender;
import app.friends.UserHelper;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Selection state lives in this instance, so rows bound by different binders keep separate
 * selections. selectedProfile and selectedHolder together mark the row drawn expanded.
 */
public class ContactListBinder {
    /**
     * Used to launch profile, chat and call screens and for UserHelper lookups.
     * setContactListDetails also takes a separate hostActivity, which receives the media result,
     * the accept and add-friend calls and the database facade.
     */
    Activity activity;
    /**
     * Holder whose friendItemLayout is currently shown. RecyclerView recycles holders, so any bind
     * that finds the selected profile points this at the holder now showing it, and selectContact
     * and clearSelection then act on the right views.
     */
    private ContactViewHolder selectedHolder = null;
    /**
     * Profile whose row is expanded, matched against bound rows by getUserIdentity; null means no
     * row is expanded. clearSelection resets only the holder, so this value can outlive a collapse
     * done through clearSelection.
     */
    private Profile selectedProfile = null;
    /**
     * Receives the tapped profile after a selection tap on contactInfoLayout. When null, the tap
     * still changes the selection but nobody is notified.
     */
    private ProfileSelectListener userSelectListener;
    /**
     * When true, friend rows show the favourite check box unless the record's contact type is 3.
     * The constructor leaves it false, and nothing shown here sets it.
     */
    private boolean favoriteEnabled = false;
    /**
     * Static, so every binder shares one value. In compact mode the status 2 and 3 rows hide their
     * accept, ignore and cancel controls and use a different state icon, both in the bind and in
     * selectContact.
     */
    private static boolean compactMode;
    /**
     * When true, rows without a friend record hide removeFriendLayout; otherwise that layout is
     * shown with its remove-suggestion action.
     */
    private boolean hideRemoveButton = false;
    /**
     * Receives the row position after a selection tap, so the list can redraw that item; may be
     * null.
     */
    private UiUpdateListener listUpdater;
    /**
     * When non-null, tapping a friend's contactInfoLayout finishes the host and returns the friend
     * and this object as its result, instead of selecting the row.
     */
    private MediaDTO mediaDto;
    /**
     * When this is non-null and mediaDto is null, taps on a friend row's contactInfoLayout do
     * nothing at all.
     */
    private ImageDto newsFeedHelper;

    /**
     * Only stores the activity. favoriteEnabled already defaults to false.
     */
    public ContactListBinder(Activity activity) {
        this.activity = activity;
        favoriteEnabled = false;

    }

    /**
     * Starts a voice call; a null profile does nothing. Profile type 1 uses the overload taking
     * the user table id directly. Any other type passes 0 as the first id, two more zeros, then
     * the table id and the type. For example, table id 42 of type 1 becomes
     * startFriendCallActivity(42, name, activity), and the same id of type 2 becomes (0, name,
     * activity, 0, 0, 42, 2).
     */
    private void startCall(Profile pcDTO) {
        if (pcDTO != null) {
            if (pcDTO.getProfileType() == 1) {
                ShareHelper.debugLog("CommonContactListUI", "i am person calling a person");
                CallStarter.startFriendCallActivity(pcDTO.getUserTableId(), pcDTO.getFullName(), activity);
            } else {
                ShareHelper.debugLog("CommonContactListUI", "i am person calling a PAGE");
                CallStarter.startFriendCallActivity(0, pcDTO.getFullName(), activity, 0, 0, pcDTO.getUserTableId(), pcDTO.getProfileType());
            }
        }
    }

    /**
     * Run once per holder, right after the row is inflated and before any setContactListDetails
     * call. The bind dereferences all of these fields directly, so a view missing from the layout
     * shows up there as a NullPointerException.
     */
    public void initContactHolder(ContactViewHolder viewHolder, View convertView) {

        viewHolder.phoneContactHeaderText = convertView.findViewById(R.id.rngPhoneContactheader);
        viewHolder.topLayout = convertView.findViewById(R.id.topLayout);
        viewHolder.itemLayout = convertView.findViewById(R.id.rngAllItemRL1);
        viewHolder.favoriteCheckBox = convertView.findViewById(R.id.rngAllItem_fav_cb);
        viewHolder.contactInfoLayout = convertView.findViewById(R.id.rngAllItemContactInfo);
        viewHolder.favoriteIcon = convertView.findViewById(R.id.favIcon);
        viewHolder.userNameText = convertView.findViewById(R.id.rngAllItemUserName);
        viewHolder.ringIdText = convertView.findViewById(R.id.rngAllItemUserRingId);
        viewHolder.userImageView = convertView.findViewById(R.id.rngAllItemUserImage);
        viewHolder.userStateButton = convertView.findViewById(R.id.rngAllItemUserStateBtn);
        viewHolder.friendIconImage = (ImageView) convertView.findViewById(R.id.frndImgIcon);

        viewHolder.addFriendLayout = convertView.findViewById(R.id.rng_all_contacts_req_single_item_add_friend);
        viewHolder.incomingRequestLayout = convertView.findViewById(R.id.incomingReqBtnLayout);
        viewHolder.removeFriendLayout = convertView.findViewById(R.id.rng_all_contacts_req_single_item_remove_friend);
        // Clears any listener on the remove, accept and reject layouts, so a new holder starts
        // with none of these actions. Binding attaches them again only in the branches that use
        // them.
        viewHolder.removeFriendLayout.setOnClickListener(null);
        viewHolder.hiddenRejectLayout = convertView.findViewById(R.id.rngItemHiddenRejectRL);
        viewHolder.hiddenAcceptLayout = convertView.findViewById(R.id.rngItemHiddenAcceptRL);
        viewHolder.addFriendRequestLayout = convertView.findViewById(R.id.rngAddFrndReqRL);
        viewHolder.hiddenAcceptLayout.setOnClickListener(null);
        viewHolder.hiddenRejectLayout.setOnClickListener(null);

        // friendItemLayout is the expanded action area with the call, chat, video, info and
        // profile controls. itemLayout is the collapsed line it replaces while the row is
        // selected.
        viewHolder.friendItemLayout = convertView.findViewById(R.id.rngFriendItem);
        viewHolder.completeLayout = convertView.findViewById(R.id.rngPhoneContactComplete);
        viewHolder.friendPicView = convertView.findViewById(R.id.friendProPic);
        viewHolder.callButton = convertView.findViewById(R.id.phoneContactCallBtn);
        viewHolder.chatButton = convertView.findViewById(R.id.phoneContactChatBtn);
        viewHolder.videoCallButton = convertView.findViewById(R.id.phoneContactVideoCallBtn);
        viewHolder.infoButton = convertView.findViewById(R.id.phoneContactInfoBtn);

        viewHolder.pendingAddFriendText = convertView.findViewById(R.id.rngPendingAddFriendTV);
        viewHolder.userStateButton2 = convertView.findViewById(R.id.rngAllContactsItemUserStateBtn1);
        viewHolder.expandedNameText = convertView.findViewById(R.id.rngAllContactsItemUserNameExpand);
        viewHolder.expandedNameText2 = convertView.findViewById(R.id.rngAllContactsItemUserNameExpand1);
        viewHolder.expandedRingIdText = convertView.findViewById(R.id.rngAllContactsItemUserRingIdExpand1);

        viewHolder.hiddenUserImage = convertView.findViewById(R.id.rngPendingItemHiddenUserImage);
        viewHolder.hiddenUserNameText = convertView.findViewById(R.id.rngPendingItemHiddenUserName);
        viewHolder.hiddenUserIdText = convertView.findViewById(R.id.rngPendingItemHiddenUserID);
        viewHolder.hiddenInfoButton = convertView.findViewById(R.id.rngAddItemHiddenUserStateImgInfoBtn);
        viewHolder.hiddenUserStateText = convertView.findViewById(R.id.rngPendingItemHidderUserStateTV);
        viewHolder.hiddenCompleteAccText = convertView.findViewById(R.id.rngPendingItemHiddenCompleteAccTV);
        viewHolder.hiddenLaterText = convertView.findViewById(R.id.rngPendingItemHiddenLaterTV);
        viewHolder.hiddenRejectText = convertView.findViewById(R.id.rngPendingItemHiddenRejectTV);
        // New holders start collapsed. The bind and selectContact decide later which of the two
        // layouts is visible.
        viewHolder.friendItemLayout.setVisibility(View.GONE);

        viewHolder.circleImageLayout = (RelativeLayout) convertView.findViewById(R.id.circleImgRL);


    }

    /**
     * Draws one row at position. When isHeader is true the row shows the contact in profile;
     * otherwise it shows headerText and hides both contact layouts. Because holders are recycled,
     * listeners, texts and visibilities are set again on every bind, so a holder does not keep
     * actions or looks from its previous contact. The contact branches use profile without a null
     * check, so those rows need a non-null profile.
     */
    public void setContactListDetails(View view, final ContactViewHolder holder, ContactItem contactItem, final Profile profile, final int position, boolean isHeader, String headerText, final Activity hostActivity) {
        // Stays null when profile is null or UserHelper has no friend record for its table id.
        // Null picks the non-friend branch below. A record picks one of the friendship status
        // branches, and all listeners then act on the record, not on the passed profile.
        Profile shortContactDTO = null;
        if (profile != null) {
            shortContactDTO = UserHelper.getInstance(activity).getFriendProfile(profile.getUserTableId());
        }

        if (isHeader) {
            holder.userNameText.setText(TextViewUtils.getLeftToRightFormattedString(profile.getFullName()));
            holder.expandedNameText.setText(TextViewUtils.getLeftToRightFormattedString(profile.getFullName()));
            holder.expandedNameText2.setText(TextViewUtils.getLeftToRightFormattedString(profile.getFullName()));
            holder.expandedRingIdText.setText(profile.getFormatedUId());
            // The ring id line appears only for recent items, and then only as the "added by"
            // label when getMatchedBy is 2 or 3. Other recent items clear the text and hide it.
            // Later status branches may hide it again when search is off.
            if (contactItem != null && contactItem.isRecent()) {
                holder.ringIdText.setVisibility(View.VISIBLE);
                if (profile.getMatchedBy() == 2 || profile.getMatchedBy() == 3) {
                    holder.ringIdText.setText(hostActivity.getString(R.string.added_by_text_pc));
                    holder.ringIdText.setVisibility(View.VISIBLE);
                } else {
                    holder.ringIdText.setText("");
                    holder.ringIdText.setVisibility(View.GONE);
                }
            } else {
                holder.ringIdText.setVisibility(View.GONE);
            }

            // A recent friend whose record has getIsRecentSeen other than 1 gets the tinted
            // background. Non-recent items, rows without a record and seen items are reset to
            // white, so a recycled holder never keeps an earlier row's tint.
            if (contactItem != null && contactItem.isRecent() && shortContactDTO != null) {
                if (shortContactDTO.getIsRecentSeen() == 1) {
                    holder.itemLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                } else {
                    holder.itemLayout.setBackgroundColor(Color.parseColor("#0DF47727"));
                }
            } else {
                holder.itemLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            // Contact rows hide the header part of the shared layout; the final else branch shows
            // it for header rows.
            holder.topLayout.setVisibility(View.GONE);
            holder.phoneContactHeaderText.setVisibility(View.GONE);


            if (shortContactDTO != null) {

                // Both avatars, collapsed and expanded, load the record's cropped image path,
                // passing the record's name and profile colour as well. The Glide request is tied
                // to the application context rather than the activity.
                ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), holder.userImageView, shortContactDTO.getProfileImagePathCrop(), shortContactDTO.getFullName(), shortContactDTO.getProfileColor());
                ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), holder.friendPicView, shortContactDTO.getProfileImagePathCrop(), shortContactDTO.getFullName(), shortContactDTO.getProfileColor());


                // Both request layouts start hidden. The status 2 branch shows
                // incomingRequestLayout and the status 3 branch shows addFriendRequestLayout, so
                // other statuses keep both hidden.
                holder.incomingRequestLayout.setVisibility(View.GONE);
                holder.addFriendRequestLayout.setVisibility(View.GONE);
                // If this record is the selected profile, the row is drawn expanded and
                // selectedHolder moves to this holder, since the selected row may now sit in a
                // different recycled holder.
                if (selectedProfile != null && selectedProfile.getUserIdentity().equals(shortContactDTO.getUserIdentity())) {
                    holder.itemLayout.setVisibility(View.GONE);
                    holder.friendItemLayout.setVisibility(View.VISIBLE);
                    ShareHelper.debugLog("CommonContactListUI", "shoProfile Not Null");
                    selectedHolder = holder;
                } else {
                    holder.itemLayout.setVisibility(View.VISIBLE);
                    holder.friendItemLayout.setVisibility(View.GONE);
                }


                holder.hiddenUserNameText.setText(TextViewUtils.getLeftToRightFormattedString(shortContactDTO.getEllipsizeName(8)));
                // Only the status 2 branch gives the avatar a click action. Clearing it first
                // keeps a recycled holder from opening the previous contact's profile.
                holder.circleImageLayout.setOnClickListener(null);

                // Status 2 is the branch with accept and ignore actions. Favourite controls and
                // the remove action are hidden, and incomingRequestLayout is shown.
                if (shortContactDTO.getFriendShipStatus() == 2) {
                    holder.favoriteCheckBox.setVisibility(View.GONE);
                    holder.favoriteIcon.setVisibility(View.GONE);
                    holder.incomingRequestLayout.setVisibility(View.VISIBLE);
                    holder.removeFriendLayout.setVisibility(View.GONE);


                    // Outside search, the ring id line is hidden for request rows, whatever the
                    // recent-item check above decided.
                    if (!SearchActivity.searchEnabled) {
                        holder.ringIdText.setVisibility(View.GONE);
                    }
                    // Full mode shows the reject and later texts and the request layout. Compact
                    // mode hides both request layouts, undoing the incomingRequestLayout shown
                    // just above.
                    if (!compactMode) {

                        holder.userStateButton.setImageResource(2131232059);
                        holder.userStateButton2.setImageResource(2131232059);

                        holder.hiddenRejectText.setVisibility(View.VISIBLE);
                        holder.hiddenLaterText.setVisibility(View.VISIBLE);
                        holder.addFriendLayout.setVisibility(View.GONE);
                        holder.incomingRequestLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.userStateButton.setImageResource(2131231477);
                        holder.userStateButton2.setImageResource(2131231477);
                        holder.incomingRequestLayout.setVisibility(View.GONE);
                        holder.addFriendLayout.setVisibility(View.GONE);
                    }

                    // Final copy for the anonymous listeners. Every listener in this branch acts
                    // on this stored record.
                    final Profile friend = shortContactDTO;
                    // The avatar opens the main profile with the record's table id, identity and
                    // profile type. With no connection it shows the network toast instead.
                    holder.circleImageLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (friend != null) {
                                if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                                    ProfileLauncher.startMainProfile(activity, friend.getUserTableId(), friend.getUserIdentity(), friend.getProfileType());
                                } else {
                                    AppUtils.checkNetworkToast(activity.getApplicationContext());
                                }
                            }
                        }
                    });

                    holder.callButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (friend != null) {
                                startCall(friend);
                            }
                        }
                    });
                    // Chat has no connection check. It opens a one-to-one chat with the friend and
                    // passes the signed-in user's own table id from UserHelper, along with the
                    // friend's profile type.
                    holder.chatButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ChatLauncher.startSingleFriendChatActivity(activity, friend.getUserTableId(), friend.getFullName(), false, false, UserHelper.getInstance(App.getContext()).getUserTableId(), friend.getProfileType());
                        }
                    });
                    // The video call uses the same split as startCall. Profile type 1 passes the
                    // table id first; other types pass 0, two zeros, then the table id and type.
                    holder.videoCallButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (friend != null) {
                                if (friend.getProfileType() == 1) {
                                    ShareHelper.debugLog("CommonContactListUI", "i am person calling a person");
                                    CallStarter.startVideoCall(friend.getUserTableId(), friend.getFullName(), activity);
                                } else {
                                    ShareHelper.debugLog("CommonContactListUI", "i am person calling a PAGE");
                                    CallStarter.startVideoCall(0, friend.getFullName(), activity, 0, 0, friend.getUserTableId(), friend.getProfileType());
                                }
                            }
                        }
                    });

                    // Opens startMainOrShortProfile with the record's table id, identity and name
                    // when online, otherwise shows the network toast.
                    holder.infoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (friend != null) {
                                if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                                    ProfileLauncher.startMainOrShortProfile(activity, friend.getUserTableId(), friend.getUserIdentity(), friend.getFullName());
                                } else {
                                    AppUtils.checkNetworkToast(activity.getApplicationContext());
                                }
                            }
                        }
                    });

                    // The profile area opens the main profile with the record's own profile type,
                    // behind the same connection check.
                    holder.completeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (friend != null) {
                                if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                                    ProfileLauncher.startMainProfile(activity, friend.getUserTableId(), friend.getUserIdentity(), friend.getProfileType());
                                } else {
                                    AppUtils.checkNetworkToast(activity.getApplicationContext());
                                }
                            }
                        }
                    });

                    // Accept checks the status on the captured record at tap time, so nothing is
                    // sent if that object's status is no longer 2. The request goes through
                    // hostActivity.
                    holder.hiddenAcceptLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {//accept
                            if (friend != null) {
                                if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                                    if (friend.getFriendShipStatus() == 2) {
                                        FriendUtils.sendAcceptUpdateWithUtID("CommonContactListUI", friend.getUserTableId(), hostActivity);
                                    }
                                } else {
                                    AppUtils.checkNetworkToast(activity.getApplicationContext());
                                }
                            }
                        }
                    });

                    // Ignore follows the same checks as accept, but sends the update through
                    // RequestSender with only the table id.
                    holder.hiddenRejectLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {//ignore
                            if (friend != null) {
                                if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                                    if (friend.getFriendShipStatus() == 2) {
                                        RequestSender.sendIgnoreFriendUpdate("CommonContactListUI", friend.getUserTableId());
                                    }
                                } else {
                                    AppUtils.checkNetworkToast(activity.getApplicationContext());
                                }
                            }
                        }
                    });


                } else if (shortContactDTO.getFriendShipStatus() == 3) {
                    // Status 3 rows show addFriendRequestLayout. In full mode the add-friend
                    // layout carries a cancel-request label and a CancelRequestListener.
                    holder.favoriteCheckBox.setVisibility(View.GONE);
                    holder.favoriteIcon.setVisibility(View.GONE);
                    holder.addFriendRequestLayout.setVisibility(View.VISIBLE);
                    holder.removeFriendLayout.setVisibility(View.GONE);

                    if (!SearchActivity.searchEnabled) {
                        holder.ringIdText.setVisibility(View.GONE);
                    }
                    // Compact mode hides addFriendLayout, which also removes the cancel control
                    // from the row.
                    if (!compactMode) {

                        holder.userStateButton.setImageResource(2131231956);
                        holder.friendIconImage.setVisibility(View.GONE);
                        holder.pendingAddFriendText.setText(R.string.cancel_request);
                        holder.pendingAddFriendText.setVisibility(View.VISIBLE);
                        holder.userStateButton2.setImageResource(2131231956);
                        holder.addFriendLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.userStateButton.setImageResource(2131231477);
                        holder.userStateButton2.setImageResource(2131231477);
                        holder.addFriendLayout.setVisibility(View.GONE);
                    }
                    // Clears any listener an earlier bind left on incomingRequestLayout, which
                    // this branch keeps hidden.
                    holder.incomingRequestLayout.setOnClickListener(null);

                    final Profile friend = shortContactDTO;
                    holder.callButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startCall(friend);
                        }
                    });
                    holder.chatButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ChatLauncher.startSingleFriendChatActivity(activity, friend.getUserTableId(), friend.getFullName(), false, false, UserHelper.getInstance(App.getContext()).getUserTableId(), friend.getProfileType());
                        }
                    });
                    // This branch uses the two-argument video call overload with the table id
                    // only, whatever the profile type.
                    holder.videoCallButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CallStarter.startVideoCall(friend.getUserTableId(), activity);
                        }
                    });
                    // Opens the short or main profile through startMainOrShortProfile, behind the
                    // connection check.
                    holder.infoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (friend != null) {
                                if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                                    ProfileLauncher.startMainOrShortProfile(activity, friend.getUserTableId(), friend.getUserIdentity(), friend.getFullName());
                                } else {
                                    AppUtils.checkNetworkToast(activity.getApplicationContext());
                                }
                            }
                        }
                    });


                    holder.completeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (friend != null) {
                                if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                                    ProfileLauncher.startMainProfile(activity, friend.getUserTableId(), friend.getUserIdentity(), friend.getProfileType());
                                } else {
                                    AppUtils.checkNetworkToast(activity.getApplicationContext());
                                }
                            }
                        }
                    });

                    // The cancel action is delegated to CancelRequestListener, which gets this
                    // binder, the holder, the record and hostActivity.
                    holder.addFriendLayout.setOnClickListener(new CancelRequestListener(this, holder, shortContactDTO, hostActivity));

                } else if (shortContactDTO.getFriendShipStatus() == 1) {

                    // The check box is disabled while its state is set from the record. The
                    // listener still attached from the holder's previous bind ignores events while
                    // disabled; otherwise setChecked could change the previous contact's
                    // favourite. It is enabled again once the state is set.
                    holder.favoriteCheckBox.setEnabled(false);
                    if (shortContactDTO.getIsFavorite() == 1) {
                        holder.favoriteCheckBox.setChecked(true);
                        holder.favoriteCheckBox.setVisibility(View.VISIBLE);
                        holder.favoriteIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.favoriteCheckBox.setChecked(false);
                        holder.favoriteCheckBox.setVisibility(View.GONE);
                        holder.favoriteIcon.setVisibility(View.GONE);
                    }
                    holder.favoriteCheckBox.setEnabled(true);


                    // Overrides the visibility chosen above. The check box shows only when
                    // favourites are enabled and the contact type is not 3, while favoriteIcon
                    // keeps reflecting the record's favourite flag.
                    if (this.favoriteEnabled && shortContactDTO.getContactType() != 3) {
                        holder.favoriteCheckBox.setVisibility(View.VISIBLE);
                    } else {
                        holder.favoriteCheckBox.setVisibility(View.GONE);
                    }


                    final Profile friend = shortContactDTO;

                    // Toggling updates the record's flag, shows or hides the star icon, and adds
                    // or removes the identity through UserHelper. Events while disabled are
                    // dropped, as set up above.
                    holder.favoriteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                            if (holder.favoriteCheckBox.isEnabled()) {
                                if (checked) {
                                    friend.setIsFavorite(1);
                                    holder.favoriteIcon.setVisibility(View.VISIBLE);
                                    UserHelper.getInstance(activity).addFriendToFavorite(friend.getUserIdentity());
                                } else {
                                    friend.setIsFavorite(0);
                                    holder.favoriteIcon.setVisibility(View.GONE);
                                    UserHelper.getInstance(activity).deleteFriendFromFavorite(friend.getUserIdentity());
                                }
                            }

                        }
                    });
                    // Same selection redraw as before, repeated after the favourite setup. A match
                    // draws the row expanded and moves selectedHolder to this holder.
                    if (selectedProfile != null && selectedProfile.getUserIdentity().equals(shortContactDTO.getUserIdentity())) {
                        holder.friendItemLayout.setVisibility(View.VISIBLE);
                        holder.itemLayout.setVisibility(View.GONE);
                        selectedHolder = holder;
                    } else {
                        holder.friendItemLayout.setVisibility(View.GONE);
                        holder.itemLayout.setVisibility(View.VISIBLE);
                    }
                    ShareHelper.errorLog("CommonContactListUI", "Complete Profile");

                    // Friend rows use their own state icon and hide all request and remove
                    // layouts, clearing whatever a recycled holder showed before.
                    holder.userStateButton.setImageResource(2131231478);
                    holder.userStateButton2.setImageResource(2131231478);
                    holder.friendIconImage.setVisibility(View.GONE);
                    holder.addFriendLayout.setVisibility(View.GONE);
                    holder.incomingRequestLayout.setVisibility(View.GONE);
                    holder.removeFriendLayout.setVisibility(View.GONE);


                    holder.callButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (friend != null) {
                                startCall(friend);
                            }
                        }
                    });

                    holder.chatButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ChatLauncher.startSingleFriendChatActivity(activity, friend.getUserTableId(), friend.getFullName(), false, false, UserHelper.getInstance(App.getContext()).getUserTableId(), friend.getProfileType());
                        }
                    });

                    // Like the status 3 branch, this uses the two-argument video call overload
                    // with the table id only.
                    holder.videoCallButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CallStarter.startVideoCall(friend.getUserTableId(), activity);
                        }
                    });

                    // Info checks both connectivity and, through UserHelper, that the identity is
                    // still a friend. A tap for a contact who is no longer a friend does nothing.
                    holder.infoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (friend != null) {
                                if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                                    if (UserHelper.getInstance(activity).isFriend(friend.getUserIdentity())) {
                                        ProfileLauncher.startMainOrShortProfile(activity, friend.getUserTableId(), friend.getUserIdentity(), friend.getFullName());
                                    }
                                } else {
                                    AppUtils.checkNetworkToast(activity.getApplicationContext());
                                }
                            }
                        }
                    });


                    // Opens the main profile only for a current friend, and passes 1 as the
                    // profile type rather than the record's own type.
                    holder.completeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (friend != null) {
                                if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                                    if (UserHelper.getInstance(activity).isFriend(friend.getUserIdentity())) {
                                        ProfileLauncher.startMainProfile(activity, friend.getUserTableId(), friend.getUserIdentity(), 1);
                                    }
                                } else {
                                    AppUtils.checkNetworkToast(activity.getApplicationContext());
                                }
                            }
                        }
                    });

                    // When SearchActivity.backBehaviorMode is 1, the state button gets the call
                    // selector and calls the passed profile, not the stored record.
                    if (SearchActivity.backBehaviorMode == 1 && shortContactDTO.getFriendShipStatus() == 1) {
                        holder.userStateButton.setImageResource(R.drawable.call_log_call_selector);
                        holder.userStateButton2.setImageResource(R.drawable.call_log_call_selector);
                        holder.userStateButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (profile != null) {
                                    startCall(profile);
                                }
                            }
                        });
                    }
                }
                // Shared by all status branches. A record with a status other than 1, 2 or 3 gets
                // only these two listeners, so its other controls keep whatever a previous bind
                // attached.
                final Profile friend = shortContactDTO;
                // A tap has three outcomes. If the contact type is not 3 and neither mediaDto nor
                // newsFeedHelper is set, the row toggles selection and the listeners are told.
                // Otherwise, if mediaDto is set, the host finishes with a result. In every other
                // case nothing happens.
                holder.contactInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (friend.getContactType() != 3 && mediaDto == null && newsFeedHelper == null) {
                            // The first tap on an unseen recent contact marks it seen and sets its
                            // expiry to now plus RECENT_CONTACT_DURATION. For example, now =
                            // 1,700,000,000,000 ms with a 60,000 ms interval stores
                            // 1,700,000,060,000. The in-memory record is changed as well as the
                            // database, so the next bind draws it white.
                            if (contactItem != null && contactItem.isRecent() && friend.getIsRecentSeen() == 0) {
                                long ct = System.currentTimeMillis();
                                List<BasicNameValuePair> poeList = new ArrayList<BasicNameValuePair>();
                                long crt = ct + UiConstants.RECENT_CONTACT_DURATION;
                                poeList.add(new BasicNameValuePair("cret", "" + crt));
                                poeList.add(new BasicNameValuePair("cres", "" + 1));
                                friend.setIsRecentSeen(1);
                                friend.setContactRecentExpireTime(crt);
                                FriendsDatabaseFacade friendsDatabaseFacade = new FriendsDatabaseFacade(hostActivity);
                                friendsDatabaseFacade.updateFriendData(friend.getUserTableId(), poeList);
                            }
                            // selectContact toggles, so a second tap on the selected row collapses
                            // it. Both listeners are called either way, with the friend and this
                            // bind's position.
                            selectContact(holder, friend, position);
                            if (userSelectListener != null) {
                                userSelectListener.onUserSelect(friend);
                            }
                            if (listUpdater != null) {
                                listUpdater.updateUI(position);
                            }
                        } else if (mediaDto != null) {
                            ShareHelper.debugLog("CommonContactListUI", " data call   " + hostActivity);
                            // Both objects go into the intent as extras, which requires them to be
                            // Parcelable or Serializable. The host then finishes with RESULT_OK.
                            Intent intent = new Intent();
                            intent.putExtra("FRIEND_PROFILE", friend);
                            intent.putExtra("MEDIA_DTO", mediaDto);
                            hostActivity.setResult(Activity.RESULT_OK, intent);
                            hostActivity.finish();
                        }

                    }
                });

                // A tap on the expanded area collapses it. Contact type 3 goes through
                // clearSelection. Other types reset the background to white and go through
                // selectContact, which collapses the row when its profile is the selected one.
                holder.friendItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (friend.getContactType() == 3) {
                            clearSelection();
                        } else {
                            holder.itemLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                            selectContact(holder, friend, position);
                        }
                    }
                });
            } else {
                // No friend record: the passed profile is drawn as a non-friend with no favourite
                // controls, the add-friend request layout, and an optional remove action.
                holder.favoriteCheckBox.setVisibility(View.GONE);
                holder.favoriteIcon.setVisibility(View.GONE);
                if (!SearchActivity.searchEnabled) {
                    holder.ringIdText.setVisibility(View.GONE);
                }
                if (hideRemoveButton) {
                    holder.removeFriendLayout.setVisibility(View.GONE);
                } else {
                    holder.removeFriendLayout.setVisibility(View.VISIBLE);
                }
                holder.addFriendRequestLayout.setVisibility(View.VISIBLE);
                // Avatars come from the passed profile, since there is no stored record to read.
                ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), holder.userImageView, profile.getProfileImagePathCrop(), profile.getFullName(), profile.getProfileColor());
                ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), holder.friendPicView, profile.getProfileImagePathCrop(), profile.getFullName(), profile.getProfileColor());


                holder.incomingRequestLayout.setVisibility(View.GONE);
                holder.addFriendLayout.setVisibility(View.VISIBLE);

                holder.friendIconImage.setVisibility(View.VISIBLE);


                // Resets the label, which a recycled holder from a status 3 row may still show as
                // cancel request.
                holder.pendingAddFriendText.setText(R.string.add_friend);

                // The avatar has no action on non-friend rows; clearing it drops a listener left
                // by an earlier status 2 bind.
                holder.circleImageLayout.setOnClickListener(null);

                // When this profile is selected, the row is drawn expanded with the add-friend
                // controls and selectedHolder moves to this holder.
                if (selectedProfile != null && selectedProfile.getUserIdentity().equals(profile.getUserIdentity())) {
                    holder.friendItemLayout.setVisibility(View.VISIBLE);
                    holder.addFriendLayout.setVisibility(View.VISIBLE);
                    holder.incomingRequestLayout.setVisibility(View.GONE);
                    holder.friendIconImage.setVisibility(View.VISIBLE);
                    holder.pendingAddFriendText.setText(R.string.add_friend);
                    holder.itemLayout.setVisibility(View.GONE);
                    selectedHolder = holder;
                } else {
                    holder.friendItemLayout.setVisibility(View.GONE);
                    holder.itemLayout.setVisibility(View.VISIBLE);
                }

                // Contact type 3 ignores the tap. Other types toggle selection and notify both
                // listeners; unlike friend rows, mediaDto and newsFeedHelper play no part here.
                holder.contactInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (profile.getContactType() != 3) {

                            selectContact(holder, profile, position);
                            if (userSelectListener != null) {
                                userSelectListener.onUserSelect(profile);
                            }
                            if (listUpdater != null) {
                                listUpdater.updateUI(position);
                            }
                        }
                    }
                });
                // Contact type 3 collapses through clearSelection. Other types toggle through
                // selectContact, which collapses when this profile is selected.
                holder.friendItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (profile.getContactType() == 3) {
                            clearSelection();
                        } else {
                            selectContact(holder, profile, position);
                        }
                    }
                });

                holder.userStateButton.setImageResource(2131230870);
                holder.userStateButton2.setImageResource(2131230870);


                // Forwards the tap to contactInfoLayout, so the state button toggles the row
                // through the same listener and checks.
                holder.userStateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        holder.contactInfoLayout.performClick();
                    }
                });


                // Chat opens without a connection check, using the passed profile's table id, name
                // and type and the signed-in user's table id.
                final Profile friend = profile;
                holder.chatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChatLauncher.startSingleFriendChatActivity(activity, friend.getUserTableId(), friend.getFullName(), false, false, UserHelper.getInstance(App.getContext()).getUserTableId(), friend.getProfileType());
                    }
                });

                // Calls the passed profile through startCall, which picks the overload by profile
                // type.
                holder.callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (profile != null) {
                            startCall(profile);
                        }
                    }
                });

                // Video calls use the two-argument overload with the table id only.
                holder.videoCallButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (profile != null) {
                            CallStarter.startVideoCall(profile.getUserTableId(), activity);
                        }
                    }
                });


                // Logs the profile, then opens the short or main profile when online, otherwise
                // shows the network toast.
                holder.infoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShareHelper.errorLog("CommonContactListUI", "pcDTO.getProfile() " + profile);
                        if (profile != null) {
                            if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                                ProfileLauncher.startMainOrShortProfile(activity, profile.getUserTableId(), profile.getUserIdentity(), profile.getFullName());
                            } else {
                                AppUtils.checkNetworkToast(activity.getApplicationContext());
                            }
                        }
                    }
                });


                // Opens the main profile with the passed profile's own type when online.
                holder.completeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (profile != null) {
                            if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                                ProfileLauncher.startMainProfile(activity, profile.getUserTableId(), profile.getUserIdentity(), profile.getProfileType());
                            } else {
                                AppUtils.checkNetworkToast(activity.getApplicationContext());
                            }
                        }
                    }
                });


                // Sends an add-friend request through hostActivity when online. Any exception is
                // caught and logged, so a failing send does not end the click handler with an
                // exception.
                holder.addFriendLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (profile != null) {
                            if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                                try {
                                    ShareHelper.errorLog("CommonContactListUI", "Non_Friend");
                                    FriendUtils.sendAddFriendUpdate("CommonContactListUI", profile.getUserTableId(), hostActivity);
                                } catch (Exception e) {
                                    ShareHelper.printStackTrace("CommonContactListUI", e);
                                }
                            } else {
                                AppUtils.checkNetworkToast(activity.getApplicationContext());
                            }
                        }
                    }
                });

                // Sends a remove-suggestion request with the table id when online.
                holder.removeFriendLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (profile != null) {
                            if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                                RequestSender.removeSuggestionFriendRequest("CommonContactListUI", profile.getUserTableId());
                            } else {
                                AppUtils.checkNetworkToast(activity.getApplicationContext());
                            }
                        }
                    }
                });

            }

        } else {
            // Header rows show the top layout with headerText and hide both contact layouts, so a
            // recycled contact holder shows no contact views.
            holder.topLayout.setVisibility(View.VISIBLE);
            holder.phoneContactHeaderText.setVisibility(View.VISIBLE);

            holder.phoneContactHeaderText.setText(headerText);

            holder.itemLayout.setVisibility(View.GONE);
            holder.friendItemLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Toggles expansion for pcDTO. Tapping the selected profile again collapses selectedHolder and
     * clears both fields. Any other profile first collapses the previous holder, then becomes the
     * selection and expands with controls chosen from its stored record, looked up by user
     * identity. For example, tapping A, then B, then B leaves nothing selected: A collapses on the
     * second tap, and B collapses on the third.
     */
    private void selectContact(ContactViewHolder holder, Profile pcDTO, int position) {
        Profile shortProfileDTO = UserHelper.getInstance(activity).getFriendProfile(pcDTO.getUserIdentity());
        if (selectedProfile != null && selectedProfile.getUserIdentity().equals(pcDTO.getUserIdentity())) {
            // Collapses through selectedHolder rather than the holder passed in. The bind keeps
            // selectedHolder pointing at the holder that currently shows the selection.
            selectedHolder.itemLayout.setVisibility(View.VISIBLE);
            selectedHolder.friendItemLayout.setVisibility(View.GONE);
            selectedProfile = null;
            selectedHolder = null;
        } else {
            // The old row must collapse before the fields move to the new one, because
            // clearSelection acts on whatever selectedHolder holds.
            clearSelection();
            selectedProfile = pcDTO;
            selectedHolder = holder;

            selectedHolder.itemLayout.setVisibility(View.GONE);
            // Status 1 shows the complete-profile area and hides both request layouts.
            if (shortProfileDTO != null) {
                if (shortProfileDTO.getFriendShipStatus() == 1) {
                    selectedHolder.completeLayout.setVisibility(View.VISIBLE);
                    selectedHolder.friendItemLayout.setVisibility(View.VISIBLE);
                    selectedHolder.addFriendLayout.setVisibility(View.GONE);
                    ShareHelper.errorLog("CommonContactListUI", "Complete");
                    selectedHolder.incomingRequestLayout.setVisibility(View.GONE);

                } else {
                    selectedHolder.friendItemLayout.setVisibility(View.VISIBLE);

                    // Status 2 shows incomingRequestLayout in full mode. Compact mode hides it,
                    // leaving only the call, chat and info controls.
                    if (shortProfileDTO.getFriendShipStatus() == 2) {
                        if (!compactMode) {

                            selectedHolder.addFriendLayout.setVisibility(View.GONE);
                            selectedHolder.friendIconImage.setVisibility(View.GONE);
                            selectedHolder.incomingRequestLayout.setVisibility(View.VISIBLE);
                        } else {
                            selectedHolder.incomingRequestLayout.setVisibility(View.GONE);
                            selectedHolder.addFriendLayout.setVisibility(View.GONE);
                        }
                    } else if (shortProfileDTO.getFriendShipStatus() == 3) {
                        if (!compactMode) {
                            selectedHolder.addFriendLayout.setVisibility(View.VISIBLE);
                            selectedHolder.pendingAddFriendText.setText(R.string.cancel_request);
                            selectedHolder.friendIconImage.setVisibility(View.GONE);
                            selectedHolder.pendingAddFriendText.setVisibility(View.VISIBLE);
                            selectedHolder.incomingRequestLayout.setVisibility(View.GONE);
                        } else {
                            selectedHolder.userStateButton2.setImageResource(2131231477);
                            selectedHolder.incomingRequestLayout.setVisibility(View.GONE);
                            selectedHolder.pendingAddFriendText.setVisibility(View.GONE);
                            selectedHolder.friendIconImage.setVisibility(View.GONE);
                            selectedHolder.addFriendLayout.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // With no stored record, the expanded row offers add friend. The add layout gets
                // wrap-content parameters in both directions, so it sizes to its contents.
                selectedHolder.friendItemLayout.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                selectedHolder.addFriendLayout.setVisibility(View.VISIBLE);
                selectedHolder.addFriendLayout.setLayoutParams(layoutParams);

                selectedHolder.friendIconImage.setVisibility(View.VISIBLE);
                selectedHolder.pendingAddFriendText.setText(R.string.add_friend);
                selectedHolder.pendingAddFriendText.setVisibility(View.VISIBLE);
                selectedHolder.incomingRequestLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Collapses the selected holder's row and forgets the holder, leaving selectedProfile as it
     * is. Any exception while doing so is caught and ignored.
     */
    private void clearSelection() {
        try {
            if (selectedHolder != null) {
                selectedHolder.itemLayout.setVisibility(View.VISIBLE);
                selectedHolder.friendItemLayout.setVisibility(View.GONE);
                selectedHolder = null;
            }
        } catch (Exception e) {
        }
    }


    /**
     * Plain holder of row views, filled by initContactHolder. The fields are package-private, so
     * the binder reads and writes them directly.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        TextView phoneContactHeaderText, userNameText, ringIdText, pendingAddFriendText, hiddenUserStateText, expandedNameText, hiddenUserNameText;
        TextView expandedRingIdText, hiddenUserIdText, expandedNameText2;
        TextView hiddenCompleteAccText, hiddenLaterText, hiddenRejectText;
        LinearLayout topLayout, friendItemLayout, incomingRequestLayout, addFriendRequestLayout;
        RelativeLayout itemLayout, addFriendLayout, contactInfoLayout, completeLayout, hiddenAcceptLayout, hiddenRejectLayout;
        RelativeLayout removeFriendLayout, circleImageLayout;
        ProfileImageView userImageView, friendPicView;
        ImageButton userStateButton, callButton, chatButton, videoCallButton, infoButton, userStateButton2, hiddenInfoButton;
        ImageView favoriteIcon, friendIconImage;
        CheckBox favoriteCheckBox;
        CircleImageView hiddenUserImage;

        /**
         * Wraps the inflated row; fields stay null until initContactHolder fills them.
         */
        public ContactViewHolder(View v) {
            super(v);
        }

        /**
         * Wraps a new empty View made from the application context, so itemView is that empty view
         * and not the row initContactHolder later reads from.
         */
        public ContactViewHolder() {
            super(new View(App.getContext()));
        }
    }
}
