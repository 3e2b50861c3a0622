/*
 * Turns HomeFeed items into filled-in feed rows. initProperViewHolder maps an integer view type to
 * a layout and a holder class, and setDataToViewHolder switches on the same integers to bind that
 * holder. All but the two shared-feed cases call bindFeedHeader first, which builds the author
 * line by appending spans to profileName, sets time, privacy and caption, and ends with the like,
 * comment and share bar through setActionsVisibility and bindActionButtons; a type-specific setter
 * then fills the body. Shared feeds nest a second holder, inflated and bound by the same two
 * methods, inside the outer row, and FeedColors is one lazily built set of colors read by every
 * action-bar bind.
 */
package com.lantazo.newsfeed;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.baseclasses.Profile;
import com.lantazo.customview.firework.FireWorksView;
import com.lantazo.downloader.DownloadManager;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.services.model.StreamViewingParams;
import com.lantazo.live.ui.activity.LiveViewerActivity;
import com.lantazo.mediaplayer.RingExoPlayerActivity;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.adapters.AlbumMediaAdapter;
import com.lantazo.newsfeed.helper.ArticleDisplayFactory;
import com.lantazo.newsfeed.helper.FeedAdDisplay;
import com.lantazo.newsfeed.helper.FeedAdapterItem;
import com.lantazo.newsfeed.helper.FeedEventListener;
import com.lantazo.newsfeed.helper.FeedTargetIds;
import com.lantazo.newsfeed.helper.FriendTagInfo;
import com.lantazo.newsfeed.helper.HeaderViewItem;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.helper.MoodDTO;
import com.lantazo.newsfeed.helper.NamedLocation;
import com.lantazo.newsfeed.helper.PagesFeedInfo;
import com.lantazo.newsfeed.likecomment.RingCommentFragment;
import com.lantazo.newsfeed.media.MediaAlbumListener;
import com.lantazo.newsfeed.menu.AdType;
import com.lantazo.photolab.CustomViews.RatioImageView;
import com.lantazo.photolab.CustomViews.UrlMetaPreview;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ArrayListUtils;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.MediaPlayerUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PermissionUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.widgets.MultiDimentionCropImage.RingFeedImageView;
import com.lantazo.widgets.ProfileImageView;

import app.friends.RequestSender;
import app.friends.UserHelper;

import java.util.ArrayList;

/**
 * Holds only static methods and nested holder classes; nothing here creates an instance of it, so
 * all per-row state lives in the holder objects and in the HomeFeed that is passed in.
 */
public class FeedItemBinder {

    /**
     * Appends the live-time, mood, tagged-friend and location parts to the author line that
     * bindFeedHeader has already started, so it must run after the name and action phrase are in
     * place or the parts would come out in the wrong order. It returns true when neither a mood
     * nor a friend tag was appended; the live and location parts do not change the result.
     */
    private static boolean appendStatusSpans(String TAG, Activity activity, HomeFeed item, FeedHeaderHolder holder, FeedTargetIds feedTargetIds) {
        // Starts true and is cleared by the mood branch and by the friend-tag branch; nothing else
        // changes it.
        boolean s = true;
        // Live type 1 gets a date and a time joined by the word at, type 3 gets the string named
        // feed_live_post_partial_1_was and type 2 the one named feed_live_post_partial_1_now; any
        // other live type appends nothing here.
        if (item.isLiveFeed()) {
            if (item.getLiveDto().getLiveType() == 1) {
                // The date and time are each dropped into a format string and then passed through
                // Html.fromHtml, so any markup in those resources is rendered as styled text
                // rather than shown raw; the spaces around them are appended as plain text.
                String sd = activity.getResources().getString(R.string.live_time_text_feed, item.getLiveDto().getOnlyDate());
                holder.profileName.append(" ");
                holder.profileName.append(Html.fromHtml(sd));
                holder.profileName.append(" ");

                holder.profileName.append(Html.fromHtml("at"));
                holder.profileName.append(" ");

                String st = activity.getResources().getString(R.string.live_only_time_text, item.getLiveDto().getOnlyTime());
                holder.profileName.append(Html.fromHtml(st));
            } else if (item.getLiveDto().getLiveType() == 3) {
                holder.profileName.append(Html.fromHtml(activity.getResources().getString(R.string.feed_live_post_partial_1_was)));
            } else if (item.getLiveDto().getLiveType() == 2) {
                holder.profileName.append(Html.fromHtml(activity.getResources().getString(R.string.feed_live_post_partial_1_now)));
            }
        }
        // Only the first mood and the first one or two friend tags are written out by name;
        // further tagged friends are only counted in a span.
        ArrayList<MoodDTO> moods = item.getMoods();
        ArrayList<FriendTagInfo> friendTags = item.getFriendTags();
        if (moods != null && moods.size() > 0) {
            // The grey dash before the mood is left out only for a custom feed type 1 post that
            // has no shared feed, no URL preview and no guest writer; every other feed with a mood
            // gets the dash first.
            if (!(item.getCustomFeedType() == 1 && item.getSharedFeed() == null && item.getUrlMetaDto() == null && item
                    .getGuestWriter() == null)) {
                holder.profileName.append(Html.fromHtml("<font color=#969696>&#160;-</font>"));
            }
            // The mood icon is sized to the text size plus 20 percent, truncated to an int: a 40
            // px text size gives 40 + 8.0 = 48 px. The icon URL, that size and profileName itself
            // are handed to FeedActions to build the span.
            holder.profileName.append(FeedActions.getFeelingImageSpanwithGlide(TAG, moods.get(0).getMoodImageUrl(), (int) ((holder.profileName.getTextSize() + holder.profileName
                    .getTextSize() * 0.2)), holder.profileName));
            // The &#160; entity is a non-breaking space, so the grey label cannot wrap away from
            // the text before it; the mood name is appended outside the font tag, so it keeps the
            // view's normal text color.
            holder.profileName.append(Html.fromHtml("<font color=#969696>&#160;"
                    + activity.getResources().getString(R.string.feeling) + "</font> " + moods.get(0).getName()));
            s = false;
        }
        // The first tagged friend is always named as a link. A second is named only when exactly
        // two are tagged and both are loaded; otherwise everyone after the first is shown as a
        // count span.
        if (friendTags != null && friendTags.size() > 0) {
            s = false;
            holder.profileName.append(Html.fromHtml("<font color=#969696>&#160;"
                    + activity.getResources().getString(R.string.with_txt) + "&#160; </font> "));
            holder.profileName.append(FeedActions.makeNameLinkSpan(TAG, feedTargetIds, activity, friendTags.get(0)));
            if (item.getTotalTaggedFriendCount() > 1) {
                // getTotalTaggedFriendCount() can be larger than the loaded list, so both are
                // checked before get(1). With a total of 2 but only one tag loaded, the count
                // branch runs and shows 1 followed by the others label.
                if (item.getTotalTaggedFriendCount() == 2 && friendTags.size() > 1) {
                    holder.profileName.append(Html.fromHtml("<font color=#969696>&#160;"
                            + activity.getResources().getString(R.string.and) + "&#160; </font> "));
                    holder.profileName.append(FeedActions.makeNameLinkSpan(TAG, feedTargetIds, activity, friendTags
                            .get(1)));
                } else {
                    holder.profileName.append(Html.fromHtml("<font color=#969696>&#160;"
                            + activity.getResources().getString(R.string.and) + "&#160; </font> "));
                    // The count text is total minus one followed by the grey others label, so 5
                    // tagged friends give 4 and then others. The status id, the loaded tag list
                    // and the total are also handed to makeTaggedOtherSpan along with that text.
                    holder.profileName.append(FeedActions.makeTaggedOtherSpan(TAG, activity, "" + (item
                            .getTotalTaggedFriendCount() - 1)
                            + Html.fromHtml("<font color=#969696>&#160;"
                            + activity.getResources().getString(R.string.others) + " </font> "), item.getStatusId(),
                            item.getFriendTags(), item.getTotalTaggedFriendCount()));
                }
            }
        }

        // The location part is skipped for local feed type 22 and when there is no NamedLocation
        // or its name is blank after trimming, so a location made only of spaces adds nothing.
        if (item.getLocalFeedType() != 22
                && item.getNamedLocation() != null && item.getNamedLocation().getLocationName().trim().length() > 0) {
            holder.profileName.append(Html.fromHtml("<font color=#969696>&#160;"
                    + activity.getResources().getString(R.string.with_txt) + "</font>"));
            // The location pin follows the same size rule as the mood icon, text size times 1.2,
            // so both icons line up with the name text.
            holder.profileName.append(FeedActions.getLocationImageSpan(TAG, activity.getResources(), (int) ((holder.profileName
                    .getTextSize() + holder.profileName.getTextSize() * 0.2))));
            holder.profileName.append(FeedActions.makeLocationSpan(TAG, activity, item.getNamedLocation()));
        }
        return s;
    }

