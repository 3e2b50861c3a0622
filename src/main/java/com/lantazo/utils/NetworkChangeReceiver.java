/*
 * Tracks the active network's type in a static field and reacts only when that type changes. When
 * a connected network of a new type appears and the user is logged in, it requests offline chat
 * messages and tells PacketQueueProcessor that internet is back; when connectivity is lost, it
 * tells PacketQueueProcessor that internet is gone.
 */
package com.lantazo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import actions.PacketQueueProcessor;
import app.chat.ChatManager;
import app.friends.UserHelper;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;

public class NetworkChangeReceiver extends BroadcastReceiver {

    static String TAG = "NetworkChangeReceiver";
    /**
     * Holds -1 for no connected network. It lasts for the process lifetime and starts at 0, the
     * value ConnectivityManager uses for mobile, so a first broadcast on a mobile network counts
     * as no change.
     */
    private static int lastNetworkType;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        try {
            int currentNetwork = -1;
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null) {
                currentNetwork = activeNetwork.getType();
            }
            // Only the CONNECTED detailed state counts; connecting or suspended states take the
            // disconnected branch.
            boolean isConnected = activeNetwork != null && activeNetwork.getDetailedState().equals(NetworkInfo.DetailedState.CONNECTED);

            if (isConnected) {


                // A switch between connected networks of different types, such as Wi-Fi and
                // mobile, also triggers a new request.
                if (lastNetworkType != currentNetwork) {
                    lastNetworkType = currentNetwork;
                    if (UserHelper.isLoogedIn(App.getContext())) {
                        requestOfflineMessagesIfLoggedIn(context);
                        PacketQueueProcessor.getInstance().notifyNoInternetAvailable(false);
                    }
                }
            } else if (!isConnected) {
                // A network that is not yet connected counts as no active network.
                currentNetwork = -1;

                if (lastNetworkType != currentNetwork) {
                    lastNetworkType = currentNetwork;
                    PacketQueueProcessor.getInstance().notifyNoInternetAvailable(true);

                }

            }

            lastNetworkType = currentNetwork;
        } catch (SecurityException e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * Runs only for the app type that AppUtils checks, and only with a nonzero user id, a stored
     * encrpt_password value and ServerUrls allowing communication; errors are logged.
     */
    private void requestOfflineMessagesIfLoggedIn(Context context) {
        try {
            if (!AppUtils.isAppTypeRingIdPro()) {
                return;
            }
            long uId = UserHelper.getInstance(App.getContext()).getUserTableIdWithChannelCreationCheck();
            String encryptPass = PrefsManager.getString("encrpt_password", null);
            if (uId != 0 && !TextUtils.isEmpty(encryptPass) && ServerUrls.isDontHaltCommunication()) {

                ChatManager.getInstance().requestForOfflineMessage(TAG);

            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }
}
