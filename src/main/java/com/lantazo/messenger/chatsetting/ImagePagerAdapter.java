/*
 * Supplies ViewPager pages for a list of media items: each page shows an image loaded with Glide,
 * or a video thumbnail with a play button. instantiateItem builds each page, adds it to the
 * container and returns the view itself as the page key, so isViewFromObject compares by identity
 * and destroyItem removes that same view. Taps on an image toggle the caller's top bar through the
 * listener, and one flag shared by every page tracks whether the bar is shown.
 */
package com.lantazo.messenger.chatsetting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lantazo.messenger.customview.TouchImageView;
import com.lantazo.messenger.multimedia.ImageViewActivity;
import com.lantazo.messenger.multimedia.TopBarListener;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import app.chat.ChatUtils;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

	/**
	 * Replaced by the constructor's list, which is used as given; getCount and every page read
	 * from it.
	 */
	List<MediaItem> items = new ArrayList<MediaItem>();
	ViewGroup currentContainer;
	TopBarListener topBarListener;
	/**
	 * Starts true, so the first tap on any page hides the bar, and the next tap on any page shows
	 * it again.
	 */
	boolean topBarVisible = true;

	public ImagePagerAdapter(final List<MediaItem> items, TopBarListener topBarListener) {
		this.items = items;
		this.topBarListener = topBarListener;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		LayoutInflater layoutInflater = LayoutInflater.from(App.getContext());
		View viewLayout = layoutInflater.inflate(R.layout.chat_image_adapter, null, false);

		final TouchImageView imageView = (TouchImageView) viewLayout.findViewById(R.id.chat_image);
		ImageView playIcon = (ImageView) viewLayout.findViewById(R.id.vedio_preview_play_sender);

		final String imagePath = items.get(position).getLocalPath();
		if (items.get(position).isVideo()) {
			playIcon.setVisibility(View.VISIBLE);
			ChatUtils.setVideoThumbImage(imagePath, imageView);
		} else {
			playIcon.setVisibility(View.GONE);
			BitmapTypeRequest<String> request = Glide.with(App.getContext()).load(imagePath).asBitmap();
			// Both caches are skipped, so each page reads the file from its path again.
			request.skipMemoryCache(true);
			request.diskCacheStrategy(DiskCacheStrategy.NONE);
			request.into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
					// A mutable copy is made before the request is cleared, so the view holds the
					// copy rather than the bitmap Glide handed to this target.
					Bitmap copyBitmap = bitmap.copy(bitmap.getConfig(), true);
					Glide.clear(this);
					imageView.setImageBitmap(copyBitmap);
				}
			});
		}

		// The listener is set on every page, but the icon is visible only for videos. It starts
		// ImageViewActivity from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
		// added.
		playIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(App.getContext(), ImageViewActivity.class);
				i.putExtra("imageUrl", items.get(position).getLocalPath());
				i.putExtra("type_action", 9);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				App.getContext().startActivity(i);
			}
		});

		viewLayout.setTag(items.get(position).getLocalPath());
		container.addView(viewLayout, 0);
		currentContainer = container;

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!topBarVisible) {
					topBarListener.OnShowTopBar();
				} else {
					topBarListener.OnHideTopBar();
				}
				topBarVisible = !topBarVisible;
			}
		});

		return viewLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
