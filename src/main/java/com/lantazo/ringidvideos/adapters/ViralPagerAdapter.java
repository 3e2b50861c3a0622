/*
 * Supplies a swipeable pager with one VideoViewerFragment per video, built on demand by
 * FragmentStatePagerAdapter, which can drop and re-create off-screen pages. Each fragment gets its
 * video, whether it is the only page, and the shared PlayEndListener.
 */
package com.lantazo.ringidvideos.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lantazo.ringidvideos.model.VideoItem;
import com.lantazo.ringidvideos.callback.PlayEndListener;
import com.lantazo.ringidvideos.fragments.VideoViewerFragment;

import java.util.List;

public class ViralPagerAdapter extends FragmentStatePagerAdapter {
    private List<VideoItem> videoList;
    private PlayEndListener listener;

    public ViralPagerAdapter(FragmentManager fragmentManager, List<VideoItem> videoList, PlayEndListener listener) {
        super(fragmentManager);
        this.videoList = videoList;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return videoList.size();
    }

    @Override
    public Fragment getItem(int position) {
        boolean isSingle;
        // Computed from the list when the fragment is created, so a list of one gives a
        // single-video fragment.
        isSingle = getCount() == 1;
        return VideoViewerFragment.newInstance(
                videoList.get(position), isSingle, listener);
    }

    /**
     * Replaces the list reference instead of appending to it, and does not notify the pager.
     */
    public void setAddItems(List<VideoItem> videoItemList) {
        this.videoList = videoItemList;
    }

}
