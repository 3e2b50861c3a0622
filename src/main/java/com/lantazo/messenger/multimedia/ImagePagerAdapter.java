/*
 * Supplies one full-screen page per image path to a ViewPager, loading each image through
 * ChatUtils and toggling a top bar through TopBarListener when an image is tapped. Each page is
 * the inflated view itself, tagged with its path. All pages share one hidden/shown flag.
 */
package com.lantazo.messenger.multimedia;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.chat.ChatUtils;
import com.lantazo.messenger.customview.TouchImageView;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

	ArrayList<String> paths = new ArrayList<>();
	/**
	 * Stores the caller's list reference, so getCount follows that list's current size.
	 */
	public ImagePagerAdapter(ArrayList<String> paths, TopBarListener listener) {
		this.paths = paths;
		topBarListener = listener;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = LayoutInflater.from(App.getContext()).inflate(R.layout.chat_image_adapter, null, false);
		final ImageView imageView = (TouchImageView) view.findViewById(R.id.chat_image);
		TextView noImageTextView = (TextView) view.findViewById(R.id.no_image_textview);
		noImageTextView.setVisibility(View.GONE);
		ShareHelper.debugLog("DELETE_CHAT", "path:" + paths.get(position));
		ChatUtils.setImageAsListener(paths.get(position),imageView,R.color.black);
		view.setTag(paths.get(position));
		container.addView(view, 0);
		this.container = container;

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps alternate between OnShowTopBar and OnHideTopBar, starting with
				// OnShowTopBar, whichever page is tapped.
				if (!topBarHidden) {
					topBarListener.OnShowTopBar();
				} else {
					topBarListener.OnHideTopBar();
				}
				topBarHidden = !topBarHidden;
			}
		});

		return view;
	}

	ViewGroup container;

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key and the view match because instantiateItem returns the page view itself as its
		// key.
		return view == object;
	}

	boolean topBarHidden = false;
	TopBarListener topBarListener;
}
