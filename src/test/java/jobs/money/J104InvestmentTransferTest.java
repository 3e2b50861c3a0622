package jobs.money;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.investment.InvestmentHomeActivity;
import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/** J104: the older investment screen shows the units held, and units sent to another account move between the ledgers. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J104InvestmentTransferTest {
    @Rule
    public SignedIn me = new SignedIn("J104");

    @Test
    public void unitsShownAndSent() throws Exception {
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        MoneyHandlers.operatorCredit(me.server, utId, MoneyHandlers.INVESTMENT, 20, "Units bought earlier");
        try (Party bob = Party.join(me.server, "Bob Investor")) {
            InvestmentHomeActivity.startInvestmentActivity(me.home, "My investment", "");
            Activity home = me.launcher.untilShown(InvestmentHomeActivity.class.getName(), 10000);
            me.launcher.until("the units", 10000, () -> ((TextView) home.findViewById(R.id.txt_balance)).getText().toString().startsWith("20.00"));
            home.findViewById(R.id.btn_transfer).performClick();

            Activity transfer = me.launcher.untilShown("com.lantazo.investment.InvestmentTransferActivity", 10000);
            transfer.findViewById(R.id.edt_txt_ringid).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            Activity search = me.launcher.untilShown("com.lantazo.wallet.ReferrerSearchActivity", 10000);
            ((EditText) search.findViewById(R.id.searchEt)).setText("Bob");
            RecyclerView found = search.findViewById(R.id.add_contact_recyclerview);
            me.launcher.until("Bob found", 10000, () -> found.getChildCount() > 0);
            found.getChildAt(0).findViewById(R.id.friend_visible_layout).performClick();
            me.launcher.untilShown("com.lantazo.investment.InvestmentTransferActivity", 10000);
            ((EditText) transfer.findViewById(R.id.edt_txt_transfer_amount)).setText("5");
            transfer.findViewById(R.id.btn_send_investment).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_turn_on).performClick();
            me.launcher.until("the units sent", 10000, () -> MoneyHandlers.balance(me.server, bob.utId, MoneyHandlers.INVESTMENT) == 5);
            assertEquals(15, MoneyHandlers.balance(me.server, utId, MoneyHandlers.INVESTMENT), 0);
        }
    }
}
