/*
 * Builds the bottom-sheet action menus shown on user and page profiles, and formats profile
 * counts, JSON profile data and small strings for display. Each sheet method inflates a menu
 * resource into a BottomSheet, attaches a click listener, builds the dialog, sets item visibility
 * from the profile's friendship, block, hide, follow and type fields, then shows it. Visibility
 * changes are made after build() and before show(). Clicks go either to an inline switch or to
 * processMenuItemClick, which opens confirmation dialogs and sends friend, block, hide or report
 * requests through RequestSender, FriendUtils and ChatUtils, or launches activities. The count
 * helpers share the suffix table and formatNumber, and wrap their results in bold or resized
 * spans.
 */
package com.lantazo.ring.profile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Toast;

import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.baseclasses.Profile;
import com.lantazo.messenger.bottomsheet.BottomSheet;
import com.lantazo.newsfeed.FeedActions;
import com.lantazo.newsfeed.ReportActivity;
import com.lantazo.newsfeed.celebrity.CelebrityProfile;
import com.lantazo.ring.App;
import com.lantazo.ring.SavedFeeds.SavedFeedsActivity;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.settings.SettingsParentActivity;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.FriendUtils;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.wallet.GiveGiftActivity;
import com.lantazo.wallet.HomeWalletActivity;
import com.lantazo.walletgold.MyLotteryActivity;
import app.chat.ChatUtils;
import app.friends.RequestSender;
import app.friends.UserHelper;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses lint's DefaultLocale check, which flags String.format and toLowerCase calls made
 * without an explicit Locale, as in the block dialogs and getFollowingPagesCountString. Every
 * member is static, so the class keeps no per-instance state.
 */
@SuppressLint("DefaultLocale")
public class ProfileMenuHelper {
    /**
     * Thresholds for formatNumber, keyed by the power of 1000 each suffix stands for. floorEntry
     * picks the largest key not above the count, so 2,500,000 maps to 1,000,000 and "M". The "E"
     * key, 10^18, is the last power of 1000 a long can hold, since Long.MAX_VALUE is about 9.22 ×
     * 10^18.
     */
    private static final NavigableMap<Long, String> suffixes = new TreeMap<Long, String>();

    static {
        suffixes.put(1_000L, "K");
        suffixes.put(1_000_000L, "M");
        suffixes.put(1_000_000_000L, "B");
        suffixes.put(1_000_000_000_000L, "T");
        suffixes.put(1_000_000_000_000_000L, "P");
        suffixes.put(1_000_000_000_000_000_000L, "E");
    }

    public static int counter = 0;
    public static int typeOne = 1;
    public static int typeTwo = 2;
    public static int typeThree = 1;
    public static int typeFour = 2;

