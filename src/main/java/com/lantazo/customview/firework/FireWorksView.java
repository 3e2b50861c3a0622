/*
 * Draws one particle explosion centred in the view while playing FireWorksAnimation on the view
 * itself; each callback from that animation steps the particles and requests a redraw, and when
 * the animation ends the explosion is dropped so the next draw is empty.
 */
package com.lantazo.customview.firework;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

public class FireWorksView extends View {

    private Explosion explosion;
    private int explosionSize = 30;
    private int duration = 400;

    public FireWorksView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int getCX() {
        return (getRight() - getLeft()) / 2;
    }

    private int getCY() {
        return (getBottom() - getTop()) / 2;
    }

    /**
     * Particles die beyond this distance from the centre; a 300 px wide view gives 200.
     */
    private int getRadius() {
        return (int) (getWidth() / 1.5);
    }

    @Override
    protected void onAnimationEnd() {
        // Clearing the explosion before invalidating makes render draw nothing on the final frame.
        if (explosion != null) {
            explosion.setState(Explosion.STATE_DEAD);
            explosion = null;
        }
        invalidate();
        super.onAnimationEnd();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        render(canvas);
    }

    public void render(Canvas canvas) {
        if (explosion != null) {
            explosion.draw(canvas);
        }
    }

    public void setExplosionSizeAndDuration(int explosionSize, int duration) {
        this.explosionSize = explosionSize;
        this.duration = duration;
    }

    public void showFireWorks() {
        showFireWorks(explosionSize);
    }

    public void update() {
        if (explosion != null && explosion.isAlive()) {
            explosion.updateAsCircle();
        }
    }

    public void showFireWorks(int explosionSize) {

        // A negative count falls back to the size set through setExplosionSizeAndDuration, 30 by
        // default.
        if (explosionSize < 0) {
            explosionSize = this.explosionSize;
        }

        try {
            // Replaces any running explosion; centre and radius are read from the current layout,
            // and before layout they are all zero, so every particle would die on its first step.
            explosion = new Explosion(explosionSize, getCX(), getCY(), getRadius());
            Animation anim = new FireWorksAnimation(new FireWorksAnimation.UpdateCallback() {
                @Override
                public void onFireWorksViewUpdate() {
                    update();
                    invalidate();
                }
            });

            anim.setFillAfter(false);
            anim.setInterpolator(new LinearInterpolator());
            anim.setDuration(duration);
            startAnimation(anim);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
