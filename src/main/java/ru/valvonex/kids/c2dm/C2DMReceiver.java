/*
 * Handles the two C2DM broadcasts. A registration result stores the token and sends view message
 * 6305 to the presenter. A received message is parsed into a numeric type and content id and, when
 * push is enabled, shown through showNotification. showNotification packs the content into nested
 * bundles on an intent for MainActivity and posts it as a status bar notification.
 */
package ru.valvonex.kids.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.hippoapp.asyncmvp.core.PreferencesManager;
import com.hippoapp.asyncmvp.core.Presenter;

import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.utils.L;
import ru.valvonex.kids.utils.UrlSchemeUtils;
import ru.valvonex.kids.view.MainActivity;

public class C2DMReceiver extends BroadcastReceiver {
    public static final String FROM_PUSH_NOTIFICATION = "from_push";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (Constants.ACTION_REGISTRATION.equals(action)) {
            String regToken = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            // A reply with an error or without a token changes nothing, so any earlier token is
            // kept.
            if (TextUtils.isEmpty(error) && !TextUtils.isEmpty(regToken)) {
                PreferencesManager.getInst().put(Constants.KEY_C2DM_TOKEN, regToken);
                Presenter.getInst().sendViewMessage(6305);
            }
        } else if (Constants.ACTION_RECEIVE_MESSAGE.equals(action)) {
            final Bundle extras = intent.getExtras();
            final String message = extras.getString("message");
            String promoID = extras.getString("id");
            String type = extras.getString("type");
            L.ee(">>Notification type:" + type);
            L.ee(">>Notification id:" + promoID);
            int id = 0;
            int notificationType;
            // Type and id arrive as strings. A missing or non-numeric type, or such an id for any
            // type but 3, drops the message. Example: type "1" and id "7029" give id 7029, and
            // type "3" with no id gives id 0. Types outside 0 to 3 return at the switch.
            try {
                notificationType = Integer.valueOf(type);
                // type 3 carries no content id
                if (notificationType != 3) {
                    id = Integer.valueOf(promoID);
                }
                switch (notificationType) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        break;
                    default:
                        return;
                }
            } catch (NumberFormatException ignore) {
                return;
            }
            if (C2DMHelper.isPushEnabled()) {
                showNotification(id, notificationType, message, context);
            }
        }
    }


    /**
     * Fixed values show a notification without a server push; type 1 marks it as a video.
     */
    public static void showTestNotification(Context context) {
        final int id = 7029;
        final int notificationType = 1;
        final String message = "Very good film";
        showNotification(id, notificationType, message, context);
    }

    public static void showNotification(int id, int notificationType, String message, Context context) {
        Bundle annotation = new Bundle();
        ShortContentInfo info = new ShortContentInfo();
        info.id = id;
        // Type 2 marks an episode; every other type is marked as a video.
        info.isVideo = (notificationType != 2);
        info.needreload = true;

        annotation.putParcelable("short_content_info", info);
        // The catalogue plays the content its arguments name under the deep links' keys.
        annotation.putInt(info.isVideo ? UrlSchemeUtils.KEY_URL_SCHEME_PLAY_VIDEO : UrlSchemeUtils.KEY_URL_SCHEME_PLAY_EPISODE, id);
        Bundle messageBundle = new Bundle();
        messageBundle.putBundle("key_bundle", annotation);

        // Only type 3 sets the key_message flag; the message text is added for every type.
        if (notificationType == 3) {
            messageBundle.putBoolean("key_message", true);
        }
        messageBundle.putString("key_message_text", message);
        messageBundle.putInt("key_fragment", 2);
        messageBundle.putBoolean(C2DMReceiver.FROM_PUSH_NOTIFICATION, true);

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtras(messageBundle);
        // NEW_TASK is required because the context starting the activity is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationUtils.showStatusBarNotification(context, intent, "service.example", message);
    }
}
