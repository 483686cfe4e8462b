/*
 * Static logging facade over android.util.Log, controlled by public global switches and
 * MIN_PRIORITY. Each entry point checks its switches, uses trace to find the caller's stack frame,
 * and uses composeLogMessage to append the caller's method, line and time. Some paths also show a
 * toast on the main thread, report exceptions to Crashlytics, or dump logcat to a file.
 */
package ru.valvonex.framework.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.hippoapp.asyncmvp.core.Presenter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class L {

    /**
     * isLoging gates the e, d, billing and dTag entries, isLogingSpec gates ee, and isLogingInfo
     * gates i. isToastLogging adds toasts only for ee(Object...).
     */
    public static boolean isToastLogging = false;
    public static boolean isLoging = true;
    public static boolean isLogingSpec = true;
    public static boolean isLogingInfo = true;
    public static boolean isLogingFile = false;

    /**
     * Most entries log only when this is 0 (or at most 0); d(int, String) instead compares its
     * type against it.
     */
    public static int MIN_PRIORITY = 0;

    public static SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss.SSS");
    /**
     * One Date instance reused by composeLogMessage to stamp each line.
     */
    private static Date date = new Date();

    /**
     * These three overloads use || but delegate to e(String, Exception), which requires both
     * isLoging and MIN_PRIORITY 0, so in effect both are needed.
     */
    public static void e(Exception e) {
        if (isLoging || MIN_PRIORITY == 0) {
            // Because the exception is non-null, it also goes to Crashlytics through e(String,
            // Exception).
            e("error", e);
        }
    }

    public static void e(int i) {
        if (isLoging || MIN_PRIORITY == 0) {
            e("int value = " + i, null);
        }
    }

    public static void e(float f) {
        if (isLoging || MIN_PRIORITY == 0) {
            e("float value = " + f, null);
        }
    }

    public static void e(boolean b) {
        if (isLoging && (MIN_PRIORITY == 0)) {
            e("boolean value = " + b, null);
        }
    }

    public static void e(String message) {
        if (isLoging && (MIN_PRIORITY == 0)) {
            e(message, null);
        }
    }

    /**
     * Logs at debug level with the caller's class name as the tag.
     */
    public static void d(String message) {
        if (isLoging && (MIN_PRIORITY == 0)) {
            final StackTraceElement element = trace("d");

            final StringBuilder sb = composeLogMessage(element, message);
            Log.d(element.getClassName(), sb.toString());
        }
    }

    /**
     * Appends each message by string conversion, so null becomes "null", then adds the location
     * and time, for example "x (onCreate:42 03:15:07.120)". element must be non-null.
     */
    private static StringBuilder composeLogMessage(StackTraceElement element, Object... messages) {
        final StringBuilder sb = new StringBuilder();

        for (Object message : messages) {
            sb.append(message);
        }

        date.setTime(System.currentTimeMillis());
        sb.append(" (").append(element.getMethodName()).append(':').append(element.getLineNumber()).append(" ")
                .append(format.format(date))
                .append(')');
        return sb;
    }

    public static void ee(String message) {
        if (isLogingSpec && (MIN_PRIORITY == 0)) {
            final StackTraceElement element = trace("ee");

            final StringBuilder sb = composeLogMessage(element, message);
            Log.e(element.getClassName(), sb.toString());
        }
    }

    /**
     * Shows a toast only on the main thread with toasts enabled and a context available. It then
     * writes a debug-level line, not an error line.
     */
    public static void ee(Object... messages) {
        if (isLogingSpec && (MIN_PRIORITY <= 0)) {
            Context c = Presenter.getInst().getApplicationContext();

            if (Thread.currentThread() == Looper.getMainLooper().getThread() && isToastLogging && c != null) {
                toast(c, "ee", messages);
            }

            log("ee", messages);
        }
    }

    /**
     * callingMethod must equal the name of the public method actually on the stack; otherwise
     * trace returns null.
     */
    private static void log(String callingMethod, Object... messages) {
        final StackTraceElement element = trace(callingMethod);
        final StringBuilder sb = composeLogMessage(element, messages);
        Log.d(element.getClassName(), sb.toString());
    }

    private static void toast(Context c,String callingMethod, Object... messages) {
        final StackTraceElement element = trace(callingMethod);
        final StringBuilder sb = new StringBuilder();
        sb.append(element.getClassName());
        sb.append(" ");
        sb.append(element.getMethodName()).append(" ").append(element.getLineNumber()).append(" ");
        for (Object message : messages) {
            sb.append(message);
        }


        Toast.makeText(c, sb.toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as log but with an explicit tag instead of the caller's class name.
     */
    private static void logWithTag(String callingMethod, String tag, Object... messages) {
        final StackTraceElement element = trace(callingMethod);
        final StringBuilder sb = composeLogMessage(element, messages);
        Log.d(tag, sb.toString());
    }

    /**
     * The message is only the location suffix; the exception is attached to the error line.
     */
    public static void ee(Exception ex) {
        if (isLogingSpec && (MIN_PRIORITY == 0)) {
            final StackTraceElement element = trace("ee");
            final StringBuilder sb = composeLogMessage(element);
            Log.e(element.getClassName(), sb.toString(), ex);
        }
    }

    public static void e(Object... messages) {
        if (isLoging && (MIN_PRIORITY <= 0)) {
            log("e", messages);
        }
    }

    /**
     * The only entry point filtered by its own level: type 3 logs when MIN_PRIORITY is 2, and type
     * 1 does not.
     */
    public static void d(int type, String message) {
        if (isLoging && type >= MIN_PRIORITY) {
            log("d", message);
        }

    }


    public static void d(Object... messages) {
        if (isLoging && (MIN_PRIORITY <= 0)) {
            log("d", messages);
        }
    }

    public static void i(Object... messages) {
        if (isLogingInfo && (MIN_PRIORITY <= 0)) {
            log("i", messages);
        }
    }

    public static void billing(Object... messages) {
        if (isLoging && (MIN_PRIORITY <= 0)) {
            logWithTag("billing", "Billing", messages);
        }
    }

    public static void dTag(String tag, Object... messages) {
        if (isLoging && (MIN_PRIORITY <= 0)) {
            logWithTag("dTag", tag, messages);
        }
    }

    /**
     * A non-null exception is also reported to Crashlytics as a non-fatal, then logged with its
     * stack trace.
     */
    public static void e(String message, Exception exception) {
        if (isLoging && (MIN_PRIORITY == 0)) {
            final StackTraceElement element = trace("e");

            final StringBuilder sb = composeLogMessage(element, message);
            if (exception == null){
                Log.e(element.getClassName(), sb.toString());
            }else {
                Crashlytics.logException(exception);
                Log.e(element.getClassName(), sb.toString(), exception);
            }
        }
    }

    /**
     * Unlike e(String, Exception), this does not report to Crashlytics, and the message is only
     * the location suffix.
     */
    public static void eTag(String tag, Exception exception) {
        if (isLoging && (MIN_PRIORITY == 0)) {
            final StackTraceElement element = trace("eTag");

            final StringBuilder sb = composeLogMessage(element);
            if (exception == null){
                Log.e(tag, sb.toString());
            }else{
                Log.e(tag, sb.toString(), exception);
            }
        }
    }

    public static void d(String message, Exception exception) {
    }


    // Finds the first stack frame after the frames of the given logging method.
    private static StackTraceElement trace(String callingMethodName) {
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        boolean doNext = false;
        // Frames with the same name are skipped after the first match, so chained overloads are
        // passed over. Example: e(int) calls e(String, Exception), giving two consecutive "e"
        // frames, and the frame after both is returned.
        for (StackTraceElement ste : stackTrace) {
            if (doNext) {
                if (!ste.getMethodName().equals(callingMethodName)) {
                    return ste;
                }
            }
            if (ste.getMethodName().equals(callingMethodName)) {
                doNext = true;
            }
        }
        return null;
    }

    /**
     * Runs "logcat -d", which dumps the current buffer and exits, and joins all lines with the
     * platform line separator. IOException is rethrown unchecked.
     */
    public static String getAllLogs() {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d"});
            // With no arguments this calls d(Object...) with an empty array, logging only the
            // location suffix.
            L.d();
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()), 4096);

            StringBuilder log = new StringBuilder();
            String line;
            String newLine = System.getProperty("line.separator");

            while ((line = bufferedReader.readLine()) != null) {
                log.append(line);
                log.append(newLine);
            }
            return log.toString();

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Overwrites a fixed file at the external storage root with the logcat dump and returns its
     * path. Write errors are rethrown unchecked.
     */
    public static String logToFile() {
        try {
            final String allLogs = getAllLogs();
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ivi_logs.txt");
            d(file.getAbsolutePath());
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.write(allLogs);
            fileWriter.close();
            return file.getAbsolutePath();

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The first call goes through ee(String) at error level; the three byte counts go through
     * ee(Object...) at debug level.
     */
    public static void logMemory(String tag){
        L.ee(tag);
        L.ee("Free memory: ", Runtime.getRuntime().freeMemory());
        L.ee("Total memory: ", Runtime.getRuntime().totalMemory());
        L.ee("Max memory: ", Runtime.getRuntime().maxMemory());
    }
}
