/*
 * Shows a list of images full screen in a swipeable pager, starting at a given index.
 * startActivity packs the list and the position into the intent, and onCreate reads them back. The
 * inner adapter inflates a zoomable image view for each page and loads its bitmap with Glide.
 */
package com.lantazo.newsfeed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lantazo.messenger.customview.ExtendedViewPager;
import com.lantazo.messenger.customview.TouchImageView;
import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;

import java.util.ArrayList;

public class NewsPortalFullImageActivity extends LocalizedActivity {

    private ArrayList<ImageDto> imageList;
    private int position;
    private ExtendedViewPager viewPager;
    private LinearLayout topLayout;
    private ImageButton settingsButton;
    private PortalPagerAdapter adapter;

    public static void startActivity(Activity activity, ArrayList<ImageDto> list, int pos) {
        Intent in = new Intent(activity, NewsPortalFullImageActivity.class);
        in.putExtra("extImgDtoLst", list);
        in.putExtra("extPos", pos);
        activity.startActivity(in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newsportal_full_image_activity);

        Intent in = getIntent();
        imageList = (ArrayList<ImageDto>) in.getSerializableExtra("extImgDtoLst");
        position = in.getIntExtra("extPos", 0);

        // A missing list gives an empty pager instead of a null list.
        if (imageList == null) {
            imageList = new ArrayList<>();
        }

        viewPager = findViewById(R.id.newsportalFullImageEVP);
        topLayout = findViewById(R.id.newsportalFullImageTopLL);
        settingsButton = findViewById(R.id.newsportalFullImageSettingsIB);
        adapter = new PortalPagerAdapter();
        adapter.notifyDataSetChanged();
        viewPager.setAdapter(adapter);

        // Only in-range positions are applied; with 3 images, pos 5 leaves the pager on page 0.
        if (imageList.size() > 0 && position < imageList.size()) {
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * The page count follows imageList, and each page's view is also its key object.
     */
    public class PortalPagerAdapter extends PagerAdapter {
        LayoutInflater inflater;

        public PortalPagerAdapter() {
            this.inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            // Inflated without a parent, then added at index 0 of the pager container.
            View view = inflater.inflate(R.layout.newsportal_full_image_item, null, false);
            final TouchImageView touchImageView = view.findViewById(R.id.newsPortalFullItemTIV);
            // Uses the application context, so the load is tied to the application's lifecycle
            // rather than this activity's; the bitmap is set on the view once it is ready.
            Glide.with(getApplicationContext()).load(imageList.get(position).getImageUrl()).asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            touchImageView.setImageBitmap(resource);
                        }
                    });
            container.addView(view, 0);

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches the view that instantiateItem returned as the page object.
            return view == object;
        }
    }
}
