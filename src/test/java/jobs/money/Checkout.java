package jobs.money;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringMarketPlace.shoppingCart.presentation.ShoppingCartListActivity;
import com.lantazo.ringagent.R;
import com.sm.shurjopaysdk.model.TransactionInfo;
import com.sm.shurjopaysdk.payment.PaymentActivity;

import org.robolectric.RuntimeEnvironment;

import start.SignedIn;

/**
 * The check-out as the user does it, for the order tests: from the shopping cart (filled over the
 * app's own 4125, as the add-to-cart screen sends it) through the delivery address and the order
 * to the payment through ShurjoPay, which the test reports paid.
 */
final class Checkout {
    private Checkout() {
    }

    static void cartToPaidOrder(SignedIn me, String productName) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        ShoppingCartListActivity.startActivity(me.home);
        Activity cart = me.launcher.untilShown(ShoppingCartListActivity.class.getName(), 10000);
        me.launcher.until("the cart", 10000, () -> Screens.text(cart.getWindow().getDecorView(), R.id.item_title, productName) != null);
        cart.findViewById(R.id.cart_buy_btn).performClick();

        Activity shipping = me.launcher.untilShown("com.lantazo.ringMarketPlace.buy.presentation.MarketPackageShippingActivity", 10000);
        shipping.findViewById(R.id.change_address_btn).performClick();
        Activity address = me.launcher.untilShown("com.lantazo.ringMarketPlace.buy.presentation.MarketShippingAddressActivity", 10000);
        int[] fields = {R.id.edt_contact_name, R.id.mobile_no, R.id.edt_email_address, R.id.street_address, R.id.city, R.id.zip_postal_code};
        String[] values = {"Rahim Uddin", "1711000000", "rahim@example.com", "12 Lake Road", "Dhaka", "1212"};
        for (int i = 0; i < fields.length; i++)
            ((EditText) address.findViewById(fields[i])).setText(values[i]);
        address.findViewById(R.id.save_address_btn).performClick();
        me.launcher.untilShown("com.lantazo.ringMarketPlace.buy.presentation.MarketPackageShippingActivity", 10000);
        me.launcher.until("the order button", 10000, () -> shipping.findViewById(R.id.place_order_btn).isEnabled());
        shipping.findViewById(R.id.place_order_btn).performClick();

        Activity payment = me.launcher.untilShown("com.lantazo.ringMarketPlace.buy.presentation.MarketPaymentActivity", 10000);
        RecyclerView methods = payment.findViewById(R.id.payment_methods_rl);
        me.launcher.until("the gateways", 10000, () -> methods.getChildCount() > 0);
        String orderId = ((com.lantazo.ringMarketPlace.barcode.OrderSummary) payment.getIntent()
                .getSerializableExtra(com.lantazo.ringMarketPlace.barcode.OrderSummary.class.getName())).getOrderId();
        PaymentActivity.payNextForTest(new TransactionInfo(orderId, 0));
        View shurjoPay = methods.getChildAt(0);
        (shurjoPay.findViewById(R.id.card_view) != null ? shurjoPay.findViewById(R.id.card_view) : shurjoPay).performClick();
    }
}
