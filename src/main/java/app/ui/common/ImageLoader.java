/*
 * Loads images from URLs into views through Glide. Each method builds a ViewTarget whose callbacks
 * set a placeholder when loading starts, the decoded drawable when it is ready and a fallback
 * resource on failure. Every request uses the application context and caches the source data on
 * disk. Some methods also set a priority, apply a blur, or rewrite the URL into its p300 form with
 * getP300ProfileImage. Two methods are data-binding adapters, and startAnim plays the
 * scale-and-fade effect used after one of them loads.
 */
package app.ui.common;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.databinding.BindingAdapter;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.lantazo.live.ui.customviews.LiveBlurImageView;
import com.lantazo.live.utils.CustomImageViewRectangleRound;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.MediaHelper;
import com.lantazo.utils.ServerUrls;
import com.lantazo.widgets.CircleImageView;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * All members are static and hold no state; each call starts an independent Glide request for the
 * given view.
 */
public class ImageLoader {

    /**
     * Bound to the XML attribute loadRationImage; data binding calls it with the view first and
     * the attribute value second. The URL is loaded as given, without the p300 rewrite.
     */
    @BindingAdapter({"loadRationImage"})
    public static void loadRatioImage(final ImageView view, String url) {
        final ViewTarget<ImageView, GlideDrawable> target;

        // ViewTarget ties the request to the view, so a newer request into the same view replaces
        // this one instead of both writing to it.
        target = new ViewTarget<ImageView, GlideDrawable>(view) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                // For a simple drawable getCurrent returns the drawable itself; for a state-based
                // one it returns the drawable currently in use.
                view.setImageDrawable(resource.getCurrent());
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // The failure image is the same default cover shown during loading, so a failed
                // load looks like one still in progress.
                view.setImageResource(R.drawable.default_cover_image);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                // The default cover doubles as the placeholder, so the view shows it from the
                // start until the image arrives or the load fails.
                view.setImageResource(R.drawable.default_cover_image);
            }
        };

        String imageUrl = url;
        // The application context keeps the request from being paused or cleared with any
        // activity's or fragment's lifecycle.
        DrawableTypeRequest<String> request = Glide.with(App.getContext()).load(imageUrl);
        // SOURCE stores the original downloaded data on disk rather than the resized result, so
        // later loads of the same URL decode from that cached copy.
        request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        request.into(target);
    }

    /**
     * Bound to loadImageWithAnimation. Both the start and failure callbacks are empty, so the view
     * keeps whatever it showed before, both while loading and after a failure.
     */
    @BindingAdapter({"loadImageWithAnimation"})
    public static void setImageWithAnim(final ImageView view, String url) {
        final ViewTarget<ImageView, GlideDrawable> target;

        target = new ViewTarget<ImageView, GlideDrawable>(view) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                view.setImageDrawable(resource);
                // The animation runs only after a successful load, scaling the image up from its
                // center while fading it in.
                startAnim(MediaHelper.AnimationType.SCALING_OUT_AND_ALPHA, view);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {

            }

            @Override
            public void onLoadStarted(Drawable placeholder) {

            }
        };

        DrawableTypeRequest<String> request = Glide.with(App.getContext()).load(url);
        request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        request.into(target);
    }

    public static void loadNormalWay(String url, final ImageView view, Priority priority) {
        final ViewTarget<ImageView, GlideDrawable> target;

        target = new ViewTarget<ImageView, GlideDrawable>(view) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                // Errors while setting the drawable, including OutOfMemoryError, are caught and
                // dropped, so the view keeps its previous image; the out-of-memory case first asks
                // the runtime for a garbage collection.
                try {
                    view.setImageDrawable(resource.getCurrent());
                } catch (OutOfMemoryError e) {
                    System.gc();
                } catch (Exception e) {
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                try {
                    view.setImageResource(R.drawable.default_cover_image);
                } catch (OutOfMemoryError e1) {
                    System.gc();
                } catch (Exception e1) {
                }
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                try {
                    view.setImageResource(R.drawable.default_cover_image);
                } catch (OutOfMemoryError e) {
                    System.gc();
                } catch (Exception e) {
                }
            }
        };

        // Unlike loadRatioImage, the URL is rewritten into its p300 form before loading; a null or
        // empty url becomes the empty string.
        String imageUrl = getP300ProfileImage(url);
        DrawableTypeRequest<String> load = Glide.with(App.getContext()).load(imageUrl);
        // Priority only orders this request against others waiting in Glide's queue; it does not
        // change what is loaded.
        load.priority(priority);
        load.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        load.into(target);
    }

    /**
     * Same behaviour as the data-binding overload above, with the arguments in the opposite order
     * for calls from code.
     */
    public static void loadRatioImage(String url, final ImageView view) {
        final ViewTarget<ImageView, GlideDrawable> target;
        target = new ViewTarget<ImageView, GlideDrawable>(view) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                view.setImageDrawable(resource.getCurrent());
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                view.setImageResource(R.drawable.default_cover_image);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                view.setImageResource(R.drawable.default_cover_image);
            }
        };

        String imageUrl = url;
        DrawableTypeRequest<String> request = Glide.with(App.getContext()).load(imageUrl);
        request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        request.into(target);
    }

    /**
     * defResId serves both as the placeholder and as the failure image, so callers choose one
     * resource for both states.
     */
    public static void loadRatioImage(String url, final ImageView view, final int defResId) {
        final ViewTarget<ImageView, GlideDrawable> target;
        target = new ViewTarget<ImageView, GlideDrawable>(view) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                view.setImageDrawable(resource.getCurrent());
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                view.setImageResource(defResId);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                view.setImageResource(defResId);
            }
        };

        String imageUrl = url;
        DrawableTypeRequest<String> request = Glide.with(App.getContext()).load(imageUrl);
        request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        request.into(target);
    }

    /**
     * Rewrites the URL to its p300 form and uses the default person image both for the placeholder
     * and for failure.
     */
    public static void loadCircleThumpImage(String url, final com.lantazo.widgets.CircleImageView view, Priority priority) {
        final ViewTarget<ImageView, GlideDrawable> target;
        target = new ViewTarget<ImageView, GlideDrawable>(view) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                try {
                    view.setImageDrawable(resource.getCurrent());
                } catch (OutOfMemoryError e) {
                    System.gc();
                } catch (Exception e) {
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                try {
                    view.setImageResource(R.drawable.default_person_img);
                } catch (OutOfMemoryError e1) {
                    System.gc();
                } catch (Exception e1) {
                }
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                try {
                    view.setImageResource(R.drawable.default_person_img);
                } catch (OutOfMemoryError e) {
                    System.gc();
                } catch (Exception e) {
                }
            }
        };

        // This overload applies the p300 rewrite; the placeholder overload further down loads its
        // URL as given.
        String imageUrl = getP300ProfileImage(url);
        DrawableTypeRequest<String> load = Glide.with(App.getContext()).load(imageUrl);
        load.priority(priority);
        load.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        load.into(target);
    }

    /**
     * The placeholder argument is shown only on failure. Because onLoadStarted is empty, the view
     * keeps its previous image while the request runs. The URL is loaded as given.
     */
    public static void loadGiftImageImage(String url, final ImageView view, Priority priority, final int placeHolder) {
        final ViewTarget<ImageView, GlideDrawable> target;
        target = new ViewTarget<ImageView, GlideDrawable>(view) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                try {
                    view.setImageDrawable(resource.getCurrent());
                } catch (OutOfMemoryError e) {
                    System.gc();
                } catch (Exception e) {
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                try {
                    view.setImageResource(placeHolder);
                } catch (OutOfMemoryError e1) {
                    System.gc();
                } catch (Exception e1) {
                }
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {

            }
        };

        DrawableTypeRequest<String> load = Glide.with(App.getContext()).load(url);
        load.priority(priority);
        load.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        load.into(target);
    }

    /**
     * view is not declared final yet is used inside the anonymous target; Java allows this because
     * it is never reassigned.
     */
    public static void loadBlurImage(String url, ImageView view, Priority priority) {
        final ViewTarget<ImageView, GlideDrawable> target;

        target = new ViewTarget<ImageView, GlideDrawable>(view) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                try {
                    view.setImageDrawable(resource.getCurrent());
                } catch (OutOfMemoryError e) {
                    System.gc();
                } catch (Exception e) {
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                try {
                    view.setImageResource(R.drawable.default_cover_image);
                } catch (OutOfMemoryError e1) {
                    System.gc();
                } catch (Exception e1) {
                }
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                try {
                    view.setImageResource(R.drawable.default_cover_image);
                } catch (OutOfMemoryError e) {
                    System.gc();
                } catch (Exception e) {
                }
            }
        };

        String imageUrl = getP300ProfileImage(url);
        DrawableTypeRequest<String> load = Glide.with(App.getContext()).load(imageUrl);
        // Radius 10 blurs the decoded bitmap before it reaches the target. Because SOURCE caches
        // only the original data, the blur is computed again on each load rather than read from
        // disk.
        BlurTransformation transformation = new BlurTransformation(App.getContext(), 10);
        load.bitmapTransform(transformation);
        load.priority(priority);
        load.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        load.into(target);
    }

    /**
     * Typed to CustomImageViewRectangleRound, so only that view class can be passed. Otherwise it
     * matches loadNormalWay, including the p300 rewrite and the default cover, except that no
     * priority is set.
     */
    public static void loadRoundCornerRectangleImage(String url, final CustomImageViewRectangleRound view) {
        final ViewTarget<CustomImageViewRectangleRound, GlideDrawable> target;
        target = new ViewTarget<CustomImageViewRectangleRound, GlideDrawable>(view) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                try {
                    view.setImageDrawable(resource.getCurrent());
                } catch (OutOfMemoryError e) {
                    System.gc();
                } catch (Exception e) {
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                try {
                    view.setImageResource(R.drawable.default_cover_image);
                } catch (OutOfMemoryError e1) {
                    System.gc();
                } catch (Exception e1) {
                }
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                try {
                    view.setImageResource(R.drawable.default_cover_image);
                } catch (OutOfMemoryError e) {
                    System.gc();
                } catch (Exception e) {
                }
            }
        };

        String imageUrl = getP300ProfileImage(url);
        DrawableTypeRequest<String> request = Glide.with(App.getContext()).load(imageUrl);
        request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        request.into(target);
    }

    // Prefixes the image's file name with "p300", adding the image server base URL when missing.
    public static String getP300ProfileImage(String image) {
        // Null and empty input return this empty string unchanged, without the base URL.
        String imageURL = "";
        if (image != null && image.length() > 0) {
            imageURL = image;
            // contains matches the base URL anywhere in the string, not only as a prefix, so a
            // string already holding it is kept as is.
            if (!image.contains(ServerUrls.getImageServerBaseUrl())) {
                imageURL = ServerUrls.getImageServerBaseUrl()
                        + image.toString();
            }
            StringBuilder mstringBuilder = new StringBuilder(imageURL);
            // lastIndexOf gives -1 when there is no slash, so pos becomes 0 and the prefix goes at
            // the very start. Example: with a base URL B not found in "users/abc.jpg", the string
            // becomes B + "users/abc.jpg"; the last slash is the one before abc, giving B +
            // "users/p300abc.jpg".
            int pos = mstringBuilder.lastIndexOf("/") + 1;
            mstringBuilder.insert(pos, "p300");
            imageURL = mstringBuilder.toString();
        }
        return imageURL;
    }

    /**
     * Builds an AnimationSet for the given type and starts it on the view at once. Passing false
     * for shareInterpolator lets each child keep its own interpolator.
     */
    public static void startAnim(MediaHelper.AnimationType animationType, View view) {
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        switch (animationType) {
            case SCALING_OUT_AND_ALPHA:
                // Scales from zero to full size on both axes around the view's center, since both
                // pivots are 0.5 relative to the view itself.
                ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(1000);
                scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                // The fade lasts 2000 ms against the scale's 1000 ms. With the
                // accelerate-decelerate curve at halfway, the view reaches full size at alpha 0.5
                // and finishes fading a second later.
                alphaAnimation.setDuration(2000);
                alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

                animationSet.addAnimation(scaleAnimation);
                animationSet.addAnimation(alphaAnimation);

                break;
            case ALPHA_IN:
                // alphaAnimation was declared in the case above; all cases of a switch share one
                // scope, so it is only assigned here.
                alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(2000);
                alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

                animationSet.addAnimation(alphaAnimation);
                break;
        }
        // A type matched by neither case starts an empty set, which leaves the view as it is.
        view.startAnimation(animationSet);
    }

    /**
     * Loads the URL unchanged, with no p300 rewrite, and shows the caller's placeholder resource
     * both while loading and on failure; highPriority is used as given, whatever its value.
     */
    public static void loadCircleThumpImage(String channelProfileImage, CircleImageView channelProfileImageView, Priority highPriority, int placeholder) {
        final ViewTarget<ImageView, GlideDrawable> target;
        target = new ViewTarget<ImageView, GlideDrawable>(channelProfileImageView) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                try {
                    channelProfileImageView.setImageDrawable(resource.getCurrent());
                } catch (OutOfMemoryError e) {
                    System.gc();
                } catch (Exception e) {
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                try {
                    channelProfileImageView.setImageResource(placeholder);
                } catch (OutOfMemoryError e1) {
                    System.gc();
                } catch (Exception e1) {
                }
            }

            @Override
            public void onLoadStarted(Drawable placeholderValue) {
                try {
                    channelProfileImageView.setImageResource(placeholder);
                } catch (OutOfMemoryError e) {
                    System.gc();
                } catch (Exception e) {
                }
            }
        };

        DrawableTypeRequest<String> load = Glide.with(App.getContext()).load(channelProfileImage);
        load.priority(highPriority);
        load.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        load.into(target);
    }

    /**
     * For LiveBlurImageView the ready drawable goes through setImage, while the live background
     * resource covers both the loading and failure states. The URL is loaded as given.
     */
    public static void loadRatioImage(String url, final LiveBlurImageView view) {
        final ViewTarget<LiveBlurImageView, GlideDrawable> target;
        target = new ViewTarget<LiveBlurImageView, GlideDrawable>(view) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                view.setImage(resource.getCurrent());
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                view.setImageResource(R.drawable.live_bg);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                view.setImageResource(R.drawable.live_bg);
            }
        };

        String imageUrl = url;
        DrawableTypeRequest<String> request = Glide.with(App.getContext()).load(imageUrl);
        request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        request.into(target);
    }
}
