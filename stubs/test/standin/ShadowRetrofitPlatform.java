// Host stand-in for the platform that Retrofit detects: on Android, Retrofit hands call results to the
// main thread; on the JVM that runs Robolectric it finds no Android and calls back on OkHttp's own
// thread, where the app's screens can't be touched. This Robolectric shadow of retrofit2.Platform gives
// back the main looper's executor, as Retrofit's Android platform does. It is named in
// src/test/resources/robolectric.properties, so every run has it.
package standin;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {

    @Implementation
    protected Executor defaultCallbackExecutor() {
        final Handler main = new Handler(Looper.getMainLooper());
        return new Executor() {
            @Override
            public void execute(Runnable command) {
                main.post(command);
            }
        };
    }
}
