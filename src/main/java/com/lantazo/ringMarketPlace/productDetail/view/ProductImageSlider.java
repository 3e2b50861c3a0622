/*
 * Shows a product's images as a horizontal, paged carousel with a dot indicator, and attaches
 * itself to the parent view given at construction. Callers append images with addData; the inner
 * adapter holds them and binds each one to a square view as wide as the device. After
 * setImageSelectListener is called, each page change reports that page's image and position.
 * Tapping an image opens ProductImageDialog with the whole list, but only for views bound while
 * the clickable flag was true, so shouldImageClickable should be called before data is added.
 */
package com.lantazo.ringMarketPlace.productDetail.view;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.ImageDto;
import com.lantazo.recycleviewPager.RecyclerCirclePageIndicator;
import com.lantazo.recycleviewPager.RecyclerViewPager;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;

import app.chat.ChatUtils;

import java.util.ArrayList;

public class ProductImageSlider extends FrameLayout
{
    private AppCompatActivity   activity;
    private View                productImagesView;
    private RecyclerViewPager   recyclerPager;
    private ImageAdapter        imageAdapter;
    private OnImageSelectListener imageSelectListener;
    /**
     * Read only when a view holder binds, so changing it does not affect images already on screen
     * until they are bound again.
     */
    private boolean imageClickable =false;

    /**
     * Construction both builds the slider and adds it to parentView, so the caller must not add it
     * a second time.
     */
    public ProductImageSlider(AppCompatActivity activity, ViewGroup parentView)
    {
        super(activity);
        this.activity=activity;
        initView(parentView);
    }

    private void initView(ViewGroup parentView)
    {
        // Only the constructor calls this, so the guard only matters if initView is called again;
        // a second call would otherwise add the slider to its parent twice.
        if (productImagesView == null)
        {
            // Inflated without a parent and then added to this frame, so the inflated view ends up
            // as this frame's only child.
            productImagesView = activity.getLayoutInflater().inflate(R.layout.product_images_slider, null, false);
            recyclerPager = (RecyclerViewPager) productImagesView.findViewById(R.id.product_image_recycleView);
            RecyclerCirclePageIndicator indicator = (RecyclerCirclePageIndicator) productImagesView.findViewById(R.id.indicator);
            CustomLinearLayoutManager manager = new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            recyclerPager.setLayoutManager(manager);
            imageAdapter = new ImageAdapter();
            recyclerPager.setAdapter(imageAdapter);
            // The indicator takes its page count and current page from the pager, so it must be
            // linked after the adapter is set.
            indicator.setViewPager(recyclerPager);
            // Filled and outlined in the same grey, with white for the other pages and a 6 dp
            // radius converted to pixels.
            indicator.setFillColor(Color.parseColor("#969696"));
            indicator.setStrokeWidth(1);
            indicator.setStrokeColor(Color.parseColor("#969696"));
            indicator.setRadius(AppUtils.dpToPx(6));
            indicator.setPageColor(Color.parseColor("#ffffff"));
            addView(productImagesView);
            parentView.addView(this);
        }
    }

    private void addPageChangeListener()
    {
        recyclerPager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener()
        {
            @Override
            public void OnPageChanged(int oldPosition, int newPosition)
            {
                // newPosition indexes the adapter's images list, so the page being shown always
                // maps to the image at that index.
                ImageDto imageDto = imageAdapter.images.get(newPosition);
                imageSelectListener.onSelectedImage(imageDto,newPosition);
            }
        });
    }

    public void addData(ArrayList<ImageDto> imagesDto)
    {
        // An empty list is ignored, which skips a needless full rebind.
        if (imagesDto.size() > 0)
        {
            // Appends to the images already held rather than replacing them, so calling addData
            // twice shows both lists in order.
            imageAdapter.addItems(imagesDto);
        }
    }

    public void itemSelectedAt(int position)
    {
        // position is an index into all the images appended so far.
        recyclerPager.scrollToPosition(position);
    }

    public void setImageSelectListener(OnImageSelectListener imageSelectListener)
    {
        this.imageSelectListener = imageSelectListener;
        // The pager only starts reporting page changes once this is called, so no callbacks fire
        // before a listener exists.
        addPageChangeListener();
    }

    public interface OnImageSelectListener
    {
        public void onSelectedImage(ImageDto dto, int position);
    }

    public void shouldImageClickable(boolean shoulClickRequired)
    {
        imageClickable=shoulClickRequired;
    }

    private class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        /**
         * The same list the dialog receives on tap, so the dialog's positions match the
         * carousel's.
         */
        private ArrayList<ImageDto> images = new ArrayList<>();

        public ImageAdapter()
        {
        }

        public void addItems(ArrayList<ImageDto> items)
        {
            images.addAll(items);
            // Rebinds every item, which also applies the current clickable flag to each one.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount()
        {
            return images.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            ImageDto imageDto=images.get(position);
            // The cast always holds because onCreateViewHolder only creates ImageViewHolder.
            ImageViewHolder imageViewHolder=(ImageViewHolder) holder;
            imageViewHolder.updateUI(imageDto,position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(activity).inflate(R.layout.product_image_single_item, parent, false);
            return new ImageViewHolder(view);
        }

        private class ImageViewHolder extends RecyclerView.ViewHolder
        {
            private ImageView imageView;
            private int imageHeight;
            private int imageSize;

            public ImageViewHolder(View itemView)
            {
                super(itemView);
                imageView=(ImageView) itemView.findViewById(R.id.product_image);
                // Each image is a square whose side equals the device width in pixels, so one
                // image fills one page.
                imageSize = AppUtils.getDeviceWidthInPixel(activity);
                imageView.getLayoutParams().height=imageSize;
                imageView.getLayoutParams().width=imageSize;
            }

           public void updateUI(final ImageDto imageDto,final int position)
            {
                ShareHelper.errorLog("",  "width " + imageSize + " height " + imageHeight);
                // The displayed URL is built by MarketUtils from the image URL without its prefix,
                // with white as the placeholder colour.
                String url= MarketUtils.getProductCropImage(imageDto.getImageUrlWithoutPrefix());
                ChatUtils.setImageWithAnimWithBitmap(imageView,url,R.color.white);

                if(imageClickable)
                {
                    imageView.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Passes the full list and the tapped position, so the dialog opens at
                            // the same image.
                            ProductImageDialog.showDialog(images,position).show(activity.getSupportFragmentManager(),ProductImageDialog.class.getName());
                        }
                    });
                }
            }
        }
    }
}
