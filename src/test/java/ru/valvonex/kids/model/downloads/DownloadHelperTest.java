/*
 * Tests the download button on posters, episodes and the player from the kids start screen, with
 * Downloads as both Robolectric shadow and helper. Downloads.start builds MainActivity with or
 * without a subscription; tap and answer act on views and dialogs; queued, complete and services
 * drive the shadow DownloadManager and the app's services. The results are read back from a new
 * DownloadsInfoProvider and from the manager's requests, and view checks come after services has
 * run. Downloads.stop runs after each test.
 */
package ru.valvonex.kids.model.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import com.hippoapp.asyncmvp.core.Presenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;

import ru.valvonex.Downloads;
import ru.valvonex.Run;
import ru.valvonex.child.R;
import ru.valvonex.kids.favorites.FavoritesAdapter;
import ru.valvonex.kids.favorites.FavoritesManager;
import ru.valvonex.kids.media.VideoPlayerActivity;
import ru.valvonex.kids.model.Requester;
import ru.valvonex.kids.view.MainActivity;
import ru.valvonex.kids.view.widget.VideoLine;
import stubserver.StubServer;

/** The download button on a poster, an episode and in the player, from the kids start; cancelling; download errors. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Downloads.class)
public class DownloadHelperTest {

	@After
	public void stop() {
		Downloads.stop();
	}

	/** The popular collection's first posters on the phone: 0 is the serial 201, 1 the video 101. */
	private static VideoLine.ItemHolder poster(View root, int index) {
		// Index into the popular VideoLine's item holders, in display order.
		return Run.find(root, VideoLine.class).getItem(index);
	}

	@Test
	public void withoutASubscriptionTheButtonOffersOneAndThePurchaseFails() throws Exception {
		View root = Downloads.start(false).get().getWindow().getDecorView();
		Downloads.tap(root, poster(root, 1).downloadBtn);
		// Dialog texts come joined by "|": title, message, button.
		assertEquals("Скачивание|Скачивать мультфильмы можно только с подпиской.|Оформить подписку", Downloads.dialog());

		Downloads.answer(R.id.ok);
		// The purchase goes to the stub store, which refuses while unpaid, and the refusal is
		// logged under the Billing tag.
		assertTrue(ShadowLog.getLogsForTag("Billing").stream().anyMatch(log -> log.msg.contains("Purchase failed: Store: not paid")));
		// Nothing reached the download manager and no record was saved.
		assertEquals(0, Downloads.manager().getRequestCount());
		assertTrue(new DownloadsInfoProvider().getVideos().isEmpty());
	}

	@Test
	public void aSubscriberDownloadsAVideoAndItsPosterFollowsTheStatusUntilTheFileIsStored() throws Exception {
		View root = Downloads.start(true).get().getWindow().getDecorView();
		VideoLine.ItemHolder poster = poster(root, 1);
		Downloads.tap(root, poster.downloadBtn);
		// Off Wi-Fi the app asks before using the mobile network, after exactly one geo check.
		assertTrue(Run.until(() -> Downloads.dialog().equals("Нет Wi-Fi. Скачать через мобильную сеть?|Отмена|Скачать"), 5000));
		assertEquals(1, StubServer.hits("www.video.example", "/mobileapi/geocheck/"));

		Downloads.answer(Downloads.YES);
		// The first number is the manager's total request count, the ids those expected to be
		// queued.
		Downloads.queued(1, 101);
		DownloadVideoInfo queued = new DownloadsInfoProvider().getVideo(101);
		// The record's downloadId is the manager's request id.
		ShadowDownloadManager.ShadowRequest request = shadowOf(Downloads.manager().getRequest(queued.downloadId));
		assertEquals("http://f10.vcp.cdn.example/clip-101.mp4", request.getUri().toString());
		// The request is hidden from the system downloads list.
		assertFalse(request.getVisibleInDownloadsUi());
		Downloads.services(root, 1500);
		// While downloading, the poster shows progress and cancel in place of the download button.
		assertTrue(poster.downloadProgress.isShown() && poster.cancelBtn.isShown());
		assertFalse(poster.downloadBtn.isShown());

		Downloads.complete(queued.downloadId);
		// Status 4 is the stored state the record reaches after completion.
		assertTrue(Run.until(() -> new DownloadsInfoProvider().getVideo(101).status == 4, 5000));
		Downloads.services(root, 1500);
		// A stored file leaves the poster with none of the three download controls.
		assertFalse(poster.downloadProgress.isShown() || poster.cancelBtn.isShown() || poster.downloadBtn.isShown());
		DownloadVideoInfo stored = new DownloadsInfoProvider().getVideo(101);
		assertEquals(4, stored.status);
		assertTrue(stored.iviFile.isLocalStorage);
		// The record points its file at the local path, so the player takes it as a local file.
		assertEquals(stored.localPath, stored.iviFile.url);
		// the clip behind the 61 bytes that the code puts before it
		byte[] clip = Files.readAllBytes(Paths.get("stubs/data/clip.mp4"));
		byte[] file = Files.readAllBytes(Paths.get(stored.localPath));
		// The stored file is the clip plus 61 bytes, with the clip starting at offset 61.
		assertEquals(clip.length + 61, file.length);
		assertArrayEquals(clip, Arrays.copyOfRange(file, 61, file.length));
	}

	@Test
	public void aWholeSerialIsQueuedEpisodeByEpisodeEachToItsOwnFile() throws Exception {
		View root = Downloads.start(true).get().getWindow().getDecorView();
		Downloads.tap(root, poster(root, 0).downloadBtn);
		// A serial asks whether to download all five episodes or choose some.
		assertTrue(Run.until(() -> Downloads.dialog().equals("Загрузка|Скачать «Приключения Капельки»? Серий: 5|Скачать все|Выбрать серии"), 5000));
		Downloads.answer(R.id.ok);
		Downloads.answer(Downloads.YES);
		Downloads.queued(5, 211, 212, 213, 214, 215);
		for (DownloadVideoInfo episode : new DownloadsInfoProvider().getEpisodes(201)) {
			// Each episode goes to its own file, named after its video id.
			assertTrue(episode.localPath.endsWith("/clip-" + episode.video_id));
			Downloads.complete(episode.downloadId);
		}
		// Completing all five gives five downloaded episodes.
		assertTrue(Run.until(() -> new DownloadsInfoProvider().getDownloadedEpisodes(201).size() == 5, 5000));
		Downloads.services(root, 1500);
		assertEquals(DownloadContentStatus.STATUS_COMPLETELY_DOWNLOADED, DownloadStatusesUtils.getContentStatus(201).status);
	}

	@Test
	public void aChosenEpisodeAndThePlayerQueueTheirOwnVideo() throws Exception {
		ActivityController<MainActivity> main = Downloads.start(true);
		View root = main.get().getWindow().getDecorView();
		Downloads.tap(root, poster(root, 0).downloadBtn);
		assertTrue(Run.until(() -> Downloads.dialog().endsWith("Выбрать серии"), 5000));
		Downloads.answer(R.id.select);
		// Choosing episodes starts an activity whose intent is fed back to MainActivity as a new
		// intent, where the episode list opens.
		main.newIntent(shadowOf(main.get()).getNextStartedActivity());
		Run.frames(root, 2000);
		assertTrue(Run.until(() -> Run.texts(root).containsAll(Arrays.asList("Приключения Капельки", "1 сезон", "Капелька и радуга")), 5000));
		Downloads.tap(root, Downloads.find(root, R.id.download_btn));
		Downloads.answer(Downloads.YES);
		// Only the chosen episode is queued.
		Downloads.queued(1, 211);

		main.get().onBackPressed();
		Run.frames(root, 500);
		Downloads.tap(root, poster(root, 1).imageViewLinear);
		Intent player = shadowOf(main.get()).getNextStartedActivity();
		boolean[] videoInfo = {false};
		// Waits for 1024, the video info, before the player's download button is tapped.
		Presenter.getInst().subscribe(msg -> videoInfo[0] |= msg.what == 1024);
		ActivityController<VideoPlayerActivity> playing = Robolectric.buildActivity(VideoPlayerActivity.class, player).setup();
		assertTrue(Run.until(() -> videoInfo[0], 10000));
		playing.get().findViewById(R.id.btn_download).performClick();
		Downloads.answer(Downloads.YES);
		// The total is now two, episode 211 and video 101.
		Downloads.queued(2, 101);
		// The player is torn down so that it does not outlive the test.
		playing.pause().stop().destroy();
	}

	@Test
	public void cancellingTakesTheDownloadOutOfTheDownloadManagerAndBringsTheButtonBack() throws Exception {
		View root = Downloads.start(true).get().getWindow().getDecorView();
		VideoLine.ItemHolder poster = poster(root, 1);
		Downloads.tap(root, poster.downloadBtn);
		Downloads.answer(Downloads.YES);
		Downloads.queued(1, 101);
		Downloads.services(root, 1500);

		Downloads.tap(root, poster.cancelBtn);
		// removed waits until the condition holds.
		Downloads.removed(root, () -> new DownloadsInfoProvider().getVideos().isEmpty());
		assertEquals(0, Downloads.manager().getRequestCount());
		// The poster's download button comes back.
		assertTrue(poster.downloadBtn.isShown());
	}

	@Test
	public void cancellingASerialInTheFavouritesKeepsItsFinishedEpisodes() throws Exception {
		View root = Downloads.start(true).get().getWindow().getDecorView();
		// Puts serial 201 in the favourites so that it is listed there.
		FavoritesManager.addToFavoriteAsync(Requester.getCompilationInfo(201), new FavoritesAdapter() {});
		Downloads.tap(root, poster(root, 0).downloadBtn);
		Downloads.answer(R.id.ok);
		Downloads.answer(Downloads.YES);
		Downloads.queued(5, 211, 212, 213, 214, 215);
		Downloads.complete(new DownloadsInfoProvider().getVideo(211).downloadId);
		assertTrue(Run.until(() -> new DownloadsInfoProvider().getVideo(211).status == 4, 5000));
		Downloads.services(root, 1500);

		// Opens menu entry 3, where the favourite serial is listed.
		Downloads.menu(root, 3);
		Downloads.tap(root, Downloads.find(root, R.id.btn_cancel_download));
		Downloads.removed(root, () -> new DownloadsInfoProvider().getEpisodes(201).size() == 1);
		assertEquals(4, new DownloadsInfoProvider().getVideo(211).status);
		// Cancelling keeps episode 211 stored, and one request stays in the download manager.
		assertEquals(1, Downloads.manager().getRequestCount());
	}

	/** Errors come to MainActivity in message 1032's arg1 (the space to free in its obj). */
	@Test
	public void aFailedGeoCheckAndTooLittleSpaceShowTheirOwnErrors() throws Exception {
		View root = Downloads.start(true).get().getWindow().getDecorView();
		// A failing geo check gives the internal error dialog.
		StubServer.fail("www.video.example", "/mobileapi/geocheck/");
		Downloads.tap(root, poster(root, 1).downloadBtn);
		assertTrue(Run.until(() -> Downloads.dialog().equals("Ошибка|Не удалось скачать: внутренняя ошибка|OK"), 5000));

		// Reset clears the failure; the paid state is set again after it.
		StubServer.reset();
		StubServer.setPaid(true);
		// With no free space the download stops after the mobile-network question and shows the
		// space error.
		Downloads.space(0);
		Downloads.tap(root, poster(root, 1).downloadBtn);
		Downloads.answer(Downloads.YES);
		assertTrue(Run.until(() -> Downloads.dialog().startsWith("Ошибка|Недостаточно места"), 5000));
		// Nothing was queued.
		assertEquals(0, Downloads.manager().getRequestCount());
	}
}
