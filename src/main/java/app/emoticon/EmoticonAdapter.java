/*
 * A RecyclerView adapter that shows a grid of emoticons and reports taps to an ActionListener. Its
 * list holds the symbols of type-0 emoticons taken from EmoticonHelper. When a cell is bound, the
 * symbol's Emoticon is looked up in the helper's shared map, and its image is loaded with Glide.
 * The image comes from the local emoticon folder if the file is there. Otherwise a background save
 * into that folder is started and the image is loaded straight from the server URL.
 */
package app.emoticon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.messenger.customview.StickerSquareImageView;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

import app.chat.listener.StickerItem;
import app.chat.listener.ActivityListenerRegistry.ActionListener;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;

import java.io.File;
import java.util.ArrayList;

public class EmoticonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Taken from EmoticonHelper.loadEmoticons(), so only type-0 symbols are listed, in the map's
     * insertion order.
     */
    private ArrayList<String> symbols = new ArrayList<>();
    private ActionListener listener;

    private final class EmoticonViewHolder extends RecyclerView.ViewHolder {
        private StickerSquareImageView image;

        public EmoticonViewHolder(View itemView) {
            super(itemView);
            image = (StickerSquareImageView) itemView.findViewById(R.id.item);
        }
    }

    public EmoticonAdapter(Context context, ActionListener actionListener) {
        LayoutInflater.from(context);
        symbols = EmoticonHelper.loadEmoticons();
        this.listener = actionListener;
    }

    /**
     * Returns at once: when the file is missing, ImageSaver downloads and copies it
     * asynchronously, so it appears in the folder later. The logged isSave is ImageSaver's flag at
     * call time.
     */
    private void downloadIfMissing(String fileName) {
        String remoteUrl = EmoticonHelper.getEmoticonServerPath() + fileName;
        File destinationUrl = new File(EmoticonHelper.getEmoLocalUrl(), fileName);
        if (!destinationUrl.exists()) {
            ShareHelper.debugLog("EmoticonRecyclerAdapter", "downloadFromServer destinationUrl not exist:" + destinationUrl + ": remote url:" + remoteUrl);
            boolean isSave = ImageSaver.getInstance().saveImage(destinationUrl, remoteUrl);
            ShareHelper.debugLog("EmoticonRecyclerAdapter", "isSave:" + isSave);
        } else {
            ShareHelper.debugLog("EmoticonRecyclerAdapter", "downloadFromServer exist remoteUrl:" + remoteUrl + ":destinationUrl path:" + destinationUrl.getAbsolutePath());
        }
    }

    @Override
    public int getItemCount() {
        return symbols.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // There is one view type, so every holder goes through the default branch.
        int viewType = holder.getItemViewType();
        switch (viewType) {
            default:
                final EmoticonViewHolder viewHolder = (EmoticonViewHolder) holder;
                final String symbol = symbols.get(position);
                // The symbol came from the same map, so the lookup finds an entry.
                final Emoticon emoticon = EmoticonHelper.getEmoticonHashmap().get(symbol);

                File destinationUrl = new File(EmoticonHelper.getEmoLocalUrl(), emoticon.getName().trim());
                if (destinationUrl.exists()) {
                    ShareHelper.debugLog("EmoticonRecyclerAdapter", "CategoryWiseStrickerDataAdapter " + destinationUrl.getAbsolutePath());
                    // A custom target sets resource.getCurrent() itself and leaves onLoadStarted
                    // empty, so no placeholder replaces the old image while loading.
                    ViewTarget<StickerSquareImageView, com.bumptech.glide.load.resource.drawable.GlideDrawable> target = new ViewTarget<StickerSquareImageView, com.bumptech.glide.load.resource.drawable.GlideDrawable>(viewHolder.image) {
                        @Override
                        public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                            viewHolder.image.setImageDrawable(resource.getCurrent());
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            viewHolder.image.setImageDrawable(errorDrawable);
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                        }
                    };

                    DrawableTypeRequest<File> dr = Glide.with(App.getContext())
                            .load(destinationUrl.getAbsoluteFile());
                    dr.error(R.color.transparent);
                    // SOURCE caches the original decoded file data, not the resized result.
                    dr.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
                    dr.into(target);
                } else {
                    // The remote load below runs at the same time as the save, and NONE skips
                    // Glide's disk cache, so later binds use the saved local file once it exists.
                    downloadIfMissing(emoticon.getName().trim());
                    final String filePath = EmoticonHelper.getEmoticonServerPath() + emoticon.getName().trim();
                    ShareHelper.debugLog("EmoticonRecyclerAdapter", "filePath not exist>>>" + filePath);
                    DrawableRequestBuilder imageTypeRequestBuilder = Glide.with(App.getContext()).load(filePath);
                    imageTypeRequestBuilder.error(R.color.transparent);
                    imageTypeRequestBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
                    imageTypeRequestBuilder.into(viewHolder.image);
                }
                // A new listener is set on every bind, so it always carries the symbol of the
                // current position.
                viewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareHelper.debugLog("EmoticonRecyclerAdapter", "CategoryWiseStrickerDataAdapter on click");
                        ShareHelper.debugLog("EmoticonRecyclerAdapter", "symbol:" + symbol + ":" + emoticon.getType());


                        StickerItem item = new StickerItem();
                        item.setStickerType(0);
                        item.setSymbol(symbol);
                        // The item carries sticker type 0 and the symbol, and is sent with action
                        // code 1009.
                        EmoticonAdapter.this.listener.onClickMultimedia(1009, item);

                    }
                });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        ShareHelper.errorLog("EmoticonRecyclerAdapter", "onCreateViewHolder");

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.emoticons_item, parent, false);
        viewHolder = new EmoticonViewHolder(view);
        return viewHolder;
    }

}
