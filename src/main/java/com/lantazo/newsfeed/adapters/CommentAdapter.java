/*
 * Feeds a RecyclerView with the rows of one status's comment screen: the status itself, text,
 * sticker, image, audio and video comments, a row for loading older comments, and comments still
 * uploading. onCreateViewHolder picks a holder by the item's view type: 200 for a posted comment,
 * 201 for an uploading one, and anything else for a feed row built by FeedItemBinder.
 * onBindViewHolder then switches on the holder's own type. Taps on likes, the like list, delete,
 * media and the load-previous row are passed to the CommentActionListener, the CommentsController,
 * or the player and image activities, so both setters must be called before those taps can act.
 * Media sizes are fitted into the static MAX_WIDTH by MAX_HEIGHT box, and every CommentHolder
 * overwrites MAX_WIDTH once its sticker holder is measured, so all adapters share that width.
 */
package com.lantazo.newsfeed.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.customview.firework.FireWorksView;
import com.lantazo.mediaplayer.FullScreenVideoCommentPlayActivity;
import com.lantazo.model.UserRoleDto;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.newsfeed.FeedActions;
import com.lantazo.newsfeed.FeedItem;
import com.lantazo.newsfeed.FeedItemBinder;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.newsfeed.NewsPortalFullImageActivity;
import com.lantazo.newsfeed.helper.FeedEventListener;
import com.lantazo.newsfeed.helper.FeedListItem;
import com.lantazo.newsfeed.helper.FeedTargetIds;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.likecomment.CommentsController;
import com.lantazo.newsfeed.likecomment.EditDeleteBottomSheetFragment;
import com.lantazo.newsfeed.likecomment.LikeCommentUtils;
import com.lantazo.newsfeed.likecomment.RingCommentFragment;
import com.lantazo.newsfeed.likecomment.listener.CommentActionListener;
import com.lantazo.newsfeed.likecomment.model.MediaItem;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.newsfeed.media.view.ProgressButton;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.MediaPlayerUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.widgets.ProfileImageView;

import app.chat.ChatUtils;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.sticker.StickerUtils;

