package fr.elnobex.ladepeche;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import fr.elnobex.ladepeche.retrofit.SOClientAPI;
import fr.elnobex.ladepeche.util.LaDepecheApplication;
import io.fenteno.managers.PLYManager;
import localserver.NewsBackend;

/**
 * The app as the tests start it: the back end's replacement runs before the app's own start (which
 * loads the configuration from it). The app's calls are answered on OkHttp threads and posted to
 * the main looper, which the helpers below run.
 */
public class TestApp extends LaDepecheApplication {

    public static NewsBackend backend;

    @Override
    public void onCreate() {
        startBackend();
        answerOnTheMainThread();
        // Android creates the manifest's content providers before the app; Robolectric doesn't, and
        // Picasso.get() takes its context from its provider
        Robolectric.setupContentProvider(PicassoProvider.class);
        super.onCreate();
    }

    /**
     * On a device Retrofit hands its answers to the main thread, where the screens' callbacks touch
     * their views; on this JVM (not "Dalvik") it would call them on OkHttp's threads. The app's
     * client gets the executor it has on a device.
     */
    private static void answerOnTheMainThread() {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            Field client = SOClientAPI.class.getDeclaredField("retrofit");
            client.setAccessible(true);
            client.set(null, SOClientAPI.getClient().newBuilder().callbackExecutor(main::post).build());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the back end's replacement and points the app's clients (its own and the paywall part's)
     * at it; stopBackend stops it and points both back at their default, the same address.
     */
    public static NewsBackend startBackend() {
        try {
            backend = NewsBackend.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        SOClientAPI.setBaseUrl(backend.getBaseUrl());
        PLYManager.setBaseUrl(backend.getBaseUrl());
        return backend;
    }

    public static void stopBackend() {
        backend.stop();
        SOClientAPI.setBaseUrl(SOClientAPI.DEFAULT_BASE_URL);
        PLYManager.setBaseUrl(SOClientAPI.DEFAULT_BASE_URL);
    }

    /**
     * Runs the main looper, its clock moving stepMs at a time (0: not at all), until the condition
     * holds; fails after 15 s.
     */
    public static void until(BooleanSupplier condition, long stepMs) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            if (stepMs > 0) {
                looper.idleFor(Duration.ofMillis(stepMs));
            } else {
                looper.idle();
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(10);
        }
    }

    public static void until(BooleanSupplier condition) {
        until(condition, 50);
    }

    /**
     * Lets ms of the app's time pass, the answers of its calls arriving meanwhile.
     */
    public static void pass(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
