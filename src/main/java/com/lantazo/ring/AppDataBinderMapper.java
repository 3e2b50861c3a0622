/*
 * Maps Android layout resources to their generated data-binding classes, so the data binding
 * framework can build a binding for an inflated view. A layout resource id is first translated
 * through INTERNAL_LAYOUT_ID_LOOKUP into a small local constant. A switch on that constant then
 * checks the root view's tag before constructing the matching binding class. InnerLayoutIdLookup
 * works in the reverse direction, from tag string to resource id, and InnerBrLookup turns binding
 * variable ids back into names. The tables and the switch have to list the same sixteen layouts
 * with the same tag strings, or a lookup can succeed in one direction and fail in the other.
 */
package com.lantazo.ring;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import com.lantazo.ring.databinding.ChannelEndScreenImplBinding;
import com.lantazo.ring.databinding.ChannelDetailBindingImpl;
import com.lantazo.ring.databinding.ChannelItemBinding;
import com.lantazo.ring.databinding.ChannelItemBindingImpl;
import com.lantazo.ring.databinding.ChannelSubscriptionBinding;
import com.lantazo.ring.databinding.ExoContainerBindingImpl;
import com.lantazo.ring.databinding.ExoPlayerControlsBinding;
import com.lantazo.ring.databinding.FragmentContainerBindingImpl;
import com.lantazo.ring.databinding.LanguageSelectionBindingImpl;
import com.lantazo.ring.databinding.LiveEndBindingImpl;
import com.lantazo.ring.databinding.LiveVideoImplBinding;
import com.lantazo.ring.databinding.NoStreamDialogBindingImpl;
import com.lantazo.ring.databinding.PlayerSettingsBindingImpl;
import com.lantazo.ring.databinding.RelatedVideoListBinding;
import com.lantazo.ring.databinding.SplashLoadingBindingImpl;
import com.lantazo.ring.databinding.VideoPlayerBinding;
import com.lantazo.ringagent.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppDataBinderMapper extends DataBinderMapper {
  /**
   * The local layout constants run from 1 to 16 with no gaps. None of them is 0, because 0 is what
   * SparseIntArray.get returns for an unregistered resource id, and getDataBinder relies on that
   * to tell known layouts from unknown ones.
   */
  final static int LAYOUT_CHANNELENDSCREEN = 1;

  final static int LAYOUT_CHANNELHOMEACTIVITYLAYOUT = 2;

  final static int LAYOUT_CHANNELITEMLAYOUT = 3;

  final static int LAYOUT_CHANNELSTREAMCONTAINER = 4;

  final static int LAYOUT_CHANNELSUBSCRIPTIONLAYOUT = 5;

  final static int LAYOUT_CHANNELVIEWBOTTOMLAYOUT = 6;

  final static int LAYOUT_EXOPLAYERCONTAINERFRAGMENT = 7;

  final static int LAYOUT_EXOPLAYERCONTAINERLAYOUT = 8;

  final static int LAYOUT_EXOPLAYERFOOTERLAYOUT = 9;

  final static int LAYOUT_EXOPLAYERHEADERLAYOUT = 10;

  final static int LAYOUT_EXOPLAYEROVERLAYLAYOUT = 11;

  final static int LAYOUT_LIVENOSTREAMDATADIALOG = 12;

  final static int LAYOUT_MORECHANNELITEMLAYOUT = 13;

  final static int LAYOUT_RNGACTIVITYSPLASH = 14;

  final static int LAYOUT_TOPMORECHANNELLAYOUT = 15;

  final static int LAYOUT_WELCOMEWINDOW = 16;

  /**
   * Keyed by R.layout resource id and valued by the local constants above; the initial capacity of
   * 16 matches the number of entries put in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(16);

  static {
    // Each registration here needs a matching case in the single-view getDataBinder switch and a
    // matching tag string in InnerLayoutIdLookup. A layout registered only here would pass the > 0
    // check, match no case, and return null.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.channel_end_screen, LAYOUT_CHANNELENDSCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.channel_home_activity_layout, LAYOUT_CHANNELHOMEACTIVITYLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.channel_item_layout, LAYOUT_CHANNELITEMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.channel_stream_container, LAYOUT_CHANNELSTREAMCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.channel_subscription_layout, LAYOUT_CHANNELSUBSCRIPTIONLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.channel_view_bottom_layout, LAYOUT_CHANNELVIEWBOTTOMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.exo_player_container_fragment, LAYOUT_EXOPLAYERCONTAINERFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.exo_player_container_layout, LAYOUT_EXOPLAYERCONTAINERLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.exo_player_footer_layout, LAYOUT_EXOPLAYERFOOTERLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.exo_player_header_layout, LAYOUT_EXOPLAYERHEADERLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.exo_player_overlay_layout, LAYOUT_EXOPLAYEROVERLAYLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.live_no_stream_data_dialog, LAYOUT_LIVENOSTREAMDATADIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.more_channel_item_layout, LAYOUT_MORECHANNELITEMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.rng_activity_splash, LAYOUT_RNGACTIVITYSPLASH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.top_more_channel_layout, LAYOUT_TOPMORECHANNELLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.welcome_window, LAYOUT_WELCOMEWINDOW);
  }

  /**
   * Resolves the binding for a single root view. An unregistered resource id returns null, which
   * is how this mapper reports a layout it does not handle. A registered id whose view has no tag
   * throws RuntimeException, and one whose tag does not match throws IllegalArgumentException.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // get yields 0 for any layoutId not put in the static block, so the > 0 test below separates
    // registered layouts from all others.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to be registered, so views from other
      // layouts never reach the tag checks.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_CHANNELENDSCREEN: {
          // The tag must exactly equal layout/<name>_0. The binding class built for each case is
          // fixed in this switch and is not derived from the layout name; for example,
          // channel_end_screen builds LiveEndBindingImpl.
          if("layout/channel_end_screen_0".equals(tag)) {
            return new LiveEndBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for channel_end_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_CHANNELHOMEACTIVITYLAYOUT: {
          if("layout/channel_home_activity_layout_0".equals(tag)) {
            return new FragmentContainerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for channel_home_activity_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_CHANNELITEMLAYOUT: {
          if("layout/channel_item_layout_0".equals(tag)) {
            return new ChannelItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for channel_item_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_CHANNELSTREAMCONTAINER: {
          if("layout/channel_stream_container_0".equals(tag)) {
            return new LiveVideoImplBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for channel_stream_container is invalid. Received: " + tag);
        }
        case  LAYOUT_CHANNELSUBSCRIPTIONLAYOUT: {
          if("layout/channel_subscription_layout_0".equals(tag)) {
            return new ChannelSubscriptionBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for channel_subscription_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_CHANNELVIEWBOTTOMLAYOUT: {
          if("layout/channel_view_bottom_layout_0".equals(tag)) {
            return new ChannelEndScreenImplBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for channel_view_bottom_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_EXOPLAYERCONTAINERFRAGMENT: {
          if("layout/exo_player_container_fragment_0".equals(tag)) {
            return new VideoPlayerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for exo_player_container_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_EXOPLAYERCONTAINERLAYOUT: {
          if("layout/exo_player_container_layout_0".equals(tag)) {
            return new ExoPlayerControlsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for exo_player_container_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_EXOPLAYERFOOTERLAYOUT: {
          if("layout/exo_player_footer_layout_0".equals(tag)) {
            return new RelatedVideoListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for exo_player_footer_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_EXOPLAYERHEADERLAYOUT: {
          if("layout/exo_player_header_layout_0".equals(tag)) {
            return new PlayerSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for exo_player_header_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_EXOPLAYEROVERLAYLAYOUT: {
          if("layout/exo_player_overlay_layout_0".equals(tag)) {
            return new ExoContainerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for exo_player_overlay_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_LIVENOSTREAMDATADIALOG: {
          if("layout/live_no_stream_data_dialog_0".equals(tag)) {
            return new NoStreamDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for live_no_stream_data_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_MORECHANNELITEMLAYOUT: {
          if("layout/more_channel_item_layout_0".equals(tag)) {
            return new ChannelItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for more_channel_item_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_RNGACTIVITYSPLASH: {
          if("layout/rng_activity_splash_0".equals(tag)) {
            return new SplashLoadingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for rng_activity_splash is invalid. Received: " + tag);
        }
        case  LAYOUT_TOPMORECHANNELLAYOUT: {
          if("layout/top_more_channel_layout_0".equals(tag)) {
            return new ChannelDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for top_more_channel_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_WELCOMEWINDOW: {
          if("layout/welcome_window_0".equals(tag)) {
            return new LanguageSelectionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for welcome_window is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * Variant for layouts inflated as several root views. A null or empty array returns null, and
   * only the first view's tag is checked. The switch has no cases, so a registered layout with a
   * tagged first view still ends with null, while a registered layout whose first view has no tag
   * throws.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a root-view tag to its R.layout id; for example, layout/welcome_window_0
   * gives R.layout.welcome_window. A null or unlisted tag yields 0, the same not-found value the
   * forward table uses.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the binding variable name for a local BR id, or null for any id outside 0 to 6,
   * because SparseArray.get returns null for absent keys.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns the base adapters library's mapper as the single dependency, so the framework also
   * consults that mapper alongside this one.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new DataBinderMapperImpl());
    return result;
  }

  /**
   * Index 0 maps to _all and indices 1 to 6 map to variable names; the capacity of 7 matches the
   * number of entries put below.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(7);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "TopFragmentCallBack");
      sKeys.put(2, "ViewCount");
      sKeys.put(3, "callback");
      sKeys.put(4, "channelDto");
      sKeys.put(5, "nowPlayingText");
      sKeys.put(6, "position");
    }
  }

  /**
   * The keys are the same tag strings tested in getDataBinder, and the values are the same
   * resource ids registered in INTERNAL_LAYOUT_ID_LOOKUP, so both tables describe one mapping in
   * opposite directions.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(16);

    static {
      sKeys.put("layout/channel_end_screen_0", R.layout.channel_end_screen);
      sKeys.put("layout/channel_home_activity_layout_0", R.layout.channel_home_activity_layout);
      sKeys.put("layout/channel_item_layout_0", R.layout.channel_item_layout);
      sKeys.put("layout/channel_stream_container_0", R.layout.channel_stream_container);
      sKeys.put("layout/channel_subscription_layout_0", R.layout.channel_subscription_layout);
      sKeys.put("layout/channel_view_bottom_layout_0", R.layout.channel_view_bottom_layout);
      sKeys.put("layout/exo_player_container_fragment_0", R.layout.exo_player_container_fragment);
      sKeys.put("layout/exo_player_container_layout_0", R.layout.exo_player_container_layout);
      sKeys.put("layout/exo_player_footer_layout_0", R.layout.exo_player_footer_layout);
      sKeys.put("layout/exo_player_header_layout_0", R.layout.exo_player_header_layout);
      sKeys.put("layout/exo_player_overlay_layout_0", R.layout.exo_player_overlay_layout);
      sKeys.put("layout/live_no_stream_data_dialog_0", R.layout.live_no_stream_data_dialog);
      sKeys.put("layout/more_channel_item_layout_0", R.layout.more_channel_item_layout);
      sKeys.put("layout/rng_activity_splash_0", R.layout.rng_activity_splash);
      sKeys.put("layout/top_more_channel_layout_0", R.layout.top_more_channel_layout);
      sKeys.put("layout/welcome_window_0", R.layout.welcome_window);
    }
  }
}
