/*
 * Shows a list of Profile rows in a RecyclerView. Each row has a collapsed view (itemLayout) and
 * an expanded view (friendItemLayout) holding call, chat, video, info and friend-request controls.
 * On every bind, the row's profile is looked up in UserHelper by user table id. The friendship
 * status found there picks which request controls, icons and favourite checkbox show, and a failed
 * lookup is shown as a non-friend with Add Friend. The selection is one profile, held in
 * selectedProfile with its holder in selectedHolder; onItemSelected toggles it on tap,
 * resetSearchHolder collapses the previous one, and onBindViewHolder re-derives expansion from
 * selectedProfile so recycled holders match. Taps go to CallStarter, ChatLauncher,
 * ProfileLauncher, FriendUtils and RequestSender, several of them behind a network check that
 * shows a toast when offline.
 */
package com.lantazo.ring.profile.ui.contactrequests;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.lantazo.customview.utils.TextViewUtils;
import com.lantazo.widgets.CircleImageView;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ring.ui.ProfileSelectListener;
import com.lantazo.ring.ui.UiUpdateListener;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.FriendUtils;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.voicecall.CallStarter;
import com.lantazo.widgets.ProfileImageView;

import java.util.ArrayList;

public class NewFriendsContactAdapter extends RecyclerView.Adapter<NewFriendsContactAdapter.ContactViewHolder> {

    /**
     * Tag passed to every ShareHelper log call and to the FriendUtils and RequestSender helpers
     * from this adapter.
     */
    private String logTag = "NewFriendsContactAdapter";
    /**
     * Used both as the Context for UserHelper and NetworkUtils lookups and as the host passed to
     * the launchers that open calls, chats and profiles.
     */
    private Activity activity;
    /**
     * Static, so its value is shared by every instance of this adapter. When it is true, bindings
     * and onItemSelected use the alternate branches, which hide the add and incoming request
     * layouts.
     */
    private static boolean useAltLayout;
    /**
     * Backing list read by getItemCount and onBindViewHolder; the constructor keeps the caller's
     * reference, so later changes to that list appear after the adapter is notified.
     */
    private ArrayList<Profile> profiles;
    /**
     * Profile of the expanded row, or null when none is expanded. Rows are matched to it by
     * getUserIdentity, not by position, so the expansion follows the user when rows move.
     */
    private Profile selectedProfile = null;
    private UiUpdateListener uiUpdateListener;
    /**
     * Optional callback told which profile was tapped through contactInfo; it is null-checked
     * before each use, so leaving it unset is allowed.
     */
    private ProfileSelectListener userSelectListener;
    /**
     * When false, a friend row's favourite checkbox is hidden even if the friend is a favourite;
     * the favourite icon is still driven by getIsFavorite.
     */
    private boolean favoritesVisible = false;
    private boolean compactMode = false;
    /**
     * Holder that currently shows selectedProfile expanded. onItemSelected and resetSearchHolder
     * collapse through it, and onBindViewHolder repoints or clears it as holders are recycled.
     */
    private ContactViewHolder selectedHolder = null;

    /**
     * Stores the activity and the profile list.
     */
    public NewFriendsContactAdapter(Activity activity, boolean compactMode, ArrayList<Profile> profiles) {
        this.activity = activity;
        this.profiles = profiles;
    }

    /**
     * Opens the voice call activity for the given profile's table id and full name; a null profile
     * is ignored.
     */
    private void startFriendCall(Profile friend) {
        if (friend != null) {
            CallStarter.startFriendCallActivity(friend.getUserTableId(), friend.getFullName(), activity);
        }
    }

