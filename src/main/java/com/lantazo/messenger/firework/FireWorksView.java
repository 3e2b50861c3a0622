/*
 * Holds one firework burst centred in the view and runs it with a short animation.
 * showFireWorksfROMcHAT creates a FireworkBurst and starts a FireworkAnimation. On each tick the
 * animation's callback calls update and then invalidate, so the particles move and onDraw repaints
 * them through render. When the animation ends, the burst is marked dead and dropped, and the last
 * invalidate clears it from the screen.
 */
package com.lantazo.messenger.firework;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

public class FireWorksView extends View
{
    private FireworkBurst burst;

    public FireWorksView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private int getCX()
    {
        // The centre is in the view's own coordinates: half the width, so a view 400 px wide gives
        // 200.
        return (getRight() - getLeft()) / 2;
    }

    private int getCY()
    {
        return (getBottom() - getTop()) / 2;
    }

    private int getRadius()
    {
        // Particle.update kills a particle once it gets farther than this half-width from the
        // centre.
        return getWidth() / 2;
    }

    @Override
    protected void onAnimationEnd()
    {
        if (burst != null)
        {
            // state 1 = dead
            burst.setState(1);
            burst = null;
        }
        invalidate();
        super.onAnimationEnd();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        render(canvas);
    }


    public void render(Canvas canvas)
    {
        if (burst != null)
            burst.draw(canvas);
    }

    public void showFireWorksfROMcHAT(int count)
    {
        // Only negative counts fall back to 30; a count of zero builds a burst with no particles.
        if (count < 0)
            count = 30;
        try
        {
            // start a new burst only when none is running
            if(burst==null || burst.getState() == 1){

                burst = new FireworkBurst(count, getCX(), getCY(), getRadius(), 0);
                Animation anim = new FireworkAnimation(new FireworkAnimation.UpdateListener()
                {
                    @Override
                    public void onFireWorksViewUpdate()
                    {
                        update();
                        invalidate();

                    }
                });
                anim.setFillAfter(false);
                anim.setInterpolator(new LinearInterpolator());
                // The animation lasts 120 ms at a constant rate; FireworkAnimation's
                // elapsed-fraction threshold sets how often the particles are stepped.
                anim.setDuration(120);

                startAnimation(anim);
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    public void update()
    {
        if (burst != null && burst.isAlive())
            burst.updateAsCircle();
    }
}
