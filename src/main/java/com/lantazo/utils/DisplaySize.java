/*
 * Holds the height given to its constructor; the width argument is not stored.
 */
package com.lantazo.utils;

public class DisplaySize {
	
	private int height;
	
	public DisplaySize(final int width,final int height){
		this.height = height;
	}
	
	public int getHeight(){
		return height;
	}

}
