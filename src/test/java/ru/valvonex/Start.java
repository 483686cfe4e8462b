/*
 * Reads the program and qualifiers, picks the matching row of LAUNCHERS, then loops: it builds and
 * sets up the activity named by the current intent, waits, prints its texts and pops the next
 * started intent from the shadow application. The loop ends when no start is left, so screen holds
 * the last activity built.
 */
package ru.valvonex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import stubserver.StubServer;

/**
 * The start of a program, as a device opens it: the stand-in server is started, then the program's launcher
 * activity, then each screen it opens in turn; each screen's visible texts are printed, and the last one is
 * drawn into target/start-PROGRAM.png where the machine renders (robolectric.graphicsMode=NATIVE).
 * Run by the README's start command: -Dprogram=child|kids, -Dqualifiers=... (Robolectric's device qualifiers).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Each row is program name, launcher class and default qualifiers; an empty third entry leaves
	 * Robolectric's default device.
	 */
	private static final String[][] LAUNCHERS = {
		{"child", "ru.valvonex.child.ui.activities.CatalogActivity", "w1280dp-h800dp-land"},
		{"kids", "ru.valvonex.kids.view.MainActivity", ""},
	};

	@Test
	public void start() throws Exception {
		String program = System.getProperty("program", "child");
		String launcher = null;
		String qualifiers = System.getProperty("qualifiers", "");
		for (String[] l : LAUNCHERS) {
			// An unknown program leaves launcher null, and the test then fails when it resolves
			// the class.
			if (l[0].equals(program)) {
				launcher = l[1];
				// A non-empty -Dqualifiers wins; with none, child gets w1280dp-h800dp-land.
				if (qualifiers.isEmpty()) qualifiers = l[2];
			}
		}
		// Set before any activity is built, because the configuration is fixed when an activity is
		// created.
		RuntimeEnvironment.setQualifiers(qualifiers);
		// The server and media come first, since the first screen starts loading as soon as it is
		// set up.
		StubServer.start();
		Media.serve();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(launcher));
		Activity screen = null;
		while (intent != null) {
			// setup runs create, start and resume and makes the window visible; the intent is
			// passed in so its extras reach the screen.
			screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			Run.idle(3000);
			System.out.println("== screen " + screen.getClass().getName());
			for (String text : Run.texts(screen.getWindow().getDecorView())) System.out.println("  " + text);
			// Popping takes the oldest recorded start, so a screen that starts two activities has
			// both followed in turn.
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		// screen is not null here, because the loop always builds at least the launcher activity.
		if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
			View root = screen.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The path is relative to the working directory, so app/target must exist under it for
			// the stream to open.
			String file = "app/target/start-" + program + ".png";
			try (FileOutputStream out = new FileOutputStream(file)) {
				// PNG is lossless, so the quality value 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== drawn into " + file);
		}
	}
}
