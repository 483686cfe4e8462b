package ru.valvonex.kids.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import ru.valvonex.child.R;

public class NotificationUtils {

    public static void showStatusBarNotification(Context context, Intent intent, String title, String text) {
        // A layout id reused as a fixed notification id, so each new notification replaces the one
        // before.
        final int notificationID = R.layout.awards_item;
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.ic_status_bar, text, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of an existing pending
        // intent, so tapping opens the latest message.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, title, text, contentIntent);
        nm.notify(notificationID, notification);
    }
}
