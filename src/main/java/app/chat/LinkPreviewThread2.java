/*
 * Background thread that finds the first URL in a chat message and asks the shared page loader to
 * fetch its preview.
 */
package app.chat;

import android.app.Activity;

import com.lantazo.ring.link.PageUrlUtil;
import com.lantazo.ring.link.UrlUtils;

class LinkPreviewThread2 extends Thread {
    final String message;
    final long tagId;
    final Activity activity;

    LinkPreviewThread2(String message, long tag, Activity activity) {
        this.message = message;
        this.tagId = tag;
        this.activity = activity;
    }

    @Override
    public void run() {
        super.run();
        String url = UrlUtils.getFirstMathedUrl(message);
        // A message without a URL ends the thread and sends nothing.
        if (url != null && url.length() > 0) {
            PageUrlUtil.getInstance().loadLinkData(url, new LinkResultCallback(this, url));
        }
    }

}
