package jobs.money;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.wallet.HomeWalletActivity;
import com.lantazo.wallet.accountsummary.DonationBundleDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J094: coins and gold coins sent from the wallet to an account found by name move from one ledger
 * to the other (the coin transfer screen turned sideways before sending), and a gift-coin bundle
 * given from that account's profile reaches it as gift coins.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J094SendCoinsTest {
    @Rule
    public SignedIn me = new SignedIn("J094").first(jobs.feed.Routes::ownPost);

    @Test
    public void coinsGoldCoinsAndGiftsReachTheRecipient() throws Exception {
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        MoneyHandlers.operatorCredit(me.server, utId, MoneyHandlers.COIN, 300);
        MoneyHandlers.operatorCredit(me.server, utId, MoneyHandlers.GOLD, 50);
        MoneyHandlers.operatorGiftBundle(me.server, 100);
        MoneyHandlers.operatorGiftBundle(me.server, 50);
        try (Party bob = Party.join(me.server, "Bob Payee")) {
            Activity wallet = Wallet.open(me);
            me.launcher.until("the balance", 10000, () -> ((TextView) wallet.findViewById(R.id.total_coin_tv)).getText().toString().equals("300"));
            me.launcher.tap(wallet.findViewById(R.id.coin_transfer_button));

            Activity transfer = me.launcher.untilShown("com.lantazo.wallet.TransferCoinActivity", 10000);
            // a friend is listed as soon as the start of a word of the name is typed, before the server's search
            me.launcher.tap(transfer.findViewById(R.id.edt_txt_ringid));
            Activity search = me.launcher.untilShown("com.lantazo.wallet.ReferrerSearchActivity", 10000);
            me.launcher.type(search.findViewById(R.id.searchEt), "Rah");
            assertEquals("friends found", 1, ((RecyclerView) search.findViewById(R.id.add_contact_recyclerview)).getAdapter().getItemCount());
            search.onBackPressed();
            me.launcher.untilShown("com.lantazo.wallet.TransferCoinActivity", 10000);
            Screens.pickPerson(me, transfer.findViewById(R.id.edt_txt_ringid), "Bob");
            me.launcher.type(transfer.findViewById(R.id.edt_txt_transfer_amount), "120");
            // turned sideways before sending, the screen still sends to the person picked
            transfer = me.launcher.turn();
            me.launcher.tap(transfer.findViewById(R.id.btn_send_gold_coin));
            me.launcher.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_turn_on));
            me.launcher.tap(Screens.dialog(me, "120 coins are sent to Bob Payee.").findViewById(R.id.tv_single));
            assertEquals(120, MoneyHandlers.balance(me.server, bob.utId, MoneyHandlers.COIN), 0);
            assertEquals(180, MoneyHandlers.balance(me.server, utId, MoneyHandlers.COIN), 0);

            me.launcher.untilShown(HomeWalletActivity.class.getName(), 10000);
            me.launcher.until("the gold coins", 10000, () -> wallet.findViewById(R.id.btn_transfer).isShown());
            me.launcher.tap(wallet.findViewById(R.id.btn_transfer));
            Activity gold = me.launcher.untilShown("com.lantazo.walletgold.TransferGoldCoinActivity", 10000);
            Screens.pickPerson(me, gold.findViewById(R.id.edt_txt_ringid), "Bob");
            me.launcher.type(gold.findViewById(R.id.edt_txt_transfer_amount), "20");
            me.launcher.tap(gold.findViewById(R.id.btn_send_gold_coin));
            me.launcher.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_turn_on));
            Screens.dialog(me, "20 gold coins are sent to Bob Payee.");
            assertEquals(20, MoneyHandlers.balance(me.server, bob.utId, MoneyHandlers.GOLD), 0);
            assertEquals(30, MoneyHandlers.balance(me.server, utId, MoneyHandlers.GOLD), 0);
            me.launcher.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_single));

            // Bob's full profile, found by Home's people search
            jobs.feed.Routes.home(me);
            Activity profile = jobs.feed.Routes.profile(me, "Bob Payee");
            me.launcher.until("the profile", 15000, () -> profile.findViewById(R.id.gift_send_btn) != null && profile.findViewById(R.id.gift_send_btn).isShown());
            me.launcher.tap(Screens.reveal(me, profile.findViewById(R.id.gift_send_btn)));
            Activity before = me.launcher.untilShown("com.lantazo.wallet.GiveGiftActivity", 10000);
            RecyclerView shownGifts = before.findViewById(R.id.give_gift_recycler_view);
            me.launcher.until("the gifts", 10000, () -> shownGifts.getChildCount() > 0
                    && ((TextView) before.findViewById(R.id.my_coin_tv)).getText().toString().equals("180"));
            me.launcher.screenshot(before, "gifts");
            me.launcher.tap(shownGifts.getChildAt(0).findViewById(R.id.give_gift_card_view));
            me.launcher.until("the bundles", 10000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.dblf_RV) != null);
            // turned sideways with the bundles up: the sheet made again has no bundles and no listener, so it is closed
            FragmentActivity gift = (FragmentActivity) me.launcher.turn();
            me.launcher.step();
            assertEquals("bundle sheets", 0, gift.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DonationBundleDialog).count());
            RecyclerView gifts = gift.findViewById(R.id.give_gift_recycler_view);
            me.launcher.until("the gifts again", 10000, () -> gifts.getChildCount() > 0);
            me.launcher.tap(gifts.getChildAt(0).findViewById(R.id.give_gift_card_view));
            me.launcher.until("the bundles", 10000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.dblf_RV) != null
                    && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.dblf_RV)).getChildCount() == 2);
            RecyclerView bundles = ShadowDialog.getLatestDialog().findViewById(R.id.dblf_RV);
            assertEquals("50", ((TextView) bundles.getChildAt(0).findViewById(R.id.dbi_coin_amount_TV)).getText().toString());
            me.launcher.tap(bundles.getChildAt(0).findViewById(R.id.dbi_main_RL));
            me.launcher.tap(gift.findViewById(R.id.send_gift_button));
            me.launcher.until("the gift given", 10000, () -> MoneyHandlers.balance(me.server, bob.utId, MoneyHandlers.GIFT_COIN) == 50);
            me.launcher.until("the coins left", 10000, () -> ((TextView) gift.findViewById(R.id.my_coin_tv)).getText().toString().equals("130"));
            // the dialog after the gift went says it was sent, and to whom
            me.launcher.until("the gift sent", 10000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.send_to_message) != null
                    && ShadowDialog.getLatestDialog().isShowing());
            android.app.Dialog sent = ShadowDialog.getLatestDialog();
            assertEquals("Gift Sent", ((TextView) sent.findViewById(R.id.give_gift_send_title)).getText().toString());
            assertEquals("Your gift was sent to Bob.", ((TextView) sent.findViewById(R.id.send_to_message)).getText().toString());
            me.launcher.screenshot(gift, "gift sent");
        }
    }
}
