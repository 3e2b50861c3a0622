/*
 * Runs the logout flow as a transparent screen: a caller passes a numeric reason and an optional
 * message, and onCreate tears down the live overlay, the call bubble and live streaming, then runs
 * the shared session cleanup before choosing a path for that reason. Reasons 1, 2, 5 and 6 also
 * wipe stored login data through clearLoginData, while 3, 4 and the default keep it. Each path
 * ends either in a dialog whose button opens a sign-in or splash screen, or, for reason 5, in an
 * immediate jump to sign-in. Most steps sit in their own try blocks, so one failing teardown does
 * not stop the rest.
 */
package com.lantazo.ring.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.PasswordLessSignInActivity;
import com.lantazo.ring.SplashScreen;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.FriendsDatabaseFacade;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.voicecall.bubble.CallBubbleView;
import com.lantazo.voicecall.camera.VoiceSdkHelper;

import app.friends.FriendListDataProcessor;
import app.friends.PreferenceStore;
import app.friends.UserHelper;
import app.live.bubble.LiveOverlayView;
import app.chat.ChatManager;

import static com.lantazo.ring.ShareHelper.debugLog;
import static com.lantazo.ring.ShareHelper.printStackTrace;

public class LogoutActivity extends LocalizedActivity {
    /**
     * Read from the extLogoutReason extra; 0, the default when the extra is absent, falls through
     * to the session-expired branch in onCreate.
     */
    private int logoutReason = 0;
    /**
     * Stays empty unless the extLogoutMessage extra exists; a present extra holding null replaces
     * it with null, which the branches in onCreate check for.
     */
    private String logoutMessage = "";

    /**
     * Erases every preference held by PrefsManager, writes back only the last user identity and a
     * multiple-login marker, and then cancels all notifications.
     */
    private void clearLoginData() {
        try {
            PrefsManager.removeAllData();

            // The identity is read after the wipe; a null or whitespace-only value is not written
            // back, so prefLstUsdRingID stays unset.
            String lstUsdRingUserTblID = UserHelper.getInstance(getApplicationContext()).getUserIdentity();
            if (lstUsdRingUserTblID != null && lstUsdRingUserTblID.trim().length() > 0) {
                PrefsManager.putString("prefLstUsdRingID", lstUsdRingUserTblID);
            }

            // Set whether or not an identity was saved.
            PrefsManager.putBoolean("prefMltplLgn", true);
        } catch (Exception e) {
            printStackTrace("LogoutActivity", e);
            // A failure in the wipe returns early, so notifications are then left in place.
            return;
        }
        try {
            // Failures while cancelling notifications are swallowed without logging.
            NotificationManager notificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears the session state shared by every logout reason; onCreate calls it before looking at
     * the reason, so it also runs for the mandatory update and ringID-changed cases.
     */
    private void performLogoutCleanup() {
        // For these three app types the pv_ keys, including the stored password, are removed;
        // other app types keep them.
        if (AppUtils.isAppTypeRingIdPro() || AppUtils.isAppTypeVendor() || AppUtils.isAppTypeAgent()) {
            PreferenceStore.getInstance(App.getContext()).removePref("pv_ringid");
            PreferenceStore.getInstance(App.getContext()).removePref("pv_name");
            PreferenceStore.getInstance(App.getContext()).removePref("pv_password");
            PreferenceStore.getInstance(App.getContext()).removePref("pv_mobile");
            PreferenceStore.getInstance(App.getContext()).removePref("pv_dialing_code");
        }

        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        edit.putBoolean("on", false);
        // apply writes asynchronously, so the "on" flag may reach storage after the later steps
        // run.
        edit.apply();

        try {
            FriendListDataProcessor.getInstance().stopAllThread();
        } catch (Exception e) {
            printStackTrace("LogoutActivity", e);
        } finally {
            // The finally block clears the session id, the logged-in flag and the encrypted
            // password, and tears down voice and chat, even when stopping the friend-list threads
            // throws.
            PrefsManager.putString("sessionid", "");
            PrefsManager.putBoolean("pref_is_loggedin", false);
            PrefsManager.removePref("encrpt_password");

            VoiceSdkHelper.cleanUpVoiceSdk();
            try {
                // Caught here so a chat failure does not escape the finally block.
                ChatManager.isInstanceNullandClear();
            } catch (Exception e) {
                printStackTrace("LogoutActivity", e);
            }
        }

        // An exception from stopAllThread is caught above, so these steps still run; one thrown by
        // the earlier preference steps skips them and is caught in onCreate.
        SettingsState.resetSomeStaticData("LogoutActivity");
        // Removes every PreferenceStore key whose name starts with this prefix.
        PreferenceStore.getInstance(App.getContext()).removePrefStartsWithKeyName("pref_block_list_ut");


        try {
            // The broadcast carries only the action string and no extras; a failure to send it is
            // only logged.
            Intent intent = new Intent();
            intent.setAction("com.lantazo.ring.AudioPlayer.EXTRA_AUDIO_PLAYER");
            sendBroadcast(intent);
        } catch (Exception e) {
            printStackTrace("LogoutActivity", e);
        }
    }

    /**
     * The button hands off to the SplashScreen entry point for multiple logins.
     */
    private void showMultipleLoginDialog() {
        DialogUtils.showDialogWithSingleBtn(this, getString(R.string.multiple_login_message_title), getString(R.string.multiple_login_message), "Ok",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SplashScreen.startActivityAfterMultipleLogin(LogoutActivity.this);
                    }
                },
                false);
    }

