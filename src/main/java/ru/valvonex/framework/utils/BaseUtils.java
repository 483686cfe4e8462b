/*
 * Static helpers for an Android app: network and telephony checks, running work on the UI thread
 * while blocking the caller, plural-aware string choice, relative date labels, device and display
 * queries, bitmap sizing, screenshot saving, cookie lookup and a persisted install identifier.
 * Several helpers take a Context, while isTablet, getDisplaySize and getUid reach application-wide
 * singletons instead. The only shared mutable state is the cached tablet flag and the two public
 * date formatters. getFormattedDate depends on prepareCalendar running on both calendars before
 * getDays compares them. getUid stores its value through PreferencesManager, so later calls return
 * the same string.
 */
package ru.valvonex.framework.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.hippoapp.asyncmvp.core.PreferencesManager;
import com.hippoapp.asyncmvp.core.Presenter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.text.translate.AggregateTranslator;
import org.apache.commons.lang3.text.translate.CharSequenceTranslator;
import org.apache.commons.lang3.text.translate.EntityArrays;
import org.apache.commons.lang3.text.translate.LookupTranslator;
import org.apache.commons.lang3.text.translate.OctalUnescaper;
import org.apache.commons.lang3.text.translate.UnicodeUnescaper;

import ru.valvonex.framework.BaseBuildConfiguration;
import ru.valvonex.framework.FrameworkResources;
import ru.valvonex.framework.model.BaseContentInfo;
import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.value.Video;

public class BaseUtils {

    public static final CharSequenceTranslator UNESCAPE_JAVA =
            new AggregateTranslator(
                    new OctalUnescaper(),
                    new UnicodeUnescaper(),
                    new LookupTranslator(EntityArrays.JAVA_CTRL_CHARS_UNESCAPE()),
                    new LookupTranslator(
                            new String[][]{
                                    {"\\\\", "\\"},
                                    {"\\\"", "\""},
                                    {"\\'", "'"},
                                    {"\\", ""}
                            })
            );


    /**
     * Both formatters use the default locale, so month names follow the device language;
     * getFormattedDate picks the one without the year when the date falls in the current year.
     */
    public static final SimpleDateFormat dateFormatDayMonth = new SimpleDateFormat("d MMMM");
    public static final SimpleDateFormat dateFormatDayMonthYear = new SimpleDateFormat("d MMMM, yyyy");

    /**
     * Cache for isTablet(): -1 means not read yet, 1 tablet, 0 not a tablet. Because it is public,
     * assigning it from outside overrides the resource lookup.
     */
    public static int isTablet = -1;

    /**
     * True when the title contains the fixed marker word, or when a video's genre list holds 169
     * or 162. The title must be non-null.
     */
    public static boolean isEro(BaseContentInfo video) {
        boolean isContainsEro = video.title.indexOf("Эротика") != -1;
        if (!isContainsEro) {
            // Genres are checked only for video items with a genre list, so video.video must be
            // non-null whenever isVideo is true.
            if (video.isVideo && video.video.genres != null) {
                for (int genre : video.video.genres) {
                    if (genre == 169 || genre == 162) {
                        isContainsEro = true;
                        break;
                    }
                }
            }
        }
        return isContainsEro;
    }

