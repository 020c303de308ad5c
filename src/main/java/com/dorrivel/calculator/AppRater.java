/*
 * Decides on each launch whether to show a themed "rate this app" dialog, using counters kept in
 * shared preferences. app_launched raises the launch count and records the first-launch time once.
 * After at least three launches and three days it calls showRateDialog with the same preferences
 * editor. showRateDialog takes colors and drawables from the theme package, falling back to this
 * app's resources, and its buttons later commit through that editor: Rate and Remind restart the
 * three-day wait, and Never sets the flag that makes app_launched return at once.
 */
package com.dorrivel.calculator;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AppRater {
	/**
	 * Preference file holding the launch_count, date_firstlaunch and dontshowagain keys.
	 */
	private final static String PREFS_NAME = "skinnablecalculator";
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 3;
	
	/**
	 * These colors are static, so each showRateDialog call overwrites the values left by the
	 * previous theme; the initial values apply only before the first call.
	 */
	private static int about_text_color = Color.BLACK;
	private static int button_text_color = Color.WHITE;
	private static int about_shadow_color = Color.BLACK;
	private static int button_shadow_color = Color.BLACK;	

	/**
	 * Meant to be called once per launch; themepkg names the installed package whose resources
	 * skin the dialog.
	 */
	public static void app_launched(Context mContext, String themepkg) {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, 0);
		// Once Never has been pressed, nothing is counted or written again.
		if (prefs.getBoolean("dontshowagain", false)) { 
			return ; 
		}
		
		SharedPreferences.Editor editor = prefs.edit();
		
		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// A stored 0 means no first launch is recorded yet, so the first call stores the current
		// time.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}
		
		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// The wait is 3*24*60*60*1000 = 259,200,000 ms, which fits in an int. With a first
			// launch at time T, a third launch at T+2 days does not prompt, but any launch at T+3
			// days or later with a count of 3 or more does.
			if (System.currentTimeMillis() >= date_firstLaunch + 
					(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				// The editor is passed on so the button handlers can persist their choice after
				// this method has returned.
				showRateDialog(mContext, editor, themepkg);
			}
		}
		// Runs even when showRateDialog returned early, so the new count and first-launch date are
		// saved before any button is pressed.
		editor.commit();
	}   
	
	private static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor, String packName) {
		int mResID=0;
		// get resources from theme, if available
		// otherwise use standard resources
		PackageManager manager = mContext.getPackageManager();
		Resources res;

		// If the theme package is missing, no dialog is shown, but the caller still commits the
		// counters.
		try {
			res = manager.getResourcesForApplication(packName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		
		// getIdentifier returns 0 when the theme lacks the color, so a positive id selects the
		// theme's color and anything else selects this app's R.color value.
		mResID = res.getIdentifier("button_text_color","color", packName);
		if (mResID > 0)
			button_text_color=res.getColor(mResID);
		else
			button_text_color=mContext.getResources().getColor(R.color.button_text_color);
		
		mResID = res.getIdentifier("button_shadow_color","color", packName);
		if (mResID > 0)
			button_shadow_color=res.getColor(mResID);
		else{
			mResID = R.color.button_shadow_color;
			button_shadow_color=mContext.getResources().getColor(mResID);
		}
		
		mResID = res.getIdentifier("about_text_color","color", packName);
		if (mResID > 0)
			about_text_color=res.getColor(mResID);
		else{
			mResID = R.color.about_text_color;
			about_text_color=mContext.getResources().getColor(mResID);
		}
		
		mResID = res.getIdentifier("about_shadow_color","color", packName);
		if (mResID > 0)
			about_shadow_color=res.getColor(mResID);
		else{
			mResID = R.color.about_shadow_color;
			about_shadow_color=mContext.getResources().getColor(mResID);
		}
		
		// A translucent, untitled dialog lets the themed background drawable form the whole
		// visible panel.
		final Dialog dialog = new Dialog(mContext,android.R.style.Theme_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);      
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_rate);

		TextView title = (TextView) dialog.findViewById(R.id.title);
		TextView tv = (TextView) dialog.findViewById(R.id.tv);
		Button btnRate = (Button) dialog.findViewById(R.id.btnRate);
		Button btnRemind = (Button) dialog.findViewById(R.id.btnRemind);
		Button btnNever = (Button) dialog.findViewById(R.id.btnNever);
		
		title.setText(mContext.getResources().getString(R.string.app_title));
		title.setTextColor(about_text_color);
		title.setShadowLayer(1, 1, 1, about_shadow_color);
		
		// The message is built as first part + space + app title + last part, with no space added
		// before the last part.
		tv.setText(mContext.getResources().getString(R.string.app_rater_message_first)+" "+mContext.getResources().getString(R.string.app_title)+mContext.getResources().getString(R.string.app_rater_message_last));
		tv.setTextColor(about_text_color);
		tv.setShadowLayer(1, 1, 1, about_shadow_color);
		
		btnRate.setTextColor(button_text_color);
		btnRate.setShadowLayer(1, 1, 1, button_shadow_color);
		btnRemind.setTextColor(button_text_color);
		btnRemind.setShadowLayer(1, 1, 1, button_shadow_color);
		btnNever.setTextColor(button_text_color);
		btnNever.setShadowLayer(1, 1, 1, button_shadow_color);
		
		// The help-specific button background is preferred, then the general theme button
		// background, and the same drawable goes on all three buttons.
		mResID=res.getIdentifier("theme_buttons_help_bg","drawable", packName);
		if (mResID <= 0)
			mResID=res.getIdentifier("theme_buttons_bg","drawable", packName);
		btnRate.setBackgroundDrawable(res.getDrawable(mResID));
		btnRemind.setBackgroundDrawable(res.getDrawable(mResID));
		btnNever.setBackgroundDrawable(res.getDrawable(mResID));
		
		mResID = res.getIdentifier("menu_bg","drawable", packName);
		RelativeLayout rlayout = (RelativeLayout) dialog.findViewById(R.id.menu_bg);
			
		// Background fallback chain: the theme's menu_bg, then the theme's spinner_bg, then this
		// app's own menu_bg.
		if (mResID > 0){
			rlayout.setBackgroundDrawable(res.getDrawable(mResID));
		}else{
			int mResID1 = res.getIdentifier("spinner_bg","drawable", packName);
			if (mResID1 > 0)
				rlayout.setBackgroundDrawable(res.getDrawable(mResID1));
			else
				rlayout.setBackgroundResource(R.drawable.menu_bg);
		}
		
		btnRate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Resets the first-launch date but not the count. Because the count is already
					// at least 3, the next prompt appears on the first launch three or more days
					// later.
					Long date_firstLaunch = System.currentTimeMillis();
					editor.putLong("date_firstlaunch", date_firstLaunch);
					editor.commit();
					// Opens the store page through a market: URI for this app's own package, not
					// the theme package.
					mContext.startActivity(new Intent(
							Intent.ACTION_VIEW, 
							Uri.parse("market://details?id=" + mContext.getPackageName())));
			        dialog.dismiss();
				}
			});

			btnRemind.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Long date_firstLaunch = System.currentTimeMillis();
					editor.putLong("date_firstlaunch", date_firstLaunch);
					editor.commit();
					dialog.dismiss();
				}
			});

			btnNever.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sets the flag that app_launched checks first.
					if (editor != null) {
						editor.putBoolean("dontshowagain", true);
						editor.commit();
					}
					dialog.dismiss();
				}
			});
		
		dialog.show();
	}
}
