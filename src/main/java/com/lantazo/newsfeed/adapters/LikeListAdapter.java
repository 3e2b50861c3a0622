/*
 * Shows the profiles that liked an item in a RecyclerView, using each profile's view type to
 * choose a layout. Type 0 is a full row with picture, name, identity and one friend or follow
 * control, and type 1 is a compact row with only a picture. For full rows, onBindViewHolder works
 * out a friendship status from UserHelper. A static ShareHelper value then chooses
 * bindFollowButton or bindFriendAction to set up the control. Follow clicks go to toggleFollow,
 * which picks an unfollow dialog or a follow request by profile type, while friend-icon clicks
 * send accept or ignore requests or open an add-friend dialog.
 */
package com.lantazo.newsfeed.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.friends.RequestSender;
import app.friends.UserHelper;
import app.live.request.LiveStreamRequests;

import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.baseclasses.Profile;
import com.lantazo.model.UserRoleDto;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.pages.PageCategoryListDialog;
import com.lantazo.ring.pages.PageInfo;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.FriendUtils;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.widgets.ProfileImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * The adapter keeps the list reference it is given rather than a copy, so whoever changes that
 * list must also notify the RecyclerView.
 */
public class LikeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private String logTag = "LikeListAdapter";
	private Activity activity;
	private ArrayList<Profile> profiles;
	/**
	 * selfStatus marks the signed-in user or one of their pages, and both binders hide their
	 * controls when friendShipStatus equals it.
	 */
	private int selfStatus = 0;
	/**
	 * Given to likers unknown to UserHelper; in bindFriendAction it matches none of 1, 2 or 3, so
	 * those rows get the add-friend icon.
	 */
	private int notFriendStatus = 4;
	/**
	 * A current role of 1 hides both the friend icon and the follow text in every binder.
	 */
	private UserRoleDto userRole;

	public LikeListAdapter(Activity activity,ArrayList<Profile> profiles, UserRoleDto userRole) {
		LayoutInflater.from(activity);
		this.activity = activity;
		this.profiles = profiles;
		this.userRole = userRole;
	}

	/**
	 * Views of the full row inflated from book_like_single_item for view type 0.
	 */
	public static class BookLikeViewHolder extends RecyclerView.ViewHolder {
		public RelativeLayout holderLayout;
		public ProfileImageView profileImage;
		public ImageView friendIcon;
		public TextView friendTotalText;
		public TextView nameText;
		public TextView ringIdText;
		public TextView followText;

		public BookLikeViewHolder(View itemView) {
			super(itemView);
			holderLayout = itemView.findViewById(R.id.relative_holder);
			profileImage = itemView.findViewById(R.id.book_like_image);
			friendIcon = itemView.findViewById(R.id.book_like_isFriend);
			friendTotalText = itemView.findViewById(R.id.contact_friend_total_friend);
			nameText = itemView.findViewById(R.id.book_like_name);
			ringIdText = itemView.findViewById(R.id.book_like_ring_id);
			followText = itemView.findViewById(R.id.like_follow_text);
		}
	}
	
	/**
	 * Views of the compact row inflated from like_in_comment_single_item for view type 1, holding
	 * only the picture.
	 */
	public static class CommentLikeViewHolder extends RecyclerView.ViewHolder {
		public ProfileImageView profileImage;
		
		public CommentLikeViewHolder(View itemView) {
			super(itemView);
			profileImage = itemView.findViewById(R.id.item_liker_image_small);
		}
	}

	/**
	 * The direction comes from isFollowing, but this method never changes that flag itself.
	 */
	private void toggleFollow(Profile profile){
		if (profile.isFollowing()) {
			// isServiceTypePage is tested before the numeric switch, so a type it accepts takes
			// this branch even if a case below also lists it.
			if (BasicProfile.isServiceTypePage(profile.getProfileType())) {
				ProfileImageUtils.showUnfollowDialogForNewsAndMusicPage(logTag, activity, profile.getFullName(), profile.getUserTableId(), profile.getProfileType());
			} else {
				switch (profile.getProfileType()) {
					case 10:
						ProfileImageUtils.showUnfollowDialogForCelebrity(activity, profile.getUserTableId(), profile.getFullName());
						break;
					// Types 15 and 20 share the page-style unfollow dialog with service pages,
					// type 10 gets the celebrity dialog and every other type gets the general one.
					case 15:
					case 20:
						ProfileImageUtils.showUnfollowDialogForNewsAndMusicPage(logTag, activity, profile.getFullName(), profile.getUserTableId(), profile.getProfileType());
						break;
					default:
						ProfileImageUtils.showUnfollowDialogForGeneral(activity, profile.getUserTableId(),
								profile.getFullName(), profile.getProfileType());
				}
			}
		} else {
			// To follow, service pages and type 20 send sendNewsportalFollowCatagoryIds with 2 and
			// null category arguments, type 10 sends the celebrity request, and any unlisted type
			// goes through LiveStreamRequests.
			if (BasicProfile.isServiceTypePage(profile.getProfileType())) {
				RequestSender.sendNewsportalFollowCatagoryIds(logTag, null, null, profile.getUserTableId(), 2, profile.getProfileType());
			} else {
				switch (profile.getProfileType()) {
					case 10:
						RequestSender.FOLLOW_UNFOLLOW_CELEBRITY(true, profile.getUserTableId());
						break;
					case 20:
						RequestSender.sendNewsportalFollowCatagoryIds(logTag, null, null, profile.getUserTableId(), 2, profile.getProfileType());
						break;
					case 15:
					{
						// When the profile asks for categories, the user picks them in
						// PageCategoryListDialog instead of a request being sent at once; the
						// dialog gets a new UserRoleDto, not this adapter's userRole.
						if (profile.isLoadCatForFollowUnfollow()) {
							new PageCategoryListDialog(profile, PageInfo.SUBC_SUBSCRIBED, new UserRoleDto()).show(activity.getFragmentManager(), "PAGE_CAT_LIST");
						}else {
							RequestSender.sendNewsportalFollowCatagoryIds(logTag, null, null, profile.getUserTableId(), 2, profile.getProfileType());
						}
						break;
					}
					default:
						LiveStreamRequests.sendFollowUnFollowRequest(true, profile.getUserTableId());
				}
			}
		}
	}

	/**
	 * Sets the label and its color state list from isFollowing, so the text shows the current
	 * state rather than the action.
	 */
	private void bindFollowText(BookLikeViewHolder bookLikeViewHolder,Profile profile, int friendShipStatus){
		if (friendShipStatus == selfStatus || userRole.getUserCurrentRole() == 1) {
			bookLikeViewHolder.followText.setVisibility(View.GONE);
		} else {
			if (profile.isFollowing()) {
				bookLikeViewHolder.followText.setText(activity.getString(R.string.stateFollowing));
				bookLikeViewHolder.followText.setTextColor(AppUtils.getColorStateList(activity,R.color.contact_following_state_text_color));
			} else {
				bookLikeViewHolder.followText.setText(activity.getString(R.string.stateFollow));
				bookLikeViewHolder.followText.setTextColor(AppUtils.getColorStateList(activity,R.color.contact_follow_state_text_color));
			}
		}
	}

	/**
	 * Used when the shared copy-link type is 8: the friend icon is always hidden, so, for example,
	 * a liker with status 2 and role 0 sees follow text instead of an accept icon.
	 */
	private void bindFollowButton(BookLikeViewHolder bookLikeViewHolder,Profile profile, int friendShipStatus){
		if (friendShipStatus == selfStatus || userRole.getUserCurrentRole() == 1) {
			bookLikeViewHolder.friendIcon.setVisibility(View.GONE);
			bookLikeViewHolder.followText.setVisibility(View.GONE);
		} else {
			bookLikeViewHolder.friendIcon.setVisibility(View.GONE);
			bookLikeViewHolder.followText.setVisibility(View.VISIBLE);
			bindFollowText(bookLikeViewHolder, profile,friendShipStatus);
			if (friendShipStatus != selfStatus) {
				bookLikeViewHolder.followText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleFollow(profile);
					}
				});
			}
		}
	}

	/**
	 * Starts with the icon shown and the text hidden, then switches to follow text for service
	 * pages and types 3, 10, 15 and 20. Any other type keeps the icon chosen by friendship status.
	 */
	private void bindFriendAction(BookLikeViewHolder bookLikeViewHolder,Profile profile, int friendShipStatus, long userTableId){
		bookLikeViewHolder.friendIcon.setVisibility(View.VISIBLE);
		bookLikeViewHolder.followText.setVisibility(View.GONE);
		// Self rows and role 1 go to the else branch, which hides the icon; the text is already
		// hidden by the lines above.
		if (friendShipStatus != selfStatus && userRole.getUserCurrentRole()!=1){
			if (BasicProfile.isServiceTypePage(profile.getProfileType())) {
				bookLikeViewHolder.friendIcon.setVisibility(View.GONE);
				bookLikeViewHolder.followText.setVisibility(View.VISIBLE);
				bindFollowText(bookLikeViewHolder, profile,friendShipStatus);
				bookLikeViewHolder.followText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (friendShipStatus != selfStatus) {
							toggleFollow(profile);
						}
					}
				});
			} else {
				switch (profile.getProfileType()){
					case 3:
					case 10:
					case 15:
					case 20:{
						bookLikeViewHolder.friendIcon.setVisibility(View.GONE);
						bookLikeViewHolder.followText.setVisibility(View.VISIBLE);
						bindFollowText(bookLikeViewHolder, profile,friendShipStatus);
						bookLikeViewHolder.followText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (friendShipStatus != selfStatus) {
									toggleFollow(profile);
								}
							}
						});
						break;
					}
					default:{
						bookLikeViewHolder.friendIcon.setVisibility(View.VISIBLE);
						bookLikeViewHolder.followText.setVisibility(View.GONE);

						// Status 1 gets an icon with no click action set here, 2 sends an accept
						// request, 3 sends an ignore update, and anything else, including
						// notFriendStatus 4, offers add friend.
						if (friendShipStatus == 1) {
							bookLikeViewHolder.friendIcon.setVisibility(View.VISIBLE);
							bookLikeViewHolder.friendIcon.setImageResource(2131230913);
							bookLikeViewHolder.friendIcon.setClickable(false);
						} else if (friendShipStatus == 2) {
							bookLikeViewHolder.friendIcon.setVisibility(View.VISIBLE);
							bookLikeViewHolder.friendIcon.setImageResource(2131232059);
							bookLikeViewHolder.friendIcon.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Accept and add-friend check the connection first and show
									// the check_network toast when offline; the ignore action for
									// status 3 sends without this check.
									if (NetworkUtils.isConnectedToInternet(activity)) {
										RequestSender.acceptFriend(logTag, userTableId);
									} else {
										toast(activity.getResources().getString(R.string.check_network), activity);
									}
								}
							});
						} else if (friendShipStatus == 3) {
							bookLikeViewHolder.friendIcon.setVisibility(View.VISIBLE);
							bookLikeViewHolder.friendIcon.setImageResource(2131231956);
							bookLikeViewHolder.friendIcon.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									RequestSender.sendIgnoreFriendUpdate(logTag, userTableId);
								}
							});
						} else {
							bookLikeViewHolder.friendIcon.setVisibility(View.VISIBLE);
							bookLikeViewHolder.friendIcon.setImageResource(R.drawable.rng_add_friend);
							bookLikeViewHolder.friendIcon.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (NetworkUtils.isConnectedToInternet(activity)) {
										try {
											FriendUtils.showFriendAddConfirmDialog(logTag, activity, userTableId);
										} catch (Exception e) {
										}
									} else {
										toast(activity.getResources().getString(R.string.check_network), activity);
									}
								}
							});
						}
					}
				}
			}
		} else {
			bookLikeViewHolder.friendIcon.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		// A null list reports zero rows, so nothing is bound.
		if (profiles != null) {
			return profiles.size();
		} else {
			return 0;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Only 0 and 1 have layouts, and onCreateViewHolder and onBindViewHolder switch on these
		// same values, so all three must stay in step.
		return profiles.get(position).getViewType();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast below relies on the holder having been created for this same type by
		// onCreateViewHolder.
		int viewType = profiles.get(position).getViewType();
		int friendShipStatus;
		switch (viewType) {
			case 0:
				final BookLikeViewHolder bookLikeViewHolder = (BookLikeViewHolder) holder;
				final Profile profile = profiles.get(position);
				final long userTableId = profile.getUserTableId();
				String fristName = profile.getFirstName();
				String proentIText = profile.getProfileImagePathCrop();
				// Tapping anywhere on the row opens the main profile for the liker's user table
				// id.
				bookLikeViewHolder.holderLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ProfileLauncher.startMainProfile(activity, userTableId, null);
					}
				});
				// The friend-count text is hidden on every full row.
				bookLikeViewHolder.friendTotalText.setVisibility(View.GONE);
				// Three cases set the status. The user or their page gives selfStatus 0, a profile
				// UserHelper holds gives its stored status, and anything else gives 4. The first
				// two also take the picture, full name and color from that local copy.
				if (UserHelper.getInstance(activity).isMySelfOrPage(userTableId)) {
					ShareHelper.debugLog(logTag, "hoise");
					friendShipStatus = selfStatus;
					Profile mainuser = UserHelper.getInstance(activity).getMyProfileOrPageProfile(userTableId);
					String imageFLink = mainuser.getProfileImagePathCrop();
					String firstName = mainuser.getFullName();

					ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), bookLikeViewHolder.profileImage, imageFLink, firstName, mainuser.getProfileColor());

				} else if (UserHelper.getInstance(activity).hasProfile(userTableId)) {
					Profile contact = UserHelper.getInstance(activity).getFriendProfile(userTableId);
					friendShipStatus = contact.getFriendShipStatus();
					String imageFLink = contact.getProfileImagePathCrop();
					String firstName = contact.getFullName();
					ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), bookLikeViewHolder.profileImage, imageFLink, firstName, contact.getProfileColor());
				}else{
					friendShipStatus = notFriendStatus;
					ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), bookLikeViewHolder.profileImage, proentIText, fristName, Profile.getProperProfileColor(userTableId, null));
				}
				// The name always comes from the liked profile's first name, even when the picture
				// came from a local copy.
				bookLikeViewHolder.nameText.setText(fristName);
				// The identity appears only for friends whose identity is not null; otherwise it
				// is cleared so a recycled row does not keep the previous liker's text.
				if (UserHelper.getInstance(activity).isFriend(userTableId)&& UserHelper.getInstance(activity).getFriendProfile(userTableId).getUserIdentity()!=null) {
					bookLikeViewHolder.ringIdText.setText(UserHelper.getInstance(activity).getFriendProfile(userTableId).getUserIdentity());
				} else {
					bookLikeViewHolder.ringIdText.setText("");
				}

				// This static value, not anything in the row, decides which control scheme every
				// full row uses.
				if (ShareHelper.shareTypeCopyLink == 8) {
					bindFollowButton(bookLikeViewHolder,profile,friendShipStatus);
				} else {
					bindFriendAction(bookLikeViewHolder,profile,friendShipStatus,userTableId);
				}

				break;
			case 1:
				CommentLikeViewHolder commentLikeViewHolder = (CommentLikeViewHolder) holder;
				final Profile profile2 = profiles.get(position);
				long userTalbId = profile2.getUserTableId();
				String fName = profile2.getFirstName();
				String prImg = profile2.getProfileImagePathCrop();
				// Unlike full rows, only isMySelf is checked here, so a page owned by the user
				// falls to the contact or fallback branch.
				if(UserHelper.getInstance(activity).isMySelf(userTalbId)){
					Profile user = UserHelper.getInstance(activity).getUserProfile();
					ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), commentLikeViewHolder.profileImage, user.getProfileImagePathCrop(), user.getFullName(), user.getProfileColor());
				}else if(UserHelper.getInstance(activity).hasProfile(userTalbId)){
					Profile contact = UserHelper.getInstance(activity).getFriendProfile(userTalbId);
					ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), commentLikeViewHolder.profileImage, contact.getProfileImagePathCrop(), contact.getFullName(), contact.getProfileColor());
				}else{
					ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), commentLikeViewHolder.profileImage, prImg, fName, Profile.getProperProfileColor(userTalbId, null));
				}

				break;

			default:
				break;
		}
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they change when rows move and do not identify a profile.
		return position;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view
		Context cntext = parent.getContext();
		// Types other than 0 and 1 leave this null and null is returned, so profiles must only
		// report those two types.
		RecyclerView.ViewHolder vh = null;
		switch (viewType) {
		case 0:
			View v  = LayoutInflater.from(cntext).inflate(R.layout.book_like_single_item, parent, false);
			vh = new BookLikeViewHolder(v);
			break;
		case 1:
			View v2  = LayoutInflater.from(cntext).inflate(R.layout.like_in_comment_single_item, parent, false);
			vh = new CommentLikeViewHolder(v2);
			break;

		default:
			break;
		}
		return vh;
	}


	/**
	 * Shows a long toast and is used for the no-network message in friend-icon clicks.
	 */
	public void toast(String message, Activity actvt){
		Toast.makeText(actvt, message, Toast.LENGTH_LONG).show();
	}

}
