/*
 * Models one spark that starts at a point, drifts with a fixed random velocity and fades out.
 * Callers construct it, call update once per frame with the burst centre and a distance limit, and
 * draw it while isAlive is true.
 */
package com.lantazo.customview.firework;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class Particle {
    static final int STATE_ALIVE = 0;

    static final int STATE_DEAD = 1;

    private float x;
    private float y;
    private double velocityX;
    private double velocityY;
    private int color;
    private float radius;
    private int lifeFrames;
    private int frameCount;
    private int state;

    private Paint paint;


    public Particle(int cx, int cy) {
        this.x = cx;
        this.y = cy;
        state = STATE_ALIVE;
        radius = 1.5f;
        lifeFrames = 400;
        frameCount = 0;

        // Each component is uniform in [-3, 3); speeds above 3 are cut by 0.7, e.g. (2.5, 2.5)
        // becomes (1.75, 1.75).
        velocityX = randomRange(0, 6) - 3.0f;
        velocityY = randomRange(0, 6) - 3.0f;
        if (velocityX * velocityX + velocityY * velocityY > 9.0f) {
        	velocityX *= 0.7;
        	velocityY *= 0.7;
        }
        
        color = Color.argb(255, 244, 119, 39);
        paint = new Paint();

    }

    static double randomRange(double minValue, double maxValue) {
        return minValue + (maxValue - minValue) * Math.random();
    }

    public void draw(Canvas canvas) {
        paint.setColor(color);
        canvas.drawCircle(x, y, radius, paint);
    }

    public boolean isAlive() {
        return state == STATE_ALIVE;
    }

    public void update(float cx, float cy, float allow_dist) {
    	if (state == STATE_DEAD)
    		return;
    	
        x += velocityX;
        y += velocityY;
        float dis_from_center = (float)Math.hypot(cx - x, cy - y);

        // Alpha starts at 255 and drops 16 per update, so it is 15 after the fifteenth update and
        // the sixteenth kills the particle; moving beyond allow_dist from the centre also kills
        // it.
        int alpha = (color >>> 24) - 16;
        if (alpha > 0 && !(dis_from_center > allow_dist)) {
	        color = (color & 0xFFFFFF) + (alpha << 24);
	        paint.setAlpha(alpha);
	        frameCount++;
        } else {
        	state = STATE_DEAD;
        }
        if (frameCount >= lifeFrames)
            state = STATE_DEAD;
         
    }
}
