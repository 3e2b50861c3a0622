/*
 * Static helpers for friend screens: they build initials from a name, read and count
 * friend-request data, send accept or add-friend requests, and load cover and profile images with
 * Glide. Accept and add share one rule: if the other user is fully blocked by me, a Yes/No dialog
 * is shown instead of the request, and Yes only unblocks. Stored state comes from the
 * PreferenceStore and UserHelper singletons, reached through the application context.
 * showFriendAddConfirmDialog is the only method that calls another here.
 */
package com.lantazo.ringme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import app.chat.ChatUtils;
import app.friends.PreferenceStore;
import app.friends.RequestSender;
import app.friends.UserHelper;
import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.widgets.ProfileImageView;

import java.util.Iterator;
import java.util.Map;

public class FriendUtils {
    /**
     * Takes the uppercase first letter of at most the first two space-separated words, so "john
     * ronald smith" gives "JR" and null gives "". Empty pieces from repeated spaces are skipped
     * but still use one of the two slots, so "a  b" splits to ["a","","b"] and yields only "A".
     */
    public static String getFirstChOfAllFullName(String fullName) {
        String cc = "";
        if (fullName != null) {
            String[] l = fullName.split(" ");
            for (int i = 0, to = (l.length > 2 ? 2 : l.length); i < to; i++)
                if (l[i].length() > 0)
                    cc = cc + Character.toUpperCase(l[i].charAt(0));
        }
        return cc;
    }

    public static int getIncomingFriendCountUnseen() {
        // Returns the int stored under "preuifc", or 0 when nothing has been stored.
        return PreferenceStore.getInstance(App.getContext()).getInt("preuifc", 0);
    }

    public static int getIncomingFriendListCount() {
        int count = 0;
        Map reqList = UserHelper.getInstance(App.getContext()).getFriendUidMap();
        // Only the map's keys are used; each profile is fetched again from UserHelper by that key.
        Iterator<String> iterator = reqList.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Profile dto = UserHelper.getInstance(App.getContext()).getFriendProfile(key);
            // Only profiles whose friendship status equals 2 are counted.
            if (dto.getFriendShipStatus() == 2) {
                count++;
            }
        }
        return count;
    }

    public static void sendAcceptUpdateWithUtID(final String userIdentity, final long utId, Activity activity) {
        // In the blocked branch no accept request is sent, even after Yes unblocks, so the user
        // has to accept again once unblocked.
        if (ChatUtils.isFullBlockByMe(utId, 0L)) {
            Resources resources = activity.getResources();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(resources.getString(R.string.block_title_accept_friend));
            builder.setMessage(resources.getString(R.string.unblock_text_accept));

            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ChatUtils.unblockNonFriend(utId, 0L);
                }
            });
            // No has an empty handler, so the dialog just closes and nothing changes.
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();
        } else {
            RequestSender.acceptFriend(userIdentity, utId);
        }
    }

    public static void sendAddFriendUpdate(final String uId, final long utId, Context activity) {
        // Same flow as accepting. Because a dialog may be shown, the Context passed in has to be
        // one that can show an AlertDialog, such as an Activity. The message resource is the same
        // one the accept dialog uses.
        if (ChatUtils.isFullBlockByMe(utId, 0L)) {
            Resources resources = activity.getResources();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(resources.getString(R.string.block_title_add_friend));
            builder.setMessage(resources.getString(R.string.unblock_text_accept));

            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ChatUtils.unblockNonFriend(utId, 0L);
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();
        } else {
            RequestSender.sendFriendRequest(uId, utId);
        }
    }

    public static void setCoverImageFromPrrofile(Context activity, ImageView imageView, Profile profileDto, boolean isCrpAppend, long timeSpacer) {
        String imgurl = null;
        if (!isCrpAppend) {
            imgurl = profileDto.getCoverImageWithProperCheck();
            if (!imgurl.contains("crp")) {
                int lastIndexOfSlash = imgurl.lastIndexOf("/") + 1;
                imgurl = imgurl.substring(0, lastIndexOfSlash) + "crp" + imgurl.substring(lastIndexOfSlash, imgurl.length());
            }
        } else {
            String temp = profileDto.getCoverImageWithProperCheck();
            int lastIndexOfSlash = (temp.lastIndexOf("/")) + 1;
            imgurl = temp.substring(0, lastIndexOfSlash) + "crp" + temp.substring(lastIndexOfSlash, temp.length());
        }

        ShareHelper.debugLog("FriendConstants", "" + imgurl);

        com.bumptech.glide.DrawableRequestBuilder b = com.bumptech.glide.Glide.with(activity)
                .load(imgurl);

        b.thumbnail(0.5f);
        b.crossFade();
        b.placeholder(R.drawable.default_cover_image);
        b.error(R.drawable.default_cover_image);
        // The cache key includes timeSpacer, so a new value forces a fresh load even though disk
        // caching is ALL, while the same value reuses the cached image.
        b.signature(new com.bumptech.glide.signature.StringSignature("" + timeSpacer));
        b.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
        b.into(imageView);
    }

    public static void setImageFromProfile(View view, ImageView imageView, String uId, String imgurl, Activity mActivity) {

        ShareHelper.debugLog("FriendConstants", "" + imgurl);

        // If imageView is null, nothing is loaded. Otherwise a transparent placeholder shows until
        // the image arrives.
        if (imageView != null) {
            com.bumptech.glide.DrawableRequestBuilder b = com.bumptech.glide.Glide.with(mActivity)
                    .load(imgurl);
            b.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
            b.placeholder(R.drawable.stk_transparent);
            b.into(imageView);
        }
    }

    public static void setProfileImage(Activity context, String tag, ProfileImageView imageView, String umobile, String ufullname, int utId) {
        // Glide.with(activity) ties the request to the activity's lifecycle.
        ProfileImageUtils.setImageFromProfile(com.bumptech.glide.Glide.with(context), imageView, umobile, ufullname, utId);
    }

    public static void showFriendAddConfirmDialog(String userId, Activity activity, long userTableId) {
        // No confirmation is shown here. A dialog appears only when the user is blocked, as in
        // sendAddFriendUpdate; otherwise the request is sent at once.
        sendAddFriendUpdate(userId, userTableId, activity);
    }
}
