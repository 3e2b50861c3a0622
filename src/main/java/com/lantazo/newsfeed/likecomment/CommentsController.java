/*
 * Keeps the row list behind one feed's comment screen in step with the server: the feed header,
 * loaded comments, media-upload placeholders and a load-previous row, all held in commentFeeds and
 * drawn by a single CommentAdapter. Server packets arrive in onReceivedMessage, which parses the
 * JSON on the calling thread. It checks most packets against this screen's statusId, contentId or
 * albumId and posts list and view changes through runOnUiThread. New comments pass through
 * addComments, which drops ids already in the inherited knownIds, keeps or removes the
 * load-previous row against totalCommentCount, and re-sorts with CommentComparator. Like counts,
 * the liker strip and the local post and edit maps are updated from the same packets.
 */
package com.lantazo.newsfeed.likecomment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.FeedItem;
import com.lantazo.newsfeed.FeedItemBinder;
import com.lantazo.newsfeed.FeedParser;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.newsfeed.adapters.CommentAdapter;
import com.lantazo.newsfeed.adapters.AlbumMediaAdapter;
import com.lantazo.newsfeed.adapters.LikeListAdapter;
import com.lantazo.newsfeed.helper.FeedEventListener;
import com.lantazo.newsfeed.helper.FeedListItem;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.helper.StatusAndTaggedFriendsDto;
import com.lantazo.newsfeed.likecomment.listener.CommentActionListener;
import com.lantazo.newsfeed.likecomment.model.MediaItem;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ArrayListUtils;
import com.lantazo.utils.NetworkUtils;

import app.friends.UserHelper;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses knownIds and sortedIds from BaseLikeList. knownIds holds ids of rows already placed in
 * commentFeeds, including the load-previous row and upload placeholders. sortedIds holds user
 * table ids already shown in the liker strip. The synchronized methods all lock this controller
 * instance.
 */
public class CommentsController extends BaseLikeList {
    private Activity activity;
    private RecyclerView commentRecyclerView;
    private CommentActionListener commentActionListener;
    /**
     * Row list handed to CommentAdapter in the constructor. Every method that edits it must be
     * followed by a notify call on commentAdapter, made either by the method itself or by its
     * caller, so the adapter stays in step.
     */
    private ArrayList<FeedListItem> commentFeeds;
    private HomeFeed homeFeed;
    private CommentAdapter commentAdapter;
    /**
     * statusId, contentId and albumId are the ids this screen answers to. Incoming packets are
     * compared with them before anything is changed.
     */
    private String statusId;
    private String contentId;
    private String albumId;
    private SimpleDownloadMediaEventListener mediaUploadProcessor;
    /**
     * Comment text posted from this device, keyed by client packet id. The case 181 branch of
     * onReceivedMessage takes the entry for its packet and removes it, so the local object, after
     * sortFriendTagInfoDTOs, is shown instead of one parsed from the reply.
     */
    protected HashMap<String, StatusAndTaggedFriendsDto> postCommentMap;
    /**
     * Locally edited comment text, keyed by comment id. The case 1189 branch uses the entry in
     * place of the parsed reply and removes it once consumed.
     */
    private HashMap<String, StatusAndTaggedFriendsDto> editedCommentMap;
    private FeedEventListener feedType;
    public static String TAG = "CommentsController";

    /**
     * Like total that setLike shows only when homeFeed is null. Like packets overwrite it with
     * their loc value.
     */
    private int likeCount;
    /**
     * Liker profiles shown in the horizontal strip. The list is handed to LikeListAdapter in
     * setLikeShowingView and grows only through updateUILikeList.
     */
    private ArrayList<Profile> likeProfiles;

    private RecyclerView likeShowingRecyclerView;
    private TextView likeShowingTextView;
    private RelativeLayout likeShowingLayout;
    private RelativeLayout likeShowingEmptyLayout;

    private LikeListAdapter likeListAdapter;


    /**
     * Taken from homeFeed's post owner in refreshFeedHeader. It feeds the isSelfOrPage check and
     * the case 328 comparison in onReceivedMessage.
     */
    private long postOwnerId;
    private boolean isSelfOrPage;
    private boolean isSharedFeed;
    /**
     * Number of distinct comments addComments has added so far. It is only ever incremented, and
     * is compared with totalCommentCount to decide whether the load-previous row is needed.
     */
    private int tempCommentCount = 0;

    private boolean isLoading;

    /**
     * Text view that setLike writes the like sentence into. It is null until setRequiredView is
     * called, and until then setLike does nothing.
     */
    private TextView requiredView;
    private UserRoleDto userRoleDto;


    /**
     * Comment total the server reports for the feed. It is set by the constructor and replaced
     * with getNumberOfComments when case 114 swaps in a fresh feed.
     */
    private int totalCommentCount;

    /**
     * Starts with an empty row list; comments arrive later through onReceivedMessage. The liker
     * strip and the like text stay hidden until setLikeShowingView and setRequiredView are called.
     */
    public CommentsController(Activity activity, RecyclerView commentRecyclerView,
                              HomeFeed homeFeed, String statusId, String contentId,
                              boolean isSharedFeed, FeedEventListener feedType,
                              SimpleDownloadMediaEventListener mediaUploadProcessor,
                              CommentActionListener commentActionListener,
                              int totalCommentCount, String albumId, UserRoleDto userRoleDto, boolean isLoading) {
        this.activity = activity;
        this.commentRecyclerView = commentRecyclerView;
        this.totalCommentCount = totalCommentCount;
        this.commentActionListener = commentActionListener;
        this.feedType = feedType;
        // The row list must exist before refreshFeedHeader, which iterates it and may insert the
        // header at index 0.
        this.commentFeeds = new ArrayList<>();
        this.homeFeed = homeFeed;
        this.statusId = statusId;
        this.contentId = contentId;
        this.albumId = albumId;
        this.isSharedFeed = isSharedFeed;
        this.userRoleDto = userRoleDto;
        this.mediaUploadProcessor = mediaUploadProcessor;
        // Runs while commentAdapter is still null, so its notify step is skipped. It computes
        // isSelfOrPage before that flag is passed to the adapter below.
        refreshFeedHeader();

        commentAdapter = new CommentAdapter(activity, commentFeeds, homeFeed, statusId, isSelfOrPage,feedType,mediaUploadProcessor,userRoleDto, true);
        commentAdapter.setCommentsEditOrDeleteCallback(commentActionListener);
        // Gives the adapter a back-reference, so rows it draws can call methods here such as
        // loadPreviousComment or retryToUpload.
        commentAdapter.setCommentsController(this);
        commentRecyclerView.setAdapter(commentAdapter);
        editedCommentMap = new HashMap<>();
        postCommentMap = new HashMap<>();

        likeProfiles = new ArrayList<>();
    }


    /**
     * Re-reads postOwnerId from homeFeed. For shared feeds only, it replaces any base-type-1 row
     * with a fresh header at index 0: homeFeed itself, or its inner shared feed when one exists.
     * It is called again whenever homeFeed or its shared feed changes. If homeFeed is null,
     * postOwnerId keeps its previous value, which is 0 before the first feed is seen.
     */
    private void refreshFeedHeader() {

        if (homeFeed != null) {
            postOwnerId = homeFeed.getPostOwner().getUserTableId();
            if (isSharedFeed) {
                for (FeedListItem feed : commentFeeds) {
                    if (feed.getItemBaseType() == 1) {
                        // The break right after the removal matters. Removing through the list
                        // while a for-each iterator is open and then continuing would throw
                        // ConcurrentModificationException.
                        commentFeeds.remove(feed);
                        break;
                    }
                }
                // With no inner shared feed, homeFeed is tagged with setLocalFeedTypeCustom and
                // shown as the header. Otherwise the shared feed is prepared with makeDecision and
                // shown instead.
                if (homeFeed.getSharedFeed() == null) {
                    homeFeed.setLocalFeedTypeCustom();
                    commentFeeds.add(0, homeFeed);
                } else {
                    homeFeed.getSharedFeed().makeDecision();
                    commentFeeds.add(0, homeFeed.getSharedFeed());
                }
                if (commentAdapter != null) {
                    commentAdapter.notifyDataSetChanged();
                }
            }
        }


        // Recomputed on every call from UserHelper.isMySelfOrPage(postOwnerId), so the flag
        // follows the current post owner. setAnyCommentDeleteFlag can overwrite it until the next
        // call.
        isSelfOrPage = false;
        if (UserHelper.getInstance(activity).isMySelfOrPage(postOwnerId)) {
            isSelfOrPage = true;
        }

    }

