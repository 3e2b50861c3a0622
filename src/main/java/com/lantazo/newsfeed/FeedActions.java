/*
 * Static helpers that newsfeed screens call to draw posts and act on them. They build bold,
 * clickable spans for names, tags, places, albums and counts, and route profile taps by profile
 * type and the current FeedTargetIds context. They show the post, media and image option sheets,
 * whose item visibility depends on ownership, wall type and feed type. They save images to the
 * gallery on an AsyncTask. A nested ViewPager adapter shows full-screen images. Spans capture the
 * Activity and model objects when they are built, and delete and hide requests go through a
 * confirmation dialog before RequestSender is called.
 */
package com.lantazo.newsfeed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.customview.firework.FireWorksView;
import com.lantazo.customview.utils.TextViewUtils;
import com.lantazo.downloader.DownloadManager;
import com.lantazo.messenger.bottomsheet.BottomSheet;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.edithistory.EditHistoryActivity;
import com.lantazo.newsfeed.helper.AlbumDTO2;
import com.lantazo.newsfeed.helper.FeedMultiAutoCompleteTextView;
import com.lantazo.newsfeed.helper.FeedTargetIds;
import com.lantazo.newsfeed.helper.FriendTagInfo;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.helper.NamedLocation;
import com.lantazo.newsfeed.helper.StatusAndTaggedFriendsDto;
import com.lantazo.newsfeed.likecomment.LikeFragment;
import com.lantazo.newsfeed.likecomment.RingCommentFragment;
import com.lantazo.newsfeed.media.MediaAlbumListener;
import com.lantazo.newsfeed.media.view.MediaAudioItemListActivity;
import com.lantazo.messenger.customview.TouchImageView;
import com.lantazo.ring.App;
import com.lantazo.ring.ImageUtils;
import com.lantazo.ring.MyVideoListActivity;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.AlbumGridActivity;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ring.ui.group.GroupMainActivity;
import com.lantazo.ring.videoplayer.MediaRequests;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.AlbumDTO;
import com.lantazo.ringme.FriendsDatabaseFacade;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.LongPressLinkMovementMethod;
import com.lantazo.utils.MediaHelper;
import com.lantazo.utils.MediaPlayerUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.StreamUtils;
import com.lantazo.widgets.ProfileImageView;

import app.chat.ChatUtils;
import app.emoticon.EmoticonHelper;
import app.friends.RequestSender;
import app.friends.UserHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * Holds only static members and nested classes, so every helper takes the Activity or Context it
 * works on as an argument.
 */
public class FeedActions {
    /**
     * One suffix per power of a thousand. coolFormat indexes it with its iteration count, so index
     * 0 gives K and each recursion step moves one letter on. The array covers four steps, so
     * inputs must stay below a thousand trillion.
     */
    private static char[] SUFFIXES = new char[]{'K', 'M', 'B', 'T'};

    /**
     * Shortens a count to one decimal with a magnitude suffix. Values under 1000 are cut to int
     * and returned bare. Otherwise the value is cut to whole hundreds and divided by 1000: 1567
     * gives 15 hundreds, so d = 1.5, printed as 1.5K. 2000 gives d = 2.0, whose tenths digit is
     * zero, so it prints 2K. From 99.9 up the decimal is dropped, so 150500 gives 150K. If d is
     * still 1000 or more the method recurses with iteration + 1, e.g. 1234567 becomes 1234.5 and
     * then 1.2M. Callers start at iteration 0.
     */
    public static String coolFormat(double n, int iteration) {
        if (n < 1000) {
            return "" + ((int) n);
        }
        // The long division by 100 drops tens and units before scaling, so the result is
        // truncated, not rounded: 1999 gives 19 hundreds and prints 1.9K, not 2.0K.
        double d = (((long) n) / 100) / 10.0;
        // True when the tenths digit is zero, which selects the integer form below.
        boolean dec = d * 10 % 10 == 0;
        // The int cast and integer division in the first inner branch drop the fraction. The
        // second branch keeps Java's default double text, such as 1.5.
        return (d < 1000 ?
                ((d > 99.9 || dec ?
                        ("" + ((int) (d * 10)) / 10) :
                        "" + d) + "" + SUFFIXES[iteration])
                : coolFormat(d, iteration + 1));
    }

    /**
     * Unlike coolFormat, values up to and including 1000 are not shortened and keep the double's
     * default text: 12.5 gives 12.5 and 1000 gives 1000.0. Anything larger is formatted by
     * coolFormat with the given iteration.
     */
    public static String coolFormatFroWallet(double n, int iteration) {
        if (n > 1000) {
            return coolFormat(n, iteration);
        } else {
            return n + "";
        }
    }

    /**
     * Opens a profile unless it is the owner's own. With ownerId 0 the comparison is skipped, and
     * a utid equal to a non-zero ownerId does nothing.
     */
    public static void nameClickAction(final String logTag, final long ownerId,
                                       final Activity activity,
                                       final String fullName, final long utid) {
        if (ownerId == 0 || utid != ownerId) {
            openProfileIfNotOfficial(logTag, activity, fullName, utid);
        }
    }

    /**
     * Together, the outer and inner tests open the profile only for a positive utid that differs
     * from the official account id from ServerUrls. Zero, negative or official ids are ignored
     * without feedback.
     */
    private static void openProfileIfNotOfficial(String logTag, Activity activity,
                                                 String fullName, long utid) {
        if (utid <= 0
                || utid != ServerUrls.getRingIdOfficialUtid()) {
            if (utid > 0) {
                ProfileLauncher.startMainProfile(activity, utid, null);
            }

        }
    }

    /**
     * Html.ImageGetter that treats each img source in the parsed HTML as a local file path and
     * gives every image the same square emoticon size.
     */
    private static class HtmlImageGetter implements Html.ImageGetter {


        /**
         * Read once at construction for the emoticon size lookup in getDrawable.
         */
        Resources resources;

        public HtmlImageGetter(String logTag, Activity act) {
            resources = act.getResources();
        }

        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;

            try {
                File img = new File(source);

                // A missing file, or one Drawable cannot decode, returns null before any bounds
                // are set.
                if (img.exists())
                    drawable = Drawable.createFromPath(img.getAbsolutePath());
                else
                    drawable = null;

                if (drawable == null) {
                    return null;
                }

                // Each image gets square bounds of the emoticon_size dimension, whatever its own
                // size. A Drawable starts with empty bounds, so without this the inline image
                // would take no space.
                int size = (int) resources.getDimension(R.dimen.emoticon_size);
                drawable.setBounds(0, 0, size, size);
            } catch (Exception e) {
                ShareHelper.printStackTrace("ImageGetter", e);
            }

