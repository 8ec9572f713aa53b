package fr.elnobex.ladepeche;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command of the README, the host and no more:
 *
 *     mvn -B test -Dtest=StartApp                      (the app as the launcher starts it)
 *     mvn -B test -Dtest=StartApp -Dapp.push=10001     (the same with a push notification of an article)
 *
 * The back end's replacement starts with the app (TestApp), then the launcher activity of the
 * manifest starts, and each screen it opens after it, as Android would open them. For each screen
 * reached this writes target/start-app/N-Screen.png and prints the text it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static final int MAX_SCREENS = 4;
    /**
     * Real time a screen is given to load and to open the next one.
     */
    private static final long SETTLE_MS = 4000;

    @After
    public void tearDown() {
        TestApp.stopBackend();
    }

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String push = System.getProperty("app.push", "");
        if (!push.isEmpty()) {
            intent.putExtra("batchPushPayload", pushPayload(push));
        }
        File dir = new File("target/start-app");
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }

        for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            intent = settle(activity);
            File png = new File(dir, screen + "-" + type.getSimpleName() + ".png");
            draw(activity, png);
            System.out.println("=== " + type.getSimpleName() + " -> " + png);
            List<String> texts = new ArrayList<>();
            visibleTexts(activity.getWindow().getDecorView(), texts);
            for (String text : texts) {
                System.out.println("  " + text);
            }
        }
    }

    /**
     * The payload of a push of the article: its title and URL as the replacement has them.
     */
    private static Bundle pushPayload(String articleId) throws Exception {
        Bundle payload = new Bundle();
        payload.putCharSequence("article_id", articleId);
        payload.putCharSequence("title", "");
        payload.putCharSequence("article_url", "");
        HttpURLConnection connection = (HttpURLConnection) new URL(TestApp.backend.getBaseUrl()
                + "articles/read?key=push&id=" + articleId).openConnection();
        if (connection.getResponseCode() == 200) {
            try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                JsonObject article = JsonParser.parseReader(reader).getAsJsonObject()
                        .getAsJsonObject("data").getAsJsonObject("article");
                payload.putCharSequence("title", article.get("title").getAsString());
                payload.putCharSequence("article_url", article.get("url").getAsString());
            }
        }
        return payload;
    }

    /**
     * Runs the app until the screen opens another one (returned) or SETTLE_MS have passed (null).
     */
    private static Intent settle(Activity activity) {
        long end = System.currentTimeMillis() + SETTLE_MS;
        while (System.currentTimeMillis() < end) {
            TestApp.pass(100);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    private static void draw(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void visibleTexts(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
