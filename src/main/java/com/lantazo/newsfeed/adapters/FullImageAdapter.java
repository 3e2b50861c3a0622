/*
 * A ViewPager adapter that shows one full-screen, zoomable image per page, each with its caption,
 * like and comment counts, and action buttons. instantiateItem inflates and binds each page and
 * wires its listeners: a tap toggles the overlays, a drag down at minimum zoom dismisses the
 * screen, and there are handlers for like/unlike, comments and image options. Each page view is
 * tagged with its image id, so the public helpers can find the neighbouring pages in the
 * remembered pager container and update them. The pages share the layerVisible flag, the static
 * FullImageActivity.topLayout and backgroundView. Because getItemPosition returns POSITION_NONE,
 * every list change rebuilds all pages.
 */
package com.lantazo.newsfeed.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.lantazo.customview.firework.FireWorksView;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.FeedActions;
import com.lantazo.newsfeed.FullImageActivity;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.newsfeed.likecomment.RingCommentFragment;
import com.lantazo.messenger.customview.TouchImageView;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.MediaHelper;
import com.lantazo.utils.MediaPlayerUtils;
import com.lantazo.utils.NetworkUtils;

import java.util.ArrayList;

import app.friends.RequestSender;

public class FullImageAdapter extends PagerAdapter {

	/**
	 * These paging values are not used by this adapter; they are only passed on to like requests
	 * and to the comment fragment.
	 */
	private int pageNo, pageSize, pageType;
	Activity activity;
	LayoutInflater inflater;
	private String ownerUtId;
	ArrayList<ImageDto> images;
	ViewGroup pagerView;
	/**
	 * Shared by all pages: a tap on any photo flips it, and newly created pages read it so
	 * overlays hidden by the user stay hidden after swiping.
	 */
	boolean layerVisible = true;
	/**
	 * Set from the constructor's type; mode 1 hides the like/comment row and makes the options
	 * button do nothing.
	 */
	private int viewMode = 0;
	/**
	 * Written only by the drag handler: true once the finger returns to or above its start point,
	 * false while it is below.
	 */
	public boolean dismissing;
	private UserRoleDto userRole = new UserRoleDto();
	private FeedActions.BookColors colorProvider;
	/**
	 * Refreshed from ScreenInfo.realHeight on every instantiateItem, then used for the drag fade
	 * and the dismiss threshold.
	 */
	private int screenHeight;
	private View backgroundView;
	/**
	 * Zero means no image timestamp has been recorded yet.
	 */
	private long oldestTimestamp;
	private String oldestImageId;

	public FullImageAdapter(Activity activity,
			ArrayList<ImageDto> images, String ownerUtId, int pageNo,
			int pageSize, int type, int pageType, UserRoleDto userRole) {
		this.activity = activity;
		inflater = activity.getLayoutInflater();
		// The list is copied, so addItem, updateItem and removeItem change only the adapter's own
		// list, not the caller's.
		this.images = new ArrayList<>(images);
		this.ownerUtId = ownerUtId;
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		this.pageType = pageType;
		this.viewMode = type;
		this.layerVisible = true;
		this.userRole = userRole;
		colorProvider = new FeedActions.BookColors(activity);
	}

	@Override
	public int getCount() {
		return images.size();
	}

