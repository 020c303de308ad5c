/*
 * A settings screen for a themeable calculator. onCreate loads saved values from the shared
 * preferences file. It then styles each view with drawables and colors looked up by name in the
 * theme package named in the launching intent, mostly falling back to this app's own resources,
 * and wires the toggles, seek bars and font spinner. Those controls edit the static fields and OR
 * bits into settings_changed. Save writes the fields back through saveprefs and returns the mask
 * to the caller; Cancel only finishes; Reset restores the defaults on screen without storing them.
 */
package com.dorrivel.calculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

public class Settings extends Activity implements SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener
{
	/**
	 * Upper bound and default for decimal places, and also the decimal seek bar's max, which is
	 * why onCreate clamps stored values above it.
	 */
	private static final int DECIMAL_N = 19;
	private static final String PREFS_NAME = "skinnablecalculator";
	/**
	 * mTtsON_OFF and key_vibrate back the speech and vibration toggles and are reloaded from
	 * preferences on every onCreate; mTtsOK is read from the intent extras instead.
	 */
	private static boolean mTtsON_OFF,key_vibrate,mTtsOK = false;
	/**
	 * theme_font is the spinner position and indexes both ttfFiles and ttfFonts; btntxtsize is the
	 * absolute text size, and btntxtsize_fixed is the base the font seek bar is measured from.
	 */
	private static int theme_font = 0, btntxtsize = 36,btntxtsize_fixed = 0;
	private static boolean theme_custom_wallpaper = false;
	private static int decimal_places = DECIMAL_N;
	private ToggleButton btnSpeech,btnVibration,btnNfmt,btnTwall;
	private static boolean number_format = true;
	/**
	 * Bit mask returned to the caller on Save: 1 font, 2 text size, 4 decimal digits, 8 speech, 16
	 * custom wallpaper, 32 number format, 64 vibration. Cleared in onCreate, so it holds only this
	 * visit's changes.
	 */
	private static int settings_changed = 0;
	private Button sButton, cButton, rButton;
	private TextView tv;
	private static int button_text_color,result_text_color;
	private static int help_text_color,toggle_button_color,button_shadow_color,result_shadow_color;
	private SeekBar fsSeekBar, ddSeekBar;
	private TextView fsProgressText, ddProgressText;
	private Typeface tf;
	private Spinner spinner ;
	/**
	 * Parallel lists filled from resource arrays: ttfFiles holds asset file names under fonts/,
	 * ttfFonts the labels shown in the spinner, with the same index in both.
	 */
	private static ArrayList<String> ttfFiles = new ArrayList<String>();
	private static ArrayList<String> ttfFonts = new ArrayList<String>();
	/**
	 * Stays as this app's package when no extras arrive; otherwise it is replaced by the themepkg
	 * extra and used for every resource lookup and by readFont.
	 */
	private String themepkg = "com.dorrivel.calculator";	
	/**
	 * Divider drawable for dropdown rows, set in onCreate and read by MyAdapter for each row it
	 * builds.
	 */
	private static Drawable spinner_division = null;
	
	  /**
	   * Log tag used only by readFont's log calls.
	   */
	  private static final String TAG = "TextToSpeechDemo";
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		Bundle extras = getIntent().getExtras();		
		// Cleared before refilling, so a new instance does not append a second copy of the names
		// to the static lists.
		ttfFiles.clear();	
		Collections.addAll(ttfFiles,getResources().getStringArray(R.array.ttf_files));		
		ttfFonts.clear();		
		Collections.addAll(ttfFonts,getResources().getStringArray(R.array.ttf_fonts));
		theme_font = settings.getInt("theme_font", 0);	
		mTtsON_OFF = settings.getBoolean("mTtsON_OFF", false);
		key_vibrate = settings.getBoolean("key_vibrate", false);		
		decimal_places = settings.getInt("decimal_places", DECIMAL_N);  			
		number_format = settings.getBoolean("number_format", true);
		btntxtsize = settings.getInt("text_size", 36);
		btntxtsize_fixed = settings.getInt("text_size_fixed", 0);
		theme_custom_wallpaper = settings.getBoolean("themecustomwallpaper", false);
		settings_changed = 0;
		// Keeps the value inside the decimal seek bar's 0..DECIMAL_N range; for example, a stored
		// 25 becomes 19.
		if ( decimal_places > DECIMAL_N ) decimal_places = DECIMAL_N;
		if (extras != null) {			
			themepkg = extras.getString("themepkg");
			// A font bundled in the theme wins only at index 0. Any other index, or a theme with
			// no bundled font, loads fonts/ plus the ttffile extra from this app's assets.
			tf = readFont();
			if ((tf == null) || (theme_font > 0))
			tf = Typeface.createFromAsset(getAssets(),"fonts/"+ extras.getString("ttffile"));
			mTtsOK = extras.getBoolean("mTtsOK"); 
		}
		else tf = Typeface.createFromAsset(getAssets(),"fonts/default.ttf");

