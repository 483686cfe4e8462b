/*
 * Robolectric test of the launch sequence. After create the start screen is visible; it is hidden
 * once STARTSCREEN_SHOW_TIME of main-looper time has passed, and then the user-guide dialog shows
 * with its pager and page dots. guides() counts user-guide dialogs among all shown dialogs, so
 * later launches can be checked for whether the guide appears again. showOnce() clears the static
 * BuildConfiguration.alwaysShowUserGuide after the test so it does not leak into other tests.
 */
package ru.valvonex.kids.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.valvonex.Run;
import ru.valvonex.child.R;
import ru.valvonex.framework.widget.PagedView;
import ru.valvonex.kids.utils.BuildConfiguration;
import ru.valvonex.kids.view.widget.StartScreenContoller;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserGuideTest {

	@After
	public void showOnce() {
		BuildConfiguration.alwaysShowUserGuide = false;
	}

	/** A launch shows the start screen, then the guide: three pages and their dots, a tap turns the page; once, or always where the build says so. */
	@Test
	public void startScreenThenTheGuideOnce() {
		StubServer.start();
		// Only create() runs at first, so the start screen can be checked before the rest of the
		// lifecycle is driven by hand.
		ActivityController<MainActivity> launch = Robolectric.buildActivity(MainActivity.class).create();
		View startScreen = launch.get().findViewById(R.id.startscreen);
		assertEquals(View.VISIBLE, startScreen.getVisibility());
		launch.start().postCreate(null).resume().visible();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StartScreenContoller.STARTSCREEN_SHOW_TIME));
		assertEquals(View.GONE, startScreen.getVisibility());

		DialogFragmentUserGuide guide = (DialogFragmentUserGuide) ShadowDialog.getLatestDialog();
		assertTrue(guide.isShowing());
		PagedView pages = (PagedView) guide.findViewById(R.id.paged_tutorial);
		ViewGroup dots = (ViewGroup) guide.findViewById(R.id.page_indicator);
		assertEquals(3, pages.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		assertTrue(dots.getChildAt(0).isSelected());
		// A tap on the background turns to page 1 and moves the selection from dot 0 to dot 1.
		guide.findViewById(R.id.user_guid_background).performClick();
		assertEquals(1, pages.getCurrentItem());
		assertTrue(dots.getChildAt(1).isSelected() && !dots.getChildAt(0).isSelected());
		assertTrue(Run.texts(pages.getChildAt(1)).contains("Добавляй в избранное"));

		// A second launch leaves the count at 1. With alwaysShowUserGuide set, a third launch
		// shows the guide again, making 2.
		assertEquals(1, guides());
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(1, guides());
		BuildConfiguration.alwaysShowUserGuide = true;
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(2, guides());
	}

	private static int guides() {
		int count = 0;
		for (Object dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof DialogFragmentUserGuide) count++;
		}
		return count;
	}
}
