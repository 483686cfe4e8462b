/*
 * Static helpers for a bitmap of a view's current drawing, a minutes string built by BaseUtils
 * from three plural resources, the session of UserController's existing user (null when there is
 * none), and the current UTC offset.
 */
package ru.valvonex.kids.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.valvonex.child.R;
import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.utils.BaseUtils;

public class Utils {
    public static Bitmap getViewScreenshot(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // The bitmap is built from the drawing cache while the cache is still enabled, before it
        // is switched off again.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    public static String getMinetsText(int min, Context context) {
        return BaseUtils.getText(min, R.string.minutes_one, R.string.minutes_two, R.string.minutes_many, context);
    }

    public static String getSession() {
        final User existUser = UserController.getInstance().getExistUser();
        return (existUser == null) ? null : existUser.session;
    }

    public static String getTimezone() {
        // Formats the current instant in the default time zone, so the offset reflects daylight
        // saving at the moment of the call.
        final SimpleDateFormat smf = new SimpleDateFormat("ZZZZZ", Locale.getDefault());
        return smf.format(new Date());
    }
}
