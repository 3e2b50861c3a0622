/*
 * Collects static helpers for inviting contacts and sharing the user's id. SHAREONMEDIA dispatches
 * on a SHARE_* code to a Facebook app invite or link share, a Twitter login, an SMS, an email
 * chooser or a plain-text chooser. Each of the text branches builds its message from string
 * resources formatted with the current user's profile from UserHelper. The Facebook dialogs report
 * back through the shared AppUtils.facebookCallbackManager, so the hosting activity must pass its
 * onActivityResult to it, as WelcomeActivity does. The rest is loose utility: image decoding and
 * path lookup, dp conversion, toasts, URL encoding, referrer links, and public static flags and
 * caches that other code reads and writes.
 */
package com.lantazo.ring;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.ui.ShareMarker;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AndroidAppUtils;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.NetworkUtils;
import app.friends.UserHelper;
import actions.ResendPacket;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ShareHelper {
	public static boolean isBusy;
	public static boolean sharingEnabled = true;
	public static int shareTypeContacts = 1;
	public static int shareTypeCopyLink = 3;
	public static boolean pendingShare;
	public static int shareTypeSystem = 1;
	public static String lastShareText;

	public static int shareTypeMessenger = 7;

	/**
	 * Thread-safe map from string key to ResendPacket, public so other code can add and remove
	 * entries concurrently.
	 */
	public static ConcurrentHashMap<String, ResendPacket> pendingRequests = new ConcurrentHashMap<String, ResendPacket>();

	private static boolean debugOn = false;

	public static int shareTypeOther = 8;
	
	public static void debugLog(String tag, String msg) {
	}

	public static void errorLog(String string, String string2) {
	}

	public static void infoLog(String msg) {
	}

	public static void infoLog(String tag, String msg) {
	}

	public static void jsonLog(String tag, String extras, JSONObject jObj) {
	}

	public static int thumbWidth = 480;

	public static int thumbHeight = 450;

	public static String GENERIC_CHANNEL = "1";

	/**
	 * Dispatches on which by comparing it against the SHARE_* codes; a value matching none of them
	 * does nothing. command is read only by the SMS branch, where it is either GENERIC_CHANNEL or
	 * a phone number.
	 */
	public static void SHAREONMEDIA(final Activity activity, ShareMarker shareMarker,
									int which, String command) {

		if (which == SHARE_FACEBOOK) {
			String AppInvitationLink = activity.getResources().getString(
					R.string.fb_invite_app_uri);
			String AppInvitationPreviewImg = activity.getResources().getString(
					R.string.fb_invite_img_preview);

			// The callback manager is created once and then shared; the callbacks registered below
			// run only if the hosting activity passes its onActivityResult to this manager.
			if (AppUtils.facebookCallbackManager == null) {
				AppUtils.facebookCallbackManager = CallbackManager.Factory.create();
			}
			// When the app-invite dialog cannot be shown, the else branch falls back to a link
			// share of the download URL, with the user's id placed in the description.
			if (AppInviteDialog.canShow()) {

				AppInviteContent content = new AppInviteContent.Builder()
						.setApplinkUrl(AppInvitationLink)
						.setPreviewImageUrl(AppInvitationPreviewImg)
						.build();
				AppInviteDialog appInviteDialog = new AppInviteDialog(
						activity);

				appInviteDialog.registerCallback(AppUtils.facebookCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {
					@Override
					public void onCancel() {
						Toast.makeText(activity, "Invite Canceled", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onError(FacebookException error) {
						Toast.makeText(activity, "Invite Unsuccessful", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(AppInviteDialog.Result result) {
						Toast.makeText(activity, "Invitation Sent",
								Toast.LENGTH_SHORT).show();

					}
				});
				appInviteDialog.show(content);
			} else {

				final ShareDialog shareDialog = new ShareDialog(activity);
                shareDialog.registerCallback(AppUtils.facebookCallbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onCancel() {
						Toast.makeText(activity, "Share Canceled", Toast.LENGTH_SHORT).show();
                    }

                    @Override
					public void onError(FacebookException error) {
						Toast.makeText(activity, "Share Unsuccessful", Toast.LENGTH_SHORT).show();
                    }

                    @Override
					public void onSuccess(Sharer.Result result) {
                        Toast.makeText(activity, "Shared", Toast.LENGTH_SHORT).show();

                    }
                });
				// fb_text is a format string whose single argument is the user's id without
				// profile formatting.
				final String sharedText = String.format(activity.getResources().getString(R.string.fb_text),
						Profile.getNonProfileFormatedUid(UserHelper.getInstance(activity).getUserProfile().getUserIdentity()));

				ShareLinkContent linkContent = new ShareLinkContent.Builder()
						.setContentTitle(
								activity.getResources().getString(
										R.string.fb_share_title))
						.setContentDescription(sharedText + "")
						.setContentUrl(Uri.parse(activity.getResources().getString(
										R.string.fb_share_ringid_url)))
						.build();
				shareDialog.show(linkContent);

			}

		} else if (which == SHARE_TWITTER) {
			// Only this branch checks connectivity first; with no network it shows a toast and
			// returns before any login manager is created.
			if (!NetworkUtils.isConnectedToInternet(activity)) {
				AppUtils.checkNetworkToast(activity);
				return;
			} else {
				TwitterLoginManager mTwitterLoginManager = new TwitterLoginManager(
						activity,
						activity);
				mTwitterLoginManager.loginToTwitter();
			}
		} else if (which == SHARE_SMS) {
			sendInviteSms(activity, command);

		} else if (which == SHARE_EMAIL) {
			ShareWithEmail(activity);
		} else if (which == SHARE_MORE) {
			shareInviteText(activity);
		}
	}

	/**
	 * Sends plain text through a system chooser, so any app accepting ACTION_SEND text/plain can
	 * be picked; mail_text takes the first name and then the user id.
	 */
	private static void shareInviteText(Activity activity) {

		String mailText = String
				.format(activity.getResources().getString(R.string.mail_text),
						UserHelper.getInstance(activity).getUserProfile().getFirstName(),
						Profile.getNonProfileFormatedUid(UserHelper.getInstance(activity).getUserProfile().getUserIdentity()));
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Your invitation to join Talkspot!");
		sendIntent.putExtra(Intent.EXTRA_TEXT, mailText);
		activity.startActivity(Intent.createChooser(sendIntent, "Invite Friends to Talkspot using"));
	}

	/**
	 * Codes for SHAREONMEDIA's which argument; they are mutable public ints, so SHAREONMEDIA
	 * compares against whatever values they hold when it runs.
	 */
	public static int SHARE_FACEBOOK = 1, SHARE_TWITTER = 2, SHARE_EMAIL = 3,
			SHARE_SMS = 4, SHARE_MORE = 5;

	/**
	 * ACTION_SENDTO with a bare mailto: URI limits the chooser to mail apps. The recipient array
	 * is empty so the user fills it in, while the body reuses the same mail_text as
	 * shareInviteText.
	 */
	public static void ShareWithEmail(Activity activity) {

		Resources resources = activity.getResources();
		String mailText = String.format(resources.getString(R.string.mail_text),
				UserHelper.getInstance(activity).getUserProfile().getFirstName(),
				Profile.getNonProfileFormatedUid(UserHelper.getInstance(activity).getUserProfile().getUserIdentity()));
		String mailSubject = resources.getString(R.string.mail_subject);
		Intent email = new Intent(Intent.ACTION_SENDTO);
		email.setData(Uri.parse("mailto:"));
		email.putExtra(Intent.EXTRA_EMAIL, new String[] {});
		email.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
		email.putExtra(Intent.EXTRA_TEXT, mailText);
		activity.startActivity(Intent.createChooser(email, "Invite Friends to Talkspot using"));
	}

	public static boolean isTwitterShared = false, isFacebookShared = false,
			isEmailSent = false, isSmsSent = false, isAppInvited = false;

	public static boolean isRetrying = false;

	/**
	 * Circle list flags read by GroupListFragment when it resumes: a refresh of the shown list is
	 * wanted, and the list was updated.
	 */
	public static boolean groupListRefreshNeeded = false, groupListUpdated = false;

	public static long lastShareTime = 0;

	/**
	 * command must be non-null because equals is called on it. When it equals GENERIC_CHANNEL the
	 * text goes out through ACTION_SEND; any other value is used as the recipient of an smsto:
	 * URI.
	 */
	private static void sendInviteSms(Activity activity,
			String command) {
		activity.getResources();
		
		String mailText = generateInviteMsg();
		if (command.equals(GENERIC_CHANNEL)) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
			shareIntent.putExtra(Intent.EXTRA_TEXT, mailText);
			List<ResolveInfo> shareActivities = activity.getPackageManager()
					.queryIntentActivities(shareIntent, 0);
			// Pins the intent to a resolved app whose package name contains mms. When several
			// match, the last in the resolver's list wins; when none match, the intent stays open
			// to the system's choice.
			for (ResolveInfo resInfo : shareActivities) {
				if (resInfo.activityInfo.packageName.toLowerCase().contains(
						"mms")) {
					shareIntent.setPackage(resInfo.activityInfo.packageName);
				}
			}
			// Started directly rather than through a chooser, so a pinned package opens without
			// the user being asked.
			activity.startActivity(shareIntent);
		} else {
			Uri uri = Uri.parse("smsto:" + command);
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			// sms_body pre-fills the message text in messaging apps that read this extra.
			it.putExtra("sms_body", mailText);
			List<ResolveInfo> shareActivities = activity.getPackageManager()
					.queryIntentActivities(it, 0);
			for (ResolveInfo resInfo : shareActivities) {
				if (resInfo.activityInfo.packageName.toLowerCase().contains(
						"mms")) {
					it.setPackage(resInfo.activityInfo.packageName);
				}
			}
			activity.startActivity(it);

		}
	}

	/**
	 * Decodes in two passes: the first reads only the dimensions, and the second decodes with the
	 * power-of-two inSampleSize worked out from them. Any Throwable, out-of-memory included, is
	 * caught and turned into a null return.
	 */
	public static Bitmap decodeFile(String filePath) {

		try {

			BitmapFactory.Options o = new BitmapFactory.Options();

			o.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(filePath, o);

			final int REQUIRED_SIZE = 512;

			int scale = 1;

			// Doubles scale while halving once more would keep both sides at 512 or above. For
			// example, 2048x1536 gives scale 2: 2048/2/2 is 512, but 1536/2/2 is 384, so the
			// bitmap comes out near 1024x768. A file that cannot be decoded leaves outWidth at -1,
			// so the loop stops at scale 1.
			while (true) {

				if (o.outWidth / scale / 2 < REQUIRED_SIZE

				|| o.outHeight / scale / 2 < REQUIRED_SIZE) {

					break;

				}

				scale *= 2;

			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();

			o2.inSampleSize = scale;

			return BitmapFactory.decodeFile(filePath, o2);

		} catch (Throwable e) {

			e.printStackTrace();

			return null;

		}
	}

	public static int ALL_FLAGS_MASK = 0xFFFF;

	public static ArrayList<Boolean> pendingFlags = new ArrayList<Boolean>();

	public static void printStackTrace(String tag, Error e) {
	}

	public static void printStackTrace(String tag, Exception e) {
	}

	/**
	 * Multiplies by the display density and rounds to the nearest int: 16dp at density 2.0 is
	 * 32px, and 15dp at 1.5 is 22.5, which rounds to 23.
	 */
	public static int dpToPx(Context c, int dp) {
		float scale = c.getResources().getDisplayMetrics().density;
		return Math.round(dp * scale);
	}
	
	/**
	 * Appends a referrer query carrying the user id without spaces to the URL from
	 * fb_share_ringid_url; any exception while reading the profile or resources yields the empty
	 * string.
	 */
	public static String generateDownloadLink(){
		String inviteMessage = "";
		try {
			inviteMessage = App.getContext().getResources().getString(R.string.fb_share_ringid_url) + "?referrer=" + Profile.getNonProfileFormatedUidWithOutSpace((UserHelper.getInstance(AndroidAppUtils.getActivity()).getUserProfile().getUserIdentity()));
		} catch (Exception e) {
		
		}
			return inviteMessage;

	}
	/**
	 * Replaces every %1s in message with the download link, so "Get it: %1s" becomes the text
	 * followed by the URL and its referrer. On failure the message comes back unchanged, and a
	 * null message comes back as null.
	 */
	public static String generateDynamicInviteMsg(String message) {
		try {
			message = message.replaceAll("%1s", generateDownloadLink());
		} catch (Exception ignored) {
		}
		return message;
	}
	/**
	 * Formats sms_text with the user id and then appends ?referrer= and the id again, so the
	 * referrer attaches to whatever the formatted text ends with; an exception leaves the empty
	 * string.
	 */
	public static String generateInviteMsg() {
		String inviteMessage = "";
		try {
			String userUId = Profile.getNonProfileFormatedUidWithOutSpace((UserHelper.getInstance(AndroidAppUtils.getActivity()).getUserProfile().getUserIdentity()));
			String smsText = App.getContext().getResources().getString(R.string.sms_text);
			inviteMessage = String.format(smsText, userUId) + "?referrer=" + userUId;

		} catch (Exception ignored) {
		}
		return inviteMessage;
	}

	/**
	 * Reads the package name stored under pref_app_update_url, falling back to the built-in
	 * package name when the preference is unset; getVersionURL sends it as the p parameter.
	 */
	public static String getDynamicPackageName() {
		return PrefsManager.getString("pref_app_update_url", "com.lantazo.ringagent");
	}

	/**
	 * Resolves a content URI to a file path in two queries. The first row's first column is taken
	 * as a document id and cut after its last colon, so image:42 becomes 42. That id is then
	 * looked up by _ID in the external images table, and its DATA column is returned. Both queries
	 * must return at least one row.
	 */
	public static String getImagePath(Uri uri, Context context) {
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

		cursor.moveToFirst();
		String document_id = cursor.getString(0);
		document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
		cursor.close();

		cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID
						+ " = ? ", new String[]{document_id}, null);

		String path;
		try {
			cursor.moveToFirst();
			path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			Uri.parse(path);
		} finally {
			cursor.close();
		}

		return path;
	}

	public static ConcurrentHashMap<Long, ConcurrentHashMap<Integer, byte[]>> chunkCache = new ConcurrentHashMap<Long, ConcurrentHashMap<Integer, byte[]>>();

	public static final Uri LOGIN_PROVIDER_URI = Uri.parse("content://com.lantazo.ring.LogInDataProvider");

	public static final Uri LIVE_USER_PROVIDER_URI = Uri.parse("content://com.lantazo.live.UserDataProvider");

	/**
	 * Appends pf=2, v set to the installed versionName, appid=8 and p set to the dynamic package
	 * name. If the package lookup fails, the base URL ending in pf= is returned as is.
	 */
	public static String getVersionURL(Context ctx) {

		String url = "https://media.messenger.example/index.php?c=version&pf=";
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			url += "2&v=" + info.versionName + "&appid=8&p=" + ShareHelper.getDynamicPackageName();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return url;
	}

	public static boolean isDebugOn() {
		return debugOn;
	}

	public static void toastLong(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void toastShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Encodes value as UTF-8 form data, so "a b&c" becomes "a+b%26c". If the encoding were
	 * unsupported, the raw value is returned instead; tag is only passed on to printStackTrace.
	 */
	public static String urlEncode(String tag, String value) {
		String encodedUsernameString = "";

		try {

			encodedUsernameString = URLEncoder.encode(value, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			printStackTrace(tag, e);
			encodedUsernameString = value;
		}
		return encodedUsernameString;
	}
}
