/*
 * Supplies a three-page welcome pager where each page shows a full-screen image looked up by name.
 * instantiateItem inflates the page, picks the drawable, sizes it to the display and adds it to
 * the container; destroyItem removes it again, and isViewFromObject matches because the page view
 * itself is the key object.
 */
package com.lantazo.ring;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.lantazo.ringagent.R;

public class WelcomeScreenAdapter extends PagerAdapter {

	Context context;
	LayoutInflater inflater;
	Activity activity;
	
	public WelcomeScreenAdapter(Context context,Activity activity) {
		this.context = context;
		this.activity = activity;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Assumes the inflated layout's root is a RelativeLayout, since the page view itself is
		// the object returned by instantiateItem.
		container.removeView((RelativeLayout) object);
	}

	@SuppressLint("NewApi")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View itemState = inflater.inflate(R.layout.layout_static_screen, container, false);
		ImageView imgWelcome = (ImageView) itemState.findViewById(R.id.img_welcome);
		// Position 0 gives "welcome_screen_1", so pages map to drawables 1 to 3.
		String imageName = "welcome_screen_"+(position+1);
		imgWelcome.setImageResource(context.getResources().getIdentifier(imageName, "drawable", context.getPackageName()));
		
		ViewGroup.LayoutParams lp = imgWelcome.getLayoutParams();
		
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// The image takes the full display size in pixels, not the container's size.
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		
		lp.height = height;
		lp.width = width;
		
		imgWelcome.setLayoutParams(lp);
		
		container.addView(itemState);
		
		return itemState;
		
	}

	@Override
	public int getCount() {
		// Must match the number of welcome_screen_N drawables.
		return 3;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
}
