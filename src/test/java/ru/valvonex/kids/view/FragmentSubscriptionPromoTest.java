/*
 * Checks every route into the subscription promo screen, each recognised by assertPromo waiting
 * for the price line. Kids.start gives a running MainActivity. The tests open settings, fill
 * favourites, switch fragments with showFragTwo and tap bear images in dialogs and blocks. Routes
 * that leave MainActivity, through a started activity or a player's result, are completed by
 * passing the captured intent to onNewIntent or receiveResult, or by building the started
 * activity.
 */
package ru.valvonex.kids.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.valvonex.Run;
import ru.valvonex.child.R;
import ru.valvonex.kids.Kids;
import ru.valvonex.kids.media.VideoPlayerActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentSubscriptionPromoTest {

	/** Settings' last item opens the promo: three lines, the first and the last with the server's price and a buy button. */
	@Test
	public void settingsOpenThePromoWithTheServersPrice() throws Exception {
		MainActivity activity = Kids.start();
		View screen = activity.getWindow().getDecorView();
		activity.showFragTwo(null, MainActivity.FRAGMENT_MAIN_SETTINGS);
		ListView settings = (ListView) Kids.first(screen, R.id.list_view);
		// Clicks the last settings row by position.
		settings.performItemClick(null, settings.getCount() - 1, 0);
		assertPromo(screen);
		List<String> texts = Run.texts(screen);
		assertTrue(texts.containsAll(Arrays.asList("Без рекламы", "Скачивание", "Избранное")));
		// The price and the buy button each appear twice, on the first and the last line.
		assertEquals(2, Collections.frequency(texts, "Всего 149 руб. в месяц"));
		assertEquals(2, Collections.frequency(texts, "Оформить подписку"));
	}

	/** The bears of the full favourites' dialog, the favourites block, the downloads overlay and the download dialog, and the promo link. */
	@Test
	public void everyBearAndTheLinkOpenThePromo() throws Exception {
		MainActivity activity = Kids.start();
		View screen = activity.getWindow().getDecorView();
		Kids.fillFavourites(screen);
		// With favourites filled, double tapping the fourth image brings the full-favourites
		// dialog whose bear is then tapped.
		Kids.doubleTap(Kids.views(screen, R.id.image).get(3));
		assertTrue(Run.until(() -> Kids.dialog() != null, 5000));
		Kids.dialog().findViewById(R.id.bear).performClick();
		assertPromo(screen);

		activity.showFragTwo(null, MainActivity.FRAGMENT_MAIN_FAVORITES);
		Kids.first(screen, R.id.bear).performClick();
		assertPromo(screen);

		activity.showFragTwo(null, MainActivity.FRAGMENT_MAIN_DOWNLOADS);
		Kids.first(screen, R.id.image).performClick();
		assertPromo(screen);

		activity.showFragTwo(null, MainActivity.FRAGMENT_MAIN_CATALOG);
		// Three download buttons mean the catalogue's rows are back after the fragment switch.
		assertTrue(Run.until(() -> Kids.views(screen, R.id.download_btn).size() == 3, 5000));
		Kids.tap(Kids.views(screen, R.id.download_btn).get(1));
		Kids.dialog().findViewById(R.id.bear).performClick();
		// The bear in the download dialog starts an activity; its intent is handed to onNewIntent
		// so MainActivity handles it.
		activity.onNewIntent(shadowOf(activity).getNextStartedActivity());
		assertPromo(screen);

		activity.showFragTwo(null, MainActivity.FRAGMENT_MAIN_CATALOG);
		// A promo deep link arriving while the catalogue is shown.
		activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("rukidsiviclient://promo")));
		assertPromo(screen);
	}

	/** In the player, the disable-ads dialog's bear opens the promo in the main screen, and so does the player's result from the full favourites' bear. */
	@Test
	public void thePlayersBearAndResultOpenThePromo() throws Exception {
		MainActivity activity = Kids.start();
		View screen = activity.getWindow().getDecorView();
		Kids.fillFavourites(screen);
		Kids.tap(Kids.views(screen, R.id.image).get(3));
		Intent play = shadowOf(activity).getNextStartedActivity();
		// The player is built from the intent the main screen started for the fourth image.
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
		View controls = player.getWindow().getDecorView();

		controls.findViewById(R.id.btn_disable_adv).performClick();
		Kids.dialog().findViewById(R.id.bear).performClick();
		// The disable-ads bear starts MainActivity; a new MainActivity built from that intent must
		// show the promo.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
		assertPromo(main.getWindow().getDecorView());

		// The like button is pressed only after the content request and a second of idle time.
		assertTrue(Run.until(() -> StubServer.hits("api.media-api.example", "/da.content.get") > 0, 10000));
		Run.idle(1000);
		controls.findViewById(R.id.btn_like).performClick();
		assertTrue(Run.until(() -> Kids.dialog() != null, 5000));
		Kids.dialog().findViewById(R.id.bear).performClick();
		// The full-favourites bear finishes the player instead of starting an activity; its result
		// code and intent are delivered to the first MainActivity through receiveResult.
		assertTrue(player.isFinishing());
		shadowOf(activity).receiveResult(play, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
		assertPromo(screen);
	}

	private static void assertPromo(View screen) {
		// Waits up to five seconds for the price line, the sign that the promo is on screen.
		assertTrue(Run.until(() -> Run.texts(screen).contains("Всего 149 руб. в месяц"), 5000));
	}
}