    /**
     * Toggles the tapped row. Tapping the expanded row again collapses it and clears the
     * selection. Tapping any other row first collapses the previous one through resetSearchHolder,
     * then hides the tapped row's collapsed view and sets up its expanded view by friendship
     * status. Example: tap A, so A expands and selectedProfile is A; tap B, so A collapses and B
     * expands; tap B again, so B collapses and nothing is selected. This method changes only view
     * visibility; the caller fires the listeners.
     */
    private void onItemSelected(NewFriendsContactAdapter.ContactViewHolder holder, Profile profile, int position) {
        // Looked up by getUserIdentity here, whereas onBindViewHolder looks up by getUserTableId;
        // the result only decides which controls the expanded view offers.
        Profile friendProfile = UserHelper.getInstance(activity).getFriendProfile(profile.getUserIdentity());
        // Second tap on the same user: restores the collapsed view on the stored holder rather
        // than on the holder passed in.
        if (selectedProfile != null && selectedProfile.getUserIdentity().equals(profile.getUserIdentity())) {
            selectedHolder.itemLayout.setVisibility(View.VISIBLE);
            selectedHolder.friendItemLayout.setVisibility(View.GONE);
            ShareHelper.debugLog(logTag, " I am in the 1st block");
            selectedProfile = null;
            selectedHolder = null;
        } else {
            resetSearchHolder();
            selectedProfile = profile;
            selectedHolder = holder;
            holder.itemLayout.setVisibility(View.GONE);
            ShareHelper.debugLog(logTag, " I am in the 2nd block");
            if (friendProfile != null) {
                // An existing friend gets the complete layout and no request controls.
                if (friendProfile.getFriendShipStatus() == 1) {
                    selectedHolder.completeLayout.setVisibility(View.VISIBLE);
                    selectedHolder.friendItemLayout.setVisibility(View.VISIBLE);
                    selectedHolder.addFriendLayout.setVisibility(View.GONE);
                    selectedHolder.incomingRequestLayout.setVisibility(View.GONE);
                } else {
                    selectedHolder.friendItemLayout.setVisibility(View.VISIBLE);
                    // Incoming request: unless useAltLayout is set, shows the accept and reject
                    // controls and hides the add-friend controls.
                    if (friendProfile.getFriendShipStatus() == 2) {
                        if (!useAltLayout) {
                            selectedHolder.addFriendLayout.setVisibility(View.GONE);
                            selectedHolder.friendIcon.setVisibility(View.GONE);
                            selectedHolder.incomingRequestLayout.setVisibility(View.VISIBLE);
                        } else {
                            selectedHolder.incomingRequestLayout.setVisibility(View.GONE);
                            selectedHolder.addFriendLayout.setVisibility(View.GONE);
                        }
                    } else if (friendProfile.getFriendShipStatus() == 3) {
                        if (!useAltLayout) {
                            selectedHolder.friendIcon.setVisibility(View.GONE);
                            selectedHolder.incomingRequestLayout.setVisibility(View.GONE);
                            selectedHolder.addFriendLayout.setVisibility(View.VISIBLE);
                        } else {
                            // Alternate layout: sets the same raw resource id that
                            // onBindViewHolder uses in its alternate branches, and hides every
                            // request control.
                            selectedHolder.stateButton1.setImageResource(2131231477);
                            selectedHolder.incomingRequestLayout.setVisibility(View.GONE);
                            selectedHolder.pendingAddFriendText.setVisibility(View.GONE);
                            selectedHolder.friendIcon.setVisibility(View.GONE);
                            selectedHolder.addFriendLayout.setVisibility(View.GONE);
                        }

                    }
                }
            } else {
                // No friend record: the expanded row offers Add Friend.
                selectedHolder.friendItemLayout.setVisibility(View.VISIBLE);
                selectedHolder.addFriendLayout.setVisibility(View.VISIBLE);
                selectedHolder.pendingAddFriendText.setText("Add Friend");
                selectedHolder.friendIcon.setVisibility(View.VISIBLE);
                selectedHolder.incomingRequestLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Collapses the currently expanded holder, if any, and always clears selectedProfile so no row
     * re-expands on its next bind. Any exception from the view calls is caught and dropped, so
     * callers continue regardless.
     */
    private void resetSearchHolder() {
        try {
            if (selectedHolder != null) {
                selectedHolder.itemLayout.setVisibility(View.VISIBLE);
                selectedHolder.friendItemLayout.setVisibility(View.GONE);
                selectedHolder = null;
            }
            selectedProfile = null;
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list both report zero rows, so the adapter can be created before data
        // arrives.
        if (profiles != null && profiles.size() != 0) {
            return profiles.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(final NewFriendsContactAdapter.ContactViewHolder holder, final int position) {
        // Fills a row from the profile at this position. A friend record found in UserHelper
        // drives the view; otherwise the raw list profile is used. Every listener captures this
        // bind's profile and position, and each bind sets the listeners again so a recycled holder
        // does not act for its previous row.
        final Profile profile = profiles.get(position);
        // The friend record is what carries friendship status, favourite flag and image data; its
        // absence sends the row down the non-friend branch at the end of this method.
        final Profile friendProfile = profile != null ? UserHelper.getInstance(activity).getFriendProfile(profile.getUserTableId()) : null;
        // Keeps selectedHolder pointing at the holder that currently shows the selected row.
        if (selectedProfile != null && selectedProfile.getUserIdentity().equals((friendProfile != null ? friendProfile : profile).getUserIdentity())) {
            selectedHolder = holder;
        } else if (selectedHolder == holder) {
            selectedHolder = null;
        }
        // The collapsed and both expanded name views get the same 16-character ellipsized name;
        // the hidden name later uses 8 characters.
        holder.nameText.setText(TextViewUtils.getLeftToRightFormattedString(profile.getEllipsizeName(16)));
        holder.expandNameText.setText(TextViewUtils.getLeftToRightFormattedString(profile.getEllipsizeName(16)));
        holder.expandNameText1.setText(TextViewUtils.getLeftToRightFormattedString(profile.getEllipsizeName(16)));
        holder.expandRingIdText.setText(profile.getFormatedUId());
        // Id text, top layout and header stay hidden for every row of this adapter.
        holder.ringIdText.setVisibility(View.GONE);
        holder.topLayout.setVisibility(View.GONE);
        holder.headerText.setVisibility(View.GONE);

        // Friend-record branch: images come from the friend record, and request layouts start
        // hidden before the status branches show the ones they need.
        if (friendProfile != null) {
            FriendUtils.setProfileImage(activity, logTag, holder.userImage, friendProfile.getImagePath().trim(), friendProfile.getFullName(), friendProfile.getProfileColor());
            holder.incomingRequestLayout.setVisibility(View.GONE);
            holder.addRequestLayout.setVisibility(View.GONE);
            FriendUtils.setProfileImage(activity, logTag, holder.friendImage, friendProfile.getImagePath().trim(), friendProfile.getFullName(), friendProfile.getProfileColor());
            // Re-applies expansion from selectedProfile on every bind so a recycled holder does
            // not keep a previous row's state.
            if (selectedProfile != null && selectedProfile.getUserIdentity().equals(friendProfile.getUserIdentity())) {
                holder.itemLayout.setVisibility(View.GONE);
                holder.friendItemLayout.setVisibility(View.VISIBLE);
            } else {
                holder.itemLayout.setVisibility(View.VISIBLE);
                holder.friendItemLayout.setVisibility(View.GONE);
            }
            // The friend record captured by every listener set in this branch.
            final Profile finalFriendProfile = friendProfile;
            holder.contactInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemSelected(holder, finalFriendProfile, position);
                    if (userSelectListener != null) {
                        userSelectListener.onUserSelect(finalFriendProfile);
                    }
                    if (uiUpdateListener != null) {
                        uiUpdateListener.updateUI(position);
                    }
                }
            });

            holder.hiddenNameText.setText(TextViewUtils.getLeftToRightFormattedString(friendProfile.getEllipsizeName(8)));

            // friendship status: 1 friend, 2 incoming request, 3 sent request
            if (friendProfile.getFriendShipStatus() == 2) {
                holder.favoriteCheck.setVisibility(View.GONE);
                holder.favoriteIcon.setVisibility(View.GONE);
                // Status 2 row: no favourites, and the incoming-request controls are visible
                // unless the alternate layout is in use.
                holder.incomingRequestLayout.setVisibility(View.VISIBLE);
                holder.removeFriendLayout.setVisibility(View.GONE);
                holder.ringIdText.setVisibility(View.GONE);
                if (!useAltLayout) {
                    // The same raw resource id goes to both state buttons so the collapsed and
                    // expanded rows show the same icon.
                    holder.stateButton.setImageResource(2131232059);
                    holder.stateButton1.setImageResource(2131232059);
                    holder.hiddenRejectText.setVisibility(View.VISIBLE);
                    holder.hiddenLaterText.setVisibility(View.VISIBLE);
                    holder.addFriendLayout.setVisibility(View.GONE);
                    holder.incomingRequestLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.stateButton.setImageResource(2131231477);
                    holder.stateButton1.setImageResource(2131231477);
                    holder.incomingRequestLayout.setVisibility(View.GONE);
                    holder.addFriendLayout.setVisibility(View.GONE);
                }

                // Tapping the avatar opens the full profile only when online; offline shows the
                // network toast.
                holder.circleImageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (finalFriendProfile != null) {
                            if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                                ProfileLauncher.startMainProfile(activity, finalFriendProfile.getUserTableId(), finalFriendProfile.getUserIdentity());
                            } else {
                                AppUtils.checkNetworkToast(activity.getApplicationContext());
                            }
                        }
                    }
                });

                holder.callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (finalFriendProfile != null) {
                            startFriendCall(finalFriendProfile);
                        }
                    }
                });
                holder.chatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens a one-to-one chat for this friend, passing the signed-in user's
                        // table id from UserHelper with both flags false; no network check is made
                        // here.
                        ChatLauncher.startSingleFriendChatActivity(activity, finalFriendProfile.getUserTableId(), finalFriendProfile.getFullName(), false, false, UserHelper.getInstance(App.getContext()).getUserTableId(), finalFriendProfile.getProfileType());
                    }
                });
                holder.videoCallButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (finalFriendProfile != null) {
                            CallStarter.startVideoCall(finalFriendProfile.getUserTableId(), activity);
                        }
                    }
                });
                // The info button uses startMainOrShortProfile, while completeLayout and the
                // avatar use startMainProfile.
                holder.infoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (finalFriendProfile != null) {
                            if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                                ProfileLauncher.startMainOrShortProfile(activity, finalFriendProfile.getUserTableId(), finalFriendProfile.getUserIdentity(), finalFriendProfile.getFullName());
                            } else {
                                AppUtils.checkNetworkToast(activity.getApplicationContext());
                            }
                        }
                    }
                });
                holder.completeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (finalFriendProfile != null) {
                            if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                                ProfileLauncher.startMainProfile(activity, finalFriendProfile.getUserTableId(), finalFriendProfile.getUserIdentity());
                            } else {
                                AppUtils.checkNetworkToast(activity.getApplicationContext());
                            }
                        }
                    }
                });
                // The status is checked again at tap time, so accepting is skipped if the record's
                // status is no longer 2 when tapped.
                holder.acceptLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (finalFriendProfile != null) {
                            if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                                if (finalFriendProfile.getFriendShipStatus() == 2) {
                                    FriendUtils.sendAcceptUpdateWithUtID(logTag, finalFriendProfile.getUserTableId(), activity);
                                }
                            } else {
                                AppUtils.checkNetworkToast(activity.getApplicationContext());
                            }
                        }
                    }
                });
                // Reject sends the ignore update, again only while the record's status is still 2.
                holder.rejectLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (finalFriendProfile != null) {
                            if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                                if (finalFriendProfile.getFriendShipStatus() == 2) {
                                    RequestSender.sendIgnoreFriendUpdate(logTag, finalFriendProfile.getUserTableId());
                                }
                            } else {
                                AppUtils.checkNetworkToast(activity.getApplicationContext());
                            }
                        }
                    }
                });
            } else if (friendProfile.getFriendShipStatus() == 3) {
                // Status 3 row: no favourites; shows addRequestLayout and, unless the alternate
                // layout is in use, labels the add-friend control with the cancel_request string.
                holder.favoriteCheck.setVisibility(View.GONE);
                holder.favoriteIcon.setVisibility(View.GONE);
                holder.addRequestLayout.setVisibility(View.VISIBLE);
                holder.removeFriendLayout.setVisibility(View.GONE);
                holder.ringIdText.setVisibility(View.GONE);
                if (!useAltLayout) {
                    holder.stateButton.setImageResource(2131231956);
                    holder.friendIcon.setVisibility(View.GONE);
                    holder.pendingAddFriendText.setText(R.string.cancel_request);
                    holder.pendingAddFriendText.setVisibility(View.VISIBLE);
                    holder.stateButton1.setImageResource(2131231956);
                    holder.addFriendLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.stateButton.setImageResource(2131231477);
                    holder.stateButton1.setImageResource(2131231477);
                    holder.addFriendLayout.setVisibility(View.GONE);
                }
                // Drops any click listener a previous bind left on the incoming-request layout of
                // this recycled holder.
                holder.incomingRequestLayout.setOnClickListener(null);
                holder.callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startFriendCall(finalFriendProfile);
                    }
                });
                holder.chatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatLauncher.startSingleFriendChatActivity(activity, finalFriendProfile.getUserTableId(), finalFriendProfile.getFullName(), false, false, UserHelper.getInstance(App.getContext()).getUserTableId(), finalFriendProfile.getProfileType());
                    }
                });
                holder.videoCallButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CallStarter.startVideoCall(finalFriendProfile.getUserTableId(), activity);
                    }
                });
                holder.friendItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemSelected(holder, finalFriendProfile, position);
                    }
                });
                holder.infoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (finalFriendProfile != null) {
                            if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                                ProfileLauncher.startMainOrShortProfile(activity, finalFriendProfile.getUserTableId(), finalFriendProfile.getUserIdentity(), finalFriendProfile.getFullName());
                            } else {
                                AppUtils.checkNetworkToast(activity.getApplicationContext());
                            }
                        }
                    }
                });
                holder.completeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (finalFriendProfile != null) {
                            if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                                ProfileLauncher.startMainProfile(activity, finalFriendProfile.getUserTableId(), finalFriendProfile.getUserIdentity());
                            } else {
                                AppUtils.checkNetworkToast(activity.getApplicationContext());
                            }
                        }
                    }
                });
                // Tapping the control labelled cancel_request sends the ignore update for this
                // user's table id, the same call the status 2 reject uses.
                holder.addFriendLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (finalFriendProfile != null) {
                            if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                                RequestSender.sendIgnoreFriendUpdate(logTag, finalFriendProfile.getUserTableId());
                            } else {
                                AppUtils.checkNetworkToast(activity.getApplicationContext());
                            }
                        }
                    }
                });
            } else if (friendProfile.getFriendShipStatus() == 1) {
                // The checkbox is disabled while its checked state is set. The listener left from
                // this holder's previous bind still fires on setChecked, and the isEnabled guard
                // in onCheckedChanged makes it skip. That stops a programmatic change from writing
                // favourites.
                holder.favoriteCheck.setEnabled(false);
                if (friendProfile.getIsFavorite() == 1) {
                    holder.favoriteCheck.setChecked(true);
                    holder.favoriteCheck.setVisibility(View.VISIBLE);
                    holder.favoriteIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.favoriteCheck.setChecked(false);
                    holder.favoriteCheck.setVisibility(View.GONE);
                    holder.favoriteIcon.setVisibility(View.GONE);
                }
                // Re-enabled before the new listener is attached, so only taps by the user reach
                // UserHelper from here on.
                holder.favoriteCheck.setEnabled(true);
                // favoritesVisible decides only whether the checkbox shows; the favourite icon
                // keeps the visibility chosen from getIsFavorite just above.
                if (favoritesVisible) {
                    holder.favoriteCheck.setVisibility(View.VISIBLE);
                } else {
                    holder.favoriteCheck.setVisibility(View.GONE);
                }
                holder.favoriteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Acts only on changes made while enabled, which after this bind means
                        // taps by the user; the enable toggle above is what keeps rebinding from
                        // counting.
                        if (holder.favoriteCheck.isEnabled()) {
                            if (b) {
                                // Updates both the in-memory friend record and the favourites
                                // stored by UserHelper, so the next bind reads the new flag.
                                finalFriendProfile.setIsFavorite(1);
                                holder.favoriteIcon.setVisibility(View.VISIBLE);
                                UserHelper.getInstance(activity).addFriendToFavorite(finalFriendProfile.getUserIdentity());
                            } else {
                                finalFriendProfile.setIsFavorite(0);
                                holder.favoriteIcon.setVisibility(View.GONE);
                                UserHelper.getInstance(activity).deleteFriendFromFavorite(finalFriendProfile.getUserIdentity());
                            }
                        }
                    }
                });
                if (selectedProfile != null && selectedProfile.getUserIdentity().equals(friendProfile.getUserIdentity())) {
                    holder.friendItemLayout.setVisibility(View.VISIBLE);
                    holder.itemLayout.setVisibility(View.GONE);
                } else {
                    holder.friendItemLayout.setVisibility(View.GONE);
                    holder.itemLayout.setVisibility(View.VISIBLE);
                }
                holder.contactInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemSelected(holder, finalFriendProfile, position);
                        if (userSelectListener != null) {
                            userSelectListener.onUserSelect(finalFriendProfile);
                        }
                        if (uiUpdateListener != null) {
                            uiUpdateListener.updateUI(position);
                        }
                    }
                });
                holder.friendItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemSelected(holder, finalFriendProfile, position);
                    }
                });
                // Friend rows use one state icon for both buttons and hide every request control.
                holder.stateButton.setImageResource(2131231478);
                holder.stateButton1.setImageResource(2131231478);
                holder.friendIcon.setVisibility(View.GONE);
                holder.addFriendLayout.setVisibility(View.GONE);
                holder.incomingRequestLayout.setVisibility(View.GONE);
                holder.callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startFriendCall(finalFriendProfile);
                    }
                });
                holder.chatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatLauncher.startSingleFriendChatActivity(activity, finalFriendProfile.getUserTableId(), finalFriendProfile.getFullName(), false, false, UserHelper.getInstance(App.getContext()).getUserTableId(), finalFriendProfile.getProfileType());
                    }
                });
                holder.videoCallButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CallStarter.startVideoCall(finalFriendProfile.getUserTableId(), activity);
                    }
                });
                holder.infoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (finalFriendProfile != null) {
                            if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                                // Friendship is checked again at tap time, so the info tap does
                                // nothing if the user is no longer a friend.
                                if (UserHelper.getInstance(activity).isFriend(finalFriendProfile.getUserIdentity())) {
                                    ProfileLauncher.startMainOrShortProfile(activity, finalFriendProfile.getUserTableId(), finalFriendProfile.getUserIdentity(), finalFriendProfile.getFullName());
                                }
                            } else {
                                AppUtils.checkNetworkToast(activity.getApplicationContext());
                            }
                        }
                    }
                });

                holder.completeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (finalFriendProfile != null) {
                            if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                                if (UserHelper.getInstance(activity).isFriend(finalFriendProfile.getUserIdentity())) {
                                    ProfileLauncher.startMainProfile(activity, finalFriendProfile.getUserTableId(), finalFriendProfile.getUserIdentity());
                                }
                            } else {
                                AppUtils.checkNetworkToast(activity.getApplicationContext());
                            }
                        }
                    }
                });

            }

            // These assignments replace any contactInfo and friendItemLayout listeners set earlier
            // in the friend branch, so for every friend status these are the ones that run. A
            // contactInfo tap toggles expansion, then notifies the select and UI listeners with
            // this bind's position.
            holder.contactInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemSelected(holder, finalFriendProfile, position);
                    if (userSelectListener != null) {
                        userSelectListener.onUserSelect(finalFriendProfile);
                    }
                    if (uiUpdateListener != null) {
                        uiUpdateListener.updateUI(position);
                    }
                }
            });

            // A tap on the expanded view only toggles expansion; unlike contactInfo, it does not
            // notify the listeners.
            holder.friendItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemSelected(holder, finalFriendProfile, position);
                }
            });


        } else {
            // Non-friend branch: built from the raw list profile, hides favourites, and shows the
            // Add Friend controls.
            holder.favoriteCheck.setVisibility(View.GONE);
            holder.favoriteIcon.setVisibility(View.GONE);
            holder.ringIdText.setVisibility(View.GONE);
            if (compactMode) {
                holder.removeFriendLayout.setVisibility(View.GONE);
            } else {
                holder.removeFriendLayout.setVisibility(View.GONE);
            }
            holder.addRequestLayout.setVisibility(View.VISIBLE);
            FriendUtils.setProfileImage(activity, logTag, holder.userImage, profile.getImagePath().trim(), profile.getFullName(), profile.getProfileColor());
            FriendUtils.setProfileImage(activity, logTag, holder.friendImage, profile.getImagePath().trim(), profile.getFullName(), profile.getProfileColor());
            holder.incomingRequestLayout.setVisibility(View.GONE);
            holder.addFriendLayout.setVisibility(View.VISIBLE);
            holder.friendIcon.setVisibility(View.VISIBLE);

            holder.pendingAddFriendText.setText("Add Friend");

            // Same expansion rule as the friend branch, keyed on the list profile's identity; the
            // expanded view re-shows the Add Friend controls.
            if (selectedProfile != null && selectedProfile.getUserIdentity().equals(profile.getUserIdentity())) {
                holder.friendItemLayout.setVisibility(View.VISIBLE);
                holder.addFriendLayout.setVisibility(View.VISIBLE);
                holder.incomingRequestLayout.setVisibility(View.GONE);
                holder.friendIcon.setVisibility(View.VISIBLE);
                holder.pendingAddFriendText.setText("Add Friend");
                holder.itemLayout.setVisibility(View.GONE);
            } else {
                holder.friendItemLayout.setVisibility(View.GONE);
                holder.itemLayout.setVisibility(View.VISIBLE);
            }
            holder.contactInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the signed-in user's own row never expands it; it only collapses any
                    // current selection.
                    if (UserHelper.getInstance(activity).isMySelf(profile.getUserIdentity())) {
                        resetSearchHolder();
                    } else {
                        onItemSelected(holder, profile, position);
                        if (userSelectListener != null) {
                            userSelectListener.onUserSelect(profile);
                        }
                        if (uiUpdateListener != null) {
                            uiUpdateListener.updateUI(position);
                        }
                    }
                }
            });
            holder.friendItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemSelected(holder, profile, position);
                }
            });

            // Non-friend rows use their own raw icon id on both state buttons.
            holder.stateButton.setImageResource(2131230870);
            holder.stateButton1.setImageResource(2131230870);

            holder.chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatLauncher.startSingleFriendChatActivity(activity, profile.getUserTableId(), profile.getFullName(), false, false, UserHelper.getInstance(App.getContext()).getUserTableId(), profile.getProfileType());
                }
            });
            holder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (profile != null) {
                        startFriendCall(profile);
                    }
                }
            });
            holder.videoCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (profile != null) {
                        CallStarter.startVideoCall(profile.getUserTableId(), activity);
                    }
                }
            });
            holder.infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logs the tapped profile at error level before opening its profile.
                    ShareHelper.errorLog(logTag, "pcDTO.getProfile() " + profile);
                    if (profile != null) {
                        if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                            ProfileLauncher.startMainOrShortProfile(activity, profile.getUserTableId(), profile.getUserIdentity(), profile.getFullName());
                        } else {
                            AppUtils.checkNetworkToast(activity.getApplicationContext());
                        }
                    }
                }
            });
            holder.completeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (profile != null) {
                        if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                            ProfileLauncher.startMainProfile(activity, profile.getUserTableId(), profile.getUserIdentity());
                        } else {
                            AppUtils.checkNetworkToast(activity.getApplicationContext());
                        }
                    }
                }
            });
            holder.addFriendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (profile != null) {
                        if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                            // A failure while sending the add-friend request is logged and
                            // otherwise ignored; nothing is shown to the user.
                            try {
                                FriendUtils.sendAddFriendUpdate(logTag, profile.getUserTableId(), activity);
                            } catch (Exception e) {
                                ShareHelper.printStackTrace(logTag, e);
                            }
                        } else {
                            AppUtils.checkNetworkToast(activity.getApplicationContext());
                        }
                    }
                }
            });

            // Removes this user from suggestions through RequestSender when online; the layout is
            // hidden in both branches above, so this runs only if it is made visible elsewhere.
            holder.removeFriendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (profile != null) {
                        if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                            RequestSender.removeSuggestionFriendRequest(logTag, profile.getUserTableId());
                        } else {
                            AppUtils.checkNetworkToast(activity.getApplicationContext());
                        }
                    }
                }
            });

        }

    }

    /**
     * Every row inflates the same layout, so viewType is not used. attachToRoot is false because
     * RecyclerView attaches the item view itself.
     */
    @Override
    public NewFriendsContactAdapter.ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rng_common_contacts_req_single_item, parent, false);
        return new NewFriendsContactAdapter.ContactViewHolder(rootView);
    }

    /**
     * Caches every child view of the row layout once, so binds avoid repeated findViewById calls.
     * Views are package-private so the adapter sets them directly. Some, such as hiddenUserImage,
     * hiddenIdText and hiddenInfoButton, are looked up here but never touched by the adapter.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView ringIdText;
        ImageButton stateButton;
        ImageButton stateButton1;
        ProfileImageView friendImage;
        LinearLayout incomingRequestLayout;
        LinearLayout addRequestLayout;
        CheckBox favoriteCheck;
        TextView expandNameText;
        TextView expandNameText1;
        TextView expandRingIdText;
        ImageButton infoButton;
        RelativeLayout itemLayout;
        TextView headerText;
        LinearLayout topLayout;
        ProfileImageView userImage;
        RelativeLayout contactInfo;
        RelativeLayout addFriendLayout;
        RelativeLayout removeFriendLayout;
        RelativeLayout acceptLayout;
        RelativeLayout completeLayout;
        RelativeLayout rejectLayout;
        TextView pendingAddFriendText;
        ImageView friendIcon;
        ImageButton callButton;
        ImageButton videoCallButton;
        ImageButton chatButton;
        ImageView favoriteIcon;
        CircleImageView hiddenUserImage;
        TextView hiddenNameText;
        TextView hiddenIdText;
        ImageButton hiddenInfoButton;
        TextView hiddenStateText;
        TextView hiddenCompleteText;
        TextView hiddenLaterText;
        TextView hiddenRejectText;
        LinearLayout friendItemLayout;
        RelativeLayout circleImageLayout;

        public ContactViewHolder(View itemView) {
            super(itemView);

            headerText = itemView.findViewById(R.id.rngPhoneContactheader);
            topLayout = itemView.findViewById(R.id.topLayout);
            itemLayout = itemView.findViewById(R.id.rngAllItemRL1);
            favoriteCheck = itemView.findViewById(R.id.rngAllItem_fav_cb);
            contactInfo = itemView.findViewById(R.id.rngAllItemContactInfo);
            favoriteIcon = itemView.findViewById(R.id.favIcon);
            nameText = itemView.findViewById(R.id.rngAllItemUserName);
            ringIdText = itemView.findViewById(R.id.rngAllItemUserRingId);
            userImage = itemView.findViewById(R.id.rngAllItemUserImage);
            stateButton = itemView.findViewById(R.id.rngAllItemUserStateBtn);
            friendIcon = itemView.findViewById(R.id.frndImgIcon);
            addFriendLayout = itemView.findViewById(R.id.rng_all_contacts_req_single_item_add_friend);
            incomingRequestLayout = itemView.findViewById(R.id.incomingReqBtnLayout);
            removeFriendLayout = itemView.findViewById(R.id.rng_all_contacts_req_single_item_remove_friend);
            // Starts with no click listeners on the remove, accept and reject layouts;
            // onBindViewHolder sets them only for the statuses that use them.
            removeFriendLayout.setOnClickListener(null);
            rejectLayout = itemView.findViewById(R.id.rngItemHiddenRejectRL);
            acceptLayout = itemView.findViewById(R.id.rngItemHiddenAcceptRL);
            addRequestLayout = itemView.findViewById(R.id.rngAddFrndReqRL);
            acceptLayout.setOnClickListener(null);
            rejectLayout.setOnClickListener(null);
            friendItemLayout = itemView.findViewById(R.id.rngFriendItem);
            completeLayout = itemView.findViewById(R.id.rngPhoneContactComplete);
            friendImage = itemView.findViewById(R.id.friendProPic);
            callButton = itemView.findViewById(R.id.phoneContactCallBtn);
            chatButton = itemView.findViewById(R.id.phoneContactChatBtn);
            videoCallButton = itemView.findViewById(R.id.phoneContactVideoCallBtn);
            infoButton = itemView.findViewById(R.id.phoneContactInfoBtn);
            pendingAddFriendText = itemView.findViewById(R.id.rngPendingAddFriendTV);
            stateButton1 = itemView.findViewById(R.id.rngAllContactsItemUserStateBtn1);
            expandNameText = itemView.findViewById(R.id.rngAllContactsItemUserNameExpand);
            expandNameText1 = itemView.findViewById(R.id.rngAllContactsItemUserNameExpand1);
            expandRingIdText = itemView.findViewById(R.id.rngAllContactsItemUserRingIdExpand1);
            hiddenUserImage = itemView.findViewById(R.id.rngPendingItemHiddenUserImage);
            hiddenNameText = itemView.findViewById(R.id.rngPendingItemHiddenUserName);
            hiddenIdText = itemView.findViewById(R.id.rngPendingItemHiddenUserID);
            hiddenInfoButton = itemView.findViewById(R.id.rngAddItemHiddenUserStateImgInfoBtn);
            hiddenStateText = itemView.findViewById(R.id.rngPendingItemHidderUserStateTV);
            hiddenCompleteText = itemView.findViewById(R.id.rngPendingItemHiddenCompleteAccTV);
            hiddenLaterText = itemView.findViewById(R.id.rngPendingItemHiddenLaterTV);
            hiddenRejectText = itemView.findViewById(R.id.rngPendingItemHiddenRejectTV);
            // New holders start collapsed; onBindViewHolder expands one only when it binds the
            // selected profile.
            friendItemLayout.setVisibility(View.GONE);
            circleImageLayout = itemView.findViewById(R.id.circleImgRL);

        }
    }
}
