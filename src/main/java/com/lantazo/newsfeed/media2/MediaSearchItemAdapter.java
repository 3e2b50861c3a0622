/*
 * Renders a list of MediaDTO rows in a RecyclerView for media search and library screens, drawing
 * every row with the one layout chosen by adapterViewType: a mixed search row, a detailed media
 * card with download controls, an album card or a hashtag card. Taps start the player, open the
 * search-result screen for an album or hashtag, or open bottom-sheet menus whose actions lead to
 * dialogs for new albums, deletion, renaming and removal from search history. A handler stores the
 * tapped item in selectedMedia before it shows a menu, and the menu actions and the new-album
 * dialog read that field later. Server work is sent through MediaRequests, DownloadManager and the
 * MediaAlbumListener callback. Owners set the fragment type, activity type, user role and
 * listeners after construction, and menus and bindings read those values when they run.
 */
package com.lantazo.newsfeed.media2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.lantazo.downloader.DownloadManager;
import com.lantazo.mediaplayer.RingExoPlayerActivity;
import com.lantazo.messenger.bottomsheet.BottomSheet;
import com.lantazo.messenger.bottomsheet.BottomSheet.BottomSheetBuilder;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.AlbumListDialog;
import com.lantazo.newsfeed.FeedActions;
import com.lantazo.newsfeed.MyBookActivity;
import com.lantazo.newsfeed.ReportActivity;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.media.MediaAlbumListener;
import com.lantazo.newsfeed.media.view.MediaSearchHistory;
import com.lantazo.newsfeed.media.view.MediaSearchResultActivity;
import com.lantazo.newsfeed.media.view.ProgressButton;
import com.lantazo.ring.App;
import com.lantazo.ring.Media.MediaMainActivity;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileMediaActivity;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ring.videoplayer.MediaRequests;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.AlbumDTO;
import com.lantazo.utils.AndroidAppUtils;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.MediaHelper;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PermissionUtils;

