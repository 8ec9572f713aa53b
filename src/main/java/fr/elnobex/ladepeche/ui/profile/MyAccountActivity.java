package fr.elnobex.ladepeche.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import fr.elnobex.ladepeche.R;
import fr.elnobex.ladepeche.api.ConnectionApi;
import fr.elnobex.ladepeche.api.GlobalApiListener;
import fr.elnobex.ladepeche.manager.DataManager;
import fr.elnobex.ladepeche.manager.RealmManager;
import fr.elnobex.ladepeche.model.LDAvatarList;
import fr.elnobex.ladepeche.retrofit.SOAPIConstants;
import fr.elnobex.ladepeche.retrofit.model.SOUser;
import fr.elnobex.ladepeche.ui.adapter.AvatarListAdapter;
import fr.elnobex.ladepeche.util.BatchActivity;
import fr.elnobex.ladepeche.util.Utils;

import io.fenteno.ext.Fenteno;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import retrofit2.Response;

/**
 * Account screen of the connected SSO user: shows the stored user, refreshes it from the SSO
 * back end, saves names, postal/INSEE code and avatar, logs out and deletes the account.
 */
public class MyAccountActivity extends BatchActivity implements GlobalApiListener {

    private ConnectionApi connectionApi;

    private SOUser soUser;

    private ImageView avatarImage;
    private TextView emailView;
    private TextView categoryView;
    private EditText firstnameField;
    private EditText lastnameField;
    private EditText postalCodeField;
    private EditText inseeCodeField;
    private TextView messageView;

    private List<String> avatars;
    private String selectedAvatar;

    // Logout answers with an empty String, the update with its message
    private boolean loggingOut = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_account);

        Toolbar toolbar = findViewById(R.id.my_account_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.account_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        avatarImage = findViewById(R.id.my_account_avatar);
        emailView = findViewById(R.id.my_account_email);
        categoryView = findViewById(R.id.my_account_category);
        firstnameField = findViewById(R.id.my_account_firstname);
        lastnameField = findViewById(R.id.my_account_lastname);
        postalCodeField = findViewById(R.id.my_account_postal_code);
        inseeCodeField = findViewById(R.id.my_account_insee_code);
        messageView = findViewById(R.id.my_account_message);

        LDAvatarList avatarList = DataManager.getInstance().getAvatarResponse();
        if (avatarList != null && avatarList.getAvatars() != null) {
            showAvatars(avatarList);
        } else {
            loadAvatars();
        }

        findViewById(R.id.my_account_save).setOnClickListener(view -> save());
        findViewById(R.id.my_account_logout).setOnClickListener(view -> logout());
        findViewById(R.id.my_account_delete).setOnClickListener(view -> new AlertDialog.Builder(this)
                .setMessage(R.string.account_delete_confirm)
                .setPositiveButton(R.string.account_delete_yes, (dialog, which) -> connectionApi.suppressionCompte(this, soUser.getId()))
                .setNegativeButton(R.string.account_cancel, null)
                .show());

        connectionApi = new ConnectionApi(this);

        soUser = RealmManager.getSOConnectedUser();
        if (soUser == null) {
            finish();
            return;
        }
        // A caller waiting for a connected user gets it as long as nobody logs out here
        setResult(RESULT_OK, new Intent());
        displayUser();

        connectionApi.getProfile(this);
    }

    private void displayUser() {
        emailView.setText(soUser.getEmail());
        categoryView.setText(soUser.getCategoryLabel());
        firstnameField.setText(soUser.getFirstname());
        lastnameField.setText(soUser.getLastname());
        postalCodeField.setText(soUser.getPostalCode());
        inseeCodeField.setText(soUser.getInseeCode());
        if (selectedAvatar == null && soUser.getAvatar() != null && soUser.getAvatar().getUrl() != null
                && soUser.getAvatar().getUrl().length() > 0) {
            Picasso.get().load(soUser.getAvatar().getUrl()).into(avatarImage);
        }
    }

    private void showAvatars(LDAvatarList avatarList) {
        avatars = avatarList.getAvatars();
        GridView avatarGrid = findViewById(R.id.my_account_avatars);
        avatarGrid.setAdapter(new AvatarListAdapter(this, avatars));
        // The adapter gives no item: the position indexes the URL list
        avatarGrid.setOnItemClickListener((parent, view, position, id) -> {
            selectedAvatar = avatars.get(position);
            Picasso.get().load(selectedAvatar).into(avatarImage);
        });
    }

    /**
     * The avatar choices, kept in DataManager once loaded.
     */
    private void loadAvatars() {
        new OkHttpClient().newCall(Utils.buildRequest("/api/v1/avatars/", null)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.v("LOG", "AVATARS FAILURE " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                LDAvatarList avatarList = new Gson().fromJson(response.body().string(), LDAvatarList.class);
                response.close();
                if (avatarList != null && avatarList.getAvatars() != null) {
                    DataManager.getInstance().setAvatarResponse(avatarList);
                    runOnUiThread(() -> showAvatars(avatarList));
                }
            }
        });
    }

    private void save() {
        HashMap<String, String> hashUser = new HashMap<>();
        hashUser.put("userid", soUser.getId());
        hashUser.put("first_name", firstnameField.getText().toString().trim());
        hashUser.put("last_name", lastnameField.getText().toString().trim());
        hashUser.put(SOAPIConstants.POSTAL_CODE, postalCodeField.getText().toString().trim());
        hashUser.put(SOAPIConstants.INSEE_CODE, inseeCodeField.getText().toString().trim());
        if (selectedAvatar != null) {
            hashUser.put("avatar", selectedAvatar);
        }
        messageView.setText("");
        connectionApi.updateSOUser(hashUser);
    }

    private void logout() {
        loggingOut = true;
        connectionApi.logout(this, soUser.getId());
    }

    /**
     * After logout or deletion: the local user and its rights are dropped and the paywall part is
     * told.
     */
    private void clearLocalUser() {
        RealmManager.setSOConnectedUser(null);
        RealmManager.removeAccess(null);
        Fenteno.userLogout();
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onSuccess(Object response) {
        runOnUiThread(() -> {
            if (response instanceof SOUser) {
                soUser = (SOUser) response;
                displayUser();
            } else if (response instanceof Response) {
                Log.v("LOG", "ACCOUNT REMOVED");
                clearLocalUser();
                messageView.setText(R.string.account_deleted);
                finish();
            } else if (response instanceof String) {
                if (loggingOut) {
                    Log.v("LOG", "ACCOUNT LOGOUT");
                    clearLocalUser();
                    finish();
                } else {
                    messageView.setText((String) response);
                    // The stored user is read back from the SSO back end with its new values
                    connectionApi.getProfile(this);
                }
            }
        });
    }

    @Override
    public void onError(String msg) {
        Log.v("LOG", "ACCOUNT ERROR " + msg);
        runOnUiThread(() -> {
            loggingOut = false;
            // A profile fetch that finds the user unknown has logged it out
            if (RealmManager.getSOConnectedUser() == null) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            if (msg != null && msg.trim().length() > 0) {
                messageView.setText(msg.trim());
            } else if (messageView.getText().length() == 0) {
                messageView.setText(R.string.account_error);
            }
        });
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
