/*
 * Builds and maintains the two header views at the top of a profile or page feed: the top header
 * (photos, name, counts, action buttons) and the bottom header (composer, location, followers and
 * shortcut tiles). The constructor inflates both views into the shared feed adapter. It then fills
 * them from the logged-in user's profile, from short-details JSON handed over by the fragment, or
 * from a server request. Results come back as packets through PacketQueueProcessor. Each handled
 * action updates the shared profile field and refreshes the affected views on the UI thread. A
 * single onClick switch routes every header tap to another screen or a request. Lottery ids, album
 * id, celebrity vote data and pause state are kept in fields between these callbacks.
 */
package com.lantazo.ring.profile.ui.header;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.baseclasses.Profile;
import com.lantazo.mediaplayer.RingPlayerManager;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.FullImageActivity;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.newsfeed.MyBookActivity;
import com.lantazo.newsfeed.adapters.BookHomeRecyclerAdapter;
import com.lantazo.newsfeed.celebrity.CelebrityUserDTO;
import com.lantazo.newsfeed.celebrity.SpecialEventAdapter;
import com.lantazo.newsfeed.helper.HeaderViewItem;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.helper.PrivacyDTO;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.CollectorListActivity;
import com.lantazo.ring.profile.ui.FollowListActivity;
import com.lantazo.ring.profile.ui.FriendProfileFragment;
import com.lantazo.ring.profile.ui.NewProfileAboutActivity;
import com.lantazo.ring.profile.ui.NewProfileRecycle;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ring.profile.ui.ProfileMediaActivity;
import com.lantazo.ring.profile.ui.ProfileMenuHelper;
import com.lantazo.ring.profile.ui.listener.ProfileDetailsListener;
import com.lantazo.ring.profile.ui.parser.ProfileJsonParser;
import com.lantazo.ring.profile.ui.professions.ProfessionUtils;
import com.lantazo.ring.settings.SettingsParentActivity;
import com.lantazo.ring.ui.LoadUrlActivityNormal;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringMarketPlace.barcode.MarketCelebrityBasket;
import com.lantazo.ringMarketPlace.presentation.MarketCelebrityBasketMainActivity;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.FriendUtils;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.voicecall.CallStarter;
import com.lantazo.wallet.GiveDonationActivity;
import com.lantazo.walletgold.LotteryPurchaseActivity;
import com.lantazo.walletgold.MyLotteryActivity;
import com.lantazo.walletgold.PrizeDetailsActivity;
import com.lantazo.walletgold.requests.WalletRequestSender;
import com.lantazo.walletgold.model.Lottery;
import com.lantazo.walletgold.parser.LotteryUtils;
import com.lantazo.widgets.ProfileImageView;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.ChatLauncher;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.live.request.LiveStreamRequests;
import app.messages.Packet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the click listener for every header view and as the packet listener for
 * the action ids in colorCodes. Both dispatch by switching on an id: the view id in onClick, and
 * the packet action in onReceivedMessage.
 */
public class ProfileHeaderPage extends ProfileHeaderBase implements View.OnClickListener, PacketListener
{
	/**
	 * Taken from the fragment once at construction. All inflation, resource lookups and
	 * runOnUiThread calls use it. It is cast to NewProfileRecycle for the block dialogs, so the
	 * host activity must be of that type.
	 */
	private Activity activity;
	/**
	 * Added to the feed adapter before bottomHeaderView, so it is shown first.
	 */
	private View topHeaderView;
	private View bottomHeaderView;
	// action ids this header listens for
	private int[] colorCodes = new int[]{63, 204, 21, 97, 243, 127, 327, 1063, 203, 103, 2048, 2074, 2094, 199, 296, 3201};
	/**
	 * Filled either by the 3201 lottery-list packet or by the public setters. While either is 0,
	 * updateServiceUi asks the server for the lottery list for a type 40 page.
	 */
	private long lotteryId, packageId;
	private ProfileImageView profilePhoto, aboutDefaultImage, feedProfileImage;
	private TextView professionText, categoryText, followUnfollowText, nameText, ringIdText, followerCountText, volunteerText,
			fundDetailText, collectorText, contributorText, bookNameText, followingCountText2,
			followersCountText2, myLotteryText, prizeDetailText;
	private Button donateButton, purchaseButton;
	private RelativeLayout donationHolder, followMessageHolder;
	private View freeSmsButton, pageCallButton, followersLayout, followingLayout2, headerOverlayView, writePostPanel, newPhotosDefaultImage;
	private LinearLayout followingLayout, audioPlayerHolder;
	private ImageView vipImage, myPageIcon, playPauseButton, verifiedIcon, nameRightIcon, photosDefaultImage2;
	/**
	 * Rebuilt from scratch on every 21 or 204 packet and then rendered into professionText.
	 */
	private ArrayList<String> professions;
	/**
	 * Stays empty until a response carries "albId". Album packets (97) are matched against it
	 * case-insensitively.
	 */
	private String albumId = "";
	/**
	 * Starts true, so the first onResume on an own profile sends a profile request. Failure toasts
	 * from packets 2048 and 2074 are shown only while this is false.
	 */
	private boolean isPaused = true;
	/**
	 * Set from 21 and 204 packets. It is handed to RingPlayerManager.start on a play tap, so it
	 * can still be null if no such packet has arrived yet.
	 */
	private MediaDTO mediaDto;
	private BookHomeRecyclerAdapter feedAdapter;
	/**
	 * Created lazily by updateSpecialEvent and added to the feed as a header only on that first
	 * creation.
	 */
	public SpecialEventAdapter.SpecialEventItemViewHolder specialEventHolder;
	/**
	 * Built only for profiles of type 6, from "vote", "isVoted" and "hc". Later 2048 packets
	 * update it in place.
	 */
	private CelebrityUserDTO celebrityVote;
	/**
	 * Id of the profile being shown. Most packet handlers ignore data whose "utId", "dnPgId" or id
	 * list does not match it.
	 */
	private long userTableId;
	/**
	 * Short-details JSON from the fragment. requestProfile parses it before falling back to a
	 * network request.
	 */
	private String userIdentity, profileJson;
	/**
	 * The type given by the caller. It stays separate from profile.getProfileType(). A value of 1
	 * switches the bottom header to following counts and stops follower and follow-button updates.
	 */
	private int profileType, eventType;
	private ImageView coverPhoto;
	/**
	 * Null only until loadProfile runs. It is then the user's own profile, a placeholder, or a
	 * profile parsed from a matching response. Packet handlers replace or mutate it.
	 */
	private Profile profile;
	/**
	 * Replaced in the constructor by the caller's role. It is forwarded to media and full-image
	 * screens, and its role id goes into service-page follow requests.
	 */
	private UserRoleDto roleDto = new UserRoleDto();
	private ProfileDetailsListener profileListener;
	/**
	 * Set true only when userTableId > 0, a logged-in profile exists, and the id is not the user's
	 * own. Otherwise it keeps its default of false and the header behaves as the user's own.
	 */
	private boolean isOtherProfile;

	private TextView aboutPlaceNameText, aboutPlaceText;
	private LinearLayout firstInfoLayout;

