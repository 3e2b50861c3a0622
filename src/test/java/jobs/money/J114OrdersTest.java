package jobs.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringMarketPlace.barcode.MarketOrder;
import com.lantazo.ringMarketPlace.myorder.adapter.OrderListAdapter2;
import com.lantazo.ringMarketPlace.myorder.model.OrderCostCalculator;
import com.lantazo.ringagent.R;
import com.sm.shurjopaysdk.payment.PaymentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import server.AgentHandlers;
import server.MarketHandlers;
import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J114: an order of two books, unpaid at the gateway and paid later from My Orders (Pay now),
 * followed in My Orders: its date, the delivery address set
 * (first without a last name, which the form refuses), shipped by the seller's side through a
 * delivering agent whom the buyer contacts, its receipt confirmed (first with nothing ticked) and a
 * product rated.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J114OrdersTest {
    @Rule
    public SignedIn me = new SignedIn("J114");

    @Test
    public void orderFollowedToFeedback() throws Exception {
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        AgentHandlers.area(me.server, "Dhaka", "Mirpur");
        MarketHandlers.operatorProduct(me.server, "Books", "Book Corner", "Gitanjali", 300, 9);
        MarketHandlers.operatorProduct(me.server, "Books", "Book Corner", "Sonar Tori", 250, 9);
        Activity book = Screens.product(me, "Books", "Gitanjali");
        Screens.addToCart(me, book, 0);
        me.launcher.tap(book.findViewById(R.id.toolbar_back));
        Activity list = me.launcher.untilShown("com.lantazo.ringMarketPlace.presentation.NewMarketHomeActivity", 10000);
        Screens.addToCart(me, Screens.pick(me, list, "Sonar Tori"), 0);
        me.launcher.tap(me.launcher.current().findViewById(R.id.toolbar_back));
        me.launcher.tap(me.launcher.untilShown(list.getClass().getName(), 10000).findViewById(R.id.toolbar_back));
        Activity payment = Checkout.cartToPayment(me, "Gitanjali", "Sonar Tori");
        String orderId = Checkout.orderId(payment);
        // the gateway answers unpaid; the order waits in My Orders, where the user pays it later
        Checkout.shurjoPay(me, payment);
        me.launcher.until("the unpaid answer", 10000, () -> me.launcher.shown.contains(PaymentActivity.class.getName()) && me.launcher.current() == payment);
        me.launcher.tap(payment.findViewById(R.id.actionbar_back_selection_img));
        me.launcher.tap(me.launcher.untilShown("com.lantazo.ringMarketPlace.shoppingCart.presentation.ShoppingCartListActivity", 10000)
                .findViewById(R.id.actionbar_back_selection_img));
        Screens.menu(me, me.launcher.untilShown(me.home.getClass().getName(), 10000), R.id.floating_action_menu_order_list);
        Activity unpaid = openOrder(me.launcher.untilShown("com.lantazo.ringMarketPlace.myorder.MyOrdersActivity", 10000), orderId);
        me.launcher.tap(button(unpaid, "Pay Now"));
        Checkout.pay(me, me.launcher.untilShown(payment.getClass().getName(), 10000));
        me.launcher.until("the order paid", 15000, () -> MarketHandlers.orderStatuses(me.server, utId).equals(Collections.singletonList("payment_complete")));

        // after the payment the app shows My Orders
        Activity orders = me.launcher.current();
        Activity details = openOrder(orders, orderId);
        // the shown order's costs: a new shipping cost moves its total and due amount
        OrderCostCalculator cost = ((MarketOrder) details.getIntent().getSerializableExtra(MarketOrder.class.getName())).getOrderCostSummary();
        float total = cost.getTotalCost();
        cost.setShippingCost(cost.getShippingCost() + 10);
        assertEquals(total + 10, cost.getTotalCost(), 0.01);
        assertEquals(total + 10 - cost.getCashbackBalaceDeduction(), cost.getDueAmount(), 0.01);
        // the order's product rows in My Orders, reset to none: the list is told they are gone
        OrderListAdapter2 rows = (OrderListAdapter2) ((RecyclerView) orders.findViewById(R.id.order_items_recycler)).getAdapter();
        int[] told = {rows.getItemCount()};
        rows.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() { told[0] = rows.getItemCount(); }
        });
        rows.addOrderItems(new ArrayList<>(), true);
        assertEquals(0, told[0]);
        View header = details.findViewById(R.id.order_details_recycleView);
        TextView date = header.findViewById(R.id.order_date);
        assertTrue(date.getText().toString(), date.getText().toString().matches(".* \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d [AP]M"));
        View action = button(details, "Set Delivery Address");

        me.launcher.tap(action);
        Activity address = me.launcher.untilShown("com.lantazo.ringMarketPlace.myorder.OrderAddressSetActivity", 10000);
        assertEquals("Rahim Uddin", ((EditText) address.findViewById(R.id.first_name_ET)).getText().toString());
        Screens.pickPlace(me, address.findViewById(R.id.city_name_ET), "Dhaka");
        Screens.pickPlace(me, address.findViewById(R.id.subdistrict_name_ET), "Mirpur");
        me.launcher.tap(address.findViewById(R.id.save_address_btn));
        EditText lastName = address.findViewById(R.id.last_name_ET);
        assertEquals("required", String.valueOf(lastName.getError()));
        me.launcher.type(lastName, "Uddin");
        me.launcher.tap(address.findViewById(R.id.save_address_btn));
        me.launcher.tap(Screens.dialog(me, "The delivery address of order " + orderId + " is set.").findViewById(R.id.tv_single));
        me.launcher.untilShown(details.getClass().getName(), 10000);
        me.launcher.until("the order confirmed", 10000, () -> Screens.text(header, R.id.order_status, "ORDER CONFIRMED") != null);

        // the seller's side hands the order to a delivering agent
        try (Party karim = Party.join(me.server, "Karim Courier")) {
            assertTrue(MarketHandlers.operatorShipOrder(me.server, orderId, karim.utId));
            me.launcher.tap(details.findViewById(R.id.back_btn));
            details = openOrder(me.launcher.untilShown(orders.getClass().getName(), 10000), orderId);
            View agent = details.findViewById(R.id.order_details_recycleView).findViewById(R.id.agent_info);
            me.launcher.until("the delivering agent", 10000, agent::isShown);
            me.launcher.tap(agent);
            Activity info = me.launcher.untilShown("com.lantazo.ringMarketPlace.myorder.AgentInfoDetailActivity", 10000);
            me.launcher.until("the agent", 10000, () -> ((TextView) info.findViewById(R.id.order_by_name)).getText().toString().equals("Karim Courier"));
            me.launcher.tap(info.findViewById(R.id.btn_chat));
            me.launcher.until("the chat with the agent", 10000, () -> me.launcher.current() != info);
            me.launcher.current().onBackPressed(); // the system back key
            me.launcher.tap(me.launcher.untilShown(info.getClass().getName(), 10000).findViewById(R.id.actionbar_back_selectionIV));
        }

        me.launcher.tap(button(me.launcher.untilShown(details.getClass().getName(), 10000), "Confirm Product Received"));
        Activity confirm = me.launcher.untilShown("com.lantazo.ringMarketPlace.myorder.OrderConfirmActivity", 10000);
        me.launcher.tap(confirm.findViewById(R.id.confirm_btn));
        me.launcher.run(1000);
        assertEquals("on_shipment", MarketHandlers.orderStatuses(me.server, utId).get(0));
        me.launcher.tap(confirm.findViewById(R.id.product_selectAll));
        assertTrue(((CheckBox) confirm.findViewById(R.id.product_check_uncheck)).isChecked());
        me.launcher.tap(confirm.findViewById(R.id.confirm_btn));
        me.launcher.until("the receipt", 10000, () -> ("Thank you. The order " + orderId + " is received.").equals(ShadowToast.getTextOfLatestToast()));

        me.launcher.tap(button(me.launcher.untilShown(details.getClass().getName(), 10000), "Leave Feedback"));
        Activity feedback = me.launcher.untilShown("com.lantazo.ringMarketPlace.myorder.OrderFeedbackActivity", 10000);
        RecyclerView products = feedback.findViewById(R.id.feedback_recyclerView);
        me.launcher.until("the products", 10000, () -> products.getChildCount() == 2);
        me.launcher.tap(products.getChildAt(0).findViewById(R.id.rating_bar));
        assertTrue(((RatingBar) products.getChildAt(0).findViewById(R.id.rating_bar)).getRating() > 0);
        me.launcher.tap(products.getChildAt(0).findViewById(R.id.submitBtn));
        me.launcher.until("the rating", 10000, () -> "Thank you for your feedback.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the order's row in My Orders; returns its details screen. */
    private Activity openOrder(Activity orders, String orderId) throws Exception {
        View list = orders.findViewById(R.id.my_orders_RecycleView);
        me.launcher.until("the order " + orderId, 10000, () -> Screens.text(list, R.id.order_id, orderId) != null);
        me.launcher.tap(Screens.text(list, R.id.order_id, orderId));
        return me.launcher.untilShown("com.lantazo.ringMarketPlace.myorder.OrderDetailsActivity", 10000);
    }

    /** The order's action button in its details once it reads this. */
    private android.widget.Button button(Activity details, String text) throws Exception {
        View header = details.findViewById(R.id.order_details_recycleView);
        me.launcher.until("\"" + text + "\"", 10000, () -> {
            View b = header.findViewById(R.id.confirm_or_feedbackBtn);
            return b != null && b.isShown() && ((TextView) b).getText().toString().equals(text);
        });
        return header.findViewById(R.id.confirm_or_feedbackBtn);
    }
}
