/*
 * Drives VideoPlayerActivity end to end under Robolectric against the stub server: MainActivity is
 * built, a poster is tapped, and the player the app started is rebuilt from its intent. Media.play
 * waits while playback runs, and the private helpers read the player's state by reflection,
 * chiefly the IviMediaPleer's videoUrl, which playing turns into "format url". Each test starts
 * from a reset stub server and leaves it unpaid, so the paid state and hit counts never pass from
 * one test to another.
 */
package ru.valvonex.kids.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.hippoapp.asyncmvp.core.PreferencesManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import ru.valvonex.LVEngine;
import ru.valvonex.Media;
import ru.valvonex.Run;
import ru.valvonex.child.R;
import ru.valvonex.client.media.base.IviMediaPleer;
import ru.valvonex.client.media.base.VideoUrl;
import ru.valvonex.client.media.base.VideoViewI;
import ru.valvonex.framework.model.value.IviFile;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.kids.model.downloads.DownloadVideoInfo;
import ru.valvonex.kids.model.downloads.DownloadsInfoProvider;
import ru.valvonex.kids.model.downloads.VideoFileProcessor;
import ru.valvonex.kids.model.fvod.FvodController;
import ru.valvonex.kids.view.MainActivity;
import ru.valvonex.kids.view.widget.spec.AsyncPoster;
import stubserver.StubServer;

