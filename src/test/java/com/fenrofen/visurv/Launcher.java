/*
 * Writes the server address into the default preferences and launches the main activity with a
 * launcher intent. It turns the main looper for about a second so answers from the network can be
 * shown. It then prints the visible text and any open dialog, and draws the decor view into a PNG.
 */
package com.fenrofen.visurv;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as the launcher does, with the ad library pointed at the ad
 * server stand-in (-Dadserver=its address), prints what the screen shows and saves
 * target/screenshot.png. Left out of the plain test run: `mvn test -Dtest=Launcher`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Without -Dadserver the default address is used; it must end in "/", since "videostat" is
		// appended directly.
		String server = System.getProperty("adserver", "http://127.0.0.1:8089/");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("adserver", server)
				.putString("videostat", server + "videostat").commit();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		VISurvActivity activity = Robolectric.buildActivity(VISurvActivity.class, launch).setup().get();
		// 50 rounds of idle plus a 20 ms sleep give background threads about 1 s of real time, and
		// each idle runs what they posted meanwhile.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen of " + activity.getString(R.string.app_name) + ":");
		print(root);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// getLatestAlertDialog returns null when no dialog was created, and a dismissed dialog is
		// skipped.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog over it: " + shadowOf(dialog).getMessage());
		}
		// With NATIVE graphics mode the draw produces real pixels; the bitmap takes the decor's
		// laid-out size.
		Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screenshot));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screenshot.png");
	}

	private static void print(View view) {
		// An invisible or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// TextView covers its subclasses such as Button, which print their text; other views print
		// only a set content description.
		if (view instanceof TextView) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (view.getContentDescription() != null) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + view.getContentDescription());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
