/*
 * Robolectric tests of the downloads screen and of a serial's downloads screen, with the Downloads
 * shadow registered. Each test opens MainActivity through Downloads.start and fills what is stored
 * through Downloads.storedVideos or Downloads.stored. It switches screens with Downloads.menu,
 * then checks DownloadsGridView and the season grids. Edits use the edit, select-all, delete and
 * done buttons in that order. Downloads.removed then waits until DownloadsInfoProvider reflects
 * the deletion. Taps on stored items are checked by the Intent queued for VideoPlayerActivity.
 * stop() runs Downloads.stop after every test.
 */
package ru.valvonex.kids.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.valvonex.Downloads;
import ru.valvonex.Run;
import ru.valvonex.child.R;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.kids.media.VideoPlayerActivity;
import ru.valvonex.kids.model.Requester;
import ru.valvonex.kids.model.downloads.DownloadsInfoProvider;
import ru.valvonex.kids.model.fvod.FvodController;
import ru.valvonex.kids.view.widget.DownloadsGridView;
import ru.valvonex.kids.view.widget.serial.SeasonView;
import stubserver.StubServer;

/** The downloads screen and a serial's downloads screen, from the kids start, over what the download helper stored. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Downloads.class)
public class MainDownloadsFragmentTest {

	@After
	public void stop() {
		// Runs after each test, failed ones included, so Downloads state does not carry into the
		// next test.
		Downloads.stop();
	}

	@Test
	public void theOverlayTellsWhetherThereIsASubscriptionAndSomethingDownloaded() throws Exception {
		// Menu entry 2 is the screen whose overlay texts are asserted right after it.
		View root = Downloads.start(false).get().getWindow().getDecorView();
		Downloads.menu(root, 2);
		assertTrue(Run.texts(root).containsAll(Arrays.asList("Скачивать мультфильмы можно только с подпиской :(", "Оформить подписку")));

		// Stores one video with id 101. Switching to entry 1 and back to entry 2 rebuilds the
		// screen, so the overlay reflects the stored video.
		Downloads.storedVideos(1L << 20, 101);
		Downloads.menu(root, 1);
		Downloads.menu(root, 2);
		assertTrue(Run.texts(root).contains("Продлить подписку"));
		// While the overlay asks to renew, the grid is disabled and the edit action is absent.
		assertFalse(Run.find(root, DownloadsGridView.class).isEnabled());
		assertFalse(Run.texts(root).contains("Изменить"));

		// setPaid changes only what StubServer answers. requestUpdate makes FvodController ask
		// again, and the edit action appears once that answer is handled, polled for up to 10 s.
		StubServer.setPaid(true);
		FvodController.getInstance().requestUpdate();
		assertTrue(Run.until(() -> Run.texts(root).contains("Изменить"), 10000));
		assertTrue(Run.find(root, DownloadsGridView.class).isEnabled());
	}

	@Test
	public void aTapPlaysTheStoredVideoAndEditModeDeletesAllThatIsSelected() throws Exception {
		MainActivity main = Downloads.start(true).get();
		View root = main.getWindow().getDecorView();
		Downloads.storedVideos(1L << 20, 101, 102);
		Downloads.menu(root, 2);
		DownloadsGridView grid = Run.find(root, DownloadsGridView.class);
		assertEquals(2, grid.getCount());
		// Position 0 holds id 101, the first id given to storedVideos. The player intent must
		// carry that id and the local flag.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent player = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(101, player.getIntExtra(VideoPlayerActivity.EXTRA_CONTENT_ID, 0));
		assertTrue(player.getBooleanExtra(VideoPlayerActivity.EXTRA_LOCAL, false));

		// Edit mode runs edit, then select all (after which the deselect label shows), then
		// delete, then done. removed() waits until the provider lists no videos, and the
		// empty-state text is then expected within 5 s.
		Downloads.find(root, R.id.action_button_edit).performClick();
		Downloads.find(root, R.id.action_button_select_all).performClick();
		assertTrue(Run.texts(root).contains("Снять выбор"));
		Downloads.find(root, R.id.action_button_delete).performClick();
		Downloads.find(root, R.id.action_button_done).performClick();
		Downloads.removed(root, () -> new DownloadsInfoProvider().getVideos().isEmpty());
		assertTrue(Run.until(() -> Run.texts(root).contains("Здесь пока пусто.#Нажмите _ под мультфильмом, чтобы смотреть его без интернета."), 5000));
	}

	@Test
	public void aSerialOpensItsDownloadsBySeasonAndKeepsListingThemAfterADelete() throws Exception {
		MainActivity main = Downloads.start(true).get();
		View root = main.getWindow().getDecorView();
		// The serial's episodes come from two seasons of compilation 201 and are stored together
		// with that compilation's info.
		List<Video> episodes = new ArrayList<Video>(Arrays.asList(Requester.getVideoFromCompilation(201, 1, 0, 99)));
		episodes.addAll(Arrays.asList(Requester.getVideoFromCompilation(201, 2, 0, 99)));
		Downloads.stored(Requester.getCompilationInfo(201), 1L << 20, episodes.toArray(new Video[0]));
		Downloads.menu(root, 2);
		DownloadsGridView serials = Run.find(root, DownloadsGridView.class);
		// Opens the first serial. Running 1000 ms of frames lays out the season screen before its
		// texts are read.
		serials.performItemClick(serials.getChildAt(0), 0, 0);
		Run.frames(root, 1000);
		assertTrue(Run.texts(root).containsAll(Arrays.asList("1 сезон", "2 сезон", "Капелька и радуга", "Капелька в облаке", "Капелька и ручей")));

		// season 1's first episode is deleted, and its other two stay listed once the helper has removed it
		Downloads.find(root, R.id.action_button_edit).performClick();
		GridView grid = (GridView) Downloads.find(root, R.id.grid_view);
		// In edit mode this tap selects the first cell of season 1 instead of playing it.
		// removed() then waits until the provider lists 4 episodes for compilation 201.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Downloads.find(root, R.id.action_button_delete).performClick();
		Downloads.find(root, R.id.action_button_done).performClick();
		Downloads.removed(root, () -> new DownloadsInfoProvider().getEpisodes(201).size() == 4);
		assertFalse(Run.texts(root).contains("Капелька и радуга"));
		assertTrue(Run.texts(root).containsAll(Arrays.asList("Капелька в облаке", "Капелька и ручей")));

		// season 2's second episode plays as the second of its season
		Run.find(root, SeasonView.class).findViewById(2).performClick();
		grid = (GridView) Downloads.find(root, R.id.grid_view);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent player = shadowOf(main).getNextStartedActivity();
		assertEquals(201, player.getIntExtra(VideoPlayerActivity.EXTRA_CONTENT_ID, 0));
		assertEquals(2, player.getIntExtra(VideoPlayerActivity.EXTRA_SEASON, 0));
		assertEquals(1, player.getIntExtra(VideoPlayerActivity.EXTRA_EPISODE, 0));
		assertTrue(player.getBooleanExtra(VideoPlayerActivity.EXTRA_LOCAL, false));
	}

	/** The first and the last episode that grid lists. */
	private static List<Integer> episodes(GridView grid) {
		// Reads the first and last adapter items as Video. An empty grid would make the second
		// index -1 and fail.
		return Arrays.asList(((Video) grid.getAdapter().getItem(0)).episode, ((Video) grid.getAdapter().getItem(grid.getCount() - 1)).episode);
	}

	@Test
	@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
	public void aSerialWithoutSeasonsOpensItsDownloadsByPagesOf40() throws Exception {
		View root = Downloads.start(true).get().getWindow().getDecorView();
		// Builds 41 episodes of compilation 202 with numbers 1 to 41 and ids 9001 to 9041. That is
		// one more than a page of 40, so the pages read 1 - 40 and 41 - 41.
		Video[] episodes = new Video[41];
		for (int i = 0; i < episodes.length; i++) {
			episodes[i] = new Video();
			episodes[i].id = 9001 + i;
			episodes[i].compilation = 202;
			episodes[i].episode = i + 1;
		}
		Downloads.stored(Requester.getCompilationInfo(202), 1L << 20, episodes);
		ListView menu = (ListView) root.findViewById(R.id.list_view_menu);
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		Run.frames(root, 1000);
		DownloadsGridView serials = Run.find(root, DownloadsGridView.class);
		// The view argument is null; only the position is used. Position getNumColumns skips the
		// header row: with 4 columns, for example, the first serial is at position 4.
		serials.performItemClick(null, serials.getNumColumns(), 0); // the first cell after the header row
		Run.frames(root, 1000);
		assertTrue(Run.texts(root).containsAll(Arrays.asList("1 - 40", "41 - 41")));
		assertEquals(Arrays.asList(1, 40), episodes((GridView) Downloads.find(root, R.id.grid_view)));

		// The season view's child with id 1 opens the second page, whose grid lists only episode
		// 41.
		Run.find(root, SeasonView.class).findViewById(1).performClick();
		assertEquals(Arrays.asList(41, 41), episodes((GridView) Downloads.find(root, R.id.grid_view)));
	}
}
