package ru.valvonex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import stubserver.AdServer;

/**
 * Media as a device plays it, for the players' tests and the start: Robolectric's MediaPlayer learns the
 * stand-in's media URLs and their durations (serve), VideoView runs its own code over that MediaPlayer
 * (VideoViewOnMediaPlayer, which robolectric.properties names for every test: Robolectric's own VideoView shadow
 * only records calls), and the media clock moves with real time (play), so that the app's own timers see playback
 * go on.
 */
public final class Media {
	private Media() {}

	/** Tells Robolectric's MediaPlayer what the stand-in's media URLs hold; call in each test, before playing. */
	public static void serve() throws Exception {
		for (Map.Entry<String, Integer> media : AdServer.media().entrySet()) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media.getKey()), new ShadowMediaPlayer.MediaInfo(media.getValue(), 0));
		}
	}

	/** Runs the main looper, its clock moving with real time, until done says yes; false when millis pass first. */
	public static boolean play(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			long step = System.currentTimeMillis();
			try {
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
				callback.surfaceCreated(getFakeSurfaceHolder());
			}
		}
	}
}