import java.io.File;
import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter<FeedItemBinder.BaseFeedHolder> {
	/**
	 * Passed as the tag to logging and to every FeedActions and FeedItemBinder call made while
	 * binding.
	 */
	private static String								TAG							= "CommentAdapter";
	/**
	 * The caller's own list, held by reference, so rows the caller adds or removes show up after a
	 * notify call. Positions index it directly, and each entry must be the type its holder casts
	 * to: FeedItem for 200, MediaItem for 201, HomeFeed for any other type.
	 */
	private ArrayList<FeedListItem>						items;
	/**
	 * Set later through setCommentsController. While it is null, tapping the load-previous row
	 * only refreshes the list.
	 */
	private CommentsController							commentsController;
	/**
	 * Built once in the constructor from the user role and the event listener, then handed to
	 * every tagged-text and feed-row binding.
	 */
	private FeedTargetIds								commentData;
	/**
	 * The like count uses this plain gray int when unliked and the liked state list when liked;
	 * the like text uses the two state lists.
	 */
	private int											grayTextColor;
	private ColorStateList								unlikedTextColor;
	private LayoutInflater								inflater;
	private UserRoleDto									userRole;
	private Activity									activity;
	private ColorStateList								likedTextColor;
	/**
	 * Sent with every performAction call made by the like and like-list taps.
	 */
	private String										statusId;
	private HomeFeed statusItem;
	/**
	 * Zero means not yet known, and getStatusStartLimit then reads the value from statusItem.
	 */
	private long										statusStartLimit;
	/**
	 * When true, the delete button is also visible on other users' comments.
	 */
	private boolean										anyCommentDeleteFlag;
	/**
	 * Receives the like and like-list actions and backs the edit/delete sheet. While it is null,
	 * those taps do nothing on posted comments.
	 */
	private CommentActionListener						editDeleteCallback;
	/**
	 * Read from preferences in the constructor, with a missing value counting as false. When true,
	 * the delete button shows on every posted comment.
	 */
	private boolean										hasReportPermission			= false;
	/**
	 * Static, so one width bounds media in every adapter. Each CommentHolder replaces it with its
	 * measured sticker-holder width, so this default applies only until the first such
	 * measurement.
	 */
	public static int									MAX_WIDTH					= 350;
	public static int									MAX_HEIGHT					= 300;

	/**
	 * Feed holders that need explicit release. Each is added at most once during binding, and
	 * dispose empties the list.
	 */
	ArrayList<FeedItemBinder.DisposableFeedHolder>	disposableHolders			= new ArrayList<>();
	private SimpleDownloadMediaEventListener			feedController;

	/**
	 * Forwarded to FeedItemBinder when the status row is bound.
	 */
	private boolean										allowInteraction;

	public CommentAdapter(Activity activity, ArrayList<FeedListItem> items, HomeFeed statusItem, String statusId,
			boolean anyCommentDeleteFlag, FeedEventListener commentEventListener,
			SimpleDownloadMediaEventListener feedController, UserRoleDto userRole, boolean allowInteraction) {
		this.activity = activity;
		this.userRole = userRole;
		this.statusItem = statusItem;
		this.items = items;
		this.statusId = statusId;
		this.anyCommentDeleteFlag = anyCommentDeleteFlag;

		// Colours are resolved once here rather than on every bind.
		Resources res = activity.getResources();
		unlikedTextColor = res.getColorStateList(R.color.book_text_selector);
		likedTextColor = res.getColorStateList(R.color.book_num_of_like_comment_text_color);
		grayTextColor = res.getColor(R.color.rng_gray_dark);

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		commentData = new FeedTargetIds();
		// The current role and the role id are stored on commentData under these field names as
		// they stand.
		commentData.priority = userRole.getUserCurrentRole();
		commentData.cursorTime = userRole.getRoleId();
		this.feedController = feedController;
		commentData.listener = commentEventListener;

		hasReportPermission = PrefsManager.getBoolean("pref_usr_prmssn_rprt_cmmnt", false);
		this.allowInteraction = allowInteraction;
	}

	/**
	 * Pins the height to the maximum and scales the width by the same factor, keeping the aspect
	 * ratio. For a 400x800 image and a 300 maximum height, the width is 300/800*400 = 150,
	 * truncated to an int. The resulting size is recorded on item when one is given.
	 */
	private void setImageSizeByHeight(ImageView imageIV, int img_mxHeight, int img_mxWidth, int img_rlWidth,
			int img_rlHeight, ProgressButton progressButton, FeedItem item) {
		LayoutParams layoutParams = imageIV.getLayoutParams();

		layoutParams.height = img_mxHeight;
		layoutParams.width = (int) ((img_mxHeight / (double) img_rlHeight) * img_rlWidth);

		if (item != null) {
			item.setImageHeight(img_mxHeight);
			item.setImageWidth(layoutParams.width);
		}

		imageIV.setLayoutParams(layoutParams);

		// The same LayoutParams instance goes to the progress button, so it always matches the
		// image's size.
		if (progressButton != null) {
			progressButton.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Pins the width to the maximum and scales the height to keep the ratio. For a 700x400 image
	 * and a 350 maximum width, the height is 350/700*400 = 200.
	 */
	private void setImageSizeByWidth(ImageView imageIV, int img_mxHeight, int img_mxWidth, int img_rlWidth,
			int img_rlHeight, ProgressButton progressButton, FeedItem item) {
		LayoutParams layoutParams = imageIV.getLayoutParams();

		layoutParams.width = img_mxWidth;
		layoutParams.height = (int) ((img_mxWidth / (double) img_rlWidth) * img_rlHeight);

		if (item != null) {
			item.setImageHeight(layoutParams.height);
			item.setImageWidth(img_mxWidth);
		}

		imageIV.setLayoutParams(layoutParams);

		if (progressButton != null) {
			progressButton.setLayoutParams(layoutParams);
		}
	}

	// wallpostType: 1 image, 8 sticker, 5 audio, 6 video
	private void loadImage(final String url, final ImageView view, final int wallpostType, final boolean calculated,
			final FeedItem feedItem) {
		// Any other type also gets the light gray placeholder. Only audio gets the music drawable,
		// and only video gets dark gray.
		int defaultId = R.color.rng_gray_lite;
		if (wallpostType == 1 || wallpostType == 8) {
			defaultId = R.color.rng_gray_lite;
		} else if (wallpostType == 5) {
			defaultId = R.drawable.book_music_placeholder;
		} else if (wallpostType == 6) {
			defaultId = R.color.dark_gray;
		}

		final int placeholderResId = defaultId;

		// A custom Glide target, so the view can be resized when loading starts, when it fails and
		// once the real size is known, rather than only receiving the drawable.
		com.bumptech.glide.request.target.ViewTarget<ImageView, com.bumptech.glide.load.resource.drawable.GlideDrawable> target = new com.bumptech.glide.request.target.ViewTarget<ImageView, com.bumptech.glide.load.resource.drawable.GlideDrawable>(view) {
			@Override
			public void onLoadStarted(Drawable placeholder) {
				// Only image comments without stored dimensions get a 95dp square to hold the
				// placeholder; other types keep the size they were given while binding.
				if (wallpostType == 1) {
					if (!calculated) {
						int defaultDimen = AppUtils.dpToPx(95);
						setViewSize(view, defaultDimen, defaultDimen);
					}
				}
				view.setImageResource(placeholderResId);
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				view.setImageResource(placeholderResId);
				// On failure, stickers get the same 95dp square as images when no size is stored.
				if (wallpostType == 1
						|| wallpostType == 8) {
					if (!calculated) {
						int defaultDimen = AppUtils.dpToPx(95);
						setViewSize(view, defaultDimen, defaultDimen);
					}
				}

			}

			@Override
			public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
				// Only image comments take their size from the decoded drawable. A zero intrinsic
				// side falls back to 95dp before fitting, and fitting may record the fitted size
				// on feedItem for later binds.
				if (wallpostType == 1) {
					int imgW = resource.getIntrinsicWidth();
					int imgH = resource.getIntrinsicHeight();
					if (imgW == 0)
						imgW = AppUtils.dpToPx(95);
					if (imgH == 0)
						imgH = AppUtils.dpToPx(95);
					if (!calculated) {
						fitImageSize(imgW, imgH, view, null, feedItem);
					}
				}
				view.setImageDrawable(resource.getCurrent());
			}
		};
		// Spaces are encoded as %20 before loading. The application context makes the request
		// follow the app's lifetime rather than the activity's.
		com.bumptech.glide.DrawableTypeRequest<String> builder = com.bumptech.glide.Glide.with(App.getContext()).load(url.replaceAll(" ", "%20"));
		builder.placeholder(placeholderResId);
		// SOURCE keeps the original downloaded data in Glide's disk cache.
		builder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
		builder.into(target);
	}

	/**
	 * Fits the real size into the MAX_WIDTH by MAX_HEIGHT box. A zero side leaves the view
	 * unchanged, an image that fits both ways keeps its own size, and a larger one is scaled along
	 * the tighter side. With the default 350x300 box, a 200x100 image stays 200x100.
	 */
	private void fitImageSize(int img_rlWidth, int img_rlHeight, ImageView imageIV, ProgressButton progressButton,
			FeedItem item) {
		int img_mxWidth = MAX_WIDTH;
		int img_mxHeight = MAX_HEIGHT;

		if (img_rlHeight == 0 || img_rlWidth == 0) {
			return;
		}

		// Only the two scaling branches record a size on item; this branch leaves item's values as
		// they were.
		if (img_mxWidth >= img_rlWidth && img_mxHeight >= img_rlHeight) {
			LayoutParams layoutParams = imageIV.getLayoutParams();

			layoutParams.height = img_rlHeight;
			layoutParams.width = img_rlWidth;

			imageIV.setLayoutParams(layoutParams);

			if (progressButton != null) {
				progressButton.setLayoutParams(layoutParams);
			}

		} else {
			// Comparing aspect ratios picks the limiting side. A 700x400 image (1.75) is wider
			// than the box (about 1.17), so it scales by width; a 400x800 image (0.5) scales by
			// height.
			if ((img_mxWidth / (double) img_mxHeight) > (img_rlWidth / (double) img_rlHeight)) {
				setImageSizeByHeight(imageIV, img_mxHeight, img_mxWidth, img_rlWidth, img_rlHeight, progressButton,
						item);
			} else {
				setImageSizeByWidth(imageIV, img_mxHeight, img_mxWidth, img_rlWidth, img_rlHeight, progressButton,
						item);
			}
		}
	}

	/**
	 * Null views are ignored. Otherwise the view's existing LayoutParams are resized in place and
	 * reapplied.
	 */
	private void setViewSize(View v, int width, int height) {

		if (v != null) {
			LayoutParams layoutParams = v.getLayoutParams();

			layoutParams.height = height;
			layoutParams.width = width;

			v.setLayoutParams(layoutParams);
		}

	}

	/**
	 * Prefers a sticker file already stored under the local sticker root, and falls back to the
	 * market sticker URL with the trimmed name. Both paths load as type 8, and any exception is
	 * only printed.
	 */
	private void loadSticker(String url, final ImageView imgv, final boolean calculated, final FeedItem feedItem) {
		String imagePath = "";
		String path = ChatUtils.getStickerRootPath(App.getContext());
		path += "/" + url;
		imagePath = path;

		try {
			File f = new File(imagePath);
			if (f.exists()) {

				loadImage(imagePath, imgv, 8, calculated, feedItem);

			} else {
				// Only the remote URL trims the name; the local path uses it untrimmed.
				url = StickerUtils.getRingMarketStickersURL(App.getContext()) + url.trim();
				loadImage(url, imgv, 8, calculated, feedItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Releases every disposable feed holder collected while binding, then forgets them, so later
	 * binds start a new collection.
	 */
	public void dispose() {
		for (FeedItemBinder.DisposableFeedHolder holder : disposableHolders)
			holder.dispose();
		disposableHolders.clear();
	}

	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).getItemViewType();
	}

	/**
	 * Reads the limit lazily from statusItem the first time it is asked while the stored value is
	 * zero. A value given to setStatusStartLimit is kept unless it is zero.
	 */
	public long getStatusStartLimit() {
		if (statusStartLimit == 0)
			statusStartLimit = statusItem.getStartLimit();
		return statusStartLimit;
	}

	public void setAnyCommentDeleteFlag(boolean anyCommentDeleteFlag) {
		this.anyCommentDeleteFlag = anyCommentDeleteFlag;
	}

	public void setCommentsController(CommentsController commentsController) {
		this.commentsController = commentsController;
	}

	public void setCommentsEditOrDeleteCallback(CommentActionListener callback) {
		this.editDeleteCallback = callback;
	}

	public void setStatusStartLimit(long statusStartLimit) {
		this.statusStartLimit = statusStartLimit;
	}

	public void toast(String str) {
		Toast.makeText(activity, str, Toast.LENGTH_LONG).show();
	}

	/**
	 * Holder type 200, for posted comments and the load-previous row. Both share one layout and
	 * switch between loadPreviousLayout and mainCommentHolder.
	 */
	public static class CommentHolder extends FeedItemBinder.BaseFeedHolder {
		public LinearLayout	commentHolder;

		public ProfileImageView	userPic;
		public TextView				userName, userComment, userTime;
		public View					deleteButton;
		public TextView				likeText;
		public TextView				likeNumber;
		public ImageView			likeImage, stickerImage;
		public FireWorksView		fireWorksView;
		public RelativeLayout		likeLayout;
		public LinearLayout			likeNumberLayout;
		private LinearLayout		loadPreviousLayout;
		private LinearLayout		mainCommentHolder;
		public RelativeLayout		mediaThumbLayout;
		public ImageView			playIcon;
		public TextView				mediaDurationText;
		private LinearLayout stickerImageHolder;

		public CommentHolder(View v) {
			// The type 200 must match the case in onBindViewHolder that casts to this class.
			super(v, 200);
			commentHolder = (LinearLayout) v.findViewById(R.id.book_comment_holder);
			userPic = (ProfileImageView) v.findViewById(R.id.book_comment_userPic);
			userName = (TextView) v.findViewById(R.id.book_comment_userName);
			userComment = (TextView) v.findViewById(R.id.book_comment_userComment);
			userTime = (TextView) v.findViewById(R.id.book_comment_userTime);
			deleteButton = v.findViewById(R.id.book_comment_btn_delete);
			likeText = (TextView) v.findViewById(R.id.bookCommentLikeText);
			likeNumber = (TextView) v.findViewById(R.id.bookCommentLikeNumber);
			likeImage = (ImageView) v.findViewById(R.id.bookCommentLikeImage);
			fireWorksView = (FireWorksView) v.findViewById(R.id.bookCommentLikeFireWorksView);
			fireWorksView.setExplosionSizeAndDuration(20, 200);
			likeLayout = (RelativeLayout) v.findViewById(R.id.bookCommentLikeLL);
			likeNumberLayout = (LinearLayout) v.findViewById(R.id.bookCommentLikeNumberLL);
			loadPreviousLayout = (LinearLayout) v.findViewById(R.id.load_previous_comment);
			mainCommentHolder = (LinearLayout) v.findViewById(R.id.main_comment_holder);
			stickerImage = (ImageView) v.findViewById(R.id.book_comment_userComment_Sticker);
			mediaThumbLayout = (RelativeLayout) v.findViewById(R.id.relative_audio_video_thumb);
			playIcon = (ImageView) v.findViewById(R.id.thumb_play_icon);
			mediaDurationText = (TextView) v.findViewById(R.id.media_comment_duration);
			stickerImageHolder = (LinearLayout) v.findViewById(R.id.comment_sticker_image_holder);
			// the measured holder width becomes the maximum media width
			stickerImageHolder.post(new Runnable() {
				@Override
				public void run() {
					if (stickerImageHolder.getWidth() != 0)
						MAX_WIDTH = stickerImageHolder.getWidth();
				}
			});
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onBindViewHolder(FeedItemBinder.BaseFeedHolder holder, final int position) {
		ShareHelper.debugLog(TAG, "NEW LOg for holdertype " + holder.getHolderType());
		// Switches on the holder's own type, set in its constructor, not on the view type. Any
		// holder built by FeedItemBinder therefore lands in the default branch.
		switch (holder.getHolderType()) {
			case 200 :
				final CommentHolder commentViewHolder = ((CommentHolder) holder);
				// Every row bound as type 200 must hold a FeedItem, or this cast fails.
				final FeedItem feedItem = (FeedItem) items.get(position);

				// type 9 is the "load previous comments" row
				if (feedItem.getuType() == 9) {
					commentViewHolder.loadPreviousLayout.setVisibility(View.VISIBLE);
					commentViewHolder.mainCommentHolder.setVisibility(View.GONE);

					// The controller drops the load-more row before asking for older comments. The
					// list is refreshed whether or not a controller is set.
					commentViewHolder.loadPreviousLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							if (null != commentsController) {
								commentsController.deleteLoadMoreComment();
								commentsController.loadPreviousComment();
							}
							notifyDataSetChanged();
						}
					});
				} else {
					// Both containers are set on every bind because a recycled holder may have
					// shown the other kind of row.
					commentViewHolder.loadPreviousLayout.setVisibility(View.GONE);
					commentViewHolder.mainCommentHolder.setVisibility(View.VISIBLE);

					commentViewHolder.commentHolder.setVisibility(View.VISIBLE);

					commentViewHolder.userName.setText(feedItem.getFullName());
					// A sticker is a fixed 95dp square stretched with FIT_XY, loaded from local
					// storage or the market.
					if (feedItem.getuType() == 8) {
						commentViewHolder.playIcon.setVisibility(View.GONE);
						commentViewHolder.mediaDurationText.setVisibility(View.GONE);
						commentViewHolder.stickerImage.setVisibility(View.VISIBLE);
						int defaultDimen = AppUtils.dpToPx(95);
						setViewSize(commentViewHolder.stickerImage, defaultDimen, defaultDimen);
						commentViewHolder.stickerImage.setScaleType(ScaleType.FIT_XY);
						loadSticker(feedItem.getUrl(), commentViewHolder.stickerImage,
								feedItem.isImageWidthHeightCalculated(), feedItem);
					} else if (feedItem.getuType() == 1) {
						commentViewHolder.playIcon.setVisibility(View.GONE);
						commentViewHolder.mediaDurationText.setVisibility(View.GONE);
						commentViewHolder.stickerImage.setVisibility(View.VISIBLE);
						commentViewHolder.stickerImage.setScaleType(ScaleType.CENTER_CROP);
						if (feedItem.isImageWidthHeightCalculated()) {
							fitImageSize(feedItem.getImageWidth(), feedItem.getImageHeight(), commentViewHolder.stickerImage,
									null, feedItem);
						}
						loadImage(ServerUrls.getImageServerUploadBaseUrl() + feedItem.getUrl(),
								commentViewHolder.stickerImage, feedItem.getuType(), feedItem.isImageWidthHeightCalculated(),
								feedItem);
					} else if (feedItem.getuType() == 5) {
						commentViewHolder.playIcon.setVisibility(View.VISIBLE);
						commentViewHolder.mediaDurationText.setVisibility(View.VISIBLE);
						commentViewHolder.stickerImage.setVisibility(View.VISIBLE);
						commentViewHolder.mediaDurationText.setText(DateUtils.getShowableDurationString(feedItem.getMediaDuration()));
						int defaultDimen = AppUtils.dpToPx(95);
						commentViewHolder.stickerImage.setScaleType(ScaleType.CENTER_CROP);
						setViewSize(commentViewHolder.stickerImage, defaultDimen, defaultDimen);
						loadImage(ServerUrls.getImageServerUploadBaseUrl() + feedItem.getVideoThumb(),
								commentViewHolder.stickerImage, feedItem.getuType(), feedItem.isImageWidthHeightCalculated(),
								feedItem);
					} else if (feedItem.getuType() == 6) {
						commentViewHolder.playIcon.setVisibility(View.VISIBLE);
						commentViewHolder.mediaDurationText.setVisibility(View.VISIBLE);
						commentViewHolder.stickerImage.setVisibility(View.VISIBLE);
						commentViewHolder.mediaDurationText.setText(DateUtils.getShowableDurationString(feedItem.getMediaDuration()));
						int defaultDimen = AppUtils.dpToPx(95);
						commentViewHolder.stickerImage.setScaleType(ScaleType.CENTER_CROP);
						setViewSize(commentViewHolder.stickerImage, defaultDimen, defaultDimen);
						loadImage(ServerUrls.getImageServerUploadBaseUrl() + feedItem.getVideoThumb(),
								commentViewHolder.stickerImage, feedItem.getuType(), feedItem.isImageWidthHeightCalculated(),
								feedItem);
					} else {
						// Text-only rows hide the media views. userComment's visibility is settled
						// again once the text is set below.
						commentViewHolder.playIcon.setVisibility(View.GONE);
						commentViewHolder.stickerImage.setVisibility(View.GONE);
						commentViewHolder.userComment.setVisibility(View.VISIBLE);
						commentViewHolder.mediaDurationText.setVisibility(View.GONE);
					}

					// Writes the comment and its tags into userComment. The length check below
					// depends on this running first.
					FeedActions.setTaggedStatus(TAG, commentViewHolder.userComment, feedItem.getComment(), activity,
							commentData);

					if (commentViewHolder.userComment.getText().length() > 0)
						commentViewHolder.userComment.setVisibility(View.VISIBLE);
					else
						commentViewHolder.userComment.setVisibility(View.GONE);

					// Image taps open the full-image screen with the unprefixed url. Any other
					// type forwards the tap to mediaThumbLayout, which acts only for video and
					// audio, so a sticker tap does nothing.
					commentViewHolder.stickerImage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (feedItem.getuType() == 1) {
								ImageDto imageDTO = new ImageDto();
								imageDTO.setIurl(feedItem.getUrl());

								ArrayList<ImageDto> images = new ArrayList<>();
								images.add(imageDTO);
								NewsPortalFullImageActivity.startActivity(activity, images, 0);
							} else {
								commentViewHolder.mediaThumbLayout.performClick();
							}
						}
					});

					commentViewHolder.mediaThumbLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (feedItem.getuType() == 6) {
								ArrayList<MediaDTO> mediaDTOList = new ArrayList<>();
								MediaDTO mediaDTO = new MediaDTO();
								mediaDTO.setUtid(feedItem.getUserTableId());
								mediaDTO.setStreamUrl(feedItem.getUrl());
								mediaDTO.setThumbImageUrl(feedItem.getVideoThumb());
								// Video passes media type 2 here and audio passes 1 below. In both
								// cases the comment fragment is closed once the player has
								// started.
								mediaDTO.setMediaType(2);
								mediaDTOList.add(mediaDTO);
								FullScreenVideoCommentPlayActivity.startFullScreenVideoCommentPlayer(activity, mediaDTOList);
								RingCommentFragment.finishFragment();
							} else if (feedItem.getuType() == 5) {
								ArrayList<MediaDTO> mediaDTOList = new ArrayList<>();
								MediaDTO mediaDTO = new MediaDTO();
								mediaDTO.setUtid(feedItem.getUserTableId());
								mediaDTO.setStreamUrl(feedItem.getUrl());
								mediaDTO.setThumbImageUrl(feedItem.getVideoThumb());
								mediaDTO.setMediaType(1);
								mediaDTOList.add(mediaDTO);
								FullScreenVideoCommentPlayActivity.startFullScreenVideoCommentPlayer(activity, mediaDTOList);
								RingCommentFragment.finishFragment();
							}
						}
					});
					commentViewHolder.userTime.setText(DateUtils.getProperShowableTime(feedItem.getTm(), activity));

					// The delete button shows for the user's own comments under the current role,
					// or for any comment when the report permission is set.
					if (UserHelper.getInstance(activity).isMySelf(userRole.getUserCurrentRole(), feedItem.getUserTableId())
							|| hasReportPermission) {
						commentViewHolder.deleteButton.setVisibility(View.VISIBLE);
						// Own comments take their picture from the stored own or page profile
						// rather than from the comment itself.
						if (UserHelper.getInstance(activity).isMySelf(userRole.getUserCurrentRole(),
								feedItem.getUserTableId())) {
							Profile myProfile = UserHelper.getInstance(activity)
									.getMyProfileOrPageProfile(feedItem.getUserTableId());

							ProfileImageUtils.setImageFromProfile(com.bumptech.glide.Glide.with(App.getContext()), commentViewHolder.userPic,
									myProfile.getProfileImagePathCrop(), myProfile.getFullName(), myProfile.getProfileColor());
						}

					} else {
						// INVISIBLE keeps the button's space, so the row layout does not shift
						// between comments.
						if (anyCommentDeleteFlag) {
							commentViewHolder.deleteButton.setVisibility(View.VISIBLE);

						} else {
							commentViewHolder.deleteButton.setVisibility(View.INVISIBLE);
						}
						// Friends use the stored friend profile. Anyone else falls back to the
						// comment's own picture path and name, with a colour from
						// Profile.getProperProfileColor for the user id.
						if (UserHelper.getInstance(activity).isFriend(feedItem.getUserTableId())) {
							Profile friendInfo = UserHelper.getInstance(activity).getFriendProfile(feedItem.getUserTableId());

							ProfileImageUtils.setImageFromProfile(com.bumptech.glide.Glide.with(App.getContext()), commentViewHolder.userPic,
									friendInfo.getProfileImagePathCrop(), friendInfo.getFullName(),
									friendInfo.getProfileColor());

						} else {
							ProfileImageUtils.setImageFromProfile(com.bumptech.glide.Glide.with(App.getContext()), commentViewHolder.userPic,
									feedItem.getProfileImagePathCrop(), feedItem.getFullName(),
									Profile.getProperProfileColor(feedItem.getUserTableId(), ""));

						}
					}

					// A zero or negative count shows an empty number, and "likes" is used only
					// above one.
					if (feedItem.getTotalLikes() <= 0) {
						commentViewHolder.likeNumber.setText("");
					} else {
						commentViewHolder.likeNumber.setText(feedItem.getTotalLikes() + "");
					}

					if (feedItem.getTotalLikes() > 1) {
						commentViewHolder.likeText.setText("likes");
					} else {
						commentViewHolder.likeText.setText("like");
					}

					commentViewHolder.userPic.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							ProfileLauncher.startMainProfile(activity, feedItem.getUserTableId(), "");
						}
					});

					if (feedItem.getiLike()) {
						commentViewHolder.likeText.setTextColor(likedTextColor);
						commentViewHolder.likeNumber.setTextColor(likedTextColor);
						commentViewHolder.likeImage.setImageResource(R.drawable.book_like);
					} else {
						commentViewHolder.likeText.setTextColor(unlikedTextColor);
						commentViewHolder.likeNumber.setTextColor(grayTextColor);
						commentViewHolder.likeImage.setImageResource(R.drawable.book_unlike);
					}

					// Needs a connection, or else shows a toast. It sends action 5 to the
					// callback, then previews the toggled state on the views without changing
					// feedItem. A liked comment with 3 likes shows 2 and "likes", one with 1 like
					// shows an empty count, and an unliked one with 0 shows 1, "like" and the
					// fireworks. The next bind redraws from feedItem's own values.
					commentViewHolder.likeNumberLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (NetworkUtils.isConnectedToInternet(activity)) {

								if (editDeleteCallback != null) {
									editDeleteCallback.performAction(5, statusId, feedItem, false);
								}

								MediaPlayerUtils.playSound(activity, R.raw.love_tone);

								if (feedItem.getiLike()) {

									commentViewHolder.likeText.setTextColor(unlikedTextColor);
									commentViewHolder.likeImage.setImageResource(R.drawable.book_unlike);

									if ((feedItem.getTotalLikes() - 1) <= 0)
										commentViewHolder.likeNumber.setText("");
									else
										commentViewHolder.likeNumber.setText((feedItem.getTotalLikes() - 1) + "");

									commentViewHolder.likeNumber.setTextColor(unlikedTextColor);
									if ((feedItem.getTotalLikes() - 1) > 1) {
										commentViewHolder.likeText.setText("likes");
									} else {
										commentViewHolder.likeText.setText("like");
									}

								} else {
									commentViewHolder.likeText.setTextColor(likedTextColor);
									commentViewHolder.likeImage.setImageResource(R.drawable.book_like);

									// A negative stored count still previews as 1.
									if (feedItem.getTotalLikes() < 0) {
										commentViewHolder.likeNumber.setText("1");
									} else {
										commentViewHolder.likeNumber.setText((feedItem.getTotalLikes() + 1) + "");
									}
									commentViewHolder.likeNumber.setTextColor(likedTextColor);
									if ((feedItem.getTotalLikes() + 1) > 1) {
										commentViewHolder.likeText.setText("likes");
									} else {
										commentViewHolder.likeText.setText("like");
									}

									commentViewHolder.fireWorksView.showFireWorks();
								}

							} else {
								toast(activity.getResources().getString(R.string.no_internet));
							}
						}
					});

					// Sends action 8 for the like-count area. At the end of this bind, that area
					// is made clickable only when the comment has likes.
					commentViewHolder.likeLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (editDeleteCallback != null) {
								editDeleteCallback.performAction(8, statusId, feedItem, false);
							}
						}
					});

					commentViewHolder.deleteButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							// Editing is offered only for comments with no likes that belong to
							// the user or their page. A sticker, image, video or audio comment
							// also needs non-blank text, so such a comment with empty text gets
							// isEdit false.
							boolean isEdit = false;

							if (feedItem.getTotalLikes() == 0
									&& UserHelper.getInstance(activity).isMySelfOrPage(feedItem.getUserTableId())
									&& (feedItem.getuType() == 8
											|| feedItem.getuType() == 1
											|| feedItem.getuType() == 6
											|| feedItem.getuType() == 5)) {
								if (feedItem.getComment().getStatus() != null
										&& feedItem.getComment().getStatus().trim().length() > 0) {
									isEdit = true;
								}
							} else if (feedItem.getTotalLikes() == 0
									&& UserHelper.getInstance(activity).isMySelfOrPage(feedItem.getUserTableId())) {
								isEdit = true;
							}

							// Without a callback the sheet is not shown at all.
							if (editDeleteCallback != null) {
								EditDeleteBottomSheetFragment.showCommentEditDeleteFragment(activity, isEdit, feedItem,
										editDeleteCallback);
							}
						}
					});

					if (feedItem.getTotalLikes() > 0) {
						commentViewHolder.likeLayout.setClickable(true);
					} else {
						commentViewHolder.likeLayout.setClickable(false);
					}
				}

				break;
			default :
				// Any other holder type is a feed row for a HomeFeed item, bound entirely by
				// FeedItemBinder.
				FeedItemBinder.FeedHolder feedHolder = (FeedItemBinder.FeedHolder) holder;

				FeedItemBinder.setDataToViewHolder(feedHolder, (HomeFeed) items.get(position), TAG, activity, commentData,
						feedController, 2, 0, allowInteraction);
				// The continue link asks for more of the status from the current start limit. Any
				// exception from building or sending that request is caught and ignored.
				feedHolder.contentHolder.continueText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							if (statusItem != null) {
								RequestSender.sendMoreFeedStatusRequest(statusItem.getStatusId(), getStatusStartLimit());
							}
						} catch (Exception e) {
							// a failed request leaves the status as it is
						}
					}
				});

				// The contains check keeps a holder that is bound again from being added a second
				// time.
				if (feedHolder instanceof FeedItemBinder.DisposableFeedHolder) {
					if (!disposableHolders.contains(holder))
						disposableHolders.add((FeedItemBinder.DisposableFeedHolder) feedHolder);
				}
				break;
			case 201 :
				// Every row bound as type 201 must hold a MediaItem. The picture comes from the
				// user's own profile, and the name comes from mediaItem.
				UploadingCommentHolder uploadingViewHolder = (UploadingCommentHolder) holder;
				Profile profile = UserHelper.getInstance(activity).getUserProfile();
				final MediaItem mediaItem = (MediaItem) items.get(position);
				ProfileImageUtils.setImageFromProfile(com.bumptech.glide.Glide.with(App.getContext()), uploadingViewHolder.userPic,
						profile.getProfileImagePathCrop(), profile.getFullName(), profile.getProfileColor());

				uploadingViewHolder.commentHolder.setVisibility(View.VISIBLE);
				uploadingViewHolder.userName.setText(mediaItem.getName());
				uploadingViewHolder.uploadingProgress.setVisibility(View.VISIBLE);
				uploadingViewHolder.postingText.setVisibility(View.VISIBLE);

				// The text line appears only when the tagged status exists and is non-empty.
				if (mediaItem.getAndTaggedFriendsDto() == null || mediaItem.getAndTaggedFriendsDto().getStatus() == null
						|| mediaItem.getAndTaggedFriendsDto().getStatus().length() == 0) {
					uploadingViewHolder.userComment.setVisibility(View.GONE);
				} else {
					uploadingViewHolder.userComment.setVisibility(View.VISIBLE);
					FeedActions.setTaggedStatus(TAG, uploadingViewHolder.userComment, mediaItem.getAndTaggedFriendsDto(),
							activity, commentData);
				}

				// An image is fitted to its real size, and the progress button is resized with it
				// so it covers the preview. No FeedItem is passed, so no size is recorded.
				if (mediaItem.getuType() == 1) {
					uploadingViewHolder.playIcon.setVisibility(View.GONE);
					uploadingViewHolder.stickerImage.setVisibility(View.VISIBLE);
					fitImageSize(mediaItem.getImageWidth(), mediaItem.getImageHeight(), uploadingViewHolder.stickerImage,
							uploadingViewHolder.uploadingProgress, null);

					LikeCommentUtils.loadPreviewImage(uploadingViewHolder.stickerImage, mediaItem.getMediaLocalUrl(),
							R.color.transparent);

				} else if (mediaItem.getuType() == 6) {
					uploadingViewHolder.playIcon.setVisibility(View.VISIBLE);
					uploadingViewHolder.stickerImage.setVisibility(View.VISIBLE);
					uploadingViewHolder.stickerImage.setImageBitmap(mediaItem.getThumbBitmap());
					int defaultDimen = AppUtils.dpToPx(95);
					setViewSize(uploadingViewHolder.stickerImage, defaultDimen, defaultDimen);
				} else if (mediaItem.getuType() == 5) {
					uploadingViewHolder.playIcon.setVisibility(View.VISIBLE);
					uploadingViewHolder.stickerImage.setVisibility(View.VISIBLE);
					int defaultDimen = AppUtils.dpToPx(95);
					setViewSize(uploadingViewHolder.stickerImage, defaultDimen, defaultDimen);
					LikeCommentUtils.loadPreviewImage(uploadingViewHolder.stickerImage, mediaItem.getMediaImageThumbUrl(),
							R.drawable.book_music_placeholder);
				}

				// A failed upload resets its percent to 0, hides the progress and play icon, and
				// shows a delete button whose sheet opens with isEdit true.
				if (mediaItem.getUploadingState() == MediaItem.STATE_FAILED) {
					mediaItem.setUploadPercent(0);
					uploadingViewHolder.postingText.setText(activity.getString(R.string.failed_to_post));
					uploadingViewHolder.uploadingPercentText.setText("");
					uploadingViewHolder.uploadingProgress.setVisibility(View.GONE);
					uploadingViewHolder.deleteButton.setVisibility(View.VISIBLE);
					uploadingViewHolder.playIcon.setVisibility(View.GONE);
					uploadingViewHolder.deleteButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							EditDeleteBottomSheetFragment.showCommentEditDeleteFragment(activity, true, mediaItem,
									editDeleteCallback);
						}
					});
				} else {
					// Only the uploading state writes the percent. The posting text, visible
					// progress and hidden delete button apply to every state except failed.
					if (mediaItem.getUploadingState() == MediaItem.STATE_UPLOADING) {
						uploadingViewHolder.uploadingPercentText.setText(mediaItem.getUploadPercent() + "%");
						uploadingViewHolder.uploadingProgress.setProgress(mediaItem.getUploadPercent());
					}

					uploadingViewHolder.postingText.setVisibility(View.VISIBLE);
					uploadingViewHolder.postingText.setText(activity.getString(R.string.media_posting));
					uploadingViewHolder.uploadingProgress.setVisibility(View.VISIBLE);
					uploadingViewHolder.deleteButton.setVisibility(View.INVISIBLE);
				}

				break;
		}

	}

	@Override
	public void onViewRecycled(FeedItemBinder.BaseFeedHolder holder) {
		super.onViewRecycled(holder);
	}

	/**
	 * View types come from the items. Types 201 and 200 inflate the comment layouts without
	 * attaching them to the parent, and every other type is left to FeedItemBinder, whose holders
	 * reach the default branch when bound.
	 */
	@Override
	public FeedItemBinder.BaseFeedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		FeedItemBinder.BaseFeedHolder feedHolder;
		switch (viewType) {
			case 201 :
				View uploadingCommentView = inflater.inflate(R.layout.book_comment_uploading_list_item, parent, false);
				feedHolder = new UploadingCommentHolder(uploadingCommentView);
				break;

			case 200 :
				View commentView = inflater.inflate(R.layout.book_comment_list_item, parent, false);
				feedHolder = new CommentHolder(commentView);
				break;
			default :
				feedHolder = FeedItemBinder.initProperViewHolder(TAG, parent, viewType, inflater);
				break;

		}

		return feedHolder;
	}

	/**
	 * Holder type 201, for comments still uploading. It shows the media preview, a progress button
	 * with a percent, a status line, and a delete button used only after a failure.
	 */
	public static class UploadingCommentHolder extends FeedItemBinder.BaseFeedHolder {
		public LinearLayout		commentHolder;
		public ProfileImageView	userPic;
		public TextView				userName, userComment;
		private ProgressButton		uploadingProgress;

		private TextView			postingText, uploadingPercentText;
		public ImageView			stickerImage;
		public RelativeLayout		mediaThumbLayout;
		public ImageView			playIcon;
		private ImageView			deleteButton;

		public UploadingCommentHolder(View v) {
			// The type 201 must match the case in onBindViewHolder that casts to this class.
			super(v, 201);
			commentHolder = (LinearLayout) v.findViewById(R.id.book_comment_holder);
			userPic = (ProfileImageView) v.findViewById(R.id.book_comment_userPic);
			userName = (TextView) v.findViewById(R.id.book_comment_userName);
			userComment = (TextView) v.findViewById(R.id.book_comment_userComment);
			uploadingProgress = (ProgressButton) v.findViewById(R.id.comment_uploading_progress);
			postingText = (TextView) v.findViewById(R.id.comment_posting_text);
			stickerImage = (ImageView) v.findViewById(R.id.book_comment_userComment_Sticker);
			mediaThumbLayout = (RelativeLayout) v.findViewById(R.id.relative_audio_video_thumb);
			playIcon = (ImageView) v.findViewById(R.id.thumb_play_icon);
			deleteButton = (ImageView) v.findViewById(R.id.book_comment_btn_delete);
			uploadingPercentText = (TextView) v.findViewById(R.id.comment_uploading_percent_text);
		}
	}

}