/** The kids player, opened from MainActivity as a user does, off Wi-Fi on a phone (Robolectric's default). */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
	/**
	 * Host whose content-watched and ad-got events are counted at the end of the first test.
	 */
	private static final String CONTENT = "api.media-api.example";

	@Before
	public void serve() throws Exception {
		StubServer.start();
		// Reset so hit counts from an earlier test cannot satisfy or break the assertions here,
		// such as the zero ad requests of the DRM test.
		StubServer.reset();
		Media.serve();
	}

	@After
	public void unpaid() {
		// A paid state set by one test would otherwise stay on for the next.
		StubServer.setPaid(false);
	}

	@Test
	public void aPosterPlaysItsPrerollsThenTheVideoAtTheSavedQualityAndTheDialogSwitchesTheFile() {
		// The saved choice is what the player uses when the video starts, before any dialog is
		// opened.
		PreferencesManager.getInst().put(VideoPlayerActivity.PREF_QUALITY, VideoPlayerActivity.QUALITY_LOW);
		View screen = main();
		tap(screen, posters(screen).get(1)); // 101, the popular collection's second
		VideoPlayerActivity player = player();
		// the prerolls play their file as it is, under the ad controls; disabling ads offers the subscription
		assertTrue(Media.play(() -> playing(player).endsWith(" " + Media.CLIP), 10000));
		player.findViewById(R.id.btn_disable_adv).performClick();
		Dialog offer = ShadowDialog.getLatestDialog();
		// The offer dialog's title, text and button, in view order.
		assertEquals(Arrays.asList("Отключить рекламу", "Подписка за 149 руб. отключает рекламу", "Оформить подписку"), Run.texts(offer.getWindow().getDecorView()));
		// While the offer is open nothing plays, so playing gives the empty string.
		assertEquals("", playing(player));
		offer.findViewById(R.id.close).performClick();
		// then the video: off Wi-Fi the saved low choice is the low-mobile file, with a session
		assertTrue(Media.play(() -> playing(player).startsWith("MP4-low-mobile " + Media.CLIP + "?sessionID="), 20000));
		player.findViewById(R.id.quality_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mid).performClick();
		assertTrue(Media.play(() -> playing(player).startsWith("MP4-mobile " + Media.CLIP + "?sessionID="), 10000));
		// The choice made in the dialog is saved as the new preference.
		assertEquals(VideoPlayerActivity.QUALITY_MID, PreferencesManager.getInst().get(VideoPlayerActivity.PREF_QUALITY, -1));
		// on the phone the title, the seek bar and both buttons fit the screen, and a drag along the bar moves the video on
		View controls = player.getWindow().getDecorView(), bar = player.findViewById(R.id.video_progress);
		// A swipe that starts and ends at one point acts as a tap, which brings the controls back
		// if they hid during playback.
		if (!bar.isShown()) Run.swipe(controls, 160, 235, 160, 235);
		assertTrue(bar.isShown() && player.findViewById(R.id.title).getWidth() > 0);
		for (View button : new View[] {player.findViewById(R.id.btn_like), player.findViewById(R.id.btn_download)}) {
			assertTrue(right(button) <= controls.getWidth());
		}
		int[] at = new int[2];
		bar.getLocationInWindow(at);
		// Drags along the bar's middle line from 10% to 90% of its width.
		Run.swipe(controls, at[0] + bar.getWidth() * .1f, at[1] + bar.getHeight() / 2f, at[0] + bar.getWidth() * .9f, at[1] + bar.getHeight() / 2f);
		// Within a second the position must pass 70% of the duration, which only the seek can
		// give.
		assertTrue(Media.play(() -> pleer(player).getRealCurrentPosition() > view(player).getDuration() * .7f, 1000));
		assertTrue(Media.play(() -> StubServer.hits(CONTENT, "/da.content.watched") > 0, 5000));
		// Checked without waiting: the prerolls have already played, so their ad event is expected
		// by now.
		assertTrue(StubServer.hits(CONTENT, "/da.adv.got") > 0);
	}

	@Test
	public void aSeasonsLastEpisodeGoesOnToTheNextSeasonsFirst() {
		View screen = main();
		tap(screen, posters(screen).get(0)); // 201, a serial of two seasons
		// The serial page shows its first season's first episode once loaded.
		assertTrue(Run.until(() -> text(screen, "Капелька в облаке") != null, 10000));
		// An upward swipe of 300 pixels scrolls the episode list on to the later episodes.
		Run.swipe(screen, 160, 420, 160, 120);
		assertTrue(Run.until(() -> text(screen, "Капелька и ручей") != null, 3000));
		tap(screen, text(screen, "Капелька и ручей"));
		VideoPlayerActivity player = player();
		TextView subtitle = player.findViewById(R.id.subtitle);
		// The subtitle names season and episode while the MP4-mobile file plays.
		assertTrue(Media.play(() -> "Сезон 1, серия 3".equals(subtitle.getText().toString()) && playing(player).startsWith("MP4-mobile "), 20000));
		// at its end the next season's first episode plays, with its prerolls
		assertTrue(Media.play(() -> "Сезон 2, серия 1".equals(subtitle.getText().toString()) && playing(player).startsWith("MP4-mobile "), 25000));
		// the panel's episodes are that season's; the favourite and download buttons go their ways
		player.findViewById(R.id.slide_handle_other_episodes).performClick();
		// The panel lists season 2's two episodes.
		assertEquals(Arrays.asList("Капелька и снег", "Капелька весной"), titles(player.findViewById(R.id.gallery)));
		assertEquals(View.VISIBLE, player.findViewById(R.id.seasons_gallery).getVisibility());
		player.findViewById(R.id.btn_like).performClick();
		// The like button turns selected once the favourite is stored.
		assertTrue(Run.until(() -> player.findViewById(R.id.btn_like).isSelected(), 5000));
		player.findViewById(R.id.btn_download).performClick();
		// Without a subscription the download button shows the subscription notice instead of
		// downloading.
		assertTrue(Run.until(() -> ShadowDialog.getLatestDialog() != null
				&& Run.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Скачивать мультфильмы можно только с подпиской."), 5000));
	}

	@Test
	public void aDownloadedVideoPlaysFromItsStoredFile() throws Exception {
		View screen = main();
		// stored as the download step leaves it: the file with its random header, the record at status 4
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "101.mp4");
		Files.copy(Paths.get("stubs/data/clip.mp4"), file.toPath());
		// processFile must succeed for the stored file to be readable below.
		assertTrue(VideoFileProcessor.processFile(file));
		ShortContentInfo content = new ShortContentInfo();
		content.id = 101;
		content.isVideo = true;
		DownloadsInfoProvider downloads = new DownloadsInfoProvider();
		downloads.addContentInfo(content);
		DownloadVideoInfo stored = new DownloadVideoInfo();
		stored.video_id = stored.content_id = 101;
		stored.status = 4;
		stored.connectionType = DownloadVideoInfo.CONNECTION_MOBILE;
		stored.localPath = file.getPath();
		stored.video = new Video();
		stored.video.id = 101;
		stored.iviFile = new IviFile();
		stored.iviFile.url = file.getPath();
		stored.iviFile.content_format = "MP4-mobile";
		// isLocalStorage makes QualityCenter hand back the path unchanged, with no session id.
		stored.iviFile.isLocalStorage = true;
		assertTrue(downloads.addVideo(stored));
		try {
			tap(screen, posters(screen).get(1));
			VideoPlayerActivity player = player();
			// played at all only if read from the header's end (Media knows the clip by its bytes)
			assertTrue(Media.play(() -> playing(player).equals("MP4-mobile " + file.getPath()), 20000));
		} finally { // the database stays open from test to test
			downloads.removeVideo(stored);
			downloads.removeContentInfo(content);
		}
	}

	@Test
	public void aVcasFileGoesToTheNativePlayerAfterTheDrmRegistration() {
		// as from Android 10 on, no app may read the IMEI: the device and the player take their other ids
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		StubServer.setPaid(true);
		// A deep link to content 106 opens the app as an outside link would.
		Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("rukidsiviclient://content/open/106"))).setup();
		// the player opens once the start knows of the subscription: before that the app knows none and asks for ads
		assertTrue(Run.until(() -> FvodController.getInstance().isFvodActive(), 10000));
		VideoPlayerActivity player = player();
		// The content's VCAS stream plays, with a session id like any content file.
		assertTrue(Media.play(() -> playing(player).startsWith("HLS-VCAS-hi http://f29.vcp.cdn.example/contents/106/index.m3u8?sessionID="), 10000));
		LVEngine.Player engine = Shadow.extract(view(player).getMediaPlayer());
		// The native engine was given exactly the URL the pleer holds.
		assertEquals(((VideoUrl) ReflectionHelpers.getField(pleer(player), "videoUrl")).url, engine.getSource());
		// The DRM registration is the vcas bind call, which must have gone out.
		assertTrue(StubServer.hits("www.video.example", "/mobileapi/device/vcas/bind") > 0);
		// with the subscription no ads are asked for
		assertEquals(0, StubServer.hits("api.videoservice.example", "/da.adv.get"));
	}

	@Test
	public void startingMidwaySkipsThePrerollAndAResumeAfterAPausePlaysThePauseroll() {
		main();
		Intent midway = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
				.putExtra(VideoPlayerActivity.EXTRA_CONTENT_ID, 101).putExtra(VideoPlayerActivity.EXTRA_START_TIME, 1);
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, midway).setup().get();
		assertTrue(Media.play(() -> !playing(player).isEmpty(), 10000));
		// The message shows what plays; a session id means the content itself, since ads play
		// their file as it is.
		assertTrue(playing(player), playing(player).contains("?sessionID="));
		player.findViewById(R.id.btn_play_pause).performClick();
		// Pausing stops playback at once.
		assertEquals("", playing(player));
		// The pause asks the ad server for a pauseroll.
		assertTrue(Media.play(() -> StubServer.hits("api.videoservice.example", "/da.adv.get") > 0, 3000));
		// Lets half a second more pass with nothing to wait for, so the ad answer can arrive
		// before the resume.
		Media.play(() -> false, 500);
		player.findViewById(R.id.btn_play_pause).performClick();
		// The resume first plays the pauseroll, the clip as is.
		assertTrue(Media.play(() -> playing(player).endsWith(" " + Media.CLIP), 10000));
		// the video goes on where it was paused
		assertTrue(Media.play(() -> playing(player).contains("?sessionID="), 10000));
		// A position of at least 1000 shows the video did not restart from zero.
		assertTrue(pleer(player).getRealCurrentPosition() >= 1000);
	}

	/** MainActivity, once its popular posters show. */
	private static View main() {
		// The four shown popular posters mean the catalogue has loaded.
		View screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
		assertTrue(Run.until(() -> posters(screen).size() == 4, 10000));
		return screen;
	}

	/** The player that was started last, created as the system would. */
	private static VideoPlayerActivity player() {
		Intent[] started = new Intent[1];
		// The intent is stored in a one-element array because a lambda cannot assign a local
		// variable.
		assertTrue(Media.play(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000));
		// Robolectric starts no activity itself, so the player is built from that intent.
		return Robolectric.buildActivity(VideoPlayerActivity.class, started[0]).setup().get();
	}

	private static IviMediaPleer pleer(VideoPlayerActivity player) {
		// The activity's mMediaPlayer holds the IviMediaPleer; the pleer's field of the same name
		// holds the VideoViewI.
		return ReflectionHelpers.getField(player, "mMediaPlayer");
	}

	private static VideoViewI view(VideoPlayerActivity player) {
		return ReflectionHelpers.getField(pleer(player), "mMediaPlayer");
	}

	/** "format url" of the file that the player plays, once it plays; "" otherwise. */
	private static String playing(VideoPlayerActivity player) {
		VideoUrl url = ReflectionHelpers.getField(pleer(player), "videoUrl");
		// Empty while paused, stopped or before any URL is set, so callers can wait on a prefix or
		// suffix.
		return pleer(player).isPlayBack() && url != null ? url.type + " " + url.url : "";
	}

	/** A finger's tap on the middle of view. */
	private static void tap(View root, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Down and up at one point make a tap; the main looper then idles for a second so the
		// click's posted work runs.
		Run.swipe(root, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Where view ends on the right, in the window. */
	private static int right(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return at[0] + view.getWidth();
	}

	private static List<View> posters(View view) {
		List<View> posters = new ArrayList<View>();
		// Depth-first in tree order, so index 0 is the first shown poster; a hidden poster is
		// skipped but its children are still searched.
		if (view instanceof AsyncPoster && view.isShown()) posters.add(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) posters.addAll(posters(((ViewGroup) view).getChildAt(i)));
		return posters;
	}

	/** The shown text view with this text. */
	private static View text(View view, String text) {
		// Depth-first; the first match wins, and null means no shown view has the text.
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = text(((ViewGroup) view).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	private static List<String> titles(AdapterView<?> gallery) {
		List<String> titles = new ArrayList<String>();
		// The gallery's adapter must be an EpisodesAdapter, or the cast fails.
		for (Video episode : ((EpisodesAdapter) gallery.getAdapter()).getData()) titles.add(episode.title);
		return titles;
	}
}
