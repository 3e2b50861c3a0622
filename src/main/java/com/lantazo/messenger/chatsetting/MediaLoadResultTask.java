/*
 * Runs on the UI thread with the grouped list from MediaLoaderThread and writes the result into
 * the activity's package-private fields.
 */
package com.lantazo.messenger.chatsetting;

import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import com.lantazo.ringagent.R;

import java.util.Vector;

class MediaLoadResultTask implements Runnable
{
    final MediaLoaderThread loader;
    final Vector suggestedImages;

    MediaLoadResultTask(MediaLoaderThread loader, Vector suggestedImages)
    {
        this.loader = loader;
        this.suggestedImages = suggestedImages;
    }

    @Override
    public void run()
    {
        // A non-empty list gets a new three-column layout manager and a new adapter on every load,
        // so any selection held by the previous adapter is dropped.
        if (suggestedImages.size() > 0) {
            loader.activity.layoutManager = new GridLayoutManager(loader.activity, 3);
            loader.activity.recyclerView
                    .setLayoutManager(loader.activity.layoutManager);

            loader.activity.adapter = new MediaHistoryAdapter(loader.activity,
                    loader.activity, suggestedImages, loader.activity.mediaItems,
                    loader.activity.layoutManager, loader.activity.currentSender);
            loader.activity.recyclerView
                    .setAdapter(loader.activity.adapter);
            // The dialog is dismissed only if this load showed it.
            if (loader.showProgress)
                loader.activity.dismissProgressDialog();
        } else {
            // An empty list, including after the last media item is deleted, shows a toast and
            // closes the activity.
            Toast.makeText(loader.activity,
                    loader.activity.getString(R.string.no_downloaded_media_msg), Toast.LENGTH_SHORT).show();
            if (loader.showProgress)
                loader.activity.dismissProgressDialog();
            loader.activity.finish();
        }
    }
}
