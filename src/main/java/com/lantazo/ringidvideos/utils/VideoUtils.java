/*
 * Shows a popup menu of link actions for one video, anchored on the given view. Every action works
 * on the video's watch link. The chooser sends it with the title as subject, the chat helper
 * shares it with the current user's table id, the Facebook helper gets the title and link, and the
 * clipboard helper copies it with a confirmation string.
 */
package com.lantazo.ringidvideos.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.lantazo.newsfeed.FeedItemBinder;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.ringidvideos.model.VideoItem;
import com.lantazo.utils.AppUtils;

import app.chat.ChatUtils;
import app.friends.UserHelper;

/**
 * The options of a video row: send the link with another app, to a friend, on Facebook, or copy
 * it.
 */
public class VideoUtils {

    public static void showMenu(View anchor, final VideoItem item, final Activity activity) {
        PopupMenu popupMenu = new PopupMenu(activity, anchor);
        popupMenu.inflate(R.menu.menu_yt_viral_options);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The link is built when an option is tapped, from the item captured when the menu
                // was created.
                String link = item.getFormattedLinkURL();
                int id = menuItem.getItemId();
                if (id == R.id.menu_send_to) {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, item.getTitle());
                    sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                    activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getString(R.string.send_link_via)));
                } else if (id == R.id.menu_media_send_to_friend) {
                    ChatUtils.shareLinkFromPost(activity, link, UserHelper.getInstance(App.getContext()).getUserTableId());
                } else if (id == R.id.menu_media_share_on_facebook) {
                    FeedItemBinder.shareOnFacebook(item.getTitle(), link, "", 0, activity);
                } else if (id == R.id.menu_copy_link) {
                    AppUtils.copyTextToClipboard(activity, activity.getResources().getString(R.string.link_copied), link);
                } else {
                    // Returning false for any other item leaves the click unhandled by this
                    // listener.
                    return false;
                }
                return true;
            }
        });
        popupMenu.show();
    }
}
