/*
 * Click listener that carries a fixed position, so one shared callback can tell which item's view
 * was clicked by the position it was created with.
 */
package com.lantazo.ring.common.listener;

import android.view.View;

public final class PositionClickListener implements View.OnClickListener {

    public interface ItemClickCallback {
        void _internalCallbackOnClick(int position, View v);
    }

    final ItemClickCallback callback;
    final int position;

    public PositionClickListener(ItemClickCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        callback._internalCallbackOnClick(position, v);
    }

}
