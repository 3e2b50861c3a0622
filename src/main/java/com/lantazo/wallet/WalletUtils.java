/*
 * Static helpers for the wallet screens. They read and write phone-verification state through
 * WalletPrefs, build density-specific image URLs for payment gateways, cashout methods and gifts,
 * and load those images with Glide. They also show the reward, referral, bonus, payment, donation
 * and gift dialogs. isOTPVerified derives a status code from the mobile preferences that manageOTP
 * and the save methods keep in step. Most dialog helpers follow one pattern: inflate a layout,
 * show it, fill its views, then wire buttons that dismiss the dialog and optionally call back.
 */
package com.lantazo.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lantazo.baseclasses.Profile;
import com.lantazo.imsdk.Chat;
import com.lantazo.live.services.model.LiveGiftProductDTO;
import com.lantazo.model.UserRoleDto;
import com.lantazo.ring.App;
import com.lantazo.ring.Media.MediaMainActivity;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.AddFriendTabFragmentActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.AuthResponseParser;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PermissionUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.ServerUrls;
import com.lantazo.wallet.request.WalletRequests;

import app.friends.RequestSender;
import app.friends.UserHelper;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

import java.io.Serializable;

import org.json.JSONException;

public class WalletUtils {
    /**
     * Tag passed to ShareHelper debug and stack-trace logging throughout this class.
     */
    private static String logTag = "WalletConstant";
    /**
     * Density folder segments. The three URL builders pick exactly one of these per call from the
     * screen density, so changing one changes the server path for every payment, cashout and gift
     * image at that density.
     */
    public static String mdpiPath = "d2/mdpi/";
    public static String hdpiPath = "d2/hdpi/";
    public static String xhdpiPath = "d2/xhdpi/";
    public static String xxhdpiPath = "d2/xxhdpi/";
    public static String xxxhdpiPath = "d2/xxxhdpi/";
    /**
     * Extensions appended after the gateway or product name; callers pass one as the extension
     * argument, as the gift dialog does with pngExtension.
     */
    public static String gifExtension = ".gif";
    public static String pngExtension = ".png";

    public static org.json.JSONObject cachedJson;
    /**
     * Parsed once at class initialisation, giving the int 256.
     */
    public static final int sizeLimit = Integer.parseInt("256");
    public static String bundleTypeKey = "bndlTyp";
    public static String bonusTypeKey = "cnBnType";

    /**
     * Returns a source code from 1 to 4. The root check runs first, so a rooted device reports 3
     * even when the package and store checks would give 1 or 2. Only a package name matching
     * neither of the two names from Chat reaches 4.
     */
    public static int getApkSource() {
        if (AppUtils.isRooted(App.getContext())) {
            return 3; // rooted device
        }

        String packageName = App.getContext().getPackageName();

        if (packageName.equals(Chat.getRingIdPackageName()) || packageName.equals(Chat.getRingIncPackageName())) {
            // Only the two recognised package names get a store check, whose result splits them
            // into 1 and 2.
            if (AppUtils.isStoreVersion(App.getContext(), App.getContext().getPackageName())) {
                return 1; // store build
            } else {
                return 2; // official package, not a store build
            }
        }

        return 4; // unknown package name
    }

    /**
     * Both OTP getters default to an empty string rather than null, so callers such as
     * isOTPVerified can test the length directly.
     */
    public static String getOTPVerifiedMobile() {
        return WalletPrefs.getString("pref_otp_verified_mob_num", "");
    }

    public static String getOTPVerifiedUserId() {
        return WalletPrefs.getString("pref_otp_verified_user_id", "");
    }

    /**
     * Builds the full URL of a payment-method icon for this screen's density. The path sits under
     * paymentMethods with a leading slash and is appended to the sticker market resource URL.
     * Density is read from the default display on every call.
     */
    public static String getPaymentGatewayIconsURL(String gateway, String extension) {
        String iconurl = null;
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        // Bucket examples: 1.0 gives mdpi, 1.5 gives hdpi, 2.0 gives xhdpi, 3.0 and 3.5 give
        // xxhdpi, and 4.0 or above gives xxxhdpi. Densities between 2.0 and 3.0, such as 2.625,
        // match no branch and fall to the final else, as do densities below 1.0, such as 0.75;
        // both use xhdpi.
        if (density == 1.0f) {
            iconurl = "/ringStore/StoreImageHandler/paymentMethods/" + mdpiPath +
                    gateway + extension;
        } else if (density > 1.0f && density <= 1.5) {
            iconurl = "/ringStore/StoreImageHandler/paymentMethods/" + hdpiPath +
                    gateway + extension;
        } else if (density > 1.5 && density <= 2.0f) {
            iconurl = "/ringStore/StoreImageHandler/paymentMethods/" + xhdpiPath +
                    gateway + extension;
        } else if (density >= 3.0f && density < 4.0f) {
            iconurl = "/ringStore/StoreImageHandler/paymentMethods/" + xxhdpiPath +
                    gateway + extension;
        } else if (density >= 4.0f) {
            iconurl = "/ringStore/StoreImageHandler/paymentMethods/" + xxxhdpiPath +
                    gateway + extension;
        } else {
            iconurl = "/ringStore/StoreImageHandler/paymentMethods/" + xhdpiPath +
                    gateway + extension;
        }

        // Logs the base URL, then the full URL; the return below concatenates the same two pieces.
        ShareHelper.debugLog(logTag, ServerUrls.getStickerMarketResourceUrl() + "++  iconurl == " +
                ServerUrls.getStickerMarketResourceUrl() + iconurl);
        return (ServerUrls.getStickerMarketResourceUrl() + iconurl);
    }

