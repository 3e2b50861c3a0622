package jobs.money;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.sm.shurjopaysdk.payment.PaymentActivity;

import org.robolectric.RuntimeEnvironment;

import start.SignedIn;

/**
 * The check-out as the user does it, for the order tests: from the store tab's floating menu to
 * the shopping cart, the delivery address (first saved without its postcode, which the form
 * refuses), the order and the payment through ShurjoPay, which the test reports paid.
 */
final class Checkout {
    private Checkout() {
    }

    /** Checks out the cart holding these products; returns the order's id. */
    static String cartToPaidOrder(SignedIn me, String... products) throws Exception {
        return pay(me, cartToPayment(me, products));
    }

    /** Checks out the cart holding these products to the order's payment screen. */
    static Activity cartToPayment(SignedIn me, String... products) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Screens.storeTab(me);
        Screens.menu(me, me.home, R.id.floating_action_menu_add_to_cart);
        Activity cart = me.launcher.untilShown("com.lantazo.ringMarketPlace.shoppingCart.presentation.ShoppingCartListActivity", 10000);
        for (String product : products)
            me.launcher.until("the cart's " + product, 10000, () -> Screens.text(cart.getWindow().getDecorView(), R.id.item_title, product) != null);
        me.launcher.tap(cart.findViewById(R.id.cart_buy_btn));

        Activity shipping = me.launcher.untilShown("com.lantazo.ringMarketPlace.buy.presentation.MarketPackageShippingActivity", 10000);
        me.launcher.tap(shipping.findViewById(R.id.change_address_btn));
        Activity address = me.launcher.untilShown("com.lantazo.ringMarketPlace.buy.presentation.MarketShippingAddressActivity", 10000);
        int[] fields = {R.id.edt_contact_name, R.id.mobile_no, R.id.edt_email_address, R.id.street_address, R.id.city};
        String[] values = {"Rahim Uddin", "1711000000", "rahim@example.com", "12 Lake Road", "Dhaka"};
        for (int i = 0; i < fields.length; i++)
            me.launcher.type(address.findViewById(fields[i]), values[i]);
        me.launcher.tap(address.findViewById(R.id.save_address_btn));
        EditText postcode = address.findViewById(R.id.zip_postal_code);
        assertEquals("required", String.valueOf(postcode.getError()));
        me.launcher.type(postcode, "1212");
        me.launcher.tap(address.findViewById(R.id.save_address_btn));
        me.launcher.untilShown(shipping.getClass().getName(), 10000);
        me.launcher.until("the order button", 10000, () -> shipping.findViewById(R.id.place_order_btn).isEnabled());
        me.launcher.tap(shipping.findViewById(R.id.place_order_btn));

        return me.launcher.untilShown("com.lantazo.ringMarketPlace.buy.presentation.MarketPaymentActivity", 10000);
    }

    /** The order's id on its payment screen. */
    static String orderId(Activity payment) {
        return ((com.lantazo.ringMarketPlace.barcode.OrderSummary) payment.getIntent()
                .getSerializableExtra(com.lantazo.ringMarketPlace.barcode.OrderSummary.class.getName())).getOrderId();
    }

    /** Taps ShurjoPay on the payment screen once it lists the gateways. */
    static void shurjoPay(SignedIn me, Activity payment) throws Exception {
        RecyclerView methods = payment.findViewById(R.id.payment_methods_rl);
        me.launcher.until("the gateways", 10000, () -> methods.getChildCount() > 0);
        View shurjoPay = methods.getChildAt(0);
        me.launcher.tap(shurjoPay.findViewById(R.id.card_view) != null ? shurjoPay.findViewById(R.id.card_view) : shurjoPay);
    }

    /** Pays the order of the payment screen through ShurjoPay, which the test reports paid; returns the order's id. */
    static String pay(SignedIn me, Activity payment) throws Exception {
        String orderId = orderId(payment);
        // the gateway's own screens are outside this machine: its SDK stand-in reports the transaction it is asked to charge paid
        PaymentActivity.payNextRequestedForTest();
        shurjoPay(me, payment);
        me.launcher.tap(Screens.dialog(me, "Your payment is received.").findViewById(R.id.tv_single));
        me.launcher.untilShown("com.lantazo.ringMarketPlace.myorder.MyOrdersActivity", 15000);
        return orderId;
    }
}
