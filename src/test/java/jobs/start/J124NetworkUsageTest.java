package jobs.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.friends.UserHelper;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.imsdk.Chat;
import com.lantazo.messenger.chatlog.NetworkUsageCounter;
import com.lantazo.ring.settings.GeneralSettingsFragment;
import com.lantazo.ringagent.R;
import com.lantazo.voicecall.VoiceCallEventHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J124: network usage. Another user writes; the user answers twice from the conversation; from
 * general settings the usage screen then counts the two messages sent and the one received, and
 * resets the counters after confirming: they go back to zero and the reset time shows. Bytes
 * received while watching a live then count as the viewer's, not the publisher's.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J124NetworkUsageTest {
    @Rule
    public SignedIn me = new SignedIn("J124").first(jobs.feed.Routes::ownPost);

    @Test
    public void sentMessagesCountedAndReset() throws Exception {
        String mobile = FirstRun.newMobile();
        String taniaId = FirstRun.account(me.server, "+44", mobile, "Tania Islam", "Tania-2024");
        long mine = UserHelper.getInstance(me.home).getUserTableId();
        try (Device tania = Device.signIn(me.server, "+44", mobile, taniaId, "tania-phone")) {
            me.launcher.tap(((TabLayout) me.home.findViewById(R.id.tabLayout)).getTabAt(1).view);
            tania.call(175, new JSONObject().put("futId", mine).put("fsvcutId", 0).put("svcutId", 0));
            long now = System.currentTimeMillis();
            tania.call(Chat.ACTION_FRIEND_CHAT, new JSONObject().put("utId", tania.utId).put("futId", mine).put("mId", now + "-" + tania.utId)
                    .put("mt", 2).put("tout", 0).put("msg", "Is the shop open?").put("md", now).put("scrt", false).put("edt", false));
            me.launcher.until("the conversation", 15000, () -> onPage(1) && row(me.home.findViewById(R.id.chat_log_recy_view), "Is the shop open?") != null);
            me.launcher.tap(row(me.home.findViewById(R.id.chat_log_recy_view), "Is the shop open?"));
            Activity chat = me.launcher.untilShown("com.lantazo.messenger.activity.SingleFriendChatActivity", 10000);
            for (String answer : new String[]{"Yes, until nine", "Come by"}) {
                me.launcher.type(chat.findViewById(R.id.chatMessage), answer);
                me.launcher.tap(chat.findViewById(R.id.sendBtn));
            }
            // both reached the server
            me.launcher.until("the answers sent", 15000, () -> fromMe(tania, mine) == 2);
        }
        me.launcher.current().onBackPressed();
        me.launcher.untilShown("com.lantazo.ringme.HomeActivity", 10000);

        View general = Settings.open(me, 3, GeneralSettingsFragment.class).getView();
        me.launcher.tap(Settings.reveal(me, general.findViewById(R.id.linear_network_info_row)));
        Activity usage = me.launcher.untilShown("com.lantazo.ring.settings.NetworkUsageActivity", 10000);
        RecyclerView rows = usage.findViewById(R.id.network_usage_recycler_view);
        me.launcher.until("the rows", 10000, () -> rows.getChildCount() > 2);
        assertEquals("2", value(rows, 1)); // messages sent
        assertEquals("1", value(rows, 2)); // messages received

        me.launcher.tap(usage.findViewById(R.id.btn_reset));
        me.launcher.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel)); // "OK"
        me.launcher.until("the counters reset", 10000, () -> "0".equals(value(rows, 1)) && "0".equals(value(rows, 2)));
        assertEquals(NetworkUsageCounter.getLastResetTime(), ((TextView) usage.findViewById(R.id.last_reset_txt)).getText().toString());
        assertTrue(NetworkUsageCounter.getLastResetTime().length() > 0);

        // usage reported while watching a live counts as the viewer's, not the publisher's
        VoiceCallEventHandler.getInstance().onLiveNetworkUsage(0, 4, 300, 2048);
        assertEquals(2048, NetworkUsageCounter.getLiveViewerDataReceive());
        assertEquals(0, NetworkUsageCounter.getLivePublisherDataReceive());
    }

    /**
     * Whether the home pager shows this page, once its window is drawn: the pager moves to a tab's
     * page as it draws (ViewPager.computeScroll), and the frames of this host do not draw.
     */
    private boolean onPage(int page) {
        ViewPager pager = me.home.findViewById(R.id.viewpager);
        View window = me.home.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        return pager.getScrollX() == page * pager.getWidth();
    }

    /** How many of the conversation's messages on the server (7705) the user sent; -1 when no answer came. */
    private static int fromMe(Device tania, long mine) {
        try {
            JSONObject answer = tania.call(Chat.ACTION_FRIEND_HISTORY, new JSONObject().put("utId", tania.utId).put("futId", mine).put("lmt", 20));
            if (answer == null)
                return -1;
            JSONArray msgs = answer.getJSONArray("msgs");
            int count = 0;
            for (int i = 0; i < msgs.length(); i++)
                if (msgs.getJSONObject(i).optLong("utId") == mine)
                    count++;
            return count;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String value(RecyclerView rows, int position) {
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(position);
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.network_usage_row_value_txt)).getText().toString();
    }

    /** The row of the list that shows this text, or null. */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; list != null && i < list.getChildCount(); i++)
            if (shows(list.getChildAt(i), text))
                return list.getChildAt(i);
        return null;
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text))
            return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }
}
