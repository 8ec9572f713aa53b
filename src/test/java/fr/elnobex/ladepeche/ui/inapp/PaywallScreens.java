package fr.elnobex.ladepeche.ui.inapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import billing.StoreBilling;
import fr.elnobex.ladepeche.TestApp;
import fr.elnobex.ladepeche.retrofit.model.SOUser;
import fr.elnobex.ladepeche.manager.RealmManager;
import io.fenteno.ext.Fenteno;
import io.fenteno.managers.PLYManager;

/** Set-up, waits and taps shared by the paywall screens' tests. */
public final class PaywallScreens {
    private PaywallScreens() {}

    /**
     * The back end's replacement for a test class, both clients pointed at it (its @BeforeClass;
     * stopBackend in its @AfterClass).
     */
    public static void startBackend() {
        TestApp.startBackend();
    }

    public static void stopBackend() {
        TestApp.stopBackend();
    }

    /** The SDK started, nothing bought and nobody logged in. */
    public static void reset() {
        PLYManager.INSTANCE.getStorage().clear();
        StoreBilling.reset();
    }

    public static void login(String id, String category) {
        SOUser user = new SOUser();
        user.setId(id);
        user.setCategory(category);
        RealmManager.setSOConnectedUser(user);
    }

    public static long storedRenewal() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("laDepechePreferences2019", Context.MODE_PRIVATE)
                .getLong("dateSunscription", 0);
    }

    /** Runs the main looper (and lets the back end's threads answer) until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        if (!condition.getAsBoolean()) throw new AssertionError("condition not met in time");
    }

    /** Waits for the shown text, then taps the view that carries its action. */
    public static void tap(View root, String text) throws InterruptedException {
        waitUntil(() -> findText(root, text) != null);
        View view = findText(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the SDK's alert and presses its button. */
    public static void confirmAlert() throws InterruptedException {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activities started since the last call. */
    public static List<Class<?>> startedActivities() {
        List<Class<?>> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            try {
                started.add(Class.forName(intent.getComponent().getClassName()));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return started;
    }

    private static TextView findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
