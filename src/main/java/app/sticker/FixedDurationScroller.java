/*
 * Makes every scroll last the fixed duration field, 2000 ms, whatever the caller asks: both
 * startScroll overloads forward to the base five-argument form with that value.
 */
package app.sticker;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

@TargetApi(11)
public class FixedDurationScroller extends Scroller {

    private int duration = 2000;

    public FixedDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);

    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is ignored in favour of the field.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
