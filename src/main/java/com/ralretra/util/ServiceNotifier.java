/*
 * Puts the wrapped service in the foreground with an ongoing notification that opens the given
 * activity with the given intent flags and extras. The notification is posted only while the
 * registration icon setting is on; otherwise the call does nothing. The id comes from the class
 * name's hash, so every call uses the same id and a later call replaces the earlier notification.
 */
package com.ralretra.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.ralretra.VippieApplication;

/**
 * This class is responsible for service foreground notification.
 */
public class ServiceNotifier {
    public Service service;
    private static final int foregroundId = ServiceNotifier.class.getName().hashCode();

    public ServiceNotifier(Service s) {
        service = s;
    }

    public final void startForegroundNotification(int icon, String title, String text, String tickerText, Class<?> activity, int flags, Bundle b) {
        if (VippieApplication.getSettings().isShowRegistrationIcon()) {
            Intent intent = new Intent(service, activity);
            intent.addFlags(flags);
            if (b != null) {
                intent.putExtras(b);
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Only the ticker is set before the null check; title, text, icon and tap intent are
            // added only when a PendingIntent was returned.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(service)
                    .setTicker(tickerText);
            if(null != pendingIntent){
                builder.setContentTitle(title)
                        .setContentText(text)
                        .setSmallIcon(icon)
                        .setContentIntent(pendingIntent);
            }
            Notification notification = builder.build();

            // The ongoing flag is added after build, so the user cannot swipe the notification
            // away.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;

            service.startForeground(foregroundId, notification);
        }
    }
}
