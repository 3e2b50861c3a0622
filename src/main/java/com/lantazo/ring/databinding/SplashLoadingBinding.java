/*
 * Abstract binding for a splash screen that exposes two images, a HorizontalDottedProgress loading
 * view and a root RelativeLayout. It declares no bindable variables.
 */
package com.lantazo.ring.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.lantazo.customview.splashloading.HorizontalDottedProgress;

public abstract class SplashLoadingBinding extends ViewDataBinding {

    @NonNull
    public final ImageView centerView;
    @NonNull
    public final HorizontalDottedProgress loadingView;
    @NonNull
    public final RelativeLayout rootView;
    @NonNull
    public final ImageView splashTextImage;

    /**
     * The rngSplashImage argument is stored as splashTextImage. centerView and that image are both
     * ImageViews, so swapping them would compile unnoticed.
     */
    protected SplashLoadingBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView centerView, HorizontalDottedProgress loadingView, RelativeLayout rootView, ImageView rngSplashImage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.centerView = centerView;
        this.loadingView = loadingView;
        this.rootView = rootView;
        this.splashTextImage = rngSplashImage;
    }

}
