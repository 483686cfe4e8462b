/*
 * Shared base for image content handlers that cache downloaded images on external storage. A URL
 * maps to a cache file by replacing slashes, backslashes and colons with underscores.
 * saveToDiscCache writes the bytes to that file on one low-priority background thread. The
 * bounds-only decode helpers and calculateScale let subclasses pick a power-of-two sample size for
 * the target set through setSize.
 */
package ru.valvonex.child.cache;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ContentHandler;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class BaseImageContentHandler extends ContentHandler {

	private static final String cacheFolderName = "/Android/data/ru.valvonex.client/files/images/";
	
	public static final File CACHE = new File(Environment.getExternalStorageDirectory(), cacheFolderName); 
	
	/**
	 * -1 means no target size, in which case calculateScale returns 1 for any image.
	 */
	protected int width = -1;
	protected int height = -1;
	
	/**
	 * One thread runs the writes one at a time, in the order they were submitted.
	 */
	private ExecutorService mCacheExecutorService = Executors.newFixedThreadPool(1, new ThreadFactory() {
		
		@Override
		public Thread newThread(Runnable r) {
			Thread th = new Thread(r);
			th.setPriority(Thread.MIN_PRIORITY);
			return th;
		}
	});
	
	public void setSize(int width, int height) {
		this.height = height;
		this.width = width;
	}
	
	protected static File getFile(URL url) {
        String filename = extractFileName(url.toString());
        if (filename == null || filename.length() == 0) {
            return null;
        }
        return new File(CACHE, filename);
    }
	
	private static String extractFileName(String data) {
        return data.replaceAll("\\\\|\\/|:", "_");
    }
	
	protected void saveToDiscCache(File file, byte[] bytes) {
		mCacheExecutorService.execute(new CacheSaver(bytes, file));
	}
	
	private static class CacheSaver implements Runnable {
		
		private byte[] bytes;
		private File file;

		public CacheSaver(byte[] bitmap, File file) {
			this.file = file;
			bytes = bitmap;
		}
		
		@Override
		public void run() {
	            OutputStream os = null;
	            InputStream is = null;
	            try {
	                file.getParentFile().mkdirs();
	                // createNewFile fails for an existing file, so a cached image is never
	                // overwritten and a repeat save of the same URL writes nothing.
	                if (file.createNewFile()) {
	                    os = new FileOutputStream(file);
	                    os.write(bytes);
	                }
	            } catch (IOException e) {
	                // ignore this exception
	            } finally {
	                if (os != null) {
	                    try {
	                        os.close();
	                    } catch (IOException e) {
	                        // ignore this exception
	                    }
	                }
	                if (is != null) {
	                    try {
	                        is.close();
	                    } catch (IOException e) {
	                        // ignore this exception
	                    }
	                }
	            }
	         }
		
	}
	
	
	/**
	 * Only outWidth and outHeight are filled; no bitmap is made, but the stream is consumed, so
	 * decoding the pixels needs a fresh or reset stream.
	 */
	protected static BitmapFactory.Options getBitmapOptions(InputStream is) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        return options;
    }
	
	protected static BitmapFactory.Options getBitmapOptions(FileDescriptor fd) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        return options;
    }
	
	/**
	 * Desired sizes come before actual sizes. Example: desired 100x100 with image height 400 and
	 * width 300 gives more as 100, and the loop halves once to 150x200, then stops because 75 is
	 * under 100, giving 2. Any desired size of 0 or less gives 1.
	 */
	protected static int calculateScale(int desiredHeight, int desiredWidth, int height, int width) {
		int scale = 1;
		
		if ((desiredHeight > 0) && (desiredWidth > 0)) {
			int more;
			if (height > width) {
				more = desiredHeight;
			} else {
				more = desiredWidth;
			}
			// halve the image while it still covers the desired size
			if (height > more || width > more) {
				int width_tmp = width;
				int height_tmp = height;
				while ((width_tmp >> 1) >= desiredWidth && (height_tmp >> 1) >= desiredHeight) {
					width_tmp >>= 1;
		            height_tmp >>= 1;
					scale <<= 1;
				}
			}
		}
		Log.i("image", "scale " + scale);
		return scale;
	}
	
}
