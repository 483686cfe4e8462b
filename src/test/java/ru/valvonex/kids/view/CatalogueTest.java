/*
 * Runs MainActivity against StubServer and checks the catalogue by walking the real view tree.
 * posters() gathers every shown AsyncPoster and text() finds the first shown TextView with a given
 * text, both through collect. Taps are made as zero-length swipes at a view's centre, followed by
 * main-looper time so the app can tell a single tap from a double one. Every test calls start
 * first, which resets the server and MainActivity.lastTouch and waits for the popular tab's four
 * posters. shown waits for a fragment type in R.id.base_fragment, and back and tapPromo build on
 * these helpers.
 */
package ru.valvonex.kids.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import ru.valvonex.Run;
import ru.valvonex.child.R;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.kids.media.VideoPlayerActivity;
import ru.valvonex.kids.model.MainCatalogInfoListener.MainCatalogInfo;
import ru.valvonex.kids.model.database.Database;
import ru.valvonex.kids.view.foldingview.ListFoldView;
import ru.valvonex.kids.view.widget.spec.AsyncPoster;
import stubserver.StubServer;

/** The kids catalogue from MainActivity: its tabs, the promo carousel, collections, serials and the favourite double tap. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
	/**
	 * Host of the catalogue API whose hit counts the tests read.
	 */
	private static final String API = "www.video.example";
	/**
	 * Robolectric qualifiers for a landscape screen of smallest width 720dp; tests annotated with
	 * it get the tablet layout.
	 */
	private static final String TABLET = "sw720dp-w1280dp-h800dp-land";

	/**
	 * Kept so a test can pause and resume the activity, as on returning from the player.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private View screen;

	@Test
	public void tabsShowPopularAllPagedOnScrollCollectionsAndOfflineRows() {
		start();
		activity.findViewById(R.id.tab_selections).performClick();
		// The collections tab counts as loaded once two of its titles are shown.
		assertTrue(Run.until(() -> Run.texts(screen).contains("Сказки") && Run.texts(screen).contains("Сериалы"), 10000));
		activity.findViewById(R.id.tab_all).performClick();
		assertTrue(Run.until(() -> posters().size() >= 3, 10000));
		// Moving the list to its last row is what makes the fragment ask for the next page.
		ListView list = shown(MainCatalogFragment.class).mListView;
		list.setSelection(list.getCount() - 1);
		// the seven free contents, then the next page asked for on scrolling to the end, and its empty answer taken in
		assertTrue(Run.until(() -> posters().size() == 7 && StubServer.hits(API, "/mobileapi/catalogue/popular/v3/") == 2
				&& !ReflectionHelpers.<MainCatalogInfo>getField(shown(MainCatalogFragment.class), "mainCatalogInfo").canLoadElse(), 10000));
		// back from the player the tab is loaded again from its first page
		controller.pause().resume();
		assertTrue(Run.until(() -> StubServer.hits(API, "/mobileapi/catalogue/popular/v3/") >= 3 && posters().size() >= 3, 10000));

		// With no active network the popular tab shows its offline placeholder row instead of
		// server content.
		ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);
		activity.findViewById(R.id.tab_popular).performClick();
		Run.idle(500);
		// one row of placeholders without download buttons
		assertEquals(3, posters().size());
		assertFalse(Run.texts(screen).contains("Скачать"));
	}

	@Test
	@Config(qualifiers = TABLET)
	public void promoCarouselAdvancesEveryFiveSecondsSendsItsPixelsAndOpensWhatItsTypeNames() {
		start();
		ListFoldView promos = Run.find(screen, ListFoldView.class);
		int first = promos.getCurrentPosition();
		assertTrue(Run.frames(screen, 5500, () -> promos.getCurrentPosition() != first));
		int second = promos.getCurrentPosition();
		long since = SystemClock.uptimeMillis();
		assertTrue(Run.frames(screen, 5700, () -> promos.getCurrentPosition() != second));
		assertTrue(SystemClock.uptimeMillis() - since > 4500);
		// Promo ids in carousel order; the show pixel of whichever promo is current must have been
		// requested.
		String[] ids = {"101", "5201", "5202", "5203"};
		assertTrue(Run.until(() -> StubServer.hits("special.videoservice.example", "/pixel/promo/" + ids[promos.getCurrentPosition()] + "/show") > 0, 5000));

		// a video plays; a compilation, a collection and the favourites action open their screens
		tapPromo(0);
		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(101, player.getIntExtra(VideoPlayerActivity.EXTRA_CONTENT_ID, 0));
		// The default of true makes the check fail if the extra is missing, not only if it is
		// true.
		assertFalse(player.getBooleanExtra(VideoPlayerActivity.EXTRA_COMPILATION, true));
		tapPromo(1);
		// The second promo opens the serial screen for compilation 201 and sends its click pixel.
		assertEquals(201, ((ShortContentInfo) shown(FragmentSerial.class).getArguments().getParcelable("key_serial_content_info")).id);
		assertTrue(Run.until(() -> StubServer.hits("special.videoservice.example", "/pixel/promo/5201/click") > 0, 5000));
		// back waits for the four posters again, so the next tapPromo finds the carousel.
		back();
		tapPromo(2);
		assertEquals(1201, shown(FragmentSelection.class).getArguments().getInt("selection_id"));
		back();
		tapPromo(3);
		shown(MainFavoritesFragment.class);
	}

	@Test
	public void collectionShowsItsTitleAndPostersAndAPosterPlays() {
		start();
		activity.findViewById(R.id.tab_selections).performClick();
		assertTrue(Run.until(() -> text("Сказки") != null, 10000));
		tap(text("Сказки"));
		// of 101, 102 and 106 the free two
		assertTrue(Run.until(() -> posters().size() == 2, 10000));
		assertTrue(Run.texts(screen).contains("Сказки"));
		tap(posters().get(0));
		// The first of the two free posters is content 101, which the player intent carries.
		assertEquals(101, shadowOf(activity).getNextStartedActivity().getIntExtra(VideoPlayerActivity.EXTRA_CONTENT_ID, 0));
	}

	@Test
	public void serialShowsItsSeasonsAndAnEpisodeOpensThePlayerAtIt() {
		start();
		// opened from the promo, whose compilation has no seasons count of its own
		tapPromo(1);
		assertTrue(Run.until(() -> text("Капелька и радуга") != null && text("2 сезон") != null, 10000));
		// the phone's bar shows each season's name whole
		Rect seen = new Rect();
		for (String season : new String[] {"1 сезон", "2 сезон"}) {
			// A visible rect as wide as the view means no part of the season label is clipped.
			assertTrue(season, text(season).getGlobalVisibleRect(seen) && seen.width() == text(season).getWidth());
		}
		tap(text("2 сезон"));
		// Choosing season 2 replaces season 1's episodes in the list.
		assertTrue(Run.until(() -> text("Капелька весной") != null && text("Капелька и радуга") == null, 10000));
		shown(FragmentSerial.class).mListView.setSelection(1);
		Run.idle(300);
		tap(text("Капелька весной"));
		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(201, player.getIntExtra(VideoPlayerActivity.EXTRA_CONTENT_ID, 0));
		// Season 2 and episode 1 travel as extras next to the serial's id 201.
		assertEquals(2, player.getIntExtra(VideoPlayerActivity.EXTRA_SEASON, 0));
		assertEquals(1, player.getIntExtra(VideoPlayerActivity.EXTRA_EPISODE, 0));
	}

	@Test
	@Config(qualifiers = TABLET)
	public void serialWithoutSeasonsShowsPagesOfFortyPagedInOnScrollAndCountsEpisodesFromTheFirst() {
		start();
		activity.findViewById(R.id.tab_all).performClick();
		assertTrue(Run.until(() -> posters().size() == 7, 10000));
		tap(posters().get(6));
		// 41 episodes are split into page buttons "1 - 40" and "41 - 41", pages of forty.
		assertTrue(Run.until(() -> text("1 - 40") != null && text("Нотка 1") != null, 10000));
		tap(text("41 - 41"));
		assertTrue(Run.until(() -> text("Нотка 41") != null && text("Нотка 1") == null, 10000));
		tap(text("Нотка 41"));
		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(203, player.getIntExtra(VideoPlayerActivity.EXTRA_CONTENT_ID, 0));
		// The forty-first episode is sent as 40, so the extra is a zero-based index counted from
		// the first episode.
		assertEquals(40, player.getIntExtra(VideoPlayerActivity.EXTRA_EPISODE, 0));
	}

	@Test
	@Config(qualifiers = TABLET)
	public void doubleTapAddsAndRemovesFavouritesOnTheServerThenLocallyUpToThreeWithoutSubscription() {
		start();
		// Ids of the first three popular posters in drawing order. 201 is a compilation, so the
		// adds split into two video calls and one compilation call.
		int[] ids = {201, 101, 105};
		for (int i = 0; i < 3; i++) {
			doubleTap(posters().get(i));
			int id = ids[i];
			assertTrue(Run.until(() -> Database.getInstance().getFavoriteById(id) != null, 10000));
		}
		assertEquals(2, StubServer.hits(API, "/mobileapi/video/favourite/v2/add"));
		assertEquals(1, StubServer.hits(API, "/mobileapi/compilation/favourite/v2/add"));
		// Without a subscription the fourth favourite is refused with DialogNoSubscription, and
		// 103 never reaches the local table.
		doubleTap(posters().get(3));
		assertTrue(Run.until(() -> ShadowDialog.getLatestDialog() instanceof DialogNoSubscription, 10000));
		assertNull(Database.getInstance().getFavoriteById(103));
		ShadowDialog.getLatestDialog().dismiss();

		// Double tapping a poster that is already a favourite removes it, again through the server
		// before the local table.
		doubleTap(posters().get(1));
		assertTrue(Run.until(() -> Database.getInstance().getFavoriteById(101) == null, 10000));
		assertEquals(1, StubServer.hits(API, "/mobileapi/video/favourite/v2/delete"));
		// the server refusing, the local table stays as it was
		StubServer.fail(API, "/mobileapi/video/favourite/");
		doubleTap(posters().get(1));
		Run.idle(1000);
		assertNull(Database.getInstance().getFavoriteById(101));
	}

	/** Starts MainActivity on a fresh stand-in and waits for the four posters of the popular tab. */
	private void start() {
		StubServer.start();
		StubServer.reset();
		MainActivity.lastTouch = 0; // a touch of an earlier test would hold the carousel
		// setup() takes the activity through create, start and resume before the test touches it.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		screen = activity.getWindow().getDecorView();
		assertTrue(Run.until(() -> posters().size() == 4, 10000));
	}

	/**
	 * Waits for the catalogue's four posters, so callers continue on the main screen.
	 */
	private void back() {
		activity.onBackPressed();
		assertTrue(Run.until(() -> posters().size() == 4, 10000));
	}

	/**
	 * Sets the carousel to position directly instead of waiting for it to get there, then taps the
	 * carousel's centre.
	 */
	private void tapPromo(int position) {
		ListFoldView promos = Run.find(screen, ListFoldView.class);
		promos.setCurrentPosition(position);
		tap(promos);
	}

	/**
	 * Waits up to ten seconds for the base fragment slot to hold an instance of type and fails the
	 * test otherwise, so it never returns null.
	 */
	private <T> T shown(Class<T> type) {
		assertTrue(Run.until(() -> type.isInstance(activity.getFragmentHelper().findById(R.id.base_fragment)), 10000));
		return type.cast(activity.getFragmentHelper().findById(R.id.base_fragment));
	}

	/** A finger on the middle of view, then the time a single tap needs to be told from a double one. */
	private void tap(View view) {
		touch(view);
		// 400 ms on the main looper plus 300 ms of Run.idle let the single-tap delay pass before
		// the caller checks the result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		Run.idle(300);
	}

	/**
	 * The second touch comes 100 ms after the first, inside the double-tap window, then a second
	 * of looper time lets what the double tap started run.
	 */
	private void doubleTap(View view) {
		touch(view);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		touch(view);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	/**
	 * A swipe from and to the same point acts as a tap at the view's centre in window coordinates.
	 * For example, a view 200 pixels wide at x 40 is touched at x 140.
	 */
	private void touch(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		Run.swipe(screen, x, y, x, y);
	}

	private List<View> posters() {
		List<View> found = new ArrayList<View>();
		collect(screen, found, null);
		return found;
	}

	/**
	 * Returns the first match in drawing order, or null, so callers can wait for a text to appear
	 * or to vanish.
	 */
	private View text(String text) {
		List<View> found = new ArrayList<View>();
		collect(screen, found, text);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The shown posters (text null) or texts under view, in drawing order. */
	private static void collect(View view, List<View> found, String text) {
		// A view that is not shown is skipped with its whole subtree, so hidden pages and tabs
		// don't count.
		if (!view.isShown()) return;
		// With text null only AsyncPoster views match; otherwise only a TextView whose text equals
		// text exactly.
		if (text == null ? view instanceof AsyncPoster : view instanceof TextView && text.equals(((TextView) view).getText().toString())) found.add(view);
		// Recurses into children in index order; the loop condition doubles as the ViewGroup
		// check, so leaf views stop here.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found, text);
	}
}
