package jobs.money;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.wallet.EasyWalletActivity;
import com.lantazo.wallet.RingbitTransferActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/** J099: the bit wallet shows the ledger's bits, and bits sent to another account move between the ledgers. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J099BitWalletTest {
    @Rule
    public SignedIn me = new SignedIn("J099");

    @Test
    public void bitsShownAndSent() throws Exception {
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        MoneyHandlers.operatorCredit(me.server, utId, MoneyHandlers.BIT, 75);
        try (Party bob = Party.join(me.server, "Bob Bits")) {
            EasyWalletActivity.startActivity(me.home);
            Activity wallet = me.launcher.untilShown(EasyWalletActivity.class.getName(), 10000);
            TextView owned = wallet.findViewById(R.id.abwm_cc_holder).findViewById(R.id.ccdv_owned_ammount_TV);
            me.launcher.until("the bits", 10000, () -> owned.getText().toString().equals("75.00"));

            RingbitTransferActivity.startActivity(wallet, null);
            Activity transfer = me.launcher.untilShown(RingbitTransferActivity.class.getName(), 10000);
            transfer.findViewById(R.id.edt_txt_ringid).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            Activity search = me.launcher.untilShown("com.lantazo.wallet.ReferrerSearchActivity", 10000);
            ((EditText) search.findViewById(R.id.searchEt)).setText("Bob");
            RecyclerView found = search.findViewById(R.id.add_contact_recyclerview);
            me.launcher.until("Bob found", 10000, () -> found.getChildCount() > 0);
            found.getChildAt(0).findViewById(R.id.friend_visible_layout).performClick();
            me.launcher.untilShown(RingbitTransferActivity.class.getName(), 10000);
            ((EditText) transfer.findViewById(R.id.edt_txt_transfer_amount)).setText("30");
            transfer.findViewById(R.id.btn_send_gold_coin).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_turn_on).performClick();
            me.launcher.until("the bits sent", 10000, () -> MoneyHandlers.balance(me.server, bob.utId, MoneyHandlers.BIT) == 30);
            assertEquals(45, MoneyHandlers.balance(me.server, utId, MoneyHandlers.BIT), 0);
        }
    }
}
