/*
 * Ties the app's communication session to whether any of its activities is on screen. onCreate
 * sets up the static context, the locale, these lifecycle callbacks, a connectivity receiver and
 * the saved-state bridge. The first resume that has a session id and a user id marks the app as
 * running and starts the background work: a time-change receiver, an offline-message request, the
 * voice SDK, and registration with the market, job and live servers. Each pause with a session
 * starts a 30-second countdown that the next resume cancels. If the countdown finishes while no
 * call, live session or channel is running, releaseCommunication shuts down the chat, voice and
 * communication layers and clears isAppRunning, so a later resume starts everything again.
 */
package com.lantazo.ring;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.bumptech.glide.request.target.ViewTarget;
import com.livefront.bridge.Bridge;
import com.livefront.bridge.SavedStateHandler;
import com.lantazo.adSdk.AdSdkConfig;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringMarketPlace.MarketplacePackets;
import com.lantazo.ringme.KeepAliveWakeLock;
import com.lantazo.utils.NetworkChangeReceiver;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.localization.LocaleHelper;
import com.lantazo.voicecall.camera.VoiceSdkHelper;
import com.lantazo.voicesdk.CallProperty;
import com.lantazo.ring.jobs.JobRequests;

import actions.CommunicationProvider;
import actions.PacketQueueProcessor;
import app.badge.BadgeHelper;
import app.chat.ChatManager;
import app.chat.ChatUtils;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.friends.BlockListManager;
import app.live.request.LiveStreamRequests;

import icepick.Icepick;

import java.lang.ref.WeakReference;

