package jobs.money;

import android.app.Activity;
import android.view.View;

import com.lantazo.ringagent.R;

import start.SignedIn;

/** The wallet (HomeWalletActivity), opened by the program's own wallet button, and the store its gold panel opens. */
public final class Wallet {
    private Wallet() {
    }

    /**
     * Opens the user's own full profile (NewProfileRecycle) as a person does, from the picture on
     * the user's own post (jobs.feed.Routes.ownProfile; the account wrote it earlier:
     * SignedIn.first(Routes::ownPost)), then taps the profile's Wallet button; returns the wallet
     * once it shows.
     */
    public static Activity open(SignedIn me) throws Exception {
        Activity profile = jobs.feed.Routes.ownProfile(me);
        me.launcher.until("the wallet button", 15000, () -> {
            View button = profile.findViewById(R.id.p_ring_wallet);
            return button != null && button.isShown();
        });
        me.launcher.tap(Screens.reveal(me, profile.findViewById(R.id.p_ring_wallet)));
        return me.launcher.untilShown("com.lantazo.wallet.HomeWalletActivity", 10000);
    }

    /** The store's home (CategoryWiseMarketHomeActivity), from the wallet's gold panel: its Store button. */
    public static Activity store(SignedIn me) throws Exception {
        Activity wallet = open(me);
        View store = wallet.findViewById(R.id.my_gold_coin_container).findViewById(R.id.btn_cashout);
        me.launcher.tap(Screens.reveal(me, store));
        return me.launcher.untilShown("com.lantazo.ringMarketPlace.presentation.CategoryWiseMarketHomeActivity", 10000);
    }

    /** The store's banner (the one the staff put up at the store's home, BannerHandlers.operatorBanner at place 3), tapped once it shows. */
    public static void banner(SignedIn me) throws Exception {
        Activity store = store(me);
        me.launcher.until("the banner", 15000, () -> store.findViewById(R.id.wallet_header_holder) != null
                && store.findViewById(R.id.wallet_header_holder).isShown());
        me.launcher.tap(store.findViewById(R.id.wallet_header_holder));
    }

    /**
     * The store's banner on this page of its slider (1 for the first that the staff put up; the
     * banner's page shows only its picture, so a person goes by the page, as the dots under the
     * slider count them): the slider is swiped to it as a finger does (down, moves, a rest, up),
     * and it is tapped once it stands there.
     */
    public static void banner(SignedIn me, int page) throws Exception {
        Activity store = store(me);
        View slider = store.findViewById(R.id.linear_slider_container);
        me.launcher.until("banner " + page, 15000, () -> {
            com.lantazo.recycleviewPager.RecyclerViewPager p = slider.findViewById(R.id.hodgePodgePagerRecycle);
            return p != null && p.isShown() && p.getChildCount() > 0 && p.getAdapter().getItemCount() >= page;
        });
        com.lantazo.recycleviewPager.RecyclerViewPager pager = slider.findViewById(R.id.hodgePodgePagerRecycle);
        for (int i = 0; i < 10 && pager.getCurrentPosition() != page - 1; i++) {
            android.graphics.Rect r = me.launcher.onScreen(pager);
            float y = r.exactCenterY(), from = r.left + r.width() * (pager.getCurrentPosition() < page - 1 ? 0.85f : 0.15f), to = r.right + r.left - from;
            me.launcher.swipe(pager, from, y, to, y);
            me.launcher.until("the slider at rest", 10000, () -> pager.getScrollState() == androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE);
        }
        me.launcher.until("banner " + page + " in place", 10000, () -> pager.getCurrentPosition() == page - 1
                && pager.getScrollState() == androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE);
        me.launcher.tap(pager.getLayoutManager().findViewByPosition(page - 1).findViewById(R.id.wallet_header_holder));
    }
}
