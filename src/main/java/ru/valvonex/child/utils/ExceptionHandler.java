/*
 * Writes each uncaught exception's class, message, thread and stack trace to a report file under a
 * fixed folder. It then passes the exception to the handler it wraps, so the default crash
 * behaviour still runs.
 */
package ru.valvonex.child.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler nextHandler = null;
	private String path = null;

	public ExceptionHandler(String path, Thread.UncaughtExceptionHandler nextHandler) {
		this.path = path;
		this.nextHandler = nextHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// The file name is built from the short date only, so every crash on the same day goes
			// into one file.
			String timestamp = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(Calendar.getInstance().getTime());
			StringWriter errors = new StringWriter();
			errors.append("\n").append("ERROR").append("\n");
			errors.append("time: ").append(Calendar.getInstance().getTime().toString()).append("\n");
			errors.append("class: ").append(ex.getClass().getName()).append("\n");
			errors.append("message: ").append(ex.getMessage()).append("\n");
			errors.append("thread: ").append(thread.getName());
			errors.append("stacktrace: ");
			PrintWriter printWriter = new PrintWriter(errors);
			ex.printStackTrace(printWriter);
			printWriter.close();
			errors.append("\n");
			// Short dates can contain '/', which would be read as a folder separator, so it is
			// replaced with '-'.
			String filename = timestamp.replace('/', '-') + ".report";
			writeToFile(errors.toString(), filename);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when building or writing the report failed, so the wrapped handler always gets
		// the exception.
		if (nextHandler != null) {
			nextHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * Creates the folder if it is missing and opens the file in append mode, so earlier reports
	 * from the same day are kept. Write errors are dropped.
	 */
	private void writeToFile(String currentStacktrace, String filename) {
		try {
			File dir = new File(path);
			dir.mkdirs();
			File reportFile = new File(dir, filename);
			if (reportFile.exists() == false) {
				reportFile.createNewFile();
			}

			BufferedWriter bos = new BufferedWriter(new FileWriter(reportFile, true));
			bos.write(currentStacktrace);
			bos.flush();
			bos.close();
		} catch (Exception e) {
		}
	}
}
