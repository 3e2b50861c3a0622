package jobs.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.lantazo.ringagent.R;
import com.lantazo.voicecall.CallLogDetailsActivity;
import com.lantazo.voicecall.utils.CallUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import app.friends.UserHelper;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J066: a missed call. Another user calls the user (174) and gives up before anyone answers; its app
 * sends the call log (7714, as ChatUtils.makeCallMessage does after an outgoing call: call type 1,
 * duration 0), which the server keeps. The user pulls the chat tab down, opens the conversation with
 * the caller and sees a missed call; the call history with that person (CallLogDetailsActivity)
 * lists it as missed too.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J066MissedCallTest {
    private final SignedIn me = new SignedIn("J066");
    private Friend friend;

    @After
    public void stop() throws Exception {
        me.stop(friend);
    }

    @Test
    public void missedCallInHistory() throws Exception {
        me.signIn();
        friend = Friend.join(me.server, "Nadia Rahman");
        long myId = UserHelper.getInstance(me.home).getUserTableId();
        String callId = "call-" + friend.utId;
        friend.call(174, new JSONObject().put("futId", myId).put("callID", callId).put("calT", 1));
        me.launcher.run(1000);
        friend.call(7714, new JSONObject().put("utId", friend.utId).put("futId", myId).put("callId", callId)
                .put("md", System.currentTimeMillis()).put("msg", new JSONObject().put("clTp", 1).put("dur", 0).toString()).put("busy", false));

        // the chat tab, pulled down: the conversation with the caller, then the conversation itself
        ((ViewPager) me.home.findViewById(R.id.viewpager)).setCurrentItem(1);
        me.launcher.run(1000);
        View tab = Screen.fragmentView(me.home, "com.lantazo.messenger.chatlog.MessageChatLogFragment");
        SwipeRefreshLayout pull = tab.findViewById(R.id.swipeRefreshLayout).isShown() ? tab.findViewById(R.id.swipeRefreshLayout)
                : tab.findViewById(R.id.swipeRefreshLayoutNoData);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        RecyclerView logs = tab.findViewById(R.id.chat_log_recy_view);
        me.launcher.until("the conversation", 10000, () -> Screen.shows(logs, "Nadia Rahman"));
        Screen.row(logs, "Nadia Rahman").performClick();
        Activity chat = me.launcher.untilShown("com.lantazo.messenger.activity.SingleFriendChatActivity", 10000);
        String missed = chat.getString(R.string.missed_call);
        // the call cell shows "Missed call" with the time after it
        me.launcher.until("the missed call in the chat", 10000, () -> cellStarting(chat.findViewById(R.id.recyclerView), missed));

        me.home.startActivity(new Intent(me.home, CallLogDetailsActivity.class).putExtra(CallUtils.friendUtIdKey, friend.utId)
                .putExtra(CallUtils.fullNameKey, "Nadia Rahman"));
        Activity log = me.launcher.untilShown(CallLogDetailsActivity.class.getName(), 10000);
        me.launcher.until("the missed call in the call log", 10000, () -> Screen.shows(log.findViewById(R.id.log_details_recyclerview), missed));
    }

    private static boolean cellStarting(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().trim().startsWith(text))
            return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (cellStarting(((ViewGroup) v).getChildAt(i), text))
                return true;
        return false;
    }
}
