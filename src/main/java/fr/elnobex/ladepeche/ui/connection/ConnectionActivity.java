package fr.elnobex.ladepeche.ui.connection;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import fr.elnobex.ladepeche.BuildConfig;
import fr.elnobex.ladepeche.R;
import fr.elnobex.ladepeche.api.ConnectionApi;
import fr.elnobex.ladepeche.api.GlobalApiListener;
import fr.elnobex.ladepeche.manager.RealmManager;
import fr.elnobex.ladepeche.model.ApiResponse;
import fr.elnobex.ladepeche.retrofit.model.SOUser;
import fr.elnobex.ladepeche.retrofit.response.SOArticleAccess;
import fr.elnobex.ladepeche.ui.profile.MyAccountActivity;
import fr.elnobex.ladepeche.util.BatchActivity;

import java.util.HashMap;

/**
 * Login screen: e-mail and password login, simplified registration, password reset and Google
 * sign-in, all through ConnectionApi. Callers start it for a result and get RESULT_OK once a
 * user is connected.
 */
public class ConnectionActivity extends BatchActivity implements GlobalApiListener {

    private static final int ACTION_LOGIN = 1;
    private static final int ACTION_REGISTER = 2;
    private static final int ACTION_RESET = 3;
    private static final int ACTION_GOOGLE = 4;

    private ConnectionApi connectionApi;

    private EditText emailField;
    private EditText passwordField;
    private TextView messageView;

    // The last request sent, to tell apart the String answers of ConnectionApi
    private int action;

    // Set once ConnectionApi has stored the user; the screen closes when the access check follows
    private boolean connected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A user already connected gets the account screen, which answers the caller in its place
        if (!BuildConfig.IS_WEST_SIDE && RealmManager.getSOConnectedUser() != null) {
            Intent intentAccount = new Intent(this, MyAccountActivity.class);
            intentAccount.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intentAccount);
            finish();
            return;
        }

        setContentView(R.layout.activity_connection);

        Toolbar toolbar = findViewById(R.id.connection_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.account_connection_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        connectionApi = new ConnectionApi(this);

        emailField = findViewById(R.id.connection_email);
        passwordField = findViewById(R.id.connection_password);
        messageView = findViewById(R.id.connection_message);

        findViewById(R.id.connection_login).setOnClickListener(view -> login());
        findViewById(R.id.connection_register).setOnClickListener(view -> register());
        findViewById(R.id.connection_forgot_password).setOnClickListener(view -> resetPassword());
        findViewById(R.id.connection_google).setOnClickListener(view -> googleSignIn());
    }

    private void login() {
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();
        if (email.length() == 0 || password.length() == 0) {
            messageView.setText(R.string.account_empty_fields);
            return;
        }
        Log.v("LOG", "CONNECTION LOGIN " + email);
        messageView.setText("");
        action = ACTION_LOGIN;
        connectionApi.login(this, email, password);
    }

    private void register() {
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();
        if (email.length() == 0 || password.length() == 0) {
            messageView.setText(R.string.account_empty_fields);
            return;
        }
        Log.v("LOG", "CONNECTION REGISTER " + email);
        messageView.setText("");
        action = ACTION_REGISTER;
        if (!BuildConfig.IS_WEST_SIDE) {
            HashMap<String, String> hashUser = new HashMap<>();
            hashUser.put("email", email);
            hashUser.put("password", password);
            connectionApi.createSimplifiedSOUser(hashUser);
        } else {
            connectionApi.registerSimple(this, email, password, password);
        }
    }

    private void resetPassword() {
        String email = emailField.getText().toString().trim();
        if (email.length() == 0) {
            messageView.setText(R.string.account_empty_email);
            return;
        }
        messageView.setText("");
        action = ACTION_RESET;
        connectionApi.resetPassword(this, email);
    }

    private void googleSignIn() {
        // The account the device is signed in with, handed by the sign-in service
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account == null) {
            messageView.setText(R.string.account_google_unavailable);
            return;
        }
        messageView.setText("");
        action = ACTION_GOOGLE;
        if (!BuildConfig.IS_WEST_SIDE) {
            connectionApi.createSimpleSOUserFromGSI(this, account);
        } else {
            connectionApi.registerGSI(this, account);
        }
    }

    /**
     * Offered when a Facebook login fails: the user is asked to use the e-mail form instead.
     */
    public void displayPopupTryNormalConnect() {
        runOnUiThread(() -> new AlertDialog.Builder(this)
                .setMessage(R.string.try_normal_connect)
                .setPositiveButton(android.R.string.ok, null)
                .show());
    }

    private void closeConnected() {
        // NewsDetailActivity reads the Intent's data string for some requests, so one is always given
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onSuccess(Object response) {
        runOnUiThread(() -> {
            if (response instanceof SOUser) {
                Log.v("LOG", "CONNECTION USER " + ((SOUser) response).getId());
                connected = true;
                setResult(RESULT_OK, new Intent());
            } else if (response instanceof SOArticleAccess) {
                // The access check follows every SSO login: the rights are stored, the caller can
                // draw the article with them.
                if (connected) {
                    closeConnected();
                }
            } else if (response instanceof ApiResponse) {
                if (action == ACTION_GOOGLE && ((ApiResponse) response).getData() != null) {
                    closeConnected();
                } else {
                    messageView.setText(((ApiResponse) response).getMessage());
                }
            } else if (response instanceof String) {
                // West side logins answer with the server's message only
                if (action == ACTION_LOGIN && BuildConfig.IS_WEST_SIDE) {
                    Toast.makeText(this, (String) response, Toast.LENGTH_SHORT).show();
                    closeConnected();
                } else {
                    messageView.setText((String) response);
                }
            }
        });
    }

    @Override
    public void onError(String msg) {
        Log.v("LOG", "CONNECTION ERROR " + msg);
        runOnUiThread(() -> messageView.setText(readableMessage(msg)));
    }

    /**
     * ConnectionApi prefixes the back end's messages with markers ("CODE:", ">>"); an empty one
     * becomes the generic error.
     */
    private String readableMessage(String msg) {
        String text = msg == null ? "" : msg.replaceFirst("^CODE:", "").replaceFirst("^[> ]+", "").trim();
        if (text.length() == 0 || text.matches("\\d+")) {
            return getString(R.string.account_error);
        }
        return text;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
