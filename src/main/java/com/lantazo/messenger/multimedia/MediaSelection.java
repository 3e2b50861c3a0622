/*
 * Holds the shared selection state: the ordered list of chosen paths, separate image and video
 * counters, a path-to-number map and a ring-camera flag. The counters are not derived from the
 * list, so callers must adjust them alongside each list change. clear resets all of it at once.
 */
package com.lantazo.messenger.multimedia;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MediaSelection {
	private ArrayList<String> selectedImagePaths = new ArrayList<>();
	private int imageCount = 0;
	private int videoCount = 0;
	private LinkedHashMap<String, Integer> countMap = new LinkedHashMap<>();
	private boolean comesFromRingCamera;

	public void clear() {
		selectedImagePaths.clear();
		imageCount = 0;
		videoCount = 0;
		countMap.clear();
		comesFromRingCamera = false;
	}

	public LinkedHashMap<String, Integer> getCountMap() {
		return countMap;
	}

	public int getmImageCount() {
		return imageCount;
	}

	/**
	 * Returns the live list, which callers modify directly.
	 */
	public ArrayList<String> getmSelectedImagePath() {
		return selectedImagePaths;
	}

	public int getmVideoCount() {
		return videoCount;
	}

	public boolean isComesFromRingCamera() {
		return comesFromRingCamera;
	}

	public void setComesFromRingCamera(boolean comesFromRingCamera) {
		this.comesFromRingCamera = comesFromRingCamera;
	}

	public void setmImageCount(int imageCount) {
		this.imageCount = imageCount;
	}

	public void setmSelectedImagePath(ArrayList<String> selectedImagePath) {
		this.selectedImagePaths = selectedImagePath;
	}

	public void setmVideoCount(int videoCount) {
		this.videoCount = videoCount;
	}

}
