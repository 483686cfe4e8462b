/*
 * Implements the GLSurfaceView renderer callbacks by forwarding each frame and each surface resize
 * to native methods, and turns the surface view's display-mode enum into an integer code for the
 * native side. Surface creation does nothing here; LVSurfaceView calls nativeInit itself.
 */
package com.drataza;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class LVRenderer implements GLSurfaceView.Renderer {

	static private String logTag="LVRenderer";
	native void nativeInit();
    native void nativeFlushBuffers();
    native void nativeFinish();
    native int nativeDraw();
    native int nativeChangeSurface(int width, int height);
	/**
	 * These handles are final and are set only in the constructor, so from Java they always read
	 * 0.
	 */
	private final int mNativeRenderer;
	private final int mNativeHDSettings;
	private final int mNativeJniInterfaceCtx;
	private Object surface = null;
	private int surfaceWidth=0;
	private int surfaceHeight=0;
		
    public LVRenderer() {
        super();
        mNativeRenderer = 0;
        mNativeHDSettings = 0;
        mNativeJniInterfaceCtx = 0;
    }
    
    public void onDrawFrame(GL10 gl) {
    	// Called on the GL thread for every frame; the returned int is not read.
    	nativeDraw();
    }

    public void onSurfaceChanged(GL10 gl, int w, int h) {
    	surfaceWidth=w;
    	surfaceHeight=h;
    	// The size is stored in the fields before the native side is told about it.
    	nativeChangeSurface(w, h);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }
	
	private native int nativeSetRendererDisplay(int displayMode);
	public void setRendererDisplay( LVSurfaceView.renderDisplay displayMode )
	{
		// The integer codes do not follow the enum's declaration order: Anaglyph is 1 and Grilli
		// is 2, while the enum declares Anaglyph second and Grilli third. Because of this,
		// ordinal() cannot replace this switch.
		switch(displayMode) {
		case DISPLAY_2D:
			nativeSetRendererDisplay(0);
			break;
		case DISPLAY_3D_Grilli:
			nativeSetRendererDisplay(2);
			break;
		case DISPLAY_3D_Anaglyph:
			nativeSetRendererDisplay(1);
			break;
		case DISPLAY_3D_SideBySide:
			nativeSetRendererDisplay(3);
			break;
		default:
			Log.e(logTag,"setRendererDisplayMode - ERROR : unexpected renderer display : "+displayMode);
			break;
		}
	}
	
}
