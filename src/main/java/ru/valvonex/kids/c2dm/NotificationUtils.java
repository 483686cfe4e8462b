package ru.valvonex.kids.c2dm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import ru.valvonex.child.R;

public class NotificationUtils {
    private static final String CHANNEL_ID = "push";

    public static void showStatusBarNotification(Context context, Intent intent, String title, String text) {
        // A layout id reused as a fixed notification id, so each new notification replaces the one
        // before.
        final int notificationID = R.layout.awards_item;
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of an existing pending
        // intent, so tapping opens the latest message; Android 12 wants it marked immutable.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder notification = new Notification.Builder(context).setSmallIcon(R.drawable.ic_status_bar).setTicker(text)
                .setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(title).setContentText(text).setContentIntent(contentIntent);
        // Android 8 shows only notifications on one of the app's channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
            notification.setChannelId(CHANNEL_ID);
        }
        nm.notify(notificationID, notification.build());
    }
}