    /**
     * Returns true without any check when the build configuration says no internet is needed.
     * Otherwise it reports any active network entry without checking its connected state, unlike
     * isConnectedWifi and getNetworkType.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (!BaseBuildConfiguration.needInternet) {
            return true;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * False on devices whose phone type is PHONE_TYPE_NONE, that is, with no voice radio.
     */
    public static boolean isCallAvailable(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Completion flag and lock shared between the waiting caller and the posted UI task. The
     * fields are volatile so the waiter sees the update.
     */
    static class Ready {
        public volatile boolean ready = false;
        public volatile Object monitor = new Object();
    }

    /**
     * Runs the runnable inline when already on the main thread, because posting and then waiting
     * there would never finish. It also runs inline, on the caller's thread, when the activity is
     * null. Otherwise it posts the runnable to the UI thread and blocks until it completes.
     */
    public static void runOnUiWait(Activity context, final Runnable runnable) {
        if (context == null || Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            runnable.run();
            return;
        }
        final Ready ready = new Ready();
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The task holds the monitor while it runs, so the waiter cannot see ready set
                // before the runnable ends. Exceptions are logged and swallowed so the flag is
                // always set and the caller is always released.
                synchronized (ready.monitor) {
                    try{
                    runnable.run();
                    }catch (Exception e){
                        L.e("FAIL");
                    }
                    ready.ready = true;
                    ready.monitor.notifyAll();
                }
            }
        });
        synchronized (ready.monitor) {
            // If the task already finished before the caller took the lock, ready is true and wait
            // is skipped. The loop also absorbs spurious wakeups. An interrupt is logged and the
            // wait continues.
            while (!ready.ready) {
                try {
                    ready.monitor.wait();
                } catch (InterruptedException e) {
                    L.e("");
                }
            }
        }
    }

    public static boolean isLand(Context ctx) {
        return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Chooses one of three format resources by count, passing the count as the format argument. A
     * last digit of 1 picks id1, 2 to 4 picks id2_4, and anything else picks id5_0; 11 to 19
     * always use id5_0. Examples: 21 gives id1, 12 gives id5_0, 23 gives id2_4, 111 gives id1.
     * Negative counts give a negative remainder and so id5_0.
     */
    public static String getText(int count, int id1, int id2_4, int id5_0, Context context) {
        int i = count % 10;
        int type = ((i > 0) && (i < 5)) ? 1 : 2;
        type = (i == 1) ? 0 : type;

        if ((count > 10) && (count < 20)) {
            type = 2;
        }
        String res = (type == 2) ? context.getString(id5_0, String.valueOf(count)) :
                (type == 1) ? context.getString(id2_4, String.valueOf(count)) :
                        context.getString(id1, String.valueOf(count));

        return res;
    }

    /**
     * Divides the millisecond difference by 86,400,000, which fits in an int, and truncates toward
     * zero. The result is negative when second is earlier than first.
     */
    public static int getDays(Calendar first, Calendar second) {
        return (int) (
                (second.getTimeInMillis() - first.getTimeInMillis())
                        / (1000 * 60 * 60 * 24));
    }

    /**
     * Delegates to UNESCAPE_JAVA; the commons-lang translator returns null for null input.
     */
    public static final String unescapeJava(final String input) {
        return UNESCAPE_JAVA.translate(input);
    }


    /**
     * The first argument is passed to setTimeInMillis, so it is read as epoch milliseconds. A day
     * lag of 0 gives the today string and 1 the yesterday string. Any other lag, including future
     * dates with a negative lag, gives day and month, with the year added when the years differ.
     */
    public static String getFormattedDate(long timeInSeconds, Context context, int today, int yesterday) {
        Calendar destTime = Calendar.getInstance();
        destTime.setTimeInMillis(timeInSeconds);

        final Calendar now = Calendar.getInstance();
        // Both calendars are moved to midnight so the lag counts calendar days. Example: 23:50
        // yesterday and 00:10 today are 20 minutes apart, but the lag is 1.
        prepareCalendar(now);
        prepareCalendar(destTime);

        final int dayLag = BaseUtils.getDays(destTime, now);
        final String dayStr;
        if (dayLag == 0) {
            dayStr = context.getString(today);
        } else if (dayLag == 1) {
            dayStr = context.getString(yesterday);
        } else {
            if (now.get(Calendar.YEAR) == destTime.get(Calendar.YEAR)) {
                dayStr = BaseUtils.dateFormatDayMonth.format(destTime.getTime());
            } else {
                dayStr = BaseUtils.dateFormatDayMonthYear.format(destTime.getTime());
            }
        }
        return dayStr;
    }

    /**
     * Mutates the calendar in place to the start of its day in the calendar's own time zone.
     */
    public static void prepareCalendar(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Reads a boolean string resource once and caches the result in isTablet. Boolean.parseBoolean
     * gives true only for "true", ignoring case, so any other text counts as not a tablet.
     */
    public static boolean isTablet() {
        if (isTablet != -1) {
            return isTablet == 1;
        } else {
            String isT = Presenter.getInst().getApplicationContext().getString(FrameworkResources.R.string.is_tablet);
            boolean isT1 = Boolean.parseBoolean(isT);
            if (isT1) {
                isTablet = 1;
                return true;
            } else {
                isTablet = 0;
                return false;
            }
        }
    }

    /**
     * Pixel-data byte count. Before API 12 it is computed as row bytes times height; from API 12
     * getByteCount is used.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static int sizeOf(Bitmap data) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            return data.getRowBytes() * data.getHeight();
        } else {
            return data.getByteCount();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static Point getDisplaySize() {
        WindowManager wm = (WindowManager) Presenter.getInst().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();

        if (Build.VERSION.SDK_INT >= 13) {
            display.getSize(size);
        } else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }

        return size;
    }

    // Returns one of the ConnectivityManager.TYPE_* constants, or -1 when there is no connection.
    public static int getNetworkType(final Context c) {
        NetworkInfo activeInfo = getActiveNetworkInfo(c);

        // A connecting network counts as present here; no active entry gives -1.
        if (activeInfo == null || !activeInfo.isConnectedOrConnecting()) return -1;

        return activeInfo.getType();
    }

    /**
     * Returns null when there is no active network, so callers must check for it.
     */
    public static NetworkInfo getActiveNetworkInfo(Context c) {
        final ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * When emulateMobileInternet is set, this always returns false so the app acts as if on mobile
     * data. Otherwise it returns true only for a connected network of type TYPE_WIFI.
     */
    public static boolean isConnectedWifi(Context c) {
        boolean result = false;

        if (!BaseBuildConfiguration.emulateMobileInternet) {
            final NetworkInfo activeNetInfo = getActiveNetworkInfo(c);
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                result = activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Returns "UNKNOWN" only when the telephony service itself is unavailable.
     */
    public static String getOperatorInfo(Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager)(context.getSystemService(context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            return telephonyManager.getNetworkOperatorName();
        } else {
            return "UNKNOWN";
        }
    }

    /**
     * Returns the whole name=value; fragment, including the name and the semicolon, not just the
     * value. It returns null for null input or no match. Only a pair followed by ';' matches, and
     * name is used as a regex pattern. Example: "a=1; sid=abc; b=2" with sid gives "sid=abc;".
     */
    public static String parseCookies(String cookiesString, String name) {
        String cookie = null;
        if (cookiesString != null) {
            String p = name + "=.*?;";
            Pattern pattern = Pattern.compile(p);
            Matcher matcher = pattern.matcher(cookiesString);
            if (matcher.find()) {
                cookie = matcher.group(0);
            }
        }
        return cookie;
    }

    /**
     * Manufacturer and model joined by one space.
     */
    public static String getDeviceModel() {
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
    }

    /**
     * Use {@link #getUid()} instead.
     */
    @Deprecated
    public static synchronized String getOrCreateUid() {
        // Serializes on the class only for calls made through this wrapper; direct getUid calls
        // are not synchronized.
        return getUid();
    }

    /**
     * Copies six fields from the video into a fresh BaseContentInfo; other fields keep their
     * defaults. Every copy has needreload set to true.
     */
    public static BaseContentInfo getContentInfoFromVideo(Video video) {

        BaseContentInfo contentInfo = new BaseContentInfo();
        contentInfo.id = video.id;
        contentInfo.title = video.title;
        contentInfo.description = video.description;
        contentInfo.isVideo = video.isVideo;
        contentInfo.duration_minutes = video.duration_minutes;
        contentInfo.content_paid_type = video.content_paid_type;

        contentInfo.needreload = true;

        return contentInfo;
    }

    /**
     * Captures the root view through its drawing cache and saves it as a JPEG at quality 90 in the
     * public Pictures directory, named with a timestamp. It returns the path, or null when opening
     * or writing the file fails.
     */
    public static String takeScreenshot(Activity activity) {
        File imageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!imageDir.exists()) {
            imageDir.mkdir();
        }
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss");
        String fileName = imageDir.getAbsolutePath() + File.separatorChar + "ivi_" + sdf.format(date) + ".jpg";

        final View view = activity.findViewById(android.R.id.content).getRootView();
        view.setDrawingCacheEnabled(true);
        // The bitmap is copied before the cache is disabled, because disabling the drawing cache
        // releases the cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        OutputStream fout = null;
        File imageFile = new File(fileName);

        try {
            fout = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
            fout.flush();
            fout.close();

        } catch (FileNotFoundException e) {
            L.e(e);
            fileName = null;
        } catch (IOException e) {
            L.e(e);
            fileName = null;
        }
        return fileName;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setBackground(View v, Drawable d) {
        // Uses setBackground from API 16 and falls back to setBackgroundDrawable on older
        // releases.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            v.setBackground(d);
        } else {
            v.setBackgroundDrawable(d);
        }
    }



    /**
     * Reads the identifier stored under "pref_uid". If it is empty, it builds one from the
     * absolute hash codes of two random UUIDs joined by '.', such as "123456.7890", and stores it
     * for later calls.
     */
    public static String getUid() {

        PreferencesManager manager = PreferencesManager.getInst();
        String uuid = manager.get("pref_uid", "");
        if (TextUtils.isEmpty(uuid)) {
            final int split1 = Math.abs(UUID.randomUUID().toString().hashCode());
            final int split2 = Math.abs(UUID.randomUUID().toString().hashCode());

            final StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(split1).append('.').append(split2);

            uuid = stringBuilder.toString();

            manager.put("pref_uid", uuid);
        }
        return uuid;
    }

    /**
     * Returns an empty string when the existing user id is 0; otherwise it returns the id in
     * decimal.
     */
    public static String getIviUid() {
        final int id = UserController.getInstance().getExistUserId();
        return id == 0 ? "" : String.valueOf(id);
    }

    /**
     * True for null or a zero-length array.
     */
    public static boolean isEmpty(Object[] objects) {
        return objects == null || objects.length == 0;
    }



}
