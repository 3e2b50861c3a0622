/*
 * Holds one shared FastOutSlowInInterpolator in a static field, built once when the class loads,
 * so callers reuse a single instance.
 */
package com.lantazo.voicecall.snackbar;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public class Interpolators {

	public static final Interpolator fastOutSlowInInterpolator;

	static {
		new LinearInterpolator();
		fastOutSlowInInterpolator = new FastOutSlowInInterpolator();
		new DecelerateInterpolator();
	}

}
