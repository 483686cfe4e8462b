/*
 * Exposes four static native methods through instance methods. Instances hold no state, so every
 * instance acts on the same native side. The static initializer only records
 * DeviceFlags.isEnabled() and calls no native code itself.
 */
package com.drataza.lvmediaplayer;

import com.drataza.DeviceFlags;

public class LVMemoryManager {

    // ***** Static fields.
    private static boolean nativeLoaded=false;

    // Static initializer
    static {   	  
    	nativeLoaded = DeviceFlags.isEnabled();
    }

	
	private static final native void native_start(String path);
	
	
	public void start(String path){
		native_start(path);
	}
	
	private static final native int native_getCurrentAlloc();
	
	
	public int getCurrentAlloc(){
		return native_getCurrentAlloc();
	}
	
	private static final native void native_cleanup();
	
	
	public void cleanup(){
		native_cleanup();
	}
	
	private static final native void native_dump();
	
	
	public void dump(){
		native_dump();
	}
	
}
