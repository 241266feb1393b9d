/*
 * Runs start-up the way the launcher would: it prints the fresh app's server address, startUp
 * returns the intent for the first screen, and that screen is built by class name with the same
 * intent. The screen's visible texts are printed and its decor view is drawn into a bitmap that is
 * saved as a PNG. NATIVE graphics mode makes the drawing produce real pixels, and the qualifiers
 * fix the screen size and density that the bitmap follows.
 */
package de.zenvovo.android.tanken;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README, "Start"): starts the local fuel-price server and the app from its
 * launcher, does the device's part (server setting, a location fix), then prints the texts of
 * the screen that start-up opened and saves it as target/start.png. Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		System.out.println("Fuel-price server: " + TestSupport.freshApp().getBaseUrl());
		Intent next = TestSupport.startUp();
		// The class is loaded from the intent's component name, so the cast to an Activity type is
		// unchecked.
		Class<? extends Activity> screenClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
		TestSupport.idleUntil(() -> true);

		View decor = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screenClass.getSimpleName());
		for (String text : TestSupport.visibleTexts(decor)) {
			System.out.println("  " + text);
		}
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		// The target directory must already exist under the working directory, or opening the
		// stream fails; the PNG format ignores the quality value of 100.
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertNotNull(screen);
		System.out.println("Saved " + png.getAbsolutePath());
	}
}
