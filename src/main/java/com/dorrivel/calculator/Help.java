/*
 * Shows the help screen, skinned from a theme package named in the launching intent and using a
 * font taken from the intent or the theme. onCreate picks the typeface, inflates the layout, then
 * looks up the wallpaper, backgrounds, button drawable and five colors in the theme, falling back
 * to this app's colors. readFont copies the theme's raw customfont to a cache file so Typeface can
 * load it from a path. applyFonts walks the view tree to set the typeface, and the OK button and
 * Back both close the screen with the same slide animation.
 */
package com.dorrivel.calculator;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Help extends Activity {
	private static final String TAG = "skinnablecalculator";
	private TextView tv = null;
	/**
	 * Used as the theme when the intent carries no extras.
	 */
	private String themepkg = "com.dorrivel.calculator";
	private Typeface tf;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
		    themepkg=extras.getString("themepkg");
		    
			tf = readFont();
			// The theme font is kept only when ttffile is "default.ttf" and readFont found one.
			// Any other name, or a theme without a font, loads fonts/<ttffile> from assets.
			if (tf==null || !extras.getString("ttffile").equals("default.ttf"))
				tf = Typeface.createFromAsset(getAssets(), "fonts/"+extras.getString("ttffile"));
		}
		else{
			// With no extras, the bundled default font is used and themepkg stays this app's
			// package.
			tf = Typeface.createFromAsset(getAssets(), "fonts/default.ttf");
		}
		
		setContentView(R.layout.help);
		
		// get resources from theme, if available
		// otherwise use standard resources
		int mResID;
		PackageManager manager = getPackageManager();
		Resources res;
		try {
			// If the package is not found, onCreate returns after inflating the layout but before
			// any theming.
			res = manager.getResourcesForApplication(themepkg);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
			
		Drawable drawable;
		mResID = res.getIdentifier("theme_wallpaper", "drawable", themepkg);
		// With no wallpaper, theme_bg is drawn on the outer layout instead.
		if(mResID <= 0)
			drawable=res.getDrawable(res.getIdentifier("theme_bg","drawable", themepkg));
		else
			drawable=res.getDrawable(mResID);
		
		LinearLayout linearLayoutw = (LinearLayout) findViewById(R.id.theme_wallpaper);
		linearLayoutw.setBackgroundDrawable(drawable);
		
		// With a wallpaper, theme_bg goes on the inner layout over it; without one, the inner
		// layout is cleared so theme_bg is not drawn twice.
		if(mResID > 0){
			mResID = res.getIdentifier("theme_bg", "drawable", themepkg);
			drawable=res.getDrawable(mResID);
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.theme_layout);
			relativeLayout.setBackgroundDrawable(drawable);
		}else{
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.theme_layout);
			relativeLayout.setBackgroundDrawable(null);
		}
		//help_title
		mResID = res.getIdentifier("theme_result_bg","drawable", themepkg);
			drawable=res.getDrawable(mResID);
		TextView help_title = (TextView) findViewById(R.id.help_title);
		help_title.setBackgroundDrawable(drawable);
		
		// Same button-background preference as the rate dialog.
		mResID=res.getIdentifier("theme_buttons_help_bg","drawable", themepkg);
		if (mResID <= 0)
			mResID=res.getIdentifier("theme_buttons_bg","drawable", themepkg);
		Button okButton = (Button) findViewById (R.id.btnOK);
		okButton.setBackgroundDrawable(res.getDrawable(mResID));

		//COLORS
		//button_text_color
		mResID = res.getIdentifier("button_text_color","color", themepkg);
		// Each color starts from this app's default and is replaced only when the theme defines it
		// (id > 0).
		int button_text_color=getResources().getColor(R.color.button_text_color);
		if (mResID > 0)
			button_text_color=res.getColor(mResID);
		//result_text_color
		mResID = res.getIdentifier("result_text_color","color", themepkg);
		int result_text_color=getResources().getColor(R.color.result_text_color);
		if (mResID > 0)
			result_text_color=res.getColor(mResID);
		//help_text_color
		mResID = res.getIdentifier("help_text_color","color", themepkg);
		int help_text_color=getResources().getColor(R.color.help_text_color);
		if (mResID > 0)
			help_text_color=res.getColor(mResID);
		//button_shadow_color
		mResID = res.getIdentifier("button_shadow_color","color", themepkg);
		int button_shadow_color=getResources().getColor(R.color.button_shadow_color);
		if (mResID > 0)
			button_shadow_color=res.getColor(mResID);
		//result_shadow_color
		mResID = res.getIdentifier("result_shadow_color","color", themepkg);
		int result_shadow_color=getResources().getColor(R.color.result_shadow_color);
		if (mResID > 0)
			result_shadow_color=res.getColor(mResID);
		
		// tv is reused for three lookups; the scrolling movement method lets long help text scroll
		// inside the TextView.
		tv = (TextView) findViewById(R.id.help_message);
		tv.setMovementMethod(new ScrollingMovementMethod());
		
		tv = (TextView) findViewById(R.id.help_title);
		tv.setTextColor(result_text_color);
		tv.setShadowLayer(1, 1, 1, result_shadow_color);
		
		tv = (TextView) findViewById(R.id.help_message);
		// The help text is an HTML string resource rendered as styled spans.
		tv.setText (Html.fromHtml(getResources().getString(R.string.menu_help)));
		tv.setTextColor(help_text_color);
		// The message uses the button shadow color, since no help-specific shadow color is looked
		// up.
		tv.setShadowLayer(1, 1, 1, button_shadow_color);
		
		okButton.setTextColor(button_text_color);
		okButton.setShadowLayer(1, 1, 1, button_shadow_color);
		
		// Starting at the root layout reaches every TextView, including the OK button, because
		// Button extends TextView.
		applyFonts(this.findViewById(R.id.theme_wallpaper), tf);
		
		okButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        finish();
		        // Called after finish so the slide animation replaces the default exit transition.
		        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);
		    }
		});
	}
	
    protected void onStart() {
        super.onStart();
    }
    
    /**
     * super.onBackPressed already finishes the activity; this override adds the same slide
     * animation as OK.
     */
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);
    }
    
    public void onResume() {
        super.onResume();
    }
    
    //Allow to change the font for a view.
    private void applyFonts(View v, Typeface fontToSet) {
        try {
            // Groups recurse into their children, TextView leaves get the typeface, and other
            // views are left alone; an exception is printed and ends the rest of the walk.
            if (v instanceof ViewGroup) {
            	ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    applyFonts(child, fontToSet);
                }
            } else if (v instanceof TextView ) {
               ((TextView) v).setTypeface(fontToSet);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * Returns null when the theme package is missing, when it has no raw resource named
     * customfont, or when copying the font fails.
     */
    public Typeface readFont() {
    	Typeface tf;
    	Resources res;
    	InputStream is;

    	try {
    		PackageManager manager = getPackageManager();
    		res = manager.getResourcesForApplication(themepkg);
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    		return null;
    	}

    	int fontID = res.getIdentifier("customfont", "raw", themepkg);

    	if (fontID > 0) {

    		// get ttf font file from raw dir in theme apk
    		is = res.openRawResource(fontID);

    		// create temp ttf file within app space...
    		String outPath = getCacheDir() + "/tmp.raw";
    		BufferedOutputStream bos = null;

    		try {
    			// The buffer is sized by available(), and the loop copies chunks until read
    			// returns 0 or less.
    			byte[] buffer = new byte[is.available()];
    			bos = new BufferedOutputStream(new FileOutputStream(outPath));

    			int l = 0;
    			while ((l = is.read(buffer)) > 0) {
    				bos.write(buffer, 0, l);
    			}

    			// Closed before createFromFile so every byte is flushed to the file; the second
    			// close in finally has no effect.
    			bos.close();

    			// create a Typeface from the file path
    			tf = Typeface.createFromFile(outPath);

    			// delete the temp file
    			File tmpFile = new File(outPath);
    			// The file is deleted once the Typeface is built, and the fixed name tmp.raw is
    			// overwritten on each call.
    			tmpFile.delete();
    		} catch (IOException e) {
    			Log.e(TAG, "Error reading in font!");
    			return null;
    		} finally {
    			// Closes both streams on every path, ignoring errors from close.
    			try {
    				is.close();
    				if (bos != null) bos.close();
    			} catch (IOException e) {}
    		}

    		Log.d(TAG, "Successfully loaded font.");

    	} else
    		tf = null;

    	return tf;
    }

}
