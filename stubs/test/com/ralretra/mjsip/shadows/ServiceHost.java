package com.ralretra.mjsip.shadows;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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
 * that and runs the main looper and the services' own threads until nothing is left to do, letting the
 * clock run on to a service thread's delayed work as time passes on a device; the start
 * command and tests call it where a device would simply carry on. Robolectric lists each bindService
 * intent among the started ones as well, so a bind also reaches onStartCommand (for SipService an
 * INIT that answers "already inited"). As on a device, unbinding does not call onServiceDisconnected.
 */
public final class ServiceHost {

    private static Application app;
    private static final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;
    /** The loopers of the threads that the services started in onCreate. */
    private static final Set<Looper> serviceLoopers = new HashSet<>();

    private ServiceHost() {
    }

    /** Serves the services started or stopped since the last call. */
    public static synchronized void serve() {
        if (app != RuntimeEnvironment.getApplication()) {
            app = RuntimeEnvironment.getApplication();
            services.clear();
            serviceLoopers.clear();
            // On a device unbindService does not call onServiceDisconnected; Robolectric does by default.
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
                Set<Looper> before = new HashSet<>(ShadowLooper.getAllLoopers());
                service = Robolectric.buildService(serviceClass(name), intent).create();
                for (Looper looper : ShadowLooper.getAllLoopers()) {
                    if (!before.contains(looper)) {
                        serviceLoopers.add(looper);
                    }
                }
                services.put(name, service);
                IBinder binder = service.get().onBind(intent);
                host.setComponentNameAndServiceForBindService(name, binder);
                // That binder is Robolectric's one default, which the next service replaces; a bind
                // naming this service keeps getting its own.
                host.setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, binder);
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

    /**
     * For the tests: settles until the condition holds, for up to 20 s, as answers of the stand-in
     * servers come on threads of their own; fails when it does not.
     */
    public static void settleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            settle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("not reached in 20 s");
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
            if (shadowOf(Looper.getMainLooper()).isIdle() && shadowOf(app).peekNextStartedService() == null
                    && !awaitServiceDelay()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A service's own thread that holds delayed work (SipService's DEINIT, 1 s after its deinit
     * broadcast) runs it once that time has passed, as on a device: the clock, which Robolectric
     * holds still, moves on to it. Returns whether it did.
     */
    private static boolean awaitServiceDelay() {
        long next = Long.MAX_VALUE;
        for (Looper looper : serviceLoopers) {
            long at = 0;
            try {
                at = looper.getThread().isAlive() ? shadowOf(looper).getNextScheduledTaskTime().toMillis() : 0;
            } catch (IllegalStateException shutDown) {
                // The service's thread quit its looper meanwhile (a stopped SipService's does): nothing waits there.
                if (shutDown.getCause() != null) {
                    throw shutDown; // the thread died of an exception
                }
            }
            if (at > 0) {
                next = Math.min(next, at);
            }
        }
        if (next == Long.MAX_VALUE) {
            return false;
        }
        shadowOf(Looper.getMainLooper()).idleFor(Math.max(0, next - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
        return true;
    }

    /**
     * Waits until a service thread has handled what was posted to it, including what its own tasks
     * post to it meanwhile (a serial executor's task that queues the next step), up to delayed ones.
     */
    private static void drain(Looper looper) {
        for (int pass = 0; pass < 100 && looper.getThread().isAlive(); pass++) {
            final CountDownLatch done = new CountDownLatch(1);
            if (!new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    done.countDown();
                }
            })) {
                return;
            }
            try {
                done.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            if (looper.getQueue().isIdle()) {
                return;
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
