/*
 * Worker thread that builds one ImageDisplayInfo per media path with the shared caption, marking
 * videos and storing their duration in seconds. It then posts GroupShareUiRunnable to the UI
 * thread to open the group chat with them.
 */
package app.chat;

import android.app.Activity;
import android.media.MediaMetadataRetriever;

import com.lantazo.messenger.multimedia.GalleryUtility;
import com.lantazo.messenger.multimedia.ImageDisplayInfo;

import java.util.ArrayList;
import java.util.Iterator;

class GroupShareTask extends Thread {
    final ArrayList paths;
    final String caption;
    final Activity activity;
    final long groupId;

    GroupShareTask(ArrayList paths, String caption, Activity activity, long groupId) {
        this.paths = paths;
        this.caption = caption;
        this.activity = activity;
        this.groupId = groupId;
    }

    @Override
    public void run() {
        super.run();
        final ArrayList items = new ArrayList();
        Iterator iterator = paths.iterator();
        while (iterator.hasNext()) {
            // Paths must all be Strings; any other type throws ClassCastException and ends the
            // thread before any screen opens.
            String path = (String) iterator.next();
            ImageDisplayInfo imageDisplayInfo = new ImageDisplayInfo();
            imageDisplayInfo.setImagePath(path);
            imageDisplayInfo.setCaption(caption);
            if (GalleryUtility.isVideo(path)) {
                imageDisplayInfo.setmIsVideoFile(true);
                imageDisplayInfo.setVideoTimeSpan(GalleryUtility.getDurationSecond(path, new MediaMetadataRetriever()));
            }
            items.add(imageDisplayInfo);
        }
        // Duration reads happen on this worker thread; only the launch goes to the UI thread.
        activity.runOnUiThread(new GroupShareUiRunnable(this, items));
    }
}
