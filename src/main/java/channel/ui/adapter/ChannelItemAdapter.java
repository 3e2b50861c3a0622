/*
 * Shows channels from the shared static list ChannelHelper.channelDtoCache through data binding.
 * The adapter reads that list on every count and bind rather than holding a list of its own, so it
 * must be notified whenever the shared list changes. The click callback is passed to each binding
 * when its holder is created. setCallBackListener must therefore run before rows are created,
 * because holders made earlier keep the old value.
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
import com.lantazo.ring.databinding.ChannelCardBinding;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class ChannelItemAdapter extends RecyclerView.Adapter<ChannelItemAdapter.ChannelItemViewHolder> {
    private Activity activity;
    private ChannelItemClickListener callback;

    public ChannelItemAdapter(Activity activity, int fragmentType) {
        this.activity = activity;
    }


    @Override
    public int getItemCount() {
        // Copying the static field into a local makes the null check and the size read the same
        // list.
        ArrayList<ChannelDTO> channelDtoCache = ChannelHelper.channelDtoCache;
        return channelDtoCache == null ? 0 : channelDtoCache.size();
    }

    public void setCallBackListener(ChannelItemClickListener clickListener) {
        this.callback = clickListener;
    }

    @Override
    public void onBindViewHolder(final ChannelItemViewHolder holder, final int position) {
        ArrayList<ChannelDTO> channelDtoCache = ChannelHelper.channelDtoCache;
        if (channelDtoCache != null) {
            // executePendingBindings applies the new item and position at once, so a recycled row
            // does not show the previous item's data until the next frame.
            holder.binding.setChannelDto(channelDtoCache.get(position));
            holder.binding.setPosition(position);
            holder.binding.executePendingBindings();
        }
    }

    @Override
    public ChannelItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ChannelCardBinding binding = DataBindingUtil.inflate(LayoutInflater.from(viewGroup.getContext()), R.layout.channel_item_layout, viewGroup, false);
        binding.setCallback(callback);
        return new ChannelItemViewHolder(binding);
    }


    public class ChannelItemViewHolder extends RecyclerView.ViewHolder {
        ChannelCardBinding binding;

        public ChannelItemViewHolder(ChannelCardBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
