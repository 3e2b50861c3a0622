/*
 * Abstract binding for a container layout that exposes two FrameLayout fragment holders, top and
 * bottom, and a ViewPager2. It declares no bindable variables, only view references stored once by
 * the constructor.
 */
package com.lantazo.ring.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

public abstract class FragmentContainerBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout bottomFragmentContainer;
    @NonNull
    public final ViewPager2 viewPager;
    @NonNull
    public final FrameLayout topFragmentContainer;

    /**
     * Both FrameLayouts share a type, so swapping the first two arguments would compile but
     * exchange top and bottom.
     */
    protected FragmentContainerBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout bottomFragmentContainer, FrameLayout topFragmentContainer, ViewPager2 viewPager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bottomFragmentContainer = bottomFragmentContainer;
        this.topFragmentContainer = topFragmentContainer;
        this.viewPager = viewPager;
    }

}
