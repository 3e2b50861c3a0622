/*
 * Callbacks the pickers use to report a chosen color, brush width or effect type.
 */
package com.lantazo.ring.effect;

public interface ImageEffectListener {
    void onColorChangeListener(int colorIndex);
    void onBrushChangeListener(int strokeWidth);
    void onImageEffectChangeListner(int regenerateIndex);
}
