/*
 * Inflates the write-post header: a profile image and tappable areas that open the own-post
 * composer, the profile, video upload, the photo gallery, or the live publisher.
 * updateProfilePhoto picks whether the user posts as their default page or as themselves. It
 * stores that profile and the matching ownPostType, which onClick later uses for the composer and
 * profile taps. It runs once during inflation and can be called again to refresh both the choice
 * and the image.
 */
package com.lantazo.newsfeed.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.friends.UserHelper;
import com.lantazo.baseclasses.Profile;
import com.lantazo.live.ui.activity.LivePublisherActivity;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.newsfeed.MyBookActivity;
import com.lantazo.newsfeed.helper.PrivacyDTO;
import com.lantazo.newsfeed.videoupload.VideoUploadActivity;
import com.lantazo.ring.App;
import com.lantazo.ring.profile.ui.CustomImageGalleryActivityForFeed;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.utils.MediaHelper;

public class WritePostHeaderView extends FrameLayout implements OnClickListener {

    private View           topLayout;
    private View           liveLayout;
    private View           photoLayout;
    private View           mediaLayout;
    private ImageView      profileImage;
    private View           profileHolder;
    private Activity       activity;
    private Profile        profile;
    /**
     * Set by updateProfilePhoto to 25 when the user owns a page and to 15 otherwise. It is passed
     * to PrivacyDTO when the top area is tapped.
     */
    private int            ownPostType;

    public WritePostHeaderView(Activity activity) {
        super(activity);
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View          view       = mInflater.inflate(R.layout.write_post_header_layout, null);

        topLayout = view.findViewById(R.id.top_llayout);
        topLayout.setOnClickListener(this);

        profileHolder = view.findViewById(R.id.bookHomeProfileImageHolder_main);
        profileHolder.setOnClickListener(this);

        profileImage = view.findViewById(R.id.bookHomeProfileImage);
        // Must run after profileImage is looked up, because updateProfilePhoto skips loading the
        // image while that field is null.
        updateProfilePhoto();

        liveLayout = view.findViewById(R.id.linear_main_live);
        liveLayout.setOnClickListener(this);

        photoLayout = view.findViewById(R.id.linear_main_photo);
        photoLayout.setOnClickListener(this);

        mediaLayout = view.findViewById(R.id.linear_main_media);
        mediaLayout.setOnClickListener(this);

        addView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_llayout:
                // Uses the ownPostType chosen by the most recent updateProfilePhoto call.
                MyBookActivity.startActivityForOwnPost(activity, new PrivacyDTO(ownPostType));
                break;

            case R.id.bookHomeProfileImageHolder_main:
                // If neither a page nor a user profile was found, the profile tap does nothing.
                if (profile != null) {
                    ProfileLauncher.startMainProfile(activity, profile.getUserTableId(),
                            profile.getUserIdentity(), profile.getFullName(), profile.getProfileType());
                }
                break;

            case R.id.linear_main_media:
                VideoUploadActivity.startActivityForChoiceFirst(activity);
                break;

            case R.id.linear_main_photo:
                CustomImageGalleryActivityForFeed.startActivity(activity, null, null,
                        30, 2, 0);
                break;

            case R.id.linear_main_live:
                // The publisher opens only when the permission check returns true; otherwise this
                // tap launches nothing here.
                if (LiveUtils.checkPermission(activity))
                    openLivePublisher();
                break;
        }
    }

    /**
     * Reads the user helper again on every call, so a page created or removed since the last call
     * changes both the profile shown and ownPostType.
     */
    public void updateProfilePhoto() {
        // The default page is used when the user owns any page, else the user's own profile
        if (UserHelper.getInstance(App.getContext()).getPageHelper().isAnyPageExist()) {
            profile = UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage();
            ownPostType = 25;
        } else {
            profile = UserHelper.getInstance(App.getContext()).getUserProfile();
            ownPostType = 15;
        }

        // A crop-path image is loaded with a fade-in, and the default member drawable is used as
        // its placeholder.
        if (profile != null && profileImage != null) {
            MediaHelper.setImageWithAnim(App.getContext(), profileImage,
                    profile.getProfileImagePathCrop(), R.drawable.default_sec_member_180_180,
                    MediaHelper.AnimationType.ALPHA_IN);
        }
    }

    public View getView() {
        return this;
    }

    private void openLivePublisher() {
       LivePublisherActivity.startPublisherActivity(activity);
    }
}
