/*
 * Runs groupMediaByDate's database read off the UI thread, then posts the result as a
 * MediaLoadResultTask; showProgress travels along so that task knows whether to dismiss the
 * dialog.
 */
package com.lantazo.messenger.chatsetting;

import java.util.Vector;

class MediaLoaderThread extends Thread
{
    final boolean showProgress;
    final MediaHistoryActivity activity;

    MediaLoaderThread(MediaHistoryActivity activity, boolean showProgress)
    {
        this.activity = activity;
        this.showProgress = showProgress;
    }

    @Override
    public void run()
    {
        Vector<MediaItem> suggestedImages = activity.groupMediaByDate(activity.friendId);
        activity.runOnUiThread(new MediaLoadResultTask(this, suggestedImages));
    }
}