		// The layout is set before the theme lookup, so if the theme package is not found, the
		// early return below leaves the screen unstyled and with no listeners attached.
		setContentView(R.layout.settings);
		Resources  res;
		PackageManager manager = getPackageManager();
		int mResID;
		Drawable drawable;

		try {
			// Resources of the theme package. Each getIdentifier below returns 0 when the theme
			// lacks that name, which is why every lookup tests mResID against 0.
			res = manager.getResourcesForApplication(themepkg);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
				
		// With a theme_wallpaper, the wallpaper fills the outer layout and theme_bg the inner one;
		// without it, theme_bg goes on the outer layout and the inner background is cleared.
		mResID = res.getIdentifier("theme_wallpaper", "drawable", themepkg);
		if (mResID <= 0) {
			drawable = res.getDrawable(res.getIdentifier("theme_bg", "drawable", themepkg));			
		}
		else drawable = res.getDrawable(mResID);
		LinearLayout linearLayoutw = (LinearLayout)findViewById(R.id.theme_wallpaper);
		linearLayoutw.setBackgroundDrawable(drawable);
		if (mResID > 0) {
			mResID = res.getIdentifier("theme_bg", "drawable", themepkg);	
			drawable = res.getDrawable(mResID) ;	
			RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.theme_layout);
			relativeLayout.setBackgroundDrawable(drawable);
		}
		else  {
			RelativeLayout  relativeLayout = (RelativeLayout)findViewById(R.id.theme_layout);
			relativeLayout.setBackgroundDrawable(null);
		}

		mResID = res.getIdentifier("button_text_color", "color", themepkg);
		// Each color starts from this app's own value and is replaced only when the theme defines
		// a color of the same name.
		button_text_color = getResources().getColor(R.color.button_text_color);
		if ( mResID > 0 ) button_text_color = res.getColor(mResID);
		mResID = res.getIdentifier("result_text_color", "color", themepkg);
		result_text_color = getResources().getColor(R.color.result_text_color);
		if ( mResID > 0 ) result_text_color = res.getColor(mResID);
		//just in case theme does not have them
		mResID = res.getIdentifier("help_text_color", "color", themepkg);
		help_text_color = getResources().getColor(R.color.help_text_color);
		if ( mResID > 0 ) help_text_color = res.getColor(mResID);	
		mResID = res.getIdentifier("toggle_button_color", "color", themepkg);
		toggle_button_color = getResources().getColor(R.color.toggle_button_color);
		if ( mResID > 0 ) toggle_button_color = res.getColor(mResID);
		mResID = res.getIdentifier("button_shadow_color", "color", themepkg);
		button_shadow_color = getResources().getColor(R.color.button_shadow_color);
		if ( mResID > 0 )  button_shadow_color = res.getColor(mResID);
		mResID = res.getIdentifier("result_shadow_color", "color", themepkg);
		result_shadow_color = getResources().getColor(R.color.result_shadow_color);
		if ( mResID > 0 )  result_shadow_color = res.getColor(mResID);
		mResID = res.getIdentifier("theme_result_bg", "drawable", themepkg);
		
