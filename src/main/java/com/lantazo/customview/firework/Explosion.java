/*
 * Holds a fixed set of particles that all start at one centre and advance together until every one
 * has died, at which point the explosion marks itself dead and stops updating; drawing skips dead
 * particles.
 */
package com.lantazo.customview.firework;

import android.graphics.Canvas;

public class Explosion {
    private Particle particles[];
    private int state;
    private int centerX;
    private int centerY;
    private int radius;

    static final int STATE_ALIVE = 0;
    static final int STATE_DEAD = 1;
    
    public Explosion(int size, int centerX, int centerY, int radius) {
    	this.centerX = centerX;
		this.centerY = centerY;
		this.radius = radius;
        state = STATE_ALIVE;
        particles = new Particle[size];
        for (int i = 0; i < particles.length; i++) {
            particles[i] = new Particle(centerX, centerY);
        }
    }

    public void draw(Canvas canvas) {
        for (int i = 0; i < particles.length; i++) {
        	if (particles[i].isAlive())
        		particles[i].draw(canvas);
        }
    }
    
    public boolean isAlive() {
		return state == STATE_ALIVE;
	}
    
    public void setState(int state) {
		this.state = state;
	}
    
    /**
     * Steps each living particle, passing the centre and radius so a particle that strays farther
     * than the radius dies; once a pass finds none alive the explosion turns dead and later calls
     * return at once.
     */
    public void updateAsCircle() {
    	if (state == STATE_DEAD)
    		return;
    	
    	boolean finished = true;
    	for (int i = 0; i < particles.length; i++) {
    		if (particles[i].isAlive()) {
    			particles[i].update(centerX, centerY, radius);
    			finished = false;
    		}
    	}
    	
    	if (finished) {
    		state = STATE_DEAD;
    	}

    }

}
