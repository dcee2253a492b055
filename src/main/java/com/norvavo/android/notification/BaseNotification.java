package com.norvavo.android.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.norvavo.android.R;
import com.norvavo.android.common.AppInfo;

/**
 * An SDK notification. A tap is delivered as a broadcast to this receiver, which registers itself
 * while the notification shows and hands the tap to onClicked.
 */
public abstract class BaseNotification extends BroadcastReceiver {

    static final String CHANNEL_ID = "applause";

    Context context;

    AppInfo appInfo;

    private boolean registered;

    /**
     * Notification id, also used to tell the taps of the SDK's notifications apart.
     */
    abstract int getId();

    /**
     * Sets the title, text and whatever else the notification shows.
     */
    abstract void build(Notification.Builder builder);

    /**
     * Called when the user taps the notification.
     */
    void onClicked() {
    }

    boolean isClickable() {
        return true;
    }

    String getAction() {
        return context.getPackageName() + "/applause/notification/" + getId();
    }

    NotificationManager getManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @SuppressWarnings("deprecation")
    public void show() {
        NotificationManager manager = getManager();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.applause_notification_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.applause_notification_icon)
                .setSubText(appInfo.getName() + " " + appInfo.getVersion())
                .setOngoing(true);
        if (isClickable()) {
            Intent intent = new Intent(getAction()).setPackage(context.getPackageName());
            builder.setContentIntent(PendingIntent.getBroadcast(context, getId(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            synchronized (this) {
                if (!registered) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        context.registerReceiver(this, new IntentFilter(getAction()), Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        context.registerReceiver(this, new IntentFilter(getAction()));
                    }
                    registered = true;
                }
            }
        }
        build(builder);
        manager.notify(getId(), builder.build());
    }

    public void cancel() {
        getManager().cancel(getId());
        synchronized (this) {
            if (registered) {
                com.norvavo.android.util.System.unregisterReceiverSafely(context, this);
                registered = false;
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onClicked();
    }
}
