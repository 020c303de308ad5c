/*
 * Exercises the theme picker with a test theme package installed. The carousel lists the built-in
 * and installed themes, the selected theme is returned and stored, typed text filters the
 * carousel, and a theme that has a LicenseCheck activity must pass it before anything is stored.
 */
package com.dorrivel.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SelectThemeTest {

	private static SelectTheme open(Main main) {
		return Launch.show(SelectTheme.class, Launch.open(main, Launch.SELECT_THEME));
	}

	/**
	 * Builds a fresh item view through the adapter and reads its second child, the title below the
	 * preview.
	 */
	private static String title(CarouselView carousel, int position) {
		ViewGroup item = (ViewGroup) carousel.getAdapter().getView(position, null, carousel);
		return ((TextView) item.getChildAt(1)).getText().toString();
	}

	@Test
	public void installedThemeIsPickedStoredAndUsedByTheNextScreen() throws Exception {
		Launch.installTheme(Launch.OCEAN, false);
		Main main = Launch.launcher();
		Intent pick = Launch.open(main, Launch.SELECT_THEME);
		SelectTheme select = Launch.show(SelectTheme.class, pick);
		CarouselView carousel = Launch.child(select, CarouselView.class);
		// The built-in theme plus the one installed.
		assertEquals(2, carousel.getAdapter().getCount());
		assertEquals("Default Theme", title(carousel, 0));
		assertEquals("Ocean Theme", title(carousel, 1));

		carousel.setSelection(0);
		// Idling after each selection runs the posted selection handling, so the button acts on
		// the theme selected last.
		shadowOf(Looper.getMainLooper()).idle();
		carousel.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		Launch.child(select, Button.class).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		Intent result = shadowOf(select).getResultIntent();
		assertEquals(Launch.THEME, result.getStringExtra("themepkg"));

		// Hands the picker's result to the launcher as if the picker had returned, so Main stores
		// it.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, result);
		Help help = Launch.show(Help.class, Launch.open(main, Launch.HELP));
		TextView title = (TextView) help.findViewById(R.id.help_title);
		// The Help title now takes its colour from the theme apk instead of the app, and its font
		// from a file named tmp.raw.
		assertEquals(0xFF00FFFF, title.getCurrentTextColor());
		assertTrue(Launch.font(title).endsWith("tmp.raw"));
	}

	@Test
	public void typedTextNarrowsTheCarouselAndTheButtonReturnsTheThemeShown() throws Exception {
		Launch.installTheme(Launch.OCEAN, false);
		SelectTheme select = open(Launch.launcher());
		CarouselView carousel = Launch.child(select, CarouselView.class);
		// Selecting the built-in theme first means the later result shows that filtering moved the
		// selection to Ocean.
		carousel.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// "cean" matches only "Ocean Theme", because the adapter's filter is a case-sensitive
		// substring test.
		Launch.child(select, EditText.class).setText("cean");
		// The filter answers off the main thread, so the test polls until the count drops to 1.
		Launch.idleUntil(() -> carousel.getAdapter().getCount() == 1);
		assertEquals("Ocean Theme", title(carousel, 0));
		// Idles again so selection changes posted after the data change run before the click.
		shadowOf(Looper.getMainLooper()).idle();

		Launch.child(select, Button.class).performClick();
		assertEquals(Launch.THEME, shadowOf(select).getResultIntent().getStringExtra("themepkg"));
	}

	@Test
	public void licenseCheckMustApproveAndARefusalStoresNothing() throws Exception {
		Launch.installTheme(Launch.OCEAN, true);
		SelectTheme select = open(Launch.launcher());
		// The click starts the theme's LicenseCheck for result instead of returning a theme.
		Launch.child(select, Button.class).performClick();
		ShadowActivity.IntentForResult check = shadowOf(select).getNextStartedActivityForResult();
		// 100 is the request code the picker uses for the license check.
		assertEquals(100, check.requestCode);
		assertEquals(Launch.THEME + ".LicenseCheck", check.intent.getComponent().getClassName());
		assertFalse(select.isFinishing());

		// An OK result whose checked extra is false counts as a refusal: the picker stays open and
		// no theme package is written.
		shadowOf(select).receiveResult(check.intent, Activity.RESULT_OK, new Intent().putExtra("checked", false));
		assertFalse(select.isFinishing());
		assertFalse(Launch.prefs().contains("themepkg"));
	}
}
