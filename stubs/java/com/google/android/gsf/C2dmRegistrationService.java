// Stand-in for the C2DM/GCM registration service of Google's services framework (package
// com.google.android.gsf), which can't run here. The push code starts it with the
// "com.google.android.c2dm.intent.REGISTER" / "UNREGISTER" intents (extras "app": a PendingIntent
// of the app, "sender": the sender id); a run or test hands those intents to this service. It
// answers as the real one does, with a "com.google.android.c2dm.intent.REGISTRATION" broadcast to
// the app: "registration_id" (one per app and sender, kept until unregistered), "unregistered"
// (the app's package), or "error" (INVALID_PARAMETERS / INVALID_SENDER). deliver() hands a message sent
// to a registration id to the app holding it, as the "com.google.android.c2dm.intent.RECEIVE" broadcast.
package com.google.android.gsf;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.UUID;

public class C2dmRegistrationService extends Service {

    public static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";
    public static final String UNREGISTER = "com.google.android.c2dm.intent.UNREGISTER";
    public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handle(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void handle(Intent intent) {
        PendingIntent app = intent.getParcelableExtra("app");
        String packageName = app == null ? null : app.getCreatorPackage();
        if (packageName == null) {
            return;
        }
        Intent answer = new Intent(REGISTRATION).setPackage(packageName);
        SharedPreferences registrations = getSharedPreferences("c2dm_registrations", MODE_PRIVATE);
        if (UNREGISTER.equals(intent.getAction())) {
            SharedPreferences.Editor editor = registrations.edit();
            for (String key : registrations.getAll().keySet()) {
                if (key.startsWith(packageName + "/")) {
                    editor.remove(key);
                }
            }
            editor.apply();
            answer.putExtra("unregistered", packageName);
        } else if (REGISTER.equals(intent.getAction())) {
            String sender = intent.getStringExtra("sender");
            if (TextUtils.isEmpty(sender)) {
                answer.putExtra("error", "INVALID_SENDER");
            } else {
                String key = packageName + "/" + sender;
                String id = registrations.getString(key, null);
                if (id == null) {
                    id = UUID.randomUUID().toString().replace("-", "");
                    registrations.edit().putString(key, id).apply();
                }
                answer.putExtra("registration_id", id);
            }
        } else {
            answer.putExtra("error", "INVALID_PARAMETERS");
        }
        sendBroadcast(answer);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Delivers the data to the app registered under this id; false when no app holds it. */
    public static boolean deliver(Context context, String registrationId, Bundle data) {
        SharedPreferences registrations = context.getSharedPreferences("c2dm_registrations", MODE_PRIVATE);
        for (java.util.Map.Entry<String, ?> entry : registrations.getAll().entrySet()) {
            if (registrationId.equals(entry.getValue())) {
                String packageName = entry.getKey().substring(0, entry.getKey().indexOf('/'));
                context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(packageName)
                        .putExtras(data));
                return true;
            }
        }
        return false;
    }
}
