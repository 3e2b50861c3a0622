package jobs.money;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.zxing.Result;
import com.lantazo.newsfeed.timer.TickScheduler;
import com.lantazo.ringMarketPlace.presentation.BarcodeScanningActivity;
import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.MarketHandlers;
import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J116: as a seller, a buyer's code that is no account (the server finds no such user) leaves the
 * scanner open and scanning again, with its timer for the typed-code dialog running.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J116WrongBuyerCodeTest {
    private String phone;

    @Rule
    public SignedIn me = new SignedIn("J116") {
        @Override
        protected void before() throws Throwable {
            account();
            MarketHandlers.operatorSeller(server, MoneyHandlers.utIdOf(server, ringId));
            phone = MarketHandlers.operatorProduct(server, "Phones", "Gadget Shop", "Walton X1", 15000, 5);
            signIn();
        }
    };

    @Test
    public void scannerResumesAfterWrongBuyerCode() throws Exception {
        Screens.storeTab(me);
        Screens.menu(me, me.home, R.id.floating_action_menu_scan_with_camera);
        scan(phone);
        Activity scanned = me.launcher.untilShown("com.lantazo.ringMarketPlace.presentation.ScannedProductsActivity", 10000);
        me.launcher.until("the scanned product", 10000, () -> Screens.text(scanned.getWindow().getDecorView(), 0, "Walton X1") != null);
        me.launcher.tap(scanned.findViewById(R.id.scan_buyer));
        BarcodeScanningActivity scanner = scan("99999999");
        me.launcher.until("the scanner scanning again", 10000, () -> TickScheduler.isStarted(scanner));
        assertEquals(scanner, me.launcher.current());
    }

    /** The scanner in front is handed the text its camera would have decoded. */
    private BarcodeScanningActivity scan(String text) throws Exception {
        BarcodeScanningActivity scanner = me.launcher.untilShown(BarcodeScanningActivity.class.getName(), 10000);
        scanner.handleResult(new Result(text, null, null, null));
        return scanner;
    }
}