	/**
	 * The order of steps is needed. The listener is registered before any request goes out. The
	 * views are inflated before loadProfile touches them. shortDetailsJson is stored before
	 * loadProfile, because requestProfile reads it.
	 */
	public ProfileHeaderPage(FriendProfileFragment fragment, String uId, long utId, int pType, BookHomeRecyclerAdapter feedAdapter, UserRoleDto roleDtoparent, ProfileDetailsListener profileListener)
	{
		this.activity = fragment.getActivity();
		this.profileListener = profileListener;
		this.userIdentity = uId;
		this.userTableId = utId;

		this.roleDto =roleDtoparent;
		this.profileType = pType;
		this.feedAdapter = feedAdapter;
		// Registered with the same array that onDestroy passes when removing, so the two must stay
		// identical.
		PacketQueueProcessor.getInstance().addActionReceiveListener(this.colorCodes, this);
		setupHeaders();
		setupAlphaListener(fragment);
		this.profileJson = fragment.shortDetailsJson;
		loadProfile();
	}

	@SuppressLint("UseSparseArrays")
	private void loadProfile()
	{
		// With a zero or negative id, or no logged-in profile, neither flag is set, so
		// isOtherProfile stays false and profile stays null.
		if (this.userTableId > 0 && UserHelper.getInstance(App.getContext()).getUserProfile() != null)
		{
			if (UserHelper.getInstance(App.getContext()).isMySelf(this.userTableId))
			{
				profile = UserHelper.getInstance(App.getContext()).getUserProfile();
				isOtherProfile = false;
			}
			else
			{
				isOtherProfile = true;
			}
		}

		// Message and call buttons are only offered on another user's profile or page.
		if (isOtherProfile)
		{
			if (profileType == 1)
			{
				followUnfollowText.setVisibility(View.GONE);
			}
			else
			{
				followUnfollowText.setVisibility(View.GONE);
			}
			freeSmsButton.setEnabled(true);
			freeSmsButton.setVisibility(View.VISIBLE);
			pageCallButton.setEnabled(true);
			pageCallButton.setVisibility(View.VISIBLE);
		}
		else
		{
			followUnfollowText.setVisibility(View.GONE);
			freeSmsButton.setVisibility(View.GONE);
			pageCallButton.setVisibility(View.GONE);
		}
		if (profile != null)
		{
			userIdentity = profile.getUserIdentity();
			updateHeaderInfo();
			updateCoverImage();
			updateProfileImages();
			if (isOtherProfile)
			{
				requestProfile();
			}
			else
			{
				updateWriteHint();
				// The answer is expected as a packet handled in onReceivedMessage, and it then
				// refreshes this header.
				RequestSender.sendProfileRequest(userTableId, false);
			}
		}
		else
		{
			ShareHelper.debugLog("HeaderPage", "Profile NULL found " + userTableId);
			// The placeholder carries only id and type. Click handlers and getProfile then have a
			// non-null object until handleProfileJson replaces it with a parsed profile of the
			// same id.
			profile = new Profile();
			profile.setUserTableId(userTableId);
			profile.setProfileType(profileType);
			requestProfile();
		}
	}

	/**
	 * Both views are appended as feed headers in this order. A special-event header, if any, is
	 * appended after them later.
	 */
	private void setupHeaders()
	{
		inflateTopHeader();
		inflateBottomHeader();
		feedAdapter.addFeedHeader(new HeaderViewItem(topHeaderView));
		feedAdapter.addFeedHeader(new HeaderViewItem(bottomHeaderView));
	}

	@SuppressLint("InflateParams")
	private void inflateTopHeader()
	{
		topHeaderView = activity.getLayoutInflater().inflate(R.layout.live_profile_first_header, null, false);

		headerOverlayView = topHeaderView
				.findViewById(R.id.header_overlay_view);
		vipImage = (ImageView) topHeaderView.findViewById(R.id.img_view_vip);
		vipImage.setVisibility(View.GONE);
		profilePhoto = (ProfileImageView) topHeaderView.findViewById(R.id.p_profilePhoto);
		profilePhoto.setTextSize(22);

		coverPhoto = (ImageView) topHeaderView.findViewById(R.id.p_profileCoverPhoto);

		followUnfollowText = (TextView) topHeaderView.findViewById(R.id.followUnfollowTV);
		freeSmsButton = topHeaderView.findViewById(R.id.p_ring_id_free_sms);
		pageCallButton = topHeaderView.findViewById(R.id.p_ring_id_page_call);

		nameText = (TextView) topHeaderView.findViewById(R.id.lpfh_name);
		professionText = (TextView) topHeaderView.findViewById(R.id.txt_profession);

		ringIdText = (TextView) topHeaderView.findViewById(R.id.txt_ringID_no);
		followerCountText = (TextView) topHeaderView.findViewById(R.id.lpfh_followCount_TV);

		audioPlayerHolder = (LinearLayout) topHeaderView.findViewById(R.id.audio_player_holder);

		playPauseButton = (ImageView) topHeaderView
				.findViewById(R.id.play_pause_btn);
		playPauseButton.setOnClickListener(this);

		// The play button's starting image follows the player state at inflation time. The same
		// two images are swapped again on each tap in onClick.
		if (RingPlayerManager.getPlayer() != null && RingPlayerManager.getPlayer().isResume())
		{
			playPauseButton
					.setImageResource(2131232699);
		} else
		{
			playPauseButton
					.setImageResource(2131232730);
		}

		verifiedIcon = (ImageView) topHeaderView.findViewById(R.id.lpfh_verified_icon);
		myPageIcon = (ImageView) topHeaderView.findViewById(R.id.lpfh_my_page_icon);

		categoryText = (TextView) topHeaderView.findViewById(R.id.lpfh_category_TV);

		followingLayout = (LinearLayout) topHeaderView.findViewById(R.id.lpfh_following_LL);

		volunteerText = (TextView) topHeaderView.findViewById(R.id.lpfh_volunteer_TV);
		fundDetailText = (TextView) topHeaderView.findViewById(R.id.lpfh_fund_detail_TV);

		nameRightIcon = (ImageView) topHeaderView.findViewById(R.id.lpfh_name_right_icon);
		donateButton = (Button) topHeaderView.findViewById(R.id.lpfh_donate_TV);
		donationHolder = (RelativeLayout) topHeaderView.findViewById(R.id.lpfh_follow_message_donation_holder_RL);
		followMessageHolder =
				(RelativeLayout) topHeaderView.findViewById(R.id.lpfh_follow_message_holder_RL);

		collectorText = (TextView) topHeaderView.findViewById(R.id.lpfh_colletor_TV);
		contributorText = (TextView) topHeaderView.findViewById(R.id.lpfh_contributor_TV);

		collectorText.setVisibility(View.GONE);
		contributorText.setVisibility(View.GONE);

		purchaseButton = (Button) topHeaderView.findViewById(R.id.lpfh_purchase_TV);
		myLotteryText = (TextView) topHeaderView.findViewById(R.id.lpfh_my_lottery_TV);
		prizeDetailText = (TextView) topHeaderView.findViewById(R.id.lpfh_prize_detail_TV);

		/// default configuration
		verifiedIcon.setVisibility(View.GONE);
		myPageIcon.setVisibility(View.GONE);
		categoryText.setVisibility(View.GONE);
		followingLayout.setVisibility(View.GONE);
		followUnfollowText.setVisibility(View.GONE);

		volunteerText.setVisibility(View.GONE);
		fundDetailText.setVisibility(View.GONE);
		prizeDetailText.setVisibility(View.GONE);
		nameRightIcon.setVisibility(View.GONE);
		donateButton.setVisibility(View.GONE);

		collectorText.setVisibility(View.GONE);
		contributorText.setVisibility(View.GONE);


		// Each view registered here needs a matching case in onClick, keyed by its resource id.
		// Otherwise the tap falls into the default case.
		profilePhoto.setOnClickListener(this);
		coverPhoto.setOnClickListener(this);
		followUnfollowText.setOnClickListener(this);
		freeSmsButton.setOnClickListener(this);
		pageCallButton.setOnClickListener(this);
		followerCountText.setOnClickListener(this);
		volunteerText.setOnClickListener(this);
		fundDetailText.setOnClickListener(this);
		donateButton.setOnClickListener(this);
		collectorText.setOnClickListener(this);
		contributorText.setOnClickListener(this);
		purchaseButton.setOnClickListener(this);
		myLotteryText.setOnClickListener(this);
		prizeDetailText.setOnClickListener(this);

	}

