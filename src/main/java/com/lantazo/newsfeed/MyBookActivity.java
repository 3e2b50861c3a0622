/*
 * Composes, re-shares and edits news feed posts on one screen, with the behavior chosen by the
 * integer mode read from the launching intent. The modes cover a new post on one's own wall,
 * another profile's wall or a group, re-sharing a feed, sharing one media item, and editing an
 * existing post. The header row of MultipleShareMediaAdapter holds the status editor, and
 * mediaList, which is shared with that adapter, holds the media gathered from share intents,
 * gallery, camera and picker results. Posting either sends a request through RequestSender,
 * keeping its packet id in pendingRequestId, or hands the media to ImageUploaderService. Edits are
 * first compared field by field against the original feed in submitEdit, so that only changes are
 * sent. Server responses for the registered action codes arrive in onReceivedMessage and are
 * applied on the UI thread, usually by finishing the activity.
 */
package com.lantazo.newsfeed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.baseclasses.Profile;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.customview.utils.TextViewUtils;
import com.lantazo.live.services.model.LiveScheduleDateDto;
import com.lantazo.live.ui.activity.CreateLiveScheduleActivity;
import com.lantazo.live.ui.activity.LivePublisherActivity;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.fragments.PostOptionBottomSheetFragment;
import com.lantazo.newsfeed.fragments.PrivacyBottomSheetFragment;
import com.lantazo.newsfeed.helper.FeedMultiAutoCompleteTextView;
import com.lantazo.newsfeed.helper.FeedPostInfo;
import com.lantazo.newsfeed.helper.FriendTagInfo;
import com.lantazo.newsfeed.helper.GeoPoint;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.helper.MoodDTO;
import com.lantazo.newsfeed.helper.PasteListener;
import com.lantazo.newsfeed.helper.PrivacyDTO;
import com.lantazo.newsfeed.helper.StatusAndTaggedFriendsDto;
import com.lantazo.newsfeed.helper.UploadingAudioItem;
import com.lantazo.newsfeed.helper.UploadingMedia;
import com.lantazo.newsfeed.helper.UploadingVideoDto;
import com.lantazo.newsfeed.likecomment.LikeCommentUtils;
import com.lantazo.newsfeed.videoupload.VideoUploadActivity;
import com.lantazo.photolab.CustomViews.CustomNumberPickerView;
import com.lantazo.ring.App;
import com.lantazo.ring.ImageUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.SplashScreen;
import com.lantazo.ring.link.LinkLoadListener;
import com.lantazo.ring.link.LinkPreviewDto;
import com.lantazo.ring.link.PageUrlUtil;
import com.lantazo.ring.link.UrlUtils;
import com.lantazo.ring.profile.ui.CustomImageGalleryActivityForFeed;
import com.lantazo.ring.profile.ui.UserProfileMediaAlbumListActivity;
import com.lantazo.ring.ui.adapters.TagSuggestion;
import com.lantazo.ring.ui.group.AddFriendToAdminActivity;
import com.lantazo.ring.ui.group.CircleParentActivity;
import com.lantazo.ringagent.R;
import com.lantazo.ringidvideos.YTVideoListActivity;
import com.lantazo.ringme.AlbumDTO;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.ArrayListUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.PermissionUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.UserRoleLoader;
import com.lantazo.utils.ringplacepicker.PlaceResult;
import com.lantazo.utils.ringplacepicker.RingPlacePicker;
import com.lantazo.widgets.MediaTagAutoCompleteTextView;

import app.chat.ChatUtils;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity implements PacketListener to receive server packets and View.OnClickListener for
 * every toolbar and bottom-list button. ServerCallListener tells it when a tag search starts, and
 * the two bottom-sheet listener interfaces deliver the post-target choice and the privacy choice
 * back here.
 */
