package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * The app's one notification channel (Android 8.0+), silent, and builders on it.
 */
public final class NotificationApi26 {
    public static final String CHANNEL_ID = "efb_notifications";

    public static NotificationChannel createChannel() {
        return new NotificationChannel(CHANNEL_ID, "EFB 通知", NotificationManager.IMPORTANCE_HIGH);
    }

    public static void configureChannel(NotificationChannel channel) {
        channel.setDescription("EFB 系统通知");
    }

    /**
     * No sound, vibration or lights, as the O+ builder sets.
     */
    public static void configureChannelExtras(NotificationChannel channel) {
        channel.setSound(null, null);
        channel.enableVibration(false);
        channel.enableLights(false);
    }

    public static Notification.Builder newBuilder(Context context) {
        return new Notification.Builder(context, CHANNEL_ID);
    }
}
