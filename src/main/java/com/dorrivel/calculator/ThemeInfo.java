/*
 * A plain holder that the picker fills field by field. setActivity replaces the intent with a new
 * one that carries only the component and flags, with no action or extras.
 */
package com.dorrivel.calculator;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * One theme in the picker: its package, title, icon and the intent of its theme activity.
 */
public class ThemeInfo {
	public String pkgname;
	public String title;
	public Drawable icon;
	public Intent intent;

	public final void setActivity(ComponentName className, int launchFlags) {
		intent = new Intent();
		intent.setComponent(className);
		intent.setFlags(launchFlags);
	}
}
