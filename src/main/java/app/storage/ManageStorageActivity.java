/*
 * Offers two actions on a settings screen: reopening the home screen, or wiping the app's local
 * state and restarting it. The wipe in onClick first reads the device id, the user identity and
 * the login state. It then calls the reset helpers of the chat, calling, preference and user
 * stores and deletes the app's data directory through clearApplicationData and deleteDir.
 * Afterwards it writes the saved device id back and, when a user was known, the last used id too,
 * and restartHomeActivity then clears the task. Reading before deleting is what lets those values
 * survive the wipe.
 */
package app.storage;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.PreferenceHelper;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.ringme.DatabaseHandler;
import com.lantazo.ringme.HomeActivity;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.FileObjectStore;
import com.lantazo.utils.NoDelPrefUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.VendorAppStarter;
import com.lantazo.voicecall.camera.VoiceSdkHelper;
import com.lantazo.voicecall.utils.CallPrefs;
import com.lantazo.voicecall.utils.CallUtils;

import app.chat.ChatManager;
import app.chat.ChatUtils;
import app.friends.FriendListDataProcessor;
import app.friends.PreferenceStore;
import app.friends.UserHelper;
import app.prefs.ChatSettings;
import app.sticker.StickerUtils;

import java.io.File;

public class ManageStorageActivity extends BaseToolbarActivity implements View.OnClickListener {

    Button openRingidButton, clearDataButton;
    Toolbar toolbar;

    /**
     * Starts the home screen in a fresh task that replaces every existing activity, without
     * animation and hidden from recents. It passes DESTROY_SELF as true, where the open button
     * passes false.
     */
    private void restartHomeActivity() {
        Intent mStartActivity = new Intent(this, HomeActivity.class);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        mStartActivity.putExtra("DESTROY_SELF", true);
        startActivity(mStartActivity);
        finish();
    }

    /**
     * Stops the friend list worker threads and drops the shared feed cache; any exception is only
     * logged, so the wipe in onClick goes on.
     */
    private void releaseResources() {
        try {
            FriendListDataProcessor.getInstance().stopAllThread();
            if (SettingsState.feedCacheByKey != null) {
                SettingsState.feedCacheByKey.clear();
                SettingsState.feedCacheByKey = null;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("ManageStorageActivity", e);
        }
    }

    /**
     * Deletes depth first, because a directory can only be removed once it is empty. The first
     * child that fails ends the walk and returns false, leaving the remaining entries in place; a
     * plain file skips the loop and is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();   // delete the file or the now empty directory
    }

    /**
     * Deletes every entry in the app's data directory, found as the parent of the cache directory,
     * except the one named lib. The results of deleteDir are not checked.
     */
    public void clearApplicationData() {
        File cache = getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteDir(new File(appDir, s));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_ringid_btn: {
                // Vendor builds hand over to the vendor app; other builds reopen the home screen
                // in a new task without the restart flag.
                if (AppUtils.isAppTypeVendor()) {
                    VendorAppStarter.startVendorApp(ManageStorageActivity.this);
                } else {
                    Intent intent = new Intent(ManageStorageActivity.this, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("DESTROY_SELF", false);
                    this.startActivity(intent);
                    finish();
                }
            }
            break;
            case R.id.clear_data_btn: {
                // These values are read now because the steps below remove the stores they come
                // from; they are written back after clearApplicationData.
                String deviceKey = SettingsState.GET_DEVICEID(ManageStorageActivity.this);
                String ringId = UserHelper.getInstance(ManageStorageActivity.this).getUserIdentity();
                boolean prevUserLoggedIn = UserHelper.isLoogedIn(ManageStorageActivity.this);
                StickerUtils.defaultStickerReset = false;
                try {
                    ChatManager.isInstanceNullandClear();
                } catch (Exception e) {
                }
                VoiceSdkHelper.cleanUpVoiceSdk();
                CallUtils.isEchoCancelEnabled = false;
                CallUtils.isVideoCallEnabled = false;
                ChatSettings.setVideoCapabilitesCalled(false);
                // A logged-in user with a blank identity skips this branch, so none of these
                // stores are cleared here; the file deletion below still runs.
                if (prevUserLoggedIn) {
                    if ((ringId == null) || (ringId.trim().length() <= 0)) {
                    } else {
                        ChatUtils.removeAllChatCounterPref();
                        releaseResources();
                        PreferenceHelper.removeAllData(ManageStorageActivity.this);
                        PrefsManager.removeAllData();
                        PreferenceStore.getInstance(ManageStorageActivity.this).removeAllData();
                        CallPrefs.removeAllData();
                    }
                } else {
                    PreferenceHelper.removeAllData(ManageStorageActivity.this);
                    // When the multiple-login flag is set, or missing since it defaults to true, a
                    // blank identity falls back to the stored last used id. prevUserLoggedIn is
                    // set so that both are restored after the wipe. Example: logged out, flag true
                    // and a stored id, so that id is carried over.
                    boolean isMultipleLoggedIn = PrefsManager.getBoolean("prefMltplLgn", true);
                    if (isMultipleLoggedIn) {
                        if ((ringId == null || ringId.trim().length() == 0)) {
                            ringId = PrefsManager.getString("prefLstUsdRingID", "");
                        }
                        prevUserLoggedIn = true;
                    }
                    PrefsManager.removeAllData();
                    PreferenceStore.getInstance(ManageStorageActivity.this).removeAllData();
                }

                try {
                    NotificationManager notificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                } catch (Exception ignored) {
                }
                // Runs after the preference stores are cleared and before the device id is written
                // back, so the written value is not deleted with them.
                clearApplicationData();
                DatabaseHandler.clearInstance();
                NoDelPrefUtils.putString("pref_and_dvc_did", deviceKey);
                // Restores the last used id only when it is non-blank, and sets the multiple-login
                // flag to true either way.
                if (prevUserLoggedIn) {
                    if ((ringId != null) && (ringId.trim().length() > 0)) {
                        PrefsManager.putString("prefLstUsdRingID", ringId);
                    }
                    PrefsManager.putBoolean("prefMltplLgn", true);
                }
                FileObjectStore.deleteProperFileObjects(getApplicationContext());
                SettingsState.resetSomeStaticData("ManageStorageActivity");
                restartHomeActivity();
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_storage_layout);
        toolbar = setupCustomActionBar(this, getString(R.string.settings), true);
        openRingidButton = findViewById(R.id.open_ringid_btn);
        openRingidButton.setOnClickListener(this);
        clearDataButton = findViewById(R.id.clear_data_btn);
        clearDataButton.setOnClickListener(this);
    }
}
