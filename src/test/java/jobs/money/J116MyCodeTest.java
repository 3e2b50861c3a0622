package jobs.money;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lantazo.ringMarketPlace.presentation.BarcodeScanningActivity;
import com.lantazo.ringagent.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import server.MarketHandlers;
import server.MoneyHandlers;
import server.PaymentGateways;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J116: the agent's own code reads as the user's ID; scanned, a buyer's profile code opens the
 * buyer's profile, a product's code its details and a wrong code says it is invalid; as a seller,
 * the scanned product is handed over to the scanned buyer, whose paid order is then on its way.
 * The camera is outside this machine: the tests hand the scanner the text it would have decoded.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J116MyCodeTest {
    private Party nadia;
    private String phone;

    @Rule
    public SignedIn me = new SignedIn("J116") {
        @Override
        protected void before() throws Throwable {
            account();
            // the operator made this account a seller before it signs in (4124 at Home's start)
            MarketHandlers.operatorSeller(server, MoneyHandlers.utIdOf(server, ringId));
            phone = MarketHandlers.operatorProduct(server, "Phones", "Gadget Shop", "Walton X1", 15000, 5);
            MarketHandlers.operatorProduct(server, "Phones", "Gadget Shop", "Symphony Z9", 9000, 5);
            nadia = Party.join(server, "Nadia Buyer");
            paidOrder(nadia, phone);
            signIn();
        }

        @Override
        protected void after() {
            super.after();
            if (nadia != null)
                nadia.close();
        }
    };

    @Test
    public void codesScanned() throws Exception {
        // the agent dashboard's QR card
        me.launcher.until("the QR card shown", 15000, () -> {
            RecyclerView dashboard = me.home.findViewById(R.id.recycleview_dashboard_list);
            if (dashboard != null)
                dashboard.scrollBy(0, 600); // the user scrolls down to the card
            View card = me.home.findViewById(R.id.card_qr_code);
            return card != null && card.isShown() && card.getGlobalVisibleRect(new android.graphics.Rect());
        });
        // the dashboard redraws its rows as its counts arrive: the user taps the card again if a redraw took the tap
        me.launcher.until("my code", 15000, () -> {
            try {
                if (me.launcher.current() == me.home)
                    me.launcher.tap(me.home.findViewById(R.id.card_qr_code));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return me.launcher.current().getClass().getSimpleName().equals("MyCodeActivity");
        });
        Activity code = me.launcher.current();
        ImageView image = code.findViewById(R.id.barcode_iv);
        me.launcher.until("the QR code", 10000, () -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(me.ringId.substring(me.ringId.length() - 8), read(((BitmapDrawable) image.getDrawable()).getBitmap()));

        // a buyer's profile code
        me.launcher.tap(code.findViewById(R.id.scan_code));
        scan(nadia.ringId.substring(nadia.ringId.length() - 8));
        View profile = me.launcher.untilShown("com.lantazo.ring.profile.ui.NewProfileRecycle", 10000).getWindow().getDecorView();
        me.launcher.until("the buyer's profile", 10000, () -> Screens.text(profile, 0, "Nadia Buyer") != null);
        me.launcher.current().onBackPressed(); // the system back key
        me.launcher.tap(me.launcher.untilShown(code.getClass().getName(), 10000).findViewById(R.id.actionbar_back_selectionIV));

        // a product's code, then a wrong one, from the store tab's scan
        Screens.storeTab(me);
        me.launcher.tap(me.home.findViewById(R.id.linear_scan));
        scan(MarketHandlers.productNamed(me.server, "Symphony Z9"));
        Activity details = me.launcher.untilShown("com.lantazo.ringMarketPlace.productDetail.view.MarketProductDetailsActivity", 10000);
        me.launcher.until("the product", 10000, () -> Screens.text(details.getWindow().getDecorView(), R.id.product_name, "Symphony Z9") != null);
        me.launcher.tap(details.findViewById(R.id.toolbar_back));
        me.launcher.untilShown("com.lantazo.ringme.HomeActivity", 10000);
        me.launcher.tap(me.home.findViewById(R.id.linear_scan));
        scan("P1");
        me.launcher.untilShown("com.lantazo.ringme.HomeActivity", 10000);
        assertEquals("Invalid product", ShadowToast.getTextOfLatestToast());

        // as a seller: the product, then the buyer, then the hand-over
        Screens.menu(me, me.home, R.id.floating_action_menu_scan_with_camera);
        scan(phone);
        Activity scanned = me.launcher.untilShown("com.lantazo.ringMarketPlace.presentation.ScannedProductsActivity", 10000);
        me.launcher.until("the scanned product", 10000, () -> Screens.text(scanned.getWindow().getDecorView(), 0, "Walton X1") != null);
        me.launcher.tap(scanned.findViewById(R.id.scan_buyer));
        scan(nadia.ringId.substring(nadia.ringId.length() - 8));
        Activity buyer = me.launcher.untilShown("com.lantazo.ringMarketPlace.presentation.BuyerProductDetailsActivity", 10000);
        assertEquals("Nadia Buyer", ((TextView) buyer.findViewById(R.id.profile_full_name)).getText().toString());
        me.launcher.tap(buyer.findViewById(R.id.confirm_btn));
        me.launcher.until("the hand-over", 10000, () -> "1 order(s) handed over to Nadia Buyer.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.singletonList("on_shipment"), MarketHandlers.orderStatuses(me.server, nadia.utId));
    }

    /** The scanner in front is handed the text its camera would have decoded. */
    private void scan(String text) throws Exception {
        BarcodeScanningActivity scanner = me.launcher.untilShown(BarcodeScanningActivity.class.getName(), 10000);
        scanner.handleResult(new Result(text, null, null, null));
    }

    private static String read(Bitmap qr) throws Exception {
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    }

    /** A buyer's paid order of a product, as the buyer's app makes it (4125, 4128, 4075, 4142) and the gateway reports it paid (570). */
    private static void paidOrder(Party buyer, String product) throws Exception {
        buyer.call(4125, new JSONObject().put("prodId", product).put("qntity", 1));
        JSONArray items = buyer.call(4128, new JSONObject()).getJSONArray("items");
        buyer.call(4075, new JSONObject().put("addr", new JSONObject().put("cName", buyer.name).put("mbl", "1711000001").put("cty", "Dhaka")));
        String order = buyer.call(4142, new JSONObject().put("ids", new JSONArray().put("" + items.getJSONObject(0).getInt("item_id"))))
                .getJSONArray("items").getJSONObject(0).getString("order_id");
        PaymentGateways.reportPaid("V" + order, order, 15000);
        buyer.call(570, new JSONObject().put("valId", "V" + order));
    }
}
