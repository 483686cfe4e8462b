/*
 * Builds a plain-text support report for an activity, with one "Label: value" line per fact
 * separated by CRLF. It joins a fixed header and the caller's warning text with the current time,
 * app version, Build fields, network and operator info from BaseUtils, screen metrics, and the
 * current user's id and session from UserController.
 */
package ru.valvonex.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.value.User;

public class ReportUtils {

    /**
     * reportAuthorWarning is inserted verbatim between the header and the data lines; the whole
     * report is returned as one string.
     */
    public static String getReportBody(Activity activity, String reportAuthorWarning) {
        final StringBuilder report = new StringBuilder();
        report.append("Поддержка мобильные устройства: android\r\n\r\n\r\n");
        report.append(reportAuthorWarning);
        report.append("\r\n\r\n\r\n");
        // No explicit locale is given, so the device default locale formats the date.
        final SimpleDateFormat logDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

        report.append("Date: " + logDateFormat.format(new Date(System.currentTimeMillis())));
        report.append("\r\n");
        // If the package lookup fails, the version line is left out and the report continues.
        try {
            final PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            report.append("Application version: " + pInfo.versionName);
            report.append("\r\n");
        } catch (final PackageManager.NameNotFoundException e1) {
        }

        report.append("Board: " + android.os.Build.BOARD);
        report.append("\r\n");
        report.append("Brand: " + android.os.Build.BRAND);
        report.append("\r\n");
        report.append("CPU ABI: " + Build.CPU_ABI);
        report.append("\r\n");
        report.append("Device: " + android.os.Build.DEVICE);
        report.append("\r\n");
        report.append("Display: " + android.os.Build.DISPLAY);
        report.append("\r\n");
        report.append("Manufacturer: " + android.os.Build.MANUFACTURER);
        report.append("\r\n");
        report.append("Model: " + android.os.Build.MODEL);
        report.append("\r\n");
        report.append("Version (SDK_INT): " + android.os.Build.VERSION.SDK_INT);
        report.append("\r\n");
        report.append("Version Release: " + android.os.Build.VERSION.RELEASE);
        report.append("\r\n");
        report.append("Network (isWifi): " + BaseUtils.isConnectedWifi(activity));
        report.append("\r\n");
        report.append("Operatior name: " + BaseUtils.getOperatorInfo(activity));
        report.append("\r\n");
        report.append("ID: " + UserController.getInstance().getCurrentUserId());
        report.append("\r\n");


        final Configuration config = activity.getResources().getConfiguration();
        // Masks the size bits of screenLayout; per the label, 3 means large, so a large screen
        // prints "3(large=3)".
        report.append("Screen size: " + String.valueOf(config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) + "(large=3)");
        report.append("\r\n");
        final DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = null;
        wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        // Fills metrics from the default display; width and height are that display's pixels.
        wm.getDefaultDisplay().getMetrics(metrics);
        report.append("Screen density: " + String.valueOf(metrics.densityDpi));
        report.append("\r\n");
        report.append("Screen width: " + String.valueOf(metrics.widthPixels));
        report.append("\r\n");
        report.append("Screen height: " + String.valueOf(metrics.heightPixels));
        report.append("\r\n");
        User user = UserController.getInstance().getCurrentUser();
        // The session line appears only while a current user exists; the ID line above is written
        // either way.
        if (user != null) {
            report.append("Session: " + user.session);
            report.append("\r\n");
        }

        return report.toString();
    }
}
