/*
 * Gson maps the configuration answer into a status block and a data object with six blocks:
 * configuration, API links, drawer, authentication, account and live. Callers read each block
 * through getData() and its own getter, and a block whose key is absent stays null.
 */
package fr.elnobex.ladepeche.retrofit.response;

import com.google.gson.annotations.SerializedName;

import fr.elnobex.ladepeche.retrofit.model.SOAAccount;
import fr.elnobex.ladepeche.retrofit.model.SOAPILinks;
import fr.elnobex.ladepeche.retrofit.model.SOAuthentication;
import fr.elnobex.ladepeche.retrofit.model.SOConfiguration;
import fr.elnobex.ladepeche.retrofit.model.SODrawer;
import fr.elnobex.ladepeche.retrofit.model.SOLive;

/**
 * Gson envelope of the application configuration; each block is a Realm model the app stores.
 */
public class DataConfiguration {

    @SerializedName("status")
    private ResponseStatus status;
    @SerializedName("data")
    private ConfigurationData data;

    public ResponseStatus getStatus() {
        return status;
    }

    public ConfigurationData getData() {
        return data;
    }

    /**
     * Each field is filled from the key in its SerializedName, so a Java name may differ from the
     * JSON key; apiLinks, for example, comes from "api_links". Each field type is a Realm model.
     */
    public static class ConfigurationData {

        @SerializedName("configuration")
        private SOConfiguration configuration;
        @SerializedName("api_links")
        private SOAPILinks apiLinks;
        @SerializedName("drawer")
        private SODrawer drawer;
        @SerializedName("authentication")
        private SOAuthentication authentication;
        @SerializedName("account")
        private SOAAccount account;
        @SerializedName("live")
        private SOLive live;

        public SOConfiguration getConfiguration() {
            return configuration;
        }

        public SOAPILinks getApiLinks() {
            return apiLinks;
        }

        public SODrawer getDrawer() {
            return drawer;
        }

        public SOAuthentication getAuthentication() {
            return authentication;
        }

        public SOAAccount getAccount() {
            return account;
        }

        public SOLive getLive() {
            return live;
        }
    }
}