    /**
     * Options sheet for another user's profile, with clicks sent to processMenuItemClick. Items
     * are only switched on or off here, so anything not touched keeps the visibility declared in
     * the menu resource. Friendship status 1 adds remove-friend, one block item and one hide item.
     * Status 3 adds only the hide/unhide pair. Any other status leaves the menu as declared.
     */
    public static void bottomSheetedOthersProfileMore(final Activity activity, final Profile profile) {
        final Resources resources = activity.getResources();
        BottomSheet.BottomSheetBuilder bottomSheetBuilder = new BottomSheet.BottomSheetBuilder(activity);

        bottomSheetBuilder.sheet(R.menu.menu_friend_no_friend_profile_more);

        bottomSheetBuilder.listener(new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int clicked) {
                // The handler reads ids and the block value from the captured Profile object at
                // tap time, not when the sheet was built.
                processMenuItemClick(clicked, resources, profile, activity);
            }
        });

        BottomSheet bottomSheetDialog = bottomSheetBuilder.build();

        // Visibility is changed on the built dialog's menu, between build() and show(), so the
        // sheet opens with its final set of items.
        if (profile.getFriendShipStatus() == 1) {
            bottomSheetDialog.getMenu().findItem(R.id.item_remove_Friend).setVisible(true);

            // A block value of 0 shows the unblock item, and any other value shows block.
            // processMenuItemClick sends 1 for a block value of 0 and 0 otherwise, so the request
            // follows the same value that chose the item.
            if (profile.getBlockValue() == 0) {
                bottomSheetDialog.getMenu().findItem(R.id.item_unblock_txt).setVisible(true);
            } else {
                bottomSheetDialog.getMenu().findItem(R.id.item_block_txt).setVisible(true);
            }
            // Exactly one of the unhide and hide-updates items ends up visible, chosen by
            // isuserHidden().
            if (profile.isuserHidden()) {
                bottomSheetDialog.getMenu().findItem(R.id.item_unhideuserr).setVisible(true);
                bottomSheetDialog.getMenu().findItem(R.id.item_hide_update_from_this_user).setVisible(false);
            } else {
                bottomSheetDialog.getMenu().findItem(R.id.item_hide_update_from_this_user).setVisible(true);
                bottomSheetDialog.getMenu().findItem(R.id.item_unhideuserr).setVisible(false);
            }
        } else if (profile.getFriendShipStatus() == 3) {
            if (profile.isuserHidden()) {
                bottomSheetDialog.getMenu().findItem(R.id.item_unhideuserr).setVisible(true);
                bottomSheetDialog.getMenu().findItem(R.id.item_hide_update_from_this_user).setVisible(false);
            } else {
                bottomSheetDialog.getMenu().findItem(R.id.item_hide_update_from_this_user).setVisible(true);
                bottomSheetDialog.getMenu().findItem(R.id.item_unhideuserr).setVisible(false);
            }
        }
        bottomSheetDialog.show();
    }

    /**
     * Options sheet for the viewer's own profile. It shows the menu as declared and only routes
     * clicks to activities. Ids not listed in the switch are ignored.
     */
    public static void bottomSheetedOwnProfileMore(final Activity activity) {
        Resources resources = activity.getResources();
        BottomSheet.BottomSheetBuilder bottomSheetBuilder = new BottomSheet.BottomSheetBuilder(activity);

        bottomSheetBuilder.sheet(R.menu.menu_own_profile_more);

        bottomSheetBuilder.listener(new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int clicked) {

                switch (clicked) {
                    case R.id.item_wallet:
                        Intent walletActivity = new Intent(activity, HomeWalletActivity.class);
                        // FLAG_ACTIVITY_SINGLE_TOP reuses the wallet activity if it is already at
                        // the top of the task, instead of stacking a second copy.
                        walletActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        activity.startActivity(walletActivity);
                        break;

                    case R.id.item_privacy_settings:
                        // Opens the settings screen on tab index 2 of SettingsParentActivity.
                        SettingsParentActivity.startActivitySpecificTab(activity, 2);
                        break;

                    case R.id.item_my_tickets:
                        MyLotteryActivity.startMyLotteryActivity(activity);
                        break;

                    case R.id.item_my_saved:
                        Intent savedActivity = new Intent(activity, SavedFeedsActivity.class);
                        activity.startActivity(savedActivity);
                        break;
                }
            }
        });

        BottomSheet bottomSheetDialog = bottomSheetBuilder.build();
        bottomSheetDialog.show();
    }

    /**
     * Chooses between unblocking, a confirmation dialog and blocking. If ChatUtils reports a full
     * block by the viewer, it unblocks when online. Otherwise it looks the user up through
     * UserHelper. With friendship status 3 it asks for confirmation, and the confirming listener
     * sends an ignore-friend update rather than a block. For any other status, or no profile
     * found, it blocks the user as a non-friend. The check and lookup use userTableId, while the
     * block requests use the profile's own id.
     */
    private static void toggleBlock(final Profile profile, final Activity activity, final long userTableId) {
        if (ChatUtils.isFullBlockByMe(userTableId, 0L)) {
            if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                ChatUtils.unblockNonFriend(profile.getUserTableId(), 0L);
            } else {
                ShareHelper.toastShort(activity.getApplicationContext(), activity.getString(R.string.connect_internet));
            }
        } else {
            Profile friendProfile = UserHelper.getInstance(App.getContext()).getFriendProfile(userTableId);
            // A null result from getFriendProfile falls through to the non-friend block branch
            // below.
            if (friendProfile != null && friendProfile.getFriendShipStatus() == 3) {
                String title = activity.getString(R.string.cancel_friend_blocking_stage);

                // The first listener is empty, so that button sends nothing. Only the second
                // listener acts.
                DialogUtils.showDialogWithDoubleBtnNoTitle(activity, title,
                        activity.getString(R.string.no),
                        activity.getString(R.string.yes),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Connectivity is checked when the button is tapped, since the
                                // dialog can stay open while the network state changes.
                                if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                                    RequestSender.sendIgnoreFriendUpdate("ProfileConstants", userTableId);
                                } else {
                                    AppUtils.checkNetworkToast(App.getContext());
                                }
                            }
                        },
                        false);


            } else {

                if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                    ChatUtils.blockNonFriend(profile.getUserTableId(), profile.getFullName(), profile.getImagePathWithOutPrefix(), 0L);
                } else {
                    ShareHelper.toastShort(activity.getApplicationContext(), activity.getString(R.string.connect_internet));
                }
            }
        }
    }

    /**
     * Sheet for page and non-friend profiles with block, report, invite and unfollow actions.
     * After building, it hides the friend-request items and shows block or unblock from ChatUtils'
     * full-block state. It then applies profile-type rules. Type 3 retitles report as a page
     * report and shows invite. Service pages and types 10, 5, 40 and 6 show invite and hide block,
     * unblock and report. All other types hide unfollow. As a result, unfollow stays visible only
     * for a followed profile of type 3 or of the page group.
     */
    public static void bottomSheetBlockReportUser(final Profile profile, final Activity activity, final long userTableId) {
        final Resources resources = activity.getResources();
        BottomSheet.BottomSheetBuilder bottomSheetBuilder = new BottomSheet.BottomSheetBuilder(activity);
        bottomSheetBuilder.sheet(R.menu.menu_friends_profile_items);
        bottomSheetBuilder.listener(new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int clicked) {
                switch (clicked) {
                    case R.id.item_block_txt:
                        String firstName = profile.getFirstName();
                        // The first name is formatted into both the title and body strings. Only
                        // the second listener acts, blocking the user through ChatUtils when
                        // online.
                        DialogUtils.showNonCancelableDialogWithDoubleBtn(activity,
                                String.format(resources.getString(R.string.profile_want_to_block), firstName),
                                String.format(resources.getString(R.string.profile_block_text), firstName),
                                resources.getString(R.string.cancel),
                                resources.getString(R.string.yes),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                                            ChatUtils.blockNonFriend(profile.getUserTableId(), profile.getFullName(), profile.getImagePathWithOutPrefix(), 0L);
                                        } else {
                                            Toast.makeText(App.getContext(), activity.getResources().getString(R.string.check_network), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                },
                                true);
                        break;
                    case R.id.item_unblock_txt:
                        // Unblocks without confirmation, sending the constant 1 with a one-element
                        // id array. processMenuItemClick instead computes this flag from the block
                        // value.
                        RequestSender.sendBlockUnblockRequest("ProfileConstants", 1, new long[]{userTableId}, 0L);
                        break;

                    case R.id.item_invite_frends:
                        InviteFriendsFromPageActivity.startInviteFriendActivity(activity, profile);
                        break;

                    case R.id.item_unfollow:
                        if (profile != null) {
                            if (!NetworkUtils.isConnectedToInternet(activity)) {
                                ShareHelper.toastShort(activity, activity.getString(R.string.connect_internet));
                            } else if (profile.isFollowing()) {
                                ProfileImageUtils.showUnfollowDialogForGeneral(activity, profile.getUserTableId(), profile.getFullName(), profile.getProfileType());
                            } else {
                                Toast.makeText(activity, "You have already unfollowed", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;

                    case R.id.item_report_user:
                        // Report type 7 is sent for profile type 3 and type 1 for every other
                        // type. Type 3 is also the case that gets the page report title below.
                        int type = (profile.getProfileType() == 3) ? 7 : 1;
                        ReportActivity.startActivityForReport(activity, type, userTableId);
                        break;

                }
            }
        });
        BottomSheet bottomSheetDialog = bottomSheetBuilder.build();
        // Friend-request actions are hidden on this sheet whatever the profile state.
        bottomSheetDialog.getMenu().findItem(R.id.item_accept).setVisible(false);
        bottomSheetDialog.getMenu().findItem(R.id.item_reject).setVisible(false);
        bottomSheetDialog.getMenu().findItem(R.id.item_addFriend).setVisible(false);
        bottomSheetDialog.getMenu().findItem(R.id.item_remove_Friend).setVisible(false);
        bottomSheetDialog.getMenu().findItem(R.id.item_unfollow).setVisible(false);
        if (profile.isFollowing()) {
            bottomSheetDialog.getMenu().findItem(R.id.item_unfollow).setVisible(true);
        } else {
            bottomSheetDialog.getMenu().findItem(R.id.item_unfollow).setVisible(false);
        }
        // Exactly one of block and unblock is switched on here. The page-group branch below may
        // then hide both.
        if (!ChatUtils.isFullBlockByMe(profile.getUserTableId(), 0L)) {
            bottomSheetDialog.getMenu().findItem(R.id.item_block_txt).setVisible(true);
        } else {
            bottomSheetDialog.getMenu().findItem(R.id.item_unblock_txt).setVisible(true);
        }

        if (profile.getProfileType() == 3) {
            bottomSheetDialog.getMenu().findItem(R.id.item_report_user).setTitle(activity.getResources().getString(R.string.report_act_ttl_page));
            bottomSheetDialog.getMenu().findItem(R.id.item_invite_frends).setVisible(true);
        } else if (BasicProfile.isServiceTypePage(profile.getProfileType())
                || profile.getProfileType() == 10
                || profile.getProfileType() == 5
                || profile.getProfileType() == 40
                || profile.getProfileType() == 6) {
            bottomSheetDialog.getMenu().findItem(R.id.item_invite_frends).setVisible(true);
            bottomSheetDialog.getMenu().findItem(R.id.item_block_txt).setVisible(false);
            bottomSheetDialog.getMenu().findItem(R.id.item_report_user).setVisible(false);
            bottomSheetDialog.getMenu().findItem(R.id.item_unblock_txt).setVisible(false);
        } else {
            bottomSheetDialog.getMenu().findItem(R.id.item_unfollow).setVisible(false);
        }
        bottomSheetDialog.show();
    }

    /**
     * Sheet for a profile the viewer can send a friend request to. Only the add-friend item is
     * switched on, and the rest keep their declared visibility. Block goes through toggleBlock,
     * which may unblock or ask for confirmation instead. Unblock and report act directly, with
     * report type 1.
     */
    public static void bottomSheeteditAddFriend(final Profile profile, final Activity activity, final long userTableId) {
        Resources resources = activity.getResources();
        BottomSheet.BottomSheetBuilder bottomSheetBuilder = new BottomSheet.BottomSheetBuilder(activity);
        bottomSheetBuilder.sheet(R.menu.menu_friends_profile_items);
        bottomSheetBuilder.listener(new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int clicked) {
                switch (clicked) {
                    case R.id.item_addFriend:
                        FriendUtils.sendAddFriendUpdate("ProfileConstants", userTableId, activity);
                        break;
                    case R.id.item_block_txt:
                        toggleBlock(profile, activity, userTableId);
                        break;
                    case R.id.item_report_user:
                        ReportActivity.startActivityForReport(activity, 1, userTableId);
                        break;
                    case R.id.item_unblock_txt:
                        RequestSender.sendBlockUnblockRequest("ProfileConstants", 1, new long[]{userTableId}, 0L);
                        break;
                }
            }
        });
        BottomSheet bottomSheetDialog = bottomSheetBuilder.build();
        bottomSheetDialog.getMenu().findItem(R.id.item_addFriend).setVisible(true);

        bottomSheetDialog.show();

    }

    /**
     * Parses a celebrity profile from a feed or profile JSON object. Name, identity, images,
     * follower fields and celebInfo come from the nested ApiKeys.userDetails object when that key
     * is present, otherwise from the object itself. The user table id and profile type always come
     * from the outer object, defaulting to publisherUtId and 10. For example, an outer object with
     * "utId" 5 yields id 5, and one without utId yields publisherUtId. The declared JSONException
     * can arise from the getJSONArray and getString calls on the category array.
     */
    public static CelebrityProfile getCelebrityProfileDto(String tag, JSONObject profFeedJObjectData, long publisherUtId) throws JSONException {

        JSONObject profileObject = null;

        if (profFeedJObjectData.has(ApiKeys.userDetails)) {
            profileObject = profFeedJObjectData.optJSONObject(ApiKeys.userDetails);
        } else {
            profileObject = profFeedJObjectData;
        }

        String profileName = profileObject.optString(ApiKeys.firstName);
        String profileUId = profileObject.optString(ApiKeys.uniqueUserId);
        String imagePath = profileObject.optString(ApiKeys.profileImage);

        CelebrityProfile celebrityProfile = new CelebrityProfile(profileName);
        celebrityProfile.setRoyalMemberImage(profileObject.optString("rlMbrImg"));
        celebrityProfile.setUserTableId(profFeedJObjectData.optLong("utId", publisherUtId));
        celebrityProfile.setUserIdentity(profileUId);
        celebrityProfile.setCoverImagePath(profileObject.optString(ApiKeys.coverImage, ""));
        celebrityProfile.setImagePath(imagePath);
        celebrityProfile.setProfileType(profFeedJObjectData.optInt("pType", 10));

        ShareHelper.debugLog(tag, "Celebrity UID " + profileUId);

        celebrityProfile.setFollowerCount(profileObject.optLong("flrc"));
        celebrityProfile.setFollowerFlag(profileObject.optBoolean("isFlr"));
        celebrityProfile.setVerificationStatus(profileObject.optInt("vrfSts", 0));

        // Country, page count, follower count and follower flag are set only when their keys
        // exist, so the CelebrityProfile keeps its own values otherwise. Owner id, olt, chat and
        // call flags default to 0.
        if (profileObject.has("celebInfo")) {
            JSONObject celebObject = profileObject.optJSONObject("celebInfo");
            celebrityProfile.setPageOwnerUtId(celebObject.optLong("pgOwnr", 0));
            if (celebObject.has("cntr"))
                celebrityProfile.setCountry(celebObject.optString("cntr"));

            if (celebObject.has("pcount"))
                celebrityProfile.setpCount(celebObject.optInt("pcount"));

            if (celebObject.has("fcount"))
                celebrityProfile.setfCount(celebObject.optLong("fcount"));

            if (celebObject.has("isFollower"))
                celebrityProfile.setIsFollower(celebObject.optBoolean("isFollower"));

            celebrityProfile.setOlt(celebObject.optLong("olt", 0));
            celebrityProfile.setChatEnabled(celebObject.optInt("ancht", 0));
            celebrityProfile.setCallEnabled(celebObject.optInt("anc", 0));
            ShareHelper.debugLog(tag, "CAt ARRay " + celebObject.optJSONArray("cat"));
            // optJSONArray returns null for a missing key or a non-array value, so getJSONArray
            // below only runs on an actual array. Elements are copied in order into a String array
            // of the same length, e.g. ["a","b"] gives {"a","b"}.
            if (celebObject.optJSONArray("cat") != null) {//parsing array
                JSONArray catJsonArray = celebObject.getJSONArray("cat");
                String catJSON[] = new String[catJsonArray.length()];
                for (int i = 0; i < catJsonArray.length(); i++) {
                    catJSON[i] = catJsonArray.getString(i);

                }
                celebrityProfile.setCat(catJSON);
            }
        }

        return celebrityProfile;
    }

    /**
     * Full friendship sheet, driven by getFriendShipStatus(). Status 1 shows remove-friend,
     * report, one block item and one hide item. Status 2 shows accept and reject. Status 3 shows
     * cancel-request and one hide item. Other values leave the declared visibility. All clicks go
     * to processMenuItemClick.
     */
    public static void bottomSheeteditFriendshipDialog(final Activity activity, final Profile profile) {

        final Resources resources = activity.getResources();
        BottomSheet.BottomSheetBuilder bottomSheetBuilder = new BottomSheet.BottomSheetBuilder(activity);

        bottomSheetBuilder.sheet(R.menu.menu_friends_profile_items);

        bottomSheetBuilder.listener(new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int clicked) {
                processMenuItemClick(clicked, resources, profile, activity);
            }
        });

        BottomSheet bottomSheetDialog = bottomSheetBuilder.build();

        if (profile.getFriendShipStatus() == 1) {
            bottomSheetDialog.getMenu().findItem(R.id.item_remove_Friend).setVisible(true);

            bottomSheetDialog.getMenu().findItem(R.id.item_report_user).setVisible(true);

            if (profile.getBlockValue() == 0) {
                bottomSheetDialog.getMenu().findItem(R.id.item_unblock_txt).setVisible(true);
            } else {
                bottomSheetDialog.getMenu().findItem(R.id.item_block_txt).setVisible(true);
            }
            if (profile.isuserHidden()) {
                bottomSheetDialog.getMenu().findItem(R.id.item_unhideuserr).setVisible(true);
                bottomSheetDialog.getMenu().findItem(R.id.item_hide_update_from_this_user).setVisible(false);
            } else {
                bottomSheetDialog.getMenu().findItem(R.id.item_hide_update_from_this_user).setVisible(true);
                bottomSheetDialog.getMenu().findItem(R.id.item_unhideuserr).setVisible(false);
            }

        } else if (profile.getFriendShipStatus() == 2) {
            bottomSheetDialog.getMenu().findItem(R.id.item_accept).setVisible(true);
            bottomSheetDialog.getMenu().findItem(R.id.item_reject).setVisible(true);

        } else if (profile.getFriendShipStatus() == 3) {
            bottomSheetDialog.getMenu().findItem(R.id.item_cancel_request).setVisible(true);
            if (profile.isuserHidden()) {
                bottomSheetDialog.getMenu().findItem(R.id.item_unhideuserr).setVisible(true);
                bottomSheetDialog.getMenu().findItem(R.id.item_hide_update_from_this_user).setVisible(false);
            } else {
                bottomSheetDialog.getMenu().findItem(R.id.item_hide_update_from_this_user).setVisible(true);
                bottomSheetDialog.getMenu().findItem(R.id.item_unhideuserr).setVisible(false);
            }
        }
        bottomSheetDialog.show();
    }

    /**
     * Shared click dispatcher for bottomSheetedOthersProfileMore and
     * bottomSheeteditFriendshipDialog. Block, remove, cancel-request and reject open a
     * confirmation dialog and check connectivity only once confirmed. Unblock, accept, report,
     * unhide and info act at once. Ids not matched fall to the default case and do nothing.
     */
    public static void processMenuItemClick(int clicked, Resources resources, final Profile profile, final Activity activity) {

        switch (clicked) {

            case R.id.item_block_txt:
                String firstName = profile.getFirstName();
                DialogUtils.showNonCancelableDialogWithDoubleBtn(activity,
                        String.format(resources.getString(R.string.profile_want_to_block), firstName),
                        String.format(resources.getString(R.string.profile_block_text), firstName),
                        resources.getString(R.string.cancel),
                        resources.getString(R.string.yes),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                                    // The flag is 1 when the block value is 0 and 0 otherwise. The
                                    // unblock case below computes it the same way, so the request
                                    // depends on the profile's current block value, not on which
                                    // item was tapped. For example, a block value of 0 sends 1
                                    // from either item.
                                    RequestSender.sendBlockUnblockRequest("ProfileConstants", profile.getBlockValue() == 0 ? 1 : 0, new long[]{profile.getUserTableId()}, 0L);
                                } else {
                                    Toast.makeText(App.getContext(), activity.getResources().getString(R.string.check_network), Toast.LENGTH_SHORT).show();
                                }
                            }
                        },
                        true);
                break;


            case R.id.item_send_gift:
                if (profile != null) {
                    if (!NetworkUtils.isConnectedToInternet(activity)) {
                        ShareHelper.toastShort(activity, activity.getString(R.string.connect_internet));
                    } else {
                        // The gift screen gets the user id and getNameTillFirstSpace() rather than
                        // the full name.
                        GiveGiftActivity.startActivity(activity, profile.getUserTableId(), profile.getNameTillFirstSpace());
                    }
                }
                break;

            case R.id.item_unblock_txt:
                RequestSender.sendBlockUnblockRequest("ProfileConstants", profile.getBlockValue() == 0 ? 1 : 0, new long[]{profile.getUserTableId()}, 0L);
                break;

            case R.id.item_remove_Friend:
                // In this dialog the first listener, listed after the "Yes" label, sends the
                // request, unlike the block dialog above where the second one does. Remove-friend,
                // cancel-request and reject all send the same sendIgnoreFriendUpdate request and
                // differ only in dialog text.
                DialogUtils.showDialogWithDoubleBtn(activity,
                        resources.getString(R.string.remove_Friend),
                        String.format(resources.getString(R.string.remove_friend_text), profile.getEllipsizeName(16)),
                        "Yes",
                        "No",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (NetworkUtils.isConnectedToInternet(activity)) {
                                    RequestSender.sendIgnoreFriendUpdate("ProfileConstants", profile.getUserTableId());
                                } else {
                                    ShareHelper.toastShort(activity, activity.getString(R.string.connect_internet));
                                }
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        },
                        false);
                break;

            case R.id.item_cancel_request:
                // String.format with no arguments still parses the resource as a format string, so
                // a literal percent sign in cancel_request_text has to be written as %%.
                DialogUtils.showDialogWithDoubleBtn(activity,
                        resources.getString(R.string.cancel_request),
                        String.format(resources.getString(R.string.cancel_request_text)),
                        "Yes",
                        "No",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (NetworkUtils.isConnectedToInternet(activity)) {
                                    RequestSender.sendIgnoreFriendUpdate("ProfileConstants", profile.getUserTableId());
                                } else {
                                    ShareHelper.toastShort(activity, activity.getString(R.string.connect_internet));
                                }
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        },
                        false);
                break;

            case R.id.item_accept:
                FriendUtils.sendAcceptUpdateWithUtID("ProfileConstants", profile.getUserTableId(), activity);
                break;

            case R.id.item_reject:
                // Reject reuses the remove-friend title with a different body text and sends the
                // same ignore update.
                DialogUtils.showDialogWithDoubleBtn(activity,
                        resources.getString(R.string.remove_Friend),
                        String.format(resources.getString(R.string.remove_friend_text_another)),
                        "Yes",
                        "No",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (NetworkUtils.isConnectedToInternet(activity)) {
                                    RequestSender.sendIgnoreFriendUpdate("ProfileConstants", profile.getUserTableId());
                                } else {
                                    ShareHelper.toastShort(activity, activity.getString(R.string.connect_internet));
                                }
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        },
                        false);
                break;

            case R.id.item_report_user:
                ReportActivity.startActivityForReport(activity, 1, profile.getUserTableId());
                break;

            case R.id.item_unhideuserr:
                // Unhide sends false straight away, while hiding, below, goes through a
                // confirmation dialog in FeedActions.
                RequestSender.sendHideUnhideUserFeedRequest("ProfileConstants", false, profile.getUserTableId(), 0L);
                break;

            case R.id.item_hide_update_from_this_user:
                FeedActions.showHideFeedUserConfirmDialog("ProfileConstants", activity, profile.getFullName(), profile.getUserTableId(), 0L);
                break;
            case R.id.item_info:
                if (profile != null) {
                    // ProfileLauncher picks the main or the short profile screen from the id,
                    // identity and name.
                    ProfileLauncher.startMainOrShortProfile(activity, profile.getUserTableId(), profile.getUserIdentity(), profile.getFullName());
                }
                break;
            default:
                break;


        }
    }

    /**
     * Before Lollipop, tints the framework's overscroll glow drawable with the app color using
     * SRC_ATOP, which keeps the glow's alpha shape and replaces its color. On newer API levels it
     * does nothing. getIdentifier returns 0 for an unknown name, and getDrawable then throws
     * Resources.NotFoundException, which the catch logs instead of crashing.
     */
    public static void changeReflectionColor(Context context) {

        try {
            int currentApiVersion = AppUtils.getApiLevel();
            // OverScroll glow color
            if (currentApiVersion < Build.VERSION_CODES.LOLLIPOP) {
                int glowDrawableId = context.getResources().getIdentifier("overscroll_glow", "drawable", "android");
                Drawable androidGlow = context.getResources().getDrawable(glowDrawableId);
                androidGlow.setColorFilter(context.getResources().getColor(R.color.ringIDColor), PorterDuff.Mode.SRC_ATOP);
            }

        } catch (Exception e) {
            ShareHelper.printStackTrace("ProfileConstants", e);
        }
    }

    /**
     * Abbreviates counts of 1000 and more to at most one decimal, truncating rather than rounding.
     * Dividing by divideBy/10 keeps one extra digit. For example, 1,234 uses key 1000 and gives
     * truncated 12, so "1.2K". 2,000 gives 20, a whole 2.0, so "2K". 15,000 gives 150, not under
     * 100, so the decimal is dropped and the result is "15K". 999,999 gives "999K". Counts under
     * 1000, negatives included, come back as plain digits.
     */
    public static String formatNumber(long count) {
        if (count < 1000) return Long.toString(count);
        Map.Entry<Long, String> e = suffixes.floorEntry(count);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        long truncated = count / (divideBy / 10); //the number part of the output times 10
        // hasDecimal holds only when fewer than 10 units remain and the tenths digit is non-zero.
        // Comparing the double division with the integer division detects that digit.
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    /**
     * 0 gives the no-follower text and 1 the singular label. Counts from 2 to 9,999 show every
     * digit, and 10,000 and up go through formatNumber, e.g. 12,345 becomes truncated 123 and then
     * "12K". The count string already ends in a space before getCountSpan adds its own separator.
     */
    public static CharSequence getFollowerCountString(long followerCount, Activity activity) {
        if (followerCount == 0) {
            return activity.getResources().getString(R.string.no_follower_txt);
        } else if (followerCount == 1) {
            return ProfileMenuHelper.getCountSpan(followerCount + " ", activity.getResources().getString(R.string.follower_single));
        } else if (followerCount < 10000) {
            return ProfileMenuHelper.getCountSpan(followerCount + " ", activity.getResources().getString(R.string.follower_multiple));
        } else {
            return ProfileMenuHelper.getCountSpan(formatNumber(followerCount) + " ", activity.getResources().getString(R.string.follower_multiple));
        }
    }

    /**
     * Only counts of 1 and more get a bold prefix. 0 returns a plain String with the singular page
     * label. The plural label is lowercased with the device's default locale.
     */
    public static CharSequence getFollowingPagesCountString(long pagesCount, Activity activity) {
        if (pagesCount == 0) {
            return pagesCount + " " + activity.getResources().getString(R.string.page);
        } else if (pagesCount == 1) {
            return boldPrefixed(pagesCount + " ", activity.getResources().getString(R.string.page));
        } else {
            return boldPrefixed(pagesCount + " ", activity.getResources().getString(R.string.pages).toLowerCase());
        }
    }

    /**
     * Bold value, then one space, then the label at 75% of the surrounding text size.
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps each style from spreading to text inserted at its edges.
     */
    public static CharSequence getCountSpan(String value, String label) {
        SpannableString countText = new SpannableString(value);
        countText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString followerText = new SpannableString(label);
        followerText.setSpan(new RelativeSizeSpan(0.75f), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return TextUtils.concat(countText, " ", followerText);
    }

    /**
     * Works like getCountSpan but puts the label on its own line and shrinks it to 70%.
     */
    public static CharSequence getCountSpanWithNewLine(String value, String label) {
        SpannableString countText = new SpannableString(value);
        countText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString followerText = new SpannableString(label);
        followerText.setSpan(new RelativeSizeSpan(0.7f), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return TextUtils.concat(countText, "\n", followerText);
    }

    /**
     * Bolds only the prefix and leaves the rest at normal size, unlike getCountSpan.
     */
    private static CharSequence boldPrefixed(String prefix, String rest) {
        SpannableString prefixed = new SpannableString(prefix);
        prefixed.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return TextUtils.concat(prefixed, " ", rest);
    }

    /**
     * The 0, 1 and under-10,000 branches all print the plain number. Only 10,000 and up is
     * abbreviated, e.g. 25,600 gives truncated 256 and then "25K". The label is the same in every
     * branch.
     */
    public static CharSequence getCollectorCountString(long collectorCount, Activity activity) {
        if (collectorCount == 0) {
            return ProfileMenuHelper.getCountSpanWithNewLine("0", activity.getResources().getString(R.string.collector_txt));
        } else if (collectorCount == 1) {
            return ProfileMenuHelper.getCountSpanWithNewLine("1", activity.getResources().getString(R.string.collector_txt));
        } else if (collectorCount < 10000) {
            return ProfileMenuHelper.getCountSpanWithNewLine(collectorCount + "", activity.getResources().getString(R.string.collector_txt));
        } else {
            return ProfileMenuHelper.getCountSpanWithNewLine(formatNumber(collectorCount), activity.getResources().getString(R.string.collector_txt));
        }
    }

    /**
     * Same branching as getCollectorCountString with the contributor label: 9,999 prints in full,
     * and 10,000 prints "10K".
     */
    public static CharSequence getContributorCountString(long contributorCount, Activity activity) {
        if (contributorCount == 0) {
            return ProfileMenuHelper.getCountSpanWithNewLine("0", activity.getResources().getString(R.string.contributor_txt));
        } else if (contributorCount == 1) {
            return ProfileMenuHelper.getCountSpanWithNewLine("1", activity.getResources().getString(R.string.contributor_txt));
        } else if (contributorCount < 10000) {
            return ProfileMenuHelper.getCountSpanWithNewLine(contributorCount + "", activity.getResources().getString(R.string.contributor_txt));
        } else {
            return ProfileMenuHelper.getCountSpanWithNewLine(formatNumber(contributorCount), activity.getResources().getString(R.string.contributor_txt));
        }
    }

    /**
     * Appends utId and pid as a query string by plain concatenation with no encoding, e.g. base +
     * "?utId=5&pid=9".
     */
    public static String getFundDetailUrl(String url, long usertableId, long pageId) {
        return url + "?utId=" + usertableId + "&pid=" + pageId;
    }

    /**
     * A null uId gives an empty string. Any other value, even an empty one, is passed to
     * Profile.getNonProfileFormatedUid.
     */
    public static String getModifiedUserIdentity(String uId) {
        if (uId != null) {
            return Profile.getNonProfileFormatedUid(uId);
        }
        return "";
    }
}
