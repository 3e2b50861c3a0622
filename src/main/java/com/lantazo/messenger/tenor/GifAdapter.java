/*
 * Shows GIF previews in a RecyclerView: each bind loads the item's tiny URL through Glide into the
 * cell's image view and hides the cell's progress bar once the image is ready. A tap on a cell
 * builds a message from the item's original and tiny URLs with MessageViewFactory and passes it to
 * the hosting chat activity's sendTenorMessage. The list is kept by reference, so its owner
 * changes it in place and then calls notifyDataSetChanged.
 */
package com.lantazo.messenger.tenor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lantazo.messenger.activity.SingleFriendChatActivity;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.messenger.groupchat.activity.GroupChatActivity;
import com.lantazo.ringagent.R;

import java.util.List;

public class GifAdapter extends RecyclerView.Adapter<GifAdapter.GifViewHolder> {

    private List<GifItem> items;
    private Context context;

    /**
     * The context must be the chat activity itself, because the click handler casts it to one of
     * the two chat activity types.
     */
    public GifAdapter(List<GifItem> items, Context appContext) {
        this.items = items;
        this.context = appContext;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(GifViewHolder gifViewHolder, int i) {
        final GifItem item = items.get(i);

        DrawableTypeRequest<String> requestBuilder = Glide.with(context)
                .load(item.getTinyUrl());

        final ProgressBar progressBar = gifViewHolder.progressBar;
        // Returning false from both callbacks lets Glide still apply the result itself; on failure
        // the progress bar stays visible.
        requestBuilder.listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                       boolean isFirstResource) {
                return false;
            }
        });
        // SOURCE makes Glide keep the downloaded original data on disk rather than the resized
        // results.
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        requestBuilder.into(gifViewHolder.imageView);
        final String message = MessageViewFactory.makeTenorMessage(item.getOriginalUrl(),item.getTinyUrl());
        // A new listener is set on every bind, replacing the one left from the cell's previous
        // item.
        gifViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any context that is not a SingleFriendChatActivity is cast to GroupChatActivity.
                if(context instanceof SingleFriendChatActivity){
                    ((SingleFriendChatActivity)context).sendTenorMessage(message);
                } else {
                    ((GroupChatActivity)context).sendTenorMessage(message);
                }
            }
        });
    }

    @Override
    public GifViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gif_item_layout, viewGroup, false);
        return new GifViewHolder(v);
    }

    public class GifViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ProgressBar progressBar;

        public GifViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.gif_image_view);
            progressBar = (ProgressBar) v.findViewById(R.id.pBar);
        }
    }
}
