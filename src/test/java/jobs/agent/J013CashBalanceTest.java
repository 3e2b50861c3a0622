/*
 * Runs the agent's cash-balance flow against the test server. The rule seeds an applied agent with
 * 2500 cash, two operator cash-out methods, cash-out limits and two deposit products, then signs
 * in. The single test goes from the dashboard to the cash balance, through the cash-out dialogs,
 * to cash-in with a gateway and deposit list, and ends at the account summary. Each step polls
 * with until for the server's answer before the next tap. The balance goes 2500, then 2500 - 600 =
 * 1900, then 1900 + 1000 = 2900.
 */
package jobs.agent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.sm.shurjopaysdk.payment.PaymentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.AgentHandlers;
import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J013: from the dashboard's cash tile the agent opens the cash balance (CashBalanceHomeActivity,
 * 2106 coin type 5). Cash-out (1097, 541): of the two methods the operator offers the agent picks
 * one and asks for more than the limit allows, which the app refuses, then for 600, which leaves
 * the balance. Cash-in (AgentPaymentActivity, 2109, 526): the agent pays a deposit through
 * ShurjoPay (reported paid by this test), which lands on the balance. The account summary
 * (AgentSummaryActivity, 2115) lists the three bookings.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J013CashBalanceTest {
    @Rule
    public SignedIn me = new SignedIn("J013") {
        @Override
        protected void before() throws Throwable {
            account();
            // Seeded on the app's own account, and closed before signIn, so the app later signs in
            // to an applied agent with the credit already booked.
            try (Client agent = Client.of(this)) {
                agent.apply("Karim Store", AgentHandlers.area(server, "Dhaka", "Mirpur"), "Road 7");
                AgentHandlers.credit(server, agent.utId, AgentHandlers.CASH, 2500);
            }
            // The method dialog must list exactly these two, in this order; the first row is
            // picked later.
            MoneyHandlers.operatorCashoutMethod(server, 3, "bKash");
            MoneyHandlers.operatorCashoutMethod(server, 3, "Nagad");
            // The refusal message later quotes these bounds, and the 1500 typed below exceeds the
            // upper one.
            AgentHandlers.cashoutLimits(server, 100, 1000);
            // Only the 1000 product is bought, taken from the first row of the deposit list.
            AgentHandlers.product(server, 33, "Security deposit", 1000);
            AgentHandlers.product(server, 33, "Large security deposit", 5000);
            signIn();
        }
    };

    @Test
    public void cashOutCashInAndSummary() throws Exception {
        // granted at install, as to any app that declares them (the payment SDK checks them)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        View dashboard = Screen.dashboard(me);
        me.launcher.tap(Screen.find(dashboard, R.id.linear_cash_balance));
        Activity cash = me.launcher.untilShown("com.lantazo.ringagent.activities.CashBalanceHomeActivity", 10000);
        TextView balance = cash.findViewById(R.id.txt_cash_balance);
        me.launcher.until("the cash balance", 10000, () -> balance.getText().toString().equals("2,500.00 BDT"));

        me.launcher.tap(cash.findViewById(R.id.btn_cashout));
        // Waiting for "Nagad" ensures the method list has arrived, not just an empty dialog.
        me.launcher.until("the cash-out methods", 10000, () -> Screen.dialog() != null && Screen.shows(Screen.dialog().getWindow().getDecorView(), "Nagad"));
        Dialog methods = Screen.dialog();
        RecyclerView methodList = methods.findViewById(R.id.methods_recyclview);
        assertEquals(2, Screen.rows(methodList));
        me.launcher.until("the methods shown", 5000, () -> Screen.shown(methodList));
        me.launcher.tap(Screen.row(methodList, 0));
        me.launcher.tap(methods.findViewById(R.id.next_btn));
        // The fields dialog replaces the method dialog, so the test waits for the current dialog
        // to change rather than grabbing the old one.
        me.launcher.until("the method's fields", 5000, () -> Screen.dialog() != methods);
        Dialog fields = Screen.dialog();
        LinearLayout holder = fields.findViewById(R.id.payment_item_holder);
        // Both field rows use the same edit-text id, so they are told apart by position: child 0
        // is the mobile number and child 1 the amount.
        EditText mobile = (EditText) Screen.find(holder.getChildAt(0), R.id.num_or_amount_edit_txt);
        EditText amount = (EditText) Screen.find(holder.getChildAt(1), R.id.num_or_amount_edit_txt);
        me.launcher.type(mobile, "1711000000");
        me.launcher.type(amount, "1500");
        me.launcher.tap(fields.findViewById(R.id.send_btn));
        // Since 1500 exceeds the 1000 limit, a message dialog appears instead of a request. The
        // fields dialog stays open for the retry.
        me.launcher.until("the limits", 5000, () -> Screen.dialog() != fields);
        assertEquals("You can cash out between 100 and 1000.", Screen.text(Screen.dialog().getWindow().getDecorView(), R.id.tv_message));
        me.launcher.tap(Screen.dialog().findViewById(R.id.tv_single));
        // The retry types into the same amount field of the still-open fields dialog; 600 lies
        // within 100 to 1000.
        me.launcher.type(amount, "600");
        me.launcher.tap(fields.findViewById(R.id.send_btn));
        me.launcher.until("the cash-out answer", 10000, () -> !fields.isShowing() && Screen.dialog() != null);
        // The number typed without a prefix comes back with +880 in front.
        assertEquals("600 BDT is sent to +8801711000000.", Screen.text(Screen.dialog().getWindow().getDecorView(), R.id.tv_message));
        me.launcher.tap(Screen.dialog().findViewById(R.id.tv_single));

        me.launcher.tap(cash.findViewById(R.id.btn_cash_in));
        Activity cashIn = me.launcher.untilShown("com.lantazo.ringagent.activities.AgentPaymentActivity", 10000);
        TextView total = cashIn.findViewById(R.id.total_amount_text);
        // 2500 - 600 = 1900, so the cash-out is already booked when cash-in opens.
        me.launcher.until("the balance less the cash-out", 10000, () -> total.getText().toString().equals("1,900.00 BDT"));
        me.launcher.until("the gateways", 10000, () -> Screen.shown(cashIn.findViewById(R.id.payment_methods_rl)));
        RecyclerView gateways = cashIn.findViewById(R.id.payment_methods_rl);
        assertEquals("ShurjoPay", Screen.text(Screen.row(gateways, 0), R.id.gateway_name_tv));
        me.launcher.tap(Screen.row(gateways, 0).findViewById(R.id.card_view));
        Activity deposits = me.launcher.untilShown("com.lantazo.ringagent.activities.AgentWalletPurchaseActivity", 10000);
        RecyclerView products = deposits.findViewById(R.id.purchase_rate_recycler_view);
        // Waits for a second deposit row, the list shown and no dialog open before checking row 0.
        me.launcher.until("the deposits", 10000, () -> Screen.row(products, 1) != null && Screen.shown(products) && Screen.dialog() == null);
        assertEquals("1000.0 BDT", Screen.text(Screen.row(products, 0), R.id.coin_quantity_tv));
        // This is set before the tap, since tapping the deposit starts the charge.
        PaymentActivity.payNextRequestedForTest(); // the gateway reports the transaction it is asked to charge paid
        me.launcher.tap(Screen.row(products, 0).findViewById(R.id.coin_quantity_tv));
        // This wait is the longest because the deposit passes through the payment activity and
        // back before the message appears.
        me.launcher.until("the payment received", 20000, () -> Screen.dialog() != null
                && "Your payment is received.".equals(Screen.text(Screen.dialog().getWindow().getDecorView(), R.id.tv_message)));
        me.launcher.tap(Screen.dialog().findViewById(R.id.tv_single));
        // Dismissing the message returns to the cash balance screen; the balance view found
        // earlier in it is polled again below.
        me.launcher.untilShown("com.lantazo.ringagent.activities.CashBalanceHomeActivity", 10000);
        // 1900 + 1000 = 2900 once the deposit lands.
        me.launcher.until("the deposit on the balance", 10000, () -> balance.getText().toString().equals("2,900.00 BDT"));

        me.launcher.tap(cash.findViewById(R.id.account_summary_rl));
        Activity summary = me.launcher.untilShown("com.lantazo.ringagent.activities.AgentSummaryActivity", 10000);
        RecyclerView rows = summary.findViewById(R.id.summary_list);
        // Polls until a fourth row (index 3) exists and the list is shown, before reading rows 1
        // and 2.
        me.launcher.until("the bookings in the summary", 10000, () -> Screen.row(rows, 3) != null && Screen.shown(rows));
        assertEquals("1000.0 BDT", Screen.text(Screen.row(rows, 1), R.id.account_summary_amount_tv));
        // The cash-out shows as -600.0 in the from column, while its amount column is unsigned at
        // 600.0 BDT.
        assertEquals("-600.0", Screen.text(Screen.row(rows, 2), R.id.account_summary_from_tv));
        assertEquals("600.0 BDT", Screen.text(Screen.row(rows, 2), R.id.account_summary_amount_tv));
    }
}
