/*
 * Holds four views of a player container layout: the outer root frame, an inner frame for the
 * player, and two image buttons. It carries no bound variables, so it only gives typed access to
 * those views.
 */
package com.lantazo.ring.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ExoContainerBaseBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout exoPlayerContainer;

  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final ImageView openActivityButton;

  @NonNull
  public final ImageView stopExoOverlay;

  protected ExoContainerBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout exoPlayerContainer, FrameLayout rootLayout, ImageView openActivityButton,
      ImageView stopExoOverlay) {
    // The local field count is passed straight through; the implementation passes 0 because it
    // observes nothing.
    super(_bindingComponent, _root, _localFieldCount);
    this.exoPlayerContainer = exoPlayerContainer;
    this.rootLayout = rootLayout;
    this.openActivityButton = openActivityButton;
    this.stopExoOverlay = stopExoOverlay;
  }
}