    /**
     * A temporary Profile is built only to reuse its formatting of the identity. A null or empty
     * formatted result is turned into an empty string, so callers never receive null.
     */
    public static String getUserFormattedId(String userIdentity) {
        Profile profile = new Profile();
        profile.setUserIdentity(userIdentity);
        String uid = profile.getFormatedUId();
        if (uid != null && uid.length() > 0) {
            return uid;
        } else {
            return "";
        }
    }

    /**
     * Plain verified number, stored by manageOTP whenever verification succeeds, whether or not
     * OTP entries survive.
     */
    public static String getVerifiedMobile() {
        return WalletPrefs.getString("pref_verified_mob_num", "");
    }

    /**
     * Uses the same density buckets as getPaymentGatewayIconsURL, but the gift path has no leading
     * slash and goes after the image server base URL instead. Example: density 3.0, name "Rose"
     * and pngExtension give the base URL followed by a path ending in gift/d2/xxhdpi/Rose.png. The
     * gift dialog passes a product name whose spaces are already encoded.
     */
    public static String getWalletGiftBaseUrl(String gateway, String extension) {
        String iconurl = null;
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        if (density == 1.0f) {
            iconurl = "ringStore/StoreImageHandler/gift/" + mdpiPath + gateway + extension;
        } else if (density > 1.0f && density <= 1.5) {
            iconurl = "ringStore/StoreImageHandler/gift/" + hdpiPath + gateway + extension;
        } else if (density > 1.5 && density <= 2.0f) {
            iconurl = "ringStore/StoreImageHandler/gift/" + xhdpiPath + gateway + extension;
        } else if (density >= 3.0f && density < 4.0f) {
            iconurl = "ringStore/StoreImageHandler/gift/" + xxhdpiPath + gateway + extension;
        } else if (density >= 4.0f) {
            iconurl = "ringStore/StoreImageHandler/gift/" + xxxhdpiPath + gateway + extension;
        } else {
            iconurl = "ringStore/StoreImageHandler/gift/" + xhdpiPath + gateway + extension;
        }

        return (ServerUrls.getImageServerBaseUrl() + iconurl);
    }

    /**
     * Density selection matches the other two builders. The path goes under cashoutPaymentMethods
     * with a leading slash and is appended to the sticker market resource URL, as the payment
     * gateway icons are.
     */
    public static String getWalletPaymentGatewayIconsURL(String gateway, String extension) {
        String iconurl = null;
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        if (density == 1.0f) {
            iconurl = "/ringStore/StoreImageHandler/cashoutPaymentMethods/" + mdpiPath +
                    gateway + extension;
        } else if (density > 1.0f && density <= 1.5) {
            iconurl = "/ringStore/StoreImageHandler/cashoutPaymentMethods/" + hdpiPath + gateway + extension;
        } else if (density > 1.5 && density <= 2.0f) {
            iconurl = "/ringStore/StoreImageHandler/cashoutPaymentMethods/" + xhdpiPath + gateway + extension;
        } else if (density >= 3.0f && density < 4.0f) {
            iconurl = "/ringStore/StoreImageHandler/cashoutPaymentMethods/" + xxhdpiPath + gateway + extension;
        } else if (density >= 4.0f) {
            iconurl = "/ringStore/StoreImageHandler/cashoutPaymentMethods/" + xxxhdpiPath + gateway + extension;
        } else {
            iconurl = "/ringStore/StoreImageHandler/cashoutPaymentMethods/" + xhdpiPath + gateway + extension;
        }

        return (ServerUrls.getStickerMarketResourceUrl() + iconurl);
    }

