/*
 * Adds one button per screen to the R.id.main layout. Each button opens its screen for result,
 * passing the stored theme package and the font file picked by the stored font index. The request
 * code is the screen's index. Only an OK result from the theme picker is handled, and it writes
 * the picked theme index and package to the shared preferences that every later open reads.
 */
package com.dorrivel.calculator;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The launcher: counts the launch for the rate prompt and opens each screen with the stored theme
 * package and font file.
 */
public class Main extends Activity {
	private static final String PREFS_NAME = "skinnablecalculator";
	/**
	 * SCREENS and TITLES are parallel arrays: index i names a screen and its button title, and is
	 * also the request code that screen is opened with.
	 */
	private static final Class<?>[] SCREENS = { Help.class, Settings.class, SelectTheme.class,
			SetupPortraitLayout.class, SetupLandscapeLayout.class };
	private static final int[] TITLES = { R.string.menu_help_title, R.string.menu_settings_title,
			R.string.menu_select_theme, R.string.layout_portrait_title, R.string.layout_landscape_title };
	/**
	 * Has to equal SelectTheme's index in SCREENS, because the request code is that index.
	 */
	private static final int SELECT_THEME = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		AppRater.app_launched(this, getSharedPreferences(PREFS_NAME, 0).getString("themepkg", getPackageName()));

		LinearLayout main = (LinearLayout) findViewById(R.id.main);
		for (int i = 0; i < SCREENS.length; i++) {
			// Copied into a final local so each listener keeps its own index rather than the
			// loop's last value.
			final int screen = i;
			Button button = new Button(this);
			button.setText(TITLES[i]);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					open(screen);
				}
			});
			main.addView(button);
		}
	}

	private void open(int screen) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		Intent intent = new Intent(this, SCREENS[screen]);
		// When no theme has been picked, the app's own package is passed as the theme.
		intent.putExtra("themepkg", settings.getString("themepkg", getPackageName()));
		// theme_font indexes R.array.ttf_files, and index 0 is used when nothing is stored. The
		// tests see that entry as default.ttf.
		intent.putExtra("ttffile", getResources().getStringArray(R.array.ttf_files)[settings.getInt("theme_font", 0)]);
		startActivityForResult(intent, screen);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from every other screen, and a cancelled pick, are ignored.
		if (requestCode == SELECT_THEME && resultCode == RESULT_OK) {
			SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, 0).edit();
			// The theme index falls back to 0 if the result lacks the extra.
			editor.putInt("theme", data.getIntExtra("theme", 0));
			editor.putString("themepkg", data.getStringExtra("themepkg"));
			// commit writes synchronously, so the next button press reads the new package.
			editor.commit();
		}
	}
}
