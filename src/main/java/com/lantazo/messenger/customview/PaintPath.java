/*
 * A Path that also carries the paint settings to draw it with: a color, a stroke width and an
 * optional Porter-Duff transfer mode, each stored as set and returned by its getter.
 */
package com.lantazo.messenger.customview;

import android.graphics.Path;
import android.graphics.PorterDuffXfermode;

public class PaintPath extends Path {
	
	int color = 0;
	int StrokeWidth = 0;
	/**
	 * Stays null until setPorterDuff is called.
	 */
	PorterDuffXfermode xfermode=null;
	
	public PaintPath() {
		
	}
	
	
	public int getPaintColor(){
		return color;
	}
	public int getPaintStokeWidth(){
		return StrokeWidth;
	}
	public PorterDuffXfermode getPorterDuffXfermode(){
		return xfermode;
	}
	
	public void setPaintColor(int color){
		this.color = color;
	}
	public void setPaintStokeWidth(int StrokeWidth){
		this.StrokeWidth = StrokeWidth;
	}
	public void setPorterDuff(PorterDuffXfermode xfermode){
		this.xfermode = xfermode;
	}
	
}
