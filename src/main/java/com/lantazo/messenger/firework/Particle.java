/*
 * A single dot of a firework burst: it starts at a center point with a random velocity, moves one
 * velocity step per update, fades by 16 alpha per step, and stops being alive once it fades out,
 * leaves the given radius or reaches its age limit.
 */
package com.lantazo.messenger.firework;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class Particle{

    private Paint paint;
    private float x;
    private float y;
    // 0 = alive, 1 = dead
    private int state;
    private float size;
    private int color;
    private int maxAge, age;
    private double velocityX;
    private double velocityY;

    public Particle(int cx, int cy, int shape){
        this.x = cx;
        this.y = cy;
        this.state = 0;
        this.size = 1.5f;
        this.maxAge = 400;
        this.age = 0;
        // Each component is drawn from [-3, 3), so the squared speed is at most 18.
        this.velocityX = randomRange(0,6) - 3;
        this.velocityY = randomRange(0,6) - 3;

        // Particles whose speed is over 3 are tripled. For example, 2.5 and 2 give 6.25 + 4 =
        // 10.25 > 9, so they become 7.5 and 6, spreading fast dots outward.
        if(this.velocityX*this.velocityX +this.velocityY*this.velocityY > 9)
        {
            this.velocityX *= 3;
            this.velocityY *= 3;
        }

        this.color = Color.argb(255, 244, 119, 39);

        this.paint = new Paint();
        this.paint.setColor(this.color);
    }
    static double randomRange(double low, double high) {
        return low + (high-low) * Math.random();
    }
    public void draw(Canvas canvas)
    {
        //update paint with current alpha.
        paint.setColor(this.color);
        //draw circle
        canvas.drawCircle(x, y, size, paint);
    }


    public boolean isAlive(){ return (state == 0); }

    public void update(float cx, float cy, float radius)
    {
        if (state == 1)
            return;

        x += this.velocityX;
        y += this.velocityY;

        float r = (float)Math.hypot(cx-x, cy-y);
        // The alpha is read from the top byte of the color. Starting from 255 it goes 239, 223, …
        // 15, then -1, so the particle dies on its 16th update.
        int alpha = (color>>>24)-16;
        if(alpha <= 0){
            state = 1;
        }
        else if (r>radius){
            state = 1;
        }else{
            //update color
            color = (color & 0x00FFFFFF)+(alpha<<24);
            //update color in paint
            paint.setAlpha(alpha);
            age++;
        }
        if(age >= maxAge){
            state = 1;
        }
    }
}
