/*
 * Profile-view helpers: Glide loads that show initials or a colored label until the picture
 * arrives, and initials taken from a full name. It also has a one-day expiry check around a stored
 * contact-sync time, and confirmation dialogs that send unfollow requests when the user confirms.
 * storeSyncTime and isOffsetExpired share the preference key phone_contact_sync_time through
 * PrefsManager. The short unfollow overloads forward to their full forms with a zero hashtag id or
 * sub service type.
 */
package com.lantazo.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.friends.RequestSender;
import app.live.request.LiveStreamRequests;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.signature.StringSignature;
import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileMenuHelper;
import com.lantazo.ringagent.R;
import com.lantazo.widgets.ProfileImageView;
import com.lantazo.widgets.RectProfileImageView;

import java.util.ArrayList;

public class ProfileImageUtils {

	/**
	 * Takes the uppercased first letter of at most the first two space-separated words, so "alpha
	 * beta gamma" gives "AB". Empty tokens from repeated spaces are skipped but still count toward
	 * the two, so "  alpha" gives ""; null also gives "".
	 */
	public static String getFirstChOfAllFullName(String fullname) {
		String firstChWithspace = "";

		if (fullname != null) {
			String[] fullNameArr = fullname.split(" ");
			int arrSize = fullNameArr.length;

			if (arrSize > 2)
				arrSize = 2;

			for (int i = 0; i < arrSize; i++) {

				if (fullNameArr[i].length() > 0)
					firstChWithspace += Character.toUpperCase(fullNameArr[i].charAt(0));
			}

		}
		return firstChWithspace;
	}

	/**
	 * Formatting is left entirely to ProfileMenuHelper.formatNumber.
	 */
	public static String getFormatedCount(long count) {
		return ProfileMenuHelper.formatNumber(count);
	}
	
	/**
	 * 86400000 ms is 24 hours. With no stored time the default 0 makes delta the whole current
	 * epoch time, so the check stays true until storeSyncTime has run.
	 */
	public static boolean isOffsetExpired(Context context) {
		long syncTime = PrefsManager.getLong("phone_contact_sync_time", 0);

		long delta = System.currentTimeMillis() - syncTime;

		// older than one day
		return delta > 86400000L;
	}

	/**
	 * The target shows the name's initials in colorIndex while loading and again if loading fails,
	 * then replaces them with the current frame of the loaded drawable.
	 */
	public static void setImageFromProfile(RequestManager requestManager, final ProfileImageView singleImage,
			String imageUrl, final String fName, final int colorIndex, long stamp) {
		ViewTarget<ProfileImageView, GlideDrawable> target = new ViewTarget<ProfileImageView, GlideDrawable>(singleImage) {

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				String txt = getFirstChOfAllFullName(fName);
				singleImage.setColorWithName(txt, colorIndex);
			}

			@Override
			public void onLoadStarted(Drawable placeholder) {
				String txt = getFirstChOfAllFullName(fName);
				singleImage.setColorWithName(txt, colorIndex);
			}

			@Override
			public void onResourceReady(GlideDrawable animatedImages,
					GlideAnimation<? super GlideDrawable> glideAnimation) {

				singleImage.setImage(animatedImages.getCurrent());
			}
		};

		// A null URL becomes an empty string, so Glide always receives a non-null model.
		if (TextUtils.isEmpty(imageUrl)) imageUrl = "";

