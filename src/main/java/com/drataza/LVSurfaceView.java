/*
 * Builds a GLSurfaceView for an OpenGL ES 2.0 renderer that is backed by native code. init
 * installs a translucent surface format, a config chooser that wants exactly RGBA 8888, a context
 * factory that records whether its context has been destroyed, and the LVRenderer. It then makes
 * the surface secure on SDK 19 and later. ContextFactory and the SurfaceHolder callbacks share the
 * contextLost flag. When the surface is destroyed, that flag decides whether the renderer only
 * flushes its buffers or is deleted through a task queued on the GL thread.
 */
package com.drataza;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import com.drataza.lvmediaplayer.LVMediaPlayer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class LVSurfaceView extends GLSurfaceView 
	implements SurfaceHolder.Callback
{
	static private String logTag="LVRenderer";
	static private boolean secureAllowed = false;
    private boolean initialized=false;
	/**
	 * One renderer per view, created with the field and handed to setRenderer in init; every later
	 * call goes to this same instance.
	 */
	LVRenderer mRenderer = new LVRenderer();
	ContextFactory contextFactory = new ContextFactory();

    static 
    {
	// Compute device flag only once
	secureAllowed = DeviceFlags.isSecureAllowed();
    }

	public enum renderDisplay
	{
		
		DISPLAY_2D,
		DISPLAY_3D_Anaglyph,
		DISPLAY_3D_Grilli,
		DISPLAY_3D_SideBySide;
	}
	public LVSurfaceView(Context context) {
		super(context);
		Log.i(logTag,"LVSurfaceView: " + context);
		init(context);
	}
	
	public LVSurfaceView(Context context, AttributeSet attrs) {
		super(context,attrs);
		Log.i(logTag,"init: "+context+" ; "+attrs);
		init(context);
	}
	
	/**
	 * Picks an EGL config in two steps. EGL first lists configs with at least 4 bits per color
	 * channel that can render ES 2.0. This class then keeps the first one whose RGBA sizes are
	 * exactly 8/8/8/8 and whose depth and stencil meet the minimums.
	 */
	private final static class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
		private static int rendererType = 4; // EGL_OPENGL_ES2_BIT
		
		private static int[] configSpec = {
			EGL10.EGL_RED_SIZE, 4,
			EGL10.EGL_GREEN_SIZE, 4,
			EGL10.EGL_BLUE_SIZE, 4,
			EGL10.EGL_RENDERABLE_TYPE, rendererType,
			EGL10.EGL_NONE
		};
		
		private int[] scratch = new int[1];
		
		protected int redSize = 8;
		protected int greenSize = 8;
		protected int blueSize = 8;
		protected int alphaSize = 8;
		/**
		 * Depth and stencil minimums of 0 mean that any depth or stencil size passes the check in
		 * findMatchingConfig.
		 */
		protected int depthSize = 0;
		protected int stencilSize = 0;

		public ConfigChooser() {
		}

		private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config,
			int attribute) {
			// If the query fails, 0 is returned, so that attribute still passes the depth and
			// stencil tests but fails the exact color test.
			if (egl.eglGetConfigAttrib(display, config, attribute, scratch)) {
				return scratch[0];
			}
    	return 0;
		}
		
		private EGLConfig findMatchingConfig(EGL10 egl, EGLDisplay display, EGLConfig [] configs) {
			for (EGLConfig config : configs) {
				int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
				int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);
				if ((d >= depthSize) && (s >= stencilSize)) {
					int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
					int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
					int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
					int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);
					// The color test is exact equality. For example, a 5/6/5/0 config is rejected
					// even though EGL listed it. If no config matches, null is returned.
					if ((r == redSize) && (g == greenSize) && (b == blueSize) && (a == alphaSize)) {
						return config;
					}
				}
			}
			return null;
		}
		
		public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
			int num_configs[] = new int[1];
			// The first call passes a null array, so it only fills num_configs with the number of
			// matches; that count sizes the array for the second call.
			egl.eglChooseConfig(display, configSpec, null, 0, num_configs);

			int numConfigs = num_configs[0];

			if (numConfigs <= 0) {
				throw new IllegalArgumentException("No configs match configSpec");
			}

			EGLConfig[] configs = new EGLConfig[numConfigs];
			egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_configs);
			return findMatchingConfig(egl, display, configs);
		}
	}
	
	private final static class ContextFactory implements GLSurfaceView.EGLContextFactory {
		private static int contextClientVersion = 0x3098; // EGL_CONTEXT_CLIENT_VERSION
		private boolean contextLost = false;

		public final boolean isContextLost() {
			return contextLost;
		}

		public final EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
			Log.w(logTag, "creating OpenGL ES 2.0 context");
			// 0x3098 paired with 2 asks EGL for an OpenGL ES 2.0 context, the version that the
			// config chooser's renderable-type bit requested.
			int[] contextAttrs = { contextClientVersion, 2, EGL10.EGL_NONE };
			EGLContext c = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttrs);
    
			contextLost = false;
			return c;
		}
		
		public final void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
			// The flag is set before the context is destroyed. surfaceDestroyed reads it to decide
			// whether only buffers are flushed.
			contextLost = true;
			egl.eglDestroyContext(display, context);
		}
	}
	
	public void deleteRenderer()
	{
		if(null != mRenderer) {
			// The delete runs on the GL thread. The UI thread then waits on the renderer's monitor
			// for up to 2000 ms and goes on when the monitor is notified or the time runs out; an
			// interrupt also ends the wait.
			this.queueEvent(new DeleteRendererTask(this));
			synchronized (mRenderer) {
				try {
					mRenderer.wait(2000);
				} catch (InterruptedException e) {
				}
			}
		}
	}
	public void init(Context context ) {
		Log.i(logTag,"init:"+context);
		// This check only logs, and the rest of init still runs when initialized is already true.
		if( true == initialized )
		{
			Log.i(logTag,"already initialized");
		}
		
		// Check if the system supports OpenGL ES 2.0.
		ActivityManager activityManager =
			    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;
		// Lack of ES 2.0 support is only logged; setup continues anyway.
		if( false == supportsEs2 )
		{
			Log.e(logTag,"OpenGLES20 not supported");
		}
		
		// Use a translucent surface
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		// GLSurfaceView requires the config chooser and context factory to be set before
		// setRenderer, because setRenderer starts the GL thread.
		setEGLConfigChooser(new ConfigChooser());
		
		setEGLContextFactory(contextFactory);
		setRenderer( mRenderer);

		// This nativeInit runs on the calling thread, before any surface exists; surfaceCreated
		// calls it again.
		mRenderer.nativeInit();
		initialized = true;
		getHolder().addCallback( this );
		
		// setSecure is only applied from SDK 19 on
		if (android.os.Build.VERSION.SDK_INT >= 19)
		{
		    // Secure surface unless a debug SDK is used
		    String[] vInfo = LVMediaPlayer.getSdkVersion().split("_");
		    // The SDK version string is split on "_", and only its first part is compared. If the
		    // string has no "_", the whole string is compared to "debug".
		    if(vInfo[0].equals("debug"))
		    {
			setSecure(false);
		    }
		    else
		    {
			setSecure(true);
		    }
		}
	}
	
    public void setRendererDisplay( renderDisplay mode) {
		Log.i(logTag,"setRendererDisplay:"+mode);
		if(null != mRenderer) {
			mRenderer.setRendererDisplay(mode);
		}
    }
    
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
   	 	// The superclass callback runs first so that the GL thread learns of the new surface
   	 	// before the native side is initialized again.
   	 	super.surfaceCreated(surfaceHolder);
   	 	if( null!=mRenderer )
   	 	{	
   	   	 	//TODO check if still needed
   	 		mRenderer.nativeInit();
   	 	}
    }
    
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    	 if( null != mRenderer )
    	 {
     		 // Context already destroyed: only flush buffers, otherwise finish the renderer
      	 	if( true == contextFactory.isContextLost() )
    		{
    		 	//TODO check if still needed
    		 	mRenderer.nativeFlushBuffers();
    		}
      	 	else
      	 	{
    			deleteRenderer();
    		} 
    	 }
    	 // The superclass is told last, so the queued delete is already posted, and possibly done,
    	 // before GLSurfaceView stops its GL thread for this surface.
    	 super.surfaceDestroyed(surfaceHolder);
    }

    public void onCreate() {
    }
    
    public void onDestroy() {
    }

}
