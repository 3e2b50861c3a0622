/*
 * Feeds incoming server packets into a list of like or share profiles shown in a RecyclerView. The
 * constructor attaches an adapter over the shared profiles list. setRequiredIdValue and
 * setRequiredView must be called before packets arrive, because matching reads the stored ids and
 * the UI updates use the stored views. onReceivedMessage dispatches on the packet action and
 * parses matching entries with parseProfile on the calling thread. It then posts updateUILikeList
 * or hideLoading to the activity's UI thread. Follow-state packets change a flag on a profile
 * already in the list through updateFollowerFlag.
 */
package com.lantazo.newsfeed.likecomment;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.FeedActions;
import com.lantazo.newsfeed.adapters.LikeListAdapter;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ApiKeys;

import app.messages.Packet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeActionController extends BaseLikeList {
    private String TAG = "LikeActionController";
    private Activity activity;
    private String statusId;
    private int totalCount;
    private LikeListAdapter adapter;
    private boolean success;
    private String commentId;
    private ProgressBar progressBar;
    private String feedId;
    private String mediaId;
    /**
     * The same list object is given to LikeListAdapter in the constructor and appended to by
     * updateUILikeList.
     */
    private ArrayList<Profile> profiles;
    private String contentId;
    /**
     * True only when the constructor got calledFrom 5. It selects the handled actions: 250 and 115
     * in share mode, 92 and 1116 otherwise.
     */
    private boolean isCallFromShare;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private LikeListCallback listener;

    /**
     * The adapter is attached at once over the empty profiles list, so the RecyclerView shows no
     * rows until a packet adds profiles.
     */
    public LikeActionController(Activity cActivity, RecyclerView recyclerView, String cntntId, UserRoleDto userRole, int calledFrom) {
        this.activity = cActivity;
        this.recyclerView = recyclerView;
        this.profiles = new ArrayList<>();
        this.adapter = new LikeListAdapter(cActivity, this.profiles, userRole);
        this.recyclerView.setAdapter(this.adapter);
        this.contentId = cntntId;
        this.isCallFromShare = calledFrom == 5;
        ShareHelper.errorLog(TAG, "isCallFromShare : " + this.isCallFromShare);
    }

    /**
     * firstName and utId are required: getString and getLong throw JSONException when they are
     * missing, which drops the whole packet in onReceivedMessage. The image, pType and isFlr fall
     * back to an empty string, 0 and false.
     */
    private Profile parseProfile(JSONObject object) throws JSONException {
        Profile profile = new Profile();
        profile.setFirstName(object.getString(ApiKeys.firstName));
        profile.setUserTableId(object.getLong("utId"));
        profile.setImagePath(object.optString(ApiKeys.profileImage, ""));
        profile.setProfileType(object.optInt("pType"));
        profile.setFollowerFlag(object.optBoolean("isFlr", false));
        return profile;
    }

    /**
     * The listener is optional, but progressBar comes from setRequiredView and must be set before
     * this runs.
     */
    private void hideLoading() {
        if (this.listener != null) {
            this.listener.isLoading(false);
        }
        this.progressBar.setVisibility(View.GONE);
    }

    /**
     * Linear search by user table id that updates only the first match and refreshes the adapter
     * only when a match is found. updateUILikeList never adds an id twice, so one match is enough.
     */
    private void updateFollowerFlag(long utID, boolean isFollow) {
        if (profiles == null || profiles.size() == 0)
            return;
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).getUserTableId() == utID) {
                profiles.get(i).setFollowerFlag(isFollow);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * View work is posted with runOnUiThread, so this can be called from any thread. Any
     * exception, including a JSONException from a missing required key, is caught, and the packet
     * then has no effect on the list.
     */
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            // Without an activity there is nothing to post UI work to, so the packet is ignored.
            if (activity == null)
                return;
            switch (action) {
                case 92: {
                    // The return leaves the method entirely, so action 92 is ignored in share
                    // mode.
                    if (isCallFromShare)
                        return;
                    success = jsonObject.getBoolean(ApiKeys.success);
                    if (success) {
                        String statusIdFromPacket = "";
                        if (jsonObject.has("cntntId")) {
                            statusIdFromPacket = jsonObject.getString("cntntId");
                        }
                        // When both cntntId and nfId are present, nfId wins because it is read
                        // second.
                        if (jsonObject.has("nfId")) {
                            statusIdFromPacket = jsonObject.getString("nfId");
                        }
                        ShareHelper.debugLog(TAG, "statusId :" + this.statusId + " statusOrContentId:" + statusIdFromPacket + " mediaId: " + mediaId + " commentId: " + commentId + " contentId: " + contentId);
                        // The packet applies when its id equals the stored status, media or feed
                        // id, and only while no comment id is set. Comment likes are handled by
                        // action 1116 instead.
                        if ((statusIdFromPacket.equals(this.statusId) || statusIdFromPacket.equals(mediaId) || statusIdFromPacket.equals(feedId))
                                && (commentId == null || commentId.length() == 0)) {
                            final ArrayList<Profile> profileList = new ArrayList<>();
                            // A missing likes array gives an empty list, which still reaches
                            // updateUILikeList and so still hides the loading indicator.
                            if (jsonObject.has(ApiKeys.likes)) {
                                JSONArray likeListArray = jsonObject.getJSONArray(ApiKeys.likes);
                                for (int i = 0; i < likeListArray.length(); i++) {
                                    profileList.add(parseProfile(likeListArray.getJSONObject(i)));
                                }
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateUILikeList(profileList);
                                }
                            });
                        }
                    } else {
                        // On failure only the loading indicator is cleared and the list is left as
                        // it was.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                    }

                }
                break;
                // These actions use no packet data here; the adapter only redraws from the current
                // list.
                case 127:
                case 128:
                case 129:
                case 327:
                case 328:
                case 329:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    break;

                case 250: {
                    if (!isCallFromShare)
                        return;
                    success = jsonObject.getBoolean(ApiKeys.success);
                    if (success) {
                        final String clientPacketId = packet.getClientPacketID();
                        final String statusIdFromPacket = jsonObject.getString(ApiKeys.newsFeedId);
                        String cntntId = jsonObject.getString("cntntId");
                        // Both the feed id and the content id must match: statusId from
                        // setRequiredIdValue and contentId from the constructor.
                        if (statusIdFromPacket.equals(statusId) && cntntId.equals(contentId)) {

                            final ArrayList<Profile> profileList = new ArrayList<>();
                            // npuuid may be absent, and then null is passed on to the listener.
                            String npuuid = jsonObject.optString("npuuid", null);
                            if (jsonObject.has("shares")) {
                                JSONArray likeListArray = jsonObject.getJSONArray("shares");
                                for (int i = 0; i < likeListArray.length(); i++) {
                                    profileList.add(parseProfile(likeListArray.getJSONObject(i)));
                                }
                            }
                            // The listener is told on the calling thread, before the list update
                            // is posted to the UI thread.
                            if (clientPacketId != null && listener != null)
                                listener.processClientPacketId(clientPacketId, npuuid, jsonObject);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateUILikeList(profileList);
                                }
                            });
                        }

                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                    }
                    break;
                }

                // Handled like 250, except that only the feed id is compared and the content id is
                // not checked.
                case 115: {
                    if (!isCallFromShare)
                        return;
                    success = jsonObject.getBoolean(ApiKeys.success);
                    final String clientPacketId = packet.getClientPacketID();
                    if (success) {
                        final String statusIdFromPacket = jsonObject.getString(ApiKeys.newsFeedId);
                        if (statusIdFromPacket.equals(statusId)) {

                            final ArrayList<Profile> profileList = new ArrayList<>();
                            String npuuid = jsonObject.optString("npuuid", null);
                            if (jsonObject.has("shares")) {
                                JSONArray likeListArray = jsonObject.getJSONArray("shares");
                                for (int i = 0; i < likeListArray.length(); i++) {
                                    profileList.add(parseProfile(likeListArray.getJSONObject(i)));
                                }
                            }

                            if (clientPacketId != null && listener != null)
                                listener.processClientPacketId(clientPacketId, npuuid, jsonObject);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateUILikeList(profileList);
                                }
                            });
                        }

                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                    }
                    break;
                }

                case 296: {
                    // Skipped unless success is present and true and a utId is given. subscType is
                    // still required, and if it is absent the exception drops the packet.
                    if (jsonObject.has(ApiKeys.success) && jsonObject.getBoolean(ApiKeys.success) && jsonObject.has("utId")) {
                        final long utID = jsonObject.getLong("utId");
                        final int subscType = jsonObject.getInt("subscType");
                        ShareHelper.debugLog(TAG, "sucs: " + success + " utId: " + utID);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only subscType 2 sets the follower flag; any other value clears
                                // it.
                                boolean isFollow = subscType == 2;
                                updateFollowerFlag(utID, isFollow);
                            }
                        });
                    }
                    break;
                }

                case 1063: {
                    // Unlike action 296, a missing success key throws here and the packet is
                    // dropped.
                    success = jsonObject.getBoolean(ApiKeys.success);
                    if (success) {
                        // optLong returns 0 when utId is missing, so only a profile parsed with id
                        // 0 would match.
                        final long userUtId = jsonObject.optLong("utId");
                        ShareHelper.debugLog(TAG, "sucs: " + success + " utId: " + userUtId);
                        final boolean isFollow;
                        // The follow state is read from flw, else from follow, else it defaults to
                        // false.
                        if (jsonObject.has("flw"))
                            isFollow = jsonObject.optBoolean("flw", false);
                        else if (jsonObject.has("follow"))
                            isFollow = jsonObject.optBoolean("follow", false);
                        else
                            isFollow = jsonObject.optBoolean("flw", false);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateFollowerFlag(userUtId, isFollow);
                            }
                        });
                    } else {
                        int reasonCode = jsonObject.optInt("rc");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                    break;
                }

                case 1116: {
                    if (isCallFromShare)
                        return;
                    success = jsonObject.getBoolean(ApiKeys.success);
                    if (success) {
                        String statusIdFromPacket = jsonObject.getString(ApiKeys.commentId);
                        // Comment likes match on commentId alone; the status, media and feed ids
                        // are not consulted.
                        if (statusIdFromPacket.equals(this.commentId)) {
                            // Here the likes array is required, and getJSONArray throws if it is
                            // absent.
                            JSONArray likeListArray = jsonObject.getJSONArray(ApiKeys.likes);
                            final ArrayList<Profile> profileList = new ArrayList<>();
                            for (int i = 0; i < likeListArray.length(); i++) {
                                profileList.add(parseProfile(likeListArray.getJSONObject(i)));
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateUILikeList(profileList);
                                }
                            });
                        }
                    } else {
                        // The optional mg text is shown as a toast after the loading indicator is
                        // hidden.
                        final String msg = jsonObject.has("mg") ? jsonObject.getString("mg") : null;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();

                                if (msg != null)
                                    FeedActions.toast(activity, msg);
                            }
                        });
                    }
                    break;
                }


                default:
                    break;
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Stores the ids that the packet handlers compare against, plus the expected total. Until this
     * is called statusId is null, and equals(null) never matches.
     */
    public void setRequiredIdValue(String statusOrImageID, String cmntId, String feedId, int totalCount, String mediaId) {
        this.statusId = statusOrImageID;
        this.commentId = cmntId;
        this.feedId = feedId;
        this.totalCount = totalCount;
        this.mediaId = mediaId;
    }

    /**
     * The listener may be null because its uses are checked; both views are used without a null
     * check.
     */
    public void setRequiredView(TextView emprtyView, ProgressBar progressBar, LikeListCallback listener) {
        this.emptyView = emprtyView;
        this.progressBar = progressBar;
        this.listener = listener;
    }

    /**
     * Appends only profiles whose user table id is not yet in sortedIds, keeping first-seen order.
     * For example, listed ids 1,2 and incoming 2,3 leave 1,2,3, so overlapping packets add nobody
     * twice. It ends by hiding the loading indicator, even when nothing was added.
     */
    public synchronized void updateUILikeList(ArrayList<Profile> profiles) {
        ShareHelper.debugLog(TAG, "updateUILikeList Called......");
        for (int i = 0; i < profiles.size(); i++) {
            if (!this.sortedIds.contains(profiles.get(i).getUserTableId())) {
                this.sortedIds.add(profiles.get(i).getUserTableId());
                this.profiles.add(profiles.get(i));
            }
        }

        // sortedIds and profiles grow together in the loop above, so this scrolls to the last row.
        this.recyclerView.scrollToPosition(this.sortedIds.size() - 1);
        this.adapter.notifyDataSetChanged();
        if (this.profiles.size() < this.totalCount) {
            this.emptyView.setVisibility(View.GONE);
        } else {
            this.emptyView.setVisibility(View.GONE);
        }

        hideLoading();
    }

    /**
     * Implemented by the host. isLoading(false) comes from hideLoading, and processClientPacketId
     * receives the client packet id, the optional npuuid and the raw JSON of a matching share
     * packet.
     */
    public interface LikeListCallback {
        void isLoading(boolean status);

        void processClientPacketId(String packetId, String npUuid, JSONObject jObj);
    }


}
