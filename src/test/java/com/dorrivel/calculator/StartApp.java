/*
 * Prints the launcher's visible text views with their colours, then the rate prompt's if one was
 * shown, then, on request, the screen behind the button whose title matches the open property,
 * ignoring case. Printing walks view groups depth first and skips any view that is not visible,
 * along with all of its children.
 */
package com.dorrivel.calculator;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in Robolectric, its host here, and prints what it shows:
 * mvn -B -q test -Dtest=StartApp [-Dopen="Select theme"] opens the launcher and, if asked, presses
 * the launcher's button of that name and prints the screen it opens. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Main main = Launch.launcher();
		print("Launcher: " + main.getComponentName().getClassName(), main.getWindow().getDecorView());
		// Only a prompt shown during this launch is found, so a missing dialog just means none was
		// due.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null)
			print("Rate prompt:", dialog.getWindow().getDecorView());
		String open = System.getProperty("open");
		if (open == null)
			return;
		LinearLayout buttons = (LinearLayout) main.findViewById(R.id.main);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			Button button = (Button) buttons.getChildAt(i);
			// Titles are compared ignoring case, so "select theme" also opens the picker.
			if (button.getText().toString().equalsIgnoreCase(open)) {
				Intent intent = Launch.open(main, i);
				// The screen class is taken from the started intent, so any button works without a
				// table of screens here.
				Activity screen = Launch.show(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
				print("Opened " + intent.getComponent().getShortClassName() + " with " + intent.getExtras(),
						screen.getWindow().getDecorView());
				return;
			}
		}
		System.out.println("No button named " + open);
	}

	private static void print(String heading, View root) {
		System.out.println(heading);
		print(root, "  ");
	}

	private static void print(View view, String indent) {
		// GONE and INVISIBLE views are skipped, and so are all their children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// %08X prints the ARGB colour as eight hex digits, alpha first.
			System.out.printf("%s%s \"%s\" colour #%08X%n", indent, view.getClass().getSimpleName(), text.getText(), text.getCurrentTextColor());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				print(group.getChildAt(i), indent);
		}
	}
}
