/*
 * Checks favourites across the server, the local Database and the screens. Each test first
 * registers the device user through presenter messages on a reset server and puts the given
 * favourites on the server with that session. It then starts MainActivity and waits until the
 * local favourites table matches the server. The steps then go through the menu, taps timed on the
 * main looper's clock, presenter subscriptions and the player activities. The paid flag and the
 * current user are reset after each test.
 */
package ru.valvonex.kids.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hippoapp.asyncmvp.core.Presenter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import ru.valvonex.Run;
import ru.valvonex.child.R;
import ru.valvonex.framework.model.BaseRequester;
import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.LoginPasswordContainer;
import ru.valvonex.framework.widget.HorizontalListView;
import ru.valvonex.kids.media.FavoritesPlayerActivity;
import ru.valvonex.kids.media.VideoPlayerActivity;
import ru.valvonex.kids.model.Requester;
import ru.valvonex.kids.model.database.Database;
import ru.valvonex.kids.model.fvod.FvodController;
import ru.valvonex.kids.view.MainActivity;
import ru.valvonex.kids.view.widget.spec.AsyncPoster;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	/**
	 * Tests annotated with this run as a landscape 1280×800 tablet, which gives the tablet menu
	 * and grid.
	 */
	private static final String TABLET = "sw720dp-w1280dp-h800dp-land";

	/**
	 * Set by device, and used by add and server to act as that user.
	 */
	private String session;

	@After
	public void unpaidDeviceOnly() {
		StubServer.setPaid(false);
		// Resets the user kept in the Database, so the next test registers a new device user.
		UserController.getInstance().resetCurrentUser(Database.getInstance());
	}

	/** MainActivity's start and a login (6206) each replace the local table by the user's favourites on the server. */
	@Test
	public void theServersFavouritesFillTheLocalTableAtStartAndAfterALogin() throws Exception {
		device(101);
		start(null);
		assertTrue(Run.until(() -> local().equals(set(101)), 10000));

		// The login request gives the account's session, and 202 is added for that account before
		// the app logs in, so the table can only become {202} through the login's sync.
		add(BaseRequester.requestLogin("masha@example.com", "masha2014").session, 202);
		Presenter.getInst().sendModelMessage(6208, LoginPasswordContainer.createLoginPassword("masha@example.com", "masha2014"));
		assertTrue(Run.until(() -> local().equals(set(202)), 10000));
	}

	/** A sync (1036, as the start and a login send it) whose favourites request fails keeps the local table as it was. */
	@Test
	public void aFailedSyncKeepsTheLocalFavourites() throws Exception {
		device(101);
		start(null);
		StubServer.fail("www.video.example", "/mobileapi/user/favourites/");
		// The count is taken after the failure is set, so the wait sees the failing request of
		// this sync.
		int asked = StubServer.hits("www.video.example", "/mobileapi/user/favourites/");
		Presenter.getInst().sendModelMessage(1036);
		assertTrue(Run.until(() -> StubServer.hits("www.video.example", "/mobileapi/user/favourites/") > asked, 10000));
		// The extra second lets any late handling of the failed answer run before the table is
		// checked.
		Run.idle(1000);
		assertEquals(set(101), local());
	}

	/** Without a subscription: the empty row, then the block with three posters, whose purchase fails and whose bear opens the promo. */
	@Test
	@Config(qualifiers = TABLET)
	public void withoutSubscriptionTheScreenShowsTheEmptyRowThenTheBlockOfThree() throws Exception {
		// No favourites, so the screen must first show the empty message.
		device();
		MainActivity activity = start(null);
		View screen = activity.getWindow().getDecorView();
		menu(activity);
		assertTrue(Run.until(() -> Run.texts(screen).contains(activity.getString(R.string.favorites_message_empty)), 10000));

		// The three adds are made on the server with the test's session, and the menu is opened
		// again to reload them.
		add(session, 101, 102, 201);
		menu(activity);
		assertTrue(Run.until(() -> Run.texts(screen).contains("В избранном 3 мультфильма из 3.#С подпиской можно добавить больше."), 10000));
		assertEquals(3, views(screen, R.id.image).size());
		// The log is cleared so that the first Billing entry is the one from this purchase.
		ShadowLog.clear();
		click(screen, R.id.ok);
		assertTrue(ShadowLog.getLogsForTag("Billing").get(0).msg.contains("Purchase failed: Store: not paid"));
		// The bear leads to the promo, recognised by its first title.
		click(screen, R.id.bear);
		assertTrue(Run.until(() -> Run.texts(screen).contains(activity.getString(R.string.promo_subscription_title_1)), 10000));
	}

	/** With a subscription: every favourite in the grid, in pages of 20, each asked for when the list's end shows. */
	@Test
	@Config(qualifiers = TABLET)
	public void aSubscriberSeesEveryFavouriteInTheGridPageByPage() throws Exception {
		// 21 favourites: more than a 20-item page.
		device(601, 602, 603, 604, 605, 606, 607, 608, 609, 610, 611, 612, 613, 614, 101, 102, 103, 105, 106, 201, 202);
		StubServer.setPaid(true);
		MainActivity activity = start(true);
		menu(activity);
		ListView list = (ListView) views(activity.getWindow().getDecorView(), R.id.list_view).get(0);
		// the indent, then rows of five posters: four rows for the first page, five with the second
		assertTrue(Run.until(() -> {
			// Each check scrolls to the last row, so the list's end shows and asks for the next
			// page. With an indent row and five posters a row, 20 give 1 + 4 = 5 rows, and 21 give
			// 1 + 5 = 6.
			list.setSelection(list.getCount() - 1);
			return list.getCount() == 6;
		}, 10000));
		// After a pause the count must still be 6, so the second page was not added twice.
		Run.idle(500);
		assertEquals(6, list.getCount());
	}

	/** An episode's double tap in the serial screen and the player's button add and remove it; without a subscription only three may be kept. */
	@Test
	public void serialScreenAndPlayerAddAndRemoveFavouritesUpToTheLimit() throws Exception {
		device(101, 102, 105);
		MainActivity activity = start(false);
		View screen = activity.getWindow().getDecorView();
		// Both the sync and the catalogue's four posters are awaited before tapping.
		assertTrue(Run.until(() -> local().equals(set(101, 102, 105)) && posters(screen).size() == 4, 10000));
		tap(screen, posters(screen).get(0), 1); // the popular tab's first poster, the serial Приключения Капельки
		assertTrue(Run.until(() -> views(screen, R.id.poster).size() > 1, 10000));

		View episode = views(screen, R.id.poster).get(0);
		// Without a subscription, a fourth favourite is refused with the no-subscription dialog,
		// and the server keeps its three.
		tap(screen, episode, 2);
		assertTrue(Run.until(() -> ShadowDialog.getLatestDialog() != null
				&& Run.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(activity.getString(R.string.dialog_no_subscription_text)), 10000));
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals(set(101, 102, 105), server());

		StubServer.setPaid(true);
		// The subscription state is asked again, so the server's new paid flag takes effect
		// without a restart.
		FvodController.getInstance().requestUpdate();
		assertTrue(Run.until(() -> FvodController.getInstance().isFvodActive(), 10000));
		// The same episode's double tap now adds 211 to the local table.
		tap(screen, episode, 2);
		assertTrue(Run.until(() -> local().contains(211), 10000));
		assertEquals(set(101, 102, 105, 201), server()); // the server lists an episode as its serial

		// A single tap opens the episode in the player, whose like button shows it as a favourite.
		tap(screen, episode, 1);
		VideoPlayerActivity player = player(VideoPlayerActivity.class);
		View like = player.findViewById(R.id.btn_like);
		assertTrue(Run.until(like::isSelected, 10000));
		like.performClick();
		assertTrue(Run.until(() -> !like.isSelected() && !local().contains(211), 10000));
		assertEquals(set(101, 102, 105), server());
	}

	/**
	 * A favourite serial lists only its favourite episodes; one opens in the favourites player (its episode
	 * counted within its season), which plays the next favourite episode, then the first of the other favourites.
	 */
	@Test
	public void aFavouriteSerialOpensItsFavouriteEpisodesInTheFavouritesPlayer() throws Exception {
		device(101, 212, 214, 215);
		MainActivity activity = start(false);
		View screen = activity.getWindow().getDecorView();
		menu(activity);
		assertTrue(Run.until(() -> views(screen, R.id.image).size() == 3, 10000));
		final List<String> episodes = new ArrayList<String>();
		// The subscription starts before the tap, so the 1031 answer is not missed. Each 1031
		// message replaces the titles, so the latest list is the one compared.
		Presenter.getInst().subscribe(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 1031) {
					episodes.clear();
					for (Video video : (List<Video>) msg.obj) episodes.add(video.title);
				}
				return false;
			}
		});
		tap(screen, views(screen, R.id.image).get(1), 1);
		assertTrue(Run.until(() -> episodes.equals(Arrays.asList("Капелька в облаке", "Капелька и снег", "Капелька весной")), 10000));
		assertTrue(Run.until(() -> Run.texts(screen).contains("Капелька и снег"), 10000));

		// The second listed episode, the season's first, opens in the favourites player.
		tap(screen, views(screen, R.id.poster).get(1), 1);
		FavoritesPlayerActivity player = player(FavoritesPlayerActivity.class);
		TextView subtitle = (TextView) player.findViewById(R.id.subtitle);
		assertTrue(Run.until(() -> subtitle.getText().toString().equals("Сезон 2, серия 1"), 10000));
		HorizontalListView related = Run.find(player.getWindow().getDecorView(), HorizontalListView.class);
		// The related row puts the other favourite first and then the serial itself.
		assertEquals("Ёжик и облако", ((ShortContentInfo) related.getAdapter().getItem(0)).title);
		assertEquals("Приключения Капельки", ((ShortContentInfo) related.getAdapter().getItem(1)).title);

		// the local table knows the serial, not the episode: the button first adds it, which the serial screen behind
		// marks (1027), then removes it
		View like = player.findViewById(R.id.btn_like);
		like.performClick();
		assertTrue(Run.until(() -> local().contains(214), 10000));
		like.performClick();
		assertTrue(Run.until(() -> !like.isSelected() && !local().contains(214), 10000));

		// Finishing moves on to the next favourite episode of the same serial.
		player.onFinish();
		assertTrue(Run.until(() -> subtitle.getText().toString().equals("Сезон 2, серия 2"), 10000));
		// After the last favourite episode, finishing starts the player for favourite 101 and
		// closes this player.
		player.onFinish();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(101, next.getIntExtra(VideoPlayerActivity.EXTRA_CONTENT_ID, 0));
		assertTrue(player.isFinishing());
	}

	/** The favourites player ends after the only favourite rather than playing it again. */
	@Test
	public void theFavouritesPlayerEndsAfterTheOnlyFavourite() throws Exception {
		device(101);
		MainActivity activity = start(false);
		View screen = activity.getWindow().getDecorView();
		menu(activity);
		// With one favourite, the screen shows the fewer-than-three message.
		assertTrue(Run.until(() -> Run.texts(screen).contains(activity.getString(R.string.favorites_message_less_than_3_items)), 10000));
		tap(screen, views(screen, R.id.image).get(0), 1);
		FavoritesPlayerActivity player = player(FavoritesPlayerActivity.class);
		assertTrue(Run.until(player.findViewById(R.id.btn_like)::isSelected, 10000));
		player.onFinish();
		assertTrue(player.isFinishing());
		// No next activity starts, so the single favourite is not played again.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** A favourite serial with more than a page of favourite episodes lists each once (pages are inclusive windows). */
	@Test
	public void aFavouriteSerialListsEachOfItsManyEpisodesOnce() throws Exception {
		// Only serial 209, which has more than a page of favourite episodes.
		device(209);
		MainActivity activity = start(false);
		View screen = activity.getWindow().getDecorView();
		menu(activity);
		assertTrue(Run.until(() -> views(screen, R.id.image).size() == 3, 10000));
		tap(screen, views(screen, R.id.image).get(0), 1);
		final List<Integer> listed = new ArrayList<Integer>();
		// The sizes of all 1031 lists are recorded, so one of 21 shows that the pages were merged
		// without overlap.
		Presenter.getInst().subscribe(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 1031) listed.add(((List<?>) msg.obj).size());
				return false;
			}
		});
		ListView list = (ListView) views(screen, R.id.list_view).get(0);
		assertTrue(Run.until(() -> list.getCount() == 21 && listed.contains(21), 10000));
		// After a pause the count must still be 21, so no page is appended twice.
		Run.idle(500);
		assertEquals(21, list.getCount());
	}

	/** Registers the device's user (6201, as the start does) with these favourites kept on the server. */
	private void device(int... favourites) throws Exception {
		StubServer.start();
		StubServer.reset();
		final List<Integer> views = new ArrayList<Integer>();
		// The callback collects the what of every message the presenter passes on, and returns
		// false so other handlers still get them.
		Presenter.getInst().subscribe(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				views.add(msg.what);
				return false;
			}
		});
		Presenter.getInst().sendModelMessage(6201);
		// Message 6306 is waited for before the user's session is read.
		assertTrue(Run.until(() -> views.contains(6306), 10000));
		session = UserController.getInstance().getExistUser().session;
		add(session, favourites);
	}

	private static void add(String session, int... ids) throws Exception {
		for (int id : ids) {
			ShortContentInfo info = new ShortContentInfo();
			info.id = id;
			// 201, 202 and 209 are added as non-videos, and every other id as a video. An add the
			// server refuses fails the test.
			info.isVideo = !Arrays.asList(201, 202, 209).contains(id);
			assertTrue(Requester.addToFavorites(info, info.isVideo, session));
		}
	}

	/** Starts MainActivity and waits for its sync and, unless null, the subscription state. */
	private MainActivity start(Boolean paid) throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The server's list is read after the activity is built, but it does not change during the
		// wait.
		Set<Integer> server = server();
		assertTrue(Run.until(() -> local().equals(server), 10000));
		// Null skips the paid check for tests that set no paid state.
		if (paid != null) assertTrue(Run.until(() -> FvodController.getInstance().isFvodActive() == paid, 10000));
		return activity;
	}

	/** Opens the favourites from the menu: the tablet's list, or the phone's drawer. */
	private static void menu(MainActivity activity) {
		boolean tablet = BaseUtils.isTablet();
		ListView menu = Run.find(activity.findViewById(tablet ? R.id.list_view_menu : R.id.main_menu), ListView.class);
		// The favourites item is position 2 in the tablet's menu and 3 in the phone's drawer.
		menu.performItemClick(null, tablet ? 2 : 3, 0);
		// The main looper clock is moved on so the fragment switch runs.
		later(300);
	}

	private static <T extends VideoPlayerActivity> T player(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The class of the started activity is checked before building, so a wrong player fails
		// here.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private Set<Integer> server() throws Exception {
		Set<Integer> ids = new TreeSet<Integer>();
		// Positions 0 to 99 are asked for, which covers every favourite these tests make.
		for (ShortContentInfo info : Requester.getFavorites(session, 0, 99)) ids.add(info.id);
		return ids;
	}

	private static Set<Integer> local() {
		Set<Integer> ids = new TreeSet<Integer>();
		for (ShortContentInfo info : Database.getInstance().getFavorites()) ids.add(info.id);
		return ids;
	}

	private static Set<Integer> set(Integer... ids) {
		return new TreeSet<Integer>(Arrays.asList(ids));
	}

	/** Taps the middle of view once or twice, then lets the single tap's wait pass. */
	private static void tap(View root, View view, int times) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		for (int i = 0; i < times; i++) {
			// The swipe is sent to the root at the view's centre in window coordinates, so it
			// passes through the view hierarchy as a real touch would.
			Run.swipe(root, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
			// Taps 100 ms apart fall inside the double-tap window.
			later(100);
		}
		// The last 400 ms lets the single-tap wait pass, so a single tap is acted on.
		later(400);
	}

	private static void click(View root, int id) {
		views(root, id).get(0).performClick();
		later(100);
	}

	private static void later(long millis) {
		// Only the main looper's virtual clock moves; tasks due within the time run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static List<View> posters(View root) {
		List<View> found = new ArrayList<View>();
		// NO_ID - 1 is -2, which matches no id the app sets. views treats it as any id, and the
		// posters are then picked by type.
		for (View view : views(root, View.NO_ID - 1)) {
			if (view instanceof AsyncPoster) found.add(view);
		}
		return found;
	}

	/** The shown views under root with this id (any id for NO_ID - 1), in drawing order. */
	private static List<View> views(View root, int id) {
		List<View> found = new ArrayList<View>();
		collect(root, id, found);
		return found;
	}

	private static void collect(View view, int id, List<View> found) {
		// Unlike Kids.views, the walk stops at a view that is not shown and skips its whole
		// subtree.
		if (!view.isShown()) return;
		if (id == View.NO_ID - 1 || view.getId() == id) found.add(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
	}
}
