package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import androidx.viewpager.widget.ViewPager;

import com.lantazo.ringagent.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J061: offline, the chat tab's Stickers tool still opens the sticker market on the user's own
 * sets (the "my sticker" tab), though the market's catalogue cannot be fetched.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J061MyStickersOfflineTest {
    private final SignedIn me = new SignedIn("J061");

    @After
    public void stop() throws Exception {
        me.stop();
    }

    @Test
    public void ownSetsShownOffline() throws Exception {
        me.signIn();
        Screen.chatTab(me);
        ConnectivityManager cm = (ConnectivityManager) me.home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Screen.chatTool(me, me.home.getString(R.string.ring_stickers));
        Activity market = me.launcher.untilShown("com.lantazo.stickermarket.activity.StickerMarketActivity", 10000);
        assertEquals("the my sticker tab", 3, ((ViewPager) market.findViewById(R.id.sticker_pager)).getCurrentItem());
    }
}
