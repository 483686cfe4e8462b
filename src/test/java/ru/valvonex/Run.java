/*
 * Helpers that drive the Robolectric main looper, simulate frames and touches, and read a view
 * tree. until and idle wait in real time and idle the looper between short sleeps, so results
 * posted by background threads get run. frames instead advances the looper's own clock in 16 ms
 * steps and draws root each step. find and texts walk the hierarchy depth first in child order.
 */
package ru.valvonex;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Lets the main looper run what the app posts while its background work (network, AsyncTask) goes on. */
public final class Run {
	private Run() {}

	/** Runs the main looper until done says yes; false when millis pass first. */
	public static boolean until(BooleanSupplier done, long millis) {
		// The deadline is wall-clock time, not the looper's clock, because the background work
		// being waited for runs in real time.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Runs everything already due on the main looper before done is asked, so a posted
			// result is visible to it; done is asked at least once even when millis is 0.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			try {
				// The sleep leaves other threads time to post; an interrupt ends the wait with
				// false.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Runs the main looper for millis of real time. */
	public static void idle(long millis) {
		// A condition that is never met makes until run the whole time; its false result is
		// dropped.
		until(() -> false, millis);
	}

	/** Lets millis of the main looper's clock pass frame by frame, drawing root each frame as a display does. */
	public static void frames(View root, long millis) {
		frames(root, millis, () -> false);
	}

	/** The same until done says yes (true), or false when millis pass first. */
	public static boolean frames(View root, long millis, BooleanSupplier done) {
		// root must already be laid out, because Bitmap.createBitmap rejects a width or height of
		// 0.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// The loop reads the uptime clock that idleFor moves forward, so millis 100 gives 7 steps:
		// 16, 32 … 96 are under 100, and 112 ends it.
		for (long end = SystemClock.uptimeMillis() + millis; SystemClock.uptimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(canvas);
			// done is asked after drawing, so a condition on texts sees the state of the frame
			// just drawn.
			if (done.getAsBoolean()) return true;
		}
		return false;
	}

	/** A finger put down on root at (x1, y1), drawn in 50 ms to (x2, y2) and lifted; the same point twice is a tap. */
	public static void swipe(View root, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		// All events share downTime t. The moves are at t+10 … t+50 and split the distance evenly,
		// e.g. x from 700 to 300 goes 620, 540, 460, 380, 300, so the last move is already at the
		// end point.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 5; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/** The first view of type under view, itself included, in drawing order. */
	public static <T extends View> T find(View view, Class<T> type) {
		// Preorder search: the view itself wins over its children, and null means no match in the
		// subtree.
		if (type.isInstance(view)) return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	/** The texts that view and its shown children show, in drawing order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	/**
	 * A view that is not shown stops the walk for its whole subtree. Empty texts are skipped, and
	 * an EditText counts as a TextView, so a typed query appears among the texts.
	 */
	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
		}
	}
}
