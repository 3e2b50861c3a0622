/*
 * Supplies ViewPager2 pages from the static ChannelHelper.channelDtoList. The page count is that
 * list's size, and each page is a ChannelViewerFragment made from the item at its position. The
 * list must therefore be filled before the pager asks for pages.
 */
package channel.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.channel.ui.ChannelViewerFragment;
import com.lantazo.channel.utils.ChannelHelper;

public class ChannelPagerAdapter extends FragmentStateAdapter {
    public ChannelPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return ChannelViewerFragment.newInstance(ChannelHelper.channelDtoList.get(position));
    }

    @Override
    public int getItemCount() {
        return ChannelHelper.channelDtoList.size();
    }
}
