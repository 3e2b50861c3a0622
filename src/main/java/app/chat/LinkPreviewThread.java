/*
 * Worker thread that finds the first URL in a chat text and asks PageUrlUtil to load its preview,
 * passing a LinkPreviewCallback that builds and sends the message. Text with no URL, or a null or
 * empty match, sends nothing at all.
 */
package app.chat;

import android.app.Activity;

import com.lantazo.ring.link.PageUrlUtil;
import com.lantazo.ring.link.UrlUtils;

class LinkPreviewThread extends Thread {
    final String text;
    final long friendId;
    final long userId;
    final Activity activity;
    final String friendName;

    LinkPreviewThread(String text, long friendId, long userId, Activity activity, String friendName) {
        this.text = text;
        this.friendId = friendId;
        this.userId = userId;
        this.activity = activity;
        this.friendName = friendName;
    }

    @Override
    public void run() {
        super.run();
        String firstMathedUrl = UrlUtils.getFirstMathedUrl(text);
        if (firstMathedUrl != null && firstMathedUrl.length() > 0) {
            PageUrlUtil.getInstance().loadLinkData(firstMathedUrl, new LinkPreviewCallback(this, firstMathedUrl));
        }
    }
}
