package com.ralretra.dialer;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.contacts.Contact;
import com.ralretra.contacts.ContactsRepository;

/**
 * Floating "return to call" bubble shown over other screens while the call screen is in the
 * background. It carries the remote party's name (the "android.intent.extra.contact_name" extra,
 * resolved through the contacts when it is a known number); tapping it brings the call screen
 * back. The calling screen stops the service when it resumes or the call ends.
 */
public class ServiceCallFloatingWidget extends Service {

    ContactsRepository contactCache;

    private WindowManager windowManager;
    private View bubble;

    @Override
    public void onCreate() {
        super.onCreate();
        VippieApplication.getInstance().components.inject(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String name = intent != null ? intent.getStringExtra("android.intent.extra.contact_name") : null;
        showBubble(displayName(name));
        return START_NOT_STICKY;
    }

    private String displayName(String address) {
        if (address == null || address.length() == 0) {
            return getString(R.string.contact_name_default);
        }
        Contact contact = contactCache != null ? contactCache.findContactByAddress(address, true) : null;
        return contact != null && contact.getName() != null ? contact.getName() : address;
    }

    private void showBubble(String text) {
        if (bubble == null) {
            bubble = View.inflate(this, R.layout.call_floating_widget, null);
            bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent back = new Intent(ServiceCallFloatingWidget.this, NewCallingActivity.class);
                    back.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(back);
                }
            });
            int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.END;
            try {
                windowManager.addView(bubble, params);
            } catch (RuntimeException e) {
                // Without the overlay permission the window is refused; the call goes on without it.
                Log.w("ServiceCallFloatingWidget cannot show the widget: " + e);
                bubble = null;
                stopSelf();
                return;
            }
        }
        ((TextView) bubble.findViewById(R.id.call_floating_widget_name)).setText(text);
    }

    @Override
    public void onDestroy() {
        if (bubble != null) {
            windowManager.removeView(bubble);
            bubble = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
