/*
 * Lets the user build a landscape arrangement of the 32 calculator keys by tapping them one at a
 * time from a themed palette, then saves the chosen order to shared preferences. onCreate fixes
 * landscape orientation, picks a font, loads both saved layouts, wires the Save, Cancel and Undo
 * buttons, and themes the palette from another installed package's resources. Each tap maps the
 * source button to its position in a fixed 32-entry key order. add_button then places a copy into
 * the next slot of four rows of eight, and del_button removes the last one. The parallel id and
 * label tables in onItemClick, add_button and del_button all follow that order, so they must be
 * edited together.
 */
package com.dorrivel.calculator;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SetupLandscapeLayout extends Activity {
	private static final String TAG = "skinnablecalculator";
	private static final String PREFS_NAME = "skinnablecalculator";
    /**
     * Both arrays hold 32 slots, and entry k is the key position placed in slot k. Only the
     * landscape array is edited here; the portrait array is loaded and written back unchanged, so
     * saving keeps it.
     */
    private int[] custom_portrait_layout = new int[32];
    private int[] custom_landscape_layout = new int[32];
    /**
     * The four rows of the new layout; slot k goes into row k/8.
     */
    private ViewGroup vlayout[] = new ViewGroup[4];
    private int cur_layout = 0;
    /**
     * Count of keys placed so far, which is also the next free slot, from 0 to 32.
     */
    private int cur_button = 0;
    private Typeface tf;
    private Button bSave;
    private Button bCancel;
    private Button bUndo;
    
    /**
     * Defaults only; ApplyTheme replaces all four with theme or app colours before ApplyColors
     * reads them.
     */
    private int button_text_color = 0xffffffff;
    private int help_text_color = 0xff000000;
    private int result_shadow_color = 0xff000000;
    private int button_shadow_color = 0xff000000;
    private Drawable theme_buttons_bg = null;
	private Drawable theme_memory_buttons_bg = null;
	private Drawable theme_basicmath_buttons_bg = null;
	private Drawable theme_alt_buttons_bg = null;
	private Drawable theme_backspace_buttons_bg = null;
	private Drawable theme_clear_buttons_bg = null;
	private Drawable theme_percent_buttons_bg = null;
	private Drawable theme_squareroot_buttons_bg = null;
	private Drawable theme_plusminus_buttons_bg = null;
	private Drawable theme_equal_buttons_bg = null;
    /**
     * Package whose resources supply the theme and the optional font; it stays this app's own
     * package when the intent carries no extras.
     */
    private String themepkg = "com.dorrivel.calculator";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (extras != null){
        	// themepkg must be set before readFont, which reads the font from that package.
        	themepkg = extras.getString("themepkg");
 			tf = readFont();
 			// The theme has no custom font or it could not be loaded, so fall back to the font
 			// asset named by the ttffile extra.
 			if(tf == null){
 	        	tf = Typeface.createFromAsset(getAssets(), "fonts/" + extras.getString("ttffile"));
 			}
        } else {
           	tf = Typeface.createFromAsset(getAssets(), "fonts/default.ttf");
        }
        // The content view must exist before init_controls and ApplyTheme look up views by id.
        setContentView(R.layout.setup_landscape_layout);

		loadCustomLayout();

        init_controls();
        ApplyTheme(themepkg);
    }
    
    /**
     * Caches the row containers and wires the three action buttons. Save is the only path that
     * writes preferences and returns RESULT_OK; Cancel finishes without setting a result.
     */
    private void init_controls() {
    	vlayout[0] = (ViewGroup)findViewById(R.id.row_1);
    	vlayout[1] = (ViewGroup)findViewById(R.id.row_2);
    	vlayout[2] = (ViewGroup)findViewById(R.id.row_3);
    	vlayout[3] = (ViewGroup)findViewById(R.id.row_4);
    	
    	bSave = (Button)findViewById(R.id.bSave);
    	bCancel = (Button)findViewById(R.id.bCancel);
    	bUndo = (Button)findViewById(R.id.bUndo);
    	
    	bSave.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			// commit in storeCustomLayout is synchronous, so the layout is stored before the
    			// caller receives RESULT_OK.
    			storeCustomLayout();
        		setResult(Activity.RESULT_OK, null);
    			finish();
    			overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);
    		}
    	});
    	bCancel.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			finish();
    			overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);
    		}
    	});
    	bUndo.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) { del_button(); }
    	});
    }
    
	/**
	 * Handles a tap on one of the 32 palette buttons. tempL lists their ids in the shared order,
	 * so the loop stops at the first match and i is that key's position. For example, tapping bBS
	 * gives i = 12, which add_button turns into the label button_CALC_BACKSPACE and the id btnBS.
	 */
	public void onItemClick(View v) {
        int tempL[] =  new int[]{
			R.id.bSeven,R.id.bEight,R.id.bNine,R.id.bDivide,R.id.bClear,R.id.bPercent,R.id.bSquareroot,R.id.bMP,
			R.id.bFour,R.id.bFive,R.id.bSix,R.id.bMultiply,R.id.bBS,R.id.bEXTRA1,R.id.bEXTRA5,R.id.bMM,
			R.id.bOne,R.id.bTwo,R.id.bThree,R.id.bMinus,R.id.bEquals,R.id.bEXTRA2,R.id.bEXTRA6,R.id.bMR,
			R.id.bZero,R.id.bPoint,R.id.bPM,R.id.bPlus,R.id.bEXTRA7,R.id.bEXTRA3,R.id.bEXTRA4,R.id.bMC};
        int b_id = v.getId();
        int i;
        // find the index of the clicked source button
        for(i = 0; i < 32 && b_id != tempL[i]; i++) ; 
    	add_button(i, (Button)v);
	}
	/**
	 * Undoes the last placement and requires cur_button to be at least 1. The pre-decrement points
	 * at the last filled slot; the palette button for that key is shown again, and the placed
	 * copy, found by its btn id at the same position, is removed from its row. At 0 the index
	 * would be -1, which is why Undo is hidden then.
	 */
	public void del_button() {
    	int i, b_id;
    	i = custom_landscape_layout[--cur_button];
        b_id =  new int[]{
        	R.id.bSeven,R.id.bEight,R.id.bNine,R.id.bDivide,R.id.bClear,R.id.bPercent,R.id.bSquareroot,R.id.bMP,
        	R.id.bFour,R.id.bFive,R.id.bSix,R.id.bMultiply,R.id.bBS,R.id.bEXTRA1,R.id.bEXTRA5,R.id.bMM,
        	R.id.bOne,R.id.bTwo,R.id.bThree,R.id.bMinus,R.id.bEquals,R.id.bEXTRA2,R.id.bEXTRA6,R.id.bMR,
        	R.id.bZero,R.id.bPoint,R.id.bPM,R.id.bPlus,R.id.bEXTRA7,R.id.bEXTRA3,R.id.bEXTRA4,R.id.bMC}[i];
    	
		final Button bDummy = (Button)findViewById(R.id.bDummy);
		Button btn = (Button)findViewById(b_id);
        bDummy.setVisibility(View.VISIBLE);
        btn.setVisibility(View.VISIBLE);

    	// cur_button was already decremented, so this reads the same slot as above and yields the
    	// same key position.
    	i = custom_landscape_layout[cur_button];
        b_id =  new int[]{
        	R.id.btnSeven,R.id.btnEight,R.id.btnNine,R.id.btnDivide,R.id.btnC,R.id.btnPerc,R.id.btnSqrRoot,R.id.btnMP,
        	R.id.btnFour,R.id.btnFive,R.id.btnSix,R.id.btnMultiply,R.id.btnBS,R.id.btnEXTRA1,R.id.btnEXTRA5,R.id.btnMM,
        	R.id.btnOne,R.id.btnTwo,R.id.btnThree,R.id.btnMinus,R.id.btnEquals,R.id.btnEXTRA2,R.id.btnEXTRA6,R.id.btnMR,
        	R.id.btnZero,R.id.btnDecimal,R.id.btnPM,R.id.btnPlus,R.id.btnEXTRA7,R.id.btnEXTRA3,R.id.btnEXTRA4,R.id.btnMC}[i];
        Button btn1 = (Button)findViewById(b_id);
        ((ViewManager)btn1.getParent()).removeView(btn1);

        if (cur_button <= 0) bUndo.setVisibility(View.GONE);
        // After any undo fewer than 32 keys are placed, so Save is hidden here every time.
        if (cur_button < 32) bSave.setVisibility(View.GONE);
        
        // bDummy is shown together with the restored key and hidden again 50 ms later through a
        // Handler on this thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
			public void run() {
		        bDummy.setVisibility(View.GONE);
			}
		}, 50);
	}
	/**
	 * Creates a copy of palette button b for key position btn and appends it to the row for slot
	 * cur_button. tempK and the id table follow the shared order, so btn = 13 (bEXTRA1) gives the
	 * label button_CALC_MOD and the id btnEXTRA1. The copy takes b's background, text colour and
	 * typeface, so a themed font such as the math symbol font carries over.
	 */
	private void add_button(int btn, Button b) {
		int tempK[] = new int[] {
			R.string.button_CALC_7,R.string.button_CALC_8,R.string.button_CALC_9,R.string.button_CALC_DIVIDE,R.string.button_CALC_CLEAR,R.string.button_CALC_PERCENT,R.string.button_CALC_SQUAREROOT,R.string.button_CALC_MEMORYPLUS,
			R.string.button_CALC_4,R.string.button_CALC_5,R.string.button_CALC_6,R.string.button_CALC_MULTIPLY,R.string.button_CALC_BACKSPACE,R.string.button_CALC_MOD,R.string.button_CALC_FACTORIAL,R.string.button_CALC_MEMORYMINUS,
			R.string.button_CALC_1,R.string.button_CALC_2,R.string.button_CALC_3,R.string.button_CALC_MINUS,R.string.button_CALC_EQUALS,R.string.button_CALC_POWOFTHREE,R.string.button_CALC_CNP,R.string.button_CALC_MEMORYREAD,
			R.string.button_CALC_0,R.string.button_CALC_POINT,R.string.button_CALC_PLUSMINUS,R.string.button_CALC_PLUS,R.string.button_CALC_ALT,R.string.button_CALC_CUBE,R.string.button_CALC_FV,R.string.button_CALC_MEMORYCLEAR
    	};
	 
		// A width of 0 with weight 1 makes the buttons in a row share its width equally.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);   
        lp.weight = 1;  
        lp.gravity= Gravity.CENTER;
        Button bt = new Button(this);
        bt.setLayoutParams(lp);
        // The fixed id lets del_button find this copy again with findViewById.
        bt.setId(new int[]{
		     	R.id.btnSeven, R.id.btnEight, R.id.btnNine, R.id.btnDivide, R.id.btnC, R.id.btnPerc, R.id.btnSqrRoot, R.id.btnMP,
		     	R.id.btnFour, R.id.btnFive, R.id.btnSix, R.id.btnMultiply, R.id.btnBS, R.id.btnEXTRA1, R.id.btnEXTRA5, R.id.btnMM,
		     	R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnMinus, R.id.btnEquals, R.id.btnEXTRA2, R.id.btnEXTRA6, R.id.btnMR,
		     	R.id.btnZero, R.id.btnDecimal, R.id.btnPM, R.id.btnPlus, R.id.btnEXTRA7, R.id.btnEXTRA3, R.id.btnEXTRA4, R.id.btnMC
    	}[btn]);
         bt.setBackgroundDrawable(b.getBackground());
         bt.setTextColor(b.getCurrentTextColor());
         bt.setTypeface(b.getTypeface());
         if (btn < 32) bt.setText(getResources().getString(tempK[btn]));
         
         // eight buttons per row
         vlayout[cur_button/8].addView(bt);
         // A hidden source button cannot be tapped again, so each key is placed at most once until
         // it is undone.
         b.setVisibility(View.GONE);
         custom_landscape_layout[cur_button] = btn;
         cur_button++;
         // Save is shown here only once all 32 slots are filled.
         if (cur_button > 31) 
        	 bSave.setVisibility(View.VISIBLE);
         if (cur_button > 0) 
        	 bUndo.setVisibility(View.VISIBLE);
	}

    /**
     * Writes each array as a length entry plus one int per slot. Portrait keys have an underscore
     * before the index and landscape keys do not; loadCustomLayout reads the same key forms, so
     * the two methods must change together.
     */
    private void storeCustomLayout() {
    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
    	SharedPreferences.Editor editor = settings.edit();

    	editor.putInt("custom_portrait_layout", custom_portrait_layout.length);
    	int count = 0;
    	for (int i : custom_portrait_layout)
    		editor.putInt("custom_portrait_layout_"+count++, i);

    	editor.putInt("custom_landscape_layout", custom_landscape_layout.length);
    	count = 0;
    	for (int i : custom_landscape_layout)
    		editor.putInt("custom_landscape_layout"+count++, i);

    	editor.commit();
    }
    /**
     * A missing entry defaults to the identity order, position i for slot i, and a missing length
     * defaults to 32. The stored length must not exceed 32, the array size; a smaller length
     * leaves the later slots at 0.
     */
    private void loadCustomLayout() {
    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
    	int count = settings.getInt("custom_portrait_layout", 32);
    	for (int i = 0; i < count; i ++)
    		custom_portrait_layout[i] = settings.getInt("custom_portrait_layout_"+i, i);
    	count = settings.getInt("custom_landscape_layout", 32);
    	for (int i = 0; i < count; i ++)
    		custom_landscape_layout[i] = settings.getInt("custom_landscape_layout"+i, i);
    }
    /**
     * Restores the identity order in both arrays without saving it.
     */
    private void resetCustomLayout() {
        for(int i = 0; i < 32; i++) {
        	custom_portrait_layout[i] = i;
        	custom_landscape_layout[i] = i;
        }
    }
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }


   	/**
   	 * Reads drawables and colours by name from the theme package's resources. If that package is
   	 * not installed, the method returns at once, so neither the backgrounds nor ApplyColors, which
   	 * also sets the font, are applied.
   	 */
   	public void ApplyTheme(String packName) {
   		
        PackageManager manager = getPackageManager();
        Resources res = null;

        try {
            res = manager.getResourcesForApplication(packName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // load the theme wallpaper, falling back to theme_bg
        int mResID = res.getIdentifier("theme_wallpaper", "drawable", packName);
        RelativeLayout relativeLayoutw = (RelativeLayout) findViewById(R.id.theme_wallpaper);
        
    	Drawable drawable;
    	// With no theme_wallpaper, theme_bg goes on the outer layout instead.
    	drawable = (mResID <= 0) ? res.getDrawable(res.getIdentifier("theme_bg", "drawable", packName)) : res.getDrawable(mResID);
    	
    	relativeLayoutw.setBackgroundDrawable(drawable);

    	//only set theme_bg if we have a custom wallpaper
        if (mResID > 0) {
        	// With a wallpaper behind it, the inner layout takes the theme's theme_bg on top.
        	LinearLayout linearLayout = (LinearLayout) findViewById(R.id.theme_layout);
        	linearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.theme_bg));
        	drawable = res.getDrawable(mResID = res.getIdentifier("theme_bg", "drawable", packName));
        	linearLayout.setBackgroundDrawable(drawable);
        } else {
        	LinearLayout linearLayout = (LinearLayout) findViewById(R.id.theme_layout);
        	// Without a wallpaper, theme_bg already sits on the outer layout, so the inner one
        	// gets no background.
        	linearLayout.setBackgroundDrawable(null);
        }
        
    	// theme_result_bg and the button backgrounds have no fallback, so a theme lacking any of
    	// them makes getDrawable throw.
    	mResID = res.getIdentifier("theme_result_bg", "drawable", packName);
    	drawable = res.getDrawable(mResID);
    	LinearLayout linearLayoutw = (LinearLayout) findViewById(R.id.txtCalc_bg);
    	linearLayoutw.setBackgroundDrawable(drawable);
    	
        mResID = res.getIdentifier("theme_buttons_bg", "drawable", packName);
        // The digit keys and the three action buttons share theme_buttons_bg; each button gets its
        // own getDrawable call rather than one shared object.
        int idList1[] = new int[] {
             	R.id.bSeven, R.id.bEight, R.id.bNine, R.id.bFour, R.id.bFive, R.id.bSix, R.id.bOne, R.id.bTwo, R.id.bThree, R.id.bZero, R.id.bPoint, R.id.bSave, R.id.bCancel, R.id.bUndo
        };
    	Button tButton;
    	for(int idn : idList1) {
    		tButton = (Button)findViewById(idn);
    		tButton.setBackgroundDrawable(res.getDrawable(mResID));
    	}

        //now override specific buttons
        
        mResID = res.getIdentifier("theme_memory_buttons_bg", "drawable", packName);
        int idList2[] = new int[] {
             	R.id.bMP, R.id.bMM, R.id.bMR, R.id.bMC
        };
    	for(int idn : idList2) {
    		tButton = (Button)findViewById(idn);
    		tButton.setBackgroundDrawable(res.getDrawable(mResID));
    	}
        
        mResID = res.getIdentifier("theme_basicmath_buttons_bg", "drawable", packName);
        // The operator keys and all seven extra keys share the basic math background.
        int idList3[] = new int[] {
             	R.id.bDivide, R.id.bMultiply, R.id.bMinus, R.id.bPlus, 
             	R.id.bEXTRA1, R.id.bEXTRA2, R.id.bEXTRA3, R.id.bEXTRA4,
             	R.id.bEXTRA5, R.id.bEXTRA6, R.id.bEXTRA7
        };
    	for(int idn : idList3) {
    		tButton = (Button)findViewById(idn);
    		tButton.setBackgroundDrawable(res.getDrawable(mResID));
    	}

        // Each remaining single key takes the background resource that carries its own name.
        mResID = res.getIdentifier("theme_backspace_buttons_bg", "drawable", packName);
        Button bsButton = (Button)findViewById(R.id.bBS);
		bsButton.setBackgroundDrawable(res.getDrawable(mResID));

        mResID = res.getIdentifier("theme_clear_buttons_bg", "drawable", packName);
        Button cButton = (Button)findViewById(R.id.bClear);
		cButton.setBackgroundDrawable(res.getDrawable(mResID));

        mResID = res.getIdentifier("theme_percent_buttons_bg", "drawable", packName);
        Button pButton = (Button)findViewById(R.id.bPercent);
		pButton.setBackgroundDrawable(res.getDrawable(mResID));

        mResID = res.getIdentifier("theme_squareroot_buttons_bg", "drawable", packName);
        Button sqButton = (Button)findViewById(R.id.bSquareroot);
		sqButton.setBackgroundDrawable(res.getDrawable(mResID));

        mResID = res.getIdentifier("theme_plusminus_buttons_bg", "drawable", packName);
        Button pmButton = (Button)findViewById(R.id.bPM);
		pmButton.setBackgroundDrawable(res.getDrawable(mResID));

        mResID = res.getIdentifier("theme_equal_buttons_bg", "drawable", packName);
        Button eButton = (Button)findViewById(R.id.bEquals);
		eButton.setBackgroundDrawable(res.getDrawable(mResID));

                
        // Load color scheme for text
        // Text, shadow and help colours are optional in a theme and fall back to this app's own colours.
        mResID = res.getIdentifier("button_text_color", "color", packName);
        button_text_color = (mResID > 0) ? res.getColor(mResID) : getResources().getColor(R.color.button_text_color);
        
        mResID = res.getIdentifier("result_shadow_color", "color", packName);
        result_shadow_color = (mResID > 0) ? res.getColor(mResID) : getResources().getColor(R.color.result_shadow_color);

        mResID = res.getIdentifier("button_shadow_color", "color", packName);
        button_shadow_color = (mResID > 0) ? res.getColor(mResID) : getResources().getColor(R.color.button_shadow_color);

        mResID = res.getIdentifier("help_text_color", "color", packName);
        help_text_color = (mResID > 0) ? res.getColor(mResID) : getResources().getColor(R.color.help_text_color);

        // Called last so that it uses the colours just loaded.
        ApplyColors();
    }

    /**
     * Sets font tf, the button text colour and a one-pixel shadow on all 35 palette and action
     * buttons, then styles the title with the help colour and the result shadow colour.
     */
    public void ApplyColors() {
        int idList1[] = new int[] {
             	R.id.bBS, R.id.bSeven, R.id.bEight, R.id.bNine, R.id.bDivide, R.id.bClear, R.id.bFour, 
             	R.id.bFive, R.id.bSix, R.id.bMultiply, R.id.bPercent, R.id.bOne, R.id.bTwo, R.id.bThree, 
             	R.id.bMinus, R.id.bSquareroot, R.id.bZero, R.id.bPoint, R.id.bPM, R.id.bPlus, R.id.bEquals,
             	R.id.bMP, R.id.bMM, R.id.bMR, R.id.bMC, R.id.bEXTRA1, R.id.bEXTRA2, R.id.bEXTRA3, R.id.bEXTRA4,
             	R.id.bEXTRA5, R.id.bEXTRA6, R.id.bEXTRA7, R.id.bSave, R.id.bCancel, R.id.bUndo
        };
    	Button myButton;
    	for(int idn : idList1) {
    		myButton = (Button)findViewById(idn);
    		myButton.setTypeface(tf);
    		myButton.setTextColor(button_text_color);
    		myButton.setShadowLayer(1, 1, 1, button_shadow_color);
    	}

    	TextView tv = (TextView)findViewById(R.id.title);
		tv.setTypeface(tf);
		tv.setTextColor(help_text_color);
		tv.setShadowLayer(1, 1, 1, result_shadow_color);

		Button bEXTRA1 = (Button)findViewById(R.id.bEXTRA1);
		Button bEXTRA2 = (Button)findViewById(R.id.bEXTRA2);
		Button bEXTRA3 = (Button)findViewById(R.id.bEXTRA3);
		Button bEXTRA4 = (Button)findViewById(R.id.bEXTRA4);
		Button bEXTRA5 = (Button)findViewById(R.id.bEXTRA5);
		Button bEXTRA6 = (Button)findViewById(R.id.bEXTRA6);
		Button bEXTRA7 = (Button)findViewById(R.id.bEXTRA7);
		bEXTRA1.setTypeface(tf);
		bEXTRA1.setTextColor(button_text_color);
		bEXTRA1.setShadowLayer(1, 1, 1, button_shadow_color);
		bEXTRA2.setTypeface(tf);
		bEXTRA2.setTextColor(button_text_color);
		bEXTRA2.setShadowLayer(1, 1, 1, button_shadow_color);
		bEXTRA3.setTypeface(tf);
		bEXTRA3.setTextColor(button_text_color);
		bEXTRA3.setShadowLayer(1, 1, 1, button_shadow_color);
		bEXTRA4.setTypeface(tf);
		bEXTRA4.setTextColor(button_text_color);
		bEXTRA4.setShadowLayer(1, 1, 1, button_shadow_color);
		bEXTRA5.setTypeface(tf);
		bEXTRA5.setTextColor(button_text_color);
		bEXTRA5.setShadowLayer(1, 1, 1, button_shadow_color);
		bEXTRA6.setTypeface(tf);
		bEXTRA6.setTextColor(button_text_color);
		bEXTRA6.setShadowLayer(1, 1, 1, button_shadow_color);
		bEXTRA7.setTypeface(tf);
		bEXTRA7.setTextColor(button_text_color);
		bEXTRA7.setShadowLayer(1, 1, 1, button_shadow_color);
		
        // The math symbol font is applied after the loop; otherwise tf would overwrite it on the
        // square root and backspace keys.
        String fontPath = "fonts/mathsymbols.ttf";
      	Typeface tff = Typeface.createFromAsset(getAssets(), fontPath);
      	
      	Button bSquareroot = (Button)findViewById(R.id.bSquareroot);
      	bSquareroot.setTypeface(tff);
      	Button bBS = (Button)findViewById(R.id.bBS);
      	bBS.setTypeface(tff);
    }
    
    //true when the display is taller than it is wide
    private Boolean isPortraitMode() {
	  DisplayMetrics dm = new DisplayMetrics();
	  getWindowManager().getDefaultDisplay().getMetrics(dm);
	  int height = dm.heightPixels;
	  int width = dm.widthPixels;
	  // A square display returns false.
	  return (height > width)?true:false;
    }
    
    /**
     * Loads an optional raw resource named customfont from themepkg as a Typeface. It returns null
     * when the package is missing, the resource is absent or copying fails, so onCreate can fall
     * back to an asset font. createFromFile takes a path, so the stream is copied to tmp.raw in
     * the cache directory, loaded from there, and the file is then deleted.
     */
    public Typeface readFont(){
    	Resources res = null;
    	try{res = getPackageManager().getResourcesForApplication(themepkg);}
    	catch (PackageManager.NameNotFoundException e) {e.printStackTrace();return null;}
    	
    	Typeface tf;
      	int mResID = res.getIdentifier("customfont", "raw", themepkg);
      	if(mResID <= 0) return null; //no custom font
    	
    	InputStream is = res.openRawResource(mResID);
  	    String outPath = getCacheDir() + "/tmp.raw";
  	    BufferedOutputStream bos = null;
	  	try {
		  	    // The buffer is sized from available(), and the loop repeats reads until read
		  	    // returns 0 or -1.
		  	    byte[] buffer = new byte[is.available()];
	  		    bos = new BufferedOutputStream(new FileOutputStream(outPath));
	  		 
	  		    int l = 0;
	  		    while((l = is.read(buffer)) > 0) bos.write(buffer, 0, l);
	  		    // The stream is closed before createFromFile so the buffered bytes are flushed to
	  		    // the file first.
	  		    bos.close();
	
	  		    tf = Typeface.createFromFile(outPath);
	  		    (new File(outPath)).delete();
	  	} catch (IOException e) {
	  		Log.e(TAG, "Error reading in font!");
	  		return null;
	  	} finally {
	  		// Closing again in finally covers the error path; failures while closing are ignored.
	  		try {
	  			is.close();
	  			if (bos != null) bos.close();
	  		} catch (IOException e) {}
	  	}
	  	Log.d(TAG, "Successfully loaded font."); 	
		return tf;
	}


}