	@SuppressLint("InflateParams")
	private void inflateBottomHeader()
	{
		bottomHeaderView = activity.getLayoutInflater().inflate(R.layout.new_profile_last_header, null, false);

		writePostPanel = bottomHeaderView.findViewById(R.id.write_post_panel);

		bookNameText = (TextView) bottomHeaderView.findViewById(R.id.bookHomeProfileName);
		feedProfileImage = (ProfileImageView) bottomHeaderView.findViewById(R.id.feed_update_header_ProfileImage);

		followersLayout = bottomHeaderView.findViewById(R.id.ll_followers);

		firstInfoLayout = (LinearLayout) bottomHeaderView.findViewById(R.id.nplh_first_LL);

		followersCountText2 = (TextView) bottomHeaderView.findViewById(R.id.pFollowersCount);
		followingLayout2 = bottomHeaderView.findViewById(R.id.ll_following);
		followingCountText2 = (TextView) bottomHeaderView.findViewById(R.id.pFollowingCount);

		followersLayout.setVisibility(View.GONE);
		followingLayout2.setVisibility(View.GONE);

		aboutPlaceNameText = (TextView) bottomHeaderView.findViewById(R.id.aboutPlaceName);
		aboutPlaceText = (TextView) bottomHeaderView.findViewById(R.id.about_place_text);

		View photosRct = bottomHeaderView.findViewById(R.id.photosRectangle);
		photosDefaultImage2 = (ImageView) bottomHeaderView.findViewById(R.id.photos_default_image);
		newPhotosDefaultImage = bottomHeaderView.findViewById(R.id.new_photos_default_image);

		View aboutRec = bottomHeaderView.findViewById(R.id.aboutRectangle);
		aboutDefaultImage = (ProfileImageView) bottomHeaderView.findViewById(R.id.about_default_image);

		View musicRec = bottomHeaderView.findViewById(R.id.musicRectangle);
		musicRec.setVisibility(View.VISIBLE);

		// The local variable is reused to hide two different views in a row.
		View photosRec = bottomHeaderView.findViewById(R.id.mId);
		photosRec.setVisibility(View.GONE);
		photosRec = bottomHeaderView.findViewById(R.id.musicVediosBtn);
		photosRec.setVisibility(View.GONE);
		View friendRec = bottomHeaderView.findViewById(R.id.newfriendsRectangle);
		friendRec.setVisibility(View.GONE);

		// The composer is shown only on the user's own profile or page. updateVolunteerUi can
		// later show it for volunteers of a type 5 page.
		if (!UserHelper.getInstance(App.getContext()).isMySelfOrPage(userTableId))
		{
			writePostPanel.setVisibility(View.GONE);
		}

		writePostPanel.setOnClickListener(this);
		followersLayout.setOnClickListener(this);
		followingLayout2.setOnClickListener(this);
		musicRec.setOnClickListener(this);
		photosRct.setOnClickListener(this);
		aboutRec.setOnClickListener(this);

		firstInfoLayout.setVisibility(View.GONE);
	}

	/**
	 * getBoolean throws JSONException when "success" is missing, and the exception goes to the
	 * caller. A parsed profile is adopted only when its id equals userTableId. For any other id
	 * nothing changes, but the success flag is still returned. optInt gives 0 for an absent key,
	 * so a response without "bv" opens the block dialog. One without "mebv" opens the blocked-me
	 * dialog. Otherwise every section of the header is refreshed and the listener is notified.
	 */
	private boolean handleProfileJson(JSONObject obj) throws JSONException
	{
		boolean success = obj.getBoolean(ApiKeys.success);
		if (success)
		{
			JSONObject jsonObj = obj.getJSONObject(ApiKeys.userDetails);
			Profile profileObj = Profile.getProfileFromJsonObject("HeaderPage", jsonObj);
			if (profileObj != null && this.userTableId == profileObj.getUserTableId())
			{
				this.profile = profileObj;
				// "nmf" is optional. When it is absent, the common-friend count keeps whatever the
				// parsed profile already had.
				if (obj.has("nmf"))
				{
					profileObj.setCommonFriend(obj.getInt("nmf"));
				}
				if (profileObj.getProfileType() == 6)
				{
					CelebrityUserDTO dto = new CelebrityUserDTO();
					dto.setUtId(profileObj.getUserTableId());
					dto.setName(profileObj.getFullName());
					dto.setProfileImgUrl(profileObj.getImagePathWithOutPrefix());
					dto.setTotalVote(jsonObj.optLong("vote"));
					dto.voteByMe(jsonObj.optInt("isVoted"));
					dto.setHomeCity(jsonObj.optString("hc"));
					celebrityVote = dto;
				}
				this.userIdentity = profileObj.getUserIdentity();
				updateHeaderInfo();
				if (obj.optInt("bv") == 0)
				{
					((NewProfileRecycle) activity).showBlockDialog();
				}
				else if (obj.optInt("mebv") == 0)
				{
					((NewProfileRecycle) activity).showBlockMeDialog();
				}
				else
				{
					updateLocation();
					updateFollowers();
					updateFollowing();
					updateFollowButton();
					updateWriteHint();
					updateCoverImage();
					updateProfileImages();
					updateServiceUi();
					updateSpecialEvent();
					// Subscribes to online status for the page owner's id rather than the page id.
					RequestSender.sendFriendOnlineOfflineStatus(profileObj.getPageOwnerUtId(), 1);

					if (obj.has("albId"))
					{
						albumId = obj.getString("albId");
						RequestSender.sendAllAlbumImageListRequestWithUtid(isOtherProfile, this.userTableId, 0, albumId, "");
					}
					if (this.profileListener != null)
					{
						this.profileListener.onProfileDetailsReceived(profile);
					}
				}
			}
		}
		return success;
	}

	/**
	 * Any exception, bad JSON or a missing key, is logged and reported as false. requestProfile
	 * then falls back to a server request.
	 */
	private boolean parseProfileJson(String jsonData)
	{
		try
		{
			JSONObject obj = new JSONObject(jsonData);
			return handleProfileJson(obj);
		}
		catch (Exception e)
		{
			ShareHelper.printStackTrace("HeaderPage", e);
		}
		return false;
	}

