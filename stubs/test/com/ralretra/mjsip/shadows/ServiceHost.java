package com.ralretra.mjsip.shadows;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * Stand-in for what Android does with the app's own services and Robolectric does not (for
 * com.ralretra.sip.service.SipService, which SipManager starts and then binds): a service asked for
 * with startService is created and gets onStartCommand, bindService connects to the binder its
 * onBind returns, and a service that was stopped, or stopped itself, is destroyed. settle() does
 * that and runs the main looper and the services' own threads until nothing is left to do; the start
 * command and tests call it where a device would simply carry on. Robolectric lists each bindService
 * intent among the started ones as well, so a bind also reaches onStartCommand (for SipService an
 * INIT that answers "already inited"). As on a device, unbinding does not report the service
 * disconnected.
 */
public final class ServiceHost {

    private static Application app;
    private static final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;

    private ServiceHost() {
    }

    /** Serves the services started or stopped since the last call. */
    public static synchronized void serve() {
        if (app != RuntimeEnvironment.getApplication()) {
            app = RuntimeEnvironment.getApplication();
            services.clear();
            // On a device unbindService does not call onServiceDisconnected; that comes only when the
            // service's process dies.
            shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        }
        ShadowApplication host = shadowOf(app);
        Intent intent;
        while ((intent = host.getNextStartedService()) != null) {
            ComponentName name = component(intent);
            if (name == null) {
                continue; // no service on this device answers it
            }
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(serviceClass(name), intent).create();
                services.put(name, service);
                host.setComponentNameAndServiceForBindService(name, service.get().onBind(intent));
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = host.getNextStoppedService()) != null) {
            stop(component(intent));
        }
        for (ComponentName name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                stop(name);
            }
        }
    }

    /** Serves the services and runs the loopers until the main looper is idle and no service is waiting. */
    public static void settle() {
        for (int round = 0; round < 100; round++) {
            serve();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    drain(looper);
                }
            }
            if (shadowOf(Looper.getMainLooper()).isIdle() && shadowOf(app).peekNextStartedService() == null) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until a service thread has handled what was posted to it so far. */
    private static void drain(Looper looper) {
        final CountDownLatch done = new CountDownLatch(1);
        if (looper.getThread().isAlive() && new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        })) {
            try {
                done.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static ComponentName component(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        android.content.pm.ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        return info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    private static void stop(ComponentName name) {
        ServiceController<? extends Service> service = services.remove(name);
        if (service != null) {
            service.destroy();
        }
    }

    private static Class<? extends Service> serviceClass(ComponentName name) {
        try {
            return Class.forName(name.getClassName(), true, ServiceHost.class.getClassLoader()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no service " + name, e);
        }
    }
}
