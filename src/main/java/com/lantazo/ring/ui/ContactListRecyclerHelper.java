/*
 * Binds Android RecyclerView rows for contact and page lists: page search results, a horizontal
 * suggestion strip, contact rows that expand into an action panel, an official-account footer and
 * a header. Each row kind has its own holder subclass of BaseHolder, built once from a layout and
 * filled again on every bind. The static bind methods keep no state. setContactListDetails is an
 * instance method that shares expandedProfile, expandedHolder and listOption with expandItem and
 * collapseItem, so only one contact row is expanded at a time. Click listeners capture the profile
 * used at bind time and hand the action to chat, call, profile, follow, block or friend-request
 * helpers, most of them after checking the network.
 */
package com.lantazo.ring.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatUtils;
import app.chat.ChatLauncher;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.live.request.LiveStreamRequests;

import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.baseclasses.Profile;
import com.lantazo.customview.utils.TextViewUtils;
import com.lantazo.messenger.helpdesc.HelpDescActivity;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.pages.PageCategoryListDialog;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ring.ui.adapters.HomeContactAdapter;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.ContactItem;
import com.lantazo.ringme.FriendUtils;
import com.lantazo.ringme.FriendsDatabaseFacade;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.voicecall.CallStarter;
import com.lantazo.widgets.ProfileImageView;
import com.lantazo.widgets.RectProfileImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import static com.lantazo.ring.ShareHelper.debugLog;
import static com.lantazo.ring.ShareHelper.errorLog;
import static com.lantazo.ring.ShareHelper.printStackTrace;

/**
 * One instance serves one list: setOption and setOnListItemUIUpdateListener configure it, and each
 * call to setContactListDetails reads that configuration and the expanded-row state again.
 */
public class ContactListRecyclerHelper {

    /**
     * Field used by the instance methods and by followOrUnfollow. The static bind methods take
     * their own TAG parameter, which hides this field inside them, so they write
     * ContactListRecyclerHelper.TAG where they want this value.
     */
    private static final String TAG = "CommonContactListRecyclerUI";

    /**
     * Context for string and color lookups, Glide requests, UserHelper and launchers.
     * setContactListDetails also receives a separate callerActivity, which it uses for friend
     * requests, dialogs and the database update.
     */
    private Activity activity;
    /**
     * The contact whose row is expanded, or null. It is compared by getUserIdentity, not by object
     * identity, so a fresh Profile object for the same contact still matches.
     */
    private Profile expandedProfile;
    /**
     * The holder that currently shows expandedProfile. Holders are recycled, so
     * setContactListDetails reassigns this whenever it binds the expanded contact into some
     * holder.
     */
    private ContactHolder expandedHolder;
    /**
     * While this stays false, the friend branch of setContactListDetails always ends with the
     * favorite checkbox GONE, and only favIcon shows the favorite flag.
     */
    private boolean favoriteCheckEnabled = false;
    /**
     * Optional callback. It is given the bound position after a contact-info click has expanded or
     * collapsed a row, and it is skipped when null.
     */
    private com.lantazo.ring.ui.UiUpdateListener uiUpdateListener;
    /**
     * Display mode read on every bind. 1 shows the formatted id and follow controls, 2 replaces
     * name and subtitle with phone-contact data, and 0 also shows the remove button for
     * non-friends. Other values take the common path.
     */
    private int listOption;

    /**
     * Starts with no expanded row, mode 0 and the favorite checkbox disabled.
     */
    public ContactListRecyclerHelper(Activity context) {
        expandedHolder = null;
        this.activity = context;
        expandedProfile = null;
        listOption = 0;
        this.favoriteCheckEnabled = false;
        UserHelper.getInstance(activity).getUserProfile();
    }

    /**
     * Replaces any earlier listener. Passing null turns the callback off.
     */
    public void setOnListItemUIUpdateListener(com.lantazo.ring.ui.UiUpdateListener updateListener) {
        this.uiUpdateListener = updateListener;
    }

    public void setRoleProfile(Profile rolePrifle) {
    }

    /**
     * Set this before rows are bound, because setContactListDetails reads listOption on each bind.
     * Rows already on screen keep their old look until they are bound again.
     */
    public void setOption(int option) {
        this.listOption = option;
    }

