/*
 * Shows a message as a single description TextView, replacing whatever the container held before.
 */
package com.lantazo.newsfeed.helper;

import android.widget.LinearLayout;
import android.widget.TextView;

public class PlainTextRenderer extends FeedAdDisplay {

    @Override
    public void display(LinearLayout container, String message) {
        container.removeAllViewsInLayout();
        TextView firstView = createDescriptionView(container.getContext());
        firstView.setText(message);
        container.addView(firstView);
    }
}
