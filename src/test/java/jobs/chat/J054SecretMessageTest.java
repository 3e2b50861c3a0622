package jobs.chat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lantazo.imsdk.Chat;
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
 * J054, timed (secret) messages: another user sends two stickers that last 5 seconds (7701 with
 * "tout"). The user opens the conversation; once each sticker is shown, its countdown starts
 * (deleteTrack, SecretMessageThread), and both leave the chat after their time while the plain
 * message stays.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J054SecretMessageTest {
    private final SignedIn me = new SignedIn("J054S");
    private Friend friend;

    @After
    public void stop() throws Exception {
        me.stop(friend);
    }

    @Test
    public void timedStickersDisappear() throws Exception {
        me.signIn();
        int set;
        try (FrameClient publisher = new FrameClient(me.server)) {
            set = publisher.http(me.server.baseUrl() + "stmapi/ringmarket/publish", "name", "Market Cats",
                    "images", "cat1.png,cat2.png").getInt("sCtId");
        }
        friend = Friend.join(me.server, "Nadia Rahman");
        long myId = UserHelper.getInstance(me.home).getUserTableId();
        ViewGroup logs = Screen.chatTab(me);
        friend.say(myId, "Look at these");
        for (int i = 1; i <= 2; i++) {
            long now = System.currentTimeMillis();
            friend.call(Chat.ACTION_FRIEND_CHAT, new JSONObject().put("utId", friend.utId).put("futId", myId).put("mId", now + "-" + friend.utId + "-" + i)
                    .put("mt", 6).put("tout", 5).put("msg", "1/" + set + "/cat" + i).put("md", now).put("scrt", true).put("edt", false));
        }
        me.launcher.until("the conversation", 10000, () -> Screen.shows(logs, "Nadia Rahman"));
        Screen.tapRow(me, logs, "Nadia Rahman");

        Activity chat = me.launcher.untilShown("com.lantazo.messenger.activity.SingleFriendChatActivity", 10000);
        ViewGroup list = chat.findViewById(R.id.recyclerView);
        me.launcher.until("both stickers shown", 15000, () -> stickers(list) == 2);
        me.launcher.until("both stickers gone after their time", 20000, () -> stickers(list) == 0);
        // the list redraws without the stickers: the text stays once it has settled
        me.launcher.untilStill("the text kept", 10000, list, () -> Screen.shows(list, "Look at these"));
    }

    /** How many sticker cells of the chat show their image. */
    private static int stickers(ViewGroup list) {
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View image = list.getChildAt(i).findViewById(R.id.remoteStickerRight);
            if (image != null && image.isShown() && ((android.widget.ImageView) image).getDrawable() != null)
                n++;
        }
        return n;
    }
}
