/*
 * Pages through the viewers held in the static LiveUtils.syncViewerList, creating one
 * LiveViewerFragment per position.
 */
package live.home.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.live.viewer.LiveViewerFragment;
import app.live.modes.LiveStartMode;
import com.lantazo.live.ui.customviews.custompager.CustomPagerAdapter;
import com.lantazo.live.utils.LiveUtils;

public class ViewerPagerAdapter extends CustomPagerAdapter {

    private LiveStartMode source;

    public ViewerPagerAdapter(FragmentManager fm, LiveStartMode source) {
        super(fm);
        this.source = source;
    }

    @Override
    public int getCount() {
        return LiveUtils.syncViewerList.size();
    }

    @Override
    public Fragment instantiateFragment(final int position) {
        LiveViewerFragment fragment = LiveViewerFragment.newInstance(LiveUtils.syncViewerList.get(position), source);
        // Only the first fragment created receives the start mode. Resetting the field here makes
        // every later fragment get UNDEFINED.
        source = LiveStartMode.UNDEFINED;
        return fragment;
    }
}
