/*
 * Shows floating menu entries as an image with a name, and a tap opens a channel screen for the
 * entry's target id. The constructor starts a self-repeating task on a Handler that runs every
 * periodMillis. On each run the task looks at entries with more than one image and rebinds those
 * whose interval has passed. It then records the time of the change. pauseImageChanger and
 * resumeImagechanger stop and restart that loop.
 */
package channel.ui.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatUtils;
import com.lantazo.channel.ui.activity.ChannelCategoryListActivity;
import com.lantazo.channel.ui.activity.ChannelGridActivity;
import com.lantazo.live.services.model.LiveFloatingMenuDto;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.MediaHelper;

import java.util.ArrayList;

public class LiveFloatingMenuAdapter extends RecyclerView.Adapter<LiveFloatingMenuAdapter.LiveMenuViewHolder> {


    private String logTag = "ChannelHeaderAdapter";
    private ArrayList<LiveFloatingMenuDto> menuItems;
    private Activity activity;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the adapter, so the
     * adapter must be created on a thread that has one, and the task runs there.
     */
    private Handler handler = new Handler();
    /**
     * The polling period. Item intervals are only checked on these ticks. Example: if the last
     * change was at second 100 and the interval is 12, the ticks at 105 and 110 are too early, and
     * the tick at 115 rebinds the item because 15 is at least 12.
     */
    private int periodMillis = 5000;

    public LiveFloatingMenuAdapter(Activity activity, ArrayList<LiveFloatingMenuDto> menuItems) {
        this.activity = activity;
        this.menuItems = menuItems;
        handler.postDelayed(periodicRunnable, periodMillis);
    }


    /**
     * Field initializers run before the constructor body, so this runnable already exists when the
     * constructor posts it.
     */
    Runnable periodicRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                changePeriodicImage();
                // The task reposts itself only after a run that did not throw. An exception stops
                // the cycle until resumeImagechanger is called.
                handler.postDelayed(this, periodMillis);
            } catch (Exception e) {
                ShareHelper.errorLog(logTag, "runnable " + e.toString());
            }
        }
    };


    // Rebinds items with several images once their change interval (in seconds) has passed
    private void changePeriodicImage() {
        // Seconds since the epoch, to match item intervals given in seconds.
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < menuItems.size(); i++) {
            if (menuItems.get(i) != null && menuItems.get(i).getImageList() != null && menuItems.get(i).getImageList().size() > 1) {
                long diff = now - menuItems.get(i).getImageChangerUpdateTime();
                if (diff >= menuItems.get(i).getInterval()) {
                    // notifyItemChanged only schedules a rebind. The next image is picked in
                    // onBindViewHolder when it reads the image URL.
                    notifyItemChanged(i);
                    menuItems.get(i).setImageChangerUpdateTime(now);
                }
            }

        }
    }


    @Override
    public int getItemCount() {
        return menuItems == null ? 0 : menuItems.size();
    }

    public void pauseImageChanger() {
        if (handler != null) {
            handler.removeCallbacks(periodicRunnable);
        }
    }

    public void resumeImagechanger() {
        if (handler != null) {
            // Removing first means calling resume twice still leaves only one pending run.
            handler.removeCallbacks(periodicRunnable);
            handler.postDelayed(periodicRunnable, periodMillis);
        }
    }

    @Override
    public void onBindViewHolder(LiveFloatingMenuAdapter.LiveMenuViewHolder holder, final int position) {

        if (menuItems != null) {

            final LiveFloatingMenuDto menu = menuItems.get(position);
            holder.nameText.setText(menu.getName());

            // A null image URL becomes empty before the base is applied. The URL is read once, as
            // each read moves on to the next image.
            String url = menu.getImageUrl();
            if (url == null) {
                url = "";
            }

            url = ChatUtils.getUrlWithBase(url);

            MediaHelper.setImageWithAnim(activity, holder.image, url, R.drawable.default_cover_image, MediaHelper.AnimationType.SCALING_OUT_AND_ALPHA);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Target id 99 opens ChannelGridActivity with that same id. Any other id opens
                    // the category list with the id cast to int.
                    if (menu.getTargetId() == 99) {
                        ChannelGridActivity.startChannelGridActivity(activity, null, menu.getName(), 99);
                    } else {
                        ChannelCategoryListActivity.startChannelCategoryListActivity(activity, null, menu.getName(), (int) menu.getTargetId());
                    }
                }


            });
        }


    }

    @Override
    public LiveFloatingMenuAdapter.LiveMenuViewHolder onCreateViewHolder(ViewGroup parent, int i) {


        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.feature_live_item_layout, parent, false);
        return new LiveFloatingMenuAdapter.LiveMenuViewHolder(row);
    }

    public static class LiveMenuViewHolder extends RecyclerView.ViewHolder {


        private ImageView image;
        private TextView nameText;
        private View itemView;

        public LiveMenuViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.image = (ImageView) itemView.findViewById(R.id.channel_profile_img);
            this.nameText = (TextView) itemView.findViewById(R.id.streamingUserName);

        }

    }
}
