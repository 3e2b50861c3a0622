package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lantazo.imsdk.Chat;
import com.lantazo.messenger.customview.StickerCategoryAdapter;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.friends.UserHelper;
import server.FrameClient;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J062: pick a sticker while chatting. A publisher has two sticker sets on the market; in a
 * conversation the user opens the sticker panel, goes to the market from it (more), downloads both
 * sets, comes back, picks the second set's tab in the panel and taps its first sticker, shown whole;
 * the friend's client gets a sticker message (type 6) naming that sticker of the set (7701).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J062SendStickerTest {
    private final SignedIn me = new SignedIn("J062S");
    private Friend friend;

    @After
    public void stop() throws Exception {
        me.stop(friend);
    }

    @Test
    public void sendStickerFromDownloadedSet() throws Exception {
        me.signIn();
        int cats, dogs;
        try (FrameClient publisher = new FrameClient(me.server)) {
            cats = publisher.http(me.server.baseUrl() + "stmapi/ringmarket/publish", "name", "Market Cats",
                    "images", "cat1.png,cat2.png").getInt("sCtId");
            dogs = publisher.http(me.server.baseUrl() + "stmapi/ringmarket/publish", "name", "Market Dogs",
                    "images", "dog1.png,dog2.png").getInt("sCtId");
        }
        friend = Friend.join(me.server, "Nadia Rahman");
        ViewGroup logs = Screen.chatTab(me);
        friend.say(UserHelper.getInstance(me.home).getUserTableId(), "The stock came in");
        me.launcher.until("the conversation", 10000, () -> Screen.shows(logs, "The stock came in"));
        Screen.tapRow(me, logs, "Nadia Rahman");

        FragmentActivity chat = me.launcher.untilShown("com.lantazo.messenger.activity.SingleFriendChatActivity", 10000);
        me.launcher.tap(chat.findViewById(R.id.image_view_sticker));
        me.launcher.until("the sticker panel", 10000, () -> Screen.fragmentView(chat, "app.chat.StickerFragment") != null);
        me.launcher.tap(Screen.fragmentView(chat, "app.chat.StickerFragment").findViewById(R.id.more_emoticon));
        Activity market = me.launcher.untilShown("com.lantazo.stickermarket.activity.StickerMarketActivity", 10000);
        for (int i = 0; i < 2; i++) {
            int n = i;
            me.launcher.until("the sets in the market", 10000, () -> J061StickerMarketTest.firstSticker(market) != null);
            RecyclerView row = (RecyclerView) J061StickerMarketTest.firstSticker(market).getParent();
            row.scrollToPosition(n); // the user swipes the row of new sets to the set, where it is not wholly in view
            me.launcher.until("the set in view", 10000, () -> row.findViewHolderForAdapterPosition(n) != null
                    && row.findViewHolderForAdapterPosition(n).itemView.getLeft() >= 0
                    && row.findViewHolderForAdapterPosition(n).itemView.getRight() <= row.getWidth());
            me.launcher.tap(row.findViewHolderForAdapterPosition(n).itemView);
            Activity single = me.launcher.untilShown("com.lantazo.stickermarket.activity.SingleStickerActivity", 10000);
            me.launcher.tap(single.findViewById(R.id.bt_buy));
            NotificationManager nm = (NotificationManager) single.getSystemService(Context.NOTIFICATION_SERVICE);
            me.launcher.until("download complete", 10000, () -> (downloaded(single, nm, cats) ? 1 : 0) + (downloaded(single, nm, dogs) ? 1 : 0) == n + 1);
            single.onBackPressed();
            me.launcher.untilShown("com.lantazo.stickermarket.activity.StickerMarketActivity", 10000);
        }
        market.onBackPressed();
        me.launcher.untilShown("com.lantazo.messenger.activity.SingleFriendChatActivity", 10000);
        me.launcher.tap(chat.findViewById(R.id.image_view_sticker));
        me.launcher.until("the sticker panel again", 10000, () -> Screen.fragmentView(chat, "app.chat.StickerFragment") != null
                && Screen.fragmentView(chat, "app.chat.StickerFragment").isAttachedToWindow());
        View panel = Screen.fragmentView(chat, "app.chat.StickerFragment");

        // the bar holds a tab per downloaded set, in the order of the pager's pages
        ViewGroup tabs = panel.findViewById(R.id.emoticonHznLayout);
        ViewPager pager = panel.findViewById(R.id.view_pager_sticker);
        me.launcher.until("both sets' tabs", 10000, () -> tabs.getChildCount() == 2 && pager.getAdapter() != null);
        int second = ((StickerCategoryAdapter) pager.getAdapter()).getCategoryId(0) == dogs ? 0 : 1;
        me.launcher.tap(tabs.getChildAt(second));
        me.launcher.until("the second set's stickers in view", 10000, () -> Screen.drawn(chat.getWindow().getDecorView())
                && firstStickerOf(panel, dogs) != null && inView(pager, firstStickerOf(panel, dogs)));
        me.launcher.screenshot(chat, "stickers");
        me.launcher.tap(firstStickerOf(panel, dogs));
        JSONObject[] got = new JSONObject[1];
        me.launcher.until("the sticker at Nadia's", 10000, () -> (got[0] = friend.heard(Chat.ACTION_FRIEND_CHAT)) != null);
        assertEquals(6, got[0].getInt("mt"));
        // a sticker is named by publisher / set / image (without the extension)
        assertTrue(got[0].getString("msg"), got[0].getString("msg").matches("1/" + dogs + "/dog[12]"));
    }

    private static boolean downloaded(Activity a, NotificationManager nm, int set) {
        return shadowOf(nm).getNotification(set) != null && a.getString(R.string.sticker_download_complete)
                .equals(String.valueOf(shadowOf(nm).getNotification(set).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    /** Whether the view lies whole within the pager's shown part. */
    private static boolean inView(View pager, View v) {
        Rect shown = new Rect(), whole = new Rect();
        pager.getGlobalVisibleRect(shown);
        v.getGlobalVisibleRect(whole);
        return shown.contains(whole) && whole.width() == v.getWidth() && whole.height() == v.getHeight();
    }

    /** The first sticker on the panel's page of this set, once shown. */
    private static View firstStickerOf(View panel, int set) {
        ViewGroup pager = panel.findViewById(R.id.view_pager_sticker);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (Integer.valueOf(set).equals(pager.getChildAt(i).getTag())) {
                ViewGroup list = pager.getChildAt(i).findViewById(R.id.rv_sticker_image);
                if (list != null && list.getVisibility() == View.VISIBLE && list.getChildCount() > 0)
                    return list.getChildAt(0).hasOnClickListeners() || !(list.getChildAt(0) instanceof ViewGroup) ? list.getChildAt(0)
                            : firstClickable((ViewGroup) list.getChildAt(0));
            }
        return null;
    }

    private static View firstClickable(ViewGroup v) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View c = v.getChildAt(i);
            if (c.hasOnClickListeners())
                return c;
            if (c instanceof ViewGroup && firstClickable((ViewGroup) c) != null)
                return firstClickable((ViewGroup) c);
        }
        return null;
    }
}
