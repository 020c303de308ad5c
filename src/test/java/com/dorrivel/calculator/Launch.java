/*
 * Test helpers that drive the app the way a user would under Robolectric: start the manifest's
 * launcher activity, press its screen buttons, build the screen it starts, and read preferences,
 * fonts and views. installTheme registers a theme package with the shadow package manager,
 * including its intent filter, an optional LicenseCheck activity and its resources, so the app's
 * theme lookup finds it. Because the carousel filter runs on its own thread, idleUntil polls
 * instead of idling the looper once.
 */
package com.dorrivel.calculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTypeface;

/** Test helpers: the app as the launcher starts it, and a theme package installed beside it. */
final class Launch {
	/**
	 * Indexes of Main's buttons, matching its SCREENS order and therefore the request codes.
	 */
	static final int HELP = 0, SETTINGS = 1, SELECT_THEME = 2, PORTRAIT = 3, LANDSCAPE = 4;
	static final String APP = "com.dorrivel.calculator", THEME = "com.example.theme.ocean";
	/** The test theme package, with its text colours, or plain, without them. */
	static final String OCEAN = "target/test-theme.apk", PLAIN = "target/test-theme-plain.apk";

	/** The activity that the manifest's MAIN/LAUNCHER entry names, created and shown. */
	static Main launcher() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The launcher is resolved through the package manager instead of naming Main, so the cast
		// below fails if the manifest's launcher entry names another activity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<?> cls = Class.forName(launch.getComponent().getClassName());
		// setup takes the activity through create, start and resume, so the launcher's buttons and
		// any rate prompt already exist.
		return (Main) Robolectric.buildActivity(cls.asSubclass(Main.class), launch).setup().get();
	}

	/** Presses the launcher's button for a screen and returns the intent it started. */
	static Intent open(Main main, int screen) {
		((LinearLayout) main.findViewById(R.id.main)).getChildAt(screen).performClick();
		// getNextStartedActivity removes the intent from the queue, so each call sees a later
		// start.
		return shadowOf(main).getNextStartedActivity();
	}

	/** Creates and shows the screen that an intent from the launcher names, its posted work run. */
	static <T extends Activity> T show(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Runs work the screen posted while starting, so its views are settled before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The first view of a type among the children of a screen's root layout. */
	static <T extends View> T child(Activity activity, Class<T> type) {
		// The first child of the content frame is the screen's own root layout.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < root.getChildCount(); i++)
			if (type.isInstance(root.getChildAt(i)))
				return type.cast(root.getChildAt(i));
		// Fails the test rather than returning null.
		throw new AssertionError("no " + type.getSimpleName());
	}

	static SharedPreferences prefs() {
		// The name has to match Main's PREFS_NAME, or tests would read a different file.
		return RuntimeEnvironment.getApplication().getSharedPreferences("skinnablecalculator", 0);
	}

	/** Moves the recorded first launch four days back, past the rate prompt's three-day wait. */
	static void firstLaunchFourDaysAgo() {
		// The long literal keeps the product in long arithmetic; four days is 345,600,000 ms.
		prefs().edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).commit();
	}

	/** The file or asset that a view's typeface was made from. */
	static String font(TextView view) {
		// ShadowTypeface records the family name a typeface was created from, which for a file or
		// asset is its path.
		return ((ShadowTypeface) Shadow.extract(view.getTypeface())).getFontDescription().getFamilyName();
	}

	/** Runs the main looper until the condition holds, as the filter answers from its own thread. */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 200 rounds of 10 ms, about two seconds, without failing. The caller's
		// next assertion reports the timeout.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			// The sleep gives the filter thread time to work, and idleFor then runs the result it
			// posted to the main thread.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** Installs a test theme package built by aapt, optionally with a LicenseCheck activity. */
	static void installTheme(String apk, boolean licenseCheck) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		ApplicationInfo ai = new ApplicationInfo();
		ai.packageName = THEME;
		// The apk's path is set as the package source, so the package context created at the end
		// reads its resources from the apk.
		ai.sourceDir = ai.publicSourceDir = new File(apk).getAbsolutePath();
		ai.nonLocalizedLabel = "Ocean";
		PackageInfo pi = new PackageInfo();
		pi.packageName = THEME;
		pi.applicationInfo = ai;
		shadowOf(pm).installPackage(pi);
		ActivityInfo theme = activity(ai, THEME + ".Theme");
		// Registers the theme activity for this action with the DEFAULT category, so an implicit
		// query for the action finds it.
		IntentFilter filter = new IntentFilter("com.dorrivel.calculator.theme");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(pm).addIntentFilterForActivity(new ComponentName(THEME, theme.name), filter);
		// LicenseCheck gets no intent filter; SelectThemeTest expects it to be started by class
		// name.
		if (licenseCheck)
			activity(ai, THEME + ".LicenseCheck");
		// Stores the theme's resources in the shadow package manager's map under THEME, so
		// resource lookups for that package return them.
		ShadowPackageManager.resources.put(THEME, app.createPackageContext(THEME, 0).getResources());
	}

	private static ActivityInfo activity(ApplicationInfo ai, String name) {
		ActivityInfo act = new ActivityInfo();
		act.packageName = ai.packageName;
		act.name = name;
		act.applicationInfo = ai;
		// Exported, so an activity in another package may start it.
		act.exported = true;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(act);
		return act;
	}
}
