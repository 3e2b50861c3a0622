/*
 * Shows live-stream rooms in a RecyclerView, filling each row with the room's banner, name, live
 * user count and a fixed "LIVE" label. The row layout is one of three, chosen by the viewMode
 * given at construction. onCreateViewHolder inflates that layout and wraps it in a RoomHolder,
 * which looks up its child views once. onBindViewHolder then fills the holder from the room at the
 * bound position and makes a tap open the streamer list for that room. The adapter keeps the list
 * reference it was given, so changes to that list appear once the caller notifies the adapter.
 */
package live.home.adapter;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import app.ui.common.ImageLoader;
import app.ui.common.NumberFormatter;
import com.lantazo.live.services.model.LiveStreamCategoryDTO;
import com.lantazo.live.ui.activity.LiveStreamersListActivity;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class LiveRoomsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ArrayList<LiveStreamCategoryDTO> rooms;
    /**
     * Read only in onCreateViewHolder: 1 inflates the vertical row, 2 the horizontal row and 3 the
     * grid row.
     */
    private int viewMode;

    public LiveRoomsAdapter(Activity activity, ArrayList<LiveStreamCategoryDTO> rooms, int viewMode) {
        this.activity = activity;
        this.rooms = rooms;
        this.viewMode = viewMode;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are created or bound.
        return rooms == null ? 0 : rooms.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (rooms != null) {
            RoomHolder roomHolder = (RoomHolder) holder;

            final LiveStreamCategoryDTO room = rooms.get(position);

            // A missing banner becomes an empty string, so the image loader is not given null.
            String banner = room.getBannerImage() == null ? "" : room.getBannerImage();
            ImageLoader.loadNormalWay(banner, roomHolder.roomImage, Priority.HIGH);
            roomHolder.roomNameText.setText(room.getRoomName());
            roomHolder.publishersText.setText(NumberFormatter.getTotalCount(room.getLive_user_count()));
            roomHolder.liveText.setText("LIVE");

            roomHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getRoomId() is unboxed with longValue() when the row is tapped, so a room
                    // needs a non-null id at that point.
                    LiveStreamersListActivity.startLiveStreamersListActivity(activity, room.getRoomName(), room.getRoomId().longValue());
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        // Every row gets the same layout, because the choice depends only on viewMode and not on
        // viewType.
        switch (viewMode) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_room_vertical, null);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_room_horizontal, null);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_room_grid, null);
                break;
        }

        return new RoomHolder(view);
    }

    /**
     * Caches the row's child views once per inflated layout, so binding does not repeat the
     * findViewById lookups.
     */
    public class RoomHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private ImageView roomImage;
        private TextView roomNameText;
        private TextView publishersText;
        private TextView liveText;
        private CardView cardView;
        private RelativeLayout itemHolder;

        public RoomHolder(View rootView) {
            super(rootView);

            this.rootView = rootView;
            this.roomImage = (ImageView) rootView.findViewById(R.id.room_image);
            this.roomNameText = (TextView) rootView.findViewById(R.id.room_name);
            this.publishersText = (TextView) rootView.findViewById(R.id.room_publishers);
            this.liveText = (TextView) rootView.findViewById(R.id.streamingUserIsLive);

            // Below API 21, the row gets a separate background drawable, and the CardView stops
            // adding padding to keep content clear of its rounded corners.
            if (Build.VERSION.SDK_INT < 21) {
                cardView = (CardView) rootView.findViewById(R.id.card_view);
                itemHolder = (RelativeLayout) rootView.findViewById(R.id.item_holder);
                itemHolder.setBackgroundResource(R.drawable.live_room_bg_pre_lollypop);
                cardView.setPreventCornerOverlap(false);
            }

        }
    }
}
