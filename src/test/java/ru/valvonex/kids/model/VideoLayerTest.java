/*
 * Runs the video layer's model messages through the Presenter against the stub server: content
 * request 1020 is answered with 1021, then video request 1023 with 1024. The first test checks a
 * plain video's content and files; the second asks a compilation's content once and then chosen
 * seasons and episodes, reading each episode's id and its neighbours. Answers are kept by message
 * number, and each helper removes its reply number before sending, so a wait only ends on a fresh
 * answer.
 */
package ru.valvonex.kids.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Message;

import com.hippoapp.asyncmvp.core.Presenter;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.valvonex.Run;
import ru.valvonex.kids.model.value.ContentFullInfo;
import ru.valvonex.kids.model.value.ContentFullRequestParams;
import ru.valvonex.kids.model.value.VideoFullInfo;
import ru.valvonex.kids.model.value.VideoFullRequestParams;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VideoLayerTest {

	/** The player asks for a video's content (1020 → 1021), then for its files over JSON-RPC (1023 → 1024). */
	@Test
	public void playerGetsTheContentThenItsFilesFromTheContentServer() {
		StubServer.start();
		final Map<Integer, Object> views = new HashMap<Integer, Object>();
		Presenter.getInst().subscribe(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Keeps the last object for each message number, so later replies overwrite
				// earlier ones.
				views.put(msg.what, msg.obj);
				return true;
			}
		});
		ContentFullRequestParams content = new ContentFullRequestParams();
		content.content_id = 101;
		Presenter.getInst().sendModelMessage(1020, content);
		assertTrue(Run.until(() -> views.containsKey(1021), 10000));
		ContentFullInfo contentInfo = (ContentFullInfo) views.get(1021);
		assertEquals("Ёжик и облако", contentInfo.contentInfo.title);

		VideoFullRequestParams video = new VideoFullRequestParams();
		// The video request is built from the content reply, so it can only follow it.
		video.contentFullInfo = contentInfo;
		Presenter.getInst().sendModelMessage(1023, video);
		assertTrue(Run.until(() -> views.containsKey(1024), 10000));
		VideoFullInfo videoInfo = (VideoFullInfo) views.get(1024);
		assertEquals(101, videoInfo.rpcContext.contentid);
		assertEquals("Ёжик и облако", videoInfo.videoFull.title);
		// All seven stubbed files come back, the first pointing at the clip on the CDN host.
		assertEquals(7, videoInfo.videoFull.files.length);
		assertEquals("http://f10.vcp.cdn.example/clip.mp4", videoInfo.videoFull.files[0].url);
		assertTrue(StubServer.hits("api.media-api.example", "/da.content.get") > 0);
	}
	/** An episode comes with the indexes of its neighbours in its season's list, -1 for none; no seasons is season 0. */
	@Test
	public void anEpisodeComesWithItsNeighboursWithinItsSeason() {
		StubServer.start();
		// The callback writes into the answers field that the helpers below also use.
		Presenter.getInst().subscribe(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				answers.put(msg.what, msg.obj);
				return true;
			}
		});
		ContentFullInfo serial = content(201);
		// Season 1, index 0: id 211, no previous, next at index 1.
		assertEquals("211 -1 1", window(serial, 1, 0));
		assertEquals("212 0 2", window(serial, 1, 1));
		assertEquals("213 1 -1", window(serial, 1, 2));
		// Index 1 is season 2's last: previous 0, no next.
		assertEquals("215 0 -1", window(serial, 2, 1));
		// Compilation 202 has no seasons and is asked as season 0.
		assertEquals("221 -1 1", window(content(202), 0, 0));
	}

	private final Map<Integer, Object> answers = new HashMap<Integer, Object>();

	private ContentFullInfo content(int compilation) {
		ContentFullRequestParams params = new ContentFullRequestParams();
		params.content_id = compilation;
		// Marks the id as a compilation's.
		params.isCompilation = true;
		// Drops any earlier reply so the wait ends only on this request's answer.
		answers.remove(1021);
		Presenter.getInst().sendModelMessage(1020, params);
		assertTrue(Run.until(() -> answers.containsKey(1021), 10000));
		return (ContentFullInfo) answers.get(1021);
	}

	/** "id prev next" of the episode at this index of the season. */
	private String window(ContentFullInfo compilation, int season, int episode) {
		VideoFullRequestParams params = new VideoFullRequestParams();
		params.contentFullInfo = compilation;
		params.season = season;
		params.episode = episode;
		// Same reason as in content: the wait must see this request's reply.
		answers.remove(1024);
		Presenter.getInst().sendModelMessage(1023, params);
		assertTrue(Run.until(() -> answers.containsKey(1024), 10000));
		VideoFullInfo info = (VideoFullInfo) answers.get(1024);
		return info.video.id + " " + info.prevEpisode + " " + info.nextEpisode;
	}
}
