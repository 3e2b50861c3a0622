package com.lantazo.ringidvideos.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringidvideos.YTVideoViewerActivity;
import com.lantazo.ringidvideos.model.VideoItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * YouTube helpers: reading the video lists the server returns (actions 57 and 58) and opening
 * links, YouTube ones in the app's viewer and others in the browser.
 */
public class ImageLoader {
    private static final String TAG = "YTImageLoader";
    private static final Pattern YOUTUBE_ID = Pattern.compile(
            "(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/|shorts/)|youtu\\.be/)([A-Za-z0-9_-]{11})");

    /**
     * The YouTube video id in the url, or null when it is no YouTube video link.
     */
    public static String getYoutubeVideoId(String url) {
        if (url == null) {
            return null;
        }
        Matcher matcher = YOUTUBE_ID.matcher(url);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * Opens a link from a chat: a YouTube video link plays in the viewer, any other link opens in
     * the browser. friendId and extra are not needed for either.
     */
    public static void openLink(String url, Activity activity, long friendId, Object extra) {
        if (TextUtils.isEmpty(url) || activity == null) {
            return;
        }
        String videoId = getYoutubeVideoId(url);
        if (videoId != null) {
            YTVideoViewerActivity.startVideoViewerActivityForSingleItem(videoId, activity, 0, null);
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    public static boolean isExist(String videoId, ArrayList<VideoItem> list) {
        if (videoId == null || list == null) {
            return false;
        }
        for (VideoItem item : list) {
            if (videoId.equals(item.getVideoID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The videos of a server answer that the given list does not hold yet, in answer order. The
     * answer carries them under "items" in the YouTube Data API v3 video form (id, snippet,
     * statistics, contentDetails).
     */
    public static ArrayList<VideoItem> parseYTVideoDTOList_SERVER(JSONObject jsonObject, ArrayList<VideoItem> existing) {
        ArrayList<VideoItem> result = new ArrayList<>();
        JSONArray items = jsonObject.optJSONArray("items");
        if (items == null) {
            return result;
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject video = items.optJSONObject(i);
            if (video == null) {
                continue;
            }
            VideoItem item = new VideoItem();
            Object id = video.opt("id");
            item.setVideoID(id instanceof JSONObject ? ((JSONObject) id).optString("videoId", null) : video.optString("id", null));
            if (item.getVideoID() == null || isExist(item.getVideoID(), existing) || isExist(item.getVideoID(), result)) {
                continue;
            }
            JSONObject snippet = video.optJSONObject("snippet");
            if (snippet != null) {
                item.setTitle(snippet.optString("title", ""));
                item.setChannelName(snippet.optString("channelTitle", ""));
                item.setDescription(snippet.optString("description", ""));
                JSONObject thumbnails = snippet.optJSONObject("thumbnails");
                if (thumbnails != null) {
                    item.setImgThumbnailDefault(thumbnailUrl(thumbnails, "default"));
                    item.setImgThumbnailHigh(thumbnailUrl(thumbnails, "high"));
                }
            }
            JSONObject statistics = video.optJSONObject("statistics");
            item.setViewCount(statistics != null ? statistics.optString("viewCount", "") : "");
            JSONObject details = video.optJSONObject("contentDetails");
            item.setContentDuration(details != null ? formatDuration(details.optString("duration", "")) : "");
            result.add(item);
        }
        return result;
    }

    private static String thumbnailUrl(JSONObject thumbnails, String size) {
        JSONObject thumbnail = thumbnails.optJSONObject(size);
        return thumbnail != null ? thumbnail.optString("url", "") : "";
    }

    /**
     * ISO 8601 "PT1H4M13S" becomes "1:4:13": hours and minutes end in ':' and the seconds stand
     * alone, so "PT13S" gives "13" and "PT4M" gives "4:".
     */
    private static String formatDuration(String isoDuration) {
        if (!isoDuration.startsWith("PT")) {
            return isoDuration;
        }
        return isoDuration.substring(2).replace("H", ":").replace("M", ":").replace("S", "");
    }
}
