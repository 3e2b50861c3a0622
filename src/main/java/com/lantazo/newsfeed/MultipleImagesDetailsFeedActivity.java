/*
 * Shows one post in one of two modes, chosen by the "extWorkId" extra. In mode 0 the post appears
 * as a header row followed by its album images, paged in from the server. In mode 1 it appears as
 * a list of the users who shared it, paged with a status-id cursor. The two static launchers pack
 * the extras that onCreate reads. onCreate registers for the packet actions in actionTypes, builds
 * the RecyclerView and sends the first request. onReceivedMessage parses each reply and posts a
 * synchronized update* method to the UI thread; those methods change feed, imageMap or sharedFeeds
 * and then call refreshAdapter or a targeted notify.
 */
package com.lantazo.newsfeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;
import app.friends.UserHelper;
import com.lantazo.baseclasses.Profile;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.customview.firework.FireWorksView;
import com.lantazo.downloader.DownloadManager;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.adapters.BookHomeRecyclerAdapter;
import com.lantazo.newsfeed.helper.FeedTargetIds;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.likecomment.RingCommentFragment;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.photolab.CustomViews.RatioImageView;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.ArrayListUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.UserRoleLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultipleImagesDetailsFeedActivity extends BaseToolbarActivity implements PacketListener, Observer
{
	/**
	 * Starts as an empty role, is replaced in onCreate from the intent, and its role id goes out
	 * with every request this screen sends.
	 */
	private UserRoleDto roleDto = new UserRoleDto();
	/**
	 * Id of the post being shown; replies whose "nfId" differs are ignored or routed to the share
	 * rows instead.
	 */
	private String statusId;
	private long wallOwnerId;
	private RecyclerView recyclerView;
	private MultipleImageAdapter imageAdapter;
	/**
	 * Tracks the client packet id of the outstanding more-images request and which parts of its
	 * reply have arrived, so fetchMoreImages sends a new page only once the previous one is
	 * complete or has been reset.
	 */
	private SequenceTracker sequenceManager;
	/**
	 * Image id to ImageDto for every image already in the album list, so repeated or overlapping
	 * replies update the existing object in place instead of appending a duplicate row.
	 */
	private HashMap<String, ImageDto> imageMap;
	/**
	 * Safety valve for image paging: while it runs, a lost or offline reply is cleared from
	 * sequenceManager so paging does not stall forever.
	 */
	private CountDownTimer sequenceTimer;
	/**
	 * Packet actions this screen listens for; each value has a matching case in onReceivedMessage,
	 * and the same array is used to unregister in onDestroy.
	 */
	private int[] actionTypes = { 181, 184, 1384, 179, 1183, 379, 1381, 1383, 114, 178, 378, 249, 258, 139, 300, 328 };
	/**
	 * The album post for mode 0; it stays null until the intent extra or the details reply (action
	 * 114) supplies it, and the image adapter shows nothing while it is null.
	 */
	private HomeFeed feed = null;
	/**
	 * Template for mode 1: a copy of it is made for every share row, with that single share placed
	 * in its whoshared list.
	 */
	private HomeFeed sharedParentFeed = null;
	private BookHomeRecyclerAdapter sharedFeedAdapter;
	/**
	 * Row list for mode 1; each entry is a copy of sharedParentFeed wrapping exactly one share,
	 * which getSharedFeedAt unwraps.
	 */
	private ArrayList<HomeFeed> sharedFeeds = null;
	/**
	 * Share status id to the share itself, used to drop duplicates across pages and to update a
	 * share already on screen.
	 */
	private HashMap<String, HomeFeed> sharedFeedMap;
	private LinearLayoutManager layoutManager;
	private SimpleDownloadMediaEventListener feedActionProcessor;
	private FeedActions.BookColors likeColorConfig;
	private Toolbar toolbar;
	/**
	 * 0 means image album mode and 1 means shared-list mode; it is fixed for the life of the
	 * activity.
	 */
	private int workType = 0;
	/**
	 * Total share count passed by the launcher; shared-list paging stops once sharedFeeds reaches
	 * it.
	 */
	private int sharedCount = 0;
	private String postOwnerName = "", fullUserName = "";
	/**
	 * lastFetchTime and sharedListSize throttle shared-list paging: a repeat request is sent only
	 * when the list has grown or SettingsState.retryDelayMillis has passed.
	 */
	private long lastFetchTime = 0;
	private int sharedListSize = 0;
	/**
	 * Index of the last loaded image, sent as the offset of the next more-images request; it stays
	 * -1 until an image list is known.
	 */
	private int imageIndex = -1;
	private Profile profile;
	private long friendUserId;
	/**
	 * False until the first onResume, which follows onCreate where the listener is already
	 * registered; later resumes register again.
	 */
	private boolean resumed = false;
	/**
	 * Paging cursor for the shared list: the status id of the oldest share seen so far, judged by
	 * its UUID timestamp, and that timestamp.
	 */
	private String lastSharedStatusId = "";
	private long earliestSharedTimestamp = 0;

	/**
	 * Unwraps a share row: each wrapper built in updateUIAfterSharedFeedFetch holds exactly one
	 * share at whoshared index 0, so position here is the adapter position.
	 */
	private HomeFeed getSharedFeedAt(int position)
	{
		return sharedFeeds.get(position).getWhoshared().get(0);
	}
	
	/**
	 * Binds one image row's like and comment counts, icons and colours from the ImageDto, then
	 * wires the click handlers. The like handler sends the opposite of the current state and flips
	 * the UI at once. The ImageDto itself changes only when the server's reply reaches
	 * updateUIImageLikeUnLike and the row is bound again.
	 */
	public static void setLikeCommentShareData(Activity activity, final long postOwnerUtId, final String statusId, final int wallOwnerType, final int feedType, final ImageDto imageDto, final MultipleImageViewHolder holder, final FeedActions.BookColors likeColorConfig, final int privacy, final UserRoleDto roleDto)
	{
		// Counts are shortened through FeedActions.coolFormat with 0 as its second argument before
		// they are shown.
		holder.likeNumberText.setText("" + FeedActions.coolFormat(Double.valueOf(imageDto.getNumberOfLikes()).doubleValue(), 0));
		if(imageDto.getiLike()){
			holder.likeText.setTextColor(likeColorConfig.getBookLikeColorEnable());
			holder.likeNumberText.setTextColor(likeColorConfig.getBookNoOfLikeCommentenableColor());
			holder.likeImage.setImageResource(R.drawable.book_like_white_selector);
		}else{
			holder.likeText.setTextColor(likeColorConfig.getBookLikeColorDisable());
			holder.likeNumberText.setTextColor(likeColorConfig.getBookNoOfLikeCommentdisableColorWhite());
			holder.likeImage.setImageResource(2131231014);
		}
		if(imageDto.getiComment()){
			holder.commentNumberText.setTextColor(likeColorConfig.getBookNoOfLikeCommentenableColor());
			holder.commentImage.setImageResource(R.drawable.book_comment_white_selector);
		}
		else{
			holder.commentNumberText.setTextColor(likeColorConfig.getBookNoOfLikeCommentdisableColorWhite());
			holder.commentImage.setImageResource(2131230997);
		}
		holder.commentNumberText.setText("" + FeedActions.coolFormat(Double.valueOf(imageDto.getNumberOfComments()).doubleValue(), 0));

		// Made clickable again on every bind, because a like tap disables it until the row is
		// rebound after the server reply.
		holder.likeNumberLayout.setClickable(true);
		holder.likeNumberLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					// Offline taps only toast and leave the row unchanged.
					if(!NetworkUtils.isConnectedToInternet(activity))
					{
						FeedActions.toast(activity, activity.getResources().getString(R.string.no_internet));
						return;
					}
					// The fifth argument is 0 to unlike when the image is currently liked, and 1
					// to like it otherwise.
					if(imageDto.getiLike())
					{
						RequestSender.sendLikeUnlikeImageUpdate(statusId, imageDto.getImageId(), wallOwnerType, feedType, 0, roleDto.getRoleId());
					}
					else
					{
						RequestSender.sendLikeUnlikeImageUpdate(statusId, imageDto.getImageId(), wallOwnerType, feedType, 1, roleDto.getRoleId());
					}
					// Blocks repeat taps while the request is pending; the next bind re-enables
					// it.
					holder.likeNumberLayout.setClickable(false);
				}
				catch(Exception e)
				{
					// If sending throws, the optimistic UI change below is skipped, so the row
					// keeps its old look.
					return;
				}
				// Optimistic toggle, still keyed on the old getiLike value: a liked image is drawn
				// as unliked and the reverse. The count text is rewritten from the unchanged
				// ImageDto, so the number itself moves only after the reply.
				if(imageDto.getiLike())
				{
					holder.likeText.setTextColor(likeColorConfig.getBookLikeColorDisable());
					holder.likeNumberText.setText("" + FeedActions.coolFormat(Double.valueOf(imageDto.getNumberOfLikes()).doubleValue(), 0));
					holder.likeNumberText.setTextColor(likeColorConfig.getBookNoOfLikeCommentdisableColorWhite());
					holder.likeImage.setImageResource(2131232177);

				}
				else
				{
					holder.likeText.setTextColor(likeColorConfig.getBookLikeColorEnable());
					holder.likeNumberText.setText("" + FeedActions.coolFormat(Double.valueOf(imageDto.getNumberOfLikes()).doubleValue(), 0));
					holder.likeNumberText.setTextColor(likeColorConfig.getBookLikeColorEnable());
					holder.likeImage.setImageResource(R.drawable.book_like);
					// Fireworks play only when turning a like on.
					holder.fireWorksView.showFireWorks();
				}
			}
		});

		holder.likeNumberText.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Opens the list of likers for this single image, passing its current like count.
				FeedActions.startLikeActivity(activity, statusId, null,
						imageDto.getImageId(), imageDto.getNumberOfLikes(), 0, 2, roleDto);
			}
		});

		holder.commentNumberLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
					// Opens the comment sheet for this image; the tag string names this screen as
					// the caller.
					RingCommentFragment.showCommentFragmentFromImage(activity, postOwnerUtId, statusId, imageDto.getAlbumId(), imageDto, wallOwnerType, feedType, 1001, privacy, roleDto, "MultipleImagesDetailsFeedActivity");
			}
		});

		// The count opens the liker list only when there is at least one like.
		if(imageDto.getNumberOfLikes() > 0)
		{
			holder.likeNumberText.setClickable(true);
		}
		else
		{
			holder.likeNumberText.setClickable(false);
		}
	}
	
	/**
	 * Launches mode 0 (extWorkId 0); the post is passed whole as "extFeedDto" so onCreate can
	 * render it before the details reply arrives.
	 */
	public static void startActivityForImages(Activity activity, HomeFeed feed, UserRoleDto roleDto)
	{
		Intent intent = new Intent(activity, MultipleImagesDetailsFeedActivity.class);
		intent.putExtra("statusId", feed.getStatusId());
		intent.putExtra("extwallOwnerId", feed.getWallOwner().getUserTableId());
		intent.putExtra("extWorkId", 0);
		intent.putExtra("friendUtId", feed.getPostOwner().getUserTableId());
		intent.putExtra("fullUserName", feed.getPostOwner().getFullName());
		intent.putExtra("extRoleDto", roleDto);
		intent.putExtra("extFeedDto", feed);
		ShareHelper.errorLog("MultipleImagesDetailsFeedActivity", " roleDTO " + roleDto.toString());
		activity.startActivity(intent);
	}

	/**
	 * Launches mode 1 (extWorkId 1) and adds the share total under "numOFShares", which bounds
	 * shared-list paging.
	 */
	public static void startActivityForSharedFeeds(Activity activity, HomeFeed feed, UserRoleDto roleDto)
	{
		Intent intent = new Intent(activity, MultipleImagesDetailsFeedActivity.class);
		intent.putExtra("statusId", feed.getStatusId());
		intent.putExtra("extwallOwnerId", feed.getWallOwner().getUserTableId());
		intent.putExtra("extWorkId", 1);
		intent.putExtra("numOFShares", feed.getNumberOfShare());
		intent.putExtra("friendUtId", feed.getPostOwner().getUserTableId());
		intent.putExtra("fullUserName", feed.getPostOwner().getFullName());
		intent.putExtra("extFeedDto", feed);
		intent.putExtra("extRoleDto", roleDto);
		ShareHelper.errorLog("MultipleImagesDetailsFeedActivity", " roleDTO " + roleDto.toString());
		activity.startActivity(intent);
	}
	
	/**
	 * Requests the next page of images only when no earlier page is still incomplete. The size is
	 * the number of images not yet loaded, capped at 10; for example, 25 total with 12 loaded asks
	 * for 13, cut to 10, starting after imageIndex. The packet id is recorded so reply parts can
	 * be matched, and the timer starts so a missing reply gets cleared after 15 seconds.
	 */
	private void fetchMoreImages()
	{
		if(sequenceManager.checkIfAllSequenceAvailableWithPackedId())
		{
			int count = feed.getTotalMediaCount() - feed.getAlbumDetail().getImageList().size();
			if(count > 10)
			{
				count = 10;
			}
			String clientPacketID = RequestSender.sendMoreFeedImageRequest(statusId, roleDto.getRoleId(), imageIndex, 2, count);
			sequenceManager.setPacketId(clientPacketID);
			sequenceTimer.start();
		}
	}

	/**
	 * Creates the adapter for the current mode on first use and later hands it the current list
	 * and redraws everything. Mode 0 does nothing while feed is null, and it resets the feed's
	 * local type to basic before each bind.
	 */
	private void refreshAdapter()
	{
		if(workType == 0 && feed != null)
		{
			feed.setLocalFeedTypeToBasic();
			if(imageAdapter == null)
			{
				imageAdapter = new MultipleImageAdapter(getApplicationContext(), roleDto);
				// The adapter holds the album's own list object, so images appended to it in
				// updateUIAfterImageListFetch become visible with a plain notify.
				imageAdapter.setImageList(feed.getAlbumDetail().getImageList());
				recyclerView.setAdapter(imageAdapter);
			}
			else
			{
				imageAdapter.setImageList(feed.getAlbumDetail().getImageList());
				imageAdapter.notifyDataSetChanged();
			}
		}
		if(workType == 1)
		{
			if(sharedFeedAdapter == null)
			{
				// Mode 1 reuses the general feed adapter over sharedFeeds, with
				// feedActionProcessor handling row actions.
				sharedFeedAdapter = new BookHomeRecyclerAdapter(this, feedActionProcessor, sharedFeeds, 0, 0, 0, true, false, false);
				recyclerView.setAdapter(sharedFeedAdapter);
			}
			else
			{
				sharedFeedAdapter.setFeedData(sharedFeeds);
				sharedFeedAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent)
	{
		super.onActivityResult(requestCode, resultCode, resultIntent);
		if(resultCode != Activity.RESULT_OK || resultIntent == null)
		{
			return;
		}
		switch(requestCode)
		{
			case 1126:
			case 1127:
			{
				ShareHelper.debugLog("MultipleImagesDetailsFeedActivity", "onActivityResult inside");
				resultIntent.putExtra("extRoleDto", roleDto);
				feedActionProcessor.processOnActivityResult(requestCode, resultIntent);
			}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_multiple_images_activity);
		// Registered before any request is sent below, so their replies can be delivered to
		// onReceivedMessage.
		PacketQueueProcessor.getInstance().addActionReceiveListener(actionTypes, this);
		setTheme(R.style.BookCommentDialogTheme);

		// Keeps the first onResume from registering the listener a second time.
		resumed = false;
		Intent intent = getIntent();
		roleDto = UserRoleLoader.loadRoleIdFromIntent(roleDto, intent);
		statusId = intent.getStringExtra("statusId");
		wallOwnerId = intent.getLongExtra("extwallOwnerId", 0);
		workType = intent.getIntExtra("extWorkId", 0);
		sharedCount = intent.getIntExtra("numOFShares", 0);
		friendUserId = intent.getLongExtra("friendUtId", 0);
		fullUserName = intent.getStringExtra("fullUserName");
		
		// In mode 0 the passed post becomes feed and is shown at once. In mode 1 it is stripped of
		// its share list, given ts 0 and re-evaluated with makeDecision, turning it into the
		// template for share rows.
		if(intent.hasExtra("extFeedDto"))
		{
			if(workType == 0)
			{
				feed = (HomeFeed) intent.getSerializableExtra("extFeedDto");
			}
			else
			{
				sharedParentFeed = (HomeFeed) intent.getSerializableExtra("extFeedDto");
				sharedParentFeed.setWhoshared(null);
				sharedParentFeed.setTs(0);
				sharedParentFeed.makeDecision();
			}
		}
		// The toolbar name comes from the local profile, ellipsized to 16 characters: the user's
		// own profile or a friend's. It falls back to the full name from the intent when no
		// profile is found.
		if(UserHelper.getInstance(this).isMySelf(friendUserId))
		{
			profile = UserHelper.getInstance(this).getUserProfile();
		}
		else
		{
			profile = UserHelper.getInstance(this).getFriendProfile(friendUserId);
		}
		if(profile != null)
		{
			postOwnerName = profile.getEllipsizeName(16);
		}
		else
		{
			postOwnerName = fullUserName;
		}
		toolbar = setupCustomActionBar(this, postOwnerName + getText(R.string.s_with_post), true);
		ShareHelper.errorLog("MultipleImagesDetailsFeedActivity", statusId + " workId " + workType);
		feedActionProcessor = new SimpleDownloadMediaEventListener();
		new FeedActions.FullImageAdapter("MultipleImagesDetailsFeedActivity", this, roleDto);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		recyclerView = (RecyclerView) findViewById(R.id.bookMultipleShareRV);
		layoutManager = new LinearLayoutManager(getApplicationContext());
		recyclerView.setLayoutManager(layoutManager);
		likeColorConfig = new FeedActions.BookColors(getApplicationContext());
		imageMap = new HashMap<String, ImageDto>();
		sequenceManager = new SequenceTracker();
		// Runs for 15 seconds with a tick about every 5 seconds. Any tick while offline, or the
		// finish, clears the pending packet from sequenceManager so fetchMoreImages may send
		// again.
		sequenceTimer = new CountDownTimer(15000, 5000) {
			@Override
			public void onFinish()
			{
				sequenceManager.resetSequencesWithPacketId();
			}

			@Override
			public void onTick(long remainingMilis)
			{
				if(!NetworkUtils.isConnectedToInternet(getApplicationContext()))
				{
					sequenceManager.resetSequencesWithPacketId();
				}
			}
		};
		// Renders whatever the extras already provided, before any server reply.
		refreshAdapter();

		if(workType == 0)
		{
			// The details reply (action 114) goes through updateUIAfterFeedDetailsFetch, which
			// merges it and starts image paging.
			RequestSender.sendNewsfeedDetailsRequest(statusId, wallOwnerId, roleDto.getRoleId());
			if(feed != null && feed.getAlbumDetail() != null && feed.getAlbumDetail().getImageList() != null) {
				for(ImageDto imageDto : feed.getAlbumDetail().getImageList())
				{
					imageMap.put(imageDto.getImageId(), imageDto);
				}
				// Marks the last image already present as the paging offset; for example, 4 images
				// in the extra give imageIndex 3.
				imageIndex = feed.getAlbumDetail().getImageList().size() - 1;
			}
		}
		else
		{
			sharedFeedMap = new HashMap<String, HomeFeed>();
			sharedFeeds = new ArrayList<HomeFeed>();
			// First page of up to 10 shares; lastSharedStatusId is still "" here, so paging starts
			// from the first share.
			RequestSender.sendFetchSharedFeedListRequest("MultipleImagesDetailsFeedActivity", statusId, lastSharedStatusId, roleDto.getRoleId(), 10);
		}
		// Paging is checked whenever the scroll state changes, not on every scrolled pixel.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				super.onScrollStateChanged(recyclerView, newState);
				if(workType == 0)
				{
					// Image paging continues only while fewer images are loaded than the post's
					// total media count.
					if(feed != null &&
							feed.getAlbumDetail().getImageList().size() < feed.getTotalMediaCount())
					{
						// Position 0 is the header, so image i sits at position i+1. With 10
						// images the limit is 7: position 7 gives 8 > 7 and fetches, while
						// position 6 gives 7, which is not above 7.
						if((layoutManager.findLastVisibleItemPosition() + 1) > feed.getAlbumDetail().getImageList().size() * 0.7)
						{
							fetchMoreImages();
						}
					}
				}
				else
				{
					if(sharedFeeds.size() < sharedCount)
					{
						// Share rows have no header. With 10 rows the limit is 7, so a request is
						// considered once position 8 is visible.
						if(layoutManager.findLastVisibleItemPosition() > sharedFeeds.size() * 0.7)
						{
							// Stops repeated requests for the same page. After a request at 10
							// rows, further scrolls send nothing until the list grows past 10 or
							// retryDelayMillis has elapsed since lastFetchTime.
							if(sharedFeeds.size() != sharedListSize || ((System.currentTimeMillis() - lastFetchTime) > SettingsState.retryDelayMillis))
							{
								sharedListSize = sharedFeeds.size();
								lastFetchTime = System.currentTimeMillis();
								RequestSender.sendFetchSharedFeedListRequest("MultipleImagesDetailsFeedActivity", statusId, lastSharedStatusId, roleDto.getRoleId(), 10);
							}
						}
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				super.onScrolled(recyclerView, dx, dy);
			}
		});
	}

	/**
	 * Holder for image rows, view type 1100, inflated from book_multiple_image_list_item; its
	 * fields are filled by setLikeCommentShareData and onBindViewHolder.
	 */
	private static class MultipleImageViewHolder extends FeedItemBinder.BaseFeedHolder
	{
		public RatioImageView imageView;
		public ImageView progressView;
		public RelativeLayout likeLayout;
		public RelativeLayout likeNumberLayout;
		public TextView likeText;
		public TextView likeNumberText;
		public ImageView likeImage;
		public FireWorksView fireWorksView;
		public TextView commentNumberText;
		public LinearLayout fullImageLayout;
		public RelativeLayout commentNumberLayout;
		public ImageView commentImage;
		public RelativeLayout bottomLayout;

		public MultipleImageViewHolder(View view, int viewType)
		{
			super(view, viewType);
			imageView = (RatioImageView) view.findViewById(R.id.bookMultipleImageListImageView);
			progressView = (ImageView) view.findViewById(R.id.bookMultipleImageListprogress);
			likeLayout = (RelativeLayout) view.findViewById(R.id.bookMultipleImageListLikeLL);
			likeNumberLayout = (RelativeLayout) view.findViewById(R.id.bookMultipleImageListLikeNumberLL);
			likeText = (TextView) view.findViewById(R.id.bookMultipleImageListLikeText);
			likeNumberText = (TextView) view.findViewById(R.id.bookMultipleImageListLikeNumber);
			likeImage = (ImageView) view.findViewById(R.id.bookMultipleImageListLikeImage);
			fireWorksView = (FireWorksView) view.findViewById(R.id.bookMultipleImageListLikeFireWorksView); 
			commentNumberText = (TextView) view.findViewById(R.id.bookMultipleImageListNumComment);
			fullImageLayout = (LinearLayout) view.findViewById(R.id.full_image_LL);
			commentNumberLayout = (RelativeLayout) view.findViewById(R.id.bookMultipleImageListCommentNumberLL);
			commentImage = (ImageView) view.findViewById(R.id.bookMultipleImageListCommentImage);
			bottomLayout = (RelativeLayout) view.findViewById(R.id.bookMultipleImageListBottomRl);
		}
	}

	/**
	 * Adapter for mode 0. Position 0 is the post itself, bound by FeedItemBinder with the feed's
	 * own view type. Positions 1..n are the images at list index position-1, so the count is the
	 * image count plus one, or 0 while feed is null.
	 */
	private class MultipleImageAdapter extends RecyclerView.Adapter<FeedItemBinder.BaseFeedHolder>
	{
		LayoutInflater inflater;
		ArrayList<ImageDto> images;
		private FeedTargetIds imageHelper;
		private UserRoleDto roleDto;

		public MultipleImageAdapter(Context appContext, UserRoleDto roleDto)
		{
			inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			images = new ArrayList<ImageDto>();
			imageHelper = new FeedTargetIds();
			this.roleDto = roleDto;
		}

		@Override
		public int getItemCount()
		{
			if(feed != null)
			{
				return images.size() + 1;
			}
			return 0;
		}

		@Override
		public int getItemViewType(int position)
		{
			// 1100 is the marker for image rows in both onCreateViewHolder and onBindViewHolder,
			// so the header's view type must differ from it.
			return position == 0 ? feed.getItemViewType() : 1100;
		}

		/**
		 * Keeps the caller's list object itself, not a copy.
		 */
		public void setImageList(ArrayList<ImageDto> images) {
			this.images = images;
		}

		@Override
		public void onBindViewHolder(FeedItemBinder.BaseFeedHolder holder, int position)
		{
			if(holder.getHolderType() != 1100) {
				FeedItemBinder.FeedHolder viewHolder = (FeedItemBinder.FeedHolder) holder;
				FeedItemBinder.setDataToViewHolder(viewHolder, feed, "MultipleImagesDetailsFeedActivity", MultipleImagesDetailsFeedActivity.this, imageHelper, feedActionProcessor, 1, 0, false);
			}
			else {
				final MultipleImageViewHolder imageHolder = (MultipleImageViewHolder) holder;
				final int index = position - 1;
				final ImageDto imageDto = this.images.get(index);
				int imageWidth = imageDto.getImageWidth();
				int imageHeight = imageDto.getImageHeight();
				// Fallback aspect ratio, used when either dimension is 0. Otherwise ratio = height
				// / width; for example, 1080 by 720 gives about 0.667, which setRatio applies to
				// the image view.
				float height = 0.737864f;
				if (imageWidth != 0 && imageHeight != 0) {
					height = (float) imageHeight / (float) imageWidth;
				}

				imageHolder.fullImageLayout.setVisibility(View.VISIBLE);
				imageHolder.imageView.setRatio(height);
				// Loads the thumbnail URL through Glide with full disk caching.
				com.bumptech.glide.DrawableRequestBuilder rb = com.bumptech.glide.Glide.with(MultipleImagesDetailsFeedActivity.this).load(imageDto.getImageThumbUrl());
				rb.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
				rb.into(imageHolder.imageView);

				imageHolder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the full-screen viewer at this image's index in the album.
						FullImageActivity.startActivityFromHomeFeed(MultipleImagesDetailsFeedActivity.this, feed, index, roleDto);
					}
				});
				setLikeCommentShareData(MultipleImagesDetailsFeedActivity.this, feed.getPostOwner().getUserTableId(), statusId, feed.getWallOwnerType(), feed.getType(), imageDto, imageHolder, likeColorConfig, feed.getFeedPrivacy(), roleDto);
				// The like and comment bar is hidden when the feed's category check returns 1.
				if (feed != null && feed.getCustomFeedCatagoryWithRingIdOfficialCheck() == 1) {
					imageHolder.bottomLayout.setVisibility(View.GONE);
				} else {
					imageHolder.bottomLayout.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public FeedItemBinder.BaseFeedHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			FeedItemBinder.BaseFeedHolder feedHolder;
			if(viewType != 1100) {
				feedHolder = FeedItemBinder.initProperViewHolder("MultipleImagesDetailsFeedActivity", parent, viewType, inflater);
			}
			else {
				View view = inflater.inflate(R.layout.book_multiple_image_list_item, null, false);
				feedHolder = new MultipleImageViewHolder(view, viewType);
			}
			return feedHolder;
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Unregisters with the same array used for registration, so no further packets reach a
		// finished activity.
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionTypes, this);
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onReceivedMessage(final Packet packet)
	{
		try
		{
			ShareHelper.debugLog("MultipleImagesDetailsFeedActivity", packet.getAction() + packet.getJsonObject().toString());
			JSONObject jsonObject = packet.getJsonObject();
			int action = packet.getAction();
			switch(action)
			{
				case 139:
				{
					// More-images reply: handled only for this post. If any single image fails to
					// parse, everything is abandoned, including the sequence bookkeeping.
					if(jsonObject.getBoolean(ApiKeys.SUCCESS) && (jsonObject.getString("nfId")).equals(statusId))
					{
						JSONArray jsonArray = jsonObject.getJSONArray("imageList");
						final ArrayList<ImageDto> imageList = new ArrayList<ImageDto>();
						for(int i = 0; i < jsonArray.length(); i++) {
							ImageDto imageDto = FeedParser.getSingleImageObjectFromJson("MultipleImagesDetailsFeedActivity", jsonArray.getJSONObject(i), feed == null? null : feed.getAlbumDetail());
							if(imageDto != null) {
								imageList.add(imageDto);
							} else {
								throw new Exception("tempImageFeed = null");
							}
						}
						// A reply without a sequence counts as a single complete part ("1/1");
						// multi-part replies are recorded per part against the request's packet
						// id.
						String sequence = jsonObject.optString(ApiKeys.SEQUENCE, "1/1");
						sequenceManager.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
						runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								updateUIAfterImageListFetch(imageList);
							}
						});
					}
					break;
				}
				// Details reply: only the first feed in the list is used, and only when its id
				// matches this post.
				case 114:
				{
					if(jsonObject.getBoolean(ApiKeys.SUCCESS))
					{
						if(jsonObject.getString(ApiKeys.NEWSFEED_ID).equals(statusId))
						{
							JSONArray jArray = jsonObject.getJSONArray(ApiKeys.NEWSFEED_LIST);
							final HomeFeed fetchedFeed = FeedParser.getFeedFromJson("MultipleImagesDetailsFeedActivity", jArray.getJSONObject(0));
							if(fetchedFeed != null)
							{
								runOnUiThread(new Runnable() {
									@Override
									public void run()
									{
										updateUIAfterFeedDetailsFetch(fetchedFeed);
									}
								});
							}
						}
					}
					else if(jsonObject.has("mg"))
					{
						final String packetMessage = jsonObject.getString("mg");
						runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								AppUtils.toast(MultipleImagesDetailsFeedActivity.this, packetMessage);
							}
						});
					}
					break;
				}
				case 178:
				// Edit reply; the local statusId shadows the field and is the edited post's id. If
				// the parsed feed is a share wrapper, its first whoshared entry is used when that
				// entry is the edited post; otherwise the update is dropped.
				case 378:
				{
					if(jsonObject.getBoolean(ApiKeys.SUCCESS))
					{
						JSONObject feedjson = jsonObject.getJSONObject("newsFeed");
						String statusId = feedjson.getString("nfId");
						HomeFeed tempFeed = FeedParser.getFeedFromJson("MultipleImagesDetailsFeedActivity", feedjson);
						if(!tempFeed.getStatusId().equals(statusId))
						{
							if(ArrayListUtils.isNotEmpty(tempFeed.getWhoshared()) && tempFeed.getWhoshared().get(0).getStatusId().equals(statusId))
							{
								tempFeed = tempFeed.getWhoshared().get(0);
							}
							else
							{
								tempFeed = null;
							}
						}
						if(tempFeed != null)
						{
							final HomeFeed updatedFeed = tempFeed;
							runOnUiThread(new Runnable() {
								@Override
								public void run()
								{
									updateUIAT_TYPE_EDIT_STATUS(updatedFeed);
								}
							});
						}
					}
					break;
				}
				case 179:
				// Delete reply; updateUIAT_TYPE_DELETE_STATUS decides between closing the screen
				// and removing a share row.
				case 379:
				{
					if(jsonObject.getBoolean(ApiKeys.SUCCESS))
					{
						final String statusId = jsonObject.getString("nfId");
						runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								updateUIAT_TYPE_DELETE_STATUS(statusId);
							}
						});
					}
					break;
				}
				case 249:
				{
					// Shared-list page for this post. Status ids must be time-based UUIDs, because
					// UUID.timestamp throws for other versions and the outer catch then drops the
					// page.
					if(jsonObject.getBoolean(ApiKeys.SUCCESS) && jsonObject.has("whShrLst") && jsonObject.getString("nfId").equals(statusId))
					{
						JSONArray jsonArray = jsonObject.getJSONArray("whShrLst");
						final ArrayList<HomeFeed> shareFeedList = new ArrayList<HomeFeed>();
						for(int i = 0; i < jsonArray.length(); i++)
						{
							HomeFeed tempFeed = FeedParser.getFeedFromJson("MultipleImagesDetailsFeedActivity", jsonArray.getJSONObject(i));
							if(tempFeed != null)
							{
								String statusId = tempFeed.getStatusId();
								if (!TextUtils.isEmpty(statusId)) {
									long timStamp = UUID.fromString(statusId)
											.timestamp();
									// Cursor trace: timestamps 50, 30, 40 in that order seed
									// earliest with 50, then move it to 30 and set the cursor to
									// that share's id; 40 changes nothing.
									if (earliestSharedTimestamp == 0) {
										earliestSharedTimestamp = timStamp;
									}
									ShareHelper.errorLog("MultipleImagesDetailsFeedActivity", " timStamp Feed "
											+ timStamp + " mTimeStamp " + earliestSharedTimestamp);
									if (earliestSharedTimestamp > timStamp) {
										earliestSharedTimestamp = timStamp;
										lastSharedStatusId = statusId;
									}
								}
								shareFeedList.add(tempFeed);
							}
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								updateUIAfterSharedFeedFetch(shareFeedList);
							}
						});
					}
					else
					{
						jsonObject.getBoolean(ApiKeys.SUCCESS);
					}
					break;
				}
				case 258:
				{
					// Forwards the content id to feedActionProcessor under this packet's client
					// id. Result code 5009 forwards null for the same packet instead.
					if(jsonObject.getBoolean(ApiKeys.SUCCESS))
					{
						final String contentId = jsonObject.getString("cntntId");
						runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								feedActionProcessor.processOnReceive(packet.getClientPacketID(), contentId, getApplicationContext());
							}
						});
					}
					else if(jsonObject.has("rc") && jsonObject.getInt("rc") == 5009)
					{
						feedActionProcessor.processOnReceive(packet.getClientPacketID(), null, getApplicationContext());
					}
					else
					{
						jsonObject.has("mg");
					}
					break;
				}
				case 300:
				{
					// Save/unsave reply: "optn" is passed on as apiStatus, where 1 means saved.
					// Only the first id in "feedIds" is checked against this post.
					if(jsonObject.getBoolean(ApiKeys.SUCCESS))
					{
						int apiStatus = jsonObject.getInt("optn");
						JSONArray feedIds = jsonObject.getJSONArray("feedIds");
						String FeedId = null;
						if(feedIds != null && feedIds.length() > 0) {
							FeedId = feedIds.getString(0);
							ShareHelper.errorLog("MultipleImagesDetailsFeedActivity", "id of status: "+FeedId);
						}
						final String statusID = FeedId;
						if(!TextUtils.isEmpty(statusID) && statusID.equals(statusId)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run()
								{
									updateSaveUnsave(statusID, apiStatus);
								}
							});
						}
					}
					break;
				}
				case 328:
				{
					// Friend-removal reply, carrying the removed user's table id.
					if(jsonObject.getBoolean(ApiKeys.SUCCESS))
					{
						final long friUtId = jsonObject.getLong(ApiKeys.USER_TABLE_ID);
						runOnUiThread(new Runnable() {

							@Override
							public void run()
							{
								updateUIAT_TYPE_UPDATE_DELETE_FRIEND(friUtId);
							}
						});
					}
					break;
				}
				case 1183:
				case 1381:
				case 1383:
				{
					// Comment events by anyone. "actT" selects the target: 1 the post, 2 an album
					// image, 3 other media. "loc" is the new total, and a missing comment count
					// arrives as -1, which the post-level handler treats as "set total only".
					boolean success = jsonObject.getBoolean(ApiKeys.SUCCESS);
					if(jsonObject.getInt("actT") == 1)
					{
						if(success)
						{
							final String statusId = jsonObject.getString("nfId");
							final long commentedBy = jsonObject.optLong("auId", 0);
							final int totalCount = jsonObject.optInt("loc", 0);
							final int commentCount = jsonObject.optInt(ApiKeys.COMMENT_COUNT, -1);
							// only this action carries the commenter's name
							final String cmntFullName = action == 1381 ? jsonObject.optString(ApiKeys.FULL_NAME, null) : null;
							runOnUiThread(new Runnable() {
								@Override
								public void run()
								{
									updateUIAT_TYPE_ADD_STATUS_COMMENT(statusId, commentCount, totalCount, commentedBy, cmntFullName);
								}
							});
						}
					}
					else if(jsonObject.getInt("actT") == 2)
					{
						if(success)
						{
							final String statusId = jsonObject.getString("nfId");
							final String mContentId = jsonObject.getString("cntntId");
							final int totalCount = jsonObject.optInt("loc", 0);
							final int commentCount = jsonObject.optInt(ApiKeys.COMMENT_COUNT, -1);
							final long commentedBy = jsonObject.optLong("auId", 0);
							final long ts = jsonObject.optLong(ApiKeys.TIMESTAMP, 0);
							runOnUiThread(new Runnable() {

								@Override
								public void run()
								{
									updateUIImageCommentCounter(statusId, mContentId, commentCount, totalCount, commentedBy, ts);
								}
							});
						}
					}
					else if(jsonObject.getInt("actT") == 3 && success)
					{
						final String statusId = jsonObject.getString("nfId");
						final String mContentId = jsonObject.getString("cntntId");
						final int totalCount = jsonObject.optInt("loc", 0);
						final int commentCount = jsonObject.optInt(ApiKeys.COMMENT_COUNT, -1);
						final long commentedBy = jsonObject.optLong("auId", 0);
						final long ts = jsonObject.optLong(ApiKeys.TIMESTAMP);
						runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								updateUIMediaCommentCount(statusId, mContentId, commentCount, totalCount, commentedBy, ts);
							}
						});
					}
					break;
				}
				case 1384:
				{
					boolean success = jsonObject.getBoolean(ApiKeys.SUCCESS);
					// Like events by anyone. For the post, "lkd" 1 is a like with the actor's name
					// and any other value an unlike. For images, -1 is passed as the like type, so
					// the count comes only from "loc".
					if(jsonObject.getInt("actT") == 1)
					{
						if(success)
						{
							final String statusID = jsonObject.getString("nfId");
							final int totalCount = jsonObject.optInt("loc", 0);
							final long actUtId = jsonObject.getLong("auId");
							final int mLikeType = jsonObject.getInt("lkd");
							final String actFullName = mLikeType == 1 ? jsonObject.optString(ApiKeys.FULL_NAME, "") : null;
							runOnUiThread(new Runnable() {
								@Override
								public void run()
								{
									if(mLikeType == 1)
									{
										updateUIAT_TYPE_UPDATE_LIKE_STATUS(statusID, actUtId, actFullName, totalCount);
									}
									else
									{
										updateUIAT_TYPE_UPDATE_UNLIKE_STATUS(statusID, actUtId, totalCount);
									}
								}
							});
						}
						else if(jsonObject.has("mg"))
						{
							FeedActions.runOnUiToast(this, jsonObject.getString("mg"));
						}
					}
					else if(jsonObject.getInt("actT") == 2)
					{
						if(success)
						{
							if(jsonObject.getBoolean(ApiKeys.SUCCESS))
							{
								final String statusID = jsonObject.getString("nfId");
								final String mContentId = jsonObject.getString("cntntId");
								int likeType = jsonObject.getInt("lkd");
								final int totalCount = jsonObject.optInt("loc", 0);
								final long actUtId = jsonObject.optLong("auId", 0);
								final String actFullName = likeType == 1 ? jsonObject.optString(ApiKeys.FULL_NAME, "") : null;
								runOnUiThread(new Runnable() {
									@Override
									public void run()
									{
										updateUIImageLikeUnLike(statusID, mContentId, -1, totalCount, actUtId, actFullName);
									}
								});
							}
							else if(jsonObject.has("mg"))
							{
								FeedActions.runOnUiToast(this, jsonObject.getString("mg"));
							}
						}
					}
					else if(jsonObject.getInt("actT") == 3)
					{
						if(success)
						{
							final String statusID = jsonObject.getString("nfId");
							final String mContentId = jsonObject.getString("cntntId");
							final int likeType = jsonObject.getInt("lkd");
							final int totalCount = jsonObject.optInt("loc", 0);
							final long actUtId = jsonObject.optLong("auId", 0);
							final long ts = jsonObject.optLong("ut", 0);
							runOnUiThread(new Runnable() {
								@Override
								public void run()
								{
									updateUIMediaLikeCount(statusID, mContentId, likeType, totalCount, actUtId, ts);
								}
							});
						}
						else if(jsonObject.has("mg"))
						{
							FeedActions.runOnUiToast(this, jsonObject.getString("mg"));
						}
					}
					break;
				}
				case 181:
				{
					final int actionType = jsonObject.getInt("actT");
					if(jsonObject.getBoolean(ApiKeys.SUCCESS))
					{
						if(actionType == 1)
						{
							final String statusId = jsonObject.getString("nfId");
							final int totalCount = jsonObject.optInt("loc", 0);
							final long actUSERuTID = jsonObject.optLong("auId", UserHelper.getInstance(App.getContext()).getUserTableId());
							final String actorName = jsonObject.optString(ApiKeys.FULL_NAME, UserHelper.getInstance(App.getContext()).getUserFullName());
							runOnUiThread(new Runnable() {
								@Override
								public void run()
								{
									updateUIAT_TYPE_ADD_STATUS_COMMENT(statusId, 1, totalCount, actUSERuTID, actorName);
								}
							});
						} else if(actionType == 2) {
							if(jsonObject.getBoolean(ApiKeys.SUCCESS))
							{
								final String statusId = jsonObject.getString("nfId");
								final String mContentId = jsonObject.getString("cntntId");
								final int totalCount = jsonObject.optInt("loc", 0);
								final int commentCount = jsonObject.optInt(ApiKeys.COMMENT_COUNT, 1);
								final long actUSERuTID = jsonObject.optLong("auId", 0);
								final long ts = jsonObject.optLong(ApiKeys.TIMESTAMP, 0);
								runOnUiThread(new Runnable() {

									@Override
									public void run()
									{
										updateUIImageCommentCounter(statusId, mContentId, commentCount, totalCount, actUSERuTID, ts);
									}
								});
							}
						} else if(actionType == 3) {
							final String statusId = jsonObject.getString("nfId");
							final String mContentId = jsonObject.getString("cntntId");
							final int totalCount = jsonObject.optInt("loc", 0);
							final int commentCount = jsonObject.optInt(ApiKeys.COMMENT_COUNT, 1);
							final long actUSERuTID = jsonObject.optLong("auId", 0);
							final long ts = jsonObject.optLong(ApiKeys.TIMESTAMP);
							runOnUiThread(new Runnable() {

								@Override
								public void run()
								{
									updateUIMediaCommentCount(statusId, mContentId, commentCount, totalCount, actUSERuTID, ts);
								}
							});
						}
					}
					break;
				}
				case 184:
				{
					final int actionType = jsonObject.getInt("actT");
					if(jsonObject.getBoolean(ApiKeys.SUCCESS))
					{
						final String mStatusId = jsonObject.getString("nfId");
						final int mLikeType = jsonObject.getInt("lkd");
						final int totalCount = jsonObject.optInt("loc", 0);
						final long actUtId = UserHelper.getInstance(App.getContext()).getUserTableId();
						if(actionType == 1)
						{
							runOnUiThread(new Runnable() {
								@Override
								public void run()
								{
									if(mLikeType == 1)
									{
										updateUIAT_TYPE_LIKE_STATUS(mStatusId, totalCount);
									}
									else
									{
										updateUIAT_TYPE_UNLIKE_STATUS(mStatusId, totalCount);
									}
								}
							});
						} else if(actionType == 2) {
							final String mContentId = jsonObject.getString("cntntId");
							final String actFullName = mLikeType == 1? jsonObject.optString(ApiKeys.FULL_NAME, UserHelper.getInstance(App.getContext()).getUserFullName()) : null;
							runOnUiThread(new Runnable() {

								@Override
								public void run()
								{
									updateUIImageLikeUnLike(mStatusId, mContentId, mLikeType, totalCount, actUtId, actFullName);
								}
							});
						} else if(actionType == 3) {
							final String mContentId = jsonObject.getString("cntntId");
							final long ts = jsonObject.optLong("ut", 0);
							runOnUiThread(new Runnable() {
								@Override
								public void run()
								{
									updateUIMediaLikeCount(mStatusId, mContentId, mLikeType, totalCount, actUtId, ts);
								}
							});
						}
					}
					else if(actionType == 2 && jsonObject.has("mg"))
					{
						final String packetMessage = jsonObject.getString("mg");
						runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								AppUtils.toast(MultipleImagesDetailsFeedActivity.this, packetMessage);
							}
						});
					}
					break;
				}
			}
		}
		catch(Exception e)
		{
			ShareHelper.errorLog("MultipleImagesDetailsFeedActivity", " " + e.toString());
		}
	}

	/**
	 * Local data events are not used by this screen.
	 */
	@Override
	public void onLocalDataReceived(int actionType, final Object object)
	{
		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ShareHelper.debugLog("MultipleImagesDetailsFeedActivity", " onResume Called ");
		// Registers again only after the first resume, since onCreate already registered; the flag
		// is then set for all later calls.
		if(resumed)
			PacketQueueProcessor.getInstance().addActionReceiveListener(actionTypes, this);
		resumed = true;
	}

	@Override
	public void update(Observable observable, final Object data)
	{
		// Only download-state changes of media from DownloadManager trigger a redraw. The
		// shared-list adapter is preferred when it exists, otherwise the image adapter.
		if(observable instanceof DownloadManager && data instanceof MediaDTO && ((MediaDTO) data).isDownloadStateChanged())
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					if(sharedFeedAdapter != null)
						sharedFeedAdapter.notifyDataSetChanged();
					else if(imageAdapter != null) {
						imageAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}
	
	/**
	 * Marks this post, or any share row whose wrapper carries the same id, as saved when apiStatus
	 * is 1 and unsaved otherwise, then redraws it.
	 */
	public synchronized void updateSaveUnsave(String statusId, int apiStatus) {
		if(feed != null && (feed.getStatusId()).equals(statusId))
		{
			if(apiStatus == 1)
			{
				feed.setSaved(true);
			}
			else
			{
				feed.setSaved(false);
			}
			refreshAdapter();
		}
		else if(sharedFeeds != null)
		{
			int length = sharedFeeds.size();
			for(int i = 0; i < length; i++)
			{
				HomeFeed sharedFeed = sharedFeeds.get(i);
				if(sharedFeed.getStatusId().equals(statusId))
				{
					if(apiStatus == 1)
					{
						sharedFeed.setSaved(true);
					}
					else
					{
						sharedFeed.setSaved(false);
					}
					if(sharedFeedAdapter != null) {
						sharedFeedAdapter.notifyItemChanged(i);
					}
				}
			}
		}
	}

	/**
	 * The third parameter carries the total from "loc" despite its name. commentCount -1 sets only
	 * that total, and any other value updates both. A null author clears comment activity slot 2
	 * when that user is shown there, while a name records that user in the slot. Only the first
	 * matching share row is changed.
	 */
	public synchronized void updateUIAT_TYPE_ADD_STATUS_COMMENT(String statusId, int commentCount, int wallOwnerType, long userTableId, String commmentAuthorName)
	{
		if(feed != null && (feed.getStatusId()).equals(statusId))
		{
			if(commentCount == -1)
			{
				feed.setNc(wallOwnerType);
			}
			else
			{
				feed.updateCommentVars(commentCount, wallOwnerType);
			}
			if(commmentAuthorName == null)
			{
				if(userTableId > 0 && userTableId == feed.getActivityUserTableId(2))
				{
					feed.removeActivityInfo(2);
				}
			}
			else
			{
				if(userTableId > 0)
				{
					feed.updateActivityInfo(2, commmentAuthorName, userTableId);
				}
			}
			refreshAdapter();
		}
		else if(sharedFeeds != null)
		{
			int length = sharedFeeds.size();
			for(int i = 0; i < length; i++)
			{
				HomeFeed sharedFeed = getSharedFeedAt(i);
				if(sharedFeed.getStatusId().equals(statusId))
				{
					if(commentCount == -1)
					{
						sharedFeed.setNc(wallOwnerType);
					}
					else
					{
						sharedFeed.updateCommentVars(commentCount, wallOwnerType);
					}
					if(commmentAuthorName == null)
					{
						if(userTableId > 0 && userTableId == sharedFeed.getActivityUserTableId(2))
						{
							sharedFeed.removeActivityInfo(2);
						}
					}
					else
					{
						if(userTableId > 0)
						{
							sharedFeed.updateActivityInfo(2, commmentAuthorName, userTableId);
						}
					}
					if(sharedFeedAdapter != null) {
						sharedFeedAdapter.notifyItemChanged(i);
					}
					break;
				}
			}
		}
	}

	/**
	 * Deleting the shown post closes the screen. Deleting a share removes its row and stops at
	 * once, since the loop bound was taken before the removal.
	 */
	public synchronized void updateUIAT_TYPE_DELETE_STATUS(String statusId)
	{
		if(feed != null && feed.getStatusId().equals(statusId))
		{
			finish();
		}
		else if(sharedFeeds != null)
		{
			int length = sharedFeeds.size();
			for(int i = 0; i < length; i++)
			{
				if(getSharedFeedAt(i).getStatusId().equals(statusId))
				{
					sharedFeeds.remove(i);
					if(sharedFeedAdapter != null) {
						sharedFeedAdapter.notifyItemRemoved(i);
					}
					break;
				}
			}
		}
	}

	/**
	 * Applies edited fields with mode 1, but for media type 3 puts back the old image list
	 * re-sorted by serial, so loaded and paged images survive the edit. The old list is captured
	 * before the update for that reason.
	 */
	public synchronized void updateUIAT_TYPE_EDIT_STATUS(HomeFeed tempFeed)
	{
		if(feed != null && (feed.getStatusId()).equals(tempFeed.getStatusId()))
		{
			ArrayList<ImageDto> oldImages = feed.getAlbumDetail().getImageList();
			feed.updateChangeableFeedVars(tempFeed, 1);
			if(feed.getAlbumDetail() != null && feed.getAlbumDetail().getMediaType() == 3) {
				feed.getAlbumDetail().setImageListWithSerialSort(oldImages);
			}
			refreshAdapter();
		}
		else if(sharedFeeds != null)
		{
			int length = sharedFeeds.size();
			for(int i = 0; i < length; i++)
			{
				HomeFeed sharedFeed = getSharedFeedAt(i);
				if(sharedFeed.getStatusId().equals(tempFeed.getStatusId()))
				{
					sharedFeed.updateChangeableFeedVars(tempFeed, 1);
					if(sharedFeedAdapter != null) {
						sharedFeedAdapter.notifyItemChanged(i);
					}
					break;
				}
			}
		}
	}

	/**
	 * The current user's own like: adds a like with the "loc" total and records the user in like
	 * activity slot 1.
	 */
	public synchronized void updateUIAT_TYPE_LIKE_STATUS(String statusId, int wallOwnerType)
	{
		if(feed != null && feed.getStatusId().equals(statusId))
		{
			feed.updateLikeVars(1, wallOwnerType);
			feed.updateActivityInfo(1, UserHelper.getInstance(App.getContext()).getUserFullName(), UserHelper.getInstance(App.getContext()).getUserTableId());
			refreshAdapter();
		}
		else if(sharedFeeds != null)
		{
			int length = sharedFeeds.size();
			for(int i = 0; i < length; i++)
			{
				HomeFeed sharedFeed = getSharedFeedAt(i);
				if(sharedFeed.getStatusId().equals(statusId))
				{
					sharedFeed.updateLikeVars(1, wallOwnerType);
					sharedFeed.updateActivityInfo(1, UserHelper.getInstance(App.getContext()).getUserFullName(), UserHelper.getInstance(App.getContext()).getUserTableId());
					if(sharedFeedAdapter != null) {
						sharedFeedAdapter.notifyItemChanged(i);
					}
					break;
				}
			}
		}
	}

	/**
	 * The current user's own unlike: updates with 0 and clears like slot 1 only when the current
	 * user is the one shown there.
	 */
	public synchronized void updateUIAT_TYPE_UNLIKE_STATUS(String statusId, int wallOwnerType)
	{
		if(feed != null && feed.getStatusId().equals(statusId))
		{
			feed.updateLikeVars(0, wallOwnerType);
			if(UserHelper.getInstance(App.getContext()).getUserTableId() == feed.getActivityUserTableId(1))
			{
				feed.removeActivityInfo(1);
			}
			refreshAdapter();
		}
		else if(sharedFeeds != null)
		{
			int length = sharedFeeds.size();
			for(int i = 0; i < length; i++)
			{
				HomeFeed sharedFeed = getSharedFeedAt(i);
				if(sharedFeed.getStatusId().equals(statusId))
				{
					sharedFeed.updateLikeVars(0, wallOwnerType);
					if(UserHelper.getInstance(App.getContext()).getUserTableId() == sharedFeed.getActivityUserTableId(1))
					{
						sharedFeed.removeActivityInfo(1);
					}
					if(sharedFeedAdapter != null) {
						sharedFeedAdapter.notifyItemChanged(i);
					}
					break;
				}
			}
		}
	}

	/**
	 * If the removed friend owns the shown post, the screen closes; otherwise the first share row
	 * posted by that user is removed.
	 */
	public synchronized void updateUIAT_TYPE_UPDATE_DELETE_FRIEND(long friUtId)
	{
		if(feed != null && feed.getPostOwner().getUserTableId() == friUtId)
		{
			finish();
		}
		else if(sharedFeeds != null)
		{
			int length = sharedFeeds.size();
			for(int i = 0; i < length; i++)
			{
				if(getSharedFeedAt(i).getPostOwner().getUserTableId() == friUtId)
				{
					sharedFeeds.remove(i);
					if(sharedFeedAdapter != null) {
						sharedFeedAdapter.notifyItemRemoved(i);
					}
					break;
				}
			}
		}
	}

	/**
	 * Someone else's like: sets the like total from "loc" and shows that actor in like slot 1.
	 */
	public synchronized void updateUIAT_TYPE_UPDATE_LIKE_STATUS(String statusId, long actUtId, String actFullName, int wallOwnerType)
	{
		if(feed != null && feed.getStatusId().equals(statusId))
		{
			feed.setNl(wallOwnerType);
			feed.updateActivityInfo(1, actFullName, actUtId);
			refreshAdapter();
		}
		else if(sharedFeeds != null)
		{
			int length = sharedFeeds.size();
			for(int i = 0; i < length; i++)
			{
				HomeFeed sharedFeed = getSharedFeedAt(i);
				if(sharedFeed.getStatusId().equals(statusId))
				{
					sharedFeed.setNl(wallOwnerType);
					sharedFeed.updateActivityInfo(1, actFullName, actUtId);
					if(sharedFeedAdapter != null) {
						sharedFeedAdapter.notifyItemChanged(i);
					}
					break;
				}
			}
		}
	}

	/**
	 * Someone else's unlike: sets the total and clears slot 1 only if that actor (id above 0) is
	 * the one shown.
	 */
	public synchronized void updateUIAT_TYPE_UPDATE_UNLIKE_STATUS(String statusId,long actoruUtId, int wallOwnerType)
	{
		if(feed != null && feed.getStatusId().equals(statusId))
		{
			feed.setNl(wallOwnerType);
			if(actoruUtId > 0 && actoruUtId == feed.getActivityUserTableId(1))
			{
				feed.removeActivityInfo(1);
			}
			refreshAdapter();
		}
		else if(sharedFeeds != null)
		{
			int length = sharedFeeds.size();
			for(int i = 0; i < length; i++)
			{
				HomeFeed sharedFeed = getSharedFeedAt(i);
				if(sharedFeed.getStatusId().equals(statusId))
				{
					sharedFeed.setNl(wallOwnerType);
					if(actoruUtId > 0 && actoruUtId == sharedFeed.getActivityUserTableId(1))
					{
						sharedFeed.removeActivityInfo(1);
					}
					if(sharedFeedAdapter != null) {
						sharedFeedAdapter.notifyItemChanged(i);
					}
					break;
				}
			}
		}
	}

	/**
	 * The first details reply becomes feed and fills imageMap. Later replies update the post's
	 * fields but restore the old image list, refreshing matching images in place, so paged-in
	 * images are kept. Either way imageIndex moves to the last image and the next page is
	 * requested.
	 */
	public synchronized void updateUIAfterFeedDetailsFetch(HomeFeed tempFeed)
	{
		if(feed == null)
		{
			feed = tempFeed;
			if(feed.getAlbumDetail().getImageList() != null)
			{
				for(ImageDto imageDto : feed.getAlbumDetail().getImageList())
				{
					imageMap.put(imageDto.getImageId(), imageDto);
				}
			}
		}
		else
		{
			ArrayList<ImageDto> oldImages = feed.getAlbumDetail().getImageList();
			feed.updateChangeableFeedVars(tempFeed, 0);
			if(feed.getAlbumDetail().getImageList() != null)
			{
				for(ImageDto imageDto : feed.getAlbumDetail().getImageList())
				{
					ImageDto oldDto = imageMap.get(imageDto.getImageId());
					if(oldDto != null)
					{
						oldDto.updateDto(imageDto);
					}
				}
			}
			feed.getAlbumDetail().setImageList(oldImages);
			feed.makeDecision();
		}
		if(feed.getAlbumDetail().getImageList() != null)
		{
			imageIndex = feed.getAlbumDetail().getImageList().size() - 1;
			fetchMoreImages();
			refreshAdapter();
		}
	}

	/**
	 * Appends images with unseen ids and updates known ones in place. When every part of the
	 * current request has arrived, imageIndex advances, the tracker is cleared and the timer
	 * stopped, so the next scroll can fetch. For example, 10 images plus a complete 10-image reply
	 * leaves imageIndex at 19.
	 */
	public synchronized void updateUIAfterImageListFetch(ArrayList<ImageDto> imageList) {
		if (feed != null) {
			for (ImageDto newImageDTO : imageList) {
				ImageDto oldImageDTO = imageMap.get(newImageDTO.getImageId());
				if (oldImageDTO == null) {
					feed.getAlbumDetail().getImageList().add(newImageDTO);
					imageMap.put(newImageDTO.getImageId(), newImageDTO);
				} else {
					oldImageDTO.updateDto(newImageDTO);
				}
			}
			if (imageAdapter != null) {
				imageAdapter.notifyDataSetChanged();
			}
			if (sequenceManager.checkIfAllSequenceAvailableWithPackedId()) {
				imageIndex = feed.getAlbumDetail().getImageList().size() - 1;
				sequenceManager.resetSequencesWithPacketId();
				sequenceTimer.cancel();
			}
		}
	}
	
	/**
	 * Wraps each new share in a fresh copy of the template with ts 1 and a one-item whoshared
	 * list, links the share back to that copy, and appends it. Shares seen before only update the
	 * stored share, so pages that overlap add no duplicate rows.
	 */
	public synchronized void updateUIAfterSharedFeedFetch(ArrayList<HomeFeed> shareFeedList)
	{
		int length = shareFeedList.size();
		for(int i = 0; i < length; i++)
		{
			HomeFeed tempFeed = shareFeedList.get(i);
			if(!sharedFeedMap.containsKey(tempFeed.getStatusId()))
			{
				sharedFeedMap.put(tempFeed.getStatusId(), tempFeed);

				ArrayList<HomeFeed> tempLst = new ArrayList<>();
				tempLst.add(tempFeed);
				HomeFeed sharedFeedParent = new HomeFeed(sharedParentFeed);
				sharedFeedParent.setWhoshared(tempLst);
				sharedFeedParent.setTs(1);
				
				tempFeed.setSharedFeedId(sharedFeedParent.getStatusId());
				tempFeed.setSharedFeed(sharedFeedParent);
				tempFeed.makeDecision();
				sharedFeedParent.makeDecision();
				sharedFeeds.add(sharedFeedParent);
			}
			else
			{
				sharedFeedMap.get(tempFeed.getStatusId()).updateChangeableFeedVars(tempFeed, 1);
			}
		}
		refreshAdapter();
	}

	/**
	 * Applies an image's new comment count; nothing more happens when no image matches contentId.
	 * For a feed whose variable type is 2, a timed event (ts above 0) clears comment slot 2 if its
	 * author is shown there.
	 */
	public synchronized void updateUIImageCommentCounter(final String feedId, String contentId, final int commentCount, final int wallOwnerType, final long commentedBy, long ts)
	{
		if(feed != null && feedId.equals(feed.getStatusId()))
		{
			ImageDto imageDto = feed.updateImageCommentCount(contentId, commentCount, wallOwnerType);
			if(imageDto != null)
			{				
				if(feed.getVariableFeedType() == 2
						&& commentedBy > 0 &&  ts > 0) {
					if(commentedBy == feed.getActivityUserTableId(2))
					{
						feed.removeActivityInfo(2);
					}
				}
				if(imageAdapter != null) {
					imageAdapter.notifyDataSetChanged();
				}
			} 
		}
	}
	
	/**
	 * Applies a like change to one image. For a feed whose variable type is 2, a null actor name
	 * clears like slot 1 when that actor is shown, a non-empty name records the actor, and an
	 * empty name changes nothing.
	 */
	public synchronized void updateUIImageLikeUnLike(final String feedId, final String contentId, final int likeType, final int wallOwnerType, final long actUTId, final String actorName) {
		if(feed != null && feed.getStatusId().equals(feedId))
		{
			ImageDto imageDto = feed.setImageLikeUnlike(contentId, likeType, wallOwnerType);
			if(imageDto != null)
			{
				if(feed.getVariableFeedType() == 2
						&& actUTId > 0) {
					if(actorName == null) {
						if(actUTId == feed.getActivityUserTableId(1))
						{
							feed.removeActivityInfo(1);
						}
					} else if(actorName.length() != 0) {
						feed.updateActivityInfo(1, actorName, actUTId);
					}
				}
				if(imageAdapter != null) {
					imageAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Media counterpart of the image comment update: slot 2 is cleared only for variable feed type
	 * 3, and only when the media item was found.
	 */
	public synchronized void updateUIMediaCommentCount(String feedId, String contentId, int commentCount, int wallOwnerType, long actUTId, long ts)
	{
		if(feed != null && feedId.equals(feed.getStatusId()))
		{
			MediaDTO mediaDto = feed.updateMediaCommentCount(contentId, commentCount, wallOwnerType);
			if(mediaDto != null && feed.getVariableFeedType() == 3
					&& actUTId > 0 &&  ts > 0) {
				if(actUTId == feed.getActivityUserTableId(2))
				{
					feed.removeActivityInfo(2);
				}

			}
			if(imageAdapter != null) {
				imageAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Media counterpart of the image like update: slot 1 is cleared only for variable type 3 with
	 * sub type 0, a known actor and a timestamp above 0.
	 */
	public synchronized void updateUIMediaLikeCount(String feedId, String contentId, int likeType, int wallOwnerType, long actUTId, long ts)
	{
		if(feed != null && feed.getStatusId().equals(feedId))
		{
			MediaDTO mediaDto = feed.updateMediaLikeCount(contentId, likeType, wallOwnerType);
			if(mediaDto != null && feed.getVariableFeedType() == 3 && feed.getSubType() == 0 
					&& actUTId > 0 &&  ts > 0) {
				 if(actUTId == feed.getActivityUserTableId(1))
				{
					feed.removeActivityInfo(1);
				}
			}
			if(imageAdapter != null) {
				imageAdapter.notifyDataSetChanged();
			}
		}
	}
}
