/*
 * Prepares each test's application process. Before the real start it clears the singletons kept in
 * static fields and registers itself for activity callbacks. It also records which message threads
 * the start creates. The callbacks keep each open activity's lifecycle level, and at the end the
 * activities are walked back down through pause, stop and destroy in order. The recorded threads
 * are then told to quit and are joined.
 */
package ru.valvonex.kids;

import static org.robolectric.util.ReflectionHelpers.callConstructor;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import android.app.Instrumentation;

import org.robolectric.shadows.ShadowInstrumentation;

import ru.valvonex.child.ui.UiHelper;
import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.kids.billing.PurchaseActivator;
import ru.valvonex.kids.model.database.Database;
import ru.valvonex.kids.model.downloads.DownloadHelper;
import ru.valvonex.kids.model.downloads.DownloadStatusesHolder;
import ru.valvonex.kids.model.fvod.FvodController;

/**
 * The application as each test gets it (robolectric.properties). Robolectric keeps the app's classes, and so their
 * statics, from test to test, and leaves what a test started running into the next: so the app's process-wide
 * singletons are dropped before the app starts, as a new process has them, and when the test ends the activities
 * still open are closed, as the system closes them, and the worker threads that the app started end their work.
 */
public class TestKidsApplication extends KidsApplication implements Application.ActivityLifecycleCallbacks {
	/** The activities not yet destroyed, each with how far it is up: 1 created, 2 started, 3 resumed. */
	private final Map<Activity, Integer> mOpen = new LinkedHashMap<Activity, Integer>();
	/** The message threads that the app's start made (the presenter's and its model layers'). */
	private final List<HandlerThread> mWorkers = new ArrayList<HandlerThread>();

	@Override
	public void onCreate() {
		// The fields are set by name through reflection, so a rename in these classes breaks this
		// line only when it runs.
		for (Class<?> single : new Class<?>[] {FvodController.class, UserController.class}) setStaticField(single, "instance", null);
		for (Class<?> single : new Class<?>[] {Database.class, DownloadHelper.class, PurchaseActivator.class}) setStaticField(single, "sInstance", null);
		// Unlike the others, this holder gets a new object instead of null; callConstructor builds
		// it through reflection.
		setStaticField(DownloadStatusesHolder.class, "sInstance", callConstructor(DownloadStatusesHolder.class));
		BaseUtils.isTablet = -1;
		setStaticField(UiHelper.class, "isConfigRead", false);
		// Registered before super.onCreate, so any activity the start opens is already tracked.
		registerActivityLifecycleCallbacks(this);
		// Threads alive before the start are left out, so only threads that super.onCreate creates
		// are joined at the end.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		super.onCreate();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only HandlerThreads are kept, because quitSafely exists only on them; other threads
			// the start makes are not ended.
			if (thread instanceof HandlerThread && !before.contains(thread)) mWorkers.add((HandlerThread) thread);
		}
	}

	/** Robolectric's end of the test. */
	@Override
	public void onTerminate() {
		Instrumentation system = ShadowInstrumentation.getInstrumentation();
		// The entries are copied because callActivityOnDestroy calls onActivityDestroyed, which
		// removes from mOpen while the loop runs.
		for (Map.Entry<Activity, Integer> open : new LinkedHashMap<Activity, Integer>(mOpen).entrySet()) {
			// Each activity is walked down from its own level. For example, level 2 (started) gets
			// only stop and destroy, and level 1 gets destroy alone.
			if (open.getValue() == 3) system.callActivityOnPause(open.getKey());
			if (open.getValue() >= 2) system.callActivityOnStop(open.getKey());
			system.callActivityOnDestroy(open.getKey());
		}
		for (HandlerThread worker : mWorkers) {
			// quitSafely ends the looper once its messages already due have run. Messages posted
			// for later are dropped.
			worker.quitSafely();
			try {
				// The wait is capped at 2 s per thread, so a stuck worker delays the end but
				// cannot hang it.
				worker.join(2000); // a request still running ends; nothing of it reaches the next test
			} catch (InterruptedException e) {
				// The interrupt flag is restored, and the other workers are still asked to quit.
				Thread.currentThread().interrupt();
			}
		}
		// The app's own termination runs last, after its activities and workers are down.
		super.onTerminate();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle state) {
		mOpen.put(activity, 1);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		mOpen.put(activity, 2);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		mOpen.put(activity, 3);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Pausing drops a resumed activity back to started, keeping the levels in step with the
		// real lifecycle.
		mOpen.put(activity, 2);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		mOpen.put(activity, 1);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle state) {}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// A destroyed activity is removed, so onTerminate never closes it a second time.
		mOpen.remove(activity);
	}
}
