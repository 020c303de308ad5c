/*
 * Builds RelativeLayout.LayoutParams from a table of rules and attaches a view with them, so a
 * caller can place a view against the parent or its siblings in one call.
 */
package com.dorrivel.calculator;

import android.view.View;
import android.widget.RelativeLayout;

public class AppUtils {

	/**
	 * Adds view to parent at index (-1 appends) with the given size and rules; each rule is
	 * {verb} or {verb, anchor id}. id is given to the view (-1 is View.NO_ID, no id).
	 */
	public static void AddView(RelativeLayout parent, View view, int width, int height, int[][] rules, int index, int id) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		for (int[] rule : rules) {
			// A rule with a second entry relates this view to the anchor view with that id, while
			// a one-entry rule is a verb that takes no anchor, such as aligning to the parent.
			if (rule.length > 1)
				params.addRule(rule[0], rule[1]);
			else
				params.addRule(rule[0]);
		}
		// Setting the id lets rules of views added later use this view as their anchor.
		view.setId(id);
		parent.addView(view, index, params);
	}
}
