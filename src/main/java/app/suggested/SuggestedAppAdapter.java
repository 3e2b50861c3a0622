/*
 * A RecyclerView adapter listing suggested apps. Each row shows the name, a reward text, an image
 * loaded with Glide, and a download button that passes the row's app to the listener given at
 * construction. Items only accumulate through setAddItems, which skips ids already present, sorts
 * by weight from highest to lowest and redraws all rows. loadRatioImage is a static helper that
 * shows a default cover while loading or after a failure.
 */
package app.suggested;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ServerUrls;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

import java.util.ArrayList;
import java.util.Collections;

public class SuggestedAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity context;
    /**
     * Owned by the adapter and grown only by setAddItems; it stays sorted by weight, highest
     * first, after each call.
     */
    private ArrayList<SuggestedApp> items;
    private OnItemClickListener itemClickListener;

    public SuggestedAppAdapter(Activity context, OnItemClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
        items = new ArrayList<>();
    }

    public interface OnItemClickListener {
        void onItemClick(SuggestedApp suggestedApp);

    }

    /**
     * Shows the default cover at load start and on failure, and the loaded drawable when ready. It
     * uses the application context, so Glide ties the request to the application lifecycle, not to
     * an activity. The SOURCE disk cache strategy caches the original downloaded data.
     */
    public static void loadRatioImage(String url, ImageView imgView) {
        ViewTarget<ImageView, com.bumptech.glide.load.resource.drawable.GlideDrawable> target = new ViewTarget<ImageView, com.bumptech.glide.load.resource.drawable.GlideDrawable>(imgView) {
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                imgView.setImageResource(R.drawable.default_cover_image);
            }

            @Override
            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                imgView.setImageDrawable(resource.getCurrent());
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                imgView.setImageResource(R.drawable.default_cover_image);
            }
        };
        DrawableTypeRequest<String> imageRequest = Glide.with(App.getContext()).load(url);
        imageRequest.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
        imageRequest.into(target);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, which builds only AppViewHolder, so the cast
        // holds.
        SuggestedApp app = items.get(position);
        ((AppViewHolder) holder).updateUI(app);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.suggested_app_list_layout, viewGroup, false);
        return new AppViewHolder(view);
    }

    /**
     * contains uses SuggestedApp.equals, so an app whose id is already in the list is skipped,
     * even within the same call. Example: items [id1 w5] plus [id1 w9, id2 w7] skips id1, keeps
     * the old w5, adds id2, and sorts to [id2 w7, id1 w5]. The full sort and notifyDataSetChanged
     * redraw every row.
     */
    public void setAddItems(ArrayList<SuggestedApp> list) {

        for (SuggestedApp le : list) {
            if (!items.contains(le)) {
                items.add(le);
            }
        }
        Collections.sort(items);
        notifyDataSetChanged();
    }

    private class AppViewHolder extends RecyclerView.ViewHolder {
        private ImageView appImage;
        private TextView appNameText;
        private TextView rewardText;
        private Button downloadButton;
        private View itemView;

        public AppViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            appImage = itemView.findViewById(R.id.app_img);
            appNameText = itemView.findViewById(R.id.app_name);
            rewardText = itemView.findViewById(R.id.reward_amount);
            downloadButton = itemView.findViewById(R.id.download_btn);
        }

        public void updateUI(SuggestedApp suggestedApp) {
            appNameText.setText(suggestedApp.getAppName() + "");
            // The double is joined as Java prints it, so 12.5 and currency X give "12.5 X", and 10
            // shows as "10.0 X".
            rewardText.setText(suggestedApp.getRewardAmount() + " " + suggestedApp.getRewardCurrency());
            // The full image URL is the image server base URL with the app's image path appended.
            SuggestedAppAdapter.loadRatioImage(ServerUrls.getImageServerBaseUrl() + suggestedApp.getAppImage(), appImage);
            // The listener is replaced on each bind, so a recycled holder reports the app it
            // currently shows.
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(suggestedApp);

                }
            });
        }
    }
}
