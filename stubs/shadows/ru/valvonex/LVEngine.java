package ru.valvonex;

import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.drataza.LVSurfaceView;
import com.drataza.lvmediaplayer.LVMediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A stand-in for the LV player's native library (liblvmediaplayer.so, which can't be had), for the tests and the
 * start under Robolectric: robolectric.properties instruments com.drataza, whose other natives then do nothing and
 * answer 0, false or null, and names these shadows. The engine (Player) keeps the data source it is given, answers
 * a prepare with the prepared event, as the library calls back postEventFromNative, and plays by the clock; it
 * decodes nothing. The player's view (Surface) has its surface once attached to a window, as a device gives it;
 * its GL renderer does not run.
 */
public final class LVEngine {
	private LVEngine() {}

	@Implements(value = LVMediaPlayer.class, isInAndroidSdk = false)
	public static class Player extends ShadowMediaPlayer {
		@RealObject private LVMediaPlayer engine;
		private Object self;
		private String source;
		private long startedAt = -1;
		private int position;

		/** The URL or path that the player was given to play. */
		public String getSource() {
			return source;
		}

		@Implementation
		protected void native_setup(Object weakThis) {
			self = weakThis;
			ReflectionHelpers.setField(engine, "mNativeContext", 1);
		}

		@Implementation
		protected static String _getSdkVersion() {
			return "stand-in_1";
		}

		@Implementation
		public void setDataSource(String path) {
			source = path;
		}

		@Implementation
		protected void _prepareAsync() {
			ReflectionHelpers.callStaticMethod(LVMediaPlayer.class, "postEventFromNative", ClassParameter.from(Object.class, self),
					ClassParameter.from(int.class, 1), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
		}

		@Implementation
		protected void _start() {
			if (startedAt < 0) startedAt = SystemClock.uptimeMillis() - position;
		}

		@Implementation
		protected void _pause() {
			position = getCurrentPosition();
			startedAt = -1;
		}

		@Implementation
		protected void _stop() {
			_pause();
		}

		@Implementation
		protected void _release() {
			_pause();
			ReflectionHelpers.setField(engine, "mNativeContext", 0);
		}

		@Implementation
		public boolean isPlaying() {
			return startedAt >= 0;
		}

		@Implementation
		public int getCurrentPosition() {
			return startedAt < 0 ? position : (int) (SystemClock.uptimeMillis() - startedAt);
		}

		@Implementation
		public int getDuration() {
			return 0;
		}

		@Implementation
		public void seekTo(int msec) {
			position = msec;
			if (startedAt >= 0) startedAt = SystemClock.uptimeMillis() - msec;
		}
	}

	@Implements(value = LVSurfaceView.class, isInAndroidSdk = false)
	public static class Surface extends ShadowGLSurfaceView {
		@RealObject private LVSurfaceView view;

		@Implementation
		protected void onAttachedToWindow() {
			for (SurfaceHolder.Callback callback : getFakeSurfaceHolder().getCallbacks()) {
				if (callback != view) callback.surfaceCreated(getFakeSurfaceHolder());
			}
		}
	}
}
