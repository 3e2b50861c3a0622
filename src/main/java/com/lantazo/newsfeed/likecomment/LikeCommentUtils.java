/*
 * Static helpers for like and comment views. Two height animations either shrink a view to GONE or
 * grow it from 1 pixel to its measured height, with duration in milliseconds equal to the height
 * in dp. A Glide loader shows a placeholder resource while an image loads and when loading fails.
 * The animations rewrite layout params every frame, so the view must have layout params.
 */
package com.lantazo.newsfeed.likecomment;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;

public class LikeCommentUtils {

    private static String TAG = "LikeCommentsUtility";

    public static void collapseView(final View view) {
        // The start height comes from the last measure pass. A view never measured gives 0, and so
        // a zero-length animation.
        final int initialHeight = view.getMeasuredHeight();
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Earlier frames shrink linearly; for example, 200px at time 0.25 gives 200 - 50 =
                // 150px. The final frame sets the view GONE instead of writing a height.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        anim.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(anim);
    }

    public static void expandViewFromBottomToTop(final View v) {
        // Measures at the parent's exact width with unbounded height to learn the full content
        // height before anything shows. The parent must already have a width.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // Starts at 1 pixel so the view appears collapsed when it becomes visible.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame restores WRAP_CONTENT so the view can follow later content
                // changes instead of keeping the measured pixel height.
                v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // 1dp/ms
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }


    public static void loadPreviewImage(final ImageView imageView, String url, final int placeHolderId) {
        ShareHelper.debugLog(TAG, "url: " + url);
        // All three callbacks write to the ImageView directly; both start and failure show the
        // placeholder resource.
        ViewTarget<ImageView, GlideDrawable> imageViewTarget = new ViewTarget<ImageView, GlideDrawable>(imageView) {

            @Override
            public void onLoadFailed(final Exception e, final Drawable errorDrawable) {
                imageView.setImageResource(placeHolderId);
            }

            @Override
            public void onLoadStarted(final Drawable placeholder) {
                imageView.setImageResource(placeHolderId);
            }

            @Override
            public void onResourceReady(final GlideDrawable resource,
                                        final GlideAnimation<? super GlideDrawable> glideAnimation) {
                imageView.setImageDrawable(resource.getCurrent());
            }
        };
        // Only spaces are percent-encoded, and other characters pass through unchanged. The
        // request is bound to the application context, not the view's.
        DrawableRequestBuilder<String> builder = Glide.with(App.getContext()).load(url.replaceAll(" ", "%20"));
        builder.placeholder(placeHolderId);
        // SOURCE keeps the original downloaded data in the disk cache, not the resized results.
        builder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        builder.into(imageViewTarget);

    }
}
