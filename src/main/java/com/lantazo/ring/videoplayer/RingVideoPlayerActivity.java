/*
 * Plays one video, either from a stream or from a downloaded local copy, under an overlay
 * controller that shows the title, album, comments, likes and views. onCreate reads the intent
 * extras, binds the views and controller listeners, and, when online, sends view-count, details
 * and album-list requests. Server replies reach onReceivedMessage for the action codes registered
 * in onCreate and removed in onDestroy. Detail replies rewrite currentMedia and currentMediaSet,
 * which updateMediaCounts renders on the UI thread while the activity is resumed, or on the next
 * resume. Taps go through onClick, and playNext and playPrevious step a PlaybackQueue built from
 * the same media list and position.
 */
package com.lantazo.ring.videoplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantazo.customview.firework.FireWorksView;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.FeedActions;
import com.lantazo.newsfeed.MyBookActivity;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.likecomment.RingCommentFragment;
import com.lantazo.newsfeed.media.view.MediaSearchHistory;
import com.lantazo.ring.AlbumMediaDialog;
import com.lantazo.ring.App;
import com.lantazo.ring.AudioPlayer.PlaybackQueue;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.AlbumDTO;
import com.lantazo.ringme.FriendsDatabaseFacade;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.MediaPlayerUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;

import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens for three kinds of events: the controller reports overlay visibility, views report taps
 * through onClick, and the packet processor delivers server replies through onReceivedMessage.
 */
public class RingVideoPlayerActivity extends LocalizedActivity implements ControlsVisibilityListener, View.OnClickListener, PacketListener {
	/**
	 * The "whichactivity" code that marks this player as the source of a like list; apart from the
	 * feed (2-4), share-list (5) and comment-like (6) codes.
	 */
	public static final int activityCode = 7;
	private RelativeLayout parentPanel;
	private TextView mediaNameText;
	private TextView albumNameText;
	private RingVideoView videoView;
	private RingPlayerController videoController;

	/**
	 * Comes from the "media_list" extra and stays null when that extra is absent; the
	 * PlaybackQueue is built from it either way.
	 */
	private ArrayList<MediaDTO> mediaList;
	/**
	 * Maps album id to a MediaDTO that carries only the album name, id and media count; a later
	 * album with the same id replaces the earlier entry while insertion order is kept.
	 */
	private LinkedHashMap<String, MediaDTO> albumMediaMap;
	/**
	 * Holds at most the one current media: both the detail reply and the offline lookup clear it
	 * before adding, so updateMediaCounts renders a single item.
	 */
	private ConcurrentSkipListSet<MediaDTO> currentMediaSet;
	/**
	 * Owner id from the "utid" extra, 0 when absent; it is sent with detail requests and decides
	 * whether the add-to-album icon is enabled.
	 */
	private long mediaOwnerUtid;

	private long userTableId;
	private MediaDTO currentMedia;
	private String userIdentity;
	private String mediaId;

	PlaybackQueue audioPlayer;
	/**
	 * Index into mediaList for the first video; it defaults to 0 when the extra is missing.
	 */
	private int mediaListPosition;
	public static int retryLimit = 5;
	ImageButton backButton;

	/**
	 * Default source, replaced by the "VIDEO_URL" extra and then by the media-list entry, because
	 * readIntentExtras reads the list after the URL.
	 */
	private String videoUrl = "http://203.0.113.10:1935/vod/mp4:TinkerBellThePixieHollowGames2011.mp4/playlist.m3u8";

	private ConcurrentSkipListSet<String> likedUserIdentities;
	private ConcurrentSkipListSet<Long> likeUserIds;
	/**
	 * Emptied by onCreate and by the non-like exception path in onReceivedMessage.
	 */
	private ConcurrentSkipListSet<Long> pendingCommentUserIds;
	private TextView commentsText;
	private TextView likesText;
	private TextView viewsText;
	private ImageView commentIcon;
	private ImageView addToAlbumIcon;
	private ImageView likeIcon;
	private ImageView playlistIcon;

	private ImageView shareIcon;

	private RelativeLayout likeNumberLayout;
	private RelativeLayout likeCommentViewLayout;
	LinearLayout likeCommentLayout;

	private FireWorksView fireWorksView;

