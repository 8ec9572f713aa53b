package fr.elnobex.ladepeche.manager;

import android.util.Log;

import fr.elnobex.ladepeche.retrofit.SOClientAPI;
import fr.elnobex.ladepeche.retrofit.SOConfigurationAPI;
import fr.elnobex.ladepeche.retrofit.model.SOAAccount;
import fr.elnobex.ladepeche.retrofit.model.SOAPILinks;
import fr.elnobex.ladepeche.retrofit.model.SOAuthentication;
import fr.elnobex.ladepeche.retrofit.model.SOConfiguration;
import fr.elnobex.ladepeche.retrofit.model.SODrawer;
import fr.elnobex.ladepeche.retrofit.model.SOLive;
import fr.elnobex.ladepeche.retrofit.response.DataConfiguration;

import io.realm.Realm;
import io.realm.RealmModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * SSO counterpart of DataManager: the application configuration and the API links. They are loaded
 * from "applications/configuration/" when the app starts and kept in Realm, where the getters read
 * them, so a screen that asked too early finds them on its next try.
 */
public class SODataManager {

    private static SODataManager soDataManager;

    public static SODataManager getInstance() {
        if (soDataManager == null) {
            soDataManager = new SODataManager();
        }
        return soDataManager;
    }

    public SOConfiguration getSoConfiguration() {
        return RealmManager.getSOConfiguration();
    }

    public SOAPILinks getSOApiLinks() {
        return RealmManager.getSOAPILinks();
    }

    /**
     * Fetches the configuration and replaces the stored one. A failure keeps what was stored.
     */
    public void loadConfiguration() {
        Call<DataConfiguration> call = SOClientAPI.getClient()
                .create(SOConfigurationAPI.class)
                .getConfiguration("YOUR_SSO_API_KEY");
        call.enqueue(new Callback<DataConfiguration>() {
            @Override
            public void onResponse(Call<DataConfiguration> call, Response<DataConfiguration> response) {
                DataConfiguration dataConfiguration = response.body();
                if (response.isSuccessful() && dataConfiguration != null && dataConfiguration.getData() != null) {
                    Log.v("LOG", "CONFIGURATION LOADED");
                    DataConfiguration.ConfigurationData data = dataConfiguration.getData();
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    store(realm, SOConfiguration.class, data.getConfiguration());
                    store(realm, SOAPILinks.class, data.getApiLinks());
                    store(realm, SODrawer.class, data.getDrawer());
                    store(realm, SOAuthentication.class, data.getAuthentication());
                    store(realm, SOAAccount.class, data.getAccount());
                    store(realm, SOLive.class, data.getLive());
                    realm.commitTransaction();
                    realm.close();
                } else {
                    Log.v("LOG", "CONFIGURATION NOT LOADED " + response.code());
                }
            }

            @Override
            public void onFailure(Call<DataConfiguration> call, Throwable t) {
                Log.v("LOG", "CONFIGURATION FAILURE " + t.getMessage());
            }
        });
    }

    /**
     * Keeps one object per class: the stored ones are replaced by the new one, if any.
     */
    private static <E extends RealmModel> void store(Realm realm, Class<E> clazz, E object) {
        if (object != null) {
            realm.where(clazz).findAll().deleteAllFromRealm();
            realm.copyToRealm(object);
        }
    }
}
