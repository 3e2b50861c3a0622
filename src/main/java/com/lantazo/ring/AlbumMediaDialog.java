/*
 * Shows an album's media as a tappable list in a dialog. newInstance fills the fields, then
 * onCreateDialog registers for action 261 and sends one request for up to PAGE_SIZE items.
 * onReceivedMessage checks each reply, turns its items into MediaDTOs stamped with the album's
 * data, and appends them on the UI thread. Items go to mediaList and to the titles adapter in the
 * same order, so a tapped row's position indexes mediaList. onDestroy unregisters the listener.
 */
package com.lantazo.ring;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.lantazo.mediaplayer.RingExoPlayerActivity;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.ring.videoplayer.MediaRequests;
import com.lantazo.ringme.AlbumDTO;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

/**
 * The play list of the album that the playing media belongs to: it loads the album's media
 * (action 261) and plays the one the user picks, with the rest of the list after it.
 */
public class AlbumMediaDialog extends DialogFragment implements PacketListener {

    private static final String TAG = "AlbumMediaDialog";
    private static final int PAGE_SIZE = 50;
    /**
     * The same array is passed to add and to remove, so registration and removal cover the same
     * actions.
     */
    private final int[] actions = {261};

    /**
     * Set only by newInstance and not saved in a Bundle, so a fragment recreated by the system has
     * a null album and dismisses itself.
     */
    private SimpleDownloadMediaEventListener mediaListener;
    private AlbumDTO album;
    private UserRoleDto userRole;
    /**
     * Kept parallel to titles: row i shows the item at index i.
     */
    private final ArrayList<MediaDTO> mediaList = new ArrayList<>();
    private ArrayAdapter<String> titles;

    public static AlbumMediaDialog newInstance(SimpleDownloadMediaEventListener mediaListener, AlbumDTO album, UserRoleDto userRole) {
        AlbumMediaDialog dialog = new AlbumMediaDialog();
        dialog.mediaListener = mediaListener;
        dialog.album = album;
        dialog.userRole = userRole;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        titles = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        // onCreateDialog must still return a Dialog, so an empty one is returned while the
        // fragment dismisses itself.
        if (album == null) {
            dismissAllowingStateLoss();
            return new AlertDialog.Builder(activity).create();
        }
        // Registered before the request is sent, so the reply cannot arrive unheard.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);
        if (NetworkUtils.isConnectedToInternet(App.getContext())) {
            RequestSender.sendAlbumItemListRequest(TAG, album, "", PAGE_SIZE, userRole.getRoleId());
        } else {
            // Offline, nothing is requested and the list stays empty.
            AppUtils.checkNetworkToast(App.getContext());
        }
        return new AlertDialog.Builder(activity)
                .setTitle(album.getAlbn())
                .setAdapter(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A copy is passed, so later appends do not change the player's list;
                        // which is a valid index because of the parallel order.
                        RingExoPlayerActivity.startPlayer(10, activity, album.getAlbumOwnerId(), "", new ArrayList<>(mediaList),
                                which, 0, 0, 0, userRole, "");
                        dismissAllowingStateLoss();
                    }
                })
                .create();
    }

    @Override
    public void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
        super.onDestroy();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject json = packet.getJsonObject();
            // Drops failed replies and replies for any other album.
            if (packet.getAction() != 261 || !json.optBoolean(ApiKeys.success, false)
                    || !album.getAlbId().equals(json.optString("albId"))) {
                return;
            }
            JSONArray contents = json.getJSONArray("mdaCntntLst");
            // The reply's mdaT, or the album's content type when it is absent, is used only for
            // items whose own type is 0.
            int mediaType = json.optInt("mdaT", album.getAlbumContentType());
            final ArrayList<MediaDTO> received = new ArrayList<>();
            for (int i = 0; i < contents.length(); i++) {
                MediaDTO media = MediaRequests.processMediaContentJSON(contents.getJSONObject(i));
                if (media.getMediaType() == 0) {
                    media.setMediaType(mediaType);
                }
                media.setUtid(album.getAlbumOwnerId());
                media.setAlbumId(album.getAlbId());
                media.setAlbumName(album.getAlbn());
                media.setMediaPrivacy(album.getPrivacy());
                received.add(media);
            }
            // Items are parsed off the UI thread; the lists are touched only in the Runnable.
            Activity activity = getActivity();
            // A detached fragment has no UI to update, so the reply is dropped.
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (MediaDTO media : received) {
                        mediaList.add(media);
                        // Shows "title - artist", or the title alone when the artist is empty.
                        titles.add(TextUtils.isEmpty(media.getArtist()) ? media.getTitle() : media.getTitle() + " - " + media.getArtist());
                    }
                    titles.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            // A JSON error drops the whole reply, because nothing reaches the lists until every
            // item has parsed.
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * This dialog handles no local data.
     */
    @Override
    public void onLocalDataReceived(int action, Object data) {
    }
}
