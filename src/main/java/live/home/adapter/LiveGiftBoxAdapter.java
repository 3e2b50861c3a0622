/*
 * Shows a grid of gifts, each with a price line, a currency icon chosen by the gift's type and a
 * product image loaded through Glide, and lets the user pick at most one. setAdapterData replaces
 * and sorts the list and decides the tile size. onBindViewHolder then sizes each tile, fills in
 * the price and image, and reflects the selection held in selectedIds. A tap toggles the
 * selection, reports the gift to GiftSelectListener and rebinds every row so that only the chosen
 * tile stays highlighted and pulsing. notifyAfterGiftSending clears the selection after a send.
 */
package live.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.gift.GiftSelectListener;

import com.lantazo.live.services.model.LiveGiftProductDTO;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.wallet.WalletUtils;

import java.util.ArrayList;
import java.util.Collections;

public class LiveGiftBoxAdapter extends RecyclerView.Adapter<LiveGiftBoxAdapter.GiftViewHolder> {
    private String TAG =LiveGiftBoxAdapter.class.getSimpleName();
    /**
     * setAdapterData copies the caller's items into this list, so later changes to the caller's
     * list do not appear.
     */
    private ArrayList<LiveGiftProductDTO> gifts = new ArrayList<>();
    private Activity context;
    private GiftSelectListener listener;
    /**
     * True when fewer than 10 gifts are loaded; it switches every tile to the larger size in
     * onBindViewHolder.
     */
    private boolean smallGrid;
    /**
     * Holds product ids as strings. The tap handler clears it before adding, so it holds zero or
     * one id.
     */
    private ArrayList<String>  selectedIds;
    /**
     * A single animation instance, shared by whichever tile is selected; it pulses without end by
     * reversing on each repeat.
     */
    Animation zoomAnimation;


    private int itemWidth;
    private int itemHeight;

    public LiveGiftBoxAdapter(Activity context,GiftSelectListener listener) {
        zoomAnimation = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        zoomAnimation.setRepeatCount(Animation.INFINITE);
        zoomAnimation.setRepeatMode(Animation.REVERSE);

        this.context=context;
        this.listener=listener;
        selectedIds=new ArrayList<>();
    }

