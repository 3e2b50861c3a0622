/*
 * Requests an album's media list and a user's profile over the packet channel, and publishes each
 * reply or error through its own LiveData. Each request method sends only when its SequenceTracker
 * reports no outstanding request. It then stores the returned packet id and arms a ten-second
 * delayed message. onReceivedMessage accepts only replies carrying that id, gathers their sequence
 * parts, and posts the result once every part has arrived, cancelling the delayed message. If the
 * message fires first, the callback resets the tracker so a new request can go out. mediaIds
 * persists across pages to drop repeated items.
 */
package com.lantazo.mediaplayer.data;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.lantazo.baseclasses.ErrorMessage;
import com.lantazo.baseclasses.Profile;
import com.lantazo.baseclasses.Result;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.videoplayer.MediaRequests;
import com.lantazo.utils.ApiKeys;

import app.friends.RequestSender;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaRepository implements PacketListener {
    private static String TAG = "MediaRepository";
    /**
     * albumId starts empty and is replaced by the album id from each successful media reply, so
     * later page requests go to that album.
     */
    private String mediaRequestId = "", albumId = "";
    private SequenceTracker mediaSequenceTracker = new SequenceTracker(), profileSequenceTracker = new SequenceTracker();
    /**
     * Ids of items already delivered; seeded by addExistingMediaToMap and grown by each media
     * reply.
     */
    private Set<String> mediaIds;
    private Handler handler;
    private MutableLiveData<Result<ArrayList<MediaDTO>>> mediaLiveData;
    private MutableLiveData<Result<Profile>> profileLiveData;

    public MediaRepository(int[] arrayOfAction) {
        new Handler(Looper.getMainLooper());
        mediaLiveData = new MutableLiveData<>();
        profileLiveData = new MutableLiveData<>();
        mediaIds = new HashSet<>();
        // Delayed messages act as request timeouts: 1 for the media list, 2 for the user profile
        responseCallback = msg -> {
            try {
                switch (msg.what) {
                    case 1:
                        ShareHelper.debugLog("MutipleServerCallTracking", "Request Reseted " + msg.what);
                        mediaSequenceTracker.resetSequencesWithPacketId();
                        break;
                    case 2:
                        ShareHelper.debugLog("MutipleServerCallTracking", "Request Reseted " + msg.what);
                        profileSequenceTracker.resetSequencesWithPacketId();
                        break;
                }
            } catch (Exception ex) {
                ShareHelper.errorLog(TAG, " ");
            }
            // Returning false lets the Handler go on to its own default handling of the message.
            return false;
        };
        PacketQueueProcessor.getInstance().addActionReceiveListener(arrayOfAction, this);
        // The callback must already be assigned here, because the Handler keeps the reference it
        // is given. This constructor binds the Handler to the looper of the constructing thread,
        // so that thread needs a looper.
        handler = new Handler(responseCallback);
    }

    /**
     * Seeding with items the caller already shows makes later pages skip them.
     */
    public void addExistingMediaToMap(ArrayList<MediaDTO> mediaDTOS) {
        for (MediaDTO mediaDTO : mediaDTOS) {
            mediaIds.add(mediaDTO.getMediaId());
        }
    }

    /**
     * Unregisters using the same action codes the constructor registered with.
     */
    public void dispose(int[] arrayOfAction) {
        mediaLiveData = null;
        PacketQueueProcessor.getInstance().removeActionReceiveListener(arrayOfAction, this);
    }

    Handler.Callback responseCallback;

    @Override
    public void onLocalDataReceived(int i, Object o) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            int action = packet.getAction();
            if (packet.getCheckByte() > 1) {
                return;
            }
            JSONObject object = packet.getJsonObject();
            switch (action) {

                // media list of an album
                case 265: {
                    // A reply whose client packet id differs from the one stored by
                    // getVideosListByUser, such as a late answer to a timed-out request, is
                    // dropped.
                    if (!mediaSequenceTracker.getPacketId().equals(packet.getClientPacketID())) {
                        return;
                    }
                    if (object.optBoolean(ApiKeys.success, false)) {
                        JSONArray mediaContentArray = object.getJSONArray("mdaCntntLst");
                        object.optString(ApiKeys.pivotId);
                        albumId = object.optString("albId");
                        int mType = object.getInt("mdaT");
                        ArrayList<MediaDTO> mediaList = new ArrayList<MediaDTO>();
                        // Without a sequence field the reply counts as one complete part, "1/1".
                        String seq = object.optString(ApiKeys.sequence, "1/1");

                        ShareHelper.debugLog("MutipleServerCallTracking", "nextPivotId: " + object.optString("npuuid") + " albnId: " + albumId + " seq: " + seq);
                        for (int i = 0; i < mediaContentArray.length(); ++i) {
                            JSONObject mediaObject = mediaContentArray.getJSONObject(i);
                            // Items are kept only when the list's media type is 2; an item
                            // reporting type 0 takes that list type.
                            if (mType == 2) {
                                MediaDTO mediaDTO = MediaRequests.processMediaContentJSON(mediaObject);
                                if (mediaDTO.getMediaType() == 0) {
                                    mediaDTO.setMediaType(mType);
                                }
                                // Items with an empty id, or an id already in mediaIds, are
                                // skipped. For example, with a seeded, a page holding a and b
                                // yields only b.
                                if (!TextUtils.isEmpty(mediaDTO.getMediaId()) && !mediaIds.contains(mediaDTO.getMediaId())) {
                                    mediaIds.add(mediaDTO.getMediaId());
                                    mediaList.add(mediaDTO);
                                }
                            }
                        }

                        mediaSequenceTracker.processSequenceWithPacketId(packet.getClientPacketID(), seq);
                        // Only when every part of the sequence has been seen is the tracker reset,
                        // which lets getVideosListByUser send again.
                        if (mediaSequenceTracker.checkIfAllSequenceAvailableWithPackedId()) {
                            mediaSequenceTracker.resetSequencesWithPacketId();
                            // The success carries npuuid as the pivot for the next page. postValue
                            // works from any thread, while setValue in the request methods needs
                            // the main thread.
                            mediaLiveData.postValue(Result.success(mediaList, object.optString("npuuid", "")));
                            handler.removeMessages(1);
                        }
                    } else {
                        // A failed reply cancels the timeout and posts the server's mg text as the
                        // error.
                        handler.removeMessages(1);
                        final String msg = object.optString("mg");
                        mediaLiveData.postValue(Result.error(new ErrorMessage(msg)));
                    }
                    break;
                }
                // user details
                case 204: {
                    try {
                        // Same packet-id check as the media case, against the id stored by
                        // getUserProfile.
                        if (!profileSequenceTracker.getPacketId().equals(packet.getClientPacketID())) {
                            return;
                        }
                        // getBoolean throws when success is missing; the inner catch swallows that
                        // and any other parse error here without posting anything.
                        if (object.getBoolean(ApiKeys.success)) {
                            JSONObject userDetailsObj = object.getJSONObject(ApiKeys.userDetails);
                            String firstName = userDetailsObj.optString(ApiKeys.firstName);
                            String seq = object.optString(ApiKeys.sequence, "1/1");

                            long userTableId = userDetailsObj.optLong("utId");
                            // The page owner falls back to the user's own table id, and the
                            // profile type to 1, when the reply omits them.
                            long friendPageOwner = object.optLong("pgOwnr", userTableId);
                            int profileType = object.optInt("pType", 1);
                            String imageUrl = userDetailsObj.optString(ApiKeys.profileImage);

                            Profile profile = new Profile();
                            profile.setUserTableId(userTableId);
                            profile.setFirstName(firstName);
                            profile.setImagePath(imageUrl);
                            profile.setProfileType(profileType);
                            profile.setFriendPageOwner(friendPageOwner);

                            ShareHelper.debugLog("MutipleServerCallTracking", "fetching profile data complete: ");
                            profileSequenceTracker.processSequenceWithPacketId(packet.getClientPacketID(), seq);
                            if (profileSequenceTracker.checkIfAllSequenceAvailableWithPackedId()) {
                                profileSequenceTracker.resetSequencesWithPacketId();
                                profileLiveData.postValue(Result.success(profile));
                                handler.removeMessages(2);
                            }
                        } else {
                            handler.removeMessages(2);
                            final String msg = object.optString("mg");
                            profileLiveData.postValue(Result.error(new ErrorMessage(msg)));
                        }
                    } catch (Exception e) {
                    }
                    break;
                }

            }
        } catch (Exception ex) {
            ShareHelper.printStackTrace(TAG, ex);
        }
    }

    public MutableLiveData<Result<ArrayList<MediaDTO>>> getMediDtoLiveData() {
        return mediaLiveData;
    }

    public MutableLiveData<Result<Profile>> getProfileLiveData() {
        return profileLiveData;
    }

    public void getUserProfile(long userTableId) {
        // While a profile request is still outstanding the call does nothing, so repeated calls do
        // not stack requests.
        if (profileSequenceTracker.isPackedIdReseted()) {
            ShareHelper.debugLog("MutipleServerCallTracking", "fetching profile data from album: ");
            // setValue runs synchronously, so this must be called on the main thread.
            profileLiveData.setValue(Result.loading());
            String packetId = RequestSender.sendUserDetailsRequest(userTableId);
            profileSequenceTracker.setPacketId(packetId);
            Message msg = new Message();
            msg.what = 2;
            // If no complete reply arrives within 10000 ms, the what-2 message resets the tracker.
            // No value is posted, so observers stay on loading.
            handler.sendMessageDelayed(msg, 10 * 1000);
        }
    }

    public void getVideosListByUser(long userId, String pivotId) {
        if (mediaSequenceTracker.isPackedIdReseted()) {
            ShareHelper.debugLog("MutipleServerCallTracking", "fetching media data from album: ");
            mediaLiveData.setValue(Result.loading());
            // Asks for up to 10 items after pivotId from the album remembered from the last reply;
            // the album id is empty on the first call.
            mediaRequestId = RequestSender.getAllMediaFrom_all_Album(albumId, pivotId, 10, userId);
            mediaSequenceTracker.setPacketId(mediaRequestId);
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessageDelayed(msg, 10 * 1000);
        }
    }
}
