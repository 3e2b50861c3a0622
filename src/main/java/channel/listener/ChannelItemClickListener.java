/*
 * A single callback that receives the clicked channel and its position in the list.
 */
package channel.listener;

import com.lantazo.channel.services.model.ChannelDTO;

public interface ChannelItemClickListener {
    void onItemClick(ChannelDTO channelDTO, int position);
}
