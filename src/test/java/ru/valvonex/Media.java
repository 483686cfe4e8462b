/*
 * Lets Robolectric play media for the tests. serve registers durations for the URLs AdServer
 * lists, adds a lookup that ignores a session suffix, and adds a file descriptor transform that
 * maps a stored copy of the clip back to CLIP. play advances the main looper in step with
 * wall-clock time. VideoViewOnMediaPlayer fires the surface callbacks when VideoView attaches, so
 * VideoView's own code can open its video.
 */
package ru.valvonex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubserver.AdServer;

/**
 * Media as a device plays it, for the players' tests and the start: Robolectric's MediaPlayer learns the
 * stand-in's media URLs and their durations (serve), VideoView runs its own code over that MediaPlayer
 * (VideoViewOnMediaPlayer, which robolectric.properties names for every test: Robolectric's own VideoView shadow
 * only records calls), and the media clock moves with real time (play), so that the app's own timers see playback
 * go on.
 */
public final class Media {
	/** The clip that the kids program's servers name for every file. */
	public static final String CLIP = "http://f10.vcp.cdn.example/clip.mp4";

	private Media() {}

	/**
	 * Tells Robolectric's MediaPlayer what the stand-in's media URLs hold; call in each test, before playing. The kids
	 * player adds a session to its files' URLs (?sessionID=), known by the URL before it, and plays a download from
	 * the stored file's descriptor at an offset: the clip, where the file holds the clip's bytes from there on.
	 */
	public static void serve() throws Exception {
		Map<String, Integer> known = AdServer.media();
		for (Map.Entry<String, Integer> media : known.entrySet()) {
			// Registers each media with its duration in milliseconds as MediaInfo's first argument
			// and 0 as its second.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media.getKey()), new ShadowMediaPlayer.MediaInfo(media.getValue(), 0));
		}
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// Reads the data source by reflection: a URL ending in "?sessionID=abc" is looked up
			// without that suffix, and an unknown URL gets null.
			Integer millis = known.get(ReflectionHelpers.<String>getField(source, "dataSource").replaceFirst("\\?sessionID=.*", ""));
			return millis == null ? null : new ShadowMediaPlayer.MediaInfo(millis, 0);
		});
		byte[] clip = Files.readAllBytes(Paths.get("stubs/data/clip.mp4"));
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			// One byte more than the clip: a file that holds the clip followed by more bytes fills
			// clip.length + 1 bytes and fails the match.
			ByteBuffer held = ByteBuffer.allocate(clip.length + 1);
			try {
				new FileInputStream(fd).getChannel().read(held, offset); // not closed: the player's caller owns the file
			} catch (IOException e) {
				// An unreadable descriptor gets a key built from fd and offset, which no
				// registered media matches.
				return fd + "@" + offset;
			}
			// Only the bytes actually read are compared with the clip.
			return Arrays.equals(Arrays.copyOf(held.array(), held.position()), clip) ? CLIP : fd + "@" + offset;
		});
	}

	/** Runs the main looper, its clock moving with real time, until done says yes; false when millis pass first. */
	public static boolean play(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			// The deadline is checked before each step, so done gets one more check after the last
			// step only if time remains.
			if (System.currentTimeMillis() > end) return false;
			long step = System.currentTimeMillis();
			try {
				// Sleeps 20 ms of real time; the looper then idles for the time measured, any
				// oversleep included.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - step));
		}
		return true;
	}

	/** VideoView's own code, over MediaPlayer; its surface is there once it is attached to a window. */
	@Implements(VideoView.class)
	public static class VideoViewOnMediaPlayer extends ShadowSurfaceView {
		@Implementation
		protected void onAttachedToWindow() {
			for (SurfaceHolder.Callback callback : getFakeSurfaceHolder().getCallbacks()) {
				// Each callback registered on the fake holder hears surfaceCreated with that
				// holder.
				callback.surfaceCreated(getFakeSurfaceHolder());
			}
		}
	}
}
