package jobs.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lantazo.investment.InvestmentHomeActivity;
import com.lantazo.investment.InvestmentSummaryActivity;
import com.lantazo.investment.InvestmentSummaryFragment;
import com.lantazo.investment.InvestmentSummaryFragment2;
import com.google.android.material.tabs.TabLayout;
import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.BannerHandlers;
import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J104: the older investment screen (from the investment home that the store's banner opens)
 * shows the units held and the unit price graph; units sent to another account move between the
 * ledgers, units exchanged are paid out through the method picked, and the summary lists every
 * booking and the exchange among the withdrawals.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J104InvestmentTransferTest {
    @Rule
    public SignedIn me = new SignedIn("J104").first(jobs.feed.Routes::ownPost);

    @Test
    public void unitsShownSentExchangedAndListed() throws Exception {
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        MoneyHandlers.operatorInvestmentBundle(me.server, 1, "Growth bundle", 10, 500.0);
        MoneyHandlers.operatorCredit(me.server, utId, MoneyHandlers.INVESTMENT, 20, "Units bought earlier");
        MoneyHandlers.operatorCashoutMethod(me.server, 21, "bKash", 1);
        MoneyHandlers.operatorCashoutMethod(me.server, 23, "Nagad", 1);
        try (Party bob = Party.join(me.server, "Bob Investor")) {
            // the investment home (the store's banner), its older investments
            BannerHandlers.operatorBanner(me.server, 3, 46, 0, "Social investment", "");
            Wallet.banner(me);
            Activity investments = me.launcher.untilShown("com.lantazo.investmentnew.NewInvestmentHomeActivity", 10000);
            me.launcher.until("the older investments", 10000, () -> investments.findViewById(R.id.linear_old_investment_container) != null
                    && investments.findViewById(R.id.linear_old_investment_container).isShown());
            me.launcher.tap(investments.findViewById(R.id.linear_old_investment_container));
            Activity home = me.launcher.untilShown(InvestmentHomeActivity.class.getName(), 10000);
            me.launcher.until("the units", 10000, () -> ((TextView) home.findViewById(R.id.txt_balance)).getText().toString().startsWith("20.00"));
            me.launcher.until("the price graph", 10000, () -> home.findViewById(R.id.linear_graph_container).isShown());
            me.launcher.tap(home.findViewById(R.id.btn_transfer));

            Activity transfer = me.launcher.untilShown("com.lantazo.investment.InvestmentTransferActivity", 10000);
            Screens.pickPerson(me, transfer.findViewById(R.id.edt_txt_ringid), "Bob");
            me.launcher.type(transfer.findViewById(R.id.edt_txt_transfer_amount), "5");
            me.launcher.tap(transfer.findViewById(R.id.btn_send_investment));
            me.launcher.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_turn_on));
            me.launcher.until("the units sent", 10000, () -> MoneyHandlers.balance(me.server, bob.utId, MoneyHandlers.INVESTMENT) == 5);
            assertEquals(15, MoneyHandlers.balance(me.server, utId, MoneyHandlers.INVESTMENT), 0);

            me.launcher.untilShown(InvestmentHomeActivity.class.getName(), 10000);
            me.launcher.until("the units left", 10000, () -> ((TextView) home.findViewById(R.id.txt_balance)).getText().toString().startsWith("15.00"));
            me.launcher.tap(home.findViewById(R.id.btn_exchange));
            Activity exchange = me.launcher.untilShown("com.lantazo.investment.ExchangeInvestmentActivity", 10000);
            RecyclerView methods = exchange.findViewById(R.id.recycleview_payment_methods);
            me.launcher.until("the methods", 10000, () -> methods.isShown() && methods.getChildCount() == 2);
            me.launcher.type(exchange.findViewById(R.id.edt_txt_exchange_amount), "4");
            me.launcher.tap(methods.getChildAt(1).findViewById(R.id.card_view));
            me.launcher.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_turn_on));
            me.launcher.untilShown(InvestmentHomeActivity.class.getName(), 10000);
            assertEquals(11, MoneyHandlers.balance(me.server, utId, MoneyHandlers.INVESTMENT), 0);
            assertEquals(1, MoneyHandlers.payouts(me.server, utId));

            // the summary has no caller in the program: started as its own intent would
            me.home.startActivity(new Intent(me.home, InvestmentSummaryActivity.class));
            Activity summary = me.launcher.untilShown(InvestmentSummaryActivity.class.getName(), 10000);
            me.launcher.until("the pages", 10000, () -> page(summary, InvestmentSummaryFragment.class) != null && page(summary, InvestmentSummaryFragment2.class) != null);
            android.view.View all = page(summary, InvestmentSummaryFragment.class), out = page(summary, InvestmentSummaryFragment2.class);
            me.launcher.until("the bookings", 10000, () -> Screens.text(all, R.id.account_summary_amount_tv, "20") != null
                    && Screens.text(all, R.id.account_summary_amount_tv, "5") != null && Screens.text(all, R.id.account_summary_amount_tv, "4") != null);
            TabLayout tabs = summary.findViewById(R.id.investment_summary_tl);
            me.launcher.tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(1));
            me.launcher.until("the withdrawal", 10000, () -> Screens.text(out, R.id.account_summary_amount_tv, "4") != null);
            assertNull(Screens.text(out, R.id.account_summary_amount_tv, "5"));
        }
    }

    /** The view of the summary's page that this fragment shows. */
    private static android.view.View page(Activity summary, Class<?> fragment) {
        for (Fragment f : ((FragmentActivity) summary).getSupportFragmentManager().getFragments())
            if (fragment.isInstance(f))
                return f.getView();
        return null;
    }
}
