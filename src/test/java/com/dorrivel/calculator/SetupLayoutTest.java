/*
 * Checks the portrait and landscape key-layout editors. Tapping a source key moves it into the
 * next free slot of the target rows and hides it. Save appears only once every key is placed, and
 * it stores each slot's source index under a numbered preference key. Undo returns the last key,
 * and Cancel stores nothing.
 */
package com.dorrivel.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetupLayoutTest {
	/**
	 * Target rows in slot order; slot s lies in ROWS[s / perRow].
	 */
	private static final int[] ROWS = { R.id.row_1, R.id.row_2, R.id.row_3, R.id.row_4, R.id.row_5 };

	private static Activity open(Class<? extends Activity> editor, int screen) throws Exception {
		return Launch.show(editor, Launch.open(Launch.launcher(), screen));
	}

	/** The source keys, row by row, in the order that the editor numbers them. */
	private static List<TextView> keys(Activity editor) {
		List<TextView> keys = new ArrayList<TextView>();
		ViewGroup layout = (ViewGroup) editor.findViewById(R.id.theme_layout);
		// Key rows begin at child 2 of theme_layout and stop before its last child, which holds no
		// keys.
		for (int r = 2; r < layout.getChildCount() - 1; r++) {
			ViewGroup row = (ViewGroup) layout.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++)
				keys.add((TextView) row.getChildAt(c));
		}
		return keys;
	}

	private static void tapAllInReverseAndSave(Class<? extends Activity> editor, int screen, int perRow, String prefix) throws Exception {
		Activity activity = open(editor, screen);
		List<TextView> keys = keys(activity);
		int n = keys.size();
		// Tapping from last to first makes slot s hold key n-1-s; with 10 keys, slot 0 holds key
		// 9.
		for (int i = n - 1; i >= 0; i--) {
			// Save stays hidden while any key is still unplaced.
			assertEquals(View.GONE, activity.findViewById(R.id.bSave).getVisibility());
			keys.get(i).performClick();
			assertEquals(View.GONE, keys.get(i).getVisibility());
		}
		for (int slot = 0; slot < n; slot++) {
			// Slot s sits at column s % perRow; with 5 per row, slot 7 is ROWS[1], child 2.
			ViewGroup row = (ViewGroup) activity.findViewById(ROWS[slot / perRow]);
			assertEquals(keys.get(n - 1 - slot).getText(), ((Button) row.getChildAt(slot % perRow)).getText());
		}
		activity.findViewById(R.id.bSave).performClick();
		assertTrue(activity.isFinishing());
		for (int slot = 0; slot < n; slot++)
			assertEquals(n - 1 - slot, Launch.prefs().getInt(prefix + slot, -1));
	}

	@Test
	public void portraitStoresTheOrderTappedIn() throws Exception {
		tapAllInReverseAndSave(SetupPortraitLayout.class, Launch.PORTRAIT, 5, "custom_portrait_layout_");
	}

	@Test
	public void landscapeStoresTheOrderTappedIn() throws Exception {
		// The landscape prefix has no underscore before the slot number, unlike the portrait one.
		tapAllInReverseAndSave(SetupLandscapeLayout.class, Launch.LANDSCAPE, 8, "custom_landscape_layout");
	}

	@Test
	public void undoTakesTheLastKeyBackAndCancelStoresNothing() throws Exception {
		Class<?>[] editors = { SetupPortraitLayout.class, SetupLandscapeLayout.class };
		int[] screens = { Launch.PORTRAIT, Launch.LANDSCAPE };
		for (int e = 0; e < editors.length; e++) {
			Activity activity = open(editors[e].asSubclass(Activity.class), screens[e]);
			List<TextView> keys = keys(activity);
			View undo = activity.findViewById(R.id.bUndo), save = activity.findViewById(R.id.bSave);
			for (TextView key : keys)
				key.performClick();
			// Save shows once the last key is placed.
			assertEquals(View.VISIBLE, save.getVisibility());

			undo.performClick();
			// Undo brings back the last key tapped, hides Save again and leaves the other keys
			// placed.
			assertEquals(View.VISIBLE, keys.get(keys.size() - 1).getVisibility());
			assertEquals(View.GONE, save.getVisibility());
			assertEquals(View.GONE, keys.get(keys.size() - 2).getVisibility());
			// The last slot's row then holds one button fewer: 4 of 5 in portrait, 7 of 8 in
			// landscape.
			ViewGroup lastRow = (ViewGroup) activity.findViewById(ROWS[(keys.size() - 1) / (e == 0 ? 5 : 8)]);
			assertEquals(e == 0 ? 4 : 7, lastRow.getChildCount());
			for (int i = 1; i < keys.size(); i++)
				undo.performClick();
			// Once every key is back, Undo itself is hidden.
			assertEquals(View.GONE, undo.getVisibility());

			activity.findViewById(R.id.bCancel).performClick();
			assertTrue(activity.isFinishing());
		}
		assertFalse(Launch.prefs().contains("custom_portrait_layout"));
		assertFalse(Launch.prefs().contains("custom_landscape_layout"));
	}
}
