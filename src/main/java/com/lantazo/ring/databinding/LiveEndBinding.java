/*
 * Abstract holder for the sixteen views of the live-end screen. A subclass looks them up and
 * passes them to the constructor, and this class only stores them in final fields of the same
 * names. It holds no variables, so any text, image or click handling is set by the code that uses
 * these fields.
 */
package com.lantazo.ring.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.lantazo.widgets.CircleImageView;

/**
 * Views of the live-end screen (layout channel_end_screen), one field per view id.
 */
public abstract class LiveEndBinding extends ViewDataBinding {
    @NonNull
    public final Button backToHome;
    @NonNull
    public final LinearLayout backToHomeLl;
    /**
     * followPublisher and backToHome are Buttons, each with its own LinearLayout
     * (followPublisherLl, backToHomeLl) kept as a separate field.
     */
    @NonNull
    public final Button followPublisher;
    @NonNull
    public final LinearLayout followPublisherLl;
    @NonNull
    public final TextView liveEndFollowerText;
    @NonNull
    public final CircleImageView liveEndPublisherImg;
    @NonNull
    public final ImageView liveEndPublisherImgBg;
    @NonNull
    public final TextView liveEndPublisherName;
    @NonNull
    public final FrameLayout liveEndScreen;
    /**
     * A ScrollView field named rootView, stored apart from the _root argument; getRoot() returns
     * _root, not this field.
     */
    @NonNull
    public final ScrollView rootView;
    @NonNull
    public final TextView liveEndText;
    @NonNull
    public final TextView liveEndTotalFollower;
    @NonNull
    public final TextView liveEndTotalViewer;
    @NonNull
    public final TextView liveEndViewerText;
    @NonNull
    public final LinearLayout totalFollowerHolder;
    @NonNull
    public final LinearLayout totalViewerHolder;

    /**
     * Sixteen views follow the three ViewDataBinding arguments in a fixed order, and each is
     * copied into the field of the same name. A subclass that reorders arguments of the same type
     * would swap views without any error.
     */
    protected LiveEndBinding(Object _bindingComponent, View _root, int _localFieldCount, Button backToHome,
            LinearLayout backToHomeLl, Button followPublisher, LinearLayout followPublisherLl, TextView liveEndFollowerText,
            CircleImageView liveEndPublisherImg, ImageView liveEndPublisherImgBg, TextView liveEndPublisherName,
            FrameLayout liveEndScreen, ScrollView rootView, TextView liveEndText, TextView liveEndTotalFollower,
            TextView liveEndTotalViewer, TextView liveEndViewerText, LinearLayout totalFollowerHolder,
            LinearLayout totalViewerHolder) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backToHome = backToHome;
        this.backToHomeLl = backToHomeLl;
        this.followPublisher = followPublisher;
        this.followPublisherLl = followPublisherLl;
        this.liveEndFollowerText = liveEndFollowerText;
        this.liveEndPublisherImg = liveEndPublisherImg;
        this.liveEndPublisherImgBg = liveEndPublisherImgBg;
        this.liveEndPublisherName = liveEndPublisherName;
        this.liveEndScreen = liveEndScreen;
        this.rootView = rootView;
        this.liveEndText = liveEndText;
        this.liveEndTotalFollower = liveEndTotalFollower;
        this.liveEndTotalViewer = liveEndTotalViewer;
        this.liveEndViewerText = liveEndViewerText;
        this.totalFollowerHolder = totalFollowerHolder;
        this.totalViewerHolder = totalViewerHolder;
    }
}