    /**
     * Fills one audio row from mediaList at position and wires its three tap targets. It first
     * writes media type 1 and the feed's privacy into the MediaDTO, and the download queue and
     * menu calls below are handed that same object, so they see those values.
     */
    private static void bindMediaItem(String TAG, Activity activity, HomeFeed item, final AudioItemHolder holder,
            ArrayList<MediaDTO> mediaList, final int position, final MediaAlbumListener listener, FeedTargetIds feedTargetIds) {

        // get() returns the list's own entry, so the setters that follow change the DTO inside the
        // feed's album, not a private copy.
        final MediaDTO tempAudioModel = mediaList.get(position);
        tempAudioModel.setMediaType(1);
        tempAudioModel.setMediaPrivacy(item.getFeedPrivacy());
        // setImageSpecial shows audio_def_cover while the cover loads and loads it again as the
        // final image if the cover fails.
        setImageSpecial(holder.audioImage, tempAudioModel.getThumbImageUrlWithPrefix(), R.drawable.audio_def_cover);

        // A missing title, duration or album each fall back to the literal N/A, and a null or
        // empty artist to <unknown>; present title, duration and album values are trimmed, while
        // the artist is shown as it is.
        if (tempAudioModel.getTitle() == null) {
            holder.titleText.setText("N/A");
        } else {
            holder.titleText.setText(tempAudioModel.getTitle().trim());
        }
        if (tempAudioModel.getArtist() != null && !tempAudioModel.getArtist().equalsIgnoreCase("")) {
            holder.artistText.setText(tempAudioModel.getArtist());
        } else {
            String unknown = "<unknown>";
            holder.artistText.setText(unknown);
        }

        if (tempAudioModel.getShowableDuration() == null) {
            holder.durationText.setText("N/A");
        } else {
            holder.durationText.setText(tempAudioModel.getShowableDuration().trim());
        }
        if (tempAudioModel.getAlbumName() == null) {
            holder.albumText.setText("N/A");
        } else {
            holder.albumText.setText(tempAudioModel.getAlbumName().trim());
        }
        // When getCustomFeedCatagoryWithRingIdOfficialCheck() is 1 the row is display-only: the
        // play and download controls are made invisible and no listeners are set on them, although
        // the row tap set at the end still opens the player.
        if (item.getCustomFeedCatagoryWithRingIdOfficialCheck() == 1) {
            holder.playIcon.setVisibility(View.INVISIBLE);
            // addToAlbumLayout is hidden in both branches; only the play icon and the download
            // controls differ between them.
            holder.addToAlbumLayout.setVisibility(View.GONE);
            holder.downloadLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.addToAlbumLayout.setVisibility(View.GONE);
            holder.downloadLayout.setVisibility(View.VISIBLE);
            // The offline map is keyed by stream URL. A hit means this media already has a
            // download record, and the record's state picks the icon and the label; no hit shows
            // the plain download label.
            MediaDTO tempAudio = (MediaDTO) DownloadManager.getInstance().getOfflineMediaMap().get(
                    tempAudioModel.getStreamUrl());
            if (tempAudio != null) {
                // State 2 gets the download_complete label and is copied onto the feed's own DTO
                // so later code sees it as downloaded. States 5 and 0 get the in-progress icon
                // with the pending and downloading labels, 1 gets paused, and every other value
                // gets the error label.
                if (tempAudio.getDownloadState() == 2) {
                    if (tempAudioModel != null) {
                        tempAudioModel.setDownloadState(2);
                    }
                    holder.downloadIcon.setImageResource(2131232477);
                    holder.downloadText.setText(Html.fromHtml(activity.getResources().getString(R.string.download_complete)));
                } else if (tempAudio.getDownloadState() == 5) {
                    holder.downloadIcon.setImageResource(R.drawable.iconsmind_downloading);
                    holder.downloadText.setText(Html.fromHtml(activity.getResources().getString(R.string.download_pending)));
                } else if (tempAudio.getDownloadState() == 0) {
                    holder.downloadIcon.setImageResource(R.drawable.iconsmind_downloading);
                    holder.downloadText.setText(Html.fromHtml(activity.getResources().getString(R.string.download_downloading)));
                } else if (tempAudio.getDownloadState() == 1) {
                    holder.downloadIcon.setImageResource(R.drawable.iconsmind_download);
                    holder.downloadText.setText(activity.getResources().getString(R.string.download_paused));
                } else {
                    holder.downloadIcon.setImageResource(R.drawable.iconsmind_download);
                    holder.downloadText.setText(activity.getResources().getString(R.string.download_error));
                }

            } else {
                holder.downloadIcon.setImageResource(R.drawable.iconsmind_download);
                holder.downloadText.setText(activity.getResources().getString(R.string.download));
            }
            // This overrides the VISIBLE set above: download is offered only for privacy 25, the
            // value bindFeedHeader gives the public-feed icon. The state icon and label are still
            // set on hidden rows, so showing the layout later needs no extra lookup.
            if (item.getFeedPrivacy() == 25) {
                holder.downloadLayout.setVisibility(View.VISIBLE);
            } else {
                holder.downloadLayout.setVisibility(View.GONE);
            }
            // The tap looks the record up again instead of reusing the bind-time lookup, so a
            // download that was started, paused or finished after this row was bound is routed by
            // its current state.
            holder.downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a connection the tap only shows the check_network toast.
                    if (NetworkUtils.isConnectedToInternet(activity)) {
                        // Without write permission, both storage permissions are requested under
                        // request code 5 and this tap goes no further; nothing is queued until a
                        // later tap finds the permission granted.
                        if (!PermissionUtils.check_WRITE_EXTERNAL_STORAGE_Permission(activity)) {
                            String[] permissions = new String[]{
                                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                            };
                            ActivityCompat.requestPermissions(activity, permissions, 5);
                        } else {
                            // Looked up fresh from the same offline map, keyed by the row's stream
                            // URL.
                            MediaDTO tempAudio = (MediaDTO) DownloadManager.getInstance().getOfflineMediaMap().get(
                                    tempAudioModel.getStreamUrl());
                            // No record yet: the signed-in user's own media, judged by the DTO's
                            // utid, is queued at once, while anyone else's media opens the
                            // download menu in mode 1.
                            if (tempAudio == null) {
                                if (UserHelper.getInstance(activity).isMySelf(tempAudioModel.getUtid())) {
                                    DownloadManager.getInstance().addToDownloadQueue(tempAudioModel, activity);
                                } else {

                                    FeedActions.showDownloadMenu(activity, view, tempAudioModel, listener, 1,
                                            new UserRoleDto(feedTargetIds.priority, feedTargetIds
                                            .cursorTime));
                                }

                            } else if (tempAudio.getDownloadState() != 2) {
                                // Only unfinished records get here; a record in state 2 falls past
                                // this branch and the tap does nothing. States 5 and 0, the ones
                                // labelled pending and downloading, open the menu in mode 2.
                                if (tempAudio.getDownloadState() == 5 || tempAudio
                                        .getDownloadState() == 0) {
                                    FeedActions.showDownloadMenu(activity, view, tempAudio, listener,
                                            2, new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
                                } else {
                                    // State 1, the paused state, is put back on the download queue
                                    // directly. Any other state first asks the listener for the
                                    // album list, when a listener was given, and then opens the
                                    // menu in mode 1.
                                    if (tempAudio.getDownloadState() == 1) {
                                        DownloadManager.getInstance().addToDownloadQueue(tempAudio, activity);
                                    } else {
                                        if (listener != null) {
                                            listener.requestServerForAlbumList(tempAudio);
                                        }
                                        FeedActions.showDownloadMenu(activity, view, tempAudio, listener,
                                                1, new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
                                    }
                                }
                            }
                        }
                    } else {
                        ShareHelper.toastShort(activity, activity.getResources().getString(R.string.check_network));
                    }

                }
            });

            // The play icon opens FeedActions.showMenu after the network check rather than
            // starting playback; playback itself starts from the row tap.
            holder.playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (NetworkUtils.isConnectedToInternet(activity)) {
                        FeedActions.showMenu(activity, view, tempAudioModel, listener, new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
                    } else {
                        ShareHelper.toastShort(activity, activity.getResources().getString(R.string.check_network));
                    }
                }
            });
        }
        // Set in both branches, so even official rows open the player. There is no network check;
        // the player is started in mode 2 with the whole feed, this row's index and the target's
        // priority and cursor time.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RingExoPlayerActivity.startPlayer(2, activity, item, position, new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
            }
        });
    }

    /**
     * Shows at most two audio rows from the album plus a view-more link for the rest. The loaded
     * list size picks the case: one row, two rows, or two rows with the link, whose count comes
     * from the server total rather than the list.
     */
    private static void bindAlbumMedia(String TAG, Activity activity, final AudioPairHolder holder, final HomeFeed item, final MediaAlbumListener listener, FeedTargetIds feedTargetIds) {
        ArrayList<MediaDTO> mediaList = item.getAlbumDetail().getMediaDTOs();
        // Each branch sets layout2 and viewMoreText explicitly because the same holder is reused
        // for feeds with different track counts, and a value from the previous feed would
        // otherwise remain.
        if (mediaList.size() == 1) {
            bindMediaItem(TAG, activity, item, holder.holder1, mediaList, 0, listener, feedTargetIds);
            holder.layout2.setVisibility(View.GONE);
            holder.viewMoreText.setVisibility(View.GONE);
        } else if (mediaList.size() == 2) {
            bindMediaItem(TAG, activity, item, holder.holder1, mediaList, 0, listener, feedTargetIds);
            holder.layout2.setVisibility(View.VISIBLE);
            bindMediaItem(TAG, activity, item, holder.holder2, mediaList, 1, listener, feedTargetIds);
            holder.viewMoreText.setVisibility(View.GONE);
        } else {
            // Every size other than one or two lands here, so this branch reads both index 0 and
            // index 1 of the list.
            holder.viewMoreText.setVisibility(View.VISIBLE);
            // With 7 media in total, 7 - 2 = 5, so the link reads + 5 followed directly by the
            // view_more string; the count comes from getTotalMediaCount(), so items not yet loaded
            // are included.
            int moreThanOne = item.getTotalMediaCount() - 2;
            holder.viewMoreText.setText("+ " + moreThanOne + activity.getResources().getString(R.string.view_more));

            holder.viewMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the media details screen at index 0 with the value 1; the multi-video
                    // row opens the same screen with 1 and 2.
                    MediaDetailsActivity.startActivity(activity, item, 0, 1,
                            new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
                }
            });
            bindMediaItem(TAG, activity, item, holder.holder1, mediaList, 0, listener, feedTargetIds);
            holder.layout2.setVisibility(View.VISIBLE);
            bindMediaItem(TAG, activity, item, holder.holder2, mediaList, 1, listener, feedTargetIds);
        }

    }

    /**
     * Passes the photo's height-to-width ratio to the image view before the load starts, then
     * loads the thumbnail with a progress icon shown until Glide reports the resource ready; a tap
     * opens the full image screen.
     */
    private static void bindSingleImage(String TAG, final HomeFeed item, final SingleImageHolder holder,
            final Activity activity, FeedTargetIds feedTargetIds) {
        final ImageDto img = item.getAlbumDetail().getImageList().get(0);
        int realW = img.getImageWidth();
        int realH = img.getImageHeight();
        // 0.737864 is kept whenever either stored dimension is 0. Otherwise the ratio is height
        // over width: a photo 1080 wide and 720 high gives 720 / 1080, about 0.667, and a portrait
        // photo gives a ratio above 1.
        float ratio = 0.737864f;
        if (realW != 0 && realH != 0) {
            ratio = ((float) realH) / realW;
        }
        holder.image.setRatio(ratio);
        // The progress icon is hidden only in onResourceReady, so a failed load leaves it showing.
        holder.progressIcon.setVisibility(View.VISIBLE);

        // DiskCacheStrategy.SOURCE keeps the downloaded original on disk, and thumbnail(0.2f)
        // first shows a copy at 20 percent of the size while the full request runs.
        Glide.with(activity)
                .load(img.getImageThumbUrl())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .thumbnail(0.2f)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirst) {
                        // Returning false from both callbacks lets Glide go on and put the
                        // resource, or its error handling, into the view itself; the listener only
                        // adds the progress-icon step.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        holder.progressIcon.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always opens at image 0, the only image this row shows.
                FullImageActivity.startActivityFromHomeFeed(activity, item, 0, new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
            }
        });
    }

    /**
     * Builds the header, caption and action bar that every FeedHolder shares. profileName is reset
     * and then filled only by appends in a fixed order, author name, action phrase, then the
     * status parts from appendStatusSpans, so the calls must stay in that sequence. The branch is
     * picked first by wall-owner type, then by group, guest writer, live state and custom feed
     * type. viewMode picks which caption view is used and whether header taps open comments, and
     * only position 0 may show the viewer line.
     */
    private static void bindFeedHeader(String TAG, final HomeFeed item, final FeedHolder holder, final Activity activity, final FeedTargetIds feedTargetIds, final int viewMode, final int position) {
        // Content-only mode hides the header root, the viewer line, the divider and the action bar
        // and binds nothing else, so text from an earlier bind stays in the hidden views.
        if (item.isShouldShowOnlyContent()) {
            holder.actionHolder.setlayoutVisibility(View.GONE);
            holder.contentHolder.rootView.setVisibility(View.GONE);
            holder.contentHolder.viewerText.setVisibility(View.GONE);
            holder.contentHolder.dividerView.setVisibility(View.GONE);
        } else {
            final FeedHeaderHolder header = holder.contentHolder;
            header.rootView.setVisibility(View.VISIBLE);
            // setText with hudai_text replaces whatever an earlier bind left in this reused view;
            // every later call appends, so without this reset names and phrases from previous
            // feeds would pile up on recycled rows.
            header.profileName.setText(activity.getResources().getString(R.string.hudai_text));
            // Wall-owner types 15, 25, 7, 20 and 35 take the branch further down where the wall
            // owner is shown as the author; every other type shows the post owner and gets the
            // action phrase and status parts.
            if (item.getWallOwnerType() != 15 && item.getWallOwnerType() != 25 && item.getWallOwnerType() != 7
                    && item.getWallOwnerType() != 20 && item.getWallOwnerType() != 35) {
                BasicProfile basicProfile = item.getPostOwner();
                String name;
                // For the signed-in user the name and picture come from the locally held profile,
                // not the copy stored in the feed, and the profile's update time is passed to the
                // image loader as well.
                if (UserHelper.getInstance(activity).isMySelf(basicProfile.getUserTableId())) {
                    Profile profile = UserHelper.getInstance(activity).getUserProfile();
                    name = profile.getEllipsizedName();
                    ProfileImageUtils.setImageFromProfile(Glide.with(activity), header.profileImage, profile
                            .getProfileImagePathCrop(), profile.getEllipsizedName(), profile
                            .getProfileColor(), profile.getUpdateTime());
                    ShareHelper.debugLog(TAG, profile.getImagePath());
                } else if (UserHelper.getInstance(activity).isFriend(basicProfile.getUserTableId())) {
                    // For a friend the name always comes from the stored friend profile, but its
                    // picture is used only when both its crop path and its ellipsized name match
                    // the feed's copy; on any mismatch the picture is drawn from the feed's image,
                    // name and color.
                    Profile profile = UserHelper.getInstance(activity).getFriendProfile(basicProfile.getUserTableId());

                    name = profile.getEllipsizedName();
                    if (profile.getProfileImagePathCrop().equalsIgnoreCase(basicProfile.getProfileImageCrop()) && profile
                            .getEllipsizedName().equalsIgnoreCase(basicProfile.getEllipsizedName())) {
                        ProfileImageUtils.setImageFromProfile(Glide.with(activity), header.profileImage, profile
                                .getProfileImagePathCrop(), profile.getEllipsizedName(), profile.getProfileColor(), profile
                                .getUpdateTime());
                    } else {
                        ProfileImageUtils.setImageFromProfile(Glide.with(activity), header.profileImage, basicProfile
                                .getProfileImageCrop(), basicProfile.getEllipsizedName(), basicProfile.getProfileColor());
                    }
                } else {
                    // Anyone who is neither the user nor a friend is drawn entirely from the
                    // BasicProfile carried by the feed.
                    name = basicProfile.getEllipsizedName();
                    ProfileImageUtils.setImageFromProfile(Glide.with(activity), header.profileImage, basicProfile
                            .getProfileImageCrop(), basicProfile.getEllipsizedName(), basicProfile.getProfileColor());
                }
                // The author name becomes a link span. Whether taps reach it depends on the
                // movement method set further down, which is removed for rows where
                // getCustomFeedCatagoryWithRingIdOfficialCheck() is 1.
                header.profileName.append(FeedActions.makeNameLinkSpanWithBasicProfile(TAG, feedTargetIds, activity, name, item.getPostOwner
                        ()));

                // Wall-owner type 99 uses the group wording: an action phrase is built first and
                // then wrapped in one of two group format strings.
                if (item.getWallOwnerType() == 99) {
                    String wallOwnerName = item.getWallOwner().getEllipsizedName();
                    String actionText = "";
                    // Images need more than one item to get a counted phrase, while audio and
                    // video need one or more; a single image here falls through to the last case.
                    if (item.getCustomFeedType() == 2
                            && item.getTotalMediaCount() > 1) {
                        // getQuantityString takes the count twice, once to pick the plural form
                        // and once as the format argument, so 3 images select the plural form and
                        // fill it with 3.
                        String numberOfImagesAdded = activity.getResources().getQuantityString(R.plurals.bookNumberOfImagesAdded,
                                item.getTotalMediaCount(), item.getTotalMediaCount());
                        actionText = String.format(activity.getResources().getString(R.string.added), numberOfImagesAdded);
                    } else if (item.getCustomFeedType() == 3
                            && item.getTotalMediaCount() > 0) {
                        String numberOfImagesAdded = activity.getResources().getQuantityString(R.plurals.bookNumberOfAudioAdded,
                                item.getTotalMediaCount(), item.getTotalMediaCount());
                        actionText = String.format(activity.getResources().getString(R.string.added), numberOfImagesAdded);
                    } else if (item.getCustomFeedType() == 4
                            && item.getTotalMediaCount() > 0) {
                        String numberOfImagesAdded = activity.getResources().getQuantityString(R.plurals.bookNumberOfVideoAdded,
                                item.getTotalMediaCount(), item.getTotalMediaCount());
                        actionText = String.format(activity.getResources().getString(R.string.added), numberOfImagesAdded);
                    } else if (item.getCustomFeedType() == 1
                            && item.getUrlMetaDto() != null) {
                        actionText = activity.getResources().getString(R.string.share_a_link);
                    } else {
                        // Inside a group, meaning groupId above 0, the fallback action text stays
                        // empty and only the group format string is shown.
                        if (feedTargetIds.groupId == 0) {
                            actionText = activity.getResources().getString(R.string.posted);
                        }
                    }
                    // In a group the phrase is shown without any wall-owner link; outside one,
                    // groupd_posted_in is used and the wall owner's name is appended as a link
                    // after it.
                    if (feedTargetIds.groupId > 0) {
                        header.profileName.append(Html.fromHtml(String.format(activity.getResources().getString(R.string
                                .group_posted_normal), actionText)));
                    } else {
                        header.profileName.append(Html.fromHtml(String.format(activity.getResources().getString(R.string
                                .groupd_posted_in), actionText)));
                        header.profileName.append(FeedActions.makeNameLinkSpanWithBasicProfile(TAG, feedTargetIds, activity, wallOwnerName, item.getWallOwner()));
                    }
                } else if (item.getGuestWriter() != null) {
                    // A guest post reads as author, action phrase, the wall owner, an optional 's,
                    // then the timeline string.
                    String text = "";
                    boolean text_ontimeline = true;
                    // When the wall belongs to the signed-in user the literal Your is used and no
                    // 's is added; otherwise the friend profile's full name, or for non-friends
                    // the feed copy's ellipsized name, is used and gets 's.
                    if (UserHelper.getInstance(activity).isMySelf(item.getWallOwner().getUserTableId())) {
                        text = "Your";
                        text_ontimeline = false;
                    } else {
                        text_ontimeline = true;
                        if (UserHelper.getInstance(activity).isFriend(item.getWallOwner().getUserTableId())) {
                            Profile pr = UserHelper.getInstance(activity).getFriendProfile(item.getWallOwner().getUserTableId());
                            text = pr.getFullName();
                        } else {
                            text = item.getWallOwner().getEllipsizedName();
                        }
                    }

                    String actionText = "";
                    if (item.getCustomFeedType() == 2 && item.getTotalMediaCount() > 1) {
                        String numberOfImagesAdded = activity.getResources().getQuantityString(R.plurals.bookNumberOfImagesAdded,
                                item.getTotalMediaCount(), item.getTotalMediaCount());
                        actionText = String.format(activity.getResources().getString(R.string.added), numberOfImagesAdded);
                    } else if (item.getCustomFeedType() == 3 && item.getTotalMediaCount() > 0) {
                        String numberOfImagesAdded = activity.getResources().getQuantityString(R.plurals.bookNumberOfAudioAdded,
                                item.getTotalMediaCount(), item.getTotalMediaCount());
                        actionText = String.format(activity.getResources().getString(R.string.added), numberOfImagesAdded);
                    } else if (item.getCustomFeedType() == 4 && item.getTotalMediaCount() > 0) {
                        String numberOfImagesAdded = activity.getResources().getQuantityString(R.plurals.bookNumberOfVideoAdded,
                                item.getTotalMediaCount(), item.getTotalMediaCount());
                        actionText = String.format(activity.getResources().getString(R.string.added), numberOfImagesAdded);
                    } else if (item.getCustomFeedType() == 1
                            && item.getUrlMetaDto() != null) {
                        actionText = activity.getResources().getString(R.string.share_a_link);
                    } else {
                        // Unlike the group branch, the fallback here is always the posted string.
                        actionText = activity.getResources().getString(R.string.posted);
                    }
                    header.profileName.append(Html.fromHtml(String.format(activity.getResources().getString(R.string
                            .posted_on_timeline), actionText)));
                    // The link text is the word Your or the name chosen above, while the span
                    // still carries the wall owner's BasicProfile.
                    header.profileName.append(FeedActions.makeNameLinkSpanWithBasicProfile(TAG, feedTargetIds, activity, text, item.getWallOwner()));
                    if (text_ontimeline) {
                        header.profileName.append("'s");
                    }
                    header.profileName.append(Html.fromHtml(activity.getResources().getString(R.string.timeline)));
                } else if (!item.isLiveFeed()) {
                    // Live feeds skip this whole block; their wording comes from the live part of
                    // appendStatusSpans, which runs after it.
                    if (item.getCustomFeedType() == 2) {
                        // A single image is worded by getImageType(): 2 and 3 get the profile
                        // picture and cover photo strings. Otherwise only an album whose
                        // getAlbumType() is not 1 gets the one-photo phrase and an album link, and
                        // type 1 albums append nothing.
                        if (item.getTotalMediaCount() == 1) {
                            int imageType = item.getAlbumDetail().getImageType();
                            if (imageType == 2) {
                                header.profileName.append(Html.fromHtml(activity.getResources().getString(R.string
                                        .update_profile_picture)));
                            } else if (imageType == 3) {
                                header.profileName.append(Html.fromHtml(activity.getResources().getString(R.string
                                        .update_cover_photo)));
                            } else if (item.getAlbumDetail().getAlbumType() != 1) {
                                String one_photo = activity.getResources().getString(R.string.one_photo);
                                header.profileName.append(Html.fromHtml(String.format(activity.getResources().getString(R
                                        .string
                                        .addedWithAlbum), one_photo)));
                                header.profileName.append(FeedActions.makeAlbumLinkSpan(TAG, activity, item.getAlbumDetail(), new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime)));
                            }
                        } else {
                            // Image counts other than one, zero included, use the plural image
                            // phrase; an album of type 1 gets no album link.
                            String numberOfImagesAdded = activity.getResources().getQuantityString(R.plurals
                                            .bookNumberOfImagesAdded,
                                    item.getTotalMediaCount(), item.getTotalMediaCount());

                            if (item.getAlbumDetail().getAlbumType() == 1) {
                                header.profileName.append(Html.fromHtml(String.format(activity.getResources().getString(R
                                        .string.added), numberOfImagesAdded)));
                            } else {
                                header.profileName.append(Html.fromHtml(String.format(activity.getResources().getString(R
                                        .string.addedWithAlbum), numberOfImagesAdded)));
                                header.profileName.append(FeedActions.makeAlbumLinkSpan(TAG, activity, item.getAlbumDetail(), new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime)));
                            }
                        }
                    } else if (item.getCustomFeedType() == 3 && item.getTotalMediaCount() > 0) {
                        // Audio subtype 1 is worded as one shared item and names the first media's
                        // owner, linked by that media's utid; the video case below does the same
                        // for subtype 2.
                        if (item.getSubType() == 1) {
                            header.profileName.append(Html.fromHtml(String.format(activity.getResources().getString(R.string.feedSingleShared))));
                            header.profileName.append(FeedActions.makeNameWithUtidLinkSpan(TAG,
                                    item.getAlbumDetail().getMediaDTOs().get(0).getUtid(), feedTargetIds.friendId, activity, item
                                            .getAlbumDetail().getMediaDTOs().get(0).getFullName()));
                            header.profileName.append(Html.fromHtml(String.format(activity.getResources().getString(R.string
                                    .feedSingleSharedMusic))));
                        } else {
                            // Other audio posts get the counted audio phrase, with the album link
                            // unless the album type is 1, the same rule as images.
                            String numberOfImagesAdded = activity.getResources().getQuantityString(R.plurals.bookNumberOfAudioAdded,
                                    item.getTotalMediaCount(), item.getTotalMediaCount());

                            if (item.getAlbumDetail().getAlbumType() == 1) {
                                header.profileName.append(Html.fromHtml(String.format(activity.getResources().getString(R
                                        .string.added), numberOfImagesAdded)));
                            } else {
                                header.profileName.append(Html.fromHtml(String.format(activity.getResources().getString(R
                                        .string.addedWithAlbum), numberOfImagesAdded)));
                                header.profileName.append(FeedActions.makeAlbumLinkSpan(TAG, activity, item.getAlbumDetail(), new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime)));
                            }
                        }

                    } else if (item.getCustomFeedType() == 4 && item.getTotalMediaCount() > 0) {
                        if (item.getSubType() == 2) {
                            header.profileName.append(Html.fromHtml(String.format(activity.getResources().getString(R.string.feedSingleShared))));
                            header.profileName.append(FeedActions.makeNameWithUtidLinkSpan(TAG,
                                    item.getAlbumDetail().getMediaDTOs().get(0).getUtid(), feedTargetIds.friendId, activity, item
                                            .getAlbumDetail().getMediaDTOs().get(0).getFullName()));
                            header.profileName.append(Html.fromHtml(String.format(activity.getResources().getString(R.string
                                    .feedSingleSharedVideo))));
                        } else {
                            String numberOfImagesAdded = activity.getResources().getQuantityString(R.plurals.bookNumberOfVideoAdded,
                                    item.getTotalMediaCount(), item.getTotalMediaCount());

                            if (item.getAlbumDetail().getAlbumType() == 1) {
                                header.profileName.append(Html.fromHtml(String.format(activity.getResources().getString(R
                                        .string.added), numberOfImagesAdded)));
                            } else {
                                header.profileName.append(Html.fromHtml(String.format(activity.getResources().getString(R
                                        .string.addedWithAlbum), numberOfImagesAdded)));
                                header.profileName.append(FeedActions.makeAlbumLinkSpan(TAG, activity, item.getAlbumDetail(), new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime)));
                            }
                        }

                    } else if (item.getSharedFeed() != null && !TextUtils.isEmpty(item.getSharedFeedId())) {
                        // A post that wraps a shared feed reads as shared, the original owner's
                        // name, 's and the word status, where the name and the word status are
                        // separate link spans built from the shared feed.
                        header.profileName.append(Html.fromHtml(activity.getResources().getString(R.string.feed_post_shared)));
                        header.profileName.append(FeedActions.makeNameLinkSpanForSharedFeed(TAG, feedTargetIds, activity, item.getSharedFeed()));
                        header.profileName.append("'s ");

                        header.profileName.append(FeedActions.makeStatusWithStatusIdLinkSpan(TAG, item.getSharedFeed(), activity, "status",
                                new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime)));
                    } else if (item.getCustomFeedType() == 1
                            && item.getUrlMetaDto() != null) {
                        // A custom type 1 post with link metadata gets the share_a_link phrase and
                        // nothing more here.
                        header.profileName.append(Html.fromHtml(activity.getResources().getString(R.string.share_a_link)));
                    }

                }

                // Runs after every post-owner branch, including group, guest and live, adding live
                // time, mood, tags and location after the phrase; the wall-owner branch below does
                // not call it, so those rows show no mood, tags or location.
                appendStatusSpans(TAG, activity, item, header, feedTargetIds);
            } else {
                // Wall-owner branch: the wall owner is the author, drawn from the feed's copy; the
                // picture is given the full name while the link text uses the ellipsized name.
                String name = item.getWallOwner().getEllipsizedName();
                ProfileImageUtils.setImageFromProfile(Glide.with(activity), header.profileImage, item.getWallOwner
                        ().getProfileImageCrop(), item.getWallOwner().getFullName(), item.getWallOwner().getProfileColor());
                header.profileName.append(FeedActions.makeNameLinkSpanWithBasicProfile(TAG, feedTargetIds, activity, name, item.getWallOwner()));

                // Only wall-owner type 20 gets an audio or video count phrase here, with the album
                // link unless getAlbumType() is 1.
                if (item.getWallOwnerType() == 20 && (item.getCustomFeedType() == 3 || item.getCustomFeedType() == 4)
                        && item.getTotalMediaCount() > 0) {
                    String numberOfMediaAdded;
                    if (item.getCustomFeedType() == 3) {
                        numberOfMediaAdded = activity.getResources().getQuantityString(R.plurals.bookNumberOfAudioAdded,
                                item.getTotalMediaCount(), item.getTotalMediaCount());
                    } else {
                        numberOfMediaAdded = activity.getResources().getQuantityString(R.plurals.bookNumberOfVideoAdded,
                                item.getTotalMediaCount(), item.getTotalMediaCount());
                    }
                    if (item.getAlbumDetail().getAlbumType() == 1) {
                        header.profileName.append(Html.fromHtml(String.format(activity.getResources().getString(R
                                .string.added), numberOfMediaAdded)));
                    } else {
                        header.profileName.append(Html.fromHtml(String.format(activity.getResources().getString(R
                                .string.addedWithAlbum), numberOfMediaAdded)));
                        header.profileName.append(FeedActions.makeAlbumLinkSpan(TAG, activity, item.getAlbumDetail(), new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime)));
                    }
                }
                if (item.getCustomFeedType() == 1 && item.getUrlMetaDto() != null) {
                    header.profileName.append(Html.fromHtml(activity.getResources().getString(R.string.share_a_link)));
                }
            }
            // The picture tap always opens the post owner, even in the wall-owner branch where the
            // picture shows the wall owner.
            header.profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FeedActions.basicProfileClickAction(TAG, activity, item.getPostOwner(), feedTargetIds, header.profileImage);
                }
            });

            // Rows where getCustomFeedCatagoryWithRingIdOfficialCheck() is 1 get the special
            // background and lose time, privacy, the delete icon, link taps and the action bar;
            // the else branch restores every one of these because holders move between rows.
            if (item.getCustomFeedCatagoryWithRingIdOfficialCheck() == 1) {
                if (header.feedLayout != null) {
                    // Padding is set after the background because setting a background drawable
                    // can replace the view's padding with the drawable's own.
                    int res = activity.getResources().getDimensionPixelSize(R.dimen.bookHomeListItemPadding);
                    header.feedLayout.setBackgroundResource(R.drawable.book_list_item_bg_special);
                    header.feedLayout.setPadding(res, res, res, res);
                }
                header.timePrivacyLayout.setVisibility(View.GONE);
                header.deleteIcon.setVisibility(View.GONE);
                // A null movement method stops the name spans from reacting to taps;
                // LinkMovementMethod in the else branch makes them clickable again.
                header.profileName.setMovementMethod(null);
                holder.actionHolder.setlayoutVisibility(View.GONE);
            } else {
                if (header.feedLayout != null) {
                    int res = activity.getResources().getDimensionPixelSize(R.dimen.bookHomeListItemPadding);
                    header.feedLayout.setBackgroundResource(R.drawable.book_list_item_bg_main);
                    header.feedLayout.setPadding(res, res, res, res);
                }
                header.timePrivacyLayout.setVisibility(View.VISIBLE);
                header.deleteIcon.setVisibility(View.VISIBLE);
                header.profileName.setMovementMethod(LinkMovementMethod.getInstance());
                holder.actionHolder.setlayoutVisibility(View.VISIBLE);
            }


            // The added time is turned into display text by DateUtils, which gets the activity as
            // well.
            header.postTimeText.setText(DateUtils.getProperShowableTime(item.getAddedTime(), activity));

            // Privacy 25, 15 and 1 each get their own icon; any other value gets the circle icon.
            if (item.getFeedPrivacy() == 25) {
                header.privacyIcon.setImageResource(R.drawable.publicfeed_privacyicon);
            } else if (item.getFeedPrivacy() == 15) {
                header.privacyIcon.setImageResource(R.drawable.friendfeed_privacyicon);
            } else if (item.getFeedPrivacy() == 1) {
                header.privacyIcon.setImageResource(R.drawable.ic_feed_lock);
            } else {
                header.privacyIcon.setImageResource(R.drawable.publiccircle_privacyicon);
            }
            // viewMode 0 uses captionText, which gets the tap listener below; other modes use
            // captionNormalText, which gets no listener here, so in those modes the caption body
            // is not a tap target.
            if (viewMode == 0) {
                header.continueText.setVisibility(View.GONE);
                header.captionText.setVisibility(View.VISIBLE);
                header.captionNormalText.setVisibility(View.GONE);
                // setTaggedStatus fills the caption, and the caption is then hidden when the
                // status-and-tags data is empty, so a post without text leaves no blank line.
                FeedActions.setTaggedStatus(TAG, header.captionText, item.getStatusAndTaggedFriendsDto(), activity, feedTargetIds);
                if (item.getShowContinue()) {
                    header.continueText.setVisibility(View.VISIBLE);
                } else {
                    header.continueText.setVisibility(View.GONE);
                }
                if (item.getStatusAndTaggedFriendsDto().isEmpty()) {
                    header.captionText.setVisibility(View.GONE);
                } else {
                    header.captionText.setVisibility(View.VISIBLE);
                }
            } else {
                header.continueText.setVisibility(View.GONE);
                header.captionText.setVisibility(View.GONE);
                header.captionNormalText.setVisibility(View.VISIBLE);
                FeedActions.setTaggedStatus(TAG, header.captionNormalText, item.getStatusAndTaggedFriendsDto(), activity, feedTargetIds);
                if (item.getShowContinue()) {
                    header.continueText.setVisibility(View.VISIBLE);
                } else {
                    header.continueText.setVisibility(View.GONE);
                }
                if (item.getStatusAndTaggedFriendsDto().isEmpty()) {
                    header.captionNormalText.setVisibility(View.GONE);
                } else {
                    header.captionNormalText.setVisibility(View.VISIBLE);
                }
            }

            header.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FeedActions.germaneBottomSheetPopup(TAG, item, activity, feedTargetIds);
                }
            });
            // One listener serves the top layout, the caption and the continue text. It ignores
            // taps on official rows and toasts when offline. The continue text, or any item with
            // sharers, opens comments with the status shown; otherwise, outside viewMode 2, shared
            // posts also open with the status and plain posts use showCommentFragment.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getCustomFeedCatagoryWithRingIdOfficialCheck()
                            == 1) {
                        return;
                    }
                    if (!NetworkUtils.isConnectedToInternet(activity)) {
                        String noInternet = activity.getResources().getString(R
                                .string.no_internet);
                        toast(activity, noInternet);
                        return;
                    }
                    // getWhoshared() being non-empty sends every tap on this header to the
                    // status-showing comment screen, whatever was tapped.
                    if (v.getId() == header.continueText.getId() || ArrayListUtils
                            .isNotEmpty(item.getWhoshared())) {
                        RingCommentFragment.showCommentFragmentWithShowStatus(activity, item, new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
                    } else {
                        // In viewMode 2 a tap that is neither on the continue text nor on an item
                        // with sharers does nothing.
                        if (viewMode != 2) {
                            if (!TextUtils.isEmpty(item.getSharedFeedId()) && item.getSharedFeed() != null) {
                                RingCommentFragment.showCommentFragmentWithShowStatus(activity, item, new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
                            } else {
                                RingCommentFragment.showCommentFragment(activity, item, new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
                            }
                        }
                    }
                }
            };
            // A live type 3 row whose target is not active hides the whole top layout, name and
            // picture included; every other row shows it and makes it a tap target.
            if (item.isLiveFeed() && item.getLiveDto().getLiveType() == 3 && !feedTargetIds.active) {
                header.topLayout.setVisibility(View.GONE);
            } else {
                header.topLayout.setVisibility(View.VISIBLE);
                header.topLayout.setOnClickListener(clickListener);
            }

            header.captionText.setOnClickListener(clickListener);
            header.continueText.setOnClickListener(clickListener);

            // The viewer line shows only at position 0, on rows that are not official, with a
            // non-zero getActivity(), and not for live type 3. The shared-feed setters pass
            // position 1, so sharer and nested headers never show it.
            if (position == 0 && item.getCustomFeedCatagoryWithRingIdOfficialCheck() != 1
                    && item.getActivity() != 0
                    && (!item.isLiveFeed() || item.getLiveDto().getLiveType() != 3)) {
                header.viewerText.setVisibility(View.VISIBLE);
                header.dividerView.setVisibility(View.VISIBLE);
                FeedActions.setActivitySpecialInfo(TAG, activity, header.viewerText, item, feedTargetIds);
            } else {
                header.viewerText.setVisibility(View.GONE);
                // The text is cleared as well as hidden, so a recycled holder carries no old
                // viewer text into the next bind.
                header.viewerText.setText("");
                header.dividerView.setVisibility(View.GONE);
            }

            // The share button and the share count follow isSharable(); the like and comment parts
            // are not affected.
            int actionViewVisibility = View.GONE;
            if (item.isSharable()) {
                actionViewVisibility = View.VISIBLE;
            }

            // These run before the final bar visibility below, which can still hide the whole bar
            // after the buttons are bound.
            setActionsVisibility(holder.actionHolder, actionViewVisibility);
            bindActionButtons(TAG, activity, item, holder.actionHolder, feedTargetIds.listener, viewMode, feedTargetIds);
            // This runs last in the header bind, so it decides the final visibility of both the
            // count bar and the action bar. A live feed whose target is not active, or a feed of
            // the official category, never shows them; every other feed shows them.
            if ((item.isLiveFeed() && !feedTargetIds.active) || item.getCustomFeedCatagoryWithRingIdOfficialCheck() == 1) {
                holder.actionHolder.setlayoutVisibility(View.GONE);
            } else {
                holder.actionHolder.setlayoutVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * GONE is turned into INVISIBLE for the share count holder, so it keeps its place in the count
     * row while the share button is removed outright. VISIBLE reaches both views unchanged, and
     * INVISIBLE hides both while keeping both spaces.
     */
    private static void setActionsVisibility(LikeCommentShareHolder holder, int visibility) {
        holder.shareButton.setVisibility(visibility);
        int unSharedVisibility = visibility == View.GONE ? View.INVISIBLE : visibility;
        holder.shareHolder.setVisibility(unSharedVisibility);
    }

    /**
     * Sets counts, icons and colors from the item's iLike, iComment and iShare values and wires
     * the like, comment and share taps. A like tap updates the views at once from the bind-time
     * count without waiting for a reply and disables the button until the next bind. Clickability
     * of the count holders is decided at the end, after their listeners are set, because setting a
     * click listener makes a view clickable.
     */
    private static void bindActionButtons(final String TAG, final Activity activity, final HomeFeed item,
            LikeCommentShareHolder holder, final FeedEventListener listener, final int viewMode, final FeedTargetIds feedTargetIds) {
        int likeNumberInteger = item.getNumberOfLikes();
        int commentNumberInteger = item.getNumberOfComments();

        // Built on the first call from the application's resources and reused on every later bind.
        FeedColors colors = FeedColors.getInstance();
        // Zero likes or zero comments hide their count text; share counts are hidden at zero or
        // below.
        if (likeNumberInteger == 0) {
            holder.likeCountText.setVisibility(View.GONE);
        } else {
            holder.likeCountText.setVisibility(View.VISIBLE);
            holder.likeCountText.setText(FeedActions.getLikeCountString(likeNumberInteger, activity));
        }
        if (commentNumberInteger == 0) {
            holder.commentCountText.setVisibility(View.GONE);
        } else {
            holder.commentCountText.setVisibility(View.VISIBLE);
            holder.commentCountText.setText(FeedActions.getCommentCountString(commentNumberInteger, activity));
        }

        int shareNumberInteger = item.getNumberOfShare();
        int iSHARE = item.getiShare();
        if (shareNumberInteger <= 0) {
            holder.shareCountText.setVisibility(View.GONE);
        } else {
            holder.shareCountText.setVisibility(View.VISIBLE);
            holder.shareCountText.setText(FeedActions.getShareCountString(shareNumberInteger, activity));
        }

        // Having shared swaps the share icon and highlights the share label; the count text keeps
        // the default color in both branches.
        if (iSHARE > 0) {
            holder.shareCountText.setTextColor(colors.defaultTextColor);
            holder.shareIcon.setImageResource(R.drawable.bookicon_share_selected);
            holder.shareText.setTextColor(colors.highlightColor);
        } else {
            holder.shareCountText.setTextColor(colors.defaultTextColor);
            holder.shareIcon.setImageResource(R.drawable.bookicon_share_unselected);
            holder.shareText.setTextColor(colors.defaultTextColor);
        }
        // The share tap is ignored for official rows, for guest posts and for any privacy other
        // than 25; there is no network check before sharing.
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (item.getCustomFeedCatagoryWithRingIdOfficialCheck()
                        == 1 ||
                        item.getGuestWriter() != null) {
                    return;
                }
                if (item.getFeedPrivacy() != 25) {
                    return;
                }
                // Live feeds whose getLocalFeedTypeMain() is 82, the type initProperViewHolder
                // builds an UpcomingLiveHolder for, are shared to Facebook instead of through the
                // in-app share.
                if (item.isLiveFeed() && item.getLocalFeedTypeMain() == 82) {
                    // With a video, the first media is marked type 2 and shared through its own
                    // Facebook link; a utid of 0 is replaced by the signed-in user's id when the
                    // link is built.
                    if (item.getCustomFeedType() == 4) {
                        MediaDTO mediaDTO = item.getAlbumDetail().getMediaDTOs().get(0);
                        mediaDTO.setMediaType(2);
                        String fbShareLink = mediaDTO.getFbShareLinkWithPrefix(mediaDTO.getUtid() == 0 ? UserHelper
                                .getInstance(activity).getUserTableId() : mediaDTO.getUtid(), mediaDTO.getMediaId());
                        shareOnFacebook("" + mediaDTO.getTitle(), fbShareLink, mediaDTO.getfbShareLinkCntntIdHs(), mediaDTO
                                .getMediaType(), activity);
                    } else {
                        // Without a video, the link is the server's web URL plus a query:
                        // signed-in user 101 and wall owner 55 give
                        // celebrityLiveSchedule?utId=101&cId=55#c55 after the base URL.
                        String webUrl = ServerUrls.getWebUrl() + "celebrityLiveSchedule?utId=" + UserHelper.getInstance(activity).getUserTableId() +
                                "&cId=" + item.getWallOwner().getUserTableId() + "#c" + item.getWallOwner().getUserTableId();
                        // An empty title, an empty content id and media type 2 are passed straight
                        // through to shareOnFacebook.
                        shareOnFacebook("", webUrl, "", 2, activity);
                    }
                } else {
                    // A post that wraps a shared feed shares the inner feed, so the original
                    // status is shared rather than the wrapper.
                    if (!TextUtils.isEmpty(item.getSharedFeedId()) && item.getSharedFeed() != null) {
                        FeedActions.shareStatus(activity, item.getSharedFeed(), new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
                    } else {
                        FeedActions.shareStatus(activity, item, new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
                    }
                }
            }
        });

        // The comment label is highlighted when the user has commented; the block at the end sets
        // the same color again together with the icon.
        if (item.getiComment() > 0) {
            holder.commentText.setTextColor(colors.highlightColor);
        } else {
            holder.commentText.setTextColor(colors.defaultTextColor);
        }

        // Re-enabled on every bind because a like tap disables it, and a recycled holder would
        // otherwise stay disabled for a different feed.
        holder.likeButton.setEnabled(true);
        holder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps toast no_internet and leave the button enabled, so the user can try
                // again.
                if (!NetworkUtils.isConnectedToInternet(activity)) {
                    String noInternet = activity.getResources().getString(R.string
                            .no_internet);
                    toast(activity, noInternet);
                    return;
                }
                // Unlike or like is chosen from the current iLike value, before any view is
                // changed.
                if (item.getiLike() == true) {
                    FeedActions.sendProperUnlikeRequest(TAG, item, feedTargetIds);
                } else {
                    FeedActions.sendProperLikeRequest(TAG, item, feedTargetIds);
                }
                // Disabled after one tap so a second tap cannot send another request before the
                // row is bound again.
                holder.likeButton.setEnabled(false);

                // love_tone plays for both like and unlike.
                MediaPlayerUtils.playSound(activity, R.raw.love_tone);

                // This reads getiLike() again after the send call, so it mirrors the request
                // branch only while that flag is still unchanged here. Unliking a post with 10
                // likes shows 9; liking shows 11, makes the count visible even when it was hidden
                // at zero, and plays the fireworks.
                if (item.getiLike() == true) {
                    holder.likeText.setTextColor(colors.activeTextColor);
                    holder.likeIcon.setImageResource(R.drawable.bookicon_like_unselected);
                    holder.likeCountText.setText(FeedActions.getLikeCountString(item.getNumberOfLikes() - 1, activity));
                    holder.likeCountText.setTextColor(colors.activeTextColor);
                } else {
                    holder.likeText.setTextColor(colors.likedTextColor);
                    holder.likeIcon.setImageResource(R.drawable.book_like);
                    holder.likeCountText.setVisibility(View.VISIBLE);
                    holder.likeCountText.setText(FeedActions.getLikeCountString(item.getNumberOfLikes() + 1, activity));
                    holder.likeCountText.setTextColor(colors.activeTextColor);
                    holder.fireWorks.showFireWorks();
                }
            }
        });

        // In viewMode 2 the tap reports event 0 to the listener with no network check instead of
        // opening comments, and a null listener makes it do nothing.
        holder.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewMode == 2) {
                    if (listener != null) {
                        listener.onFeedEvent(0, null);
                    }
                } else {
                    if (!NetworkUtils.isConnectedToInternet(activity)) {
                        String noInternet = activity.getResources().getString(R.string
                                .no_internet);
                        toast(activity, noInternet);
                        return;
                    }
                    // A post wrapping a shared feed opens comments with the status shown; a plain
                    // post opens the plain comment screen.
                    if (!TextUtils.isEmpty(item.getSharedFeedId()) && item.getSharedFeed() != null) {
                        RingCommentFragment.showCommentFragmentWithShowStatus(activity, item, new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
                    } else {
                        RingCommentFragment.showCommentFragment(activity, item, new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
                    }
                }
            }
        });


        // The like count opens the list of likers; whether it can be tapped is decided further
        // down.
        holder.likeHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedActions.startProperLikeActivityForStatus(activity, item, new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
            }
        });

        // The comment count does nothing when the item has no comments; in viewMode 2 it reports
        // event 1 to the listener instead of opening the screen.
        holder.commentHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getNumberOfComments() > 0) {
                    if (viewMode == 2) {
                        if (listener != null) {
                            listener.onFeedEvent(1, null);
                        }
                    } else {
                        if (!NetworkUtils.isConnectedToInternet(activity)) {
                            String noInternet = activity.getResources().getString(R.string
                                    .no_internet);
                            toast(activity, noInternet);
                            return;
                        }
                        RingCommentFragment.showCommentFragment(activity, item, new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
                    }
                }

            }
        });

        // With shares, the count opens the share list. Without shares, a clickable holder loses
        // its listener and its clickability, and an already unclickable one is left as it is.
        if (item.getNumberOfShare() > 0) {
            holder.shareHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedActions.startProperShareListActivityForStatus(activity, item, new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
                }
            });
        } else if (holder.shareHolder.isClickable()) {
            holder.shareHolder.setOnClickListener(null);
            holder.shareHolder.setClickable(false);
        }


        // A liked row keeps the like count tappable even at 0; otherwise it is tappable only with
        // one or more likes. These calls come after setOnClickListener above, which made the view
        // clickable, so they decide the final state.
        if (item.getiLike()) {
            holder.likeText.setTextColor(colors.likedTextColor);
            holder.likeCountText.setTextColor(colors.activeTextColor);
            holder.likeIcon.setImageResource(R.drawable.book_like);
            holder.likeHolder.setClickable(true);
        } else {
            holder.likeText.setTextColor(colors.activeTextColor);
            if (item.getNumberOfLikes() > 0) {
                holder.likeHolder.setClickable(true);
            } else {
                holder.likeHolder.setClickable(false);
            }
            holder.likeCountText.setTextColor(colors.activeTextColor);
            holder.likeIcon.setImageResource(R.drawable.bookicon_like_unselected);
        }

        // The same rule for comments: having commented, or a positive count, keeps the comment
        // holder clickable; a holder with neither is made unclickable although its listener stays
        // set.
        if (item.getiComment() > 0) {
            holder.commentCountText.setTextColor(colors.defaultTextColor);
            holder.commentIcon.setImageResource(R.drawable.book_comment);
            holder.commentText.setTextColor(colors.highlightColor);
            holder.commentHolder.setClickable(true);
        } else {
            if (item.getNumberOfComments() > 0) {
                holder.commentHolder.setClickable(true);
            } else {
                holder.commentHolder.setClickable(false);
            }
            holder.commentCountText.setTextColor(colors.defaultTextColor);
            holder.commentIcon.setImageResource(R.drawable.bookicon_comment_unselected);
            holder.commentText.setTextColor(colors.defaultTextColor);
        }
    }

    /**
     * Color lists loaded once from the application context's resources. likedTextColor and
     * countTextColor are the very object held in highlightColor, and activeTextColor and
     * textSelector are loaded from the same selector resource; defaultTextColor is a plain int for
     * setTextColor(int).
     */
    public static class FeedColors {
        /**
         * Public and static, so code outside this class can replace or clear it; getInstance
         * builds a new one whenever it is null.
         */
        public static FeedColors instance = null;
        public ColorStateList activeTextColor;
        public ColorStateList countTextColor;
        public ColorStateList likedTextColor;
        public ColorStateList highlightColor;
        public ColorStateList textSelector;
        public int defaultTextColor;

        /**
         * Private, so getInstance is the way to get one; it reads App.getContext(), which has to
         * be set up before the first feed row binds.
         */
        private FeedColors() {
            Resources res = App.getContext().getResources();
            defaultTextColor = res.getColor(R.color.rng_gray_dark);
            activeTextColor = res.getColorStateList(R.color.book_text_selector);
            textSelector = res.getColorStateList(R.color.book_text_selector);
            highlightColor = res.getColorStateList(R.color.book_num_of_like_comment_text_color);
            likedTextColor = highlightColor;
            countTextColor = highlightColor;
        }

        /**
         * Creates the instance on the first call and returns that same object afterwards.
         */
        public static FeedColors getInstance() {
            if (instance == null) {
                instance = new FeedColors();
            }
            return instance;
        }
    }

    /**
     * Looks up the header views of a row by id from the view it is given. It is a plain object
     * rather than a RecyclerView holder, and FeedHolder builds one over its whole item view.
     */
    public static class FeedHeaderHolder {
        public LinearLayout rootView;
        /**
         * Some layouts may lack this view; bindFeedHeader checks it for null before styling it.
         */
        LinearLayout feedLayout;

        TextView profileName;
        RelativeLayout topLayout;
        RelativeLayout timePrivacyLayout;
        public TextView continueText;
        TextView viewerText;
        TextView postTimeText;
        TextView captionText;
        TextView captionNormalText;
        ImageView deleteIcon;

        ProfileImageView profileImage;
        ImageView privacyIcon;

        View dividerView;

        /**
         * All views are found by id inside the given view, so the layout must contain these ids or
         * the fields stay null and the binds that use them fail.
         */
        FeedHeaderHolder(View view) {
            rootView = (LinearLayout) view.findViewById(R.id.root_view);
            feedLayout = (LinearLayout) view.findViewById(R.id.feedParentLayoutLL);

            viewerText = (TextView) view.findViewById(R.id.bookHomeSpecialInfoViewerTextView);
            dividerView = view.findViewById(R.id.specialInfoDividerSingleItem);
            topLayout = (RelativeLayout) view.findViewById(R.id.bookHomeTopRL);
            profileImage = (ProfileImageView) view.findViewById(R.id.bookHomeProfileImage);
            profileName = (TextView) view.findViewById(R.id.bookHomeProfileName);
            timePrivacyLayout = (RelativeLayout) view.findViewById(R.id.bookHomeTimePrivacyInfoHolder);
            postTimeText = (TextView) view.findViewById(R.id.bookHomePostTime);
            privacyIcon = (ImageView) view.findViewById(R.id.bookHomePrivacyIV);
            deleteIcon = (ImageView) view.findViewById(R.id.bookHomeDeleteStatus);

            captionNormalText = (TextView) view.findViewById(R.id.bookHomeCaption_normaltext);
            captionText = (TextView) view.findViewById(R.id.bookHomeCaption);
            continueText = (TextView) view.findViewById(R.id.bookHomeContinue);
        }
    }

    /**
     * Holds the count row and the action row of a feed. Each count is a holder layout with its
     * number text, and each action a button layout with a label, an icon and, for likes, a
     * FireWorksView that the like tap plays.
     */
    public static class LikeCommentShareHolder {

        LinearLayout countsLayout;
        LinearLayout actionsLayout;
        RelativeLayout likeHolder;
        TextView likeCountText;
        RelativeLayout commentHolder;
        TextView commentCountText;
        RelativeLayout shareHolder;
        TextView shareCountText;
        LinearLayout likeButton;
        LinearLayout commentButton;
        LinearLayout shareButton;
        RelativeLayout likeTextLayout;
        TextView likeText;
        RelativeLayout likeCountHolder;
        FireWorksView fireWorks;
        ImageView likeIcon;
        RelativeLayout commentTextLayout;
        TextView commentText;
        RelativeLayout commentCountHolder;
        ImageView commentIcon;
        RelativeLayout shareTextLayout;
        TextView shareText;
        RelativeLayout shareCountHolder;
        ImageView shareIcon;


        LikeCommentShareHolder(View view) {
            countsLayout = (LinearLayout) view.findViewById(R.id.bookHomeLikeCommnetShareCountHolder);
            actionsLayout = (LinearLayout) view.findViewById(R.id.bookHomeLikeCommentShareHolderLL);
            likeHolder = (RelativeLayout) view.findViewById(R.id.newLikeHolder);
            likeCountText = (TextView) view.findViewById(R.id.bookHomeLikeNumber);
            commentHolder = (RelativeLayout) view.findViewById(R.id.newCommentHolder);
            commentCountText = (TextView) view.findViewById(R.id.bookHomeNumComment);
            shareHolder = (RelativeLayout) view.findViewById(R.id.newShareLayout);
            shareCountText = (TextView) view.findViewById(R.id.bookHomeNumShare);
            likeButton = (LinearLayout) view.findViewById(R.id.newBookHomeLikeLL);
            commentButton = (LinearLayout) view.findViewById(R.id.newBookHomeCommentLL);
            shareButton = (LinearLayout) view.findViewById(R.id.newBookHomeShareLL);

            likeTextLayout = (RelativeLayout) view.findViewById(R.id.bookHomeLikeLL);
            likeText = (TextView) view.findViewById(R.id.bookHomeLikeText);
            likeCountHolder = (RelativeLayout) view.findViewById(R.id.bookHomeLikeNumberRL);
            fireWorks = (FireWorksView) view.findViewById(R.id.bookHomeLikeFireWorksView);
            likeIcon = (ImageView) view.findViewById(R.id.bookHomeLikeImage);
            commentTextLayout = (RelativeLayout) view.findViewById(R.id.bookHomeCommentRL);
            commentText = (TextView) view.findViewById(R.id.bookHomeCommentText);
            commentCountHolder = (RelativeLayout) view.findViewById(R.id.bookHomeCommentNumberRL);
            commentIcon = (ImageView) view.findViewById(R.id.bookHomeCommentImage);
            shareTextLayout = (RelativeLayout) view.findViewById(R.id.bookHomeShareTextRL);
            shareText = (TextView) view.findViewById(R.id.bookHomeShareText);
            shareCountHolder = (RelativeLayout) view.findViewById(R.id.bookHomeShareNumberRL);
            shareIcon = (ImageView) view.findViewById(R.id.bookHomeShareImage);
        }

        /**
         * Both rows are switched together, but only when countsLayout does not already have the
         * requested visibility, so actionsLayout is expected to match countsLayout at all times.
         */
        public void setlayoutVisibility(int visibility) {
            if (countsLayout.getVisibility() != visibility) {
                countsLayout.setVisibility(visibility);
                actionsLayout.setVisibility(visibility);
            }

        }
    }

    /**
     * Common base for every feed row. holderType records the view type given at construction,
     * which setDataToViewHolder falls back to when RecyclerView has not assigned one.
     */
    public abstract static class BaseFeedHolder extends RecyclerView.ViewHolder {
        private int holderType = 0;

        public BaseFeedHolder(View view, int holderType) {
            super(view);
            this.holderType = holderType;
        }

        public int getHolderType() {
            return holderType;
        }

        /**
         * Subclasses that release views, adapters or images when the row is recycled override this
         * and return true; the base has nothing to release and returns false.
         */
        public boolean onViewRecycled() {
            return false;
        }
    }

    /**
     * Adds the header and action-bar holders, both built over the same item view, so every layout
     * inflated for a FeedHolder type has to contain the ids both of them look up.
     */
    public abstract static class FeedHolder extends BaseFeedHolder {

        public FeedHeaderHolder contentHolder;
        public LikeCommentShareHolder actionHolder;
        public FeedHolder(View view, int holderType) {
            super(view, holderType);
            contentHolder = new FeedHeaderHolder(view);
            actionHolder = new LikeCommentShareHolder(view);
        }
    }

    /**
     * A FeedHolder that also owns resources which are released through dispose(), separately from
     * onViewRecycled.
     */
    public abstract static class DisposableFeedHolder extends FeedHolder {

        public DisposableFeedHolder(View view, int holderType) {
            super(view, holderType);
        }

        public abstract void dispose();
    }

    /**
     * Text-only row, view type 20; its body is just the header and caption that bindFeedHeader
     * fills. SharedMultipleHolder also builds two of these over its sub-layouts for the second and
     * third sharer.
     */
    public static class TextStatusHolder extends FeedHolder {

        public TextStatusHolder(View view) {
            super(view, 20);
        }
    }

    /**
     * A row with no bound content; it stores whatever view type it is given.
     */
    public static class PlaceholderHolder extends BaseFeedHolder {

        public PlaceholderHolder(View view, int holderType) {
            super(view, holderType);
        }
    }

    /**
     * One audio row inside AudioPairHolder. It is a plain holder built over a sub-layout and is
     * filled by bindMediaItem.
     */
    public static class AudioItemHolder {
        RelativeLayout mainLayout;
        CardView imageCard;
        ImageView audioImage;
        TextView titleText;
        TextView artistText;
        TextView durationText;
        TextView albumText;
        LinearLayout downloadLayout;
        TextView downloadText;
        ImageView downloadIcon;
        LinearLayout addToAlbumLayout;
        ImageView playIcon;


        AudioItemHolder(View view) {
            mainLayout = view.findViewById(R.id.b_h_au_itm_main_rl);
            imageCard = (CardView) view.findViewById(R.id.b_h_au_itm_img_CV);
            audioImage = (ImageView) view.findViewById(R.id.b_h_au_itm_au_img);
            titleText = (TextView) view.findViewById(R.id.b_h_au_itm_au_title);
            artistText = (TextView) view.findViewById(R.id.b_h_au_itm_au_artist);
            durationText = (TextView) view.findViewById(R.id.b_h_au_itm_au_duration);
            albumText = (TextView) view.findViewById(R.id.b_h_au_itm_au_album);
            downloadLayout = (LinearLayout) view.findViewById(R.id.b_h_au_itm_downloadLL);
            downloadText = (TextView) view.findViewById(R.id.b_h_au_itm_DownloadTV);
            downloadIcon = (ImageView) view.findViewById(R.id.b_h_au_itm_DownloadIV);
            addToAlbumLayout = (LinearLayout) view.findViewById(R.id.b_h_au_itm_addToAlbumLL);
            playIcon = (ImageView) view.findViewById(R.id.mediaPlayIV);
        }
    }

    /**
     * Hosts a view supplied by a MoreItem inside its container and can collapse itself to zero
     * size.
     */
    public static class MoreViewHolder extends BaseFeedHolder {
        private View itemView;
        private FrameLayout container;

        public MoreViewHolder(View view, int holderType) {
            super(view, holderType);
            container = view.findViewById(R.id.feedParentLayoutLL);
            this.itemView = view;
        }

        /**
         * Showing from a hidden state restores wrap-content height and full width and fades in
         * from 0.3 to 1 alpha over 700 ms; showing an already visible row changes nothing. Hiding
         * sets GONE and a zero size, so the RecyclerView row takes no space.
         */
        public void setVisibility(int visibility) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (visibility == View.VISIBLE) {
                if (itemView.getVisibility() != View.VISIBLE) {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    itemView.setAlpha(0.3f);
                    itemView.setVisibility(View.VISIBLE);
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(itemView, "alpha", 0.3f, 1.0f);
                    objectAnimator.setDuration(700);
                    objectAnimator.start();
                }
            } else {
                itemView.setVisibility(View.GONE);
                params.height = 0;
                params.width = 0;
            }
            // The params are applied again in both branches so the new size takes effect.
            itemView.setLayoutParams(params);
        }

        /**
         * Old children of the container are removed first, then the supplied view is detached from
         * any earlier parent, because a view can have only one parent and addView throws when it
         * already has one.
         */
        public void updateData(MoreItem item) {
            View moreView = item.getMoreView();
            if (container.getChildCount() > 0) {
                container.removeAllViews();
            }
            if (moreView.getParent() != null) {
                ((ViewGroup) moreView.getParent()).removeView(moreView);
            }
            container.addView(moreView);
        }

    }


    /**
     * Same visibility and re-attach logic as MoreViewHolder, applied to the view returned by
     * AdFeedItem.
     */
    public static class AdViewHolder extends BaseFeedHolder {
        private View itemView;
        private FrameLayout container;

        public AdViewHolder(View view, int holderType) {
            super(view, holderType);
            container = view.findViewById(R.id.feedParentLayoutLL);
            this.itemView = view;
        }

        /**
         * Same fade-in and zero-size collapse as MoreViewHolder.setVisibility.
         */
        public void setVisibility(int visibility) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (visibility == View.VISIBLE) {
                if (itemView.getVisibility() != View.VISIBLE) {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    itemView.setAlpha(0.3f);
                    itemView.setVisibility(View.VISIBLE);
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(itemView, "alpha", 0.3f, 1.0f);
                    objectAnimator.setDuration(700);
                    objectAnimator.start();
                }
            } else {
                itemView.setVisibility(View.GONE);
                params.height = 0;
                params.width = 0;
            }
            itemView.setLayoutParams(params);
        }

        /**
         * The ad view may still sit in another row's container, so it is detached before being
         * added here.
         */
        public void updateData(AdFeedItem item) {
            View adView = item.getAdView();
            if (container.getChildCount() > 0) {
                container.removeAllViews();
            }
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.addView(adView);
        }

    }

    /**
     * Hosts a header view supplied from outside; setFeedHeaderHolderData adds it and
     * onViewRecycled removes it, so that view is free to be added to another container.
     */
    public static class HeaderHolder extends BaseFeedHolder {

        FrameLayout headerContainer;

        public HeaderHolder(View view, int holderType) {
            super(view, holderType);
            headerContainer = (FrameLayout) view.findViewById(R.id.book_feed_header_mainFL);
        }

        @Override
        public boolean onViewRecycled() {
            headerContainer.removeAllViews();
            return true;
        }
    }

    /**
     * Row holding a horizontal RecyclerView whose adapter and height come from a FeedAdapterItem.
     */
    public static class DynamicRecyclerHolder extends BaseFeedHolder {
        RelativeLayout mainLayout;
        RecyclerView recyclerView;

        public DynamicRecyclerHolder(View view, int holderType) {
            super(view, holderType);
            mainLayout = view.findViewById(R.id.feed_dynamic_item_mainRL);
            recyclerView = view.findViewById(R.id.feed_dynamic_item_recylerView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
        }

        /**
         * Detaching the adapter on recycle lets the inner list release its views and the adapter
         * be set again for another item.
         */
        @Override
        public boolean onViewRecycled() {
            recyclerView.setAdapter(null);
            return true;
        }
    }

    /**
     * View type 71, inflated from the same layout as NewsPortalHolder, type 81; the two differ
     * only in their type and in the setter that binds them, news data here and pages data there.
     */
    public static class NewsPortalShortHolder extends FeedHolder {
        LinearLayout shortViewLayout;

        FrameLayout imageFrame;
        ImageView previewImage;
        ImageView linkTypeIcon;
        TextView titleText;
        TextView siteUrlText;
        TextView descriptionText;

        public NewsPortalShortHolder(View view) {
            super(view, 71);
            shortViewLayout = view.findViewById(R.id.newsPortalShortViewMainLL);

            imageFrame = view.findViewById(R.id.newsPortalPreviewImageFL);
            previewImage = view.findViewById(R.id.newsPortalPreviewImagePost);
            linkTypeIcon = view.findViewById(R.id.newsPortalPreviewLinkTypeIV);
            titleText = view.findViewById(R.id.newsPortalPreviewTitle);
            siteUrlText = view.findViewById(R.id.newsPortalPreviewSiteUrl);
            descriptionText = view.findViewById(R.id.newsPortalPreviewDescription);
        }
    }


    /**
     * View type 81, bound by setFeedPagesData; same fields as NewsPortalShortHolder.
     */
    public static class NewsPortalHolder extends FeedHolder {
        LinearLayout shortViewLayout;

        FrameLayout imageFrame;
        ImageView previewImage;
        ImageView linkTypeIcon;
        TextView titleText;
        TextView siteUrlText;
        TextView descriptionText;

        public NewsPortalHolder(View view) {
            super(view, 81);
            shortViewLayout = view.findViewById(R.id.newsPortalShortViewMainLL);

            imageFrame = view.findViewById(R.id.newsPortalPreviewImageFL);
            previewImage = view.findViewById(R.id.newsPortalPreviewImagePost);
            linkTypeIcon = view.findViewById(R.id.newsPortalPreviewLinkTypeIV);
            titleText = view.findViewById(R.id.newsPortalPreviewTitle);
            siteUrlText = view.findViewById(R.id.newsPortalPreviewSiteUrl);
            descriptionText = view.findViewById(R.id.newsPortalPreviewDescription);
        }
    }

    /**
     * View type 70, sharing its layout with NewsPortalMainHolder, type 80. It adds an article
     * display chosen for its ad type that renders the description into adContainer, and hides the
     * layout's own description text at construction.
     */
    public static class NewsPortalMultiHolder extends DisposableFeedHolder {

        TextView titleText;
        public RecyclerView recyclerView;
        /**
         * Time of the last paging request sent by the scroll listener, where 0 means none since
         * the last bind or recycle; the listener compares it with the current time before sending
         * again.
         */
        public long lastLoadTime = 0;
        RatioImageView image;
        TextView descriptionText;
        RelativeLayout readFullLayout;
        LinearLayoutManager layoutManager;
        LinearLayout adContainer;
        public AdType adType = AdType.MULTIPLE_ADS;
        FeedAdDisplay articleDisplay;

        public NewsPortalMultiHolder(View view) {
            super(view, 70);

            titleText = view.findViewById(R.id.bookHomeNewsPortalTitle);
            recyclerView = view.findViewById(R.id.bookHomeNewsPortalRCV);
            image = view.findViewById(R.id.bookHomeNewsPortalIV);
            descriptionText = view.findViewById(R.id.bookHomeNewsPortalDescription);
            descriptionText.setVisibility(View.GONE);
            readFullLayout = view.findViewById(R.id.relative_read_full_story);
            layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            lastLoadTime = 0;

            adContainer = (LinearLayout) view.findViewById(R.id.description_adview_container);
            // adType has a field initialiser, which runs before this constructor body, so the
            // factory already receives MULTIPLE_ADS here.
            articleDisplay = ArticleDisplayFactory.getArticleDisplay(adType);
        }

        /**
         * Clears the bitmap, the click listener, the adapter and the scroll listeners so a reused
         * holder starts empty; clearing scroll listeners matters because each bind with a new
         * adapter may add another one.
         */
        @Override
        public boolean onViewRecycled() {
            image.setImageBitmap(null);
            image.setOnClickListener(null);
            recyclerView.setAdapter(null);
            recyclerView.clearOnScrollListeners();
            lastLoadTime = 0;
            return true;

        }

        @Override
        public void dispose() {
            // Releases the article display when there is one; the holder's other views are left as
            // they are.
            if (articleDisplay != null)
                articleDisplay.dispose();
        }
    }

    /**
     * View type 80, bound by setFeedPagesMainData. It has the same fields and recycle steps as
     * NewsPortalMultiHolder but no article display, and its description text stays visible.
     */
    public static class NewsPortalMainHolder extends FeedHolder {

        TextView titleText;
        public RecyclerView recyclerView;
        public long lastLoadTime = 0;
        RatioImageView image;
        TextView descriptionText;
        RelativeLayout readFullLayout;
        LinearLayoutManager layoutManager;

        public NewsPortalMainHolder(View view) {
            super(view, 80);

            titleText = view.findViewById(R.id.bookHomeNewsPortalTitle);
            recyclerView = view.findViewById(R.id.bookHomeNewsPortalRCV);
            image = view.findViewById(R.id.bookHomeNewsPortalIV);
            descriptionText = view.findViewById(R.id.bookHomeNewsPortalDescription);
            readFullLayout = view.findViewById(R.id.relative_read_full_story);
            layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            lastLoadTime = 0;
        }

        @Override
        public boolean onViewRecycled() {
            image.setImageBitmap(null);
            image.setOnClickListener(null);
            recyclerView.setAdapter(null);
            recyclerView.clearOnScrollListeners();
            lastLoadTime = 0;
            return true;

        }
    }

    /**
     * View type 50; wraps an AudioPairHolder built over the audio block inside the row.
     */
    public static class AudioHolder extends FeedHolder {
        RelativeLayout layout;
        public AudioPairHolder audioHolder;

        public AudioHolder(View view) {
            super(view, 50);
            layout = (RelativeLayout) view.findViewById(R.id.bookHomeAudioViewMainRL);
            audioHolder = new AudioPairHolder(layout);
        }
    }

    /**
     * Two AudioItemHolders for the first two tracks plus the view-more text, each row found inside
     * its own sub-layout so their identical ids do not clash.
     */
    public static class AudioPairHolder {
        RelativeLayout layout1;
        AudioItemHolder holder1;

        RelativeLayout layout2;
        AudioItemHolder holder2;
        LinearLayout moreLayout;
        TextView viewMoreText;

        AudioPairHolder(View view) {
            layout1 = (RelativeLayout) view.findViewById(R.id.b_h_au_inc_RL1);
            holder1 = new AudioItemHolder(layout1);
            layout2 = (RelativeLayout) view.findViewById(R.id.b_h_au_inc_RL2);
            holder2 = new AudioItemHolder(layout2);
            moreLayout = (LinearLayout) view.findViewById(R.id.audioItemHolderLL);
            viewMoreText = (TextView) view.findViewById(R.id.tv_ViewMore);
        }
    }

    /**
     * View type 23. The nested feed is rebuilt into sharedLayout on every bind, so recycling only
     * empties it.
     */
    public static class SharedSingleHolder extends FeedHolder {
        public RelativeLayout sharedLayout;

        public SharedSingleHolder(View view) {
            super(view, 23);
            sharedLayout = (RelativeLayout) view.findViewById(R.id.sharedFeedLayoutRL);
        }

        @Override
        public boolean onViewRecycled() {
            sharedLayout.removeAllViews();
            return true;
        }
    }

    /**
     * View type 24. Shows a summary line of the sharers, the shared content in sharedLayout, and
     * separate headers for the second and third sharers through TextStatusHolders built over
     * sub-layouts.
     */
    public static class SharedMultipleHolder extends FeedHolder {
        public RelativeLayout sharedLayout;
        public LinearLayout secondLayout;
        public TextStatusHolder secondHolder;

        public LinearLayout thirdLayout;
        public TextStatusHolder thirdHolder;

        public TextView infoText;
        public TextView moreText;

        public SharedMultipleHolder(View view) {
            super(view, 24);
            infoText = (TextView) view.findViewById(R.id.bHLIMultipleShareInfoTV);
            sharedLayout = (RelativeLayout) view.findViewById(R.id.sharedFeedLayoutRL);
            secondLayout = (LinearLayout) view.findViewById(R.id.bHLIMultipleShareSecond);
            secondHolder = new TextStatusHolder(secondLayout);
            thirdLayout = (LinearLayout) view.findViewById(R.id.bHLIMultipleShareThird);
            thirdHolder = new TextStatusHolder(thirdLayout);
            moreText = (TextView) view.findViewById(R.id.bHLIMultipleShareMoreTv);
        }

        @Override
        public boolean onViewRecycled() {
            sharedLayout.removeAllViews();
            return true;
        }
    }

    /**
     * One video tile, used alone in SingleVideoHolder and twice in MultipleVideoHolder, and filled
     * by setSingleVideoView.
     */
    public static class SingleVideoItemHolder {
        ImageView image;
        RelativeLayout clickableLayout;
        LinearLayout downloadLayout;
        LinearLayout addToAlbumLayout;
        ImageView downloadIcon;
        TextView downloadText;

        public SingleVideoItemHolder(View view) {
            image = (ImageView) view.findViewById(R.id.bookSingleVideo);
            clickableLayout = (RelativeLayout) view.findViewById(R.id.clickableRL);
            downloadLayout = (LinearLayout) view.findViewById(R.id.bookSingleVideoDownloadLL);
            addToAlbumLayout = (LinearLayout) view.findViewById(R.id.bookSingleVideoAddToAlbumLL);
            downloadIcon = (ImageView) view.findViewById(R.id.bookSingleVideoDownloadIV);
            downloadText = (TextView) view.findViewById(R.id.bookSingleVideoDownloadTV);
        }

        /**
         * Clears the thumbnail and the download and add-to-album listeners; the thumbnail's own
         * tap listener is replaced on the next bind.
         */
        public void recycle() {
            image.setImageBitmap(null);
            downloadLayout.setOnClickListener(null);
            addToAlbumLayout.setOnClickListener(null);
        }
    }

    /**
     * View type 60; one tile, recycled through the tile's recycle().
     */
    public static class SingleVideoHolder extends FeedHolder {
        RelativeLayout layout;
        public SingleVideoItemHolder videoHolder;

        public SingleVideoHolder(View view) {
            super(view, 60);
            layout = (RelativeLayout) view.findViewById(R.id.book_single_vdo_rl1);
            videoHolder = new SingleVideoItemHolder(layout);
        }

        @Override
        public boolean onViewRecycled() {
            videoHolder.recycle();
            return true;
        }
    }

    /**
     * View type 63; two tiles plus a view-more count, bound by setFeedMultipleVideoData and both
     * recycled together.
     */
    public static class MultipleVideoHolder extends FeedHolder {
        RelativeLayout layout1;
        SingleVideoItemHolder holder1;

        RelativeLayout layout2;
        SingleVideoItemHolder holder2;
        TextView viewMoreText;

        public MultipleVideoHolder(View view) {
            super(view, 63);
            layout1 = (RelativeLayout) view.findViewById(R.id.book_home_list_multiple_vdo_rl1);
            holder1 = new SingleVideoItemHolder(layout1);
            layout2 = (RelativeLayout) view.findViewById(R.id.book_home_list_multiple_vdo_rl2);
            holder2 = new SingleVideoItemHolder(layout2);
            viewMoreText = (TextView) view.findViewById(R.id.tv_ViewMore_MultipleVideo);
        }

        @Override
        public boolean onViewRecycled() {
            holder1.recycle();
            holder2.recycle();
            return true;
        }
    }

    /**
     * View type 21; the preview widget renders the link metadata itself.
     */
    public static class UrlPreviewHolder extends FeedHolder {
        UrlMetaPreview urlPreview;

        public UrlPreviewHolder(View view) {
            super(view, 21);
            urlPreview = (UrlMetaPreview) view.findViewById(R.id.bookHomeUrlMetaPreview);
        }
    }

    /**
     * View type 22. Each holder creates its map once and gets the GoogleMap asynchronously; the
     * location to show travels through mapView's tag, so whichever of the bind or onMapReady
     * happens second draws it.
     */
    public static class MapHolder extends FeedHolder implements OnMapReadyCallback {
        public MapView mapView;
        public GoogleMap map;

        public MapHolder(View view) {
            super(view, 22);
            mapView = (MapView) view.findViewById(R.id.bookHomeMapView);

            // Called from the constructor, so each holder starts its map once and keeps it for
            // every later bind.
            initializeMapView();
        }

        public void initializeMapView() {
            if (mapView != null) {
                // Initialise the MapView
                mapView.onCreate(null);
                // Set the map ready callback to receive the GoogleMap object
                mapView.getMapAsync(this);
            }
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Stores the map for later binds, then draws the location that a bind may already have
            // left in the tag.
            MapsInitializer.initialize(mapView.getContext());
            map = googleMap;
            Object namedLocation = mapView.getTag();
            if (namedLocation != null) {
                NamedLocation location = (NamedLocation) namedLocation;
                showMapLocation(map, location);
            }
        }

        /**
         * Restores visibility that a bind may have set to GONE, removes the marker and sets
         * MAP_TYPE_NONE; showMapLocation sets MAP_TYPE_NORMAL again when a valid location arrives.
         * Before the map is ready this does nothing.
         */
        public void recycleMapView() {
            if (map != null) {
                if (mapView.getVisibility() != View.VISIBLE) {
                    mapView.setVisibility(View.VISIBLE);
                }
                map.clear();
                map.setMapType(GoogleMap.MAP_TYPE_NONE);
            }
        }

        @Override
        public boolean onViewRecycled() {
            recycleMapView();
            return true;

        }
    }

    /**
     * View type 11. Both tiles have the same id inside two different holder layouts, so each
     * lookup is scoped to its own layout.
     */
    public static class TwoImageHolder extends FeedHolder {
        RelativeLayout holderLayout1;
        RatioImageView image1;

        RelativeLayout holderLayout2;
        RatioImageView image2;

        LinearLayout layout;

        public TwoImageHolder(View view) {
            super(view, 11);
            holderLayout1 = (RelativeLayout) view.findViewById(R.id.book_home_image_holder_rl1);
            image1 = (RatioImageView) holderLayout1.findViewById(R.id.bookSingleImage);

            holderLayout2 = (RelativeLayout) view.findViewById(R.id.book_home_image_holder_rl2);
            image2 = (RatioImageView) holderLayout2.findViewById(R.id.bookSingleImage);

            layout = (LinearLayout) view.findViewById(R.id.twoImageLayoutLL);
        }
    }

    /**
     * View types 12 to 15, each inflated from its own layout but with the same three tiles and
     * count text; the type passed in is stored as the holder type.
     */
    public static class MultipleImageHolder extends FeedHolder {
        RelativeLayout holderLayout1;
        RatioImageView image1;

        RelativeLayout holderLayout2;
        RatioImageView image2;

        RelativeLayout holderLayout3;
        RatioImageView image3;

        TextView numberText;
        LinearLayout layout;

        public MultipleImageHolder(View view, int holderType) {
            super(view, holderType);
            holderLayout1 = (RelativeLayout) view.findViewById(R.id.book_home_image_holder_rl1);
            image1 = (RatioImageView) holderLayout1.findViewById(R.id.bookSingleImage);

            holderLayout2 = (RelativeLayout) view.findViewById(R.id.book_home_image_holder_rl2);
            image2 = (RatioImageView) holderLayout2.findViewById(R.id.bookSingleImage);

            holderLayout3 = (RelativeLayout) view.findViewById(R.id.book_home_image_holder_rl3);
            image3 = (RatioImageView) holderLayout3.findViewById(R.id.bookSingleImage);
            numberText = (TextView) view.findViewById(R.id.bookMultipleImageNumberedText);
            layout = (LinearLayout) view.findViewById(R.id.multipleImageLayoutLL);
        }
    }

    /**
     * View type 10; the image and progress icon are looked up inside the holder layout.
     */
    public static class SingleImageHolder extends FeedHolder {
        RelativeLayout layout;
        RingFeedImageView image;
        ImageView progressIcon;

        public SingleImageHolder(View view) {
            super(view, 10);
            layout = (RelativeLayout) view.findViewById(R.id.book_home_image_holder_rl);
            image = (RingFeedImageView) layout.findViewById(R.id.bookSingleImage);
            progressIcon = (ImageView) layout.findViewById(R.id.bookSingleImageProgressIV);
        }
    }

    /**
     * View types 83 and 84; a cover image with a curtain overlay and either the replay panel or
     * the live-now panel.
     */
    public static class WasLiveHolder extends FeedHolder {

        RelativeLayout layout;
        RingFeedImageView image;
        ImageView progressIcon;
        LinearLayout curtain;
        TextView viewerCountText;
        TextView nameText;
        TextView titleText;
        TextView locationText;
        LinearLayout replayPanel;
        LinearLayout livePanel;


        public WasLiveHolder(View view) {
            super(view, 83);
            layout = (RelativeLayout) view.findViewById(R.id.book_single_vdo_rl1);
            image = (RingFeedImageView) view.findViewById(R.id.bookSingleVideo);
            progressIcon = (ImageView) view.findViewById(R.id.bookSingleImageProgressIV);
            curtain = (LinearLayout) view.findViewById(R.id.curtain);
            viewerCountText = (TextView) view.findViewById(R.id.viewer_count_tv);
            nameText = (TextView) view.findViewById(R.id.name_tv);
            titleText = (TextView) view.findViewById(R.id.ttl_tv);
            locationText = (TextView) view.findViewById(R.id.location_tv);
            replayPanel = (LinearLayout) view.findViewById(R.id.was_live_replay_panel);
            livePanel = (LinearLayout) view.findViewById(R.id.live_now_panel);
        }
    }

    /**
     * View type 82; every view is looked up inside mainLayout.
     */
    public static class UpcomingLiveHolder extends FeedHolder {
        RelativeLayout mainLayout;
        ImageView broadcasterImage;
        ImageView coverImage;
        TextView nameText;
        TextView liveTimeText;
        private RelativeLayout haveVideoLayout;

        public UpcomingLiveHolder(View view) {
            super(view, 82);
            mainLayout = (RelativeLayout) view.findViewById(R.id.item_main_rel_view);
            broadcasterImage = (ImageView) mainLayout.findViewById(R.id.celeb_item_broadcaster_image);
            coverImage = (ImageView) mainLayout.findViewById(R.id.celeb_item_cover_image);
            nameText = (TextView) mainLayout.findViewById(R.id.live_celebrity_name);
            liveTimeText = (TextView) mainLayout.findViewById(R.id.celebrity_live_time);
            haveVideoLayout = (RelativeLayout) mainLayout.findViewById(R.id.relative_have_video);
        }
    }


    /**
     * Moves the camera to the location at zoom 16, hides the map toolbar and adds a marker titled
     * with the location name whose info window is shown at once. A null map or an invalid location
     * changes nothing; namedLocation itself must not be null.
     */
    private static void showMapLocation(GoogleMap googleMap, NamedLocation namedLocation) {
        if (googleMap != null && namedLocation.hasValidLocation()) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(namedLocation
                    .getLocationMapsModel(), 16.0f));

            googleMap.getUiSettings().setMapToolbarEnabled(false);
            MarkerOptions options = new MarkerOptions();
            options.position(namedLocation.getLocationMapsModel());
            options.title(namedLocation.getLocationName());
            // An anchor of 0.5, 0.5 places the info window at the centre of the marker image
            // instead of at its top edge.
            options.infoWindowAnchor(0.5f, 0.5f);

            googleMap.addMarker(options).showInfoWindow();
            // Set last, so a map blanked by recycleMapView shows normal tiles again only once the
            // camera and marker are in place.
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    /**
     * Stores the location in the tag for onMapReady and draws at once if the map is ready. Without
     * a name or a valid location the tag is cleared, so a late onMapReady draws nothing, and the
     * map view is hidden.
     */
    public static void setFeedLocationMapData(String TAG, final HomeFeed item, final MapHolder holder, Activity activity, FeedTargetIds feedTargetIds) {
        if (item.getNamedLocation() != null && !TextUtils.isEmpty(item.getNamedLocation().getLocationName()) &&
                item.getNamedLocation().hasValidLocation()) {
            holder.mapView.setTag(item.getNamedLocation());
            if (holder.map != null) {
                showMapLocation(holder.map, item.getNamedLocation());
            }
        } else {
            holder.mapView.setTag(null);
            holder.mapView.setVisibility(View.GONE);
        }
    }

    /**
     * The header is bound from the first entry of getWhoshared(), the sharer's own feed, with
     * position 1, and the content of item itself is then nested into sharedLayout.
     */
    public static void setFeedSharedDataSingle(String TAG, HomeFeed item, SharedSingleHolder holder, Activity activity, FeedTargetIds feedTargetIds, MediaAlbumListener listener,
            int viewMode) {
        bindFeedHeader(TAG, item.getWhoshared().get(0), holder, activity, feedTargetIds, viewMode, 1);
        setFeedSharedData(TAG, item, holder.sharedLayout, activity, feedTargetIds, listener, viewMode);
    }

    /**
     * Builds the summary line, nests the shared content, and binds one header for each of up to
     * three sharers; the more link opens the full sharer list.
     */
    public static void setFeedSharedDataMultiple(String TAG, HomeFeed parentItem, SharedMultipleHolder holder, Activity activity, FeedTargetIds feedTargetIds, MediaAlbumListener listener,
            int viewMode) {
        BasicProfile basicProfile = parentItem.getWhoshared().get(0).getWallOwner();
        holder.infoText.setText(FeedActions.makeNameLinkSpanWithBasicProfile(TAG, feedTargetIds, activity, basicProfile.getFullName(),
                basicProfile));
        // Two sharers read as A and B; more than two read as A and N other, N being sharers minus
        // one, so four sharers give A and 3 other. The shared wording, the owner's name, 's and a
        // status link follow.
        if (parentItem.getWhoshared().size() == 2) {
            holder.infoText.append(Html.fromHtml(activity.getResources().getString(R.string.feed_post_sharing_and)));
            basicProfile = parentItem.getWhoshared().get(1).getWallOwner();
            holder.infoText.append(FeedActions.makeNameLinkSpanWithBasicProfile(TAG, feedTargetIds, activity, basicProfile.getFullName(),
                    basicProfile));
        } else if (parentItem.getWhoshared().size() > 2) {
            holder.infoText.append(Html.fromHtml(activity.getResources().getString(R.string.feed_post_sharing_and)));
            holder.infoText.append(FeedActions.makeShareCountSpan(TAG, activity, (parentItem.getWhoshared().size() - 1)
                    + " other", parentItem, new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime)));
        }
        holder.infoText.append(Html.fromHtml(activity.getResources().getString(R.string.feed_post_shared)));
        holder.infoText.append(FeedActions.makeNameLinkSpanForSharedFeed(TAG, feedTargetIds, activity, parentItem));
        holder.infoText.append("'s ");
        holder.infoText.append(FeedActions.makeStatusWithStatusIdLinkSpan(TAG, parentItem, activity, "status",
                new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime)));
        // LinkMovementMethod makes the name, count and status spans tappable.
        holder.infoText.setMovementMethod(LinkMovementMethod.getInstance());

        setFeedSharedData(TAG, parentItem, holder.sharedLayout, activity, feedTargetIds, listener, viewMode);

        // The main header uses the first sharer; the second and third sharers get their own
        // headers below, each bound with position 1 so none of them shows the viewer line.
        bindFeedHeader(TAG, parentItem.getWhoshared().get(0), holder, activity, feedTargetIds, viewMode, 1);


        if (parentItem.getWhoshared().size() > 1) {
            holder.secondLayout.setVisibility(View.VISIBLE);
            bindFeedHeader(TAG, parentItem.getWhoshared().get(1), holder.secondHolder, activity, feedTargetIds, viewMode, 1);
        } else {
            holder.secondLayout.setVisibility(View.GONE);
        }

        if (parentItem.getWhoshared().size() > 2) {
            holder.thirdLayout.setVisibility(View.VISIBLE);
            bindFeedHeader(TAG, parentItem.getWhoshared().get(2), holder.thirdHolder, activity, feedTargetIds, viewMode, 1);
        } else {
            holder.thirdLayout.setVisibility(View.GONE);
        }
        // The more link depends on getNumberOfShare() rather than the list size, so it can appear
        // even when the list holds three or fewer sharers.
        if (parentItem.getNumberOfShare() > 3) {
            holder.moreText.setVisibility(View.VISIBLE);
            holder.moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MultipleImagesDetailsFeedActivity.startActivityForSharedFeeds(activity, parentItem, new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
                }
            });
        } else {
            holder.moreText.setVisibility(View.GONE);
            holder.moreText.setOnClickListener(null);
        }

    }

    /**
     * Builds a stand-alone holder for item as it looks when nested: bound in viewMode 1 with an
     * empty FeedTargetIds and no listener, then stripped of the action bar, background, padding
     * and delete icon. layout is used only as the parent for inflation and nothing is attached to
     * it here.
     */
    public static FeedHolder getFeedDataHolderWhileSharing(String TAG, Activity activity, HomeFeed item, RelativeLayout layout) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FeedHolder holder = initProperViewHolder(TAG, layout, item.getLocalFeedTypeMain(), inflater);
        setDataToViewHolder(holder, item, TAG, activity, new FeedTargetIds(), null, 1, 1, false);
        holder.actionHolder.setlayoutVisibility(View.GONE);
        holder.contentHolder.feedLayout.setBackgroundResource(R.drawable.stk_transparent);
        holder.contentHolder.feedLayout.setPadding(0, 0, 0, 0);
        holder.contentHolder.deleteIcon.setVisibility(View.GONE);
        return holder;
    }

    /**
     * Maps each supported view type to its layout and holder, and returns null for any other type.
     * Types 70 and 80 share one layout, 71 and 81 another, and 83 and 84 share the same holder.
     * Views are inflated without attaching to parent, and the elapsed time goes to the debug log.
     */
    public static FeedHolder initProperViewHolder(String TAG, ViewGroup parent, int viewType, LayoutInflater inflater) {
        long startTime = System.currentTimeMillis();
        FeedHolder holder;
        switch (viewType) {
            case 10:
                holder = new SingleImageHolder(inflater.inflate(R.layout.book_home_list_item_single_image, parent, false));
                break;
            case 11:
                holder = new TwoImageHolder(inflater.inflate(R.layout.book_home_list_item_two_image, parent, false));
                break;
            case 12:
                holder = new MultipleImageHolder(inflater.inflate(R.layout.book_home_list_item_multiple_image_zero, parent, false), 12);
                break;
            case 13:
                holder = new MultipleImageHolder(inflater.inflate(R.layout.book_home_list_item_multiple_image_one, parent, false), 13);
                break;
            case 14:
                holder = new MultipleImageHolder(inflater.inflate(R.layout.book_home_list_item_multiple_image_two, parent, false), 14);
                break;
            case 15:
                holder = new MultipleImageHolder(inflater.inflate(R.layout.book_home_list_item_multiple_image_three, parent, false), 15);
                break;
            case 20:
                holder = new TextStatusHolder(inflater.inflate(R.layout.book_home_list_item_text_status, parent, false));
                break;
            case 21:
                holder = new UrlPreviewHolder(inflater.inflate(R.layout.book_home_list_item_url_preview, parent, false));
                break;
            case 22:
                holder = new MapHolder(inflater.inflate(R.layout.book_home_list_item_location_map, parent, false));
                break;
            case 23:
                holder = new SharedSingleHolder(inflater.inflate(R.layout.book_home_list_item_shared_feed, parent, false));
                break;
            case 24:
                holder = new SharedMultipleHolder(inflater.inflate(R.layout.book_home_list_item_shared_feed_multiple, parent, false));
                break;
            case 50:
                holder = new AudioHolder(inflater.inflate(R.layout.book_home_list_item_audio, parent, false));
                break;
            case 60:
                holder = new SingleVideoHolder(inflater.inflate(R.layout.book_home_list_item_single_video, parent, false));
                break;
            case 63:
                holder = new MultipleVideoHolder(inflater.inflate(R.layout.book_home_list_item_multiple_video, parent, false));
                break;
            case 70:
                holder = new NewsPortalMultiHolder(inflater.inflate(R.layout.book_home_list_item_portal_main, parent, false));
                break;
            case 71:
                holder = new NewsPortalShortHolder(inflater.inflate(R.layout.book_home_list_item_portal_l1, parent, false));
                break;
            case 80:
                holder = new NewsPortalMainHolder(inflater.inflate(R.layout.book_home_list_item_portal_main, parent, false));
                break;
            case 81:
                holder = new NewsPortalHolder(inflater.inflate(R.layout.book_home_list_item_portal_l1, parent, false));
                break;
            case 82:
                holder = new UpcomingLiveHolder(inflater.inflate(R.layout.book_home_list_item_live_upcomming, parent, false));
                break;
            case 83:
            case 84:
                holder = new WasLiveHolder(inflater.inflate(R.layout.book_home_list_item_was_live, parent, false));
                break;
            default:
                holder = null;
                break;
        }
        ShareHelper.debugLog(TAG, "onCreateViewHolder1 dur " + (System.currentTimeMillis() - startTime));
        return holder;
    }

    /**
     * Dispatches on the holder's view type. Most cases bind the header first and the body after
     * it; the news and pages setters depend on that order because they hide caption views the
     * header has just made visible. Returns false, without binding anything, for a type it does
     * not know.
     */
    public static boolean setDataToViewHolder(FeedHolder holder, HomeFeed item, String TAG, Activity activity,
            FeedTargetIds feedTargetIds, MediaAlbumListener listener, int viewMode, int position, boolean showDescription) {
        int itemViewType = holder.getItemViewType();
        // Holders created outside a RecyclerView have no view type yet
        if (itemViewType == -1 && FeedHolder.class.isInstance(holder)) {
            itemViewType = holder.getHolderType();
        }
        switch (itemViewType) {
            case 10: {
                SingleImageHolder singleImageHolder = (SingleImageHolder) holder;
                bindFeedHeader(TAG, item, singleImageHolder, activity, feedTargetIds, viewMode, position);
                bindSingleImage(TAG, item, singleImageHolder, activity, feedTargetIds);
                break;
            }
            case 11: {
                TwoImageHolder twoImageHolder = (TwoImageHolder) holder;
                bindFeedHeader(TAG, item, twoImageHolder, activity, feedTargetIds, viewMode, position);
                setFeedTwoImageData(TAG, item, twoImageHolder, activity, feedTargetIds);
                break;
            }
            case 12:
            case 13:
            case 14:
            case 15: {
                MultipleImageHolder multipleImageHolder = (MultipleImageHolder) holder;
                bindFeedHeader(TAG, item, multipleImageHolder, activity, feedTargetIds, viewMode, position);
                setFeedMultipleImage(TAG, item, multipleImageHolder, activity, feedTargetIds);
                break;
            }
            case 20:
                bindFeedHeader(TAG, item, (TextStatusHolder) holder, activity, feedTargetIds, viewMode, position);
                break;
            case 21: {
                UrlPreviewHolder urlPreviewHolder = (UrlPreviewHolder) holder;
                bindFeedHeader(TAG, item, urlPreviewHolder, activity, feedTargetIds, viewMode, position);
                setFeedUrlPreviewData(TAG, item, urlPreviewHolder, activity, feedTargetIds);
                break;
            }
            case 22: {
                MapHolder mapHolder = (MapHolder) holder;
                bindFeedHeader(TAG, item, mapHolder, activity, feedTargetIds, viewMode, position);
                setFeedLocationMapData(TAG, item, mapHolder, activity, feedTargetIds);
                break;
            }
            // The shared types skip the direct header bind; their setters bind headers from the
            // sharers' entries instead.
            case 23:
                setFeedSharedDataSingle(TAG, item, (SharedSingleHolder) holder, activity, feedTargetIds, listener, viewMode);
                break;
            case 24:
                setFeedSharedDataMultiple(TAG, item, (SharedMultipleHolder) holder, activity, feedTargetIds, listener, viewMode);
                break;
            case 50: {
                AudioHolder audioHolder = (AudioHolder) holder;
                bindFeedHeader(TAG, item, audioHolder, activity, feedTargetIds, viewMode, position);
                setFeedAudioData(TAG, item, audioHolder, activity, feedTargetIds, listener);
                break;
            }
            case 60: {
                SingleVideoHolder singleVideoHolder = (SingleVideoHolder) holder;
                bindFeedHeader(TAG, item, singleVideoHolder, activity, feedTargetIds, viewMode, position);
                setSingleVideoView(TAG, activity, singleVideoHolder.videoHolder, 0, item, listener, feedTargetIds);
                break;
            }
            case 63: {
                MultipleVideoHolder multipleVideoHolder = (MultipleVideoHolder) holder;
                bindFeedHeader(TAG, item, multipleVideoHolder, activity, feedTargetIds, viewMode, position);
                setFeedMultipleVideoData(TAG, item, multipleVideoHolder, activity, listener, feedTargetIds);
                break;
            }
            case 70: {
                NewsPortalMultiHolder newsPortalMultiHolder = (NewsPortalMultiHolder) holder;
                bindFeedHeader(TAG, item, newsPortalMultiHolder, activity, feedTargetIds, viewMode, position);
                setFeedNewsPortalMainData(TAG, item, newsPortalMultiHolder, activity, feedTargetIds, showDescription);
                break;
            }
            case 71: {
                NewsPortalShortHolder newsPortalShortHolder = (NewsPortalShortHolder) holder;
                bindFeedHeader(TAG, item, newsPortalShortHolder, activity, feedTargetIds, viewMode, position);
                setFeedNewsPortalData(TAG, item, newsPortalShortHolder, activity, feedTargetIds);
                break;
            }
            case 80: {
                NewsPortalMainHolder newsPortalMainHolder = (NewsPortalMainHolder) holder;
                bindFeedHeader(TAG, item, newsPortalMainHolder, activity, feedTargetIds, viewMode, position);
                setFeedPagesMainData(TAG, item, newsPortalMainHolder, activity, feedTargetIds);
                break;
            }
            case 81: {
                NewsPortalHolder newsPortalHolder = (NewsPortalHolder) holder;
                bindFeedHeader(TAG, item, newsPortalHolder, activity, feedTargetIds, viewMode, position);
                setFeedPagesData(TAG, item, newsPortalHolder, activity, feedTargetIds);
                break;
            }
            case 82: {
                UpcomingLiveHolder upcomingLiveHolder = (UpcomingLiveHolder) holder;
                bindFeedHeader(TAG, item, upcomingLiveHolder, activity, feedTargetIds, viewMode, position);
                setUpcomingLiveData(TAG, item, upcomingLiveHolder, activity, feedTargetIds);
                break;
            }
            case 83:
            case 84: {
                WasLiveHolder wasLiveHolder = (WasLiveHolder) holder;
                bindFeedHeader(TAG, item, wasLiveHolder, activity, feedTargetIds, viewMode, position);
                setWasLiveData(TAG, item, wasLiveHolder, activity, 0, feedTargetIds);
                break;
            }
            default:
                return false;
        }
        return true;
    }

    /**
     * Audio rows only delegate to bindAlbumMedia with the holder's track pair.
     */
    public static void setFeedAudioData(String TAG, HomeFeed item, AudioHolder holder, Activity activity, FeedTargetIds feedTargetIds,
            MediaAlbumListener listener) {
        bindAlbumMedia(TAG, activity, holder.audioHolder, item, listener, feedTargetIds);
    }

    /**
     * Writes the item's height into the existing layout params object and sets the item's adapter
     * on the inner list.
     */
    public static void setFeedDynamicRecyclerHolderData(String TAG, DynamicRecyclerHolder holder, FeedAdapterItem item,
            Activity activity) {
        holder.mainLayout.getLayoutParams().height = item.getViewHeight();
        holder.recyclerView.setAdapter(item.getAdapter());
    }

    /**
     * Empties the container, detaches the header from any earlier parent and adds it. The earlier
     * parent is emptied with removeAllViews, so any other children it held are removed as well.
     */
    public static void setFeedHeaderHolderData(String TAG, HeaderHolder holder, HeaderViewItem item, Activity activity) {
        if (holder.headerContainer.getChildCount() > 0) {
            holder.headerContainer.removeAllViews();
        }
        if (item.getHeaderView().getParent() != null) {
            ((ViewGroup) item.getHeaderView().getParent()).removeAllViews();
        }
        holder.headerContainer.addView(item.getHeaderView());
    }

    /**
     * Shows +N for media beyond three, so 7 in total gives +4, loads the first three thumbnails
     * when there are more than two, and makes the whole block open the image details for the feed.
     */
    public static void setFeedMultipleImage(String TAG, final HomeFeed item, MultipleImageHolder holder, final Activity activity,
            final FeedTargetIds feedTargetIds) {
        int totalMediaCount = item.getTotalMediaCount();
        if (totalMediaCount <= 3) {
            holder.numberText.setVisibility(View.GONE);
        } else {
            holder.numberText.setVisibility(View.VISIBLE);
            holder.numberText.setText("+" + (totalMediaCount - 3));
        }
        // Indexes 0 to 2 are read here, so the loaded list needs at least three images whenever
        // the total is above two; a total of two or less leaves the tiles as they were.
        if (totalMediaCount > 2) {
            ArrayList<ImageDto> imageList = item.getAlbumDetail().getImageList();
            if (imageList != null) {
                Glide.with(activity).load(imageList.get(0).getImageThumbUrl())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.image1);
                Glide.with(activity).load(imageList.get(1).getImageThumbUrl())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.image2);
                Glide.with(activity).load(imageList.get(2).getImageThumbUrl())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.image3);
            }
        }
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultipleImagesDetailsFeedActivity.startActivityForImages(activity, item, new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
            }
        });
    }

    /**
     * Binds tiles for positions 0 and 1, so the album needs at least two media. A total above two
     * shows + and N with the view_more string, N being total minus 2, and opens the media details;
     * otherwise the link is hidden and its listener removed.
     */
    public static void setFeedMultipleVideoData(String TAG, final HomeFeed item, MultipleVideoHolder holder, final Activity activity,
            MediaAlbumListener listener, final FeedTargetIds feedTargetIds) {
        setSingleVideoView(TAG, activity, holder.holder1, 0, item, listener, feedTargetIds);
        setSingleVideoView(TAG, activity, holder.holder2, 1, item, listener, feedTargetIds);
        if (item.getTotalMediaCount() > 2) {
            int moreCount = item.getTotalMediaCount() - 2;
            holder.viewMoreText.setText("+" + moreCount + activity.getResources().getString(R.string.view_more));
            holder.viewMoreText.setVisibility(View.VISIBLE);
            holder.viewMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaDetailsActivity.startActivity(activity, item, 1, 2, new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
                }
            });
        } else {
            holder.viewMoreText.setVisibility(View.GONE);
            holder.viewMoreText.setOnClickListener(null);
        }
    }

    /**
     * The caption views that bindFeedHeader just set are hidden, because this row shows the news
     * title and description instead. getPagesParentDTO must be a NewsPortalFeedInfo here.
     */
    public static void setFeedNewsPortalData(String TAG, final HomeFeed item, NewsPortalShortHolder holder, final Activity activity,
            final FeedTargetIds feedTargetIds) {
        holder.contentHolder.captionText.setVisibility(View.GONE);
        holder.contentHolder.captionNormalText.setVisibility(View.GONE);
        holder.contentHolder.continueText.setVisibility(View.GONE);
        final NewsPortalFeedInfo newsPortalInfo = (NewsPortalFeedInfo) item.getPagesParentDTO();
        // Custom type 2 previews the first image and hides the link-type icon; types 3 and 4
        // preview the first media's thumbnail and show that icon; any other type hides the image
        // frame.
        if (item.getCustomFeedType() == 2) {
            ImageDto img = item.getAlbumDetail().getImageList().get(0);
            holder.imageFrame.setVisibility(View.VISIBLE);
            Glide.with(activity).load(img.getImageThumbUrl())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.previewImage);
            holder.linkTypeIcon.setVisibility(View.GONE);
        } else if (item.getCustomFeedType() != 3 && item.getCustomFeedType() != 4) {
            holder.imageFrame.setVisibility(View.GONE);
            // Loading a transparent drawable through Glide replaces any earlier request on this
            // view, so a recycled holder does not later receive the previous row's image.
            Glide.with(activity).load(Integer.valueOf(R.drawable.stk_transparent)).into(holder.previewImage);
        } else {
            holder.imageFrame.setVisibility(View.VISIBLE);
            Glide.with(activity).load(item.getAlbumDetail().getMediaDTOs().get(0).getThumbImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.previewImage);
            holder.linkTypeIcon.setVisibility(View.VISIBLE);
        }
        holder.titleText.setText(newsPortalInfo.getNewsTitle());
        holder.descriptionText.setText(newsPortalInfo.getNewsShortDescription());
        // The site link appears only with the external URL option; it shows getCanonicalUrl() but
        // opens getNewsUrl().
        if (newsPortalInfo.isExternalUrlOption()) {
            holder.siteUrlText.setVisibility(View.VISIBLE);
            holder.siteUrlText.setText(newsPortalInfo.getCanonicalUrl());
            holder.siteUrlText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String newsUrl = newsPortalInfo.getNewsUrl();
                        String url = !newsUrl.startsWith("http://") && !newsUrl.startsWith("https://")
                                ? "http://" + newsUrl : newsUrl;
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // When no app can handle the view intent, a long browser_check_msg toast
                        // is shown instead of a crash.
                        ShareHelper.toastLong(activity, activity.getResources().getString(R.string.browser_check_msg));
                    }
                }
            });
        } else {
            holder.siteUrlText.setVisibility(View.GONE);
            holder.siteUrlText.setText("");
        }
        // A tap anywhere on the preview opens comments with the status shown.
        holder.shortViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RingCommentFragment.showCommentFragmentWithShowStatus(activity, item, new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
            }
        });
    }

    /**
     * Shows the news title and then, by custom feed type, a single large image, a horizontal list
     * that pages in more images or media as it scrolls, or no media. The description goes through
     * the holder's article display only when showDescription is true, and the read-full link opens
     * the news URL.
     */
    public static void setFeedNewsPortalMainData(final String TAG, final HomeFeed item, final NewsPortalMultiHolder holder, final Activity activity,
            final FeedTargetIds feedTargetIds, boolean showDescription) {
        holder.contentHolder.captionText.setVisibility(View.GONE);
        holder.contentHolder.captionNormalText.setVisibility(View.GONE);
        holder.contentHolder.continueText.setVisibility(View.GONE);
        final NewsPortalFeedInfo newsPortalInfo = (NewsPortalFeedInfo) item.getPagesParentDTO();
        holder.titleText.setText(newsPortalInfo.getNewsTitle());
        if (item.getCustomFeedType() == 2) {
            // One loaded image is shown large at the fixed 0.737864 ratio and opens the full-image
            // screen at index 0; more than one uses the horizontal list instead.
            if (item.getAlbumDetail().getImageList().size() == 1) {
                holder.image.setVisibility(View.VISIBLE);
                holder.recyclerView.setVisibility(View.GONE);
                holder.image.setRatio(0.737864f);
                Glide.with(activity).load(item.getAlbumDetail().getImageList().get(0).getImageThumbUrl())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.image);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewsPortalFullImageActivity.startActivity(activity, item.getAlbumDetail().getImageList(), 0);
                    }
                });
            } else {
                holder.image.setVisibility(View.GONE);
                holder.recyclerView.setVisibility(View.VISIBLE);
                // The adapter is kept when it already belongs to this very item, compared by
                // reference; its album data is refreshed, the throttle is reset and no second
                // scroll listener is added. A different item gets a new adapter.
                if (holder.recyclerView.getAdapter() instanceof AlbumMediaAdapter
                        && ((AlbumMediaAdapter) holder.recyclerView.getAdapter()).getHomeFeed() == item) {
                    holder.lastLoadTime = 0;
                    ((AlbumMediaAdapter) holder.recyclerView.getAdapter()).setAlbumDetailWithNotify(item.getAlbumDetail());
                } else {
                    AlbumMediaAdapter adapter = new AlbumMediaAdapter(item, activity, new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
                    holder.recyclerView.setAdapter(adapter);
                    // The paging listener is added only while fewer images are loaded than the
                    // server total, and it checks that again on each scroll change, so it stops
                    // sending once all are in.
                    if (item.getAlbumDetail().getImageList().size() < item.getTotalMediaCount()) {
                        holder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                                if (item.getAlbumDetail().getImageList().size() < item.getTotalMediaCount()) {
                                    // findLastVisibleItemPosition() + 1 is the number of items up
                                    // to the last visible one; with nothing visible it returns -1,
                                    // giving 0, so no load starts. With 10 loaded, last index 7
                                    // gives 8, which is above 7.0, so a load starts.
                                    double lastVisible = holder.layoutManager.findLastVisibleItemPosition() + 1;
                                    double loadedCount = item.getAlbumDetail().getImageList().size();
                                    // load the next page once 70% of the loaded items were shown, at most every 30 seconds
                                    if (lastVisible > loadedCount * 0.7 && (holder.lastLoadTime == 0 || System.currentTimeMillis() - holder.lastLoadTime > 30000)) {
                                        // The page size is at most 10: with 25 in total and 10
                                        // loaded, remaining is 15 and limit 10, and start is 10 -
                                        // 1 = 9, the index of the last loaded image.
                                        int remaining = item.getTotalMediaCount() - item.getAlbumDetail().getImageList().size();
                                        int limit = remaining > 10 ? 10 : remaining;
                                        int start = item.getAlbumDetail().getImageList().size() - 1;
                                        // The time is stored before the request goes out, so
                                        // scroll events that follow within the throttle window
                                        // send nothing.
                                        holder.lastLoadTime = System.currentTimeMillis();
                                        // Images page through sendMoreFeedImageRequest with the
                                        // target's cursor time; the media branch below uses
                                        // sendMoreFeedMediaRequest without it.
                                        RequestSender.sendMoreFeedImageRequest(item.getStatusId(), feedTargetIds.cursorTime, start, 2, limit);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        } else if (item.getCustomFeedType() != 3 && item.getCustomFeedType() != 4) {
            // Types other than 2, 3 and 4 show neither the image nor the list.
            holder.image.setVisibility(View.GONE);
            holder.recyclerView.setVisibility(View.GONE);
        } else {
            // Types 3 and 4 page through getMediaDTOs() by the same reuse, 70 percent, ten-item
            // and throttle rules as the image branch.
            holder.image.setVisibility(View.GONE);
            holder.recyclerView.setVisibility(View.VISIBLE);
            if (holder.recyclerView.getAdapter() instanceof AlbumMediaAdapter
                    && ((AlbumMediaAdapter) holder.recyclerView.getAdapter()).getHomeFeed() == item) {
                holder.lastLoadTime = 0;
                ((AlbumMediaAdapter) holder.recyclerView.getAdapter()).setAlbumDetailWithNotify(item.getAlbumDetail());
            } else {
                AlbumMediaAdapter adapter = new AlbumMediaAdapter(item, activity, new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
                holder.recyclerView.setAdapter(adapter);
                if (item.getAlbumDetail().getMediaDTOs().size() < item.getTotalMediaCount()) {
                    holder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            if (item.getAlbumDetail().getMediaDTOs().size() < item.getTotalMediaCount()) {
                                double lastVisible = holder.layoutManager.findLastVisibleItemPosition() + 1;
                                double loadedCount = item.getAlbumDetail().getMediaDTOs().size();
                                if (lastVisible > loadedCount * 0.7 && (holder.lastLoadTime == 0 || System.currentTimeMillis() - holder.lastLoadTime > 30000)) {
                                    int remaining = item.getTotalMediaCount() - item.getAlbumDetail().getMediaDTOs().size();
                                    int limit = remaining > 10 ? 10 : remaining;
                                    int start = item.getAlbumDetail().getMediaDTOs().size() - 1;
                                    holder.lastLoadTime = System.currentTimeMillis();
                                    RequestSender.sendMoreFeedMediaRequest(item.getStatusId(), start, 2, limit);
                                }
                            }
                        }
                    });
                }
            }
        }
        // setDataToViewHolder passes its caller's showDescription here, and the nested shared-feed
        // binds pass false, so nested news rows never render the description.
        if (showDescription) {
            holder.articleDisplay.display(holder.adContainer, newsPortalInfo.getNewsDescription());
        }
        // The read-full link is shown only with the external URL option.
        if (newsPortalInfo.isExternalUrlOption()) {
            holder.readFullLayout.setVisibility(View.VISIBLE);
        } else {
            holder.readFullLayout.setVisibility(View.GONE);
        }
        // The listener is set even while the link is hidden; a hidden view receives no taps.
        holder.readFullLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newsPortalInfo.getNewsUrl()));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // Any exception from starting the view is caught here, not only a missing
                    // browser, and it is logged after the toast.
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_browser_found_to_open_this_url),
                            Toast.LENGTH_SHORT).show();
                    ShareHelper.errorLog(TAG, e.toString());
                }
            }
        });
    }

    /**
     * Pages counterpart of setFeedNewsPortalData with the same preview and link rules, but fed
     * from PagesFeedInfo and with images cached under DiskCacheStrategy.ALL, which keeps both the
     * original and the resized result.
     */
    public static void setFeedPagesData(String TAG, final HomeFeed item, NewsPortalHolder holder, final Activity activity,
            final FeedTargetIds feedTargetIds) {
        holder.contentHolder.captionText.setVisibility(View.GONE);
        holder.contentHolder.captionNormalText.setVisibility(View.GONE);
        holder.contentHolder.continueText.setVisibility(View.GONE);
        // getPagesParentDTO() must return a PagesFeedInfo for this row, or the cast throws.
        final PagesFeedInfo pagesFeedInfo = (PagesFeedInfo) item.getPagesParentDTO();
        if (item.getCustomFeedType() == 2) {
            ImageDto img = item.getAlbumDetail().getImageList().get(0);
            holder.imageFrame.setVisibility(View.VISIBLE);
            Glide.with(activity).load(img.getImageThumbUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.previewImage);
            holder.linkTypeIcon.setVisibility(View.GONE);
        } else if (item.getCustomFeedType() != 3 && item.getCustomFeedType() != 4) {
            holder.imageFrame.setVisibility(View.GONE);
            Glide.with(activity).load(Integer.valueOf(R.drawable.stk_transparent)).into(holder.previewImage);
        } else {
            holder.imageFrame.setVisibility(View.VISIBLE);
            Glide.with(activity).load(item.getAlbumDetail().getMediaDTOs().get(0).getThumbImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.previewImage);
            holder.linkTypeIcon.setVisibility(View.VISIBLE);
        }
        holder.titleText.setText(pagesFeedInfo.getPagesFeedTitle());
        holder.descriptionText.setText(pagesFeedInfo.getPagesShortDescription());
        // The canonical URL is shown while getPagesFeedUrl() is the one opened.
        if (pagesFeedInfo.isExternalUrlOption()) {
            holder.siteUrlText.setVisibility(View.VISIBLE);
            holder.siteUrlText.setText(pagesFeedInfo.getCanonicalUrl());
            holder.siteUrlText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String pagesFeedUrl = pagesFeedInfo.getPagesFeedUrl();
                    String url = !pagesFeedUrl.startsWith("http://") && !pagesFeedUrl.startsWith("https://")
                            ? "http://" + pagesFeedUrl : pagesFeedUrl;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                }
            });
        } else {
            holder.siteUrlText.setVisibility(View.GONE);
            holder.siteUrlText.setText("");
        }
        holder.shortViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RingCommentFragment.showCommentFragmentWithShowStatus(activity, item, new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
            }
        });
    }

    /**
     * Pages counterpart of setFeedNewsPortalMainData with the same image, list and paging logic
     * and DiskCacheStrategy.ALL; the description is rendered straight into descriptionText from
     * HTML instead of through an article display.
     */
    public static void setFeedPagesMainData(String TAG, final HomeFeed item, final NewsPortalMainHolder holder, final Activity activity,
            final FeedTargetIds feedTargetIds) {
        holder.contentHolder.captionText.setVisibility(View.GONE);
        holder.contentHolder.captionNormalText.setVisibility(View.GONE);
        holder.contentHolder.continueText.setVisibility(View.GONE);
        final PagesFeedInfo pagesFeedInfo = (PagesFeedInfo) item.getPagesParentDTO();
        holder.titleText.setText(pagesFeedInfo.getPagesFeedTitle());
        if (item.getCustomFeedType() == 2) {
            if (item.getAlbumDetail().getImageList().size() == 1) {
                holder.image.setVisibility(View.VISIBLE);
                holder.recyclerView.setVisibility(View.GONE);
                holder.image.setRatio(0.737864f);
                Glide.with(activity).load(item.getAlbumDetail().getImageList().get(0).getImageThumbUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.image);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewsPortalFullImageActivity.startActivity(activity, item.getAlbumDetail().getImageList(), 0);
                    }
                });
            } else {
                holder.image.setVisibility(View.GONE);
                holder.recyclerView.setVisibility(View.VISIBLE);
                if (holder.recyclerView.getAdapter() instanceof AlbumMediaAdapter
                        && ((AlbumMediaAdapter) holder.recyclerView.getAdapter()).getHomeFeed() == item) {
                    holder.lastLoadTime = 0;
                    ((AlbumMediaAdapter) holder.recyclerView.getAdapter()).setAlbumDetailWithNotify(item.getAlbumDetail());
                } else {
                    AlbumMediaAdapter adapter = new AlbumMediaAdapter(item, activity, new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
                    holder.recyclerView.setAdapter(adapter);
                    if (item.getAlbumDetail().getImageList().size() < item.getTotalMediaCount()) {
                        holder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                                if (item.getAlbumDetail().getImageList().size() < item.getTotalMediaCount()) {
                                    double lastVisible = holder.layoutManager.findLastVisibleItemPosition() + 1;
                                    double loadedCount = item.getAlbumDetail().getImageList().size();
                                    if (lastVisible > loadedCount * 0.7 && (holder.lastLoadTime == 0 || System.currentTimeMillis() - holder.lastLoadTime > 30000)) {
                                        int remaining = item.getTotalMediaCount() - item.getAlbumDetail().getImageList().size();
                                        int limit = remaining > 10 ? 10 : remaining;
                                        int start = item.getAlbumDetail().getImageList().size() - 1;
                                        holder.lastLoadTime = System.currentTimeMillis();
                                        RequestSender.sendMoreFeedImageRequest(item.getStatusId(), feedTargetIds.cursorTime, start, 2, limit);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        } else if (item.getCustomFeedType() != 3 && item.getCustomFeedType() != 4) {
            holder.image.setVisibility(View.GONE);
            holder.recyclerView.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.GONE);
            holder.recyclerView.setVisibility(View.VISIBLE);
            if (holder.recyclerView.getAdapter() instanceof AlbumMediaAdapter
                    && ((AlbumMediaAdapter) holder.recyclerView.getAdapter()).getHomeFeed() == item) {
                holder.lastLoadTime = 0;
                ((AlbumMediaAdapter) holder.recyclerView.getAdapter()).setAlbumDetailWithNotify(item.getAlbumDetail());
            } else {
                AlbumMediaAdapter adapter = new AlbumMediaAdapter(item, activity, new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
                holder.recyclerView.setAdapter(adapter);
                if (item.getAlbumDetail().getMediaDTOs().size() < item.getTotalMediaCount()) {
                    holder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            if (item.getAlbumDetail().getMediaDTOs().size() < item.getTotalMediaCount()) {
                                double lastVisible = holder.layoutManager.findLastVisibleItemPosition() + 1;
                                double loadedCount = item.getAlbumDetail().getMediaDTOs().size();
                                if (lastVisible > loadedCount * 0.7 && (holder.lastLoadTime == 0 || System.currentTimeMillis() - holder.lastLoadTime > 30000)) {
                                    int remaining = item.getTotalMediaCount() - item.getAlbumDetail().getMediaDTOs().size();
                                    int limit = remaining > 10 ? 10 : remaining;
                                    int start = item.getAlbumDetail().getMediaDTOs().size() - 1;
                                    holder.lastLoadTime = System.currentTimeMillis();
                                    RequestSender.sendMoreFeedMediaRequest(item.getStatusId(), start, 2, limit);
                                }
                            }
                        }
                    });
                }
            }
        }
        // Html.fromHtml renders the description's markup as styled text.
        holder.descriptionText.setText(Html.fromHtml(pagesFeedInfo.getPagesFeedDescription()));
        if (pagesFeedInfo.isExternalUrlOption()) {
            holder.readFullLayout.setVisibility(View.VISIBLE);
        } else {
            holder.readFullLayout.setVisibility(View.GONE);
        }
        holder.readFullLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pagesFeedInfo.getPagesFeedUrl()));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Only a missing browser is caught on this path.
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_browser_found_to_open_this_url),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Rebuilds the nested feed on every call: empties layout, inflates a holder for the item's
     * getLocalFeedTypeMain(), binds it with position 1 and no description, strips its delete icon,
     * action bar, background and padding, and then adds only its feedLayout to layout.
     */
    public static void setFeedSharedData(String TAG, HomeFeed item, RelativeLayout layout, Activity activity,
            FeedTargetIds feedTargetIds, MediaAlbumListener listener, int viewMode) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Emptying first keeps a single nested feed inside layout across rebinds.
        if (layout.getChildCount() > 0) {
            layout.removeAllViews();
        }
        FeedHolder holder = initProperViewHolder(TAG, layout, item.getLocalFeedTypeMain(), inflater);
        setDataToViewHolder(holder, item, TAG, activity, feedTargetIds, listener, viewMode, 1, false);
        holder.contentHolder.deleteIcon.setVisibility(View.GONE);
        holder.actionHolder.setlayoutVisibility(View.GONE);
        holder.contentHolder.feedLayout.setBackgroundResource(R.drawable.stk_transparent);
        holder.contentHolder.feedLayout.setPadding(0, 0, 0, 0);
        layout.addView(holder.contentHolder.feedLayout);
    }

    /**
     * Loads both thumbnails only when the total is exactly 2 and the list exists; a missing list
     * is written to the error log with the status id and type, and the tiles are left as they
     * were.
     */
    public static void setFeedTwoImageData(String TAG, final HomeFeed item, TwoImageHolder holder, final Activity activity,
            final FeedTargetIds feedTargetIds) {
        ArrayList<ImageDto> imageList = item.getAlbumDetail().getImageList();
        if (imageList == null) {
            ShareHelper.errorLog(TAG, "imageFeedNull " + item.getStatusId() + " " + item.getType());
        }
        if (item.getTotalMediaCount() == 2 && imageList != null) {
            Glide.with(activity).load(imageList.get(0).getImageThumbUrl())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.image1);
            Glide.with(activity).load(imageList.get(1).getImageThumbUrl())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.image2);
        }
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultipleImagesDetailsFeedActivity.startActivityForImages(activity, item, new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
            }
        });
    }

    /**
     * Hands the link metadata to the preview widget and sets its viral-check tap with the wall
     * owner.
     */
    public static void setFeedUrlPreviewData(String TAG, HomeFeed item, UrlPreviewHolder holder, Activity activity,
            FeedTargetIds feedTargetIds) {
        holder.urlPreview.setPreview(item.getUrlMetaDto());
        holder.urlPreview.setViralCheckClick(activity, item.getUrlMetaDto(), item.getWallOwner());
    }

    /**
     * Loads url into imageView with placeholderRes shown meanwhile. The request uses the
     * application context, so it follows the application's lifecycle rather than an activity's,
     * and on failure the placeholder itself is loaded into the view as the final image.
     */
    public static void setImageSpecial(final ImageView imageView, String url, final int placeholderRes) {
        Glide.with(App.getContext()).load(url)
                .placeholder(placeholderRes)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new GlideDrawableImageViewTarget(imageView) {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        Glide.with(App.getContext()).load(Integer.valueOf(placeholderRes)).into(imageView);
                    }

                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                    }
                });
    }

    /**
     * Fills one video tile from the media at position: thumbnail, a tap that starts the player,
     * and download controls that follow the same state rules as audio rows. The feed's privacy is
     * written into the shared MediaDTO, and its media type is set to 2 when the tile is tapped.
     */
    public static void setSingleVideoView(String TAG, final Activity activity, SingleVideoItemHolder holder, final int position, final HomeFeed item,
            final MediaAlbumListener listener, final FeedTargetIds feedTargetIds) {
        final MediaDTO media = item.getAlbumDetail().getMediaDTOs().get(position);
        String thumbImageUrlWithPrefix = media.getThumbImageUrlWithPrefix();
        media.setMediaPrivacy(item.getFeedPrivacy());
        // A null or empty thumbnail URL shows the transparent drawable directly instead of
        // starting a load.
        if (thumbImageUrlWithPrefix != null && thumbImageUrlWithPrefix.length() != 0) {
            setImageSpecial(holder.image, thumbImageUrlWithPrefix, R.drawable.stk_transparent);
        } else {
            holder.image.setImageResource(R.drawable.stk_transparent);
        }
        // Download is offered only for privacy 25, the same rule as audio rows.
        if (item.getFeedPrivacy() == 25) {
            holder.downloadLayout.setVisibility(View.VISIBLE);
        } else {
            holder.downloadLayout.setVisibility(View.GONE);
        }
        final ArrayList<MediaDTO> mediaList = item.getAlbumDetail().getMediaDTOs();
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The media type is set on the list entry at tap time, before the player starts in
                // mode 3 at this position.
                mediaList.get(position).setMediaType(2);
                RingExoPlayerActivity.startPlayer(3, activity, item, position, new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
            }
        });
        // Rows where getCustomFeedCatagoryWithRingIdOfficialCheck() is 1 hide clickableLayout and
        // skip the download setup entirely.
        if (item.getCustomFeedCatagoryWithRingIdOfficialCheck() == 1) {
            holder.clickableLayout.setVisibility(View.GONE);
        } else {
            holder.clickableLayout.setVisibility(View.VISIBLE);
            // The labels follow the audio rows: state 2 shows complete and is written back to the
            // DTO, 5 pending, 0 downloading, 1 paused, any other value error, and no record shows
            // download.
            MediaDTO offlineMedia = (MediaDTO) DownloadManager.getInstance().getOfflineMediaMap().get(media.getStreamUrl());
            if (offlineMedia != null) {
                if (offlineMedia.getDownloadState() == 2) {
                    if (media != null) {
                        media.setDownloadState(2);
                    }
                    holder.downloadIcon.setImageResource(2131232477);
                    holder.downloadText.setText(Html.fromHtml(activity.getResources().getString(R.string.download_complete)));
                } else if (offlineMedia.getDownloadState() == 5) {
                    holder.downloadIcon.setImageResource(R.drawable.iconsmind_downloading);
                    holder.downloadText.setText(Html.fromHtml(activity.getResources().getString(R.string.download_pending)));
                } else if (offlineMedia.getDownloadState() == 0) {
                    holder.downloadIcon.setImageResource(R.drawable.iconsmind_downloading);
                    holder.downloadText.setText(Html.fromHtml(activity.getResources().getString(R.string.download_downloading)));
                } else if (offlineMedia.getDownloadState() == 1) {
                    holder.downloadIcon.setImageResource(R.drawable.iconsmind_download);
                    holder.downloadText.setText(activity.getResources().getString(R.string.download_paused));
                } else {
                    holder.downloadIcon.setImageResource(R.drawable.iconsmind_download);
                    holder.downloadText.setText(activity.getResources().getString(R.string.download_error));
                }
            } else {
                holder.downloadIcon.setImageResource(R.drawable.iconsmind_download);
                holder.downloadText.setText(activity.getResources().getString(R.string.download));
            }
            // Same routing as the audio download tap, re-reading the offline map at tap time; here
            // the permission branch ends with an explicit return.
            holder.downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NetworkUtils.isConnectedToInternet(activity)) {
                        if (!PermissionUtils.check_WRITE_EXTERNAL_STORAGE_Permission(activity)) {
                            String[] permissions = new String[]{
                                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                            };
                            ActivityCompat.requestPermissions(activity, permissions, 5);
                            // Stops after asking for permission, so nothing is downloaded on this
                            // tap.
                            return;
                        }
                        MediaDTO offlineMedia = (MediaDTO) DownloadManager.getInstance().getOfflineMediaMap()
                                .get(media.getStreamUrl());
                        if (offlineMedia == null) {
                            if (UserHelper.getInstance(activity).isMySelf(media.getUtid())) {
                                DownloadManager.getInstance().addToDownloadQueue(media, activity);
                            } else {
                                FeedActions.showDownloadMenu(activity, view, media, listener, 1,
                                        new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
                            }
                        } else if (offlineMedia.getDownloadState() != 2) {
                            // States other than 5 and 0 are handled inside: 1 is queued again,
                            // anything else fetches the album list and opens menu mode 1; 5 and 0
                            // open menu mode 2.
                            if (offlineMedia.getDownloadState() != 5 && offlineMedia.getDownloadState() != 0) {
                                if (offlineMedia.getDownloadState() == 1) {
                                    DownloadManager.getInstance().addToDownloadQueue(offlineMedia, activity);
                                } else {
                                    if (listener != null) {
                                        listener.requestServerForAlbumList(offlineMedia);
                                    }
                                    FeedActions.showDownloadMenu(activity, view, offlineMedia, listener, 1,
                                            new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
                                }
                            } else {
                                FeedActions.showDownloadMenu(activity, view, offlineMedia, listener, 2,
                                        new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
                            }
                        }
                    } else {
                        ShareHelper.toastShort(activity, activity.getResources().getString(R.string.check_network));
                    }
                }
            });
            holder.addToAlbumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NetworkUtils.isConnectedToInternet(activity)) {
                        FeedActions.showMenu(activity, view, media, listener, new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
                    } else {
                        ShareHelper.toastShort(activity, activity.getResources().getString(R.string.check_network));
                    }
                }
            });
        }
    }

    /**
     * Shows the broadcaster's name with a shadow, the scheduled time, a video badge for custom
     * type 4 and the profile image. The cover tap opens an image, a video or the owner's profile
     * depending on the custom feed type.
     */
    public static void setUpcomingLiveData(final String TAG, final HomeFeed item, UpcomingLiveHolder holder, final Activity activity,
            final FeedTargetIds feedTargetIds) {
        // A radius of 1 with zero offset draws the shadow evenly around the name without shifting
        // it.
        holder.nameText.setShadowLayer(1.0f, 0.0f, 0.0f, -16777216);
        holder.nameText.setText(item.getWallOwner().getEllipsizedName());
        holder.liveTimeText.setText(DateUtils.getDate(item.getLiveDto().getLiveTime(), "dd MMM', 'hh:mm aa"));
        if (item.getCustomFeedType() == 4) {
            holder.haveVideoLayout.setVisibility(View.VISIBLE);
        } else {
            holder.haveVideoLayout.setVisibility(View.GONE);
        }
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 opens the image full screen at index 0; type 4 marks the first media as
                // type 2 and starts the player in mode 1; any other type logs the target ids and
                // opens the wall owner's main profile unless feedTargetIds.friendId already equals
                // that owner's id.
                if (item.getCustomFeedType() == 2) {
                    FullImageActivity.startActivityFromHomeFeed(activity, item, 0, new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
                } else if (item.getCustomFeedType() == 4) {
                    item.getAlbumDetail().getMediaDTOs().get(0).setMediaType(2);
                    RingExoPlayerActivity.startPlayer(1, activity, item, 0, new UserRoleDto(feedTargetIds.priority, feedTargetIds.cursorTime));
                } else {
                    ShareHelper.errorLog(TAG, feedTargetIds.toString());
                    if (feedTargetIds.friendId != item.getWallOwner().getUserTableId()) {
                        ProfileLauncher.startMainProfile(activity, item.getWallOwner().getUserTableId(), 10);
                    }
                }
            }
        });
        // The broadcaster image is loaded from the wall owner's unprefixed profile image, with
        // default_cover_image passed for the fallback.
        FeedParser.loadImageToImageView(TAG, item.getWallOwner().getProfileImageWithoutPrefix(), holder.broadcasterImage,
                R.drawable.default_cover_image);
    }

    /**
     * Binds a past or running live stream: cover image with overlay, replay or live panel,
     * location, title, viewer count and name, plus a tap that opens the matching viewer. A null
     * live DTO returns at once and leaves the holder showing its earlier content.
     */
    public static void setWasLiveData(String TAG, final HomeFeed item, final WasLiveHolder holder, final Activity activity, int mode,
            final FeedTargetIds feedTargetIds) {
        final LiveStream liveDto = item.getLiveDto();
        if (liveDto == null) {
            return;
        }
        String p600ProfileImage = item.getLiveDto().getP600ProfileImage();
        // The live DTO's own image is used when present; an empty one falls back to the wall
        // owner's image.
        String imageUrl = TextUtils.isEmpty(p600ProfileImage) ? item.getWallOwner().getP600ProfileImage() : p600ProfileImage;
        // The curtain stays hidden and the progress icon shown until the load succeeds or fails;
        // both outcomes then size the curtain to the image and show it.
        holder.curtain.setVisibility(View.GONE);
        holder.progressIcon.setVisibility(View.VISIBLE);
        holder.image.setRatio(0.935f);
        // asBitmap delivers a Bitmap for setImageBitmap, thumbnail(0.5f) shows a half-size copy
        // first, and DiskCacheStrategy.RESULT caches the transformed result on disk.
        Glide.with(activity).load(imageUrl).asBitmap()
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                    }

                    @Override
                    public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // runOnUiThread runs the block at once when already on the UI thread and
                        // posts it otherwise.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.progressIcon.setVisibility(View.GONE);
                                holder.image.setImageBitmap(resource);
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.curtain.getLayoutParams();
                                // The curtain takes the image's current width and height; if the
                                // image has not been laid out yet these are both 0.
                                params.width = holder.image.getWidth();
                                params.height = holder.image.getHeight();
                                holder.curtain.setLayoutParams(params);
                                holder.curtain.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        holder.progressIcon.setVisibility(View.GONE);
                        holder.image.setImageResource(R.drawable.stk_transparent);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.curtain.getLayoutParams();
                        params.width = holder.image.getWidth();
                        params.height = holder.image.getHeight();
                        holder.curtain.setLayoutParams(params);
                        holder.curtain.setVisibility(View.VISIBLE);
                    }
                });
        // Live type 3 shows the replay panel and type 2 the live-now panel; any other type leaves
        // both panels as an earlier bind set them.
        if (liveDto.getLiveType() == 3) {
            holder.replayPanel.setVisibility(View.VISIBLE);
            holder.livePanel.setVisibility(View.GONE);
        } else if (liveDto.getLiveType() == 2) {
            holder.replayPanel.setVisibility(View.GONE);
            holder.livePanel.setVisibility(View.VISIBLE);
        }
        // An empty location or title hides its text view, so no blank line is left in the overlay.
        if (TextUtils.isEmpty(liveDto.getLocation())) {
            holder.locationText.setVisibility(View.GONE);
        } else {
            holder.locationText.setVisibility(View.VISIBLE);
            holder.locationText.setText(liveDto.getLocation());
        }
        if (TextUtils.isEmpty(liveDto.getTtl())) {
            holder.titleText.setVisibility(View.GONE);
        } else {
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setText(liveDto.getTtl());
        }
        holder.viewerCountText.setVisibility(View.VISIBLE);
        // The viewer count is shown as plain digits with no formatting.
        holder.viewerCountText.setText("" + liveDto.getViewerCount());
        holder.nameText.setVisibility(View.VISIBLE);
        holder.nameText.setText(item.getWallOwner().getFullName());
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty stream id means a streamed live: type 3 opens the recorded stream,
                // while any other type sends a details request and opens the live viewer. Without
                // a stream id, the stream URL is played as a one-item list in the player, mode 5.
                if (item.getLiveDto().getStreamId() != null && item.getLiveDto().getStreamId().length() > 0) {
                    LiveStreamingUserDTO streamingUserDTO = new LiveStreamingUserDTO();
                    streamingUserDTO.setStreamId(item.getLiveDto().getStreamId());
                    streamingUserDTO.setVideoUrl(item.getLiveDto().getStreamUrl());
                    streamingUserDTO.setVideoDuration(item.getLiveDto().getDuration());
                    streamingUserDTO.setMediaType(item.getLiveDto().getLiveMediaType());
                    streamingUserDTO.setCountry(item.getLiveDto().getLocation());
                    streamingUserDTO.setTitle(item.getLiveDto().getTtl());
                    if (liveDto.getLiveType() == 3) {
                        LiveViewerActivity.startLiveVideoActivity(activity, streamingUserDTO);
                    } else {
                        // The details request goes out before the viewer opens, with the status
                        // id, the wall owner's id and the target priority.
                        RequestSender.sendNewsfeedDetailsRequest(item.getStatusId(), item.getWallOwner().getUserTableId(), feedTargetIds.priority);
                        StreamViewingParams params = new StreamViewingParams();
                        params.setLiveStreamingUserDTO(streamingUserDTO);
                        LiveViewerActivity.startLiveStreamingViewerActivity(activity, params, null);
                    }
                } else {
                    MediaDTO mediaDTO = new MediaDTO();
                    mediaDTO.setMediaType(item.getLiveDto().getLiveMediaType());
                    mediaDTO.setStreamUrl(item.getLiveDto().getStreamUrl());
                    // The duration is divided by 1000, so 90000 becomes 90.
                    mediaDTO.setDuration(item.getLiveDto().getDuration() / 1000L);
                    mediaDTO.setTitle(item.getLiveDto().getTtl());
                    ArrayList<MediaDTO> mediaList = new ArrayList<>();
                    mediaList.add(mediaDTO);
                    RingExoPlayerActivity.startPlayer(5, activity, item.getPostOwner().getUserTableId(), "", mediaList, 0, 1,
                            mediaDTO.getMediaType(), 0, 0, mediaDTO.getMediaPrivacy());
                }
            }
        });
    }

    /**
     * Reuses the static callback manager in AppUtils. When none exists, one is created and
     * stored there, so later shares reuse it. contentId and mediaType are passed through to the
     * share setup.
     */
    public static void shareOnFacebook(String title, String url, String contentId, int mediaType, Activity activity) {
        // The share content carries only a title and the parsed URL.
        ShareLinkContent content = new ShareLinkContent.Builder().setContentTitle("" + title).setContentUrl(Uri.parse(url))
                .build();
        CallbackManager callbackManager = AppUtils.facebookCallbackManager;
        if (callbackManager != null) {
            AppUtils.initFacebookSDK(activity, callbackManager, contentId, mediaType).show(content);
        } else {
            AppUtils.initFacebookSDK(activity, AppUtils.facebookCallbackManager = CallbackManager.Factory.create(),
                    contentId, mediaType).show(content);
        }
    }

    /**
     * Shows a long toast and catches any exception from making or showing it, so a failure here
     * cannot break the tap that called it.
     */
    public static void toast(Activity activity, String message) {
        try {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }

}
