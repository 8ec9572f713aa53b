/*
 * After a paywall purchase or restore, lets the user attach it to an account by signing in or
 * opening their account, then links the SSO account to Fenteno. BuildConfig.IS_WEST_SIDE decides
 * which user source is read: the Realm SSO user or the DataManager user. Both buttons start
 * ConnectionActivity when no user is known, else MyAccountActivity, with request code 99999, and
 * then close this screen. onActivityResult, on a successful 99999 result, reads the SSO user
 * again, logs it in to Fenteno and then requests the profile. The profile result arrives in
 * onSuccess or onError through GlobalApiListener.
 */
package fr.elnobex.ladepeche.ui.inapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import fr.elnobex.ladepeche.BuildConfig;
import fr.elnobex.ladepeche.R;
import fr.elnobex.ladepeche.api.ConnectionApi;
import fr.elnobex.ladepeche.api.GlobalApiListener;
import fr.elnobex.ladepeche.manager.DataManager;
import fr.elnobex.ladepeche.manager.RealmManager;
import fr.elnobex.ladepeche.model.LDUser;
import fr.elnobex.ladepeche.retrofit.model.SOUser;
import fr.elnobex.ladepeche.ui.connection.ConnectionActivity;
import fr.elnobex.ladepeche.ui.profile.MyAccountActivity;
import fr.elnobex.ladepeche.util.BatchActivity;

import io.fenteno.ext.Fenteno;

public class ReconciliationActivity extends BatchActivity implements GlobalApiListener {

    /**
     * Set only in the non-West Side build; otherwise it stays null.
     */
    private SOUser soUser;

    /**
     * Set only in the West Side build; otherwise it stays null.
     */
    private LDUser user;


    /**
     * Created inside the Fenteno login callback, with this activity as its listener.
     */
    private ConnectionApi connectionApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initUI() {
        setContentView(R.layout.activity_reconciliation);

        Toolbar toolbar = findViewById(R.id.reconciliation_activity_toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar just above makes the action bar available for these calls.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (!BuildConfig.IS_WEST_SIDE) {
            soUser = RealmManager.getSOConnectedUser();
        } else {
            user = DataManager.getInstance().getConnectedUser();
        }

        // Routes to sign-in when no user is known for the current build, otherwise to the account
        // screen.
        findViewById(R.id.reconciliation_creation_compte).setOnClickListener(view -> {
            if(!BuildConfig.IS_WEST_SIDE) {
                if (soUser == null) {
                    Intent intentConnection = new Intent(this, ConnectionActivity.class);
                    startActivityForResult(intentConnection, 99999);
                } else {
                    Intent intentAccount = new Intent(this, MyAccountActivity.class);
                    startActivityForResult(intentAccount, 99999);
                }
            } else {
                if (user == null) {
                    Intent intentConnection = new Intent(this, ConnectionActivity.class);
                    startActivityForResult(intentConnection, 99999);
                } else {
                    Intent intentAccount = new Intent(this, MyAccountActivity.class);
                    startActivityForResult(intentAccount, 99999);
                }
            }

            // finish() runs straight after the launch, so this screen is gone once the next one
            // opens.
            finish();
        });

        // Runs exactly the same branches as the creation button; only the view differs.
        findViewById(R.id.reconciliation_deja_compte).setOnClickListener(view -> {
            if(!BuildConfig.IS_WEST_SIDE) {
                if (soUser == null) {
                    Intent intentConnection = new Intent(this, ConnectionActivity.class);
                    startActivityForResult(intentConnection, 99999);
                } else {
                    Intent intentAccount = new Intent(this, MyAccountActivity.class);
                    startActivityForResult(intentAccount, 99999);
                }
            } else {
                if (user == null) {
                    Intent intentConnection = new Intent(this, ConnectionActivity.class);
                    startActivityForResult(intentConnection, 99999);
                } else {
                    Intent intentAccount = new Intent(this, MyAccountActivity.class);
                    startActivityForResult(intentAccount, 99999);
                }
            }

            finish();
        });
    }

    /**
     * super is not called, so back always closes this screen directly.
     */
    @Override
    public void onBackPressed() {

        finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes and cancelled results are ignored.
        if(resultCode == RESULT_OK && requestCode == 99999) {

            // Read from Realm again rather than from the field, so an account signed in meanwhile
            // is seen; the West Side user is not consulted here.
            SOUser soUser = RealmManager.getSOConnectedUser();

            if (soUser != null) {

                // The profile is fetched only after Fenteno accepts the login, and the activity
                // closes then.
                Fenteno.userLogin(soUser.getId(), success -> {
                    Log.v("LOG", "FENTENO SEND SSO ID  " + soUser.getId());

                    connectionApi = new ConnectionApi(this);
                    connectionApi.getProfile(this);
                    finish();

                    return null;
                });
            }
        }
    }

    @Override
    public void onSuccess(Object response) {


        // Only String responses are shown to the user; any other type is just logged.
        if (response instanceof String) {
            // runOnUiThread lets the toast appear whichever thread delivers the response.
            runOnUiThread(() -> Toast.makeText(this, (String)response, Toast.LENGTH_SHORT).show());
        }

        Log.v("LOG", "FENTENO SUCEES RECO");
    }

    /**
     * The error message is not shown to the user, only a fixed log line.
     */
    @Override
    public void onError(String msg) {

        Log.v("LOG", "FENTENO ERROR RECO");
    }

}