		DrawableRequestBuilder<String> builder = requestManager.load(imageUrl);
		// The stamp becomes part of the cache key, so a new stamp forces a fresh load for the same
		// URL and an unchanged stamp reuses the cache; DiskCacheStrategy.ALL stores both the
		// source and the transformed image.
		builder.signature(new StringSignature(""+stamp));
		builder.diskCacheStrategy(DiskCacheStrategy.ALL);
		builder.into(target);
	}

	/**
	 * Same flow as the stamped setImageFromProfile, for the rectangular view type.
	 */
	public static void setRectImageFromProfile(RequestManager requestManager, final RectProfileImageView singleImage,
			String imageUrl, final String fName, final int colorIndex, long stamp) {
		ViewTarget<RectProfileImageView, GlideDrawable> target = new ViewTarget<RectProfileImageView, GlideDrawable>(singleImage) {

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				String txt = getFirstChOfAllFullName(fName);
				singleImage.setColorWithName(txt, colorIndex);
			}

			@Override
			public void onLoadStarted(Drawable placeholder) {
				String txt = getFirstChOfAllFullName(fName);
				singleImage.setColorWithName(txt, colorIndex);
			}

			@Override
			public void onResourceReady(GlideDrawable animatedImages,
					GlideAnimation<? super GlideDrawable> glideAnimation) {

				singleImage.setImage(animatedImages.getCurrent());
			}
		};

		if (TextUtils.isEmpty(imageUrl)) imageUrl = "";

		DrawableRequestBuilder<String> builder = requestManager.load(imageUrl);
		builder.signature(new StringSignature(""+stamp));
		builder.diskCacheStrategy(DiskCacheStrategy.ALL);
		builder.into(target);
	}

	/**
	 * Shows colorText rather than initials while loading and on failure; the count string itself
	 * is the model passed to Glide, with null or empty replaced by an empty string.
	 */
	public static void showCountWithProfileImage(RequestManager requestManager, final ProfileImageView singleImage,
			final String count, final String colorText, final int colorIndex, long stamp) {
		ViewTarget<ProfileImageView, GlideDrawable> target = new ViewTarget<ProfileImageView, GlideDrawable>(singleImage) {

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				singleImage.setColorWithName(colorText, colorIndex);
			}

			@Override
			public void onLoadStarted(Drawable placeholder) {
				singleImage.setColorWithName(colorText, colorIndex);
			}

			@Override
			public void onResourceReady(GlideDrawable animatedImages,
					GlideAnimation<? super GlideDrawable> glideAnimation) {

				singleImage.setImage(animatedImages.getCurrent());
			}
		};

		DrawableRequestBuilder<String> builder = requestManager.load(TextUtils.isEmpty(count) ? "" : count);
		builder.signature(new StringSignature(""+stamp));
		builder.diskCacheStrategy(DiskCacheStrategy.ALL);
		builder.into(target);
	}

	/**
	 * Forwards with hashTagId 0.
	 */
	public static void showUnfollowDialogForCelebrity(final Activity activity,
			final long celebrityUtId, final String celebrityName) {
		showUnfollowDialogForCelebrity(activity, celebrityUtId, celebrityName, 0);
	}

	/**
	 * Forwards with hashTagId 0.
	 */
	public static void showUnfollowDialogForGeneral(final Activity activity, final long utId,
			final String name, final int serviceType) {
		showUnfollowDialogForGeneral(activity, utId, name, serviceType, 0);
	}

	/**
	 * Forwards with subServiceType 0 and returns the dialog that the full form builds.
	 */
	public static Dialog showUnfollowDialogForNewsAndMusicPage(final String fromFreg,
			final Activity activity, String portalName, final long pageId, final int serviceType) {
		return showUnfollowDialogForNewsAndMusicPage(fromFreg, activity, portalName, pageId, serviceType,
				0);
	}

	/**
	 * Records the current time under the key that isOffsetExpired reads, which restarts its
	 * 24-hour window.
	 */
	public static void storeSyncTime(Context context) {
		PrefsManager.putLong("phone_contact_sync_time", System.currentTimeMillis());
	}

	/**
	 * Only yes sends FOLLOW_UNFOLLOW_CELEBRITY, with false as its first argument; cancel does
	 * nothing. Any exception while building or showing the dialog is printed and swallowed, so the
	 * caller gets no signal.
	 */
	public static void showUnfollowDialogForCelebrity(final Activity activity,
			final long utId, final String celebrityName, final long hashTagId) {
		try {

			View.OnClickListener noListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			};

			View.OnClickListener yesListener = new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					RequestSender.FOLLOW_UNFOLLOW_CELEBRITY(false, utId, hashTagId);


				}
			};

			String msg = String.format(activity.getResources().getString(R.string.unfollow_celebrity),
					celebrityName);
			DialogUtils.showDialogWithDoubleBtn(activity,
					activity.getResources().getString(R.string.unfollow), msg,
					activity.getResources().getString(R.string.yes),
					activity.getResources().getString(R.string.cancel), yesListener, noListener, true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showUnfollowDialogForGeneral(final Activity activity, final long utId,
			final String name, final int serviceType, final long hashTagId) {
		try {
			String title = activity.getString(R.string.unfollow);

			String message = activity.getString(R.string.unfollow_user, name);

			// Service type 5 uses the donation-page message instead of the user message.
			if (serviceType == 5) {
				message = activity.getString(R.string.unfollow_donation_page, name);
			}

			View.OnClickListener yesListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Connectivity is checked when yes is tapped, not when the dialog opens; an
					// offline tap only shows a toast and sends nothing.
					if (NetworkUtils.isConnectedToInternet(activity)) {

						// Non-page service types go through LiveStreamRequests; page types go
						// through the news-portal category request with a null category list.
						if (!BasicProfile.isServiceTypePage(serviceType)) {
							LiveStreamRequests.sendFollowUnFollowRequest(false, utId, hashTagId);
						} else {
							RequestSender.sendNewsportalFollowCatagoryIds(
									"ContactUtility", null, (ArrayList<String>) null, utId,
									1, serviceType, hashTagId);
						}

					} else {
						ShareHelper.toastShort(activity, activity.getString(R.string.connect_internet));
					}
				}
			};

			View.OnClickListener noListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			};

			DialogUtils.showDialogWithDoubleBtn(activity, title, message,
					activity.getResources().getString(R.string.yes),
					activity.getResources().getString(R.string.no), yesListener, noListener, false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Not wrapped in try/catch like the other dialogs, so exceptions reach the caller; it returns
	 * the Dialog created by DialogUtils.
	 */
	public static Dialog showUnfollowDialogForNewsAndMusicPage(final String fromFreg,
			final Activity activity, String portalName, final long pageId, final int serviceType,
			final long subServiceType) {
		Dialog dialog;

		String msg = String.format(activity.getResources().getString(R.string.unfollow_portal),
				portalName);

		new AlertDialog.Builder(activity).setTitle(activity.getResources().getString(R.string.unfollow));

		View.OnClickListener noListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		};

		View.OnClickListener yesListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Yes sends the page subscription request with false and the given sub service
				// type.
				RequestSender.sendPageSubWithCategory(fromFreg, (ArrayList<String>) null, (ArrayList<String>) null, pageId,
						1, serviceType, false, subServiceType);
			}
		};

		dialog = DialogUtils.showDialogWithDoubleBtn(activity,
				activity.getResources().getString(R.string.unfollow), msg,
				activity.getResources().getString(R.string.yes),
				activity.getResources().getString(R.string.cancel), yesListener, noListener, true);

		return dialog;
	}

	/**
	 * Overload without a stamp: no signature is set, so the cache key depends on the URL alone,
	 * and RESULT disk caching stores only the transformed image.
	 */
	public static void setImageFromProfile(RequestManager requestManager, final ProfileImageView singleImage,
			String imageUrl, final String fName, final int colorIndex) {
		ViewTarget<ProfileImageView, GlideDrawable> target = new ViewTarget<ProfileImageView, GlideDrawable>(singleImage) {
			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				String txt = getFirstChOfAllFullName(fName);
				singleImage.setColorWithName(txt, colorIndex);
			}

			@Override
			public void onLoadStarted(Drawable placeholder) {
				String txt = getFirstChOfAllFullName(fName);
				singleImage.setColorWithName(txt, colorIndex);
			}

			@Override
			public void onResourceReady(GlideDrawable animatedImages,
					GlideAnimation<? super GlideDrawable> glideAnimation) {
				singleImage.setImage(animatedImages.getCurrent());
			}
		};
		if (TextUtils.isEmpty(imageUrl)) imageUrl = "";

		DrawableRequestBuilder<String> request = requestManager.load(imageUrl);
		request.diskCacheStrategy(DiskCacheStrategy.RESULT);
		request.crossFade();
		request.into(target);
	}
}
