/*
 * Tests the child program's player: preroll ads and their link, switching quality on and off
 * Wi-Fi, error dialogs, speed test retries, and going on to the next episode. Players are never
 * built directly: a tile click or showPlayer records an intent, started pops intents until one
 * targets NewPlayer, and player builds the activity from it. Media.play is the waiting step
 * throughout, and playing reads the video view's mUri by reflection to tell which file plays.
 */
package ru.valvonex.child.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import ru.valvonex.Media;
import ru.valvonex.Run;
import ru.valvonex.child.IviChildApplication;
import ru.valvonex.child.R;
import ru.valvonex.child.data.Video;
import ru.valvonex.child.ui.activities.CatalogActivity;
import ru.valvonex.child.ui.controls.ContentItem;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class NewPlayerTest {

	@Before
	public void serve() throws Exception {
		// Started, reset and served before each test, so hit counts and failures start fresh.
		StubServer.start();
		StubServer.reset();
		Media.serve();
	}

	@Test
	public void aTilePlaysItsPrerollThenItsVideoAndASerialGoesOnToTheNextEpisode() {
		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
		View screen = catalog.getWindow().getDecorView();
		// The tile is searched for again on each poll, as the rows fill in the background.
		assertTrue(Run.until(() -> tile(screen, "Ёжик и облако") != null, 10000));
		tile(screen, "Ёжик и облако").performClick();
		// player skips any start for another id until 101's player is found.
		ActivityController<NewPlayer> movieScreen = player(101);
		NewPlayer movie = movieScreen.get();
		View root = movie.getWindow().getDecorView();
		// the two prerolls of the clip's 2 s count down, then the movie plays at the saved quality (medium)
		assertTrue(Media.play(() -> Run.texts(root).contains("Реклама: 4 сек."), 3000));
		// a tap on the ad asks before it opens the advertiser's link
		movie.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 640, 400, 0));
		movie.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 640, 400, 0));
		assertTrue(Media.play(() -> "Перейти на сайт рекламодателя?".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 1000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// peek leaves the intent queued, so the next line can pop it and read its data.
		assertTrue(Media.play(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 1000));
		assertEquals("http://www.kids-video.example/adv/401", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		assertTrue(Media.play(() -> Run.texts(root).contains("Реклама: 2 сек."), 5000));
		// The end of the URI names the format file, here the low one.
		assertTrue(Media.play(() -> Run.texts(root).contains("Ёжик и облако") && playing(movie).endsWith("MP4-lo"), 5000));
		// the speed test, which runs after the preroll, reports to the logger
		assertTrue(Media.play(() -> StubServer.hits("api.logger.example", "/logger/bandwidth/speed/") > 0, 3000));
		// off Wi-Fi the dialog offers no HD; high plays the HD file
		root.findViewById(R.id.player_controls_button_quality).performClick();
		// The quality dialog is the latest dialog shown; its list is read directly.
		ListView qualities = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertTrue(Media.play(() -> Run.texts(qualities).equals(Arrays.asList("Высокое качество", "Среднее качество", "Низкое качество")), 1000));
		// Position 0 is the top row, the high quality.
		qualities.performItemClick(qualities.getChildAt(0), 0, 0);
		assertTrue(Media.play(() -> playing(movie).endsWith("MP4-HD720"), 2000));
		// The first player is torn down before the next tile click, so only one player is alive.
		movieScreen.pause().stop().destroy();

		// The catalogue is still set up, so its tiles can be clicked after the player has gone.
		tile(screen, "Приключения Капельки").performClick();
		NewPlayer episode = player(211).get();
		View episodeRoot = episode.getWindow().getDecorView();
		assertTrue(Media.play(() -> episodeRoot.findViewById(R.id.adv_skip_btn).isShown(), 3000));
		episodeRoot.findViewById(R.id.adv_skip_btn).performClick();
		assertTrue(Media.play(() -> Run.texts(episodeRoot).containsAll(Arrays.asList("Приключения Капельки", "Сезон 1, Капелька и радуга")), 3000));
		// the season strip, then the next episode at the end
		episodeRoot.findViewById(R.id.player_playlist_btn).performClick();
		assertTrue(Media.play(() -> Run.texts(episodeRoot).containsAll(Arrays.asList("Сезон 1", "Капелька и ручей", "Сезон 2", "Капелька и снег")), 2000));
		// Reaching the end starts a new player whose video is 212, the episode after 211.
		assertEquals(212, video(started(5000)).Id);
	}

	@Test
	public void onWifiEachQualityPlaysItsFile() {
		// A connected Wi-Fi network info makes the player treat the device as on Wi-Fi.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		NewPlayer player = show(101).get();
		skipAds(player);
		// the dialog offers HD and extra-high too, as content 101 has their files
		player.quality();
		ListView qualities = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertTrue(Media.play(() -> Run.texts(qualities).equals(Arrays.asList("720p", "HQ качество", "Высокое качество", "Среднее качество", "Низкое качество")), 1000));
		// each file differs from the one before, which plays at the start (medium)
		String[][] files = {{"xHigh", "MP4-HD720"}, {"high", "MP4-SHQ"}, {"hd", "MP4-HD720"}, {"medium", "MP4-hi"}, {"low", "MP4-lo"}};
		for (String[] file : files) {
			// The enum value is looked up by name, and the name is the failure message, so a
			// failure shows which quality broke.
			player.switchQuality(Quality.valueOf(file[0]));
			assertTrue(file[0], Media.play(() -> playing(player).endsWith(file[1]), 2000));
		}
	}

	@Test
	public void daErrorsAndAMissingFormatShowTheirDialogs() {
		assertEquals(Arrays.asList("Внимание", "Видео недоступно для просмотра", "OK"), dialog(show(104).get()));
		assertEquals(Arrays.asList("Внимание", "Видео недоступно в вашем регионе", "OK"), dialog(show(106).get()));
		// content 105 has only the HD file; off Wi-Fi, medium and the formats below it are missing
		NewPlayer player = show(105).get();
		skipAds(player);
		assertEquals(Arrays.asList("Внимание", "Нет подходящего формата видео", "OK"), dialog(player));
	}

	@Test
	public void aSpeedTestWhoseFilesFailEndsAfterItsFiveTries() {
		// Every request on the speed test path fails. The logger report is awaited first, so all
		// tries are over before their number is checked.
		StubServer.fail("speedtest.example", "/speedtest/");
		skipAds(show(101).get());
		assertTrue(Media.play(() -> StubServer.hits("api.logger.example", "/logger/bandwidth/speed/") > 0, 5000));
		assertEquals(5, StubServer.hits("speedtest.example", "/speedtest/"));
	}

	/** The player that showPlayer starts for a video of the catalogue. */
	private static ActivityController<NewPlayer> show(int id) {
		IviChildApplication.getInst().showPlayer(RuntimeEnvironment.getApplication(), new Video(id, ""), null);
		return player(id);
	}

	/** The player started for the video with this id, created as the system would. */
	private static ActivityController<NewPlayer> player(int id) {
		Intent intent;
		// Pops starts until the id matches; the body is empty on purpose. Each started call fails
		// the test after 10 s, so a missing start cannot loop forever.
		while (video(intent = started(10000)).Id != id) {}
		return Robolectric.buildActivity(NewPlayer.class, intent).setup();
	}

	/** The next start of a player, within millis. */
	private static Intent started(long millis) {
		// A one-element array lets the lambda keep the intent it pops; a popped start of another
		// activity is dropped and the poll goes on.
		Intent[] next = new Intent[1];
		assertTrue(Media.play(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& next[0].getComponent().getClassName().equals(NewPlayer.class.getName()), millis));
		return next[0];
	}

	private static Video video(Intent player) {
		// The extra under which the player receives its Video.
		return (Video) player.getSerializableExtra("ru.valvonex.child.Params.Video");
	}

	private static void skipAds(NewPlayer player) {
		View skip = player.findViewById(R.id.adv_skip_btn);
		// Waits until the skip button is shown, then clicks it.
		assertTrue(Media.play(skip::isShown, 3000));
		skip.performClick();
	}

	/** The file that the player's video view plays. */
	private static String playing(NewPlayer player) {
		// The cast to Object picks String.valueOf(Object) for the generic result; a null mUri
		// becomes the text null.
		return String.valueOf((Object) ReflectionHelpers.getField(((ViewGroup) player.findViewById(R.id.player_video_layout)).getChildAt(0), "mUri"));
	}

	/** The texts of the one dialog the player shows, once it shows one. */
	private static List<String> dialog(NewPlayer player) {
		List<String> texts = new ArrayList<String>();
		// Waits for a fragment list, then 300 ms more for the dialog to lay out; the results are
		// ignored, so a dialog that never shows yields an empty list and the caller's check fails.
		Media.play(() -> player.getSupportFragmentManager().getFragments() != null, 3000);
		Media.play(() -> false, 300);
		for (Fragment fragment : player.getSupportFragmentManager().getFragments()) {
			// The fragment list can hold null entries, which are skipped.
			if (fragment != null) texts.addAll(Run.texts(fragment.getView()));
		}
		return texts;
	}

	/** The catalogue tile with this caption. */
	private static View tile(View root, String caption) {
		// A match needs a shown ContentItem whose texts contain the caption; the search returns
		// the first such tile in drawing order.
		if (root instanceof ContentItem && root.isShown() && Run.texts(root).contains(caption)) return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = tile(((ViewGroup) root).getChildAt(i), caption);
			if (found != null) return found;
		}
		return null;
	}
}
