/*
 * Operations a scrollable host exposes so AutoSlider can read visible positions and scroll it
 * without knowing the view.
 */
package com.lantazo.newsfeed.slider;

public interface PositionProvider {

    int getAdapterFirstItemPosition();

    int getAdapterLastPosition();

    int getFirstCompletelyVisibleItemPosition();

    int getTotalItemCount();

    boolean isViewVisibleAtPosition(int position);

    boolean scrollToPosition(int position);

}
