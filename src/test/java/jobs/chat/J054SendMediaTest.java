package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.lantazo.imsdk.Chat;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import app.chat.database.ChatDatabase;
import app.friends.UserHelper;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J054, a photo in a chat. The user sends a photo from the chat's gallery panel: it is uploaded to
 * the chat's file server and the other user gets a photo message (7701, type 7) with its address.
 * The other user sends it back; the user's chat shows it as a second photo cell, which downloads the
 * photo from the file server when tapped and then shows it. A photo whose file Nadia uploads only
 * after the user's first tap fails to download; the cell offers it again, and a second tap (once the
 * file is there) downloads and shows it.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J054SendMediaTest {
    private final SignedIn me = new SignedIn("J054M");
    private Friend friend;

    @After
    public void stop() throws Exception {
        me.stop(friend);
    }

    @Test
    public void photoBothWays() throws Exception {
        java.io.File shop = Gallery.take("shop.jpg");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        me.signIn();
        friend = Friend.join(me.server, "Nadia Rahman");
        long myId = UserHelper.getInstance(me.home).getUserTableId();
        ViewGroup logs = Screen.chatTab(me);
        friend.say(myId, "Send me the shop photo");
        Screen.tapRow(me, logs, "Nadia Rahman");
        FragmentActivity chat = me.launcher.untilShown("com.lantazo.messenger.activity.SingleFriendChatActivity", 10000);
        ViewGroup list = chat.findViewById(R.id.recyclerView);

        // a photo from the gallery panel
        me.launcher.tap(chat.findViewById(R.id.image_view_gallery));
        me.launcher.until("the gallery panel", 10000, () -> Screen.fragmentView(chat, "app.chat.GalleryFragment2") != null);
        ViewGroup photos = Screen.fragmentView(chat, "app.chat.GalleryFragment2").findViewById(R.id.gallery_recycler_view);
        me.launcher.until("the photo in the panel", 10000, () -> photos.getChildCount() > 0);
        // the gallery button again while the panel is open: the panel still lists the photo once
        me.launcher.tap(chat.findViewById(R.id.image_view_gallery));
        me.launcher.run(2000);
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) photos).getAdapter().getItemCount());
        // the cell's picture (the panel numbers each picture's id by its place)
        me.launcher.tap(((ViewGroup) photos.getChildAt(0)).getChildAt(0));
        me.launcher.tap(chat.findViewById(R.id.sendBtn));
        JSONObject[] photo = new JSONObject[1];
        me.launcher.until("the photo at Nadia's", 20000, () -> (photo[0] = friend.heard(Chat.ACTION_FRIEND_CHAT)) != null && photo[0].has("url"));
        assertEquals(7, photo[0].getInt("mt"));

        // the same photo back from Nadia: a second photo cell
        long now = System.currentTimeMillis();
        friend.call(Chat.ACTION_FRIEND_CHAT, new JSONObject().put("utId", friend.utId).put("futId", myId).put("mId", now + "-" + friend.utId)
                .put("mt", 7).put("tout", 0).put("md", now).put("scrt", false).put("url", photo[0].getString("url"))
                .put("w", photo[0].optInt("w")).put("h", photo[0].optInt("h")).put("cap", ""));
        me.launcher.until("Nadia's photo in the chat", 20000, () -> photos(list).size() == 2);

        // a tap on it downloads it from the chat's file server: the cell then shows the photo itself,
        // as the user's own cell does
        me.launcher.until("the chat standing still", 10000, () -> ((androidx.recyclerview.widget.RecyclerView) list).getScrollState() == 0);
        me.launcher.tap(cell(photos(list).get(1)).findViewById(R.id.download_start));
        me.launcher.until("the photo downloaded", 20000, () -> !cell(photos(list).get(1)).findViewById(R.id.download_start).isShown()
                && shows(photos(list).get(1), 40, 120, 200) && shows(photos(list).get(0), 40, 120, 200));
        me.launcher.screenshot(chat, "received photo");

        // a photo whose file Nadia's app sends only after the user's first tap: that download fails
        // (the file server has not got it yet) and the cell offers it again; a second tap gets it
        byte[] jpeg = java.nio.file.Files.readAllBytes(shop.toPath());
        String later = "chat/" + friend.utId + "/" + java.util.HexFormat.of().formatHex(java.security.MessageDigest.getInstance("SHA-256").digest(jpeg)) + "-nadia.jpg";
        String next = (now + 1) + "-" + friend.utId;
        friend.call(Chat.ACTION_FRIEND_CHAT, new JSONObject().put("utId", friend.utId).put("futId", myId).put("mId", next)
                .put("mt", 7).put("tout", 0).put("md", now + 1).put("scrt", false).put("url", later).put("w", 320).put("h", 240).put("cap", ""));
        me.launcher.untilStill("Nadia's next photo", 20000, list, () -> !shows(last(list), 40, 120, 200) && cell(last(list)).findViewById(R.id.download_start).isShown());
        me.launcher.tap(cell(last(list)).findViewById(R.id.download_start));
        me.launcher.untilStill("the download failed", 20000, list, () -> cell(last(list)).findViewById(R.id.im_chat_fake_view).isShown());
        me.launcher.screenshot(chat, "photo not downloaded");
        assertEquals(later, upload(jpeg, "nadia.jpg"));
        me.launcher.tap(cell(last(list)).findViewById(R.id.download_start));
        // (the cell's picture alone would show it from the server now; the device keeps it once downloaded, status 2)
        me.launcher.until("the photo downloaded on the second tap", 20000, () -> !cell(last(list)).findViewById(R.id.download_start).isShown()
                && shows(last(list), 40, 120, 200) && ChatDatabase.getChatSmsDatabaseInstance().getFriendChatMessageDTOs(next).getFile_down_status() == 2);
        me.launcher.screenshot(chat, "photo downloaded again");
    }

    /** The chat's row that holds this view. */
    private static View cell(View v) {
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView))
            v = (View) v.getParent();
        return v;
    }

    /** Whether the picture's middle has this colour (the photo's, give or take its compression). */
    private static boolean shows(View image, int r, int g, int b) {
        android.graphics.drawable.Drawable d = ((android.widget.ImageView) image).getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0)
            return false;
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, bm.getWidth(), bm.getHeight());
        d.draw(new android.graphics.Canvas(bm));
        int c = bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2);
        return Math.abs(android.graphics.Color.red(c) - r) + Math.abs(android.graphics.Color.green(c) - g) + Math.abs(android.graphics.Color.blue(c) - b) < 30;
    }

    /** Nadia's app sends a file to the chat's file server, as Chat.upload does; returns its address. */
    private String upload(byte[] file, String name) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(me.server.baseUrl() + "ims/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=----chatNadiaPhoto");
        c.setRequestProperty("sId", friend.sessionId);
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(("------chatNadiaPhoto\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            out.write(file);
            out.write("\r\n------chatNadiaPhoto--\r\n".getBytes("UTF-8"));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getString("url");
    }

    /** The picture of the chat's newest photo cell. */
    private static View last(ViewGroup list) {
        List<View> all = photos(list);
        return all.get(all.size() - 1);
    }

    /** The photo cells of the chat (their pictures), in order. */
    private static List<View> photos(ViewGroup list) {
        List<View> found = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View image = list.getChildAt(i).findViewById(R.id.im_chat_image);
            if (image != null && image.isShown())
                found.add(image);
        }
        return found;
    }
}
