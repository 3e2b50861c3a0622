/*
 * Shows a post's edit history as a scrolling list, one item per edit. Callers append entries
 * through addHistory, and each bind fills a recycled row: first the editor's name, avatar, edit
 * time and status, then one bulleted line per change flag, then grids of thumbnails for the image
 * and media URLs. The view holder's builders read context, resources and screen width from adapter
 * fields that are set in onCreateViewHolder, so they only work once a holder has been created.
 * Tapping the name or avatar calls openProfile, which picks a destination screen from the owner's
 * profile type.
 */
package com.lantazo.newsfeed.edithistory;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.baseclasses.Profile;
import com.lantazo.newsfeed.FeedActions;
import com.lantazo.newsfeed.helper.FeedTargetIds;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.pages.PagesProfileActivity;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ring.ui.group.GroupMainActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.MediaHelper;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.widgets.ProfileImageView;

import app.friends.UserHelper;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class EditHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * Type codes passed to addMediaRows to choose whether it reads the media URL list or the image
	 * URL list; they are not used as RecyclerView view types.
	 */
	private static int TYPE_MEDIA = 1;
	private static int TYPE_IMAGE = 2;
	private String TAG = "EditHistoryAdapter";
	private ArrayList<EditHistory> historyList;
	private Context context;
	private Resources resources;
	/**
	 * imageSizeDp is the thumbnail side in dp before conversion; userRole is overwritten in
	 * onCreateViewHolder with the screen's real width and is then used as the width for column
	 * counting.
	 */
	private int imageSizeDp = 90 , imageMarginDp = 10,userRole;
	/**
	 * Activity used for Glide requests, user lookups, image loading and screen launches; context
	 * and resources instead come from the parent view at holder creation.
	 */
	private Activity activity;

	public EditHistoryAdapter(Activity activity)
	{
		this.activity = activity;
		historyList = new ArrayList<EditHistory>();
	}
	/**
	 * Routes a tap on the owner to a screen chosen by profile type; in each branch the launch is
	 * skipped when the owner's table id equals the matching id in ids (pageId, friendId or
	 * groupId), so nothing opens for the target already being viewed.
	 */
	private static void openProfile(String TAG,Activity context, BasicProfile bp, FeedTargetIds ids) {
		// Types 15, 20 and 10 all open the main profile and differ only in which id they compare
		// against; 25 opens the news portal page and 99 the group feed.
		if(bp.getProfileType() == 15){
			if(ids.pageId != bp.getUserTableId()){
				ProfileLauncher.startMainProfile(context, bp);
			}
		}else if(bp.getProfileType() == 25){
			if(ids.pageId != bp.getUserTableId()){
				PagesProfileActivity.startNewsportalProfileActivity(context, bp.getUserTableId(),0l);
			}
		}else if (bp.getProfileType() == 10) {
			if(ids.friendId != bp.getUserTableId()){
				ProfileLauncher.startMainProfile(context, bp);
			}
		}else if(bp.getProfileType() == 20){
			if(ids.pageId != bp.getUserTableId()){
				ProfileLauncher.startMainProfile(context, bp);
			}
		}else if(bp.getProfileType() == 99){
			if(ids.groupId != bp.getUserTableId()){
				GroupMainActivity.startActivityForGroupNewsfeed(context, bp.getUserTableId());
			}
		}else{
			// Any other type is logged and opens the main profile unless the id equals friendId or
			// the official account id returned by ServerUrls.
			ShareHelper.errorLog(TAG,"futid " + ids.friendId + " bp.getUserTableId() " + bp.getUserTableId());
			if(ids.friendId != bp.getUserTableId()){
				if(bp.getUserTableId() != ServerUrls.getRingIdOfficialUtid()){
					ProfileLauncher.startMainProfile(context, bp);
				}
			}
		}
	}
	/**
	 * Appends to the end and notifies only that one position, so existing rows are not rebound;
	 * entries are never removed or reordered here.
	 */
	public void addHistory(EditHistory history)
	{
		historyList.add(history);
		notifyItemInserted(historyList.size()-1);
		ShareHelper.errorLog(TAG,"mHistoryList size "+ historyList.size());
	}
	@Override
	public int getItemCount()
	{
		return historyList.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
	{
		// The cast holds because onCreateViewHolder only ever returns EditHistoryViewHolder.
		EditHistoryViewHolder feedViewHolder = (EditHistoryViewHolder) viewHolder;
        EditHistory mItem = historyList.get(position);

		// Holders are recycled, so the activity lines and thumbnail rows added for an earlier item
		// must be removed first; otherwise they would pile up under the new item's content.
		if (feedViewHolder.activityTextLayout != null && feedViewHolder.activityTextLayout.getChildCount() > 0) {
			try {
				feedViewHolder.activityTextLayout.removeAllViews();
			} catch (Exception ignored) {
				ShareHelper.errorLog(TAG,ignored.toString());
			}
		}

		if (feedViewHolder.activityMediaLayout != null && feedViewHolder.activityMediaLayout.getChildCount() > 0) {
			try {
				feedViewHolder.activityMediaLayout.removeAllViews();
			} catch (Exception ignored) {
				ShareHelper.errorLog(TAG,ignored.toString());
			}
		}

        feedViewHolder.bindHistoryItem(mItem);



	}

	@Override
	public EditHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		ShareHelper.errorLog(TAG,"onCreateViewHolder "+historyList.size());
		// These fields are shared by every holder and are reassigned on each creation;
		// bindHistoryItem, addActivityLine and addMediaRows depend on them being set before the
		// first bind.
		context = parent.getContext();
		resources = context.getResources();
		userRole = AppUtils.ScreenInfo.getInstance(activity).realWidth;

		View view = LayoutInflater.from(context).inflate(R.layout.edit_history_single_item, parent, false);
		return new EditHistoryViewHolder(view);
	}

    /**
     * Non-static inner class, so its builders use the adapter's context, resources, activity and
     * sizing fields directly.
     */
    public class EditHistoryViewHolder extends RecyclerView.ViewHolder
	{
		private ProfileImageView profileImage;
		private TextView nameText, timeText, statusText;
		private LinearLayout activityTextLayout, activityMediaLayout;

		public EditHistoryViewHolder(View view)
		{
			super(view);
			profileImage = (ProfileImageView)view.findViewById(R.id.bookHomeProfileImage);
			nameText = (TextView)view.findViewById(R.id.bookHomeProfileName);
			timeText = (TextView)view.findViewById(R.id.bookHomePostTime);
			statusText = (TextView)view.findViewById(R.id.status_TV);
			activityTextLayout = (LinearLayout)view.findViewById(R.id.activity_text_RL);
			activityMediaLayout = (LinearLayout)view.findViewById(R.id.activity_media_RL);
		}

		// Puts the image into the first row that still has room
		private void addViewToRow(ArrayList<LinearLayout> layoutArrayList, int position, int rowPos, ImageView imageView, int columSize)
		{
			// Starts at rowPos 0 and recurses one row at a time past rows holding columSize
			// children; if rowPos reaches the list size, the image is not added anywhere.
			ShareHelper.errorLog(TAG,"Position " +position+ " rowPos " +rowPos+ " layoutArrayList " +layoutArrayList.size()+ " columSize " +columSize);
			if (rowPos < layoutArrayList.size())
			{
				LinearLayout rowLayout = layoutArrayList.get(rowPos);
				if (rowLayout != null && rowLayout.getChildCount() < columSize)
				{
					rowLayout.addView(imageView);
				} else {
					addViewToRow(layoutArrayList, position, rowPos + 1, imageView, columSize);
				}
			}
		}

		/**
		 * Builds a horizontal row made of a bullet and a single-line gray text, appends it to
		 * activityTextLayout after any earlier lines, and returns the empty text view for the
		 * caller to fill.
		 */
		private TextView addActivityLine()
		{
			TextView activityLine = new TextView(context);
			LinearLayout horizontalLayout = new LinearLayout(context);
			horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayoutCompat.LayoutParams rootParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
			horizontalLayout.setGravity(Gravity.CENTER_VERTICAL);
			horizontalLayout.setPadding(5, 0, 5, 0);
			horizontalLayout.setLayoutParams(rootParams);

			LinearLayout.LayoutParams horizontalLayoutParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
			activityLine.setPadding(10,0,0,0);
			activityLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.ringid_text_size_tiny));
			activityLine.setTextColor(resources.getColor(R.color.rng_gray));
			activityLine.setLayoutParams(horizontalLayoutParams);
			activityLine.setSingleLine(true);
			// This gravity is set after the params were attached, but it still takes effect
			// because the view holds the same params object.
			horizontalLayoutParams.gravity = Gravity.CENTER;

			TextView bulletText = new TextView(context);
			bulletText.setText(resources.getString(R.string.bullet));
			bulletText.setTextColor(resources.getColor(R.color.bullet_color));
			bulletText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.ringid_text_size_large));
			bulletText.setPadding(0,0,10,0);
			horizontalLayout.addView(bulletText);
			horizontalLayout.addView(activityLine);

			activityTextLayout.addView(horizontalLayout);

			return activityLine;
		}

		/**
		 * Owner info comes first, then each true flag adds its own line, always in this fixed
		 * order: location, mood, link, tags, images, media, with each removal before its addition
		 * except for images and media. Flags are independent, so one edit can yield several lines
		 * or none.
		 */
		private void bindHistoryItem(EditHistory editHistory)
		{
			bindOwner(editHistory);
			if (editHistory.isLocationRemoved())
			{
				TextView activityLine = addActivityLine();
				String message = String.format(resources.getString(R.string.history_remove_activity),resources.getString(R.string.a_location));
				activityLine.setText(message);
			}

			if (editHistory.isLocationAdded())
			{
				TextView activityLine = addActivityLine();
				String message = String.format(resources.getString(R.string.history_add_activity),resources.getString(R.string.a_location));
				activityLine.setText(message);
			}

			if (editHistory.isMoodRemoved())
			{
				TextView activityLine = addActivityLine();
				String message = String.format(resources.getString(R.string.history_remove_activity),resources.getString(R.string.an_activity));
				activityLine.setText(message);
			}

			if (editHistory.isMoodAdded())
			{
				TextView activityLine = addActivityLine();
				String message = String.format(resources.getString(R.string.history_add_activity),resources.getString(R.string.an_activity));
				activityLine.setText(message);
			}

			if (editHistory.isLinkRemoved())
			{
				TextView activityLine = addActivityLine();
				String message = String.format(resources.getString(R.string.history_remove_activity),resources.getString(R.string.link_preview));
				activityLine.setText(message);
			}

			if (editHistory.isLinkAdded())
			{
				TextView activityLine = addActivityLine();
				String message = String.format(resources.getString(R.string.history_add_activity),resources.getString(R.string.link_preview));
				activityLine.setText(message);
			}

			if (editHistory.isTagRemoved())
			{
				TextView activityLine = addActivityLine();
				// The count phrase comes from the tag array: a count of 1 uses entry 0 alone, a
				// count above 1 is prefixed to entry 1, for example 3 gives "3 " plus entry 1, and
				// 0 or less leaves an empty phrase inside the message.
				String countText = "";
				if (editHistory.getTagDeleteCount() == 1)
				{
					countText = context.getResources().getStringArray(R.array.tag)[0];
				}
				else if(editHistory.getTagDeleteCount() > 1){
					countText = String.valueOf(editHistory.getTagDeleteCount()) + " " +context.getResources().getStringArray(R.array.tag)[1];
				}
				String fullMessage = String.format(resources.getString(R.string.history_remove_activity),countText);
				activityLine.setText(fullMessage);
			}

			if (editHistory.isTagAdded())
			{
				TextView activityLine = addActivityLine();
				String countText = "";
				// For additions, the number shown is the total tagged friend count, not a count of
				// newly added tags.
				if (editHistory.getTotalTaggedFriendCount() == 1)
				{
					countText = context.getResources().getStringArray(R.array.tag)[0];
				}
				else if(editHistory.getTotalTaggedFriendCount() > 1){
					countText = String.valueOf(editHistory.getTotalTaggedFriendCount()) + " " +context.getResources().getStringArray(R.array.tag)[1];
				}
				String fullMessage = String.format(resources.getString(R.string.history_add_activity),countText);
				activityLine.setText(fullMessage);
			}

			if (editHistory.isImgAdded())
			{
				TextView activityLine = addActivityLine();
				String countText = "";
				// For additions, the count is the size of the image URL list, while removal below
				// uses a separate delete count; media follows the same split.
				if (editHistory.getImgURLS().size() == 1)
				{
					countText = resources.getStringArray(R.array.image)[0];
				}
				else if(editHistory.getImgURLS().size() > 1){
					countText = String.valueOf(editHistory.getImgURLS().size()) + " " +resources.getStringArray(R.array.image)[1];
				}
				String fullMessage = String.format(resources.getString(R.string.history_add_activity),countText);
				activityLine.setText(fullMessage);
			}

			if (editHistory.isImgRemoved())
			{
				TextView activityLine = addActivityLine();
				String countText = "";
				if (editHistory.getImgDeleteCount() == 1)
				{
					countText = resources.getStringArray(R.array.image)[0];
				}
				else if(editHistory.getImgDeleteCount() > 1){
					countText = String.valueOf(editHistory.getImgDeleteCount()) + " " +resources.getStringArray(R.array.image)[1];
				}
				String fullMessage = String.format(resources.getString(R.string.history_remove_activity),countText);
				activityLine.setText(fullMessage);
			}

			if (editHistory.isMediaAdded())
			{
				TextView activityLine = addActivityLine();
				String countText = "";
				if (editHistory.getMediaURLS().size() == 1)
				{
					countText = resources.getStringArray(R.array.media)[0];
				}
				else if(editHistory.getMediaURLS().size() > 1){
					countText = String.valueOf(editHistory.getMediaURLS().size()) + " " +resources.getStringArray(R.array.media)[1];
				}
				String fullMessage = String.format(resources.getString(R.string.history_add_activity),countText);
				activityLine.setText(fullMessage);
			}

			if (editHistory.isMediaRemoved())
			{
				TextView activityLine = addActivityLine();
				String countText = "";
				if (editHistory.getMediaDeleteCount() == 1)
				{
					countText = resources.getStringArray(R.array.media)[0];
				}
				else if(editHistory.getMediaDeleteCount() > 1){
					countText = String.valueOf(editHistory.getMediaDeleteCount()) + " " +resources.getStringArray(R.array.media)[1];
				}
				String fullMessage = String.format(resources.getString(R.string.history_remove_activity),countText);
				activityLine.setText(fullMessage);
			}

			// Thumbnails go after all activity lines, and image rows are built before media rows,
			// each call appending its own block of rows to activityMediaLayout.
			if (editHistory.getImgURLS().size() > 0)
			{
				addMediaRows(editHistory, TYPE_IMAGE);
			}

			if(editHistory.getMediaURLS().size() > 0){
				addMediaRows(editHistory, TYPE_MEDIA);
			}
		}

		/**
		 * Works in two passes: it creates enough empty horizontal rows for the item count, then
		 * builds one thumbnail per URL and hands it to addViewToRow, which fills rows left to
		 * right.
		 */
		private void addMediaRows(EditHistory editHistory, int iDType)
		{
			int imageTotal = 0;
			if (iDType == TYPE_MEDIA)
			{
				imageTotal = editHistory.getMediaURLS().size();
			}
			else if (iDType == TYPE_IMAGE)
			{
				imageTotal = editHistory.getImgURLS().size();
			}

			// Stays at one row unless the count exceeds the columns. For example, if dpToPx scales
			// by 3 and the width is 1080 px, each slot is 270 + 120 = 390 px, so there are 2
			// columns, and 5 images give ceil(5 / 2) = 3 rows.
			int maxImageRowTotal = 1;
			int imageSizeDpl = AppUtils.dpToPx(imageSizeDp);
			// How many images fit side by side across the screen width
			int maxColumnCount = (int)Math.floor(Math.abs(userRole/(imageSizeDpl + AppUtils.dpToPx(imageMarginDp + 30))));
			if (imageTotal > maxColumnCount)
			{
				maxImageRowTotal = (int) Math.ceil(imageTotal * 1.0 / maxColumnCount);
			}
			ArrayList<LinearLayout> layoutArrayList = new ArrayList<>();
			for (int i = 0; i < maxImageRowTotal; i++)
			{
				LinearLayout horizontalLayout = new LinearLayout(context);
				horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams horizontalLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				horizontalLayoutParams.gravity = Gravity.CENTER_VERTICAL;
				horizontalLayoutParams.rightMargin = 10;
				horizontalLayoutParams.leftMargin = 10;
				horizontalLayout.setLayoutParams(horizontalLayoutParams);
				layoutArrayList.add(horizontalLayout);
				activityMediaLayout.addView(horizontalLayout);
			}

			for (int i = 0; i < imageTotal; i++)
			{
				ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Each thumbnail is a square of the converted size, center-cropped, with the
				// default upload drawable passed to MediaHelper as the placeholder.
				LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(imageSizeDp), AppUtils.dpToPx(imageSizeDp));
				imageViewParams.setMargins(imageMarginDp,imageMarginDp,imageMarginDp,imageMarginDp);
				imageView.setPadding(5,5,5,5);
				imageView.setLayoutParams(imageViewParams);
				String imagePath = "";
				if(iDType == TYPE_MEDIA)
				{
					imagePath = editHistory.getMediaURLS().get(i);
				}
				else if (iDType == TYPE_IMAGE)
				{
					imagePath = editHistory.getImgURLS().get(i);
				}
				MediaHelper.setImage(activity, imageView, imagePath, R.drawable.default_upload_img);
				// Always begins the search at row 0; earlier rows are already full by then, so the
				// recursion walks past them to the first row with space.
				addViewToRow(layoutArrayList, i, 0, imageView, maxColumnCount);
			}

		}

		/**
		 * Chooses the name and avatar source in three cases: the signed-in user uses their own
		 * stored profile, a friend uses the locally held friend profile, including its update
		 * time, and anyone else uses the data carried on the post owner.
		 */
		private void bindOwner(final EditHistory editHistory)
		{
			final BasicProfile postOwner = editHistory.getPostOwner();
			String nameStr = "";
			// A fresh FeedTargetIds is captured by both click listeners, so openProfile compares
			// against whatever ids it holds by default.
			final FeedTargetIds ids = new FeedTargetIds();
			if(!UserHelper.getInstance(activity).isMySelf(postOwner.getUserTableId())){
				if (UserHelper.getInstance(activity).isFriend(postOwner.getUserTableId())) {
					Profile friendProfile = UserHelper.getInstance(activity).getFriendProfile(postOwner.getUserTableId());
					nameStr = friendProfile.getEllipsizedName();
					ProfileImageUtils.setImageFromProfile(Glide.with(activity),profileImage, friendProfile.getProfileImagePathCrop(), nameStr,
							friendProfile.getProfileColor(), friendProfile.getUpdateTime());
				} else {
					nameStr = postOwner.getEllipsizedName();
					ProfileImageUtils.setImageFromProfile(Glide.with(activity),profileImage, postOwner.getProfileImageCrop(), nameStr, postOwner.getProfileColor());
				}
			}else{
				Profile selfProfile = UserHelper.getInstance(activity).getUserProfile();
				nameStr = selfProfile.getEllipsizedName();
				ProfileImageUtils.setImageFromProfile(Glide.with(activity),profileImage, selfProfile.getProfileImagePathCrop(), nameStr,
						selfProfile.getProfileColor() , selfProfile.getUpdateTime());
			}

			nameText.setText(nameStr);



			nameText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openProfile(TAG, activity, postOwner, ids);
				}
			});

			profileImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openProfile(TAG, activity, postOwner, ids);
				}
			});

			// The edit timestamp is formatted by DateUtils for display, not the post's creation
			// time.
			timeText.setText(DateUtils.getProperShowableTime(editHistory.getEditedTime(), activity));

			// The status view is hidden when the text is empty; it must be reset each bind,
			// because recycled holders would otherwise keep a previous item's visibility.
			if(!TextUtils.isEmpty(editHistory.getStatusAndTaggedFriendsDto().getStatus())){
				statusText.setVisibility(View.VISIBLE);

				// FeedActions renders the status together with its tagged friends into statusText,
				// using another new FeedTargetIds instance.
				FeedActions.setTaggedStatus(TAG,statusText,editHistory.getStatusAndTaggedFriendsDto(),activity, new FeedTargetIds());
			}else{
				statusText.setVisibility(View.GONE);
			}


		}
	}
}
