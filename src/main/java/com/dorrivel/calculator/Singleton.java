/*
 * Computes one scale factor from the display and applies it to sizes given for the reference
 * screen. InitGUIFrame has to run before Scale; until it does, the factor is 1 and Scale returns
 * sizes unchanged.
 */
package com.dorrivel.calculator;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Holds the screen size, so that sizes given for a 480 x 800 reference screen (800 x 480 in
 * landscape) can be scaled to this one.
 */
public class Singleton {
	private static final int REFERENCE_SHORT = 480;
	private static final int REFERENCE_LONG = 800;
	private static Singleton instance;
	private float scale = 1f;

	/**
	 * Synchronized, so concurrent first calls still create just one instance.
	 */
	public static synchronized Singleton getInstance() {
		if (instance == null)
			instance = new Singleton();
		return instance;
	}

	public void InitGUIFrame(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Comparing short side with short side and long with long makes the factor the same in
		// portrait and landscape.
		int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
		int longSide = Math.max(dm.widthPixels, dm.heightPixels);
		// The smaller of the two ratios keeps a scaled layout inside both sides. Example: 720 x
		// 1280 gives min(1.5, 1.6) = 1.5, so Scale(100) returns 150.
		scale = Math.min((float) shortSide / REFERENCE_SHORT, (float) longSide / REFERENCE_LONG);
	}

	public int Scale(int size) {
		return Math.round(size * scale);
	}
}
