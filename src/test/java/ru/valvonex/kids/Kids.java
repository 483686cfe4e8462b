/*
 * Shared steps for the kids app's UI tests. They start the app against a freshly reset server and
 * wait until the catalogue and subscription state have loaded. They find shown views by id, tap or
 * double-tap like a finger using the main looper's clock, fill the free favourites, and read and
 * close the dialogs that Robolectric tracks.
 */
package ru.valvonex.kids;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import ru.valvonex.Media;
import ru.valvonex.Run;
import ru.valvonex.child.R;
import ru.valvonex.kids.model.fvod.FvodController;
import ru.valvonex.kids.view.MainActivity;
import stubserver.StubServer;

/** The kids program started on the stand-in server, and its screens worked as a finger does. */
public final class Kids {
	private Kids() {}

	/** MainActivity on a phone, on a server that has forgotten earlier tests' users, once the catalogue's four posters, the server's products and its unpaid state (over an earlier test's) have come; the first launch's user guide is closed. */
	public static MainActivity start() throws Exception {
		StubServer.start();
		// Reset runs after start, so a server already running from an earlier test is cleared as
		// well.
		StubServer.reset();
		Media.serve();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View screen = activity.getWindow().getDecorView();
		// The wait also needs the first-launch dialog to be showing, so that dismissing it below
		// cannot run before it opens.
		assertTrue(Run.until(() -> views(screen, R.id.image).size() == 4 && FvodController.getInstance().getFvodProduct() != null
				&& !FvodController.getInstance().isFvodActive() && dialog() != null, 10000));
		dialog().dismiss();
		return activity;
	}

	/** The shown views under root with this id, in drawing order. */
	public static List<View> views(View root, int id) {
		List<View> views = new ArrayList<View>();
		// The root is added before its children, so the list is in pre-order, which is drawing
		// order. Children of a hidden group are still visited, but they are never shown, so they
		// are never added.
		if (root.getId() == id && root.isShown()) views.add(root);
		// The type check sits in the loop condition, so a plain view runs the loop zero times.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			views.addAll(views(((ViewGroup) root).getChildAt(i), id));
		}
		return views;
	}

	/** The first shown view under root with this id, once there is one. */
	public static View first(View root, int id) {
		assertTrue(Run.until(() -> !views(root, id).isEmpty(), 5000));
		// The search runs again here because the list inside the wait above is not kept.
		return views(root, id).get(0);
	}

	/** A tap, and the wait that tells it from the first tap of a double tap. */
	public static void tap(View view) {
		// Start and end are the same point, so this is a tap with no movement.
		Run.swipe(view, 5, 5, 5, 5);
		// Moving the main looper clock 400 ms ahead lets the double-tap window pass, so the
		// gesture is treated as a single tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		Run.idle(300);
	}

	public static void doubleTap(View view) {
		Run.swipe(view, 5, 5, 5, 5);
		// The second tap comes only 100 ms later, inside the window, so the two make a double tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Run.swipe(view, 5, 5, 5, 5);
		Run.idle(300);
	}

	/** Double-taps the catalogue's first three posters into the favourites, the most a user without a subscription may have. */
	public static void fillFavourites(View screen) {
		List<View> posters = views(screen, R.id.image);
		for (int i = 0; i < 3; i++) {
			// Adds are counted before each tap, so the wait sees only this poster's add request.
			int added = added();
			doubleTap(posters.get(i));
			// Video adds and compilation adds go to different paths, and a poster may be either,
			// so both are counted.
			assertTrue(Run.until(() -> added() > added, 10000));
			// The pause lets the add finish before the next double tap.
			Run.idle(500);
		}
	}

	private static int added() {
		return StubServer.hits("www.video.example", "/mobileapi/video/favourite/v2/add") + StubServer.hits("www.video.example", "/mobileapi/compilation/favourite/v2/add");
	}

	/** The latest dialog that still shows, or null. */
	public static Dialog dialog() {
		// Dismissed dialogs stay in this list, so it is searched from the newest and filtered with
		// isShowing.
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) return dialogs.get(i);
		}
		return null;
	}

	/** The texts of the latest dialog that shows, empty when none does; every dialog that shows is then closed. */
	public static List<String> closeDialog() {
		// The short idle lets a dialog opened by a click just made appear before it is looked for.
		Run.idle(300);
		Dialog dialog = dialog();
		List<String> texts = dialog == null ? new ArrayList<String>() : Run.texts(dialog.getWindow().getDecorView());
		// Every shown dialog is closed, older ones included, so none stays behind for the next
		// step.
		for (Dialog shown : ShadowDialog.getShownDialogs()) shown.dismiss();
		return texts;
	}
}
