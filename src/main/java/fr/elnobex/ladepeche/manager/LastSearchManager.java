package fr.elnobex.ladepeche.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The reader's last town searches, kept on the device and cleared at logout.
 */
public class LastSearchManager {

    private final SharedPreferences preferences;

    public LastSearchManager(Context context) {
        preferences = context.getSharedPreferences("laDepecheLastSearch", Context.MODE_PRIVATE);
    }

    public void clearLastSearch() {
        preferences.edit().clear().apply();
    }
}
