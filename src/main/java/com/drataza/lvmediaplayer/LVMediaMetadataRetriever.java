package com.drataza.lvmediaplayer;

import android.graphics.Bitmap;

import com.drataza.DeviceFlags;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

/**
 * Java side of a native metadata extractor. Each instance holds one native context, set up in the
 * constructor and released in finalize. A media is opened, queried, then closed, and the same
 * instance can open the next one.
 */
public class LVMediaMetadataRetriever {

    // ***** Static fields.
    private static boolean nativeLoaded=false;
    
    // ***** Other fields.
    // Used by the native code
    private int mNativeContext; 

    
    /**
    * Initialize the JNI interface.
    */
    private static final native void native_init();

    
    // Static initializer
    static {   	  
    	// The natives are initialised only when DeviceFlags.isEnabled() returns true; otherwise
    	// native_init is never called.
    	nativeLoaded = DeviceFlags.isEnabled();
        if (true == nativeLoaded) {
        	native_init();
        }
    }

    /**
    * Set up the JNI interface.
    */
    private final native void native_setup() throws IllegalStateException;
    
    
    /**
     * Constructor.
     * @throws IllegalStateException
     */
    public LVMediaMetadataRetriever() throws IllegalStateException {
    	// Fills mNativeContext. The IllegalStateException it may throw is what ProcessThread uses
    	// to give up on a run.
    	native_setup();
    }

    
    /**
     * Release the JNI interface.
     */
    private final native void native_cleanup();


    // CALLED BY GARBAGE COLLECTION THREAD
    @Override
    protected void finalize() throws Throwable {
    	// Runs on the garbage collection thread. Native resources are released before the
    	// superclass finalizer runs.
    	native_cleanup();
    	super.finalize();
    }

    
    /**
    * Close the JNI interface.
    */
    private native void native_close() throws IllegalStateException;

    
    /**
     * Close.
     */
    public void close() {
    	native_close();
    }

 
    
    /**
     * Open a media identified by the passed in url.
     * @param url
     * @throws IllegalStateException
     */
    private native void native_open(String url) throws IllegalStateException; 
    
    
    /**
     * Open a media identified by the passed in url.
     * @param url
     * @throws Exception
     */
    public void open(String url) throws Exception {
    	// Callers close the retriever after a failed open so the same instance can be reused for
    	// the next media.
    	native_open(url);
    }

    
    /**
     * Fill in the DRMInfos structure.
     * @param infos
     * @return true if the structure was filled in
     */
    private native boolean native_getDRMInfos(Object infos);

    
    /**
     * Get DRM infos for the currently opened media.
     * @return the DRM infos, or null if they could not be retrieved
     */
    public DRMInfos getDRMInfos() {
    	// These defaults are only a placeholder for the native code to overwrite. The object is
    	// returned only when native_getDRMInfos reports true; otherwise the result is null.
    	DRMInfos infos = new DRMInfos(false, false, true, false, 0, 0, 0, 0, false, null, null, null, null, null);
    	return (true != native_getDRMInfos(infos)) ? null : infos;  	
    }
   
    
    /**
     * Get a media duration for the currently opened media.
     * @return the duration
     */
    private native int native_getDuration();
    
    
    /**
     * Get a media duration for the currently opened media.
     * @return the duration
     */
    public int getDuration() {
    	return native_getDuration();
    }
    
      
    /**
     * Fill in the LVMediaInfos structure.
     * @param infos
     * @return true if the structure was filled in
     */
    private native boolean native_getMediaInfos(Object infos);

    
    /**
     * Get media infos for the currently opened media.
     * @return the media infos, or null if they could not be retrieved
     */
    public LVMediaInfos getMediaInfos() {
    	// Same rule as getDRMInfos: the zeros are overwritten by native code, and null is returned
    	// if it reports failure.
    	LVMediaInfos infos = new LVMediaInfos(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    	return (true != native_getMediaInfos(infos)) ? null : infos;  	
    }
   

    
    /**
     * Fill in the passed in buffer with a thumbnail of the media scaled at the passed in width and height.
     * The pixel format of this buffer will be RGB565 (each pixel stored on 2 bytes). 
     * @param buffer buffer to fill.
     * @param thumbnailWidth
     * @param thumbnailHeight
     * @throws IllegalStateException
     */
    private native void native_getVideoThumbnail(Buffer buffer, int thumbnailWidth, int thumbnailHeight) throws IllegalStateException;

    
    /**
     * Get a thumbnail of the currently opened video scaled at the passed in thumbnailWidth and thumbnailHeight dimensions. 
     * @param thumbnailWidth the width of the thumbnail
     * @param thumbnailHeight the height of the thumbnail
     * @return the thumbnail associated to the currently opened video. 
     */
    public Bitmap getVideoThumbnail(int thumbnailWidth, int thumbnailHeight) {
    	
    	// RGB_565 matches the 2 bytes per pixel the native code writes. createBitmap rejects a
    	// width or height of 0 or less, so callers must pass positive sizes.
    	Bitmap thumbnail = Bitmap.createBitmap(thumbnailWidth, thumbnailHeight, Bitmap.Config.RGB_565);
    	
    	// Allocate a direct buffer.
    	ShortBuffer shortBuffer = ByteBuffer.allocateDirect(thumbnailWidth * thumbnailHeight * 2).asShortBuffer();
    	// The buffer is direct so native code can write into it; it holds width * height * 2
    	// bytes, e.g. 160x120 gives 38400 bytes (19200 shorts).
    	shortBuffer.position(0);
    	
    	// Fill the direct buffer with thumbnail.
    	native_getVideoThumbnail(shortBuffer, thumbnailWidth, thumbnailHeight);
    	// copyPixelsFromBuffer reads from the current position, so it is rewound after the native
    	// write.
    	shortBuffer.position(0);
    	
    	// Copy thumbnail from direct buffer to the returned bitmap.
    	thumbnail.copyPixelsFromBuffer(shortBuffer);
    	
    	return thumbnail;
    }
}
