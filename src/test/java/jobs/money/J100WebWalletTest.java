package jobs.money;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.lantazo.ringagent.R;
import com.lantazo.wallet.RingPayMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J100: the web wallet page opens in the screen's WebView (the page itself is on the web, which
 * this machine does not reach: the test stops at the WebView being given the page).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J100WebWalletTest {
    @Rule
    public SignedIn me = new SignedIn("J100");

    @Test
    public void webWalletPageIsLoaded() throws Exception {
        // the screen has no caller in the program: started as its own intent would
        me.home.startActivity(new Intent(me.home, RingPayMainActivity.class));
        Activity page = me.launcher.untilShown(RingPayMainActivity.class.getName(), 10000);
        WebView web = page.findViewById(R.id.ringpay_webview);
        assertEquals(RingPayMainActivity.PAGE_URL, shadowOf(web).getLastLoadedUrl());
        assertEquals(true, web.getSettings().getJavaScriptEnabled());
    }
}