	/**
	 * Keeps the smallest UUID timestamp seen so far, e.g. pages with 500, 300, 400 leave 300 and
	 * its image id. Because the test is >=, an equal timestamp replaces the stored id, and items
	 * without a UUID are skipped.
	 */
	private void updateOldestImage(ImageDto item) {
		if (item != null && item.getImageUUID() != null) {
			long uUIDTime = item.getImageUUID().timestamp();
			if (oldestTimestamp == 0 || oldestTimestamp >= uUIDTime) {
				oldestTimestamp = uUIDTime;
				oldestImageId = item.getImageId();
			}
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are the inflated Views themselves, returned as the key by instantiateItem.
		return (view == object);
	}


	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		// Inflated without a parent; the view is added to the container by hand at the end of this
		// method.
		View view = inflater.inflate(R.layout.book_album_full_item, null, false);
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		final PageViewHolder holder = new PageViewHolder();
		AppUtils.ScreenInfo info = AppUtils.ScreenInfo.getInstance (activity);
		screenHeight = info.realHeight;
		final ImageDto image = images.get(position);
		updateOldestImage(image);
		ShareHelper.errorLog("FullImageAdapter", " utID  " + image.getOwnerUtID());
		holder.imageLayout = (RelativeLayout) view.findViewById(R.id.full_image_LL);
		holder.photo = (TouchImageView) view.findViewById(R.id.bookAlbumFullImage);
		holder.caption = (TextView) view.findViewById(R.id.bookAlbumFulltext);
		holder.fireWorks = (FireWorksView) view.findViewById(R.id.bookAlbumFullLikeFireWorksView);
		holder.likeButton = (ImageView) view.findViewById(R.id.bookAlbumFullLikeBtnImageView);
		holder.likeCommentHolder = (LinearLayout) view.findViewById(R.id.bookAlbumFullLikeCommentHolderLL);
		holder.likeText = (TextView) view.findViewById(R.id.bookAlbumFullLikeText);
		holder.commentText = (TextView) view.findViewById(R.id.bookAlbumFullCommentText);
		holder.commentIcon = (ImageView) view.findViewById(R.id.bookMultipleImageListCommentImage);
		holder.downloadButton = (ImageButton) view.findViewById(R.id.newDownloadbtn);
		holder.progressBar = (ImageView) view.findViewById(R.id.progress);
		holder.commentDivider = (LinearLayout) view.findViewById(R.id.bookAlbumFulltextDividerLL);
		holder.likeCommentRow = (RelativeLayout) view.findViewById(R.id.bookAlbumFullImageLikeCommentRL);


		// Both lookups always run, and the second one replaces the result of the first.
		// backgroundView therefore ends as whatever startActivityRelativeLayout finds, which can
		// be null.
		try {
			backgroundView = activity.findViewById(R.id.full_image_RL);
		}
		catch (Exception e) {
			ShareHelper.errorLog("FullImageAdapter", e.getMessage());
		}

		try {
			backgroundView = activity.findViewById(R.id.startActivityRelativeLayout);
		}
		catch (Exception e) {
			ShareHelper.errorLog("FullImageAdapter", e.getMessage());
		}

		holder.bottomLayout = (LinearLayout) view.findViewById(R.id.bookAlbumFullImageBottomLL);
		// The counts are set again further down with the same values.
		holder.likeText.setText(FeedActions.coolFormat(Double.valueOf(image.getNumberOfLikes()), 0));
		holder.commentText.setText(FeedActions.coolFormat(Double.valueOf(image.getNumberOfComments()), 0));
		if (colorProvider == null) {
			colorProvider = new FeedActions.BookColors(App.getContext());
		}
		if (image.getiComment()) {
			holder.commentText.setTextColor(colorProvider.getBookNoOfLikeCommentenableColor());
			holder.commentIcon.setImageResource(R.drawable.book_comment_white_selector);
		} else {
			holder.commentText.setTextColor(colorProvider.getBookNoOfLikeCommentdisableColorWhite());
			holder.commentIcon.setImageResource(R.drawable.book_comment_selector);
		}
		if (image.getiLike()) {
			holder.likeButton.setImageResource(R.drawable.book_like_white_selector);
			holder.likeText.setTextColor(colorProvider.getBookLikeColorEnable());
		} else {
			holder.likeButton.setImageResource(R.drawable.book_like_selector);
			holder.likeText.setTextColor(colorProvider.getBookNoOfLikeCommentdisableColorWhite());
		}
		// The divider is GONE in both branches; only the like/comment row depends on viewMode.
		if (viewMode == 1) {
			holder.commentDivider.setVisibility(View.GONE);
			holder.likeCommentRow.setVisibility(View.GONE);
		} else {
			holder.commentDivider.setVisibility(View.GONE);
			holder.likeCommentRow.setVisibility(View.VISIBLE);
		}

		// A new page follows the current shared overlay state instead of always showing it.
		if (layerVisible) {
			holder.bottomLayout.setVisibility(View.VISIBLE);
			FullImageActivity.topLayout.setVisibility(View.VISIBLE);
		} else {
			holder.bottomLayout.setVisibility(View.GONE);
			FullImageActivity.topLayout.setVisibility(View.GONE);
		}

		if(backgroundView != null) {

			try {
				backgroundView.setBackgroundColor(Color.BLACK);
			}
			catch (Exception e) {
				ShareHelper.errorLog("FullImageAdapter", e.getMessage());
			}
		}
		holder.progressBar.setVisibility(View.VISIBLE);

		// The progress view is made visible first and handed to MediaHelper along with the photo.
		MediaHelper.setImageWithThumbPreview("FullImageAdapter", activity, holder.photo, image, holder.progressBar);
		holder.photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After toggling this page, the same state is pushed to the pages on either side
				// that the pager keeps alive, so they match when swiped in.
				layerVisible = !layerVisible;
				if (layerVisible) {
					holder.bottomLayout.setVisibility(View.VISIBLE);
					FullImageActivity.topLayout.setVisibility(View.VISIBLE);
				} else {
					holder.bottomLayout.setVisibility(View.GONE);
					FullImageActivity.topLayout.setVisibility(View.GONE);
				}

				changeTopBottomLayerVisibility(position);
			}
		});

		holder.photo.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				View v = holder.photo;
				// Drag down at minimum zoom to dismiss the full image
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						try{
							// Zoom limits are restored on every press because the move branch can
							// pin max zoom to 1.
							holder.photo.setMaxZoom(3);
							holder.photo.setMinZoom(1);
							final FullImageActivity activity = (FullImageActivity) FullImageAdapter.this.activity;
							float scale = holder.photo.getCurrentZoom();
							// A drag is armed only at minimum zoom, by recording the raw screen Y
							// of the press in this page's holder.
							if (scale == holder.photo.getMinZoom()) {
								RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
								try {
									if (backgroundView != null) {
										backgroundView.setBackgroundColor(Color.BLACK);
									}
								}
								catch (Exception e) {
									ShareHelper.errorLog("FullImageAdapter", e.getMessage());
								}

								holder.photo.setBackgroundColor(Color.TRANSPARENT);
								holder.touchStartY = (int)event.getRawY();
								ShareHelper.errorLog("ERROR", layoutParams.bottomMargin + " bottomMargin ");
							}
						}
						catch (Exception e){
							ShareHelper.errorLog("ERROR", e.toString());
						}

						break;
					case MotionEvent.ACTION_MOVE:
						try{
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)v.getLayoutParams();
							if (holder.photo.getCurrentZoom() == holder.photo.getMinZoom()) {
								layoutParams.bottomMargin = 0;
								// A positive offset means the finger moved down. For example,
								// start 400 and now 700 give 300, so the photo is pushed down
								// 300px. The negative bottom margin shifts it by the same amount
								// so its height does not change.
								int initUp = (int)event.getRawY() - holder.touchStartY;
								layoutParams.topMargin = initUp;
								if (initUp > 0) {
									dismissing = false;

									layoutParams.bottomMargin = - initUp;

									if(initUp > 0) {
										// The fade drops linearly with the drag: on a 2000px
										// screen a 300px drag gives 1 - 2*0.15 = 0.7, and a 1000px
										// drag gives 0.
										float alpha = (-2f) * ((float) initUp / (float) screenHeight) + 1f;
										// The alpha goes on the grandparent of the image layout,
										// so the whole page container fades, not just the photo.
										View parentLayout = ((View)holder.imageLayout.getParent().getParent());
										ShareHelper.errorLog("ERROR", parentLayout + " parent ");
										if (parentLayout != null) parentLayout.setAlpha(alpha);
										v.setLayoutParams(layoutParams);
										holder.bottomLayout.setVisibility(View.GONE);
										FullImageActivity.topLayout.setVisibility(View.GONE);
									}
									else {
										v.setAlpha(1);
										v.setLayoutParams(layoutParams);
									}

								} else {
									// The finger is back at or above its start point, so margins
									// reset and the overlays return.
									dismissing = true;
									layoutParams.topMargin = 0;
									layoutParams.bottomMargin = 0;
									holder.bottomLayout.setVisibility(View.VISIBLE);
									FullImageActivity.topLayout.setVisibility(View.VISIBLE);
									try {

										if(backgroundView != null) {
											backgroundView.setBackgroundColor(Color.BLACK);
										}
									}
									catch (Exception e) {
										ShareHelper.errorLog("FullImageAdapter", e.getMessage());
									}

									v.setLayoutParams(layoutParams);
								}
							}
							else {
								// When zoomed in and already shifted more than 50px, both zoom
								// limits are pinned to 1.
								if (layoutParams.topMargin > 50) {
									holder.photo.setMaxZoom(1);
									holder.photo.setMinZoom(1);
								}
							}
						}
						catch (Exception e){
							ShareHelper.errorLog("ERROR", e.toString());
						}


						break;
					case MotionEvent.ACTION_UP:
						try{
							holder.photo.setMaxZoom(3);
							holder.photo.setMinZoom(1);
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)v.getLayoutParams();
							float scale = holder.photo.getCurrentZoom();
							if (scale == holder.photo.getMinZoom()) {
								// On release at min zoom, the activity finishes only if the photo
								// was dragged more than 100px and at least half the screen height.
								// On a 2000px screen, 1000 dismisses and 999 snaps back.
								if (layoutParams.topMargin > 100 && layoutParams.topMargin >= screenHeight / 2) {
									FullImageAdapter.this.activity.finish();
								}
								else {
									// Snap back: the page fade, the overlays and the margins are
									// all restored.
									View parentLayout = ((View)holder.imageLayout.getParent().getParent());
									ShareHelper.errorLog("ERROR", parentLayout + " parent ");
									if (parentLayout != null) parentLayout.setAlpha(1);
									holder.bottomLayout.setVisibility(View.VISIBLE);
									FullImageActivity.topLayout.setVisibility(View.VISIBLE);
									layoutParams.topMargin = 0;
									layoutParams.bottomMargin = 0;
									v.setLayoutParams(layoutParams);
								}

							} else {
								// When released while zoomed, a displacement above 100px is
								// undone, while smaller offsets are left as they are.
								if (layoutParams.topMargin > 100) {
									holder.bottomLayout.setVisibility(View.VISIBLE);
									FullImageActivity.topLayout.setVisibility(View.VISIBLE);
									try {

										if(FullImageAdapter.this.backgroundView != null) {
											FullImageAdapter.this.backgroundView.setBackgroundColor(Color.BLACK);
										}
									}
									catch (Exception e) {
										ShareHelper.errorLog("FullImageAdapter", e.getMessage());
									}

									layoutParams.topMargin = 0;
									layoutParams.bottomMargin = 0;
									v.setLayoutParams(layoutParams);
								}
							}
						}
						catch (Exception e){
							ShareHelper.errorLog("ERROR", e.toString());
						}

						break;
				}
				// Returning false lets TouchImageView still handle pinch, pan and the click
				// listener.
				return false;
			}
		});

		holder.downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewMode == 1) {
					return;
				}
				// Opens the options dialog for the image bound when the page was built.
				FeedActions.showImageOptionsDialog("FullImageAdapter", activity, false, image);
			}
		});

		holder.caption.setVisibility(View.VISIBLE);
		FeedActions.setMessage("FullImageAdapter", holder.caption, image.getCaption(), activity);
		holder.caption.setMovementMethod(new ScrollingMovementMethod());
		holder.likeText.setText(""+ FeedActions.coolFormat(Double.valueOf(image.getNumberOfLikes()), 0));
		holder.commentText.setText(""+ FeedActions.coolFormat(Double.valueOf(image.getNumberOfComments()), 0));
		holder.likeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With likes present this opens the likers list; with zero likes, tapping the
				// count acts as a like tap.
				if (image.getNumberOfLikes() > 0) {
					FeedActions.startLikeActivity(activity, null, null, image.getImageId(), image.getNumberOfLikes(), 0, 2, userRole);
				} else {
					holder.likeButton.performClick();
				}

			}
		});

		holder.likeCommentHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dto is read by position at click time, while image was captured at bind time;
				// both are passed to the fragment.
				final ImageDto dto = images.get(position);
				RingCommentFragment.showCommentFragmentFromImage(activity, dto.getOwnerUtID(), ownerUtId, image.getAlbumId(), image, pageNo, pageSize,
						pageType, dto.getPrivacy(), userRole, "FullImageAdapter");
			}
		});

		// This repeats the like/comment styling applied earlier with the same values.
		if (image.getiLike()) {
			holder.likeButton.setImageResource(R.drawable.book_like_white_selector);
			holder.likeText.setTextColor(colorProvider.getBookLikeColorEnable());
		} else {
			holder.likeButton.setImageResource(R.drawable.book_like_selector);
			holder.likeText.setTextColor(colorProvider.getBookNoOfLikeCommentdisableColorWhite());
		}

		if (image.getiComment()) {
			holder.commentText.setTextColor(colorProvider.getBookNoOfLikeCommentenableColor());
			holder.commentIcon.setImageResource(R.drawable.book_comment_white_selector);
		} else {
			holder.commentText.setTextColor(colorProvider.getBookNoOfLikeCommentdisableColorWhite());
			holder.commentIcon.setImageResource(R.drawable.book_comment_selector);
		}

		holder.likeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When offline, only a toast is shown: no sound and no request.
				if (!NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
					FeedActions.toast(activity, activity.getResources().getString(R.string.no_internet));
					return;
				}
				MediaPlayerUtils.playSound(activity, R.raw.love_tone);

				// Sends 0 to unlike and 1 to like. A non-empty ownerUtId selects the overload with
				// owner and paging; otherwise the album id is sent. The dto's like flag and count
				// are not changed here; on screen, only the icon changes for unlike and fireworks
				// play for like.
				if (image.getiLike()) {
					if (!TextUtils.isEmpty(ownerUtId)) {
						RequestSender.sendLikeUnlikeImageUpdate(ownerUtId, image.getImageId(), pageNo, pageSize, 0, userRole.getRoleId());
					} else {
						RequestSender.sendLikeUnlikeImageUpdate(image.getAlbumId(), image.getImageId(), 0, userRole.getRoleId());
					}
					holder.likeButton.setImageResource(R.drawable.book_like_selector);

				} else {
					if (!TextUtils.isEmpty(ownerUtId)) {
						RequestSender.sendLikeUnlikeImageUpdate(ownerUtId, image.getImageId(), pageNo, pageSize, 1, userRole.getRoleId());
					} else {
						RequestSender.sendLikeUnlikeImageUpdate(image.getAlbumId(), image.getImageId(), 1, userRole.getRoleId());
					}
					holder.fireWorks.showFireWorks();
				}
			}
		});

		// The image id tag is what findViewWithTag uses in the neighbour helpers; if two pages
		// share an id, the first match found is used.
		view.setTag(image.getImageId());
		container.addView(view, 0);
		// The container is remembered for tag lookups; the helpers return early while it is null.
		pagerView = container;
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the View that instantiateItem returned as the key.
		container.removeView((View) object);
	}

	/**
	 * An out-of-range position is logged and gives null instead of throwing.
	 */
	public ImageDto getImageDTOAtPosition(int position){
		ImageDto imageDto = null;
		try{
			imageDto = images.get(position);
		}catch(Exception e){
			ShareHelper.printStackTrace("FullImageAdapter", e);
		}
		return imageDto;
	}

	/**
	 * A null dto is not added, but the pager is still notified, which rebuilds every page.
	 */
	public void addItem(ImageDto dto) {
		if (dto != null) {
			images.add(dto);
		}
		notifyDataSetChanged();
	}

	/**
	 * Updates only the bottom overlay of the page tagged with this image id, plus the shared top
	 * layout; a page that is not in the container is left alone.
	 */
	public void changeTopBottomLayerVisibility(ImageDto dto) {
		if (pagerView == null || dto == null) return;
		View view = pagerView.findViewWithTag(dto.getImageId());
		if (view != null) {
			PageViewHolder holder = new PageViewHolder();
			holder.bottomLayout = (LinearLayout) view.findViewById(R.id.bookAlbumFullImageBottomLL);

			if (layerVisible) {
				holder.bottomLayout.setVisibility(View.VISIBLE);
				FullImageActivity.topLayout.setVisibility(View.VISIBLE);
			} else {
				holder.bottomLayout.setVisibility(View.GONE);
				FullImageActivity.topLayout.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Looks the item up with ImageDto equality and puts the new dto back at the same index, so
	 * page order is kept; items that are not found are ignored.
	 */
	public void updateItem(ImageDto dto) {
		int index = images.indexOf(dto);
		if (index >= 0) {
			images.remove(index);
			images.add (index, dto);
			notifyDataSetChanged();
		}
	}

	/**
	 * Removes the first equal item, if any; notifying the pager rebuilds all pages.
	 */
	public void removeItem(ImageDto dto) {
		images.remove(dto);
		notifyDataSetChanged();
	}

	/**
	 * Resets zoom on the page tagged with this image id, if it is currently in the container.
	 */
	public void changeImageZoomLevel(ImageDto dto) {
		if (pagerView == null || dto == null) return;
		View view = pagerView.findViewWithTag(dto.getImageId());
		ShareHelper.debugLog ("FullImageAdapter", "Child Total: " + pagerView.getChildCount());
		if (view != null) {
			PageViewHolder holder = new PageViewHolder();
			holder.photo = (TouchImageView) view.findViewById(R.id.bookAlbumFullImage);
			holder.photo.resetZoom();
		}
	}

	/**
	 * Syncs only the two neighbours of pos, within bounds. For example, pos 0 of 3 updates index 1
	 * only, and a single-image pager is skipped.
	 */
	public void changeTopBottomLayerVisibility(int pos) {
		if (getCount() == 1) {
			return;
		}
		if (pos - 1 >= 0 && getImageDTOAtPosition(pos - 1) != null) {
			changeTopBottomLayerVisibility(getImageDTOAtPosition(pos - 1));
			ShareHelper.debugLog("FullImageAdapter", "ctblv1");
		}
		if (pos + 1 < getCount() && getImageDTOAtPosition(pos + 1) != null) {
			changeTopBottomLayerVisibility(getImageDTOAtPosition(pos + 1));
			ShareHelper.debugLog("FullImageAdapter", "ctblv2");
		}
	}

	/**
	 * Despite its name this returns nothing: it resets the zoom of the neighbours of pos, with the
	 * same bounds as above.
	 */
	public void getViewPosition(int pos) {
		if (getCount() == 1) {
			return;
		}
		if (pos - 1 >= 0 && getImageDTOAtPosition(pos - 1) != null) {
			changeImageZoomLevel(getImageDTOAtPosition(pos - 1));
			ShareHelper.debugLog("FullImageAdapter", "ctblvv1");
		}
		if (pos + 1 < getCount() && getImageDTOAtPosition(pos + 1) != null) {
			changeImageZoomLevel(getImageDTOAtPosition(pos + 1));
			ShareHelper.debugLog("FullImageAdapter", "ctblvv2");
		}
	}

	/**
	 * POSITION_NONE makes the pager destroy and re-create every page on each notifyDataSetChanged,
	 * so pages rebind from the current list and re-run updateOldestImage.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * Returns the id with the oldest UUID timestamp among the pages built so far, or null until
	 * one with a UUID has been built.
	 */
	public String getPvtUUID() {
		return oldestImageId;
	}

	/**
	 * A fresh holder per page, captured by that page's listeners rather than stored on the view;
	 * touchStartY therefore stays separate for each page.
	 */
	private class PageViewHolder{
		public TouchImageView photo;
		public TextView caption, likeText, commentText;
		public RelativeLayout imageLayout;
		public LinearLayout bottomLayout, likeCommentHolder, commentDivider;
		public ImageButton downloadButton;
		public FireWorksView fireWorks;
		public ImageView likeButton, progressBar, commentIcon;
		public RelativeLayout likeCommentRow;
		public int touchStartY;
	}
}
