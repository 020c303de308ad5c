/*
 * Checks the Settings screen through its widgets. Save writes the changed preferences and returns
 * a bit mask of what changed, Cancel writes nothing, and Reset restores defaults and flags only
 * the settings whose values differed. The chosen font then reaches later screens through Main's
 * ttffile extra.
 */
package com.dorrivel.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static Settings open(Main main) {
		return Launch.show(Settings.class, Launch.open(main, Launch.SETTINGS));
	}

	@Test
	public void saveStoresChangesAndReturnsTheirBits() throws Exception {
		Main main = Launch.launcher();
		Settings settings = open(main);
		((SeekBar) settings.findViewById(R.id.seek_font_size)).setProgress(50);
		// Progress 50 shows as 40, so the value shown and stored is not the raw seek bar progress.
		assertEquals("40", ((TextView) settings.findViewById(R.id.txt_font_size_val)).getText().toString());
		settings.findViewById(R.id.btn_vibration).performClick();
		((Spinner) settings.findViewById(R.id.txt_font_name)).setSelection(2);
		// Idling runs the spinner's selection callback, which restyles the sample text.
		shadowOf(Looper.getMainLooper()).idle();
		// The sample text switches to the font at index 2 before anything is saved.
		assertTrue(Launch.font((TextView) settings.findViewById(R.id.txt_font)).endsWith("fonts/mono.ttf"));

		settings.findViewById(R.id.btnSave).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		// Three changes give three bits: 1 | 2 | 64 is 67.
		assertEquals(1 | 2 | 64, shadowOf(settings).getResultIntent().getIntExtra("settings_changed", 0));
		SharedPreferences prefs = Launch.prefs();
		assertEquals(40, prefs.getInt("text_size", 0));
		assertTrue(prefs.getBoolean("key_vibrate", false));
		assertEquals(2, prefs.getInt("theme_font", 0));
		// Font index 2 now maps to mono.ttf in the extra Main passes to every screen.
		assertEquals("mono.ttf", Launch.open(main, Launch.HELP).getStringExtra("ttffile"));
	}

	@Test
	public void cancelWritesNothing() throws Exception {
		Settings settings = open(Launch.launcher());
		settings.findViewById(R.id.btn_speech).performClick();
		settings.findViewById(R.id.btnCancel).performClick();
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
		// The speech toggle changed on screen, but after Cancel its preference is still absent.
		assertFalse(Launch.prefs().contains("mTtsON_OFF"));
	}

	@Test
	public void resetRestoresDefaultsAndFlagsOnlyWhatDiffered() throws Exception {
		// Seeds four values, but only the settings whose saved value differs from the default are
		// expected to come back flagged.
		Launch.prefs().edit().putBoolean("number_format", false).putInt("decimal_places", 5)
				.putInt("text_size", 30).putInt("text_size_fixed", 30).commit();
		Settings settings = open(Launch.launcher());
		settings.findViewById(R.id.btnReset).performClick();
		assertTrue(((ToggleButton) settings.findViewById(R.id.btn_number_format)).isChecked());
		// Reset shows the defaults on screen at once: number format on and 19 decimal places.
		assertEquals("19", ((TextView) settings.findViewById(R.id.txt_decimal_digits_val)).getText().toString());

		settings.findViewById(R.id.btnSave).performClick();
		// Only number format and decimal places give bits, 4 | 32, although the two text sizes
		// were seeded as well.
		assertEquals(4 | 32, shadowOf(settings).getResultIntent().getIntExtra("settings_changed", 0));
		assertTrue(Launch.prefs().getBoolean("number_format", false));
		assertEquals(19, Launch.prefs().getInt("decimal_places", 0));
	}
}
