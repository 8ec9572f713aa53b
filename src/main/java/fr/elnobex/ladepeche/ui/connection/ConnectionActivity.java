package fr.elnobex.ladepeche.ui.connection;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import fr.elnobex.ladepeche.R;

/**
 * Connection screen (login, registration, password reset). Its screen comes with the account
 * screens; here only what the API classes call.
 */
public class ConnectionActivity extends AppCompatActivity {

    /**
     * A Facebook login the cookie API could not use: the reader is asked to log in with e-mail and
     * password instead.
     */
    public void displayPopupTryNormalConnect() {
        runOnUiThread(() -> new AlertDialog.Builder(this)
                .setMessage(R.string.try_normal_connect)
                .setPositiveButton(android.R.string.ok, null)
                .show());
    }
}
