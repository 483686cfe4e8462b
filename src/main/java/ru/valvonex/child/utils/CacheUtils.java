/*
 * Deletes cached files in two ways: trimming files older than a day once a folder grows too big,
 * or removing a whole folder on a background task. Failures are swallowed, so callers get no
 * signal.
 */
package ru.valvonex.child.utils;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.AgeFileFilter;

public class CacheUtils {

	/**
	 * Example: with a 10 MB limit and a 12 MB folder, every file last changed at least 24 hours
	 * ago is deleted. The size is not checked again afterwards. With a null directory filter,
	 * files in subfolders are left alone.
	 */
	public static void purgeCacheFolder(String cacheFolder, long maxFolderSize) {
		final File imageCache = new File(cacheFolder);
		if (imageCache.exists() && imageCache.isDirectory()) {
			try {
				if (FileUtils.sizeOfDirectory(imageCache) >= maxFolderSize) {
					Calendar c = Calendar.getInstance();
					c.add(Calendar.DAY_OF_MONTH, -1);
					final Iterator<File> oldFiles = FileUtils.iterateFiles(imageCache, new AgeFileFilter(c.getTime(), true), null);
					while (oldFiles.hasNext()) {
						oldFiles.next().delete();
					}
				}
			} catch (IllegalArgumentException e) {
			}
		}
	}

	/**
	 * Runs deleteDirectory on an AsyncTask so the caller does not block. A folder that is missing
	 * or is a plain file is left as it is.
	 */
	public static void clearOldCache(final File folder) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				if (folder.exists() && folder.isDirectory()) {
					try {
						FileUtils.deleteDirectory(folder);
					} catch (IOException e) {
					}
				}
				return null;
			}
		};
		task.execute();
	}
}
