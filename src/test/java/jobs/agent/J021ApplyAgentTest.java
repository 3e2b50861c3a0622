package jobs.agent;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.sm.shurjopaysdk.payment.PaymentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.AgentHandlers;
import server.BannerHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J021: the user, not an agent yet (509 status 0), opens the agent programme from the store's
 * banner (RingAgentHomeActivity), applies (AgentRegistrationActivity with
 * AgentRegistrationFragment: name, district and upazila from the 510 lists, area; 508), and sees
 * the next step (AgentFragment with the vote card, status 1); the server holds the application
 * with the chosen place. Then "Pay now" pays the programme's registration fee (509 "prdct", 526)
 * through ShurjoPay (reported paid by this test): the confirmation shows its message, and after its
 * OK the header marks the payment's step done (status 3); the fee is the security deposit. Paying
 * the fee again (the step still offers "Pay now") is refused with the server's message and books nothing.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J021ApplyAgentTest {
    private int[] pahartali;

    @Rule
    public SignedIn me = new SignedIn("J021") {
        @Override
        protected void before() throws Throwable {
            account();
            jobs.feed.Routes.ownPost(this);
            AgentHandlers.area(server, "Dhaka", "Mirpur");
            pahartali = AgentHandlers.area(server, "Chittagong", "Pahartali");
            AgentHandlers.fee(server, AgentHandlers.COUNTRYWIDE, "Registration fee", 1800);
            signIn();
        }
    };

    @Test
    public void applyForCountrywideAgent() throws Exception {
        BannerHandlers.operatorBanner(me.server, 3, 22, 0, "Become an agent", "");
        jobs.money.Wallet.banner(me);
        Activity programme = me.launcher.untilShown("com.lantazo.ring.agent.RingAgentHomeActivity", 10000);
        me.launcher.until("the apply card", 10000, () -> programme.findViewById(R.id.apply_for_agent).isShown());
        me.launcher.tap(programme.findViewById(R.id.apply_for_agent));

        Activity apply = me.launcher.untilShown("com.lantazo.ring.agent.AgentRegistrationActivity", 10000);
        me.launcher.until("the form", 10000, () -> apply.findViewById(R.id.register_btn) != null);
        me.launcher.type(apply.findViewById(R.id.name_ET), "Rahim Traders");
        Screen.pick(me.launcher, apply.findViewById(R.id.districtHolderLLayout), "Chittagong");
        Screen.pick(me.launcher, apply.findViewById(R.id.upazillaHolderLLayout), "Pahartali");
        me.launcher.type(apply.findViewById(R.id.zone_ET), "Station Road");
        me.launcher.screenshot(apply, "form");
        me.launcher.tap(apply.findViewById(R.id.register_btn));

        me.launcher.until("the next step", 10000, () -> apply.findViewById(R.id.vote_for_agent) != null
                && apply.findViewById(R.id.vote_for_agent).isShown());
        Object[] registered = AgentHandlers.registration(me.server, AgentHandlers.utIdOf(me.server, me.ringId), AgentHandlers.COUNTRYWIDE);
        assertEquals("Rahim Traders", registered[0]);
        assertEquals(pahartali[0], registered[1]);
        assertEquals(pahartali[1], registered[2]);
        assertEquals("Station Road", registered[3]);

        // the registration fee through the gateway (reported paid by this test), its confirmation and the step after it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // the step is shown again on the status's answer (509) that follows the application's (508)
        me.launcher.untilStill("the status answered", 10000, apply.getWindow().getDecorView(), () -> apply.findViewById(R.id.pay_now_btn).isAttachedToWindow());
        me.launcher.tap(Screen.reveal(me.launcher, apply.findViewById(R.id.pay_now_btn)));
        me.launcher.until("the gateways", 10000, () -> apply.findViewById(R.id.payment_methods_rl) != null && Screen.shown(apply.findViewById(R.id.payment_methods_rl)));
        RecyclerView gateways = apply.findViewById(R.id.payment_methods_rl);
        assertEquals("ShurjoPay", Screen.text(Screen.row(gateways, 0), R.id.gateway_name_tv));
        PaymentActivity.payNextRequestedForTest(); // the gateway reports the transaction it is asked to charge paid
        me.launcher.tap(Screen.reveal(me.launcher, Screen.row(gateways, 0).findViewById(R.id.card_view)));
        me.launcher.until("the payment received", 20000, () -> Screen.dialog() != null && Screen.shows(Screen.dialog().getWindow().getDecorView(), "Your payment is received."));
        me.launcher.onScreen(Screen.dialog().findViewById(R.id.tv_message));
        me.launcher.screenshot(apply, "paid");
        me.launcher.tap(Screen.dialog().findViewById(R.id.tv_single));
        // the payment's step is done (its circle shows the done picture, its title stays, its description goes), the votes come next
        ImageView paid = apply.findViewById(R.id.circleview_image_second);
        me.launcher.until("the payment's step done", 10000, () -> shadowOf(paid.getDrawable()).getCreatedFromResId() == R.drawable.nrb_agent_step_done);
        assertEquals(View.GONE, apply.findViewById(R.id.text_view_two).getVisibility());
        me.launcher.onScreen(paid);
        me.launcher.onScreen(apply.findViewById(R.id.text_view_second));
        me.launcher.onScreen(apply.findViewById(R.id.vote_for_agent));
        me.launcher.screenshot(apply, "next step");
        long utId = AgentHandlers.utIdOf(me.server, me.ringId);
        assertEquals(1800, AgentHandlers.security(me.server, utId, AgentHandlers.COUNTRYWIDE), 0.001);

        // the step still offers "Pay now" (the button hides only on its own tap): paying the fee again is refused
        // (526) before the gateway opens, with the server's message, and books nothing
        me.launcher.untilStill("the paid step shown", 10000, apply.getWindow().getDecorView(),
                () -> apply.findViewById(R.id.pay_now_btn) != null && apply.findViewById(R.id.pay_now_btn).isAttachedToWindow());
        me.launcher.tap(Screen.reveal(me.launcher, apply.findViewById(R.id.pay_now_btn)));
        me.launcher.until("the gateways again", 10000, () -> apply.findViewById(R.id.payment_methods_rl) != null && Screen.shown(apply.findViewById(R.id.payment_methods_rl)));
        RecyclerView again = apply.findViewById(R.id.payment_methods_rl);
        me.launcher.tap(Screen.reveal(me.launcher, Screen.row(again, 0).findViewById(R.id.card_view)));
        me.launcher.until("the refusal", 20000, () -> Screen.dialog() != null && Screen.shows(Screen.dialog().getWindow().getDecorView(), "Your registration fee is paid already."));
        me.launcher.onScreen(Screen.dialog().findViewById(R.id.tv_message));
        me.launcher.screenshot(apply, "paid again");
        assertEquals("the refusal shows once", 1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && Screen.shows(d.getWindow().getDecorView(), "Your registration fee is paid already.")).count());
        assertEquals(1800, AgentHandlers.security(me.server, utId, AgentHandlers.COUNTRYWIDE), 0.001);
        assertEquals(3, AgentHandlers.status(me.server, utId, AgentHandlers.COUNTRYWIDE));
    }
}
