/*
 * Lets the user build a custom portrait calculator keypad by tapping palette buttons in the order
 * they should appear, then saves that order to shared preferences. onCreate picks a typeface,
 * inflates the layout, loads the saved order, wires Save, Cancel and Undo, and applies the theme.
 * The typeface comes from the theme package's raw font, then from a named asset, then from a
 * default asset. Each tap goes through onItemClick to add_button, which appends a themed copy of
 * the tapped button to the next free slot and hides the original; del_button reverses the most
 * recent tap. cur_button counts placed buttons and indexes both the order array and the target
 * row, so adding and undoing must stay strictly last-in-first-out.
 */
package com.dorrivel.calculator;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SetupPortraitLayout extends Activity {

    private static final String PREFS_NAME = "skinnablecalculator";
    private static final String TAG = "skinnablecalculator";
    /**
     * Slot-to-button map: entry n holds the palette index, its position in onItemClick's id table,
     * of the button placed n-th; loadCustomLayout defaults each entry to its own position, which
     * is the stock order.
     */
    private int[] custom_portrait_layout = new int[32];
    /**
     * Loaded and stored back without change by this screen, so saving the portrait order keeps
     * whatever landscape order was already saved.
     */
    private int[] custom_landscape_layout = new int[32];
    /**
     * Target containers for placed buttons: five rows of five, then an extra container that
     * add_button reaches once cur_button passes 24.
     */
    private ViewGroup[] vlayout = new ViewGroup[6];
    private int cur_layout = 0;
    /**
     * Number of buttons placed so far; it is also the next free slot in custom_portrait_layout,
     * incremented by add_button and decremented by del_button.
     */
    private int cur_button = 0;
    private Button bSave, bCancel, bUndo;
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
     * Package whose resources supply the theme; it stays this app's own package when no extras
     * arrive, so ApplyTheme then reads the app's bundled theme.
     */
    private String themepkg = "com.dorrivel.calculator";
    private Typeface tf;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle extras = getIntent().getExtras();
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (extras != null)
        {
            // themepkg must be set before readFont, which reads this field to locate the theme's
            // raw font.
            themepkg = extras.getString("themepkg");
            tf = readFont();
            // readFont returns null when the theme has no customfont resource or loading fails;
            // the asset named by the ttffile extra is then used instead.
            if(tf == null)
            {
            	tf = Typeface.createFromAsset(getAssets(), "fonts/" + extras.getString("ttffile"));
            }
        }
        else
        {
    		tf = Typeface.createFromAsset(getAssets(), "fonts/default.ttf");
        }
   
        setContentView(R.layout.setup_portrait_layout);
        
        // Slots this session never reaches keep these loaded values when Save writes the arrays
        // back.
        loadCustomLayout();
        
        init_controls();
        
        // ApplyTheme ends by calling ApplyColors, which is where tf is put on the buttons; if the
        // theme package is not found it returns early, and neither theme nor font is applied.
        ApplyTheme(themepkg);
    }
    
    private void init_controls()
    {
	    vlayout[0]=(ViewGroup)findViewById(R.id.row_1);
	    vlayout[1]=(ViewGroup)findViewById(R.id.row_2);
	    vlayout[2]=(ViewGroup)findViewById(R.id.row_3);
	    vlayout[3]=(ViewGroup)findViewById(R.id.row_4);
	    vlayout[4]=(ViewGroup)findViewById(R.id.row_5);
	    vlayout[5]=(ViewGroup)findViewById(R.id.extra_layout);
	    
	    bSave=(Button)findViewById(R.id.bSave);
	    bCancel=(Button)findViewById(R.id.bCancel);
	    bUndo=(Button)findViewById(R.id.bUndo);
	    
	    // Save is only visible once every palette button has been placed, so the stored order
	    // always covers slots 0 to 24.
	    bSave.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				storeCustomLayout();
				setResult(Activity.RESULT_OK, null);
				finish();
	            overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);
			}
		});
	    
	    bCancel.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Cancel leaves the result unset, so the caller sees Activity's default
				// RESULT_CANCELED and preferences stay unchanged.
				finish();
	            overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);
			}
		});
	    
	    bUndo.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				del_button();
			}
		});
    }
    
    public void onItemClick(View v)
    {
    	// The order of this table must match tempB and tempK in add_button and del_button; for
    	// example, index 8 means divide in all three.
    	int[] tempP={R.id.bMP, R.id.bMM, R.id.bMR, R.id.bMC, R.id.bBS, R.id.bSeven, R.id.bEight, R.id.bNine, R.id.bDivide, R.id.bClear,
				 R.id.bFour, R.id.bFive, R.id.bSix, R.id.bMultiply, R.id.bPercent, R.id.bOne, R.id.bTwo, R.id.bThree, R.id.bMinus, R.id.bSquareroot,
				 R.id.bZero, R.id.bPoint, R.id.bPM, R.id.bPlus, R.id.bEquals};
    	
    	// Linear search for the tapped id; an id not in the table leaves i at 25, the first extra
    	// slot.
    	int i=0,b_id=v.getId();
    	while(i<25 && b_id!=tempP[i]) i++;
    	
    	add_button(i,(Button)v);
    }
    
    public void del_button()
    {
    	int[] tempP={R.id.bMP, R.id.bMM, R.id.bMR, R.id.bMC, R.id.bBS, R.id.bSeven, R.id.bEight, R.id.bNine, R.id.bDivide, R.id.bClear,
				 R.id.bFour, R.id.bFive, R.id.bSix, R.id.bMultiply, R.id.bPercent, R.id.bOne, R.id.bTwo, R.id.bThree, R.id.bMinus, R.id.bSquareroot,
				 R.id.bZero, R.id.bPoint, R.id.bPM, R.id.bPlus, R.id.bEquals};
    	// Pre-decrement makes cur_button the last filled slot; for example, with cur_button 3 and
    	// slot 2 holding 7, the count drops to 2 and bEight is shown again in the palette.
    	int i=custom_portrait_layout[--cur_button];
    	int b_id=tempP[i];
    	Button bDummy=(Button)findViewById(R.id.bDummy);
    	Button btn=(Button)findViewById(b_id);
    	// bDummy is made visible here and hidden again 50 ms later by the handler below.
    	bDummy.setVisibility(View.VISIBLE);
    	btn.setVisibility(View.VISIBLE);
    	
    	// Reads the same slot again, so tempB[i] is the id add_button gave to the copy of that
    	// palette button.
    	i=custom_portrait_layout[cur_button];
    	int[] tempB={R.id.btnMP,R.id.btnMM,R.id.btnMR,R.id.btnMC,R.id.btnBS,R.id.btnSeven,
	 			   R.id.btnEight,R.id.btnNine,R.id.btnDivide,R.id.btnC,
	 			   R.id.btnFour,R.id.btnFive,R.id.btnSix,R.id.btnMultiply,R.id.btnPerc,
	 			   R.id.btnOne,R.id.btnTwo,R.id.btnThree,R.id.btnMinus,R.id.btnSqrRoot,
	 			   R.id.btnZero,R.id.btnDecimal,R.id.btnPM,R.id.btnPlus,R.id.btnEquals,
	 			   R.id.btnEXTRA1,R.id.btnEXTRA2,R.id.btnEXTRA3,R.id.btnEXTRA4,
	 			   R.id.btnEXTRA5,R.id.btnEXTRA6,R.id.btnEXTRA7};
    	
    	b_id=tempB[i];
    	Button btn2=(Button)findViewById(b_id);
    	// Removing the copy from its parent frees its id, so the same palette button can be placed
    	// again later without two views sharing one id.
    	ViewManager manager = (ViewManager) btn2.getParent();
    	manager.removeView(btn2);
        
    	if(cur_button<=0) bUndo.setVisibility(View.GONE);
        // Hiding Save below 25 keeps the rule that only a complete order can be stored.
        if(cur_button<25) bSave.setVisibility(View.GONE);
    	
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
               bDummy.setVisibility(View.GONE);
            }
        }, 50);
    }
    
    private void add_button(int btn,Button b)
    {
    	int[] tempK={R.string.button_CALC_MEMORYPLUS,R.string.button_CALC_MEMORYMINUS,R.string.button_CALC_MEMORYREAD,R.string.button_CALC_MEMORYCLEAR,R.string.button_CALC_BACKSPACE,
    				 R.string.button_CALC_7,R.string.button_CALC_8,R.string.button_CALC_9,R.string.button_CALC_DIVIDE,R.string.button_CALC_CLEAR,
    				 R.string.button_CALC_4,R.string.button_CALC_5,R.string.button_CALC_6,R.string.button_CALC_MULTIPLY,R.string.button_CALC_PERCENT,
    				 R.string.button_CALC_1,R.string.button_CALC_2,R.string.button_CALC_3,R.string.button_CALC_MINUS,R.string.button_CALC_SQUAREROOT,
    				 R.string.button_CALC_0,R.string.button_CALC_POINT,R.string.button_CALC_PLUSMINUS,R.string.button_CALC_PLUS,R.string.button_CALC_EQUALS};

    	// Zero width with weight 1 makes the buttons in a row share its width equally, so each of
    	// five gets a fifth.
    	LayoutParams lp  = new LinearLayout.LayoutParams(0,LayoutParams.FILL_PARENT);
        lp.weight = 1;
        lp.gravity=Gravity.CENTER;
        
    	Button bt=new Button(this);
        bt.setLayoutParams(lp);

        int[] tempB={R.id.btnMP,R.id.btnMM,R.id.btnMR,R.id.btnMC,R.id.btnBS,R.id.btnSeven,
	 			   R.id.btnEight,R.id.btnNine,R.id.btnDivide,R.id.btnC,
	 			   R.id.btnFour,R.id.btnFive,R.id.btnSix,R.id.btnMultiply,R.id.btnPerc,
	 			   R.id.btnOne,R.id.btnTwo,R.id.btnThree,R.id.btnMinus,R.id.btnSqrRoot,
	 			   R.id.btnZero,R.id.btnDecimal,R.id.btnPM,R.id.btnPlus,R.id.btnEquals,
	 			   R.id.btnEXTRA1,R.id.btnEXTRA2,R.id.btnEXTRA3,R.id.btnEXTRA4,
	 			   R.id.btnEXTRA5,R.id.btnEXTRA6,R.id.btnEXTRA7};
        
        bt.setId(tempB[btn]);
        // Copying background, text color and typeface from the palette button carries the styling
        // from ApplyTheme and ApplyColors onto the copy, including the math-symbols font on square
        // root and backspace; the shadow layer is not copied.
        bt.setBackgroundDrawable(b.getBackground());
        bt.setTextColor(b.getCurrentTextColor());
        bt.setTypeface(b.getTypeface());
        // Indices 25 and above are extra slots with no label string, so their copies stay blank.
        if(btn<25) bt.setText(getResources().getString(tempK[btn]));
               
        // Integer division picks the container: cur_button 0 to 4 go to row_1, 7 goes to row_2
        // since 7/5 is 1, and 25 onward go to extra_layout.
        vlayout[cur_button/5].addView(bt);
        
        b.setVisibility(View.GONE);
        
        // Records the palette index in the current slot, then advances; del_button relies on
        // reading it back at cur_button minus one.
        custom_portrait_layout[cur_button++]=btn;
        
        // Save appears when the 25th button lands and the count goes from 24 to 25.
        if(cur_button>24) bSave.setVisibility(View.VISIBLE);
        if(cur_button>0) bUndo.setVisibility(View.VISIBLE);
    }

    private void storeCustomLayout() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        int i=0;

        // The length is stored so loadCustomLayout knows how many slots to read back.
        editor.putInt("custom_portrait_layout", custom_portrait_layout.length);
        for(int val : custom_portrait_layout)
            editor.putInt("custom_portrait_layout_" + (i++), val);

        editor.putInt("custom_landscape_layout", custom_landscape_layout.length);
        i=0;
        // Landscape keys have no underscore before the index, unlike portrait keys;
        // loadCustomLayout uses the same spelling, so both must change together.
        for(int val : custom_landscape_layout)
            editor.putInt("custom_landscape_layout" + (i++), val);

        // commit writes the edits synchronously, before the Save handler finishes the activity.
        editor.commit();
    }
    
    private void loadCustomLayout() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        // With nothing saved yet, count defaults to 32 and each slot defaults to its own index,
        // giving the order 0, 1, 2 and so on.
        int count = settings.getInt("custom_portrait_layout", 32);

        for(int i=0;i<count;i++)
            custom_portrait_layout[i] = settings.getInt("custom_portrait_layout_" + i, i); 
        
        count = settings.getInt("custom_landscape_layout", 32);

        for(int i=0;i<count;i++)
            custom_landscape_layout[i] = settings.getInt("custom_landscape_layout" + i, i); 
    }
    
    /**
     * Restores the identity order in both arrays, the same values loadCustomLayout yields when
     * nothing has been saved; it changes memory only, not preferences.
     */
    private void resetCustomLayout() {
    	int i=0;
    	
    	while(i<32)
    	{
    		custom_portrait_layout[i]=i;
    		custom_landscape_layout[i]=i;
    		
    		i++;
    	}
    }
    
	@Override
	public void onDestroy() {
	    super.onDestroy();
	}
	
    public void ApplyTheme(String packName)
    {
        PackageManager manager = getPackageManager();
        Resources res;
        Drawable drawable;
        int mResID;
	    
	    try
	    {
	    	res = manager.getResourcesForApplication(packName);
	    }
	    catch (NameNotFoundException e)
	    {
	    	e.printStackTrace();
	    	return;
	    }
        
	    // getIdentifier returns 0 when the name is absent, which is why the checks below test for
	    // a value above 0.
	    mResID = res.getIdentifier("theme_wallpaper", "drawable", packName);
        
        RelativeLayout relativeLayoutw = (RelativeLayout)findViewById(R.id.theme_wallpaper);
        // Without a wallpaper, the theme background fills the whole screen
        if (mResID <= 0)
        {
            drawable = res.getDrawable(res.getIdentifier("theme_bg", "drawable", packName));
        }
        else
        {
            drawable = res.getDrawable(mResID);
        }
        relativeLayoutw.setBackgroundDrawable(drawable);
        
        // With a wallpaper present, the wallpaper covers the outer layout and theme_bg goes onto
        // the inner theme_layout instead.
        if (mResID > 0) {
        	        
        	LinearLayout linearLayout = (LinearLayout)findViewById(R.id.theme_layout);
        	linearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.theme_bg));
            
        	mResID = res.getIdentifier("theme_bg", "drawable", packName);
        	drawable = res.getDrawable(mResID);
        	linearLayout.setBackgroundDrawable(drawable);
        } else {
            LinearLayout linearLayout = (LinearLayout)findViewById(R.id.theme_layout);
            linearLayout.setBackgroundDrawable(null);
        }
        
	    mResID = res.getIdentifier("theme_result_bg", "drawable", packName);
	    drawable = res.getDrawable(mResID);
	    LinearLayout linearLayoutw = (LinearLayout)findViewById(R.id.txtCalc_bg);
	    linearLayoutw.setBackgroundDrawable(drawable);
	    
	    mResID = res.getIdentifier("theme_buttons_bg", "drawable", packName);
	    Button tButton;
	    
        // The digit background is also put on Save, Cancel and Undo, so those controls match the
        // number keys.
        int[] idList1=new int[] {R.id.bSeven, R.id.bEight, R.id.bNine, R.id.bFour, R.id.bFive, R.id.bSix, R.id.bOne, R.id.bTwo, R.id.bThree, R.id.bZero, R.id.bPoint,
    			 			     R.id.bSave, R.id.bCancel, R.id.bUndo};
        
        for (int idn: idList1)
        {
        	tButton = (Button)findViewById(idn);
        	tButton.setBackgroundDrawable(res.getDrawable(mResID));
        }
	    
	    mResID = res.getIdentifier("theme_memory_buttons_bg", "drawable", packName);

        int[] idList2=new int[] {R.id.bMP, R.id.bMM, R.id.bMR, R.id.bMC};
        
        for (int idn: idList2)
        {
        	tButton = (Button)findViewById(idn);
        	tButton.setBackgroundDrawable(res.getDrawable(mResID));
        }
	    
	    mResID = res.getIdentifier("theme_basicmath_buttons_bg", "drawable", packName);
       
        int[] idList3=new int[] {R.id.bDivide, R.id.bMultiply, R.id.bMinus, R.id.bPlus};
        
        for (int idn: idList3)
        {
        	tButton = (Button)findViewById(idn);
        	tButton.setBackgroundDrawable(res.getDrawable(mResID));
        }
	    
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

        // Each color prefers the theme package's resource and falls back to this app's own color
        // of the same name.
        mResID = res.getIdentifier("button_text_color", "color", packName);
        if(mResID > 0)
        	button_text_color = res.getColor(mResID);
        else
        	button_text_color = getResources().getColor(R.color.button_text_color);
        
        mResID = res.getIdentifier("result_shadow_color", "color", packName);
        if(mResID > 0)
        	result_shadow_color = res.getColor(mResID);
        else
        	result_shadow_color = getResources().getColor(R.color.result_shadow_color);

        mResID = res.getIdentifier("button_shadow_color", "color", packName);
        if(mResID > 0)
        	button_shadow_color = res.getColor(mResID);
        else
        	button_shadow_color = getResources().getColor(R.color.button_shadow_color);
        
        mResID = res.getIdentifier("help_text_color", "color", packName);
        if(mResID > 0)
        	help_text_color = res.getColor(mResID);
        else
        	help_text_color = getResources().getColor(R.color.help_text_color);
        
        // Called only after all four colors are resolved, since ApplyColors reads them from the
        // fields.
        ApplyColors();
    }
    
    public void ApplyColors()
    {
    	int[] idList1=new int[] {R.id.bBS, R.id.bSeven, R.id.bEight, R.id.bNine, R.id.bDivide, R.id.bClear,
    							 R.id.bFour, R.id.bFive, R.id.bSix, R.id.bMultiply, R.id.bPercent,
    							 R.id.bOne, R.id.bTwo, R.id.bThree, R.id.bMinus, R.id.bSquareroot,
    							 R.id.bZero, R.id.bPoint, R.id.bPM, R.id.bPlus, R.id.bEquals,
    							 R.id.bMP, R.id.bMM, R.id.bMR, R.id.bMC,
    							 R.id.bSave, R.id.bCancel, R.id.bUndo};

    	
        // Placed copies are built later by add_button, so they take this font and text color from
        // the palette buttons set here.
        for (int idn: idList1)
        {
            Button myButton = (Button) findViewById(idn);

            myButton.setTypeface(tf);
            myButton.setTextColor(button_text_color);
    		myButton.setShadowLayer(1,1,1,button_shadow_color);
        }

    	TextView tv = (TextView) findViewById(R.id.title);
    	tv.setTypeface(tf);
    	tv.setTextColor(help_text_color);
    	// The title uses the help text color with the result shadow color.
    	tv.setShadowLayer(1,1,1,result_shadow_color);

        // Applied after the loop so the math-symbols font replaces tf on square root and
        // backspace; done earlier, the loop would overwrite it.
        String str = "fonts/mathsymbols.ttf";    	
    	
    	Typeface tff = Typeface.createFromAsset(getAssets(), str);
        Button bSquareroot = (Button) findViewById(R.id.bSquareroot);
        bSquareroot.setTypeface(tff);

        Button bBS = (Button) findViewById(R.id.bBS);
        bBS.setTypeface(tff);
    }

    private Boolean isPortraitMode()
    {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;

        // A square display counts as not portrait, because only a strictly greater height returns
        // true.
        if (height>width)
            return true;
        else
            return false;
    }
    
    public Typeface readFont()
    {
	    PackageManager manager = getPackageManager();
        Resources res1;
	    
	    try
	    {
	    	res1 = manager.getResourcesForApplication(themepkg);
	    }
	    catch (NameNotFoundException e)
	    {
	    	e.printStackTrace();
	    	return null;
	    }
        
        Typeface tf = null;
        
    	// Looks for a raw resource named customfont in the theme package; when it is absent, tf
    	// stays null and onCreate falls back to an asset font.
    	int mResID = res1.getIdentifier("customfont", "raw", themepkg);
        if (mResID > 0)
        {
        	// Typeface can only be created from a file, so copy the raw font into the cache first
        	InputStream is = res1.openRawResource(mResID);
        	// Typeface.createFromFile needs a file path, and this cache path is where the raw
        	// resource's bytes are written.
        	String outPath = getCacheDir() + "/tmp.raw";
        	BufferedOutputStream bos = null;
        	try 
        	{                               
        		byte[] buffer = new byte[is.available()];
        		bos = 
        			new BufferedOutputStream(new FileOutputStream(outPath));
        		int l = 0;
        	
        		// read returns -1 at end of stream, which ends the copy loop.
        		while ((l = is.read(buffer)) > 0)
        			bos.write(buffer, 0, l);
        	
        		 bos.close();
        	 
        		 tf = Typeface.createFromFile(outPath);
        		 
        		 new File(outPath).delete();
        		 
        		 Log.d(TAG, "Successfully loaded font.");                
        	 } 
        	 catch (IOException e) 
        	 {
        		 // Any read or write failure returns null, which sends onCreate to the ttffile
        		 // asset.
        		 Log.e(TAG, "Error reading in font!");
        		 return null;
        	 }
        	 finally
        	 {
        		 // Closes both streams whether or not copying succeeded; bos stays null if the
        		 // output file could not be opened, hence the check.
        		 try
        		 {
        			 is.close();
        			 if (bos != null) bos.close();
        		 }
        		 catch (IOException e) {}
        	 }
        }
        
        return tf; 
    }
}
