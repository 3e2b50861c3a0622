/*
 * Holds the particles of one burst and tracks whether any of them are still alive. updateAsCircle
 * steps each live particle against the shared centre and radius, and marks the burst dead once
 * none are left. draw paints only the live particles.
 */
package com.lantazo.messenger.firework;

import android.graphics.Canvas;

public class FireworkBurst {

    private Particle[] particles;
    // 0 = alive, 1 = dead
    private int state;
    private int centerX, centerY, radius;

    public FireworkBurst(int count, int x, int y, int radius, int shape){
        this.centerX = x;
        this.centerY = y;
        this.radius = radius;
        this.state = 0;
        particles = new Particle[count];
        for (int i = 0; i < particles.length; i++){
            // All particles start at the centre; each one picks its own random velocity in
            // Particle.
            particles[i] = new Particle(centerX, centerY, shape);
        }
    }

    public void draw(Canvas canvas){
        for (int i = 0; i < particles.length; i++){
            if (particles[i].isAlive()){
                particles[i].draw(canvas);
            }
        }
    }

    public int getState(){
        return this.state;
    }

    public boolean isAlive(){
        return (state == 0);
    }

    public void setState(int newState){
        this.state = newState;
    }

    public void updateAsCircle(){
        // A dead burst is never stepped again. In the code shown, state 1 is set only here or
        // through setState.
        if (state == 1){
            return;
        }

        boolean alive = false;
        for (int i = 0; i < particles.length; i++){
            if (particles[i].isAlive()){
                alive = true;
                particles[i].update(centerX, centerY, radius);
            }
        }
        if (!alive){
            state = 1;
        }
    }
}