@TargetApi(11)
public class MyBookActivity extends BaseToolbarActivity implements PacketListener, View.OnClickListener,
        MediaTagAutoCompleteTextView.ServerCallListener, PostOptionBottomSheetFragment.PostOptionListener, PrivacyBottomSheetFragment.PrivacyListener {
    /**
     * Preference key that savePrivacyPreference writes the privacy id under. Only populateEditFeed
     * calls it, so it is written only in the edit flow.
     */
    private static String PRIVACY_PREF_KEY = "privacy_pref";
    protected LinearLayout bottomLayoutList, bottomLayout;
    private RelativeLayout photoLayout, videoLayout, youtubeLayout;
    private LinearLayout hiddenLayer;
    private RelativeLayout tagFriendLayout, locationLayout, emotionLayout, scheduleLayout, goLiveLayout;
    private RelativeLayout emoticonFooter;
    /**
     * Set in onCreate when the intent action is ACTION_SEND or ACTION_SEND_MULTIPLE. When true,
     * the post button opens the post-option sheet (own timeline, friend's timeline or chat)
     * instead of posting at once.
     */
    private boolean isShareIntent = false;

    /**
     * Read from "lngCrclId" only in mode 2. A value of 0 or less turns the launch back into mode
     * 0. The group response handler also compares this id before acting.
     */
    private long groupId;
    protected FeedMultiAutoCompleteTextView statusEditText;
    private RecyclerView shareImagesRecycler;
    private MultipleShareMediaAdapter adapter;
    private Context context;
    /**
     * Attached media, passed by reference into MultipleShareMediaAdapter, so every change here
     * must be followed by an adapter notify to show up. It is created in onCreate before
     * setupActionBar, because bindViews may prefill it in mode 4.
     * getAvailableSizeOfImagesToBeAdded caps it at 30, and checkIfPossible keeps it to one media
     * type.
     */
    private ArrayList<UploadingMedia> mediaList;
    protected ArrayList<UploadingAudioItem> audioDtos;
    /**
     * Accumulates the key/path pairs returned by the gallery results (request 1111, and 1112 with
     * source 1) and is passed to ImageUploaderService with the upload. It stays null until the
     * first such result arrives.
     */
    private HashMap<String, String> imagePathIds;
    public AlbumDTO albumDto;
    private ImageButton cameraButton, galleryButton, photolabButton, closeButton, videoButton, youtubeButton, locationButton, emotionButton, scheduleButton, goLiveButton, friendTagButton;
    private TextView postButton;
    private ImageView postTimeButton;
    private TextView titleView;
    private LinearLayout backLayout;
    private LinearLayout progressLayout;
    /**
     * Launch mode taken from the "extIntWork" extra. The start helpers use 0 for own posts, 2 for
     * groups, 3 for re-sharing a feed, 4 for a single media item and 5 for editing. Modes 1 and 6
     * read an "ownerDto" profile. onCreate drops back to 0 whenever the extras a mode needs are
     * missing, and friendsTimeLineButtonClicked can change it later.
     */
    public int mode = 0;
    /**
     * One-shot 3-second timer started after each send; when it finishes it re-enables the post
     * button. Response handlers call onFinish then cancel, so the button comes back at once when
     * the server answers first.
     */
    private CountDownTimer submitTimer;
    /**
     * Created only in mode 5 while the full feed details are requested. If 15 seconds pass without
     * the details response, the user is told and the activity finishes. populateEditFeed cancels
     * it.
     */
    private CountDownTimer fetchTimer;
    /**
     * Client packet id returned by sendPostStatusRequest. The 177/191 response handler parses the
     * returned feed only when the packet's client id equals this value. A failed send sets it to
     * "", so a later response cannot match it.
     */
    private String pendingRequestId;
    protected View.OnClickListener hideEmoticonListener, privacyClickListener;
    /**
     * Place name text shown in the editor, where "" means no location. It is set by
     * setLocationText, cleared by the location options dialog, and compared against the feed's old
     * location name in submitEdit.
     */
    private String location = "";
    /**
     * Coordinates from the place picker. Both submit paths send them only when location text is
     * also non-empty.
     */
    private LatLng latLng = null;
    /**
     * Post expiry value. It defaults to the "pref_def_feed_exp_tm" preference (0 if unset), is
     * taken from the feed in edit mode, and is changed by showPostTimePicker, which turns any
     * picker value above 30 into 0.
     */
    int validity = 0;
    /**
     * Action codes this activity registers for in onCreate and unregisters in onDestroy. Each one
     * has its own case in onReceivedMessage.
     */
    private int[] ignoredActionCodes = new int[]{177, 178, 191, 274, 256, 280, 352, 114};
    private Toolbar actionBarView;

    /**
     * Owner of the target wall in modes 1 and 6; null otherwise, or when the owner fails the
     * mode's checks. It is handed to the adapter and to the post request.
     */
    public Profile profile = null;
    private String groupName = "";
    /**
     * Display form of groupName for the action bar title, built in onCreate. Names longer than 10
     * characters are cut to 8 characters plus "...".
     */
    private String shortGroupName = "";
    private MoodDTO mood = null;
    private LiveScheduleDateDto liveSchedule = null;
    /**
     * URL whose link preview the header shows. It is set from the "extSLU" extra, shared text, a
     * typed or pasted URL, or the YouTube picker result. Closing the preview sets it to null and
     * records it in dismissedUrls.
     */
    private String pendingUrl;
    /**
     * Loaded preview, accepted only when its main URL equals pendingUrl and that URL has not been
     * dismissed. A non-null, non-empty preview is turned into a UrlMeta in sendStatus and
     * submitEdit.
     */
    private LinkPreviewDto linkPreview;
    /**
     * URLs whose preview the user closed. The text watcher, paste listener and preview callbacks
     * all skip these for the rest of this activity instance.
     */
    private Set<String> dismissedUrls;
    /**
     * Editable that backs the status editor (handed over through setAll). Every submit path builds
     * its StatusAndTaggedFriendsDto from it.
     */
    protected Editable statusText;
    /**
     * Feed being re-shared (mode 3) or edited (mode 5). In edit mode the full copy from the
     * details response replaces it, and it is set to null once an edit succeeds.
     */
    public HomeFeed feed = null;
    /**
     * Gates showBottomListLayer and whether the hidden layer is clickable. It starts false and
     * only becomes true when a friend's timeline is chosen from the post-option sheet.
     */
    public boolean outsideClickEnabled = false;
    /**
     * Actor the post is made as: the user (current role 0) or a page (current role 1 with the page
     * id). Its initial value comes from the intent, and resolveRole replaces it after mode and
     * privacy are known.
     */
    public UserRoleDto userRole = new UserRoleDto();
    private TextWatcher textWatcher;
    /**
     * Album id to album maps that stop updateAlbumList from listing the same album twice.
     */
    private Map<String, AlbumDTO> audioAlbumMap, videoAlbumMap;
    protected ArrayList<AlbumDTO> audioAlbums, videoAlbums;
    protected ArrayList<UploadingVideoDto> videoDtos;
    /**
     * Media item shared in mode 4. A media type of 1 is handled as audio, and any other value as
     * video.
     */
    public MediaDTO singleMedia = null;
    /**
     * Current tag selection. It is replaced by the friend picker result, extended by the tag list
     * response, and cleared when public privacy is picked while the user has pages.
     */
    private ArrayList<FriendTagInfo> taggedFriends;
    /**
     * Tags keyed by user table id, in insertion order. In edit mode it is filled with the feed's
     * existing tags in populateEditFeed and by the tag list response, and submitEdit uses it as
     * the tag list before editing.
     */
    private LinkedHashMap<Long, FriendTagInfo> taggedFriendMap;

    /**
     * Whether the user has any page, computed once in onCreate. It affects tag and live button
     * visibility under public privacy.
     */
    boolean hasPage = false;

    /**
     * True when the role loaded from the intent has current role 1; it is passed to the adapter.
     */
    boolean isPageRole = false;
    /**
     * Key sequence of the most recent tag search. Search result packets whose search parameter
     * differs from it are ignored.
     */
    private String searchSequence = "";
    /**
     * Reset when each new search starts; processSequence decides whether a result chunk for the
     * current search is taken.
     */
    private SequenceTracker sequenceProcessor = new SequenceTracker();
    /**
     * Suggestions gathered for the current search. The list is cleared when a search starts and
     * grows with each accepted result chunk.
     */
    private ArrayList<TagSuggestion> tagSearchList = new ArrayList<>();

    /**
     * Current privacy choice. The bottom-sheet callbacks set id 25 for public, 15 for friends only
     * and 1 for only me. Modes 1, 2 and 6 and the edit flow set it from their own rules.
     */
    PrivacyDTO privacy;

    private void initSessionState() {

    }

    /**
     * Finds the emoticon footer and starts it hidden. hideEmoticonLayoutIfShown reads
     * emoticonFooter, so this must run before any back press; setupActionBar calls it right after
     * bindViews.
     */
    private void setupEmoticonFooter() {
        emoticonFooter = (RelativeLayout) findViewById(R.id.book_footer_for_emoticons);
        emoticonFooter.setVisibility(View.GONE);
    }

    /**
     * Looks up the bottom-list rows and buttons and wires their clicks. It then starts the
     * per-mode preparation: mode 5 requests the feed details, and mode 4 fills mediaList from the
     * shared media. It runs from setupActionBar, after onCreate has set progressLayout, mediaList
     * and feed, all of which it depends on.
     */
    private void bindViews() {
        hiddenLayer = (LinearLayout) findViewById(R.id.hidden_layer);
        hiddenLayer.setOnClickListener(this);
        bottomLayoutList = (LinearLayout) findViewById(R.id.bottom_layout_list);

        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);

        photoLayout = (RelativeLayout) findViewById(R.id.relative_update_feed_photo);
        videoLayout = (RelativeLayout) findViewById(R.id.relative_update_feed_video);
        youtubeLayout = (RelativeLayout) findViewById(R.id.relative_update_feed_youtube);

        tagFriendLayout = (RelativeLayout) findViewById(R.id.relative_update_feed_tag_friend);
        locationLayout = (RelativeLayout) findViewById(R.id.relative_update_feed_location);
        emotionLayout = (RelativeLayout) findViewById(R.id.relative_update_feed_emotion);

        scheduleLayout = (RelativeLayout) findViewById(R.id.relative_update_feed_schedule);
        goLiveLayout = (RelativeLayout) findViewById(R.id.relative_update_feed_go_live);

        cameraButton = (ImageButton) findViewById(R.id.status_camera_btn);
        galleryButton = (ImageButton) findViewById(R.id.status_gallery_btn);
        photolabButton = (ImageButton) findViewById(R.id.status_photolab_btn);

        locationButton = (ImageButton) findViewById(R.id.status_location_btn);
        emotionButton = (ImageButton) findViewById(R.id.status_emotion_btn);
        friendTagButton = (ImageButton) findViewById(R.id.status_friend_tag_btn);
        scheduleButton = (ImageButton) findViewById(R.id.status_schedule_btn);

        videoButton = (ImageButton) findViewById(R.id.status_video_btn);
        youtubeButton = (ImageButton) findViewById(R.id.status_youtube_btn);
        goLiveButton = (ImageButton) findViewById(R.id.status_golive_btn);

        closeButton = (ImageButton) findViewById(R.id.bookEmoCrossIV);
        closeButton.setOnClickListener(this);

        // each row layout forwards its click to the matching button
        photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraButton.performClick();
            }
        });
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoButton.performClick();
            }
        });
        youtubeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                youtubeButton.performClick();
            }
        });

        tagFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                friendTagButton.performClick();
            }
        });
        goLiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goLiveButton.performClick();
            }
        });
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationButton.performClick();
            }
        });
        emotionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emotionButton.performClick();
            }
        });
        scheduleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleButton.performClick();
            }
        });

        // scheduleButton is left unwired here; updateButtonsForMode attaches its listener only
        // when it makes the button visible.
        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        photolabButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        youtubeButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        emotionButton.setOnClickListener(this);
        friendTagButton.setOnClickListener(this);
        goLiveButton.setOnClickListener(this);

        // Edit mode shows the progress overlay and asks the server for the feed's full details,
        // addressed by status id, wall owner and role id. The reply is handled in the 114 case of
        // onReceivedMessage.
        if (mode == 5) {
            progressLayout.setVisibility(View.VISIBLE);
            RequestSender.sendNewsfeedDetailsRequest(feed.getStatusId(), feed.getWallOwner().getUserTableId(), userRole.getRoleId());
            // 15000 ms overall with 1000 ms ticks. Ticks do nothing; only the end matters.
            fetchTimer = new CountDownTimer(15000L, 1000L) {

                @Override
                public void onTick(long arg0) {

                }

                @Override
                public void onFinish() {
                    toast(getString(R.string.edit_post_details_fetch));
                    finish();
                }
            };
            fetchTimer.start();
        } else if (mode == 4) {
            prefillEditedMedia();
        }
    }

    /**
     * Returns true only when the footer was visible, after hiding it and showing the emotion
     * button again. It returns false and changes nothing otherwise.
     */
    protected boolean hideEmoticonLayoutIfShown() {
        if (emoticonFooter.getVisibility() == View.VISIBLE) {
            emoticonFooter.setVisibility(View.GONE);
            emotionButton.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Sends a single ACTION_DOWN key event with the given code into the status editor; the close
     * button uses it with KEYCODE_DEL to delete one character. statusEditText is assigned in
     * setStatusUserInfoHolder, so this needs the header to have been bound.
     */
    private void dispatchKey(int deleteKeyCode) {
        statusEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, deleteKeyCode));
        ShareHelper.debugLog("MyBookActivity", "KeyPressed");
    }

    /**
     * Turns the media of the item being shared or edited into uploading items marked not editable,
     * so the user cannot change them. Mode 4 adds one item, audio when the media type is 1 and
     * video otherwise. Mode 5 converts the feed album's images, audio or videos according to the
     * custom feed type (2, 3 or 4) and records the album id and name in albumDto.
     */
    private void prefillEditedMedia() {
        if (mode == 4) {
            if (singleMedia != null) {
                if (singleMedia.getMediaType() == 1) {
                    //Audio
                    mediaList.add(UploadingAudioItem.getUploadingAudioDtoFromMediaDto(singleMedia));
                    // get(0) is the item just added, since mediaList is still empty when mode 4
                    // reaches this point from bindViews.
                    mediaList.get(0).setEditable(false);

                } else {
                    mediaList.add(UploadingVideoDto.getUploadingVideoDtoFromMediaDto(singleMedia));
                    mediaList.get(0).setEditable(false);
                }
            }
        } else if (mode == 5) {
            if (feed.getCustomFeedType() == 2) {
                //image media
                if (feed.getAlbumDetail().getImageList() != null) {
                    for (ImageDto temp : feed.getAlbumDetail().getImageList()) {
                        UploadingMedia uploadingImageDto = UploadingImageDto.getUploadingImageDtoFromImageDto(temp);
                        uploadingImageDto.setEditable(false);
                        mediaList.add(uploadingImageDto);
                    }
                    albumDto = new AlbumDTO();
                    albumDto.setAlbId(feed.getAlbumDetail().getAlbumId());
                    albumDto.setAlbn(feed.getAlbumDetail().getAlbumName());
                }
            } else if (feed.getCustomFeedType() == 3) {
                if (feed.getAlbumDetail().getMediaDTOs() != null) {
                    //audio media
                    for (MediaDTO temp : feed.getAlbumDetail().getMediaDTOs()) {
                        UploadingMedia uploadingAudioDto = UploadingAudioItem.getUploadingAudioDtoFromMediaDto(temp);
                        uploadingAudioDto.setEditable(false);
                        mediaList.add(uploadingAudioDto);
                    }
                    albumDto = new AlbumDTO();
                    albumDto.setAlbId(feed.getAlbumDetail().getAlbumId());
                    albumDto.setAlbn(feed.getAlbumDetail().getAlbumName());
                }
            } else if (feed.getCustomFeedType() == 4) {
                if (feed.getAlbumDetail().getMediaDTOs() != null) {
                    //video media
                    for (MediaDTO temp : feed.getAlbumDetail().getMediaDTOs()) {
                        UploadingMedia uploadingVideoDto = UploadingVideoDto.getUploadingVideoDtoFromMediaDto(temp);
                        uploadingVideoDto.setEditable(false);
                        mediaList.add(uploadingVideoDto);
                    }
                    albumDto = new AlbumDTO();
                    albumDto.setAlbId(feed.getAlbumDetail().getAlbumId());
                    albumDto.setAlbn(feed.getAlbumDetail().getAlbumName());
                }
            }
        }
    }

    /**
     * Compares the edited state with the original feed and fills a FeedPostInfo that carries only
     * the differences; unchanged parts are nulled or zeroed. With fromCanEdit true it only answers
     * whether there is a non-empty change (used by canSubmit for the discard prompt) and sends
     * nothing. With fromCanEdit false it shows a message and returns false when nothing changed or
     * the post would become empty. Otherwise it sends the edit, disables the post button, starts
     * submitTimer and returns false.
     */
    private boolean submitEdit(boolean fromCanEdit) {
        if (feed == null) {
            return false;
        }
        // In this method the status id goes into info.message, the wall owner type into
        // info.feedType, and later the location text into info.feedId.
        FeedPostInfo info = new FeedPostInfo();
        info.feedType = feed.getWallOwnerType();
        info.message = feed.getStatusId();


        StatusAndTaggedFriendsDto oldStat = feed.getStatusAndTaggedFriendsDto();
        String oldLocation = feed.getNamedLocation() == null ? null : feed.getNamedLocation().getLocationName();

        int oldPrivacy = feed.getFeedPrivacy();

        int oldValidity = feed.getValidity();

        // Copies the map's values in insertion order. In edit mode the map holds the feed's tags
        // from populateEditFeed plus any from the tag list response, so this is the tag list
        // before editing, not the current selection.
        ArrayList<FriendTagInfo> newTagUsers = new ArrayList<>();
        FriendTagInfo tagDto;
        Iterator<Map.Entry<Long, FriendTagInfo>> iterator = taggedFriendMap.entrySet().iterator();
        while (iterator.hasNext()) {
            tagDto = iterator.next().getValue();
            newTagUsers.add(tagDto);
        }
        MoodDTO oldMood = null;

        if (feed.getMoods() != null && feed.getMoods().size() > 0) {
            oldMood = feed.getMoods().get(0);
        }


        // The status parsed from the editor text goes into info.privacy, and the location text
        // into info.feedId. Both are set to null further down when they match the original.
        info.privacy = StatusAndTaggedFriendsDto.getStatusAndTaggedFriendsDto(statusText);
        info.feedId = location;
        info.groupIds = null;
        info.pageIds = null;
        info.friendIds = null;

        boolean ifStatusNotChanged = false, isStatusEmpty = false, ifLocationNotChanged = false,
                isLocationEmpty = false, ifMoodNotChanged = false, isMoodEmpty = false,
                ifTaggingNotChanged = false, ifPrivacyNotChanged = false, ifValidityNotChanged = false,
                ifMediaListNotChanged = false, hasLinkMeta = false;

        LiveScheduleDateDto oldSchedule = null;
        if (feed.isLiveFeed()) {
            oldSchedule = new LiveScheduleDateDto();
            oldSchedule.setUtcTime(feed.getLiveDto().getLiveTime());
            info.setOldLiveTimeDto(oldSchedule);
        }
        // True when neither side has a schedule, or both have one with the same UTC time. Example:
        // old time 1000 and new time 1000 gives true; an old schedule with liveSchedule null gives
        // false.
        boolean ifLiveDateNotChanged = oldSchedule == null && liveSchedule == null ||
                (oldSchedule != null && liveSchedule != null) && oldSchedule.getUtcTime() == liveSchedule.getUtcTime();
        if (liveSchedule != null) {
            info.liveSchedule = liveSchedule;
        }


        // friendIds is left null when there are no tags and otherwise lists every currently tagged
        // user.
        if (taggedFriends.size() > 0) {
            info.friendIds = new ArrayList<>();
        }
        for (FriendTagInfo friend : taggedFriends) {
            info.friendIds.add(friend.getUserTableId());
        }

        if (latLng == null) {
            info.location = null;
        } else {
            info.location = new GeoPoint(latLng.latitude, latLng.longitude);
        }

        info.tagIds = null;

        // info.pageSize carries the privacy int chosen in the adapter; 0 means unchanged. Example:
        // old privacy 15 and new 15 sends 0 and flags unchanged; new 25 sends 25.
        info.pageSize = adapter.getPrivecyInfoInt();
        if (oldPrivacy == info.pageSize) {
            info.pageSize = 0;
            ifPrivacyNotChanged = true;
        }

        // Without an old status, an empty new status is unchanged and empty, and a non-empty one
        // is sent. With an old status, a differing new one is sent (and flagged empty if blank).
        // An equal one is nulled, and its emptiness is taken from the old status.
        if (oldStat == null) {
            if (info.privacy == null || info.privacy.isEmpty()) {
                info.privacy = null;

                ifStatusNotChanged = true;
                isStatusEmpty = true;
            }

        } else {
            if (!oldStat.checkIsEqual(info.privacy)) {
                if (info.privacy.isEmpty()) {
                    isStatusEmpty = true;
                }
            } else {
                info.privacy = null;
                ifStatusNotChanged = true;
                isStatusEmpty = oldStat.isEmpty();
            }
        }


        // A null location name (info.feedId) means the location is unchanged. The old name is trimmed before the
        // comparison; the new one is not.
        if (oldLocation == null) {
            if (info.feedId == null || info.feedId.length() == 0) {
                ifLocationNotChanged = true;
                isLocationEmpty = true;
                info.feedId = null;
            }

        } else {
            if (oldLocation.trim().equals(info.feedId)) {
                ifLocationNotChanged = true;
                info.feedId = null;
            } else if (info.feedId == null || info.feedId.length() == 0) {
                isLocationEmpty = true;
            }
        }


        // Mood changes are sent through info.tagIds. A new or different mood sends a one-element
        // list with its id. Removing the mood sends an empty list and marks the mood as empty.
        // Keeping the same mood, or having none before and after, leaves tagIds null.
        if (oldMood == null) {
            if (mood != null) {
                info.tagIds = new ArrayList<>();
                info.tagIds.add(mood.getId());
            } else {
                ifMoodNotChanged = true;
                isMoodEmpty = true;
            }
        } else {
            if (mood != null) {
                if (oldMood.getId() != mood.getId()) {
                    info.tagIds = new ArrayList<>();
                    info.tagIds.add(mood.getId());
                } else {
                    ifMoodNotChanged = true;
                }
            } else {
                info.tagIds = new ArrayList<>();
                isMoodEmpty = true;
            }

        }


        // An unchanged validity sends 0 in info.pageIndex; a changed one sends the new value.
        // Example: old 7 and new 14 sends 14.
        if (oldValidity == validity) {
            ifValidityNotChanged = true;
            info.pageIndex = 0;
        } else {
            info.pageIndex = validity;
        }


        // Tag changes are split into added ids (info.groupIds) and removed ids (info.pageIds).
        // With no earlier tags, every current tag is an addition. With no current tags, every
        // earlier tag is a removal. When both sides have tags, the two id sets are diffed below.
        if (newTagUsers.size() == 0) {

            if (taggedFriends == null || taggedFriends.size() == 0) {
                ifTaggingNotChanged = true;
                info.groupIds = null;
                info.pageIds = null;
            } else {
                info.groupIds = new ArrayList<>();
                info.pageIds = null;
                for (FriendTagInfo tempdto : taggedFriends) {
                    info.groupIds.add(tempdto.getUserTableId());
                }
            }

        } else {
            if (taggedFriends == null || taggedFriends.size() == 0) {

                info.groupIds = null;
                info.pageIds = new ArrayList<>();
                for (FriendTagInfo tempdto1 : newTagUsers) {
                    info.pageIds.add(tempdto1.getUserTableId());
                }
            } else {
                info.groupIds = new ArrayList<>();
                info.pageIds = new ArrayList<>();

                // oldSet starts with the earlier ids from newTagUsers, and newSet holds the
                // current ids from taggedFriends. Each current id found in oldSet is taken out of
                // it, and the rest go to groupIds, so what is left in oldSet are the removed ids.
                // Example: earlier {1, 2} and current {2, 3} gives groupIds [3] and pageIds [1].
                LinkedHashSet<Long> oldSet = new LinkedHashSet<>();
                LinkedHashSet<Long> newSet = new LinkedHashSet<>();

                for (FriendTagInfo dto : newTagUsers)
                    oldSet.add(dto.getUserTableId());

                for (FriendTagInfo dto : taggedFriends) {
                    newSet.add(dto.getUserTableId());
                }

                for (Long tempUtid : newSet) {
                    if (oldSet.contains(tempUtid))
                        oldSet.remove(tempUtid);
                    else {
                        info.groupIds.add(tempUtid);
                    }

                }

                for (Long tempUtid : oldSet) {
                    info.pageIds.add(tempUtid);
                }

                ShareHelper.debugLog("MyBookActivity", "addSize " + info.groupIds.size() + " remvSize " + info.pageIds.size());


                // Identical sets produce no additions and no removals, so tagging counts as
                // unchanged and both lists are nulled.
                if (info.groupIds.size() == 0 && info.pageIds.size() == 0) {
                    ifTaggingNotChanged = true;
                    info.groupIds = null;
                    info.pageIds = null;
                }
            }
        }
        // Tag count after the edit: the feed's total (0 if the feed has no tag list), plus
        // additions, minus removals. Example: total 5, one added and two removed gives 4. The
        // empty-post check and the link-status rule below use it.
        int newTotalTaggedFriendCount = feed.getFriendTags() == null ? 0 : feed.getTotalTaggedFriendCount();
        newTotalTaggedFriendCount += info.groupIds == null ? 0 : info.groupIds.size();
        newTotalTaggedFriendCount -= info.pageIds == null ? 0 : info.pageIds.size();
        ShareHelper.debugLog("MyBookActivity", "addSize " + info.groupIds + " remvSize " + info.pageIds + " newTotalTaggedFriendCount " + newTotalTaggedFriendCount);

        // Any loaded preview counts as a change (hasLinkMeta) and is sent as UrlMeta, with null
        // title, description, site URL or image URL sent as "".
        if (linkPreview != null && !linkPreview.isNull()) {
            UrlMeta meta = new UrlMeta();
            meta.setMainUrl(linkPreview.getMainUrl());
            meta.setLinkType(linkPreview.getLinkType());
            if (linkPreview.getTitle() == null) {
                meta.setTitle("");
            } else {
                meta.setTitle(linkPreview.getTitle());
            }

            if (linkPreview.getDescription() == null) {
                meta.setDescription("");
            } else {
                meta.setDescription(linkPreview.getDescription());
            }

            if (linkPreview.getCannonicalUrl() == null) {
                meta.setSiteUrl("");
            } else {
                meta.setSiteUrl(linkPreview.getCannonicalUrl());
            }

            if (linkPreview.getImageUrl() == null || linkPreview.getImageUrl().length() == 0) {
                meta.setImageUrl("");
            } else {
                meta.setImageUrl(linkPreview.getImageUrl());
            }

            // With no tags left, a status that is only the preview's URL (after trimming) is sent
            // as "", so the link is not repeated as text. info.privacy is null here when the
            // status itself was unchanged, which the null check covers.
            if (newTotalTaggedFriendCount == 0) {
                if (info.privacy != null && linkPreview.getMainUrl().equals(info.privacy.getStatus().trim())) {
                    info.privacy.setStatus("");
                }
            }

            info.source = meta;
            hasLinkMeta = true;
        }

        // Media diff against the original album. Items whose source type is not 2 are new uploads
        // and go into pendingMedia. Original items missing from the adapter list have their ids
        // put in imageUrls. Kept items with a changed caption or title put id to new text in
        // extraData. Any of these marks the media list as changed.
        ArrayList<UploadingMedia> finalMediaList = adapter.getUploadMediaDtoArrayListForEdit();
        info.pendingMedia = new ArrayList<>();
        info.imageUrls = new ArrayList<>();
        info.extraData = new LinkedHashMap<>();
        info.offset = 0;

        int newTotalMediaCount;
        // Image albums match kept items to the original images by image id, and compare captions.
        if (feed.getCustomFeedType() == 2) {//Image media
            ifMediaListNotChanged = true;

            for (UploadingMedia tempDto : finalMediaList) {
                if (tempDto.getSourceType() != 2) {
                    info.pendingMedia.add(tempDto);
                    ifMediaListNotChanged = false;
                }
            }

            boolean notAdded = true;
            for (ImageDto origDto : feed.getAlbumDetail().getImageList()) {
                notAdded = true;
                for (UploadingMedia tempDto : finalMediaList) {
                    if (tempDto.getSourceType() == 2
                            && tempDto.getMediaId().equals(origDto.getImageId())) {

                        if (tempDto.getCaption() != null && !tempDto.getCaption().equals(origDto.getCaption())) {
                            info.extraData.put(origDto.getImageId(), tempDto.getCaption());
                            ifMediaListNotChanged = false;
                        }

                        notAdded = false;
                        break;
                    }
                }

                if (notAdded) {
                    info.imageUrls.add(origDto.getImageId());
                    ifMediaListNotChanged = false;
                }

            }

            // Media count after the edit: original count, minus removed, plus new. Example: 4
            // originals with 1 removed and 2 new gives 4 - 1 + 2 = 5.
            newTotalMediaCount = feed.getAlbumDetail().getImageList().size() - info.imageUrls.size() + info.pendingMedia.size();

        } else if (feed.getCustomFeedType() == 3) {// AudioDTO media
            ifMediaListNotChanged = true;

            for (UploadingMedia tempDto : finalMediaList) {
                if (tempDto.getSourceType() != 2) {
                    info.pendingMedia.add(tempDto);
                    ifMediaListNotChanged = false;
                }
            }

            boolean notAdded = true;
            for (MediaDTO origDto : feed.getAlbumDetail().getMediaDTOs()) {
                notAdded = true;
                for (UploadingMedia tempDto : finalMediaList) {
                    // Each adapter item is cast to UploadingAudioItem, so in an audio album the
                    // list must hold audio items only; any other type throws, and nothing here
                    // catches it.
                    UploadingAudioItem newdto = (UploadingAudioItem) tempDto;
                    if (newdto.getSourceType() == 2
                            && newdto.getMediaId() == origDto.getMediaId()) {
                        if (newdto.getTitle() != null && !newdto.getTitle().equals(origDto.getTitle())) {
                            info.extraData.put(origDto.getMediaId(), newdto.getTitle());
                            ifMediaListNotChanged = false;
                        }
                        notAdded = false;
                        break;
                    }
                }

                if (notAdded) {
                    info.imageUrls.add(origDto.getMediaId());
                    ifMediaListNotChanged = false;
                }

            }

            newTotalMediaCount = feed.getAlbumDetail().getMediaDTOs().size() - info.imageUrls.size() + info.pendingMedia.size();

        } else if (feed.getCustomFeedType() == 4) {// video media
            ifMediaListNotChanged = true;

            for (UploadingMedia tempDto : finalMediaList) {
                if (tempDto.getSourceType() != 2) {
                    info.pendingMedia.add(tempDto);
                    ifMediaListNotChanged = false;
                }
            }

            boolean notAdded = true;
            for (MediaDTO origDto : feed.getAlbumDetail().getMediaDTOs()) {
                notAdded = true;
                for (UploadingMedia tempDto : finalMediaList) {
                    // As in the audio branch, every adapter item must be an UploadingVideoDto for
                    // this cast to succeed.
                    UploadingVideoDto newdto = (UploadingVideoDto) tempDto;
                    if (newdto.getSourceType() == 2
                            && newdto.getMediaId() == origDto.getMediaId()) {
                        if (newdto.getTitle() != null && !newdto.getTitle().equals(origDto.getTitle())) {
                            info.extraData.put(origDto.getMediaId(), newdto.getTitle());
                            ifMediaListNotChanged = false;
                        }
                        notAdded = false;
                        break;
                    }
                }

                if (notAdded) {
                    info.imageUrls.add(origDto.getMediaId());
                    ifMediaListNotChanged = false;
                }

            }

            newTotalMediaCount = feed.getAlbumDetail().getMediaDTOs().size() - info.imageUrls.size() + info.pendingMedia.size();
        } else {
            ifMediaListNotChanged = true;
            newTotalMediaCount = 0;
        }

        // When media changed, info.offset receives the feed type and info.limit the new privacy,
        // or the old one when privacy was unchanged (pageSize 0). sendEdit sends through the
        // upload service only when offset is above 0 and there is pending media.
        if (!ifMediaListNotChanged) {
            info.offset = feed.getType();
            info.limit = info.pageSize <= 0 ? feed.getFeedPrivacy() : info.pageSize;
        }


        ShareHelper.debugLog("MyBookActivity", "ifStatusNotChanged " + ifStatusNotChanged
                + " ifLocationNotChanged " + ifLocationNotChanged
                + " ifTaggingNotChanged " + ifTaggingNotChanged
                + " ifPrivacyNotChanged " + ifPrivacyNotChanged
                + " ifValidityNotChanged " + ifValidityNotChanged
                + " ifMediaListNotChanged " + ifMediaListNotChanged
                + " newTotalMediaCount " + newTotalMediaCount);

        // Nothing changed in any field and no preview is attached: a check call stays silent, a
        // real submit shows a message, and both return false.
        if (ifLiveDateNotChanged && ifStatusNotChanged && ifLocationNotChanged && ifMoodNotChanged
                && ifTaggingNotChanged && ifPrivacyNotChanged
                && ifMediaListNotChanged && ifValidityNotChanged && !hasLinkMeta) {
            if (!fromCanEdit) {
                showMessage(getResources().getString(R.string.nothing_edited_txt));
            }
            return false;
        }
        ShareHelper.errorLog("MyBookActivity", isLocationEmpty + " " + isMoodEmpty + " " + newTotalTaggedFriendCount + " " + newTotalMediaCount + " " + isStatusEmpty + " " +
                (feed.getUrlMetaDto() == null ? "null " : feed.getUrlMetaDto().toString()));
        // Refuses an edit that would leave a post with no content: not a share, no URL meta, and
        // no location, mood, tags, media, status or schedule. A check call returns false quietly;
        // a submit also tells the user.
        if (TextUtils.isEmpty(feed.getSharedFeedId()) && feed.getUrlMetaDto() == null && isLocationEmpty && isMoodEmpty && newTotalTaggedFriendCount == 0 &&
                newTotalMediaCount == 0 && isStatusEmpty && info.liveSchedule == null) {
            if (fromCanEdit) {
                return false;
            }
            showMessage(getResources().getString(R.string.cannotEditToEmptyPost));
            return false;
        }
        // A real submit sends and locks the post button until a response arrives or submitTimer
        // ends. The return value is therefore false after sending and true only for a check call
        // that found a valid change.
        if (!fromCanEdit) {
            sendEdit(info, userRole);
            postButton.setEnabled(false);
            submitTimer.start();
        }
        return fromCanEdit;
    }

    /**
     * Edit mode goes through submitEdit with the same flag. Otherwise, with fromCanEdit true it
     * only reports whether there is anything to post; with false it checks and then sends the
     * status request.
     */
    private boolean submitNewStatus(boolean fromCanEdit) {
        ShareHelper.debugLog("MyBookActivity", "sts" + statusText);
        if (mode == 5) {
            if (fromCanEdit) {
                return submitEdit(true);
            } else {
                return submitEdit(false);
            }
        }

        StatusAndTaggedFriendsDto statusDto = StatusAndTaggedFriendsDto.getStatusAndTaggedFriendsDto(statusText);

        // Modes 3 and 4 are never stopped here, because the shared feed or media is content in
        // itself. Other modes need a status, location, loaded preview, mood, tags or schedule.
        if (statusDto.isEmpty() && location.trim().isEmpty() && mode != 3 && mode != 4 && (linkPreview == null || linkPreview.isNull()) && mood == null && (taggedFriends == null || taggedFriends.size() == 0 && liveSchedule == null)) {
            if (fromCanEdit) {
                return false;
            }
            showMessage(getResources().getString(R.string.nothingToPost));
            return false;

        }
        if (fromCanEdit) {

            return true;
        }

        // sendStatus catches its own errors and resets pendingRequestId; this catch only swallows
        // what escapes it.
        try {
            sendStatus(statusDto);
            postButton.setEnabled(false);
            submitTimer.start();
        } catch (Exception e) {
        }

        return true;
    }

    /**
     * Chooses the send path. Edits go to submitEdit. Posts without media, and mode 4 shares, go as
     * a status request. Posts with media are handed to ImageUploaderService after a memory card
     * check, and the activity then finishes. A null list from getUploadImageDtoArrayList means a
     * media title is missing: the button is re-enabled and the user is told.
     */
    private void submitPost() {
        if (mode == 5) {
            submitEdit(false);
        } else if (mediaList == null || mediaList.size() == 0 || mode == 4) {
            submitNewStatus(false);
        } else {
            if (AppUtils.checkMemoryCardAvailability()) {

                postButton.setEnabled(false);
                ArrayList<UploadingMedia> uploadDtos = adapter.getUploadImageDtoArrayList();
                if (uploadDtos == null) {
                    postButton.setEnabled(true);
                    ShareHelper.toastLong(this, getString(R.string.media_title_empty_msg));
                } else {

                    LatLng latLng1 = null;

                    // Coordinates are dropped when the location text was cleared, so a stale
                    // latLng is never sent without a name.
                    if (latLng != null && location != null && location.length() > 0) {
                        latLng1 = latLng;
                    }

                    ArrayList<Integer> moodProperList = null;
                    if (mood != null) {
                        moodProperList = new ArrayList<>();
                        moodProperList.add(mood.getId());
                    }
                    ArrayList<Long> taggedFriendList = new ArrayList<>();
                    if (taggedFriends != null && taggedFriends.size() > 0) {
                        for (FriendTagInfo tempdto : taggedFriends) {
                            taggedFriendList.add(tempdto.getUserTableId());
                        }
                    }
                    AlbumDTO albumDto = adapter.getProperAlbumInfo();
                    ImageUploaderService.startUploadService(this, StatusAndTaggedFriendsDto.getStatusAndTaggedFriendsDto(statusText), profile, groupId, groupName, location,
                            uploadDtos, imagePathIds, albumDto, 3, 1,
                            validity, latLng1, taggedFriendList, moodProperList, adapter.getPrivecyInfoInt(),
                            liveSchedule, userRole);
                    toast("Your medias are uploading, please see notification bar for more info.");
                    finish();
                }
            } else {
                FeedActions.toast(this, "Uploading photo feature require memory card availability");
            }
        }

    }

    /**
     * For any current role other than 0 (posting as a page), tagging is hidden and live is shown,
     * except in mode 3. onCreate calls this after setupActionBar has already run
     * updateButtonsForMode, so its result takes precedence.
     */
    private void updateRoleVisibility() {
        if (userRole.getUserCurrentRole() != 0) {
            friendTagButton.setVisibility(View.GONE);

            tagFriendLayout.setVisibility(View.GONE);

            if (mode != 3) {
                goLiveButton.setVisibility(View.VISIBLE);

                goLiveLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the edit screen from the full feed received in the 114 response. It hides the progress
     * overlay and cancels fetchTimer. It then rebuilds the status text, location, tags and mood,
     * fills mediaList, hides every new-media and live button, and applies the feed's privacy and
     * validity. It must run on the UI thread and after feed has been replaced by the fetched copy.
     */
    private void populateEditFeed() {
        progressLayout.setVisibility(View.GONE);
        if (fetchTimer != null) {
            fetchTimer.cancel();
        }
        galleryButton.setVisibility(View.GONE);
        photolabButton.setVisibility(View.GONE);
        // Built again from the fetched feed, since onCreate had only the copy passed in the
        // intent.
        statusText = FeedActions.prepareStatusWithOutEmoticon("MyBookActivity", feed.getStatusAndTaggedFriendsDto());
        location = feed.getNamedLocation() == null ? "" : feed.getNamedLocation().getLocationName();
        // Tags go into both taggedFriends (current selection) and taggedFriendMap (the earlier
        // list for submitEdit). Both start the same, and only the selection changes afterwards.
        if (feed.getFriendTags() != null && feed.getFriendTags().size() > 0) {
            if (taggedFriends == null) {
                taggedFriends = new ArrayList<>();
            }
            if (taggedFriendMap == null) {
                taggedFriendMap = new LinkedHashMap<>();
            }
            taggedFriends.addAll(feed.getFriendTags());
            for (FriendTagInfo friend : taggedFriends) {
                taggedFriendMap.put(friend.getUserTableId(), friend);
            }
        }
        feed.getTotalTaggedFriendCount();
        if (feed.getMoods() != null && feed.getMoods().size() > 0) {
            mood = feed.getMoods().get(0);
        }
        locationButton.setOnClickListener(this);
        emotionButton.setOnClickListener(this);
        // For wall owner type 99 tagging is hidden rather than wired.
        if (feed.getWallOwnerType() != 99) {
            friendTagButton.setOnClickListener(this);
        } else {
            friendTagButton.setVisibility(View.GONE);
            tagFriendLayout.setVisibility(View.GONE);
            if (userRole.getUserCurrentRole() == 1) {
                UserHelper.getInstance(this).getUserProfileType();
            }
        }
        prefillEditedMedia();
        goLiveButton.setVisibility(View.GONE);
        cameraButton.setVisibility(View.GONE);
        videoButton.setVisibility(View.GONE);
        youtubeButton.setVisibility(View.GONE);
        photoLayout.setVisibility(View.GONE);
        videoLayout.setVisibility(View.GONE);
        youtubeLayout.setVisibility(View.GONE);
        goLiveLayout.setVisibility(View.GONE);
        // Privacy comes from the feed, and resolveRole runs again because it depends on privacy.
        // The value is saved to preferences. The adapter receives a separate PrivacyDTO with the
        // same id.
        privacy.setPrivecyId(feed.getFeedPrivacy());
        resolveRole();
        savePrivacyPreference();
        validity = feed.getValidity();
        PrivacyDTO editPrivacy = new PrivacyDTO();
        editPrivacy.setPrivecyId(privacy.getPrivecyId());
        adapter.setPrivecyInfoToView(editPrivacy, true);
        adapter.notifyDataSetChanged();
    }

    /**
     * onReceivedMessage posts all its UI work through runOnUiThread; this wraps toasts the same
     * way.
     */
    private void toastOnUiThread(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast(message);
            }
        });
    }

    private void savePrivacyPreference() {
        PrefsManager.putInt(PRIVACY_PREF_KEY, privacy.getPrivecyId());
    }

    /**
     * Registers for server packets, then proceeds only if the user is logged in; otherwise it
     * opens the splash screen and nothing else is set up. It reads the mode and its extras,
     * falling back to mode 0 when they are unusable. It builds the adapter, toolbar and views in
     * that order, then loads any shared text, images, videos or media lists into mediaList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_mybook_activity);
        context = this;
        // Registered before the login check, matching onDestroy, which unregisters whatever path
        // was taken.
        PacketQueueProcessor.getInstance().addActionReceiveListener(ignoredActionCodes, this);
        if (UserHelper.resetSettingsIfLoggedin(getApplicationContext())) {
            hasPage = UserHelper.getInstance(MyBookActivity.this).getPageHelper().isAnyPageExist();
            dismissedUrls = new HashSet<>();
            statusText = TextViewUtils.getEditableFromString("");
            taggedFriends = new ArrayList<>();
            taggedFriendMap = new LinkedHashMap<>();
            initSessionState();
            Intent intent = getIntent();
            String action = intent.getAction();
            ShareHelper.errorLog("MyBookActivity", "action hoilo: " + action);
            if (action != null && (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_SEND_MULTIPLE))) {
                isShareIntent = true;
            } else {
                isShareIntent = false;
            }
            // Intents without "extIntWork" (such as the schedule start helper) start in mode 0.
            mode = intent.getIntExtra("extIntWork", 0);

            // Without an "extPrivacy" extra the post starts with privacy id 25.
            if (intent.hasExtra("extPrivacy")) {
                privacy = (PrivacyDTO) intent.getSerializableExtra("extPrivacy");
            } else {
                privacy = new PrivacyDTO(25);
            }

            userRole = UserRoleLoader.loadRoleIdFromIntent(userRole, intent);
            if (userRole.getUserCurrentRole() == 1) {
                isPageRole = true;
            }
            validity = PrefsManager.getInt("pref_def_feed_exp_tm", 0);

            // Mode 1 is kept only when the owner profile is a friend, and then privacy becomes 15;
            // otherwise the launch becomes a plain own post.
            if (mode == 1) {
                profile = (Profile) intent.getSerializableExtra("ownerDto");
                ShareHelper.debugLog("MyBookActivity", "friendUtid " + profile.getUserTableId());

                if (profile == null || !UserHelper.getInstance(getApplicationContext()).isFriend(profile.getUserTableId())) {
                    profile = null;
                    mode = 0;
                } else {
                    privacy.setPrivecyId(15);
                }
            } else if (mode == 2) {
                groupId = intent.getLongExtra("lngCrclId", 0L);
                groupName = intent.getStringExtra("lngCrclNm");


                // Example: a name of 12 characters becomes its first 8 plus "...", 11 characters
                // in all; a name of 10 or fewer is kept as is.
                if (groupName != null) {
                    if (groupName.length() > 10) {
                        shortGroupName = groupName.substring(0, 8);
                        shortGroupName = shortGroupName + "...";
                    } else {
                        shortGroupName = groupName;
                    }
                }
                if (groupId <= 0L || groupName == null) {
                    mode = 0;
                } else {
                    privacy.setPrivecyId(15);
                }

                ShareHelper.debugLog("MyBookActivity", "GroupId = " + groupId);
            } else if (mode == 3) {
                // A feed extra that fails to deserialize is treated as absent, which turns the
                // launch into mode 0.
                try {
                    feed = (HomeFeed) intent.getSerializableExtra("extHomefeed");
                } catch (Exception e) {
                    ShareHelper.printStackTrace("MyBookActivity", e);
                    feed = null;
                }

                if (feed == null) {
                    mode = 0;
                }
            } else if (mode == 4) {
                try {
                    singleMedia = (MediaDTO) intent.getSerializableExtra("shrdSnglMdaDto");
                } catch (Exception e) {
                    ShareHelper.printStackTrace("MyBookActivity", e);
                    singleMedia = null;
                }

                if (singleMedia == null) {
                    mode = 0;
                } else {
                    // A shared media item brings its own privacy.
                    privacy.setPrivecyId(singleMedia.getMediaPrivacy());
                }
            } else if (mode == 5) {
                try {
                    feed = (HomeFeed) intent.getSerializableExtra("extHomefeed");
                    ShareHelper.errorLog("MyBookActivity", "Feed-->" + feed.toString());
                } catch (Exception e) {
                    ShareHelper.printStackTrace("MyBookActivity", e);
                    feed = null;
                }

                // In edit mode the intent's feed seeds the status text, live schedule, privacy and
                // validity right away. The rest waits for the details response handled by
                // populateEditFeed.
                if (feed == null) {
                    mode = 0;
                } else {
                    statusText = FeedActions.prepareStatusWithOutEmoticon("MyBookActivity", feed.getStatusAndTaggedFriendsDto());
                    if (feed.isLiveFeed()) {
                        liveSchedule = new LiveScheduleDateDto();
                        liveSchedule.setUtcTime(feed.getLiveDto().getLiveTime());
                    }
                    privacy.setPrivecyId(feed.getFeedPrivacy());
                    validity = feed.getValidity();

                }
            } else if (mode == 6) {
                // Mode 6 keeps the owner only for profile type 5, type 40 or a service-type page,
                // each with privacy 25; any other type falls back to mode 0.
                profile = (Profile) intent.getSerializableExtra("ownerDto");
                if (profile.getProfileType() == 5) {
                    privacy.setPrivecyId(25);
                } else if (profile.getProfileType() == 40) {
                    privacy.setPrivecyId(25);
                } else if (BasicProfile.isServiceTypePage(profile.getProfileType())) {
                    privacy.setPrivecyId(25);
                } else {
                    profile = null;
                    mode = 0;
                }
            } else if (mode == 0) {
                // A URL passed as "extSLU" becomes both the initial status text and the pending
                // preview URL.
                if (intent.hasExtra("extSLU")) {
                    pendingUrl = intent.getStringExtra("extSLU");
                    statusText = TextViewUtils.getEditableFromString(pendingUrl);

                }
            }

            // Clears ShareHelper's static pending-share state for this launch.
            ShareHelper.pendingShare = false;
            ShareHelper.lastShareText = "";

            progressLayout = (LinearLayout) findViewById(R.id.mybook_linear_hidden_bg_progress);

            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;

            mediaList = new ArrayList<>();
            // Hides the bottom list and the emoticon footer together. It is created here but not
            // attached to a view in this activity.
            hideEmoticonListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    bottomLayoutList.setVisibility(View.GONE);
                    ShareHelper.debugLog("MyBookActivity", "hideEmoticonClickListener");
                    hideEmoticonLayoutIfShown();
                }
            };

            // Opens the privacy sheet only when the adapter allows privacy to be changed;
            // otherwise it shows a short notice.
            privacyClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (adapter.isCanChangePrivacy()) {
                        PrivacyBottomSheetFragment.showPrivacyBottomSheetFragment(MyBookActivity.this, MyBookActivity.this, hasPage);
                    } else {
                        ShareHelper.toastShort(MyBookActivity.this, getString(R.string.privacy_not_active));
                    }

                }
            };

            shareImagesRecycler = (RecyclerView) findViewById(R.id.shareMultipleImages);

            shareImagesRecycler.setLayoutManager(new LinearLayoutManager(this));
            // Runs before the adapter exists, so the role is not pushed to an adapter here but
            // passed into its constructor on the next line.
            resolveRole();
            adapter = new MultipleShareMediaAdapter(this, mediaList, userRole, hasPage, isPageRole);

            // setupActionBar also runs bindViews and updateButtonsForMode, so the button and
            // layout fields are usable only from this call on.
            setupActionBar();
            adapter.setPrivecyInfoToView(privacy, true);
            adapter.setProfile(profile);
            shareImagesRecycler.setAdapter(adapter);

            // 3000 ms total with a 3000 ms interval: one silent tick, then the post button is
            // re-enabled.
            submitTimer = new CountDownTimer(3000L, 3000L) {

                @Override
                public void onTick(long arg0) {
                }

                @Override
                public void onFinish() {
                    postButton.setEnabled(true);
                }
            };

            // Share intents and media extras are read only in mode 0; a CreateLiveScheduleActivity
            // date extra becomes the live schedule.
            if (mode == 0) {
                if (intent.hasExtra(CreateLiveScheduleActivity.EXTRA_DATE_DTO)) {
                    liveSchedule = (LiveScheduleDateDto) intent.getSerializableExtra(CreateLiveScheduleActivity.EXTRA_DATE_DTO);
                    ShareHelper.errorLog("MyBookActivity", liveSchedule.toString());
                }
                String CurrentAction = intent.getAction();
                String CurrentType = intent.getType();


                if (Intent.ACTION_SEND.equals(CurrentAction) && CurrentType != null) {
                    // While an upload service instance exists, a new share is refused and the
                    // activity closes.
                    if (ImageUploaderService.instance == null) {
                        if ("text/plain".equals(CurrentType)) {
                            handleSendText(intent); // Handle text being sent
                        } else if (CurrentType.startsWith("image/")) {
                            handleSendImage(intent); // Handle single image being sent
                        } else if (CurrentType.startsWith("video/")) {
                            Uri videoPath = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                            ArrayList<Parcelable> al = new ArrayList<>();
                            al.add(videoPath);
                            if (al.size() > 0) {
                                // The executor call is taken on SDK 11 and above, and plain
                                // execute below that.
                                if (Build.VERSION.SDK_INT >= 11) {
                                    new VideoLoadTask(al).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                                } else {
                                    new VideoLoadTask(al).execute((Void[]) null);
                                }
                            }
                        }
                    } else {
                        toast(getResources().getString(R.string.img_upload_ongoing));
                        finish();
                    }

                    hideBottomList();
                } else if (Intent.ACTION_SEND_MULTIPLE.equals(CurrentAction) && CurrentType != null) {
                    ShareHelper.errorLog("MyBookActivity", "ACTION_SEND_MULTIPLE ");
                    if (ImageUploaderService.instance == null) {
                        if (CurrentType.startsWith("image/")) {
                            ArrayList<Parcelable> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

                            if (list != null && list.size() > 0) {
                                if (Build.VERSION.SDK_INT >= 11) {
                                    new ImageLoadTask(list).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                                } else {
                                    new ImageLoadTask(list).execute((Void[]) null);
                                }
                            }

                        } else if (CurrentType.startsWith("video/")) {
                            ShareHelper.errorLog("MyBookActivity", "type " + CurrentType);
                            ArrayList<Parcelable> pickedUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                            ShareHelper.errorLog("MyBookActivity", "list " + (pickedUris == null ? 0 : pickedUris.size()));


                            if (pickedUris != null && pickedUris.size() > 0) {
                                if (Build.VERSION.SDK_INT >= 11) {
                                    new VideoLoadTask(pickedUris).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                                } else {
                                    new VideoLoadTask(pickedUris).execute((Void[]) null);
                                }
                            }
                        }
                    } else {
                        toast(getResources().getString(R.string.img_upload_ongoing));
                        finish();
                    }

                    hideBottomList();
                } else if (intent.hasExtra("extSIWUA")) {
                    ArrayList<String> intentedImageUris = intent.getStringArrayListExtra("extSIWUA");
                    if (intentedImageUris != null && intentedImageUris.size() > 0) {
                        new ImageLoadTask(2, intentedImageUris).execute();
                    }
                    hideBottomList();
                } else if (intent.hasExtra("extImgDtos")) {
                    loadImageDtos(intent, "extImgDtos");
                    adapter.notifyDataSetChanged();
                    hideBottomList();
                } else if (intent.hasExtra("extAudioDtos")) {
                    loadAudioDtos(intent, "extAudioDtos");
                    adapter.notifyDataSetChanged();
                    hideBottomList();
                } else if (intent.hasExtra("extVidDtos")) {
                    loadVideoDtos(intent, "extVidDtos");
                    adapter.notifyDataSetChanged();
                    hideBottomList();
                }
            }

            // outsideClickEnabled still has its initial false here, so the hidden layer starts
            // unclickable.
            if (!outsideClickEnabled) {
                hiddenLayer.setClickable(false);
            }

            updateRoleVisibility();

        } else {
            SplashScreen.startActivityIfNotLoggedIn(this);
        }
    }

    /**
     * Replaces mediaList with the list under key only when that list is non-empty; an empty list
     * leaves the current media in place. A missing extra makes the size call throw.
     */
    private void loadImageDtos(Intent intent, String key) {
        ArrayList<UploadingMedia> imageDtos = (ArrayList<UploadingMedia>) intent.getSerializableExtra(key);
        if (imageDtos.size() > 0) {
            mediaList.clear();
            mediaList.addAll(imageDtos);
        }
    }

    private void toast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * Code 1 comes from pickLocation and retries it once granted. Code 5 comes from the camera
     * button and opens the gallery. Code 7 starts the live publisher only when at least three
     * results came back and the first three were all granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        pickLocation();
                    } else {
                        Toast.makeText(this, getString(R.string.location_permi_denied), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
            case 5: {
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        setUpCustomImageGalleryForFeed();
                    } else {
                        Toast.makeText(this, getString(R.string.storage_permi_denied), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
            case 7: {
                try {
                    if (grantResults != null && grantResults.length >= 3) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                            LivePublisherActivity.startPublisherActivity(this);
                        } else {
                            Toast.makeText(this, App.getContext().getResources().getString(R.string.microphone_camera_andtelephone_permi_denied), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {

                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Picks the toolbar title and post-button text by mode, then binds the views, applies the
     * per-mode button rules and sets up the emoticon footer, in that order. The group title uses
     * shortGroupName, and mode 3 hides the post time button.
     */
    private void setupActionBar() {

        if (mode == 3) {
            actionBarView = setupCustomActionBar(this, getString(R.string.share_feed_txt), R.layout.update_emotion_custom_actionbar);
        } else if (mode == 4) {
            actionBarView = setupCustomActionBar(this, singleMedia.getMediaType() == 1 ? getString(R.string.share_audio_txt) : getString(R.string.share_video_txt), R.layout.update_emotion_custom_actionbar);
        } else {

            if (groupId > 0L && groupName != null) {
                actionBarView = setupCustomActionBar(this, "Update " + shortGroupName + " Feed", R.layout.update_emotion_custom_actionbar);
            } else {
                actionBarView = setupCustomActionBar(this, getString(R.string.add_status), R.layout.update_emotion_custom_actionbar);
            }
        }


        backLayout = (LinearLayout) actionBarView.findViewById(R.id.actionbar_back_selection_layout);
        postButton = (TextView) actionBarView.findViewById(R.id.post_status);
        postTimeButton = (ImageView) actionBarView.findViewById(R.id.post_time);
        if (mode == 3) {
            postTimeButton.setVisibility(View.INVISIBLE);
        } else {
            postTimeButton.setVisibility(View.VISIBLE);
        }
        postButton.setOnClickListener(this);
        postTimeButton.setOnClickListener(this);
        titleView = (TextView) actionBarView.findViewById(R.id.actionbar_title);

        if (mode == 3 || mode == 4) {
            postButton.setText(getString(R.string.share));
        } else if (mode == 1) {
            postTimeButton.setVisibility(View.VISIBLE);

            titleView.setText(getString(R.string.add_status));
        } else if (mode == 5) {
            postTimeButton.setVisibility(View.VISIBLE);

            titleView.setText(getString(R.string.edit_status));
            postButton.setText(getString(R.string.save));
        }

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        bindViews();
        updateButtonsForMode();
        setupEmoticonFooter();

    }

    /**
     * Decides who the post is made as. In edit mode, when the wall owner has profile type 5 or 40
     * and the post is the user's own, it posts as the user. With privacy 25, outside mode 6, when
     * a default page exists, it posts as that page (role 1 with the page id). In every other case
     * it posts as the user. The adapter is updated when it already exists.
     */
    private void resolveRole() {
        if (mode == 5 && feed != null && feed.getWallOwner().getProfileType() == 5 &&
                UserHelper.getInstance(MyBookActivity.this).isMySelf(feed.getPostOwner().getUserTableId())) {
            userRole = new UserRoleDto();
        } else if (mode == 5 && feed != null && feed.getWallOwner().getProfileType() == 40 &&
                UserHelper.getInstance(MyBookActivity.this).isMySelf(feed.getPostOwner().getUserTableId())) {
            userRole = new UserRoleDto();
        } else if (privacy.getPrivecyId() == 25 && UserHelper.getInstance(MyBookActivity.this).getPageHelper().isAnyPageExist() && mode != 6
                && UserHelper.getInstance(MyBookActivity.this).getPageHelper().getDefaultPage() != null) {
            userRole = new UserRoleDto(1, UserHelper.getInstance(MyBookActivity.this).getPageHelper().getDefaultPage().getUserTableId());
        } else {
            userRole = new UserRoleDto();
        }

        if (adapter != null) {
            adapter.setCurrentRole(userRole);
        }
    }

    /**
     * Returns true when leaving would lose work, so onBackPressed asks before discarding. The
     * adapter's caption is prepared first so the checks see current text. With media attached
     * outside modes 4 and 5 the answer is always true.
     */
    private boolean canSubmit() {
        adapter.prepareStatusCaption();
        if (mode == 5) {
            return submitEdit(true);
        } else if (mediaList == null || mediaList.size() == 0 || mode == 4) {
            return submitNewStatus(true);
        } else {
            return true;
        }
    }

    /**
     * Two-button dialog in which discard finishes the activity and keep only closes the dialog.
     */
    private void confirmDiscard() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    DialogUtils.showDialogWithDoubleBtn(MyBookActivity.this, getResources().getString(R.string.discard_changes), getResources().getString(R.string.back_confirmation_message)
                            , getResources().getString(R.string.discard_txt), getResources().getString(R.string.keep_txt), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finish();

                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            }, true);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Returns true while more media can be added, and shows the limit message otherwise.
     */
    public boolean ifDontExitLimitOfImage() {
        if (getAvailableSizeOfImagesToBeAdded() > 0) {
            return true;
        } else {
            toast("You can share maximum 30 photos per post.");
            return false;

        }

    }

    /**
     * Room left under the 30-item cap. Example: 12 items attached gives 18; 30 or more gives 0 or
     * less.
     */
    public int getAvailableSizeOfImagesToBeAdded() {

        return 30 - (mediaList == null ? 0 : mediaList.size());
    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(ignoredActionCodes, this);
        ShareHelper.debugLog("MyBookActivity", "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int actionID, Object packet) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Resolves the shared image URI to a file path and adds a rotated upload item with source type
     * 3 and the path as its main URL. URIs that resolve to nothing or to a missing file are only
     * logged.
     */
    private void handleSendImage(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {

            ShareHelper.debugLog("MyBookActivity", imageUri.getPath() + " " + imageUri);

            String imagFilePath = getRealPathFromURI(imageUri);
            if (imagFilePath != null && imagFilePath.length() > 0 && AppUtils.isFileExists(imagFilePath)) {

                ShareHelper.debugLog("MyBookActivity", imageUri + " " + imagFilePath);
                UploadingMedia dto = ImageUtils.getRotatedImagePathForUpload1(imagFilePath, "fd");
                if (dto != null) {
                    dto.setSourceType(3);
                    dto.setMainUrl(imagFilePath);
                    mediaList.add(dto);
                    adapter.notifyDataSetChanged();
                }

            } else {
                ShareHelper.debugLog("MyBookActivity", "handleSendImage error in filepath");
            }

        }
    }

    /**
     * Plain text with no URL becomes the status. Text containing a URL sets pendingUrl for the
     * preview. The text becomes the status only when it holds more than the URL itself; text that
     * is just the URL (after trimming) leaves the status empty and shows only the preview.
     */
    private void handleSendText(Intent intent) {
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        String checkUrl = UrlUtils.matchesFirst(text);

        if (checkUrl == null || checkUrl.length() == 0) {
            statusText = TextViewUtils.getEditableFromString(text);
        } else {
            pendingUrl = checkUrl;
            ShareHelper.debugLog("MyBookActivity", "handleSendText " + pendingUrl + " " + text + " " + text.trim().equals(checkUrl));
            if (!text.trim().equals(checkUrl)) {
                statusText = TextViewUtils.getEditableFromString(text);
            }
        }
        ShareHelper.debugLog("MyBookActivity", "handleSendText " + statusText.toString());
        // Update UI to reflect text being shared
        adapter.notifyDataSetChanged();
    }

    /**
     * The footer is hidden first if it was showing. In both branches the same test follows:
     * unsaved content asks for confirmation, otherwise normal back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (!hideEmoticonLayoutIfShown()) {
            if (canSubmit()) {
                confirmDiscard();
            } else {
                super.onBackPressed();
            }
        } else {
            if (canSubmit()) {
                confirmDiscard();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Routes the hardware back key through onBackPressed so the discard prompt also applies to it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        onBackPressed();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Handles the clicks wired in bindViews and setupActionBar. The row layouts forward to these
     * buttons through performClick.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.bookEmoCrossIV:
                dispatchKey(KeyEvent.KEYCODE_DEL);
                break;

            case R.id.hidden_layer:
                showBottomListLayer();
                break;

            case R.id.post_status:
                // Captions are gathered from the adapter before either the post-option sheet or
                // the direct post reads them.
                adapter.prepareStatusCaption();
                if (isShareIntent) {
                    PostOptionBottomSheetFragment.showPostOptionBottomSheetFragment(this, this, userRole);
                } else {
                    submitPost();
                }
                break;

            case R.id.post_time:
                showPostTimePicker();
                break;

            case R.id.status_camera_btn:
                // Without storage permission, request code 5 is used, and its grant opens the
                // gallery from onRequestPermissionsResult.
                if (PermissionUtils.check_WRITE_EXTERNAL_STORAGE_Permission(this)) {
                    setUpCustomImageGalleryForFeed();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                }
                break;

            case R.id.status_emotion_btn:
                FeedMoodPickerActivity.startActivity(this, mood);
                break;

            case R.id.status_friend_tag_btn:
                FeedFriendPickerActivity.startActivityForResult(this, taggedFriends);
                break;

            case R.id.status_golive_btn:
                if (LiveUtils.checkPermission(this)) {
                    LivePublisherActivity.startPublisherActivity(this);
                }
                break;

            case R.id.status_location_btn:
                pickLocation();
                break;

            case R.id.status_schedule_btn: {
                // The schedule screen opens at the current schedule time, or at 0 when there is
                // none yet.
                LiveScheduleDateDto schedule = liveSchedule;
                long initialTime = schedule != null && schedule.getUtcTime() > 0L ? schedule.getUtcTime() : 0L;
                CreateLiveScheduleActivity.startLiveCreateScheduleActivity(this, true, initialTime, userRole.getRoleId());
            }
            break;

            case R.id.status_video_btn:
                // Each media button first passes checkIfPossible with its type code, so it is
                // refused when the attached media is of another type.
                if (checkIfPossible(2)) {
                    VideoUploadActivity.startActivityForResult(this, videoDtos);
                    overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
                }
                break;

            case R.id.status_youtube_btn:
                if (checkIfPossible(100)) {
                    YTVideoListActivity.startViralActivityForResult(this);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Expands the bottom list when it is gone and collapses it otherwise. Nothing happens unless
     * outsideClickEnabled is true.
     */
    protected void showBottomListLayer() {
        if (outsideClickEnabled) {
            if (bottomLayoutList.getVisibility() == View.GONE) {
                LikeCommentUtils.expandViewFromBottomToTop(bottomLayoutList);
            } else {
                LikeCommentUtils.collapseView(bottomLayoutList);
            }
        } else {
            ShareHelper.debugLog("MyBookActivity", "isEnableOutsideClick: " + outsideClickEnabled);
        }
    }


    /**
     * Applies visibility by mode and by actor. Modes 0 and 1 show the bottom list, while 3, 4 and
     * 5 hide it. Modes 3 and 4 hide the new-media buttons, and 3 also hides schedule and live.
     * Page posting or public privacy with pages hides tagging. It is called again after every
     * privacy change.
     */
    private void updateButtonsForMode() {
        if ((mode == 0) | (mode == 1)) {
            bottomLayoutList.setVisibility(View.VISIBLE);
        }

        if (mode == 3 || mode == 4 || mode == 5) {
            hideBottomList();
        }

        if (mode == 3) {
            cameraButton.setVisibility(View.GONE);
            galleryButton.setVisibility(View.GONE);
            photolabButton.setVisibility(View.GONE);
            videoButton.setVisibility(View.GONE);
            youtubeButton.setVisibility(View.GONE);
            photoLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            youtubeLayout.setVisibility(View.GONE);
            scheduleLayout.setVisibility(View.GONE);
            scheduleButton.setVisibility(View.GONE);
            goLiveButton.setVisibility(View.GONE);
            goLiveLayout.setVisibility(View.GONE);
        } else if (mode == 4) {
            cameraButton.setVisibility(View.GONE);
            galleryButton.setVisibility(View.GONE);
            photolabButton.setVisibility(View.GONE);
            videoButton.setVisibility(View.GONE);
            youtubeButton.setVisibility(View.GONE);
            photoLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            youtubeLayout.setVisibility(View.GONE);
        }

        // When acting as a page, or public with pages, live is shown except in mode 3. Schedule is
        // shown only when the acting profile is a service-type page or has profile type 10 or 6.
        // Otherwise tagging is shown and schedule and live are hidden.
        if (userRole.getUserCurrentRole() == 1 || (privacy.getPrivecyId() == 25 && hasPage)) {
            friendTagButton.setVisibility(View.GONE);
            tagFriendLayout.setVisibility(View.GONE);
            if (mode != 3) {
                goLiveButton.setVisibility(View.VISIBLE);

                goLiveLayout.setVisibility(View.VISIBLE);
            }
            if (BasicProfile.isServiceTypePage(UserHelper.getInstance(MyBookActivity.this).getMyProfileOrPageProfile(userRole.getRoleId()).getProfileType())
                    || UserHelper.getInstance(MyBookActivity.this).getMyProfileOrPageProfile(userRole.getRoleId()).getProfileType() == 10
                    || UserHelper.getInstance(MyBookActivity.this).getMyProfileOrPageProfile(userRole.getRoleId()).getProfileType() == 6) {
                scheduleLayout.setVisibility(View.VISIBLE);
                scheduleButton.setVisibility(View.VISIBLE);
                scheduleButton.setOnClickListener(this);
            } else {
                scheduleLayout.setVisibility(View.GONE);
                scheduleButton.setVisibility(View.GONE);
            }
        } else {
            friendTagButton.setVisibility(View.VISIBLE);
            tagFriendLayout.setVisibility(View.VISIBLE);
            scheduleLayout.setVisibility(View.GONE);
            scheduleButton.setVisibility(View.GONE);
            goLiveButton.setVisibility(View.GONE);

            goLiveLayout.setVisibility(View.GONE);
        }
        // Mode 6 always shows tagging and live, overriding the rules above.
        if (mode == 6) {
            friendTagButton.setVisibility(View.VISIBLE);
            tagFriendLayout.setVisibility(View.VISIBLE);
            goLiveButton.setVisibility(View.VISIBLE);

            goLiveLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideBottomList() {
        bottomLayoutList.setVisibility(View.GONE);
    }


    /**
     * Applies the result of each picker started from this screen, then refreshes the adapter for
     * any RESULT_OK. The bottom list is hidden whenever media is attached, even for cancelled
     * results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);
        ShareHelper.debugLog("MyBookActivity", " resultCode " + resultCode + " " + data + "Request code: " + requestCode);
        ShareHelper.debugLog("MyBookActivity", "ResultCode: " + resultCode);

        if (resultCode == RESULT_OK) {
            // Gallery result (request 1112 from setUpCustomImageGalleryForFeed). Source 1 returns
            // key/path pairs, source 2 a single file path, and any other source a full replacement
            // list under "imgPaths".
            if (requestCode == 1112 && data != null) {
                int source = data.getExtras().getInt("whichSource");
                if (source == 1) {
                    ShareHelper.debugLog("MyBookActivity", "onActivity from GET_IMAGE_PATH_IDS");
                    if (imagePathIds == null) {
                        imagePathIds = new HashMap<>();
                    }

                    HashMap<String, String> recievedImagePathIds = new HashMap<>();
                    if (data != null) {
                        if (data.hasExtra("imgPathIds")) {
                            recievedImagePathIds = (HashMap<String, String>) data.getSerializableExtra("imgPathIds");
                        }
                    }

                    Set<String> keys;
                    if (recievedImagePathIds != null && recievedImagePathIds.size() > 0) {
                        keys = recievedImagePathIds.keySet();
                        for (String key : keys) {
                            // Each pair is turned into an UploadingImageDto from its value and key
                            // with the fixed argument 2, and is also kept in imagePathIds for the
                            // upload.
                            mediaList.add(new UploadingImageDto(recievedImagePathIds.get(key), key, 2));
                            imagePathIds.put(key, recievedImagePathIds.get(key));
                        }
                    }
                } else if (source == 2) {
                    // A single path gets a rotated upload item with source type 1.
                    String filePath = data.getExtras().getString("path");
                    UploadingMedia dto = ImageUtils.getRotatedImagePathForUpload1(filePath, "fd");
                    dto.setSourceType(1);
                    mediaList.add(dto);
                } else {
                    loadImageDtos(data, "imgPaths");
                }
            } else if (requestCode == 1113) {
                if (data == null) {
                    ShareHelper.debugLog("MyBookActivity", "GET_IMAGE_PATH_FROM_CAMERA null");
                } else {
                    ShareHelper.debugLog("MyBookActivity", "GET_IMAGE_PATH_FROM_CAMERA not null");
                }
                String filePath = data.getExtras().getString("path");
                ShareHelper.debugLog("MyBookActivity", "GET_IMAGE_PATH_FROM_CAMERA :" + filePath);
                UploadingMedia dto = ImageUtils.getRotatedImagePathForUpload1(filePath, "fd");
                dto.setSourceType(1);
                mediaList.add(dto);
            } else if (requestCode == 1111) {
                ShareHelper.debugLog("MyBookActivity", "onActivity from GET_IMAGE_PATH_IDS");
                if (imagePathIds == null) {
                    imagePathIds = new HashMap<>();
                }

                HashMap<String, String> recievedImagePathIds = new HashMap<>();
                if (data != null) {
                    if (data.hasExtra("imgPathIds")) {
                        recievedImagePathIds = (HashMap<String, String>) data.getSerializableExtra("imgPathIds");
                    }
                }

                Set<String> keys;
                if (recievedImagePathIds != null && recievedImagePathIds.size() > 0) {
                    keys = recievedImagePathIds.keySet();
                    for (String key : keys) {
                        mediaList.add(new UploadingImageDto(recievedImagePathIds.get(key), key, 2));
                        imagePathIds.put(key, recievedImagePathIds.get(key));
                    }
                }


            } else if (requestCode == UserProfileMediaAlbumListActivity.REQUEST_ALBUM_EDIT && data != null) {
                loadAudioDtos(data, MyAudioListActivity.SONG_LIST_KEY);

            } else if (requestCode == 1120 && data != null) {
                loadVideoDtos(data, "vdo_list");
            } else if (requestCode == 1121) {
                // The friend picker returns the whole new selection, which replaces taggedFriends;
                // a missing list means no tags.
                taggedFriends = (ArrayList<FriendTagInfo>) data.getSerializableExtra("extSelectedList");
                if (taggedFriends == null) {
                    taggedFriends = new ArrayList<>();
                }
                ShareHelper.debugLog("MyBookActivity", "onActivity result " + requestCode + " " + taggedFriends.size());
            } else if (requestCode == 1122) {
                mood = (MoodDTO) data.getSerializableExtra("extSelectedMood");
                ShareHelper.debugLog("MyBookActivity", "onActivity result " + requestCode + " " + (mood == null ? "null" : mood.toString()));
            } else if (requestCode == 1124) {
                // Place picker result (request 1124 from openLocationPicker). Coordinates and name
                // are stored; the formatted address string is only logged.
                PlaceResult place = (PlaceResult) data.getSerializableExtra("result");

                String addresses = String.format("Place: %s", "" + place.getPlaceName());
                addresses += " " + place.getLat() + " " + place.getLon();
                ShareHelper.debugLog("MyBookActivity", "FEED_LOCATION_REQUEST_CODE " + addresses);
                latLng = new LatLng(place.getLat(), place.getLon());
                setLocationText("" + place.getPlaceName().toString());
            } else if (requestCode == 1125) {
                // An album without an id restores the activity's own privacy, passing true. An
                // album with an id shows the album's privacy instead, passing false.
                AlbumDTO returnedAlbm = data.getParcelableExtra("rtrnAlbm");
                ShareHelper.debugLog("MyBookActivity", "FEED_ALBUM_REQUEST_CODE " + (returnedAlbm == null));
                adapter.setAlbumInfoToView(returnedAlbm);
                adapter.setAlbumInfo(returnedAlbm);

                if (returnedAlbm.getAlbId() == null) {
                    adapter.setPrivecyInfoToView(privacy, true);
                } else {
                    PrivacyDTO newPrivacy = new PrivacyDTO(returnedAlbm.getPrivacy());
                    adapter.setPrivecyInfoToView(newPrivacy, false);
                }
            } else if (requestCode == CreateLiveScheduleActivity.REQUEST_CODE_SCHEDULE) {
                liveSchedule = (LiveScheduleDateDto) data.getSerializableExtra(CreateLiveScheduleActivity.EXTRA_DATE_DTO);
                ShareHelper.errorLog("MyBookActivity", liveSchedule.toString());
            } else if (requestCode == 130 && data != null && data.hasExtra("key_result_viral_link")) {
                pendingUrl = data.getStringExtra("key_result_viral_link");
                hideBottomList();
            }

            adapter.notifyDataSetChanged();
        } else {
            ShareHelper.debugLog("MyBookActivity", "onActivity result false");
        }

        if (mediaList != null && mediaList.size() > 0) {
            bottomLayoutList.setVisibility(View.GONE);
        }

    }

    /**
     * Replaces every attached media item with the returned audio list. audioDtos refers to that
     * same list afterwards. A missing extra makes the size call throw.
     */
    private void loadAudioDtos(Intent data, String SONG_LIST_KEY) {
        ArrayList<UploadingAudioItem> localaudioList = (ArrayList<UploadingAudioItem>) data.getSerializableExtra(SONG_LIST_KEY);

        ArrayList<UploadingMedia> temp = new ArrayList<>();
        for (UploadingMedia temp1 : mediaList) {
            if (temp1.getSourceType() == 2) {
                temp.add(temp1);
            }
        }

        audioDtos = localaudioList;

        mediaList.clear();

        for (int i = 0; i < localaudioList.size(); i++) {
            mediaList.add(localaudioList.get(i));

            ShareHelper.debugLog("MyBookActivity", " SongTitle " + localaudioList.get(i).getTitle() + " Song Path " + localaudioList.get(i).getUrl() + " Image Path " + localaudioList.get(i).getThumbImageUrl());

        }
    }

    /**
     * Allows adding media of the given type when nothing is attached or the first item has that
     * media type. Otherwise it shows a message, because a post holds only one media type.
     */
    public boolean checkIfPossible(int type) {
        if (mediaList != null && mediaList.size() != 0) {
            if (mediaList.get(0).getMediaType() == type) {
                return true;
            }
            toast("Only one type media");
            return false;
        }
        return true;
    }

    /**
     * Replaces every attached media item with the returned video list. videoDtos keeps the list so
     * the next video button press can hand it back to VideoUploadActivity.
     */
    private void loadVideoDtos(Intent data, String VIDEO_DTOs) {
        ArrayList<UploadingMedia> temp = new ArrayList<>();

        for (UploadingMedia temp1 : mediaList) {
            if (temp1.getSourceType() == 2) {
                temp.add(temp1);
            }
        }

        mediaList.clear();
        videoDtos = (ArrayList<UploadingVideoDto>) data.getSerializableExtra(VIDEO_DTOs);
        ShareHelper.debugLog("MyBookActivity", "onActResVid: " + videoDtos.size());
        for (int i = 0; i < videoDtos.size(); i++) {
            mediaList.add(videoDtos.get(i));
        }
    }

    /**
     * Stores the place name and refreshes the adapter so the header can show it.
     */
    private void setLocationText(String locationAddressText) {
        location = locationAddressText;
        adapter.notifyDataSetChanged();
    }

    /**
     * With location permission, an empty location opens the picker at once. A set location offers
     * a two-item dialog: item 0 picks again, and item 1 clears both name and coordinates. Without
     * permission, code 1 is requested and the grant calls this again.
     */
    private void pickLocation() {
        if (PermissionUtils.check_FINE_LOCATION_Permission(this)) {
            if (location == null || location.length() == 0) {
                openLocationPicker();
            } else {
                //Building the dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setItems(getResources().getStringArray(R.array.updateFeedEditOptions), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            openLocationPicker();
                        } else if (which == 1) {
                            location = "";
                            latLng = null;
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                AlertDialog dialog = builder.create();

                //Showing the dialog
                dialog.show();
            }

        } else {
            ActivityCompat.requestPermissions(MyBookActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    /**
     * Request code 1124 here is the one onActivityResult reads the place from; launch errors are
     * only logged.
     */
    private void openLocationPicker() {
        try {
            RingPlacePicker.startRingPlacePickerActivityForResult(MyBookActivity.this, 1124);

        } catch (Exception e) {
            ShareHelper.printStackTrace("MyBookActivity", e);
        }
    }

    /**
     * Sends every attached item's main URL to chat, with the status text as the caption, and does
     * nothing when no path was gathered.
     */
    private void shareMediaViaChat() {
        ArrayList<String> imagePaths = new ArrayList<>();
        String captionText = StatusAndTaggedFriendsDto.getStatusAndTaggedFriendsDto(statusText).getStatus();
        ShareHelper.errorLog("MyBookActivity", "sendImageVideoViaChat :caption:" + captionText);
        for (UploadingMedia media : mediaList) {
            String imagePath = media.getMainUrl();
            imagePaths.add(imagePath);
            ShareHelper.errorLog("MyBookActivity", "sendImageVideoViaChat :path:" + imagePath);
        }
        if (imagePaths.size() > 0) {
            ChatUtils.shareImageVideoFromPost(this, captionText, imagePaths, userRole.getRoleId());
        }
    }

    /**
     * The parent dispatch runs first. When an EditText had focus and the touch ends outside the
     * focused view's bounds, the keyboard is hidden. The raw touch point is turned into the
     * focused view's parent coordinates before the comparison.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);

            // Example: a view with left 20 whose screen x is 100, touched at raw x 50, gives x =
            // 50 + 20 - 100 = -30, which is below left 20, so the touch counts as outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // hide the keyboard when a touch ends outside the focused text field
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    /**
     * Handles the registered server responses. Parsing happens on the calling thread, and every UI
     * change is posted through runOnUiThread. Any exception, including missing JSON keys, is
     * logged and the packet is dropped.
     */
    @Override
    public void onReceivedMessage(Packet packet) {

        try {
            // Packets with a check byte above 1 are ignored.
            if (packet.getCheckByte() > 1) {
                return;
            }
            final JSONObject jObj = packet.getJsonObject();
            final int action = packet.getAction();
            switch (action) {
                // Album list response: albums of type 1 are skipped, and the rest go to
                // updateAlbumList, where mdaT picks the audio or video list.
                case 256:
                    if (jObj.getBoolean(ApiKeys.SUCCESS)) {
                        final ArrayList<AlbumDTO> albumList = new ArrayList<>();
                        JSONArray jArray = jObj.getJSONArray(ApiKeys.ALBUM_LIST);
                        JSONObject jObjTemp;
                        for (int album_pos = 0; album_pos < jArray.length(); album_pos++) {
                            jObjTemp = jArray.getJSONObject(album_pos);
                            int albT = jObjTemp.getInt("albT");
                            AlbumDTO adto = new AlbumDTO();
                            adto.setAlbumType(albT);
                            adto.setAlbn(jObjTemp.optString(ApiKeys.ALBUM_NAME));
                            adto.setAlbId(jObjTemp.getString("albId"));
                            adto.setLastSerialNumber(jObjTemp.optInt("lstSl", 0));
                            if (adto.getAlbumType() != 1) {

                                albumList.add(adto);
                            }
                        }

                        final int mdaT = jObj.getInt("mdaT");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                updateAlbumList(mdaT, albumList);
                            }
                        });
                    }
                    break;
                // Tag list for the feed being edited, matched by news feed id; its entries are
                // merged into the tag map and selection without duplicates.
                case 274: {
                    final String nfId = jObj.getString("nfId");
                    if (feed != null && nfId.equalsIgnoreCase(feed.getStatusId())) {
                        final ArrayList<FriendTagInfo> taggedFriendList = FeedParser.getFriendTagInfoDTOList(jObj.getJSONArray("fTgLst"));

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateUITaggedList(taggedFriendList);
                            }
                        });
                    }
                }
                break;
                // Tag search results are taken only when the search parameter equals the current
                // searchSequence and the sequence tracker accepts the chunk. Accepted suggestions
                // are appended and the adapter's suggestion list is refreshed.
                case 280: {
                    if (jObj.getBoolean(ApiKeys.SUCCESS) && jObj.getString(ApiKeys.SEARCH_PARAM).equals(searchSequence)) {
                        String sq = jObj.getString(ApiKeys.SEQUENCE);
                        if (sequenceProcessor.processSequence(sq)) {
                            JSONArray groupList = jObj.getJSONArray(ApiKeys.SEARCH_RESULT_LIST);

                            for (int index = 0; index < groupList.length(); index++) {
                                JSONObject jsonObject = groupList.getJSONObject(index);
                                long picWeight = jsonObject.getLong("weight");
                                String keyword = jsonObject.getString(ApiKeys.KEYWORD);
                                TagSuggestion suggestion = new TagSuggestion();
                                suggestion.setKey(keyword);
                                suggestion.setWeight(picWeight);
                                tagSearchList.add(suggestion);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyTagSearchAdapter(tagSearchList);
                                }
                            });
                        }
                    }
                }
                break;
                // A successful response for this activity's group while in mode 2 closes this
                // screen and opens AddFriendToAdminActivity on tab 1.
                case 352: {
                    if (jObj.getBoolean(ApiKeys.SUCCESS)) {
                        final long circleID = jObj.getLong(ApiKeys.GROUP_ID);
                        if (groupId == circleID && mode == 2) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(MyBookActivity.this, AddFriendToAdminActivity.class);
                                    intent.putExtra(CircleParentActivity.TAB_POSITION_KEY, 1);
                                    finish();
                                    startActivity(intent);
                                }
                            });

                        }
                    }
                }
                break;
                // Edit response. On success for the feed being edited, the post button is
                // restored, feed is cleared and the activity finishes. On failure, the server's
                // "mg" text is shown when present.
                case 178: {
                    if (jObj.getBoolean(ApiKeys.SUCCESS)) {
                        final String nfId = jObj.getJSONObject("newsFeed").getString("nfId");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (feed != null && nfId.equalsIgnoreCase(feed.getStatusId())) {
                                    submitTimer.onFinish();
                                    submitTimer.cancel();
                                    feed = null;
                                    finish();
                                }
                            }

                        });
                    } else {
                        if (jObj.has("mg")) {
                            toastOnUiThread(jObj.getString("mg"));
                        }
                    }
                }
                break;
                // Post and share responses. On success the activity always finishes, after
                // re-enabling the post button. Outside mode 4, when the packet matches
                // pendingRequestId, the returned feed is first broadcast under listener code 6006.
                case 177:
                case 191: {
                    if (jObj.getBoolean(ApiKeys.SUCCESS)) {
                        final ArrayList<Object> feedList = new ArrayList<>();

                        if (mode != 4) {
                            if (packet.getClientPacketID().equals(pendingRequestId)) {
                                JSONObject newsFeedDtoObject = jObj.getJSONObject("newsFeed");

                                HomeFeed resultedFeed = FeedParser.getFeedFromJson("MyBookActivity", newsFeedDtoObject);
                                // The returned feed is broadcast only when it has custom feed type
                                // 1 or came from the share action 191.
                                if (resultedFeed != null && (resultedFeed.getCustomFeedType() == 1
                                        || action == 191)) {

                                    resultedFeed.makeDecision();
                                    feedList.add(resultedFeed);
                                }
                            }
                        }


                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    submitTimer.onFinish();
                                    submitTimer.cancel();

                                    if (feedList.size() > 0) {

                                        ShareHelper.errorLog("MyBookActivity", "my book activity test update status " + feedList.size());

                                        PacketQueueProcessor.getInstance().notifyDataReceiveListener(6006, feedList.get(0));
                                    }
                                    finish();
                                } catch (Exception e) {
                                    ShareHelper.printStackTrace("MyBookActivity", e);
                                }
                            }

                        });

                    } else if (jObj.has("mg")) {
                        toastOnUiThread(jObj.getString("mg"));

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                finish();
                            }

                        });
                    } else if (jObj.has("rc")) {
                        int responseCode = jObj.getInt("rc");
                        if (action == 191) {
                            final String message;
                            if (responseCode == 4) {
                                message = getResources().getString(R.string.updateFeedFailedAlreadyShared);
                            } else if (responseCode == 10) {
                                message = getResources().getString(R.string.updateFeedFailedNotFriend);
                            } else {
                                break;
                            }

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    DialogUtils.showDialogWithSingleBtn(MyBookActivity.this, "", message, getResources().getString(R.string.ok), new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    }, true);
                                }

                            });
                        }
                    }
                }
                break;
                // Feed details response for edit mode. On success the fetched feed, or the shared
                // entry in its who-shared list whose id matches, replaces feed before
                // populateEditFeed. A parse failure closes the screen. An error with response code
                // 18 closes it as well; other errors only show the server message.
                case 114: {
                    if (jObj.getBoolean(ApiKeys.SUCCESS)) {
                        if (jObj.getString(ApiKeys.NEWSFEED_ID).equalsIgnoreCase(feed.getStatusId())) {
                            final HomeFeed fetchedFeed = FeedParser.getFeedFromJson("MyBookActivity", jObj.getJSONArray(ApiKeys.NEWSFEED_LIST).getJSONObject(0));

                            if (fetchedFeed != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (fetchedFeed.getStatusId().equals(feed.getStatusId())) {
                                            feed = fetchedFeed;
                                        } else if (ArrayListUtils.isNotEmpty(fetchedFeed.getWhoshared()) && fetchedFeed.getWhoshared().get(0).getStatusId().equals(feed.getStatusId())) {
                                            feed = fetchedFeed.getWhoshared().get(0);
                                        }
                                        populateEditFeed();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        toast(getString(R.string.edit_post_details_fetch));
                                        finish();
                                    }
                                });
                            }
                        }
                    } else {
                        if (jObj.getString(ApiKeys.NEWSFEED_ID).equalsIgnoreCase(feed.getStatusId())) {
                            final String message;
                            final int responseCode = jObj.optInt("rc", 0);
                            if (responseCode == 18) {
                                message = getString(R.string.edit_post_details_fetch);
                            } else {
                                message = jObj.getString("mg");
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showMessage(message);
                                    if (responseCode == 18) {
                                        finish();
                                    }
                                }
                            });
                        }
                    }
                }
                break;
                default:
                    break;
            }
        } catch (Exception e) {
            ShareHelper.errorLog("MyBookActivity", e.toString());
        }
    }

    /**
     * Adds each friend not yet in taggedFriendMap to both the map and the selection, so repeated
     * responses add no duplicates, then refreshes the adapter.
     */
    public synchronized void updateUITaggedList(ArrayList<FriendTagInfo> taggedFriendList) {

        FriendTagInfo tempDto;
        Iterator<FriendTagInfo> iterator = taggedFriendList.iterator();
        while (iterator.hasNext()) {
            tempDto = iterator.next();

            if (!taggedFriendMap.containsKey(tempDto.getUserTableId())) {
                taggedFriendMap.put(tempDto.getUserTableId(), tempDto);
                taggedFriends.add(tempDto);
            }
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Binds the adapter's header: the acting profile's name and picture, then the per-mode parts.
     * Mode 1 and ordinary posts get link previews and URL detection. Mode 5 shows the existing
     * link read-only. Mode 3 embeds the shared feed. Finally it hands the status, mood, tags,
     * location and schedule to the editor, and remembers the editor in statusEditText.
     */
    protected void setStatusUserInfoHolder(final MultipleShareMediaAdapter.HeaderViewHolder holder) {
        Profile myProfile;
        // Current role 0 shows the user's own profile; any other role shows the page profile for
        // the role id.
        if (userRole.getUserCurrentRole() == 0) {
            myProfile = UserHelper.getInstance(getApplicationContext()).getUserProfile();
        } else {
            myProfile = UserHelper.getInstance(MyBookActivity.this).getPageHelper().getPageProfile(userRole.getRoleId());
        }
        holder.userNameText.setText("" + myProfile.getFullName());

        ProfileImageUtils.setImageFromProfile(Glide.with(MyBookActivity.this), holder.userImage,
                myProfile.getImagePath().trim(), myProfile.getFullName(), myProfile.getProfileColor(), myProfile.getUpdateTime());
        holder.statusUserHolder.setVisibility(View.VISIBLE);

        if (mode == 1) {
            holder.statusShareHolder.setVisibility(View.GONE);

            bindLinkPreview(holder);
            bindTextWatcher(holder);
        } else if (mode == 5) {
            holder.statusShareHolder.setVisibility(View.GONE);
            // An edited post without URL meta gets URL detection only for local feed types 20 and
            // 22 that are not shares. A post with URL meta shows it for display only.
            if (feed.getUrlMetaDto() == null) {
                if (feed.getLocalFeedType() == 20 ||
                        feed.getLocalFeedType() == 22) {
                    if (feed.getSharedFeed() == null) {
                        bindTextWatcher(holder);
                    }
                }
                holder.urlMetaEditView.setVisibility(View.GONE);
            } else {
                holder.urlMetaEditView.setVisibility(View.VISIBLE);
                holder.urlMetaEditView.setPreviewForJustShow(feed.getUrlMetaDto());

            }
        } else if (mode == 3) {

            // The shared feed is rendered into the inner holder. The hidden overlay image is sized
            // to match the holder; when the holder has no width yet, the sizing is posted until
            // after layout.
            holder.statusShareHolderInner.removeAllViews();
            FeedItemBinder.FeedHolder feedHolder = FeedItemBinder.getFeedDataHolderWhileSharing(
                    "MyBookActivity", MyBookActivity.this, feed, holder.statusShareHolderInner);

            holder.userInfoHolder = feedHolder;

            holder.statusShareHolderInner.addView(feedHolder.itemView);
            holder.statusShareHolder.setVisibility(View.VISIBLE);


            if (holder.statusShareHolder.getWidth() == 0) {
                ShareHelper.debugLog("MyBookActivity", "isShareStatus 1 " + holder.statusShareHolder.getWidth() + " " + holder.statusShareHolder.getHeight());
                holder.statusShareHolder.post(new Runnable() {
                    @Override
                    public void run() {
                        ShareHelper.debugLog("MyBookActivity", "isShareStatus 2 " + holder.statusShareHolder.getWidth() + " " + holder.statusShareHolder.getHeight());
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(holder.statusShareHolder.getWidth(), holder.statusShareHolder.getHeight());
                        holder.shareHiddenImage.setLayoutParams(lp);
                    }
                });
            } else {
                ShareHelper.debugLog("MyBookActivity", "isShareStatus 3 " + holder.statusShareHolder.getWidth() + " " + holder.statusShareHolder.getHeight());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(holder.statusShareHolder.getWidth(), holder.statusShareHolder.getHeight());
                holder.shareHiddenImage.setLayoutParams(lp);
            }

            holder.urlMetaEditView.setVisibility(View.GONE);
        } else if (mode != 4) {
            holder.statusShareHolder.setVisibility(View.GONE);
            bindLinkPreview(holder);
            bindTextWatcher(holder);
        }

        holder.statusEditText.setAll(statusText,
                mood, taggedFriends, location, liveSchedule, MyBookActivity.this);
        holder.statusEditText.setOnFocusChangeListener(adapter);

        statusEditText = holder.statusEditText;
    }

    /**
     * With no pending URL it hides the preview and shows the media buttons. Otherwise it hides the
     * media buttons, because a link and media are not combined, and loads the preview. The URL is
     * stored as the view's tag so late results for an older URL are ignored.
     */
    private void bindLinkPreview(final MultipleShareMediaAdapter.HeaderViewHolder holder) {
        if (pendingUrl == null || pendingUrl.length() <= 0) {
            holder.urlMetaEditView.setVisibility(View.GONE);
            setMediaButtonsVisibility(View.VISIBLE);
        } else {
            holder.urlMetaEditView.setTag(pendingUrl);
            holder.urlMetaEditView.setVisibility(View.VISIBLE);
            setMediaButtonsVisibility(View.GONE);
            PageUrlUtil.getInstance().loadLinkData(pendingUrl, new LinkLoadListener() {
                @Override
                public void onLoadingStart() {
                    holder.urlMetaEditView.setLoadingView();
                }

                @Override
                public void onResultFound(LinkPreviewDto linkPreviewDto, boolean failed) {
                    // A result is applied only while it is still for pendingUrl and that URL was
                    // not dismissed. The view is updated only when its tag still names the same
                    // URL.
                    if (pendingUrl != null && pendingUrl.length() > 0 && pendingUrl.equals(linkPreviewDto.getMainUrl()) && !dismissedUrls.contains(pendingUrl)) {
                        linkPreview = linkPreviewDto;
                        if (holder.urlMetaEditView.getTag() != null && holder.urlMetaEditView.getTag().equals(linkPreviewDto.getMainUrl())) {
                            if (failed) {
                                holder.urlMetaEditView.setFailedView();
                            } else {
                                holder.urlMetaEditView.setPreview(linkPreviewDto);
                            }
                        }
                    }
                }

                @Override
                public void onResultFoundFromThread(final LinkPreviewDto linkPreviewDto, final boolean failed) {
                    // Callbacks from a worker thread check the tag first, then check the pending
                    // URL again on the UI thread before touching the view.
                    if (holder.urlMetaEditView.getTag() != null && holder.urlMetaEditView.getTag().equals(linkPreviewDto.getMainUrl())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pendingUrl != null && pendingUrl.length() > 0 && pendingUrl.equals(linkPreviewDto.getMainUrl()) && !dismissedUrls.contains(pendingUrl)) {
                                    linkPreview = linkPreviewDto;
                                    if (failed) {
                                        holder.urlMetaEditView.setFailedView();
                                    } else {
                                        holder.urlMetaEditView.setPreview(linkPreviewDto);
                                    }
                                }
                            }
                        });
                    }
                }
            });
            // Closing records the URL as dismissed, clears the preview state and rebinds, which
            // takes the empty branch above.
            holder.urlMetaEditView.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissedUrls.add(pendingUrl);
                    pendingUrl = null;
                    linkPreview = null;
                    bindLinkPreview(holder);
                }
            });
        }
    }

    private void showMessage(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Applies the visibility to the camera and video buttons and their rows. The YouTube button
     * and row are always set to GONE whatever is passed, and the gallery and photolab buttons are
     * left as they are.
     */
    private void setMediaButtonsVisibility(int visibility) {
        cameraButton.setVisibility(visibility);
        videoButton.setVisibility(visibility);

        youtubeButton.setVisibility(View.GONE);

        videoLayout.setVisibility(visibility);

        youtubeLayout.setVisibility(View.GONE);

        photoLayout.setVisibility(visibility);
    }

    /**
     * Adds a watcher that looks for a URL each time whitespace is typed, but only while no media
     * is attached and no URL is pending. textWatcher keeps the latest watcher created. The paste
     * listener is attached in the same call.
     */
    private void bindTextWatcher(final MultipleShareMediaAdapter.HeaderViewHolder holder) {
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ShareHelper.debugLog("MyBookActivity", "onTextChanged " + s + " st " + start + " be " + before + " co " + count);
                try {
                    if (mediaList == null || mediaList.size() == 0) {
                        // start + count - 1 is the index of the last inserted character; above -1
                        // means text was inserted. Example: typing a space at index 9 gives start
                        // 9 and count 1, so index 9 is checked, and the text at indices 0 to 8 is
                        // searched for a trailing URL.
                        if (start + count - 1 > -1) {//adding char
                            if (s.length() > 0) {
                                if (Character.isWhitespace(s.charAt(start + count - 1))) {//is white space
                                    ShareHelper.debugLog("MyBookActivity", "it is white space " + pendingUrl);
                                    if (pendingUrl == null || pendingUrl.length() == 0) {
                                        ShareHelper.debugLog("MyBookActivity", "no previous url ");
                                        pendingUrl = UrlUtils.getUrlFromLast(s.subSequence(0, start + count - 1).toString());
                                        // A URL found and not dismissed becomes pending and is
                                        // previewed at once; otherwise pendingUrl is reset to
                                        // null.
                                        if (pendingUrl != null && pendingUrl.length() > 0 && !dismissedUrls.contains(pendingUrl)) {
                                            //find link
                                            ShareHelper.debugLog("MyBookActivity", "new url " + pendingUrl);
                                            bindLinkPreview(holder);
                                        } else {
                                            pendingUrl = null;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace("MyBookActivity", e);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        holder.statusEditText.addTextChangedListener(textWatcher);
        bindPasteListener(holder);
    }

    /**
     * When text is pasted while no URL is pending, the first URL in it becomes pending, unless it
     * was dismissed. The adapter is refreshed either way so the header can read pendingUrl.
     */
    private void bindPasteListener(final MultipleShareMediaAdapter.HeaderViewHolder holder) {
        PasteListener pasteListener = new PasteListener() {
            @Override
            public void onPaste(String text) {
                ShareHelper.debugLog("MyBookActivity", "setUrlMetaPasteListener onPaste " + text);
                if (text != null) {
                    if ((pendingUrl == null || pendingUrl.length() == 0)) {
                        String url = UrlUtils.matchesFirst(text);
                        if (url != null && url.length() > 0 && !dismissedUrls.contains(url)) {
                            pendingUrl = url;
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
        holder.statusEditText.setOnCustomTextContextMenuListen(pasteListener);
    }

    /**
     * Opens the feed gallery with request 1112, passing the locally picked items (source type 3)
     * so they can be kept or changed. The selection limit is the free room plus those items.
     * Example: 10 items attached, 4 of them local, gives 20 + 4 = 24.
     */
    public void setUpCustomImageGalleryForFeed() {
        if (checkIfPossible(3)) {

            if (AppUtils.checkMemoryCardAvailability()) {
                if (ifDontExitLimitOfImage()) {
                    ArrayList<String> localImageUris = new ArrayList<>();
                    ArrayList<UploadingMedia> temp = new ArrayList<>();
                    for (UploadingMedia temp1 : mediaList) {
                        if (temp1.getSourceType() == 3) {
                            localImageUris.add(temp1.getMainUrl());
                            temp.add(temp1);
                        }
                    }
                    CustomImageGalleryActivityForFeed.startActivity(this, localImageUris, temp, getAvailableSizeOfImagesToBeAdded() + localImageUris.size(), 1, 1112);
                }
            } else {
                FeedActions.toast(this, "This feature require memory card availability");
            }
        }
    }

    /**
     * A new tag search starts: its key sequence is remembered, earlier suggestions are cleared on
     * screen, and the sequence tracker is reset so only chunks for this search are taken.
     */
    @Override
    public void onSeverCallStarted(String keySeq) {
        searchSequence = keySeq;
        tagSearchList.clear();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyTagSearchAdapter(tagSearchList);
            }
        });
        if (sequenceProcessor != null) {
            sequenceProcessor.resetSequences();
        }

    }

    /**
     * Adds albums not already known by id: mdaT 1 fills the audio lists, and any other value fills
     * the video lists. Both lists and maps are created on first use.
     */
    public synchronized void updateAlbumList(int mdaT, ArrayList<AlbumDTO> albumList) {

        if (mdaT == 1) {
            if (audioAlbumMap == null) {
                audioAlbumMap = new HashMap<>();
            }
            if (audioAlbums == null) {
                audioAlbums = new ArrayList<AlbumDTO>();
            }
            for (AlbumDTO dto : albumList) {

                if (!audioAlbumMap.containsKey(dto.getAlbId())) {
                    audioAlbumMap.put(dto.getAlbId(), dto);
                    audioAlbums.add(dto);
                }
            }
            ShareHelper.debugLog("MyBookActivity", "audAlbList " + audioAlbums.size());
        } else {
            if (videoAlbumMap == null) {
                videoAlbumMap = new HashMap<>();
            }
            if (videoAlbums == null) {
                videoAlbums = new ArrayList<>();
            }

            for (AlbumDTO adto : albumList) {

                if (!videoAlbumMap.containsKey(adto.getAlbId())) {
                    videoAlbumMap.put(adto.getAlbId(), adto);
                    videoAlbums.add(adto);
                }
            }
            ShareHelper.debugLog("MyBookActivity", "vidAlbList " + videoAlbums.size());
        }
    }

    /**
     * Shows the expiry picker preset to validity. Cancel or a tap on the background closes it
     * unchanged; done stores the picked number.
     */
    private void showPostTimePicker() {
        final Dialog dialog = new Dialog(MyBookActivity.this, R.style.CustomDialogBack);
        dialog.setCancelable(true);


        dialog.setContentView(R.layout.write_num_picker_dialog_layout);
        final CustomNumberPickerView picker = (CustomNumberPickerView) dialog.findViewById(R.id.write_custom_num_picker_view);
        TextView cancel = (TextView) dialog.findViewById(R.id.write_time_cancel);
        TextView done = (TextView) dialog.findViewById(R.id.write_time_done);

        picker.setSelectionNumber(validity);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: a picked 14 is stored as 14; a picked 45 is stored as 0.
                validity = picker.getSelectionNumber();
                if (validity > 30) {
                    validity = 0;
                }
                dialog.dismiss();
            }
        });
        RelativeLayout parentRelative = (RelativeLayout) dialog.findViewById(R.id.relative_dialog_main);
        parentRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Turns shared images into upload items. Mode 1 resolves content URIs to file paths in
     * onPreExecute, on the UI thread, at most 30 of them. Mode 2 is given file paths directly.
     * Files are then rotated in the background, and the results are appended to mediaList.
     */
    private class ImageLoadTask extends AsyncTask<Void, Void, ArrayList<UploadingImageDto>> {
        private ProgressDialog progressDialog;
        /**
         * This mode belongs to the task (1 for URIs, 2 for paths) and hides the activity's field
         * of the same name inside the task.
         */
        private int mode;
        private ArrayList<Parcelable> uris;
        private ArrayList<String> filePaths;

        public ImageLoadTask(ArrayList<Parcelable> uris) {
            this.mode = 1;
            this.uris = uris;
            filePaths = null;
            configureDialog();
        }

        public ImageLoadTask(int mode, ArrayList<String> filePaths) {
            this.mode = mode;
            this.uris = null;
            this.filePaths = filePaths;
            configureDialog();
        }

        private void configureDialog() {
            progressDialog = new ProgressDialog(MyBookActivity.this);
            progressDialog.setTitle("Adding Images");
            progressDialog.setMessage("Preparing to upload image.....");
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog.show();

            // shared uris are resolved to file paths, at most 30 of them
            if (mode == 1) {
                filePaths = new ArrayList<>();
                int limit = 0;
                if (uris.size() > 30) {
                    limit = 30;
                } else {
                    limit = uris.size();
                }
                for (int i = 0; i < limit; i++) {
                    Uri uri = (Uri) uris.get(i);
                    String filePath = getRealPathFromURI(uri);
                    ShareHelper.debugLog("MyBookActivity", uri + " " + filePath);

                    // URIs that resolve to no path, or to a missing file, are dropped with only a
                    // log line. On SDK 24 and above, resolving copies the content into app storage
                    // here, on the UI thread.
                    if (filePath != null && filePath.length() > 0 && AppUtils.isFileExists(filePath)) {
                        filePaths.add(filePath);
                    } else {
                        ShareHelper.debugLog("MyBookActivity", "IntentImagesResolver error in filepath");
                    }


                }
            }

        }

        @Override
        protected void onPostExecute(ArrayList<UploadingImageDto> dtos) {
            super.onPostExecute(dtos);
            progressDialog.dismiss();
            if (dtos != null) {
                mediaList.addAll(dtos);
                adapter.notifyDataSetChanged();
                // Example: 35 shared URIs give at most 30 items and then the limit message.
                if (mode == 1 && uris.size() > 30) {
                    toast("You can share maximum 30 photos per post.");
                }
            }

        }

        @Override
        @SuppressWarnings("unchecked")
        protected ArrayList<UploadingImageDto> doInBackground(Void... params) {

            try {
                ArrayList dtoList = new ArrayList<>();
                UploadingMedia dt;
                for (String filePath : filePaths) {
                    dt = ImageUtils.getRotatedImagePathForUpload1(filePath, "fd");
                    if (dt != null) {
                        dt.setSourceType(3);
                        dt.setMainUrl(filePath);
                        dtoList.add(dt);

                    }
                }
                return dtoList;
            } catch (Exception e) {
                ShareHelper.printStackTrace("MyBookActivity", e);
            }
            return null;
        }
    }

    /**
     * Turns shared video URIs (up to 30) into upload items. Paths are resolved on the UI thread in
     * onPreExecute, and the video items are built in the background.
     */
    private class VideoLoadTask extends AsyncTask<Void, Void, ArrayList<UploadingVideoDto>> {
        private ProgressDialog progressDialog;
        private int mode;
        private ArrayList<Parcelable> uris;
        private ArrayList<String> filePaths;

        public VideoLoadTask(ArrayList<Parcelable> uris) {
            ShareHelper.errorLog("MyBookActivity", " Constructor");
            this.mode = 1;
            this.uris = uris;
            filePaths = null;
            configureDialog();
        }

        private void configureDialog() {
            progressDialog = new ProgressDialog(MyBookActivity.this);
            progressDialog.setTitle("Adding Videos");
            progressDialog.setMessage("Fetching videos.....");
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ShareHelper.errorLog("MyBookActivity", " onPreExecute");
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog.show();

            if (mode == 1) {
                filePaths = new ArrayList<String>();
                int limit = 0;
                if (uris.size() > 30) {
                    limit = 30;
                } else {
                    limit = uris.size();
                }
                for (int i = 0; i < limit; i++) {
                    Uri uri = (Uri) uris.get(i);
                    String filePath = getRealPathFromURI(uri);
                    ShareHelper.debugLog("MyBookActivity", uri + " " + filePath);

                    if (filePath != null && filePath.length() > 0 && AppUtils.isFileExists(filePath)) {
                        filePaths.add(filePath);
                    } else {
                        ShareHelper.debugLog("MyBookActivity", "IntentImagesResolver error in filepath");
                    }


                }
            }

        }

        @Override
        protected void onPostExecute(ArrayList<UploadingVideoDto> dtos) {
            super.onPostExecute(dtos);
            progressDialog.dismiss();
            if (dtos != null) {
                mediaList.addAll(dtos);
                adapter.notifyDataSetChanged();
                if (mode == 1 && uris.size() > 30) {
                    toast("You can share maximum 30 photos per post.");
                }
            }

        }

        @Override
        protected ArrayList<UploadingVideoDto> doInBackground(Void... params) {

            try {
                ShareHelper.errorLog("MyBookActivity", " onPreExecute");
                new ArrayList<>();
                // The builder returns items keyed in a LinkedHashMap, and its values are returned
                // in that order.
                LinkedHashMap<String, UploadingVideoDto> videoDtoLinkedHashMap = UploadingVideoDto.getVideoDtosFromFilePathOrDirectory(filePaths.size(), filePaths, false, MyBookActivity.this);
                return new ArrayList<>(videoDtoLinkedHashMap.values());
            } catch (Exception e) {
                ShareHelper.printStackTrace("MyBookActivity", e);
            }
            return null;
        }
    }

    /**
     * Edits with new media and a media change (offset above 0) go to ImageUploaderService, and the
     * activity finishes. All other edits are sent directly as an edit request. An error shows a
     * toast and resets pendingRequestId.
     */
    private void sendEdit(FeedPostInfo info, UserRoleDto userRole) {
        try {
            if (info.offset > 0 && info.pendingMedia.size() > 0) {
                //send to image uploader service
                ImageUploaderService.startUploadServiceForEdit(this, info);
                toast("Your medias are uploading, please see notification bar for more info.");
                finish();
            } else {
                RequestSender.sendEditStatusRequest(info, userRole);
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("MyBookActivity", e);
            toast("Error");
            pendingRequestId = "";
        }

    }

    /**
     * Sends the status to chat. With a pending URL it sends the URL, a space, then the status, as
     * a link message; otherwise it sends the status as plain text. Both are sent as the current
     * role id.
     */
    private void sharePostText() {
        StatusAndTaggedFriendsDto statusDto = StatusAndTaggedFriendsDto.getStatusAndTaggedFriendsDto(statusText);
        long actorId = userRole.getRoleId();
        if (!TextUtils.isEmpty(pendingUrl)) {
            String shareUrlPlusStatus = pendingUrl + " ";
            shareUrlPlusStatus = shareUrlPlusStatus + statusDto.getStatus();
            ShareHelper.errorLog("MyBookActivity", statusDto.toString() + ":url:" + shareUrlPlusStatus);
            ChatUtils.shareLinkFromPost(this, shareUrlPlusStatus, actorId);

        } else {
            String status;
            status = statusDto.getStatus();
            ChatUtils.sharePlainMessageFromPost(this, status, actorId);
        }
    }

    /**
     * Lets the user pick a friend and posts on that friend's wall. The choice switches to mode 1
     * with friends-only privacy, or back to mode 0 when the pick is not a friend.
     * outsideClickEnabled is set to true before the post.
     */
    @Override
    public void friendsTimeLineButtonClicked() {
        ShareHelper.errorLog("MyBookActivity", "friendsTimeLineButtonClicked");
        FriendSelectionDialog.getDialog(MyBookActivity.this, new FriendSelectionDialog.ItemSelectionListener() {
            @Override
            public void onItemSelected(Profile... pros) {
                ShareHelper.errorLog("MyBookActivity", "friendsTimeLineButtonClicked " + pros[0].toString());
                Profile pro = pros[0];
                outsideClickEnabled = true;
                mode = 1;
                profile = pro;
                if (UserHelper.getInstance(getApplicationContext()).isFriend(profile.getUserTableId())) {
                    privacy.setPrivecyId(15);
                } else {
                    profile = null;
                    mode = 0;
                }

                submitPost();

            }
        }, false).show(getSupportFragmentManager(), "FriendSelection");
    }

    @Override
    public void ownTimeLineButtonClicked() {
        submitPost();
        ShareHelper.errorLog("MyBookActivity", "ownTimeLineButtonClicked");
    }

    /**
     * The activity finishes before the chat share is started; media goes through
     * shareMediaViaChat, and a post without media through sharePostText.
     */
    @Override
    public void sendMessageButtonClicked() {
        finish();
        ShareHelper.errorLog("MyBookActivity", "sendMessageButtonClicked");
        if (mediaList != null && mediaList.size() > 0) {
            shareMediaViaChat();
        } else {
            sharePostText();
        }
    }

    /**
     * Builds and sends the status request. Mode 3 re-shares the feed with action 191, giving its
     * status id and post owner. Mode 4 shares the single media with action 177 and its id. Other
     * modes post with action 177 and attach the loaded link preview. Location, mood, tags,
     * privacy, album, schedule and role are added in every case.
     */
    private void sendStatus(StatusAndTaggedFriendsDto statusDto) {

        try {
            int requestType;
            String statusId = "";
            int action;
            long downloadContentOwnerUtid = 0;
            UrlMeta meta = null;
            ArrayList<String> mediaIds = null;
            if (mode == 3) {
                action = 191;
                requestType = 1;
                statusId = feed.getStatusId();
                downloadContentOwnerUtid = feed.getPostOwner().getUserTableId();
            } else if (mode == 4) {
                // Request type 5 is used when the media type is 1, and 8 otherwise.
                requestType = singleMedia.getMediaType() == 1 ? 5 : 8;
                action = 177;
                mediaIds = new ArrayList<>();
                mediaIds.add(singleMedia.getMediaId());
            } else {
                requestType = 1;
                action = 177;

                if (linkPreview != null && !linkPreview.isNull()) {
                    meta = new UrlMeta();
                    meta.setMainUrl(linkPreview.getMainUrl());
                    meta.setLinkType(linkPreview.getLinkType());

                    if (linkPreview.getTitle() == null) {
                        meta.setTitle("");
                    } else {
                        meta.setTitle(linkPreview.getTitle());
                    }

                    if (linkPreview.getDescription() == null) {
                        meta.setDescription("");
                    } else {
                        meta.setDescription(linkPreview.getDescription());
                    }

                    if (linkPreview.getCannonicalUrl() == null) {
                        meta.setSiteUrl("");
                    } else {
                        meta.setSiteUrl(linkPreview.getCannonicalUrl());
                    }

                    if (linkPreview.getImageUrl() == null || linkPreview.getImageUrl().length() == 0) {
                        meta.setImageUrl("");
                    } else {
                        meta.setImageUrl(linkPreview.getImageUrl());
                    }

                    // Without tags, a status that is only the preview's URL (after trimming) is
                    // sent empty so the link is not repeated.
                    if (!statusDto.hasTaggedFriends()) {
                        if (linkPreview.getMainUrl().equals(statusDto.getStatus().trim())) {
                            statusDto.setStatus("");
                        }
                    }
                }
            }

            LatLng latLng1 = null;
            if (latLng != null && location != null && location.length() > 0) {
                latLng1 = latLng;
            }
            ArrayList<Integer> moodProperList = null;
            if (mood != null) {
                moodProperList = new ArrayList<>();
                moodProperList.add(mood.getId());
            }
            ArrayList<Long> taggedFriendList = new ArrayList<>();
            if (taggedFriends != null && taggedFriends.size() > 0) {
                for (FriendTagInfo tempdto : taggedFriends) {
                    taggedFriendList.add(tempdto.getUserTableId());
                }
            }
            AlbumDTO albumDto = adapter.getProperAlbumInfo();
            // The returned packet id is kept so the post response can be matched to this request.
            pendingRequestId = RequestSender.sendPostStatusRequest(action, requestType,
                    statusDto, profile, location, statusId, groupId,
                    groupName, validity, null, meta, null, latLng1,
                    taggedFriendList, moodProperList, adapter.getPrivecyInfoInt(),
                    mediaIds, albumDto, downloadContentOwnerUtid, liveSchedule, userRole.getUserCurrentRole(), userRole.getRoleId());
        } catch (Exception e) {
            ShareHelper.printStackTrace("MyBookActivity", e);
            toast("Error");
            pendingRequestId = "";
        }

    }

    /**
     * Turns a shared URI into a readable file path, or returns null. Document URIs are handled
     * first. External storage documents map directly to a path. Downloads documents map to a
     * downloads content URI, and media documents to the matching MediaStore table with an id
     * selection. Content URIs are then copied on SDK 24 and above, or read through the data column
     * below it, and file URIs return their path.
     */
    @SuppressLint("NewApi")
    public String getRealPathFromURI(Uri contentUri) {

        Uri uri = contentUri;
        String selection = null;
        String[] selectionArgs = null;
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(getApplicationContext(), contentUri)) {
            if (isExternalStorageDocument(contentUri)) {
                final String docId = DocumentsContract.getDocumentId(contentUri);
                final String[] split = docId.split(":");

                // The document id is split at ":" and the part after it is joined to the external
                // storage directory. Example: "primary:DCIM/a.jpg" gives the storage directory
                // plus "/DCIM/a.jpg".
                return Environment.getExternalStorageDirectory() + "/" + split[1];

            } else if (isDownloadsDocument(contentUri)) {

                // The downloads document id must parse as a long, otherwise null is returned.
                final String id = DocumentsContract.getDocumentId(contentUri);
                // A downloads document id that is not a number returns null.
                try {
                    uri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                } catch (NumberFormatException e) {
                    return null;
                }

            } else if (isMediaDocument(contentUri)) {
                final String docId = DocumentsContract.getDocumentId(contentUri);
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                // Media documents select the row whose _id is the part of the document id after
                // ":".
                selection = "_id=?";
                selectionArgs = new String[]{
                        split[1]
                };
            }
        }

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // from Android N on the content is copied into app storage
            if (Build.VERSION.SDK_INT >= 24) {
                return copyUriToFile(uri);
            }
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(uri, projection, selection, selectionArgs, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
                // Eat it
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }

    /**
     * Copies a content URI into the app's files directory under its display name and returns the
     * copy's path, or null on any error. Cursor and streams are closed in every case.
     */
    private String copyUriToFile(Uri uri) {
        Cursor returnCursor = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            returnCursor = getContentResolver().query(uri, null, null, null, null);
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
            returnCursor.moveToFirst();
            String name = (returnCursor.getString(nameIndex));
            String size = Long.toString(returnCursor.getLong(sizeIndex));
            File filesDir = getFilesDir();
            File file = new File(filesDir, new File(name).getName());
            // The display name is cut down to its last path segment, and the copy is refused
            // unless its canonical path stays inside the files directory.
            if (!file.getCanonicalPath().startsWith(filesDir.getCanonicalPath() + File.separator)) {
                return null;
            }

            inputStream = getContentResolver().openInputStream(uri);
            outputStream = new FileOutputStream(file);
            int read = 0;
            int maxBufferSize = 1024 * 1024;
            int bytesAvailable = inputStream.available();

            // Buffer size is what the stream reports as available, capped at 1 MiB. Example:
            // 300000 available bytes gives a 300000-byte buffer; 0 available gives 1048576.
            int bufferSize = bytesAvailable > 0 ? Math.min(bytesAvailable, maxBufferSize) : maxBufferSize;

            final byte[] buffers = new byte[bufferSize];
            while ((read = inputStream.read(buffers)) != -1) {
                outputStream.write(buffers, 0, read);
            }
            inputStream.close();
            outputStream.close();
            return file.getPath();
        } catch (Exception e) {
            ShareHelper.printStackTrace("MyBookActivity", e);
        } finally {
            if (returnCursor != null) {
                returnCursor.close();
            }
            ChatUtils.close(inputStream);
            ChatUtils.close(outputStream);
        }
        return null;
    }

    /**
     * The next three checks identify the external storage, downloads and media document providers
     * by their URI authority.
     */
    public boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Each start helper builds the launch intent for one mode. All of them refuse to open, showing
     * the upload-ongoing message instead, while an ImageUploaderService instance exists.
     */
    public static void startActivityForOwnPost(Activity activity, PrivacyDTO privacy) {
        if (ImageUploaderService.instance == null) {
            Intent intent = new Intent(activity, MyBookActivity.class);
            intent.putExtra("extIntWork", 0);
            intent.putExtra("extPrivacy", privacy);
            activity.startActivity(intent);
        } else {
            FeedActions.toast(activity, activity.getResources().getString(R.string.img_upload_ongoing));
        }
    }

    public static void startActivityForAudioDtoShare(Activity activity, ArrayList<UploadingAudioItem> localaudioList) {
        if (ImageUploaderService.instance == null) {
            Intent intent = new Intent(activity, MyBookActivity.class);
            intent.putExtra("extIntWork", 0);
            intent.putExtra("extAudioDtos", localaudioList);
            activity.startActivity(intent);
        } else {
            FeedActions.toast(activity, activity.getResources().getString(R.string.img_upload_ongoing));
        }
    }

    /**
     * The actor type and id are passed as "extUserRole" and "extRoleID" for UserRoleLoader to read
     * in onCreate.
     */
    public static void startActivityForOwnPost(Activity activity, int actorType, long id, PrivacyDTO privacy) {
        if (ImageUploaderService.instance == null) {
            Intent intent = new Intent(activity, MyBookActivity.class);
            intent.putExtra("extIntWork", 0);
            intent.putExtra("extUserRole", actorType);
            intent.putExtra("extRoleID", id);
            intent.putExtra("extPrivacy", privacy);
            activity.startActivity(intent);
        } else {
            FeedActions.toast(activity, activity.getResources().getString(R.string.img_upload_ongoing));
        }
    }

    /**
     * The event code becomes the mode; onCreate reads the "ownerDto" profile only in modes 1 and
     * 6.
     */
    public static void startActivityForOtherWallPost(Activity activity, Profile ownerDto, PrivacyDTO privacy, int eventcode) {
        if (ImageUploaderService.instance == null) {
            Intent intent = new Intent(activity, MyBookActivity.class);
            intent.putExtra("extIntWork", eventcode);
            intent.putExtra("ownerDto", ownerDto);
            intent.putExtra("extPrivacy", privacy);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
        } else {
            FeedActions.toast(activity, activity.getResources().getString(R.string.img_upload_ongoing));
        }
    }

    public static void startActivityForOwnPostLinkShare(Activity activity, PrivacyDTO privacy, String strExtra) {
        if (ImageUploaderService.instance == null) {
            Intent intent = new Intent(activity, MyBookActivity.class);
            intent.putExtra("extIntWork", 0);
            intent.putExtra("extPrivacy", privacy);
            intent.putExtra("extSLU", strExtra);
            activity.startActivity(intent);
        } else {
            FeedActions.toast(activity, activity.getResources().getString(R.string.img_upload_ongoing));
        }
    }

    public static void startActivityForImageShare(Activity activity, ArrayList<String> imageUris) {
        if (ImageUploaderService.instance == null) {
            Intent intent = new Intent(activity, MyBookActivity.class);
            intent.putExtra("extIntWork", 0);
            intent.putExtra("extSIWUA", imageUris);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
        } else {
            FeedActions.toast(activity, activity.getResources().getString(R.string.img_upload_ongoing));
        }
    }

    public static void startActivityForImageDtoShare(Activity activity, ArrayList<UploadingImageDto> imageDtos) {
        if (ImageUploaderService.instance == null) {
            Intent intent = new Intent(activity, MyBookActivity.class);
            intent.putExtra("extIntWork", 0);
            intent.putExtra("extImgDtos", imageDtos);
            activity.startActivity(intent);
        } else {
            FeedActions.toast(activity, activity.getResources().getString(R.string.img_upload_ongoing));
        }
    }

    public static void startActivityForVideoDtoShare(Activity activity, ArrayList<UploadingVideoDto> videoDtos) {
        if (ImageUploaderService.instance == null) {
            Intent intent = new Intent(activity, MyBookActivity.class);
            intent.putExtra("extIntWork", 0);
            intent.putExtra("extVidDtos", videoDtos);
            activity.startActivity(intent);
        } else {
            FeedActions.toast(activity, activity.getResources().getString(R.string.img_upload_ongoing));
        }
    }

    /**
     * Mode 3 carries the feed to share and the acting role.
     */
    public static void startActivityForShareStatus(Activity activity, HomeFeed currentFeed, UserRoleDto userRole) {
        if (ImageUploaderService.instance == null) {
            Intent intent = new Intent(activity, MyBookActivity.class);
            intent.putExtra("extIntWork", 3);
            intent.putExtra("extHomefeed", currentFeed);
            intent.putExtra("extRoleDto", userRole);
            activity.startActivity(intent);
        } else {
            FeedActions.toast(activity, activity.getResources().getString(R.string.img_upload_ongoing));
        }
    }

    public static void startActivityForGroupPost(Activity activity, long circleId, String circleName) {
        if (ImageUploaderService.instance == null) {
            Intent intent = new Intent(activity, MyBookActivity.class);
            intent.putExtra("extIntWork", 2);
            intent.putExtra("lngCrclId", circleId);
            intent.putExtra("lngCrclNm", circleName);
            activity.startActivity(intent);
        } else {
            FeedActions.toast(activity, activity.getResources().getString(R.string.img_upload_ongoing));
        }
    }

    /**
     * Mode 5 carries the feed to edit; its full details are fetched again once the screen opens.
     */
    public static void startActivityForEditStatus(Activity activity, HomeFeed feed, UserRoleDto userRole) {
        if (ImageUploaderService.instance == null) {
            Intent intent = new Intent(activity, MyBookActivity.class);
            intent.putExtra("extIntWork", 5);
            intent.putExtra("extHomefeed", feed);
            intent.putExtra("extRoleDto", userRole);
            activity.startActivity(intent);
        } else {
            FeedActions.toast(activity, activity.getResources().getString(R.string.img_upload_ongoing));
        }
    }

    public static void startActivityForSingleMediaShare(Activity activity, MediaDTO singleMedia) {
        if (ImageUploaderService.instance == null) {
            Intent intent = new Intent(activity, MyBookActivity.class);
            intent.putExtra("extIntWork", 4);
            intent.putExtra("shrdSnglMdaDto", singleMedia);
            activity.startActivity(intent);
        } else {
            FeedActions.toast(activity, activity.getResources().getString(R.string.img_upload_ongoing));
        }
    }

    /**
     * No "extIntWork" is set, so the screen opens in mode 0, where onCreate reads the schedule
     * extra.
     */
    public static void startActivityFromScheduleStatusPost(Activity activity, LiveScheduleDateDto liveScheduleDto, long roleId) {
        if (ImageUploaderService.instance == null) {
            Intent intent = new Intent(activity, MyBookActivity.class);
            intent.putExtra(CreateLiveScheduleActivity.EXTRA_DATE_DTO, liveScheduleDto);
            intent.putExtra("extRoleID", roleId);
            activity.startActivity(intent);
        } else {
            FeedActions.toast(activity, activity.getResources().getString(R.string.img_upload_ongoing));
        }
    }

    /**
     * Public privacy (25) clears the tags when the user has pages, since that combination hides
     * tagging. It then recomputes the role, because 25 can switch posting to the default page, and
     * refreshes the privacy display and the button rules.
     */
    @Override
    public void onPublicPrivacyClick() {
        privacy = new PrivacyDTO();
        privacy.setPrivecyId(25);

        if (hasPage) {
            taggedFriends.clear();
        }
        resolveRole();
        adapter.setPrivecyInfoToView(privacy, true);
        adapter.notifyDataSetChanged();
        updateButtonsForMode();
        hideBottomList();
    }

    /**
     * Same steps as the public choice.
     */
    @Override
    public void onPagePublicPrivacyClick() {
        privacy = new PrivacyDTO();
        privacy.setPrivecyId(25);

        if (hasPage) {
            taggedFriends.clear();
        }
        resolveRole();
        adapter.setPrivecyInfoToView(privacy, true);
        adapter.notifyDataSetChanged();
        updateButtonsForMode();
        hideBottomList();
    }

    /**
     * Friends-only privacy (15) keeps the tags, recomputes the role and refreshes the display and
     * buttons.
     */
    @Override
    public void onFrndsOnlyPrivacyClick() {
        privacy = new PrivacyDTO();
        privacy.setPrivecyId(15);

        resolveRole();
        adapter.setPrivecyInfoToView(privacy, true);
        adapter.notifyDataSetChanged();
        updateButtonsForMode();
        hideBottomList();
    }

    /**
     * Only-me privacy (1) keeps the tags, recomputes the role and refreshes the display and
     * buttons.
     */
    @Override
    public void onOnlyMePrivacyClick() {
        privacy = new PrivacyDTO();
        privacy.setPrivecyId(1);

        resolveRole();
        adapter.setPrivecyInfoToView(privacy, true);
        adapter.notifyDataSetChanged();
        updateButtonsForMode();
        hideBottomList();
    }

}
