/*
 * Supplies a RecyclerView with circular thumbnail rows, one for each frame in the list passed to
 * the constructor, which is stored by reference. onCreateViewHolder inflates a row and wraps it in
 * FrameViewHolder, which looks up the row's views once. onBindViewHolder then shows the image for
 * the frame at that position, loading a PNG from the frame's URL or falling back to a bundled
 * drawable.
 */
package app.studio.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.widgets.CircleImageView;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.studio.utilities.StudioUtils;

import app.studio.model.FrameDTO;
import app.studio.url.StudioUrls;

import java.util.ArrayList;

public class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String logTag = "RingStudioFrameAdapter";
    private Context context;
    private ArrayList<FrameDTO> frames;
    private View rowView;
    private FrameViewHolder holder;

    public FrameAdapter(Context context, ArrayList<FrameDTO> frames) {
        this.frames = frames;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the list shows empty instead of throwing.
        if (frames != null && frames.size() > 0) {
            return frames.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Binds to the holder passed in for this position
        FrameViewHolder frameHolder = (FrameViewHolder) holder;
        // A holder marked not recyclable is not returned to RecyclerView's pool for reuse at
        // another position.
        frameHolder.setIsRecyclable(false);
        FrameDTO frameDTO = frames.get(position);
        // Clearing first keeps an earlier picture from showing while the new load runs.
        frameHolder.image.setImageDrawable(null);

        ShareHelper.errorLog(logTag, position + " : " + frameDTO.getName());
        // TextUtils.isEmpty is true for both null and "", so either case takes the fallback
        // branch.
        if (!TextUtils.isEmpty(StudioUrls.getFrameImageUrl(frameDTO.getName(), StudioUrls.pngExtension))) {
            StudioUtils.loadCircleImage(StudioUrls.getFrameImageUrl(frameDTO.getName(), StudioUrls.pngExtension), frameHolder.image);

        } else {
            frameHolder.image.setImageResource(R.drawable.test_mask_circle);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        rowView = inflater.inflate(R.layout.mask_item_row, parent, false);
        // Also kept in a field; onBindViewHolder binds through its holder argument.
        holder = new FrameViewHolder(rowView);
        return holder;
    }

    public static class FrameViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView image;
        public TextView name;
        public LinearLayout root;

        public FrameViewHolder(View itemView) {
            super(itemView);
            // The lookups run once per holder, so binding only has to set values on these fields.
            image = itemView.findViewById(R.id.img_view_mask);
            name = itemView.findViewById(R.id.txt_view_item_name);
            root = itemView.findViewById(R.id.root_view);
        }
    }
}
