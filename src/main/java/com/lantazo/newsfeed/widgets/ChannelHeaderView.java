/*
 * Inflates a header with two buttons, one opening the live home screen and one opening the channel
 * home screen, each for a menu entry. setBtnText stores the entries and labels the buttons, and
 * onClick launches a screen only when its entry has been stored, so taps before setBtnText do
 * nothing.
 */
package com.lantazo.newsfeed.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lantazo.channel.ui.activity.ChannelHomeActivity;
import com.lantazo.live.ui.activity.LiveHomeActivity;
import com.lantazo.newsfeed.menu.ShortCutMenu;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class ChannelHeaderView extends FrameLayout implements OnClickListener {

    private Activity                activity;
    /**
     * Holds the entry from index 1 of the list passed to setBtnText; it stays null until
     * setBtnText receives exactly two items.
     */
    private ShortCutMenu            tvChannel;
    /**
     * Holds the entry from index 0 of the list passed to setBtnText; it stays null under the same
     * rule as tvChannel.
     */
    private ShortCutMenu            liveChannel;
    public  Button                  tvChannelButton;
    public  Button                  liveChannelButton;

    public ChannelHeaderView(Activity activity) {
        super(activity);
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View          view       = mInflater.inflate(R.layout.feed_channel_header, null);

        liveChannelButton = view.findViewById(R.id.btn_live_channel);
        liveChannelButton.setOnClickListener(this);

        tvChannelButton = view.findViewById(R.id.btn_tv_channel);
        tvChannelButton.setOnClickListener(this);

        addView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_live_channel:
                // The null check makes a tap before setBtnText a no-op instead of a crash.
                if (liveChannel != null) {
                    LiveHomeActivity.startActivity(activity, liveChannel.getName());
                }
                break;

            case R.id.btn_tv_channel:
                if (tvChannel != null) {
                    ChannelHomeActivity.startActivity(activity, tvChannel.getName());
                }
                break;
        }
    }

    /**
     * Only a list of exactly two items is used: index 0 goes to the live button and index 1 to the
     * TV button. Any other size leaves the labels and stored entries as they were, and a null list
     * throws.
     */
    public void setBtnText(ArrayList<ShortCutMenu> itemList) {
        if (itemList.size() == 2) {
            liveChannel = itemList.get(0);
            liveChannelButton.setText(liveChannel.getName());

            tvChannel = itemList.get(1);
            tvChannelButton.setText(tvChannel.getName());
        }
    }

    /**
     * Returns the view itself, because the inflated layout is a child of this FrameLayout.
     */
    public View getView() {
        return this;
    }
}