    /**
     * The OTP mobile is checked first, so a stored OTP number yields -1 whatever the plain
     * verified number holds. Example: OTP mobile "" and verified mobile "5551234" give 1; both
     * empty give 2.
     */
    public static int isOTPVerified() {
        if (getOTPVerifiedMobile().length() < 1) {
            if (getVerifiedMobile().length() < 1) {
                return 2; // not verified
            } else {
                return 1; // verified, but not through OTP
            }
        } else {
            return -1; // OTP verified
        }
    }

    /**
     * Delegates to the three-argument overload with the default product image as placeholder.
     */
    public static void loadProductIcon(String mUrl, final ImageView view) {
        loadProductIcon(mUrl, view, R.drawable.ring_default_image);
    }

    /**
     * Passes straight through to the three-argument loadProductIcon with the caller's placeholder.
     */
    public static void loadProductImageWithDefaultImg(String mUrl, final ImageView view, int defaultImgResourceId) {
        loadProductIcon(mUrl, view, defaultImgResourceId);
    }

    /**
     * Keeps the three verification preferences in line with the latest result. A false flag wipes
     * all three, so isOTPVerified then returns 2. A true flag stores the number as verified and
     * keeps the OTP entries only when both stored OTP values match the arguments, ignoring case.
     * Otherwise the OTP entries are cleared and isOTPVerified drops to 1.
     */
    public static void manageOTP(boolean isOTPVerified, String mobileNumber, String userID) {
        ShareHelper.debugLog(logTag, "manageOTP == verified " + isOTPVerified + " mobileNumber " + mobileNumber + " userId " + userID);
        if (!isOTPVerified) {
            WalletUtils.saveOTPVerifiedMobile("");
            WalletUtils.saveOTPVerifiedUserId("");
            WalletUtils.saveVerifiedMobile("");
        } else {
            WalletUtils.saveVerifiedMobile(mobileNumber);

            // Read before any OTP entry is written, so the comparison is against what an earlier
            // OTP verification stored. Example: stored OTP mobile "111" against argument "222" is
            // a mismatch and both OTP entries are emptied. A null mobileNumber or userID also
            // counts as a mismatch, because equalsIgnoreCase(null) returns false.
            String numFromPref = getOTPVerifiedMobile();
            String userIdFromPref = getOTPVerifiedUserId();
            ShareHelper.debugLog(logTag, "OTPVerifiedMobile == " + WalletUtils.getOTPVerifiedMobile() + "verified " +
                    WalletUtils.getVerifiedMobile() + "getOTPVerifiedUserId == "
                    + WalletUtils.getOTPVerifiedUserId() + "userID " + userID);
            if (!numFromPref.equalsIgnoreCase(mobileNumber) || !userIdFromPref.equalsIgnoreCase(userID)) {
                WalletUtils.saveOTPVerifiedMobile("");
                WalletUtils.saveOTPVerifiedUserId("");
            }
        }
    }

    /**
     * Each setter writes one WalletPrefs key, and the matching getter above must use the same
     * literal key.
     */
    public static void saveOTPVerifiedMobile(String mobileNumber) {
        WalletPrefs.putString("pref_otp_verified_mob_num", mobileNumber);
    }

    public static void saveOTPVerifiedUserId(String userID) {
        WalletPrefs.putString("pref_otp_verified_user_id", userID);
    }

    public static void saveVerifiedMobile(String mobileNumber) {
        WalletPrefs.putString("pref_verified_mob_num", mobileNumber);
    }

