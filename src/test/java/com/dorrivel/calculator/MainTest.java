/*
 * Checks the launcher against its screens. Each button starts the matching activity for result,
 * with the screen index as request code and the stored theme and font extras. A picked theme is
 * stored and passed on, Help shows its text and closes, and with a theme that lacks text colours
 * every screen and the rate prompt fall back to the app's own colours.
 */
package com.dorrivel.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/** The screens in the order of the launcher's buttons. */
	private static final Class<?>[] SCREENS = { Help.class, Settings.class, SelectTheme.class, SetupPortraitLayout.class, SetupLandscapeLayout.class };

	@Test
	public void launcherOpensEachScreenWithThemeExtrasAndStoresPickedTheme() throws Exception {
		Main main = Launch.launcher();
		for (int i = 0; i < SCREENS.length; i++) {
			((LinearLayout) main.findViewById(R.id.main)).getChildAt(i).performClick();
			// Each click's start is taken off the queue, so the next iteration sees only its own
			// start.
			ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(SCREENS[i].getName(), started.intent.getComponent().getClassName());
			assertEquals(i, started.requestCode);
			// With fresh preferences the theme package is the app itself and the font is entry 0
			// of ttf_files.
			assertEquals(Launch.APP, started.intent.getStringExtra("themepkg"));
			assertEquals("default.ttf", started.intent.getStringExtra("ttffile"));
		}

		Intent picker = Launch.open(main, Launch.SELECT_THEME);
		// The result goes back with the picker's request code 2, the only code Main stores.
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("theme", 1).putExtra("themepkg", "a.theme"));
		assertEquals("a.theme", Launch.prefs().getString("themepkg", null));
		assertEquals(1, Launch.prefs().getInt("theme", 0));
		// A screen opened later carries the newly stored package.
		assertEquals("a.theme", Launch.open(main, Launch.HELP).getStringExtra("themepkg"));
	}

	@Test
	public void helpShowsTheHelpTextInTheDefaultThemeAndOkCloses() throws Exception {
		Help help = Launch.show(Help.class, Launch.open(Launch.launcher(), Launch.HELP));
		Resources res = help.getResources();
		TextView message = (TextView) help.findViewById(R.id.help_message);
		TextView title = (TextView) help.findViewById(R.id.help_title);
		assertTrue(message.getText().toString().startsWith("Select theme: swipe through"));
		// With no theme picked, the colours come from the app's own resources.
		assertEquals(res.getColor(R.color.help_text_color), message.getCurrentTextColor());
		assertEquals(res.getColor(R.color.result_text_color), title.getCurrentTextColor());
		assertEquals(help.getString(R.string.menu_help_title), title.getText().toString());
		// The default font is read from the fonts folder of the app's assets.
		assertTrue(Launch.font(message).endsWith("fonts/default.ttf"));

		help.findViewById(R.id.btnOK).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void themeWithoutTextColoursShowsEveryScreenAndThePromptInTheAppsOwn() throws Exception {
		Launch.installTheme(Launch.PLAIN, false);
		// Count 2 plus a backdated first launch make this launcher show the rate prompt, so its
		// button is checked under the plain theme too.
		Launch.prefs().edit().putString("themepkg", Launch.THEME).putLong("launch_count", 2).commit();
		Launch.firstLaunchFourDaysAgo();
		Main main = Launch.launcher();
		int white = main.getResources().getColor(R.color.button_text_color);
		assertEquals(white, ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btnRate)).getCurrentTextColor());

		// For each screen, the button to check, in SCREENS order. 0 marks SelectTheme, where the
		// first Button among its root layout's children is used instead.
		int[] buttons = { R.id.btnOK, R.id.btnSave, 0, R.id.bSave, R.id.bSave };
		for (int i = 0; i < SCREENS.length; i++) {
			Activity screen = Launch.show(SCREENS[i].asSubclass(Activity.class), Launch.open(main, i));
			Button button = buttons[i] == 0 ? Launch.child(screen, Button.class) : (Button) screen.findViewById(buttons[i]);
			// The screen's name labels the failure message.
			assertEquals(SCREENS[i].getSimpleName(), white, button.getCurrentTextColor());
			// Help's title keeps the app's result colour rather than the button colour.
			if (i == Launch.HELP)
				assertEquals(main.getResources().getColor(R.color.result_text_color),
						((TextView) screen.findViewById(R.id.help_title)).getCurrentTextColor());
		}
	}
}