    /**
     * Fills a page search row. actionType decides what a row tap does: 1 opens a chat, 2 tries to
     * block the profile, and any other value opens the profile. ownerProfile supplies the acting
     * account's table id for chat, follow and block requests.
     */
    public static void bindPageSearchHolderData(final String TAG, final Activity activity, PageSearchHolder holder, ContactItem contactItem, final Profile ownerProfile, final int actionType) {

        final Profile profile = contactItem.getProfile();

        // The name is set first because the verification badge is appended to this text further
        // down. Setting the text after that would remove the badge.
        holder.titleText.setText(TextViewUtils.getLeftToRightFormattedString(profile.getFullName()));

        holder.descText.setVisibility(View.GONE);

        // getImagePath() must not return null, because trim() on null throws a
        // NullPointerException before any image loads.
        ProfileImageUtils.setRectImageFromProfile(com.bumptech.glide.Glide.with(activity), holder.userImage, profile.getImagePath().trim(),
                profile.getFullName(), profile.getProfileColor(), profile.getUpdateTime());

        // The subtitle source depends on profile type. For type 10 with a celebrity DTO it is the
        // category string, for types 20 or 15 with a pages DTO it is the slogan, and otherwise it
        // is empty and hidden.
        if (profile.getProfileType() == 10 && contactItem.getCelebrityProfileDTO() != null) {

            String catStr = contactItem.getCelebrityProfileDTO().getCategoryString();

            // An empty or null category hides the subtitle so no blank line takes up space.
            if (TextUtils.isEmpty(catStr)) {
                holder.subtitleText.setText("");
                holder.subtitleText.setVisibility(View.GONE);
            } else {
                holder.subtitleText.setText(catStr);
                holder.subtitleText.setVisibility(View.VISIBLE);
            }

            holder.descText.setText("");
            holder.descText.setVisibility(View.GONE);

        } else if ((profile.getProfileType() == 20 || profile.getProfileType() == 15)
                && contactItem.getPagesDTO() != null) {

            // Same empty check as the category case. A page without a slogan shows just the title.
            if (TextUtils.isEmpty(contactItem.getPagesDTO().getNpSlogan())) {
                holder.subtitleText.setText("");
                holder.subtitleText.setVisibility(View.GONE);
            } else {
                holder.subtitleText.setText(contactItem.getPagesDTO().getNpSlogan());
                holder.subtitleText.setVisibility(View.VISIBLE);
            }

            holder.descText.setText("");
            holder.descText.setVisibility(View.GONE);

        } else {
            // Each branch clears both lines, because a recycled holder would otherwise keep the
            // text from the row it showed before.
            holder.subtitleText.setText("");
            holder.subtitleText.setVisibility(View.GONE);

            holder.descText.setText("");
            holder.descText.setVisibility(View.GONE);
        }

        // Only status 1 gets the badge. The current text size in pixels, cast to int (for example
        // 42.7f becomes 42), sizes the icon to match the name.
        if (profile.getVerificationStatus() == 1) {
            holder.titleText.append(getImageSpanForName(ContactListRecyclerHelper.TAG, R.drawable.icon_verify_test,
                    (int) holder.titleText.getTextSize()));
        }

        // The label and color show isFollowing as it was at bind time. After a follow request the
        // row has to be bound again to update.
        if (profile.isFollowing()) {
            holder.followStateText.setText(activity.getString(R.string.stateFollowing));
            holder.followStateText.setTextColor(AppUtils.getColorStateList(activity,
                    R.color.contact_following_state_text_color));
        } else {
            holder.followStateText.setText(activity.getString(R.string.stateFollow));
            holder.followStateText.setTextColor(AppUtils.getColorStateList(activity,
                    R.color.contact_follow_state_text_color));
        }

        // The listener captures this bind's profile and ownerProfile. followOrUnfollow itself does
        // nothing when the profile is the user's own.
        holder.followStateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followOrUnfollow(activity, profile, ownerProfile);
            }
        });

        // Routes the tap by actionType, captured at bind time. For example, actionType 2 calls
        // blockProfile, which may refuse with a toast for certain profile types.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (actionType == 1) {
                    ChatLauncher.startSingleFriendChatActivity(activity, profile.getUserTableId(),
                            profile.getEllipsizedName(), false, false,
                            ownerProfile.getUserTableId(), profile.getProfileType());
                } else if (actionType == 2) {
                    blockProfile(ContactListRecyclerHelper.TAG, activity, profile, ownerProfile);
                } else {
                    ProfileLauncher.startMainProfile(activity, profile.getUserTableId(),
                            profile.getUserIdentity(), profile.getFullName(), profile.getProfileType());
                }
            }
        });

        // The follow control appears only for profiles that are neither the user nor one of the
        // user's pages, not of type 2, and only when actionType is neither 1 nor 2. INVISIBLE
        // rather than GONE keeps its space so the row layout does not shift, and disabling it
        // keeps the hidden view inert.
        if (!UserHelper.getInstance(activity).isMySelfOrPage(profile.getUserTableId())
                && (profile.getProfileType() != 2) && (actionType != 2) && (actionType != 1)) {
            holder.followStateText.setVisibility(View.VISIBLE);
            holder.followStateText.setEnabled(true);
        } else {
            holder.followStateText.setVisibility(View.INVISIBLE);
            holder.followStateText.setEnabled(false);
        }
    }

    /**
     * Page search row holder, created with holder type 4. The views are private, so
     * bindPageSearchHolderData in this class is what fills them.
     */
    public static class PageSearchHolder extends BaseHolder {

        private RelativeLayout rootLayout;
        private RectProfileImageView userImage;
        private TextView followStateText, titleText, subtitleText, descText;

        public PageSearchHolder(View root) {
            super(root, 4);

            rootLayout = (RelativeLayout) root.findViewById(R.id.pages_search_main_rl);
            userImage = (RectProfileImageView) root.findViewById(R.id.pages_search_user_IV);
            followStateText = (TextView) root.findViewById(R.id.pages_search_followState_TV);

            titleText = (TextView) root.findViewById(R.id.pages_search_title_TV);
            subtitleText = (TextView) root.findViewById(R.id.pages_search_subtitle_TV);
            descText = (TextView) root.findViewById(R.id.pages_search_desc_TV);
        }
    }

    /**
     * Holder type 5. The horizontal layout manager is set once when the holder is created.
     * bindContactIncomingListHolderData only swaps the adapter.
     */
    public static class SuggestionListHolder extends BaseHolder {

        private View suggestionLayout;
        private RecyclerView recyclerView;

        public SuggestionListHolder(View root) {
            super(root, 5);

            suggestionLayout = root.findViewById(R.id.rhcill_RL);
            recyclerView = (RecyclerView) root.findViewById(R.id.rhcill_RV);

            recyclerView.setLayoutManager(new LinearLayoutManager(root.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }

    /**
     * Holder type 1, with two layers: rootLayout is the compact row and friendItemLayout is the
     * expanded action panel. The two are toggled opposite to each other by expandItem,
     * collapseItem and setContactListDetails.
     */
    public static class ContactHolder extends BaseHolder {

        RelativeLayout rootLayout;
        CheckBox favoriteCheckBox;
        RelativeLayout contactInfoLayout;
        ImageView favIcon;
        TextView nameText, ringIdText;
        public TextView friendStateText, followStateText;
        ProfileImageView profileImage;
        public ImageButton stateButton;
        ImageView friendIcon;
        RelativeLayout addFriendLayout;
        LinearLayout incomingRequestButtons;
        RelativeLayout removeFriendLayout;
        RelativeLayout hiddenRejectLayout;
        RelativeLayout hiddenAcceptLayout;
        LinearLayout addFriendRequestLayout;

        LinearLayout friendItemLayout;
        RelativeLayout phoneContactLayout;
        ProfileImageView friendPicture;
        ImageButton callButton, chatButton, videoCallButton, infoButton;
        TextView pendingText;
        TextView nameExpandText, ringIdExpandText, hiddenLaterText, hiddenRejectText;

        public ContactHolder(View root) {
            super(root, 1);

            rootLayout = (RelativeLayout) root.findViewById(R.id.rngAllItemRL1);
            favoriteCheckBox = (CheckBox) root.findViewById(R.id.rngAllItem_fav_cb);
            contactInfoLayout = (RelativeLayout) root.findViewById(R.id.rngAllItemContactInfo);
            favIcon = (ImageView) root.findViewById(R.id.favIcon);
            nameText = (TextView) root.findViewById(R.id.rngAllItemUserName);
            ringIdText = (TextView) root.findViewById(R.id.rngAllItemUserRingId);
            friendStateText = (TextView) root.findViewById(R.id.rngAllItemUserFriendStateTV);
            profileImage = (ProfileImageView) root.findViewById(R.id.rngAllItemUserImage);
            stateButton = (ImageButton) root.findViewById(R.id.rngAllItemUserStateBtn);
            followStateText = (TextView) root.findViewById(R.id.rngAllItemUserFollowStateTv);

            friendIcon = (ImageView) root.findViewById(R.id.frndImgIcon);
            addFriendLayout = (RelativeLayout) root.findViewById(R.id.rng_all_contacts_req_single_item_add_friend);
            incomingRequestButtons = (LinearLayout) root.findViewById(R.id.incomingReqBtnLayout);
            removeFriendLayout = (RelativeLayout) root.findViewById(R.id.rng_all_contacts_req_single_item_remove_friend);
            hiddenRejectLayout = (RelativeLayout) root.findViewById(R.id.rngItemHiddenRejectRL);
            hiddenAcceptLayout = (RelativeLayout) root.findViewById(R.id.rngItemHiddenAcceptRL);
            addFriendRequestLayout = (LinearLayout) root.findViewById(R.id.rngAddFrndReqRL);

            friendItemLayout = (LinearLayout) root.findViewById(R.id.rngFriendItem);
            phoneContactLayout = (RelativeLayout) root.findViewById(R.id.rngPhoneContactComplete);
            friendPicture = (ProfileImageView) root.findViewById(R.id.friendProPic);
            callButton = (ImageButton) root.findViewById(R.id.phoneContactCallBtn);
            chatButton = (ImageButton) root.findViewById(R.id.phoneContactChatBtn);
            videoCallButton = (ImageButton) root.findViewById(R.id.phoneContactVideoCallBtn);
            infoButton = (ImageButton) root.findViewById(R.id.phoneContactInfoBtn);
            pendingText = (TextView) root.findViewById(R.id.rngPendingAddFriendTV);
            nameExpandText = (TextView) root.findViewById(R.id.rngAllContactsItemUserNameExpand1);
            ringIdExpandText = (TextView) root.findViewById(R.id.rngAllContactsItemUserRingIdExpand1);
            hiddenLaterText = (TextView) root.findViewById(R.id.rngPendingItemHiddenLaterTV);
            hiddenRejectText = (TextView) root.findViewById(R.id.rngPendingItemHiddenRejectTV);

            // New holders start collapsed. Only binding the expanded contact or expandItem shows
            // the panel.
            friendItemLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Holder type 2 for the official-account footer row filled by bindRingIdOfficialHolderData.
     */
    public static class RingIdOfficialHolder extends BaseHolder {

        LinearLayout footerLayout;
        TextView userNameText;
        ImageView userImage;

        public RingIdOfficialHolder(View root) {
            super(root, 2);

            footerLayout = (LinearLayout) root.findViewById(R.id.homeFooterMainHolder);
            userNameText = (TextView) root.findViewById(R.id.homeFooterUserName);
            userImage = (ImageView) root.findViewById(R.id.homeFooterUserImage);
        }
    }

    /**
     * Holder type 3. friendCountText is public so the adapter can write the count directly.
     */
    public static class HeaderHolder extends BaseHolder {

        RelativeLayout headerLayout;
        public TextView friendCountText;

        public HeaderHolder(View root) {
            super(root, 3);

            headerLayout = (RelativeLayout) root.findViewById(R.id.rl_contact_header);
            friendCountText = (TextView) root.findViewById(R.id.header_friend_count);
        }
    }

    /**
     * Common base for the five holders here. Each one passes its own constant (1 to 5) so code
     * holding a BaseHolder can tell which subclass it has through getHolderType.
     */
    public abstract static class BaseHolder extends RecyclerView.ViewHolder {

        private int holderType = 0;

        public BaseHolder(View itemView, int holderType) {
            super(itemView);
            this.holderType = holderType;
        }

        public int getHolderType() {
            return holderType;
        }
    }

    /**
     * Each bind builds a new HomeContactAdapter over contactList and attaches it, so the strip
     * shows whatever the list holds at that moment.
     */
    public static void bindContactIncomingListHolderData(final Activity activity, LayoutInflater inflater,
                                                         ArrayList<ContactItem> contactList, SuggestionListHolder holder) {

        HomeContactAdapter adapter = new HomeContactAdapter(activity, inflater, contactList);
        holder.recyclerView.setAdapter(adapter);
        // The empty listener makes the layout clickable, so taps on the strip's background are
        // consumed and do nothing.
        holder.suggestionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Tapping the footer opens HelpDescActivity. The name and image come from ServerUrls, not from
     * a profile.
     */
    public static void bindRingIdOfficialHolderData(final Activity activity, RingIdOfficialHolder holder) {
        holder.footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpDescActivity.startActivity(activity);
            }
        });

        holder.userNameText.setText(TextViewUtils.getLeftToRightFormattedString(ServerUrls.getRingIdOfficialName()));

        // A remote image is used only after the official info has been fetched and the path is
        // non-empty. Every other case shows the app icon, which also replaces any image a recycled
        // holder still showed.
        if (ServerUrls.getRingIdOfficialInfoFetched()) {
            String imagePath = ServerUrls.getRingIdOfficialImage();

            debugLog(TAG, "getRingIdOfficialImage " + imagePath);

            if (imagePath == null || imagePath.length() == 0) {
                holder.userImage.setImageResource(R.drawable.appicon);
            } else {
                // Glide loads the path into the ImageView. DiskCacheStrategy.ALL keeps both the
                // source and the resized result on disk, so later binds of this row can avoid
                // another download.
                com.bumptech.glide.DrawableRequestBuilder imageRequest = com.bumptech.glide.Glide.with(activity)
                        .load(imagePath);
                imageRequest.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
                imageRequest.into(holder.userImage);
            }
        } else {
            holder.userImage.setImageResource(R.drawable.appicon);
        }
    }

    /**
     * Toggles follow state for any profile that is not the user's own. When the profile is already
     * followed, only a confirmation dialog is shown, chosen by page type. When it is not followed,
     * the request is sent at once, except type 15 pages that need a category choice. For example,
     * an unfollowed type 20 profile that is not a service-type page sends
     * sendNewsportalFollowCatagoryIds with the literal 2 and the owner's table id.
     */
    private static void followOrUnfollow(Activity activity, Profile profile, Profile ownerProfile) {
        if (!UserHelper.getInstance(activity).isMySelf(profile.getUserTableId())) {

            if (profile.isFollowing()) {
                // The service-page check comes before the switch, so service-type pages always get
                // the news/music dialog whatever their numeric type.
                if (BasicProfile.isServiceTypePage(profile.getProfileType())) {
                    ProfileImageUtils.showUnfollowDialogForNewsAndMusicPage(TAG, activity, profile.getFullName(),
                            profile.getUserTableId(), profile.getProfileType(), ownerProfile.getUserTableId());
                } else {
                    switch (profile.getProfileType()) {
                        case 15:
                        case 20: {
                            ProfileImageUtils.showUnfollowDialogForNewsAndMusicPage(TAG, activity, profile.getFullName(),
                                    profile.getUserTableId(), profile.getProfileType(), ownerProfile.getUserTableId());
                            break;
                        }
                        case 10: {
                            ProfileImageUtils.showUnfollowDialogForCelebrity(activity, profile.getUserTableId(),
                                    profile.getFullName(), ownerProfile.getUserTableId());
                            break;
                        }
                        // Any type not listed, including plain user profiles, gets the general
                        // unfollow dialog, which also receives the profile type.
                        default: {
                            ProfileImageUtils.showUnfollowDialogForGeneral(activity, profile.getUserTableId(),
                                    profile.getFullName(), profile.getProfileType(), ownerProfile.getUserTableId());
                        }
                    }
                }
            } else {
                // Same ordering as the unfollow side: service-type pages go straight to the
                // category follow request and skip the switch.
                if (BasicProfile.isServiceTypePage(profile.getProfileType())) {
                    RequestSender.sendNewsportalFollowCatagoryIds(TAG, null, null, profile.getUserTableId(),
                            2, profile.getProfileType(), ownerProfile.getUserTableId());
                } else {
                    switch (profile.getProfileType()) {
                        case 20: {
                            RequestSender.sendNewsportalFollowCatagoryIds(TAG, null, null, profile.getUserTableId(),
                                    2, profile.getProfileType(), ownerProfile.getUserTableId());
                            break;
                        }
                        case 10: {
                            RequestSender.FOLLOW_UNFOLLOW_CELEBRITY(true, profile.getUserTableId(), ownerProfile.getUserTableId());
                            break;
                        }
                        case 15: {
                            // When isLoadCatForFollowUnfollow is set, a type 15 page opens a
                            // multi-select category dialog through the activity's fragment manager
                            // instead of following at once. Any follow request is then left to
                            // that dialog.
                            if (profile.isLoadCatForFollowUnfollow()) {
                                PageCategoryListDialog pageCatListDialog = new PageCategoryListDialog(profile, HomeFeed.MODE_MULTI, ownerProfile);
                                pageCatListDialog.show(activity.getFragmentManager(), "PAGE_CAT_LIST");
                            } else {
                                RequestSender.sendNewsportalFollowCatagoryIds(TAG, null, null, profile.getUserTableId(),
                                        2, profile.getProfileType(), ownerProfile.getUserTableId());
                            }
                            break;
                        }
                        default: {
                            // The fallback follow for other types goes through LiveStreamRequests
                            // with true and both table ids.
                            LiveStreamRequests.sendFollowUnFollowRequest(true, profile.getUserTableId(), ownerProfile.getUserTableId());
                        }
                    }
                }
            }
        }
    }

    /**
     * Prefixes the icon span with a space so the badge does not touch the last letter when it is
     * appended to a name.
     */
    public static CharSequence getImageSpanForName(final String TAG, int drawableId, int textSize) {
        return TextUtils.concat(" ", TextViewUtils.getImageSpan(TAG, drawableId, textSize));
    }

    /**
     * Blocks a profile that is not a friend. Types 10, 40, 5 and 6 are refused with a toast naming
     * the profile. Otherwise the device must be online and the profile must not already be in the
     * owner's non-friend block list before ChatUtils.blockNonFriend is called.
     */
    private static void blockProfile(String TAG, Activity activity, Profile profile, Profile ownerProfile) {
        if (profile.getProfileType() == 10 || profile.getProfileType() == 40
                || profile.getProfileType() == 5 || profile.getProfileType() == 6) {
            ShareHelper.toastShort(activity, activity.getResources().getString(R.string.block_unable_page, profile.getFullName()));
        } else {
            if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                // The block check uses UserHelper from the application context and is keyed by
                // both the target's and the owner's table ids.
                if (UserHelper.getInstance(App.getContext()).getBlockListHelper().isNonFriendBlocked(profile.getUserTableId(), ownerProfile.getUserTableId())) {
                    ShareHelper.toastShort(activity, activity.getResources().getString(R.string.block_already, profile.getFullName()));
                } else {
                    ChatUtils.blockNonFriend(profile.getUserTableId(), profile.getFullName(), profile.getImagePathWithOutPrefix(), ownerProfile.getUserTableId());
                }
            } else {
                AppUtils.checkNetworkToast(activity);
            }
        }
    }

    /**
     * A null profile does nothing. Type 1 profiles are called by their table id. Every other type
     * passes 0 as the first id and sends its table id and type in the later arguments.
     */
    private void startCall(Profile profile) {

        if (profile != null) {
            if (profile.getProfileType() == 1) {
                debugLog(TAG, "i am person calling a person");
                CallStarter.startFriendCallActivity(profile.getUserTableId(), profile.getFullName(),
                        activity);
            } else {
                debugLog(TAG, "i am person calling a PAGE");
                CallStarter.startFriendCallActivity(0, profile.getFullName(), activity,
                        0, 0, profile.getUserTableId(), profile.getProfileType());
            }
        }
    }

    /**
     * Toggles the action panel for contactProfile. Tapping the expanded contact again collapses
     * it. Tapping another contact collapses the old one first and then expands this one. The panel
     * content depends on the friend record looked up here by user identity, not by table id.
     */
    private void expandItem(final ContactHolder holder, final Profile contactProfile, final int position) {

        Profile friendProfile = UserHelper.getInstance(activity).getFriendProfile(contactProfile.getUserIdentity());

        // Same contact as the expanded one: restore its compact row and clear both fields, so
        // nothing is expanded afterwards.
        if (expandedProfile != null && expandedProfile.getUserIdentity().equals(contactProfile.getUserIdentity())) {
            expandedHolder.rootLayout.setVisibility(View.VISIBLE);
            expandedHolder.friendItemLayout.setVisibility(View.GONE);
            expandedProfile = null;
            expandedHolder = null;
        } else {
            // This must run before the fields are overwritten, or the previously expanded holder
            // would keep showing its panel.
            collapseItem();
            expandedProfile = contactProfile;
            expandedHolder = holder;
            // The compact row is hidden while the panel is shown. The two layers never both show
            // for the expanded contact.
            holder.rootLayout.setVisibility(View.GONE);

            if (friendProfile != null) {
                // Friendship status 1 shows the phone-contact actions (profile, call, chat, video,
                // info) and hides the add and incoming-request controls.
                if (friendProfile.getFriendShipStatus() == 1) {
                    expandedHolder.phoneContactLayout.setVisibility(View.VISIBLE);
                    expandedHolder.friendItemLayout.setVisibility(View.VISIBLE);
                    expandedHolder.addFriendLayout.setVisibility(View.GONE);

                    errorLog(TAG, "Complete");

                    expandedHolder.incomingRequestButtons.setVisibility(View.GONE);
                } else {
                    expandedHolder.friendItemLayout.setVisibility(View.VISIBLE);
                    if (friendProfile.getFriendShipStatus() == 2) {
                        expandedHolder.addFriendLayout.setVisibility(View.GONE);
                        expandedHolder.friendIcon.setVisibility(View.GONE);
                        expandedHolder.incomingRequestButtons.setVisibility(View.VISIBLE);
                    } else if (friendProfile.getFriendShipStatus() == 3) {
                        expandedHolder.addFriendLayout.setVisibility(View.VISIBLE);
                        expandedHolder.pendingText.setText(R.string.cancel_request);
                        expandedHolder.friendIcon.setVisibility(View.GONE);
                        expandedHolder.pendingText.setVisibility(View.VISIBLE);
                        expandedHolder.incomingRequestButtons.setVisibility(View.GONE);
                    }
                }
            } else {
                // No friend record at all: the panel offers add_friend with the friend icon. The
                // add-friend layout's parameters are replaced with wrap-content width and height.
                expandedHolder.friendItemLayout.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                expandedHolder.addFriendLayout.setVisibility(View.VISIBLE);
                expandedHolder.addFriendLayout.setLayoutParams(params);
                expandedHolder.friendIcon.setVisibility(View.VISIBLE);
                expandedHolder.pendingText.setText(R.string.add_friend);
                expandedHolder.pendingText.setVisibility(View.VISIBLE);
                expandedHolder.incomingRequestButtons.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Restores the compact row of the expanded holder, if there is one. It clears only
     * expandedHolder, so expandedProfile keeps its value and a later bind of that contact in
     * setContactListDetails shows it expanded again. Exceptions thrown here are caught and
     * ignored.
     */
    private void collapseItem() {
        try {
            if (expandedHolder != null) {
                expandedHolder.rootLayout.setVisibility(View.VISIBLE);
                expandedHolder.friendItemLayout.setVisibility(View.GONE);
                expandedHolder = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Binds a ContactHolder as a plain follow-list row: all state, follow, friend and favorite
     * controls hidden, and the panel collapsed. Here position is compared to 1 and 2 the same way
     * actionType is in bindPageSearchHolderData, and that decides what a tap on the contact info
     * does.
     */
    public static void setContactListDetailsOnlyFollow(final String TAG, final Activity activity, final ContactHolder holder, final Profile profile, final Profile ownerProfile, final int position) {

        // These views are hidden on every bind because recycled holders may come from
        // setContactListDetails with them visible.
        holder.stateButton.setVisibility(View.GONE);
        holder.followStateText.setVisibility(View.GONE);
        holder.friendStateText.setVisibility(View.GONE);
        holder.rootLayout.setVisibility(View.VISIBLE);

        holder.friendItemLayout.setVisibility(View.GONE);
        holder.favoriteCheckBox.setVisibility(View.GONE);
        holder.favIcon.setVisibility(View.GONE);
        holder.nameText.setText(TextViewUtils.getLeftToRightFormattedString(profile.getFullName()));

        // As in the page search row, a null image path makes trim() throw.
        ProfileImageUtils.setImageFromProfile(com.bumptech.glide.Glide.with(activity), holder.profileImage, profile.getImagePath().trim(),
                profile.getFullName(), profile.getProfileColor(), profile.getUpdateTime());

        holder.ringIdText.setVisibility(View.VISIBLE);
        holder.ringIdText.setText(profile.getFormatedUId());

        holder.contactInfoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Taps on type 2 profiles are ignored. Every other type follows the position-based
                // routing.
                if (profile.getProfileType() == 2) {
                    //do nothing;
                } else {

                    if (position == 1) {
                        ChatLauncher.startSingleFriendChatActivity(activity, profile.getUserTableId(),
                                profile.getEllipsizedName(), false, false, ownerProfile.getUserTableId(), profile.getProfileType());
                    } else if (position == 2) {
                        blockProfile(ContactListRecyclerHelper.TAG, activity, profile, ownerProfile);
                    } else {
                        ProfileLauncher.startMainProfile(activity, profile.getUserTableId(),
                                profile.getUserIdentity(), profile.getFullName(), profile.getProfileType());
                    }
                }
            }
        });
    }

    /**
     * Main bind for contact rows, and the only bind that uses this instance's state. It picks the
     * stored friend record when there is one and sets texts by listOption, background by
     * recent/seen state, and expansion from expandedProfile. It then builds friend-request
     * controls from the friendship status and wires every click listener. position is passed on to
     * expandItem and the update listener, and isFrom is not read here.
     */
    public void setContactListDetails(final ContactHolder holder, final ContactItem contactItem, final Profile profile, final int position, final Activity callerActivity, final int isFrom) {

        // The friend record is looked up by table id. When there is none, the passed profile is
        // used for display and friendProfile stays null, which later selects the non-friend
        // controls.
        Profile friendProfile = UserHelper.getInstance(activity).getFriendProfile(profile.getUserTableId());

        Profile contactProfile = friendProfile;

        if (contactProfile == null) {
            contactProfile = profile;
        }

        holder.nameText.setText(TextViewUtils.getLeftToRightFormattedString(contactProfile.getFullName()));
        holder.nameExpandText.setText(TextViewUtils.getLeftToRightFormattedString(contactProfile.getFullName()));
        holder.ringIdExpandText.setText(contactProfile.getFormatedUId());

        // Outside mode 1, the subtitle line shows only the recent-contact note. Mode 1 shows the
        // id and follow controls instead.
        if (listOption != 1) {
            // A recent contact matched by phone contact (matchedBy 2 or 3) shows the
            // added_by_text_pc string, prefixed with the phone contact name when known. For
            // example, a name "Sam" gives "Sam " followed by that string.
            if (contactItem != null && contactItem.isRecent()) {
                if (contactProfile.getMatchedBy() == 2
                        || contactProfile.getMatchedBy() == 3) {
                    String nameStr = callerActivity.getString(R.string.added_by_text_pc);

                    if (contactProfile.getPhoneContactName() != null) {
                        nameStr = TextViewUtils.getLeftToRightFormattedString(contactProfile.getPhoneContactName() + " " + callerActivity.getString(R.string.added_by_text_pc));
                    }

                    holder.ringIdText.setText(nameStr);
                    holder.ringIdText.setVisibility(View.VISIBLE);
                } else {
                    holder.ringIdText.setText("");
                    holder.ringIdText.setVisibility(View.GONE);
                }
            } else {
                // Both outcomes hide the subtitle, so non-recent rows outside mode 1 show no
                // second line.
                if (contactProfile.getFriendShipStatus() == 0 || listOption == 3) {
                    holder.ringIdText.setVisibility(View.GONE);
                } else {
                    holder.ringIdText.setVisibility(View.GONE);
                }
            }
        } else {
            // Mode 1 always shows the formatted id, and the follow label follows the passed
            // profile's isFollowing.
            holder.ringIdText.setVisibility(View.VISIBLE);
            holder.ringIdText.setText(contactProfile.getFormatedUId());

            if (profile.isFollowing()) {
                holder.followStateText.setText(activity.getString(R.string.stateFollowing));
                holder.followStateText.setTextColor(AppUtils.getColorStateList(activity, R.color.contact_following_state_text_color));
            } else {
                holder.followStateText.setText(activity.getString(R.string.stateFollow));
                holder.followStateText.setTextColor(AppUtils.getColorStateList(activity, R.color.contact_follow_state_text_color));
            }

            // contactProfile is reassigned above, so it cannot be captured by the anonymous
            // listener. The final copy fixes the reference for this bind.
            final Profile contactProfile2 = contactProfile;
            holder.followStateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click does nothing for the user's own profile or for friends (status 1).
                    // Otherwise it opens the unfollow dialog or sends a follow request. The choice
                    // reads isFollowing from the passed profile, while the ids come from the
                    // chosen contact profile.
                    if (!UserHelper.getInstance(activity).isMySelf(contactProfile2.getUserTableId())) {
                        if (contactProfile2.getFriendShipStatus() != 1) {
                            if (profile.isFollowing()) {
                                ProfileImageUtils.showUnfollowDialogForGeneral(activity, contactProfile2.getUserTableId(),
                                        contactProfile2.getFullName(), contactProfile2.getProfileType());
                            } else {
                                LiveStreamRequests.sendFollowUnFollowRequest(true, contactProfile2.getUserTableId());
                            }
                        }
                    }
                }
            });

            // Sets the state label and follow availability: self hides the control, friends see it
            // disabled, and pending (2 or 3) or other statuses can tap it.
            if (UserHelper.getInstance(activity).isMySelf(contactProfile.getUserTableId())) {
                holder.friendStateText.setText(activity.getString(R.string.stateSelf));

                holder.followStateText.setVisibility(View.GONE);
                holder.followStateText.setEnabled(false);
            } else if (contactProfile.getFriendShipStatus() == 1) {
                holder.friendStateText.setText(activity.getString(R.string.stateFriend));

                holder.followStateText.setVisibility(View.VISIBLE);
                holder.followStateText.setEnabled(false);
            } else if (contactProfile.getFriendShipStatus() == 2 || contactProfile.getFriendShipStatus() == 3) {
                holder.friendStateText.setText(activity.getString(R.string.statePending));

                holder.followStateText.setVisibility(View.VISIBLE);
                holder.followStateText.setEnabled(true);
            } else {
                holder.friendStateText.setText(activity.getString(R.string.stateNotFriend));

                holder.followStateText.setVisibility(View.VISIBLE);
                holder.followStateText.setEnabled(true);
            }
        }

        // Only a recent friend that has not been seen gets the tinted background. Every other row
        // is reset to white, since a recycled holder may carry the tint from an earlier row.
        if (contactItem != null && contactItem.isRecent() && contactProfile.getFriendShipStatus() == 1) {
            if (contactProfile.getIsRecentSeen() == 1) {
                holder.rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                holder.rootLayout.setBackgroundColor(Color.parseColor("#0DF47727"));
            }
        } else {
            holder.rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // Rebinding restores expansion. Recycling can put the expanded contact into a different
        // holder, so expandedHolder is pointed at this one. Every other row is forced collapsed in
        // case its holder was the expanded one before.
        if (expandedProfile != null && expandedProfile.getUserIdentity().equals(contactProfile.getUserIdentity())) {
            holder.rootLayout.setVisibility(View.GONE);
            holder.friendItemLayout.setVisibility(View.VISIBLE);
            debugLog(TAG, "shoProfile Not Null");
            expandedHolder = holder;
        } else {
            holder.rootLayout.setVisibility(View.VISIBLE);
            holder.friendItemLayout.setVisibility(View.GONE);
        }

        // Both the compact image and the panel image are loaded from the same profile data. A null
        // image path throws here as well.
        ProfileImageUtils.setImageFromProfile(com.bumptech.glide.Glide.with(activity), holder.profileImage, contactProfile.getImagePath().trim(),
                contactProfile.getFullName(), contactProfile.getProfileColor(), contactProfile.getUpdateTime());

        ProfileImageUtils.setImageFromProfile(com.bumptech.glide.Glide.with(activity), holder.friendPicture, contactProfile.getImagePath().trim(),
                contactProfile.getFullName(), contactProfile.getProfileColor(), contactProfile.getUpdateTime());

        // Made visible on every bind. The friend branch below may hide it again for one app type,
        // and mode 2 may make it invisible for the user's own entry.
        holder.stateButton.setVisibility(View.VISIBLE);

        // A friend record exists, so the add-request container and incoming buttons start hidden
        // and each status branch shows what it needs.
        if (friendProfile != null) {
            holder.incomingRequestButtons.setVisibility(View.GONE);
            holder.addFriendRequestLayout.setVisibility(View.GONE);

            // Status 2 shows the accept and reject actions and hides favorites and removal. The
            // add-style state icon marks the row.
            if (contactProfile.getFriendShipStatus() == 2) {
                holder.favoriteCheckBox.setVisibility(View.GONE);
                holder.favIcon.setVisibility(View.GONE);
                holder.incomingRequestButtons.setVisibility(View.VISIBLE);
                holder.removeFriendLayout.setVisibility(View.GONE);
                holder.stateButton.setImageResource(R.drawable.btn_add_themed);
                holder.hiddenLaterText.setVisibility(View.VISIBLE);
                holder.hiddenRejectText.setVisibility(View.VISIBLE);
                holder.addFriendLayout.setVisibility(View.GONE);
                holder.incomingRequestButtons.setVisibility(View.VISIBLE);

                final Profile contactProfile3 = contactProfile;

                // Both conditions are checked again at click time. The captured profile may have
                // changed status since the bind, and the accept is sent only while it is still 2.
                holder.hiddenAcceptLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (contactProfile3 != null) {
                            if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                                if (contactProfile3.getFriendShipStatus() == 2) {
                                    FriendUtils.sendAcceptUpdateWithUtID(TAG, contactProfile3.getUserTableId(), callerActivity);
                                }
                            } else {
                                AppUtils.checkNetworkToast(activity.getApplicationContext());
                            }
                        }
                    }
                });

                // Reject mirrors accept: online and still status 2, then sendIgnoreFriendUpdate
                // for the contact's table id.
                holder.hiddenRejectLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (contactProfile3 != null) {
                            if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                                if (contactProfile3.getFriendShipStatus() == 2) {
                                    RequestSender.sendIgnoreFriendUpdate(TAG, contactProfile3.getUserTableId());
                                }
                            } else {
                                AppUtils.checkNetworkToast(activity.getApplicationContext());
                            }
                        }
                    }
                });
            } else if (contactProfile.getFriendShipStatus() == 3) {
                // Status 3 shows cancel_request in the add-friend slot with the request-sent state
                // icon, and tapping it asks for confirmation.
                holder.favoriteCheckBox.setVisibility(View.GONE);
                holder.favIcon.setVisibility(View.GONE);
                holder.addFriendRequestLayout.setVisibility(View.VISIBLE);
                holder.removeFriendLayout.setVisibility(View.GONE);
                holder.stateButton.setImageResource(R.drawable.add_friend_request_sent);
                holder.friendIcon.setVisibility(View.GONE);
                holder.pendingText.setText(R.string.cancel_request);
                holder.pendingText.setVisibility(View.VISIBLE);
                holder.addFriendLayout.setVisibility(View.VISIBLE);
                // Clears any listener an earlier bind of this recycled holder left on the
                // incoming-request container.
                holder.incomingRequestButtons.setOnClickListener(null);

                final Profile contactProfile4 = contactProfile;
                // The network is checked before the dialog opens and again when Yes is pressed,
                // since the connection can drop while the dialog is open. Yes sends
                // sendIgnoreFriendUpdate, and No only closes the dialog.
                holder.addFriendLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorLog(TAG, "addFriendTV " + holder.pendingText.getText().toString());

                        if (contactProfile4 != null) {
                            if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {

                                Resources resources = activity.getResources();

                                String title = resources.getString(R.string.cancel_request);
                                // String.format with no arguments still parses the text as a
                                // format. A literal percent sign must be written as %% in the
                                // resource, and a placeholder such as %s would throw
                                // MissingFormatArgumentException.
                                String message = String.format(resources.getString(R.string.cancel_request_text));
                                String yes = "Yes";
                                String no = "No";

                                View.OnClickListener yesClick = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (NetworkUtils.isConnectedToInternet(callerActivity)) {
                                            RequestSender.sendIgnoreFriendUpdate(TAG, contactProfile4.getUserTableId());
                                        } else {
                                            ShareHelper.toastShort(callerActivity, callerActivity.getString(R.string.connect_internet));
                                        }
                                    }
                                };

                                View.OnClickListener noClick = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //do nothing;
                                    }
                                };
                                DialogUtils.showDialogWithDoubleBtn(callerActivity, title, message, yes, no, yesClick, noClick, false);
                            } else {
                                AppUtils.checkNetworkToast(activity.getApplicationContext());
                            }
                        }
                    }
                });
            } else if (contactProfile.getFriendShipStatus() == 1) {
                // The checkbox is disabled while setChecked runs because the listener left from
                // this holder's previous bind is still attached. That listener ignores changes
                // while disabled, so rebinding does not write a favorite change for the wrong
                // contact.
                holder.favoriteCheckBox.setEnabled(false);

                if (contactProfile.getIsFavorite() == 1) {
                    holder.favoriteCheckBox.setChecked(true);
                    holder.favoriteCheckBox.setVisibility(View.VISIBLE);
                    holder.favIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.favoriteCheckBox.setChecked(false);
                    holder.favoriteCheckBox.setVisibility(View.GONE);
                    holder.favIcon.setVisibility(View.GONE);
                }

                // Re-enabled after the programmatic state is set, so only later user toggles reach
                // the new listener.
                holder.favoriteCheckBox.setEnabled(true);

                // The favorite checkbox is shown only when favorites are enabled and the contact
                // type is not 3. favIcon stays as set above from getIsFavorite.
                if (favoriteCheckEnabled && contactProfile.getContactType() != 3) {
                    holder.favoriteCheckBox.setVisibility(View.VISIBLE);
                } else {
                    holder.favoriteCheckBox.setVisibility(View.GONE);
                }

                final Profile contactProfile1 = contactProfile;
                // A user toggle updates the in-memory flag and favIcon immediately, then adds or
                // removes the favorite through UserHelper by user identity.
                holder.favoriteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (holder.favoriteCheckBox.isEnabled()) {
                            if (isChecked) {
                                contactProfile1.setIsFavorite(1);
                                holder.favIcon.setVisibility(View.VISIBLE);
                                UserHelper.getInstance(activity).addFriendToFavorite(contactProfile1.getUserIdentity());
                            } else {
                                contactProfile1.setIsFavorite(0);
                                holder.favIcon.setVisibility(View.GONE);
                                UserHelper.getInstance(activity).deleteFriendFromFavorite(contactProfile1.getUserIdentity());
                            }
                        }
                    }
                });

                // For one app type the state button is hidden for friends. Otherwise it shows the
                // add-friend-complete image.
                if (AppUtils.isAppTypeRing()) {
                    holder.stateButton.setVisibility(View.GONE);
                } else {
                    holder.stateButton.setImageResource(R.drawable.add_friend_complete);
                }

                holder.friendIcon.setVisibility(View.GONE);
                holder.addFriendLayout.setVisibility(View.GONE);
                holder.incomingRequestButtons.setVisibility(View.GONE);
                holder.removeFriendLayout.setVisibility(View.GONE);
            }

        } else {
            // No friend record: the row is treated as a non-friend with add-friend controls. The
            // remove control appears only in mode 0.
            holder.favoriteCheckBox.setVisibility(View.GONE);
            holder.favIcon.setVisibility(View.GONE);

            if (listOption == 0) {
                holder.removeFriendLayout.setVisibility(View.VISIBLE);
            } else {
                holder.removeFriendLayout.setVisibility(View.GONE);
            }

            holder.addFriendRequestLayout.setVisibility(View.VISIBLE);
            holder.incomingRequestButtons.setVisibility(View.GONE);
            holder.addFriendLayout.setVisibility(View.VISIBLE);
            holder.friendIcon.setVisibility(View.VISIBLE);
            holder.pendingText.setText(R.string.add_friend);
            holder.stateButton.setImageResource(R.drawable.add_friend);

            final Profile contactProfile2 = contactProfile;
            // Sends an add-friend request when online. Exceptions from FriendUtils are logged with
            // printStackTrace and do not reach the click handler.
            holder.addFriendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contactProfile2 != null) {
                        if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                            try {
                                errorLog(TAG, "Non_Friend");

                                FriendUtils.sendAddFriendUpdate(TAG, contactProfile2.getUserTableId(), callerActivity);
                            } catch (Exception e) {
                                printStackTrace(TAG, e);
                            }
                        } else {
                            AppUtils.checkNetworkToast(activity.getApplicationContext());
                        }
                    }
                }
            });

            // Removes the contact from suggestions by table id. The button is shown only in mode
            // 0, so this normally fires only in that mode.
            holder.removeFriendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contactProfile2 != null) {
                        if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                            RequestSender.removeSuggestionFriendRequest(TAG, contactProfile2.getUserTableId());
                        } else {
                            AppUtils.checkNetworkToast(activity.getApplicationContext());
                        }
                    }
                }
            });
        }

        // Mode 2 runs last and overrides the name and subtitle set above. It shows the phone
        // contact name and either the self label or the mobile number, and it hides the state
        // button for the user's own entry while keeping its space.
        if (listOption == 2) {
            holder.nameText.setText(TextViewUtils.getLeftToRightFormattedString(profile.getPhoneContactName()));
            holder.ringIdText.setVisibility(View.VISIBLE);

            if (UserHelper.getInstance(activity).isMySelf(profile.getUserTableId())) {
                holder.stateButton.setVisibility(View.INVISIBLE);

                holder.ringIdText.setText(activity.getString(R.string.stateSelf));
            } else {
                holder.stateButton.setVisibility(View.VISIBLE);
                holder.ringIdText.setText(profile.getMobilePhone());
            }
        }

        // Shared final capture for the rest of the listeners, so they all act on the profile
        // chosen at the top of this bind.
        final Profile contactProfile3 = contactProfile;
        // The panel is visible only while expanded, so a tap on it normally collapses through
        // expandItem's toggle. Contact type 3 and the user's own profile go through collapseItem
        // instead. The background is reset to white before toggling.
        holder.friendItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (contactProfile3.getContactType() == 3) {
                    collapseItem();
                } else {
                    if (!UserHelper.getInstance(activity).isMySelf(contactProfile3.getUserTableId())) {
                        holder.rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                        expandItem(holder, contactProfile3, position);
                    } else {
                        collapseItem();
                    }
                }
            }
        });

        // Taps on contact type 3 rows and on the user's own row do nothing. Other taps may mark a
        // recent contact as seen, then toggle expansion and notify the listener.
        holder.contactInfoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (contactProfile3.getContactType() == 3) {
                    //do nothing;
                } else {
                    if (!UserHelper.getInstance(activity).isMySelf(contactProfile3.getUserTableId())) {

                        // The mark-as-seen runs only for a recent, unseen friend. After it the
                        // flag is 1, so later taps skip this block and the next bind drops the
                        // tint.
                        if (!UserHelper.getInstance(activity).isMySelf(contactProfile3.getUserTableId())
                                && contactProfile3.getFriendShipStatus() == 1 && contactItem != null && contactItem.isRecent()
                                && contactProfile3.getIsRecentSeen() == 0) {

                            // Mark the recent contact as seen and store when it stops being recent
                            long nowMilis = System.currentTimeMillis();

                            List<BasicNameValuePair> nameValuePairList = new ArrayList<>();
                            // The recent window restarts from the moment of the tap. For example,
                            // with now 1,000,000 and a duration of 86,400,000, expireTime is
                            // 87,400,000.
                            long expireTime = nowMilis + UiConstants.RECENT_CONTACT_DURATION;
                            nameValuePairList.add(new BasicNameValuePair("cret", expireTime + ""));
                            nameValuePairList.add(new BasicNameValuePair("cres", "1"));
                            contactProfile3.setIsRecentSeen(1);
                            contactProfile3.setContactRecentExpireTime(expireTime);

                            // The two pairs carry the same expiry and the seen value 1 just set on
                            // the profile. Writing them through FriendsDatabaseFacade keys them to
                            // the contact's table id, so the stored row matches what the list
                            // shows.
                            new FriendsDatabaseFacade(callerActivity).updateFriendData(contactProfile3.getUserTableId(), nameValuePairList);
                        }

                        // Expansion happens before the listener call, so the listener sees the new
                        // expandedProfile state.
                        expandItem(holder, contactProfile3, position);

                        if (uiUpdateListener != null)
                            uiUpdateListener.updateUI(position);
                    }
                }
            }
        });

        // The state button reuses the contact-info handler, so it gets the same mark-as-seen,
        // expand and listener behavior.
        holder.stateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.contactInfoLayout.performClick();
            }
        });

        // Opens the main profile when online. When UserHelper already has a profile for this
        // identity, the literal type 1 is passed; otherwise the contact's own profile type is
        // used.
        holder.phoneContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                    if (UserHelper.getInstance(activity).hasProfile(contactProfile3.getUserIdentity())) {
                        ProfileLauncher.startMainProfile(activity, contactProfile3.getUserTableId(),
                                contactProfile3.getUserIdentity(), 1);

                    } else {
                        ProfileLauncher.startMainProfile(activity, contactProfile3.getUserTableId(),
                                contactProfile3.getUserIdentity(), contactProfile3.getProfileType());
                    }

                } else {
                    AppUtils.checkNetworkToast(activity.getApplicationContext());
                }
            }
        });

        // Same split as startCall: type 1 contacts are called by table id, and other types pass
        // zeros and send table id and type in the later arguments.
        holder.videoCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactProfile3 != null) {
                    if (contactProfile3.getProfileType() == 1) {
                        debugLog(TAG, "i am person calling a person");
                        CallStarter.startVideoCall(contactProfile3.getUserTableId(),
                                contactProfile3.getFullName(), activity);
                    } else {
                        debugLog(TAG, "i am person calling a PAGE");
                        CallStarter.startVideoCall(0, contactProfile3.getFullName(), activity,
                                0, 0, contactProfile3.getUserTableId(), contactProfile3.getProfileType());
                    }
                }
            }
        });

        // Voice calls go through startCall, which also returns early when the captured profile is
        // null.
        holder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCall(contactProfile3);
            }
        });

        // The owner's table id comes from UserHelper with the application context, not from a
        // profile parameter. The full name is passed rather than the ellipsized one the static
        // binders use.
        holder.chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatLauncher.startSingleFriendChatActivity(activity, contactProfile3.getUserTableId(),
                        contactProfile3.getFullName(), false, false,
                        UserHelper.getInstance(App.getContext()).getUserTableId(), contactProfile3.getProfileType());
            }
        });

        // Opens the main or short profile by table id, identity and name. Offline taps only show
        // the network toast.
        holder.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                    ProfileLauncher.startMainOrShortProfile(activity, contactProfile3.getUserTableId(),
                            contactProfile3.getUserIdentity(), contactProfile3.getFullName());
                } else {
                    AppUtils.checkNetworkToast(activity.getApplicationContext());
                }
            }
        });
    }
}
