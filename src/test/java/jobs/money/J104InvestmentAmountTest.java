package jobs.money;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.investment.InvestmentHomeActivity;
import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.BannerHandlers;
import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J104: amounts the older investment screens cannot send are refused on the screen, which stays
 * open: a part of a unit to transfer, and an exchange amount of more digits than a whole number
 * holds.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J104InvestmentAmountTest {
    @Rule
    public SignedIn me = new SignedIn("J104").first(jobs.feed.Routes::ownPost);

    @Test
    public void partUnitsAndLongAmountsRefused() throws Exception {
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        MoneyHandlers.operatorInvestmentBundle(me.server, 1, "Growth bundle", 10, 500.0);
        MoneyHandlers.operatorCredit(me.server, utId, MoneyHandlers.INVESTMENT, 20, "Units bought earlier");
        MoneyHandlers.operatorCashoutMethod(me.server, 21, "bKash", 1);
        try (Party bob = Party.join(me.server, "Bob Investor")) {
            BannerHandlers.operatorBanner(me.server, 3, 46, 0, "Social investment", "");
            Wallet.banner(me);
            Activity investments = me.launcher.untilShown("com.lantazo.investmentnew.NewInvestmentHomeActivity", 10000);
            me.launcher.until("the older investments", 10000, () -> investments.findViewById(R.id.linear_old_investment_container) != null
                    && investments.findViewById(R.id.linear_old_investment_container).isShown());
            me.launcher.tap(investments.findViewById(R.id.linear_old_investment_container));
            Activity home = me.launcher.untilShown(InvestmentHomeActivity.class.getName(), 10000);
            me.launcher.until("the units", 10000, () -> ((TextView) home.findViewById(R.id.txt_balance)).getText().toString().startsWith("20.00"));

            // two and a half units: refused before the confirmation
            me.launcher.tap(home.findViewById(R.id.btn_transfer));
            Activity transfer = me.launcher.untilShown("com.lantazo.investment.InvestmentTransferActivity", 10000);
            Screens.pickPerson(me, transfer.findViewById(R.id.edt_txt_ringid), "Bob");
            me.launcher.type(transfer.findViewById(R.id.edt_txt_transfer_amount), "2.5");
            me.launcher.tap(transfer.findViewById(R.id.btn_send_investment));
            me.launcher.until("the refusal", 10000, () -> "Invalid amount".equals(ShadowToast.getTextOfLatestToast()));
            me.launcher.screenshot(transfer, "part-unit");
            assertEquals(transfer, me.launcher.current());
            assertEquals(0, MoneyHandlers.balance(me.server, bob.utId, MoneyHandlers.INVESTMENT), 0);
            me.launcher.tap(transfer.findViewById(R.id.actionbar_back_selectionIV));

            // twelve digits to exchange: refused on the field
            me.launcher.untilShown(InvestmentHomeActivity.class.getName(), 10000);
            me.launcher.tap(home.findViewById(R.id.btn_exchange));
            Activity exchange = me.launcher.untilShown("com.lantazo.investment.ExchangeInvestmentActivity", 10000);
            RecyclerView methods = exchange.findViewById(R.id.recycleview_payment_methods);
            me.launcher.until("the methods", 10000, () -> methods.isShown() && methods.getChildCount() == 1);
            EditText amount = exchange.findViewById(R.id.edt_txt_exchange_amount);
            me.launcher.type(amount, "100000000000");
            me.launcher.tap(methods.getChildAt(0).findViewById(R.id.card_view));
            me.launcher.until("the error", 10000, () -> amount.getError() != null && "Invalid amount".equals(amount.getError().toString()));
            me.launcher.screenshot(exchange, "long-amount");
            assertEquals(exchange, me.launcher.current());
            assertEquals(20, MoneyHandlers.balance(me.server, utId, MoneyHandlers.INVESTMENT), 0);
        }
    }
}
