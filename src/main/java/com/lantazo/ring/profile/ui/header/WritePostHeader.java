/*
 * Adds a write-post bar for a page to the top of its feed, showing the page's profile image. The
 * constructor inflates the bar, sets this class as the click listener, adds the bar to the host
 * adapter, and then loads the image from the page profile got through UserHelper's page helper. A
 * tap on the panel opens the post composer for the page when pageId is positive. The resume, pause
 * and destroy callbacks do nothing.
 */
package com.lantazo.ring.profile.ui.header;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.lantazo.baseclasses.Profile;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.MyBookActivity;
import com.lantazo.newsfeed.adapters.BookHomeRecyclerAdapter;
import com.lantazo.newsfeed.helper.HeaderViewItem;
import com.lantazo.newsfeed.helper.PrivacyDTO;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.widgets.ProfileImageView;

import com.bumptech.glide.Glide;
import app.friends.UserHelper;

public class WritePostHeader extends ProfileHeaderBase implements View.OnClickListener {
    private Activity activity;
    private View headerView;
    private View writePostPanel;
    private ProfileImageView profileImage;
    private BookHomeRecyclerAdapter feedHeaderHost;
    private UserRoleDto userRole = new UserRoleDto();
    private long pageId;

    public WritePostHeader(Fragment fragment, String bookName, long pageId, BookHomeRecyclerAdapter feedHeaderHost, UserRoleDto userRole) {
        this.activity = fragment.getActivity();
        this.pageId = pageId;
        this.feedHeaderHost = feedHeaderHost;
        this.userRole = userRole;
        initHeader();
    }

    private void initHeader() {
        initViews();
        // The HeaderViewItem is created inline and no reference to it is kept, so this class
        // cannot remove the bar later.
        feedHeaderHost.addFeedHeader(new HeaderViewItem(this.headerView));
        loadPageImage();
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        // Inflated with a null parent and not attached; the host adapter places it.
        this.headerView = activity.getLayoutInflater().inflate(R.layout.feed_write_post_header, null, false);
        writePostPanel = headerView.findViewById(R.id.write_post_panel);
        profileImage = (ProfileImageView) headerView.findViewById(R.id.feed_update_header_ProfileImage);
        writePostPanel.setOnClickListener(this);
        profileImage.setOnClickListener(this);
    }

    /**
     * Synchronized on this instance. The cropped image path, full name, profile colour and update
     * time all go to ProfileImageUtils.
     */
    private synchronized void loadPageImage() {
        Profile pageProfile = UserHelper.getInstance(App.getContext()).getPageHelper().getPageProfile(pageId);
        ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), profileImage, pageProfile.getProfileImagePathCrop(), pageProfile.getFullName(), pageProfile.getProfileColor(), pageProfile.getUpdateTime());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.write_post_panel:
            {
                // A pageId of 0 or less ignores the tap. The values 1 and 25 are passed on exactly
                // as given.
                if (pageId > 0)
                    MyBookActivity.startActivityForOwnPost(activity, 1, pageId, new PrivacyDTO(25));

            }
            break;
        }
    }

    @Override
    public Profile getProfile() {
        return null;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }
}