    /**
     * Shows the ad reward dialog and returns it so the caller can close it later. Returns null if
     * anything inside throws, for example a view missing from the layout.
     */
    public static Dialog showAdEarnCoinSuccessDialog(final Activity activity, int coins) {
        try {
            final Dialog dialog = new Dialog(activity);
            // The no-title feature must be requested before setContentView; requesting it after
            // content is added throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Transparent window background, so only the layout's own drawn shape shows around the
            // content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.ad_congratulation_view);
            dialog.show();
            TextView tv_totalCoins = (TextView) dialog.findViewById(R.id.totalCoins);

            // The coin_added string takes one integer format argument, and any HTML markup in it
            // is rendered by fromHtml.
            tv_totalCoins.setText(Html.fromHtml(String.format(activity.getResources().getString(R.string.coin_added), coins)));

            // Tapping anywhere on the popup container also closes the dialog, in addition to back
            // or an outside tap, which setCancelable(true) allows.
            LinearLayout ly_layout = (LinearLayout) dialog.findViewById(R.id.congratulationPopup);
            ly_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            return dialog;
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Shows a non-cancelable referral prompt, so it closes only through its two buttons. Every
     * exception during setup is swallowed, which can leave no dialog or a partly wired one.
     */
    public static void showAddReferrerDialog(final Activity activity) {
        try {

            LayoutInflater li = LayoutInflater.from(activity);
            View popup_bg = li.inflate(R.layout.add_referar_popup, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setView(popup_bg);
            final Dialog dialog = builder.create();
            // show() comes before dialog.findViewById because an AlertDialog built with setView
            // installs its content only when first shown; lookups through the dialog before that
            // return null.
            dialog.show();

            final EditText edittxt_enter_refer_id = dialog.findViewById(R.id.edttxt_enter_refer_id);
            // Hint text comes from stored preferences and is empty when none was saved.
            edittxt_enter_refer_id.setHint(PrefsManager.getString("prefEditTextReferHint", ""));

            Button btn_refer_txt = popup_bg.findViewById(R.id.btn_refer_txt);
            btn_refer_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Checks run in order: connectivity, then non-empty trimmed input, then the
                    // contacts permission. No network or empty input keeps the dialog open with a
                    // toast. Once input is present, the dialog closes whether or not the request
                    // was sent.
                    if (NetworkUtils.isConnectedToInternet(activity)) {
                        if (edittxt_enter_refer_id.getText().toString().trim().length() > 0) {

                            // The referral request goes out only when READ_CONTACTS is already
                            // granted; this code does not ask for the permission.
                            if (PermissionUtils.check_READ_CONTACTS_Permission(activity)) {
                                WalletRequests.sendAddReferralRequest(edittxt_enter_refer_id.getText().toString().trim());
                            } else {
                                Toast.makeText(activity, "Permission to read contacts was not granted", Toast.LENGTH_LONG).show();
                            }
                            dialog.dismiss();
                        } else {
                            Toast.makeText(activity, "Please enter referral ringID.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.check_network_and_retry_later), Toast.LENGTH_LONG).show();
                    }
                }
            });
            Button btn_not_now = popup_bg.findViewById(R.id.btn_not_now);
            btn_not_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offline, only a toast appears and the dialog stays up, so the skip request
                    // is sent only when a connection exists at the moment of the tap.
                    if (NetworkUtils.isConnectedToInternet(activity)) {
                        WalletRequests.sendSkipReferralRequest();
                        dialog.dismiss();
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.check_network_and_retry_later), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception exception) {

        }
    }

    /**
     * Reuses the daily check-in layout for the already-checked-in case: it forces the coin image,
     * reveals the already_check_in label and relabels the button to OK.
     */
    public static void showAlreadyCheckInDialog(final Activity activity, int coins) {
        try {
            LayoutInflater li = LayoutInflater.from(activity);
            View popup_bg = li.inflate(R.layout.daily_check_in_earn_coin, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(true);
            builder.setView(popup_bg);
            final Dialog dialog = builder.create();
            dialog.show();

            ImageView earn_coin_logo = (ImageView) dialog.findViewById(R.id.earn_coin_logo);
            earn_coin_logo.setImageResource(R.drawable.ring_coin);

            TextView already_check_in = (TextView) dialog.findViewById(R.id.already_check_in);
            already_check_in.setVisibility(View.VISIBLE);

            TextView earn_coin_message = (TextView) dialog.findViewById(R.id.earn_coin_message);
            Resources resources = activity.getResources();
            // A positive coin count is formatted into the HTML message; zero or a negative count
            // shows the generic try-later text instead.
            if (coins > 0) {
                earn_coin_message.setText(Html.fromHtml(String.format(resources.getString(R.string.already_checked_in), coins)));
            } else {
                earn_coin_message.setText(resources.getString(R.string.try_later));
            }

            // Looked up on the inflated view, which works whether or not the dialog has been
            // shown.
            Button btn_got_it = (Button) popup_bg.findViewById(R.id.btn_got_it);
            btn_got_it.setText(activity.getString(R.string.ok));
            btn_got_it.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        } catch (Exception ex) {

        }
    }

    /**
     * Uses the same layout as showAlreadyCheckInDialog but fills only the earned-coin message,
     * leaving the label visibility and button text as the layout defines them.
     */
    public static void showDailyCheckInSuccessDialog(final Activity activity, int coins) {

        try {
            LayoutInflater li = LayoutInflater.from(activity);
            View popup_bg = li.inflate(R.layout.daily_check_in_earn_coin, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(true);
            builder.setView(popup_bg);
            final Dialog dialog = builder.create();
            dialog.show();
            TextView earn_coin_message = (TextView) dialog.findViewById(R.id.earn_coin_message);

            earn_coin_message.setText(Html.fromHtml(String.format(activity.getResources().getString(R.string.earn_coin_message), coins)));

            Button btn_got_it = (Button) popup_bg.findViewById(R.id.btn_got_it);
            btn_got_it.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        } catch (Exception ex) {

        }
    }

    /**
     * Overload for donations with both a cash and a coin amount. Both are shown in Java's default
     * string form, so a cash amount of 5 appears as "5.0" and 1234 coins appear as "1234".
     */
    public static void showDonationConfirmationDialog(final Activity activity, String paymentMessage, double amount,
                                                      long coinAmount, String pageName, String iso,
                                                      final View.OnClickListener okClickListener) {
        try {
            LayoutInflater li = LayoutInflater.from(activity);
            View popup_bg = li.inflate(R.layout.donation_successful_dialog, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(true);
            builder.setView(popup_bg);
            final Dialog dialog = builder.create();
            dialog.show();

            TextView msgTextView = dialog.findViewById(R.id.tv_donation_msg);
            msgTextView.setText(paymentMessage);

            TextView pageNameTextView = dialog.findViewById(R.id.tv_donation_page_name);
            pageNameTextView.setText(pageName);

            TextView cashAmountTextView = dialog.findViewById(R.id.tv_cash_amount);
            cashAmountTextView.setText(amount + "");

            TextView coinAmountTextView = dialog.findViewById(R.id.tv_coin_amount);
            coinAmountTextView.setText(coinAmount + "");

            TextView isoTextView = dialog.findViewById(R.id.tv_iso);
            isoTextView.setText(iso);

            Button btn_got_it = popup_bg.findViewById(R.id.btn_got_it);
            btn_got_it.setText(activity.getString(R.string.ok));
            // The caller's listener runs before dismiss and receives the button view; with a null
            // listener the tap only closes the dialog.
            btn_got_it.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (okClickListener != null) {
                        okClickListener.onClick(view);
                    }
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Reuses the live dialog layout, with its second button relabelled for inviting. The Dialog is
     * created outside the try, so a failure in its constructor reaches the caller, while later
     * setup failures are swallowed.
     */
    public static void showInviteFriendDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        try {
            // Must precede setContentView below, for the same reason as in the ad reward dialog.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.live_dialog_with_button);
            dialog.setCancelable(true);

            TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_message);
            tv_msg.setText(activity.getString(R.string.invite_friend_text));

            Button btn_cancel = (Button) dialog.findViewById(R.id.live_dialog_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            Button btn_recharge = (Button) dialog.findViewById(R.id.live_dialog_recharge);
            btn_recharge.setText(activity.getString(R.string.go_to_invite));
            btn_recharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pro, agent and vendor app types open the add-friend tabs at position 4;
                    // every other app type opens InviteFriendOnlyActivity. Both paths dismiss
                    // after starting the activity.
                    if (AppUtils.isAppTypeRingIdPro() || AppUtils.isAppTypeAgent() || AppUtils.isAppTypeVendor()) {
                        Intent intentAddFriendTabFragmentActivity = new Intent(activity, AddFriendTabFragmentActivity.class);
                        intentAddFriendTabFragmentActivity.putExtra("TAB_POSITION", 4);
                        // FLAG_ACTIVITY_SINGLE_TOP reuses the target activity if it is already at
                        // the top of the task instead of stacking another copy.
                        intentAddFriendTabFragmentActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        activity.startActivity(intentAddFriendTabFragmentActivity);
                        dialog.dismiss();
                    } else {
                        InviteFriendOnlyActivity.startActivity(activity);
                        dialog.dismiss();
                    }
                }
            });

            // Shown only after every view is filled and wired, so a failure above leaves nothing
            // on screen.
            dialog.show();

        } catch (Exception e) {

        }
    }

    /**
     * Same layout and pattern as showInviteFriendDialog, except that the second button opens the
     * media screen.
     */
    public static void showMediaShareDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        try {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.live_dialog_with_button);
            dialog.setCancelable(true);

            TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_message);
            tv_msg.setText(activity.getString(R.string.media_share_text));

            Button btn_cancel = (Button) dialog.findViewById(R.id.live_dialog_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            Button btn_go_to_store = (Button) dialog.findViewById(R.id.live_dialog_recharge);
            btn_go_to_store.setText(activity.getString(R.string.go_to_media));
            btn_go_to_store.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intentMediaTabFragmentActivity = new Intent(activity, MediaMainActivity.class);
                    // Passes a freshly constructed UserRoleDto, with nothing set on it here, under
                    // the "extRoleDto" extra.
                    UserRoleDto userRoleDto = new UserRoleDto();
                    intentMediaTabFragmentActivity.putExtra("extRoleDto", userRoleDto);
                    intentMediaTabFragmentActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intentMediaTabFragmentActivity);
                    dialog.dismiss();
                }
            });

            dialog.show();

        } catch (Exception e) {

        }
    }

    /**
     * Parses the bonus JSON and dispatches on its "pt" field. Unparseable text, or a missing or
     * non-integer "pt", throws JSONException to the caller before any dialog appears.
     */
    public static void showNewUserBonusReceivedDialog(String tag, Activity activity, String jsonString) throws JSONException {
        ShareHelper.debugLog(tag, "showNewUserBonusReceivedDialog jsonStr " + jsonString);
        org.json.JSONObject jsonObject = new org.json.JSONObject(jsonString);
        int paymentType = jsonObject.getInt("pt");
        if (paymentType == 1)            // 1 = flexi
        {
            showNewUserFlexiBonusReceivedDialog(tag, activity, jsonObject);
        } else                            // otherwise coin
        {
            showNewUserCoinBonusReceivedDialog(tag, activity, jsonObject);
        }
    }

    /**
     * All JSON fields are read before the try, so a missing key propagates as JSONException and no
     * dialog is created. The amount and currency are joined by a space, so "50" and "XYZ" give "50
     * XYZ".
     */
    public static void showNewUserCoinBonusReceivedDialog(final String tag, final Activity activity, org.json.JSONObject json) throws JSONException {
        String longMsg = json.getString("bnsMsg");
        String amount = json.getString("bnsAmnt");
        String currency = json.getString("crncy");

        amount = amount + " " + currency;

        try {
            LayoutInflater li = LayoutInflater.from(activity);
            View popup_bg = li.inflate(R.layout.new_user_bonus_received_dialog, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setView(popup_bg);
            final Dialog dialog = builder.create();
            dialog.show();

            TextView amountTV = (TextView) dialog.findViewById(R.id.nubrd_amount_TV);
            TextView mobileTV = (TextView) dialog.findViewById(R.id.nubrd_mobile_TV);
            final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.nubrd_RG);
            final TextView msgTV = (TextView) dialog.findViewById(R.id.nubrd_msg_TV);
            final TextView submitTV = (TextView) dialog.findViewById(R.id.nubrd_submit_TV);

            // Hides the parts used only by the flexi variant, leaving just the amount line and the
            // OK control.
            msgTV.setVisibility(View.GONE);
            mobileTV.setVisibility(View.GONE);
            radioGroup.setVisibility(View.GONE);
            submitTV.setText(activity.getString(R.string.ok));

            amountTV.setText(Html.fromHtml(activity.getString(R.string.newUserBonusDialogAmount, longMsg, amount)));

            // The dialog is not cancelable, so this tap is the only way out. The referral
            // follow-up runs after the dialog is dismissed.
            submitTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    AuthResponseParser.referralWorkAfterSignUp(tag, activity);
                }
            });

        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }
    }

    /**
     * Asks whether the shown mobile is prepaid or postpaid before confirming the flexi bonus. The
     * JSON fields and the profile mobile are read before the try, so a missing key propagates to
     * the caller. The submit control starts disabled and is enabled once a radio button is
     * checked.
     */
    public static void showNewUserFlexiBonusReceivedDialog(final String tag, final Activity activity, org.json.JSONObject json) throws JSONException {
        String longMsg = json.getString("bnsMsg");
        String amount = json.getString("bnsAmnt");
        String mobile = UserHelper.getInstance(activity).getUserProfile().getMobileWithDialingCode();
        final String prepaid = json.getString("prepaid");
        final String postpaid = json.getString("postpaid");
        final String tranId = json.getString(ApiKeys.tranId);
        String currency = json.getString("crncy");

        amount = amount + " " + currency;

        try {
            LayoutInflater li = LayoutInflater.from(activity);
            View popup_bg = li.inflate(R.layout.new_user_bonus_received_dialog, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setView(popup_bg);
            final Dialog dialog = builder.create();
            dialog.show();

            TextView amountTV = (TextView) dialog.findViewById(R.id.nubrd_amount_TV);
            TextView mobileTV = (TextView) dialog.findViewById(R.id.nubrd_mobile_TV);
            final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.nubrd_RG);
            final TextView msgTV = (TextView) dialog.findViewById(R.id.nubrd_msg_TV);
            final TextView submitTV = (TextView) dialog.findViewById(R.id.nubrd_submit_TV);

            // Starts empty; the radio listener fills it with the prepaid or postpaid text from the
            // JSON.
            msgTV.setText("");

            amountTV.setText(Html.fromHtml(activity.getString(R.string.newUserBonusDialogAmount, longMsg, amount)));
            mobileTV.setText(Html.fromHtml(activity.getString(R.string.newUserBonusDialogNumber, mobile)));

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    // The checked id is re-read from the group. A value of -1 means the selection
                    // was cleared, which disables submit again and empties the hint text.
                    int checkedId = radioGroup.getCheckedRadioButtonId();
                    if (checkedId == -1) {
                        submitTV.setEnabled(false);
                        submitTV.setAlpha(0.5f);
                        msgTV.setText("");
                    } else {
                        // Any checked button other than the prepaid one shows the postpaid text.
                        if (id == R.id.nubrd_prepaid_RB) {
                            msgTV.setText(prepaid);
                        } else {
                            msgTV.setText(postpaid);
                        }
                        submitTV.setEnabled(true);
                        submitTV.setAlpha(1.0f);
                    }
                }
            });

            submitTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns early on a tap with no selection, so nothing is sent or dismissed.
                    int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                    if (checkedRadioButtonId == -1) {
                        return;
                    }
                    // The postpaid button maps to type 2; any other checked button, such as
                    // prepaid, maps to type 1.
                    int type;
                    if (checkedRadioButtonId == R.id.nubrd_postpaid_RB) {
                        type = 2;
                    } else {
                        type = 1;
                    }

                    RequestSender requestSender = null;
                    requestSender.sendUpateForMobileNumberType(tranId, type);

                    dialog.dismiss();
                    AuthResponseParser.referralWorkAfterSignUp(tag, activity);
                }
            });
            // Disabled and dimmed after the listeners are attached, so the dialog opens with
            // submit inactive until a choice is made.
            submitTV.setEnabled(false);
            submitTV.setAlpha(0.5f);

        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }
    }

    /**
     * Reuses the check-in layout to confirm a payment. The label shows the caller's message and
     * the lower text shows the remaining balance, in gold coins or in the other coin type.
     */
    public static void showPaymentConfirmationDialog(final Activity activity, String paymentMessage, long ringBit, double goldCoin, boolean isGoldCoin,
                                                     final View.OnClickListener okClickListener) {
        try {
            LayoutInflater li = LayoutInflater.from(activity);
            View popup_bg = li.inflate(R.layout.daily_check_in_earn_coin, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(true);
            builder.setView(popup_bg);
            final Dialog dialog = builder.create();
            dialog.show();

            ImageView earn_coin_logo = (ImageView) dialog.findViewById(R.id.earn_coin_logo);
            earn_coin_logo.setImageResource(R.drawable.ring_coin);

            TextView already_check_in = (TextView) dialog.findViewById(R.id.already_check_in);
            already_check_in.setVisibility(View.VISIBLE);
            already_check_in.setText(paymentMessage);

            TextView earn_coin_message = (TextView) dialog.findViewById(R.id.earn_coin_message);

            Resources resources = activity.getResources();

            // The inner try means a formatting failure, such as a format string whose conversion
            // does not fit a double or long, still leaves the OK button wired. The argument is
            // goldCoin, a double, when isGoldCoin is true; otherwise it is ringBit, a long.
            try {
                if (isGoldCoin)
                    earn_coin_message.setText(Html.fromHtml(String.format(resources
                                    .getText(R.string.after_payment_gold_coin_balance).toString(), goldCoin)
                    ));
                else {
                    earn_coin_message.setText(Html.fromHtml(String.format(
                            resources
                                    .getText(R.string.after_payment_coin_balance).toString(), ringBit)
                            ));
                }
            } catch (Exception ignored) {

            }

            Button btn_got_it = (Button) popup_bg.findViewById(R.id.btn_got_it);
            btn_got_it.setText(activity.getString(R.string.ok));
            btn_got_it.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (okClickListener != null) {
                        okClickListener.onClick(view);
                    }
                    dialog.dismiss();
                }
            });

        } catch (Exception ex) {
        }
    }

    /**
     * Shows the gift confirmation. A sendForOther of 1 selects the send title and text1 and shows
     * the coin-charge line. Any other value selects the success title and text3 and hides the
     * charge line.
     */
    public static void showSendGiftConfirmationDialog(final Activity activity,
                                                      LiveGiftProductDTO productDTO, String userNameString, long availableCoinBals,
                                                      int sendForOther, final View.OnClickListener okClickListener) {
        try {
            Resources resources = activity.getResources();

            LayoutInflater li = LayoutInflater.from(activity);
            final View popup_bg = li.inflate(R.layout.give_gift_send, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(true);
            builder.setView(popup_bg);
            final Dialog dialog = builder.create();
            dialog.show();

            TextView title = dialog.findViewById(R.id.give_gift_send_title);
            title.setText(
                    sendForOther == 1 ?
                            resources.getString(R.string.give_gift_send_title)
                            : resources.getString(R.string.give_gift_send_title_succ));

            ImageView image = dialog.findViewById(R.id.dialog_gift_image);
            // Product type 2 uses a bundled vector image; every other type loads a remote PNG
            // through loadProductIcon.
            if (productDTO.getProductTypeId() == 2) {//flower
                Glide.with(App.getContext())
                        .load(R.drawable.flower_vector)
                        .into(image);
            } else {
                // Spaces in the product name are encoded as %20 before going into the URL, so "Red
                // Rose" becomes "Red%20Rose" followed by ".png".
                String url = WalletUtils.getWalletGiftBaseUrl(productDTO.getProductName().replaceAll(" ", "%20"), WalletUtils.pngExtension);
                WalletUtils.loadProductIcon(url, image);
            }

            TextView muName = (TextView) dialog.findViewById(R.id.dialog_gift_name);
            muName.setText(productDTO.getProductName());

            TextView mucoinAmt = (TextView) dialog.findViewById(R.id.dialog_gift_coin_amount);
            mucoinAmt.setText("" + productDTO.getPriceCoinQuantity());

            TextView sendToMsg = (TextView) dialog.findViewById(R.id.send_to_message);
            int ids = R.string.give_gift_send_text1;
            if (sendForOther != 1) {
                ids = R.string.give_gift_send_text3;
            }
            sendToMsg.setText(Html.fromHtml(
                    resources.getString(ids, userNameString)
            ));
            TextView chargeMsg = (TextView) dialog.findViewById(R.id.charge_coin_message);
            // The charge text is always formatted with the product's coin price, even when the
            // line is hidden below.
            chargeMsg.setText(resources.getString(R.string.give_gift_send_text2, productDTO.getPriceCoinQuantity()));

            chargeMsg.setVisibility(sendForOther == 1 ? View.VISIBLE : View.GONE);

            Button okButton = popup_bg.findViewById(R.id.btn_ok);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (okClickListener != null) {
                        okClickListener.onClick(view);
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }


    /**
     * Payment kinds with fixed integer codes 1 to 7, returned by getValue. Use getValue rather
     * than ordinal(), which starts at 0 and would shift every code by one.
     */
    public enum PaymentType implements Serializable {
        COIN_PAYMENT(1),
        RINGBIT_PAYMENT(2),
        COIN_EXCHANGE_PAYMENT(3),
        MARKET_PLACE_PAYMENT(4),
        GOLD_COIN_PAYMENT(5),
        COMMON_PRODUCT_PAYMENT(6),
        ANY_PRODUCT_PAYMENT(7);

        private int value;

        private PaymentType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Loads an image URL into the view with a custom Glide target. The placeholder resource is set
     * when loading starts and again if loading fails. On success, the loaded drawable's
     * getCurrent() replaces it.
     */
    public static void loadProductIcon(String mUrl, final ImageView view, final int placeHolderId) {
        ShareHelper.debugLog(logTag, "mUrl == " + mUrl);
        ViewTarget<ImageView, GlideDrawable> target = new ViewTarget<ImageView, GlideDrawable>(view) {
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                view.setImageResource(placeHolderId);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                view.setImageResource(placeHolderId);
            }

            @Override
            public void onResourceReady(GlideDrawable gifDrawable, GlideAnimation<? super GlideDrawable> animation) {
                view.setImageDrawable(gifDrawable.getCurrent());
            }
        };

        // Uses the application context, so the request follows the application lifecycle rather
        // than any activity's.
        DrawableTypeRequest<String> requestBuilder = Glide.with(App.getContext())
                .load(mUrl);

        // SOURCE caches the original downloaded data on disk rather than resized variants.
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        requestBuilder.into(target);
    }

    /**
     * Overload for donations with only a cash amount, given as text. The currency field is emptied
     * and the coin section is set INVISIBLE, which keeps its space in the layout instead of
     * collapsing it.
     */
    public static void showDonationConfirmationDialog(final Activity activity, String paymentMessage, String amount,
                                                      String pageName, final View.OnClickListener okClickListener) {

        try {
            LayoutInflater li = LayoutInflater.from(activity);
            View popup_bg = li.inflate(R.layout.donation_successful_dialog, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(true);
            builder.setView(popup_bg);
            final Dialog dialog = builder.create();
            dialog.show();

            TextView msgTextView = dialog.findViewById(R.id.tv_donation_msg);
            msgTextView.setText(paymentMessage);

            TextView pageNameTextView = dialog.findViewById(R.id.tv_donation_page_name);
            pageNameTextView.setText(pageName);

            TextView cashAmountTextView = dialog.findViewById(R.id.tv_cash_amount);
            cashAmountTextView.setText(amount + "");

            TextView isoTextView = dialog.findViewById(R.id.tv_iso);
            isoTextView.setText("");

            LinearLayout paypalCoinLayout = dialog.findViewById(R.id.linear_paypal_coins_section);
            paypalCoinLayout.setVisibility(View.INVISIBLE);

            Button btn_got_it = (Button) popup_bg.findViewById(R.id.btn_got_it);
            btn_got_it.setText(activity.getString(R.string.ok));
            btn_got_it.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (okClickListener != null) {
                        okClickListener.onClick(view);
                    }
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
        }
    }
}
