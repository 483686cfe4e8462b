/*
 * AsyncTask that prepends 61 random bytes to a file off the main thread, then reports the file and
 * the outcome to an optional listener. The rewrite copies the original to "<path>_tmp", then
 * rewrites the original as the random bytes followed by that copy. A finally block either restores
 * the original from the copy or deletes the copy.
 */
package ru.valvonex.framework.model.downloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import ru.valvonex.client.view.widget.images.loader.AsyncTask;
import ru.valvonex.framework.utils.L;

public class VideoFileProcessor extends AsyncTask<Void, Void, Boolean> {
	public static interface VideoFileProcessedListener {
		void onVideoFileProcessed(File file, boolean success);
	}

	private File mFile;

	private VideoFileProcessedListener mListener;

	public VideoFileProcessor(File file, VideoFileProcessedListener listener) {
		mFile = file;
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return process(mFile);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (mListener != null) {
			mListener.onVideoFileProcessed(mFile, result);
		}
	}

	/**
	 * Can also be called directly without the task; any exception is logged and the method returns
	 * false.
	 */
	public static boolean process(File file) {
		boolean result = false;

		try {
			SecureRandom random = new SecureRandom();
			byte b[] = new byte[61];
			random.nextBytes(b);
			result = writeToTheBeginning(file, b);
		} catch (Exception e) {
			L.e(e);
		}

		return result;
	}

	/**
	 * Streams the data in two passes with an 8 KB buffer, so memory use does not depend on file
	 * size.
	 */
	private static boolean writeToTheBeginning(File file, byte[] dataToWrite)
			throws IOException {
		boolean result = false;
		InputStream is = null;
		OutputStream os = null;
		File tempFile = null;
		boolean copyComplete = false;

		try {
			tempFile = new File(file.getPath() + "_tmp");

			byte[] buffer = new byte[1024 * 8];

			is = new FileInputStream(file);
			FileOutputStream fos = new FileOutputStream(tempFile);
			int bytesRead;
			while ((bytesRead = is.read(buffer)) != -1) {
				fos.write(buffer, 0, bytesRead);
			}
			fos.flush();
			fos.close();
			is.close();
			// From this point the temporary file is a full copy, so restoring it is safe if the
			// rewrite fails.
			copyComplete = true;

			is = new FileInputStream(tempFile);
			// Opening the output truncates the original file; any failure after this depends on
			// restoring the copy.
			os = new FileOutputStream(file);
			os.write(dataToWrite);

			while ((bytesRead = is.read(buffer)) != -1) {
				os.write(buffer, 0, bytesRead);
			}

			os.flush();
			os.close();
			is.close();

			result = true;

		} catch (IOException e) {
			L.e(e);
		} finally {
			// If rewriting the original failed, the full temporary copy is moved back in its place;
			// otherwise the temporary copy is deleted.
			if (tempFile != null) {
				if (!result && copyComplete) {
					tempFile.renameTo(file);
				} else {
					tempFile.delete();
				}
			}
		}

		return result;
	}

}