	private boolean isLiked = false;
	/**
	 * Gates UI refreshes from detail replies: true from onCreate until onPause, and set again by
	 * onResume after it renders anything skipped.
	 */
	private boolean isResumed = false;
	/**
	 * Set when the chosen media is local; it skips all network requests and hides the like and
	 * comment rows.
	 */
	private boolean isLocalMedia = false;

	/**
	 * Used only when the intent has no "extRootContentType" extra.
	 */
	private int rootContentType = 1002;
	/**
	 * When null, resolvePlayUrl keeps the stream URL and onCreate skips the offline count lookup.
	 */
	private static FriendsDatabaseFacade offlineMediaHelper;

	private String statusId;
	private int wallOwnerType;
	private int feedType;

	private int pvcType;

	/**
	 * Binding views
	 */
	private void bindViews() {
		// Must run after readIntentExtras, because the visibility and enabled states below depend
		// on currentMedia, mediaOwnerUtid and isLocalMedia.
		parentPanel = (RelativeLayout) findViewById(R.id.parent_panel);
		parentPanel.setOnClickListener(this);

		videoView = (RingVideoView) findViewById(R.id.play_video_texture);

		videoController = (RingPlayerController) findViewById(R.id.play_video_controller);
		commentsText = (TextView) videoController.findViewById(R.id.comments);
		likesText = (TextView) videoController.findViewById(R.id.likes);
		likeCommentLayout = (LinearLayout) videoController.findViewById(R.id.likeCommentRL);
		likeCommentViewLayout = (RelativeLayout) videoController.findViewById(R.id.likeCommentViewRL);

		backButton = (ImageButton) findViewById(R.id.palyerBackIB);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RingVideoPlayerActivity.this.finish();
			}
		});

		mediaNameText = (TextView) videoController.findViewById(R.id.textMediaName);
		albumNameText = (TextView) videoController.findViewById(R.id.textAlbumName);
		if (currentMedia != null) {
			mediaNameText.setText(currentMedia.getTitle());
			albumNameText.setText(currentMedia.getAlbumName());
			ShareHelper.debugLog(logTag, " Strm URL Title " + currentMedia.getTitle() + " Album " + currentMedia.getAlbumName());
		}

		// Without a current media there is nothing to like or comment on, so both rows are removed
		// from layout; otherwise they are shown.
		if (currentMedia == null) {
			likeCommentLayout.setVisibility(View.GONE);
			likeCommentViewLayout.setVisibility(View.GONE);
		} else {
			likeCommentLayout.setVisibility(View.VISIBLE);
			likeCommentViewLayout.setVisibility(View.VISIBLE);
		}

		viewsText = (TextView) videoController.findViewById(R.id.views);

		commentIcon = (ImageView) videoController.findViewById(R.id.commentIV);
		likeNumberLayout = (RelativeLayout) videoController.findViewById(R.id.mediaPlayerLikeNumberRL);
		likeIcon = (ImageView) videoController.findViewById(R.id.mediaPlayerLikeImage);
		fireWorksView = (FireWorksView) videoController.findViewById(R.id.playerLikeFireWorksView);
		playlistIcon = (ImageView) videoController.findViewById(R.id.video_playlistsIV);
		addToAlbumIcon = (ImageView) videoController.findViewById(R.id.addToAlbumIV);

		shareIcon = (ImageView) videoController.findViewById(R.id.shareMedia);

		// The share icon starts hidden, yet it still gets the click listener below, so any code
		// that shows it gets working share taps.
		shareIcon.setVisibility(View.GONE);

		// On the user's own media the add-to-album icon is disabled and gets no click listener.
		if (UserHelper.getInstance(getApplicationContext()).isMySelf(mediaOwnerUtid)) {
			addToAlbumIcon.setEnabled(false);
		} else {
			addToAlbumIcon.setEnabled(true);
			addToAlbumIcon.setOnClickListener(this);
		}

		playlistIcon.setOnClickListener(this);
		likeNumberLayout.setOnClickListener(this);
		commentIcon.setOnClickListener(this);
		likesText.setOnClickListener(this);
		commentsText.setOnClickListener(this);
		shareIcon.setOnClickListener(this);

		// Local media uses INVISIBLE rather than GONE, so the rows keep their space in the
		// controller layout and the rest of it does not shift.
		if (isLocalMedia) {
			likeCommentLayout.setVisibility(View.INVISIBLE);
			likeCommentViewLayout.setVisibility(View.INVISIBLE);

			viewsText.setVisibility(View.INVISIBLE);
			likesText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Reading values from the bundle received
	 */
	@SuppressWarnings("unchecked")
	private void readIntentExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// An explicit URL is used only when no media list follows, because the list branch
			// below overwrites videoUrl.
			if (extras.containsKey("VIDEO_URL")) {
				videoUrl = extras.getString("VIDEO_URL");
				ShareHelper.debugLog("RingVideoPlayerActivity", "vidurl " + videoUrl);
			}

			statusId = extras.getString("extStatusId");
			wallOwnerType = extras.getInt("extWallOwnerType", 0);
			feedType = extras.getInt("extFeedType", 0);
			// Each missing int extra reads as 0, and a missing status id as null.
			pvcType = extras.getInt("pvcType", 0);
			if (extras.containsKey("extRootContentType")) {
				rootContentType = extras.getInt("extRootContentType", 1002);
			}

			if (extras.containsKey("media_list")) {
				// If the position is outside the list, get throws and onCreate fails; a missing
				// position reads as 0, which selects the first entry.
				mediaList = (ArrayList<MediaDTO>) extras.getSerializable("media_list");
				mediaListPosition = extras.getInt("media_list_position");
				currentMedia = mediaList.get(mediaListPosition);

				videoUrl = resolvePlayUrl(currentMedia);
				ShareHelper.debugLog(logTag, "videoUrl " + videoUrl);

				mediaId = currentMedia.getMediaId();
				if (currentMedia.isLocal()) {
					isLocalMedia = true;
				}
			}

			if (extras.containsKey("utid")) {
				mediaOwnerUtid = extras.getLong("utid");
			}
		}
	}

	// prefers an already downloaded local copy over the stream url
	private String resolvePlayUrl(MediaDTO dto) {
		String resolvedUrl = dto.getStreamUrlWithPrefix();
		if (offlineMediaHelper != null) {
			MediaDTO tempDTO = offlineMediaHelper.getSingleOfflineMediaDto(UserHelper.getInstance(App.getContext()).getUserTableId(), dto.getStreamUrl());
			if (tempDTO != null) {
				// Both checks must pass: a record whose download state is not 2, or whose file has
				// been deleted, falls back to streaming.
				if (AppUtils.isFileExists(tempDTO.getDowloadedLocalFilePath()) && tempDTO.getDownloadState() == 2) {
					resolvedUrl = tempDTO.getDowloadedLocalFilePath();
				}
			}
		}
		return resolvedUrl;
	}

	/**
	 * binding listeners with controller layer
	 */
	private void bindControllerListeners() {
		// The controller reports overlay show and hide to onControlsVisibilityChange, and the
		// video view feeds its play state to the controller.
		videoController.setVisibilityListener(this);

		videoView.setMediaController(videoController);
		videoView.setOnPlayStateListener(videoController);
	}

	/**
	 * Loading recent searched media for auto suggestion
	 */
	private void loadRecentSearchHistory() {
		MediaSearchHistory.getInstance().getRecentSearchHistoryList(MediaSearchHistory.recentMediaKey);
	}

	/**
	 * Assumes currentMedia and mediaId are set; the replies are handled asynchronously in
	 * onReceivedMessage, which compares their content id with mediaId.
	 */
	private void requestMediaDetails() {
		// send media view count request
		MediaRequests.sendMediaViewCountRequest(logTag, statusId, mediaId, 0L);

		// send media details request
		MediaRequests.sendMediaContentDetailsRequest(logTag, mediaId, mediaOwnerUtid, 0L);

		ShareHelper.debugLog(logTag, "MediaType " + currentMedia.getMediaType());

		RequestSender.sendMediaAlbumListRequest(logTag, userTableId, currentMedia.getMediaType(), "", 10, 0L);
	}

	/**
	 * This same array is passed to both register and remove so the listener is detached exactly as
	 * attached; each code has a case in onReceivedMessage.
	 */
	private int[] actionCodes = { 472, 1381, 1384, 184, 256, 253, 181, 1183, 1383, 262, 258 };

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_media_player);
		// Registered before any request is sent, so no reply to the requests below can arrive
		// before this activity listens.
		PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);

		userTableId = UserHelper.getInstance(getApplicationContext()).getUserProfile().getUserTableId();
		userIdentity = UserHelper.getInstance(getApplicationContext()).getUserProfile().getUserIdentity();

		loadRecentSearchHistory();

		// Starts as true so that the first onResume after creation does not render counts that no
		// reply has filled yet.
		isResumed = true;

		getResources().getString(R.string.add_to_exist_album);
		getResources().getString(R.string.add_to_new_album);
		getResources().getString(R.string.cancel);

		// These sets are created on first use and emptied otherwise, so each creation starts with
		// no cached like, comment or media state.
		if (pendingCommentUserIds == null) {
			pendingCommentUserIds = new ConcurrentSkipListSet<Long>();
		} else {
			pendingCommentUserIds.clear();
		}

		if (likedUserIdentities == null) {
			likedUserIdentities = new ConcurrentSkipListSet<String>();
		} else {
			likedUserIdentities.clear();
		}

		if (likeUserIds == null) {
			likeUserIds = new ConcurrentSkipListSet<Long>();
		} else {
			likeUserIds.clear();
		}

		if (currentMediaSet == null) {
			currentMediaSet = new ConcurrentSkipListSet<MediaDTO>();
		}

		if (albumMediaMap == null) {
			albumMediaMap = new LinkedHashMap<String, MediaDTO>();
			Collections.synchronizedMap(albumMediaMap);
		}

		// The order matters: extras fill currentMedia and the flags, bindViews reads them, and the
		// controller must exist before listeners are attached to it.
		readIntentExtras();
		bindViews();
		bindControllerListeners();
		// Online, the server supplies the counts through replies; offline, the stored offline
		// record, if there is a helper, is rendered immediately instead.
		if (!isLocalMedia && currentMedia != null) {
			if (NetworkUtils.isConnectedToInternet(getApplicationContext())) {
				requestMediaDetails();
			} else {
				if (offlineMediaHelper != null) {
					MediaDTO tempDTO = offlineMediaHelper.getSingleOfflineMediaDto(UserHelper.getInstance(App.getContext()).getUserTableId(), currentMedia.getStreamUrl());
					currentMediaSet.clear();
					currentMediaSet.add(tempDTO);
					updateMediaCounts(currentMediaSet);
				}
			}

		}

		// The queue receives the same list, start position and context ids, so playNext and
		// playPrevious move relative to the video opened here.
		audioPlayer = new PlaybackQueue(mediaList, mediaListPosition, mediaOwnerUtid, statusId, 0, wallOwnerType, feedType, rootContentType, pvcType);

	}

	@Override
	protected void onPostCreate(android.os.Bundle savedInstanceState) {
		ShareHelper.errorLog(logTag, "OnPostCreate");
		ShareHelper.debugLog(logTag, " Strm URL onPost " + videoUrl);
		super.onPostCreate(savedInstanceState);
		// Playback starts here rather than in onCreate, after views and listeners are bound; the
		// source is whichever URL readIntentExtras settled on, starting at position 0.
		videoView.setVideo(videoUrl, 0);
	}

	/**
	 * Posts to the UI thread so packet callbacks on other threads can call it; any exception from
	 * showing the toast is swallowed.
	 */
	public static void toast(final Activity activity, final String msg) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sets the view's stop flag and then unregisters, so no late reply touches views after
		// destruction.
		stopVideo();
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
	}

	@Override
	public void onReceivedMessage(Packet packet) {
		ShareHelper.debugLog(logTag, "" + packet.getAction() + " " + packet.getJsonObject().toString());

		try {
			final JSONObject joMain = packet.getJsonObject();

			switch (packet.getAction()) {
			// Cases 181, 184, 1183, 1381, 1383 and 1384 all act the same way: a successful reply
			// with actT 3 for the playing media triggers a fresh details request, and its reply
			// refreshes the counts.
			case 181:
				if (joMain.getInt("actT") == 3) {
					if (joMain.getBoolean(ApiKeys.success)) {
						String strId = joMain.getString("cntntId");
						// Replies for other media are ignored because the comparison uses the
						// mediaId currently playing, which playNext and playPrevious change.
						if (mediaId.equals(strId)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// send media details request
									MediaRequests.sendMediaContentDetailsRequest(logTag, mediaId, mediaOwnerUtid, 0L);
								}
							});
						}
					} else {
						if (joMain.has("mg")) {

						} else {

						}
					}
				}
				break;
			case 184:
				if (joMain.getInt("actT") == 3) {
					if (joMain.getBoolean(ApiKeys.success)) {
						String strId = joMain.getString("cntntId");
						if (mediaId.equals(strId)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// send media details request
									MediaRequests.sendMediaContentDetailsRequest(logTag, mediaId, mediaOwnerUtid, 0L);
								}
							});
						}
					} else {
						if (joMain.has("mg")) {

						} else {

						}
					}
				}
				break;
			case 1183:
				if (joMain.getBoolean(ApiKeys.success)) {
					if (joMain.getInt("actT") == 3) {
						String strId = joMain.getString("cntntId");
						if (mediaId.equals(strId)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// send media details request
									MediaRequests.sendMediaContentDetailsRequest(logTag, mediaId, mediaOwnerUtid, 0L);
								}
							});
						}
					}
				} else {
					if (joMain.has("mg")) {

					} else {

					}
				}
				break;

			case 1381:
				if (joMain.getBoolean(ApiKeys.success)) {
					if (joMain.getInt("actT") == 3) {
						String strId = joMain.getString("cntntId");
						if (mediaId.equals(strId)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// send media details request
									MediaRequests.sendMediaContentDetailsRequest(logTag, mediaId, mediaOwnerUtid, 0L);
								}
							});
						}
					}
				} else {
					if (joMain.has("mg")) {

					} else {

					}
				}
				break;

			// The view count is read from "loc" and written straight into the views label, without
			// the singular or plural choice that updateMediaCounts makes.
			case 472: {
				if (joMain.getBoolean(ApiKeys.success)) {
					String strId = joMain.getString("cntntId");
					if (mediaId.equals(strId)) {
						final int viewCount = joMain.getInt("loc");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ShareHelper.debugLog(logTag, "videoCount " + viewCount);
								viewsText.setText(viewCount + " Views ");
							}
						});
					}
				} else {
					if (joMain.has("mg")) {

					} else {

					}
				}
			}
				break;

			// Copies the reply's details into currentMedia only when its content id matches;
			// optInt and optString turn absent fields into 0 or an empty string rather than
			// failing.
			case 262:

				if (joMain.getBoolean(ApiKeys.success)) {
					long utid = 0l;
					if (joMain.has("utId")) {
						utid = joMain.getLong("utId");
					}
					JSONObject jsonObject = joMain.getJSONObject("mdaCntntDTO");
					String cntntId = joMain.getString("cntntId");
					if (cntntId.equals(currentMedia.getMediaId())) {
						if (currentMedia == null) {
							currentMedia = new MediaDTO(2);
						}
						currentMedia.setAlbumName(jsonObject.optString(ApiKeys.albumName));
						currentMedia.setAlbumId(jsonObject.optString("albId"));

						currentMedia.setTitle(jsonObject.optString("ttl"));
						currentMedia.setThumbImageUrl(jsonObject.optString("thmbURL"));

						currentMedia.setTotalComments(jsonObject.optInt(ApiKeys.countryCode));
						currentMedia.setTotalLikes(jsonObject.optInt(ApiKeys.likeCount));
						currentMedia.setTotalViews(jsonObject.optInt(ApiKeys.account));
						currentMedia.setTotalShares(jsonObject.optInt(ApiKeys.newsStatus));

						currentMedia.setIsIShare(jsonObject.optInt(ApiKeys.isEnabled));
						currentMedia.setIsIComment(jsonObject.optInt(ApiKeys.imageCount));
						currentMedia.setIsILike(jsonObject.optInt(ApiKeys.itemList));

						currentMedia.setMediaPrivacy(jsonObject.optInt("mpvc"));

						currentMedia.setUtid(jsonObject.optLong("utId"));

					}
					// The set is cleared and refilled so it holds only the refreshed media, and
					// that media is also recorded in the recent search history.
					if (currentMediaSet != null && currentMediaSet.size() > 0) {
						currentMediaSet.clear();
					}
					ShareHelper.debugLog(logTag, "262 " + utid);

					currentMediaSet.add(currentMedia);
					MediaSearchHistory.getInstance().addHistoryData(currentMedia, MediaSearchHistory.recentMediaKey);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// While paused the render is skipped; onResume renders the stored set
							// once the activity returns.
							if (isResumed) {
								updateMediaCounts(currentMediaSet);
							}
						}
					});

				} else {
					if (joMain.has("mg")) {

					} else {

					}
				}

				break;
			case 1383:
				if (joMain.getBoolean(ApiKeys.success)) {
					if (joMain.getInt("actT") == 3) {
						String strId = joMain.getString("cntntId");
						if (mediaId.equals(strId)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// send media details request
									MediaRequests.sendMediaContentDetailsRequest(logTag, mediaId, mediaOwnerUtid, 0L);
								}
							});
						}
					}
				} else {
					if (joMain.has("mg")) {

					} else {

					}
				}
				break;
			case 1384:
				if (joMain.getBoolean(ApiKeys.success)) {
					if (joMain.getInt("actT") == 3) {
						String strId = joMain.getString("cntntId");
						if (mediaId.equals(strId)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// send media details request
									MediaRequests.sendMediaContentDetailsRequest(logTag, mediaId, mediaOwnerUtid, 0L);
								}
							});
						}
					}
				} else {
					if (joMain.has("mg")) {

					} else {

					}
				}
				break;

			// Only a success shows the "added to album" toast; a failure produces no visible
			// response.
			case 258:
				boolean success1 = joMain.getBoolean(ApiKeys.success);
				ShareHelper.debugLog(logTag, " Media Added ");
				if (success1) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShareHelper.debugLog(logTag, " Media Added ");
							RingVideoPlayerActivity.toast(RingVideoPlayerActivity.this, RingVideoPlayerActivity.this.getString(R.string.media_add_to_album_success));
						}
					});

				} else {
					if (joMain.has("mg")) {

					} else {

					}
				}
				break;
			// Fills albumMediaMap from the album list; the UI runnable posted afterwards does
			// nothing.
			case 256:
				if (joMain.getBoolean(ApiKeys.success)) {
					JSONArray jsonArray = joMain.getJSONArray(ApiKeys.mediaAlbumList);
					// a missing count keeps the previous album's value
					int mediaCount = 0;
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jo = jsonArray.getJSONObject(i);
						MediaDTO mediaDto = new MediaDTO(2);

						String albumId = jo.getString("albId");
						String albumName = jo.optString(ApiKeys.albumName);
						int albumType = jo.optInt("lstSl", 0);
						if (jo.has(ApiKeys.messageCount)) {
							mediaCount = jo.getInt(ApiKeys.messageCount);
						}

						mediaDto.setAlbumName(albumName);
						mediaDto.setAlbumId(albumId);
						mediaDto.setTotalMediaCount(mediaCount);
						albumMediaMap.put(albumId, mediaDto);
					}
					int albumType = joMain.getInt("mdaT");

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
				break;

			// The album id is read, so a reply without "albId" lands in the catch block; the
			// posted runnable does nothing.
			case 253:
				boolean success2 = joMain.getBoolean(ApiKeys.success);
				String albumId1 = joMain.getString("albId");

				if (success2) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}

					});
				}
				break;

			}
		} catch (Exception e) {
			// org.json reports a missing key as "No value for <key>", so this branch runs when a
			// reply has no "likes" field; the like count then shows 0 and isLiked is cleared. Any
			// other exception clears the pending comment ids and leaves the comment count shown.
			if (e.getMessage() != null && e.getMessage().contains("No value for likes")) {
				// Clearing the ids before rendering makes updateLikeOrCommentCount show "0 Like".
				isLiked = false;
				likeUserIds.clear();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateLikeOrCommentCount(true, likeUserIds);
					}
				});
			} else {
				if (pendingCommentUserIds != null)
					pendingCommentUserIds.clear();
			}
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs only after a pause, catching up on detail replies that arrived while isResumed was
		// false.
		if (!isResumed) {
			updateMediaCounts(currentMediaSet);
			isResumed = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ShareHelper.debugLog(logTag, "data " + data);
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			// Request code 1125 returns the chosen album under "rtrnAlbm"; the current media is
			// then sent to that album by id and name.
			case 1125:
				AlbumDTO albumDto = (AlbumDTO) data.getSerializableExtra("rtrnAlbm");
				if (currentMedia != null && albumDto != null) {
					MediaRequests.sendUpdateMediaAlbumRequest(logTag, currentMedia, albumDto.getAlbId(), albumDto.getAlbn(), 0L);
				}
				break;
			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * The argument is the controller's visibility and selects one of two system UI flag sets; each
	 * call replaces the previous listener on the decor view.
	 */
	private void setSystemUiHidden(boolean visibility) {
		ShareHelper.errorLog(logTag, "Visible value-->" + visibility);
		int newVisibility = !visibility ? 0x00000707 : 0x00000700;
		ShareHelper.errorLog(logTag, "new Visible value-->" + newVisibility);
		View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(newVisibility);
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				ShareHelper.errorLog(logTag, "Visible value changed-->" + visibility);
				// When the low-profile flag is cleared, for example when the system bars come
				// back, the controller is shown again after 300 ms so it appears together with the
				// bars.
				if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							videoController.show();
						}
					}, 300L);
				}
			}
		});
	}

	@Override
	public void onControlsVisibilityChange(boolean visiblity) {
		setSystemUiHidden(visiblity);
	}

	/**
	 * Only sets a flag on the view; RingVideoView decides how and when playback actually stops.
	 */
	private void stopVideo() {
		videoView.setShouldStopFlag(true);
	}

	/**
	 * Renders each item in turn, so with the one-item set the last item decides every label; an
	 * empty set leaves the labels unchanged. A count above 1 takes the plural, so 0 shows "0
	 * Comment", 1 shows "1 Comment" and 2 shows "2 Comments".
	 */
	private void updateMediaCounts(ConcurrentSkipListSet<MediaDTO> mediaItems) {

		for (MediaDTO mediaDTO : mediaItems) {

			int commentCount = mediaDTO.getTotalComments();
			int likeCount = mediaDTO.getTotalLikes();
			int viewCount = mediaDTO.getTotalViews();

			if (commentCount > 1) {
				commentsText.setText(commentCount + " Comments");
			} else {
				commentsText.setText(commentCount + " Comment");
			}

			if (likeCount > 1) {
				likesText.setText(likeCount + " Likes");
			} else {
				likesText.setText(likeCount + " Like");
			}

			if (viewCount > 1) {
				viewsText.setText(viewCount + " Views");
			} else {
				viewsText.setText(viewCount + " View");
			}

			if (mediaDTO.isIComment()) {
				commentIcon.setImageResource(2131231434);
			} else {

				commentIcon.setImageResource(2131231433);
			}

			ShareHelper.debugLog(logTag, " isILike " + mediaDTO.isILike());

			// This and the like-missing exception path are the only places that change isLiked, so
			// a tap's result shows only after the next details refresh.
			if (mediaDTO.isILike()) {
				isLiked = true;
				likeIcon.setImageResource(2131232175);
			} else {
				isLiked = false;
				likeIcon.setImageResource(2131232174);
			}

			mediaNameText.setText(mediaDTO.getTitle());
			albumNameText.setText(mediaDTO.getAlbumName());

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passes the new orientation to the controller so it can lay out its controls again.
		videoController.updateControlsLayer(newConfig.orientation);
	}

	/**
	 * Field initializers run before onCreate, so the tag is set before any method here uses it,
	 * even though it is declared below them.
	 */
	private String logTag = "RingVideoPlayerActivity";

	/**
	 * The shown count is the size of the given set: true updates the likes label from it, false
	 * updates the comment icon and the comments label. For example, an empty set with true shows
	 * "0 Like".
	 */
	private void updateLikeOrCommentCount(boolean isLikeUpdate, ConcurrentSkipListSet<Long> arrayList) {
		if (isLikeUpdate) {
			if (arrayList.size() > 1) {
				likesText.setText(arrayList.size() + " Likes");
			} else {
				likesText.setText(arrayList.size() + " Like");
			}
		} else {
			if (currentMedia != null && currentMedia.isIComment()) {
				commentIcon.setImageResource(2131231434);
			} else {

				commentIcon.setImageResource(2131231433);
			}
			if (arrayList.size() > 1) {
				commentsText.setText(arrayList.size() + " Comments");
			} else {
				commentsText.setText(arrayList.size() + " Comment");
			}
		}
	}

	@Override
	public void onClick(View view) {
		// A tap on the background toggles the controller overlay.
		if (view.getId() == R.id.parent_panel) {
			if (videoController != null) {
				videoController.showHideControllers();
			}
		} else if (view.getId() == R.id.commentIV) {
			RingCommentFragment.showCommentFragmentFromMedia(this, mediaOwnerUtid, mediaId, pvcType, rootContentType, wallOwnerType, feedType, statusId, currentMedia, new UserRoleDto());
		}

		// The comments label opens the same comment fragment as the comment icon above, with the
		// same context ids and a fresh role object.
		if (view.getId() == R.id.comments) {

			RingCommentFragment.showCommentFragmentFromMedia(this, mediaOwnerUtid, mediaId, pvcType, rootContentType, wallOwnerType, feedType, statusId, currentMedia, new UserRoleDto());

		}

		if (view.getId() == R.id.likes) {
			FeedActions.startLikeActivityForMedia(this, statusId, "", mediaId, 0, new UserRoleDto());
		}

		if (view.getId() == R.id.mediaPlayerLikeNumberRL) {
			// Without a connection the tap shows a toast and returns before the sound, the request
			// or the icon change.
			if (!NetworkUtils.isConnectedToInternet(getApplicationContext())) {
				toast(this, getResources().getString(R.string.no_internet));
				return;
			}
			MediaPlayerUtils.playSound(RingVideoPlayerActivity.this, R.raw.love_tone);
			// Unliking sends 0 and resets the icon at once; liking sends 1 and plays fireworks,
			// and its icon changes only when refreshed counts arrive.
			if (isLiked) {
				likeIcon.setImageResource(2131232174);
				MediaRequests.sendLikeRequest(logTag, statusId, currentMedia.getAlbumId(), mediaId, 0, wallOwnerType, feedType, rootContentType, currentMedia.getMediaType(), 0L);
			} else {
				MediaRequests.sendLikeRequest(logTag, statusId, currentMedia.getAlbumId(), mediaId, 1, wallOwnerType, feedType, rootContentType, currentMedia.getMediaType(), 0L);
				fireWorksView.showFireWorks();
			}
		}

		// Builds an AlbumDTO from the current media's album fields and opens the album dialog for
		// it; nothing opens while currentMedia is null.
		if (view.getId() == R.id.video_playlistsIV && currentMedia != null) {
			AlbumDTO albumDTO = new AlbumDTO(currentMedia.getMediaType());
			albumDTO.setAlbn(currentMedia.getAlbumName());
			albumDTO.setAlbId(currentMedia.getAlbumId());
			albumDTO.setAlbumOwnerId(currentMedia.getUtid());
			albumDTO.setAlbumType(currentMedia.getMediaType());
			albumDTO.setMediaCount(currentMedia.getTotalMediaCount());
			AlbumMediaDialog.newInstance(new SimpleDownloadMediaEventListener(), albumDTO, new UserRoleDto()).show(getFragmentManager(), "Diag");

		}

		if (view.getId() == R.id.addToAlbumIV) {
		}
		if (view.getId() == R.id.shareMedia) {
			MyBookActivity.startActivityForSingleMediaShare(this, currentMedia);
		}

	}

	/**
	 * Direction 1 asks the queue for the next item and 0 for the previous one. mediaId changes
	 * before the requests go out, so replies for the new media pass the content id checks.
	 */
	public void playNext() {
		currentMedia = audioPlayer.getNextMediaShouldPlay(1);
		mediaId = currentMedia.getMediaId();
		ShareHelper.debugLog(logTag, " Strm URL " + currentMedia.getStreamUrlWithPrefix() + " Position " + audioPlayer.getCurrentPosition());
		ShareHelper.debugLog(logTag, " Strm URL Title " + currentMedia.getTitle() + " Album " + currentMedia.getAlbumName());
		// Plays the prefixed stream URL directly, without the offline-copy lookup that
		// resolvePlayUrl does for the first video.
		videoView.setVideo(currentMedia.getStreamUrlWithPrefix(), 0);

		requestMediaDetails();
	}

	public void playPrevious() {
		currentMedia = audioPlayer.getNextMediaShouldPlay(0);
		mediaId = currentMedia.getMediaId();
		ShareHelper.debugLog(logTag, " Strm URL prev " + currentMedia.getStreamUrlWithPrefix() + " Position " + audioPlayer.getCurrentPosition());
		ShareHelper.debugLog(logTag, " Strm URL Title prev " + currentMedia.getTitle() + " Album " + currentMedia.getAlbumName());
		videoView.setVideo(currentMedia.getStreamUrlWithPrefix(), 0);

		requestMediaDetails();

	}

	/**
	 * PacketListener callback; this activity takes no action on local data.
	 */
	@Override
	public void onLocalDataReceived(int identifier, Object data) {

	}

}