    @NonNull
    @Override
    public GiftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_gift_item, null);
        return new GiftViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GiftViewHolder holder, int position) {
        final LiveGiftProductDTO gift = gifts.get(position);

        // The price label and currency icon come from the first matching rule. Gift type 2 uses
        // the gold coin format. Profile type 5 shows the equivalent price with its currency. Any
        // profile type other than 40 shows the coin quantity, and type 40 shows the total price.
        if (gift.getGiftType() == 2) {

            holder.price.setText(context.getString(R.string.gold_coin_format, gift.getPriceCoinQuantityDouble()));
            holder.giftImage.setImageResource(2131231866);

        } else if (LiveUtils.getGiftProfileTypeById(gift.getProductId())==5) {
            holder.price.setText(gift.getEquivalentPrice() + " " + gift.getPriceCurrency());
            holder.giftImage.setImageResource(2131232562);
        } else if (LiveUtils.getGiftProfileTypeById(gift.getProductId())!=40) {
            holder.price.setText("" + gift.getPriceCoinQuantity());
            holder.giftImage.setImageResource(2131233195);
        }else {
            holder.price.setText("" + gift.getmTotalPrice());
            holder.giftImage.setImageResource(2131231866);
        }

        try {
            if (smallGrid){
                // Converts dp to pixels. At a density of 2.0, the 150 by 120 dp size becomes 300
                // by 240 px, and the 80 by 55 dp size becomes 160 by 110 px.
                itemWidth= Math.round( convertDpToPx(context,150));
                itemHeight= Math.round( convertDpToPx(context,120));

            }
            else {
                itemWidth= Math.round( convertDpToPx(context,80));
                itemHeight= Math.round( convertDpToPx(context,55));
            }


            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(itemWidth, itemWidth);
            holder.container.setLayoutParams(params);


            // The product image is set to a square using the height value, and requestLayout
            // applies the new size.
            holder.coinIcon.getLayoutParams().height=itemHeight;
            holder.coinIcon.getLayoutParams().width=itemHeight;

            holder.coinIcon.requestLayout();
        }catch (Exception e){
            ShareHelper.printStackTrace(TAG,e);
        }

        // Spaces in the product name are escaped as %20 before the name becomes part of the image
        // URL.
        String giftUrl= WalletUtils.getWalletGiftBaseUrl(gift.getProductName().replaceAll(" ", "%20"), WalletUtils.pngExtension);
        loadGiftImage(giftUrl, holder.coinIcon, gift.getProductId());

        // Holders are recycled, so selection is re-applied from selectedIds on each bind.
        // Unselected tiles clear any animation left running.
        if (selectedIds.contains(""+gift.getProductId())){
            holder.itemView.setBackgroundResource(R.drawable.gift_item_select);
            holder.coinIcon.setAnimation(zoomAnimation);
            holder.coinIcon.startAnimation(zoomAnimation);
        }
        else {
            holder.itemView.setBackgroundResource(R.drawable.gift_item_normal);
            holder.coinIcon.clearAnimation();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the selected gift deselects it, and tapping another gift replaces the
                // selection. The listener receives the gift in both cases, and its selected flag
                // tells which case happened.
                if (selectedIds.contains(""+gift.getProductId())){
                    selectedIds.remove(""+gift.getProductId());
                    holder.itemView.setBackgroundResource(R.drawable.gift_item_normal);
                    gift.setIsGiftSelected(false);
                    listener.onGiftSeleted(gift);

                }else {
                    selectedIds.clear();
                    selectedIds.add(""+gift.getProductId());
                    holder.itemView.setBackgroundResource(R.drawable.gift_item_select);
                    gift.setIsGiftSelected(true);
                    listener.onGiftSeleted(gift);

                }
                // Rebinding every row is what removes the highlight and the animation from the
                // previously selected tile.
                notifyDataSetChanged();
            }
        });

    }

    /**
     * Loads the product image with Glide. A local image matching the type is shown while loading
     * and again if loading fails: one for profile type 5, the ticket drawable for type 40 and a
     * default for all other types.
     */
    private void loadGiftImage(String link,
                                      final ImageView imageView,
                                      final int productId) {

        com.bumptech.glide.request.target.ViewTarget<ImageView, com.bumptech.glide.load.resource.drawable.GlideDrawable> target = new com.bumptech.glide.request.target.ViewTarget<ImageView, com.bumptech.glide.load.resource.drawable.GlideDrawable>(imageView) {
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                if(LiveUtils.getGiftProfileTypeById(productId) == 5) {
                    imageView.setImageResource(2131232073);
                } else if(LiveUtils.getGiftProfileTypeById(productId) == 40){
                    imageView.setImageResource(R.drawable.ic_ticket);
                } else {
                    imageView.setImageResource(2131233517);
                }
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                if(LiveUtils.getGiftProfileTypeById(productId) == 5) {
                    imageView.setImageResource(2131232073);
                } else if(LiveUtils.getGiftProfileTypeById(productId) == 40){
                    imageView.setImageResource(R.drawable.ic_ticket);
                } else {
                    imageView.setImageResource(2131233517);
                }
            }

            @Override
            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                imageView.setImageDrawable(resource.getCurrent());
            }
        };

        com.bumptech.glide.DrawableTypeRequest<String> drawableRequestBuilder = com.bumptech.glide.Glide
                .with(App.getContext())
                .load(link);
        // SOURCE keeps the original downloaded data on disk rather than resized copies.
        drawableRequestBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
        drawableRequestBuilder.into(target);

    }

    /**
     * Multiplies by the display density; at density 1.5, 80 dp gives 120 px.
     */
    public float convertDpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }


    @Override
    public int getItemCount() {
        return gifts!=null?gifts.size():0;
    }


    public class GiftViewHolder extends RecyclerView.ViewHolder {
        private TextView price;
        private ImageView giftImage,coinIcon;
        private RelativeLayout container;

        public GiftViewHolder(View itemView) {
            super(itemView);
            price = itemView.findViewById(R.id.gift_price);
            coinIcon = itemView.findViewById(R.id.gift_coin_ic);
            giftImage = itemView.findViewById(R.id.gift_item);
            container = itemView.findViewById(R.id.relative_container);

        }


    }

    /**
     * Clears the selection and rebinds every row so that no tile stays highlighted or animated.
     */
    public void notifyAfterGiftSending(){
        if (selectedIds!=null)
            selectedIds.clear();
        notifyDataSetChanged();
    }

    /**
     * Sorts by the gifts' natural order, then checks the size threshold on the copied list: 9
     * gifts give the large tiles and 10 give the small ones.
     */
    public void setAdapterData(ArrayList<LiveGiftProductDTO> tempGiftList){
        gifts.clear();
        gifts.addAll(tempGiftList);
        Collections.sort(gifts);
        if(gifts.size()<10){
            smallGrid=true;
        }else {
            smallGrid=false;
        }
        notifyDataSetChanged();
    }
}
