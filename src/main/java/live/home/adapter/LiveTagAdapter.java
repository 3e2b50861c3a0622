/*
 * Shows live-stream room categories as cards in a RecyclerView and keeps at most one of them
 * marked as selected. The constructor and setAdapterData pick a selection (the first room, or the
 * room whose id matches the previous choice) and report it to the OnTagSelectedListener and the
 * SelectedRoomManager singleton. onBindViewHolder draws the chosen card with the selector
 * background, the visible tick icon and a looping zoom on its image. Each card's click handler
 * changes the selection, reports it the same way and then redraws the whole list.
 */
package live.home.adapter;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import app.ui.common.ImageLoader;
import com.lantazo.live.services.model.LiveStreamCategoryDTO;
import com.lantazo.live.utils.SelectedRoomManager;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

import static com.lantazo.ring.ShareHelper.errorLog;

public class LiveTagAdapter extends RecyclerView.Adapter<LiveTagAdapter.TagViewHolder> {

    /**
     * Callback given the room name of each newly chosen room; the constructor also calls it, so
     * the listener must be ready before the adapter is built.
     */
    public interface OnTagSelectedListener {

        void onTagSelected(String tag);
    }

    private String logTag = LiveTagAdapter.class.getSimpleName();

    /**
     * Holds the selected room. Every code path clears it before adding, so it never has more than
     * one entry, and membership is tested with the DTO's equals.
     */
    private ArrayList<LiveStreamCategoryDTO> selectedTags = new ArrayList<>();
    /**
     * The caller's list is kept by reference, not copied, so changes the caller makes to it show
     * at the next bind.
     */
    private ArrayList<LiveStreamCategoryDTO> tags;

    /**
     * One animation shared by every selected card, reversed and repeated without end so the image
     * pulses in and out; it stays null if loading fails, and binding then skips it.
     */
    Animation zoomAnimation;

    private Activity activity;
    private OnTagSelectedListener listener;

    public LiveTagAdapter(Activity activity, ArrayList<LiveStreamCategoryDTO> list, OnTagSelectedListener listener) {
        this.activity = activity;
        this.tags = list;
        this.listener = listener;
        this.selectedTags = new ArrayList<>();
        try {
            zoomAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.zoomin);
            zoomAnimation.setRepeatCount(Animation.INFINITE);
            zoomAnimation.setRepeatMode(Animation.REVERSE);
        } catch (Exception e) {
            errorLog(logTag, "LiveTagAdapter " + e.toString());
        }
        // selectedTags was just emptied, so a non-empty list always gets its first room selected
        // and reported at once.
        if (this.tags != null && this.tags.size() > 0 && !selectedTags.contains(this.tags.get(0))) {
            selectedTags.clear();
            selectedTags.add(this.tags.get(0));
            listener.onTagSelected(selectedTags.get(0).getRoomName());
            SelectedRoomManager.getInstance().setSelectedRoom(selectedTags.get(0));
        }
    }

    @Override
    public int getItemCount() {
        if (tags != null) {
            return tags.size();
        }
        return 0;
    }

    /**
     * Sends no change notification. The earlier selection is kept if its room (by room id) is
     * still listed; otherwise the first room replaces it.
     */
    public void setAdapterData(ArrayList<LiveStreamCategoryDTO> list) {
        tags = list;
        // Nothing changes when the first room is already the selection. Otherwise the loop keeps
        // the last room whose id equals the old selection's id, or else the first room; e.g. old
        // id 7 and new ids 3, 7, 9 give the room with id 7, which is then reported again to the
        // listener and the manager.
        if (this.tags != null && this.tags.size() > 0 && !selectedTags.contains(this.tags.get(0))) {
            LiveStreamCategoryDTO room = this.tags.get(0);
            for (LiveStreamCategoryDTO tag : this.tags) {
                if (!selectedTags.isEmpty() && java.util.Objects.equals(tag.getRoomId(), selectedTags.get(0).getRoomId())) {
                    room = tag;
                }
            }
            selectedTags.clear();
            selectedTags.add(room);
            listener.onTagSelected(room.getRoomName());
            SelectedRoomManager.getInstance().setSelectedRoom(room);
        }
    }

    @Override
    public void onBindViewHolder(TagViewHolder tagHolder, int i) {
        // The position is checked against the current list because setAdapterData swaps the list
        // without notifying, so a stale position can arrive here.
        if (i < tags.size()) {
            final LiveStreamCategoryDTO category = tags.get(i);
            if (selectedTags.contains(category)) {
                tagHolder.selectedIcon.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    tagHolder.selectedLayout.setBackgroundResource(R.drawable.room_list_selector_pre_lollipop);
                } else {
                    tagHolder.selectedLayout.setBackgroundResource(R.drawable.room_list_selector);
                }
                if (zoomAnimation != null) {
                    tagHolder.profileImage.setAnimation(zoomAnimation);
                    tagHolder.profileImage.startAnimation(zoomAnimation);
                }
            } else {
                // Views are recycled, so a holder that once showed the selected card must have its
                // pulsing stopped here.
                tagHolder.profileImage.clearAnimation();
                tagHolder.selectedIcon.setVisibility(View.INVISIBLE);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    tagHolder.selectedLayout.setBackgroundResource(R.drawable.live_room_bg_pre_lollypop);
                } else {
                    tagHolder.selectedLayout.setBackgroundResource(R.drawable.live_room_bg_small);
                }
            }
            tagHolder.title.setText(category.getRoomName());
            tagHolder.details.setText(category.getDescription());
            // A missing banner URL is passed on as an empty string rather than null.
            ImageLoader.loadNormalWay(category.getBannerImage() == null ? "" : category.getBannerImage(), tagHolder.profileImage, Priority.NORMAL);

            tagHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the selected card removes it and clears the manager, then falls back
                    // to the first room because the selection is now empty. Tapping any other card
                    // replaces the selection.
                    if (selectedTags.contains(category)) {
                        selectedTags.remove(category);
                        SelectedRoomManager.getInstance().removeRoom();
                        if(selectedTags.size() < 1) {
                            selectedTags.add(tags.get(0));
                            listener.onTagSelected(tags.get(0).getRoomName());
                            SelectedRoomManager.getInstance().setSelectedRoom(tags.get(0));
                        }
                    } else {
                        selectedTags.clear();
                        selectedTags.add(category);
                        listener.onTagSelected(category.getRoomName());
                        SelectedRoomManager.getInstance().setSelectedRoom(category);
                    }
                    // Whole-list refresh, so the old card loses its highlight and the new one
                    // gains it.
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.live_tag_item, null);
        return new TagViewHolder(view);
    }

    public class TagViewHolder extends RecyclerView.ViewHolder {

        private CardView roomCard;
        private TextView title;
        private TextView details;
        private ImageView selectedIcon;
        private ImageView profileImage;
        private RelativeLayout selectedLayout;

        public TagViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.streamingUserName);
            selectedIcon = itemView.findViewById(R.id.selected_view);
            profileImage = itemView.findViewById(R.id.live_user_profile_img);
            details = itemView.findViewById(R.id.room_details);
            selectedLayout = itemView.findViewById(R.id.selectedLayout);
            roomCard = itemView.findViewById(R.id.carview_room);
            // Below API 21 the card gets the pre-Lollipop background up front and corner-overlap
            // padding is turned off.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                selectedLayout.setBackgroundResource(R.drawable.live_room_bg_pre_lollypop);
                roomCard.setPreventCornerOverlap(false);
            }
        }
    }
}
