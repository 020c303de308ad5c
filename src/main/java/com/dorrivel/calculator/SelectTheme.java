/*
 * An Android activity that lets the user pick a calculator theme from installed theme packages
 * shown in a carousel. onCreate styles its own screen from the currently applied theme package:
 * background, five colours and font. loadApplications then fills the static mThemeInfo list with a
 * built-in default entry plus one entry per activity that answers the theme intent. Carousel
 * selection and typing in the search box update themepos, themename and the adapter filter. The
 * bottom button either returns the choice at once or launches the chosen package's LicenseCheck
 * activity, whose answer onActivityResult turns into saved preferences and a result.
 */
package com.dorrivel.calculator;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectTheme extends Activity implements AdapterView.OnItemSelectedListener, TextWatcher {

	private final static String	TAG				= "skinnablecalculator";
	private static final String	PREFS_NAME		= "skinnablecalculator";
	/**
	 * Static, so the last selection survives across instances in the same process; themename is
	 * the package picked in the carousel, while themepkg is the package whose resources style this
	 * screen.
	 */
	private static String		themename	= "com.dorrivel.calculator";
	private static String		themepkg	= "com.dorrivel.calculator";
	private static int			themepos	= 0;
	private TextView			tv				= null;
	private int					button_text_color;
	private int					result_text_color;
	private int					help_text_color;
	private int					button_shadow_color;
	private int					result_shadow_color;
	private Typeface			tf;
	Singleton					m_Inst			= Singleton.getInstance();
	/**
	 * Shared with the carousel adapter; index 0 is always the built-in default theme and the rest
	 * follow in display-name order.
	 */
	private static ArrayList<ThemeInfo> mThemeInfo;

	CarouselViewAdapter m_carouselAdapter = null;
	private final int m_nFirstItem = 1000;


	
	/** Called when the activity is first created. */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the soft keyboard closed when the screen opens, even though a search box is added
		// below.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		Singleton.getInstance().InitGUIFrame(this);
		
		int margin = m_Inst.Scale(0);
		
		

		
		RelativeLayout r1 = new RelativeLayout(this);
		r1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		r1.setPadding(margin, margin, margin, margin);
		// Placeholder background, replaced at the theme background step once the theme package
		// resources load.
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFFFFFFF,0xFF888888});
		r1.setBackgroundDrawable(gd);
		
		
		
		Bundle extras = getIntent().getExtras();
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		// With extras, themepkg comes from the caller and readFont tries the package's own font.
		// The asset font named by "ttffile" replaces it whenever readFont returned null or ttffile
		// is anything other than "default.ttf". So a package font is kept only when ttffile is
		// "default.ttf".
		if (extras != null) {
			themepkg = extras.getString("themepkg");
			tf = readFont();
			if(tf == null || !extras.getString("ttffile").equals("default.ttf")) {
				tf = Typeface.createFromAsset(getAssets(), "fonts/" + extras.getString("ttffile"));
			}
			
		} else {
			tf = Typeface.createFromAsset(getAssets(), "fonts/default.ttf");
		}
		
		
		
		// Shown before the package lookup, so if themepkg cannot be found the early return still
		// leaves the gradient screen visible.
		setContentView(r1);
		
		PackageManager manager = getPackageManager();
		
		// Get the application resources
		Resources res = null;
		try {
			res = manager.getResourcesForApplication(themepkg);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		
		// A theme_wallpaper drawable takes priority; theme_bg is used only when the package has no
		// wallpaper.
		int id = res.getIdentifier("theme_wallpaper", "drawable", themepkg);
		Drawable top = null;
		if(id <= 0) {
			top = res.getDrawable(res.getIdentifier("theme_bg", "drawable", themepkg));
		} else {
			top = res.getDrawable(id);
		}
					
		r1.setBackgroundDrawable(top);

		// Each colour the theme package lacks falls back to this app's own value.
		id = res.getIdentifier("button_text_color", "color", themepkg);
		button_text_color = getResources().getColor(R.color.button_text_color);
		if(id > 0)
			button_text_color = res.getColor(id);
		
		id = res.getIdentifier("result_text_color", "color", themepkg);
		result_text_color = getResources().getColor(R.color.result_text_color);
		if(id > 0)
			result_text_color = res.getColor(id);
		
		id = res.getIdentifier("help_text_color", "color", themepkg);
		help_text_color = getResources().getColor(R.color.help_text_color);
		if(id > 0)
			help_text_color = res.getColor(id);
		
		id = res.getIdentifier("button_shadow_color", "color", themepkg);
		button_shadow_color = getResources().getColor(R.color.button_shadow_color);
		if(id > 0)
			button_shadow_color = res.getColor(id);
		
		id = res.getIdentifier("result_shadow_color", "color", themepkg);
		result_shadow_color = getResources().getColor(R.color.result_shadow_color);
		if(id > 0)
			result_shadow_color = res.getColor(id);

		
		// Passing false means the guard in loadApplications never skips, so the list is rebuilt
		// from the installed packages on every creation.
		loadApplications(false);

		EditText searchbox = new EditText(this);
		searchbox.setHint(getString(R.string.menu_theme_title));
		searchbox.setSingleLine();
		searchbox.setTextColor(Color.BLACK);
		searchbox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_search, 0, 0, 0);
		AppUtils.AddView(r1, searchbox, -2, -2, new int[][] {{RelativeLayout.CENTER_HORIZONTAL}, {RelativeLayout.ALIGN_PARENT_TOP}}, -1, -1);
		searchbox.setTypeface(tf);
		searchbox.addTextChangedListener(this);	
		

		Button themeselect = new Button(this);
		themeselect.setText(getString(R.string.menu_theme_title));
		themeselect.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		themeselect.setTextColor(button_text_color);
		themeselect.setShadowLayer(1, 1, 1, button_shadow_color);
		themeselect.setTypeface(tf);
		themeselect.setPadding(10, 5, 10, 5);
		// Prefers a dedicated help-button background and falls back to the ordinary button
		// background of the same package.
		id = res.getIdentifier("theme_buttons_help_bg", "drawable", themepkg);
		if(id <= 0)
			id = res.getIdentifier("theme_buttons_bg", "drawable", themepkg);
		themeselect.setBackgroundDrawable(res.getDrawable(id));
		AppUtils.AddView(r1, themeselect, -2, -2, new int[][] {{RelativeLayout.CENTER_HORIZONTAL},  {RelativeLayout.ALIGN_PARENT_BOTTOM}}, -1, -1);
		
		
		themeselect.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View view) {
						Intent i = new Intent();
						// Targets the LicenseCheck activity inside the currently selected theme
						// package. If it resolves, request code 100 leads to onActivityResult.
						// Otherwise the else branch returns the selection straight to the caller
						// without writing the preferences.
						i.setClassName(themename, themename + ".LicenseCheck");
						// check to see that it resolves
						if (getApplicationContext().getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY) != null) {
							startActivityForResult(i, 100);
						} else {
							SharedPreferences settings = SelectTheme.this.getSharedPreferences(PREFS_NAME, 0);
							SharedPreferences.Editor editor = settings.edit();
							Intent output = new Intent();
							output.putExtra("theme", themepos);
							output.putExtra("themepkg", themename);
							setResult(RESULT_OK, output);
							finish();
							overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
						}
					}
				});
		
		
		CarouselView mcf = new CarouselView(this);
		
		int gallery_sizex, gallery_sizey, gallery_spacing;
		
		// Height greater than width counts as portrait. The sizes are unscaled units passed
		// through m_Inst.Scale.
		if (isPortraitMode()) {
			gallery_sizex = 270;
			gallery_sizey = 480;
			gallery_spacing = 100;
		} else {
			gallery_sizex = 200;
			gallery_sizey = 355;
			gallery_spacing = 56;
		}
		
		m_carouselAdapter = new CarouselViewAdapter(this, mThemeInfo, m_Inst.Scale(gallery_sizex), m_Inst.Scale(gallery_sizey));
		mcf.setAdapter(m_carouselAdapter);
		// The spacing is negated so neighbouring items overlap; in portrait this gives
		// setSpacing(-Scale(100)).
		mcf.setSpacing(m_Inst.Scale(gallery_spacing) * - 1);
		// Starts in the middle of the list. With five entries, size/2 = 2 selects the third theme.
		mcf.setSelection(mThemeInfo.size()/2, true);
		mcf.setAnimationDuration(1000);
		mcf.setOnItemSelectedListener(this); 
		
		// Set in step with the initial selection so the button acts on the centred theme even
		// before the user scrolls.
		themepos = mThemeInfo.size()/2;
		themename = mThemeInfo.get(themepos).pkgname;
		
		AppUtils.AddView(r1, mcf, -1, -2, new int[][] {{RelativeLayout.CENTER_IN_PARENT}}, -1, -1);

	}

	private Boolean isPortraitMode()
	{
	   DisplayMetrics dm = new DisplayMetrics();
	   getWindowManager().getDefaultDisplay().getMetrics(dm);     
	   int nH = dm.heightPixels;
	   int nW = dm.widthPixels;
	   // A square display (height equal to width) counts as landscape.
	   return nH > nW ? true : false;
	}
	
	
	public void afterTextChanged(Editable s) {
		
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Refilters the carousel on every keystroke using the full current text of the search box.
		m_carouselAdapter.getFilter().filter(s.toString());
		
	}


	
	/*------------------------------------------
	 * onItemSelected - Called when a theme
	 * becomes the selected carousel item
	 ------------------------------------------*/
	public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
		// Wraps the carousel's item id onto a list index with modulo. With four themes, an id of
		// 1002 gives index 2. The package name is then read from mThemeInfo at that index.
		ThemeInfo ti = (ThemeInfo) m_carouselAdapter.getItem((int)id % mThemeInfo.size());
		if(ti != null) {
			themepos = (int) id % mThemeInfo.size();
			themename = mThemeInfo.get(themepos).pkgname;
		}
	}
	
	/*------------------------------------------
	 * onNothingSelected - Called when the
	 * selection disappears
	 ------------------------------------------*/

	public void onNothingSelected(AdapterView<?> arg0) {
		// Do Nothing
		
	}

	private void loadApplications(boolean isLaunching) {

		// Skips rebuilding only when called for launching and the list already exists.
		if (isLaunching && mThemeInfo != null) {
			return;
		}
		
		
		PackageManager manager = getPackageManager();

		Intent mainIntent = new Intent("com.dorrivel.calculator.theme", null);
		mainIntent.addCategory(Intent.CATEGORY_DEFAULT);

		final List<ResolveInfo> apps = manager.queryIntentActivities(mainIntent, PackageManager.GET_RESOLVED_FILTER);
		// Sorted by display name, so the theme order after the default entry is alphabetical by
		// label.
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(manager));

		if (apps != null) {
			final int count = apps.size();

			if (mThemeInfo == null) {
				mThemeInfo = new ArrayList<ThemeInfo>();
			}
		
			// Cleared and refilled in place, so the adapter holding this same list sees the new
			// contents.
			mThemeInfo.clear();

			// The default entry carries no component or icon, only this app's package name and a
			// fixed title.
			ThemeInfo ti = new ThemeInfo();
			mThemeInfo.add(ti);
			
			// Fill in fake information for default theme
			mThemeInfo.get(0).pkgname = "com.dorrivel.calculator";
			mThemeInfo.get(0).title = "Default Theme";

			for (int i = 0; i < count; i++) {
				ThemeInfo application = new ThemeInfo();
				ResolveInfo info = apps.get(i);

				// Records the resolved activity together with new-task and reset-task launch
				// flags.
				application.setActivity(new ComponentName(info.activityInfo.applicationInfo.packageName,
						info.activityInfo.name), Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				application.icon = info.activityInfo.loadIcon(manager);
	
				String flat = application.intent.toString();
				String[] out = flat.split("cmp=", 2);
				out = out[1].split("\\/", 2);
	
				application.pkgname = info.activityInfo.applicationInfo.packageName;
	
				// Get the application resources
				Resources res = null;
				try {
					res = manager.getResourcesForApplication(application.pkgname);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
	
				// Each theme package is expected to define a string resource named theme_title,
				// which becomes its carousel title.
				int id = res.getIdentifier("theme_title", "string", application.pkgname);
				application.title = res.getString(id);
	
				mThemeInfo.add(application);
			}
		}
	}
	
    /**
     * Looks the named drawable up in another package's resources and returns null when the name is
     * not defined. The cast requires the drawable to be a bitmap drawable.
     */
    public Bitmap BitmapFromPackage( String packName, String d ) {
    	
    	PackageManager manager = getPackageManager();
		Resources res = null;
		try {
			res = manager.getResourcesForApplication(packName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		int id = res.getIdentifier(d, "drawable", packName); 
		if(id <= 0)
			return null;
		Drawable icon = res.getDrawable(id);
	    BitmapDrawable bd = (BitmapDrawable) icon;
	    return bd.getBitmap();
    }
    
    /**
     * Same lookup as BitmapFromPackage, but returns the drawable of any kind without converting
     * it.
     */
    public Drawable DrawableFromPackage( String packName, String d ) {
    	
    	PackageManager manager = getPackageManager();
		Resources res = null;
		try {
			res = manager.getResourcesForApplication(packName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		int id = res.getIdentifier(d, "drawable", packName);
		if(id <= 0)
			return null;
		return res.getDrawable(id);
    }
    
	/**
	 * Loads the raw resource "customfont" from themepkg as a Typeface. It returns null when the
	 * package or the resource is missing, or when copying fails.
	 */
	public Typeface readFont() {
		// First load the font-- currently, we only support one font file
		// get resources for themed app
		Resources tthemeres = null;
		try {
			tthemeres = getPackageManager().getResourcesForApplication(themepkg);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		Typeface retface = null;

		// Next, read in font
		int fontid = tthemeres.getIdentifier("customfont", "raw", themepkg);
		if (fontid <= 0)
			return null;
		InputStream fontstream = tthemeres.openRawResource(fontid);

		// write it out to the cache directory
		String tempfontfile = getCacheDir() + "/" + "tmp.raw";
		BufferedOutputStream outStream = null;
		try {
			// The buffer is sized from available(), and the loop keeps writing chunks until read
			// reports no more bytes.
			byte buf[] = new byte[fontstream.available()];
			outStream = new BufferedOutputStream(new FileOutputStream(tempfontfile));
			int nBytesRead;
			while ((nBytesRead = fontstream.read(buf)) > 0)
				outStream.write(buf, 0, nBytesRead);
			outStream.close();
			retface = Typeface.createFromFile(tempfontfile);
			File file = new File(tempfontfile);
			file.delete();
			
			Log.d(TAG, "Successfully loaded font.");
		} catch (IOException e) {
			Log.e(TAG, "Error reading in font!");
			return null;
		} finally {
			// Closes both streams whether or not the copy succeeded; errors while closing are
			// ignored.
			try {
				fontstream.close();
				if (outStream != null) outStream.close();
			} catch (IOException e) {}
		}
		
		return retface;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode) {
		// Matches the request code used when starting LicenseCheck. A "checked" answer saves theme
		// and themepkg to the preferences and returns them to the caller. A "market" answer
		// instead opens the store page for the selected package and closes this screen. Any other
		// answer leaves the screen open.
		case 100:
			
			// This call is from License Check			
			if(resultCode == RESULT_OK && data != null)  {
				Boolean resultBool = data.getBooleanExtra("checked", false);
				Boolean gotomarket = data.getBooleanExtra("market", false);
				if(resultBool) {
					SharedPreferences settings = SelectTheme.this.getSharedPreferences(PREFS_NAME, 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("theme", themepos);
					editor.putString("themepkg", themename);
					editor.commit();
					Intent output = new Intent();
					output.putExtra("theme", themepos);
					output.putExtra("themepkg", themename);
					setResult(RESULT_OK, output);
					finish();
					overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
				} else if (gotomarket) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							   Uri.parse("market://details?id="+themename));
					finish();
					startActivity(intent);
				}
			}
			break;
		default:
			
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
	}
 }
