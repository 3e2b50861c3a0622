package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lantazo.ringagent.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.FrameClient;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J061: the sticker market. A publisher puts a sticker set on the market (stand-in HTTP); the user
 * opens the market with the chat tab's Stickers tool (on its own sets), goes to the home tab, taps the set there, downloads it
 * (its image list and files over HTTP; "download complete" is notified and the button turns to
 * remove), then removes it again, and downloads it once more from its collection (category tab),
 * whose screen then rebuilds its banner. The set's category art, asked for before the set was on the
 * market (a failed request), is still written by the download.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J061StickerMarketTest {
    private final SignedIn me = new SignedIn("J061");

    @After
    public void stop() throws Exception {
        me.stop();
    }

    @Test
    public void downloadAndRemoveSet() throws Exception {
        me.signIn();
        // the set's category art asked for before the set is on the market (HTTP 404) leaves no file
        java.io.File art = new java.io.File(app.chat.ChatUtils.getStickerCatPath(me.home), "100_ca.png");
        categoryArt(100);
        assertFalse("no category art after a failed request", art.exists());
        int set;
        try (FrameClient publisher = new FrameClient(me.server)) {
            set = publisher.http(me.server.baseUrl() + "stmapi/ringmarket/publish", "name", "Market Cats",
                    "images", "cat1.png,cat2.png,cat3.png").getInt("sCtId");
        }
        assertEquals(100, set);
        Screen.chatTab(me);
        Screen.chatTool(me, me.home.getString(R.string.ring_stickers));
        Activity market = me.launcher.untilShown("com.lantazo.stickermarket.activity.StickerMarketActivity", 10000);
        // the tool opens the user's own sets (once the market has loaded); the market's sets are on its home tab
        com.google.android.material.tabs.TabLayout tabs = market.findViewById(R.id.tabs);
        me.launcher.until("the set on the home page", 10000, () -> firstSticker(market) != null && tabs.getSelectedTabPosition() == 3);
        me.launcher.tap(tabs.getTabAt(0).view);
        me.launcher.until("the home page in place", 10000, () -> Screen.drawn(market.getWindow().getDecorView())
                && Screen.fragmentView((androidx.fragment.app.FragmentActivity) market, "app.sticker.ui2.CategoryStickerFragment").getLeft()
                == market.findViewById(R.id.sticker_pager).getScrollX());
        me.launcher.tap(firstSticker(market));

        Activity single = me.launcher.untilShown("com.lantazo.stickermarket.activity.SingleStickerActivity", 10000);
        assertEquals("Market Cats", ((TextView) single.findViewById(R.id.sticker_name_tv)).getText().toString());
        Button button = single.findViewById(R.id.bt_buy);
        assertEquals(single.getString(R.string.sticker_not_download), button.getText().toString());
        me.launcher.tap(button);
        NotificationManager nm = (NotificationManager) single.getSystemService(Context.NOTIFICATION_SERVICE);
        String complete = single.getString(R.string.sticker_download_complete);
        me.launcher.until("download complete", 10000, () -> {
            Notification n = shadowOf(nm).getNotification(set);
            return n != null && complete.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        });
        assertEquals(single.getString(R.string.sticker_remove), button.getText().toString());
        assertTrue("the download writes the category art", art.length() > 0);

        me.launcher.tap(button);
        assertEquals(single.getString(R.string.sticker_not_download), button.getText().toString());

        // the set's collection (category tab, "See all"): a download there refreshes the screen, its banner pages rebuilt
        single.onBackPressed(); // the system back key
        me.launcher.untilShown(market.getClass().getName(), 10000);
        me.launcher.tap(tabs.getTabAt(1).view);
        View cat = Screen.fragmentView((androidx.fragment.app.FragmentActivity) market, "app.sticker.ui2.CollectionStickerFragment");
        me.launcher.untilStill("the collection row", 10000, cat, () -> cat.getLeft() == market.findViewById(R.id.sticker_pager).getScrollX());
        me.launcher.tap(cat.findViewById(R.id.re_sticker_info));
        Activity collection = me.launcher.untilShown("com.lantazo.stickermarket.activity.CollectionStickerActivity", 10000);
        ViewGroup rows = collection.findViewById(R.id.rv_sticker);
        me.launcher.untilStill("the set's row", 10000, rows, () -> rows.getChildCount() == 1);
        androidx.viewpager.widget.ViewPager banner = collection.findViewById(R.id.pager);
        Object first = banner.getAdapter();
        me.launcher.tap(rows.getChildAt(0).findViewById(R.id.bt_buy));
        me.launcher.until("the row shows the download", 10000, () -> app.sticker.StickerDownloadStatus.DOWNLODED.toString()
                .equals(((TextView) rows.getChildAt(0).findViewById(R.id.tv_price)).getText().toString()));
        assertTrue("the banner is rebuilt with one page", banner.getAdapter() != first && banner.getChildCount() == 1);
    }

    /** StickerDownloader's fetch of a set's category art (ca.png), as a download runs it. */
    static void categoryArt(int setId) throws Exception {
        app.sticker.StickerCategory category = new app.sticker.StickerCategory();
        category.setsClId(1);
        category.setsCtId(setId);
        Class<?> task = Class.forName("app.sticker.StickerDownloader$ImageDownloadTask");
        java.lang.reflect.Constructor<?> create = task.getDeclaredConstructor(app.sticker.StickerDownloader.class, app.sticker.StickerCategory.class);
        create.setAccessible(true);
        java.lang.reflect.Method fetch = task.getDeclaredMethod("downloadCategoryArt", app.sticker.StickerCategory.class);
        fetch.setAccessible(true);
        fetch.invoke(create.newInstance(new app.sticker.StickerDownloader(com.lantazo.ring.App.getContext()), category), category);
    }

    /** The first set on the market's home page (a row of sets under a heading). */
    static android.view.View firstSticker(Activity market) {
        ViewGroup rows = Screen.fragmentView((androidx.fragment.app.FragmentActivity) market, "app.sticker.ui2.CategoryStickerFragment") == null ? null
                : Screen.fragmentView((androidx.fragment.app.FragmentActivity) market, "app.sticker.ui2.CategoryStickerFragment").findViewById(R.id.rv_sticker);
        if (rows == null || rows.getChildCount() == 0)
            return null;
        ViewGroup sets = rows.getChildAt(0).findViewById(R.id.rv_sticker);
        return sets == null || sets.getChildCount() == 0 ? null : sets.getChildAt(0);
    }
}
