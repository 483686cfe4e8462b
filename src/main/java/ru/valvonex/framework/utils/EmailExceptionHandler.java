/*
 * Crash reporter: on an uncaught exception it renders the stack trace to text and mails it through
 * GMailSender, with the app name and version as the subject. It then hands the same exception to
 * whichever default handler existed when this object was built.
 */
package ru.valvonex.framework.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class EmailExceptionHandler implements Thread.UncaughtExceptionHandler {

    private String mNameApp;
    private String mVersionApp;

    /**
     * Captured at construction, so passing a new instance to
     * Thread.setDefaultUncaughtExceptionHandler chains to the previous handler rather than to
     * itself.
     */
    private Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();

    public EmailExceptionHandler(String nameApp, String versionApp){
        mNameApp = nameApp;
        mVersionApp = versionApp;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        // The mail is sent on the crashing thread. Send failures are only logged, and the finally
        // block always forwards to the previous handler so the platform's normal crash handling
        // still runs.
        try {

            GMailSender.getInst().sendMail(
                    "sender@mail.example",
                    "PASSWORD_PLACEHOLDER",
                    mNameApp + " (" + mVersionApp + ")",
                    result.toString(),
                    "sender@mail.example",
                    "recipient@mail.example");
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("error", "error send log", ex);
        } finally {
            if (oldHandler != null){
                oldHandler.uncaughtException(t, e);
            }
        }
    }
}
