/*
 * Static helpers that open profile screens by building intents with the KEY_ extras below and
 * starting the matching activity, or, for profile type 30, loading a market store first. The store
 * path runs through StoreLoadingDialog: loadMarketProfile creates the dialog, showDialog stores
 * the id and the close flag, show() displays it and asks StoreRepositoryImpl for the store
 * details, and the repository's callback opens a store screen on the UI thread and then dismisses
 * the dialog. Every startMainProfile overload ends in one of two full versions that skip contacts
 * whose contact type is 3.
 */
package com.lantazo.ring.profile.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.baseclasses.Profile;
import com.lantazo.model.UserRoleDto;
import com.lantazo.ringMarketPlace.barcode.MarketBrandPage;
import com.lantazo.ringMarketPlace.barcode.MarketCelebrityBasket;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.ShopInfo;
import com.lantazo.ringMarketPlace.repository.StoreRepositoryImpl;
import com.lantazo.ringMarketPlace.presentation.MarketCelebrityBasketMainActivity;
import com.lantazo.ringMarketPlace.presentation.MarketStoreActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;

import actions.PacketListener;
import app.friends.UserHelper;
import app.messages.Packet;

public class ProfileLauncher {

    public static String KEY_FRIEND_ID = "friendId";
    public static String KEY_FND_NAME = "fndName";
    public static String KEY_PAGE_ID = "pageId";
    public static String KEY_PAGE_FUT_ID = "page_fut_id";
    public static String KEY_UT_ID = "utId";
    public static String KEY_PROFILE_TYPE = "profileType";
    public static String KEY_PAGE_PROFILE = "page_profile";
    public static String KEY_PAGE_PROFILE_FOR_CHAT = "page_profile_for_chat";
    public static String KEY_PROFILE_SLIDE_ANIM = "profile_slide_anim";
    public static String KEY_LTR_ID = "ltrId";
    public static String KEY_EVENT_TYPE = "eventType";
    public static String KEY_PACKAGE_ID = "pckgId";

    public static int REQUEST_PROFILE = 1111;


    /**
     * Shows a progress dialog that loads the store and opens its screen, leaving the calling
     * activity open.
     */
    public static void loadMarketProfile(Activity activity, long storeId) {
        StoreLoadingDialog dialog = new StoreLoadingDialog(activity);
        dialog.showDialog(storeId, false);
    }

    /**
     * Same as loadMarketProfile, but when the dialog is dismissed the calling activity is
     * finished, and only if it is a NewProfileRecycle.
     */
    public static void loadMarketProfileByClosingActivity(Activity activity, long storeId) {
        StoreLoadingDialog dialog = new StoreLoadingDialog(activity);
        dialog.showDialog(storeId, true);
    }

    /**
     * Acts both as the visible wait indicator and as the callback target of the store repository,
     * so its dismissal also ends the load.
     */
    private static class StoreLoadingDialog extends ProgressDialog implements PacketListener, StoreRepositoryImpl.StoreCallback {
        private Activity hostActivity;

        /**
         * Created in the constructor with this dialog as its callback, then disposed and set to
         * null in dismiss, so each dialog instance can run only one load.
         */
        StoreRepositoryImpl detailsLoader;
        private long storeId;
        private boolean dismissOnClose;

        public StoreLoadingDialog(Activity activity) {
            super(activity);
            hostActivity = activity;
            setCanceledOnTouchOutside(true);
            setMessage(hostActivity.getResources().getString(R.string.please_wait));
            setIndeterminateDrawable(hostActivity.getResources().getDrawable(R.drawable.ringprogress));

            detailsLoader = new StoreRepositoryImpl(this);
        }


