/*
 * Holds the views of a channel list item (a shadowed container, a round image and a title) and the
 * three values bound to it: the item's position, a click listener and the channel data. The
 * setters are abstract so the concrete binding can record which value changed and schedule a
 * rebind.
 */
package com.lantazo.ring.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import channel.listener.ChannelItemClickListener;

import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.widgets.CircleImageView;
import com.lantazo.widgets.DrawShadowFrameLayout;

public abstract class ChannelItemBaseBinding extends ViewDataBinding {
  @NonNull
  public final DrawShadowFrameLayout itemContainer;

  @NonNull
  public final CircleImageView channelImage;

  @NonNull
  public final TextView channelTitle;

  @Bindable
  protected int position;

  @Bindable
  protected ChannelItemClickListener callback;

  @Bindable
  protected ChannelDTO channelDto;

  /**
   * The three views arrive already resolved from the inflated layout and are stored once in final
   * fields.
   */
  protected ChannelItemBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DrawShadowFrameLayout itemContainer, CircleImageView channelImage, TextView channelTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemContainer = itemContainer;
    this.channelImage = channelImage;
    this.channelTitle = channelTitle;
  }

  public abstract void setPosition(int position);

  public abstract void setCallback(@Nullable ChannelItemClickListener callback);

  public abstract void setChannelDto(@Nullable ChannelDTO channelDto);
}