import app.chat.ChatUtils;
import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class MediaSearchItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Values compared against fragmentType. With the playlist type, delete becomes removal from
     * search history; the album type sends deletes to the server; the sticker type removes a row
     * once its download is cancelled; the download, playlist and sticker types hand the player a
     * single item instead of the whole list. fragmentType starts at -1, so none of these
     * behaviours applies until setFragmentType is called.
     */
    public static int PLAYLIST_FRAGMENT_TYPE = 0, STICKER_FRAGMENT_TYPE = 2, ALBUM_FRAGMENT_TYPE = 3, DOWNLOAD_FRAGMENT_TYPE =5;
    /**
     * Starts true, so the media menu hides delete and rename until an owner calls
     * setFragmentOtherAlbum(false). The playlist fragment type and the download-state check in
     * showMediaMenu can still bring delete back, because they run after this flag is checked.
     */
    public boolean showOtherAlbum = true;
    private Activity activity;
    private Context appContext;
    /**
     * Read by onBindViewHolder and by the MediaDetailsViewHolder constructor. Values 1 and 2 hide
     * the like/comment block, 3 shows it, and any other value, including the default 0, hides it.
     */
    private int activityType;
    private MediaAlbumListener actionListener;
    private MediaItemClickListener itemClickListener;
    private int fragmentType = -1;
    /**
     * Item the open menu or dialog works on. Click handlers assign it before calling showMediaMenu
     * or showDownloadMenu, and showAddToNewAlbumDialog reads it only when OK is pressed, so it has
     * to point at the right item before a menu opens.
     */
    private MediaDTO selectedMedia;
    private List<MediaDTO> mediaList;
    /**
     * Single view type shared by every row; getItemViewType ignores the position and returns this
     * value, so one adapter never mixes layouts.
     */
    private int adapterViewType;
    private String ownerProfileImage;
    public static int DEFAULT_REQUEST_CODE = 223;
    private View view;
    /**
     * Starts as an empty UserRoleDto, so getRoleId() calls in requests and dialogs have an object
     * to call before setUserRoleDTO is used.
     */
    private UserRoleDto mUserRoleDto = new UserRoleDto();

    /**
     * Scratch buffer for formatDuration. The Formatter below appends into it, so it is cleared
     * before each use.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;

    public MediaSearchItemAdapter(Activity mActivity, MediaAlbumListener actionListener, List<MediaDTO> mediaDTOList, int adapterViewType) {
        // Copies the caller's list into a new ArrayList, so changes the adapter makes through
        // addItem or removeItem do not reach the caller's list. setDataToNotify does not copy.
        this.mediaList = new ArrayList<>(mediaDTOList);
        this.adapterViewType = adapterViewType;
        this.activity = mActivity;
        this.actionListener = actionListener;
        this.appContext = App.getContext();
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        MediaSearchHistory.getInstance().getRecentSearchHistoryList(MediaSearchHistory.recentMediaKey);
    }

    /**
     * Turns a millisecond count into a clock string, dropping sub-second remainders. Example:
     * 3725000 becomes 3725 s, which gives seconds 5, minutes 2 and hours 1, so the result is
     * "1:02:05". For 65000, hours is 0, so the short form "01:05" is used.
     */
    private String formatDuration(int totalTime) {
        totalTime /= 1000;
        int seconds = totalTime % 60;
        int minutes = (totalTime / 60) % 60;
        int hours = totalTime / 3600;
        // Formatter.format appends to formatBuilder, so without this reset each call would return
        // every earlier duration joined to the new one.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }


    /**
     * Asks for an album name, then sends an album update for selectedMedia with that name. With
     * isDownload true, the title and OK label switch to the download wording, and after the
     * request the listener is told to download the media under the new album name. The dialog
     * cannot be cancelled by tapping outside; only the OK and Cancel buttons close it.
     */
    private void showAddToNewAlbumDialog(final boolean isDownload) {
        LayoutInflater li = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = li.inflate(R.layout.add_to_new_album_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(activity);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(dialogView);

        // The theme-aware getColor overload exists from API 23 (M); older versions use the
        // deprecated one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dialogView.setBackgroundColor(activity.getResources().getColor(R.color.transparent_color, alertDialogBuilder.getContext().getTheme()));
        } else {
            dialogView.setBackgroundColor(activity.getResources().getColor(R.color.transparent_color));
        }

        final EditText inputUserInput = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
        Button okBtn = (Button) dialogView.findViewById(R.id.dialogOkBtn);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.dialogCancelBtn);
        TextView text = (TextView) dialogView.findViewById(R.id.addAlbumTitle);
        if (isDownload) {
            text.setText(appContext.getResources().getString(R.string.download_to_new_album));
            okBtn.setText(appContext.getResources().getString(R.string.download));
        }

        AlertDialog alertDialog = alertDialogBuilder.create();

        // Applies only when the host is a RingExoPlayerActivity: the dialog window gets a system
        // overlay type so it can be drawn as an overlay. Android O and later allow only
        // TYPE_APPLICATION_OVERLAY for apps, hence the version split. Any other activity fails the
        // cast, the ClassCastException is swallowed, and the window keeps its default type.
        try {
            RingExoPlayerActivity RingExoPlayerActivity = (RingExoPlayerActivity) activity;
            if (RingExoPlayerActivity != null) {
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
                } else {
                    alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }

            }
        } catch (ClassCastException ignored) {
        }

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.debugLog("", "CLICK userInput" + inputUserInput.getText().toString() + " " + inputUserInput.getText().length());
                // The name only has to be non-empty; a name of spaces passes. An empty field shows
                // a toast and leaves the dialog open for another try.
                if (inputUserInput.getText().toString().length() > 0) {
                    if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                        // The returned request id ties the download request to this album update
                        // in the listener. selectedMedia is passed as it stands, so the caller
                        // must have set it before opening the dialog.
                        String reqId = MediaRequests.sendUpdateMediaAlbumRequest(MediaSearchItemAdapter.class.getSimpleName(), selectedMedia, "", inputUserInput.getText().toString(), mUserRoleDto.getRoleId());
                        if (isDownload && actionListener != null) {
                            // The album name is written onto the shared DTO only on the download
                            // path, right before it is handed to requestedDownloadMedia.
                            selectedMedia.setAlbumName(inputUserInput.getText().toString());
                            actionListener.requestedDownloadMedia(reqId, selectedMedia);
                        }
                    } else {
                        AppUtils.checkNetworkToast(App.getContext());
                    }
                    // Runs after both the online and offline branches, so with no network the user
                    // sees the toast and the dialog closes without sending anything.
                    alertDialog.dismiss();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.enter_album_name), Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.debugLog("", "CLICK");
                alertDialog.dismiss();
            }
        });

        try {
            RingExoPlayerActivity RingExoPlayerActivity = (RingExoPlayerActivity) activity;
            if (RingExoPlayerActivity != null) {
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
                } else {
                    alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }
            }
        } catch (ClassCastException ignored) {
        }

        // The layout's own background is set to transparent_color above; clearing the window
        // drawable as well keeps the dialog's default frame from showing around it.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        alertDialog.show();
    }

    /**
     * Confirms deletion of dto. The message changes for the album fragment. On confirm, any
     * playback of the same stream is stopped, then either a server delete is sent (album fragment)
     * or the local download is cancelled and the row removed.
     */
    private void showDeleteDialog(MediaDTO dto) {
        String message = activity.getString(R.string.delete_video_dialog_title);
        if (fragmentType == ALBUM_FRAGMENT_TYPE) {
            message = activity.getString(R.string.delete_from_album_msg);
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle(dto.getTitle());
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The toast is shown as soon as the user confirms, before any request or
                        // removal has run.
                        Toast.makeText(activity,"Media Deleted",Toast.LENGTH_SHORT).show();
                        // Streams are matched by URL. When the pending media in SettingsState is
                        // the one being deleted, the audio playback service is stopped first, so
                        // it is not left playing a removed item.
                        if (SettingsState.pendingMedia != null
                                && SettingsState.pendingMedia.getStreamUrl().equals(dto.getStreamUrl())) {
                            AndroidAppUtils.stopAudioPlaybackService(activity);
                        }
                        // For albums only the delete request is sent; the row stays in this
                        // adapter here, and any removal has to come from whoever handles the
                        // server reply.
                        if (fragmentType == ALBUM_FRAGMENT_TYPE) {
                            ShareHelper.debugLog(MediaSearchItemAdapter.class.getSimpleName(), "Media Content ID" + dto.getMediaId());
                            MediaRequests.sendMediaContentDeleteRequest(MediaSearchItemAdapter.class.getSimpleName(), dto, mUserRoleDto.getRoleId());
                        } else {
                            DownloadManager.getInstance().cancelDownload(dto.getStreamUrl());
                            // The contains check keeps removeItem from falling back to a full
                            // notifyDataSetChanged when the item is no longer in the list.
                            if (mediaList.contains(dto)) {
                                removeItem(dto);
                            }
                        }
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        Dialog alert = builder.create();
        try {
            RingExoPlayerActivity RingExoPlayerActivity = (RingExoPlayerActivity) activity;
            if (RingExoPlayerActivity != null) {
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
                } else {
                    alert.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }
            }
        } catch (ClassCastException ignored) {
        }
        alert.show();
    }

    /**
     * Confirms removal of mediaDTO from the recent-media search history, then drops it from this
     * adapter. The positive button reuses the remove_friend string as its label.
     */
    private void showRemoveHistoryDialog(MediaDTO mediaDTO) {
        final MediaSearchHistory mSearchHistory = MediaSearchHistory.getInstance();
        mSearchHistory.getRecentSearchHistoryList(MediaSearchHistory.recentMediaKey);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle(mediaDTO.getTitle());
        builder.setMessage(activity.getString(R.string.media_search_recent_history_remove))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.remove_friend), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The history store is updated before the row is removed, so a rebind of
                        // other rows after removal already sees the trimmed history.
                        mSearchHistory.removeHistoryData(mediaDTO, MediaSearchHistory.recentMediaKey);
                        ShareHelper.debugLog(MediaSearchItemAdapter.class.getSimpleName(), " mSearchHistory  " + mSearchHistory.getRecentSearchHistoryList(MediaSearchHistory.recentMediaKey).size());
                        removeItem(mediaDTO);
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        Dialog alert = builder.create();
        try {
            RingExoPlayerActivity RingExoPlayerActivity = (RingExoPlayerActivity) activity;
            if (RingExoPlayerActivity != null) {
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
                } else {
                    alert.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }
            }
        } catch (ClassCastException ignored) {
        }
        alert.show();
    }


    /**
     * Keeps the circular progress and its label in step. For example, 42 sets the button to 42 and
     * the label to "42 %". The method is static because it needs nothing from the adapter.
     */
    public static void updateProgressButton(ProgressButton progressButton,
                                            int progress, TextView textView) {
        progressButton.setProgress(progress);
        textView.setText(progress + " %");
    }

    /**
     * Builds the download bottom sheet. currentStatus 2 turns the two entries into pause and
     * cancel for the current download; any other value offers download to an existing album or a
     * new one. The sheet is shown only when the media privacy is 25; otherwise this method builds
     * it and returns without showing anything.
     */
    private void showDownloadMenu(Activity context, View view, MediaDTO selectedDto, int currentStatus) {
        BottomSheetBuilder bsb = new BottomSheetBuilder(context);
        bsb.sheet(R.menu.menu_media_download_popup);
        bsb.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int result) {
                switch (result) {
                    case R.id.menu_media_download_to_album:
                        // Callers pass 2 when the download state is 5 or 0, so this branch pauses
                        // the running download by stream URL instead of opening an album picker.
                        if (currentStatus == 2) {
                            DownloadManager.getInstance().pauseDownload(selectedDto.getStreamUrl());
                        } else {
                            ShareHelper.debugLog("MediaSearchItemAdapter", " selectedDto.getLiveMediaType() " + selectedDto.getMediaType());
                            if (actionListener != null) {
                                // The album list is requested from the server first; the
                                // AlbumListDialog opened next, with true for the download case,
                                // gets its content through the listener.
                                actionListener.requestServerForAlbumList(selectedDto);
                            }
                            AlbumListDialog.show(context, selectedDto.getMediaType(), true, mUserRoleDto);
                        }
                        break;
                    case R.id.menu_media_download_to_new_album:
                        if (currentStatus == 2) {
                            DownloadManager.getInstance().cancelDownload(selectedDto.getStreamUrl());
                            // After a cancel, sticker lists drop the row entirely, while other
                            // lists keep it and call updateItem. updateItem does something only
                            // when adapterViewType is 1, and it copies download fields from the
                            // same DTO back into the matching row, then redraws it.
                            if (fragmentType == STICKER_FRAGMENT_TYPE) {
                                removeItem(selectedDto);
                            } else {
                                updateItem(selectedDto);
                            }
                        } else {
                            // Passes true so the dialog downloads into the new album; it reads
                            // selectedMedia, which the download-click handler set just before
                            // calling this method.
                            showAddToNewAlbumDialog(true);
                        }
                        break;
                }
            }
        });

        BottomSheet bs = bsb.build();
        // Same overlay handling as the dialogs, but below O the sheet uses TYPE_SYSTEM_ALERT
        // rather than TYPE_SYSTEM_ERROR.
        try {
            RingExoPlayerActivity RingExoPlayerActivity = (RingExoPlayerActivity) context;
            if (RingExoPlayerActivity != null) {
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    bs.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                } else {
                    bs.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }
            }
        } catch (ClassCastException ignored) {
        }
        Menu menu = bs.getMenu();
        final MenuItem item = menu.findItem(R.id.menu_media_download_to_album);
        final MenuItem itemNewAlbum = menu.findItem(R.id.menu_media_download_to_new_album);
        // Entry titles are set after the listener is attached; the listener branches on the same
        // currentStatus, so title and action always match.
        if (currentStatus == 2) {
            item.setTitle(context.getResources().getString(R.string.pause_download));
            itemNewAlbum.setTitle(context.getResources().getString(R.string.cancel_download));
        } else {
            item.setTitle(context.getResources().getString(R.string.download_to_existing_album));
            itemNewAlbum.setTitle(context.getResources().getString(R.string.download_to_new_album));
        }
        if (selectedDto != null && selectedDto.getMediaPrivacy() == 25) {
            bs.show();
        }
    }


    /**
     * Builds the per-item action sheet for selectedMedia, with position kept for rename. The
     * visibility rules below run in order, and a later rule overrides an earlier one, so moving
     * one changes which items appear.
     */
    private void showMediaMenu(View view, final int position) {
        BottomSheetBuilder bsb = new BottomSheetBuilder(activity);
        bsb.sheet(R.menu.menu_media_popup);
        bsb.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int result) {
                switch (result) {
                    case R.id.menu_media_send_to_friend:
                        // Opens a friend or group picker for sharing, passing the current user's
                        // table id from UserHelper.
                        ChatUtils.startFriendOrGroupInformationPickerForAudioVideo(activity, selectedMedia, UserHelper.getInstance(App.getContext()).getUserTableId());
                        break;
                    case R.id.menu_media_share:
                        MyBookActivity.startActivityForSingleMediaShare(activity, selectedMedia);
                        break;
                    case R.id.menu_media_share_on_facebook:
                        ShareHelper.debugLog(MediaSearchItemAdapter.class.getSimpleName(), "MEDIA BODY " + selectedMedia.getStreamUrl() + " -----------   " +
                                selectedMedia.getStreamUrlWithPrefix());
                        // The share link is built from the media's owner id, falling back to the
                        // signed-in user's table id when utid is 0, together with the media id.
                        // The "" + prefixes turn a null title or link into the text "null" rather
                        // than a null argument.
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setContentTitle("" + selectedMedia.getTitle())
                                .setContentUrl(Uri.parse("" + selectedMedia.getFbShareLinkWithPrefix(selectedMedia.getUtid() == 0 ?
                                        UserHelper.getInstance(activity).getUserTableId() : selectedMedia.getUtid(), selectedMedia.getMediaId())))
                                .build();
                        // The Facebook CallbackManager is kept in a static field on AppUtils and
                        // created on first use here, so later shares reuse the same instance.
                        if (AppUtils.facebookCallbackManager != null) {
                            AppUtils.initFacebookSDK(activity, AppUtils.facebookCallbackManager, selectedMedia.getfbShareLinkCntntIdHs(), selectedMedia.getMediaType()).show(content);
                        } else {
                            AppUtils.facebookCallbackManager = CallbackManager.Factory.create();
                            AppUtils.initFacebookSDK(activity, AppUtils.facebookCallbackManager, selectedMedia.getfbShareLinkCntntIdHs(), selectedMedia.getMediaType()).show(content);
                        }
                        break;
                    case R.id.menu_media_delete:
                        // In the playlist fragment, delete means removing the item from search
                        // history; everywhere else it opens the delete confirmation.
                        if (fragmentType == PLAYLIST_FRAGMENT_TYPE) {
                            showRemoveHistoryDialog(selectedMedia);
                        } else {
                            showDeleteDialog(selectedMedia);
                        }
                        break;
                    case R.id.menu_media_report:
                        // Passes 4 and the media id to the report screen.
                        ReportActivity.startActivityForReport(activity, 4, selectedMedia.getMediaId());
                        break;
                    case R.id.menu_media_add_to_album:
                        // Both checks guard the listener call and the dialog, so nothing opens
                        // when no listener was given. The dialog gets false, which marks the
                        // non-download case.
                        if (actionListener != null && selectedMedia != null) {
                            actionListener.requestServerForAlbumList(selectedMedia);
                            AlbumListDialog.show(activity, selectedMedia.getMediaType(), false, mUserRoleDto);
                        }
                        break;
                    case R.id.menu_media_add_to_new_album:
                        showAddToNewAlbumDialog(false);
                        break;
                    case R.id.menu_send_to:
                        // Sends the same share link as plain text through the system chooser, with
                        // the title as the subject. FLAG_ACTIVITY_NEW_DOCUMENT lets the chosen app
                        // open as its own task entry.
                        Intent sendLinkIntent = new Intent(Intent.ACTION_SEND);
                        sendLinkIntent.setType("text/plain");
                        sendLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        sendLinkIntent.putExtra(Intent.EXTRA_SUBJECT, selectedMedia.getTitle());
                        sendLinkIntent.putExtra(Intent.EXTRA_TEXT, selectedMedia.getFbShareLinkWithPrefix(selectedMedia.getUtid() == 0 ?
                                UserHelper.getInstance(activity).getUserTableId() : selectedMedia.getUtid(), selectedMedia.getMediaId()));
                        activity.startActivity(Intent.createChooser(sendLinkIntent, activity.getResources().getString(R.string.send_link_via)));
                        break;
                    case R.id.menu_copy_link:
                        // Builds the same link as the send and Facebook actions and copies it with
                        // a link_copied confirmation message.
                        String link = selectedMedia.getFbShareLinkWithPrefix(selectedMedia.getUtid() == 0 ?
                                UserHelper.getInstance(activity).getUserTableId() : selectedMedia.getUtid(), selectedMedia.getMediaId());
                        AppUtils.copyTextToClipboard(activity, activity.getResources().getString(R.string.link_copied),
                                "" + link);
                        break;
                    case R.id.menu_media_rename:
                        showRenameDialog(selectedMedia, position);
                        break;
                }
            }
        });

        BottomSheet bs = bsb.build();
        try {
            RingExoPlayerActivity RingExoPlayerActivity = (RingExoPlayerActivity) activity;
            if (RingExoPlayerActivity != null) {
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    bs.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                } else {
                    bs.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }
            }
        } catch (ClassCastException ignored) {
        }
        Menu menu = bs.getMenu();
        final MenuItem deleteItem = menu.findItem(R.id.menu_media_delete);
        final MenuItem addAlbum = menu.findItem(R.id.menu_media_add_to_album);
        final MenuItem addNewAlbum = menu.findItem(R.id.menu_media_add_to_new_album);
        final MenuItem renameItem = menu.findItem(R.id.menu_media_rename);
        final MenuItem reportItem = menu.findItem(R.id.menu_media_report);
        // Visibility rules, in order: playlist and sticker relabel delete; share and
        // add-to-new-album are always hidden; items not owned by the user or their page lose
        // delete and rename and show report; showOtherAlbum hides delete and rename; state 2 hides
        // add-to-album and shows delete only to the owner; playlist forces delete back; privacy 25
        // finally decides add-to-album.
        if (fragmentType == PLAYLIST_FRAGMENT_TYPE) {
            deleteItem.setTitle(R.string.remove_from_playlist);
            deleteItem.setIcon(R.drawable.icon_remove_playlist_medium);
        }

        if (fragmentType == STICKER_FRAGMENT_TYPE) {
            deleteItem.setTitle(R.string.sticker_remove);
        }
        menu.findItem(R.id.menu_media_share).setVisible(false);

        addNewAlbum.setVisible(false);
        ShareHelper.debugLog(MediaSearchItemAdapter.class.getSimpleName(), " userRole " + mUserRoleDto.toString());
        ShareHelper.debugLog(MediaSearchItemAdapter.class.getSimpleName(),
                "isMySelf " + UserHelper.getInstance(activity).isMySelfOrPage(selectedMedia.getUtid()) + " utid " + selectedMedia.getUtid() + " pvc " + selectedMedia.getMediaPrivacy());
        // isMySelfOrPage decides ownership from the media's utid. Report is made visible only
        // here; the menu resource decides its visibility for owners.
        if (selectedMedia != null && !UserHelper.getInstance(activity).isMySelfOrPage(selectedMedia.
                getUtid())) {
            deleteItem.setVisible(false);
            renameItem.setVisible(false);
            reportItem.setVisible(true);
        }

        // With the default showOtherAlbum of true this hides delete and rename even for the user's
        // own media, unless a later rule shows delete again.
        if (showOtherAlbum) {
            deleteItem.setVisible(false);
            renameItem.setVisible(false);
        }

        // For download state 2 the add-to-album entry is hidden and delete follows ownership,
        // which can re-show a delete that showOtherAlbum hid.
        if (selectedMedia != null && selectedMedia.getDownloadState() == 2) {
            addAlbum.setVisible(false);
            if (UserHelper.getInstance(activity).isMySelfOrPage(selectedMedia.getUtid())) {
                deleteItem.setVisible(true);
            } else {
                deleteItem.setVisible(false);
            }
        }

        // Removal from the playlist stays available for every item, whatever the ownership and
        // flags above decided.
        if (fragmentType == PLAYLIST_FRAGMENT_TYPE) {
            deleteItem.setVisible(true);
        }

        // This last rule decides add-to-album by privacy 25 alone, so it overrides the state-2
        // hiding above.
        if (selectedMedia != null && selectedMedia.getMediaPrivacy() == 25) {
            addAlbum.setVisible(true);
        } else {
            addAlbum.setVisible(false);
        }
        bs.show();
    }

    /**
     * Edits title and artist of dto. On OK, only fields that changed and are non-empty are written
     * back to the DTO, then one update request is sent and the row is redrawn.
     */
    private void showRenameDialog(MediaDTO dto, int position) {
        LayoutInflater li = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = li.inflate(R.layout.dialog_rename_album, null);
        AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(activity);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(dialogView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dialogView.setBackgroundColor(activity.getResources().getColor(R.color.transparent_color, alertDialogBuilder.getContext().getTheme()));
        } else {
            dialogView.setBackgroundColor(activity.getResources().getColor(R.color.transparent_color));
        }

        final EditText songNameET = (EditText) dialogView.findViewById(R.id.songNameET);
        final EditText artistNameET = (EditText) dialogView.findViewById(R.id.artistNameET);
        String title = dto.getTitle();
        String artist = dto.getArtist();
        // The fields are prefilled and the cursor placed at the end of each. getTitle() and
        // getArtist() are expected to be non-null, since their lengths are read directly.
        artistNameET.setText("" + artist);
        artistNameET.setSelection(artist.length());

        songNameET.setText("" + title);
        songNameET.setSelection(title.length());

        TextView titleTV = (TextView) dialogView.findViewById(R.id.addAlbumTitle);
        Button okBtn = (Button) dialogView.findViewById(R.id.dialogOkBtn);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.dialogCancelBtn);

        final AlertDialog alertDialog = alertDialogBuilder.create();

        try {
            RingExoPlayerActivity RingExoPlayerActivity = (RingExoPlayerActivity) activity;
            if (RingExoPlayerActivity != null) {
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
                } else {
                    alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }
            }
        } catch (ClassCastException ignored) {
        }


        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.debugLog("", "CLICK userInput" + songNameET.getText().toString() + " " + songNameET.getText().length());
                boolean shouldUpdate = false;

                // Example: title "Song" edited to "Song 2" with the artist untouched sets only the
                // title and sends one request. Clearing a field counts as no change, so a title
                // cannot be set to empty.
                if (!title.equals(songNameET.getText().toString()) && !TextUtils.isEmpty(songNameET.getText().toString())) {
                    dto.setTitle(songNameET.getText().toString());
                    shouldUpdate = true;
                }
                if (!artist.equals(artistNameET.getText().toString()) && !TextUtils.isEmpty(artistNameET.getText().toString())) {
                    dto.setArtist(artistNameET.getText().toString());
                    shouldUpdate = true;
                }

                if (shouldUpdate) {
                    // Sends the row at position rather than dto; the two are the same object as
                    // long as the list has not shifted since the menu was opened. The owner id
                    // comes from the profile or page matching the current role.
                    MediaRequests.sendMediaContentUpdateRequest(MediaSearchItemAdapter.class.getSimpleName(),
                            mediaList.get(position), UserHelper.getInstance(App.getContext()).getMyProfileOrPageProfile(mUserRoleDto.getRoleId()).getUserTableId(),
                            mUserRoleDto.getRoleId());
                    // Redraws the row in place; no dismiss is needed first, because dismiss
                    // follows for every outcome.
                    notifyItemChanged(position);
                }
                alertDialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.debugLog("", "CLICK");
                alertDialog.dismiss();
            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }


    /**
     * Appends one item and announces just that new last index, so existing rows are not rebound.
     */
    public void addItem(MediaDTO mediaDTO) {
        mediaList.add(mediaDTO);
        notifyItemInserted(mediaList.size() - 1);
    }

    /**
     * The start index is taken before addAll, so the inserted range begins at the old size. For
     * example, 10 items plus 5 gives notifyItemRangeInserted(10, 5).
     */
    public void addItems(List<MediaDTO> mediaDTOList) {
        int pos = this.mediaList.size();
        this.mediaList.addAll(mediaDTOList);
        ShareHelper.debugLog("MediaSearchItemAdapter", "pos " + pos + " mItemList size " + mediaList.size());
        notifyItemRangeInserted(pos, mediaDTOList.size());
    }

    /**
     * Clears the list in place and refreshes everything, so the adapter keeps the same list object
     * afterwards.
     */
    public void clearData() {
        if (mediaList != null) {
            mediaList.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Counts 0 when no list is held, so layout passes work before data arrives.
        return mediaList == null ? 0 : mediaList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the same value for every position; onCreateViewHolder and onBindViewHolder both
        // switch on it.
        return adapterViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's type: 0 is the mixed search row, 1 the detailed media card, 2
        // an album, and 3 a hashtag. The listeners set below capture position at bind time, which
        // is why removeItem also notifies the rows that shift.
        switch (holder.getItemViewType()) {
            case 0:
                AllMediaViewHolder allMediaViewHolder = (AllMediaViewHolder) holder;
                allMediaViewHolder.setAllMediaData(mediaList.get(position), position);
                break;
            case 1:
                MediaDetailsViewHolder mediaDetailsViewHolder = (MediaDetailsViewHolder) holder;
                final CharSequence itemText = mediaList.get(position).getTitle();
                final MediaDTO currentMedia = mediaList.get(position);
                mediaDetailsViewHolder.setItemText(itemText);
                mediaDetailsViewHolder.setAlbumNameText(currentMedia.getAlbumName());
                mediaDetailsViewHolder.setImage(currentMedia.getMediaType(), currentMedia.getThumbImageUrlWithPrefix());
                // getDuration() is multiplied by 1000 here and divided by 1000 in formatDuration,
                // so the stored duration is handled as seconds. For example, 185 becomes 185000
                // ms, which shows as "03:05".
                mediaDetailsViewHolder.setDuraiotnText(formatDuration((int) (currentMedia.getDuration() * 1000L)));
                mediaDetailsViewHolder.setViewCountText(currentMedia.getTotalViews());
                String artist = "";
                // An empty artist string shows as "<unknown>". The check calls equals on the
                // artist, so getArtist() is expected to be non-null.
                if (!(currentMedia.getArtist().equals(""))) {
                    artist = currentMedia.getArtist();
                } else {
                    artist = "<unknown>";
                }
                mediaDetailsViewHolder.artistText.setText(artist);
                mediaDetailsViewHolder.updateSeekPercentage(currentMedia);
                mediaDetailsViewHolder.setDownloadState(appContext, currentMedia);
                ShareHelper.debugLog("MediaSearchItemAdapter", " activityType " + activityType);
                if (activityType == 1 || activityType == 2) {
                    mediaDetailsViewHolder.likeCommentLayout.setVisibility(View.GONE);
                    mediaDetailsViewHolder.borderLayout.setVisibility(View.GONE);
                } else if (activityType == 3) {
                    // Activity type 3 turns the card into a social card: like and comment counts,
                    // a follower label in place of plays, no played counters, and a max elevation
                    // of 5 for the card.
                    mediaDetailsViewHolder.likeCommentLayout.setVisibility(View.VISIBLE);
                    mediaDetailsViewHolder.borderLayout.setVisibility(View.VISIBLE);
                    mediaDetailsViewHolder.likeCountText.setText(FeedActions.getLikeCountString(currentMedia.getTotalLikes(), activity));
                    mediaDetailsViewHolder.commentCountText.setText(FeedActions.getCommentCountString(currentMedia.getTotalComments(), activity));
                    // Counts of 0 or 1 use the singular label as a plain number, e.g. "0 follower"
                    // or "1 follower". Larger counts go through FeedActions.coolFormat with 0 as
                    // its second argument and get "followers".
                    if (currentMedia.getTotalViews() <= 1) {
                        mediaDetailsViewHolder.viewCountText.setText(currentMedia.getTotalViews() + " follower");
                    } else {
                        mediaDetailsViewHolder.viewCountText.setText(FeedActions.coolFormat(currentMedia.getTotalViews(), 0) + " followers");
                    }
                    mediaDetailsViewHolder.playedText.setVisibility(View.GONE);
                    mediaDetailsViewHolder.playedCountText.setVisibility(View.GONE);
                    mediaDetailsViewHolder.durationText.setText(formatDuration((int) (currentMedia.getDuration() * 1000L)));
                    mediaDetailsViewHolder.cardView.setMaxCardElevation(5f);

                } else {
                    mediaDetailsViewHolder.likeCommentLayout.setVisibility(View.GONE);
                    mediaDetailsViewHolder.borderLayout.setVisibility(View.GONE);
                }
                mediaDetailsViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps do nothing for download state 0, which matches setDownloadState
                        // hiding the play icon in that state. The click listener runs first, and
                        // any exception it throws is printed and ignored, so playback still
                        // starts.
                        if (currentMedia.getDownloadState() != 0) {
                            try {
                                if (itemClickListener != null) {
                                    itemClickListener.onItemClick(currentMedia, position);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ArrayList<MediaDTO> list = new ArrayList<>();
                            int currentPosition = 0;
                            // Download, playlist and sticker lists play only the tapped item at
                            // index 0; other lists hand over the whole list with the tapped
                            // position as the start.
                            if (fragmentType == DOWNLOAD_FRAGMENT_TYPE || fragmentType == PLAYLIST_FRAGMENT_TYPE || fragmentType == STICKER_FRAGMENT_TYPE) {
                                list.add(mediaList.get(position));
                            } else {
                                currentPosition = position;
                                // The cast needs mediaList to be an ArrayList. The constructor
                                // creates one, but setDataToNotify stores whatever list it is
                                // given, and another List type would throw ClassCastException
                                // here.
                                list = (ArrayList<MediaDTO>) mediaList;
                            }
                            // Starts the player with source value 5, the owner id, the chosen list
                            // and start index, the media privacy, the role and the owner image.
                            // The zeros and empty string are passed as they stand.
                            RingExoPlayerActivity.startPlayer(5, activity, currentMedia.getUtid(), "", list,
                                    currentPosition, 0, 0, currentMedia.getMediaPrivacy(), mUserRoleDto, ownerProfileImage);
                        }
                    }
                });
                mediaDetailsViewHolder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        // A long press offers delete only when the host is MediaMainActivity
                        // showing the fragment titled with the media_downloads string. Any other
                        // host fails the cast and is ignored. Returning false reports the long
                        // press as not consumed.
                        try {
                            MediaMainActivity p = (MediaMainActivity) activity;
                            ShareHelper.debugLog("MediaSearchItemAdapter", "parent Act " + p);
                            if ((p != null && p.getCurrentVisibleFragmentTitle().equalsIgnoreCase(activity.getString(R.string.media_downloads)))) {
                                showDeleteDialog(currentMedia);
                            }
                        } catch (Exception ignored) {

                        }
                        return false;
                    }
                });
                // The download control is shown only for privacy 25, the same value that gates the
                // download sheet and the add-to-album entry.
                if (currentMedia.getMediaPrivacy() == 25) {
                    mediaDetailsViewHolder.downloadLayout.setVisibility(View.VISIBLE);
                } else {
                    mediaDetailsViewHolder.downloadLayout.setVisibility(View.GONE);
                }
                mediaDetailsViewHolder.downloadLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Storage write permission is checked on every tap. Without it, read and
                        // write permission are requested with request code 5, and the tap does
                        // nothing else, so the user taps again after granting.
                        if (PermissionUtils.check_WRITE_EXTERNAL_STORAGE_Permission(activity)) {
                            ShareHelper.debugLog("MediaSearchItemAdapter", "setOnClickListener " + currentMedia.getDownloadState() + " "
                                    + currentMedia.getDownloadFileFullSize() + " " + currentMedia.getDownloadedFileSize() + " "
                                    + currentMedia.getDowloadedLocalFilePath() + " " + currentMedia.getStreamUrl());
                            // Routing by download state: 2 does nothing; 5 and 0 open the sheet
                            // with status 2 (pause or cancel); 1 puts the item back in the
                            // download queue at once; every other state opens the sheet with
                            // status 1 (download to an album).
                            if (currentMedia.getDownloadState() != 2) {
                                if (currentMedia.getDownloadState() == 5 || currentMedia.getDownloadState() == 0) {
                                    selectedMedia = currentMedia;
                                    showDownloadMenu(activity, v, currentMedia, 2);
                                } else if (currentMedia.getDownloadState() == 1) {
                                    DownloadManager.getInstance().addToDownloadQueue(currentMedia, appContext);
                                } else {
                                    selectedMedia = currentMedia;
                                    showDownloadMenu(activity, v, currentMedia, 1);
                                }
                            }
                        } else {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    5);
                        }
                    }
                });

                // Sets the shared selection, asks the server for album lists up front, then opens
                // the media menu for this row.
                mediaDetailsViewHolder.addToAlbumButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedMedia = currentMedia;
                        if (actionListener != null) {
                            actionListener.requestServerForAlbumList(selectedMedia);
                        }
                        showMediaMenu(v, position);
                    }
                });
                break;
            case 2:
                AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
                // Album cards show name, count label and thumbnail. A tap rebuilds an AlbumDTO
                // from the row and opens MediaSearchResultActivity with SUGG_TYPE 2, passing the
                // owner profile image through.
                albumViewHolder.setAlbumName(mediaList.get(position).getAlbumName());
                int albumType = mediaList.get(position).getMediaType();
                albumViewHolder.setAlbumSongs(mediaList.get(position).getTotalMediaCount(), albumType);
                albumViewHolder.setAlbumImage(mediaList.get(position).getThumbImageUrlWithPrefix(), mediaList.get(position).getMediaType());
                albumViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is read again from the list at click time using the position
                        // captured at bind time.
                        MediaDTO dto = mediaList.get(position);
                        AlbumDTO albumDTO = new AlbumDTO();
                        albumDTO.setAlbn(dto.getAlbumName());
                        albumDTO.setAlbId(dto.getAlbumId());
                        albumDTO.setAlbumType(dto.getMediaType());
                        albumDTO.setMediaType(dto.getMediaType());
                        albumDTO.setPrivacy(dto.getMediaPrivacy());
                        ShareHelper.debugLog(MediaSearchItemAdapter.class.getSimpleName(), " dto.getMediaPrivacy() " + dto.getMediaPrivacy());
                        albumDTO.setAlbumOwnerId(dto.getUtid());
                        Intent intent = new Intent(activity, MediaSearchResultActivity.class);
                        intent.putExtra("SUGG_TYPE", 2);
                        intent.putExtra(ProfileMediaActivity.PROFILE_IMAGE_URL_KEY, ownerProfileImage);
                        intent.putExtra("ALBUM_DTO", albumDTO);
                        activity.startActivity(intent);
                    }
                });
                break;
            case 3:
                HashTagViewHolder hashTagHolder = (HashTagViewHolder) holder;
                // Hashtag cards reuse the album fields: the hashtag name becomes the album name,
                // and the tap opens the same result screen with SUGG_TYPE 3.
                hashTagHolder.setAlbumName(mediaList.get(position).getHashTagName());
                mediaList.get(position).getTotalMediaCount();
                hashTagHolder.setAlbumImage(mediaList.get(position).getThumbImageUrlWithPrefix(), mediaList.get(position).getMediaType());
                hashTagHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MediaDTO dto = mediaList.get(position);
                        AlbumDTO albumDTO = new AlbumDTO();
                        albumDTO.setAlbn(dto.getHashTagName());
                        // The album id is copied only when non-empty and the owner only when utid
                        // is positive, so an AlbumDTO without them keeps its own defaults.
                        if (!TextUtils.isEmpty(dto.getAlbumId())) {
                            albumDTO.setAlbId(dto.getAlbumId());
                        }
                        albumDTO.setAlbumType(dto.getMediaType());
                        albumDTO.setMediaType(dto.getMediaType());
                        albumDTO.setPrivacy(dto.getMediaPrivacy());
                        ShareHelper.debugLog(MediaSearchItemAdapter.class.getSimpleName(), " dto.getMediaPrivacy() " + dto.getMediaPrivacy());
                        if (dto.getUtid() > 0) {
                            albumDTO.setAlbumOwnerId(dto.getUtid());
                        }
                        Intent intent = new Intent(activity, MediaSearchResultActivity.class);
                        intent.putExtra("SUGG_TYPE", 3);
                        intent.putExtra(ProfileMediaActivity.PROFILE_IMAGE_URL_KEY, ownerProfileImage);
                        intent.putExtra("ALBUM_DTO", albumDTO);
                        activity.startActivity(intent);

                    }
                });

                break;
            case 6:
                if (mediaList.size() == 0) {
                     view.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each type inflates its own layout; the hashtag holder is built through its static
        // factory because that class is static and cannot reach the adapter.
        Context context = parent.getContext();
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case 0:
                // The view field always holds the most recently inflated row, whichever type it
                // is.
                view = LayoutInflater.from(context).inflate(R.layout.media_search_all, parent, false);
                viewHolder = new AllMediaViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.media_item_details_layout, parent, false);
                viewHolder = new MediaDetailsViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.media_search_album_recycle_item, parent, false);
                viewHolder = new AlbumViewHolder(view);
                break;
            case 3:
                view = LayoutInflater.from(context).inflate(R.layout.media_search_hash_recycle_item, parent, false);
                viewHolder = HashTagViewHolder.newInstance(view);
                break;
            // Any type outside 0 to 3 gets a null holder, so adapterViewType must stay in that
            // range when the list is not empty.
            default:
                viewHolder = null;
                break;
        }

        return viewHolder;
    }

    /**
     * Removes the first element equal to mediaDTO and updates the RecyclerView to match. Does
     * nothing when no list is held.
     */
    public void removeItem(MediaDTO mediaDTO) {
        if (mediaList != null) {
            // The index has to be read before remove, because it is gone from the list afterwards.
            int index = mediaList.indexOf(mediaDTO);
            ShareHelper.debugLog("MediaSearchItemAdapter", " index " + index + " mItemList " + mediaList.size() + " " + mediaList.contains(mediaDTO));
            mediaList.remove(mediaDTO);
            if (index >= 0) {
                notifyItemRemoved(index);
                // Shifted rows are rebound so their captured positions stay right. For example,
                // removing index 1 from 5 items gives notifyItemRemoved(1) and then
                // notifyItemRangeChanged(1, 3) for the remaining rows 1 to 3.
                if (getItemCount() > 0) {
                    notifyItemRangeChanged(index, getItemCount() - index);
                }
            } else {
                // When the item is not found, nothing is removed and the whole list is refreshed
                // instead.
                notifyDataSetChanged();
            }
        }
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    /**
     * Replaces both the list and the view type, then refreshes everything so holders of the old
     * type are rebuilt. The list is kept by reference, not copied, so later changes the caller
     * makes to it show up here.
     */
    public void setDataToNotify(List<MediaDTO> mediaDTOList, int adapterViewType) {
        this.mediaList = mediaDTOList;
        this.adapterViewType = adapterViewType;
        ShareHelper.debugLog("MediaSearchItemAdapter", " mediaDTOList Adapter " + mediaList.size());
        notifyDataSetChanged();
    }

    /**
     * Only affects menus opened after the call; showMediaMenu reads the flag each time.
     */
    public void setFragmentOtherAlbum(boolean showOtherAlbum) {
        this.showOtherAlbum = showOtherAlbum;
    }

    public void setFragmentType(int fragmentType) {
        this.fragmentType = fragmentType;
    }

    /**
     * Called by media-card taps before playback and by the "see all" text on mixed rows.
     */
    public void setItemClickListener(MediaItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOwnerProfileImage(String ownerProfileImage) {
        this.ownerProfileImage = ownerProfileImage;
    }

    /**
     * A null role here would make later getRoleId() calls throw, since nothing replaces it with a
     * default again.
     */
    public void setUserRoleDTO(UserRoleDto userRoleDto) {
        this.mUserRoleDto = userRoleDto;
        ShareHelper.debugLog("MediaSearchItemAdapter", " mUserRoleDto in Adapter " + mUserRoleDto);
    }

    /**
     * Used to reflect download progress and state changes. Only detailed-card lists (view type 1)
     * are searched; rows are matched by stream URL, and only the first match gets the download
     * fields copied and is redrawn.
     */
    public void updateItem(MediaDTO mediaDTO) {
        if (adapterViewType == 1 && mediaList != null) {
            for (int i = 0; i < mediaList.size(); i++) {
                MediaDTO dto = mediaList.get(i);
                if (dto.getStreamUrl().equals(mediaDTO.getStreamUrl())) {
                    ShareHelper.debugLog("MediaSearchItemAdapter", i + " " + mediaDTO.getStreamUrl());
                    dto.updateDownloadVars(mediaDTO);
                    notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    public void addItem(MediaDTO mediaDTO, int position) {
        // Inserts at position, shifting later items; a position above the current size throws
        // IndexOutOfBoundsException. Everything is refreshed rather than one inserted row
        // announced.
        mediaList.add(position, mediaDTO);
        ShareHelper.debugLog("MediaSearchItemAdapter", "pos " + position + " mItemList Index " + mediaList.indexOf(mediaDTO));
        notifyDataSetChanged();
    }

    /**
     * Album card holder for view type 2; an inner class so it can load images through the
     * adapter's activity.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView songCountText;
        private ImageView thumbImage;
        private RelativeLayout layout;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.media_search_albumNameTV);
            thumbImage = (ImageView) itemView.findViewById(R.id.media_search_AlbumIV);
            songCountText = (TextView) itemView.findViewById(R.id.media_search_albumSongsTV);
            layout = (RelativeLayout) itemView.findViewById(R.id.media_search_SingleItemRL);
            // Flattens the card so album rows sit flat in the list.
            CardView card = (CardView) itemView.findViewById(R.id.card_view);
            card.setCardElevation(0);
        }

        public void setAlbumName(CharSequence albumName) {
            titleText.setText(albumName);
        }

        /**
         * Type 2 is labelled as video and every other type as audio. Only counts above 1 use the
         * plural, so 0 shows "0 Audio song".
         */
        public void setAlbumSongs(int songs, int mediaType) {
            if (mediaType == 2) {
                if (songs > 1) {
                    songCountText.setText(String.valueOf(songs) + " Video songs");
                } else {
                    songCountText.setText(String.valueOf(songs) + " Video song");
                }
            } else {

                if (songs > 1) {
                    songCountText.setText(String.valueOf(songs) + " Audio songs");
                } else {
                    songCountText.setText(String.valueOf(songs) + " Audio song");
                }
            }
        }

        /**
         * Loads the thumbnail only for types 1 and 2, each with its own placeholder; for any other
         * type the ImageView keeps whatever a recycled holder showed before.
         */
        public void setAlbumImage(String albumImage, int mediaType) {
            if (mediaType == 2) {
                MediaHelper.setImage(activity, thumbImage, albumImage, R.color.dark_gray);
            }
            if (mediaType == 1) {
                MediaHelper.setImage(activity, thumbImage, albumImage, R.drawable.dp_audio_media_thumb);
            }
        }
    }

    /**
     * Static holder for hashtag cards, view type 3. It cannot use the adapter's activity, so it
     * keeps the item view's context for image loading.
     */
    static class HashTagViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView songCountText;
        private ImageView thumbImage;
        private RelativeLayout layout;
        public Context context;

        public HashTagViewHolder(View itemView, TextView albumName,
                                 ImageView albumIv, TextView albumSongsCountTv, RelativeLayout layout) {
            super(itemView);
            this.titleText = albumName;
            this.thumbImage = albumIv;
            this.songCountText = albumSongsCountTv;
            this.layout = layout;
            this.context = itemView.getContext();
        }

        /**
         * Looks up the views once and hands them to the constructor, flattening the card as it
         * does so.
         */
        public static HashTagViewHolder newInstance(View itemView) {
            TextView albumName = (TextView) itemView.findViewById(R.id.media_search_albumNameTV);
            TextView mediaSongsCount = (TextView) itemView.findViewById(R.id.media_search_albumSongsTV);
            ImageView imgIv = (ImageView) itemView.findViewById(R.id.media_search_AlbumIV);
            CardView singleItemCardView = (CardView) itemView.findViewById(R.id.card_view);
            singleItemCardView.setCardElevation(0);
            RelativeLayout relativeLayout = (RelativeLayout) itemView.findViewById(R.id.media_search_hashRL);
            return new HashTagViewHolder(itemView, albumName, imgIv, mediaSongsCount, relativeLayout);
        }

        public void setAlbumName(CharSequence albumName) {
            titleText.setText(albumName);
        }


        /**
         * Always uses the hash icon as placeholder; mediaType is accepted but not read.
         */
        public void setAlbumImage(String albumImage, int mediaType) {
            MediaHelper.setImage(context, thumbImage, albumImage, R.drawable.ic_media_hash);
        }
    }

    /**
     * Holder for the mixed search row (view type 0), which shows a single media item, an album, a
     * hashtag, or a section header depending on the item's media view type.
     */
    public class AllMediaViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView descriptionText;
        private ImageView thumbImage;
        private ImageView arrowIcon;
        private RelativeLayout layout;
        private RelativeLayout headerLayout;
        private TextView headerTitle;
        private TextView seeAllText;
        private ImageView playButton;
        private LinearLayout imageHolder;

        public AllMediaViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.media_search_item_name);
            descriptionText = (TextView) itemView.findViewById(R.id.media_search_item_description);
            thumbImage = (ImageView) itemView.findViewById(R.id.media_search_item_imgs);
            arrowIcon = (ImageView) itemView.findViewById(R.id.next_arrowIV);
            layout = (RelativeLayout) itemView.findViewById(R.id.media_search_SingleItemRL);
            headerLayout = (RelativeLayout) itemView.findViewById(R.id.header_layout);
            headerTitle = (TextView) itemView.findViewById(R.id.header_title);
            seeAllText = (TextView) itemView.findViewById(R.id.see_all_TV);
            playButton = (ImageView) itemView.findViewById(R.id.play_btn);
            imageHolder = (LinearLayout) itemView.findViewById(R.id.img_holder_LL);
        }

        /**
         * Three labels: type 2 video, type 1 audio, any other type plain "song". Counts of 0 or 1
         * stay singular, e.g. 3 with type 1 gives "3 Audio songs".
         */
        public void setAlbumSongs(int songs, int mediaType) {
            descriptionText.setVisibility(View.VISIBLE);
            if (mediaType == 2) {
                if (songs > 1) {
                    descriptionText.setText(String.valueOf(songs) + " Video songs");
                } else {
                    descriptionText.setText(String.valueOf(songs) + " Video song");
                }
            } else if (mediaType == 1) {

                if (songs > 1) {
                    descriptionText.setText(String.valueOf(songs) + " Audio songs");
                } else {
                    descriptionText.setText(String.valueOf(songs) + " Audio song");
                }
            } else {
                if (songs > 1) {
                    descriptionText.setText(String.valueOf(songs) + " songs");
                } else {
                    descriptionText.setText(String.valueOf(songs) + " song");
                }
            }

        }

        /**
         * Audio and video items get different placeholders; other types leave the thumbnail
         * untouched.
         */
        private void setMediaImage(MediaDTO mediaDTO) {
            if (mediaDTO.getMediaType() == 1) {
                MediaHelper.setImage(activity, thumbImage, mediaDTO.getThumbImageUrlWithPrefix(), R.drawable.dp_audio_media_thumb);
            }
            if (mediaDTO.getMediaType() == 2) {
                MediaHelper.setImage(activity, thumbImage, mediaDTO.getThumbImageUrlWithPrefix(), R.color.dark_gray);
            }
        }

        /**
         * Binds one mixed row. Media view type 1 is a playable item with a menu, 2 an album, 3 a
         * hashtag, and any other value a section header that shows only the title.
         */
        public void setAllMediaData(final MediaDTO mediaDTO, final int position) {
            titleText.setText(mediaDTO.getTitle());
            // Resets the shared visibility first, since recycled holders keep what the previous
            // item set.
            headerLayout.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            // Media rows show the album name, the other-album icon and the play button; tapping
            // the image opens the media menu after storing the item as selectedMedia.
            if (mediaDTO.getMediaViewType() == 1) {
                descriptionText.setVisibility(View.VISIBLE);
                descriptionText.setText("Album: " + mediaDTO.getAlbumName());
                arrowIcon.setBackgroundResource(R.drawable.action_otheralbum);
                playButton.setVisibility(View.VISIBLE);
                setMediaImage(mediaDTO);
                imageHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedMedia = mediaDTO;
                        showMediaMenu(v, position);
                    }
                });

            } else if (mediaDTO.getMediaViewType() == 2) {
                // Album rows show a song count and are not clickable on the image area; the row
                // itself opens the album.
                setAlbumSongs(mediaDTO.getTotalMediaCount(), mediaDTO.getMediaType());
                arrowIcon.setBackgroundResource(R.drawable.ic_arrow_right);
                imageHolder.setClickable(false);
                setMediaImage(mediaDTO);
            } else if (mediaDTO.getMediaViewType() == 3) {
                // Hashtag rows hide the description and always use the hash icon instead of
                // loading a thumbnail.
                arrowIcon.setBackgroundResource(R.drawable.ic_arrow_right);
                descriptionText.setVisibility(View.GONE);
                imageHolder.setClickable(false);
                thumbImage.setImageResource(R.drawable.ic_media_hash);
            } else {
                // Any other media view type turns the row into a header: the item body is hidden
                // and the title goes into the header.
                layout.setVisibility(View.GONE);
                headerLayout.setVisibility(View.VISIBLE);
                headerTitle.setText(mediaDTO.getTitle());
            }
            // The "see all" text reports this item and its bound position to the click listener,
            // which decides what "see all" opens.
            seeAllText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        ShareHelper.debugLog("MediaSearchItemAdapter", "position " + position);
                        itemClickListener.onItemClick(mediaDTO, position);
                    }
                }
            });

            // Row taps branch on the media view type again at click time; header rows (any other
            // value) do nothing here.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaDTO.getMediaViewType() == 1) {
                        // A single media row plays alone, as a one-item list starting at index 0
                        // with source value 6.
                        ArrayList<MediaDTO> list = new ArrayList<>();
                        list.add(mediaDTO);
                        RingExoPlayerActivity.startPlayer(6, activity,
                                mediaDTO.getUtid(), "", list, 0, 0, 0, mediaDTO.getMediaPrivacy(), mUserRoleDto, ownerProfileImage);
                    } else if (mediaDTO.getMediaViewType() == 2) {
                        // Album rows open the search-result screen with SUGG_TYPE 2. The owner id
                        // is set only when utid is positive.
                        Intent intent = new Intent(activity, MediaSearchResultActivity.class);
                        intent.putExtra(ProfileMediaActivity.PROFILE_IMAGE_URL_KEY, ownerProfileImage);
                        AlbumDTO albumDTO = new AlbumDTO();
                        albumDTO.setAlbn(mediaDTO.getAlbumName());
                        albumDTO.setAlbId(mediaDTO.getAlbumId());
                        albumDTO.setAlbumType(mediaDTO.getMediaType());
                        albumDTO.setMediaType(mediaDTO.getMediaType());
                        albumDTO.setPrivacy(mediaDTO.getMediaPrivacy());
                        if (mediaDTO.getUtid() > 0) {
                            albumDTO.setAlbumOwnerId(mediaDTO.getUtid());
                        }
                        intent.putExtra("SUGG_TYPE", 2);
                        intent.putExtra("ALBUM_DTO", albumDTO);
                        activity.startActivity(intent);
                    } else if (mediaDTO.getMediaViewType() == 3) {
                        // Hashtag rows open the same screen with SUGG_TYPE 3. The hashtag name is
                        // used as the album name, and the album id is copied only when present.
                        Intent intent = new Intent(activity, MediaSearchResultActivity.class);
                        intent.putExtra(ProfileMediaActivity.PROFILE_IMAGE_URL_KEY, ownerProfileImage);
                        AlbumDTO albumDTO = new AlbumDTO();
                        albumDTO.setAlbn(mediaDTO.getHashTagName());
                        if (!TextUtils.isEmpty(mediaDTO.getAlbumId())) {
                            albumDTO.setAlbId(mediaDTO.getAlbumId());
                        }
                        albumDTO.setAlbumType(mediaDTO.getMediaType());
                        albumDTO.setPrivacy(mediaDTO.getMediaPrivacy());
                        if (mediaDTO.getUtid() > 0) {
                            albumDTO.setAlbumOwnerId(mediaDTO.getUtid());
                        }
                        intent.putExtra("SUGG_TYPE", 3);
                        intent.putExtra("ALBUM_DTO", albumDTO);
                        activity.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Callback for media-card taps (before playback starts) and for "see all" taps on mixed rows,
     * given the item and its bound position.
     */
    public interface MediaItemClickListener {
        void onItemClick(MediaDTO dto, int position);
    }

    /**
     * Holder for the detailed media card (view type 1), with title, album, duration, artist, play
     * counters, a watched-progress bar and download controls.
     */
    class MediaDetailsViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;
        private final TextView durationText;
        private final ImageView thumbImage;
        private final LinearLayout downloadLayout;
        private final RelativeLayout downloadThumbLayout;
        private final TextView downloadProgressText;
        private final ImageView downloadIcon;
        private final TextView downloadText;
        private final ImageButton addToAlbumButton;
        private TextView viewCountText;
        private TextView likeCountText;
        private TextView commentCountText;
        private RelativeLayout likeCommentLayout;
        private LinearLayout borderLayout;
        private CardView cardView;
        private RelativeLayout titleLayout;
        private TextView playedText;
        private TextView playedCountText;
        private View fillView;
        private RelativeLayout clickableLayout;
        private ImageView playIcon;
        private TextView artistText;
        private RelativeLayout newDownloadThumbLayout;
        private ProgressButton progressButton;
        private TextView newDownloadingProgressText;

        /**
         * Shows the album name, although its id is downloadMediaType.
         */
        final TextView albumNameText;

        public MediaDetailsViewHolder(View itemView) {
            super(itemView);
            this.titleText = (TextView) itemView.findViewById(R.id.recentMediaTitle);
            this.albumNameText = (TextView) itemView.findViewById(R.id.downloadMediaType);
            this.durationText = (TextView) itemView.findViewById(R.id.mediaDurationTV);
            playedCountText = (TextView) itemView.findViewById(R.id.recentMediaNumberOfPlayed);
            this.thumbImage = (ImageView) itemView.findViewById(R.id.mediaThumbIV);
            this.downloadThumbLayout = (RelativeLayout) itemView.findViewById(R.id.mediaDownloadThumbLayoutRL);
            this.downloadLayout = (LinearLayout) itemView.findViewById(R.id.mediaDownloadLayoutRL);
            addToAlbumButton = (ImageButton) itemView.findViewById(R.id.recentMediaAddToAlbum);
            likeCommentLayout = (RelativeLayout) itemView.findViewById(R.id.media_details_likeCommentRL);
            likeCountText = (TextView) itemView.findViewById(R.id.mediaDetails_likeCountTV);
            commentCountText = (TextView) itemView.findViewById(R.id.mediaDetails_commentCountTV);
            viewCountText = (TextView) itemView.findViewById(R.id.mediaDetails_viewCountTV);
            titleLayout = (RelativeLayout) itemView.findViewById(R.id.recentMediaTitleLayoutRL);
            borderLayout = (LinearLayout) itemView.findViewById(R.id.media_details_borderLL);
            cardView = (CardView) itemView.findViewById(R.id.card_view_media);
            playedText = (TextView) itemView.findViewById(R.id.playedTV);
            // Both social blocks start hidden, and the activityType check below shows them again
            // only for type 3.
            likeCommentLayout.setVisibility(View.GONE);
            borderLayout.setVisibility(View.GONE);
            fillView = itemView.findViewById(R.id.view_fill_with_color);
            clickableLayout = (RelativeLayout) itemView.findViewById(R.id.clickableRL);

            // activityType is read when the holder is created, not on each bind. setDownloadState
            // sets addToAlbumButton visibility again on every bind, so the hide for types 1 and 2
            // holds only until the first bind.
            if (activityType == 1 || activityType == 2) {
                addToAlbumButton.setVisibility(View.GONE);
            } else if (activityType == 3) {
                likeCommentLayout.setVisibility(View.VISIBLE);
                borderLayout.setVisibility(View.VISIBLE);
            }
            playIcon = (ImageView) itemView.findViewById(R.id.mediaPlayIV);
            playIcon.setVisibility(View.VISIBLE);
            newDownloadThumbLayout = (RelativeLayout) itemView.findViewById(R.id.newmediaDownloadThumbLayoutRL);
            progressButton = (ProgressButton) itemView.findViewById(R.id.newVideoDownloadProgressbar);
            newDownloadingProgressText = (TextView) itemView.findViewById(R.id.mediaDownloadingProgressTVNew);
            downloadIcon = (ImageView) itemView.findViewById(R.id.mediaDownloadIV);
            downloadProgressText = (TextView) itemView.findViewById(R.id.mediaDownloadingProgressTV);
            downloadText = (TextView) itemView.findViewById(R.id.mediaDownloadTV);
            artistText = (TextView) itemView.findViewById(R.id.mediaItemArtistTV);
            cardView.setCardElevation(0f);
        }

        /**
         * Draws how far the item was watched, as the weight of a fill view inside a LinearLayout.
         * A seek position stored in search history for the same stream URL replaces the item's own
         * value first.
         */
        private void updateSeekPercentage(MediaDTO media) {
            MediaDTO dtoFromSearch = MediaSearchHistory.getInstance().getDTOIfAvailable(media.getStreamUrl());
            if (dtoFromSearch != null) {
                media.setLastSeekPosition(dtoFromSearch.getLastSeekPosition());
            }
            // Seek is stored in milliseconds and duration in seconds. Example: seek 90000 and
            // duration 180 give 90 s, then 9000 / 180 = 50, so the fill weight becomes 50.
            int seekPosition = (int) (media.getLastSeekPosition() / 1000);
            int totalDuration = (int) media.getDuration();
            // A zero or negative duration skips the update, so the fill keeps whatever weight a
            // recycled holder had.
            if (totalDuration > 0) {
                int showPercentage = (int) (seekPosition * 100L) / totalDuration;
                ShareHelper.errorLog("MediaSearchItemAdapter", "showPercentage " + showPercentage + " " + seekPosition + " " + totalDuration);
                LinearLayout.LayoutParams fillViewParam = (LinearLayout.LayoutParams) fillView.getLayoutParams();
                fillViewParam.weight = showPercentage;
                fillView.setLayoutParams(fillViewParam);
            }

        }

        public void setAlbumNameText(CharSequence text) {
            albumNameText.setText(text);
        }

        /**
         * Sets icon, label, progress text, progress button, thumbnail overlays and add-to-album
         * visibility from the download state. States 2, 5, 0, 1 and 4 each have a branch; any
         * other value shows the plain download label.
         */
        public void setDownloadState(Context context, MediaDTO currentMedia) {
            // State 2 shows the completion icon and text, hides progress, and shows add-to-album
            // and play.
            if (currentMedia.getDownloadState() == 2) {
                downloadIcon.setImageResource(R.drawable.ic_media_download_complete);
                downloadText.setText(Html.fromHtml(context.getResources().getString(R.string.download_complete)));
                downloadProgressText.setVisibility(View.GONE);
                addToAlbumButton.setVisibility(View.VISIBLE);
                downloadThumbLayout.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.VISIBLE);
                newDownloadThumbLayout.setVisibility(View.GONE);
            } else if (currentMedia.getDownloadState() == 5) {
                // State 5 shows the pending icon and label with a percentage on both the text and
                // the progress button.
                playIcon.setVisibility(View.VISIBLE);
                downloadIcon.setImageResource(R.drawable.ic_media_download_pending);
                downloadText.setText(Html.fromHtml(context.getResources().getString(R.string.download_pending)));
                downloadProgressText.setVisibility(View.VISIBLE);
                downloadProgressText.setText(currentMedia.getProgress() + " %");
                updateProgressButton(progressButton, currentMedia.getProgress(), newDownloadingProgressText);
                downloadThumbLayout.setVisibility(View.VISIBLE);
                newDownloadThumbLayout.setVisibility(View.VISIBLE);
                addToAlbumButton.setVisibility(View.GONE);
            } else if (currentMedia.getDownloadState() == 0) {
                // State 0 shows the downloading label and progress and hides play; the card's
                // click handler also ignores taps in this state.
                downloadIcon.setImageResource(R.drawable.ic_media_download_pending);
                downloadText.setText(Html.fromHtml(context.getResources().getString(R.string.download_downloading)));
                downloadProgressText.setVisibility(View.VISIBLE);
                downloadProgressText.setText(currentMedia.getProgress() + " %");
                updateProgressButton(progressButton, currentMedia.getProgress(), newDownloadingProgressText);
                downloadThumbLayout.setVisibility(View.VISIBLE);
                newDownloadThumbLayout.setVisibility(View.VISIBLE);
                addToAlbumButton.setVisibility(View.GONE);
                playIcon.setVisibility(View.GONE);
            } else if (currentMedia.getDownloadState() == 1) {
                // State 1 shows the paused icon and label with the saved percentage; a tap on the
                // download control re-queues it directly.
                playIcon.setVisibility(View.VISIBLE);
                downloadIcon.setImageResource(R.drawable.ic_media_download_paused);
                downloadText.setText(context.getResources().getString(R.string.download_paused));
                downloadProgressText.setVisibility(View.VISIBLE);
                downloadProgressText.setText(currentMedia.getProgress() + " %");
                addToAlbumButton.setVisibility(View.GONE);
                downloadThumbLayout.setVisibility(View.VISIBLE);
                updateProgressButton(progressButton, currentMedia.getProgress(), newDownloadingProgressText);
                newDownloadThumbLayout.setVisibility(View.VISIBLE);
            } else if (currentMedia.getDownloadState() == 4) {
                // State 4 shows the error icon and text with no progress and no add-to-album
                // button.
                playIcon.setVisibility(View.VISIBLE);
                downloadIcon.setImageResource(R.drawable.ic_media_download_error);
                downloadText.setText(context.getResources().getString(R.string.download_error));
                downloadProgressText.setVisibility(View.GONE);
                addToAlbumButton.setVisibility(View.GONE);
                downloadThumbLayout.setVisibility(View.VISIBLE);
                newDownloadThumbLayout.setVisibility(View.GONE);
            } else {
                // Any other state shows the plain download label and keeps add-to-album visible.
                playIcon.setVisibility(View.VISIBLE);
                downloadIcon.setImageResource(R.drawable.ic_media_download_paused);
                downloadText.setText(context.getResources().getString(R.string.download));
                downloadProgressText.setVisibility(View.GONE);
                downloadThumbLayout.setVisibility(View.VISIBLE);
                newDownloadThumbLayout.setVisibility(View.GONE);
                addToAlbumButton.setVisibility(View.VISIBLE);
            }
        }

        public void setDuraiotnText(CharSequence text) {
            durationText.setText(text);
        }

        /**
         * MediaHelper picks the loading behaviour from the media type.
         */
        public void setImage(int mediaType, String imageUrl) {
            MediaHelper.loadImage(imageUrl, thumbImage, mediaType);
        }

        public void setItemText(CharSequence text) {
            titleText.setText(text);
        }

        /**
         * Shows the total view count as a plain number in the played counter; activity type 3
         * overwrites the view count text instead.
         */
        public void setViewCountText(int count) {
            playedCountText.setText(String.valueOf(count));
        }
    }
}