            return drawable;
        }
    }

    /**
     * Renders text after emoticons are turned into HTML, resolving img tags through
     * HtmlImageGetter. It then autolinks web, email, phone and map text and strips link
     * underlines. The long-click listener captures the raw text rather than the rendered spans, so
     * the copy dialog copies the original string.
     */
    public static void setMessage(final String logTag, TextView textView, final String text, Activity act) {
        textView.setText(Html.fromHtml(toHtmlText(logTag, text), new HtmlImageGetter(logTag, act), null));
        try {
            // A Linkify failure is ignored, so the parsed text stays on the view even without
            // links.
            Linkify.addLinks(textView, Linkify.ALL);
        } catch (Exception e) {
        }
        TextViewUtils.removeUnderlinesFromUrl(textView);
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Null or empty text shows no dialog. Returning false leaves the long click
                // unconsumed, so the view's other handling still runs.
                if (text != null && text.length() > 0) {
                    showCopyTextDialog(logTag, text, act);
                }
                return false;
            }
        });
    }

    /**
     * Only index 0 of the bookCopyOptions array has an action, which copies the text. Any other
     * choice just closes the list.
     */
    private static void showCopyTextDialog(final String logTag, final String sText, final Activity act) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(act.getResources().getString(R.string.bookCopyTitle));
        builder.setItems(act.getResources().getStringArray(R.array.bookCopyOptions), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Concatenating with an empty string always passes a String, so a
                                // null sText would be copied as the text null.
                                AppUtils.copyTextToClipboard(act, "Copied Text", "" + sText);
                                break;
                        }
                    }
                }
        );
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Returns a two-character span whose second character shows the image at url, size by size
     * pixels. It returns at once with a transparent placeholder at level 0. When Glide finishes
     * downloading the file, that file is added as level 1 and selected, and the TextView's text is
     * set again so the span is redrawn. Only index 1 carries the image; index 0 stays a plain
     * space.
     */
    public static SpannableString getFeelingImageSpanwithGlide(final String logTag, String url, final int size, final TextView textView) {
        // A LevelListDrawable lets the span keep one drawable object while its content switches
        // from the placeholder to the downloaded image, so the span never has to be replaced.
        final LevelListDrawable imageDrawable = new LevelListDrawable();
        imageDrawable.addLevel(0, 0, App.getContext().getResources().getDrawable(R.drawable.stk_transparent));
        imageDrawable.setBounds(0, 0, size, size);
        Glide
                .with(App.getContext())
                .load(url)
                .downloadOnly(new SimpleTarget<File>() {
                    public void onResourceReady(File drawable, GlideAnimation<? super File> glideAnimation) {
                        if (drawable != null && drawable.exists()) {
                            try {
                                Drawable src = Drawable.createFromPath(drawable.getAbsolutePath());
                                // Level 1 exists only after the download. setLevel(1) swaps the
                                // visible child in place.
                                imageDrawable.addLevel(1, 1, src);
                                imageDrawable.setBounds(0, 0, size, size);
                                imageDrawable.setLevel(1);

                                // Setting the same text again makes the TextView lay out and draw
                                // the changed drawable. FeedMultiAutoCompleteTextView uses its own
                                // setTextWithGetText for this instead of a plain setText.
                                if (textView instanceof FeedMultiAutoCompleteTextView) {
                                    ((FeedMultiAutoCompleteTextView) textView).setTextWithGetText();
                                } else textView.setText(textView.getText());
                            } catch (Exception e) {
                                ShareHelper.printStackTrace(logTag, e);
                            } catch (Error e) {
                                ShareHelper.printStackTrace(logTag, e);
                            }

                        }
                    }
                });

        imageDrawable.setBounds(0, 0, size, size);

        // ALIGN_BOTTOM puts the image's bottom on the line's bottom rather than on the text
        // baseline.
        ImageSpan imgs = new ImageSpan(imageDrawable, ImageSpan.ALIGN_BOTTOM);
        SpannableString ss = new SpannableString(" i");
        ss.setSpan(imgs, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Returns two spaces fully covered by the location icon at size by size, or an empty string
     * when the drawable cannot be loaded. Callers can therefore append the result in either case.
     */
    public static SpannableString getLocationImageSpan(String logTag, Resources resources, final int size) {
        Drawable image = null;
        SpannableString ss;
        try {
            image = resources.getDrawable(R.drawable.feed_location_icon);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        } catch (Error e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        if (image == null) {
            ss = new SpannableString("");
        } else {
            image.setBounds(0, 0, size, size);
            ImageSpan imgs = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
            ss = new SpannableString("  ");
            ss.setSpan(imgs, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ss;
    }

    /**
     * Hands the message to EmoticonHelper.replaceToHtml. The returned string is what setMessage
     * parses as HTML.
     */
    private static String toHtmlText(final String logTag, String message) {
        return EmoticonHelper.replaceToHtml(message);
    }

    /**
     * Bold span over the activist's full name with no underline. A tap goes through
     * basicProfileClickAction with the same target ids, so the rules there decide whether anything
     * opens.
     */
    public static SpannableString makeNameLinkSpan(final String logTag, final FeedTargetIds targetIds,
                                                   final Activity activity,
                                                   final BasicProfile activist) {
        SpannableString spanString = new SpannableString(activist.getFullName());
        final ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                basicProfileClickAction(logTag, activity, activist, targetIds, null);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // super applies the link color and underline first. Only the underline is turned
                // off afterwards, so the link color stays.
                ds.setUnderlineText(false);
            }
        };
        final StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
        // Both spans run from 0 to the name length, so the whole name is both bold and clickable.
        spanString.setSpan(clickableSpan, 0, activist.getFullName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(boldStyle, 0, activist.getFullName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * Decides whether and how to open a tapped profile, skipping the one the screen already shows.
     * The first group of type codes, plus service pages, is compared with targetIds.pageId. Type
     * 10, and every type that is not 99, is compared with targetIds.cursorTime when priority is 1,
     * and with friendId otherwise. Type 99 opens the group newsfeed unless it equals groupId. Only
     * the final branch also refuses the official account id.
     */
    public static void basicProfileClickAction(final String logTag, Activity activity,
                                               BasicProfile basicProfile, FeedTargetIds targetIds, ProfileImageView profileImageView) {
        if (basicProfile.getProfileType() == 5 || basicProfile.getProfileType() == 40
                || basicProfile.getProfileType() == 6 || basicProfile.getProfileType() == 15 || basicProfile.getProfileType() == 25 || basicProfile.getProfileType() == 7 ||
                basicProfile.getProfileType() == 20 || BasicProfile.isServiceTypePage(basicProfile.getProfileType())) {
            if (targetIds.pageId != basicProfile.getUserTableId()) {
                ProfileLauncher.startMainProfile(activity, basicProfile);
            }
        } else if (basicProfile.getProfileType() == 10) {
            // With priority 1, cursorTime is compared with a user table id. setActivitySpecialInfo
            // uses the same comparison to decide whether the activist is the viewer.
            if (targetIds.priority == 1) {
                if ((targetIds.cursorTime != basicProfile.getUserTableId())) {
                    ProfileLauncher.startMainProfile(activity, basicProfile);
                }
            } else if (targetIds.friendId != basicProfile.getUserTableId()) {
                ProfileLauncher.startMainProfile(activity, basicProfile);
            }
        } else if (basicProfile.getProfileType() == 99) {
            // A type 99 profile opens its newsfeed through GroupMainActivity rather than the
            // profile launcher.
            if (targetIds.groupId != basicProfile.getUserTableId())
                GroupMainActivity.startActivityForGroupNewsfeed(activity, basicProfile.getUserTableId());
        } else {
            if (targetIds.priority == 1) {
                if ((targetIds.cursorTime != basicProfile.getUserTableId())) {
                    ProfileLauncher.startMainProfile(activity, basicProfile);
                }
            } else {
                if (targetIds.friendId != basicProfile.getUserTableId() &&
                        basicProfile.getUserTableId() != ServerUrls.getRingIdOfficialUtid()) {
                    ProfileLauncher.startMainProfile(activity, basicProfile);
                }
            }

        }
    }

    /**
     * Builds a TaggedText from the tag so the text carries its tag data. When addSpan is true, the
     * characters up to the tag's full-name length become clickable and route through
     * basicProfileClickAction.
     */
    private static SpannableString makeTaggedFriendSpan(final String logTag, final FeedTargetIds targetIds,
                                                        final Activity activity, final FriendTagInfo tagInfo,
                                                        boolean addSpan) {
        SpannableString spanString = new FeedMultiAutoCompleteTextView.TaggedText(tagInfo);
        if (addSpan) {
            final ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    basicProfileClickAction(logTag, activity, tagInfo, targetIds, null);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(activity.getResources().getColor(R.color.rng_black_feed));
                    ds.setUnderlineText(false);
                }
            };
            spanString.setSpan(clickableSpan, 0, tagInfo.getFullName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanString;
    }

    /**
     * Bold clickable place name. A tap does nothing without a valid location. Otherwise it tries a
     * geo: URI, then a Google Maps web link if no app resolves that, and starts nothing if neither
     * resolves.
     */
    public static SpannableString makeLocationSpan(final String logTag, final Activity activity, final NamedLocation namedLocation) {
        SpannableString placeName = new SpannableString(namedLocation.getLocationName());
        final ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                if (namedLocation.hasValidLocation()) {
                    // Locale.ENGLISH keeps a dot as the decimal separator whatever the device
                    // locale. %f prints six decimals, so latitude 23.5 and longitude 90.25 give
                    // geo:23.500000,90.250000.
                    String uri = String.format(Locale.ENGLISH, "geo:%f,%f", namedLocation.getLocation().latitude, namedLocation.getLocation().longitude);
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));

                    PackageManager packageManager = activity.getPackageManager();
                    // resolveActivity is checked first because startActivity throws
                    // ActivityNotFoundException when no app handles the intent.
                    if (intent.resolveActivity(packageManager) != null) {
                        activity.startActivity(intent);
                    } else {
                        // The fallback query puts the place name, then @, then latitude and
                        // longitude after q=.
                        String mapLink = "http://maps.google.com/maps?q=" + namedLocation.getLocationName() + "@" +
                                namedLocation.getLocation().latitude + "," + namedLocation.getLocation().longitude;
                        intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(mapLink));
                        if (intent.resolveActivity(packageManager) != null) {
                            activity.startActivity(intent);
                        }
                    }
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        final StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
        // The span ends use getLocationName().length(), matching the text the SpannableString was
        // built from.
        placeName.setSpan(clickableSpan, 0, namedLocation.getLocationName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        placeName.setSpan(boldStyle, 0, namedLocation.getLocationName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return placeName;
    }

    /**
     * Same look as makeNameLinkSpan, but keyed by raw ids instead of a BasicProfile. The tap goes
     * through openNameProfile, which checks the local friends table before choosing a path.
     */
    public static SpannableString makeNameWithUtidLinkSpan(final String logTag, final long userTableId,
                                                           final long ownerId,
                                                           final Activity activity,
                                                           final String fullName) {
        SpannableString spanString = new SpannableString(fullName);
        final ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                openNameProfile(logTag, userTableId, ownerId, activity, fullName);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        final StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
        spanString.setSpan(clickableSpan, 0, fullName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(boldStyle, 0, fullName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * Shows the post owner's ellipsized name, so long names are shortened in the text while the
     * click still carries the full profile.
     */
    public static SpannableString makeNameLinkSpanForSharedFeed(final String logTag, final FeedTargetIds targetIds,
                                                                final Activity activity,
                                                                final HomeFeed homeFeed) {
        BasicProfile basicProfile = homeFeed.getPostOwner();
        return makeNameLinkSpanWithBasicProfile(logTag, targetIds, activity, basicProfile.getEllipsizedName(), basicProfile);
    }

    /**
     * General bold name span. The visible text is fullName, which callers may set apart from the
     * profile's own name, for example an ellipsized name or You. Taps still route by the profile.
     */
    public static SpannableString makeNameLinkSpanWithBasicProfile(final String logTag, final FeedTargetIds targetIds,
                                                                   final Activity activity,
                                                                   final String fullName,
                                                                   final BasicProfile basicProfile) {
        SpannableString spanString = new SpannableString(fullName);
        final ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                FeedActions.basicProfileClickAction(logTag, activity, basicProfile, targetIds, null);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        final StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
        spanString.setSpan(clickableSpan, 0, fullName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(boldStyle, 0, fullName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * Bold album name that opens the album's list screen. Each tap copies the AlbumDTO2 fields
     * into a new AlbumDTO and routes by media type. Type 3 opens AlbumGridActivity with the role.
     * Type 1 opens the audio item list and type 2 the video list, both with the DTO under
     * ALBUM_DTO and a zoom-in transition. Any other media type does nothing.
     */
    public static SpannableString makeAlbumLinkSpan(final String logTag, final Activity activity,
                                                    final AlbumDTO2 album, final UserRoleDto role) {
        SpannableString spanString = new SpannableString(album.getAlbumName());
        final ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                AlbumDTO albumDTO = new AlbumDTO();
                albumDTO.setAlbId(album.getAlbumId());
                albumDTO.setAlbn(album.getAlbumName());
                albumDTO.setAlbumType(album.getAlbumType());
                albumDTO.setAlbumOwnerId(album.getAlbumOwnerUtid());
                albumDTO.setMediaType(album.getMediaType());
                if (album.getMediaType() == 3) {
                    AlbumGridActivity.startAlbumGridActivity(activity, "", album.getAlbumOwnerUtid(), albumDTO, role);
                } else if (album.getMediaType() == 1) {

                    Intent intent = new Intent(activity, MediaAudioItemListActivity.class);
                    intent.putExtra("ALBUM_DTO", albumDTO);
                    ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.ZOOM_IN);

                } else if (album.getMediaType() == 2) {
                    Intent intent = new Intent(activity, MyVideoListActivity.class);
                    intent.putExtra("ALBUM_DTO", albumDTO);
                    ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.ZOOM_IN);
                }


            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        final StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
        spanString.setSpan(clickableSpan, 0, album.getAlbumName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(boldStyle, 0, album.getAlbumName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * Tapping one's own name goes to nameClickAction, which can still skip it when it matches
     * ownerId. For anyone else, the friends database is asked for the user id matching userTableId
     * under the current user. A null or empty answer opens the profile directly, bypassing both
     * the owner check and the official-account check. A found id goes through nameClickAction, as
     * in the self case.
     */
    private static void openNameProfile(final String logTag, final long userTableId, final long ownerId,
                                        final Activity activity,
                                        final String fullName) {
        if (userTableId == UserHelper.getInstance(activity).getUserTableId()) {
            nameClickAction(logTag, ownerId, activity, fullName, userTableId);
        } else {
            // A new facade is built on every tap, and the lookup runs on the thread delivering the
            // span click, which is the UI thread.
            FriendsDatabaseFacade friendsDatabaseFacade = new FriendsDatabaseFacade(activity);
            String userIdentity = friendsDatabaseFacade
                    .getUserIdFromUserTableId(UserHelper.getInstance(activity).getUserIdentity(), userTableId);
            if (userIdentity == null || userIdentity.length() == 0
            ) {
                ProfileLauncher.startMainProfile(activity, userTableId, null);
            } else {
                nameClickAction(logTag, ownerId, activity, fullName, userTableId);
            }
        }
    }

    /**
     * Bold clickable text that opens BookTaggedFriendListActivity for statusId, with the tagged
     * friends and count captured when the span was built.
     */
    public static SpannableString makeTaggedOtherSpan(final String logTag, final Activity activity, String text,
                                                      final String statusId, final ArrayList<FriendTagInfo> taggedFriends,
                                                      final int count) {
        SpannableString spanString = new SpannableString(text);
        final ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                BookTaggedFriendListActivity.startActivity(activity, statusId, taggedFriends, count);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        final StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
        spanString.setSpan(clickableSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(boldStyle, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * Clickable share count. StyleSpan NORMAL leaves the weight unchanged, so unlike the name
     * spans this text is not bold. Taps go through startProperShareListActivityForStatus, which
     * can ignore them.
     */
    public static SpannableString makeShareCountSpan(final String logTag, final Activity activity, String shareCountString,
                                                     final HomeFeed homeFeed,
                                                     final UserRoleDto userRole) {
        SpannableString shareCountSpan = new SpannableString(shareCountString);
        final ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                startProperShareListActivityForStatus(activity, homeFeed, userRole);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        final StyleSpan boldStyle = new StyleSpan(Typeface.NORMAL);
        shareCountSpan.setSpan(clickableSpan, 0, shareCountString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        shareCountSpan.setSpan(boldStyle, 0, shareCountString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return shareCountSpan;
    }

    /**
     * Makes the statusId text clickable to open the comment fragment with the status shown. It
     * adds no bold style.
     */
    public static SpannableString makeStatusWithStatusIdLinkSpan(final String logTag, final HomeFeed homeFeed,
                                                                 final Activity activity,
                                                                 final String statusId, final UserRoleDto userRole) {
        SpannableString spanString = new SpannableString(statusId);
        final ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                RingCommentFragment.showCommentFragmentWithShowStatus(activity, homeFeed, userRole);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        spanString.setSpan(clickableSpan, 0, statusId.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * Builds and shows the post options sheet. The listener maps item ids to actions, and the code
     * after build() chooses which items are visible. Save or unsave and edit history are set for
     * every post. Then one branch applies: the viewer owns the post or page; the viewer owns the
     * wall for wall types 3 or 1; or, for posts outside official category 1, a friend or group
     * context, a type 99 wall, or the general case. Send is decided last. Items not set visible
     * here keep their state from the menu resource.
     */
    public static void germaneBottomSheetPopup(final String logTag, final HomeFeed feed, final Activity activity, final FeedTargetIds targetIds) {
        BottomSheet.BottomSheetBuilder bottomSheetBuilder = new BottomSheet.BottomSheetBuilder(activity);
        bottomSheetBuilder.sheet(R.menu.menu_for_all_request);
        bottomSheetBuilder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.item_send:
                        ShareHelper.errorLog(logTag, " type " + feed.getLocalFeedTypeMain() + " itemSend " + feed.getWallOwner().getProfileType());
                        // The URL depends on feed type. 21 uses the link preview's main URL, 70
                        // and 71 the news portal URL, 84 a liveShare link with the stream id, and
                        // 83 adds stream URL, duration and media type. Any other type leaves url
                        // empty, and an empty url sends nothing.
                        String url = "";
                        if (feed.getLocalFeedTypeMain() == 21
                                || feed.getLocalFeedTypeMain() == 71
                                || feed.getLocalFeedTypeMain() == 70) {
                            if (feed.getLocalFeedTypeMain() == 21) {
                                url = feed.getUrlMetaDto().getMainUrl();
                            } else if (feed.getLocalFeedTypeMain() == 71
                                    || feed.getLocalFeedTypeMain() == 70) {
                                // The cast expects the pages parent of a type 70 or 71 feed to be
                                // a NewsPortalFeedInfo. The send visibility check at the end of
                                // this method uses the same cast.
                                url = ((NewsPortalFeedInfo) feed.getPagesParentDTO()).getNewsUrl();
                            }
                        }
                        if (feed.getLocalFeedTypeMain() == 84 && feed.getLiveDto() != null) {
                            url = ServerUrls.getWebUrl() + "/liveShare?streamId=" + feed.getLiveDto().getStreamId();
                        } else if (feed.getLocalFeedTypeMain() == 83 && feed.getLiveDto() != null) {
                            url = ServerUrls.getWebUrl() + "/liveShare?streamId=" + feed.getLiveDto().getStreamId() + "&url=" + feed.getLiveDto().getStreamUrl() + "&drtn=" + feed.getLiveDto().getDuration() + "&mType=" + feed.getLiveDto().getLiveMediaType();
                        }
                        ShareHelper.errorLog("Share link url:", url);
                        if (!TextUtils.isEmpty(url)) {
                            // The link is shared in chat under the logged-in user's table id, read
                            // from the application context.
                            ChatUtils.shareLinkFromPost(activity, url, UserHelper.getInstance(App.getContext()).getUserTableId());
                        }
                        break;
                    case R.id.item_del:
                        // item_del and item_delete open the same confirmation and differ only in
                        // which ownership branch shows them. The role is rebuilt from priority and
                        // cursorTime each time.
                        showDeleteStatusDialog(activity, feed, new UserRoleDto(targetIds.priority, targetIds.cursorTime));
                        break;
                    case R.id.item_delete:
                        showDeleteStatusDialog(activity, feed, new UserRoleDto(targetIds.priority, targetIds.cursorTime));
                        break;
                    case R.id.item_hide_thisfeed:
                        // Hiding this feed passes true for hide and cursorTime as the role id.
                        showHideFeedDialog(logTag, activity, feed.getStatusId(), true, targetIds.cursorTime);
                        break;
                    case R.id.item_hide_update_from_this_user:
                        showHideFeedUserConfirmDialog(logTag, activity, feed.getPostOwner().getFullName(), feed.getPostOwner().getUserTableId(), targetIds.cursorTime);
                        break;
                    case R.id.item_hide_update_from_this_circle:
                        showHideCircleDialog(logTag, activity, feed.getWallOwner().getUserTableId(), feed.getWallOwner().getFullName());
                        break;
                    case R.id.item_save:
                        // Save sends action 1 and unsave sends action 2 for a single-status array,
                        // with the wall owner type.
                        RequestSender.savedNewsPortal(new String[]{feed.getStatusId()}, 1, feed.getWallOwnerType());
                        break;
                    case R.id.item_unsave:
                        RequestSender.savedNewsPortal(new String[]{feed.getStatusId()}, 2, feed.getWallOwnerType());
                        break;
                    case R.id.item_report:
                        // Statuses are reported with type 2; showMenu reports media with type 4.
                        ReportActivity.startActivityForReport(activity, 2, feed.getStatusId());
                        break;
                    case R.id.item_edit:
                        MyBookActivity.startActivityForEditStatus(activity, feed, new UserRoleDto(targetIds.priority, targetIds.cursorTime));
                        break;
                    case R.id.item_edit_history:
                        EditHistoryActivity.startActivity(activity, feed, targetIds.cursorTime);
                        break;
                }
            }
        });
        BottomSheet sheet = bottomSheetBuilder.build();
        // Exactly one of save and unsave is made visible, by the saved flag. Later branches can
        // hide save again for hidden feeds.
        if (feed.isSaved()) {
            sheet.getMenu().findItem(R.id.item_unsave).setVisible(true);
        } else {
            sheet.getMenu().findItem(R.id.item_save).setVisible(true);
        }
        if (feed.isEdited()) {
            sheet.getMenu().findItem(R.id.item_edit_history).setVisible(true);
        } else {
            sheet.getMenu().findItem(R.id.item_edit_history).setVisible(false);
        }

        // Owner branch. Live feeds 83 and 84 can be deleted but not edited. A single-media feed of
        // custom type 2 with image type 2 or 3 can be edited but is not offered delete. Every
        // other owned post gets both, and cancel is always shown.
        if (UserHelper.getInstance(activity).isMySelfOrPage(feed.getPostOwner().getUserTableId())) {
            if (feed.getLocalFeedTypeMain() != 83 && feed.getLocalFeedTypeMain() != 84) {
                if (feed.getCustomFeedType() == 2 && feed.getTotalMediaCount() == 1
                        && (feed.getAlbumDetail().getImageType() == 3
                        || feed.getAlbumDetail().getImageType() == 2)) {
                    sheet.getMenu().findItem(R.id.item_edit).setVisible(true);
                    sheet.getMenu().findItem(R.id.item_delete).setVisible(false);
                } else {
                    sheet.getMenu().findItem(R.id.item_edit).setVisible(true);
                    sheet.getMenu().findItem(R.id.item_delete).setVisible(true);
                }
            } else {
                sheet.getMenu().findItem(R.id.item_edit).setVisible(false);
                sheet.getMenu().findItem(R.id.item_delete).setVisible(true);
            }

            sheet.getMenu().findItem(R.id.item_cancel).setVisible(true);
        } else if ((feed.getWallOwnerType() == 3
                || feed.getWallOwnerType() == 1)
                && UserHelper.getInstance(activity).isMySelf(feed.getWallOwner().getUserTableId())) {
            // Posts by others on the viewer's own wall of type 3 or 1 can be removed with item_del
            // and reported, but not edited.
            sheet.getMenu().findItem(R.id.item_del).setVisible(true);
            sheet.getMenu().findItem(R.id.item_report).setVisible(true);
            sheet.getMenu().findItem(R.id.item_cancel).setVisible(true);
        } else if (!(feed.getCustomFeedCatagoryWithRingIdOfficialCheck() == 1)) {
            // Posts in official category 1 skip every item below and keep only the save, history
            // and send items set outside these branches. In a friend or group context, report is
            // offered and a hidden feed loses save.
            if (targetIds.friendId > 0 || targetIds.groupId > 0) {
                sheet.getMenu().findItem(R.id.item_report).setVisible(true);
                sheet.getMenu().findItem(R.id.item_cancel).setVisible(true);
                if (feed.isHidden()) {
                    sheet.getMenu().findItem(R.id.item_save).setVisible(false);
                }
            } else if (feed.getWallOwnerType() == 99) {
                // Type 99 walls offer hiding the post, all posts by its author, or the whole wall
                // owner. The circle dialog receives the wall owner's id and name.
                sheet.getMenu().findItem(R.id.item_hide_update_from_this_user).setVisible(true);
                sheet.getMenu().findItem(R.id.item_hide_update_from_this_circle).setVisible(true);
                sheet.getMenu().findItem(R.id.item_hide_thisfeed).setVisible(true);
                sheet.getMenu().findItem(R.id.item_report).setVisible(true);
                sheet.getMenu().findItem(R.id.item_cancel).setVisible(true);
            } else {
                // A hidden feed loses save; a visible one can be hidden.
                if (feed.isHidden()) {
                    sheet.getMenu().findItem(R.id.item_save).setVisible(false);
                } else {
                    sheet.getMenu().findItem(R.id.item_hide_thisfeed).setVisible(true);
                }

                // For the listed wall owner types, the hide-user title is formatted with the post
                // owner's name. Every other type shows the same item with its title from the menu
                // resource.
                if (feed.getWallOwnerType() == 15
                        || feed.getWallOwnerType() == 25
                        || feed.getWallOwnerType() == 7
                        || BasicProfile.isServiceTypePage(feed.getWallOwnerType())
                        || feed.getWallOwnerType() == 10
                        || feed.getWallOwnerType() == 20
                        || feed.getWallOwnerType() == 35) {
                    String updateText = String.format(activity.getResources().getString(R.string.hide_update_from_user), feed.getPostOwner().getFullName());
                    sheet.getMenu().findItem(R.id.item_hide_update_from_this_user).setTitle(updateText);
                    sheet.getMenu().findItem(R.id.item_hide_update_from_this_user).setVisible(true);
                } else
                    sheet.getMenu().findItem(R.id.item_hide_update_from_this_user).setVisible(true);
                // When a page id is set, hide-this-feed is withdrawn again even though it was set
                // just above.
                if (targetIds.pageId > 0)
                    sheet.getMenu().findItem(R.id.item_hide_thisfeed).setVisible(false);
                sheet.getMenu().findItem(R.id.item_report).setVisible(true);
                sheet.getMenu().findItem(R.id.item_cancel).setVisible(true);
            }
        }
        // Repeats the URL choice from the send handler, so for types 21, 70 and 71 send only
        // appears when that handler would have a non-empty link.
        if ((feed.getLocalFeedTypeMain() == 21
                || feed.getLocalFeedTypeMain() == 71
                || feed.getLocalFeedTypeMain() == 70)
                && !TextUtils.isEmpty(feed.getLocalFeedTypeMain() == 21 ? feed.getUrlMetaDto().getMainUrl() :
                (feed.getLocalFeedTypeMain() == 71
                        || feed.getLocalFeedTypeMain() == 70)
                        ? ((NewsPortalFeedInfo) feed.getPagesParentDTO()).getNewsUrl() : "")) {
            sheet.getMenu().findItem(R.id.item_send).setVisible(true);
        }

        // Live feeds 83 and 84 show send only when the live time is non-zero.
        if ((feed.getLocalFeedTypeMain() == 84 || feed.getLocalFeedTypeMain() == 83) && feed.getLiveDto().getLiveTime() != 0) {
            sheet.getMenu().findItem(R.id.item_send).setVisible(true);
        }
        sheet.show();
    }

    /**
     * Confirms before deleting. The request carries the post owner's id when the viewer is that
     * owner or their page, and the role id from the sheet's target ids otherwise. A JSONException
     * while building the request is printed and nothing else happens.
     */
    private static void showDeleteStatusDialog(final Activity activity, final HomeFeed feed, final UserRoleDto userRole) {
        Resources resources = activity.getResources();
        View.OnClickListener deleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (UserHelper.getInstance(activity).isMySelfOrPage(feed.getPostOwner().getUserTableId())) {
                        RequestSender.sendDeleteStatusUpdate(feed.getStatusId(), feed.getPostOwner().getUserTableId());
                    } else {
                        RequestSender.sendDeleteStatusUpdate(feed.getStatusId(), userRole.getRoleId());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        DialogUtils.showDialogWithDoubleBtn(activity,
                resources.getString(R.string.delete_feed_txt),
                resources.getString(R.string.deletedialog),
                resources.getString(R.string.yes),
                resources.getString(R.string.cancel), deleteListener, null, true);
    }

    /**
     * Confirm dialog for hiding or unhiding one feed; hide chooses both the message and the flag
     * sent. The only caller in this class passes true.
     */
    private static void showHideFeedDialog(final String logTag, Activity activity, final String statusId,
                                           final boolean hide, final long roleId) {
        Resources resources = activity.getResources();
        View.OnClickListener okListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RequestSender.sendHideUnhideFeedRequest(logTag, hide, statusId, roleId);
            }
        };
        String message = hide ? resources.getString(R.string.hide_feed_conf_dlog_des)
                : resources.getString(R.string.unhide_feed_conf_dlog_des);
        DialogUtils.showDialogWithDoubleBtn(activity,
                resources.getString(R.string.hide_feed_conf_dlog_ttl), message,
                resources.getString(R.string.ok),
                resources.getString(R.string.cancel), okListener, null, true);
    }

    /**
     * On OK, sends a hide request for one wall owner id wrapped in a single-element list. The
     * dialog message is formatted with circleName.
     */
    private static void showHideCircleDialog(final String logTag, Activity activity, final long circleId, String circleName) {
        Resources resources = activity.getResources();
        View.OnClickListener okListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Long> circleIds = new ArrayList<>();
                circleIds.add(Long.valueOf(circleId));
                RequestSender.sendHideUnhideUpdateFromCircleRequest(logTag, true, circleIds);
            }
        };
        DialogUtils.showDialogWithDoubleBtn(activity,
                resources.getString(R.string.hide_user_feed_conf_dlog_ttl),
                resources.getString(R.string.hide_user_feed_conf_dlog_des, circleName),
                resources.getString(R.string.ok),
                resources.getString(R.string.cancel), okListener, null, true);
    }

    /**
     * Sends the hide-user request only when OK is pressed, with hide true, the user's table id and
     * roleId. The message is formatted with fullName.
     */
    public static void showHideFeedUserConfirmDialog(final String logTag, Activity activity, String fullName,
                                                     final long userTableId, final long roleId) {
        Resources resources = activity.getResources();
        View.OnClickListener okListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RequestSender.sendHideUnhideUserFeedRequest(logTag, true, userTableId, roleId);
            }
        };
        DialogUtils.showDialogWithDoubleBtn(activity,
                resources.getString(R.string.hide_user_feed_conf_dlog_ttl),
                resources.getString(R.string.hide_user_feed_conf_dlog_des, fullName),
                resources.getString(R.string.ok),
                resources.getString(R.string.cancel), okListener, null, true);
    }

    /**
     * Fills statusTextView with the status from prepareStatus, with emoticons and tags, then
     * autolinks it and sets LongPressLinkMovementMethod so the tag and link spans respond to taps.
     * The long-click listener copies getFullStatus and returns true, which consumes the event,
     * unlike setMessage. Any exception is swallowed, which can leave the text set but without
     * links.
     */
    public static void setTaggedStatus(final String logTag, TextView statusTextView, final StatusAndTaggedFriendsDto statusDto,
                                       final Activity activity, final FeedTargetIds targetIds) {
        try {
            statusTextView.setText(prepareStatus(logTag, activity, statusDto, targetIds));

            Linkify.addLinks(statusTextView, Linkify.ALL);
            TextViewUtils.removeUnderlinesFromUrl(statusTextView);
            statusTextView.setMovementMethod(LongPressLinkMovementMethod.getInstance());
            statusTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (statusDto != null && !statusDto.isEmpty()) {
                        showCopyTextDialog(logTag, statusDto.getFullStatus(), activity);
                    }
                    return true;
                }
            });

        } catch (Exception e) {
        }
    }

    public static void setActivitySpecialInfo(final String logTag, final Activity activity, TextView feedMsg,
                                              final HomeFeed homeFeed, final FeedTargetIds targetIds) {
        // The text is reset to the hudai_text resource before anything is appended, so binding the
        // same TextView again starts over instead of adding to old content.
        feedMsg.setText(activity.getResources().getString(R.string.hudai_text));
        int actType = homeFeed.getActivity();
        BasicProfile activist = homeFeed.getActivist();

        String fullName = activist.getEllipsizedName();

        boolean isMySelf = false;
        // With priority 1, cursorTime is compared with the activist's id instead of the logged-in
        // user, matching the priority 1 branch in basicProfileClickAction. A match shows You,
        // while the tap still opens the activist through the same span.
        if (targetIds.priority == 1) {
            isMySelf = activist.getUserTableId() == targetIds.cursorTime;
        } else {
            isMySelf = UserHelper.getInstance(activity).isMySelf(activist.getUserTableId());
        }
        if (isMySelf) {
            fullName = "You";
        }
        feedMsg.append(makeNameLinkSpanWithBasicProfile(logTag, targetIds, activity, fullName, activist));

        // Activity codes 1, 2 and 3 append the like, comment and share phrases, each parsed as
        // HTML. Any other code leaves only the name.
        if (actType == 1) {
            feedMsg.append(Html.fromHtml(activity.getResources().getString(R.string.feed_like_post_partial)));
        } else if (actType == 2) {
            feedMsg.append(Html.fromHtml(activity.getResources().getString(R.string.feed_comment_post_partial)));
        } else if (actType == 3) {
            feedMsg.append(Html.fromHtml(activity.getResources().getString(R.string.feed_share_post_partial)));
        } else {
            feedMsg.append("");
        }
        // Without LinkMovementMethod, the ClickableSpan on the name would not receive taps.
        feedMsg.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Counts below 2, including 0 and negatives, are shown as plain numbers. Larger ones go
     * through coolFormat, so 1500 shares give 1.5K followed by the share text. Share counts use
     * one resource string for every count.
     */
    public static String getShareCountString(int shareCount, Context context) {
        if (shareCount < 2)
            return shareCount + " " + context.getResources().getString(R.string.shared_feed_text);
        else
            return FeedActions.coolFormat(Double.valueOf(shareCount), 0) + " " + context.getResources().getString(R.string.shared_feed_text);

    }

    /**
     * Same rule as getShareCountString, with the viewed text for every count.
     */
    public static String getViewCountString(int shareCount, Context context) {
        if (shareCount < 2)
            return shareCount + " " + context.getResources().getString(R.string.viewed);
        else
            return FeedActions.coolFormat(Double.valueOf(shareCount), 0) + " " + context.getResources().getString(R.string.viewed);

    }

    /**
     * Below 2, the singular like text follows the plain number; from 2 up, the plural likes text
     * follows a coolFormat number. So 1 gives 1 with the singular and 2500 gives 2.5K with the
     * plural.
     */
    public static String getLikeCountString(int likeCount, Context context) {
        if (likeCount < 2)
            return likeCount + " " + context.getResources().getString(R.string.like_feed_txt);
        else
            return FeedActions.coolFormat(Double.valueOf(likeCount), 0) + " " + context.getResources().getString(R.string.likes_feed_txt);

    }

    /**
     * Same singular and plural split as getLikeCountString, using the comment strings.
     */
    public static String getCommentCountString(int commentCount, Context context) {
        if (commentCount < 2)
            return commentCount + " " + context.getResources().getString(R.string.comment_feed_txt);
        else
            return FeedActions.coolFormat(Double.valueOf(commentCount), 0) + " " + context.getResources().getString(R.string.comments_feed_txt);

    }

    /**
     * Action 1 likes and sendProperUnlikeRequest sends 0. Both pass the content or album id from
     * getProperContentIdOrAlbumId, with the wall owner type and feed type.
     */
    public static void sendProperLikeRequest(final String logTag, final HomeFeed feed, final FeedTargetIds targetIds) {
        RequestSender.sendLikeUnlikeStatusUpdate(logTag, feed.getStatusId(), 1,
                feed.getWallOwnerType(), feed.getType(), feed.getProperContentIdOrAlbumId(), targetIds);
    }

    public static void sendProperUnlikeRequest(final String logTag, final HomeFeed feed, final FeedTargetIds targetIds) {
        RequestSender.sendLikeUnlikeStatusUpdate(logTag, feed.getStatusId(), 0,
                feed.getWallOwnerType(), feed.getType(), feed.getProperContentIdOrAlbumId(), targetIds);
    }

    /**
     * The startLike helpers below only forward their arguments to the matching LikeFragment
     * method.
     */
    public static void startLikeActivity(Activity activity, String statusId, String contentId, String imageId,
                                         int likeCount, int wallOwnerType, int activityType, UserRoleDto userRole) {
        LikeFragment.showLikeFragment(activity, statusId, contentId, imageId, likeCount, wallOwnerType, activityType, userRole);
    }

    public static void startLikeActivityForMedia(Activity activity, String statusId, String contentId, String mediaId,
                                                 int likeCount, UserRoleDto userRole) {
        LikeFragment.showLikeFragmentForMedia(activity, statusId, contentId, mediaId, likeCount, userRole);
    }

    public static void startLikeActivityFullScreen(Activity activity, String statusId, String contentId, String imageId,
                                                   int likeCount, int activityType, boolean fullScreen,
                                                   UserRoleDto userRole) {
        LikeFragment.showLikeFragmentFullScreen(activity, statusId, contentId, imageId, likeCount, activityType, fullScreen, userRole);
    }

    public static void startProperLikeActivityForStatus(Activity activity, HomeFeed homeFeed, UserRoleDto userRole) {
        LikeFragment.showLikeFragmentForStatus(activity, homeFeed, userRole);
    }

    /**
     * Does nothing for posts in official category 1 or posts with a guest writer, so the
     * share-count span stays silent for them.
     */
    public static void startProperShareListActivityForStatus(final Activity activity, final HomeFeed homeFeed,
                                                             final UserRoleDto userRole) {
        if (homeFeed.getCustomFeedCatagoryWithRingIdOfficialCheck() != 1
                && homeFeed.getGuestWriter() == null) {
            BookShareListActivity.startActivityForStatusShareList(activity, homeFeed.getStatusId(), homeFeed.getNumberOfShare(), userRole);
        }
    }

    /**
     * Returns an Editable of the status with emoticons at emoticon_size and clickable tag spans.
     * Tags are inserted at their start indices in list order, so each index refers to the text as
     * already extended by earlier tags: status "with " with a tag for Ann at 5 gives "with Ann".
     * An empty dto or any exception falls back to getFullStatus as plain text.
     */
    public static Editable prepareStatus(final String logTag, Activity activity,
                                         StatusAndTaggedFriendsDto statusAndTaggedFriends,
                                         FeedTargetIds targetIds) {
        try {
            if (!statusAndTaggedFriends.isEmpty()) {
                Editable editable = TextViewUtils.convertStringToEditableWithEmoticon(activity.getApplicationContext(), statusAndTaggedFriends.getStatus(),
                        (int) activity.getResources().getDimension(R.dimen.emoticon_size));

                if (statusAndTaggedFriends.getStatusFriendTagInfoDTOs() != null) {
                    int statusLength = statusAndTaggedFriends.getStatus().length();
                    for (final FriendTagInfo friendTagInfo : statusAndTaggedFriends.getStatusFriendTagInfoDTOs()) {
                        // Indices are checked against the original status length, not the growing
                        // Editable. A start index past the plain status is skipped even if earlier
                        // insertions made it reachable.
                        if (friendTagInfo.getStartIndex() <= statusLength) {
                            editable.insert(friendTagInfo.getStartIndex(),
                                    makeTaggedFriendSpan(logTag, targetIds, activity, friendTagInfo, true));
                        }
                    }
                }
                return editable;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        // Reached on an empty dto or after an exception. The result has no spans and no emoticon
        // images.
        return Editable.Factory.getInstance().newEditable(statusAndTaggedFriends.getFullStatus());
    }

    /**
     * Same insertion as prepareStatus, but without emoticon rendering or click handling. Each tag
     * becomes a TaggedText built from the name and tag info, so it keeps its tag data.
     */
    public static Editable prepareStatusWithOutEmoticon(final String logTag, StatusAndTaggedFriendsDto statusAndTaggedFriends) {
        try {
            if (!statusAndTaggedFriends.isEmpty()) {
                Editable editable = TextViewUtils.getEditableFromString(statusAndTaggedFriends.getStatus());
                if (statusAndTaggedFriends.getStatusFriendTagInfoDTOs() != null) {
                    int statusLength = statusAndTaggedFriends.getStatus().length();
                    for (final FriendTagInfo friendTagInfo : statusAndTaggedFriends.getStatusFriendTagInfoDTOs()) {
                        if (friendTagInfo.getStartIndex() <= statusLength) {
                            SpannableString spannableString = new FeedMultiAutoCompleteTextView.TaggedText(friendTagInfo.getFullName(), friendTagInfo);
                            editable.insert(friendTagInfo.getStartIndex(), spannableString);
                        }
                    }
                }
                return editable;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return Editable.Factory.getInstance().newEditable(statusAndTaggedFriends.getFullStatus());
    }

    /**
     * Like prepareStatusWithOutEmoticon, but renders emoticons at the caller's size and needs only
     * a Context.
     */
    public static Editable prepareTaggedTextWithEmoticon(final String logTag, Context context,
                                                         StatusAndTaggedFriendsDto statusAndTaggedFriends, int emoticonSize) {
        try {
            if (!statusAndTaggedFriends.isEmpty()) {
                Editable editable = TextViewUtils.convertStringToEditableWithEmoticon(context, statusAndTaggedFriends.getStatus(), emoticonSize);
                if (statusAndTaggedFriends.getStatusFriendTagInfoDTOs() != null) {
                    int statusLength = statusAndTaggedFriends.getStatus().length();
                    for (final FriendTagInfo friendTagInfo : statusAndTaggedFriends.getStatusFriendTagInfoDTOs()) {
                        if (friendTagInfo.getStartIndex() <= statusLength) {
                            SpannableString spannableString = new FeedMultiAutoCompleteTextView.TaggedText(friendTagInfo.getFullName(), friendTagInfo);
                            editable.insert(friendTagInfo.getStartIndex(), spannableString);
                        }
                    }
                }
                return editable;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return Editable.Factory.getInstance().newEditable(statusAndTaggedFriends.getFullStatus());
    }

    /**
     * Checks in order whether the viewer already shared the post, then whether it is their own
     * post under the current role; each case ends in a toast. Only otherwise does the share screen
     * open.
     */
    public static void shareStatus(Activity activity, HomeFeed homeFeed, UserRoleDto userRole) {
        if (homeFeed.getiShare() == 1) {
            toast(activity, activity.getResources().getString(R.string.alreadyShared));
        } else if (UserHelper.getInstance(activity).isMySelf(userRole.getUserCurrentRole(), homeFeed.getPostOwner().getUserTableId())) {
            toast(activity, activity.getResources().getString(R.string.cantShareOwnPost));
        } else {
            MyBookActivity.startActivityForShareStatus(activity, homeFeed, userRole);
        }
    }

    /**
     * Exceptions from Toast are ignored, so a failing toast, such as one made on a thread without
     * a Looper, never reaches the caller.
     */
    public static void toast(Activity activity, String s) {
        try {
            Toast.makeText(activity, s, Toast.LENGTH_LONG).show();
        } catch (Exception ignored) {

        }
    }

    /**
     * Posts the toast to the UI thread, so it can be called from background threads. Unlike toast,
     * it does not catch exceptions.
     */
    public static void runOnUiToast(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into the gallery directory, named by the current
     * time in milliseconds, registers it with ImageUtils and shows a toast on the UI thread. The
     * work runs in doInBackground, off the UI thread. Any failure is only logged and shows no
     * toast.
     */
    public static void saveImageInGallaryFromBitmap(final String logTag, final Activity activity, final Bitmap bitmap) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                try {
                    File file = new File(SettingsState.getGalleryDirectory(), System.currentTimeMillis() + ".jpg");
                    OutputStream outputStream = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        ImageUtils.addPictureToGallery(activity, file.getAbsolutePath());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toast(activity, activity.getResources().getString(R.string.image_saved));
                            }
                        });
                    } finally {
                        // Closed in finally whether compression or registration succeeds or fails.
                        outputStream.close();
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace(logTag, e);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Saves a remote image. Glide's blocking download and get() run on the AsyncTask thread, first
     * for imageUrl and then, if that fails or gives no file, for thumbUrl. With neither available
     * the user gets the wait toast and nothing is written. The chosen cached file is copied byte
     * for byte into a new time-named JPEG in the gallery and registered.
     */
    public static void saveImageInGallaryFromUrl(final String logTag, final Activity activity, final String imageUrl,
                                                 final String thumbUrl) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                try {
                    File file = new File(SettingsState.getGalleryDirectory(), System.currentTimeMillis() + ".jpg");
                    // prefer the full image from the cache, fall back to the thumbnail
                    File imageFile = null;
                    // A failure on the full image is caught here so the thumbnail path can still
                    // run.
                    try {
                        imageFile = Glide.with(activity).load(imageUrl)
                                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    } catch (Exception e) {
                        ShareHelper.printStackTrace(logTag, e);
                    }
                    InputStream inputStream;
                    if (imageFile != null && imageFile.exists()) {
                        inputStream = new FileInputStream(imageFile);
                    } else {
                        // This download sits outside the inner try, so a thumbnail error reaches
                        // the outer catch and is only logged, without the wait toast.
                        File thumbFile = Glide.with(activity).load(thumbUrl)
                                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                        // The thumbnail is used only with a non-empty thumbUrl and an existing
                        // file; otherwise the img_save_wait toast is posted and the method
                        // returns.
                        if (thumbUrl != null && thumbUrl.length() > 0 && thumbFile != null && thumbFile.exists()) {
                            inputStream = new FileInputStream(thumbFile);
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    toast(activity, activity.getResources().getString(R.string.img_save_wait));
                                }
                            });
                            inputStream = null;
                        }
                    }
                    if (inputStream == null) {
                        return null;
                    }
                    // Nested finally blocks close the output stream first and then the input
                    // stream, on success and failure alike.
                    try {
                        OutputStream outputStream = new FileOutputStream(file);
                        try {
                            StreamUtils.copyStream(inputStream, outputStream);
                            ImageUtils.addPictureToGallery(activity, file.getAbsolutePath());
                            ShareHelper.debugLog(logTag, "file " + file.getAbsolutePath());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    toast(activity, activity.getResources().getString(R.string.image_saved));
                                }
                            });
                        } finally {
                            outputStream.close();
                        }
                    } finally {
                        inputStream.close();
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace(logTag, e);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Download options sheet. While downloadState is 2, the two items become pause and cancel for
     * the stream URL. Otherwise they start a download into an existing album through
     * AlbumListDialog, or into a new one through showAddAlbumDialog with downloadFlag true. The
     * sheet is shown only for media privacy 25 and is built but not shown otherwise.
     */
    public static void showDownloadMenu(final Activity activity, View v, final MediaDTO mediaDTO,
                                        final MediaAlbumListener mediaAlbumListener,
                                        final int downloadState, final UserRoleDto userRole) {
        BottomSheet.BottomSheetBuilder builderTop = new BottomSheet.BottomSheetBuilder(activity);
        builderTop.sheet(R.menu.menu_media_download_popup);
        builderTop.listener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.menu_media_download_to_album:
                        // In state 2 this item pauses the download and returns before any album
                        // work, so the same item id serves both meanings.
                        if (downloadState == 2) {
                            DownloadManager.getInstance().pauseDownload(mediaDTO.getStreamUrl());
                            break;
                        }
                        if (mediaAlbumListener != null)
                            mediaAlbumListener.requestServerForAlbumList(mediaDTO);
                        AlbumListDialog.show(activity, mediaDTO.getMediaType(), true, userRole);
                        break;
                    case R.id.menu_media_download_to_new_album:
                        if (downloadState == 2) {
                            DownloadManager.getInstance().cancelDownload(mediaDTO.getStreamUrl());
                            break;
                        }
                        if (mediaAlbumListener != null)
                            mediaAlbumListener.requestServerForAlbumList(mediaDTO);
                        showAddAlbumDialog("", activity, mediaDTO, mediaAlbumListener, true, userRole);
                        break;

                    default:
                        break;

                }
            }
        });
        BottomSheet bottomSheetTop = builderTop.build();
        Menu menu = bottomSheetTop.getMenu();
        MenuItem downloadToAlbum = menu.findItem(R.id.menu_media_download_to_album);
        MenuItem downloadToNewAlbum = menu.findItem(R.id.menu_media_download_to_new_album);

        // The titles must agree with the listener's branches, which check the same downloadState.
        if (downloadState == 2) {
            downloadToAlbum.setTitle(activity.getResources().getString(R.string.pause_download));
            downloadToNewAlbum.setTitle(activity.getResources().getString(R.string.cancel_download));
        } else {
            downloadToAlbum.setTitle(activity.getResources().getString(R.string.download_to_existing_album));
            downloadToNewAlbum.setTitle(activity.getResources().getString(R.string.download_to_new_album));
        }


        if (mediaDTO != null && mediaDTO.getMediaPrivacy() == 25) {
            bottomSheetTop.show();
        }
    }

    /**
     * Asks for a new album name in a dialog that only its own buttons close. A blank name after
     * trimming shows a toast and keeps the dialog open. Otherwise the name is stored on mediaDTO
     * even when offline. Online, an album update request is sent; its pending id goes to
     * requestedDownloadMedia when downloading, or a fresh album list is requested otherwise.
     * Offline shows the network toast. The dialog closes in both cases.
     */
    public static void showAddAlbumDialog(String logTag, final Activity activity, final MediaDTO mediaDTO,
                                          final MediaAlbumListener mediaAlbumListener, final boolean downloadFlag,
                                          final UserRoleDto userRole) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View promptView = layoutInflater.inflate(R.layout.add_to_new_album_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        // setCancelable(false) blocks back presses and outside taps, so cancelButton is the way
        // out without entering a name.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(promptView);

        final EditText editText = (EditText) promptView.findViewById(R.id.editTextDialogUserInput);
        Button cancelButton = (Button) promptView.findViewById(R.id.dialogCancelBtn);
        Button okButton = (Button) promptView.findViewById(R.id.dialogOkBtn);
        TextView addAlbumTitle = (TextView) promptView.findViewById(R.id.addAlbumTitle);

        if (downloadFlag) {
            addAlbumTitle.setText(activity.getResources().getString(R.string.download_to_new_album));
            okButton.setText(activity.getResources().getString(R.string.download));
        }

        final AlertDialog alertD = alertDialogBuilder.create();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String albumName = editText.getText().toString().trim();

                if (!TextUtils.isEmpty(albumName)) {
                    mediaDTO.setAlbumName(albumName);

                    if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                        String pendingRequestId = MediaRequests.sendUpdateMediaAlbumRequest(logTag, mediaDTO, "", mediaDTO.getAlbumName(), userRole.getRoleId());
                        if (downloadFlag && mediaAlbumListener != null) {
                            mediaAlbumListener.requestedDownloadMedia(pendingRequestId, mediaDTO);
                        } else {
                            if (mediaAlbumListener != null) {
                                mediaAlbumListener.requestServerForAlbumList(mediaDTO);
                            }
                        }
                    } else {
                        AppUtils.checkNetworkToast(App.getContext());
                    }
                    alertD.dismiss();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.enter_album_name), Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertD.dismiss();
            }
        });
        alertD.show();
    }

    /**
     * Items are built as Save, then Delete only when canDelete, then Cancel. So which 1 means
     * Delete only when canDelete is true; without it, index 1 is Cancel and the guard makes it do
     * nothing, like the last item.
     */
    public static void showImageOptionsDialog(final String logTag, final Activity activity, final boolean canDelete,
                                              final ImageDto imageDto) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        List<CharSequence> options = new ArrayList<>();
        options.add("Save Photo");
        if (canDelete) {
            options.add("Delete Photo");
        }
        options.add("Cancel");
        builder.setItems(options.toArray(new CharSequence[options.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    saveImageInGallaryFromUrl(logTag, activity, imageDto.getImageUrl(), imageDto.getImageThumbUrl());
                } else if (which == 1 && canDelete) {
                    RequestSender.deletePicture(imageDto.getImageId(), imageDto.getAlbumId());
                }
            }
        });
        builder.create().show();
    }

    /**
     * Media options sheet. Links use the media's utid, or the current user's id when it is 0,
     * through getFbShareLinkWithPrefix. Before showing, share, delete, rename and add-to-new-album
     * are hidden, report is shown for media the viewer does not own, and add-to-album follows the
     * privacy check.
     */
    public static void showMenu(final Activity activity, View v, final MediaDTO mediaDTO, final MediaAlbumListener mediaAlbumListener,
                                final UserRoleDto userRole) {
        BottomSheet.BottomSheetBuilder builder = new BottomSheet.BottomSheetBuilder(activity);
        builder.sheet(R.menu.menu_media_popup);
        builder.listener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.menu_send_to: {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.addFlags(524288);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, mediaDTO.getTitle());
                        sendIntent.putExtra(Intent.EXTRA_TEXT, mediaDTO.getFbShareLinkWithPrefix(mediaDTO.getUtid() == 0 ?
                                UserHelper.getInstance(activity).getUserTableId() : mediaDTO.getUtid(), mediaDTO.getMediaId()));
                        activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getString(R.string.send_link_via)));
                        break;
                    }
                    case R.id.menu_copy_link:
                        // Same owner fallback as the send case, so the copied link matches the
                        // shared one.
                        long utidForLink = mediaDTO.getUtid() == 0 ? UserHelper.getInstance(activity).getUserTableId() : mediaDTO.getUtid();
                        String link = mediaDTO.getFbShareLinkWithPrefix(utidForLink, mediaDTO.getMediaId());
                        AppUtils.copyTextToClipboard(activity, activity.getResources().getString(R.string.link_copied), "" + link);
                        break;
                    case R.id.menu_media_send_to_friend:
                        ChatUtils.startFriendOrGroupInformationPickerForAudioVideo(activity, mediaDTO, UserHelper.getInstance(App.getContext()).getUserTableId());
                        break;
                    case R.id.menu_media_share_on_facebook:
                        ShareHelper.debugLog("BookHomeFeedUI", "MEDIA BODY " + mediaDTO.getStreamUrl() + " -----------   " + mediaDTO.getStreamUrlWithPrefix());
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setContentTitle("" + mediaDTO.getTitle())
                                .setContentUrl(Uri.parse("" + mediaDTO.getFbShareLinkWithPrefix(mediaDTO.getUtid() == 0 ?
                                        UserHelper.getInstance(activity).getUserTableId() : mediaDTO.getUtid(), mediaDTO.getMediaId()))).build();
                        // The Facebook CallbackManager is created once and stored in AppUtils, so
                        // later shares reuse it. The dialog is set up with getfbShareLinkCntntIdHs
                        // and the media type before show.
                        if (AppUtils.facebookCallbackManager != null) {
                            AppUtils.initFacebookSDK(activity, AppUtils.facebookCallbackManager, mediaDTO.getfbShareLinkCntntIdHs(), mediaDTO.getMediaType())
                                    .show(content);
                        } else {
                            AppUtils.facebookCallbackManager = CallbackManager.Factory.create();
                            AppUtils.initFacebookSDK(activity, AppUtils.facebookCallbackManager, mediaDTO.getfbShareLinkCntntIdHs(), mediaDTO.getMediaType())
                                    .show(content);
                        }
                        break;
                    case R.id.menu_media_report:
                        ReportActivity.startActivityForReport(activity, 4, mediaDTO.getMediaId());
                        break;
                    case R.id.menu_media_add_to_album:
                        if (mediaAlbumListener != null)
                            mediaAlbumListener.requestServerForAlbumList(mediaDTO);
                        AlbumListDialog.show(activity, mediaDTO.getMediaType(), false, userRole);
                        break;
                    case R.id.menu_media_add_to_new_album:
                        if (mediaAlbumListener != null)
                            mediaAlbumListener.requestServerForAlbumList(mediaDTO);
                        showAddAlbumDialog("", activity, mediaDTO, mediaAlbumListener, false, userRole);
                        break;

                    default:
                        break;

                }
            }
        });
        BottomSheet bottomSheet = builder.build();
        Menu menu = bottomSheet.getMenu();
        MenuItem item_delte = menu.findItem(R.id.menu_media_delete);
        MenuItem item_add_to_album = menu.findItem(R.id.menu_media_add_to_album);
        MenuItem item_add_to_new_album = menu.findItem(R.id.menu_media_add_to_new_album);
        MenuItem item_rename = menu.findItem(R.id.menu_media_rename);
        MenuItem item_report = menu.findItem(R.id.menu_media_report);

        MenuItem item_send_to_friend = menu.findItem(R.id.menu_media_share);
        item_send_to_friend.setVisible(false);

        item_delte.setVisible(false);
        item_rename.setVisible(false);
        item_add_to_new_album.setVisible(false);

        if (mediaDTO != null && !UserHelper.getInstance(activity).isMySelf(mediaDTO.getUtid())) {
            item_report.setVisible(true);
        }

        // This hide for downloadState 2 is followed by the privacy check, which sets add-to-album
        // visibility again, so privacy 25 decides the final state.
        if (mediaDTO != null && mediaDTO.getDownloadState() == 2) {
            item_add_to_album.setVisible(false);
        }

        if (mediaDTO != null && mediaDTO.getMediaPrivacy() == 25) {
            item_add_to_album.setVisible(true);
        } else {
            item_add_to_album.setVisible(false);
        }

        bottomSheet.show();
    }

    /**
     * Per-page view holder for FullImageAdapter. instantiateItem fills all of it;
     * changeTopBottomLayerVisibility builds a fresh one just to reach the bottom layout of a page
     * found by tag.
     */
    private static class ItemViews {

        public RelativeLayout fullImageLayout;
        public LinearLayout bottomLayout;
        public FireWorksView fireworks;
        public TouchImageView image;
        public TextView text;
        public TextView likeCount;
        public TextView commentCount;
        public ImageView likeButton;
        public ImageView commentButton;
        public RelativeLayout likeCommentRow;
        public LinearLayout likeCommentHolder;
        public LinearLayout textDivider;
        public ImageButton downloadButton;
        public ImageView progressView;
        /**
         * Raw screen Y of the touch that started a drag at minimum zoom. ACTION_MOVE subtracts it
         * to get the downward offset.
         */
        public int touchStartY;
    }

    /**
     * Pager adapter for full-screen images from one of three sources, checked in this order: a
     * list of feeds, each giving its first image; one feed's album images; or a plain image list.
     * Each page is tagged with its image id so other code can find it. The bottom layer's
     * visibility is one flag for the whole adapter: tapping an image flips it and pushes it to
     * neighbouring pages. A downward drag at minimum zoom fades the page and can finish the
     * activity.
     */
    public static class FullImageAdapter extends PagerAdapter {


        /**
         * When more than one of statusList, status and imageList is set, statusList wins, then
         * status. getCount, getImageDTOAtPosition and instantiateItem all follow this order.
         */
        ArrayList<HomeFeed> statusList;
        HomeFeed status;
        ArrayList<ImageDto> imageList;

        /**
         * Shared across pages, so a page created later starts with the state last chosen on any
         * page.
         */
        boolean bottomLayerVisible = true;
        /**
         * Set false while a drag moves down and true when it returns to or above its start.
         */
        public boolean dismissing;

        String logTag;
        Activity activity;
        LayoutInflater inflater;
        /**
         * Real screen height, refreshed in each instantiateItem. It divides the drag offset for
         * the fade and sets the halfway close threshold.
         */
        private int screenHeight;
        /**
         * View turned black behind the pager. Each instantiateItem call looks it up again from the
         * activity.
         */
        private View rootView;
        /**
         * When 1, hides the like and comment row and makes the download button do nothing.
         */
        private int readOnly = 0;
        private UserRoleDto userRole = new UserRoleDto();
        private BookColors colors;
        /**
         * Last container passed to instantiateItem, used to find neighbouring pages by tag. It is
         * null until the first page is built.
         */
        ViewGroup container;
        private int dragOffset;
        /**
         * Fallback owner id for images without one, and for comment targets whose post owner id is
         * 0 or -1.
         */
        private long ownerUtid;

        /**
         * Updates only the pages beside position, because the tapped page has already set its own
         * layout. A single-page pager returns early, and neighbours not currently built are
         * skipped by the tag lookup.
         */
        public void changeTopBottomLayerVisibility(int position) {
            if (getCount() == 1) return;
            if ((position - 1) >= 0 && getImageDTOAtPosition(position - 1) != null)
                changeTopBottomLayerVisibility(getImageDTOAtPosition(position - 1));
            if ((position + 1) < getCount() && getImageDTOAtPosition(position + 1) != null)
                changeTopBottomLayerVisibility(getImageDTOAtPosition(position + 1));
        }

        /**
         * Finds a page by its image id tag in the saved container and sets its bottom layout from
         * the shared flag. Nothing happens if the container, the dto or the page is missing.
         */
        public void changeTopBottomLayerVisibility(ImageDto imageDto) {
            if (container != null && imageDto != null) {
                View v = container.findViewWithTag(imageDto.getImageId());
                if (v != null) {
                    ItemViews vi = new ItemViews();
                    vi.bottomLayout = (LinearLayout) v.findViewById(R.id.bookAlbumFullImageBottomLL);

                    if (bottomLayerVisible) {
                        vi.bottomLayout.setVisibility(View.VISIBLE);
                    } else {
                        vi.bottomLayout.setVisibility(View.GONE);
                    }
                }

            }
        }

        public FullImageAdapter(String logTag, Activity activity, UserRoleDto userRole) {
            this.logTag = logTag;
            this.activity = activity;
            this.inflater = activity.getLayoutInflater();
            this.bottomLayerVisible = true;
            this.userRole = userRole;
            this.colors = new BookColors(activity);
        }


        /**
         * The count follows the source order: statusList size, else the single feed's image count,
         * else imageList size. Any exception, such as a feed without album details, gives 0.
         */
        @Override
        public int getCount() {
            try {
                if (statusList == null && status == null && imageList == null)
                    return 0;
                else if (statusList != null)
                    return statusList.size();
                else if (status != null)
                    return status.getAlbumDetail().getImageList().size();

                return (imageList == null ? 0 : imageList.size());
            } catch (Exception ex) {
            }

            return 0;
        }

        /**
         * Same source order as getCount. Out-of-range positions and other errors are logged and
         * return null, which changeTopBottomLayerVisibility checks before use.
         */
        public ImageDto getImageDTOAtPosition(int position) {
            try {
                if (statusList != null) {
                    return (ImageDto) statusList.get(position).getAlbumDetail().getImageList().get(0);
                }
                if (status != null) {
                    return (ImageDto) status.getAlbumDetail().getImageList().get(position);
                }
                return imageList.get(position);
            } catch (Exception ex) {
                ShareHelper.printStackTrace("FullImageAdapter", ex);
                return null;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the inflated root view itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view keeps the container holding only pages the pager still tracks,
            // which limits what the tag lookups can find.
            container.removeView((View) object);
        }

        /**
         * Builds one page. It inflates the item layout, picks the ImageDto for position, wires the
         * tap, drag, like, comment and download handlers, and adds the view with the image id as
         * its tag. The container is stored for later neighbour lookups.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View v = inflater.inflate(R.layout.book_album_full_item, null, false);
            v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            final ItemViews vi = new ItemViews();
            screenHeight = AppUtils.ScreenInfo.getInstance(activity).realHeight;
            final ImageDto imageDto;
            if (statusList != null) {
                imageDto = (ImageDto) statusList.get(position).getAlbumDetail().getImageList().get(0);
            } else if (status != null) {
                imageDto = (ImageDto) status.getAlbumDetail().getImageList().get(position);
            } else {
                imageDto = imageList.get(position);
            }

            // Images whose owner id is below 1 take the adapter's ownerUtid before any handler
            // reads it.
            if (imageDto.getOwnerUtID() < 1) {
                imageDto.setOwnerUtID(ownerUtid);
            }
            vi.fullImageLayout = (RelativeLayout) v.findViewById(R.id.full_image_LL);

            vi.image = (TouchImageView) v.findViewById(R.id.bookAlbumFullImage);

            vi.text = (TextView) v.findViewById(R.id.bookAlbumFulltext);
            vi.fireworks = (FireWorksView) v.findViewById(R.id.bookAlbumFullLikeFireWorksView);
            vi.likeButton = (ImageView) v.findViewById(R.id.bookAlbumFullLikeBtnImageView);
            vi.likeCommentHolder = (LinearLayout) v.findViewById(R.id.bookAlbumFullLikeCommentHolderLL);
            vi.likeCount = (TextView) v.findViewById(R.id.bookAlbumFullLikeText);
            vi.commentCount = (TextView) v.findViewById(R.id.bookAlbumFullCommentText);
            vi.commentButton = (ImageView) v.findViewById(R.id.bookMultipleImageListCommentImage);
            vi.downloadButton = (ImageButton) v.findViewById(R.id.newDownloadbtn);
            vi.progressView = (ImageView) v.findViewById(R.id.progress);
            vi.textDivider = (LinearLayout) v.findViewById(R.id.bookAlbumFulltextDividerLL);
            vi.likeCommentRow = (RelativeLayout) v.findViewById(R.id.bookAlbumFullImageLikeCommentRL);

            try {
                rootView = activity.findViewById(R.id.topLevelLayout);
            } catch (Exception ex) {
                ShareHelper.errorLog(logTag, ex.getMessage());
            }
            try {
                // When the start activity layout exists, it replaces topLevelLayout as the view
                // whose background turns black.
                View startLayout = activity.findViewById(R.id.startActivityRelativeLayout);
                if (startLayout != null) {
                    rootView = startLayout;
                }
            } catch (Exception ex) {
                ShareHelper.errorLog(logTag, ex.getMessage());
            }
            vi.bottomLayout = (LinearLayout) v.findViewById(R.id.bookAlbumFullImageBottomLL);

            // The divider is hidden in both branches; readOnly only changes the like and comment
            // row.
            if (readOnly == 1) {
                vi.textDivider.setVisibility(View.GONE);
                vi.likeCommentRow.setVisibility(View.GONE);
            } else {
                vi.textDivider.setVisibility(View.GONE);
                vi.likeCommentRow.setVisibility(View.VISIBLE);
            }
            // New pages take the adapter-wide flag, so they match the last toggle on any page.
            if (bottomLayerVisible) {
                vi.bottomLayout.setVisibility(View.VISIBLE);
            } else {
                vi.bottomLayout.setVisibility(View.GONE);

            }

            if (rootView != null) {
                try {
                    rootView.setBackgroundColor(Color.BLACK);
                } catch (Exception ex) {
                    ShareHelper.errorLog(logTag, ex.getMessage());
                }
            }

            vi.progressView.setVisibility(View.VISIBLE);
            MediaHelper.setImageWithThumbPreview(logTag, activity, vi.image, imageDto,vi.progressView);

            vi.image.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The adapter-wide flag is flipped and applied here, and the call
                            // below brings neighbours into line.
                            bottomLayerVisible = !bottomLayerVisible;
                            if (bottomLayerVisible) {
                                vi.bottomLayout.setVisibility(View.VISIBLE);
                            } else {
                                vi.bottomLayout.setVisibility(View.GONE);
                            }
                            changeTopBottomLayerVisibility(position);

                        }
                    });
            // at minimum zoom, dragging the image down fades the page and far enough closes the activity
            vi.image.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    final View iv = vi.image;
                    int yTranslate = (int) motionEvent.getRawY() * 2;
                    int action = (motionEvent.getAction() & MotionEvent.ACTION_MASK);
                    switch (action) {

                        // DOWN resets the zoom range to 1 to 3. Only at minimum zoom does it
                        // record the start Y, so later moves measure from this touch.
                        case MotionEvent.ACTION_DOWN:
                            try {
                                vi.image.setMaxZoom(3);
                                vi.image.setMinZoom(1);
                                if (vi.image.getCurrentZoom() == vi.image.getMinZoom()) {
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
                                    try {
                                        if (rootView != null)
                                            rootView.setBackgroundColor(Color.BLACK);
                                    } catch (Exception ex) {
                                        ShareHelper.errorLog(logTag, ex.getMessage());
                                    }

                                    vi.image.setBackgroundColor(Color.TRANSPARENT);


                                    dragOffset = yTranslate - layoutParams.topMargin;
                                    vi.touchStartY = (int) motionEvent.getRawY();
                                    ShareHelper.errorLog("ERROR", layoutParams.bottomMargin + " bottomMargin ");
                                }
                            } catch (Exception ex) {
                                ShareHelper.printStackTrace(logTag, ex);
                            }
                            break;

                        // UP at minimum zoom finishes the activity when the image has dropped more
                        // than 100 px and at least half the screen height: on a 2000 px screen it
                        // must be 1000 px or more below its start. A shorter drag restores full
                        // alpha, the bottom layout and zero margins. When zoomed, only an offset
                        // above 100 is reset.
                        case MotionEvent.ACTION_UP:
                            try {

                                vi.image.setMaxZoom(3);
                                vi.image.setMinZoom(1);
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
                                if (vi.image.getCurrentZoom() == vi.image.getMinZoom()) {
                                    if (layoutParams.topMargin > 100 && layoutParams.topMargin >= screenHeight / 2) {
                                        activity.finish();
                                    } else {
                                        View parentView = ((View) vi.fullImageLayout.getParent().getParent());
                                        if (parentView != null) {
                                            parentView.setAlpha(1);
                                        }
                                        vi.bottomLayout.setVisibility(View.VISIBLE);

                                        layoutParams.topMargin = 0;
                                        layoutParams.bottomMargin = 0;
                                        iv.setLayoutParams(layoutParams);

                                    }
                                } else {
                                    if (layoutParams.topMargin > 100) {
                                        vi.bottomLayout.setVisibility(View.VISIBLE);
                                        try {
                                            if (rootView != null)
                                                rootView.setBackgroundColor(Color.BLACK);
                                        } catch (Exception ex) {
                                            ShareHelper.errorLog(logTag, ex.getMessage());
                                        }

                                        layoutParams.topMargin = 0;
                                        layoutParams.bottomMargin = 0;
                                        iv.setLayoutParams(layoutParams);
                                    }

                                }
                            } catch (Exception ex) {
                                ShareHelper.printStackTrace(logTag, ex);
                            }
                            break;

                        // MOVE at minimum zoom slides the image by setting topMargin to the drag
                        // distance and bottomMargin to its negative, so the height stays the same.
                        // Alpha is 1 minus twice the share of the screen height: 500 px on a 2000
                        // px screen gives 0.5, and 1000 px gives 0.
                        case MotionEvent.ACTION_MOVE:
                            try {

                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
                                if (vi.image.getCurrentZoom() == vi.image.getMinZoom()) {

                                    layoutParams.bottomMargin = 0;

                                    layoutParams.topMargin = ((int) motionEvent.getRawY() - vi.touchStartY);

                                    if (layoutParams.topMargin > 0) {
                                        dismissing = false;

                                        layoutParams.bottomMargin = -layoutParams.topMargin;


                                        if (layoutParams.topMargin > 0) {
                                            float alpha = 1 + (((float) layoutParams.topMargin) / (float) screenHeight) * -2f;
                                            View parentView = ((View) vi.fullImageLayout.getParent().getParent());
                                            if (parentView != null) {
                                                parentView.setAlpha(alpha);
                                            }


                                            iv.setLayoutParams(layoutParams);
                                            vi.bottomLayout.setVisibility(View.GONE);

                                        } else {
                                            iv.setAlpha(1.0f);
                                            iv.setLayoutParams(layoutParams);
                                        }

                                    } else {
                                        // Moving back to or above the start snaps the image into
                                        // place, shows the bottom layout and marks dismissing
                                        // true.
                                        dismissing = true;

                                        layoutParams.topMargin = 0;
                                        layoutParams.bottomMargin = 0;
                                        vi.bottomLayout.setVisibility(View.VISIBLE);

                                        try {
                                            if (rootView != null)
                                                rootView.setBackgroundColor(Color.BLACK);
                                        } catch (Exception ex) {
                                            ShareHelper.errorLog(logTag, ex.getMessage());
                                        }
                                        iv.setLayoutParams(layoutParams);
                                    }

                                } else {

                                    // When zoomed in with a margin above 50 left from an earlier
                                    // drag, both zoom limits become 1. DOWN and UP set the range
                                    // back to 1 to 3.
                                    if (layoutParams.topMargin > 50) {
                                        vi.image.setMaxZoom(1);
                                        vi.image.setMinZoom(1);
                                    }
                                }
                            } catch (Exception ex) {

                                ShareHelper.printStackTrace(logTag, ex);
                            }
                            break;
                    }
                    // Returning false lets the image view run its own touch handling for the same
                    // events, so zoom and click still work.
                    return false;
                }
            });
            vi.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // In read-only mode the button does nothing. Otherwise the options dialog
                    // never offers delete here.
                    if (readOnly == 1) {
                        return;
                    }
                    showImageOptionsDialog(logTag, activity, false, imageDto);
                }
            });

            vi.text.setVisibility(View.VISIBLE);

            // The caption gets emoticons, links and copy-on-long-press from setMessage, and then a
            // scrolling movement method.
            setMessage("FullImageAdapter", vi.text, imageDto.getCaption(), activity);
            vi.text.setMovementMethod(new ScrollingMovementMethod());
            // Counts are shortened by coolFormat, so 1500 likes show 1.5K.
            vi.likeCount.setText("" + FeedActions.coolFormat(Double.valueOf(imageDto.getNumberOfLikes()), 0));
            vi.commentCount.setText("" + FeedActions.coolFormat(Double.valueOf(imageDto.getNumberOfComments()), 0));
            vi.likeCount.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // With no likes, tapping the count acts like tapping the like button;
                    // otherwise it opens the like list for this image with activity type 2.
                    if (imageDto.getNumberOfLikes() <= 0) {
                        vi.likeButton.performClick();
                    } else {
                        FeedActions.startLikeActivity(activity, null, null, imageDto.getImageId(), imageDto.getNumberOfLikes(), 0, 2, userRole);
                    }
                }
            });

            vi.likeCommentHolder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The comment target depends on the source. A feed list or a single feed
                    // passes its status id, wall owner type and feed type with code 1001, falling
                    // back to ownerUtid when the post owner id is 0 or -1. A plain image list
                    // passes ownerUtid, no status, zeros, code 1002 and privacy 25.
                    HomeFeed homeFeed;
                    if (statusList != null) {
                        homeFeed = statusList.get(position);
                        long ownerId = homeFeed.getPostOwner().getUserTableId();
                        if (ownerId == 0 || ownerId == -1) {
                            ownerId = ownerUtid;
                        }
                        RingCommentFragment.showCommentFragmentFromImage(activity, ownerId,
                                homeFeed.getStatusId(), imageDto.getAlbumId(), imageDto, homeFeed.getWallOwnerType(),
                                homeFeed.getType(), 1001,
                                homeFeed.getFeedPrivacy(), userRole, "BookHomeFeedUI 1");
                    } else if (status != null) {
                        long ownerId = status.getPostOwner().getUserTableId();
                        if (ownerId == 0 || ownerId == -1) {
                            ownerId = ownerUtid;
                        }
                        RingCommentFragment.showCommentFragmentFromImage(activity, ownerId,
                                status.getStatusId(), imageDto.getAlbumId(), imageDto, status.getWallOwnerType(), status
                                        .getType(), 1001, status.getFeedPrivacy(), userRole, "BookHomeFeedUI 2");
                    } else {
                        RingCommentFragment.showCommentFragmentFromImage(activity, ownerUtid,
                                null, imageDto.getAlbumId(), imageDto, 0, 0, 1002, 25, userRole, "BookHomeFeedUI 3");
                    }
                }
            });
            // Like and comment icons and count colors come from the image's own liked and
            // commented flags at the moment the page is built.
            if (imageDto.getiLike()) {
                {
                    vi.likeButton.setImageResource(R.drawable.book_like_white_selector);
                    vi.likeCount.setTextColor(colors.getBookLikeColorEnable());
                }

            } else {
                vi.likeButton.setImageResource(R.drawable.feed_like_default_white);
                vi.likeCount.setTextColor(colors.getBookNoOfLikeCommentdisableColorWhite());
            }

            if (imageDto.getiComment()) {
                vi.commentCount.setTextColor(colors.getBookNoOfLikeCommentenableColor());
                {
                    vi.commentButton.setImageResource(R.drawable.book_comment_white_selector);
                }
            } else {
                vi.commentCount.setTextColor(colors.getBookNoOfLikeCommentdisableColorWhite());
                vi.commentButton.setImageResource(R.drawable.feed_comment_default_blue_white);
            }
            vi.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Offline taps only show a toast, with no sound and no request.
                    if (!NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                        toast(activity, activity.getResources().getString(R.string.no_internet));
                        return;
                    }

                    MediaPlayerUtils.playSound(activity, R.raw.love_tone);

                    // An image without a feed uses the album-based request; otherwise the feed's
                    // status id, wall owner type and type are sent too. Liking also shows
                    // fireworks, while unliking only switches the icon.
                    if (imageDto.getiLike()) {
                        if (statusList == null && status == null) {
                            RequestSender.sendLikeUnlikeImageUpdate(imageDto.getAlbumId(), imageDto.getImageId(), 0, userRole.getRoleId());
                        } else {
                            HomeFeed homeFeed = statusList == null ? status : statusList.get(position);
                            RequestSender.sendLikeUnlikeImageUpdate(homeFeed.getStatusId(), imageDto.getImageId(),
                                    homeFeed.getWallOwnerType(), homeFeed.getType(), 0, userRole.getRoleId());
                        }
                        vi.likeButton.setImageResource(R.drawable.feed_like_default_white);
                    } else {
                        if (statusList == null && status == null) {
                            RequestSender.sendLikeUnlikeImageUpdate(imageDto.getAlbumId(), imageDto.getImageId(), 1, userRole.getRoleId());
                        } else {
                            HomeFeed homeFeed = statusList == null ? status : statusList.get(position);
                            RequestSender.sendLikeUnlikeImageUpdate(homeFeed.getStatusId(), imageDto.getImageId(),
                                    homeFeed.getWallOwnerType(), homeFeed.getType(), 1, userRole.getRoleId());
                        }
                        vi.fireworks.showFireWorks();
                    }
                }
            });

            // The tag must be the image id, because changeTopBottomLayerVisibility finds pages by
            // it.
            v.setTag(imageDto.getImageId());
            container.addView(v, 0);
            // Stored on every call, so neighbour lookups use the container of the latest page
            // built.
            this.container = container;
            return v;
        }
    }

    /**
     * Color holder for the like and comment counts. The enabled like and comment colors are the
     * same list as likeCountColor. The white disabled color is read from resources on each call
     * instead of being cached.
     */
    public static class BookColors {
        private Context context;
        private ColorStateList likeColorDisable;
        private ColorStateList likeColorEnable;
        private ColorStateList commentColorDisable;
        private ColorStateList commentColorEnable;
        private ColorStateList likeCountColor;

        public BookColors(Context context) {
            this.context = context;

            Resources resources = context.getResources();
            resources.getColor(R.color.rng_gray_dark);
            likeColorDisable = resources.getColorStateList(R.color.book_text_selector);
            commentColorDisable = resources.getColorStateList(R.color.book_text_selector);
            likeCountColor = resources.getColorStateList(R.color.book_num_of_like_comment_text_color);
            likeColorEnable = likeCountColor;
            commentColorEnable = likeColorEnable;


        }

        public ColorStateList getBookLikeColorDisable() {
            return likeColorDisable;
        }

        public ColorStateList getBookLikeColorEnable() {
            return likeColorEnable;
        }

        /**
         * Returns a plain color int rather than a ColorStateList, so the count shows the same
         * white in every state.
         */
        public int getBookNoOfLikeCommentdisableColorWhite() {
            return context.getResources().getColor(R.color.white);
        }

        public ColorStateList getBookNoOfLikeCommentenableColor() {
            return likeCountColor;
        }
    }

}