    /**
     * signOutFlag is passed unchanged to PasswordLessSignInActivity; every caller in onCreate
     * passes true.
     */
    private void showLoginFailureDialog(final String title, final String message, final boolean signOutFlag) {
        DialogUtils.showDialogWithSingleBtn(this, title, message, "OK",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        debugLog("LogoutActivity", message);
                        PasswordLessSignInActivity.startActivityAfterSignOut(LogoutActivity.this, signOutFlag);
                    }
                },
                false);
    }

    /**
     * Cannot be cancelled, so OK is the only exit; it wipes every table of the friends database
     * before opening sign-in for an existing user.
     */
    private void showRingIdChangedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LogoutActivity.this);
        builder.setTitle("ringID changed");
        String alertMessage = "Please login again";
        builder
                .setMessage(alertMessage)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        debugLog("LogoutActivity", "Please login again");

                        // clear all user data from db
                        FriendsDatabaseFacade db = new FriendsDatabaseFacade(getApplicationContext());
                        db.clearAllTables();
                        PasswordLessSignInActivity.startActivityForExistingUser(LogoutActivity.this);
                    }
                }).show();
    }

    /**
     * Cannot be cancelled: Download opens the store listing built from the dynamic package name
     * and starts no sign-in, while Cancel opens sign-in with the flag false.
     */
    private void showNewVersionDialog(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LogoutActivity.this);
        builder.setTitle(getResources().getString(R.string.app_name) + " new Version Available!");
        builder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse("https://play.google.com/store/apps/details?id=" + ShareHelper.getDynamicPackageName()));
                        startActivity(goToMarket);
                    }

                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        PasswordLessSignInActivity.startActivityAfterSignOut(LogoutActivity.this, false);
                    }
                }).show();
    }

    public static void startLogoutActivity(Activity activity, int logoutReason, String logoutMessage) {
        Intent intent = new Intent(activity, LogoutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // These extra keys match the ones onCreate reads.
        intent.putExtra("extLogoutReason", logoutReason);
        intent.putExtra("extLogoutMessage", logoutMessage);

        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logouttransparent);

        final Intent intent = getIntent();
        logoutReason = intent.getIntExtra("extLogoutReason", 0);
        if (intent.hasExtra("extLogoutMessage")) {
            logoutMessage = intent.getStringExtra("extLogoutMessage");
        }

        // Each teardown has its own try, so a failing overlay does not stop the call bubble
        // removal or the cleanup that follows.
        try {
            LiveOverlayView.getInstance().quitViewing();
        } catch (Exception ex) {
            printStackTrace("LogoutActivity", ex);
        }

        try {
            CallBubbleView.getIntance().removeBubbleView(0);
        }catch (Exception ex){
            printStackTrace("LogoutActivity", ex);
        }
        LiveStreamingHelper.getInstance().destroy(100);

        // Cleanup comes before the switch, so every reason has lost the session id and the
        // logged-in flag before any dialog shows.
        try {
            performLogoutCleanup();
        } catch (Exception e) {
            printStackTrace("LogoutActivity", e);
        }
        switch (logoutReason) {
            case 1: //LOGOUT_REASON_LOGIN_FAILED
                clearLoginData();
                // Shows the server's message, or a generic text when that message is null or
                // empty.
                if (logoutMessage != null && logoutMessage.length() > 0) {
                    showLoginFailureDialog("Login Failure!", logoutMessage, true);
                } else {
                    showLoginFailureDialog("Login Failure!", "Please login again.....", true);
                }
                break;
            case 2: //LOGOUT_REASON_MULTIPLE_LOGIN
                clearLoginData();
                showMultipleLoginDialog();
                break;
            case 3: //LOGOUT_REASON_MANDATORY_UPDATE
                // Resets the stored check time to 0 and keeps login data; the dialog text comes
                // from prefDwnldMndtryTxt and falls back to the bundled downloadMandatoryText
                // string when that is null or empty.
                PrefsManager.putLong("prefDwnldMndtryChkTm", 0);
                String message = PrefsManager.getString("prefDwnldMndtryTxt", "");
                if (message == null || message.length() == 0) {
                    message = getResources().getString(R.string.downloadMandatoryText);
                }
                showNewVersionDialog(message);
                break;
            case 4: //LOGOUT_REASON_RINGID_CHANGED
                // Login data is not wiped here; the dialog's OK button clears the database
                // instead.
                showRingIdChangedDialog();
                break;
            case 5:
                // A silent logout: wipes the data, toasts a non-empty message and opens sign-in at
                // once with the flag false, with no dialog.
                clearLoginData();
                if (logoutMessage != null && logoutMessage.length() > 0) {
                    Toast.makeText(this, logoutMessage, Toast.LENGTH_SHORT).show();
                }
                PasswordLessSignInActivity.startActivityAfterSignOut(this, false);
                break;
            case 6://logout on multiple device message
                clearLoginData();
                // logoutMessage is shown without a title and is passed as it is, even when empty.
                DialogUtils.showDialogWithSingleBtnNoTitle(this, logoutMessage, getResources().getString(R.string.ok), view -> SplashScreen.startActivityAfterMultipleLogin(LogoutActivity.this), false);
                break;
            default: //LOGOUT_REASON_SESSION_EXPIRE
                // Reason 0 and any value not listed above end up here; login data is kept, and
                // only the cleanup above has run.
                showLoginFailureDialog("Session Expired!", "Please login again.....", true);
                break;
        }
    }
}
