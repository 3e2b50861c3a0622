/*
 * Lists channels from the shared static list ChannelHelper.channelDtoList using data binding.
 * Counting and binding read that list each time, so the adapter keeps no copy and must be notified
 * after the list changes. The click listener is placed into each binding when its holder is
 * created, so setClickListener has to be called before rows are created. Debug logs record the
 * list size at construction, holder creation and bind.
 */
package channel.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import channel.listener.ChannelItemClickListener;

import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.channel.utils.ChannelHelper;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.databinding.ChannelItemBaseBinding;
import com.lantazo.ringagent.R;

import java.util.List;

public class MoreChannelAdapter extends RecyclerView.Adapter<MoreChannelAdapter.MoreChannelViewHolder> {

    private ChannelItemClickListener clickListener;
    private Activity activity;
    private String TAG = "MoreChannelAdapter";

    public MoreChannelAdapter(Activity activity) {
        this.activity = activity;
        ShareHelper.debugLog("MoreChannelAdapter", " MoreChannelAdapter " + ChannelHelper.channelDtoList.size());
    }

    @Override
    public int getItemCount() {
        List<ChannelDTO> channelDtoList = ChannelHelper.channelDtoList;
        // A null shared list counts as zero rows.
        return channelDtoList == null ? 0 : channelDtoList.size();
    }

    public void setClickListener(ChannelItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onBindViewHolder(final MoreChannelViewHolder holder, final int position) {
        ShareHelper.debugLog(TAG, " onBindViewHolder " + ChannelHelper.channelDtoList.size());
        List<ChannelDTO> channelDtoList = ChannelHelper.channelDtoList;
        if (channelDtoList != null) {
            // The item and its position are bound together. executePendingBindings applies them
            // immediately, so a recycled row does not briefly show its old item.
            holder.binding.setChannelDto(channelDtoList.get(position));
            holder.binding.setPosition(position);
            holder.binding.executePendingBindings();
        }
    }

    @Override
    public MoreChannelViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ChannelItemBaseBinding binding = DataBindingUtil.inflate(LayoutInflater.from(viewGroup.getContext()), R.layout.more_channel_item_layout, viewGroup, false);
        // The listener is captured at creation, so later setClickListener calls do not reach
        // holders that already exist.
        binding.setCallback(clickListener);
        ShareHelper.debugLog(TAG, " onCreateViewHolder " + ChannelHelper.channelDtoList.size());
        return new MoreChannelViewHolder(binding);
    }

    public static class MoreChannelViewHolder extends RecyclerView.ViewHolder {
        ChannelItemBaseBinding binding;

        public MoreChannelViewHolder(ChannelItemBaseBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