@SuppressLint("NewApi")
public class App extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    /**
     * Registered once in onCreate; the null check there keeps it from being registered twice.
     */
    private NetworkChangeReceiver connectivityReceiver;
    /**
     * Set true on the first resume that has a session and a user id, and false in
     * releaseCommunication, so the startup work after resume runs once per communication session.
     */
    public static boolean isAppRunning = false;
    /**
     * Non-null while a countdown exists; cleared by cancelInactivityTimer, or by onFinish only
     * when it releases communication.
     */
    CountDownTimer inactivityTimer;
    /**
     * Counts the one-second ticks of the current countdown and is reset to 0 each time a new timer
     * is created.
     */
    int tickCount = 0;
    /**
     * Starts empty and gets the time and time-zone actions in startRequiredProcessAfterResume.
     */
    IntentFilter timeChangeFilter = new IntentFilter();
    /**
     * Set in onCreate. Until then it is null, so any getContext call made earlier throws a
     * NullPointerException.
     */
    private static WeakReference<Context> appContext;
    /**
     * Holds the class name of the resumed activity and is set to null on pause, so it is null in
     * the gap between one activity pausing and the next resuming.
     */
    private static String currentActivityName;

    public App() {
        super();
    }

    /**
     * Each step that can throw is wrapped on its own so that one failure does not skip the later
     * teardown steps. The step that clears the running flag and stops the provider comes last.
     */
    private void releaseCommunication() {

        PacketQueueProcessor.getInstance().notifyDataReceiveListener(6007, null);

        CommunicationProvider.getCommunicationProvider().clearMesageList();
        ChatUtils.removeChatPopupBroadcast(getContext());
        RequestSender.sendAwayStatus("App>>CommunicationProvider");
        try {
            String logedinUser = UserHelper.getInstance(getContext()).getUserIdentity();
            // Chat cleanup runs only when a logged-in identity is stored.
            if (logedinUser != null && logedinUser.length() > 0) {
                ChatManager.getInstance().cleanUp();
            }
        } catch (Exception e) {
        }
        BlockListManager.getInstance().stopAllThread();
        try {
            VoiceSdkHelper.cleanUpVoiceSdk();
            VoiceSdkHelper.getCallHelperMap().clear();
        } catch (Exception e) {
        }

        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver was never
            // registered, for example when startRequiredProcessAfterResume never ran, and the
            // catch absorbs it.
            unregisterReceiver(timeChangeReceiver);
        } catch (Exception e) {
        }
        // Clearing the flag lets the next qualifying resume run the startup work again.
        isAppRunning = false;
        CommunicationProvider.stopCommunicationProvider("App>>CommunicationProvider onDestroy()");
        ShareHelper.debugLog("App>>CommunicationProvider", "countDownTimer onFinish :)");
    }

    /**
     * The wake lock is released even when no timer exists. Nulling the timer lets the next pause
     * create a fresh one, because startTimer does nothing while a timer is set.
     */
    private void cancelInactivityTimer() {
        try {

            KeepAliveWakeLock.getInstance().releaseWakeLock();
            if (inactivityTimer != null) {
                inactivityTimer.cancel();
                inactivityTimer = null;
                ShareHelper.debugLog("App>>CommunicationProvider", "countDownTimer has Stopped  :)");
            }
        } catch (Exception e) {

        }
    }

    public static Context getContext() {
        return appContext.get();
    }

    /**
     * True only from an activity's resume until its pause.
     */
    public static boolean isAnyActivityOfAppInScreen() {
        return (currentActivityName != null && currentActivityName.length() != 0);
    }

    /**
     * Matches only services in the "com.lantazo.ringagent" process; Integer.MAX_VALUE means no cap
     * on the list size.
     */
    public static boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName()) && "com.lantazo.ringagent".equals(service.process)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context context) {
        // The context is wrapped by LocaleHelper before super receives it, so resources resolve
        // with the locale it applies. MultiDex is installed right after.
        super.attachBaseContext(LocaleHelper.onAttach(context));
        MultiDex.install(this);
    }
    @Override
    public void onActivityPaused(Activity activity) {
        // Only a non-blank session id starts the countdown. For example, an empty or all-space id
        // starts no timer.
        if (ServerUrls.getSessionId().trim().length() > 0) {
            startTimer(30000);
        }
        currentActivityName = null;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ServerUrls.setDontHaltCommunication(true);
        String sId = ServerUrls.getSessionId();
        ShareHelper.debugLog("App>>CommunicationProvider", "  onActivityResumed, sId == " + sId + ":isAppRunning:" + isAppRunning);
        // Runs only on the first resume with a user id after start or after a shutdown, not on
        // every activity switch.
        if (sId.trim().length() > 0 && !isAppRunning) {
            long userTableId = UserHelper.getInstance(getContext()).getUserTableIdWithChannelCreationCheck();
            // A user id of 0 leaves isAppRunning false, so the next resume tries the startup
            // again.
            if (userTableId != 0) {
                isAppRunning = true;
                ShareHelper.debugLog("App>>CommunicationProvider", "Starting Process From App Onresume ");


                startRequiredProcessAfterResume();
            }
        }
        // On an activity switch, A pauses and starts the timer, then B resumes and cancels it
        // here. Only a pause with no resume within the timeout lets it run out.
        cancelInactivityTimer();

        currentActivityName = activity.getClass().getName();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ShareHelper.errorLog("App>>CommunicationProvider", "onConfigurationChanged");
        // Reapplies the locale after a configuration change, such as a system language change.
        LocaleHelper.onCreate(this);
    }

    @Override
    public void onActivityCreated(Activity arg0, Bundle arg1) {

    }

    @Override
    public void onActivityDestroyed(Activity arg0) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity arg0, Bundle arg1) {

    }

    @Override
    public void onActivityStarted(Activity arg0) {

    }

    @Override
    public void onActivityStopped(Activity arg0) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        ShareHelper.debugLog("App>>CommunicationProvider", "onCreate");

        // Gives Glide its own view tag key, so Glide's use of view tags does not collide with
        // other setTag calls.
        ViewTarget.setTagId(R.id.glide_tag);
        // Must run before anything calls getContext.
        App.appContext = new WeakReference<>(getApplicationContext());
        LocaleHelper.onCreate(this);
        // Registering these callbacks is what makes pause and resume drive the inactivity timer.
        registerActivityLifecycleCallbacks(this);

        if (connectivityReceiver == null) {
            IntentFilter intf = new IntentFilter();
            intf.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intf.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            connectivityReceiver = new NetworkChangeReceiver();
            registerReceiver(connectivityReceiver, intf);
        }

        if (!TextUtils.isEmpty(ServerUrls.getSessionId())) {
            // The ad SDK gets the user table id only when a session already exists at process
            // start.
            AdSdkConfig.USER_TABLE_ID = UserHelper.getInstance(this).getUserTableId();
        }

        try {
            // Routes activity and fragment state saving and restoring through Bridge to Icepick. A
            // failure during initialization is ignored so that startup continues.
            Bridge.initialize(getApplicationContext(), new SavedStateHandler() {
                @Override
                public void saveInstanceState(@NonNull Object target, @NonNull Bundle state) {
                    Icepick.saveInstanceState(target, state);
                }

                @Override
                public void restoreInstanceState(@NonNull Object target, @Nullable Bundle state) {
                    Icepick.restoreInstanceState(target, state);
                }
            });
        } catch (Exception ignored) {
        }

    }

    public void startRequiredProcessAfterResume() {
        timeChangeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        timeChangeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        // Registered on each startup run and unregistered in releaseCommunication.
        registerReceiver(timeChangeReceiver, timeChangeFilter);

        // After an app update, the session is validated again and the offline-message request
        // below is skipped, because that request needs isAppUpdated to be false.
        if (ServerUrls.isAppUpdated("App>>CommunicationProvider")) {
            RequestSender.sendSessionValidationRequest("App>>CommunicationProvider");
        }

        BadgeHelper.removeCount(getContext());
        final long userTableId = UserHelper.getInstance(getContext()).getUserTableIdWithChannelCreationCheck();

        String encryptPassword = PrefsManager.getString("encrpt_password", null);
        // Offline messages are requested only with a user id, a stored encrypted password and no
        // pending update.
        if (userTableId != 0 && !TextUtils.isEmpty(encryptPassword) && !ServerUrls.isAppUpdated("App>>CommunicationProvider")) {
            ChatManager.getInstance().requestForOfflineMessage("App>>CommunicationProvider onCreate");
        }
        if (userTableId != 0) {

            // All three registrations below share this identity and userTableId. Each IP request
            // passes its own code (12, 13 or 14) to the same RequestSender method.
            String userIdentity = UserHelper.getInstance(getContext()).getUserProfile().getUserIdentity();
            VoiceSdkHelper.initiateVoiceSdk();

            // Register with each server, or ask for its IP first when it is not known yet
            String marketServerIP = ServerUrls.getMarketServerIP();
            ShareHelper.debugLog("App>>CommunicationProvider", "marketServerIP is :" + marketServerIP);
            if (TextUtils.isEmpty(marketServerIP)) {
                RequestSender.getMarketServerIPRequest(12);
            } else {
                MarketplacePackets.sendMarketServerRegPacket("App>>CommunicationProvider", userTableId, userIdentity);
            }

            String jobServerIP = ServerUrls.getJobServerIP();
            ShareHelper.debugLog("App>>CommunicationProvider", "jobServerIP is :" + jobServerIP);
            if (TextUtils.isEmpty(jobServerIP)) {
                RequestSender.getMarketServerIPRequest(13);
            } else {
                JobRequests.sendJobServerRegPacket("App>>CommunicationProvider", userTableId, userIdentity);
            }

            String liveChannelIP = ServerUrls.getLiveChannelServerIP();
            ShareHelper.debugLog("App>>CommunicationProvider", "liveChannelIP is :" + liveChannelIP);
            if (TextUtils.isEmpty(liveChannelIP)) {
                RequestSender.getMarketServerIPRequest(14);
            } else {
                LiveStreamRequests.sendLiveServerRegPacket("App>>CommunicationProvider", userTableId, userIdentity);
            }

        }
    }

    /**
     * Asks for offline messages again when the clock or time zone changes while logged in, under
     * the same three conditions used at startup.
     */
    private final BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ((action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED))
                    && UserHelper.isLoogedIn(App.getContext())) {
                final long userTableId = UserHelper.getInstance(App.getContext()).getUserTableIdWithChannelCreationCheck();

                String encryptPassword = PrefsManager.getString("encrpt_password", null);
                if (userTableId != 0 && !TextUtils.isEmpty(encryptPassword) && !ServerUrls.isAppUpdated("App>>CommunicationProvider")) {
                    ChatManager.getInstance().requestForOfflineMessage("m_timeChangedReceiver");
                }
            }
        }
    };

    // Once the timer ends with no call or live session running, communication is shut down
    public void startTimer(int forceCloseTimeout) {

        // While a timer exists, repeated pauses neither restart it nor reset tickCount.
        if (inactivityTimer == null) {
            tickCount = 0;
            ShareHelper.debugLog("App>>CommunicationProvider", "countDownTimer has started  :)");
            // The tick interval is 1000 ms. With the 30000 ms timeout used on pause there are
            // about 30 ticks. The fifth tick, about 5 s in, takes a wake lock for the full 30000
            // ms, which covers the roughly 25 s left so the device stays awake until onFinish.
            inactivityTimer = new CountDownTimer(forceCloseTimeout, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                    tickCount += 1;
                    if (tickCount == 5) {
                        KeepAliveWakeLock.getInstance().startWakeLock(forceCloseTimeout);
                    }
                }

                @Override
                public void onFinish() {

                    // The wake lock is released first, whether or not communication is shut down
                    // below.
                    KeepAliveWakeLock.getInstance().releaseWakeLock();

                    // If a call, live session or channel is active, communication stays up and
                    // inactivityTimer keeps its finished timer, so later pauses start no new
                    // countdown until a resume cancels it.
                    if (!CallProperty.getInstance().isConnected() && !LiveStreamingHelper.getInstance().isLiveSessionRunning() && !LiveStreamingHelper.getInstance().isChannelRunning()) {

                        App.this.releaseCommunication();
                        // Dropping the finished timer lets the next pause start a new countdown.
                        inactivityTimer = null;
                    }

                }
            };
            inactivityTimer.start();
        }
    }
}
