/*
 * Reads and writes one private SharedPreferences file that holds a compact-display flag, a
 * per-build permission-checked flag and a cookie-clearing flag. Each call reopens the file through
 * the stored Context, and writes use apply, so they are saved in the background.
 */
package fr.elnobex.ladepeche.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Locale;

public class PreferenceManager {

    public static final String DEFAULT_DISPLAY_MODE = "default";
    public static final String COMPACT_DISPLAY_MODE = "compact";

    private Context context;

    public PreferenceManager(Context context) {
        this.context = context;
    }

    /**
     * A missing compactDisplay flag counts as false, which gives the default mode.
     */
    public String getDisplayModeName() {
        SharedPreferences prefs = context.getSharedPreferences("laDepechePreferences2019", Context.MODE_PRIVATE);
        boolean isCompactModeEnabled = prefs.getBoolean("compactDisplay", false);
        if (isCompactModeEnabled) {
            return COMPACT_DISPLAY_MODE;
        } else {
            return DEFAULT_DISPLAY_MODE;
        }
    }

    public boolean hasAlreadyCheckedPermissionForBuild() {
        SharedPreferences prefs = context.getSharedPreferences("laDepechePreferences2019", Context.MODE_PRIVATE);
        // The key is the build tag, so a tag with a different number starts out unchecked.
        boolean hasChecked = prefs.getBoolean(getCurrentBuildTag(), false);
       Log.v("LOG", "DIDOMI BUILD TAG  : " + getCurrentBuildTag()+" ---- Boolean :"+hasChecked);
        return hasChecked;
    }

    public void setAlreadyCheckedPermissionForBuild() {
        SharedPreferences prefs = context.getSharedPreferences("laDepechePreferences2019", Context.MODE_PRIVATE);
        prefs.edit()
                .putBoolean(getCurrentBuildTag(), true)
                .apply();

    }

    private String getCurrentBuildTag() {
        // Example: package "com.example" gives the key "com.example-5213".
        return String.format(Locale.getDefault(), "%s-%d", context.getPackageName(), 5213);
    }

    public boolean shouldClearCookies() {
        SharedPreferences prefs = context.getSharedPreferences("laDepechePreferences2019", Context.MODE_PRIVATE);
        // Defaults to true, so cookies are cleared until false has been stored.
        return prefs.getBoolean("clearCookies", true);
    }

    public void setShouldClearCookies(boolean shouldClearCookies) {
        SharedPreferences prefs = context.getSharedPreferences("laDepechePreferences2019", Context.MODE_PRIVATE);
        prefs.edit()
                .putBoolean("clearCookies", shouldClearCookies)
                .apply();
    }
}
