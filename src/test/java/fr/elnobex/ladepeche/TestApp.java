package fr.elnobex.ladepeche;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import fr.elnobex.ladepeche.retrofit.SOClientAPI;
import fr.elnobex.ladepeche.util.LaDepecheApplication;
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
        try {
            backend = NewsBackend.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        SOClientAPI.setBaseUrl(backend.getBaseUrl());
        super.onCreate();
    }

    public static void stopBackend() {
        backend.stop();
        SOClientAPI.setBaseUrl(SOClientAPI.DEFAULT_BASE_URL);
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