    /**
     * Lets onReceivedMessage show a server message from whatever thread it runs on. Android Toasts
     * must be created on a thread with a Looper, which the UI thread provides.
     */
    private void showToastOnUiThread(final Activity activity, final String string) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast(activity, string);
            }
        });
    }



    public HomeFeed getHomeFeed() {
        return this.homeFeed;
    }


    /**
     * Asks the listener, with action code 7, for comments older than the earliest one shown. After
     * sorting, the lowest base type comes first, normally the header at index 0, so the anchor is
     * taken from index 1, or from index 2 when index 1 is not a FeedItem. With one row or none,
     * the anchor stays null and the request still goes out. Nothing happens when offline.
     */
    public void loadPreviousComment() {
        String showPreviousId = null;
        if (NetworkUtils.isConnectedToInternet(App.getContext())) {

            if (!commentFeeds.isEmpty() && commentFeeds.size() > 1) {
                if (commentFeeds.get(1) instanceof FeedItem) {
                    showPreviousId = ((FeedItem) commentFeeds.get(1)).getCmnId();
                } else {
                    if (commentFeeds.size() > 2 && commentFeeds.get(2) instanceof FeedItem) {
                        showPreviousId = ((FeedItem) commentFeeds.get(2)).getCmnId();
                    }
                }
            }
            if (commentActionListener != null) {
                commentActionListener.performAction(7, showPreviousId, null, false);
            }
        }
    }

    /**
     * Redraws row 0 only when it is the base-type-1 header, which shows the like count, then
     * refreshes the like sentence in requiredView.
     */
    private void refreshLikeRow() {
        if (commentAdapter.getItemCount() > 0) {
            if (commentFeeds.get(0).getItemBaseType() == 1) {
                commentAdapter.notifyItemChanged(0);
            }
        }
        setLike();
    }

    /**
     * Merges a batch from the server. Ids already in knownIds are skipped, so a repeated or
     * overlapping batch adds nothing twice. Only genuinely new comments raise tempCommentCount.
     * The load-previous row is then added or removed, and the whole list is re-sorted and redrawn
     * once. Must run on the UI thread because it notifies the adapter.
     */
    private synchronized void addComments(ArrayList<FeedItem> newComments) {

        int totalComment = newComments.size();
        for (int i = 0; i < totalComment; i++) {
            if (!knownIds.contains(newComments.get(i).getCmnId())) {
                commentFeeds.add(newComments.get(i));
                knownIds.add(newComments.get(i).getCmnId());
                tempCommentCount++;
            }
        }

        ShareHelper.debugLog(TAG, "mTotalComment: " + totalCommentCount + " mCommentFeeds.size():" + commentFeeds.size() +
                " tempCommentCount:" + tempCommentCount);
        // Example: totalCommentCount 25 and a first batch of 10 new ids makes tempCommentCount 10,
        // so the load-previous row is added. Once later batches bring it to 25, the row is
        // removed.
        if (totalCommentCount > tempCommentCount) {
            addLoadPreviousItemRow();
        } else {
            deleteLoadMoreComment();
        }
        // Sorting after the row changes puts the load-previous row and the new comments into
        // comparator order before one full redraw.
        Collections.sort(commentFeeds, new CommentComparator());
        commentAdapter.notifyDataSetChanged();

    }

    /**
     * Replaces the text of the first comment row with this id. Ids not in the list, such as a
     * comment that was never loaded, are ignored.
     */
    private void updateCommentData(String mCommentId, StatusAndTaggedFriendsDto mStatusAndTaggedFriendsDto) {
        int pos = findPosOfCommentId(mCommentId);
        if (pos != -1) {
            ((FeedItem) commentFeeds.get(pos)).setComment(mStatusAndTaggedFriendsDto);
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the new like flag and count on the matching comment row and redraws from that row
     * onward. Unknown ids are ignored.
     */
    private void updateCommentLikes(String mCommentId, int iLike, int likeCount) {
        int pos = findPosOfCommentId(mCommentId);
        ShareHelper.debugLog(TAG, "pos: " + pos + " iLike:" + iLike + " likeCount:" + likeCount);
        if (pos != -1) {
            ((FeedItem) commentFeeds.get(pos)).updateLikeVars(iLike, likeCount);
            commentAdapter.notifyItemRangeChanged(pos, commentAdapter.getItemCount());
        }
    }

    /**
     * Orders rows by base type ascending, then by added time ascending. The base-type-1 header
     * therefore precedes the comments, and comments run oldest first: with added times 300 and
     * 100, the row at 100 comes first.
     */
    private class CommentComparator implements Comparator<FeedListItem> {

        @Override
        public int compare(FeedListItem lhs, FeedListItem rhs) {


            if (lhs.getItemBaseType() > rhs.getItemBaseType()) {
                return 1;
            }

            if (lhs.getItemBaseType() == rhs.getItemBaseType()) {
                return Long.compare(lhs.getItemAddedTime(), rhs.getItemAddedTime());
            }


            // Reached only when lhs has the lower base type, so lhs sorts first.
            return -1;

        }
    }

    /**
     * Only for local feed types 70 and 80 with album detail. Images are merged by id: new ids are
     * appended and known ids are updated in place. If row 0's holder shows this homeFeed in an
     * inner AlbumMediaAdapter, only that inner adapter is refreshed. Otherwise the whole row 0 is
     * redrawn.
     */
    private synchronized void updateImageList(ArrayList<ImageDto> list){
        // Other local feed types, and a null homeFeed, ignore the incoming images.
        if (homeFeed != null && (homeFeed.getLocalFeedType() == 70 || homeFeed.getLocalFeedType() == 80)) {
            if(homeFeed.getAlbumDetail() !=null){
                // Indexes the current album images by id, so each incoming image needs only one
                // lookup.
                HashMap<String, ImageDto> hashMap = new HashMap<>();
                for(ImageDto imageDto : homeFeed.getAlbumDetail().getImageList()){
                    hashMap.put(imageDto.getImageId(),imageDto);
                }
                for(ImageDto imageDto : list){
                    ImageDto oldImageDto = hashMap.get(imageDto.getImageId());
                    if(oldImageDto == null){
                        homeFeed.getAlbumDetail().getImageList().add(imageDto);
                    }else {
                        // A known id keeps its existing ImageDto object, updated through
                        // updateDto. This keeps any adapter holding that object in step without
                        // replacing it.
                        oldImageDto.updateDto(imageDto);
                    }
                }
                // Row 0 holds the feed. findViewHolderForAdapterPosition returns null when that
                // row is not laid out, and the code then falls through to notifyItemChanged(0).
                RecyclerView.ViewHolder childViewHolder = commentRecyclerView.findViewHolderForAdapterPosition(0);
                if(childViewHolder!=null && childViewHolder instanceof FeedItemBinder.NewsPortalMultiHolder) {
                    FeedItemBinder.NewsPortalMultiHolder holder = ((FeedItemBinder.NewsPortalMultiHolder)childViewHolder);
                    RecyclerView.Adapter mAd = holder.recyclerView.getAdapter();
                    // The identity check confirms the inner adapter is bound to this same homeFeed
                    // object before only that inner list is refreshed.
                    if (mAd instanceof AlbumMediaAdapter && homeFeed == ((AlbumMediaAdapter) mAd).getHomeFeed()) {
                        // Once the album holds all its media, for example 40 of a total of 40, the
                        // inner list's scroll listeners are cleared, so scrolling it no longer
                        // triggers them.
                        if(homeFeed.getAlbumDetail().getImageList().size() == homeFeed.getTotalMediaCount()){
                            holder.recyclerView.clearOnScrollListeners();
                            ShareHelper.debugLog(TAG, "it worked :) too");
                        }
                        holder.lastLoadTime = 0;
                        ((AlbumMediaAdapter) mAd).notifyDataSetChanged();
                        ShareHelper.debugLog(TAG, "it worked :)");
                        return;
                    }
                } else if(childViewHolder!=null && childViewHolder instanceof FeedItemBinder.NewsPortalMainHolder) {
                    FeedItemBinder.NewsPortalMainHolder holder = ((FeedItemBinder.NewsPortalMainHolder)childViewHolder);
                    RecyclerView.Adapter mAd = holder.recyclerView.getAdapter();
                    if (mAd instanceof AlbumMediaAdapter && homeFeed == ((AlbumMediaAdapter) mAd).getHomeFeed()) {
                        if(homeFeed.getAlbumDetail().getImageList().size() == homeFeed.getTotalMediaCount()){
                            holder.recyclerView.clearOnScrollListeners();
                            ShareHelper.debugLog(TAG, "it worked :) too");
                        }
                        holder.lastLoadTime = 0;
                        ((AlbumMediaAdapter) mAd).notifyDataSetChanged();
                        ShareHelper.debugLog(TAG, "it worked :)");
                        return;
                    }
                }
                // Used when no matching inner adapter was found: the whole header row is redrawn
                // instead.
                commentAdapter.notifyItemChanged(0);
            }
        }
    }

    /**
     * Media counterpart of updateImageList for the same two local feed types. Incoming MediaDTOs
     * whose ids are unknown are appended, but unlike images, entries with known ids are left
     * unchanged. The refresh path is the same: inner AlbumMediaAdapter first, else all of row 0.
     */
    private synchronized void updateMediaList(ArrayList<MediaDTO> list){
        if (homeFeed != null && (homeFeed.getLocalFeedType() == 70 || homeFeed.getLocalFeedType() == 80)) {
            if(homeFeed.getAlbumDetail() !=null){
                // Indexes the current media by id, so duplicates already held are skipped with one
                // lookup each.
                HashMap<String, MediaDTO> hashMap = new HashMap<>();
                for(MediaDTO mediaDTO : homeFeed.getAlbumDetail().getMediaDTOs()){
                    hashMap.put(mediaDTO.getMediaId(), mediaDTO);
                }
                for(MediaDTO mediaDTO : list){
                    MediaDTO oldMediaDTO = hashMap.get(mediaDTO.getMediaId());
                    if(oldMediaDTO == null){
                        homeFeed.getAlbumDetail().getMediaDTOs().add(mediaDTO);
                    }
                }
                RecyclerView.ViewHolder childViewHolder = commentRecyclerView.findViewHolderForAdapterPosition(0);
                if(childViewHolder!=null && childViewHolder instanceof FeedItemBinder.NewsPortalMultiHolder) {
                    FeedItemBinder.NewsPortalMultiHolder holder = ((FeedItemBinder.NewsPortalMultiHolder)childViewHolder);
                    RecyclerView.Adapter mAd = holder.recyclerView.getAdapter();
                    if (mAd instanceof AlbumMediaAdapter && homeFeed == ((AlbumMediaAdapter) mAd).getHomeFeed()) {
                        // Compares the media list, not the image list, with the feed's total media
                        // count before clearing scroll listeners.
                        if(homeFeed.getAlbumDetail().getMediaDTOs().size() == homeFeed.getTotalMediaCount()){
                            holder.recyclerView.clearOnScrollListeners();
                            ShareHelper.debugLog(TAG, "it worked :) too");
                        }
                        holder.lastLoadTime = 0;
                        ((AlbumMediaAdapter) mAd).notifyDataSetChanged();
                        ShareHelper.debugLog(TAG, "it worked :)");
                        return;
                    }
                } else if(childViewHolder!=null && childViewHolder instanceof FeedItemBinder.NewsPortalMainHolder) {
                    FeedItemBinder.NewsPortalMainHolder holder = ((FeedItemBinder.NewsPortalMainHolder)childViewHolder);
                    RecyclerView.Adapter mAd = holder.recyclerView.getAdapter();
                    if (mAd instanceof AlbumMediaAdapter && homeFeed == ((AlbumMediaAdapter) mAd).getHomeFeed()) {
                        if(homeFeed.getAlbumDetail().getMediaDTOs().size() == homeFeed.getTotalMediaCount()){
                            holder.recyclerView.clearOnScrollListeners();
                            ShareHelper.debugLog(TAG, "it worked :) too");
                        }
                        holder.lastLoadTime = 0;
                        ((AlbumMediaAdapter) mAd).notifyDataSetChanged();
                        ShareHelper.debugLog(TAG, "it worked :)");
                        return;
                    }
                }
                // Fallback redraw of the whole header row when no inner adapter matched.
                commentAdapter.notifyItemChanged(0);
            }
        }
    }

    /**
     * Applies an image like change through setImageLikeUnlike, then redraws every row.
     */
    private synchronized void updateImageLikeStatus(String nfId, String imgId, int lkd, int loc, long auId, long ut) {
        if (homeFeed != null) {
            // The slot-1 activity entry is dropped only when all of these hold: the image was
            // found (non-null result), the feed's variable type is 2, both auId and ut are
            // positive, and auId is the user currently stored in slot 1.
            if (homeFeed.setImageLikeUnlike(imgId, lkd, loc) != null && homeFeed.getVariableFeedType() == 2 && auId > 0 && ut > 0 && auId == homeFeed.getActivityUserTableId(1)) {
                homeFeed.removeActivityInfo(1);
            }
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws every row when homeFeed exists. The ids passed in are not consulted.
     */
    private synchronized void refreshImageComments(String nfId, String imageId) {
        if (homeFeed != null) {
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Media counterpart of updateImageLikeStatus. Here the slot-1 entry is dropped when
     * updateMediaLikeCount finds the content and the variable feed type is 3, with the same auId
     * and ut checks.
     */
    private synchronized void updateMediaLikeStatus(String nfId, String cntntId, int lkd, int loc, long auId, long ut) {
        if (homeFeed != null) {
            if (homeFeed.updateMediaLikeCount(cntntId, lkd, loc) != null && homeFeed.getVariableFeedType() == 3 && auId > 0 && ut > 0 && auId == homeFeed.getActivityUserTableId(1)) {
                homeFeed.removeActivityInfo(1);
            }
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends the row and records "loadprevious" in knownIds, so repeated calls add it only once.
     * It does not notify the adapter: addComments sorts and redraws afterwards.
     */
    public void addLoadPreviousItemRow() {
        FeedItem loadPrevFeedItem = new FeedItem("loadprevious", 9, 0L);
        if (!knownIds.contains("loadprevious")) {
            commentFeeds.add(loadPrevFeedItem);
            knownIds.add("loadprevious");
        }
    }

    /**
     * Moves every upload placeholder (a MediaItem of base type 2) to the end and stamps it with
     * the current time, so later sorts also keep it after existing comments. Example: rows
     * [header, c1, m1, c2] become [header, c1, c2, m1].
     */
    public synchronized void bringToFrontUploadingStatusComment() {
        int pos = 0;
        if (commentFeeds != null && commentFeeds.size() != 0) {
            // pos is fixed from the starting size. After each removal the list is one shorter, so
            // inserting at pos appends at the end. Walking downward means rows already moved are
            // not visited again.
            pos = commentFeeds.size() - 1;
        }
        for (int i = commentFeeds.size() - 1; i >= 0; i--) {
            FeedListItem feedListItem = commentFeeds.get(i);
            if (feedListItem instanceof MediaItem && feedListItem.getItemBaseType() == 2) {
                MediaItem item = (MediaItem) feedListItem;
                commentFeeds.remove(item);
                item.setTm(System.currentTimeMillis());
                commentFeeds.add(pos, item);
                commentAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Removes the load-previous row and its knownIds entry, so addLoadPreviousItemRow can add it
     * again later. It does not notify: addComments redraws right after calling it.
     */
    public synchronized void deleteLoadMoreComment() {
        int pos = findPosOfCommentId("loadprevious");
        if (pos != -1) {
            commentFeeds.remove(pos);
            knownIds.remove("loadprevious");
        }
    }

    /**
     * Removes the last row matching this id, whether a FeedItem comment id or a MediaItem
     * placeholder id, then redraws. The id's knownIds entry is left in place. Unknown ids do
     * nothing.
     */
    public synchronized void deleteUIStatusComment(String clientPacketID) {
        int pos = findPosOfCommentIdFormBottom(clientPacketID);
        if (pos != -1) {
            commentFeeds.remove(pos);
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the first upload placeholder with this comment id, or null. commentId must not be
     * null, since equals is called on it.
     */
    public MediaItem findCommentMediaUploadDto(String commentId) {
        for (int i = 0; i < commentFeeds.size(); i++) {
            FeedListItem feedListItem = commentFeeds.get(i);
            if (feedListItem instanceof MediaItem && feedListItem.getItemBaseType() == 2) {
                MediaItem item = (MediaItem) feedListItem;
                if (commentId.equals(item.getCommentId())) {
                    return item;
                }
            }

        }
        return null;
    }

    /**
     * Scans from the top and returns the first base-type-2 row whose FeedItem cmnId or MediaItem
     * comment id equals commentId, or -1 if none matches. commentId must not be null.
     */
    public int findPosOfCommentId(String commentId) {
        for (int i = 0; i < commentFeeds.size(); i++) {
            FeedListItem feedListItem = commentFeeds.get(i);
            if (feedListItem instanceof FeedItem) {
                if (feedListItem.getItemBaseType() == 2 && commentId.equals(((FeedItem) feedListItem).getCmnId())) {
                    return i;
                }
            } else if (feedListItem instanceof MediaItem && feedListItem.getItemBaseType() == 2 && commentId.equals(((MediaItem) feedListItem).getCommentId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same match as findPosOfCommentId but scans from the bottom, so with duplicate ids it returns
     * the last row. -1 means no match.
     */
    public int findPosOfCommentIdFormBottom(String commentId) {
        for (int i = commentFeeds.size() - 1; i >= 0; i--) {
            FeedListItem feedListItem = commentFeeds.get(i);
            if (feedListItem instanceof FeedItem) {
                if (feedListItem.getItemBaseType() == 2 && commentId.equals(((FeedItem) feedListItem).getCmnId())) {
                    return i;
                }
            } else if (feedListItem instanceof MediaItem && feedListItem.getItemBaseType() == 2 && commentId.equals(((MediaItem) feedListItem).getCommentId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches only HomeFeed rows of base type 1, which are header rows, by status id. Returns -1
     * when no header carries that id.
     */
    public int findPosOfStatusId(String statusId) {
        for (int i = 0; i < commentFeeds.size(); i++) {
            FeedListItem feedListItem = commentFeeds.get(i);
            if (feedListItem instanceof HomeFeed && feedListItem.getItemBaseType() == 1) {
                if (statusId.equals(((HomeFeed) feedListItem).getStatusId())) {
                    return i;
                }
            }

        }
        return -1;
    }

    public CommentAdapter getCommentAdapter() {
        return commentAdapter;
    }

    /**
     * Recreated lazily if cleared, so callers can always put an edited comment in before sending
     * it.
     */
    public HashMap<String, StatusAndTaggedFriendsDto> getEditedCommentMap() {
        if (editedCommentMap == null) {
            editedCommentMap = new HashMap<>();
        }
        return editedCommentMap;
    }

    /**
     * Lazily recreated like the edit map. Callers store a posted comment under its client packet
     * id.
     */
    public HashMap<String, StatusAndTaggedFriendsDto> getPostCommentMap() {
        if (postCommentMap == null) {
            postCommentMap = new HashMap<>();
        }
        return postCommentMap;
    }

    /**
     * Entry point for server packets. Parsing and id matching run on the calling thread. Changes
     * to the row list and the views are posted with runOnUiThread, though a few branches change
     * homeFeed before posting. Packets with actions not listed in the switch are ignored.
     */
    public void onReceivedMessage(Packet packet) {
        // Any exception while parsing or matching, such as a missing required key read with get…,
        // ends handling of that packet silently. Exceptions inside posted Runnables are not caught
        // here, because they run later on the UI thread.
        try {
            if (activity == null) {
                return;
            }
            JSONObject json = packet.getJsonObject();
            final int action = packet.getAction();
            ShareHelper.errorLog(TAG, "action : " + action + " jsonObject.toString(): " + json.toString());

            // Filled by the comment branches and handed to addComments inside their posted
            // Runnables.
            ArrayList<FeedItem> comments = new ArrayList<>();
            boolean isSuccess;
            String cntntId;
            switch (action) {

                // Liker list for the content. It is shown only when the reply succeeds and is for
                // this contentId. Otherwise the strip is hidden.
                case 92: {
                    isSuccess = json.optBoolean(ApiKeys.success);
                    cntntId = json.getString("cntntId");
                    // success is read with optBoolean, so a missing flag counts as false. cntntId
                    // is read with getString, so a packet without it throws and is dropped by the
                    // outer catch.
                    if (isSuccess && cntntId.equals(contentId)) {
                        JSONArray likes = json.getJSONArray(ApiKeys.likes);
                        final ArrayList<Profile> profiles = new ArrayList<>();
                        for (int i = 0; i < likes.length(); i++) {
                            JSONObject obj = likes.getJSONObject(i);
                            Profile profile = new Profile();
                            profile.setUserIdentity(obj.getString(ApiKeys.uniqueUserId));
                            profile.setFirstName(obj.getString(ApiKeys.firstName));
                            profile.setImagePath(obj.optString(ApiKeys.profileImage));
                            profile.setUserTableId(obj.getLong("utId"));
                            profile.setViewType(1);
                            profiles.add(profile);
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateUILikeList(profiles);
                            }
                        });
                    } else {
                        // A failure, or a liker list for some other content, hides the strip.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLikeList();
                            }
                        });
                    }
                    break;
                }
                // Full feed details for this screen's status id, or for the inner shared feed when
                // the id matches homeFeed's shared feed id.
                case 114: {
                    isSuccess = json.getBoolean(ApiKeys.success);
                    if (isSuccess) {
                        String stId = json.optString(ApiKeys.newsFeedId);
                        if (stId.equals(statusId)) {
                            JSONArray array = json.getJSONArray(ApiKeys.newsFeedList);
                            final HomeFeed homeFeed1 = FeedParser.getFeedFromJson(TAG, array.getJSONObject(0));
                            final ArrayList<HomeFeed> feeds = new ArrayList<>();
                            if (homeFeed1 != null) {
                                // When the parsed feed carries a whoshared list, its first entry
                                // is used instead of the parsed feed itself.
                                if (homeFeed1.getWhoshared() != null && homeFeed1.getWhoshared().size() > 0) {
                                    ShareHelper.debugLog(TAG, "hasWhoShared " + homeFeed1.getStatusId() + " | " + homeFeed1.getWhoshared().get(0).getStatusId());
                                    feeds.add(homeFeed1.getWhoshared().get(0));
                                } else {
                                    feeds.add(homeFeed1);
                                }
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The listener receives updateUI(2) before the swap and
                                    // updateUI(3) after the header and adapter are refreshed, so
                                    // it can bracket the change.
                                    if (feeds != null && feeds.size() > 0) {
                                        isSelfOrPage = UserHelper.getInstance(activity).isMySelfOrPage(postOwnerId);
                                        // Replacing homeFeed changes what refreshFeedHeader,
                                        // setLike and later packets read. totalCommentCount
                                        // follows the new feed's comment count, which affects the
                                        // next addComments decision about the load-previous row.
                                        homeFeed = feeds.get(0);
                                        totalCommentCount = homeFeed.getNumberOfComments();
                                        // A feed that has an inner shared feed but no shared feed
                                        // id is put into that inner feed's whoshared list before
                                        // makeDecision, matching what the shared-feed branch below
                                        // does.
                                        if (TextUtils.isEmpty(homeFeed.getSharedFeedId()) && homeFeed.getSharedFeed() != null) {
                                            ArrayList<HomeFeed> whoshared = new ArrayList<>();
                                            whoshared.add(homeFeed);
                                            homeFeed.getSharedFeed().setWhoshared(whoshared);
                                            homeFeed.getSharedFeed().makeDecision();
                                        }

                                        if (commentActionListener != null) {
                                            commentActionListener.updateUI(2);
                                        }

                                        refreshFeedHeader();
                                        setLike();
                                        commentRecyclerView.setVisibility(View.VISIBLE);
                                        if (commentAdapter == null) {
                                            commentAdapter = new CommentAdapter(activity, commentFeeds, homeFeed, statusId, isSelfOrPage, feedType, mediaUploadProcessor, userRoleDto, true);
                                        }
                                        commentRecyclerView.setAdapter(commentAdapter);
                                        commentAdapter.notifyDataSetChanged();
                                        ShareHelper.debugLog(TAG, homeFeed.getFeedPrivacy() + " :" + homeFeed.getPostOwner().getEllipsizedName());
                                        if (commentActionListener != null) {
                                            commentActionListener.updateUI(3);
                                        }


                                    }
                                }
                            });

                        } else if (homeFeed != null && stId.equals(homeFeed.getSharedFeedId())) {
                            JSONArray array = json.getJSONArray(ApiKeys.newsFeedList);
                            // This local homeFeed shadows the field, which is why the field is
                            // reached as this.homeFeed in the lines that follow.
                            final HomeFeed homeFeed = FeedParser.getFeedFromJson(TAG, array.getJSONObject(0));
                            if (homeFeed != null) {
                                // These changes run on the calling thread. Only the header refresh
                                // and the redraw are posted.
                                this.homeFeed.setSharedFeed(homeFeed);
                                ArrayList<HomeFeed> whoshared = new ArrayList<>();
                                whoshared.add(this.homeFeed);
                                this.homeFeed.getSharedFeed().setWhoshared(whoshared);
                                this.homeFeed.getSharedFeed().makeDecision();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshFeedHeader();
                                        commentAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    } else {
                        // A failed reply that carries nfId for this status with rc 404 is reported
                        // to the listener as updateUI(11).
                        if (json.has("nfId")) {
                            String stId = json.optString(ApiKeys.newsFeedId);

                            ShareHelper.debugLog(TAG, stId + " " + statusId);
                            if (stId.equals(statusId)) {
                                final int rc = json.optInt("rc");
                                if (rc == 404) {
                                    if (stId.equals(statusId))
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (commentActionListener != null) {
                                                    commentActionListener.updateUI(11);
                                                }
                                            }
                                        });
                                }
                            }
                        }
                    }
                    break;
                }
                // A batch of comments for this status or content. Each entry becomes a FeedItem,
                // and the whole batch is merged by addComments on the UI thread.
                case 1084: {
                    isSuccess = json.getBoolean(ApiKeys.success);
                    String stId = json.optString("nfId", null);
                    cntntId = json.optString("cntntId", null);
                    if (isSuccess && ((!TextUtils.isEmpty(stId) && stId.equals(statusId))
                            || (!TextUtils.isEmpty(cntntId) && cntntId.equals(contentId)))) {
                        ShareHelper.debugLog(TAG, "isSuccess:" + isSuccess);

                        JSONArray cmntArr = json.getJSONArray(ApiKeys.comments);
                        for (int i = 0; i < cmntArr.length(); i++) {
                            JSONObject getJsonObj = cmntArr.getJSONObject(i);

                            // Optional fields use opt reads or has checks, so a missing uType,
                            // duration or URL becomes 0 or an empty string instead of throwing.
                            String commentId = getJsonObj.optString(ApiKeys.commentId);
                            long uId = getJsonObj.optLong("utId");
                            String firstName = getJsonObj.optString(ApiKeys.firstName);
                            StatusAndTaggedFriendsDto comment = FeedParser.getCommentWithTaggedFriendsDto(getJsonObj);
                            long createdTime = getJsonObj.optLong(ApiKeys.timestamp);
                            int likeCount = getJsonObj.optInt(ApiKeys.timeline);
                            int imageCount = getJsonObj.optInt(ApiKeys.imageLink);
                            int uType = getJsonObj.has("uType") ? getJsonObj.optInt("uType") : 0;
                            String url = getJsonObj.has("url") ? getJsonObj.optString("url") : "";
                            String thmbUrl = getJsonObj.has("thmbUrl") ? getJsonObj.optString("thmbUrl") : "";
                            long drtn = getJsonObj.has("drtn") ? getJsonObj.optLong("drtn") : 0;

                            FeedItem feedItem = new FeedItem(commentId, uId, firstName, "", comment,
                                    createdTime, likeCount, imageCount, uType, url,
                                    thmbUrl, drtn);

                            if (getJsonObj.has(ApiKeys.profileImage)) {
                                feedItem.setImagePath(getJsonObj.optString(ApiKeys.profileImage));
                            }
                            // The continuation flag is read from the packet rather than from each
                            // entry, so every comment in the batch receives the same value.
                            feedItem.setShowContinue(json.optBoolean("sc", false));
                            comments.add(feedItem);
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Makes the comment list visible before the merge, in case it was
                                // hidden while loading.
                                commentRecyclerView.setVisibility(View.VISIBLE);
                                addComments(comments);
                            }
                        });

                    } else if (!TextUtils.isEmpty(stId) && stId.equals(statusId) && json.has("rc") && json.getInt("rc") == 404) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On a 404 for this status, isLoading is cleared and the listener
                                // is told with updateUI(11).
                                isLoading = false;
                                if (commentActionListener != null) {
                                    commentActionListener.updateUI(11);
                                }
                            }
                        });

                    }
                    break;
                }
                // A single new comment. Case 181 uses this device's post and may replace an upload
                // placeholder. Case 1381 takes author data from the packet.
                case 181:
                case 1381: {
                    isSuccess = json.getBoolean(ApiKeys.success);
                    String clientPacketId = packet.getClientPacketID();
                    String stId = json.optString("nfId", "");
                    cntntId = json.optString("cntntId", "");
                    String imgId = json.optString(ApiKeys.imageId, "");
                    int actT = json.getInt("actT");
                    // Accepts a successful packet whose nfId equals statusId, or whose cntntId or
                    // imgId equals contentId, when actT is 1, or is 2 or 3 with a non-empty
                    // cntntId. For example, actT 2 matched only by imgId with an empty cntntId is
                    // rejected.
                    if (isSuccess && (((!TextUtils.isEmpty(stId) && stId.equals(statusId)) || (!TextUtils.isEmpty(cntntId) && cntntId.equals(contentId))) || (!TextUtils.isEmpty(imgId) && imgId.equals(contentId))) && (actT == 1 || (!TextUtils.isEmpty(cntntId) && actT == 2) || (!TextUtils.isEmpty(cntntId) && actT == 3))) {


                        // The time comes from the timestamp key when present, otherwise from "ut",
                        // and is 0 when neither key exists.
                        long ut = json.has(ApiKeys.timestamp) ? json.optLong(ApiKeys.timestamp) : json.optLong("ut");
                        int uType = 0;
                        if (json.has("uType")) {
                            uType = json.getInt("uType");
                        }
                        String url = json.has("url") ? json.getString("url") : "";
                        String thumbUrl = json.has("thmbUrl") ? json.getString("thmbUrl") : "";
                        long drtn = json.has("drtn") ? json.getLong("drtn") : 0L;

                        final int likeCount = json.optInt("loc", 0);
                        String commentId = json.getString(ApiKeys.commentId);

                        FeedItem commentItem;
                        String auFullName;
                        long auId;
                        final int type;

                        // For case 181, missing author name and id fall back to the signed-in
                        // user's first name and user table id.
                        if (action == 181) {
                            type = 1;
                            auFullName = json.optString(ApiKeys.firstName, UserHelper.getInstance(activity).getUserProfile().getFirstName());
                            StatusAndTaggedFriendsDto statusFeatureInServer;
                            // Reuses the locally kept text for this client packet id and removes
                            // it, so each entry is used only once.
                            if (postCommentMap.containsKey(packet.getClientPacketID())) {
                                statusFeatureInServer = postCommentMap.get(packet.getClientPacketID());
                                statusFeatureInServer.sortFriendTagInfoDTOs();
                                postCommentMap.remove(packet.getClientPacketID());
                            } else {
                                statusFeatureInServer = FeedParser.getCommentWithTaggedFriendsDto(json);
                            }
                            auId = json.optLong("auId", UserHelper.getInstance(App.getContext()).getUserTableId());

                            commentItem = new FeedItem(commentId, auId,
                                    auFullName, "", statusFeatureInServer,
                                    ut, 0, 0, uType, url, thumbUrl, drtn);
                        } else {
                            // Case 1381 reads firstName and auId with get…, so a packet without
                            // them is dropped by the outer catch.
                            auFullName = json.getString(ApiKeys.firstName);
                            type = -1;
                            StatusAndTaggedFriendsDto statusFeatureInServer = FeedParser.getCommentWithTaggedFriendsDto(json);
                            auId = json.getLong("auId");

                            commentItem = new FeedItem(commentId, auId,
                                    auFullName, "", statusFeatureInServer,
                                    ut, 0, 0, uType, url, thumbUrl, drtn);

                        }

                        commentItem.setShowContinue(json.optBoolean("sc", false));
                        // For an image comment from case 181, copies the placeholder's measured
                        // size, but only when both sides are non-zero, so the new row can be drawn
                        // at that size without measuring again.
                        if (action == 181) {
                            if (uType == 1) {
                                MediaItem mediaItem = findCommentMediaUploadDto(clientPacketId);
                                if (mediaItem != null) {
                                    if (mediaItem.getImageHeight() != 0 && mediaItem.getImageWidth() != 0) {
                                        commentItem.setImageHeight(mediaItem.getImageHeight());
                                        commentItem.setImageWidth(mediaItem.getImageWidth());
                                        commentItem.setImageWidthHeightCalculated(true);
                                    }
                                }
                            }
                        }
                        comments.add(commentItem);
                        // Final copies so the posted Runnable can read these values.
                        final String clientPcktId = clientPacketId;
                        final long finalAuId = auId;
                        final String finalAuFullName = auFullName;
                        final int finalUType = uType;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (homeFeed != null) {
                                    // type is 1 for case 181 and -1 for case 1381, and is passed
                                    // to updateCommentVars together with the loc value. A positive
                                    // author id is recorded in activity slot 2.
                                    homeFeed.updateCommentVars(type, likeCount);
                                    if (finalAuId > 0) {
                                        homeFeed.updateActivityInfo(2, finalAuFullName, finalAuId);
                                    }
                                }
                                if (action == 181) {
                                    if (commentActionListener != null) {
                                        commentActionListener.updateUI(1);
                                    }
                                    // For uType 1, 5 or 6, the placeholder found by the client
                                    // packet id is removed before the server comment is added, so
                                    // the two rows do not appear together.
                                    if (finalUType == 1 || finalUType == 5 || finalUType == 6) {
                                        deleteUIStatusComment(clientPcktId);
                                    }
                                    addComments(comments);
                                    // The 500 ms delay lets the redraw from addComments settle
                                    // before the list scrolls to its last row.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            commentRecyclerView.smoothScrollToPosition(commentAdapter.getItemCount() - 1);
                                        }
                                    }, 500);

                                } else {
                                    addComments(comments);
                                }
                                // A new comment may sort after upload placeholders by time. Moving
                                // the placeholders back to the end, with fresh timestamps, keeps
                                // them last.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        bringToFrontUploadingStatusComment();
                                    }
                                }, 500);

                            }
                        });
                    } else {
                        // A failure with rc 404 for this status is reported as updateUI(11).
                        final int rc = json.optInt("rc");
                        if (rc == 404 && stId.equals(statusId)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (commentActionListener != null) {
                                        commentActionListener.updateUI(11);
                                    }
                                }
                            });

                        }
                    }
                    break;
                }
                // A like change for the feed, one of its images or a media item, chosen by actT.
                case 184: {
                    isSuccess = json.getBoolean(ApiKeys.success);
                    int actT = json.getInt("actT");
                    if (isSuccess) {
                        String nfId = json.getString("nfId");
                        final int lkd = json.getInt("lkd");
                        final int loc = json.optInt("loc", 0);
                        long loginId = UserHelper.getInstance(App.getContext()).getUserTableId();

                        // actT 1 with this status: a like (lkd 1) records the signed-in user in
                        // activity slot 1. An unlike removes slot 1 only if it holds the signed-in
                        // user.
                        if (actT == 1 && nfId.equals(statusId)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (homeFeed != null) {
                                        homeFeed.updateLikeVars(lkd, loc);
                                        if (lkd == 1) {
                                            homeFeed.updateActivityInfo(1, UserHelper.getInstance(App.getContext()).getUserFullName(), UserHelper.getInstance(App.getContext()).getUserTableId());
                                        } else if (UserHelper.getInstance(App.getContext()).getUserTableId() == homeFeed.getActivityUserTableId(1)) {
                                            homeFeed.removeActivityInfo(1);
                                        }
                                        refreshLikeRow();
                                    }
                                    // Set even when homeFeed is null, since setLike falls back to
                                    // this value.
                                    likeCount = loc;
                                    setLike();

                                }
                            });
                        } else if (actT == 2 && nfId.equals(statusId)) {
                            // actT 2 changes an image like. The content id holds the image id, and
                            // the signed-in user's id is passed as the acting user.
                            final String imgid = json.optString("cntntId");
                            final long loginId1 = loginId;
                            final long ut = json.optLong("ut", 0);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateImageLikeStatus(nfId, imgid, lkd, loc, loginId1, ut);
                                }
                            });
                        } else if (actT == 3) {
                            // actT 3 updates a media item's like through updateMediaLikeStatus.
                            final String cntntId1 = json.optString("cntntId");
                            final long loginId1 = loginId;
                            final long ut = json.optLong("ut", 0);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateMediaLikeStatus(nfId, cntntId1, lkd, loc, loginId1, ut);
                                }
                            });
                        }
                    } else if ((actT == 2) && json.has("mg")) {
                        // A failed image like that carries a message, for this status, triggers a
                        // full redraw.
                        String nfId = json.optString("nfId");
                        if (nfId.equals(statusId)) {
                            final String imgId = json.optString("imgId");
                            final String finalNfId = nfId;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshImageComments(finalNfId, imgId);
                                }
                            });
                        }
                    }
                    break;
                }
                // Comment edits. For case 1189, locally edited text is preferred over the parsed
                // reply.
                case 1189:
                case 1389: {
                    isSuccess = json.getBoolean(ApiKeys.success);
                    String stId = json.optString("nfId");
                    String commentId;

                    String imgId = json.optString("imgId", null);
                    cntntId = json.optString("cntntId", null);
                    ShareHelper.debugLog(TAG, statusId + " stId:" + stId);


                    // isSuccess is required for every match, whether by nfId, imgId or cntntId.
                    if (isSuccess && ((!TextUtils.isEmpty(stId) && stId.equals(statusId))
                            || !TextUtils.isEmpty(imgId) && imgId.equals(contentId) || !TextUtils.isEmpty(cntntId) && cntntId.equals(contentId))) {
                        commentId = json.getString(ApiKeys.commentId);
                        final StatusAndTaggedFriendsDto updatedComment;
                        if (action == 1189) {
                            // Entries are keyed by comment id and removed once used, so a later
                            // edit reply for the same id is parsed from JSON.
                            if (editedCommentMap.containsKey(commentId)) {
                                updatedComment = editedCommentMap.get(commentId);
                                updatedComment.sortFriendTagInfoDTOs();
                                editedCommentMap.remove(commentId);
                            } else {
                                updatedComment = FeedParser.getCommentWithTaggedFriendsDto(json);
                            }
                        } else {
                            updatedComment = FeedParser.getCommentWithTaggedFriendsDto(json);
                        }
                        final String finalCommentId = commentId;

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateCommentData(finalCommentId, updatedComment);
                            }
                        });
                    } else if (json.has("mg") && stId.equals(statusId)) {
                        // A failure for this status shows the server's message text as a Toast.
                        showToastOnUiThread(activity, json.getString("mg"));
                    }

                    break;
                }
                // Comment deletion. A match on nfId is enough. A content-id match also needs actT
                // 1, 2 or 3.
                case 1183:
                case 1383: {
                    isSuccess = json.optBoolean(ApiKeys.success);


                    String stId = json.optString("nfId", "");

                    cntntId = json.optString("cntntId", "");

                    int actT = json.optInt("actT");

                    if (((!TextUtils.isEmpty(stId) && stId.equals(statusId)) || (!TextUtils.isEmpty(cntntId) && cntntId.equals(contentId) && (actT == 1 || (actT == 2 && !TextUtils.isEmpty(cntntId) || (actT == 3 && !TextUtils.isEmpty(cntntId)))))) && isSuccess) {
                        final String cmntId = json.optString(ApiKeys.commentId);
                        final long auId = json.optLong("auId", 0);
                        final int loc = json.optInt("loc", 0);
                        // imgCount defaults to -1 when absent and is passed to updateCommentVars
                        // along with loc.
                        final int imgCount = json.optInt(ApiKeys.imageCount, -1);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (homeFeed != null) {
                                    homeFeed.updateCommentVars(imgCount, loc);
                                    if (action == 1183 || action == 1383) {
                                        // If the deleting author is the user stored in activity
                                        // slot 2, that entry is removed.
                                        if (auId > 0 && auId == homeFeed.getActivityUserTableId(2)) {
                                            homeFeed.removeActivityInfo(2);
                                        }
                                    }
                                }
                                // Removes the last row with this comment id. Nothing happens if
                                // the comment was not loaded.
                                deleteUIStatusComment(cmntId);
                            }
                        });
                    }

                    break;
                }
                // The feed was deleted. The id is compared on the UI thread, and a match shows a
                // dialog that closes the screen when dismissed.
                case 379: {
                    if (json.getBoolean(ApiKeys.success)) {
                        String nfId = json.getString("nfId");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (nfId.equals(statusId)) {
                                    statusDeletedDialog();
                                }
                            }
                        });
                    }
                    break;
                }
                // Comment like counts. Matches by status, album or content id. Case 1323 passes -1
                // as the like flag, and case 1123 passes the packet's lkd.
                case 1123:
                case 1323: {
                    if (json.optBoolean(ApiKeys.success)) {
                        final String stId1 = json.optString("nfId");
                        String cntntId1 = json.optString("cntntId", "");
                        String albId = json.optString("albId", "");

                        if ((!TextUtils.isEmpty(stId1) && stId1.equals(statusId)) || (!TextUtils.isEmpty(albId) && albId.equals(albumId)) || (!TextUtils.isEmpty(cntntId1) && cntntId1.equals(contentId))) {
                            final String cmntId = json.optString(ApiKeys.commentId);
                            final int loc = json.optInt("loc", 0);
                            final int lkd = action == 1123 ? json.optInt("lkd") : -1;

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateCommentLikes(cmntId, lkd, loc);
                                }
                            });
                        }
                    }

                    break;
                }
                // Like changes reported with their author, split by actT: 1 for the feed, 2 for an
                // image, 3 for a media item.
                case 1384: {
                    isSuccess = json.getBoolean(ApiKeys.success);
                    int actT = json.getInt("actT");
                    if (actT == 1) {
                        if (isSuccess) {
                            String nfId = json.optString("nfId");
                            final int loc = json.optInt("loc", 0);
                            final long auId = json.optLong("auId");
                            final int lkd = json.optInt("lkd");
                            // The author name is read only when lkd is 1, where it is stored in
                            // activity slot 1. For other values the name is null and is not used.
                            final String auFullName = lkd == 1 ? json.optString(ApiKeys.fileName, "") : null;

                            final String finalNfId = nfId;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalNfId.equals(statusId)) {
                                        if (homeFeed != null) {
                                            // Sets the like total directly with setNl, where case
                                            // 184 uses updateLikeVars.
                                            homeFeed.setNl(loc);
                                            if (lkd == 1) {
                                                homeFeed.updateActivityInfo(1, auFullName, auId);
                                            } else {
                                                if (auId > 0 && auId == homeFeed.getActivityUserTableId(1)) {
                                                    homeFeed.removeActivityInfo(1);
                                                }
                                            }
                                            refreshLikeRow();

                                        }
                                        likeCount = loc;
                                        setLike();
                                    }

                                }
                            });
                        }
                    } else if (actT == 2) {
                        if (isSuccess && json.getBoolean(ApiKeys.success)) {
                            // Image likes here need nfId to match statusId, then go through
                            // updateImageLikeStatus with the packet's auId and ut.
                            String nfId = json.getString("nfId");
                            if (nfId.equals(statusId)) {
                                final String imgId = json.optString("imgId");
                                final int lkd = json.optInt("lkd");
                                final int loc = json.optInt("loc", 0);
                                final long auId = json.optLong("auId", 0);
                                final long ut = json.optLong("ut", 0);

                                final String finalNfId1 = nfId;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateImageLikeStatus(finalNfId1, imgId, lkd, loc, auId, ut);
                                    }
                                });
                            }
                        }
                    } else if (actT == 3) {
                        if (isSuccess) {
                            // For media likes, nfId, cntntId and lkd are required reads, so a
                            // packet without them is dropped by the outer catch.
                            String nfId = json.getString("nfId");
                            if (nfId.equals(statusId)) {
                                final String cntntId1 = json.getString("cntntId");
                                final int lkd = json.getInt("lkd");
                                final int loc = json.optInt("loc", 0);
                                final long auId = json.optLong("auId", 0);
                                final long ut = json.optLong("ut", 0);
                                final String finalNfId2 = nfId;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateMediaLikeStatus(finalNfId2, cntntId1, lkd, loc, auId, ut);
                                    }
                                });
                            }
                        }
                    }
                    break;
                }

                // Result of a media upload, passed to mediaUploadProcessor with the client packet
                // id. On success this happens on the UI thread with the new content id.
                case 258: {
                    if (json.optBoolean(ApiKeys.success)) {
                        final String finalMediaContentId1 = json.optString("cntntId");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mediaUploadProcessor.processOnReceive(packet.getClientPacketID(), finalMediaContentId1, activity);
                            }
                        });
                    } else if (json.has("rc") && json.optInt("rc") == 5009) {
                        // On rc 5009 the call is made directly on the current thread with a null
                        // content id.
                        mediaUploadProcessor.processOnReceive(packet.getClientPacketID(), null, activity);
                    }

                    break;
                }
                // A page of album images for this status, merged by updateImageList on the UI
                // thread.
                case 139: {
                    isSuccess = json.getBoolean(ApiKeys.success);
                    String nfId = json.optString("nfId");

                    if (isSuccess && nfId.equals(statusId)) {
                        JSONArray imageArray = json.getJSONArray("imageList");
                        ArrayList<ImageDto> imageList = new ArrayList<>();

                        for (int index = 0; index < imageArray.length(); index++) {
                            ImageDto imageDto = FeedParser.getSingleImageObjectFromJson(TAG, imageArray.getJSONObject(index), homeFeed == null ? null : homeFeed.getAlbumDetail());

                            if (imageDto != null) {
                                imageList.add(imageDto);
                            } else {
                                // A single unparsable image throws, and the outer catch then drops
                                // the whole page. Nothing from it is merged.
                                throw new Exception("tempImageFeed = null");
                            }
                        }
                        final ArrayList<ImageDto> finalImageList = imageList;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateImageList(finalImageList);
                            }
                        });
                    }
                    break;
                }
                // A page of album media for this status, merged by updateMediaList. Parsing reads
                // homeFeed's album detail and media type on the calling thread.
                case 140: {
                    isSuccess = json.optBoolean(ApiKeys.success);
                    String nfId = json.optString("nfId");

                    if (isSuccess && nfId.equals(statusId)) {
                        JSONArray mediaArray = json.getJSONArray("mdaCntntLst");
                        final ArrayList<MediaDTO> finalMediaList = FeedParser.getMediaDTOList(mediaArray, homeFeed.getAlbumDetail().getMediaType(), homeFeed.getStatusId(), homeFeed.getAlbumDetail());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateMediaList(finalMediaList);
                            }
                        });
                    }
                    break;
                }
                // Updated feed content. Only fields handled by updateChangeableFeedVars are copied
                // into the existing homeFeed, which keeps its identity.
                case 178:
                case 378: {
                    if (json.getBoolean(ApiKeys.success)) {
                        JSONObject newsFeedJson = json.getJSONObject("newsFeed");
                        String nfId = newsFeedJson.optString("nfId");
                        if (nfId.equals(statusId)) {
                            HomeFeed parsedFeed = FeedParser.getFeedFromJson(TAG, newsFeedJson);
                            HomeFeed updatedFeed = null;
                            // The updated data is either the parsed feed itself or, when that has
                            // a different id, the first entry of its whoshared list with the
                            // matching id.
                            if (parsedFeed.getStatusId().equals(nfId)) {
                                updatedFeed = parsedFeed;
                            } else if (ArrayListUtils.isNotEmpty(parsedFeed.getWhoshared())
                                    && parsedFeed.getWhoshared().get(0).getStatusId().equals(nfId)) {
                                updatedFeed = parsedFeed.getWhoshared().get(0);
                            }
                            if (updatedFeed != null && updatedFeed.getStatusId().equals(statusId)) {
                                final HomeFeed finalUpdatedFeed = updatedFeed;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (homeFeed != null) {
                                            homeFeed.updateChangeableFeedVars(finalUpdatedFeed, 1);
                                            commentAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        }
                    }
                    break;
                }
                // On success, or on failure with rc 36, the screen closes if the id belongs to a
                // header row in this list.
                case 179: {
                    if (json.getBoolean(ApiKeys.success)) {
                        final String nfId = json.optString("nfId", "");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // findPosOfStatusId matches only base-type-1 HomeFeed rows, so
                                // only a header with this id closes the screen.
                                if (findPosOfStatusId(nfId) != -1) {
                                    RingCommentFragment.finishFragment();
                                }
                            }
                        });
                    } else if (json.optInt("rc", 0) == 36) {
                        final String nfId = json.optString("nfId", "");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (findPosOfStatusId(nfId) != -1) {
                                    RingCommentFragment.finishFragment();
                                }
                            }
                        });
                    }
                    break;
                }
                // Closes the screen when the id is this status or the inner shared feed's status.
                case 187: {
                    isSuccess = json.getBoolean(ApiKeys.success);
                    if (isSuccess) {
                        String nfId1 = json.optString(ApiKeys.newsFeedId);
                        if (nfId1.equals(statusId) || (homeFeed != null && homeFeed.getSharedFeed() != null && homeFeed.getSharedFeed().getStatusId().equals(nfId1))) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    RingCommentFragment.finishFragment();
                                }
                            });
                        }

                    }
                    break;
                }
                // The next slice of a long status text. It is appended only when the packet's
                // start index equals the current status length. Example: with 500 characters
                // already shown, a slice sent with stts 500 is appended, and any other value is
                // ignored.
                case 138: {
                    isSuccess = json.optBoolean(ApiKeys.success);
                    final String nfId1 = json.optString(ApiKeys.newsFeedId);
                    if (isSuccess && nfId1.equals(statusId) && homeFeed != null && json.optInt(ApiKeys.stts) == homeFeed.getStatusAndTaggedFriendsDto().getStatus().length()) {
                        final String str = json.optString("txt");
                        final boolean showContinue = json.optBoolean("sc", false);
                        final long startLimit = json.optLong(ApiKeys.nextIndex, 0);
                        // These homeFeed fields change on the calling thread. The adapter learns
                        // the new start limit only in the posted Runnable.
                        homeFeed.setShowContinue(showContinue);
                        homeFeed.setStartLimit(startLimit);
                        homeFeed.getStatusAndTaggedFriendsDto().setStatus(homeFeed.getStatusAndTaggedFriendsDto().getStatus().concat(str));
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                commentAdapter.setStatusStartLimit(startLimit);
                                commentAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                    break;
                }
                // Closes the screen when the reported user table id is the post owner's.
                case 328: {
                    isSuccess = json.optBoolean(ApiKeys.success);
                    if (isSuccess) {
                        long utId = json.getLong("utId");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (postOwnerId == utId) {
                                        RingCommentFragment.finishFragment();
                                    }
                                } catch (Exception ignored) {

                                }
                            }
                        });
                    }
                    break;
                }
                // Saved state for a feed. Only the first id in feedIds is considered, and it may
                // be this status or its inner shared feed.
                case 300: {
                    isSuccess = json.getBoolean(ApiKeys.success);
                    if (isSuccess) {
                        int option = json.getInt("optn");
                        JSONArray jsonArray = json.getJSONArray("feedIds");
                        String feedId = null;
                        if (jsonArray != null && jsonArray.length() > 0) {
                            feedId = jsonArray.getString(0);
                        }
                        if (!TextUtils.isEmpty(feedId)) {
                            boolean isNeedNotify = false;
                            if (feedId.equals(statusId) && homeFeed != null) {
                                // optn 1 marks the feed saved. Any other option value clears it.
                                if (option == 1) {
                                    homeFeed.setSaved(true);
                                } else {
                                    homeFeed.setSaved(false);
                                }
                                isNeedNotify = true;
                            } else if (homeFeed != null && homeFeed.getSharedFeed() != null && homeFeed.getSharedFeed().getStatusId().equals(feedId)) {
                                if (option == 1) {
                                    homeFeed.getSharedFeed().setSaved(true);
                                } else {
                                    homeFeed.getSharedFeed().setSaved(false);
                                }
                                isNeedNotify = true;
                            }
                            // Only row 0 is redrawn, since the saved flag belongs to the header
                            // feed.
                            if (isNeedNotify) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (commentAdapter.getItemCount() > 0) {
                                            commentAdapter.notifyItemChanged(0);
                                        }
                                    }
                                });
                            }

                        }

                    }

                    break;
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Redraws the last row with this id, so its upload state is shown again after a retry.
     */
    public void retryToUpload(String commentId) {
        if (commentAdapter != null) {
            commentAdapter.notifyItemChanged(findPosOfCommentIdFormBottom(commentId));
        }
    }

    /**
     * Overrides isSelfOrPage and the adapter's flag. refreshFeedHeader recomputes the field on its
     * next run.
     */
    public void setAnyCommentDeleteFlag(boolean anyCommentDeleteFlag) {
        isSelfOrPage = anyCommentDeleteFlag;
        if (commentAdapter != null) {
            commentAdapter.setAnyCommentDeleteFlag(anyCommentDeleteFlag);
        }
    }

    /**
     * Writes the count and a fixed sentence, for example "12 people like this.". homeFeed's like
     * count is used when available, otherwise likeCount.
     */
    public void setLike() {
        if (requiredView != null) {
            requiredView.setText((homeFeed != null ? homeFeed.getNumberOfLikes() : likeCount) + " people like this.");
        }
    }

    /**
     * Must be called before updateUILikeList, which uses these views without null checks. Builds
     * the liker adapter over likeProfiles in a horizontal layout and starts with the strip not
     * clickable.
     */
    public void setLikeShowingView(TextView likeShowingTextView, RecyclerView likeShowingRecyclerView,
                                   RelativeLayout likeShowingLayout, RelativeLayout likeShowingEmptyLayout) {
        this.likeShowingTextView = likeShowingTextView;
        this.likeShowingRecyclerView = likeShowingRecyclerView;
        this.likeShowingLayout = likeShowingLayout;
        this.likeShowingEmptyLayout = likeShowingEmptyLayout;
        likeShowingEmptyLayout.setVisibility(View.GONE);
        likeShowingLayout.setClickable(false);
        likeListAdapter = new LikeListAdapter(activity, likeProfiles, userRoleDto);
        likeShowingRecyclerView.setLayoutManager(new
                CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        likeShowingRecyclerView.setAdapter(likeListAdapter);
    }

    /**
     * Only stores the view. The text appears on the next setLike call.
     */
    public void setRequiredView(TextView view) {
        this.requiredView = view;
    }

    /**
     * Tells the user the feed was deleted. The OK button closes the comment screen, and any
     * exception from closing it is ignored.
     */
    public void statusDeletedDialog() {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.status_deleted)).setMessage(activity.getString(R.string.status_deleted_msg)).setNegativeButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        try {
                            RingCommentFragment.finishFragment();

                        } catch (Exception e) {
                        }
                    }
                }).show();

    }

    /**
     * Must run on a thread with a Looper. Background callers go through showToastOnUiThread.
     */
    public void toast(Activity activity, String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Marks the placeholder for this id as failed and redraws its row. Unknown ids are ignored.
     */
    public synchronized void updateFailedUIStatusComment(String commentId) {
        MediaItem mediaItem = findCommentMediaUploadDto(commentId);
        if (mediaItem != null) {
            mediaItem.setUploadingState(MediaItem.STATE_FAILED);
            commentAdapter.notifyItemChanged(findPosOfCommentIdFormBottom(commentId));
        }
    }

    /**
     * Appends only profiles whose user table id is not yet in sortedIds, so repeated pages add
     * each liker once. Profiles are never removed here.
     */
    public synchronized void updateUILikeList(ArrayList<Profile> peopleList) {
        ShareHelper.debugLog(TAG, "updateUILikeList Called......");
        for (int i = 0; i < peopleList.size(); i++) {
            if (!sortedIds.contains(peopleList.get(i).getUserTableId())) {
                sortedIds.add(peopleList.get(i).getUserTableId());
                likeProfiles.add(peopleList.get(i));
            }
        }

        // Scrolls the strip toward its end after the append.
        likeShowingRecyclerView.scrollToPosition(sortedIds.size());
        likeListAdapter.notifyDataSetChanged();

        // The strip stays hidden while no profile has ever been added.
        if(likeProfiles.size() <= 0) {
            hideLikeList();
        } else {
            likeShowingEmptyLayout.setVisibility(View.VISIBLE);
            likeShowingRecyclerView.setVisibility(View.VISIBLE);
            likeShowingTextView.setVisibility(View.GONE);
            likeShowingLayout.setClickable(true);
        }
    }



    /**
     * Inserts the placeholders before the current last row, registers their comment ids in
     * knownIds, then sorts. The final order comes from CommentComparator, not from the insert
     * position.
     */
    public synchronized void updateUIOnMediaUploading(ArrayList<MediaItem> commentMediaItems) {
        int pos = 0;
        if (commentFeeds != null && commentFeeds.size() != 0) {
            pos = commentFeeds.size() - 1;
        }
        for (int i = 0; i < commentMediaItems.size(); i++) {
            commentFeeds.add(pos, commentMediaItems.get(i));
            knownIds.add(commentMediaItems.get(i).getCommentId());
        }
        Collections.sort(commentFeeds, new CommentComparator());
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * Returns early until setLikeShowingView has supplied the text view and the strip. Otherwise
     * it shows the text view and hides the strip.
     */
    private void hideLikeList() {
        if (likeShowingTextView == null || likeShowingRecyclerView == null) {
            return;
        }

        likeShowingTextView.setVisibility(View.VISIBLE);
        likeShowingEmptyLayout.setVisibility(View.GONE);
        likeShowingRecyclerView.setVisibility(View.GONE);
        likeShowingLayout.setClickable(false);
    }

    /**
     * Redraws the last row with this client packet id so its upload progress is shown.
     */
    public void updateUploadProgress(String clientPacketId) {
        if (commentAdapter != null) {
            commentAdapter.notifyItemChanged(findPosOfCommentIdFormBottom(clientPacketId));
        }
    }
}
