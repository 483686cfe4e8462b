/*
 * Starts MainActivity against StubServer and waits until GAHelper's private static tracker field
 * is set, reading it by reflection, then checks the tracker's tracking id. The helper get turns
 * the checked IllegalAccessException into an AssertionError, so it can be called inside
 * Run.until's lambda.
 */
package ru.valvonex.kids.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.valvonex.Run;
import ru.valvonex.framework.model.GAHelper;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppVersionTest {

	/** The app-version request at start sets up Google Analytics with the ga_id the server returns (stubs/data/kids.json). */
	@Test
	public void startSetsUpAnalyticsWithTheServersId() throws Exception {
		StubServer.start();
		Robolectric.buildActivity(MainActivity.class).setup();
		Field tracker = GAHelper.class.getDeclaredField("tracker");
		tracker.setAccessible(true);
		assertTrue(Run.until(() -> get(tracker) != null, 10000));
		// The "&tid" parameter holds the tracking id the tracker was created with.
		assertEquals("UA-00000000-1", get(tracker).get("&tid"));
	}

	private static Tracker get(Field tracker) {
		try {
			return (Tracker) tracker.get(null);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}
}