		drawable = res.getDrawable(mResID) ;
		TextView settings_title = (TextView)findViewById(R.id.settings_title);
		settings_title.setBackgroundDrawable(drawable);
		settings_title.setTextColor(result_text_color);
		settings_title.setShadowLayer(1, 1, 1,result_shadow_color);	

		//chk for buttons bg
		mResID = res.getIdentifier("theme_buttons_help_bg", "drawable", themepkg);
		// Falls back to theme_buttons_bg. The chosen id is applied to Save, Cancel and Reset, and
		// each button gets its own getDrawable call.
		if (mResID <= 0) mResID = res.getIdentifier("theme_buttons_bg", "drawable", themepkg);

		//for the buttons
		sButton = (Button)this.findViewById(R.id.btnSave);
		sButton.setTextColor(button_text_color);
		sButton.setShadowLayer(1, 1, 1,button_shadow_color);	
		cButton = (Button)this.findViewById(R.id.btnCancel);
		cButton.setTextColor(button_text_color);
		cButton.setShadowLayer(1, 1, 1,button_shadow_color);
		rButton = (Button)this.findViewById(R.id.btnReset);
		rButton.setTextColor(button_text_color);
		rButton.setShadowLayer(1, 1, 1,button_shadow_color);
		sButton.setBackgroundDrawable( res.getDrawable(mResID));
		cButton.setBackgroundDrawable( res.getDrawable(mResID) );
		rButton.setBackgroundDrawable( res.getDrawable(mResID) );
		tv = (TextView) this.findViewById(R.id.settings_title);
		tv.setTextColor(result_text_color);
		tv.setShadowLayer(1, 1, 1,result_shadow_color);
		//Toggle buttons
		btnSpeech = (ToggleButton) findViewById(R.id.btn_speech);
		// setChecked runs before initControls attaches the listeners, so these calls neither set
		// bits in settings_changed nor align the text; the delayed runnable below handles the
		// alignment.
		btnSpeech.setChecked(mTtsON_OFF);
		btnSpeech.setTextColor(toggle_button_color);
		// The shadow is added only when the toggle color is nonzero, that is, not fully
		// transparent black.
		if (toggle_button_color != 0) btnSpeech.setShadowLayer(1, 1, 1,button_shadow_color);		
		btnVibration = (ToggleButton) findViewById(R.id.btn_vibration);
		btnVibration.setChecked(key_vibrate);
		btnVibration.setTextColor(toggle_button_color);
		if (toggle_button_color != 0) btnVibration.setShadowLayer(1, 1, 1,button_shadow_color);				
		btnNfmt = (ToggleButton) findViewById(R.id.btn_number_format);
		btnNfmt.setChecked(number_format);
		btnNfmt.setTextColor(toggle_button_color);
		if (toggle_button_color != 0) btnNfmt.setShadowLayer(1, 1, 1,button_shadow_color);	
		btnTwall = (ToggleButton) findViewById(R.id.btn_transparent_wallpaper);
		btnTwall.setChecked(theme_custom_wallpaper);
		btnTwall.setTextColor(toggle_button_color);
		if (toggle_button_color != 0) btnTwall.setShadowLayer(1, 1, 1,button_shadow_color);	
		
