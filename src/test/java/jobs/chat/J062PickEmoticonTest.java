package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.lantazo.imsdk.Chat;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.chat.ChatUtils;
import app.emoticon.EmoticonHelper;
import app.emoticon.ImageSaver;
import app.friends.UserHelper;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J062: pick an emoticon while typing. In a conversation the user types, opens the sticker panel,
 * switches to the emoticons and taps the first one (":)" of the app's emoticon list); the
 * emoticon joins the typed text, and the friend's client gets the text with it (7701). The
 * emoticons' pictures and the chat's background picture come from the service and are drawn.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        ViewGroup logs = Screen.chatTab(me);
        friend.say(UserHelper.getInstance(me.home).getUserTableId(), "The stock came in");
        me.launcher.until("the conversation", 10000, () -> Screen.shows(logs, "The stock came in"));
        Screen.tapRow(me, logs, "Nadia Rahman");

        Activity chat = me.launcher.untilShown("com.lantazo.messenger.activity.SingleFriendChatActivity", 10000);
        EditText text = chat.findViewById(R.id.chatMessage);
        ImageView background = chat.findViewById(R.id.chat_background_image);
        // the picture from the service; one that did not come leaves the placeholder shape
        me.launcher.until("the chat's background picture", 10000, () -> background.getDrawable() instanceof BitmapDrawable);
        // and faded in (the frames' drawing time moves the fade on)
        me.launcher.until("the chat's background faded in", 10000, () -> background.getAnimation() == null || background.getAnimation().hasEnded());
        me.launcher.type(text, "Great news ");
        me.launcher.tap(chat.findViewById(R.id.image_view_sticker));
        me.launcher.until("the sticker panel", 10000, () -> Screen.fragmentView((FragmentActivity) chat, "app.chat.StickerFragment") != null);
        View panel = Screen.fragmentView((FragmentActivity) chat, "app.chat.StickerFragment");
        me.launcher.tap(panel.findViewById(R.id.emoji_btn));
        ViewGroup grid = panel.findViewById(R.id.gv_emoticon);
        me.launcher.until("the emoticons", 10000, () -> grid.getChildCount() > 0);
        me.launcher.until("the emoticons' pictures", 10000, () -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                // a picture that did not come is drawn as the transparent colour
                Drawable d = ((ImageView) grid.getChildAt(i).findViewById(R.id.item)).getDrawable();
                if (d == null || d instanceof ColorDrawable || d.getIntrinsicWidth() <= 0)
                    return false;
            }
            return true;
        });
        me.launcher.screenshot(chat, "emoticons");
        // once an emoticon's file is saved, a save started next answers for itself: its file is
        // not there when the call returns
        File emoticons = EmoticonHelper.getEmoLocalUrl();
        me.launcher.until("an emoticon saved", 10000, () -> emoticons.list() != null && emoticons.list().length > 0);
        File fresh = new File(ChatUtils.getChatBgLocalUrl(), "J062.jpg");
        assertFalse(ImageSaver.getInstance().saveImage(fresh, ChatUtils.getChatDefaultBg("bg_05.jpg")));
        me.launcher.tap(grid.getChildAt(0).findViewById(R.id.item));
        assertEquals("Great news :)", text.getText().toString().trim());

        me.launcher.tap(chat.findViewById(R.id.sendBtn));
        JSONObject[] got = new JSONObject[1];
        me.launcher.until("the message at Nadia's", 10000, () -> (got[0] = friend.heard(Chat.ACTION_FRIEND_CHAT)) != null);
        assertEquals("Great news :)", got[0].getString("msg").trim());
    }
}
