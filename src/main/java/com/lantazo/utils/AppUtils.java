/*
 * Collects static Android helpers: device identity and permission checks, screen measurement and
 * dp/px conversion, number and date formatting, input validation, clipboard, toast, keyboard and
 * dialog helpers, and share and web URLs built from session data. The methods do not call each
 * other in any fixed order. Shared state is limited to a few public static fields and the lazily
 * built ScreenInfo singleton. Many methods read app-wide singletons (App context, UserHelper,
 * ChatManager, ServerUrls, PrefsManager), so those must be ready before the methods are called.
 * Toasts and dialogs need a thread with a Looper; runOnUIToast and showVersionUpdate move their
 * work to the UI thread themselves.
 */
package com.lantazo.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.wallet.request.WalletRequests;

import app.common.text.util.StringUtils;
import app.chat.ChatManager;
import app.friends.UserHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AppUtils {

    static String                 logTag          = "ConstantFunctions";
    public static CallbackManager facebookCallbackManager;
    /**
     * Literal token that getFormatedWebURL_WithUserData searches for and replaces with the user's
     * id, formatted id and server time; it has no regex metacharacters, so replaceAll treats it as
     * plain text.
     */
    public static String          userDataPlaceholder = "RINGID_KEY";
    /**
     * Set when the user leaves the album image picker (BookSingleAlbumImagesActivityRecycle).
     */
    public static boolean         isNewProfileImage;

    static {
        Arrays.asList(TimeUnit.DAYS.toMillis(365),
                TimeUnit.DAYS.toMillis(30),
                TimeUnit.DAYS.toMillis(1),
                TimeUnit.HOURS.toMillis(1),
                TimeUnit.MINUTES.toMillis(1),
                TimeUnit.SECONDS.toMillis(1) );
        Arrays.asList("year",
                "month",
                "day",
                "hour",
                "minute",
                "second" );
    }

    /**
     * Returns "" rather than throwing when READ_PHONE_STATE is not granted. From API 26 it reads
     * getImei, and on older releases it reads getDeviceId; the permission check guards both calls.
     */
    private static String getDeviceImei(Activity activity) {
        String         imei;
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            imei = telephonyManager.getImei();
        } else {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            imei = telephonyManager.getDeviceId();
        }
        return imei;
    }

    /**
     * Sends the install referrer stored under "prefInstalledReferrer" only when the key exists and
     * its value is non-empty. Any exception is swallowed, so a failure never reaches the caller.
     */
    public static void autoReferrerCall() {
        try {

            if (PrefsManager.hasPref("prefInstalledReferrer")) {
                String referrer = PrefsManager.getString("prefInstalledReferrer",
                        "");
                if (!TextUtils.isEmpty(referrer)) {
                    WalletRequests.sendAddReferralRequest(referrer);
                }
            }

        } catch (Exception ignore) {
        }
    }

    /**
     * From API 26 the serial needs READ_PHONE_STATE and returns "" without it. Older releases read
     * the Build.SERIAL field with no permission check.
     */
    private static String getDeviceSerial(Activity activity) {

        String serial;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            serial = Build.getSerial();
        } else {
            serial = Build.SERIAL;
        }
        return serial;

    }

    /**
     * Returns true only when both the coarse and fine location permissions are granted. A null
     * activity or any exception yields false.
     */
    public static boolean checkLocationPermissions(Activity activity) {
        try {
            if (activity == null) return false;
            int fine   = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION);
            int coarse = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION);
            if (fine == PackageManager.PERMISSION_GRANTED && coarse == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only a read-write mount counts; a card mounted read-only reports a different state string,
     * so this returns false for it.
     */
    public static boolean checkMemoryCardAvailability() {

        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static void checkNetworkToast(Context context) {
        toast(context, R.string.check_network);
    }

    @TargetApi(11)
    public static void copyTextToClipboard(Context context, String label, String fKey) {
        if (Build.VERSION.SDK_INT < 11) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(fKey);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(
                    Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(label, fKey);
            clipboard.setPrimaryClip(clip);
        }
        try {
            runOnUIToast((Activity) context, label);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns false both when the file does not exist and when File.delete fails.
     */
    public static boolean deleteFileFromSDCard(String path) {
        File f = new File(path);
        if (f.exists()) {
            return f.delete();
        }
        return false;
    }

    /**
     * Uses system display density, not a particular window's. The cast truncates: 16 dp at density
     * 2.0 gives 32 px, and 3 dp at density 1.5 gives 4.5, which becomes 4.
     */
    public static int dpToPx(int dp) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) ((float) dp * scale);
    }

    /**
     * Pads to exactly two decimals and groups thousands, with the default HALF_EVEN rounding. For
     * example, 1234.5 gives "1,234.50". A value below 1 has no leading zero: 0.5 gives ".50".
     */
    public static String formatNumber(double amount) {
        DecimalFormat df = new DecimalFormat("#,###.00");
        return df.format(amount);
    }

    /**
     * Parses the legacy string form of the SDK level into an int.
     */
    public static int getApiLevel() {
        return Integer.parseInt(Build.VERSION.SDK);
    }

    /**
     * Display.getSize reports the area available to the app, which can be smaller than the
     * physical size that ScreenInfo measures.
     */
    public static Point getAppUsableScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display       display       = windowManager.getDefaultDisplay();
        Point         size          = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * The theme-aware Context.getColor only exists from API 23, so older releases fall back to the
     * Resources lookup.
     */
    public static int getColor(Context context, int id) {
        if (Build.VERSION.SDK_INT < 23) {
            return context.getResources().getColor(id);
        } else {
            return context.getColor(id);
        }
    }

    /**
     * Uses the same API 23 split as getColor.
     */
    public static ColorStateList getColorStateList(Context c, int resId) {
        if (Build.VERSION.SDK_INT < 23) {
            return c.getResources().getColorStateList(resId);
        } else {
            return c.getColorStateList(resId);
        }
    }

    /**
     * Returns a Date for the given epoch milliseconds. If anything in the block throws, it falls
     * back to the current time.
     */
    public static Date getDate(long timeInMilliseconds) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MILLISECOND, TimeZone.getDefault().getOffset(cal.getTimeInMillis()));
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMM, yyyy", Locale.getDefault());
            return new Date(timeInMilliseconds);
        } catch (Exception e) {
        }
        return new Date();
    }

    /**
     * Reads the width of the display metrics for the activity's default display.
     */
    public static int getDeviceWidthInPixel(Activity activity) {
        Display windowManager = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Resolves the drawable through the application context, so it does not depend on any activity
     * theme.
     */
    public static Drawable getDrawable(int drawableId) {
        if (Build.VERSION.SDK_INT < 21) {
            return App.getContext().getResources().getDrawable(drawableId);
        } else {
            return App.getContext().getResources().getDrawable(drawableId);
        }
    }

    /**
     * Appends the result of IpTokenEncoder.encrypt to the web base URL followed by
     * "player/embed?id=". The token combines the source id, the key and the current auth server
     * address and port.
     */
    public static String getFbShareLinkWithPrefix(long eSrc, String fKey) {
        String LINK_PREFIX = ServerUrls.getWebUrl() + "player/embed?id=";
        return LINK_PREFIX + IpTokenEncoder.encrypt(eSrc,
                fKey,
                ServerUrls.getAuthServerIp(),
                ServerUrls.getComPort() );
    }

    /**
     * If the token is missing, the input is returned unchanged. Otherwise the token becomes
     * "tableId:formattedId:serverTime" with spaces removed from the formatted id. For example,
     * table id 42, formatted id "123 456" and time 1000 give "42:123456:1000". A null profile, or
     * any exception, leaves the original URL.
     */
    public static String getFormatedWebURL_WithUserData(Context context, String webUrl_userdata) {
        String fixedUrl = webUrl_userdata;
        if (!webUrl_userdata.contains(userDataPlaceholder)) return fixedUrl;
        try {
            Profile profile = UserHelper.getInstance(context).getUserProfile();
            if (profile != null) {
                fixedUrl = webUrl_userdata.replaceAll(userDataPlaceholder,
                        profile.getUserTableId() + "" + ":" + profile.getFormatedUId()
                                .replaceAll(" ", "") + ":" + ChatManager.getInstance()
                                .getCurrentServerSyncedTime() );

                ShareHelper.debugLog(logTag, fixedUrl);
            }
        } catch (Exception e) {
        }
        return fixedUrl;
    }

    /**
     * Builds the day of the month, then whatever DateUtils.getCardinalValue returns for it, then
     * the formatted month and year. Type 1 also appends "at h:mm a"; every other type omits the
     * time.
     */
    public static String getFormattedDate(int type, long time) {
        String strDate = "";
        if (type == 1) {

            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(time);
            int date = now.get(Calendar.DATE);

            strDate = date + DateUtils.getCardinalValue(date) + DateUtils.getFormatedTime(time, " MMM, yyyy 'at' h:mm a");
        } else {
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(time);
            int date = now.get(Calendar.DATE);

            strDate = date + DateUtils.getCardinalValue(date) + DateUtils.getFormatedTime(time, " MMM, yyyy");
        }
        return strDate;
    }

    /**
     * Builds a URL-encoded query fragment that starts with the user table id, followed by session
     * id, platform, version, receiver identity, auth server address and port, server-synced time
     * and device id. Only a table id above zero produces output. Otherwise, or if encoding throws,
     * the result is "".
     */
    public static String getLoggedUserInformation() {

        String receiverID  = UserHelper.getInstance(App.getContext()).getUserProfile().getUserIdentity();
        long   user_tableId = UserHelper.getInstance(App.getContext()).getUserTableIdWithChannelCreationCheck();
        String rawValue    = "", value = "";

        String serverSyncedTime = ChatManager.getInstance().getCurrentServerSyncedTime() + "";

        if (user_tableId > 0) {
            try {
                rawValue += user_tableId;
                value = URLEncoder.encode(rawValue, "UTF-8")
                        + "&" + ApiKeys.sessionId + "=" + URLEncoder.encode(ServerUrls.getSessionId() + "", "UTF-8")
                        + "&pf=" + URLEncoder.encode("2", "UTF-8")
                        + "&" + ApiKeys.version + "=" + URLEncoder.encode("" + Integer.parseInt("256"), "UTF-8")
                        + "&" + ApiKeys.receiverId + "=" + URLEncoder.encode("" + receiverID, "UTF-8")
                        + "&apt=" + URLEncoder.encode("8", "UTF-8")
                        + "&authIP=" + URLEncoder.encode("" + ServerUrls.getAuthServerIp(), "UTF-8")
                        + "&authPort=" + URLEncoder.encode("" + ServerUrls.getComPort(), "UTF-8")
                        + "&time=" + URLEncoder.encode("" + serverSyncedTime, "UTF-8")
                        + "&did=" + URLEncoder.encode("" + SettingsState.GET_DEVICEID(App.getContext()), "UTF-8");
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * Puts the IMEI under "imei" and adds the serial and build fingerprint. Throwables are
     * ignored, so a partially filled object is still returned.
     */
    public static JSONObject getOthersJsonString(Activity activity) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("imei", getDeviceImei(activity));
            jObj.put("",getDeviceSerial(activity));
            jObj.put("",Build.FINGERPRINT);
        } catch (Throwable ignore) {
        }
        return jObj;
    }

    /**
     * Falls back to "1.0" when the package lookup fails and the version name stays empty.
     */
    public static String getRingVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (versionName.length() < 1) {
            versionName = "1.0";
        }
        return versionName;
    }

    /**
     * Looks up the framework's "status_bar_height" dimension by name. The result is 0 when the
     * resource is absent or the lookup throws.
     */
    public static int getStatusBarHeight(final Context context) {
        int height = 0;
        try {
            int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resId > 0) {
                height = context.getResources().getDimensionPixelSize(resId);
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return height;
    }

    /**
     * Sets the window's soft input mode instead of hiding through a token. It governs how the
     * window treats the keyboard when it gets focus, not only at the moment of the call.
     */
    public static void hideKeyboardFromWindow(Activity activity) {
        activity.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Pattern.matches must match the whole string. The first character must be a Unicode letter,
     * and "." does not match line terminators, so any newline after it makes the result false. For
     * example, "a1 b" matches, but "1a" and "a\nb" do not.
     */
    public static boolean ifStartsWithAlplaCharacterAndDontHaveAnyNewLine(String word) {
        return Pattern.matches("\\p{L}.*", word);
    }

    /**
     * Callbacks fire only if the caller forwards its activity results to the same CallbackManager.
     * Each outcome (cancel, error, success) shows a short toast, and errors are also logged.
     */
    public static ShareDialog initFacebookSDK(final Activity activity,
                                              CallbackManager callbackManager,
                                              String imageUrl,
                                              int description) {

        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
                Toast.makeText(activity.getApplicationContext(), "Share Canceled", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException e) {
                ShareHelper.errorLog(logTag, e.toString());
                Toast.makeText(activity.getApplicationContext(), "Share Unsuccessful", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Sharer.Result result) {

                Toast.makeText(activity.getApplicationContext(), "Shared", Toast.LENGTH_SHORT).show();
            }
        });

        return shareDialog;
    }

    /**
     * Returns true when the package manager knows the package; NameNotFoundException means it is
     * not installed and yields false.
     */
    public static boolean isAppInstalled(Context context, String packagename) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packagename, 0);
            if (info != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * Each of these checks compares 8 with a ShareHelper field; isAppTypeRingIdPro accepts a match
     * on either of two fields.
     */
    public static boolean isAppTypeAgent() {
        return 8 == ShareHelper.shareTypeOther;
    }

    public static boolean isAppTypeRing() {
        return 8 == ShareHelper.shareTypeSystem;
    }

    public static boolean isAppTypeRingIdLive() {
        return 8 == ShareHelper.shareTypeCopyLink;
    }

    public static boolean isAppTypeRingIdPro() {
        return ( 8 == ShareHelper.shareTypeContacts ) || 8 == ShareHelper.shareTypeSystem;
    }

    public static boolean isAppTypeVendor() {
        return 8 == ShareHelper.shareTypeMessenger;
    }

    public static boolean isEmptyString(String str) {
        return StringUtils.isNullOrEmpty(str);
    }

    /**
     * Get a boolean that indicates whether we are running on an emulator
     */
    public static boolean isEmulator(Context context) {
        // Returns true when the product name is "sdk" or "google_sdk", or when the secure
        // ANDROID_ID is null.
        String android_id = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        return "sdk".equals(Build.PRODUCT) || "google_sdk".equals(Build.PRODUCT) || android_id == null;
    }

    public static boolean isFileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Requires a leading letter, then any mix of letters, combining marks, spaces, periods,
     * apostrophes and hyphens. For example, "Anne-Marie O'Neil" passes, while "", "1Ann" and
     * "Ann2" fail.
     */
    public static boolean isNameValid(String name) {
        return Pattern.matches("\\p{L}[\\p{L}\\p{M} .'-]*", name);

    }

    /**
     * getting knowledge of phone is rooted or not
     */
    public static boolean isRooted(Context context) {
        // get from build info
        boolean emulator = isEmulator(context);
        // Builds signed with test-keys count as rooted only on a non-emulator, and so does the su
        // binary. The Superuser.apk check applies on emulators too.
        String  buildTags = Build.TAGS;
        if (!emulator && buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        // check if /system/app/Superuser.apk is present
        File file = new File("/system/app/Superuser.apk");
        if (file.exists()) {
            return true;
        }
        // check if the su binary is present
        File suFile = new File("/system/xbin/su");
        return !emulator && suFile.exists();
    }

    /**
     * We are checking whether the app is installed from store or not(e.g.Play store, Samsung Apps etc.)
     */
    public static boolean isStoreVersion(Context context, String packageName) {
        // Returns true whenever the reported installer name is non-empty, including through the
        // permitted-market loop. A null or empty installer, which is what a sideloaded install
        // reports, yields false. On an exception the logged value is skipped and the current
        // result is returned.
        boolean result  = false;
        try {

            String[] permittedMarketPackageArray = context.getResources()
                    .getStringArray(R.array.permittedMarketPackages);

            String installer = context.getPackageManager().getInstallerPackageName(packageName);
            result = !TextUtils.isEmpty(installer);

            if (!TextUtils.isEmpty(installer)) {
                for (String name : permittedMarketPackageArray) {
                    if (installer.equalsIgnoreCase(name)) {
                        result = true;
                        break;
                    }
                }
            }
            ShareHelper.debugLog(logTag, "isStoreVersion 2 installer " + installer + " , result " + result);
            return result;

        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);

        }
        return result;
    }

    /**
     * Returns false for null or empty input; otherwise the whole string must match Android's email
     * pattern.
     */
    public final static boolean isValidEmail(String target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target)
                    .matches();
        }
    }

    /**
     * Applies the same empty check as isValidEmail, using Android's looser PHONE pattern.
     */
    public static boolean isValidPhoneNumber(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return android.util.Patterns.PHONE.matcher(target)
                    .matches();
        }
    }

    public static void logoutFabricDigits(String mobileNumber) {
    }

    public static void moveToFront(Context context) {

        // Before Lollipop it scans every running task for a base activity whose short name
        // contains the app package and brings the first match forward. From Lollipop it brings
        // forward the first of the app's own tasks, and does nothing if there are none.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningTaskInfo> services = activityManager.getRunningTasks(Integer.MAX_VALUE);
            for (int i = 0; i < services.size(); i++) {
                if (services.get(i).baseActivity.toShortString().contains("com.lantazo.ringagent")) {
                    activityManager.moveTaskToFront(services.get(i).id, ActivityManager.MOVE_TASK_WITH_HOME);
                    break;
                }
            }
        } else {
            List<ActivityManager.AppTask> appsTasks = activityManager.getAppTasks();
            if (appsTasks.size() > 0) {
                activityManager.moveTaskToFront(appsTasks.get(0)
                        .getTaskInfo().id, ActivityManager.MOVE_TASK_WITH_HOME);
            }
        }
    }

    public static String nDigitFractionConversion(double tmp, int length) {

        // toPlainString avoids exponent notation, so splitting on "." gives the whole and fraction
        // digits. The fraction is truncated, not rounded: 12.3456 with length 2 gives "12.34", and
        // 1.999 gives "1.99". For 0.5 with length 2, the fraction "5" is shorter than length and
        // stays, giving "0.5".
        String rawStr = java.math.BigDecimal.valueOf(tmp).toPlainString();
        if (TextUtils.isEmpty(rawStr)) return "";
        String str[] = rawStr.split("\\.");
        if (str.length > 0) {
            String baseString = str[0];
            // A whole part outside int range makes parseInt throw NumberFormatException, which is
            // not caught here.
            int    basePart   = Integer.parseInt(baseString);
            if (basePart == 0) {
                baseString = "0";
            }
            if (str.length > 1) {
                String decimalString = str[1];
                long   decimalPart   = Long.parseLong(decimalString);
                if (decimalPart > 0) {
                    if (decimalString.length() < length) {
                        return baseString + "." + decimalString;
                    } else {
                        String decimalSubstr = decimalString.substring(0, length);
                        return baseString + "." + decimalSubstr;
                    }
                } else {
                    if (basePart == 0) {
                        return "";
                    } else {
                        return baseString;
                    }
                }
            } else {
                if (basePart > 0) {
                    return baseString;
                } else {
                    return "";
                }
            }
        } else {
            return "";
        }
    }

    /**
     * Opens the store page for the package name that ShareHelper reports at run time.
     */
    public static void openRingIDFromPlaystore(Activity activity) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + ShareHelper.getDynamicPackageName()));
        activity.startActivity(goToMarket);
    }

    /**
     * Truncates like dpToPx: 45 px at density 2.0 gives 22 dp.
     */
    public static int pxToDp(int px) {
        float density     = Resources.getSystem().getDisplayMetrics().density;
        return (int) (px / density);
    }

    /**
     * The grant result is delivered to the activity's onRequestPermissionsResult with this
     * requestCode. A null activity is ignored.
     */
    public static void requestPermissions(Activity activity, int requestCode) {
        if (activity == null) return;
        try {
            ActivityCompat.requestPermissions(activity,
                    new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"},
                    requestCode );
        } catch (Exception e) {
        }
    }

    /**
     * Moves the toast onto the activity's UI thread, so it can be called from background threads.
     */
    public static void runOnUIToast(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.toast(activity, message);
            }
        });
    }

    /**
     * Writes the login fields, plus the password stored under "encrpt_password", into the content
     * provider at LIVE_USER_PROVIDER_URI with no selection. The row count returned by the update
     * is only logged, and exceptions are caught and logged.
     */
    public static void saveLoginProviderData(Context context,
                                             long loginUserTableId,
                                             String loginUserIdentity,
                                             String loginUserFullName,
                                             String loginUserProfileImage,
                                             String loginUserMobilePhone,
                                             String mobileDialingCode,
                                             boolean isValidUser) {
        try {
            ContentValues values = new ContentValues();
            values.put("userID", loginUserTableId);
            values.put("ringID", loginUserIdentity);
            values.put("name", loginUserFullName);
            values.put("password", PrefsManager.getString("encrpt_password", ""));
            values.put("profileImage", loginUserProfileImage);
            values.put("mobile", loginUserMobilePhone);
            values.put("mobileDLCode", mobileDialingCode);
            values.put("isVerified", isValidUser);

            int returnValue = context.getContentResolver()
                    .update(ShareHelper.LIVE_USER_PROVIDER_URI, values, null, null);

            ShareHelper.errorLog(logTag, "saved fired for login data return value: " + returnValue);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Shows a toast-like overlay window near the bottom of the screen. It is not focusable or
     * touchable, so input passes through to the windows beneath it. Adding an overlay window needs
     * overlay permission; an IllegalArgumentException from addView is swallowed. new Handler()
     * binds to the calling thread's Looper, so the caller must be on a Looper thread.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void showCustomToast(final Activity activity, String testString) {
        final WindowManager wm = (WindowManager) App.getContext()
                .getSystemService(Context.WINDOW_SERVICE);

        final FrameLayout panel = new FrameLayout(App.getContext());
        panel.setBackgroundColor(App.getContext()
                .getResources()
                .getColor(R.color.transparent_grey));
        panel.setPadding(5, 5, 5, 5);

        final TextView textOnToast = new TextView(App.getContext());
        textOnToast.setPadding(5, 5, 5, 5);
        textOnToast.setTextColor(Color.WHITE);
        textOnToast.setText(testString);
        textOnToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        panel.addView(textOnToast);

        final int type;

        // Overlay windows use TYPE_APPLICATION_OVERLAY from API 26; older releases use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        else type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT
        );
        params.gravity = Gravity.BOTTOM;
        params.y = 30;

        try {
            wm.addView(panel, params);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The window token check skips removeView when the panel is no longer
                    // attached.
                    if (panel.getWindowToken() != null) {
                        wm.removeView(panel);
                    }
                }
            }, 3000);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Forces the soft keyboard to toggle for the field's window, then moves focus to the field.
     */
    public static void showKeyboardInWindow(Context activity, EditText edittext) {
        InputMethodManager img = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE );
        img.toggleSoftInputFromWindow(edittext.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        edittext.requestFocus();
    }

    /**
     * The dialog cannot be dismissed by back or by touching outside; only Download, which opens
     * the store page, or Cancel closes it.
     */
    public static void showVersionUpdate(final Activity activity, final String versionInfo) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.app.AlertDialog.Builder mDialog = new android.app.AlertDialog.Builder(activity);
                mDialog.setTitle("ringID new Version Available!");
                mDialog.setMessage(versionInfo)
                        .setCancelable(false)
                        .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + ShareHelper.getDynamicPackageName()));
                                activity.startActivity(goToMarket);
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                // create alert dialog
                android.app.AlertDialog alertDialog = mDialog.create();
                // show it
                alertDialog.show();
            }
        });

    }

    /**
     * Uses LENGTH_LONG and must run on a thread with a Looper; runOnUIToast wraps it for
     * background callers.
     */
    public static void toast(Context context, String toastMsg) {

        Toast.makeText(context, toastMsg, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Reinterprets the string's Latin-1 bytes as UTF-8. This repairs text whose UTF-8 bytes were
     * decoded as Latin-1, and characters outside Latin-1 become '?' during getBytes. Null passes
     * through unchanged.
     */
    public static String traduceUtf8(String str) {
        if (str != null) {

            try {
                str = new String(str.getBytes("ISO-8859-1"), "UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {

                System.err.println(e);
            }
        }
        return str;
    }

    /**
     * Hides the keyboard attached to the given view's window token.
     */
    public static void hideKeyboardFromWindow(Context activity, View edittext) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE );
        imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
    }

    public static void toast(Context context, int toastMsgID) {
        Toast.makeText(context, toastMsgID, Toast.LENGTH_LONG)
                .show();
    }

    public static void hideKeyboardFromWindow(Context activity, EditText edittext) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE );
        imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
    }

    public static void writeInAppLog(String TAG, String message) {

    }

    // This class helps us to get device resolution
    public static class ScreenInfo {

        private static ScreenInfo instance;
        public int realHeight;
        public int realWidth;

        /**
         * Measures the full physical display, including system bars. From API 17 it uses
         * getRealMetrics; on API 14 to 16 it calls the raw size methods by reflection and falls
         * back to getWidth and getHeight if they cannot be called. Older releases use getWidth and
         * getHeight directly.
         */
        @SuppressWarnings("deprecation")
        private void loadRealScreenSize(Activity activity) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DisplayMetrics realSize = new DisplayMetrics();
                display.getRealMetrics(realSize);
                realWidth = realSize.widthPixels;
                realHeight = realSize.heightPixels;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                try {
                    Method mGetRawH = Display.class.getMethod("getRawHeight");
                    Method mGetRawW = Display.class.getMethod("getRawWidth");
                    realWidth = (Integer) mGetRawW.invoke(display);
                    realHeight = (Integer) mGetRawH.invoke(display);
                } catch (Exception e) {
                    realWidth = display.getWidth();
                    realHeight = display.getHeight();
                    ShareHelper.errorLog("Display Info", "Couldn't use reflection to get the real display metrics.");
                }
            } else {
                realWidth = display.getWidth();
                realHeight = display.getHeight();
            }
        }

        /**
         * Measures once, on the first call. Later calls return the cached values whatever activity
         * is passed, so a later rotation is not reflected.
         */
        public static ScreenInfo getInstance(Activity activity) {
            if (instance == null) {
                instance = new ScreenInfo();
                instance.loadRealScreenSize(activity);
            }
            return instance;
        }
    }

    public static boolean initialized = false;
}
