/*
 * Drives the rate prompt through the real launcher under Robolectric, using the launch count and
 * first-launch time stored in the app's shared preferences. One test checks that the prompt
 * appears on the third launch once the first launch is backdated, and that Never silences it. The
 * other checks that Remind and Rate both restart the wait without setting the never flag.
 */
package com.dorrivel.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
	@Test
	public void thirdLaunchAfterThreeDaysPromptsAndNeverStopsIt() throws Exception {
		Launch.launcher();
		Launch.launcher();
		// Two launches alone show no dialog, even though both are counted.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(2, Launch.prefs().getLong("launch_count", 0));

		// Backdating is needed as well: the count alone does not trigger the prompt.
		Launch.firstLaunchFourDaysAgo();
		Launch.launcher();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Calculator", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals("If you enjoy using Calculator, please take a moment to rate it. Thank you!",
				((TextView) dialog.findViewById(R.id.tv)).getText().toString());

		dialog.findViewById(R.id.btnNever).performClick();
		assertFalse(dialog.isShowing());
		Launch.firstLaunchFourDaysAgo();
		Launch.launcher();
		// Still only the one earlier dialog. The count stays at 3 through the fourth launch, so
		// after Never, launches are no longer counted.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(3, Launch.prefs().getLong("launch_count", 0));
	}

	@Test
	public void remindAndRateRestartTheWait() throws Exception {
		// Seeding the count at 2 makes the next launch the third.
		Launch.prefs().edit().putLong("launch_count", 2).commit();
		Launch.firstLaunchFourDaysAgo();
		Launch.launcher();
		// Time is read before the click, so the reset first-launch time can be no earlier than
		// this.
		long before = System.currentTimeMillis();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRemind).performClick();
		assertTrue(Launch.prefs().getLong("date_firstlaunch", 0) >= before);
		Launch.launcher();
		// With the wait restarted, the very next launch shows no new prompt.
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		Launch.firstLaunchFourDaysAgo();
		Main main = Launch.launcher();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRate).performClick();
		// Rate starts a view intent that opens the app's own market details page.
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + Launch.APP, store.getDataString());
		assertTrue(Launch.prefs().getLong("date_firstlaunch", 0) >= before);
		// Rate restarts the wait but leaves the never flag false.
		assertFalse(Launch.prefs().getBoolean("dontshowagain", false));
	}
}
