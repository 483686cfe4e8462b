/*
 * Holds error-type codes for playback problems. errorReport prefixes one of them with "android_",
 * and getDefault supplies IO_ERROR.
 */
package ru.valvonex.child.utils.analytics;

public class IviError {

	public final static String FILE_STRUCTURE_INVALID = "filestructureinvalid";
	public final static String IO_ERROR = "ioError";
	public final static String STREAM_NOT_FOUND = "streamnotfound";
	public final static String TIMEOUT = "timeout";

	public static String getDefault() {
		return IO_ERROR;
	}
}