        @Override
        public void dismiss() {
            // The dialog is closed first, and then the repository and the host reference are
            // released.
            super.dismiss();
            if (detailsLoader != null) {
                detailsLoader.dispose();
                detailsLoader = null;
            }
            if (dismissOnClose && hostActivity != null) {
                try {
                    // With the flag set, hosts that are not NewProfileRecycle are still left open.
                    if (hostActivity instanceof NewProfileRecycle)
                        ((NewProfileRecycle) hostActivity).finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            hostActivity = null;
        }

        @Override
        public void show() {
            super.show();
            // storeId must already be set when this runs; showDialog assigns it before calling
            // show(), while a direct show() would request the default id 0.
            detailsLoader.getStoreDetails(storeId);
        }

        public void showDialog(long storeId, boolean dismissOnClose) {
            this.storeId = storeId;
            this.dismissOnClose = dismissOnClose;
            show();
        }


        /**
         * Packets and local data are ignored here; the load result is handled in onError and
         * onStoreDataReceived.
         */
        @Override
        public void onReceivedMessage(Packet packet) {

        }

        @Override
        public void onLocalDataReceived(int action, Object object) {

        }


        @Override
        public void onError(MarketException e) {
            // The toast and the dismissal are posted to the host's UI thread, because dialog and
            // toast calls must run there.
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(hostActivity, e.getServerMessage(), Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            });
        }

        @Override
        public void onStoreDataReceived(final ShopInfo shopInfo) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Store types 0 and 1 open MarketStoreActivity with a brand page built from
                    // storeId and the shop name, and type 2 opens the celebrity basket with utId
                    // -1. Any other type opens nothing, but the dialog is still dismissed below.
                    if (shopInfo.getStoreType() == 0 || shopInfo.getStoreType() == 1) {
                        MarketBrandPage brand = new MarketBrandPage();
                        brand.setId(storeId);
                        brand.setName(shopInfo.getName());
                        MarketStoreActivity.startActivity(hostActivity, brand);
                    } else if (shopInfo.getStoreType() == 2) {
                        MarketCelebrityBasket basket = new MarketCelebrityBasket();
                        basket.setShopId(storeId);
                        basket.setName(shopInfo.getName());
                        basket.setUtId(-1L);
                        MarketCelebrityBasketMainActivity.start(hostActivity, basket);
                    }
                    dismiss();
                }
            });
        }
    }

    /**
     * Builds the intent without starting it; a null ID or name becomes "" so the string extras are
     * never null.
     */
    public static Intent getIntentForStartMainProfile(Activity activity, long utID, String friendID, String friendName, int profileType) {
        friendID = friendID == null ? "" : friendID;
        friendName = friendName == null ? "" : friendName;
        Intent intent = new Intent(activity, NewProfileRecycle.class);
        intent.putExtra(KEY_FRIEND_ID, friendID);
        intent.putExtra(KEY_UT_ID, utID);
        intent.putExtra(KEY_FND_NAME, friendName);
        intent.putExtra(KEY_PROFILE_TYPE, profileType);
        return intent;
    }

    /**
     * Does nothing unless utID is positive or friendID is non-empty. For a known friend, the
     * stored profile's identity and table id replace the passed values and no contact name is
     * sent; otherwise the arguments are passed as given, with the name under "contactName".
     */
    public static void startMainOrShortProfile(Activity activity, long utID, String friendID, String friendName) {
        if (utID > 0 || !TextUtils.isEmpty(friendID)) {
            if (UserHelper.getInstance(activity).isFriend(utID)) {
                Profile profile = UserHelper.getInstance(activity).getFriendProfile(utID);
                Intent intent = new Intent(activity, ShortProfile.class);
                intent.putExtra(KEY_FRIEND_ID, profile.getUserIdentity());
                intent.putExtra(KEY_UT_ID, profile.getUserTableId());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
            } else {
                Intent intent = new Intent(activity, ShortProfile.class);
                intent.putExtra(KEY_FRIEND_ID, friendID);
                intent.putExtra("contactName", friendName);
                intent.putExtra(KEY_UT_ID, utID);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
            }
        }
    }

    /**
     * Unpacks the profile into the five-argument overload, so the blocked-contact and type-30
     * rules apply.
     */
    public static void startMainProfile(Activity activity, BasicProfile profile) {
        startMainProfile(activity, profile.getUserTableId(), profile.getUserIdentity(),
                profile.getFullName(), profile.getProfileType());
    }

    /**
     * Sends an empty friend ID and the first name rather than the full name, plus the whole
     * Profile and the role under "extRoleDto". The result returns to the caller's onActivityResult
     * with REQ_CODE_ADD_CHANNEL.
     */
    public static void startPageProfileActivityForResult(Activity activity, Profile profile, int REQ_CODE_ADD_CHANNEL, UserRoleDto userRoleDto) {
        Intent intent = new Intent(activity, NewProfileRecycle.class);
        intent.putExtra(KEY_FRIEND_ID, "");
        intent.putExtra(KEY_UT_ID, profile.getUserTableId());
        intent.putExtra(KEY_FND_NAME, profile.getFirstName());
        intent.putExtra(KEY_PROFILE_TYPE, profile.getProfileType());
        intent.putExtra(KEY_PAGE_PROFILE, profile);
        intent.putExtra("extRoleDto", userRoleDto);

        activity.startActivityForResult(intent, REQ_CODE_ADD_CHANNEL);
    }

    /**
     * Missing name, friend ID and profile type default to "" and 0 in these overloads.
     */
    public static void startMainProfile(Activity activity, long utID) {
        startMainProfile(activity, utID, "", "", 0);
    }

    public static void startMainProfile(Activity activity, long utID, String friendID) {
        startMainProfile(activity, utID, friendID, "", 0);
    }

    public static void startMainProfile(Activity activity, long utId, int profileType) {
        startMainProfile(activity, utId, "", "", profileType);
    }


    public static void startMainProfile(Activity activity, long utID, String friendID, int profileType) {
        startMainProfile(activity, utID, friendID, "", profileType);
    }
    /**
     * Decides between three outcomes. A positive utID or a non-empty friendID with any type except
     * 30 opens NewProfileRecycle; a positive utID with type 30 loads store utID; anything else
     * does nothing. For example, utID 0 with friendID "x" and type 30 matches neither branch.
     */
    public static void startMainProfile(Activity activity, long utID, String friendID, String fullName, int profileType) {

        if ((utID > 0 || !TextUtils.isEmpty(friendID)) && profileType != 30) {
            // The lookup uses utID even when only friendID was given.
            Profile profile = UserHelper.getInstance(activity).getFriendProfile(utID);
            // blocked contact
            if (profile != null && profile.getContactType() == 3) {
                return;
            }
            friendID = friendID == null ? "" : friendID;
            fullName = fullName == null ? "" : fullName;
            Intent intent = new Intent(activity, NewProfileRecycle.class);
            intent.putExtra(KEY_FRIEND_ID, friendID);
            intent.putExtra(KEY_UT_ID, utID);
            intent.putExtra(KEY_FND_NAME, fullName);
            intent.putExtra(KEY_PROFILE_TYPE, profileType);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
        } else if (utID > 0 && profileType == 30) {
            ProfileLauncher.loadMarketProfile(activity, utID);
        }


    }

    /**
     * Passes the lottery id, event type and package id on to NewProfileRecycle as extras.
     */
    public static void startMainProfileForLottery(Activity activity, long utId, int profileType, long ltrId, int eventType, long packageId) {
        startMainProfile(activity, utId, "", "", profileType, ltrId, eventType, packageId);
    }

    public static void startMainProfile(Activity activity, long utID, String friendID, String fullName, int profileType, long ltrId, int eventType, long packageId) {

        // Unlike the five-argument version, this needs a positive utID; a friend ID alone opens
        // nothing.
        if (utID > 0 && profileType != 30) {
            Profile profile = UserHelper.getInstance(activity).getFriendProfile(utID);
            if (profile != null && profile.getContactType() == 3) {
                return;
            }
            friendID = friendID == null ? "" : friendID;
            fullName = fullName == null ? "" : fullName;
            Intent intent = new Intent(activity, NewProfileRecycle.class);
            intent.putExtra(KEY_FRIEND_ID, friendID);
            intent.putExtra(KEY_UT_ID, utID);
            intent.putExtra(KEY_FND_NAME, fullName);
            intent.putExtra(KEY_PROFILE_TYPE, profileType);
            intent.putExtra(KEY_LTR_ID, ltrId);
            intent.putExtra(KEY_EVENT_TYPE, eventType);
            intent.putExtra(KEY_PACKAGE_ID, packageId);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
        } else if (utID > 0 && profileType == 30) {
            ProfileLauncher.loadMarketProfile(activity, utID);
        }


    }

    /**
     * Has no type-30 check, so every positive utID that is not a type-3 contact opens
     * NewProfileRecycle, even for store profiles.
     */
    public static void startMainProfileWithRole(final Activity activity, long utID , String friendID, String fullName, int profileType, UserRoleDto userRoleDto, boolean animationSlide) {
        if (utID > 0) {
            Profile profile = UserHelper.getInstance(activity).getFriendProfile(utID);
            if (profile != null && profile.getContactType() == 3) {
                return;
            }

            friendID = friendID == null ? "" : friendID;
            fullName = fullName == null ? "" : fullName;
            Intent intent = new Intent(activity, NewProfileRecycle.class);
            intent.putExtra(ProfileLauncher.KEY_FRIEND_ID, friendID);
            intent.putExtra(ProfileLauncher.KEY_UT_ID, utID);
            intent.putExtra(ProfileLauncher.KEY_FND_NAME, fullName);
            intent.putExtra(ProfileLauncher.KEY_PROFILE_TYPE, profileType);
            intent.putExtra("extRoleDto", userRoleDto);
            // The slide flag also travels in the intent, so the opened screen can read which
            // transition was used.
            intent.putExtra(ProfileLauncher.KEY_PROFILE_SLIDE_ANIM, animationSlide);
            if (animationSlide) {
                ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
            } else {
                activity.startActivity(intent);
            }
        }
    }

}
