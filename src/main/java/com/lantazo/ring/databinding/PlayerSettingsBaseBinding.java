/*
 * Holds the player settings views, two clickable buttons plus a rotate button and a settings
 * image, and one bound click listener. The setter is abstract so the concrete binding can record
 * the change and request a rebind.
 */
package com.lantazo.ring.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.lantazo.mediaplayer.callback.ViewClickListener;
import com.lantazo.widgets.CircleImageView;

public abstract class PlayerSettingsBaseBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageButton;

  @NonNull
  public final CircleImageView circleImageButton;

  @NonNull
  public final ImageView rotateButton;

  @NonNull
  public final ImageView settingsImage;

  /**
   * Shared by both clickable buttons; it may be null, in which case the implementation lets clicks
   * do nothing.
   */
  @Bindable
  protected ViewClickListener callback;

  protected PlayerSettingsBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageButton, CircleImageView circleImageButton, ImageView rotateButton,
      ImageView settingsImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageButton = imageButton;
    this.circleImageButton = circleImageButton;
    this.rotateButton = rotateButton;
    this.settingsImage = settingsImage;
  }

  public abstract void setCallback(@Nullable ViewClickListener callback);
}