		//Align the toggle button texts after a short delay
		Handler h = new Handler();
        // Runs 100 ms later on this thread's looper. It reads the static flags loaded above and
        // applies the same rule the toggle listeners use: left with padding 10 when on, right with
        // padding 10 when off.
        h.postDelayed(new Runnable() {
          public void run() {
       	    if (mTtsON_OFF) {
    			btnSpeech.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
    			btnSpeech.setPadding(10, 0, 0, 0);
    		}
    		else {
    			btnSpeech.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
    			btnSpeech.setPadding(0, 0, 10, 0);
    		}
       	    if (key_vibrate) {
    			btnVibration.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
    			btnVibration.setPadding(10, 0, 0, 0);
    		}
    		else {
    			btnVibration.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
    			btnVibration.setPadding(0, 0, 10, 0);
    		}
       	     if (number_format) {
       			btnNfmt.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
    			btnNfmt.setPadding(10, 0, 0, 0);
    		}
    		else {
    			btnNfmt.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
    			btnNfmt.setPadding(0, 0, 10, 0);
    		}
            if (theme_custom_wallpaper) {
       			btnTwall.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
    			btnTwall.setPadding(10, 0, 0, 0);
    		}
    		else {
    			btnTwall.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
    			btnTwall.setPadding(0, 0, 10, 0);
    		}
          }
        }, 100L);

		
		//for the 4 toggle buttons bg
		mResID = res.getIdentifier("theme_onoff_buttons_bg", "drawable", themepkg);		
		// With no theme on/off drawable, all four toggles use this app's own drawable.
		if (mResID <= 0) {
			btnSpeech.setBackgroundResource( R.drawable.theme_onoff_buttons_bg);
			btnVibration.setBackgroundResource(R.drawable.theme_onoff_buttons_bg);
			btnNfmt.setBackgroundResource(R.drawable.theme_onoff_buttons_bg);
			btnTwall.setBackgroundResource( R.drawable.theme_onoff_buttons_bg);
		}
		else {		
			btnSpeech.setBackgroundDrawable( res.getDrawable(mResID));
			btnVibration.setBackgroundDrawable(res.getDrawable(mResID));
			btnNfmt.setBackgroundDrawable( res.getDrawable(mResID) );
			btnTwall.setBackgroundDrawable( res.getDrawable(mResID) );
		}
		
		// Listeners are attached only here, after the initial checked states, colors and
		// backgrounds are in place.
		initControls();	

