package jobs.money;

import android.app.Activity;
import android.view.View;

import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;

import app.friends.UserHelper;
import start.SignedIn;

/** The wallet (HomeWalletActivity), opened by the program's own wallet button. */
final class Wallet {
    private Wallet() {
    }

    /**
     * Opens the user's own full profile (NewProfileRecycle) as its one opener in the code does
     * (ChatLogHeaderAdapter's "My profile"; no tap from this build's Home reaches the own profile,
     * nor a banner or the live viewer, the wallet's other openers), then taps the profile's Wallet
     * button; returns the wallet once it shows.
     */
    static Activity open(SignedIn me) throws Exception {
        ProfileLauncher.startMainProfile(me.launcher.current(), UserHelper.getInstance(me.home).getUserTableId(),
                UserHelper.getInstance(me.home).getUserIdentity());
        Activity profile = me.launcher.untilShown("com.lantazo.ring.profile.ui.NewProfileRecycle", 10000);
        me.launcher.until("the wallet button", 15000, () -> {
            View button = profile.findViewById(R.id.p_ring_wallet);
            return button != null && button.isShown();
        });
        me.launcher.tap(Screens.reveal(me, profile.findViewById(R.id.p_ring_wallet)));
        return me.launcher.untilShown("com.lantazo.wallet.HomeWalletActivity", 10000);
    }
}