	/**
	 * The overlay's opacity is the inverse of the scroll alpha: alpha 0.25 gives an overlay alpha
	 * of 0.75. The background margin is the cover height minus the current margin minus 10. For
	 * example, height 300 and margin 50 give 240. Before layout the height is 0, so 0 is returned.
	 */
	private void setupAlphaListener(FriendProfileFragment fragment)
	{
		fragment.setAlphaListener(new FriendProfileFragment.AlphaListener()
		{
			@Override
			public void alphaValueChange(float alpha)
			{
				headerOverlayView.setAlpha(1 - alpha);
			}

			@Override
			public int getMarginToShowBg(int actualMargin)
			{
				int coverImgHeight = coverPhoto.getHeight();
				if (coverImgHeight > 0)
				{
					return coverImgHeight - actualMargin - 10;
				}
				return 0;
			}
		});
	}

	/**
	 * Only the Yes button has an action: it sends a leave request (false). The volunteer label
	 * itself changes later, when the 2074 response arrives.
	 */
	private void showLeaveVolunteerDialog()
	{
		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				RequestSender.sendAddDeleteVolunteerOfDonationPageRequest(profile.getUserTableId(), false);
			}
		};

		DialogUtils.showDialogWithDoubleBtn(
				activity, activity.getResources().getString(R.string.leaveVolunteerDialogTitle),
				Html.fromHtml(activity.getResources().getString(R.string.leaveVolunteerDialogMsg)), activity.getResources().getString(R.string.yes),
				activity.getResources().getString(R.string.cancel), listener, null, true);
	}

	/**
	 * synchronized, like the other update methods that read profile, since packet handlers replace
	 * that field. Passing the profile's update time lets the image helper tell a changed cover
	 * from an unchanged one.
	 */
	private synchronized void updateCoverImage()
	{
		if (profile != null)
			FriendUtils.setCoverImageFromPrrofile(App.getContext(),
					coverPhoto, profile, isOtherProfile, profile.getUpdateTime());
	}

	/**
	 * Only swaps which default photo placeholder is visible.
	 */
	private void showPhotos(ArrayList<ImageDto> albumPhotoList)
	{
		photosDefaultImage2.setVisibility(View.GONE);
		newPhotosDefaultImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Skipped for profileType 1. Both follower views use the same count, and a count of 0 hides
	 * both. For example, 1200 shows "1200" in the bottom header and ProfileMenuHelper's text in
	 * the top header.
	 */
	private void updateFollowers()
	{
		if (profileType != 1)
		{
			long followerCount = profile.getFollowerCount();
			if (followerCount > 0)
			{
				followersLayout.setVisibility(View.VISIBLE);
				followersCountText2.setText(String.valueOf(followerCount));
			}
			else
			{
				followersLayout.setVisibility(View.GONE);
			}

			if (followerCount > 0)
			{
				followerCountText.setVisibility(View.VISIBLE);
				followerCountText.setText(ProfileMenuHelper.getFollowerCountString(followerCount, activity));
			}
			else
			{
				followerCountText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The counterpart of updateFollowers: it runs only for profileType 1 and hides the counter
	 * when the count is 0.
	 */
	private void updateFollowing()
	{
		if (profileType == 1)
		{
			long followingCount = profile.getFollowingCount();
			if (followingCount > 0)
			{
				followingLayout2.setVisibility(View.VISIBLE);
				followingCountText2.setText(String.valueOf(followingCount));
			}
			else
			{
				followingLayout2.setVisibility(View.GONE);
			}
		}
	}

	@SuppressLint("SetTextI18n")
	private void updateFollowButton()
	{
		if (profileType != 1)
		{
			if (profile.isFollowing())
			{
				followingLayout.setVisibility(View.VISIBLE);
				followUnfollowText.setVisibility(View.GONE);
			}
			else
			{
				followingLayout.setVisibility(View.GONE);
				followUnfollowText.setVisibility(View.VISIBLE);
			}
		}
	}

	@SuppressLint("SetTextI18n")
	private void updateLocation()
	{

		if (TextUtils.isEmpty(profile.getFormattedCityCountryText()))
		{
			aboutPlaceText.setText(activity.getResources().getString(R.string.locationnotfound));
			aboutPlaceNameText.setText("");
		}
		else
		{
			aboutPlaceText.setText("Lives in ");
			aboutPlaceNameText.setText("" + profile.getFormattedCityCountryText());
		}
	}

	/**
	 * Sets three images. The about tile and the top photo use the shown profile. The composer
	 * avatar uses the logged-in user's profile, which must be present.
	 */
	private synchronized void updateProfileImages()
	{
		if (profile != null)
		{
			ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()),
					aboutDefaultImage, profile.getProfileImageWithProperCheck(),
					profile.getFullName(), profile.getProfileColor(), profile.getUpdateTime());

			ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()),
					profilePhoto, profile.getProfileImagePathCrop(),
					profile.getFullName(), profile.getProfileColor(), profile.getUpdateTime());

			Profile userProfile = UserHelper.getInstance(App.getContext()).getUserProfile();
			ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()),
					feedProfileImage, userProfile.getProfileImagePathCrop(),
					userProfile.getFullName(), userProfile.getProfileColor(), userProfile.getUpdateTime());
		}
	}

	/**
	 * A type 5 page always shows the donate button. It is active only for coin type 2, and
	 * otherwise stays visible but disabled at half opacity. A type 40 page shows the lottery
	 * buttons instead of donation ones and asks for the lottery list until both ids are known.
	 * Only a verification status of 1 shows the verified icon.
	 */
	private void updateServiceUi()
	{
		if (profile != null)
		{
			//region Update Donation page Ui
			if (profile.getProfileType() == 5)
			{
				if (profile.getDonationPageCoinType() == 2)
				{
					donateButton.setEnabled(true);
					donateButton.setAlpha(1F);
					donateButton.setVisibility(View.VISIBLE);
				}
				else
				{
					donateButton.setEnabled(false);
					donateButton.setAlpha(0.5F);
					donateButton.setVisibility(View.VISIBLE);
				}
				collectorText.setVisibility(View.VISIBLE);
				collectorText.setText(ProfileMenuHelper.getCollectorCountString(profile.getCollectorCount(), activity));
				contributorText.setVisibility(View.VISIBLE);
				contributorText.setText(ProfileMenuHelper.getContributorCountString(profile.getContributorCount(), activity));
				if (TextUtils.isEmpty(profile.getFundDetailUrl()))
				{
					fundDetailText.setVisibility(View.GONE);
				}
				else
				{
					fundDetailText.setVisibility(View.VISIBLE);
				}
				updateVolunteerUi();
			}
			//endregion

			if (profile.getProfileType() == 40)
			{
				donateButton.setVisibility(View.GONE);
				purchaseButton.setVisibility(View.VISIBLE);
				followMessageHolder.setVisibility(View.VISIBLE);
				donationHolder.setVisibility(View.VISIBLE);
				fundDetailText.setVisibility(View.GONE);
				prizeDetailText.setVisibility(View.VISIBLE);
				volunteerText.setVisibility(View.GONE);
				myLotteryText.setVisibility(View.VISIBLE);
				if (lotteryId == 0 || packageId == 0)
				{
					WalletRequestSender.sendLotteryListRequest("", userTableId);
				}
			}

			if (profile.getVerificationStatus() == 1)
			{
				verifiedIcon.setVisibility(View.VISIBLE);
				verifiedIcon.setImageResource(2131231893);
			}
			else if (profile.getVerificationStatus() == 0)
			{
				verifiedIcon.setVisibility(View.GONE);
			}
			else
			{
				verifiedIcon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The badge image depends on the page type and appears only for service-type pages. The id
	 * line is formatted through a string resource with the formatted uid.
	 */
	private synchronized void updateHeaderInfo()
	{
		if (profile != null)
		{
			if (BasicProfile.isServiceTypePage(profile.getProfileType()))
			{
				vipImage.setImageResource(BasicProfile.getPageTypeImage(profile.getProfileType()));
				vipImage.setVisibility(View.VISIBLE);
			}
			else
			{
				vipImage.setVisibility(View.GONE);
			}

			nameText.setText(profile.getFullName());
			ringIdText.setText(activity.getResources().getString(R.string.pageIDWithPageId, profile.getFormatedUId()));
			myPageIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only for another user's profile: the hint string, a space, then that profile's first name.
	 */
	private synchronized void updateWriteHint()
	{
		if (profile != null && isOtherProfile)
		{
			bookNameText.setText(activity.getResources().getString(R.string.write_something_hint_profile) + " " + profile.getFirstName());
		}
	}

	/**
	 * Only for type 5 pages. Both states use the same drawable and differ only in text. Being a
	 * volunteer also opens the post composer.
	 */
	private void updateVolunteerUi()
	{
		if (profile != null && profile.getProfileType() == 5)
		{
			volunteerText.setVisibility(View.VISIBLE);
			if (profile.isVolunteer())
			{
				volunteerText.setCompoundDrawablesWithIntrinsicBounds(AppUtils.getDrawable(2131233481), null, null, null);
				volunteerText.setText(activity.getResources().getString(R.string.lpfh_volunteer));
				writePostPanel.setVisibility(View.VISIBLE);
			}
			else
			{
				volunteerText.setCompoundDrawablesWithIntrinsicBounds(AppUtils.getDrawable(2131233481), null, null, null);
				volunteerText.setText(activity.getResources().getString(R.string.lpfh_be_volunteer));
				writePostPanel.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Does nothing unless celebrityVote exists. The holder and its feed header are created only
	 * once, and later calls refresh the existing row. Taps on the row are removed and the row is
	 * disabled.
	 */
	private void updateSpecialEvent()
	{
		if (celebrityVote != null)
		{
			if (specialEventHolder == null)
			{
				specialEventHolder = new SpecialEventAdapter.SpecialEventItemViewHolder(activity.getLayoutInflater().inflate(R.layout.special_event_single_item, null, false));
				HeaderViewItem viewItem = new HeaderViewItem(specialEventHolder.itemView);
				feedAdapter.addFeedHeader(viewItem);
			}
			specialEventHolder.updateUI(celebrityVote, activity);
			specialEventHolder.rootLayout.setOnClickListener(null);
			specialEventHolder.rootLayout.setEnabled(false);
		}
	}

	/**
	 * Asks the server only when there is no cached JSON or parsing it fails or reports failure.
	 * Cached JSON that parses successfully but belongs to another id sends no request.
	 */
	private void requestProfile()
	{
		if (TextUtils.isEmpty(profileJson) || !parseProfileJson(profileJson))
		{
			RequestSender.newsPortalShortDetailsRequest(this.userTableId, this.profileType, 0L);

		}
	}

	@Override
	public Profile getProfile()
	{
		return profile;
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.ll_followers:
			case R.id.lpfh_followCount_TV:
				if (profile != null)
					FollowListActivity.startActivity(activity, profile, null, true);
				break;
			case R.id.ll_following:
				if (profile != null)
				{
					FollowListActivity.startActivity(activity, profile, null, false);
				}
				break;
			case R.id.followUnfollowTV:
				if (profile != null)
				{
					if (!NetworkUtils.isConnectedToInternet(activity))
					{
						ShareHelper.toastShort(activity, activity.getString(R.string.connect_internet));
						return;
					}
					// This button only follows. An existing follow just shows a toast.
					// Service-type pages use the category follow request with subscription type 2
					// and the role id. Other profiles use the live-stream follow request.
					if (!profile.isFollowing())
					{
						if (BasicProfile.isServiceTypePage(profile.getProfileType()))
						{
							RequestSender.sendNewsportalFollowCatagoryIds("HeaderPage", null, null,
									profile.getUserTableId(),
									2, profile.getProfileType(), roleDto.getRoleId());
						}
						else
						{
							LiveStreamRequests.sendFollowUnFollowRequest(true, profile.getUserTableId());
						}
					}
					else
					{
						Toast.makeText(activity, activity.getString(R.string.already_following), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.write_post_panel:
				if (profile != null)
				{
					MyBookActivity.startActivityForOtherWallPost(activity, profile, new PrivacyDTO(25), 6);
				}
				break;
			case R.id.musicRectangle:
				if (profile != null)
				{
					long pageOwnerUtID = profile.getPageOwnerUtId();
					long myUserTableId = profile.getUserTableId();
					MarketCelebrityBasket marketCelebrityBasket = new MarketCelebrityBasket();
					marketCelebrityBasket.setUtId(myUserTableId);
					marketCelebrityBasket.setImgUrl(profile.getImagePathWithOutPrefix());
					MarketCelebrityBasketMainActivity.start(activity, marketCelebrityBasket);
				}
				break;
			case R.id.photosRectangle:
				if (userTableId > 0 && profile != null)
				{
					Intent intent = new Intent(activity, ProfileMediaActivity.class);
					// The owner id goes under KEY_UT_ID and the page id under KEY_PAGE_ID. The
					// name is ellipsized at 16.
					intent.putExtra(ProfileLauncher.KEY_UT_ID, profile.getPageOwnerUtId());
					intent.putExtra(ProfileLauncher.KEY_PAGE_ID, profile.getUserTableId());
					intent.putExtra(ProfileMediaActivity.FUID_KEY, userIdentity);
					intent.putExtra(ProfileMediaActivity.FND_NAME_KEY, profile.getEllipsizeName(16));
					intent.putExtra(ProfileMediaActivity.PROFILE_IMAGE_URL_KEY, profile.getImagePathWithOutPrefix());
					intent.putExtra("extRoleDto", roleDto);
					activity.startActivity(intent);
				}
				break;
			case R.id.aboutRectangle:
				if (profile != null)
					NewProfileAboutActivity.startActivity(activity, profile, null);
				break;
			case R.id.p_ring_id_free_sms:
				if (userTableId != 0)
				{
					ShareHelper.debugLog("ACTIVITY_TEST", "Header page " + profile.getProfileType());
					ChatLauncher.startSingleFriendChatActivity(activity, userTableId,
							profile.getEllipsizedName(), false, false, UserHelper.getInstance(App.getContext()).getUserTableId(), profile.getProfileType());
				}
				break;
			case R.id.p_ring_id_page_call:
				if (userTableId > 0 && profile != null)
				{
					ShareHelper.debugLog("HeaderPage", "i am person calling a PAGE");
					CallStarter.startFriendCallActivity(0L, profile.getFullName(), activity, 0L, 0, profile.getUserTableId(), profile.getProfileType());
				}
				break;
			case R.id.p_profileCoverPhoto:
				// On the user's own profile this opens settings. For someone else it opens the
				// full image only when a cover image id exists.
				if (!isOtherProfile)
				{
					Intent intent = new Intent(activity, SettingsParentActivity.class);
					activity.startActivity(intent);
				}
				else
				{
					if (profile != null && profile.getCoverImageId() != null && profile.getCoverImageId().length() > 0)
					{
						ImageDto imageDto = new ImageDto();
						imageDto.setImageId(profile.getCoverImageId());
						ArrayList<ImageDto> imageDtoList = new ArrayList<>();
						imageDtoList.add(imageDto);
						FullImageActivity.startActivity(activity, imageDtoList, 0, roleDto, userTableId);
					}
				}
				break;
			case R.id.p_profilePhoto:
				if (!isOtherProfile)
				{
					Intent intent = new Intent(activity, SettingsParentActivity.class);
					activity.startActivity(intent);
				}
				else
				{
					// Another user's profile photo opens full screen only when an image id exists
					// and the friendship status is 1.
					if (profile != null && profile.getProfileImageId() != null && profile.getProfileImageId().length() > 0
							&& profile.getFriendShipStatus() == 1)
					{
						ImageDto imageDto = new ImageDto();
						imageDto.setImageId(profile.getProfileImageId());
						ArrayList<ImageDto> imageDtoList = new ArrayList<>();
						imageDtoList.add(imageDto);
						FullImageActivity.startActivity(activity, imageDtoList, 0, roleDto, userTableId);
					}
				}
				break;
			case R.id.lpfh_volunteer_TV:
				if (profile != null)
				{
					if (!NetworkUtils.isConnectedToInternet(activity))
					{
						ShareHelper.toastShort(activity, activity.getString(R.string.connect_internet));
						return;
					}
					if (profile.isVolunteer())
					{
						showLeaveVolunteerDialog();
					}
					else
					{
						// Reached only when isVolunteer is false, so this always sends a join
						// request (true).
						RequestSender.sendAddDeleteVolunteerOfDonationPageRequest(profile.getUserTableId(),
								!profile.isVolunteer());
					}
				}
				break;
			case R.id.lpfh_fund_detail_TV:
				if (profile != null)
				{
					if (!NetworkUtils.isConnectedToInternet(activity))
					{
						ShareHelper.toastShort(activity, activity.getString(R.string.connect_internet));
						return;
					}
					LoadUrlActivityNormal.startActivity(activity,
							activity.getResources().getString(R.string.lpfh_fund_details),
							ProfileMenuHelper.getFundDetailUrl(profile.getFundDetailUrl(),
									UserHelper.getInstance(activity).getUserTableId(), profile.getUserTableId()));
				}
				break;

			case R.id.lpfh_donate_TV:

				if (profile != null)
				{
					if (!NetworkUtils.isConnectedToInternet(activity))
					{
						ShareHelper.toastShort(activity, activity.getString(R.string.connect_internet));
						return;
					}
					GiveDonationActivity.startActivity(activity, profile.getUserTableId(),
							profile.getFullName());
				}
				break;
			case R.id.lpfh_colletor_TV:
				if (profile != null)
				{
					if (!NetworkUtils.isConnectedToInternet(activity))
					{
						ShareHelper.toastShort(activity, activity.getString(R.string.connect_internet));
						return;
					}
					// The same list screen serves collectors (0) and contributors (1).
					CollectorListActivity.startActivity(activity, profile, 0, null);
				}
				break;
			case R.id.lpfh_contributor_TV:
				if (profile != null)
				{
					if (!NetworkUtils.isConnectedToInternet(activity))
					{
						ShareHelper.toastShort(activity, activity.getString(R.string.connect_internet));
						return;
					}
					CollectorListActivity.startActivity(activity, profile, 1, null);
				}
				break;
			case R.id.lpfh_purchase_TV:
				if (profile != null)
				{
					if (!NetworkUtils.isConnectedToInternet(activity))
					{
						ShareHelper.toastShort(activity, activity.getString(R.string.connect_internet));
						return;
					}
					// Passes whatever lottery, package and event values are held now. They are 0
					// until the 3201 response or the setters fill them.
					LotteryPurchaseActivity.startActivity(activity, profile.getUserTableId(), lotteryId, packageId, eventType);
				}
				break;
			case R.id.lpfh_my_lottery_TV:
				if (profile != null)
				{
					if (!NetworkUtils.isConnectedToInternet(activity))
					{
						ShareHelper.toastShort(activity, activity.getString(R.string.connect_internet));
						return;
					}
					MyLotteryActivity.startMyLotteryActivity(activity);
				}
				break;
			case R.id.lpfh_prize_detail_TV:
				if (profile != null)
				{
					if (!NetworkUtils.isConnectedToInternet(activity))
					{
						ShareHelper.toastShort(activity, activity.getString(R.string.connect_internet));
						return;
					}
					PrizeDetailsActivity.startPrizeDetailsActivity(activity, profile.getUserTableId(), lotteryId, eventType);
				}
				break;
			case R.id.play_pause_btn:
				// The image is switched based on the player state before start is called. For
				// example, a resumed player gets the other image, matching the toggle that start
				// is expected to perform.
				if (RingPlayerManager.getPlayer() != null && RingPlayerManager.getPlayer()
						.isResume())
				{
					playPauseButton.setImageResource(2131232730);
				} else
				{
					playPauseButton.setImageResource(2131232699);
				}
				RingPlayerManager.start(activity, mediaDto);
				break;
			default:
				break;
		}
	}

	@Override
	public void onLocalDataReceived(int type, Object object)
	{

	}

	/**
	 * Removes with the same colorCodes array used to register.
	 */
	@Override
	public void onDestroy()
	{
		PacketQueueProcessor.getInstance().removeActionReceiveListener(this.colorCodes, this);
	}

	/**
	 * Only marks the header as paused. The packet listener stays registered, but the failure
	 * toasts are suppressed.
	 */
	@Override
	public void onPause()
	{
		this.isPaused = true;
	}

	/**
	 * Dispatches on the action id. Each case wraps its JSON access in a try block, so a missing
	 * key or a null object is only logged and does not escape. Work that touches views is posted
	 * with runOnUiThread. Some cases change profile or other fields directly before posting.
	 */
	@SuppressLint("UseSparseArrays")
	@Override
	public void onReceivedMessage(Packet packet)
	{
		final JSONObject json = packet.getJsonObject();

		int actionType = packet.getAction();
		ShareHelper.errorLog("HeaderPage", " <action> " + actionType + " JsonObject : " + json);

		switch (actionType)
		{
			// VIP status change. Ignored for service-type pages, for other owners, and when a
			// royal member image is already set, because 204 shows that image instead. Status
			// values 2 to 5 each pick a badge, and any other value hides it. Errors here are
			// swallowed silently.
			case 199: {
				try {
					boolean isSuccess = json.getBoolean(ApiKeys.success);
					long followingId = json.optLong("futId");
					if (BasicProfile.isServiceTypePage(profile.getProfileType())) {
						return;
					}
					if (isSuccess && followingId == profile.getPageOwnerUtId()) {
						if (TextUtils.isEmpty(profile.getRoyalMemberImage())) {
							int vipStatus = json.optInt("vipSts");
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (vipStatus == 2) {
										vipImage.setImageResource(2131232823);
										vipImage.setVisibility(View.VISIBLE);
									} else if (vipStatus == 3) {
										vipImage.setImageResource(2131232824);
										vipImage.setVisibility(View.VISIBLE);
									} else if (vipStatus == 4) {
										vipImage.setImageResource(2131232788);
										vipImage.setVisibility(View.VISIBLE);
									} else if (vipStatus == 5) {
										vipImage.setImageResource(2131232787);
										vipImage.setVisibility(View.VISIBLE);
									} else {
										vipImage.setVisibility(View.GONE);
									}
								}
							});
						}
					}
				} catch (Exception e) {
				}
			}
			return;
			// When the user's own profile photo changes, the header reloads that profile from
			// UserHelper before refreshing the images.
			case 63:
				try
				{
					boolean isSuccess = json.getBoolean(ApiKeys.success);
					if (isSuccess && UserHelper.getInstance(activity).isMySelf(profile.getUserTableId()))
					{
						profile = UserHelper.getInstance(activity).getUserProfile();
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								updateProfileImages();
							}
						});
					}
				}
				catch (Exception e)
				{
					ShareHelper.errorLog("HeaderPage", "Json Parse Error - " + e.getMessage());
				}
				break;
			// The same refresh as 63, but for the cover image.
			case 103:
				try
				{
					boolean isSuccess = json.getBoolean(ApiKeys.success);
					if (isSuccess && UserHelper.getInstance(activity).isMySelf(profile.getUserTableId()))
					{
						profile = UserHelper.getInstance(activity).getUserProfile();
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								updateCoverImage();
							}
						});
					}
				}
				catch (Exception e)
				{
					ShareHelper.errorLog("HeaderPage", "Json Parse Error - " + e.getMessage());
				}
				break;
			// Album image list. A response without "albId" compares as "noAlbum". The shared
			// SettingsState key map is cleared before the parser fills the shared lists that
			// showPhotos is given.
			case 97: {
				try {
					boolean isSuccess = json.optBoolean(ApiKeys.success);
					if (isSuccess) {
						if (json.optString("albId", "noAlbum").equalsIgnoreCase(albumId)) {
							SettingsState.postsByKey = null;
							ProfileJsonParser.getAllImagesList(json, null, null);
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showPhotos(SettingsState.postList);
								}
							});
						}
					}
				} catch (Exception e) {
					ShareHelper.errorLog("HeaderPage", "Json Parse Error - " + e.getMessage());
				}
			}
			break;
			// Full profile details, applied only when the header shows the user's own profile.
			// After parsing, the image path, update time and image id are copied from UserHelper's
			// copy so the images match it. Unlike handleProfileJson, the block checks require the
			// key to be present. A block also deletes the cached friend profile.
			case 21:
				try
				{
					boolean isSuccess = json.getBoolean(ApiKeys.success);
					if (isSuccess && UserHelper.getInstance(activity).isMySelf(profile.getUserTableId()))
					{
						if (json.has("isufhdn"))
						{
							profile.setIsuserHidden(json.getBoolean("isufhdn"));
						}
						if (json.has("albId"))
						{
							albumId = json.getString("albId");
							RequestSender.sendAllAlbumImageListRequestWithUtid(isOtherProfile, userTableId, 0, albumId, "");
						}
						ProfileJsonParser.parseMyProfile(activity, json, profile);
						Profile myProfile = UserHelper.getInstance(activity).getUserProfile();
						profile.setImagePath(myProfile.getImagePathWithOutPrefix());
						profile.setUpdateTime(myProfile.getUpdateTime());
						profile.setProfileImageId(myProfile.getProfileImageId());
						if (profile.getProfileType() == 6)
						{
							CelebrityUserDTO dto = new CelebrityUserDTO();
							dto.setUtId(profile.getUserTableId());
							dto.setName(profile.getFullName());
							dto.setProfileImgUrl(profile.getImagePathWithOutPrefix());
							dto.setTotalVote(json.optLong("vote"));
							dto.voteByMe(json.optInt("isVoted"));
							dto.setHomeCity(json.optString("hc"));
							celebrityVote = dto;
						}
						professions = new ArrayList<>();
						ProfessionUtils.parsePageProfessions(json, professions);
						mediaDto = ProfessionUtils.getMediaDtoForAudioStreaming(json);
						ShareHelper.errorLog("HeaderPage", "Profile object: " + profile.isuserHidden() + " ");
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (json.has("bv") && json.optInt("bv") == 0)
								{
									UserHelper.getInstance(App.getContext()).deleteFriendProfileWithUtid(userTableId);
									((NewProfileRecycle) activity).showBlockDialog();
								}
								else if (json.has("mebv") && json.optInt("mebv") == 0)
								{
									UserHelper.getInstance(App.getContext()).deleteFriendProfileWithUtid(userTableId);
									((NewProfileRecycle) activity).showBlockMeDialog();
								}
								else
								{
									updateProfileImages();
									updateCoverImage();
									updateLocation();
									updateFollowers();
									updateFollowing();
									updateFollowButton();
									updateServiceUi();

									ProfessionUtils.updateProfessionText(professionText, professions);
									ProfessionUtils.setMediaPlayerData(audioPlayerHolder, mediaDto, profile);
									updateSpecialEvent();
									if (profileListener != null)
									{
										profileListener.onProfileDetailsReceived(profile);
									}

								}
							}
						});
					}
				}
				catch (Exception e)
				{
					ShareHelper.errorLog("HeaderPage", "Json Parse Error - " + e.getMessage());
				}
				break;
			// Short-details response. Professions come from the nested "userDetails" object, while
			// media comes from the top level. handleProfileJson runs on the UI thread because it
			// updates views. A non-empty royal member image then replaces the badge, loaded
			// through Glide with every result kept in the disk cache.
			case 204: {
				try {
					professions = new ArrayList<>();
					mediaDto = ProfessionUtils.getMediaDtoForAudioStreaming(json);
					ProfessionUtils.parsePageProfessions(json.optJSONObject(ApiKeys.userDetails), professions);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								handleProfileJson(json);
							} catch (JSONException e) {
								ShareHelper.printStackTrace("HeaderPage", e);
							}
							ProfessionUtils.updateProfessionText(professionText, professions);
							ProfessionUtils.setMediaPlayerData(audioPlayerHolder, mediaDto, profile);
							try {
								if (!TextUtils.isEmpty(profile.getRoyalMemberImage())) {
									DrawableTypeRequest<String> imageLoader = Glide.with(App.getContext()).load(ServerUrls.getImageServerBaseUrl() + profile.getRoyalMemberImage());
									imageLoader.dontAnimate();
									imageLoader.diskCacheStrategy(DiskCacheStrategy.ALL);
									imageLoader.into(vipImage);
									vipImage.setVisibility(View.VISIBLE);
								}
							} catch (Exception ignored) {

							}
						}
					});

				} catch (Exception e) {
					ShareHelper.errorLog("HeaderPage", "Json Parse Error - " + e.getMessage());
				}
			}
			break;
			// Follow or unfollow result. It is applied only when the page type and id match. Type
			// 1 clears the follow flag and type 2 sets it, each with a toast. Short details are
			// then fetched again so the counts are refreshed.
			case 296:
				try
				{
					if (json.has(ApiKeys.success))
					{
						boolean success = json.getBoolean(ApiKeys.success);
						int pType = json.getInt("pType");
						if (success && pType == profile.getProfileType() && json.has("utId"))
						{
							long utId = json.getLong("utId");
							final int subscribeType = json.getInt("subscType");
							if (profile.getUserTableId() == utId)
							{
								activity.runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										if (subscribeType == 1)
										{
											profile.setFollowerFlag(false);
											Toast.makeText(activity, activity.getResources().getString(R.string.unfollow_successful), Toast.LENGTH_SHORT).show();
										}
										if (subscribeType == 2)
										{
											profile.setFollowerFlag(true);
											Toast.makeText(activity, activity.getResources().getString(R.string.follow_successful), Toast.LENGTH_SHORT).show();
										}
										updateFollowButton();
										RequestSender.newsPortalShortDetailsRequest(userTableId, profileType, 0L);
									}
								});
							}
						}
					}
				}
				catch (Exception e)
				{
					ShareHelper.errorLog("HeaderPage", "Json Parse Error - " + e.getMessage());
				}
				break;
			// Follow state and follower count pushed for this profile. Unfollowing a type 5 page
			// also clears the volunteer flag, since follow is false in that branch.
			case 1063: {
				try {
					if (json.optBoolean(ApiKeys.success) && profile != null && json.getLong("utId") == profile.getUserTableId()) {
						boolean follow = json.optBoolean("follow");
						long flrc = json.optLong("flrc");
						profile.setFollowerFlag(follow);
						profile.setFollowerCount(flrc);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updateFollowers();
								updateFollowButton();
								if (!follow) {
									if (profile.getProfileType() == 5) {
										profile.setVolunteer(follow);
										updateVolunteerUi();
									}
								}
							}
						});
					}
				} catch (Exception e) {
					ShareHelper.errorLog("HeaderPage", "Json Parse Error - " + e.getMessage());
				}
			}
			break;
			// Vote result. The local userTableId hides the field, so the field is read through
			// this. On failure, a message taken from "msg", or else from "mg", is shown only while
			// the header is not paused.
			case 2048:
				try
				{
					final boolean success = json.getBoolean(ApiKeys.success);
					if (success)
					{
						final long userTableId = json.getLong("utId");
						final long vote = json.getLong("vote");
						final int isVoted = json.getInt("isVoted");
						if (celebrityVote != null && userTableId == this.userTableId)
						{
							activity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									celebrityVote.setTotalVote(vote);
									celebrityVote.voteByMe(isVoted);
									updateSpecialEvent();
								}
							});
						}
					}
					else
					{
						final long userTableId = json.getLong("utId");
						final String message = json.optString("msg", json.optString("mg", ""));
						if (!TextUtils.isEmpty(message) && !this.isPaused && userTableId == this.userTableId)
						{
							activity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									ShareHelper.toastShort(activity, message);
								}
							});
						}
					}
				}
				catch (Exception e)
				{
					ShareHelper.errorLog("HeaderPage", "Json Parse Error - " + e.getMessage());
				}
				break;
			// Block list change. Each matching id stores the block value, and a value of 0
			// triggers a short-details request so that handleProfileJson can show the block
			// dialog.
			case 243:
				try
				{
					boolean success = json.optBoolean(ApiKeys.success);
					if (success)
					{
						int bv = json.getInt("bv");
						JSONArray idList = json.getJSONArray("idList");
						for (int i = 0; i < idList.length(); i++)
						{
							long utId = idList.getLong(i);
							if (utId == userTableId)
							{
								profile.setBlockValue(bv);
								if (bv == 0)
								{
									RequestSender.newsPortalShortDetailsRequest(userTableId, profileType, 0L);
								}
							}
						}
					}
				}
				catch (Exception e)
				{
					ShareHelper.errorLog("HeaderPage", "Json Parse Error - " + e.getMessage());
				}
				break;
			// Volunteer join or leave result for this donation page. Joining while not following
			// also marks the page as followed and adds one to the count locally, for example 10
			// becomes 11. Failure messages follow the same pause rule as 2048.
			case 2074:
				try
				{
					boolean success = json.getBoolean(ApiKeys.success);
					final long dnPageId = json.getLong("dnPgId");
					if (success)
					{
						if (profile != null && dnPageId == userTableId)
						{
							final boolean isVolunteer = json.getBoolean("isVlntr");
							activity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									profile.setVolunteer(isVolunteer);
									updateVolunteerUi();
									if (isVolunteer && !profile.isFollowing())
									{
										profile.setFollowerFlag(isVolunteer);
										profile.setFollowerCount(profile.getFollowerCount() + 1);
										updateFollowers();
										updateFollowButton();
									}
								}
							});
						}
					}
					else
					{
						final String messege = json.optString("mg", "");
						if (!TextUtils.isEmpty(messege) && !isPaused && dnPageId == userTableId)
						{
							activity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									ShareHelper.toastShort(activity, messege);
								}
							});
						}
					}
				}
				catch (Exception e)
				{
					ShareHelper.errorLog("HeaderPage", "Json Parse Error - " + e.getMessage());
				}
				break;
			// Only logged. No header state changes.
			case 2094:
				try
				{
					boolean success = json.getBoolean(ApiKeys.success);
					if (success)
					{
						ShareHelper.debugLog("HeaderPage", json.toString());
					}
				}
				catch (Exception e)
				{
					ShareHelper.errorLog("HeaderPage", "Json Parse Error - " + e.getMessage());
				}
				break;
			// Updates only the hidden flag of the shown profile, matched by id.
			case 203:
				try
				{
					boolean success = json.getBoolean(ApiKeys.success);
					if (success)
					{
						long utId = json.getLong("utId");
						boolean isUserHidden = json.getBoolean(ApiKeys.hideId);
						if (profile != null && utId == profile.getUserTableId())
						{
							profile.setIsuserHidden(isUserHidden);
						}

					}
				}
				catch (Exception e)
				{
					ShareHelper.errorLog("HeaderPage", "Json Parse Error - " + e.getMessage());
				}
				break;
			// Only the first lottery in the list is kept. These values feed the purchase and prize
			// buttons, and they stop updateServiceUi from asking again once both ids are non-zero.
			case 3201:
				try
				{
					if (json.getBoolean(ApiKeys.success))
					{
						ArrayList<Lottery> lotteryList = LotteryUtils.parseLotteryDTOArray(json, null);
						if (lotteryList.size() > 0)
						{
							lotteryId = lotteryList.get(0).getLotteryId();
							eventType = lotteryList.get(0).getEventType();
							packageId = lotteryList.get(0).getPackageId();
							eventType = lotteryList.get(0).getEventType();
						}
					}
				}
				catch (Exception e)
				{
					ShareHelper.errorLog("HeaderPage", "Json Parse Error - " + e.getMessage());
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume()
	{
		PacketQueueProcessor.getInstance().addActionReceiveListener(this.colorCodes, this);
		if (isPaused && !isOtherProfile)
		{
			RequestSender.sendProfileRequest(userTableId, false);
		}
		isPaused = false;
	}

	/**
	 * Lets the host supply the package. While it or the lottery id is 0, a type 40 page keeps
	 * asking for the lottery list.
	 */
	public void setPackageId(long packageId)
	{
		this.packageId = packageId;
	}

	public void setLotteryId(long lotteryId)
	{
		this.lotteryId = lotteryId;
	}

	/**
	 * Passed to the purchase and prize screens. 3201 packets overwrite it.
	 */
	public void setEventType(int eventType)
	{
		this.eventType = eventType;
	}

}