		MyAdapter dataAdapter = new MyAdapter(this,R.layout.spinner_item, ttfFonts);		
		dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);		
		spinner = (Spinner) findViewById(R.id.txt_font_name);
		spinner.setAdapter(dataAdapter);
		// The selection is set before the listener. If the spinner still reports this position
		// later, onItemSelected ignores it because theme_font already equals pos.
		spinner.setSelection(theme_font);
		spinner.setOnItemSelectedListener(this);
		
		mResID = res.getIdentifier("spinner_dropdown", "drawable", themepkg);
		if (mResID <= 0) spinner.setBackgroundResource( R.drawable.spinner_dropdown);
		else spinner.setBackgroundDrawable( res.getDrawable(mResID));	

		// Build.VERSION.SDK is a string and is parsed here; the popup background setters are
		// called only on API 16 or higher.
		if(Integer.valueOf(Build.VERSION.SDK).intValue() >= 16) {
			
			mResID = res.getIdentifier("spinner_bg", "drawable", themepkg);
			if (mResID <= 0)  spinner.setPopupBackgroundResource( R.drawable.spinner_bg);
			else spinner.setPopupBackgroundDrawable( res.getDrawable(mResID));	
			
		}		
		
		// One lookup serves all seven section dividers; each layout gets its own drawable from the
		// theme or this app's settings_division.
		mResID = res.getIdentifier("settings_division", "drawable", themepkg);
		LinearLayout linearLayoutw1 = (LinearLayout)findViewById(R.id.settings_1);
		if (mResID <= 0) linearLayoutw1.setBackgroundResource(R.drawable.settings_division);
		else linearLayoutw1.setBackgroundDrawable(res.getDrawable(mResID)) ;
		linearLayoutw1 = (LinearLayout)findViewById(R.id.settings_2);
		if (mResID <= 0) linearLayoutw1.setBackgroundResource(R.drawable.settings_division);
		else linearLayoutw1.setBackgroundDrawable(res.getDrawable(mResID)) ;
		linearLayoutw1 = (LinearLayout)findViewById(R.id.settings_3);
		if (mResID <= 0) linearLayoutw1.setBackgroundResource(R.drawable.settings_division);
		else linearLayoutw1.setBackgroundDrawable(res.getDrawable(mResID)) ;
		linearLayoutw1 = (LinearLayout)findViewById(R.id.settings_4);
		if (mResID <= 0) linearLayoutw1.setBackgroundResource(R.drawable.settings_division);
		else linearLayoutw1.setBackgroundDrawable(res.getDrawable(mResID)) ;
		linearLayoutw1 = (LinearLayout)findViewById(R.id.settings_5);
		if (mResID <= 0) linearLayoutw1.setBackgroundResource(R.drawable.settings_division);
		else linearLayoutw1.setBackgroundDrawable(res.getDrawable(mResID)) ;
		linearLayoutw1 = (LinearLayout)findViewById(R.id.settings_6);
		if (mResID <= 0) linearLayoutw1.setBackgroundResource(R.drawable.settings_division);
		else linearLayoutw1.setBackgroundDrawable(res.getDrawable(mResID)) ;
		linearLayoutw1 = (LinearLayout)findViewById(R.id.settings_7);
		if (mResID <= 0) linearLayoutw1.setBackgroundResource(R.drawable.settings_division);
		else linearLayoutw1.setBackgroundDrawable(res.getDrawable(mResID)) ;
		mResID = res.getIdentifier("spinner_background", "drawable", themepkg);
		// Stored in the static field so MyAdapter can draw it under every dropdown row.
		if (mResID > 0) spinner_division = res.getDrawable(mResID);
		else spinner_division = getResources().getDrawable(R.drawable.spinner_background);		
		
		ddSeekBar = (SeekBar) findViewById(R.id.seek_decimal_digits);
		// The max equals DECIMAL_N, so progress maps one to one onto 0..19 decimal places.
		ddSeekBar.setMax(DECIMAL_N);		
		ddSeekBar.setProgress(decimal_places);
		fsSeekBar = (SeekBar) findViewById(R.id.seek_font_size);
		// Font size = btntxtsize_fixed + progress - 10, so progress 0..60 covers fixed-10 to
		// fixed+50; for example, fixed 30 and size 36 give progress 16.
		fsSeekBar.setMax(60);		
		fsSeekBar.setProgress(btntxtsize-(btntxtsize_fixed-10));
		fsProgressText = (TextView) findViewById(R.id.txt_font_size_val);
		fsProgressText.setText(String.valueOf(btntxtsize));
		ddProgressText = (TextView) findViewById(R.id.txt_decimal_digits_val);
		ddProgressText.setText(String.valueOf(decimal_places));
		mResID = res.getIdentifier("seekbar_progress", "drawable", themepkg);
		if (mResID <= 0) {
			fsSeekBar.setProgressDrawable(getResources().getDrawable( R.drawable.seekbar_progress) );
			ddSeekBar.setProgressDrawable(getResources().getDrawable( R.drawable.seekbar_progress) );
		}
		else {
			fsSeekBar.setProgressDrawable( res.getDrawable(mResID));
			ddSeekBar.setProgressDrawable( res.getDrawable(mResID));
		}
		mResID = res.getIdentifier("seekbar_thumb", "drawable", themepkg);
		if (mResID <= 0) {
			fsSeekBar.setThumb(getResources().getDrawable( R.drawable.seekbar_thumb) );
			ddSeekBar.setThumb(getResources().getDrawable( R.drawable.seekbar_thumb) ); 
		}
		else {
			fsSeekBar.setThumb( res.getDrawable(mResID) );
			ddSeekBar.setThumb( res.getDrawable(mResID) ); 
		}
		// Listeners are attached after setProgress, so the initial positions do not mark anything
		// as changed.
		fsSeekBar.setOnSeekBarChangeListener(this);
		ddSeekBar.setOnSeekBarChangeListener(this);		
		// Fonts are applied last, once every view in the layout exists and has its colors.
		applyFonts(findViewById(R.id.theme_wallpaper),tf,help_text_color);

	}


    @Override
    protected void onStart() {
    	
        super.onStart();

    }
    
    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
		// Uses the same slide animation as Save and Cancel. No result is set here, so the caller
		// sees a cancelled result.
		overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);

	}	    


    @Override
    public void onResume() {

        super.onResume();


    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id){
        // Only a real change acts, which also absorbs the spinner reporting its initial selection.
        if (theme_font != pos) {
        	settings_changed |= 1; // font change
        	theme_font = pos;       	
        	String str = "fonts/"+ ttfFiles.get(theme_font);
    		// Position 0 uses the theme's bundled font when readFont finds one; any other
    		// position, for example 2, always loads fonts/ plus ttfFiles entry 2.
    		tf =  readFont(); 
    		if ((tf == null) || (theme_font > 0))
    			tf = Typeface.createFromAsset(getAssets(),str);
    		// Restyles the whole layout in the new font so the change shows at once.
    		applyFonts(findViewById(R.id.theme_wallpaper),tf,help_text_color);
        }
    }    
    
    @Override
	public void onNothingSelected(AdapterView<?> parent) { }     	
	
	
    @Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {

		// fromUser is not checked, so setProgress calls from reset_prefs land here too. Those
		// calls pass values equal to the fields already set, so they add no bits.
		switch(bar.getId()) {
        case R.id.seek_font_size:          
           // With fixed 30 and progress 16 the size is 36; bit 2 is set only when that differs
           // from the current size.
           if (btntxtsize != (btntxtsize_fixed+progress-10)) settings_changed |= 2; //display resize
           fsProgressText.setText(String.valueOf(btntxtsize_fixed+progress-10)); 
           btntxtsize= btntxtsize_fixed+progress-10;
           break;
        case R.id.seek_decimal_digits:
           // Progress is the digit count itself, so no offset is applied.
           if (decimal_places != progress) settings_changed |= 4; //decimal digits change
           ddProgressText.setText(String.valueOf(progress)); 
           decimal_places= progress;
           break;
        
		}

    }
    
    private void initControls() {
    	// Each toggle listener ORs its bit on every change, even when the toggle is switched back.
    	// For example, turning speech on and then off again still reports bit 8.
    	btnSpeech.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
            { @Override
              public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
              { settings_changed |= 8; //sp check
        	    if (isChecked){
        			btnSpeech.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        			btnSpeech.setPadding(10, 0, 0, 0);
        			mTtsON_OFF = true;
        		}
        		else {
        			btnSpeech.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
        			btnSpeech.setPadding(0, 0, 10, 0);
        			mTtsON_OFF = false;
        		}
        	    
            }              
            }); 
	    	btnVibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
            { @Override
              public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
              { settings_changed |= 64; //vibration check
        	    if (isChecked){
        			btnVibration.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        			btnVibration.setPadding(10, 0, 0, 0);
        			key_vibrate = true;
        		}
        		else {
        			btnVibration.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
        			btnVibration.setPadding(0, 0, 10, 0);
        			key_vibrate = false;
        		}
        	    
            }              
            }); 
	
	    	btnTwall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
            { @Override
              public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
              { settings_changed |= 16; //custom wallpaper check
        	    if (isChecked){
        			btnTwall.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        			btnTwall.setPadding(10, 0, 0, 0);
        			theme_custom_wallpaper = true;
        		}
        		else {
        			btnTwall.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
        			btnTwall.setPadding(0, 0, 10, 0);
        			theme_custom_wallpaper = false;
        		}
        	    
            }              
            });  
	    	btnNfmt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
            { @Override
              public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
              { settings_changed |= 32; //number format check
        	    if (isChecked){
        			btnNfmt.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        			btnNfmt.setPadding(10, 0, 0, 0);
        			number_format = true;
        		}
        		else {
        			btnNfmt.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
        			btnNfmt.setPadding(0, 0, 10, 0);
        			number_format = false;
        		}
        	    
            }              
            });  
	
	 
		 // Saves first, then returns the mask under settings_changed with RESULT_OK, then finishes
		 // with the slide animation.
		 sButton.setOnClickListener(new View.OnClickListener() { 
			  public void onClick(View v) { 
				     saveprefs();			 
		           Intent output = new Intent();
		           output.putExtra("settings_changed", settings_changed);
		           Settings.this.setResult(RESULT_OK, output);

				   Settings.this.finish();
				   overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);

			  }			        
		 });
		 // Finishes without saving. The static fields keep the edited values until the next
		 // onCreate reloads them from preferences.
		 cButton.setOnClickListener(new View.OnClickListener() { 
			  public void onClick(View v) { 
				  Settings.this.finish();
				  overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);

			  }			        
		});	
		// Resets on screen only; nothing is stored until Save is pressed.
		rButton.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				reset_prefs();

			}
		});
	
	}

	  /**
	   * Walks the view tree depth first. Every TextView, including Button and ToggleButton
	   * subclasses, gets the typeface, but only views whose class is exactly TextView get tColor
	   * and the button shadow. Exceptions are printed and not rethrown.
	   */
	  private void applyFonts(View v,Typeface fontToSet,int  tColor) {
		    try {
		        if (v instanceof ViewGroup){	  
		            ViewGroup vg = (ViewGroup) v;	  
		            for (int i = 0; i < vg.getChildCount(); i++) {	  
		                View child = vg.getChildAt(i);	                
		                applyFonts(child,fontToSet,tColor);	  
		            }	  
		        } 	  
		        else if (v instanceof TextView ){	            
		            ((TextView) v).setTypeface(fontToSet);  
		           if (v.getClass() == TextView.class ){   
		        	   ((TextView) v).setTextColor(tColor);
		        	   ((TextView) v).setShadowLayer(1, 1, 1,button_shadow_color);		        		        	   
		           }
		        } 	  
		     }  
		    catch (Exception e) {
		    	e.printStackTrace();
		    }  

			// Runs at the end of every call, recursive ones included, restoring the title's result
			// colors that the plain TextView branch overwrote with tColor.
			tv = (TextView) findViewById(R.id.settings_title);
			tv.setTextColor(result_text_color);
			tv.setShadowLayer(1, 1, 1,result_shadow_color);

		}	  
	  
	  /**
	   * Each bit is set only when the current value differs from its default; for example, with
	   * number_format already true, bit 32 stays clear.
	   */
	  private void reset_prefs() {
			//font change
		    if (theme_font != 0) settings_changed |= 1;	 
		    theme_font = 0;
			//sp change
		    if (mTtsON_OFF) settings_changed |= 8;	 
		    mTtsON_OFF = false;	
			//vibration change
		    if (key_vibrate ) settings_changed |= 64;	 
		    key_vibrate = false;	
			//decimal_places
		    if (decimal_places != DECIMAL_N) settings_changed |= 4;	 
		    decimal_places = DECIMAL_N;	
			//text_size
		    if (btntxtsize != btntxtsize_fixed) settings_changed |= 2;	 		
		    // The default text size is the fixed base, which puts the font seek bar at progress
		    // 10.
		    btntxtsize = btntxtsize_fixed;
		    //custom wallpaper
		    if (theme_custom_wallpaper) settings_changed |= 16;	
			theme_custom_wallpaper = false;	
			//number format
			if (!number_format ) settings_changed |= 32;	
			number_format = true;
			//set visual
			fsSeekBar.setProgress(btntxtsize-(btntxtsize_fixed-10));
			fsProgressText.setText(String.valueOf(btntxtsize));
			ddSeekBar.setProgress(decimal_places);
			ddProgressText.setText(String.valueOf(decimal_places));
			btnSpeech.setChecked(mTtsON_OFF);
			btnVibration.setChecked(key_vibrate);
			btnNfmt.setChecked(number_format);
			btnTwall.setChecked(theme_custom_wallpaper);

			// onItemSelected then sees theme_font already at 0 and does nothing, so the font is
			// reloaded directly below.
			spinner.setSelection(theme_font);
        	String str = "fonts/"+ ttfFiles.get(theme_font);
    		tf =  readFont(); 
    		if ((tf == null) || (theme_font > 0))
    			tf = Typeface.createFromAsset(getAssets(),str);
    		applyFonts(findViewById(R.id.theme_wallpaper),tf,help_text_color);
		
	  }	
	  
		/**
		 * Writes every edited field plus themepkg and the unchanged text_size_fixed. commit blocks
		 * until the values are written, before Save returns its result.
		 */
		private void saveprefs() {
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("themepkg", themepkg);
			editor.putInt("theme_font", theme_font);
			editor.putBoolean("mTtsON_OFF", mTtsON_OFF);
			editor.putBoolean("key_vibrate", key_vibrate);
			editor.putInt("decimal_places", decimal_places);
			editor.putBoolean("number_format", number_format);
			editor.putInt("text_size", btntxtsize);
			editor.putInt("text_size_fixed", btntxtsize_fixed);
			editor.putBoolean("themecustomwallpaper",theme_custom_wallpaper);
			editor.commit();
			
		}    
		
		@Override
		public void onStartTrackingTouch(SeekBar arg0) {
		}
		@Override
		public void onStopTrackingTouch(SeekBar arg0) {
		}		
		
		/**
		 * Returns the theme package's raw customfont as a Typeface, or null when the package is
		 * missing, has no customfont, or copying fails. The stream is copied to a cache file
		 * because Typeface.createFromFile takes a path, and the file is deleted once the Typeface
		 * is built.
		 */
		public Typeface readFont ()
		{
	        Typeface tf;
			Resources res;
			PackageManager manager = getPackageManager();
				try {
					res = manager.getResourcesForApplication(themepkg);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					return null;
				}
	        InputStream is;
	        int mResID;
	        
	        mResID =  res.getIdentifier("customfont", "raw",themepkg );
	        //check if we have customfont  in theme
	        if (mResID <= 0) return null;
	        
	        is = res.openRawResource(mResID);
	       
	        String outPath = getCacheDir() + "/tmp.raw";        
	        BufferedOutputStream bos = null;
	        try {
	                // The buffer is sized from available(), and the loop copies chunks until read
	                // returns 0 or less.
	                byte[] buffer = new byte[is.available()];
	                bos = new BufferedOutputStream( new FileOutputStream(outPath));
	                while (true) {
	                        int l = is.read(buffer);
	                        if (l <= 0)
	                                break;
	                        bos.write(buffer, 0, l);
	                }
	                bos.close();                
	                tf = Typeface.createFromFile(outPath);
		            // clean up
		            new File(outPath).delete();
	        } catch (IOException e) {
	                Log.e(TAG, "Error reading in font!");
	                return null;
	        } finally {
	                try {
	                        is.close();
	                        if (bos != null) bos.close();
	                } catch (IOException e) {}
	        }
	        Log.d(TAG, "Successfully loaded font." );
			   
			return tf;
		}


  /**
   * An inner class, so it reads the activity's static lists, colors and divider and writes the
   * activity's tf field.
   */
  public class MyAdapter extends ArrayAdapter<String>{
    	
        public MyAdapter(Context context, int textViewResourceId,   
                ArrayList<String> objects) {
            super(context, textViewResourceId, objects);            
        }
        
        // Called for each dropdown row
        @Override
        public View getDropDownView(int position, View convertView,  
                ViewGroup parent) {
      	  	// A new row is inflated on every call without reusing convertView, and each label is
      	  	// drawn in the font it names.
      	  	View row=getLayoutInflater().inflate(R.layout.spinner_dropdown_item, parent, false);
            TextView label=(TextView)row.findViewById(R.id.text1);
            label.setText(ttfFonts.get(position));            
            label.setTextColor(button_text_color);
        	label.setShadowLayer(1,1, 1,button_shadow_color);     
        	
        	if ( spinner_division != null )  {
        		ImageView imgv = (ImageView) row.findViewById(R.id.spinner_line);
        		imgv.setBackgroundDrawable(spinner_division);
        	}
       	    
        	// Same rule as onItemSelected: position 0 may show the theme's bundled font. The
        	// result is stored in the enclosing activity's tf field.
        	String str = "fonts/"+ ttfFiles.get(position);
    		tf =  readFont(); 
    		if ((tf == null) || (position > 0))
    			tf = Typeface.createFromAsset(getAssets(),str);
    
    		label.setTypeface(tf);  			
    			
            return row;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The closed spinner view comes from the spinner_item layout passed to the
            // constructor.
            return super.getView(position, convertView, parent);
        }
    }  

}
