/*
 * Supplies ViewPager pages for a list of chat images and videos, inflating one layout per
 * ImageDisplayInfo. Video entries show a thumbnail and a play button that opens ImageViewActivity,
 * while image entries load the picture into a TouchImageView. Tapping a picture toggles the top
 * bar through the TopBarListener, using one hidden flag shared by all pages.
 */
package app.chat;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.lantazo.messenger.customview.TouchImageView;
import com.lantazo.messenger.multimedia.ImageDisplayInfo;
import com.lantazo.messenger.multimedia.ImageViewActivity;
import com.lantazo.messenger.multimedia.TopBarListener;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

	/**
	 * Reset to true whenever a page is created. A tap while it is true calls OnHideTopBar and then
	 * the flag flips, so the next tap calls OnShowTopBar.
	 */
	boolean topBarHidden = true;
	ArrayList<ImageDisplayInfo> images;
	TopBarListener topBarListener;
	ViewGroup pagerContainer;

	public ImagePagerAdapter(ArrayList<ImageDisplayInfo> mImages,
							 TopBarListener topBarListener) {
		super();
		this.images = mImages;
		this.topBarListener = topBarListener;
	}

	@Override
	public int getCount()
	{
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// instantiateItem returns the page view itself as its key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position)
	{
		// Inflated without a parent; container.addView below attaches it to the pager.
		final View imageLayout = LayoutInflater.from(App.getContext()).inflate(R.layout.chat_image_adapter, null, false);
		final TouchImageView imageTIV = (TouchImageView) imageLayout.findViewById(R.id.chat_image);
		final ImageView videoPlayBtn = imageLayout.findViewById(R.id.vedio_preview_play_sender);
		String imagePath = images.get(position).getImagePath();
		if (images.get(position).ismIsVideoFile()) {
			videoPlayBtn.setVisibility(View.VISIBLE);
			ChatUtils.setVideoThumbImage(imagePath, imageTIV);
		} else {
			videoPlayBtn.setVisibility(View.GONE);
			ChatUtils.setImageAsListener(imagePath, imageTIV, R.color.black);
		}
		videoPlayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
				// added. The activity receives the path as imageUrl and 9 as type_action.
				Intent intent = new Intent(App.getContext(), ImageViewActivity.class);
				intent.putExtra("imageUrl", images.get(position).getImagePath());
				intent.putExtra("type_action", 9);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				App.getContext().startActivity(intent);
			}
		});
		// The tag carries the page's ImageDisplayInfo, so the view can be traced back to its
		// entry.
		imageLayout.setTag(images.get(position));
		container.addView(imageLayout, 0);
		pagerContainer = container;
		topBarHidden = true;
		imageTIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!topBarHidden) {
					topBarListener.OnShowTopBar();
				} else {
					topBarListener.OnHideTopBar();
				}
				topBarHidden = !topBarHidden;
			}
		});

		return imageLayout;
	}
}
