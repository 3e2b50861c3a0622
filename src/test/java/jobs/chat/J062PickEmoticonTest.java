package jobs.chat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import app.friends.UserHelper;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J062: pick an emoticon while typing. In a conversation the user types, opens the sticker panel,
 * switches to the emoticons and taps the first one (":)" of the app's emoticon list); the
 * emoticon joins the typed text, and the friend's client gets the text with it (7701).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J062PickEmoticonTest {
    private final SignedIn me = new SignedIn("J062");
    private Friend friend;

    @After
    public void stop() throws Exception {
        me.stop(friend);
    }

    @Test
    public void typeWithEmoticon() throws Exception {
        me.signIn();
        friend = Friend.join(me.server, "Nadia Rahman");
        ((ViewPager) me.home.findViewById(R.id.viewpager)).setCurrentItem(1);
        me.launcher.run(1000);
        friend.say(UserHelper.getInstance(me.home).getUserTableId(), "The stock came in");
        ViewGroup logs = Screen.fragmentView(me.home, "com.lantazo.messenger.chatlog.MessageChatLogFragment")
                .findViewById(R.id.chat_log_recy_view);
        me.launcher.until("the conversation", 10000, () -> Screen.shows(logs, "The stock came in"));
        Screen.row(logs, "Nadia Rahman").performClick();

        Activity chat = me.launcher.untilShown("com.lantazo.messenger.activity.SingleFriendChatActivity", 10000);
        EditText text = chat.findViewById(R.id.chatMessage);
        text.setText("Great news ");
        text.setSelection(text.length());
        chat.findViewById(R.id.image_view_sticker).performClick();
        me.launcher.until("the sticker panel", 10000, () -> Screen.fragmentView((FragmentActivity) chat, "app.chat.StickerFragment") != null);
        View panel = Screen.fragmentView((FragmentActivity) chat, "app.chat.StickerFragment");
        panel.findViewById(R.id.emoji_btn).performClick();
        ViewGroup grid = panel.findViewById(R.id.gv_emoticon);
        me.launcher.until("the emoticons", 10000, () -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.item).performClick();
        assertEquals("Great news :)", text.getText().toString().trim());

        chat.findViewById(R.id.sendBtn).performClick();
        JSONObject[] got = new JSONObject[1];
        me.launcher.until("the message at Nadia's", 10000, () -> (got[0] = friend.heard(7701)) != null);
        assertEquals("Great news :)", got[0].getString("msg").trim());
    }
}
